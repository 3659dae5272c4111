package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.common.UnitIdType;
import com.valtarex.dsview.server.webservices.metric.schema.GetMetric;
import com.valtarex.dsview.server.webservices.metric.schema.GetMetricRequestType;
import com.valtarex.dsview.server.webservices.metric.schema.GetMetricResponseType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Web-service helper that resolves a unit, finds a plug-in able to return extended data for it,
 * and returns one metric value as a string. Every entry point starts with
 * WebServiceHelper.checkAuthentication, so no request is served without a user.
 */
public class MetricServiceHelper implements InterfaceMetricService {

    private static final String CNAME = "MetricServiceHelper";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.webservice");

    /**
     * Public name for the highest maximum current. It is accepted by validation, but
     * getValidMetricName maps it to "avctPowerMacAmps" before the plug-in data is read, so both
     * names return the same value.
     */
    private static final String DATA_POWER_MAX_AMPS = "avctPowerMaxAmps";

    // The constants of each type of extended data
    private static final String m_szDataPowerConstants[] = {"avctPowerAmps", 
                                                            "avctPowerMacAmps", 
                                                            "avctPowerVoltsEst", 
                                                            "avctPowerVoltsRead", 
                                                            "avctPowerWattsEst", 
                                                            "avctPowerWattsRead", 
                                                            DATA_POWER_MAX_AMPS};
    
    /**
     * Environment metrics. getInfoValueWithoutIndex reduces each of these to one overall value, so
     * a new entry here also needs a branch there, or a plain request for it returns an empty
     * string.
     */
    private static final String m_szDataEnvConstants[] = {"avctEnvTempC", 
                                                          "avctEnvHumidity", 
                                                          "avctEnvWaterSensor",
                                                          "avctEnvDoorSensor", 
                                                          "avctEnvAirflow", 
                                                          "avctEnvSecuritySensor", 
                                                          "avctEnvSmokeDetector", 
                                                          "avctEnvDryContactSensor",
                                                          "avctEnvVoltageSensor"};

    /**
     * Data property metrics are read straight from the AvctDataPropertyInfo map, with no per-index
     * form.
     */
    private static final String m_szDataPropertyConstants[] = {"AvctDataPropertyModel", 
                                                               "AvctDataPropertyVendor", 
                                                               "AvctDataPropertyNumPhases", 
                                                               "AvctDataPropertyNumCircuits", 
                                                               "AvctDataPropertyOutletsPerCircuit", 
                                                               "AvctDataPropertyNumOutlets"};
    
    /* The dot separator */
    public static final String DOT_SEPARATOR  = ".";
    
    /* The sub types of metrics */
    public static final String SUBTYPE_PHASE   = "Phase";
    public static final String SUBTYPE_CIRCUIT = "Circuit";
    public static final String SUBTYPE_SENSOR  = "Sensor";
    
    /* The sensor statuses */
    public static final String SENSOR_STATUS_ACTIVE   = "active";
    public static final String SENSOR_STATUS_INACTIVE = "inactive";

    /* The fault strings of the different languages */
    private static final String FAULT_STRING_INVALID_METRIC    = "webservice.metric.faultstring.invalidMetric";    
    private static final String FAULT_STRING_INVALID_ID        = "webservice.unit.faultstring.invalidUnitId"; 
    private static final String FAULT_STRING_INVALID_PARAM     = "webservice.metric.faultstring.InvalidParameter";    
    
