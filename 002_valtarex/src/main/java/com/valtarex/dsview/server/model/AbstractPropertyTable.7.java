package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;

/**
 * Base JPA mapping for rows of AVOCENTDATABASE.propertyTable. Subclasses share the table and are
 * told apart by the entitytype column, whose values must fit in 20 characters. Every static finder
 * returns PropertyTable instances and goes through find(TransactionManager, String, Object,
 * Filter) below.
 */
@Entity
@EntityListeners( {ModelBeanJPAListener.class} )
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable
    extends BaseModelBean
{
    // Per-bean callback for find. Returning 2 skips the bean, 3 stops the search and makes find
    // return null, and any other value accepts the bean. An exception thrown here reaches the
    // caller wrapped in an SQLException.
    public interface Filter extends BaseFilter
    {
        public int filter( PropertyTable oValue ) throws SQLException;
    }

    // Static field, so Guice fills it only if static injection is requested for this class. The
    // overloads without a TransactionManager use it, and while it is null they fail with an
    // SQLException unless the cache answers first.
    @Inject
    protected static TransactionManager tranz;

    // Static cache of beans keyed by OID, shared by every caller. find only returns copies of its
    // entries, never the entries themselves.
    private static DSViewLinkedCacheV2<Long, PropertyTable> m_lhmPKCache;
    // Static cache mapping a lookup (where text, values, filter, kind) to the OIDs it found. find
    // stores at most one OID per key.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    // A null owner or target becomes -1L, so a null argument matches rows with that id instead of
    // raising an error.
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, User oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, Unit oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, Domain oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, DSViewServer oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, Service oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, NmmDefinition oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( UnitConnection oOwner, UnitConnection oTarget, String szName )
    throws SQLException
    {
        return findAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    public static List findAllByOwnerAndTargetAndName( TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName )
    throws SQLException
    {
        return findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ), szName } );
    }
    // Same null-to--1L rule as above, matching on target only.
    public static List findAllByTarget( TransactionManager tzm, User oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( User oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( TransactionManager tzm, Unit oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( Unit oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( TransactionManager tzm, Domain oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( Domain oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( TransactionManager tzm, DSViewServer oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( DSViewServer oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( TransactionManager tzm, Service oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( Service oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( TransactionManager tzm, NmmDefinition oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( NmmDefinition oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( TransactionManager tzm, UnitConnection oTarget )
    throws SQLException
    {
        return findAll( tzm, "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
    public static List findAllByTarget( UnitConnection oTarget )
    throws SQLException
    {
        return findAll( "m_lTargetId = ?", new Object[]{ new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    // No where clause, so this returns the first row the query yields for the whole table, or null
    // if the table is empty.
    public static PropertyTable find( TransactionManager tzm )
        throws SQLException
    {
        return find( tzm, null, null );
    }

    // Uses the injected static tranz.
    public static PropertyTable find()
    throws SQLException
    {
        return find( null, null );
    }

    public static PropertyTable find( String szWhere, Object oVars )
        throws SQLException
    {
        // An SQLException is rethrown as is so its message is not wrapped twice. Any other
        // exception, such as a failure from a null tranz, is wrapped with this overload's label.
        try
        {
            return find( tranz, szWhere, oVars );
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
                throw (SQLException) ex;
            throw new SQLException( "Error find( String , Object ): " + ex.getMessage(), ex );
        }
    }

    // Unfiltered lookup, which keeps the find cache usable.
    public static PropertyTable find( TransactionManager tzm, String szWhere, Object oVars )
        throws SQLException
    {
        return find( tzm, szWhere, oVars, null );
    }

    public static PropertyTable find( String szWhere, Object oVars, Filter filter )
        throws SQLException
    {
        try
        {
            return find( tranz, szWhere, oVars, filter );
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
                throw (SQLException) ex;
            throw new SQLException( "Error find( String , Object , Filter ): " + ex.getMessage(), ex );
        }
    }

    // Returns a trueCopy of the first bean the filter accepts, or null if there is none. Lookup
    // order: find cache, then an in-memory query of the PK cache, then the database.
    public static PropertyTable find( TransactionManager tzm, String szWhere, Object oVars, Filter filter )
    throws SQLException
    {
        Query query = null;

        List<Long> oidList = null;
        List<PropertyTable> lsPropertyTable = null;

        // Kind Single keeps this key apart from list lookups that use the same where text and
        // values.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        // The caches are consulted only when there is no filter, dbEvent is Initialized, and the
        // PK cache is enabled and non-empty. Otherwise the code goes straight to the database.
        if ( filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&  m_lhmPKCache.getSize() > 0 )
        {
            oidList = m_lhmFindCache.get(fk);
            if ( oidList != null && !oidList.isEmpty() )
            {
                Long lOid = oidList.get(0);
                // An OID of -1 is never looked up in the PK cache. A hit that cannot be served
                // falls through to the database, because lsPropertyTable is still null.
                if (lOid != -1)
                {
                    PropertyTable obj = m_lhmPKCache.get( lOid );
                    if ( obj != null )
                    {
                        Trace.logFine( "PropertyTable:find from FindKey"," ----OID: { " + lOid + " }" );
                        // If the copy is null, the lookup continues to the database instead of
                        // returning.
                        obj = obj.trueCopy();
                        if ( obj != null )
                            return obj;
                    }
                }
            }
            else
            {
                try
                {
                    // The PK cache is scanned in memory only while it holds fewer than 6000 beans.
                    // At 6000 or more, every find-cache miss goes to the database.
                    if (m_lhmPKCache.getSize() < 6000)
                    {
                        lsPropertyTable = m_lhmPKCache.query( szWhere, oVars );
                        if ( lsPropertyTable != null && !lsPropertyTable.isEmpty() )
                        {
                            Trace.logFine( "PropertyTable:find from Cache"," ----Cache Record Size: { " + lsPropertyTable.size() + " }" );
                        }
                    }
                }
                catch ( Exception ex )
                {
                    // A cache query failure is only logged, and the lookup then uses the database.
                    Trace.logError( "PropertyTable.find from cache", ex.getMessage(), ex );
                }
            }
        }

        PropertyTable obj = null;

        try
        {
            // An empty cache result also queries the database, so a cache miss is never taken to
            // mean that no row exists.
            if (lsPropertyTable == null || lsPropertyTable.isEmpty())
            {
                EntityManager em = tzm.getEntityManager();
                if (szWhere != null && szWhere.trim().length() != 0)
                {
                    // convert may rewrite the where text and values. When it returns a map, key 0
                    // holds the new text and key 1 the new values. When it returns null, both are
                    // used unchanged.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null)
                    {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    // Only the where text goes into the query string. Values are bound separately
                    // by bindVars.
                    query = em.createQuery("FROM PropertyTable WHERE " + szWhere);
                }
                else
                    query = em.createQuery("FROM PropertyTable");

                bindVars(query, oVars);
                // Hibernate loads these entities read-only, so changes to them are not flushed.
                // Callers get trueCopy results anyway.
                query.setHint("org.hibernate.readonly", true);

                lsPropertyTable = query.getResultList();
            }

            Iterator iterator = lsPropertyTable.iterator();
            while (iterator.hasNext())
            {
                // A null populateBean result is replaced by an injected PropertyTable. A bean
                // without a transaction gets the injected TransactionManager.
                obj = populateBean((PropertyTable) iterator.next());

                if (obj == null)
                    obj = GlobalInjectService.getService(PropertyTable.class);
                else if (obj.transaction == null)
                    obj.transaction = GlobalInjectService.getService( TransactionManager.class );

                if (filter != null)
                {
                    // 2 skips this bean, 3 ends the search with no result
                    int nFilter = filter.filter(obj);
                    if (nFilter == 2)
                        continue;

                    if (nFilter == 3)
                        return null;
                }

                // Reached for the first accepted bean only. The loop never gets past it.
                Long lOid = new Long(obj.getOid());
                oidList = new ArrayList();
                oidList.add(lOid);

                // Only unfiltered lookups are stored, and only when a row was found. A lookup that
                // finds nothing is not cached and queries the database again each time.
                if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null )
                    m_lhmFindCache.put( fk, oidList );

                return obj.trueCopy();
            }
            return null;
        }
        catch ( Exception ex )
        {
            // Every failure is wrapped here, including an SQLException, so the message carries
            // this method's label.
            throw new SQLException( "Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex );
        }
    }

    // Passes a single Long as oVars rather than an array.
    public static PropertyTable findByOwnerId( TransactionManager tzm, long lForeignOid )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Long( lForeignOid ) );
    }
    public static PropertyTable findByOwnerId( long lForeignOid )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Long( lForeignOid ) );
    }
    public static PropertyTable findByTargetId( TransactionManager tzm, long lForeignOid )
    throws SQLException
    {
        return find( tzm, "m_lTargetId = ?", new Long( lForeignOid ) );
    }
    public static PropertyTable findByTargetId( long lForeignOid )
    throws SQLException
    {
        return find( "m_lTargetId = ?", new Long( lForeignOid ) );
    }

    // A null owner becomes -1L. The first matching row is returned.
    public static PropertyTable findByOwner( TransactionManager tzm, User oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( User oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, Unit oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( Unit oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, Domain oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( Domain oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, DSViewServer oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( DSViewServer oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, NmmDefinition oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( NmmDefinition oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( TransactionManager tzm, UnitConnection oOwner )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    public static PropertyTable findByOwner( UnitConnection oOwner )
    throws SQLException
    {
        return find( "m_lOwnerId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ) } );
    }

    // Matches owner and name. A null owner becomes -1L, and szName is bound as given, null
    // included.
    public static PropertyTable findByOwnerAndName( TransactionManager tzm, User oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( User oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, Unit oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( Unit oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, Domain oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( Domain oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, DSViewServer oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( DSViewServer oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, NmmDefinition oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( NmmDefinition oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( TransactionManager tzm, UnitConnection oOwner, String szName )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    public static PropertyTable findByOwnerAndName( UnitConnection oOwner, String szName )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_szName = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), szName } );
    }

    // Matches owner and target, with null mapped to -1L for each. The first matching row is
    // returned.
    public static PropertyTable findByOwnerAndTarget( TransactionManager tzm, User oOwner, User oTarget )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static PropertyTable findByOwnerAndTarget( User oOwner, User oTarget )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static PropertyTable findByOwnerAndTarget( TransactionManager tzm, User oOwner, Unit oTarget )
    throws SQLException
    {
        return find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }

    public static PropertyTable findByOwnerAndTarget( User oOwner, Unit oTarget )
    throws SQLException
    {
        return find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{ new Long( oOwner == null ? -1L : oOwner.getOid() ), new Long( oTarget == null ? -1L : oTarget.getOid() ) } );
    }
}
