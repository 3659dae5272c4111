/*
 * Prepares and saves the unit selection of a scheduled ACS configuration-save task. taskInit takes
 * the units that getConfigurableUnits finds under right 3 and keeps those whose Nmm "uniqueId"
 * contains "ACS". It then drops cascade devices and either lists the selected names on a read-only
 * page or fills the form's available and selected lists. taskStart turns the comma-separated
 * "newUnits" form value into Long ids on the task, which the base class then saves.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.task.SaveAcsConfigTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class SaveAcsConfigAction extends PropertyChangeAction
{

    @Override
    public void taskInit(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        SaveAcsConfigTask saveConfigTask = (SaveAcsConfigTask) task.getTask();
        Map mapConfigurableUnits = getConfigurableUnits(saveConfigTask, errors, request, 3);
        // The helper marks the request in error on a missing or empty unit group or a database
        // failure, and then nothing is put on the form.
        if (isInError(request))
        {
            return;
        }
        // keep only ACS units
        Iterator iterator = mapConfigurableUnits.entrySet().iterator();
        while (iterator.hasNext())
        {
            // A database failure on one unit is only logged; that unit stays in the map and the
            // loop goes on.
            try
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                long oid = Long.valueOf(entry.getKey().toString());
                Unit unit = Unit.find(oid);
                Nmm nmm = unit.getNmm();
                if (nmm == null || !nmm.getId("uniqueId").contains("ACS"))
                {
                    iterator.remove();
                }
            }
            catch (SQLException ex)
            {
                Logger.getLogger(SaveAcsConfigAction.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        // With task id 22 the helper's pull-names check does not apply, so this pass only removes
        // cascade devices.
        Map mapAvailableUnits = filterOutNotApplicableUnits(22, mapConfigurableUnits, errors, request);
        if (isInError(request))
        {
            return;
        }
        ValueSortedSet availableUnits = new ValueSortedSet(DSViewI18n.getLocale(), mapAvailableUnits);
        List selectedUnits = saveConfigTask.getUnitIdList();
        if (selectedUnits == null)
        {
            selectedUnits = new ArrayList();
        }
        // init sets "readonly" when write rights are missing or the task is not local; only
        // selected ids still among the available units get a name shown.
        if (request.getAttribute("readonly") == Boolean.TRUE)
        {
            request.setAttribute("selectedUnitNames", filteredTreeSet(availableUnits, selectedUnits));
        }
        else
        {
            daf.set("availableUnits", availableUnits);
            daf.set("selectedUnits", selectedUnits);
        }
    }

    @Override
    public void taskStart(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request)
    {
        SaveAcsConfigTask saveConfigTask = (SaveAcsConfigTask) task.getTask();

        String szNewSelectedUnits = (String) daf.get("newUnits");

        List selectedUnits = new ArrayList();
        // StringTokenizer skips empty tokens, so "5,,7" yields [5, 7]; a non-numeric token throws
        // NumberFormatException from the Long constructor.
        StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            selectedUnits.add(new Long(szOID));
        }
        saveConfigTask.setUnitIdList(selectedUnits);
        daf.set("selectedUnits", selectedUnits);

        task.setTask(saveConfigTask);
    }
}
