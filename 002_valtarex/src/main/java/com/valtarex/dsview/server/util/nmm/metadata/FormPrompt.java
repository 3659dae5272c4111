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
 * Parses a <prompt> element, which may nest prompts, controls and params. Its property map holds
 * the properties of every nested prompt plus its own, each mapped to the prompt that declares it.
 */
public class
FormPrompt implements AggregateElement,
                      MetaDataReferenceResolver
{

    /**
     * Identifies this class. This is a trace context string.
     */
    public static final String TRACE_CONTEXT = "FormPrompt";

    /**
     * The radiobox type control.
     */
    public static final String RADIO_BOX = "radiobox";

    /**
     * Classification of the prompt context.
     */
    private String m_sClassification;

    /**
     * Text attached with the prompt control.
     */
    private String m_sLabel;

    /**
     * Property present in the context.
     */
    private String m_sProperty;

    /**
     * Value associated with this prompt control.
     */
    private String m_sValue;

    /**
     * Minimum value associated with this prompt control.
     */
    private String m_sMin;

    /**
     * Maximum value associated with this prompt control.
     */
    private String m_sMax;

    /**
     * The string unique to this command's host NMM add-on's XML file.
     */
    private String m_sNmmId;

    /**
     * Position of the prompt among its siblings.
     * This is used for radiobox type control.
     */
    private int m_iPosition = -1;

    /**
     * The children elements contained in the prompt element.
     */
    private List m_listChildren;

    /**
     * List of params contained in prompt element.
     */
    private List m_listParams;

    /**
     * The prompt contained in the children of this prompt element.
     */
    private List m_listPrompt;

    /**
     * Controls associated with this prompt elements.
     */
    private Map m_mapControls;

    /**
     * Children property list.
     */
    private Map m_mapChildrenProperties;

    /**
     * This constructor create prompt elements
     *
     * @param promptNode Parsed node of the prompt tag in form file.
     * @param nmmId The string unique to this command's host NMM add-on's XML file.
     */
    public
    FormPrompt( Element promptNode, String nmmId ) throws ExceptionConstructorFailed
    {
        m_sNmmId =
            nmmId;

        // The collections must exist before parsing, because parsePromptNode adds to them.
        paramInitialize();
        parsePromptNode( promptNode );
    }

    /**
     * This initialize all the collections used
     *
     */
    private void
    paramInitialize(  )
    {
        m_listChildren =
            new LinkedList();

        m_listParams =
            new LinkedList();

        m_mapControls =
            new HashMap();

        m_mapChildrenProperties =
            new HashMap();

        m_listPrompt =
            new ArrayList();
    }

    /**
     * This method parse the prompt node for their children.
     *
     * @param promptNode The prompt element node.
     */
    private void
    parsePromptNode( Element promptNode ) throws ExceptionConstructorFailed
    {
        setAttributes( promptNode );

        // This counts only the nested prompts, not controls or params. For example, in prompt,
        // control, prompt the two prompts get positions 0 and 1.
        int childPosition =
            0;

        NodeList nodeList =
            promptNode.getChildNodes();

        for( int size = 0;
             nodeList != null && size < nodeList.getLength();
             size++ )
        {
            Node aNode =
                nodeList.item( size );

            if( aNode instanceof Element )
            {
                String szTagName =
                    aNode.getNodeName();

                if( szTagName.equals( "prompt" ) )
                {
                    // Nested prompts are fully built first, including their own property maps,
                    // before this prompt merges them in setPropertMap.
                    FormPrompt aPrompt =
                        new FormPrompt( (Element)aNode,
                                        m_sNmmId );
                    if( aPrompt != null )
                    {
                        // For Radio type, get the position of prompt
                        if ( getClassification() != null && getClassification().equals( RADIO_BOX ) )
                        {
                            aPrompt.setPosition( childPosition );
                            childPosition++;
                        }

                        m_listChildren.add(
                            aPrompt );

                        m_listPrompt.add(
                            aPrompt );
                    }
                } else if( szTagName.equals( "control" ) )
                {
                    ControlMetaData aControl =
                        new ControlMetaData( (Element)aNode,
                                             m_sNmmId );

                    if( aControl != null )
                    {
                        // Control IDs has to be unique in the Controls.
                        if( m_mapControls.containsKey(
                                aControl.getId() ) )
                        {
                            DebugHelper.showErrorMsg(
                                TRACE_CONTEXT,
                                "Control ID has to be unique in the Controls." );

                            throw new ExceptionConstructorFailed(
                                "FormPrompt Control ID has to be unique in the Controls." );
                        }

                        m_listChildren.add(
                            aControl );

                        m_mapControls.put(
                            aControl.getId(),
                            aControl );
                    }
                } else if( szTagName.equals( "param" ) )
                {
                    Object aParam =
                        ((Element)aNode).getAttribute( "value" );

                    // getAttribute returns an empty string rather than null for a missing value,
                    // so empty params are still added.
                    if( aParam != null )
                    {
                        m_listParams.add(
                            aParam );
                    }
                } else
                {
                    // Any tag other than prompt, control or param fails the whole construction.
                    String szMsg =
                        XmlSyntaxHelper.getUnrecognizedTagMsg(
                            szTagName );

                    DebugHelper.showErrorMsg(
                        TRACE_CONTEXT,
                        szMsg );

                    throw new ExceptionConstructorFailed(
                            szMsg );
                }
            }
        }
        setPropertMap();
    }

    /**
     * Sets the attributes for this element.
     *
     * @param node
     *            The DOM <code>&lt;prompt&gt;</code> node
     */
    private void
    setAttributes(
        Element node ) throws ExceptionConstructorFailed
    {
        m_sProperty =
            node.getAttribute(
                "property" );

        m_sValue =
            node.getAttribute(
                "value" );

        m_sClassification =
            node.getAttribute(
                "classification" );

        // The classification attribute is required. Empty or absent both fail, because
        // getAttribute returns an empty string when it is missing.
        if( m_sClassification == null ||
            m_sClassification.length() == 0 )
        {
            String szMsg =
                XmlSyntaxHelper.getInvalidAttributeValueMsg(
                    node,
                    "classification" );

            DebugHelper.showErrorMsg(
                TRACE_CONTEXT,
                szMsg );

            throw new ExceptionConstructorFailed(
                    szMsg );
        }

        m_sLabel =
            node.getAttribute(
                "label" );

        m_sMin =
            node.getAttribute(
                "min" );

        m_sMax =
            node.getAttribute(
                "max" );
    }

    /**
     * Returns the property attribute value of the prompt element
     *
     * @return -- The property names which can be a record for tables.
     */
    public String
    getProperty()
    {
        // An empty attribute is reported as null. m_sProperty is set from getAttribute in the
        // constructor, so it is non-null here.
        return( m_sProperty.length() == 0 ? null : m_sProperty );
    }

    /**
     * Gets the value attribute value of prompt element
     *
     * @return The value associated with this control
     */
    public String
    getValue()
    {
        return( m_sValue.length() == 0 ? null : m_sValue );
    }

    /**
     * Gets the classification associated with this prompt element
     *
     * @return classification value
     */
    public String
    getClassification()
    {
        return( m_sClassification );
    }

    /**
     * Gets the label associated with this prompt element
     *
     * @return The text attached with prompt element
     */
    public String
    getLabel()
    {
        String szLabel =
            null;

        // An empty label gives null without a bundle lookup. Otherwise the key is scoped by the
        // NMM id, and a missing key raises MissingResourceException.
        if( m_sLabel != null && m_sLabel.length() > 0 )
        {
            // Fetch internationalized string
            szLabel =
                DSViewI18n.getResourceBundle().getString(
                    NmmHelper.getUniqueDataId(
                        m_sNmmId,
                        m_sLabel ) );
        }

        return szLabel;

    }

    /**
     * Gets the minimum value
     *
     * @return The minimum value
     */
    public String
    getMin()
    {
         return( m_sMin.length() == 0 ? null : m_sMin );
    }

    public String
    getMax()
    {
        return( m_sMax.length() == 0 ? null : m_sMax );
    }

    /**
     * Gets the kind of element this collection represents.
     *
     * @return The kind of element this collection represents.
     */
    public String
    getKind()
    {
        return( "prompt" );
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
        return( m_mapChildrenProperties.containsKey(
                    property ) );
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
        return( m_mapChildrenProperties.get(
                    property ) );
    }

    /**
     * Gets the child elements this object contains.
     *
     * @return Collection of child elements
     */
    public Collection
    getChildren()
    {
        return( Collections.unmodifiableCollection(
                    m_listChildren ) );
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
            m_mapChildrenProperties.keySet() );
    }

    /**
     * Gets the property names of the descendants, excluding this prompt's own.
     *
     * @return The string containing the children names each separated by comma
     */
    public String
    getChildrensNames()
    {
        Collection names =
            getPropertyNames();

        StringBuffer namesPath =
            new StringBuffer();

        Iterator iter =
            names.iterator();

        boolean first =
            true;

        // This prompt's own property is in the same map, so it is filtered out by name. For
        // example, keys {a, b, self} give "a,b", in HashMap iteration order with no fixed
        // ordering.
        String prop =
            m_sProperty == null ? "" : m_sProperty;

        while( iter.hasNext() )
        {
            String aName =
                (String)iter.next();

            if( aName != null && aName.equals( prop ) == false )
            {
                if( first == false )
                {
                    namesPath.append(
                        "," );
                } else
                {
                    first =
                        false;
                }

                namesPath.append(
                    aName );
            }
        }

        return( namesPath.toString() );
    }

    /**
     * Sets the map of property of all the child prompts and of this prompt
     *
     */
    private void
    setPropertMap() throws ExceptionConstructorFailed
    {
        // Child maps already include each child's own property, so the whole subtree is merged in.
        // A name repeated anywhere under this prompt fails.
        Iterator promptIter =
            m_listPrompt.iterator();

        while( promptIter.hasNext() )
        {
            FormPrompt aPrompt =
                (FormPrompt)promptIter.next();

            Iterator iter =
                aPrompt.getPropertyMap().entrySet().iterator();

            while( iter.hasNext() )
            {
                Map.Entry me =
                    (Map.Entry)iter.next();

                // Property value has to be unique in the Form.
                if( m_mapChildrenProperties.containsKey( me.getKey() ) )
                {
                    DebugHelper.showErrorMsg(
                        TRACE_CONTEXT,
                        "Property value has to be unique in the Form." );

                    throw new ExceptionConstructorFailed(
                        "FormPrompt Children Property value has to be unique in the Form." );
                }

                m_mapChildrenProperties.put( me.getKey(),
                                             me.getValue() );

            }
        }

        // This prompt's own property is added last, so a clash with any descendant is reported by
        // the second check, not the first.
        if( getProperty() != null )
        {
            // Property value has to be unique
            if( m_mapChildrenProperties.containsKey( getProperty() ) )
            {
                DebugHelper.showErrorMsg(
                    TRACE_CONTEXT,
                    "Property value has to be unique in the Form." );

                throw new ExceptionConstructorFailed(
                    "FormPrompt this Property value has to be unique in the Form." );
            }

            m_mapChildrenProperties.put(
                getProperty(),
                this );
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
        // This returns the live internal map. Parents read it to merge, so it must be complete
        // before the constructor returns.
        return m_mapChildrenProperties;
    }

    /**
     * Gets the position of prompt in its parent prompt
     * This is for radiobox position
     *
     * @return Index of the child in the children list of its parent prompt
     */
    public int
    getPosition()
    {
        return m_iPosition;
    }

    /**
     * Sets the position of the child element in its parent prompt.
     *
     * @param position Index of the child in the children list of its parent prompt
     */
    protected void
    setPosition(
        int position )
    {
        m_iPosition = position;
    }

    /**
     * For all record ID references, look up the record with that ID in the NMM
     * add-on.
     *
     * @param nmmAddOn
     *            The NMM add-on that contains the form prompt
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
