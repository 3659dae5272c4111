/*
 * Stand-in for a rack PDU's web interface, beside RackPduAgent, whose table it reads and writes:
 * an HTTP server (the JDK's com.sun.net.httpserver) on the agent's address and on the port of the
 * agent's lgpAgentWebServerHTTPPort (0 takes a free port and writes it back into the table). Every
 * request must carry Basic authentication with the user and password it is given; others get
 * 401 Unauthorized. It answers what the mass firmware upgrade tool asks of a unit:
 * - RPC-1000 firmware: GET /firmware/fwStatus.htm ("Complete <n>%" while an upload runs) and
 *   POST /firmware/httpDownload (multipart, the image in the part "Firmware File Upload");
 * - RPC2 firmware: GET /protected/firmware/fwUpdateStatus.htm ("lastStatus=..;percentComplete=..;
 *   statusString=..;") and POST /protected/firmware/httpFirmwareUpload (the same part);
 * - the twelve RPC-1000 configuration pages /config/*.htm, drawn from the agent's table
 *   (lgpAgentDevice, lgpAgentConfig, lgpAgentSettings, the SNMP access and trap tables and
 *   VelocityServerEnabled) with the labels and input markup the tool's parsers look for. The
 *   table holds no SNMPv3 users: that page shows one unused slot.
 * An uploaded image must carry a version (a "payload:" line, see RPC1kHeader), or it is refused
 * with 400. The upgrade then runs to 100 % in the upgrade time (20 s unless set), the image's
 * version becomes the agent's lgpAgentIdentFirmwareVersion, and the unit shows 100 % for as long
 * again before it is idle, as after its restart.
 */
package com.valtarex.standin;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtarex.lib.util.RPC1kHeader;

public class RackPduWeb implements Closeable
{
    private static final String AGENT = "1.3.6.1.4.1.476.1.42.100.";
    private static final String FIRMWARE_VERSION = AGENT + "1.2.0";
    private static final String HTTP_PORT = AGENT + "3.3.0";
    private static final String VELOCITY_SERVER = "1.3.6.1.4.1.476.1.42.102.1.3.0";
    private static final String UPLOAD_PART = "Firmware File Upload";

    /** lgpAgentTimeZone values, in the order of the codes the device time zone list shows (00000000, 00000001, ...). */
    private static final List<String> TIME_ZONES = Arrays.asList(("utc,internationalDateLineWest,samoa,hawaii,alaska,"
            + "pacificTime-BajaCalifornia,arizona,mountainTime,chihuahua-LaPaz-Mazatlan,centralAmerica,centralTime,"
            + "guadalajara-MexicoCity-Monterrey,saskatchewan,bogota-Lima-Quito,easternTime,indiana,atlanticTime,caracas,"
            + "santiago,newfoundland,brasilia,buenosAires,greenland,midAtlantic-UTC2,azores,capeVerdeIs,casablanca,"
            + "dublin-Edinburgh-Lisbon-London,amsterdam-Berlin-Bern-Rome-Stockholm-Vienna,"
            + "belgrade-Bratislava-Budapest-Ljubljana-Prague,brussels-Copenhagen-Madrid-Paris,"
            + "sarajevo-Skopje-Warsaw-Zagreb,westCentralAfrica,athens-Bucharest-Istanbul,athens-Bucharest-Istanbul,cairo,"
            + "harare-Pretoria,helsinki-Kyiv-Riga-Sofia-Tallinn-Vilnius,jerusalem,baghdad,kuwait-Riyadh,"
            + "moscow-StPetersburg-Volgograd,nairobi,tehran,abuDhabi-Muscat,yerevan,kabul,ekaterinburg,"
            + "islamabad-Karachi-Tashkent,chennai-Kolkata-Mumbai-NewDelhi,kathmandu,novosibirsk,astana,sriJayawardenepura,"
            + "yangon,bangkok-Hanoi-Jakarta,krasnoyarsk,beijing-Chongqing-HongKong-Urumqi,-,kualaLumpur-Singapore,perth,"
            + "taipei,osaka-Sapporo-Tokyo,seoul,yakutsk,adelaide,darwin,brisbane,canberra-Melbourne-Sydney,"
            + "guam-PortMoresby,hobart,vladivostok,magadan,solomonIs-NewCaledonia,auckland-Wellington,utc12,fiji,"
            + "nukualofa").split(","));
    /** lgpAgentSNMPTrapHeartbeatInterval values and the texts of the interval list. */
    private static final List<String> HEARTBEATS = Arrays.asList("one-minute", "five-minutes", "fifteen-minutes",
            "thirty-minutes", "one-hour", "four-hours", "eight-hours", "twelve-hours", "twenty-four-hours");
    private static final List<String> HEARTBEAT_TEXTS = Arrays.asList("1 minute", "5 minutes", "15 minutes",
            "30 minutes", "1 hour", "4 hours", "8 hours", "12 hours", "24 hours");

