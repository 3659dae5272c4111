/*
 * Collects UnitSyncActionResult objects in the order they are added and answers queries over them.
 * Results can be filtered by unit oid or by action id, checked for any failure, and counted as
 * successes and failures. Every query walks the whole list, so its cost grows with the number of
 * stored results.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnitSyncResults
{
	public static final String TRACE_CONTEXT = "UnitSyncResults";
	
	private List m_listResults;
	
	public UnitSyncResults()
	{
		m_listResults = new ArrayList();
	}
	
	public void addResult(UnitSyncActionResult usar)
	{
		m_listResults.add(usar);
	}

	/**
	 * Stores only an oid and a code; the action id becomes -1 and the description empty, so
	 * getResults(-1) returns these entries.
	 */
	public void addResult(long lUnitOid, int nResultCode)
	{
		addResult(lUnitOid, null, -1, "", nResultCode);
	}

	public void addResult(long lUnitOid, int nActionId, String szDesc, int nResultCode)
	{
		addResult(lUnitOid, null, nActionId, szDesc, nResultCode);
	}

	public void addResult(long lUnitOid, ConnectionPath connPath, int nActionId, String szDesc, int nResultCode)
	{
		UnitSyncActionResult usar = new UnitSyncActionResult(lUnitOid, connPath, nActionId, szDesc, nResultCode);
		m_listResults.add(usar);
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List getResults()
	{
		return m_listResults;
	}

	/**
	 * Answer a list of UnitSyncActionResults by Unit's Oid.
	 * 
	 * @param lUnitOid
	 * @return List of UnitSyncActionResults
	 */
	public List getResults(long lUnitOid)
	{
		// A new list is built on each call; an oid with no matching results yields an empty list,
		// never null.
		List resultList = new ArrayList();
		Iterator iterResults = m_listResults.iterator();
		while(iterResults.hasNext())
		{
			UnitSyncActionResult usar = (UnitSyncActionResult)iterResults.next();
			if (usar.getUnitOid()==lUnitOid)
				resultList.add(usar);
		}
		return resultList; 
	}

	/**
	 * Answer a list of UnitSyncActionResults by action id.
	 * 
	 * @param nActionId
	 * @return List of UnitSyncActionResults
	 */
	public List getResults(int nActionId)
	{
		// An int argument selects this overload over the long one, so pass a long such as 42L to
		// filter by oid instead.
		List resultList = new ArrayList();
		Iterator iterResults = m_listResults.iterator();
		while(iterResults.hasNext())
		{
			UnitSyncActionResult usar = (UnitSyncActionResult)iterResults.next();
			if (usar.getActionId() == nActionId)
				resultList.add(usar);
		}
		return resultList; 
	}

	public boolean hasError()
	{
		Iterator iterResults = m_listResults.iterator();
		while(iterResults.hasNext())
		{
			UnitSyncActionResult usar = (UnitSyncActionResult)iterResults.next();
			// Stops at the first failed result; an empty list gives false.
			if (usar.isFailed())
				return true;
		}
		return false; 
	}
	
	public int getTotalSuccessful()
	{
		int nTotal = 0;
		Iterator iterResults = m_listResults.iterator();
		while(iterResults.hasNext())
		{
			UnitSyncActionResult usar = (UnitSyncActionResult)iterResults.next();
			// Results coded NO_ACTION_NECESSARY or -1 are counted by neither total, so successes
			// plus failures can be smaller than the list size.
			if (usar.isSuccessful())
				nTotal++;
		}
		return nTotal;
	}

	public int getTotalFailed()
	{
		int nTotal = 0;
		Iterator iterResults = m_listResults.iterator();
		while(iterResults.hasNext())
		{
			UnitSyncActionResult usar = (UnitSyncActionResult)iterResults.next();
			if (usar.isFailed())
				nTotal++;
		}
		return nTotal;
	}
}
