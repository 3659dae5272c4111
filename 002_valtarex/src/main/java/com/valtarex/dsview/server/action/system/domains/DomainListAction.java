/*
 * Struts action behind the domain list screen. startAction handles a SWITCH or QUICKSWITCH of the
 * current user's active domain, and a DELETE of one or more domains, writing audit entries for
 * each. completeAction builds DomainSummary rows for the subdomains of the user's own domain and
 * puts them in the request attribute "items". init sets the default navigation location and view
 * label; startAction replaces the location for QUICKSWITCH.
 */
package com.valtarex.dsview.server.action.system.domains;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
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
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DomainListAction extends AbstractDSViewAction
{
	/**
	 * Static, so one instance is shared by every action object; the DELETE branch wraps all its
	 * deletions in a single begin/end pair on it.
	 */
	@Inject
	protected static TransactionManager transaction;

    /**
     * Compared against the form's "action" field; any other value makes startAction do nothing but
     * return the input forward.
     */
    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_SWITCH = "SWITCH";
    private static final String ACTION_QUICK_SWITCH = "QUICKSWITCH";
    
    @SuppressWarnings("unchecked")
	public void init(ActionMapping mapping,  ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
    	DSViewI18n.getLocale();
        request.setAttribute("navLocation", "system.domains.main.domains.all");
        request.setAttribute("viewLabel", rb.getString("view.all"));
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;
        String szAction = (String)daf.get("action");
        // process switch action
        if (szAction.equals(ACTION_SWITCH) || szAction.equals(ACTION_QUICK_SWITCH))
        {
            long domainId = Long.parseLong((String)daf.get("oids"));
            Domain domain = null;
            try 
            {
				// A lookup SQLException is printed and leaves domain null, so it ends in the same
				// not-found error as a missing id.
				domain = Domain.find(domainId);
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
            if(domain == null)
            {
            	errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.domain.notfound")); 
				markInError(request);
            }
            else
            {
	            // The previous active domain is read before switching so the audit entry can name
	            // both the old and the new domain.
	            User user = User.getThreadUser();
	            Domain oldDomain = User.getThreadUser().getActiveDomain();
	            user.switchActiveDomain( domainId );
	            // Keeps the new active id in the session after this request; the value is read
	            // back from the user rather than taken from domainId.
	            request.getSession().setAttribute("_dsview_userActDomain",new Long(user.getActiveDomainId()));
	            try
	            {
		            String szAdmin = User.getThreadUser().getName();         
	            	// The entry goes to the target domain with the actor written as
	            	// "user/homeDomain". If the target is not the user's home domain, a second
	            	// entry with the bare user name goes to the home domain, so both sides record
	            	// the switch.
	            	AuditLogService.log(domain, AuditEvent.EVENT_USER_SWITCHED_DOMAIN,
	    					szAdmin + "/"+User.getThreadUser().getDomain().getName(), 
	    					new String[]{szAdmin,oldDomain.getName(),domain.getName()});             
					if(!domain.equals(User.getThreadUser().getDomain()))
					{
						AuditLogService.log(User.getThreadUser().getDomain(), AuditEvent.EVENT_USER_SWITCHED_DOMAIN,
								szAdmin, 
								new String[]{szAdmin,oldDomain.getName(),domain.getName()});             
					}
	            } 
	            catch (SQLException e) 
	            {		
	                e.printStackTrace();
	            }            
            }
        }
        // Runs even when the switch failed, so QUICKSWITCH always replaces navLocation with the
        // form's "location".
        if(szAction.equals(ACTION_QUICK_SWITCH))
        {
        	request.setAttribute("navLocation", (String)daf.get("location"));
        }
        
        // process delete action
        if (szAction.equals(ACTION_DELETE))
        {
            // Ids are comma separated: "12,40" deletes domain 12, then domain 40, in one
            // transaction. Ids that are not found, or that name a top-level domain, are skipped.
            String szDomains = (String)daf.get("oids");
            StringTokenizer st = new StringTokenizer(szDomains, ",");
            Domain dom = null;
            try
            {
            	transaction.begin();
            	while (st.hasMoreTokens()) 
            	{
            		long domid = Long.parseLong(st.nextToken());
            		dom = Domain.find(domid);
            		if (dom != null && !dom.isTopLevelDomain())
            		{
            			// Subdomain names are captured before delete is called. One DOMAIN_DELETED
            			// entry is then logged per captured name, addressed to the deleted
            			// domain's parent.
            			ArrayList<String> deletedDomainNames = new ArrayList<String>();
            			List deletedDomains = dom.getSubDomains();
            			Iterator it = deletedDomains.iterator();
            			while (it.hasNext())
            			{
            				Domain elem = (Domain)it.next();
            				deletedDomainNames.add(elem.getName());
            			}            			
            			Domain parent = dom.getDomain();
	            		dom.delete(transaction);
						for(String domainName: deletedDomainNames)
						{
						    try
						    {
			                    String szAdmin = User.getThreadUser().getName();
							  	AuditLogService.log(parent,AuditEvent.EVENT_DOMAIN_DELETED, 
									  	szAdmin + "/"+User.getThreadUser().getDomain().getName(), 
									  	new String[]{domainName});
								// As with switching, a copy without the home-domain suffix goes to
								// the user's own domain when that differs from the parent.
								if(!parent.equals(User.getThreadUser().getDomain()))
								{
									AuditLogService.log(User.getThreadUser().getDomain(), AuditEvent.EVENT_DOMAIN_DELETED, 
											szAdmin, new String[]{domainName});
								}
						    }
							  catch(SQLException e)
							{
								e.printStackTrace();
							}
						}            		
            		}
            	}
            }
            catch (Exception ex)
            {
                // Any failure, including a non-numeric token, marks the shared transaction
                // rollback-only, covering deletions made earlier in the loop; end() in finally
                // closes it either way.
                transaction.setRollbackOnly();
            	Trace.logError( "DomainListAction.ActionForward", "Error deleting domain", ex);
            }
            finally
            {
                transaction.end();
            }
        }
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        // retrieve child domain objects and create summaries for view
        ActionUtils.CustomView cv = ActionUtils.getCustomView("system.domains");
        // The name column is always put ahead of the view's configured columns. For example,
        // fields "path,oid" become "name,path,oid".
        String szFilterFields = "name," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());        
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        List summaryList = null;
        try
        {
            // Lists subdomains of the user's own domain, not the active one. On any exception the
            // trace is printed and "items" is set to null.
            List domainList = ActionUtils.getList(request, User.getThreadUser().getDomain(), "getSubDomains", null, szFilterFields,0);
            summaryList = getSummaryList(domainList);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        request.setAttribute("items", summaryList);
    }
	public void processView(ActionForm form, ActionErrors errors, HttpServletRequest request, ElementViewNode evn, Object opResult){
					
	}

    
    /**
     * Each element is a CachingBeanWrapper around a Domain and is unwrapped first, giving one
     * summary per element in the same order.
     */
    private List getSummaryList(List domainList)
	{
		List summaryList = new ArrayList();
		Iterator iter = domainList.iterator();
		while(iter.hasNext())
		{
			Domain domain = (Domain)((CachingBeanWrapper)iter.next()).getBean();
			summaryList.add(DomainSummary.createSummary(domain));
		}
		return summaryList;
	}        
    
}
