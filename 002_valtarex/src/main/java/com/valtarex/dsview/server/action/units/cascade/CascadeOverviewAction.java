/*
 * Struts action behind a cascade device's overview page. It shows the unit's name and type, lets
 * permitted users rename the unit or switch it to a compatible type, and lists tool buttons for
 * it. init loads the unit from the oid parameter, checks view rights, and fills the form and the
 * request attributes unit, readonlyProperties, listTypes and listToolItems. startAction reads
 * those attributes and the form's action value, so it depends on init having run on the same
 * request. SAVE validates the name, saves inside one transaction, refreshes the tools and audits.
 * Any other action is looked up in the operationIds map built by getNmmOperationTools and
 * forwarded onward.
 */
package com.valtarex.dsview.server.action.units.cascade;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.CascadeDeviceInfo;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.ToolsFeatureInterface;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.ImageHelper;
import com.valtarex.dsview.server.util.nmm.NameValueEntry;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.operations.OperationTypeData;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class CascadeOverviewAction extends AbstractDSViewAction
{
	/**
	 * Static and injected, so every instance and every request shares one transaction manager. All
	 * queries here, and the begin/end bracket in saveChanges, go through it.
	 */
	@Inject
	protected static TransactionManager transaction;
	/**
	 * Per-unit view right tested in init. Without it the request is marked unauthorized and none
	 * of the page attributes are set.
	 */
	private final static RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
	private static final String ACTION_SAVE = "SAVE";
	private static final RightsRule DOMAIN_UNIT_EDIT_RIGHT = new RightsRule("DOMAIN_UNIT_EDIT");
	/**
	 * Used with DOMAIN_UNIT_EDIT_RIGHT in init: name and type become read-only only when the unit
	 * fails this rule and the user also fails the domain edit rule.
	 */
	private static final RightsRule NAME_TYPE_EDIT_RIGHT = new RightsRule("UNIT_CONFIGURE | DOMAIN_UNIT_EDIT");
	/**
	 * Tested against the user-side unit of the cascade's connection, not against the cascade
	 * itself, before the flash tool is offered.
	 */
	private static final RightsRule TARGET_FLASH_RIGHT = new RightsRule("UNIT_FLASH");
	/**
	 * Form property holding a map from operation type number, as text, to operation id.
	 * getNmmOperationTools fills it and startAction reads it.
	 */
	private static final String OPERATION_IDS = "operationIds";

	/**
	 * Read and write rules both ask for DOMAIN_UNIT_VIEW. Per-unit edit checks happen in init
	 * instead.
	 */
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public void init( ActionMapping mapping, ActionForm form, ActionErrors errors,
					  HttpServletRequest request, boolean bInitializeForm )
	{
		DynaActionForm daf = (DynaActionForm)form;

		DSViewI18n.getResourceBundle();

		try
		{
			Trace.logInfo( "CascadeOverviewAction:init", "Getting user" );
			
			User.getThreadUser();

			// Get the Unit
			String szOID = request.getParameter( "oid" );
			if( szOID == null )
			{
				Trace.logError( "CascadeOverviewAction:init", "NULL OID" );
				errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.unit.notfound" ) );
				markInError( request );
				return;
			}

			Trace.logInfo( "CascadeOverviewAction:init", "Unit OID is " + szOID );
			
			// A non-numeric oid makes Long.parseLong throw NumberFormatException, which the
			// SQLException handler below does not catch.
			Unit unit = Unit.find(transaction, Long.parseLong(szOID)) ;
			if( unit == null )
			{
				Trace.logError( "CascadeOverviewAction:init", "Couldn't Find Unit for OID" );
				errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.unit.notfound" ) );
				markInError( request );
				return;
			}
			
            // Categories are only traced here; nothing else in the method uses them.
            List categoriesList = unit.getCategories(transaction); 		

			Iterator iter = categoriesList.iterator();
			UnitCategoryMappings uc;
			while (iter.hasNext())
			{
				uc = (UnitCategoryMappings)iter.next();
				Trace.logInfo("CascadeOverviewAction:init", "Unit Type is " + uc.getCategoryId()) ;
			}
	
			// Check Rights
			Trace.logInfo( "CascadeOverviewAction:init", "Check Read Rights for " + unit.getName() );
			if( TARGET_READ_RIGHT.test( unit ) )
			{
				Trace.logInfo( "CascadeOverviewAction:init", "Check Tool Rights" );

				String szAction = (String)daf.get( "action" );

				// Update Name, Type
				String typeValue = unit.getType();
				String typeDisplayString = null;
				if (typeValue != null)
				{
					typeDisplayString =  TypeUtil.getUnitDisplayType( typeValue, true );
				}

				// On first display, or for any action other than SAVE, the form is reloaded from
				// the unit. On SAVE the submitted name and type stay in the form so startAction
				// can save them.
				if( bInitializeForm || !szAction.equals( ACTION_SAVE ) ) 
				{
					daf.set( "name", "" + unit.getName() );
					daf.set( "type", "" + unit.getType() );
					request.setAttribute("typeDisplayString", typeDisplayString);
				}
				
				// A SAVE that returns an empty type falls back to the stored type, so the type
				// field and its display string still show a value.
				if( ((String)daf.get( "type" )).length() == 0 )
				{
					daf.set( "type", "" + unit.getType() );
					request.setAttribute("typeDisplayString", typeDisplayString);
				}
				
				// DOMAIN_UNIT_EDIT_RIGHT is tested here without a unit, so it checks the user's
				// domain-level right only.
				if(!NAME_TYPE_EDIT_RIGHT.test(unit) && !DOMAIN_UNIT_EDIT_RIGHT.test())
			        {
                    // Stored as the Boolean.TRUE constant. startAction compares against that same
                    // constant by reference.
                    request.setAttribute( "readonlyProperties", Boolean.TRUE );
				}

				// Compatible types arrive as Integers, as the cast below shows. Example: Integer
				// 12 becomes an entry named "12" whose value is the display name for type 12.
				List toolTypeList = UnitHelper.getCompatibleTypes( unit );
				List toolTypeEntryList = new Vector();
				if( toolTypeList != null && toolTypeList.size() > 0 )
				{
					Iterator iter1 = toolTypeList.iterator();
					String name;
					String value;
					NameValueEntry aEntry;
					while( iter1.hasNext() )
					{
						name = ( (Integer)iter1.next() ).toString();
						value = TypeUtil.getUnitDisplayType( name, false );
						aEntry = new NameValueEntry( name, value );
						toolTypeEntryList.add( aEntry );
					}
				}
				// a kind the user cannot change: the unit's own, the one choice
				if( toolTypeEntryList.isEmpty() && typeValue != null )
				{
					toolTypeEntryList.add( new NameValueEntry( typeValue, TypeUtil.getUnitDisplayType( typeValue, false ) ) );
				}
				request.setAttribute( "listTypes", toolTypeEntryList );

				// Get List of Tool Items
				// Merge, flash and module tools
				List listToolItems = getToolItems( transaction, unit );
				
				// NMM tools
				List listNmmTools = getNmmTools( unit );
				listToolItems.addAll( listNmmTools );
				
				// NMM Operation tools
				List listOperationTools = getNmmOperationTools( unit, daf );
				listToolItems.addAll( listOperationTools );
				request.setAttribute( "listToolItems", listToolItems );

				Trace.logInfo( "CascadeOverviewAction:init", "Update Recently Accessed" );

				// The unit is recorded as recently accessed only after the rights check passes.
				UnitRecentlyAccessedHelper.touchOid( szOID );

				Trace.logInfo( "CascadeOverviewAction:init", "Update Form Variables" );

				request.setAttribute( "unit", unit );
			}
			else
			{
				Trace.logError( "CascadeOverviewAction:init", "Unauthorized user" );
				markUnauthorized( request );
			}
		}
		catch( SQLException sqle )
		{
			Trace.logError( "CascadeOverviewAction:init", "Failed to initialize action", sqle );
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ) );
		}catch(Throwable e ){
            		throw e;
        	}
	}

	public ActionForward startAction( ActionMapping mapping, ActionForm form, ActionErrors errors,
									  HttpServletRequest request )
	{
		DynaActionForm daf = (DynaActionForm)form;
		String szAction = (String)daf.get( "action" );
		// An empty action means a plain page display, so the input page is returned without
		// touching the unit.
		if( szAction.length() == 0 )
			return mapping.getInputForward();

		// Put on the request by init.
		Unit unit = (Unit)request.getAttribute( "unit" );
		Trace.logInfo( "CascadeOverviewAction:startAction", "unit = " + unit.getName() );
		
		User.getThreadUser();
	
		try
		{
			// Save Changes
			if( szAction.equals( ACTION_SAVE ) )
			{
				// Name and type cannot be saved when init judged them read-only; the request is
				// sent to the unauthorized page instead.
				if( request.getAttribute( "readonlyProperties" ) == Boolean.TRUE )
					return sendUnauthorized( mapping, request );
				// Check for duplicate name
				String unitName = (String) daf.get("name");
				
				String oldUnitName = unit.getName();

				// Compares against every unit in the database, ignoring case, and stops at the
				// first clash. Example: renaming "Rack1" to "rack2" while another unit is "RACK2"
				// is rejected. Saving "Rack1" or "RACK1" again is never rejected, because it
				// matches the old name.
				List allUnitsCurrentlyInDB = Unit.findAll();
				
				Iterator unitsIter = allUnitsCurrentlyInDB.iterator();
				
				/**
				 * Flag will be set when a duplicate unit from database is found.
				 */
			    boolean isDuplicateUnitName = false;
			    
				while (unitsIter.hasNext())
				{
					/**
					 * Unit Object from database.
					 */
					Unit unitInDb = (Unit) unitsIter.next();
					
					/**
					 * Name of Unit fetched from Database.
					 */
					String unitNameFromDb = unitInDb.getName();
				
					/**
					 * OID of Unit fetched from Database.
					 */
                                          String UnitOidFromDb = unitInDb.getOid() + "";
	
					/**
					 * A name is a duplicate only if it differs from the unit's current name.
					 */
				if(unitName.equalsIgnoreCase(unitNameFromDb) && !unitName.equalsIgnoreCase(oldUnitName))
					{
						isDuplicateUnitName = true;
					}
					
					if(isDuplicateUnitName)
					{
						break;
					}
				}
								
			    
				if(isDuplicateUnitName)
				{
			        // The error is tied to the name field and nothing is saved.
			        errors.add("name", new ActionError("errors.duplicate.unit.name"));
					return mapping.getInputForward();
				}
				
				Trace.logInfo( "CascadeOverviewAction:startAction", "ACTION = SAVE" );
				String typeString = (String)daf.get("type");
				// The type is only a request. saveChanges applies it only when the current device
				// is user assignable and the type is compatible; otherwise it keeps the old type
				// but still saves the name.
				saveChanges( unit, (String)daf.get( "name" ), typeString );

				// Refresh ToolItems
				List listToolItems = getToolItems( transaction, unit );
				
				// NMM tools
				List listNmmTools = getNmmTools( unit );
				listToolItems.addAll( listNmmTools );

				// NMM Operation tools
				List listOperationTools = getNmmOperationTools( unit, daf );
				listToolItems.addAll( listOperationTools );
				request.setAttribute( "listToolItems", listToolItems );

				// Audit
			       AuditLogService.log( User.getThreadUser().getActiveDomain(),
				 		     AuditEvent.EVENT_UNIT_MODIFIED, unit,
					             User.getThreadUser().getName(),
					             new String[]{ unit.getName() } );

				return mapping.getInputForward();
			}

			request.setAttribute( "source", "unitOverview" );

			// Execute Tool
			Map mapOperationIds = (Map)daf.get( OPERATION_IDS );
			String szOperationId = (String)mapOperationIds.get( szAction );
			
			if( szOperationId == null || szOperationId.length() == 0 )
			{
				Trace.logError( "CascadeOverviewAction:startAction",
								"Unable to get operation Id for selected operation" );
				errors.add( ActionErrors.GLOBAL_ERROR,
							new ActionError( "units.device.tools.error.unit.operation.info" ) );
				markInError( request );

				// This path returns no forward, unlike the other error paths, which return the
				// input page.
				return null;
			}

			// Operations that have a deck go to the deck page; all others go straight to
			// submission.
			String szDeckId = Operation.getDeckIdForAppliance( szOperationId, unit );
			if( szDeckId != null && szDeckId.length() > 0 )
				return mapping.findForward( "displayDeck" );
			
			return mapping.findForward( "submitOperation" );
		}
		catch( SQLException sqle )
		{
			Trace.logError( "CascadeOverviewAction:startAction", "SQL error!", sqle );
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ) );
		}
		catch( NumberFormatException nfe )
		{
			Trace.logError( "CascadeOverviewAction:startAction", "Format error!", nfe );
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ) );
		}catch(Throwable e ){
            		throw e;
        	}
		return mapping.getInputForward();
	}

	private void saveChanges( Unit unit, String szName, String szType )
		throws SQLException
	{
		boolean bTypeChange = false;

		// The type is only changed for user assignable cascade devices
		unit.setName( szName );
		// Assignability is judged from the current type, before any change. A non-numeric stored
		// type throws NumberFormatException up to startAction.
		CascadeDeviceInfo cdi = new CascadeDeviceInfo(Integer.parseInt(unit.getType()));
		if( cdi.isUserAssignable() && isCompatibleType( unit, szType ) ) 
		{
			unit.setType( szType );
			bTypeChange = true;
		}
	
		try
		{
			// The unit save and any connection rework share one transaction, so they either all go
			// through together or the transaction is marked for rollback.
			transaction.begin();
			unit.save(transaction) ;

			if( bTypeChange )
			{
				cdi = new CascadeDeviceInfo(Integer.parseInt(szType));

				// Remove connections beyond the new port count
				UnitConnection.deleteAll(transaction,
							 "m_lUserSideUnitId = ? AND m_nUserPort > ?",
							 new Object[]{ unit, new Integer( cdi.getTargetSidePortCount() ) } );
	
				UnitConnection ucHigherPortCount = null;
				Iterator iter = UnitConnection.findAllByUserSideUnit(transaction,unit).iterator() ;

				// Find the UnitConnection with the greatest port number
				while( iter.hasNext() )
				{
					UnitConnection uc = (UnitConnection)iter.next();
					// Keeps the connection with the highest user port; on a tie, the first one
					// found wins.
					if( ucHigherPortCount == null || ucHigherPortCount.getUserPort() < uc.getUserPort() )
						ucHigherPortCount = uc;
				}

				if( ucHigherPortCount != null )
				{
					// Pads from one past the highest remaining port up to the new count with empty
					// connections of the same type. Example: new count 8 and highest remaining
					// port 4 give new ports 5 to 8, each labelled and identified by its number,
					// with no target. If the old type had more ports, the delete leaves nothing
					// above 8 and the loop does not run. If no connections remain, none are
					// created.
					for( int nIdx = ucHigherPortCount.getUserPort() + 1;
						 nIdx <= cdi.getTargetSidePortCount();
						 nIdx++ )
					{
						// Each new connection is obtained from the injector rather than built with
						// a constructor.
						UnitConnection uc = GlobalInjectService.getService(
							UnitConnection.class);
						uc.setType( ucHigherPortCount.getType() );
						uc.setUserSideUnit( unit );
						uc.setUserPort( nIdx );
						uc.setUserPortLabel( "" + nIdx );
						uc.setConnectionId( "" + nIdx );
						uc.setTargetSideUnit( null );
						uc.setTargetPort( 0 );
						uc.setTargetPortLabel( "" );
						uc.save(transaction) ;
					}
				}
			}
		}
		catch( SQLException ex )
		{
			// Marks the transaction rollback-only before rethrowing. end() runs in every case
			// through finally.
			transaction.setRollbackOnly() ;
			throw ex;
		}
		finally
		{
			transaction.end();
		}
	}

	private boolean isCompatibleType( Unit unit, String szType )
		throws SQLException
	{
		// Null is never compatible, and the current type always is. Otherwise the type is matched
		// as text against the compatible list. Example: "12" matches Integer 12.
		if( szType == null )
			return false;
		if( szType.equals( unit.getType() ) )
			return true;
		List listTypes = UnitHelper.getCompatibleTypes( unit );
		if( listTypes == null )
			return false;
		Iterator iter = listTypes.iterator();
		while( iter.hasNext() )
		{
			if( szType.equals( String.valueOf( iter.next() ) ) )
				return true;
		}
		return false;
	}

	private List getToolItems( TransactionManager tzm, Unit unit ) 
		throws SQLException
	{
		List listToolItems = new ArrayList();

		String szOID = "" + unit.getOid();

		// Check if merge cascade switches supported
		boolean bMergeCascadeSwitchesSupported = isMergeCascadeSwitchesSupported( tzm, unit );
		if( bMergeCascadeSwitchesSupported )
		{
			Trace.logInfo( "CascadeOverviewAction:init", "Merge Cascade Switches supported" );
			ToolAction ti = new ToolAction( "units.device.tools.label.merge.cascade.switches", "",
											"/dsview/protected/units/units/merge/merge-cascade-switches-wizard.do"
											+ "?unitOid=" + szOID
											+ "&navSource=" + "1",
											"/dsview/images/merge-cascade-devices-22.gif" );
			listToolItems.add( ti );
			Trace.logInfo( "CascadeOverviewAction:init", "Adding Merge Cascade Switches tool item" );
		}

		// Check if flash supported
		boolean bUpgradeSupported = false;
		Trace.logInfo( "CascadeOverviewAction:init", "Getting NMM for unit" );
		Nmm nmm = unit.getNmm();
		// Only the user-side unit of this connection is used, for the flash rights check. The
		// lookup happens even when there is no NMM.
		UnitConnection cConnection = getApplianceConnection( unit );

		if( nmm != null )
		{
			// Flash needs only that the NMM exposes an Upgrade feature. The cast result is not
			// used beyond the null test.
			UpgradeFeatureInterface upgrdFeature =
				(UpgradeFeatureInterface)nmm.getFeatureInterface( "Upgrade" );
			if( upgrdFeature != null )
				bUpgradeSupported = true;
		}
		
		if( bUpgradeSupported
			&& cConnection != null
			&& cConnection.getUserSideUnit() != null
			&& TARGET_FLASH_RIGHT.test( cConnection.getUserSideUnit() ) )
		{
			Trace.logInfo( "CascadeOverviewAction:init", "Flash supported" );
			ToolAction ti = new ToolAction( "units.device.tools.label.flash.update", "", 
											"/dsview/protected/units/units/device/tools/update-flash-firmware.do"
											+ "?unitOid=" + szOID,
											"/dsview/images/tools-upgrade-firmware.gif" );
			listToolItems.add( ti );
			Trace.logInfo( "CascadeOverviewAction:init", "Adding Flash Upgrade button" );
		}
		
		// This branch applies only when getUnitType() returns 120 and an NMM exists. The list then
		// returned is the one from that NMM's Tools feature.
		if( unit.getUnitType() == 120 && nmm != null )
		{
			ToolsFeatureInterface tfi = (ToolsFeatureInterface)
				nmm.getFeatureInterface( "Tools" );
			if( tfi != null )
			{
				Trace.logInfo( "CascadeOverviewAction:init", "Adding Module Management button" );
                               listToolItems = tfi.getTools( unit );
			}
		}
		
		return listToolItems;
	}

	/**
	 * Merging is offered only when the appliance holding this cascade has at least two cascade KVM
	 * connections worth counting, and none of its connections to this unit is a non-KVM one.
	 */
	private boolean isMergeCascadeSwitchesSupported( TransactionManager tzm, Unit unitCascade ) throws SQLException
	{
		// Find the appliance the selected unit is connected to
		List listCascadeConn =
			UnitConnection.findAll(tzm, "m_lTargetSideUnitId = ?",
                            new Long( unitCascade.getOid() ) );
        	// Takes the first connection that has this unit on the target side. An empty result
        	// means merging is not supported.
        	if( listCascadeConn == null || listCascadeConn.isEmpty() )
        		return false;
        	UnitConnection ucCascadeConn = (UnitConnection)listCascadeConn.get( 0 );

        	// The appliance is the user side of that first connection. If it is null, the method
        	// ends with false.
        	Unit unitApp = ucCascadeConn.getUserSideUnit();
		if( unitApp != null )
        	{
			List listCascadeSwitchConnFromApp = new ArrayList();
            List listConn = 
                    UnitConnection.findAll(tzm, "m_lUserSideUnitId = ?",
                                                new Long( unitApp.getOid() ) );
			
			Iterator iter = listConn.iterator();
			while( iter.hasNext() )
			{
				UnitConnection uc = (UnitConnection)iter.next();

				long lOid = uc.getTargetSideUnitId();
				// A connection from the appliance to this very unit that is not a cascade KVM
				// connection rules out merging at once, whatever was counted before.
				if( lOid == unitCascade.getOid() && !uc.isCascadeKvmConnection() )
				{
					// Selected unit is not connected to the appliance by a cascade KVM connection
					return false;
				}
				else if( uc.isCascadeKvmConnection() )
				{
					Unit unitCascadeSwitch = uc.getTargetSideUnit();

					if( unitCascadeSwitch != null )
					{
						// Check if target side unit is a cascade switch
						int nType = Integer.parseInt( unitCascadeSwitch.getType() );
						try
						{
							CascadeDeviceInfo cdi = new CascadeDeviceInfo( nType );
							if( !cdi.isUserAssignable() )
							{
								// Cascade Switches are user assignable
								continue;
							}
						}
						catch( IllegalArgumentException iae )
						{
							// Unknown cascade type, still counted
						}
					}
					
					// Counted when the target is null, the type is unknown, or the type is user
					// assignable.
					listCascadeSwitchConnFromApp.add( uc );
				}
			}

			// Example: three cascade KVM connections, one of them to a non-assignable device,
			// leave two counted, which is enough.
			if( listCascadeSwitchConnFromApp.size() >= 2 )
			{
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Collects tools from every non-null NMM of the unit. An NMM with a Tools feature supplies its
	 * own list; any other NMM falls back to the controller tools for that NMM.
	 */
	private List getNmmTools( Unit unit )
	{
		List listAllNmmTools = new ArrayList();
		Nmm[] nmms = unit.getNmms();
		if( nmms != null )
		{
			Trace.logInfo( "ApplianceOverviewAction", "getNmmTools Nmm size = " + nmms.length );
			for( int nIndex = 0 ; nIndex < nmms.length ; nIndex++ )
			{
				Nmm nmm = nmms[ nIndex ];
				Trace.logInfo( "ApplianceOverviewAction", "getNmmTools Nmm = " + nmm );
				if( nmm != null )
				{
					ToolsFeatureInterface tfi = (ToolsFeatureInterface)
						nmm.getFeatureInterface( "Tools" );
					if( tfi != null )
					{
						List listNmmTools = tfi.getTools( unit );
						Trace.logInfo( "ApplianceOverviewAction", "getNmmTools tfi != null listToolSize = " + listNmmTools.size() );
						if( !listNmmTools.isEmpty() )
						{
							listAllNmmTools.addAll( listNmmTools );
						}
					}
					else
					{
						List listNmmTools = ToolAction.getControllerTools( unit, nmm );
						Trace.logInfo( "ApplianceOverviewAction", "getNmmTools tfi == null listToolSize = " + listNmmTools.size() );
						if( !listNmmTools.isEmpty() )
						{
							listAllNmmTools.addAll( listNmmTools );
						}
					}
				}
			}
		}

		return listAllNmmTools;		
	}

	/**
	 * Builds one operation button per distinct operation id that has an image, an id, a rights
	 * rule applying to the unit, and support from an NMM's Control feature. It records each kept
	 * operation in operationIds.
	 */
	private List getNmmOperationTools( Unit unit, DynaActionForm daf )
	{
		List listNmmTools = new ArrayList();
		
		Map mapOperationIds = new HashMap();
		// The new map goes into the form before the loop, so the containsValue check below reads
		// the same map being filled. That check drops an operation id already added for an earlier
		// NMM.
		daf.set( OPERATION_IDS, mapOperationIds );
		
		try
		{
			Nmm[] nmms = unit.getNmms();
			if( nmms != null )
			{
				for( int nIndex = 0 ; nIndex < nmms.length ; nIndex++ )
				{
					Nmm nmm = nmms[ nIndex ];
					// Null entries of the array are skipped, as in getNmmTools.
					if( nmm == null )
						continue;
					ControlFeatureInterface cfi = (ControlFeatureInterface)
						nmm.getFeatureInterface( "Control" );
					if( cfi != null )
					{
                           // The operation list depends only on the unit, so each NMM with a
                           // Control feature walks the same list. The dedupe keeps one tool per
                           // operation id.
                           List listOperationsData = OperationTypeHelper.getOperationTypesData(unit);
                           
                           Iterator iter = listOperationsData.iterator();
                           while( iter.hasNext() )
                           {
                               OperationTypeData ots = (OperationTypeData)iter.next();
                               
                               int nOperType = ots.getDbaseValue();
					
					   // Ignore operations whose images are not provided by the NMM
					   String szImagePath = ImageHelper.getOperationImagePath( "toolStandard",
                                                                        nOperType );
					   if( szImagePath == null || szImagePath.length() == 0 )
					   {
						   continue;
					   }
				
					   // Ignore operations whose rights rule does not apply to the unit
					   String szRightsRule = Operation.getRightsRule( nOperType );
					   // A null or empty rights rule leaves this false, so such operations are
					   // always skipped.
					   boolean bIsRightsRule = false;
					   if( szRightsRule != null && szRightsRule.length() > 0 )
					   {
						   bIsRightsRule =
							   RightsHelper.isRightsRuleApplicable( szRightsRule, unit )
							   || RightsHelper.isNmmRightsRuleApplicable( szRightsRule, unit );
					   }
					
					   String szOperationId = ots.getId();
					   if( szOperationId == null || szOperationId.length() == 0 )
					   {
						   continue;
					   }
					
					   // Continue if already have entry for current operation
					   Map mapOperationIdsFromForm = (Map)daf.get( OPERATION_IDS );
					   if( ( mapOperationIdsFromForm != null
							 && mapOperationIdsFromForm.containsValue( szOperationId ) )
						   || ( !cfi.isOperationSupported( szOperationId, unit )
								|| !bIsRightsRule ) )
					   {
						   continue;
					   }
					
					   // The key is the type number as text, the same value the javascript links
					   // below pass. startAction looks the submitted action up by this key.
					   mapOperationIds.put( "" + nOperType, szOperationId );
					
					   String szDisplayValue = ots.getDisplayValue();
					   
					   // Determine the link for the tool
					   String szConfirmMsg = ots.getConfirmMsg();
					   // A confirm message gives a confirming link unless the operation has a
					   // deck; deck operations and those with no message use the no-confirm link.
					   String szConfirmUrl = "";
					   if( szConfirmMsg != null && szConfirmMsg.length() > 0 )
					   {
						   String szDeckId = ots.getDeckId();
						   if( szDeckId != null && szDeckId.length() > 0 )
						   {
							   szConfirmUrl = "javascript:toolNoConfirm( '" + nOperType + "' )";
						   }
						   else
						   {
							   szConfirmUrl = "javascript:toolConfirm( '" + szConfirmMsg + "'"
								   + ", '" + "" + nOperType
								   + "' )";
						   }
					   }
					   else
					   {
						   szConfirmUrl = "javascript:toolNoConfirm( '" + nOperType + "' )";
					   }
					   
					   ToolAction toolAction =
						   new ToolAction( nOperType, "standard", szDisplayValue, szConfirmUrl );
					   toolAction.setOperation( true );
					   listNmmTools.add( toolAction );
				   }
					
				   daf.set( OPERATION_IDS, mapOperationIds );
				   }
		      }	
			}
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( "CascadeOverviewAction:getNmmOperationTools",
							"Unable to get tool item for Save User DB operation", noe );
		}
		
		return listNmmTools;
	}
	
	/**
	 * Prefers an SPC connection, then a PMD connection, then the first connection of any type.
	 * Returns null when there are no connections or the lookup fails with SQLException.
	 */
	private UnitConnection getApplianceConnection( Unit unit )
	{
		try
		{
			List unitConnections = UnitConnection.findAllByTargetSideUnit( unit );

			Iterator iter = unitConnections.iterator();
			while( iter.hasNext() )
			{
				UnitConnection unitConnection = (UnitConnection)iter.next();
				
				if( unitConnection.getType() == UnitConnection.TYPE_SPC )
					return unitConnection;
			}
			
			Iterator iter1 = unitConnections.iterator();
			while( iter1.hasNext() )
			{
				UnitConnection unitConnection = (UnitConnection)iter1.next();
				
				if( unitConnection.getType() == UnitConnection.TYPE_PMD )
					return unitConnection;
			}
			
			if( unitConnections.size() > 0 )
				return (UnitConnection)unitConnections.get( 0 );
		}
		catch( SQLException sqle )
		{
			Trace.logError( "CascadeOverviewAction:getApplianceConnection",
							"Failed To Access UnitConnections", sqle );
		}

		return null;
	}
}
