package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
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
 * Tool implementation.
 * 
 */
public class ToolData implements DSViewConstantsInterface, MetaDataReferenceResolver
{
   private static final String TRACE_CONTEXT = "ToolData";

   public static final String ID_KEY = "toolId";
   public static final String SCOPE_KEY = "scope";
   public static final String TYPE_KEY = "type";
   public static final String LABEL_KEY = "label";
   public static final String IMAGESET_KEY = "imageSetId";
   public static final String CLASSIFICATION_KEY = "classification";

   /**
    * Maps each attribute key to its trimmed-empty-as-null string value; filled once during
    * construction and read by the getters.
    */
   private Map m_mapViewerData = new HashMap();

   /**
    * Constructor 
    * 
    * @param elem reference to a tool meta-data node.
    * @throws ExceptionConstructorFailed
    */
   public ToolData(Element elem) throws ExceptionConstructorFailed
   {
      // Parse failures are logged and rethrown as ExceptionConstructorFailed wrapping the original
      // cause, so callers see one exception type.
      ExceptionRequestFailed cause = null;

      try
      {
         parseElement(elem);
         return;
      } 
      catch (ExceptionRequestFailed erf)
      {
         cause = erf;
         DebugHelper.showErrorMsg(TRACE_CONTEXT, "Parse error occurred on element tag");
      }

      throw new ExceptionConstructorFailed(cause);
   }

   private void parseElement(Element elem) throws ExceptionRequestFailed
   {
      //Verify the root tag
      String szTagName = elem.getTagName();
      if (!szTagName.equals("tool"))
      {
         String szMsg = XmlSyntaxHelper.getInvalidTagMsg("tool", szTagName);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }

      // Every key listed here is stored, even optional ones, so getData returns null rather than
      // an unknown-key miss for scope and rightsRule when absent.
      putAttribute(elem, ID_KEY, true);
      putAttribute(elem, SCOPE_KEY, false);
      putAttribute(elem, TYPE_KEY, true);
      putAttribute(elem, LABEL_KEY, true);
      putAttribute(elem, IMAGESET_KEY, true);
      putAttribute(elem, CLASSIFICATION_KEY, true);
      putAttribute(elem, "rightsRule", false);

      // Runs after all attributes are stored, because validation reads the classification and
      // scope back from the map.
      validate();
   }

   private void putAttribute(Element elem, String key, boolean required) throws ExceptionRequestFailed
   {
      String value = elem.getAttribute(key);

      // A blank or whitespace-only attribute counts as missing; an optional one is stored as null
      // so later checks see a single "absent" value.
      if ((value == null) || (value.trim().equals("")))
      {
         if (required)
         {
            String szMsg = XmlSyntaxHelper.getMissingDataMsg(elem, key);
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionRequestFailed(szMsg);
         }
         value = null;
      }
      m_mapViewerData.put(key, value);
   }

   private void validate() throws ExceptionRequestFailed
   {
      // verify the classification attribute
      String classification = getClassification();
      // Classification is required by putAttribute, so this null check only guards against the
      // ordering of calls changing.
      if (classification == null)
         throw new ExceptionRequestFailed(CLASSIFICATION_KEY + " attribute is null.");

      // Only "standard" and "viewer" are accepted, and the comparison is case-sensitive.
      if (!classification.equals("standard") && 
            !classification.equals("viewer"))
         throw new ExceptionRequestFailed(CLASSIFICATION_KEY + " attribute is invalid: " +
               classification);
      
      // verify the scope attribute
      NmmElementHelper.getXMLScope(getData(SCOPE_KEY));
   }
   
   /**
    * Get an arbitrary element of the tool information.
    * 
    * @param szDataKey a unique tag for the data of the viewer.
    * @return the viewer data for the unique tag, or null if the tag is unknown.
    */
   public String getData(String szDataKey)
   {
      return (String) m_mapViewerData.get(szDataKey);
   }
   
   /**
    * Get the unique identifier of the tool.
    * 
    * @return a unique identifier for the viewer.
    */
   public String getId()
   {
      return getData(ID_KEY);
   }

   /**
    * Get the ranking scope of the tool.
    * 
    * @return the ranking scope of the tool, or -1 if the scope is invalid.
    */
   public int getScope()
   {
      int scope;
      
      try
      {
         // The scope string is parsed on every call rather than cached; after a successful
         // constructor this should not fail, so -1 mostly covers an absent scope if the helper
         // rejects null.
         scope = NmmElementHelper.getXMLScope(getData(SCOPE_KEY));
      }
      catch (ExceptionRequestFailed erf)
      {
         scope = -1;
      }
      
      return scope;
   }
   
   /**
    * Get the type of the tool.
    * 
    * @return the type of the viewer.
    */
   public String getType()
   {
      return getData(TYPE_KEY);
   }

   /**
    * Get the classification of the tool.
    * 
    * @return the classification of the viewer.
    */
   public String getClassification()
   {
      return getData(CLASSIFICATION_KEY);
   }

   /**
    * Get the label of the tool.
    * 
    * @return the label of the viewer.
    */
   public String getLabel()
   {
      return getData(LABEL_KEY);
   }
   
   /**
    * Get the image set of the tool.
    * 
    * @return the ID of the image set of the viewer.
    */
   public String getImageSet()
   {
      return getData(IMAGESET_KEY);
   }
   
   /**
    * Get the rightsRule name of the tool.
    * 
    * @return the ID of the rightsRule name of the viewer.
    */
   public String getRightsRule()
   {
      return getData("rightsRule");
   }
   
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) 
      throws ExceptionConstructorFailed
   {
      Images images = (Images)nmmAddOn.getXmlDataObject("images");
      
      // The error is raised only when an image set is named but no images tag exists.
      if((images == null) && (getImageSet() != null))
      {
         String szMsg = "An image set with " +
         "imageSetId" + "= " + getImageSet() + 
         "must define the following tag: " +
         "images";
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);   
      }
      
      // Reached with images possibly null only when getImageSet() is null, since the image set
      // attribute is required by the constructor.
      Object imageSet = images.getChildren(getImageSet());
      
      if(imageSet == null)
      {
         String szMsg = "At least one image associated with the " +
         "image set with " + "imageSetId" + "= " + getImageSet() +
         "must be defined";
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
   }
}
