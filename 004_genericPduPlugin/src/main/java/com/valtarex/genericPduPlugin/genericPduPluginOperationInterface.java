/*
 * Answers the host's questions about which operations apply to a unit, and carries them out on PDU
 * appliances, cascade PDUs and their outlets. Each entry point rebuilds Unit objects from the
 * controller and target maps and then classifies them as appliance, cascade device or target
 * device to choose a path. PDU power goes through performPmdPower and the "PowerPduControl"
 * feature interface, outlet power goes through performTargetPower and the "Power" feature, and
 * reboot uses the "Control" feature. Threshold edits arrive through performOperationWithStatus and
 * are written as outlet-indexed MIB values with PluginSnmpHelper. NmmOperationException from these
 * layers is rethrown as DSViewException.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.helpers.PowerMgmtHelper;
import com.valtarex.genericPduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerPduControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionPath;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the host's OperationInterface. It keeps no per-call state: every method works only
 * from the maps it is given.
 */
public class genericPduPluginOperationInterface implements OperationInterface, DSViewConstantsInterface {
    public static final String	TRACE_CONTEXT	= "genericPduPluginOperationInterface";

    public static final String  SERIAL_PORT_TYPE_SPC              = "3";


    public static final String  POWER_OFF_ENUM    = "off";
    public static final String  POWER_ON_ENUM     = "on";

    // Operation ids for power operations on the PDU itself.
    public static final String         POWER_ON_PMD            = "genericPduPowerOn";
    /**
     * performPmdPower treats each of these ids the same as its generic avctPower counterpart, and
     * performOperation translates the generic ids into these before calling it.
     */
    public static final String         POWER_OFF_PMD           = "genericPduPowerOff";
    public static final String         POWER_CYCLE_PMD         = "genericPduPowerCycle";


    /**
     * isOperationSupportedByElement matches this id ignoring case, but performOperationWithStatus
     * requires an exact match.
     */
    public static final String  OPERATION_MULTI_THRESHOLDS        = "multiThresholds";

    /**
     * Owning plugin, set once by the constructor.
     */
    private genericPduPlugin m_myAddOnNmm;

    public genericPduPluginOperationInterface(genericPduPlugin myAddOnNmm)
    {
        m_myAddOnNmm = myAddOnNmm; 
    }

