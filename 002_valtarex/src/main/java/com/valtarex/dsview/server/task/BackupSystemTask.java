package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.TaskException;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.util.BackupManager;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Task to back up the system (the database and the files of backuplist.properties) into a zip
 * file at the configured location.
 * 
 * @see com.valtarex.dsview.server.util.BackupManager
 */
public class BackupSystemTask extends AbsTask
{
	static final long serialVersionUID = 4473412160153867733L;

	/** location where the zip file will be placed */
	private String m_szLocation = "";

	/** flag indicates whether login is required */
	private boolean m_bLoginRequired = false;

	/** username used to log in to the location */
	private String m_szUsername = "";

	/** password used to log in to the location */
	private String m_szPassword = "";

	/** setting true will put current date and time to the end of the zip name */
	private boolean m_bDateTimeUsedForNaming = false;

	/** flag indicates whether the zip file is encrypted */
	private boolean m_bEncrypted = false;

	/** password the zip file is encrypted with */
	private String m_szEncryptionPassword = "";

	/**
	 * Records progress in the scheduled task row, runs the backup, then stores success or failure
	 * with an end time.
	 */
	public void run() throws TaskException
	{
		TaskResults results = new TaskResults();
		ScheduledTask stBkup = null;
		boolean bSuccess = false;
		try
		{
			stBkup = ScheduledTask.find(this.getOid());

			results.setStartTime((new Date()).getTime());
			results.setStatus("$tasks.backup.results.running$");
			stBkup.setResults(results);
			stBkup.save();

			long lDate = 0;
			// A date of 0 tells getZipFilename to leave the timestamp off the name.
			if (this.isDateTimeUsedForNaming())
			{
				lDate = System.currentTimeMillis();
			}
			String szZipName = this.getZipFilename(lDate);

			// The backup manager's settings last for one backup only
			BackupManager.setLocation(this.getLocation() + File.separator + szZipName);
			if (this.isLoginRequired())
			{
				BackupManager.setUserCredentials(this.getUsername(), this.getPassword());
			}
			if (this.isEncrypted())
			{
				BackupManager.setEncryptionPassword(this.getEncryptionPassword());
			}

			bSuccess = BackupManager.backup(szZipName);
			if (bSuccess)
			{
				results.setStatus("$tasks.backup.results.success$");
			}
			else
			{
				Trace.logError("BackupSystemTask:run", "Backup failed!");
				results.setStatus("$tasks.backup.results.fail$");
			}
			results.setEndTime((new Date()).getTime());
			stBkup.setResults(results);
			stBkup.save();
		}
		catch (SQLException sqle)
		{
			Trace.logError("BackupSystemTask:run", "Database access failed!", sqle);
			results.setStatus("$tasks.backup.results.fail$");

			// the scheduled task may not have been loaded
			if (stBkup != null)
			{
				results.setEndTime((new Date()).getTime());
				stBkup.setResults(results);
				try
				{
					stBkup.save();
				}
				catch (SQLException sqle2)
				{
					Trace.logError("BackupSystemTask:run", "Database access failed!", sqle2);
				}
			}
		}
		if (!bSuccess)
		{
			throw new TaskException(AuditEvent.EVENT_DB_BACKUP_FAILED);
		}
	}

	public void stop()
	{
		// A running backup cannot be interrupted
		Trace.logInfo("BackupSystemTask:stop", "Stopping Backup Task");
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

	public boolean isDateTimeUsedForNaming()
	{
		return m_bDateTimeUsedForNaming;
	}

	public void setDateTimeUsedForNaming(boolean bDateTimeUsedForNaming)
	{
		m_bDateTimeUsedForNaming = bDateTimeUsedForNaming;
	}

	public boolean isEncrypted()
	{
		return m_bEncrypted;
	}

	public void setEncrypted(boolean bEncrypted)
	{
		m_bEncrypted = bEncrypted;
	}

	public String getEncryptionPassword()
	{
		return m_szEncryptionPassword;
	}

	public void setEncryptionPassword(String szEncryptionPassword)
	{
		m_szEncryptionPassword = szEncryptionPassword;
	}

	/**
	 * With lDate 0 the name is the bundle base name with ".zip"; otherwise a date suffix in the
	 * form of the plug-in backup folders (MMddyyHHmm) goes before the extension.
	 */
	public String getZipFilename(long lDate)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		String szName = rb.getString("task.backup.system.zip.default.filename");

		if (lDate != 0)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyHHmm");

			szName = szName + sdf.format(new Date(lDate));
		}

		return szName + ".zip";
	}
}
