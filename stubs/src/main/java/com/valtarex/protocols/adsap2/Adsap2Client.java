/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2Client (not served by any
 * registry): a TLS connection to an appliance's ADSAP2 port (3871 unless the system property
 * com.valtarex.protocols.adsap2.port names another), authenticated with the key's client key and
 * certificate and trusting the key's appliance certificate, over socket.FramedChannel. Ops and
 * payloads (a certificate or key as int length + encoded bytes):
 *   SET_CERTIFICATES    server certificate, appliance certificate, appliance private key (PKCS#8)
 *   CLEAR_CERTIFICATES  (none)
 *   PREAUTHORIZE        session certificate    -> user (UTF), preemption level (int), session state (int)
 * The reply status is the appliance's status (0 for success).
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.FramedChannel;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class Adsap2Client
{
    static final int SET_CERTIFICATES = 1;
    static final int CLEAR_CERTIFICATES = 2;
    static final int PREAUTHORIZE = 3;

    /** Connect and reply timeout, in milliseconds. */
    static final int TIMEOUT = 30000;

    private final Adsap2Key m_key;
    private FramedChannel m_channel = null;

    public Adsap2Client(Adsap2Key key)
    {
        m_key = key;
    }

    /**
     * Connects when not connected yet.
     */
    public synchronized void connect() throws IOException
    {
        if (m_channel != null) return;
        int nPort = Integer.getInteger("com.valtarex.protocols.adsap2.port", 3871).intValue();
        X509Certificate[] aTrusted = m_key.getApplianceCertificate() == null ? null
                : new X509Certificate[]{m_key.getApplianceCertificate()};
        X509Certificate[] aChain = m_key.getClientCertificate() == null ? null
                : new X509Certificate[]{m_key.getClientCertificate()};
        Socket socket;
        try
        {
            socket = SSLHelper.getSSLSocketFactory(m_key.getPrivateKey(), aChain, aTrusted).createSocket();
        }
        catch (IllegalStateException ise)
        {
            throw new IOException(ise.getMessage(), ise);
        }
        try
        {
            socket.connect(new InetSocketAddress(m_key.getAddress(), nPort), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            m_channel = new FramedChannel(socket);
        }
        catch (IOException ioe)
        {
            socket.close();
            throw ioe;
        }
    }

    public synchronized void close()
    {
        if (m_channel != null) m_channel.close();
        m_channel = null;
    }

    public boolean isConnected()
    {
        return m_channel != null;
    }

    /**
     * Installs the server's certificate and the appliance's own certificate and key on the appliance.
     */
    public Adsap2StatusReply setCertificates(X509Certificate serverCertificate, X509Certificate applianceCertificate,
            PrivateKey appliancePrivateKey) throws IOException, ExceptionRequestFailed
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        writeBlock(dos, encode(serverCertificate));
        writeBlock(dos, encode(applianceCertificate));
        writeBlock(dos, appliancePrivateKey.getEncoded());
        return new Adsap2StatusReply(call(SET_CERTIFICATES, baos.toByteArray()).m_nStatus);
    }

    /**
     * Removes the installed certificates from the appliance.
     */
    public Adsap2StatusReply clearCertificates() throws IOException, ExceptionRequestFailed
    {
        return new Adsap2StatusReply(call(CLEAR_CERTIFICATES, new byte[0]).m_nStatus);
    }

    /**
     * Asks the appliance whether a session with this session certificate may start.
     */
    public Adsap2PreauthorizeReply preAuthorize(X509Certificate sessionCertificate) throws IOException, ExceptionRequestFailed
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeBlock(new DataOutputStream(baos), encode(sessionCertificate));
        FramedChannel.Reply reply = call(PREAUTHORIZE, baos.toByteArray());
        if (reply.m_abyPayload.length == 0) return new Adsap2PreauthorizeReply(reply.m_nStatus, null, 0, 0);
        return new Adsap2PreauthorizeReply(reply.m_nStatus, reply.m_payload.readUTF(), reply.m_payload.readInt(),
                reply.m_payload.readInt());
    }

    private FramedChannel.Reply call(int nOp, byte[] abyPayload) throws IOException
    {
        connect();
        try
        {
            return m_channel.call(nOp, abyPayload);
        }
        catch (IOException ioe)
        {
            close();
            throw ioe;
        }
    }

    static void writeBlock(DataOutputStream dos, byte[] aby) throws IOException
    {
        dos.writeInt(aby.length);
        dos.write(aby);
    }

    private static byte[] encode(X509Certificate cert) throws ExceptionRequestFailed
    {
        try
        {
            return cert.getEncoded();
        }
        catch (CertificateEncodingException cee)
        {
            throw new ExceptionRequestFailed("Cannot encode certificate", cee);
        }
    }
}
