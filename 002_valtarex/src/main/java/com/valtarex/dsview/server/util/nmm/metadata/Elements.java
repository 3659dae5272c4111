package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * As an abstract term, an element represents an unspecified kind of resource
 * (target or computer). An element is used as a qualifier for commands.
 * 
 * <pre>
 * 
 *  &lt;elements&gt;
 *      [ &lt;element&gt; ]
 *  &lt;/elements&gt;
 *  
 * </pre>
 * 
 * The elements hold all the information about one category of element.
 * 
 * <pre>
 *  
 *  &lt;element classification=&quot;avctTarget&quot; type=&quot;avctComputer&quot; scope=&quot;3&quot;&gt;
 *     &lt;name&gt; avct.spctarget.computer.name &lt;/name&gt;
 *     &lt;description&gt; avct.spctarget.computer.desc &lt;/description&gt;
 *     &lt;image middleware=&quot;DSView&quot; file=&quot;image.jpg&quot; /&gt;
 *     [ &lt;property&gt; ]
 *     &lt;relationships&gt;
 *        [ &lt;relationship&gt; ]
 *     &lt;/relationships&gt;
 *     &lt;capabilities&gt;
 *        [ &lt;capability&gt; ]
 *     &lt;/capabilities&gt;
 *  &lt;/element&gt;
 *  
 * </pre>
 */
public class Elements implements MetaDataReferenceResolver 
{
   /**
    * Defined the trace class name.
    */
   private static final String TRACE_CONTEXT = "Elements";

   /**
    * Storage to save all the object containing all the target/computer types.
    */
   private Map m_mapElements;

   /**
    * Stores the id of the NMM that this object is being parsed for.
    */
   private String m_szNmmUniqueId;

   /**
    * Constructor to handle the parsing of the element range.
    * 
    * @param elem The element parent that contains the XML data.
    * @param szNmmUniqueId The id of the NMM owning the metadata.
    * 
    * @throws ExceptionConstructorFailed Thrown if an invalid element is found
    * in the XML data.
    */
   public Elements(Element elem, String szNmmUniqueId)
      throws ExceptionConstructorFailed
   {
      // Create the map that holds the element type mappings and
      // stores the id of the NMM owning this metadata.
      m_mapElements = new HashMap();
      // The NMM id is stored before parsing because each ElementData is built with it.
      m_szNmmUniqueId = szNmmUniqueId;

      try
      {
         parseElements(elem);
      }
      catch (ExceptionRequestFailed erf)
      {
         // Debug dump then rethrow as a constructor exception.
         String szMsg = XmlSyntaxHelper.getParseErrorMsg(elem.getNodeName());
         DebugHelper.showErrorMsg(TRACE_CONTEXT,szMsg);
         throw new ExceptionConstructorFailed(szMsg, erf);
      }
   }

   /**
    * Parse the elements tag and each of its element child tags.
    * 
    * @param node Contains the XML data.
    * 
    * @throws ExceptionRequestFailed Thrown if an error occurs during
    * parsing the data.
    */
   private void parseElements(Element node) throws ExceptionRequestFailed
   {
      // Get the tag name of this element node.
      String szTagName = node.getTagName();

      // This must be an elements tag name.
      if (false == szTagName.equals("elements"))
      {
         // Invalid tag.

         String szMsg = XmlSyntaxHelper.getInvalidTagMsg("elements", szTagName);
         DebugHelper.showErrorMsg(TRACE_CONTEXT,szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }

      // Get the child element definition.
      NodeList nodeList = node.getChildNodes();

      // Parse each element child.
      for (int nIdx = 0; nIdx < nodeList.getLength(); ++nIdx)
      {
         // Get a child node.
         Node childNode = nodeList.item(nIdx);
         if (childNode instanceof Element)
         {
            // Get the element child.
            Element childElement = (Element)childNode;

            // Get the tag name of this child element node.
            szTagName = childElement.getTagName();
    
            //This must be an element tag name.
            if (false == szTagName.equals("element"))
            {
               // Invalid tag.

               String szMsg = XmlSyntaxHelper.getInvalidTagMsg("element", szTagName);
               DebugHelper.showErrorMsg(TRACE_CONTEXT,szMsg);
               throw new ExceptionRequestFailed(szMsg);
            }
            // Now, process each element type.
            ElementData elementData = null;
            try
            {
               elementData = new ElementData(childElement, m_szNmmUniqueId);
            }
            catch (ExceptionConstructorFailed ecf)
            {               
               // Debug dump then rethrow as a request exception.
               String szMsg = XmlSyntaxHelper.getParseErrorMsg("element");
               DebugHelper.showErrorMsg(TRACE_CONTEXT,szMsg);
               // Child constructor failures are rewrapped as request failures so parseElements
               // keeps one exception type, then rewrapped again by the constructor.
               throw new ExceptionRequestFailed(szMsg, ecf);
            }
            final String szClassification = (String)(elementData.getData("classification"));
            // The classification is required because it is the outer map key.
            if (null == szClassification)
            {
               // Missing XML data.

               String szMsg = XmlSyntaxHelper.getMissingDataMsg(childElement, "classification");
               DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
               throw new ExceptionRequestFailed(szMsg);
            }

            // Get the classification map for this element.
            Map classMap = (Map)m_mapElements.get(szClassification);
            if (null == classMap)
            {
               // This is the first element with this classification.  So, add a map to hold all the elements
               // of this type.
               classMap = new HashMap();

               m_mapElements.put(szClassification, classMap);
            }

            // Place this element object based on its type.
            final String szType = (String)(elementData.getData("type"));
            // A type must be unique within its classification; the same type under a different
            // classification is allowed.
            if (null != classMap.get(szType))
            {
               // The given type already exists so throw an exception.
               String szMsg = XmlSyntaxHelper.getUniqueValueMsg(
                  childElement, "type", szType);
               DebugHelper.showErrorMsg(TRACE_CONTEXT,szMsg);
               throw new ExceptionRequestFailed(szMsg);
            }

            // Add this object to the storage for the given element type.
            classMap.put(szType, elementData);
         }
      }
   }

   /**
    * Get a Map containing all the elements for a given specific classification
    * type.
    * 
    * @param szClassification   The classification type.
    * 
    * @return A Maps containing the elements contained under the given
    * classification type.
    */
   public Map getElementTypes(String szClassification)
   {
      // Returns null for a classification with no elements, so callers must check for null.
      return (Map)(m_mapElements.get(szClassification));
   }

   /**
    * Gets an Iterator over the classification types of the stored Elements.
    * 
    * @return An Iterator over the classification types of the stored Elements.
    */
   public Iterator getElementIterator()
   {
      return m_mapElements.keySet().iterator();
   }

   /* (non-Javadoc)
    * @see com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolver#resolveMetaDataReferences(com.valtarex.dsview.server.service.nmm.NmmAddOn)
    */
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn)
      throws ExceptionConstructorFailed
   {
      // Create a list of the child elements.
      List elemList = new Vector();

      // Get the elements from each classification and
      // add them to the list.
      Iterator iter = getElementIterator();
      while (iter.hasNext())
      {
         // Values from every classification are flattened into one list so that each ElementData
         // resolves its own references.
         Map aMap = (Map)m_mapElements.get(iter.next());
         if (null != aMap)
         {
            elemList.addAll(aMap.values());
         }
      }

      // Resolve any children that have meta data references.
      MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, elemList);
   }
}
