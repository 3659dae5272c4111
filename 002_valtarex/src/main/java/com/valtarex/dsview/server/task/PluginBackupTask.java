package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.nmm.NmmBackupManager;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Task to launch the backup of the devices' plug-in data into a folder at the
 * configured location.
 * 
 * @see com.valtarex.dsview.server.service.nmm.NmmBackupManager
 */
public class PluginBackupTask extends AbsTask
{
	public static final String TASK_NAME = "$task.pluginbackup.system$";
	
	static final long serialVersionUID = -3399323786476630616L;
	
	/** location where backup will be placed */
	private String m_szLocation = "";
	
	/** flag indicates whether login is required */
	private boolean m_bLoginRequired = false;
	
	/** username for host machines we used in order to log in to machines */
	private String m_szUsername = "";

	/** password for host machines we used in order to log in to machines */
	private String m_szPassword = "";
	
	/** setting true will put current date and time to the end of folder */
	private boolean m_bDateTimeUsedForNaming = false;
	
	private boolean bStop = false;

	/**
	 * Records progress in the scheduled task row, runs the backup, then stores success or failure
	 * with an end time.
	 */
	public void run()
	{
		// set the results for the task
		TaskResults results = new TaskResults();
		ScheduledTask stBkup = null;
		try
		{
			// populate the scheduled task object first
			stBkup = ScheduledTask.find(this.getOid());
			
			results.setStartTime((new Date()).getTime());
			results.setStatus("$tasks.pluginbackup.results.getDBFiles$");
			stBkup.setResults(results);
			stBkup.save();
			
			long lDate = 0;
			// A date of 0 tells getFolderName to leave the timestamp off the name.
			if(this.isDateTimeUsedForNaming())
			{
				lDate = System.currentTimeMillis();
			}
			
			// name of the folder where all backup are put into
			String szFolderName = this.getFolderName(lDate);
			
			// absolute path to the folder where everything will be put into
			String szFolderPath = this.getLocation() + File.separator + szFolderName;
			
			// external destination of how backup will be stored
			String finalDestination = 
				szFolderPath + File.separator + DSViewServer.getThisServer().getName();

			NmmBackupManager backupManager = new NmmBackupManager();

			if(this.isLoginRequired())
			{
				backupManager.setUserName(this.getUsername());
				backupManager.setPassword(this.getPassword());
			}

			if (backupManager.backup(szFolderName, finalDestination))
			{
				results.setStatus("$tasks.pluginbackup.results.success$");
				stBkup.setResults(results);
				results.setEndTime((new Date()).getTime());
			}
			else
			{
				Trace.logError("PluginBackupTask:run", "Backup failed!");
				results.setStatus("$tasks.pluginbackup.results.fail$");
				stBkup.setResults(results);
				results.setEndTime((new Date()).getTime());
				
				// we want to delete this folder just created
				new File(szFolderPath).delete();
			}
			
			stBkup.save();
		}
		catch (SQLException sqle)
		{
			Trace.logError("PluginBackupTask:run", "Database access failed!", sqle);			
			results.setStatus("$tasks.pluginbackup.results.fail$");
			
			// the scheduled task may not have been loaded
			if(stBkup != null)
			{
				stBkup.setResults(results);
				results.setEndTime((new Date()).getTime());
				
				try
				{
					stBkup.save();
				}
				catch(SQLException sqle2)
				{
					Trace.logError("PluginBackupTask:run", "Database access failed!", sqle2);		
				}
			}
		}
	}
	
    public void stop()
    {
		Trace.logInfo("PluginBackupTask:stop", "Stopping Backup Task");
		// Only sets the flag; run never reads it, so a backup in progress keeps going.
		bStop = true;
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

	/**
	 * With lDate 0 the name is the bundle base name alone; otherwise a suffix like 0315241430 for
	 * 15 March 2024 14:30 is appended, which sorts by month before year.
	 */
	public String getFolderName(long lDate)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		String szBaseName = rb.getString("task.pluginbackup.system.folder.default.filename");
		String szName = szBaseName;
		
		if (lDate != 0)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyHHmm");

			szName = szBaseName + sdf.format(new Date(lDate));
		}
	
		return szName;
	}
}
