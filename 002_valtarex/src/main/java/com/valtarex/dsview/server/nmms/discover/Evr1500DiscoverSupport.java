/*
 * Identifies an appliance by checking TCP/80 reachability and whether its SNMP sysObjectID is
 * among the Nmm's "snmp" ids. It then reads sysObjectID again over an ApplianceSnmpSession, and on
 * a match builds a minimal category-1 DiscoveredUnit named by that id, with type, sysObjectId and
 * ipAddress1 set. No ports or connections are created. SNMP failures are wrapped in
 * NmmCommunicationException, and there is no virtual-unit fallback.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Support for finding and discovering EVR1500 units
 *
 */
public class Evr1500DiscoverSupport extends AbstractDiscoverSupport
{
    /**
     * Returns null when the port check fails or the probed sysObjectID is missing or unsupported;
     * any exception from the session-based overload reaches the caller unchanged.
     */
    public DiscoveredUnit discover(Map map, Map info) throws NmmOperationException
    {
        String szAddress = (String)map.get("AvctAddress");
        String szCommunity = (String)map.get("AvctReadCommunity");

        Trace.logInfo("Evr1500DiscoverSupport:discover", "discover called with address="+szAddress);
        if(!DiscoverHelper.isPortAvailable(szAddress, "TCP/80", info))
        {
            return null;
        }
        String szSysObjectId = DiscoverHelper.getSysObjectIdViaSnmp(szAddress, szCommunity, info);

        Set setSupportedSysObjectIds = m_nmm.getIds("snmp");
        if(szSysObjectId != null && setSupportedSysObjectIds != null && setSupportedSysObjectIds.contains(szSysObjectId))
        {
            // The session is opened with two extra boolean flags that the Emb2 variant does not
            // pass.
            ApplianceSnmpSession session = new ApplianceSnmpSession(szAddress, szCommunity, false, true);
            DiscoveredUnit du = discover(session, info);
            return du;
        }
        return null;
    }

    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws NmmOperationException
    {
        try
        {
            Trace.logInfo("Evr1500DiscoverSupport:discover", "Getting MIB-2 sysObjectID object from appliance");
            // The id is read again through the live session, so the support check is repeated on
            // what this session actually returns.
            String szSysObjectId = (String)session.get("sysObjectID");

            Set setSupportedSyObjectIds = m_nmm.getIds("snmp");
            if(setSupportedSyObjectIds == null || !setSupportedSyObjectIds.contains(szSysObjectId))
            {
                Trace.logError("Evr1500DiscoverSupport:discover", "The sysObjectId="+szSysObjectId+" returned by address="+session.getAddress()+" is not supported by the Nmm");
                throw new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE);
            }


            // The unit's name is the sysObjectID string itself.
            DiscoveredUnit du = new DiscoveredUnit(szSysObjectId, 1);
            du.setProperty("type", m_nmm.getId("dsview"));
            du.setProperty("sysObjectId", szSysObjectId);
            du.setProperty("ipAddress1", session.getAddress());
            return du;
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError("Evr1500DiscoverSupport:discover", "Mib Access failed", soe);
            throw new NmmCommunicationException(soe);
        }
    }

    /**
     * Discovers the appliance at the address of the given unit.
     */
    public DiscoveredUnit discover(Unit unit) throws NmmOperationException
    {
        // Only the address goes into the map, so discover reads a null community, and a fresh
        // empty info map is passed.
        Map map = new HashMap();
        map.put("AvctAddress", unit.getIpAddress());
        DiscoveredUnit du = discover(map, new HashMap());
        return du;
    }
}
