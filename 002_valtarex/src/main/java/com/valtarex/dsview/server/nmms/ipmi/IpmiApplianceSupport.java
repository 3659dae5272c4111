/*
 * Carries out IPMI power, identify and power-status requests against a unit, for targets given as
 * a ConnectionPath. Each of the three request methods checks the target's exact class and takes
 * the path's user-side unit and user port. It then gets an IPMIProxy for that unit from IPMIHelper
 * and calls it with the port wrapped as an UnsignedInt. SQL and remote failures are logged and
 * rethrown as NmmOperationException. isSupported instead takes a UnitConnection and answers true
 * only when this very object is the unit's registered "Ipmi" feature interface.
 */
package com.valtarex.dsview.server.nmms.ipmi;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.axis.types.UnsignedInt;
import org.w3c.dom.Element;

public class IpmiApplianceSupport implements IpmiFeatureInterface
{
	/**
	 * Operation codes sent to IPMIProxy.power. chassisControl translates the caller's operation
	 * numbers into these, and the two numberings differ: caller 2 is sent as 4 here, and caller 3
	 * is sent as 2.
	 */
	public static final int DSI5100_POWER_OFF = 0;

	public static final int DSI5100_POWER_ON = 1;

	public static final int DSI5100_HARD_RESET = 2;

	public static final int DSI5100_SOFT_SHUTDOWN = 3;

	public static final int DSI5100_POWER_CYCLE = 4;

	/**
	 * Mode values for IPMIProxy.identify. chassisIdentify picks OFF when the interval is 0 and ON
	 * for any other interval.
	 */
	public static final int DSI5100_IDENTIFY_OFF = 0;

	public static final int DSI5100_IDENTIFY_ON = 1;

	/**
	 * Default Constructor
	 */
	public IpmiApplianceSupport()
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
		// The class must match exactly, so a subclass of ConnectionPath is rejected just like any
		// other type.
		if (oTarget.getClass() != ConnectionPath.class)
		{
			Trace.logError("IpmiApplianceSupport:chassisControl",
				"Invalid Target " + oTarget.getClass().toString());

			throw new NmmOperationException("Invalid Target");
		}

		ConnectionPath connectionPath = (ConnectionPath) oTarget;

		Trace.logInfo("IpmiApplianceSupport:chassisControl", "Operation=" + nOperation);

		// Map the generic power operation to the appliance's operation code
		switch (nOperation)
		{
			// Cases 0 and 1 keep their value, 2 and 3 become the cycle and reset codes, and 5
			// becomes 3. Any number without a case reaches IPMIProxy.power unchanged. Example: a
			// request of 2 is sent as 4 (DSI5100_POWER_CYCLE).
			case 0:
				nOperation = DSI5100_POWER_OFF;
				break;
			case 1:
				nOperation = DSI5100_POWER_ON;
				break;
			case 2:
				nOperation = DSI5100_POWER_CYCLE;
				break;
			case 3:
				nOperation = DSI5100_HARD_RESET;
				break;
			case 5:
				nOperation = DSI5100_SOFT_SHUTDOWN;
				break;
			case 4:
				return 193; // TODO: create this
			// FEATURE
		}

		Trace.logInfo("IpmiApplianceSupport:chassisControl", "Mapped Operation=" + nOperation);

