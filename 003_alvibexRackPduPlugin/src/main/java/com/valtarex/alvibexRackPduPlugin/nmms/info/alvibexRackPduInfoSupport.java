/*
 * Supplies the firmware version and MAC address of a rack PDU for the Nmm Info feature.
 * getVersionInformation builds a Unit from the controller map, asks the unit's Data feature for
 * agentFirmwareVersion, and nests the value under AvctVersions. getMacAddress picks an SNMP read
 * community from the controller map, opens an ApplianceSnmpSession, and walks the MIB-II ifType
 * column with get-next until it finds an ethernet row. It then reads that row's ifPhysAddress.
 * Version errors are logged and leave a partial map, and walk errors give an empty string.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.info;

import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.nmms.info.AbsInfoFeature;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a generic PDU plugin supports the Info feature for Nmm service.
 */
public class alvibexRackPduInfoSupport extends AbsInfoFeature {

    /**
     * Returns a map that always holds AvctClassification; AvctVersions is added only when the Data
     * feature exists and the lookup succeeds.
     */
    @Override
    public Map getVersionInformation(Map controllerMap, Map targetMap) throws NmmOperationException {
        // Return data
        Map dataMap = new HashMap();
        dataMap.put("AvctClassification", "avctData");

        try {
            // Create the unit
            Unit unit = new Unit(controllerMap);

            // get NMM service
            Nmm nmm = unit.getNmm();
            // get data feature interface
            DataFeatureInterface dfi = (DataFeatureInterface) nmm.getFeatureInterface("Data");
            // Make sure we found the data feature, if not just leave blank
            if (dfi != null) {
                // create list of values to get
                Set vars = new HashSet();
                // Only this one variable is requested, and the result map is read back with the
                // same name as its key.
                vars.add("agentFirmwareVersion");
                // Get the values from the agent
                Map map = dfi.get(unit, vars);
                // Create a map of firmware version and fill in values
                // from agent
                Map versionMap = new HashMap();
                // If the agent returned no entry, the cast yields null and the version map stores
                // null as the application version.
                String firmwareVersion = (String) map.get("agentFirmwareVersion");
                versionMap.put("AvctVersionApp", firmwareVersion);

                // Put map of firmware version in the version map
                dataMap.put("AvctVersions", versionMap);
            }
        } catch (NmmOperationException noe) {
            // Exceptions are logged, not rethrown, so the caller gets the map with only the
            // classification entry.
            Trace.logError("alvibexRackPduInfoSupport",
                    "genericPduPluginConfigManagementInterface.getVersionsData() received nmm exception", noe);
        } catch (Exception e) {
            Trace.logError("alvibexRackPduInfoSupport",
                    "genericPduPluginConfigManagementInterface.getVersionsData() received an exception", e);
        }
        // Return the map
        return dataMap;
    }

    /**
     * Returns the mac address of the appliance.
     *
     * @param controllerMap Map containing information used for identifying the appliance.
     */
    public String getMacAddress(Map controllerMap, Map targetMap) throws NmmOperationException {
        String szAddress;
        String szCommunity;
        Map mapExtendedProperties = new HashMap();

        szAddress = (String) controllerMap.get("AvctAddress");

        // snmp community string is listed as read community or as an extended property
        szCommunity = (String) controllerMap.get("AvctReadCommunity");
        // The community is looked up first at top level, then under the same key in
        // AvctExtendedProperties, and "public" is used when neither has it.
        if (szCommunity == null) {
            mapExtendedProperties = (Map) controllerMap.get("AvctExtendedProperties");
            if (mapExtendedProperties != null && mapExtendedProperties.containsKey("AvctReadCommunity")) {
                szCommunity = (String) mapExtendedProperties.get("AvctReadCommunity");
            } else {
                szCommunity = "public";
            }
        }

        ApplianceSnmpSession session = null;
        try {
            // A failure to create the session propagates unchanged to the caller, unlike failures
            // during the walk.
            session = new ApplianceSnmpSession(szAddress, szCommunity, false, true, controllerMap);
        } catch (NmmOperationException e) {
            throw e;
        }

        return getMacAddress(session);
    }

