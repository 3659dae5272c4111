package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.api.OperationSupport;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.operations.OperationsInterface;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class implements the reset operation for the specified unit.
 * 
 */
public class IpmiResetOperation extends BasicUnitOperation implements OperationsInterface,
		DSViewConstantsInterface
{

	private final static String TRACE_CONTEXT = "IpmiResetOperation";

	/**
	 * Wraps one unit and its requesting session; the user is resolved from the session each time.
	 */
	public IpmiResetOperation(Nmm nmm, Unit unit, String szClientSessionId)
	{
		super(nmm, unit, szClientSessionId);
	}

	/**
	 * Returns whether the operation is supported for the specified unit.
	 * 
	 * @return true if supported; false if not
	 */
	public boolean isSupported()
	{

		try
		{

			// Only managed target devices qualify; other units are unsupported.
			if (m_unit.isTargetDevice() && !m_unit.isUnManaged())
			{
				return isSupportedByTargetDevice(m_unit);
			}

		}
		catch (SQLException sqle)
		{
			return false;
		}

		return false;

	}

	/**
	 * Executes the operation.
	 * 
	 * @param oInputData
	 *            input data
	 * @return execution results
	 */
	public Map executeOperation(Object oInputData)
	{

		Map mapResults = new HashMap();

		// specify operation result data classification
		mapResults.put("AvctClassification", "avctOperationStatus");

		// retrieve user object
		User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
		// With no user for the session, the operation stops before any rights or device check.
		if (user == null)
		{

			// invalid user; unable to proceed
			mapResults.put("AvctStatus", "avctInvalidUser");

			return mapResults;

		}

		// determine whether user has sufficient rights
		if (!isSupportedByUser(user))
		{

			// insufficient rights; unable to proceed
			mapResults.put("AvctStatus", "avctInsufficientRights");

			return mapResults;

		}

		// Rights come before unit type, so a user without the right gets avctInsufficientRights
		// even for an unsupported unit.
		try
		{
			if (m_unit.isTargetDevice() && !m_unit.isUnManaged())
			{

				// determine whether unit is supported
				if (!isSupportedByTargetDeviceNmm(m_unit))
				{

					// not supported
					mapResults.put("AvctStatus", "avctNotSupported");

					return mapResults;
				}

				// determine whether IPMI connection(s) exist(s) to unit
				if (!OperationSupport.hasAtLeastOneConn(m_nmm, m_unit, 5))
				{

					// no IPMI connections
					mapResults.put("AvctStatus", "avctNoIpmiConnection");

					return mapResults;
				}

				// operate on the command
				boolean bResult = resetTargetDevice(m_unit);

				// Determine whether there's any errors
				mapResults.put("AvctStatus", bResult ? "avctSuccess" : "avctFailure");

				return mapResults;

			}

			// not supported
			mapResults.put("AvctStatus", "avctNotSupported");

			return mapResults;

		}
		catch (SQLException sqle)
		{

			// not supported
			mapResults.put("AvctStatus", "avctNotSupported");

			return mapResults;

		}

	}

	/**
	 * Returns operation information needed for displaying client-side actions.
	 * 
	 * @return client-side data
	 */
	public Map getData()
	{

		Map mapData = new HashMap();

		// specify operation data classification
		mapData.put("AvctClassification", "avctOperation");
		mapData.put("AvctOperationClassification", "avctOperationData");

		// specify operation identifier
		mapData.put("AvctOperationId", "avctIpmiReset");

		// specify operation display name
		mapData.put("AvctOperationName",
				Operation.getDisplayName(21));

		// specify client session identifier
		mapData.put("AvctSessionId", m_szClientSessionId);

		return mapData;

	}

	/**
	 * Logs the audit event.
	 */
	public void logEvent()
	{

		// log audit event
		AuditEvent event = AuditEvent.EVENT_UNIT_RESET;
		// Looked up on each call because this runs once per reset path; no user means no audit
		// entry.
		User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
		if (user != null)
		{
			try
			{
				AuditLogService.log(user.getActiveDomain(), event, m_unit, user.getName(),
						new String[]
						{ m_unit.getName() });
			}
			catch (Exception sqle)
			{
				String szMsg = "Unable to log event after executing operation on unit: "
						+ m_unit.getName();
				DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
			}
		}

	}

	/**
	 * Returns whether the operation is supported for the specified target
	 * device.
	 * 
	 * @param unit
	 *            target device unit
	 * @return true if supported; false if not
	 */
	public boolean isSupportedByTargetDevice(Unit unit)
	{

		// retrieve user object
		User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
		if (user != null)
		{

			// determine whether IPMI connection(s) exist(s) to unit
			if (OperationSupport.hasAtLeastOneConn(m_nmm, unit, 5))
			{

				// determine whether user has sufficient rights
				if (isSupportedByUser(user) && isSupportedByTargetDeviceNmm(unit))
				{

					// supported
					return true;
				}

			}
		}

		return false;

	}

	/**
	 * Returns whether the specified unit is supported by NMM.
	 * 
	 * @param unit
	 *            target device unit
	 * @return true if supported; false if not
	 */
	public boolean isSupportedByTargetDeviceNmm(Unit unit)
	{

		Nmm nmm = unit.getNmm();

		if (nmm != null)
		{
			// Get the feature
			IpmiFeatureInterface ifi = (IpmiFeatureInterface) nmm
					.getFeatureInterface("Ipmi");

			if (null == ifi) return false;
		}
		else
		{
			return false;
		}

		return true;

	}

	/**
	 * Returns whether the specified inputs support the operation with the
	 * specified user object.
	 * 
	 * @param user
	 *            user object
	 * @return true if supported; false if not
	 */
	private boolean isSupportedByUser(User user)
	{

		try
		{
			// Make sure the user has the proper right
			boolean bHasPower = user.getTargetRights(m_unit).hasRight(6);

			return bHasPower;
		}
		catch (SQLException sqle)
		{

			// unable to determine whether user has sufficient rights
			String szMsg = "Unable to determine whether the user has the right to control power on unit: "
					+ m_unit.getName();
			DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);

			return false;

		}
	}

	/**
	 * reset every ipmi connection to this unit.
	 * 
	 * @param unit
	 *            Unit that is reset.
	 * 
	 * @return true for success
	 */
	private boolean resetTargetDevice(Unit unit)
	{

		try
		{
			// Connections whose target side is this unit
			List listConn = UnitConnection.findAll(
					"m_lTargetSideUnitId = ?",
					new Object[]
					{ new Long(unit.getOid()) });
			boolean bSent = false;
			Iterator iterConn = listConn.iterator();
			while (iterConn.hasNext())
			{
				// Get next connection
				UnitConnection ucToTarget = (UnitConnection) iterConn.next();

				// Is this a ipmi connection?
				int nConnType = ucToTarget.getType();
				if (nConnType == 5)
				{
					// Get all connection paths
					List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucToTarget);
					Iterator iterConnPath = list.iterator();

					// loop connection paths
					while (iterConnPath.hasNext())
					{

						ConnectionPath cp = (ConnectionPath) iterConnPath.next();

						// get the ipmi feature interface
						IpmiFeatureInterface ifi = (IpmiFeatureInterface) ConnectionPathHelper.getFeatureInterface(
								cp, "Ipmi");

						// Paths without the IPMI feature are skipped, and the method returns
						// false when all are skipped.
						if (null != ifi)
						{
							// Reset this connection path
							ifi.chassisControl(ucToTarget, 3);
							bSent = true;
							// Log the reset event
							logEvent();
						}
					}
				}
			}
			return bSent;
		}
		catch (SQLException sqle)
		{

			String szMsg = "Unable to get IPMI connection information";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);

			return false;

		}
		catch (NmmOperationException noe)
		{
			String szMsg = "Unable to get IPMI feature interface from NMM";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);

			return false;
		}

	}
}
