/*
 * Returns the last lines of a UTF-8 stream in their original order, each ending with CRLF.
 */
package com.valtarex.dsview.server.service.ssh.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class LastLineExtractor
{
    public LastLineExtractor()
    {

    }

    public String readLastLines( InputStream recordInputStream, int lineToExtract ) throws IOException
    {

        List<String> readLine = new LinkedList<String>();
        InputStreamReader streamReader = new InputStreamReader( recordInputStream, "UTF-8" );
        BufferedReader bufferedReader = new BufferedReader( streamReader );

        String lineJustRead;
        // The whole stream is read to its end, and the stream is left open for the caller to
        // close.
        while( ( lineJustRead = bufferedReader.readLine() ) != null )
        {
            readLine.add( 0, lineJustRead ); // insert at the base
        }

        StringBuilder stringBuilder = new StringBuilder();
        for( int index = 0; index < Math.min( lineToExtract, readLine.size() ); index++ )
        {
            // Lines were stored newest first, so inserting each at the front restores file order:
            // with A,B,C,D and a limit of 2 the result is C then D.
            stringBuilder.insert( 0, readLine.get( index ) + "\r\n" );
        }
        return stringBuilder.toString();
    }

}
