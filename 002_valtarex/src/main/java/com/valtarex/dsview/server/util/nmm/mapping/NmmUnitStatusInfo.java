package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class that performs processing related to information into and out of the NMM.
 */
public class NmmUnitStatusInfo implements DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "NmmUnitStatusInfo";

    Nmm m_nmm = null;

    Unit m_unit = null;

    Map m_mapUnitStatusData = null;

    /**
     * Constructor.
     * @param nmm the Nmm reference.
     * @param unit the Unit object.
     * @param mapUnitStatusData the Map containing the Unit information from the NMM.
     */
    public NmmUnitStatusInfo(Nmm nmm, Unit unit, Map mapUnitStatusData)
    {
        m_nmm = nmm;
        m_unit = unit;
        m_mapUnitStatusData = mapUnitStatusData;
    }

    /**
     * Accessor to obtain the Unit info for this object.
     * @return Map the Map containing the Unit info for this object.
     */
    public Map getData()
    {
        return m_mapUnitStatusData;
    }

    /**
     * Mutator to set the Unit info for this object.
     * @param data the Map containing the Unit info for this object.
     */
    public void setData(Map data)
    {
        m_mapUnitStatusData = data;
    }

    /**
     * Converts the DSView 3 unit attributes map to a DSView 4 UnitStatus.
     * @param bCompleteStatus the flag indicating whether the UnitStatus contains a complete
     * status.
     * @return the UnitStatus object containing status information for the Unit.
     * @exception NmmOperationException an error occurred obtaining the Unit information.
     */
    public UnitStatus convertUnitStatusData(boolean bCompleteStatus)
        throws NmmOperationException
    {
        // obtain the connection paths previously cached by DSView
        NmmUnitInfo nui = new NmmUnitInfo(m_nmm, m_unit);
        List listConnPaths = nui.getConnPathsFromDbase();

        // get the root element unit status information
        UnitStatus unitStatus = getRootElemUnitStatus();

        // map the remaining unit status information
        Iterator iter = m_mapUnitStatusData.entrySet().iterator();
        while (iter.hasNext())
        {
            // obtain the next element from the map
            Map.Entry me = (Map.Entry)iter.next();
            // Keys are element id sequence strings; a non-string key fails this cast with a
            // ClassCastException rather than an NmmOperationException.
            String szElemIdSequence = (String)me.getKey();
            Map mapElemStatus = (Map)me.getValue();

            // extract information from the element id sequence in the key
            NmmElemSequence nes = new NmmElemSequence(szElemIdSequence);
            // A malformed key aborts the whole conversion here, and getRootElemUnitStatus has
            // already thrown on the same key before the loop is reached.
            if (nes.isValid() == false)
            {
                // the element id sequence is not valid
                String szMsg =
                    "The relationship id: " + szElemIdSequence +
                        " does not have the correct format.";
                DebugHelper.showErrorMsg(
                    m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            } // end if
            // Root entries are skipped because getRootElemUnitStatus already turned the root into
            // the UnitStatus; only connection entries are added here.
            if (nes.isRoot() == false)
            {
                // this is status information for a non-root element
                if (unitStatus == null)
                {
                    // the root status wasn't returned, so create the UnitStatus now
                    long lUnitOid = m_unit.getOid();
                    // Reached when the map has connection entries but no root entry, so the
                    // UnitStatus is built from the unit oid alone, without an operational status.
                    unitStatus = new UnitStatus(lUnitOid);
                } // end if

                // obtain the connection status
                ConnectionStatus connStatus =
                    getConnectionStatus(nui, listConnPaths, nes, mapElemStatus);

                // add the connection status to the list in the UnitStatus
                unitStatus.addConnectionStatus(connStatus);
            } // end if
        } // end while

        // set the complete status indicator only when the unit status entry will be set
        if (unitStatus != null)
        {
            // set the complete status indicator
            unitStatus.setCompleteStatusIndicator(bCompleteStatus);
        } // end if

        // Null when the map is empty or holds only non-connection entries with no root, so callers
        // must handle a null result.
        return unitStatus;
    }

    /**
     * Returns the DSView 4 connection status list for an NMM unit's connections.
     * @param listConnPathElemIds the List of connection path element ids that have
     * status to be matched to individual ConnectionPath objects.
     * @return the unit status information that matches the NMM format.
     * @exception NmmOperationException an error occurred obtaining the Unit information.
     */
    public List getConnectionStatusList(List listConnPathElemIds)
        throws NmmOperationException
    {
        // An empty list is returned when no requested id has status data, rather than null.
        List listConnStatus = new ArrayList();

        // obtain the connection paths previously cached by DSView
        NmmUnitInfo nui = new NmmUnitInfo(m_nmm, m_unit);
        List listConnPaths = nui.getConnPathsFromDbase();

        // process the list of connection element ids that have been provided
        Iterator iter = listConnPathElemIds.iterator();
        while (iter.hasNext())
        {
            String szElemIdSequence = (String)iter.next();

            // obtain the status for this connection
            Map mapElemStatus = (Map)m_mapUnitStatusData.get(szElemIdSequence);
            // Requested ids with no entry in the status data are silently skipped.
            if (mapElemStatus != null)
            {
                // extract information from the element id sequence in the key
                NmmElemSequence nes = new NmmElemSequence(szElemIdSequence);
                // Unlike convertUnitStatusData, a malformed id is only logged here and the
                // remaining ids are still processed.
                if (nes.isValid() == false)
                {
                    // the element id sequence is not valid
                    String szMsg =
                        "The relationship id: " + szElemIdSequence +
                            " does not have the correct format.";
                    DebugHelper.showErrorMsg(
                        m_nmm, TRACE_CONTEXT, szMsg);

                    // process the next element id sequence at this point
                    continue;
                } // end if

                // obtain the connection status
                ConnectionStatus connStatus =
                    getConnectionStatus(nui, listConnPaths, nes, mapElemStatus);
                if (connStatus != null)
                {
                    // add the connection status to the list
                    listConnStatus.add(connStatus);
                } // end if
            } // end if
        } // end while

        return listConnStatus;
    }

    /**
     * Determines whether the NMM unit status is complete.
     * @return a flag indicating whether the unit status is complete.
     * @exception NmmOperationException an error occurred determining the Unit status.
     */
    public boolean isUnitStatusComplete()
        throws NmmOperationException
    {
        // Defaults to complete, so an empty status map counts as complete.
        boolean bIsUnitStatusComplete = true;

        boolean bIsRootElemStatus = false;
        boolean bIsNonRootElemStatus = false;

        // determine whether root element status information is present
        UnitStatus unitStatus = getRootElemUnitStatus();
        if (unitStatus != null)
        {
            bIsRootElemStatus = true;
        } // end if

        // determine whether non-root element status information is present
        Iterator iter = m_mapUnitStatusData.entrySet().iterator();
        while (iter.hasNext())
        {
            // obtain the next element from the map
            Map.Entry me = (Map.Entry)iter.next();
            String szElemIdSequence = (String)me.getKey();
            Map mapElemStatus = (Map)me.getValue();

            // extract information from the element id sequence in the key
            NmmElemSequence nes = new NmmElemSequence(szElemIdSequence);

            // ignore garbage data
            if (nes.isValid() == true)
            {
                // non-root element status information is present
                if (nes.isRoot() == false)
                {
                    bIsNonRootElemStatus = true;
                    // One valid non-root entry is enough to decide, so the scan stops early.
                    break;
                } // end if
            } // end if
        } // end iter

        // the status is complete if not only root status is included
        if (bIsRootElemStatus && !bIsNonRootElemStatus)
        {
            // only root status is present
            bIsUnitStatusComplete = false;
        } // end if

        return bIsUnitStatusComplete;
    }

    /**
     * Obtains the root element status information.
     * @return the UnitStatus object containing the root element status information.
     * @exception NmmOperationException an error occurred obtaining the Unit information.
     */
    private UnitStatus getRootElemUnitStatus()
        throws NmmOperationException
    {
        // obtain the root element status information
        Iterator iter = m_mapUnitStatusData.entrySet().iterator();
        // The whole map is validated only up to the first root entry; keys after it are never
        // checked by this method.
        while (iter.hasNext())
        {
            // obtain the next element from the map
            Map.Entry me = (Map.Entry)iter.next();
            String szElemIdSequence = (String)me.getKey();
            Map mapElemStatus = (Map)me.getValue();

            // extract information from the element id sequence in the key
            NmmElemSequence nes = new NmmElemSequence(szElemIdSequence);
            if (nes.isValid() == false)
            {
                // the element id sequence is not valid
                String szMsg =
                    "The relationship id: " + szElemIdSequence +
                        " does not have the correct format.";
                DebugHelper.showErrorMsg(
                    m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            } // end if

            // process the root information.  Note that no connection status is returned
            if (nes.isRoot())
            {
                // an NMM can only have one root element
                long lUnitOid = m_unit.getOid();
                String szStatus = getOperationalStatus(mapElemStatus);
                int nStatus = MappingConstantsHelper.mapOperationalStatus(szStatus);
                // The false flag marks this status as not complete; convertUnitStatusData later
                // overrides it with the caller's flag.
                UnitStatus unitStatus = new UnitStatus(lUnitOid, false, nStatus);
                return unitStatus;
            } // end if

        } // end while

        return null;
    }

    /**
     * Returns the DSView 4 ConnectionStatus object for an NMM connection.
     * @param nui the NmmUnitInfo object containing unit information for this connection.
     * @param listConnPaths the List containing the ConnectionPath objects previously
     * cached in the DSView 4 database.
     * @param nes the NmmElemSequence object containing parsed information about the
     * connection.
     * @param mapElemStatus the Map containing the status information for this connection.
     * @return the status information for a single ConnectionPath contained in a unit.
     * @exception NmmOperationException an error occurred obtaining the connection status
     * information.
     */
    private ConnectionStatus getConnectionStatus(NmmUnitInfo nui, List listConnPaths, 
        NmmElemSequence nes, Map mapElemStatus)
        throws NmmOperationException
    {
        int nAppliancePort = 0;
        int nCascadeDevicePort = 0;
        int nControllerDevicePort = 0;
        String szRip = "";
        String szTargetName = "";

        // obtain the element ids that are relevant to this connection
        String szConnElemIds = nes.getElementIds();

        // obtain the valid connection path
        ConnectionPath cp = NmmElemHelper.getConnectionPath(listConnPaths, szConnElemIds);
        // With no matching cached path, ports default to 0 and the rip and target name to empty
        // strings, and a null path is stored on the status.
        if (cp != null)
        {
            // obtain information that is contained in the connection path
            nAppliancePort = cp.getUserSidePort();
            nCascadeDevicePort = cp.getCascadeDevicePort();
            // A cascade port of 0 means none is set, so the chassis target port is used as the
            // cascade value instead.
            if (nCascadeDevicePort == 0)
            {
                // check for the cascade port if it was moved to the chassisTargetPort
                nCascadeDevicePort = cp.getChassisTargetPort();
            } // end if
            
            nControllerDevicePort = cp.getControllerDevicePort();
            szRip = cp.getRip();
            Unit unitTarget = cp.getTargetDevice();
            if (unitTarget != null)
            {
                szTargetName = unitTarget.getName();
            } // end if
        } // end if
        
        // map the power status for this relationship, if it is present
        String szPowerStatus = getPowerStatus(mapElemStatus);
        int nPowerStatus = MappingConstantsHelper.mapPowerStatus(szPowerStatus);

        // get the session status mapping by type
        Map mapSessionStatusByType = getSessionStatusByType(mapElemStatus);

        // check for no session status
        int nSize = mapSessionStatusByType.size();
        // An empty session map, including one missing from the element data, takes the plain
        // constructor with both session values passed as 0.
        if (nSize == 0)
        {
            // no session status exists, so the ConnectionStatus constructor must be used
            ConnectionStatus connStatus =
                new ConnectionStatus(nAppliancePort, nCascadeDevicePort, nPowerStatus, szRip, 0, 0, nControllerDevicePort);
            
            // pass in the connection path
            connStatus.setConnPath(cp);
        
            // handle session information
            connStatus.setSessionDetails("", szTargetName, "", false, -1);

            return connStatus;
        } // end if

        // at least one session status exists, so use the constructors and set methods
        ConnectionStatus connStatus = new ConnectionStatus();
        connStatus.setConnPath(cp);
        connStatus.setPort(nAppliancePort);
        connStatus.setCascade(nCascadeDevicePort);
        connStatus.setRip(szRip);
        connStatus.setPowerStatus(nPowerStatus);
        connStatus.setController(nControllerDevicePort);

        // map the session status
        Iterator iterSessionStatusByType = mapSessionStatusByType.entrySet().iterator();
        while (iterSessionStatusByType.hasNext())
        {
            // obtain the next element from the map
            Map.Entry meSessionStatusByType = (Map.Entry)iterSessionStatusByType.next();
            String szSessionType = (String)meSessionStatusByType.getKey();
            // The value is read back from the map by key rather than taken from the entry, with an
            // empty string as the fallback.
            String szSessionStatus =
                MapHelper.getMapValueAsString(mapSessionStatusByType, szSessionType, "");

            // map the session type and status to DSView internal values
            int nSessionType = MappingConstantsHelper.mapSessionType(szSessionType);
            int nSessionStatus = MappingConstantsHelper.mapSessionStatus(szSessionStatus);

            // ensure that the session type and status are a valid combination in DSView
            if (isValidSessionStatusInfo(nSessionType, nSessionStatus) == false)
            {
                // this NMM return a type/status combination that is not supported by DSView
                String szMsg =
                    "The combination of " + szSessionType + " and " + szSessionStatus +
                        " is not supported by DSView.";
                DebugHelper.showErrorMsg(
                    m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            } // end if

            // add this session to the list of sessions contained within the ConnectionStatus
            connStatus.setSessionStatus(nSessionType, nSessionStatus);
        } // end while
        
        // handle session information
        connStatus.setSessionDetails("", szTargetName, "", false, -1);
        
        return connStatus;
    }

    /**
     * Determines whether the session status information contained within the ConnectionStatus is
     * valid for DSView.
     * @param nSessionType the session type that is to be used for the session.
     * @param nSessionStatus the session status that is to be used for the session.
     * @return a flag indicating whether the session status information is valid.
     */
    private boolean isValidSessionStatusInfo(int nSessionType, int nSessionStatus)
    {
        // Types 1, 4 and 6 accept any status; types 2 and 3 accept only statuses 1, 2 and 4; type
        // 5 accepts any status; every other type is rejected.
        switch (nSessionType)
        {
            case 1:
            case 4:
            case 6:
                {
                    break;
                } // end case
            case 2:
            case 3:
                {
                    // check the following combinations
                    switch (nSessionStatus)
                    {
                        case 1:
                        case 2:
                        case 4:
                            {
                                // this is supported in DSView
                                return true;
                            } // end case
                        default:
                            {
                                break;
                            } // end case
                    } // end switch
                    return false;
                } // end case
            case 5:
                {
                    // all combinations are valid
                    return true;
                } // end case
            default:
                {
                    // unknown session types are not valid
                    return false;
                } // end case
        } // end switch

        // any status is accepted for the known session types
        switch (nSessionStatus)
        {
            case 1:
            case 2:
                {
                    return true;
                } // end case
            default:
                {
                    break;
                } // end case
        } // end switch

        return true;
    }

    /**
     * Get the appliance operational status.
     * @param mapElemStatusInfo the Map containing the unit information for a unit in an NMM.
     * @return the operational status information.
     * @exception NmmOperationException if the appliance status information is not provided by
     * the NMM.
     */
    private String getOperationalStatus(Map mapElemStatusInfo)
        throws NmmOperationException
    {
        String szOperationalStatus =
            MapHelper.getMapValueAsString(mapElemStatusInfo, "AvctOperationalStatus", "");
        return szOperationalStatus;
    }

    /**
     * Get the appliance power status.
     * @param mapElemStatusInfo the Map containing the unit information for a unit in an NMM.
     * @return the power status information.
     * @exception NmmOperationException if the appliance status information is not provided by
     * the NMM.
     */
    private String getPowerStatus(Map mapElemStatusInfo)
        throws NmmOperationException
    {
        String szPowerStatus =
            MapHelper.getMapValueAsString(mapElemStatusInfo, "AvctPowerStatus", "");
        return szPowerStatus;
    }
    
    /**
     * Get the appliance session status, by type.
     * @param mapElemStatusInfo the Map containing the unit information for a unit in an NMM.
     * @return the session status information.
     * @exception NmmOperationException if the appliance status information is not provided by
     * the NMM.
     */
    private Map getSessionStatusByType(Map mapElemStatusInfo)
        throws NmmOperationException
    {
        Map mapSessionStatusByType = 
            MapHelper.getMapValueAsMap(mapElemStatusInfo, "avctSessionStatus", new HashMap());
        
        return mapSessionStatusByType;
    }
}
