/*
 * Exposes the event web service operations as static methods: reporting the service version,
 * recording an external event from an authenticated user, and recording a catalogued audit event
 * from an authenticated unit. Both write paths check authentication first, validate the request,
 * resolve an AuditEvent and hand the data to AuditLogService. Validation and storage failures are
 * logged and turned into faults built by WebServiceHelper. Each successful call returns a response
 * carrying SERVICE_VERSION from InterfaceEventService.
 */
package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.common.SeverityCodeType;
import com.valtarex.dsview.server.webservices.common.UnitIdType;
import com.valtarex.dsview.server.webservices.events.schema.AddEvent;
import com.valtarex.dsview.server.webservices.events.schema.AddEventRequestType;
import com.valtarex.dsview.server.webservices.events.schema.AddEventResponseType;
import com.valtarex.dsview.server.webservices.events.schema.LogEvent;
import com.valtarex.dsview.server.webservices.events.schema.LogEventRequestType;
import com.valtarex.dsview.server.webservices.events.schema.LogEventResponseType;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.types.Token;

public class EventServiceHelper implements InterfaceEventService
{
	/**
	 * Prefix for log lines, so each entry shows the class and the method name after it.
	 */
	private static final String CNAME = "EventServiceHelper";

	private final static Logger M_LOGGER = Logger.getLogger("dsview.sdk.webservice");

	/**
	 * Base key for fault strings; addEvent appends ".invalidmsg" for a missing brief message.
	 */
	private static final String WS_EVENT_FAULT = "webservice.event.faultstring";

	/**
	 * Builds a fresh response stamped with SERVICE_VERSION; no authentication is checked here.
	 */
	public static GetVersionResponseType getVersion() throws RemoteException
	{
		GetVersionResponseType response = new GetVersionResponseType();

		response.setVersion(SERVICE_VERSION);

		return response;
	}

	/**
	 * Records an external event for a caller authenticated as a User, checked before any request
	 * field is read. The severity picks one of three EVENT_EXTERNAL audit events, and the entry is
	 * tied to a unit when the request's unit id resolves in the user's active domain, otherwise to
	 * that domain.
	 */
	public static AddEventResponseType addEvent(AddEvent parameters) throws RemoteException
	{
		User user = WebServiceHelper.checkAuthentication();

		// Replaced by the request's unit id before it is used.
		UnitIdType uidtype = new UnitIdType();
		String szBriefMsg = null;
		String szDetailMsg = null;
		SeverityCodeType sct = null;
		Unit unit = null;

		M_LOGGER.log(Level.INFO, CNAME + "(addEvent): Start");
		AddEventRequestType aeReqType = parameters.getAddEventRequest();
		
		szBriefMsg = aeReqType.getBriefMsg();
		// Null and "" are both rejected, so every stored event has a non-empty brief message.
		if (szBriefMsg == null || szBriefMsg.length() == 0)
		{
			M_LOGGER.log(Level.WARNING, CNAME + "(performAction): Invalid brief message");
			throw WebServiceHelper.createFault(FaultType.SystemError, WS_EVENT_FAULT + ".invalidmsg");			
		}
		
		AuditEvent ae = null;
		sct = aeReqType.getSeverity();
		Token tokSeverity = sct.getValue();
		// Information maps to EVENT_EXTERNAL_INFO, Warning to EVENT_EXTERNAL_WARN and Critical to
		// EVENT_EXTERNAL_CRIT.
		if (tokSeverity.equals(SeverityCodeType._Information))
			ae = AuditEvent.EVENT_EXTERNAL_INFO;
		else if (tokSeverity.equals(SeverityCodeType._Warning))
			ae = AuditEvent.EVENT_EXTERNAL_WARN;
		else if (tokSeverity.equals(SeverityCodeType._Critical))
			ae = AuditEvent.EVENT_EXTERNAL_CRIT;

		// Any other token leaves ae null, so the call ends in a SystemError fault before anything
		// is written.
		if (ae == null)
		{
			M_LOGGER.log(Level.WARNING, "Severity code is null");
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}

		// The detail message is not checked and is passed on as given.
		szDetailMsg = aeReqType.getDetailedMsg();

		long lDomainId = user.getActiveDomainId();
		uidtype = aeReqType.getUnitId();
		// The lookup is scoped to the user's active domain; a null result sends the event to the
		// domain instead of a unit.
		unit = UnitServiceHelper.locateUnit(uidtype, lDomainId);
		
		M_LOGGER.log(Level.INFO, "Parameters {0}", "brief: " + szBriefMsg + " detail: "
				+ szDetailMsg + " severity: " + sct + " unitId: " + ((unit == null) ? "" : Long.toString(unit.getOid())));
		
		try
		{
			if (unit == null)
				AuditLogService.log(user.getActiveDomain(), ae, user.getName(), new String[] { szBriefMsg, szDetailMsg });
			else
				AuditLogService.log(ae, unit, user.getName(), new String[] { szBriefMsg, szDetailMsg });
		}
		catch (Exception sqle)
		{
			// Any exception from the log call ends up here; its message goes to the server log and
			// the client gets only a SystemError fault.
			M_LOGGER.log(Level.SEVERE, "SQL command AuditLogService.log() failed: {0} ", sqle.getMessage());
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}
		
		// The response carries only the service version.
		AddEventResponseType aeResType = new AddEventResponseType();
		aeResType.setVersion(SERVICE_VERSION);
		
		M_LOGGER.log(Level.INFO, CNAME + "(addEvent): Completed");
		return aeResType;
	}
	
