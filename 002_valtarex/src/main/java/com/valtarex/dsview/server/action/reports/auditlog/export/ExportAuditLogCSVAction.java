/*
 * Streams the audit log to the browser as a UTF-8 CSV file download, using the columns picked
 * earlier in the export wizard. The wizard's form is read from the session, and the rows are
 * limited to the user's active domain. When that domain is the top-level domain, rows with domain
 * id -1 are included as well. Returning null tells Struts that the response has already been
 * written, so no forward follows.
 */
package com.valtarex.dsview.server.action.reports.auditlog.export;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditLogExport;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportAuditLogCSVAction extends Action
{

    /**
     * Just what it says... we send the comma separated values out to the user as a file download.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        // Retrieve the session which contains the wizard form bean info from the wizard
        HttpSession session = request.getSession(true);
        // Retrieve the form
        WizardActionForm wizardForm = (WizardActionForm) session.getAttribute("exportAuditLog");
        // The wizard must already have stored its form in the session under "exportAuditLog"; its
        // exportcolumns value is passed unchanged to the exporter.
        String szExportColumns = (String) wizardForm.get("exportcolumns");

        // Send the data as a UTF-8 encoded CSV download
        response.setContentType("text/csv; charset=utf-8");
        response.setHeader("Content-Disposition", "attachment;filename=\"eventlog.csv\"");
        OutputStream cos = response.getOutputStream();
        // The writer encodes as UTF-8 to match the charset named in the content type.
        PrintWriter pwOutput = new PrintWriter(new OutputStreamWriter(cos, "utf-8"));

        // Query audit log based on domain
        ArrayList paramList = new ArrayList();
        long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
        Domain activeDomain;
        try
        {
            // execute may only throw IOException, so a database failure is logged and rethrown as
            // an unchecked RuntimeException.
            activeDomain = Domain.find(lCurrentUsersDomainId);
        } catch (SQLException e)
        {
            Trace.logError(getClass().getName(), "execute : unexpected SQL Exception", e);
            throw new RuntimeException(e);
        }
        String szWhere = null;
        // For a top-level domain with id 7 the parameters are [-1, 7], one for each placeholder.
        // Any other domain with id 7 gets only [7].
        if (activeDomain.isTopLevelDomain())
        {
            szWhere = "(m_lDomainId = ?) OR (m_lDomainId = ?) ";
            paramList.add(new Long(-1));
            paramList.add(new Long(lCurrentUsersDomainId));
        }
        else
        {
            szWhere = "( m_lDomainId = ?)";
            paramList.add(new Long(lCurrentUsersDomainId));
        }
        // Export the data
        if (!AuditLogExport.exportCSV(pwOutput, szWhere, paramList.toArray(), null, szExportColumns))
        {
            // On failure, a localized message is written into the same download, so the user gets
            // a file that holds the error text.
            pwOutput.println(rb.getString("errors.audit.tools.export.logEntries"));
        }
        // Closing the writer flushes the buffered CSV data to the response stream before the
        // method returns.
        pwOutput.close();
        return null;
    }

}
