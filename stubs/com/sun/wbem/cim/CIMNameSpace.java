// Stand-in for Sun's WBEM API (com.sun.wbem), which no registry serves: only the members this project calls.
package com.sun.wbem.cim;

/**
 * The CIM namespace: the host of the CIM Object Manager.
 */
public class CIMNameSpace
{
  private final String host;

  public CIMNameSpace(String host)
  {
    this.host = host;
  }

  public String getHost()
  {
    return host;
  }
}
