/*
 * Supplies the owner and target IDs for device preference settings: the owner is the thread's
 * current user, and the target is the request's unit connection if one is found, otherwise its
 * unit.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;

import org.w3c.dom.Element;

public class SetDevicePrefsCmd extends SetPrefsCmd
{
	public long getSettingsOwnerId( Element request )
	{
		return User.getThreadUser().getOid();
	}
	
	public long getSettingsTargetId( Element request )
	{
		UnitConnection uc = getUnitConnection( request );
		if ( uc != null )
		{
			return uc.getOid();
		}

		return getUnit( request ).getOid();
	}
}
