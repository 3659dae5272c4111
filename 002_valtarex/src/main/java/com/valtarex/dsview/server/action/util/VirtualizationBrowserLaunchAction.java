package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.server.action.units.units.AddOnBrowserLaunchAction;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Launches a VMWare console from a browser
 * <p>
 * When launching, uses advanced session view tool framework. Once the tool setup succeeds,
 * the browser is redirected to the virtualization console url.
 * <p>
 * Form fields:
 * 
 * oid:        The DSView OID for the target.
 * mode:       The connection mode type to connect.
 * name:       The name shown for the console.
 */
public class VirtualizationBrowserLaunchAction extends Action implements DSViewConstantsInterface {
	
	private static final String TRACE_CONTEXT = "VirtualizationBrowserLaunchAction";
	private final ResourceBundle rb = DSViewI18n.getResourceBundle();
	public static final String VM_CONSOLE_URI = "/dsview/protected/virtualization/VMConsole.jsp?";
	
	public final ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		ActionErrors errors = new ActionErrors();
		String szOid = (String)((DynaActionForm) form).get("oid");
		String szMode = (String)((DynaActionForm) form).get("mode");
		String szName = (String)((DynaActionForm) form).get("name");

		String szProtocol = request.getScheme();
		String szHost = request.getServerName();
		if (szHost.indexOf("[") != -1 && szHost.indexOf("]") == -1) {
			szHost = request.getHeader("Host");
		}
		int nPort = request.getServerPort();
		
