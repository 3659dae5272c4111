/*
 * Moves each unit to the managed state by deleting its category 100 through the injected static
 * TransactionManager and then saving the unit. It records a started, failed or complete status for
 * the unit along the way.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ResourceBundle;

/**
 * Implements a subclass of UnitProcessingTaskDelegate to move to Managed State
 * the given units.
 */
public class MoveToManagedTaskDelegate extends UnitProcessingTaskDelegate
{
	/**
	 * Being static, this one field is shared by every instance; it stays null unless the injector
	 * fills static members of this class.
	 */
	@Inject
	protected static TransactionManager transaction;

	private final String DELEGATE_CLASS = 
		"com.valtarex.dsview.server.task.MoveToManagedTaskDelegate";

	protected boolean processUnit(Unit unit, User user)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Trace.logInfo("MoveToManagedTaskDelegate",  "start entering");
		
		updateUnitStatus(unit.getOid(), rb.getString("task.MoveToManaged.current.started"));
		
		try
		{
			// remove the unit from the discovered category
			unit.deleteCategory(transaction, 100);
			// Only SQLException is caught, so when the delete or the save throws one, the unit is
			// reported failed and false is returned, skipping the complete status.
			unit.save();
		}
		catch (SQLException sqle)
		{
			Trace.logError("MoveToManagedTaskDelegate",  "got SQLException" + sqle);
			updateUnitStatus(unit.getOid(), rb.getString("task.MoveToManaged.current.failed"));
			return false;
		}
		updateUnitStatus(unit.getOid(), rb.getString("task.MoveToManaged.current.complete"));
		return true;
	}

	protected void processProperty(String szKey, String szValue)
	{
		Trace.logInfo("EnableSecureTaskDelegate:processProperty", " key = " + szKey + " value = "
				+ szValue);
	}
}
