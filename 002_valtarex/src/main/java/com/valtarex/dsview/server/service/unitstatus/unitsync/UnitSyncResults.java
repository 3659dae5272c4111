package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.model.ConnectionPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to keep track of the results of unit sync operations
 * 
 */
public class UnitSyncResults
{
    /**
     * Results are kept in the order they are added; duplicates are allowed and nothing is ever
     * removed.
     */
    public static final String TRACE_CONTEXT = "UnitSyncResults";

    // keep a list of all actions and their results
    private List m_listResults = new ArrayList();

    /**
     * Adds a result to the results list.
     * 
     * @param usar
     *            - UnitSyncActionResult
     */
    public void addResult(UnitSyncActionResult usar)
    {
        m_listResults.add(usar);
    }

    /**
     * Adds a result to the results list.
     * 
     * @param lUnitOid -
     *            unit oid
     * @param nResultCode -
     *            result code
     */
    public void addResult(long lUnitOid, int nResultCode)
    {
        // Uses a null path, action id -1 and an empty description, so these results match
        // getResults(-1).
        addResult(lUnitOid, null, -1, "", nResultCode);
    }

    /**
     * Adds a result to the results list.
     * 
     * @param lUnitOid -
     *            unit oid
     * @param nActionId -
     *            action id
     * @param szDesc -
     *            description
     * @param nResultCode -
     *            result code
     */
    public void addResult(long lUnitOid, int nActionId, String szDesc, int nResultCode)
    {
        // This overload stores a null connection path.
        addResult(lUnitOid, null, nActionId, szDesc, nResultCode);
    }

    /**
     * Adds a result to the results list.
     * 
     * @param lUnitOid -
     *            unit oid
     * @param connPath -
     *            connection path
     * @param nActionId -
     *            action id
     * @param szDesc -
     *            description
     * @param nResultCode -
     *            result code
     */
    public void addResult(long lUnitOid, ConnectionPath connPath, int nActionId, String szDesc, int nResultCode)
    {
        UnitSyncActionResult usar = new UnitSyncActionResult(lUnitOid, connPath, nActionId, szDesc, nResultCode);
        m_listResults.add(usar);
    }

    /**
     * Gets all the results.
     * 
     * @return List
     */
    public List getResults()
    {
        // Returns the internal list, not a copy, so changes made by the caller change these
        // results.
        return m_listResults;
    }

    /**
     * Gets all the results for the specified unit id.
     * 
     * @param lUnitOid - unit oid
     * @return List
     */
    public List getResults(long lUnitOid)
    {
        List resultList = new ArrayList();
        Iterator iterResults = m_listResults.iterator();
        UnitSyncActionResult usar;
        while (iterResults.hasNext())
        {
            usar = (UnitSyncActionResult) iterResults.next();
            if (usar.getUnitOid() == lUnitOid)
            {
                resultList.add(usar);
            }
        }
        return resultList;
    }

    /**
     * Gets all the results for the specified action id.
     * 
     * @param nActionId - action id
     * @return List
     */
    public List getResults(int nActionId)
    {
        List resultList = new ArrayList();
        Iterator iterResults = m_listResults.iterator();
        UnitSyncActionResult usar;
        while (iterResults.hasNext())
        {
            usar = (UnitSyncActionResult) iterResults.next();
            if (usar.getActionId() == nActionId)
            {
                resultList.add(usar);
            }
        }
        return resultList;
    }

    /**
     * Returns true if there was an error.
     * 
     * @return boolean
     */
    public boolean hasError()
    {
        // Stops at the first failed result; an empty list reports no error.
        Iterator iterResults = m_listResults.iterator();
        UnitSyncActionResult usar;
        while (iterResults.hasNext())
        {
            usar = (UnitSyncActionResult) iterResults.next();
            if (usar.isFailed())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the total number of successful actions
     * 
     * @return int
     */
    public int getTotalSuccessful()
    {
        int nTotal = 0;
        Iterator iterResults = m_listResults.iterator();
        UnitSyncActionResult usar;
        while (iterResults.hasNext())
        {
            usar = (UnitSyncActionResult) iterResults.next();
            if (usar.isSuccessful())
            {
                nTotal++;
            }
        }
        return nTotal;
    }

    /**
     * Gets the total number of failed actions
     * 
     * @return int
     */
    public int getTotalFailed()
    {
        int nTotal = 0;
        Iterator iterResults = m_listResults.iterator();
        UnitSyncActionResult usar;
        while (iterResults.hasNext())
        {
            usar = (UnitSyncActionResult) iterResults.next();
            if (usar.isFailed())
            {
                nTotal++;
            }
        }
        return nTotal;
    }
}
