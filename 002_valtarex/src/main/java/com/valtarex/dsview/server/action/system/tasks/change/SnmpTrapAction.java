/*
 * Edits the unit selection and per-trap change settings of a scheduled trap configuration task.
 * taskInit offers every unit that getConfigurableUnits finds under right 3, with no further
 * filtering. On first form initialization it copies the task and a name-to-change map of its trap
 * configs into the form. taskStart reads the comma-separated "newUnits" ids and the edited map and
 * writes both back onto the task's own trap list. It then hands the task back for the base class
 * to save.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.trap.TrapConfig;
import com.valtarex.dsview.server.task.ConfigureTrapsTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class SnmpTrapAction extends PropertyChangeAction
{

    @Override
    public void taskInit(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        ConfigureTrapsTask trapsTask = (ConfigureTrapsTask) task.getTask();
        Map hmAvailableUnits = getConfigurableUnits(trapsTask, errors, request, 3);
        if (isInError(request))
        {
            return;
        }

        // No filterOutNotApplicableUnits pass runs here, so cascade devices returned by
        // getConfigurableUnits stay selectable.
        ValueSortedSet availableUnits = new ValueSortedSet(DSViewI18n.getLocale(), hmAvailableUnits);
        List selectedUnits = trapsTask.getUnitIdList();
        if (selectedUnits == null)
        {
            selectedUnits = new ArrayList();
        }

        if (request.getAttribute("readonly") == Boolean.TRUE)
        { // if the page is read-only show the selected appliance names
            request.setAttribute("selectedUnitNames", filteredTreeSet(availableUnits, selectedUnits));
        }
        else
        {
            // here we explicitly set the list of available units
            daf.set("availableUnits", availableUnits);
            daf.set("selectedUnits", selectedUnits);
        }
        // The trap map is built only when bInitializeForm is true; otherwise the form keeps the
        // values it already holds.
        if (bInitializeForm)
        {
            daf.set("configureTrapsTask", trapsTask);
            Map configMap = createConfigMap(trapsTask.getTrapConfigList());
            daf.set("trapConfigMap", configMap);
        }
    }

    @Override
    public void taskStart(ScheduledTask task, DynaActionForm daf, ActionErrors errors, HttpServletRequest request)
    {
        ConfigureTrapsTask trapsTask = (ConfigureTrapsTask) task.getTask();
        ConfigureTrapsTask taskFromForm = (ConfigureTrapsTask) daf.get("configureTrapsTask");
        Map trapConfigMap = (Map) daf.get("trapConfigMap");

        String szNewSelectedUnits = (String) daf.get("newUnits");

        List selectedUnits = new ArrayList();
        StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            selectedUnits.add(new Long(szOID));
        }
        trapsTask.setUnitIdList(selectedUnits);
        daf.set("selectedUnits", selectedUnits);

        List trapConfigList = trapsTask.getTrapConfigList();
        // Change values are written into the TrapConfig objects of the task's list in place, and
        // the same list is then set back on the task.
        resetTraps(trapConfigList, trapConfigMap);

        trapsTask.setTrapConfigList(trapConfigList);

        task.setTask(trapsTask);
    }

    /**
     * Keys are trap names ordered by the locale collator, and values are the change number as a
     * string; for example a trap "trapA" with change 2 becomes "trapA" -> "2". Names that the
     * collator judges equal share one key, and the later config wins.
     */
    private Map createConfigMap(List configList)
    {
        TreeMap map = new TreeMap(DSViewI18n.getCollator());
        for (int i = 0; i < configList.size(); i++)
        {
            TrapConfig trapConfig = (TrapConfig) configList.get(i);
            map.put(trapConfig.getName(), String.valueOf(trapConfig.getChange()));
        }

        return map;
    }

    /**
     * Each trap name in the list must map to an integer string, such as "2", which sets change to
     * 2; a null or non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private void resetTraps(List trapConfigList, Map trapConfigMap)
    {
        Iterator trapConfigs = trapConfigList.iterator();
        while (trapConfigs.hasNext())
        {
            TrapConfig currentConfig = (TrapConfig) trapConfigs.next();
            String change = (String) trapConfigMap.get(currentConfig.getName());
            currentConfig.setChange(Integer.parseInt(change));
        }
    }
}
