/*
 * Sets a unit's security mode by writing one MIB variable over a pooled ASMP session. The variable
 * name and the two values to write come from the operation's properties, and the secure flag
 * chosen at enrollment picks which value is written. deenroll does nothing, so a rollback leaves
 * the unit in whichever mode was set.
 */
package com.valtarex.dsview.server.nmms.enrollment;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Properties;

public class SecureModeOperation implements EnrollmentOperationInterface
{
	private static final String TRACE_CONTEXT = "SecureModeOperation";

	public static final String SECURITY_MODE_VARIABLE = "securityModeVar";

	public static final String TRUSTALL_SECURITY_VALUE = "trustallValue";

	public static final String SECURE_SECURITY_VALUE = "secureValue";
	
	public SecureModeOperation()
	{
	}
	
	public void enroll(TransactionManager tzm, Unit unit, boolean bSecure, Properties properties)
		throws NmmOperationException
	{
		ThreadAsmpSession session = null;
		Object key = null;
		
		Trace.logInfo( TRACE_CONTEXT, "Performing enroll() of operation." );
		
		//read the properties
		String szSecurityModeVariable = properties.getProperty( SECURITY_MODE_VARIABLE );
		String szTrustallSecurityValue = properties.getProperty( TRUSTALL_SECURITY_VALUE );
		String szSecureSecurityValue = properties.getProperty( SECURE_SECURITY_VALUE );
		
		//verify that all the required properties are found
		if ( szSecurityModeVariable == null
				|| szTrustallSecurityValue == null
				|| szSecureSecurityValue == null )
		{
			// All three properties are checked before a session is borrowed, so a misconfigured
			// operation fails without touching the unit.
			Trace.logError( TRACE_CONTEXT, "Missing required properties." );
			throw new NmmOperationException();
		}
		
		try
		{
			// get an ASMP connection to the unit
			key = AsmpConnPoolKeyFactory.createKey(tzm, unit);
			// A session borrowed here has to be given back in the finally block, whatever happens.
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance()
				.borrowObject(key);

			// If secure configuration
			if (bSecure)
			{
				Trace.logInfo( TRACE_CONTEXT, "Configuring unit for SECURE mode." );
				
				//set the value for the secure security value setting
				new AsmpMibAccess(session).set( szSecurityModeVariable,
						szSecureSecurityValue );
			}
			//else configure it for trustall
			else
			{
				Trace.logInfo( TRACE_CONTEXT, "Configuring unit for TRUSTALL mode." );
				
				//set the value for the trust all security value setting
				new AsmpMibAccess(session).set( szSecurityModeVariable,
						szTrustallSecurityValue );
			}
		}
		catch ( NmmOperationException noException )
		{
			// Rethrown as is so the generic catch below does not wrap it a second time.
			throw noException;
		}
		catch ( SnmpOperationException soException )
		{
			Trace.logInfo( TRACE_CONTEXT, "Unable to configure trap destination." );
			// Protocol and I/O failures are reported as communication errors. Any other exception
			// becomes a wrapped NmmOperationException instead.
			throw new NmmCommunicationException( soException );
		}
		catch ( IOException ioException )
		{
			Trace.logInfo( TRACE_CONTEXT, "Unable to configure trap destination." );
			throw new NmmCommunicationException( ioException );
		}
		catch ( Exception exception )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to configure trap destination", exception );
			throw new NmmOperationException( exception );
		}
		finally 
		{
			try
			{
				// If creating the key or borrowing failed, key or session is still null and
				// nothing goes back to the pool. A failure to return the session is only logged,
				// so it cannot replace an exception already thrown.
				if (key != null && session != null)
				{
					// return connection to the pool
					AsmpConnectionPool.getInstance().returnObject( key, session );
				}
			} 
			catch ( Exception exception ) 
			{
				Trace.logError( TRACE_CONTEXT, "Failed To Return ASMP Connection", exception );
			}
		}
	}
	
	public void deenroll(TransactionManager tzm, Unit unit, Properties properties)
		throws NmmOperationException
	{
		Trace.logInfo( TRACE_CONTEXT, "No deenroll() operation to perform." );
	}
}
