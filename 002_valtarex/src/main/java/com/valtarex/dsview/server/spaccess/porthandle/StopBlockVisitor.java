/*
 * Undoes a block allocation on a port. When the count reaches zero it clears the secure mode and,
 * if a listener network is attached, detaches it and hands it to the caller through getNetwork.
 * The result code then says whether that listener was listening (STOPNEEDED) or still starting
 * (WAITSTOPNEEDED). In every other case the code stays at the default positive value.
 */
package com.valtarex.dsview.server.spaccess.porthandle;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.relay.NetWork;

public class StopBlockVisitor extends PortVisitor {
	public final static int STOPNEEDED = 2;
	public final static int WAITSTOPNEEDED = 3;
	/**
	 * Stays null unless this visit dropped the count to zero while a listener network was
	 * attached.
	 */
	private NetWork network;
	public StopBlockVisitor(String port) {
		super(port);
	}

	@Override
	protected boolean handle(PortState portState) {
		portState.decreaseAllocatednum();
		if (portState.getAllocated_num() < 0)
			log.error("#StopBlockVisitor# allocated number error:"+portState);
		if(portState.getAllocated_num() == 0){
			portState.setIsHttps(0);
			NetWork listenNetWork = portState.getNetwork();
			if(null != listenNetWork){
				setNetwork(listenNetWork);
				portState.setNetwork(null);
				switch(portState.getListen()){
				case 2:
					resultCode = WAITSTOPNEEDED;
					portState.setListen(1);
					break;
				case 3:
					resultCode = STOPNEEDED;
					portState.setListen(1);
					break;
				default:
					break;				
				}
			}
		}
		return true;
	}

	public void setNetwork(NetWork network) {
		this.network = network;
	}

	public NetWork getNetwork() {
		return network;
	}
}
