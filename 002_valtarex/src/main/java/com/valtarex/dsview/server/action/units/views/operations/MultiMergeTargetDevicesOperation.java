/*
 * Defines a multi-device operation that merges target devices by building a
 * MergeTargetDevicesTask. All of its state lives in the map passed to the constructor. The
 * constructor adds "operationRightsRule", addData may add or overwrite entries, and getTask copies
 * "operationId", "operationRightsRule" and the nested "operationData" map into the task when it is
 * called. Entries must therefore be in place before getTask runs. getMinAllowed returns 2 and
 * isExclusive returns true for the base class to use.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.task.MergeTargetDevicesTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiMergeTargetDevicesOperation extends AbstractMultiDeviceOperation
{
    private static final String TRACE_CONTEXT = "MultiMergeTargetDevicesOperation";
    private static final String UNIT_RIGHTS_RULE = "UNIT_CONFIGURE";
    private Map m_operationData = new HashMap();
    
    public MultiMergeTargetDevicesOperation(Map mapData)
    {
        m_operationData = mapData;
        
        // This writes into the caller's map, so the caller sees the added rule. A later addData
        // with the same key replaces it, which changes getDeviceRightsRule and any task built
        // afterwards.
        m_operationData.put("operationRightsRule", UNIT_RIGHTS_RULE);
    }
    
    public void addData(String szKey, Object oValue)
    {
        m_operationData.put( szKey, oValue );
    }
    
    public Map getOperationData()
    {
        // Returns the nested map stored under "operationData", not the whole operation map. The
        // result is null if that key was never set.
        return (Map) m_operationData.get( "operationData" );
    }

    public String getOperation()
    {
        return (String) (m_operationData.get( "operationId" ));
    }

    public String getTaskName()
    {
        return (String) (m_operationData.get( "operationTaskName" ));
    }
    
    public UnitProcessingTask getTask()
    {
        MergeTargetDevicesTask task = new MergeTargetDevicesTask();
        
        task.setOperationId( (String) m_operationData.get( "operationId" ) );
        // Passes the current rule from the map, which is "UNIT_CONFIGURE" unless addData has
        // replaced it.
        task.setOperationRightsRule( (String) m_operationData.get( "operationRightsRule" ) );
        task.setOperationData( (Map) m_operationData.get( "operationData" ) );
        
        return task;
    }

    public String getDomainRightsRule()
    {
        return "DOMAIN_SITE_DEPT_LOC_EDIT";
    }
    
    public String getDeviceRightsRule( Unit unit )
    {
        // Ignores the unit and returns whatever rule the map holds at call time.
        return (String) m_operationData.get( "operationRightsRule" );
    }

    public boolean verifyDeviceType( Unit unit )
    {
        try
        {
            if (unit.isTargetDevice() != true)
            {
                return false;
            }
        }
        catch (SQLException sqle)
        {            
            // Unlike the other checks in this class, this failure is logged with the unit's name
            // before the unit is rejected.
            Trace.logError( TRACE_CONTEXT, "Unable to determine whether unit is a target device: " + unit.getName(), sqle );
            
            return false;
        }
        
        return true;
    }
    
    public boolean isApplicable(Object obj)
    {
        try
        {
            if (obj instanceof Unit == false)
            {
                return false;
            }
            
            Unit unit = (Unit) obj;

            if (unit.isTargetDevice() != true)
            {
                return false;
            }

            // Unmanaged target devices are rejected before any further test.
            if (unit.isUnManaged() == true)
            {
                return false;
            }

            // Generic target devices are accepted here and skip the unsupported-operation lookup
            // below. A managed generic target device therefore returns true whatever that lookup
            // would report. super.isApplicable is not consulted anywhere in this method.
            if (unit.isGenericTargetDevice() == true)
            {
                return true;
            }

            if (OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctMergeTargetDevice") == true)
            {
                return false;
            }

            return true;
        }
        catch (SQLException sqle)
        {
            return false;
        }
    }
    
    /**
     * This is a fixed value. Nothing in this class checks the size of the selection itself.
     */
    public int getMinAllowed()
    {
        return 2;
    }

    public boolean isExclusive()
    {
        return true;
    }
}
