/*
 * Decides whether a device at a given address is an ASXR appliance this NMM can take on, and if so
 * describes it as a DiscoveredUnit. discover asks DiscoverHelper for the device's ASXR id, then
 * rejects devices that report themselves secure or whose id differs from the NMM's snmp id. A
 * rejected device yields null, while any exception is wrapped in NmmOperationException. init must
 * run first, because these checks read ids from the stored Nmm.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asxr.AsxrId;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AsxrDiscoverSupport implements DiscoverFeatureInterface
{
    protected Nmm m_nmm;

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo("AsxrDiscoverSupport:init", "init called");
        m_nmm = nmm;
    }

    public DiscoveredUnit discover(Map map, Map info) throws NmmOperationException
    {
        String szAddress = (String) map.get("AvctAddress");
        Trace.logInfo("AsxrDiscoverSupport:discover", "Address " + szAddress);
        try
        {
            // Check if this is an ASXR device.
            AsxrId id = DiscoverHelper.getAsxrId(szAddress, info);

            if (id == null)
            {
                Trace.logInfo("AsxrDiscoverSupport:discover", "Not an ASXR device");
                return null;
            }

            // A device reporting isSecure is skipped; per the log message, it is already
            // associated with another system.
            if (id.isSecure())
            {
                Trace.logInfo("AsxrDiscoverSupport:discover", "This ASXR device is already associated with another system");
                return null;
            }

            String szNmmAsxrId = m_nmm.getId("snmp");
            // The id must equal this NMM's snmp id exactly; the same value is stored below as
            // sysObjectId.
            if (!id.getId().equals(szNmmAsxrId))
            {
                Trace.logInfo("AsxrDiscoverSupport:discover", "ASXR ID doesn't match. Expected " + szNmmAsxrId + " but got " + id.getId());
                return null;
            }

            Trace.logInfo("AsxrDiscoverSupport:discover", "Found appliance for " + szNmmAsxrId);

            // The device name serves as the unit identifier, and category is fixed at "1".
            DiscoveredUnit du = new DiscoveredUnit(id.getName(), 1);
            du.setProperty("name", id.getName());
            du.setProperty("category", Integer.toString(1));
            du.setProperty("type", this.m_nmm.getId("dsview"));
            du.setProperty("sysObjectId", this.m_nmm.getId("snmp"));
            du.setProperty("ipAddress1", szAddress);


            return du;
        }
        catch (Exception e)
        {
            Trace.logError("AsxrDiscoverSupport.discover", "ASXR Discover Exception", e);
            throw new NmmOperationException(e);
        }

    }

    /**
     * Returns null for any input, so callers must handle a null list.
     */
    public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info) throws NmmOperationException {
        return null;
    }

    /**
     * Reuses the map-based discover with only AvctAddress set and an empty info map.
     */
    public DiscoveredUnit discover(Unit unit) throws NmmOperationException
    {
        Map map = new HashMap();
        map.put("AvctAddress", unit.getIpAddress());
        DiscoveredUnit du = discover(map, new HashMap());
        return du;
    }

    /**
     * Looks up the stored dsview unit at this address and returns the unit of its category-1
     * mapping; it falls back to the address string when no mapping exists or the query throws
     * SQLException, so the result may be either that String or whatever getUnit returns.
     */
    Object getAsxrKey(String szAddress)
    {
        try {
            Unit unit = Unit.find("m_szIpAddress = ? AND m_szType = ?", new Object[] {szAddress, m_nmm.getId("dsview")});

            UnitCategoryMappings uc = UnitCategoryMappings.findByUnitAndCategory(unit, 1);

            if (uc == null) {
                return szAddress;
            }

            return uc.getUnit();
        }
        catch(SQLException sqle) {
        	Trace.logError("AsxrDiscoverSupport:getAsxrKey", "Error Getting Unit", sqle);
        	return szAddress;
        }
    }

    /**
     * Returns false when SNMP is reported as not responding, or as responding with a type other
     * than this NMM's snmp id; it returns true when the status is missing, when SNMP responds with
     * a matching or missing type, or for any other status value.
     */
    private boolean isFullDiscoveryNeeded(Map discoverInfo) {

        String protoStatus = (String) discoverInfo.get("AvctSnmpStatus");

        if (protoStatus != null) {

            if (protoStatus.equals("avctResponding")) {

                String protoType = (String) discoverInfo.get("AvctSnmpType");
                String nmmId = m_nmm.getId("snmp");

                if ( protoType!=null && !protoType.equals(nmmId)) {
                    return false;
                }
            } else if (protoStatus.equals("avctNotResponding")) {
                return false;
            }
        }
        return true;
    }
}
