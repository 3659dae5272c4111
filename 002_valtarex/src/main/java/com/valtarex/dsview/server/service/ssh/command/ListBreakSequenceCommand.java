/*
 * Implements a two-byte escape command for break sequences. An 'l' prints the break prompt and
 * asks for one more byte. That byte is then handled in one of three ways. A '?' lists the stored
 * sequences with the configured delay. A decimal digit sends the sequence with that index to the
 * destination stream through the parser. Anything else reports that no break was sent. The command
 * then completes and returns to waiting for 'l', so its state lives only between those two bytes.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

public class ListBreakSequenceCommand implements Command
{
    private final PrintStream printStream;
    private final SshPassthroughtMessages messages;

    private final BreakSequenceSource sequenceSource;

    /**
     * One parser instance is reused for every sequence sent by this command.
     */
    private final BreakSequenceParser parser = new BreakSequenceParser();

    /**
     * Tracks whether the next byte is the 'l' request or the index byte that follows it; reset
     * sets it back to the first.
     */
    private BreakListState breakListState = BreakListState.WAITING_FOR_LIST_REQUEST;

    private final OutputStream destinationStream;

    public ListBreakSequenceCommand( PrintStream printStream, SshPassthroughtMessages messages,
            BreakSequenceSource sequenceSource, OutputStream destinationStream )
    {
        this.sequenceSource = sequenceSource;
        this.printStream = printStream;
        this.messages = messages;
        this.destinationStream = destinationStream;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.service.ssh.command.Command#parseCommand(byte)
     */
    public CommandState parseCommand( byte code )
    {

        if( breakListState == BreakListState.WAITING_FOR_INDEX_REQUEST )
        {
            // The state goes back before the request is handled, so even a runtime exception from
            // the handler leaves the command waiting for a new 'l'.
            breakListState = BreakListState.WAITING_FOR_LIST_REQUEST;
            handleBreakRequest( code );

            return CommandState.DONE;
        }
        else
        {

            if( 'l' == code )// 'l' list of break sequence
            {
                printStream.print( messages.getBreakStart() );
                breakListState = BreakListState.WAITING_FOR_INDEX_REQUEST;
                return CommandState.NEEDMORE;
            }
            else
            {
                return CommandState.ABORT;
            }
        }

    }

    private void handleBreakRequest( byte code )
    {

        try
        {
            if( '?' == code )
            {
                printSequences();
            }
            else if( Character.isDigit( code ) )
            {

                // Only one byte is read, so the index is 0 to 9; the byte widens to an int, so '7'
                // gives 7 and negative bytes never count as digits.
                sendSequence( Character.getNumericValue( code ) );
            }
            else
            {

                printStream.print( " " + messages.getBreakNotSentMessage() + messages.getEndOfMessageMarker() );
            }
        }
        catch( SQLException e )
        {
            // Database and connection errors are reported to the client and logged but not passed
            // on, so the command still finishes as DONE.
            printStream.print( "DB error while trying to send break sequence.\r\n" );
            Trace.logError( "ListBreakSequence:handleBreakRequest", "DB Error",  e );
        }
        catch( IOException e )
        {
            printStream.print( "Could not sent break list. Connection error.\r\n" );
            Trace.logInfo( "ListBreakSeqeuence:handleBreakRequest", "problem while sending the break list");
        }

    }

    private void sendSequence( int sequenceId ) throws SQLException, IOException
    {

        try
        { 
            BreakSequenceInfo breakSequenceInfo = sequenceSource.getBreakSequenceInfo( sequenceId );

            parser.parse( breakSequenceInfo.getBreakSequenceString(),
                destinationStream, sequenceSource.getBreakDelay() );

            // Reached only when the parser returns normally; a parse error prints the syntax error
            // instead, while database and I/O errors go up to handleBreakRequest.
            printStream.print( " " + messages.getBreakSentMessage() + messages.getEndOfMessageMarker() );
        }
        catch( BreakSequenceParseException ex )
        {                       
            printStream.print( messages.getBreakSyntaxError() + messages.getEndOfMessageMarker() );
        }
    }

    private void printSequences() throws SQLException
    {

        BreakSequenceInfo[] sequenceInfo = sequenceSource.getBreakSequenceInfo();
        int delay = sequenceSource.getBreakDelay();
        int maxLength = computeMaximumLength( sequenceInfo );

        printStream.print( " " + messages.getBeginListBreakSequence() + messages.getEndOfMessageMarker() );
        printStream.print( messages.getDelayMessage() + " " + delay + "ms\r\n" );

        // Entries with a null or empty string are skipped, but the loop index still advances, so
        // each printed number is the entry's array position.
        for( int index = 0; index < sequenceInfo.length; index++ )
        {
            BreakSequenceInfo info = sequenceInfo[index];

            if( info.getBreakSequenceString() != null && info.getBreakSequenceString().length() > 0 )
            {

                printStream.print( Integer.toString( index ) + " "
                        + padMessageToLength( info.getBreakSequenceString(), maxLength ) + " ;"
                        + info.getBreakSequenceDescription() + "\r\n" );
            }
        }

    }

    /**
     * Quotes the string and appends spaces so the listed strings line up: with maxLength 5, "ab"
     * gets three spaces. padCount cannot be negative because maxLength is the longest string in
     * the same array, which keeps the StringBuilder capacity valid.
     */
    private String padMessageToLength( String breakSequenceString, int maxLength )
    {

        int padCount = maxLength - breakSequenceString.length();
        StringBuilder builder = new StringBuilder( padCount );
        for( int padIndex = 0; padIndex < padCount; padIndex++ )
        {
            builder.append( ' ' );
        }
        return "\"" + breakSequenceString + "\"" + builder.toString();
    }

    /**
     * Longest non-null sequence string, with empty strings counting as zero; an empty array gives
     * 0.
     */
    private int computeMaximumLength( BreakSequenceInfo[] sequenceInfo )
    {
        int length = 0;
        for( BreakSequenceInfo info : sequenceInfo )
        {
            if( info.getBreakSequenceString() != null )
            {
                length = Math.max( length, info.getBreakSequenceString().length() );
            }
        }
        return length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.ssh.command.Command#reset()
     */
    public void reset()
    {
        // Drops a pending index request so the next byte is treated as a new 'l' request.
        breakListState = BreakListState.WAITING_FOR_LIST_REQUEST;

    }

    private enum BreakListState
    {
        WAITING_FOR_LIST_REQUEST, WAITING_FOR_INDEX_REQUEST;
    }

}
