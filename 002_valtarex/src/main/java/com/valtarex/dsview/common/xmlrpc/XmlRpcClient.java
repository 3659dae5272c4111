package com.valtarex.dsview.common.xmlrpc;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Client side of the XML-RPC: sends a request document to the server's URL and returns the
 * reply document. A subclass carries the document over its protocol (transport).
 */
public abstract class XmlRpcClient
{
    private final URL m_urlServer;

    private final Map m_mapRequestProperties = new LinkedHashMap();

    protected XmlRpcClient( URL urlServer )
    {
        m_urlServer = urlServer;
    }

    /**
     * A client for the URL: over HTTPS for an https URL, over HTTP for an http URL.
     *
     * @throws IllegalArgumentException for any other protocol
     */
    public static XmlRpcClient createClient( URL urlServer )
    {
        String szProtocol = urlServer.getProtocol();
        if ( "https".equalsIgnoreCase( szProtocol ) )
        {
            return new XmlRpcHttpsClient( urlServer );
        }
        if ( "http".equalsIgnoreCase( szProtocol ) )
        {
            return new XmlRpcHttpClient( urlServer );
        }
        throw new IllegalArgumentException( "Unsupported XML-RPC protocol: " + szProtocol );
    }

    public URL getUrl()
    {
        return m_urlServer;
    }

    /**
     * A property (header) sent with each request, e.g. the session cookie; null removes it.
     *
     * @throws IOException if the key is not a valid header name
     */
    public void addRequestProperty( String szKey, String szValue ) throws IOException
    {
        if ( szKey == null || szKey.length() == 0 || szKey.indexOf( ':' ) >= 0 || szKey.indexOf( '\n' ) >= 0 )
        {
            throw new IOException( "Invalid request property name: " + szKey );
        }
        if ( szValue == null )
        {
            m_mapRequestProperties.remove( szKey );
        }
        else
        {
            m_mapRequestProperties.put( szKey, szValue );
        }
    }

    /**
     * Sends the request document and returns the reply document.
     */
    public Document rpcRequest( Document document ) throws IOException
    {
        URLConnection urlc = openConnection();
        for ( Iterator it = m_mapRequestProperties.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry me = (Map.Entry) it.next();
            urlc.setRequestProperty( (String) me.getKey(), (String) me.getValue() );
        }
        return transport( urlc, document );
    }

    /**
     * Opens the connection to the server; a subclass may set up the connection here.
     */
    protected URLConnection openConnection() throws IOException
    {
        return m_urlServer.openConnection();
    }

    /**
     * Carries the request document over the connection and returns the reply document.
     */
    protected abstract Document transport( URLConnection urlc, Document document ) throws IOException;
}
