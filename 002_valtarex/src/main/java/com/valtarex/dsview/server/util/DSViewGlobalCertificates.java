package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * The certificates all servers share with the appliances:
 * <ul>
 * <li>the system certificate and key: the server's certificate that has no owner, of the key
 * length HTTPS uses (see DSViewCertificateStartup, which makes it);</li>
 * <li>the global appliance certificate and key, which appliances in trust-all mode present and
 * accept. They are read from the PKCS#12 key store etc/appliance-certificate.p12 under the install
 * directory (jetty.home), first key entry, password in the system property
 * "dsview.appliance.certificate.password" (empty by default); without that file both are null.</li>
 * </ul>
 */
public class DSViewGlobalCertificates
{
    private static final String TRACE_CONTEXT = "DSViewGlobalCertificates";

    private static final String APPLIANCE_KEYSTORE = "etc/appliance-certificate.p12";

    private static boolean m_bApplianceLoaded = false;

    private static X509Certificate m_applianceCertificate;

    private static PrivateKey m_appliancePrivateKey;

    private DSViewGlobalCertificates()
    {
    }

    private static Certificate getSystemCertificate()
    {
        try
        {
            return Certificate.findByOwnerAndLength(null, HttpsConfiguration.instance().getCertificateLength());
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the system certificate", sqle);
            return null;
        }
    }

    /**
     * The system certificate, or null if there is none yet.
     */
    public static X509Certificate getGlobalDSViewSystemCertificate()
    {
        Certificate cert = getSystemCertificate();
        return (cert == null) ? null : cert.getX509Certificate();
    }

    /**
     * The key of the system certificate, or null if there is none yet.
     */
    public static PrivateKey getGlobalDSViewSystemPrivateKey()
    {
        Certificate cert = getSystemCertificate();
        return (cert == null) ? null : cert.getPrivateKey();
    }

    public static X509Certificate getGlobalDSViewApplianceCertificate()
    {
        loadAppliance();
        return m_applianceCertificate;
    }

    public static PrivateKey getGlobalDSViewAppliancePrivateKey()
    {
        loadAppliance();
        return m_appliancePrivateKey;
    }

    private static synchronized void loadAppliance()
    {
        if (m_bApplianceLoaded)
        {
            return;
        }
        m_bApplianceLoaded = true;
        File fKeyStore = new File(System.getProperty("jetty.home", "."), APPLIANCE_KEYSTORE);
        if (!fKeyStore.isFile())
        {
            Trace.logError(TRACE_CONTEXT, "No global appliance certificate: " + fKeyStore + " is missing");
            return;
        }
        char[] acPassword = System.getProperty("dsview.appliance.certificate.password", "").toCharArray();
        InputStream is = null;
        try
        {
            is = new FileInputStream(fKeyStore);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(is, acPassword);
            for (Enumeration e = ks.aliases(); e.hasMoreElements(); )
            {
                String szAlias = (String) e.nextElement();
                if (ks.isKeyEntry(szAlias))
                {
                    Key key = ks.getKey(szAlias, acPassword);
                    if (key instanceof PrivateKey)
                    {
                        m_appliancePrivateKey = (PrivateKey) key;
                        m_applianceCertificate = (X509Certificate) ks.getCertificate(szAlias);
                        return;
                    }
                }
            }
            Trace.logError(TRACE_CONTEXT, "No key entry in " + fKeyStore);
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read " + fKeyStore, ex);
        }
        finally
        {
            try { if (is != null) is.close(); } catch (Exception ex) { }
        }
    }
}
