package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.security.PasswordCredential;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Principal;

/**
 * What the client loaders share: the host they reach, the password of a
 * credential, and the line exchange of the WMI and TWG IPC CIMOMs, the
 * loader for one protocol bit on one port.
 */
class CIMLineLogin implements ICIMClientLoader
{
  private final int protocolBit;
  private final int port;

  CIMLineLogin(int protocolBit, int port)
  {
    this.protocolBit = protocolBit;
    this.port = port;
  }

  public int supports(int protocols)
  {
    return protocols & protocolBit;
  }

  /**
   * @return the host of <TT>namespace</TT>; the local CIMOM "." is reached
   *         at localhost
   */
  static String host(CIMNameSpace namespace)
  {
    if (CIMClientFactory.LOCAL_CIMOM.equals(namespace.getHost()))
      return CIMClientFactory.LOCALHOST;
    return namespace.getHost();
  }

  /**
   * @return the password of a PasswordCredential, empty for null
   */
  static String password(Object credential)
  {
    if (credential == null)
      return "";
    return ((PasswordCredential) credential).getUserPassword();
  }

  /**
   * Sends the login, the user name and password or an empty line, and
   * reads the answer, OK or DENIED.
   *
   * @return a handle, or null when nothing listens on the port
   * @exception CIMException the CIMOM refused the login
   */
  public CIMOMHandle getClient(CIMNameSpace namespace, Principal userPrincipal,
                               Object credential, int protocol)
      throws CIMException
  {
    String answer;
    try (Socket socket = new Socket(host(namespace), port))
    {
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true,
                                        StandardCharsets.UTF_8);
      out.println(userPrincipal == null ? ""
          : userPrincipal.getName() + " " + password(credential));
      answer = new BufferedReader(new InputStreamReader(
          socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }
    catch (IOException e)
    {
      return null;
    }
    if (!"OK".equals(answer))
      throw new CIMException("CIM_ERR_ACCESS_DENIED");
    return new CIMOMHandle(namespace, protocol);
  }
}
