/*
 * Part of the replacement for the maker's com.valtarex.protocols libraries (not served by any
 * registry): the one framing the ASMP and ADSAP2 replacements use on their TCP/TLS connections.
 * A request is [int op][int length][payload], a reply [int status][int length][payload]
 * (big-endian). Payloads are built with payload(...) and read with the reply's DataInputStream.
 */
package com.valtarex.protocols.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class FramedChannel
{
    /** Largest payload accepted in a reply. */
    private static final int MAX_PAYLOAD = 16 * 1024 * 1024;

    private final Socket m_socket;
    private final DataInputStream m_in;
    private final DataOutputStream m_out;

    public FramedChannel(Socket socket) throws IOException
    {
        m_socket = socket;
        m_in = new DataInputStream(socket.getInputStream());
        m_out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * One reply: its status and payload.
     */
    public static class Reply
    {
        public final int m_nStatus;
        public final DataInputStream m_payload;
        public final byte[] m_abyPayload;

        public Reply(int nStatus, byte[] abyPayload)
        {
            m_nStatus = nStatus;
            m_abyPayload = abyPayload;
            m_payload = new DataInputStream(new java.io.ByteArrayInputStream(abyPayload));
        }
    }

    /**
     * Builds a payload: each argument is written as a UTF string, an int, a long, a boolean or raw
     * bytes (null as an empty UTF string).
     */
    public static byte[] payload(Object... aArgs) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        for (Object arg : aArgs)
        {
            if (arg instanceof String) dos.writeUTF((String)arg);
            else if (arg instanceof Integer) dos.writeInt(((Integer)arg).intValue());
            else if (arg instanceof Long) dos.writeLong(((Long)arg).longValue());
            else if (arg instanceof Boolean) dos.writeBoolean(((Boolean)arg).booleanValue());
            else if (arg instanceof byte[]) dos.write((byte[])arg);
            else dos.writeUTF("");
        }
        dos.flush();
        return baos.toByteArray();
    }

    /**
     * Sends one request and waits for its reply.
     */
    public synchronized Reply call(int nOp, byte[] abyPayload) throws IOException
    {
        m_out.writeInt(nOp);
        m_out.writeInt(abyPayload.length);
        m_out.write(abyPayload);
        m_out.flush();
        int nStatus = m_in.readInt();
        int nLength = m_in.readInt();
        if (nLength < 0 || nLength > MAX_PAYLOAD) throw new IOException("Invalid reply length " + nLength);
        byte[] aby = new byte[nLength];
        m_in.readFully(aby);
        return new Reply(nStatus, aby);
    }

    /**
     * Server side: reads one request.
     *
     * @return {op, payload bytes}
     */
    public Object[] readRequest() throws IOException
    {
        int nOp = m_in.readInt();
        int nLength = m_in.readInt();
        if (nLength < 0 || nLength > MAX_PAYLOAD) throw new IOException("Invalid request length " + nLength);
        byte[] aby = new byte[nLength];
        m_in.readFully(aby);
        return new Object[]{Integer.valueOf(nOp), aby};
    }

    /**
     * Server side: writes one reply.
     */
    public synchronized void writeReply(int nStatus, byte[] abyPayload) throws IOException
    {
        m_out.writeInt(nStatus);
        m_out.writeInt(abyPayload.length);
        m_out.write(abyPayload);
        m_out.flush();
    }

    public void close()
    {
        try
        {
            m_socket.close();
        }
        catch (IOException ioe)
        {
            // closing only
        }
    }
}
