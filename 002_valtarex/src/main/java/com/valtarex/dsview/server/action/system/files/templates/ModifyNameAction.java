/*
 * Renames an existing template file record in two steps. init accepts only the name page path and
 * checks both the template-file view and edit rights. It then loads the record by the form's oid,
 * confirms that the record belongs to the user's active domain, and stores it as the "file"
 * request attribute. startAction reads that attribute, renames any offline copies, copies the form
 * values onto the record, modifies it in a transaction and audits the change. startAction depends
 * on the attribute that init sets, so init must run and succeed first.
 */
package com.valtarex.dsview.server.action.system.files.templates;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.file.OfflineFileRecordHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * handles modifying the name of an existing file record
 */
public class ModifyNameAction extends AbstractDSViewAction {

    /**
     * Static and injected, so all instances share one transaction manager; startAction pairs begin
     * with end in finally.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Constructor
     */
    public ModifyNameAction() {
        super();
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {

        Trace.logInfo("ModifyNameAction:init", "In init");

        // Rights rules are built only when the servlet path equals this path; on any other path
        // both stay null and the request is marked unauthorized below.
        String szConfigPath = "/protected/system/files/templates/name.do";

        RightsRule readRight = null;
        RightsRule writeRight = null;

        boolean isConfig = false;

        if (request.getServletPath().equals(szConfigPath)) {
            isConfig = true;
            readRight = new RightsRule("DOMAIN_TEMPLATES_FILE_VIEW");
            writeRight = new RightsRule("DOMAIN_TEMPLATES_FILE_EDIT");
        }

        // Set before the rights check, so the flag is present on every request, including one that
        // is then marked unauthorized.
        request.setAttribute("isConfig", new Boolean(isConfig));

        // Both rights are needed even to open the page; a user with only the view right is marked
        // unauthorized, not read-only.
        if (readRight == null || !readRight.test() || writeRight == null || !writeRight.test()) {
            Trace.logError("ModifyNameAction:init", "no read rights");
            markUnauthorized(request);
            return;
        }

        DynaActionForm daf = (DynaActionForm) form;
        try {
            // A missing oid makes longValue throw NullPointerException, which the generic
            // Exception handler below reports as a database error.
            Long lOid = (Long) daf.get("oid");
            FileRecord fileRecord = FileRecord.find(lOid.longValue());
            if (fileRecord == null) {
                Trace.logError("ModifyNameAction:init", "file record is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.templatefiles.notfound"));
                markInError(request);
                return;
            }

            //check to ensure that the file record belongs to the current domain
            if (fileRecord.getOwnerId() != User.getThreadUser().getActiveDomainId()) {
                // A record owned by another domain is reported as unauthorized rather than not
                // found.
                Trace.logError("ModifyNameAction:init", "File Record does not belong to user domain");
                markUnauthorized(request);
                return;
            }

            // startAction reads this attribute back instead of loading the record again.
            request.setAttribute("file", fileRecord);
            // The record is copied into the form only when the form is being initialised, so
            // submitted values are not overwritten by the stored ones.
            if (bInitializeForm) {
                BeanUtils.copyProperties(daf, fileRecord);
            }

        }
        catch (SQLException sqle) {
            Trace.logError("ModifyNameAction:init", "Got SQLException ", sqle);
            markInError(request);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (InvocationTargetException ex) {
            Trace.logError("ModifyNameAction:init", "Got InvocationTargetException ", ex);
            markInError(request);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (IllegalAccessException ex) {
            Trace.logError("ModifyNameAction:init", "Got IllegalAccessException", ex);
            markInError(request);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (Exception ex) {
            // Catch-all after the specific handlers; every failure in init ends in the same
            // database error and marks the request in error.
            Trace.logError("ModifyNameAction:init", "Got Exception", ex);
            markInError(request);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {

        Trace.logInfo("ModifyNameAction:startAction", "In startAction");

        DynaActionForm daf = (DynaActionForm) form;

        // Set by init in this same request; startAction does not load or check the record again.
        FileRecord fileRecord = (FileRecord) request.getAttribute("file");
        String szNewFileName = (String) daf.get("name");
        boolean bRenamed = false;

        boolean isConfig = false;
        boolean bNamePropChange = false;
        try {
            // Begun before the offline rename so that the rename, the modify and the audit all
            // fall inside one begin/end pair.
            transaction.begin();

            //rename any offline copies of the file to the new name
            OfflineFileRecordHelper.renameOfflineFiles(fileRecord.getOid(), fileRecord.getSize(), szNewFileName);

            // Offline copies are renamed first, while the record still holds its stored oid and
            // size. All form properties, including the new name, are then copied onto it before
            // modify writes it.
            BeanUtils.copyProperties(fileRecord, daf.getMap());
            fileRecord.modify(transaction);

            // Runs after the copy, so the audit entry records the new name.
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                    AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_MODIFIED, User.getThreadUser().getName(),
                    new String[] { fileRecord.getName() });
        }
        catch (NmmOperationException nmmOpExc) {
            Trace.logError("ModifyNameAction:startAction", "Got NmmOperationException ", nmmOpExc);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (IOException ioex) {
            Trace.logError("ModifyNameAction:startAction", "Got IOException ", ioex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (SQLException sqle) {
            // Only a database failure marks the transaction rollback-only before end is called.
            transaction.setRollbackOnly();
            Trace.logError("ModifyNameAction:startAction", "Got SQLException ", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (InvocationTargetException ex) {
            Trace.logError("ModifyNameAction:startAction", "Got InvocationTargetException", ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (IllegalAccessException ex) {
            Trace.logError("ModifyNameAction:startAction", "Got IllegalAccessException", ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally {
            // Ends the transaction on every path, whether the rename succeeded or failed.
            transaction.end();
        }

        // Returns the input forward in every case; success or failure shows only through the
        // errors collection.
        return mapping.getInputForward();
    }
}
