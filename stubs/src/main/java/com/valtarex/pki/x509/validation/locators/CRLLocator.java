/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.locators.CRLLocator (not served
 * by any registry): finds the certificate revocation list for a certificate. Only the members
 * the parts call.
 */
package com.valtarex.pki.x509.validation.locators;

import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * A source of CRLs.
 */
public interface CRLLocator
{
    /**
     * The current CRL of the issuer that covers the subject.
     *
     * @return the CRL, or null if this source has none
     * @throws IOException if a CRL should be there but could not be obtained or checked
     */
    X509CRL findCRL(X509Certificate subject, X509Certificate issuer) throws IOException;
}
