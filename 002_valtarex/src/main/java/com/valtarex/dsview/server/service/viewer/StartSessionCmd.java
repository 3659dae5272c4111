/*
 * Starts viewer sessions on units in reply to a request element. execute reads the request "type"
 * and hands off to a telnet, video, serial, virtual media, SSH or direct-command launcher, and
 * each launcher writes status, address, channels, certificates and keys into the reply element.
 * Video, serial, virtual media and direct-command requests all go through startSession, which
 * launches through the target unit's Nmm feature interfaces or through a connection path. SSH
 * requests take their own route through startSSHSession. The remote address and sub-tool type are
 * instance fields that every call to execute overwrites, and the helpers read them later in the
 * same call.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.sessionlaunch.Adsap2SessionInfo;
import com.valtarex.dsview.server.nmms.sessionlaunch.ExistingSessionInfo;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.ipv6proxy.IPv6ProxyService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionInfo;
import com.valtarex.dsview.server.service.nmm.SessionLaunchControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.SessionLaunchFeatureInterface;
import com.valtarex.dsview.server.service.proxy.ProxyService;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.mapping.ToolHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.socket.SSHHelper;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class StartSessionCmd extends UnitCmd {
	/**
	 * Loaded once when the class initialises; getInsecureCpsCcmApplianceCertificate uses it to
	 * sign the regenerated appliance certificates.
	 */
	private static final KeyPair KEY_PAIR = PKIHelper.getKeyPair();
	private static final String CLASS = "StartSessionCmd";
	/**
	 * Set at the start of execute; buildAdsap2SessionReply reads it to choose the proxy port for
	 * IPv6 clients.
	 */
	private InetAddress m_remoteAddress  = null;	
	/**
	 * Taken from the request's "sub-tooltype" child; startSession uses it through
	 * getLaunchSessionInfo to pick a connection path, and a null value makes that lookup return an
	 * empty map.
	 */
	private String m_szSubToolType;

	@Override
	public void execute(InetAddress remoteAddr, Element request, Element reply) {
		if(Trace.isTraceEnabled())
		{
			Trace.logInfo(CLASS + ":execute", "xml request: " + request.toString());
		}

		// Must be stored before any launcher runs, because buildAdsap2SessionReply reads the field
		// rather than a parameter.
		m_remoteAddress = remoteAddr;
		
		String szType = request.getAttribute("type");
		
		m_szSubToolType = XmlHelper.getChildValue(request, "sub-tooltype");
		
		// When no unit is found the method returns at once, so this class adds nothing to the
		// reply and no access is recorded.
		Unit unit = getUnit(request);
		
		if (unit == null) {
		    return;
		}
				
		// The oid string is the key later handed to UnitRecentlyAccessedHelper.touchOid.
		Long oid = new Long(unit.getOid());
		String szOid = String.valueOf(oid);
		// Telnet is dispatched before the target-right check below, so telnet requests never pass
		// through that check.
		if (szType.equalsIgnoreCase("telnet")) {
		    startTelnetSession(remoteAddr, request, reply);
            try 
            {
                // A database failure while recording the access is swallowed, so it never changes
                // a reply that has already been built.
                UnitRecentlyAccessedHelper.touchOid(szOid);
            } 
            catch (SQLException sqle) 
            {
            }		    
		    return;
		} 
			    
	    try 
	    {
	        // Users without target right 5 on the unit may continue only when the unit's Nmm is an
	        // NmmAddOn; otherwise the method returns with the reply untouched.
	        User user = User.getThreadUser();
	        if(!user.getTargetRights(unit).hasRight(5)) 
	        {
	            if(!(unit.getNmm() instanceof NmmAddOn))
	            {
	                return;
	            }
	        }
	    } 
	    catch (SQLException sqle) 
	    {
		    // A database failure during the rights check ends the request with no status written.
		    return;
	    }
	    
	    // Type names match case-insensitively; an unrecognised type runs no launcher, but the
	    // access is still traced and recorded below.
	    if (szType.equalsIgnoreCase("video")) {
            startVideoSession(remoteAddr, request, reply);
        } else if (szType.equalsIgnoreCase("serial")) {
            startSerialSession(remoteAddr, request, reply);
        } else if (szType.equalsIgnoreCase("virtualMedia")) {
            startVirtualMediaSession(remoteAddr, request, reply);
        } else if (szType.equalsIgnoreCase("ssh")) {
            startSSHSession(remoteAddr, request, reply);
        } else if (szType.equalsIgnoreCase("directCmd")) {
            startDirectCmdSession(remoteAddr, request, reply);
        }
		
		if(Trace.isTraceEnabled())
		{
			Trace.logInfo(CLASS + ":execute", "xml reply: " + reply.toString());
		}
		try 
		{
	        UnitRecentlyAccessedHelper.touchOid(szOid);
		} 
        catch (SQLException sqle) 
        {
        }
	}
	
    /**
     * The connect mode comes from "connect-mode" and defaults to 0; a non-numeric value throws
     * NumberFormatException out of this method. This launcher is the only one that passes a blade
     * number.
     */
    private void startVideoSession(InetAddress remoteAddr, Element request, Element reply) {
        UnitConnection unitConnection = getUnitConnection(request);
        if (unitConnection == null) {
            return;
        }		
        int nMode = 0;
        String szMode = XmlHelper.getChildValue(request, "connect-mode");
        if (szMode != null ) 
        {
            nMode = Integer.parseInt(szMode);
        }
        String bladeNo = getBladeNumber(request);
        // Type 0 is the same launch type that serial uses; the two differ only in the blade
        // number.
        startSession(remoteAddr, unitConnection, nMode, 0, bladeNo, reply);
    }
    
    /**
     * Parses the mode the same way as video but launches with type 3 and no blade number.
     */
    private void startVirtualMediaSession(InetAddress remoteAddr, Element request, Element reply) {
        UnitConnection unitConnection = getUnitConnection(request);
        if (unitConnection == null) {
            return;
        }       
        int nMode = 0;
        String szMode = XmlHelper.getChildValue(request, "connect-mode");
        if (szMode != null ) 
        {
            nMode = Integer.parseInt(szMode);
        }
        startSession(remoteAddr, unitConnection, nMode, 3, null, reply);
    }
    
    /**
     * Same as video except that no blade number is passed, so chassis blade selection in
     * startSession is skipped.
     */
    private void startSerialSession(InetAddress remoteAddr, Element request, Element reply) {
        UnitConnection unitConnection = getUnitConnection(request);
        if (unitConnection == null) {
            return;
        }
        int nMode = 0;
        String szMode = XmlHelper.getChildValue(request, "connect-mode");
        if (szMode != null ) 
        {
            nMode = Integer.parseInt(szMode);
        }
        startSession(remoteAddr, unitConnection, nMode, 0, null, reply);
    }

    /**
     * Launches with type 10, which in startSession skips the channel scan that can switch to the
     * web-based serial reply.
     */
    private void startDirectCmdSession(InetAddress remoteAddr, Element request, Element reply) {
        UnitConnection unitConnection = getUnitConnection(request);
        if (unitConnection == null) {
            return;
        }
        int nMode = 0;
        String szMode = XmlHelper.getChildValue(request, "connect-mode");
        if (szMode != null) {
            nMode = Integer.parseInt(szMode);
        }
        startSession(remoteAddr, unitConnection, nMode, 10, null, reply);
    }

	/**
	 * Resolves the appliance and target from "td-id", finds an Nmm supporting the SSH sub-tool,
	 * and launches through its SessionLaunch interface. Database and Nmm errors are logged, and
	 * the final check guarantees the reply carries a status.
	 */
	private void startSSHSession(InetAddress remoteAddr, Element request, Element reply) {
		try
		{
		    String szTarget = XmlHelper.getChildValue(request, "td-id");
		    String szSubToolType = XmlHelper.getChildValue(request, "sub-tooltype");

            int nSubToolType = -1;
		    // The sub-tool must have the form "SSH_<number>", for example "SSH_20" gives 20. Any
		    // other form leaves -1, which ends with status 5; a non-numeric suffix throws
		    // NumberFormatException, which is not caught here.
		    if (szSubToolType != null && szSubToolType.startsWith("SSH_")) {
	            nSubToolType = Integer.parseInt(szSubToolType.substring("SSH_".length()));
		    }
	        if (nSubToolType == -1)
			{
                XmlHelper.createChildValue(reply, "status", "5");
				return;
			}
	        
            // The same id is tried first as a UnitConnection and, when none exists, as a plain
            // Unit; a non-numeric td-id throws NumberFormatException.
            UnitConnection unitConnection = UnitConnection.find(Long.parseLong(szTarget));
            Unit applianceUnit = null;
            Unit targetUnit = null;
            if (unitConnection == null) 
            {
                applianceUnit = Unit.find(Long.parseLong(szTarget));
            } 
            else 
            {
                // For a connection, the user-side unit is preferred and the first controller on a
                // connection path is the fallback, which is the reverse of the order used in
                // startSession.
                applianceUnit = unitConnection.getUserSideUnit();
                if (applianceUnit == null) 
                {
                    applianceUnit = getControllerUnitFromConnection(unitConnection);
                }                   
                targetUnit = unitConnection.getTargetSideUnit();
            }
			if (applianceUnit == null) 
			{
				Trace.logInfo(CLASS + ":startSSHSession", "unit is null.");
				return;
			}
            // When the id named a unit rather than a connection, that unit serves as both
            // appliance and target.
            if (targetUnit == null) 
            {
                targetUnit = applianceUnit;
            }
			
			//this is just as a service. Obtain the ssh service from unit's table.
			if (nSubToolType == 20) {
				buildSshServiceReply(targetUnit, reply);
				return;
			}

			// connect mode requested by the client
			int nMode = 0;
            // Mode is parsed only after the service case above, because the service reply does not
            // depend on it.
            String szMode = XmlHelper.getChildValue(request, "connect-mode"); 
            if (szMode != null) 
    		{
            	nMode = Integer.parseInt(szMode);
    		}
            
			Nmm nmm = null;

			// find the Nmm that supports the requested tool
			if (targetUnit != null) 
			{				
				nmm = getNmmofTool(targetUnit, nSubToolType);
			} 
			else 
			{
				nmm = getNmmofTool(applianceUnit, nSubToolType);
			}

			if (nmm != null) {
                
                // mode: share -> virtual share
                if(nMode == 5 && getDomainSetting("vsShared",false) == true)
                {
                    nMode = 256;
                }
                else if(nMode == 6 && getDomainSetting("vsShared",false) == true)
                {
                    nMode = 257;
                }

				// When the Nmm has no SessionLaunch feature, nothing is written here and the final
				// check adds status 5.
				SessionLaunchFeatureInterface slfi = (SessionLaunchFeatureInterface) nmm.getFeatureInterface("SessionLaunch");
				if (slfi != null) {
					// The raw td-id string is passed on, together with the possibly remapped mode,
					// launch type 0 and the numeric sub-tool.
					SessionInfo si = slfi.launchSession(szTarget, nMode, 0, nSubToolType);
                    // Only status 0 together with an Adsap2SessionInfo gives a success reply;
                    // status 0 with any other kind of SessionInfo falls through to
                    // buildSessionFailureReply.
                    if(si.getStatus() == 0)
                    {
                        if(si instanceof Adsap2SessionInfo)
                        {
                            boolean bWebInit;
                            // The server's own "SystemServer" settings decide, through
                            // "sshPassWebInit", between a passthrough reply that points at this
                            // server and a direct reply that points at the appliance; a missing
                            // settings object counts as false.
                            Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), 
                                                                                DSViewServer.getThisServer(), 
                                                                                "SystemServer");

                            if (set == null) 
                            {
                                Trace.logInfo(CLASS + ":startSSHSession", "Settings object is null.");
                                bWebInit = false;
                            } 
                            else 
                            {
                                bWebInit = Boolean.parseBoolean(set.getProperty("sshPassWebInit", "false"));
                            }
                            
                            if (bWebInit == true) {
                                Trace.logInfo(CLASS + ":startSSHSession", "Detected that Web Based Serial Sessions is enabled.");
                                buildSshPassthruReply(targetUnit, applianceUnit, reply);
                            } else {
                            
                            	Trace.logInfo(CLASS + ":startSSHSession", "Detected that Web Based Serial Sessions is disabled.");
                            	buildAdsap2SessionReply(remoteAddr, (Adsap2SessionInfo) si, applianceUnit, targetUnit, reply);
                    		
                                // The viewer is registered only on the direct path, keyed by the
                                // connection oid, or by the appliance oid when td-id named a unit.
                                ViewerTracker vt = ViewerTracker.getInstance();
                    		    if (vt != null) {
                    				String szType = "serial";

                                    // The type becomes "3rdPartySerial" only when the user's own
                                    // "profile" settings have enable3rdParty exactly "true".
                                    User u = User.getThreadUser();
                                    Settings setProfile = Settings.findByOwnerAndTargetAndName(u, u, "profile");
                                    if ((setProfile != null) 
                                            && (setProfile.getProperties().getProperty("enable3rdParty", "false").equals("true"))) {
                                        szType = "3rdPartySerial";
                                    }
                    				
                                    if (unitConnection == null) {
                        		        vt.registerViewer(((Adsap2SessionInfo) si).getCertificate(), 
                        		                ("" + applianceUnit.getOid()),  
                        		                szType);
                                    } else {
                        		        vt.registerViewer(((Adsap2SessionInfo) si).getCertificate(), 
                        		                ("" + unitConnection.getOid()), 
                        		                szType);
                                    }
                    			}
                            }
							return;							
						}
					} 
					else if (si.getStatus() == 5 && unitConnection != null) 
					{
					    // On status 5 for a connection, mode 2 is retried as mode 0 and mode 3 as
					    // mode 1 through startSession with type 0; every other mode falls through
					    // to the failure reply.
					    switch (nMode) 
						{
							case 2:
							    startSession(remoteAddr, unitConnection, 0, 0, null, reply);
								return;
							case 3:
							    startSession(remoteAddr, unitConnection, 1, 0, null, reply);
								return;
						}
					}

					buildSessionFailureReply(si, applianceUnit, reply);
				} 
			}
			else 
			{
				Trace.logInfo(CLASS + ":startSSHSession", "unit's nmm is null!");
			}
		} 
		catch (SQLException sqle) 
		{
			Trace.logError(CLASS + ":startSSHSession", "DB Error", sqle);
		}
	    catch (NmmOperationException nmm) 
	    {
	        Trace.logError(CLASS + ":startSSHSession", "nmm Error", nmm);
		}
		
		// Covers the paths that returned nothing or threw, so the client always receives a status,
		// 5 by default.
		if(XmlHelper.getChildValue(reply, "status") == null)
		{
		    XmlHelper.createChildValue(reply, "status", "5");
		}
	}
	

	/**
	 * Maps the numeric tool type to its external name inside a transaction and returns the first
	 * of the unit's Nmms that ToolHelper says supports it. With no match it falls back to
	 * TypeUtil.getAOwnerNmm with 9 and the tool type; the finally block ends the transaction on
	 * every return.
	 */
	private Nmm getNmmofTool(Unit unit, int nToolType) {
        try {
            transaction.begin();

            String szToolType = TypeMapping.getTypeExtValue(transaction, TypeMapping.TOOL_TYPE, nToolType);
			if (unit != null && szToolType != null) {
                Nmm[] nmms = unit.getNmms();
            
                if (nmms != null) {
                    for (int nIndex=0; nIndex < nmms.length; nIndex++) {
                        Nmm nmm = nmms[nIndex];
                                                             
                        if(ToolHelper.isToolSupportedByNmm(szToolType, unit, nmm)) {
                            return nmm;
                        }
                    }
                }
			}
			// An unmapped tool type returns null without trying the fallback lookup.
			if (szToolType == null)
				return null;

            Nmm nmm = TypeUtil.getAOwnerNmm(transaction, 9, nToolType);
            return nmm;
        } catch (SQLException sqle) {
            Trace.logError("SshLaunchAction:getNmmofTool", sqle.getMessage());
            // The transaction is marked rollback-only before the finally block ends it, and the
            // caller receives null.
            transaction.setRollbackOnly(); 
            return null;
        } finally {
            transaction.end();
        }
    }

	/**
	 * Returns the first of the unit's Nmms whose ToolInterface reports the named tool as
	 * supported, or null. Nmms without the isToolSupported method, without an interface, or with
	 * empty unit info are skipped.
	 */
	private Nmm getNmmofTool(Unit unit, String szToolType) {
        Nmm theNmm = null;
        Nmm[] nmms = unit.getNmms();
        
        if (nmms != null) {
            for (int i=0; i < nmms.length; i++)
			{
                Nmm aNmm = nmms[i];
                
                if(NmmInterfaceHelper.isMethodSupported(aNmm, "ToolInterface", "isToolSupported")) {
                                                     
	                ToolInterface ti = NmmInterfaceHelper.getToolInterface(aNmm);
                    Map unitInfoMap = (new NmmUnitInfo(aNmm, unit)).getData();
					try 
					{
						if (ti != null && !unitInfoMap.isEmpty() && ti.isToolSupported(szToolType, unitInfoMap)) 
						{
							theNmm = aNmm;
                            return theNmm;
                        }
                    } catch (DSViewException de) {
                        // A failing Nmm is only logged, and the loop goes on to the next one.
                        Trace.logError("SshLaunchAction:getNmmofTool", aNmm + " caught" + " exception " + de.getMessage());
                    }
                }
            }
        }
        return theNmm;
    }

	/**
	 * Builds a fixed telnet reply with status 0, no connect possibilities, the user's special
	 * rights and an unencrypted channel on the unit's telnet port.
	 */
	private void startTelnetSession(InetAddress remoteAddr, Element request, Element reply) {
        // The unit is looked up again from the request rather than handed over by execute.
        Unit unit = getUnit(request);
		if (unit == null) {
		    return;
		}
		
		XmlHelper.createChildValue(reply, "status", "0");
		XmlHelper.createChildValue(reply, "connect-possibilities", "0");
		XmlHelper.createChildValue(reply, "special-rights", "" + getSpecialRights(User.getThreadUser(), unit));

		Element channel = XmlHelper.createChildElement(reply, "channel");
		channel.setAttribute("type", "telnet");
		XmlHelper.createChildValue(channel, "encrypted", "false");

        boolean bProxy = false;
        InetAddress appAddr = null;
        try
        {
            // A failed name lookup is only logged; the reply below still carries the stored
            // address string.
            appAddr = InetAddress.getByName(unit.getIpAddress());
        }
        catch (UnknownHostException uhe)
        {
            Trace.logError(CLASS + ":startTelnetSession", "Unknown Appliance Address", uhe);
        }

		XmlHelper.createChildValue(reply, "address", unit.getIpAddress());
		XmlHelper.createChildValue(channel, "port", "" + unit.getTelnetPort());
	}
	
	/**
	 * Returns "1" unless the appliance has no SessionLaunch interface, that interface reports
	 * "apcp" as unsupported, or the check throws; each of those three cases gives "0".
	 */
	private String hasApcp(Unit unitAppliance) {
	    String szHasApcp = "1";
		try 
		{
            SessionLaunchFeatureInterface slfi = getSessionLaunchFeatureInterface(unitAppliance);
            if (slfi == null) 
                {
                    szHasApcp = "0";
                } 
            else if (slfi.isOperationNotSupported(unitAppliance, "apcp")) 
            {
            	szHasApcp = "0";
            }
				
		} 
		catch (NmmOperationException noe) 
		{
		    Trace.logInfo(CLASS + ":hasApcp", "Unable to determine whether APCP is not supported from NMM");
		    szHasApcp = "0";
		}
        return szHasApcp;
    }
	
	/**
	 * Builds a bit mask from domain rights, target rights and domain settings. For example, domain
	 * right 12, target right 7 and default settings give 1+4+8+32 = 45. A database error returns
	 * the bits gathered up to that point.
	 */
	private int getSpecialRights(User user, Unit unit) {
		int nSpecialRights = 0;
		try 
		{
			//check blind right
			if (user.getDomainRights().hasRight(12) ) {
				nSpecialRights |= 1; //bViewBlind
				nSpecialRights |= 4; //bViewUsersWithBlind
			} else if (user.getDomainRights().hasRight(5)) {
				nSpecialRights |= 4; //bViewUsersWithBlind
			} else  if (getDomainSetting("vsViewIdentity", false) == true) { //check for virtual sessions
				nSpecialRights |= 4; //bViewUsersWithBlind
			}
			
			if (user.getTargetRights(unit).hasRight(7)) {
			    nSpecialRights |= 8; //bKvmPowerPlus
			}

			if (user.getTargetRights(unit).hasRight(8)) {
				nSpecialRights |= 16; //bKvmClearLogs
			}
			
			if (user.getTargetRights(unit).hasRight(6)) {
				// Bit 2 needs target right 6 and also at least one connection of type 3 that has
				// this unit on its target side.
				int nCnt = UnitConnection.count("m_lTargetSideUnitId = ? AND m_nType = ?",
								new Object[] {
												unit,
												new Integer(3)
												});

				if(nCnt > 0) {
					nSpecialRights |= 2;  //bKvmTargetAccess
				}
			}
			
			// scAllowed defaults to true, so bit 32 is set unless the domain setting is present
			// and is neither "on" nor "true".
			if(getDomainSetting("scAllowed", true) == true) {
			    //check for SC allowed
				nSpecialRights |= 32; //bSCAllowed
			}
			
			if(getDomainSetting("scAutomap", false) == true) {
				//check for SC Auto-map Lock
				nSpecialRights |= 64; //bSCAutoMapLock
			}
		}
        catch (SQLException sqle)
        {
            Trace.logError(CLASS + ":getSpecialRights", "DB Error", sqle);            
        }		
		return nSpecialRights;
	}
    
	/**
	 * Launches a session for a connection and writes the reply. It prefers the target Nmm's
	 * SessionLaunchControl feature; otherwise it checks rights, picks a connection path, launches
	 * through that path's SessionLaunch feature, then builds a success, passthrough or failure
	 * reply. Anything that leaves no status gets status 5.
	 */
	private void startSession(InetAddress remoteAddr, UnitConnection unitConnection, 
							  int nMode, int nType, String bladeNo, Element reply) 
	{
		try
		{
			Unit unitTarget = unitConnection.getTargetSideUnit();
			// The appliance is the first controller found on a connection path, with the user-side
			// unit as the fallback.
			Unit unitAppliance = getControllerUnitFromConnection(unitConnection);
            if (unitAppliance == null) 
            {
                unitAppliance = unitConnection.getUserSideUnit();
            }

			if (unitTarget != null) // otherwise a ghost connection
			{
				Nmm nmm = unitTarget.getNmm();
				if (nmm != null) // otherwise a ghost unit
				{
		            // mode: share -> virtual share
		            // mode: private share -> private virtual share
		            if(nMode == 5 && getDomainSetting("vsShared",false) == true)
		            {
		                nMode = 256;
		            }
		            else if(nMode == 6 && getDomainSetting("vsShared",false) == true)
		            {
		                nMode = 257;
		            }		    
					SessionInfo si = null;
			        // When SessionLaunchControl exists it handles the whole launch, and the rights
			        // check and path selection below are skipped.
			        SessionLaunchControlFeatureInterface slcfi = (SessionLaunchControlFeatureInterface) nmm.getFeatureInterface("SessionLaunchControl");
		            if (slcfi != null)
		            {
		                si = slcfi.launchSession(unitConnection, nMode, nType);
		            }
		            else
		            {
			            try
			            {
			                boolean hasRights = false;
		                    Unit unit = unitConnection.getTargetSideUnit();
		                    // For a chassis, a blade number that matches no mapping's connection
		                    // id is cleared, so rights are then checked on the chassis itself.
		                    if(unit != null && unit.isChassis() && bladeNo != null) {
		                        List<UnitConnection> conns = unit.getTargetSideUnitMappings();
		                        boolean bFound = false;
		                        for(UnitConnection uc : conns) {
		                            uc.getTargetSideUnit();
		                            if(uc.getConnectionId().equals(bladeNo)) {
		                                bFound = true;
		                            }
		                        }
		                        if(!bFound) {
		                            bladeNo = null;
		                        }
		                    }
			                // Rights come from the blade whose connection id matches; if several
			                // mappings match, the last one decides.
			                if (unit != null && unit.isChassis() && bladeNo != null)
			                {
			                    List<UnitConnection> conns = unit.getTargetSideUnitMappings();
			                    for(UnitConnection uc : conns)
			                    {
			                        Unit blade = uc.getTargetSideUnit();
			                        if(uc.getConnectionId().equals(bladeNo))
			                        {
			                            hasRights = User.getThreadUser().getTargetRights(blade).hasRight(5);
			                        }
			                    }
			                }
		                    else if (unit != null)
		                    {
		                        hasRights = User.getThreadUser().getTargetRights(unit).hasRight(5);
		                    }
			                
			                // Without target right 5 no launch is tried, si stays null, and the
			                // method ends with status 5.
			                if(hasRights) 
			                {
			                    User.getThreadUser().getEffectivePreemptionLevel();
			                	User.getThreadUser().getDomainRights().hasRight(12);
			                	
			                	ConnectionPath cp = null;
			                	SessionLaunchFeatureInterface slfi = null;
			                	// A path whose Nmm supports the sub-tool is preferred; failing
			                	// that, the first path that offers any SessionLaunch interface is
			                	// used.
			                	List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);
			                	Map sessionInfoMap = getLaunchSessionInfo(list, m_szSubToolType);
			                	if(sessionInfoMap.isEmpty()) 
			                	{
			            			Iterator iter = list.iterator();
			                    	while (iter.hasNext()) 
			                    	{
			            				ConnectionPath aCp = (ConnectionPath) iter.next();
			            				SessionLaunchFeatureInterface aslfi = (SessionLaunchFeatureInterface) 
		                            											ConnectionPathHelper.getFeatureInterface(aCp, "SessionLaunch");
			        					if(aslfi != null) 
			        					{
			        						cp = aCp;
			        						slfi = aslfi;
			                    			break;													
			        					}
			        				}
			                	} else {
			        				cp = (ConnectionPath) sessionInfoMap.get(CONNECTION_PATH_KEY);
			        				slfi = (SessionLaunchFeatureInterface) sessionInfoMap.get(SESSION_LAUNCH_FEATURE_INTERFACE_KEY);
			                	}
			
			        			try 
			        			{
			        				if (slfi != null)
			        				{
			        					// Path-based launches pass -1 as the sub-tool, unlike
			        					// startSSHSession, which passes the parsed number.
			        					si = slfi.launchSession(cp, nMode, nType, -1);
			        				}
			        			}
			        			catch(NmmOperationException noe)
			        			{
			        				// A failed launch is only logged; si stays null and the final
			        				// check writes status 5.
			        				Trace.logError(CLASS + ":startSession", "Nmm Operation Exception", noe);	
			        			}
			                }
			            }
			            catch (SQLException sqle)
			            {
			                Trace.logError(CLASS + ":startSession", "Database Failure", sqle);  
			            }
		            }
					if(si != null) 
					{
					    boolean bSerial = false;
					    if(si.getStatus() == 0) 
						{
							if (si instanceof Adsap2SessionInfo) 
							{
							    // The channel scan is skipped for direct-command launches and for
							    // connections of type 1, so those never switch to the passthrough
							    // reply.
							    if(nType != 10 && unitConnection.getType() != 1) { //comparing with NMM enum
		                            Adsap2SessionInfo a2si = (Adsap2SessionInfo) si;

		                            Iterator iter = a2si.getChannels().entrySet().iterator();
		                            while (iter.hasNext()) 
		                            {
		                                Map.Entry me = (Map.Entry) iter.next();
		                                String szChannelType = (String) me.getKey();

		                                if (szChannelType.equals("serial")) 
		                                {
		                                    szChannelType = "serial";
		                                    bSerial = true;
		                                }
		                            }

		                            Settings setSsh = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), 
		                                                                                   DSViewServer.getThisServer(), 
		                                                                                   "SystemServer");
		                            boolean bWebInit;

		                            if (setSsh == null) 
		                            {
		                                Trace.logInfo(CLASS, "Settings object is null.");
		                                bWebInit = false;
		                            } 
		                            else 
		                            {
		                                bWebInit = Boolean.parseBoolean(setSsh.getProperty("sshPassWebInit", "false"));
		                            }

		                            // The passthrough reply needs both the server setting and at
		                            // least one channel keyed "serial".
		                            if (bWebInit == true && bSerial == true) 
		                            {
		                                Trace.logInfo(CLASS, "Detected that Web Based Serial Sessions is enabled.");
		                                buildSshPassthruReply(unitTarget, unitAppliance, reply);
		                                return;
		                            }
		                        }

		                        // Reached whenever no passthrough reply was sent, including when
		                        // the check above was skipped.
		                        Trace.logInfo(CLASS, "Detected that Web Based Serial Sessions is disabled.");
		                        buildAdsap2SessionReply(remoteAddr, (Adsap2SessionInfo) si, unitAppliance, unitTarget, reply);

		                        ViewerTracker vt = ViewerTracker.getInstance();
		                        // Viewers launched in mode 7 are never registered with the
		                        // tracker.
		                        if ((nMode != 7) 
		                                && (vt != null)) 
		                        {
		                            String szType = "serial";

		                            // Type 1 connections register as "video"; all others register
		                            // as "serial", or as "3rdPartySerial" when the user's profile
		                            // enables it.
		                            if (unitConnection.getType() == 1) 
		                            {
		                                szType = "video";
		                            } 
		                            else 
		                            {
		                                User u = User.getThreadUser();
		                                Settings set = Settings.findByOwnerAndTargetAndName(u, u, "profile");

		                                if (set != null && set.getProperties().getProperty("enable3rdParty", "false").equals("true")) 
		                                {
		                                    szType = "3rdPartySerial";
		                                }
		                            }

		                            vt.registerViewer(((Adsap2SessionInfo) si).getCertificate(), "" + unitConnection.getOid(), szType);                                
		                        }

		                        return;
							}
						} 
						else if (si.getStatus() == 5) 
						{
							// Mode 2 is retried as 0 and mode 3 as 1, keeping the type and blade
							// number. The retry cannot recurse again, because modes 0 and 1 match
							// no case.
							switch (nMode) 
							{
								case 2:
									startSession(remoteAddr, unitConnection, 0, nType, bladeNo, reply);
									return;
								case 3:
									startSession(remoteAddr, unitConnection, 1, nType, bladeNo, reply);
									return;
							}
						}
						
						// Reached for any non-zero status other than the retried cases, and for
						// status 0 with a SessionInfo that is not an Adsap2SessionInfo.
						buildSessionFailureReply(si, unitAppliance, reply);
					}
				}
			}
		} 
		catch (SQLException sqle) 
		{
            // Any database error in the launch is logged here, and the status fallback below still
            // runs.
            Trace.logError(CLASS + ":getSpecialRights", "DB Error", sqle);            
		}
		
        if(XmlHelper.getChildValue(reply, "status") == null)
        {
            XmlHelper.createChildValue(reply, "status", "5");
        }	    
	}
	
	/**
	 * Map keys for the result of getLaunchSessionInfo.
	 */
	static final String CONNECTION_PATH_KEY = "cpkey";
	static final String SESSION_LAUNCH_FEATURE_INTERFACE_KEY = "slfikey";
	/**
	 * Locates the Nmm and connection path pair that supports the sub tool type
	 * If no Nmm supports the subtool type it means this is not a base Nmm call
	 * and we just return an empty Map.
	 * @param connectionPath
	 * @param szSubToolType
	 * @return Map of key->ConnectionPath object (use CONNECTION_PATH_KEY)
	 *  			, key->SessionLaunchFeatureInterface object (use SESSION_LAUNCH_FEATURE_INTERFACE_KEY)
	 * @throws SQLException
	 */
	private Map getLaunchSessionInfo(List connectionPath, String szSubToolType) throws SQLException
	{
		// Filled only when a match is found; every other outcome returns the shared immutable
		// empty map.
		Map connInfoMap = new HashMap();
		if (szSubToolType == null) {
			return Collections.EMPTY_MAP;
		}
		Iterator iter = connectionPath.iterator();
		while (iter.hasNext()) 
		{
			// Paths are checked in list order, and the first one that passes all three checks
			// below wins.
			ConnectionPath cp = (ConnectionPath) iter.next();
			Unit unitTarget = cp.getTargetSideUnit();
			if (unitTarget != null)
			{
				Nmm toolNmm = getNmmofTool(unitTarget, szSubToolType);
				if (toolNmm!= null) {
					// The Nmm that supports the tool must also be one of the Nmms of the path's
					// last controller, as isSessionLaunchNmm checks.
					if (isSessionLaunchNmm(cp, toolNmm)) 
                    {
                        SessionLaunchFeatureInterface sli = (SessionLaunchFeatureInterface) toolNmm.getFeatureInterface("SessionLaunch");
                        if (sli != null)
                        {
							connInfoMap.put(CONNECTION_PATH_KEY,cp);
							connInfoMap.put(SESSION_LAUNCH_FEATURE_INTERFACE_KEY,sli);
                            return connInfoMap;
                        }                    
					}
				}
			}
		}
		return Collections.EMPTY_MAP;
	}

	
	/**
	 * Compares the tool Nmm's "uniqueId" with those of the Nmms on the controller at the path's
	 * last level; true on the first equal id, false when there is no controller or no match.
	 */
	private boolean isSessionLaunchNmm(ConnectionPath cp, Nmm toolNmm) throws SQLException
	{
		int nLastLevel = cp.getLength() - 1;
		String szToolNmmUniqueId = toolNmm.getId("uniqueId");
		Unit unitController = cp.getControllerUnit(nLastLevel);
		if(unitController != null) 
        {
			Nmm[] nmms = unitController.getNmms();
			if(nmms != null) 
			{
				for(int i=0; i < nmms.length; i++)
				{
					Nmm nmm = nmms[i];
					if(nmm.getId("uniqueId").equals(szToolNmmUniqueId))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes a direct session reply: address (unless proxied), one channel element per session
	 * channel, certificates, private key, APCP flag and rights. Status 0 is added last, so an
	 * early return leaves the reply without a success status.
	 */
	private void buildAdsap2SessionReply(InetAddress remoteAddr, Adsap2SessionInfo si, Unit unitAppliance, Unit unitTarget, Element reply) throws SQLException
	{
        User user = User.getThreadUser();
		Unit unit = si.getUnit();
        Map lookupUnit = new HashMap();
        lookupUnit.put("AvctOid",unit.getOid()+"");			
        // When a dial-up session exists for the unit and supplies only a remote IP, that IP
        // replaces the unit's address for the rest of this reply.
        Map dialupInfo = DialupService.isDialupSessionAvailable(lookupUnit);
        			
        if (dialupInfo.containsKey("AvctUnitModemSessionRemoteIp") && !dialupInfo.containsKey("AvctAddress"))
            unit.setIpAddress(dialupInfo.get("AvctUnitModemSessionRemoteIp").toString());
		boolean bProxy = false;
		try {
		    // Proxying is decided from the client address and the appliance address together; an
		    // unresolvable appliance address ends the reply before anything is written.
		    bProxy = ProxyService.shouldProxy(remoteAddr, InetAddress.getByName(unit.getIpAddress()));
		} catch (UnknownHostException uhe) {
            Trace.logError(CLASS + ":buildAdsap2SessionReply", "Unable to find appliance", uhe);
            return;
		}
		boolean bSerial = false;		
        if (!bProxy) {
            XmlHelper.createChildValue(reply, "address", unit.getIpAddress());
        }
		
		Iterator iter = si.getChannels().entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry me = (Map.Entry) iter.next();
			String szChannelType = (String) me.getKey();
			Adsap2SessionInfo.Channel channel = (Adsap2SessionInfo.Channel) me.getValue();

			// Only video, virtualMedia, km and serial are accepted; any other channel key stops
			// building the reply with no status.
			if (szChannelType.equals("video")) 
			{
				szChannelType = "video";
			} 
			else if (szChannelType.equals("virtualMedia")) 
			{
				szChannelType = "virtualMedia";
			} 
			else if (szChannelType.equals("km")) 
			{
				szChannelType = "km";
			} 
			else if (szChannelType.equals("serial")) 
			{
				szChannelType = "serial";
                // Once a serial channel has been seen, the flag stays set for every later channel.
                bSerial = true;
			}
			else
			{
                Trace.logError(CLASS + ":buildAdsap2SessionReply", "Error Unknown Channel Type: " + szChannelType);
                return;
			}
			Trace.logInfo(CLASS + ":buildAdsap2SessionReply", " szChannelType = " + szChannelType);
			Certificate cert = unit.getCertificate();
			if (cert == null) 
			{
				Trace.logError(CLASS + ":buildAdsap2SessionReply", "Appliance has no certificate. Unit: " + unit);
				return;
			}
			
            if(bSerial)
            {
                Nmm applianceNmm = unitAppliance.getNmm();
                if (applianceNmm == null) 
                {
                    Trace.logError(CLASS + ":buildAdsap2SessionReply", "Unable to retrieve Nmm from unit. Unit: " + 
                                                                       unitAppliance);
                    return;
                }            
            
                // For serial channels the appliance certificate may be regenerated first, so that
                // the "ma-cert" below carries the extra extension.
                getInsecureCpsCcmApplianceCertificate(cert, applianceNmm);                    
            }            

            // An "ma-cert" element is added once per channel, not once per reply.
            XmlHelper.createChildValue(reply, "ma-cert", StringUtilities.encodeAsBase64(cert.getCertificate()));
			
			Element channelElem = XmlHelper.createChildElement(reply, "channel");
			channelElem.setAttribute("type", szChannelType);
			XmlHelper.createChildValue(channelElem, "encrypted", channel.isEncrypted() + "");
			if (bProxy) 
			{
				InetSocketAddress isa = new InetSocketAddress(unit.getIpAddress(), channel.getPort());
				// Each proxied channel gets its own proxy session for the appliance address and
				// channel port, and the client is given the proxy id and the proxy port instead of
				// the real port.
				long lSessionId = ProxyService.createSession(isa);
				XmlHelper.createChildValue(channelElem, "proxy-id", "" + lSessionId);
				int nProxyPort = IPv6ProxyService.getProxyProxyPort();
				// IPv6 clients use the IPv6 proxy port when one is configured
				if ((m_remoteAddress instanceof Inet6Address)
						&& (nProxyPort != 0))
				{
					XmlHelper.createChildValue(channelElem, "port", "" + nProxyPort);
				}
				else
				{
					XmlHelper.createChildValue(channelElem, "port", "" + ProxyService.getPort());
				}
			} 
			else 
			{
				XmlHelper.createChildValue(channelElem, "port", "" + channel.getPort());
			}
		}
		
		try
		{
			XmlHelper.createChildValue(reply, "session-cert", StringUtilities.encodeAsBase64(si.getCertificate().getEncoded()));
		}
		catch (CertificateException ce)
		{
			Trace.logError(CLASS  + ":buildAdsap2SessionReply", "Unable to encode Adsap2 Certificate", ce);
			return;
		}
		XmlHelper.createChildValue(reply, "session-private-key", StringUtilities.encodeAsBase64(si.getPrivateKey().getEncoded()));
		// Rights are computed for the target unit, while the APCP flag is taken from the
		// appliance.
		String szSpecialRights = "" + getSpecialRights(user, unitTarget);
		XmlHelper.createChildValue(reply, "has-apcp", hasApcp(unitAppliance));
		XmlHelper.createChildValue(reply, "special-rights", szSpecialRights);
		XmlHelper.createChildValue(reply, "connect-possibilities", "0");
		XmlHelper.createChildValue(reply, "status", "0");
	}
	
	/**
	 * Builds an SSH service reply that connects straight to the target unit. The port defaults to
	 * 22 and is replaced by the first SSH service found for the unit. Service lookup errors are
	 * rethrown after the transaction is marked rollback-only.
	 */
	private void buildSshServiceReply(Unit unitTarget, Element reply) throws SQLException
	{
	    User user = User.getThreadUser();
	    
        String szSshPort = "22";

		List unitServicesList;
		
        try {
            transaction.begin();
            
            unitServicesList = Service.getServicesByUnit(transaction, unitTarget);
        } catch (SQLException sqle) {
            Trace.logError(CLASS + ":buildSshServiceReply", "Failed to get services: " + sqle);
            transaction.setRollbackOnly(); 
            throw sqle;
        } finally {
            transaction.end();
        }
        Iterator iter = unitServicesList.iterator();
        while (iter.hasNext())
        {
            Service service = (Service) iter.next();
            if (service.isSsh()) 
            {
                szSshPort = (new Integer(service.getTcpPort())).toString();
                Trace.logInfo(CLASS + ":buildSshServiceReply", "ssh port configured = " + szSshPort);
                break;
            }
        }
        String ipAddress = unitTarget.getIpAddress();
        String szUsernameAndUnit = user.getName();

        XmlHelper.createChildValue(reply, "address", ipAddress);
        
        // Both names refer to the same Certificate object, the one found with a null owner; its
        // key pair signs a new certificate whose common name is the user name, which then replaces
        // the stored X.509 certificate on that object.
        Certificate bcert = Certificate.findByOwner((DSViewServer) null);            
        Certificate acert = bcert;
        KeyPair pair = new KeyPair(bcert.getX509Certificate().getPublicKey(), bcert.getPrivateKey());        
        String szDN = "CN=" + szUsernameAndUnit;
        acert.setX509Certificate(PKIHelper.generateCertificate(szDN, pair));

        try 
        {
			String unitName = unitTarget.getName();
			int port = new Integer(szSshPort).intValue();
            // The "ma-cert" is the SSH server's public key certificate for the unit's name,
            // address and port; an encoding failure is logged and the element is left out.
            String s64 = StringUtilities.encodeAsBase64(SSHHelper.getSshServerPubKeyCertificate(unitName, ipAddress, port).getEncoded());
            XmlHelper.createChildValue(reply, "ma-cert", s64);
        } 
        catch (CertificateEncodingException ex) 
        {
        	Trace.logError(CLASS + ":buildSshServiceReply", "Unable to encode certificate", ex);
        }
        
        Element channelElem = XmlHelper.createChildElement(reply, "channel");
        channelElem.setAttribute("type", "serial");
        XmlHelper.createChildValue(channelElem, "encrypted", "true");
        XmlHelper.createChildValue(channelElem, "port", szSshPort);
        
        XmlHelper.createChildValue(reply, "session-cert", StringUtilities.encodeAsBase64(acert.getCertificate()));
        XmlHelper.createChildValue(reply, "session-private-key", StringUtilities.encodeAsBase64(acert.getPrivateKey().getEncoded()));
        
        XmlHelper.createChildValue(reply, "status", "0");
	}
	
    /**
     * Builds a passthrough reply that points the client at this server's host name and the
     * "sshPort" from its SystemServer settings, defaulting to "4122". The same generated
     * certificate is sent as both "ma-cert" and "session-cert".
     */
    private void buildSshPassthruReply(Unit unitTarget, Unit unitAppliance, Element reply) throws SQLException {
        User user = User.getThreadUser();
        
        // For example, user u1 in domain D1 and target t1 in domain D2 give "D1/u1:D2/t1:Ackno".
        String szUsernameAndUnit = user.getDomain().getName() + "/" + user.getName() 
        							+ ":" + unitTarget.getDomain().getName() + "/" + unitTarget.getName()
									+ ":" + "Ackno";
		try {
			XmlHelper.createChildValue(reply, "address",
					DSViewServer.getThisServerHost().getHostName());
		} catch (UnknownHostException ex) {
			// A failed host lookup is only logged, and the reply goes on without an address.
			Trace.logError(CLASS + ":buildSshPassthruReply", "Got UnknownHostException: " + ex);
		}
        
        Certificate bcert = Certificate.findByOwner((DSViewServer) null);            
        Certificate acert = bcert;
        KeyPair pair = new KeyPair(bcert.getX509Certificate().getPublicKey(), bcert.getPrivateKey());        
        String szDN = "CN=" + szUsernameAndUnit;
        acert.setX509Certificate(PKIHelper.generateCertificate(szDN, pair));

        XmlHelper.createChildValue(reply, "ma-cert", StringUtilities.encodeAsBase64(acert.getCertificate()));
        
        Element channelElem = XmlHelper.createChildElement(reply, "channel");
        channelElem.setAttribute("type", "serial");
        XmlHelper.createChildValue(channelElem, "encrypted", "true");
        
        Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
        String szSshPort = set.getProperty("sshPort", "4122");
        
        XmlHelper.createChildValue(channelElem, "port", szSshPort);
        
        
        XmlHelper.createChildValue(reply, "session-cert", StringUtilities.encodeAsBase64(acert.getCertificate()));
        XmlHelper.createChildValue(reply, "session-private-key", StringUtilities.encodeAsBase64(acert.getPrivateKey().getEncoded()));
        XmlHelper.createChildValue(reply, "status", "0");
    }
	
	/**
	 * This pulls the BubbleBabble value from the CPS/CCM appliance and stores it in the Appliance Certificate
	 * @param cert
	 * @param nmm
	 * @throws SQLException
	 */
	private void getInsecureCpsCcmApplianceCertificate(Certificate cert, Nmm nmm) throws SQLException {
        String oidKey = null;
		
        // Only Nmms whose productFamily ids include "7", "19" or "20" are handled; for any other
        // family, or no family at all, the certificate is left as it is.
        Set productFamilySet = nmm.getIds("productFamily");
        if (productFamilySet == null || productFamilySet.isEmpty())
        {
            return;
        }
        
        if(productFamilySet.contains("7"))
        {
            oidKey = "cpsSSHHostKeyBB"; 
        }   
        else if (productFamilySet.contains("19") 
                    || productFamilySet.contains("20"))
        {
            oidKey = "ccmSSHHostKeyBB";
        }
        else
        {
            return;
        }

        // The MIB node name chosen above is turned into its dotted OID, which serves both as the
        // certificate extension id and, by name, as the value fetched from the appliance.
        String szOid = MibNode.getRoot().findDescendent(oidKey).getOid().getStringValue();                
        X509Certificate xcert = cert.getX509Certificate();
        
        // The appliance is queried only when the certificate lacks that extension, so an already
        // regenerated certificate is kept.
        if(xcert.getExtensionValue(szOid) == null) 
        {
            Trace.logInfo("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Appliance Has No BubbleBabble");
            ThreadAsmpSession session = null;
            String szBubbleBabble = "";
            Object key = AsmpConnPoolKeyFactory.createKey(cert.getUnit());
            try 
            {
                // A session is borrowed from the connection pool using a key built from the
                // certificate's unit; any failure is logged and the value stays the empty string.
                session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
                AsmpMibAccess ama = new AsmpMibAccess(session);
                
                szBubbleBabble = (String) ama.get(oidKey);
                
            } 
            catch (Exception e) 
            {
                Trace.logError("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Failed Get BubbleBabble", e);         
            } 
            finally 
            {
                try 
                {
                    // The session is handed back to the pool in every case, including when
                    // borrowing failed and it is still null.
                    AsmpConnectionPool.getInstance().returnObject(key, session);
                } 
                catch (Exception e) 
                {
                    Trace.logError("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Failed To Return ASMP Connection", e);              
                }
            }
            
            Map map = new HashMap();
            map.put(szOid, szBubbleBabble);
            
            Trace.logInfo("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Got BubbleBabble: " + szBubbleBabble);
            // The replacement certificate has the unit name as its common name, is signed with
            // KEY_PAIR and carries the fetched value under that OID, even when the value is empty.
            cert.setX509Certificate(PKIHelper.generateCertificate("CN=" + cert.getUnit().getName(), KEY_PAIR, map));
        }
    }	
	 
	/**
	 * Writes the launch status (5 when si is null) and the rights for the appliance. For an
	 * existing session it also adds the connect possibilities and, when rights bit 4 is set, the
	 * current user's name.
	 */
	private void buildSessionFailureReply(SessionInfo si, Unit unitAppliance, Element reply) throws SQLException
	{
		int nStatus = (si == null) ? 5 : si.getStatus();
		XmlHelper.createChildValue(reply, "status", "" + nStatus);
		int nRights = getSpecialRights(User.getThreadUser(), unitAppliance);
		XmlHelper.createChildValue(reply, "special-rights", ""+nRights);
					
		if (si instanceof ExistingSessionInfo) 
		{
			int nModes = 0;
			ExistingSessionInfo esi = (ExistingSessionInfo) si;

			// Session state bit 1 clear allows sharing (2); bit 2 clear plus domain right 12 adds
			// 4; a preemption level at least equal to the session's adds 1. For example, state 0,
			// right 12 and equal levels give 7.
			int nSessionState = esi.getSessionState();
			if((nSessionState & 1) == 0)
			{
				nModes |= 2; //bShareOk
			}
			if ((nSessionState & 2) == 0)
			{
				if (User.getThreadUser().getDomainRights().hasRight(12))
				{
					nModes |= 4; //bPrivConnectSub4
				}
			}

			int nPreemptionLevel = User.getThreadUser().getEffectivePreemptionLevel();
			if(nPreemptionLevel >= esi.getPreemptionLevel()) {
				nModes |= 1;  //bPrivConnectSub1
			}
			
			XmlHelper.createChildValue(reply, "connect-possibilities", "" + nModes);
			

			if((nRights & 4) != 0) 
			{
	            String szUserName = esi.getUsername();
	            // An empty session username is replaced by the localized "appliance.local.user"
	            // text.
	            if(szUserName.length()==0) 
	            {
	                szUserName = DSViewI18n.getResourceBundle().getString("appliance.local.user");
	            }
				XmlHelper.createChildValue(reply, "username", szUserName);
			} 
			else 
			{
			    XmlHelper.createChildValue(reply, "username", "");
			}
		}		
	}
	
    /**
     * Returns the SessionLaunch interface of the appliance's Nmm, or null when the unit or its Nmm
     * is null.
     */
    private SessionLaunchFeatureInterface getSessionLaunchFeatureInterface(Unit unitAppliance) 
    {    
    	SessionLaunchFeatureInterface slfi = null;
        
        if (unitAppliance != null)
        {
            Nmm nmm = unitAppliance.getNmm();
            
            if (nmm != null) 
            {
                slfi = (SessionLaunchFeatureInterface) nmm.getFeatureInterface("SessionLaunch");
            }                       
        }
                
        return slfi;
    }

    /**
     * Returns the first controller unit found while walking the connection paths in order; no
     * controller, or a database error (logged), gives null.
     */
    private Unit getControllerUnitFromConnection(UnitConnection uc) {
        try {
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
            Iterator iter = list.iterator();
            
            while(iter.hasNext()) {
                ConnectionPath cp = (ConnectionPath) iter.next();
                Unit unitController = ConnectionPathHelper.getFirstControllerUnit(cp);
                
                if(unitController != null) {
                    return unitController;
                }                    
            }
        } catch (SQLException sqle) {
            Trace.logError(CLASS + ":getApplianceFromConnection", "Unable to get appliance from unit connection");  
        }                

        return null;
    }
    
    /**
     * Reads a flag from the active domain's "SystemServer" settings. "on" and "true" match in any
     * case, for example "On" gives true while "yes" gives false; a missing settings object or key
     * returns the default.
     */
    private boolean getDomainSetting(String szKey, boolean bDefault) throws SQLException {
        Domain dom = User.getThreadUser().getActiveDomain();
        Settings set = Settings.findByOwnerAndTargetAndName(dom, dom, "SystemServer");
        
        if(set == null) {
            return bDefault;
        }
                    
        String szRet = set.getProperty(szKey);
        
        if(szRet == null) {
            return bDefault;
        }
                    
        return szRet.equalsIgnoreCase("on") ||
               szRet.equalsIgnoreCase("true");        
    }

}
