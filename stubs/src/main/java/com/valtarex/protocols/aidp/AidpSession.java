/*
 * Replacement for the maker's com.valtarex.protocols.aidp.AidpSession (not served by any
 * registry): appliance discovery and initial IP configuration over UDP (port 3211 unless the
 * system property com.valtarex.protocols.aidp.port names another). A request is one datagram of
 * "key=value" lines; "op" is DISCOVER, TEST or SET (with mac, ip, mask, gateway, host, prefix and
 * mode). Appliances answer DISCOVER with model, mac, ip, mask, gateway (and host, prefix, mode),
 * and TEST or SET with status (0 for success). Requests go to one address, a multicast group, or
 * the broadcast address of a subnet.
 */
package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AidpSession
{
    /** How long answers are collected, in milliseconds. */
    private static final int TIMEOUT = 3000;

    private final InetAddress m_target;

    public AidpSession(InetAddress target)
    {
        m_target = target;
    }

    /**
     * All appliances on a subnet: the requests go to its broadcast address.
     */
    public AidpSession(long lSubnet, long lSubnetMask) throws UnknownHostException
    {
        long lBroadcast = (lSubnet & lSubnetMask) | (~lSubnetMask & 0xffffffffL);
        byte[] aby = {(byte)(lBroadcast >> 24), (byte)(lBroadcast >> 16), (byte)(lBroadcast >> 8), (byte)lBroadcast};
        m_target = InetAddress.getByAddress(aby);
    }

    public AidpDiscoverInfo[] discover() throws IOException
    {
        return discover(null, 0);
    }

    public AidpDiscoverInfo[] discoverIPV6() throws IOException
    {
        return discover(null, 0);
    }

    /**
     * @return the appliances that answer and whose address lies in the given IPv6 network
     */
    public AidpDiscoverInfo[] discoverIPV6(InetAddress network, int nPrefixLength) throws IOException
    {
        return discover(network, nPrefixLength);
    }

    public int testIpConfiguration(AidpDiscoverInfo adi)
    {
        return configure("TEST", adi.getMode(), adi);
    }

    public int testIpConfiguration(int nMode, AidpDiscoverInfo adi)
    {
        return configure("TEST", nMode, adi);
    }

    public int setIpConfiguration(AidpDiscoverInfo adi)
    {
        return configure("SET", adi.getMode(), adi);
    }

    public int setIpConfiguration(int nMode, AidpDiscoverInfo adi)
    {
        return configure("SET", nMode, adi);
    }

    /**
     * @return the status the appliance answers, or -1 when none answers
     */
    private int configure(String szOp, int nMode, AidpDiscoverInfo adi)
    {
        StringBuilder sb = new StringBuilder("op=").append(szOp).append('\n');
        sb.append("mac=").append(adi.getMacAddress() == null ? "" : adi.getMacAddress().getString()).append('\n');
        sb.append("ip=").append(text(adi.getIpAddress())).append('\n');
        sb.append("mask=").append(text(adi.getSubnetMask())).append('\n');
        sb.append("gateway=").append(text(adi.getGateway())).append('\n');
        sb.append("host=").append(adi.getHostName() == null ? "" : adi.getHostName()).append('\n');
        sb.append("prefix=").append(adi.getPrefixLength()).append('\n');
        sb.append("mode=").append(nMode).append('\n');
        try
        {
            List answers = exchange(sb.toString(), true);
            if (answers.isEmpty()) return -1;
            return Integer.parseInt(((Properties)answers.get(0)).getProperty("status", "-1").trim());
        }
        catch (IOException | NumberFormatException ex)
        {
            return -1;
        }
    }

    private AidpDiscoverInfo[] discover(InetAddress network, int nPrefixLength) throws IOException
    {
        List listInfo = new ArrayList();
        List answers = exchange("op=DISCOVER\n", false);
        for (int nIdx = 0; nIdx < answers.size(); nIdx++)
        {
            Properties p = (Properties)answers.get(nIdx);
            try
            {
                AidpDiscoverInfo adi = new AidpDiscoverInfo(Integer.parseInt(p.getProperty("model", "0").trim()),
                        new MacAddress(p.getProperty("mac", "").trim()), new IpAddress(p.getProperty("ip", "").trim()),
                        address(p.getProperty("mask")), address(p.getProperty("gateway")), p.getProperty("host", ""),
                        Integer.parseInt(p.getProperty("prefix", "0").trim()), Integer.parseInt(p.getProperty("mode", "1").trim()));
                if (network == null || inNetwork(InetAddress.getByName(p.getProperty("ip").trim()), network, nPrefixLength))
                    listInfo.add(adi);
            }
            catch (Exception ex)
            {
                // an answer that is not readable is skipped
            }
        }
        return (AidpDiscoverInfo[])listInfo.toArray(new AidpDiscoverInfo[listInfo.size()]);
    }

    /**
     * Sends the request and collects the answers until the timeout (or the first one).
     */
    private List exchange(String szRequest, boolean bFirstOnly) throws IOException
    {
        int nPort = Integer.getInteger("com.valtarex.protocols.aidp.port", 3211).intValue();
        List answers = new ArrayList();
        DatagramSocket socket = m_target.isMulticastAddress() ? new MulticastSocket() : new DatagramSocket();
        try
        {
            socket.setBroadcast(true);
            byte[] aby = szRequest.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(aby, aby.length, m_target, nPort));
            long lEnd = System.currentTimeMillis() + TIMEOUT;
            byte[] abyBuffer = new byte[4096];
            while (true)
            {
                long lLeft = lEnd - System.currentTimeMillis();
                if (lLeft <= 0) break;
                socket.setSoTimeout((int)lLeft);
                DatagramPacket packet = new DatagramPacket(abyBuffer, abyBuffer.length);
                try
                {
                    socket.receive(packet);
                }
                catch (SocketTimeoutException ste)
                {
                    break;
                }
                Properties p = new Properties();
                p.load(new StringReader(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)));
                answers.add(p);
                if (bFirstOnly) break;
            }
        }
        finally
        {
            socket.close();
        }
        return answers;
    }

    private static IpAddress address(String sz) throws Exception
    {
        return (sz == null || sz.trim().length() == 0) ? null : new IpAddress(sz.trim());
    }

    private static String text(IpAddress ip)
    {
        return ip == null ? "" : ip.getString();
    }

    private static boolean inNetwork(InetAddress address, InetAddress network, int nPrefixLength)
    {
        byte[] abyA = address.getAddress();
        byte[] abyN = network.getAddress();
        if (abyA.length != abyN.length) return false;
        for (int nBit = 0; nBit < nPrefixLength && nBit < abyA.length * 8; nBit++)
        {
            int nMask = 0x80 >> (nBit % 8);
            if ((abyA[nBit / 8] & nMask) != (abyN[nBit / 8] & nMask)) return false;
        }
        return true;
    }
}
