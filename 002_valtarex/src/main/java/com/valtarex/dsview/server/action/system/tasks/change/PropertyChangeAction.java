package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.tasks.TaskRightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public abstract class PropertyChangeAction extends AbstractDSViewAction
{

    @Override
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_EDIT");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm) form;

        // get the scheduled task
        ScheduledTask task = null;
        try
        {
            task = getScheduledTask(daf, request, errors);
            if (task == null)
                return; // getScheduledTask sets the in error

            // domain check
            Domain domain = task.getDomain();
            if(domain == null && !User.getThreadUser().isTopLevelDomainMember())
            {
                markUnauthorized(request);
                return;
            }
            if(domain != null && domain.getOid() != User.getThreadUser().getActiveDomainId())
            {
                markUnauthorized(request);
                return;
            }

            // rights check
            if (!TaskRightsHelper.isReadAuthorized(task))
            {
                markUnauthorized(request);
                return;
            }

            if (!TaskRightsHelper.isWriteAuthorized(task) || !task.isLocal())
            {
                // marks the page as read-only
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // send the scheduled task down to the JSP
            request.setAttribute("item", task);

            // initialize name property if present
            if (bInitializeForm && daf.getDynaClass().getDynaProperty("name") != null)
            {
                daf.set("name", task.getName());
            }
        }
        catch (SQLException ex)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }

        taskInit(task, daf, errors, request, bInitializeForm);
    }

    abstract void taskInit(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm);

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;

        // get the scheduled task
        ScheduledTask task = getScheduledTask(daf, request, errors);
        if (task == null)
        {
            return mapping.getInputForward();
        }

        // update task fields based on form
        taskStart(task, daf, errors, request);
        if (errors.size() > 0)
        {
            return mapping.getInputForward();
        }

        // update name if present
        try
        {
            if (daf.getDynaClass().getDynaProperty("name") != null)
            {
                String newName = (String) daf.get("name");
                if (newName == null || newName.trim().length() < 1)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
                    markInError(request);
                    return mapping.getInputForward();
                }
                task.setName(newName);
            }

            // save the scheduled task
            task.save();
            String szAdmin = User.getThreadUser().getName();
            // task information will be logged to AuditLog
            AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_MODIFIED, szAdmin, new String[] { task.getName() });
        }
        catch (SQLException ex)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }

        return mapping.getInputForward();
    }

    abstract void taskStart(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request);

    ScheduledTask getScheduledTask(DynaActionForm daf, HttpServletRequest request, ActionErrors errors)
    {
        ScheduledTask task = null;
        try
        {
            // get the object id from the form
            Long oid = ((Long) daf.get("oid"));
            // create the scheduled task object from persistence
            task = ScheduledTask.find(oid.longValue());
            if (task == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.task.notfound"));
                markInError(request);
                // falls through and returns null
            }
        }
        catch (SQLException ex)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            // falls thru and returns null
        }

        return task;
    }

    /**
     * Method will retrieve devices that have specified target right ID for the
     * task.
     * 
     * @param task
     * @param errors
     * @param request
     * @param nRightId
     * @return Map of oid->name of devices
     */
    protected Map getConfigurableUnits(UnitProcessingTask task, ActionErrors errors, HttpServletRequest request, int nRightId)
    {
        HashMap hmOidUnit = new HashMap();
        try
        {
            List listUnits = new ArrayList();
            if (task.getUnitGroup() == -1L)
            {
                // unit group doesn't matter - apply to all the appliances for
                // which user has rights
                List lstUnits = Unit.findAll("m_lDomainId = ?", new Object[] { new Long(User.getThreadUser().getActiveDomainId()) });
                Iterator iter = lstUnits.iterator();
                while (iter.hasNext())
                {
                    Unit unit = (Unit) iter.next();
                    if (!unit.isController() && !unit.isCascadeDevice())
                        continue;
                    listUnits.add(unit);
                }
            }
            else
            {
                // get the unit group of which this task cares about units
                // within
                UnitGroup unitGroup = UnitGroup.find(task.getUnitGroup());
                if (unitGroup == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.notfound"));
                    markInError(request);
                    return hmOidUnit;
                }
                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }
            if (listUnits.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.empty"));
                markInError(request);
                return hmOidUnit;
            }

            Integer nFamilyType = task.getFamilyType();
            Integer nApplianceType = task.getApplianceType();
            // now go through each unit and apply a filter to get the eligible
            // units
            Iterator iter = listUnits.iterator();
            while (iter.hasNext())
            {
                Unit unit = (Unit) iter.next();
                if (nFamilyType.intValue() == -1
                        && nApplianceType.intValue() == -1 && User.getThreadUser().getTargetRights(unit).hasRight(nRightId))
                {
                    hmOidUnit.put(new Long(unit.getOid()), unit.getName());
                }
                else
                {
                    if (nFamilyType.intValue() == -1)
                    {
                        // do the checking on the unit type code
                        String szTaskApplianceType = nApplianceType.toString();
                        if (!szTaskApplianceType.equalsIgnoreCase(unit.getType()))
                            continue;
                    }
                    else
                    {
                        // here we need to check whether the unit matches on
                        // the product family type
                        unit.getNmm();
                        Set productFamilies = TypeUtil.getProductFamilyCodeSet(unit);
                        if (productFamilies == null || nFamilyType == null || !productFamilies.contains(nFamilyType.toString()))
                            continue;
                    }

                    if (User.getThreadUser().getTargetRights(unit).hasRight(nRightId))
                    {
                        hmOidUnit.put(new Long(unit.getOid()), unit.getName());
                    }
                }
            }

            return hmOidUnit;
        }
        catch (SQLException sqle)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return hmOidUnit;
        }
    }

    /**
     * Method will return a filtered Map.
     * 
     * @param nTaskId
     * @param mapConfigurableUnits
     * @param errors
     * @param request
     * @return Map of oid->name of devices
     */
    protected Map filterOutNotApplicableUnits(int nTaskId, Map mapConfigurableUnits, ActionErrors errors, HttpServletRequest request)
    {
        Map mapFilteredUnits = new HashMap();
        try
        {
            Iterator iter = mapConfigurableUnits.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry me = (Map.Entry) iter.next();
                Long lOid = (Long) me.getKey();
                String szName = (String) me.getValue();

                Unit unit = Unit.find(lOid.longValue());

                // 16 is the pull names task
                if ((nTaskId == 16 && OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctPullNames")) || unit.isCascadeDevice())
                    continue;

                mapFilteredUnits.put(lOid, szName);
            }

            return mapFilteredUnits;
        }
        catch (SQLException sqle)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return mapFilteredUnits;
        }

    }

    
    /**
    * Transform the string of comma separated values in to a list
    * 
    * @param csv
    *            CSV values
    * @return list
    */
   List csvToList(String csv)
   {
       ArrayList list = new ArrayList();
       StringTokenizer tokens = new StringTokenizer(csv, ",");
       while (tokens.hasMoreTokens()) {
           list.add(tokens.nextToken());
       }

       return list;
   }
   

    /**
    * Filter the given TreeSet with the given filter and return a list of values
    * 
    * @param set
    *            TreeSet to filter
    * @param filter
    *            Filter element
    * @return element list
    */
   List filteredTreeSet(TreeSet set, List filter)
   {
       ArrayList list = new ArrayList();
       HashMap tmpHash = new HashMap();

       Iterator items = set.iterator();
       while (items.hasNext()) {
           Map.Entry entry = (Map.Entry) items.next();
           tmpHash.put(entry.getKey(), entry.getValue());
       }

       Iterator items1 = filter.iterator();
       while (items1.hasNext()) {
           Object key = items1.next();
           Object val = tmpHash.get(key);
           if (val != null) {
               list.add(val);
           }
       }
       return list;
   }
   


}
