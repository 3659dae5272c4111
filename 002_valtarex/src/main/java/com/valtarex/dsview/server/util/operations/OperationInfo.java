package com.valtarex.dsview.server.util.operations;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Properties of all operations.
 *
 */

public class OperationInfo implements DSViewConstantsInterface{

    // Trace context for this class

    private static final String TRACE_CONTEXT = "OperationInfo";

    // Operation info properties Map

    Nmm m_nmm = null;
    /**
     * Built fresh per object, so values copied from the caller's map are held here and later
     * changes to that map are not seen.
     */
    Map m_mapOperationInfo = new HashMap();

    /**
     * <p>Constructor</p>
     *
     * @param nmm - Nmm object.
     *
     * @param mapOperationInfo - Map with all operation information.
     */

    public OperationInfo(Nmm nmm, Map mapOperationInfo)
    {
        m_nmm = nmm;
        try
        {
            // The classification is the same constant for every operation and does not come from
            // the input map.
            m_mapOperationInfo.put("AvctClassification", "AvctOperationClassification");
            // A missing key becomes an empty string. If one lookup throws, the keys after it are
            // not added and their getters return null.
            m_mapOperationInfo.put("AvctOperationId", MapHelper.getMapValueAsString(mapOperationInfo, "AvctOperationId", ""));
            m_mapOperationInfo.put("AvctOperationName", MapHelper.getMapValueAsString(mapOperationInfo, "AvctOperationName", ""));
            m_mapOperationInfo.put("AvctSessionId", MapHelper.getMapValueAsString(mapOperationInfo, "AvctSessionId", ""));
        }
        catch(Exception exception)
        {
            String szMsg = "Some of the operation information may not have been provided";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
        }
    }

    /**
     * <p>Gets all the operation info data.</p>
     *
     * @return mapOperationInfo - Map with Operation info data.
     */

    public Map getData()
    {
        return m_mapOperationInfo;
    }

    /**
     * <p>Get operation Id.</p>
     *
     * @return id - operation Id.
     */

    public String getId()
    {
        return ((String)m_mapOperationInfo.get("AvctOperationId"));
    }

    /**
     * <p>Get operation name.</p>
     *
     * @return name - operation name.
     */

    public String getName()
    {
        return ((String)m_mapOperationInfo.get("AvctOperationName"));
    }

    /**
     * <p>Get client session Id.</p>
     *
     * @return sessionId - client session Id.
     */

    public String getClientSessionId()
    {
        return ((String)m_mapOperationInfo.get("AvctSessionId"));
    }

    /**
     * <p>Set the client session Id.</p>
     *
     * @param szClientSessionId - client session Id.
     */

    public void setClientSessionId(String szClientSessionId)
    {
        // Replaces the session id that was copied in at construction.
        m_mapOperationInfo.put("AvctSessionId", szClientSessionId);
    }
}
