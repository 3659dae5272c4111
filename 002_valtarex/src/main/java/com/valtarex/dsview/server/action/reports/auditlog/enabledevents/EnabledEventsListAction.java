/*
 * Lists the audit events with their on/off state and lets a user switch a chosen set of them on or
 * off. init puts the selected category on the request and, if no enabled-events settings can be
 * read, turns every event on. startAction applies the ENABLE or DISABLE command to each key in the
 * comma-separated "oids" field, then writes the whole property set back through configureEvents.
 * completeAction builds one AuditEventState row per event in the chosen category and hands the
 * rows to the shared filter and sort helper. Viewing needs DOMAIN_AUDIT_LOG_VIEW and editing needs
 * DOMAIN_AUDIT_LOG_EDIT, both as top-level-only rules.
 */
package com.valtarex.dsview.server.action.reports.auditlog.enabledevents;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditEventHelper;
import com.valtarex.dsview.server.service.audit.AuditEventState;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class EnabledEventsListAction extends AbstractDSViewAction
{
    /**
     * startAction compares the form's "action" field with these two values; any other value
     * changes no key, but the loaded settings are still written back.
     */
    private static final String ACTION_ENABLE = "ENABLE";
    private static final String ACTION_DISABLE = "DISABLE";

    public RightsRule getReadRightsRule()
    {
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_AUDIT_LOG_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_AUDIT_LOG_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializedForm)
    {

        // Remember currently selected category
        DynaActionForm daf = (DynaActionForm) form;
        // The raw string goes on the request even when it is not a number, so the page always gets
        // szCategory back.
        String szCategory = (String) daf.get("category");
        request.setAttribute("szCategory", szCategory);
        // A category that is not numeric, such as an empty one, makes parseInt throw, and
        // categoryName is then left unset.
        try
        {
            request.setAttribute("categoryName", TypeUtil.getEventCategoryDisplayString(Integer.parseInt(szCategory), true));
        } catch (NumberFormatException nfe)
        {
        }


        // Attempt to read enabled events. If not present (ie == null) then just assume everything is on
        // and enable all events
        Properties propEnabled = AuditEventHelper.getEnabledEvents();
        // A null result means no settings exist yet, so every event is enabled by default. A
        // database failure here is logged and added as the global "errors.db" error, and init
        // still returns normally.
        if (propEnabled == null)
        {
            try
            {
                AuditEventHelper.enableAllEvents();
            } catch (SQLException sqle)
            {
                Trace.logError("EnabledEventsListAction:startAction", "A database error has occurred", sqle); //$NON-NLS-1$
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
            }
        }

    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String) daf.get("action");
        try
        {
            User.getThreadUser().getActiveDomainId();

            // The current settings are loaded first so that keys not named in "oids" keep their
            // existing values when the set is written back.
            Properties propEnabled = AuditEventHelper.getEnabledEvents();
            if (propEnabled == null)
            {
                // This only occurs if some kind of really major error occurs on init
                propEnabled = new Properties();
            }

            // Go through each of the available events and set the mapping
            StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
            // StringTokenizer skips empty tokens, so "a,,b" with ENABLE sets only a=true and
            // b=true.
            while (st.hasMoreTokens())
            {
                String szKey = st.nextToken();
                if (szAction.equals(ACTION_ENABLE))
                {
                    propEnabled.setProperty(szKey, String.valueOf(true));
                }
                if (szAction.equals(ACTION_DISABLE))
                {
                    propEnabled.setProperty(szKey, String.valueOf(false));
                }
            }

            // Re-write which events are enabled
            AuditEventHelper.configureEvents(propEnabled);

        } catch (SQLException sqle)
        {
            Trace.logError("EnabledEventsListAction:startAction", "A database error has occurred", sqle); //$NON-NLS-1$
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
        }

        // Any error collected in errors sends the request to "failure"; with no errors it goes
        // back to the input page.
        if (errors.size() > 0)
        {
            return mapping.findForward("failure");
        }
        else
        {
            return mapping.getInputForward();
        }

    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        ActionUtils.CustomView cv;
        String szFilterFields;
        String szSort;

        // Columns and page size come from the "audit-enabled" custom view, and the filter always
        // covers description and state as well as the view's own fields.
        cv = ActionUtils.getCustomView("audit-enabled"); //$NON-NLS-1$
        szFilterFields = "description,state," + cv.getFields(); //$NON-NLS-1$
        request.setAttribute("viewColumns", cv.getFields()); //$NON-NLS-1$
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage())); //$NON-NLS-1$

        // Rows sort by description when the request has no sort parameter.
        szSort = ActionUtils.getParameter(request, "sort", "description"); //$NON-NLS-1$  //$NON-NLS-2$
        request.setAttribute("sort", szSort); //$NON-NLS-1$

        AuditEventHelper.getEnabledEvents();
        // -1 means "all categories" and stays -1 when the category field does not parse as a
        // number.
        int nCategoryFilter = -1;
        String szCategory = (String) ((DynaActionForm) form).get("category");
        try
        {
            nCategoryFilter = Integer.parseInt(szCategory);
        } catch (NumberFormatException nfe)
        {
        }

        AuditEvent[] aae = AuditEvent.getAuditEventsArray();

        // Sized for every event, which is the most the category filter can keep.
        List list = new ArrayList(aae.length);
        // Collect the events of the selected category (all if none selected)
        for (int nAuditEvent = 0; nAuditEvent < aae.length; nAuditEvent++)
        {

            int nCategory = aae[nAuditEvent].getCategory();
            // With a filter of 3, only events whose category is 3 are kept; with -1, every event
            // is kept.
            if (nCategoryFilter == -1 || nCategory == nCategoryFilter)
            {

                int nEventId = aae[nAuditEvent].getEventId();
                String szKey = AuditEvent.getEnableDisableKey(nCategory, nEventId);
                // Each row's state is read for that category and event id, so the list shows what
                // is stored now, not what the form sent.
                boolean bEnabled = AuditEventHelper.isAuditEventEnabled(nCategory, nEventId);

                AuditEventState aes = new AuditEventState(szKey, aae[nAuditEvent], bEnabled);
                list.add(aes);
            }
        }

        // The request, sort key and filter fields go to getFilteredList, and its result, not the
        // full list, becomes "items".
        List listFilter = ActionUtils.getFilteredList(request, list, szSort, szFilterFields);

        request.setAttribute("items", listFilter); //$NON-NLS-1$
    }
}
