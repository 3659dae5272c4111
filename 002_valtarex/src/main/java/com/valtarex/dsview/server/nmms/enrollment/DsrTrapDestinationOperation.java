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
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Enrollment step that writes this server's address into a free row of the unit's trap host table
 * over ASMP.
 */
public class DsrTrapDestinationOperation implements EnrollmentOperationInterface
{
	private static final String TRACE_CONTEXT = "TrapDestinationOperation";

	public static final String ADDRESS_VARIABLE = "addressVar";

	public static final String UNUSED_ADDRESS_VALUE = "unusedAddressValue";

	public static final String FORCE_ADDRESS_INDEX = "forceAddressIndex";

	public static final String MUST_SET_ADDRESS = "addressSetRequired";
	
	public DsrTrapDestinationOperation()
	{
	}
	
	public void enroll(TransactionManager tzm, Unit unit, boolean bSecure, Properties properties)
		throws NmmOperationException
	{
		ThreadAsmpSession session = null;
		Object key = null;
		boolean bMustSetAddress;
		// Rows holding this value, or the configured unused value, count as free.
		final String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";
		
		Trace.logInfo( TRACE_CONTEXT, "Performing enroll() of operation." );
		
		//read the properties
		String szAddressVariable = properties.getProperty( ADDRESS_VARIABLE );
		String szUnusedAddressValue = properties.getProperty( UNUSED_ADDRESS_VALUE );
		String szForceAddressIndex = properties.getProperty( FORCE_ADDRESS_INDEX );
		String szMustSetAddress = properties.getProperty( MUST_SET_ADDRESS, Boolean.FALSE.toString() );
		// Only the text "true" in any case makes a missing free row an error; the default is
		// false.
		bMustSetAddress = new Boolean( szMustSetAddress).booleanValue();
		
		//verify that all the required properties are found
		if ( szAddressVariable == null
				|| szUnusedAddressValue == null )
		{
			Trace.logError( TRACE_CONTEXT, "Missing required properties." );
			throw new NmmOperationException();
		}
		
		try
		{
			//get an ASMP connection to the unit
			key = AsmpConnPoolKeyFactory.createKey(tzm, unit);
			// The borrowed session is returned in the finally block on every path, including the
			// early returns.
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance()
				.borrowObject(key);

			//determine this application's IP address by getting it from the ASMP session
			final String szDestAddress = session.getLocalIpAddress().getHostAddress();
			
			//get the trap destination table
			AsmpMibAccess ama = new AsmpMibAccess( session );

			//determine if IPv6 is supported by the unit through the mib version
			final Integer majorValue = (Integer)ama.get( "dsrMibMajorVersion" );
			final Integer minorValue = (Integer)ama.get( "dsrMibMinorVersion" );
			
			//if IPv6 is supported, used the new IP address field
			if ( majorValue.intValue() >= 4 )
			{
				// From MIB major version 4 on, the configured address variable is ignored and the
				// textual address column is used instead.
				szAddressVariable = "dsrTrapHostTableInetAddress";
				
				//resolve the local address
				InetAddress.getByName( szDestAddress );
			}
			
			//find an entry to place a new trap destination
			Map.Entry mapEntry;
			String szKey, szValue;
			String szUnusedIndex = null;
			// Reading the variable with [] fetches the whole column as a map of row index to
			// value.
			MibMap mm = (MibMap)ama.get( szAddressVariable + "[]" );
			
			//loop through each of the trap destinations
			for ( Iterator iter = mm.entrySet().iterator(); iter.hasNext(); )
			{
			 	mapEntry =( Map.Entry )iter.next();
			    szKey = (String)mapEntry.getKey();
			    szValue = mapEntry.getValue().toString();
			    Trace.logInfo( TRACE_CONTEXT, "TrapDestEntry[" + szKey + "]=[" + szValue + "]" );
			    
			    //if the entry is not set or is the address have previously set
			    if ( szValue.equals( szUnusedAddressValue ) == false 
			    		&& szValue.equals( szUnusedIPv6AddressValue ) == false )
			    {
			    	//detect if an address has already been set
			    	if ( szValue.equals( szDestAddress ) )
			    	{
			    		Trace.logInfo( TRACE_CONTEXT, "Trap Destination already in the table " + szDestAddress );
			    		// Finding this server's address in any row ends enroll without writing, so
			    		// repeated enrollment does not add duplicate rows.
			    		return;
			    	}
			    }
			    else
			    {
			    	//is this entry usable
			    	szUnusedIndex = szKey;
			    }
			}
			
			//if not entry found, abort
			if ( szUnusedIndex == null && szForceAddressIndex == null )
			{
				Trace.logInfo( TRACE_CONTEXT, "Unable to set trap destination address" );
				
				//check to see if address must be set. If so and it could not
				//be set, declare an error, otherwise don't
				if ( bMustSetAddress )
				{
					Trace.logInfo( TRACE_CONTEXT, "Trap destionation must be set" );
					throw new NmmOperationException();
				}
				else
				{
					return;
				}
			}
			
			//determine the index to use
			if ( szUnusedIndex == null )
			{
				// With no free row, the forced index is overwritten even if another address is
				// stored there.
				szUnusedIndex = szForceAddressIndex;
			}
			
			Trace.logInfo( TRACE_CONTEXT, "Setting Trap Destination at location " + szUnusedIndex );
			
			//set the new trap destination
			//if IPv6 address field is used, provide the address has a String
			if ( majorValue.intValue() >= 4 )
			{
				// The written variable is the column name followed by the row index, for example
				// dsrTrapHostTableInetAddress plus "3".
				ama.set( szAddressVariable + szUnusedIndex, szDestAddress );
			}
			//if IPv6 is not supported, then provide the IP address as IP class
			else
			{
				// Older MIB versions take the address as an IpAddress object rather than text.
				ama.set( szAddressVariable + szUnusedIndex, new IpAddress( szDestAddress ) );
			}
		}
		catch ( NmmOperationException noException )
		{
			throw noException;
		}
		catch ( SnmpOperationException soException )
		{
			Trace.logInfo( TRACE_CONTEXT, "Unable to configure trap destination." );
			// SNMP and I/O failures are reported as communication errors; anything else is wrapped
			// as a plain operation error.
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
				// return connection to the pool
				AsmpConnectionPool.getInstance().returnObject( key, session );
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
		// Nothing is undone, so the trap destination row stays set.
		Trace.logInfo( TRACE_CONTEXT, "No deenroll() operation to perform." );
	}
}
