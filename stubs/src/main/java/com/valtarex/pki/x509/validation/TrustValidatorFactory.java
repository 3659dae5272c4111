/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.TrustValidatorFactory (not served
 * by any registry): checks that a chain leads to a trusted certificate within a maximum length.
 * Only the members the parts call.
 */
package com.valtarex.pki.x509.validation;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

/**
 * Reports a chain in which no certificate is in the trust store, or whose trusted certificate is
 * further than the maximum chain length from the end entity.
 */
public class TrustValidatorFactory implements ValidatorFactory
{
    private final Collection m_trustStore;
    private final int m_nMaxLength;

    /**
     * @param trustStore the trusted certificates (X509Certificate); read at each validation
     * @param nMaxLength the most certificates a chain may hold up to and including the trusted one
     */
    public TrustValidatorFactory(Collection trustStore, int nMaxLength)
    {
        m_trustStore = trustStore;
        m_nMaxLength = nMaxLength;
    }

    public Validator createValidator()
    {
        return new LinkValidator()
        {
            private X509Certificate m_endEntity = null;
            private int m_nLinks = 0;
            private int m_nTrustedLength = -1;

            public Collection validateLink(X509Certificate subject, X509Certificate issuer)
            {
                if (m_endEntity == null)
                {
                    m_endEntity = subject;
                }
                m_nLinks++;
                if (m_nTrustedLength < 0 && m_trustStore.contains(subject))
                {
                    m_nTrustedLength = m_nLinks;
                }
                return Collections.EMPTY_LIST;
            }

            @Override
            public Collection completeValidation()
            {
                if (m_nTrustedLength < 0)
                {
                    return ChainValidationError.of(m_endEntity, "the chain does not lead to a trusted certificate");
                }
                if (m_nTrustedLength > m_nMaxLength)
                {
                    return ChainValidationError.of(m_endEntity, "the chain to the trusted certificate holds "
                        + m_nTrustedLength + " certificates, more than " + m_nMaxLength);
                }
                return Collections.EMPTY_LIST;
            }
        };
    }
}
