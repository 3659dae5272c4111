package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for operations that run over several devices by scheduling one UnitProcessingTask over the
 * chosen unit ids.
 */
public abstract class AbstractMultiDeviceOperation implements ElementViewOperation
{
    protected boolean m_bIsAvailable = false;
    private static final String TRACE_CONTEXT = "AbstractMultiDeviceOperation";
    public static final String OPERATION_ID_KEY = "operationId";
    public static final String OPERATION_TASK_NAME_KEY = "operationTaskName";
    public static final String OPERATION_RIGHTS_RULE_KEY = "operationRightsRule";
    public static final String OPERATION_DATA_KEY = "operationData";

    public AbstractMultiDeviceOperation()
    {
        // Calls a subclass method from the constructor, so subclasses must answer it without
        // relying on their own fields being set yet. An empty or null rule leaves the operation
        // unavailable.
        String szRightsRule = getDomainRightsRule();
        if (szRightsRule != null && szRightsRule.length() > 0)
        {
            m_bIsAvailable = RightsHelper.isRightsRuleApplicable(szRightsRule);
        }
    }

    /**
     * Provides the rights rule that is applied to the entire domain to determine
     * if the operation applies
     * @return a semi colon delimited string of rights.
     */
    public abstract String getDomainRightsRule();

    /**
     * Provides the rights rule applied to each individual device to determine if
     * an operation applies to it.
     * @param dev the device the operation will be applied to
     * @return a semi colon delimited string of rights.
     */
    public abstract String getDeviceRightsRule(Unit dev);

    /**
     * Performs any extra checks needed to determine if an operation actually
     * applies to the given Unit
     * @param unit the unit to check the type for
     * @return true if the type of the unit is one that is supported by the operation
     */
    public abstract boolean verifyDeviceType(Unit unit);
    
    @Override
    public Object apply(ElementViewNode evn, String[] subset, ElementViewOperationCallback evac)
    {
        // Each subset entry must be a decimal unit oid; a non-numeric one throws
        // NumberFormatException, which is not caught.
        List listUnitOids = new ArrayList();
        for (int nIdx = 0; nIdx < subset.length; ++nIdx)
        {
            listUnitOids.add(new Long(subset[nIdx]));
        }
        UnitProcessingTask task = getTask();
        String szTaskName = getTaskName();
        
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        // Schedule type 0, and unit group 0 makes the task act only on the explicit unit id list.
        scheduleInfo.setType(0);
        task.setUnitIdList(listUnitOids);
        task.setUnitGroup(0L);
        
        try
        {
            Trace.logInfo(TRACE_CONTEXT, "Creating Scheduled task " + szTaskName);
            ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
            st.setServerId(DSViewServer.getThisServer().getOid());
            st.setSchedule(scheduleInfo.createSchedule());
            st.setDomain(User.getThreadUser().getActiveDomain());
            st.setTask(task);
            st.setVisible(true);
            st.setConfigurable(false);
            st.setControllable(true);
            st.setRemovable(true);
            st.setName(szTaskName);
            st.setMultiunitoperation(true);
            User u = User.getThreadUser();
            st.setCreatorId((u != null) ? u.getOid() : -1L);
            // The audit entry is written before save, so it is logged even when save then fails.
            AuditLogService.log(
                    User.getThreadUser().getActiveDomain(),
                    AuditEvent.EVENT_TASK_ADDED,
                    User.getThreadUser().getName(),
                    new String[] { szTaskName });
            st.save();
            Trace.logInfo(TRACE_CONTEXT, "Successfully added the task " + szTaskName);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Failed to add task " + szTaskName, sqle);
            // Returns "failed" on a database error and null on success.
            return "failed";
        }
        
        return null;
    }

    /**
     * The name of the operation, it will be used by the ui to filter the operations that
     * shoud show and it must match the name in the js for this operation
     * @return the name of the operation
     */
    public abstract String getOperation();
    
    /**
     * Generates a task that can be run on the unit list after it has been
     * modified to include only the units the operation should be applied to
     * @return a task that can operated on a list of units
     */
    public abstract UnitProcessingTask getTask();

    /**
     * provides the name the operation will have when put into a scheduled task
     * @return the name used to create an operation
     */
    public abstract String getTaskName();
    
    @Override
    public boolean isAvailable()
    {
        return m_bIsAvailable;
        
    }

    @Override
    public int getMaxAllowed()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinAllowed()
    {
        return 1;
    }

    @Override
    public boolean isExclusive()
    {
        return false;
    }

    @Override
    public boolean isApplicable(Object obj)
    {
        if(obj instanceof Unit) {
            Unit unit = (Unit) obj;
            String szRightsRule = getDeviceRightsRule(unit);
            if (szRightsRule != null && szRightsRule.length() > 0)
            {
                // A device of a supported type qualifies when either the regular rule or the Nmm rule holds for it.
                if ((RightsHelper.isRightsRuleApplicable(
                        szRightsRule, unit) || RightsHelper.isNmmRightsRuleApplicable(
                                szRightsRule, unit)) && verifyDeviceType(unit))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addData(String szKey, Object oValue)
    {

    }
    
    /**
     * provides data for the key value for the operation bean, but not needed in our ops
     * @return an empty map needed to create operator bean
     */
    public Map getDeckData()
    {
        return new HashMap();
    }
}
