package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.util.nmm.metadata.FormColumn;

/**
 * Class used to represent a single column in a table.
 */
public class TableColumn
{
   /**
    * Creates a table column with an index and a form column.
    */
   public TableColumn( int nIndex, FormColumn formColumn )
   {
      m_nIndex = nIndex;
      m_formColumn = formColumn;
   }

   /**
    * Returns the index for the current column.
    */
   public int getIndex()
   {
      return m_nIndex;
   }

    /**
    * Returns the FormColumn for the requested table column.
    *
    * @return the form column for this table column.
    */
   public FormColumn getFormColumn()
   {
      return m_formColumn;
   }

   /**
    * Proxy method to obtain the header message for a table column.
    * Please see FormColumn for more info.
    */
   public String getHeader()
   {
      return m_formColumn.getLabel();
   }

   /**
    * Proxy method to obtain the default flag value for a table column.
    * Please see FormColumn for more info.
    */
   public boolean isDefault()
   {
      return m_formColumn.isDefault();
   }

   /**
    * Set the data to display for this table column.
    * @param szColValue data to display in table column.
    */
   public void setColValue( String szColValue )
   {
      m_szColValue = szColValue;
   }

   /**
    * Gets the data to display for this table column.
    * @return data to display for this table column.
    */
   public String getColValue()
   {
      return m_szColValue;
   }

   // column index
   private int m_nIndex = -1;

   // column form object
   private FormColumn m_formColumn = null;
   
   // value in column
   private String m_szColValue = null;

}
