package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.delegate.DelegateResults;
import com.valtarex.dsview.server.service.delegate.InterfaceTaskDelegate;
import com.valtarex.dsview.server.service.delegate.ResultEvent;
import com.valtarex.dsview.server.service.delegate.TaskDelegateException;
import com.valtarex.dsview.server.service.delegate.TaskDelegateService;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.TaskException;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A scheduled task that hands a list of units to its delegate (getDelegateName), which processes
 * them with up to getMaxWorkerLimit workers. The delegate gets the properties "UnitOid1" ...
 * "UnitOidN", "WorkerLimit" and those of getNonUnitProperties; the results it reports for each
 * unit are stored in the task's results.
 */
public abstract class UnitProcessingTask extends AbsTask
{
    static final long serialVersionUID = 3590273413954829174L;

    private static final String TRACE_CONTEXT = "UnitProcessingTask";

    /** the units (Long oids) to process */
    private List m_unitIdList = new ArrayList();

    /** the unit group the units were chosen from: 0 none, -1 all units of the domain */
    private long m_lUnitGroup = 0L;

    private int m_nMaxWorkerLimit = 1;

    /** the unit type the units were chosen by, -1 none (PropertyChangeAction filters by it) */
    private Integer m_applianceType = Integer.valueOf(-1);

    /** the product family the units were chosen by, -1 none */
    private Integer m_familyType = Integer.valueOf(-1);

    private transient TaskResults m_results;

    private transient volatile boolean m_bStopped = false;

    /**
     * The class name of the delegate that processes the units.
     */
    protected abstract String getDelegateName();

    /**
     * The properties of this task that are not the units.
     */
    protected abstract Properties getNonUnitProperties();

    /**
     * Lets a subclass replace a generic status resource id ($key$) by its own.
     */
    public String resourceOverride(String szResourceId)
    {
        return szResourceId;
    }

    public List getUnitIdList()
    {
        return m_unitIdList;
    }

    public void setUnitIdList(List unitIdList)
    {
        m_unitIdList = (unitIdList == null) ? new ArrayList() : unitIdList;
    }

    public long getUnitGroup()
    {
        return m_lUnitGroup;
    }

    public void setUnitGroup(long lUnitGroup)
    {
        m_lUnitGroup = lUnitGroup;
    }

    public int getMaxWorkerLimit()
    {
        return m_nMaxWorkerLimit;
    }

    public void setMaxWorkerLimit(int nMaxWorkerLimit)
    {
        m_nMaxWorkerLimit = nMaxWorkerLimit;
    }

    public Integer getApplianceType()
    {
        return m_applianceType;
    }

    public void setApplianceType(Integer applianceType)
    {
        m_applianceType = applianceType;
    }

    public Integer getFamilyType()
    {
        return m_familyType;
    }

    public void setFamilyType(Integer familyType)
    {
        m_familyType = familyType;
    }

    /**
     * Hands the units to the delegate on this server, waits until it is done, and stores the
     * results.
     */
    @Override
    public void run() throws TaskException
    {
        m_bStopped = false;
        m_results = new TaskResults();
        m_results.setStartTime(System.currentTimeMillis());
        m_results.setTotal(m_unitIdList.size());
        m_results.setStatus(resourceOverride("$units.task.results.status.processingUnits$"));
        saveResults();

        Properties props = getNonUnitProperties();
        if (props == null)
        {
            props = new Properties();
        }
        int nUnit = 1;
        for (Iterator it = m_unitIdList.iterator(); it.hasNext(); nUnit++)
        {
            props.setProperty("UnitOid" + nUnit, it.next().toString());
        }
        props.setProperty("WorkerLimit", Integer.toString(m_nMaxWorkerLimit));

        String szGuid = DSViewServer.getThisServer().getGuid();
        int nStatus = InterfaceTaskDelegate.STATE_ERROR;
        try
        {
            Trace.logInfo(TRACE_CONTEXT, "Submitting delegate " + getDelegateName() + " for task " + getOid());
            TaskDelegateService.getInstance().submitDelegate(szGuid, getDelegateName(), getOid(), props, this);
            DelegateResults dr = TaskDelegateService.getInstance().awaitNotification(getOid(), getDelegateName());
            if (dr != null)
            {
                nStatus = dr.getStatus(szGuid);
            }
        }
        catch (TaskDelegateException tde)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to submit delegate " + getDelegateName(), tde);
        }

        synchronized (this)
        {
            m_results.setEndTime(System.currentTimeMillis());
            if (m_bStopped || nStatus == InterfaceTaskDelegate.STATE_STOP)
            {
                m_results.setStatus(resourceOverride("$units.task.results.status.terminated$"));
            }
            else if (nStatus == InterfaceTaskDelegate.STATE_DONE && m_results.getFailed() == 0)
            {
                m_results.setStatus(resourceOverride("$units.task.results.status.success$"));
            }
            else
            {
                m_results.setStatus(resourceOverride("$units.task.results.status.failed$"));
            }
            saveResults();
        }
        if (nStatus != InterfaceTaskDelegate.STATE_DONE && !m_bStopped)
        {
            Trace.logError(TRACE_CONTEXT, "Delegate " + getDelegateName() + " ended with state " + nStatus);
        }
    }

    @Override
    public void stop()
    {
        m_bStopped = true;
        TaskDelegateService.getInstance().stop(getOid(), getDelegateName());
    }

    /**
     * Stores each unit's result, and counts the units that succeeded or failed, as the delegate
     * reports them.
     */
    @Override
    public synchronized void resultReportedEvent(ResultEvent re)
    {
        Properties props = re.getContext().getResults();
        if (props == null || m_results == null)
        {
            return;
        }
        String szType = props.getProperty("ResultsType");
        if ("UnitResults".equals(szType))
        {
            try
            {
                m_results.setObjectResult(props.getProperty("ResultsName", ""),
                        Long.parseLong(props.getProperty("ResultsOID")), Unit.class,
                        Long.parseLong(props.getProperty("ResultsStartTime", "0")),
                        Long.parseLong(props.getProperty("ResultsEndTime", "0")),
                        resourceOverride(props.getProperty("ResultsStatus", "")),
                        (Properties) props.clone());
            }
            catch (NumberFormatException nfe)
            {
                Trace.logError(TRACE_CONTEXT, "Bad unit result " + props, nfe);
            }
        }
        else if ("SummaryResults".equals(szType))
        {
            if ("Success".equals(props.getProperty("ResultsSummaryStatus")))
            {
                m_results.setSuccessful(m_results.getSuccessful() + 1);
            }
            else
            {
                m_results.setFailed(m_results.getFailed() + 1);
            }
        }
        saveResults();
    }

    private synchronized void saveResults()
    {
        try
        {
            ScheduledTask st = ScheduledTask.find(getOid());
            if (st != null)
            {
                st.setResults(m_results);
                st.save();
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to save the results of task " + getOid(), sqle);
        }
    }
}
