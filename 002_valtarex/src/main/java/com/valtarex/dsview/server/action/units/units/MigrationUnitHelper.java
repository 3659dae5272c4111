package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class has one or more functions related to migrating units. It should
 * contain functions that are migration-specific only.
 */
public class MigrationUnitHelper implements DSViewConstantsInterface
{
    public static final String TRACE_CONTEXT = "MigrationUnitHelper";

    /**
     * Adds a unit to the database.
     * 
     * @param du the discovered unit
     * @param user the user who started the request
     * @param tzm
     * @param unitList receives the newly added unit
     * @return the new unit
     */
    public static Unit addDiscoveredUnit(DiscoveredUnit du, User user,
                                         TransactionManager tzm,
                                         ArrayList unitList)
                                                            throws SQLException,
                                                            ExceptionRequestFailed
    {
        Unit unit = GlobalInjectService.getService(Unit.class);
        unit.setName(du.getName());
        unit.setDomainId(user.getActiveDomainId());
        unit.setDSViewServer(DSViewServer.getThisServer());
        String szProp;
        List catList = Utils.stringToNumList(du.getProperty("category"));
        unit.setType(du.getType());
        unit.setIpAddress(du.getAddress());
        // Category 2 marks a target device and sets icon 1; category 1 sets the model number from
        // the display type, which a modelNumber property read later replaces.
        if (catList.contains(2))
        {
            unit.setIcon(1); // set as target device
        }
        if (catList.contains(1))
        {
            unit.setModelNumber(unit.getDisplayType());
        }
        szProp = du.getProperty("assetTag");
        if (szProp != null)
        {
            unit.setAssetTagNumber(szProp);
        }
        szProp = du.getProperty("modelNumber");
        if (szProp != null)
        {
            unit.setModelNumber(szProp);
        }
        szProp = du.getProperty("partNumber");
        if (szProp != null)
        {
            unit.setPartNumber(szProp);
        }
        szProp = du.getProperty("serialNumber");
        if (szProp != null)
        {
            unit.setSerialNumber(szProp);
        }
        szProp = du.getProperty("sysContact");
        if (szProp != null)
        {
            unit.setFirstContactName(szProp);
        }
        szProp = du.getProperty("sysDescr");
        if (szProp != null)
        {
            unit.setDescription(szProp);
        }
        szProp = du.getProperty("migrationNeeded");
        // Only the exact string "true" marks the unit as needing migration; other values and
        // absence leave the status unchanged.
        if (szProp != null && szProp.equals("true"))
        {
            unit.setMigrationStatus(1); // indicate migration is needed
        }
        szProp = du.getProperty("serialPortTotal");

        // The unit is saved before its categories are added, then saved again after them.
        unit.save(tzm);
        unit.addCategories(tzm, catList);
        unit.save(tzm);

        // The unit is added to the caller's list only after both saves have succeeded.
        unitList.add(unit);
        return unit;
    }

    /**
     * Generates a new unit name by adding an uniquifier suffix.
     * 
     * @param szCurrentName
     * @param user
     * @param tzm
     * @return a name not yet used in the user's active domain
     * @throws SQLException
     */
    public static String generateNewName(String szCurrentName, User user,
            TransactionManager tzm) throws SQLException
    {
        Unit unit = null;
        int nInx = 1;
        // Only the text after the last '~' is read as a counter. For "rack~3" the search starts at
        // "rack~4"; for "a~b" the parse fails, the name stays whole and the search starts at
        // "a~b~1".
        int nIdx = szCurrentName.lastIndexOf('~');

        // if there is already a suffix, increment it and remove suffix from name
        if (nIdx != -1)
        {
            try
            {
                nInx = Integer.parseInt(szCurrentName.substring(nIdx + 1)) + 1;
                szCurrentName = szCurrentName.substring(0, nIdx);
            }
            catch (NumberFormatException nfe)
            {
            }
        }
        String szNewName;
        do
        {
            // add suffix to name, truncating the name to at most 64 characters
            String szSuffix = "~" + Integer.toString(nInx++);
            // Names are kept to 64 characters by cutting the base name, never the suffix. A
            // 63-character base with "~12" keeps its first 61 characters plus "~12".
            if (szCurrentName.length() + szSuffix.length() > 64)
            {
                szNewName = szCurrentName.substring(0, 64
                        - szSuffix.length())
                        + szSuffix;
            }
            else
            {
                szNewName = szCurrentName + szSuffix;
            }

            // see if the new unit name is free
            unit = Unit.find(tzm,
                    "m_szName = ? AND m_lDomainId = ?",
                    new Object[]
                    { new String(szNewName),
                            new Long(user.getActiveDomainId()) });
        }
        while (unit != null);
        return szNewName;
    }

