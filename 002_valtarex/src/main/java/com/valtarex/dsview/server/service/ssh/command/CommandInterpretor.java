/*
 * Filters client bytes on their way to the destination while watching for a two-byte escape pair.
 * After the pair, every supported command becomes active, and later bytes go to the active
 * commands instead of the destination until one reports DONE or all have aborted. State, including
 * a half-typed escape pair or an unfinished command, carries over between interpret calls, so a
 * sequence split across buffers still works.
 */
package com.valtarex.dsview.server.service.ssh.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CommandInterpretor implements CommandInterpretorInterface
{
    /**
     * The abort command holds this same list and reads its size, so the field must keep referring
     * to the same list object.
     */
    private List<Command> activeCommandList = new ArrayList<Command>();
    private final List<Command> supportedCommandList = new ArrayList<Command>();
    private final PrintStream statusPrintStream;
    private final AbortCommand abortCommand;

    private SshPassthroughtMessages messages;

    //These are the currently selected escape character
    private byte firstEscapeCharacter = 005;
    /**
     * The default pair is octal 005, shown as "^E", followed by 'c'.
     */
    private byte secondEscapeCharacter = 'c';


    private InterpretorState interpretorState = InterpretorState.WAITING_FOR_ESCAPE_1;

    public CommandInterpretor(PrintStream statusPrintStream, SshPassthroughtMessages messages)
    {
        this.statusPrintStream = statusPrintStream;
        this.messages = messages;
        abortCommand = new AbortCommand(activeCommandList, statusPrintStream);
        supportedCommandList.add(abortCommand);
    }

    public void addSupportedCommands(List<Command> supportedCommands)
    {
        // New commands go ahead of the abort command, so on each byte the abort command runs after
        // them and sees how many remain.
        supportedCommandList.addAll(0, supportedCommands);
    }

    public void interpret(byte[] bytes, int byteCounter, OutputStream destination)
            throws IOException
    {
        for(int index = 0; index < byteCounter; index++)
        {
            if(InterpretorState.PARSING_COMMAND.equals(interpretorState))
            {

                index = invokeAllCommands(activeCommandList, bytes, index, byteCounter);
                if(activeCommandList.size() == 0)
                {
                    interpretorState = InterpretorState.WAITING_FOR_ESCAPE_1;
                }
            }
            else
            {
                if(bytes[index] == firstEscapeCharacter)
                {    //currently active escape character
                    // A first escape byte that arrives while another is pending forwards the
                    // pending one and keeps waiting.
                    if(InterpretorState.WAITING_FOR_ESCAPE_2.equals(interpretorState))
                    {
                        destination.write(firstEscapeCharacter);
                    }
                    interpretorState = InterpretorState.WAITING_FOR_ESCAPE_2;
                }
                else
                {
                    if(InterpretorState.WAITING_FOR_ESCAPE_2.equals(interpretorState))
                    {
                        if(bytes[index] == secondEscapeCharacter)
                        {
                            // Neither byte of the pair is forwarded; the active list is filled in
                            // supported order, with the abort command last.
                            printStatus(messages.getStartOfMessageMarker());
                            activeCommandList.addAll(supportedCommandList);
                            interpretorState = InterpretorState.PARSING_COMMAND;
                        }
                        else
                        {
                            // Not the pair: the held-back first escape byte is forwarded together
                            // with this byte.
                            destination.write(firstEscapeCharacter);
                            destination.write(bytes[index]);
                            interpretorState = InterpretorState.WAITING_FOR_ESCAPE_1;
                        }
                    }
                    else
                    {
                        destination.write(bytes[index]);
                    }
                }
            }
        }
    }

    private int invokeAllCommands(List<Command> commandList, byte[] bytes, int index, int byteCounter)
    {
        int byteEater = index;
        for(; byteEater < byteCounter && commandList.size() > 0; byteEater++)
        {
            // Iterates over a copy because aborting commands are removed from the live list during
            // the loop.
            List<Command> commandListCopy = new ArrayList<Command>(commandList);
            for(Command command : commandListCopy)
            {
                CommandState result = command.parseCommand(bytes[byteEater]);
                if(result == CommandState.ABORT)
                {
                    commandList.remove(command);
                    command.reset();
                }
                else if(result == CommandState.DONE)
                {
                    // Commands later in the list never see this byte; every command still active,
                    // including the one that finished, is reset and the list emptied.
                    resetAllCommands(commandList);
                    return byteEater;
                }
                else if(result == CommandState.NEEDMORE)
                {
                }
            }
        }
        // Reached when every command aborted or the buffer ran out; only the first case prints the
        // abort message, and the second leaves PARSING_COMMAND set for the next call.
        if(byteEater >= index && commandList.size() == 0)
        {
            printStatus(messages.getAbortedCommandMessage() + messages.getEndOfMessageMarker());
        }
        // byteEater is one past the last consumed byte. E.g. starting at 3 with all commands
        // aborting on byte 3, it ends at 4 and 3 is returned for the caller's loop to step past.
        return byteEater - 1;
    }

    private void resetAllCommands(List<Command> commandList)
    {
        for(Command command : commandList)
        {
            command.reset();
        }
        commandList.clear();
    }

    private void printStatus(String message)
    {
        statusPrintStream.print(message);
    }

    public byte getFirstEscapeCharacter()
    {
        return firstEscapeCharacter;
    }

    public byte getSecondEscapeCharacter()
    {
        return secondEscapeCharacter;
    }

    public void setFirstEscapeCharacter(byte code)
    {
        this.firstEscapeCharacter = code;
    }

    public void setSecondEscapeCharacter(byte code)
    {
        this.secondEscapeCharacter = code;
    }
}
