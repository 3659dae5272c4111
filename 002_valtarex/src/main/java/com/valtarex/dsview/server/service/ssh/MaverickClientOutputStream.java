/*
 * Adapts a client channel to an OutputStream so writers can send bytes to the SSH client's stdout;
 * closing the stream closes the channel.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;

import java.io.IOException;
import java.io.OutputStream;

public class MaverickClientOutputStream extends OutputStream {
    private final ClientChannel clientChannel;

    public MaverickClientOutputStream(ClientChannel clientChannel) {
        this.clientChannel = clientChannel;
    }
    
    @Override
    public void close() throws IOException {
        clientChannel.close();
    }
    
    @Override
    public void write(byte[] data, int offs, int length) throws IOException {
        // Copies just the requested slice; for example, offset 2 and length 3 send data[2],
        // data[3] and data[4].
        byte[] buffer = new byte[length];
        System.arraycopy(data, offs, buffer, 0, length);
        clientChannel.sendStdoutData(buffer);
    }
    
    @Override
    public void write(byte[] data) throws IOException {
        byte[] buffer = new byte[data.length];
        System.arraycopy(data,0, buffer, 0, data.length);
        clientChannel.sendStdoutData(buffer);
    }
    
    @Override
    public void write(int data) throws IOException {
        byte[] buffer = new byte[1];
        // Only the low eight bits of the int are sent, as OutputStream requires.
        buffer[0] = (byte) data;
        clientChannel.sendStdoutData(buffer);    
    }
}
