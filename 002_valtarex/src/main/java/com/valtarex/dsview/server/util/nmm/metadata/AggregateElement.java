package com.valtarex.dsview.server.util.nmm.metadata;

import java.util.Collection;

/**
 * Common view over a metadata node that holds named children, so callers can walk a tree of
 * controls, decks and cards without knowing the concrete class.
 */
public interface AggregateElement
{
    /**
     * Returns the children of the node.
     * 
     * @return Collection of Nodes, empty Collection, or null
     */
    public Collection getChildren();

    /**
     * Returns the descendant node with the given id.
     * 
     * @param id -
     *            the id of the Node to retrieve
     * @return the descendant Node, or null
     */
    public Object getDescendant(String id);

    /**
     * Returns true if the named property is contained on this node.
     * 
     * @param property
     */
    public boolean containsProperty(String property);

    /**
     * Returns the names of the properties on this object.
     * 
     * @return Collection of property names.
     */
    public Collection getPropertyNames();

    /**
     * Returns a value that identifies what kind of node this is.
     */
    public String getKind();
}
