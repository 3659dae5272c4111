package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirection to a Secure Shell Session.
 * 
 * 
 */
public class AvctSSHRedirection extends AvctRedirection {
	
	/** Secure Shell Tool Type */
	private static final int TOOL_TYPE = 17;	
	
	/** Tool Type */
	private String m_szToolType;
	
	/**
	 * Creates a new AvctSSHRedirection object
	 * @param szToolType the tool type
	 */
	public AvctSSHRedirection(String szToolType) {
		super();
		// Same tool type as AvctGenericRedirection; the SSH variant is told apart by getToolType.
		m_nToolType = TOOL_TYPE;
		// Null or empty input throws NullPointerException, even when the string is only empty.
		if (null != szToolType && 0 != szToolType.length()) {
			// Stored with a prefix, so "X" becomes "SSH_X".
			m_szToolType = "SSH_" + szToolType;
		} else {
			throw new NullPointerException(
					" Tool type MUST NOT BE NULL.");
		}
	}

	/**
	 * Returns the Tool Type
	 * @return the Tool Type
	 */
	public String getToolType() {
		return m_szToolType;
	}
}
