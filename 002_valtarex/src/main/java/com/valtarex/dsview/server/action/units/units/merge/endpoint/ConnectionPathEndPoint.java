package com.valtarex.dsview.server.action.units.units.merge.endpoint;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;

import java.sql.SQLException;

// endpoint related connection path, one record per connection path to the target
public class ConnectionPathEndPoint
{
    private String m_szId;
    private ConnectionPath m_cp;
    private int m_nConnType;
    private String m_szTargetName;    
    private boolean m_bIsMerged = false;
    
    /**
     * The merged flag is taken as given here; getPowerConnEndPointList, which skips merged
     * connections, passes false, and getPowerConnEndPointList2 what MergeEndPointsHelper reports.
     */
    public ConnectionPathEndPoint(String szId, ConnectionPath cp, String szTargetName, boolean bIsMerged)
    {
        m_szId = szId;
        m_cp = cp;
        m_szTargetName = szTargetName;
        m_bIsMerged = bIsMerged;
    }
    
    public String getId()
    {
        return m_szId;
    }

    public ConnectionPath getConnectionPath()
    {
        return m_cp;
    }

    /**
     * Read live from the path's target-side segment on each call, so the result follows the
     * current path and not any stored type.
     */
    public int getConnType()
    { 
     // we need the connpath to target type
        UnitConnection uc = m_cp.getTargetSideSegment();
        return uc.getType(); 
    }

    public long getConnOid()
    {
     // we need the connpath to target segment
        UnitConnection uc = m_cp.getTargetSideSegment();
        return uc.getOid();
    }

    /**
     * Resolves the target-side unit from the path on each call, so a failed lookup surfaces here
     * as SQLException.
     */
    public long getTargetOid() throws SQLException
    {
     // we need the connpath to target unit
        Unit unit = m_cp.getTargetSideUnit();
        return unit.getOid();
    }

    public String getTargetName()
    {
        return m_szTargetName;
    }

    public boolean isMerged()
    {
        return m_bIsMerged;
    }
}
