/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.ValidationError (not served by
 * any registry): one reason a certificate chain failed validation. Only the members the parts
 * call.
 */
package com.valtarex.pki.x509.validation;

/**
 * A validation failure; subclasses say what failed in getMessage().
 */
public abstract class ValidationError
{
    /** A text that says what failed and for which certificate. */
    public abstract String getMessage();

    @Override
    public String toString()
    {
        return getMessage();
    }
}
