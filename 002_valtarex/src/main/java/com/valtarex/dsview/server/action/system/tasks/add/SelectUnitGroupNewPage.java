/*
 * Drives one wizard page that lets the user pick a unit group, then narrows that group's units to
 * the ones a chosen task can run on. init lists the selectable groups, each labelled with its
 * slash-joined path from getDataHierarchy, plus an all-appliances entry under ALL_GROUP_OID, and
 * puts them on the request. navigate reads selectedUnitGroup, selectedTask and selectionType from
 * the shared WizardActionForm. An empty direction loads and filters the group's units into
 * availableUnits, applianceTypes and familyTypes. Next reruns that load through emptyNavigate,
 * then keeps only the units matching the chosen type or family.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.group.views.TopologyViewUnitGroupListProducer;
import com.valtarex.dsview.server.action.units.group.views.TopologyViewUnitGroupListProducer.GroupNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SelectUnitGroupNewPage extends WizardPage
{
    /**
     * Builds the group choices in three steps: the all-appliances entry first, then the groups
     * under the first top node that pass access and membership checks, then every group under the
     * second top node with no checks. A database error on one group adds errors.db, but the loop
     * goes on, so the page still renders with the groups that were found.
     */
    public void init(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Keyed by group oid as a Long; the value is the label the page shows for that group.
        HashMap hmUnitGroups = new HashMap();
        Integer nSelectedTask =(Integer)waf.get("selectedTask");
        // The all-appliances entry is always offered, so listSize is at least 1 even when the tree
        // is empty.
        hmUnitGroups.put(new Long(ALL_GROUP_OID), 
        		rb.getString("unitgroups.dynamic.all.appliances"));
        User user = User.getThreadUser();
        String szFilterFields = "name";
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        ElementViewNode evn = ElementViewHelper.getElementViewNode("unitgroups.root");
        List list = TopologyViewUnitGroupListProducer.produceList(request, evn, szSort, szFilterFields,errors);
        // Paths are computed once for the whole tree and looked up per group below; a group with
        // no entry in this map is stored with a null label.
        HashMap hParentPath = getDataHierarchy(list);
        if ( list.size() > 0) {
        	// Only the groups under this first top node are filtered by user access and
        	// membership.
        	TopologyViewUnitGroupListProducer.GroupNode globalNode = (GroupNode)list.get(0);       
        	Iterator iter = globalNode.getFlattenedList().iterator();
        	while (iter.hasNext()){
        		TopologyViewUnitGroupListProducer.GroupNode node = (GroupNode)iter.next();
        		// Levels 0 and 1 are skipped and only level 2 and deeper are offered, which
        		// matches getDataHierarchy, whose paths also start at level 2.
        		if (node.getLevel() > 1){
        			UnitGroup unitGroup = node.getUnitGroup();
        			try {
        				// A group is kept only if the user can reach at least one of its units, it
        				// is not the unassigned group, and its member list is non-null and
        				// non-empty; the null check must run before size().
        				if (unitGroup.hasAccessibleUnit(user) && 
        						!unitGroup.isUnassigned() &&    						
        						unitGroup.getUnitMembers() != null && 
        						unitGroup.getUnitMembers().size() > 0){
        						hmUnitGroups.put(new Long(unitGroup.getOid()), hParentPath.get(unitGroup.getOid()));
        				}
        			}
        			catch (SQLException e){
        				// The failing group is left out and scanning continues, so each failing
        				// group adds one errors.db entry.
        				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        			}
        		}		
        	}       	
        	// A second top node, when present, has all of its groups at level 2 or deeper added
        	// without access or membership checks.
        	if (list.size() > 1){
        		TopologyViewUnitGroupListProducer.GroupNode personalNode = (GroupNode)list.get(1);       
        		iter = personalNode.getFlattenedList().iterator();
        		while (iter.hasNext()){
        			TopologyViewUnitGroupListProducer.GroupNode node = (GroupNode)iter.next();
        			if (node.getLevel() > 1){
                		UnitGroup unitGroup = node.getUnitGroup();
                		hmUnitGroups.put(new Long(unitGroup.getOid()), hParentPath.get(unitGroup.getOid()));
        			}
        		}
        	}
        }
        // Counted before the set is built, and includes the all-appliances entry.
        int listSize = hmUnitGroups.size();        
        request.setAttribute("availableUnitGroups", 
        		new ValueSortedSet(DSViewI18n.getLocale(), hmUnitGroups));
        request.setAttribute("listSize", listSize);                	        
    }
    
    //get all parents associated to a unit group oid
    public static HashMap getDataHierarchy(List list){
    	String szParentTemp = "";
    	List lFlattenedList=new ArrayList();
    	HashMap hParentPath = new HashMap();
    	try{
    		Iterator iterNode;
    		iterNode = list.iterator();
    		while (iterNode.hasNext()){
    			GroupNode element = (GroupNode) iterNode.next();
    			lFlattenedList =  element.getFlattenedList();
    			// Holds one slot per level, indexed by getLevel(), and keeps the last name seen at
    			// each level, so a path is right only when the flattened list gives a parent
    			// before its children. A level at or above the list size plus one throws
    			// ArrayIndexOutOfBoundsException, and the catch below turns that into a partial
    			// map.
    			String[] lParentList = new String[lFlattenedList.size()+1];
    			// Records the top node's name at its own level; it is read back only if that level
    			// is 2 or more.
    			lParentList[element.getLevel()] = element.getName();
    			Iterator iterFlat=lFlattenedList.iterator();
    			while (iterFlat.hasNext()){
    				GroupNode gn = (GroupNode)iterFlat.next();
    				lParentList[gn.getLevel()] = gn.getName();
    				szParentTemp = "";
    				// The loop starts at 2, so names at levels 0 and 1 never appear, and a level 2
    				// node's path is just its own name.
    				for (int iCountToken = 2; iCountToken < gn.getLevel(); iCountToken++){
    					szParentTemp += lParentList[iCountToken] + "/";
    				}
    				// A later node with the same oid overwrites the earlier path.
    				hParentPath.put(new Long(gn.getOid()), szParentTemp+gn.getName());
    			}
    		}			
    	}
    	catch (Exception e){
    		Trace.logError("SelectUnitGroupNewPage:getDataHierarchy ", "Exception in getDataHierarchy", e);
    	}
    	return hParentPath;        	
    }

    /**
     * Handles three directions before handing off to the base class. Next narrows the unit list to
     * the chosen type or family, an empty direction loads and filters the group's units, and back
     * copies selectUnit onto the request. Returns failed on a load error, null after a successful
     * empty-direction load, and otherwise whatever the base navigate returns.
     */
    public String navigate(String szNav, HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors)
    {

        if (szNav.equalsIgnoreCase(NAV_NEXT))
        {
            // Rebuilds availableUnits first, so the type filter below starts from Unit objects for
            // the current group and task. Its return value is ignored: on failure the form keeps
            // its earlier set, and the added errors stay in errors.
            emptyNavigate(szNav, request, waf, errors);
            ValueSortedSet setAvailableUnits = (ValueSortedSet)waf.get("availableUnits");
            Unit unitForType = null;
            HashMap hmOidUnitName = new HashMap();
                for (Iterator iter = setAvailableUnits.iterator(); iter.hasNext(); )
                {
                    // Each entry's value is a Unit object stored by emptyNavigate.
                    Map.Entry entry = (Map.Entry)iter.next();
                    Unit unit = (Unit)entry.getValue();

                    int nSelectionType = ((Integer)waf.get("selectionType")).intValue();
                    String szProductApplianceType = null;
                    Integer nSelectedApplianceType;
                    // Family selection compares the unit's product family code; any other
                    // selection type, such as APPLIANCE_TYPE_SELECTION, compares the unit's type
                    // string.
                    if (nSelectionType == PRODUCT_FAMILY_SELECTION)
                    {
                        Nmm nmm = unit.getNmm();
                        // A unit without an Nmm cannot report a family and is dropped.
                        if (nmm == null)
                            continue;

                        try
                        {
                            // On NmmOperationException the unit cannot give a family code and
                            // is left out.
                            szProductApplianceType = new Integer(getProductFamilyCode(unit)).toString();
                        }
                        catch (NmmOperationException noe)
                        {
                            Trace.logError("SelectApplianceTypePage:navigate",
                                    "Got NmmOperationException: "+noe);
                            continue;
                        }
                        nSelectedApplianceType = (Integer)waf.get("selectedFamilyType");
                    }
                    else
                    {
                        szProductApplianceType = unit.getType();
                        nSelectedApplianceType = (Integer)waf.get("selectedApplianceType");
                    }
                    // Both sides are compared as decimal strings; for example, a type string "17"
                    // matches a selected value of 17.
                    if (szProductApplianceType.equalsIgnoreCase(""+nSelectedApplianceType.intValue()))
                    {
                        // Only the oid and name are kept, so afterwards availableUnits holds names
                        // rather than Unit objects. unitForType keeps the first match for the
                        // migration check.
                        hmOidUnitName.put(new Long(unit.getOid()), unit.getName());
                        if (unitForType == null)
                            unitForType = unit;
                    }
                }

            Integer nSelectedTask = (Integer)waf.get("selectedTask");
            // Task 6 reads the migration source from the first matching unit.
            if (nSelectedTask.intValue() == 6)
            {
                Nmm nmm = unitForType.getNmm();
                if (nmm != null)
                {
                    MigrationFeatureInterface migrationFeature = (MigrationFeatureInterface)nmm.getFeatureInterface("Migration");
                    Integer nMigratingFrom = migrationFeature.migratingFrom();
                    Trace.logInfo("SelectApplianceTypePage:navigate",
                            "migrating from "+nMigratingFrom);
                    // On Linux, migrating from the DSVIEW_COMPATIBLE source is refused: an error
                    // is added and the base navigate runs with a null direction, and the narrowed
                    // unit list is never stored.
                    if (OS.isLinux())
                    {
                        if (nMigratingFrom.intValue() ==
                            MigrationFeatureInterface.DSVIEW_COMPATIBLE.intValue())
                        {
                            errors.add(ActionErrors.GLOBAL_ERROR,
                                    new ActionError(
                                    "error.task.dsview2.migration.unix.error"));
                            return super.navigate(null, request, waf, errors);
                        }
                    }
                    // Stored only when the unit has an Nmm; otherwise migratingFrom keeps any
                    // earlier value.
                    waf.set("migratingFrom", nMigratingFrom);
                }
            }
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnitName));
            // at this point we are clear to continue working so we pass through
        }

        // An empty direction resolves the selected group to its units and keeps those fit for the
        // task. The steps are the same as in emptyNavigate, but each failure here also removes
        // selectUnit from the session, and the all-units case puts a fixed label on the request.
        if (szNav.equals(""))
        {
        	ResourceBundle rb = DSViewI18n.getResourceBundle();
            HttpSession session = request.getSession();
            Long lUnitGroupOid = ((Long)waf.get("selectedUnitGroup"));
            Integer nSelectedTask = ((Integer)waf.get("selectedTask"));
            final int selectionType = ((Integer)waf.get("selectionType")).intValue();
            try
            {
                int nRightId;
                // Maps the task to the right the user needs on each unit: task 4 needs right 3 and
                // task 8 needs right 2. Any other task, including 6, fails with errors.internal.
                switch (nSelectedTask)
                {
                case 4:
                    nRightId = 3;
                    break;
                case 8:
                    nRightId = 2;
                    break;
                default:
                    Trace.logError("SelectApplianceTypePage:action",
                            "Invalid Flow "+nSelectedTask.intValue());
                    errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.internal"));
                    return "failed";
                }

                List listUnits = new ArrayList();
                // The all-appliances sentinel stands for every controller or cascade unit in the
                // user's active domain.
                if (lUnitGroupOid.longValue() == ALL_GROUP_OID)
                {
                	request.setAttribute("selectUnit","All Units");
                	waf.set("selectUnit", rb.getString("unitgroups.dynamic.all.appliances"));
                    List lstUnits = Unit.findAll(
                            "m_lDomainId = ?",new Object[] {
                            new Long(User.getThreadUser().getActiveDomainId())});
                    Iterator iter = lstUnits.iterator();

                    while (iter.hasNext())
                    {
                        Unit unit = (Unit)iter.next();
                        if (unit.isController() || unit.isCascadeDevice())
                        {
                            listUnits.add(unit);
                        }
                    }
                }
                else
                {
                    UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                    
                    // An oid with no matching group fails with errors.unitgroups.notfound and
                    // points previousPage back at selectTask.
                    if (unitGroup == null)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.unitgroups.notfound"));
                        waf.set("previousPage", "selectTask");
                        session.removeAttribute("selectUnit");
                        return "failed";
                    }
                    request.setAttribute("selectUnit",unitGroup.getName());
                    waf.set("selectUnit", unitGroup.getName());
                    listUnits = unitGroup.getUnitsViaUnitGroupMapping();
                }

                // An empty group fails before filtering, so the user sees errors.unitgroups.empty
                // rather than the no-accessible-units error.
                if (listUnits.size() == 0)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.unitgroups.empty"));
                    waf.set("previousPage", "selectTask");
                    session.removeAttribute("selectUnit");
                    return "failed";
                }

                HashMap hmOidUnit = new HashMap();
                HashMap hmTypes = new HashMap();
                HashMap hmFamilies = new HashMap();

                // Only include units that have rights, that are managed,
                // and that meet the appropriate criteria
                for (Iterator iter = listUnits.iterator(); iter.hasNext(); )
                {
                    Unit unit = (Unit)iter.next();
                    Trace.logInfo("SelectApplianceTypePage:action", "unit = " + unit.getName());

                    // Group members are not pre-filtered, so units that are neither controllers
                    // nor cascade devices, and unmanaged units, are dropped here.
                    if ((!unit.isController() && !unit.isCascadeDevice()) ||
                            unit.isUnManaged())
                        continue;

                    Nmm nmm = unit.getNmm();

                    // Task 4 also requires the TrapConfig feature.
                    if (nmm == null ||
                            (nSelectedTask == 4 &&
                            !nmm.isFeatureSupported("TrapConfig")))
                        continue;

                    // Both traces only log; they do not affect which units are selected.
                    Trace.logInfo("SelectApplianceTypePage:action",
                            "is feature supported = " +
                            nmm.isFeatureSupported("Dialup"));
                    Trace.logInfo("SelectApplianceTypePage:action",
                            "is dialup enabled = " +
                            NmmSettingsHelper.isDialupEnabled(unit));

                    UpgradeFeatureInterface ufi =
                        (UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");

                    // For task 8, a unit is dropped if its Nmm lacks Upgrade, has no Upgrade
                    // interface, says the unit cannot upgrade, or if its migration status is 1.
                    // For task 6, only units with status 1 and Migration support are kept. Task 4
                    // always passes this test.
                    if (
                        (nSelectedTask == 8 &&
                        (!nmm.isFeatureSupported("Upgrade") || ufi == null || !ufi.isUpgradeSupported(unit) )) ||
                        ((nSelectedTask == 6) ?
                        (unit.getMigrationStatus() != 1
                            || !nmm.isFeatureSupported("Migration")) :
                        (nSelectedTask == 8 &&
                            unit.getMigrationStatus() == 1)))
                    {
                        continue;
                    }

                    // Final check on appliance rights
                    if (!User.getThreadUser().getTargetRights(unit).hasRight(
                            nRightId))
                    {
                        continue;
                    }

                    // The unit is added before the family lookup, so an NmmOperationException
                    // there ends the whole load with errors.internal instead of skipping only this
                    // unit.
                    hmOidUnit.put(new Long(unit.getOid()), unit);

                    int nProdFamily = getProductFamilyCode(unit);
                    String szDisplayType =
                        TypeUtil.getFileTypeDisplayString(
                            nProdFamily,
                            FileRecord.getFileCategory(3),
                            false);

                    // Keyed by family code, so units of one family collapse into one entry; a unit
                    // with no family gives code -1.
                    hmFamilies.put(new Long(nProdFamily), szDisplayType);
                    // new Long parses the type string, so types are keyed numerically and units
                    // that share a type collapse into one entry.
                    hmTypes.put(new Long(unit.getType()), unit.getDisplayType());
                }

                // Every unit was filtered out, so the load fails with
                // errors.tasks.no.units.accessible.
                if (hmOidUnit.size() == 0)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.tasks.no.units.accessible"));
                    waf.set("previousPage", "selectTask");
                    session.removeAttribute("selectUnit");
                    return "failed";
                }

                waf.set("applianceTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmTypes));
                waf.set("familyTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmFamilies));
                waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));
                // Success returns null, unlike the failed string on each error path.
                return null;
            }
            catch (SQLException sqle)
            {
                // Any database error during lookup or filtering fails the whole load and clears
                // selectUnit from the session.
                Trace.logError("SelectApplianceTypePage:action",
                        "Got sqlexception: "+sqle);
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.db"));
                session.removeAttribute("selectUnit");
                return "failed";
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("SelectApplianceTypePage:action",
                        "Got nmmoperationexception: "+noe);
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.internal"));
                session.removeAttribute("selectUnit");
                return "failed";
            }
        }
        // Going back copies the stored group label onto the request so the rendered page can show
        // it.
        if (szNav.equals(NAV_BACK)) {
        	String selectUnit = (String)waf.get("selectUnit");
        	request.setAttribute("selectUnit",selectUnit);
        }
        return super.navigate(szNav, request, waf, errors);
    }

    /**
     * Values of the form's selectionType: family selection compares product family codes in
     * navigate, and any other value compares appliance types.
     */
    public static final int PRODUCT_FAMILY_SELECTION = 1;
    public static final int APPLIANCE_TYPE_SELECTION = 2;

    // Find the product family code for the unit's appliance type.
    private int getProductFamilyCode(Unit unit)
        throws NmmOperationException
    {
        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode",
                "entering");

        // file category used for listing file types
        String szFileCategory = TypeUtil.getFileCategoryExternalValue(3);

        // Given the file category and unit, find product families associated
        // with those file types.
        List prodFamilies =
            TypeUtil.getFileTypeInternalValues(szFileCategory, unit);

        // The result is -1 when the unit maps to no product family; when several are found, only
        // the first is used.
        int nProdFamily = -1;
        if (prodFamilies.size() > 0)
        {
            nProdFamily = ((Integer)prodFamilies.get(0)).intValue();
        }

        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode",
                "returning product family = " + nProdFamily );
        return nProdFamily;
    }

    /**
     * Runs the same load and filtering as navigate's empty-direction branch and writes
     * applianceTypes, familyTypes and availableUnits to the form. Returns null on success, or
     * failed after adding an error. Unlike that branch, it leaves the session untouched and puts
     * the localized all-appliances label on the request.
     */
    private String emptyNavigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
    	ResourceBundle rb = DSViewI18n.getResourceBundle();
        Long lUnitGroupOid = ((Long)waf.get("selectedUnitGroup"));
        Integer nSelectedTask = ((Integer)waf.get("selectedTask"));
        final int selectionType = ((Integer)waf.get("selectionType")).intValue();
        try {
            int nRightId;
            // Only tasks 4 and 8 get past this switch; every other task returns failed with
            // errors.internal.
            switch (nSelectedTask)
            {
            case 4:
                nRightId = 3;
                break;
            case 8:
                nRightId = 2;
                break;
            default:
                Trace.logError("SelectApplianceTypePage:action",
                        "Invalid Flow "+nSelectedTask.intValue());
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.internal"));
                return "failed";
            }

            List listUnits = new ArrayList();
            if (lUnitGroupOid.longValue() == ALL_GROUP_OID)
            {
            	// The request and form both get the localized label here, while navigate's branch
            	// puts a fixed string on the request.
            	request.setAttribute("selectUnit",rb.getString("unitgroups.dynamic.all.appliances"));
            	waf.set("selectUnit", rb.getString("unitgroups.dynamic.all.appliances"));
                List lstUnits = Unit.findAll(
                        "m_lDomainId = ?",new Object[] {
                        new Long(User.getThreadUser().getActiveDomainId())});
                Iterator iter = lstUnits.iterator();

                while (iter.hasNext())
                {
                    Unit unit = (Unit)iter.next();
                    if (unit.isController() || unit.isCascadeDevice())
                    {
                        listUnits.add(unit);
                    }
                }
            }
            else
            {
                UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.unitgroups.notfound"));
                    waf.set("previousPage", "selectTask");
                    return "failed";
                }
                request.setAttribute("selectUnit",unitGroup.getName());
                waf.set("selectUnit", unitGroup.getName());
                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }

            // An empty group fails before any filtering takes place.
            if (listUnits.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unitgroups.empty"));
                waf.set("previousPage", "selectTask");
                return "failed";
            }

            HashMap hmOidUnit = new HashMap();
            HashMap hmTypes = new HashMap();
            HashMap hmFamilies = new HashMap();

            // Only include units that have rights, that are managed,
            // and that meet the appropriate criteria
            for (Iterator iter = listUnits.iterator(); iter.hasNext(); )
            {
                Unit unit = (Unit)iter.next();
                Trace.logInfo("SelectApplianceTypePage:action", "unit = " + unit.getName());

                if ((!unit.isController() && !unit.isCascadeDevice()) ||
                        unit.isUnManaged())
                    continue;

                Nmm nmm = unit.getNmm();

                // These task rules match navigate's empty-direction branch; a change to one should
                // be mirrored in the other.
                if (nmm == null ||
                        (nSelectedTask == 4 &&
                        !nmm.isFeatureSupported("TrapConfig")))
                    continue;

                Trace.logInfo("SelectApplianceTypePage:action",
                        "is feature supported = " +
                        nmm.isFeatureSupported("Dialup"));
                Trace.logInfo("SelectApplianceTypePage:action",
                        "is dialup enabled = " +
                        NmmSettingsHelper.isDialupEnabled(unit));

                UpgradeFeatureInterface ufi =
                    (UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");

                if (
                    (nSelectedTask == 8 &&
                    (!nmm.isFeatureSupported("Upgrade") || ufi == null || !ufi.isUpgradeSupported(unit) )) ||
                    ((nSelectedTask == 6) ?
                    (unit.getMigrationStatus() != 1
                        || !nmm.isFeatureSupported("Migration")) :
                    (nSelectedTask == 8 &&
                        unit.getMigrationStatus() == 1)))
                {
                    continue;
                }

                // Final check on appliance rights
                if (!User.getThreadUser().getTargetRights(unit).hasRight(
                        nRightId))
                {
                    continue;
                }

                hmOidUnit.put(new Long(unit.getOid()), unit);

                // An NmmOperationException here aborts the whole load with errors.internal.
                int nProdFamily = getProductFamilyCode(unit);
                String szDisplayType =
                    TypeUtil.getFileTypeDisplayString(
                        nProdFamily,
                        FileRecord.getFileCategory(3),
                        false);

                hmFamilies.put(new Long(nProdFamily), szDisplayType);
                hmTypes.put(new Long(unit.getType()), unit.getDisplayType());
            }

            // Nothing survived the filters, so the load fails and previousPage points back at
            // selectTask.
            if (hmOidUnit.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.tasks.no.units.accessible"));
                waf.set("previousPage", "selectTask");
                return "failed";
            }

            waf.set("applianceTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmTypes));
            waf.set("familyTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmFamilies));
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));
            return null;
        }
        catch (SQLException sqle)
        {
            Trace.logError("SelectApplianceTypePage:action",
                    "Got sqlexception: "+sqle);
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.db"));
            return "failed";
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("SelectApplianceTypePage:action",
                    "Got nmmoperationexception: "+noe);
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.internal"));
            return "failed";
        }
    }    
	/**
	 * Sentinel oid for the all-appliances choice: init adds it to the list, and both load paths
	 * expand it to every controller or cascade unit in the active domain.
	 */
	public static final long ALL_GROUP_OID = -1;
}
