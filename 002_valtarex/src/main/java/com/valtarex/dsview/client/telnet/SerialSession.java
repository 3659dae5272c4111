/*
 * Bridges a locally launched Telnet client to a remote SSH session. The constructor starts an
 * acceptor thread. That thread opens a loopback listener, launches the client application with
 * that address and port, and accepts one connection. It then authorizes the session, connects to
 * the server directly or through a proxy, and wraps that socket in an SSH client. Two worker
 * threads then pump data: one reads client bytes, strips and answers Telnet commands and forwards
 * plain data to SSH, and the other copies SSH output back to the client. Client data sent before
 * the SSH client exists is buffered under SERVER_LOCK and flushed once it is set, and read
 * failures on either side or client write failures call stopAll, whose closed flag ends both
 * loops.
 */
package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.protocols.app.ProxyClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

class SerialSession extends AbstractSession implements Runnable
{
	/**
	 * Milliseconds to wait for the launched client to connect back; read from a system property of
	 * the same name, default 30000.
	 */
	private static final int TELNET_CONNECT_TIMEOUT = Integer.getInteger( "com.valtarex.dsview.client.telnet.SerialSession.TELNET_CONNECT_TIMEOUT", 30000 ).intValue();
	/**
	 * Connect timeout in milliseconds, passed only to the proxy client; the direct connection path
	 * does not use it. Default 10000, overridable by system property.
	 */
	private static final int SOCKET_CONNECT_TIMEOUT = Integer.getInteger( "com.valtarex.dsview.client.telnet.SerialSession.SOCKET_CONNECT_TIMEOUT", 10000 ).intValue();

	/**
	 * Terminal type and size learned from the client's Telnet subnegotiations; passed to the SSH
	 * client's constructor and refreshed through updateTerminalSettings.
	 */
	private final TerminalSettings m_terminalSettings = new TerminalSettings();

	private volatile Socket m_clientSocket;
	private volatile InputStream m_clientInput;
	private volatile OutputStream m_clientOutput;

	/**
	 * Guards m_serverSSH and m_serverBuffer so buffered data is flushed once and always ahead of
	 * later writes.
	 */
	private final Object SERVER_LOCK = new Object();
	private volatile SerialSSH2Client m_serverSSH;
	/**
	 * Holds client data written before the SSH client exists; set to null once flushed, after
	 * which writes go straight to SSH.
	 */
	private ByteArrayOutputStream m_serverBuffer = new ByteArrayOutputStream();

	/**
	 * Set by stopAll and polled by both stream loops; once true, each loop exits after its current
	 * read.
	 */
	private volatile boolean m_bClosed = false;

	/**
	 * Telnet parser state kept across reads so a command split between two buffers is still
	 * decoded; m_nTelnetCmd and m_nTelnetOpt stay -1 until their byte arrives.
	 */
	private boolean m_bTelnetInIAC = false;
	private int m_nTelnetCmd = -1;
	private int m_nTelnetOpt = -1;
	/**
	 * Subnegotiation bytes after the option byte, including the closing 255 240 pair; grows 256
	 * bytes at a time.
	 */
	private byte[] m_abyTelnetSubBlock = new byte[256];
	private int m_nTelnetSubBlockLen = 0;

	/**
	 * Per-option state indexed by the option byte: 0 not negotiated, 1 enabled, 2 disabled. Server
	 * options track what this side announces with WILL/WONT; client options track what it asks of
	 * the client with DO/DONT.
	 */
	private int[] m_anServerOptions = new int[256];
	private int[] m_anClientOptions = new int[256];

	/**
	 * All connection work happens on the acceptor thread, so the constructor returns at once;
	 * being non-daemon, that thread keeps the JVM alive until run finishes.
	 */
	public SerialSession( String szSessionId, Map args )
	{
		super( szSessionId, args );

		Trace.logInfo( "SerialSession:<init>", "Starting Acceptor" );
		Thread acceptor = new Thread( this, "Session Acceptor" );
		acceptor.setPriority( Thread.MIN_PRIORITY );
		acceptor.setDaemon( false );
		acceptor.start();
	}

