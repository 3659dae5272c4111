package com.valtarex.dsview.server.action.generic.operation;

import com.valtarex.dsview.server.action.generic.PresentationPageGenericActionForm;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;

public class PresentationPageOperationHelper
{
	private static final String TRACE_CONTEXT = "PresentationPageOperationHelper";

	public static DeckReference getOperationDeckReference(HttpServletRequest request, ActionForm form)
	{
		PresentationPageGenericActionForm daf = 
			(PresentationPageGenericActionForm) form;
		DeckReference	deckRef = new DeckReference();
		
		// find the operation id
		String szOperationId = (String) daf.get("op");

		// for each unit (or until deck id is found), get the deck id from each unit oid
		String szOids = (String) daf.get("oids");
		StringTokenizer st = new StringTokenizer(szOids, ",");
		while (st.hasMoreTokens())
		{
			String szOid = st.nextToken();

			// get the unit
			Unit unit = getUnitFromDbase(szOid);
			if (unit == null)
			{
				continue;
				// TODO: report error here ("unit could not be found")
			}
			
			// try to get the deck id from unitModel
			String szDeckId = Operation.getDeckIdForAppliance(szOperationId, unit);
			if (szDeckId != null)
			{
				deckRef.setDeckId(szDeckId);
				deckRef.setController(unit);
				deckRef.setTarget(unit);
				deckRef.setConnectionPath(null);
				deckRef.setResources(null);
				break;
			}
			
			// try to get the deck id from unit's connection path
			Map mapConnPathInfo = Operation.getConnPathInfoWithDeckId(szOperationId, unit);
			if (!mapConnPathInfo.isEmpty())
			{
				try
				{
					ConnectionPath cp = (ConnectionPath) mapConnPathInfo.get(Operation.CONN_PATH_KEY);
					if (cp == null)
					{
						continue;
					}
					String szDeckIdFromConnPath = (String) mapConnPathInfo.get(Operation.DECK_ID_KEY);
					if (szDeckIdFromConnPath == null)
					{
						continue;
					}
	
					Unit unitController = ConnectionPathHelper.getFirstControllerUnit(cp);
					Unit unitTarget = cp.getTargetSideUnit();
					
					deckRef.setDeckId(szDeckIdFromConnPath);
					deckRef.setController(unitController);
					deckRef.setTarget(unitTarget);
					deckRef.setConnectionPath(cp);
					deckRef.setResources(null);
					break;
				}
				catch (SQLException sqle)
				{
					Trace.logError(TRACE_CONTEXT, "Unable to get unit information from database");
					continue;
				}
			}
			else
			{
				// last resort...use the shared appliance connection
				DeckReference tmpRef = Operation.getDeckIdForApplianceConnection(szOperationId, unit);
				if (tmpRef == null)
				{
					continue;
				}
				deckRef.setDeckId(tmpRef.getDeckId());
				deckRef.setController(tmpRef.getController());
				deckRef.setTarget(unit);
				deckRef.setConnectionPath(null);
				deckRef.setResources(null);
				break;
			}
		}

		// set parentLocation in case we came here from appliance overview page
		String szSource = (String)daf.get("source");
		if (szSource != null && szSource.equals("applianceOverview"))
		{
			// come from appliance overview page
			String szOid = (String) daf.get("oids");
			request.setAttribute("parentLocation",
				"/dsview/protected/units/units/" + 
				"device/appliance-overview.do?oid=" + szOid);
		}
		
		return deckRef;
	}

	private static Unit getUnitFromDbase(String szOid)
	{
		Unit unit;
		try
		{
			unit = Unit.find(new Long(szOid).longValue());
			return unit;
		}
		catch (SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to find unit for Oid =" + szOid);
			return null;
		}		
	}
}
