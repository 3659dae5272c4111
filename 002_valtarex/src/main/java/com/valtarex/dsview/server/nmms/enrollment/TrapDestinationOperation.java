package com.valtarex.dsview.server.nmms.enrollment;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Adds the ASMP servers IP to the unit trap destination list.
 */
public class TrapDestinationOperation implements EnrollmentOperationInterface
{
	/** Last phrase of class name */
	private static final String TRACE_CONTEXT =
		"TrapDestinationOperation".substring("TrapDestinationOperation".lastIndexOf(".") + 1);

	/**
	 * @see #enroll(TransactionManager, Unit, boolean, Properties)
	 */
	public static final String ADDRESS_VARIABLE = "addressVar";

	/**
	 * @see #enroll(TransactionManager, Unit, boolean, Properties)
	 */
	public static final String UNUSED_ADDRESS_VALUE = "unusedAddressValue";

	/**
	 * @see #enroll(TransactionManager, Unit, boolean, Properties)
	 */
	public static final String FORCE_ADDRESS_INDEX = "forceAddressIndex";

	/**
	 * @see #enroll(TransactionManager, Unit, boolean, Properties)
	 */
	public static final String MUST_SET_ADDRESS = "addressSetRequired";

	public TrapDestinationOperation()
	{
		super();
	}

	/**
	 * @param tzm
	 *           transaction information
	 * @param unit
	 *           unit to enroll
	 * @param bSecure
	 *           true if secure enrollment required
	 * @param properties
	 *           conditional expressions that must be satisfied to call this operation<br>
	 *           <table>
	 *           <thead>
	 *           <tr>
	 *           <th>Var Name
	 *           </t>
	 *           <th>Description
	 *           </t>
	 *           </thead> <tbody>
	 *           <tr>
	 *           <td> {@value #ADDRESS_VARIABLE}
	 *           </t>
	 *           <td> MIB table name
	 *           </t> <tr>
	 *           <td> {@value #UNUSED_ADDRESS_VALUE}
	 *           </t>
	 *           <td> Value that indicates and entry is not used
	 *           </t> <tr>
	 *           <td> {@value #FORCE_ADDRESS_INDEX}
	 *           </t>
	 *           <td> Replace this index with TDA
	 *           </t> <tr>
	 *           <td> {@value #MUST_SET_ADDRESS}
	 *           </t>
	 *           <td> Failure to set address is an enrollment error
	 *           </t> </tbody> </table>
	 * 
	 * @throws NmmOperationException
	 */
	public void enroll(TransactionManager tzm, Unit unit, boolean bSecure, Properties properties)
		throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT, "Performing enroll() of operation.");

		// Only the address variable and the unused value are required; the force index may stay
		// null, and the must-set flag defaults to false so only the string "true" (any case) makes
		// a failed set an error.
		String szAddressVariable = properties.getProperty(ADDRESS_VARIABLE);
		String szUnusedAddressValue = properties.getProperty(UNUSED_ADDRESS_VALUE);
		String szForceAddressIndex = properties.getProperty(FORCE_ADDRESS_INDEX);
		String szMustSetAddress = properties.getProperty(MUST_SET_ADDRESS, Boolean.FALSE.toString());
		boolean bMustSetAddress = (new Boolean(szMustSetAddress)).booleanValue();

		// The address variable and the unused addres value must not be null
		if (szAddressVariable == null || szUnusedAddressValue == null)
		{
			Trace.logError(TRACE_CONTEXT, "Missing required properties.");

			throw new NmmOperationException();
		}

		ThreadAsmpSession session = null;

		// Key and session start null so the finally block can always hand them back to the pool,
		// even when key creation or borrowing fails.
		Object key = null;

		try
		{
			// Create a connection key
			key = AsmpConnPoolKeyFactory.createKey(tzm, unit);

			// Obtain a session from the pool
			session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);

			// Get the IP address the unit can communicate on
			String szDestAddress = session.getLocalIpAddress().getHostAddress();

			// Examine the existing trap destinations to see if this ASMP host is already in the table
			String szUnusedIndex = null;
			// The "[]" suffix reads the whole table; each entry maps an index string to an
			// IpAddress, and the set below appends that index to the same variable name.
			MibMap mm = (MibMap) (new AsmpMibAccess(session).get(szAddressVariable + "[]"));

			for (Iterator iter = mm.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry mapEntry = (Map.Entry) iter.next();

				String szKey = (String) mapEntry.getKey();
				IpAddress ipAddress = (IpAddress) mapEntry.getValue();

				Trace.logInfo(TRACE_CONTEXT, "TrapDestEntry[" + szKey + "]=[" + ipAddress.toString()
					+ "]");

				// An unused slot is remembered rather than written at once, so a later entry that
				// already holds this host still ends the scan with no change; if several slots are
				// unused, the last one seen wins.
				if (ipAddress.getString().equals(szUnusedAddressValue))
				{
					szUnusedIndex = szKey;
				}
				else
				{
					if (ipAddress.getString().equals(szDestAddress))
					{
						Trace.logInfo(TRACE_CONTEXT, "Trap Destination already in the table "
							+ szDestAddress);

						// The host is already a destination, so enrollment succeeds without
						// writing anything.
						return;
					}
				}
			}

			// With no free slot and no forced index there is nowhere to write; this is only an
			// error when the must-set property was true.
			if (szUnusedIndex == null && szForceAddressIndex == null)
			{
				Trace.logInfo(TRACE_CONTEXT, "Unable to set trap destination address");

				if (bMustSetAddress)
				{
					Trace.logInfo(TRACE_CONTEXT, "Trap destionation must be set");

					throw new NmmOperationException();
				}

				return;
			}

			// Use the force address index if given
			if (szUnusedIndex == null) szUnusedIndex = szForceAddressIndex;

			// Set the trap destination
			Trace.logInfo(TRACE_CONTEXT, "Setting Trap Destination at location " + szUnusedIndex);

			// The address written is the one the pooled session uses locally, so the unit sends
			// traps to the interface it actually reaches this server on.
			new AsmpMibAccess(session).set(szAddressVariable + szUnusedIndex, new IpAddress(
				szDestAddress));
		}
		catch (NmmOperationException noException)
		{
			// Rethrown unchanged so the must-set failure above is not rewrapped by the general
			// Exception handler below.
			throw noException;
		}
		catch (SnmpOperationException soException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");

			// Protocol and I/O failures are reported as communication errors, apart from other
			// failures, which become plain operation errors.
			throw new NmmCommunicationException(soException);
		}
		catch (IOException ioException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");

			throw new NmmCommunicationException(ioException);
		}
		catch (Exception exception)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to configure trap destination", exception);
			throw new NmmOperationException(exception);
		}
		finally
		{
			try
			{
				// Runs on every path, including the early returns once the table has been read, so
				// each borrowed session goes back to the pool.
				AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch (Exception exception)
			{
				Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
			}
		}
	}

	/**
	 * No operation.
	 * @see com.valtarex.dsview.server.nmms.enrollment.EnrollmentOperationInterface#deenroll(com.valtarex.dsview.common.TransactionManager,
	 * com.valtarex.dsview.server.model.Unit, java.util.Properties)
	 */
	public void deenroll(TransactionManager tzm, Unit unit, Properties properties)
		throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT, "No deenroll() operation to perform.");
	}
}
