package com.ibm.sysmgt.cim.cimfac;

/**
 * A debugger may hand the {@link CIMClientFactory} its own client loaders.
 */
public interface ICIMDebugger
{
  /**
   * @param className the class name of the client loader
   * @return the loader to use instead, or null to keep the named class
   */
  ICIMClientLoader getLoader(String className);
}
