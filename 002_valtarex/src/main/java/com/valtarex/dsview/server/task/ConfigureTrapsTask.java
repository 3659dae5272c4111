package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.service.trap.TrapConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Task wrapper that runs ConfigureTrapsTaskDelegate over the selected units: each trap of the list
 * whose change is not NO_CHANGE is enabled or disabled on every unit.
 */
public class ConfigureTrapsTask extends UnitProcessingTask
{
    static final long serialVersionUID = -1866473905425046618L;

    private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.ConfigureTrapsTaskDelegate";

    /** prefix of the delegate properties that carry a trap id and its change */
    static final String TRAP_PROPERTY_PREFIX = "Trap.";

    /** the TrapConfig objects of the traps to configure */
    private List m_trapConfigList = new ArrayList();

    public ConfigureTrapsTask()
    {
        super();
    }

    public List getTrapConfigList()
    {
        return m_trapConfigList;
    }

    public void setTrapConfigList(List trapConfigList)
    {
        m_trapConfigList = trapConfigList;
    }

    @Override
    protected String getDelegateName()
    {
        return TASK_DELEGATE;
    }

    /**
     * One property a changed trap: "Trap." + the trap id, with the change (1 enable, 2 disable).
     */
    @Override
    protected Properties getNonUnitProperties()
    {
        Properties properties = new Properties();
        if (m_trapConfigList != null)
        {
            Iterator iter = m_trapConfigList.iterator();
            while (iter.hasNext())
            {
                TrapConfig trapConfig = (TrapConfig) iter.next();
                if (trapConfig.getChange() != TrapConfig.NO_CHANGE)
                {
                    properties.setProperty(TRAP_PROPERTY_PREFIX + trapConfig.getId(),
                            String.valueOf(trapConfig.getChange()));
                }
            }
        }
        return properties;
    }

    @Override
    public String resourceOverride(String szResourceId)
    {
        if (szResourceId.equals("$units.task.results.status.processingUnits$")) {
            return "$task.configure.traps.configuring$";
        } else {
            return szResourceId;
        }
    }
}