	protected void kill()
	{
		Trace.logInfo( "SerialSession:kill", "Killing Session" );
		stopAll( true );
	}

	/**
	 * Synchronized so failures reported by both stream threads close sockets and call destroy one
	 * at a time. bClientDied only chooses which death is logged. Closes are attempted even while a
	 * field is still null, and any exception is swallowed. destroy runs even if logging throws.
	 */
	private synchronized void stopAll( boolean bClientDied )
	{
		Trace.logInfo( "SerialSession:stopAll", "Stop all called.. Client responsible? " + bClientDied );
		m_bClosed = true;

		try
		{
			if( bClientDied )
				logSessionClientDied();
			else
				logSessionServerDied();

			try{ m_clientSocket.close(); }catch( Exception exc ){}
			try{ m_serverSSH.close(); }catch( Exception exc ){}
		}
		finally
		{
			destroy();
		}
	}

	/**
	 * Each failing step cleans up and returns, so the SSH stream thread starts only after every
	 * step succeeded. The Telnet handler starts as soon as the client streams exist, so option
	 * negotiation and progress messages reach the client while authorization and SSH setup are
	 * still running.
	 */
	public void run()
	{
		try
		{
			Trace.logInfo( "SerialSession:run", "Obtaining Client Socket" );
			m_clientSocket = getClientSocket();
			Trace.logInfo( "SerialSession:run", "Got Client " + m_clientSocket );
			if( m_clientSocket == null )
				return;

			Trace.logInfo( "SerialSession:run", "Obtaining Streams and creating handler" );
			try
			{
				m_clientInput = m_clientSocket.getInputStream();
				m_clientOutput = m_clientSocket.getOutputStream();
			}
			catch( IOException ioe )
			{
				Trace.logError( "SerialSession:run", "Exception Obtaining Streams", ioe );
				stopAll( true );
				ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.launch.client", null ) );
				return;
			}
			// Client data read from here on is held in m_serverBuffer until m_serverSSH is
			// assigned below.
			new TelnetStreamHandler();

			Trace.logInfo( "SerialSession:run", "Preparing Session" );
			SessionStatus ss = prepareSession();
			if( ss == null )
				return;

			Trace.logInfo( "SerialSession:run", "Connecting to Server" );
			Socket serverSocket = getServerSocket( ss );
			if( serverSocket == null )
			{
				stopAll( false );
				return;
			}
			try
			{
				Trace.logInfo( "SerialSession:run", "Establishing SSH" );
				sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.negotiation", null ) + "\r\n" );
				// Built outside SERVER_LOCK and only the assignment is locked, so writeToServer,
				// which holds that lock, is not blocked while the SSH client is constructed.
				SerialSSH2Client tmp = new SerialSSH2Client( serverSocket, ss, m_terminalSettings );
				synchronized( SERVER_LOCK )
				{
					m_serverSSH = tmp;
				}
			}
			catch( IOException ioe )
			{
				Trace.logError( "SerialSession:run", "Failure Establishing SSH", ioe );
				stopAll( false );
				ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.ssh.failure", new String[] { ioe.getLocalizedMessage() } ) );
				return;
			}
			Trace.logInfo( "SerialSession:run", "Established SSH" );

			sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.connected", null ) + "\r\n" );
			logSessionStarted();
			// The SSH handler first flushes m_serverBuffer, then relays server output.
			new SSHStreamHandler();
		}
		catch( Throwable thr )
		{
			// Any unexpected error, runtime ones included, is treated as a client-side failure and
			// shown with its message.
			stopAll( true );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.launch.generic", new String[] { thr.getLocalizedMessage() } ) );
		}
	}

