package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.task.PullNamesTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class PullNamesAction extends PropertyChangeAction
{

    @Override
    public void taskInit(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        PullNamesTask pullNamesTask = (PullNamesTask) task.getTask();

        // determined which devices are valid for selection (what other
        // components call 'configurable units'
        Map mapConfigurableUnits = getConfigurableUnits(pullNamesTask, errors, request, 3);
        if (isInError(request))
            return;

        // filter output based on operation type (avctPullNames in this case)
        Map mapAvailableUnits = filterOutNotApplicableUnits(16, mapConfigurableUnits, errors, request);
        if (isInError(request))
            return;

        ValueSortedSet availableUnits = new ValueSortedSet(DSViewI18n.getLocale(), mapAvailableUnits);

        // selected units is set of units already selected for this task (used
        // when reopening existing task)
        List selectedUnits = pullNamesTask.getUnitIdList();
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
    }

    @Override
    public void taskStart(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request)
    {
        PullNamesTask pullNamesTask = (PullNamesTask) task.getTask();

        String szNewSelectedUnits = (String) daf.get("newUnits");

        List selectedUnits = new ArrayList();
        StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            selectedUnits.add(new Long(szOID));
        }
        pullNamesTask.setUnitIdList(selectedUnits);
        daf.set("selectedUnits", selectedUnits);

        task.setTask(pullNamesTask);
    }
}