	/**
	 * Records an audit event chosen by id on behalf of an authenticated Unit: with no
	 * authenticated entity the call fails with OperationRequiresAuthentication, and with any other
	 * kind of entity with NotAuthorized. The request's parameters are passed through as the
	 * event's message arguments.
	 */
	public static LogEventResponseType logEvent(LogEvent parameters) throws RemoteException
	{
		Object authObj = WebServiceHelper.getAuthenticatedElement();
		if (null == authObj)
		{
			M_LOGGER.fine("No authenticated entity, authentication required.");
			throw WebServiceHelper.createFault(FaultType.OperationRequiresAuthentication);
		}

		if (!(authObj instanceof Unit))
		{
			M_LOGGER.fine("Auth Entity was not a Unit, not authorized.");
			throw WebServiceHelper.createFault(FaultType.NotAuthorized);
		}

		M_LOGGER.log(Level.INFO, CNAME + "(logEvent): Start");
		LogEventRequestType leReqType = parameters.getLogEventRequest();

		// When the request names no unit, the authenticated unit's own name is used.
		String szUnitName = leReqType.getUnitName();
		if (null == szUnitName)
		{
			if (authObj instanceof Unit)
				szUnitName = ((Unit)authObj).getName();
		}

		String szUserName = leReqType.getUserName();
		if (null == szUserName)
		{
			if (authObj instanceof User)
				szUserName = ((User)authObj).getName();
		}

		try
		{
			Domain domain = null;
			if (authObj instanceof Unit)
				domain = ((Unit)authObj).getDomain();
			else if (authObj instanceof User)
				domain = ((User)authObj).getActiveDomain();
				
			// An unknown id yields null, which is logged and turned into a SystemError fault.
			AuditEvent event = AuditEvent.getAuditEventById(leReqType.getEventId());
			if (null == event)
			{
				M_LOGGER.log(Level.SEVERE, "Event not found using: {0} ", leReqType.getEventId());
				throw WebServiceHelper.createFault(FaultType.SystemError);
			}
							
			String[] aszParams = leReqType.getParameters();
			// A Unit caller is logged with the unit object itself, together with its domain.
			if (authObj instanceof Unit)
				AuditLogService
						.log(domain, event, (Unit) authObj, szUserName, aszParams);
			else
				AuditLogService.log(domain, event, szUnitName,	szUserName, aszParams);
		}
		catch (SQLException sqle)
		{
			// Only SQLException is caught here; its message is logged and the client receives a
			// SystemError fault.
			M_LOGGER.log(Level.SEVERE, "SQL command AuditLogService.log() failed: {0} ", sqle.getMessage());
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}

		LogEventResponseType leResType = new LogEventResponseType();
		leResType.setVersion(SERVICE_VERSION);
		
		M_LOGGER.log(Level.INFO, CNAME + "(logEvent): Completed");
		return leResType;
	}

}
