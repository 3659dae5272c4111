/*
 * Lists installed plugins as a filtered, sorted, paged table. Both reading and writing need
 * top-level-only system settings rights. init only logs, and startAction just returns to the input
 * page. completeAction builds the list: it reads the "nmms" custom view for columns and page size,
 * takes the sort field from the request, fetches plugin properties from NmmService, filters and
 * sorts them through ActionUtils, and stores the result as "items".
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.lib.debug.Trace;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * This action is responsible for displaying a list of nmm broker objects
 * </p>
 */
public class NmmsListAction extends AbstractDSViewAction
{
    public RightsRule getReadRightsRule()
    {
        // Top-level-only rights, unlike the plain RightsRule used for the virtualization settings
        // page.
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        Trace.logInfo("NmmsListAction:init", "In init");
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        // Nothing is done here; the list is built in completeAction.
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("NmmsListAction:completeAction", "In completeAction");
        // Getting columns to display
        ActionUtils.CustomView cv = ActionUtils.getCustomView("nmms");

        // Always add in filters: Nmm Name
        String szFilterFields = "nmmName," + cv.getFields();
        // Filtering always covers nmmName plus the view's fields, while only the view's fields are
        // shown as columns; fields "a,b" give filter fields "nmmName,a,b".
        request.setAttribute("viewColumns", cv.getFields());
        // The page size comes from the same custom view as the columns.
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        // Sort
        String szSort = ActionUtils.getParameter(request, "sort", "nmmName");
        // When the request has no "sort" parameter, the list is sorted by nmmName.
        request.setAttribute("sort", szSort);

        // Get the list of plugins
        List nmmList = NmmService.getInstance().getNmmProperties();

        // Filter and sort list
        nmmList = ActionUtils.getFilteredList(request, nmmList, szSort, szFilterFields); 
        // The logged count is taken after filtering, so it can be smaller than the number of
        // installed plugins.
        Trace.logInfo("NmmsListAction:completeAction", " Number of nmms = " + nmmList.size());
        // Add list to request

        request.setAttribute("items", nmmList);
    }
}
