/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.Validator (not served by any
 * registry): one check run over a certificate chain. Only the members the parts call.
 */
package com.valtarex.pki.x509.validation;

import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * A check over one chain. The chain calls startValidation once, then validateLink once per
 * certificate from the end entity up to the last one, then completeValidation. Each call returns
 * the ValidationErrors it found (an empty collection for none). A validator serves one chain.
 */
public interface Validator
{
    /**
     * @param szHostname the host the end-entity certificate was presented by, or null/"" if
     *        there is none to check
     */
    Collection startValidation(String szHostname);

    /**
     * @param subject a certificate of the chain
     * @param issuer the certificate that issued it: the next one in the chain, the subject itself
     *        for a self-signed certificate, or null when no issuer was found
     */
    Collection validateLink(X509Certificate subject, X509Certificate issuer);

    Collection completeValidation();
}
