/*
 * Struts action that lets a user view and edit properties shared by several units, whose ids
 * arrive as a comma-separated "oids" form string. init scans the selected units and sets request
 * flags that steer the page. completeAction merges all selected units into one Unit through
 * getDefaults, where differing numbers become MULTI_PROP_VALUE and differing strings become the
 * localized "multiple values" text, then loads the select lists. In display mode that merged unit
 * fills the form. In save mode computeChanges diffs the form against the merged unit, and only the
 * changed fields are copied onto each unit, which is then saved and audited, so the defaults must
 * be built before any diff.
 */
package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Shows and saves the properties shared by several selected units
 */
public class MultiDevicePropertiesAction extends AbstractDSViewAction
{

    private static final String TRACE_CONTEXT = "MultiDevicePropertiesAction";
    /**
     * Message bundle loaded when the action instance is created; m_szMultProps below reads its
     * placeholder text from it.
     */
    private ResourceBundle rb = DSViewI18n.getResourceBundle();


    // inline message to indicate multiple properties field
    private String m_szMultProps = rb.getString("units.mu.properties.multiplevalues");

    /**
     * Sentinel stored in numeric fields of the merged unit when the selected units disagree; it is
     * also added as a select-list key so the page can show the placeholder entry for that value.
     */
    private static final int MULTI_PROP_VALUE = -2;
    /**
     * Icon value that computeChanges treats as "leave unchanged"; getDefaults also resets a mixed
     * icon to 0 so that an untouched icon field produces no change.
     */
    public static final int MULTI_PROP_ICON = 0;