    private String getMacAddress(ApplianceSnmpSession session) {
        final String IF_TYPE = "mib-2.interfaces.ifTable.ifEntry.ifType";
        final String IF_PHYS_ADDRESS = "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress";
        // In the standard interface type numbering, 6 is ethernetCsmacd.
        final int IF_TYPE_ETHERNET = 6;

        try {
            AsnObjectIdentifier aoiIfType = Mib.NameToOid(IF_TYPE);
            // The walk starts from the bare column name, so the first get-next returns the first
            // row of the ifType column.
            VarBind vbSend = new VarBind(IF_TYPE);

            // walk the ifType column until the first ethernet interface is found
            for (; ;) {
                SnmpResponse response = session.getNext(vbSend);
                if (response.hasError()) {
                    Trace.logError("AbstractDiscoverSupport:getMacAddress",
                            "SNMP Request failed with error code=" + response.getErrorStatus());
                    return (""); // failed get
                }

                VarBindList vbListReturned = response.getVarBindList();

                AsnObjectIdentifier aoiNext = Mib.NameToOid(vbListReturned.varbindAt(0).getName());

                // A returned name is still an ifType row only if it matches every sub-identifier
                // of the column and has exactly one more, the ifIndex. For example, ifType.3
                // passes, while the first name after the column's last row fails and ends the
                // walk.
                if ((Mib.OidCompare(aoiIfType,
                        aoiNext) == aoiIfType.getOidValue().length) && ((aoiIfType.getOidValue().length + 1) == aoiNext.getOidValue().length)) {
                    int nIfType = vbListReturned.varbindAt(0).getIntegerValue();

                    if (nIfType == IF_TYPE_ETHERNET) {
                        // The last sub-identifier is the row's ifIndex. For example, a row
                        // ifType.3 holding 6 leads to a get of ifPhysAddress.3.
                        int nIndex = aoiNext.getOidValue()[aoiNext.getOidValue().length - 1];

                        vbSend = new VarBind(IF_PHYS_ADDRESS + "." + nIndex);

                        response = session.get(vbSend);
                        if (response.hasError()) {
                            Trace.logError("AbstractDiscoverSupport:getMacAddress",
                                    "SNMP Request failed with error code=" + response.getErrorStatus());
                            return (""); // failed get
                        }

                        vbListReturned = response.getVarBindList();
                        return (MacAddress.getString(vbListReturned.varbindAt(0).getOctetStringValue()));
                    } else {
                        // For a non-ethernet row, the returned varbind becomes the next get-next
                        // start, which moves the walk forward one row.
                        vbSend = vbListReturned.varbindAt(0);
                    }
                } else {
                    // Leaving the column without a match means the table has no ethernet
                    // interface.
                    Trace.logInfo("AbstractDiscoverSupport:getMacAddress",
                            "Could not find an ethernet interface in the ifTable");
                    return ("");
                }
            }
        } catch (ExceptionInvalidArgument eia) {
            Trace.logError("AbstractDiscoverSupport:getMacAddress", "Invalid argument", eia);
        } catch (ExceptionUnknownMibName eumn) {
            Trace.logError("AbstractDiscoverSupport:getMacAddress", "Unknown MIB name", eumn);
        } catch (ExceptionVarBindIncompatibleSyntax evbis) {
            Trace.logError("AbstractDiscoverSupport:getMacAddress", "Incompatible syntax", evbis);
        } catch (ExceptionInvalidIndex eii) {
            Trace.logError("AbstractDiscoverSupport:getMacAddress", "Invalid index", eii);
        }

        // Reached only after one of the MIB or decoding exceptions above has been logged.
        return ("");
    }
}
