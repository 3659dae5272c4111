package com.valtarex.dsview.external.nmmapi.redirection;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;

/**
 * Redirects to another Deck or to a Resource.
 *
 */
public abstract class Redirection implements DSViewConstantsInterface {

    /**
     * Constructor
     */
    Redirection() {
    }
}