    /**
     * Initialize Action, form and models
     */
    public void init(ActionMapping mapping,ActionForm form,ActionErrors errors,
        HttpServletRequest request, boolean bInitializeForm)
    {


        // Each helper below re-parses the same oid string and looks up every unit again.
        DynaActionForm daf = (DynaActionForm) form;

        // get the unit ids
        String sOid = (String)daf.get("oids");


        // Of the three scans, only isAtLeastOnePlugInDefinedType rethrows a NumberFormatException;
        // the other two swallow it and answer false. Because that scan runs first, a non-numeric
        // token reaches the catch below before the other scans start.
        try
        {
            // request attribute to determine if there is at least one
            //  Plug in defined type among all units for this multi-device page operation
            boolean bPlugInDefinedType = isAtLeastOnePlugInDefinedType(sOid);
            // The Boolean request attributes are set only when the scans finish; after a parse
            // error none of them exist.
            request.setAttribute("atLeastOnePlugInDefinedType", new Boolean(bPlugInDefinedType));
            
            // request attribute to determine if there is at least one
            //  non-generic target device among all units for this multi-device page operation
            boolean bNonGenericTargetDevice = isAtLeastOneNonGenericTargetDevice(sOid);            
            request.setAttribute("atLeastOneNonGenericTargetDevice", new Boolean(bNonGenericTargetDevice));
            
            // request attribute to determine if there is at least one
            //  unit that does not support KVM profile
            boolean bKVMProfileSupported = isAtLeastOneKVMProfileNotSupported(sOid);
            // True when at least one selected unit fails UnitHelper.isKvmProfileSupported, despite
            // the local variable's name.
            request.setAttribute("atLeastOneKVMProfileNotSupported", new Boolean(bKVMProfileSupported));
        }
        catch (NumberFormatException ex)
        {
            // A non-numeric oid token is reported as one global "invalid argument" error.
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError(
                    "errors.invalid",
                    "Argument"));
            // Marks the request so the framework treats this pass as failed.
            markInError(request);
        }
    }

    /**
     * Send to the input page
     */
    public ActionForward startAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {

        // return to the input page
        return mapping.getInputForward();
    }

    /**
     * Determine which datagrid rows are selected.
     * For each selected row, do a copy of <code>properties</code>
     *
     */
    public void completeAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {


        // do the command
        DynaActionForm daf = (DynaActionForm) form;
        // A non-null value equal to "save", ignoring case, selects the save branch below; any
        // other value, including null, only fills the form with the merged defaults.
        String action = (String)daf.get("save");


        // get the unit ids
        String sOid = (String) daf.get("oids");


        // get the default values
        Unit filledValues = null;
        // Holds 0 (all selected units accessible), -1 (none accessible), -2 (mixed) or -3 (no unit
        // found), as computed by getAccessDefault.
        int iAccessByMobileDevice = 0;
        try
        {
            // Both merges walk the same oid list; a non-numeric token aborts the whole pass
            // through the catch below.
            filledValues = getDefaults(sOid);
            // Computed apart from getDefaults because the mobile-access flag is kept as an int
            // with its own sentinel values rather than in a Unit field.
            iAccessByMobileDevice = getAccessDefault(sOid);
        }
        catch (NumberFormatException ex)
        {
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError(
                    "errors.invalid",
                    "Argument"));
            markInError(request);
            return;
        }

        // Null when no listed oid resolved to a unit that getDefaults could take as its base; the
        // page is then returned without attributes or an error message.
        if(filledValues == null)
        {
            return;
        }

        try
        {
            // Request attribute, flag if at least one of the devices is a target device
            Boolean bAtLeastOneTarget = new Boolean(filledValues.isGenericTargetDevice());
            // Read from the merged unit, whose type getDefaults sets to 27 whenever any selected
            // unit is a generic target device.
            request.setAttribute("atLeastOneTarget", bAtLeastOneTarget);

            // Request attribute, flag if at least one of the devices is an appliance
            Boolean bAtLeastOneAppliance = new Boolean(filledValues.isController());
            // Also read from the merged unit, so it reflects the base copy's type unless
            // getDefaults replaced it with 27.
            request.setAttribute("atLeastOneAppliance", bAtLeastOneAppliance);
            
            // The mobile-access control is shown only when some plug-in supports that property and
            // the selection includes a target device; the Boolean is auto-unboxed in the test.
            boolean bShowProperty = TypeUtil.isPropertySupportedByOnePlugIn("avctManagedByMobileDevice")
                    && bAtLeastOneTarget;


            // When the mobile-access lookup throws SQLException, the empty catch below skips this
            // attribute and the earlier ones that were not yet set.
            request.setAttribute("accessibleByMobileDevice", new Boolean(bShowProperty));
        }
            catch (SQLException sqle)
        {

        }

        // get all the sites, locations etc
        try
        {
            // Each map is oid to display name and becomes one select list on the page.
            HashMap<Long, String> hmSites = new HashMap<Long, String>();
            HashMap<Long, String> hmLocs = new HashMap<Long, String>();
            HashMap<Long, String> hmDepts = new HashMap<Long, String>();
            HashMap<Long, String> hmProfiles = new HashMap<Long, String>();
            HashMap<Long, String> hmServers = new HashMap<Long, String>();

            // Lists servers whose role is not 0.
            List<DSViewServer> servers = DSViewServer.findAll("NOT ( m_nRole = ?)", new Integer(0));
            for (Iterator iter = servers.iterator(); iter.hasNext();)
            {
                DSViewServer server = (DSViewServer) iter.next();
                hmServers.put(new Long(server.getOid()), server.getName());
            }


            // Sites, locations and departments come only from the current user's active domain.
            List<SiteLocDept> siteLocDeptList = SiteLocDept.findAllByDomain(User.getThreadUser().getActiveDomain());

            for (Iterator iter = siteLocDeptList.iterator(); iter.hasNext();)
            {
                // Entries with a type code other than 1, 2 or 3 are not added to any list.
                SiteLocDept siteDeptLoc = (SiteLocDept) iter.next();

                // 1 = site, 2 = department, 3 = location
                switch (siteDeptLoc.getType())
                {
                    case 1 :
                        hmSites.put(new Long(siteDeptLoc.getOid()), siteDeptLoc.getName());
                        break;
                    case 2 :
                        hmDepts.put(new Long(siteDeptLoc.getOid()), siteDeptLoc.getName());
                        break;
                    case 3 :
                        hmLocs.put(new Long(siteDeptLoc.getOid()), siteDeptLoc.getName());
                        break;
                }
            }

            // Every KVM profile that KVMProfile.findAll returns is listed, with no further
            // filtering here.
            List<KVMProfile> kvmProfilesList = KVMProfile.findAll();
            for (Iterator iter = kvmProfilesList.iterator(); iter.hasNext();)
            {
                KVMProfile profile = (KVMProfile) iter.next();
                hmProfiles.put(new Long(profile.getOid()), profile.getName());
            }

            // Add the multiple values entry where the selected units differ
            if (filledValues.getLocId() == MULTI_PROP_VALUE)
            {
                // The -2 key lets the select show the placeholder as its current choice; if the
                // user keeps it, computeChanges sees no difference and leaves locations as they
                // are.
                hmLocs.put(new Long(MULTI_PROP_VALUE), m_szMultProps);
            }

            if (filledValues.getSiteId() == MULTI_PROP_VALUE)
            {
                hmSites.put(new Long(MULTI_PROP_VALUE), m_szMultProps);
            }

            if (filledValues.getDeptId() == MULTI_PROP_VALUE)
            {
                hmDepts.put(new Long(MULTI_PROP_VALUE), m_szMultProps);
            }

            if (filledValues.getKvmProfileId() == MULTI_PROP_VALUE)
            {
                hmProfiles.put(new Long(MULTI_PROP_VALUE), m_szMultProps);
            }

            if (filledValues.getDSViewServerId() == MULTI_PROP_VALUE)
            {
                hmServers.put(new Long(MULTI_PROP_VALUE), m_szMultProps);
            }


            // Each map is wrapped in a ValueSortedSet built with the current locale before the
            // page reads it.
            request.setAttribute("siteList", new ValueSortedSet(DSViewI18n.getLocale(), hmSites));
            request.setAttribute("locationList", new ValueSortedSet(DSViewI18n.getLocale(), hmLocs));
            request.setAttribute(
                "departmentList",
                new ValueSortedSet(DSViewI18n.getLocale(), hmDepts));
            request.setAttribute(
                "kvmProfileList",
                new ValueSortedSet(DSViewI18n.getLocale(), hmProfiles));
            request.setAttribute(
                "dsviewServerList",
                new ValueSortedSet(DSViewI18n.getLocale(), hmServers));
            // the custom fields are labelled with the names the custom fields page stored (fieldspec.jspf)
            Domain dom = User.getThreadUser().getActiveDomain();
            // The custom field labels are stored per domain under the name "customLabel".
            Settings labels = Settings.findByOwnerAndTargetAndName(dom, dom, "customLabel");
            HashMap hmLabels = new HashMap();
            // Label numbers are 1-based while form fields are 0-based: for nNum 1, key "custom0"
            // gets property "UnitCF1", and so on up to custom9 from UnitCF10. With no stored
            // labels the map stays empty.
            for (int nNum = 1; labels != null && nNum <= 10; nNum++)
                hmLabels.put("custom" + (nNum - 1), labels.getProperty("UnitCF" + nNum));
            // The page looks up each custom field's caption in this map by field name.
            request.setAttribute("fieldLabels", hmLabels);

        }
        catch (SQLException sqle)
        {
            // Any database failure while loading the lists ends the pass before the save or the
            // form fill.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return;
        }

        if (action != null && action.compareToIgnoreCase("save") == 0)
        {

            // Errors already present at this point block the save; flagErrors opens the form
            // sections they belong to.
            if (errors.size() > 0)
            {
                // errors detected
                flagErrors(errors, daf);
                return;
            }


            // save
            HashMap failedUnits = new HashMap();


            // get the new values
            Unit newValues = GlobalInjectService.getService(Unit.class);
            // Form values are copied by property name onto a fresh Unit so they can be diffed
            // field by field against the merged defaults.
            ActionUtils.copyProperties(newValues, daf.getMap());
            
            // a KVM profile was given, so treat the new values as a target device
            Integer nKvmProfileId = (Integer) daf.get("kvmProfileId");
            // A non-null KVM profile id marks the form as one for target devices, so unit type 27
            // is set and the chosen display type replaces the type.
            if(nKvmProfileId != null)
            {
                newValues.setUnitType(27);
            
                // An empty or missing displayType leaves whatever type copyProperties put on
                // newValues.
                String szType = (String) daf.get("displayType");
                if(szType != null && szType.length() > 0)
                {
                    newValues.setType(szType);
                }
            }
            // compute the changes
            HashMap changes = computeChanges(newValues, filledValues, errors);

            // check the access by mobile property before changing
            int propValue = ((Integer)daf.get("accessByMobileDevice")).intValue();
            // The loop runs when a field changed or when the mobile-access choice differs from the
            // merged default. For example, if every unit was accessible (0) and the user picks -1,
            // the units are updated even though changes is empty.
            if (!changes.isEmpty() || iAccessByMobileDevice != propValue)
            {

                // computeChanges adds an error when a text field holds the placeholder text as a
                // new value; then no unit is touched.
                if (errors.size() == 0)
                {
                    // Copy used for units that are not generic target devices, which do not take
                    // type, icon or KVM profile.
                    HashMap appChanges = new HashMap(changes);
                    // Remove Type, Icon, KVM Profile fields for non-target devices
                    appChanges.remove("type");
                    appChanges.remove("icon");
                    appChanges.remove("kvmProfileId");

                    // proceed with the changes
                    String userName = User.getThreadUser().getName();
                    Unit unit;
                    // The same oid list is walked again, and each unit is loaded fresh from the
                    // store before the changes are applied.
                    StringTokenizer sToken = new StringTokenizer(sOid, ",");
                    while (sToken.hasMoreTokens())
                    {
                        String oid = sToken.nextToken();
                        long lOid = 0;
                        unit = null;

                        try
                        {
                            lOid = Long.parseLong(oid);



                            // A zero id is skipped, as in every other scan in this class.
                            if (lOid == 0)
                            {
                                continue;
                            }

                            unit = Unit.find(lOid);

                            if (unit == null)
                            {
                                continue;
                            }

                            // Only the fields in the chosen map are written, so values the user
                            // left alone keep each unit's own setting.
                            ActionUtils.copyProperties(unit, unit.isGenericTargetDevice() ? changes : appChanges);

                            // Set Access by Mobile Device property only for target devices
                            if (unit.isGenericTargetDevice())
                            {                                
                                // Only target devices take the mobile-access choice;
                                // computeAccessByMobileDeviceProperty ignores -2 and -3.
                                computeAccessByMobileDeviceProperty(propValue, unit);
                            }                                
                            // Each unit is saved and audited by itself, so units handled before a
                            // failure stay changed.
                            unit.save();

                            // One audit entry per modified unit, carrying its name.
                            AuditLogService.log(
                                User.getThreadUser().getActiveDomain(),
                                AuditEvent.EVENT_UNIT_MODIFIED,
                                unit,
                                userName,
                                new String[] { unit.getName() });
                        }
                        catch (Exception exc)
                        {
                            // A failure on one unit does not stop the loop; its name is recorded
                            // under its oid token for the summary message.
                            failedUnits.put(oid, unit.getName());
                        }
                    } // end of while to loop through selected units
                } // end if there were no errors

            } // end if .. there are changes


            // Field errors from computeChanges are flagged here so the page reopens the affected
            // sections.
            if (errors.size() > 0)
            {
                // errors detected
                flagErrors(errors, daf);
                return;
            }

            // check for others not updated
            if (!failedUnits.isEmpty())
            { // something failed


                // Names come from a HashMap, so their order in the message is not the selection
                // order.
                ArrayList alFailedUnits = new ArrayList(failedUnits.values());

                // Convert the list of unit names into a string to display
                // the units which failed in the multi-selected units update operation.
                String szToDisplay = getFailedUnitsToDisplay(alFailedUnits);

                // The joined unit names are passed as the single argument of the failure message.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "units.mu.properties.failure.text",
                            new Object[] { new String(szToDisplay) }));

                // Units already saved are not rolled back; the request is only marked failed.
                markInError(request);
                return;

            } // end of if .. if there are some units that were not updated
        }
        else
        {
            // set the default values on the form
            ActionUtils.copyProperties(daf, filledValues);

            // sets the accessByMobileDevice property value.
            daf.set("accessByMobileDevice", new Integer(iAccessByMobileDevice));
        }
    }
    
    /**
     * Maps unit type 1, 2 or 3 to bit 1, 2 or 4 and tests that bit in nDefaultValue; any other
     * type gives false. Example: with nDefaultValue 5 (bits 1 and 4), type 3 gives 5 & 4 = 4, so
     * true, while type 2 gives 5 & 2 = 0, so false.
     */
    private boolean compareUnitType(int nDefaultValue, int nUnitType)
    {
        boolean bUnitType = false;
        int nMultiValue = -1;
        switch(nUnitType)
        {
            case 1:
                nMultiValue = nDefaultValue & 1;
                bUnitType = (nMultiValue == 1) ? true : false; 
                break;
            case 2:
                nMultiValue = nDefaultValue & 2;
                bUnitType = (nMultiValue == 2) ? true : false; 
                break;
            case 3:
                nMultiValue = nDefaultValue & 4;
                bUnitType = (nMultiValue == 4) ? true : false; 
                break;
        }
        return bUnitType;
    }

    /**
     * Applies the mobile-access choice to one unit: 0 means accessible and -1 means not
     * accessible; any other value, such as -2 for mixed, leaves the unit as it is. The setter is
     * called only when the value actually differs.
     */
    private void computeAccessByMobileDeviceProperty(
        int iPropValue,
        Unit currUnit)
    {
        if ((iPropValue == 0) || (iPropValue == -1))
        {
            boolean bPropValue;
            bPropValue = iPropValue == 0 ? true : false;
            if (bPropValue != currUnit.isAccessibleByMobileDevice())
            {
                currUnit.setAccessibleByMobileDevice(bPropValue);
            }
        }
    }

    /**
     * Turns field-level error keys into flags that mark which form sections hold errors. Names are
     * matched ignoring case. Keys that match no group, such as global errors, set nothing.
     */
    public void flagErrors(ActionErrors errors, DynaActionForm daf)
    {
        // propogate the error flags
        if (!errors.isEmpty())
        {
            // The iterator yields the property names that errors were added under.
            Iterator iter = errors.properties();
            while (iter.hasNext())
            {
                String fieldName = (String) iter.next();

                if (fieldName.compareToIgnoreCase("firstContactName") == 0
                    || fieldName.compareToIgnoreCase("firstContactPhone") == 0)
                {
                    daf.set("flagPrimaryContacts", new Boolean(true));
                }

                if (fieldName.compareToIgnoreCase("secondContactName") == 0
                    || fieldName.compareToIgnoreCase("secondContactPhone") == 0)
                {
                    daf.set("flagSecondContacts", new Boolean(true));
                }

                if (fieldName.compareToIgnoreCase("custom0") == 0
                    || fieldName.compareToIgnoreCase("custom1") == 0
                    || fieldName.compareToIgnoreCase("custom2") == 0
                    || fieldName.compareToIgnoreCase("custom3") == 0
                    || fieldName.compareToIgnoreCase("custom4") == 0
                    || fieldName.compareToIgnoreCase("custom5") == 0
                    || fieldName.compareToIgnoreCase("custom6") == 0
                    || fieldName.compareToIgnoreCase("custom7") == 0
                    || fieldName.compareToIgnoreCase("custom8") == 0
                    || fieldName.compareToIgnoreCase("custom9") == 0)
                {
                    daf.set("flagCustomFields", new Boolean(true));
                }

                if (fieldName.compareToIgnoreCase("description") == 0
                    || fieldName.compareToIgnoreCase("acctInfo") == 0
                    || fieldName.compareToIgnoreCase("notes") == 0)
                {
                    daf.set("flagNotesFields", new Boolean(true));
                }

                // Only "type" maps to the overview section; computeChanges also reports its
                // catch-all error under "type".
                if (fieldName.compareToIgnoreCase("type") == 0)
                {
                    daf.set("flagOverviewFields", new Boolean(true));
                }
            }
        }
    }

    /**
     * Merges the selected units into one Unit of defaults. The first usable unit is copied; each
     * later unit is compared field by field. Fields that agree keep their value; fields that
     * differ become MULTI_PROP_VALUE for ids or the placeholder text for strings. Example: units
     * with siteId 5 and 7 give -2, and contact names "A" and "A" give "A". Returns null when no
     * unit was copied.
     */
    private Unit getDefaults(String sOid)
    {
        Unit unit = null;
        Unit selUnit = null;
        int nSelCategory;

        // boolean for target device if just one of the selected units is a target device.
        boolean haveTd = false;

        // tokenize the list of OIDs
        StringTokenizer sToken = new StringTokenizer(sOid, ",");
        while (sToken.hasMoreTokens())
        {
            String oid = sToken.nextToken();
            long lOid = 0;
            try
            {
                // get the unit
                lOid = Long.parseLong(oid);
                if (lOid == 0)
                {
                    continue;
                }

                // Unknown ids are skipped without an error.
                selUnit = Unit.find(lOid);
                if (selUnit == null)
                {
                    continue;
                }
                
                // Recorded for every unit found, including the one copied as the base.
                if (selUnit.isGenericTargetDevice())
                {
                    haveTd = true;
                }

                // get the product category
                nSelCategory = selUnit.getUnitDefaultCategoryId();

                // The base is the first unit whose default category is not -1; later units are
                // diffed against that copy.
                if (unit == null && nSelCategory != -1)
                {
                    // this is the the first unit - get the defaults
                    unit = selUnit.copy();
                }
                else
                {
                    // diff the values

                    // diff the ID values
                    unit.setLocId(compareLongs(unit.getLocId(), selUnit.getLocId()));
                    // compareLongs keeps -2 once it is set, so a single mismatching unit marks the
                    // field mixed for the rest of the loop.
                    unit.setSiteId(compareLongs(unit.getSiteId(), selUnit.getSiteId()));
                    unit.setDeptId(compareLongs(unit.getDeptId(), selUnit.getDeptId()));
                    unit.setDSViewServerId(
                        compareLongs(unit.getDSViewServerId(), selUnit.getDSViewServerId()));

                    // diff the string values
                    unit.setFirstContactName(
                        compareStrings(unit.getFirstContactName(), selUnit.getFirstContactName()));
                    unit.setFirstContactPhone(
                        compareStrings(unit.getFirstContactPhone(), selUnit.getFirstContactPhone()));
                    unit.setSecondContactName(
                        compareStrings(unit.getSecondContactName(), selUnit.getSecondContactName()));
                    unit.setSecondContactPhone(
                        compareStrings(
                            unit.getSecondContactPhone(),
                            selUnit.getSecondContactPhone()));
                    // Custom fields follow the compareStrings rules: a blank base value takes the
                    // next unit's value rather than counting as a difference.
                    unit.setCustom0(compareStrings(unit.getCustom0(), selUnit.getCustom0()));
                    unit.setCustom1(compareStrings(unit.getCustom1(), selUnit.getCustom1()));
                    unit.setCustom2(compareStrings(unit.getCustom2(), selUnit.getCustom2()));
                    unit.setCustom3(compareStrings(unit.getCustom3(), selUnit.getCustom3()));
                    unit.setCustom4(compareStrings(unit.getCustom4(), selUnit.getCustom4()));
                    unit.setCustom5(compareStrings(unit.getCustom5(), selUnit.getCustom5()));
                    unit.setCustom6(compareStrings(unit.getCustom6(), selUnit.getCustom6()));
                    unit.setCustom7(compareStrings(unit.getCustom7(), selUnit.getCustom7()));
                    unit.setCustom8(compareStrings(unit.getCustom8(), selUnit.getCustom8()));
                    unit.setCustom9(compareStrings(unit.getCustom9(), selUnit.getCustom9()));
                    unit.setAcctInfo(compareStrings(unit.getAcctInfo(), selUnit.getAcctInfo()));
                    unit.setDescription(
                        compareStrings(unit.getDescription(), selUnit.getDescription()));
                    unit.setNotes(compareStrings(unit.getNotes(), selUnit.getNotes()));

                    // Icon and kvm Profile are fields used only by generic target devices.
                    if (selUnit.isGenericTargetDevice())
                    {
                        // Icon and KVM profile are compared only against target devices; other
                        // units leave the base copy's values in place.
                        unit.setIcon(compareInts(unit.getIcon(), selUnit.getIcon()));

                        unit.setKvmProfileId(
                            compareLongs(unit.getKvmProfileId(), selUnit.getKvmProfileId()));
                    }

                }

            }
            catch (NumberFormatException ex)
            {
                // Passed up so that completeAction reports an invalid argument.
                throw new NumberFormatException();
            }
            catch (Exception exc)
            {
                // Any other exception skips this token, and the merge continues with the next one.
                String szVal = MULTI_PROP_VALUE + "";
            }
        }

        // check the default icon to make sure it is a valid value
        if (unit != null && unit.getIcon() == MULTI_PROP_VALUE)
        {
            // A mixed icon is shown as icon 0, which computeChanges reads as "no icon change"
            // unless the user picks another icon.
            unit.setIcon(0);
        }

        // at least one target device was selected, so use the target device unit type
        if(haveTd)
        {
            // Makes the merged unit look like a target device, so that computeChanges compares
            // type and icon and the page flags show the target fields.
            unit.setUnitType(27);
        }
            return unit;
    }

    /**
     * Builds a bit mask string from unit type codes, mapping type 1 to bit 1, 2 to bit 2 and 3 to
     * bit 4. With nOriginal -1 it starts a new mask: new 3 gives "4", new 2 gives "2". Otherwise
     * it ORs the bit in: original 1 with new 3 gives 1 | 4 = 5, so "5". Other new codes are ORed
     * as they are.
     */
    private String calculateUnitType(int  nOriginal, int nNew)
    {
        String value = "-1";
        int nValue;
        if (nOriginal == -1)
        {
            switch (nNew)
            {
                case 3:
                    value = "4"; // 4 represents 0100 in binary
                    break;
                default:
                    value = nNew + "";
                    break;
            }
        }
        else
        {
            switch (nNew)
            {
                case 1:
                    nValue = nOriginal | 1;
                    break;
                case 2:
                    nValue = nOriginal | 2;
                    break;
                case 3:
                    nValue = nOriginal | 4;
                    break;
                default:
                    nValue = nOriginal | nNew;
            }
            value = new Integer(nValue).toString();
        }

        return value;
    }

    /**
     * Folds each unit's mobile-access flag into 0 (accessible) or -1 (not accessible); compareInts
     * turns disagreement into -2. Example: an accessible unit then an inaccessible one gives 0,
     * then compareInts(0, -1) = -2.
     */
    private int getAccessDefault(String sOid)
    {
        Unit selUnit = null;

        // We assume this property is not shown
        int accessDefault = -3;

        // tokenize the list of OIDs
        StringTokenizer sToken = new StringTokenizer(sOid, ",");
        while (sToken.hasMoreTokens())
        {
            String oid = sToken.nextToken();
            long lOid = 0;

            try
            {
                // get the unit
                lOid = Long.parseLong(oid);
                if (lOid == 0)
                {
                    continue;
                }

                selUnit = Unit.find(lOid);
                if (selUnit == null)
                {
                    continue;
                }


                // -3 marks that no unit has been read yet; it is returned as is when no oid
                // resolves.
                if (accessDefault == -3)
                {
                    // this is the first unit - get the defaults
                    accessDefault = (selUnit.isAccessibleByMobileDevice())?0:-1;
                }
                else
                {
                    // diff the values
                    int newValue = (selUnit.isAccessibleByMobileDevice())?0:-1;
                    accessDefault = compareInts(accessDefault, newValue);
                }

            }
            catch (NumberFormatException ex)
            {
                // Passed up so that completeAction reports an invalid argument, just as
                // getDefaults does.
                throw new NumberFormatException();
            }
            catch (Exception exc)
            {
                // treat as no value
            }
        }

        return accessDefault;
    }

    /**
     * Merges one string field. A null new value counts as empty, and a blank current value takes
     * the new value. Examples: "" then "X" gives "X"; "X" then "X" stays "X"; "X" then "" gives
     * the placeholder text.
     */
    private String compareStrings(String currString, String newString)
    {
        if (newString == null)
        {
            newString = "";
        }

        if (currString == null || currString.length() == 0)
        { // first or previous does not have it
            return newString;
        }

        if (currString.compareTo(newString) == 0)
        {
            return currString;
        }

        return m_szMultProps;
    }

    /**
     * Returns MULTI_PROP_VALUE on any mismatch; once a field holds -2 it stays -2 unless a later
     * unit's real value is -2.
     */
    private int compareInts(int currValue, int newValue)
    {
        if (currValue == newValue)
        {
            return currValue;
        }
        return MULTI_PROP_VALUE;
    }

    /**
     * Same rule as compareInts for id fields such as location, site, department, server and KVM
     * profile.
     */
    private long compareLongs(long currValue, long newValue)
    {
        if (currValue == newValue)
        {
            return currValue;
        }
        return MULTI_PROP_VALUE;
    }

    /**
     * Builds a map from property name to new value for each field where the form differs from the
     * merged defaults. Id fields change on any difference: a merged siteId of -2 left at -2 gives
     * no entry, while picking 5 writes 5 to every unit. Text fields go through
     * compareStringValues, and its exception becomes a field error. The keys match the Unit
     * property names that copyProperties writes.
     */
    private HashMap computeChanges(Unit newValues, Unit prevValues, ActionErrors errors)
    {
        HashMap changes = new HashMap();

        // get changes to long values
        if (newValues.getLocId() != prevValues.getLocId())
        {
            changes.put("locId", new Long(newValues.getLocId()));
        }

        if (newValues.getSiteId() != prevValues.getSiteId())
        {
            changes.put("siteId", new Long(newValues.getSiteId()));
        }

        if (newValues.getDeptId() != prevValues.getDeptId())
        {
            changes.put("deptId", new Long(newValues.getDeptId()));
        }

        if (newValues.getDSViewServerId() != prevValues.getDSViewServerId())
        {
            changes.put("DSViewServerId", new Long(newValues.getDSViewServerId()));
        }

        // get changes to text values
        try
        {
            if (compareStringValues(
                newValues.getFirstContactName(),
                prevValues.getFirstContactName()))
            {
                changes.put("firstContactName", newValues.getFirstContactName());
            }
        }
        catch (Exception ex)
        {
            errors.add(
                "firstContactName",
                new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(
                newValues.getFirstContactPhone(),
                prevValues.getFirstContactPhone()))
            {

                changes.put("firstContactPhone", newValues.getFirstContactPhone());
            }
        }
        catch (Exception ex)
        {
            errors.add(
                "firstContactPhone",
                new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(
                newValues.getSecondContactName(),
                prevValues.getSecondContactName()))
            {

                changes.put("secondContactName", newValues.getSecondContactName());
            }
        }
        catch (Exception ex)
        {
            errors.add(
                "secondContactName",
                new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(
                newValues.getSecondContactPhone(),
                prevValues.getSecondContactPhone()))
            {

                changes.put("secondContactPhone", newValues.getSecondContactPhone());
            }
        }
        catch (Exception ex)
        {
            errors.add(
                "secondContactPhone",
                new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom0(), prevValues.getCustom0()))
            {
                changes.put("custom0", newValues.getCustom0());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom0", new ActionError("units.mu.properties.multiplevalues.error"));
        }


        try
        {
            if (compareStringValues(newValues.getCustom1(), prevValues.getCustom1()))
            {
                changes.put("custom1", newValues.getCustom1());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom1", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom2(), prevValues.getCustom2()))
            {
                changes.put("custom2", newValues.getCustom2());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom2", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom3(), prevValues.getCustom3()))
            {
                changes.put("custom3", newValues.getCustom3());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom3", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom4(), prevValues.getCustom4()))
            {
                changes.put("custom4", newValues.getCustom4());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom4", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom5(), prevValues.getCustom5()))
            {
                changes.put("custom5", newValues.getCustom5());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom5", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom6(), prevValues.getCustom6()))
            {
                changes.put("custom6", newValues.getCustom6());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom6", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom7(), prevValues.getCustom7()))
            {
                changes.put("custom7", newValues.getCustom7());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom7", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom8(), prevValues.getCustom8()))
            {
                changes.put("custom8", newValues.getCustom8());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom8", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getCustom9(), prevValues.getCustom9()))
            {
                changes.put("custom9", newValues.getCustom9());
            }
        }
        catch (Exception ex)
        {
            errors.add("custom9", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getDescription(), prevValues.getDescription()))
            {
                changes.put("description", newValues.getDescription());
            }
        }
        catch (Exception ex)
        {
            errors.add("description", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getAcctInfo(), prevValues.getAcctInfo()))
            {
                changes.put("acctInfo", newValues.getAcctInfo());
            }
        }
        catch (Exception ex)
        {
            errors.add("acctInfo", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        try
        {
            if (compareStringValues(newValues.getNotes(), prevValues.getNotes()))
            {
                changes.put("notes", newValues.getNotes());
            }
        }
        catch (Exception ex)
        {
            errors.add("notes", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        // get the unit type and icon
        try
        {
            // prevValues is the merged unit, which getDefaults gives type 27 when any selection is
            // a target device.
            if (prevValues.isGenericTargetDevice())
            {
                try
                {
                    if (compareStringValues(newValues.getType(), prevValues.getType()))
                    {
                        changes.put("type", newValues.getType());
                    }
                }
                catch (Exception ex)
                {
                    errors.add("type", new ActionError("units.mu.properties.multiplevalues.error"));
                }

                // A form icon equal to MULTI_PROP_ICON is read as "leave unchanged" even when it
                // differs from the default.
                if (newValues.getIcon() != prevValues.getIcon())
                {
                    if (newValues.getIcon() != MULTI_PROP_ICON)
                    {
                        changes.put("icon", new Integer(newValues.getIcon()));
                    }
                }
            }

            // get the kvm profile

            if (newValues.getKvmProfileId() != prevValues.getKvmProfileId())
            {
                // Compared for every selection, target or not; completeAction removes this key for
                // non-target units.
                changes.put("kvmProfileId", new Long(newValues.getKvmProfileId()));
            }
        }
        catch (Exception ex)
        {
            // Any other failure in this block is reported against the "type" field.
            errors.add("type", new ActionError("units.mu.properties.multiplevalues.error"));
        }

        return changes;
    }

    /**
     * Decides whether a text field changed. It returns true for a real new value and false when
     * nothing changed. It throws IllegalArgumentException when the new value is the placeholder
     * text and differs from the previous one, which computeChanges turns into a field error.
     * Clearing a field counts as a change: "" against "X" returns true.
     */
    private boolean compareStringValues(String newValue, String prevValue)
    {
        // ignore all null & empty strings as these are from the "None" selects
        if (newValue == null)
        {
            // A null form value never counts as a change.
            return false;
        }

        // both strings are null - no change
        if (newValue == null && prevValue == null)
        {
            return false;
        }

        // previous was null, and changed to an empty string - ignore
        if ((prevValue == null && newValue.length() == 0)
            || (newValue == null && prevValue.length() == 0))
        {
            // A null previous value and an empty new value mean the same thing here.
            return false;
        }

        // previous was empty, and new is not - note change
        if ((prevValue == null || prevValue.length() == 0) && newValue.length() > 0)
        {
            // A first value entered where the units had none counts as a change unless it is the
            // placeholder text itself.
            if (newValue.compareTo(m_szMultProps) != 0)
            {
                return true;
            }

            // Typing the placeholder text into an empty field is rejected.
            throw new IllegalArgumentException("");
        }

        // A previous value equal to the placeholder falls through to false when the user leaves it
        // as is, so mixed values are kept per unit.
        if (newValue.compareTo(prevValue) != 0)
        {
            if (newValue.compareTo(m_szMultProps) != 0)
            {
                return true;
            }

            throw new IllegalArgumentException("");
        }

        return false;
    }

    /**
     * Returns a string of failed units to the MultiDeviceProperties page to display
     * inside error message banner.
     * @param 	listUnitNames - List of failed unit names
     * @return 	String including the formatted list of failed units.
     */
    private String getFailedUnitsToDisplay(List listUnitNames)
    {

        // Local bundle used for the separators; it hides the field of the same name.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();

        // items are joined by the list separator, the last one by the last-item separator
        String szListSeparator = rb.getString("list.separator");
        // Example for ["a","b","c"]: "a" + separator + "b" + last separator + "c"; two names are
        // joined only by the last separator, and one name stands alone.
        String szListSeparatorLast = rb.getString("list.separator.last");

        // loop through the list of units to add them to the display string.
        String szDisplayStr = "";
        for (int nListIdx = 0; nListIdx < listUnitNames.size(); nListIdx++)
        {
            String szUnitName = (String)listUnitNames.get(nListIdx);

            // Index 0 never gets a separator, so a single-item list has none.
            if (nListIdx > 0 && nListIdx == listUnitNames.size() - 1)
            {
                szDisplayStr += szListSeparatorLast;
            }
            else if (nListIdx > 0)
            {
                szDisplayStr += szListSeparator;
            }

            szDisplayStr += szUnitName;

        }


        return szDisplayStr;
    }

    /**
     * Returns true if there is at least one unit among the selected list 
     * of an external (plug-in defined) type. 
     * 
     * @param szOids
     */
    private boolean isAtLeastOnePlugInDefinedType(String szOids)
    {
        // Stops at the first unit whose type TypeMapping reports as external.
        StringTokenizer sToken = new StringTokenizer(szOids, ",");
        while (sToken.hasMoreTokens())
        {
            String szOid = sToken.nextToken();
            try
            {
                long lOid = Long.parseLong(szOid);
                // Zero ids and unknown units are skipped rather than ending the scan.
                if (lOid == 0) continue;
                Unit unit = Unit.find(lOid);
                if (unit == null) continue;
                if (TypeMapping.isExternalType(
                    TypeMapping.UNIT_TYPE,
                    unit.getUnitType(),
                    -1L))
                {
                    return true;
                }
            }
            catch (NumberFormatException ex)
            {
                // The only scan here that passes a parse error up, which lets init report the bad
                // argument.
                throw new NumberFormatException();
            }
            catch (Exception ex)
            {
                // Not a unit or other static ids
                return false;
            }
        }
        return false;
    }
    
    /**
     * Returns true if there is at least one non-generic target device among requested units
     * @param szOids
     */
    private boolean isAtLeastOneNonGenericTargetDevice(String szOids)
    {
        // True as soon as a found unit is not a generic target device.
        StringTokenizer sToken = new StringTokenizer(szOids, ",");
        while (sToken.hasMoreTokens())
        {
            String szOid = sToken.nextToken();
            try
            {
                // A parse error here is caught by the generic catch below and answers false.
                long lOid = Long.parseLong(szOid);
                if (lOid == 0) continue;
                Unit unit = Unit.find(lOid);
                if (unit == null) continue;
                if(!unit.isGenericTargetDevice())
                {
                   return true;
                }
            }
            catch (Exception ex)
            {
                // Not a unit or other static ids
                return false;
            }
        }
        return false;
    }
    
    /**    
     * Returns true if there is at least one unit among the selected list
     * is of type which does not support KVM profile
     * @param szOids
     */
    private boolean isAtLeastOneKVMProfileNotSupported(String szOids)
    {
        // True as soon as a found unit is one that UnitHelper reports as not supporting KVM
        // profiles.
        StringTokenizer sToken = new StringTokenizer(szOids, ",");
        while (sToken.hasMoreTokens())
        {
            String szOid = sToken.nextToken();
            try
            {
                // Here too a bad token or lookup failure stops the scan and answers false, even
                // when later units would match.
                long lOid = Long.parseLong(szOid);
                if (lOid == 0) continue;
                Unit unit = Unit.find(lOid);
                if (unit == null) continue;
                if (!UnitHelper.isKvmProfileSupported(unit))
                {
                    return true;
                }
            }
            catch (Exception ex)
            {
                // Not a unit or other static ids
                return false;
            }
        }
        return false;
    }
}
