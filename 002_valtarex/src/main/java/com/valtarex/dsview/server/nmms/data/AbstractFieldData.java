/*
 * Holds one configured field: its name attribute becomes the FieldName, and its accessibility
 * attribute fixes readability and writeability. Subclasses supply getFieldInfo and pass defaults
 * to isReadable and isWriteable.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;

import org.w3c.dom.Element;

public abstract class AbstractFieldData extends FieldName 
{
	/**
	 * Null means no recognised accessibility was configured, so the caller's default applies.
	 */
	private Boolean m_bReadable = null;
	private Boolean m_bWriteable = null;
	
	public AbstractFieldData(Element config)
	{
		super(config.getAttribute("name"));
		String szAccess = config.getAttribute("accessibility");
		// The match ignores case, so "RO" and "ro" both count; any other value, or an absent
		// attribute, leaves both flags null.
		if(szAccess.equalsIgnoreCase("ro"))
		{
			m_bReadable = Boolean.TRUE;
			m_bWriteable = Boolean.FALSE;
		}
		else if(szAccess.equalsIgnoreCase("wo"))
		{
			m_bReadable = Boolean.FALSE;
			m_bWriteable = Boolean.TRUE;
		}
		else if(szAccess.equalsIgnoreCase("rw"))
		{
			m_bReadable = Boolean.TRUE;
			m_bWriteable = Boolean.TRUE;
		}
	}
	
	protected abstract DataFieldInfo getFieldInfo();
	
	// the configured accessibility, if any, overrides the given default
	protected boolean isReadable(boolean bReadable)
	{
		if(m_bReadable != null)
			return m_bReadable.booleanValue();
		else
			return bReadable;
	}
	protected boolean isWriteable(boolean bWriteable)
	{
		if(m_bWriteable != null)
			return m_bWriteable.booleanValue();
		else
			return bWriteable;
	}
}
