/*
 * Removes hidden-unit mappings so that the selected units become visible again for the current
 * thread's user. apply deletes, inside one transaction, the mapping rows matching that user and
 * each selected unit id, reporting progress to the callback as it goes; a SQLException marks the
 * transaction for rollback. Only units that report themselves hidden are offered, and at least one
 * must be selected.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.HiddenUnitMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class UnhideOperation implements ElementViewOperation {

	public UnhideOperation() {
	}

	public UnhideOperation(Map mapData) {
		m_operationData = mapData;
	}

	@Inject 
	protected static TransactionManager transaction;

	public Object apply(ElementViewNode evn, String[] subset, ElementViewOperationCallback evac) {

		User.getThreadUser().getActiveDomainId();

		try {

			transaction.begin();

			// Progress is reported before each deletion, so with three ids the callback sees 0, 33
			// and 66, then 100 after the loop.
			for (int nIdx = 0; nIdx < subset.length; nIdx++) {
				// keep the user informed of our progress...
				evac.setProgress((nIdx * 100) / subset.length, null);

				String  szId = subset[nIdx];
				HiddenUnitMapping.deleteAll(transaction,"m_lUserId = ? AND m_lUnitId = ?", 
						new Object[] { User.getThreadUser(), new Long(szId) });
			}

			long lWaitPeriod = 1000;	// short pause before reporting completion
			try {
				Thread.sleep(lWaitPeriod);
			} catch (InterruptedException iEx) {
			}

			evac.setProgress(100, null);
		} catch (SQLException sqle) {
			evac.addError("errors.sql");
			transaction.setRollbackOnly();
		} finally {
			// Ending the transaction in finally runs on success and after a SQLException alike, so
			// begin is always paired with end.
			transaction.end();
		}

		return null;

	}

	public boolean isAvailable() {
		return true;
	}

	public boolean isApplicable(Object obj) {
		try {
			if(!(obj instanceof Unit)) return false;
			Unit unit = (Unit) obj;
			return unit.isHidden();
		} catch(SQLException sqle) {
			return false;
		}
	}

	public int getMaxAllowed() {
		return Integer.MAX_VALUE;
	}

	public int getMinAllowed() {
		return 1;
	}
	public boolean isExclusive() {
		return false;
	}


	public void addData(String szKey, Object oValue) {}

	private Map m_operationData = new HashMap();
}
