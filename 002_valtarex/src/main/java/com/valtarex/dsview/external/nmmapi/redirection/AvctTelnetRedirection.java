package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirection to a Telnet Session
 *
 *
 */
public class AvctTelnetRedirection extends AvctRedirection {

    /**
     * Telnet Tool Type
     */
    private static final int TOOL_TYPE = 3;

    /**
     * Creates a new AvctTelnetRedirection object
     */
    public AvctTelnetRedirection() {
        super();
        // Sets tool type 3, used for Telnet sessions.
        m_nToolType = TOOL_TYPE;
    }
}
