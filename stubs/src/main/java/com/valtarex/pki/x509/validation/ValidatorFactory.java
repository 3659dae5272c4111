/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.ValidatorFactory (not served by
 * any registry): makes a fresh Validator for each chain. Only the members the parts call.
 */
package com.valtarex.pki.x509.validation;

/**
 * Source of validators; a policy keeps one factory per check.
 */
public interface ValidatorFactory
{
    /** A new validator, for one chain. */
    Validator createValidator();
}
