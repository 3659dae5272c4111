package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInterface;
import com.valtarex.dsview.server.service.sched.Task;
import com.valtarex.dsview.server.service.sched.TaskException;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.service.sched.TaskScheduler;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * This model represents scheduled tasks. Tasks represent the application's ability to perform
 * operations at a later time. Each instance of this object represents a task and a schedule.
 * This object cannot exist without being declared as a Task or without being declared as
 * a schedule
 * 
 */
@Entity
@DiscriminatorValue("ScheduledTask")
public class ScheduledTask extends AbstractScheduledTask
{
	public static final int STATE_IDLE = 0;

	public static final int STATE_DISABLED = 1;

	public static final int STATE_RUNNING = 2;

	public static final int STATE_STOPPING = 3;

	public static final int STATE_REMOTE = 4;

	public static final long NO_SERVERS = 0;
	public static final long PRIMARY_ONLY = 256;
	public static final long BACKUPS_ONLY = 257;
	public static final long ALL_SERVERS = 258;

	@Transient
	private ScheduleInterface m_schedule = null;

	@Transient
	private Task m_task = null;

	@Transient
	private TaskResults m_results = null;

	public ScheduledTask()
	{
		super();
	}

	public Task getTask()
	{
		byte[] abyTaskData = getTaskData();
		if (abyTaskData == null)
		{
			return null;
		}
		// Decoded once and cached. The cache is cleared only by setTask, so the stored bytes and
		// m_task must be changed together through setTask.
		if (m_task == null)
		{
			m_task = (Task) deserialize(abyTaskData);
			// If the stored bytes cannot be deserialized, a task whose run and stop do nothing
			// takes its place. Callers therefore get a non-null task whenever task data exists.
			if (m_task == null)
			{
				m_task = new Task()
				{
					@Override
					public void run() throws TaskException
					{
						return;
					}

					@Override
					public void stop()
					{
						return;
					}
				};
			}
		}
		return m_task;
	}

	public void setTask(Task task)
	{
		// The bytes are written through super because the override below always throws. Storing
		// the bytes before the cached object keeps the two in step.
		super.setTaskData(serialize(task));
		m_task = task;
		return;
	}

	@Override
	public final void setTaskData(byte[] abyTaskData)
	{
		// All writes go through setTask so that the serialized bytes and the cached object cannot
		// disagree.
		throw new UnsupportedOperationException("Cannot Set Schedule Data Directly. Use setSchedule() instead.");
	}

	public ScheduleInterface getSchedule()
	{
		byte[] abyScheduleData = getScheduleData();
		if (abyScheduleData == null)
		{
			return null;
		}
		if (m_schedule == null)
		{
			// Unlike getTask there is no fallback here, so bytes that fail to deserialize give
			// null, as if no schedule were set.
			m_schedule = (ScheduleInterface) deserialize(abyScheduleData);
		}
		return m_schedule;
	}

