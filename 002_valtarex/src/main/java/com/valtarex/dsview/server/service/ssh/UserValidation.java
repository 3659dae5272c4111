/*
 * Allows a session only when the user holds right 5 on the unit named by the channel's target oid,
 * and the license manager accepts a new session for the user's domain. Each refusal sends a
 * localized message down the channel before false is returned.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.SshUserLicenseManagerInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.text.MessageFormat;

public class UserValidation implements UserValidationInterface 
{
	private static final int RIGHTS = 5;
	
	/**
	 * An SQLException is logged, not thrown. If it comes from the rights lookup, the result stays
	 * false.
	 */
	public boolean validateUser(User user, ClientChannel channel, SshUserLicenseManagerInterface sshUserLicenseManager)
	{
		boolean result = false;
				
		try
		{
			result = user.getTargetRights(Unit.find(channel.getTargetOID().longValue())).hasRight(RIGHTS);
			
			if(!result)
			{
				channel.sendMessage(DSViewI18n.getResourceBundle().getString("system.sshpassthrough.insufficient.rights"));
			}
			else
			{
				result = sshUserLicenseManager.addSession(channel, user.getDomainId());
			
				if(!result)
				{
					String message = MessageFormat.format(DSViewI18n.getResourceBundle().getString("system.sshpassthrough.insufficient.license"), user.getName());
					channel.sendMessage(message);
				}
			}
		}
		catch(SQLException e)
		{
			Trace.logError(this.getClass().getName(), "validateUser", e);
		}
		
		return result;
	}
}
