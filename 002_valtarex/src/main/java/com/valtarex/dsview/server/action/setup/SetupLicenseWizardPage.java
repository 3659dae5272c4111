/*
 * Checks the license key typed on a setup wizard page when the user moves forward. The four form
 * fields are joined with dashes and handed to a LicenseKey taken from GlobalInjectService, which
 * parses the string. A parse failure adds an error against "key1". For a key of type 0 with
 * install key type 2, the key's time-window check can also add an error. Errors are only collected
 * in ae; nothing is saved here.
 */
package com.valtarex.dsview.server.action.setup;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SetupLicenseWizardPage extends SetupWizardPage {

	public void validate(
			String szNav,
			HttpServletRequest request,
			WizardActionForm afb,
			ActionErrors ae)
	{
		// Only the NAV_NEXT direction is validated; any other navigation passes without checks.
		if (szNav.equals(NAV_NEXT))
		{
			Trace.logInfo("ServerConfigWizardAction:License:Validate", "Entry");	

			/* Form the key together so we can verify it */
			String szLicenseKey = afb.get("key1") + "-" + 
			                      afb.get("key2") + "-" + 
			                      afb.get("key3") + "-" + 
			                      afb.get("key4");

			// For fields "AB", "CD", "EF", "GH" the key is "AB-CD-EF-GH". A null field is joined
			// as the text "null" by string concatenation.
			Trace.logInfo("ServerConfigWizardAction:License:Validate", 
				      "Verifying Key=" + szLicenseKey);	

			/* Attempt to verify the key */
			try
			{
				LicenseKey licensekey = GlobalInjectService.getService(LicenseKey.class);
				
				// setKeyString is the validity check: an invalid string throws the
				// IllegalArgumentException caught below.
				licensekey.setKeyString(szLicenseKey, true);

				Trace.logInfo("ServerConfigWizardAction:License:Validate", 
					      "License Key entered is valid");	


				/* Demo keys must be within their valid time window */
				if (licensekey.getType() == 0 &&
				    licensekey.getInstallKeyType() == 2)
				{
					// A result of 1 adds the expired message and -1 adds the not-yet-valid
					// message. Any other value, such as 0, adds no error.
					int nValid = licensekey.isTimeValid();
					if (nValid == 1)
					{
						Trace.logError("ServerConfigWizardAction:License:Validate", 
				  	    		       "Demo License Key has expired");	

						ae.add("key1", new ActionError("errors.license.demo.key.expired"));
					}
					else if (nValid == -1)
					{
						Trace.logError("ServerConfigWizardAction:License:Validate", 
				  	    		       "Demo License Key has expired");	

						ae.add("key1", new ActionError("errors.license.demo.key.notyet"));
					}
				}
			}
			catch(IllegalArgumentException iae)
			{
				Trace.logError("ServerConfigWizardAction:License:Validate", 
				               "License Key is NOT VALID", iae);	

				ae.add("key1", new ActionError("errors.license.key"));
			}
		}
	}	
}
