package com.valtarex.dsview.server.action.system.domains;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractWizardAction;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.auth.DomainRightsMap;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AddDomainWizard extends WizardAction
{
	// constants and statics -----------------------------------------------------------------------
	@Inject
	protected static TransactionManager tranz;

	private static int MAX_DOMAIN_DEPTH = Integer.parseInt(
			System.getProperty("MAX_DOMAIN_DEPTH", Integer
					.toString(3)));


	// implementation of AbstractWizardAction ---------------------------------------------------------------

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
			HttpServletRequest request)
	{
         DynaActionForm daf = (DynaActionForm)form;
	   	 Domain domain = null;
         
	   	 long domainId = Long.parseLong((String)daf.get("parentId"));
		try {
			domain = Domain.find(domainId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Checking for domain licenses in current domain
		if (domain != null) {
			if (domain.getDomainLicenseAvailable() == 0) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
						"erros.domain.wizard.domainlicense.invalid"));
				markInError(request);
			}

			// Checking if the limit of domain levels has been reached
			if (domain.getLevel() == MAX_DOMAIN_DEPTH) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("erros.domain.wizard.maxlevel"));
				markInError(request);
			}
		} else {
			// Unexpected
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.domain.parentnotfound"));
			markInError(request);
		}
	} 
	// wizard pages ---------------------------------------------------------------------------------------

	/**
	 * Maintain domains user welcome pages
	 */
	public static class WelcomePage extends WizardPage
	{
		@Override
		public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
         DynaActionForm daf = (DynaActionForm)waf;
	   	 Domain domain = null;

	   	 long domainId = Long.parseLong((String)daf.get("parentId"));
	   	 try {
			domain = Domain.find(domainId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
			if (domain == null) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.domain.parentnotfound"));
				AbstractWizardAction.markInError(request);
				return;
			}

			request.setAttribute("parentName", domain.getName());
		}
	}

	public static class NewDomainPage extends WizardPage
	{
	}
	
	/* 
	 * Since a domain administrator can add domains, he/she must assign licenses
	 * to new domains.  However, the total of licenses allowed on a domain
	 * is restricted by the number of site licenses and the number used by domains
	 * the administrator has already created.
	 */
	public static class DomainLicensesPage extends WizardPage
	{
		@Override
		public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
		{
			Domain domain = null;
			DynaActionForm daf = (DynaActionForm)waf;
			
		   	 long domainId = Long.parseLong((String)daf.get("parentId"));
		   	 try {
				domain = Domain.find(domainId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (domain == null) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.domain.parentnotfound"));
				AbstractWizardAction.markInError(request);
				return;
			}
			ResourceBundle rb = DSViewI18n.getResourceBundle();

			// Setting client computer license
			if (domain.isClientSiteLicense()) {
				request.setAttribute("clientLicenseAvailable", rb.getString("system.licenses.summary.label.clientsessions.licensed.unlimited"));
			} else {
			  int available  = domain.getClientLicenseAvailable();
		      // the first session is not allocated to a user, but to the domain so subtract
			  // 1 from the available value if the allocated value will change
			  if (domain.getClientLicenseAllocated() == domain.getClientLicenseUsed())
			  {
				  // Since the total amount of licenses allocated is going to have the license
 				  // that will be dedicated to domain, this amount should not be included 
				  // in the number of licence available.
				  available = available - 1;		  
			  }
			
			  // Never can allow a negative license count
			  if (available < 0)  {
				  available = 0;
			  }			
			  request.setAttribute("clientLicenseAvailable", available);
			}

			// Setting domain licensing
			if (domain.isDomainSiteLicense()) {
				request.setAttribute("domainLicenseAvailable", rb.getString("system.licenses.summary.label.domains.unlimited"));
			} else {
				request.setAttribute("domainLicenseAvailable", domain.getDomainLicenseAvailable() - 1);
			}


			// checking if third party power is site licensed.
			if (domain.isThirdPartyPowerSiteLicense()) {
				request.setAttribute("thirdPartyPowerLicenseAvailable", rb.getString("system.licenses.summary.label.thirdpartypmd.licensed.unlimited"));
			} else {
				request.setAttribute("thirdPartyPowerLicenseAvailable", domain.getThirdPartyPowerLicenseAvailable());
			}

			// checking if AVR 4 port is site licensed.
			if (domain.isAvr4portSiteLicense()) {
				request.setAttribute("avr4portLicenseAvailable", rb.getString("system.licenses.summary.label.avr4port.licensed.unlimited"));
			} else {
				request.setAttribute("avr4portLicenseAvailable", domain.getAvr4portLicenseAvailable());
			}

			// checking if AVR 8 port is site licensed.		
			if (domain.isAvr8portSiteLicense()) {
				request.setAttribute("avr8portLicenseAvailable", rb.getString("system.licenses.summary.label.avr8port.licensed.unlimited"));
			} else {
				request.setAttribute("avr8portLicenseAvailable", domain.getAvr8portLicenseAvailable());
			} 			
			// checking if AVR 16 port is site licensed.		
			if (domain.isAvr16portSiteLicense()) {
				request.setAttribute("avr16portLicenseAvailable", rb.getString("system.licenses.summary.label.avr16port.licensed.unlimited"));
			} else {
				request.setAttribute("avr16portLicenseAvailable", domain.getAvr16portLicenseAvailable());
			} 			
			// checking if AVR 32 port is site licensed.		
			if (domain.isAvr32portSiteLicense()) {
				request.setAttribute("avr32portLicenseAvailable", rb.getString("system.licenses.summary.label.avr32port.licensed.unlimited"));
			} else {
				request.setAttribute("avr32portLicenseAvailable", domain.getAvr32portLicenseAvailable());
			}		
			// checking if Cisco Mergepoint is site licensed.		
			if (domain.isCiscoMergepointSiteLicense()) {
				request.setAttribute("ciscoMergepointLicenseAvailable", rb.getString("system.licenses.summary.label.ciscomergepoint.licensed.unlimited"));
			} else {
				request.setAttribute("ciscoMergepointLicenseAvailable", domain.getCiscoMergepointLicenseAvailable());
			}			

		}

		@Override
		public void validate(String szDir, HttpServletRequest request,
				WizardActionForm waf, ActionErrors errors) {
               if (szDir.equals(NAV_NEXT)) {
            	AddDomainWizard.validateLicenses(request, waf, errors);
               }
		}
	} /* DomainLicensesPage */

	public static class DomainRightsPage extends WizardPage
	{

		@Override
		public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
		{
  		    Domain domain = null;
			DynaActionForm daf = (DynaActionForm)waf;
		   	long domainId = Long.parseLong((String)daf.get("parentId"));
		   	try {
				domain = Domain.find(domainId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (domain == null) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.domain.parentnotfound"));
				AbstractWizardAction.markInError(request);
				return;
			}
			//access rights and states
			request.setAttribute("readonly", false);
			request.setAttribute("accessRights",",0,1,2,3,4,5,6,7");
			String szStates = getAccessStates(domain.getRights());
			waf.set("authAccessRightStates", szStates);
			if (domain.isTopLevelDomain()) {
				waf.set("authAccessRightsAvailable","0,1,2,3,4,5,6,7");
			} else {
				String opts = getAccessRigthsAvaliable(domain.getRights());
				waf.set("authAccessRightsAvailable",opts);
			}
		}

	}

	/**
	 * The confirm page
	 */
	public static class ProgressPage extends WizardPage
	{
		@Override
		public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
		{
			// Checking that all of the needed information is in the context
			if (errors.size() > 0)
			{
				return "failed";
			}
			// These variables have the validated items, so, just passing it.
			String szStates = (String)waf.get("authAccessRightStates");
			String domainName = (String)waf.get("name");
			Integer clientLicenseAssigned = (Integer)waf.get("clientLicenseAssigned");
			Integer domainLicenseAssigned = (Integer)waf.get("domainLicenseAssigned");
			Integer thirdPartyPowerLicenseAssigned = (Integer)waf.get("thirdPartyPowerLicenseAssigned");
			Integer avr4portLicenseAssigned = (Integer)waf.get("avr4portLicenseAssigned");
			Integer avr8portLicenseAssigned = (Integer)waf.get("avr8portLicenseAssigned");
			Integer avr16portLicenseAssigned = (Integer)waf.get("avr16portLicenseAssigned");
			Integer avr32portLicenseAssigned = (Integer)waf.get("avr32portLicenseAssigned");
			Integer ciscoMergepointLicenseAssigned = (Integer)waf.get("ciscoMergepointLicenseAssigned");

			try
			{
				AddDomainWizard.tranz.begin();
			
	         DynaActionForm daf = (DynaActionForm)waf;
	         Domain parent = null;

	         long domainId = Long.parseLong((String)daf.get("parentId"));
	        try {
	        	parent = Domain.find(domainId);
	        } catch (SQLException e) {
	        	e.printStackTrace();
	        }
	        if (parent == null) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.domain.parentnotfound"));
	            // Our action init should have caught this.  This is really unexpected
				return "failed";
	        }
			
			// Let's check the licenses one more time before applying it
			AddDomainWizard.validateLicenses(request, waf, errors);
			
			if (errors.size() > 0) {
				return "failed";
			}			
				byte[] anBlanc = new byte[0];
				Rights rights = new Rights(
						getAccessRights(szStates.substring(0,32)), 
						// no modify, delete, or logs access rights
						anBlanc,anBlanc);
				
				DomainRightsMap drm = new DomainRightsMap(rights);
				Domain dom = Domain.createDomain(AddDomainWizard.tranz, domainName, parent, drm);
				dom.setClientLicense(tranz,clientLicenseAssigned);
				dom.setDomainLicense(tranz,domainLicenseAssigned);
				dom.setDatalogLicense(tranz,8191);
				
				// Set third party power license
				dom.setThirdPartyPowerLicense(tranz,thirdPartyPowerLicenseAssigned);
				// Enable Virtual Media
				dom.setVirtualLicense(tranz,8191);

				dom.setAvr4portLicense(tranz,avr4portLicenseAssigned);
				dom.setAvr8portLicense(tranz,avr8portLicenseAssigned);
				dom.setAvr16portLicense(tranz,avr16portLicenseAssigned);
				dom.setAvr32portLicense(tranz,avr32portLicenseAssigned);

				dom.setCiscoMergepointLicense(tranz,ciscoMergepointLicenseAssigned);

				dom.save(tranz);
				String szAdmin = User.getThreadUser().getName();
				AuditLogService.log(parent, AuditEvent.EVENT_DOMAIN_ADDED, szAdmin + "/"
						+ User.getThreadUser().getDomain().getName(), new String[] { dom.getName() });
				if (!parent.equals(User.getThreadUser().getDomain())) {
					AuditLogService.log(User.getThreadUser().getDomain(), AuditEvent.EVENT_DOMAIN_ADDED,
						szAdmin, new String[] { dom.getName() });
				}			
			}
			catch (SQLException ex)
			{
				tranz.setRollbackOnly();
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
				return "failed";
			} catch (Exception ex) {
				tranz.setRollbackOnly();
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("erros.domain.wizard.failed"));
				return "failed";

			}			
			finally
			{
				tranz.end();
			}
			return "success";	
			}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static String getAccessStates(byte[] anAllow)
	{
		new RightsHelper();
        String states = null;

        if(anAllow != null)
		{
           byte[] anBlanc = new byte[0];
           Rights rights = new Rights(anAllow, anBlanc, anBlanc);
           Map map = new HashMap();
           map.put(1,rights);
           states = RightsHelper.getRightStates(0, map);

           // allowed states followed by their inverse
           states = states + states.replace('T', 'X').replace('F', 'T').replace('X', 'F');
		}
		else 
		{
			states =  RightsHelper.getEmptyRightsString() + RightsHelper.getEmptyRightsString();
		}
		return states;

	}

	protected static byte[] getAccessRights(String szAllowedStates)
	{
		Rights rUpdated = new Rights();		
		char cState = ' ';
		
		for (int nRight = 0; nRight < szAllowedStates.length(); nRight++)
		{
			cState = szAllowedStates.charAt(nRight);
			
			// Updating the states
			switch (cState)
			{
				case 't':
				case 'T':
					rUpdated.setAllowFlag(nRight, true);
					break;
					
				case 'f':
				case 'F':
					rUpdated.setAllowFlag(nRight, false);
					break;
			}			
		}		
		return rUpdated.getAllowMask();
	}

	protected static void validateLicenses(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        DynaActionForm daf = (DynaActionForm)waf;
		Domain domain = null;
		
	   	 long domainId = Long.parseLong((String)daf.get("parentId"));
	   	 try {
			domain = Domain.find(domainId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (domain == null) {
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.domain.parentnotfound"));
			markInError(request);
			return;
		}
		// Checking client licenses
		if (!domain.isClientSiteLicense()) {
			// Checking if this account has enough licenses for allocating
			Integer clientLicenseAssigned = (Integer)waf.get("clientLicenseAssigned");
			
			Integer clientLicenseAvailable = domain.getClientLicenseAvailable();
			 // the first session is not allocated to a user, but to the domain so subtract
			// 1 from the available value if the allocated value will change
		    if (domain.getClientLicenseAllocated() == domain.getClientLicenseUsed())
		    {
		    	// Since the total amount of licenses allocated is going to have the license
				// that will be dedicated to domain, this amount should not be included 
				// in the number of licence available.
		    	clientLicenseAvailable--;		    	
		    }			
			
			if (clientLicenseAssigned > clientLicenseAvailable) {
				errors.add("clientLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		}

		//Checking domain licenses
		if (!domain.isDomainSiteLicense()) {
			// Checking if this account has enough licenses for allocating
			Integer domainLicenseAssigned = (Integer)waf.get("domainLicenseAssigned");
			Integer domainLicenseAvailable = domain.getDomainLicenseAvailable() - 1;
			if (domainLicenseAssigned > domainLicenseAvailable) {
				errors.add("domainLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		}   // if site license is enabled ... no check for licenses.

		// checking Third Party Power licenses.
		if (!domain.isThirdPartyPowerSiteLicense()) 
		{
			Integer thirdPartyPowerLicenseAssigned = (Integer)waf.get("thirdPartyPowerLicenseAssigned");
			Integer thirdPartyPowerLicenseAvailable = domain.getThirdPartyPowerLicenseAvailable();

			if (thirdPartyPowerLicenseAssigned > thirdPartyPowerLicenseAvailable) 
			{
				errors.add("thirdPartyPowerLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		} // if site license is enabled .. no check for licenses.

		// checking AVR 4 port licenses.
		if (!domain.isAvr4portSiteLicense()) 
		{
			Integer Avr4portLicenseAssigned = (Integer)waf.get("avr4portLicenseAssigned");
			Integer Avr4portLicenseAvailable = domain.getAvr4portLicenseAvailable();

			if(Avr4portLicenseAssigned > Avr4portLicenseAvailable) 
			{
				errors.add("avr4portLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		}// if site license is enabled .. no check for licenses.

		// checking AVR 8 port licenses.
		if (!domain.isAvr8portSiteLicense()) 
		{
			Integer Avr8portLicenseAssigned = (Integer)waf.get("avr8portLicenseAssigned");
			Integer Avr8portLicenseAvailable = domain.getAvr8portLicenseAvailable();

			if (Avr8portLicenseAssigned > Avr8portLicenseAvailable) 
			{
				errors.add("avr8portLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		}// if site license is enabled .. no check for licenses.

		// checking AVR 16 port licenses.
		if (!domain.isAvr16portSiteLicense()) 
		{
			Integer Avr16portLicenseAssigned = (Integer)waf.get("avr16portLicenseAssigned");
			Integer Avr16portLicenseAvailable = domain.getAvr16portLicenseAvailable();

			if (Avr16portLicenseAssigned > Avr16portLicenseAvailable) 
			{
				errors.add("avr16portLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		}// if site license is enabled .. no check for licenses.

		// checking AVR 32 port licenses.
		if (!domain.isAvr32portSiteLicense()) 
		{
			Integer Avr32portLicenseAssigned = (Integer)waf.get("avr32portLicenseAssigned");
			Integer Avr32portLicenseAvailable = domain.getAvr32portLicenseAvailable();

			if (Avr32portLicenseAssigned > Avr32portLicenseAvailable) 
			{
				errors.add("avr32portLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		}// if site license is enabled .. no check for licenses.

		// checking Cisco Mergepoint licenses.
		if (!domain.isCiscoMergepointSiteLicense()) 
		{
			Integer CiscoMergepointLicenseAssigned = (Integer)waf.get("ciscoMergepointLicenseAssigned");
			Integer CiscoMergepointLicenseAvailable = domain.getCiscoMergepointLicenseAvailable();

			if (CiscoMergepointLicenseAssigned > CiscoMergepointLicenseAvailable) 
			{
				errors.add("ciscoMergepointLicenseAssigned", 
						new ActionError(
								"erros.domain.wizard.license.invalid"));
			}
		}
	} // end of validateLicenses 

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static  String getAccessRigthsAvaliable(byte[] anAllow) 
	{
	new RightsHelper();
	String szAllowedStates = null;
	StringBuilder sb = new StringBuilder();
	char cState = ' ';

	if (anAllow != null)
       {
          byte[] anBlanc = new byte[0];
          Rights rights = new Rights(anAllow, anBlanc, anBlanc);
          Map map = new HashMap();
          map.put(1, rights);
		  szAllowedStates = RightsHelper.getRightStates(0, map);
		  // comma separated indexes of the allowed rights
		  for (int nRight = 0; nRight < szAllowedStates.length(); nRight++) 
		  {
			  cState = szAllowedStates.charAt(nRight);
			  switch (cState) 
			  {
				case 't':
				case 'T':
		        	if (sb.length() > 0) 
		        	{
		        		sb.append(',');
		        	}
					sb.append(nRight);
					break;
			}
		  }
	      return sb.toString();
		}  //if
    return "";
	}  // getAccessRigthsAvaliable
	
} // AddDomainWizard
