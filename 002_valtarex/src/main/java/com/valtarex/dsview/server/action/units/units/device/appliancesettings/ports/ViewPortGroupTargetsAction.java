/*
 * Shows and edits the list of ports that belong to a port group. init loads the unit, checks the
 * unit rights, resolves the group name and type, builds the navigation trail, and for non-external
 * groups works out from the current membership whether more ports can be added. startAction runs
 * only for a DELETE action: it drops the listed entity indexes and sends either a modify with the
 * remaining members or a delete when none remain; after a delete it redirects to the group list.
 * completeAction builds the displayed table by looking up each member index in the unit's entity
 * view, then filters, sorts and pages the result. All three methods read the unit from the request
 * attribute "unit", which only init sets.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortGroupTargetsAction extends AbstractDSViewAction 
{
    private static final String TRACE_CONTEXT = "ViewPortGroupTargetsAction";
    
    private static final RightsRule TARGET_READ_RIGHT  = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE"); 

    /**
     * Compared case-insensitively in startAction; any other action value just redisplays the page.
     */
    private static final String ACTION_DELETE = "DELETE";
    /**
     * This is the class constructor.
     */
    public ViewPortGroupTargetsAction() 
    {
        super();
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    @Override
    public RightsRule getReadRightsRule() 
    {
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
        // Trace context used for the log messages in init.
        final String ds = TRACE_CONTEXT + "init";
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Set before the unit lookup, so the label is present even when the unit is missing or the
        // request is unauthorized.
        request.setAttribute("viewLabel", rb.getString("unit.port.group.target.view.viewlabel"));
        
        DynaActionForm daf = (DynaActionForm) form;
        try 
        {
            // A null oid makes the unboxing throw, and the catch at the end wraps that as a
            // RuntimeException.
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
                markUnauthorized(request);
                return;
            }
            if (!TARGET_WRITE_RIGHT.test(unit)) 
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }
            // Set only after both rights checks; startAction and completeAction read the unit from
            // here.
            request.setAttribute("unit", unit);

            // on form initialization take the group from the request, otherwise from the form
            String szGroupName = null;
            String szGroupType = null;
            // The first display takes the group from the link parameters; later posts take it from
            // the form.
            if (bInitializeForm)
            {
                szGroupName = request.getParameter("groupName");
                szGroupType = request.getParameter("groupType");
            }
            else
            {
                szGroupName = (String) daf.get("groupName");
                szGroupType = (String) daf.get("groupType");
            }

            request.setAttribute("groupName", szGroupName);
            request.setAttribute("groupType", szGroupType);
            // Writing the values back into the form keeps them in the next submission.
            daf.set("groupName", szGroupName);
            daf.set("groupType", szGroupType);
            
            // set up the navigation trail
            List lstNavResource = this.setupNavigation(request, szGroupName, szGroupType);
            // The trail is stored under the same attribute name the rename page uses.
            request.setAttribute("navResGroupName", lstNavResource);
            
            // nothing more to set up for an external group
            if (szGroupType.equalsIgnoreCase("external")) 
            {
                // External groups get no membership lookup, and isAddDisabled is not set for them.
                return;
            }

            // set container entities in our list
            Amp ampGroup = PortSettingsHelper.getAmpView(unit, "entityGroupView");
            if (ampGroup == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }            

            AmpMap amGroup = ampGroup.getAmpMap();
            // The group name is escaped so that quotes or backslashes in it cannot end the
            // expression literal; for example, "O'Neil" gives ${name=='O\'Neil'}.
            AmpMap amGroupBean = AmpHelper.findBean(amGroup.getBeanMap("groups"), "${name=='" + escapeExpressionLiteral(szGroupName) + "'}");
            // Stays empty when no group of that name exists yet, so a new group counts as having
            // zero members.
            List lstOfEntityIndex = new ArrayList();
            // the group may not exist yet
            if (amGroupBean != null)
            {
                // get current membership in group
                AmpValue avEntMembership = amGroupBean.getAmpValue("membership");  
                // Raw membership bytes, which the delete path below writes as two bytes per entity
                // index.
                byte[] abyMembership = (byte[])avEntMembership.getValue();
                //convert a hex byte array into a list of entity indexes
                lstOfEntityIndex = PortSettingsHelper.entityMembershipToList(abyMembership);
            }
            
            // Get group size from Amp
            Map mInfo = PortSettingsHelper.getEntityTypeInfo( unit, "3" );
            // A null map means the type information could not be read, so the page is marked as a
            // communication error.
            if (mInfo == null)
            {
                Trace.logInfo(ds, "Failed to get [entityTypeView Map]");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(request);
	            return;
            }
	        // The "max" entry is an Integer capacity for the entity type queried with "3".
	        Integer nMaxSOL = (Integer)mInfo.get("max");
            
            mInfo = PortSettingsHelper.getEntityTypeInfo( unit, "2" );
            if (mInfo == null)
            {
                Trace.logInfo(ds, "Failed to get [entityTypeView Map]");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(request);
	            return;
            }
            Integer nMaxSerial = (Integer)mInfo.get("max");
            // Capacity is the sum of the two type maxima; for example, maxima of 8 and 4 give 12,
            // so 12 members set isAddDisabled to "true" and 11 set it to "false".
            int nMaxPorts = nMaxSerial.intValue() + nMaxSOL.intValue();
            // The flag is stored as the string "true" or "false", not as a Boolean.
            request.setAttribute("isAddDisabled", (lstOfEntityIndex.size() < nMaxPorts)? "false" : "true" );
        }
        catch (Exception e) 
        {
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
	    ResourceBundle rb = DSViewI18n.getResourceBundle();
        
	    DynaActionForm daf = (DynaActionForm) form;
        AuditEvent auditEvent = null;

        // get unit
        Unit unit = (Unit) request.getAttribute("unit");
	    // The action comes from the form; only DELETE changes anything here.
	    String szAction = (String) daf.get("action");
        // The request parameter takes priority, and an empty or missing name falls back to the
        // form value.
        String szGroupName = request.getParameter("groupName");
        String szGroupType = request.getParameter("groupType");
	    // fall back to the form value when the request has no group name
	    if (szGroupName == null || szGroupName.length() == 0)
        {
            szGroupName = (String)daf.get("groupName");
        }
        
        // load the group information
        Amp ampGroup = PortSettingsHelper.getAmpView(unit, "entityGroupView");
        if (ampGroup == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            markInError(request);
            // Stops before any change is sent when the group view cannot be loaded.
            return sendInError(mapping);
        }
        if (szAction.equalsIgnoreCase(ACTION_DELETE))
        {
            // A comma-separated list of entity index strings to remove, compared as strings with
            // the membership indexes.
            String szOids = (String)daf.get("oids");
            List alOids = PortSettingsHelper.convertToList(szOids, ",");
            
            AmpMap amGroup = ampGroup.getAmpMap();
            AmpMap amGroupBean = AmpHelper.findBean(amGroup.getBeanMap("groups"), "${name=='" + escapeExpressionLiteral(szGroupName) + "'}");
            
            // get current membership in group
            AmpValue avEntMembership = amGroupBean.getAmpValue("membership");
            byte[] abyMembership = (byte[])avEntMembership.getValue();
            //convert a hex byte array into a list of entity indexes
            List lstOfEntityIndex = PortSettingsHelper.entityMembershipToList(abyMembership);
	    
            List lstNewMembership = new ArrayList();
	    
	        // byte array for the remaining members, two bytes per entity index
            int nNewSize = lstOfEntityIndex.size() - alOids.size();
            byte[] abyNewMembership = new byte[nNewSize * 2];
            if (nNewSize != 0)
            {
	            // copy the members that are not being deleted
	            int nNextPosition = 0;
                // Keeps the members that are not being deleted, in their original order.
                Iterator iter = lstOfEntityIndex.iterator();
                while (iter.hasNext())
                {
                    String szIndex = (String)iter.next();
                    try
                    {
                        // skip deleted entities, everything else back into the byte array
                        if (!alOids.contains(szIndex))
                        {
                            // Writes the index as a short at the current byte offset; a value that
                            // cannot be parsed as a short is caught below and recorded as an
                            // error.
                            PortSettingsHelper.setEntityIndex(abyNewMembership, nNextPosition, Short.parseShort(szIndex));
                            // Each index takes two bytes, so the next one starts two bytes later.
                            nNextPosition += 2; //offset into byte array
                            lstNewMembership.add(szIndex);
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        Trace.logError(TRACE_CONTEXT+"navigate", "Invalid Entity Table Index: " + szIndex);
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("unit.port.group.addwizard.failed.ampsave", new Object[] {"CCM Groups"}));
                        markInError(request);
	                    sendInError(mapping);
                    }
                }
                
                AmpValue avMaxEntityAllowed = ampGroup.getAmpMap().getAmpValue("groupMaxEntityPerObj");
                Integer nMaxEntityAllowed = (Integer)avMaxEntityAllowed.getValue();
                // This recheck uses groupMaxEntityPerObj from the group view, not the entity-type
                // maxima that init uses.
                request.setAttribute("isAddDisabled", (lstNewMembership.size() < nMaxEntityAllowed.intValue())? "false" : "true" );
	        }
            // groupAction is set on the view's top-level map, not on the group bean.
            AmpValue avAction = amGroup.getAmpValue("groupAction");
            if (nNewSize == 0)
            {
                // Once no members remain, the whole group is deleted; for example, 2 members with
                // 2 oids gives 0.
                avAction.setValue("delete");
            }
            else
            {
	            // send updated group membership
                avAction.setValue("modify");            
                AmpValue avGroupMemObj = amGroup.getAmpValue("groupMembershipObj");
                // The remaining members are sent as a comma-separated index string.
                String szNewMembership = PortSettingsHelper.toDelimitedString( lstNewMembership, "," );
                avGroupMemObj.setValue(szNewMembership);
            }
            AmpValue avGroupNameObj = amGroup.getAmpValue("groupNameObj");
            // groupNameObj identifies which group the modify or delete applies to.
            avGroupNameObj.setValue(szGroupName);

	        try
            {
                // A false return means the unit rejected the change, and an IOException means
                // communication failed; both mark the page in error.
                if (!ampGroup.save()) 
                {
                    Trace.logError(TRACE_CONTEXT+"navigate", "Failed to save group " + szGroupName );
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("unit.port.group.addwizard.failed.ampsave", new Object[] {"CCM Groups"}));
                    markInError(request);
	                return sendInError(mapping);
                }
            }
            catch (IOException ioe)
            {
	            Trace.logError(TRACE_CONTEXT+"completeAction", "Attempted to save new group", ioe);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));    
	            markInError(request);
	            return sendInError(mapping);
            }
                        
            // If there are no more entities the group was deleted; go back to the group list
            if (nNewSize == 0)
            {
                // Redirects with the unit oid to the group list, because the deleted group can no
                // longer be shown on this page.
                ActionForward afGrpLst = mapping.findForward("entityGroupList");
                ActionForward afGrpLst2 = new ActionForward(afGrpLst.getPath()+"?oid="+unit.getOid());
                afGrpLst2.setRedirect(true);
                return afGrpLst2;
            }
        }

        // A modify, or any non-delete action, redisplays the group's targets page.
        return mapping.getInputForward();
    }

    /**
    * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
    */
    @Override
    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) 
    {
        // Runs after startAction to fill the table, using the same fallback from the request name
        // to the form name.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        AuditEvent auditEvent = null;
        List lstTargetsInGroup = null;
	    // get unit
	    Unit unit = (Unit) request.getAttribute("unit");
	    
	    DynaActionForm daf = (DynaActionForm) form;
	    String szAction = (String) daf.get("action");
        String szGroupName = request.getParameter("groupName");
        String szGroupType = request.getParameter("groupType");
        // fall back to the form value when the request has no group name
	    if (szGroupName == null || szGroupName.length() == 0)
        {
            szGroupName = (String)daf.get("groupName");
        }

        // load the group information
        Amp ampGroup = PortSettingsHelper.getAmpView(unit, "entityGroupView");
        if (ampGroup == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            markInError(request);
            // Without the group view, no "items" attribute is set.
            return;
        }
        
        AmpMap amGroup = ampGroup.getAmpMap();
        AmpMap amGroupBean = AmpHelper.findBean(amGroup.getBeanMap("groups"), "${name=='" + escapeExpressionLiteral(szGroupName) + "'}");      
        if (amGroupBean == null) 
        {
            // An unknown group leaves the table without items and without column settings.
            return;
        }
        
        // The custom view gives the comma-separated column list and the page size.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("unit.port.group.target");
        StringTokenizer st = new StringTokenizer(cv.getFields(),",");
        StringBuffer sb = new StringBuffer();
        
        // Rejoins the tokens with commas; StringTokenizer skips empty tokens, so "a,,b" becomes
        // "a,b".
        while ( st.hasMoreTokens() )
        {
            String szToken = st.nextToken();
            sb.append( szToken );
            if ( st.hasMoreTokens() )
            {
                sb.append( ",");
            }
        }
        // "name" is always included among the filter fields, ahead of the configured columns.
        String szFilterFields = "name," + sb.toString();
        request.setAttribute( "viewColumns", sb.toString() );
        request.setAttribute( "viewNumItems", new Integer(cv.getItemsPerPage()) );

        // Sorts by "name" when the request gives no sort.
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);

        // set the items in this selection list
        lstTargetsInGroup = new ArrayList();
        try
        {
            // start with the list of all known ports
            Amp ampEntity = new Amp();
            // The entity view lists every known port on the unit; each member index is looked up
            // in it.
            ampEntity.setDefinition(unit, "entityView");
            
            // get current membership in group
            AmpValue avEntMembership = amGroupBean.getAmpValue("membership");  
            byte[] abyEntMembership = (byte[])avEntMembership.getValue();
            //convert a hex byte array into a list of entity indexes
            List alOfEntityIndex = PortSettingsHelper.entityMembershipToList(abyEntMembership);
            
            // Load port and group information
            if (!ampEntity.load(true) )
            {                  
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }
            AmpMap ampEntityMap = ampEntity.getAmpMap();
            AmpMap amEntityBean = null;
            
            Iterator iter2 = alOfEntityIndex.iterator();
            while (iter2.hasNext())
            {
                String szIndex = (String)iter2.next();

                // find the entity in the AMP map
                amEntityBean = AmpHelper.findBean(ampEntityMap.getBeanMap("entity"), "${index=='" + szIndex + "'}");
                // Each found bean is turned into a plain map for display.
                lstTargetsInGroup.add( AmpHelper.createStandardMap( amEntityBean ) );
            }
            
            // filter out any entities with no name
            AmpHelper.filterDisplayList(lstTargetsInGroup, "${!empty name}");
            
            // get the data
            lstTargetsInGroup = ActionUtils.getFilteredList(request, lstTargetsInGroup, szSort, szFilterFields);
            request.setAttribute("items", lstTargetsInGroup);
        }
        catch (IOException ioe)
        {
            // On a communication failure, no "items" attribute is set.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
        }
    }


    /**
     * This method builds the navigation trail for this page.
     * 
     * @param request      the HTTP request object
     * @param szGroupName  the group name
     * @param szGroupType  the group type
     * @return the navigation resources
     */
    public static List setupNavigation(HttpServletRequest request, String szGroupName, String szGroupType) 
    {
        // Returns the same two-entry trail as the rename page; the caller stores it in the
        // request.
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        String szPattern = rb.getString("unit.port.group.label");

        MessageFormat form = new MessageFormat(szPattern,DSViewI18n.getLocale());
        Object[] aoParams = new Object[] {szGroupName};
        // Puts the group name in the pattern's first placeholder to make the label of the first
        // entry.
        String   szGroupLabel = MessageFormat.format(szPattern, aoParams);
        
        // create the navigation resources 
        ArrayList rlist = new ArrayList();
        rlist.add(new NavResource("units.units.device.applianceOverview",    szGroupName, szGroupLabel));
        // The label key is built from the group type; a type with no matching key makes getString
        // throw MissingResourceException, which init wraps.
        rlist.add(new NavResource("units.units.device.applianceOverview",    szGroupType, rb.getString("unit.port.group."+szGroupType+".label")));
        
        return rlist;
    }

    /**
     * Escapes a value for use inside a single-quoted expression string literal.
     */
    private static String escapeExpressionLiteral(String szValue)
    {
        // Null passes through unchanged.
        if (szValue == null)
        {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; for example, a\'b becomes a\\\'b.
        return szValue.replace("\\", "\\\\").replace("'", "\\'");
    }
}
