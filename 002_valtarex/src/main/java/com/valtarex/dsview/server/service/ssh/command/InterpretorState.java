package com.valtarex.dsview.server.service.ssh.command;

/**
 * State of the interpretor. 
 *
 */
public enum InterpretorState
{
    /**
     * The interpretor is waiting for the first escape character.
     */
    WAITING_FOR_ESCAPE_1,
    /**
     * The interpretor is waiting for the second escape character.
     */
    WAITING_FOR_ESCAPE_2,
    /**
     * The interpretor is parsing the escape command.
     */
    PARSING_COMMAND;
}
