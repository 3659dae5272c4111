package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Base class for all Valtarex redirections.
 * 
 * 
 */
public class AvctRedirection extends Redirection {
	
	/** The Tool Type */
	protected int m_nToolType = -1;
	
	/** The Target OID */
	protected String m_szTargetOid = null;

	/**
	 * Creates a new AvctRedirection object
	 */
	protected AvctRedirection() {
		// Protected, so only subclasses in this package tree build instances and set the tool
		// type.
		super();		
	}
	
	/**
	 * Sets the Target OID
	 * @param szTargetid the Target Oid
	 */
	public void setTargetid(String szTargetid) {
		m_szTargetOid = szTargetid;
	}

	/**
	 * Returns the Target OID
	 * @return the Target OID
	 */
	public String getTargetid() {
		return m_szTargetOid;
	}
	
	/**
	 * Returns the Redirection Type
	 * @return the Redirection Type
	 */
	public final int getType() {
		// Returns -1 if a subclass never set m_nToolType.
		return m_nToolType;
	}
	
	/**
	 * Indicates whether the Redirection has the Target OID
	 * @return true if the Redirection has the Target OID, otherwise false
	 */
	public final boolean hasTargetOid() {
		// An empty string still counts as having a target OID; only null does not.
		if (null != m_szTargetOid) {
			return true;
		} else {
			return false;
		}
	}
}
