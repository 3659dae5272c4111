/*
 * Part of the replacement for the maker's com.valtarex.protocols.asxr library (not served by any
 * registry): the TLS sockets of the appliances' ASXR web services. AsxrHelper.locateService makes
 * Axis use this factory for https; it opens each connection to an appliance with the credentials
 * its service was located with (see AsxrHelper.credentialsFor), and any other as Axis does.
 */
package com.valtarex.protocols.asxr;

import com.valtarex.protocols.socket.SSLHelper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

import javax.net.ssl.SSLSocket;

import org.apache.axis.components.net.BooleanHolder;
import org.apache.axis.components.net.JSSESocketFactory;

public class AsxrSocketFactory extends JSSESocketFactory
{
    /** Connect and read timeout, in milliseconds. */
    private static final int TIMEOUT = 15000;

    /**
     * @param attributes what Axis configures its socket factories with
     */
    public AsxrSocketFactory(Hashtable attributes)
    {
        super(attributes);
    }

    public Socket create(String szHost, int nPort, StringBuffer otherHeaders, BooleanHolder useFullURL) throws Exception
    {
        AsxrCredentials ac = AsxrHelper.credentialsFor(szHost);
        if (ac == null) return super.create(szHost, nPort, otherHeaders, useFullURL);
        SSLSocket socket = (SSLSocket)SSLHelper.getSSLSocketFactory(ac.getClientKey(), ac.getClientCertificateChain(),
                ac.getTrustedCertificates()).createSocket();
        socket.connect(new InetSocketAddress(szHost, nPort < 0 ? 443 : nPort), TIMEOUT);
        socket.setSoTimeout(TIMEOUT);
        socket.startHandshake();
        return socket;
    }
}
