// Stand-in for Sun's WBEM API (com.sun.wbem), which no registry serves: only the members this project calls.
// It logs in to the stand-in CIMOM (stubs/cimom) over the line exchange on the RMI port, 5987.
package com.sun.wbem.client;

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
 * Sun's CIM client: connecting logs in to the CIMOM.
 */
public class CIMClient
{
  public static final String CIM_RMI = "cim-rmi";

  public CIMClient(CIMNameSpace namespace, Principal userPrincipal,
                   Object credential, String protocol) throws CIMException
  {
    String login = "";
    if (userPrincipal != null)
      login = userPrincipal.getName() + " " + (credential == null ? ""
          : ((PasswordCredential) credential).getUserPassword());
    String answer;
    try (Socket socket = new Socket(namespace.getHost(), 5987))
    {
      new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)
          .println(login);
      answer = new BufferedReader(new InputStreamReader(
          socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }
    catch (IOException e)
    {
      throw new CIMException("CIM_ERR_FAILED");
    }
    if (!"OK".equals(answer))
      throw new CIMException("CIM_ERR_ACCESS_DENIED");
  }
}
