/*
 * Listens on one port and starts an IPv6ProxyClient for each accepted connection, which relays
 * that connection to a fixed local port. The constructor starts the accept thread immediately, so
 * an instance is live from creation. stop() closes the listening socket, stops every tracked
 * client and clears m_thread. That makes the accept loop's identity check fail and the loop end.
 */
package com.valtarex.dsview.server.service.ipv6proxy;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Description - IPv6ProxyServer.java
 * Creates a listener on specified ProxyPort and forward to TargetPort
 * Keeps track of IPv6ProxyClients
 */
public class IPv6ProxyServer implements Runnable
{
	int          m_nProxyPort           = 0;
	int          m_nActualServerPort    = 0;
	ServerSocket m_serverSocket         = null;
	/**
	 * Vector gives synchronized add and clear between the accept thread and a caller of stop().
	 */
	private final Vector<IPv6ProxyClient> m_Ipv6ProxyClientVector    = new Vector<IPv6ProxyClient>();
	private Thread m_thread                = null;  
	
	public IPv6ProxyServer(int nProxyPort, int nProxiedPort)
	{
	  m_nProxyPort        = nProxyPort;
	  m_nActualServerPort = nProxiedPort;
	  // The thread name carries the proxied port so each listener can be told apart.
	  m_thread = new Thread( this, "IPv6Proxy" + nProxiedPort );
	  m_thread.start();
	}

	public void run( ) 
	{
	  
	  try
	  {
		// A port of 0 makes the ServerSocket bind to a free port chosen by the system.
		m_serverSocket = new ServerSocket( m_nProxyPort );
		IPv6ProxyClient ipv6ProxyClient = null;
		Socket connection = null;
        // The loop runs only while this thread is still the registered one; stop() sets m_thread
        // to null to end it.
        while( m_thread == Thread.currentThread() )
        {  
          try
          {
        	// Once stop() closes the socket, accept() throws, the catch logs it, and the loop
        	// condition then exits.
        	connection = m_serverSocket.accept();	
        	ipv6ProxyClient = new IPv6ProxyClient ( connection, m_nActualServerPort );
        	ipv6ProxyClient.start();
        	m_Ipv6ProxyClientVector.add( ipv6ProxyClient );
          }
          catch( IOException ex )
          {
        	Trace.logError("IPv6ProxyServer:run", "IOException while building IPv6ProxyClient", ex);
            if( connection != null )
              connection.close();
          }
        }
	  }
      catch( IOException ex )
      {
    	Trace.logError("IPv6ProxyServer:run", "IOException while building server socket", ex);
        ex.printStackTrace();
      }
  }

	public boolean isRunning()
	{
		// Reports true from construction until stop() clears m_thread, whether or not the bind in
		// run() succeeded.
		return( m_thread != null );
	}

	public void stop()
	{
    	try
    	{
    	  if( m_serverSocket != null )
    		  m_serverSocket.close();
	    }
	    catch(IOException ex)
	    {
	    	Trace.logError("IPv6ProxyServer:stop", "IOException in stopping IPv6 Proxy Server", ex);
	    	ex.printStackTrace();
        }
    	
    	if( !m_Ipv6ProxyClientVector.isEmpty() )
    	{
    	  for( IPv6ProxyClient ipv6ProxyClient : m_Ipv6ProxyClientVector )
    	  {
    		ipv6ProxyClient.stopClient();
    	  }
    	  m_Ipv6ProxyClientVector.clear();
    	}
    	
    	Thread thread = m_thread;
    	m_thread = null;
		if(thread != null)
		    thread.interrupt();
	}

	/**
	 * Tries ports upward from the given number by binding and then closing a ServerSocket, and
	 * returns the first one that binds. For example, if 4122 is taken and 4123 is free, it returns
	 * 4123. The loop does not end if no port can be bound.
	 */
	private int getAvailPort(int nActualServerPort)
	{
    	/*
    	 * Scan upwards for an available port
    	 */
    	int nIndex = nActualServerPort;
    	for (;;)
    	{
    		try 
    		{
    			ServerSocket socket = new ServerSocket(nIndex);
    			socket.close();
    			return( nIndex ) ;
       		} 
    		catch(IOException e) 
    		{
    			nIndex++;
    		}
    	}
    }

}
