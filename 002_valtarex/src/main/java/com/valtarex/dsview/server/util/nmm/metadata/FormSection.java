package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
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
 * Parses a <section> element that holds prompts and controls. Its property map merges the maps of
 * its prompts only; controls add no properties.
 */
public final class
FormSection implements AggregateElement,
                       MetaDataReferenceResolver
{
    /**
     * Identifies this class. This is a trace context string.
     */
    public static final String TRACE_CONTEXT = "FormSection";

    /**
     * The string unique to this command's host NMM add-on's XML file.
     */
    private String m_sNmmId;

    /**
     * The section label.
     */
    private String m_sLabel;

    /**
     * The prompt and control elements in this section.
     */
    private List m_listChildren;

    /**
     * List of prompt contained in this sections.
     */
    private List m_listPrompt;

    /**
     * Controls associated with this form section.
     */
    private Map m_mapControls;

    /**
     * Properties present in this form section.
     */
    private Map m_mapProperties;

    /**
     * Constructs the object from its DOM representation.
     *
     * @param node The DOM <code>&lt;section&gt;</code> node
     * @param nmmId The string unique to this add-on's XML file
     * @exception ExceptionConstructorFailed 
     *           Raised if error occurs while constructing the class     
     */
    public
    FormSection( Element node, String nmmId ) throws ExceptionConstructorFailed
    {
        m_sNmmId =
            nmmId;

        // Collections must exist before the children are added
        paramInitialize();

        // The label check runs before any child is parsed, so a section without a label fails
        // without building its children.
        setAttributes( node );

        NodeList children =
            node.getChildNodes();

        for( int size = 0;
             children != null && size < children.getLength();
             size++ )
        {
            Node aChild =
                children.item( size );

            if( aChild instanceof Element )
            {
                // Unknown child tags are ignored here, unlike in FormPrompt.
                String szTagName =
                    aChild.getNodeName();

                // Check for children, if it is prompt
                if( szTagName.equals( "prompt" ) )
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
                // If it is controls    
                } else if ( szTagName.equals( "control" ) )
                {
                    ControlMetaData aControl =
                        new ControlMetaData( (Element)aChild,
                                             m_sNmmId );

                    if( aControl != null )
                    { 
                        // A duplicate control id silently replaces the earlier map entry. Both
                        // controls remain in the children list.
                        m_mapControls.put(
                            aControl.getId(),
                            aControl );
                        
                        m_listChildren.add(
                            aControl );
                    }
                }
            }
        }
        setPropertyMap();
    }

    /**
     * Sets the attributes for this element.
     *
     * @param node The DOM &lt;section&gt; node
     * @exception ExceptionConstructorFailed
     *          Raised if error occurs while constructing the class     
     */
    private void
    setAttributes( Element node ) throws ExceptionConstructorFailed
    {
        m_sLabel =
            node.getAttribute(
                "label" );

        // The label is required. An absent attribute gives an empty string and fails the same way
        // as an empty one.
        if( m_sLabel == null ||
            m_sLabel.length() == 0 )
        {
            String szMsg =
                XmlSyntaxHelper.getInvalidAttributeValueMsg(
                    node,
                    "label" );

            DebugHelper.showErrorMsg(
                TRACE_CONTEXT,
                szMsg );

            throw new ExceptionConstructorFailed(
                    szMsg );
        }
    }

    /**
     * Initializes all the collections
     *
     */
    private void
    paramInitialize(  )
    {
        m_mapControls =
            new HashMap();

        m_listPrompt =
            new ArrayList();

        m_listChildren =
            new LinkedList();

        m_mapProperties =
            new HashMap();
    }

    /**
     * Gets the child elements this object contains.
     *
     * @return Collection of the child elements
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
     * Gets the kind of element this collection represents ("section").
     *
     * @return The string "section"
     */
    public String
    getKind()
    {
        return( "section" );
    }

    /**
     * Gets the section label.
     *
     * @return The section label
     */
    public String
    getLabel()
    {
        // The label is looked up in the bundle on every call with no empty check. A missing key
        // raises MissingResourceException.
        return DSViewI18n.getResourceBundle().getString(
            NmmHelper.getUniqueDataId(
                m_sNmmId,
                m_sLabel ) );
    }

    /**
     * Builds the property map from the properties of all child prompts.
     *
     * @exception ExceptionConstructorFailed
     *          Raised if error occurs while constructing the class     
     */
    private void
    setPropertyMap() throws ExceptionConstructorFailed
    {
        Iterator iter =
            null;
        
        // Iterate through all the children and set the property map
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

                // Property value has to be unique in the Form.
                if( m_mapProperties.containsKey( me.getKey() ) )
                {
                    DebugHelper.showErrorMsg(
                        TRACE_CONTEXT,
                        "Property value has to be unique in the Form." );

                    throw new ExceptionConstructorFailed(
                        "FormSection Property value has to be unique in the Form." );
                }

                m_mapProperties.put(
                    me.getKey(),
                    me.getValue() );
            }
        }
    }

    /**
     * Accessor for the property map.
     *
     * @return A map containing this element's properties
     */
    protected Map
    getPropertyMap()
    {
        // This returns the live map that FormMetaData merges from.
        return m_mapProperties;
    }

    /**
     * Resolves all of the record ID references with their actual meta-data.
     *
     * @param nmmAddOn
     *            The NMM add-on that contains the section.
     * @exception ExceptionConstructorFailed
     *          Raised if error occurs while constructing the class     
     */
    public void
    resolveMetaDataReferences(
        NmmAddOn nmmAddOn ) throws ExceptionConstructorFailed
    {
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(
            nmmAddOn,
            getChildren() );
    }
}
