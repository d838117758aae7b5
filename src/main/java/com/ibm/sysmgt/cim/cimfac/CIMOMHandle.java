package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMNameSpace;

/**
 * A handle that represents the connection to a CIMOM: the namespace and
 * the protocol it connected with.
 */
public class CIMOMHandle
{
  private final CIMNameSpace namespace;
  private final int protocol;

  CIMOMHandle(CIMNameSpace namespace, int protocol)
  {
    this.namespace = namespace;
    this.protocol = protocol;
  }

  /**
   * @return the protocol and host, for example "HTTPS 127.0.0.2"
   */
  public String toString()
  {
    return CIMClientFactory.protocolString(protocol) + " "
        + namespace.getHost();
  }
}