	/**
	 * Port 0 lets the OS pick a free port, and backlog 1 on a loopback-only address accepts just
	 * one local connection. Returns null after an error or timeout dialog; the listening socket is
	 * closed in finally, so only the accepted socket outlives this method.
	 */
	private Socket getClientSocket()
	{
		ServerSocket serverSocket = null;
		try
		{
			Trace.logInfo( "SerialSession:getClientSocket", "Creating Local Socket" );
			InetAddress localHost = InetAddress.getByName( "127.0.0.1" );
			serverSocket = new ServerSocket( 0, 1, localHost );
			serverSocket.setSoTimeout( TELNET_CONNECT_TIMEOUT );

			Trace.logInfo( "SerialSession:getClientSocket", "Launching Telnet App" );
			Map params = new HashMap();
			params.put( "address", localHost.getHostAddress() );
			params.put( "port", serverSocket.getLocalPort() + "" );
			if( !launchApplication( params ) )
				return null;

			Trace.logInfo( "SerialSession:getClientSocket", "Waiting for Socket from Client" );
			Socket sock = serverSocket.accept();
			// Clears the read timeout so the relay loop can block on reads indefinitely;
			// TCP_NODELAY keeps single-byte writes from being delayed.
			sock.setSoTimeout( 0 );
			sock.setKeepAlive( true );
			sock.setTcpNoDelay( true );
			Trace.logInfo( "SerialSession:getClientSocket", "Got Socket: " + sock );

			return sock;
		}
		catch( SocketTimeoutException ste )
		{
			// Closed before the dialog so the port is released while it blocks; the close in
			// finally is then a harmless repeat.
			try{ serverSocket.close(); }catch( Exception exc ){}
			return handleSocketTimeoutException( ste );
		}
		catch( IOException ioe )
		{
			Trace.logError( "SerialSession:getClientSocket", "Error Waiting for Telnet Client", ioe );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.launch.client", null ) );
			notifyLauncherOfShutdown();
			return null;
		}
		finally
		{
			try{ serverSocket.close(); }catch( Exception exc ){}
		}
	}

	/**
	 * A dialog answer of 0 switches to the default client; either way the launcher is notified and
	 * null is returned so run exits.
	 */
	private Socket handleSocketTimeoutException( Exception exc )
	{
		Trace.logError( "SerialSession:getClientSocket", "No Socket Within Timeout Period", exc );
		if( ThirdPartyTelnet.showMessage( JOptionPane.QUESTION_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.launch.timeout", null ) ) == 0 )
			useDefaultClient();
		notifyLauncherOfShutdown();

		return null;
	}

	/**
	 * Tells the client authorization is in progress, then delegates. A null status or any non-zero
	 * code counts as denial: the session is stopped, the status message shown and null returned.
	 */
	protected SessionStatus prepareSession()
	{
		Trace.logInfo( "SerialSession:prepareSession", "Preparing..." );
		sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.authorizing", new String[] { getName() } ) + "\r\n" );

		SessionStatus ss = super.prepareSession();
		if( ( ss == null ) || ( ss.getSessionStatusCode() != 0 ) )
		{
			Trace.logInfo( "SerialSession:prepareSession", "Session denied! " + getSessionStatusMessage( ss ) );
			stopAll( true );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), getSessionStatusMessage( ss ) );
			return null;
		}

		Trace.logInfo( "SerialSession:prepareSession", "Session successfully prepared" );
		return ss;
	}

	/**
	 * Proxied sessions connect to the status address and port, then open a socket by the proxy
	 * session id. On failure a dialog is shown and null returned, and run then stops the session
	 * as a server-side failure.
	 */
	private Socket getServerSocket( SessionStatus ss )
	{
		try
		{
			sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.establishing", null ) + "\r\n" );

			Socket serverSocket;
			if( ss.isProxied() )
			{
				Trace.logInfo( "SerialSession:getServerSocket", "Establishing Connection Via Proxy" );
				ProxyClient pc = new ProxyClient( ss.getIpAddress().getHostAddress(), ss.getPort(), SOCKET_CONNECT_TIMEOUT );
				serverSocket = pc.openSocket( ss.getProxySessionId() );
			}
			else
			{
				Trace.logInfo( "SerialSession:getServerSocket", "Establishing Direct Connection" );
				serverSocket = new Socket( ss.getIpAddress(), ss.getPort() );
			}

			return serverSocket;
		}
		catch( IOException ioe )
		{
			Trace.logError( "SerialSession:getServerSocket", "Exception Establishing Connection", ioe );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.ssh.connection.failed", null ) );
		}

		return null;
	}

