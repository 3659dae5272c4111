/*
 * Holds a method element's required name and optional numeric timeout, both read once in the
 * constructor.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import org.w3c.dom.Element;

class MethodMetaData
{
	private static final String TRACE_CONTEXT = "MethodMetaData";

	private String m_szName;
	/**
	 * -1 means no timeout was given; it stays so when the attribute is absent or empty.
	 */
	private long m_nTimeout = -1L;

	public MethodMetaData(Element elem) throws ExceptionConstructorFailed
	{
		m_szName = elem.getAttribute("name");
		if (m_szName == null || m_szName.length() == 0)
		{
			String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(elem, "name");
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}

		// An absent attribute reads as empty and keeps the default; "30" gives 30, while "30s"
		// fails parsing and aborts construction.
		String szTimeout = elem.getAttribute("timeout");
		try
		{
			if (szTimeout.length() > 0)
				m_nTimeout = Long.parseLong(szTimeout);
		}
		catch (NumberFormatException nf)
		{
			String szMsg = "The timeout attribute must be a number";
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, nf);
			throw new ExceptionConstructorFailed(szMsg, nf);
		}
	}

	String getName()
	{
		return m_szName;
	}

	long getTimeout()
	{
		return m_nTimeout;
	}
}
