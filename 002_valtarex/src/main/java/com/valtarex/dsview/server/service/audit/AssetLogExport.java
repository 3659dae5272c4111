/*
 * Writes one of five asset reports as CSV: a report type code from "0" to "4" selects an
 * ExportAssetCSVAction export method, which receives the output writer and the localized resource
 * bundle and returns whether it succeeded.
 */
package com.valtarex.dsview.server.service.audit;

import com.valtarex.dsview.server.action.reports.usage.ExportAssetCSVAction;
import com.valtarex.dsview.server.model.AbstractAuditLogEntry;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.PrintWriter;
import java.util.ResourceBundle;

public class AssetLogExport
{
    /**
     * Export to CSV.
     * 
     * @param pwOutput
     *            - Stream to write to
     * @param szWhere
     *            - Search
     * @param oVars
     *            - Search Variables
     * @param filter
     *            - Search Filter
     * @param szReportType - 
     * 		type of report to export
     * 
     * @return Was successful?
     */
    public static boolean exportCSV(PrintWriter pwOutput, String szWhere,
                    Object oVars, AbstractAuditLogEntry.Filter filter,
                    String szReportType)
    {
        // The bundle is fetched once and handed to whichever export runs, so the report labels
        // come from DSViewI18n's bundle.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
    	
    	boolean bResult = false;
    	
        // Codes are compared as exact strings, so " 0" or "00" match nothing, and szReportType
        // must be non-null or equals throws a NullPointerException.
        if (szReportType.equals("0")) {
        	bResult = ExportAssetCSVAction.exportApplianceModelTypes(pwOutput, rb);
        }
        else if (szReportType.equals("1")) {
        	bResult = ExportAssetCSVAction.exportTargetDevices(pwOutput, rb);
        }
        else if (szReportType.equals("2")) {
        	bResult = ExportAssetCSVAction.exportUnits(pwOutput, rb);
        }
        else if (szReportType.equals("3")) {
        	bResult = ExportAssetCSVAction.exportPortTypes(pwOutput, rb);
        }
        else if (szReportType.equals("4")) {
        	bResult = ExportAssetCSVAction.exportApplianceVersions(pwOutput, rb);
        }
        
        // Stays false for any code outside "0" to "4", and nothing is written in that case.
        return bResult;
    }
}
