/*
 * Handles deleting the units a user has selected in an element view and then re-syncing the
 * connections of the appliances or controllers those units were attached to. For each selected
 * target device, apply first records which upstream ports it occupied. It then deletes the unit,
 * each deletion in its own transaction. Next it rediscovers each recorded upstream unit through
 * its NMM and compares the discovered connection paths with the stored ones, limited to the
 * recorded ports. The differences become DetectedChange entries in a shared map, and those entries
 * are then applied as connection removals followed by connection additions. Availability is fixed
 * at construction from the constructing thread user's domain rights.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.UnitConnectionHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.device.tools.DiscoveredConnectionPath;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.ConnectionChange;
import com.valtarex.dsview.server.service.unitstatus.unitsync.DetectedChange;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncDebugHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.osa.ipmi.IPMIHelper;
import org.apache.axis.types.UnsignedInt;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Element-view operation that deletes one or more units and repairs the stored connections around
 * them; apply drives the whole flow and the static helpers below share state only through the
 * per-unit map it builds.
 */
public class DeleteOperation implements ElementViewOperation
{
    /**
     * Static and injected, so one TransactionManager serves every instance and every call; apply
     * uses it both to delete units and to resync, and it must be injected before apply or any
     * helper runs.
     */
    @Inject protected static TransactionManager transaction;
    
    private Map m_operationData = new HashMap();
    /**
     * Cached result of the rights check in init; apply and isAvailable read it rather than
     * re-checking the current user.
     */
    private boolean m_bIsAvailable = false;

    
    /**
     * Builds an operation with an empty data map and evaluates availability for the thread user at
     * construction time.
     */
    public DeleteOperation()
    {
        init();
    }
    
    /**
     * Same as the default constructor but keeps the supplied map as the operation data before
     * evaluating availability.
     */
    public DeleteOperation(Map mapData)
    {
        m_operationData = mapData;
        init();
    }    

    /**
     * Sets the availability flag from the thread user's domain rights; a database failure while
     * reading the rights leaves the operation unavailable instead of throwing.
     */
    private void init()
    {
        boolean bIsAvailable = false;
        try 
        {
            // Domain right 12 is the only right consulted here; without it apply refuses to run.
            bIsAvailable = 
                User.getThreadUser().getDomainRights().hasRight( 12 );
        }
        catch( SQLException sqle )
        {        }
        
        // Assigned once from the local so the field stays false on any path that did not complete
        // the check.
        m_bIsAvailable = bIsAvailable;
    }

