/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.CRLValidatorFactory (not served
 * by any registry): checks each certificate of the chain against its issuer's certificate
 * revocation list. Only the members the parts call.
 */
package com.valtarex.pki.x509.validation;

import com.valtarex.pki.x509.validation.locators.CRLLocator;

import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

/**
 * Reports each certificate that its issuer's CRL lists as revoked. When no CRL is available the
 * certificate passes; when finding the CRL fails, the certificate counts as revoked if the factory
 * was made so.
 */
public class CRLValidatorFactory implements ValidatorFactory
{
    private final CRLLocator m_locator;
    private final boolean m_bRevokeOnError;

    /**
     * @param locator finds the CRL for a certificate and its issuer
     * @param bRevokeOnError true to report a certificate whose CRL could not be obtained
     */
    public CRLValidatorFactory(CRLLocator locator, boolean bRevokeOnError)
    {
        m_locator = locator;
        m_bRevokeOnError = bRevokeOnError;
    }

    public Validator createValidator()
    {
        return new LinkValidator()
        {
            public Collection validateLink(X509Certificate subject, X509Certificate issuer)
            {
                if (issuer == null || issuer.equals(subject))
                {
                    return Collections.EMPTY_LIST;
                }
                X509CRL crl;
                try
                {
                    crl = m_locator.findCRL(subject, issuer);
                }
                catch (IOException ioe)
                {
                    if (m_bRevokeOnError)
                    {
                        return ChainValidationError.of(subject, "revocation could not be checked: " + ioe.getMessage());
                    }
                    return Collections.EMPTY_LIST;
                }
                if (crl != null && crl.isRevoked(subject))
                {
                    return ChainValidationError.of(subject, "certificate revoked");
                }
                return Collections.EMPTY_LIST;
            }
        };
    }
}
