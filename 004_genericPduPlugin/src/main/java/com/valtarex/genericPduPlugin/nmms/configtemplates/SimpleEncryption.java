/*
 * Scrambles text by rotating each byte of its ISO-8859-1 form within the code range 48 to 125 and
 * leaving other bytes unchanged; the range holds 78 codes and the shift is 39, so applying rot39
 * twice restores the input.
 */
package com.valtarex.genericPduPlugin.nmms.configtemplates;

import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.io.UnsupportedEncodingException;

public class SimpleEncryption {

    final static private int UPPER_LIMIT = 125; //'}'
    final static private int LOWER_LIMIT = 48;  //'0'
    final static private int CHARMAP = 39;

    public static String rot39(String data) throws NmmOperationException{
        try {
            byte[] buffer= data.getBytes("ISO-8859-1");               
            for(int iData = 0; iData < buffer.length; iData++) {
                int iCode = buffer[iData];
                // Java bytes are signed, so characters above 127 read as negative and are skipped
                // by this test.
                if(iCode < LOWER_LIMIT || iCode > UPPER_LIMIT) {
                      continue;
                }
                iCode += CHARMAP;
                if(iCode > UPPER_LIMIT) {
                    // Wrapping subtracts 78, e.g. 122 becomes 161, then 161 - 125 + 48 - 1 = 83,
                    // and 83 + 39 leads back to 122.
                    iCode = iCode - UPPER_LIMIT + LOWER_LIMIT - 1;
                }
                buffer[iData] = (byte)iCode;
            }
            return new String(buffer, "ISO-8859-1");
        } catch(UnsupportedEncodingException ex) {
            throw new NmmOperationException(ex.getMessage());
        }
    }    

}
