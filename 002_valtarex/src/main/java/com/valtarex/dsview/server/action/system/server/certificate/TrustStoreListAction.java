/*
 * Lists the trust store entries of the active domain for a paged, sortable view, and deletes a
 * chosen set of them. init (only when the form is being initialized) and startAction both end by
 * rebuilding the list through populateTrustStoreEntries, so the page shows any deletions made in
 * the same request. A database error is logged and reported as a global error. After a failed
 * delete, the list is still rebuilt.
 */
package com.valtarex.dsview.server.action.system.server.certificate;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.TrustStoreEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.pki.PKIPolicy;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TrustStoreListAction extends AbstractDSViewAction
{
    /**
     * The only action value that triggers deletion; any other value just refreshes the list.
     */
    private static final String ACTION_DELETE = "DELETE";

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
        if(bInitializeForm)
        {
            try
            {
                populateTrustStoreEntries(request);
            }
            catch (SQLException ex)
            {
                Trace.logError("TrustStoreListAction:startAction", "Database error", ex); //$NON-NLS-1$ //$NON-NLS-2$
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
            }
        }
    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;
        String szAction = (String)daf.get("action");

        if(szAction.equals(ACTION_DELETE))
        {
            try
            {
                // The oids field is a comma-separated list. For example, "12,15" gives the tokens
                // 12 and 15, and each is looked up and handled on its own.
                StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");
                while(st.hasMoreTokens())
                {
                    long lOid = Long.parseLong(st.nextToken());
                    TrustStoreEntry entry = TrustStoreEntry.find(lOid);
                    if(entry != null)
                    {
                        // Entries of another domain, and oids with no entry at all, are skipped
                        // without any error being reported.
                        if(entry.getDomainId() != User.getThreadUser().getActiveDomainId())
                        {
                            continue;
                        }

                        // Java certificates are only flagged as deleted
                        if(entry.isJavaCertificate())
                        {
                            entry.setDeleted(true);
                            entry.save();
                        }
                        else
                        {
                            entry.delete();
                        }
                    }
                }
            }
            catch (SQLException ex)
            {
                // A database error ends the loop, so the oids after the failing one are not
                // processed.
                Trace.logError("TrustStoreListAction:startAction", "Database error", ex); //$NON-NLS-1$ //$NON-NLS-2$
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
            }
        }

        try
        {
            populateTrustStoreEntries(request);
        }
        catch (SQLException ex)
        {
            Trace.logError("TrustStoreListAction:startAction", "Database error", ex); //$NON-NLS-1$ //$NON-NLS-2$
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
        }

        return mapping.getInputForward();
    }

    private void populateTrustStoreEntries(HttpServletRequest req) throws SQLException
    {
        PKIPolicy.find(User.getThreadUser().getActiveDomain());

        // The column list and page size come from the stored "trustStore" view definition.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("trustStore");
        req.setAttribute("viewColumns", cv.getFields());
        req.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        // Sorting falls back to the certificate CN when the request gives no sort. The CN is
        // always searchable, in addition to the view's columns.
        String szSort = ActionUtils.getParameter(req, "sort", "certCN");
        req.setAttribute("sort", szSort);
        String szFilterFields = "certCN," + cv.getFields();

        // A row of the active domain is hidden only when it is both flagged deleted and a Java
        // certificate. Any other row shows whatever its deleted flag is.
        req.setAttribute("items", ActionUtils.getList(req,
                TrustStoreEntry.class,
                "m_lDomainId = ? AND ( m_byDeleted = ? OR m_byJavaCertificate = ?)",
                new Object[]{User.getThreadUser().getActiveDomain(), Boolean.FALSE, Boolean.FALSE},
                szSort,
                szFilterFields,
                2));
    }
}
