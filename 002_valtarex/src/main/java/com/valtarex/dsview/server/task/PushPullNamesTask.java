/*
 * Configures a unit task that either pushes or pulls names. The direction string reaches
 * PushPullNamesTaskDelegate as the DIRECTION_INDICATOR property. resourceOverride chooses
 * pull-specific or push-specific status keys based on that direction.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;

import java.util.Properties;

public class PushPullNamesTask extends UnitProcessingTask
{
    public final static String TASK_NAME = "$task.push.pull.names$";

    private final static String TASK_DELEGATE = "com.valtarex.dsview.server.task.PushPullNamesTaskDelegate";

    /**
     * Read once at class load from the system property, with a default of 1 worker. A non-numeric
     * value fails class initialization.
     */
    private final static int PUSH_PULL_NAMES_MAX_WORKERS = Integer.parseInt(System.getProperty(
        "PUSH_PULL_NAMES_MAX_WORKERS", Integer.toString(1)));

    static final long serialVersionUID = 6854206971177599984L;

    public static final String PUSH_NAMES = "pushNames";

    public static final String PULL_NAMES = "pullNames";

    /**
     * Defaults to pull. setDirection stores any string. Only an exact PULL_NAMES match selects the
     * pull messages, so any other value, e.g. "PULL", gets the push messages. A null direction
     * throws NullPointerException in both getNonUnitProperties and resourceOverride.
     */
    private String m_szDirection = PULL_NAMES;

    public final static String DIRECTION_INDICATOR = "PushOrPullIndicator";

    public PushPullNamesTask()
    {
        setMaxWorkerLimit(PUSH_PULL_NAMES_MAX_WORKERS);
    }

    public String getDirection()
    {
        return m_szDirection;
    }

    public void setDirection(String szDirection)
    {
        Trace.logInfo("PushPullNamesTask:setDirection()", "direction = " + szDirection);
        m_szDirection = szDirection;
    }


    protected String getDelegateName()
    {
        return TASK_DELEGATE;
    }

    protected Properties getNonUnitProperties()
    {

        Properties properties = new Properties();
        // The delegate receives the direction string exactly as it was set.
        properties.setProperty(DIRECTION_INDICATOR, m_szDirection);
        Trace.logInfo("PushPullNamesTask:getNonUnitProperties()", "setting property to = "
            + m_szDirection);
        return properties;
    }

    public String resourceOverride(String szResourceId)
    {
        if (szResourceId.equals("$units.task.results.status.processingUnits$"))
        {
            // For a non-null direction, compareTo returning 0 is the same test as equals.
            if (m_szDirection.compareTo(PULL_NAMES) == 0)
                return "$task.pullNames.started$";
            return "$task.pushNames.started$";
        }
        else if (szResourceId.equals("$units.task.results.status.success$"))
        {
            if (m_szDirection.compareTo(PULL_NAMES) == 0)
                return "$task.pullNames.successful$";
            return "$task.pushNames.successful$";
        }
        else if (szResourceId.equals("$units.task.results.status.failed$"))
        {
            if (m_szDirection.compareTo(PULL_NAMES) == 0)
                return "$task.pullNames.failed$";
            return "$task.pushNames.failed$";
        }
        else if (szResourceId.equals("$units.task.results.status.terminated$"))
        {
            if (m_szDirection.compareTo(PULL_NAMES) == 0)
                return "$task.pullNames.terminated$";
            return "$task.pushNames.terminated$";
        }
        // Keys not matched above are returned unchanged, whatever the direction.
        return szResourceId;
    }
}
