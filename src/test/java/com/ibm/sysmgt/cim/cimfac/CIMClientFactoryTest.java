package com.ibm.sysmgt.cim.cimfac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cimom.StandInCIMOM;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.security.PasswordCredential;
import com.sun.wbem.security.UserPrincipal;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * Each job of CIMClientFactory against the stand-in CIMOM: 127.0.0.1 is the
 * local host, 127.0.0.2 the remote one.
 */
public class CIMClientFactoryTest
{
  private static final String LOCAL = "127.0.0.1";
  private static final String REMOTE = "127.0.0.2";

  /** The handle for a credential-less request, or the CIMException's id. */
  private static String connect(String host, int protocols) throws Exception
  {
    try
    {
      // The cast to String selects the overload that takes the user name as a String.
      return CIMClientFactory.getClient(new CIMNameSpace(host), (String) null,
                                        null, protocols).toString();
    }
    catch (CIMException e)
    {
      // Returning the id, such as "NO_CIMOM", lets a refusal be checked with the same assertEquals
      // as a handle.
      return e.getMessage();
    }
  }

  @Test
  public void protocolStringNamesTheBits()
  {
    // Names are joined with "|", zero prints as "0", and a bit without a name prints in hex.
    assertEquals("HTTP|HTTPS", CIMClientFactory.protocolString(0x110));
    assertEquals("0", CIMClientFactory.protocolString(0));
    assertEquals("0x200", CIMClientFactory.protocolString(0x200));
  }

  @Test(expected = IllegalArgumentException.class)
  public void getClientRejectsUnknownBits() throws Exception
  {
    // 0x200 is a bit no loader knows, and the test expects an IllegalArgumentException rather than
    // a NO_CIMOM id.
    connect(LOCAL, 0x200);
  }

  @Test
  public void getClientGoesToLocalWMIFirst() throws Exception
  {
    // With HTTP and WMI both listening locally, the no-argument call must pick WMI, and it falls
    // back to HTTP only when WMI is absent.
    try (AutoCloseable cimom = StandInCIMOM.start(LOCAL, "HTTP,WMI", null, null))
    {
      assertEquals("WMI 127.0.0.1", CIMClientFactory.getClient().toString());
    }
    try (AutoCloseable cimom = StandInCIMOM.start(LOCAL, "HTTP", null, null))
    {
      assertEquals("HTTP 127.0.0.1", CIMClientFactory.getClient().toString());
    }
  }

  @Test
  public void getClientTriesRemoteProtocolsInOrder() throws Exception
  {
    // Pass i listens on order[i..end], so the first of those must win; for example, pass 1 starts
    // "HTTPS,RMI,WMI" and expects HTTPS.
    String[] order = {"IPC", "HTTPS", "RMI", "WMI"};
    for (int i = 0; i < order.length; i++)
    {
      String listening = String.join(",", Arrays.copyOfRange(
          order, i, order.length));
      try (AutoCloseable cimom = StandInCIMOM.start(REMOTE, listening, null, null))
      {
        assertEquals(order[i] + " " + REMOTE, CIMClientFactory.getClient(
            new CIMNameSpace(REMOTE)).toString());
      }
    }
  }

  @Test
  public void getClientLogsIn() throws Exception
  {
    CIMNameSpace namespace = new CIMNameSpace(REMOTE);
    try (AutoCloseable cimom = StandInCIMOM.start(REMOTE, "HTTPS", "cim", "secret"))
    {
      assertEquals("HTTPS 127.0.0.2",
                   CIMClientFactory.getClient(namespace, "cim", "secret").toString());
      // A wrong password gets a 401 over HTTPS, which surfaces as CIM_ERR_ACCESS_DENIED.
      assertEquals("CIM_ERR_ACCESS_DENIED", assertThrows(CIMException.class,
          () -> CIMClientFactory.getClient(namespace, "cim", "wrong")).getMessage());
    }
    try (AutoCloseable cimom = StandInCIMOM.start(REMOTE, "RMI", "cim", "secret"))
    {
      assertEquals("RMI 127.0.0.2", CIMClientFactory.getClient(namespace,
          new UserPrincipal("cim"), new PasswordCredential("secret"), 0x20).toString());
    }
  }

