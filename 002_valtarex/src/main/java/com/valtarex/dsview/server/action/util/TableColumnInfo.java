package com.valtarex.dsview.server.action.util;

import java.util.HashMap;
import java.util.Map;

public class TableColumnInfo
{
   public static final String ATTRIBUTE_NAME       = "name";

   public static final String ATTRIBUTE_LABEL      = "label";

   public static final String ATTRIBUTE_FIXED      = "fixed";

   public static final String ATTRIBUTE_DEFAULT    = "default";

   /**
    * map of all the attributes for this column
    */
   private Map                m_mapAttributes      = new HashMap();

   public TableColumnInfo(Map mapAttributes)
   {
      this.m_mapAttributes = mapAttributes;
   }

   public String getName()
   {
      return (String) m_mapAttributes.get(ATTRIBUTE_NAME);
   }

   public String getLabel()
   {
      return (String) m_mapAttributes.get(ATTRIBUTE_LABEL);
   }

   public boolean isFixed()
   {
      boolean bIsFixed = ((Boolean) m_mapAttributes.get(ATTRIBUTE_FIXED))
            .booleanValue();
      return bIsFixed;
   }

   public boolean isDefault()
   {
      boolean bIsDefault = ((Boolean) m_mapAttributes.get(ATTRIBUTE_DEFAULT))
            .booleanValue();
      return bIsDefault;
   }

   /**
    * @return true if the column is available for a view
    */
   public boolean isAvailable()
   {
      if (!isFixed())
      {
         return true;
      }
      return false;
   }

   /**
    * @return true if the column is customizable (hide or show) for a view
    */
   public boolean isCustomizable()
   {
      if (isDefault() && !isFixed())
      {
         return true;
      }
      return false;
   }

}
