/*
 * Imports discovered devices and their connections into the database as Unit and UnitConnection
 * records. addUnit decides whether a discovered device is merged into an existing unit with the
 * same name, renamed, or skipped. It then hands the device to addConnectedDevices, which creates
 * the unit when needed and passes each of the device's four connection lists to addConnections.
 * addConnections resolves each connection's target-side device by similar rules and recurses back
 * into addConnectedDevices, so one call imports a whole tree of connected devices. The
 * TransactionManager, and the unitList that collects newly created units, are passed through every
 * level of that recursion.
 */
package com.valtarex.dsview.server.service.importer.dsview2x;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DSView 2.x unit helper
 */
public class DSView2xUnitHelper
{
    /**
     * Tag for the trace lines logged by this class, for example the duplicate-connection message.
     */
    public static final String TRACE_CONTEXT = "DSView2xUnitHelper";

    public static final String DSVIEW2X_INTERNAL_ID_PARAMETER = "DSView2xInternalId";
    /**
     * addDiscoveredUnit stores the new unit's oid on the DiscoveredUnit under this key, as a
     * decimal string.
     */
    public static final String DSVIEW3X_UNIT_ID_PARAMETER = "DSView3xUnitId";

    /**
     * Method called to check if unit with address exists in database
     * 
     * @return boolean
     */
    public static boolean checkDbForUnitByAddress(String szAddress, TransactionManager tzm)
            throws SQLException
    {
        // Builds the message string only when tracing is on, so the lookup itself costs nothing
        // extra otherwise.
        if (Trace.isTraceEnabled()) {

            Trace.logInfo(TRACE_CONTEXT, "check db unit for "
                    + szAddress);
        }

        // The lookup is by IP address, unlike addUnit and addConnections, which look units up by
        // name.
        Unit unit = Unit.findByIpAddress(tzm, szAddress);

        return (unit != null);
    }

    /**
     * Builds a new Unit from a discovered device, saves it, and adds it to unitList. The
     * "category" property has to be a decimal integer, or parseInt throws NumberFormatException
     * before anything is saved.
     */
    public static Unit addDiscoveredUnit(DiscoveredUnit du, TransactionManager tzm,
            ArrayList unitList) throws SQLException, ExceptionRequestFailed
    {

        Unit unit = GlobalInjectService.getService(Unit.class);

        unit.setName(du.getName());
        // The domain comes from the active domain of the user bound to the current thread, so that
        // thread user has to be set before this is called.
        unit.setDomainId(User.getThreadUser().getActiveDomainId());
        unit.setDSViewServer(DSViewServer.getThisServer());

        /*
         * Set unit type based on category For consistent terminology in the API, I will talk only
         * in terms of Target devices, cascade deviced, power devices, and unkown devices. Target
         * devices and power devices are mostly static configurations.
         */
        int catType = Integer.parseInt(du.getProperty("category"));
        String szType = du.getType();
        // Category 2 gets unit type 27 and icon 1, and the type string is copied only when it is
        // present. For any other category the type string itself becomes the unit type. For
        // example, type "5" gives unit type 5. A type of "abc", or no type at all, makes parseInt
        // fail, and that is rethrown as ExceptionRequestFailed.
        if(catType == 2) {
            unit.setUnitType(27);
            if(szType != null) {
                unit.setType(szType);
            }
            unit.setIcon(1);
        } else {
            try {
                int nType = Integer.parseInt(szType);
                unit.setUnitType(nType);
            } catch(NumberFormatException nfe) {
                throw new ExceptionRequestFailed("Unit type must be an integer", nfe);
            }
            unit.setType(szType);
        }
        unit.setIpAddress(du.getAddress());
        // For category 1 the model number defaults to the display type worked out from the unit
        // type set just above. A "modelNumber" property is applied later and replaces that
        // default.
        if(catType == 1) {
            unit.setModelNumber(unit.getDisplayType());
        }
        String szProp = du.getProperty("assetTag");
        if(szProp != null) {
            unit.setAssetTagNumber(szProp);
        }
        szProp = du.getProperty("modelNumber");
        if(szProp != null) {
            unit.setModelNumber(szProp);
        }
        szProp = du.getProperty("partNumber");
        if(szProp != null) {
            unit.setPartNumber(szProp);
        }
        szProp = du.getProperty("serialNumber");
        if(szProp != null) {
            unit.setSerialNumber(szProp);
        }
        szProp = du.getProperty("sysContact");
        if(szProp != null) {
            unit.setFirstContactName(szProp);
        }
        szProp = du.getProperty("sysDescr");
        if(szProp != null) {
            unit.setDescription(szProp);
        }
        szProp = du.getProperty("serialPortTotal");

        // Do we need to check if existing, or can DB constraint handle it and we roll back?
        unit.save(tzm);

        // now set category flags once we have a unit id
        unit.addCategory(tzm, catType);

        // set parameter so we can back reference later
        du.setProperty(DSVIEW3X_UNIT_ID_PARAMETER, unit.getOid() + "");

        // update unit
        unit.save(tzm);

        // unitList gathers every unit this method creates, including units created deeper in the
        // recursion, so the caller gets all of them from one list.
        unitList.add(unit);

        return unit;
    }

