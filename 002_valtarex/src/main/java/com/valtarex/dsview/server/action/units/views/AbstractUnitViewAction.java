/*
 * Supplies the unit element view with its list of operations and resolves unit ids to units.
 * Construction registers the object for model events on NmmDSViewServerMapping and builds the
 * operation list once. When a mapping event concerns this server, a background thread rebuilds the
 * list. reloadOperations clears and refills the list through the inherited clearOperations and
 * addOperation, and is synchronized so rebuilds from the constructor and from event threads do not
 * interleave.
 */
package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.framework.elementview.AbstractElementViewAction;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.operations.OperationTypeData;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractUnitViewAction extends AbstractElementViewAction implements ModelListener {

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------

	private static final String TRACE_CONTEXT = "AbstractUnitViewAction";

	// ------------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------------

	public AbstractUnitViewAction() {
		// listen for changes to the NMM / server mappings
		NmmDSViewServerMapping.addModelListener(this);

		// Registering the listener first means a mapping change made while this first load runs
		// also leads to a rebuild.
		reloadOperations();
	}

	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------

	public Object getElement(String szId) {
		try {
			// Ids that are not decimal longs, such as "abc", and database errors both yield null
			// rather than an exception.
			return Unit.find(Long.parseLong(szId));
		} catch (SQLException sqle) {
			// do nothing
		} catch (NumberFormatException nfe) {
			// do nothing
		}

		return null;
	}

	public String getRootElementViewNode() {
		return "units";
	}

	public String getRootNavNode() {
		return "units.units.main.views";
	}

	// ------------------------------------------------------------------------
	// ModelListener interface
	// ------------------------------------------------------------------------

	public void modelEvent(Class clazz, final long lOid, String szEvent) {
		// Events for any other model class are ignored.
		if (clazz == NmmDSViewServerMapping.class) {

			// The lookup and rebuild query the database, so they run on a separate named thread
			// and the event caller does not wait for them; one thread is started per matching
			// event.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						final NmmDSViewServerMapping dsvServerMapping = NmmDSViewServerMapping.find(lOid);
						if (dsvServerMapping != null) {

							final DSViewServer thisDsvServer = DSViewServer.getThisServer();
							// Only a mapping whose server id equals this server's oid triggers a
							// rebuild; a missing mapping or an unknown local server does nothing.
							if (thisDsvServer != null && dsvServerMapping.getDSViewServerId() == thisDsvServer.getOid()) {
								// a server mapping has been changed that
								// involves this server
								reloadOperations();
							}
						}
					} catch (SQLException sqle) {
						Trace.logError(AbstractUnitViewAction.TRACE_CONTEXT, "modelEvent Database error occurred", sqle);
					}

				}
			}, "AbstractUnitViewAction:ModelEvent Thread");

			thread.start();
		}
	}

	/**
	 * Synchronized so that one rebuild's clear-then-add sequence cannot interleave with another's
	 * from an event thread.
	 */
	synchronized private void reloadOperations() {
		clearOperations();

		// recreate the available operations
		final List listOperationsData = OperationTypeHelper.getOperationTypesData();
		final Iterator iter = listOperationsData.iterator();
		while (iter.hasNext()) {
			final OperationTypeData ots = (OperationTypeData) iter.next();
			final String szOperationId = ots.getId();

			// Operation types with a null or empty id are skipped.
			if ((szOperationId != null) && (szOperationId.length() > 0)) {
				final int nOperType = ots.getDbaseValue();
				final String szTaskName = Operation.getTaskName(nOperType);
				final String szRightsRule = Operation.getRightsRule(nOperType);

				final Map mapOperationData = new HashMap();
				mapOperationData.put("operationId", szOperationId);
				mapOperationData.put("operationTaskName", szTaskName);
				mapOperationData.put("operationRightsRule", szRightsRule);

				// Each operation receives a single map argument holding its id, task name and
				// rights rule, the last two derived from the type's database value.
				final Object[] params = { mapOperationData };
				final Class evc = Operation.getActionClass(szOperationId);
				// Types with no action class are left out of the list.
				if (evc != null) {
					addOperation(szOperationId, evc, params);
				}
			}
		}
	}

}
