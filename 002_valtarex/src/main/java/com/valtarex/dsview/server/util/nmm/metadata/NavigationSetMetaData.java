package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for NMM meta-data related to the NavigationSet Node.
 */
public class NavigationSetMetaData implements MetaDataReferenceResolver
{

	// Debug Trace Context
	public static final String TRACE_CONTEXT = "NavigationSetMetaData";
	
    /**
     * Set from the navSetId attribute and checked non-empty before any navigation node is parsed,
     * since each node path is built from it.
     */
    private String m_sSetId; // Associated navigation set ID
    /**
     * Maps each navigation key to a list of node lists, one list per navigation element with that
     * key, so a repeated key adds a further list.
     */
    private Map m_mNavigations = new HashMap(); // Navigations under the navigationSet

    /**
     * Constructs class from XML root node.
     * @param navSetRoot XML root node
     * @exception ExceptionConstructorFailed
     */
    public NavigationSetMetaData( Element navSetRoot, String nmmId ) throws ExceptionConstructorFailed
    {
        // Fails with ExceptionConstructorFailed on a wrong tag, a missing navSetId, or a
        // navigation element without a key.
        parseNavigationSet( navSetRoot, nmmId );
    }

    /**
     * Helper method.  Parses XML for the NMM meta-data.
     * @param navigationSetRoot XML root node
     * @exception ExceptionConstructorFailed
     */
    private void parseNavigationSet( Element navigationSetRoot, String nmmId )
    throws ExceptionConstructorFailed
    {
        // Verify the tag name
        String szTagName = navigationSetRoot.getTagName();
        // Only a root tagged navigationSet is accepted; any other tag aborts construction.
        if (!szTagName.equals("navigationSet")) 
        {
            String szMsg = XmlSyntaxHelper.getInvalidTagMsg( "navigationSet", szTagName );
            DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
            throw new ExceptionConstructorFailed( szMsg );
        }

        // Get the specified navigationSet ID
        m_sSetId = navigationSetRoot.getAttribute( "navSetId" );
        if( m_sSetId==null || m_sSetId.length()==0 )
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg( navigationSetRoot, "navSetId" );
            DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
            throw new ExceptionConstructorFailed( szMsg );
        }

