/*
 * Builds navigation nodes for one branch of the element view tree, configured by an XML element
 * whose url and branch attributes init stores, so init must run before generate. generate walks
 * down from the root singleton tree along the dot-separated branch. The view is the first segment
 * whose lowercased name matches a stored view. generateNavNodes then turns every reachable child
 * into a NavNode whose link puts the child's escaped path into the url template.
 */
package com.valtarex.dsview.server.framework.elementview;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ElementViewNavNodeGenerator implements NavNodeGenerator 
{
    /**
     * Branch with its escape backslashes kept; child paths are appended to it and it is
     * URL-encoded into links.
     */
    private String m_szSubTree;
    private String [] m_aszSubTree;
    private String m_szUrl;

    public void init( Element eConfig )
    {
        m_szUrl = eConfig.getAttribute("url");
        String szBranch = eConfig.getAttribute("branch") ;

        // Split the branch name but respect escaped delimiters 
        m_aszSubTree = szBranch.split("(?<!\\\\)\\.");

        // Keep the full branch as given, but remove the escape characters
        // from each entry
        m_szSubTree = szBranch;
        // Example: branch a\.b.c splits into a\.b and c, and unescaping turns them into a.b and c,
        // the keys getChild looks up.
        for( int nIdx = 0; nIdx < m_aszSubTree.length; nIdx++ )
            m_aszSubTree[nIdx] = m_aszSubTree[nIdx].replaceAll( "\\\\(.)", "$1" );
    }

    public List generate( DbBean target, Collection resources )
    {
        ElementViewNode evn = ElementViewTree.getInstance();
        String szView = "";
        int nCount = 0;
        String szEntry = "";
        for( int nIdx = 0; nIdx < m_aszSubTree.length; nIdx++ )
        {
            // Only segments up to the first match are queried: once nCount is positive the view
            // stays fixed, and a SQLException leaves nCount at 0 so the next segment is tried.
            szEntry = m_aszSubTree[nIdx].toLowerCase();
            if( nCount < 1 )
            {
                try
                {
                    DSViewServer.getThisServer();
                    nCount = Views.count("m_szName = ?", new Object [] {szEntry} );
                } catch (SQLException sqlexp) {}
                if( nCount > 0 )
                    szView = szEntry;
            }

            // The child lookup uses the segment in its original case, while the view query uses it
            // lowercased.
            evn = evn.getChild( m_aszSubTree[nIdx], szView );
            if( evn == null )    // The node cannot be found
                return Collections.EMPTY_LIST;
        }
        return generateNavNodes( m_szSubTree, evn, target, resources );
    }

    private List generateNavNodes( String szSubTree, ElementViewNode evn, DbBean target, Collection resources )
    {
        ArrayList ret = new ArrayList();

        // The view is worked out again from the segments as given, escapes included, using the
        // same first-match rule as generate.
        String [] aszViews = szSubTree.split( "(?<!\\\\)\\." );
        String szView = "";
        int nCount = 0;
        String szEntry = "";
        for( int nIdx = 0; nIdx < aszViews.length; nIdx++ )
        {
            szEntry = aszViews[nIdx].toLowerCase();
            if( nCount < 1 )
            {
                try
                {
                    DSViewServer.getThisServer();
                    nCount = Views.count("m_szName = ?", new Object [] {szEntry} );
                } catch (SQLException sqlexp) {}
                if( nCount > 0 )
                    szView = szEntry;
            }
        }

        Collection coll = evn.getChildNames(szView);
        Iterator iter = coll.iterator();
        while( iter.hasNext() )
        {
            String szKey = (String)iter.next();
            ElementViewNode child = evn.getChild(szKey, szView );
            if( child != null )
            {
                // Escape the '_' and '.' characters in the node name
                String szNodeName = szKey.replaceAll( "_", "__" ).replaceAll( "\\.", "_," );

                // Example: base root and key x.y give root.x\.y, so a later split on unescaped
                // dots keeps x.y as one segment.
                String szChildSubTree = szSubTree + '.' + szKey.replaceAll( "[\\.\\\\]", "\\\\$0" );

                // Children are built depth first, before their parent's node, so a node without an
                // element view can take its link from them.
                List grandchildren = generateNavNodes( szChildSubTree, child, target, resources );
                if( child.getElementView() != null )
                {
                    try
                    {
                        // $EVID$ in the url template is replaced by the UTF-8 URL-encoded child
                        // path; if encoding throws, the node is left out.
                        ret.add( new NavNode( szNodeName,
                                              child.getLabel(szView),
                                              m_szUrl.replaceAll( "\\$EVID\\$", URLEncoder.encode(szChildSubTree, "utf-8") ),
                                              target,
                                              resources,
                                              grandchildren ) );
                    }
                    catch( UnsupportedEncodingException uee ) {}
                }
                else
                {
                    // A node without an element view is kept only when it has descendants, and it
                    // links to the first direct child that has a URL.
                    if( grandchildren.size() > 0 )
                        ret.add( new NavNode( szNodeName,
                                              child.getLabel(szKey),
                                              findFirstChildUrl( grandchildren ),
                                              target,
                                              resources,
                                              grandchildren ) );
                }
            }
        }
        return ret;
    }

    /**
     * Returns the URL of the first entry in list order whose URL is not null, looking at direct
     * entries only, or null for an empty list or when none has one.
     */
    private String findFirstChildUrl( List list )
    {
        Iterator iter = list.iterator();
        while( iter.hasNext() )
        {
            NavNode nn = (NavNode)iter.next();
            String szUrl = nn.getUrl();
            if( szUrl != null )
                return szUrl;
        }
        return null;
    }
}
