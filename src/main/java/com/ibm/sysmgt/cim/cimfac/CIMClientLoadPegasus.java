/*
 * Probes a Pegasus CIMOM by POSTing to /cimom over HTTP or HTTPS, with Basic authorization when a
 * user is given, and maps the response status to a handle, null or an access-denied CIMException.
 */
package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;

/**
 * Client loader for Pegasus over HTTP (0x10, port 5988) and HTTPS (0x100,
 * port 5989).
 */
public class CIMClientLoadPegasus implements ICIMClientLoader
{
  public int supports(int protocols)
  {
    // Keeps only the HTTP and HTTPS bits: supports(0x570) is 0x110, and supports(0x20) is 0.
    return protocols & 0x110;
  }

  public CIMOMHandle getClient(CIMNameSpace namespace, Principal userPrincipal,
                               Object credential, int protocol)
      throws CIMException
  {
    int status;
    try
    {
      // Any protocol value other than 0x100 goes over plain HTTP to port 5988.
      boolean https = protocol == 0x100;
      HttpURLConnection connection = (HttpURLConnection) new URL(
          https ? "https" : "http", CIMLineLogin.host(namespace),
          https ? 5989 : 5988, "/cimom").openConnection();
      connection.setRequestMethod("POST");
      connection.setRequestProperty("CIMOperation", "MethodCall");
      if (userPrincipal != null)
      {
        String login = userPrincipal.getName() + ":"
            + CIMLineLogin.password(credential);
        connection.setRequestProperty("Authorization", "Basic "
            + Base64.getEncoder().encodeToString(
            login.getBytes(StandardCharsets.UTF_8)));
      }
      // Asking for the status sends the request, so a refused connection or a failed TLS handshake
      // lands in the IOException branch.
      status = connection.getResponseCode();
      connection.disconnect();
    }
    catch (IOException e)
    {
      // no CIMOM answers
      return null;
    }
    // Only 401 counts as a refusal; any status other than 200 or 401 returns null, as if no CIMOM
    // answered.
    if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
      throw new CIMException("CIM_ERR_ACCESS_DENIED");
    return status == HttpURLConnection.HTTP_OK
        ? new CIMOMHandle(namespace, protocol) : null;
  }
}
