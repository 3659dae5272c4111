/*
 * Part of the device stand-ins (RackPduAgent, ApplianceAgent): the appliance side of ASMP, as the
 * client of com.valtarex.protocols.asmp.ThreadAsmpSession speaks it. One TCP port takes both
 * plain and TLS sessions (a TLS handshake is told by its first byte); frames are
 * [int op][int length][payload], answered by [int status][int length][payload] (see
 * socket.FramedChannel), the status an AsmpErrorStatus code.
 *
 * Login (user, password, acting user) hands out the SNMP community of the device's agent, over
 * which the session's MIB requests then go. A user name must be one of the device's accounts,
 * with its password (the accounts check decides). Without a user name the login counts as the
 * managing server when it comes over TLS with the server's certificate (see DeviceSecurity), and
 * as anonymous otherwise, which only a device that is not enrolled lets in. Files written over a
 * session are kept by name and can be read back in blocks of BLOCK_SIZE bytes.
 */
package com.valtarex.standin;

import com.valtarex.protocols.asmp.AsmpErrorStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import javax.net.ssl.SSLSocket;

public class AsmpDevice implements Runnable, Closeable
{
    /** The size of the blocks a file is read in. */
    public static final int BLOCK_SIZE = 4096;

    // the ops of ThreadAsmpSession
    private static final int LOGIN = 1;
    private static final int LOGOUT = 2;
    private static final int KEEP_ALIVE = 3;
    private static final int OPEN_WRITE = 10;
    private static final int WRITE = 11;
    private static final int CLOSE_WRITE = 12;
    private static final int OPEN_READ = 20;
    private static final int READ = 21;
    private static final int CLOSE_READ = 22;

    /** The first byte of a TLS handshake record. */
    private static final int TLS_HANDSHAKE = 0x16;

    private final ServerSocket m_serverSocket;
    private final DeviceSecurity m_security;
    private final String m_szCommunity;
    private final BiPredicate<String, String> m_accounts;
    private final Map<String, byte[]> m_mapFiles = new ConcurrentHashMap<String, byte[]>();

    /**
     * Listens on the address and port (0 for any free one) until closed.
     *
     * @param szCommunity the SNMP community a login hands out
     * @param accounts tells whether a user name and password are those of an account
     */
    public AsmpDevice(InetAddress address, int nPort, DeviceSecurity security, String szCommunity,
            BiPredicate<String, String> accounts) throws IOException
    {
        m_serverSocket = new ServerSocket(nPort, 50, address);
        m_security = security;
        m_szCommunity = szCommunity;
        m_accounts = accounts;
        Thread thread = new Thread(this, "AsmpDevice-" + getPort());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return m_serverSocket.getLocalPort();
    }

    /**
     * @return the file last written under the name, or null
     */
    public byte[] getFile(String szName)
    {
        return m_mapFiles.get(szName);
    }

    /**
     * Keeps a file under the name, as the appliance makes it, for a session to read.
     */
    public void putFile(String szName, byte[] abyFile)
    {
        m_mapFiles.put(szName, abyFile);
    }

    public void close() throws IOException
    {
        m_serverSocket.close();
    }

