/*
 * Lists the target devices in the active domain that a user can attach to a connection, and
 * attaches the chosen one on Next. action walks every unit in the domain through a filter
 * callback. The callback applies the optional search text, stops adding once MAX_DISPLAY names are
 * collected, and keeps only target devices that allow the attach operation. The names are sorted
 * with the locale collator and exposed as "tdList". navigate hands the attachment to
 * MethodPage.attachTargetDevice and returns "failed" if that call added any error.
 */
package com.valtarex.dsview.server.action.units.units.attach;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class BrowsePage extends WizardPage
{
    // The maximum number we'll list on the browse page. If there are more, the
    // user must filter using the search box.
    private static final int MAX_DISPLAY = Integer.getInteger("AttachWizardBrowsePage.MAX_DISPLAY", 1000).intValue();

    @Override
    public String navigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // Attach the selected target device.
        if (szNav.equals(NAV_NEXT))
        {
            // The attach method, target name, view and connection OID all come from the wizard
            // form. Any error added to the shared errors object counts as a failure.
            MethodPage.attachTargetDevice(((Integer) waf.get("attachmentMethod")).intValue(), (String) waf.get("targetName"), (String) waf.get("view"), ((Long) waf.get("connectionOid")).longValue(),
                    errors);
            if (errors.size() > 0)
            {
                return "failed";
            }
        }

        return super.navigate(szNav, request, waf, errors);
    }

    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors nextErrors)
    {
        // Declared final so the anonymous filter can append names to it.
        final List tds = new ArrayList();

        // Optional filter text from the search box.
        String szQuery = request.getParameter("filter");
        // Without a "filter" parameter there is no query, and every unit passes the text check.
        final TextQuery tq = (szQuery == null) ? null : new TextQuery(szQuery);

        try
        {
            AbstractUnit.Filter myUnitFilter = new AbstractUnit.Filter()
            {
                public int filter(Unit bean) throws SQLException
                {
                    if (tq != null)
                    {
                        // The same query object is reused for every unit, so it must be reset
                        // before feeding the next name.
                        tq.reset();
                        // The unit name is lowercased before matching.
                        tq.update(bean.getName().toLowerCase().toCharArray());
                        if (!tq.matches()) return 2;
                    }

                    // The cap check comes before the type check. Once 1000 names are held, the
                    // next unit that passes the text filter sets "maxDisplayed", whatever its
                    // type.
                    if (tds.size() >= BrowsePage.MAX_DISPLAY)
                    {
                        request.setAttribute("maxDisplayed", Boolean.TRUE);
                        return 3;
                    }

                    // Units whose operation type marks "avctAttachDevice" as unsupported are left
                    // off the list, matching the refusal in attachTargetDevice.
                    if (bean.isTargetDevice() && !OperationTypeHelper.isUnsupportedUnitOperation(bean, "avctAttachDevice"))
                    {
                        tds.add(bean.getName());
                    }

                    return 2;
                }
            };

            // Every unit in the active domain is visited through the filter, which fills tds as a
            // side effect.
            Unit.findAll("m_lDomainId = ?", new Object[] { User.getThreadUser().getActiveDomain() }, myUnitFilter);
        }
        catch (SQLException sqle)
        {
            // ignore.
        }

        // Sort the list.
        Collections.sort(tds, DSViewI18n.getCollator());
        // Set even if the scan threw, in which case the list holds only the names gathered before
        // the failure.
        request.setAttribute("tdList", tds);

        return null;
    }
}