    /*
     * Returns true if the given operation id is supported overall.
     */
    public boolean isOperationSupported(String szOperationId)
    throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "isOperationSupported called");

        // Returns false for every id, so support is decided per unit in
        // isOperationSupportedByElement.
        return false;
    }


    /*
     * Return true if the given operation id is supported for the unit.
     */
    public boolean isOperationSupportedByElement(String szOperationId, Map entityMap)
    throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "isOperationSupportedByElement called");

        // Delete and resync are accepted for any entity before the map is turned into a Unit, so
        // they succeed even for entities that fit none of the classifications below.
        if( szOperationId.equals( "avctDelete" )
            || szOperationId.equals( "avctResync" ) ) {
            return true;
        }

        try {
            // This Unit is built with a null NMM argument and is used only for classification. For
            // an appliance it is rebuilt with the one-argument constructor before unit.getNmm() is
            // called for the Control lookup.
            Unit unit = new Unit( null, entityMap );
            if( unit.isAppliance() ) {
                unit = new Unit( entityMap );

                if( szOperationId.equals( "avctReboot" ) ) {

                    ControlFeatureInterface  cfi = 
                        (ControlFeatureInterface ) unit.getNmm().getFeatureInterface("Control" );
                    // Reboot support is left to the Control feature interface under the name
                    // "Reboot".
                    return cfi.isOperationSupported( "Reboot", unit );


                } else if ( unit.isSwitchedPDU() 
                            && (szOperationId.equals( genericPduPluginOperationInterface.POWER_OFF_PMD )
                                || szOperationId.equals( genericPduPluginOperationInterface.POWER_ON_PMD )
                                || szOperationId.equals( genericPduPluginOperationInterface.POWER_CYCLE_PMD )) )
                {
                    // A switched appliance accepts both the plugin's own PDU power ids and the
                    // generic avct power ids. An unswitched appliance that has a switched cascade
                    // accepts only the generic ids.
                    return true;
                } else if ( unit.isSwitchedPDU() 
                            && (szOperationId.equals( "avctPowerOn" )
                                || szOperationId.equals( "avctPowerOff" )
                                || szOperationId.equals( "avctPowerCycle" )) )
                {
                    return true;
                } else if ( unit.hasSwitchedCascade() 
                            && (szOperationId.equals( "avctPowerOn" )
                                || szOperationId.equals( "avctPowerOff" )
                                || szOperationId.equals( "avctPowerCycle" )) )
                {
                    return true;
                } else if( szOperationId.equals( "avctDataMonitoring" ) ) {    
                    // Data monitoring is offered for any appliance, switched or not, because
                    // earlier branches only match power ids.
                    return true;
                }
            } else if( unit.isCascadeDevice() ) {
        
                // Cascade PDUs follow the appliance rules without reboot and without the
                // switched-cascade case.
                if( unit.isSwitchedPDU() 
                    && (szOperationId.equals( genericPduPluginOperationInterface.POWER_OFF_PMD )
                        || szOperationId.equals( genericPduPluginOperationInterface.POWER_ON_PMD )
                        || szOperationId.equals( genericPduPluginOperationInterface.POWER_CYCLE_PMD )) )
                {
                    return true;
                } else if( unit.isSwitchedPDU() 
                           && (szOperationId.equals( "avctPowerOn" )
                               || szOperationId.equals( "avctPowerOff" )
                               || szOperationId.equals( "avctPowerCycle" )) )
                {
                    return true;
                } else if( szOperationId.equals( "avctDataMonitoring" ) ) {        
                    return true;
                }
            } else if( unit.isTargetDevice() ) {
        
                // For an outlet, power operations need a switched outlet, while monitoring and
                // multi-threshold editing need a monitored outlet.
                if( unit.isSwitchedOutlet()
                    && (szOperationId.equals( "avctPowerOn" )
                        || szOperationId.equals( "avctPowerOff" )
                        || szOperationId.equals( "avctPowerCycle" )) )
                {
                    return true;
                } else if( szOperationId.equals( "avctDataMonitoring" )
                           && unit.isMonitoredOutlet() )
                {    
                    return true;
                } else if( szOperationId.equalsIgnoreCase( OPERATION_MULTI_THRESHOLDS )
                           && unit.isMonitoredOutlet() )
                {    
                    return true;
                }
            } 
        } catch( NmmOperationException noe ) {
            // Classification failures surface to the host as DSViewException, with the NMM error
            // as the cause.
            throw new DSViewException( "Unable to check operation", noe );
        } 

        // Any other id or unit combination, including entities that fit no classification, is
        // reported as unsupported.
        return false;
    }




    /*
     * Performs the given operation on the unit. No information map is provided,
     * so no operation can go to the status path.
     * 
     * 
     * @param controllerMap Map representing unit.
     * @param targetMap Map representing target
     * @param szOperationId String representing name of operation to perform
     *  
     * @throws DSViewException
     */
    public void performOperation(Map controllerMap, Map targetMap, String szOperationId)
    throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "performOperation called");

        // The controller map must carry AvctClassification. Without it the call fails with error
        // code 1001 before any Unit is built.
        String szClassification = (String ) controllerMap.get( "AvctClassification" );

        if( szClassification == null ) {
            throw new DSViewException( 1001 );
        }

        try {
            Unit cUnit = new Unit( controllerMap );
            // The target is resolved through the controller's NMM, so both units share one plugin
            // context.
            Unit tUnit = new Unit( cUnit.getNmm(), targetMap );
    
            // PDU-level operations need the controller classified as avctUnit and to be the
            // appliance, and the target to be a PDU: the appliance itself or its cascade PDU.
            if ( szClassification.equals( "avctUnit" ) && cUnit.isAppliance() && tUnit.isPdu() )
            {
                // Reboot acts on the controller unit, not on the target.
                if( szOperationId.equals( "avctReboot" ) )  {
                    ControlFeatureInterface  cfi = 
                        (ControlFeatureInterface ) cUnit.getNmm().getFeatureInterface( "Control" );

                    cfi.performOperation( cUnit, "Reboot", null );

                } else if (    szOperationId.equals( genericPduPluginOperationInterface.POWER_OFF_PMD ) 
                               || szOperationId.equals( genericPduPluginOperationInterface.POWER_ON_PMD )
                               || szOperationId.equals( genericPduPluginOperationInterface.POWER_CYCLE_PMD ) )
                {
                    // Plugin-specific ids are passed through unchanged. The generic ids below are
                    // translated first, for example "avctPowerCycle" becomes POWER_CYCLE_PMD
                    // ("genericPduPowerCycle").
                    performPmdPower( controllerMap, targetMap, szOperationId );
                } else if (    szOperationId.equals( "avctPowerOn" ) ) {
                    performPmdPower( controllerMap, targetMap, POWER_ON_PMD );
                } else if (    szOperationId.equals( "avctPowerOff" ) ) {
                    performPmdPower( controllerMap, targetMap, POWER_OFF_PMD );
                } else if (    szOperationId.equals( "avctPowerCycle" ) ) {
                    performPmdPower( controllerMap, targetMap, POWER_CYCLE_PMD );

                }
            } else if ( tUnit.isTargetDevice() && (szOperationId.equals( "avctPowerOn" ) || szOperationId.equals( "avctPowerOff" ) || szOperationId.equals( "avctPowerCycle" )) )
            {
                    // Only the three generic power ids reach outlet power here. Any other id, or a
                    // PDU target whose controller is not classified as avctUnit, returns without
                    // doing anything.
                    performTargetPower( controllerMap, targetMap, szOperationId );
            }
        } catch( NmmOperationException noe ) {
            throw new DSViewException( "Unable to check operation", noe );
        }
    }




    /*
     * Target device operations
     * Performs the given power operation on the target outlet.
     *
     * @throws DSViewException
     */
    public void performTargetPower(Map controllerMap, Map targetMap, final String szOperationId )
        throws DSViewException {

        try {
            // The controller map gives the NMM. The target is loaded again from its AvctOid, which
            // must be a Long.
            Unit unit = new Unit( controllerMap ); //make Unit out of controller
            Unit targetUnit = new Unit( unit.getNmm(), ((Long)targetMap.get("AvctOid")).longValue()); //make Unit out of target
            ArrayList conns = (ArrayList) targetMap.get( "AvctAConnections" );
            if ( conns == null) {
                // An outlet without AvctAConnections cannot be addressed, so the call fails before
                // the Power feature is touched.
                throw new DSViewException("performPower:Unable to build connection path");
            }
            // set Merge Port ID
            try {
            	// The merge port id is taken from the first connection's AvctIdentifier. If this
            	// fails, for example because the list is empty or a value has the wrong type, the
            	// error is logged and the power call still goes ahead without it.
            	String portId = (String)(((Map)conns.get(0)).get( "AvctIdentifier" ));               
                targetUnit.setMergePortID(portId);
                
            } catch (Exception e) {
            	Trace.logError(TRACE_CONTEXT, "Fetch sockets port failed " , e);
            }
            ConnectionPath path = new ConnectionPath( unit.getNmm(), targetMap);
            
            // Outlet power goes through the "Power" feature, with the controller and the reloaded
            // target unit.
            PowerFeatureInterface pfi = (PowerFeatureInterface) unit.getNmm().getFeatureInterface( "Power" );
            
            if( szOperationId.equals( "avctPowerOn" ) ) {
                    pfi.powerOn( unit, targetUnit );

            } else if( szOperationId.equals( "avctPowerOff" ) ) {
                pfi.powerOff( unit, targetUnit );

            } else if( szOperationId.equals( "avctPowerCycle" ) ) {
                pfi.powerCycle( unit, targetUnit );

            } else if( szOperationId.equals( "avctPowerLock" ) ) {
                // performOperation forwards only on, off and cycle, so lock and unlock reach this
                // method only from direct callers. Any other id does nothing.
                pfi.powerLock( unit, targetUnit );

            } else if( szOperationId.equals( "avctPowerUnlock" ) ) {
                pfi.powerUnlock( unit, targetUnit );

            }
        } catch( NmmOperationException noe ) {
            throw new DSViewException( "Unable to check operation", noe );
        } 
    }





    /*
     * Performs the given operation, using the info map for threshold operations.
     *
     * @return data map containing operation results
     * @throws DSViewException
     */
    public Map performOperationWithStatus( Map controllerMap, Map targetMap, Map infoMap, String szOperationId )
    throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "performOperationWithStatus( " + szOperationId + ") called" );


        try {
            Unit cUnit = new Unit( controllerMap );
            Unit tUnit = new Unit( cUnit.getNmm(), targetMap );

    
            // The threshold check comes first, so a target device with multiThresholds takes that
            // path even when the controller is an appliance.
            if ( tUnit.isTargetDevice() && szOperationId.equals( OPERATION_MULTI_THRESHOLDS ) )
            {
                return performThresholdsOperation(controllerMap, targetMap, infoMap);
            } else if( cUnit.getCategory().contains( "avctCategoryAppliance" ) ){
                // For appliance-category controllers the raw id goes straight to performPmdPower,
                // which acts only on power ids and does nothing for any other id.
                return performPmdPower( controllerMap, targetMap, szOperationId );
            } else {
                // Every other case goes through performOperation, and the caller gets the empty
                // map below.
                performOperation( controllerMap, targetMap, szOperationId );
            }
        } catch( NmmOperationException noe ) {
            throw new DSViewException( "Unable to check operation", noe );
        } 
        // The result is the shared immutable empty map, so callers must not add to it.
        return Collections.EMPTY_MAP;
    }




    /**
     * Performs a PDU power operation through the plugin's PowerPduControl feature interface.
     * 
     * @throws DSViewException 
     * 
     */
    public Map performPmdPower( Map controllerMap, Map targetMap, String szOperationId) throws DSViewException {
        try {
            Unit cUnit = new Unit( controllerMap ); 
            Unit tUnit = new Unit( cUnit.getNmm(), targetMap );
            
            
            // The feature lookup goes through the controller's NMM. If it returns null, nothing is
            // done and the empty map is returned.
            PowerPduControlFeatureInterface pfi = 
                (PowerPduControlFeatureInterface ) cUnit.getNmm().getFeatureInterface( "PowerPduControl" );
            
            
            if ( pfi != null ) {
                // Each branch accepts both the plugin id and the generic avct id, so callers can
                // use either naming scheme.
                if( szOperationId.equals( POWER_ON_PMD ) || szOperationId.equals( "avctPowerOn" ) ) {
                    pfi.powerOn( cUnit, tUnit );
                } else if( szOperationId.equals( POWER_OFF_PMD ) || szOperationId.equals( "avctPowerOff" ) ) {
                    pfi.powerOff( cUnit, tUnit );
                    
                } else if( szOperationId.equals( POWER_CYCLE_PMD ) || szOperationId.equals( "avctPowerCycle" ) ) {
                    pfi.powerCycle( cUnit, tUnit );
                    
                }
            }     
        } catch ( NmmOperationException noe ) {
            throw new DSViewException( "Unable to perform performCascadePower", noe );
            
        } catch ( Exception ue ) {                
            // Any other exception from building the units or from the feature call is also
            // wrapped, so only DSViewException leaves this method.
            throw new DSViewException( "UnkonwnException", ue);
            
        }
        
        return Collections.EMPTY_MAP;
    }

    public Map performThresholdsOperation( Map controllerMap, Map targetMap, Map infoMap ) throws DSViewException
    {
        // The localized placeholder text is read from the resource bundle. The form shows it in
        // fields where the selected outlets hold different values.
        ResourceHandler rh = ResourceHandler.getInstance();

        String szMultipleValues;
        // name appears in the error log. It stays "No Name" if the failure happens before the
        // target unit is resolved.
        String name = "No Name";  // Load value into name for easy error handling.
        
        try {
            szMultipleValues = rh.getResource( "form.thresholds.multiplevalues" );
        } catch( Throwable t ) {
            Trace.logError( TRACE_CONTEXT, "populateCardMulti " + "form.thresholds.multiplevalues", t );
            // If the lookup fails, the literal placeholder is used so that the comparisons below
            // still work.
            szMultipleValues = "<multiple values>";
        }


        try {
            
            Unit cu = new Unit( controllerMap );
            Unit tu = new Unit( cu.getNmm(), targetMap );

            name = tu.getName();

            // The outlet's index in its PDU's tables, as its power feature addresses it.
            String idx = tu.getTargetIndex();

            // The edited fields are expected under avctOperationData in infoMap. Without them the
            // loop fails, and the failure is reported through the catch block below.
            Map newDataMap = (Map ) infoMap.get( "avctOperationData" );

            String powerOnTime = null;
            String powerOffTime = null;
            String rebootDuration = null;
            String lowLoadThreshold = null;
            String nearOverloadThreshold = null;
            String overloadThreshold = null;

            Iterator<String>    keyIter = newDataMap.keySet().iterator();
            while( keyIter.hasNext() ) {
                String key = keyIter.next();
                

                // Keys are matched ignoring case, so if two keys differ only in case, the one
                // iterated last wins. Values are turned into strings with toString before any
                // checks.
                if( key.equalsIgnoreCase( "powerOnTime" ) ) {    
                    powerOnTime = newDataMap.get( key ).toString();

                } else if( key.equalsIgnoreCase( "powerOffTime" ) ) {
                    powerOffTime = newDataMap.get( key ).toString();

                } else if( key.equalsIgnoreCase( "rebootDuration" ) ) {
                    rebootDuration = newDataMap.get( key ).toString();

                } else if( key.equalsIgnoreCase( "monitoredLowLoadThreshold" ) ) {
                    lowLoadThreshold = newDataMap.get( key ).toString();

                } else if( key.equalsIgnoreCase( "monitoredNearOverloadThreshold" ) ) {
                    nearOverloadThreshold = newDataMap.get( key ).toString();

                } else if( key.equalsIgnoreCase( "monitoredOverloadThreshold" ) ) {
                    overloadThreshold = newDataMap.get( key ).toString();

                } 
            }

            // A TreeMap hands the MIB names to setMibData sorted by name.
            TreeMap mibValues = new TreeMap();

            //  Only set those MIB values that are appropriate.  Set only those values that the user set, not
            // the "<multiple values>" string.
            if( cu.getTotalNumSwitchedOutlets() > 0 ) {
                if( powerOnTime != null && !powerOnTime.equalsIgnoreCase( szMultipleValues ) ) {
                    mibValues.put( "configPowerOnTime[" + idx + "]", new Long( powerOnTime ) );
                }
                    
                if( powerOffTime != null && !powerOffTime.equalsIgnoreCase( szMultipleValues ) ) {
                    mibValues.put( "configPowerOffTime[" + idx + "]", new Long( powerOffTime ) );
                }
                    
                if( rebootDuration != null && !rebootDuration.equalsIgnoreCase( szMultipleValues ) ) {
                    mibValues.put( "configRebootDuration[" + idx + "]", new Long( rebootDuration ) );
                }
            }

            // Load thresholds apply only to monitored outlets and are passed as the strings
            // received, without parsing.
            if( tu.isMonitoredOutlet() ) {
                if( lowLoadThreshold != null && !lowLoadThreshold.equalsIgnoreCase( szMultipleValues ) ) {
                    mibValues.put( "configMonitoredLowLoadThreshold[" + idx + "]", lowLoadThreshold );
                }
                    
                if( nearOverloadThreshold != null && !nearOverloadThreshold.equalsIgnoreCase( szMultipleValues ) ) {
                    mibValues.put( "configMonitoredNearOverloadThreshold[" + idx + "]", nearOverloadThreshold );
                }
                    
                if( overloadThreshold != null && !overloadThreshold.equalsIgnoreCase( szMultipleValues ) ) {
                    mibValues.put( "configMonitoredOverloadThreshold[" + idx + "]", overloadThreshold );
                }
            }

            // If every field was absent or still held the placeholder, no SNMP set is made.
            if( !mibValues.isEmpty() ) {
                PluginSnmpHelper.setMibData( cu, mibValues );            
            }

        } catch( Exception ex ) {
            // Any failure, including bad numbers or a missing data map, is logged with the outlet
            // name and rethrown wrapped.
            Trace.logError( TRACE_CONTEXT, "performThresholdsOperation Failed setting unit " + name, ex );

            throw new DSViewException( ex );
        }

        return Collections.EMPTY_MAP;
    }

    private Map  testPduPower( Map controllerMap, Map targetMap ) {
        
        try {
            Unit         cu = new Unit( controllerMap );
            Unit         tu = new Unit( cu.getNmm(), targetMap );
    
            // Reload the target unit by its oid.
            tu = new Unit( cu.getNmm(), tu.getOid() );

            // PowerMgmtHelper receives a new empty info map. The result is whatever its
            // getPduPower returns.
            Map          infoMap = new HashMap();
    
            PowerMgmtHelper pmh = new PowerMgmtHelper( cu, tu, infoMap );

            return pmh.getPduPower();
        } catch( NmmOperationException noe ) {
            // NMM failures are logged, and the empty map is returned instead of an exception.
            Trace.logError( TRACE_CONTEXT, "testPduPower NMM operation Exception", noe );
        }

        return Collections.EMPTY_MAP;
    }

	public String getReportData(Map<String, String> arg0) {
		// No report data is produced for any request.
		return null;
	}


}
