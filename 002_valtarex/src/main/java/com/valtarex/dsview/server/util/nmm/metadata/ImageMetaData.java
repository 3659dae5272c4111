/*
 * Holds one image entry read from an element and requires non-empty key and name attributes.
 * Images looks up these entries by key within an image set.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import org.w3c.dom.Element;

public class ImageMetaData
{
    private static final String TRACE_CONTEXT = "Image";
    private String              m_sKey;
    private String              m_sName;

    public ImageMetaData(Element elem) throws ExceptionConstructorFailed
    {
        // getAttribute yields an empty string for a missing attribute, so both checks reject
        // missing and empty values alike. key is checked before name, so it is reported first.
        m_sKey = elem.getAttribute("key");
        if(m_sKey == null || m_sKey.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(elem, "key");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }

        m_sName = elem.getAttribute("name");
        if(m_sName == null || m_sName.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(elem, "name");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
    }

    public String getKey() { return m_sKey; }
    public String getName() { return m_sName; }
}
