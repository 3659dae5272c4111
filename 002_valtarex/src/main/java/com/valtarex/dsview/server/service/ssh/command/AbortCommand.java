/*
 * Fallback escape command that shares the interpretor's live active-command list, so it can tell
 * when every other candidate has dropped out.
 */
package com.valtarex.dsview.server.service.ssh.command;

import java.io.PrintStream;
import java.util.List;

public class AbortCommand implements Command
{
    private final List<Command> commandList;
    private final PrintStream printStream;

    public AbortCommand(List<Command> commandList,
            PrintStream printStream)
    {
        this.commandList = commandList;
        this.printStream = printStream;
    }

    public CommandState parseCommand(byte code)
    {
        final byte CR = '\r';
        final byte LF = '\n';
        // A carriage return or line feed ends the whole escape command with a short note instead
        // of the abort message.
        if(code == CR)
        {
            printStream.print("ignored]\r\n");
            return CommandState.DONE;
        }
        if(code == LF)
        {
            printStream.print("ignored]\r\n");
            return CommandState.DONE;
        }
        // It stays while other commands remain; once it is alone in the list, it aborts too.
        return commandList.size() > 1 ? CommandState.NEEDMORE : CommandState.ABORT;
    }
    public void reset()
    {
    }
}
