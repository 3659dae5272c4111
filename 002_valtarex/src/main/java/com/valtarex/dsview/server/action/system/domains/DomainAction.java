package com.valtarex.dsview.server.action.system.domains;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;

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

public class DomainAction extends AbstractDSViewAction
{
	// methods overridden from AbstractDSViewAction -----------------------------------------------
	
	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
			HttpServletRequest request, boolean bInitializeForm)
	{
       DynaActionForm daf = (DynaActionForm)form;
       

		// The domain is looked up through the oid held in the form
		try 
        {
			Domain domain = Domain.find(((Long)daf.get("oid")).longValue());
            
            // Oopps, something went wrong, domain not found.
			if (domain == null) 
			{
				errors.add("org.apache.struts.action.GLOBAL_ERROR", 
						new ActionError("errors.domain.notfound"));
				markInError(request);
				return;    
			} 
			else 
			{
                // The user's own domain is read-only unless it is the Top Level Domain
               if (domain.getOid() == User.getThreadUser().getDomainId() &&
            	   !domain.isTopLevelDomain())
			   {			      
                  request.setAttribute("readonly", true);
			   }
			   else
			   {
				 request.setAttribute("readonly", false);
		       }
                // Attaching the record with the request 
				request.setAttribute("item", domain);
				request.setAttribute("navLocation", "system.domains.domain.name");
				
				// Load the form from the domain only when asked to
				if (bInitializeForm) 
				{
					BeanUtils.copyProperties(daf, domain);
				}
			}
		} 
		catch (SQLException ex) 
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			markInError(request);
		} 
		catch (InvocationTargetException ex) 
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			markInError(request);
		} 
		catch (IllegalAccessException ex) 
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			markInError(request);
		}
	}

	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		// Grabbing the record already put on the request
        // by the init method above
        DynaActionForm daf = (DynaActionForm)form;
		try 
		{
   		     Domain domain = (Domain)request.getAttribute("item");
			
		     String oldName = domain.getName();

			 // Checking if the domain name was changed
             if (daf.getMap().get("name") != null && !daf.getMap().get("name").equals(domain.getName())) 
			 {

				Domain.deleteAll("m_lOid = ? AND m_szName = ?", new Object[] {(Long)daf.get("oid"),
						(String)daf.get("name")});
				BeanUtils.copyProperties(domain, daf.getMap());
				domain.save();
				String szAdmin = User.getThreadUser().getName();
                // First log entry occurs under the domain being modified,
                // so the admin user is identified together with the domain
                // he logged in under.
				AuditLogService.log(domain, AuditEvent.EVENT_DOMAIN_RENAMED, szAdmin + "/"
						+ User.getThreadUser().getDomain().getName(), new String[] { oldName,
						domain.getName() });
       

			    // Also log under the admin's own domain, with just the
			    // name of the admin that performed the change
				if (!domain.equals(User.getThreadUser().getDomain())) 
				{
		   		    AuditLogService.log(User.getThreadUser().getDomain(), 
					AuditEvent.EVENT_DOMAIN_RENAMED, szAdmin, new String[] { oldName, domain.getName() });
				}
			}
			BeanUtils.copyProperties(daf, domain);
		} 
		catch (SQLException ex) 
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		} 
		catch (InvocationTargetException ex) 
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		} 
		catch (IllegalAccessException ex) 
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		}
		return mapping.getInputForward();
	}
}
