package com.valtarex.dsview.server.action.users.group;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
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

public class GroupListAction extends AbstractDSViewAction {
	@Inject
	protected static TransactionManager transaction;

    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_RIGHTS = "RIGHTS";

    @Override
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_USER_GROUP_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_USER_GROUP_EDIT");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
                        HttpServletRequest request, boolean bInitializeForm) {
        int nType = ActionUtils.getParameterInt(request, "type", 1);
        String szNavLocation;
        switch (nType) {
        case 1:
            szNavLocation = "users.groups.main.view.builtin";
            break;
        case 2:
            szNavLocation = "users.groups.main.view.userdefined";
            break;
        default:
            Trace.logError("GroupListAction:init", "Error Invalid Type: "+nType );
        	szNavLocation = "users.groups.main.view.builtin";
        }
        request.setAttribute("navLocation", szNavLocation);

        request.setAttribute("viewLabel", DSViewI18n.getResourceBundle().getString("usergroups.type." +nType));

        boolean bBuiltIn = (nType == 1);
        request.setAttribute("builtin", bBuiltIn);
    }
    
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
    HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm) form;


        String szAction = (String) daf.get("action");
        if (szAction.equals(ACTION_RIGHTS)) {
            if (Boolean.TRUE.equals(request.getAttribute("readonly"))) {
                return sendUnauthorized(mapping, request);
            }
            return mapping.findForward("assignRights");
        }

        AuditEvent auditEvent = AuditEvent.EVENT_USERGROUP_DELETED;
        ArrayList touchedGroups = new ArrayList();
        
        try {
        	transaction.begin();

            long lDomain = User.getThreadUser().getActiveDomainId();

            StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
            while (st.hasMoreTokens()) {
                long lOid = Long.parseLong(st.nextToken());
                UserGroup userGroup = UserGroup.find(transaction, lOid);
                if (userGroup == null) {
                    continue;
                }

                if (szAction.equals(ACTION_DELETE)) {
                    auditEvent = AuditEvent.EVENT_USERGROUP_DELETED;
                    if (userGroup.getType() == UserGroup.USER_GROUP_TYPE_BUILT_IN || userGroup.getDomainId() != lDomain) {
                        transaction.setRollbackOnly();
                        return sendUnauthorized(mapping, request);
                    }
                    userGroup.delete(transaction);
                    
                    touchedGroups.add(userGroup.getDisplayName());
                }
            }
            
            // group names are joined with NUL separators for the audit log
            String szGroups = "";
            Iterator iter = touchedGroups.iterator();
            while (iter.hasNext()) {
            	szGroups += (String) iter.next();
            	if (iter.hasNext()) {
            		szGroups += '\u0000';
            	}
            }

        	
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                    auditEvent, User.getThreadUser().getName(),
                    new String[]{ szGroups });
        } catch (SQLException ex) {
        	transaction.setRollbackOnly();
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        } finally {
        	transaction.end();
        }

        if (errors.size() > 0) {
            return mapping.findForward("genericError");
        }
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
                            HttpServletRequest request) {
        DSViewI18n.getResourceBundle();
        ActionUtils.CustomView cv = ActionUtils.getCustomView("usergroups");
        String szFilterFields = "displayName," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        String szSort = ActionUtils.getParameter(request, "sort", "displayName");
        request.setAttribute("sort", szSort);
        int nType = ActionUtils.getParameterInt(request, "type", 1);

        List usergroupList = ActionUtils.getList(request, UserGroup.class,
                "m_lDomainId = ? AND m_nType = ?",
                new Object[] { new Long(User.getThreadUser().getActiveDomainId()), new Integer(nType) },
                szSort, szFilterFields, true);
        request.setAttribute("userGroups", usergroupList);
    }
}
