package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractWizardAction;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.debug.Trace;

import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Wizard step that prefills the certificate request form from the subject DN of this server's
 * current certificate.
 */
public class UpdateCertificateWizardAction extends AbstractWizardAction
{

    public Set getRawFields()
    {
    	// A new empty set on each call, so no form field is treated as raw.
    	return new HashSet();
    }
    
    public void init(ActionMapping actionMapping, ActionForm actionForm, ActionErrors errors,
            HttpServletRequest request)
    {
        try
        {
            DSViewServer dsvs = DSViewServer.getThisServer();

            // Attributes missing from the subject come back as empty strings, so the form fields
            // are never set to null.
            X509Certificate x509c = dsvs.getCertificate().getX509Certificate();
            String szDistinguishedName = x509c.getSubjectX500Principal().getName();

            String szCommonName = getX500AttributeValue(szDistinguishedName, "CN");
            String szOrganization = getX500AttributeValue(szDistinguishedName, "O");
            String szOrganizationalUnit = getX500AttributeValue(szDistinguishedName, "OU");
            String szCity = getX500AttributeValue(szDistinguishedName, "L");
            String szState = getX500AttributeValue(szDistinguishedName, "ST");
            String szCountry = getX500AttributeValue(szDistinguishedName, "C");

            DynaActionForm daf = (DynaActionForm) actionForm;
            daf.set("commonName", szCommonName);
            daf.set("organization", szOrganization);
            daf.set("organizationalUnit", szOrganizationalUnit);
            daf.set("city", szCity);
            daf.set("state", szState);
            daf.set("country", szCountry);
        }
        catch (SQLException sqle)
        {
            // On a database failure the form is left unfilled and the request is marked in error.
            Trace.logError("UpdateCertificateWizardAction:init", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * Obtain a specific attribute's value from a DN. The attribute must be at
     * the start of the DN or preceded by a comma or white space; its value ends
     * at the next comma or at the end of the DN.
     * 
     * Implementation of this method does NOT process escape character (\).
     * 
     * @param szDistinguishedName
     * @param szAttributeName
     * 
     *      The short name of the attribute used for display (e.g. "CN",
     * "OU", "O", "ST", "C", "STREET", "DC", or "UID").
     * 
     * @return The value found for the specified attribute; otherwise empty.
     */
    private String getX500AttributeValue(String szDistinguishedName, String szAttributeName)
    {
        String szAttribute = "";
        // For "CN=host, O=Acme" and name "O" the group captures "Acme"; the lazy group stops at
        // the first comma, so an escaped comma cuts the value short.
        String szRegEx = ".*(?:^|[,\\s])" + szAttributeName + "=(.*?)(?:,|$).*";

        // Case-insensitive, so "cn=" in the DN matches a request for "CN".
        Pattern pattern = Pattern.compile(szRegEx, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(szDistinguishedName);
        if (matcher.find())
        {
            // The pattern starts and ends with ".*", so replacing the first match with group 1
            // leaves only the captured value.
            szAttribute = matcher.replaceFirst("$1");
        }
        return szAttribute;
    }
}
