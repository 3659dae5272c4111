package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AddOnBrowserLaunchAction extends Action
{
	private final static String TRACE_CONTEXT = "SessionLaunchAction";
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		ActionErrors errors = new ActionErrors();
		
		String szOid = (String) ((DynaActionForm) form).get("oid");
		String szMode = (String) ((DynaActionForm) form).get("mode");
		String szName = (String) ((DynaActionForm) form).get("name");
		String szUrl = (String) ((DynaActionForm) form).get("url");
		
		// The URL comes to us Base64 encoded, so decode it.
		byte[] abyUrl = null;
		try 
		{
			abyUrl = StringUtilities.decodeBase64(szUrl);
			szUrl = new String(abyUrl, "utf-8");
		} 
		catch (ExceptionInvalidArgument eia) 
		{
			Trace.logError(TRACE_CONTEXT, eia.getMessage());
        } 
		catch (UnsupportedEncodingException uee) 
		{
			Trace.logError(TRACE_CONTEXT, uee.getMessage());
		}
		
		request.setAttribute("mode", szMode);
		try
		{
			Unit unit = Unit.find(Long.parseLong(szOid.split(",")[0].trim()));
			if (unit == null) 
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				saveErrors(request, errors);
				return mapping.findForward("genericError");
			}
			if (!User.getThreadUser().getTargetRights(unit).hasAnyRight())
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
				saveErrors(request, errors);
				return mapping.findForward("genericError");
			}
			// only to where the unit itself leads: its own address, its browser url's host, or a page of this server
			if (!isUnitsUrl(unit, szUrl))
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
				saveErrors(request, errors);
				return mapping.findForward("genericError");
			}
			// the name is only set when a single oid was passed
			if (szOid.indexOf(',') == -1)
				request.setAttribute("name", szName);
			logExternalLaunch(unit);
			try
			{
				response.sendRedirect(szUrl);
			}
			catch (IOException ioe)
			{
				Trace.logError(TRACE_CONTEXT, "Could Not Redirect to " + szUrl, ioe);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				saveErrors(request, errors);
				return mapping.findForward("genericError");
			}
		}
		catch (SQLException sqle)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			saveErrors(request, errors);
			return mapping.findForward("genericError");
		}
		
		return null;
	}
	
	/**
	 * Whether the url leads to the unit's own address or its browser url's host, or, with no scheme
	 * and no host, to a page of this server.
	 */
	private static boolean isUnitsUrl(Unit unit, String szUrl)
	{
		if (szUrl == null)
			return false;
		try
		{
			URI uri = new URI(szUrl);
			if (uri.getScheme() == null && uri.getRawAuthority() == null)
				return !szUrl.startsWith("//");
			String szHost = uri.getHost();
			if (szHost == null)
				return false;
			if (szHost.equalsIgnoreCase(unit.getIpAddress()))
				return true;
			// the browser url as the browser launch reads it, with http:// when it has no protocol
			String szBrowserUrl = unit.getBrowserUrl();
			return szBrowserUrl != null && szHost.equalsIgnoreCase(
				new URI(szBrowserUrl.matches("^\\w*://.*") ? szBrowserUrl : "http://" + szBrowserUrl).getHost());
		}
		catch (URISyntaxException use)
		{
			Trace.logError(TRACE_CONTEXT, use.getMessage());
			return false;
		}
	}

	/**
	 * This method logs a launch into the audit log.
	 * 
	 * @param unit The unit that was launched
	 */
	public static void logExternalLaunch(Unit unit)
	{
		Domain domain = null;
		String szStartTime = "$#TIME" + System.currentTimeMillis() + "#$";
		
		AuditEvent auditEvent = null;
		String[] aszParams = null;
		
		auditEvent = AuditEvent.EVENT_SESSION_STARTED;
        aszParams = new String[] { getSessionTypeDisplay(), szStartTime, (unit == null ? "" : unit.getName()) };
		
		User u = User.getThreadUser();
        
        try
        {
            domain = unit.getDomain();
        }
        catch (Exception e)
        {
            // no domain
        }
        
		AuditLogService.log(domain, auditEvent, unit, u.getName(), aszParams);
	}
	
	private static String getSessionTypeDisplay()
    {
        String szType;
        
        try
        {
            String szSessionKey = TypeUtil.getSessionTypeKey("browser", false);
            
            // this will throw a MissingResourceException if the message key does not exist
            DSViewI18n.getResourceBundle().getString(szSessionKey);
            
            szType = "$" + szSessionKey + "$";
        }
        catch (MissingResourceException mreException)
        {
            // we could not find a resource entry matching the key returned by TypeUtil.getSessionTypeKey
            Trace.logInfo(TRACE_CONTEXT, "Unable to get resource for browser");
            
            szType = "";
        }
        
        return szType;
    }
}
