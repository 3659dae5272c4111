/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.PartialValidatorFactory (not
 * served by any registry): rejects partial chains. Only the members the parts call.
 */
package com.valtarex.pki.x509.validation;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

/**
 * Reports a chain that stops before a self-signed root, i.e. one whose last certificate has no
 * known issuer.
 */
public class PartialValidatorFactory implements ValidatorFactory
{
    public Validator createValidator()
    {
        return new LinkValidator()
        {
            public Collection validateLink(X509Certificate subject, X509Certificate issuer)
            {
                if (issuer == null)
                {
                    return ChainValidationError.of(subject, "partial chain: the issuer "
                        + subject.getIssuerX500Principal().getName() + " was not found");
                }
                return Collections.EMPTY_LIST;
            }
        };
    }
}
