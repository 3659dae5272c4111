/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.UsageValidatorFactory (not served
 * by any registry): checks that each issuer of the chain may issue certificates. Only the members
 * the parts call.
 */
package com.valtarex.pki.x509.validation;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

/**
 * Reports an issuing certificate that is an X.509 v3 certificate but not a CA (basic
 * constraints), whose key usage does not allow certificate signing, or whose path length
 * constraint is exceeded by the CA certificates below it. Version 1 and 2 certificates carry no
 * such extensions and pass.
 */
public class UsageValidatorFactory implements ValidatorFactory
{
    private static final int KEY_CERT_SIGN = 5;

    public Validator createValidator()
    {
        return new LinkValidator()
        {
            /** The position of the current subject in the chain; 0 is the end entity. */
            private int m_nIndex = -1;

            public Collection validateLink(X509Certificate subject, X509Certificate issuer)
            {
                m_nIndex++;
                if (issuer == null || issuer.equals(subject))
                {
                    return Collections.EMPTY_LIST;
                }
                if (issuer.getVersion() < 3)
                {
                    return Collections.EMPTY_LIST;
                }
                int nPathLen = issuer.getBasicConstraints();
                if (nPathLen < 0)
                {
                    return ChainValidationError.of(issuer, "not a certificate authority, but issued "
                        + subject.getSubjectX500Principal().getName());
                }
                boolean[] abKeyUsage = issuer.getKeyUsage();
                if (abKeyUsage != null && (abKeyUsage.length <= KEY_CERT_SIGN || !abKeyUsage[KEY_CERT_SIGN]))
                {
                    return ChainValidationError.of(issuer, "key usage does not allow signing certificates");
                }
                // the CA certificates between this issuer and the end entity
                if (m_nIndex > nPathLen)
                {
                    return ChainValidationError.of(issuer, "path length constraint " + nPathLen + " exceeded");
                }
                return Collections.EMPTY_LIST;
            }
        };
    }
}
