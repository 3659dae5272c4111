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

/**
 * Stores data contained in &lt;decks&gt; element.
 * 
 * <pre>
 * &lt;decks&gt;
 *   &lt;deck id=&quot;Configure&quot;&gt;
 *     &lt;card id=&quot;&quot;&gt;
 *     &lt;/card&gt;
 *   &lt;/deck&gt;
 * &lt;/decks&gt;
 * </pre>
 */
public class DecksMetaData implements MetaDataReferenceResolver
{

   /**
    * Used as the trace parser context for this class.
    */
   public static final String TRACE_CONTEXT = "DecksMetaData";

   /**
    * Stores the DeckMetaData child objects.
    */
   private Map m_mapDecks;

   /**
    * Instantiates a DecksMetaData object.
    * 
    * @param node Contains the XML data.
    * @param nmmId The id of the NMM.
    */
   public DecksMetaData(Element node, String nmmId) throws ExceptionConstructorFailed
   {
      String szTagName = node.getTagName();

      // Validate the XML tag.
      if (false == szTagName.equals("decks"))
      {
         // Invalid tag.

         String szMsg = XmlSyntaxHelper.getInvalidTagMsg("decks", szTagName);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
      // Initialize the decks map.
      m_mapDecks = new HashMap();

      // Get the child nodes of the decks element and
      // iterate over each one.
      NodeList children = node.getChildNodes();
      // Only element children are checked; text and comment nodes between decks are skipped.
      for (int i = 0; (null != children) && (i < children.getLength()); i++)
      {
         Node aChild = children.item(i);

         // Get the deck element.
         if (aChild instanceof Element)
         {
            // Get the tag name of this element.
            String tagName = aChild.getNodeName();

            // This must be a deck element.
            if (false == tagName.equals("deck"))
            {
               // Invalid tag.

               String szMsg = XmlSyntaxHelper.getInvalidTagMsg("deck", tagName);
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               throw new ExceptionConstructorFailed(szMsg);
            }
            // Create and add a deck object to the map.
            DeckMetaData aDeck = new DeckMetaData((Element)aChild, nmmId);
            // A constructor never returns null, so this test always passes.
            if (aDeck != null)
            {
               // Make sure there are no duplicates.
               if (m_mapDecks.containsKey(aDeck.getDeckId()))
               {
                  // Deck with this same id exists.

                  String szMsg = XmlSyntaxHelper.getUniqueValueMsg("deckId", aDeck.getDeckId());
                  DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                  throw new ExceptionConstructorFailed(szMsg);
               }
               m_mapDecks.put(aDeck.getDeckId(), aDeck);
            }
         }
      }
   }

   /**
    * Gets the child decks of the object.
    * 
    * @return The child decks of the object.
    */
   public Collection getChildren()
   {
      // Callers get a read-only view over the map values, so they cannot add or remove decks, and
      // the order follows the HashMap, not the document.
      return Collections.unmodifiableCollection(m_mapDecks.values());
   }

   /**
    * Gets the matching child deck based on its id.
    * 
    * @param deckId The id of the deck to search for.
    * 
    * @return The object with the matching id; null if no
    * matching child is found.
    */
   public DeckMetaData getChild(String deckId)
   {
      return ((DeckMetaData)(m_mapDecks.get(deckId)));
   }

   /* (non-Javadoc)
    * @see com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolver#resolveMetaDataReferences(com.valtarex.dsview.server.service.nmm.NmmAddOn)
    */
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
   {
      // Resolve any children that have meta data references.
      MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getChildren());
   }
}
