package com.valtarex.dsview.server.service.trap;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.notification.Notification;
import com.valtarex.dsview.server.service.notification.NotificationException;
import com.valtarex.dsview.server.service.notification.NotificationFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.opennms.protocols.snmp.SnmpBadConversionException;
import org.opennms.protocols.snmp.SnmpIPAddress;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpVarBind;

/**
 * Provides routines to send trap PDUs to all the destinations that have been
 * configured.
 */
public class SnmpTrapService
{
	private final static String TRACE_CONTEXT = "SnmpTrapService";

	/**
	 * Singleton slot that Startup fills and Shutdown clears; the static handler and evaluator
	 * fields stay set after Shutdown, so only this field tells whether the service is running.
	 */
	private static SnmpTrapService m_SnmpTrapService = null;

	private static DSViewSnmpTrapHandler m_SnmpTrapHandler = null;

	private static TrapEventEvaluator m_TrapEventEvaluator = null;

	// keep track of when we last got the trap destinations
	private static long m_lTrapDestinationsModified = 0;
	// set of trap destinations we send trap to (don't call directly, use
	// getCachedTrapDestinations).
	private static Set m_CurrentTrapDestinations = new HashSet();

	// keep track of when we last got the status of trap generation
	private static long m_lTrapGenerationStatusModified = 0;
	// status of trap generation (don't call directly, use
	// getCachedTrapGenerationStatus).
	private static boolean m_bTrapGenerationStatus = true;

	// observables that trap handlers can listen to for incoming traps
	private static TrapHandlerObservable m_observAllTraps = new TrapHandlerObservable();
	/**
	 * Observers added with bUnitAssociationRequired true go here and hear only traps that carry a
	 * unit; distributeTrap also sends those traps to m_observAllTraps.
	 */
	private static TrapHandlerObservable m_observTrapsWithUnits = new TrapHandlerObservable();

	/**
	 * Read once at class load from a system property; a non-numeric value makes Integer.parseInt
	 * throw and the class fails to initialise. Defaults to 64, passed as the varbind length limit
	 * when traps are written to the audit log.
	 */
	private static final int MAX_TRAP_VARBIND_LENGTH = Integer.parseInt(System
		.getProperty("SNMPTRAP_MAX_TRAP_VARBIND_LENGTH", "64")); 

	// Enterprise Specific Trap Generic ID
	public static int ENTERPRISE_SPECIFIC_TRAP_ID = 6;
	// Enterprise OID for the DSView Generated Traps
	public static String DSVIEW_ENTERPRISE_OID = "1.3.6.1.4.1.10418.1.1.1";
	// DSVIEW Unit Name OID
	public static String DSVIEW_TRAP_UNIT_NAME = "1.3.6.1.4.1.10418.1.2.1.1.0";
	// DSVIEW Unit IP Address OID
	public static String DSVIEW_TRAP_UNIT_IPADDRESS = "1.3.6.1.4.1.10418.1.2.1.2.0";
	
	// Loss of Communication Trap ID
	public static int LCM_TRAP_ID = 1;
	// Regained Communcation Trap ID
	public static int RCM_TRAP_ID = 2;
	
	/**
	 * Destinations are stored as numbered properties trapDest0, trapDest1, ...;
	 * getTrapDestinations reads them back by index, so the numbering must stay contiguous from
	 * zero.
	 */
	private static String TRAP_DEST_BASE = "trapDest";
	private static String TRAP_GENERATION_STATUS = "trapGenerationStatus";

	/**
	 * Private; only Startup.run creates the instance. The static handler and evaluator fields are
	 * set here, so creating it a second time would replace them while the first evaluator stays
	 * registered.
	 */
	private SnmpTrapService() throws ExceptionConstructorFailed
	{
		m_SnmpTrapHandler = new DSViewSnmpTrapHandler();

		m_TrapEventEvaluator = new TrapEventEvaluator();
		Notification notification = NotificationFactory.getNotification();
		try
		{
			notification.registerEvaluator(m_TrapEventEvaluator);
		}
		catch (NotificationException ne)
		{
			// Wrapped so Startup.run can turn the failure into a RuntimeException; the handler was
			// already created before this point.
			throw new ExceptionConstructorFailed(ne);
		}
	}

