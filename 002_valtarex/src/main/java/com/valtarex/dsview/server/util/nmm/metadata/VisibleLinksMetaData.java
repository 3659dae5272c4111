package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses one visibleLinks element into its link metadata and derived lookups by connection type.
 */
public class VisibleLinksMetaData implements MetaDataReferenceResolver
{
    // Debug context
    private final static String TRACE_CONTEXT = "VisibleLinksMetaData";

    // Members
    private String m_szNmmUniqueId;
    private List m_listLinkMetaData = new ArrayList();
    private List m_listConnTypesToDisplay = new ArrayList();
    private Map m_mapUnitTypesToDisplay = new HashMap();
    private Map m_mapUnitCategoriesToDisplay = new HashMap();

    // Constructor
    public VisibleLinksMetaData(Element elem, String szNmmId) throws ExceptionConstructorFailed
    {
        // Save the NMM ID
        m_szNmmUniqueId = szNmmId;

        // Ensure the NMM ID is valid before proceeding
        if((m_szNmmUniqueId == null) || (m_szNmmUniqueId.length() == 0))
        {
            // The NMM ID is checked before parsing since every link is built with it.
            String szMsg = XmlSyntaxHelper.getMissingDataMsg(elem, "nmmId");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }

        try
        {
            // Parse the metaData for visible  links
            parseVisibleLinks(elem);
        }

        catch(ExceptionRequestFailed erf)
        {
            String szMsg = XmlSyntaxHelper.getParseErrorMsg("visibleLinks");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, erf);
            throw new ExceptionConstructorFailed(szMsg, erf);
        }
    }

    // Parse the metaData for visible links from the given
    // XML element
    private void parseVisibleLinks(Element elem) throws ExceptionRequestFailed
    {
        // Create a list to hold all the label key / index value pairs
        List listLabelKeys = new ArrayList();

        NodeList nodeList = elem.getChildNodes(); // List of child nodes

        // Loop through the child nodes
        for(int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
        {
            // Get the node at the current index in the list
            Node node = nodeList.item(nIdx);

            // Ensure the node is an element else continue
            if(!(node instanceof Element))
                continue;

            // Convert the node to an element
            Element childElement = (Element) node;

            // Get the tag name
            String szTagName = childElement.getTagName();

            try
            {
                // Handle the link data
                if(szTagName.equals("link"))
                {
                    // Parse the link data
                    LinkMetaData lmd =
                            new LinkMetaData(childElement, m_szNmmUniqueId);

                    // Add the link metaData to the list
                    m_listLinkMetaData.add(lmd);

                    // Get the link's connection type
                    String szConnType = lmd.getConnType();

                    // If the connection type is not null
                    if(szConnType != null)
                    {
                        // Add the connection type to the list
                        m_listConnTypesToDisplay.add(szConnType);

                        // Get the list of unit types for the link
                        List listUnitTypes = lmd.getUnitTypes();

                        // If the list contains unit types
                        if(listUnitTypes.size() > 0)
                            m_mapUnitTypesToDisplay.put(szConnType, listUnitTypes);

                        // Get the list of unit categories for the link
                        List listUnitCategories = lmd.getUnitCategories();

                        // If the list contains unit categories
                        if(listUnitCategories.size() > 0)
                            m_mapUnitCategoriesToDisplay.put(
                                    szConnType, listUnitCategories);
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

    // Get the connection types to be displayed
    public List getConnTypesToDisplay()
    {
        // Duplicate connection types are kept in order, one entry per link.
        return m_listConnTypesToDisplay;
    }

    // Get the unit types to be displayed
    public Map getUnitTypesToDisplay()
    {
        return m_mapUnitTypesToDisplay;
    }

    // Get the unit categories to be displayed
    public Map getUnitCategoriesToDisplay()
    {
        return m_mapUnitCategoriesToDisplay;
    }

    // (non-Javadoc)
    // @see
    // com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolver
    // #resolveMetaDataReferences(com.valtarex.dsview.server.service.nmm.NmmAddOn)
    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        List listResolveMetaData = new ArrayList();

        // Add the link metaData to the list
        listResolveMetaData.addAll(m_listLinkMetaData);

        // Resolve the metadata references
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, listResolveMetaData);
    }
}
