/*
 * Holds one help entry read from a help element. Its key, description, label, version and index
 * attributes must all be present and non-empty, or construction fails. Description and label are
 * stored as resource identifiers: on every call their getters combine them with the nmm id through
 * NmmHelper.getUniqueDataId and look the result up in the DSView resource bundle. Instances sort
 * by their translated labels, ignoring case. The full path is not read from the element; callers
 * set it after construction.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class HelpMetaData implements Comparable
{
    public static final String TRACE_CONTEXT = "HelpMetaData";

    private String m_szKey;
    private String m_szDescription;
    private String m_szLabel;
    private String m_szIndex;
    private String m_szVersion;
    /**
     * Combined with description and label to build the resource bundle keys.
     */
    private String m_szNmmUniqueId;
    /**
     * Null until setFullPath is called.
     */
    private String m_szFullPath;

    public HelpMetaData(Element helpElement, String nmmUniqueId) throws ExceptionConstructorFailed
    {
        String szTagName;
        String szMsg;
        m_szNmmUniqueId = nmmUniqueId;
        szTagName = helpElement.getTagName();
        if (!szTagName.equals("help"))
        {
            // Detect new tag
            szMsg = XmlSyntaxHelper.getInvalidTagMsg("help", szTagName);
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        // getAttribute returns an empty string when the attribute is absent, so each check below
        // treats a missing attribute the same as an empty one.
        m_szKey = helpElement.getAttribute("key");
        if (m_szKey == null || m_szKey.length() == 0)
        {
            szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(helpElement, "key");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        m_szDescription = helpElement.getAttribute("description");
        if (m_szDescription == null || m_szDescription.length() == 0)
        {
            szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(helpElement, "description");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        m_szLabel = helpElement.getAttribute("label");
        if (m_szLabel == null || m_szLabel.length() == 0)
        {
            szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(helpElement, "label");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        m_szVersion = helpElement.getAttribute("version");
        if (m_szVersion == null || m_szVersion.length() == 0)
        {
            szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(helpElement, "version");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        m_szIndex = helpElement.getAttribute("index");
        if (m_szIndex == null || m_szIndex.length() == 0)
        {
            szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(helpElement, "index");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
    }

    public String getKey()
    {
        return m_szKey;
    }

    public String getDescription()
    {
        String helpString = null;
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // ResourceBundle.getString throws MissingResourceException if the combined key has no
        // entry, so a missing translation fails here, not in the constructor.
        helpString = rb.getString(NmmHelper.getUniqueDataId(m_szNmmUniqueId, m_szDescription));
        String appends = rb.getString("help.plugin.postfix");
        // The shared help.plugin.postfix text is appended after one space: description text X and
        // postfix Y give "X Y".
        helpString = helpString + " " + appends;
        return helpString;
    }

    public String getLabel()
    {
        String helpString = null;
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Works like getDescription but adds no postfix; this translated label is what compareTo
        // sorts on.
        helpString = rb.getString(NmmHelper.getUniqueDataId(m_szNmmUniqueId, m_szLabel));
        return helpString;
    }

    public String getVersion()
    {
        return m_szVersion;
    }

    public String getIndex()
    {
        return m_szIndex;
    }

    public void setFullPath(String index)
    {
        // Stores the given value as is, with no check.
        m_szFullPath = index;
    }

    public String getFullPath()
    {
        return m_szFullPath;
    }

    /**
     * Compares this object to the specified object by their labels, ignoring case.
     * 
     * @param anotherHelpMetaData
     *            the object to compare to.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater 
     * than the specified object.
     * @throws ClassCastException if the specified object is not an instance of the <b>HelpMetaData</b>.
     */
    public int compareTo(Object anotherHelpMetaData) throws ClassCastException
    {
        if (!(anotherHelpMetaData instanceof HelpMetaData))
        {
            throw new ClassCastException("A HelpMetaData object expected.");
        }

        int indexOfThisObject=0;
        int indexOfTheOtherObject=0;
        List lToSort = new ArrayList<String>();

        // Both translated labels go into a two-element list, the other object's label first, and
        // the list is sorted case-insensitively. Where each label lands after sorting decides the
        // result. Each comparison looks up every label in the bundle twice.
        lToSort.add(((HelpMetaData) anotherHelpMetaData).getLabel());
        lToSort.add(this.getLabel());

        // Case-insensitive sort
        Collections.sort(lToSort, String.CASE_INSENSITIVE_ORDER);

        // indexOf matches with equals, so each position is 0 or 1 and the difference is -1, 0 or
        // 1. Example: this label "beta" and other label "Alpha" sort to [Alpha, beta], giving 1 -
        // 0 = 1. Identical labels both resolve to index 0 and give 0.
        indexOfThisObject = lToSort.indexOf(this.getLabel());
        indexOfTheOtherObject = lToSort.indexOf(((HelpMetaData) anotherHelpMetaData).getLabel());

        return (indexOfThisObject - indexOfTheOtherObject);
    }
}
