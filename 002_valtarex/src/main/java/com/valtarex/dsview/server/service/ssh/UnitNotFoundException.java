/*
 * Checked exception carrying only a message; isAuthorizedKey catches it to fall back to unit
 * certificates.
 */
package com.valtarex.dsview.server.service.ssh;

public class UnitNotFoundException extends Exception  
{
	public UnitNotFoundException(String message)
	{
		super(message);
	}
}
