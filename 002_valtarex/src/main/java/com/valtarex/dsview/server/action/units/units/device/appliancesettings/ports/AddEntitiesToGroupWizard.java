/*
 * Wizard for choosing which SOL and serial-port entities belong to a named entity group on a unit,
 * then writing that membership back. The wizard's init resolves the unit, copies groupName and
 * groupType from request parameters into the form, and builds the navigation trail. The page's
 * init reads the group's current members and the entity list into availEntities and
 * selectedEntities. On NAV_NEXT, navigate turns the selection into a comma-separated index list
 * and saves it. getUnit caches the unit in the form's "unit" property, and navigate relies on
 * availEntities filled by the page's init.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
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

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AddEntitiesToGroupWizard extends WizardAction
{
    /**
     * Prefix for trace contexts; method names are appended to it.
     */
    private static final String TRACE_CONTEXT = "AddEntitiesToGroupWizard";
    
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

    /**
     * Needed to save group membership; without it the unit is shown read-only and navigate refuses
     * NAV_NEXT.
     */
    private static final RightsRule TARGET_WRITE_RIGHT =
        new RightsRule("UNIT_CONFIGURE");

    public AddEntitiesToGroupWizard()
    {
        super();
    }

    public void init(ActionMapping amap, ActionForm aform, ActionErrors ae,
        HttpServletRequest request)
    {
        Trace.logInfo(TRACE_CONTEXT+"init", "In init");

        // Get the unit
        Unit unit = getUnit(request, (WizardActionForm) aform, ae);
        // getUnit has already added an error and marked the request when no unit could be
        // resolved.
        if(isInError(request))
            return;
        request.setAttribute("unit", unit);

        String szGroupName = request.getParameter("groupName");
        String szGroupType = request.getParameter("groupType");
        
        List lstNavResource = setupNavigation(request, szGroupName, szGroupType);

        ((WizardActionForm)aform).set("groupName", szGroupName);
        ((WizardActionForm)aform).set("groupType", szGroupType);
        
        ((WizardActionForm)aform).set("navResource", lstNavResource);
    }

    /**
     * Builds two navigation entries, both targeting the appliance overview page. The first is
     * keyed by group name and labelled by formatting "unit.port.group.label" with the name as
     * parameter {0}. The second is keyed by group type.
     */
    public static List setupNavigation(HttpServletRequest request, String szGroupName, String szGroupType)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        String szPattern = rb.getString("unit.port.group.label");
        MessageFormat mf = new MessageFormat(szPattern,DSViewI18n.getLocale());
        Object[] aoParams = new Object[] {szGroupName};
        String szGroupLabel = MessageFormat.format(szPattern, aoParams);
        
        List rlist = new ArrayList();

        NavResource nr;
        nr = new NavResource("units.units.device.applianceOverview",
            szGroupName, 
            szGroupLabel);
        rlist.add(nr);
        nr = new NavResource("units.units.device.applianceOverview",
            szGroupType, 
            rb.getString("unit.port.group."+szGroupType+".label"));
        rlist.add(nr);

        return rlist;
    }

    /**
     * Returns the cached form unit when its oid is above -1, without repeating any rights checks.
     * Otherwise it resolves the "oid" request parameter and caches the result. On failure it
     * returns null with the request marked in error. An unauthorized unit also gets the not-found
     * error, since getUnitFromOid returns null then too.
     */
    static Unit getUnit(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        // Set up the current unit bean
        Unit unit = null;

        unit = (Unit) waf.get("unit");
        if(unit.getOid() > -1)
            return unit;

        String oid = request.getParameter("oid");
        if(oid == null)
        {
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
            markInError(request);
            return null;
        }
        
        // new Long throws NumberFormatException for a non-numeric oid parameter.
        unit = getUnitFromOid(new Long(oid), request, ae);
        if(unit == null)
        {
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
            markInError(request);
            return null;
        }
        
        waf.set("unit", unit);

        return unit;
    }
    /**
     * Looks up the unit and applies the read and write rules. A missing unit adds an error, and a
     * failed read rule marks the request unauthorized; both return null. A failed write rule only
     * sets "readonly". Any exception is rethrown wrapped in a RuntimeException.
     */
    static Unit getUnitFromOid(Long oid, HttpServletRequest request, ActionErrors errors)
    {
        Unit unit = null;
        try
        {
            unit = Unit.find(oid.longValue());
            if(unit == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return null;
            }
            if(!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return null;
            }
            if(!TARGET_WRITE_RIGHT.test(unit))
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }
            return unit;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    public static class AddEntitiesToGroupPage extends WizardPage
    {
        private static final String TRACE_CONTEXT = AddEntitiesToGroupWizard.TRACE_CONTEXT+":AddEntitiesToGroupPage:";

        /**
         * Puts a backslash before each backslash, single quote and double quote so the name fits
         * inside a single-quoted EL literal. For example, a'b becomes a\'b; null becomes an empty
         * string.
         */
        private static String toElStringContent(String szValue)
        {
            if(szValue == null)
                return "";
            StringBuffer sb = new StringBuffer(szValue.length());
            for(int i = 0; i < szValue.length(); i++)
            {
                char c = szValue.charAt(i);
                if(c == '\\' || c == '\'' || c == '"')
                    sb.append('\\');
                sb.append(c);
            }
            return sb.toString();
        }

        /**
         * Reads three Amp views in turn (entityGroupView, entityView, cliSettings) and stops with
         * a communication error on the first one that returns null.
         */
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
        {
            String TC = "init";
            Trace.logInfo(TRACE_CONTEXT+TC, "In init");

            // Get the unit
            Unit unit = AddEntitiesToGroupWizard.getUnit(request, waf, ae);
            if(isInError(request))
                return;
            request.setAttribute("unit", unit);

            Amp ampEntityGrpView = PortSettingsHelper.getAmpView(unit, "entityGroupView");
            if(ampEntityGrpView == null)
            {
                Trace.logInfo(TRACE_CONTEXT+TC, "Failed to get [entityGroupView Map]");
                ae.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }

            String szGroupName = (String) waf.get("groupName");
            
            // find the group wanted
            AmpMap ambGroup = AmpHelper.findBean(ampEntityGrpView.getAmpMap().getBeanMap("groups"), 
                "${name=='"+toElStringContent(szGroupName)+"'}");

            if(ambGroup == null)
            {
                Trace.logInfo(TRACE_CONTEXT+TC, "Failed to get group bean for ["+szGroupName+"]");
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("unit.port.group.entities.addwizard.failed.groupremoved", szGroupName));
                markInError(request);
                return;
            }

            List lstOfEntityIndex = new ArrayList();
            byte [] abyMembership  = (byte[])ambGroup.getAmpValue("membership").getValue();
            lstOfEntityIndex = PortSettingsHelper.entityMembershipToList(abyMembership);

            // Keeps the group view on the form as "amp".
            waf.set("amp", ampEntityGrpView);

            Amp ampEntities = PortSettingsHelper.getAmpView(unit, "entityView");
            if(ampEntities == null)
            {
                Trace.logInfo(TRACE_CONTEXT+TC, "Failed to get [entityView Map]");
                ae.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }

	        List lstEntities = AmpHelper.createDisplayList(ampEntities.getAmpMap().getBeanMap("entity"));
	        // Drops entities whose name is empty.
	        AmpHelper.filterDisplayList(lstEntities, "${!empty name}");

            ArrayList lstAvailEntities = new ArrayList();
            ArrayList lstAssignedEntities = new ArrayList();

            Amp ampCliSettings = PortSettingsHelper.getAmpView(unit, "cliSettings");
            if(ampCliSettings == null)
            {
                Trace.logInfo(TRACE_CONTEXT+TC, "Failed to get [cliSettings Map]");
                ae.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }
            
            AmpValue avCliPort = ampCliSettings.getAmpMap().getAmpValue("cliPortNum");
            Integer nCliPort = (Integer) avCliPort.getValue();
            
            Iterator iter = lstEntities.iterator();
            while(iter.hasNext())
            {
                HashMap hm = (HashMap)iter.next();

                Integer nEntityNdx = (Integer) hm.get("index");
                
                String szType = (String) hm.get("type");
                // Only entities whose type matches, ignoring case, the localized "sol" or
                // "serialPort" symbol are offered; all others are skipped.
                if(!szType.equalsIgnoreCase(DSViewI18n.getResourceBundle().getString("data.symbols.type.sol")) &&
                !szType.equalsIgnoreCase(DSViewI18n.getResourceBundle().getString("data.symbols.type.serialPort")))
                    continue;
                
                String szEntityNdx = nEntityNdx.toString();

                String szEntityName = (String)hm.get("name");
                
                // Every offered entity goes into availEntities; members of the group also have
                // their names recorded as selected.
                lstAvailEntities.add(hm);
                
                if(lstOfEntityIndex.contains(szEntityNdx))
                {
                    lstAssignedEntities.add(szEntityName);
                }
            }

            waf.set("availEntities", lstAvailEntities);
            // Selected names are joined with commas, e.g. members "a" and "b" give "a,b".
            waf.set("selectedEntities", PortSettingsHelper.toDelimitedString(lstAssignedEntities, ","));
        }

        /**
         * Only NAV_NEXT writes to the unit; other directions go straight to the superclass.
         */
        public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
        {
            String TC = "navigate";

            if(szDir.equals(NAV_NEXT))
            {
                Unit unit = (Unit) waf.get("unit");
                // Write permission is checked again here, because init only marks the page
                // read-only.
                if(!TARGET_WRITE_RIGHT.test(unit))
                {
                    markUnauthorized(request);
                    return "failed";
                }
                String szGroupName = (String) waf.get("groupName");

                String szSelectedEntities = (String) waf.get("selectedEntities");
                List lstSelectedEntities = PortSettingsHelper.convertToList(szSelectedEntities, ",");
                
                // Fetches a fresh entityGroupView rather than reusing the form's "amp", so the
                // group lookup below sees the device's current groups.
                Amp ampEntityGrpView = PortSettingsHelper.getAmpView(unit, "entityGroupView");
                if(ampEntityGrpView == null)
                {
                    Trace.logInfo(TRACE_CONTEXT+TC, "Failed to get [entityGroupView Map]");
                    ae.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
                    markInError(request);
                    return "failed";
                }

                List lstAvailEntities = (List) waf.get("availEntities");

                AmpValue avAction = ampEntityGrpView.getAmpMap().getAmpValue("groupAction");
                // Sets the group action to "modify" before the name and membership values are set
                // for saving.
                avAction.setValue("modify");

                // find the group wanted
                AmpMap ambGroup = AmpHelper.findBean(ampEntityGrpView.getAmpMap().getBeanMap("groups"), 
                    "${name=='"+toElStringContent(szGroupName)+"'}");

                if(ambGroup == null)
                {
                    Trace.logInfo(TRACE_CONTEXT+TC, "Group bean ["+szGroupName+"] was removed before!");
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("unit.port.group.entities.addwizard.failed.groupremoved", szGroupName));
                    markInError(request);
                    return "failed";
                }

                StringBuffer sbNewMembership = new StringBuffer();

                Iterator iter = lstAvailEntities.iterator();
                while(iter.hasNext())
                {
                    HashMap hm = (HashMap)iter.next();
                    String szEntityName = (String)hm.get("name");
                    Integer nEntityNdx = (Integer) hm.get("index");
                    

                    // An offered entity is kept if the selection lists either its name or its
                    // index. Names not among availEntities are ignored.
                    if(!(lstSelectedEntities.contains(szEntityName) || 
                    lstSelectedEntities.contains(nEntityNdx.toString())))
                        continue;
                    
                    // Indexes are comma-separated; selecting entities with indexes 3 and 7 gives
                    // "3,7". With no selection the membership is set to an empty string.
                    if(sbNewMembership.length() > 0)
                    {
	                    sbNewMembership.append(",");
                    }
                    sbNewMembership.append(nEntityNdx.toString());
                }

                try
                {
                    AmpValue avGroupNameObj = ampEntityGrpView.getAmpMap().getAmpValue("groupNameObj");
                    avGroupNameObj.setValue(szGroupName);

                    AmpValue avGroupMemObj = ampEntityGrpView.getAmpMap().getAmpValue("groupMembershipObj");
                    avGroupMemObj.setValue(sbNewMembership.toString());

                    // A false return adds an error naming "CCM Groups" and stays on the page with
                    // "failed".
                    if(!ampEntityGrpView.save())
                    {
                        Trace.logError(TRACE_CONTEXT+TC, "Failed to save group ["+szGroupName+"]");
                        ae.add(ActionErrors.GLOBAL_ERROR, 
                            new ActionError("unit.port.group.entities.addwizard.failed.ampsave", 
                                new Object[] {"CCM Groups"}));
                        markInError(request);
                        return "failed";
                    }
                }
                catch(IOException ioe)
                {
                    Trace.logError(TRACE_CONTEXT+TC, "Attempted to save entity group", ioe);
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                    markInError(request);
                    return "failed";
                }
            }
            
            // call super
            String szNavTo = super.navigate(szDir, request, waf, ae);
            
            return szNavTo;
        }
    }

}
