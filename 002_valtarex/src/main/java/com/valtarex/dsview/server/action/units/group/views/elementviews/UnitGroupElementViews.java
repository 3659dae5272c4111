package com.valtarex.dsview.server.action.units.group.views.elementviews;

import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewTree;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/* 
This class provides the root node for a tree structure that represents the unit
group hierarchy as seen by a particular user.  There are two top level groups, 
global and personal.  The server layer navigates down a single line of the tree
structure until the caller asks for the children of that group.  
*/

public class UnitGroupElementViews implements ElementViewNode
{
    //The names for the children that are always available at the top level   
    private String[] m_aszChildren = {"root"}; 
    
    //The real nodes for the top level groups
    private ElementViewNode[] m_children = {new UnitGroupNode()}; 
    
    /**
     * Children are matched by position, so m_aszChildren and m_children must stay the same length
     * and in the same order; an unknown key returns null.
     */
    public ElementViewNode getChild( String szKey, String szView )
    {
        int nIdx;
        
        for( nIdx = 0; nIdx < m_aszChildren.length; ++nIdx )
        {
            String szChild = m_aszChildren[nIdx];
            if( szChild.equals(szKey) ) return m_children[nIdx];    
        }
        return null;
    }
    
    /**
     * The returned list is read-only; Arrays.asList is backed by the array, so callers cannot
     * alter the child names through it.
     */
    public Collection getChildNames(String szView)
    {
        return Collections.unmodifiableList( Arrays.asList(m_aszChildren) );
    }
    
    /**
     * The top level node has no view and no label of its own; only its single child carries them.
     */
    public ElementView getElementView()
    {
        return null;
    }
    
    public String getLabel(String szView)
    {
        return null;
    }
    
    /**
     * Registers this tree under the "unitgroups" key of the shared element view tree when run.
     */
    public static class Startup implements Runnable
    {
        public void run()
        {
            ElementViewTree evt = ElementViewTree.getInstance();
            evt.addChild( "unitgroups", new UnitGroupElementViews() ); 
        }
    }
}
