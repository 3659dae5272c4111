package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a <form> element. Its tables, sections, prompts and controls are kept in document order
 * in the children list, and their property names are merged into one form-wide map that must have
 * no duplicate keys.
 */
public final class
FormMetaData implements AggregateElement,
                        MetaDataReferenceResolver
{
    /**
     * Identifies this class. This is a trace context string.
     */
    public static final String TRACE_CONTEXT = "FormMetaData";

    /**
     * The form identifier.
     */
    private String m_sFormId;

    /**
     * The string unique to this command's host NMM add-on's XML file.
     */
    private String m_sNmmId;

    /**
     * Map of properties in this form, key is the property name, value is
     * the element holding it.
     */
    private Map m_mapProperties;

    /**
     * List of all prompts.
     */
    private List m_listPrompt;

    /**
     * List of all sections.
     */
    private List m_listSection;

    /**
     * Map of controls data in this form, key is the control id, value
     * is the control data.
     */
    private Map m_mapControlMap;
    /**
     * All table forms contained by this form.
     */
    private List m_listTable;

    /**
     * The <code>FormElement</code> elements in this form.
     */
    private List m_listChildren;

    /**
     * Constructs the object from its DOM representation.
     *
     * @param node The DOM <code>&lt;form&gt;</code> node
     * @param nmmId The string unique to this add-on's XML file
     */
    public
    FormMetaData( Element node, String nmmId ) throws ExceptionConstructorFailed
    {
        String szTagName =
            node.getTagName();

        // The root tag is checked before anything else, so a wrong element fails before any child
        // is built.
        if( szTagName.equals( "form" ) == false )
        {
            String szMsg =
                XmlSyntaxHelper.getInvalidTagMsg( "form", szTagName );

            DebugHelper.showErrorMsg(
                TRACE_CONTEXT,
                szMsg );

            throw new ExceptionConstructorFailed(
                        szMsg );
        }

        // Collections must exist before the children are added
        paramInitialize();

        // A missing formId attribute yields an empty string, not null, as getAttribute does for
        // absent attributes.
        setAttributes( node );

        m_sNmmId =
            nmmId;

        // Fetch the other elements contained within this element.
        NodeList children =
            node.getChildNodes();

        // Unknown child tags are silently ignored here, unlike in FormColumns and FormPrompt,
        // which reject them.
        for( int size = 0;
             children != null && size < children.getLength();
             size++ )
        {
            Node aChild =
                children.item( size );

            if( aChild instanceof Element )
            {
                String childTagName =
                    aChild.getNodeName();

                if( childTagName.equals( "table" ) )
                {
                    FormTable aTable =
                        new FormTable( (Element)aChild,
                                       m_sNmmId );

                    if( aTable != null )
                    {
                        m_listTable.add(
                            aTable );

                        m_listChildren.add(
                            aTable );
                    }
                } else if ( childTagName.equals( "section" ) )
                {
                    FormSection aSection =
                        new FormSection( (Element)aChild,
                                         m_sNmmId );

                    if( aSection != null )
                    {
                        m_listSection.add(
                            aSection );

                        m_listChildren.add(
                            aSection );
                    }
                } else if ( childTagName.equals( "prompt" ) )
                {
                    FormPrompt aPrompt =
                        new FormPrompt( (Element)aChild,
                                        m_sNmmId );
                    if( aPrompt != null )
                    {
                        m_listPrompt.add(
                            aPrompt );

                        m_listChildren.add(
                            aPrompt );
                    }
                } else if ( childTagName.equals( "control" ) )
                {
                    ControlMetaData aControl =
                        new ControlMetaData( (Element)aChild,
                                             m_sNmmId );

                    if( aControl != null )
                    {
                        m_listChildren.add(
                            aControl );

                        // A later control with the same id replaces the earlier one in the map.
                        // Both stay in the children list.
                        m_mapControlMap.put(
                            aControl.getId(),
                            aControl );
                    }
                }
            }
        }
        // This must run after the loop, because it reads the section, table and prompt lists that
        // the loop fills.
        setPropertyMap();
    }

    /**
     * Sets the attributes for this element.
     *
     * @param node The DOM <code>&lt;form&gt;</code> node
     */
    private void
    setAttributes( Element node ) throws ExceptionConstructorFailed
    {
        m_sFormId =
            node.getAttribute(
                "formId" );
    }

    /**
     * Initializes all the collections
     *
     */
    private void
    paramInitialize( )
    {
        // m_listPrompt is assigned twice in this method; the second ArrayList replaces the first
        // before any use.
        m_listPrompt =
            new ArrayList();

        m_mapProperties =
            new HashMap();

        m_listPrompt =
            new ArrayList();

        m_listSection =
            new ArrayList();

        m_mapControlMap =
            new HashMap();

        m_listTable =
            new ArrayList();

        m_listChildren =
            new LinkedList();
    }
    /**
     * Gets the child elements this object contains.
     *
     * @return Collection of child elements
     */
    public Collection
    getChildren()
    {
        return Collections.unmodifiableList(
            m_listChildren );
    }

    /**
     * Gets the descendant element associated with the given property identifier.
     *
     * @param property
     *            The property of the element to retrieve.
     * @return The element associated with the given property; <code>null</code> if no corresponding element.
     */
    public Object
    getDescendant(
        String property )
    {
        return( m_mapProperties.get(
                    property ) );
    }

    /**
     * Checks whether this group contains the given property.
     *
     * @param property
     *            The property with the value to check
     * @return <code>true</code> if the property is present; <code>false</code> otherwise
     */
    public boolean
    containsProperty(
        String property )
    {
        return( m_mapProperties.containsKey(
                    property ) );
    }

    /**
     * Gets a collection of properties that describe all properties present in this element.
     *
     * @return Unmodifiable collection of property names.
     */
    public Collection
    getPropertyNames()
    {
        // Use unmodifiable set of the keys as property names.
        return Collections.unmodifiableSet(
            m_mapProperties.keySet() );
    }

    /**
     * Gets the kind of element this collection represents.
     *
     * @return The string "form"
     */
    public String
    getKind()
    {
        return( "form" );
    }

    /**
     * Sets the map of property of all the sections, tables and prompts
     *
     */
    private void
    setPropertyMap() throws ExceptionConstructorFailed
    {
        // The merge order is sections, then tables, then prompts. The first duplicate key met in
        // that order raises the error, so reordering changes which clash is reported, not whether
        // one is.
        Iterator iter =
            null;

        if ( m_listSection != null  )
        {
            // Iterate over all the sections
            Iterator secIter =
                m_listSection.iterator();

            while ( secIter.hasNext() )
            {
                FormSection aSection =
                    (FormSection)secIter.next();

                iter =
                    aSection.getPropertyMap().entrySet().iterator();

                while ( iter.hasNext() )
                {
                    Map.Entry me =
                        (Map.Entry)iter.next();

                    // Check the value has to be unique in the Form.
                    if( m_mapProperties.containsKey( me.getKey() ) )
                    {
                        String szMsg =
                            XmlSyntaxHelper.getUniqueValueMsg(
                                (String)me.getKey(),
                                (String)me.getValue() );

                        DebugHelper.showErrorMsg(
                            TRACE_CONTEXT,
                            szMsg );

                        throw new ExceptionConstructorFailed(
                            szMsg );
                    }

                    m_mapProperties.put(
                        me.getKey(),
                        me.getValue() );
                }
            }
        }

        if ( m_listTable != null  )
        {
            // Iterate over all the tables
            Iterator tableIter =
                m_listTable.iterator();

            while ( tableIter.hasNext() )
            {
                FormTable aTable =
                    (FormTable)tableIter.next();

                iter =
                    aTable.getPropertyMap().entrySet().iterator();

                while ( iter.hasNext() )
                {
                    Map.Entry me =
                        (Map.Entry)iter.next();

                    // Check the value has to be unique
                    if( m_mapProperties.containsKey( me.getKey() ) )
                    {
                        String szMsg =
                            XmlSyntaxHelper.getUniqueValueMsg(
                                (String)me.getKey(),
                                (String)me.getValue() );

                        DebugHelper.showErrorMsg(
                            TRACE_CONTEXT,
                            szMsg );

                        throw new ExceptionConstructorFailed(
                            szMsg );
                    }

                    m_mapProperties.put(
                        me.getKey(),
                        me.getValue() );
                }
            }
        }

        if ( m_listPrompt != null  )
        {
            // Iterate over all the prompts
            Iterator promptIter =
                m_listPrompt.iterator();

            while ( promptIter.hasNext() )
            {
                FormPrompt aPrompt =
                    (FormPrompt)promptIter.next();

                iter =
                    aPrompt.getPropertyMap().entrySet().iterator();

                while ( iter.hasNext() )
                {
                    Map.Entry me =
                        (Map.Entry)iter.next();

                    // Check the value has to be unique
                    if( m_mapProperties.containsKey( me.getKey() ) )
                    {
                        String szMsg =
                            XmlSyntaxHelper.getUniqueValueMsg(
                                (String)me.getKey(),
                                (String)me.getValue() );

                        DebugHelper.showErrorMsg(
                            TRACE_CONTEXT,
                            szMsg );

                        throw new ExceptionConstructorFailed(
                            szMsg );
                    }

                    m_mapProperties.put(
                        me.getKey(),
                        me.getValue() );
                }
            }
        }
    }

    /**
     * Returns the form identifier
     *
     * @return The form identifier
     */
    public String
    getFormId()
    {
        return m_sFormId;
    }

    public List
    getTableList()
    {
        // This returns the internal list itself, not a read-only view, so changes by a caller
        // affect this form.
        return m_listTable;
    }

    /**
     * Resolves all of the record ID references with their actual meta-data.
     *
     * @param nmmAddOn
     *            The NMM add-on that contains the form.
     */
    public void
    resolveMetaDataReferences(
        NmmAddOn nmmAddOn ) throws ExceptionConstructorFailed
    {
        // Delegates over the read-only children list, so controls, tables, sections and prompts
        // are all passed to the helper in document order.
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(
            nmmAddOn,
            getChildren() );
    }
}
