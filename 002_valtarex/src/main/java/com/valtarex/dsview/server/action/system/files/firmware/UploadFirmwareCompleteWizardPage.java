/*
 * Completes the firmware upload wizard by storing the uploaded file as a new file record. On a
 * next navigation it reads the name and file from the wizard form, rejects an empty upload, writes
 * the file into a record, saves it and writes an audit entry. Each failure adds one global error
 * and returns "failed" without calling the base class. A successful upload, or any other
 * navigation value, falls through to the base navigate. The shared static transaction is begun
 * before any form work and ended in the finally block, so it is closed on every return path, early
 * returns included.
 */
package com.valtarex.dsview.server.action.system.files.firmware;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.upload.FormFile;

public class UploadFirmwareCompleteWizardPage extends WizardPage {

    /**
     * Static and injected, so every instance of this page shares one transaction manager; navigate
     * pairs each begin with an end in its finally block.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Constructor.
     */
    public UploadFirmwareCompleteWizardPage() {
        super();
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.WizardPage#navigate(java.lang.String, javax.servlet.http.HttpServletRequest, com.valtarex.dsview.server.action.WizardActionForm, org.apache.struts.action.ActionErrors)
     */
    public String navigate(String szNav, HttpServletRequest request, WizardActionForm actionForm, ActionErrors errors) {
        Trace.logInfo("UploadFirmwareCompleteWizardPage:navigate", "In navigate");
        // Only the next navigation does upload work; any other value goes straight to the base
        // class handling at the bottom.
        if (szNav.equals(WizardPage.NAV_NEXT)) {
            FileRecord fileRecord = null;//used to write the file into datastore
            InputStream fileToImportStream = null;
            try {
                // Begun before the form is read, so the end call in finally always has a matching
                // begin, even when the empty-file check returns early.
                transaction.begin();
                //get the name
                String szName = (String) actionForm.get("name");
                //get the file to import
                FormFile fileToImport = (FormFile) actionForm.get("fileToImport");
                //check if the file size is 0, if so add an error
                int nFileSize = fileToImport.getFileSize();
                // A zero-byte upload is rejected before any file record is obtained, so nothing is
                // written, saved or audited.
                if (nFileSize == 0) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.invalidfile"));
                    return "failed";
                }
                Trace.logInfo("UploadFirmwareCompleteWizardPage:navigate", " name = " + szName + " file to import = "
                        + fileToImport.getFileName());

                //get a file record to write the file into
                fileRecord = GlobalInjectService.getService(FileRecord.class);

                try {
                    // Streams the upload into the record under the form's name, the literal type 3
                    // and the thread's user, with null as the fourth argument, keeping the
                    // uploaded file name. Each checked failure below returns before save, so no
                    // record is saved or audited.
                    fileRecord.writeFileRecord(transaction, szName, 3, User.getThreadUser(),
                            null, fileToImport.getInputStream(), fileToImport.getFileName());
                }
                catch (ExceptionInvalidArgument eia) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "got ExceptionInvalidArgument", eia);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.invalidarg"));
                    return "failed";
                }
                catch (StreamCorruptedException sce) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "got StreamCorruptedException", sce);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.invalidfile"));
                    return "failed";
                }
                catch (IOException ioe) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "got IOException", ioe);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.io"));
                    return "failed";
                }
                catch (NmmOperationException noe) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "got IOException", noe);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.nmm"));
                    return "failed";
                }

                // Reached only when the write returned normally; a SQLException from here or from
                // begin goes to the handler below.
                fileRecord.save(transaction);
                // The audit entry names the saved record and is written only after save succeeded.
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_FIRMWAREFILE_ADDED, User
                        .getThreadUser().getName(), new String[] { fileRecord.getName() });
            }
            catch (SQLException sqlException) {
                // Only this database path marks the transaction rollback-only before finally ends
                // it.
                transaction.setRollbackOnly();
                Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "got SQLException", sqlException);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "failed";
            }
            catch (RuntimeException rte) {
                Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "got RuntimeException", rte);
                // Only the direct cause is inspected. For example, a RuntimeException wrapping a
                // StreamCorruptedException gives the invalid-file message, and one wrapping a
                // plain IOException gives the I/O message. A cause nested one level deeper reaches
                // the general error.
                Throwable throwable = rte.getCause();
                // StreamCorruptedException is tested before IOException because it would also
                // match the IOException test.
                if (throwable instanceof StreamCorruptedException) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "the cause is StreamCorruptedException");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.invalidfile"));
                    return "failed";
                }
                else if (throwable instanceof IOException) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "the cause is IOException");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.io"));
                    return "failed";
                }
                else if (throwable instanceof NmmOperationException) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "the cause is NmmOperationException");
                    // An NMM cause that arrives wrapped uses the not-loaded message key, not the
                    // key used for a directly thrown NmmOperationException above.
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.nmmnotloaded"));
                    return "failed";
                }
                else {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "the cause is: " + rte);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.firmwarefile.generalerror"));
                    return "failed";
                }
            }
            finally {
                // Runs on every exit from the try, including the returns inside it.
                transaction.end();
                try {
                    if (fileToImportStream != null) {
                        fileToImportStream.close();
                    }
                }
                catch (IOException ioException) {
                    Trace.logError("UploadFirmwareCompleteWizardPage:navigate", "got IOException closing file stream",
                            ioException);
                }
            }
        }
        // Reached only after a successful upload or for a navigation other than next.
        return super.navigate(szNav, request, actionForm, errors);
    }

}
