/*
 * Part of the device stand-ins (RackPduAgent, ApplianceAgent): the appliance side of ADSAP2, as
 * the client com.valtarex.protocols.adsap2.Adsap2Client speaks it: TLS, frames of
 * socket.FramedChannel. Only the managing server (see DeviceSecurity) is answered, or any server
 * while the unit trusts all (its security mode object holds the trust-all value).
 *
 *   SET_CERTIFICATES  installs the server's certificate and the appliance's certificate and key
 *                     (enrolment), or answers 260 while the agent's security mode object holds the
 *                     trust-all value: then it presents its own certificate again;
 *   CLEAR_CERTIFICATES removes them;
 *   PREAUTHORIZE      admits a session of the user of the session certificate to the target its
 *                     address levels name, unless another user holds a session there that the
 *                     mode does not share or preempt: then 257 with that user, preemption level
 *                     and state (1, active). An admitted session lasts SESSION_SECONDS; its
 *                     user logs in to the appliance's SSH service with the certificate's key
 *                     (SshConsole).
 *
 * The settings name the agent objects concerned (all optional): securityMode.oid with
 * securityMode.trustAll, the value that means trust-all; credentials.oid with
 * credentials.assigned and credentials.unassigned, which enrolment and its removal store there.
 */
package com.valtarex.standin;

