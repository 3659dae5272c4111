/*
 * Listens for TCP connections on a loopback port and reports each accepted channel, or any
 * failure, to the SystemLogServer. open must run first: it binds the channel and asks the server
 * to register it for accept readiness. accept then takes the next pending connection.
 */
package com.valtarex.dsview.server.service.logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class OPAccept implements InterfaceAcceptOPHndlr
{
  private ServerSocketChannel m_ssc;
  private final SystemLogServer m_sls;
  private int m_nPort;

  public OPAccept( int nPort, SystemLogServer sls )
  {
    m_sls = sls;
    m_nPort = nPort;
  }

  public void accept()
  {
    SocketChannel sc = null;
    try {
      sc = m_ssc.accept();
      // Accept interest is set again on the server channel before the new channel is handed on.
      m_sls.setInterestNow(m_ssc, SelectionKey.OP_ACCEPT);
      m_sls.opAcceptConnected( this, sc );
    }
    catch ( Exception xx ) {
      m_sls.opAcceptError( this, xx );
    }
  }

  public void open()
    throws IOException
  {
    m_ssc = ServerSocketChannel.open();
    InetSocketAddress isa = new InetSocketAddress( InetAddress.getByAddress( new byte[]{127,0,0,1} ), m_nPort );
    m_ssc.socket().bind(isa, 2048);
    m_sls.registerLater(m_ssc,
                        SelectionKey.OP_ACCEPT,
                        this,
                        new InterfaceErrorHndlr()
    {
      public void handleError( Exception xx )
      {
        // Registration errors are routed to the same opAcceptError callback that accept failures
        // use.
        m_sls.opAcceptError(OPAccept.this, xx);
      }
    });
  }
}
