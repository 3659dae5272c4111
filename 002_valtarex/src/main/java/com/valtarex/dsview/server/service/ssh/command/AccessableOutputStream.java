/*
 * Gates writes from a client to a destination session: bytes reach the session's output stream
 * only while the client channel lacks read-only rights, and are dropped otherwise. A dropped write
 * may send the client a notice built from the interpretor's current escape pair, so it reflects
 * any redefinition, throttled to at most one per second. The three-argument write is not
 * overridden, so the OutputStream default routes it through write(int) byte by byte, and every
 * byte passes the same check.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.service.ssh.connection.DestinationSession;
import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;
import com.valtarex.dsview.server.service.ssh.manager.SessionAccessRights;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

public class AccessableOutputStream extends OutputStream
{

    private final long READ_ONLY_TIMEOUT = 1000;

    private final ReadWriteClientChannelInterface clientChannel;

    private final SshPassthroughtMessages messages;

    private final CLIStringUtilitiesInterface stringUtilities = new CLIStringUtilities();

    private final CommandInterpretorInterface interpretor;

    private final DestinationSession destinationSession;

    /**
     * Time of the last notice in milliseconds; because it starts at zero, the first read-only
     * write always sends one.
     */
    private long m_lReadOnlyMessageTime;


    public AccessableOutputStream(DestinationSession destinationSession,
                                  ReadWriteClientChannelInterface clientChannel,
                                  CommandInterpretorInterface interpretor,
                                  SshPassthroughtMessages messages)
    {
        this.destinationSession = destinationSession;
        this.clientChannel = clientChannel;
        this.messages = messages;
        this.interpretor = interpretor;
    }

    @Override
    public void write(int b) throws IOException
    {
        if(!isReadOnly())
        {
            destinationSession.getOutputStream().write(b);
        }
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        if(!isReadOnly())
        {
            destinationSession.getOutputStream().write(b);
        }
    }

    private boolean isReadOnly()
    {
        boolean result = SessionAccessRights.READ_ONLY.equals(clientChannel.getSessionAccessRights());
        if(result)
        {
            sendReadOnlyMessage();
        }
        return result;
    }

    private void sendReadOnlyMessage()
    {
        long lReadOnlyMessageTime = System.currentTimeMillis();

        // E.g. a notice sent at t=5000 suppresses further notices until t=6000.
        if (lReadOnlyMessageTime - m_lReadOnlyMessageTime >= READ_ONLY_TIMEOUT)
        {
            m_lReadOnlyMessageTime = lReadOnlyMessageTime;
            String unformattedMessage = messages.getReadOnlyMessage();
            String firstEscapeCharacter = stringUtilities.convertToHumanReadable(interpretor.getFirstEscapeCharacter());
            String secondEscapeCharacter = stringUtilities.convertToHumanReadable(interpretor.getSecondEscapeCharacter());
            // The current first and second escape characters, in caret notation when below 32,
            // fill MessageFormat arguments 0 and 1.
            String helpMessage = MessageFormat.format(unformattedMessage, firstEscapeCharacter, secondEscapeCharacter);
            clientChannel.sendMessage(messages.getStartOfMessageMarker() + helpMessage + messages.getEndOfMessageMarker());
        }

    }


}