    private final RackPduAgent m_agent;
    private final String m_szAuthorization;
    private final HttpServer m_server;
    private final ScheduledExecutorService m_executor = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "RackPduWeb");
        t.setDaemon(true);
        return t;
    });
    private long m_lUpgradeTime = 20000;
    /** When the running upgrade started (0: none) and the version and size of its image. */
    private long m_lUploadTime;
    private String m_szUploadVersion;
    private int m_nUploadSize;

    /**
     * Starts the web interface of the agent.
     */
    public RackPduWeb(RackPduAgent agent, String szUser, String szPassword) throws IOException
    {
        m_agent = agent;
        m_szAuthorization = "Basic " + Base64.getEncoder().encodeToString((szUser + ":" + szPassword).getBytes(StandardCharsets.UTF_8));
        Variable port = agent.getValue(HTTP_PORT);
        m_server = HttpServer.create(new InetSocketAddress(agent.getAddress(), port == null ? 80 : port.toInt()), 0);
        m_server.createContext("/", this::handle);
        m_server.setExecutor(m_executor);
        m_server.start();
        agent.setValue(HTTP_PORT, new UnsignedInteger32(getPort()));
    }

    /**
     * @return the TCP port the web interface listens on
     */
    public int getPort()
    {
        return m_server.getAddress().getPort();
    }

    /**
     * Sets how long an upgrade takes to reach 100 %.
     */
    public void setUpgradeTime(long lMillis)
    {
        m_lUpgradeTime = lMillis;
    }

    public void close()
    {
        m_server.stop(0);
        m_executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!m_szAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
            {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Rack PDU\"");
                answer(exchange, 401, "<HTML><BODY>Unauthorized</BODY></HTML>");
                return;
            }
            String szPath = exchange.getRequestURI().getPath();
            boolean bPost = "POST".equals(exchange.getRequestMethod());
            if (bPost && (szPath.equals("/firmware/httpDownload") || szPath.equals("/protected/firmware/httpFirmwareUpload")))
                answer(exchange, upload(exchange.getRequestHeaders().getFirst("Content-Type"), body) ? 200 : 400,
                        "<HTML><BODY>Firmware upload</BODY></HTML>");
            else if (szPath.equals("/firmware/fwStatus.htm"))
                answer(exchange, 200, status1k());
            else if (szPath.equals("/protected/firmware/fwUpdateStatus.htm"))
                answer(exchange, 200, status2k());
            else
            {
                String szPage = szPath.startsWith("/config/") && szPath.endsWith(".htm") ? page(szPath.substring(8, szPath.length() - 4)) : null;
                if (szPage == null) answer(exchange, 404, "<HTML><BODY>Not found</BODY></HTML>");
                else answer(exchange, 200, "<HTML><BODY><FORM>\n" + szPage + "</FORM></BODY></HTML>\n");
            }
        }
        finally
        {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int nStatus, String szBody) throws IOException
    {
        byte[] bytes = szBody.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(nStatus, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * Starts an upgrade with the image of the multipart body.
     *
     * @return false when the body holds no image with a version
     */
    private synchronized boolean upload(String szContentType, byte[] body)
    {
        int nIdx = szContentType == null ? -1 : szContentType.indexOf("boundary=");
        if (nIdx < 0) return false;
        // the boundary parameter ends at the next parameter, if any (e.g. "; charset=US-ASCII")
        String szBoundary = "--" + szContentType.substring(nIdx + 9).split(";")[0].replace("\"", "").trim();
        String sz = new String(body, StandardCharsets.ISO_8859_1);
        for (int nPart = sz.indexOf(szBoundary); nPart >= 0; nPart = sz.indexOf(szBoundary, nPart + 1))
        {
            int nData = sz.indexOf("\r\n\r\n", nPart);
            int nEnd = sz.indexOf("\r\n" + szBoundary, nPart + 1);
            if (nData < 0 || nEnd < nData || !sz.substring(nPart, nData).contains("name=\"" + UPLOAD_PART + "\"")) continue;
            RPC1kHeader header = new RPC1kHeader(new ByteArrayInputStream(body, nData + 4, nEnd - nData - 4));
            if ("unknown".equals(header.getVersion())) return false;
            m_szUploadVersion = header.getVersion().trim();
            m_nUploadSize = nEnd - nData - 4;
            m_lUploadTime = System.currentTimeMillis();
            m_executor.schedule(() -> { progress(); }, m_lUpgradeTime, TimeUnit.MILLISECONDS);
            return true;
        }
        return false;
    }

    /**
     * @return how far the running upgrade is, in percent: -1 when none runs (or the unit has
     *         restarted after one), 100 once it is done
     */
    private synchronized int progress()
    {
        if (m_lUploadTime == 0) return -1;
        long lElapsed = System.currentTimeMillis() - m_lUploadTime;
        if (lElapsed >= 2 * m_lUpgradeTime)
        {
            m_lUploadTime = 0;
            return -1;
        }
        if (lElapsed < m_lUpgradeTime) return (int)(lElapsed * 100 / m_lUpgradeTime);
        if (m_szUploadVersion != null)
        {
            m_agent.setValue(FIRMWARE_VERSION, new OctetString(m_szUploadVersion));
            m_szUploadVersion = null;
        }
        return 100;
    }

    private String status1k()
    {
        int nPercent = progress();
        // the tool reads the number between "Complete" and the '%' at the end of the page
        if (nPercent < 0) return "<HTML><BODY>Firmware update: no update in progress</BODY></HTML>";
        return "<HTML><BODY>Firmware update<BR>Complete " + Math.max(1, nPercent) + "%";
    }

    private String status2k()
    {
        int nPercent = progress();
        String szStatus;
        if (nPercent < 0) szStatus = "lastStatus=FwNoAttempt;percentComplete=0;statusString=No update attempted;";
        else if (nPercent < 10) szStatus = "lastStatus=FwUploadImage;percentComplete=0;statusString=Uploading, File Size: " + m_nUploadSize + ";";
        else if (nPercent < 20) szStatus = "lastStatus=FwCheckImage;percentComplete=0;statusString=Upload Complete, checking the image;";
        else if (nPercent < 100) szStatus = "lastStatus=FwFlashImage;percentComplete=" + (nPercent - 20) * 100 / 80 + ";statusString=Image Validated, writing it;";
        else szStatus = "lastStatus=FwComplete;percentComplete=100;statusString=Update complete;";
        return "devId=0;" + szStatus + "\n";
    }

    /**
     * @return the form of the configuration page, or null when there is no such page
     */
    private String page(String szName)
    {
        if (szName.equals("configSmtp"))
            return row("Email:", checkbox("emailEnable", on(AGENT + "3.5.0"))) + row("SMS:", checkbox("smsEnable", on(AGENT + "5.9.0")));
        if (szName.equals("configSnmp"))
            return row("Authentication Traps:", checkbox("authTraps", on(AGENT + "5.38.0")))
                    + row("Heartbeat Trap Interval:", select("heartbeat", HEARTBEAT_TEXTS,
                            HEARTBEAT_TEXTS.get(Math.max(0, HEARTBEATS.indexOf(text(AGENT + "5.42.0"))))))
                    + row("Alvibex Global Products (LGP) MIB:", checkbox("lgpMib", on(AGENT + "5.39.0")))
                    + row("Traps:", checkbox("lgpTraps", on(AGENT + "5.40.0")))
                    + row("System Notify Trap:", checkbox("sysNotify", on(AGENT + "5.41.0")));
        if (szName.equals("configDevice"))
            return row("Name:", input("name", text(AGENT + "2.3.0"))) + row("Contact:", input("contact", text(AGENT + "2.2.0")))
                    + row("Location:", input("location", text(AGENT + "2.5.0"))) + row("Description:", input("description", text(AGENT + "2.1.0")));
        if (szName.equals("configMgmtProtocol"))
            return row("Velocity v.4 Server:", checkbox("velocity", "2".equals(text(VELOCITY_SERVER))));
        if (szName.equals("configNetwork"))
            return row("Speed/Duplex:", select("speedDuplex", Arrays.asList("Auto", "10 Mbps Half", "10 Mbps Full", "100 Mbps Half", "100 Mbps Full"),
                            text(AGENT + "5.5.0")))
                    + row("Boot Mode:", radios("bootMode", text(AGENT + "5.1.0"), "Static", "DHCP"))
                    + row("IP Address:", input("ipAddress", text(AGENT + "5.2.0"))) + row("Subnet Mask:", input("subnetMask", text(AGENT + "5.3.0")))
                    + row("Default Gateway:", input("gateway", text(AGENT + "5.4.0")));
        if (szName.equals("configSmtpEmail"))
            return mail("Email", 10);
        if (szName.equals("configSmtpSms"))
            return mail("SMS", 26);
        if (szName.equals("configSmtpMsg"))
            return "<table><tr><th></th><th>Email</th><th>SMS</th></tr>\n" + msgRow("IP Address", "IPAddress", 16, "enableSMSIPAddress", "5.32.0")
                    + msgRow("Event Description", "EventDesc", 17, "enableSMSEventDesc", "5.33.0")
                    + msgRow("Name", "Name", 18, "enableSMSName", "3.6.0") + msgRow("Contact", "Contact", 19, "enableSMSContact", "3.7.0")
                    + msgRow("Location", "Location", 20, "enableSMSLocation", "3.8.0") + msgRow("Description", "Desc", 21, "enableSMSDesc", "3.9.0")
                    + msgRow("Web Link", "WebLinkPort", 22, "enableSmsWebLinkPort", "5.34.0")
                    + msgRow("Event Consolidation", "Consolidation", 23, "enableSmsConsolidation", "5.35.0")
                    + "<tr><td>Time Limit</td><td>" + input("timeLimitEmailConsolidation", text(AGENT + "5.25.0")) + "</td><td>"
                    + input("timeLimitSmsConsolidation", text(AGENT + "5.37.0")) + "</td></tr>\n"
                    + "<tr><td>Event Limit</td><td>" + input("eventLimitEmailConsolidation", text(AGENT + "5.24.0")) + "</td><td>"
                    + input("eventLimitSmsConsolidation", text(AGENT + "5.36.0")) + "</td></tr>\n</table>\n";
        if (szName.equals("configSnmpAccess"))
        {
            StringBuilder sb = new StringBuilder("<table><tr><th>IP Address</th><th colspan=2>Access</th><th>Community</th></tr>\n");
            for (int n = 1; n <= 20; n++)
                sb.append("<tr><td>").append(input("accessIpAddress" + n, text(AGENT + "6.1.1." + n))).append("</td><td>")
                        .append(radios("accessType" + n, "readWrite".equals(text(AGENT + "6.1.2." + n)) ? "write" : "read", "Read", "Write"))
                        .append("</td><td>").append(input("accessCommunityString" + n, text(AGENT + "6.1.3." + n))).append("</td></tr>\n");
            return sb.append("</table>\n").toString();
        }
        if (szName.equals("configSnmpTraps"))
        {
            StringBuilder sb = new StringBuilder("<table><tr><th>Address</th><th>Port</th><th>Community</th><th>Heartbeat</th></tr>\n");
            for (int n = 1; n <= 20; n++)
                sb.append("<tr><td>").append(input("trapAddress" + n, text(AGENT + "7.1.1." + n))).append("</td><td>")
                        .append(input("trapPort" + n, text(AGENT + "7.1.2." + n))).append("</td><td>")
                        .append(input("trapCommunity" + n, text(AGENT + "7.1.3." + n))).append("</td><td>")
                        .append(checkbox("trapHeartbeat" + n, on(AGENT + "7.1.4." + n))).append("</td></tr>\n");
            return sb.append("</table>\n").toString();
        }
        if (szName.equals("configSnmpv3Simple"))
            return "<table>" + row("Enable:", checkbox("v3Enable1", false)) + row("User Name:", input("v3User1", ""))
                    + row("Authentication:", radios("v3Auth1", "none", "None", "SHA-1")) + row("Secret:", input("v3AuthSecret1", ""))
                    + row("Privacy:", radios("v3Priv1", "none", "None", "DES")) + row("Secret:", input("v3PrivSecret1", ""))
                    + row("Access:", checkbox("rAcc", false) + "Read " + checkbox("wAcc", false) + "Write") + "</table>\n";
        if (szName.equals("configSntp"))
            return row("Time Server:", input("timeServer", text(AGENT + "5.6.0")))
                    + row("Synchronize Rate:", radios("syncRate", "one-hour".equals(text(AGENT + "5.7.0")) ? "hourly" : "daily", "Hourly", "Daily"))
                    + row("Device Time Zone:", "<SELECT NAME=\"timeZone\"><OPTION VALUE=\"" + zone() + "\" SELECTED>" + zone() + "</OPTION></SELECT>");
        return null;
    }

    /** The Email or SMS settings, from lgpAgentSettings.nFirst (from address) on. */
    private String mail(String szKind, int nFirst)
    {
        return row(szKind + " From:", "<TEXTAREA NAME=\"from\">" + text(AGENT + "5." + nFirst + ".0") + "</TEXTAREA>")
                + row(szKind + " To:", "<TEXTAREA NAME=\"to\">" + text(AGENT + "5." + (nFirst + 1) + ".0") + "</TEXTAREA>")
                + row("Subject:", radios("subjectType", "custom".equals(text(AGENT + "5." + (nFirst + 2) + ".0")) ? "custom" : "event", "Event", "Custom")
                        + " " + input("subject", text(AGENT + "5." + (nFirst + 3) + ".0")))
                + row("SMTP Server:", input("smtpServer", text(AGENT + "5." + (nFirst + 4) + ".0")))
                + row("Port:", input("smtpPort", text(AGENT + "5." + (nFirst + 5) + ".0")));
    }

    /** What a message holds, for Email (lgpAgentSettings.nEmail) and SMS (the object below lgpAgent). */
    private String msgRow(String szLabel, String szEmail, int nEmail, String szSmsName, String szSmsOid)
    {
        return "<tr><td>" + szLabel + "</td><td>" + checkbox("enableEmail" + szEmail, on(AGENT + "5." + nEmail + ".0")) + "</td><td>"
                + checkbox(szSmsName, on(AGENT + szSmsOid)) + "</td></tr>\n";
    }

    /** The code of the agent's time zone in the device time zone list. */
    private String zone()
    {
        return String.format("%08x", Math.max(0, TIME_ZONES.indexOf(text(AGENT + "5.8.0"))));
    }

    private String text(String szOid)
    {
        Variable value = m_agent.getValue(szOid);
        return value == null ? "" : value.toString();
    }

    private boolean on(String szOid)
    {
        return "enabled".equals(text(szOid)) || "true".equals(text(szOid));
    }

    private static String row(String szLabel, String szInput)
    {
        return "<tr><td>" + szLabel + "</td><td>" + szInput + "</td></tr>\n";
    }

    private static String input(String szName, String szValue)
    {
        return "<INPUT TYPE=\"TEXT\" NAME=\"" + szName + "\" VALUE=\"" + szValue.replace("\"", "&quot;") + "\">";
    }

    private static String checkbox(String szName, boolean bChecked)
    {
        return "<INPUT TYPE=\"CHECKBOX\" NAME=\"" + szName + "\"" + (bChecked ? " CHECKED >" : ">");
    }

    /** Radio buttons with the texts given; the one whose text is szChecked (ignoring case) is checked. */
    private static String radios(String szName, String szChecked, String... texts)
    {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < texts.length; n++)
            sb.append(n == 0 ? "" : "</td><td>").append("<INPUT TYPE=\"RADIO\" NAME=\"").append(szName).append("\" VALUE=\"").append(n)
                    .append(texts[n].equalsIgnoreCase(szChecked) ? "\" CHECKED>" : "\">").append(texts[n]);
        return sb.toString();
    }

    /** A list with the texts given; the one that is szSelected (ignoring case), or else the first, is selected. */
    private static String select(String szName, List<String> texts, String szSelected)
    {
        int nSelected = 0;
        for (int n = 0; n < texts.size(); n++)
            if (texts.get(n).equalsIgnoreCase(szSelected)) nSelected = n;
        StringBuilder sb = new StringBuilder("<SELECT NAME=\"").append(szName).append("\">");
        for (int n = 0; n < texts.size(); n++)
            sb.append("<OPTION VALUE=\"").append(n).append(n == nSelected ? "\" SELECTED>" : "\">").append(texts.get(n)).append("</OPTION>");
        return sb.append("</SELECT>").toString();
    }
}
