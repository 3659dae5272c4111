/*
 * Reads a results document laid out as DelegateLock.addResults writes it, finding the result
 * element whose target-guid attribute equals the given guid. From that element it returns either
 * its properties, through TaskDelegateService, or its status attribute parsed as an int.
 */
package com.valtarex.dsview.server.service.delegate;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DelegateResults
{
	Document m_docResults = null;
	
	public DelegateResults(Document docResults)
	{
		m_docResults = docResults;
	}

	public Properties getProperties(String szGuid)
	{
		Element elStatus = XmlHelper.getChildElement
			(	m_docResults.getDocumentElement(),
				"result",
				"target-guid",
				szGuid);

		return TaskDelegateService.getInstance().getProperties(elStatus);
	}
	
	public int getStatus(String szGuid)
	{
		Element elStatus = XmlHelper.getChildElement
			(	m_docResults.getDocumentElement(),
				"result",
				"target-guid",
				szGuid);

		// The status attribute holds Integer.toString of the context status, so parseInt restores
		// the same number.
		return Integer.parseInt(elStatus.getAttribute("status"));
	}
	
	public Document getDocument()
	{
		return m_docResults;
	}
}