        // Process the child nodes
        NodeList list = navigationSetRoot.getChildNodes();
        // Child elements not named navigation, and non-element nodes such as whitespace text, are
        // skipped without error.
        for( int i = 0; list!=null && i < list.getLength(); ++i )
        {
            Node aNode = list.item(i);
            if( aNode instanceof Element && aNode.getNodeName().equals( "navigation" ) )
                parseNavigationNode( (Element) aNode, nmmId );
        }
    }

    /**
     * Helper method.  Parses XML for the NavigationNode meta-data.
     * @param navigationNode XML root node
     * @exception ExceptionConstructorFailed
     */
    private void parseNavigationNode( Element navigationNode, String nmmId )
    throws ExceptionConstructorFailed
    {
        // Get the specified key attribute
        String key = navigationNode.getAttribute( "key" );
        if( key==null || key.length()==0 )
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg( navigationNode, "key" );
            DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
            throw new ExceptionConstructorFailed( szMsg );
        }

        // Process the children
        NodeList list = navigationNode.getChildNodes();
        // Collects every child element of this navigation, whatever its tag, as a
        // NavigationNodeMetaData.
        List nodeMetaList = new ArrayList();
        for( int i = 0; list!=null && i < list.getLength(); ++i )
        {
            Node aNode = list.item(i);
            if( aNode instanceof Element )
            {
                NavigationNodeMetaData aMetaData = new NavigationNodeMetaData( (Element) aNode, key, nmmId );
                if( aMetaData != null )
                {
                    aMetaData.setSetId( m_sSetId );
                    aMetaData.setKey( key );
                    // The path joins set ID, key and node ID with dots, e.g. set "s1", key
                    // "properties" and ID "n2" give "s1.properties.n2".
                    String nodePath = m_sSetId + "." + key + "." + aMetaData.getId();
                    aMetaData.setPath( nodePath );
                    
                    nodeMetaList.add( aMetaData );
                }
            }
        }

        // A navigation element with no child elements leaves no entry, so its key may be absent
        // from the map.
        if( nodeMetaList.size() > 0 )
        {
            // Add the navigationnodes to the lookup table by its key
            Collection coll = (Collection) m_mNavigations.get( key );
            if( coll==null )
            {
                coll = new ArrayList();
                m_mNavigations.put( key, coll );
            }
            // The whole list is added as one element, so callers see a collection of lists rather
            // than of nodes.
            coll.add( nodeMetaList );

        }
    }

    /**
     * Returns the associated set of properties and management properties.
     * @return Associated set of properties and management properties.
     */
    public Map getChildren() {
        // Returns the live map, so changes made by callers alter this meta-data.
        return m_mNavigations;
    }

    /**
     * Returns nodes for the key.
     * @return nodes for the key.
     */
    public Collection getChildren( String key )
    {
        // Returns null for a null key or an unknown key, not an empty collection.
        Collection navNodes = null;
        if( key != null )
        {
            Collection aNavNodes = (Collection) m_mNavigations.get( key );
            if( aNavNodes != null )
                navNodes = Collections.unmodifiableCollection( aNavNodes );
        }
        return navNodes;
    }

    /**
     * Adds a NavigationNodeMetaData object to the collection of its properties or management propertes.
     * @param data Navigation node to add.
     */
    protected void addChild( NavigationNodeMetaData data, String key )
    {
        // Adds the node as its own node list under the key, creating the key's entry if needed.
        Collection coll = (Collection) m_mNavigations.get( key );
        if( coll==null )
        {
            coll = new ArrayList();
            m_mNavigations.put( key, coll );
        }
        List nodeMetaList = new ArrayList();
        nodeMetaList.add( data );
        coll.add( nodeMetaList );
    }

    /**
     * Sets the navigationSet ID.
     * @param id ID to set.
     */
    protected void setNavigationSetId( String id )
    {
        m_sSetId = id;
    }

    /**
     * Returns the navigationSet ID.
     * @return NavigationSet ID.
     */
    public String getSetId()
    {
        return m_sSetId;
    }

    /**
     * Returns String buffer representation of meta-data for diagnostic purposes.
     * @return String buffer representation of meta-data
     */
    @Override
    public String toString() 
    {
        StringBuffer sb = new StringBuffer();

        // Each key maps to a list of navigation node lists
        sb.append("\nproperties" );
        // Only the "properties" and "management" keys are printed; nodes under any other key are
        // left out.
        List aList = (List) m_mNavigations.get("properties");
        for( int i = 0; aList != null && i < aList.size(); ++i )
        {
            List nodes = (List) aList.get(i);
            for( int j = 0; j < nodes.size(); ++j )
            {
                NavigationNodeMetaData aData = (NavigationNodeMetaData) nodes.get(j);
                sb.append( "\n" + aData.toString() );
            }
        }

        sb.append("\nmanagement" );
        aList = (List) m_mNavigations.get("management");
        for( int i = 0; aList != null && i < aList.size(); ++i )
        {
            List nodes = (List) aList.get(i);
            for( int j = 0; j < nodes.size(); ++j )
            {
                NavigationNodeMetaData aData = (NavigationNodeMetaData) nodes.get(j);
                sb.append( "\n" + aData.toString() );
            }
        }

        return sb.toString();
    }
    
    @Override
    public void resolveMetaDataReferences( NmmAddOn nmmAddOn ) 
    throws ExceptionConstructorFailed
    {
    	// Create combined list of properties and management group navigation nodes.
    	List nodeList = new ArrayList();
        // Flattens every key's node lists into one list so the helper resolves all navigation
        // nodes in a single pass.
        Iterator keyIter = m_mNavigations.values().iterator();
        while( keyIter.hasNext() )
        {
            List aList = (List) keyIter.next();
            Iterator nodeIter = aList.iterator();
            while( nodeIter.hasNext() )
            {
            	nodeList.addAll( (List) nodeIter.next() );
            }
        }        
		
		// Have the helper resolve metadata references
		MetaDataReferenceResolverHelper.resolveMetaDataReferences( nmmAddOn, nodeList );    	
    }

}
