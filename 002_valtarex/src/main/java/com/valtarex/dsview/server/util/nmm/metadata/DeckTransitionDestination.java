package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import org.w3c.dom.Element;

/**
 * Stores data contained in a &lt;destination&gt; element. For example:
 * 
 * <pre>
 *  
 *   &lt;destination cardId=&quot;SUCCESS_CARD&quot; /&gt;
 *  
 * </pre>
 */
public class DeckTransitionDestination implements MetaDataReferenceResolver
{
   /**
    * Used by trace parser to define the tracing context.
    */
   public static final String TRACE_CONTEXT = "DeckTransitionDestination";

   /**
    * Stores the cardId attribute's value.
    */
   private String m_sCardId;

   /**
    * Stores the if attribute's value.
    */
   private String m_sIfCondition;

   /**
    * Stores the id attribute's value of the containing deck.
    */
   private String m_szDeckId;

   /**
    * Instantiates a DeckTransitionDestination object.
    * 
    * @param elmDestination Contains the XML data for the destination.
    */
   public DeckTransitionDestination(Element elmDestination)
      throws ExceptionConstructorFailed
   {
      // Get the id of this destination card.
      m_sCardId = elmDestination.getAttribute("cardId");

      // Get the if attribute of this destination card.  This is used to determine
      // the data model value used to select which card should be used for transitioning
      // the wizard state.
      m_sIfCondition = elmDestination.getAttribute("if");
   }

   /**
    * Gets the if condition of the card.
    * 
    * @return The if condition of the card; null if none is set.
    */
   public String getCondition()
   {
      // DOM getAttribute returns an empty string, not null, for an absent attribute, so an empty
      // value is mapped to null here to mean no condition.
      return (0 == m_sIfCondition.length()) ? null : m_sIfCondition;
   }

   /**
    * Gets the card id.
    * 
    * @return The id of the card to transition to.
    */
   public String getCardId()
   {
      return m_sCardId;
   }

   /**
    * Sets the id of the deck that this destination is contained in. (Package
    * Only)
    * 
    * @param szDeckId The value to assign to the deck id.
    */
   void setDeckId(String szDeckId)
   {
      m_szDeckId = szDeckId;
   }
   
   /**
    * Gets the id of the deck that this destination is contained in. (Package
    * Only)
    * 
    * @return The id of the containing deck.
    */
   String getDeckId()
   {
      return m_szDeckId;
   }

   /* (non-Javadoc)
    * @see com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolver#resolveMetaDataReferences(com.valtarex.dsview.server.service.nmm.NmmAddOn)
    */
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
   {
      // Get the decks from the NMM and try to find the destination deck and card ids.
      DecksMetaData decks = (DecksMetaData)nmmAddOn.getXmlDataObject("decks");
      // A missing decks object or an unknown containing deck is passed over silently; only a card
      // missing from a deck that was found is an error.
      if (decks != null)
      {
         // Get the deck.
         DeckMetaData aDeck = decks.getChild(getDeckId());
         if (aDeck != null)
         {
            // Get the deck card.
            DeckCardMetaData aCard = aDeck.getChildCard(getCardId());
            if (aCard == null)
            {
               // Deck card not found.
               String szMsg = XmlSyntaxHelper.getInvalidDataMsg("cardId", getCardId());
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               // Resolution fails as a constructor failure, so one bad cardId stops the whole
               // metadata load.
               throw new ExceptionConstructorFailed(szMsg);
            }
         }
      }
   }
}
