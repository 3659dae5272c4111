/*
 * Copies the form's "selectUnit" string into a request attribute of the same name, both when the
 * daily-schedule page is shown and when the user moves NEXT or BACK. This way the view and the
 * page reached next can read it.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class DailySchedulePage extends WizardPage
{
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                     ActionErrors errors)
    {
        // The value is passed through as it is, and may be null if the form has none.
        String selectUnit = (String)waf.get("selectUnit");
        request.setAttribute("selectUnit", selectUnit);
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request,
                           WizardActionForm waf, ActionErrors errors)
    {
        if (szDir.equals(NAV_NEXT))
        {
            String selectUnit = (String)waf.get("selectUnit");
            request.setAttribute("selectUnit", selectUnit);
        }
        // The NEXT and BACK branches do the same thing; any other direction goes to the base
        // navigate without setting the attribute.
        if (szDir.equals(NAV_BACK))
        {
            String selectUnit = (String)waf.get("selectUnit");
            request.setAttribute("selectUnit", selectUnit);
        }

        return super.navigate(szDir, request, waf, errors);
    }
}
