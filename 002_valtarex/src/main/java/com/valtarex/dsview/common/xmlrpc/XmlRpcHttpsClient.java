/*
 * Adds HTTPS setup to the HTTP client: the socket factory and host name verifier set here are
 * applied to each connection as openConnection opens it, and the inherited transport then carries
 * the request. Both setters must be called before rpcRequest to take effect on that request.
 */
package com.valtarex.dsview.common.xmlrpc;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * XML-RPC client that transports requests over HTTPS, with the socket factory and host name
 * verifier given to it (the JVM's defaults when none is given).
 */
public class XmlRpcHttpsClient extends XmlRpcHttpClient
{
    /**
     * Null until set, in which case the connection keeps its default factory.
     */
    private SSLSocketFactory m_sslSocketFactory;

    /**
     * Null until set, in which case the connection keeps its default verifier.
     */
    private HostnameVerifier m_hostnameVerifier;

    protected XmlRpcHttpsClient( URL urlServer )
    {
        super( urlServer );
    }

    public void setSSLSocketFactory( SSLSocketFactory sslsf )
    {
        m_sslSocketFactory = sslsf;
    }

    public void setHostnameVerifier( HostnameVerifier hv )
    {
        m_hostnameVerifier = hv;
    }

    @Override
    protected URLConnection openConnection() throws IOException
    {
        URLConnection urlc = super.openConnection();
        // Only an HttpsURLConnection takes these settings; any other connection is returned
        // unchanged.
        if ( urlc instanceof HttpsURLConnection )
        {
            HttpsURLConnection hsurlc = (HttpsURLConnection) urlc;
            if ( m_sslSocketFactory != null )
            {
                hsurlc.setSSLSocketFactory( m_sslSocketFactory );
            }
            if ( m_hostnameVerifier != null )
            {
                hsurlc.setHostnameVerifier( m_hostnameVerifier );
            }
        }
        return urlc;
    }
}
