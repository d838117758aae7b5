package com.ibm.sysmgt.cim.cimfac;

/**
 * Client loader for WMI (0x40), port 135.
 */
public class CIMClientLoadPSG extends CIMLineLogin
{
  public CIMClientLoadPSG()
  {
    super(0x40, 135);
  }
}
