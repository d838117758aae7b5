/*
 * Logs in with Sun's CIMClient over RMI and, when its constructor returns, hands back a handle for
 * the namespace as given.
 */
package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.client.CIMClient;

import java.security.Principal;

/**
 * Client loader for Sun's CIM client over RMI (0x20).
 */
public class CIMClientLoadSun implements ICIMClientLoader
{
  public int supports(int protocols)
  {
    return protocols & 0x20;
  }

  public CIMOMHandle getClient(CIMNameSpace namespace, Principal userPrincipal,
                               Object credential, int protocol)
      throws CIMException
  {
    // The client object is dropped, and a CIMException from the constructor propagates, so this
    // loader never returns null.
    new CIMClient(new CIMNameSpace(CIMLineLogin.host(namespace)),
                  userPrincipal, credential, CIMClient.CIM_RMI);
    return new CIMOMHandle(namespace, protocol);
  }
}
