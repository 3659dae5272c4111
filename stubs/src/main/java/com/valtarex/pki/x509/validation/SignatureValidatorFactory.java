/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.SignatureValidatorFactory (not
 * served by any registry): checks each certificate's signature with its issuer's public key.
 * Only the members the parts call.
 */
package com.valtarex.pki.x509.validation;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

/**
 * Reports each certificate whose signature does not verify with the public key of its issuer.
 * A certificate without a known issuer is left to the trust and partial-chain checks.
 */
public class SignatureValidatorFactory implements ValidatorFactory
{
    public Validator createValidator()
    {
        return new LinkValidator()
        {
            public Collection validateLink(X509Certificate subject, X509Certificate issuer)
            {
                if (issuer == null)
                {
                    return Collections.EMPTY_LIST;
                }
                try
                {
                    subject.verify(issuer.getPublicKey());
                    return Collections.EMPTY_LIST;
                }
                catch (Exception e)
                {
                    return ChainValidationError.of(subject, "signature does not verify with the key of "
                        + issuer.getSubjectX500Principal().getName() + " (" + e.getMessage() + ")");
                }
            }
        };
    }
}
