package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;

import java.security.Principal;

/**
 * A client loader connects to a CIMOM over the protocols it supports.
 * The {@link CIMClientFactory} loads each loader by class name.
 */
public interface ICIMClientLoader
{
  /**
   * @param protocols integer containing logical OR of desired protocols
   * @return the subset of <TT>protocols</TT> this loader can serve
   */
  int supports(int protocols);

  /**
   * Connects over one protocol.
   *
   * @param protocol the single protocol bit to connect with
   * @return a handle for the connection, or null when no CIMOM answers
   * @exception CIMException the CIMOM refused the connection
   */
  CIMOMHandle getClient(CIMNameSpace namespace, Principal userPrincipal,
                        Object credential, int protocol)
      throws CIMException;
}
