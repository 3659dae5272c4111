/*
 * Keeps an in-memory picture of how units and unit groups nest, plus each domain's set of
 * unassigned units, and answers parent, child, ancestor, descendant and root queries from it. All
 * structures are static maps guarded by the lock on the hierarchy cache. The cache stores, per
 * target id, sorted arrays of unit group mapping ids, and queries turn those into unit or group
 * ids through the mapping table. A background monitor is started when the singleton is built; it
 * loads everything from the database and then applies insert, delete and update events, queued by
 * model listeners, one at a time on its own thread. Changes produce hints that are batched and
 * handed to observers of the singleton as one list.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.symmetricds.DBSyncService;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ObserverHint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Observers registered on the singleton get, as the notify argument, a LinkedList of ObserverHint
 * objects whose types are the constants below. The static query methods need no instance, but
 * touching any of them first runs class initialization and with it the monitor's startup.
 */
public class TargetHiearchy extends Observable
{

	//OBSERVER_HINT Definitions
	public static final int	OBSERVER_HINT_GLOBAL_HIEARCHY_CHANGE = 0;
	/**
	 * The unit hints (1 and 2) carry the unit oid as a Long and the domain hints (3 and 4) carry
	 * the domain oid. The global change hint (0) carries null.
	 */
	public static final int OBSERVER_HINT_UNIT_ADDED_TO_GLOBAL_GROUP = 1;
	public static final int OBSERVER_HINT_UNIT_REMOVED_FROM_GLOBAL_GROUP = 2;
	public static final int OBSERVER_HINT_DOMAIN_ADDED = 3;
	public static final int OBSERVER_HINT_DOMAIN_REMOVED = 4;

    /**
     * Read once at class load from a system property. A non-numeric value makes Integer.parseInt
     * throw, which fails class initialization. It only sets the starting capacity of the four
     * maps, which still grow past it.
     */
    private static final int INITIAL_HIERARCHY_CACHE_SIZE = Integer.parseInt( System.getProperty("INITIAL_HIERARCHY_CACHE_SIZE", Integer.toString(1000)));
    // mapping of target id Long to the Relationship class that represents it's
    // parent and chldren
    // it's important that this be synchronized, accessing methods should
    // synchronize
    private static final HashMap m_hmTargetHierarchyCache = new HashMap( INITIAL_HIERARCHY_CACHE_SIZE );

    // Mapping of unitgroup mapping UGM Id to a UnitGroupMapping object.
    private static final HashMap m_UnitGroupMappings = new HashMap( INITIAL_HIERARCHY_CACHE_SIZE );
    // mapping of Domain Id Long to a Set of unassigned Unit Ids
    private static final HashMap m_UnassignedUnitsByDomain = new HashMap( INITIAL_HIERARCHY_CACHE_SIZE );
    // mapping of unassigned unitgroup oid to the Domain Id it belongs to
    private static final HashMap m_UnassignedUnitGroups = new HashMap( INITIAL_HIERARCHY_CACHE_SIZE );

    /**
     * Static fields initialize in textual order, so the four maps above already exist when this
     * constructor starts the monitor that fills them. Placing this line above them would give the
     * monitor null maps.
     */
    private static TargetHiearchy m_instance = new TargetHiearchy();

    /**
     * Runs during class initialization, so the first use of any static member blocks until the
     * database reports ready and a first load has been attempted. This holds for static queries as
     * well as getInstance.
     */
    private TargetHiearchy()
    {
        // THIS WILL CAUSE TARGETS TO BE INITIALIZED FOR THE FIRST TIME!!!
        new TargetMonitor();
    }

    public static TargetHiearchy getInstance()
    {
        return m_instance;
    }

    /**
     * Each id in the entry's parent array is a mapping id and is resolved to that mapping's group
     * id; ids with no cached mapping are skipped. Example: entry 40 holding parents [12], where
     * mapping 12 puts unit 40 in group 7, gives {7}. The unassigned group is added when the target
     * sits in an unassigned set. Returns a fresh set, which is empty for an unknown id.
     */
    public static Set getParents( long targetId )
    {
        Set setOfParents = new HashSet();
        synchronized( m_hmTargetHierarchyCache )
        {
            Relationship relationship = (Relationship)m_hmTargetHierarchyCache.get( new Long( targetId ) );
            if( relationship != null )
            {
                long[] parents = relationship.getParents();
                if( parents != null )
                {
                    for( int i = 0; i < parents.length; i++ )
                    {
                        Long lUgmId = new Long( parents[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unitGroup.Oid not the
                            //UnitGroupMappingOid
                            setOfParents.add( new Long ( ugm.getUnitGroupId() ) );
                        }
                    }
                }
            }
            // Done while still holding the reentrant cache lock, so mapped and unassigned parents
            // come from one consistent state.
            Long lUnassignedGroup = getUnassignedGroup( targetId );
            if( lUnassignedGroup != null )
            {
                setOfParents.add( lUnassignedGroup );
            }
        }
        return setOfParents;
    }

    /**
     * Linear scan over every domain's unassigned set. The first domain holding the id wins. The
     * result is null when the id is in no set or when that domain has no registered unassigned
     * group.
     */
    private static Long getUnassignedGroup( long targetId )
    {
        Long lTargetId = new Long( targetId );
        //Iterate through the unassigned Units to see if we find our target
        synchronized( m_hmTargetHierarchyCache )
        {
            Iterator iter = m_UnassignedUnitsByDomain.entrySet().iterator();
            while( iter.hasNext() )
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                Long lDomainId = (Long)mapEntry.getKey();
                Set unassignedUnits = (Set)mapEntry.getValue();
                if( unassignedUnits.contains( lTargetId ) )
                {
                    return getUnassignedUnitGroupByDomain( lDomainId );
                }
            }
        }
        return null;
    }