	/**
	 * Encodes as UTF-8 and writes directly to the client stream; a write failure stops the session
	 * as a client failure.
	 */
	private void sendMessage( String szMessage )
	{
		try
		{
			Trace.logInfo( "SerialSession:sendMessage", "Message: " + szMessage );
			m_clientOutput.write( szMessage.getBytes( "utf-8" ) );
		}
		catch( IOException ioe )
		{
			stopAll( true );
		}
	}

	/**
	 * Splits one client read into plain data, forwarded to SSH in contiguous runs, and Telnet
	 * commands, which start at byte 255. Example: bytes 61 62 255 244 63 write 61 62; command 244
	 * then completes and sends its byte to the server, nOff moves to 4, and the final write sends
	 * 63. If the buffer ends inside a command, the state fields carry it into the next call.
	 */
	private void processTelnet( byte[] buff, int nLen )
	{
		int nOff = 0;

		for( int nIdx = 0; nIdx < nLen; ++nIdx )
		{
			byte b = buff[nIdx];
			if( m_bTelnetInIAC )
			{
				if( m_nTelnetCmd == -1 )
				{
					m_nTelnetCmd = b & 255;
				}
				else if( m_nTelnetOpt == -1 )
				{
					m_nTelnetOpt = b & 255;
				}
				else
				{
					// Subnegotiation bodies can exceed the array, so it is enlarged by 256 and
					// copied.
					if( m_nTelnetSubBlockLen == m_abyTelnetSubBlock.length )
					{
						byte[] tmp = new byte[m_abyTelnetSubBlock.length + 256];
						System.arraycopy( m_abyTelnetSubBlock, 0, tmp, 0, m_abyTelnetSubBlock.length );
						m_abyTelnetSubBlock = tmp;
					}
					m_abyTelnetSubBlock[m_nTelnetSubBlockLen++] = b;
				}

				// Checked after every byte; true only once the command is complete, which resets
				// the parser and marks the next byte as the start of the next data run.
				if( processTelnetCommand( m_nTelnetCmd, m_nTelnetOpt, m_abyTelnetSubBlock, m_nTelnetSubBlockLen ) )
				{
					m_nTelnetCmd = -1;
					m_nTelnetOpt = -1;
					m_nTelnetSubBlockLen = 0;
					m_bTelnetInIAC = false;
					nOff = nIdx + 1;
				}
			}
			else if( b == ( byte )255 )
			{
				// Data before the 255 is flushed first so it reaches the server ahead of any bytes
				// the command itself writes.
				if( nIdx != nOff )
					writeToServer( buff, nOff, nIdx - nOff );

				m_bTelnetInIAC = true;
			}
		}

		// Tail data goes out only when not mid-command; command bytes themselves are never
		// forwarded.
		if( !m_bTelnetInIAC && ( nLen != nOff ) )
			writeToServer( buff, nOff, nLen - nOff );
	}

