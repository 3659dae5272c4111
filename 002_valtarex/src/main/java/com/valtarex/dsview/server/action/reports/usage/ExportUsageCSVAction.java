/*
 * Streams a CSV download of session-started audit counts per time window, chosen by the "Type"
 * request parameter. "NOD" gives one row per calendar day for the last N days, and "CD" splits a
 * millisecond range into 24-hour windows. Both exporters write the header row through
 * exportHeaders. Each window's count is the difference of two cumulative counts: entries before
 * the window's end minus entries before its start. A failure or an unknown type makes execute
 * append a localized error line to the body.
 */
package com.valtarex.dsview.server.action.reports.usage;

import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportUsageCSVAction extends Action
{
	public ExportUsageCSVAction()
	{		
	}

	/**
	 * Returns null because the response body is written directly and nothing is forwarded.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		response.setContentType("text/csv; charset=utf-8");
		response.setHeader("Content-Disposition", "attachment;filename=\"usage.csv\"");
		OutputStream cos = response.getOutputStream();
		PrintWriter pwOutput = new PrintWriter(new OutputStreamWriter(cos, "utf-8"));
		String szType = request.getParameter("Type");
		
		if("NOD".equals(szType))
		{
			// The default of 7 stays when "days" is missing or not an integer. Integer.valueOf
			// throws NumberFormatException for null or "abc", and the catch only logs it.
			int nDays = 7;
			try
			{
				String szDays = request.getParameter("days");
				nDays = Integer.valueOf(szDays);
			}
			catch(Exception e)
			{
				Trace.logError("ExportUsageCSVAction::execute", "Invalid days parameter. Error:" + e.toString());
			}
			if (!exportByDays(pwOutput, nDays))
				pwOutput.println(rb.getString("errors.usage.export.logEntries"));
		}
		else if("CD".equals(szType))
		{
			// Both values are passed on as raw strings. A missing one arrives as null, fails
			// parsing in exportByDateRange, and ends in the error line.
			String szStart = "";
			String szEnd = "";
			try
			{
				szStart = request.getParameter("fromDate");
				szEnd = request.getParameter("toDate");
			}
			catch(Exception e)
			{
				Trace.logError("ExportUsageCSVAction::execute", "Invalid date parameters. Error:" + e.toString());
			}
			if (!exportByDateRange(pwOutput, szStart, szEnd))
				pwOutput.println(rb.getString("errors.usage.export.logEntries"));
			
		}
		else
		{
			// Any other or absent Type yields only the error line, with no header row.
			pwOutput.println(rb.getString("errors.usage.export.logEntries"));
		}
		pwOutput.close();

		return null;
	}

	/**
	 * Same quoted two-column header format as the frequently-accessed export, but with the
	 * access-by-day labels. The flush and checkError catch a broken stream before any query runs.
	 */
	private static boolean exportHeaders(PrintWriter pwOutput)
	{
		boolean bRetVal = true;
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		String[] szColumnHeaders = new String[2];
		szColumnHeaders[0] = rb.getString("reports.usage.main.accessbyday.page.namelabel");
		szColumnHeaders[1] = rb.getString("reports.usage.main.accessbyday.page.valuelabel");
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
	
	public static boolean exportByDateRange(PrintWriter pwOutput, String szStart, String szEnd)
	{
		long msecDay = 1000 * 60 * 60 * 24;
		Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "Get Calendar for current date");
		Calendar cal = Calendar.getInstance();
		List list; int nNow, nPrev, nMonth, nDay, nHour, nMin, nSec;
		try
		{
			if (!exportHeaders(pwOutput))
				return false;
		
			// Both bounds are parsed as milliseconds since the epoch. Unparseable input returns
			// false after the header row was written.
			double fStart = 0, fEnd = 0;
			try {
				fStart = Double.valueOf(szStart).doubleValue();
				fEnd = Double.valueOf(szEnd).doubleValue();
			} catch (Exception e) {
				Trace.logError("ExportUsageCSVAction:exportByDateRange", "Invalid date format");
				return false;
			}
			// Worked example: a span of 2.5 days gives nDays = 2 whole windows, and fDays = 0.5 is
			// left for the partial row below. If end precedes start, nDays is zero or negative and
			// the fraction is negative, so only the header is written.
			double fDays = (fEnd-fStart)/msecDay;
			int nDays = (int)fDays;
			fDays -= nDays;
			// Windows are walked backward from the end time, so rows come out newest first.
			cal.setTimeInMillis((long)fEnd);
			nNow = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm a");
			for (int n = 0; n < nDays; n++)
			{
				// Counts all session starts strictly before the current upper bound, using the
				// size of the loaded list.
				list = AuditLogEntry.findAll("m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ?",
						new Object[] {cal.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
						new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory())});
				nNow = 0;
				if(list!=null)
					nNow = list.size();
				String szToDate = cal.getTimeInMillis() + "";
				Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "To Date=" + szToDate);
				// Steps back one day. The new time is this window's lower bound and the next
				// iteration's upper bound.
				cal.add(Calendar.DAY_OF_MONTH, -1);
				String szFromDate = cal.getTimeInMillis() + "";
				Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "From Date=" + szFromDate);
				nMonth = cal.get(Calendar.MONTH) + 1;
				nDay = cal.get(Calendar.DATE);
				nHour = cal.get(Calendar.HOUR);
				nMin = cal.get(Calendar.MINUTE);
				nSec = cal.get(Calendar.SECOND);
				// The label is the window's start, on a 12-hour clock with AM/PM.
				String szDate = sdf.format(cal.getTime());
				Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "Getting Session Started Audit entries");
				List listPrev = AuditLogEntry.findAll("m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ?",
						new Object[] {cal.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
						new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory())});
				nPrev = 0;
				if(listPrev!=null)
				{
					nPrev = listPrev.size();
					Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "Prevoius value was " + nPrev);
				}
				// With 120 entries before the upper bound and 95 before the lower bound, the
				// window's value is 25.
				int nValue = nNow - nPrev;
				Trace.logInfo("ExportUsageCSVAction:exportByDateRange", nValue + " Entries Found");
				pwOutput.print(szDate);
				pwOutput.print(',');
				pwOutput.print(nValue);
				pwOutput.println();
				// After the last iteration this keeps the count before the earliest whole-day
				// bound, which is the upper count of the partial row.
				nNow = nPrev;
			}
			// Runs only when the span is not an exact number of days. The partial window runs from
			// start up to the earliest whole-day bound, or up to end when there were no whole
			// days.
			if(fDays > 0)
			{
				String szEndTime = "";
				// With no whole days the loop never set nNow, so it is counted at end, and end's
				// formatted time is kept for the label.
				if(nDays==0)
				{
					cal.setTimeInMillis((long)fEnd);
					nHour = cal.get(Calendar.HOUR);
					nMin = cal.get(Calendar.MINUTE);
					nSec = cal.get(Calendar.SECOND);
					szEndTime = sdf.format(cal.getTime());
					Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "Getting Session Started Audit entries");
					list = AuditLogEntry.findAll("m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ?",
							new Object[] {cal.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
							new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory())});
					nNow = 0;
					if(list!=null)
						nNow = list.size();
				}
				cal.setTimeInMillis((long)fStart);
				Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "Getting Session Started Audit entries");
				List listPrev = AuditLogEntry.findAll("m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ?",
						new Object[] {cal.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
						new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory())});
				nPrev = 0;
				if(listPrev!=null)
				{
					nPrev = listPrev.size();
					Trace.logInfo("ExportUsageCSVAction:exportByDateRange", "Prevoius value was " + nPrev);
				}
				int nValue = nNow - nPrev;
				Trace.logInfo("ExportUsageCSVAction:exportByDateRange", nValue + " Entries Found");
				nMonth = cal.get(Calendar.MONTH) + 1;
				nDay = cal.get(Calendar.DATE);
				nHour = cal.get(Calendar.HOUR);
				nMin = cal.get(Calendar.MINUTE);
				nSec = cal.get(Calendar.SECOND);
				String szDate = sdf.format(cal.getTime());
				// Only a range with no whole days gets a "start - end" label; otherwise the row
				// shows the start time alone.
				if(nDays==0)
					szDate += " - " + szEndTime;
				pwOutput.print(szDate);
				pwOutput.print(',');
				pwOutput.print(nValue);
				pwOutput.println();
			}
		}
		catch (SQLException sqle) {
			// Rows already written remain, and the false result makes execute append the error
			// line.
			Trace.logError("ExportUsageCSVAction:exportByDateRange", "SQL ERROR " + sqle.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Emits one row per calendar day, newest first, starting with today. nDays of zero or less
	 * writes only the header.
	 */
	public static boolean exportByDays(PrintWriter pwOutput, int nDays)
	{
		Trace.logInfo("ExportUsageCSVAction::exportByDays", "Entry.");
		if (!exportHeaders(pwOutput))
			return false;

		try
		{
			Trace.logInfo("ExportUsageCSVAction::exportByDays", "User is authorized");
			Trace.logInfo("ExportUsageCSVAction::exportByDays", "Get Calendar for current date");
			List list;
			Calendar cal1 = Calendar.getInstance();
			// Setting HOUR_OF_DAY to 24 rolls the calendar to midnight at the start of tomorrow,
			// so the first window covers all of today.
			cal1.set(Calendar.HOUR_OF_DAY, 24);
			cal1.set(Calendar.MINUTE, 0);
			cal1.set(Calendar.SECOND, 0);
			cal1.set(Calendar.MILLISECOND, 0);
			Trace.logInfo("ExportUsageCSVAction::exportByDays", cal1.toString());
			int nNow, nPrev, nMonth, nDay;
			Trace.logInfo("ExportUsageCSVAction::exportByDays", "Walking last " + nDays + " days...");
			for (int n = 0; n < nDays; n++)
			{
				list = AuditLogEntry.findAll("m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ?",
						new Object[] {cal1.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
						new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory())});
				nNow = 0;
				if(list!=null)
					nNow = list.size();
				// Example: run on 3 March with nDays = 2, the bounds are 4 March, 3 March and 2
				// March at midnight, giving rows "3/3" then "3/2".
				cal1.add(Calendar.DAY_OF_MONTH, -1);
				nMonth = cal1.get(Calendar.MONTH) + 1;
				nDay = cal1.get(Calendar.DATE);
				// Month and day without zero padding, for example "3/7", unlike the date-range
				// labels.
				String szDate = nMonth + "/" + nDay;
				Trace.logInfo("ExportUsageCSVAction::exportByDays", "Getting Session Started Audit entries");
				List listPrev = AuditLogEntry.findAll("m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ?",
						new Object[] {cal1.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
						new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory())});
				nPrev = 0;
				if(listPrev!=null)
				{
					nPrev = listPrev.size();
					Trace.logInfo("ExportUsageCSVAction::exportByDays", "Prevoius value was " + nPrev);
				}
				// Sessions started within this day: the count before its end minus the count
				// before its start.
				int nValue = nNow - nPrev;
				Trace.logInfo("ExportUsageCSVAction::exportByDays", nValue + " Entries Found");
				pwOutput.print(szDate);
				pwOutput.print(',');
				pwOutput.print(nValue);
				pwOutput.println();
			}
			Trace.logInfo("ExportUsageCSVAction::exportByDays", "Returning XML Document with access info");
		}
		catch (SQLException sqle) {
			Trace.logError("ExportUsageCSVAction::exportByDays", "SQL ERROR " + sqle.getMessage());
			return false;
		}
		
		return true;
	}
}
