/*
 * Lists unit groups as an element view built on the shared unit group base. The constructor
 * registers the add, delete and rights operation classes under keys "1", "2" and "7". processView
 * publishes the view's columns, page size and sort order. When an operation has asked for a
 * refresh, it stores an empty list and a refresh flag. Otherwise it builds the filtered group tree
 * through TopologyViewUnitGroupListProducer and stores it as "items".
 */
package com.valtarex.dsview.server.action.units.group.views;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.group.views.operations.AddOperation;
import com.valtarex.dsview.server.action.units.group.views.operations.DeleteOperation;
import com.valtarex.dsview.server.action.units.group.views.operations.RightsOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;

public class UnitGroupViewAction extends AbstractUnitGroupViewAction
{
	public UnitGroupViewAction()
	{
		addOperation("1", AddOperation.class);
		addOperation("2", DeleteOperation.class);
		addOperation("7", RightsOperation.class);
	}

	public void processView(ActionForm form, ActionErrors errors, HttpServletRequest request, ElementViewNode evn, Object opResult)
	{
		ActionUtils.CustomView cv = ActionUtils.getCustomView("unitgroups"); //$NON-NLS-1$
		String szFilterFields = "name,"+cv.getFields();

		request.setAttribute("viewColumns", cv.getFields()); //$NON-NLS-1$
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage())); //$NON-NLS-1$
		String szSort = ActionUtils.getParameter(request, "sort", "name"); //$NON-NLS-1$ //$NON-NLS-2$
		request.setAttribute("sort", szSort); //$NON-NLS-1$

		// A "refresh" result skips building the tree and returns an empty "items" list with
		// "forcerefresh" set.
		if(opResult != null && opResult.equals("refresh"))
		{
			request.setAttribute("items", new ArrayList()); //$NON-NLS-1$
			request.setAttribute("forcerefresh", Boolean.TRUE); //$NON-NLS-1$
			return;
		}

		// Always uses the "unitgroups.root" node, whatever node the caller passed in.
		evn = ElementViewHelper.getElementViewNode("unitgroups.root");//$NON-NLS-1$
		List list = TopologyViewUnitGroupListProducer.produceList(request, evn, szSort, szFilterFields, errors);

		request.setAttribute("items", list); //$NON-NLS-1$
	
	}
}
