/*
 * Routes IPMI requests for a UnitConnection to the unit that controls it. Each request method
 * checks the target's exact class and asks ConnectionPathHelper for the paths to that end point,
 * using only the first path. It looks up the "Ipmi" feature interface of that path's user-side
 * unit through its Nmm and hands the same request to it, with the ConnectionPath as the target and
 * the result returned unchanged. isSupported accepts a Unit, which it reduces to its type-5
 * connections, or a UnitConnection, which it resolves through its paths. Database errors become
 * NmmOperationException, except in isSupported, where they yield false.
 */
package com.valtarex.dsview.server.nmms.ipmi;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class IpmiForwardSupport implements IpmiFeatureInterface
{
	/**
	 * Default Constructor
	 */
	public IpmiForwardSupport()
	{
		super();
	}

	/**
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#init(com.valtarex.dsview.server.service.nmm.Nmm,
	 *      org.w3c.dom.Element)
	 */

	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
	}

	/**
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#chassisControl(java.lang.Object,
	 *      int)
	 */

	public int chassisControl(Object oTarget, int nOperation) throws NmmOperationException
	{
		// Only the exact UnitConnection class passes; subclasses and ConnectionPath objects are
		// rejected.
		if (oTarget.getClass() != UnitConnection.class)
		{
			Trace.logError("IpmiTargetSupport:chassisControl", "Invalid Target "
				+ oTarget.getClass().toString());

			throw new NmmOperationException("Invalid Target");
		}

		UnitConnection unitConnection = (UnitConnection) oTarget;

		try
		{
			Trace.logInfo("IpmiTargetSupport:chassisControl", "Get connection paths");
			// Only the first path is used, so the order ConnectionPathHelper returns decides which
			// unit carries out the command and any further paths are ignored. An empty list ends
			// in the exception in the else branch.
			List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);
			Iterator iter = list.iterator();

			if (iter.hasNext())
			{
				ConnectionPath cp = (ConnectionPath) iter.next();

				Unit unit = cp.getUserSideUnit();
				if (unit == null)
				{
					Trace.logError("IpmiTargetSupport:chassisControl", "No MA for ConnPath Given");
					throw new NmmOperationException("No MA for Connection Path given");
				}

				Trace.logInfo("IpmiTargetSupport:chassisControl", "Controlling Unit is "
					+ unit.getName());

				// The delegate receives the ConnectionPath rather than the UnitConnection, which
				// is the exact class IpmiApplianceSupport.chassisControl checks for.
				IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface(
					"Ipmi");

				if (ifi == null)
				{
					throw new NmmOperationException("MA doesn't support IPMI Control Feature");
				}

				Trace.logInfo("IpmiTargetSupport:chassisControl", "Forwarding command to unit ");


				// The delegate's return value and its NmmOperationException pass straight back to
				// the caller; only SQLException is caught here.
				return ifi.chassisControl(cp, nOperation);
			}
			else
			{
				Trace.logError("IpmiTargetSupport:chassisControl", "No MA for ConnPath Given");
				throw new NmmOperationException("No MA for Connection Path given");
			}
		}
		catch (SQLException sqle)
		{
			// The SQLException is logged with its stack trace, and the thrown exception carries
			// only the message.
			Trace.logError("IpmiTargetSupport:chassisIdentify", "Database Error ", sqle);
			throw new NmmOperationException("Database Exception");
		}
	}

	/**
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#chassisIdentify(java.lang.Object,
	 *      int)
	 */
	public int chassisIdentify(Object oTarget, int nInterval) throws NmmOperationException
	{
		if (oTarget.getClass() != UnitConnection.class)
		{
			Trace.logError("IpmiTargetSupport:chassisIdentify", "Invalid Target "
				+ oTarget.getClass().toString());

			throw new NmmOperationException("Invalid Target");
		}

		UnitConnection unitConnection = (UnitConnection) oTarget;

		try
		{
			Trace.logInfo("IpmiTargetSupport:chassisIdentify", "Get connection paths");
			// Same routing as chassisControl: first path only, then that path's user-side unit's
			// "Ipmi" interface, with the interval passed through unchanged.
			List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);
			Iterator iter = list.iterator();

			if (iter.hasNext())
			{
				ConnectionPath cp = (ConnectionPath) iter.next();

				Unit unit = cp.getUserSideUnit();
				if (unit == null)
				{
					Trace
						.logError("IpmiTargetSupport:chassisIdentify", "No MA for ConnPath Given");
					throw new NmmOperationException("No MA for Connection Path given");
				}

				Trace.logInfo("IpmiTargetSupport:chassisIdentify", "Controlling Unit is "
					+ unit.getName());

				IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface(
					"Ipmi");

				if (ifi == null)
				{
					throw new NmmOperationException("MA doesn't support IPMI Control Feature");
				}

				Trace.logInfo("IpmiTargetSupport:chassisIdentify", "Forwarding command to unit");

				// The target is the ConnectionPath, so with an IpmiApplianceSupport delegate its
				// interval rule applies: 0 turns identification off, and any other value turns it
				// on.
				return ifi.chassisIdentify(cp, nInterval);
			}
			else
			{
				throw new NmmOperationException("No MA for Connection Path given");
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("IpmiTargetSupport:chassisIdentify", "Database Error ", sqle);
			throw new NmmOperationException("Database Exception");
		}
	}

	/**
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#getChassisStatus(java.lang.Object)
	 */

	public long getChassisStatus(Object oTarget) throws NmmOperationException
	{
		if (oTarget.getClass() != UnitConnection.class)
		{
			Trace.logError("IpmiTargetSupport:getChassisStatus", "Invalid Target "
				+ oTarget.getClass().toString());

			throw new NmmOperationException("Invalid Target");
		}

		UnitConnection unitConnection = (UnitConnection) oTarget;

		try
		{
			Trace.logInfo("IpmiTargetSupport:getChassisStatus", "Get connection paths");
			// Status is taken from the first path only. The delegate's long comes back unchanged,
			// for example 0x100 from IpmiApplianceSupport for powered on.
			List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);
			Iterator iter = list.iterator();

			if (iter.hasNext())
			{
				ConnectionPath cp = (ConnectionPath) iter.next();

				Unit unit = cp.getUserSideUnit();
				if (unit == null)
				{
					Trace.logError("IpmiTargetSupport:getChassisStatus", "No MA for ConnPath Given");
					throw new NmmOperationException("No MA for Connection Path given");
				}

				Trace.logInfo("IpmiTargetSupport:getChassisStatus", "Controlling Unit is "
					+ unit.getName());

				IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface(
					"Ipmi");

				if (ifi == null)
				{
					throw new NmmOperationException("MA doesn't support IPMI Control Feature");
				}

				Trace.logInfo("IpmiTargetSupport:getChassisStatus", "Forwarding command to unit");

				return ifi.getChassisStatus(cp);
			}
			else
			{
				throw new NmmOperationException("No MA for Connection Path given");
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("IpmiTargetSupport:getChassisStatus", "Database Error ", sqle);
			throw new NmmOperationException("Database Exception");
		}
	}

	/**
	 * Performs the following checks to correctly identify if a Unit be supported.
	 * <ol>
	 * <li>Unit -> Does the unit have an IPMI Connection.</li>
	 * <li>UnitConnection -> Does this IPMI Connection either support forwarding or Appliance
	 * support.</li>
	 * </ol>
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#isSupported(java.lang.Object)
	 */

	public boolean isSupported(Object oTarget) throws NmmOperationException
	{
		try
		{
			if (oTarget instanceof Unit)
			{
				Trace.logInfo("IpmiForwardSupport:isSupported", "Unit Target " + oTarget);

				// Connection type 5 is an IPMI connection
				List conns = UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?",
					new Object[] { oTarget, new Integer(5) });

				// The query selects connections of type 5 whose target-side unit is this one. The
				// Unit counts as supported as soon as one of them passes the UnitConnection
				// branch, and the loop stops at the first true.
				for (Iterator iter = conns.iterator(); iter.hasNext();)
				{
					if (isSupported(iter.next()))
					{
						return true;
					}
				}
			}
			else if (oTarget instanceof UnitConnection)
			{
				Trace.logInfo("IpmiForwardSupport:isSupported", "UnitConnection Target " + oTarget);
				// Unlike the request methods, this branch tries every path. A path without a
				// user-side unit, or whose unit has no "Ipmi" interface, is skipped. The first
				// unit that has one decides the answer, even when that answer is false.
				List list = ConnectionPathHelper.getConnectionPathsToEndPoint((UnitConnection) oTarget);
				Iterator iter = list.iterator();

				while (iter.hasNext())
				{
					ConnectionPath cp = (ConnectionPath) iter.next();

					Unit unit = cp.getUserSideUnit();
					if (unit == null)
					{
						Trace.logInfo("IpmiForwardSupport:isSupported", "No MA for ConnPath Given");
						continue;
					}

					Trace.logInfo("IpmiForwardSupport:getChassisStatus", "Controlling Unit is "
						+ unit.getName());

					IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface(
						"Ipmi");
					if (ifi != null)
					{
						// The delegate is asked about the path's user-side segment, not the path.
						// For IpmiApplianceSupport that is true only if the segment is a
						// UnitConnection whose user-side unit registers that same delegate object.
						return ifi.isSupported(cp.getUserSideSegment());
					}
				}
				return false;
			}
			else
			{
				// Any other target type is logged and answered false.
				Trace.logInfo("IpmiForwardSupport:isSupported", "Unsupported Target Type "
					+ oTarget.getClass().toString());
			}
		}
		catch (SQLException sqle)
		{
			// Database errors are logged and turned into false instead of an exception.
			Trace.logError("IpmiForwardSupport:isSupported", "Error Accessing DB", sqle);
		}

		return false;
	}
}
