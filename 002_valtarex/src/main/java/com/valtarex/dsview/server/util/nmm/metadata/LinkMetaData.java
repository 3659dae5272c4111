/*
 * Reads a link element's connection type and its comma-separated unit type and unit category
 * attributes, then checks them later against the types that the system or an add-on knows. The
 * constructor requires a non-empty add-on id, then fills the raw strings and the token lists
 * through parseLink. resolveMetaDataReferences must run afterwards, once an NmmAddOn exists,
 * because plugin-defined connection types can only be checked against that add-on. A missing id, a
 * parse failure or an invalid value is logged under the trace context and raised as
 * ExceptionConstructorFailed.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class LinkMetaData implements MetaDataReferenceResolver
{
	private static final String TRACE_CONTEXT = "LinkMetaData";
	public static final String ATTRIBUTE_CONNECTION_TYPE = "connectionType";
	public static final String ATTRIBUTE_UNIT_TYPES = "unitTypes";
	public static final String ATTRIBUTE_UNIT_CATEGORIES = "unitCategories";

	private String m_szNmmUniqueId;

	/**
	 * Starts null but is overwritten during parsing; DOM getAttribute returns an empty string, not
	 * null, for an absent attribute.
	 */
	public String m_szConnType = null;
	public String m_szUnitTypes = "";
	public String m_szUnitCategories = "";

	// not on xml
	public List m_listUnitTypes = new ArrayList();
	public List m_listUnitCategories = new ArrayList();

	public LinkMetaData(Element elem, String szNmmId) throws ExceptionConstructorFailed
	{
		m_szNmmUniqueId = szNmmId;
		
		// The id is checked before parsing, so a missing id fails without reading the element.
		if (m_szNmmUniqueId == null || m_szNmmUniqueId.length() == 0)
		{
			String szMsg = XmlSyntaxHelper.getMissingDataMsg(elem, "nmmId");
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}

		try
		{
			// Any ExceptionRequestFailed from the attribute parsers is rewrapped, so construction
			// only ever raises ExceptionConstructorFailed.
			parseLink(elem);
		}
		catch (ExceptionRequestFailed erf)
		{
			String szMsg = XmlSyntaxHelper.getParseErrorMsg("link");
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, erf);
			throw new ExceptionConstructorFailed(szMsg, erf);
		}
	}

	private void parseLink(Element elem) throws ExceptionRequestFailed
	{
		// connectionType
		parseConnTypeAttribute(elem);
		parseUnitTypesAttribute(elem);
		parseUnitCategoriesAttribute(elem);
	}

	private void parseConnTypeAttribute(Element elem) throws ExceptionRequestFailed
	{
		m_szConnType = elem.getAttribute(ATTRIBUTE_CONNECTION_TYPE);
	}

	private void parseUnitTypesAttribute(Element elem) throws ExceptionRequestFailed
	{
		m_szUnitTypes = elem.getAttribute(ATTRIBUTE_UNIT_TYPES);
		
		// Commas split the value and StringTokenizer drops empty tokens, so "a,,b" gives [a, b]
		// and an empty attribute adds nothing; spaces are kept, so "a, b" gives "a" and " b".
		StringTokenizer st = new StringTokenizer(m_szUnitTypes, ",");
		while (st.hasMoreTokens())
		{
			String szUnitType = st.nextToken();
			m_listUnitTypes.add(szUnitType);
		}
	}
	
	private void parseUnitCategoriesAttribute(Element elem) throws ExceptionRequestFailed
	{
		m_szUnitCategories = elem.getAttribute(ATTRIBUTE_UNIT_CATEGORIES);
		
		StringTokenizer st = new StringTokenizer(m_szUnitCategories, ",");
		while (st.hasMoreTokens())
		{
			String szUnitCategory = st.nextToken();
			m_listUnitCategories.add(szUnitCategory);
		}
	}

	private boolean isValidConnType(NmmAddOn nmmAddOn, String szConnType)
	{
		boolean bValid = false;
		// System-defined types are checked first, and the add-on is consulted only when the system
		// does not know the type.
		if (TypeUtil.isConnTypeDefinedBySystem(szConnType))
			bValid = true;
		else
		{
			if (TypeUtil.isConnTypeDefinedByPlugin(szConnType, nmmAddOn))
				bValid = true;
		}

		return bValid;
	}
	
	private boolean isValidUnitTypes(List listUnitTypes)
	{
		// Starts true so an empty list is valid; the first unknown type returns false at once.
		boolean bValid = true;
		
		for (Iterator iter = listUnitTypes.iterator(); iter.hasNext();)
		{
			String szUnitType = (String) iter.next();
			if (TypeUtil.isValidUnitType(szUnitType))
				bValid = true;
			else
				return false;
		}
		
		return bValid;
	}
	
	private boolean isValidUnitCategories(List listUnitCategories)
	{
		// Same rule as for unit types: an empty list passes and the first unknown category fails.
		boolean bValid = true;
		
		for (Iterator iter = listUnitCategories.iterator(); iter.hasNext();)
		{
			String szUnitCategory = (String) iter.next();
			if (TypeUtil.isValidUnitCategory(szUnitCategory))
				bValid = true;
			else
				return false;
		}
		
		return bValid;
	}

	public String getConnType()
	{
		return m_szConnType;
	}
	
	public List getUnitTypes()
	{
		return m_listUnitTypes;
	}
	
	public List getUnitCategories()
	{
		return m_listUnitCategories;
	}

	@Override
	public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
	{
		String szConnType = getConnType();
		// An absent attribute is stored as an empty string, so it reaches the validity check below
		// rather than being skipped.
		if (szConnType != null)
		{
			// bad data in plugin
			if (!isValidConnType(nmmAddOn, szConnType))
			{
				String szMsg = XmlSyntaxHelper.getInvalidDataMsg(ATTRIBUTE_CONNECTION_TYPE, m_szConnType);
				DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
				throw new ExceptionConstructorFailed(szMsg);
			}
		}
		
		// Checks run in the order connection type, unit types, unit categories; the first failure
		// throws, and the message shows the whole raw attribute string rather than the single bad
		// token.
		List listUnitTypes = getUnitTypes();
		if (!isValidUnitTypes(listUnitTypes))
		{
			String szMsg = XmlSyntaxHelper.getInvalidDataMsg(ATTRIBUTE_UNIT_TYPES, m_szUnitTypes);
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}
		
		List listUnitCategories = getUnitCategories();
		if (!isValidUnitCategories(listUnitCategories))
		{
			String szMsg = XmlSyntaxHelper.getInvalidDataMsg(ATTRIBUTE_UNIT_CATEGORIES, m_szUnitCategories);
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}
	}
}