	/**
	 * get a String describing this schedule, if the schedule is null then the
	 * locale-specific string tasks.schedule.none is returned.
	 */
	public String getScheduleDescription()
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		ScheduleInterface schedule = getSchedule();
		if (schedule == null)
		{
			return rb.getString("tasks.schedule.none");
		}
		return schedule.getDescription();
	}

	public void setSchedule(ScheduleInterface schedule)
	{
		super.setScheduleData(serialize(schedule));
		m_schedule = schedule;
		return;
	}

	@Override
	public final void setScheduleData(byte[] abyScheduleData)
	{
		// Blocked for the same reason as setTaskData: setSchedule must keep the bytes and
		// m_schedule together.
		throw new UnsupportedOperationException("Cannot Set Schedule Data Directly. Use setSchedule() instead.");
	}

	public void setResults(TaskResults results)
	{
		super.setTaskResults(serialize(results));
		m_results = results;
	}

	@Override
	public final void setTaskResults(byte[] abyResultsData)
	{
		// Results are stored only through setResults, which keeps m_results in step with the
		// stored bytes.
		throw new UnsupportedOperationException("Cannot Set Results Data Directly. Use setSchedule() instead.");
	}

	public TaskResults getResults()
	{
		byte[] abyResultData = getTaskResults();
		if (abyResultData == null)
		{
			return null;
		}
		if (m_results == null)
		{
			m_results = (TaskResults) deserialize(abyResultData);
		}
		return m_results;
	}

	/**
	 * get the result message for the task based on current status. If the task
	 * is idle and results for a previous run exist, their status is returned;
	 * otherwise the name of the current state is returned.
	 */
	public String getResultMessage()
	{
		// Past results are reported only while idle. In every other state, including disabled and
		// remote, the state name is shown instead.
		if (getState() == STATE_IDLE)
		{
			TaskResults tr = getResults();
			if (tr != null)
			{
				return tr.getStatus();
			}
		}
		return getStateName();
	}

	/**
	 * Get the task start time and format it into a human readable string
	 */
	public FormattableDate getStartTimeShortMed() throws SQLException
	{
		TaskResults tr = getResults();

		// A start time of 0 is treated as "never started" and gives null rather than the epoch.
		if ((tr != null) && (tr.getStartTime() != 0))
		{
			DateFormat dfDateTime = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
			dfDateTime.setTimeZone(DSViewI18n.getTimeZone());
			Date date = new Date(tr.getStartTime());
			return new FormattableDate(date, dfDateTime);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Get the task end time and format it into a human readable string
	 */
	public FormattableDate getEndTimeShortMed() throws SQLException
	{
		TaskResults tr = getResults();

		// An end time of 0 means the run has not finished, or never ran, and gives null.
		if ((tr != null) && (tr.getEndTime() != 0))
		{
			DateFormat dfDateTime = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
			dfDateTime.setTimeZone(DSViewI18n.getTimeZone());
			Date date = new Date(tr.getEndTime());
			return new FormattableDate(date, dfDateTime);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Get the most recent time this task has been run
	 */
	public Date getLastExecutionTime() throws SQLException
	{
		LocalScheduledTaskInfo lsti = getLocalScheduledTaskInfo();
		if (lsti == null)
		{
			return null;
		}
		return lsti.getLastExecution();
	}

	/**
	 * Get the most recent time this task has been run and format it into a
	 * human readable string
	 */
	public String getLastExecutionTimeShortMed() throws SQLException
	{
		Date dateLast = getLastExecutionTime();
		if (dateLast == null)
		{
			return null;
		}
		DateFormat dfDateTime = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
		dfDateTime.setTimeZone(DSViewI18n.getTimeZone());
		return dfDateTime.format(dateLast);
	}

	/**
	 * Get the next scheduled time this task will be run
	 */
	public Date getNextExecutionTime() throws SQLException
	{
		ScheduleInterface si = getSchedule();
		if (si == null)
		{
			return null;
		}
		Date date = getLastExecutionTime();
		if (date == null)
		{
			// With no recorded run, the schedule is asked for the first time after the epoch, so
			// the next due time is computed from the start of time.
			date = new Date(0);
		}
		return si.getNextExecutionTime(date);
	}

	/**
	 * Get the next scheduled time this task will be run and format it into a
	 * human readable string
	 */
	public String getNextExecutionTimeShortMed() throws SQLException
	{
		// Tasks that run on another server have no locally meaningful next time, so an empty
		// string is returned. Null is returned only when there is no schedule.
		if (!isLocal())
		{
			return "";
		}
		Date dateNext = getNextExecutionTime();
		if (dateNext == null)
		{
			return null;
		}
		DateFormat dfDateTime = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
		dfDateTime.setTimeZone(DSViewI18n.getTimeZone());
		return dfDateTime.format(dateNext);
	}

	@Override
	public int delete(TransactionManager tzm) throws SQLException
	{
		int nCnt = super.delete(tzm);
		
		if(User.getThreadUser() != null)
		{
			AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_DELETED,
					User.getThreadUser().getName(), new String[] { getName() });
		}
		else
		{
			AuditLogService.log(AuditEvent.EVENT_TASK_DELETED, null, new String[] { getName() });
		}
		
		return nCnt;
	}

	/**
	 * test if this scheduled task is meant to run on this server (note that the
	 * task can be set to run on this server and actually run on another server
	 * if this server is down).
	 */
	public boolean isLocal()
	{
		try
		{
			long lServerId = getServerId();
			// The server id is either one of the reserved role values (256 to 258) or the oid of
			// one particular server. The reserved checks come first, so a server whose oid equals
			// one of them would be read as that role.
			if ((lServerId == ALL_SERVERS) || (DSViewDatabase.isPrimary() && (lServerId == PRIMARY_ONLY))
					|| (DSViewDatabase.isBackup() && (lServerId == BACKUPS_ONLY))
					|| (lServerId == DSViewServer.getThisServer().getOid()))
			{
				return true;
			}
		}
		catch (Exception erf)
		{
		}
		return false;
	}

	public final synchronized void runTask(String szUser) throws SQLException
	{
		TaskScheduler.getInstance().startTask(szUser, getOid());
	}

	public final synchronized void stopTask()
	{
		TaskScheduler.getInstance().stopTask(getOid());
	}

	/**
	 * return the displayable name for the task. if the name starts with $ then
	 * it should be treated as a translateable key otherwise just return the
	 * name with no transformation.
	 */
	public String getDisplayName()
	{
		String szName = getName();
		// Only names of the form "$key$" or "$key$~N" are translated. For example "$task.x$~2"
		// looks up "task.x". A name of 3 characters or fewer, or one not matching the pattern, is
		// returned unchanged.
		if ((szName.length() > 3) && (szName.charAt(0) == '$'))
		{
			Pattern p = Pattern.compile("^\\$(.*)\\$(~\\d+)?$");
			Matcher m = p.matcher(szName);
			if (m.find())
			{
				ResourceBundle rb = DSViewI18n.getResourceBundle();
				szName = rb.getString(m.group(1));
			}
		}
		return szName;
	}

	public String getRunsOnServer() throws SQLException
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		long lServerId = getServerId();

		if (lServerId == ALL_SERVERS)
		{
			return rb.getString("tasks.server.runs.on.all");
		}
		if (lServerId == BACKUPS_ONLY)
		{
			return rb.getString("tasks.server.runs.on.backups");
		}
		if (lServerId == PRIMARY_ONLY)
		{
			return rb.getString("tasks.server.runs.on.primary");
		}

		// An id that matches no known server gives an empty string.
		String szServerName = "";
		List listServers = DSViewServer.findAll();
		Iterator iter = listServers.iterator();
		while (iter.hasNext())
		{
			DSViewServer dsvs = (DSViewServer) iter.next();
			if (lServerId == dsvs.getOid())
			{
				return dsvs.getName();
			}
		}

		return szServerName;
	}

	/**
	 * get the current state of the task.
	 * 
	 * @return the current state of the task. See the STATE_ constants for
	 *         valid return values
	 */
	public final synchronized int getState()
	{
		int nState = TaskScheduler.getInstance().getTaskState(getOid());
		// A task with no schedule that is idle is shown as disabled. A running or stopping task
		// keeps its real state even with no schedule.
		if ((getSchedule() == null) && (nState == STATE_IDLE))
		{
			return STATE_DISABLED;
		}
		// The scheduler state applies only to tasks meant to run here. Any other task reports
		// STATE_REMOTE, whatever the scheduler says.
		return isLocal() ? nState : STATE_REMOTE;
	}

	/**
	 * get the locale specific name for the current state of the task.
	 */
	public final String getStateName()
	{
		// The resource key is built from the numeric state, for example "tasks.state.2" when
		// running.
		return DSViewI18n.getResourceBundle().getString("tasks.state." + getState());
	}

	private static Object deserialize(byte[] abySerialized)
	{
		Object obj = null;
		try
		{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(abySerialized));
			obj = ois.readObject();
			return obj;
		}
		catch (Exception ioe)
		{
			Trace.logError("ScheduledTask:deserialize", "Could Not Deserialize Object", ioe);
			// Every failure, including class-not-found and bad data, gives null. Callers treat
			// null as "no value".
			return null;
		}
	}

	private static byte[] serialize(Serializable serializable)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(serializable);
			// The stream is closed before toByteArray so that buffered object data is flushed into
			// baos.
			oos.close();

			return baos.toByteArray();
		}
		catch (IOException ioe)
		{
			Trace.logError("ScheduledTask:serialize", "Could Not Serialize Object", ioe);
			// On failure null is stored as the data, and the getters then see it as "not set".
			return null;
		}
	}
	
	/**
	 * Date data stored in a string format that is human readable/formatted but
	 * also supports comparison of the underlying data as if that data were a
	 * numeric.
	 */
	private class FormattableDate implements Comparable
	{
		private long m_lDate;

		private String m_szDate;

		/**
		 * @param date is the date you want to format and wrap
		 * @param dfmt is the DateFormat for the date to be formatted in
		 */
		public FormattableDate(Date date, DateFormat dfmt)
		{
			m_szDate = dfmt.format(date);
			m_lDate = date.getTime();
		}

		/**
		 * implement interface Comparable to allow us to sort based on the
		 * numeric value instead of the formatted value.
		 */
		public int compareTo(Object obj)
		{
			FormattableDate fd = (FormattableDate) obj;
			if (fd.m_lDate > m_lDate)
				return -1;
			if (fd.m_lDate < m_lDate)
				return 1;
			return 0;
		}

		/**
		 * @see java.lang.Object.equals(Object)
		 */
		public boolean equals(Object obj)
		{
			// Equality follows the millis only. hashCode is not overridden.
			return compareTo(obj) == 0;
		}

		/**
		 * @see java.lang.Object.toString()
		 */
		public String toString()
		{
			return m_szDate;
		}
	}
}