    /**
     * Order matters: the metric name is checked before any database work, the unit is resolved
     * inside the caller's active domain, and the right is checked before any plug-in is contacted.
     * Exactly one info is requested, so the result list always holds one element and get(0) cannot
     * fail.
     */
    public static GetMetricResponseType getMetric(GetMetric parameters) throws RemoteException {  
    	User user = WebServiceHelper.checkAuthentication();
        long lDomainId = user.getActiveDomainId();

        GetMetricRequestType request = parameters.getGetMetricRequest();
        String szMetricName = request.getMetricName(); 
        // A malformed or unknown name is rejected here. Later lookups rely on this and assume a
        // dotted name has exactly three parts.
        if (isValidMetricName(szMetricName) == false) {
            M_LOGGER.log(Level.WARNING, CNAME + "Invalid metric was specified: " + szMetricName);
            throw WebServiceHelper.createFault(FaultType.InvalidParameter, FAULT_STRING_INVALID_METRIC);
        }
        
        // Get the unit from the database
        UnitIdType uidtype = request.getUnitId();
        // A null result means no unit in the active domain matched the oid, name or address.
        // Lookup errors are thrown from inside getUnitInDbase as faults.
        Unit unit = getUnitInDbase(uidtype, lDomainId);
        if (unit == null) {
            M_LOGGER.log(Level.WARNING, "The given unit does not exist");
            throw WebServiceHelper.createFault(FaultType.UnitRequestedNotFound);
        }
        // Make sure this user is allowed to get metrics for this unit 
        if (Utils.hasRight(unit, 0) == false) {
            M_LOGGER.log(Level.WARNING, "The user is not authorized to get metrics for unit " + unit.getName());
            throw WebServiceHelper.createFault(FaultType.NotAuthorized);
        }

        // Get the list of just one info (given)
        List infoList = new ArrayList();
        // The translated name is used only for the lookup. The original name is not sent back in
        // the response.
        String szInfo = getValidMetricName(szMetricName);
        infoList.add(szInfo);

        Map extendedDataMap = getExtendedData(unit, infoList);
        // Null means no Nmm supported getExtendedData or every one returned empty data. It does
        // not mean that the metric has no value.
        if (extendedDataMap == null) {
            M_LOGGER.log(Level.WARNING, "There is no plug-in that supports mechanism to get metrics for unit" + unit.getName());
            throw WebServiceHelper.createFault(FaultType.UnitRequestedCannotPerformAction);
        }

        // Get the value associated with this info
        List infoListValues = getInfoValues(extendedDataMap, infoList);
        // When a value is missing from a map that was otherwise returned, the response carries ""
        // rather than a fault.
        String szMetricValue = (String)infoListValues.get(0);

        // Load the metric response
        GetMetricResponseType response = new GetMetricResponseType(szMetricValue);
        response.setVersion("1.0");
        return response;
    }
    
    public static GetVersionResponseType getVersion() throws RemoteException {
    	WebServiceHelper.checkAuthentication();
    	
        GetVersionResponseType response = new GetVersionResponseType();
        response.setVersion("1.0");

        return response;
    }    

    /**
     * Returns a valud metric name for database operations.
     * 
     * @param szMetricName The metric name
     * @return The valid metric
     */
    private static String getValidMetricName(String szMetricName) {
    	// Special case: The highest maximum current is assoiated with the avctPowerMacAmps tag
        String szMetric = szMetricName;
        // Only the exact bare name is translated. A dotted form such as "avctPowerMaxAmps.Phase.1"
        // is passed on unchanged and looks up that key in the per-phase map.
        if (szMetricName.equals(DATA_POWER_MAX_AMPS)) {
            szMetric = "avctPowerMacAmps";
        }
    	return szMetric;
    }

    /**
     * Determines if the metric name is valid or not. A valid metric name is either one of the
     * power, environment or data property constants, or has the form type.subType.index where
     * type is one of these constants.
     *    
     * @param szMetricName
     * @return
     */
    private static boolean isValidMetricName(String szMetricName) {
        // Accepts either a bare constant or "type.subType.index". Only the type is checked, so
        // "avctEnvTempC.Foo.x" passes here and returns "" later.
        String szMetricToValidate = szMetricName;
        
        // First, determine if the metric name carries a sub type and an index.
        int nDotIndex = szMetricName.indexOf(DOT_SEPARATOR);
        if (nDotIndex != -1) {
            StringTokenizer st = new StringTokenizer(szMetricName, DOT_SEPARATOR);
            // StringTokenizer skips empty tokens. "a..b.c" yields three tokens and is accepted,
            // while "a.b" or "a.b.c.d" is rejected.
            if (st.countTokens() != 3) {
                return false;
            }
            // The type of the metric
            String szType = st.nextToken();
            // The subtype of the metric (ww don't really care about this value)
            st.nextToken();
            // The index in the subtype of the metric (we don't really care about this value)
            st.nextToken();
            
            szMetricToValidate = szType;
        }
        
        List dataPowerConstantsList      = getDataPowerConstants();
        List dataEnvConstantsList        = getDataEnvironmentConstants();
        List dataPropertyConstantsList   = getDataPropertyConstants();
        // Now verify if this metric name matches any of the names of the metric list
        if (dataPowerConstantsList.contains(szMetricToValidate) == false && dataEnvConstantsList.contains(szMetricToValidate) == false && dataPropertyConstantsList.contains(szMetricToValidate) == false) {
            return false;
        }
        return true;
    }

