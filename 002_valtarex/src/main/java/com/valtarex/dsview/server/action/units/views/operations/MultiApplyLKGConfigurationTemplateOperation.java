/*
 * Offers applying the LKG configuration template to controllers and supplies the task that does
 * it. isApplicable accepts a unit with categories when three conditions hold. One of its NMMs must
 * expose a ConfigFile feature that reports template tool support for the unit. The thread user
 * must hold right 3 on the unit, and a file record of type 5 must be stored for the unit's oid.
 * The loop stops at the first NMM that satisfies all of these. getTask returns a fresh
 * ApplyConfigurationTemplateTask set to the LKG template type, while the operation map only
 * provides the operation id and the task name.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.task.ApplyConfigurationTemplateTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiApplyLKGConfigurationTemplateOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	public MultiApplyLKGConfigurationTemplateOperation( Map mapData )
	{
		m_operationData = mapData;
	}

	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_VIEW";
	}	
    
    public String getDeviceRightsRule( Unit unit )
    {
        return "UNIT_CONFIGURE";
    }

	public boolean verifyDeviceType(Unit unit)
   	{
       	// If the controller check throws, the flag stays false and the unit is excluded, with
       	// nothing logged.
       	boolean bIsControllerDeviceType = false;
       	try
       	{
           	bIsControllerDeviceType = unit.isController();
       	}
       	catch ( SQLException sql )
       	{
       	}
           
		return bIsControllerDeviceType;
   	}    
    
	public String getOperation()
	{
		return (String)m_operationData.get( "operationId" );
	}

	public UnitProcessingTask getTask()
	{
		ApplyConfigurationTemplateTask task = new ApplyConfigurationTemplateTask();
		// The template type is the only value set; the operation id and rights are not passed to
		// the task here.
		task.setTemplateType("LKG");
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
		    try
		    {
		        if ( ((Unit)obj).getCategories().size() > 0 )
		        {
		            Unit unit = (Unit) obj; 
		            int nRequiredRight = 3;
		            
                    // The thread user's rights on this unit are read once, before the NMM loop,
                    // and are shared by every iteration.
                    Rights rr = User.getThreadUser().getTargetRights(unit);
                    Nmm[] nmms = unit.getNmms();
                    if ((nmms != null) && (nmms.length > 0)) {
		                
                        // Each NMM is tried in turn, and the rights and record checks repeat for
                        // every NMM whose ConfigFile feature supports the template tool, until one
                        // succeeds.
                        for (int nIndex = 0; nIndex < nmms.length; nIndex++) {
                            
                        	Nmm nmm = nmms[nIndex];
                            ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface) nmm
                                    .getFeatureInterface("ConfigFile");

                            if (cfi != null) {
                                
                                // ensure that the device supports the required operation
                                if (cfi.isConfigurationTemplateToolSupport(unit)) {
               
                                	// verify required rights
                                    if ( rr.hasRight( nRequiredRight ) )
                                    {
                                        
                                        FileRecord fr;
                                        
                                        // Type 5 and the unit's oid are bound as parameters;
                                        // finding any record is enough to offer the operation.
                                        fr = FileRecord.find( 
                                                "m_nType = ? AND m_lUnitId = ?", 
                                                new Object[] { new Integer(5),
                                                new Long(unit.getOid()) } );
                                        if ( fr != null )
                                        {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
		            }
		        }
		    }
		    catch( Exception ex )
		    {
		    	// proceed
		    }
		}
		// Reached for non-Unit objects, units without categories or NMMs, and whenever an
		// exception of any kind was swallowed above.
		return false;
	}

}
