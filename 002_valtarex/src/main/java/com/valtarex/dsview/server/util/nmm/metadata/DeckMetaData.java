/*
 * Builds a deck from its element. It reads the deck's attributes, parses each card child into
 * DeckCardMetaData keyed by card id, and stamps each card with the deck id as it is added.
 * Construction is rejected for a duplicate card id, for any number of default cards other than
 * one, and for collected transition targets that are not cards of this deck.
 * resolveMetaDataReferences is a separate, later pass that hands the cards on for resolution. The
 * label can be overridden after construction through setLabel.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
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

public class DeckMetaData implements MetaDataReferenceResolver
{
    static final public String TRACE_CONTEXT = "DeckMetaData";

    private String m_szNmmId;

    private String m_szDeckId;

    private String m_szLabel;
    /**
     * Label set through setLabel; when it is non-empty it takes precedence over the resource
     * lookup of m_szLabel.
     */
    private String m_szDeckLabel;

    private String m_szClassification;

    private String m_szController;

    private String m_szRightsRule;

    /**
     * The single card whose default attribute is yes; the constructor guarantees it is non-null
     * once it returns.
     */
    private DeckCardMetaData m_oDefaultCard;

    /**
     * Maps card id to card; it is a HashMap, so iteration order is not document order.
     */
    private Map m_mapCards = new HashMap();

    public DeckMetaData(Element pageNode, String nmmId) throws ExceptionConstructorFailed
    {
        m_szNmmId = nmmId;
        // Must run before the card loop, because each card is given getDeckId and would otherwise
        // receive null.
        setAttributes(pageNode);

        int defaultCardCount = 0;

        NodeList children = pageNode.getChildNodes();
        for (int index = 0; children != null && index < children.getLength(); ++index)
        {
            Node aChild = children.item(index);
            if (aChild instanceof Element)
            {
                String szTagName = aChild.getNodeName();
                // Every element child must be card; any other tag fails the deck.
                if (!szTagName.equals("card"))
                {
                    String szMsg = XmlSyntaxHelper.getInvalidTagMsg("card",
                            szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                    throw new ExceptionConstructorFailed(szMsg);
                }
                DeckCardMetaData aCard = new DeckCardMetaData((Element) aChild, nmmId);
                if( aCard != null )
                {
                    // A repeated cardId fails construction instead of overwriting the earlier
                    // card.
                    if( m_mapCards.containsKey(aCard.getCardId()) )
                    {
                        String szMsg = XmlSyntaxHelper.getUniqueValueMsg("cardId", aCard.getCardId() );
                        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                        throw new ExceptionConstructorFailed(szMsg);
                    }

                    // Counted here and checked after the loop. For example, cards with default
                    // values "yes" and "YES" give a count of 2 and the deck is rejected; a deck
                    // with no default card is rejected too.
                    if( aCard.isDefault() )
                    {
                        m_oDefaultCard = aCard;
                        ++defaultCardCount;
                    }
                    aCard.setDeckId( getDeckId() );
                    m_mapCards.put(aCard.getCardId(), aCard);
                }
            }
        }

        // We must have one and only one default card.
        if( defaultCardCount != 1 )
        {
            String szMsg = "Deck should only have one default card";
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

            throw new ExceptionConstructorFailed(szMsg);
        }

        // Validate cards
        validateDeckCards();
    }

    private void setAttributes(Element node) throws ExceptionConstructorFailed
    {
        m_szDeckId = node.getAttribute("deckId");
        m_szLabel = node.getAttribute("label");
        m_szClassification = node.getAttribute("classification");
        m_szController = node.getAttribute("controller");
        m_szRightsRule = node.getAttribute( "rightsRule" );
    }

    /**
     * returns the deck id
     */
    public String getDeckId()
    {
        return m_szDeckId;
    }

    /**
     * Returns the rights rule or null if none
     */
    public String getRightsRule()
    {
        // An absent rightsRule attribute reads as empty and is reported as null.
        if( m_szRightsRule.length() == 0 )
            return null;

        return m_szRightsRule;
    }

    /**
     * returns the label set on this deck, or else the resolved label resource
     */
    public String getLabel()
    {
    	if (null != m_szDeckLabel && m_szDeckLabel.length() > 0) {
    		return m_szDeckLabel;
    	}
        // ResourceBundle.getString throws if the NMM-scoped label key is missing.
        return DSViewI18n.getResourceBundle().getString(
                NmmHelper.getUniqueDataId(m_szNmmId, m_szLabel));
    }
    
    
    public void setLabel(String szLabel) {
    	m_szDeckLabel = szLabel;
    }

    public String getController()
    {
        // An absent controller attribute reads as empty and is returned as null.
        if (m_szController.length() == 0)
            return null;

        return m_szController;
    }

    public String getClassification()
    {
        return m_szClassification;
    }

    public Collection getChildren()
    {
        return Collections.unmodifiableCollection(m_mapCards.values());
    }

    /**
     * Collects target card ids from the cards' transitions, then throws if any collected id has no
     * card in this deck.
     */
    private void validateDeckCards( ) throws ExceptionConstructorFailed 
    {
        List usedCardIdList = new ArrayList();

        Iterator iter = m_mapCards.values().iterator();
        while( iter.hasNext() )
        {
            DeckCardMetaData aDeckCard = (DeckCardMetaData) iter.next();
            // Cards without a transitions element return null here and contribute nothing.
            if( aDeckCard.getUsedCardId() != null  )
            {
                Iterator idIter = aDeckCard.getUsedCardId().iterator();
                if( idIter.hasNext() )
                {
                    String aId = (String) idIter.next();
                    if( !usedCardIdList.contains( aId ) )
                        usedCardIdList.add( aId );
                }
            }
        }

        // Now lets see if all the cards are really in this deck        
        if( usedCardIdList == null )
            return;
        
        iter = usedCardIdList.iterator();
        while( iter.hasNext() )
        {
            String szCardId = (String) iter.next();
            // Example: for a deck with cards "a" and "b" and a collected target "c", this throws
            // "Unable to find card: cardId=c".
            if( !m_mapCards.containsKey(szCardId) )
            {
                String szMsg = "Unable to find card: cardId=" + szCardId;
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                throw new ExceptionConstructorFailed(szMsg);
           }
        }
    }
    
    /**
     * returns the default card of this deck
     */
    public DeckCardMetaData getDefaultCard()
    {
        return m_oDefaultCard;
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolver#resolveMetaDataReferences(com.valtarex.dsview.server.service.nmm.NmmAddOn)
     */
    @Override
    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        // Passes every card to the shared helper for resolution.
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getChildren());
    }

	public String getNmmId() {
		return m_szNmmId;
	}

	public DeckCardMetaData getChildCard(String szCardId) {
		// Returns null for an id that is not a card of this deck.
		return (DeckCardMetaData)m_mapCards.get(szCardId);
	}
}