    /**
     * Entry point for one discovered device. It returns the merged or new unit, or null when the
     * device is skipped. For example, if a unit named "Srv1" already exists, bMergeSameName is
     * false, and the discovered target "Srv1" has a non-default name, then the device is renamed
     * and added as a new unit.
     */
    public static Unit addUnit(DiscoveredUnit du, TransactionManager tzm,
            ArrayList unitList, boolean bDefaultName, boolean bMergeSameName, 
            boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure, 
            boolean bAddConnections)
         throws SQLException, ExceptionRequestFailed, NmmOperationException
    {
        Unit unit = null;
        Unit dbUnit = null;

        // Check for device existence in database.
        // An existing target device is merged when requested; otherwise the
        // device is renamed, or skipped if it keeps a default name.
        // If device does not exist in database but adding KVM cascades flag
        // is not set, then KVM cascaded units are skipped.
        dbUnit = Unit.find(tzm, "m_szName = ?", new Object[] { du.getName() });
        if(dbUnit != null) {
            // The parsed value is not kept. The call's only effect is to throw
            // NumberFormatException when the category is not a decimal integer, before any name
            // change.
            Integer.parseInt(du.getCategory());
            if(bMergeSameName && isTargetDevice(du) && isTargetDevice(dbUnit)) {
                unit = dbUnit;
            } else if(bDefaultName || !du.isDefaultName() || 
                    !isTargetDevice(du)) {
                String szNewName = UnitHelper.generateNewName(du.getName(), tzm);
                // The generated name replaces the "name" property, which addDiscoveredUnit later
                // copies into the new unit.
                du.setProperty("name", szNewName);
            } else {
                return(null);
            }
        } else {
            // These sub-category tests compare string contents.
            if(!"2".equals(du.getCascadeDeviceSubCategory())) {
               if(!bAddKVMCascades && 
                  "1".equals(du.getCascadeDeviceSubCategory())) {
                  return(null);
               }
               if(!bDefaultName && du.isDefaultName() && 
                  isTargetDevice(du)) {
                  return(null);
               }
            }
        }
        // unit is the existing database unit when merging, so only its connections are added. When
        // unit is null, a new unit is created first.
        unit = addConnectedDevices(du, unit, tzm, unitList, bDefaultName, bMergeSameName, 
                                   bAddKVMCascades, bOfflineConn, bSecure, bAddConnections);

        return unit;
    }

    /**
     * Creates the unit when none is given, then imports the serial, non-cascade KVM, power and
     * cascade connections, in that order. All four lists are given the same parent unit as their
     * user side.
     */
    public static Unit addConnectedDevices(DiscoveredUnit du, Unit unit,
            TransactionManager tzm, ArrayList unitList,
            boolean bDefaultName, boolean bMergeSameName, boolean bAddKVMCascades,
            boolean bOfflineConn, boolean bSecure, boolean bAddConnections)
              throws SQLException, ExceptionRequestFailed, NmmOperationException
    {
        // If unit is null, then add current device and set migration status.
        // If unit is NOT null, then add connected devices but DO NOT
        // set migration status.
        if(unit == null) {
           unit = addDiscoveredUnit(du, tzm, unitList);

           // The type check compares the unit's type string with the text "26", ignoring case.
           // Appliances of any other type get migration status 1; every other unit, including an
           // appliance of type "26", gets status 2.
           if(unit.isAppliance(tzm) &&
              !String.valueOf(26).equalsIgnoreCase(unit.getType())) {

               unit.setMigrationStatus(1);

           } else {

               unit.setMigrationStatus(2);
           }

           // Saves again so the migration status set above is stored. This is not done on the
           // merge path, where the unit passed in is left as it was.
           unit.save(tzm);           
        }

        List conns = du.getSerialConnections();
        addConnections(unit, conns.iterator(), tzm, unitList, bDefaultName,
                bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure, bAddConnections);

        conns = du.getNonCascadeKvmConnections();
        addConnections(unit, conns.iterator(), tzm, unitList, bDefaultName, 
                bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure, bAddConnections);

        conns = du.getPowerConnections();
        addConnections(unit, conns.iterator(), tzm, unitList, bDefaultName, 
                bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure, bAddConnections);

        conns = du.getCascadeConnections();
        addConnections(unit, conns.iterator(), tzm, unitList, bDefaultName,
                bMergeSameName, bAddKVMCascades, bOfflineConn, bSecure, bAddConnections);

        return unit;
    }

