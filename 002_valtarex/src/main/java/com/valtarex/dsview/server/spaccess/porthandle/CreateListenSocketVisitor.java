/*
 * Opens a plain or SSL server socket for a port under the port lock. The listen state is set to 2
 * while the socket is created and to 3 on success. On failure the state returns to 0, the stop
 * time is recorded and the code becomes CREATESOCKETERR.
 */
package com.valtarex.dsview.server.spaccess.porthandle;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.relay.SocketFactory;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.net.ServerSocket;

public class CreateListenSocketVisitor extends PortVisitor {

	static Logger logger = Logger.getLogger(CreateListenSocketVisitor.class);
	public final static int CREATESOCKETERR = -1;
	private boolean _isSSL;
	private ServerSocket	serverSocket;
	public CreateListenSocketVisitor(String port,boolean isSSL) {
		super(port);
		_isSSL = isSSL;
	}

	@Override
	protected boolean handle(PortState portState) {
		portState.setListen(2);
		try{
			if(_isSSL)
				serverSocket = 	SocketFactory.createSSLServerSocket(_port);
			else 
				serverSocket = 	SocketFactory.createServerSocket(_port);
		}	
		catch(Throwable e){
			logger.error("Listening for DSV port: "+_port+" failed!!!",e);
			resultCode = CREATESOCKETERR;
			portState.setListen(0);
			portState.setLastStopTime(System.currentTimeMillis());			
			return false;
		}
		portState.setListen(3);			
		return true;
	}

	/**
	 * Set only when creation succeeds; after a failed visit this returns null.
	 */
	public ServerSocket getServerSocket() {
		return serverSocket;
	}


}
