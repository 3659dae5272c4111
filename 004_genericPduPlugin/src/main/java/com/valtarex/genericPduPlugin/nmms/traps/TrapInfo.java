package com.valtarex.genericPduPlugin.nmms.traps;

/**
 * Immutable holder pairing an audit category and id with an optional configuration id.
 */
public class TrapInfo {
	/** Audit category. */
	private int m_nAuditCategory;

	/** Audit id. */
	private int m_nAuditId;

	/** Configuration Id. */
	private String m_szConfigId;

	/**
	 * Constructor.
	 * 
	 * @param auditCategory -
	 *            audit category.
	 * @param auditId -
	 *            audit id.
	 * @param configId -
	 *            Configuration Id.
	 */
	public TrapInfo(int auditCategory, int auditId, String configId) {
		m_nAuditCategory = auditCategory;
		m_nAuditId = auditId;
		m_szConfigId = configId;
	}

	/**
	 * Audit category getter.
	 * 
	 * @return audit category.
	 */
	public int getAuditCategory() {
		return m_nAuditCategory;
	}

	/**
	 * Audit id getter.
	 * 
	 * @return audit id.
	 */
	public int getAuditId() {
		return m_nAuditId;
	}

	/**
	 * Configuration Id getter.
	 * 
	 * @return Configuration Id.
	 */
	public String getConfigurationId() {
		return m_szConfigId;
	}

	/**
	 * Check if this trap is configurable.
	 * 
	 * @return if this trap is configurable.
	 */
	public boolean isConfigurable() {
		// A trap counts as configurable only when its configuration id is non-null and non-empty;
		// an empty string is treated like null.
		if ((m_szConfigId != null) && (m_szConfigId.length() > 0)) {
			return true;
		}
		return false;
	}
}
