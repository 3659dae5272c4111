package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import org.w3c.dom.Element;

/**
 * Stores data contained a &lt;column&gt; element. For example: <pre> 
 * &lt;column property=&quot;name&quot; label=&quot;s-name&quot;/&gt;
 * </pre>
 */
public final class FormColumn
{
   /**
    * The trace parser context for this class.
    */
   public static final String TRACE_CONTEXT = "FormColumn";

   /**
    * The property defined for this column.
    */
   private String m_szProperty;

   /**
    * The display name of this column.
    */
   private String m_sLabel;

   /**
    * If true, this column will appear in the manage
    * SPC panel by default.
    */
   private boolean m_bIsDefault;

   /**
    * If true, this column will always appear in the
    * manage SPC panel.
    */
   private boolean m_bIsFixed;

   /**
    * The id of the deck to display if this column is selected.
    */
   private String m_sDeckId;

   /**
    * Stores the id of the NMM that defined this column
    * in its metadata.
    */
   private String m_sNmmId;

   /**
    * Creates a FormColumn object.
    * 
    * @param node Contains the XML data.
    * @param nmmId The id of the NMM that owns the given column definition.
    */
   public FormColumn(Element node, String nmmId) throws ExceptionConstructorFailed
   {
      // Store the given id.
      m_sNmmId = nmmId;

      // Parse the property name, label, deck id and default state.
      m_szProperty = node.getAttribute("property");
      // The property is required; an absent attribute reads as an empty string and is rejected
      // here.
      if ((null == m_szProperty) || (0 == m_szProperty.length()))
      {
         // Error. The column's property was not specified.

         String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(node, "property");
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
      m_sLabel = node.getAttribute("label");
      if ((null == m_sLabel) || (0 == m_sLabel.length()))
      {
         // Error. The column's label was not specified.

         String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(node, "label");
         DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
         throw new ExceptionConstructorFailed(szMsg);
      }
      // Boolean parsing is true only for a case-insensitive true; absent or any other text gives
      // false.
      m_bIsFixed = new Boolean(node.getAttribute("fixed")).booleanValue();
      // The attribute holds the inverse, so an absent hiddenByDefault makes the column shown by
      // default.
      m_bIsDefault = !new Boolean(node.getAttribute("hiddenByDefault")).booleanValue();
      m_sDeckId = node.getAttribute("deckId");
   }

   /**
    * Gets the property represented by this column.
    * 
    * @return The property represented by this column.
    */
   public String getProperty()
   {
      return m_szProperty;
   }

   /**
    * Gets the display label of this column.
    * 
    * @return The display label of this column.
    */
   public String getLabel()
   {
      // Lookup the string locale data contained in the NMM.
      String sLabel = DSViewI18n.getResourceBundle().getString(NmmHelper.getUniqueDataId(m_sNmmId, m_sLabel));
      return sLabel;
   }

   /**
    * Gets a value indicating whether or not the column is always shown.
    * 
    * @return true if the column is always shown; false, if the column is
    * only shown when selected.
    */
   public boolean isFixed()
   {
      return m_bIsFixed;
   }

   /**
    * Gets a value indicating whether or not the column is shown by default.
    * 
    * @return true if the column is shown by default; false, if the column is
    * only show after it has been selected.
    */
   public boolean isDefault()
   {
      // If the column is always shown, then it must be enabled by default.
      return (m_bIsFixed)? true : m_bIsDefault;
   }
   
   /**
    * Gets the id of the deck to display in the details pane when this
    * column is selected.
    *  
    * @return The id of the deck to display in the details pane when the
    * column is selected.
    */
   public String getDeckId()
   {
      // Return the id of the deck to show in the details pane
      // if this column is selected.
      return m_sDeckId;
   }
}
