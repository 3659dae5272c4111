package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Rights cache for authorization groups and targets, which implements AuthorizerInterface and
 * observes TargetHiearchy so the cache is dropped when the target hierarchy changes.
 */
public class AuthorizerInternal implements AuthorizerInterface, Observer
{
    /**
     * Shared empty result returned by findGroupTargetRights when a group has no cache entry for a
     * target.
     */
    private final static Rights NO_RIGHTS = new Rights();

    // Authorization Caches
    private static final int RIGHTS_ARRAY_SIZE      = 2;// Keep this at 2
    private static final int RIGHTS_DB_INDEX        = 0; // from database
    /**
     * Filled lazily by findGroupTargetRights; null means inheritance from parents has not been
     * computed yet.
     */
    private static final int RIGHTS_INHERITED_INDEX = 1; // inherited from all their parents
    /**
     * Holds the result of findRightsFromParentDomains for the target; null for implicit targets
     * added by auto inheritance.
     */
    private static final int RIGHTS_DOMAIN_INDEX    = 2;

    /**
     * Upper bound on the number of groups kept in m_lhmCache, read once from the
     * MAX_AUTHORIZER_CACHE system property with a default of 100. A non-numeric value makes class
     * initialization fail.
     */
    private static final int MAX_AUTHORIZER_CACHE = Integer.parseInt(System.getProperty("MAX_AUTHORIZER_CACHE",Integer.toString(100)));

    /**
     * Half the limit, rounded up: with the default of 100 this is (100+1)/2 = 50.
     */
    private static final int INITIAL_AUTHORIZER_CACHE = (MAX_AUTHORIZER_CACHE+1)/2;

    /**
     * Initial capacity of each per-group target map, read from a system property with a default of
     * 1000.
     */
    private static final int INITIAL_AUTHORIZER_TARGET_CACHE = Integer.parseInt(System.getProperty("INITIAL_AUTHORIZER_TARGET_CACHE",Integer.toString(1000)));

