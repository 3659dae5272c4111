/*
 * Part of the device stand-ins (ApplianceAgent): the appliance's side of AIDP, the discovery and
 * initial IP configuration over UDP that com.valtarex.protocols.aidp.AidpSession speaks (one
 * datagram of "key=value" lines a request). DISCOVER is answered with the appliance's model, MAC,
 * address, mask, gateway, host name, prefix and mode; TEST answers status 0; SET of the
 * appliance's own MAC stores the values it carries (then DISCOVER reports them) and answers 0.
 */
package com.valtarex.standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

public class AidpDevice implements Runnable, Closeable
{
    private static final String[] FIELDS = {"ip", "mask", "gateway", "host", "prefix", "mode"};

    private final DatagramSocket m_socket;
    private final Properties m_state = new Properties();

    /**
     * @param mapSettings model, mac and the others of FIELDS (ip defaults to the address)
     */
    public AidpDevice(InetAddress address, int nPort, Map<String, String> mapSettings) throws IOException
    {
        m_state.putAll(mapSettings);
        if (!m_state.containsKey("ip")) m_state.setProperty("ip", address.getHostAddress());
        m_socket = new DatagramSocket(new InetSocketAddress(address, nPort));
        Thread thread = new Thread(this, "AidpDevice-" + address.getHostAddress());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return m_socket.getLocalPort();
    }

    public void run()
    {
        byte[] aby = new byte[4096];
        while (!m_socket.isClosed())
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(aby, aby.length);
                m_socket.receive(packet);
                Properties request = new Properties();
                request.load(new StringReader(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)));
                String szAnswer = answer(request);
                if (szAnswer == null) continue;
                byte[] abyAnswer = szAnswer.getBytes(StandardCharsets.UTF_8);
                m_socket.send(new DatagramPacket(abyAnswer, abyAnswer.length, packet.getSocketAddress()));
            }
            catch (IOException ioe)
            {
                // closed, or a request that could not be answered
            }
        }
    }

    private synchronized String answer(Properties request) throws IOException
    {
        String szOp = request.getProperty("op", "").trim();
        if (szOp.equals("DISCOVER"))
        {
            StringWriter sw = new StringWriter();
            m_state.store(sw, null);
            return sw.toString();
        }
        if (szOp.equals("TEST")) return "status=0\n";
        if (szOp.equals("SET") && request.getProperty("mac", "").trim().equalsIgnoreCase(m_state.getProperty("mac", "")))
        {
            for (String szField : FIELDS)
            {
                if (request.getProperty(szField) != null) m_state.setProperty(szField, request.getProperty(szField).trim());
            }
            return "status=0\n";
        }
        return null;
    }

    public void close()
    {
        m_socket.close();
    }
}
