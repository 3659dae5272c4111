package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirection to a Serial Terminal Session.
 *
 *
 */
public class AvctSerialRedirection extends AvctRedirection {

    /**
     * Serial Terminal Tool Type
     */
    private static final int TOOL_TYPE = 1;

    /**
     * Creates a new AvctSerialRedirection object
     */
    public AvctSerialRedirection() {
        super();
        // Sets tool type 1, used for serial terminal sessions.
        m_nToolType = TOOL_TYPE;
    }
}
