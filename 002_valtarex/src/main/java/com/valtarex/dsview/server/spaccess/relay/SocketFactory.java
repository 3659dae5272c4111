/*
 * Creates the sockets the relay uses: outbound plain or TLS sockets to a remote address, with the
 * request timeout as read timeout, and listening sockets on a port passed as a decimal string. The
 * TLS client checks the server against a trust manager built from the certificate held on the
 * address. The TLS listener takes its factory from the Jetty certificate container.
 */
package com.valtarex.dsview.server.spaccess.relay;

import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;
import com.valtarex.dsview.server.util.jetty.JettyCertContainer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SocketFactory {
    /**
     * create umg client socket by umg ip and port
     */
    public static Socket createClientSocket(RemoteAddress remoteAddress) throws UnknownHostException, IOException {
        Socket socket = new Socket(remoteAddress.getIp(), remoteAddress.getPort());
        // Reads block at most this many milliseconds, then throw SocketTimeoutException; a value
        // of 0 means no limit.
        socket.setSoTimeout(ProxyInfo.getRequestTimeout());
        return socket;
    }

    public static ServerSocket createServerSocket(String localPort) throws NumberFormatException, IOException {
        // A port string that is not a decimal integer, such as "80a", throws NumberFormatException
        // before any socket is opened.
        return new ServerSocket(Integer.valueOf(localPort));
    }

    // SSL Socket
    public static SSLSocket createSSLClientSocket(RemoteAddress remoteAddress) throws CertificateException, NoSuchAlgorithmException,
            KeyManagementException, UnknownHostException, IOException {

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source
        // selects the default. The address certificate must be an X509Certificate or the cast
        // fails.
        sslContext.init(null, new TrustManager[]{new DSV4UMGTrustManager((X509Certificate) remoteAddress.getCer())}, null);
        SSLSocketFactory factory = sslContext.getSocketFactory();
        // Connects at once; the TLS handshake runs on first I/O.
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(remoteAddress.getIp(), remoteAddress.getPort());
        sslSocket.setWantClientAuth(true);
        sslSocket.setSoTimeout(ProxyInfo.getRequestTimeout());
        return sslSocket;
    }

    public static ServerSocket createSSLServerSocket(String localPort) throws NumberFormatException, IOException {
        SSLServerSocketFactory factory = JettyCertContainer.getJetty().getSSLServerSocketFactory();
        return factory.createServerSocket(Integer.valueOf(localPort));
    }
}