	/**
	 * @return True if trap generation is enabled. If the status cannot be read
	 *         from the database, then trap generation will default to true.
	 */
	public static boolean getTrapGenerationStatus()
	{
		return getTrapGenerationStatus(null);
	}

	/**
	 * @return True if trap generation is enabled. If the status cannot be read
	 *         from the database, then trap generation will default to true.
	 */
	public static boolean getTrapGenerationStatus(DSViewServer dsviewServer)
	{
		// Stays true when no TrapGeneration settings exist, so generation is enabled by default.
		boolean bTrapGenerationStatus = true;

		if (dsviewServer == null)
		{
			dsviewServer = DSViewServer.getThisServer();
		}

		try
		{
			Settings trapGeneration = Settings.findByOwnerAndTargetAndName(
				dsviewServer,
				dsviewServer,
				"TrapGeneration");

			if (trapGeneration != null)
			{
				// get the trap generation, default to true if not found.
				String szTrapGenerationStatus = trapGeneration.getProperty(
					TRAP_GENERATION_STATUS,
					Boolean.TRUE.toString());

				// Boolean.valueOf is true only for "true" in any case; any other stored text, such
				// as "yes", reads as disabled.
				bTrapGenerationStatus = Boolean.valueOf(
					szTrapGenerationStatus).booleanValue();
			}
		}
		catch (java.sql.SQLException sqlException)
		{
			Trace.logError(
				TRACE_CONTEXT,
				"Unable to read trap generation from database",
				sqlException);
			// A database failure counts as enabled, so traps keep flowing when the status cannot
			// be read.
			bTrapGenerationStatus = true;
		}

		return bTrapGenerationStatus;
	}

	/**
	 * Sets the trap generation status in the database.
	 * 
	 * @param bTrapGenerationStatus
	 * @throws SQLException
	 */
	public static void setTrapGenerationStatus(boolean bTrapGenerationStatus)
		throws SQLException
	{
		setTrapGenerationStatus(null, bTrapGenerationStatus);
	}

	/**
	 * Sets the trap generation status in the database.
	 * 
	 * @param dsviewServer
	 * @param bTrapGenerationStatus
	 * @throws SQLException
	 */
	public static void setTrapGenerationStatus(
		DSViewServer dsviewServer,
		boolean bTrapGenerationStatus) throws SQLException
	{
		if (dsviewServer == null)
		{
			dsviewServer = DSViewServer.getThisServer();
		}

		Settings trapGeneration = Settings.findByOwnerAndTargetAndName(
			dsviewServer,
			dsviewServer,
			"TrapGeneration");

		// if no trap properties have been set.
		if (trapGeneration == null)
		{
			// create trapGeneration properties object.

			trapGeneration = GlobalInjectService
				.getService(Settings.class);

			trapGeneration.setDSViewServer(dsviewServer);
			trapGeneration.setTargetDSViewServer(dsviewServer);
		}
		else
		{
			// remove all the old properties.
			trapGeneration.clearProperties();
		}

		trapGeneration.setProperty(
			TRAP_GENERATION_STATUS,
			Boolean.toString(bTrapGenerationStatus));

		// The name is set on both the new and the existing object so the next lookup by
		// "TrapGeneration" finds this row.
		trapGeneration.setName("TrapGeneration");
		trapGeneration.save();
	}

	/**
	 * Returns a list of trap destinations read from the database.
	 * 
	 * @return Trap Destinations (Empty List if no settings exist)
	 * @throws SQLException
	 */
	public static List getTrapDestinations() throws SQLException
	{
		return getTrapDestinations(null);
	}