    /**
     * Maps a group id (Long) to that group's HashMap of target id to Rights[]. The third
     * constructor argument makes iteration follow access order, so get() refreshes an entry and
     * the least recently used group is the one evicted. Every access must hold the lock on this
     * map, because access-ordered gets change its structure.
     */
    private static LinkedHashMap m_lhmCache = new LinkedHashMap(INITIAL_AUTHORIZER_CACHE, 0.75f, true)
    {

        // Called by LinkedHashMap after each put; returning true removes the least recently used
        // group once the size passes MAX_AUTHORIZER_CACHE.
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            Trace.logInfo("AuthorizerInternal","Cache Limit=" + MAX_AUTHORIZER_CACHE + " Current=" + size());
            if(size() > MAX_AUTHORIZER_CACHE) {
                Trace.logInfo("AuthorizerInternal", "Removing Eldest Cache Entry");
            }
            return size() > MAX_AUTHORIZER_CACHE;
        }

    };
    
    private static boolean m_bDebugEnabled = false;

    /**
     * Modes for AUTO_INHERITANCE_MODE. NONE adds no implicit targets. UNITS extends a right to
     * child units only. FULL extends it to all descendants.
     */
    private static final int AUTO_INHERITANCE_NONE = 1;
    
    private static final int AUTO_INHERITANCE_UNITS = 2;
    
    private static final int AUTO_INHERITANCE_FULL = 3;
    
    /**
     * Static, so each new AuthorizerInternal replaces the thread reference used by the static
     * invalidateRights methods.
     */
    private static InvalidateRightsThread m_irThread;
    
    /**
     * Read from a system property with FULL as the default. Any value other than 2 or 3 takes the
     * default branches of the switches and behaves like NONE.
     */
    private static final int AUTO_INHERITANCE_MODE = Integer.parseInt(System.getProperty("AuthorizerInternal.AUTO_INHERITANCE_MODE",Integer.toString(AUTO_INHERITANCE_FULL)));
    
    /**
     * Whether checkCache() has registered this authorizer as an observer of
     * TargetHiearchy, so that the rights cache is cleared when the hierarchy changes.
     */
    private boolean bCacheInitialized = false;
    /**
     * Registers with TargetHiearchy on first use instead of in the constructor. The flag is set
     * before addObserver, and the check is not synchronized.
     */
    private void checkCache()
    {
        if(!bCacheInitialized)
        {
            bCacheInitialized = true;
            // After registration, update() clears the whole rights cache on hierarchy
            // notifications.
            TargetHiearchy.getInstance().addObserver(this);
        }
    }

    /******************************************************************************
     * Class Constructor
     ******************************************************************************/
    public AuthorizerInternal()
    {
        // Start the thread that removes invalidated groups from the rights cache
        m_irThread = new InvalidateRightsThread();
        // Starts a daemon thread that drains queued group ids from the cache every ten seconds.
        m_irThread.start();
        
        Trace.logInfo("AuthorizerInternal","Auto Inheritance Mode: " + AUTO_INHERITANCE_MODE);
    }

    @Override
	public boolean hasAccessibleTarget(AuthorizationGroup[] groups, long lDomainId, long[] alTargetIds)
    {
        if(lDomainId != -1)
        {
            Rights rights = new Rights();
            Long lDomainIdObj = new Long(lDomainId);
    
            for(int x=0;x<groups.length;x++)
            {
                rights.combine(findRights(new Long(groups[x].getOid()),lDomainIdObj));
            }
            if(rights.hasRight(12) || rights.hasRight(21))
            {
                return true;
            }
        }

        // The per-group maps are fetched once and reused for every target in the loop below.
        Map amGroupRights[] = new Map[groups.length];
        for(int y=0;y<groups.length;y++)
        {
            amGroupRights[y] = findGroupRights(new Long(groups[y].getOid()));
        }
        
        // Returns at the first target where any right is found. An empty target array returns
        // false.
        for(int x=0;x<alTargetIds.length;x++)
        {
            Rights rights = new Rights();
            Long lTargetId = new Long(alTargetIds[x]);
            
            for(int y=0;y<groups.length;y++)
            {
                // Domain-derived rights and direct or inherited rights are merged for each group
                // before testing the target.
                rights.combine(findRightsFromAboveDomains(groups[y].getOid(), lTargetId));
            }
            
            for(int y=0;y<amGroupRights.length;y++)
            {
                rights.combine(findGroupTargetRights(amGroupRights[y], lTargetId));
            }
            
            if(rights.hasAnyRight())
            {
                return true;
            }
        }
        return false;
    }

    @Override
	public boolean hasRight(AuthorizationGroup[] groups, AuthorizationTarget target, int nRightId)
    {
        return getRights(groups, target).hasRight(nRightId);
    }

    @Override
	public Rights getRights(AuthorizationGroup[] groups, AuthorizationTarget target)
    {
        // A fresh Rights object accumulates the combined result, so a null target yields no
        // rights.
        Rights rights = new Rights();

        if(target == null) return rights;
        
        Long lTargetOid = new Long(target.getOid());

        for(int x=0;x<groups.length;x++)
        {
            rights.combine(findRights(new Long(groups[x].getOid()), lTargetOid));
        }

        // check for domains if the target is a unit
        // Domains/Units share the same 0 right, so if we don't have that right,
        // we should find out if we have parent domain rights
        if(target instanceof Unit && !rights.hasRight(0))
        {
            try
            {
                Rights domRights = getRights(groups, ((Unit)target).getDomain());
                // Rights 12 and 21 on the domain grant right 0 on the unit and clear any deny on
                // it.
                if(domRights.hasRight(12) || domRights.hasRight(21))
                {
                    // An SQLException while loading the domain is logged and the unit keeps only
                    // its own rights.
                    rights.setAllowFlag(0,true);
                    rights.setDenyFlag(0,false);
                }
            }
            catch(SQLException sqle)
            {
                Trace.logError("AuthorizerInternal:getRights", "Could Not Verify Domain Right", sqle);
            }
            
            // if access is not explicitly denied but some right is held, make it accessible
            if(!rights.getDenyFlag(0) && rights.hasAnyRight())
            {
                rights.setAllowFlag(0,true);
            }
        }
        
        return rights;
    }
    
    /**
     * Filters a list of AuthorizationTargets, removing those the groups have no rights to.
     * @param groups The groups whose rights are checked
     * @param targets A list of AuthorizationTargets to be filtered
     */
    @Override
	public void filterList(AuthorizationGroup[] groups, List targets)
    {
        Iterator iter = targets.iterator();
        while(iter.hasNext())
        {
            Object obj = iter.next();
            
            if(obj instanceof AuthorizationTarget)
            {
                if(!this.getRights(groups,(AuthorizationTarget)obj).hasAnyRight())
                {
                    iter.remove();
                }
            }
        }
    }
    
    @Override
	public synchronized void setRights(AuthorizationGroup group, AuthorizationTarget target, Rights rights) throws ExceptionRequestFailed
    {
        try
        {
            // find the UserRight object to save to
            UserRight ur = UserRight.find("m_lTargetId = ? AND m_lGroupId = ?", new Object[] {new Long(target.getOid()), new Long(group.getOid())});
            
            // if there are no bits set,
            if(!rights.hasAnyBitsSet())
            {
                // delete the UserRight
                if(ur != null) ur.delete();
            }
            else
            {
                // create a UserRight if one did not exist
                if(ur == null)
                {
                    // A new UserRight is obtained from the injection service rather than
                    // constructed directly.
                    ur = GlobalInjectService.getService(UserRight.class);
                }
    
                // Make sure the ids are set
                ur.setGroupId(group.getOid());
                ur.setTargetId(target.getOid());
    
                ur.setAllowRights(rights.getAllowMask());
                ur.setDenyRights(rights.getDenyMask());
                // The inherit column stores the inverse of the inherit mask, and the Rights
                // constructor used when reading receives the stored value back.
                ur.setInheritRights(rights.getInverseInheritMask());
                
                ur.save();
            }
        }
        catch(SQLException sqle)
        {
            // Database failures are wrapped so callers see ExceptionRequestFailed.
            throw new ExceptionRequestFailed(sqle);
        }
    }

    /**
     * There are two ways that domain permissions interact with Target permissions
     * Domain rights are automatically given to targets from a domain if the user has domain level permissions (inheriting)
     * Target inherits from their domains
     * 
     * this method deals with the second situation, caching the result per group and target.
     * If a target is in different domain than the group that wants to access it:
     * - if it's a normal unit or unit group, all unit rights are given to the target
     * - if it's a domain, the group's rights on its own domain are inherited.
     */
    private Rights findRightsFromAboveDomains(Long lGroupId, Long lTargetId)
    {
        Map mapGroupRights = findGroupRights(lGroupId);
        
        // Locks the group's map, because other threads use the same cached map.
        synchronized(mapGroupRights)
        {
            Rights[] rightsArray = (Rights[])mapGroupRights.get(new Long(lTargetId.longValue()));
            if(rightsArray!=null)
            {
                if(rightsArray[RIGHTS_DOMAIN_INDEX] != null)
                {
                    return rightsArray[RIGHTS_DOMAIN_INDEX];
                }
                
                Rights rights = findRightsFromParentDomains(lGroupId,lTargetId);
                rightsArray = new Rights[]{new Rights(),null,rights};
                // the domain rights were not cached for this target, put a new rights array in there
                mapGroupRights.put(new Long(lTargetId.longValue()), rightsArray);
                return rights;
            }

            Rights rights = findRightsFromParentDomains(lGroupId,lTargetId);
            
            rightsArray = new Rights[]{new Rights(),null,rights};
            
            // the target rights cache was blank for this target, put a new rights array in there
            mapGroupRights.put(new Long(lTargetId.longValue()), rightsArray);
            
            return rights;
        }
    }

    /**
     * Looks up the target as a Unit, then a Domain, then a UnitGroup, and stops at the first one
     * found. Rights are granted only when the group's domain differs from the target's domain. An
     * unknown target or a missing group gives empty rights.
     */
    private Rights findRightsFromParentDomains(Long lGroupId, Long lTargetId)
    {
        Rights rights = new Rights();
        
        try
        {
            UserGroup ug = null;
            
            // Ids found in the user cache are skipped, so the UserGroup lookup happens only for
            // other ids. ug stays null in that case and empty rights are returned.
            if(!User.isUserInCache(lGroupId))
            {
                ug = UserGroup.find(lGroupId.longValue());
            }

            if (ug != null)
            {
                long ugDomain = ug.getDomainId();

                long tgDomain = -1;
                
                boolean targetIsDomain = false;
                
                AuthorizationTarget target = Unit.find(lTargetId.longValue());

                if(target == null)
                {
                    target = Domain.find(lTargetId.longValue());
                    
                    if(target == null)
                    {
                        target = UnitGroup.find(lTargetId.longValue());

                        if(target != null)
                        {                                                                                  
                            // For a unit group, the owner id is compared as its domain.
                            tgDomain = ((UnitGroup)target).getOwnerId();
                        }
                    }
                    else
                    {                                
                        // A domain target is compared against itself.
                        tgDomain = lTargetId; 
                        targetIsDomain = true;
                    }
                }  
                else
                {
                    tgDomain = ((Unit)target).getDomainId();
                }

                if(target != null)
                {
                    if(ugDomain != tgDomain)
                    {
                        if(targetIsDomain)
                        {
                            // A foreign domain inherits whatever the group holds on its own
                            // domain, evaluated by the authorizer for that domain.
                            AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(ugDomain);
                            rights = ai.getRights(new AuthorizationGroup[] { ug }, ug.getDomain());
                        }
                        else
                        {
                            // Units and unit groups in another domain get every unit right.
                            rights.giveAllUnitRights();
                        }
                    }
                }
            }
        }
        catch(SQLException e) 
        {
            Trace.logError("AuthorizerInternal:findRightsFromParentDomains", "Error checking for parent domains for Group " + lGroupId, e);
        }
        
        return rights;
    }
    
    /**
     * The domain-derived rights and the group's direct and inherited rights are merged for a
     * single group and target.
     */
    private Rights findRights(Long lGroupId, Long lTargetId)
    {
        Rights rights = findRightsFromAboveDomains(lGroupId,lTargetId);

        Map mapGroupRights = findGroupRights(lGroupId);

        rights.combine(findGroupTargetRights(mapGroupRights, lTargetId));
       
        return rights;
    }
    
    /**
     * Find the Map for a given Group Id containing that Group's Rights to each Target, 
     * adds that Map to the cache if it was not previously there, and fills it with relevant 
     * targets from the database, based off of automatic inheritance settings.
     * @param lGroupId
     * @return
     */
    private Map findGroupRights(Long lGroupId)
    {
        checkCache();
        
        HashMap hm = null;
        synchronized (m_lhmCache)
        {
            hm = (HashMap) m_lhmCache.get(lGroupId);
            boolean bNewMap = false;
            
            if (hm == null) 
            {
                // The new map is cached before it is filled. Eviction through removeEldestEntry
                // can happen on this put.
                hm = new HashMap(INITIAL_AUTHORIZER_TARGET_CACHE);
                m_lhmCache.put(lGroupId, hm);
                bNewMap = true;
            }
    
            if (bNewMap)
            {
                try
                {    
                    // If automatic inheritance is enabled, there is a set of targets that will become implicit
                    // and must be added to the cache
                    Set implicitTargets = new HashSet();
                    
                    List list = UserRight.findAllByGroupId(lGroupId.longValue());
            
                    Iterator it = list.iterator();
                    while(it.hasNext())
                    {
                        UserRight ur = (UserRight) it.next();
                        // The database rights go in slot 0, the inherited slot stays null until
                        // findGroupTargetRights fills it, and the domain rights go in slot 2.
                        Rights[] rightsArray = new Rights[]{new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights()), null, findRightsFromParentDomains(lGroupId, ur.getTargetId())};
                        hm.put(new Long(ur.getTargetId()), rightsArray);
                        
                        // checks the type of auto inheritance if defined
                        // Modifies implicitTargets Set to include implicit targets as they are found
                        switch(AUTO_INHERITANCE_MODE)
                        {
                            case AUTO_INHERITANCE_UNITS:
                            	implicitTargets.addAll(TargetHiearchy.getChildUnits(ur.getTargetId()));
                            	break;
                            case AUTO_INHERITANCE_FULL:
                            	implicitTargets.addAll(TargetHiearchy.getDescendants(ur.getTargetId()));
                            	break;
                            default:
                                break;
                        }
                    }
                    
                    // Sets rights objects for implicit targets as 'not authorized' if there is not already an entry for them
                    if(!implicitTargets.isEmpty())
                    {
                    	Iterator it1 = implicitTargets.iterator();
	                    while(it1.hasNext())
	                    {
	                    	Long lChildId = (Long) it1.next();
	                    	if(!hm.containsKey(lChildId))
	                    	{
	                    		Rights[] rightsArray = new Rights[]{new Rights(), null, null};
	                            hm.put(lChildId,rightsArray);
	                    	}
	                    }
                    }
                }
                catch(SQLException sqle)
                {
                    Trace.logError("AuthorizerInternal:findGroupRights", "Error Initializing Cache for Group " + lGroupId, sqle);
                    m_lhmCache.remove(lGroupId);
                }
            }
        }
        
        return hm;        
    }
    
    /**
     * Computes and memoizes the rights for a target, inheriting from each parent. Parents are
     * resolved recursively through the same map, whose monitor is re-entrant. A target with no
     * entry returns the shared NO_RIGHTS and does not inherit.
     */
    private Rights findGroupTargetRights(Map map, Long lTargetId)
    {
        checkCache();
        
        synchronized(map)
        {
            Rights[] rightsArray = (Rights[])map.get(lTargetId);
            if(rightsArray==null) return NO_RIGHTS;
            
            if(rightsArray[RIGHTS_INHERITED_INDEX]==null)
            {
                Rights rights = rightsArray[RIGHTS_DB_INDEX];  
                for(Iterator iter = TargetHiearchy.getParents(lTargetId).iterator(); iter.hasNext();)
                {
                    Long parent = (Long)iter.next();
                    // Parent rights are merged into the slot 0 object itself, and that same object
                    // is stored as the inherited result.
                    rights.inherit(findGroupTargetRights(map, parent));
                }
                rightsArray[RIGHTS_INHERITED_INDEX] = rights;
            }
            return rightsArray[RIGHTS_INHERITED_INDEX];
        }
    }
    
    /**
     * Prints the entire rights cache to standard output.
     */
    public void dumpAllRights()
    {
        System.out.println("Displaying all Rights in Cache");
        System.out.println("*********************************************");
        
        HashMap hm = null;
        synchronized (m_lhmCache)
        {
            Iterator it = m_lhmCache.entrySet().iterator();

            while (it.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) it.next();
                Long lGroupId = (Long) mapEntry.getKey();
                hm = (HashMap) mapEntry.getValue();
                
                try
                {
                    System.out.println("****** Group: " + lGroupId + "(" +  AuthorizerHelper.getAuthorizationGroupName(lGroupId) + ")**********");
                }
                catch(Exception e)
                {
                    System.out.println("****** Group: " + lGroupId + "(NO OBJECT IN DB)**********");
                }
                Iterator it2 = hm.entrySet().iterator();
               
                while (it2.hasNext())
                {
                    Map.Entry mapEntry2 = (Map.Entry) it2.next();

                    Long lTargetId = (Long) mapEntry2.getKey();
                    Rights[] rightsArray = (Rights[])mapEntry2.getValue();

                    try
                    {
                        System.out.println("********** Target: " + lTargetId + "(" + AuthorizerHelper.getAuthorizationTargetName(lTargetId) + ")*********");
                    }
                    catch(Exception e)
                    {
                        System.out.println("********** Target: " + lTargetId + "(NO OBJECT IN DB)*********");
                    }
                    Rights r = rightsArray[RIGHTS_DB_INDEX];
                    System.out.println("*************** DB: " + r);
                    r = rightsArray[RIGHTS_INHERITED_INDEX];
                    System.out.println("*************** Inherited: " + r);
                }
            }
        }
        System.out.println("******************* DONE **************************");
    }

    /**
     * Drops every group's cached rights. Each map is rebuilt on next use.
     */
    private void clearCache()
    {
        synchronized(m_lhmCache)
        {
            m_lhmCache.clear();
        }
    }
    
    /**
     * Sets a group oid to invalidate.
     * This oid will be added to the queue of the InvalidateRightsThread and its
     * cached rights deleted at some later time.
     * 
     * @param bdGroupId bdGroupId
     * @param bdTargetId bdTargetId (not used)
     */
    public static void invalidateRights(BigDecimal bdGroupId, BigDecimal bdTargetId)
    {
        if(m_irThread != null) {  
            m_irThread.addOidToDelete(bdGroupId);
        }
    }
    
    /**
     * Sets a group oid to invalidate.
     * This oid will be added to the queue of the InvalidateRightsThread and its
     * cached rights deleted at some later time.
     * 
     * @param bdGroupId bdGroupId
     * @param bdTargetId bdTargetId (not used)
     * @param abyAllow abyAllow (not used)
     * @param abyDeny abyDeny (not used)
     * @param abyInherit abyInherit (not used)
     */
    public static void invalidateRights(BigDecimal bdGroupId, BigDecimal bdTargetId, 
                                        byte[] abyAllow, byte[] abyDeny, byte[] abyInherit)
    {
        if(m_irThread != null) {
            m_irThread.addOidToDelete(bdGroupId);
        }
    }
        
    /**
     * Background thread that removes queued group ids from m_lhmCache.
     */
    private class InvalidateRightsThread extends ThreadContinuous
    {
        private ArrayList m_deleteList = new ArrayList();
        
        private static final long SLEEP_TIME = 10000;
        
        public InvalidateRightsThread()
        {
            // The period in milliseconds passed to ThreadContinuous, 10000 ms = 10 s.
            super(SLEEP_TIME);
            setPriority(MIN_PRIORITY);
            setDaemon(true);
            setName("InvalidateRightsThread");
        }
        
        /**
         * Adds a group oid to the delete queue.
         * The oid will be read from the queue at some later point and then used to 
         * update cache.
         * 
         * @param bdGroupOid The oid to set.
         */
        public void addOidToDelete(BigDecimal bdGroupOid)
        {
            synchronized(m_deleteList) {
                // Only the long value of the BigDecimal is queued.
                m_deleteList.add(new Long(bdGroupOid.longValue()));
            }
        }
        
        /**
         * Method that is called continuously
         */
        public void performTask()
        {
            Trace.logInfo("AuthorizerInternal:InvalidateRightsThread:performTask", "Entered");
            int nNumDeleted = 0;
            
            // Check that there is something to delete
            if(m_deleteList.size() > 0)
            {    
                // Lock order is m_lhmCache then m_deleteList. addOidToDelete takes only the list
                // lock, so it cannot deadlock with this.
                synchronized(m_lhmCache)
                {
                    Trace.logInfo("AuthorizerInternal:InvalidateRightsThread:performTask", "Deleting old rights records from the queue...");
                    synchronized(m_deleteList) {
                        Iterator iter = m_deleteList.iterator();
                        while(iter.hasNext()) {
                            Long lOid = (Long)iter.next();
                            m_lhmCache.remove(lOid);
                            iter.remove();
                            Trace.logInfo("AuthorizerInternal", "Removed " + lOid.longValue());
                            nNumDeleted++; // update counter for each oid deleted  
                        }
                    }
                }
            } 
             
            Trace.logInfo("AuthorizerInternal:InvalidateRightsThread:performTask", "Total records deleted: " + nNumDeleted);    
        }
    }

    @Override
	public Map getTargetRights(AuthorizationTarget[] targets) throws ExceptionRequestFailed
	{
	    checkCache();
	    
		HashMap hmGroups = new HashMap();
		try
		{
	        Map mapTargetInnerTargets = getInnerTargets(targets);
	        Map hmTargetUserRights = getTargetUserRights(mapTargetInnerTargets);

		    for(int nTarget = 0; nTarget < targets.length; nTarget++)
			{
				AuthorizationTarget target = targets[nTarget];
				Long lTargetOid = new Long(target.getOid());
			    
	            Set setInnerTargets = (Set)mapTargetInnerTargets.get(lTargetOid);
	            
	            if(setInnerTargets != null)
	            {
                    for(Iterator iterInnerTargets = setInnerTargets.iterator(); iterInnerTargets.hasNext();)
                    {
                        Long lInnerTargetOid = (Long)iterInnerTargets.next();
                        boolean bPrimeTarget = lInnerTargetOid.equals(lTargetOid);
                        
                        List lUserRightsOnInnerTarget = (List)hmTargetUserRights.get(lInnerTargetOid);
    					if(lUserRightsOnInnerTarget != null)
    					{
    					    // If the group is not in the hashmap, a new target map will be created and added
    					    // otherwise the rights are added to the existing map
    					    Iterator iter = lUserRightsOnInnerTarget.iterator();
    						while(iter.hasNext())
    						{
    							UserRight ur = (UserRight)iter.next();
    							Long lGroupOid = new Long(ur.getGroupId());
    							
    							HashMap hmUnits = (HashMap)hmGroups.get(lGroupOid);
    							if(hmUnits == null)
    							{
    								hmUnits = new HashMap();
    								hmGroups.put(lGroupOid, hmUnits);
    							}
                                
                                if(bPrimeTarget)
                                {
                                    Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
                                    // A direct row replaces any empty placeholder added earlier
                                    // from an ancestor.
                                    hmUnits.put(target, r);
                                }
                                else
                                {
                                    if(!hmUnits.containsKey(target))
                                    {
                                        hmUnits.put(target, new Rights());
                                    }
                                }
    						}
    					}
                    }
				}
			}
		}
		catch(SQLException sqle)
		{
			Trace.logError("AuthorizerInternal:getTargetRights","Error getting target rights", sqle);
			throw new ExceptionRequestFailed(sqle);
		}
		return hmGroups;
	}
    
    @Override
	public Map getTargetRightsForRreport(AuthorizationTarget[] targets) throws ExceptionRequestFailed
    {
        checkCache();
        
        HashMap hmGroups = new HashMap();
        try
        {
            Map mapTargetInnerTargets = getInnerTargets(targets);
            Map hmTargetUserRights = getTargetUserRights(mapTargetInnerTargets);

            for(int nTarget = 0; nTarget < targets.length; nTarget++)
            {
                AuthorizationTarget target = targets[nTarget];
                Long lTargetOid = new Long(target.getOid());
                
                Set setInnerTargets = (Set)mapTargetInnerTargets.get(lTargetOid);
                
                if(setInnerTargets != null)
                {
                    for(Iterator iterInnerTargets = setInnerTargets.iterator(); iterInnerTargets.hasNext();)
                    {
                        Long lInnerTargetOid = (Long)iterInnerTargets.next();
                        boolean bPrimeTarget = lInnerTargetOid.equals(lTargetOid);
                        
                        List lUserRightsOnInnerTarget = (List)hmTargetUserRights.get(lInnerTargetOid);
                        if(lUserRightsOnInnerTarget != null)
                        {
                            // If the group is not in the hashmap, a new target map will be created and added
                            // otherwise the rights are combined into the existing map
                            Iterator iter = lUserRightsOnInnerTarget.iterator();
                            while(iter.hasNext())
                            {
                                UserRight ur = (UserRight)iter.next();
                                Long lGroupOid = new Long(ur.getGroupId());
                                
                                HashMap hmUnits = (HashMap)hmGroups.get(lGroupOid);
                                if(hmUnits == null)
                                {
                                    hmUnits = new HashMap();
                                    hmGroups.put(lGroupOid, hmUnits);
                                }
                                
                                if(!hmUnits.containsKey(target))
                                {
                                    Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
                                    hmUnits.put(target, r);
                                }
                                else
                                {
                                    Rights r2 = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
                                    Rights temp = (Rights) hmUnits.get(target);
                                    if(temp == null)
                                    {
                                        hmUnits.put(target, r2);
                                    }
                                    else
                                    {
                                        temp.combine(r2);
                                        hmUnits.put(target, temp);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError("AuthorizerInternal:getTargetRights","Error getting target rights", sqle);
            throw new ExceptionRequestFailed(sqle);
        }
        return hmGroups;
    }
    
    /** Finds the List of UserRights on each inner target
     *  contained in the Map of Targets and Inner Targets
     * @param mapTargetInnerTargets Map of the relevant targets and their inner targets that are indicated by automatic inheritance
     * @return Map of Inner Targets and the User Rights set on them.
     * @throws SQLException
     */
    private Map getTargetUserRights(Map mapTargetInnerTargets) throws SQLException
    {        
        Map mapInnerTargetUserRights = new HashMap();
        
        // For each entry in mapTargetInnerTargets, get the list of user rights
        // on the corresponding target
        Iterator iterTargets = mapTargetInnerTargets.entrySet().iterator();
        while(iterTargets.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)iterTargets.next();
            Long lTargetId = (Long)mapEntry.getKey();
            Set setInnerTargets = (Set)mapEntry.getValue();
            Iterator iterInnerTargets = setInnerTargets.iterator();
            while(iterInnerTargets.hasNext())
            {
                Long lInnerTargetId = (Long)iterInnerTargets.next();
            
                if(!mapInnerTargetUserRights.containsKey(lInnerTargetId))
                {
                    List listUserRights = UserRight.findAllByTargetId(lInnerTargetId.longValue());
                    mapInnerTargetUserRights.put(lInnerTargetId,listUserRights); 
                }
            }
        }
        
        return mapInnerTargetUserRights;
    }

    /** Create a Map of Targets and their Inner Targets
     *  for a given list of Targets
     * @param targets
     * @return Map of Targets and their Inner Targets
     */
    private Map getInnerTargets(AuthorizationTarget[] targets)
    {
        Map mapInnerTargets = new HashMap();
        
        for(int nTarget = 0; nTarget < targets.length; nTarget++)
        {
            AuthorizationTarget target = targets[nTarget];
            Long lTargetOid = new Long(target.getOid());
            
            Set setInnerTargets = getInnerTargets(target);
            
            if(!mapInnerTargets.containsKey(lTargetOid))
            {
                mapInnerTargets.put(lTargetOid, setInnerTargets);
            }
        }
        
        return mapInnerTargets;
    }
    
    /** Create a Set of an Authorization Target's inner targets
     *  depending on the automatic inheritance mode
     * @param target The Authorization Target
     * @return Set of Inner Targets
     */
    private Set getInnerTargets(AuthorizationTarget target)
    {
        // Inner targets always include the target itself.
        // With unit inheritance, a Unit also includes its parents;
        // with full inheritance, every target includes all of its ancestors.
        
        Set setInnerTargets = new HashSet();
        Long lTargetOid = new Long(target.getOid());
        
        setInnerTargets.add(lTargetOid);
        
        switch(AUTO_INHERITANCE_MODE)
        {
            case AUTO_INHERITANCE_UNITS:
                if(target instanceof Unit)
                {
                    setInnerTargets.addAll(TargetHiearchy.getParents(target.getOid()));
                }
                break;
            case AUTO_INHERITANCE_FULL:
                setInnerTargets.addAll(TargetHiearchy.getAncestors(target.getOid()));
                break;
            default:
                break;
        }

        return setInnerTargets;
    }

    @Override
	public Map getTargetRightsInherited(AuthorizationTarget[] targets) throws ExceptionRequestFailed
    {
        Map groupMap = getTargetRights(targets);
        Iterator it = groupMap.entrySet().iterator();
        
        while(it.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)it.next();
            Long lGroupId = (Long) mapEntry.getKey();
            Map targetMap = (Map) mapEntry.getValue();

            Iterator it2 = targetMap.entrySet().iterator();
            while(it2.hasNext())
            {
                Map.Entry mapEntry2 = (Map.Entry)it2.next();
                AuthorizationTarget target = (AuthorizationTarget) mapEntry2.getKey();
                Rights rights = (Rights) mapEntry2.getValue();

                Rights updatedRights = getRightsInherited(lGroupId, target.getOid(), rights);
                targetMap.put(target, updatedRights);
            }
        }

        return groupMap;
    }

    /**
     * Resets r and fills it by inheriting from each parent's effective rights. A target with no
     * parents comes back empty.
     */
    private Rights getRightsInherited(long lGroupId, long lTargetId, Rights r)
    {
        checkCache();
        
        r.reset();

        Set parents = TargetHiearchy.getParents(lTargetId);
        if(parents.isEmpty())
        {
            return r;
        }

        Iterator iter = parents.iterator();
        while(iter.hasNext())
        {
            Long lParentId = (Long)iter.next();

            Rights parentInheritedRights = findRights(new Long(lGroupId), lParentId);

            if(parentInheritedRights != null)
            {
                r.inherit(parentInheritedRights);
            }
        }

        return r;
    }

    @Override
	public Map getGroupRights(AuthorizationGroup[] groups) throws ExceptionRequestFailed
    {
        checkCache();

        // 1st level is the targets because thats the easiest to work with the UserRights
        // 2nd level maps each group to its rights on the target
        HashMap hmTargets = new HashMap(INITIAL_AUTHORIZER_TARGET_CACHE);
        
        try
        {
            for(int nGroup = 0; nGroup < groups.length; nGroup++)
            {
                AuthorizationGroup group = groups[nGroup];
                Long lGroupOid = new Long(group.getOid());
                
                List lUserRightsOnGroup = UserRight.findAllByGroupId(lGroupOid.longValue());

                Iterator iter = lUserRightsOnGroup.iterator();
                while(iter.hasNext())
                {
                    UserRight ur = (UserRight)iter.next();

                    Rights r = new Rights(ur.getAllowRights(),ur.getDenyRights(),ur.getInheritRights());

                    Long lTargetOid = new Long(ur.getTargetId());
                    
                    // if the user right is to an authorization target that no longer exists, or to a domain, ignore it
                    AuthorizationTarget at = AuthorizerHelper.getAuthorizationTarget(lTargetOid);
                    if(at == null || at instanceof Domain)
                    {
                        continue;
                    }
                    
                    HashMap hmGroups = (HashMap)hmTargets.get(lTargetOid);

                    // create a Groups to UserRight map if this target has not received rights
                    // from a User yet.
                    if(hmGroups==null)
                    {
                        hmGroups = new HashMap();
                        hmTargets.put(lTargetOid, hmGroups);
                    }

                    // A direct row overwrites an empty placeholder added earlier for the same
                    // group on this target.
                    hmGroups.put(group, r);
                    
                    // Get all the subtargets for which the Group will have implicit permissions
                    Set descendantTargets = Collections.EMPTY_SET;
                    
                    switch(AUTO_INHERITANCE_MODE)
                    {
                        case AUTO_INHERITANCE_UNITS:
                        	descendantTargets = TargetHiearchy.getChildUnits(lTargetOid);
                        	break;
                        case AUTO_INHERITANCE_FULL:
                        	descendantTargets = TargetHiearchy.getDescendants(lTargetOid);
                        	break;
                        default:
                        	break;
                    }
                    
                    // add an 'empty' user right to this user for each sub target in the inherited set,
                    // if the target does not already contain a UserRight
                    if(!descendantTargets.isEmpty())
                    {
                    	Iterator descendantIter = descendantTargets.iterator();
                    	while(descendantIter.hasNext())
                    	{
                    		Long lDescendantId = (Long)descendantIter.next();

                            hmGroups = (HashMap)hmTargets.get(lDescendantId);

                            // create a Groups to UserRight map if this target has not received rights
                            // from a User yet.
                            if(hmGroups==null)
                            {
                                hmGroups = new HashMap();
                                hmTargets.put(lDescendantId, hmGroups);
                                
                                hmGroups.put(group, new Rights());
                            }
                            else
                            {
                            	/* if this group has no permissions listed for some descendant of it's assigned unit,
                            	 * add an empty permissions entry for it. */
                                if(!hmGroups.containsKey(group))
                                {
                                    hmGroups.put(group, new Rights());
                                }
                            }
                    	}
                    }
                }
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError("AuthorizerInternal:getGroupRights","Error getting group rights", sqle);
            throw new ExceptionRequestFailed(sqle);
        }
 
        return hmTargets;
    }
    
	@Override
	public Map getGroupRightsInherited(AuthorizationGroup[] groups) throws ExceptionRequestFailed
    {
        Map targetMap = getGroupRights(groups);
        Iterator it = targetMap.entrySet().iterator();
        
        while(it.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)it.next();

            Long lTargetId = (Long) mapEntry.getKey();
            Map groupMap = (Map) mapEntry.getValue();

            Iterator it2 = groupMap.entrySet().iterator();
            while(it2.hasNext())
            {
                Map.Entry mapEntry2 = (Map.Entry)it2.next();
                AuthorizationGroup group = (AuthorizationGroup) mapEntry2.getKey();
                Rights rights = (Rights) mapEntry2.getValue();

                Rights updatedRights;
                
                updatedRights = getRightsInherited(group.getOid(), lTargetId, rights);

                groupMap.put(group, updatedRights);
            }
        }
        
        return targetMap;
    }

	@Override
	public Map getGroupRightsEffective(AuthorizationGroup[] groups) throws ExceptionRequestFailed
    {
        Map targetMap = getGroupRights(groups);
        Iterator it = targetMap.entrySet().iterator();
        
        while(it.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)it.next();

            Long lTargetId = (Long) mapEntry.getKey();
            Map groupMap = (Map) mapEntry.getValue();

            Iterator it2 = groupMap.entrySet().iterator();
            while(it2.hasNext())
            {
                Map.Entry mapEntry2 = (Map.Entry)it2.next();
                AuthorizationGroup group = (AuthorizationGroup) mapEntry2.getKey();
                
                groupMap.put(group, findRights(new Long(group.getOid()), lTargetId));
            }
        }
        
        return targetMap;
    }
    
	@Override
	public void update(Observable o, Object arg)
	{
	    // Any TargetHiearchy notification whose argument is a LinkedList clears the whole cache.
	    // The hints in the list are not used to narrow what is cleared.
	    if(o instanceof TargetHiearchy && arg instanceof LinkedList)
	    {
	        LinkedList llHints = (LinkedList) arg;
	        clearCache();
	    }
	}
}
