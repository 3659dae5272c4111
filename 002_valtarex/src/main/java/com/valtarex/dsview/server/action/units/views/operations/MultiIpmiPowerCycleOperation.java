/*
 * Offers an IPMI power cycle on target devices and supplies the IpmiControlTask that performs it.
 * isApplicable requires a target-device Unit that also passes the inherited applicability test and
 * whose NMM provides an Ipmi feature reporting support for that unit. SQL and NMM errors are
 * swallowed and give false. verifyDeviceType checks only the target-device flag, and per-device
 * rights use UNIT_CONTROL_TD_POWER.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.IpmiControlTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiIpmiPowerCycleOperation
	extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();

	public MultiIpmiPowerCycleOperation( Map mapData )
	{
		m_operationData = mapData;
	}

	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_VIEW";
	}	
    
    public String getDeviceRightsRule( Unit unit )
    {
        return "UNIT_CONTROL_TD_POWER";
    }

	public boolean verifyDeviceType(Unit unit)
   	{
       	boolean bIsTarget = false;
       	try
      	{
         	// A database error leaves bIsTarget false, so the unit is excluded without any log
         	// entry.
         	bIsTarget = unit.isTargetDevice();
       	}
       	catch ( SQLException sqle )
       	{
       	}
           
		return bIsTarget;
   	} 
    
	public String getOperation()
	{
		return (String)m_operationData.get( "operationId" );
	}

	public UnitProcessingTask getTask()
	{
		// A fresh task is built on each call and carries only the control code set below.
		IpmiControlTask task = new IpmiControlTask();
		// 2 selects the power cycle control
		task.setIpmiControl( 2 );
		return task;
	}
    
	public String getTaskName()
	{
		return (String)m_operationData.get( "operationTaskName" );
	}	
    
	public boolean isApplicable( Object obj )
	{       
	    if ( obj instanceof Unit )
	    {
	        Unit unit = (Unit) obj;
	        try
	        {
	            // The target-device test runs before the inherited test, so units that are not
	            // target devices never reach it.
	            if ( !unit.isTargetDevice() )
	                return false;
	            
	            if( !super.isApplicable( obj ) )
	                return false;
	            
	            Nmm nmm = unit.getNmm();
	            if ( nmm == null )
	                return false;
	            
	            IpmiFeatureInterface ifi = (IpmiFeatureInterface)nmm.getFeatureInterface( "Ipmi" );
	            if ( ifi == null )
	                return false;
	            try
	            {
	                // Support is asked of the Ipmi feature for this specific unit, not for the NMM
	                // as a whole.
	                if ( !ifi.isSupported( unit ) )
	                {
	                    return false;
	                }
	                    
	                return true;
	            }
	            catch ( NmmOperationException noe )
	            {
	            }
	        }
	        catch ( SQLException sqle )
	        {
	        }
	    }
	    // Reached for non-Unit objects and whenever an SQLException or NmmOperationException was
	    // swallowed above.
	    return false;
	}
}
