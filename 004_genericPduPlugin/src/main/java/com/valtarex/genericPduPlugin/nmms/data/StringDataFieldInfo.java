/*
 * Describes a string field with inclusive length bounds and a character width in bits, all fixed
 * at construction. validate converts the value with TypeConversion.asString, checks its length
 * against the bounds and then checks that every character fits in the configured number of bits.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

public class StringDataFieldInfo
   implements DataFieldInfo
{
   /**
    * These bit counts are the values expected for the nBits constructor argument.
    */
   public static final int BITS_UNICODE = 16;
   public static final int BITS_EXTENDED_ASCII = 8;
   public static final int BITS_ASCII = 7;
   
   private int m_nBits;
   private int m_nMin, m_nMax;
   private String m_szName;
   private boolean m_bReadable, m_bWriteable;

   public StringDataFieldInfo( String szName, int nMin, int nMax, 
         boolean bReadable, boolean bWriteable, int nBits )
   {
      m_bReadable = bReadable;
      m_bWriteable = bWriteable;
      m_szName = szName;
      m_nMin = nMin;
      m_nMax = nMax;
      m_nBits = nBits;
   }
   
   public boolean validateCharacters( Object obj )
   {
      String szVals = TypeConversion.asString( obj );
      if ( szVals == null )
         return false;
      // used simple bit shifting, 16 bit mask is the largest and all lower bit masks are supersets of the mask.
      int mask = 0xffff << m_nBits;
      char[] acChars = szVals.toCharArray();
      // A character passes only if no bit at or above m_nBits is set. With 7 bits the mask is
      // 0x7FFF80, so 0xE9 fails; with 8 bits the mask is 0xFFFF00, so 0xE9 passes. With 16 bits no
      // char can match the mask, so every character passes.
      for ( int x = 0; x < acChars.length; x++ )
         if ( ( acChars[x] & mask ) != 0 )
            return false;
      return true;
   }
   
   public boolean validate( Object obj )
   {
      obj = TypeConversion.asString( obj );
      // Values that asString cannot convert are rejected before any length check.
      if ( obj == null )
         return false;
      
      int nLen = ((String)obj).length();
      // The bounds are inclusive: with min 1 and max 8, lengths 1 through 8 pass and an empty
      // string fails.
      if ( ( nLen < m_nMin ) ||
           ( nLen > m_nMax ) )
         return false;
      
      return validateCharacters( obj );
   }
   
   public int getType()
   {
      return 1;
   }

   /**
    * @return Returns the szName.
    */
   public String getName()
   {
      return m_szName;
   }

   /**
    * @return Returns the nBits.
    */
   public int getCharacterSize()
   {
      return m_nBits;
   }
   
   /**
    * @return Returns the nMin.
    */
   public int getLowerBound()
   {
      return m_nMin;
   }

   /**
    * @return Returns the nMax.
    */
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
   
   public String toString()
   {
      // Access is abbreviated as rw, ro, wo or na, followed by the inclusive length range.
      String ret =   "Name: " + getName() +
                    "  Type: " + getType() +
               "  Access: " + ( isReadable() ? ( isWriteable() ? "rw" : "ro" )
                                    : ( isWriteable() ? "wo" : "na" ) ) +
                    "  Range: " + getLowerBound() + "-" + getUpperBound();
      return ret;
   }
}
