/*
 * Escape command that redefines the escape pair: after 'e' it prints a prompt, takes the next two
 * bytes verbatim as the new first and second escape characters, installs them on the interpretor
 * and prints a confirmation.
 */
package com.valtarex.dsview.server.service.ssh.command;

import java.io.PrintStream;

public class ChangeEscapeSequenceCommand implements Command
{
    private enum ChangeEscapeSequenceState
    {
        WAITING_FOR_COMMAND,
        WAITING_FOR_FIRST_CODE,
        WAITING_FOR_SECOND_CODE
    }

    /**
     * Persists between bytes; the interpretor calls reset after each completed or aborted command,
     * which returns it to this state.
     */
    private ChangeEscapeSequenceState currentState = ChangeEscapeSequenceState.WAITING_FOR_COMMAND;
    private byte firstCode = 0;
    private byte secondCode = 0;
    private CommandInterpretorInterface interpretor;
    private PrintStream clientPrintStream;
    private SshPassthroughtMessages messages;

    public ChangeEscapeSequenceCommand(PrintStream clientPrintStream,
            CommandInterpretorInterface interpretor,
            SshPassthroughtMessages messages)
    {
        this.clientPrintStream = clientPrintStream;
        this.interpretor = interpretor;
        this.messages = messages;
    }

    public CommandState parseCommand(byte code)
    {
        CommandState commandState = CommandState.ABORT;
        // Only 'e' starts the command; any other first byte keeps ABORT as the result.
        if(ChangeEscapeSequenceState.WAITING_FOR_COMMAND.equals(currentState) && 'e' == code)
        {
            currentState = ChangeEscapeSequenceState.WAITING_FOR_FIRST_CODE;
            commandState = CommandState.NEEDMORE;
            clientPrintStream.print(messages.getStartEscapeRedefinition());
        }
        else if (ChangeEscapeSequenceState.WAITING_FOR_FIRST_CODE.equals(currentState))
        {
            // Any byte is stored, but for this first code a carriage return or line feed also
            // reaches the abort command, which finishes the whole escape command and resets this
            // one.
            firstCode = code;
            currentState = ChangeEscapeSequenceState.WAITING_FOR_SECOND_CODE;
            commandState = CommandState.NEEDMORE;
        }
        else if (ChangeEscapeSequenceState.WAITING_FOR_SECOND_CODE.equals(currentState))
        {
            secondCode = code;
            currentState = ChangeEscapeSequenceState.WAITING_FOR_COMMAND;
            commandState = CommandState.DONE;
            // The interpretor uses the new pair from the next byte it examines.
            interpretor.setFirstEscapeCharacter(firstCode);
            interpretor.setSecondEscapeCharacter(secondCode);
            clientPrintStream.print(messages.getDoneEscapeRedefinition()+messages.getEndOfMessageMarker());
        }

        return commandState;
    }


    public void reset()
    {
        currentState = ChangeEscapeSequenceState.WAITING_FOR_COMMAND;
        firstCode = 0;
        secondCode = 0;

    }
}