    public void run()
    {
        while (!m_serverSocket.isClosed())
        {
            final Socket socket;
            try
            {
                socket = m_serverSocket.accept();
            }
            catch (IOException ioe)
            {
                break;
            }
            Thread worker = new Thread(new Runnable()
            {
                public void run()
                {
                    serve(socket);
                }
            }, "AsmpDevice-session");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(Socket plain)
    {
        Socket socket = plain;
        try
        {
            int nFirst = plain.getInputStream().read();
            if (nFirst < 0) return;
            InputStream in;
            if (nFirst == TLS_HANDSHAKE)
            {
                SSLSocket ssl = m_security.wrap(plain, new ByteArrayInputStream(new byte[]{(byte)nFirst}));
                ssl.startHandshake();
                socket = ssl;
                in = ssl.getInputStream();
            }
            else
            {
                in = new SequenceInputStream(new ByteArrayInputStream(new byte[]{(byte)nFirst}), plain.getInputStream());
            }
            new Session(socket, new DataInputStream(in), new DataOutputStream(socket.getOutputStream())).serve();
        }
        catch (IOException ioe)
        {
            // the client went away, or spoke something else
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException ioe)
            {
                // closing only
            }
        }
    }

    /**
     * One client's session: its login and its open file transfer.
     */
    private class Session
    {
        private final Socket m_socket;
        private final DataInputStream m_in;
        private final DataOutputStream m_out;
        private boolean m_bLoggedIn = false;
        private String m_szWriteName = null;
        private long m_lWriteSize;
        private ByteArrayOutputStream m_baosWrite = null;
        private int m_nNextBlock;
        private byte[] m_abyRead = null;

        Session(Socket socket, DataInputStream in, DataOutputStream out)
        {
            m_socket = socket;
            m_in = in;
            m_out = out;
        }

        void serve() throws IOException
        {
            while (true)
            {
                int nOp = m_in.readInt();
                int nLength = m_in.readInt();
                if (nLength < 0 || nLength > 16 * 1024 * 1024) throw new IOException("Invalid length " + nLength);
                byte[] aby = new byte[nLength];
                m_in.readFully(aby);
                DataInputStream payload = new DataInputStream(new ByteArrayInputStream(aby));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int nStatus = answer(nOp, payload, new DataOutputStream(baos));
                m_out.writeInt(nStatus);
                m_out.writeInt(baos.size());
                baos.writeTo(m_out);
                m_out.flush();
                if (nOp == LOGOUT) return;
            }
        }

        private int answer(int nOp, DataInputStream payload, DataOutputStream reply) throws IOException
        {
            if (nOp == LOGIN) return login(payload.readUTF(), payload.readUTF(), reply);
            if (!m_bLoggedIn) return AsmpErrorStatus.NOT_LOGGED_IN;
            switch (nOp)
            {
                case LOGOUT:
                case KEEP_ALIVE:
                    return AsmpErrorStatus.SUCCESS;
                case OPEN_WRITE:
                    m_szWriteName = payload.readUTF();
                    payload.readInt();
                    m_lWriteSize = payload.readLong();
                    m_baosWrite = new ByteArrayOutputStream();
                    m_nNextBlock = 1;
                    return AsmpErrorStatus.SUCCESS;
                case WRITE:
                    if (m_baosWrite == null) return AsmpErrorStatus.NO_TRANSFER_OPEN;
                    if (payload.readInt() != m_nNextBlock) return AsmpErrorStatus.INVALID_BLOCK;
                    byte[] abyBlock = payload.readAllBytes();
                    if (m_baosWrite.size() + (long)abyBlock.length > m_lWriteSize) return AsmpErrorStatus.INVALID_FILE;
                    m_baosWrite.write(abyBlock);
                    m_nNextBlock++;
                    return AsmpErrorStatus.SUCCESS;
                case CLOSE_WRITE:
                    if (m_baosWrite == null) return AsmpErrorStatus.NO_TRANSFER_OPEN;
                    ByteArrayOutputStream baos = m_baosWrite;
                    m_baosWrite = null;
                    if (baos.size() != m_lWriteSize) return AsmpErrorStatus.INVALID_FILE;
                    m_mapFiles.put(m_szWriteName, baos.toByteArray());
                    return AsmpErrorStatus.SUCCESS;
                case OPEN_READ:
                    byte[] abyFile = m_mapFiles.get(payload.readUTF());
                    if (abyFile == null) return AsmpErrorStatus.FILE_NOT_FOUND;
                    m_abyRead = abyFile;
                    reply.writeLong(abyFile.length);
                    return AsmpErrorStatus.SUCCESS;
                case READ:
                    if (m_abyRead == null) return AsmpErrorStatus.NO_TRANSFER_OPEN;
                    long lOffset = (payload.readInt() - 1L) * BLOCK_SIZE;
                    if (lOffset < 0 || lOffset >= m_abyRead.length) return AsmpErrorStatus.INVALID_BLOCK;
                    reply.write(m_abyRead, (int)lOffset, (int)Math.min(BLOCK_SIZE, m_abyRead.length - lOffset));
                    return AsmpErrorStatus.SUCCESS;
                case CLOSE_READ:
                    if (m_abyRead == null) return AsmpErrorStatus.NO_TRANSFER_OPEN;
                    m_abyRead = null;
                    return AsmpErrorStatus.SUCCESS;
                default:
                    return AsmpErrorStatus.BAD_REQUEST;
            }
        }

        private int login(String szUser, String szPassword, DataOutputStream reply) throws IOException
        {
            boolean bAllowed;
            if (szUser.length() > 0)
                bAllowed = m_accounts.test(szUser, szPassword);
            else if (m_socket instanceof SSLSocket && m_security.isServer((SSLSocket)m_socket))
                bAllowed = true;
            else
                bAllowed = !m_security.isEnrolled();
            if (!bAllowed) return AsmpErrorStatus.ACCESS_DENIED;
            m_bLoggedIn = true;
            reply.writeUTF(m_szCommunity);
            return AsmpErrorStatus.SUCCESS;
        }
    }
}
