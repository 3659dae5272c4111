/*
 * Lists the auth servers of the user's active domain and applies bulk delete, enable, disable or
 * resync requests to them. startAction parses the comma-separated oids, checks that each found
 * server belongs to the active domain and is not internal, performs the requested action inside
 * one transaction, and writes a single audit entry naming every server touched. completeAction
 * prepares the custom view columns, sort order and page size, fetches the domain's servers, and
 * reorders them with sortAuthServers so trusted services follow their parent. The two rule methods
 * name the view and edit rights tied to this action.
 */
package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AuthListAction extends AbstractDSViewAction {

	@Inject 
	protected static TransactionManager transaction;

	/**
	 * Values the form's action field is compared against; any other value leaves the servers
	 * untouched and writes no audit entry.
	 */
	private final static String ACTION_DELETE = "DELETE";
	private final static String ACTION_ENABLE = "ENABLE";
	private final static String ACTION_DISABLE = "DISABLE";
	private final static String ACTION_RESYNC= "RESYNC";

	public RightsRule getReadRightsRule() {
		return new RightsRule("DOMAIN_AUTH_SERVERS_VIEW");
	}

	public RightsRule getWriteRightsRule() {
		return new RightsRule("DOMAIN_AUTH_SERVERS_EDIT");
	}

	public void init(ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request,
			boolean bInitializeForm) {
		Trace.logInfo("AuthListAction:init", "Entered");

	}

	public ActionForward startAction(ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request) {
		Trace.logInfo("AuthListAction:startAction", "Entered");
		DynaActionForm daf = (DynaActionForm)form;

		String szAction = (String)daf.get("action");

		try {
			Trace.logInfo("AuthListAction:startAction", "Performing Action " +
					szAction
					);

			List touchedAuthServerList = new ArrayList();
			AuditEvent auditEvent = null;

			transaction.begin();
			User.getThreadUser().getActiveDomainId();

			// Oids that match no server are skipped silently, so a stale id in the list does not
			// fail the request.
			StringTokenizer st =
				new StringTokenizer((String)daf.get("oids"), ",");
			while (st.hasMoreTokens()) {
				long lOid = Long.parseLong(st.nextToken());
				AuthServer as = AuthServer.find(transaction, lOid);

				if (as == null) {
					continue;
				}
				// The name is recorded before the permission check, but it only reaches the audit
				// log if the whole request gets past every check.
				touchedAuthServerList.add(as.getName());
				if (as.getDomainId() != User.getThreadUser().getActiveDomainId() ||
                        as.getType() == AuthServer.AUTH_SERVER_TYPE_INTERNAL) {
                        // One server from another domain, or an internal one, rolls back
                        // everything done for earlier oids in this request and returns the
                        // unauthorized page.
                        transaction.setRollbackOnly();
                        return sendUnauthorized(mapping, request);
				}

				if (szAction.equals(ACTION_DELETE)) {

					Trace.logInfo("AuthListAction:startAction",
							"Deleting " + as
					);
					auditEvent = AuditEvent.EVENT_AUTHSERVER_DELETED;
					// Deleting a server also deletes each server that names it as parent, and
					// their names are added to the audit list.
					as.delete(transaction);
					List children =
						AuthServer.findAllByParent(transaction, as);
					for(Iterator iter = children.iterator(); iter.hasNext();) {
						AuthServer child = (AuthServer) iter.next();
						child.delete(transaction);
						touchedAuthServerList.add(child.getName());
					}
				} else if (szAction.equals(ACTION_ENABLE)) {

					Trace.logInfo("AuthListAction:startAction",
							"Enabling " + as
					);
					auditEvent = AuditEvent.EVENT_AUTHSERVER_ENABLED;
					as.setDisabled(false);
					as.save(transaction);

				} else if (szAction.equals(ACTION_DISABLE)) {

					Trace.logInfo("AuthListAction:startAction",
							"Disabling " + as
					);
					auditEvent = AuditEvent.EVENT_AUTHSERVER_DISABLED;
					as.setDisabled(true);
					as.save(transaction);

                    // Disabling cascades to child servers but enabling does not, so children stay
                    // disabled after their parent is re-enabled.
                    List children = AuthServer.findAllByParent(transaction, as);
                    for(Iterator iter = children.iterator(); iter.hasNext();) {
                        AuthServer child = (AuthServer)iter.next();
			child.setDisabled(true);
                        child.save(transaction);
                        touchedAuthServerList.add(child.getName());
                    }
				} else if (szAction.equals(ACTION_RESYNC)) {
					Trace.logInfo("AuthListAction:startAction",
					"Refreshing " + as
					);
					auditEvent = AuditEvent.EVENT_AUTHSERVER_REFRESHED;

					AuthenticatorInterface auth = as.getAuthenticator();

					// only refresh trusted partners when an authenticator is available
					if (auth != null) {
						Properties props = as.getProperties();
						Certificate cert = Certificate.findByOwner(transaction, as);
	
						List<String> trustedServicesNames = new ArrayList<String>();
						// When trusted services are turned off for this server, the name list
						// stays empty and nothing is added.
						if (as.isUseTrustedServicesEnabled()) {
							auth.enumTrustedAuthServers(trustedServicesNames);
						}
	
						List<AuthServer> trustedServices = as.getAuthServers(transaction);
	
						// Only names with no existing child whose domain property matches are
						// saved, so a name already present among the server's children is not
						// saved again.
						for (String trustedServiceName : trustedServicesNames) {
							if (!trustedServiceExists(trustedServices, trustedServiceName)) {
								AuthServerUtil.saveTrustedService(props, cert, transaction, as,
										trustedServiceName);
							}
						}
					}
				}
			}

			Trace.logInfo("AuthListAction:startAction",
					"Commited Changes"
			);

			Domain dom = User.getThreadUser().getActiveDomain();
			String szAdmin = User.getThreadUser().getName();
			// auditEvent stays null when no oid matched a server, so an empty or stale selection
			// logs nothing; otherwise it holds the event for the requested action.
			if (auditEvent != null) {
				Trace.logInfo("AuthListAction:startAction",
						"Saving Event"
				);

				// Names are joined with a NUL character, so servers a, b and c become a\0b\0c in
				// the single audit argument.
				String szTouchedList = "";
				for(Iterator iter = touchedAuthServerList.iterator();
				iter.hasNext();) {
					szTouchedList += (String) iter.next();
					if(iter.hasNext()) szTouchedList += '\000';
				}

				AuditLogService.log(dom,
						auditEvent,
						szAdmin,
						new String[]
						{szTouchedList});
			}
		} catch (SQLException sqle) {
			transaction.setRollbackOnly();
			Trace.logError("AuthListAction:startAction",
					"DB Exception", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
		} finally {
			transaction.end();
		}

		// errors is checked after finally, so a database failure reaches the error page only once
		// the transaction has ended.
		if (errors.size() > 0) {
			return sendInError(mapping);
		}
		return mapping.getInputForward();
	}

	
	
	/**
	 * Scans the server's existing trusted services and reports whether one has a domain property
	 * equal to the given name; a service with no domain property never matches.
	 */
	private boolean trustedServiceExists(List<AuthServer> trustedServices, String trustedServiceName) { 
		boolean exists = false;
		
		for (AuthServer trustedService : trustedServices) {
			
			Properties props = trustedService.getProperties();
			String domain = props.getProperty("domain");
			if (trustedServiceName.equals(domain)) {
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	
	
	public void completeAction(ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request) {
		Trace.logInfo("AuthListAction:completeAction", "Entered");

		DSViewI18n.getResourceBundle();

		ActionUtils.CustomView cv = ActionUtils.getCustomView("authservers");

		String szFields = cv.getFields();
		// Hack the Properties column out of the fields
		// since it isn't a real field.
		szFields = szFields.replaceAll("(properties,|,properties|properties)", "");
		// The replaceAll above drops properties together with one neighbouring comma, so
		// name,properties,type becomes name,type. Filtering always includes name even when the
		// view hides it: view fields type,status give filter fields name,type,status.
		String szFilterFields = "name," + szFields;

		request.setAttribute("viewColumns", szFields);
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

		String szSort =
			ActionUtils.getParameter(request, "sort", "name");

		request.setAttribute("sort", szSort);

		// Only servers whose domain id equals the user's active domain are listed, sorted by the
		// sort parameter, which defaults to name.
		List authList = ActionUtils.getList(request,
				AuthServer.class,
				"m_lDomainId = ?",
				new Long(User.getThreadUser().getActiveDomainId()),
				szSort,
				szFilterFields,
				true);

		request.setAttribute("items", sortAuthServers(authList));
	}

	// move trusted servers directly after their parent, and remove if the parent disabled
	private List sortAuthServers(List authList) {

		// first add peers
		List listToRtn = new ArrayList();
		Iterator iter = authList.iterator();
		while (iter.hasNext()) {
			// getList returns wrapped beans, so each entry is unwrapped before its type is
			// checked.
			AuthServer element = (AuthServer)((CachingBeanWrapper)iter.next()).getBean();
			if (!element.isTrustedService()) {
				listToRtn.add(element);
			}
		}

		// then add trusted servers after their parents
 		ListIterator iter1 = authList.listIterator(authList.size());
		// Walking backwards and inserting at idx+1 keeps siblings in list order: children A then B
		// of parent P are inserted as B, then A, giving P, A, B.
		while (iter1.hasPrevious()) {
			AuthServer element = (AuthServer)((CachingBeanWrapper)iter1.previous()).getBean();
			if (element.isTrustedService()) {
				try {
					AuthServer parent = element.getParent();
					// A trusted service whose parent is absent from the list, has trusted services
					// turned off, or is disabled is never added, and so is not shown.
					int idx = listToRtn.indexOf(parent);
					if (idx != -1) {
// parent node exists
if (parent.isUseTrustedServicesEnabled()) {
// parent allows trusted services
if (!parent.isDisabled()) {
// parent not disabled -> add to list
listToRtn.add(idx+1, element);
}
// if parent is disabled, it is not added - so disabled trusted sites will not be shown
}								
					}
				} catch (SQLException e) {
					// A failure to load one parent is logged and that trusted service is left out;
					// the rest of the list is still built.
					Trace.logError("AuthListAction:sortAuthServers", "DB Exception", e);
				}
			} 
		}
		
		return listToRtn;
	}

}
