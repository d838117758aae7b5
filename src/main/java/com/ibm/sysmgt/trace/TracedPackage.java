package com.ibm.sysmgt.trace;

import java.util.HashMap;
import java.util.Map;

/**
 * The trace settings of a package. Its threshold is the system property
 * <TT>&lt;name&gt;.trace</TT>, 600 (ERROR only) when unset.
 */
public class TracedPackage
{
  private static final Map<String, TracedPackage> packages =
      new HashMap<String, TracedPackage>();

  private final int threshold;

  private TracedPackage(String name)
  {
    threshold = Integer.getInteger(name + ".trace", 600);
  }

  /**
   * @return the one instance for the package <TT>name</TT>
   */
  public static synchronized TracedPackage getTracedPackage(String name)
  {
    return packages.computeIfAbsent(name, TracedPackage::new);
  }

  /**
   * @param level higher numbers are more severe
   * @return a stream that prints if <TT>level</TT> reaches the threshold
   */
  public TraceLevel getTraceLevel(int level)
  {
    return new TraceLevel(level >= threshold);
  }
}
