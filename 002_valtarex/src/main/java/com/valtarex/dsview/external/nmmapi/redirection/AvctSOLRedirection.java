package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirection to a Serial Over LAN Session.
 * 
 * 
 */
public class AvctSOLRedirection extends AvctRedirection {
	
	/** Serial Over LAN Tool Type */
	private static final int TOOL_TYPE = 12;

	/**
	 * Creates a new AvctSOLRedirection object
	 */
	public AvctSOLRedirection() {
		super();
		// Sets tool type 12, used for Serial Over LAN.
		m_nToolType = TOOL_TYPE;
	}
}
