package com.ibm.sysmgt.trace;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A trace level of a {@link TracedPackage}. When enabled it prints to
 * <TT>System.err</TT> as it is at the time of printing; otherwise it prints
 * nothing.
 */
public class TraceLevel extends PrintStream
{
  private final boolean enabled;

  TraceLevel(final boolean enabled)
  {
    super(new OutputStream()
    {
      public void write(int b)
      {
        if (enabled)
          System.err.write(b);
      }
    }, true);
    this.enabled = enabled;
  }

  public boolean enabled()
  {
    return enabled;
  }
}
