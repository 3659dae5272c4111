/*
 * Root of the element view tree, kept as one shared instance that holds its children in a map
 * keyed by name. The view argument is ignored on every lookup, and the root itself has no element
 * view and no label. getChildNames returns a read-only live view of the keys, so children added
 * later show through.
 */
package com.valtarex.dsview.server.framework.elementview;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ElementViewTree implements ElementViewNode
{
    private static final ElementViewTree INSTANCE = new ElementViewTree();

    public static ElementViewTree getInstance()
    {
        return INSTANCE;
    }

    private Map m_children = new HashMap();

    private ElementViewTree()
    {}

    public void addChild( String szKey, ElementViewNode evn )
    {
        m_children.put( szKey, evn );
    }

    public ElementViewNode removeChild( String szKey )
    {
        return (ElementViewNode)m_children.remove( szKey );
    }

    public Collection getChildNames( String szView )
    {
        return Collections.unmodifiableSet( m_children.keySet() );
    }

    public ElementViewNode getChild( String szKey, String szView )
    {
        return (ElementViewNode)m_children.get(szKey);
    }

    public ElementView getElementView()
    {
        return null;
    }

    public String getLabel( String szView )
    {
        return null;
    }

}
