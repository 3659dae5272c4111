package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This page warns the user that demo licenses are about to expire.
 */
public class DemoLicenseExpireSoonAction extends Action {

	/**
	 * In this action we throw the user to a page where they get a warning that
	 * the demo licenses they have are about to expire.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// This user is being allowed to continue, so show this message no
		// longer.
		LicenseManager.setDemoWarnningWindowStatus(false);

		// initialize the days left
		int nDemoLicenseExpiration = LicenseManager
				.getHighestNumberOfDaysLeftOnDemoLicenses();

		// so it can be displayed to user we give them the days left
		DynaActionForm daf = (DynaActionForm) form;
		// The day count is always put on the form as text, even when it is zero or less.
		daf.set("daysLeft", Integer.toString(nDemoLicenseExpiration));

		// The license list is only built when some demo license still has days left.
		if (nDemoLicenseExpiration > 0) {
			// list the licenses expiring within that many days
			Map mLicensesExpiring = licensesToDisplayInWarningPage(nDemoLicenseExpiration);

			daf.set("licensesExpiring", mLicensesExpiring);
		}

		// This is the initial GET request so break out here
		if (request.getMethod().equals("GET")) {
			return mapping.getInputForward();
		}

		// Validate the users input to the input form
		ActionErrors errors = new ActionErrors();
		errors.add(form.validate(mapping, request));

		// Try to log the user into the system, at this point we should be
		// able to log the user in
		if (errors.size() == 0) {
			try {
				User user = User.getThreadUser();
				LoginHelper.completeLogin(request, response, user);
				// Returning null means completeLogin has already written the response itself.
				return null;
			} catch (IOException ioe) {
				// Unable to complete the login, so report the error on the
				// input page
				Trace.logError("DemoLicenseExpireSoonAction:execute",
						"Unable to login", ioe);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.auth.login"));
			}
		}
		saveErrors(request, errors);
		return mapping.getInputForward();

	}

	private Map licensesToDisplayInWarningPage(int nDaysLeft) {
		Map mLicenses = new HashMap();
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		// 1440 minutes per day; for example 1530 minutes remaining gives 1 day, 1 hour and 30
		// minutes.
		final int MIN_PER_DAY = 1440;
		final int MIN_PER_HOUR = 60;

		String sTime = rb.getString("system.licenses.summary.text.time.remaining");
		List listLicenseKeys = new ArrayList();
		try {
			// On a database error the list stays empty, so the page shows no licenses rather than
			// failing.
			listLicenseKeys = LicenseKey.findAll();
		} catch (SQLException sqle) {
			Trace.logError("DemoLicenseExpireSoonAction",
					"DB Access Error", sqle);
		}

		// start at beginning and add license key if it expires in 'x' or less
		// days
		Iterator i = listLicenseKeys.iterator();
		while (i.hasNext()) {
			LicenseKey lk = (LicenseKey) i.next();
			// Only keys whose install type is 2 are listed; those are the ones this page checks
			// for an end date.
			if (lk.getInstallKeyType() == 2) {
				Calendar calEnd = lk.getEndDate();
				Calendar calNow = Calendar.getInstance();

				// make sure that it is not already expired
				if (calEnd.after(calNow)) {

					// get duration in minutes
					int nMinsRemain = CalendarHelper.diffCal(calEnd, calNow,
							Calendar.MINUTE);
					int nDaysRemain = nMinsRemain / MIN_PER_DAY;
					nMinsRemain = nMinsRemain - (nDaysRemain * MIN_PER_DAY);

					int nHoursRemain = nMinsRemain / MIN_PER_HOUR;
					nMinsRemain = nMinsRemain - (nHoursRemain * MIN_PER_HOUR);

					// Was the days left integer the same or lower than the
					// day limit...
					if (nDaysRemain <= nDaysLeft) {

						String sTimeRemain = sTime;
						// The placeholders are replaced as plain text rather than through
						// MessageFormat, so no quote or number formatting rules apply.
						sTimeRemain = sTimeRemain.replace("{0}", Integer
								.toString(nDaysRemain));
						sTimeRemain = sTimeRemain.replace("{1}", Integer
								.toString(nHoursRemain));
						sTimeRemain = sTimeRemain.replace("{2}", Integer
								.toString(nMinsRemain));
						// Keys are license names, so two licenses of the same type keep only the
						// last one seen.
						mLicenses.put(LicenseKey.getLicenseName(lk.getType()),
								sTimeRemain);
					}
				}
			}
		}
		return mLicenses;
	}
}
