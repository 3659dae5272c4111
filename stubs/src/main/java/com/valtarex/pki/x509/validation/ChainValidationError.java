/*
 * Part of the replacement for the maker's com.valtarex.pki.x509.validation package (not served
 * by any registry): the errors its validators report.
 */
package com.valtarex.pki.x509.validation;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

/**
 * A validation error with a fixed text, naming the certificate concerned.
 */
class ChainValidationError extends ValidationError
{
    private final String m_szMessage;

    ChainValidationError(X509Certificate cert, String szProblem)
    {
        m_szMessage = (cert == null ? "" : cert.getSubjectX500Principal().getName() + ": ") + szProblem;
    }

    @Override
    public String getMessage()
    {
        return m_szMessage;
    }

    /** The error as a one-element collection, as Validator methods return it. */
    static Collection of(X509Certificate cert, String szProblem)
    {
        return Collections.singletonList(new ChainValidationError(cert, szProblem));
    }
}
