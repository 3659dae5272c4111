package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.task.UpdateTopologyTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class UpdateTopologyAction extends PropertyChangeAction
{

    @Override
    public void taskInit(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        UpdateTopologyTask updateTopologyTask = (UpdateTopologyTask) task.getTask();

        // determined which devices are valid for selection (what other
        // components call 'configurable units'
        Map mapConfigurableUnits = getConfigurableUnits(updateTopologyTask, errors, request, 3);
        if (isInError(request))
            return;

        // filter out units not applicable to this task
        Map mapAvailableUnits = filterOutNotApplicableUnits(15, mapConfigurableUnits, errors, request);
        if (isInError(request))
            return;

        ValueSortedSet availableUnits = new ValueSortedSet(DSViewI18n.getLocale(), mapAvailableUnits);

        // selected units is set of units already selected for this task (used
        // when reopening existing task)
        List selectedUnits = updateTopologyTask.getUnitIdList();
        if (selectedUnits == null)
            selectedUnits = new ArrayList();

        if (request.getAttribute("readonly") == Boolean.TRUE)
        {
            // if the page is read-only show the selected appliance names
            request.setAttribute("selectedUnitNames", filteredTreeSet(availableUnits, selectedUnits));
        }
        else
        {
            // here we explicitly set the list of available units
            daf.set("availableUnits", availableUnits);
            daf.set("selectedUnits", selectedUnits);
        }

        // get unique properties of the updateTopology task
        Properties propOptions = updateTopologyTask.getOptions();
        if (bInitializeForm)
            daf.set("properties", propOptions);
        // set connTypes data; we'll need it later
        String szConnTypes = (String) propOptions.get("connTypes");
        if (szConnTypes != null && szConnTypes.length() > 0)
        {
            request.setAttribute("connTypes", szConnTypes);
        }
    }

    @Override
    public void taskStart(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request)
    {
        UpdateTopologyTask updateTopologyTask = (UpdateTopologyTask) task.getTask();

        String szNewSelectedUnits = (String) daf.get("newUnits");

        List selectedUnits = new ArrayList();
        StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            selectedUnits.add(new Long(szOID));
        }
        updateTopologyTask.setUnitIdList(selectedUnits);
        daf.set("selectedUnits", selectedUnits);

        // now deal with the rest - other options

        // get the form data
        Properties propOptions = (Properties) daf.get("properties");

        // deal with connTypes property in a special way
        String szConnTypes = (String) request.getAttribute("connTypes");
        if (szConnTypes != null && szConnTypes.length() > 0)
        {
            propOptions.put("connTypes", szConnTypes);
        }

        updateTopologyTask.setOptions(propOptions);

        task.setTask(updateTopologyTask);
    }

}
