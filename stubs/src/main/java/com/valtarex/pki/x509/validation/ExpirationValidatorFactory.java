/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.ExpirationValidatorFactory (not
 * served by any registry): checks that every certificate of the chain is valid now. Only the
 * members the parts call.
 */
package com.valtarex.pki.x509.validation;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

/**
 * Reports each certificate that has expired or is not yet valid.
 */
public class ExpirationValidatorFactory implements ValidatorFactory
{
    public Validator createValidator()
    {
        return new LinkValidator()
        {
            public Collection validateLink(X509Certificate subject, X509Certificate issuer)
            {
                try
                {
                    subject.checkValidity();
                    return Collections.EMPTY_LIST;
                }
                catch (CertificateExpiredException cee)
                {
                    return ChainValidationError.of(subject, "certificate expired on " + subject.getNotAfter());
                }
                catch (CertificateNotYetValidException cnyve)
                {
                    return ChainValidationError.of(subject, "certificate not valid before " + subject.getNotBefore());
                }
            }
        };
    }
}
