/*
 * Handles viewing, creating and editing one trust store entry: a stored X.509 certificate with an
 * optional CRL location, limited to the user's active domain. init runs first. It loads the entry
 * named by the form's oid, or builds a new one when the oid is -1, and stores it in the request as
 * "trustStoreEntry". startAction then reads that attribute, applies the CRL location and any
 * uploaded certificate, and saves the entry only when no errors were recorded.
 */
package com.valtarex.dsview.server.action.system.server.certificate;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.TrustStoreEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class TrustStoreEntryAction extends AbstractDSViewAction
{
    @Override
    public com.valtarex.dsview.server.auth.RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }
    @Override
    public com.valtarex.dsview.server.auth.RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, final boolean bInitializeForm)
    {
        // check if the trust store entry exists
        DynaActionForm daf = (DynaActionForm)form;
        Long lOid = (Long)daf.get("oid");

        TrustStoreEntry tse;
        if(lOid.longValue() != -1)
        {
            try
            {
                tse = TrustStoreEntry.find(lOid.longValue());
			    if(tse == null)
                {
				    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("amp.error.notfound"));
                    markInError(request);
				    return;
			    }

                // An entry from another domain is refused even though it exists, so an oid
                // belonging to a different domain cannot be opened through this form.
                if(tse.getDomainId() != User.getThreadUser().getActiveDomainId())
                {
                    markUnauthorized(request);
                    return;
                }
            }
            catch (SQLException sqle)
		    {
			    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			    markInError(request);
			    return;
		    }
        }
        else
        {
            // A new entry takes the active domain of the thread's user, which is the same domain
            // the lookup branch checks against.
            tse = GlobalInjectService.getService(TrustStoreEntry.class);
            tse.setDomainId(User.getThreadUser().getActiveDomainId());
        }

        // startAction reads the entry back from this attribute, so it depends on init reaching
        // this line; the early returns above leave the attribute unset.
        request.setAttribute("trustStoreEntry", tse);

        // populate the form from the entry
		if(bInitializeForm)
		{
            // Only the CRL location is copied into the form; the certificate is changed only
            // through a new upload.
            daf.set("crlLocation", tse.getCRLLocation());

        }


    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;
        TrustStoreEntry tse = (TrustStoreEntry)request.getAttribute("trustStoreEntry");

        tse.setCRLLocation((String)daf.get("crlLocation"));

        FormFile ff = (FormFile)daf.get("certificateUpload");

        try
        {
            // A certificate is parsed when a non-empty file was uploaded, and always for a new
            // entry. For a new entry with an empty upload, parsing the empty stream fails with a
            // format error, so a new entry cannot be saved without a certificate. Editing with no
            // upload keeps the stored certificate.
            if(ff != null && (ff.getFileSize() > 0 || ((Long)daf.get("oid")).longValue() == -1))
            {
                try
                {
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    X509Certificate cert = (X509Certificate)cf.generateCertificate(ff.getInputStream());

                    tse.setX509Certificate(cert);
                }
                catch (IOException ioe)
                {
                    errors.add("certificateUpload", new ActionError("errors.certificate.format"));
                }
                catch (CertificateException ce)
                {
                    errors.add("certificateUpload", new ActionError("errors.certificate.format"));
                }
            }
        }
        finally
        {
            if(ff != null)
            {
                // Releases the upload's data whether or not parsing succeeded.
                ff.destroy();
            }
        }

        if(errors.size() == 0)
        {
            // save
            try
            {

                tse.save();

                // store the oid so a new entry is edited from now on
                long lOid = tse.getOid();
                // Writing the generated oid back means the next submit takes the lookup branch in
                // init instead of creating a second entry.
                daf.set("oid", new Long(lOid));
            }
            catch (SQLException ex)
            {
                Trace.logError("TrustStoreListAction:startAction", "Database error", ex); //$NON-NLS-1$ //$NON-NLS-2$
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
            }
        }

        return mapping.getInputForward();
    }

}
