package com.ibm.sysmgt.cim.cimfac;

import com.ibm.sysmgt.net.InetCache;
import com.ibm.sysmgt.trace.TraceLevel;
import com.ibm.sysmgt.trace.TracedPackage;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.security.PasswordCredential;
import com.sun.wbem.security.UserPrincipal;

import java.security.Principal;

/**
 * CIMClientFactory is a factory class for generating CIMOMHandle objects.
 * The client loaders (WMI, TWG IPC, Pegasus and Sun) are loaded by class
 * name and tried in turn until one of them returns a handle.
 *
 * Protocol bits:
 * <PRE>
 * 0x10   HTTP  (Pegasus)
 * 0x100  HTTPS (Pegasus)
 * 0x20   RMI   (Sun)
 * 0x400  IPC   (TWG)
 * 0x40   WMI
 * </PRE>
 */
public class CIMClientFactory
{
  public final static String COPYRIGHT =
      "Copyright \u00A9 Example Corporation 2000-2005.  All rights reserved.";

  /**
   * Use to specify the CIMOM running on the local machine.
   */
  public final static String LOCAL_CIMOM = ".";
  /**
   * Host name for localhost
   */
  public final static String LOCALHOST = "localhost";
  /**
   * Used by the no-argument getClient so the local CIMOM is reached over the loopback address.
   */
  public final static String LOCAL_LOOPBACK = "127.0.0.1";

