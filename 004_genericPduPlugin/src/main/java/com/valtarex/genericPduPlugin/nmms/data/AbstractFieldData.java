/*
 * Holds a configured field's name and optional read and write flags taken from its "accessibility"
 * attribute. "ro", "wo" and "rw" match in any case; any other value leaves both flags null.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;

import org.w3c.dom.Element;

public abstract class AbstractFieldData extends FieldName
{
    public AbstractFieldData(Element config)
    {
        super(config.getAttribute("name"));
        String szAccess = config.getAttribute("accessibility");
        if (szAccess.equalsIgnoreCase("ro"))
        {
            m_bReadable = Boolean.TRUE;
            m_bWriteable = Boolean.FALSE;
        }
        else  if (szAccess.equalsIgnoreCase("wo"))
        {
            m_bReadable = Boolean.FALSE;
            m_bWriteable = Boolean.TRUE;
        }
        else if (szAccess.equalsIgnoreCase("rw"))
        {
            m_bReadable = Boolean.TRUE;
            m_bWriteable = Boolean.TRUE;
        }
    }

    protected abstract DataFieldInfo getFieldInfo();

    /**
     * The configured flag overrides the caller's default. For example, with "RO",
     * isWriteable(true) returns false, while with an unrecognised value it returns true.
     */
    protected boolean isReadable(boolean bReadable)
    {
        if (m_bReadable != null)
        {
            return m_bReadable.booleanValue();
        }
        return bReadable;
    }

    protected boolean isWriteable(boolean bWriteable)
    {
        if (m_bWriteable != null)
        {
            return m_bWriteable.booleanValue();
        }
        return bWriteable;
    }

    private Boolean m_bReadable = null;
    private Boolean m_bWriteable = null;
}
