// Stand-in for Sun's WBEM API (com.sun.wbem), which no registry serves: only the members this project calls.
package com.sun.wbem.cim;

/**
 * A CIM error, identified by its id (for example "NO_CIMOM").
 */
public class CIMException extends Exception
{
  public CIMException(String id)
  {
    super(id);
  }
}
