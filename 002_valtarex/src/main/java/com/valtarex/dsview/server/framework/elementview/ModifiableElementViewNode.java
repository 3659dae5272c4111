/*
 * Element view node that also lets children be added and removed by key.
 */
package com.valtarex.dsview.server.framework.elementview;

/**
 * An ElementViewNode that is modifiable.
 */
public interface ModifiableElementViewNode extends ElementViewNode
{
    void addChild( String szKey, ElementViewNode evn );
    ElementViewNode removeChild( String szKey );
}
