/*
 * Decides whether a move can be offered for a selected unit, and allows it only when more than one
 * domain exists. Company, data center, rack row and rack units qualify only when they have no unit
 * mappings on either side. Appliances are refused when hasContainmentConnections finds a
 * containment link anywhere in their mapping tree. Controllers qualify only when they have no
 * user-side mappings. hasContainmentConnections checks the unit's user-side mappings first, then
 * recurses through the units on its target-side mappings. Database errors during any check make
 * the move unavailable.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MoveOperation implements ElementViewOperation
{
	private Map m_operationData = new HashMap();

	public MoveOperation()
	{
	}

	public MoveOperation(Map mapData)
	{
		m_operationData = mapData;
	}

	public Object apply(
		ElementViewNode evn, String[] subset, ElementViewOperationCallback evac)
	{
		return null;
	}

	public boolean isAvailable()
	{
		return true;
	}

	public boolean isApplicable(Object obj)
	{
		try
		{
		    // Domain.count() is inside the outer try only, so its SQLException is logged by the
		    // outer handler; errors from the unit checks are caught by the inner handler and
		    // return false without logging.
		    if ((obj instanceof Unit)
				&& (Domain.count() > 1))
			{
				Unit unit = (Unit) obj;
				try
				{
					// A unit that is none of the listed kinds, an appliance without containment,
					// or a controller with user-side mappings falls through every branch to the
					// final false.
					if (unit.isCompany() || unit.isDataCenter()
						|| unit.isRackRow() || unit.isRack())
					{
						if ((unit.getUserSideUnitMappings().size() > 0)
							|| (unit.getTargetSideUnitMappings().size() > 0))
						{
							return false;
						}
						else
						{
							return true;
						}
					}
					else if ((unit.isAppliance()) && hasContainmentConnections(unit))
					{
						return false;
					}
					else if ((unit.isController())
						&& (unit.getUserSideUnitMappings().size() == 0))
					{
						return true;
					}
				}
				catch (SQLException sql)
				{
					return false;
				}
			}
		}
		catch (SQLException ex)
		{
			Trace.logError("MoveOperation:isApplicable", 
					"Error getting User Side Unit Mapping", ex);
			return false;
		}

		return false;
	}

	protected boolean hasContainmentConnections(Unit unit)
	{
		try
		{
			List<UnitConnection> connList = unit.getUserSideUnitMappings();
			for (UnitConnection uc : connList)
			{
				if (uc.isContainmentConnection())
				{
					return true;
				}
			}
			
			connList = unit.getTargetSideUnitMappings();
			for (UnitConnection uc : connList)
			{
				Unit tu = uc.getTargetSideUnit();
				// Target units with an oid of -1 are skipped, and the recursion follows
				// target-side units to any depth until a containment connection is found.
				if (tu != null && (tu.getOid() != -1)
					&&  hasContainmentConnections(tu))
				{
					return true;
				}
			}
		}
		catch (SQLException ex)
		{
			Trace.logError("MoveOperation:hasContainmentConnections", 
					"Error getting User Side Unit Mapping", ex);
			// A lookup failure is reported as true, so isApplicable treats the appliance as
			// contained and refuses the move.
			return true;
		}
		return false;

	}

	public int getMaxAllowed()
	{
		// Together with getMinAllowed, this allows a selection of one unit up to any number of
		// units.
		return Integer.MAX_VALUE;
	}

	public int getMinAllowed()
	{
		return 1;
	}

	public boolean isExclusive()
	{
		return false;
	}

	public void addData(String szKey, Object oValue)
	{
	}
}
