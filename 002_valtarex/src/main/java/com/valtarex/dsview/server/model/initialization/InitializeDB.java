package com.valtarex.dsview.server.model.initialization;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.CacheHandler;
import com.valtarex.dsview.common.cache.DSViewCacheProperties;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ObserverHint;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class InitializeDB implements Observer, Runnable 
{
	
	@Inject
	protected static TransactionManager transaction;
	public void run() {

		// Create the default profile if needed
		try
		{
			//verify/fix db consistency
			DbConsistency.startDaemon();
			// Keeps this thread blocked while the consistency daemon reports that the database is
			// still being checked, so nothing below reads data before it is repaired. The loop has
			// no timeout and swallows interrupts, so if the flag never clears, initialization
			// never continues.
			while (DbConsistency.m_dbconsistent) {
				// Should not execute any further code until the Db Consistency
				// Daemon has run and completed...  lets loop until this completes
				// before we do anything else...
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					// noop
				}
			}
			// the Daemon should have completed it's task
			// force build of "stuff"
			Certificate.find("m_lOwnerId=?", new Object[] {new Long(-1)});			
			
			// With caching enabled, the load event is fired and this thread polls once a second
			// until update() sees the completion hint. There is no timeout, so a cache that never
			// signals completion stalls every later step.
			if (DSViewCacheProperties.getCacheEnabled()) {
				//fire CacheLoadEvent and wait until the cache load has completed
				boolean bContinueLoop = true;
				ServiceEventManager.getInstance().fireCacheLoadEvent(DBEventType.PerformInitialize);				
				while (bContinueLoop) {
					// This read is not synchronized and the field is not volatile, while update()
					// writes it under the class lock. The write is not guaranteed to become
					// visible to this loop.
					if (cacheloadCompleted == false ) {
						try{
							Thread.sleep(1000);
						} catch (Exception e) {					
						}
					} else 
						bContinueLoop = false;
				}				
			}			
			
			// Each domain must end up with exactly one default KVM profile. One is created only
			// where the lookup returns null, so running this again adds no duplicates.
			for (Iterator iter = Domain.findAll().iterator(); iter.hasNext();)
			{
				Domain dom = (Domain) iter.next();	
				KVMProfile profile = KVMProfile.getDefaultProfile(dom.getOid());
				if (profile == null)
					KVMProfile.createDefaultProfile(dom.getOid());	
			}						
		}
		catch (SQLException sqle)
		{
			Trace.logError("InitializeDB", "SQL Exception on handling profiles: " + sqle);
		}

		// Converts units of the legacy models (using Unit::setType) to the model matching their port count
		convertLegacyCycladesTypes();
		updateUnitGroupHiearchy();
		loadDSViewTypes();
	}
	
	/**
	 * Maps each legacy model number to a port-count-specific model, using parallel arrays indexed
	 * by legacy model. For example, an appliance of type 73 with 32 user-side connections finds
	 * index 1 in {16, 32} and becomes model 84.
	 */
	private void convertLegacyCycladesTypes()
	{
		int[] legacyModels = new int[] { 72, 73, 74 };
		// Each row must stay sorted ascending for binarySearch, and must line up entry for entry
		// with the matching row of newModels.
		int[][] portCounts = new int[][] {
			new int[] {1, 4, 8, 16, 32, 48},
			new int[] {16, 32},
			new int[] {16, 32}
		};
		int[][] newModels = new int[][] {
			new int[] { 91, 92, 93, 94, 95, 96 },
			new int[] { 83, 84 },
			new int[] { 85, 86 }
		};
		
		try
		{
			for (int nLegacyModelIdx = 0; nLegacyModelIdx < legacyModels.length; nLegacyModelIdx++)
			{
				// Find all Units with the same Model Number
				List units = Unit.findAll("m_szType = ?", new Object[] {"" + legacyModels[nLegacyModelIdx]});
				for (Iterator iter = units.iterator(); iter.hasNext();)
				{
					Unit unit = (Unit) iter.next();
					if (unit.isAppliance())
					{
						// Determine the number of ports & attempt to instantiate the correlating model
						int nPorts = UnitConnection.countByUserSideUnit(unit);
						int nIdx = Arrays.binarySearch(portCounts[nLegacyModelIdx], nPorts);
						// A port count not listed in the row gives a negative index, and that unit
						// keeps its legacy type unchanged.
						if (nIdx >= 0)
						{
							// Both the string type and the numeric unit type are set, so the two
							// stay consistent after saving.
							unit.setType("" + newModels[nLegacyModelIdx][nIdx]);
							unit.setUnitType(newModels[nLegacyModelIdx][nIdx]);
							unit.save();
						}
					}
				}
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("InitializeDb:convertLegacyCycladesTypes", "Failed Updating Legacy Types", sqle);
		}
	}
	/**
	 * Update Hiearchy.  If a domain already has a global root unit group, the built-in
	 * admin user groups are granted rights 10, 11 and 12 on the unassigned unit group.
	 * Otherwise the unit group tree of the domain is set up, the existing unit groups
	 * are mapped into it and the role based access rights are set.
	 */
	private void updateUnitGroupHiearchy()
	{	
		try
		{
			// All domains share one transaction. An SQL failure marks it rollback-only, so no
			// domain's hierarchy changes are kept, and the finally block always ends it.
			transaction.begin();
			for(Iterator iter = Domain.findAll(transaction).iterator(); iter.hasNext(); )
			{
				Domain domain = (Domain)iter.next() ;

				UnitGroup ug = null;
				// A domain that already has a global root has been converted before. It only gets
				// the admin-rights check and then skips the tree setup.
				if ((ug = UnitGroup.getGlobalRoot(transaction, domain)) != null)
				{
					// check if any applicable UGs need to have a role assigned.
					List builtInUserGroups = UserGroup.findAllByDomainAndType(transaction
													, domain
													, 1);
					// iterate over each of these...
						// check if name == admin, appadmin, userdmin
					Iterator ugIter = builtInUserGroups.iterator();
					while(ugIter.hasNext())
					{
						UserGroup userGroup = (UserGroup) ugIter.next();
						String ugName = userGroup.getName();
						String dsviewAdmin = DSViewI18n.getResourceBundle().getString("usergroups.built-in.dsview.admin");
						String userAdmin = DSViewI18n.getResourceBundle().getString("usergroups.built-in.user.admin");
						String applianceAdmin = DSViewI18n.getResourceBundle().getString("usergroups.built-in.appliance.admin");
						if(dsviewAdmin.equalsIgnoreCase(ugName) ||
							userAdmin.equalsIgnoreCase(ugName) ||
							applianceAdmin.equalsIgnoreCase(ugName))
						{
							
							List usList = UserRight.findAllByGroupId(transaction, userGroup.getOid());
							
							Iterator usIter = usList.iterator();
							
							while(usIter.hasNext())
							{
								UserRight ur = (UserRight)usIter.next(); 
								Long lTargetOid = new Long(ur.getTargetId());
								AuthorizationTarget at = AuthorizerHelper.getAuthorizationTarget(lTargetOid);
								// Rights held on domain targets are ignored; only unit-group
								// targets are checked for rights 10, 11 and 12.
								if(at instanceof Domain)
								{
									continue;
								}
								else
								{
									// check for rights
									Rights rights = new Rights(ur.getAllowRights()
											, ur.getDenyRights()
											, ur.getInheritRights());

									// check admin role
									if(rights.hasRight(11) && rights.hasRight(10) && rights.hasRight(12))
									{
										// rights already granted, nothing more to do for this group
										break;
									} 
									else
									{
										AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(domain.getOid());
										UnitGroup unassignedUnitGroupV2 = UnitGroup.getUnassigned(transaction, domain);
										// set admin role on UnassignedUnitGroup
										rights.setAllowFlag(10, true);
										rights.setAllowFlag(11, true);
										rights.setAllowFlag(12, true);
										authorizer.setRights(userGroup,
															unassignedUnitGroupV2,
															rights);
									}
								}
							}
						}
					}
					continue;
				}
				else
				{
					// Renames the old unassigned group before domainSetup runs, so the newly
					// built-in group can take that name without a clash.
					if ((ug = UnitGroup.findByOwnerAndName(transaction, domain, DSViewI18n.getResourceBundle().getString("unitgroups.built-in.global.unassigned"))) != null)
					{
						ug.setName(DbConsistency.mangleName(ug.getName(), 64));
						ug.save(transaction);
					}
				}
				
				// create new set of User/Unit groups and the tree mapping
				List existingUnitGroups = UnitGroup.findAll(transaction);
				// existingUnitGroups is read before this call, so the groups created by
				// domainSetup are not mapped under the roots as children of themselves.
				UnitGroup.domainSetup(transaction, domain);
				UnitGroup globalRoot = UnitGroup.getGlobalRoot(transaction, domain);
				UnitGroup personalRoot = UnitGroup.getPersonalRoot(transaction, domain);

				for(
					Iterator existingIter = existingUnitGroups.iterator();
					existingIter.hasNext(); )
				{
					UnitGroup existingUg = (UnitGroup) existingIter.next();
					// Groups owned by the domain go under the global root, and groups owned by a
					// user of the domain under the personal root. The list comes from
					// UnitGroup.findAll, which covers all domains, so groups of other domains and
					// their users are left to those domains.
					if (existingUg.getOwnerId() == domain.getOid())
					{
						// global
						UnitGroupMapping ugm = new UnitGroupMapping();
						ugm.setUnitGroup(globalRoot);
						ugm.setChildUnitGroup(existingUg);
						ugm.save(transaction);
					}
					else if (existingUg.getUser(transaction) != null
							&& existingUg.getUser(transaction).getDomainId() == domain.getOid())
					{
						//personal
						UnitGroupMapping ugm = new UnitGroupMapping();
						ugm.setUnitGroup(personalRoot);
						ugm.setChildUnitGroup(existingUg);
						ugm.save(transaction);					
					}	
				} // end for			

				// set up roles
				List lUserGroups = UserGroup.findAllByDomainAndType(transaction, domain, 2);
				for(Iterator ugIter = lUserGroups.iterator(); ugIter.hasNext(); )
				{
					UserGroup userGroup = (UserGroup)ugIter.next();
					userGroup.setRoleBasedAccessRights(transaction); 
				}
			}
		} catch (SQLException sqle) {
			Trace.logError("InitializeDB", "SQL Exception updating Unit Group Hiearchy");
			transaction.setRollbackOnly() ;
			throw new RuntimeException(sqle);
		} catch (ExceptionRequestFailed erf) {
			Trace.logError("InitializeDB", "Request Failed Exception updating Unit Group Hiearchy");
			// As in the SQL case, this marks the transaction rollback-only before ending it.
			transaction.setRollbackOnly() ;
			throw new RuntimeException(erf);
		} finally {
			transaction.end();
		}
		
	}

	/**
	 * Load the DSView defined Unit Types
	 */
	private void loadDSViewTypes()
	{
		try
		{
			TypeMapping.loadDSViewTypes(transaction);
		}
		catch (SQLException sqle)
		{
			Trace.logError("InitializeDB", "SQL Exception loading DSView defined types.");
			throw new RuntimeException(sqle);
		}
	}
	
	/**
	 * Only update() ever sets this static flag, and nothing resets it, so it stays true for the
	 * rest of the process.
	 */
	private static boolean cacheloadCompleted = false;
	public InitializeDB()
	{	
		// Registering in the constructor means the cache-complete notification can reach this
		// instance before run() starts waiting for it.
		CacheHandler.getInstance().addObserver(this);
	}
	
	public void update(Observable o, Object arg) 
	{
		Trace.logInfo("InitializeDB", "get indication from { " + o.getClass().getName() + " }");
		if (o instanceof CacheHandler && arg instanceof LinkedList) 
		{
			LinkedList llHints = (LinkedList) arg;
			// Only the first hint in the list is examined. An empty list makes getFirst throw
			// NoSuchElementException.
			ObserverHint hint = (ObserverHint) llHints.getFirst();
			if (hint != null)
			{
				int hintValue = hint.getHint();
				// hint 3: cache load completed
				if (hintValue == 3)
				{
					synchronized(InitializeDB.class)
					{
						Trace.logInfo("InitializeDB", "Get CacheLoadCompleted event notification");
						cacheloadCompleted = true;
					}
				}
			}
		}
		
	}
}
