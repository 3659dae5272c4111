/*
 * Runs a wizard that adds a Serial-over-LAN port to a unit. init resolves the unit and puts a
 * fresh Amp bound to "portsSOLGeneral" into the form. ConfigPortPage fills in a default CLI
 * character and, on Next, does several things: it re-checks the configure right and checks the
 * entered name, BMC IP and telnet port against the existing ports. It then reads a free row index
 * from "entityConfigs" and writes the new row in one ASMP set. An audit entry is logged for the
 * write. The ASMP session used for the write is held in per-thread slots and returned to the pool
 * in a finally block, whatever the outcome.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.sol;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.PortSettingsHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AddSOLPortWizard extends WizardAction 
{
	
	private static final String TRACE_CONTEXT = "AddSOLPortWizard";
	
	private static final String CLASS_NAME = "AddSOLPortWizard";
	
    private static final RightsRule TARGET_READ_RIGHT =
        new RightsRule("UNIT_VIEW");
    
    /**
     * Unit-level configure right; without it getUnitFromOid flags the page read-only and navigate
     * refuses to create the port.
     */
    private static final RightsRule TARGET_WRITE_RIGHT =
        new RightsRule("UNIT_CONFIGURE");

    
    public AddSOLPortWizard(){
    	super();
    }
    
    /**
     * @see com.valtarex.dsview.server.action.WizardAction#init(org.apache.struts.action.ActionMapping, 
     * org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     *  javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void init
    (
    	ActionMapping mapping, 
    	ActionForm form, 
        ActionErrors errors, 
        HttpServletRequest request
    ) 
    {
    	Unit unit= getUnit(request, (WizardActionForm) form, errors);

		Amp amp = new Amp();
		// Binds the new Amp to the "portsSOLGeneral" definition with argument "0"; the page later
		// reads the user's entries from this Amp.
		amp.setDefinition(unit, "portsSOLGeneral", "0");
		((WizardActionForm) form).set("amp", amp);
    }
    

    
    /**
     * Checks that the port name, BMC IP and telnet port are not already used
     * by an existing SOL port. Returns true on success; on failure an error
     * message is stored in 'errors' and false is returned.
     */   
    static boolean validatePortInfo(Unit unit, Amp ampFormData, ActionErrors errors)
    {
    	// Reads the fields the user entered into the wizard's Amp; each is cast to String.
    	AmpMap am = ampFormData.getAmpMap();
		final String szIFName = (String)am.getAmpValue("name").getValue();
		final String szBmcIp = (String)am.getAmpValue("bmcIp").getValue();
		final String szBmcUser = (String)am.getAmpValue("bmcUser").getValue();
		final String szBmcPW = (String)am.getAmpValue("bmcPassword").getValue();
		final String szTelnetPort = (String)am.getAmpValue("telnetPort").getValue();
		final String szTimeout = (String)am.getAmpValue("timeOut").getValue();
		final String szCliChar = (String)am.getAmpValue("cliAccess").getValue();
		
    	/*
    	 * Validate port info.
    	 */
    	Amp ampSOLPorts = PortSettingsHelper.getAmpView(unit, "portsSOLView");

		AmpMap amPorts = ampSOLPorts.getAmpMap();
		// The name is escaped before being placed in the quoted EL literal, so a quote in the name
		// cannot end the literal early.
		String express = "${name=='" + escapeElLiteral(szIFName) + "'}";
		
		AmpMap amIFBean = AmpHelper.findBean(amPorts.getBeanMap("ports"), express);          
		// Each check adds its own field error and does not return early, so one pass can report
		// name, IP and telnet port conflicts together.
		if (amIFBean != null)
		{
		    errors.add("amp.name.value", new ActionError("errors.unique", 
		            DSViewI18n.getResourceBundle().getString("unit.port.sol.addwizard.label.ifname"),
		            szIFName));
		}
		
		express = "${bmcIp=='" + escapeElLiteral(szBmcIp) + "'}";
		AmpMap amIPBean = AmpHelper.findBean(amPorts.getBeanMap("ports"), express);
		if (amIPBean != null)
		{
		    errors.add("amp.bmcIp.value", new ActionError("errors.unique", 
		            DSViewI18n.getResourceBundle().getString("unit.port.sol.addwizard.label.bmcip"),
		            szBmcIp));
		}
		
		AmpMap amTelnetPortBean = null;
		// An empty telnet port skips the port checks entirely.
		if (szTelnetPort.length() > 0)
		{
		    int nTelnetPort = Integer.valueOf(szTelnetPort);
		    String szPortErrorMsg = null;
		    // First looks for an exact match; a hit reports "portNotUnique".
		    express = "${telnetPort=='" + nTelnetPort + "'}";
		    amTelnetPortBean = AmpHelper.findBean(amPorts.getBeanMap("ports"), 
		            express);
		    szPortErrorMsg = "unit.port.sol.addwizard.failed.portNotUnique";
		    // Without an exact match, ports 100 above and below are also treated as conflicts,
		    // reported as "portInvalid"; for 2001 an existing 2101 or 1901 fails.
		    if (amTelnetPortBean == null)
		    {
    		    express = "${telnetPort=='" + (nTelnetPort + 100) + "'}";
    		    amTelnetPortBean = AmpHelper.findBean(amPorts.getBeanMap("ports"), 
                        express);
    		    if (amTelnetPortBean == null)
    		    {
        		    express = "${telnetPort=='" + (nTelnetPort - 100) + "'}";
        		    amTelnetPortBean = AmpHelper.findBean(amPorts
                            .getBeanMap("ports"), express);
    		    }
                // The message is switched even if neither neighbour matched; it is only used when
                // a bean was found.
                szPortErrorMsg = "unit.port.sol.addwizard.failed.portInvalid";
		    }		                

		    if (amTelnetPortBean != null)
		    {
		        errors.add("amp.telnetPort.value", new ActionError(
		                szPortErrorMsg,
		                DSViewI18n.getResourceBundle().getString(
		                        "unit.port.sol.addwizard.label.telnetport"),
		                szTelnetPort));		        
		    }		    
		}
		
		// True only when none of the three lookups found an existing port.
		if (amIFBean == null && amIPBean == null && amTelnetPortBean == null)
		{
		    return true;		    
		}
				
    	return false;
    }
    
    /**
     * Escapes a value for use inside a single-quoted EL string literal.
     */
    private static String escapeElLiteral(String value)
    {
        if (value == null)
        {
            return value;
        }
        // Backslashes are doubled before quotes are escaped; in the reverse order the backslash
        // added before a quote would itself be doubled. For example, O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * Get the unit being edited and store it in the formdata.
     * @param request
     * @param waf
     * @param errors
     * @return the unit, or null if it could not be found
     */
    static Unit getUnit(HttpServletRequest request, WizardActionForm waf,
                        ActionErrors errors)
    {
    	Unit unit = null;
    	unit = (Unit) waf.get("unit");
    	
    	// An oid of zero or more means the unit was already cached in the form by an earlier step,
    	// so it is returned without another lookup or rights test.
    	if (unit.getOid() > -1) return unit;
    	
        String oid = request.getParameter("oid");
        // Without an "oid" request parameter the unit cannot be resolved; the error and in-error
        // mark let callers stop.
        if (oid == null) 
        {
	        errors.add(ActionErrors.GLOBAL_ERROR, 
        			new ActionError("errors.unit.notfound"));
	        markInError(request);
	        return null;
        }
        
        unit = getUnitFromOid(new Long(oid), request, errors);
    	
        // Covers every null return from getUnitFromOid, including the unauthorized case, which
        // therefore also receives a not-found error.
        if (unit == null)
        {
	        errors.add(ActionErrors.GLOBAL_ERROR, 
        			new ActionError("errors.unit.notfound"));
	        markInError(request);
	        return null;
        }
        
        // Caches the unit in the form so later pages skip the lookup.
        waf.set("unit", unit);
        
        return unit;
    }
    
    /**
     * Looks the unit up by oid and applies the unit-level rights. A missing unit or missing view
     * right gives null; view-only access sets the "readonly" flag.
     */
    static Unit getUnitFromOid(Long oid, HttpServletRequest request, ActionErrors errors)
    {
    	Unit unit = null;
        try
        {
            unit = Unit.find(oid.longValue());
            if (unit == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.unit.notfound"));
                markInError(request);
                return null;
            }
            if (!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return null;
            }
            if (!TARGET_WRITE_RIGHT.test(unit))
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return unit;
    }
    
    /**
     * Page for entering the settings of the new SOL port.
     */
    public static class ConfigPortPage extends WizardPage 
    {
    	
    	public ConfigPortPage()
    	{
    	}

    	public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) 
    	{
    		Trace.logInfo("ConfigPortPage:init" ,"In init");

    		Unit unit = AddSOLPortWizard.getUnit(request,waf,errors);
    		// Stops before touching the Amp when getUnit has already marked the request in error.
    		if (isInError(request)) return;

    		request.setAttribute("unit", unit);
    		
    		// set the ctrl-d to cli access realm
			Amp amp = (Amp) waf.get("amp");

			AmpValue avCliAccess = amp.getAmpMap().getAmpValue("cliAccess");
			// Preselects "ctrlD" as the CLI access character every time the page is initialised.
			avCliAccess.setValue("ctrlD");
			
			waf.set("amp", amp);
    	}
        
        /**
         * Page navigation handler.
         */
        public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm waf, ActionErrors ae) 
        {
            // Only the Next direction validates and writes; other directions go straight to the
            // base navigation.
            if (szDir.equals(NAV_NEXT))
            {
        		// Validate again: other administrators may have created ports
        		// since this page was opened. The telnet ports 100 above and
        		// below the requested one are checked as well.
            	 
        		Integer error_state = new Integer(4);
        		Integer navigation = new Integer(3);
            	Unit unit = (Unit) waf.get("unit");
                // Checked again here because a unit cached in the form comes back from getUnit
                // without its rights being retested.
                if (!TARGET_WRITE_RIGHT.test(unit))
                {
                    markUnauthorized(hsr);
                    return "failed";
                }
                Amp amp = (Amp) waf.get("amp");
                
        		// Rechecks uniqueness just before writing. On conflict the wizard returns to
        		// "addport" with the field errors from validatePortInfo.
        		if (!AddSOLPortWizard.validatePortInfo(unit, amp, ae))
        		{
        			return "addport";
        		}
				Amp ampEntityCfg = PortSettingsHelper.getAmpView(unit, 
				        "entityConfigs");
				if (ampEntityCfg == null){
					Trace.logError(CLASS_NAME+":ConfigPortPage","Failed to get [entityConfigs Amp]");
					ae.add(ActionErrors.GLOBAL_ERROR, 
							new AmpError(Amp.COMM_ERROR_KEY));
					markInError(hsr);
					return "failed";	
				}
				
		        AmpMap am = amp.getAmpMap();
		        final String szIFName = (String)am.getAmpValue("name").getValue();
		        final String szBmcIp = (String)am.getAmpValue("bmcIp").getValue();
		        final String szBmcUser = (String)am.getAmpValue("bmcUser").getValue();
		        final String szBmcPW = (String)am.getAmpValue("bmcPassword").getValue();
		        final String szTelnetPort = (String)am.getAmpValue("telnetPort").getValue();
		        final String szTimeout = (String)am.getAmpValue("timeOut").getValue();
		        final String szCliChar = (String)am.getAmpValue("cliAccess").getValue();
				
				AmpMap amEntityCfg= ampEntityCfg.getAmpMap();
				// "availIndex" supplies the table row that the new port will occupy.
				AmpValue avAvailIndex = amEntityCfg.getAmpValue(
				        "availIndex");
				if (avAvailIndex == null){
					Trace.logError(CLASS_NAME+":ConfigPortPage","Available index/row is null. Failed to get an available index/row");
					markInError(hsr);
					ae.add(ActionErrors.GLOBAL_ERROR, 
							new ActionError("unit.port.sol.addwizard.failed.invalidindex"));
					return "failed";
				}
				// Assumes the value is an Integer; with index 5 the keys below become, for
				// example, "ccmSolCfgTableName[5]".
				Integer INewIndex = (Integer)avAvailIndex.getValue();
				int nNewIndex = INewIndex.intValue();
	    			    			
				// set the sol property
				LinkedHashMap lhm = new LinkedHashMap();
				
				// set the row status
				lhm.put("ccmEntityTableRowStatus["+nNewIndex+"]", "createAndGo");
				// set the selected type and ifName
				lhm.put("ccmEntityTableType["+nNewIndex+"]", "sol");
				lhm.put("ccmSolCfgTableName["+nNewIndex+"]", szIFName); 
				// bmcIP
				lhm.put("ccmSolCfgTableBmcIpAddress["+nNewIndex+"]", szBmcIp);
				// userName
				if(szBmcUser != null && szBmcUser.length() != 0){
				    // Optional fields are added only when non-empty; empty ones are left out of
				    // the set.
				    lhm.put("ccmSolCfgTableBmcUserName["+nNewIndex+"]", szBmcUser);					
				}
				// password
				if(szBmcPW!= null && szBmcPW.length()!= 0){
					lhm.put("ccmSolCfgTableBmcPassword["+nNewIndex+"]", szBmcPW);
				}
				// telnetPort
				if(szTelnetPort != null && szTelnetPort.length()!=0){
					// Telnet port and timeout are sent as Integers parsed from the form strings.
					lhm.put("ccmSolCfgTableTelnetPortNumber["+nNewIndex+"]", new Integer(szTelnetPort));					
				}

				// timeout
				if(szTimeout!= null && szTimeout.length()!= 0){
					lhm.put("ccmSolCfgTableTimeout["+nNewIndex+"]", new Integer(szTimeout));					
				}
				// setup cli access realm
				if(szCliChar!= null && szCliChar.length()!= 0){
					lhm.put("ccmSolCfgTableCliCharacter["+nNewIndex+"]", szCliChar);					
				}
				
				AsmpMibAccess ama = null;
				
				try{
					ama= (AsmpMibAccess)getMibAccess(unit, null, null);
					// All entries go to the device in one set call; the audit entry is written
					// only if that call returns normally.
					ama.set(lhm);
					//Add an audit entry to indicate a solport was added.
					AuditLogService.log(User.getThreadUser().getActiveDomain(),
							AuditEvent.EVENT_UNIT_SOLPORT_ADDED,
							unit,
							User.getThreadUser().getName(),
							new String[]{szBmcIp});
				}catch(SnmpOperationException soe){
					// SNMP operation failures get their own message. Any other exception,
					// including a failure to obtain the session in getMibAccess, is reported as an
					// ASMP failure.
					Trace.logError(CLASS_NAME+":ConfigPortPage", "SNMP error occurred", soe);
					ae.add(ActionErrors.GLOBAL_ERROR, 
							new ActionError("unit.port.sol.addwizard.failed.snmpop"));
					markInError(hsr);
					return "failed";
				}catch(Exception ex){
					Trace.logError(CLASS_NAME+":ConfigPortPage", "Failed to get an ASMP connection");
					ae.add(ActionErrors.GLOBAL_ERROR, 
							new ActionError("unit.port.sol.addwizard.failed.asmp"));
					markInError(hsr);
					return "failed";							
				}finally{
					try{
						// Always returns the borrowed session; a failure while releasing is
						// ignored so it cannot replace the forward already chosen.
						releaseMibAccess();						
					}catch(Exception ex){}
				}			
            }
            
            // A successful write continues with the base navigation in the requested direction.
            String szNavigateTo = super.navigate(szDir, hsr, waf, ae);

            Trace.logInfo(CLASS_NAME+":ConfigPortPage","Navigateing to: " + szNavigateTo);
            return szNavigateTo;
        }
        
    	/**
    	 * Session and pool key are kept per thread, so concurrent requests using the same page
    	 * object keep their own borrowed sessions.
    	 */
    	private ThreadLocal m_session = new ThreadLocal();
    	private ThreadLocal m_key = new ThreadLocal();

        public AbstractMibAccess getMibAccess(Unit unit,
                                              String szUsername,
                                              String szPassword)
            throws NmmOperationException
        {
            // Any session this thread still holds is returned first, so a thread holds at most one
            // session from this page.
            releaseMibAccess();
            ThreadAsmpSession session = null;
            Object key = null;
            try
            {
                // Explicit credentials build a key from the unit's IP address. A null username, as
                // navigate passes, uses the factory's default key for the unit.
                if (szUsername != null)
                {
                    key = new AsmpKey(unit.getIpAddress(), szUsername,
                            szPassword);
                }
                else
                {
                    key = AsmpConnPoolKeyFactory.createKey(unit);
                }
                session = (ThreadAsmpSession) AsmpConnectionPool.getInstance()
                        .borrowObject(key);
                // Key and session are stored right after borrowing, so releaseMibAccess can return
                // the session even if a later step throws.
                m_key.set(key);
                m_session.set(session);
                User user = User.getThreadUser();
                if (user != null)
                {
                    session.setUsername(user.getName());
                }
                return new AsmpMibAccess(session);
            }
            catch (Exception ex)
            {
                Throwable throwable = ex;
                // Follows the cause chain to its root and stops at a self-referencing cause. An
                // IOException at the root becomes a communication exception, and anything else an
                // operation exception.
                while ((throwable.getCause() != null)
                        && (throwable.getCause() != throwable))
                {
                    throwable = throwable.getCause();
                }
                if (throwable instanceof java.io.IOException)
                {
                    throw new NmmCommunicationException(ex);
                }
                throw new NmmOperationException(ex);
            }
        }

        public void releaseMibAccess()
            throws NmmOperationException
        {
            ThreadAsmpSession session = (ThreadAsmpSession) m_session.get();
            Object key = m_key.get();
            try
            {
                // The slots are cleared before the pool call, so a failed return is not attempted
                // again on the next release. Release does nothing when no session is held.
                m_session.set(null);
                m_key.set(null);
                if (session != null)
                {
                    AsmpConnectionPool.getInstance().returnObject(
                            key, session);
                }
            }
            catch (Exception ex)
            {
                throw new NmmOperationException(ex);
            }
        }
    }
}
