/*
 * Part of the device stand-ins (ApplianceAgent): the ASXR web services port of an IPMI proxy
 * appliance, as com.valtarex.protocols.asxr.AsxrHelper and the server's IPMI proxy SOAP stub
 * (RPC/encoded, namespace urn:IPMIProxyService, at /IPMIProxyService.cgi) use it. GET /asxr/id
 * answers "id=" and "name=" lines, over plain HTTP (where an appliance a server has taken still
 * tells who it is, as a server's discovery of its own appliance asks) or TLS; only the managing
 * server (a TLS client with the server's certificate, any certificate before the enrolment, see
 * DeviceSecurity) gets SOAP answers.
 *
 * The proxy's state is a map of keys to "xsdtype:value" texts (xsdtype[] with comma-separated
 * values for repeated elements), read from the appliance table and changed by the set calls:
 *   ipmi.ports                      the number of ports (plain number)
 *   ipmi.port.N.alias / .ipAddress  port N (Port records; a port without alias is unused)
 *   ipmi.port.N.power               boolean: its power state (power, powerOn/Off/Cycle)
 *   ipmi.port.N.BEAN.I[.FIELD...]   the I-th BEAN record of port N (FRUInfo, BMCInfo, LANConfInfo,
 *                                   NumericSensorInfo, DiscreteSensorInfo, SELRecord, ...maps);
 *                                   nested fields by dotted names
 *   ipmi.version.T, ipmi.flashStatus, ipmi.LanAlertFilter.P, ipmi.LanAlertConfigurationStatus.C
 *   ipmi.LanAlertDestination.ipAddress / .channel   the destination of its LAN alerts
 *   ipmi.bmcs                       comma-separated addresses a discovery finds
 * What a set call stores (setPort, cleanPort, updateOOBParam, identify, setLanAlert..., flash) a
 * get call returns. Unknown ports and records are answered with the proxy's "item not found"
 * fault 200000CB.
 */
