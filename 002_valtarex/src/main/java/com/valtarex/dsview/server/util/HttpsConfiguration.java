package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.db.symmetricds.DBSyncService;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandler;
import org.mortbay.jetty.security.SslSocketConnector;

/**
 * The HTTPS side of the server: the private key and certificate chain it presents, the key length
 * of its certificates, and its port. The configured port is kept in etc/https.cfg under the
 * install directory (jetty.home) as two bytes, high byte first; without that file it is the
 * "https" entry of bin/ports.properties, else 443. redeploy() puts an HTTPS connector with the
 * current key, chain, configured port and client certificate setting in the Jetty server that runs this web application, in
 * place of the one deployed before.
 */
public class HttpsConfiguration
{
    private static final String TRACE_CONTEXT = "HttpsConfiguration";

    private static final String HTTPS_CFG_FILE = "etc/https.cfg";

    private static final String PORTS_CFG_FILE = "bin/ports.properties";

    private static final int DEFAULT_PORT = 443;

    private static HttpsConfiguration m_instance;

    private PrivateKey m_privateKey;

    private X509Certificate[] m_certificateChain;

    private int m_nCertificateLength = 2048;

    private String m_szServerName;

    private Server m_server;

    private SslSocketConnector m_connector;

    private int m_nDeployedPort = -1;

    private boolean m_bConfiguredSSLAuth = false;

    private boolean m_bDeployedSSLAuth = false;

    private HttpsConfiguration()
    {
        findServer();
    }

    public static synchronized HttpsConfiguration instance()
    {
        if (m_instance == null)
        {
            m_instance = new HttpsConfiguration();
        }
        return m_instance;
    }

    /**
     * The Jetty server of this web application; found through the context of the calling thread,
     * else (a service's thread) through the context the Struts servlet was started in.
     */
    private void findServer()
    {
        if (m_server == null)
        {
            Object context = ContextHandler.getCurrentContext();
            if (context == null)
            {
                context = ActionServletDSView.findServletContext();
            }
            if (context instanceof ContextHandler.SContext)
            {
                m_server = ((ContextHandler.SContext) context).getContextHandler().getServer();
            }
        }
    }

    private static File getInstallFile(String szPath)
    {
        return new File(System.getProperty("jetty.home", "."), szPath);
    }

    public synchronized PrivateKey getPrivateKey()
    {
        return m_privateKey;
    }

    public synchronized X509Certificate[] getCertificateChain()
    {
        return m_certificateChain;
    }

    /**
     * The key and chain HTTPS presents; when HTTPS is deployed it is redeployed with them.
     */
    public void setCertificateChain(PrivateKey privateKey, X509Certificate[] chain)
    {
        boolean bDeployed;
        synchronized (this)
        {
            m_privateKey = privateKey;
            m_certificateChain = chain;
            bDeployed = isDeployed();
        }
        if (bDeployed)
        {
            redeploy();
        }
    }

    public synchronized int getCertificateLength()
    {
        return m_nCertificateLength;
    }

    public synchronized void setCertificateLength(int nCertificateLength)
    {
        m_nCertificateLength = nCertificateLength;
    }

    public synchronized String getServerName()
    {
        return m_szServerName;
    }

    /**
     * The name of this server's product and version; once one is set, Jetty no longer names
     * itself in the Server header of the responses.
     */
    public synchronized void setServerName(String szServerName)
    {
        m_szServerName = szServerName;
    }

