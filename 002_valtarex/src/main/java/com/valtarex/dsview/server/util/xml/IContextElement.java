/*
 * Contract for a tree node with a tag, string attributes, ordered children and an optional text
 * value. In ContextElement, getElement resolves a dot-separated tag path below the node and
 * returns null when nothing matches.
 */
package com.valtarex.dsview.server.util.xml;

import java.util.List;
import java.util.Map;

public interface IContextElement
{

	public abstract Object addAttribute( String name, String value );

	public abstract String getAttribute( String name );

	public abstract Map getAttributes();

	public abstract void addChild( IContextElement ctx );

	public abstract void addChild( String tag );

	public abstract List getChildren();

	public abstract IContextElement getElement( String subPath );

	public abstract String getTag();

	public abstract void value( String value );

	public abstract String value();

}
