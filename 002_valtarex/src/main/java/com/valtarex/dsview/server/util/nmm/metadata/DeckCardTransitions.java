/*
 * Parses a transitions element into DeckCardTransition objects keyed by the control id each one
 * belongs to. A card uses this to find the transition fired by a given control. getUsedCardIds
 * merges the destination card ids of all transitions into one list without duplicates.
 * DeckCardMetaData passes that list up to DeckMetaData for validation.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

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

final public class DeckCardTransitions
{
    static final public String TRACE_CONTEXT = "DeckCardTransitions";

    private Map m_mapTransition = new HashMap();
    private String m_szDeckId;
    
    public DeckCardTransitions(Element transitions) throws ExceptionConstructorFailed
    {
        NodeList children = transitions.getChildNodes();
        for (int index = 0; children != null && index < children.getLength(); ++index)
        {
            Node aChild = children.item(index);
            if (aChild instanceof Element)
            {
                String szTagName = aChild.getNodeName();
                // Every element child must be transition; any other tag fails the whole group.
                if (!szTagName.equals("transition"))
                {
                    String szMsg = XmlSyntaxHelper.getInvalidTagMsg("transition",
                            szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                    throw new ExceptionConstructorFailed(szMsg);
                }
                DeckCardTransition aTran = new DeckCardTransition((Element) aChild);
                // A second transition for the same control id replaces the first.
                if( aTran != null )
                		m_mapTransition.put( aTran.getControlId(), aTran );
            }
        }
    }

    public Collection getChildrenTransitions()
    {
        return Collections.unmodifiableCollection( m_mapTransition.values() );
    }
    
    protected List getUsedCardIds( )
    {
        // Example: transitions with destinations {a, b} and {b, c} give a list holding a, b and c
        // once each, in HashMap iteration order.
        List viewIdList = new ArrayList();
        Iterator iter = m_mapTransition.values().iterator();
        while( iter.hasNext() )
        {
            DeckCardTransition aTran = (DeckCardTransition) iter.next();
            if( aTran.getUsedCardIds() != null )
            {
                Iterator idIter = aTran.getUsedCardIds().iterator();
                while( idIter.hasNext() )
                {
                    String viewIdValue = (String) idIter.next();
                    // The linear contains check keeps each id once, so the cost grows with the
                    // square of the number of ids.
                    if( !viewIdList.contains( viewIdValue) )
                        viewIdList.add( viewIdValue );
                }
            }
        }

        return viewIdList;
    }

	public DeckCardTransition getChild(String controlId) {
		// Returns null when no transition is defined for that control id.
		return (DeckCardTransition)m_mapTransition.get(controlId);
	}

    void setDeckId(String szDeckId) {
    	m_szDeckId = szDeckId;
    }
    public Collection getChildren()
    {
        // Same read-only view over the transitions that getChildrenTransitions returns.
        return Collections.unmodifiableCollection(m_mapTransition.values());
    }
}