    /**
     * Gets extended data for the unit based on the list of info given
     * @param unit Unit in question
     * @param infoList List of infos 
     * @return Map Object that contains the extended data
     */    
    private static Map getExtendedData(Unit unit, List infoList) {
        // Get the list of Nmms that might have data for this list of unit
        List nmmList = getNmmsForUnit(unit);
        // Now that we have the list of Nmms that might have data for this unit , 
        // we will query the information of each Nmm until we find a Nmm that gives us data
        Iterator iter = nmmList.iterator();
        // The first Nmm that returns a non-empty map wins. Later Nmms are not consulted even if
        // the chosen map lacks the requested key.
        while (iter.hasNext()) {
            Nmm nmm  = (Nmm)iter.next();
            // Get data about this Nmm object
            Map mapExtendedData = getExtendedDataFromNmm(nmm, unit, infoList);
            if (mapExtendedData != null && mapExtendedData.isEmpty() == false) {
                return mapExtendedData;
            }
        }
        return null;        
    }

    /**
     * Gets the list of Nmms that might have data for this unit.
     *  
     * @param unit
     * @return
     */
    private static List getNmmsForUnit(Unit unit) {
        // On SQLException the Nmms gathered so far are returned and only a warning is logged, so a
        // partial or empty list can reach the caller.
        List nmmList = new ArrayList();
        try {
            // Get the list of connectio path objects associated with a unit
            // We need to figure the list of Nmms associated with this connection objects.
            List connPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(unit);
            // Is there is any connection path to displace the list of information about
            if (connPathList.size() == 0) {
                // There is no connection path to display
                // Get the list of Nmms made from the unit
                nmmList = getPrimaryAndNonPrimaryNmms(unit);
                // Get out of method
                return nmmList;
            }
            // Cycle through the given list of connection paths                            
            Iterator iterConnPaths = connPathList.iterator();
            // Each path contributes the Nmms of its user-side unit. Duplicates are removed by
            // uniqueId, so the list order is the order of first appearance.
            while (iterConnPaths.hasNext()) {
                ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                // Get the list of Nmm to display for this unit
                Unit userSideUnit = cp.getUserSideUnit();
                List primaryAndNonPrimaryNmmList = getPrimaryAndNonPrimaryNmms(userSideUnit);
                Iterator iterNmms = primaryAndNonPrimaryNmmList.iterator();
                while (iterNmms.hasNext()) {
                    Nmm nmm = (Nmm)iterNmms.next();
                    // Make sure this Nmm has not already been added to the master nmm list
                    if (isNmmInList(nmm, nmmList) == false) {
                        nmmList.add(nmm);
                    }
                }
            }
            // If this a unit that was captured from an appliance , then the Nmm list created
            // from this unit might have data about this unit
            if (unit.isAppliance() || unit.isController()) {
                // Appliances and controllers also add their own Nmms, after the path Nmms, so
                // those are tried last.
                List nmmListFromController = getPrimaryAndNonPrimaryNmms(unit);
                Iterator iterNmms = nmmListFromController.iterator();
                while (iterNmms.hasNext()) {
                    Nmm nmm = (Nmm)iterNmms.next();
                    // Make sure this Nmm has not already been added to the master nmm list
                    if (isNmmInList(nmm, nmmList) == false) {
                        nmmList.add(nmm);
                    }
                }                
            }
        }
        catch (SQLException sql) {
            M_LOGGER.log(Level.WARNING, CNAME + "Unable to get Nmms for unit: " + unit.getName());
        }    
        return nmmList;
    }

