/*
 * Defines the pages of the audit-log export wizard. SelectColumnsPage offers the "audit" custom
 * view's columns plus three extra ones, eventDate, severityName and eventStateName, with each
 * label looked up as "audit.view.column.<name>" in the resource bundle. It stores the combined map
 * in the form's "availcolumns" field. ExplainSaveProcessPage adds no behaviour beyond WizardPage.
 */
package com.valtarex.dsview.server.action.reports.auditlog.export;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class ExportAuditLogWizard
{

    public static class SelectColumnsPage extends WizardPage
    {

        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            String szColumn;

            /*
             * We take the 'audit' custom view fields and add a few of our own as the user can export data that is not in
             * the 'audit' custom view settings
             */
            String szCustomViewName = "audit";
            ActionUtils.CustomView cv = ActionUtils.getCustomView(szCustomViewName);
            // The extra columns are put straight into the map that getAvailColumns returns, keyed
            // by column name with the localized label as the value.
            HashMap hmAvailColumns = cv.getAvailColumns();

            szColumn = "eventDate";
            // For eventDate the key is "audit.view.column.eventDate"; if the view already has a
            // column with that name, its label is replaced.
            hmAvailColumns.put(szColumn, rb.getString(szCustomViewName + ".view.column." + szColumn));

            szColumn = "severityName";
            hmAvailColumns.put(szColumn, rb.getString(szCustomViewName + ".view.column." + szColumn));

            szColumn = "eventStateName";
            hmAvailColumns.put(szColumn, rb.getString(szCustomViewName + ".view.column." + szColumn));

            waf.set("availcolumns", hmAvailColumns);

        }

    }

    public static class ExplainSaveProcessPage extends WizardPage
    {

        public ExplainSaveProcessPage()
        {
            super();
        }

    }

}
