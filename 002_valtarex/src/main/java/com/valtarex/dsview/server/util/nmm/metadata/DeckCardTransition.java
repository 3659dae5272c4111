/*
 * Models one transition element: its required controlId and its dest children. Each dest child is
 * parsed into a DeckTransitionDestination and stored by its card id. getUsedCardIds exposes those
 * card ids to DeckCardTransitions, which merges them across transitions. resolveMetaDataReferences
 * passes the destinations on for their own resolution. The deck id is only stored and returned
 * here.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final public class DeckCardTransition implements MetaDataReferenceResolver
{
    static final public String TRACE_CONTEXT = "DeckCardTransitions";

    private String m_sControlId;

    private Map m_mapDestination = new HashMap();
    
    private String m_szDeckId;

    public DeckCardTransition(Element transition) throws ExceptionConstructorFailed
    {
        m_sControlId = transition.getAttribute("controlId");
        // An absent controlId arrives from getAttribute as an empty string and fails here, the
        // same as an explicitly empty one.
        if( m_sControlId == null || m_sControlId.length() == 0 ) 
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(transition,
                    "controlId");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

            throw new ExceptionConstructorFailed(szMsg);
        }
        
        NodeList children = transition.getChildNodes();
        for (int index = 0; children != null && index < children.getLength(); ++index)
        {
            Node aChild = children.item(index);
            if (aChild instanceof Element)
            {
                String szTagName = aChild.getNodeName();
                // Every element child must be dest; any other tag fails the transition, while text
                // nodes are skipped.
                if (!szTagName.equals("dest"))
                {
                    String szMsg = XmlSyntaxHelper.getInvalidTagMsg("dest",
                            szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                    throw new ExceptionConstructorFailed(szMsg);
                }
                DeckTransitionDestination aDes = new DeckTransitionDestination((Element) aChild);
                if (aDes != null)
                {
                    // Two dest elements with the same card id keep only the later one.
                    m_mapDestination.put(aDes.getCardId(), aDes);
                }
            }
        }
    }

    protected Collection getUsedCardIds()
    {
        // Returns the map's live key view, not a copy, so removing from it would also drop
        // destinations.
        return m_mapDestination.keySet();
    }

    public Collection getChildren()
    {
        // Read-only view over the destinations; its order follows HashMap iteration, not document
        // order.
        return Collections.unmodifiableCollection(m_mapDestination.values());
    }

    public DeckTransitionDestination getChild(String cardId)
    {
        return (DeckTransitionDestination) m_mapDestination.get(cardId);
    }

    public String getControlId()
    {
        return m_sControlId;
    }

    void setDeckId(String szDeckId) {
    	m_szDeckId = szDeckId;
    }
    
    String getDeckId( ) {
    	return m_szDeckId;
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolver#resolveMetaDataReferences(com.valtarex.dsview.server.service.nmm.NmmAddOn)
     */
    @Override
    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        // Each destination is passed to the shared helper for resolution.
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getChildren());
    }

}
