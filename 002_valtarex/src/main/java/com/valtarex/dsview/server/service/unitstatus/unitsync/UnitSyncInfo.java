package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;

/**
 * Carries one unit sync request: the unit oid, what kind of change it is, where it came from, and
 * optional hints to narrow the work.
 */
public class UnitSyncInfo
{
    private static final String TRACE_CONTEXT = "UnitSyncInfo";

    /**
     * Values for m_nType; the constructor does not check that nType is one of them.
     */
    public final static int TYPE_NAME_CHANGE_IN_APPLIANCE = 1;
    public final static int TYPE_TOPOLOGY_CHANGE_IN_APPLIANCE = 2;
    public final static int TYPE_SYNC_HINTS_IN_APPLIANCE = 3;
    public final static int TYPE_UPDATE_IN_DBASE = 4;
    public final static int TYPE_NAME_CHANGE_IN_DBASE = 5;
    public final static int TYPE_INSERT_IN_DBASE = 6;
    public final static int TYPE_AGG_STATUS_CHANGE = 7;

    /**
     * Values for m_nSource, telling whether the request came from a trap, a poll or the database.
     */
    public final static int SOURCE_TRAP = 1;
    public final static int SOURCE_POLL = 2;
    public final static int SOURCE_DBASE = 3;

    /**
     * Topology hints default to NONE, which means nothing is known and the unit may still have
     * changed.
     */
    public final static int TOPOLOGY_HINT_NONE = 0;       // unit may or may not have a topology change
    public final static int TOPOLOGY_HINT_ADD_TD = 1;     // unit had a ChangeBroadcast trap for AddTd
    public final static int TOPOLOGY_HINT_REMOVE_TD = 2;  // unit had a ChangeBroadcast trap for DeleteTd
    public final static int TOPOLOGY_HINT_ADD_CD = 3;     // unit had a ChangeBroadcast trap for AddConn
    public final static int TOPOLOGY_HINT_REMOVE_CD = 4;  // unit had a ChangeBroadcast trap for DeleteConn
    public final static int TOPOLOGY_HINT_ONLINE_CD = 5;  // unit had a ChangeBroadcast trap for OnlineConn
    public final static int TOPOLOGY_HINT_OFFLINE_CD = 6; // unit had a ChangeBroadcast trap for OfflineConn
    public final static int TOPOLOGY_HINT_TD_TYPE_CHANGE = 7;  // unit had a ChangeBroadcast trap for td_type_change
    public final static int TOPOLOGY_HINT_MOVE_TD = 8;     // a target device was moved to another port

    /**
     * Name hints default to NONE in the same way; a value above NONE names the kind of element
     * that was renamed.
     */
    public final static int NAME_HINT_NONE = 0;       // unit may or may not have a name change
    public final static int NAME_HINT_KVM_TD = 1;     // unit had a name change on a KVM_TD
    public final static int NAME_HINT_POWER_TD = 2;   // unit had a name change on a POWER_TD
    public final static int NAME_HINT_SERIAL_TD = 3;  // unit had a name change on a SERIAL_TD
    public final static int NAME_HINT_CD = 4;         // unit had a name change on a Connection
    public final static int NAME_HINT_SOL_TD = 5;     // unit had a name change on a SOL TD

    private long m_lUnitOid;
    private int m_nType;
    private int m_nTopologyHint = TOPOLOGY_HINT_NONE;
    private int m_nNameHint = NAME_HINT_NONE;
    private int m_nSource;
    /**
     * The indicators start as "" rather than null, but their setters accept null.
     */
    private String m_szNameChangeIndicator = "";
    private String m_szTopologyChangeIndicator = "";

    // the discovered unit, may be null
    private DiscoveredUnit m_du;

    // If this is true, we should always do a full discovery on the unit
    private boolean m_bIsFullDiscover;

    /**
     * The hints and indicators keep their defaults and must be set afterwards with the setters.
     */
    public UnitSyncInfo(long lUnitOid, int nType, int nSource, DiscoveredUnit du, boolean bIsFullDiscover)
    {
        m_lUnitOid = lUnitOid;
        m_nType = nType;
        m_nSource = nSource;
        m_du = du;
        m_bIsFullDiscover = bIsFullDiscover;
    }

    public long getUnitOid()
    {
        return m_lUnitOid;
    }

    public int getType()
    {
        return m_nType;
    }

    public int getSource()
    {
        return m_nSource;
    }

    public DiscoveredUnit getDiscoveredUnit()
    {
        return m_du;
    }

    public void setDiscoveredUnit(DiscoveredUnit du)
    {
        m_du = du;
    }

    public int getTopologyHint()
    {
        return m_nTopologyHint;
    }

    public void setTopologyHint(int nTopologyHint)
    {
        m_nTopologyHint = nTopologyHint;
    }

    public int getNameHint()
    {
        return m_nNameHint;
    }

    public void setNameHint(int nNameHint)
    {
        m_nNameHint = nNameHint;
    }

    public boolean isFullDiscover()
    {
        return m_bIsFullDiscover;
    }

    public void setIsFullDiscover(boolean bIsFullDiscover)
    {
        m_bIsFullDiscover = bIsFullDiscover;
    }

    public String getTopologyChangeIndicator()
    {
    	return m_szTopologyChangeIndicator; 
    }

    public String getNameChangeIndicator()
    {
    	return m_szNameChangeIndicator; 
    }

    public void setTopologyChangeIndicator(String szTopologyChangeIndicator)
    {
    	m_szTopologyChangeIndicator = szTopologyChangeIndicator;
    }

    public void setNameChangeIndicator(String szNameChangeIndicator)
    {
    	m_szNameChangeIndicator = szNameChangeIndicator;
    }
}