	/**
	 * Returns a list of trap destinations read from the database.
	 * 
	 * @return Trap Destinations (Empty List if no settings exist)
	 * @throws SQLException
	 */
	public static List getTrapDestinations(DSViewServer dsviewServer)
		throws SQLException
	{
		if (dsviewServer == null)
		{
			dsviewServer = DSViewServer.getThisServer();
		}

		ArrayList trapDestinations = new ArrayList();

		// get the trap destination settings.
		Settings trapDestSettings = Settings.findByOwnerAndTargetAndName(
			dsviewServer,
			dsviewServer,
			"TrapDestinations");

		// if settings found.
		if (trapDestSettings != null)
		{
			// iterate through the properties stored in the settings
			for (int nIndex = 0;
				nIndex < trapDestSettings.getProperties().size();
				nIndex++)
			{
				// get the destination based on properties
				// name, trapDest0 -> trapDest<n>
				String szTrapDestination = (String) trapDestSettings
					.getProperties()
					.get(TRAP_DEST_BASE + nIndex);

				// if the destination was not found.
				if (szTrapDestination == null)
				{
					Trace.logError(
						TRACE_CONTEXT,
						"Unable to find expected trap destination "
							+ TRAP_DEST_BASE + nIndex);
				}
				else
				{
					// add the destination to the list.
					trapDestinations.add(szTrapDestination);
				}
			}
		}

		return trapDestinations;
	}

	/**
	 * Sets the trap destinations in the database.
	 * 
	 * @param trapDestinations
	 * @throws SQLException
	 */
	public static void setTrapDestinations(List trapDestinations)
		throws SQLException
	{
		setTrapDestinations(null, trapDestinations);
	}

	/**
	 * Sets the trap destinations in the database.
	 * 
	 * @param trapDestinations
	 * @throws SQLException
	 */
	public static void setTrapDestinations(
		DSViewServer dsviewServer,
		List trapDestinations) throws SQLException
	{
		if (dsviewServer == null)
		{
			dsviewServer = DSViewServer.getThisServer();
		}

		// get the trap destination settings.
		Settings trapDestSettings = Settings.findByOwnerAndTargetAndName(
			dsviewServer,
			dsviewServer,
			"TrapDestinations");

		// if no trap destinations have been set.
		if (trapDestSettings == null)
		{
			// if there are no trap destinations to set.
			if (trapDestinations == null || trapDestinations.isEmpty())
			{
				// With no stored settings and nothing to store, it returns early: no row is
				// created and no audit entry is written.
				return;
			}

			// create trap destination settings.

			trapDestSettings = GlobalInjectService
				.getService(Settings.class);

			trapDestSettings.setDSViewServer(dsviewServer);
			trapDestSettings.setTargetDSViewServer(dsviewServer);
		}
		else
		{
			// remove all the old destinations.
			trapDestSettings.clearProperties();
		}

		if (trapDestinations != null)
		{
			// iterate through the destinations passed in.
			for (int nIndex = 0; nIndex < trapDestinations.size(); nIndex++)
			{
				// get the destination
				String szTrapDestination = (String) trapDestinations
					.get(nIndex);
				// set the destination in the settings properties
				// with property name trapDest0 -> trapDest<n>
				trapDestSettings.setProperty(TRAP_DEST_BASE + nIndex,
					szTrapDestination);
			}
		}

		// if there are no destinations.
		if (trapDestSettings.getProperties().size() <= 0)
		{
			trapDestSettings.delete();
		}
		else
		{
			trapDestSettings.setName("TrapDestinations");
			trapDestSettings.save();
		}

		// get the username for auditing.
		String szUserName = null;
		// Called twice; with no thread user the audit entry is logged with a null user name.
		if (User.getThreadUser() != null)
		{
			szUserName = User.getThreadUser().getName();
		}

		AuditLogService.log(
			AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE,
			szUserName,
			new String[]
			{ "$system.server.trapdst.msg.update$" });
	}