    /**
     * Both arrays hold mapping ids, and for both the child's oid is the mapping's unit id field.
     * addUnitGroupMapping files the child entry under that field whether the child is a unit or a
     * group.
     */
    public static Set getChildren( long targetId )
    {
        //now add all of the unit and group children
        Set setOfChildren = new HashSet();
        synchronized( m_hmTargetHierarchyCache )
        {
            Relationship relationship = (Relationship)m_hmTargetHierarchyCache.get( new Long( targetId ) );
            long[] children;
            if( relationship != null )
            {
                children = relationship.getChildUnits();
                if( children != null )
                {
                    for( int i = 0; i < children.length; i++ )
                    {
                        Long lUgmId = new Long( children[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unit.Oid not the
                            //UnitGroupMappingOid
                            setOfChildren.add( new Long( ugm.getUnitId() ) );
                        }
                    }
                }

                children = relationship.getChildGroups();
                if( children != null )
                {
                    for( int i = 0; i < children.length; i++ )
                    {
                        Long lUgmId = new Long( children[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unitGroup.Oid not the
                            //UnitGroupMappingOid
                            setOfChildren.add( new Long ( ugm.getUnitId() ) );
                        }
                    }
                }
            }
            //If there arn't any children, we should see if it's a unitGroup and
            //get the unassigned units list.
            if( setOfChildren.size() <= 0 )
            {
                // Only when no mapped children were found is the target treated as a possible
                // unassigned group. In that case the members of its domain's unassigned set are
                // copied in; for any other target the set stays empty.
                Set set = getUnassignedListByUnitGroup( targetId );
                if( set != null )
                {
                    Iterator iter = set.iterator();
                    while( iter.hasNext() )
                    {
                        //We do not have to return Unit.Oid because the
                        //UnassignedList contains this anyway
                        setOfChildren.add( (Long)iter.next() );
                    }
                }
            }
        }
        return setOfChildren;
    }

    /**
     * Same as getChildren but reads only the child-unit array. The unassigned fallback still
     * applies, so for an unassigned group with no mapped units this returns its domain's
     * unassigned units.
     */
    public static Set getChildUnits( long targetId )
    {
        //now add all of the unit and group children
        Set setOfChildren = new HashSet();
        synchronized( m_hmTargetHierarchyCache )
        {
            Relationship relationship = (Relationship)m_hmTargetHierarchyCache.get( new Long( targetId ) );
            long[] children;
            if( relationship != null )
            {
                children = relationship.getChildUnits();
                if( children != null )
                {
                    for( int i = 0; i < children.length; i++ )
                    {
                        Long lUgmId = new Long( children[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unit.Oid not the
                            //UnitGroupMappingOid
                            setOfChildren.add( new Long( ugm.getUnitId() ) );
                        }
                    }
                }
            }
            //If there arn't any children, we should see if it's a unitGroup and get the unassigned units list.
            if( setOfChildren.size() <= 0 )
            {
                Set set = getUnassignedListByUnitGroup( targetId );
                if( set != null )
                {
                    Iterator iter = set.iterator();
                    while( iter.hasNext() )
                    {
                        //We do not have to return Unit.Oid because the UnassignedList contains this anyway
                        setOfChildren.add( (Long)iter.next() );
                    }
                }
            }
        }
        return setOfChildren;
    }

    /**
     * Reads only the child-group array, and no unassigned fallback applies because unassigned sets
     * are filled only by addUnit with unit oids.
     */
    public static Set getChildGroups( long targetId )
    {
        Set setOfChildren = new HashSet();
        synchronized( m_hmTargetHierarchyCache )
        {
            Relationship relationship = (Relationship)m_hmTargetHierarchyCache.get( new Long( targetId ) );
            long[] children;
            if( relationship != null )
            {
                children = relationship.getChildGroups();
                if( children != null )
                {
                    for( int i = 0; i < children.length; i++ )
                    {
                        Long lUgmId = new Long( children[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unitGroup.Oid not the
                            //UnitGroupMappingOid
                            setOfChildren.add( new Long ( ugm.getUnitId() ) );
                        }
                    }
                }
            }
        }
        return setOfChildren;
    }

    /**
     * Takes the lock once and seeds an empty set; the private overload does the depth-first walk
     * and re-enters the same lock freely.
     */
    public static Set getDescendantGroups( long targetId )
    {
        Set setOfDescendants = new HashSet();
        synchronized( m_hmTargetHierarchyCache )
        {
            setOfDescendants = getDescendantGroups( setOfDescendants, targetId );
        }
        return setOfDescendants;
    }

    /**
     * Each child group is added and then walked in turn, and a group reached by two paths is
     * stored once. Example: group 1 with child group 2, which has child group 3, gives {2, 3}. The
     * start id itself is never included.
     */
    private static Set getDescendantGroups( Set setOfDescendants, long targetId )
    {
        synchronized( m_hmTargetHierarchyCache )
        {
            Relationship relationship = (Relationship)m_hmTargetHierarchyCache.get( new Long( targetId ) );
            long[] children;
            if( relationship != null )
            {
                children = relationship.getChildGroups();
                if( children != null )
                {
                    for( int i = 0; i < children.length; i++ )
                    {
                        Long lUgmId = new Long( children[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unitGroup.Oid not the
                            //UnitGroupMappingOid
                            setOfDescendants.add( new Long ( ugm.getUnitId() ) );
                            setOfDescendants = getDescendantGroups( setOfDescendants, ugm.getUnitId() );
                        }
                    }
                }
            }
        }
        return setOfDescendants;
    }

    /**
     * Collects child groups at every depth plus the units of each visited target, excluding the
     * start id.
     */
    public static Set getDescendants( long targetId )
    {
        return getDescendants( new HashSet(), targetId );
    }

    /**
     * Units are added through getChildUnits only for targets that have a cache entry. An
     * unassigned group with no mapped links therefore contributes no units through this method.
     */
    private static Set getDescendants( Set setOfDescendants, long targetId )
    {
        synchronized( m_hmTargetHierarchyCache )
        {
            Relationship relationship = (Relationship)m_hmTargetHierarchyCache.get( new Long( targetId ) );
            long[] children;
            if( relationship != null )
            {
                children = relationship.getChildGroups();
                if( children != null )
                {
                    for( int i = 0; i < children.length; i++ )
                    {
                        Long lUgmId = new Long( children[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unitGroup.Oid not the
                            //UnitGroupMappingOid
                            setOfDescendants.add( new Long ( ugm.getUnitId() ) );
                            setOfDescendants = getDescendants( setOfDescendants, ugm.getUnitId() );
                        }
                    }
                }
                // getChildUnits takes the same reentrant lock and brings its unassigned fallback
                // with it, for entries that have no mapped child units.
                setOfDescendants.addAll( getChildUnits( targetId ) );
            }
        }
        return setOfDescendants;
    }

    /**
     * Walks upward through mapped parents and through unassigned groups, collecting every group
     * above the target but not the target itself.
     */
    public static Set getAncestors( long targetId )
    {
        return getAncestors( new HashSet(), targetId );
    }

    private static Set getAncestors( Set setOfAncestors, long targetId )
    {
        synchronized( m_hmTargetHierarchyCache )
        {
            Relationship relationship = (Relationship)m_hmTargetHierarchyCache.get( new Long( targetId ) );
            if( relationship != null )
            {
                long[] parents = relationship.getParents();
                if( parents != null )
                {
                    for( int i = 0; i < parents.length; i++ )
                    {
                        Long lUgmId = new Long( parents[i] );
                        UnitGroupMapping ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                        if( ugm != null )
                        {
                            //We need to return the unitGroup.Oid not the
                            //UnitGroupMappingOid
                            setOfAncestors.add( new Long( ugm.getUnitGroupId() )  );
                            // Recursion continues from the group id rather than the mapping id, so
                            // the next lookup reaches the group's own cache entry.
                            setOfAncestors = getAncestors( setOfAncestors, ugm.getUnitGroupId() );
                        }
                    }
                }
            }
            //Lets get the unitgroups unassigned parent and add that as well
            Long lUnassignedGroup = getUnassignedGroup( targetId );
            // When the target is unassigned, its domain's unassigned group is added and then
            // walked like any other parent, picking up that group's own mapped parents.
            if( lUnassignedGroup != null )
            {
                setOfAncestors.add( lUnassignedGroup );
                //Recursively call self for unassigned group
                setOfAncestors = getAncestors( setOfAncestors, lUnassignedGroup.longValue() );
            }
        }
        return setOfAncestors;
    }

    /**
     * Returns a read-only view over the live set the monitor edits, not a copy, so later additions
     * and removals show through it. A domain with no set gets the shared empty set.
     */
    public static Set getUnassignedUnitIds( long lDomainId )
    {
        Set set = null;
        synchronized( m_hmTargetHierarchyCache )
        {
            set = (Set)m_UnassignedUnitsByDomain.get( new Long( lDomainId ) );
            if( set == null )
            {
                return Collections.EMPTY_SET;
            }
            set = Collections.unmodifiableSet( set );
        }
        return set;
    }

    /**
     * Climbs for as long as each step has exactly one parent. Example: group 9 under 4 under 1,
     * where 1 has no parents, returns 1. If 9 itself has no parents the result is null, and any
     * step with two or more parents also gives null. Each getParents call takes the lock on its
     * own, so the climb is one snapshot only when the caller already holds it.
     */
    public static Long getRoot( long lUnitGroupId )
    {
        Long lRootId = null;
        Long curChildId = new Long( lUnitGroupId );

        while( true )
        {
            // The Long is unboxed for getParents. Unassigned groups count as parents, so a unit
            // held only in an unassigned set gets that group, or the top of its single-parent
            // chain, as its root.
            Set parents = getParents( curChildId );
            if( parents.isEmpty() )
                return lRootId;
            if( parents.size() > 1 )
                return null;
            Iterator it = parents.iterator();
            lRootId = (Long)it.next();
            curChildId = lRootId;
        }
    }

    /**
     * True exactly when addDomain registered the oid as some domain's unassigned group.
     */
    private static boolean isUnassignedUnitGroup(long lOid){
        if( getDomainIdOfUnassignedUnitGroup(lOid) == null ){
            return false;
        }
        return true;
    }

    /**
     * Returns the live unassigned set itself, not a copy; callers in this class copy its members
     * into their own result while holding the lock. Returns null when the oid is not a registered
     * unassigned group.
     */
    private static Set getUnassignedListByUnitGroup( long lOid )
    {
        synchronized( m_hmTargetHierarchyCache )
        {
            Long lDomainId = (Long)m_UnassignedUnitGroups.get( new Long( lOid ) );
            if( lDomainId != null )
            {
                return (Set)m_UnassignedUnitsByDomain.get( lDomainId );
            }
        }
        return null;
    }

    /**
     * The registered domain id, or null when the oid is not an unassigned group.
     */
    private static Long getDomainIdOfUnassignedUnitGroup( long lOid ){
        synchronized( m_hmTargetHierarchyCache )
        {
            return (Long)m_UnassignedUnitGroups.get( new Long( lOid ) );
        }
    }

    /**
     * The argument is matched against the domain id values of the map, so callers pass a domain
     * id. Returns the first unassigned group registered for that domain, or null.
     */
    private static Long getUnassignedUnitGroupByDomain( long lOid )
    {
        synchronized( m_hmTargetHierarchyCache )
        {
            Iterator iter = m_UnassignedUnitGroups.entrySet().iterator();
            while( iter.hasNext() )
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                Long lUnitGroupId = (Long)mapEntry.getKey();
                Long lDomainId = (Long)mapEntry.getValue();
                if( lDomainId.longValue() == lOid )
                {
                    return lUnitGroupId;
                }
            }
        }
        return null;
    }

    /**
     * Walks every cache entry while holding the cache lock and resolves each target's name through
     * AuthorizerHelper.
     */
    public static void dumpHiearchy()
    {
        Relationship relationship = null;
        synchronized( m_hmTargetHierarchyCache )
        {
            Iterator it = m_hmTargetHierarchyCache.entrySet().iterator();

            while( it.hasNext() )
            {
                Map.Entry mapEntry = (Map.Entry)it.next();

                Long lTargetId = (Long)mapEntry.getKey();
                String szTargetName = "";
                relationship = (Relationship)mapEntry.getValue();

                // A failed name lookup is swallowed, so the walk goes on with the next entry.
                try
                {
                    szTargetName = AuthorizerHelper.getAuthorizationTargetName( lTargetId );
                }
                catch( Exception e )
                {
                    ;
                }
            }
        }
    }

    /**
     * Holds two queues: model events arriving from listener callbacks on other threads, and hints
     * waiting to be delivered as a batch. Every method that changes the hierarchy maps is private
     * to this class and is reached only from initialize or run.
     */
    private static class TargetMonitor implements Runnable, ModelListener
    {
        /**
         * Flat queue of triples: class, oid as a Long, and event name. modelEvent appends the
         * three together and run removes them together, so the length stays a multiple of three.
         */
        private LinkedList m_llModelEventQueue = new LinkedList();
        /**
         * ObserverHints queued by the change methods and drained as one batch by run.
         */
        private LinkedList m_llNotificationQueue = new LinkedList();
        /**
         * True until a load completes, and set back to true after any throwable in run, which
         * forces a full reload on the next pass.
         */
        private boolean m_bPerformInitialize = true;
        /**
         * Pause in milliseconds after a failed pass, so a failure that keeps repeating is retried
         * every ten seconds rather than in a tight loop.
         */
        private static final long SLEEP_TIME_ON_ERROR = 10000;
        // Delay after the oldest queued notification before the queue is sent
        private static final long DELAY_BETWEEN_SENDING_NOTIFICATIONS = 7000;
        /**
         * While true, notificationEvent drops hints. A reload's per-item hints are thereby
         * replaced by the single global hint queued when it ends.
         */
        private boolean m_bDisableNotificationQueue = false;
        /**
         * Start of the current batch, set when a hint enters an empty queue. Before any hint it is
         * zero, so the first elapsed check passes at once.
         */
        private long m_lOldestNotificationTime = 0L;
        /**
         * Polls every two seconds until the sync service reports the database ready. It registers
         * for model events before the first load, so changes that arrive after initialize clears
         * the event queue stay queued and are applied once the thread runs.
         */
        public TargetMonitor() {
            boolean bContinueLoop = true;
            while( bContinueLoop ){
                if( !DBSyncService.isDataBaseReady() )
                {
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch( Exception e )
                    {
                    }
                }
                else{
                    bContinueLoop = false;
                }
            }
            UnitGroupMapping.addModelListener( this );
            Unit.addModelListener( this );
            Domain.addModelListener( this );
            UnitGroup.addModelListener( this );

            // On SQLException the transaction is marked rollback-only and m_bPerformInitialize
            // stays true, so the thread's first pass retries the load. Other exceptions propagate
            // out of the constructor and so out of class initialization.
            TransactionManager tzm = null;
            try
            {
                tzm = GlobalInjectService.getService( TransactionManager.class );
                tzm.begin();
                initialize( tzm );
                m_bPerformInitialize = false;
            }
            catch( java.sql.SQLException sqle )
            {
                Trace.logError( "TargetMonitor:constructor", "Got SQLException while calling initilize " + sqle );
                if( tzm != null )
                {
                    tzm.setRollbackOnly();
                }
            }
            finally
            {
                if( tzm != null )
                {
                    tzm.end();
                }
            }

            // Daemon thread at minimum priority, so it does not keep the JVM alive. It is started
            // only after the synchronous load attempt.
            Thread thread = new Thread( this );
            thread.setName( "Target Monitor" );
            thread.setDaemon( true );
            thread.setPriority( Thread.MIN_PRIORITY );
            thread.start();
        }

        /**
         * Each pass does at most one piece of work in its own transaction, checked in this order:
         * a reload, delivery of one batch of hints, or one model event. Hints are drained only
         * once the batch delay has passed; otherwise the thread waits for an event or for the
         * delay to run out.
         */
        public void run()
        {
            Trace.logFine("TargeHiearchy:run thread", "--------start----------");

            Class clazz = null;
            Long lOid = null;
            String szEvent = null;
            LinkedList llNotificationHintsList = new LinkedList();

            while( true ){
                clazz = null;
                lOid = null;
                szEvent = null;
                llNotificationHintsList.clear();
                //Don't wait for event if initialize is necessary
                if( !m_bPerformInitialize )
                {
                    // Example: hints queued at 0 s, 2 s and 5 s are sent together in one
                    // notifyObservers call on the first pass at or after 7 s.
                    if( isTimeToSendNotifications() )
                    {
                        synchronized( m_llNotificationQueue )
                        {
                            if( m_llNotificationQueue.size() > 0 )
                            {
                                // Copying and clearing under the queue's lock hands the whole
                                // batch to this thread. Hints added afterwards start a new batch
                                // with a new timestamp.
                                llNotificationHintsList.addAll( m_llNotificationQueue );
                                m_llNotificationQueue.clear();
                            }
                        }
                    }

                    if( llNotificationHintsList.size() <= 0 )
                    {
                        // Waits only when no batch was drained, so a due batch is delivered
                        // without blocking first.
                        waitForModelEventOrTimeout();

                        synchronized( m_llModelEventQueue )
                        {
                            if( m_llModelEventQueue.size() > 0 )
                            {
                                // The three removes mirror the three adds in modelEvent. The event
                                // name is upper-cased before it is compared with the ModelListener
                                // constants.
                                clazz = (Class)m_llModelEventQueue.removeFirst();
                                lOid = (Long)m_llModelEventQueue.removeFirst();
                                szEvent = (String)m_llModelEventQueue.removeFirst();
                                szEvent = szEvent.toUpperCase();
                            }
                        }
                    }
                }
                // A fresh transaction comes from the injected service on every pass, including
                // passes that only deliver hints. The finally block always ends it.
                TransactionManager tzm = null;
                try
                {
                    tzm = GlobalInjectService.getService( TransactionManager.class );
                    tzm.begin();
                    // After a reload in this loop, threads waiting on the TargetHiearchy class
                    // monitor are woken to signal that state is loaded.
                    if( m_bPerformInitialize )
                    {
                        initialize( tzm );
                        m_bPerformInitialize = false;
                        //Need to notify that that the initial state is loaded.
                        synchronized( TargetHiearchy.class )
                        {
                            TargetHiearchy.class.notifyAll();
                        }
                    }
                    else if( llNotificationHintsList.size() > 0 )
                    {
                        // setChanged must come first, because Observable.notifyObservers does
                        // nothing unless the changed flag is set. Observers run synchronously on
                        // this thread inside the open transaction.
                        m_instance.setChanged();
                        m_instance.notifyObservers( llNotificationHintsList );
                    }
                    else if( clazz == UnitGroupMapping.class )
                    {
                        // An insert re-reads the mapping row, and a row already gone is found null
                        // and skipped. Mapping events other than insert and delete fall through
                        // with no effect.
                        if( szEvent.equals( ModelListener.EVENT_INSERT ) )
                        {
                            UnitGroupMapping ugm = UnitGroupMapping.find( tzm, lOid.longValue() );
                            if( ugm != null )
                            {
                                addUnitGroupMapping( tzm, ugm );
                            }
                        }
                        else if( szEvent.equals( ModelListener.EVENT_DELETE ) )
                        {
                            // Passing a null iterator makes removeUnitGroupMapping take the
                            // mapping out of the map itself.
                            removeUnitGroupMapping( tzm, lOid, null );
                        }
                    }
                    else if( clazz == Unit.class )
                    {
                        // Unlike initialize, an inserted unit goes straight to addUnit without the
                        // cascade-only check. A domain change arrives as an update and is handled
                        // by updateUnit.
                        if( szEvent.equals( ModelListener.EVENT_INSERT ) )
                        {
                            Unit unit = Unit.find( tzm, lOid.longValue() );
                            if( unit != null )
                            {
                                addUnit( tzm, unit );
                            }
                        }
                        else if( szEvent.equals( ModelListener.EVENT_DELETE ) )
                        {
                            removeUnit( tzm, lOid.longValue() );
                        }
                        else if( szEvent.equals( ModelListener.EVENT_UPDATE ) )
                        {
                            updateUnit( tzm, lOid.longValue() );
                        }
                    }
                    else if( clazz == Domain.class )
                    {
                        // addDomain ignores a domain it already holds, so a repeated insert leaves
                        // the existing set alone.
                        if( szEvent.equals( ModelListener.EVENT_INSERT ) )
                        {
                            Domain domain = Domain.find( tzm, lOid.longValue() );
                            if( domain != null )
                            {
                                addDomain( tzm, domain );
                            }
                        }
                        else if( szEvent.equals( ModelListener.EVENT_DELETE ) )
                        {
                            removeDomain( lOid.longValue() );
                        }
                    }
                    else if( clazz == UnitGroup.class )
                    {
                        // Only unit group deletes are handled; inserts and updates of groups fall
                        // through with no effect.
                        if( szEvent.equals( ModelListener.EVENT_DELETE ) )
                        {
                            removeUnitGroup( tzm, lOid.longValue() );
                        }
                    }
                }
                catch( Throwable throwable )
                {
                    // Any failure rolls back and flags a full reload, then pauses ten seconds
                    // before the next pass. This includes the SQLException addUnit throws for an
                    // unknown domain. An interrupt only cuts the pause short.
                    Trace.logError( "TargetHiearchy$TargetMonitor:run", "Caught throwable, error In Thread, cache will be reinitialized",throwable );
                    if( tzm != null )
                    {
                        tzm.setRollbackOnly();
                    }
                    m_bPerformInitialize = true;
                    try
                    {
                        Trace.logError( "TargetHiearchy$TargetMonitor:run", "Sleeping a bit before running again after catching throwable" );
                        Thread.sleep( SLEEP_TIME_ON_ERROR );
                    }
                    catch( InterruptedException ie )
                    {
                        Trace.logInfo( "TargetHiearchary$TargetMonitor:run", "Sleep interrupted" );
                    }
                }
                finally
                {
                    if( tzm != null )
                    {
                        tzm.end();
                    }
                }
            }
        }

        /**
         * Example: oldest hint at 1000 ms and now 8000 ms gives 7000 ms elapsed, which meets the
         * delay. With an empty queue and an old timestamp it is also true, and the drain then
         * finds nothing.
         */
        private boolean isTimeToSendNotifications()
        {
            long lElapsedTime = System.currentTimeMillis() - m_lOldestNotificationTime;
            if( lElapsedTime >= DELAY_BETWEEN_SENDING_NOTIFICATIONS )
            {
                return true;
            }
            return false;
        }

        /**
         * Returns at once when an event is pending. Otherwise it waits on the event queue's
         * monitor, which modelEvent notifies.
         */
        private void waitForModelEventOrTimeout()
        {
            synchronized( m_llModelEventQueue )
            {
                if( m_llModelEventQueue.size() > 0 )
                {
                    return;
                }

                // Example: oldest hint at 1000 ms and now 3500 ms gives 4500 ms, the time left
                // until that batch is due.
                long lMaxWaitTime = getMaxWaitTime();
                // Past due with hints pending: return so run can send them. Past due with none: a
                // timeout of zero makes wait block with no time limit until an event arrives.
                if( lMaxWaitTime <= 0 )
                {
                    if( !isNotificationQueueEmpty() )
                    {
                        // Still have notifications to send,
                        // return to send them.
                        return;
                    }
                    // No wait period, just wait for specific model events.
                    lMaxWaitTime = 0;
                }

                try
                {
                    // wait releases the queue lock while parked, so modelEvent can add. After a
                    // wake-up or interrupt it simply returns, and run checks the queue again.
                    m_llModelEventQueue.wait( lMaxWaitTime );
                }
                catch( InterruptedException ie )
                {
                }
                return;
            }

        }

        /**
         * Goes negative once the delay has passed since the oldest queued hint.
         */
        private long getMaxWaitTime()
        {
            long lElapsedTime = System.currentTimeMillis() - m_lOldestNotificationTime;
            return DELAY_BETWEEN_SENDING_NOTIFICATIONS - lElapsedTime;
        }

        /**
         * Called only from this class's change methods and initialize. It does nothing while a
         * reload has the queue disabled.
         */
        private void notificationEvent( ObserverHint hint )
        {
            if( !m_bDisableNotificationQueue )
            {
                synchronized( m_llNotificationQueue )
                {
                    m_llNotificationQueue.addLast( hint );
                    // Wake up Target Monitor to process the events.
                    m_llNotificationQueue.notify();

                    // Only the hint that enters an empty queue starts the clock. A batch is
                    // therefore due seven seconds after its first hint, however many follow.
                    if( m_llNotificationQueue.size() == 1 )
                    {
                        m_lOldestNotificationTime = System.currentTimeMillis();
                    }
                }
            }
        }

        private boolean isNotificationQueueEmpty()
        {
            synchronized( m_llNotificationQueue )
            {
                return m_llNotificationQueue.isEmpty();
            }
        }

        /***
         * Part of implementing ModelListener: the event is only queued here so
         * that the caller returns quickly; the monitor thread processes it.
         */
        public void modelEvent( Class clazz, long lOid, String szEvent )
        {
            // store for later used when the TargetMonitor is awake
            synchronized( m_llModelEventQueue )
            {
                // The three values are added within one lock hold, so run never sees a partial
                // triple.
                m_llModelEventQueue.addLast( clazz );
                m_llModelEventQueue.addLast( new Long( lOid ) );
                m_llModelEventQueue.addLast( szEvent );
                // Wakes the monitor thread if it is parked in waitForModelEventOrTimeout.
                m_llModelEventQueue.notify();
            }
        }

        /**
         * Order matters: mappings come first so addUnit can see each unit's global parents;
         * domains next, because addUnit needs the domain's unassigned set and throws without it;
         * units last. Events queued before the reload are discarded because the maps are rebuilt
         * from full reads.
         */
        private void initialize( TransactionManager tzm ) throws java.sql.SQLException
        {
            m_bDisableNotificationQueue = true;
            try
            {
                synchronized( m_llModelEventQueue )
                {
                    m_llModelEventQueue.clear();
                }

                synchronized( m_llNotificationQueue )
                {
                    m_llNotificationQueue.clear();
                }
                synchronized( m_hmTargetHierarchyCache )
                {
                    // All four maps are emptied together in one hold of the cache lock.
                    m_hmTargetHierarchyCache.clear();
                    m_UnitGroupMappings.clear();
                    m_UnassignedUnitsByDomain.clear();
                    m_UnassignedUnitGroups.clear();
                }

                List ugList = UnitGroupMapping.findAll( tzm );
                Iterator iter = ugList.iterator();
                while( iter.hasNext() )
                {
                    addUnitGroupMapping( tzm, (UnitGroupMapping)iter.next() );
                }

                List domainList = Domain.findAll( tzm );
                Iterator iter1 = domainList.iterator();
                while( iter1.hasNext() )
                {
                    addDomain( tzm, (Domain)iter1.next() );
                }

                List unitList = Unit.findAll( tzm );
                Iterator iter2 = unitList.iterator();
                while( iter2.hasNext() )
                {
                    // A cascade-only unit is still loaded when it has supported rights, and one
                    // with none is skipped. addUnit may then skip more.
                    Unit unit = (Unit)iter2.next();
                    //don't add to targets, a unit that has no supported rights (ie cascadable only)
                    if( !unit.isOnlyCascade( tzm ) )
                    {
                        addUnit( tzm, unit );
                    }
                    else
                    {
                        if( unit.getSupportedRights() != null && !unit.getSupportedRights().isEmpty() )
                        {
                            addUnit( tzm, unit );
                        }
                    }
                }
            }
            finally
            {
                // Runs even when a read fails, so the queue is always re-enabled and a single
                // global-change hint is queued either way.
                m_bDisableNotificationQueue = false;
                notificationEvent( new ObserverHint( OBSERVER_HINT_GLOBAL_HIEARCHY_CHANGE, null ) );
            }
        }

        /**
         * Puts a unit into its domain's unassigned set unless it already sits under an unassigned
         * group, has a global group as a parent, or is category 3 with no supported rights. A unit
         * whose only parents are non-global groups is still added. Example: unit 40 in group 7,
         * where 7 is not global, lands in its domain's set. Throws SQLException when the domain
         * has no set.
         */
        private void addUnit( TransactionManager tzm, Unit unit ) throws java.sql.SQLException
        {
            //Make sure we don't have a parent
            Set parents = getParents( unit.getOid() );
            Iterator iter = parents.iterator();
            while( iter.hasNext() )
            {
                Long lParentId = (Long)iter.next();
                //already in an unassigned group, nothing to add
                if( isUnassignedUnitGroup( lParentId.longValue() ) ){
                    return;
                }

                // A parent group missing from the database does not block the addition.
                UnitGroup ug = UnitGroup.find( tzm, lParentId.longValue() );
                if( ug != null )
                {
                    if( ug.isGlobal( tzm ) )
                    {
                        //this unit has a global parent therefore it should not be at the root level
                        return;
                    }
                }
            }
            //don't add to targets, a unit of category 3 that has no supported rights (none at
            //all when no NMM serves its type: getSupportedRights gives null)
            if(unit.findCategory(tzm, 3) && (unit.getSupportedRights() == null || unit.getSupportedRights().isEmpty())) {
                return;
            }
            synchronized( m_hmTargetHierarchyCache )
            {
                Set unassignedUnits = (Set)m_UnassignedUnitsByDomain.get( new Long( unit.getDomainId() ) );
                if( unassignedUnits == null )
                {
                    // Thrown with no message when the unit's domain is not cached. In run this
                    // leads to a full reload.
                    throw new java.sql.SQLException();
                }
                unassignedUnits.add( new Long( unit.getOid() ) );
                // Adding an id already in the HashSet changes nothing, but the hint is queued
                // regardless.
                notificationEvent( new ObserverHint( OBSERVER_HINT_UNIT_ADDED_TO_GLOBAL_GROUP, new Long(unit.getOid()) ) );
            }
        }

        /**
         * Mappings go first because removeUnitGroupMapping may call addUnit and put the unit back
         * into an unassigned set; the purge of every unassigned set afterwards takes it out again.
         * Unassigned parents are skipped in the first loop because they have no mapping.
         */
        private void removeUnit( TransactionManager tzm, long lUnitId ) throws java.sql.SQLException
        {
            synchronized( m_hmTargetHierarchyCache )
            {
                //remove any mapping
                Set parents = getParents( lUnitId );
                Iterator iter = parents.iterator();
                while( iter.hasNext() )
                {
                    Long lParentId = (Long)iter.next();
                    //the unassigned UG has no mapping
                    if(isUnassignedUnitGroup( lParentId.longValue() )){
                        continue;
                    }
                    // Scans every cached mapping for this parent and unit pair. The values
                    // iterator is passed on so the removal goes through it and this iteration
                    // stays valid.
                    Iterator ugmIter = m_UnitGroupMappings.values().iterator();
                    while( ugmIter.hasNext() )
                    {
                        UnitGroupMapping ugm = (UnitGroupMapping)ugmIter.next();
                        if( ugm.getUnitGroupId() == lParentId.longValue() && ugm.getUnitId() == lUnitId )
                        {
                            removeUnitGroupMapping( tzm, ugm.getOid(), ugmIter );
                        }
                    }
                }

                //remove from unassigned list if it exists
                Iterator iter1 = m_UnassignedUnitsByDomain.values().iterator();
                // Every domain's set is checked, since the unit's domain is not looked up here.
                while( iter1.hasNext() )
                {
                    Set unassignedUnits = (Set)iter1.next();
                    unassignedUnits.remove( new Long( lUnitId ) );
                }
            }
            // Queued after the lock is released, even when the unit was in no list.
            notificationEvent( new ObserverHint( OBSERVER_HINT_UNIT_REMOVED_FROM_GLOBAL_GROUP, new Long (lUnitId) ) );
        }

        /**
         * Acts only when the unit sits under an unassigned group. If that group's domain differs
         * from the unit's current domain, the id moves between the two domain sets. Example: unit
         * 40 held in domain 3's set, now in domain 5, leaves set 3, joins set 5, and one removal
         * hint is queued. The break limits this to the first unassigned parent found.
         */
        private void updateUnit( TransactionManager tzm, long lUnitId ) throws java.sql.SQLException
        {
            synchronized( m_hmTargetHierarchyCache )
            {
                //if unit oid is in unassigned list, reflect change in unassigned list
                Set parents = getParents( lUnitId );
                Iterator iter = parents.iterator();
                while( iter.hasNext() )
                {
                    Long lParentId = (Long) iter.next();
                    //Only the unassigned UG is of interest here
                    if(!isUnassignedUnitGroup( lParentId.longValue() )){
                        continue;
                    }
                    // The unit is re-read so its current domain id is used for the comparison
                    // below.
                    Unit unit = Unit.find( tzm, lUnitId );

                    //We have a mapping. are the domains the same?
                    if( getDomainIdOfUnassignedUnitGroup( lParentId.longValue() ).longValue() != unit.getDomainId() )
                    {
                        Set unassignedUnits;
                        //remove from old group
                        unassignedUnits = (Set) m_UnassignedUnitsByDomain.get( getDomainIdOfUnassignedUnitGroup( lParentId ) );
                        // A missing set on either side is skipped, so a unit whose new domain is
                        // not cached ends up in no unassigned list.
                        if( unassignedUnits != null )
                        {
                            unassignedUnits.remove( new Long( lUnitId ) );
                        }

                        //add unit to new domain
                        unassignedUnits = (Set) m_UnassignedUnitsByDomain.get( new Long( unit.getDomainId() ) );
                        if( unassignedUnits != null )
                        {
                            unassignedUnits.add( new Long( unit.getOid() ) );
                        }
                        //Notify that this unit is moved from one unassigned group to another
                        notificationEvent( new ObserverHint( OBSERVER_HINT_UNIT_REMOVED_FROM_GLOBAL_GROUP, new Long (lUnitId) ) );
                    }
                    // The domain is the same, nothing to do
                    break;
                }
            }
        }

        /**
         * Parents and children are collected before unlinking, and the root is found first because
         * getRoot climbs parent links that this removal cuts. The removal counts as a global
         * change when a root exists and is either gone from the database or global; with no root,
         * no hint is queued.
         */
        private void removeUnitGroup( TransactionManager tzm, long lUnitGroupId ) throws java.sql.SQLException
        {
            synchronized( m_hmTargetHierarchyCache )
            {
                // get all parents of this group  get all children of this group
                // remove the child/parent mapping
                // get the root (if it exits ) if ( root == global ) notifyListeners ( bDeletedGlobalGroup = true )

                getChildUnits( lUnitGroupId );
                Set setOfParents = getParents( lUnitGroupId );
                Set setOfChildren = getChildren( lUnitGroupId );
                //determine before removing relationships if this unitGroup was in the Global domain
                Long lRootGroupId = getRoot( lUnitGroupId );
                boolean bGlobalGroupRemoved = false;
                if( lRootGroupId != null )
                {
                    UnitGroup rootUg = UnitGroup.find( tzm, lRootGroupId.longValue() );
                    if( rootUg == null || rootUg.isGlobal( tzm ) )
                    {
                        bGlobalGroupRemoved = true;
                    }
                }

                Relationship relationship = null;

                //Remove any mappings the children have to this group
                Iterator iter = setOfChildren.iterator();
                // For each child, the group's id is removed from that child's parent array, and a
                // child entry left with no links is dropped from the cache.
                while( iter.hasNext() )
                {
                    Long lChildId = (Long)iter.next();
                    relationship = (Relationship)m_hmTargetHierarchyCache.get( lChildId );
                    if( relationship != null )
                    {
                        relationship.removeParent( lUnitGroupId );
                        if( relationship.hasNoRelationships() )
                        {
                            m_hmTargetHierarchyCache.remove( lChildId );
                        }
                    }
                }

                //Remove any mappings the parents have to this group
                iter = setOfParents.iterator();
                // For parents, removeChild clears the id from both child arrays, since which kind
                // of child link it was is not looked up here.
                while( iter.hasNext() )
                {
                    Long lParentId = (Long)iter.next();
                    relationship = (Relationship)m_hmTargetHierarchyCache.get( lParentId );
                    if( relationship != null )
                    {
                        relationship.removeChild( lUnitGroupId );
                        if( relationship.hasNoRelationships() )
                        {
                            m_hmTargetHierarchyCache.remove( lParentId );
                        }
                    }
                }

                //now remove self
                m_hmTargetHierarchyCache.remove( new Long( lUnitGroupId ) );

                // Queued while still holding the lock, with a null payload like every
                // global-change hint.
                if( bGlobalGroupRemoved ){
                    notificationEvent( new ObserverHint( OBSERVER_HINT_GLOBAL_HIEARCHY_CHANGE, null ) );
                }
            }
        }

        /**
         * A domain that already has a set keeps it, so units already recorded are not lost on a
         * repeated insert. A domain without an unassigned group still gets an empty set, letting
         * addUnit record its units, though getParents then finds no unassigned group for them.
         */
        private void addDomain( TransactionManager tzm, Domain domain )
                throws java.sql.SQLException
        {
            synchronized( m_hmTargetHierarchyCache )
            {
                //make sure that this domain is not already here
                Set unassignedUnits = (Set)m_UnassignedUnitsByDomain.get( new Long( domain.getOid() ) );
                if( unassignedUnits != null )
                {
                    //this is not a new domain
                    return;
                }

                // Add new domain
                // Check the unassigned Group
                // if it exists add it
                // Put domain in unassigned unit group list
                UnitGroup unassignedUg = UnitGroup.getUnassigned( tzm, domain );
                //if no unassigned group, then nothing to add
                if( unassignedUg != null )
                {
                    // Group id to domain id; isUnassignedUnitGroup and
                    // getUnassignedListByUnitGroup consult this entry.
                    m_UnassignedUnitGroups.put( new Long( unassignedUg.getOid() ), new Long( domain.getOid() ) );
                }
                unassignedUnits = new HashSet();
                m_UnassignedUnitsByDomain.put( new Long( domain.getOid() ), unassignedUnits );
                notificationEvent( new ObserverHint( OBSERVER_HINT_DOMAIN_ADDED, new Long( domain.getOid() ) ) );
            }
        }

        /**
         * Drops the domain's unassigned set and every unassigned group registered for it. The hint
         * is queued after the lock is released.
         */
        private void removeDomain( long lDomainId )
        {
            synchronized( m_hmTargetHierarchyCache )
            {
                //remove from unassigned group list
                m_UnassignedUnitsByDomain.remove( new Long( lDomainId ) );

                //remove from global unassigned group list
                Iterator iter = m_UnassignedUnitGroups.entrySet().iterator();
                while( iter.hasNext() )
                {
                    Map.Entry entry = (Map.Entry)iter.next();
                    if( ( (Long)entry.getValue() ).longValue() == lDomainId )
                    {
                        // Removal goes through the iterator so the scan of the same entry set
                        // stays valid.
                        iter.remove();
                    }
                }
            }
            notificationEvent( new ObserverHint( OBSERVER_HINT_DOMAIN_REMOVED, new Long(lDomainId) ) );
        }

        /**
         * Links child and parent entries by the mapping id, creating entries on demand. Example:
         * mapping 12 placing unit 40 in group 7 adds 12 to entry 40's parents and to entry 7's
         * child units, and getParents(40) then resolves 12 back to 7.
         */
        private void addUnitGroupMapping( TransactionManager tzm, UnitGroupMapping ugm ) throws java.sql.SQLException
        {
            //a mapping without a child unit maps a child group
            Unit childUnit = ugm.getUnit( tzm );
            // A mapping whose unit lookup returns null is treated as linking a child group.
            boolean bChildIsGroup = ( childUnit == null );

            // The mapping is stored before linking so the query methods can resolve its id back to
            // unit and group ids.
            Long lUgmId = new Long( ugm.getOid() );
            //it is saved here for further reference
            m_UnitGroupMappings.put( lUgmId, ugm );

            synchronized( m_hmTargetHierarchyCache )
            {
                Relationship relationship = null;
                Long lChildId = new Long( ugm.getUnitId() );

                // Store the child relationship by mapping information
                relationship = (Relationship)m_hmTargetHierarchyCache.get( lChildId );
                if( relationship == null )
                {
                    relationship = new Relationship();
                    m_hmTargetHierarchyCache.put( lChildId, relationship );
                }
                // addId ignores an id already present, so replaying the same mapping leaves the
                // arrays unchanged.
                relationship.addParent( ugm.getOid() );

                // Store the parent relationship by mapping information
                Long lParentId = new Long( ugm.getUnitGroupId() );
                relationship = (Relationship)m_hmTargetHierarchyCache.get( lParentId );
                if( relationship == null )
                {
                    relationship = new Relationship();
                    m_hmTargetHierarchyCache.put( lParentId, relationship );
                }

                // Any change in group nesting is reported as a global change.
                if( bChildIsGroup )
                {
                    relationship.addChildGroup( ugm.getOid() );
                    //calling with null Hint value because we don't need to know what UnitGroup this is.
                    notificationEvent( new ObserverHint( OBSERVER_HINT_GLOBAL_HIEARCHY_CHANGE, null ) );
                }
                else
                {
                    relationship.addChildUnit( ugm.getOid() );

                    //if unit group parent is in global group then remove unit from unassigned list for that domain
                    UnitGroup ug = ugm.getUnitGroup( tzm );
                    if( ug != null )
                    {
                        // A unit placed in a global group leaves every domain's unassigned set.
                        // Example: unit 40 held in one set gives a removed hint and then an added
                        // hint for 40; a non-global parent gives no hint at all.
                        if( ug.isGlobal( tzm ) )
                        {
                            //Parent is global, remove from unassigned list
                            boolean bRemovedFromUnassigned = false;
                            Iterator iter = m_UnassignedUnitsByDomain.values().iterator();
                            while( iter.hasNext() )
                            {
                                Set unassignedUnits = (Set)iter.next();
                                if( unassignedUnits.remove( new Long( childUnit.getOid() ) ) )
                                {
                                    bRemovedFromUnassigned = true;
                                }
                            }

                            // send OBSERVER_HINT_UNIT_REMOVED_FROM_GLOBAL_GROUP notification,
                            // If childUnit being mapped was removed from
                            // unassigned list.
                            if( bRemovedFromUnassigned )
                            {
                                notificationEvent( new ObserverHint( OBSERVER_HINT_UNIT_REMOVED_FROM_GLOBAL_GROUP, new Long( childUnit.getOid() ) ) );
                            }
                            // The added hint is queued whether or not the unit had been
                            // unassigned.
                            notificationEvent( new ObserverHint( OBSERVER_HINT_UNIT_ADDED_TO_GLOBAL_GROUP, new Long( childUnit.getOid() )) );
                        }
                    }
                }
            }
        }

        /**
         * When iter is given, it is an iterator over the mapping values positioned on this
         * mapping, and removal goes through it so the caller's loop survives. An unknown id
         * returns with no effect, so a repeated delete event does nothing.
         */
        private void removeUnitGroupMapping( TransactionManager tzm, long lUnitGroupMappingId, Iterator iter ) throws java.sql.SQLException
        {
            UnitGroupMapping ugm = null;
            Long lUgmId = new Long( lUnitGroupMappingId );

            synchronized( m_hmTargetHierarchyCache )
            {
                // remove the mapping from the canonical Hashmap
                if( iter != null )
                {
                    ugm = (UnitGroupMapping)m_UnitGroupMappings.get( lUgmId );
                    iter.remove();
                }
                else
                {
                    ugm = (UnitGroupMapping)m_UnitGroupMappings.remove( lUgmId );
                }
                if( ugm == null )
                    return;
            }

            // Unlinks the mapping id from both ends and drops any entry that is left with no
            // links.
            synchronized( m_hmTargetHierarchyCache )
            {
                Relationship relationship = null;
                Long lChildId = new Long( ugm.getUnitId() );

                // Remove the childs notation of his/her parent
                relationship = (Relationship)m_hmTargetHierarchyCache.get( lChildId );
                if( relationship != null )
                {
                    relationship.removeParent( ugm.getOid() );
                    if( relationship.hasNoRelationships() )
                    {
                        m_hmTargetHierarchyCache.remove( lChildId );
                    }
                }

                // Remove the parents notation of his/her child
                Long lParentId = new Long( ugm.getUnitGroupId() );
                relationship = (Relationship)m_hmTargetHierarchyCache.get( lParentId );
                if( relationship != null )
                {
                    relationship.removeChild( ugm.getOid() );
                    if( relationship.hasNoRelationships() )
                    {
                        m_hmTargetHierarchyCache.remove( lParentId );
                    }
                }

            }
            // The root is found after unlinking. bGlobalGroup stays true unless a root is found
            // and exists as a non-global group, so a parent with no parents, with several parents,
            // or whose root row is missing counts as global. Example: group 10 under global root 1
            // gives root 1, so a hint is queued and addUnit runs.
            Long lRootGroupId = getRoot( ugm.getUnitGroupId() );
            boolean bGlobalGroup = true;
            // If we found a root in the parent group hierarchy make sure is a
            // global one
            if( lRootGroupId != null )
            {
                UnitGroup rootUg = UnitGroup.find( tzm, lRootGroupId.longValue() );
                if( rootUg != null && !rootUg.isGlobal( tzm ) )
                {
                    // Root is non-global, so no global hierarchy change
                    bGlobalGroup = false;
                }
            }

            //send notification
            if( bGlobalGroup ){
                notificationEvent(new ObserverHint( OBSERVER_HINT_GLOBAL_HIEARCHY_CHANGE, null ) );

                // addUnit returns early if another global parent remains; otherwise the unit goes
                // back into its domain's unassigned set.
                Unit childUnit = ugm.getUnit( tzm );
                if( childUnit != null )
                {
                    // Put the unit back into the unassigned list if it has
                    // no other global parent.
                    addUnit( tzm, childUnit );
                }
            }
        }

    }

    /**
    * Relationship Class:
    * Used to describe a relationship that a target has with other targets.
    */
    private static class Relationship
    {
        /**
         * Each array holds mapping ids in ascending order, as binarySearch needs, and is null
         * rather than empty. addId and removeId keep both rules.
         */
        private long[] m_alParents = null;
        private long[] m_alChildGroups = null;
        private long[] m_alChildUnits = null;

        /**
         * Relies on empty arrays being stored as null, which removeId guarantees.
         */
        public boolean hasNoRelationships()
        {
            return m_alParents == null && m_alChildGroups == null
                    && m_alChildUnits == null;
        }

        public void addParent( long lId )
        {
            m_alParents = addId( m_alParents, lId );
        }

        public void addChildUnit( long lId )
        {
            m_alChildUnits = addId( m_alChildUnits, lId );
        }

        public void addChildGroup( long lId )
        {
            m_alChildGroups = addId( m_alChildGroups, lId );
        }

        public void removeParent( long lId )
        {
            m_alParents = removeId( m_alParents, lId );
        }

        /**
         * Clears the id from both child arrays because callers do not say which kind of child it
         * was.
         */
        public void removeChild( long lId )
        {
            m_alChildUnits = removeId( m_alChildUnits, lId );
            m_alChildGroups = removeId( m_alChildGroups, lId );
        }

        /**
         * Returns the internal array itself, not a copy. Callers in this class only read it while
         * holding the cache lock.
         */
        public long[] getParents()
        {
            return m_alParents;
        }

        public long[] getChildUnits()
        {
            return m_alChildUnits;
        }

        public long[] getChildGroups()
        {
            return m_alChildGroups;
        }

        /**
         * Example: [3, 8] plus 5 gives binarySearch result -2, insertion point 1, and [3, 5, 8].
         * An id already present leaves the array as it is.
         */
        private long[] addId( long[] alIds, long lId )
        {
            if( alIds == null )
            {
                alIds = new long[1];
                alIds[0] = lId;
            }
            else
            {
                int nIdx = Arrays.binarySearch( alIds, lId );
                if( nIdx < 0 )
                {
                    // Turns binarySearch's result of minus the insertion point minus one back into
                    // the insertion point.
                    nIdx = -( nIdx + 1 );
                    long[] tmp = new long[alIds.length + 1];

                    //put the new id at its insertion point
                    tmp[nIdx] = lId;

                    //put all items less than the idx
                    System.arraycopy( alIds, 0, tmp, 0, nIdx );

                    //put all items greater than or equal to idx
                    System.arraycopy( alIds, nIdx, tmp, nIdx + 1, alIds.length - nIdx );

                    alIds = tmp;
                }
            }
            return alIds;
        }

        /**
         * Example: [3, 5, 8] minus 5 finds index 1, copies [3] and then [8], giving [3, 8]. An
         * absent id returns the same array.
         */
        private long[] removeId( long[] alIds, long lId )
        {
            if( alIds == null )
            {
                alIds = null;
            }
            else
            {
                int nIdx = Arrays.binarySearch( alIds, lId );
                if( nIdx >= 0 )
                {
                    if( alIds.length > 1 )
                    {
                        long[] tmp = new long[alIds.length - 1];

                        //put all items less than the idx
                        System.arraycopy( alIds, 0, tmp, 0, nIdx );

                        //put all items greater than idx
                        System.arraycopy( alIds, nIdx + 1, tmp, nIdx, tmp.length
                                - nIdx );
                        alIds = tmp;
                    }
                    else
                    {
                        // Removing the only element yields null, which keeps the null-for-empty
                        // rule that hasNoRelationships relies on.
                        alIds = null;
                    }
                }
            }
            return alIds;
        }

    }

}