    /**
     * Deletes each selected unit id in subset and then resyncs the affected upstream units; it
     * always returns null and reports problems through the callback's error list.
     */
    public Object apply( ElementViewNode evn, String[] subset,
                                ElementViewOperationCallback evac )
    {
        // Unauthorized callers get an error key and nothing is touched, not even a transaction.
        if( !m_bIsAvailable )
        {
            evac.addError( "errors.unauthorized" );
            return null;
        }

        User.getThreadUser().getActiveDomainId();

        try
        {
            List listDeletedUnits = new ArrayList();
                        
            // The auto-delete flag passed to UnitHelper.deleteUnit comes from the server's
            // "SystemServer" settings, property "applianceTD".
            boolean bAutoDelete = false;
            String szTdDeletePolicy = "";
            Settings set= null;
            try
            {
                 // The settings lookup uses this server as both owner and target; an SQL failure
                 // here is reported to the callback but does not stop the deletion, which then
                 // falls back to manual policy.
                 set = Settings.findByOwnerAndTargetAndName(
                         DSViewServer.getThisServer(), 
                         DSViewServer.getThisServer(),
                         "SystemServer" );
            }
            catch( SQLException ex)
            {
                evac.addError("errors.sql");
                Trace.logError( "DeleteOperation.apply " ,
                        ex.getMessage() + "");              
            }
            // A missing settings record and a missing "applianceTD" property both end up with
            // "manualDeleteTD".
            if ( set != null)
            {
                szTdDeletePolicy = set.getProperty("applianceTD", "manualDeleteTD");
            }
            else
            {
                szTdDeletePolicy = "manualDeleteTD";
            }
            // Only the exact, case-sensitive value "autoDeleteTD" turns auto-delete on; any other
            // value, including a differently cased one, leaves it off.
            bAutoDelete = "autoDeleteTD".equals(szTdDeletePolicy);
                       
            //The Map to keep track of the cascade ports of a Cascade or Indirect connected to a selected Controller
            //key: controller Unit Oid value: Map of (key: Cascade Device port value key:List of indirect device ports) 
            Map mAppliancePorts = new HashMap();

            // Upstream ports are tracked only while target device naming is automatic; a missing
            // setting counts as "on", so the default is to track.
            String autoNaming = 
                        (String)GlobalSettingsHelper.getSettingValue(
                        "TargetDeviceNaming", "automaticNamingOption" );
            if( autoNaming == null )
                autoNaming = "on";
            
            // Each element of subset is parsed as a long unit oid; a non-numeric id throws
            // NumberFormatException out of apply.
            for (int nIdx = 0; nIdx < subset.length; nIdx++)
            {
                String szId = null;
                // Each unit gets its own transaction, begun here and ended after its deletion, so
                // units already deleted stay deleted even if a later id fails.
                transaction.begin();
                // Progress is the share of units started, in integer percent: with four units it
                // reports 0, 25, 50 and 75, and it never reaches 100 inside the loop.
                evac.setProgress((nIdx * 100 / subset.length), null);
                szId = subset[nIdx];
                // The found unit is used without a null check, so the id must name an existing
                // unit.
                Unit unit = Unit.find(transaction, Long.parseLong(szId));
                
                // Construct the connected cascade ports (if any) of this TD
                if ( "on".equalsIgnoreCase(autoNaming) && 
                        unit.isTargetDevice() )
                {
                    // User-side mappings are the connections whose target side is this target
                    // device; each one says which upstream unit and port the device occupied.
                    List lstusmaps = unit.getUserSideUnitMappings(transaction);
                    if ( lstusmaps != null && lstusmaps.size() > 0)
                    {
                        Iterator iter = lstusmaps.iterator();
                        while(iter.hasNext())
                        {
                            // port, oid: map of ports and oids
                            UnitConnection uc = (UnitConnection)iter.next();
                            Unit usUnit = uc.getUserSideUnit( transaction );
                            int port = uc.getUserPort();
                            // For IPMI connections the upstream proxy is told to clean the port
                            // before the unit goes away; a RemoteException is only logged and the
                            // deletion continues.
                            if (uc.getType() == UnitConnection.TYPE_IPMI)
                            {
                                // the IPMI proxy frees the BMC's port, which a BMC added again takes
                                try
                                {
                                    IPMIHelper.getProxy(usUnit).cleanPort(new UnsignedInt(port));
                                }
                                catch (java.rmi.RemoteException re)
                                {
                                    Trace.logError("DeleteOperation.apply", "Failed to cleanPort()", re);
                                }
                            }
                            // A target device directly on an appliance is recorded as appliance
                            // oid to {port: null}; for example a device on port 5 of appliance A
                            // gives A -> {5: null}, and null later means keep every path on that
                            // port.
                            if (usUnit.isAppliance(transaction) )
                            {
                                if (!mAppliancePorts.containsKey(usUnit.getOid()) )
                                {
                                    Map mPorts = new HashMap();
                                    mPorts.put(port, null);
                                    mAppliancePorts.put(usUnit.getOid(), mPorts);
                                }
                                else
                                {
                                ((Map)mAppliancePorts.get(usUnit.getOid())).put(port, null);
                                }
                            }
                            else if ( usUnit.isCascadeDevice() )
                            {
                                /*
                                 *  One Cascade device with more than one TD
                                 *                                Cascade
                                 *     TD(1)----------------------P2
                                 *     TD(2)----------------------P3
                                 */
                                UnitConnection uc_cascade = UnitConnection.findByTargetSideUnit(transaction, usUnit);
                                // For a device behind a cascade, the connection that feeds the
                                // cascade gives the controller and the controller port; the
                                // device's own cascade port goes into the list kept under that
                                // controller port.
                                if (uc_cascade!=null)
                                {
                                    int nCascadePort=uc_cascade.getUserPort();
                                    long uId_cascade=uc_cascade.getUserSideUnitId();
                                    // A user-side unit id of 0 is skipped, so nothing is recorded
                                    // for a cascade with no stored feeding unit.
                                    if (uId_cascade!=0)
                                    {
                                        // The result is controller oid to {cascade feed port:
                                        // [cascade ports]}; for example devices on ports 2 and 3
                                        // of a cascade plugged into port 7 of controller K give K
                                        // -> {7: [2, 3]}.
                                        if (!mAppliancePorts.containsKey(uId_cascade) )
                                        {
                                            Map mPorts = new HashMap();
                                            List lstPorts=new ArrayList();
                                            lstPorts.add(port);
                                            mPorts.put(nCascadePort, lstPorts);
                                            mAppliancePorts.put(uId_cascade, mPorts);
                                        }
                                        else
                                        {
                                            Map mPorts=(Map)mAppliancePorts.get(uId_cascade);
                                            if (!mPorts.containsKey(nCascadePort) )
                                            {
                                                List lstPorts=new ArrayList();
                                                lstPorts.add(port);
                                                mPorts.put(nCascadePort, lstPorts );
                                            }
                                            else
                                            {
                                              ((List)mPorts.get(nCascadePort)).add(port);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                }
            }
                
                // The deletion runs after the ports are captured, because the unit's mappings can
                // no longer be read once it is gone.
                UnitHelper.deleteUnit(unit, transaction, 
                        bAutoDelete, listDeletedUnits, null);
                // Deleted units are logged for each selected id, and the list is cleared so the
                // next iteration logs only its own deletions.
                UnitHelper.logUnitDeletedEvent( listDeletedUnits, false );
                listDeletedUnits.clear();
                transaction.end();
            }//end of for loop
            
            // All resync work shares one transaction, which the finally block ends.
            transaction.begin();
            if ( mAppliancePorts!=null && mAppliancePorts.size()>0 )
            {
                Iterator iter = mAppliancePorts.entrySet().iterator();
                while(iter.hasNext())
                {
                    Map.Entry entry =(Map.Entry) iter.next(); 
                    // Keys are unboxed as Long, so the oids stored in mAppliancePorts must be Long
                    // values; the int-typed cascade keys were boxed from the long uId_cascade.
                    long szAppId = (Long)entry.getKey();
                    Map mPorts = (Map)entry.getValue();
                    // An upstream unit that no longer exists, for example one removed by the
                    // cascaded delete above, is silently skipped.
                    Unit unit=Unit.find(transaction, szAppId);
                    if ( unit!=null )
                    {
                        Map map = new HashMap(); 
                        Map unitConnectionChanges = new HashMap();
                        map.put( "unitConnectionChanges", unitConnectionChanges ); 

                        // The upstream unit is rediscovered live through its NMM; a null result
                        // still lets the sync run, but without "discoverDuList" the removal helper
                        // records nothing.
                        DiscoveredUnit du = getDiscoveredUnit(unit);
                        List lstDiscoveredUnits = new ArrayList();
                        // The helpers expect "discoverDuList" to hold exactly one discovered unit;
                        // they take it as the comparison source only when its size is 1.
                        if (du != null)
                        {
                            lstDiscoveredUnits.add(du);
                            map.put("discoverDuList", lstDiscoveredUnits);
                        }
                        // The change map is filled first and applied afterwards; resync reads only
                        // the "unitConnectionChanges" entry that this call populates.
                        updateUnitConnectionChanges( transaction, unit, du, map , mPorts);
                        try
                        {
                            // Resync failures from the NMM, the request layer or licensing are
                            // logged per unit, so the remaining upstream units are still processed
                            // and the transaction is not marked for rollback.
                            resyncUnitConnectionsInDB(transaction, unit, du, map );
                        }
                        catch (NmmOperationException ex)
                        {
                            Logger.getLogger(DeleteOperation.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (ExceptionRequestFailed ex)
                        {
                            Logger.getLogger(DeleteOperation.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (LicenseException ex)
                        {
                            Logger.getLogger(DeleteOperation.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                    
                }
            }
        }                
        catch ( java.sql.SQLException sqle )
        {
            evac.addError( "errors.sql" );
            // An SQL failure anywhere in the loop or the resync marks the current transaction
            // rollback-only before the finally block ends it.
            transaction.setRollbackOnly();
            return null;
        }
        finally
        {
            // Ends whichever transaction is open: the resync transaction on normal completion, or
            // the per-unit one if an SQLException escaped the loop.
            transaction.end();
        }
        return null;
    }
    
    /**
     * Compares stored and discovered connection paths of one upstream unit, restricted to the
     * ports in mPorts, and appends removal changes and then addition changes to map's
     * "unitConnectionChanges"; it writes nothing to the database itself.
     */
    private static void updateUnitConnectionChanges( TransactionManager transaction, 
                Unit unit, DiscoveredUnit du, Map map, Map mPorts ) throws SQLException     {      
        // With no recorded ports there is nothing to restrict to, and the change map stays empty.
        if (mPorts == null || mPorts.isEmpty())
            return;

        // Both path maps are keyed by Integer port; each value maps a path key string to its path
        // data.
        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(transaction, unit);
        Map mapDiscoveredConnPaths = 
                UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

        //Only the path that is related to this selected cascade should be syn.
        Map mapDBConnPaths2 = new TreeMap(new UnitHelper.IntegerComparator() );
        Iterator iter=mapDBConnPaths.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me =(Map.Entry) iter.next(); 
            final Integer nPort = (Integer) me.getKey();
            Map mapValue = (Map) me.getValue();
            // Ports absent from mPorts are dropped entirely, so the sync never touches ports the
            // deleted devices did not use.
            if ( mPorts.containsKey(nPort))
            {
                Object oValue = mPorts.get(nPort);
                // A non-null value is the list of cascade ports behind this port; only paths
                // through those cascade ports survive.
                if ( oValue!=null )
                {
                    Map mapValue2 = new HashMap();
                    Iterator iter2=mapValue.entrySet().iterator();
                    while(iter2.hasNext())
                    {
                        Map.Entry me2 =(Map.Entry) iter2.next();
                        String szSubKey = (String)me2.getKey();
                        // The cascade port is taken from the path key between the first comma and
                        // the first "|"; a key such as 7,3|x yields 3, and a key missing either
                        // character makes substring throw.
                        String nsubPort =szSubKey.substring(szSubKey.indexOf(",")+1 ,szSubKey.indexOf("|") );

                        //the port in the path should be related this cascade
                        if (((List)oValue).contains(Integer.valueOf(nsubPort)))
                        {
                            mapValue2.put(szSubKey, me2.getValue() );
                        }
                    }
                    // The filtered path maps are TreeMaps ordered by IntegerComparator, so ports
                    // are processed in numeric order.
                    mapDBConnPaths2.put(nPort, mapValue2 );
                }
            else
                    mapDBConnPaths2.put(nPort, mapValue );
         }
        }
        // From here the filtered stored paths replace the full set for both the removal and the
        // addition comparison.
        mapDBConnPaths= mapDBConnPaths2;
            
        // The discovered side gets the same filter, so both sides are compared over the same ports
        // and cascade ports.
        Map mapDiscoveredConnPaths2 = new TreeMap(new UnitHelper.IntegerComparator() );
        Iterator iter1 = mapDiscoveredConnPaths.entrySet().iterator();
        while (iter1.hasNext())
        {
            Map.Entry me =(Map.Entry) iter1.next(); 
            final Integer nPort = (Integer) me.getKey();
            Map mapValue = (Map) me.getValue();
            if ( mPorts.containsKey(nPort))
            {
                Object oValue = mPorts.get(nPort);
                if ( oValue!=null )
                {
                    Map mapValue2 = new HashMap();
                    Iterator iter2=mapValue.entrySet().iterator();
                    while(iter2.hasNext())
                    {
                        Map.Entry me2 =(Map.Entry) iter2.next(); 
                        String szSubKey = (String)me2.getKey();
                        String nsubPort =szSubKey.substring(szSubKey.indexOf(",")+1 ,szSubKey.indexOf("|") );

                        //the port in the path should be related this cascade
                        if (((List)oValue).contains(Integer.valueOf(nsubPort)))
                        {
                            mapValue2.put(szSubKey, me2.getValue() );
                        }
                    }
                    mapDiscoveredConnPaths2.put(nPort, mapValue2 );
                }
            else
                    mapDiscoveredConnPaths2.put(nPort, mapValue );
         }
        }
        // The discovered paths are replaced by their filtered version, just like the stored ones.
        mapDiscoveredConnPaths= mapDiscoveredConnPaths2;
            
        // 1. Remove conn changes
        Map mapConnPathsToRemove = UnitSyncConnPathHelper.getConnectionsToRemove( 
                transaction, mapDBConnPaths, mapDiscoveredConnPaths );
        iter=mapConnPathsToRemove.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me =(Map.Entry) iter.next(); 
            Integer nPort = (Integer)me.getKey(); 
            Map mapPortsInPath = (Map)me.getValue(); 
            // Connection removals are recorded before RIP removals for each port, so each port's
            // change list keeps that order.
            updateRemoveConnectionChanges(transaction, map, nPort, mapPortsInPath) ;
            updateRemoveRipChanges( transaction, map, nPort, mapPortsInPath );
        }

        // 2. Add conn changes
        Map mapConnPathsToAdd = UnitSyncConnPathHelper.getConnectionsToAdd(
                transaction, mapDBConnPaths, mapDiscoveredConnPaths );
        iter=mapConnPathsToAdd.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me =(Map.Entry) iter.next(); 
            Integer nPort = (Integer)me.getKey(); 
            Map mapPortsInPath = (Map)me.getValue(); 

            // For each port, additions are recorded as connections first, then target devices,
            // then RIPs.
            updateAddConnectionChanges(transaction, map, nPort, mapPortsInPath );
            updateAddTargetDeviceChanges( transaction, unit, map, nPort, mapPortsInPath );
            updateAddRipChanges( transaction, map, nPort, mapPortsInPath );
        }
    }
    
    /**
     * Turns the recorded DetectedChange entries into database edits, collecting distinct
     * connections to add and to remove, then applying them; it always returns true and its return
     * value is ignored by apply.
     */
    private static boolean resyncUnitConnectionsInDB( TransactionManager transaction, 
                Unit unit, DiscoveredUnit du, Map map ) throws SQLException, NmmOperationException, ExceptionRequestFailed, LicenseException     {
        List listConnToAdd = new ArrayList();
        List listConnToRemove = new ArrayList();
        Map mapChanges = (Map)map.get( "unitConnectionChanges" );

        // Segregate the disc connections to ADD and the db connections to REMOVE
        Iterator iterMap = mapChanges.entrySet().iterator();
        while( iterMap.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterMap.next();
            List listDetectedChanges = (List)me.getValue();                        
            Iterator iterChanges = listDetectedChanges.iterator();
            while( iterChanges.hasNext() )
            {
                DetectedChange dcChange = (DetectedChange)iterChanges.next();
                // Change ids arrive as strings and are parsed here; a non-numeric id throws
                // NumberFormatException, and any id outside the two groups, including the fixed
                // 107, 108 and 308 set in this class, falls to default and is not applied.
                switch( Integer.valueOf( dcChange.getId() ) )
                {
                    // Ids 104 to 106 carry the discovered connection as the source object, which
                    // is queued for adding.
                    case 104:
                    case 105:
                    case 106:
                    {
                        DiscoveredConnection dcToAdd = 
                                (DiscoveredConnection)dcChange.getSourceObject();
                        // The contains check keeps one entry per connection when several ports'
                        // changes refer to the same connection.
                        if (!listConnToAdd.contains( dcToAdd ) )
                            listConnToAdd.add( dcToAdd );
                        break;
                    }
                    // Ids 201 to 203 carry the stored connection as the destination object, which
                    // is queued for removal; a null destination is ignored.
                    case 201:
                    case 202:
                    case 203:
                    {
                        UnitConnection ucToRemove = 
                                (UnitConnection)dcChange.getDestObject();
                        if( ( ucToRemove != null ) && 
                            ( !listConnToRemove.contains( ucToRemove ) ) )
                            listConnToRemove.add( ucToRemove );
                        break;
                    }
                    default: break;
                }
            }
        }
        
        // Remove db conns and add disc conns                        
        removeUnitConnectionsFromDB( transaction, listConnToRemove, map );
        // Additions run after removals, so a port freed by a removed connection can take the
        // discovered one.
        addUnitConnectionsToDB( 
                transaction, unit, du, listConnToAdd, map );
        
        return true;
    }

    /**
     * Records a removal change for each stored connection path that discovery no longer shows on
     * this port, except paths that need no sync, cascade PMD connections, and paths whose
     * discovered counterpart or cascade link is offline.
     */
    private static void updateRemoveConnectionChanges( 
            TransactionManager transaction, Map map, Integer nPort, 
            Map mapPortsInPath ) throws SQLException {
        String szConnPath;
        String szChange;
        String szLabel;
        String szColumns;
        int nChangeId;
        List listDiscoveredUnits = 
                (List)map.get("discoverDuList");            
        // Without a discovered unit there is nothing to compare against, so no removal is
        // recorded.
        if( listDiscoveredUnits == null )
            return;
            
        // A list of any size other than one leaves du null, which disables the first-hop offline
        // check below.
        DiscoveredUnit du = ( listDiscoveredUnits.size() == 1 ) ?
                (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
        // Cascade devices whose whole path is being removed; their device-to-target connections
        // are not reported separately.
        List listCascadeDevices = 
                UnitSyncConnPathHelper.getCascadeDevicesToRemove( 
                transaction, mapPortsInPath );
        Iterator iterPortsInPath = mapPortsInPath.entrySet().iterator();
        while( iterPortsInPath.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterPortsInPath.next();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            ConnectionPath cpToRemove = cc.getConnectionPath();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection ucToRemove = cc.getUnitConnection();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();

            // Do not process this connection if
            // 1. The DB Connection needs no sync or
            // 2. The DB Connection is a Cascade PMD Connection or
            // 3. A Cascade Connection in the discovered path is offline or
            // 4. The Discovered Connection is offline
            if(   ( ( ucToRemove != null ) && 
                    ( !UnitSyncConnPathHelper.isSyncNeeded( 
                        transaction, ucToRemove ) ) ) ||
                  ( ucToRemove.isCascadePmdConnection() ) ||
                  ( ( dcp != null ) && 
                    ( UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline( dcp ) ) ) ||
                  ( ( dc != null ) && ( dc.isOfflineConnection() ) ) )
                continue;
                
            // A stored connection with no target-side unit gets the same first-hop offline check
            // as a cascade-to-target connection.
            boolean bTargetSideUnitExist = ( ucToRemove.getTargetSideUnit() != null );

            // Do not process this connection if
            // 1. Connection is from a cascade device to a target device or
            //    has no target side unit  AND
            // 2. The first connection of the matching Discovered Path is OFFLINE
            if( ( ( UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove) ) ||
                  ( !bTargetSideUnitExist ) ) && ( du != null ) )
            {
                Map mapDiscoveredConnPaths = 
                    UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

                // The first hop of the stored path is located in the discovered unit by the ports
                // and connection ids up to level 0; if that discovered hop is offline, the removal
                // is skipped.
                UnitConnection ucFirstConn = cpToRemove.getSegment(0);
                if( ucFirstConn != null )
                {
                    String szPortsToConn = 
                            cpToRemove.getPortsUpToLevel(0, ",");
                    String szConnIdsToConn = 
                            cpToRemove.getConnIdsUpToLevel(0, ",");
                    DiscoveredConnection dcFirstConn = 
                            UnitSyncConnPathHelper.getDBConnInDiscoveredUnit( transaction, 
                            ucFirstConn, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths );
                    if( ( dcFirstConn != null ) && 
                        ( dcFirstConn.isOfflineConnection() ) )
                        continue;
                }
            }

            // Cascade connections are reported under a path name trimmed to end at the user-side
            // unit name, and the change text comes from the path's user-side segment.
            if( ucToRemove.isCascadeConnection(transaction) )
            {
                szConnPath = cpToRemove.getDisplayNameMedium();
                Unit unit = ucToRemove.getUserSideUnit(transaction);
                if( unit != null )
                {
                    String szUnitName = unit.getName();
                    if( szUnitName != null )
                    {
                        int nUnitNameLen = szUnitName.length();
                        // The trim keeps everything up to and including the unit name; for a path
                        // "App1 - Sw1 - P3" and unit "Sw1" it gives "App1 - Sw1", and if the name
                        // is absent the full path is kept.
                        int nUnitNameIndex = szConnPath.indexOf( szUnitName );
                        if( nUnitNameIndex != -1 )
                        {
                            szConnPath = szConnPath.substring( 0, 
                                            nUnitNameIndex + nUnitNameLen );
                        }

                        boolean bIsCascadeSwitchInDBConn = 
                                ucToRemove.isCascadeKvmConnection();
                        // A cascade KVM connection also adds its switch name to
                        // "cascadeSwitchesToRemove", but only when that set already exists in map.
                        if( bIsCascadeSwitchInDBConn )
                        {
                            Unit unitCascadeSwitch = ucToRemove.getTargetSideUnit(transaction);
                            if( unitCascadeSwitch != null )
                            {
                                String szCascadeSwitchName = unitCascadeSwitch.getName();
                                Set setCascadeSwitchesToRemove = 
                                    (Set)map.get("cascadeSwitchesToRemove");
                                if( setCascadeSwitchesToRemove != null )
                                {
                                    if( ! setCascadeSwitchesToRemove.contains( szCascadeSwitchName ) )
                                        setCascadeSwitchesToRemove.add( szCascadeSwitchName );

                                    map.put("cascadeSwitchesToRemove", setCascadeSwitchesToRemove);
                                }
                            }                                    
                        }
                    }
                }

                // The change text and label are built here, but the change id comes from the full
                // stored connection, and an id of -1 records nothing.
                UnitConnection ucUserSide = cpToRemove.getUserSideSegment();
                szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(transaction, ucUserSide);
                szLabel = getPortLabel( nPort, null );
                szColumns = getDisplayColumns( szConnPath, szChange );
                nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(transaction, ucToRemove);
                // Cascade and controller removals are shown to the user, which is the last
                // constructor argument.
                if( nChangeId != -1 )
                {
                    DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                            new Integer( ucToRemove.getType() ), nPort, szLabel, szColumns, 
                            ucToRemove, null, 1, true, true );
                    updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                }
                continue;
            }
            
            else if( ucToRemove.isControllerConnection() )
            {
                // Controller connections trim the path at the target-side unit name instead of the
                // user side, then use the same change-id rule.
                szConnPath = cpToRemove.getDisplayNameMedium();
                Unit unit = ucToRemove.getTargetSideUnit(transaction);
                if( unit != null )
                {
                    String szUnitName = unit.getName();
                    if( szUnitName != null )
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf( szUnitName );
                        if( nUnitNameIndex != -1 )
                        {
                            szConnPath = szConnPath.substring( 0, 
                                            nUnitNameIndex + nUnitNameLen );
                        }
                    }
                }
                
                // The label here comes from UnitSyncDebugHelper.getPortLabel, not the local
                // getPortLabel used by the other branches.
                szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(transaction, ucToRemove);
                szLabel = UnitSyncDebugHelper.getPortLabel( nPort, null );
                szColumns = getDisplayColumns( szConnPath, szChange );
                nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(transaction, ucToRemove);
                if( nChangeId != -1 )
               {
                    DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                            new Integer( ucToRemove.getType() ), nPort, szLabel, szColumns, 
                            ucToRemove, null, 1, true, true );
                    updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                }
                continue;
            }
            else if( UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove) )
            {
                // A connection from a cascade to a target device is skipped when its cascade is in
                // the list being removed as a whole.
                Unit unitUserSide = ucToRemove.getUserSideUnit();
                if( unitUserSide != null )
                {
                    String szDeviceName = unitUserSide.getName();
                    if( szDeviceName != null )
                        if( listCascadeDevices.contains( szDeviceName ) )
                        continue;
                }

                // Cascade-to-target removals are recorded hidden from the user.
                szConnPath = cpToRemove.getDisplayNameMedium();
                szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(transaction, ucToRemove);
                szLabel = getPortLabel( nPort, null );
                szColumns = getDisplayColumns( szConnPath, szChange );
                nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(transaction, ucToRemove);
                if( nChangeId != -1 )
                {
                    DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                            new Integer( ucToRemove.getType() ), nPort, szLabel, szColumns, 
                            ucToRemove, null, 1, true, false );
                    updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                }
            }                    
            // A hidden removal change is recorded here for any connection that reaches this point,
            // with the same -1 rule.
            szConnPath = cpToRemove.getDisplayNameMedium();
            szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(transaction, ucToRemove);
            szLabel = getPortLabel( nPort, null );
            szColumns = getDisplayColumns( szConnPath, szChange );
            nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(transaction, ucToRemove);
            if( nChangeId != -1 )
            {
                DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                        new Integer( ucToRemove.getType() ), nPort, szLabel, szColumns, 
                        ucToRemove, null, 1, true, false );
                updateUnitConnectionDetectedChanges( map, nPort, dcChange );
            }
        }    
    }    
    
    /**
     * Records a fixed RIP-removal change, id 308, for each stored RIP connection on the port that
     * has a target-side unit, needs sync, and is not matched by an offline discovered connection.
     */
    private static void updateRemoveRipChanges( 
            TransactionManager transaction, Map map, Integer nPort, 
            Map mapPortsInPath ) throws SQLException {
        String szConnPath;
        String szChange;
        String szLabel;
        String szColumns;
        int nChangeId;
        Iterator iterPortsInPath = mapPortsInPath.entrySet().iterator();
        while( iterPortsInPath.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterPortsInPath.next();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            ConnectionPath cp = cc.getConnectionPath();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection uc = cc.getUnitConnection();
            Unit unitTargetSide = uc.getTargetSideUnit();
            // The stored connection is dereferenced before the null tests in the condition, so
            // each ConnectionChange passed here must carry one.
            if( ( uc.isRipInConnection() ) && ( unitTargetSide != null ) && 
                ( ( ( uc == null ) || ( ( uc != null ) && 
                    ( UnitSyncConnPathHelper.isSyncNeeded( transaction, uc ) ) ) ) && 
                  ( ( dc == null ) || ( !dc.isOfflineConnection() ) ) ) )
            {
                boolean bDisplayToUser = true;
                // RIPs reached through a cascade are recorded but hidden from the user.
                if( ( UnitConnectionHelper.isConnFromCascadeToTargetDevice(uc )) )
                    bDisplayToUser = false;
                    
                UnitConnection ucUserSide = cp.getUserSideSegment();
                szConnPath = cp.getDisplayNameMedium();
                szChange = UnitSyncConnPathHelper.getRemoveRipChangeText(transaction, ucUserSide);
                szLabel = getPortLabel( nPort, null );
                szColumns = getDisplayColumns( szConnPath, szChange );
                nChangeId = 308;
                DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                        new Integer( uc.getType() ), nPort, szLabel, szColumns, 
                        uc, null, 1, true, bDisplayToUser );
                updateUnitConnectionDetectedChanges( map, nPort, dcChange );
            }
        }
    }

    /**
     * Records an addition change for each discovered path on the port that needs sync, has no
     * offline cascade link, is itself online, and whose cascade PMD part is acceptable, skipping
     * the PMD connection itself.
     */
    private static void updateAddConnectionChanges( 
            TransactionManager transaction, Map map, Integer nPort, 
            Map mapPortsInPath ) throws SQLException {
        String szConnPath;
        String szChange;
        String szLabel;
        String szColumns;
        int nChangeId;
        // Cascade devices added as a whole; their switch-to-target connections are not listed
        // again below.
        List listCascadeDevices = 
                UnitSyncConnPathHelper.getCascadeDevicesToAdd( 
                mapPortsInPath );
        Iterator iterPortsInPath = mapPortsInPath.entrySet().iterator();
        while( iterPortsInPath.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterPortsInPath.next();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcpToAdd = 
                cc.getDiscoveredConnectionPath();
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();

            // Do not process this connection if
            // 1. The Discovered Connection needs no sync or
            // 2. A Discovered Cascade PMD Connection in the path is not found
            //    in the DB, or this is the Cascade PMD Connection itself, or
            // 3. A Cascade Connection in the path is offline or
            // 4. The Discovered Connection is offline
            if( ( !UnitSyncConnPathHelper.isSyncNeeded( transaction, dcToAdd ) ) ||
                ( ( UnitSyncConnPathHelper.isCascadePmdInDiscoveredConnPath( dcpToAdd ) ) &&
                  ( ( ! isDiscoveredCascadePmdInDB( transaction, map, dcpToAdd ) ) ||
                    ( dcToAdd.isCascadePmdConnection() ) ) ) ||
                ( UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline( dcpToAdd ) ) ||
                ( dcToAdd.isOfflineConnection() ) )
                continue;

            // Only cascade and controller additions are shown to the user; every other addition is
            // recorded hidden.
            boolean bDisplayToUser = false;   
            if( ( dcToAdd.isCascadeConnection() ) || 
                ( dcToAdd.isControllerConnection() ) )
            {   
                bDisplayToUser = true;
                szConnPath = dcpToAdd.getDisplayNameMedium();
                DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();
                if( duUserSide != null )
                {
                    String szUnitName = duUserSide.getName();
                    if( szUnitName != null )
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf( szUnitName );
                        if( nUnitNameIndex != -1 )
                        {
                            szConnPath = szConnPath.substring( 0, 
                                nUnitNameIndex + nUnitNameLen );
                        }
                    }
                }
                DiscoveredConnection dcUserSide = dcpToAdd.getUserSideSegment();
                szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcUserSide);
                // The label is the first segment's user-side label rather than the bare port
                // number.
                szLabel = getPortLabel( nPort, dcpToAdd.getSegment(0) );
                szColumns = getDisplayColumns( szConnPath, szChange );
                nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                if( nChangeId != -1 )
                {
                    DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                            new Integer( dcToAdd.getConnectionType() ), nPort, szLabel, 
                            szColumns, null, dcToAdd, 
                            1, true, bDisplayToUser );
                    updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                }
            }
            else
            {   
                // A connection from a cascade switch to a target device is skipped when that
                // cascade is already being added as a whole.
                if( UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd) )
                {
                    bDisplayToUser = false;
                    DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();
                    if( duUserSide != null )
                    {
                        String szDeviceName = duUserSide.getName();
                        if( szDeviceName != null )
                            if( listCascadeDevices.contains( szDeviceName ) )
                            continue;
                    }

                    szConnPath = dcpToAdd.getDisplayNameMedium();
                    szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);
                    szLabel = getPortLabel( nPort, dcpToAdd.getSegment(0) );
                    szColumns = getDisplayColumns( szConnPath, szChange );
                    nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                    if( nChangeId != -1 )
                    {
                        DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                                new Integer( dcToAdd.getConnectionType() ), nPort, szLabel, 
                                szColumns, null, dcToAdd, 
                                1, true, bDisplayToUser );
                        updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                    }
                }
                else
                {
                    // Remaining discovered connections are recorded hidden, with the same -1 rule
                    // on the change id.
                    szConnPath = dcpToAdd.getDisplayNameMedium();
                    szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);
                    szLabel = getPortLabel( nPort, dcpToAdd.getSegment(0) );
                    szColumns = getDisplayColumns( szConnPath, szChange );
                    nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                    if( nChangeId != -1 )
                    {
                        DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                                new Integer( dcToAdd.getConnectionType() ), nPort, szLabel, 
                                szColumns, null, dcToAdd, 
                                1, true, bDisplayToUser );
                        updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                    }
                }
            }
        }
    }
    
    /**
     * Records target-device additions for discovered paths that end at a target device and pass
     * the same sync filters as connection additions; a device whose name is already used by a
     * stored target device is recorded as a rename instead.
     */
    private static void updateAddTargetDeviceChanges( 
            TransactionManager transaction, Unit unit, Map map, Integer nPort,
            Map mapPortsInPath ) throws SQLException {
        String szConnPath;
        String szChange;
        String szLabel;
        String szColumns;
        int nChangeId;
        boolean bAllowSameTDName = false;
        boolean bAddTdNewConn = true; // Should add Discovered TD to new ports only
        // The list is empty, so contains below is always false and a default-named target is never
        // excluded by connection type.
        List listConnTypesDoNotAddTds = new ArrayList(0);

        Iterator iterPortsInPath = mapPortsInPath.entrySet().iterator();
        while( iterPortsInPath.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterPortsInPath.next();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcpToAdd = 
                cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();
            if( ( !UnitSyncConnPathHelper.isSyncNeeded( transaction, dcToAdd ) ) ||
                ( ( UnitSyncConnPathHelper.isCascadePmdInDiscoveredConnPath( dcpToAdd ) ) &&
                  ( ( ! isDiscoveredCascadePmdInDB( transaction, map, dcpToAdd ) ) ||
                    ( dcToAdd.isCascadePmdConnection() ) ) ) ||
                ( UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline( 
                dcpToAdd ) ) ||
                ( dcToAdd.isOfflineConnection() ) )
                continue;
            
            DiscoveredUnit duTargetSide = dcToAdd.getTargetSideUnit();
            if( ( ( duTargetSide != null ) && 
                  ( duTargetSide.isTargetDevice() ) ) )
            {
                boolean bDisplayToUser = true;
                if( UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd) )
                    bDisplayToUser = false;

                boolean bIsDiscoveredTargetWithDefaultName = 
                        duTargetSide.isDefaultName();
                boolean bIsDiscoveredUnitToBeAdded = false;

                // If the Target does not have a Default name it is to be added for sure
                // If the Target has a Default name, it is to not to be added if the
                // Connection Type is part of list of Connection Types for which a Default
                // named Target need not be added (i.e. listConnTypesDoNotAddTds)
                if( ! bIsDiscoveredTargetWithDefaultName )
                {
                    bIsDiscoveredUnitToBeAdded = true;   
                }
                else
                {
                    // The connection type is compared as a string, so the list would have to hold
                    // types in string form.
                    String szDiscoverdConnType = "" + dcToAdd.getConnectionType();
                    bIsDiscoveredUnitToBeAdded = 
                            ( ! listConnTypesDoNotAddTds.contains(szDiscoverdConnType ) );
                }

                if( ! bIsDiscoveredUnitToBeAdded )
                    continue;
             
                // When a stored connection exists, the discovered target is renamed before the
                // database lookup. The name is "<unit>
                // - " when the discovered user side is a cascade, then "<user-side unit> - P<user
                // port label>". For example, this gives "Sw1 - P3", or "App1 - Sw1 - P3" behind a
                // cascade.
                StringBuilder sbTdName = new StringBuilder();

                // The user-side unit of the discovered connection is dereferenced whenever a
                // stored connection exists, so it must be present in that case.
                DiscoveredUnit usUnit = dcToAdd.getUserSideUnit();
                if( uc != null )
                {
                // The rename changes the discovered target's "name" property in place, so the name
                // lookup below and later consumers of this DiscoveredUnit see the new name.
                if(usUnit.isCascadeDevice())
                            sbTdName.append(unit.getName()).append(" - ");

                sbTdName.append(uc.getUserSideUnit(transaction).getName()).
                            append(" - P").append(uc.getUserPortLabel());
                
                // do not add the device if already user port has target attached
                dcToAdd.getTargetSideUnit().setProperty("name", sbTdName.toString());
                }
                
                // Only ports whose stored connection has no target-side unit, or that have no
                // stored connection at all, get a target-device change.
                Unit unitTargetSide = ( uc != null ) ? uc.getTargetSideUnit(transaction) : null;
                if( unitTargetSide == null )
                {
                    bIsDiscoveredUnitToBeAdded = bAddTdNewConn;
                    
                    if( bIsDiscoveredUnitToBeAdded )
                    {
                        String szUnitName = duTargetSide.getName();
                        // Names are matched exactly through the "m_szName = ?" query; no match
                        // produces the fixed add-target change id 107.
                        Unit unitDiscoveredTargetDeviceInDB = 
                            Unit.find(transaction, "m_szName = ?", new Object[]{ szUnitName });
                        if( unitDiscoveredTargetDeviceInDB == null )
                        {
                            szConnPath = dcpToAdd.getDisplayNameMedium();
                            szChange = UnitSyncConnPathHelper.getAddTargetDeviceChangeText(dcToAdd);
                            szLabel = getPortLabel( nPort, dcpToAdd.getSegment(0) );
                            szColumns = getDisplayColumns( szConnPath, szChange );
                            nChangeId = 107;
                            DetectedChange dcChange = new DetectedChange( 
                                String.valueOf( nChangeId ), 
                                new Integer( dcToAdd.getConnectionType() ), nPort, 
                                szLabel, szColumns, null, dcToAdd, 
                                1, true, bDisplayToUser );
                            updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                        }
                        else
                        {
                            // If the name already belongs to a stored target device, the change is
                            // recorded as a rename, using the connection-addition id; if the name
                            // belongs to a unit of another kind, nothing is recorded.
                            if( unitDiscoveredTargetDeviceInDB.isTargetDevice(transaction) )
                            {
                                // Add attached TD with new name 
                                szConnPath = dcpToAdd.getDisplayNameMedium();
                                szChange = UnitSyncConnPathHelper.getRenameDeviceText(
                                    "",
                                    szUnitName, duTargetSide, bAllowSameTDName );    

                                szLabel = getPortLabel( nPort, dcpToAdd.getSegment(0) );
                                szColumns = getDisplayColumns( szConnPath, szChange );
                                nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                                // Passing the DetectedChanges to the list of detected changes if nChangeId is not -1
                                if( nChangeId != -1 )
                                {
                                    DetectedChange dcChange = new DetectedChange( 
                                        String.valueOf( nChangeId ), 
                                        new Integer( dcToAdd.getConnectionType() ), nPort, 
                                        szLabel, szColumns, null, dcToAdd, 
                                        1, true, bDisplayToUser );
                                    updateUnitConnectionDetectedChanges( map, nPort, dcChange );
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Records a fixed RIP-addition change, id 108, for each discovered RIP connection that needs
     * sync and is online, when the port has no stored connection or holds a stored RIP with a
     * different connection id.
     */
    private static void updateAddRipChanges( 
            TransactionManager transaction, Map map, Integer nPort,
            Map mapPortsInPath ) throws SQLException {
        String szConnPath;
        String szChange;
        String szLabel;
        String szColumns;
        int nChangeId;
        Iterator iterPortsInPath = mapPortsInPath.entrySet().iterator();
        while( iterPortsInPath.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterPortsInPath.next();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcpToAdd = 
                cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            
            boolean bAddRipToDB = false;
            boolean bDisplayToUser = true;
            if( dc.isRipInConnection() )
            {
                if( ( ! UnitSyncConnPathHelper.isSyncNeeded( transaction, dc ) ) || 
                    ( dc.isOfflineConnection() ) )
                    continue;

                if( UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dc) )
                    bDisplayToUser = false;
                    
                // Connection ids are compared ignoring case, so ids that differ only in case count
                // as the same RIP and nothing is added.
                if( ( uc == null ) ||
                    ( ( uc != null ) && ( uc.isRipInConnection() ) &&
                        ( ! dc.getConnectionId().equalsIgnoreCase( uc.getConnectionId() ) ) ) )
                {
                    bAddRipToDB = true;
                }
            }
            if( bAddRipToDB )
            {
                szConnPath = dcpToAdd.getDisplayNameMedium();
                szChange = UnitSyncConnPathHelper.getAddRipChangeText(dc);
                szLabel = getPortLabel( nPort, dcpToAdd.getSegment(0) );
                szColumns = getDisplayColumns( szConnPath, szChange );
                // Unlike the other helpers, this one passes the whole ConnectionChange as the
                // destination object of the DetectedChange.
                nChangeId = 108;
                DetectedChange dcChange = new DetectedChange( String.valueOf( nChangeId ), 
                        new Integer( dc.getConnectionType() ), nPort, szLabel, 
                        szColumns, cc, null, 
                        1, true, bDisplayToUser );
                updateUnitConnectionDetectedChanges( map, nPort, dcChange );
            }
        }
    }

    /**
     * Deletes each queued stored connection; when its target is a cascade device, or a controller
     * that is not an appliance, the target unit is deleted too.
     */
    private static void removeUnitConnectionsFromDB( TransactionManager transaction, 
            List listConn, Map map) throws SQLException     {
        Iterator iterRemove = listConn.iterator();
        while( iterRemove.hasNext() )
        {
            UnitConnection uc = (UnitConnection)iterRemove.next();
            
            // A connection without a target-side unit is simply deleted.
            Unit unitTargetSide = uc.getTargetSideUnit(transaction);             
            if( unitTargetSide != null )
            {
                // only delete the conn unless the target is a cascade device
                // or a controller that is not an appliance
                if( (!unitTargetSide.isCascadeDevice( transaction )) && 
                     (!unitTargetSide.isController( transaction ) || unitTargetSide.isAppliance(transaction) ))
                {
                    // Targets other than cascades and non-appliance controllers, for example
                    // target devices, keep their unit, and only the link is removed.
                    uc.delete( transaction );
                }
                else
                {
                    // Delete this Unit along with connections attached
                    // using the routine in UnitHelper.deleteUnit
                    uc.delete( transaction );
                    
                    // The cascaded delete reports into "listUnitsDeleted" from map, with
                    // auto-delete off whatever the server setting says.
                    ArrayList listUnitsDeleted = 
                        (ArrayList)map.get("listUnitsDeleted");
                    UnitHelper.deleteUnit( unitTargetSide, transaction, 
                            false, listUnitsDeleted, null );
                }            
            }
            else
            {
                uc.delete( transaction );   
            }            
        }
    }
    
    /**
     * Adds the queued discovered connections, grouped by the kind of user-side unit: plain
     * connections go under the upstream unit, and cascade and controller groups go under the
     * stored unit with the same name.
     */
    private static void addUnitConnectionsToDB( TransactionManager transaction, 
                Unit unit, DiscoveredUnit du, List listConn, Map map) 
                throws SQLException, NmmOperationException, 
                ExceptionRequestFailed, LicenseException     {
        //set the default name for Target Device
        boolean bDefaultTDName = true; 
        boolean bAllowSameTDName = false; 

        boolean bAddTdNewConn = true; // Should add Discovered TD to new ports only
        boolean bAddKvmSwitches = true; 
        boolean bAddOfflineRips = false;
        // Renamed units map a stored name to the discovered unit now reporting under a different
        // name, so cascade groups can be attached to the existing stored unit.
        Map mapRenamedUnits = 
                UnitSyncConnPathHelper.getRenamedUnits(transaction, unit, du);
        HashMap hmConnFromCascade = new HashMap();
        HashMap hmConnFromController = new HashMap();
        List listConnFromNonCascade = new ArrayList();
        // A single processed set is shared by all addConnections calls, so a unit handled by one
        // group is not processed again by a later one.
        Set processedUnits = new HashSet();
        List listConnTypesDoNotAddTd = new ArrayList(0);

        ArrayList listUnitsAdded = (ArrayList)map.get("listUnitsAdded");

        // Seggregate the connections to be added
        Iterator iterAdd = listConn.iterator();
        while( iterAdd.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iterAdd.next();
            DiscoveredUnit duUserSide = dc.getUserSideUnit();                        
            // Groups are keyed by the discovered user-side name, which is matched against stored
            // unit names later.
            if( duUserSide.isCascadeDevice() )
            {
                String szName = duUserSide.getName();
                List listCascadeConn = (List)hmConnFromCascade.get( szName );
                if( listCascadeConn == null )
                {
                    listCascadeConn = new ArrayList();
                    listCascadeConn.add( dc );
                    hmConnFromCascade.put( szName, listCascadeConn );
                }
                else
                {
                    listCascadeConn.add( dc );
                }
            }
            else if (duUserSide.isController())
            {
                String szName = duUserSide.getName();
                List listControllerConn = (List)hmConnFromController.get( szName );
                if( listControllerConn == null )
                {
                    listControllerConn = new ArrayList();
                    listControllerConn.add( dc );
                    hmConnFromController.put( szName, listControllerConn );
                }
                else
                {
                    listControllerConn.add( dc );
                }
            }
            else
            {
                // Connections whose user side is neither a cascade nor a controller are added
                // under the upstream unit passed in.
                listConnFromNonCascade.add( dc );
            }
        }

        // Add non cascade conns (other than kvm switches) for a unit
        if( ! listConnFromNonCascade.isEmpty() )
        {
            // These additions run first, before any cascade group is looked up by name.
            UnitHelper.addConnections( unit, listConnFromNonCascade.iterator(), 
                    transaction, listUnitsAdded, processedUnits, 
                    listConnTypesDoNotAddTd, new HashMap(), 
                    bDefaultTDName, bAllowSameTDName, bAddKvmSwitches, 
                    bAddOfflineRips, bAddTdNewConn, true, null, null );
        }

        // Map cascade conns of renamed units to their DB names
        Iterator iterMap = mapRenamedUnits.entrySet().iterator();
        // HashMap order is not defined, so the order in which renamed cascades are handled can
        // vary from run to run.
        while( iterMap.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterMap.next();
            String szDBName = (String)me.getKey();
            DiscoveredUnit duCascade = (DiscoveredUnit)me.getValue();
            List listCascadeConnToAdd = 
                    (List)hmConnFromCascade.get( duCascade.getName() );
            if( listCascadeConnToAdd != null )
            {
                // The group is copied under the stored name; the entry under the discovered name
                // also stays and is only used if that name resolves to a stored cascade.
                hmConnFromCascade.put( szDBName, listCascadeConnToAdd );
            }

            // Shift the mapping from discovered unit name to db unit name in entry itself
            // Rename the discovered unit name to the name that is already present in the DB
            // if the discovered name is empty or default
            String szDiscoveredName = 
                    duCascade.getProperty("name");
            // A discovered name that is present, non-empty and not a default name is left alone;
            // otherwise the discovered cascade takes the stored name.
            if( ( szDiscoveredName != null ) && ( szDiscoveredName.length() != 0 ) &&
                ( ! duCascade.isDefaultName() ) )
                continue;

            duCascade.setProperty( "name", szDBName );
        }
        
        // Add target devices attached through kvm switches
        Iterator iterMap1 = hmConnFromCascade.entrySet().iterator();
        while( iterMap1.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterMap1.next();
            String szName = (String)me.getKey();
            List listCascadeConn = (List)me.getValue();            
            // Each group is added only if its name finds a stored unit that is a cascade device;
            // other groups are dropped without notice.
            Unit unitCascade = Unit.find(transaction, "m_szName = ?", new Object[]{ szName });
            if( ( unitCascade != null ) && 
                ( unitCascade.isCascadeDevice(transaction) ) )
            {
                UnitHelper.addConnections( unitCascade, 
                        listCascadeConn.iterator(), transaction, 
                        listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, 
                        new HashMap(), bDefaultTDName, 
                        bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, 
                        bAddTdNewConn, true, null, null );
            }
        }
        
        // Add user ports connected to the controller
        Iterator iterMap2 = hmConnFromController.entrySet().iterator();
        while( iterMap2.hasNext() )
        {
            Map.Entry me = (Map.Entry)iterMap2.next();
            String szName = (String)me.getKey();
            List listControllerConn = (List)me.getValue();            
            // Controller groups follow the same rule: the name must resolve to a stored unit that
            // is a controller.
            Unit unitController = Unit.find(transaction, "m_szName = ?", new Object[]{ szName });
            if( ( unitController != null ) && 
                ( unitController.isController(transaction) ) )
            {
                UnitHelper.addConnections( unitController, 
                        listControllerConn.iterator(), transaction, 
                        listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, 
                        new HashMap(), bDefaultTDName, 
                        bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, 
                        bAddTdNewConn, true, null, null );
            }
        } 
    }

    /**
     * Reports whether the cascade PMD at the start of a discovered path already exists in the
     * database, either under its discovered name or under the stored name of a renamed unit.
     */
    private static boolean isDiscoveredCascadePmdInDB( 
                TransactionManager transaction, Map map,
                DiscoveredConnectionPath dcp ) throws SQLException     {
        String szDiscoveredName;
        String szDBName;

        Unit unit = null;
        String szUnitOid = (String)map.get("unitOid");
        if( szUnitOid != null )
            unit = Unit.find(transaction, Long.valueOf( szUnitOid ).longValue() );

        List listDiscoveredUnits = 
                (List)map.get("discoverDuList");            
        if( listDiscoveredUnits == null )
            return false;

        // As in the removal helper, a discovered unit is used only when the list holds exactly
        // one.
        DiscoveredUnit du = ( listDiscoveredUnits.size() == 1 ) ?
                (DiscoveredUnit)listDiscoveredUnits.get(0) : null;
        if( ( unit != null ) && ( du != null ) )
        {
            DiscoveredConnection dcFirstConn = dcp.getUserSideSegment();
            if( ( dcFirstConn != null ) && 
                ( dcFirstConn.isCascadePmdConnection() ) )
            {
                DiscoveredUnit duTarget = 
                        dcFirstConn.getTargetSideUnit();
                if( duTarget != null )
                {
                    szDiscoveredName = 
                        duTarget.getName();
                    Unit unitDiscoveredCascadeDeviceInDB = 
                        Unit.find(transaction, "m_szName = ?", new Object[]{szDiscoveredName});
                    if( unitDiscoveredCascadeDeviceInDB != null )
                        return true;
                    else
                    {
                        // A name not found directly is accepted if it equals, ignoring case, a
                        // stored name in the renamed-unit map.
                        Map mapRenamedUnits = 
                                UnitSyncConnPathHelper.getRenamedUnits(transaction, unit, du);
                        Iterator iterMap = mapRenamedUnits.entrySet().iterator();
                        while( iterMap.hasNext() )
                        {
                            Map.Entry me = (Map.Entry)iterMap.next();
                            szDBName = (String)me.getKey();
                            if( szDiscoveredName.equalsIgnoreCase( szDBName ) )
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Runs live discovery of a stored unit through its NMM and returns null when there is no NMM,
     * when discovery is not supported, or when the NMM call fails.
     */
    private DiscoveredUnit getDiscoveredUnit( Unit unit )
    {
        DiscoveredUnit du = null;

        try
        {
            // The NMM is looked up for the "dsview" family by the unit's type.
            Nmm nmm = NmmFactory.getNmm( "dsview", unit.getType() );
            if( nmm == null )
            {
                return null;
            }

            // use nmm to discover selected unit
            if( nmm.isFeatureSupported("Discover"))
            {
                DiscoverFeatureInterface dfi = 
                    (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");

                du = dfi.discover( unit );

            }
        } catch (NmmOperationException noe)
        {
            Trace.logError("DeleteOperation", "NMM Operation Failed" + noe);
            return null;
        }

        return du;
    }

    /**
     * Appends a change to the per-port list in map's "unitConnectionChanges", creating the list on
     * first use; that entry must already exist, as apply ensures, or this throws
     * NullPointerException.
     */
    private static void updateUnitConnectionDetectedChanges( Map map, 
            Integer nPort, DetectedChange dcChange )     {
        Map unitConnectionChanges = (Map)map.get("unitConnectionChanges");
        List listDetectedChanges = 
            (List)unitConnectionChanges.get( nPort );
        if( listDetectedChanges == null )
        {
            listDetectedChanges = new ArrayList();
            listDetectedChanges.add( dcChange );
            unitConnectionChanges.put( nPort, listDetectedChanges );
        }
        else
        {
            listDetectedChanges.add( dcChange );
        }
    }
    
    
    /**
     * With no discovered connection, the label is the port number as text, so port 3 becomes "3";
     * otherwise it is that connection's user-side label.
     */
    private static String getPortLabel( Integer nPort, 
                DiscoveredConnection dc )     {
        String szPortLabel = String.valueOf( nPort );
        if( dc != null )
        {
            szPortLabel = dc.getUserSideLabel();
        }
        return szPortLabel;
    }
    
    private static String getDisplayColumns( String szConnPath, 
                String szChange )     {
        String szDisplayColumns = szChange;
                        
        return szDisplayColumns;
    }

    /**
     * Reflects the rights check made when this instance was built.
     */
    public boolean isAvailable()
    {
        return m_bIsAvailable;
    }
    
    /**
     * Accepts only Units: if the controlling NMM exposes the per-element operation check, its
     * Control feature decides; otherwise any unit that is not a cascade and is a controller or a
     * target device qualifies.
     */
    public boolean isApplicable( Object obj )
    {
        if( ! ( obj instanceof Unit ) )
            return false;

        // Find the NMM implementing this unit type
        Unit unit = (Unit) obj;
        Nmm nmm = unit.getControllingNmm();
        if( nmm == null )
        {
            Trace.logError( "DeleteOperation.isApplicable",
                            "Failed to get the Nmm for unit=" + unit.getName() );
            return false;
        }

        // check to see if the NMM supports the delete operation for the unit
        if( NmmInterfaceHelper.isMethodSupported( nmm, "OperationInterface",
                                         "isOperationSupportedByElement" ) )
        {
            // get the control feature interface
            ControlFeatureInterface cfi = (ControlFeatureInterface) nmm
                    .getFeatureInterface( "Control" );
            if( cfi != null )
            {
                try
                {
                    // The Control feature is asked about operation code "2" for this unit, and its
                    // answer is returned as is.
                    String szOperation = "2";
                    return cfi.isOperationSupported( szOperation, unit );
                }
                catch( NmmOperationException noe )
                {
                    Trace
                            .logError(
                                       "DeleteOperation.isApplicable",
                                       "Call to isOperationSupportedByElement failed for Nmm="
                                               + nmm, noe );
                    return false;
                }
            }
            else
            {
                Trace.logError( "DeleteOperation.isApplicable",
                                "Failed to get the ControlFeatureInterface for Nmm=" + nmm );
                return false;
            }
        }

        // This fallback runs only when the NMM lacks the per-element check; a database error makes
        // the unit not applicable.
        try
        {
            // only non cascade controllers and target devices apply
            if( ( !unit.isCascadeDevice() )
                    && ( unit.isController() || unit.isTargetDevice() ) )
            {
                return true;
            }
        }
        catch( SQLException sqle )
        {
            Trace.logError( "DeleteOperation.isApplicable", "Database error", sqle );
            return false;
        }
        return false;
    }

    /**
     * There is no upper limit on how many units can be selected.
     */
    public int getMaxAllowed()
    {
        return Integer.MAX_VALUE;
    }

    /**
     * At least one unit must be selected.
     */
    public int getMinAllowed()
    {
        return 1;
    }

    /**
     * Returns true, marking the operation as exclusive.
     */
    public boolean isExclusive()
    {
        return true;
    }

    /**
     * Extra data is ignored; the operation needs nothing beyond the selection.
     */
    public void addData( String szKey, Object oValue )
    {
        // no data
    }
}