  @Test
  public void getClientKeepsSunExceptionUntilRemoteWMIFails() throws Exception
  {
    CIMNameSpace namespace = new CIMNameSpace(REMOTE);
    UserPrincipal user = new UserPrincipal("cim");
    PasswordCredential wrong = new PasswordCredential("wrong");
    // RMI refuses the wrong password, but WMI accepts any login and is chosen instead; only after
    // WMI closes does the RMI refusal reach the caller.
    try (AutoCloseable rmi = StandInCIMOM.start(REMOTE, "RMI", "cim", "secret"))
    {
      try (AutoCloseable wmi = StandInCIMOM.start(REMOTE, "WMI", null, null))
      {
        assertEquals("WMI 127.0.0.2",
                     CIMClientFactory.getClient(namespace, user, wrong).toString());
      }
      assertEquals("CIM_ERR_ACCESS_DENIED", assertThrows(CIMException.class,
          () -> CIMClientFactory.getClient(namespace, user, wrong)).getMessage());
    }
  }

  @Test
  public void getClientSendsRemoteWMIOrRMIOnlyRequestThere() throws Exception
  {
    try (AutoCloseable cimom = StandInCIMOM.start(REMOTE, "HTTPS,RMI,WMI", null, null))
    {
      // HTTPS is also listening, yet a request for the single bit 0x40 or 0x20 must come back on
      // exactly that protocol.
      assertEquals("WMI 127.0.0.2", connect(REMOTE, 0x40));
      assertEquals("RMI 127.0.0.2", connect(REMOTE, 0x20));
    }
  }

  @Test
  public void getClientReachesLocalCIMOM() throws Exception
  {
    try (AutoCloseable cimom = StandInCIMOM.start(LOCAL, "WMI", null, null))
    {
      // The handle keeps the host "." while the connection goes to the local listener.
      assertEquals("WMI .", connect(CIMClientFactory.LOCAL_CIMOM, 0x570));
    }
  }

  @Test
  public void getClientWithoutCIMOMAndShorthands() throws Exception
  {
    assertEquals("NO_CIMOM", connect(LOCAL, 0x10));
    try (AutoCloseable cimom = StandInCIMOM.start(REMOTE, "HTTP,RMI", null, null))
    {
      // With HTTP and RMI listening, 0 is expected to pick HTTP and 1 to pick RMI.
      assertEquals("HTTP 127.0.0.2", connect(REMOTE, 0));
      assertEquals("RMI 127.0.0.2", connect(REMOTE, 1));
    }
  }

  @Test
  public void supportsProtocolAsksOneLoader()
  {
    assertTrue(CIMClientFactory.supportsProtocol(0x110));
    assertTrue(CIMClientFactory.supportsProtocol(0x20));
    // 0x110 is served by one loader, but 0x50 needs two (HTTP and WMI), so it is expected to
    // report false.
    assertFalse(CIMClientFactory.supportsProtocol(0x50));
  }

  @Test
  public void traceGoesToSystemErr() throws Exception
  {
    PrintStream err = System.err;
    ByteArrayOutputStream trace = new ByteArrayOutputStream();
    // TraceLevel writes to whatever System.err is at print time, so swapping the stream here
    // captures the trace.
    System.setErr(new PrintStream(trace, true));
    try
    {
      assertEquals("NO_CIMOM", connect(REMOTE, 0x400));
      CIMClientFactory.FINEST.println("finest");
    }
    finally
    {
      System.setErr(err);
    }
    assertTrue(trace.toString().contains("checking for TWG_IPC"));
    assertTrue(trace.toString().contains("calling ipcLoader.getClient"));
    // At the threshold in force, the test expects FINEST to print nothing.
    assertFalse(trace.toString().contains("finest"));
  }
}
