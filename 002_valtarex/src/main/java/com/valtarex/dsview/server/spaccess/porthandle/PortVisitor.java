/*
 * Base class for operations on a port's state. visit locks the state, runs the subclass's handle
 * and unlocks even if handle throws. It then returns itself so callers can read the result code.
 */
package com.valtarex.dsview.server.spaccess.porthandle;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.utils.Logger;

public abstract class PortVisitor {
	protected static Logger log = Logger.getLogger("PortHandle");
	protected final String _port;

	public PortVisitor(String port){
		_port = port;
	}
	protected int resultCode = 1;
	public int getResultCode(){
		return resultCode;
	}

	public String getPort(){
		return _port;
	}
	public PortVisitor visit(PortState portState){
		portState.lock();
		try{
			// A failed handle that left a positive code is forced to 0, so a failure never reports
			// a positive result.
			if(!handle(portState) && resultCode >0)
				resultCode = 0;
		} finally{
			portState.unlock();
		}
		return this;
	}

	protected abstract boolean handle(PortState portState);
}
