/*
 * Collects the link elements of a hidden-links element as LinkMetaData objects, and records the
 * conn type of each link that has one, so callers can ask which conn types are to be hidden.
 * Construction needs a non-empty nmm id. A link that fails to build becomes ExceptionRequestFailed
 * inside parseHiddenLinks and is rewrapped as ExceptionConstructorFailed in the constructor, so
 * callers only see the latter. resolveMetaDataReferences later hands every parsed link to the
 * shared resolver helper.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to hold the list of link meta data of the hidden links.
 *
 */
public class HiddenLinksMetaData implements MetaDataReferenceResolver
{
    private static final String TRACE_CONTEXT = "HiddenLinksMetaData";
    private String      m_szNmmUniqueId;
    /**
     * All parsed links in document order; this is the input to resolveMetaDataReferences.
     */
    private List        m_listLinkMetaData = new ArrayList();
    // This holds the conn types of the ports that are to be hidden
    private List        m_listConnTypesToHide = new ArrayList();

    public HiddenLinksMetaData(Element elem, String szNmmId) throws ExceptionConstructorFailed
    {
        m_szNmmUniqueId = szNmmId;
        // Checked before parsing because every LinkMetaData is built with this id.
        if (m_szNmmUniqueId == null || m_szNmmUniqueId.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getMissingDataMsg(elem, "nmmId");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        try
        {
            parseHiddenLinks(elem);
        }
        catch(ExceptionRequestFailed erf)
        {
            String szMsg = XmlSyntaxHelper.getParseErrorMsg("hiddenLinks");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, erf);
            throw new ExceptionConstructorFailed(szMsg, erf);
        }
    }

    private void parseHiddenLinks(Element elem) throws ExceptionRequestFailed
    {
        List listHiddenLinksMetaData = new ArrayList();
        Element childElement;
        Node node;
        NodeList nodeList = elem.getChildNodes();

        for(int nIdx = 0; nIdx < nodeList.getLength(); ++nIdx)
        {
            node = nodeList.item(nIdx);
            if(node instanceof Element)
            {
                childElement = (Element)node;
                String szTagName = childElement.getTagName();
                try
                {
                    // Only link elements are read; any other child element is passed over without
                    // error.
                    if(szTagName.equals("link"))
                    {
                        LinkMetaData lmd = new LinkMetaData(childElement, m_szNmmUniqueId);
                        m_listLinkMetaData.add(lmd);
                        String szConnType = lmd.getConnType();
                        // Links without a conn type stay in the link list but add nothing here, so
                        // this list can be shorter than m_listLinkMetaData.
                        if(szConnType != null)
                        {
                            m_listConnTypesToHide.add(szConnType);
                        }
                    }
                }
                catch(ExceptionConstructorFailed ecf)
                {
                    String szMsg = XmlSyntaxHelper.getParseErrorMsg(szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                    throw new ExceptionRequestFailed(szMsg, ecf);
                }
            }
        }
    }

    /**
     * Returns the list of conn types that the port to be hidden has.
     * @return The list of conn types
     */
    public List getConnTypesToHide()
    {
        // Returns the field itself, which is filled once during construction.
        return m_listConnTypesToHide;
    }

    /**
     * Will resolve the links of the metadata.
     */
    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        List listResolveMetaData = new ArrayList();
        // Copies the links into a fresh list before handing them to the helper.
        listResolveMetaData.addAll(m_listLinkMetaData);
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, listResolveMetaData);
    }
}