	/**
	 * Get the cached trap destinations from the database. This gets the cached
	 * trap destinations os we don't have to requery the database everytime we
	 * want to send a trap. The trap destinations are not changed often, so most
	 * of the time this will be the True List of destinations. If the list of
	 * destinations isn't reliable, the method will return gracefully, but write
	 * information to the log.
	 * 
	 * @return Trap Destinations (Empty Set if no settings exist)
	 */
	private static synchronized Set getCachedTrapDestinations()
	{
		try
		{
			Settings trapDestinations = Settings.findByOwnerAndTargetAndName(
				DSViewServer.getThisServer(),
				DSViewServer.getThisServer(),
				"TrapDestinations");

			// if settings exist
			if (trapDestinations != null &&
				trapDestinations.getLastModified().getTime() >
					m_lTrapDestinationsModified)
			{
				// get the last modified date.
				m_lTrapDestinationsModified = trapDestinations
					.getLastModified()
					.getTime();

				// clear the old destinations.
				m_CurrentTrapDestinations.clear();

				// iterate through the destinations
				Enumeration e = trapDestinations.getProperties().elements();
				while (e.hasMoreElements())
				{
					// get the destination
					String szTrapDestination = (String) e.nextElement();
					// add the destination to hash set.
					m_CurrentTrapDestinations.add(szTrapDestination);
				}
			}
			else if (trapDestinations == null)
			{
				m_lTrapDestinationsModified = 0;
				m_CurrentTrapDestinations.clear();
			}
		}
		catch (java.sql.SQLException sqlException)
		{
			Trace.logError(
				TRACE_CONTEXT,
				"Unable to read trap destinations from database",
				sqlException);

			// Resetting the timestamp to 0 forces a full reload on the next call after a read
			// error.
			m_lTrapDestinationsModified = 0;
			m_CurrentTrapDestinations.clear();
		}

		return m_CurrentTrapDestinations;
	}

	/**
	 * Get the cached trap generation status from the database. This gets the
	 * cached trap generation status so we don't have to requery the database
	 * everytime the status is needed to see if a trap should be sent. The trap
	 * generation status is not changed often, so most of the time this will be
	 * the True status. If the status isn't reliable, the method will return
	 * gracefully, but write information to the log.
	 * 
	 * @return True if Trap Generation is enabled. If the status cannot be read
	 *         from the database, then trap generation will default to true.
	 */
	private static synchronized boolean getCachedTrapGenerationStatus()
	{
		try
		{
			Settings trapGeneration = Settings.findByOwnerAndTargetAndName(
				DSViewServer.getThisServer(),
				DSViewServer.getThisServer(),
				"TrapGeneration");

			// if the settings object exists and its last modified date is
			// greater than the cached last modified date.
			if (trapGeneration != null && trapGeneration.getLastModified()
				.getTime() > m_lTrapGenerationStatusModified)
			{
				// update last modified date.
				m_lTrapGenerationStatusModified = trapGeneration
					.getLastModified()
					.getTime();

				// get the trap generation, default to true if not found.
				String szTrapGenerationStatus = trapGeneration.getProperty(
					TRAP_GENERATION_STATUS,
					Boolean.TRUE.toString());

				m_bTrapGenerationStatus = Boolean.valueOf(
					szTrapGenerationStatus).booleanValue();
			}
			// if the settings object doesn't exist.
			else if (trapGeneration == null)
			{
				m_lTrapGenerationStatusModified = 0;
				// Default to true if trap generation settings do not exist
				m_bTrapGenerationStatus = true;
			}
		}
		catch (java.sql.SQLException sqlException)
		{
			Trace.logError(
				TRACE_CONTEXT,
				"Unable to read trap generation from database",
				sqlException);

			// reset the last modified date.
			m_lTrapGenerationStatusModified = 0;
			// default to true if there is an error reading the database.
			m_bTrapGenerationStatus = true;
		}

		return m_bTrapGenerationStatus;
	}

	private void close()
	{
		m_SnmpTrapHandler.close();
	}

