/*
 * Gives each successful session a single serial channel on port 22, marked encrypted.
 */
package com.valtarex.dsview.server.nmms.sessionlaunch;

import com.valtarex.dsview.server.model.ConnectionPath;

public class CpsAdsap2SessionLaunchSupport extends AbstractAdsap2SessionLaunchSupport
{
	private static final int SSH_PORT = 22;
	
	public void determineChannels(Adsap2SessionInfo a2si, ConnectionPath cp)
	{
		//ssh encrypted by default
		a2si.addChannel(Adsap2SessionInfo.CHANNEL_SERIAL, SSH_PORT, true);
	}
}
