/*
 * Tests the dial-up connection of each unit through the DialupService singleton and reports the
 * outcome as the unit's localized status. processUnit marks the unit as starting and returns true
 * only when testConnection returns normally. Otherwise it returns false with either a formatted
 * reason or a generic failure text. processProperty only logs the pairs it receives.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.dialup.DialupException;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implements a subclass of UnitProcessingTaskDelegate to test the modem
 * connections of the given units.
 */
public class ModemTaskDelegate extends UnitProcessingTaskDelegate
{
	private final String DELEGATE_CLASS = 
		"com.valtarex.dsview.server.task.ModemTaskDelegate";

	protected boolean processUnit(Unit unit, User user)
	{
		Trace.logInfo("ModemTaskDelegate:processUnits", "entering");
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		updateUnitStatus(unit.getOid(), rb.getString("task.modem.starting"));
		try
		{
			DialupService.getInstance().testConnection(unit);
		}
		catch(DialupException de)
		{
			Trace.logError("ModemTaskDelegate:processUnits", 
				"Got DialupException: " + de);
			// The error code is turned into a description first; if that lookup throws
			// MissingResourceException, the generic failure text is used instead of the formatted
			// reason.
			int nErrorCode = de.getErrorCode();
			String szError = null;
			try
			{
				szError = DialupService.getInstance().
					getErrorDescription(nErrorCode);
			}
			catch(MissingResourceException mre)
			{
				Trace.logError("ModemTaskDelegate:processUnits", 
					"Got missing resource exception: " + mre);
				updateUnitStatus(unit.getOid(), rb.getString("task.modem.failed"));
				return false;
			}
			
			updateUnitStatus(unit.getOid(), MessageFormat.format(
				rb.getString("task.modem.failed.reason"), szError));
			return false;
		}
		catch(Throwable t)
		{
			Trace.logError("ModemTaskDelegate:processUnits", "Got Throwable: " + t);
			updateUnitStatus(unit.getOid(), rb.getString("task.modem.failed"));
			return false;
		}

		updateUnitStatus(unit.getOid(), rb.getString("task.modem.successful"));
		return true;
	}

	protected void processProperty(String szKey, String szValue)
	{
		Trace.logInfo("ModemTaskDelegate:processProperty", 
			" key = " + szKey + " value = " + szValue);
	}
}
