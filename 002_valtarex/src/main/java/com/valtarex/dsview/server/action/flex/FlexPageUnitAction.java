/*
 * Builds the FlashVars for a Flex bulk-edit page that works on a list of oids. init takes the oids
 * from the request or, failing that, from the session attribute oidsForBulkEdit. It adds the
 * current thread user's name and a userLocale code, and stores the result as the FlashVars request
 * attribute. startAction returns the mapping's input forward.
 */
package com.valtarex.dsview.server.action.flex;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.servlet.DSViewFilter;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FlexPageUnitAction
extends AbstractDSViewAction {

	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
			HttpServletRequest request, boolean bInitializeForm) {
		Trace.logInfo("FlexPageAction:init","Entry");

		// This action differs from other page actions in that the flex bulk edit pages display 
		// a list of oids rather than a single target unit. 

		String selectedOids = request.getParameter("oids");
		// isEmpty treats a missing and an empty oids parameter alike; if the session has no value
		// either, FlashVars carries oids=null.
		if(StringUtils.isEmpty(selectedOids)) {
			selectedOids = (String) request.getSession().getAttribute("oidsForBulkEdit");
		}

		// getThreadUser must return a user here, since getName is called on it directly.
		User user = User.getThreadUser();
		String userName = user.getName();
		String szFlashVars = request.getParameter("FlashVars");
		// A caller-supplied FlashVars replaces the oids pair, but user and userLocale are still
		// appended; e.g. oids 1,2 give oids=1,2&user=<name>&userLocale=en.
		if(szFlashVars == null) {
			szFlashVars = "oids=" + selectedOids;
		}
		
		/* The bulk edit page needs the user name; it is taken from the thread user rather than
		 * from a request parameter, where characters such as ' would arrive HTML-escaped. */
		szFlashVars += "&user=" + userName;
		
		// Add userLocale to the Flash Variables
		Locale loc = DSViewFilter.getLocaleZhToEn(request.getLocale());
		if (szFlashVars != null) {
			szFlashVars = szFlashVars + "&userLocale=" + this.getLanguageLocale(loc.getLanguage());
		} else {
			szFlashVars = "&userLocale=" + this.getLanguageLocale(loc.getLanguage());
		}

		if (szFlashVars != null) {
			Trace.logInfo("FlexPageAction:init","FlashVars is " + szFlashVars);
			request.setAttribute("FlashVars",szFlashVars);
		}
	}

	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {
		Trace.logInfo("FlexPageAction:startAction","Entry");

		return mapping.getInputForward();

	}

	/**
	 * Returns the first match among User, UserGroup and Unit for the parsed oid, or null on a
	 * non-numeric oid, a SQLException or no match.
	 */
	private Object findTarget(String szOid) {
		try {
			long lOid = Long.parseLong(szOid);
			User user = User.find(lOid);
			if(user != null) {
				return user;
			} else {
				UserGroup ug = UserGroup.find(lOid);
				if(ug != null) {
					return ug;
				} else {
					Unit unit = Unit.find(lOid);
					if(unit == null) {
						return null;
					} else {
						return unit;
					}
				}
			}
		} catch(NumberFormatException nfe) {
			return null;
		} catch(SQLException sqle) {
			return null;
		}
	}

	/**
	 * Gives ja, zh or ko for those language codes and en for any other.
	 */
	private String getLanguageLocale(String requestLanguage) {
		if(Locale.JAPANESE.getLanguage().equals(requestLanguage)){
			return Locale.JAPANESE.toString();
		}
		if(Locale.CHINESE.getLanguage().equals(requestLanguage)){
			return Locale.CHINESE.toString();
		}
		if(Locale.KOREAN.getLanguage().equals(requestLanguage)){
			return Locale.KOREAN.toString();
		}
		return Locale.ENGLISH.toString();
	}
	
}
