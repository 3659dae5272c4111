package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * FlashUpdateTask. Upgrades multiple units with the provided firmware files.
 * 
 */
public class FlashUpdateTask extends UnitProcessingTask
{
	public static final String TASK_NAME = "$task.flash.update$";
	
	// The max workers count for units this task is processing. 
	// If not set in properties, use default.
	private static final int FLASH_UPDATE_MAX_WORKERS = Integer.parseInt(System.getProperty("FLASH_UPDATE_MAX_WORKERS",Integer.toString(10)));

	static final long serialVersionUID = -5835606916855039297L;
	
	// members
	private List m_fileRecordsOidList = null;

	public static final String PROPERTY_IMAGE_NAME_BASE = "FileRecord";
	private final static String TASK_DELEGATE =
		"com.valtarex.dsview.server.task.FlashUpdateTaskDelegate";
		
	public FlashUpdateTask()
	{
		setMaxWorkerLimit(FLASH_UPDATE_MAX_WORKERS);
	}
	/**
	 *  get the firmware files
	 */
	public List getFileRecordIdList()
	{
		return m_fileRecordsOidList;
	}
	/**
	 *  set the firmware files
	 */
	public void setFileRecordIdList(List fileRecordIdList)
	{
		m_fileRecordsOidList = fileRecordIdList;
	}
	/**
	 * Get non-unit based properties specific to this class
	 *
	 */
	protected Properties getNonUnitProperties()
	{
		Trace.logInfo("FlashUpdateTask:getNonUnitProperties()", "entering");
		Properties properties = new Properties();
		Long fileOid;
		int nImageCnt = 1;
		// Throws NullPointerException if the file list was never set.
		Iterator imageIterator = m_fileRecordsOidList.iterator();
		while (imageIterator.hasNext())
		{
			fileOid = (Long)imageIterator.next();
			// Keys are numbered from 1 ("FileRecord1", "FileRecord2", ...) in list order; the
			// delegate reads them back by the same numbering.
			properties.setProperty(
					PROPERTY_IMAGE_NAME_BASE + String.valueOf(nImageCnt), 
					fileOid.toString());
			nImageCnt++;
		}
		return properties;
	}

	/**
	* Returns the name of the class that should be
	* instantiated to delegate the handling of individual
	* tasks.
	**/
	protected String getDelegateName()
	{
		return TASK_DELEGATE;
	}
	
	/**
	 * Replaces the generic unit status resource ids with upgrade-specific ones; other ids pass
	 * through unchanged.
	 */
	public String resourceOverride(String szResourceId)
	{
		if(szResourceId.equals("$units.task.results.status.processingUnits$"))
			return "$task.upgrade.upgrade.upgrading$";
		
		if(szResourceId.equals("$units.task.results.status.success$"))
			return "$task.upgrade.upgrade.successful$";
	
		if(szResourceId.equals("$units.task.results.status.failed$"))
			return "$task.upgrade.upgrade.failed$";
	
		if(szResourceId.equals("$units.task.results.status.terminated$"))
			return "$task.upgrade.upgrade.terminated$";
		
		return szResourceId;
	}
	

}
