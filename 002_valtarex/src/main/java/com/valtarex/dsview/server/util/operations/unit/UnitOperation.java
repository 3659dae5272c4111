/*
 * Collects the operations a unit supports and runs one of them by id for a client session.
 * getOperationData tries a fixed set of built-in operation classes, then the operations that
 * plugins report for the unit, and keeps the descriptor map of each one that says it is supported.
 * execute matches an id to a built-in class or, failing that, to a plugin operation with the same
 * id, and returns that operation's result map. Both build new operation objects on each call from
 * the same three fields, so nothing carries over between calls.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.operations.OperationInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnitOperation implements DSViewConstantsInterface
{
	private static final String TRACE_CONTEXT = "UnitOperation";

	/**
	 * These package-private fields are set only in the constructor and passed unchanged to every
	 * operation built here.
	 */
	Nmm m_nmm;
	Unit m_unit;
	String m_szClientSessionId;

	public UnitOperation(Nmm nmm, Unit unit, String szClientSessionId)
	{
		m_nmm = nmm;
		m_unit = unit;
		m_szClientSessionId = szClientSessionId;
	}
	
	/**
	 * Return the list of all supported operations on the unit.
	 * 
	 * @return List of supported operations on the unit.
	 */
	public List getOperationData()
	{
		// List order follows the calls below, built-ins first and plugins last. Each class's own
		// isSupported decides, so its user, rights and NMM checks run again on every call.
		List listOperations = new ArrayList();
		
		BasicUnitOperation buo = new PowerOnOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
        
		buo = new PowerOffOperation(m_nmm, m_unit, m_szClientSessionId);
        updateListOperations(listOperations, buo);
        
        buo = new PowerCycleOperation(m_nmm, m_unit, m_szClientSessionId);
        updateListOperations(listOperations, buo);
        
		buo = new IpmiPowerOnOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		buo = new IpmiPowerOffOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		buo = new IpmiPowerCycleOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		buo = new IpmiResetOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		buo = new IpmiSoftShutDownOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		buo = new IpmiIdentityOnOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		buo = new IpmiIdentityOffOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		buo = new RebootOperation(m_nmm, m_unit, m_szClientSessionId);
		updateListOperations(listOperations, buo);
		
		// doing the plugin piece
		List listOperFromPlugIns = getOperationsFromPlugIns( m_unit );
		for( Iterator iter = listOperFromPlugIns.iterator(); iter.hasNext(); ) {
		    Map mapOperationData = (Map) iter.next();
		    // Each plugin descriptor gets its own PlugInOperation, which receives the descriptor
		    // through setInputData before it is checked and added.
		    PlugInOperation pio = new PlugInOperation(m_nmm, m_unit, m_szClientSessionId);
		    pio.setInputData( mapOperationData );
		    updateListOperations( listOperations, pio );
		}
		
		return listOperations;
	}
	
	private void updateListOperations(List listOperations, BasicUnitOperation buo)
	{
		// A descriptor is added only when the operation is supported, its map is not empty, and no
		// equal map (same keys and values) is already in the list. A repeated descriptor therefore
		// appears once.
		if(buo.isSupported()) {
			Map mapData = buo.getData();
			if(!mapData.isEmpty()) {
				if(!listOperations.contains(mapData)) {
					listOperations.add(mapData);
				}
			}
		}
	}
	
	
    /*
     * This function will query at runtime all unit operation plugIns for their supported
     * operations.
     */
    private List getOperationsFromPlugIns( Unit unit ) {
        // Controller is tested first, so a unit that is both a controller and a target device gets
        // the controller operations. A unit that is neither, or a SQLException during the lookup,
        // gives an empty list. The type tests read m_unit while the query uses the unit argument.
        List listOperations = new ArrayList();
        try {
            if( m_unit.isController() )
                listOperations = Operation.getOperationsFromControllerUnit( unit );
            else if( m_unit.isTargetDevice() )
                listOperations = Operation.getOperationsFromTargetDevice( unit );
        }
        catch( SQLException sqle ) { 
        }
        return listOperations;
    }
	
	public Map execute(OperationInfo oi) {
	    // Only oi.getId() is read. Built-in ids are compared exactly, and each match runs a new
	    // operation with an empty input map, returning that operation's map as the result.
	    Map mapResults = new HashMap();
	    
	    String szOperationId = oi.getId();
	    
	    if( szOperationId == null || (szOperationId.length() == 0) ) {
	        mapResults.put( "AvctStatus", "avctUnknownOperation" );
	        // no plugin operation can match a missing id
	        if( szOperationId == null )
	            return mapResults;
	        // an empty id still goes on to look through the plugins
	    }

	    if( szOperationId.equals( "avctPowerOn" ) ) {
	    	PowerOnOperation op = new PowerOnOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctPowerOff" ) ) {
	    	PowerOffOperation op = new PowerOffOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctPowerCycle" ) ) {
            PowerCycleOperation op = new PowerCycleOperation( m_nmm, m_unit, m_szClientSessionId );
            mapResults = op.executeOperation( new HashMap() );
        }
	    else if( szOperationId.equals( "avctIpmiPowerOn" ) ) {
	    	IpmiPowerOnOperation op = new IpmiPowerOnOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctIpmiPowerOff" ) ) {
	    	IpmiPowerOffOperation op = new IpmiPowerOffOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctIpmiPowerCycle" ) ) {
	    	IpmiPowerCycleOperation op = new IpmiPowerCycleOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctIpmiReset" ) ) {
	    	IpmiResetOperation op = new IpmiResetOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctIpmiSoftShutdown" ) ) {
	    	IpmiSoftShutDownOperation op = new IpmiSoftShutDownOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctIpmiIdentityOn" ) ) {
	    	IpmiIdentityOnOperation op = new IpmiIdentityOnOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctIpmiIdentityOff" ) ) {
	    	IpmiIdentityOffOperation op = new IpmiIdentityOffOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else if( szOperationId.equals( "avctReboot" ) ) {
	        RebootOperation op = new RebootOperation( m_nmm, m_unit, m_szClientSessionId );
	        mapResults = op.executeOperation( new HashMap() );
	    }
	    else {
	        // Any other id, including the empty one, is looked up among the unit's plugin
	        // descriptors, which are fetched again for this call. The first descriptor whose id
	        // key equals it runs, and the search stops there.
	        boolean bIsPlugInOperation = false;
	        // get operation from plugins
	        List listOperFromPlugIns = getOperationsFromPlugIns( m_unit );
	        for( Iterator iter = listOperFromPlugIns.iterator(); iter.hasNext(); ) {
	            Map mapOperationData = (Map) iter.next();
	            String szId = (String) mapOperationData.get( Operation.OPERATION_ID_KEY );
	            if( szOperationId == null )
	                continue;
	            if( szId.equals( szOperationId ) ) {
	                bIsPlugInOperation = true;
	                PlugInOperation pio = new PlugInOperation( m_nmm, m_unit, m_szClientSessionId );
	                pio.setInputData( mapOperationData );
	                mapResults = pio.executeOperation( new HashMap() );
	                break;
	            }
	        }
	        // With no match, the map gets avctUnknownOperation; unlike the operations' own
	        // results, it has no AvctClassification entry.
	        if( !bIsPlugInOperation ) {
                mapResults.put( "AvctStatus", "avctUnknownOperation" );
            }
	    }
	    return mapResults;
	}
}
