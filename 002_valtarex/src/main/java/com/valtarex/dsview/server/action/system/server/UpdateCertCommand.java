/*
 * Replaces a server's stored certificate with one copied either from the database certificate or
 * from the SSL certificate that earlier steps placed on the request. The command picks the backup
 * or primary server from the form name. Inside one transaction it deletes every certificate owned
 * by that server, saves the new copy and writes an audit entry. The request ends up holding the
 * new certificate under "databaseCert" and no "sslCert" entry, and the shared transaction is ended
 * in the finally block.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.InterfaceActionCommand;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.security.cert.CertificateEncodingException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UpdateCertCommand implements InterfaceActionCommand
{
    /**
     * Static, so every instance shares it; begin, setRollbackOnly and end are all called on it
     * within one execCommand call.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Replace the certificate of the selected server
     */
    public void execCommand(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            ActionErrors errors, Settings setting) throws ExceptionRequestFailed
    {
        DynaActionForm daf = (DynaActionForm) form;
        // A selection of 1 copies the database certificate and 2 copies the SSL certificate; any
        // other value is logged and the transaction is marked rollback-only.
        int nSelCert = Integer.parseInt((String) daf.get("properties", "selectedCert"));
        // The form name picks which request attribute holds the server, compared ignoring case; a
        // name matching neither form leaves dsvs null.
        String szFormName = mapping.getName();

        DSViewServer dsvs = null;

        if (szFormName.equalsIgnoreCase("associatedBackupCertificateForm"))
        {
            dsvs = (DSViewServer) request.getAttribute("backupServer");
        }
        else if (szFormName.equalsIgnoreCase("associatedPrimaryCertificateForm"))
        {
            dsvs = (DSViewServer) request.getAttribute("primaryServer");
        }

        // The selection is parsed before the transaction begins, so a non-numeric value throws
        // NumberFormatException without opening it.
        try
        {
            transaction.begin();

            //
            // Create a new certificate
            //
            Certificate certNew = new Certificate();
            certNew.setDSViewServer(dsvs);

            //
            // Delete existing certificates so that only the new cert is active
            //
            Certificate.deleteAllByOwner(transaction, dsvs);

            // The deletion above runs in the same transaction as the save below, so the
            // rollback-only mark in the default branch applies to it too.
            switch (nSelCert)
            {
            //
            // Saving the database based certificate
            //
            case 1:
            {
                // Only the certificate bytes are copied into a new record owned by dsvs; the
                // database certificate object itself is not saved again.
                Certificate certDBean = (Certificate) request.getAttribute("databaseCert");
                certNew.setCertificate(certDBean.getCertificate());
                certNew.save(transaction);

                // Both branches leave the request holding the saved copy under "databaseCert" and
                // no "sslCert" entry.
                request.setAttribute("databaseCert", certNew);
                request.removeAttribute("sslCert");

                AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User
                        .getThreadUser().getName(), new String[] { "$system.server.certificate.msg.update$" });
                break;
            }
            //
            // Saving the ssl based certificate
            //
            case 2:
            {
                // The SSL certificate arrives as a java.security.cert.Certificate, so its encoded
                // form supplies the bytes stored in the new record.
                java.security.cert.Certificate certSSL = (java.security.cert.Certificate) request
                        .getAttribute("sslCert");

                // getEncoded can throw CertificateEncodingException, which is caught below and
                // marks the transaction for rollback.
                certNew.setCertificate(certSSL.getEncoded());
                certNew.save(transaction);

                request.setAttribute("databaseCert", certNew);
                request.removeAttribute("sslCert");

                AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User
                        .getThreadUser().getName(), new String[] { "$system.server.certificate.msg.update$" });
                break;
            }
            default:
            {
                transaction.setRollbackOnly();
                Trace.logInfo("UpdateCertCommand:execCommand",
                        "Invalid certificate selection: " + nSelCert);
            }
            }
        }
        catch (SQLException sqle)
        {
            // Either failure marks the transaction rollback-only and then rethrows it wrapped in
            // ExceptionRequestFailed, keeping the cause; the transaction is ended in finally.
            transaction.setRollbackOnly();
            Trace.logError("UpdateCertCommand:execCommand",
                    "UpdateCertCommand could not be executed.", sqle);
            throw new ExceptionRequestFailed("UpdateCertCommand could not be executed.", sqle);
        }
        catch (CertificateEncodingException cee)
        {
            transaction.setRollbackOnly();
            Trace.logError("UpdateCertCommand:execCommand",
                    "UpdateCertCommand could not be executed.", cee);
            throw new ExceptionRequestFailed("UpdateCertCommand could not be executed.", cee);
        }
        finally
        {
            // Runs on success, on the default branch and after either rethrow, so every begin is
            // paired with an end.
            transaction.end();
        }
    }
}
