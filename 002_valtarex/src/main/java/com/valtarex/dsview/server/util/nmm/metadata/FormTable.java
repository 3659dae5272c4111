/*
 * Wraps a table element of form metadata. The constructor requires a non-empty property attribute,
 * reads the optional deckId and customizeView attributes, and turns each controls or columns child
 * element into a Controls or FormColumns object. Each of these is kept in its own field and also
 * in an ordered children list. Any other child element aborts construction. The table registers
 * itself in a one-entry property map under its property value, which backs the AggregateElement
 * lookups. Once all metadata is loaded, resolveMetaDataReferences must be called to bind the deck
 * id to a DeckMetaData and to resolve the child controls; until then getDeckMetaData returns null.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Node wrapper that represent the form table element.
 */
public final class FormTable implements AggregateElement, MetaDataReferenceResolver
{
    public static final String TRACE_CONTEXT = "FormTable";

    private String m_sNmmId;

    private String m_sProperty;
    private String m_szCustomizeView;

    private FormColumns m_oColumns;
    private Controls m_oControls;

    /**
     * Maps property names to descendants. It is filled only by setPropertyMap, so it holds a
     * single entry: the table's own property mapped to this table.
     */
    private Map m_mapProperties;

    /**
     * Holds controls and columns in document order; getChildren exposes it read-only.
     */
    private List m_listChildren;
    private String m_szDeckId;
    private DeckMetaData m_deckMetaData;
    
    public String getDeckId()
    {
        // DOM getAttribute returns an empty string for a missing attribute, so an absent deckId is
        // reported as null here. resolveMetaDataReferences relies on that null to skip the deck
        // lookup.
        return m_szDeckId.length() == 0 ? null : m_szDeckId;
    }

    public String getCustomizeView()
    {
        // Uses the same empty-to-null mapping as getDeckId, for the customizeView attribute.
        return m_szCustomizeView.length() == 0 ? null : m_szCustomizeView;
    }

    public DeckMetaData getDeckMetaData()
    {
        // Null until resolveMetaDataReferences has run, and still null afterwards when no deckId
        // is set.
        return m_deckMetaData;
    }
    public Collection getChildControls()
    {
        // Without a controls child the table reports an empty immutable list instead of null, so
        // resolveMetaDataReferences can always pass the result to the helper.
        if (m_oControls != null)
        {
            return m_oControls.getChildren();
        }
        else
        {
            return Collections.EMPTY_LIST;
        }
    }

    public FormColumns getColumns()
    {
        return m_oColumns;
    }

    public FormTable(Element node, String nmmId) throws ExceptionConstructorFailed
    {
        // The collections must exist before the child loop adds to m_listChildren and before
        // setPropertyMap writes the map. setAttributes runs next, so an empty property fails
        // before any child is parsed.
        paramInitialize();
        setAttributes(node);
        m_sNmmId = nmmId;
        m_szDeckId = node.getAttribute("deckId");
        m_szCustomizeView = node.getAttribute("customizeView");
        
        Node aChild;
        String szTagName;
        String szMsg;

        NodeList children = node.getChildNodes();
        for (int size = 0; children != null && size < children.getLength(); size++)
        {
            aChild = children.item(size);
            // Text, comments and whitespace between tags are not elements and are skipped.
            if (aChild instanceof Element)
            {
                szTagName = ((Element) aChild).getNodeName();

                if (szTagName.equals("controls"))
                {
                    m_oControls = new Controls((Element) aChild, nmmId);
                    if (m_oControls != null)
                    {
                        m_listChildren.add(m_oControls);
                    }
                }
                else if (szTagName.equals("columns"))
                {
                    m_oColumns = new FormColumns((Element) aChild, m_sNmmId);
                    if (m_oColumns != null)
                    {
                        m_listChildren.add(m_oColumns);
                    }
                    else
                    {
                        szMsg = "A Table's columns must not be NULL.";
                        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                        throw new ExceptionConstructorFailed(TRACE_CONTEXT + " A table's columns must not be NULL.");
                    }
                }
                else
                {
                    // Detect new tag
                    szMsg = XmlSyntaxHelper.getUnrecognizedTagMsg(szTagName);
                    // A tag other than controls or columns makes the whole table fail rather than
                    // being ignored.
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                    throw new ExceptionConstructorFailed(szMsg);
                }
            }
        }

        // Runs last, after setAttributes has stored m_sProperty, so the map key is the validated
        // property.
        setPropertyMap();
    }

    /**
     * Returns the children of this table, e.g. its controls and columns.
     */
    public Collection getChildren()
    {
        return Collections.unmodifiableCollection(m_listChildren);
    }

    /**
     * Retrieves the table element's attributes and check their validity.
     */
    private void setAttributes(Element node) throws ExceptionConstructorFailed
    {
        m_sProperty = node.getAttribute("property");
        // getAttribute yields an empty string when the attribute is absent, so this check rejects
        // missing and empty property values alike.
        if (m_sProperty == null || m_sProperty.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(node, "property");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
    }

    private void paramInitialize()
    {
        m_listChildren = new LinkedList();
        m_mapProperties = new HashMap();
    }

    /**
     * Required by the AggregateElement interface.
     */
    public Object getDescendant(String property)
    {
        // Returns this table when property equals the table's own property value, otherwise null.
        return m_mapProperties.get(property);
    }

    /**
     * Required by the AggregateElement interface.
     */
    public boolean containsProperty(String property)
    {
        return m_mapProperties.containsKey(property);
    }

    /**
     * Required by the AggregateElement interface.
     */

    public java.util.Collection getPropertyNames()
    {
        return Collections.unmodifiableCollection(m_mapProperties.keySet());
    }

    /**
     * Required by the AggregateElement interface.
     */
    public String getKind()
    {
        return "table";
    }

    /**
     * Returns the form table’s attribute property as a String.
     */
    public String getProperty()
    {
        return m_sProperty;
    }

    protected Map getPropertyMap()
    {
        return m_mapProperties;
    }

    private void setPropertyMap() throws ExceptionConstructorFailed
    {
        // Example: property "ports" makes getDescendant("ports") return this table and
        // containsProperty("ports") return true.
        m_mapProperties.put(getProperty(), this);
    }

    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        // Skipped when deckId was absent or empty. Otherwise the id must name an entry in the
        // add-on's "decks" data, or resolution throws.
        if (getDeckId() != null)
        {
            // associate with the corresponding decksMetaData
            DecksMetaData dmd = (DecksMetaData) nmmAddOn.getXmlDataObject("decks");
            m_deckMetaData = dmd.getChild(m_szDeckId);
            if (m_deckMetaData == null)
            {
                String szMsg = "A DeckId " + getDeckId() + " Must have a DeckMetaData associated with.";
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                throw new ExceptionConstructorFailed(TRACE_CONTEXT + "A DeckId " + getDeckId() + " Must have a DeckMetaData associated with.");
            }
        }
        
        // associate control's metaDatas with the corresponding forms
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getChildControls());
    }
}
