/*
 * Renames a port group on a unit. Struts calls init before startAction: init loads the unit from
 * the form's oid, checks the unit rights, and leaves the unit in the request attribute "unit" for
 * startAction to read back. On the first display, init also copies the groupName and groupType
 * request parameters into the form, and stores the starting name as oldGroupName. startAction
 * first rewrites the comma-separated group membership of every local user that belongs to the old
 * name, saving each user in turn. For internal groups it then sends a modify request that renames
 * the entity group record itself. Failures are added to ActionErrors, and the input page is
 * returned in every case.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortGroupNameAction extends AbstractDSViewAction 
{
    /**
     * Prefix for the trace context string built in startAction.
     */
    private static final String TRACE_CONTEXT = "ViewPortGroupNameAction";
    
    /**
     * Checked against the loaded unit in init, separately from the domain-level rule returned by
     * getReadRightsRule.
     */
    private static final RightsRule TARGET_READ_RIGHT  = new RightsRule("UNIT_VIEW");
    /**
     * A user without this right still sees the page, but init sets the "readonly" request
     * attribute.
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE"); 

    private static final String ACTION_SAVE = "SAVE";
    
    /**
     * In startAction, only this exact, case-sensitive value renames the entity group record; any
     * other type only updates local-user memberships.
     */
    private static final String TYPE_INTERNAL = "internal";
    private static final String TYPE_EXTERNAL = "external";
    
    /**
     * This is the class constructor.
     */
    public ViewPortGroupNameAction() 
    {
        super();
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    @Override
    public RightsRule getReadRightsRule() 
    {
        // Domain-level rule; getWriteRightsRule returns the same key, and the unit-level rules are
        // checked in init.
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
     */
    @Override
    public RightsRule getWriteRightsRule() 
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) 
    {
        // oid must be a Long in the form; if it is null, the unboxing throws, and the catch below
        // wraps that in a RuntimeException.
        DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String) daf.get("action");
        
        try 
        {
            // A null result means no unit has this oid, so the page is marked in error and nothing
            // else is set up.
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            if (unit == null) 
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            
            // make sure user has permissions to view this object
            if (!TARGET_READ_RIGHT.test(unit)) 
            {
                // An unauthorized request returns before "unit" is set, so startAction cannot run
                // against it.
                markUnauthorized(request);
                return;
            }
            if (!TARGET_WRITE_RIGHT.test(unit)) 
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }
            // Set only after both rights checks, because startAction reads the unit from this
            // attribute and not from the form.
            request.setAttribute("unit", unit);

            // On postbacks, the name and type come from the posted form fields rather than the
            // link parameters.
            String szName = (String) daf.get("groupName");
            String szType = (String) daf.get("groupType");
            
            // on form initialization take the group name and type from the request
            if (bInitializeForm)
            {
                // Either parameter is null when it is absent from the request; the null value is
                // copied into the form as is.
                szName = request.getParameter("groupName");
                szType = request.getParameter("groupType");

                // store off the group name and type
                HashMap hm = new HashMap();
                hm.put("groupName", szName);
                hm.put("groupType", szType);
                // Keeps the name as it was when the page opened, so startAction can find the old
                // group after the user edits groupName; for example, opened as "Lab" and edited to
                // "Lab2" gives oldGroupName "Lab" and groupName "Lab2".
                hm.put("oldGroupName", szName);
                request.setAttribute("oldGroupName", szName);

                // BeanUtils copies each map entry into the form property of the same name.
                BeanUtils.copyProperties(daf, hm);
            }
            
            // set up the navigation trail
            this.setupNavigation(request, szName, szType);
        }
        catch (Exception e) 
        {
            // Checked exceptions from the lookup or the bean copy reach the caller unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, 
            ActionErrors errors, HttpServletRequest request) 
    {
        // Trace context used for the error logs in this method.
        final String ds = TRACE_CONTEXT + ":startAction";
        
        DynaActionForm daf = (DynaActionForm) form;
        AuditEvent auditEvent = null;

        // get unit
        Unit unit = (Unit) request.getAttribute("unit");

        String szGroupName = (String) daf.get("groupName");
        String szGroupType = (String) daf.get("groupType");
        // Comes from the form, which init filled on the first display; it stays the pre-edit name
        // across postbacks.
        String szOldGroupName = (String) daf.get("oldGroupName");
        
        // set to changing an entity groups local users
        Amp ampLUMod = new Amp();
        // One modification request is built once and reused for every user; only oldName and
        // membership change between saves.
        ampLUMod.setDefinition(unit, "localusermodification");
        AmpValue avLUAction = ampLUMod.getAmpMap().getAmpValue("action");
        avLUAction.setValue("setEntityGroupMembership");
        
        // Only update local users when there is an old group name.
        if (szOldGroupName.length() != 0)
        {
            // local users which are members of the old group get the new group name
            Amp ampLocalUsers = PortSettingsHelper.getAmpView(unit, "localusers");
            // Each list entry is a map with at least "name" and "membership" keys, for users whose
            // membership holds the old group.
            List lstUsers = PortSettingsHelper.getUsersByGroup(ampLocalUsers, szOldGroupName);
            Iterator iter = lstUsers.iterator();
            // change the name of the group inside the local user's membership
            while (iter.hasNext())
            {
                HashMap hm = (HashMap) iter.next();
                String szUserName = (String) hm.get("name");
                String szMembership = (String) hm.get("membership");
                // Membership is a comma-separated list of group names.
                String[] aszGroups = szMembership.split(",");
                
                // The loop rebuilds the list, trimming each entry and swapping an exact match of
                // the old name; for example, "Admin, Lab ,Ops" with old "Lab" and new "Lab2"
                // becomes "Admin,Lab2,Ops", with the spaces dropped.
                boolean bFirstTime = true;
                StringBuffer sbNewMembership = new StringBuffer();
                String group = null;
                boolean bUpdateGroup = false;
                for (int i=0; i<aszGroups.length; i++)
                {
                    if (!bFirstTime)
                    {
                        sbNewMembership.append(",");
                    }
                    group = aszGroups[i].trim(); 
                    if (group.equals(szOldGroupName))
                    {
                        aszGroups[i] = szGroupName;
                        bUpdateGroup = true;
                        sbNewMembership.append(szGroupName);
                    }
                    else
                    {
                        sbNewMembership.append(group);
                    }
                    bFirstTime = false;
                }
                
                // Only users whose list really contained the old name are sent a save.
                if (bUpdateGroup)
                {
                    // name
                    AmpValue avModName = ampLUMod.getAmpMap().getAmpValue("oldName");
                    // oldName selects which local user the modification applies to.
                    avModName.setValue(szUserName);
                    
                    // groups
                    AmpValue avModMembership = ampLUMod.getAmpMap().getAmpValue("membership");
                    avModMembership.setValue(sbNewMembership.toString());
                    
                    // send the AMP request
                    try
                    {
                        if (!ampLUMod.save()) 
                        {
                            // A failed save for one user adds an error but does not stop the loop,
                            // so the other users are still updated.
                            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.portgroups.change", new Object[] {szGroupName}));
                        }
                    }
                    catch (IOException ioe)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                    }
                    
                    bUpdateGroup = false;
                }
            }
        }

        // Runs after the user updates, so a failure here can leave users renamed while the group
        // keeps its old name.
        if (szGroupType.equals(TYPE_INTERNAL))
        {
            // rename the entity group
            Amp ampGroup = PortSettingsHelper.getAmpView(unit, "entityGroupView");
            if (ampGroup == null)
            {
                Trace.logError(ds, "Failed to get [entityGroupView]");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                markInError(request);
                // Returns without renaming the group; the user memberships saved above stay
                // changed.
                return mapping.getInputForward();
            }
            // set old name
            AmpValue avOldName = ampGroup.getAmpMap().getAmpValue("groupNameObj");
            // groupNameObj picks the existing record by its old name, and groupNameMod carries the
            // new name.
            avOldName.setValue(szOldGroupName);
            // set new name
            AmpValue avNewName = ampGroup.getAmpMap().getAmpValue("groupNameMod");
            avNewName.setValue(szGroupName);
            // set action
            AmpValue avAction = ampGroup.getAmpMap().getAmpValue("groupAction");
            avAction.setValue("modify");
            
            try
            {            
                // A false return means the unit rejected the change, while an IOException means
                // communication failed; each adds a different error.
                if (!ampGroup.save()) 
                {
                    Trace.logError(ds, "Could not save EntityGroup object.");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.portgroups.change", new Object[] {szGroupName}));
                }
            }
            catch (IOException ioe)
            {
                Trace.logError(ds, "Amp communication error.", ioe);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            }
        }
        
        // The same page is returned whether or not errors were collected; the errors decide what
        // it shows.
        return mapping.getInputForward();
    }

    /**
    * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
    */
    @Override
    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) 
    {
    }
    
    /**
     * This method sets up the navigation trail for this page.
     * 
     * @param request      the HTTP request object
     * @param szGroupName  the group name
     * @param szGroupType  the group type
     */
    public static void setupNavigation(HttpServletRequest request, String szGroupName, String szGroupType) 
    {
        // Builds a two-entry navigation trail for the group and stores it under "navResGroupName".
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        String szPattern = rb.getString("unit.port.group.label");

        MessageFormat form = new MessageFormat(szPattern,DSViewI18n.getLocale());
        Object[] aoParams = new Object[] {szGroupName};
        // Puts the group name in the pattern's first placeholder to make the visible label of the
        // first trail entry.
        String   szGroupLabel = MessageFormat.format(szPattern, aoParams);
        
        // create the navigation resources 
        ArrayList rlist = new ArrayList();
        rlist.add(new NavResource("units.units.device.applianceOverview",    szGroupName, szGroupLabel));
        // The label key is built from the type, so "internal" looks up
        // "unit.port.group.internal.label"; a type with no key makes getString throw
        // MissingResourceException.
        rlist.add(new NavResource("units.units.device.applianceOverview",    szGroupType, rb.getString("unit.port.group."+szGroupType+".label")));
        
        // set the navigation trail
        request.setAttribute("navResGroupName", rlist);
    }    
}
