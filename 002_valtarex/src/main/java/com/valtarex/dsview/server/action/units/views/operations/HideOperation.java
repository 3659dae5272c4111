/*
 * Hides the selected units for the thread user. apply writes a HiddenUnitMapping for each unit id
 * not already hidden, all inside one transaction, and reports progress and errors through the
 * callback. isApplicable offers the operation for units that are not yet hidden.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.HiddenUnitMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class HideOperation implements ElementViewOperation
{
    /**
     * A static field shared by every instance, so it must be injected before apply runs.
     */
    @Inject protected static TransactionManager transaction;
    private Map m_operationData = new HashMap();

    public HideOperation()
    {
    }

    public HideOperation(Map mapData)
    {
        m_operationData = mapData;
    }

    public Object apply(ElementViewNode evn, String[] subset, ElementViewOperationCallback evac) 
    {
        User.getThreadUser().getActiveDomainId();

        try
        {
            transaction.begin();
            for (int nIdx = 0; nIdx < subset.length; ++nIdx)
            {
                // Progress is reported before each unit with integer division; for 4 ids it
                // reports 0, 25, 50 and 75, then 100 after the loop.
                evac.setProgress(nIdx * 100 / subset.length, null);
                // A non-numeric id throws NumberFormatException, which the SQLException handler
                // does not catch; finally still ends the transaction.
                long lOid = Long.parseLong(subset[nIdx]);
                // Units already hidden for this user are skipped, so the same user and unit never
                // get a second mapping.
                if (!HiddenUnitMapping.isHidden(transaction, User.getThreadUser(), lOid)) {
                    HiddenUnitMapping mappingObj = GlobalInjectService.getService(HiddenUnitMapping.class);
                    mappingObj.setUnitId(lOid);
                    mappingObj.setUser(User.getThreadUser());
                    mappingObj.save(transaction);
                }
            }

            // do not let this finish super fast so that 
            // user has wonderful visual feedback of what we are doing.
            long lWaitPeriod = 1000;
            // The pause happens inside the transaction, so it stays open for that second before
            // the final progress update.
            try
            {
                Thread.sleep(lWaitPeriod);
            } 
            catch (InterruptedException e)
            {
                /* Ignoring since edge case */
            }
            
            evac.setProgress(100, null);
        }
        catch (SQLException sqle)
        {
            // On a SQL failure the error key goes to the callback and the transaction is marked
            // for rollback; apply returns null either way.
            evac.addError("errors.sql");
            transaction.setRollbackOnly();
            return null;
        }
        finally
        {
            // Always pairs with the begin above, on success and on failure.
            transaction.end();
        }

        return null;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isApplicable(Object obj) {
        try {
            // Objects that are not units count as applicable, and so does a unit whose hidden
            // check fails.
            if (!(obj instanceof Unit)) return true;
            return !((Unit)obj).isHidden();
        } catch (SQLException sqle) {
            return true;
        }
    }

    public int getMaxAllowed() {
        return Integer.MAX_VALUE;
    }

    public int getMinAllowed()
    {
        return 1;
    }

    public boolean isExclusive()
    {
        return false;
    }

    public void addData(String szKey, Object oValue)
    {
    }
}
