package com.valtarex.dsview.server.framework.elementview;

import java.util.Collection;

/**
 * This interface provides access to the members of an Element that are in a View.
 *
 * @see ElementViewNode
 */
public interface ElementView {

    /**
     * Returns true if the specified view is empty.
     */
    public boolean isEmpty(String szView);

    /**
     * Returns true if the supplied Element's oid is a member of this view.
     */
    public boolean isMember(Object oid, String szView);

    /**
     * Gets the members of this View as a collection of oids.
     */
    public Collection getMembers(boolean bGenerateIfNull, String szView);

}