	/**
	 * Send a Loss of Communication Trap for the Given Unit to all Trap
	 * Destinations. If trap generation is disabled or there are no trap
	 * destinations defined then trap will not be sent.
	 * 
	 * @param unit
	 *        Unit that has lost communication
	 */
	public static void sendLossOfCommunicationTrap(Unit unit)
	{
		// if trap generation is disabled
		if (getCachedTrapGenerationStatus() == false)
		{
			if (Trace.isTraceEnabled())
			{
				Trace.logInfo(
					TRACE_CONTEXT,
					"Not sending LCM trap for " + unit.getName()
						+ ". Trap Generation Disabled.");
			}
			// don't send the trap
			return;
		}

		// if there are no trap destinations
		if (getCachedTrapDestinations().size() <= 0)
		{
			if (Trace.isTraceEnabled())
			{
				Trace.logInfo(
					TRACE_CONTEXT,
					"Not sending LCM trap for " + unit.getName()
						+ ". No Trap Destinations.");
			}
			// don't send the trap
			return;
		}

		// create trap name and address variables
		SnmpVarBind[] aSnmpVarBinds = new SnmpVarBind[2];
		try
		{
			// create the snmp variable binding for name
			aSnmpVarBinds[0] = new SnmpVarBind(DSVIEW_TRAP_UNIT_NAME,
				new SnmpOctetString(unit.getName().getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException ueException)
		{
			// log message and return.
			if (Trace.isTraceEnabled())
			{
				Trace.logError(
					TRACE_CONTEXT,
					"Unable to encode names.",
					ueException);
			}
			return;
		}
		// create the snmp variable binding for ip address
		aSnmpVarBinds[1] = new SnmpVarBind(DSVIEW_TRAP_UNIT_IPADDRESS,
			new SnmpOctetString(unit.getIpAddress().getBytes()));

		// create the trap pdu with the variable binds.
		// Built with Enterprise Specific Trap Generic ID,
		// Loss of Communication Trap ID, and DSView Enterprise OID
		SnmpPduTrap trapPdu = buildTrap(
			6,
			LCM_TRAP_ID, DSVIEW_ENTERPRISE_OID, aSnmpVarBinds);

		// send the trap to all destinations
		sendTrapToAll(trapPdu);
	}

	/**
	 * Send a Regained Communication Trap for the Given Unit to all Trap
	 * Destinations. If trap generation is disabled or there are no trap
	 * destinations defined then trap will not be sent.
	 * 
	 * @param unit
	 *        Unit that the communication has been regained
	 */
	public static void sendRegainedCommunicationTrap(Unit unit)
	{
		// if trap generation is disabled
		if (getCachedTrapGenerationStatus() == false)
		{
			if (Trace.isTraceEnabled())
			{
				Trace.logInfo(
					TRACE_CONTEXT,
					"Not sending RCM trap for " + unit.getName()
						+ ". Trap Generation Disabled.");
			}
			// don't send the trap
			return;
		}

		// if there are no trap destinations
		if (getCachedTrapDestinations().size() <= 0)
		{
			if (Trace.isTraceEnabled())
			{
				Trace.logInfo(
					TRACE_CONTEXT,
					"Not sending RCM trap for " + unit.getName()
						+ ". No Trap Destinations.");
			}
			// don't send the trap
			return;
		}

		// create trap name and address variables
		SnmpVarBind[] aSnmpVarBinds = new SnmpVarBind[2];
		try
		{
			// create the snmp variable binding for name
			aSnmpVarBinds[0] = new SnmpVarBind(DSVIEW_TRAP_UNIT_NAME,
				new SnmpOctetString(unit.getName().getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException ueException)
		{
			// log message and return.
			if (Trace.isTraceEnabled())
			{
				Trace.logError(
					TRACE_CONTEXT,
					"Unable to encode names.",
					ueException);
			}
			return;
		}
		// create the snmp variable binding for ip address
		aSnmpVarBinds[1] = new SnmpVarBind(DSVIEW_TRAP_UNIT_IPADDRESS,
			new SnmpOctetString(unit.getIpAddress().getBytes()));

		// create the trap pdu with the variable binds.
		// Built with Enterprise Specific Trap Generic ID,
		// Regained Communication Trap ID, and DSView Enterprise OID
		SnmpPduTrap trapPdu = buildTrap(
			6,
			RCM_TRAP_ID, DSVIEW_ENTERPRISE_OID, aSnmpVarBinds);

		// send the trap to all destinations
		sendTrapToAll(trapPdu);
	}

	/**
	 * Build a Snmp Trap PDU
	 * 
	 * @param nGeneric Generic Trap Id Number
	 * @param nSpecific Application Specific Trap Id Number
	 * @param szEnterprise Enterprise OID
	 * @param aSnmpVarBinds Array of Variable Bindings
	 * 
	 * @return SnmpPduTrap Trap PDU for trap use
	 */
	protected static SnmpPduTrap buildTrap(int nGeneric, int nSpecific,
		String szEnterprise, SnmpVarBind[] aSnmpVarBinds)
	{
		// Create the Trap PDU
		SnmpPduTrap snmpPduTrap = new SnmpPduTrap();

		// Set the Agent IP Address in the Trap PDU
		try
		{
			// if the ip address is IPv4.
			if (DSViewServer.getThisServerHost() instanceof Inet4Address)
			{
				// set the SNMP ip address as the host's IP address.
				snmpPduTrap.setAgentAddress(new SnmpIPAddress(
					DSViewServer.getThisServerHost()));
			}
			// otherwise the ip address is IPv6.
			else
			{
				// set the SNMP ip address as 0.0.0.0.
				snmpPduTrap.setAgentAddress(new SnmpIPAddress("0.0.0.0"));
			}
		}
		catch (SnmpBadConversionException snmpBadConversionException)
		{
			if (Trace.isTraceEnabled())
			{
				Trace.logError(
					TRACE_CONTEXT,
					"Unable to set Local Host to 0.0.0.0 for trap creation.");
			}
		}
		catch (UnknownHostException unknownHostException)
		{
			if (Trace.isTraceEnabled())
			{
				Trace.logError(
					TRACE_CONTEXT,
					"Unable to get local host info for trap creation.");
			}
		}

		// Set the Enterprise OID & the Generic & Specific Trap Ids
		snmpPduTrap.setEnterprise(szEnterprise);
		snmpPduTrap.setGeneric(nGeneric);
		snmpPduTrap.setSpecific(nSpecific);

		// Add the array of variable binds if provided
		if (aSnmpVarBinds != null)
		{
			for (int nIndex = 0; nIndex < aSnmpVarBinds.length; nIndex++)
			{
				// Add next variable bind to trap PDU vector
				snmpPduTrap.addVarBind(aSnmpVarBinds[nIndex]);
			}
		}

		return snmpPduTrap;
	}

	/**
	 * Send a given Trap PDU to all Trap Destinations defined in the database.
	 * 
	 * @param trap Trap PDU
	 */
	protected static void sendTrapToAll(SnmpPduTrap trap)
	{
		// retrieve the trap destinations
		Set trapDestSettings = getCachedTrapDestinations();

		// if there are no trap destinations.
		if (trapDestSettings.size() <= 0)
		{
			if (Trace.isTraceEnabled())
			{
				Trace.logInfo(
					TRACE_CONTEXT,
					"Not sending trap, no trap destinations.");
			}
			// no trap destinations, nothing to send.
			return;
		}

		// iterate through the destinations.
		Iterator iter = trapDestSettings.iterator();
		while (iter.hasNext() == true)
		{
			// get the destination
			String szTrapDestination = (String) iter.next();

			// send the trap to the destination
			m_SnmpTrapHandler.sendSnmpTrap(szTrapDestination, trap);
		}
	}

	/**
	 * Add an observer of incoming traps.
	 * 
	 * @param observer - The handler for the traps.
	 * @param bUnitAssociationRequired - True if we want to receive only traps
	 *        with a unit assoicated with it. False to get all traps.
	 */
	public static void addObserver(Observer observer,
		boolean bUnitAssociationRequired)
	{
		// if we require the trap to have a unit association.
		if (bUnitAssociationRequired == true)
		{
			m_observTrapsWithUnits.addObserver(observer);
		}
		else
		{
			m_observAllTraps.addObserver(observer);
		}
	}

	public static void deleteObserver(Observer observer)
	{
		// Removed from both observables, since the caller may not know which one it joined.
		m_observTrapsWithUnits.deleteObserver(observer);
		m_observAllTraps.deleteObserver(observer);
	}

	/**
	 * Distribute a trap to all the listeners. Will notify listeners who require
	 * trap units to only trap units and will notify listerners who don't
	 * require units of ALL traps.
	 */
	protected static void distributeTrap(TrapEvent trapEvent)
	{
		// If there is no unit to log trap under
		if (trapEvent.getUnit() == null)
		{
			// trap distribution w/ out unit to listeners under "All
			// DSView Traps" category.
			m_observAllTraps.notifyObservers(trapEvent);
		}
		else
		{
			// Add trap to audit log w/ unit
			distributeTrapToAudit(trapEvent);

			// trap w/ specific units to those listeners under "DSView
			// Unit Traps".
			m_observTrapsWithUnits.notifyObservers(trapEvent);

			// trap distribution w/ units to listeners under "All
			// DSView Traps" category.
			m_observAllTraps.notifyObservers(trapEvent);
		}

		// Also send trap to the notification center
		Notification notification = NotificationFactory.getNotification();
		// If exception occurs during addData to Notification.. log type
		// of exception.
		try
		{
			notification.addData(trapEvent);
		}
		catch (NotificationException ne)
		{
			Trace.logError(TRACE_CONTEXT, "Problem distributing trap", ne);
		}
	}

	/**
	 * Distribute a DSView Trap to the Audit Log Service
	 * 
	 * @param trapEvent Trap Event
	 */
	protected static void distributeTrapToAudit(TrapEvent trapEvent)
	{
		// Send trap to AuditLogService
		AuditLogService.logTrap(
			trapEvent.getEnterprise(), 
			trapEvent.getUnit(),                                
			trapEvent.getGenericTrapId(), 
			trapEvent.getSpecificTrapId(), 
			trapEvent.getTimestamp(),                                
			trapEvent.getStringSnmpVarBind(MAX_TRAP_VARBIND_LENGTH));
	}

	/**
	 * Initializes the SNMP Services
	 */
	public static class Startup implements Runnable
	{

		/**
		 * Default constructor
		 */
		public Startup()
		{
		}

		/**
		 * Starts up the SNMP Services
		 */
		@Override
		public void run()
		{
			// Unsynchronized check; two concurrent runs could both build an instance.
			if (m_SnmpTrapService == null)
			{
				Trace.logInfo(TRACE_CONTEXT, "Creating DSView SNMP Trap Service");
				// create a new instance of the SNMP Trap Service
				try
				{
					m_SnmpTrapService = new SnmpTrapService();
				}
				catch (ExceptionConstructorFailed ecf)
				{
					throw new RuntimeException(ecf);
				}
			}
		}

		/**
		 * Gets the SNMP Trap Handler
		 * 
		 * @return DSViewSnmpTrapHandler startup generated Trap Handler
		 */
		public DSViewSnmpTrapHandler getSnmpTrapHandler()
		{
			return m_SnmpTrapHandler;
		}
	}

	/**
	 * 
	 * Stops the SNMP Services
	 */
	public static class Shutdown implements Runnable
	{

		/**
		 * Default constructor
		 */
		public Shutdown()
		{
		}

		/**
		 * Stops the SNMP service and all corresponding SNMP objects
		 */
		@Override
		public void run()
		{
			if (m_SnmpTrapService != null)
			{
				Trace.logInfo(TRACE_CONTEXT, "Stopping DSView SNMP Trap Service");
				Notification notification = NotificationFactory.getNotification();
				notification.unregisterEvaluator(m_TrapEventEvaluator);
				
				// The field is cleared before close(), so a second Shutdown does nothing even if
				// close throws.
				SnmpTrapService snmpTrapServiceTempInstance = m_SnmpTrapService;
				m_SnmpTrapService = null;
				snmpTrapServiceTempInstance.close();
			}
		}
	}

	/**
	 * Observable that marks itself as changed on every notifyObservers() call,
	 * so observers are always notified.
	 */
	public static class TrapHandlerObservable extends Observable
	{

		@Override
		public void notifyObservers(Object oArg)
		{
			// Observable.notifyObservers does nothing unless the changed flag is set; setting it
			// here makes every call reach the observers.
			setChanged();
			super.notifyObservers(oArg);
		}
	}
}
