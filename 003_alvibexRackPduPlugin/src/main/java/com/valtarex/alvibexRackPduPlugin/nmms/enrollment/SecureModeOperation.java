/*
 * Switches a unit between secure and trust-all mode by writing one of two configured values to a
 * configured variable over an ASMP connection. Three properties name the variable and the two
 * values, and all three must be present before anything is sent. The connection is opened, the
 * variable is set through AsmpMibAccess, and the connection is closed in every case. SNMP and I/O
 * failures surface as NmmCommunicationException and any other failure as NmmOperationException.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.enrollment;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Properties;

/**
 * Switches a unit between secure and trust-all security mode over an ASMP connection.
 */
public class SecureModeOperation extends com.valtarex.genericPduPlugin.nmms.enrollment.SecureModeOperation
{

	// trace source
	private static final String TRACE_CONTEXT = "SecureModeOperation";

	/**
	 * Enroll operation
	 */
	public void enroll(Unit unit, boolean bSecure, Properties properties) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT, "Performing enroll() of operation.");

		String szSecurityModeVariable = properties.getProperty("securityModeVar");
		String szTrustallSecurityValue = properties.getProperty("trustallValue");
		String szSecureSecurityValue = properties.getProperty("secureValue");

		// The check runs before the connection is created, so a missing property fails the call
		// without contacting the unit.
		if (szSecurityModeVariable == null || szTrustallSecurityValue == null
			|| szSecureSecurityValue == null)
		{
			Trace.logError(TRACE_CONTEXT, "Missing required properties.");
			throw new NmmOperationException();
		}
		else
		{
			NmmAsmpConnection conn = new NmmAsmpConnection();

			try
			{
				conn.openConnection(unit);

				// SECURE mode
				if (bSecure)
				{
					Trace.logInfo(TRACE_CONTEXT, "Configuring unit for SECURE mode.");
					(new AsmpMibAccess(conn.getAsmpSession())).set(szSecurityModeVariable, szSecureSecurityValue);
				}

				// TRUSTALL mode
				else
				{
					Trace.logInfo(TRACE_CONTEXT, "Configuring unit for TRUSTALL mode.");
					(new AsmpMibAccess(conn.getAsmpSession())).set(szSecurityModeVariable, szTrustallSecurityValue);
				}
			}
			catch (NmmOperationException noException)
			{
				// An NmmOperationException is rethrown unchanged so the general Exception handler
				// below does not wrap it a second time.
				throw noException;
			}
			catch (SnmpOperationException soException)
			{
				Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
				// SNMP and I/O errors are reported as communication failures, kept apart from the
				// general operation error used for other exceptions.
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
					// A failed close is only logged, so it never replaces the result or the
					// exception of the set above.
					conn.closeConnection();
				}
				catch (Exception exception)
				{
					Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
				}
			}
		}
	}
}
