/*
 * Lists and deletes template file records for the user's active domain. init grants access only on
 * the view-templates path and requires the template-file view right; without the edit right it
 * marks the page read-only. It also stores an isConfig request flag. startAction walks a
 * comma-separated list of oids, checks that each record belongs to the domain, deletes it when the
 * action is DELETE, and audits the deleted names in one event. completeAction builds the filtered,
 * sorted list for display from the custom view settings. Both later methods read the isConfig flag
 * back from the request, so init must run first.
 */
package com.valtarex.dsview.server.action.system.files.templates;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * handles template files actions.
 */
public class TemplatesListAction extends AbstractDSViewAction {

    /**
     * Static and injected, so all instances share one transaction manager; startAction pairs begin
     * with end in finally.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Compared with equals, so the form's action value must match exactly, case included.
     */
    private static final String ACTION_DELETE = "DELETE";

    /**
     * Constructor
     */
    public TemplatesListAction() {
        super();
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {

        Trace.logInfo("TemplatesListAction:init", "In init");

        String szConfigPath = "/protected/system/files/templates/view-templates.do";

        RightsRule readRight = null;
        RightsRule writeRight = null;

        boolean isConfig = false;

        // Rights rules are built only for this servlet path; on any other path both stay null and
        // the view check below marks the request unauthorized.
        if (request.getServletPath().equals(szConfigPath)) {
            isConfig = true;
            readRight = new RightsRule("DOMAIN_TEMPLATES_FILE_VIEW");
            writeRight = new RightsRule("DOMAIN_TEMPLATES_FILE_EDIT");
        }

        request.setAttribute("isConfig", new Boolean(isConfig));

        // The view right alone is enough to see the list.
        if (readRight == null || !readRight.test()) {
            Trace.logError("TemplatesListAction:init", "no read rights");
            markUnauthorized(request);
            return;
        }

        // Without the edit right the page is still shown, only flagged read-only.
        if (writeRight == null || !writeRight.test()) {
            Trace.logError("TemplatesListAction:init", "no write rights, setting to read only");
            request.setAttribute("readonly", Boolean.TRUE);
        }

        DSViewI18n.getResourceBundle();
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {

        Trace.logInfo("TemplatesListAction:startAction", "In startAction");

        DynaActionForm daf = (DynaActionForm) form;

        FileRecord fileRecord;

        String szAction = (String) daf.get("action");

        try {
            // Names of deleted records, collected so the whole batch is audited in one entry.
            List touchedFilesList = new ArrayList();

            transaction.begin();

            // StringTokenizer skips empty tokens, so "12,,15" yields 12 and 15 and an empty string
            // yields none; a non-numeric token makes parseLong throw NumberFormatException.
            StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
            while (st.hasMoreTokens()) {

                //get the file
                long lOid = Long.parseLong(st.nextToken());
                // Looked up through the open transaction, so each lookup shares it with the
                // deletes that follow.
                fileRecord = FileRecord.find(transaction, lOid);

                //if the file is null (deleted), go on to the next one, otherwise perform the required action on the file
                if (fileRecord == null) {
                    // Oids with no record are skipped without an error.
                    continue;
                }

                //check to ensure that the file record belongs to the current domain
                if (fileRecord.getOwnerId() != User.getThreadUser().getActiveDomainId()) {
                    //file does not belong to domain, return unauthorized
                    Trace.logInfo("TemplatesListAction:startAction", "File Record does not belong to user domain");
                    // One foreign record stops the whole batch. The transaction, including deletes
                    // already made for earlier oids, is marked rollback-only before the
                    // unauthorized forward, and finally still ends it.
                    transaction.setRollbackOnly();
                    return sendUnauthorized(mapping, request);
                }

                // For any action other than DELETE the loop only checks ownership and changes
                // nothing.
                if (szAction.equals(ACTION_DELETE)) {

                    // The name is read before delete so it can still be audited.
                    touchedFilesList.add(fileRecord.getName());
                    Trace.logInfo("TemplatesListAction:startAction:startAction", "deleting file record");

                    fileRecord.delete(transaction);
                }
            }

            //do auditing
            if (touchedFilesList.size() != 0) {
                // Names are joined with a NUL character and no trailing separator; for example,
                // deleted names a and b give "a\0b".
                String szFiles = "";
                Iterator iter = touchedFilesList.iterator();
                while (iter.hasNext()) {
                    szFiles += ((String) iter.next());
                    if (iter.hasNext())
                        szFiles += '\0';
                }

                // Read from the attribute set in init; the audit entry is written only when the
                // flag is true.
                boolean isConfig = ((Boolean) request.getAttribute("isConfig")).booleanValue();
                if (isConfig) {
                    AuditLogService.log(User.getThreadUser().getActiveDomain(),
                            AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_DELETED, User.getThreadUser().getName(),
                            new String[] { szFiles });
                }
            }
        }
        catch (SQLException sqle) {

            transaction.setRollbackOnly();
            Trace.logError("TemplatesListAction:startAction", "Got SQLException ", sqle);

            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally {
            transaction.end();
        }

        // Any error recorded above, database or otherwise, goes to the error forward instead of
        // the input page.
        if (errors.size() > 0) {
            return sendInError(mapping);
        }

        return mapping.getInputForward();
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {

        Trace.logInfo("TemplatesListAction:completeAction", "In completeAction");

        ActionUtils.CustomView cv = null;

        // Relies on init having stored the flag; a missing attribute would throw
        // NullPointerException here.
        boolean isConfig = ((Boolean) request.getAttribute("isConfig")).booleanValue();
        if (isConfig) {
            cv = ActionUtils.getCustomView("templatefiles");
        }

        // The filter fields are the three fixed fields followed by the custom view's fields; for
        // example, view fields "size" give "name,displayProductCode,lastModifiedShortMed,size".
        String szFilterFields = "name,displayProductCode,lastModifiedShortMed," + cv.getFields();

        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        // The sort parameter defaults to "name" and is echoed back so the page can show the
        // current order.
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);

        Trace.logInfo("TemplatesListAction:completeAction", "template file? = " + isConfig);
        List list;
        Integer fileType = null;
        if (isConfig) {
            // The literal file type 4 is set only for the config path and is bound as the second
            // query parameter.
            fileType = new Integer(4);
        }

        // Parameters bind in order: the active domain id to the owner column, then the file type.
        list = ActionUtils.getList(request, FileRecord.class, "m_lOwnerId = ? AND m_nType = ?", new Object[] {
                new Long(User.getThreadUser().getActiveDomainId()), fileType }, szSort, szFilterFields, true);

        Trace.logInfo("TemplatesListAction:completeAction", "Number of files retrieved = " + list.size());

        // The page reads the list from this attribute; its size is logged just above.
        request.setAttribute("files", list);
    }
}
