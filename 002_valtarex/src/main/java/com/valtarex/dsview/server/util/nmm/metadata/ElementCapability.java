package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * Stores all the data from tag element at capability.
 * 
 * <pre>
 *           &lt;capabilities&gt;
 *              &lt;capability type=&quot;fileDownload&quot;
 *              sessionSupport=&quot;true&quot; scope=&quot;3&quot; 
 *              classification=&quot;operation&quot;/&gt;
 *           &lt;/capabilities&gt;
 * </pre>
 */
public class ElementCapability implements MetaDataReferenceResolver
{

   /**
    * Trace identifier string for this class.
    */
   private static final String TRACE_CONTEXT = "ElementCapability";

   /**
    * Define the key type for the type atribute containing the type of the
    * capability
    */
   public static final String TYPE_KEY = "type";

   /**
    * Define the key type for the classification atribute containing the
    * classification of the capability.
    */
   public static final String CLASSIFICATION_KEY = "classification";

   /**
    * Define the key type for the scope atribute containing the scope of the
    * capability.
    */
   public static final String SCOPE_KEY = "scope";

   /**
    * Define the key type for the session support atribute containing the
    * session support.
    */
   public static final String SESSION_SUPPORT_KEY = "sessionSupport";

   /**
    * Define a constant with the classification constant of a Tool type.
    */
   public static final int CLASS_TOOL = 0;

   /**
    * Define a constant with the classification constant of a Operation type.
    */
   public static final int CLASS_OPERATION = 1;

   /**
    * Indicates the type of the capability.
    */
   private String m_szType;

   /**
    * Indicates the session support.
    */
   private String m_szSessionSupport;
   /**
    * Indicates the scope.
    */
   private int m_nScope;

   /**
    * Indicates the classification.
    */
   private int m_nClassification;

   /**
    * Constructor for the class that opens all the data attribute in the tag
    * capability.
    * 
    * @param elem
    * @throws ExceptionConstructorFailed
    */
   public ElementCapability(Element elem) throws ExceptionConstructorFailed
   {
      try
      {
         // Parse failures come out as ExceptionRequestFailed and are rewrapped so the constructor
         // keeps its declared exception type.
         parseCapability(elem);        
      }
      catch (ExceptionRequestFailed erf)
      {
         DebugHelper.showErrorMsg(TRACE_CONTEXT, "Parse error occurred on capability tag");
         throw new ExceptionConstructorFailed(erf);
      }
   }

   /**
    * Private method that just do the job.
    * 
    * @param node
    * @throws ExceptionRequestFailed
    */
   private void parseCapability(Element node) throws ExceptionRequestFailed
   {

      // Get the tag name of this element node.
      String szTagName = node.getTagName();

      // This must be an capability tag name.
      if (false == szTagName.equals("capability"))
      {
         // Invalid tag.

         String szMsg = XmlSyntaxHelper.getInvalidTagMsg("capability", szTagName);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }

      // Get the type attribute and make sure set.
      m_szType = node.getAttribute(TYPE_KEY);
      // The type is required because resolution looks the tool or operation up by it.
      if (m_szType == null || m_szType.length() == 0)
      {
         String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(node,
         TYPE_KEY);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }

      // Get all the other attributes in the element.
      setClassification(node.getAttribute(CLASSIFICATION_KEY));
      // The scope string is turned into an int by NmmElementHelper, which may throw
      // ExceptionRequestFailed for a value it rejects.
      m_nScope = NmmElementHelper.getXMLScope(node.getAttribute(SCOPE_KEY));
      m_szSessionSupport = node.getAttribute(SESSION_SUPPORT_KEY);
   }

   /**
    * Retrieve the scope of the capability.
    * 
    * @return returns the scope.
    */
   public int getScope()
   {
      return m_nScope;
   }

   /**
    * Retrieve the type of element capability.
    * 
    * @return returns the type as a string.
    */
   public String getType()
   {
      return m_szType;
   }

   /**
    * Retrieve the session support of element capability.
    * 
    * @return returns the session support as a string.
    */
   public String getSessionSupport()
   {
      return m_szSessionSupport;
   }

   /**
    * Private method use to set the classification to integer from the string
    * constants.
    * 
    * @param szClass
    */
   private void setClassification(String szClass)
   {
      // Any classification other than avctTool, including an empty or absent one, counts as an
      // operation. The match ignores case.
      m_nClassification = CLASS_OPERATION;
      if (szClass.equalsIgnoreCase("avctTool"))
         m_nClassification = CLASS_TOOL;
   }

   /**
    * This method get the classification of the capability.
    * 
    * @return returns the classification.
    */
   public int getClassification()
   {
      return m_nClassification;
   }

   /**
    * Resolves the cross reference of the capability to definitions
    * contained in the entity that the capability references. These definition
    * are contained in definition tags like tools and/or operations ect.
    * 
    * @param nmmAddOn  NMM that contains the given element.
    * 
    * @throws ExceptionConstructorFailed Thrown if the capability element
    * references data that is used by a disabled scope (unless scope is local.
    */
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
   {
      // Local capabilities can be ignored since they will
      // be resolved when the given data object referenced
      // by the capability is resolved.
      if (0 == getScope())
      {
         return;
      }
      Object resObj = null;

      // Get the tool data.
      Tools tools = (Tools)nmmAddOn.getXmlDataObject("tools");
      // The type is never null after parsing, so a missing tools object with a tool capability
      // always fails here, before the switch dereferences tools.
      if ((null == tools) && (CLASS_TOOL == getClassification()) && (null != getType()))
      {
         // Unable to find tool referenced by the element.

         String szMsg = "Unable to get tool for capability of type: type=" + getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
      
      // Get the operation data.
      Operations opers = (Operations)nmmAddOn.getXmlDataObject("operations");
      if ((null == opers) && (CLASS_OPERATION == getClassification()) && (null != getType()))
      {
         // Unable to find operation referenced by the element.

         String szMsg = "Unable to get operation for capability of type: type=" + getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
      
      // Exactly one branch runs, because setClassification only ever stores CLASS_TOOL or
      // CLASS_OPERATION.
      switch (getClassification())
      {
         case CLASS_TOOL:
         {
            ToolData aTool = tools.getData(getType());

            // Make sure the tool has been found and is enabled globally.
            if ((null != aTool) && (aTool.getScope() == getScope()))
            {
               resObj = aTool;
            }
            break;
         }

         case CLASS_OPERATION:
         {
            OperationMetaData aOper = opers.getOperationDatabyType(getType());

            // Make sure the operation has been found and is enabled globally.
            if ((null != aOper) && (aOper.getScope() == getScope()))
            {
               resObj = aOper;
            }
            break;
         }
      }

      // Make sure the data objects validates.
      if (null == resObj)
      {
         // Couuld not find the requested data object.

         String szMsg = "Unable to get data for capability of type: type=" + getType();
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
   }
}
