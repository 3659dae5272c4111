/*
 * Prepares the network properties page for one unit. It loads the unit named by the form's oid,
 * checks read and write rights, and places display flags on the request for the JSP. These flags
 * cover read-only states, whether the certificate key size may change, the current SSL key size,
 * which fields and columns to show, and the list of servers. For appliances whose display type
 * appears in the string from DSViewUnitTypeProperties.getApplianceFor2048, it asks the unit's Nmm
 * whether the certificate key size change operation is supported, and that answer feeds the
 * secure-mode decision. SQL and Nmm operation failures mark the request in error.
 */
package com.valtarex.dsview.server.action.units.common.properties;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.DSViewUnitTypeProperties;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class NetworkAction extends UnitPropertiesAction
{
	/**
	 * Injected statically; here it is only passed to NmmUnitInfo to read the unit's entity data.
	 */
	@Inject
	protected static TransactionManager transaction;
    
    private static final String TRACE_CONTEXT = "NetworkAction";
    
    private Nmm nmm;

	/**
	 * @see com.valtarex.dsview.server.action.UnitPropertiesAction#init(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      org.apache.struts.action.ActionErrors,
	 *      javax.servlet.http.HttpServletRequest,
	 *      boolean)
	 */
	public void init(
		ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request,
		boolean bInitializeForm)
	{
		Trace.logInfo(TRACE_CONTEXT + ":init", "entering");
		// get the unit and store it to the request
		// so it can be used in the jsp page
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			Unit unit = Unit.find(((Long) daf.get("oid")).longValue());

			if (unit == null)
			{
		        Trace.logError(TRACE_CONTEXT +":init", "unit is null");
				errors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

            // Becomes true when the unit's avctDBFieldAddress property reads "read-only" in any
            // letter case, or later when write rights are missing. It decides whether
            // dBaseFieldAddress is set.
            boolean bDBFieldAddress = false;

            String readonly = "read-only";
            		
            if(readonly.equalsIgnoreCase(
					TypeUtil.getPropertyValue( unit, "avctDBFieldAddress" )))
                bDBFieldAddress = true;
            
            boolean bTargetDevice = false;
            if( !unit.isAppliance())
                    bTargetDevice = true;
            
            // Any unit that is not an appliance counts as a target device, and the ACS check below
            // is skipped for it.
            request.setAttribute("btargetdevice", bTargetDevice);
            
            boolean isACS6000type=false;
            Trace.logInfo("---------" + TRACE_CONTEXT + "-->unit.unit.getName():---------", unit.getName()+"");
			Trace.logInfo("---------:---------",unit.getDisplayType()+"");
			
			boolean isOperationSupportedForACS6000type = false;
			
            if(!bTargetDevice){
            	String typeValue=unit.getDisplayType();
				String typeValuesFor2048= DSViewUnitTypeProperties.getApplianceFor2048();
				// Substring match: the display type counts if it occurs anywhere within the
				// configured string.
				if(typeValuesFor2048.indexOf(typeValue)!=-1){
					isACS6000type=true;
	    			}
	    				request.setAttribute("isacs6000type", isACS6000type);
	    			 
	    			 if(isACS6000type ){

		                    try{
		                        Nmm nmm = unit.getNmm();
	                        	 // A missing Nmm, or one without the Control feature, adds a
	                        	 // failReason error, but the code goes on. Any Throwable raised
	                        	 // later in this block is caught below and leaves the operation
	                        	 // flag false.
	                        	 if (nmm == null || !(nmm.isFeatureSupported("Control")))
	                        	{
	                        		 errors.add(
	     		                            "failReason",
	     		                            new ActionError("errors.units.tools.restore.noreboot"));
	                        	}
	                         	
	     		               Map entityMap = new NmmUnitInfo(nmm, unit).getData(transaction);
		                       OperationInterface oi = NmmInterfaceHelper.getOperationInterface(nmm);
		                       // Only this result can set isOperationSupportedForACS6000type to
		                       // true. It matters only when secureMode is 0 and the per-type value
		                       // is 1.
		                       if( oi.isOperationSupportedByElement("avctCertificateKeySizeChange", entityMap ) )
		                       {
		                    	   isOperationSupportedForACS6000type = true;
		                       }
		                       else
		                       {
		                    	   isOperationSupportedForACS6000type = false;
		                       }
		                   }catch (Throwable e)
		                    {
		                	   Trace.logError(TRACE_CONTEXT, "Failed to execute, got error: " + e.getMessage(), e);
		                	   isOperationSupportedForACS6000type = false;
		                    }
	    			 } 
	    			
	    		}
			// check if the user have read right
			// if not, redirect to there UnauthorizedAction
			if (!TARGET_READ_RIGHT.test(unit))
			{
				Trace.logError(
				TRACE_CONTEXT + ":init",
				"no read rights");

				// Reached after the ACS checks, so the Nmm query may already have run before the
				// user is marked unauthorized.
				markUnauthorized(request);
				return;
			}

            //check there WRITE RIGHT, if they do not have write rights, then allow them to view, but do not allow to change
			if(!TARGET_WRITE_RIGHT.test(unit))
			{
                Trace.logError(
                TRACE_CONTEXT + ":init",
                "no write rights, setting to read only");
                request.setAttribute("readonly", Boolean.TRUE);
                // Without write rights the address field is also forced read-only, whatever the
                // unit property says.
                bDBFieldAddress = true;
            }

			// decide whether the certificate key size may be changed
			Trace.logInfo("---------" + TRACE_CONTEXT + "-->unit.getSecureMode():---------", unit.getSecureMode()+"");
			 // Defaults are key size editable and secure mode on. Only the secureMode values 0 and
			 // 2 change them; any other value keeps these.
			 request.setAttribute("certsizereadonly", Boolean.FALSE);
			 request.setAttribute("isSecureMode", Boolean.TRUE);
			 
			 int secureMode = unit.getSecureMode();
			 if(secureMode  == 2)
			 {
				 Trace.logError(TRACE_CONTEXT + ":init", "no write rights, setting to read only");
				 request.setAttribute("certsizereadonly", Boolean.TRUE);
				 request.setAttribute("isSecureMode", Boolean.FALSE);
			 }
			 else if (secureMode  == 0)
			 {					// get the secure mode from the unit type
				 // Example: secureMode 0 with a per-type value of 1 keeps isSecureMode true and
				 // makes certsizereadonly true unless the Nmm operation check succeeded. A
				 // per-type value of 2 gives the same result as secureMode 2, and other values
				 // keep the defaults.
				 int secureModeByUnitType = unit.getSecureModeByUnitType("1001");
				 if (secureModeByUnitType == 1)
				 {
					 request.setAttribute("isSecureMode", Boolean.TRUE);	
					 if(isOperationSupportedForACS6000type)
					 {
						 request.setAttribute("certsizereadonly", Boolean.FALSE);
					 }
					 else
					 {
						 request.setAttribute("certsizereadonly", Boolean.TRUE);
					 }
				 }
				 else if (secureModeByUnitType == 2)
				 {
					 request.setAttribute("certsizereadonly", Boolean.TRUE);
					 request.setAttribute("isSecureMode", Boolean.FALSE);
				 }
			 }
			 
	            unit.refresh();
	            
	            if(unit.getCertificate()!=null)
		        {
					Trace.logInfo("---------The Unit X509Certificate is:---------", 
							unit.getCertificate().getX509Certificate().toString());		        
					// The key size is read from the certificate's text form. If neither marker
					// appears, sslEncryptSize is not set; if both appear, the 1024 check runs
					// second and wins.
					if(unit.getCertificate().getX509Certificate().toString().indexOf("2048 bits")!=-1)
						request.setAttribute("sslEncryptSize", 2048);
					if(unit.getCertificate().getX509Certificate().toString().indexOf("1024 bits")!=-1)
						request.setAttribute("sslEncryptSize", 1024);
		        }
			
            // The attribute is set only when true; otherwise it is left absent rather than set to
            // false.
            if( bDBFieldAddress == true)
                request.setAttribute("dBaseFieldAddress", Boolean.TRUE);
			// Store the unit so later methods can access it
			request.setAttribute("unit", unit);

			// initalize the type so jsp only shows the appropiate fields
			// make sure an exception is not thrown when
			// trying to process a unique type
			
			Trace.logInfo(TRACE_CONTEXT +":init", "type = " + unit.getType());
			boolean showFields = true;
			// Example: a controller of type 26 or 27 keeps showFields true, and any other
			// controller type hides the fields. Any exception here, such as a type that is not a
			// number, leaves showFields true.
			try
			{
				int nUnitType = new Integer(unit.getType());
				
				if(unit.isController() && nUnitType!=26 && nUnitType!=27)
					showFields = false;
			}
			catch(Exception e)
			{   
				Trace.logInfo(TRACE_CONTEXT +":init", "Got exception, not an error, trying to convert string to int");
			}
			
			request.setAttribute("showFields", new Boolean(showFields));
			
			
			// query DSView Server
			HashMap hmServers = new HashMap();
			// Collects every server whose m_nRole is not 0, mapped from oid to name.
			List serverList =
				DSViewServer.findAll(
					"NOT (m_nRole = ?)",
					new Integer(0));
			Iterator iter = serverList.iterator();
			while (iter.hasNext())
			{
				DSViewServer server = (DSViewServer) iter.next();
				hmServers.put(new Long(server.getOid()), server.getName());
			}

            // Stays true when the user has no groups. Each group whose role is null, empty,
            // built-in users or built-in auditor sets it false, and the first group with any other
            // role sets it true and stops the loop. Example: groups [users, any other role] end
            // true, while [users, auditor] end false.
            boolean showServerColumn = true;
            User user = User.getThreadUser();
            List list = user.getUserGroups();

            // show the column as soon as one group has a privileged role
            for(int i=0;i<list.size();i++ )
            {
                UserGroup userGroup = (UserGroup)list.get(i);
                if(userGroup.getRole() != null && 
                    !"usergroups.built-in.users".equalsIgnoreCase(userGroup.getRole()) &&
                    !"usergroups.built-in.auditor".equalsIgnoreCase(userGroup.getRole()) &&
                    !"".equalsIgnoreCase(userGroup.getRole()))
                {
                    showServerColumn = true;
                    break;
                }
                else
                    showServerColumn = false;
            }            
        
            request.setAttribute("showColumn",showServerColumn);

            
			request.setAttribute(
				"serverList",
				new ValueSortedSet(DSViewI18n.getLocale(), hmServers));

			if (bInitializeForm)
			{
				// Form fields are copied from the unit only when bInitializeForm is true;
				// isAppliance below is set in either case.
				ActionUtils.copyProperties(daf, unit);
			}

			// Don't allow user to change if the unit is an appliance
			daf.set("isAppliance", Boolean.valueOf(unit.isAppliance()));
	        
	        // Shown only if some plug-in supports the avctManagedByMobileDevice property and the
	        // unit is a target device.
	        boolean bShowProperty =
	                                TypeUtil.isPropertySupportedByOnePlugIn( "avctManagedByMobileDevice" )
	                                && unit.isTargetDevice();
	            
	            request.setAttribute(
	                "accessibleByMobileDevice",
	                new Boolean(bShowProperty));	
		}
		catch (SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT +":init","got sqlexception = " + sqle);
			errors.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError("errors.db"));
			markInError(request);
		}
		catch(NmmOperationException noe )
		{
			// Marks the request in error but, unlike the SQL case, adds no message to errors.
			Trace.logError(
                TRACE_CONTEXT +":init", 
                "Unable to execute line: read-only.equalsIgnoreCase(TypeUtil.getPropertyValue( unit, avctDBFieldAddress ) )" , noe);
			markInError(request);
		}
	}
}
