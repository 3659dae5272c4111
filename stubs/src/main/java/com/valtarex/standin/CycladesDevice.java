/*
 * Stand-in for a Cyclades ACS console server or KVM/net switch, as the server's built-in Cyclades
 * types reach it (WEB-INF/etc/units/nmms/cyclades-*.xml, CycladesHttpsHelper): its HTTPS pages on
 * one loopback address, over TLS with a self-signed certificate of its own (DeviceSecurity), the
 * certificate the server obtains and keeps when the unit is added. Every answer is an HTTP/1.0
 * response, as the server reads it:
 *   /normal/topMenu.asp        the model and the host name; for the SSID of the open session, its
 *                              id in the hidden field system.req.sid
 *   /goform/Dmf                system.login.username and .password of an account of the table
 *                              open a session: the answer redirects to the top menu with its id
 *                              (SSID); while another session is open, to loginConfirm.asp with the
 *                              new id instead, which system.login.confirm=1 with system.req.sid
 *                              then opens (the other one ends); system.req.logout ends the session
 *                              of system.req.sid; other requests redirect to urlOk, or the sign-in
 *   /normal/applications/accessConnect.asp   for the open session (SSID), its ports' names as
 *                              the options of the port list
 *   /normal/applications/appl/appsConnectPorts.asp, accessConnectPorts.asp   for the open session
 *                              (id or SSID), the page of the port that name (or port) names, or
 *                              the list of the ports for another name (the appliance's own)
 *   any other path             the sign-in page
 * The table is a properties text: device.name (the host name), model (the model the top menu
 * names, e.g. ACS48 or KVM/net 16: the number of ports follows it), account.USER (the password of
 * an account), port.N (the name of port N, Port_N without it).
 *
 * Start: java com.valtarex.standin.CycladesDevice [address [table]] (127.0.0.1 and
 * cyclades-acs.properties by default; the table is a file, or the name of one beside this class),
 * on the port of the system property CycladesHttpsHelper.HTTPS_PORT (443), which the server reads.
 */
