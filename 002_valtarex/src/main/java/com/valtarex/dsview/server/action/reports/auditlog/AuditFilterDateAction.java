/*
 * Builds a redirect back to a previously saved page with an audit date range applied. init seeds
 * the from and to choices on a fresh form and switches each to a specific time when the request
 * carries a parseable value. startAction finds the saved URL in a session map by the form's
 * linkLocation key, strips old page and date parameters and appends the chosen ones. It then
 * redirects, unless the URL is missing or the range is reversed.
 */
package com.valtarex.dsview.server.action.reports.auditlog;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AuditFilterDateAction extends AbstractDSViewAction
{
	/**
	 * Session attribute expected to hold a map from link keys to String arrays whose first element
	 * is a saved URL.
	 */
	final static String LOCATIONS_KEY = "_locations_";
	
	/**
	 * For both from and to, 0 means an open end and 1 means a specific time.
	 */
	final static int FILTER_FROM_FIRST_EVENT = 0;
	final static int FILTER_FROM_EVENTS_ON = 1;
	
	final static int FILTER_TO_LAST_EVENT = 0;
	final static int FILTER_TO_EVENTS_ON = 1;	
	
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_AUDIT_LOG_EDIT");
	}
	
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		if (bInitializeForm)
		{
			DynaActionForm daf = (DynaActionForm)form;

			// The defaults are an open range, with both times set to now so the date fields have a
			// value to show.
			daf.set("from",new Integer(FILTER_FROM_FIRST_EVENT));	    
			daf.set("fromDateTime",new Long(System.currentTimeMillis()));
			
			String szFromDateTime = request.getParameter("fromDateTime");		    
			
			if (szFromDateTime != null)
			{
				try
				{
					long lFromDateTime = Long.parseLong(szFromDateTime);
					
					daf.set("from",new Integer(FILTER_FROM_EVENTS_ON));
					daf.set("fromDateTime",new Long(lFromDateTime));				
				}
				catch (NumberFormatException nfe)
				{
					// An unparseable value is only logged, and the open-range default set above
					// stays.
					Trace.logError("AuditFilterDateAction:Init", "Unable to convert Date and Time to Long", nfe);
				}
			}
			
			
			daf.set("to",new Integer(FILTER_TO_LAST_EVENT));	    
			daf.set("toDateTime",new Long(System.currentTimeMillis()));
			
			String szToDateTime = request.getParameter("toDateTime");		    
			
			if (szToDateTime != null)
			{
				try
				{
					long lToDateTime = Long.parseLong(szToDateTime);
					
					daf.set("to",new Integer(FILTER_TO_EVENTS_ON));
					daf.set("toDateTime",new Long(lToDateTime));				
				}
				catch (NumberFormatException nfe)
				{
					Trace.logError("AuditFilterDateAction:Init", "Unable to convert Date and Time to Long", nfe);
				}
			}
		}
	}
	
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		// Get the resource bundle first
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		DynaActionForm daf = (DynaActionForm) form;

		String szLinkLocationKey = (String) daf.get("linkLocation");

		// Without the map there is no page to return to, so the form is shown again with an error.
		Map mUrls = (Map) request.getSession().getAttribute(LOCATIONS_KEY);
		
		if (mUrls == null)
		{
			errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.saveLocationUrl"));
			return mapping.getInputForward();
		}

		String[] data = (String[]) mUrls.get(szLinkLocationKey);
		
		String szUrl = data == null ? null : data[0];
		
		if (szUrl == null)
		{
			errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.linkLocationUrl"));
			return mapping.getInputForward();
		}
		
		String szContext = request.getContextPath();
		
		int nIdx = szUrl.indexOf(szContext);
		
		// The context path is cut only when the URL starts with it; a match elsewhere in the URL
		// is left alone.
		if (nIdx == 0)
		{
		    szUrl = szUrl.substring(szContext.length());
		}
		// Remove any page, fromDateTime and toDateTime parameters
		Pattern pattern = Pattern.compile("\\b(page|fromDateTime|toDateTime)=.*?&");
		// The added "&" lets the last parameter match too. For example, "/audit.do?page=3&type=x"
		// becomes "/audit.do?page=3&type=x&", then "/audit.do?type=x&". The word boundary keeps a
		// name such as subpage from matching.
		szUrl = pattern.matcher(szUrl + "&").replaceAll("");
		// Remove any trailing ?|&
		Pattern patternCleanup = Pattern.compile("[&?]*$");
		// Continuing the example, "/audit.do?type=x&" becomes "/audit.do?type=x". A URL whose only
		// parameter was page ends as "/audit.do?" and is trimmed to "/audit.do", so the next
		// delimiter is '?'.
		szUrl = patternCleanup.matcher(szUrl).replaceAll("");

		char cDelim = (szUrl.indexOf('?') == -1) ?'?':'&';
		int nFromOption = ((Integer)daf.get("from")).intValue();
		if (nFromOption == FILTER_FROM_EVENTS_ON)
		{
			Long lFromDateTime = (Long) daf.get("fromDateTime");
			
			szUrl += cDelim + "fromDateTime=" + lFromDateTime;
			// Recomputed because once fromDateTime is added with '?', toDateTime must follow with
			// '&'.
			cDelim = (szUrl.indexOf('?') == -1) ?'?':'&';
		}

		int nToOption = ((Integer)daf.get("to")).intValue();
		if (nToOption == FILTER_TO_EVENTS_ON)
		{
			Long lToDateTime = (Long) daf.get("toDateTime");
			
			szUrl += cDelim + "toDateTime=" + lToDateTime;
		}
		
		if (nFromOption == FILTER_FROM_EVENTS_ON && nToOption == FILTER_TO_EVENTS_ON)
		{
			Long lFromDateTime = (Long) daf.get("fromDateTime");
			Long lToDateTime = (Long) daf.get("toDateTime");
			
			// make sure that the from date is before the to date
			if (lFromDateTime > lToDateTime)
			{
				errors.add("from",
						new ActionError("errors.audit.date.range",
								rb.getString("audit.filterdate.label.from"),
								rb.getString("audit.filterdate.label.to")));

				return mapping.getInputForward();
			}
		}
		// The true argument makes Struts redirect to the URL rather than forward to it.
		ActionForward af = new ActionForward(szUrl, true);		
		
		return af;
	}
}
