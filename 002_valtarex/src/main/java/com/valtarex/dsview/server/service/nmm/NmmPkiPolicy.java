/*
 * Validates plug-in certificate chains against a single root certificate that is built in. A
 * static block parses that root into a trust store shared by all instances, and also maps chain
 * positions 0 to 2 to level names. Each instance adds the trust, signature, usage, partial-chain
 * and level validators to a list, then builds a chain factory whose issuer lookups go back through
 * findIssuer. Callers pass a certificate array to validateCertificate and get back the collection
 * of validation errors.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.pki.x509.CertHelper;
import com.valtarex.pki.x509.chains.CertificateChainFactory;
import com.valtarex.pki.x509.chains.SimpleCertificateChainFactory;
import com.valtarex.pki.x509.chains.locators.CertIssuerLocator;
import com.valtarex.pki.x509.chains.locators.ChainedCertIssuerLocator;
import com.valtarex.pki.x509.validation.PartialValidatorFactory;
import com.valtarex.pki.x509.validation.SignatureValidatorFactory;
import com.valtarex.pki.x509.validation.TrustValidatorFactory;
import com.valtarex.pki.x509.validation.UsageValidatorFactory;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the trusted shared certificate and holds validators and levels 
 * configurations.
 *
*/
public class NmmPkiPolicy implements CertIssuerLocator
{  
    /**
     * Max number of certificate in a chain.
     */
    public static final int CHAIN_DEPTH = 3;

    /**
     * These three names are the values of the levels map, one for each of the CHAIN_DEPTH
     * positions.
     */
    public static final String SIGNING_CERT_LEVEL = "Plug-in Signing Certificate";
    public static final String SUB_CA_LEVEL = "Plug-in Subordinate Issuing CA";
    public static final String ROOT_CA_LEVEL = "Plug-in Root CA";

    /**
     * Base64 encoded Root CA certificate.
     */
    public static final String ROOT_CA =
            "MIIEjzCCA3egAwIBAgIJAMuDyC+Db3IlMA0GCSqGSIb3DQEBBQUAMIHCMTMwMQYD"
                    + "VQQDEypBdm9jZW50IFBsdWctaW4gUm9vdCBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkxEDAO"
                    + "BgNVBAgTB0Zsb3JpZGExEDAOBgNVBAcTB1N1bnJpc2UxCzAJBgNVBAYTAlVTMSYwJAYJ"
                    + "KoZIhvcNAQkBFhd0ZWNoc3VwcG9ydEBhdm9jZW50LmNvbTEcMBoGA1UEChMTQXZvY2Vu"
                    + "dCBDb3Jwb3JhdGlvbjEUMBIGA1UECxMLRGV2ZWxvcG1lbnQwHhcNMDYwNzE4MTUyMzAw"
                    + "WhcNMjYwNzEzMTUyMzAwWjCBwjEzMDEGA1UEAxMqQXZvY2VudCBQbHVnLWluIFJvb3Qg"
                    + "Q2VydGlmaWNhdGUgQXV0aG9yaXR5MRAwDgYDVQQIEwdGbG9yaWRhMRAwDgYDVQQHEwdT"
                    + "dW5yaXNlMQswCQYDVQQGEwJVUzEmMCQGCSqGSIb3DQEJARYXdGVjaHN1cHBvcnRAYXZv"
                    + "Y2VudC5jb20xHDAaBgNVBAoTE0F2b2NlbnQgQ29ycG9yYXRpb24xFDASBgNVBAsTC0Rl"
                    + "dmVsb3BtZW50MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt5HUq3DHGLfi"
                    + "dbDqVmzvswXMWO2YZdrQyDQhP6Ov5Vewa0pFO2mTG9X/GIICehTPFydTuVHQHjSeBdF3"
                    + "XRtL4DfVrt2ZE+94nyD2xIyciGsVYGUyHakcLy/HbrGmoaF+K+kzSTGMnhdndbPQh1nx"
                    + "IQfRBkGU3NoLG6BuMiVXivGw6cSa9jyL8s5qiU+7pk5URbRZd0AcHW99FAt+hvG5TYFk"
                    + "B8DYYdBk4l734fOfqwHJJHWclPipx+Y/+AFkLaYUSm0D3C73y++XB6NQZ49Mi2/kVanH"
                    + "0GherFydjSRLktsy+KTRxF9+YhBlVDReTUJZO25mCGW49Jqx4wqGDlYqvwIDAQABo4GF"
                    + "MIGCMBIGA1UdEwEB/wQIMAYBAf8CAQIwSwYDVR0fBEQwQjBAoD6gPIY6aHR0cDovL3d3"
                    + "dy5nbG9iYWwuYXZvY2VudC5jb20vZHN2aWV3My9jcmwvcGx1Z2lucm9vdGNhLmNybDAf"
                    + "BgorBgEEAdEyBgIBBBEMD1BsdWctaW4gUm9vdCBDQTANBgkqhkiG9w0BAQUFAAOCAQEA"
                    + "N92CNQtYA/ZYvj/eHToMe/HEjK60QI/FheOx/x1Le787Jvms3TCTkhk/Xwvmu+TXfnzN"
                    + "mmT3Adz/pTQ5hzi2nweeW+PaEJRIPhOWV7askE/P+Z9XOktuM2nN5HLzjmlSHoR8btd4"
                    + "BIIAlrtFFE//j9JQeyzjNJgi9kyseZDyWHD7fOUSjLVA+649JWJ3Z3u8Snwn1ExJoQpg"
                    + "hrx6F3aOy2RyXFmUa8MImeMzF6IUsUxbRJUL/2IrBh9LiqDrZlHXX9ZsTikRzlRBDhvB"
                    + "kn5g/cfPazIJqQ89fDMAjZAQSEg3rJI8HQKYCbYefa0eGaiNOk8pO2Fy91QYLS+IOyE6"
                    + "8w==";