    /**
     * Adds a unit (if not already in the database) and all connected devices
     * (user and target side units if they too are not already in the database).
     * 
     * @param du
     * @param unit
     * @param user the user who started the request
     * @return Unit referencing the unit in the database
     */
    public static Unit addConnectedDevices(DiscoveredUnit du, Unit unit,
            User user, TransactionManager tzm,
            ArrayList unitList, boolean bDefaultName, boolean bMergeSameName, boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure)
            throws SQLException, ExceptionRequestFailed, NmmOperationException
    {
        // Each top-level call starts with an empty processed set, so tracking of already handled
        // units holds only within one call tree.
        return addConnectedDevices(du, unit, user, tzm, unitList, new HashSet(), bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure);
    }

    /**
     * Adds a unit (if not already in the database) and all connected devices
     * (user and target side units if they too are not already in the database).
     * 
     * @param du
     * @param unit
     * @param user the user who started the request
     * @return Unit referencing the unit in the database
     */
    public static Unit addConnectedDevices(DiscoveredUnit du, Unit unit,
            User user, TransactionManager tzm,
            ArrayList unitList, Set processedUnits, boolean bDefaultName, boolean bMergeSameName, boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure)
            throws SQLException, ExceptionRequestFailed, NmmOperationException
    {
        if (unit == null)
        {
            // A newly added unit is enrolled in its NMM unless its migrationNeeded property is
            // exactly "true"; an existing unit passed in is never enrolled again here.
            unit = addDiscoveredUnit(du, user, tzm, unitList);

            // if this unit is in an NMM, add it there too
            Nmm nmm = unit.getNmm();
            if (nmm != null)
            {
                // enroll the unit unless it still needs migration
                String szNeedsMigration = du.getProperty("migrationNeeded");
                if (szNeedsMigration == null
                        || !szNeedsMigration.equals("true"))
                {
                    EnrollmentFeatureInterface enrollmentFeature = (EnrollmentFeatureInterface) nmm
                            .getFeatureInterface("Enrollment");

                    try
                    {
                        if (enrollmentFeature != null)
                        {
                            Map configMap = new HashMap();
                            configMap.put("AvctClassification",
                                    "avctUnitProperties");
                            configMap.put("avctSecureMode", new Boolean(bSecure));

                            enrollmentFeature.enroll(tzm, unit, configMap);
                        }
                    }
                    catch (NmmOperationException noe)
                    {
                        // enrollment failure is a fatal error -- delete this unit
                        unit.delete(tzm);
                        throw noe;
                    }
                }
            }
        }

        // Connections are added for both new and existing units, so a merged unit also picks up
        // the discovered connections.
        addConnections(unit,
                       user,
                       du.getConnections().iterator(),
                       tzm,
                       unitList,
                       processedUnits, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure);

        return unit;
    }