		// Override the port, get the SystemServer setting instead
		try {
			Settings settings = Settings.findByOwnerAndTargetAndName(
					DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
			if (settings != null && settings.getProperty("netPort") != null) {
				nPort = Integer.parseInt(settings.getProperty("netPort"));
			} else {
				nPort = DSViewServer.getThisServer().getPort();
			}
		} catch(Exception ex) {
			Trace.logError(TRACE_CONTEXT, "execute() Failed to read port from local DSView server settings object.", ex);			
		}
		
		String szUrl = szProtocol + "://" + szHost + ":" + nPort + VM_CONSOLE_URI;
		
		try {
			/* get the the unit */
			Unit unit = Unit.find(Long.parseLong(szOid));
			if (unit == null)
			{
				request.setAttribute("avctError", rb.getString("errors.unit.notfound"));	
			}
			
			/* if only one parm, add a title to the console page */
			if (szOid.indexOf(',') == -1)
				request.setAttribute("name", szName);
			
			Map toolMap = getToolMap(unit);
			if (toolMap == null || toolMap.isEmpty()) {
				String szMsg = rb.getString("errors.unit.performtoolsetup");
				DebugHelper.showErrorMsg(unit.getNmm(), TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(szMsg);
			}
			
			String szError = (String)toolMap.get("avctError");
			if (szError != null) {
				// the unit failed to launch
				request.setAttribute("avctError", szError);
			} else {
				szUrl += getVMWareConsoleUrl(szOid, unit, request, toolMap);
				AddOnBrowserLaunchAction.logExternalLaunch(unit);
				request.setAttribute("mode", szMode);
			}
		} catch (SQLException sqle) {
			request.setAttribute("avctError", rb.getString("errors.db"));		
		} catch (NmmOperationException nmmOe) {
			request.setAttribute("avctError", nmmOe.getMessage());		
		} finally {
			if (request.getAttribute("avctError") != null) {
				return mapping.findForward("avctError");				
			} else {
				response.sendRedirect(response.encodeRedirectURL(szUrl));
			}
		}
		return null;
	}

	/**
	 * get VMWare Console URL
	 * @param szOid oid
	 * @param unit unitobject
	 * @param request http request
	 * @param toolMap map returned by the tool setup
	 * @return szParams url
	 * @throws SQLException sql
	 * @throws NmmOperationException nmm
	 */
	private String getVMWareConsoleUrl(String szOid, Unit unit, HttpServletRequest request, Map toolMap) throws SQLException, NmmOperationException {
		String szParams = null;
		try
		{
			String szHostAddress = (String)toolMap.get("avctHostAddress");
			String szConfigPath = (String)toolMap.get("avctCfgPath");
			String szPort = (String)toolMap.get("avctAuthPort");
			String szTicket = (String)toolMap.get("avctTicket");
			String szToken = (String)toolMap.get("avctToken");
			
			szParams = "avctHostAddress" + "=" + getURLEncodedString(szHostAddress) + "&" +
						"avctAuthPort" + "=" + getURLEncodedString(szPort)+ "&" +
						"avctCfgPath" + "=" + getURLEncodedString(szConfigPath)+ "&" +
						"avctTicket" + "=" + getURLEncodedString(szTicket)+ "&" +
						"avctToken" + "=" + getURLEncodedString(szToken)+ "&" +
						"avctOid" + "=" + getURLEncodedString(szOid);
		}
		catch(Exception e)
		{
			DebugHelper.showInfoMsg(TRACE_CONTEXT, "Error reading values.");
		}
		// the params carry the session ticket and token, so they are not logged
		DebugHelper.showInfoMsg(TRACE_CONTEXT, " szParams built = " + (szParams != null));
		return szParams;
	}
	
	private String getURLEncodedString(String value) {
		String szEncoded = value;
		try {
			szEncoded = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			// do nothing
		}
		return szEncoded;
	}
	
	/**
	 * Retrieve map of information about target unit, user and controller unit
	 * 
	 * @param targetUnit 
	 * @return map of unit information
	 * @throws NmmOperationException
	 */
	public Map getToolMap(Unit targetUnit)
	throws NmmOperationException {
		
		Map toolMap = null;
		Nmm nmm = targetUnit.getNmm();
		String userName = null;
		Rights rights = null;
		int preemptionLevel = 1;
				
		Trace.logInfo(TRACE_CONTEXT, "getToolMap()");
		try {
			preemptionLevel = User.getThreadUser().getEffectivePreemptionLevel();
			userName = User.getThreadUser().getName();
			rights = User.getThreadUser().getTargetRights(targetUnit);
			
			// setup tool interface and session map
			ToolInterface addOnTool = NmmInterfaceHelper.getToolInterface(nmm);
			if (addOnTool == null) {
				String szMsg = "Unable to get Tool Interface";
				DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);			
				throw new NmmOperationException(szMsg);
			}
			Map paramMap = createVMConsoleSessionMap(preemptionLevel, userName, rights);
			
			// get data about controller unit and target that is needed for tool interface
			Unit controllerUnit = getControllerUnit(targetUnit);
			Map controllerMap = translateUnitToMap(controllerUnit);
			Map targetMap = translateUnitToMap(targetUnit);
			if (controllerMap.isEmpty() || targetMap.isEmpty()) {
				String szMsg = "Unable to access ToolInterface.performToolSetup(), either controller is empty or target is empty.";
				DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);			
				throw new NmmOperationException(szMsg);				
			}
			
			// perform tool interface and return its map
			toolMap = addOnTool.performToolSetup(controllerMap, targetMap, paramMap); 

		} catch (SQLException sqle) {
			String szMsg = "Unable to access DSView database to launch session";
			DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);			
			throw new NmmOperationException(szMsg, sqle);			
		} catch (Throwable t) {
			if (t instanceof UndeclaredThrowableException) {
				Throwable thrw = ((UndeclaredThrowableException)t).getUndeclaredThrowable();
				if (thrw instanceof DSViewException) {
					DSViewException de = (DSViewException) thrw;
					if (de.getErrorCode() == 1003) {
						toolMap = new HashMap();
						toolMap.put("avctError", "Unable to access tool map. Error: " + de.getMessage());
						return toolMap;
					}
				}
			}
			throw new NmmOperationException("Throwable exception accessing tool map. Error: " + t.getMessage(), t);						
		}
		return toolMap;
	}	
	
	/**
	 * Convert unit to map
	 * 
	 * @param  unit
	 * @return map
	 * @throws SQLException
	 */
	private Map translateUnitToMap(Unit unit)
	throws SQLException {

		Map unitMap = new HashMap();
		Nmm unitNmm = null;
		if (unit != null) {
			unitNmm = unit.getNmm();
			if (unitNmm != null) {
				unitMap = new NmmUnitInfo(unitNmm, unit).getData();
			}
		}		
		
		return unitMap;
	}

	/**
	 * Obtain the control unit that owns the passed in target unit
	 * 
	 * @param targetUnit  unit that is a child of a control unit
	 * @return unit that controlls the passed in target unit
	 * @throws SQLException
	 */
	private Unit getControllerUnit(Unit targetUnit)
	throws SQLException       
	{
		Unit controllerUnit = null;
		Nmm targetNmm = targetUnit.getNmm();
		List cpList = ConnectionPathHelper.getConnectionPathsToEndPoint(targetUnit);
		Iterator iter = cpList.iterator();
		while (iter.hasNext()) {
			ConnectionPath aPath = (ConnectionPath) iter.next();
			List unitList = ConnectionPathHelper.getControllerUnitsFromBottomLevel(aPath);
			if (unitList.isEmpty()) {
				continue;
			}
			// the master controller is the last element in the list
			Unit cUnit = (Unit)unitList.get(unitList.size()-1);
			Nmm cUnitNmm = cUnit.getNmm();
			if (cUnitNmm != null && cUnitNmm.equals(targetNmm))
			{
				controllerUnit = cUnit; 
				break;
			}
		}
			
		return controllerUnit;
		
	}		
	
	/**
	 * Create tool interface session map. Note preauthorized adds preemption, user and rights.
	 * 
	 * @param preemptionLevel
	 * @param userName
	 * @param rights
	 * @return session map for the tool setup
	 */
	public Map createVMConsoleSessionMap(int preemptionLevel, String userName, Rights rights) {
		Map vmMap = new HashMap();
		Integer preempt = new Integer(preemptionLevel);
		String szRights = "avctRightUser"; 
		if (rights.hasRight(3)) {
			szRights = "avctRightControllerAdmin";
		} else if (rights.hasRight(4)) {
			szRights = "avctRightUserAdmin";						
		}
		vmMap.put("AvctClassification", "avctToolSetup");
		vmMap.put("avctToolSetup", "avctToolSetupPreAuth");
		vmMap.put("avctToolSetupPreemption", preempt);
		vmMap.put("avctToolSetupUser", userName);
		vmMap.put("avctToolSetupRights", szRights);
		vmMap.put("avctToolSetupVmConsole", "true");
		return vmMap;			
	}
	
}