    /**
     * Certificates allowed.
     */
    private static Collection m_trustStore = new ArrayList();
    /**
     * Creates a new chain every time a certificate is validated.
     */
    private CertificateChainFactory m_chainFactory;
    /**
     * Validators applied to a certificate chain.
     */
    private Collection m_validatorFactories;
    /**
     * Names of the validation levels.
     */
    private static Map m_levelsMap;
    /**
     * Runs once when the class loads. If parsing fails, the error is logged and the trust store
     * stays empty, so findIssuer finds nothing and the trust validator has no root to accept.
     */
    static
    {
        try
        {
                  
        // The constant is Base64 text, so it is decoded to DER bytes before the X.509 factory
        // reads it.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate x509Cert =
            (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                    StringUtilities.decodeBase64(ROOT_CA)));
        m_trustStore.add(x509Cert);

        }
        catch (Exception ex)
        {
            Trace.logError("NmmPkiPolicy", "Failed initialization", ex);
        }
        // Built outside the try, so the level names exist even when the root certificate failed to
        // parse.
        m_levelsMap = new HashMap();
        // Keys are string positions in the chain: "0" is the signing certificate, "1" the
        // subordinate CA and "2" the root.
        m_levelsMap.put("0", SIGNING_CERT_LEVEL);
        m_levelsMap.put("1", SUB_CA_LEVEL);
        m_levelsMap.put("2", ROOT_CA_LEVEL);
        
        
    }

    /**
     * Constructor.
     */
    public NmmPkiPolicy()
    {
        // Each instance builds its own validator list but shares the static trust store and levels
        // map.
        m_validatorFactories = new ArrayList();
        // 1) chain has a trusted root certificate
        m_validatorFactories
                .add(new TrustValidatorFactory(m_trustStore, CHAIN_DEPTH));
        // 2) chain has a valid signature
        m_validatorFactories.add(new SignatureValidatorFactory());
        // 3) chain has correct key usage
        m_validatorFactories.add(new UsageValidatorFactory());
        // 4) partial chains
        m_validatorFactories.add(new PartialValidatorFactory());
        // 5) certificate has correct levels
        m_validatorFactories.add(new LevelValidatorFactory(m_levelsMap));

        // The only issuer source is this object, so a chain can be completed upward only through
        // the certificate held in the trust store.
        m_chainFactory =
                new SimpleCertificateChainFactory(
                        new ChainedCertIssuerLocator(
                                new CertIssuerLocator[] { this }));
    }

    /**
     * Verifies that a certificate chain is valid according to a validation
     * policy.
     * 
     * @param cert
     *            Certificate to validate
     * @return Collection of certificate validation errors
     */
    public Collection validateCertificate(X509Certificate[] cert)
    {
        // A new chain is built on each call, so no state from one validation carries into the
        // next.
        return m_chainFactory.createCertificateChain(cert).validate("",
                m_validatorFactories);
    }

    /**
     * Finds a certificate issuer in the trust store.
     * 
     * @param subject
     *            Certificate to find its issuer
     * @return The issuer or null if this isn't found in the trust store
     */
    public X509Certificate findIssuer(X509Certificate subject)
    {
        // Only the first trust-store entry is checked, and the static block adds at most one
        // certificate, so that entry is the whole store.
        if (!m_trustStore.isEmpty()
                && CertHelper.isIssuer(subject, (X509Certificate) m_trustStore
                        .iterator().next()))
        {
            return (X509Certificate) m_trustStore.iterator().next();
        }
        // Returned when the store is empty or when the subject was not issued by the stored root.
        return null;
    }
}
