/*
 * Carries one unit's pending synchronization work between the appliance and the database. The unit
 * oid, change type and reporting source are fixed at construction, along with the discovered unit
 * data. Topology and name hints, the full-discover flag, the discovered unit and two indicator
 * strings can be changed afterwards through setters. The type, source and hint constants are plain
 * ints, so any int is accepted and no combination of them is checked here.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;

/**
 * Represents unit sync information available between appliance and database.
 */
public class UnitSyncInfo
{
	private static final String TRACE_CONTEXT = "UnitSyncInfo";

	public static final int TYPE_NAME_CHANGE_IN_APPLIANCE = 1;
	public static final int TYPE_TOPOLOGY_CHANGE_IN_APPLIANCE = 2; // TD, CD added/removed
	public static final int TYPE_SYNC_HINTS_IN_APPLIANCE = 3; // for intermediate processing only
	public static final int TYPE_UPDATE_IN_DBASE = 4;
	public static final int TYPE_NAME_CHANGE_IN_DBASE = 5;
	public static final int TYPE_INSERT_IN_DBASE = 6;
	public static final int TYPE_AGG_STATUS_CHANGE = 7; // If the Unit's aggregate status has changed

	public static final int SOURCE_TRAP = 1;
	public static final int SOURCE_POLL = 2;
	public static final int SOURCE_DBASE = 3; 
	
	public static final int TOPOLOGY_HINT_NONE = 0;
	public static final int TOPOLOGY_HINT_ADD_TD = 1;
	public static final int TOPOLOGY_HINT_REMOVE_TD = 2;
	public static final int TOPOLOGY_HINT_ADD_CD = 3;
	public static final int TOPOLOGY_HINT_REMOVE_CD = 4;
	public static final int TOPOLOGY_HINT_ONLINE_CD = 5;
	public static final int TOPOLOGY_HINT_OFFLINE_CD = 6;
	public static final int TOPOLOGY_HINT_TD_TYPE_CHANGE = 7;
	public static final int TOPOLOGY_HINT_MOVE_TD = 8;

	public static final int NAME_HINT_NONE = 0;
	public static final int NAME_HINT_KVM_TD = 1;
	public static final int NAME_HINT_POWER_TD = 2;
	public static final int NAME_HINT_SERIAL_TD = 3;
	public static final int NAME_HINT_CD = 4;
	public static final int NAME_HINT_SOL_TD = 5;
	
	/**
	 * Set only in the constructor; the class has no setter for it.
	 */
	private long m_lUnitOid;	
	private int m_nType;
	/**
	 * Both hints default to their NONE value of 0 until a setter changes them.
	 */
	private int m_nTopologyHint = TOPOLOGY_HINT_NONE;
	private int m_nNameHint = NAME_HINT_NONE;
	/**
	 * Expected to be one of the SOURCE constants; like the type, it cannot change after
	 * construction.
	 */
	private int m_nSource;

	/**
	 * Both indicators start as empty strings, not null, so their getters return a non-null value
	 * unless a setter stores null.
	 */
	private String m_szNameChangeIndicator = "";
	private String m_szTopologyChangeIndicator = "";
	
	/**
	 * Stored as the reference given to the constructor, which may be null, and replaceable later
	 * through setDiscoveredUnit.
	 */
	private DiscoveredUnit m_du;
	private boolean m_bIsFullDiscover;
	
	public UnitSyncInfo(long lUnitOid, int nType, int nSource, DiscoveredUnit du, boolean bIsFullDiscover)
	{
		m_lUnitOid = lUnitOid;
		m_nType = nType;
		m_nSource = nSource;
		m_du = du;
		m_bIsFullDiscover = bIsFullDiscover;
	}

	public long getUnitOid() {
		return m_lUnitOid;
	}

	public int getType() {
		return m_nType;
	}
	
	public int getSource()
	{
		return m_nSource;
	}

	public DiscoveredUnit getDiscoveredUnit() {
		return m_du;
	}

	public void setDiscoveredUnit(DiscoveredUnit du) {
		m_du = du;
	}
	
	public int getTopologyHint() {
		return m_nTopologyHint;
	}

	public void setTopologyHint(int nTopologyHint) {
		m_nTopologyHint = nTopologyHint;
	}

	public int getNameHint() {
		return m_nNameHint;
	}

	public void setNameHint(int nNameHint) {
		m_nNameHint = nNameHint;
	}

	public boolean isFullDiscover() {
		return m_bIsFullDiscover;
	}

	public void setIsFullDiscover(boolean bIsFullDiscover) {
		m_bIsFullDiscover = bIsFullDiscover;
	}
	
	public String getTopologyChangeIndicator() {
		return m_szTopologyChangeIndicator;
	}

	public String getNameChangeIndicator() {
		return m_szNameChangeIndicator;
	}

	public void setTopologyChangeIndicator(String szTopologyChangeIndicator) {
		m_szTopologyChangeIndicator = szTopologyChangeIndicator;
	}

	public void setNameChangeIndicator(String szNameChangeIndicator) {
		m_szNameChangeIndicator = szNameChangeIndicator;
	}
}
