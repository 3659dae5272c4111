package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stores all the data from the file tag.
 * 
 * <pre>
 * 
 *   &lt;avctFile type=&quot;image&quot; scope=&quot;3&quot; category=&quot;avctTarget&quot; /&gt;
 * 
 * </pre>
 */
public class ElementFile implements MetaDataReferenceResolver
{
   /**
    * Define the context print to trace.
    */
   private static final String TRACE_CONTEXT = "ElementFile";

   /**
    * Indicates the element file type.
    */
   private String m_szType;

   /**
    * Indicates the element scope.
    */
   private int m_nScope;

   /**
    * Indicates the element category.
    */
   private String m_szCategory;

   /**
    * Constructor class that opens all the data attribute in the element tag.
    * 
    * @param node Contains the XML data.
    */
   public ElementFile(Element node) throws ExceptionConstructorFailed
   {
      try
      {
         // Get the type, scope and category
         m_szType = node.getAttribute("type");
         // getXMLScope may throw ExceptionRequestFailed; it is rewrapped so the constructor throws
         // only ExceptionConstructorFailed.
         m_nScope = NmmElementHelper.getXMLScope(node.getAttribute("scope"));
         m_szCategory = node.getAttribute("category");
      }
      catch (ExceptionRequestFailed er)
      {
         // Rethrow as a constructor exception.
         throw new ExceptionConstructorFailed(er);
      }
   }

   /**
    * Retrieve the file type of the Element.
    * 
    * @return returns the file type as a string.
    */
   public String getType()
   {
      // An absent type attribute reads as an empty string and is reported as null.
      return ((0 == m_szType.length()) ? null : m_szType);
   }

   /**
    * Retrieve the scope of the file.
    * 
    * @return returns the scope as an integer.
    */
   public int getScope()
   {
      return m_nScope;
   }

   /**
    * Retrieve the category of the Element.
    * 
    * @return returns the category as a string.
    */
   public String getCategory()
   {
      return m_szCategory;
   }

   /**
    * Resolves the cross reference after all tags have been parsed.
    * 
    * @param nmmAddOn The NMM that contains the given element.
    * 
    * @throws ExceptionConstructorFailed Thrown if the file
    * references data that is used by a disabled scope (unless scope is local.
    */
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
   {
      // Local file references can be ignored since they will
      // be resolved when the object command referenced
      // by the file is resolved.
      if (0 == getScope())
      {
         return;
      }

      // Get the element data.
      Elements elems = (Elements)nmmAddOn.getXmlDataObject("elements");
      // With no type the null checks do not throw, and the later lookups go on with null values.
      if ((null == elems) && (null != getType()))
      {
         // Unable to find element referenced by the element.

         String szMsg = "Unable to get data for file type: type=" + getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
      
      // Get the file types map and make sure it exists.
      Map fileMap = elems.getElementTypes("avctFile");
      if ((null == fileMap) && (null != getType()))
      {
         String szMsg = "Unable to get data for file type: type=" + getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }

      // Validate the file reference.
      ElementData fileData = ((ElementData)fileMap.get(getType()));
      // The avctFile element type must exist with exactly the same scope as this reference, or
      // loading fails.
      if ((null == fileData) || (fileData.getScope() != getScope()))
      {
         // File type does not exist or the
         // scopes support using it are in conflict.

         String szMsg = "Unable to get scope for file type: type=" +  getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
   }
}
