/*
 * Prepares and saves the edit form for a scheduled power control task. taskInit builds the
 * selectable units with constructAvailableUnits and puts them and the task's selection into the
 * form. In read-only mode it also adds the selected names to the request. taskStart parses the
 * submitted unit oids and copies the power control setting from the form's task. Every failure in
 * constructAvailableUnits adds a global error and marks the request, and taskInit checks that mark
 * before touching the form.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.task.PowerControlTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class PowerControlAction extends PropertyChangeAction
{    
    public void taskInit(
        ScheduledTask task, 
        DynaActionForm daf,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {
        DSViewI18n.getResourceBundle();
        
        PowerControlTask specificTask = (PowerControlTask) task.getTask();
              
        // build the list of available units for power control.        
        ValueSortedSet availableUnits = constructAvailableUnits(
            specificTask, daf, errors, request);
        
        // constructAvailableUnits returns null on each failure path, so the form may be filled
        // only after this check.
        if (isInError(request))
        {
            return;
        }       
        
        daf.set("availableUnits", availableUnits);
        
        // now get a list of all the selected units.
        List selectedUnits = specificTask.getUnitIdList();
        if (selectedUnits == null)
        {
            selectedUnits = new ArrayList();
        }
        
        // put the data into the form
        daf.set("selectedUnits", selectedUnits);
        
        // if this is in read-only mode get a sorted list of the selected units
        if (request.getAttribute("readonly") == Boolean.TRUE)
        {            
            // Unlike the migration and modem forms, the available units and selection are also set
            // in the form in read-only mode; only the names are added here.
            request.setAttribute("selectedUnitNames", filteredTreeSet(availableUnits, selectedUnits));            
        }
        
        // The task object goes into the form only on first initialization, so later calls keep the
        // user's edits.
        if (bInitializeForm)
        {
            daf.set("powerControlTask", specificTask);
        }
    }

    public void taskStart(
            ScheduledTask task, 
            DynaActionForm daf,
            ActionErrors errors, 
            HttpServletRequest request)
    {
        PowerControlTask specificTask = (PowerControlTask) task.getTask();
        PowerControlTask taskFromForm = (PowerControlTask) daf.get("powerControlTask");
        List selectedUnits = new ArrayList();
        
        // update the selected units
        String szNewSelectedUnits = (String)daf.get("newUnits");
        selectedUnits = new ArrayList();
        // For example, "3,17" yields [3L, 17L], and an empty string leaves the list empty. A
        // non-numeric token throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            selectedUnits.add(new Long(szOID));
        }
        daf.set("selectedUnits", selectedUnits);
        
        specificTask.setUnitIdList(selectedUnits);
        
        // update the power control
        specificTask.setPowerControl(taskFromForm.getPowerControl());
        daf.set("selectedUnits", selectedUnits);
        
        // Stores the task even if it is unchanged; no validation errors are added here.
        task.setTask(specificTask);
    }
    
    /**
     * Collects the target-side unit ids of all connections of type 3. It then takes either every
     * unit of the user's active domain (when the group oid is -1) or the group's mapped units. It
     * keeps only managed target devices that the thread user holds right 6 on and whose oid is in
     * that id set. The method returns null on failure and a non-empty set on success.
     */
    private ValueSortedSet constructAvailableUnits(PowerControlTask task, 
        DynaActionForm daf,
        ActionErrors errors,
        HttpServletRequest request)
    {        
        Long lUnitGroupOid = new Long(task.getUnitGroup());
        
        // Rights are checked against the user bound to the current thread.
        User user = User.getThreadUser();
        ValueSortedSet unitSet = null;
        try
        {          
            // right the user needs on a unit for power control
            int nRightId = 6;
            // get a list of power connection items             
            List listPowerConnections = UnitConnection.findAll("m_nType = ?", 
                new Object[] { new Integer(3) });                
            // Holding the target-side ids in a set gives a constant-time membership test for each
            // unit below.
            HashSet hsTargetSidePower = new HashSet();
            Iterator iter = listPowerConnections.iterator();
            while (iter.hasNext())
            {
                UnitConnection unitconn = (UnitConnection) iter.next();
                hsTargetSidePower.add(new Long(unitconn.getTargetSideUnitId()));
            }
            List listUnits = null;
            // -1 selects all units of the user's active domain
            if (lUnitGroupOid.longValue() == -1L)
            {
                listUnits = Unit.findAll("m_lDomainId = ?", 
                    new Object[] { new Long(user.getActiveDomainId())});
            }
            else
            {               
                // A group that no longer exists adds an error and returns null.
                UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                        new ActionError("errors.unitgroups.notfound"));
                    markInError(request);
                    return unitSet;
                }
                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }
            HashMap hmOidUnitName = new HashMap();           
            iter = listUnits.iterator();
            while (iter.hasNext())
            {
                Unit unit = (Unit) iter.next();                           
                // only add managed target devices with a power connection that the user can control
                if ((unit.isTargetDevice())
                    && (!unit.isUnManaged())
                    && (user.getTargetRights(unit).hasRight(nRightId))
                    && (hsTargetSidePower.contains(new Long(unit.getOid()))))
                {
                    hmOidUnitName.put(new Long(unit.getOid()), unit.getName());
                }
            }
            // An empty result, such as a group containing only unmanaged units, is reported as an
            // error rather than shown as an empty list.
            if (hmOidUnitName.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, 
                    new ActionError("errors.tasks.no.units.accessible"));
                markInError(request);
                return unitSet;
            }          
            unitSet = new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnitName);
            return unitSet;
        }
        catch (SQLException sqle)
        {
            // A database failure anywhere in the lookups ends up here, returning null with the
            // request marked in error.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return unitSet;
        }              
    }             
}
