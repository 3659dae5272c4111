/*
 * Reads one control element's controlId and enable attributes into an integer control code and a
 * flag. The constructor calls parseViewControl, which sets the control code first and the flag
 * second. An unknown value in either throws ExceptionRequestFailed, which the constructor logs and
 * rethrows wrapped in ExceptionConstructorFailed, so no partly built object is returned. The
 * element's tag name is not checked. Reference resolution does nothing, because the object refers
 * to no other meta-data section.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public class ViewControls implements MetaDataReferenceResolver
{
   private static final String TRACE_CONTEXT = "ViewControl";

   public static final String CONTROL_KEY = "controlId";
   public static final String ENABLE_KEY = "enable";
   
   public static final String AVCT_SCAN_KEY = "avctScan";
   public static final String AVCT_TOPOLOGY_KEY = "avctTopology";
   public static final String AVCT_OPERATIONS_KEY = "avctOperations";
   public static final String AVCT_TREEVIEW_KEY = "avctTreeView";
   public static final String AVCT_ADD_KEY = "avctAdd";
   public static final String AVCT_DELETE_KEY = "avctDelete";
   public static final String AVCT_RIGHTS_KEY = "avctRights";
   
   /**
    * Codes returned by getControlId, one for each AVCT key above and in the same order.
    */
   public static final int CONTROL_SCAN = 0;
   public static final int CONTROL_TOPOLOGY = 1;
   public static final int CONTROL_OPERATIONS = 2;
   public static final int CONTROL_TREE_VIEW = 3;
   public static final int CONTROL_ADD = 4;
   public static final int CONTROL_DELETE = 5;
   public static final int CONTROL_RIGHTS = 6;
   
   /**
    * Holds one of the CONTROL codes, assigned only once a key has matched.
    */
   private int m_nControlId;
   private boolean m_bEnable;

   /**
    * Constructor 
    * 
    * @param elem reference to a capability node.
    * @throws ExceptionConstructorFailed
    */
   public ViewControls(Element elem) throws ExceptionConstructorFailed
   {
      ExceptionRequestFailed cause = null;

      try
      {
         // On success this return skips the throw below; a failure falls through to it with the
         // cause kept.
         parseViewControl(elem);
         return;
      } 
      catch (ExceptionRequestFailed erf)
      {
         cause = erf;
         DebugHelper.showErrorMsg(TRACE_CONTEXT, "Parse error occurred on capability tag");
      }
      
      throw new ExceptionConstructorFailed(cause);
   }
   
   private void parseViewControl(Element elem) throws ExceptionRequestFailed
   {
      // DOM getAttribute returns an empty string for an absent attribute, which matches no
      // accepted value, so a missing controlId or enable attribute fails the parse.
      setControlId(elem.getAttribute(CONTROL_KEY));
      setEnable(elem.getAttribute(ENABLE_KEY));
   }
   
   public boolean getEnable()
   {
      return m_bEnable;
   }
   
   public int getControlId()
   {
      return m_nControlId;
   }
   
   /**
    * Matching ignores case, so AVCTDELETE, avctDelete and avctdelete all give CONTROL_DELETE,
    * which is 5; anything else throws.
    */
   private void setControlId(String szClass) throws ExceptionRequestFailed
   {
      if (szClass.equalsIgnoreCase(AVCT_SCAN_KEY))
      {
         m_nControlId = CONTROL_SCAN; 
      } 
      else if(szClass.equalsIgnoreCase(AVCT_TOPOLOGY_KEY))
      {
         m_nControlId = CONTROL_TOPOLOGY;
      }
      else if(szClass.equalsIgnoreCase(AVCT_OPERATIONS_KEY))
      {
         m_nControlId = CONTROL_OPERATIONS;
      }
      else if(szClass.equalsIgnoreCase(AVCT_TREEVIEW_KEY))
      {
         m_nControlId = CONTROL_TREE_VIEW;
      }
      else if(szClass.equalsIgnoreCase(AVCT_ADD_KEY))
      {
         m_nControlId = CONTROL_ADD;
      }
      else if(szClass.equalsIgnoreCase(AVCT_DELETE_KEY))
      {
         m_nControlId = CONTROL_DELETE;
      }
      else if(szClass.equalsIgnoreCase(AVCT_RIGHTS_KEY))
      {
         m_nControlId = CONTROL_RIGHTS;
      }
      else
      {
         String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg("viewcontrol", szClass);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }
   }
   
   /**
    * Only true or false, in any case, are accepted; values such as yes, 1 or an empty string are
    * rejected.
    */
   private void setEnable(String szClass) throws ExceptionRequestFailed
   {
      if (szClass.equalsIgnoreCase("true"))
      {
         m_bEnable = true; 
      } 
      else if(szClass.equalsIgnoreCase("false"))
      {
         m_bEnable = false;
      }
      else
      {
         String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg("viewcontrol", szClass);
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionRequestFailed(szMsg);
      }
   }
   
   /**
    * Build a means of locating children of a specific type of element which are 
    * referenced in other sections of the meta-data.
    * 
    * @param nmmAddOn a reference to our addon.
    * @throws ExceptionConstructorFailed if a failure occurs during the creation of the meta-data.
    */
   @Override
   public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
   {
      // nothing to do here
   }
}
