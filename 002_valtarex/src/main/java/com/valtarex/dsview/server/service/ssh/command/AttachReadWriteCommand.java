/*
 * Single-byte escape command: on 'a' it calls the session manager's toggleWriteAccess for a
 * read-only client channel, and if the channel is not read-only it only prints the write-access
 * message with the end marker.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;
import com.valtarex.dsview.server.service.ssh.manager.SessionAccessRights;
import com.valtarex.dsview.server.service.ssh.manager.SessionManager;

import java.io.PrintStream;

public class AttachReadWriteCommand implements Command
{
    private final ReadWriteClientChannelInterface readWriteChannel;
    private final PrintStream printStream;
    private final SshPassthroughtMessages messages;
    private final SessionManager sessionManager;


    public AttachReadWriteCommand(PrintStream printStream,
            ReadWriteClientChannelInterface readWriteClientChannelInterface,
            SessionManager sessionManager,
            SshPassthroughtMessages messages)
    {
        this.readWriteChannel = readWriteClientChannelInterface;
        this.printStream = printStream;
        this.messages = messages;
        this.sessionManager = sessionManager;
    }

    public CommandState parseCommand(byte code)
    {
        if('a' == code)
        {
            if(SessionAccessRights.READ_ONLY.equals(readWriteChannel.getSessionAccessRights()))
            {
                sessionManager.toggleWriteAccess(readWriteChannel);
            }
            else
            {
                printStream.print(messages.getWriteAccessMessage() + messages.getEndOfMessageMarker());
            }
            // Either way 'a' completes the command; any other byte drops it from the interpretor's
            // candidates, and since it keeps no state, reset has nothing to clear.
            return CommandState.DONE;
        }
        return CommandState.ABORT;
    }

    public void reset()
    {
    }
}
