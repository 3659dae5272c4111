/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2Server (not served by any
 * registry): the TLS listener (port 3872 unless the system property
 * com.valtarex.protocols.adsap2.serverPort names another) where appliances ask the server to
 * authorize users, over socket.FramedChannel (op 1: AUTHORIZE, see Adsap2AuthorizeRequest and
 * Adsap2AuthorizeReply). The server presents the first certificate of its chain.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.FramedChannel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Adsap2Server implements Runnable
{
    static final int AUTHORIZE = 1;
    /** Status of a refusal: a request this server does not know, or could not decide. */
    static final int STATUS_UNKNOWN_REQUEST = 256;

    private final PrivateKey m_privateKey;
    private final X509Certificate[] m_aChain;
    private final AbstractAdsap2RequestHandler m_handler;
    private volatile ServerSocket m_serverSocket = null;
    private volatile Thread m_thread = null;

    public Adsap2Server(PrivateKey privateKey, X509Certificate[] aCertificates, AbstractAdsap2RequestHandler handler)
    {
        m_privateKey = privateKey;
        int nCount = 0;
        for (int nIdx = 0; nIdx < aCertificates.length && aCertificates[nIdx] != null; nIdx++) nCount++;
        m_aChain = new X509Certificate[nCount];
        System.arraycopy(aCertificates, 0, m_aChain, 0, nCount);
        m_handler = handler;
    }

    public synchronized void startService() throws ExceptionRequestFailed
    {
        if (isServiceActive()) return;
        try
        {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setKeyEntry("server", m_privateKey, new char[0], new X509Certificate[]{m_aChain[0]});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, new char[0]);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            int nPort = Integer.getInteger("com.valtarex.protocols.adsap2.serverPort", 3872).intValue();
            m_serverSocket = ctx.getServerSocketFactory().createServerSocket(nPort);
        }
        catch (Exception ex)
        {
            throw new ExceptionRequestFailed("Cannot start the ADSAP2 listener", ex);
        }
        m_thread = new Thread(this, "Adsap2Server");
        m_thread.setDaemon(true);
        m_thread.start();
    }

    public synchronized void stopService()
    {
        ServerSocket ss = m_serverSocket;
        m_serverSocket = null;
        if (ss != null)
        {
            try
            {
                ss.close();
            }
            catch (IOException ioe)
            {
                // closing only
            }
        }
    }

    public boolean isServiceActive()
    {
        ServerSocket ss = m_serverSocket;
        Thread thread = m_thread;
        return ss != null && !ss.isClosed() && thread != null && thread.isAlive();
    }

    /**
     * Accepts appliances, each served on its own thread.
     */
    public void run()
    {
        ServerSocket ss = m_serverSocket;
        while (ss != null && !ss.isClosed())
        {
            try
            {
                final Socket socket = ss.accept();
                Thread worker = new Thread(new Runnable()
                {
                    public void run()
                    {
                        serve(socket);
                    }
                }, "Adsap2Server-" + socket.getInetAddress().getHostAddress());
                worker.setDaemon(true);
                worker.start();
            }
            catch (IOException ioe)
            {
                if (!ss.isClosed()) Trace.logError("Adsap2Server", "Accept failed", ioe);
                break;
            }
        }
    }

    private void serve(Socket socket)
    {
        String szRemoteIp = socket.getInetAddress().getHostAddress();
        FramedChannel channel = null;
        try
        {
            channel = new FramedChannel(socket);
            while (true)
            {
                Object[] aRequest = channel.readRequest();
                if (((Integer)aRequest[0]).intValue() != AUTHORIZE)
                {
                    channel.writeReply(STATUS_UNKNOWN_REQUEST, new byte[0]);
                    continue;
                }
                Adsap2AuthorizeRequest request =
                        new Adsap2AuthorizeRequest(new DataInputStream(new ByteArrayInputStream((byte[])aRequest[1])));
                Adsap2AuthorizeReply reply;
                try
                {
                    reply = m_handler.authorize(szRemoteIp, request);
                }
                catch (ExceptionRequestFailed erf)
                {
                    Trace.logError("Adsap2Server", "Authorization request of " + szRemoteIp + " failed", erf);
                    reply = Adsap2AuthorizeReply.createAuthorizeReply(STATUS_UNKNOWN_REQUEST);
                }
                channel.writeReply(reply.getStatus(), reply.getPayload());
            }
        }
        catch (IOException ioe)
        {
            // the appliance closed the connection, or sent something unreadable
        }
        finally
        {
            if (channel != null) channel.close();
        }
    }
}
