/*
 * Runs a scheduled export that writes usage data as a CSV file to a configured location. The
 * export settings are held in fields that are set through the setters before run reads them. run
 * loads the task's ScheduledTask record and builds a domain filter for the query. It then writes
 * either the frequently-accessed report or a usage log covering a number of days. The task's
 * status is saved to the record before, during and after the export, and a failed export ends in a
 * TaskException.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.action.reports.usage.ExportFreqAccessedCSVAction;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.TaskException;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.service.usage.UsageLogExport;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

public class ExportUsageLogTask extends AbsTask
{
	public static final String TASK_NAME = "$task.export.usage.log$";

	static final long serialVersionUID = 6949849942424099478L;

	private String m_szLocation = "";
	private boolean m_bLoginRequired = false;
	private String m_szUsername = "";
	private String m_szPassword = "";
	private long m_lDomainId = -1;
	/**
	 * Report type code: "5" is the frequently-accessed export, "0" is 1 day, "1" is 7, "2" is 30,
	 * "3" is 90, and "4" uses m_szDays; any other value falls back to 7 days.
	 */
	private String m_szReportType = "0";
	/**
	 * Only read when the report type is "4"; a value that does not parse as an integer becomes 7.
	 */
	private String m_szDays = "7";
	/**
	 * When true, the file name gets a timestamp so repeated runs write separate files instead of
	 * the same name.
	 */
	private boolean m_bDateTimeUsedForNaming = false;

	public void run() throws TaskException
	{
		try
		{
			// A SQLException from this lookup is caught by the outer handler, which only logs it,
			// so run returns normally and no status is saved.
			ScheduledTask task = ScheduledTask.find(getOid());
			TaskResults results = new TaskResults();
	
			results.setStartTime(new Date().getTime());
	
			// check the task domain to see if this is a top level domain. If not
			// then include only
			// its own usage logs. Otherwise all usage logs in this domain and
			// the top level (global) model
			// should be included.
			String szWhere = "";
			ArrayList paramList = new ArrayList(); // list of objects
	
			long lCurrentUsersDomainId = getDomainId();
	
			Domain activeDomain;
			try
			{
				activeDomain = Domain.find(lCurrentUsersDomainId);
			}
			catch (SQLException e)
			{
				// should never really come here
				Trace.logError(
					this.getClass().getName(),
					"completeAction : unexpected SQL Exception",
					e);
				// Wrapping the exception makes it escape run unchecked instead of being absorbed
				// by the outer SQLException handler.
				throw new RuntimeException(e);
	
			}
	
			if (activeDomain.isTopLevelDomain())
			{
				szWhere = "(m_lDomainId = ?) OR (m_lDomainId = ?) ";
				// Parameters follow the order of the placeholders; for a top-level domain 12 they
				// are [-1, 12], which matches global rows and the domain's own rows.
				paramList.add(new Long(-1L));
				paramList.add(new Long(lCurrentUsersDomainId));
			}
			else
			{
				szWhere = "( m_lDomainId = ?)";
				paramList.add(new Long(lCurrentUsersDomainId));
			}
	
			results.setStatus("$usage.log.export.task.results.getUsageLog$");
			task.setResults(results);
			task.save();
	
			// Zero tells getLogFilename to omit the timestamp.
			long lDate = 0;
			if (isDateTimeUsedForNaming())
			{
				lDate = System.currentTimeMillis();
			}
			// If the location is empty, the path starts with the separator.
			String szFilePath = getLocation() + java.io.File.separator + getLogFilename(lDate);
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			java.util.Locale locale = DSViewI18n.getLocale();
			// Supplies the {0} argument that every status message below formats with the file
			// path.
			String[] aszValues = { szFilePath };
	
			PrintWriter pwOutput = null;
			String szPattern;
			MessageFormat mf;
			String szStatus;
			boolean bExported = false;
			try
			{
				szPattern = rb.getString("usage.log.export.task.results.exportUsageLog");
				mf = new MessageFormat(szPattern, locale);
				szStatus = mf.format(aszValues, new StringBuffer(), null).toString();
				results.setStatus(szStatus);
				task.setResults(results);
				task.save();
	
				FileObject fobj = FileHelper.getOutputStream(szFilePath, getUsername(), getPassword());
				pwOutput = new PrintWriter(fobj.m_os);
	
				boolean bSuccess = false;
				if (m_szReportType.equals("5") == true)
				{
					// This branch ignores both the domain filter and the day count.
					bSuccess = ExportFreqAccessedCSVAction.exportFreqAccessed(pwOutput, rb);
				}
				else
				{
					int nDays = 7;
					if (m_szReportType.equals("0") == true)
					{
						nDays = 1;
					}
					else if (m_szReportType.equals("1") == true)
					{
						nDays = 7;
					}
					else if (m_szReportType.equals("2") == true)
					{
						    nDays = 30;
					}
					else if (m_szReportType.equals("3") == true)
					{
						    nDays = 90;
					}
					else if (m_szReportType.equals("4") == true)
					{
						try
						{
							// For example, "14" gives 14 days, while "abc" or null falls to the
							// catch and gives 7.
							nDays = java.lang.Integer.valueOf(m_szDays).intValue();
						}
						catch (Exception e)
						{
							nDays = 7;
						}
					}
					bSuccess = UsageLogExport.exportCSV(pwOutput, szWhere, paramList.toArray(), null, nDays);
				}
	
				// A failed export saves the fail status and throws; the finally block still runs,
				// but bExported stays false, so the fail status is kept.
				if (! bSuccess)
				{
					szPattern = rb.getString("usage.log.export.task.results.fail");
					mf = new MessageFormat(szPattern, locale);
					szStatus = mf.format(aszValues, new StringBuffer(), null).toString();
					results.setStatus(szStatus);
					task.setResults(results);
					task.save();
	
					AuditEvent auditEvent = AuditEvent.EVENT_TASK_EXPORT_AUDIT_LOG_ERROR;
	
					throw new TaskException(auditEvent, new String[] { szFilePath });
				}
				bExported = true;
			}
			catch (IOException ioe)
			{
				// Covers errors from opening the output stream or looking up bundle strings, not
				// from PrintWriter writes, because PrintWriter does not throw on write.
				Trace.logError("ExportUsageLogTask:run()", "IO Exception while creating CSV file");
	
				szPattern = rb.getString("usage.log.export.task.results.fail");
				mf = new MessageFormat(szPattern, locale);
				szStatus = mf.format(aszValues, new StringBuffer(), null).toString();
				results.setStatus(szStatus);
				task.setResults(results);
				task.save();
	
				AuditEvent auditEvent = AuditEvent.EVENT_TASK_EXPORT_AUDIT_LOG_ERROR;
	
				throw new TaskException(auditEvent, new String[] { szFilePath });
			}
			finally
			{
				// This block runs on success and on both failure paths, so the writer is always
				// closed and the end time is always set before the last save.
				if (pwOutput != null)
				{
					pwOutput.close();
				}
	
				// keep the failure status if the export did not complete
				if (bExported)
				{
					szPattern = rb.getString("usage.log.export.task.results.success");
					mf = new MessageFormat(szPattern, locale);
					szStatus = mf.format(aszValues, new StringBuffer(), null).toString();
					results.setStatus(szStatus);
				}
				task.setResults(results);
				results.setEndTime(new Date().getTime());
				task.save();
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("ExportUsageLogTask:run()", "Unable to retrieve task ID from the database");
		}
	}

	/**
	 * Does nothing, so a running export cannot be interrupted through this call.
	 */
	public void stop()
	{
	}

	public String getLocation()
	{
		return m_szLocation;
	}

	public void setLocation(String szLocation)
	{
		m_szLocation = szLocation;
	}

	public boolean isLoginRequired()
	{
		return m_bLoginRequired;
	}

	public void setLoginRequired(boolean bLoginRequired)
	{
		m_bLoginRequired = bLoginRequired;
	}

	public String getUsername()
	{
		return m_szUsername;
	}

	public void setUsername(String szUsername)
	{
		m_szUsername = szUsername;
	}

	public String getPassword()
	{
		return m_szPassword;
	}

	public void setPassword(String szPassword)
	{
		m_szPassword = szPassword;
	}

	public String getType()
	{
		return m_szReportType;
	}

	public void setType(String szType)
	{
		m_szReportType = szType;
	}

	public String getDays()
	{
		return m_szDays;
	}

	public void setDays(String szDays)
	{
		m_szDays = szDays;
	}

	public long getDomainId()
	{
		return m_lDomainId;
	}

	public void setDomainId(long lDomainId)
	{
		m_lDomainId = lDomainId;
	}

	public boolean isDateTimeUsedForNaming()
	{
		return m_bDateTimeUsedForNaming;
	}

	public void setDateTimeUsedForNaming(boolean bDateTimeUsedForNaming)
	{
		m_bDateTimeUsedForNaming = bDateTimeUsedForNaming;
	}

	/**
	 * Builds the name from the bundle's base name, then an optional ten-digit stamp (month, day,
	 * two-digit year, hour, minute), then ".csv"; when lDate is 0 the name is just the base name
	 * plus ".csv".
	 */
	public String getLogFilename(long lDate)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		String szBaseName = rb.getString("usage.log.default.filename");

		String szName = szBaseName + ".csv";

		if (lDate != 0)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyHHmm");
			szName = szBaseName + sdf.format(new Date(lDate)) + ".csv";
		}

		return szName;
	}
}