	/**
	 * Decides completeness first: codes below 250 and 255 need only the command byte, 251 to 254
	 * need the option byte, and 250 needs bytes up to a trailing 255 240 pair, which is dropped
	 * from the length. Returns false while incomplete, otherwise acts and returns true.
	 */
	private boolean processTelnetCommand( int nCmd, int nOption, byte[] abySubBlock, int nSubBlockLen )
	{
		boolean bComplete = false;

		if( ( nCmd < 250 ) || ( nCmd == 255 ) )
		{
			bComplete = true;
		}
		else if( nCmd == 250 )
		{
			if( ( nSubBlockLen >= 2 ) && ( abySubBlock[nSubBlockLen - 2] == ( byte )255 ) && ( abySubBlock[nSubBlockLen - 1] == ( byte )240 ) )
			{
				bComplete = true;
				nSubBlockLen -= 2;
			}
		}
		else if( nOption != -1 )
		{
			bComplete = true;
		}

		if( !bComplete )
			return false;

		// Commands with a server effect become a single control byte written to SSH, others are
		// only logged; codes without a case, such as 240, are consumed silently.
		switch( nCmd )
		{
			case 241:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet No Op Ignored" );
				break;
			case 242:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Data Mark Ignored" );
				break;
			case 243:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Break" );
				writeToServer( new byte[]{ ( byte )28 }, 0, 1 );
				break;
			case 244:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Interrupt" );
				writeToServer( new byte[]{ ( byte )3 }, 0, 1 );
				break;
			case 245:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Abort Output Ignored" );
				break;
			case 246:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Are You There" );
				// This reply goes back to the client, not to the server.
				writeToClient( new byte[]{ ( byte )89, ( byte )101, ( byte )115 }, 0, 3 );
				break;
			case 247:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Erase Char" );
				writeToServer( new byte[]{ ( byte )127 }, 0, 1 );
				break;
			case 248:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Erase Line" );
				writeToServer( new byte[]{ ( byte )21 }, 0, 1 );
				break;
			case 249:
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Go Ahead Ignored" );
				break;
			case 250:
				switch( nOption )
				{
					case 24:
						try
						{
							// Byte 0 of the subnegotiation is skipped and the rest is decoded as
							// UTF-8, so a subblock of 0 followed by a name's bytes yields that
							// name.
							String szTermType = new String( abySubBlock, 1, nSubBlockLen - 1, "utf-8" );
							Trace.logInfo( "SerialSession:processTelnetCommand", "Set Term Type to " + szTermType );
							m_terminalSettings.setType( szTermType );
						}
						catch( UnsupportedEncodingException uee )
						{
						}

						updateTerminalSettings();
						break;
					case 31:
						// Reads only the second and fourth bytes, the low bytes of the two-byte
						// width and height fields; bytes 0 80 0 24 give 80x24.
						Trace.logInfo( "SerialSession:processTelnetCommand", "Set Term Size to " + ( abySubBlock[1] & 255 ) + "x" + ( abySubBlock[3] & 255 ) );
						m_terminalSettings.setWidth( abySubBlock[1] & 255 );
						m_terminalSettings.setHeight( abySubBlock[3] & 255 );
						updateTerminalSettings();
						break;
					default:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Unknown/Unsupported Opt Recv'd Command. SUB NEGO  Option: " + nOption + "  SB: " + toString( abySubBlock, 1, nSubBlockLen - 1 ) );
						break;
				}
				break;
			case 251:
				Trace.logInfo( "SerialSession:processTelnetCommand", "WILL  Option: " + nOption );
				switch( nOption )
				{
					// Answered through the server-option table, so the reply is WONT rather than
					// DONT.
					case 1:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Denied" );
						setTelnetServerOption( nOption, false );
						break;
					case 3:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Agreed" );
						setTelnetClientOption( nOption, true );
						break;
					case 24:
					case 31:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Agreed and requested Param" );
						setTelnetClientOption( nOption, true );
						// Sends 255 250 option 1 255 240 to ask the client to report the value;
						// the answer comes back as a 250 subnegotiation handled above.
						writeToClient( new byte[]{ ( byte )255, ( byte )250, ( byte )nOption, ( byte )1, ( byte )255, ( byte )240 }, 0, 6 );
						break;
					default:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Denied" );
						setTelnetClientOption( nOption, false );
						break;
				}

				break;
			case 252:
				Trace.logInfo( "SerialSession:processTelnetCommand", "WONT  Option: " + nOption );
				setTelnetClientOption( nOption, false );
				break;
			case 253:
				Trace.logInfo( "SerialSession:processTelnetCommand", "DO  Option: " + nOption );
				switch( nOption )
				{
					case 1:
					case 3:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Agreed" );
						setTelnetServerOption( nOption, true );
						break;
					default:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Denied" );
						setTelnetServerOption( nOption, false );
						break;
				}

				break;
			case 254:
				Trace.logInfo( "SerialSession:processTelnetCommand", "DONT  Option: " + nOption );
				setTelnetServerOption( nOption, false );
				break;
			case 255:
				Trace.logInfo( "SerialSession:processTelnetCommand", "IAC Escape" );
				// A doubled 255 in the stream stands for one data byte 255, so only one is
				// forwarded.
				writeToServer( new byte[]{ ( byte )255 }, 0, 1 );
				break;
		}

		return true;
	}

