package com.ibm.sysmgt.cim.cimfac;

/**
 * Client loader for TWG IPC (0x400), port 14247.
 */
public class CIMClientLoadIPC extends CIMLineLogin
{
  public CIMClientLoadIPC()
  {
    super(0x400, 14247);
  }
}