  /**
   * Uses the loopback address and no credentials to establish a
   * connection to the CIMOM on the local machine, allowing all protocols.
   *
   * @return  A handle that represents the connection.
   * @exception CIMException establishing the connection
   * @exception ClassNotFoundException a client loader could not be found
   */
  public static CIMOMHandle getClient()
      throws CIMException, ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    // 0x570: all protocols
    return getClient(new CIMNameSpace(LOCAL_LOOPBACK), (Principal) null, null,
                     0x570);
  }

  /**
   * Use a credential-less connection with the specified CIM namespace,
   * allowing all protocols.
   *
   * @param namespace the CIM namespace, including the host of the CIM
   *          Object Manager. See the {@link com.sun.wbem.cim.CIMNameSpace}
   *          class for an explanation of the syntax.
   *
   * @return  A handle that represents the connection.
   * @exception CIMException establishing the connection
   * @exception ClassNotFoundException a client loader could not be found
   */
  public static CIMOMHandle getClient(CIMNameSpace namespace)
      throws CIMException, ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    return getClient(namespace, (Principal) null, null,
                     0x570);
  }

  /**
   * Establishes a connection using the specified CIM namespace and credentials,
   * allowing all protocols.
   *
   * @param namespace the CIM namespace, including the host of the CIM
   *          Object Manager. See the {@link com.sun.wbem.cim.CIMNameSpace}
   *          class for an explanation of the syntax.
   * @param username a String containing the name of a user with privileges to
   *          access the CIM Object Manager.
   * @param password a String containing the user's password.
   *
   * @return  A handle that represents the connection.
   * @exception CIMException establishing the connection
   * @exception ClassNotFoundException a client loader could not be found
   */
  public static CIMOMHandle getClient(CIMNameSpace namespace, String username,
                                      String password)
      throws CIMException, ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    return getClient(namespace, username, password,
                     0x570);
  }

  /**
   * Establishes a connection using the specified CIM namespace, credentials
   * and protocols. The password is only used if a user name is given.
   *
   * @param namespace the CIM namespace, including the host of the CIM
   *          Object Manager.
   * @param username a String containing the name of a user with privileges to
   *                 access the CIM Object Manager.
   * @param password a String containing the user's password.
   * @param protocols integer containing logical OR of desired protocols
   *
   * @return  A handle that represents the connection.
   * @exception CIMException establishing the connection
   * @exception ClassNotFoundException a client loader could not be found
   */
  public static CIMOMHandle getClient(CIMNameSpace namespace, String username,
                                      String password, int protocols)
      throws CIMException, ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    UserPrincipal up = null;
    PasswordCredential pc = null;

    // Without a user name no principal or credential is built and the password is ignored; a user
    // name without a password gives a null credential.
    if (username != null)
    {
      up = new UserPrincipal(username);
      if (password != null)
        pc = new PasswordCredential(password);
    }

    return getClient(namespace, up, pc, protocols);
  }

  /**
   * Establishes a connection using the specified CIM namespace and
   * credentials, allowing all protocols.
   *
   * @param namespace the CIM namespace, including the host of the CIM
   *          Object Manager.
   * @param userPrincipal the user principal
   * @param credential the credential
   *
   * @return  A handle that represents the connection.
   * @exception CIMException establishing the connection
   * @exception ClassNotFoundException a client loader could not be found
   */
  public static CIMOMHandle getClient(CIMNameSpace namespace,
                                      Principal userPrincipal,
                                      Object credential)
      throws CIMException, ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    return getClient(namespace, userPrincipal, credential,
                     0x570);
  }

  /**
   * Establishes a connection using the specified CIM namespace, credentials
   * and protocols.
   *
   * @param namespace the CIM namespace, including the host of the CIM
   *          Object Manager.
   * @param userPrincipal the user principal
   * @param credential the credential
   * @param protocols integer containing logical OR of desired protocols
   *
   * @return  A handle that represents the connection.
   * @exception CIMException establishing the connection
   * @exception ClassNotFoundException a client loader could not be found
   */
  public static CIMOMHandle getClient(CIMNameSpace namespace,
                                      Principal userPrincipal,
                                      Object credential, int protocols)
      throws CIMException, ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    CIMOMHandle ch = null;
    CIMException cimException = null;
    // Maps the 0 and 1 shorthands and rejects zero or any bit outside 0x570, so every bit test
    // below sees only the five known protocol bits.
    protocols = mapProtocol(protocols);

    // A null namespace fails here with a NullPointerException before any loader is loaded.
    boolean isLocal = InetCache.isLocal(namespace.getHost());

    // see if WMI is available
    ICIMClientLoader wmiLoader = null;
    if ((protocols & 0x40) != 0)
    {
      wmiLoader = getLoader(0x40);
      // supports() returns the subset of the requested bits the loader can serve; a zero WMI bit
      // drops the loader for the whole call.
      if ( (wmiLoader.supports(protocols) & 0x40) == 0)
        wmiLoader = null;
    }

    // local calls go to WMI first
    if (wmiLoader != null && isLocal)
    {
      ch = wmiLoader.getClient(namespace, userPrincipal, credential,
                               0x40);
      if (ch != null)
        return ch;
    }

    // TWG IPC is only used for remote hosts
    ICIMClientLoader ipcLoader = null;
    if (CONFIG.enabled())
      CONFIG.println("checking for TWG_IPC");
    // IPC is skipped for local hosts even when requested.
    if (!isLocal && (protocols & 0x400) != 0)
    {
      if (CONFIG.enabled())
        CONFIG.println("getting ipcLoader");
      ipcLoader = getLoader(0x400);
      if ( (ipcLoader.supports(protocols) & 0x400) == 0)
      {
        ipcLoader = null;
        ERROR.println("ipcLoader not supported");
      }
    }
    // see if we can access client
    if (!isLocal && ipcLoader != null)
    {
      if (CONFIG.enabled())
        CONFIG.println("calling ipcLoader.getClient");
      try
      {
        ch = ipcLoader.getClient(namespace, userPrincipal, credential,
                                 0x400);
        if (ch != null)
        {
          if (INFO.enabled())
            INFO.println("returning ipc Client");
          return ch;
        }
        else
        {
          if (INFO.enabled())
            INFO.println("ipcLoader.getClient returned null");
        }
      }
      catch (LinkageError linkageError)
      {
        // Loader linkage and runtime failures are logged and swallowed so the search falls through
        // to the other protocols; a CIMException from the IPC loader is not caught and ends the
        // search.
        linkageError.printStackTrace(ERROR);
      }
      catch (RuntimeException runex)
      {
        runex.printStackTrace(ERROR);
      }
    } // !isLocal

    // remote calls to WMI if only WMI was requested
    if (wmiLoader != null && !isLocal)
    {
      // Only an exact WMI-only request tries remote WMI this early; mixed requests reach remote
      // WMI after Pegasus and Sun.
      if (protocols == 0x40)
      {
        ch = wmiLoader.getClient(namespace, userPrincipal, credential,
                                 0x40);
        if (ch != null)
          return ch;
      }
    }

    // Pegasus
    ICIMClientLoader pegacore = null;

    if ((protocols & 0x110) != 0)
    {
      // Pegasus is loaded only when HTTP or HTTPS was asked for. A missing loader class here
      // propagates out of the method and ends the search.
      pegacore = getLoader(0x110);
      // HTTP and HTTPS are added to the query so the loader's answer does not depend on which of
      // them the caller set.
      if ( (pegacore.supports(protocols | 0x10 | 0x100) & 0x110) == 0)
      {
        pegacore = null;
      }
    }

    // see if we can access client: HTTP locally, HTTPS remotely
    if (pegacore != null && isLocal)
    {
      ch = pegacore.getClient(namespace, userPrincipal, credential,
                              0x10);
      if (ch != null)
      {
        return ch;
      }
    }

    if (pegacore != null && !isLocal)
    {
      ch = pegacore.getClient(namespace, userPrincipal, credential,
                              0x100);
      if (ch != null)
      {
        return ch;
      }
    }

    // next try Sun CIM Client
    ICIMClientLoader suncore = null;
    // Only the HTTP and RMI bits are passed on. With just HTTP set this is 0x10, which getLoader
    // maps to the Pegasus loader; the 0x20 test below then skips it.
    int sunProtocols = protocols & 0x30;
    if (sunProtocols != 0)
    {
      suncore = getLoader(sunProtocols);
      sunProtocols = suncore.supports(sunProtocols);
    }

    if ( (sunProtocols & 0x20) != 0)
    {
      try
      {
        ch = suncore.getClient(namespace, userPrincipal, credential,
                               0x20);
        if (ch != null)
          return ch;
      }
      catch (CIMException e)
      {
        // Kept rather than thrown, so remote WMI still gets a chance; it is rethrown only if that
        // also fails.
        cimException = e;
      }

    }

    // remote WMI
    if (wmiLoader != null && !isLocal)
    {
      ch = wmiLoader.getClient(namespace, userPrincipal, credential,
                               0x40);
      if (ch != null)
      {
        return ch;
      }
    }
    // throw the exception from suncore if it isn't null
    if (cimException != null)
      throw cimException;

    try
    {
      // last resort: Sun RMI
      if ( (protocols & 0x20) != 0)
      {
        // Both last-resort attempts swallow every Throwable, so their failures never reach the
        // caller; only "NO_CIMOM" does.
        ch = getLoader(0x20).getClient(
            namespace, userPrincipal, credential, 0x20);
        if (ch != null)
          return ch;
      }
    }
    catch (Throwable e)
    {
    }
    try
    {
      // last resort: Pegasus HTTP
      if ( (protocols & 0x10) != 0)
      {
        ch = getLoader(0x10).getClient(
            namespace, userPrincipal, credential,
            0x10);
        if (ch != null)
          return ch;
      }
    }
    catch (Throwable e)
    {
    }
    throw new CIMException("NO_CIMOM");
  }

  /**
   * Checks whether the loader for the given <TT>protocols</TT> supports
   * all of them.
   *
   * @param protocols integer containing logical OR of desired protocols
   */
  public static boolean supportsProtocol(int protocols)
  {
    protocols = mapProtocol(protocols);
    try
    {
      // Mixed requests such as 0x50 span two loaders; getLoader throws for them and this returns
      // false. For 0x110 the Pegasus loader must report both HTTP and HTTPS.
      return getLoader(protocols).supports(protocols) == protocols;
    }
    catch (Throwable e)
    {
      return false;
    }
  }

  private static ICIMClientLoader wmiLoader = null;
  private static ICIMClientLoader sunLoader = null;
  private static ICIMClientLoader pegasusLoader = null;
  private static ICIMClientLoader ipcLoader = null;

  /**
   * @param protocol the protocol bits of a single loader
   */
  private static ICIMClientLoader getLoader(int protocol) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    // Each case value must equal the exact bits the callers pass in; any other combination throws
    // IllegalArgumentException. Loaders are created on first use and then reused.
    switch (protocol)
    {
      case 0x10:
      case 0x100:
      case 0x110:
        if (pegasusLoader == null)
          pegasusLoader = loadLoader(
              "com.ibm.sysmgt.cim.cimfac.CIMClientLoadPegasus");
        return pegasusLoader;
      case 0x20:
      case 0x30:
        if (sunLoader == null)
          sunLoader = loadLoader("com.ibm.sysmgt.cim.cimfac.CIMClientLoadSun");
        return sunLoader;
      case 0x40:
        if (wmiLoader == null)
          wmiLoader = loadLoader("com.ibm.sysmgt.cim.cimfac.CIMClientLoadPSG");
        return wmiLoader;
      case 0x400:
        if (ipcLoader == null)
          ipcLoader = loadLoader("com.ibm.sysmgt.cim.cimfac.CIMClientLoadIPC");
        return ipcLoader;
      default:
        throw new IllegalArgumentException("Invalid protocol "
            + protocolString(protocol));
    }
  }

  private static boolean triedDebug = false;
  private static ICIMDebugger debugger = null;

  private static ICIMClientLoader loadLoader(String className) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException
  {
    // The debugger lookup happens at most once; if its class is missing or fails to load, that is
    // ignored and loaders come straight from Class.forName.
    if (!triedDebug)
    {
      triedDebug = true;
      try
      {
        debugger = (ICIMDebugger) Class.forName(
            "com.ibm.sysmgt.cim.cimdbg.CIMDebugger").newInstance();
      }
      catch (Throwable t)
      {
      }
    }

    ICIMClientLoader ret = null;
    if (debugger != null)
    {
      ret = debugger.getLoader(className);
    }
    // A null from the debugger means it does not override this loader, so the named class is used.
    if (ret == null)
    {
      ret = (ICIMClientLoader) Class.forName(className).newInstance();
    }
    return ret;
  }

  private static int mapProtocol(int protocols)
  {
    // 0 and 1 are shorthands for HTTP and RMI
    switch (protocols)
    {
      case 0:
        protocols = 0x10;
        break;
      case 1:
        protocols = 0x20;
        break;
    }
    // The first test rejects unknown bits, the second an empty set; 0x200 (HTTP_ONLY) counts as
    // unknown here.
    if ( (protocols & ~0x570) != 0 ||
        (protocols & 0x570) == 0)
    {
      throw new IllegalArgumentException("Illegal protocol "
                                         + protocolString(protocols));
    }
    return protocols;
  }

  public static String protocolString(int protocols)
  {
    // error case
    if ( (protocols & ~0x570) != 0)
    {
      return "0x" + Integer.toHexString(protocols);
    }

    if (protocols == 0)
      return "0";

    StringBuffer buf = new StringBuffer(20);
    if ( (protocols & 0x10) != 0)
      buf.append("HTTP|");
    if ( (protocols & 0x100) != 0)
      buf.append("HTTPS|");
    if ( (protocols & 0x200) != 0)
      buf.append("HTTP_ONLY|");
    if ( (protocols & 0x20) != 0)
      buf.append("RMI|");
    if ( (protocols & 0x400) != 0)
      buf.append("IPC|");
    if ( (protocols & 0x40) != 0)
      buf.append("WMI|");
    // Strips the trailing "|"; the buffer is never empty here because zero returned above and
    // every remaining bit adds a name. For example, 0x110 gives "HTTP|HTTPS".
    buf.setLength(buf.length() - 1);
    return buf.toString();
  }

  // tracing
  public static TracedPackage tracedPackage =
      TracedPackage.getTracedPackage(
      "com.ibm.sysmgt.cim.cimfac");
  /**
   * Higher numbers are more severe levels: ERROR 600, INFO 400, CONFIG 350, FINEST 100.
   */
  public static TraceLevel ERROR = tracedPackage.getTraceLevel(600);
  public static TraceLevel INFO = tracedPackage.getTraceLevel(400);
  public static TraceLevel CONFIG = tracedPackage.getTraceLevel(350);
  public static TraceLevel FINEST = tracedPackage.getTraceLevel(100);
}