    /**
     * Gets the primay Nmm associated with this unit and all the non-primary Nmms associated
     * with this unit.
     * @param unit The unit in question
     * @return The list of primary and non primary Nmms associated with this unit
     */
    private static List getPrimaryAndNonPrimaryNmms(Unit unit) {
        // The primary Nmm, if any, is always first. Each non-primary Nmm with the same uniqueId is
        // skipped.
        List nmmList = new ArrayList();
        // First, get the primary Nmm. This is the one associated directly with
        // this unit
        Nmm primaryNmm = unit.getPrimaryNmm();
        if (primaryNmm != null) {
            nmmList.add(primaryNmm);
        }            
        // Now get the non-primary Nmm associated with this unit and fill the list.
        Nmm[] nmms = unit.getNmms();
        for (int nIndex=0; nIndex<nmms.length; nIndex++) {
            Nmm nmm = nmms[nIndex];
            // Make sure we don't repeat the primary Nmm
            if (primaryNmm != null && isTheSameNmms(nmm, primaryNmm)) {
                continue;
            }
            nmmList.add(nmm);
        }
        // Return the list of Nmm for this unit
        return  nmmList;
    }
    
    /**
     * Verifies if two Nmms are the same. 
     * 
     * @param firstNmm First Nmm object
     * @param secondNmm Second Nmm object
     * @return true if they represent the same Nmm, false otherwise
     */
    private static boolean isTheSameNmms(Nmm firstNmm, Nmm secondNmm) {
        // Identity is the "uniqueId" id only. Two Nmms whose ids are both null are never equal, so
        // neither is filtered as a duplicate.
        String szFirstNmmUniqueId   = firstNmm.getId("uniqueId");
        String szSecondNmmUniqueId  = secondNmm.getId("uniqueId");
        if (szFirstNmmUniqueId != null && szSecondNmmUniqueId != null && szFirstNmmUniqueId.equals(szSecondNmmUniqueId)) {
            return true;
        }
        else {    
            return false;
        }
    }

