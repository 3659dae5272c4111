/*
 * Offers turning on secure mode on controllers and supplies an EnableSecureTask to carry it out.
 * isApplicable runs a chain of guards, each of which returns false on failure. The object must be
 * a controller Unit in secure mode 2. Its NMM must support the Control feature and the
 * avctSecureEnable operation. UNIT_CONFIGURE must apply to the unit either directly or through the
 * NMM. NMM failures and any other exception are logged and yield false. The domain and per-device
 * rules returned for other checks are DOMAIN_UNIT_VIEW and UNIT_VIEW, while the applicability test
 * itself uses UNIT_CONFIGURE.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.EnableSecureTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiEnableSecure extends AbstractMultiDeviceOperation
{

    private Map m_operationData = new HashMap();
    private static final String UNIT_RIGHTS_RULE = "UNIT_CONFIGURE";
    
    public MultiEnableSecure( Map mapData )
    {
        m_operationData = mapData;
    }
    
    public String getDomainRightsRule()
    {
        return "DOMAIN_UNIT_VIEW";
    }
    
    public String getDeviceRightsRule( Unit unit )
    {
        return "UNIT_VIEW";
    }

    public boolean verifyDeviceType(Unit unit)
    {
        boolean bIsControllerDeviceType = false;
        try
        {
            bIsControllerDeviceType = unit.isController();
        }
        catch ( SQLException sqle )
        {
            // If the database query fails, the error is logged and the unit is treated as a
            // non-controller.
            Trace.logError( "MultilEnableSecure:verifyDeviceType: ", "Error Accessing Database", sqle );            
        }
            
        return bIsControllerDeviceType;
    }    
    
    public String getOperation()
    {
        return (String)m_operationData.get( "operationId" );
    }

    public UnitProcessingTask getTask()
    {
        // Each call creates a new task; nothing from the operation map is passed to it.
        return new EnableSecureTask();
    }
    
    public String getTaskName()
    {
        return (String)m_operationData.get( "operationTaskName" );
    }    

    public boolean isApplicable( Object obj )
    {        

        try
        {
            // Null or non-Unit input is turned away before the unit is queried at all.
            if ( ( obj == null ) || !( obj instanceof Unit ))
                return false;
            
            Unit unit = (Unit) obj;

            // Support for this operation is limited to controllers in secure mode 2.
            if (!unit.isController() || unit.getSecureMode() != 2)
            {
                return false;
            }
                                    
            Nmm nmm = unit.getNmm();
            if ( ( nmm == null ) || !nmm.isFeatureSupported( "Control" ) )
                return false;
            
            // Even when the Control feature is reported as supported, a null interface here still
            // hides the operation.
            ControlFeatureInterface bci = (ControlFeatureInterface)nmm.getFeatureInterface( "Control" );
            if ( bci == null )
                return false;
            
            try
            {
                // ensure that the device supports this operation
                if ( !bci.isOperationSupported( "avctSecureEnable", unit ) )
                    return false;
                
                String szRightsRule = UNIT_RIGHTS_RULE;
                // Passing either the direct rights check or the NMM-based one is sufficient to
                // continue.
                if( !RightsHelper.isRightsRuleApplicable( szRightsRule, unit ) 
                        && !RightsHelper.isNmmRightsRuleApplicable( szRightsRule, unit ) )
                {
                    return false;
                }
                
                return true;
            }
            catch ( NmmOperationException noe )
            {
                Trace.logError( "MultilEnableSecure:isApplicable: ", "NmmOperationException", noe );
                return false;
            }
        }
        catch (Exception e) {
            // This handler catches SQLException from the unit queries and any runtime exception,
            // logs each one, and returns false.
            Trace.logError( "MultilEnableSecure:isApplicable: ", "Error", e );
            return false;
        }
    }
}
