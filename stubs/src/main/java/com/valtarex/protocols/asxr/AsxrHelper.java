/*
 * Replacement for the maker's com.valtarex.protocols.asxr.AsxrHelper (not served by any registry):
 * access to an appliance's ASXR web services at https://host:3502/ (the port unless the system
 * property com.valtarex.protocols.asxr.port names another). getId reads /asxr/id ("id=" and
 * "name=" lines), over plain HTTP when the service speaks it, else over TLS (then the id is
 * secure, as an appliance another system has taken answers it); locateService makes the
 * service's generated SOAP stub for its URL, whose TLS connections carry the credentials it was
 * located with (AsxrSocketFactory).
 */
package com.valtarex.protocols.asxr;

import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

public final class AsxrHelper
{
    /** Connect and read timeout, in milliseconds. */
    private static final int TIMEOUT = 15000;

    private static AsxrCredentialFactory m_factory = null;

    /** The credentials the services of each host were last located with. */
    private static final java.util.Map m_mapCredentials = new java.util.concurrent.ConcurrentHashMap();

    private AsxrHelper()
    {
    }

    public static synchronized void setCredentialFactory(AsxrCredentialFactory factory)
    {
        m_factory = factory;
    }

    public static synchronized AsxrCredentialFactory getCredentialFactory()
    {
        return m_factory;
    }

    /**
     * @throws IOException when the service cannot be reached or its answer has no id
     */
    public static AsxrId getId(String szHost) throws IOException
    {
        try
        {
            return readId(szHost, false);
        }
        catch (IOException ioe)
        {
            // an appliance another system has taken answers over TLS only
            return readId(szHost, true);
        }
    }

    private static AsxrId readId(String szHost, boolean bSecure) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection)new URL(baseUrl(szHost, bSecure) + "asxr/id").openConnection();
        if (conn instanceof HttpsURLConnection)
        {
            AsxrCredentials ac = m_factory == null ? null : m_factory.getCredentials(szHost);
            HttpsURLConnection https = (HttpsURLConnection)conn;
            https.setSSLSocketFactory(ac == null ? SSLHelper.getSSLSocketFactory()
                    : SSLHelper.getSSLSocketFactory(ac.getClientKey(), ac.getClientCertificateChain(), ac.getTrustedCertificates()));
            https.setHostnameVerifier((szName, session) -> true);
        }
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try
        {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("ASXR id request answered " + conn.getResponseCode());
            Properties p = new Properties();
            InputStream is = conn.getInputStream();
            try
            {
                p.load(is);
            }
            finally
            {
                is.close();
            }
            if (p.getProperty("id") == null) throw new IOException("ASXR id answer has no id");
            return new AsxrId(p.getProperty("id").trim(), p.getProperty("name", "").trim(), bSecure);
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * Makes the stub of a service of the unit's appliance.
     *
     * @param unit what names the appliance to the credential factory; its address is read from
     *            the credentials' host
     * @param clazz a generated SOAP stub class with a (URL, service) constructor
     */
    public static Object locateService(Object unit, String szService, Class clazz) throws RemoteException
    {
        AsxrCredentials ac = m_factory == null ? null : m_factory.getCredentials(unit);
        if (ac == null) throw new RemoteException("No ASXR credentials for " + unit);
        // the stub's https connections are opened by AsxrSocketFactory, with these credentials
        m_mapCredentials.put(ac.getHost(), ac);
        org.apache.axis.AxisProperties.setProperty("axis.socketSecureFactory", AsxrSocketFactory.class.getName());
        URL url;
        try
        {
            url = new URL(baseUrl(ac.getHost(), true) + szService);
        }
        catch (IOException ioe)
        {
            throw new RemoteException("Invalid service " + szService, ioe);
        }
        Constructor[] aCtors = clazz.getConstructors();
        for (int nIdx = 0; nIdx < aCtors.length; nIdx++)
        {
            Class[] aTypes = aCtors[nIdx].getParameterTypes();
            try
            {
                if (aTypes.length == 2 && aTypes[0] == URL.class) return aCtors[nIdx].newInstance(url, null);
                if (aTypes.length == 1 && aTypes[0] == URL.class) return aCtors[nIdx].newInstance(url);
            }
            catch (Exception ex)
            {
                throw new RemoteException("Cannot make the stub of " + szService, ex);
            }
        }
        throw new RemoteException(clazz.getName() + " has no URL constructor");
    }

    /**
     * @return the credentials the last service of the host was located with, or null
     */
    static AsxrCredentials credentialsFor(String szHost)
    {
        return (AsxrCredentials)m_mapCredentials.get(szHost);
    }

    private static String baseUrl(String szHost, boolean bSecure)
    {
        String szAuthority = szHost.indexOf(':') >= 0 && !szHost.startsWith("[") ? "[" + szHost + "]" : szHost;
        return (bSecure ? "https://" : "http://") + szAuthority + ":"
                + Integer.getInteger("com.valtarex.protocols.asxr.port", 3502).intValue() + "/";
    }
}
