package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stores all the data from an element/relationship tag.
 * 
 * <pre>
 * 
 *  &lt;relationships&gt;
 *      &lt;relationship classification=&quot;child&quot; type=&quot;file&quot; scope=&quot;3&quot; /&gt;
 *  &lt;/relationships&gt;
 *  
 * </pre>
 */
public class ElementRelationship implements MetaDataReferenceResolver
{
   /**
    * Defined the trace class name.
    */
   private static final String TRACE_CONTEXT = "ElementRelationship";

   /**
    * Define the classification key.
    */
   public static final String CLASSIFICATION_KEY = "classification";

   /**
    * Define the type key.
    */
   public static final String TYPE_KEY = "type";

   /**
    * Define the scope key.
    */
   public static final String SCOPE_KEY = "scope";

   /**
    * Storage to save the classification and the element type.
    */
   private Map m_mapData;

   /*
    * Defined the child type.
    */
   public final static int TYPE_CHILD = 0;

   /**
    * Storage to save the scope.
    */
   private int m_nScope;

   /**
    * Constructor for the class that opens all the data attribute in the tag
    * relationship. It supports the parse of the relationship elements:
    * classification, type and scope.
    * 
    * @param elem
    * @throws ExceptionConstructorFailed
    */
   public ElementRelationship(Element elem) throws ExceptionConstructorFailed
   {
      // Create the map.
      m_mapData = new HashMap();

      // The map is created before parsing so that parseRelationship can fill it.
      try
      {
         parseRelationship(elem);
      }
      catch (ExceptionRequestFailed erf)
      {
         // Debug dump then rethrow as a constructor exception.
         String szMsg = XmlSyntaxHelper.getParseErrorMsg(elem.getNodeName());
         DebugHelper.showErrorMsg(TRACE_CONTEXT,szMsg);
         // The original exception is kept as the cause under a message that names the failing tag.
         throw new ExceptionConstructorFailed(szMsg, erf);
      }
   }

   /**
    * Private method to parse the relationship tag
    * 
    * @param node Contains the XML data.
    * 
    * @throws ExceptionRequestFailed Thrown if an error is encountered while
    * parsing the data.
    */
   private void parseRelationship(Element node) throws ExceptionRequestFailed
   {
      // Get the tag name of this element node.
      String szTagName = node.getTagName(); 

      // This must be an relationship tag name.
      if (false == szTagName.equals("relationship"))
      {
         // Invalid tag.
         String szMsg = XmlSyntaxHelper.getInvalidTagMsg("relationship", szTagName);
         DebugHelper.showErrorMsg(TRACE_CONTEXT,szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }
    
      // Parse XML attributes.
      m_mapData.put(CLASSIFICATION_KEY, node.getAttribute(CLASSIFICATION_KEY));
      m_mapData.put(TYPE_KEY, node.getAttribute(TYPE_KEY));
      String szScope = node.getAttribute(SCOPE_KEY);
      m_mapData.put(SCOPE_KEY, szScope);
      // Both the raw scope text and its parsed int are kept; getScope uses the int.
      m_nScope = NmmElementHelper.getXMLScope(szScope);
   }

   /**
    * Get a string based by a key.
    * 
    * @param szDataKey The key to search the data.
    * 
    * @return Returns the Object data.
    */
   public Object getData(String szDataKey)
   {
      return m_mapData.get(szDataKey);
   }

   /**
    * Retrieve the classification of the relationship.
    * 
    * @return Returns the classification TYPE_CHILD or -1 if there is any other 
    *         classification.
    */
   public int getClassification()
   {
      String szClazz = (String)(getData(CLASSIFICATION_KEY));
      // Only child, in any case, maps to TYPE_CHILD; every other value, including an empty one,
      // gives -1.
      if (szClazz.equalsIgnoreCase("child"))
         return TYPE_CHILD;
      return -1;
   }

   /**
    * Retrieve the scope of the relationship.
    * 
    * @return Returns the scope.
    */
   public int getScope()
   {
      return m_nScope;
   }

   /**
    * Retrieve the type of relationship.
    * 
    * @return Returns the type as a string.
    */
   public String getType()
   {
      return (String)getData(TYPE_KEY);
   }

   /*
    * (non-Javadoc)
    * @see
    * com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolver
    * #resolveMetaDataReferences(com.valtarex.dsview.server.service.nmm.NmmAddOn)
    */
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn)
      throws ExceptionConstructorFailed
   {
      // Local relationships can be ignored since they will
      // be resolved when the given data object referenced
      // by the relationship is resolved.
      if (0 == getScope())
      {
         return;
      }
      
      // Get the element data.
      Elements aElem = (Elements)nmmAddOn.getXmlDataObject("elements");
      if ((null == aElem) && (null != getType()))
      {
         // Unable to find element data referenced by the element.

         String szMsg = "The element data does not exist: type=" + getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }

      // Get the event category map and make sure it exists.
      Map eventMap = aElem.getElementTypes("avctEventCategory");
      if ((null == eventMap) && (null != getType()))
      {
         // Unable to find event category data referenced by the element.

         String szMsg = "The event category data does not exist: type=" + getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }

      // Check to see the event exists.
      ElementData eR = ((ElementData)eventMap.get(getType()));
      // The event category must exist with a scope equal to this relationship's; either mismatch
      // ends in the same error.
      if ((null != eR) && (eR.getScope() == getScope()))
      {
         // Everything is good so return.
         return;
      }

      // Event data type does not exist or the scopes are in conflict.
      String szMsg = "The event data does not exist or the data scope is invalid: type=" + getType() + " scope=" + getScope();
      DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
      throw new ExceptionConstructorFailed(szMsg);
   }
}