    /**
     * The port HTTPS is to use from the next deployment on.
     */
    public int getConfiguredPort()
    {
        File fCfg = getInstallFile(HTTPS_CFG_FILE);
        if (fCfg.isFile())
        {
            InputStream is = null;
            try
            {
                is = new FileInputStream(fCfg);
                int nHigh = is.read();
                int nLow = is.read();
                if (nHigh >= 0 && nLow >= 0)
                {
                    return (nHigh << 8) | nLow;
                }
            }
            catch (IOException ioe)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to read " + fCfg, ioe);
            }
            finally
            {
                try { if (is != null) is.close(); } catch (IOException ioe) { }
            }
        }
        Properties props = new Properties();
        InputStream is = null;
        try
        {
            is = new FileInputStream(getInstallFile(PORTS_CFG_FILE));
            props.load(is);
            return Integer.parseInt(props.getProperty("https", Integer.toString(DEFAULT_PORT)).trim());
        }
        catch (IOException ioe)
        {
            return DEFAULT_PORT;
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "Bad https port in " + PORTS_CFG_FILE, nfe);
            return DEFAULT_PORT;
        }
        finally
        {
            try { if (is != null) is.close(); } catch (IOException ioe) { }
        }
    }

    /**
     * Stores the port HTTPS is to use from the next deployment on.
     */
    public void setConfiguredPort(int nPort)
    {
        File fCfg = getInstallFile(HTTPS_CFG_FILE);
        OutputStream os = null;
        try
        {
            fCfg.getParentFile().mkdirs();
            os = new FileOutputStream(fCfg);
            os.write((nPort >> 8) & 0xff);
            os.write(nPort & 0xff);
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to write " + fCfg, ioe);
        }
        finally
        {
            try { if (os != null) os.close(); } catch (IOException ioe) { }
        }
    }

    /**
     * The port HTTPS listens on now; -1 when it is not deployed.
     */
    public synchronized int getDeployedPort()
    {
        return m_nDeployedPort;
    }

    public synchronized boolean isDeployed()
    {
        return m_connector != null;
    }

    /**
     * Whether HTTPS is to ask the browsers for a client certificate, from the next deployment on.
     */
    public synchronized void setConfiguredSSLAuth(boolean bSSLAuth)
    {
        m_bConfiguredSSLAuth = bSSLAuth;
    }

    /**
     * Whether the deployed HTTPS asks the browsers for a client certificate.
     */
    public synchronized boolean getDeployedSSLAuth()
    {
        return m_bDeployedSSLAuth;
    }

    /**
     * Whether the database synchronisation (replication) between the servers is under way: its
     * engine has been started and the sync database is not ready yet.
     */
    public boolean isDBSyncSvcRunning()
    {
        return SharingHolder.isEngineSettled() && !DBSyncService.isDataBaseReady();
    }

    /**
     * Deploys HTTPS with the current key, chain and configured port, replacing the connector
     * deployed before. False if there is no key or chain yet, no Jetty server was found, or the
     * connector does not start (the old one is then put back if it ran).
     */
    public synchronized boolean redeploy()
    {
        findServer();
        if (m_privateKey == null || m_certificateChain == null || m_certificateChain.length == 0)
        {
            Trace.logError(TRACE_CONTEXT, "No certificate to deploy HTTPS with");
            return false;
        }
        if (m_server == null)
        {
            Trace.logError(TRACE_CONTEXT, "No Jetty server to deploy HTTPS in");
            return false;
        }
        int nPort = getConfiguredPort();
        SslSocketConnector oldConnector = m_connector;
        try
        {
            if (oldConnector != null)
            {
                oldConnector.stop();
                m_server.removeConnector(oldConnector);
            }
            SslSocketConnector connector = new KeyStoreSslSocketConnector(createKeyStore());
            // on the address of the server's own HTTP connector (127.0.0.1 in etc/jetty.xml)
            connector.setHost(m_server.getConnectors()[0].getHost());
            connector.setPort(nPort);
            connector.setWantClientAuth(m_bConfiguredSSLAuth);
            m_server.addConnector(connector);
            connector.start();
            if (m_szServerName != null)
            {
                m_server.setSendServerVersion(false);
            }
            m_connector = connector;
            m_nDeployedPort = nPort;
            m_bDeployedSSLAuth = m_bConfiguredSSLAuth;
            Trace.logInfo(TRACE_CONTEXT, "HTTPS deployed on port " + nPort);
            return true;
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to deploy HTTPS on port " + nPort, e);
            m_connector = null;
            m_nDeployedPort = -1;
            m_bDeployedSSLAuth = false;
            if (oldConnector != null)
            {
                try
                {
                    m_server.addConnector(oldConnector);
                    oldConnector.start();
                    m_connector = oldConnector;
                    m_nDeployedPort = oldConnector.getPort();
                    m_bDeployedSSLAuth = oldConnector.getWantClientAuth();
                }
                catch (Exception e2)
                {
                    Trace.logError(TRACE_CONTEXT, "Unable to restore the previous HTTPS connector", e2);
                }
            }
            return false;
        }
    }

    private KeyStore createKeyStore() throws Exception
    {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        ks.setKeyEntry("https", m_privateKey, new char[0], m_certificateChain);
        return ks;
    }

    /**
     * An HTTPS connector that takes its key from a key store in memory instead of a file.
     */
    private static class KeyStoreSslSocketConnector extends SslSocketConnector
    {
        private final KeyStore m_keyStore;

        KeyStoreSslSocketConnector(KeyStore keyStore)
        {
            m_keyStore = keyStore;
        }

        protected SSLServerSocketFactory createFactory() throws Exception
        {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(m_keyStore, new char[0]);
            SSLContext context = SSLContext.getInstance(getProtocol());
            context.init(kmf.getKeyManagers(), null, new SecureRandom());
            return context.getServerSocketFactory();
        }
    }
}
