/*
 * Describes a string field of a data record by its name, read and write access, inclusive length
 * range and character width in bits, and checks values against them. validate converts the value
 * to a string, checks its length, then passes it to validateCharacters for the width check; the
 * rest report values fixed at construction.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

public class StringDataFieldInfo implements DataFieldInfo
{

   public static final int BITS_UNICODE = 16;

   public static final int BITS_EXTENDED_ASCII = 8;

   public static final int BITS_ASCII = 7;

   private int m_nBits;

   private int m_nMin;

   private int m_nMax;

   private String m_szName;

   private boolean m_bReadable;

   private boolean m_bWriteable;

   
   public StringDataFieldInfo(String szName, int nMin, int nMax, boolean bReadable, boolean bWriteable, int nBits)
   {
      m_bReadable = bReadable;
      m_bWriteable = bWriteable;
      m_szName = szName;
      m_nMin = nMin;
      m_nMax = nMax;
      m_nBits = nBits;
   }
   
   public boolean validateCharacters(Object obj)
   {
      String szVals = TypeConversion.asString(obj);
      if (szVals == null)
      {
         return false;
      }
      // Any bit at or above position m_nBits marks a character too wide: with 7 bits the mask is
      // 0x7FFF80, so 'é' (0xE9) fails while 'e' (0x65) passes; with 8 bits 0xE9 passes; with 16
      // the mask has no bits in a char's range, so every character passes.
      int mask = 0xffff << m_nBits;
      char[] acChars = szVals.toCharArray();
      for (int x = 0; x < acChars.length; x++)
      {
         if ((acChars[x] & mask) != 0)
         {
            return false;
         }
      }
      return true;
   }
   
   public boolean validate(Object obj)
   {
      obj = TypeConversion.asString(obj);
      if (obj == null)
      {
         return false;
      }
      int nLen = ((String)obj).length();
      // Both bounds are inclusive: with min 1 and max 8, an empty string fails and an
      // eight-character one passes.
      return (((nLen >= m_nMin) && (nLen <= m_nMax)) && 
               validateCharacters(obj));
   }

   public int getType()
   {
      return 1;
   }

   public String getName()
   {
      return m_szName;
   }

   public int getCharacterSize()
   {
      return m_nBits;
   }

   public int getLowerBound()
   {
      return m_nMin;
   }

   public int getUpperBound()
   {
      return m_nMax;
   }

   public boolean isReadable()
   {
      return m_bReadable;
   }

   public boolean isWriteable()
   {
      return m_bWriteable;
   }


   @Override
   public String toString()
   {
      // Access reads rw, ro, wo or na from the two flags, na meaning neither.
      String ret = "Name: " + getName() + "  Type: " + getType() + "  Access: "
         + (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na")) + "  Range: "
         + getLowerBound() + "-" + getUpperBound();

      return ret;
   }
}