	/**
	 * Sends WILL or WONT only when the recorded state changes, so negotiation cannot loop.
	 * Example: initializeOptions sets option 3 to 1 and sends WILL 3; a later DO 3 finds 1 already
	 * recorded and sends nothing.
	 */
	private void setTelnetServerOption( int nOption, boolean bState )
	{
		int nVal = bState ? 1 : 2;
		synchronized( m_anServerOptions )
		{
			if( m_anServerOptions[nOption] != nVal )
			{
				m_anServerOptions[nOption] = nVal;
				writeToClient( new byte[]{ ( byte )255, ( byte )( bState ? 251 : 252 ), ( byte )nOption }, 0, 3 );
			}
		}
	}

	/**
	 * Same change-only rule, answering with DO or DONT toward the client.
	 */
	private void setTelnetClientOption( int nOption, boolean bState )
	{
		int nVal = bState ? 1 : 2;
		synchronized( m_anClientOptions )
		{
			if( m_anClientOptions[nOption] != nVal )
			{
				m_anClientOptions[nOption] = nVal;
				writeToClient( new byte[]{ ( byte )255, ( byte )( bState ? 253 : 254 ), ( byte )nOption }, 0, 3 );
			}
		}
	}

	/**
	 * Does nothing until SSH exists; earlier changes stay in m_terminalSettings, which the SSH
	 * client's constructor receives.
	 */
	private void updateTerminalSettings()
	{
		synchronized( SERVER_LOCK )
		{
			if( m_serverSSH != null )
				m_serverSSH.updateTerminalSettings();
		}
	}

	/**
	 * Locks on the stream so negotiation replies from the Telnet thread and data from the SSH
	 * thread never interleave within one write; a failed write stops the session as a client
	 * failure.
	 */
	private void writeToClient( byte[] abyBuff, int nOff, int nLen )
	{
		if( nLen > 0 )
			Trace.logInfo( "SerialSession.writeToClient", toString( abyBuff, nOff, nLen ) );

		synchronized( m_clientOutput )
		{
			try
			{
				m_clientOutput.write( abyBuff, nOff, nLen );
			}
			catch( IOException ioe )
			{
				Trace.logError( "SerialSession.writeToClient", "Error Writing Data", ioe );
				stopAll( true );
			}
		}
	}

	/**
	 * Returns 0 after stopAll on EOF or error, so the caller sees no data and its loop ends on
	 * m_bClosed.
	 */
	private int readFromClient( byte[] buff )
	{
		try
		{
			int nRead = m_clientInput.read( buff );
			if( nRead == -1 )
			{
				Trace.logInfo( "SerialSession.readFromClient", "EOF" );
				stopAll( true );
				return 0;
			}

			if( nRead > 0 )
				Trace.logInfo( "SerialSession.readFromClient", toString( buff, 0, nRead ) );

			return nRead;
		}
		catch( IOException ioe )
		{
			Trace.logError( "SerialSession.readFromClient", "Error Reading Data", ioe );
			stopAll( true );
			return 0;
		}
	}

	/**
	 * Under SERVER_LOCK, once m_serverSSH is set the first call sends the buffered bytes and nulls
	 * the buffer before writing its own data, keeping order; before that, data is appended to the
	 * buffer. A zero-length call only flushes. Write errors are logged and do not stop the
	 * session.
	 */
	private void writeToServer( byte[] abyBuff, int nOff, int nLen )
	{
		if( nLen > 0 )
			Trace.logInfo( "SerialSession.writeToServer", toString( abyBuff, nOff, nLen ) );

		synchronized( SERVER_LOCK )
		{
			try
			{
				if( m_serverSSH != null )
					if( m_serverBuffer != null )
					{
						byte[] tmpBuff = m_serverBuffer.toByteArray(); 
						m_serverBuffer = null;
						m_serverSSH.write( tmpBuff, 0, tmpBuff.length );
					}
				if( nLen > 0 )
				{
					if( m_serverSSH == null )
						m_serverBuffer.write( abyBuff, nOff, nLen );
					else
						m_serverSSH.write( abyBuff, nOff, nLen );
				}
			}
			catch( IOException ioe )
			{
				Trace.logError( "SerialSession.writeToServer", "Error Writing Data", ioe );
			}
		}
	}

