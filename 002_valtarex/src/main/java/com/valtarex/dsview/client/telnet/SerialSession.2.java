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
	/* system properties */
	private final static int TELNET_CONNECT_TIMEOUT		= Integer.getInteger( "com.valtarex.dsview.client.telnet.SerialSession.TELNET_CONNECT_TIMEOUT", 30000 ).intValue();
	private final static int SOCKET_CONNECT_TIMEOUT		= Integer.getInteger( "com.valtarex.dsview.client.telnet.SerialSession.SOCKET_CONNECT_TIMEOUT", 10000 ).intValue();
	
	/* terminal specifications */
	private final TerminalSettings m_terminalSettings	= new TerminalSettings();
	
	/* CLIENT -- Telnet Client commications */
	private volatile Socket m_clientSocket;
	private volatile InputStream m_clientInput;
	private volatile OutputStream m_clientOutput;
	
	/* SERVER -- SSH Server communication */
	private final Object SERVER_LOCK					= new Object();
	private volatile SerialSSH2Client m_serverSSH;
	private ByteArrayOutputStream m_serverBuffer		= new ByteArrayOutputStream();
	
	/* mark when the session is killed */
	private volatile boolean m_bClosed					= false;
	
	/* telnet command state */
	private boolean m_bTelnetInIAC						= false;
	private int m_nTelnetCmd							= -1;
	private int m_nTelnetOpt							= -1;
	private byte[] m_abyTelnetSubBlock					= new byte[256];
	private int m_nTelnetSubBlockLen					= 0;
	private int[] m_anServerOptions						= new int[256];	/* values 0 - N/A 1 - On 2 - Off */
	private int[] m_anClientOptions						= new int[256];	/* values 0 - N/A 1 - On 2 - Off */
	
	/**
	 * Instantiate a new session.  This method should
	 * return immediately in order not to block the UI.
	 * 
	 * @param szSessionId the session id that identifies this session
	 * @param args Map of arguments passed into the session
	 */
	public SerialSession( String szSessionId, Map args )
	{
		super( szSessionId, args );
		
		/* start the acceptor thread */
		Trace.logInfo( "SerialSession:<init>", "Starting Acceptor" );
		// Setup blocks on accept and on network connects, so it runs on its own thread to keep the
		// constructor from blocking the UI.
		Thread t = new Thread( this, "Session Acceptor" );
		t.setPriority( Thread.MIN_PRIORITY );
		t.setDaemon( false );
		t.start();
	}
	
	/**
	 * Called when the session is asked to terminate.
	 */
	protected void kill()
	{
		Trace.logInfo( "SerialSession:kill", "Killing Session" );
		stopAll( true );
	}
	
	/**
	 * Notification that everything needs to be stopped and destroyed.
	 * @param bClientDied did the client die?
	 */
	private synchronized void stopAll( boolean bClientDied )
	{
		Trace.logInfo( "SerialSession:stopAll", "Stop all called.. Client responsible? " + bClientDied );
		// The flag is set first so both stream loops stop after their current read, which fails
		// once the sockets below are closed.
		m_bClosed = true;
		
		try
		{
			/* log terminating session */
			if ( bClientDied )
				logSessionClientDied();
			else
				logSessionServerDied();
			
			/* close socket (this should trigger read exceptions) */
			try { m_clientSocket.close(); } catch ( Exception e ) {}
			// Either field may still be null if the session ends before setup; the catch swallows
			// that case.
			try { m_serverSSH.close(); } catch ( Exception e ) {}
		} finally {
			// destroy runs even if logging throws.
			destroy();
		}
	}
	
	/**
	 * Basic Session Acceptor thread.  Accept Client, validate Client, launch threads
	 * to handle the session.
	 */
	public void run()
	{
		try
		{
			/* get the socket */
			Trace.logInfo( "SerialSession:run", "Obtaining Client Socket" );
			m_clientSocket = getClientSocket();
			Trace.logInfo( "SerialSession:run", "Got Client " + m_clientSocket );
			// A null socket means a timeout or launch failure was already reported to the user.
			if ( m_clientSocket == null )
				return;
			
			/* obtain streams and start the telnet stream handler */
			Trace.logInfo( "SerialSession:run", "Obtaining Streams and creating handler" );
			try
			{
				m_clientInput = m_clientSocket.getInputStream();
				m_clientOutput = m_clientSocket.getOutputStream();
			} catch ( IOException ioe ) {
				Trace.logError( "SerialSession:run", "Exception Obtaining Streams", ioe );
				stopAll( true );
				ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
											  ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
											  ThirdPartyTelnet.getResourceString( "session.launch.client", null ) );
				return;
			}
			// The telnet handler starts before authorization so option negotiation and any typed
			// input are handled while the session is prepared; input is buffered by writeToServer
			// until SSH is up.
			new TelnetStreamHandler();
			
			/* prepare the session.  The socket should be available by this point */
			Trace.logInfo( "SerialSession:run", "Preparing Session" );
			SessionStatus ss;
			if ( ( ss = prepareSession() ) == null )
				return;
			
			/* establish a socket */
			Trace.logInfo( "SerialSession:run", "Connecting to Server" );
			Socket serverSocket;
			if ( ( serverSocket = getServerSocket( ss ) ) == null )
				return;
			
			/* establish SSH connection */
			try
			{
				Trace.logInfo( "SerialSession:run", "Establishing SSH" );
				sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.negotiation", null ) + "\r\n" );	/* negotiating... */
				SerialSSH2Client tmp = new SerialSSH2Client( serverSocket, ss, m_terminalSettings );
				// SERVER_LOCK makes publishing the SSH client atomic with respect to
				// writeToServer's buffer flush.
				synchronized( SERVER_LOCK )
					{ m_serverSSH = tmp; }
			} catch ( IOException ioe ) {
				Trace.logError( "SerialSession:run", "Failure Establishing SSH", ioe );
				stopAll( false );
				ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
											  ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
											  ThirdPartyTelnet.getResourceString( "session.ssh.failure", new String[]{ ioe.getLocalizedMessage() } ) );
				return;
			}
			Trace.logInfo( "SerialSession:run", "Established SSH" );
			
			/* helpful message to user */
			sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.connected", null ) + "\r\n" );	/* connected */
						
			/* log session info */
			logSessionStarted();
			
			/* start ssh stream handler */
			new SSHStreamHandler();
		} catch ( Throwable thr ) {
			stopAll( true );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
										  ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
										  ThirdPartyTelnet.getResourceString( "session.launch.generic", new String[]{ thr.getLocalizedMessage() } ) );
		}
	}
	
	/**
	 * Listen on the local host (selected port) for the incoming telnet client.
	 * Be patient for a while.  If the user has not opened the Telnet client
	 * then eventually assume the session has aborted.
	 * 
	 * @return the socket we received from the telnet client
	 */
	private Socket getClientSocket()
	{
		ServerSocket serverSocket = null;
		try
		{
			Trace.logInfo( "SerialSession:getClientSocket", "Creating Local Socket" );
			
			/* create the server socket */
			InetAddress localHost = InetAddress.getByName( "127.0.0.1" );
			// Listens on an ephemeral loopback port with a backlog of 1, so only one local client
			// connection is expected.
			serverSocket = new ServerSocket( 0, 1, localHost );
			serverSocket.setSoTimeout( TELNET_CONNECT_TIMEOUT );
			
			/* launch the application */
			Trace.logInfo( "SerialSession:getClientSocket", "Launching Telnet App" );
			Map params = new HashMap();
			params.put( "address", localHost.getHostAddress() );
			params.put( "port", serverSocket.getLocalPort() + "" );
			if ( launchApplication( params ) == false )
				return null;
			
			/* start listening for a socket.. */
			Trace.logInfo( "SerialSession:getClientSocket", "Waiting for Socket from Client" );
			Socket sock = serverSocket.accept();
			// Only the accept waits on the timeout; reads on the accepted socket block without
			// limit.
			sock.setSoTimeout( 0 );				/* set to block */
			sock.setKeepAlive( true );			/* keep alive */
			sock.setTcpNoDelay( true );			/* disable Nagles */
			Trace.logInfo( "SerialSession:getClientSocket", "Got Socket: " + sock );
			return sock;
		} catch ( SocketTimeoutException ste ) {
			// The server socket is closed before the timeout dialog so the port is released while
			// the user decides.
			try { serverSocket.close(); } catch ( Exception e ) {}
			return handleSocketTimeoutException( ste );
		} catch ( IOException ioe ) {
			Trace.logError( "SerialSession:getClientSocket", "Error Waiting for Telnet Client", ioe );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
										  ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
										  ThirdPartyTelnet.getResourceString( "session.launch.client", null ) );
			notifyLauncherOfShutdown();
			return null;
		} finally {
			// The listener is always closed; after one client is accepted no other connection is
			// taken.
			try { serverSocket.close(); } catch ( Exception e ) {}
		}
	}
	
	/**
	 * We timed-out waiting for the client to launch and/or connect.  Give the
	 * user an option to use the default client.
	 * 
	 * @param exc exception
	 */
	private Socket handleSocketTimeoutException( Exception exc )
	{
		Trace.logError( "SerialSession:getClientSocket", "No Socket Within Timeout Period", exc );
		if ( ThirdPartyTelnet.showMessage( JOptionPane.QUESTION_MESSAGE,
										   ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
										   ThirdPartyTelnet.getResourceString( "session.launch.timeout", null ) ) == JOptionPane.YES_OPTION )
			useDefaultClient();
		notifyLauncherOfShutdown();
		return null;
	}
	
	/**
	 * Annouces to the user that we are entering the authorization loop
	 * and then hook into the base method to do the work.
	 */
	protected SessionStatus prepareSession()
	{
		Trace.logInfo( "SerialSession:prepareSession", "Preparing..." );
		sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.authorizing", new String[]{ getName() } ) + "\r\n" );	/* authorizing... */
		SessionStatus ss = super.prepareSession();
		
		/* status code 0 means the session was granted */
		if ( ( ss != null ) && ( ss.getSessionStatusCode() == 0 ) )
		{
			Trace.logInfo( "SerialSession:prepareSession", "Session successfully prepared" );
			return ss;
		} else {
			Trace.logInfo( "SerialSession:prepareSession", "Session denied! " + getSessionStatusMessage( ss ) );
			stopAll( true );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
										  ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
										  getSessionStatusMessage( ss ) );
			return null;
		}
	}
	
	/**
	 * Establish a socket for the host session.  This is called only after
	 * the Client has launched and the session has been established.
	 * 
	 * @param ss the launched session
	 * @return Socket
	 */
	private Socket getServerSocket( SessionStatus ss )
	{
		/* get the socket */
		try
		{
			sendMessage( ThirdPartyTelnet.getResourceString( "session.ssh.establishing", null ) + "\r\n" );	/* connecting... */
			
			/* get the socket as necessary */
			Socket serverSocket;
			if ( ss.isProxied() )
			{
				Trace.logInfo( "SerialSession:getServerSocket", "Establishing Connection Via Proxy" );
				// A proxied session connects through ProxyClient with SOCKET_CONNECT_TIMEOUT; the
				// direct connection uses the platform default connect timeout.
				ProxyClient pc = new ProxyClient( ss.getIpAddress().getHostAddress(), ss.getPort(), SOCKET_CONNECT_TIMEOUT );
				serverSocket = pc.openSocket( ss.getProxySessionId() );
			} else {
				Trace.logInfo( "SerialSession:getServerSocket", "Establishing Direct Connection" );
				serverSocket = new Socket( ss.getIpAddress(), ss.getPort() );
			}
			
			/* we.. return it */
			return serverSocket;
		} catch ( IOException ioe ) {
			Trace.logError( "SerialSession:getServerSocket", "Exception Establishing Connection", ioe );
			ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
										  ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
										  ThirdPartyTelnet.getResourceString( "session.ssh.connection.failed", null ) );
			return null;
		}
	}
	
	/**
	 * Send a string message to the telnet client.  Kill the session on error.
	 * 
	 * @param szMessage the message to send
	 */
	private void sendMessage( String szMessage )
	{
		try
		{
			Trace.logInfo( "SerialSession:sendMessage", "Message: " + szMessage );
			// Progress messages are written straight to the client as UTF-8 text, outside the
			// client-output lock.
			m_clientOutput.write( szMessage.getBytes( "utf-8" ) );
		} catch ( IOException ioe ) {
			stopAll( true );
		}
	}
	
	/**
	 * Process the contents of the buffer and send data as necessary to the server.
	 * 
	 * @param buff the buffer to process
	 * @param nLen the length of data in the buffer
	 */
	private void processTelnet( byte[] buff, int nLen )
	{
		int nOff = 0;
		for ( int nIdx = 0 ; nIdx < nLen ; ++nIdx )
		{
			// Bytes are handled one at a time because a telnet command may be split across reads.
			byte b = buff[ nIdx ];
			
			/* handle escaped state */
			if ( m_bTelnetInIAC )
			{
				/* assume this data is a part of the telnet command */
				if ( m_nTelnetCmd == -1 )
					m_nTelnetCmd = b & 0x00FF;
				else if ( m_nTelnetOpt == -1 )
					m_nTelnetOpt = b & 0x00FF;
				else
				{
					// The array is full, so it is grown before the next byte is stored.
					if ( m_nTelnetSubBlockLen == m_abyTelnetSubBlock.length )
					{
						// The sub-block grows in steps of 256 bytes, so a sub-negotiation of any
						// length is held until IAC SE arrives; it is never truncated.
						byte[] tmp = new byte[ m_abyTelnetSubBlock.length + 256 ];
						System.arraycopy( m_abyTelnetSubBlock, 0, tmp, 0, m_abyTelnetSubBlock.length );
						m_abyTelnetSubBlock = tmp;
					}
					m_abyTelnetSubBlock[ m_nTelnetSubBlockLen++ ] = b;
				}
				
				/* if the next part of the command is in the buffer then get it */
				if ( processTelnetCommand( m_nTelnetCmd, m_nTelnetOpt, m_abyTelnetSubBlock, m_nTelnetSubBlockLen ) )
				{
					m_nTelnetCmd = -1;
					m_nTelnetOpt = -1;
					m_nTelnetSubBlockLen = 0;
					m_bTelnetInIAC = false;
					// Bytes consumed by the command are skipped: the next plain-data write to the
					// server starts after the command's last byte, so command bytes never reach
					// SSH.
					nOff = nIdx + 1;
				}
			} else {
				/* send everything up to this point in the buffer and then escape (IAC) */
				if ( b == (byte)0xFF )
				{
					if ( nIdx != nOff )
						writeToServer( buff, nOff, nIdx - nOff );
					// The bytes before IAC are flushed first so data order toward the server
					// matches the order the client sent it in.
					m_bTelnetInIAC = true;
				}
			}
		}
		
		/* purge the buffer */
		if ( ( m_bTelnetInIAC == false ) && ( nLen != nOff ) )
			writeToServer( buff, nOff, nLen - nOff );
	}
	
	/**
	 * Forward a Telnet command for processing.  If this method returns
	 * false then that indicates that we should save this state until we
	 * read more from the Client (handle IAC escaping as necessary).
	 * 
	 * @param nCmd the recv'd Telnet command
	 * @param nOption the option the command was performed against
	 * @param abySubBlock the sub bloc (if any or zero length array)
	 * @param nSubBlockLen the length of the sub block
	 * @return false to indicate we should finish reading before processing
	 */
	private boolean processTelnetCommand( int nCmd, int nOption, byte[] abySubBlock, int nSubBlockLen )
	{
		boolean bComplete = false;
		// Commands below 250 and the doubled IAC (255 255) are complete after one byte; SB waits
		// for IAC SE and WILL/WONT/DO/DONT wait for the option byte.
		if ( ( nCmd < 250 ) || ( nCmd == 255 ) )			/* below SB or IAC */
			bComplete = true;
		else if ( nCmd == 250 )								/* SB */
		{
			/* sub block ends with IAC SE */
			if ( ( nSubBlockLen >= 2 ) && ( abySubBlock[ nSubBlockLen - 2 ] == (byte)0xFF ) && ( abySubBlock[ nSubBlockLen -1 ] == (byte)0xF0 ) )
			{
				bComplete = true;
				// The trailing IAC SE is dropped from the length so the option handlers see only
				// the payload.
				nSubBlockLen -= 2;
			}
		} else {
			/* op code w/option */
			if ( nOption != -1 )
				bComplete = true;
		}
		
		/* exit our processing */
		if ( bComplete == false )
			return false;
		
		/* lets process our command */
		switch ( nCmd )
		{
			case 241:								/* NOP */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet No Op Ignored" );
				break;
				
			case 242:								/* data mark */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Data Mark Ignored" );
				break;
				
			case 243:								/* break */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Break" );
				writeToServer( new byte[]{ 0x1C }, 0, 1 );
				break;
				
			case 244:								/* interrupt */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Interrupt" );
				writeToServer( new byte[]{ 0x03 }, 0, 1 );
				break;
				
			case 245:								/* abort output */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Abort Output Ignored" );
				break;
				
			case 246:								/* are you there */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Are You There" );
				writeToClient( new byte[]{ 0x59, 0x65, 0x73 }, 0, 3 );
				break;
				
			case 247:								/* erase char */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Erase Char" );
				writeToServer( new byte[]{ 0x7F }, 0, 1 );
				break;
				
			case 248:								/* erase line */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Erase Line" );
				writeToServer( new byte[]{ 0x15 }, 0, 1 );
				break;
				
			case 249:								/* go ahead */
				Trace.logInfo( "SerialSession:processTelnetCommand", "Telnet Go Ahead Ignored" );
				break;
			
			case 250:								/* sub negotiation */
				switch ( nOption )
				{
					case 31:						/* window size */
						// The width and height are taken from the low bytes only, abySubBlock[1]
						// and abySubBlock[3]; a window of 300 columns (0x01 0x2C) would be read as
						// 44.
						Trace.logInfo( "SerialSession:processTelnetCommand", "Set Term Size to " + ( abySubBlock[ 1 ] & 0x00FF ) + "x" + ( abySubBlock[ 3 ] & 0x00FF ) );
						m_terminalSettings.setWidth( abySubBlock[ 1 ] & 0x00FF );
						m_terminalSettings.setHeight( abySubBlock[ 3 ] & 0x00FF );
						updateTerminalSettings();
						break;
						
					case 24:						/* terminal type */
						try
						{
							// The first payload byte is skipped (IS); the rest is the terminal
							// type name. A sub-block with fewer than one byte would give a
							// negative length here.
							String szTermType = new String( abySubBlock, 1, nSubBlockLen - 1, "utf-8" );
							Trace.logInfo( "SerialSession:processTelnetCommand", "Set Term Type to " + szTermType );
							m_terminalSettings.setType( szTermType );
						} catch ( UnsupportedEncodingException uee ) {}
						updateTerminalSettings();
						break;
						
					default:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Unknown/Unsupported Opt Recv'd Command. SUB NEGO " + " Option: " + nOption + "  SB: " + toString( abySubBlock, 1, nSubBlockLen - 1 ) );
						break;
				}
				break;
				
			case 251:								/* WILL -- request to manipulate client */
				Trace.logInfo( "SerialSession:processTelnetCommand", "WILL " + " Option: " + nOption );
				switch ( nOption )
				{
					case 1:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Denied" );
						setTelnetServerOption( nOption, false );
						break;
						
					case 3:							/* suppress go ahead */
						Trace.logInfo( "SerialSession:processTelnetCommand", "Agreed" );
						setTelnetClientOption( nOption, true );
						break;
					
					case 31:						/* window size */
						Trace.logInfo( "SerialSession:processTelnetCommand", "Agreed and requested Param" );
						setTelnetClientOption( nOption, true );
						// IAC SB <option> SEND IAC SE asks the client to report the value right
						// after agreeing to the option.
						writeToClient( new byte[]{ (byte)0xFF, (byte)0xFA, (byte)nOption, (byte)1, (byte)0xFF, (byte)0xF0 }, 0, 6 );
						break;
					
					case 24:						/* terminal type */
						Trace.logInfo( "SerialSession:processTelnetCommand", "Agreed and requested Param" );
						setTelnetClientOption( nOption, true );
						writeToClient( new byte[]{ (byte)0xFF, (byte)0xFA, (byte)nOption, (byte)1, (byte)0xFF, (byte)0xF0 }, 0, 6 );
						break;
				
					default:
						Trace.logInfo( "SerialSession:processTelnetCommand", "Denied" );
						setTelnetClientOption( nOption, false );
						break;
				}
				break;
				
			case 252:								/* WONT -- ack to not receiving option */
				Trace.logInfo( "SerialSession:processTelnetCommand", "WONT " + " Option: " + nOption );
				setTelnetClientOption( nOption, false );
				break;
				
			case 253:								/* DO -- request to reciprocate */
				Trace.logInfo( "SerialSession:processTelnetCommand", "DO " + " Option: " + nOption );
				switch ( nOption )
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
				
			case 254:								/* DONT -- ack to not reciprocate */
				Trace.logInfo( "SerialSession:processTelnetCommand", "DONT " + " Option: " + nOption );
				setTelnetServerOption( nOption, false );
				break;
				
			case 255:								/* escaped IAC */
				Trace.logInfo( "SerialSession:processTelnetCommand", "IAC Escape" );
				writeToServer( new byte[]{ (byte)0xFF }, 0, 1 );
				break;
		}
		
		/* command processed */
		return true;
	}
	
	/**
	 * Set the status of a Telnet Server option.
	 *	 		 		
	 * @param nOption the option to set
	 * @param bState the state of the option
	 */ 			  
	private void setTelnetServerOption( int nOption, boolean bState )
	{
		int nVal = bState ? 1 : 2;
		synchronized ( m_anServerOptions )
		{
			// A request is written only when the stored state changes, so a repeated WILL/DO from
			// the client that matches the current state gets no reply and negotiation cannot loop.
			if ( m_anServerOptions[ nOption ] != nVal )
			{
				m_anServerOptions[ nOption ] = nVal;
				/* IAC WILL / IAC WONT */
				writeToClient( new byte[]{ (byte)0xFF, bState ? (byte)251 : (byte)252 , (byte)nOption }, 0, 3 );
			}
		}
	}
	
	/**
	 * Set the status of a Telnet Client option.
	 *	 		 		
	 * @param nOption the option to set
	 * @param bState the state of the option
	 */
	private void setTelnetClientOption( int nOption, boolean bState )
	{
		int nVal = bState ? 1 : 2;
		synchronized ( m_anClientOptions )
		{
			if ( m_anClientOptions[ nOption ] != nVal )
			{
				m_anClientOptions[ nOption ] = nVal;
				/* IAC DO / IAC DONT */
				writeToClient( new byte[]{ (byte)0xFF, bState ? (byte)253 : (byte)254 , (byte)nOption }, 0, 3 );
			}
		}
	}

	
	/**
	 * Tell the SSH stream handler about a new terminal size.
	 */
	private void updateTerminalSettings()
	{
		synchronized( SERVER_LOCK )
		{
			if ( m_serverSSH != null )
				m_serverSSH.updateTerminalSettings();
		}
	}
	
	/**
	 * Write data to the client app.
	 * 
	 * @param abyBuff the buffer to write
	 * @param nOff the offset of the data in the buffer
	 * @param nLen the length of data in the buffer
	 */
	private void writeToClient( byte[] abyBuff, int nOff, int nLen )
	{
		if ( nLen > 0 )
			Trace.logInfo( "SerialSession.writeToClient", toString( abyBuff, nOff, nLen ) );
		// Writes from the telnet thread, the SSH thread and negotiation replies share this lock so
		// their bytes do not interleave.
		synchronized ( m_clientOutput )
		{
			try
			{
				m_clientOutput.write( abyBuff, nOff, nLen );
			} catch ( IOException ioe ) {
				Trace.logError( "SerialSession.writeToClient", "Error Writing Data", ioe );
				stopAll( true );
			}
		}
	}
	
	/**
	 * Read data from the client.  This will block until data comes in.
	 * @param buff the buffer to read into
	 * @return the number of bytes read
	 */
	private int readFromClient( byte[] buff )
	{
		try
		{
			int nRead = m_clientInput.read( buff );
			if ( nRead == -1 )
			{
				Trace.logInfo( "SerialSession.readFromClient", "EOF" );
				stopAll( true );
				// Returning 0 after EOF lets the loop process an empty buffer once before it sees
				// m_bClosed.
				return 0;
			}
			
			if ( nRead > 0 )
				Trace.logInfo( "SerialSession.readFromClient", toString( buff, 0, nRead ) );
			return nRead;
		} catch ( IOException ioe ) {
			Trace.logError( "SerialSession.readFromClient", "Error Reading Data", ioe );
			stopAll( true );
			return 0;
		}
	}
	
	/**
	 * Write data to the server app.  Since this method is initially invoked
	 * well before the server is connected we make sure to buffer the data
	 * and send it after the SSH connection is negotiated.
	 * 
	 * @param abyBuff the buffer to write
	 * @param nOff the offset of the data in the buffer
	 * @param nLen the length of data in the buffer
	 */
	private void writeToServer( byte[] abyBuff, int nOff, int nLen )
	{
		if ( nLen > 0 )
			Trace.logInfo( "SerialSession.writeToServer", toString( abyBuff, nOff, nLen ) );
		synchronized( SERVER_LOCK )
		{
			try
			{
				/* ssh is available so flush the data buffered before it was */
				if ( ( m_serverSSH != null ) && ( m_serverBuffer != null ) )
				{
					// Client data that came in before SSH existed is sent ahead of any new data,
					// and the buffer is set to null so it is flushed only once; after that every
					// write goes straight to SSH.
					byte[] tmpBuff = m_serverBuffer.toByteArray();
					m_serverBuffer = null;
					m_serverSSH.write( tmpBuff, 0, tmpBuff.length );
				}
				
				/* buffer data or write data -- depending on conditions above */
				if ( nLen > 0 )
				{
					if ( m_serverSSH == null )
						m_serverBuffer.write( abyBuff, nOff, nLen );
					else
						m_serverSSH.write( abyBuff, nOff, nLen );
				}
			} catch ( IOException ioe ) {
				Trace.logError( "SerialSession.writeToServer", "Error Writing Data", ioe );
			}
		}
	}
	
	/**
	 * Read data from the server.  This will block until data comes in.
	 * @param buff the buffer to read into
	 * @return the number of bytes read
	 */
	private int readFromServer( byte[] buff )
	{
		try
		{
			int nRead = m_serverSSH.read( buff );
			if ( nRead == -1 )
			{
				Trace.logInfo( "SerialSession.readFromServer", "EOF" );
				// The closed flag is captured before stopAll sets it, so the "connection closed"
				// dialog shows only when the server ended the session, not when the session was
				// already being killed.
				boolean bClosed = m_bClosed;
				stopAll( false );
				if ( !bClosed )
					ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
												ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
												ThirdPartyTelnet.getResourceString( "session.ssh.closed", null ) );
				return 0;
			}
			
			if ( nRead > 0 )
				Trace.logInfo( "SerialSession.readFromServer", toString( buff, 0, nRead ) );
			return nRead;
		} catch ( IOException ioe ) {
			Trace.logError( "SerialSession.readFromServer", "Error Reading Data", ioe );
			boolean bClosed = m_bClosed;
			stopAll( false );
			if ( !bClosed )
				ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
											ThirdPartyTelnet.getResourceString( "session.viewer", new String[]{ getName() } ),
											ThirdPartyTelnet.getResourceString( "session.ssh.closed", null ) );
			return 0;
		}
	}
	
	/**
	 * Format bytes as space separated hex for tracing.
	 */
	private String toString( byte[] buff, int nOff, int nLen )
	{
		// Formatting is skipped entirely when tracing is off because it builds strings byte by
		// byte.
		if ( !Trace.isTraceEnabled() )
			return "";
		
		String szRet = "";
		for ( int x = 0 ; x < nLen ; ++x )
		{
			// A leading zero is added and the last two characters are kept, so 0x0A becomes "0a".
			String szHex = "0" + Integer.toHexString( buff[ x + nOff ] & 0x000000FF );
			szRet += " " + szHex.substring( szHex.length() - 2 );
		}
		// The leading space from the first entry is removed.
		return nLen == 0 ? szRet : szRet.substring( 1 );
	}
	
	/**
	 * This handler handles a telnet stream from the client app.
	 */
	private class TelnetStreamHandler implements Runnable
	{
		private TelnetStreamHandler()
		{
			Thread t = new Thread( this, "Telnet Stream Handler" );
			t.setPriority( Thread.MIN_PRIORITY );
			t.setDaemon( false );
			t.start();
		}
		
		/**
		 * Handle the processing of the telnet stream from the session
		 * before it has made a transition to SSH.  Read information from
		 * the client then process it.  Exit when the session is closed.
		 */
		public void run()
		{
			initializeOptions();
			
			byte[] abyBuff = new byte[ 2048 ];
			int nRead = readFromClient( abyBuff );
			// The read happens before the loop test so the first chunk is processed even if it
			// arrives before closing.
			while ( !m_bClosed )
			{
				processTelnet( abyBuff, nRead );
				nRead = readFromClient( abyBuff );
			}
		}
		
		/**
		 * Initialize telnet options after the connection has been made
		 * and negotiation is before forwarding of data is to commence.
		 */
		public void initializeOptions()
		{
			// Offers to echo and to suppress go-ahead, and asks the client for window size,
			// go-ahead suppression and terminal type, before any data is forwarded.
			setTelnetServerOption( 1, true );
			setTelnetServerOption( 3, true );		/* suppress go ahead */
			setTelnetClientOption( 31, true );		/* window size */
			setTelnetClientOption( 3, true );		/* suppress go ahead */
			setTelnetClientOption( 24, true );		/* terminal type */
		}
	}
	
	/**
	 * This handler handles the forwarding of data from the SSH stream
	 * back to the telnet client.
	 */
	private class SSHStreamHandler implements Runnable
	{
		private SSHStreamHandler()
		{
			Thread t = new Thread( this, "SSH Stream Handler" );
			t.setPriority( Thread.MIN_PRIORITY );
			t.setDaemon( false );
			t.start();
		}
		
		/**
		 * Read information from the server and flip it to the client.
		 */
		public void run()
		{
			/* flush any client data buffered before the SSH connection existed */
			byte[] abyBuff = new byte[ 2048 ];
			// A zero-length write does nothing except flush the data buffered before SSH existed,
			// so typed input is not held back until the next keystroke.
			writeToServer( new byte[ 0 ], 0, 0 );
			int nRead = readFromServer( abyBuff );
			while ( !m_bClosed )
			{
				writeToClient( abyBuff, 0, nRead );
				nRead = readFromServer( abyBuff );
			}
		}
	}
}