		try
		{
			// The proxy of the user-side unit performs the action, and the path's user port
			// selects the target on that unit.
			Unit unit = connectionPath.getUserSideUnit();

			if (unit == null)
			{
				Trace.logError("IpmiApplianceSupport:chassisControl", "No MA for ConnPath Given");
				throw new NmmOperationException("No MA for Connection Path");
			}

			Trace.logInfo("IpmiApplianceSupport:chassisControl", "Unit=" + unit.getName());

			int nPort = connectionPath.getUserPort();

			Trace.logInfo("IpmiApplianceSupport:chassisControl", "Port=" + nPort);

			IPMIProxy ipmiproxy = IPMIHelper.getProxy(unit);

			// 0 is returned only after this call completes. A RemoteException from it is caught
			// below and wrapped.
			ipmiproxy.power(new UnsignedInt(nPort), new UnsignedInt(nOperation));

			return 0;
		}
		catch (SQLException sqle)
		{
			// The stack trace is logged here because the thrown exception carries only a message,
			// not the SQLException as its cause.
			Trace.logError("IpmiApplianceSupport:chassisControl", "Database Exception", sqle);
			throw new NmmOperationException("Database Exception");
		}
		catch (RemoteException re)
		{
			Trace.logError("IpmiApplianceSupport:chassisControl", "Remote Exception", re);
			throw new NmmOperationException(re);
		}
	}

	/**
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#chassisIdentify(java.lang.Object,
	 *      int)
	 */
	public int chassisIdentify(Object oTarget, int nInterval) throws NmmOperationException
	{
		if (oTarget.getClass() != ConnectionPath.class)
		{
			Trace.logError("IpmiApplianceSupport:chassisControl", "Invalid Target "
				+ oTarget.getClass().toString());

			throw new NmmOperationException("Invalid Target");
		}

		ConnectionPath connectionPath = (ConnectionPath) oTarget;

		Trace.logInfo("IpmiApplianceSupport:chassisIdentify", "Interval=" + nInterval);

		try
		{
			Unit unit = connectionPath.getUserSideUnit();

			if (unit == null)
			{
				Trace.logError("IpmiApplianceSupport:chassisIdentify", "No MA for ConnPath Given");
				throw new NmmOperationException("No MA for Connection Path");
			}

			Trace.logInfo("IpmiApplianceSupport:chassisIdentify", "Unit=" + unit.getName());

			int nPort = connectionPath.getUserPort();

			Trace.logInfo("IpmiApplianceSupport:chassisIdentify", "Port=" + nPort);

			IPMIProxy ipmiproxy = IPMIHelper.getProxy(unit);

			// An interval of 0 switches identification off. Any other value switches it on and is
			// passed through as the interval. In the OFF call the interval sent is therefore
			// always 0.
			if (nInterval == 0)
			{
				ipmiproxy.identify(new UnsignedInt(nPort), new UnsignedInt(DSI5100_IDENTIFY_OFF),
					new UnsignedInt(nInterval));
			}
			else
			{
				ipmiproxy.identify(new UnsignedInt(nPort), new UnsignedInt(DSI5100_IDENTIFY_ON),
					new UnsignedInt(nInterval));
			}
			return 0;
		}
		catch (SQLException sqle)
		{
			Trace.logError("IpmiApplianceSupport:chassisIdentify", "Database Exception", sqle);
			throw new NmmOperationException("Database Exception");
		}
		catch (RemoteException re)
		{
			Trace.logError("IpmiApplianceSupport:chassisIdentify", "Remote Exception", re);
			throw new NmmOperationException(re);
		}
	}

	/**
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#getChassisStatus(java.lang.Object)
	 */

	public long getChassisStatus(Object oTarget) throws NmmOperationException
	{
		if (oTarget.getClass() != ConnectionPath.class)
		{
			Trace.logError("IpmiApplianceSupport:getChassisStatus", "Invalid Target "
				+ oTarget.getClass().toString());

			throw new NmmOperationException("Invalid Target");
		}

		ConnectionPath connectionPath = (ConnectionPath) oTarget;

		try
		{
			Unit unit = connectionPath.getUserSideUnit();

			if (unit == null)
			{
				Trace.logError("IpmiApplianceSupport:getChassisStatus", "No MA for ConnPath Given");
				throw new NmmOperationException("No MA for Connection Path");
			}

			Trace.logInfo("IpmiApplianceSupport:getChassisStatus", "Unit=" + unit.getName());

			int nPort = connectionPath.getUserPort();

			Trace.logInfo("IpmiApplianceSupport:getChassisStatus", "Port=" + nPort);

			IPMIProxy ipmiproxy = IPMIHelper.getProxy(unit);

			boolean bPower = ipmiproxy.getPowerStatus(new UnsignedInt(nPort));

			// The returned status uses only bit 0x100: powered on gives 0x100 (256), and powered
			// off gives 0.
			long lStatus = 0;

			// 0x100 flags the target as powered on
			if (bPower) lStatus |= 0x100L;

			// Each status query also reports this port's power state to UnitStatusService as a
			// hint, with the session status set to 0, 0.
			ConnectionStatus connectionStatus = new ConnectionStatus();
			connectionStatus.setPort(nPort);
			// 2 = powered on, 3 = powered off
			connectionStatus.setPowerStatus(bPower ? 2
				: 3);
			connectionStatus.setSessionStatus(0, 0);

			UnitStatus unitStatus = new UnitStatus(unit.getOid(), false, 2);
			unitStatus.addConnectionStatus(connectionStatus);
			UnitStatusService.addHint(unitStatus);

			Trace.logInfo("IpmiApplianceSupport:getChassisStatus", "Status Returned=" + lStatus);

			return lStatus;
		}
		catch (SQLException sqle)
		{
			Trace.logError("IpmiApplianceSupport:getChassisStatus", "Database Exception", sqle);
			throw new NmmOperationException("Database Exception");
		}
		catch (RemoteException re)
		{
			Trace.logError("IpmiApplianceSupport:getChassisStatus", "Remote Exception", re);
			throw new NmmOperationException(re);
		}
	}

	/**
	 * @see com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface#isSupported(java.lang.Object)
	 */

	public boolean isSupported(Object oTarget) throws NmmOperationException
	{
		try
		{
			// Targets that are not UnitConnection instances are logged and answered false.
			if (oTarget instanceof UnitConnection)
			{
				UnitConnection uc = (UnitConnection) oTarget;
				Unit unit = uc.getUserSideUnit();

				Trace.logInfo("IpmiApplianceSupport:isSupported", "UnitConnection Target "
					+ oTarget);

				if (unit == null) return false;

				// This is an identity comparison. The answer is true only if the unit's Nmm hands
				// back this exact instance for "Ipmi", so a different IpmiApplianceSupport object
				// or another implementation gives false.
				IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface(
					"Ipmi");

				return (ifi == this);
			}
			else
			{
				Trace.logInfo("IpmiApplianceSupport:isSupported", "Unsupported Target Type "
					+ oTarget.getClass().toString());
			}
		}
		catch (SQLException sqle)
		{
			// Database errors are not propagated: they are logged, and the method falls through to
			// false.
			Trace.logError("IpmiApplianceSupport:isSupported", "Error Accessing DB", sqle);
		}
		return false;
	}
}
