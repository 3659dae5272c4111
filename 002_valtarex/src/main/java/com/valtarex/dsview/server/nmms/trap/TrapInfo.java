package com.valtarex.dsview.server.nmms.trap;

/**
 * This class defines the data related to a trap. There is one required piece
 * of info; the audit category for the trap. In addition, ancillary data that is needed
 * for the creation of audit attributes.
 */
public class TrapInfo
{
	// the Audit Category for traps
	private int m_nAuditCategory;
    /**
     * The audit id within the audit category.
     */
    private int m_nAuditId;
    // the string used to reference the configuration data for a trap
    private String m_szConfigId;

	/**
	 * Constructor for TrapInfo.
	 */
	public TrapInfo(int nAuditCategory, int nAuditId, String szConfigId)
	{
		super();
        m_nAuditCategory = nAuditCategory;
        m_nAuditId = nAuditId;
        m_szConfigId = szConfigId;
	}

    /**
     * @return Returns the audit Category.
     */
    public int getAuditCategory()
    {
        return m_nAuditCategory;
    }

    /**
     * @return Returns the audit Id.
     */
    public int getAuditId()
    {
        return m_nAuditId;
    }

    /**
     * @return Returns the configId string, or null if no config ID exists
     */
    public String getConfigurationId()
    {
        return m_szConfigId;
    }

    /**
     * True only for a non-null, non-empty config id. Callers then parse it as an int, so a
     * non-numeric value passes this check but fails later.
     */
    public boolean isConfigurable()
    {
        if( m_szConfigId != null && m_szConfigId.length() >0 )
            return true;
        return false;
    }

}
