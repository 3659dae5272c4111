/*
 * Replacement for the maker's com.valtarex.pki.x509.chains.locators.CertIssuerLocator (not served
 * by any registry): finds the certificate that issued another. Only the members the parts call.
 */
package com.valtarex.pki.x509.chains.locators;

import java.security.cert.X509Certificate;

/**
 * A source of issuer certificates.
 */
public interface CertIssuerLocator
{
    /** The certificate that issued the subject, or null if this source has none. */
    X509Certificate findIssuer(X509Certificate subject);
}