    /**
     * Verifies if a Nmm is present in the given list of rows
     * @param nmm
     * @param nmmList
     * @return
     */
    private static boolean isNmmInList(Nmm nmm, List nmmList) {
        // This is a linear scan, making deduplication quadratic in the number of Nmms.
        Iterator iter = nmmList.iterator();
        while (iter.hasNext()) {
            Nmm nmmInList = (Nmm)iter.next();
            if (isTheSameNmms(nmm, nmmInList)) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Gets extended data from a Nmm object
     * @param nmm
     * @param unit
     * @param infoList
     * @return
     */    
    private static Map getExtendedDataFromNmm(Nmm nmm, Unit unit, List infoList) {
        // Get extended information about the unit. Extended information is vendor-specific information
        // retrieved from a plug-in
        try {
            // Find out if sdk plug-in offers this service
            boolean bIsMethodSupported = NmmInterfaceHelper.isMethodSupported(nmm,
                    ConfigManagementInterface.class, "getExtendedData");
            // This check avoids calling into a plug-in that lacks getExtendedData. Returning null
            // makes the caller move on to the next Nmm.
            if (bIsMethodSupported == false) {
                // This plug-in does not support this service
                return null;
            }
            // Get the controller map for the nmm object given
            Map controllerMap = NmmConnectionPathHelper.getControllerMap(nmm, unit, unit);
            // Get the target map for the unit given
            Map targetMap = NmmConnectionPathHelper.getTargetMap(nmm, unit, unit);
            // Get the info map for the infos listed
            Map infoMap = getExtendedDataInfoMap(infoList);
            // Now get the extended data
            Map extendedDataMap = NmmInterfaceHelper.getConfigManagementInterface(nmm).getExtendedData(controllerMap, targetMap, infoMap);
            // The plug-in result is passed through unchanged. It may be null or empty, and both
            // cases lead the caller to try the next Nmm.
            return extendedDataMap;
        } catch (NmmOperationException noe) {
            M_LOGGER.log(Level.WARNING, CNAME + "Unable to get extended data for unit from plug-in");
            return null;
        } catch (DSViewException de) {
            M_LOGGER.log(Level.WARNING, CNAME + "Unable to get extended data for unit from dsview");
            return null;
        }            
    }
    
    /**
     * Generates the info map for extended data retrieval
     * 
     * @param infoList
     * @return
     */
    private static Map getExtendedDataInfoMap(List infoList) {
        // The infoList argument is not used. Every supported constant is always requested, and the
        // caller then picks the requested key out of the full result.
        Map infoMap = new HashMap();
        // The sub map for each type of extended data
        List listPower = new ArrayList();
        List listEnv = new ArrayList();
        List listDataProperty = new ArrayList();

        List dataPowerConstantsList      = getDataPowerConstants();
        List dataEnvConstantsList        = getDataEnvironmentConstants();
        List dataPropertyConstantsList   = getDataPropertyConstants();
        
        // Fill the map with all of our supported metrics
        infoMap.put("AvctPowerInfo", dataPowerConstantsList);
        infoMap.put("AvctEnvironmentInfo", dataEnvConstantsList);
        infoMap.put("AvctDataPropertyInfo", dataPropertyConstantsList);

        // Request for current readings
        infoMap.put("avctDataCurrentValues", Boolean.TRUE);

        // The map is wrapped so the plug-in cannot alter it. The power list inside is not wrapped,
        // unlike the other two.
        return Collections.unmodifiableMap(infoMap);
    }    

    /**
     * Gets the list of power constants
     * @return All of the power constants
     */
    private static List getDataPowerConstants() {
        List list = new ArrayList();
        for (int nIndex=0; nIndex<m_szDataPowerConstants.length; nIndex++) {
            list.add(m_szDataPowerConstants[nIndex]);
        }
        return list;
    }    

    /**
     * Gets the list of environment constants
     * @return All of the environment constants
     */
    private static List getDataEnvironmentConstants() {
        List list = new ArrayList();
        for (int nIndex=0; nIndex<m_szDataEnvConstants.length; nIndex++) {
            list.add(m_szDataEnvConstants[nIndex]);
        }
        // The list is wrapped as unmodifiable, although each call still builds a new copy of the
        // array.
        return Collections.unmodifiableList(list);
    }    

    /**
     * Gets the list of data property constants
     * @return All of the data property constants
     */
    private static List getDataPropertyConstants() {
        List list = new ArrayList();
        for (int nIndex=0; nIndex<m_szDataPropertyConstants.length; nIndex++) {
            list.add(m_szDataPropertyConstants[nIndex]);
        }
        return Collections.unmodifiableList(list);
    }  
    
    /**
     * Gets the value from the map for each info listed.
     *
     * @param mapExtendedData The extended data required
     * @param infoList The list of infos required
     * @return The list of info values associated with the infos. If the value is not known, the element
     * is set to an empty string (and not omitted)
     */
    private static List getInfoValues(Map mapExtendedData, List infoList) {
        List infoValueList = new ArrayList();
        // Get the info values for each info given
        Iterator iter = infoList.iterator();
        while (iter.hasNext()) {
            String szInfo = (String)iter.next();
            String szInfoValue = getInfoValueFromExtendedData(mapExtendedData, szInfo);
            // A missing value becomes "", so the output list stays aligned index by index with
            // infoList.
            if (szInfoValue != null) {
                // This info value corresponds to the given info, so we add it to our info value
                // list.
                infoValueList.add(szInfoValue);
            }
            else {
                infoValueList.add("");
            }
        }
        return infoValueList;
    }

    /**
     * Gets the info value from the map given for the given info. The info is either a plain info key
     * or of the form: type.subType.subTypeIndex, where the sub type is a phase, a circuit or a sensor.
     * 
     * @param extendedDataMap The extended data
     * @param szInfo The info to retrieve the info value from
     * @return The value of the info string or null in case the info string given could not be found.
     */
    private static String getInfoValueFromExtendedData(Map extendedDataMap, String szInfo) {
        // First determine if we have to first verify the index in the map or not
        int nDotIndex = szInfo.indexOf(DOT_SEPARATOR);
        if (nDotIndex != -1) {
            StringTokenizer st = new StringTokenizer(szInfo, DOT_SEPARATOR);
            // This mirrors the three-token rule in isValidMetricName. With fewer or more tokens
            // the method returns null.
            if (st.countTokens() != 3) {
                return null;
            }
            String szType = st.nextToken();
            String szSubType = st.nextToken();
            String szIndex = st.nextToken();
            // Get the info value base on the given index
            return getInfoValueBasedOnIndex(extendedDataMap, szType, szSubType, szIndex);
        }
        // No index in string
        return getInfoValueWithoutIndex(extendedDataMap, szInfo);
    }
    
    /**
     * Gets the info value based on the given index. This should be only used to retrieve information about
     * phases, circuits or sensors.
     * 
     *      MAP LEVEL 1 (AvctPowerInfo, AvctEnvironmentInfo, AvctDataPropertyInfo)
     *           MAP LEVEL 2 (avctPowerPerPhase, avctPowerPerCircuit, avctEnvXXX)
     *               MAP LEVEL 3 (index -> level 4 map for power, index -> sensor value for environment)
     *                    MAP LEVEL 4 (avctPowerXXX)
     *                   
     * @param firstLevelMap The map
     * @param szType The first level type
     * @param szSubType The second level 
     * @param szIndex The third level
     * @return The info value or null if none is found
     */
    private static String getInfoValueBasedOnIndex(Map firstLevelMap, String szType, String szSubType, String szIndex) {
        // The only type of data that we get based on an index of a uuid is either the power data (phase
        // or circuit) or the environment data (sensor)
        if (szSubType.equals(SUBTYPE_PHASE)) {
            // Get the power data (this is the 2nd level map)
            Map secondLevelMap = (Map)firstLevelMap.get("AvctPowerInfo");
            if (secondLevelMap != null) {
                // This is the 3rd level map
                Map thirdLevelMap = (Map)secondLevelMap.get("avctPowerPerPhase");
                if (thirdLevelMap != null) {
                    // This is the 4th level map
                    Map fourthLevelMap = (Map)thirdLevelMap.get(szIndex);
                    if (fourthLevelMap != null) {
                        // For phases and circuits the type is the key inside the per-index map,
                        // for example "avctPowerAmps.Phase.2" reads
                        // avctPowerPerPhase["2"]["avctPowerAmps"]. The index is a string key, not
                        // a number.
                        return (String)fourthLevelMap.get(szType);
                    }
                }
            }
        }
        else if (szSubType.equals(SUBTYPE_CIRCUIT)) {
            // Get the power data (this is the 2nd level map)
            Map secondLevelMap = (Map)firstLevelMap.get("AvctPowerInfo");
            if (secondLevelMap != null) {
                // This is the 3rd level map
                Map thirdLevelMap = (Map)secondLevelMap.get("avctPowerPerCircuit");
                if (thirdLevelMap != null) {
                    // This is the 4th level map
                    Map fourthLevelMap = (Map)thirdLevelMap.get(szIndex);
                    if (fourthLevelMap != null) {
                        return (String)fourthLevelMap.get(szType);
                    }
                }
            }
        }
        else if (szSubType.equals(SUBTYPE_SENSOR)) {
            // Get the environment data (this is the 2nd level map)
            Map secondLevelMap = (Map)firstLevelMap.get("AvctEnvironmentInfo");
            if (secondLevelMap != null) {
                // This is the 3rd level map
                Map thirdLevelMap = (Map)secondLevelMap.get(szType);
                if (thirdLevelMap != null) {
                    // This is the 4th level map where we find directly the sensor value
                    return (String)thirdLevelMap.get(szIndex);
                }
            }
        }
        return null;
    }    
    
    /**
     * Gets the info value without the index. This method can be used with non-index based information (i.e everything
     * but avctPowerPerPhase and avctPowerPerCircuit) 
     * 
     * @param firstLevelMap The map
     * @param szInfo The info without the .COMPONENT-N suffix
     * @return The info matching the info or null in case there isn't one
     */
    private static String getInfoValueWithoutIndex(Map firstLevelMap, String szInfo) {
         // Get the power data (this is the 2nd level map)
        Map secondLevelMap = (Map)firstLevelMap.get("AvctPowerInfo");
        // Lookups run in a fixed order: overall power first, then data properties, then
        // environment aggregates. The first non-null value wins.
        if (secondLevelMap != null) {
            // This is the 3rd level map
            Map thirdLevelMap = (Map)secondLevelMap.get("avctPowerOverall");
            if (thirdLevelMap != null) {
                // This is the 4th level map where we find directly the power value
                String szInfoValue = (String)thirdLevelMap.get(szInfo);
                if (szInfoValue != null) {
                    return szInfoValue;
                }
            }
        }
        // Get the model and vendor property information
        secondLevelMap = (Map)firstLevelMap.get("AvctDataPropertyInfo");
        if (secondLevelMap != null) {
            // This the map where we find directly the data property value
            String szInfoValue = (String)secondLevelMap.get(szInfo);
            if (szInfoValue != null) {
                return szInfoValue;
            }
        }
        // Get the environment data (this the 2nd level map)
        secondLevelMap = (Map)firstLevelMap.get("AvctEnvironmentInfo");
        if (secondLevelMap != null) {
            // This is the 3rd level map
            Map thirdLevelMap = (Map)secondLevelMap.get(szInfo);
            // An environment constant that matches none of the branches below falls through to
            // null.
            if (thirdLevelMap != null) {
                // The thermal sensors
                if (szInfo.equals("avctEnvTempC") || szInfo.equals("avctEnvHumidity")) {
                    // The value is an overall value representing the highest temperature/humidity
                    return getHighestValue(thirdLevelMap);
                }
                // The airflow sensors
                else if (szInfo.equals("avctEnvAirflow")) {
                    // The value is an overall value representing the lowest status
                    return getSensorStatus(thirdLevelMap, SENSOR_STATUS_INACTIVE);
                }
                // All other sensors
                else if (szInfo.equals("avctEnvWaterSensor") || 
                         szInfo.equals("avctEnvDoorSensor") ||
                         szInfo.equals("avctEnvSecuritySensor") ||
                         szInfo.equals("avctEnvSmokeDetector") ||
                         szInfo.equals("avctEnvDryContactSensor") ||
                         szInfo.equals("avctEnvVoltageSensor")) {
                    // The value is an overall value representing the highest status
                    return getSensorStatus(thirdLevelMap, SENSOR_STATUS_ACTIVE);
                }
            }
        }
        return null;
    }
    
    /**
     * Gets the highest info value of all of the info values contained in the map. This assumes that
     * all of the values contained in the map are of type float.
     *
     *      MAP (UUID1 -> TempVal1, UUID2 -> TempVal2, UUID3 -> TempVal3...)
     *                      
     * @param dataMap The map to use
     * @return The highest value of the info. If there is no entry, then Float.MIN_VALUE is returned.
     */
    private static String getHighestValue(Map dataMap) {
        // The highest value of all of the entries in the map.
        Float fHighestValue = new Float(Float.MIN_VALUE);
        Iterator iter = dataMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            String szKey = (String)me.getKey();
            String szValue = (String)me.getValue();
            // Convert to a float value
            Float fValue = new Float(szValue);
            if (fValue.compareTo(fHighestValue) > 0) {
                fHighestValue = fValue;
            }
        }
        // Return the highest value
        return "" + fHighestValue;
    }
    
    /**
     * Gets the sensor status.
     * 
     * Let A be the number of active sensors
     * Let B be the number of inactive sensors
     * Let N be the total number of sensors
     * 
     * If (A == N) the status is "active"
     * If (B == N) the status is "inactive"
     * If neither of the two cases is true, then the status is "default_status
     * 
     * @param szDefaultStatus The default status to use when there is no active or
     * inactive sensor.
     */
    private static String getSensorStatus(Map dataMap, String szDefaultStatus) {
        int nNumActive   = 0;
        int nNumInactive = 0;
        Iterator iter = dataMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            String szKey = (String)me.getKey();
            String szValue = (String)me.getValue();
            // The status of the sensor
            if (szValue.equals(SENSOR_STATUS_ACTIVE)) {
                nNumActive++;
            }
            if (szValue.equals(SENSOR_STATUS_INACTIVE)) {
                nNumInactive++;
            }
         }
        // An empty map makes both counts equal to size 0, so the method returns "active".
        int nNumStatus = dataMap.size();
        if (nNumActive == nNumStatus) {
            return SENSOR_STATUS_ACTIVE;
        }
        else if (nNumInactive == nNumStatus) {
            return SENSOR_STATUS_INACTIVE;
        }
        else {
            return szDefaultStatus;
        }
    }

