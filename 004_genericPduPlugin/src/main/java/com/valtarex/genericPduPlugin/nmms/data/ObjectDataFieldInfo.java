/*
 * Describes a field holding any Java class, with read and write flags fixed at construction. The
 * constructor decides once whether the class is numeric, and validate branches on that: numeric
 * fields accept whatever TypeConversion.asNumber converts, and the rest accept null or whatever
 * asObject converts to the class.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

public class ObjectDataFieldInfo
   implements DataFieldInfo
{
   private Class m_clazz;
   private String m_szName;
   private boolean m_bReadable, m_bWriteable;
   private boolean m_bIsNumber;

   public ObjectDataFieldInfo( String szName, Class clazz, 
        boolean bReadable, boolean bWriteable )
   {
      m_bReadable = bReadable;
      m_bWriteable = bWriteable;
      m_szName = szName;
      m_clazz = clazz;

      // Boxed Number subclasses and the numeric primitives count as numbers; char and boolean do
      // not, so they take the asObject path in validate.
      if ( Number.class.isAssignableFrom( clazz ) ||
           clazz == long.class   ||   clazz == int.class   ||
           clazz == float.class  ||   clazz == double.class ||
           clazz == short.class  ||   clazz == byte.class )
         m_bIsNumber = true;
   }
   
   public boolean validate( Object obj )
   {
      // numeric fields accept anything that converts to a number
      if ( m_bIsNumber )
      {
         if ( TypeConversion.asNumber( obj, null ) != null )
            return true;
         else
            return false;
      }
      else if ( ( obj == null ) || ( TypeConversion.asObject( obj, m_clazz  ) != null ) )
         return true;
      else
         return false;
   }   
   
   public int getType()
   {
      return 6;
   }

   public String getName()
   {
      return m_szName;
   }

   public Class getFieldClass()
   {
      return m_clazz;
   }

   public boolean isReadable()
   {
      return m_bReadable;
   }

   public boolean isWriteable()
   {
      return m_bWriteable;
   }
   
   public String toString()
   {
      // Access is shown as rw, ro, wo or na, and the "Type" label appears twice, first with the
      // type code and then with the class name.
      String ret =   "Name: " + getName() +
                    "  Type: " + getType() +
               "  Access: " + ( isReadable() ? ( isWriteable() ? "rw" : "ro" )
                                    : ( isWriteable() ? "wo" : "na" ) ) +
                    "  Type: " + getFieldClass().getName();
      return ret;
   }

}