package com.valtarex.standin;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IpmiProxyDevice implements Runnable, Closeable
{
    private static final String SERVICE_PATH = "/IPMIProxyService.cgi";
    private static final String NS = "urn:IPMIProxyService";
    private static final String ITEM_NOT_FOUND = "200000CB";
    private static final String REQUEST_NOT_SUPPORTED = "200000CC";
    /** The first byte of a TLS handshake record. */
    private static final int TLS_HANDSHAKE = 0x16;

    private final ServerSocket m_serverSocket;
    private final DeviceSecurity m_security;
    private final String m_szId;
    private final String m_szName;
    private final SortedMap<String, String> m_map = new TreeMap<String, String>();
    private int m_nNextTask = 1;
    private String m_szDiscoveryUser = null;

    /**
     * Listens on the address and port (0 for any free one) until closed.
     *
     * @param szId the ASXR id the appliance reports (the NMM's "snmp" id)
     * @param mapState the ipmi.* entries of the appliance table (copied)
     */
    public IpmiProxyDevice(InetAddress address, int nPort, DeviceSecurity security, String szId, String szName,
            Map<String, String> mapState) throws IOException
    {
        m_serverSocket = new ServerSocket(nPort, 50, address);
        m_security = security;
        m_szId = szId;
        m_szName = szName;
        m_map.putAll(mapState);
        Thread thread = new Thread(this, "IpmiProxyDevice-" + getPort());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return m_serverSocket.getLocalPort();
    }

    /**
     * @return the proxy's entry, or null
     */
    public synchronized String get(String szKey)
    {
        return m_map.get(szKey);
    }

    public void close() throws IOException
    {
        m_serverSocket.close();
    }

    public void run()
    {
        while (!m_serverSocket.isClosed())
        {
            final Socket socket;
            try
            {
                socket = m_serverSocket.accept();
            }
            catch (IOException ioe)
            {
                break;
            }
            Thread worker = new Thread(new Runnable()
            {
                public void run()
                {
                    serve(socket);
                }
            }, "IpmiProxyDevice-request");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(Socket plain)
    {
        Socket socket = plain;
        try
        {
            int nFirst = plain.getInputStream().read();
            if (nFirst < 0) return;
            boolean bTls = nFirst == TLS_HANDSHAKE;
            InputStream in;
            boolean bServer = false;
            if (bTls)
            {
                SSLSocket ssl = m_security.wrap(plain, new ByteArrayInputStream(new byte[]{(byte)nFirst}));
                ssl.startHandshake();
                bServer = m_security.isServer(ssl);
                socket = ssl;
                in = ssl.getInputStream();
            }
            else
            {
                in = new SequenceInputStream(new ByteArrayInputStream(new byte[]{(byte)nFirst}), plain.getInputStream());
            }
            DataInputStream dis = new DataInputStream(in);
            String szRequestLine = readLine(dis);
            int nLength = 0;
            for (String szLine = readLine(dis); szLine.length() > 0; szLine = readLine(dis))
            {
                if (szLine.toLowerCase().startsWith("content-length:")) nLength = Integer.parseInt(szLine.substring(15).trim());
            }
            byte[] abyBody = new byte[nLength];
            dis.readFully(abyBody);
            String[] aszRequest = szRequestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            if (aszRequest.length >= 2 && aszRequest[0].equals("GET") && aszRequest[1].equals("/asxr/id"))
                reply(out, 200, "text/plain", "id=" + m_szId + "\nname=" + m_szName + "\n");
            else if (aszRequest.length >= 2 && aszRequest[0].equals("POST") && aszRequest[1].equals(SERVICE_PATH) && bServer)
                soap(out, abyBody);
            else
                reply(out, bTls && !bServer ? 403 : 404, "text/plain", "");
        }
        catch (Exception ex)
        {
            // the client went away, or sent something unreadable
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException ioe)
            {
                // closing only
            }
        }
    }

    private static String readLine(DataInputStream dis) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (int n = dis.read(); n >= 0 && n != '\n'; n = dis.read())
        {
            if (n != '\r') sb.append((char)n);
        }
        return sb.toString();
    }

    private static void reply(OutputStream out, int nStatus, String szType, String szBody) throws IOException
    {
        byte[] aby = szBody.getBytes(StandardCharsets.UTF_8);
        String szHead = "HTTP/1.1 " + nStatus + (nStatus == 200 ? " OK" : nStatus == 500 ? " Internal Server Error" : " Error")
                + "\r\nContent-Type: " + szType + "; charset=utf-8\r\nContent-Length: " + aby.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(szHead.getBytes(StandardCharsets.US_ASCII));
        out.write(aby);
        out.flush();
    }

    private void soap(OutputStream out, byte[] abyBody) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setExpandEntityReferences(false);
        Element body = child(dbf.newDocumentBuilder().parse(new ByteArrayInputStream(abyBody)).getDocumentElement(), "Body");
        Element call = body == null ? null : child(body, null);
        if (call == null) throw new IOException("No SOAP call");
        List<String> listArgs = new ArrayList<String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element) listArgs.add(argument(body, (Element)n));
        }
        String szOperation = call.getLocalName();
        StringBuilder sb = new StringBuilder();
        String szFault;
        synchronized (this)
        {
            szFault = answer(szOperation, listArgs, sb);
        }
        String szEnvelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"" + NS + "\"><soapenv:Body>";
        if (szFault != null)
        {
            reply(out, 500, "text/xml", szEnvelope + "<soapenv:Fault><faultcode>" + szFault + "</faultcode><faultstring>"
                    + szOperation + " failed</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
            return;
        }
        reply(out, 200, "text/xml", szEnvelope + "<ns1:" + szOperation + "Response soapenv:encodingStyle="
                + "\"http://schemas.xmlsoap.org/soap/encoding/\">" + sb + "</ns1:" + szOperation + "Response>"
                + "</soapenv:Body></soapenv:Envelope>");
    }

    /**
     * @return the text of an argument; an array (inline or referenced by href) as comma-separated
     *         items
     */
    private static String argument(Element body, Element arg)
    {
        Element e = dereference(body, arg);
        List<String> listItems = new ArrayList<String>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element) listItems.add(dereference(body, (Element)n).getTextContent().trim());
        }
        return listItems.isEmpty() ? e.getTextContent().trim() : String.join(",", listItems);
    }

    /**
     * @return the element an encoded reference (href="#id") points to, or the element itself
     */
    private static Element dereference(Element body, Element e)
    {
        if (!e.getAttribute("href").startsWith("#")) return e;
        String szId = e.getAttribute("href").substring(1);
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && szId.equals(((Element)n).getAttribute("id"))) return (Element)n;
        }
        return e;
    }

    private static Element child(Element parent, String szLocalName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && (szLocalName == null || szLocalName.equals(n.getLocalName()))) return (Element)n;
        }
        return null;
    }

    /**
     * Carries out one call and writes its return value.
     *
     * @return the fault code, or null on success
     */
    private String answer(String szOperation, List<String> args, StringBuilder sb)
    {
        String szPort = args.isEmpty() ? null : args.get(0);
        String szPortKey = "ipmi.port." + szPort + ".";
        boolean bKnownPort = szPort != null && szPort.matches("[0-9]+")
                && Integer.parseInt(szPort) >= 1 && Integer.parseInt(szPort) <= ports();
        switch (szOperation)
        {
            case "getAllPorts":
            case "getInitializedPorts":
                List<String> listPorts = new ArrayList<String>();
                for (int n = 1; n <= ports(); n++)
                {
                    String szAlias = value("ipmi.port." + n + ".alias");
                    if (szOperation.equals("getAllPorts") || szAlias.length() > 0)
                        listPorts.add("<ns1:port xsi:type=\"xsd:unsignedInt\">" + n + "</ns1:port>" + field("alias", "ipmi.port." + n + ".alias")
                                + field("ipAddress", "ipmi.port." + n + ".ipAddress"));
                }
                array(sb, "Port", listPorts);
                return null;
            case "getUnusedPorts":
                List<String> listUnused = new ArrayList<String>();
                for (int n = 1; n <= ports(); n++)
                {
                    if (value("ipmi.port." + n + ".alias").length() == 0) listUnused.add(Integer.toString(n));
                }
                sb.append(simpleArray("unsignedInt", listUnused));
                return null;
            case "getPortByAlias":
                for (int n = 1; n <= ports(); n++)
                {
                    if (value("ipmi.port." + n + ".alias").equals(args.get(0)))
                    {
                        sb.append("<return xsi:type=\"xsd:unsignedInt\">" + n + "</return>");
                        return null;
                    }
                }
                return ITEM_NOT_FOUND;
            case "setPort":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                m_map.put(szPortKey + "ipAddress", "string:" + args.get(1));
                m_map.put(szPortKey + "alias", "string:" + args.get(2));
                return null;
            case "cleanPort":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                m_map.keySet().removeIf(sz -> sz.startsWith(szPortKey));
                return null;
            case "updateOOBParam":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                m_map.put(szPortKey + "oob.address", "string:" + args.get(1));
                m_map.put(szPortKey + "oob.webServer", "string:" + args.get(2));
                m_map.put(szPortKey + "oob.webPort", "unsignedShort:" + args.get(3));
                return null;
            case "getBMCInfo":
            case "getLANConfInfo":
            case "getFRUInfo":
            case "getNumericSensormapInfo":
            case "getNumericSensorInfo":
            case "getDiscreteSensormapInfo":
            case "getDiscreteSensorInfo":
            case "getSELRecordmap":
            case "getSELRecord":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                String szBean = szOperation.substring(3);
                array(sb, szBean, records(szPortKey + szBean + "."));
                return null;
            case "getSELCount":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                sb.append("<return xsi:type=\"xsd:int\">" + records(szPortKey + "SELRecord.").size() + "</return>");
                return null;
            case "clearSELLog":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                m_map.keySet().removeIf(sz -> sz.startsWith(szPortKey + "SELRecord."));
                return null;
            case "power":
            case "powerOn":
            case "powerOff":
            case "powerCycle":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                // actions of power(): 0 off, 1 on, 2 hard reset, 3 soft shutdown, 4 cycle
                String szAction = szOperation.equals("power") ? args.get(1) : szOperation.equals("powerOff") ? "0" : "1";
                // In this stub a power call only stores a flag, which is true unless the action is
                // 0 or 3, and getPowerStatus reads it back; a real IPMI proxy sends the power
                // command to the BMC of the port's server.
                m_map.put(szPortKey + "power", "boolean:" + !(szAction.equals("0") || szAction.equals("3")));
                return null;
            case "getPowerStatus":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                sb.append("<return xsi:type=\"xsd:boolean\">" + value(szPortKey + "power").equals("true") + "</return>");
                return null;
            case "identify":
                if (!bKnownPort) return ITEM_NOT_FOUND;
                m_map.put(szPortKey + "identify", "unsignedInt:" + args.get(1));
                return null;
            case "getVersion":
                return scalar(sb, "string", "ipmi.version." + args.get(0));
            case "getFlashStatus":
                return scalar(sb, "int", "ipmi.flashStatus");
            case "flash":
                // In this stub flash only records its second argument under ipmi.flash.<first
                // argument>, and getFlashStatus keeps returning the table's ipmi.flashStatus
                // unchanged; a real proxy loads new firmware.
                m_map.put("ipmi.flash." + args.get(0), "string:" + args.get(1));
                return null;
            // In this stub reboot reports success and changes nothing, so state and connections
            // stay as they are; a real appliance restarts.
            case "reboot":
                return null;
            case "setLanAlertDestination":
                m_map.put("ipmi.LanAlertDestination.ipAddress", "string:" + args.get(0));
                m_map.put("ipmi.LanAlertDestination.channel", "unsignedShort:" + args.get(1));
                return null;
            case "getLanAlertDestination":
                sb.append("<return xsi:type=\"ns1:LanAlertDestination\">" + fields("ipmi.LanAlertDestination.") + "</return>");
                return null;
            case "setLanAlertFilter":
                m_map.put("ipmi.LanAlertFilter." + args.get(0), "short[]:" + args.get(1));
                return null;
            case "getLanAlertFilter":
                String szFilter = m_map.get("ipmi.LanAlertFilter." + args.get(0));
                if (szFilter == null) return ITEM_NOT_FOUND;
                String szValues = szFilter.substring(szFilter.indexOf(':') + 1);
                sb.append(simpleArray("short", szValues.length() == 0 ? new ArrayList<String>() : List.of(szValues.split(","))));
                return null;
            case "setLanAlertConfigurationStatus":
                m_map.put("ipmi.LanAlertConfigurationStatus." + args.get(1), "boolean:" + !args.get(0).equals("0"));
                return null;
            case "getLanAlertConfigurationStatus":
                return scalar(sb, "boolean", "ipmi.LanAlertConfigurationStatus." + args.get(0));
            case "startDiscovery":
                // called as (user, first address, last address)
                if (m_szDiscoveryUser != null && !m_szDiscoveryUser.equals(args.get(0)))
                {
                    sb.append("<return xsi:type=\"ns1:StartDiscoveryRes\"><ns1:id xsi:type=\"xsd:string\"></ns1:id>"
                            + "<ns1:username xsi:type=\"xsd:string\">" + escape(m_szDiscoveryUser) + "</ns1:username></return>");
                    return null;
                }
                m_szDiscoveryUser = args.get(0);
                String szTask = Integer.toString(m_nNextTask++);
                List<String> listFound = new ArrayList<String>();
                // In this stub nothing is probed: the addresses found are those listed in
                // ipmi.bmcs that fall within the range. A real discovery queries the addresses of
                // the range over the network.
                for (String szBmc : value("ipmi.bmcs").split(","))
                {
                    if (szBmc.trim().length() > 0 && within(szBmc.trim(), args.get(1), args.get(2))) listFound.add(szBmc.trim());
                }
                m_map.put("ipmi.discovery." + szTask, "string[]:" + String.join(",", listFound));
                sb.append("<return xsi:type=\"ns1:StartDiscoveryRes\"><ns1:id xsi:type=\"xsd:string\">" + szTask
                        + "</ns1:id><ns1:username xsi:type=\"xsd:string\">" + escape(args.get(0)) + "</ns1:username></return>");
                return null;
            case "queryDiscoveryStatus":
                if (!m_map.containsKey("ipmi.discovery." + args.get(0))) return ITEM_NOT_FOUND;
                // a discovery here ends at once: status 1 (done), all of it
                sb.append("<return xsi:type=\"ns1:QueryDiscoveryStatusRes\"><ns1:status xsi:type=\"xsd:unsignedByte\">1</ns1:status>"
                        + "<ns1:percentage xsi:type=\"xsd:float\">1.0</ns1:percentage></return>");
                return null;
            case "getDiscoveryResult":
                String szFound = m_map.get("ipmi.discovery." + args.get(0));
                if (szFound == null) return ITEM_NOT_FOUND;
                m_szDiscoveryUser = null;
                String szList = szFound.substring(szFound.indexOf(':') + 1);
                sb.append(simpleArray("string", szList.length() == 0 ? new ArrayList<String>() : List.of(szList.split(","))));
                return null;
            case "cancelDiscovery":
                if (m_szDiscoveryUser != null && m_szDiscoveryUser.equals(args.get(0))) m_szDiscoveryUser = null;
                return null;
            default:
                return REQUEST_NOT_SUPPORTED;
        }
    }

    private int ports()
    {
        String sz = m_map.get("ipmi.ports");
        return sz == null ? 0 : Integer.parseInt(sz.trim());
    }

    /**
     * @return the value part of an entry, "" when there is none
     */
    private String value(String szKey)
    {
        String sz = m_map.get(szKey);
        return sz == null ? "" : sz.substring(sz.indexOf(':') + 1);
    }

    private String scalar(StringBuilder sb, String szType, String szKey)
    {
        if (!m_map.containsKey(szKey)) return ITEM_NOT_FOUND;
        sb.append("<return xsi:type=\"xsd:" + szType + "\">" + escape(value(szKey)) + "</return>");
        return null;
    }

    private String field(String szName, String szKey)
    {
        return element(szName, m_map.get(szKey));
    }

    /**
     * @param szTyped "xsdtype:value", "xsdtype[]:v1,v2" or null (no element)
     */
    private static String element(String szName, String szTyped)
    {
        if (szTyped == null) return "";
        int nIdx = szTyped.indexOf(':');
        String szType = szTyped.substring(0, nIdx);
        String szValue = szTyped.substring(nIdx + 1);
        if (!szType.endsWith("[]"))
            return "<ns1:" + szName + " xsi:type=\"xsd:" + szType + "\">" + escape(szValue) + "</ns1:" + szName + ">";
        StringBuilder sb = new StringBuilder();
        for (String sz : szValue.split(","))
        {
            if (sz.length() > 0) sb.append(element(szName, szType.substring(0, szType.length() - 2) + ":" + sz));
        }
        return sb.toString();
    }

    /**
     * @return the records below the prefix ("prefix.I[.FIELD...]"), each as the XML of its fields
     */
    private List<String> records(String szPrefix)
    {
        TreeSet<Integer> setIndexes = new TreeSet<Integer>();
        for (String szKey : m_map.subMap(szPrefix, szPrefix + Character.MAX_VALUE).keySet())
        {
            String szRest = szKey.substring(szPrefix.length());
            String szIndex = szRest.indexOf('.') < 0 ? szRest : szRest.substring(0, szRest.indexOf('.'));
            if (szIndex.matches("[0-9]+")) setIndexes.add(Integer.valueOf(szIndex));
        }
        List<String> list = new ArrayList<String>();
        for (Integer index : setIndexes)
        {
            list.add(fields(szPrefix + index + "."));
        }
        return list;
    }

    /**
     * @return the XML of the fields below the prefix, nested fields (dotted names) as elements of
     *         their own
     */
    private String fields(String szPrefix)
    {
        StringBuilder sb = new StringBuilder();
        String szNested = null;
        for (Map.Entry<String, String> me : m_map.subMap(szPrefix, szPrefix + Character.MAX_VALUE).entrySet())
        {
            String szRest = me.getKey().substring(szPrefix.length());
            int nDot = szRest.indexOf('.');
            if (nDot < 0)
            {
                sb.append(element(szRest, me.getValue()));
            }
            else if (!szRest.substring(0, nDot).equals(szNested))
            {
                szNested = szRest.substring(0, nDot);
                sb.append("<ns1:" + szNested + ">" + fields(szPrefix + szNested + ".") + "</ns1:" + szNested + ">");
            }
        }
        return sb.toString();
    }

    private static void array(StringBuilder sb, String szBean, List<String> listItems)
    {
        sb.append("<return xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns1:" + szBean + "[" + listItems.size() + "]\">");
        for (String szItem : listItems)
        {
            sb.append("<item xsi:type=\"ns1:" + szBean + "\">" + szItem + "</item>");
        }
        sb.append("</return>");
    }

    private static String simpleArray(String szType, List<String> listItems)
    {
        StringBuilder sb = new StringBuilder("<return xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:" + szType + "["
                + listItems.size() + "]\">");
        for (String szItem : listItems)
        {
            sb.append("<item xsi:type=\"xsd:" + szType + "\">" + escape(szItem) + "</item>");
        }
        return sb.append("</return>").toString();
    }

    private static boolean within(String szAddress, String szFirst, String szLast)
    {
        try
        {
            long l = number(szAddress);
            return l >= number(szFirst) && l <= number(szLast);
        }
        catch (IOException ioe)
        {
            return false;
        }
    }

    private static long number(String szAddress) throws IOException
    {
        byte[] aby = InetAddress.getByName(szAddress.trim()).getAddress();
        long l = 0;
        for (byte b : aby) l = (l << 8) | (b & 0xff);
        return l;
    }

    private static String escape(String sz)
    {
        return sz.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