    /**
     * For each discovered connection, resolves or creates the target-side unit, then records a
     * UnitConnection from the given unit unless an identical row already exists. Target-side
     * devices are imported through addConnectedDevices, so their own connections are handled
     * recursively.
     */
    public static void addConnections(Unit unit, Iterator iter,
            TransactionManager tzm, ArrayList unitList, boolean bDefaultName,
            boolean bMergeSameName, boolean bAddKVMCascades, boolean bOfflineConn,
            boolean bSecure, boolean bAddConnections)
            throws SQLException, ExceptionRequestFailed, NmmOperationException
    {
        while(iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            DiscoveredUnit tsdu = dc.getTargetSideUnit();
            Unit dbUnit;

            // Connections with status 1 are skipped unless bOfflineConn is set. Skipped
            // connections get neither a target-side unit nor a connection row.
            if (!bOfflineConn && dc.getConnectionStatus() == 1)
                continue;

            if(dc.isCascadeKvmConnection()) {
                String szTypeId = tsdu.getType();
                // Cascade KVM connections whose target type is "" or "0" are skipped, while a null
                // type is let through. For example, "" and "0" skip, "12" continues, and a
                // non-numeric type such as "x" throws NumberFormatException.
                if(szTypeId != null && (szTypeId.length() == 0 ||
                   (szTypeId.length() > 0 && Integer.parseInt(szTypeId) == 0))) {
                    continue;
                }
            }
           dbUnit = null;
           // Check for device existence in database.
           // An existing target device is merged when requested; otherwise the
           // device is renamed, or skipped if it keeps a default name.
           // If device does not exist in database but adding KVM cascades flag
           // is not set, then KVM cascaded units are skipped.
           if(tsdu != null) {
                dbUnit = Unit.find(tzm, "m_szName = ?", new Object[] { tsdu.getName() });
                if(dbUnit != null) {
                    Integer.parseInt(tsdu.getCategory());
                    if(bMergeSameName && isTargetDevice(tsdu) && isTargetDevice(dbUnit)) {
                        // Merge case: the existing unit is kept, and only the target device's
                        // connections are added to it.
                        dbUnit = addConnectedDevices(tsdu, dbUnit, tzm, unitList, bDefaultName, 
                                                     bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                     bSecure, bAddConnections);
                     } else if(bDefaultName || !tsdu.isDefaultName() || 
                               !isTargetDevice(tsdu)) {
                        String szNewName = UnitHelper.generateNewName(tsdu.getName(), tzm);
                        tsdu.setProperty("name", szNewName);
                        // The renamed device is created as a new unit, together with its
                        // connections.
                        dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, bDefaultName, 
                                                     bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                     bSecure, bAddConnections);
                     } else {
                        // The target unit is left unresolved, so a connection row written below
                        // points at target -1.
                        dbUnit = null;
                     }
                } else {
                    // Sub-category "2" targets are always added.
                    if("2".equals(tsdu.getCascadeDeviceSubCategory())) {
                        // The target is not in the database: sub-category "1" is skipped unless
                        // bAddKVMCascades is set, and default-named targets are skipped unless
                        // bDefaultName is set. In both skip cases dbUnit stays null.
                        dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, bDefaultName, 
                                                     bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                     bSecure, bAddConnections);
                    } else if(bAddKVMCascades || !"1".equals(tsdu.getCascadeDeviceSubCategory())) {
                        if(bDefaultName || !tsdu.isDefaultName() || 
                           !isTargetDevice(tsdu)) {
                            dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, bDefaultName, 
                                                         bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                         bSecure, bAddConnections);
                        }
                    }
                }
            }

            // A row is written only when the connection has a type other than -1 and
            // bAddConnections is set. Otherwise only the target-side units are imported.
            if(dc.getConnectionType() != -1 && 
               bAddConnections) {
                UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
                
                uc.setType(dc.getConnectionType());
                uc.setUserSideUnitId(unit.getOid());
                uc.setUserPort(dc.getUserSidePort());
                uc.setUserPortLabel(dc.getUserSideLabel());
                uc.setConnectionId(dc.getConnectionId());
                if(dbUnit != null) {
                    uc.setTargetSideUnitId(dbUnit.getOid());
                    uc.setTargetPort(dc.getTargetSidePort());
                    uc.setTargetPortLabel(dc.getTargetSideLabel());
                } else {
                  // -1 for both the target unit and the target port marks a connection whose
                  // target was skipped or missing. No target label is set in this case.
                  uc.setTargetSideUnitId(-1L);
                  uc.setTargetPort(-1);
                }

                // Counts rows that match this connection on user unit, user port, connection id,
                // target unit and target port. Re-importing the same connection gives a count of
                // 1, so no second row is saved. Unresolved targets are matched on -1 as well.
                int inUseCount = UnitConnection.count(tzm, "m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? "
                        + "AND m_lTargetSideUnitId = ? AND m_nTargetPort = ?", 
                        new Object[] { new Long(uc.getUserSideUnitId()), 
                                       new Integer(uc.getUserPort()),
                                       uc.getConnectionId(),
                                       new Long(uc.getTargetSideUnitId()), 
                                       new Integer(uc.getTargetPort()) });

                if (inUseCount == 0) {
                    uc.save(tzm);
                } else{
                    Trace.logInfo(TRACE_CONTEXT, "Not adding duplicate unit connection to database: unit(" + unit.getName()
                            + "), user side port(" + uc.getUserPort()
                            + "), target side port(" + uc.getTargetPort() + ")." );
                }
            }
        }
    }

    /**
     * Handles one connection with the same target-resolution rules as the iterator overload, but
     * fills the caller's UnitConnection. It writes whenever the type is not -1, with no
     * bAddConnections check and no duplicate count.
     */
    public static void addConnections(Unit unit, DiscoveredConnection dc,
            TransactionManager tzm, UnitConnection uc, ArrayList unitList,
            boolean bDefaultName, boolean bMergeSameName, boolean bAddKVMCascades,
            boolean bOfflineConn, boolean bSecure, boolean bAddConnections)
            throws SQLException, ExceptionRequestFailed, NmmOperationException
    {
            DiscoveredUnit tsdu = dc.getTargetSideUnit();
            Unit dbUnit;

            // Returns instead of continuing, because there is only one connection to handle here.
            if (!bOfflineConn && dc.getConnectionStatus() == 1)
                return;

            if(dc.isCascadeKvmConnection()) {
                String szTypeId = tsdu.getType();
                if(szTypeId != null && (szTypeId.length() == 0 ||
                   (szTypeId.length() > 0 && Integer.parseInt(szTypeId) == 0))) {
                   return;
                }
            }
           dbUnit = null;
           // Check for device existence in database.
           // An existing target device is merged when requested; otherwise the
           // device is renamed, or skipped if it keeps a default name.
           // If device does not exist in database but adding KVM cascades flag
           // is not set, then KVM cascaded units are skipped.
           if(tsdu != null) {
                dbUnit = Unit.find(tzm, "m_szName = ?", new Object[] { tsdu.getName() });
                if(dbUnit != null) {
                    Integer.parseInt(tsdu.getCategory());
                    if(bMergeSameName && isTargetDevice(tsdu) && isTargetDevice(dbUnit)) {
                        dbUnit = addConnectedDevices(tsdu, dbUnit, tzm, unitList, bDefaultName, 
                                                     bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                     bSecure, bAddConnections);
                     } else if(bDefaultName || !tsdu.isDefaultName() || 
                               !isTargetDevice(tsdu)) {
                        String szNewName = UnitHelper.generateNewName(tsdu.getName(), tzm);
                        tsdu.setProperty("name", szNewName);
                        dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, bDefaultName, 
                                                     bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                     bSecure, bAddConnections);
                     } else {
                        dbUnit = null;
                     }
                } else {
                    if("2".equals(tsdu.getCascadeDeviceSubCategory())) {
                        dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, bDefaultName, 
                                                     bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                     bSecure, bAddConnections);
                    } else if(bAddKVMCascades || !"1".equals(tsdu.getCascadeDeviceSubCategory())) {
                        if(bDefaultName || !tsdu.isDefaultName() || 
                           !isTargetDevice(tsdu)) {
                            dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, bDefaultName, 
                                                         bMergeSameName, bAddKVMCascades, bOfflineConn, 
                                                         bSecure, bAddConnections);
                        }
                    }
                }
            }

            if(dc.getConnectionType() != -1) {
                uc.setType(dc.getConnectionType());
                uc.setUserSideUnitId(unit.getOid());
                uc.setUserPort(dc.getUserSidePort());
                uc.setUserPortLabel(dc.getUserSideLabel());
                uc.setConnectionId(dc.getConnectionId());
                if(dbUnit != null) {
                    uc.setTargetSideUnitId(dbUnit.getOid());
                    uc.setTargetPort(dc.getTargetSidePort());
                    uc.setTargetPortLabel(dc.getTargetSideLabel());
                } else {
                  uc.setTargetSideUnitId(-1L);
                  uc.setTargetPort(-1);
                }
                // Saves the caller's UnitConnection every time the type is not -1, even when a
                // matching row already exists.
                uc.save(tzm);
            }
    }

    // Check for a cascade connection, if not at level one.
    // If a cascade connection is present, then recursively 
    // check the connected device for a further cascade
    // connection. If one other is found, then device
    // is a cascade type not associated with the user side unit. 
    private static boolean checkForCascadeDevice(DiscoveredUnit du, int nLevel, int nConnType)
    {
       if(++nLevel == 1) {
          List connList = du.getCascadeConnections();
          if(connList.isEmpty()) {
             return(false);
          }
          for(Iterator iter = connList.iterator(); iter.hasNext();) {
             DiscoveredConnection dc = (DiscoveredConnection) iter.next();
             DiscoveredUnit tsdu = dc.getTargetSideUnit();
             if(checkForCascadeDevice(tsdu, nLevel, nConnType)) {
                return(true);
             }
          }
       } else {
          List connList = du.getConnections();
          if(connList.isEmpty()) {
             return(false);
          }
          for(Iterator iter = connList.iterator(); iter.hasNext();) {
             DiscoveredConnection dc = (DiscoveredConnection) iter.next();
             if(dc.getConnectionType() == nConnType) {
                return(true);
             }
             DiscoveredUnit tsdu = dc.getTargetSideUnit();
             if(checkForCascadeDevice(tsdu, nLevel, nConnType)) {
                return(true);
             }
          }
       }
       return(false);
    }

    /**
     * True only when the category parses to 2. A null unit or a null category gives false, and a
     * non-numeric category throws NumberFormatException.
     */
    public static boolean isTargetDevice(DiscoveredUnit du)
    {
        boolean bIsTargetDevice = false;
        
        if(du != null) {
            String szCategory = du.getCategory();
    
            if(szCategory != null) {
                int nCategory = Integer.valueOf(szCategory);
    
                if(nCategory == 2) {
                    bIsTargetDevice = true;
                }
            }
            
        }
        
        return bIsTargetDevice;
    }

    /**
     * Delegates to Unit.isTargetDevice. A null unit gives false and is never dereferenced.
     */
    public static boolean isTargetDevice(Unit unit) throws SQLException
    {
        boolean bIsTargetDevice = false;
        
        if(unit != null) {
           if(unit.isTargetDevice()) {
              bIsTargetDevice = true;
           }
        }
        
        return bIsTargetDevice;
    }

    /**
     * True only when the category parses to 3. The null and non-numeric cases behave as in
     * isTargetDevice for a DiscoveredUnit.
     */
    public static boolean isCascade(DiscoveredUnit du)
    {
        boolean bIsCascade = false;
        
        if(du != null) {
            String szCategory = du.getCategory();
    
            if(szCategory != null) {
                int nCategory = Integer.valueOf(szCategory);
    
                if(nCategory == 3) {
                    bIsCascade = true;
                }
            }
            
        }
        
        return bIsCascade;
    }
}
