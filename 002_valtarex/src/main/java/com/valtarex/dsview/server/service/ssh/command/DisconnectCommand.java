/*
 * Handles the disconnect escape command: a '.' prints the disconnect message with the end marker
 * and closes the client channel, while any other byte aborts the command.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;

import java.io.PrintStream;

public class DisconnectCommand implements Command
{
    private final ClientChannel channel;
    private final PrintStream printStream;
    private final SshPassthroughtMessages messages;

    public DisconnectCommand( PrintStream printStream, ClientChannel channel, SshPassthroughtMessages messages )
    {
        this.channel = channel;
        this.printStream = printStream;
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
        if( '.' == code )
        {
            printStream.print( messages.getDisconnectMessage() + messages.getEndOfMessageMarker() );
            // The message is printed before the channel is closed so it is written while the
            // channel is still open.
            channel.close();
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
