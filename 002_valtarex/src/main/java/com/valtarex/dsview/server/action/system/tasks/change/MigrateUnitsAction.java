/*
 * Prepares and saves the edit form for a scheduled appliance-migration task. taskInit fills the
 * Struts form with the units that can be migrated and the task's current selection, or in
 * read-only mode puts the selected names into a request attribute instead. When the task needs
 * image upgrades, taskInit also adds the firmware image fields. taskStart reads the edited form
 * back into the ApplianceMigrationTask and stores it on the ScheduledTask. The image name and type
 * maps are keyed "1", "2", ... in image-list order, and taskStart depends on that same order when
 * it copies names back by position.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.task.ApplianceMigrationTask;
import com.valtarex.dsview.server.task.FirmwareReference;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class MigrateUnitsAction extends PropertyChangeAction
{
    /**
     * Returns early, leaving the form untouched, when the unit lookup has marked the request in
     * error. The image fields are loaded from the task only when bInitializeForm is true, so
     * values the user has already edited are not overwritten.
     */
    public void taskInit(
            ScheduledTask task, 
            DynaActionForm daf,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm)
    {
        ApplianceMigrationTask migrateTask = (ApplianceMigrationTask) task.getTask();

        // build the list of available source units for migration. only those
        // units that support migration and have a migration status of 1 are included.
        Map hmAvailableUnits = getConfigurableUnits(migrateTask, errors, request, 2);
        // getConfigurableUnits reports failures by adding errors and marking the request rather
        // than by throwing, so this flag has to be checked before the map is used.
        if (isInError(request))
        {
            return;
        }       
        
        // Wraps the oid-to-name map in a ValueSortedSet built for the current locale, which is
        // what the page lists.
        ValueSortedSet availableUnits = new ValueSortedSet(DSViewI18n.getLocale(), hmAvailableUnits);           
                       
        // now get a list of all the selected units.
        List selectedUnits = migrateTask.getUnitIdList();
        // A task that was never given units returns null here; using an empty list keeps null out
        // of the form and out of filteredTreeSet.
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
            daf.set("availableUnits", availableUnits);
            daf.set("selectedUnits", selectedUnits);            
        }
        
        // Set on every call, not only on initialization, so the page always knows whether to show
        // the image section.
        daf.set("showImageSelection", new Boolean(migrateTask.isImageUpgradingNeeded()));
        
        if (bInitializeForm)
        {           
            daf.set("secureMode", Boolean.valueOf(migrateTask.isSecureMode()));
            if (migrateTask.isImageUpgradingNeeded())
            {
                daf.set("tftpServerAddress", migrateTask.getTftpServerAddress());
                daf.set("imageNameMap", getImageNameMap(migrateTask.getImageList()));
                daf.set("imageTypeMap", getImageTypeMap(migrateTask.getImageList()));
            }
        }      
        
    }

    /**
     * Copies the submitted selection, secure-mode flag and image settings into the task. A blank
     * image name adds a field error, but the task is still stored at the end.
     */
    public void taskStart(
            ScheduledTask task, 
            DynaActionForm daf,
            ActionErrors errors, 
            HttpServletRequest request)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        ApplianceMigrationTask migrateTask = (ApplianceMigrationTask) task.getTask();

        // update the selected units
        String szNewSelectedUnits = (String)daf.get("newUnits");
        List selectedUnits = new ArrayList();
        // newUnits holds comma-separated unit oids. For example, "12,40" becomes [12L, 40L], and
        // an empty string gives an empty list. A non-numeric token makes new Long throw
        // NumberFormatException.
        StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            selectedUnits.add(new Long(szOID));
        }        
        migrateTask.setUnitIdList(selectedUnits);
        daf.set("selectedUnits", selectedUnits);
                    
        // update the secure mode
        Boolean booleanSecureMode = (Boolean) daf.get("secureMode");
        // A missing checkbox value counts as off.
        if (booleanSecureMode != null && booleanSecureMode.booleanValue())
        {
            migrateTask.setSecureMode(Boolean.TRUE);
        }
        else
        {
            migrateTask.setSecureMode(Boolean.FALSE);            
        }
        
        daf.set("showImageSelection", new Boolean(migrateTask.isImageUpgradingNeeded()));
        if (migrateTask.isImageUpgradingNeeded())
        {
            daf.set("imageTypeMap", getImageTypeMap(migrateTask.getImageList()));
            
            // Names are read back in map insertion order and paired by position with getImageList,
            // so the n-th value goes to the n-th FirmwareReference. The map must therefore have no
            // more entries than the list, or get throws IndexOutOfBoundsException.
            LinkedHashMap lhmImageNames = (LinkedHashMap) daf.get("imageNameMap");
            List imageList = migrateTask.getImageList();
            int nIndex = 0;
            Iterator iter = lhmImageNames.values().iterator();
            while (iter.hasNext())
            {
                String szImageName = (String) iter.next();
                FirmwareReference fr = (FirmwareReference) imageList.get(nIndex);
                
                fr.setImageName(szImageName);
                // The blank name is still written to the reference. The error key is the 1-based
                // position, matching the keys of getImageNameMap; a blank second image, for
                // example, adds an error under "2".
                if (szImageName.length() == 0)
                {
                    String szErroredField = rb.getString("tasks.properties.migrate.update.info.img.label");
                    errors.add("" + (nIndex + 1), new ActionError("errors.required", new String[] {szErroredField}));
                }
                nIndex++;
            }
            
            migrateTask.setTftpServerAddress((String) daf.get("tftpServerAddress"));
        }
        
        task.setTask(migrateTask);
    }
    
    /**
     * Narrows the parent's unit map down to units that can be migrated. If a SQLException occurs,
     * the loop stops, a global database error is added and the request is marked, and the partly
     * filtered map is still returned. Callers therefore check isInError before using the result.
     */
    @Override
    protected Map getConfigurableUnits(UnitProcessingTask task, ActionErrors errors, HttpServletRequest request,
            int nRightId)
    {
        // get configurable maps from the parent class       
        Map hmUnitOids = super.getConfigurableUnits(task, errors, request, nRightId);
        
        // now lets try to cull the map according to the task.
        try
        {           
            // Entries are removed through the iterator so that the map can change while its keys
            // are being walked.
            Iterator iter = hmUnitOids.keySet().iterator();
            while (iter.hasNext())
            {
                Long longOid = (Long)iter.next();                                
                Unit unit = Unit.find(longOid.longValue());
                
                // drop units that could not be found
                if (unit == null)
                {
                    iter.remove();
                    continue;
                }
                
                // drop units without an Nmm
                Nmm nmm = unit.getNmm();
                if (nmm == null)
                {
                    iter.remove();
                    continue;                    
                }
                
                // now make sure the nmm supports migration
                if (!nmm.isFeatureSupported("Migration"))
                {
                    iter.remove();
                    continue;
                }
                
                // now make sure the migration status is 1
                if (unit.getMigrationStatus() != 1)
                {
                    iter.remove();                   
                }
            }
        }
        catch (SQLException sqle)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }            
        
        return hmUnitOids;
    }
    
    /**
     * Keys start at 1, so three images give {"1": name1, "2": name2, "3": name3}. LinkedHashMap
     * keeps list order, which the positional copy in taskStart relies on.
     */
    private LinkedHashMap getImageNameMap(List imageList)
    {
        LinkedHashMap lhm = new LinkedHashMap();       
        int nCount = 1;
        Iterator iter = imageList.iterator();
        while (iter.hasNext())
        {
            FirmwareReference fr = (FirmwareReference) iter.next();                       
            lhm.put(Integer.toString(nCount++), fr.getImageName());
        }
        return lhm;        
    }
    
    /**
     * Uses the same 1-based keys as getImageNameMap, with each image type written as a decimal
     * string.
     */
    private LinkedHashMap getImageTypeMap(List imageList)
    {
        LinkedHashMap lhm = new LinkedHashMap();       
        int nCount = 1;
        Iterator iter = imageList.iterator();
        while (iter.hasNext())
        {
            FirmwareReference fr = (FirmwareReference) iter.next();                       
            lhm.put(Integer.toString(nCount++), Integer.toString(fr.getImageType()));
        }
        return lhm;        
    }
}
