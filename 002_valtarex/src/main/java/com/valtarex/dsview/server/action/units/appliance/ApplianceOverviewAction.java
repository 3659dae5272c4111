package com.valtarex.dsview.server.action.units.appliance;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.control.BasicControlSupport;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerManagementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.ResyncFeatureInterface;
import com.valtarex.dsview.server.service.nmm.ToolsFeatureInterface;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerConstants;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.ImageHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.ToolHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ToolData;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.dsview.server.util.operations.OperationTypeData;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ApplianceOverviewAction extends AbstractDSViewAction
{
    @Inject
	protected static TransactionManager transaction;

	private static final String TRACE_CONTEXT = "ApplianceOverviewAction";

	private static final RightsRule TARGET_READ_RIGHT =
        new RightsRule("UNIT_VIEW");

	private static final RightsRule TARGET_REBOOT_RIGHT =
        new RightsRule("UNIT_REBOOT");

	private static final RightsRule TARGET_RESYNC_RIGHT =
        new RightsRule("DOMAIN_UNIT_EDIT");

	private static final RightsRule TARGET_FLASH_RIGHT =
        new RightsRule("UNIT_FLASH");

	private static final RightsRule TARGET_CONFIG_RIGHT =
        new RightsRule("UNIT_CONFIGURE");
    
	private static final RightsRule TARGET_USER_RIGHT =
        new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");

    private final String REBOOT_ACTION = "REBOOT";

	private static final String ACTION_SAVE = "SAVE";

    private static final RightsRule DOMAIN_UNIT_EDIT_RIGHT =
        new RightsRule( "DOMAIN_UNIT_EDIT" );

	private static final String OPERATION_IDS = "operationIds";

    @Override
    public RightsRule getReadRightsRule() {
        //check DOMAIN_UNIT_VIEW right
        return new RightsRule( "DOMAIN_UNIT_VIEW" );
    }

    @Override
    public RightsRule getWriteRightsRule() 
    {
        //check DOMAIN_UNIT_VIEW right
        return new RightsRule( "DOMAIN_UNIT_VIEW" );
    }

    @Override
    public void init( ActionMapping mapping, ActionForm form, ActionErrors errors,
    		HttpServletRequest request, boolean bInitializeForm )
    {
    	DynaActionForm daf = (DynaActionForm) form;
    	ResourceBundle bundle = DSViewI18n.getResourceBundle();
        try
        {
        	User user = User.getThreadUser();

        	// get unit oid
        	String szOid = request.getParameter( "oid" );
        	if( szOid == null )
        	{        		
                Trace.logError( TRACE_CONTEXT, "Unable to get Oid from the form" );
                errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.unit.notfound" ) );
                markInError( request );
                return;
        	}
        	Trace.logInfo( TRACE_CONTEXT, "Unit OID is " + szOid);

        	// get unit
        	Unit unit = Unit.find( Long.parseLong( szOid ) );
        	if( unit == null )
        	{
                Trace.logError( TRACE_CONTEXT, "Unable to get unit from database" );
                errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.unit.notfound" ) );
                markInError( request );
                return;
        	}

        	// check read rights
        	Trace.logInfo( "ApplianceOverviewAction:init", "Check Read Rights for " + unit.getName() );
        	if( !TARGET_READ_RIGHT.test( unit ) )
        	{
                Trace.logError( "ApplianceOverviewAction:init", "Unauthorized user");
                markUnauthorized( request );
                return;
        	}

        	// check write rights
        	//  settings are read-only if user has neither the UNIT_CONFIGURE
        	//  nor the DOMAIN_UNIT_EDIT right
            //
            boolean bDBFieldName = false;
            // DOMAIN_UNIT_EDIT is tested without the unit, unlike UNIT_CONFIGURE. Lacking both
            // makes the properties read-only and also locks the name.
            if( !TARGET_CONFIG_RIGHT.test( unit ) && !DOMAIN_UNIT_EDIT_RIGHT.test() )
            {
                request.setAttribute( "readonlyProperties", Boolean.TRUE );
                bDBFieldName = true;
            }

            // check to see if database field name is read only
            // -> if so, name will always be read-only (regardless of edit rights)
            //
            if( "read-only".equalsIgnoreCase( TypeUtil.getPropertyValue( unit, "avctDBFieldName" ) ) )
            {
                bDBFieldName = true;
            }

            // if database field name is read-only, set a flag in the request
            // -> name assigned to appliance will be read-only
            //
            if( bDBFieldName )
            {
                request.setAttribute( "dBaseFieldName", Boolean.TRUE );
            }
            
            /* Set up list of tools
             *  -- the order the tools are set up determines
             *     the order they are displayed on the page
             */
            List listToolItems = new ArrayList();
            ToolAction toolAction = null;

            // add browser launch
            toolAction = getBrowseToolAction( unit, szOid );
            if( toolAction != null )
            {
                listToolItems.add( toolAction );
            }

            // add telnet launch
            toolAction = getTelnetToolAction( unit, szOid );
            if( toolAction != null )
            {
                listToolItems.add( toolAction );
            }
            
            // add standard system operations supported by the appliance
            // ( i.e., operations that are hard-coded in source code or supported
            // by a JSP page )
            List systemOperationTools = getSystemOperationTools( unit, szOid );
            if( !systemOperationTools.isEmpty() )
            {
            	listToolItems.addAll( systemOperationTools );
            }

            // add tools from nmm
            List listNmmTools = getNmmTools( unit );
			// Tools are shown in the order they are added: session launches, system operations,
			// nmm tools, nmm operations, then services and target actions.
			listToolItems.addAll( listNmmTools );

			// add operations from nmm
			List listOperationTools = getNmmOperationTools( unit, daf );
			listToolItems.addAll( listOperationTools );

			// register service tools
			listToolItems.addAll( getServiceTools( unit ) );
			listToolItems.addAll( getTargetActions( unit ) );

			//finally we are ready to set listToolItems in request
			request.setAttribute( "listToolItems", listToolItems );

            // update access
        	Trace.logInfo( TRACE_CONTEXT, "Update Recently Accessed" );
        	// The unit is marked as recently accessed only after every tool has been gathered
        	// without a database error.
        	UnitRecentlyAccessedHelper.touchOid( szOid );

            // set the units in request
            request.setAttribute( "unit", unit );

			// initialize form
			if( bInitializeForm && form != null )
			{
	        	initFormProperties( daf, unit );
			}
        }
        catch( SQLException sqle )
        {
            Trace.logError( TRACE_CONTEXT, "Unable to initialize action", sqle );
            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ) );
        }
        catch( NmmOperationException noe )
        {
            Trace.logError( TRACE_CONTEXT, "Unable to execute line: " +
                       "read-only.equalsIgnoreCase(TypeUtil.getPropertyValue( unit, avctDBFieldAddress ) )", noe );
            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ) );
            markInError( request );
       }
    }

    @Override
    public ActionForward startAction( ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request )
    {
        DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String) daf.get("action");
		// An empty action only redisplays the page. A null action would throw here.
		if( szAction.length() == 0 )
        {
			return mapping.getInputForward();
		}

		// get unit
		Unit unit = (Unit) request.getAttribute( "unit" );
		Trace.logInfo( TRACE_CONTEXT, "unit = " + unit.getName() );

        User user = User.getThreadUser();

		// perform work
		try
		{
			// handle save operation
			if( szAction.equals( ACTION_SAVE ) )
			{
				// prevent editing name if it has read-only property set
				//
				if( request.getAttribute( "readonlyProperties" ) == Boolean.TRUE )
	            {
					return sendUnauthorized( mapping, request );
	            }

				Trace.logInfo( TRACE_CONTEXT, "ACTION = SAVE" );
                // The name is saved from the form without checking the dBaseFieldName flag. Only
                // readonlyProperties is enforced on save.
                unit.setName( (String) daf.get( "name" ) );
                unit.save();

                // log save in audit log
                AuditLogService.log( user.getActiveDomain(), AuditEvent.EVENT_UNIT_MODIFIED,
                                     unit, User.getThreadUser().getName(),
                                     new String[] {unit.getName()} );

				return mapping.getInputForward();
			}

            // repopulate form
            //   JSP page may throw an error
        	initFormProperties( daf, unit );

			// log operation info
			Trace.logInfo( TRACE_CONTEXT, "Operation to be peformed = " + szAction );

			// verify that unit supports nmm
			Nmm nmm = unit.getNmm();
			// Only the unit's primary nmm is used to run operations here, while the tool list is
			// built from all of its nmms.
			if( nmm == null )
			{
				Trace.logError( TRACE_CONTEXT, "Unable to get NMM for unit = " +
								unit.getName() );
                errors.add( ActionErrors.GLOBAL_ERROR,
                            new ActionError( "units.device.tools.error.unit.operation.notsupported" ) );
                markInError( request );
				return null;
			}

			// obtain control feature
            ControlFeatureInterface cfi = (ControlFeatureInterface) nmm.getFeatureInterface( "Control" );
            if( cfi == null )
            {
                Trace.logError( TRACE_CONTEXT, "Unable to get control feature from NMM" );
                errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.notsupported" ) );
                markInError( request );
                return null;
            }

            try
            {
            	// execute the operation -- based on selected tool
                request.setAttribute( "source", "unitOverview" );

                // process reboot
                if( szAction.equals( REBOOT_ACTION ) )
                {
                    if( !TARGET_REBOOT_RIGHT.test( unit ) )
                    {
                        return sendUnauthorized( mapping, request );
                    }
                    String szOperationId = "Reboot";
                    PowerResult powerResult = null;
                    long sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
                    long maxWaitTime = 30000L;
                    long elapsedTime = 0;
					try 
					{
						// The unit oid is passed as a string here. Any exception from the nmm ends
						// the action with the nmm error before the status checks run.
						powerResult = cfi.performOperation(unit, Long.toString(unit.getOid()), szOperationId, user);
					} catch (Exception e) {
	                     Trace.logError( TRACE_CONTEXT, "Exception trying to reboot the unit :" + e );
	                     errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.nmmexception" ) );
	                     markInError( request );
	                     return null;
					}
                    
                	// A null result means the control feature gives no request to track. Only
                	// BasicControlSupport is then allowed to reboot, through the blocking
                	// "RebootAndWait" operation.
                	if (powerResult != null)
                	{
                		if (powerResult.getRequestStatus() == 6)
                		{
                		}
                		
                		// failure states
                		if( (powerResult.getRequestStatus() == 7) ||
                			(powerResult.getRequestStatus() == 9) ||
                		    (powerResult.getRequestStatus() == 3) ||
                			(powerResult.getRequestStatus() == 2) ||
                			(powerResult.getRequestStatus() == 4))
                    	{
                            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.nmmexception" ) );
                            markInError( request );
                            return null;
                		}
                		
                		// request still in progress -- poll its status until the wait time runs out
                		if( (powerResult.getRequestStatus() == 0) ||
                			(powerResult.getRequestStatus() == 10) ||
                			(powerResult.getRequestStatus() == 12))
                    	{
                    		
                    		// Polls until elapsedTime passes maxWaitTime (30000 ms). Only a
                    		// failure status or an exception leaves early. Any other status,
                    		// including 6, keeps it sleeping. With a sleepTime of 10000 ms it
                    		// would poll four times (10000, 20000, 30000, 40000) before falling
                    		// through to the input forward.
                    		while (elapsedTime <= maxWaitTime)
                    		{
                    			try 
                    			{
                    				Thread.sleep(sleepTime);
                    				// elapsedTime counts only the sleeps, not the time spent in
                    				// getRequestStatus. The real wait can therefore run past
                    				// maxWaitTime.
                    				elapsedTime += sleepTime;
                    				PowerResult powerRes = PowerService.getInstance().getRequestStatus(powerResult.getRequestId());
                            		if (powerRes.getRequestStatus() == 6)
                            		{
                            		}
                            		
                            		if( (powerRes.getRequestStatus() == 7) ||
                            			(powerRes.getRequestStatus() == 9) ||
                            		    (powerRes.getRequestStatus() == 3) ||
                            			(powerRes.getRequestStatus() == 2) ||
                            			(powerRes.getRequestStatus() == 4))
                                	{
                                        errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.nmmexception" ) );
                                        markInError( request );
                                        return null;
                            		}
                    			} catch (Exception ex) {
                                     errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.nmmexception" ) );
                                     markInError( request );
                                     return null;
                    			}
                    		}                    		
                    	}                		
                	}
					else
					{
                		// BasicControlSupport implementation does not return PowerResult
						if (cfi instanceof BasicControlSupport)
						{
	                		cfi.performOperation(unit, "RebootAndWait", user);
						}
						else
						{
		                    errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.nmmexception" ) );
		                    markInError( request );
		                    return null;							
						}
					}

					// done
					return mapping.getInputForward();
                }
                // handle submitted operation
                else if( szAction.equals( Operation.SUBMIT_OPERATION ) )
                {
                	// A submitted operation skips the operation id lookup and goes straight to the
                	// request processor.
                	return mapping.findForward( "submitOperation" );
                }

                // process standard operations from nmm
                Map mapOperationIds = (Map) daf.get( OPERATION_IDS );
                // The action holds the numeric operation type registered by getNmmOperationTools.
                // An unknown type, or one not supported for this unit, has no id and is reported
                // as an error.
                String szOperationId = (String) mapOperationIds.get( szAction );
                if( szOperationId == null || szOperationId.length() == 0 )
                {
                    Trace.logError( TRACE_CONTEXT, "Unable to get operation Id for selected operation" );
                    errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.info" ) );
                    markInError( request );
                    return null;
                }    

                // if this is page-based operation
				//   dispatch to JSP page to finish operation
				//   e.g., user must enter password or changes are necessary before proceeding
				//
				String szDeckId = Operation.getDeckIdForAppliance( szOperationId, unit );
				// If the operation has a deck, a page must finish it first, such as one where the
				// user enters a password.
				if( szDeckId != null && szDeckId.length() > 0 )
				{
                    return mapping.findForward( "displayDeck" );
				}

				// handle standard operation processing in request processor
				return mapping.findForward( "submitOperation" );
			} 
			catch( Exception exception )
			{
				Trace.logError( TRACE_CONTEXT, "An Nmm Operation Exception has occurred " + exception );
				errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.nmmexception" ) );
				markInError( request );
				return null;
			}
		}
		catch( SQLException sqle )
		{
			Trace.logError( TRACE_CONTEXT, "A database error has occurred" );
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ) );
			markInError( request );
			return null;
		}
		catch( NumberFormatException nfe )
		{
			Trace.logError( TRACE_CONTEXT, "A number format error has occurred", nfe );
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "units.device.tools.error.unit.operation.info" ) );
			markInError( request );
			return null;
		}
    }

    /**
     * Initializes the form bean properties.
     */
    private void initFormProperties( DynaActionForm daf, Unit unit )
    {
    	String szDisplayType = unit.getDisplayType();
    	daf.set( "type", szDisplayType );

        try
        {
            // Copies the unit's matching bean properties onto the form after "type" is set. A copy
            // failure is only logged, so the form keeps whatever was set before.
            BeanUtils.copyProperties( daf, unit );
        }
        catch( IllegalAccessException iae )
        {
            Trace.logError( TRACE_CONTEXT, "Could not copy properties from Settings to form.", iae );
        }
        catch( InvocationTargetException ite )
        {
        	Trace.logError( TRACE_CONTEXT, "Could not copy properties from Settings to form.", ite );
        }
    }

	/**
	 * Called to get the ToolAction that launches a browser session,
	 * or null if the unit has no browser url.
	 */
    private ToolAction getBrowseToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;
    	// browser
        //
        String szUrl = unit.getBrowserUrl();
        if( szUrl != null && szUrl.length() > 0 )
		{
			// The oid is put into the launch script as given. Type 2 is the browser session and
			// type 3 the telnet session in launchSession.
			toolAction = new ToolAction( "td.session.type.2", "",
				"javascript:launchSession( 2, '" + szOid + "')",
				"/dsview/images/session-launch-2.gif" );
        }
    	return toolAction;
    }

    /**
     * Called to get the ToolAction that launches a telnet session,
     * or null if the unit has no telnet port.
     */
    private ToolAction getTelnetToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;

    	// telnet
    	//
		int nPort = unit.getTelnetPort();
        // A telnet port of zero or below means no telnet tool is offered.
        if( nPort > 0 )
		{
			toolAction = new ToolAction( "td.session.type.3", "",
				"javascript:launchSession( 3, '" + szOid + "')",
				"/dsview/images/session-launch-3.gif" );
		}

        return toolAction;
    }

	/**
	 * Called to get the ToolAction associated with the Reboot operation.
	 * If the operation isn't supported, the ToolAction isn't returned,
	 * otherwise a ToolAction object defined for the Reboot operation is  returned.
	 * The Reboot operation is represented by a REBOOT_ACTION action,
	 * which the user is asked to confirm.
	 * @param unit
	 * @return
	 */
    private ToolAction getRebootToolAction( Unit unit )
    {
    	ToolAction toolAction = null;
		boolean isOperationSupported = false;
		try
		{
	        Nmm nmm = null;
			Nmm[] nmms = unit.getNmms();
			if( nmms != null && nmms.length > 0 )
			{
				for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
				{
					nmm = nmms[nIndex];
		            ControlFeatureInterface cfi = (ControlFeatureInterface) nmm.getFeatureInterface( "Control" );
		            // Reboot is offered if any nmm supports it, but startAction performs it
		            // through the primary nmm only.
		            if( cfi != null && cfi.isOperationSupported( "Reboot", unit ) && TARGET_REBOOT_RIGHT.test( unit ) )
		            {
		            	isOperationSupported = true;
		            	break;
		            }
				}
			}
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Reboot operation", noe );
		}

		if( isOperationSupported )
		{
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            // The confirm text from the resource bundle is inserted into the JavaScript string
            // unchanged.
            String szConfirm = rb.getString( "units.device.tools.label.reboot.confirm" );
            toolAction = new ToolAction( "units.device.tools.label.reboot", "",
                "javascript:toolConfirm( '" + szConfirm + "', 'REBOOT')",
                "/dsview/images/tools-reboot.gif" );
		}
    	return toolAction;
    }

	/**
	 * Called to get the ToolAction associated with the Firmware Upgrade operation.
	 * If the operation isn't supported, the ToolAction isn't returned,
	 * otherwise a ToolAction object defined for the Firmware Upgrade operation is returned.
	 * @param unit
	 * @return
	 */
    private ToolAction getUpgradeFirmwareToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;
		Nmm[] nmms = unit.getNmms();
		if( nmms != null && nmms.length > 0 )
		{
			for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
			{
				Nmm nmm = nmms[nIndex];
				UpgradeFeatureInterface ufi =
					(UpgradeFeatureInterface) nmm.getFeatureInterface( "Upgrade" );
                if( ufi != null && ufi.isUpgradeSupported( unit ) && TARGET_FLASH_RIGHT.test( unit ) )
                {
			        toolAction = new ToolAction(
				        "units.device.tools.label.flash.update",  // translatable
				        "",  // description tbd
				        "/dsview/protected/units/units/device/tools/update-flash-firmware.do?unitOid=" + szOid,
				        "/dsview/images/tools-upgrade-firmware.gif" );

                    // return on first nmm that supports Upgrade Feature Interface
                    break;
                }
			}
		}
    	return toolAction;
    }


	/**
	 * Called to get the ToolAction associated with the Resync to Database operation.
	 * If the operation isn't supported, the ToolAction isn't returned,
	 * otherwise a ToolAction object defined for the Resync to Database operation is returned.
     * Support is determined by isResyncOperationSupported and the Resync feature.
	 * @param unit
	 * @return
	 */
    private ToolAction getResyncToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;
		Nmm[] nmms = unit.getNmms();
		if( nmms != null && nmms.length > 0 )
		{
			for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
			{
				Nmm nmm = nmms[nIndex];

                if( isResyncOperationSupported( nmm, unit ) )
                {
	                // satisfies Resync Feature Interface check
                	ResyncFeatureInterface rfi =
				        (ResyncFeatureInterface) nmm.getFeatureInterface( "Resync" );
                	if( rfi != null && TARGET_RESYNC_RIGHT.test( unit ) )
                	{
			        	toolAction = new ToolAction(
				        	"units.device.tools.label.resync.appliance",  // translatable
				        	"",  // description tbd
				        	"/dsview/protected/units/units/device/tools/resync-appliance.do?unitOid=" + szOid,
				        	"/dsview/images/tools-resync-appliance.gif" );

                	    // return on first nmm that is supported
                	    break;
	                }
            	}
            }
    	}
    	return toolAction;
    }

    /**
     * Called to determine if resync operation supported.
     * Returns false if avctResync is an unsupported operation for the unit.
     * Otherwise, if the OperationInterface method isOperationSupportedByElement
     * is available, the control feature is asked whether the operation is supported.
     */
    private boolean isResyncOperationSupported( Nmm nmm, Unit unit )
    {
        // if appliance doesn't support resync per database resync (resync to database)
        if( OperationTypeHelper.isUnsupportedUnitOperation( unit, "avctResync", nmm ) )
        {
            return false;
        }

        // if appliance doesn't support OperationInterface
        if( !NmmInterfaceHelper.isMethodSupported( nmm, "OperationInterface",
            "isOperationSupportedByElement" ) )
            {
                // return true since resync may be supported
                return true;
            }

        // check control feature
        ControlFeatureInterface cfi = (ControlFeatureInterface)
            nmm.getFeatureInterface( "Control" );
        if( cfi == null )
        {
            // feature not supported
            return false;
        }

        // check to see if the operation is supported
        try
        {
            // The operation is identified to the control feature by this fixed id string. An error
            // from the feature counts as not supported.
            String szOperation = "24";
            return cfi.isOperationSupported( szOperation, unit );
        }
        catch( NmmOperationException noe )
        {
            // treat an error as not supported
        }

        // assume not supported
        return false;
    }

	/**
	 * Called to get the ToolAction associated with the Save Config operation.
	 * If the operation isn't supported, the ToolAction isn't returned,
	 * otherwise a ToolAction object defined for the Save Config operation is  returned.
	 * @param unit
	 * @param szOid
	 * @return
	 */
    private ToolAction getSaveConfigToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;

    	try
    	{
    		Nmm nmm = null;
			Nmm[] nmms = unit.getNmms();

			if( nmms != null && nmms.length > 0 )
			{
				for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
				{
					nmm = nmms[nIndex];
					ConfigFileFeatureInterface cfi =
						(ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

					if( cfi != null && cfi.isConfigurationToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
					{
						toolAction = new ToolAction(
							"units.device.tools.label.save.config",  // translatable
							"Alternate text",  // description template -- tbd
							"/dsview/protected/units/units/device/tools/save-app-config.do?unitOid=" + szOid +
								"&fileType=1",
							"/dsview/images/tools-read-config.gif" );

						// accept first one of these that we find
						break;
					}
				}
			}
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Reboot operation", noe );
		}

		return toolAction;
    }
    
    /**
     * Called to get the ToolAction associated with the Apply Config Template operation.
     * If the operation isn't supported, the ToolAction isn't returned,
     * otherwise a ToolAction object defined for the Apply Config Template operation is  returned.
     * @param unit
     * @param szOid
     * @return
     */
        private ToolAction getApplyConfigTemplateToolAction( Unit unit, String szOid )
        {
            ToolAction toolAction = null;

            try
            {
                Nmm nmm = null;
                Nmm[] nmms = unit.getNmms();

                if( nmms != null && nmms.length > 0 )
                {
                    for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                    {
                        nmm = nmms[nIndex];
                        ConfigFileFeatureInterface cfi =
                        (ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

                        if( cfi != null && cfi.isConfigurationTemplateToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
                        {
                            toolAction = new ToolAction(
                                "units.device.tools.label.apply.configTemplate",  // translatable
                                "Alternate text",  // description template -- tbd
                                "/dsview/protected/units/units/device/tools/apply-app-config-template.do?unitOid=" + szOid +
                                    "&category=4" +
                                    "&operation=apply",
                                "/dsview/images/tools-apply-config.gif" );

                            // accept first one of these that we find
                            break;
                        }
                    }
                }
            }
            catch( NmmOperationException noe )
            {
                Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Apply Config Template operation", noe );
            }

            return toolAction;
        }
        
        /**
         * Called to get the ToolAction associated with the Apply LKG Config Template operation.
         * If the operation isn't supported, the ToolAction isn't returned,
         * otherwise a ToolAction object defined for the Apply LKG Config Template operation is  returned.
         * @param unit
         * @param szOid
         * @return
         */
        private ToolAction getApplyLKGConfigTemplateToolAction( Unit unit, String szOid )
        {
            ToolAction toolAction = null;

            try
            {
                Nmm nmm = null;
                Nmm[] nmms = unit.getNmms();

                if( nmms != null && nmms.length > 0 )
                {
                    for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                    {
                        nmm = nmms[nIndex];
                        ConfigFileFeatureInterface cfi =
                        (ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

                        if( cfi != null && cfi.isConfigurationTemplateToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
                        {
                            
                            // The apply action appears only when a file record of type 5 exists
                            // for this unit. If none exists, the loop goes on to the next nmm. Any
                            // exception is caught and only leaves the action out.
                            FileRecord fr = FileRecord.find("m_nType = ? AND m_lUnitId = ?", new Object[]{
                                    new Integer(5), new Long(unit.getOid())
                                  });

                            if (fr != null)
                            {
                                toolAction = new ToolAction(
                                    "units.device.tools.label.apply.lkg.configTemplate",  // translatable
                                    "Alternate text",  // description template -- tbd
                                    "/dsview/protected/units/units/device/tools/apply-app-config-template.do?unitOid=" + szOid +
                                        "&category=5" +
                                        "&operation=apply",
                                    "/dsview/images/tools-lkg-apply-config.gif" );
    
                                // accept first one of these that we find
                                break;
                            }
                        }
                    }
                }
            }
            catch( Exception noe )
            {
                Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Apply Config Template operation", noe );
            }

            return toolAction;
        }

        /**
         * Called to get the ToolAction associated with the Apply Current Config Template operation.
         * If the operation isn't supported, the ToolAction isn't returned,
         * otherwise a ToolAction object defined for the Apply Current Config Template operation is  returned.
         * @param unit
         * @param szOid
         * @return
         */
            private ToolAction getApplyCurrentConfigTemplateToolAction( Unit unit, String szOid )
            {
                ToolAction toolAction = null;

                try
                {
                    Nmm nmm = null;
                    Nmm[] nmms = unit.getNmms();

                    if( nmms != null && nmms.length > 0 )
                    {
                        for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                        {
                            nmm = nmms[nIndex];
                            ConfigFileFeatureInterface cfi =
                            (ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

                            if( cfi != null && cfi.isConfigurationTemplateToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
                            {
                                                

                                // As with the LKG apply, the action needs a stored file record,
                                // here of type 6, for this unit.
                                FileRecord fr = FileRecord.find("m_nType = ? AND m_lUnitId = ?", new Object[]{
                                        new Integer(6), new Long(unit.getOid())
                                      });
                                if (fr != null)
                                {
                                    toolAction = new ToolAction(
                                            "units.device.tools.label.apply.current.configTemplate",  // translatable
                                            "Alternate text",  // description template -- tbd
                                            "/dsview/protected/units/units/device/tools/apply-app-config-template.do?unitOid=" + szOid +
                                                "&category=6" +
                                                "&operation=apply",
                                            "/dsview/images/tools-current-apply-config.gif" );
                                    // accept first one of these that we find
                                    break;
                                }
                            }
                        }
                    }
                }
                catch( Exception noe )
                {
                    Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Apply Config Template operation", noe );
                }

                return toolAction;
            }

        
        /**
         * Called to get the ToolAction associated with the replace unit config operation.
         * Secured units get no ToolAction.
         * @param unit
         * @param szOid
         * @return
         */
            private ToolAction getFailedUnitConfigTemplateAction( Unit unit, String szOid )
            {
                ToolAction toolAction = null;

                try
                {
                    // secured units are not supported
                    if (unit.getSecureMode() == 1)
                    {
                        return null;
                    }

                    Nmm nmm = null;
                    Nmm[] nmms = unit.getNmms();

                    if( nmms != null && nmms.length > 0 )
                    {
                        for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                        {
                            nmm = nmms[nIndex];
                            ConfigFileFeatureInterface cfi =
                            (ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

                            // if nmm supports config feature then it should have os configuration
                            if( cfi != null && cfi.isConfigurationTemplateToolSupport(unit) && TARGET_CONFIG_RIGHT.test( unit ) )
                            {
                                toolAction = new ToolAction(
                                    "units.device.tools.label.replace.app",  // translatable
                                    "",  // description template -- tbd
                                    "/dsview/protected/units/units/device/tools/replace-app-config-template.do?unitOid=" + szOid +
                                        "&category=4" +
                                        "&operation=replace",
                                    "/dsview/images/merge-cascade-devices-22.gif" );
                                
                                // accept first one of these that we find
                                break;
                            }
                        }
                    }
                }
                catch( NmmOperationException noe )
                {
                    Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Failed Unit Replacement Config operation", noe );
                }

                return toolAction;
            }

        /**
         * Called to get the ToolAction associated with the Save Config Template operation.
         * If the operation isn't supported, the ToolAction isn't returned,
         * otherwise a ToolAction object defined for the Save Config operation is  returned.
         * @param unit
         * @param szOid
         * @return
         */
            private ToolAction getSaveConfigTemplateToolAction( Unit unit, String szOid )
            {
                ToolAction toolAction = null;

                try
                {
                    Nmm nmm = null;
                    Nmm[] nmms = unit.getNmms();

                    if( nmms != null && nmms.length > 0 )
                    {
                        for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                        {
                            nmm = nmms[nIndex];
                            ConfigFileFeatureInterface cfi =
                                (ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

                            if( cfi != null && cfi.isConfigurationTemplateToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
                            {
                                toolAction = new ToolAction(
                                    "units.device.tools.label.save.configTemplate",  // translatable
                                    "Alternate text",  // description template -- tbd
                                    "/dsview/protected/units/units/device/tools/save-app-config-template.do?unitOid=" + szOid +
                                        "&category=4" +
                                        "&operation=save",
                                    "/dsview/images/tools-save-config.gif" );

                            // accept first one of these that we find
                            break;
                        }
                    }
                }
            }
            catch( NmmOperationException noe )
            {
                Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Save Config Template operation", noe );
            }

            return toolAction;
        }

        /**
         * Called to get the ToolAction associated with the Save Last Known Good Config Template operation.
         * If the operation isn't supported, the ToolAction isn't returned. Otherwise a ToolAction 
         * object defined for the Save Last Known Good Config operation is returned.
         * @param unit
         * @param szOid
         * @return
         */
            private ToolAction getSaveLKGConfigTemplateToolAction( Unit unit, String szOid )
            {
                ToolAction toolAction = null;

                try
                {
                    Nmm nmm = null;
                    Nmm[] nmms = unit.getNmms();

                    if( nmms != null && nmms.length > 0 )
                    {
                        for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                        {
                            nmm = nmms[nIndex];
                            ConfigFileFeatureInterface cfi =
                                (ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

                            if( cfi != null && cfi.isConfigurationTemplateToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
                            {
                                toolAction = new ToolAction(
                                    "units.device.tools.label.save.lkg.configTemplate",  // translatable
                                    "Alternate text",  // description template -- tbd
                                    "/dsview/protected/units/units/device/tools/save-app-config-template.do?unitOid=" + szOid +
                                        "&category=5" +
                                        "&operation=save",
                                    "/dsview/images/tools-lkg-save-config.gif" );

                            // accept first one of these that we find
                            break;
                        }
                    }
                }
            }
            catch( NmmOperationException noe )
            {
                Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Save Config Template operation", noe );
            }

            return toolAction;
        }

        /**
         * Called to get the ToolAction associated with the Save Current Config Template operation.
         * If the operation isn't supported, the ToolAction isn't returned. Otherwise a ToolAction 
         * object defined for the Save Current Config operation is returned.
         * @param unit
         * @param szOid
         * @return
         */
            private ToolAction getSaveCurrentConfigTemplateToolAction( Unit unit, String szOid )
            {
                ToolAction toolAction = null;

                try
                {
                    Nmm nmm = null;
                    Nmm[] nmms = unit.getNmms();

                    if( nmms != null && nmms.length > 0 )
                    {
                        for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
                        {
                            nmm = nmms[nIndex];
                            ConfigFileFeatureInterface cfi =
                                (ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );

                            if( cfi != null && cfi.isConfigurationTemplateToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
                            {
                                toolAction = new ToolAction(
                                    "units.device.tools.label.save.current.configTemplate",  // translatable
                                    "Alternate text",  // description template -- tbd
                                    "/dsview/protected/units/units/device/tools/save-app-config-template.do?unitOid=" + szOid +
                                        "&category=6" +
                                        "&operation=save",
                                    "/dsview/images/tools-current-save-config.gif" );

                            // accept first one of these that we find
                            break;
                        }
                    }
                }
            }
            catch( NmmOperationException noe )
            {
                Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Save Config Template operation", noe );
            }

            return toolAction;
        }
        
    /**
	 * Called to get the ToolAction associated with the Restore Config operation.
	 * If the operation isn't supported, the ToolAction isn't returned,
	 * otherwise a ToolAction object defined for the Restore Config operation is  returned.
	 * @param unit
	 * @param szOid
	 * @return
	 */
    private ToolAction getRestoreConfigToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;
    	try
    	{
    		Nmm nmm = null;
			Nmm[] nmms = unit.getNmms();

			if( nmms != null && nmms.length > 0 )
			{
				for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
				{
					nmm = nmms[nIndex];
					ConfigFileFeatureInterface cfi =
						(ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );
					if( cfi != null && cfi.isConfigurationToolSupport( unit ) && TARGET_CONFIG_RIGHT.test( unit ) )
					{
						toolAction = new ToolAction(
							"units.device.tools.label.restore.config",  // translatable
							"",  // description tbd
							"/dsview/protected/units/units/device/tools/restore-app-config.do?unitOid=" + szOid +
								"&fileType=1",
							"/dsview/images/tools-write-config.gif" );

						// accept first one of these that we find
						break;
					}
				}
			}
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Restore Config operation", noe );
		}
		return toolAction;
    }

    /**
     * Called to get the ToolAction associated with the Save User DB operation,
     * or null if the operation isn't supported.
     */
    private ToolAction getSaveUserDBToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;
    	try
    	{
    		Nmm nmm = null;
			Nmm[] nmms = unit.getNmms();
			if( nmms != null && nmms.length > 0 )
			{
				for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
				{
					nmm = nmms[nIndex];
					ConfigFileFeatureInterface cfi =
						(ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );
					// The user database tools require both general configuration support and user
					// DB support, plus the right to administer local accounts.
					if( cfi != null && cfi.isConfigurationToolSupport( unit ) &&
                        cfi.isUserDBToolSupport( unit ) && TARGET_USER_RIGHT.test( unit ) )
					{
						toolAction = new ToolAction(
							"units.device.tools.label.save.users",  // translatable
							"",  // description tbd
							"/dsview/protected/units/units/device/tools/save-app-config.do?unitOid=" + szOid +
								"&fileType=2",
							"/dsview/images/tools-read-user.gif" );

						// accept first one of these that we find
						break;
					}
				}
			}
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Save User DB operation", noe );
		}
		return toolAction;
    }

	/**
	 * Called to get the ToolAction associated with the Restore User DB operation.
	 * If the operation isn't supported, the ToolAction isn't returned,
	 * otherwise a ToolAction object defined for this operation is returned.
	 * @param unit
	 * @param szOid
	 * @return
	 */
    private ToolAction getRestoreUserDBToolAction( Unit unit, String szOid )
    {
    	ToolAction toolAction = null;
    	try
    	{
    		Nmm nmm = null;
			Nmm[] nmms = unit.getNmms();
			if( nmms != null && nmms.length > 0 )
			{
				for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
				{
					nmm = nmms[nIndex];
					ConfigFileFeatureInterface cfi =
						(ConfigFileFeatureInterface) nmm.getFeatureInterface( "ConfigFile" );
					if( cfi != null && cfi.isConfigurationToolSupport( unit ) &&
                        cfi.isUserDBToolSupport( unit ) && TARGET_USER_RIGHT.test( unit ) )
					{
						toolAction = new ToolAction(
							"units.device.tools.label.restore.users",  // translatable
							"",  // description tbd
							"/dsview/protected/units/units/device/tools/restore-app-config.do?unitOid=" + szOid +
								"&fileType=2",
							"/dsview/images/tools-write-user.gif" );

						// accept first one of these that we find
						break;
					}
				}
			}
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Save User DB operation", noe );
		}
		return toolAction;
    }

    /**
     * Called to get the ToolAction for power management, from the first nmm
     * that supports the power management feature.
     */
	private ToolAction getPowerManagementToolAction( Unit unit, String szOid )
	{
		ToolAction toolAction = null;
		Nmm nmm = null;
		Nmm[] nmms = unit.getNmms();

		if( nmms == null || nmms.length == 0 )
		{
			return toolAction;
		}

		// The loop stops at the first nmm that yields an action. An nmm with the feature is passed
		// over when the user lacks UNIT_CONFIGURE.
		for( int nIndex = 0; nIndex < nmms.length && toolAction == null; nIndex++ )
		{
			nmm = nmms[nIndex];
			PowerManagementFeatureInterface pmf = (PowerManagementFeatureInterface)
                nmm.getFeatureInterface( "PowerManagement" );
			if( pmf != null && TARGET_CONFIG_RIGHT.test( unit ) )
			{
				toolAction = new ToolAction( "units.device.tools.label.pmdmanagement.appliance",  // translatable
						"",  // description tbd
						"/dsview/protected/units/units/device/tools/pmdmanagement-appliance.do?unitOid=" + szOid + "&navSource=" + "default",
						"/dsview/images/tools-pmd-management.gif" );
			}
		}

		return toolAction;
	}

	/**
	 * Called to get the tool actions of the services registered for the unit.
	 */
	private List getServiceTools( Unit unit )
	{
		List serviceTools = new ArrayList();

		try
		{

			List servicesListForUnit = null;

			try 
			{
				// A database error leaves the service list empty rather than failing the page.
				servicesListForUnit = Service.getServicesByUnit(transaction, unit );

				Iterator iter = servicesListForUnit.iterator();

				while (iter.hasNext())
				{
					Service service = (Service)iter.next();
					// The service's action is added even when it is null.
					ToolAction serviceAction = service.getToolAction();

					serviceTools.add(serviceAction);
			
				}
			} 
			catch (SQLException sqle)
			{
				Trace.logError( "ApplianceOverviewAction:getServiceTools", "Got SQLException getting services : " + sqle );
			}
			finally 
			{
			}


		}
		finally 
		{
		}


		Trace.logInfo( "ApplianceOverviewAction:getServiceTools", "The number of services = " + serviceTools.size() );
		return serviceTools;
	}

	/**
	 * Called to get the tools provided by the unit's nmms.
	 */
	private List getNmmTools( Unit unit )
	{
		List listAllNmmTools = new ArrayList();
		Map mapUniqueTools = new HashMap();
		Nmm nmm = null;
		Nmm[] nmms = unit.getNmms();
		if( nmms != null )
		{
			// get tools for each nmm
			Trace.logInfo( TRACE_CONTEXT, "getNmmTools Nmm size = " + nmms.length );
			for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
			{
				nmm = nmms[nIndex];

				Trace.logInfo( TRACE_CONTEXT, "getNmmTools Nmm = " + nmm );
				// A null entry in the nmm array is skipped here, though the other tool getters
				// would fail on one.
				if( nmm != null )
				{
					ToolsFeatureInterface tfi = (ToolsFeatureInterface)
						nmm.getFeatureInterface( "Tools" );

					// Tools from a Tools feature are appended as given, without the map. Only
					// controller tools go through the map and are made unique, and they are added
					// after all the feature tools.
					if( tfi != null )
					{
						// obtain tools from nmm using feature interface
						List listNmmTools = tfi.getTools( unit );
						if( !listNmmTools.isEmpty() )
						{
							listAllNmmTools.addAll( listNmmTools );
						}
					}
					// get tool for controller cards only
					//  -- gets tools for NMMs that don't implement the ToolsFeatureInterface
					else
					{
						List listNmmTools = ToolAction.getControllerTools( unit, nmm );
						if( !listNmmTools.isEmpty() )
						{
							Iterator iterTools = listNmmTools.iterator();
							while( iterTools.hasNext() )
							{
								ToolAction toolAction = (ToolAction) iterTools.next();

								// NMM only supports common tools
								//  get internal type from external type
								try
								{
									// The external value from type mapping 9 is what ToolHelper
									// expects for its support check. If the lookup fails, only
									// that tool is dropped.
									String szToolType =
										TypeMapping.getTypeExtValue( TypeMapping.TOOL_TYPE, toolAction.getType() );
									if( ToolHelper.isToolSupportedByNmm( szToolType, unit, nmm ) )
									{
										List listTools = new ArrayList();
										listTools.add( toolAction );
										addToolsToMap( mapUniqueTools, nmm, listTools );
									}
								}
								catch( SQLException sqle )
								{
									Trace.logError( TRACE_CONTEXT, "Unable to get external tool type for " + toolAction.getType() );
								}
							}
						}
					}
				}
			}

			// get unique tools
			List listUniqueTools = getUniqueTools( mapUniqueTools );
			if( !listUniqueTools.isEmpty() )
			{
				listAllNmmTools.addAll( listUniqueTools );
			}
		}
		return listAllNmmTools;
	}

    /**
     * Called to add tools to map, keyed by tool type and scope,
     *  so that a later tool replaces an earlier one with the same key.
     */
    private void addToolsToMap( Map mapTools, Nmm nmm, List listTools )
    {
    	Iterator iter = listTools.iterator();
        while( iter.hasNext() )
        {
        	ToolAction toolAction = (ToolAction) iter.next();
            // The nmm is cast to NmmAddOn to read its "tools" metadata. A tool whose type has no
            // external value or no tool data is left out of the map.
            Tools tools = (Tools) ((NmmAddOn)nmm).getXmlDataObject( "tools" );
            if( tools != null )
            {
                String szExtToolType =
                					TypeUtil.getToolTypeExternalValue( toolAction.getType() );
                if( szExtToolType != null )
                {
                    ToolData toolData = tools.getData( szExtToolType );
					if( toolData != null )
					{
                    	int nScope = toolData.getScope();
                    	// Tools of scope 1 are keyed by type plus the nmm, so each nmm keeps its
                    	// own copy. Other scopes are keyed by scope plus type, so a later nmm
                    	// replaces an earlier one. Example: two nmms with a scope 2 tool of type 7
                    	// both produce key "27", and only the second one is kept.
                    	String szKey = "";
                        if( nScope == 1 )
                        {
                            szKey = "" + toolData.getType() + nmm.toString();
                        }
                        else
                        {
                            szKey = "" + nScope + toolData.getType();
                        }
                        mapTools.put( szKey, toolAction );
                    }
                }
            }
        }
    }

    /**
     * Called to return the tools stored in the map as a list.
     *
     * @param mapTools Map storing Tool items.
     */
    private List getUniqueTools( Map mapTools )
    {
        // The result comes from a HashMap, so the order of these tools on the page is not fixed.
        List listUniqueTools = new ArrayList();

        // place in list
        Iterator iterMap = mapTools.entrySet().iterator();
        while( iterMap.hasNext() )
        {
            Map.Entry me = (Map.Entry) iterMap.next();
            String szKey = (String) me.getKey();
            ToolAction toolAction = (ToolAction) me.getValue();
            listUniqueTools.add( toolAction );
        }
        return listUniqueTools;
    }

	/**
	 * Called to get the operation tools supported by the unit's nmms and
	 * allowed by the user's rights; registers their operation ids in the form.
	 */
	private List getNmmOperationTools( Unit unit, DynaActionForm daf )
	{
		List listNmmTools = new ArrayList();
		Map mapOperationIds = new HashMap();
		// The same map instance is stored in the form at once. That lets the duplicate check
		// below, which reads the form, see ids added by earlier nmms in this call. startAction
		// later looks up the selected action (a numeric string of nOperType) in this map to find
		// the operation id.
		daf.set( OPERATION_IDS, mapOperationIds );

    	try
		{
    		Nmm nmm = null;
			Nmm[] nmms = unit.getNmms();
			if( nmms != null )
			{
				for( int nIndex = 0; nIndex < nmms.length; nIndex++ )
				{
					nmm = nmms[nIndex];

                    ControlFeatureInterface cfi = (ControlFeatureInterface)
                        nmm.getFeatureInterface( "Control" );
                    if( cfi != null )
                    {
                        // get operations from db
                        // transform to operation ids
                        List listOperationsData = OperationTypeHelper.getOperationTypesData( unit );
                        Iterator iter = listOperationsData.iterator();
                        while( iter.hasNext() )
                        {
                            // retrieve operation type data
                            OperationTypeData ots = (OperationTypeData) iter.next();
                            int nOperType = ots.getDbaseValue();

							// get image path -- which varies depending on operation type
							String szImagePath = ImageHelper.getOperationImagePath( "toolStandard", nOperType );
							// An operation with no image for "toolStandard" is left off the page
							// entirely, even when it is supported and allowed.
							if( szImagePath == null || szImagePath.length() == 0 )
                            {
                                // cannot find image path, skip operation
                                continue;
                            }

							String szRightsRule = Operation.getRightsRule( nOperType );
                            boolean bIsRightsRule = false;
							// With no rights rule the flag stays false, so the operation is never
							// offered. A rule counts if it applies to the unit directly or through
							// its nmm.
							if( szRightsRule != null && szRightsRule.length() > 0 )
                            {
                                bIsRightsRule =
                                    RightsHelper.isRightsRuleApplicable( szRightsRule, unit ) ||
                                        RightsHelper.isNmmRightsRuleApplicable( szRightsRule, unit );
                            }

							String szOperationId = ots.getId();
							if( szOperationId == null || szOperationId.length() <= 0 )
							{
								continue;
							}

                            // avoid duplicates
                            Map mapOperationIdsFromForm = (Map) daf.get( OPERATION_IDS );
                            if( mapOperationIdsFromForm != null )
                            {
                            	if( mapOperationIdsFromForm.containsValue( szOperationId ) )
                            	{
                            		continue;
                            	}
                            }

                            // check for support -- only include supported operations
                            // check for rights -- only include operations that user has rights for
                            if( cfi.isOperationSupported( szOperationId, unit ) && bIsRightsRule )
                            {
                                // register operation with selected action (used to
                                //  invoke operation in startAction)
								// note: numeric strings used here
                                mapOperationIds.put( "" + nOperType, szOperationId );

								// build tool action object
								String szDisplayValue = ots.getDisplayValue();
								String szConfirmMsg = ots.getConfirmMsg();
								String szConfirmUrl = "";
								// A deck id means a page will collect input before the operation
								// runs. That page takes the place of the pop-up confirmation, so
								// toolNoConfirm is used even when a confirm message exists.
								if( szConfirmMsg != null && szConfirmMsg.length() > 0 )
                            	{
                                    // if page, no pop-up up displayed (operation automatically opens pages as needed)
                                    String szDeckId = ots.getDeckId();
                                    if( szDeckId != null && szDeckId.length() > 0 )
                                    {
                                        // url for page, no need to have confirmation check here
                                        szConfirmUrl = "javascript:toolNoConfirm( '" + nOperType + "' )";
                                    }
                                    else
                                    {
                                        // The confirm message is inserted between single quotes in
                                        // JavaScript unchanged. A message containing a quote would
                                        // end the string early.
                                        szConfirmUrl = "javascript:toolConfirm( '" + szConfirmMsg + "', '" +
                                            nOperType + "' )";
                                    }
	                            }
								else
								{
									szConfirmUrl = "javascript:toolNoConfirm( '" + nOperType + "' )";
								}
                                ToolAction toolAction = new ToolAction( nOperType, "standard", szDisplayValue, szConfirmUrl );
								toolAction.setOperation( true );
								listNmmTools.add( toolAction );
                            }
                        }

                        // refresh form to store new operation entries
                        daf.set( OPERATION_IDS, mapOperationIds );
                    }
				}
			}
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to get tool item for Save User DB operation", noe );
		}
		return listNmmTools;
	}

	/**
	 * Called to get the system operation tools supported by the unit,
	 * in display order.
	 */
	private List getSystemOperationTools( Unit unit, String szOid )
	{
		List systemOperationList = new ArrayList();
		ToolAction toolAction = null;

		// reboot
		toolAction = getRebootToolAction( unit );
		// The order of these checks is the order the system tools appear on the page.
		if( toolAction != null )
            systemOperationList.add( toolAction );

		toolAction = getUpgradeFirmwareToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );

		toolAction = getResyncToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );

		toolAction = getSaveConfigToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );

		toolAction = getRestoreConfigToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );

		toolAction = getSaveUserDBToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );

		toolAction = getRestoreUserDBToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );

		// power management
		toolAction = getPowerManagementToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );

		// template configuration replacement actions
		toolAction = getSaveConfigTemplateToolAction( unit, szOid );
		if( toolAction != null )
		    systemOperationList.add( toolAction );
		
		toolAction = getApplyConfigTemplateToolAction( unit, szOid );
		if( toolAction != null )
          systemOperationList.add( toolAction );
		
		toolAction = getSaveLKGConfigTemplateToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );
		
		toolAction = getApplyLKGConfigTemplateToolAction( unit, szOid );
		if( toolAction != null )
          systemOperationList.add( toolAction );

		toolAction = getSaveCurrentConfigTemplateToolAction( unit, szOid );
		if( toolAction != null )
            systemOperationList.add( toolAction );
		
		toolAction = getApplyCurrentConfigTemplateToolAction( unit, szOid );
		if( toolAction != null )
		    systemOperationList.add( toolAction );

		// failed unit replacement action
		toolAction = getFailedUnitConfigTemplateAction( unit, szOid );
		if( toolAction != null )
		    systemOperationList.add( toolAction );
		
		return systemOperationList;
	}

	/**
	 * get list of ToolAction objects for the target relays and local script actions
	 * 
	 * @param aEndUnit the end point unit to get the actions for
	 * @return the ToolAction objects found
	 */
	private List getTargetActions( Unit aEndUnit )
	{
	    Trace.logFine( "ToolAction", "addTargetActionsToMap() entering method for unit." ); 

	    List actionsFound = new ArrayList();
		try 
		{
		    // Finds the type 21 connections whose user side is this unit. Each of them names a
		    // target whose actions may be listed.
		    List targetConnList = UnitConnection.findAll("m_lUserSideUnitId = ? AND m_nType = ?", new Object[]{
		            aEndUnit, Integer.valueOf(21)
		          });

		    for (Iterator iter = targetConnList.iterator(); iter.hasNext(); )
		    {
		    	UnitConnection uc = (UnitConnection)iter.next();
		    	
			    // Find all user side unit ids based on this target.
			    List sessionList = UnitConnection.findAll("m_lTargetSideUnitId = ?", new Object[]{uc.getTargetSideUnit()});

			    for (Iterator targetIter = sessionList.iterator(); targetIter.hasNext(); )
			    {
			    	UnitConnection targetUc = (UnitConnection)targetIter.next();
			    	List targetActions = new ArrayList();
			    	
			    	// Connections of type 21 are the relay links found by the outer query, so they
			    	// are skipped here. Only other connection types on the same target contribute
			    	// that target's actions.
			    	if (targetUc.getType() != UnitConnection.TYPE_LOGICAL_RELATION)
			    	{
				    	targetActions = uc.getTargetSideUnit().getActions(); 

				    	if (targetActions != null)
				    	{
					    	for (int actionIndex = 0; actionIndex < targetActions.size(); actionIndex++)
					    	{
					    		ToolAction targetAction = (ToolAction) targetActions.get(actionIndex);
					    		if (targetAction.getActionOwnerName() == null)
					    		{
						    		targetAction.setActionOwnerName(uc.getTargetSideUnit().getName());
						    		targetAction.setActionOwnerOid(uc.getTargetSideUnit().getOid());
						    		actionsFound.add(targetActions.get(actionIndex));
					    		}
					    	}
				    	}
			    	}
			    	
			    }
		    }
		} 	
		catch (SQLException sqle) 
		{
	        Trace.logError( "ToolAction", "addTargetActionsToMap() failed to find logical relation connections for unit. " + sqle.getMessage()); 
		}
		
        Trace.logFine( "ToolAction", "addTargetActionsToMap() exiting method for unit." ); 
	    return actionsFound;
	}

}
