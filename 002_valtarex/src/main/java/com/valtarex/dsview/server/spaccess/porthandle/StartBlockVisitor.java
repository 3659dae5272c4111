/*
 * Claims a port for a block in a given secure mode. An unset mode (0) is taken over, while a
 * different mode already set is refused with -1. Each success adds one to the allocation count.
 */
package com.valtarex.dsview.server.spaccess.porthandle;

import com.valtarex.dsview.server.spaccess.model.PortState;

public class StartBlockVisitor extends PortVisitor {
	private int _isHttps;
	private final static int SETHTTPSERR = -1;
	
	public StartBlockVisitor(String port,int isHttps) {
		super(port);
		_isHttps = isHttps;
	}

	@Override
	protected boolean handle(PortState portState) {
		if(portState.getIsHttps() == 0){
			portState.setIsHttps(_isHttps);
		}else if(portState.getIsHttps()!= _isHttps){
			resultCode = SETHTTPSERR;
			return false;				
		}
		portState.increaseAllocatednum();
		return true;
	}
}