package com.valtarex.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CycladesDevice implements Closeable
{
    private final Properties m_table = new Properties();
    private final ServerSocket m_server;
    private final String m_szBase;
    private final int m_nPorts;
    private String m_szSession = null;
    private String m_szPending = null;
    private int m_nNextSession = 1000;

    /**
     * Listens on the address and port (0 for a free one).
     *
     * @param szTable a table file, or the name of a table beside this class
     */
    public CycladesDevice(InetAddress address, String szTable, int nPort) throws IOException
    {
        File file = new File(szTable);
        InputStream is = file.isFile() ? new FileInputStream(file) : CycladesDevice.class.getResourceAsStream(szTable);
        if (is == null) throw new IOException("No table " + szTable);
        try
        {
            m_table.load(is);
        }
        finally
        {
            is.close();
        }
        String szModel = m_table.getProperty("model", "");
        m_nPorts = Integer.parseInt(szModel.replaceAll("^.*?(\\d+)$", "$1"));
        m_server = new DeviceSecurity(m_table.getProperty("device.name", "cyclades")).createServerSocket(address, nPort);
        m_szBase = "https://" + address.getHostAddress() + ":" + m_server.getLocalPort();
        Thread thread = new Thread(() -> {
            while (!m_server.isClosed())
            {
                try (Socket socket = m_server.accept())
                {
                    socket.setSoTimeout(15000);
                    answer(socket);
                }
                catch (IOException ioe)
                {
                    // closed, or a client that went away
                }
            }
        }, "CycladesDevice");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return m_server.getLocalPort();
    }

    /**
     * Reads one request and writes its answer.
     */
    private void answer(Socket socket) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String szLine = reader.readLine();
        if (szLine == null) return;
        for (String szHeader = reader.readLine(); szHeader != null && szHeader.length() > 0; szHeader = reader.readLine())
        {
            // the headers are not needed
        }
        String[] aszRequest = szLine.split(" ");
        String szTarget = aszRequest.length > 1 ? aszRequest[1] : "/";
        int nQuery = szTarget.indexOf('?');
        String szPath = nQuery < 0 ? szTarget : szTarget.substring(0, nQuery);
        Map<String, String> params = new HashMap<String, String>();
        if (nQuery >= 0)
        {
            for (String szParam : szTarget.substring(nQuery + 1).split("&"))
            {
                int nEq = szParam.indexOf('=');
                if (szParam.length() == 0) continue;
                params.put(URLDecoder.decode(nEq < 0 ? szParam : szParam.substring(0, nEq), "UTF-8"),
                    nEq < 0 ? "" : URLDecoder.decode(szParam.substring(nEq + 1), "UTF-8"));
            }
        }
        String szAnswer;
        synchronized (this)
        {
            szAnswer = page(szPath, params);
        }
        OutputStream os = socket.getOutputStream();
        os.write(szAnswer.getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    /**
     * @return the whole answer to a request of the path with the parameters
     */
    private String page(String szPath, Map<String, String> params)
    {
        String szSid = params.containsKey("SSID") ? params.get("SSID") : params.get("id");
        boolean bOpen = m_szSession != null && m_szSession.equals(szSid);
        String szName = m_table.getProperty("device.name", "");
        if (szPath.equals("/normal/topMenu.asp"))
        {
            return ok("<p>Model: " + m_table.getProperty("model", "") + "</p><p>Host Name: " + szName + "</p>"
                + (bOpen ? "<form><input type=\"hidden\" name=\"system.req.sid\" value=\"" + m_szSession + "\"></form>" : ""));
        }
        if (szPath.equals("/goform/Dmf")) return dmf(params);
        if (bOpen && szPath.equals("/normal/applications/accessConnect.asp"))
        {
            StringBuilder sb = new StringBuilder("<select name=\"name\">");
            for (int nPort = 1; nPort <= m_nPorts; nPort++) sb.append("<option value=\"").append(portName(nPort)).append("\">");
            return ok(sb.append("</select>").toString());
        }
        if (bOpen && (szPath.equals("/normal/applications/appl/appsConnectPorts.asp")
                || szPath.equals("/normal/applications/appl/accessConnectPorts.asp")))
        {
            for (int nPort = 1; nPort <= m_nPorts; nPort++)
            {
                if (portName(nPort).equalsIgnoreCase(params.get("name")) || String.valueOf(nPort).equals(params.get("port")))
                    return ok("<h1>" + szName + ": port " + nPort + " (" + portName(nPort) + ")</h1>");
            }
            // another name (the appliance's own): the list of its ports
            StringBuilder sb = new StringBuilder("<h1>" + szName + ": ports</h1><ul>");
            for (int nPort = 1; nPort <= m_nPorts; nPort++) sb.append("<li>").append(nPort).append(' ').append(portName(nPort)).append("</li>");
            return ok(sb.append("</ul>").toString());
        }
        return ok("<form action=\"/goform/Dmf\"><input name=\"system.login.username\"><input type=\"password\" name=\"system.login.password\"></form>");
    }

    /**
     * Signs in, confirms a sign-in that ends another session, or signs out, and redirects.
     */
    private String dmf(Map<String, String> params)
    {
        String szUser = params.get("system.login.username");
        if (szUser != null)
        {
            String szPassword = m_table.getProperty("account." + szUser);
            if (szPassword == null || !szPassword.equals(params.get("system.login.password"))) return redirect("/normal/login.asp");
            String szNew = String.valueOf(m_nNextSession++);
            if (m_szSession != null)
            {
                m_szPending = szNew;
                return redirect("/loginConfirm.asp?SSID=" + szNew);
            }
            m_szSession = szNew;
            return redirect("/normal/topMenu.asp?SSID=" + szNew);
        }
        String szSid = params.get("system.req.sid");
        if ("1".equals(params.get("system.login.confirm")) && szSid != null && szSid.equals(m_szPending))
        {
            m_szSession = szSid;
            m_szPending = null;
            return redirect("/normal/topMenu.asp?SSID=" + szSid);
        }
        if (params.containsKey("system.req.logout"))
        {
            if (szSid != null && szSid.equals(m_szSession)) m_szSession = null;
            return redirect("/normal/login.asp");
        }
        return redirect(params.containsKey("urlOk") ? params.get("urlOk") : "/normal/login.asp");
    }

    private String portName(int nPort)
    {
        return m_table.getProperty("port." + nPort, "Port_" + nPort);
    }

    private static String ok(String szBody)
    {
        return "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>" + szBody + "</body></html>";
    }

    private String redirect(String szPath)
    {
        return "HTTP/1.0 302 Found\r\nLocation: " + m_szBase + szPath + "\r\n\r\n";
    }

    public void close() throws IOException
    {
        m_server.close();
    }

    /**
     * Runs the appliance until the process ends.
     *
     * @param args [address [table]]
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {
        CycladesDevice device = new CycladesDevice(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"),
            args.length > 1 ? args[1] : "cyclades-acs.properties", Integer.getInteger("CycladesHttpsHelper.HTTPS_PORT", 443).intValue());
        System.out.println("Cyclades stand-in on " + (args.length > 0 ? args[0] : "127.0.0.1") + ": HTTPS " + device.getPort());
        Thread.currentThread().join();
    }
}
