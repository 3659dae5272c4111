/*
 * Splits a string into text runs and numbers so that strings with embedded numbers can be compared
 * part by part, and passes the resulting list to CompoundComparable. Text runs become collation
 * keys from the given collator, and numbers become BigDecimal values; toString returns the
 * original text.
 */
package com.valtarex.dsview.server.util;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class SmartStringComparable
    extends CompoundComparable
{
    public SmartStringComparable(String szValue, Collator collator)
    {
        super( breakdown( szValue, collator ) );

        m_szValue = szValue;
    }

    /**
     * Scans left to right, and each time getBigDecimalSize finds a number, first flushes the text
     * since the last number as a collation key. For example, "file 10 b" gives key "file ", 10,
     * key " b", and "ab12c" gives key "ab", 12, key "c". An empty string yields one key for "".
     */
    private static List breakdown(String szValue, Collator collator)
    {
        List list = new ArrayList();
        char[] chars = szValue.toCharArray();

        if ( chars.length == 0 )
        {
            list.add( collator.getCollationKey( "" ) );
        }
        else
        {
            int nOff = 0, nLast = 0;
            for ( ; nOff < chars.length; )
            {
                int nLen = getBigDecimalSize( chars, nOff );
                if ( nLen != 0 )
                {
                    if ( nLast != nOff )
                    {
                        list.add( collator.getCollationKey( new String( chars, nLast, nOff - nLast ) ) );
                    }

                    list.add( new BigDecimal( new String( chars, nOff, nLen ) ) );
                    nLast = nOff = nOff + nLen;
                }
                else
                {
                    nOff++;
                }
            }

            if ( nLast != nOff )
            {
                list.add( collator.getCollationKey( new String( chars, nLast, nOff - nLast ) ) );
            }
        }

        return list;
    }

    /**
     * At a token start, meaning offset 0 or just after whitespace, it tries the longest
     * whitespace-ended span first and shrinks it until BigDecimal accepts it, so tokens like
     * "-1.5" or "2E3" count whole. Elsewhere, or when no span parses, it counts plain digits; a
     * result of 0 means no number starts here.
     */
    private static int getBigDecimalSize(char[] chars, int nOff)
    {
        if ( nOff == 0 || Character.isWhitespace( chars[ nOff - 1 ] ) )
        {
            int nLen = chars.length - nOff;

            while ( nLen > 0 )
            {
                if ( nOff + nLen == chars.length || Character.isWhitespace( chars[ nOff + nLen ] ) )
                {
                    try
                    {
                        new BigDecimal( new String( chars, nOff, nLen ) );
                        break;
                    }
                    catch ( NumberFormatException nfe )
                    {}
                }

                nLen--;
            }

            if ( nLen > 0 )
            {
                return nLen;
            }
        }

        // Just use java getting the length of the number
        int nLen = 0;
        while ( nOff < chars.length && Character.isDigit( chars[ nOff++ ] ) )
        {
            nLen++;
        }

        return nLen;
    }

    public String toString()
    {
        return m_szValue;
    }

    private String m_szValue;
}
