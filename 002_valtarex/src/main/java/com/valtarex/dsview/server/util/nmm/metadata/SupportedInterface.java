/*
 * Parses a supportedInterfaces element into a default timeout and a map of InterfaceMetaData keyed
 * by each interface's name, then answers timeout and support queries against that map. Every query
 * first reduces a dotted interface name to the part after its last dot, so callers may pass either
 * a qualified or a simple name. Unknown interfaces yield -1 from the timeout queries and false
 * from the support queries.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SupportedInterface 
{
	private static final String TRACE_CONTEXT = "SupportedInterface";
	/**
	 * -1 means no default timeout was given; the value stays -1 when the timeout attribute is
	 * absent or empty.
	 */
	private long m_nTimeout = -1;
	private Map m_mapInterface = new HashMap();
	
	public SupportedInterface(Element elem) throws ExceptionConstructorFailed
	{
		String szTagName = elem.getTagName();
		if( !szTagName.equals( "supportedInterfaces" ) )
		{
			String szMsg = XmlSyntaxHelper.getInvalidTagMsg( "supportedInterfaces", szTagName );
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
			throw new ExceptionConstructorFailed( szMsg );
		}
		
		String szTimeout = elem.getAttribute( "timeout" );
		try
		{
			if (szTimeout.length() > 0) {
				m_nTimeout = Long.parseLong( szTimeout );
			}
		}
		catch( NumberFormatException nf )
		{
			// A non-numeric timeout, such as "10s", fails construction instead of falling back to
			// -1.
			throw new ExceptionConstructorFailed( nf );
		}
		
		// There are a number of interface nodes that are associated with this element
		NodeList nodeList = elem.getChildNodes();
		for( int size=0; nodeList!=null && size < nodeList.getLength(); ++size )
		{
			Node aNode = nodeList.item( size );
			if( aNode instanceof Element && aNode.getNodeName().equals( "interface" ) )
			{
				InterfaceMetaData aInterface = new InterfaceMetaData( (Element)aNode );
				if( aInterface != null )
				{
					// Children not named interface are ignored, and when two interfaces share a
					// name only the later one stays in the map.
					m_mapInterface.put( aInterface.getName(), aInterface );
				}
			}
		}
	}
	
	public long getMethodTimeout( String interfaceName, String methodName )
	{
		long methodTimeout = -1;
		// Need to strip the package part of the interface name
		String szInterface = interfaceName;
		// For example, "a.b.Power" gives index 3 and the key "Power"; a name without dots is used
		// as it is. interfaceName must not be null.
		int index = interfaceName.lastIndexOf( "." );
		if( index > -1 )
			szInterface = interfaceName.substring( index + 1 );
		
		InterfaceMetaData imd = (InterfaceMetaData)m_mapInterface.get( szInterface );
		if( imd != null )
		{
			methodTimeout = imd.getMethodTimeout( methodName );
		}
		return methodTimeout;
	}
	
	public long getInterfaceTimeout( String interfaceName )
	{
		long interfaceTimeout = -1;
		// Need to strip the package part of the interface name
		String szInterface = interfaceName;
		int index = interfaceName.lastIndexOf( "." );
		if( index > -1 )
			szInterface = interfaceName.substring( index + 1 );
		
		InterfaceMetaData imd = (InterfaceMetaData)m_mapInterface.get( szInterface );
		if( imd != null )
		{
			interfaceTimeout = imd.getTimeout();
		}
		return interfaceTimeout;
	}	
	
	public long getDefaultTimeout()
	{
		return m_nTimeout;
	}
	
	public boolean isInterfaceSupported( String interfaceName )
	{
		// Need to strip the package part of the interface name
		String szInterface = interfaceName;
		int index = interfaceName.lastIndexOf( "." );
		if( index > -1 )
			szInterface = interfaceName.substring( index + 1 );
		
		return m_mapInterface.get( szInterface ) != null;
	}
	
	public boolean isCapabilitySupported( String interfaceName, String methodName )
	{
		// Need to strip the package part of the interface name
		String szInterface = interfaceName;
		int index = szInterface.lastIndexOf( "." );
		if( index > -1 )
			szInterface = interfaceName.substring( index + 1 );
		
		InterfaceMetaData imd = (InterfaceMetaData)m_mapInterface.get( szInterface );
		if( imd != null )
		{
			// The interface must be listed and its metadata must report the method; an unlisted
			// interface answers false without checking the method.
			return imd.isMethodSupported( methodName );
		}
		return false;
	}
	
}