    /**
     * Add unit connections to the database.
     * 
     * @param unit the user side unit
     * @param user
     * @param iter iterator over the discovered connections
     * @throws SQLException
     * @throws ExceptionRequestFailed
     */
    public static void addConnections(Unit unit, User user, Iterator iter,
            TransactionManager tzm, ArrayList unitList, Set processedUnits, boolean bDefaultName, boolean bMergeSameName, boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure)
            throws SQLException, ExceptionRequestFailed, NmmOperationException
    {
        // add all unit connections that have not already been added
        while (iter.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            DiscoveredUnit tsdu = dc.getTargetSideUnit();

            // Connections with status 1 are left out unless offline connections were requested.
            if (!bOfflineConn && dc.getConnectionStatus() == 1){
                continue;
            }
            if (dc.isCascadeKvmConnection())
            {
                String szTypeId = tsdu.getType();
                // If the type id is an empty string or it's equal to 0, it does not make sense for this connection and tsdu to be added to DSView
                if (szTypeId != null && ((szTypeId.length() == 0) || (szTypeId.length() > 0 && Integer.parseInt(szTypeId) == 0)))
                {
                    continue;
                }
            }
            Unit dbUnit = null;
            // if there is a target side unit and it is in the database, keep a
            // reference to it
            if (tsdu != null)
            {
                // The lookup runs even for units already processed, so a connection to a tsdu
                // added earlier in this pass still finds the new row by its (possibly renamed)
                // name.
                dbUnit = Unit.find(tzm,
                        "m_szName = ? AND m_lDomainId = ?", new Object[]
                        { tsdu.getName(), new Long(user.getActiveDomainId()) });

                // add target side unit to the database if it has not already
                // been added
                if (!processedUnits.contains(tsdu))
                {
                    // target side unit is in the database
                    if (dbUnit != null)
                    {
                        // Merging needs the flag and both the discovered unit and the stored unit
                        // of the same name to be target devices; it reuses the stored unit and
                        // recurses into it.
                        if (bMergeSameName && isTargetDevice(tsdu) && isTargetDevice(dbUnit))
                        {
                            // merge this unit into the matching unit in the database
                            processedUnits.add(tsdu);
                            dbUnit = addConnectedDevices(tsdu, dbUnit, user, tzm, unitList, processedUnits, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure);
                        }
                        else if (bDefaultName || !tsdu.isDefaultName())
                        {
                            // generate a new name and add this new unit to the database
                            String szNewName = generateNewName(tsdu.getName(), user, tzm);                            
                            tsdu.setProperty("name", szNewName);                                                        
                            processedUnits.add(tsdu);
                            dbUnit = addConnectedDevices(tsdu, null, user, tzm, unitList, processedUnits, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure);
                        }
                    }
                    // target side unit is not in the database
                    else
                    {
                        // This compares the sub-category text, so equal text built at run time
                        // also matches.
                        if("2".equals(tsdu.getCascadeDeviceSubCategory()))//if its a virtual media, we should always add it to the database.
                        {
                            processedUnits.add(tsdu);
                            dbUnit = addConnectedDevices(tsdu, null, user, tzm, unitList, processedUnits, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure);
                        }
                        else if( (bAddKVMCascades || !"1".equals(tsdu.getCascadeDeviceSubCategory()))
                               &&       
                               (bDefaultName || !tsdu.isDefaultName())
                        )  
                        {
                            processedUnits.add(tsdu);
                            dbUnit = addConnectedDevices(tsdu, null, user, tzm, unitList, processedUnits, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure);
                        }
                    }
                }
            }

            // add the connection if it has a type; duplicates are skipped
            if (dc.getConnectionType() != -1)
            {
                UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
                uc.setType(dc.getConnectionType());
                uc.setUserSideUnitId(unit.getOid());
                uc.setUserPort(dc.getUserSidePort());
                uc.setUserPortLabel(dc.getUserSideLabel());
                uc.setConnectionId(dc.getConnectionId());
                uc.setConnectionRelationshipType(dc.getConnectionRelationshipType());
                if (dbUnit != null)
                {
                    uc.setTargetSideUnitId(dbUnit.getOid());
                    uc.setTargetPort(dc.getTargetSidePort());
                    uc.setTargetPortLabel(dc.getTargetSideLabel());
                }
                else
                {
                    // With no target unit, both target id and port are -1, and the duplicate check
                    // below matches on these same -1 values.
                    uc.setTargetSideUnitId(-1);
                    uc.setTargetPort(-1);
                }
                // A connection is a duplicate when user unit, user port, connection id, target
                // unit and target port all match; type, labels and relationship type are not
                // compared.
                int inUseCount = UnitConnection.count(tzm,
                        "m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? " +
                        "AND m_lTargetSideUnitId = ? " +
                        "AND m_nTargetPort = ?",
                        new Object[] { new Long(uc.getUserSideUnitId()), new Integer(uc.getUserPort()),  uc.getConnectionId(), 
                        new Long(uc.getTargetSideUnitId()), new Integer(uc.getTargetPort())});
                if(inUseCount == 0)
                {
                    uc.save(tzm);
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "Not adding duplicate unit connection to database: " +
                            "unit(" + unit.getName() +
                            "), user side port(" + uc.getUserPort() + 
                            "), target side port(" + uc.getTargetPort() + ").");                 
                }
            }
        }
    }

    /**
     * check if a cascade device exists
     * 
     * @param du
     * @param nLevel
     * @param nConnType
     * @return true if a connection of type nConnType is found below du
     */
    private static boolean checkForCascadeDevice(DiscoveredUnit du,
            int nLevel, int nConnType)
    {
        // Level 1 is the root: only its cascade connections are followed. Deeper levels follow all
        // connections and return true as soon as one has type nConnType.
        nLevel++;

        // process cascade connections for root unit
        if (nLevel == 1)
        {
            List connList = du.getCascadeConnections();

            // if we aren't doing a cascade, we are done
            if (connList.isEmpty())
            {
                return false;
            }

            Iterator iter = connList.iterator();
            while (iter.hasNext())
            {
                DiscoveredConnection dc = (DiscoveredConnection) iter.next();
                DiscoveredUnit tsdu = dc.getTargetSideUnit();

                if (checkForCascadeDevice(tsdu, nLevel, nConnType))
                {
                    return true;
                }
            }

            return false;
        }

        // A connection with no target side unit ends that branch with false rather than failing.
        if (du == null)
        {
            return false;
        }

        // process all connections for other levels
        List connList = du.getConnections();
        if (connList.isEmpty())
        {
            return false;
        }
        Iterator iter = connList.iterator();
        while (iter.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == nConnType)
            {
                return true;
            }

            DiscoveredUnit tsdu = dc.getTargetSideUnit();

            if (checkForCascadeDevice(tsdu, nLevel, nConnType))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the distinct connections on all appliance connection paths that
     * start at unit.
     * 
     * @param tzm
     * @param unit
     * @return list of UnitConnection
     * @throws SQLException
     */
    public static List getApplianceConnections(TransactionManager tzm,
            Unit unit) throws SQLException
    {
        List listConn = new ArrayList();

        // get the connection paths
        List listConnPaths = ConnectionPathHelper.getApplianceConnectionPaths(tzm, unit);

        // for each connection path collect all of its segments
        Iterator iter = listConnPaths.iterator();
        while (iter.hasNext())
        {
            ConnectionPath cp = (ConnectionPath) iter.next();

            for (int nSegment = 0; nSegment < cp.getLength(); nSegment++)
            {
                // get the connection on this segment and add it to the list
                UnitConnection uc = cp.getSegment(nSegment);
                // A connection shared by several paths is listed once, in the order first reached;
                // this relies on UnitConnection equality.
                if (!listConn.contains(uc))
                {
                    listConn.add(uc);
                }
            }
        }

        return listConn;
    }

    /**
     * Get a list of cascade connections.
     * 
     * @param tzm
     * @param unit
     * @return list of UnitConnection
     * @throws SQLException
     */
    public static List getCascadeConnections(TransactionManager tzm, Unit unit)
            throws SQLException
    {
        List connectionList = new ArrayList();
        List listApplianceConn = getApplianceConnections(tzm, unit);

        Iterator iter = listApplianceConn.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            if (uc.isCascadeConnection(tzm))
            {
                connectionList.add(uc);
            }
        }

        return connectionList;
    }

    /**
     * Get a list of power connections.
     * 
     * @param tzm
     * @param unit
     * @return list of UnitConnection
     * @throws SQLException
     */
    public static List getPowerConnections(TransactionManager tzm, Unit unit)
            throws SQLException
    {
        List connectionList = new ArrayList();
        List listApplianceConn = getApplianceConnections(tzm, unit);

        Iterator iter = listApplianceConn.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            // Type 3 is what this method treats as a power connection.
            if (uc.getType() == UnitConnection.TYPE_POWER)
            {
                connectionList.add(uc);
            }
        }

        return connectionList;
    }

    /**
     * Get a list of serial connections.
     * 
     * @param tzm
     * @param unit
     * @return list of UnitConnection
     * @throws SQLException
     */
    public static List getSerialConnections(TransactionManager tzm, Unit unit)
            throws SQLException
    {
        List connectionList = new ArrayList();
        List listApplianceConn = getApplianceConnections(tzm, unit);

        Iterator iter = listApplianceConn.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            // Type 2 is what this method treats as a serial connection.
            if (uc.getType() == UnitConnection.TYPE_SERIAL)
            {
                connectionList.add(uc);
            }
        }

        return connectionList;
    }

    /**
     * Get a list of non-cascade KVM connections.
     * 
     * @param tzm
     * @param unit
     * @return list of UnitConnection
     * @throws SQLException
     */
    public static List getNonCascadeKvmConnections(TransactionManager tzm,
            Unit unit) throws SQLException
    {
        List connectionList = new ArrayList();
        List listApplianceConn = getApplianceConnections(tzm, unit);

        Iterator iter = listApplianceConn.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            if (uc.isNonCascadeKvmConnection(tzm))
            {
                connectionList.add(uc);
            }
        }
        
        return connectionList;
    }
    
    private static boolean isTargetDevice(DiscoveredUnit du)
    {
        boolean bIsTargetDevice = false;
        
        if (du != null)
        {
            // a target device must have category of 2
            String szCategory = du.getCategory();
            if (szCategory != null)
            {
                // A category that is not a plain integer throws NumberFormatException; a null
                // category means not a target device.
                int nCategory = Integer.valueOf(szCategory).intValue();
                if (nCategory == 2)
                {
                    bIsTargetDevice = true;
                }
            }
        }
        
        return bIsTargetDevice;
    }
    
    /**
     * A null unit counts as not a target device.
     */
    private static boolean isTargetDevice(Unit unit) throws SQLException
    {
        boolean bIsTargetDevice = false;
        
        if (unit != null)
        {
            if (unit.isTargetDevice())
            {
                bIsTargetDevice = true;
            }
        }
        
        return bIsTargetDevice;
    }    
}
