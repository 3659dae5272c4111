/*
 * Handles an event report from a viewer. It reads an event ID and positional string parameters
 * from the XML request, updates viewer and scan counts in the ViewerTracker singleton, and records
 * session or macro events as audit entries or unit status hints. execute sends each known event ID
 * to one of three paths: addViewer/removeViewer followed by handleSessionEvent,
 * addScan/removeScan, or handleMacroEvent. The tracker call runs first so that its session start
 * time can go into the audit parameters. Parameter 0 is the target device ID, macro name or scan
 * key; 1 is a Base64 certificate; 2 is the session type or mode; 3 is a preempting user name or
 * terminate reason.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.Connector;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.SessionMgmt;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusService;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Has no fields; each execute call works only on its arguments, the ViewerTracker singleton and
 * static services.
 */
public class LogEventCmd implements ViewerCmd
{
	/*
	 * The request contains:
	 * 		a (long) TargetDevice Id (Unit ID or Service ID)
	 *      a (string) ADSAP2 certificate
	 *      an event ID
	 *      an optional list of event parameters (supplied as strings)
	 *      
	 * The response contains:
	 * 		a (string) status code (0=success, 1=failure)
	 * 
	 */
	public void execute( InetAddress remoteAddr, Element request, Element reply )
	{
		// Collects the text of each value child in document order; an element with no child text
		// becomes an empty string, so later parameters keep their positions.
		ArrayList parameterList = new ArrayList();
		Iterator iter = XmlHelper.getChildElements( request, "value" ).iterator();
		while ( iter.hasNext() )
		{
			Element elem = (Element)iter.next();
			Text text = (Text)elem.getFirstChild();
			if ( text == null )
			{
				parameterList.add( "" );
			}
			else
			{
				parameterList.add( text.getData().trim() );
			}
		}
		
		int nEventId = 0;
		try
		{
			// A non-numeric event-id ends the command with status 1 before any tracker or audit
			// work is done.
			nEventId = Integer.parseInt( XmlHelper.getChildValue( request, "event-id" ) );
		}
		catch( NumberFormatException nfe )
		{
			Trace.logError( "LogEventCmd:execute", "Event ID is not a number", nfe );
			XmlHelper.createChildValue( reply, "status", "1" );
			return;
		}
		
		String szSessionType = request.getAttribute("type");
		
		// Normalised to an empty string so the equalsIgnoreCase calls against rdp and vnc in
		// handleSessionEvent can run on it.
		if (szSessionType == null)
		{
		    szSessionType = ""; 	
		}
		
		Trace.logInfo( "LogEventCmd:execute", 
		        "Viewer event received for user: "+User.getThreadUser().getName() + 
		        " Event ID: " + nEventId + " Parameters: " + parameterList );
		
		// Stays 0 unless a handler throws ExceptionRequestFailed, so an ignored event ID is still
		// answered with status 0.
		int nStatus = 0;
		try
		{
			long lSessionStart;
			
			// Session IDs 0 to 7 and 10 pair a tracker update with a session event. IDs 1, 4, 6
			// and 7 all map to EVENT_SESSION_STOPPED, and resume (5) is handled exactly like start
			// (0).
			switch ( nEventId )
			{
				case 0:		// Session started
					lSessionStart = addViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_STARTED, parameterList, szSessionType, lSessionStart);
					break;
				case 1:		// Session stopped
					lSessionStart = removeViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_STOPPED, parameterList, szSessionType, lSessionStart);
					break;
				case 2:		// User terminated session by closing the viewer
					lSessionStart = removeViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_TERMINATED, parameterList, szSessionType, lSessionStart);
					break;
				case 3:		// Session terminated (preempted by another user)
					lSessionStart = removeViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_PREEMPTED, parameterList, szSessionType, lSessionStart);
					break;
				case 4:		// Lost connection
					lSessionStart = removeViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_STOPPED, parameterList, szSessionType, lSessionStart);
					break;
				case 5:		// Viewer resumed connection
					lSessionStart = addViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_STARTED, parameterList, szSessionType, lSessionStart);
					break;
				case 6:		// Viewer suspended connection (unrecoverable error)
					lSessionStart = removeViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_STOPPED, parameterList, szSessionType, lSessionStart);
					break;
				case 7:		// Viewer suspended connection (closed or re-started)
					lSessionStart = removeViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_STOPPED, parameterList, szSessionType, lSessionStart);
					break;
				// Scan events only touch the tracker and write no audit entry.
				case 8:		// Scan started
					addScan( parameterList );
				    break;
			    case 9:		// Scan stopped
				    removeScan( parameterList );
			        break;
				case 10:	// Source not accessible (server reached but not this source)
					lSessionStart = removeViewer( parameterList );
        			handleSessionEvent( AuditEvent.EVENT_SESSION_FAILOVER, parameterList, szSessionType, lSessionStart);
					break;
				// Macro events 32 to 34 and 48 to 50 bypass the tracker and only write an audit
				// entry.
				case 32:	// global macro added
					handleMacroEvent( AuditEvent.EVENT_GLOBAL_MACRO_ADDED, parameterList );
					break;
				case 33:	// global macro modified
					handleMacroEvent( AuditEvent.EVENT_GLOBAL_MACRO_MODIFIED, parameterList );
					break;
				case 34:	// global macro deleted
					handleMacroEvent( AuditEvent.EVENT_GLOBAL_MACRO_DELETED, parameterList );
					break;
				case 48:	// global macro group added
					handleMacroEvent( AuditEvent.EVENT_GLOBAL_MACRO_GROUP_ADDED, parameterList );
					break;
				case 49:	// global macro group modified
					handleMacroEvent( AuditEvent.EVENT_GLOBAL_MACRO_GROUP_MODIFIED, parameterList );
					break;
				case 50:	// global macro group deleted
					handleMacroEvent( AuditEvent.EVENT_GLOBAL_MACRO_GROUP_DELETED, parameterList );
					break;
				default:
					Trace.logInfo( "LogEventCmd:execute", "Ignoring event ID=" + nEventId );
					break;
			}

		}
		catch ( ExceptionRequestFailed erf )
		{
			// handleSessionEvent throws this for a TD ID of -1, and handleMacroEvent throws it for
			// a missing or empty macro name.
			nStatus = 1;
		}
		
		XmlHelper.createChildValue( reply, "status", "" + nStatus );
	}
	
	/**
	 * Returns the session start time held by the tracker. Without a tracker instance it returns
	 * the current time, so the audit entry still has a start stamp.
	 */
	private long addViewer( List paramList )
	{
		ViewerTracker vt = ViewerTracker.getInstance();
		if ( vt == null )
		{
			return System.currentTimeMillis();
		}
		
		// The key is the certificate when parameter 1 decodes as one, otherwise the TD ID as a
		// Long.
		Object key = getSessionKey( paramList );
		//register a new viewer session unless the key is an ADSAP2 certificate;
		//in either case count the started viewer.
		if ( !( key instanceof X509Certificate ) )
		{
			vt.registerViewer(
				key,
				"" + getTdId( paramList ),
				getSessionType( paramList ) );
		}

		return vt.viewerStarted( key );
	}
	
	/**
	 * Returns the start time the tracker held for the session key, which handleSessionEvent uses
	 * for the duration. Without a tracker it returns the current time, so the duration comes out
	 * near zero.
	 */
	private long removeViewer( List paramList )
	{
		ViewerTracker vt = ViewerTracker.getInstance();
		if ( vt == null )
		{
			return System.currentTimeMillis();
		}

		return vt.viewerStopped( getSessionKey( paramList ) );
	}
	
	/**
	 * Uses parameter 0 as the scan key as it stands; an empty parameter list yields null and the
	 * event is dropped.
	 */
	private void addScan( List parameterList )
	{
		ViewerTracker vt = ViewerTracker.getInstance();
		if ( vt == null )
		{
			return;
		}
		String szScanKey = getScanKey( parameterList );
		if ( szScanKey != null )
		{
			vt.scanStarted( szScanKey );
		}
	}
	
	private void removeScan( List parameterList )
	{
		ViewerTracker vt = ViewerTracker.getInstance();
		if ( vt == null )
		{
			return;
		}
		String szScanKey = getScanKey( parameterList );
		if ( szScanKey != null )
		{
			vt.scanStopped( szScanKey );
		}
	}
	
	/**
	 * Handles the event in one of two ways, depending on whether parameter 1 decodes as a
	 * certificate. Without a certificate it resolves the TD ID to a unit, updates in-memory
	 * sessions and unit status for rdp and vnc, and writes an audit entry. With a certificate it
	 * only passes the event to UnitStatusService as a hint.
	 */
	private void handleSessionEvent( AuditEvent auditEvent, List parameterList, String sessionType, long lSessionStart )
		throws ExceptionRequestFailed
	{
		X509Certificate x509Cert = getAdsapCert( parameterList );
		long lOid = getTdId( parameterList );
		// getTdId returns -1 when parameter 0 is absent or not a number.
		if ( lOid == -1 )
		{
			throw new ExceptionRequestFailed();
		}
		if ( x509Cert == null )
		{
			Unit unit = null;
			// TD ID will be the OID of a unit
			try
			{
				// The ID is tried as a unit, then as a service, then as a connection, and the
				// first match wins. A database error leaves unit null, and the event is then
				// audited with an empty unit name.
				unit = Unit.find( lOid );
				if ( unit == null )
				{
					// TD ID is the OID of a service
					Service svc = Service.find( lOid );
					if ( svc != null )
					{
						unit = svc.getUnit();
					}
					else
					{
						// TD ID is the OID of a connection 
						UnitConnection uc = UnitConnection.find( lOid );
						if ( uc != null )
						{
							unit = uc.getTargetSideUnit();
						}
					}
				}
			}
			catch ( SQLException sqle )
			{
				// don't care... just leave unit set to null
			}
			String aszParams[] = null;
			Unit appliance = null;
			List list = new ArrayList();
			try
            {
				// Connections whose target side is this unit decide how status is pushed. With
				// none, the unit itself is updated as appliance; otherwise each connection is
				// updated.
				list = UnitConnection.findAllByTargetSideUnit(unit);
				if(list.isEmpty())
				{
				  appliance=unit;
				}
            }
            catch (SQLException ex)
            {
                Logger.getLogger(LogEventCmd.class.getName()).log(Level.SEVERE, null, ex);
            }

			// The end of the session is taken as the time this event is handled.
			long lSessionEnd = System.currentTimeMillis();
			if(auditEvent == AuditEvent.EVENT_SESSION_STOPPED)
			{
				// Stop parameters are the type key, start and end as time tokens, the formatted
				// duration and the unit name. For example, a start of 1000 and an end of 61000
				// pass 60000 ms to getFormattedDuration.
				aszParams = new String[]
					{
						"$units.units.sessions.type."+sessionType+"$",
						"$#TIME" + lSessionStart + "#$",
			            "$#TIME" + lSessionEnd + "#$",
			            CalendarHelper.getFormattedDuration(1, lSessionEnd - lSessionStart ),
						unit == null ? "" : unit.getName() } ;
				// For an rdp or vnc stop, every rdp or vnc session held for this unit is removed
				// and status 1 is pushed for each one. Sessions are matched only by type, not by
				// user or start time.
				if(unit != null && (sessionType.equalsIgnoreCase("vnc") || sessionType.equalsIgnoreCase("rdp")))
			    {
					Map map = SessionMgmt.getSessions(unit.getOid());
			        Set set = map.keySet();
			        for (Iterator iter = set.iterator(); iter.hasNext();)
			        {
			            Session session = (Session)map.get( iter.next() );
			            
			            if(session.getSessionType().equalsIgnoreCase("vnc") || session.getSessionType().equalsIgnoreCase("rdp"))
			            {
			            	SessionMgmt.removeSession(session);
			            	int nSessionStatus = 1;
			        		if(list.size()>0)
			        		{
			        			for (Iterator it = list.iterator(); it.hasNext();)
			        			{
			        				UnitConnection uc = (UnitConnection) it.next();
			        				updateUnitStatus(uc, sessionType,nSessionStatus);
			        			}
			        		}
			        		else
			        		{
			        			updateUnitStatus(appliance, sessionType,nSessionStatus);
			        		}
			            	
			            }
			        }
			        
			    }
				
			}
			else
			if ( auditEvent == AuditEvent.EVENT_SESSION_TERMINATED || auditEvent == AuditEvent.EVENT_SESSION_FAILOVER)
			{
				// Terminate and failover events add parameter 3, the reason, as a sixth parameter.
				aszParams = new String[]
					{
						"$units.units.sessions.type."+sessionType+"$",
						"$#TIME" + lSessionStart + "#$",
			            "$#TIME" + lSessionEnd + "#$",
			            CalendarHelper.getFormattedDuration(1, lSessionEnd - lSessionStart ),
						unit == null ? "" : unit.getName(),
						getTerminateReason( parameterList ) } ;
				
				if(unit != null && (sessionType.equalsIgnoreCase("rdp") || sessionType.equalsIgnoreCase("vnc")))
			    {
			        Map map = SessionMgmt.getSessions(unit.getOid());
			        Set set = map.keySet();
			        for (Iterator iter = set.iterator(); iter.hasNext();)
			        {
			            Session session = (Session)map.get( iter.next() );
			            
			            if(session.getSessionType().equalsIgnoreCase("rdp") || session.getSessionType().equalsIgnoreCase("vnc"))
			            {
			            	SessionMgmt.removeSession(session);
			            	int nSessionStatus = 1;
			        		if(list.size()>0)
			        		{
			        			for (Iterator it = list.iterator(); it.hasNext();)
			        			{
			        				UnitConnection uc = (UnitConnection) it.next();
			        				updateUnitStatus(uc, sessionType,nSessionStatus);
			        			}
			        		}
			        		else
			        		{
			        			updateUnitStatus(appliance, sessionType,nSessionStatus);
			        		}
			            }
			            // Once the unit has any session in the map, the audit event is recorded as
			            // EVENT_SESSION_STOPPED while keeping the six-entry parameters with the
			            // reason. If there are no sessions, it stays TERMINATED or FAILOVER.
			            auditEvent=AuditEvent.EVENT_SESSION_STOPPED;
			        }
			    }
				
			}
			else
			{
				// Started and preempted events log only the type key, the start time token and the
				// unit name.
				aszParams = new String[]
					{
						"$units.units.sessions.type."+sessionType+"$",
						"$#TIME" + lSessionStart + "#$",
						unit == null ? "" : unit.getName() } ;
			}
			// Only the start of an rdp or vnc session on a resolved unit creates a Session entry,
			// and status 2 is pushed for it, where stops push 1.
			if(unit != null && (auditEvent == AuditEvent.EVENT_SESSION_STARTED) && (sessionType.equalsIgnoreCase("rdp") || sessionType.equalsIgnoreCase("vnc")))
			{
				int nSessionStatus = 2;
				Session session = new Session();
				session.setStartTime(lSessionStart);
				session.setSessionType(sessionType);
				session.setControlUnitOid(unit.getOid());
				session.setUserName(User.getThreadUser().getName());
				// The mode is read from parameter 2, the same position getSessionType reads.
				session.setMode(parameterList.get(2).toString());
				ConnectionPath connPath = null;
				// With no connections to the unit, one connector is added: type 12 labelled rdp
				// for rdp, otherwise type 13 labelled virtualMedia.
				if(list.isEmpty())
				{ 
					if(sessionType.equalsIgnoreCase("rdp"))
					{
						session.addConnector(new Connector(12, "rdp"));
					}
					else
					{
						session.addConnector(new Connector(13, "virtualMedia"));
					}
					session.setTargetName(unit.getName());
					SessionMgmt.sessionAdd(session);
					updateUnitStatus(appliance, sessionType,nSessionStatus);
				}
	            else 
				{	
					// Each connection takes the first path to its end point. Connectors are added
					// only while the session has none, so only the first connection's path
					// contributes ports, one connector per path element. Every connection still
					// gets a status-2 update.
					for(Iterator itor = list.iterator();itor.hasNext();)
	            	{	
						int userPort=0;
						UnitConnection uc = (UnitConnection) itor.next();
				        try
						{
				            List listOfConnectionPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
				            connPath = (ConnectionPath) listOfConnectionPaths.get(0);
						} 
				        catch (SQLException ex)
						{
			                Logger.getLogger(LogEventCmd.class.getName()).log(Level.SEVERE, null, ex);
						}
					
						if(sessionType.equalsIgnoreCase("rdp"))
						{ 	 
						  if(session.getConnectors().isEmpty())
						  {
							for (Iterator it = connPath.iterator(); it.hasNext();) 
							{
								UnitConnection unitConn = (UnitConnection) it.next();
								userPort=unitConn.getUserPort();
								session.addConnector(new Connector(12, String.valueOf(userPort)));
							}
						  }
						}
						else 
						if(sessionType.equalsIgnoreCase("vnc"))
						{  
						  if(session.getConnectors().isEmpty())
						  { 
							for (Iterator it = connPath.iterator(); it.hasNext();) 
							{
								UnitConnection unitConn = (UnitConnection) it.next();
								userPort=unitConn.getUserPort();
								session.addConnector(new Connector(13, String.valueOf(userPort)));		
							}
						  }
						}
						updateUnitStatus(uc, sessionType, nSessionStatus);
					}
					session.setTargetName(unit.getName());
					SessionMgmt.sessionAdd(session);
				}
			}

			// Written for every certificate-less event after the status updates, with unit
			// possibly null.
			AuditLogService.log(
				auditEvent,
				unit,
				User.getThreadUser().getName(),
				aszParams );

		}
		else   
		{  
			// With a certificate, a preempted event carries parameter 3 as the preempting user and
			// a terminated event carries it as the reason. Each value is null for other events and
			// an empty string when the parameter is missing.
			String szPreemptingUserName = null;
			if ( auditEvent == AuditEvent.EVENT_SESSION_PREEMPTED )
			{
				szPreemptingUserName = getPreemptingUserName( parameterList );
				if ( szPreemptingUserName == null )
				{
					szPreemptingUserName = "";
				}
			}
			
			String szTerminateReason = null;
			if ( auditEvent == AuditEvent.EVENT_SESSION_TERMINATED )
			{
				szTerminateReason = getTerminateReason( parameterList );
				if ( szTerminateReason == null )
				{
					szTerminateReason = "";
				}
			}
			UnitStatusService.addHint(
				auditEvent,
				x509Cert,
				lOid,
				szPreemptingUserName,
				szTerminateReason,
				sessionType);
		}
	}
	
	/**
	 * Audits the event against the current user's active domain, with the macro name from
	 * parameter 0 as the only parameter.
	 */
	private void handleMacroEvent( AuditEvent auditEvent, List parameterList )
		throws ExceptionRequestFailed
	{
		String szMacroName = getMacroName( parameterList );
		if ( szMacroName == null || szMacroName.length() == 0 )
		{
			throw new ExceptionRequestFailed();
		}

		Domain dom = null;
		dom = User.getThreadUser().getActiveDomain() ;
		
        AuditLogService.log( dom, auditEvent, User.getThreadUser().getName(), new String[] { szMacroName } );
	}
	
	/**
	 * Parses parameter 0 as a long; -1 marks an empty list or a non-numeric value. For example,
	 * "42" gives 42 and "abc" gives -1.
	 */
	private long getTdId( List parameterList )
	{
		long lTdId = -1;
		if ( parameterList.size() >= 1 )
		{
			String szTdId = (String)parameterList.get(0); 
			try
			{
				lTdId = Long.parseLong( szTdId );
			}
			catch( NumberFormatException nfe )
			{
				Trace.logError( "LogEventCmd:getTdId", "The TD ID was not a number", nfe );
			}
		}
		return lTdId;
	}
	
	/**
	 * addViewer and removeViewer both derive the key here, so a start and a stop match only if
	 * they carry the same certificate or TD ID. The Long may be -1.
	 */
	private Object getSessionKey( List parameterList )
	{
		Object key = getAdsapCert( parameterList );
		if ( key == null )
		{
			key = new Long( getTdId( parameterList ) );
		}
		return key;
	}
	
	/**
	 * Decodes parameter 1 from Base64 and parses it as an X.509 certificate. Decode or parse
	 * failures are logged and give null, which callers treat as no certificate.
	 */
	private X509Certificate getAdsapCert( List parameterList )
	{
		X509Certificate x509Cert = null;
		if ( parameterList.size() >= 2 )
		{
			try
			{
				String szCert = (String)parameterList.get( 1 );
				byte[] abyCert = StringUtilities.decodeBase64( szCert );
				ByteArrayInputStream bais = new ByteArrayInputStream( abyCert );
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				x509Cert = (X509Certificate)cf.generateCertificate( bais );
			}
			catch ( CertificateException ce )
			{
				Trace.logError( "LogEventCmd:getAdsapCert", "The ADSAP2 cert value was invalid", ce );
			}
			catch ( ExceptionInvalidArgument eia )
			{
				Trace.logError( "LogEventCmd:getAdsapCert", "The ADSAP2 cert value was invalid", eia );
			}			
		}
		return x509Cert;
	}
	
	/**
	 * Returns parameter 2 or null; addViewer passes it to registerViewer.
	 */
	private String getSessionType( List parameterList )
	{
		String szSessionType = null;
		if ( parameterList.size() >= 3 )
		{
			szSessionType = (String)parameterList.get( 2 );
		}
		return szSessionType;
	}
	private String getMacroName( List parameterList )
	{
		String szName = null;
		if ( parameterList.size() >= 1 )
		{
			szName = (String)parameterList.get( 0 );
		}
		return szName;
	}

	/**
	 * Reads the same position as getTerminateReason; which one applies depends on the event.
	 */
	private String getPreemptingUserName( List parameterList )
	{
		String szName = null;
		if ( parameterList.size() >= 4 )
		{
			szName = (String)parameterList.get( 3 );
		}
		return szName;
	}
	
	private String getTerminateReason( List parameterList )
	{
		String szTerminateReason = null;
		if ( parameterList.size() >= 4 )
		{
			szTerminateReason = (String)parameterList.get( 3 );
		}
		return szTerminateReason;
	}
	
	private String getScanKey( List parameterList )
	{
		String szScanKey = null;
		if ( parameterList.size() >= 1 )
		{
			szScanKey = (String)parameterList.get( 0 );
		}
		return szScanKey;
	}
	/**
	 * Builds a status hint for the control unit on the user side of the first path to this
	 * connection's end point, holding the session status for that one connection.
	 */
	private void updateUnitStatus(UnitConnection uc, String sessionType, int nSessionStatus )
	{
		List connectionPathList=null;
		ConnectionPath connPathUsed=null;
		Unit target=null;
		int userPort=0;
		String rip=null;
		int ENumber=0;
		
		try
		{
			connectionPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
			target =  uc.getTargetSideUnit();
		} catch (SQLException ex)
		{
			Logger.getLogger(LogEventCmd.class.getName()).log(Level.SEVERE, null, ex);
		}
		connPathUsed = (ConnectionPath)connectionPathList.get(0);
		long lControlUnitOid = connPathUsed.getUserSideSegment().getUserSideUnitId();		
        UnitStatus unitStatus = new UnitStatus(lControlUnitOid);
        unitStatus.setTarget(target);
        userPort = connPathUsed.getUserPort();
        int nType=connPathUsed.getUserSideSegment().getType();
        // these segment types address the port through the power device
        if(nType == 4 || nType == 11)
    	{
        	userPort=connPathUsed.getPowerDevicePortNumber();
    	}
        // The E number prefers the cascade port. A value of zero or less falls back to the chassis
        // target port, and a negative result becomes 0. For example, cascade 0 with chassis 3
        // gives 3, and cascade 0 with chassis -1 gives 0.
        ENumber=connPathUsed.getCascadePort();
    	
    	if(ENumber<=0)
    	{
    	  ENumber=connPathUsed.getChassisTargetPort();
    	}
    	if(ENumber < 0)
    	{
    	   ENumber = 0;
    	}
    	int connectorType=0;
    	// Type 12 for rdp; any other session type, vnc included, gets 13.
    	if(sessionType.equalsIgnoreCase("rdp"))
		{
    		connectorType=12;
		}
		else 
		{
			connectorType=13;
		}
		
		rip = connPathUsed.getRip();
        // The controller port fills both the third and the last constructor arguments.
        unitStatus.addConnectionStatus(new ConnectionStatus(
        		userPort,
        		ENumber ,
        		connPathUsed.getControllerPort(),
        		rip,
        		connectorType,
        		nSessionStatus,
        		connPathUsed.getControllerPort()));
        
        UnitStatusService.addHint(unitStatus);
	}
	
	/**
	 * Status hint for a unit with no connections. The unit is both the status owner and the
	 * target, the unit-level status is also set, and the single connection status has zero ports
	 * and a null rip.
	 */
	private void updateUnitStatus(Unit unit, String sessionType, int nSessionStatus )
	{
		UnitStatus unitStatus = new UnitStatus(unit.getOid());
        int connectorType=0;
		unitStatus.setTarget(unit);
		if(sessionType.equalsIgnoreCase("rdp"))
		{
			connectorType=12;
		}
		else 
		{
			connectorType=13;
		}
		unitStatus.setUnitStatus(nSessionStatus);
		unitStatus.addConnectionStatus(new ConnectionStatus(0,0,0,null,connectorType,nSessionStatus));
		
		UnitStatusService.addHint(unitStatus);
	}
}
