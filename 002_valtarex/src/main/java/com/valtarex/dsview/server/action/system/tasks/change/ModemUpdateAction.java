/*
 * Prepares and saves the edit form for a scheduled modem task. taskInit takes the configurable
 * units, keeps only those with dial-up enabled, and places them with the task's selection into the
 * form, or into a request attribute in read-only mode. taskStart parses the submitted
 * comma-separated unit oids into the ModemTask and stores the task back on the ScheduledTask. Of
 * the form's contents, only the unit selection is copied back.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.task.ModemTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class ModemUpdateAction extends PropertyChangeAction
{
    public void taskInit(
        ScheduledTask task,
        DynaActionForm daf,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {   
        ModemTask updateTask = (ModemTask) task.getTask();
              
        // build the list of configurable units.        
        Map hmAvailableUnits = getConfigurableUnits(updateTask, errors, request,
            0);
        // The parent lookup signals failure by marking the request, so the form is left untouched
        // in that case.
        if (isInError(request))
        {
            return;
        }
        
        // filter the map to include only those units with dial-up enabled
        Map hmUnitsWithDialEnabled = new HashMap();
        // Each unit is looked up on its own. A SQLException is only logged, so that unit is left
        // out of the list while the remaining units are still checked.
        Iterator entries = hmAvailableUnits.entrySet().iterator();
        while(entries.hasNext())
        {
            Map.Entry entry = (Map.Entry)entries.next();
            Long unitOid = (Long)entry.getKey();
            try
            {
                Unit unit = Unit.find(unitOid.longValue());
                if(NmmSettingsHelper.isDialupEnabled(unit))
                {
                    hmUnitsWithDialEnabled.put(unitOid, (String)entry.getValue());
                }
            }
            catch(SQLException sqle)
            {
                Trace.logError("ModemUpdateAction:taskInit", "Got SQLException: " + sqle);
            }
        }       
        
        ValueSortedSet availableUnits = new ValueSortedSet(DSViewI18n.getLocale(), hmUnitsWithDialEnabled);
        
        List selectedUnits = updateTask.getUnitIdList();
        if (selectedUnits == null)
        {
            selectedUnits = new ArrayList();
        }
        
        // if this is in read-only mode get a sorted list of the selected units
        if (request.getAttribute("readonly") == Boolean.TRUE)
        {
            request.setAttribute("selectedUnitNames", filteredTreeSet(availableUnits, selectedUnits));
        }
        // otherwise put the data into the form
        else
        {
            // put the list of units into the form
            daf.set("availableUnits", availableUnits);
            daf.set("selectedUnits", selectedUnits);
        }

        if (bInitializeForm)
        {
            // The whole task object goes into the form only on first initialization, so later
            // calls do not replace fields the user has edited.
            daf.set("modemTask", updateTask);
        }    
    }
    
    public void taskStart(
        ScheduledTask task, 
        DynaActionForm daf,
        ActionErrors errors,
        HttpServletRequest request)
    {    
        ModemTask updateTask = (ModemTask) task.getTask();
        
        ModemTask taskFromForm = (ModemTask)daf.get("modemTask");
        
        // update the selected units
        String szNewSelectedUnits = (String)daf.get("newUnits");
        List selectedUnits = new ArrayList();
        // For example, "5,9" yields [5L, 9L], and an empty string leaves the list empty. A
        // non-numeric token throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            selectedUnits.add(new Long(szOID));
        }        
        updateTask.setUnitIdList(selectedUnits);
        daf.set("selectedUnits", selectedUnits);      
        
        task.setTask(updateTask);
    }

}
