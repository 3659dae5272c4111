/*
 * Passes the writer and day count to ExportUsageCSVAction.exportByDays and returns its success
 * flag as the export's result.
 */
package com.valtarex.dsview.server.service.usage;

import com.valtarex.dsview.server.action.reports.usage.ExportUsageCSVAction;
import com.valtarex.dsview.server.model.AbstractAuditLogEntry;

import java.io.PrintWriter;

public class UsageLogExport {

    public static boolean exportCSV(PrintWriter pwOutput, String szWhere, Object oVars, AbstractAuditLogEntry.Filter filter, int nDays) {
        
        return ExportUsageCSVAction.exportByDays(pwOutput, nDays);
        
    }      
}
