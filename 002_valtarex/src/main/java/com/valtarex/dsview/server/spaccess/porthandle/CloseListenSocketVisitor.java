/*
 * Closes a port's listening server socket under the port-state lock and records the outcome in the
 * listen field. The field is set to 1 while the socket is closing and to 0 once it is closed. It
 * is set to 3 if closing failed and the socket is still open.
 */
package com.valtarex.dsview.server.spaccess.porthandle;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.net.ServerSocket;

public class CloseListenSocketVisitor extends PortVisitor{
    static Logger logger = Logger.getLogger(CloseListenSocketVisitor.class);
	/**
	 * A negative code, so the visitor reports this failure to its caller as a negative result.
	 */
	private final static int CLOSESOCKETERR = -1;
	private ServerSocket _serverSocket;
	
	public CloseListenSocketVisitor(String port,ServerSocket serverSocket) {
		super(port);
		_serverSocket = serverSocket;
	}

	@Override
	protected boolean handle(PortState portState) {
		portState.setListen(1);
		try{
		    if (null != _serverSocket && !_serverSocket.isClosed())
		    {
		        _serverSocket.close();
		        logger.info("DSV port("+_port+") stoped!");
		    }
		}	
		catch(Throwable e){
			logger.error("DSV port("+_port+") stop failed!!!");
			logger.error(e);
			// The listen state follows the socket, not the exception: a socket that did close
			// despite the error is marked 0 rather than 3.
			if(_serverSocket.isClosed()){
				portState.setListen(0);				
			}
			else {
				portState.setListen(3);
			}
			resultCode = CLOSESOCKETERR;
			return false;
		}
		portState.setListen(0);			
		return true;
	}

}
