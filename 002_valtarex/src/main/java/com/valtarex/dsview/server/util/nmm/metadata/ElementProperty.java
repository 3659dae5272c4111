package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * Stores all the data from the property tag:
 * <pre>
 *  
 *  &lt;property key=&quot;local.name&quot; value=&quot;element&quot; /&gt;
 *  
 * </pre>
 */
public class ElementProperty 
{
   /**
    * Defines the modified scope key.
    */
   public static String   MODIFY_SCOPE_KEY = "avctModifyScope";  
   
   /**
    * Indicates the key property.
    */
   private String m_szKey;
   
   /**
    * Indicates the value property.
    */
   private String m_szValue;
   
   /**
    * Constructor class that opens all the data attribute in the property tag.
    * 
    * @param node Contains the XML data.
    */
   public ElementProperty(Element node) 
   {
      m_szKey = node.getAttribute("key");
      m_szValue =node.getAttribute("value");
   }
   
   /**
    * Retrieves the key property.
    *  @return Returns the key property.
    */
   public String getKey()
   {
      return m_szKey;
   }
   
   /**
    * Retrieves the value of the property.
    * 
    * @return Returns the value of the property.
    */
   public String getValue()
   {
      return m_szValue;
   }
   
   /**
    * Validate the modify scope; only the local scope may be modified.
    * @throws ExceptionRequestFailed 
    */
   @SuppressWarnings("unused")
   private void validateModifyScope() throws ExceptionRequestFailed
   {
      // Only the key avctModifyScope is limited; with that key the value must be exactly
      // avctLocal, case sensitive. Any other key is accepted.
      if ( ( m_szKey.equals(MODIFY_SCOPE_KEY) ) && ( !m_szValue.equals("avctLocal") ) )
      {
         Trace.logError("ElementProperty", " Scope modification property only allow to modify the scope avctLocal.");
         throw new ExceptionRequestFailed(" Scope modification property only allow to modify the scope avctLocal.");
      }
   }
   
}
