package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The Class TaskObjectStatus contains the status of individual items targeted for a task.
 */
public class TaskObjectStatus implements Serializable
{
	/** The serial version UID. */
	static final long serialVersionUID = 4348512465355617072L;

	/** The name of the task object. */
	private String m_szName;

	/** The start time of the task object. */
	private long m_lStartTime;

	/** The end time of the task object. */
	private long m_lEndTime;

	/** The final status of the task object. */
	private String m_szStatus;

	/** The OID constant for null. */
	public static final long OID_NULL = -1;

	/** The OID of the task object. */
	private long m_lOid = OID_NULL;

	/** The class name of the task object. */
	private String m_szClassName;

	/** The m_data store extended properties */
	private Properties m_data = null;

	/**
	 * Instantiates a new task object status.
	 * 
	 * @param szName the name of the final object status
	 * @param szStatus the status of the object 
	 * @param lStartTime the start time
	 * @param lEndTime the end time
	 */
	public TaskObjectStatus(String szName, long lStartTime, long lEndTime, String szStatus)
	{
		// This constructor leaves m_szClassName null and m_lOid at OID_NULL.
		m_szName = szName;
		m_lStartTime = lStartTime;
		m_lEndTime = lEndTime;
		m_szStatus = szStatus;
		m_data = null;
	}

	/**
	 * Instantiates a new task object status.
	 * 
	 * @param szName
	 *            the name of the final object status
	 * @param lOid
	 *            the object identifier
	 * @param clazz
	 *            the class information e.g. CcuCommunity
	 * @param lStartTime
	 *            the start time
	 * @param lEndTime
	 *            the end time
	 * @param szStatus
	 *            the status of the object
	 */
	public TaskObjectStatus(String szName, long lOid, Class clazz, long lStartTime, long lEndTime, String szStatus)
	{
		this(szName, lOid, clazz, lStartTime, lEndTime, szStatus, null);
	}

	/**
	 * Instantiates a new task object status.
	 * 
	 * @param szName
	 *            the name
	 * @param lOid
	 *            the object identifier
	 * @param clazz
	 *            the class information e.g. CcuCommunity
	 * @param lStartTime
	 *            the start time
	 * @param lEndTime
	 *            the end time
	 * @param szStatus
	 *            the status of the object
	 * @param data
	 *            a properties object that can store any extended information related to the task
	 */
	public TaskObjectStatus(String szName, long lOid, Class clazz, long lStartTime, long lEndTime, String szStatus,
			Properties data)
	{
		m_szName = szName;
		m_lOid = lOid;
		// clazz must not be null, or this throws NullPointerException.
		m_szClassName = clazz.getName();
		m_lStartTime = lStartTime;
		m_lEndTime = lEndTime;
		m_szStatus = szStatus;
		// m_data stays null when no properties are passed, so getData can return null; otherwise
		// the entries are copied into a new Properties.
		if (m_data == null && data != null)
			m_data = new Properties();
		if (data != null)
			m_data.putAll(data);

	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		// A name wrapped in '$' with more than three characters is a resource key and is looked up
		// with the dollars stripped, e.g. "$abc$" uses key "abc". A missing key throws
		// MissingResourceException, and a null name throws NullPointerException.
		if (m_szName.length() > 3 && m_szName.charAt(0) == '$' && m_szName.charAt(m_szName.length() - 1) == '$')
		{
			// name is coded
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			String szRes = rb.getString(m_szName.substring(1, m_szName.length() - 1));
			return szRes;
		} else
		{
			return m_szName;
		}
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public String getStatus()
	{
		// Same '$' key convention as getName, applied to the status.
		if (m_szStatus.length() > 3 && m_szStatus.charAt(0) == '$' && m_szStatus.charAt(m_szStatus.length() - 1) == '$')
		{
			// status is coded
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			String szRes = rb.getString(m_szStatus.substring(1, m_szStatus.length() - 1));
			return szRes;
		} else
		{
			return m_szStatus;
		}
	}

	/**
	 * Gets the object OID.
	 * 
	 * @return the object OID
	 */
	public long getOid()
	{
		return m_lOid;
	}

	/**
	 * Gets the class name.
	 * 
	 * @return the class name
	 */
	public String getClassName()
	{
		return m_szClassName;
	}

	/**
	 * Gets the start time in milliseconds
	 * 
	 * @return the start time in milliseconds
	 */
	public long getStartTime()
	{
		return m_lStartTime;
	}

	/**
	 * Gets the start time as date object
	 */
	public Date getStartTimeAsDate()
	{
		return new Date(m_lStartTime);
	}

	/**
	 * Gets the start time as a formatted string (short date, medium time)
	 */
	public String getStartTimeShortMed()
	{
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
		df.setTimeZone(DSViewI18n.getTimeZone());
		return df.format(getStartTimeAsDate());
	}

	/**
	 * Gets the end time.
	 * 
	 * @return the end time
	 */
	public long getEndTime()
	{
		return m_lEndTime;
	}

	/**
	 * Get the duration formatted as a string
	 * 
	 * @return the formatted duration
	 */
	public String getDuration()
	{
		long lDuration;
		// An end time of 0 means the task is still running, so the elapsed time is measured up to
		// now.
		if (m_lEndTime == 0)
		{
			// Task hasn't finished yet
			lDuration = new Date().getTime() - m_lStartTime;
		} else
		{
			// Task has finished
			lDuration = m_lEndTime - m_lStartTime;
		}
		
		// Clamp a negative duration to 0
		if(lDuration < 0)
		{
			// Clamping to zero covers an end time before the start time, or a start in the future
			// measured against the current clock.
			lDuration = 0;
		}
		return CalendarHelper.getFormattedDuration(1, lDuration);
	}

	/**
	 * Gets the properties for the specified task.
	 * 
	 * @return the properties for the task
	 */
	public Properties getData()
	{
		return m_data;
	}
}
