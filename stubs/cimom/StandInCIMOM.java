// Stand-in for the CIM Object Managers (Pegasus, Sun's WBEM server, WMI, the TWG IPC agent), servers
// that can't be had here: it accepts a login over each protocol and nothing more. See the README.
package cimom;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLContext;

public class StandInCIMOM
{
  public static void main(String[] args) throws Exception
  {
    boolean user = args.length > 3;
    start(args[0], args[1], user ? args[2] : null, user ? args[3] : null);
    System.out.println("StandInCIMOM: " + args[1] + " on " + args[0]
        + (user ? " for user " + args[2] : " for any user"));
  }

  /**
   * Listens at <TT>address</TT> on the port of each protocol.
   *
   * @param user the one user accepted, null to accept every login
   * @return closing it stops every listener and frees its port
   */
  public static AutoCloseable start(String address, String protocols,
                                    String user, String password)
      throws IOException, GeneralSecurityException
  {
    String login = user == null ? null : user + " " + password;
    String basic = user == null ? null : "Basic " + Base64.getEncoder()
        .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    List<AutoCloseable> listeners = new ArrayList<>();
    for (String protocol : protocols.split(","))
    {
      switch (protocol)
      {
        case "HTTP":
          listeners.add(http(HttpServer.create(), address, 5988, basic));
          break;
        case "HTTPS":
          HttpsServer https = HttpsServer.create();
          https.setHttpsConfigurator(
              new HttpsConfigurator(SSLContext.getDefault()));
          listeners.add(http(https, address, 5989, basic));
          break;
        case "RMI":
          listeners.add(line(address, 5987, login));
          break;
        case "IPC":
          listeners.add(line(address, 14247, login));
          break;
        case "WMI":
          // Here WMI's port 135 takes a one-line text login, whereas the real service on that port
          // speaks DCOM/RPC.
          listeners.add(line(address, 135, login));
          break;
        default:
          throw new IllegalArgumentException("Unknown protocol " + protocol);
      }
    }
    return () ->
    {
      for (AutoCloseable listener : listeners)
        listener.close();
    };
  }

  private static AutoCloseable http(HttpServer server, String address,
                                    int port, String basic) throws IOException
  {
    server.bind(new InetSocketAddress(address, port), 0);
    server.createContext("/cimom", exchange ->
    {
      // The request body is ignored, and the status depends only on the Authorization header,
      // unlike a CIM-XML server such as Pegasus, which parses and answers the operation.
      boolean ok = basic == null || basic.equals(
          exchange.getRequestHeaders().getFirst("Authorization"));
      exchange.sendResponseHeaders(ok ? 200 : 401, -1);
      exchange.close();
    });
    server.start();
    return () -> server.stop(0);
  }

  private static AutoCloseable line(String address, int port, String login)
      throws IOException
  {
    ServerSocket server = new ServerSocket(port, 50,
                                           InetAddress.getByName(address));
    Thread accepting = new Thread(() ->
    {
      while (!server.isClosed())
      {
        try (Socket socket = server.accept())
        {
          String line = new BufferedReader(new InputStreamReader(
              socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
          new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)
              .println(login == null || login.equals(line) ? "OK" : "DENIED");
        }
        catch (IOException e)
        {
          // closed, or the client went away
        }
      }
    });
    accepting.start();
    return () ->
    {
      server.close();
      accepting.join();
    };
  }
}
