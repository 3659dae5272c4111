/*
 * Serves a request for the children of one unit in the tree view. init prepares the operation
 * context against the view-units mapping and reads the parent oid, level, sort and hidden flag
 * from the request. It stores the child items from TreeViewUnitListProducer and the column list as
 * request attributes, and startAction then forwards to the mapping's input. Operation lookups are
 * delegated to UnitViewAction.m_instance, so both actions present the same operations.
 */
package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.framework.elementview.ViewOperationProvider;
import com.valtarex.dsview.server.servlet.ActionServletDSView;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UnitChildrenAction extends AbstractDSViewAction implements ViewOperationProvider {

	// ------------------------------------------------------------------------
	// Action
	// ------------------------------------------------------------------------

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
		// The operation context is set up with the view-units mapping rather than this action's
		// mapping, matching the operations taken from UnitViewAction.m_instance.
		UnitViewAction.m_instance.initOperationContext(request, ActionServletDSView.findActionMapping("/protected/units/units/view-units"), form);

		long lParentOid = Long.parseLong(request.getParameter("parentOid"));
		int nLevel = Integer.parseInt(request.getParameter("parentLevel"));
		String szSort = request.getParameter("sort");
		// Port sorts add name as a secondary key in the same direction, so units on equal ports,
		// for example two on port 3, come out in name order.
		if (szSort.equals("port")) {
			szSort = "port,name";
		} else if (szSort.equals("-port")) {
			szSort = "-port,-name";
		}

		// Appending "" turns a missing parameter into "null", so only the exact value "true"
		// enables hidden units.
		boolean bShowHidden = ((request.getParameter("showHidden") + "").equals("true"));

		request.setAttribute("items", TreeViewUnitListProducer.produceChildren(request, lParentOid, szSort, bShowHidden, nLevel));
		request.setAttribute("columns", request.getParameter("columns"));
		request.setAttribute("unitUnManagedType", String.valueOf(100));
		request.setAttribute("unitUnManaged", "UnManaged");
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
		return mapping.getInputForward();
	}

	// ------------------------------------------------------------------------
	// ViewOperationProvider interface
	// ------------------------------------------------------------------------

	public String getOperationActionPath(String szOperationId) {
		return UnitViewAction.m_instance.getOperationActionPath(szOperationId);
	}

	public Map getOperations() {
		return UnitViewAction.m_instance.getOperations();
	}

	public Map getAvailableOperations() {
		return UnitViewAction.m_instance.getAvailableOperations();
	}
}
