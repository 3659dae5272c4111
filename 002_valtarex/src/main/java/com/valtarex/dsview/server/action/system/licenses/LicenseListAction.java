/*
 * Lists the stored license keys. startAction returns the input page, and completeAction puts a
 * default page size, the current sort field and the key list into the request. The list is fetched
 * through ActionUtils.getList on LicenseKey, with the dashed key string and the description named
 * as filter fields.
 */
package com.valtarex.dsview.server.action.system.licenses;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LicenseListAction extends AbstractDSViewAction
{

    public LicenseListAction()
	{
	}

    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm)
    {

    }

    public ActionForward startAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    public void completeAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        // The bundle value must parse as an integer, or new Integer throws NumberFormatException.
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        // set the default number of license keys to be shown
        String szDefaultNumItems =
                rb
                        .getString("system.licenses.licensekeys.view.default.numitems");
        request.setAttribute(
                "viewNumItems",
                new Integer(szDefaultNumItems));

        List list = null;

        // Comma-separated property names that are passed to getList as the filter fields.
        String szFilterFields = "dashSeparatedKeyString,description";

        // The sort field comes from the "sort" request parameter, with dashSeparatedKeyString as
        // the default, and is echoed back as a request attribute.
        String szSort =
                ActionUtils.getParameter(
                        request,
                        "sort",
                        "dashSeparatedKeyString");

        request.setAttribute(
                "sort",
                szSort);

        // get the list
        list =
                ActionUtils.getList(
                        request,
                        (Class) LicenseKey.class,
                        null,
                        null,
                        szSort,
                        szFilterFields,
                        true);
        // The fetched list goes to the request under "items".
        request.setAttribute("items", list);
    }
}
