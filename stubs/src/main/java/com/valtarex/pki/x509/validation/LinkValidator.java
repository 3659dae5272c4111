/*
 * Part of the replacement for the maker's com.valtarex.pki.x509.validation package (not served
 * by any registry): base of its validators that only look at single links.
 */
package com.valtarex.pki.x509.validation;

import java.util.Collection;
import java.util.Collections;

/**
 * A validator whose start and completion find nothing.
 */
abstract class LinkValidator implements Validator
{
    public Collection startValidation(String szHostname)
    {
        return Collections.EMPTY_LIST;
    }

    public Collection completeValidation()
    {
        return Collections.EMPTY_LIST;
    }
}
