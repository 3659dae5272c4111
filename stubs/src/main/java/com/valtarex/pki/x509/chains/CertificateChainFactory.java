/*
 * Replacement for the maker's com.valtarex.pki.x509.chains.CertificateChainFactory (not served by
 * any registry): builds certificate chains. Only the members the parts call.
 */
package com.valtarex.pki.x509.chains;

import java.security.cert.X509Certificate;

/**
 * Builds the chain of a presented certificate.
 */
public interface CertificateChainFactory
{
    /**
     * @param aCerts the certificates presented, the end-entity certificate first
     * @return the chain from the end entity up to its root, as far as issuers are found
     */
    CertificateChain createCertificateChain(X509Certificate[] aCerts);
}
