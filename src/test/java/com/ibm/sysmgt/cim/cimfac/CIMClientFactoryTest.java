package com.ibm.sysmgt.cim.cimfac;

import static org.junit.Assert.assertEquals;

import com.sun.wbem.cim.CIMNameSpace;

import org.junit.Test;

public class CIMClientFactoryTest
{
  @Test
  public void protocolStringNamesTheBits()
  {
    assertEquals("HTTP|HTTPS", CIMClientFactory.protocolString(0x110));
    assertEquals("0", CIMClientFactory.protocolString(0));
    assertEquals("0x200", CIMClientFactory.protocolString(0x200));
  }

  @Test(expected = IllegalArgumentException.class)
  public void getClientRejectsUnknownBits() throws Exception
  {
    CIMClientFactory.getClient(new CIMNameSpace("127.0.0.1"), (String) null, null,
                               0x200);
  }
}
