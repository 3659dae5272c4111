package com.valtarex.dsview.server.service.ssh.command;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interpreter for parsing the input from the client.
 *
 */
public interface Interpretor
{

    /**
     * Interprets the buffer.
     * @param buffer
     * @param inputToRead
     * @param destinationOut
     * @throws IOException 
     */
    public void interpret( byte[] buffer, int inputToRead, OutputStream destinationOut ) throws IOException;

}
