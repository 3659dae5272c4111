package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirection to the Valtarex KVM Application.
 * 
 * 
 */
public class AvctKvmRedirection extends AvctRedirection {
	
	/** KVM Tool Type */
	private static final int TOOL_TYPE = 0;

	/**
	 * Creates a new AvctKvmRedirection object
	 */
	public AvctKvmRedirection() {
		super();
		m_nToolType = TOOL_TYPE;
	}
	
	/**
	 * These override the base methods with the same body and do not change behaviour.
	 */
	public void setTargetid(String szTargetid) {
		m_szTargetOid = szTargetid;
	}

	public String getTargetid() {
		return m_szTargetOid;
	}
}
