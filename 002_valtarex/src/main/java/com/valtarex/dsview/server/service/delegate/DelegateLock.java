/*
 * Tracks how many parties share a delegate run and collects their outcomes into one XML document
 * rooted at delegate-results. The reference count starts at 1, changes only under the object's own
 * lock and never drops below zero. addResults appends one result element per context, carrying
 * status, target guid and delegate name as attributes. The context's result properties are added
 * to that element through TaskDelegateService.
 */
package com.valtarex.dsview.server.service.delegate;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.lib.debug.Trace;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DelegateLock
{
	private int m_nRefCount;
	private Object m_oLock;
	private Document m_docResults;
	
	public DelegateLock()
	{
		m_oLock = new Object();
		m_nRefCount = 1;
		m_docResults = XmlHelper.createDocument("delegate-results");
	}
	
	public void incRefCount()
	{
		synchronized(m_oLock)
		{
			++m_nRefCount;
		}
	}
	
	public void decRefCount()
	{
		synchronized(m_oLock)
		{
			// Decrementing at zero leaves the count at zero, so extra releases cannot make it
			// negative.
			if (m_nRefCount > 0)
			{
				--m_nRefCount;
			}
			else
			{
				m_nRefCount = 0;
			}
		}
	}
	
	public int getRefCount()
	{
		synchronized(m_oLock)
		{
			return m_nRefCount;
		}
	}
	
	public void addResults(InterfaceDelegateContext dCtx)
	{
		Trace.logInfo( "DelegateLock:addResults",
				"guid: " + dCtx.getTargetGuid() 
				+ " oid: " + dCtx.getTaskOid()
				+ " status: " + dCtx.getStatus()
				+ " delegate: " + dCtx.getDelegateName());
		
		Element elRoot = m_docResults.getDocumentElement();
		// Each call adds a new element, so reporting the same context twice leaves two entries for
		// its target guid.
		Element elChild = XmlHelper.createChildElement(elRoot, "result");
		elChild.setAttribute("status",Integer.toString(dCtx.getStatus()));
		elChild.setAttribute("target-guid", dCtx.getTargetGuid());
		elChild.setAttribute("delegate-name", dCtx.getDelegateName());	
		TaskDelegateService.getInstance().addProperties(elChild, dCtx.getResults());
	}
	
	public Document getResults()
	{
		return m_docResults;
	}
}
