/*
 * Shows and edits how many licenses of each type a domain is assigned. On submit, it checks the
 * requested counts against the domain's current usage and against what its parent domain has
 * available, then saves and writes audit entries. init looks up the domain from the form's oid and
 * stores it in the "item" request attribute. startAction reads the domain back from that attribute
 * instead of looking it up again, so it finds nothing unless init has already stored it on the
 * same request. Both paths finish by calling initTableSummaryData, which puts one summary row per
 * license type into "items" for the page table.
 */
package com.valtarex.dsview.server.action.system.domains;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class LicenseAction extends AbstractDSViewAction
{
	/**
	 * Prepares the page for one domain: sets the readonly flag, the domain, the navigation key and
	 * the summary rows as request attributes. The domain's properties are copied into the form
	 * only when bInitializeForm is true; otherwise the form keeps whatever values it already
	 * holds.
	 */
	public void init(
		ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request,
		boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm)form;
		try
		{
			// The oid form property must hold a Long because of the cast. A null result from find
			// means no such domain and is handled just below.
			Domain domain =	Domain.find(((Long)daf.get("oid")).longValue());
			
			if(domain == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, 
					new ActionError("errors.domain.notfound"));
				// Ends init without setting "item", so a following startAction on this request
				// sees a null domain and reports notfound again.
				markInError(request);
				return;
			}
			
			//the user's own domain is shown read-only
			if (domain.getOid() == User.getThreadUser().getDomainId())
			{
				// The domain is read-only only when its oid equals the current user's own domain
				// id; any other domain, such as a child domain, is editable.
				request.setAttribute("readonly", true);
			}
			else
			{
				request.setAttribute("readonly", false);
			}
			
			request.setAttribute("item", domain);
			request.setAttribute("navLocation","system.domains.domain.license");
			// Runs before the form copy, so a database failure while building the summary skips
			// the copy and lands in the SQLException handler.
			initTableSummaryData(request, domain);
			if(bInitializeForm)
			{
				// BeanUtils copies each domain getter into the form property of the same name.
				// Reflection failures surface as InvocationTargetException or
				// IllegalAccessException, which the handlers below report like database errors.
				BeanUtils.copyProperties(daf, domain);
			}
		}
		catch (SQLException ex)
		{
			// All three handlers report the same global errors.db key and mark the request in
			// error, so the user sees one generic message whatever the cause.
			errors.add(ActionErrors.GLOBAL_ERROR, 
				new ActionError("errors.db"));
			markInError(request);
		}
		catch (InvocationTargetException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, 
				new ActionError("errors.db"));
			markInError(request);
		}
		catch (IllegalAccessException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, 
				new ActionError("errors.db"));
			markInError(request);
		}
	}

	/**
	 * Validates the submitted license counts for eight license types and saves them only if every
	 * check passes. Every path returns the input forward, so the same page is shown again with
	 * either errors or the updated summary.
	 */
	public ActionForward startAction(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request)
	{		
		try
		{
			DynaActionForm daf = (DynaActionForm)form;
			// Set by init on this request. A null value here means init could not find the domain.
			Domain domain =	(Domain)request.getAttribute("item");
			// Each of these eight form values must be a non-null Integer, because intValue() is
			// called on it below.
			Integer clientLicenseAssigned = (Integer)daf.get("clientLicense");
			Integer domainLicenseAssigned = (Integer)daf.get("domainLicense");
			Integer thirdPartyPowerLicenseAssigned = (Integer)daf.get("thirdPartyPowerLicense");
			Integer avr4portLicenseAssigned = (Integer)daf.get("avr4portLicense");
			Integer avr8portLicenseAssigned = (Integer)daf.get("avr8portLicense");
			Integer avr16portLicenseAssigned = (Integer)daf.get("avr16portLicense");
			Integer avr32portLicenseAssigned = (Integer)daf.get("avr32portLicense");
			Integer ciscoMergepointLicenseAssigned = (Integer)daf.get("ciscoMergepointLicense");

			// Collects failures instead of returning early, so every field is checked and all
			// messages are shown at once next to their fields.
			boolean error = false;
			
			if(domain == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, 
					new ActionError("errors.domain.notfound"));
				markInError(request);
				return mapping.getInputForward();
			}

			//the user's own domain is read-only and its licenses are not changed here
			if (domain.getOid() == User.getThreadUser().getDomainId())
			{
				// The user's own domain only gets its summary rebuilt; no checks run and nothing
				// is saved.
				request.setAttribute("readonly", true);
				initTableSummaryData(request, domain);
				return mapping.getInputForward();
			}
      
      // First rule for each type: the new count may not drop below what is in use. Example: 5
      // client sessions used, 4 assigned gives an in-use error; 5 assigned passes this check.
      if (domain.getClientLicenseUsed() > clientLicenseAssigned.intValue()) {
        errors.add("clientLicense", new ActionError("erros.domain.inuse.license.invalid"));
        error = true;
      }
      else if (clientLicenseAssigned.intValue() == domain.getClientLicenseAllocated()) {
        errors.add("clientLicense", new ActionError("erros.domain.client.license.invalid"));
        error = true;
      }
			// The same in-use rule for the remaining seven types, each keyed to its own form
			// field.
			if (domain.getDomainLicenseUsed() > domainLicenseAssigned.intValue())
			{
				errors.add("domainLicense",
					new ActionError("erros.domain.inuse.license.invalid"));
				error = true;
			}
			if (domain.getThirdPartyPowerLicenseUsed() > thirdPartyPowerLicenseAssigned.intValue())
			{
				errors.add("thirdPartyPowerLicense",
					new ActionError("erros.domain.inuse.license.invalid"));
				error = true;
			}
			if (domain.getAvr4portLicenseUsed() > avr4portLicenseAssigned.intValue())
			{
				errors.add("avr4portLicense",
					new ActionError("erros.domain.inuse.license.invalid"));
				error = true;
			}
			if (domain.getAvr8portLicenseUsed() > avr8portLicenseAssigned.intValue())
			{
				errors.add("avr8portLicense",
						new ActionError("erros.domain.inuse.license.invalid"));
				error = true;
			}
			
			if (domain.getAvr16portLicenseUsed() > avr16portLicenseAssigned.intValue())
			{
				errors.add("avr16portLicense",
						new ActionError("erros.domain.inuse.license.invalid"));
				error = true;
			}
			
			if (domain.getAvr32portLicenseUsed() > avr32portLicenseAssigned.intValue())
			{
				errors.add("avr32portLicense",
						new ActionError("erros.domain.inuse.license.invalid"));
				error = true;
			}
			if (domain.getCiscoMergepointLicenseUsed() > ciscoMergepointLicenseAssigned.intValue())
			{
				errors.add("ciscoMergepointLicense",
						new ActionError("erros.domain.inuse.license.invalid"));
				error = true;
			}
			
			// With a parent, only the increase over the domain's current count is charged against
			// the parent's available pool. Example: current 10, requested 15, parent available 4
			// gives 5 > 4, an error. Requesting 8 gives -2, which always passes, so reductions are
			// never limited by the parent.
			Domain parentDomain = domain.getDomain();
			if(parentDomain != null)
			{
				//the parent's available licenses only limit the assignment when it has no site license
				if(!parentDomain.isClientSiteLicense())
				{
					Integer clientLicenseAvailable = parentDomain.getClientLicenseAvailable();
					// when the parent's allocation is fully used, one session is held back
					if (parentDomain.getClientLicenseAllocated() == parentDomain.getClientLicenseUsed()) {
	          // Example: parent allocated 10, used 10, available 3 means an increase of at most 2
	          // is accepted. The value is not clamped at zero here, unlike the client-session
	          // summary row.
	          clientLicenseAvailable--;
	        }
					if ((clientLicenseAssigned.intValue() - domain.getClientLicense()) >
						clientLicenseAvailable)
					{
						errors.add("clientLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
				// Domain licenses use the plain available count, with no session held back.
				if(!parentDomain.isDomainSiteLicense())
				{
					Integer domainLicenseAvailable = parentDomain.getDomainLicenseAvailable();
					if ((domainLicenseAssigned.intValue() - domain.getDomainLicense()) >
						domainLicenseAvailable)
					{
						errors.add("domainLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
				// Third-party power and the four port-count types that follow apply the same
				// increase-versus-available rule, skipped when the parent has a site license for
				// that type.
				if(!parentDomain.isThirdPartyPowerSiteLicense())
				{
					Integer thirdPartyPowerLicenseAvailable =
						parentDomain.getThirdPartyPowerLicenseAvailable();
					if ((thirdPartyPowerLicenseAssigned.intValue() - 
							domain.getThirdPartyPowerLicense()) >
								thirdPartyPowerLicenseAvailable)
					{
						errors.add("thirdPartyPowerLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
				if(!parentDomain.isAvr4portSiteLicense())
				{
					Integer avr4portLicenseAvailable =
						parentDomain.getAvr4portLicenseAvailable();
					if ((avr4portLicenseAssigned.intValue() - domain.getAvr4portLicense()) >
						avr4portLicenseAvailable)
					{
						errors.add("avr4portLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
				if(!parentDomain.isAvr8portSiteLicense())
				{
					Integer avr8portLicenseAvailable =
						parentDomain.getAvr8portLicenseAvailable();
					if ((avr8portLicenseAssigned.intValue() - domain.getAvr8portLicense()) >
						avr8portLicenseAvailable)
					{
						errors.add("avr8portLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
				if(!parentDomain.isAvr16portSiteLicense())
				{
					Integer avr16portLicenseAvailable =
						parentDomain.getAvr16portLicenseAvailable();
					if ((avr16portLicenseAssigned.intValue() - domain.getAvr16portLicense()) >
						avr16portLicenseAvailable)
					{
						errors.add("avr16portLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
				if(!parentDomain.isAvr32portSiteLicense())
				{
					Integer avr32portLicenseAvailable =
						parentDomain.getAvr32portLicenseAvailable();
					if ((avr32portLicenseAssigned.intValue() - domain.getAvr32portLicense()) >
						avr32portLicenseAvailable)
					{
						errors.add("avr32portLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
				
				// Last parent check. Any failure above leaves error true and prevents the save.
				if(!parentDomain.isCiscoMergepointSiteLicense())
				{
					Integer ciscoMergepointLicenseAvailable =
						parentDomain.getCiscoMergepointLicenseAvailable();
					if ((ciscoMergepointLicenseAssigned.intValue() - domain.getCiscoMergepointLicense()) >
						ciscoMergepointLicenseAvailable)
					{
						errors.add("ciscoMergepointLicense",
							new ActionError("erros.domain.wizard.license.invalid"));
						error = true;
					}
				}
			}
			
			if(!error)
			{
				// Copies every form map entry onto the domain property of the same name, then
				// persists it. A SQLException from save skips both audit entries.
				BeanUtils.copyProperties(domain, daf.getMap());
				domain.save();
				// Two audit entries with the same arguments, the licenses title and the edited
				// domain's name. The first is logged on the edited domain and names the acting
				// user with their domain. The second is logged on the acting user's own domain and
				// names only the user.
				String szAdmin =
					User.getThreadUser().getName();
				ResourceBundle rb = DSViewI18n.getResourceBundle();
				AuditLogService.log(domain, 
					AuditEvent.EVENT_DOMAIN_MODIFIED, 
					szAdmin + "/" + User.getThreadUser().getDomain().getName(),
					new String[] {rb.getString("system.domains.licenses.title"),domain.getName()});
				AuditLogService.log(User.getThreadUser().getDomain(), 
					AuditEvent.EVENT_DOMAIN_MODIFIED, 
					szAdmin,
					new String[] {rb.getString("system.domains.licenses.title"),domain.getName()});
			}
			// Runs whether or not the save happened. After a successful save, the rows show the
			// newly saved counts.
			initTableSummaryData(request, domain);
		}
		catch (SQLException ex)
		{
			// A database or reflection failure at any step, including save, adds errors.db, and
			// the method still falls through to the input forward.
			errors.add(ActionErrors.GLOBAL_ERROR, 
				new ActionError("errors.db"));
		}
		catch (InvocationTargetException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, 
				new ActionError("errors.db"));
		}
		catch (IllegalAccessException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, 
				new ActionError("errors.db"));
		}
		return mapping.getInputForward();
	}
	
	/**
	 * Fills the table attributes. viewNumItems is parsed from a resource string with new Integer,
	 * so a non-numeric value throws NumberFormatException. The sort parameter defaults to
	 * licenseName.
	 */
	private void initTableSummaryData(HttpServletRequest request , Domain domain) throws SQLException {
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		
		request.setAttribute("viewNumItems", new Integer(rb.getString("system.licenses.licensekeyssummary.view.default.numitems")));
		String szSort = ActionUtils.getParameter(request, "sort", "licenseName");
		request.setAttribute("sort", szSort);
		List list = new ArrayList();
		
		// Row order is fixed: client sessions, third-party power, domains, then the 4, 8, 16 and
		// 32 port types, then Cisco Mergepoint, for eight rows in all.
		list.add(getClientSessionLicense(request, domain));
		
		list.add(getThirdPartyPmdLicense(request, domain));
	
		list.add(getDomainsRequestAttrs(request, domain));
		
		list.add(getAvr4PortRequestAttr(request, domain));
		
		list.add(getAvr8PortRequestAttr(request, domain));
		
		list.add(getAvr16PortRequestAttr(request, domain));
		
		list.add(getAvr32PortRequestAttr(request, domain));
		
		list.add(getCiscoMergepointRequestAttr(request, domain));
		
		request.setAttribute("items", list);
	}
		
	/**
	 * Row builder pattern shared by the methods below. licensed is the numeric count, or the
	 * unlimited label for a site license. inUse and the name follow. parentAvailable is set only
	 * when a parent exists; otherwise it stays null. drillDown is never set, so it stays false.
	 */
	private LicenseKeyDomainSummary getDomainsRequestAttrs (HttpServletRequest request, Domain domain) throws SQLException {
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		//check for a unlimited license
		if (domain.isDomainSiteLicense())
		{
			lsk.setLicensed(rb.getString("system.licenses.summary.label.domains.unlimited"));
		}
		else
		{
			lsk.setLicensed(Integer.toString(domain.getDomainLicense()));
		}
		lsk.setInUse(Integer.toString(domain.getDomainLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.domains"));
		
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isDomainSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.domains.unlimited"));	
			} else {
				// Shows the parent's raw available count, with no adjustment.
				lsk.setParentAvailable(Integer.toString(parentDomain.getDomainLicenseAvailable()));	
			}
		}
		
		return lsk;
	}
	
	private LicenseKeyDomainSummary getVirtualAddonRequestAttrs (HttpServletRequest request, Domain domain) throws SQLException {
		
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		String szNumVirtual = "0";

		if (domain.isVirtualSiteLicense())
		{
			szNumVirtual = 
				DSViewI18n.getResourceBundle().getString("system.licenses.summary.label.virtual.licensed.unlimited");
		}
		else
		{
			szNumVirtual = Integer.toString(domain.getVirtualLicense());
		}
		lsk.setLicensed(szNumVirtual);
		lsk.setInUse(Integer.toString(domain.getVirtualLicenseUsed()));
	
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.virtual"));
		
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isVirtualSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.virtual.licensed.unlimited"));	
			} else {
				lsk.setParentAvailable(Integer.toString(parentDomain.getVirtualLicenseAvailable()));	
			}
		}
		
		return lsk;
	}
	
	/**
	 * 4-port row, built with the same pattern and its own resource keys.
	 */
	private LicenseKeyDomainSummary getAvr4PortRequestAttr (HttpServletRequest request, Domain domain) throws SQLException {
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		if (domain.isAvr4portSiteLicense()) {
			lsk.setLicensed(rb.getString("system.licenses.summary.label.avr4port.licensed.unlimited"));
		} else {
			lsk.setLicensed(Integer.toString(domain.getAvr4portLicense()));
		}
		lsk.setInUse(Integer.toString(domain.getAvr4portLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr4port"));
		
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isAvr4portSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.avr4port.licensed.unlimited"));
			} else {
				lsk.setParentAvailable((Integer.toString(parentDomain.getAvr4portLicenseAvailable())));	
			}
		}
		
		return lsk;
	}
	
	/**
	 * 8-port row, built with the same pattern.
	 */
	private LicenseKeyDomainSummary getAvr8PortRequestAttr (HttpServletRequest request, Domain domain) throws SQLException {
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		if (domain.isAvr8portSiteLicense()) {
			lsk.setLicensed(rb.getString("system.licenses.summary.label.avr8port.licensed.unlimited"));
		} else {
			lsk.setLicensed(Integer.toString(domain.getAvr8portLicense()));
		}
		lsk.setInUse(Integer.toString(domain.getAvr8portLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr8port"));
		
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isAvr8portSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.avr8port.licensed.unlimited"));
			} else {
				lsk.setParentAvailable((Integer.toString(parentDomain.getAvr8portLicenseAvailable())));	
			}
		}
		
		return lsk;
	}
	
	/**
	 * 16-port row, built with the same pattern.
	 */
	private LicenseKeyDomainSummary getAvr16PortRequestAttr (HttpServletRequest request, Domain domain) throws SQLException {
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		if (domain.isAvr16portSiteLicense()) {
			lsk.setLicensed(rb.getString("system.licenses.summary.label.avr16port.licensed.unlimited"));
		} else {
			lsk.setLicensed(Integer.toString(domain.getAvr16portLicense()));
		}
		lsk.setInUse(Integer.toString(domain.getAvr16portLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr16port"));
		
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isAvr16portSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.avr16port.licensed.unlimited"));
			} else {
				lsk.setParentAvailable((Integer.toString(parentDomain.getAvr16portLicenseAvailable())));	
			}
		}
		
		return lsk;
	}
	
	/**
	 * 32-port row, built with the same pattern.
	 */
	private LicenseKeyDomainSummary getAvr32PortRequestAttr (HttpServletRequest request, Domain domain) throws SQLException {
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		if (domain.isAvr32portSiteLicense()) {
			lsk.setLicensed(rb.getString("system.licenses.summary.label.avr32port.licensed.unlimited"));
		} else {
			lsk.setLicensed(Integer.toString(domain.getAvr32portLicense()));
		}
		lsk.setInUse(Integer.toString(domain.getAvr32portLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr32port"));
		
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isAvr32portSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.avr32port.licensed.unlimited"));
			} else {
				lsk.setParentAvailable((Integer.toString(parentDomain.getAvr32portLicenseAvailable())));	
			}
		}
		
		return lsk;
	}
	
	/**
	 * Cisco Mergepoint row, built with the same pattern.
	 */
	private LicenseKeyDomainSummary getCiscoMergepointRequestAttr (HttpServletRequest request, Domain domain) throws SQLException {
		
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		if (domain.isCiscoMergepointSiteLicense())
		{
			lsk.setLicensed(rb.getString("system.licenses.summary.label.ciscomergepoint.licensed.unlimited"));
		}
		else
		{
			lsk.setLicensed(Integer.toString(domain.getCiscoMergepointLicense()));
		}
		
		lsk.setInUse(Integer.toString(domain.getCiscoMergepointLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.ciscomergepoint"));
		
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isCiscoMergepointSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.ciscomergepoint.licensed.unlimited"));	
			} else {
				lsk.setParentAvailable((Integer.toString(parentDomain.getCiscoMergepointLicenseAvailable())));	
			}
		}
		
		return lsk;
	}
	
	
	private LicenseKeyDomainSummary getACSDataLogSessionsRequestAttrs (HttpServletRequest request, Domain domain) throws SQLException {
		
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		//check for a unlimited license
		if (domain.isDatalogSiteLicense())
		{
			lsk.setLicensed(rb.getString("system.licenses.summary.label.acsdatalogging.licensed.unlimited"));
		}
		else
		{
			lsk.setLicensed(Integer.toString(domain.getDatalogLicense()));
		}
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.acsdatalogging"));
		lsk.setInUse(Integer.toString(domain.getDatalogLicenseUsed()));

		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isDatalogSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.acsdatalogging.licensed.unlimited"));	
			} else {
				lsk.setParentAvailable((Integer.toString(parentDomain.getDatalogLicenseAvailable())));	
			}
		}
		
		return lsk;
	}

	/**
	 * Third-party power row. Its counts come from the thirdPartyPower getters, which are also
	 * checked in startAction.
	 */
	private LicenseKeyDomainSummary getThirdPartyPmdLicense(HttpServletRequest request, Domain domain) throws SQLException {
		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		
		//check for a site license
		if (domain.isThirdPartyPowerSiteLicense()) {
			lsk.setLicensed(rb.getString("system.licenses.summary.label.thirdpartypmd.licensed.unlimited"));
		} else {
			lsk.setLicensed(Integer.toString(domain.getThirdPartyPowerLicense()));
		}
		
		lsk.setInUse(Integer.toString(domain.getThirdPartyPowerLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.thirdpartypmd"));

		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isThirdPartyPowerSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.thirdpartypmd.licensed.unlimited"));	
			} else {
				lsk.setParentAvailable((Integer.toString(parentDomain.getThirdPartyPowerLicenseAvailable())));	
			}
		}
		
		return lsk;

	}
	
	/**
	 * Client-session row. It differs from the other rows only in how the parent's available count
	 * is adjusted for display.
	 */
	private LicenseKeyDomainSummary getClientSessionLicense(HttpServletRequest request, Domain domain) throws SQLException {

		LicenseKeyDomainSummary lsk = new LicenseKeyDomainSummary();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		
		//check for a site license
		int nClientSessionsAllowed = domain.getClientLicense();
		if (domain.isClientSiteLicense())
		{
			lsk.setLicensed(rb.getString("system.licenses.summary.label.clientsessions.licensed.unlimited"));
			
		}
		else
		{
			// The local copy of the count is used only for a domain without a site license.
			lsk.setLicensed(Integer.toString(nClientSessionsAllowed));
		}
			
		lsk.setInUse(Integer.toString(domain.getClientLicenseUsed()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.clientsessions"));
	
		Domain parentDomain = domain.getDomain();
		if (parentDomain != null) {
			if (parentDomain.isClientSiteLicense()) {
				lsk.setParentAvailable(rb.getString("system.licenses.summary.label.clientsessions.licensed.unlimited"));	
			} else {
				// hold one session back when the parent's allocation is fully used, never below zero
	       int available = parentDomain.getClientLicenseAvailable();
         if (parentDomain.getClientLicenseAllocated() == parentDomain.getClientLicenseUsed()) { 
           available --;
         }
         // Example: parent allocated 10, used 10, available 0 becomes -1 and is clamped to 0. With
         // available 2 it shows 1.
         if (available < 0) {
           available = 0;
         }
         lsk.setParentAvailable(Integer.toString(available));
      }
		}	

		return lsk;
	}

}
