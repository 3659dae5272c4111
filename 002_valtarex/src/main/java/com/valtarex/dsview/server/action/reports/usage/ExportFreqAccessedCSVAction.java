/*
 * Streams a CSV download that counts, for each unit, how many session-started audit entries refer
 * to it. execute sets the download headers and wraps the response in a UTF-8 writer.
 * exportFreqAccessed then writes the header row through exportHeaders and one "name,count" row per
 * unit. Both export methods signal failure by returning false, and execute then appends a
 * localized error line to the same body.
 */
package com.valtarex.dsview.server.action.reports.usage;

import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportFreqAccessedCSVAction extends Action
{
	public ExportFreqAccessedCSVAction()
	{		
	}

	/**
	 * Returns null because the CSV is written straight to the response, so there is no view to
	 * forward to. Closing the writer flushes any buffered rows.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();
		response.setContentType("text/csv; charset=utf-8");
		response.setHeader("Content-Disposition", "attachment;filename=\"usage.csv\"");
		OutputStream cos = response.getOutputStream();
		PrintWriter pwOutput = new PrintWriter(new OutputStreamWriter(cos, "utf-8"));
		// A false result means the header write or the audit query failed. The error message is
		// appended after whatever rows were already sent.
		if (!exportFreqAccessed(pwOutput, rb))
			pwOutput.println(rb.getString("errors.usage.export.logEntries"));
		pwOutput.close();

		return null;
	}

	
	/**
	 * Prints each localized label wrapped in double quotes, separated by commas; labels A and B
	 * give "A","B". The flush and checkError detect a broken client stream before any data is
	 * queried. On failure it prints the error line itself and returns false.
	 */
	public static boolean exportHeaders(PrintWriter pwOutput, ResourceBundle rb)
	{
		boolean bRetVal = true;
		String[] szColumnHeaders = new String[2];
		szColumnHeaders[0] = rb.getString("reports.usage.main.freqaccessed.page.namelabel");
		szColumnHeaders[1] = rb.getString("reports.usage.main.freqaccessed.page.valuelabel");
		for(int i=0; i < szColumnHeaders.length; i++)
		{
			pwOutput.print('\"');
			pwOutput.print(szColumnHeaders[i]);
			pwOutput.print('\"');
			if(i < szColumnHeaders.length - 1)
				pwOutput.print(',');
		}
		pwOutput.println();
		pwOutput.flush();
		if(pwOutput.checkError())
		{
			pwOutput.println(rb.getString("errors.usage.export.logEntries"));
			bRetVal = false;
		}
		return bRetVal;
	}
	
	public static boolean exportFreqAccessed(PrintWriter pwOutput, ResourceBundle rb)
	{
		Trace.logInfo("ExportFreqAccessedCSVAction.exportFreqAccessed", "Entry.");
		if (!exportHeaders(pwOutput, rb)) {
			Trace.logError("ExportFreqAccessedCSVAction.exportFreqAccessed", "Error exporting headers");
			return false;
		}
		try
		{
			DSViewI18n.getLocale();
			Trace.logInfo("FreqAccessed:request", "Get list of all session started events");
			// Loads every session-started entry in one query; the counting below happens in memory
			// over that list.
			List list = AuditLogEntry.findAll("m_nEventId = ? AND m_nCategory = ?",
					new Object[] {new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
					new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory())});

			Trace.logInfo("ExportFreqAccessedCSVAction.exportFreqAccessed", "Walk list of  session started events");
			Unit unit;
			Long longCount;
			//Create list of targets and access counts from Audit Log entries
			HashMap<Unit, Long> map = new HashMap<Unit, Long>();
			for (Iterator iter = list.iterator(); iter.hasNext();)
			{
				AuditLogEntry entry = (AuditLogEntry) iter.next();
				unit = entry.getUnit();
				// Entries without a unit are skipped, so they appear in no row.
				if (unit == null)
					continue;
				longCount = map.get(unit);			
				if (longCount == null)
					longCount = new Long(1);
				else
					longCount++;
				Trace.logInfo("ExportFreqAccessedCSVAction.exportFreqAccessed", "Update map for unit " + unit.getName() + " to " + longCount);
				// Long is immutable, so longCount++ boxes a new Long; this put is what stores the
				// updated count. For example, a unit seen twice goes 1 then 2.
				map.put(unit, longCount);
			}
			Trace.logInfo("ExportFreqAccessedCSVAction.exportFreqAccessed", "Now walk map to see how many times accessed");
			// Rows come out in HashMap iteration order, not sorted by name or count. Unit names
			// are written without the quotes used in the header row.
			for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
			{
				unit = (Unit) iter.next();
				longCount = map.get(unit);			
				pwOutput.print(unit.getName());
				pwOutput.print(',');
				pwOutput.print(longCount.longValue());
				
				pwOutput.println();
			}
			Trace.logInfo("ExportFreqAccessedCSVAction.exportFreqAccessed", "Finished");
		}
		catch (SQLException sqle) {
			// Rows already printed stay in the output; the false result makes execute add the
			// error line after them.
			Trace.logError("ExportFreqAccessedCSVAction.exportFreqAccessed", "SQL ERROR " + sqle.getMessage());
			return false;
		}
		
		return true;
	}
}