import com.valtarex.protocols.adsap2.Adsap2SessionCertificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class Adsap2Device implements Runnable, Closeable
{
    /** How long an admitted session lasts: the session timeout the server's certificates carry. */
    public static final int SESSION_SECONDS = 300;

    // the ops of Adsap2Client
    private static final int SET_CERTIFICATES = 1;
    private static final int CLEAR_CERTIFICATES = 2;
    private static final int PREAUTHORIZE = 3;

    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_REFUSED = 256;
    private static final int STATUS_SESSION_EXISTS = 257;
    private static final int STATUS_TRUST_ALL = 260;
    private static final int SESSION_STATE_ACTIVE = 1;

    private final ServerSocket m_serverSocket;
    private final DeviceSecurity m_security;
    private final RackPduAgent m_agent;
    private final Map<String, String> m_mapSettings;
    private final Map<String, Object[]> m_mapSessions = new HashMap<String, Object[]>();

    /**
     * Listens on the address and port (0 for any free one) until closed.
     *
     * @param agent the agent whose objects the settings name
     */
    public Adsap2Device(InetAddress address, int nPort, DeviceSecurity security, RackPduAgent agent,
            Map<String, String> mapSettings) throws IOException
    {
        m_serverSocket = security.createServerSocket(address, nPort);
        m_security = security;
        m_agent = agent;
        m_mapSettings = mapSettings;
        Thread thread = new Thread(this, "Adsap2Device-" + getPort());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return m_serverSocket.getLocalPort();
    }

    public void close() throws IOException
    {
        m_serverSocket.close();
    }

    public void run()
    {
        while (!m_serverSocket.isClosed())
        {
            final SSLSocket socket;
            try
            {
                socket = (SSLSocket)m_serverSocket.accept();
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
            }, "Adsap2Device-session");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(SSLSocket socket)
    {
        try
        {
            socket.startHandshake();
            boolean bServer = m_security.isServer(socket) || isTrustAll();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true)
            {
                int nOp = in.readInt();
                int nLength = in.readInt();
                if (nLength < 0 || nLength > 1024 * 1024) throw new IOException("Invalid length " + nLength);
                byte[] aby = new byte[nLength];
                in.readFully(aby);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int nStatus = bServer ? answer(nOp, new DataInputStream(new ByteArrayInputStream(aby)),
                        new DataOutputStream(baos)) : STATUS_REFUSED;
                out.writeInt(nStatus);
                out.writeInt(baos.size());
                baos.writeTo(out);
                out.flush();
            }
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

    private int answer(int nOp, DataInputStream payload, DataOutputStream reply) throws Exception
    {
        switch (nOp)
        {
            case SET_CERTIFICATES:
                X509Certificate server = certificate(payload);
                X509Certificate appliance = certificate(payload);
                PrivateKey key = KeyFactory.getInstance(appliance.getPublicKey().getAlgorithm())
                        .generatePrivate(new PKCS8EncodedKeySpec(block(payload)));
                if (isTrustAll())
                {
                    m_security.clear();
                    return STATUS_TRUST_ALL;
                }
                m_security.install(server, appliance, key);
                store("credentials.oid", m_mapSettings.get("credentials.assigned"));
                return STATUS_SUCCESS;
            case CLEAR_CERTIFICATES:
                m_security.clear();
                store("credentials.oid", m_mapSettings.get("credentials.unassigned"));
                return STATUS_SUCCESS;
            case PREAUTHORIZE:
                X509Certificate session = certificate(payload);
                return preauthorize(new Adsap2SessionCertificate(session), session.getPublicKey(), reply);
            default:
                return STATUS_REFUSED;
        }
    }

    private synchronized int preauthorize(Adsap2SessionCertificate session, PublicKey key, DataOutputStream reply) throws IOException
    {
        long lNow = System.currentTimeMillis();
        String szTarget = String.join(".", session.getAddressLevels());
        int nPreemption = session.getPreemption() == null ? 0 : Integer.parseInt(session.getPreemption().trim());
        String szMode = session.getMode() == null ? "NORMAL" : session.getMode();
        Object[] existing = m_mapSessions.get(szTarget);
        if (existing != null && ((Long)existing[2]).longValue() > lNow && !existing[0].equals(session.getUsername())
                && !szMode.startsWith("SHARE")
                && !(szMode.startsWith("PREEMPT") && nPreemption > ((Integer)existing[1]).intValue()))
        {
            reply.writeUTF((String)existing[0]);
            reply.writeInt(((Integer)existing[1]).intValue());
            reply.writeInt(SESSION_STATE_ACTIVE);
            return STATUS_SESSION_EXISTS;
        }
        if (existing == null || !szMode.startsWith("SHARE") || ((Long)existing[2]).longValue() <= lNow)
            m_mapSessions.put(szTarget, new Object[]{session.getUsername(), Integer.valueOf(nPreemption),
                Long.valueOf(lNow + SESSION_SECONDS * 1000L), key});
        return STATUS_SUCCESS;
    }

    /**
     * @return the last address level (the port) of the target of an admitted session of the user
     *         whose session certificate holds the key, or null when there is none
     */
    public synchronized String getSessionPort(String szUser, PublicKey key)
    {
        for (Map.Entry<String, Object[]> me : m_mapSessions.entrySet())
        {
            Object[] session = me.getValue();
            if (session[0].equals(szUser) && session[3].equals(key) && ((Long)session[2]).longValue() > System.currentTimeMillis())
                return me.getKey().substring(me.getKey().lastIndexOf('.') + 1);
        }
        return null;
    }

    private static byte[] block(DataInputStream dis) throws IOException
    {
        int nLength = dis.readInt();
        if (nLength < 0 || nLength > 65536) throw new IOException("Invalid block length " + nLength);
        byte[] aby = new byte[nLength];
        dis.readFully(aby);
        return aby;
    }

    private static X509Certificate certificate(DataInputStream dis) throws Exception
    {
        return (X509Certificate)CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(block(dis)));
    }

    private boolean isTrustAll()
    {
        String szTrustAll = m_mapSettings.get("securityMode.trustAll");
        return szTrustAll != null && szTrustAll.equals(valueOf("securityMode.oid"));
    }

    private String valueOf(String szSetting)
    {
        String szOid = m_mapSettings.get(szSetting);
        Variable v = szOid == null ? null : m_agent.getValue(szOid);
        return v == null ? null : v.toString();
    }

    /**
     * Stores the value in the object the setting names, in that object's syntax.
     */
    private void store(String szSetting, String szValue)
    {
        String szOid = m_mapSettings.get(szSetting);
        if (szOid == null || szValue == null) return;
        Variable v = m_agent.getValue(szOid);
        m_agent.setValue(szOid, v instanceof Integer32 ? new Integer32(Integer.parseInt(szValue.trim())) : new OctetString(szValue));
    }
}
