package com.valtarex.dsview.server.util.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * One XML element: its tag, its attributes, its text value and its children in document order.
 */
public class ContextElement implements IContextElement, Serializable
{
	public static final String DEFAULT_TAG = "default_tag";
	private Map m_mAttribs = new HashMap();
	private List m_lChildren = new ArrayList();
	private String m_szTag;
	private String m_szValue;

	/**
	 * Create an object that encapsulates the data held in an element tag.
	 * 
	 * @param tag
	 *            The value of the element tag.
	 */
	public ContextElement( String tag )
	{
		// A null tag becomes DEFAULT_TAG, and other tags are trimmed, so getTag() never returns
		// null.
		m_szTag = ( tag != null ? tag.trim() : DEFAULT_TAG );
	}

	/**
	 * Get a list of child elements.
	 * 
	 * @return childList
	 */
	public List getChildren()
	{
		return m_lChildren;
	}

	/**
	 * Add a ContextElement as a child of this element.
	 * 
	 * @param tag
	 *            The tag identifier for the ContextElement to add.
	 */
	public void addChild( String tag )
	{
		IContextElement ce = new ContextElement( tag );
		addChild( ce );
	}

	/**
	 * Add a ContextElement as a child of this element.
	 * 
	 * @param ctx
	 *            The ContextElement to add.
	 */
	public void addChild( IContextElement ctx )
	{
		// Children are only ever read back through findContext as ContextElement, so other
		// IContextElement types here make that cast fail.
		m_lChildren.add( ctx );
	}

	/**
	 * Retrieve a map of the attributes found in an element tag.
	 * 
	 * @return A map of name value pairs, where the key is the attribute name.
	 */
	public Map getAttributes()
	{
		return m_mAttribs;
	}

	/**
	 * Get the value of a particular attribute.
	 * 
	 * @param name
	 *            The name of the attribute we are looking for.
	 * @return The string value of the named attribute.
	 */
	public String getAttribute( String name )
	{
		return (String)m_mAttribs.get( name );
	}

	/**
	 * Add an attribute to the set of known elements.
	 * 
	 * @param name
	 *            The name of the attribute to add.
	 * @param value
	 *            A string representing the value of the attribute.
	 * @return Whatever the Map.put( ) returns.
	 */
	public Object addAttribute( String name, String value )
	{
		// Attributes with the same name overwrite each other; the previous value is returned.
		return m_mAttribs.put( name, value );
	}

	/**
	 * Retrieve the tag string for the current context
	 * 
	 * @return tag String
	 */
	public String getTag()
	{
		return m_szTag;
	}

	/**
	 * Return an Element that might exist below this element in the tree.
	 * 
	 * @param subPath
	 *            A dot ( . ) separated path of tags that define the element we
	 *            are looking for.
	 * 
	 * @return A Context element from the tree or null if not found.
	 */
	public IContextElement getElement( String subPath )
	{

		if( subPath != null )
		{
			subPath = subPath.trim();
			if( subPath.length() < 1 ) return null;

			StringTokenizer tokens = new StringTokenizer( subPath, "." );

			return findContext( tokens );
		}
		return null;
	}

	/**
	 * Set value associated with the tag.
	 * 
	 * @param value
	 */
	public void value( String value )
	{
		m_szValue = value;
	}

	/**
	 * Retrieve the value string.
	 * 
	 * @return A String or null, which represents the context value.
	 */
	public String value()
	{
		return m_szValue;
	}

	/**
	 * Uses the first child whose tag matches each token and does not try later siblings. Running
	 * out of tokens returns this element.
	 */
	private IContextElement findContext( StringTokenizer tokens )
	{
		String token = null;
		ContextElement ctx = null;
		ContextElement testCtx = null;

		try
		{
			token = tokens.nextToken();
		}
		catch( NoSuchElementException xnse )
		{
			return this;
		}

		// Get an iterator to our children elements..

		Iterator it = getChildren().iterator();

		while( it.hasNext() )
		{
			testCtx = (ContextElement)it.next();
			if( testCtx.getTag().equals( token ) )
			{
				ctx = (ContextElement)testCtx.findContext( tokens );
				break;
			}
		}

		return ctx;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "[" + getTag() + "]" );
		sb.append( m_mAttribs.toString() );
		sb.append( "{" + m_szValue + "}" );

		return sb.toString();
	}

}
