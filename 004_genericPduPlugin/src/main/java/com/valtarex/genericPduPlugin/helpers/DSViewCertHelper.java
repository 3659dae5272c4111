package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginProperties;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Gives the plug-in the DSView certificates and private keys it signs in to units with. The host
 * hands none of them to a plug-in, so they are read from a key store on the plug-in's class path:
 * the global properties "CertificateKeyStore" (its class path resource name) and
 * "CertificateKeyStorePassword" name it, and it holds the entries "dsview" (the DSView system
 * certificate), "dsviewglobal" (the global DSView certificate) and "applianceglobal" (the global
 * appliance certificate). A missing store or entry gives null.
 */
public class DSViewCertHelper
{
    private static final String TRACE_CONTEXT = "DSViewCertHelper";

    public static final String ALIAS_DSVIEW = "dsview";
    public static final String ALIAS_DSVIEW_GLOBAL = "dsviewglobal";
    public static final String ALIAS_APPLIANCE_GLOBAL = "applianceglobal";

    private static KeyStore m_keyStore = null;
    private static char[] m_acPassword = null;

    public X509Certificate getDSViewCertificate()
    {
        return getCertificate(ALIAS_DSVIEW);
    }

    public PrivateKey getDSViewPrivateKey()
    {
        return getPrivateKey(ALIAS_DSVIEW);
    }

    public X509Certificate getDSViewGlobalCertificate()
    {
        return getCertificate(ALIAS_DSVIEW_GLOBAL);
    }

    public PrivateKey getDSViewGlobalPrivateKey()
    {
        return getPrivateKey(ALIAS_DSVIEW_GLOBAL);
    }

    public static X509Certificate getGlobalDSViewApplianceCertificate()
    {
        return getCertificate(ALIAS_APPLIANCE_GLOBAL);
    }

    public static PrivateKey getGlobalDSViewAppliancePrivateKey()
    {
        return getPrivateKey(ALIAS_APPLIANCE_GLOBAL);
    }

    private static X509Certificate getCertificate(String szAlias)
    {
        try {
            KeyStore ks = getKeyStore();
            return (ks == null) ? null : (X509Certificate) ks.getCertificate(szAlias);
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "Unable to read certificate " + szAlias, ex);
            return null;
        }
    }

    private static PrivateKey getPrivateKey(String szAlias)
    {
        try {
            KeyStore ks = getKeyStore();
            Key key = (ks == null) ? null : ks.getKey(szAlias, m_acPassword);
            return (key instanceof PrivateKey) ? (PrivateKey) key : null;
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "Unable to read private key " + szAlias, ex);
            return null;
        }
    }

    /**
     * Loads the key store once; a failed load is retried on the next call.
     */
    private static synchronized KeyStore getKeyStore() throws Exception
    {
        if (m_keyStore != null)
            return m_keyStore;

        PluginProperties props = PluginGlobalProperties.getInstance();
        String szFile = props.getProperty("CertificateKeyStore");
        if (szFile == null) {
            Trace.logError(TRACE_CONTEXT, "No CertificateKeyStore set in the plugin properties");
            return null;
        }
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(szFile);
        if (is == null) {
            Trace.logError(TRACE_CONTEXT, "No such resource: " + szFile);
            return null;
        }
        try {
            char[] acPassword = props.getProperty("CertificateKeyStorePassword", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(is, acPassword);
            m_acPassword = acPassword;
            m_keyStore = ks;
            return ks;
        } finally {
            is.close();
        }
    }
}
