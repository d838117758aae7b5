package com.ibm.sysmgt.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches, per host name, whether a host is this machine.
 */
public class InetCache
{
  private static final Map<String, Boolean> local =
      Collections.synchronizedMap(new HashMap<String, Boolean>());

  /**
   * @param host a host name or address; "." is the local CIMOM
   * @return true if the host resolves to an address of this machine's
   *         interfaces
   */
  public static boolean isLocal(String host)
  {
    return local.computeIfAbsent(host, InetCache::resolveLocal);
  }

  private static boolean resolveLocal(String host)
  {
    if (".".equals(host))
      return true;
    try
    {
      return NetworkInterface.getByInetAddress(
          InetAddress.getByName(host)) != null;
    }
    catch (IOException e)
    {
      // the name does not resolve
      return false;
    }
  }
}
