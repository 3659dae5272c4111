/*
 * Describes a unit task that turns power on, turns it off or cycles it on the selected units. The
 * work on each unit is done by the delegate class named in TASK_DELEGATE. The chosen action
 * reaches that delegate as a string property under POWER_INDICATOR. resourceOverride replaces the
 * generic unit-task status keys with power-specific ones.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;

import java.util.Properties;

public class PowerControlTask extends UnitProcessingTask
{
    public final static String TASK_NAME = "$task.power.control$";

    private final static String TASK_DELEGATE = "com.valtarex.dsview.server.task.PowerControlTaskDelegate";

    /**
     * Read once at class load from the JVM system property, with a default of 1 worker. A
     * non-numeric value makes Integer.parseInt throw during class initialization.
     */
    private final static int POWER_CONTROL_MAX_WORKERS = Integer.parseInt(System
                                                                              .getProperty(
                                                                                  "POWER_CONTROL_MAX_WORKERS",
                                                                                  Integer
                                                                                      .toString(1)));

    public static final int TURN_POWER_ON = 1;

    public static final int TURN_POWER_OFF = 2;

    public static final int TURN_POWER_CYCLE = 3;

    static final long serialVersionUID = 6854206971177599984L;

    /**
     * Defaults to power on. setPowerControl stores any int unchecked, and the delegate performs no
     * action for values other than 1, 2 and 3.
     */
    private int m_nPowerControl = TURN_POWER_ON;

    public final static String POWER_INDICATOR = "PowerIndicator";

    public PowerControlTask()
    {
        setMaxWorkerLimit(POWER_CONTROL_MAX_WORKERS);
    }

    public int getPowerControl()
    {
        return m_nPowerControl;
    }

    public void setPowerControl(int nPowerControl)
    {
        Trace.logInfo("PowerControlTask:setPowerControl()", "power control = " + nPowerControl);
        m_nPowerControl = nPowerControl;
    }

    protected String getDelegateName()
    {
        return TASK_DELEGATE;
    }

    protected Properties getNonUnitProperties()
    {
        Properties properties = new Properties();
        // Example: TURN_POWER_CYCLE is sent as "3", which PowerControlTaskDelegate.processProperty
        // parses back to an int.
        properties.setProperty(POWER_INDICATOR, String.valueOf(m_nPowerControl));
        Trace.logInfo("PowerControlTask:getNonUnitProperties()", "setting property to = "
            + m_nPowerControl);
        return properties;
    }

    public String resourceOverride(String szResourceId)
    {
        if (szResourceId.equals("$units.task.results.status.processingUnits$"))
        {
            return "$task.power.powering$";
        }
        else if (szResourceId.equals("$units.task.results.status.success$"))
        {
            return "$task.power.successful$";
        }
        else if (szResourceId.equals("$units.task.results.status.failed$"))
        {
            return "$task.power.failed$";
        }
        else if (szResourceId.equals("$units.task.results.status.terminated$"))
        {
            return "$task.power.terminated$";
        }
        // Keys not matched above are returned unchanged.
        return szResourceId;
    }
}
