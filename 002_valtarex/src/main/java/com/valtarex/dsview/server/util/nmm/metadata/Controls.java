package com.valtarex.dsview.server.util.nmm.metadata;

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
 * Stores XML schema information for a group of &lt;control&gt;s
 */
public final class Controls implements AggregateElement
{
    static final public String TRACE_CONTEXT = "ControlsMetaData";

    private Map m_mapControls = new HashMap();

    private List m_listControls = new LinkedList();

    /**
     * creates a ControlsMetaData object from a XML &lt;controls&gt;'s
     * children.
     * 
     * @param node -
     *            &lt;avct:controls&gt; element
     * @throws ExceptionConstructorFailed
     *             failed due to invalid data
     */
    public Controls(Element node, String nmmId) throws ExceptionConstructorFailed
    {
        // Text and comment nodes are skipped; any element other than control stops the whole load.
        NodeList list = node.getChildNodes();
        for (int pos = 0; list != null && pos < list.getLength(); ++pos)
        {
            Node aNode = list.item(pos);
            if (aNode instanceof Element)
            {
                String szTagName = aNode.getNodeName();

                if (!szTagName.equals("control"))
                {
                    String szMsg = XmlSyntaxHelper.getInvalidTagMsg("control",
                            szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                    throw new ExceptionConstructorFailed(szMsg);
                }

                // Controls are kept both in a map for lookup by id and in a list that keeps
                // document order for getChildren.
                ControlMetaData aControl = new ControlMetaData((Element) aNode, nmmId);
                if (aControl != null)
                {
                    // A repeated controlId is rejected instead of silently replacing the earlier
                    // entry.
                    if (m_mapControls.containsKey(aControl.getId()))
                    {
                        String szMsg = XmlSyntaxHelper.getUniqueValueMsg("controlId", aControl
                                .getId());
                        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                        throw new ExceptionConstructorFailed(szMsg);
                    }

                    m_mapControls.put(aControl.getId(), aControl);
                    m_listControls.add(aControl);
                }
            }
        }
    }

    /**
     * Returns the children of the node.
     * 
     * @return Collection of Nodes, empty Collection, or null
     */
    @Override
    public Collection getChildren()
    {
        // Callers get a read-only view in document order.
        return Collections.unmodifiableList(m_listControls);
    }

    /**
     * Returns the descendant node with the given id.
     * 
     * @param id -
     *            the id of the Node to retrieve
     * @return the descendant Node, or null
     */
    @Override
    public Object getDescendant(String id)
    {
        // Only direct children are held, so this finds a control by its controlId or returns null.
        return m_mapControls.get(id);
    }

    /**
     * Returns true if the named property is contained on this node.
     * 
     * @param property
     */
    @Override
    public boolean containsProperty(String property)
    {
        // This is not needed. If we get here then we've already
        // matched on the &lt;data&gt; object.
        // Properties are handled elsewhere.

        return false;
    }

    /**
     * Returns the names of the properties on this object.
     * 
     * @return Collection of property names.
     */
    @Override
    public Collection getPropertyNames()
    {
        // This is not needed. If we get here then we've already
        // matched on the &lt;data&gt; element which contains
        // it's own properties.

        return null;
    }

    /**
     * Returns a value that identifies what kind of object this is.
     */
    @Override
    public String getKind()
    {
        return "controls";
    }
}