	private int readFromServer( byte[] buff )
	{
		try
		{
			int nRead = m_serverSSH.read( buff );
			if( nRead == -1 )
			{
				Trace.logInfo( "SerialSession.readFromServer", "EOF" );
				// m_bClosed is read before stopAll so the dialog appears only when the server
				// ended a session that was still open, not during a shutdown already under way.
				boolean bClosed = m_bClosed;
				stopAll( false );
				if( !bClosed )
					ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.ssh.closed", null ) );
				return 0;
			}

			if( nRead > 0 )
				Trace.logInfo( "SerialSession.readFromServer", toString( buff, 0, nRead ) );

			return nRead;
		}
		catch( IOException ioe )
		{
			Trace.logError( "SerialSession.readFromServer", "Error Reading Data", ioe );
			boolean bClosed = m_bClosed;
			stopAll( false );
			if( !bClosed )
				ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName() } ), ThirdPartyTelnet.getResourceString( "session.ssh.closed", null ) );
			return 0;
		}
	}

	/**
	 * Hex dump for trace output, built only when tracing is on. Each byte is padded to two digits,
	 * so 10 and 255 give "0a ff"; the leading space is removed unless nLen is 0.
	 */
	private String toString( byte[] buff, int nOff, int nLen )
	{
		if( !Trace.isTraceEnabled() )
			return "";

		String szRet = "";
		for( int x = 0; x < nLen; ++x )
		{
			String szHex = "0" + Integer.toHexString( ( buff[( x + nOff )] & 255 ) );
			szRet = szRet + " " + szHex.substring( szHex.length() - 2 );
		}

		return nLen == 0 ? szRet : szRet.substring( 1 );
	}

	/**
	 * Relays client to server on its own thread, started from run as soon as the client streams
	 * exist.
	 */
	private class TelnetStreamHandler implements Runnable
	{
		private TelnetStreamHandler()
		{
			Thread handler = new Thread( this, "Telnet Stream Handler" );
			handler.setPriority( Thread.MIN_PRIORITY );
			handler.setDaemon( false );
			handler.start();
		}

		public void run()
		{
			// Options are announced before reading; a 0 returned after a close makes processTelnet
			// a no-op before the loop exits.
			this.initializeOptions();

			byte[] abyBuff = new byte[2048];
			int nRead = SerialSession.this.readFromClient( abyBuff );
			while( !SerialSession.this.m_bClosed )
			{
				SerialSession.this.processTelnet( abyBuff, nRead );
				nRead = SerialSession.this.readFromClient( abyBuff );
			}
		}

		/**
		 * Announces options 1 and 3 for this side with WILL and asks the client for 31, 3 and 24
		 * with DO; because they are recorded, a matching client answer triggers no further reply.
		 */
		public void initializeOptions()
		{
			SerialSession.this.setTelnetServerOption( 1, true );
			SerialSession.this.setTelnetServerOption( 3, true );

			SerialSession.this.setTelnetClientOption( 31, true );
			SerialSession.this.setTelnetClientOption( 3, true );
			SerialSession.this.setTelnetClientOption( 24, true );
		}
	}

	/**
	 * Relays server output to the client until the session closes.
	 */
	private class SSHStreamHandler implements Runnable
	{
		private SSHStreamHandler()
		{
			Thread handler = new Thread( this, "SSH Stream Handler" );
			handler.setPriority( Thread.MIN_PRIORITY );
			handler.setDaemon( false );
			handler.start();
		}

		public void run()
		{
			byte[] abyBuff = new byte[2048];
			SerialSession.this.writeToServer( new byte[0], 0, 0 ); // flush data buffered before the SSH connection existed
			int nRead = SerialSession.this.readFromServer( abyBuff );
			while( !SerialSession.this.m_bClosed )
			{
				// A 0 from readFromServer after a close writes nothing before the loop exits.
				SerialSession.this.writeToClient( abyBuff, 0, nRead );
				nRead = SerialSession.this.readFromServer( abyBuff );
			}
		}
	}
}
