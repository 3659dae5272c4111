/*
 * Accepts one proxied connection, opens a matching TCP connection to a local service, and relays
 * bytes between the two sockets. run() connects to localhost on the given port, builds the data
 * streams and then starts two worker threads. ThreadTx copies bytes from the local service to the
 * accepted socket, and ThreadRx copies bytes from the accepted socket to the local service. The
 * workers share both sockets, the server streams and the m_bStopThreads flag. closeSockets() and
 * stopClient() let either side, or the owner, end the whole pair.
 */
package com.valtarex.dsview.server.service.ipv6proxy;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Client threads for IPv6 multiplexing
 * Keeps track of accepted sockets from IPv6ProxyServer
 * Creates threads to forward data in both directions
 */
public class IPv6ProxyClient extends Thread
{
    /**
     * Socket handed over by the listener; it is the peer side of the relay and is set once in the
     * constructor.
     */
    Socket m_socketProxyServer = null;
    /**
     * Connection to the local service; it stays null until run() connects, which is why
     * closeSockets() checks it.
     */
    Socket m_socketServer      = null;
    
    final String CLASS         = "IPv6ProxyClient";
    
    DataInputStream  m_isServer                = null;    
    DataOutputStream m_osServer                = null;
    
    /**
     * Always replaced by the constructor argument, so this initial value only holds until
     * construction finishes.
     */
    int              m_nServerPort             = 4122;
    
    /**
     * Polled by both workers at each performTask call so that stopClient() can end them after the
     * sockets are closed.
     */
    boolean          m_bStopThreads            = false;
    
    /**
     * Constructs a client thread that transfers packets from the accepted socket
     * to the localhost at the specified ServerPort
     * @param theServerSocket - accepted socket that has IPv4 and IPv6 inet addresses
     * @param nServerPort - actual port of the machine/service that we are proxying to
     */
    public IPv6ProxyClient(Socket theServerSocket, int nServerPort)
    {
        m_socketProxyServer   = theServerSocket;
        m_nServerPort  = nServerPort;
    }
    
    /**
     * Closes both the proxy and server socket
     */
    private void closeSockets()
    {
    	try
        {
    		// The accepted socket is never null here because the constructor sets it before the
    		// thread can start.
    		m_socketProxyServer.close();
    		if( m_socketServer != null )
    			m_socketServer.close();
        }
        catch( IOException ex )
        {
            ex.printStackTrace();
        }  
    }
    /**
     * Closes the sockets and tells the forwarding threads to stop
     */
    public void stopClient()
    {
    	// Closing first makes a worker that is blocked in read() fail with an exception and stop,
    	// rather than waiting for the flag.
    	closeSockets();
    	m_bStopThreads = true;
    }

    public void run()
    {
    	try
    	{
            // Both streams must exist before the workers start, because their performTask methods
            // use m_isServer and m_osServer without a null check.
            m_socketServer   = new Socket( "localhost", m_nServerPort );
            m_isServer       = new DataInputStream( m_socketServer.getInputStream() );
            m_osServer       = new DataOutputStream( m_socketServer.getOutputStream() );
            
            ThreadTx tx = new ThreadTx();
            tx.start();     
            
            ThreadRx rx = new ThreadRx();
            rx.start();
    	}
    	catch( UnknownHostException ex )
    	{
    		// If the connection fails, no worker is started and nothing is relayed for this
    		// client.
    		Trace.logError(CLASS, "UnknownHostException occurred" , ex);  
    	}
    	catch( IOException ex )
    	{
    		Trace.logError(CLASS, "IOException occurred in run method" , ex);  
    	}
    }
    
    class ThreadTx extends ThreadContinuous
    {
    	ThreadTx()
        {
            // Zero is passed to the ThreadContinuous base constructor, whose meaning is defined
            // there.
            super( 0L );
        }
        
