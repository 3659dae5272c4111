/*
 * Handles the '?' escape command by printing the help text that fits the session's access rights,
 * with the two current escape characters filled in; any other byte aborts the command.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;
import com.valtarex.dsview.server.service.ssh.manager.SessionAccessRights;

import java.io.PrintStream;
import java.text.MessageFormat;

public class ShowHelpCommand implements Command
{
    private CommandInterpretor interpretor;
    private SshPassthroughtMessages messages;
    private final CLIStringUtilitiesInterface stringUtilities = new CLIStringUtilities();
    private final ReadWriteClientChannelInterface clientChannel;

    private PrintStream clientPrintStream;

    public ShowHelpCommand( PrintStream clientPrintStream, ReadWriteClientChannelInterface clientChannel,
            CommandInterpretor interpretor, SshPassthroughtMessages messages )
    {
        this.clientPrintStream = clientPrintStream;
        this.clientChannel = clientChannel;
        this.interpretor = interpretor;
        this.messages = messages;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.service.ssh.command.Command#parseCommand(byte)
     */
    public CommandState parseCommand( byte code )
    {

        if( code == '?' )
        {

            String helpMessage = "";
            String unformattedMessage = "";
            
            // Only a READ_WRITE session gets the read-write help; every other value, including
            // null, gets the read-only help.
            if( SessionAccessRights.READ_WRITE.equals( clientChannel.getSessionAccessRights() ) )
            {
                unformattedMessage = messages.getReadWriteHelpMessage();
            }
            else
            {
                unformattedMessage = messages.getReadOnlyHelpMessage();
            }

            // The escape characters are read from the interpretor on each call, so a redefined
            // escape sequence shows up in the next help text.
            String firstCharacter = stringUtilities.convertToHumanReadable( interpretor.getFirstEscapeCharacter() );
            String secondCharacter = stringUtilities.convertToHumanReadable( interpretor.getSecondEscapeCharacter() );
            Object[] formatParameters = { firstCharacter, secondCharacter };

            // The help text is a MessageFormat pattern: {0} becomes the first escape character and
            // {1} the second, and single quotes in the bundle text act as MessageFormat quoting.
            helpMessage = MessageFormat.format( unformattedMessage, formatParameters );
            clientPrintStream.print( helpMessage );

            return CommandState.DONE;
        }
        else
        {
            return CommandState.ABORT;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.ssh.command.Command#reset()
     */
    public void reset()
    {

    }

}
