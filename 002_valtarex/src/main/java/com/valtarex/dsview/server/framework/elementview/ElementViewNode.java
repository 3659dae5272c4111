/*
 * Tree node exposing an element view, a per-view label and children looked up by key.
 */
package com.valtarex.dsview.server.framework.elementview;

import java.util.Collection;

public interface ElementViewNode
{
    ElementView getElementView();

    String getLabel( String szView );

    ElementViewNode getChild( String szKey, String szView );

    Collection getChildNames( String szView );
}
