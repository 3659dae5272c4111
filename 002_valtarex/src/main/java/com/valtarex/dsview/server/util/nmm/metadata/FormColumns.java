package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a <columns> element into an ordered list of FormColumn objects. It holds no property map,
 * so the name lookups always return null or false.
 */
public final class
FormColumns implements AggregateElement
{

    /**
     * Identifies this class. This is a trace context string.
     */
    public static final String TRACE_CONTEXT = "FormColumns";

    /**
     * The <code>FormColumn</code> elements in this group.
     */
    private List m_listChildren;

    /**
     * Constructs the object from its DOM representation.
     *
     * @param columns
     *            The DOM <code>&lt;columns&gt;</code> node
     * @param nmmId
     *            The string unique to this add-on's XML file.
     * @exception ExceptionConstructorFailed
     *                If construction failed.
     */
    public
    FormColumns(
        Element columns,
        String nmmId ) throws ExceptionConstructorFailed
    {
        m_listChildren =
            new LinkedList();

        NodeList children =
            columns.getChildNodes();

        // Only element nodes are inspected. Text, whitespace and comment nodes between the tags
        // are skipped, so the position in the list is not the column index.
        for( int pos = 0;
             children != null && pos < children.getLength();
             pos++ )
        {
            Node aNode =
                children.item( pos );

            if( aNode instanceof Element )
            {
                String szTagName =
                    aNode.getNodeName();

                // Any element other than <column> fails the whole construction; nothing partial is
                // kept.
                if( szTagName.equals( "column" ) == false )
                {
                    String szMsg =
                        XmlSyntaxHelper.getInvalidTagMsg(
                            "column",
                            szTagName );

                    DebugHelper.showErrorMsg(
                        TRACE_CONTEXT,
                        szMsg );

                    throw new ExceptionConstructorFailed(
                        szMsg );
                }

                FormColumn aColumn =
                    new FormColumn( (Element)aNode,
                                    nmmId );

                // A constructor never returns null, so this test always passes. Failure shows up
                // as an ExceptionConstructorFailed from FormColumn instead.
                if( aColumn != null )
                {
                    m_listChildren.add(
                        aColumn );
                }
            }
        }
    }

    /**
     * Gets the child elements this object contains.
     *
     * @return Collection of the child elements
     */
    public Collection
    getChildren()
    {
        // Callers get a read-only view of the live list. Writes through it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(
            m_listChildren );
    }

    /**
     * Gets the descendant element associated with the given name
     *
     * @param name The string containing the name of the element to retrieve
     *
     * @return Always <code>null</code>
     */
    public Object
    getDescendant(
        String name )
    {
        // Not supported.
        return( null );
    }

    /**
     * Checks whether this collection contains the given name.
     *
     * @param name A string containing the name of the element for which to
     *             check
     * @return     Always false
     */
    public boolean
    containsProperty(
        String name )
    {
        // Not supported.
        return( false );
    }

    /**
     * Gets a collection of names that describe all names keyed with this
     * aggregation.
     *
     * @return Always <code>null</code>
     */
    public Collection
    getPropertyNames()
    {
        // Not supported.
        return( null );
    }

    /**
     * Gets the kind of element this collection represents ("columns").
     *
     * @return String containing kind name
     */
    public String
    getKind()
    {
        return( "columns" );
    }

}