    	/**
    	 * Each call moves at most one byte from the local service to the accepted socket, and a -1
    	 * from read() means the service closed its side.
    	 */
    	public void performTask()
    	{
        	ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        	try
        	{ 
        		int nByte = m_isServer.read();
        		if( nByte == -1 ) // server closed the connection
        		{
        			closeSockets();
        			stopThread();
        		}
        		else
        			baos.write( nByte );
        	}
        	catch( IOException ioe )
        	{
        		Trace.logError(CLASS, "IOException occurred in performTask method" , ioe);
        		closeSockets();
        		stopThread();
        	} 
        	// Checked after the read, so a stop request is noticed once the blocking read returns.
        	if( m_bStopThreads )
        		stopThread();
    		if( baos.size() > 0 )
    		{
    			try
    			{
    				// Locks on the outer client while it fetches and writes the accepted socket's
    				// output stream.
    				synchronized( IPv6ProxyClient.this )
    				{
    					OutputStream osDevice = m_socketProxyServer.getOutputStream(); 
    					// isConnected() only reports whether the socket was ever connected, so a
    					// peer that has closed usually shows up as the write's IOException
    					// instead.
    					if( m_socketProxyServer.isConnected() )
    					{
    						if( osDevice != null && baos != null )
    						{
        						osDevice.write( baos.toByteArray() ); 
        					}
    					}
    					else
    					{
    						closeSockets();
    						stopThread();
    					}
    				}
    			}
    			catch( IOException ex )
    			{
    				Trace.logError(CLASS, "IOException occurred in Outputstream of Perfomtask method" , ex); 
    				stopThread();
    				closeSockets();
    			}     			
    		}
    	}             	        	 
    }
        
    class ThreadRx extends ThreadContinuous
    {
        ThreadRx()
        {
            super( 0L );
        }
        
    	/**
    	 * Each call reads whatever the accepted socket reports as available, at least one byte,
    	 * and forwards it to the local service.
    	 */
    	public void performTask()
    	{
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		int nRead = 0;
    		if( m_bStopThreads )
    			stopThread();
    		try
    		{
    			InputStream isDevice = m_socketProxyServer.getInputStream();
    			if( isDevice == null )
    			{
        			stopThread();
        			return;
    			}
    			
    			int nAvailable = isDevice.available();
    			// With zero available, a one-byte buffer makes read() block until data or end of
    			// stream arrives rather than returning at once with nothing. For example, 0
    			// available gives a 1-byte buffer, while 37 available gives a 37-byte buffer.
    			if( nAvailable == 0 )
    			    nAvailable = 1;
    			byte[] byRxBuffer = new byte[nAvailable];
    			nRead = isDevice.read( byRxBuffer );
    			
    			if( nRead == -1 ) // we have hit end of stream
    			{
    				Trace.logInfo(CLASS, "Hit end of stream socket closing");
        			stopThread();
        			return;
    			}
    			// read() on a non-empty buffer does not return zero, but this guard keeps an empty
    			// result from being forwarded.
    			if( nRead <= 0 )
    			    return;
    			
    			for( int n = 0; n < byRxBuffer.length; n++ )
    				baos.write( byRxBuffer[n] );
    			byte[] byDisplayData = baos.toByteArray();
    			// On success the bytes are sent to the local service through m_osServer, which
    			// run() created before this thread started.
    			if( m_socketProxyServer.isConnected() )
    			{
    				m_osServer.write( byDisplayData );
    				baos.reset();
    			}
    			else
    				closeSockets();
    		}
            catch( SocketException ex )
            {
            	Trace.logError(CLASS,"SocketException occurred in performTask method", ex);
            	stopThread();
            	closeSockets(); 
            }
    		catch( InterruptedIOException ex )
    		{
    		}
    		catch( IOException ex )
    		{
            	Trace.logError(CLASS,"IOException occurred in performTask method", ex);
            	stopThread();
            	closeSockets(); 
    		}
    		catch( Exception ex )
    		{
    			Trace.logError(CLASS, "An Exception occurred in the performTask method", ex);
    			stopThread();
    			closeSockets();  
    		}
    	} 	        	 
    }
}
