package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Operation only toggled by the domain right; apply itself does nothing.
 */
public class AddOperation implements ElementViewOperation
{
    private Map m_operationData = new HashMap();
    private boolean m_bIsAvailable = false;

    public AddOperation()
    {
        init();
    }

    public AddOperation(Map mapData)
    {
        m_operationData = mapData;
        init();
    }

    private void init()
    {
        boolean bIsAvailable = false;

        try
        {
            // Same domain right 12 that ViewNode uses for the "all" entry; an SQL error leaves the
            // operation unavailable.
            bIsAvailable = User.getThreadUser().getDomainRights().hasRight(12);
        }
        catch (SQLException sqle)
        {
            // ignored; the operation stays unavailable
        }
        m_bIsAvailable = bIsAvailable;
    }

    @Override
    public Object apply(ElementViewNode evn, String[] subset, ElementViewOperationCallback evac)
    {
        return null;
    }

    @Override
    public boolean isAvailable()
    {
        // requires the domain right checked in init()
        return m_bIsAvailable;
    }

    @Override
    public boolean isApplicable(Object obj)
    {
        // allow the user to add a unit to any view but check to make sure the
        // user
        // can add it before running the operation
        return true;
    }

    @Override
    public int getMaxAllowed()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinAllowed()
    {
        // allow the user to try and add 0 units to a view
        return 0;
    }

    @Override
    public boolean isExclusive()
    {
        return false;
    }

    @Override
    public void addData(String szKey, Object oValue)
    {
    }
}