	/**
	 * The lookup tries the oid, then the name, then the address string, and finally the address
	 * resolved through DNS. All lookups are restricted to lDomainId. The first match returns at
	 * once.
	 */
	public static Unit getUnitInDbase(UnitIdType uidtype, long lDomainId) throws RemoteException 
    {
    	Unit unit = null;
		String 		szId  				= uidtype.getOid();
    	
    	// Try to get unit by oid
    	if (szId != null && szId.length() > 0) 
        {
 			try 
            {
 				// A non-numeric oid makes new Long throw. This fails the whole request without
 				// falling back to the name or address.
 				unit = Unit.find("m_lDomainId = ? AND m_lOid = ?", new Object[] {new Long(lDomainId), new Long(szId)});
 				if (unit != null) 
                {
 			    	return unit;
 				}
 			} 
 			catch (SQLException sqle) 
             {
 			    M_LOGGER.log(Level.SEVERE, "Unable to get unit by Oid from the database: " + szId);
 			    throw WebServiceHelper.createFault(FaultType.SystemError, FAULT_STRING_INVALID_ID);
 			}
 			catch (NumberFormatException nfe) 
            {
 			    M_LOGGER.log(Level.SEVERE, "Unable to convert unit Oid to a long value: " + szId);
 			    throw WebServiceHelper.createFault(FaultType.SystemError, FAULT_STRING_INVALID_ID);
 			}
 		}
 		// Try to get unit by name    	
 		try
        {
 			szId = uidtype.getName();
    		if (szId != null && szId.length() > 0) 
            {
    			unit = Unit.find("m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(lDomainId), szId});
    			if (unit != null) 
                {
    				return unit;
    			}
    		}
 		}
 		catch (SQLException sqle) 
         {
 		    M_LOGGER.log(Level.SEVERE, "Unable to get unit by Name from the database: " + szId);
 		    throw WebServiceHelper.createFault(FaultType.SystemError, FAULT_STRING_INVALID_PARAM);		    
 		}
 		// Try to get unit by address
 		try
        {
 			// szId is reused. From here on it holds the address, and the DNS step below depends on
 			// that.
 			szId = uidtype.getAddress();
    		if (szId != null && szId.length() > 0)
            {
    			unit = Unit.find("m_lDomainId = ? AND m_szIpAddress = ?", new Object[] {new Long(lDomainId), szId});
    			if (unit != null) 
                {
    				return unit;
    			}
    		}
 		}
 		catch (SQLException sqle) 
        {
 		    M_LOGGER.log(Level.SEVERE, "Unable to get unit by Address from the database: " + szId);
 		    throw WebServiceHelper.createFault(FaultType.SystemError, FAULT_STRING_INVALID_PARAM);
 		}
		    		    		 
 		// If not successful, try to look up by ip address 
 		if (unit == null && szId != null && szId.length() > 0) 
        {
 			// Try to convert name to InetAddress 
 			try 
            {
    			// Convert IP address to InetAddress object
    			InetAddress ia = InetAddress.getByName(szId);
    			// First, try host address
    			unit = Unit.find("m_lDomainId = ? AND m_szIpAddress = ?", new Object[] {new Long(lDomainId), ia.getHostAddress()});
    			if (unit != null) 
                {
    				return unit;
    			}
    			else
                {
    				// Try canonical host name		
    				unit = Unit.find("m_lDomainId = ? AND m_szIpAddress = ?", new Object[] {new Long(lDomainId), ia.getCanonicalHostName()});
    				// A match on the canonical host name is not returned here. It drops through
    				// and is returned by the final return below.
    				if (unit == null) 
                    {   
    					// Can't find this unit
    					return unit;
    				}
    			}
			}
 			catch (SQLException sqle) 
             {
 			    M_LOGGER.log(Level.SEVERE, "Unable to get unit by host name from the database: " + szId);
 			    throw WebServiceHelper.createFault(FaultType.SystemError, FAULT_STRING_INVALID_PARAM);
			} 
 			catch (UnknownHostException uhe)
            {
 			    // A name that cannot be resolved becomes a SystemError fault instead of a "not
 			    // found" null.
 			    M_LOGGER.log(Level.WARNING, "IP address of a host could not be determined.");
 			    throw WebServiceHelper.createFault(FaultType.SystemError, FAULT_STRING_INVALID_PARAM);
			}
		}  
 		return unit; 		
 	}	
}
