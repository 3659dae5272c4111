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

// Cache-aware lookup of settings records by query text and the owner/target
// finder helpers built on top of it.
@Entity
@EntityListeners(value = ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorValue( "AbstractSettings" )
@DiscriminatorColumn(name="entitytype", discriminatorType = DiscriminatorType.STRING, length=20)
public abstract class AbstractSettings extends BaseModelBean
{

	/**
	 * Callback that vets each candidate row in find. A return of 2 skips the row, 3 ends the
	 * search with null, and any other value accepts it.
	 */
	public interface Filter extends BaseFilter
	{
		public int filter( Settings tb ) throws SQLException;
	}

	private static DSViewLinkedCacheV2<Long,Settings> m_lhmPKCache = null;
	private static DSViewLinkedCacheFindKey<FindKey,List<Long>> m_lhmFindCache = null;

	/**
	 * Returns a copy of the first Settings row that matches szWhere and passes the filter, or null
	 * if no row matches, every row is skipped, or the filter stops the search. Any failure,
	 * including one thrown by the filter, is rethrown wrapped in a SQLException.
	 */
	public static Settings find( TransactionManager tzm, String szWhere, Object oVars, Filter filter ) throws SQLException
	{
		Query qy = null;
		List<Long> oidList = null;
		List<Settings> lsSettings = null;
		// The key is built from the caller's original where text and values, before convert may
		// rewrite them, so cache lookups and stores use the same key.
		FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Single);
		// The caches are consulted only when there is no filter, since the filter's verdict is not
		// part of what is cached. An empty or disabled primary-key cache skips them too.
		if( filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
		{
			// A find-cache hit holds the OIDs of earlier results; only the first is used because
			// find returns a single row.
			oidList = m_lhmFindCache.get( fk );
			if( oidList != null && !oidList.isEmpty() )
			{
				Long lOid = oidList.get(0);
				// An OID of -1 is not looked up. Like a primary-key miss or a null copy, it falls
				// through to the database query below, because lsSettings is still null.
				if( lOid != -1 )
				{
					Settings obj = m_lhmPKCache.get( lOid );
					if( obj != null )
					{
						Trace.logFine("Settings:find from FindKey"," ----OID: { "+lOid+" }");
						// The cached instance is never handed out; callers always get a copy, so
						// their changes cannot alter the cache.
						obj = obj.trueCopy();
						if( obj != null )
							return obj;
					}
				}
			}
			else
			{
				try
				{
					// The in-memory query is tried only while the cache holds fewer than 6000
					// entries. At 6000 or more, the search goes straight to the database.
					if( m_lhmPKCache.getSize() < 6000 )
					{
						lsSettings = m_lhmPKCache.query(szWhere, oVars);
						if( lsSettings != null && !lsSettings.isEmpty() )
							Trace.logFine("Settings:find from Cache"," ----Cache Record Size: { "+lsSettings.size()+" }");
					}
				} catch (Exception ex)
				{
					// Cache query errors are logged and dropped so the database query below still
					// runs.
					Trace.logError("Settings.find from cache", ex.getMessage(), ex);
				}
			}
		}

		Settings obj = null;
		try
		{
			// Reached with an empty list on a find-cache miss, a cache-query miss, or when there
			// is a filter; the database then decides the result.
			if( lsSettings == null || lsSettings.isEmpty() )
			{
				EntityManager em = tzm.getEntityManager();
				if (szWhere != null && szWhere.trim().length() != 0)
				{
					// convert may rewrite the where text and values; entry 0 becomes the new where
					// text and entry 1 the new bind values.
					Map tp = convert(szWhere, oVars);
					if (tp != null)
					{
						szWhere = "" + tp.get(0);
						oVars = tp.get(1);
					}

					// An empty or blank where clause selects every Settings row, and the first one
					// that passes the filter is returned.
					qy = em.createQuery("FROM Settings WHERE " + szWhere);
				} else
				{
					qy = em.createQuery("FROM Settings");
				}
				bindVars(qy, oVars);
				// Rows are loaded read-only in Hibernate, so changes to them are not flushed;
				// callers get a trueCopy instead.
				qy.setHint("org.hibernate.readonly", true);

				lsSettings = (List<Settings>) qy.getResultList();
			}

			// Only the first row that passes the filter is returned. Later rows are read only when
			// earlier ones are skipped with 2.
			Iterator iterator = lsSettings.iterator();
			while (iterator.hasNext())
			{
				obj = populateBean((Settings)iterator.next());

				// get the bean from the inject service
				if (obj == null) 
				{
					// When populateBean yields null, an injected Settings bean takes its place.
					// That bean skips the transaction assignment below.
					obj = (Settings) GlobalInjectService.getService(Settings.class);
				}
				else
				{
					if (obj.transaction == null) {
						obj.transaction = (TransactionManager) GlobalInjectService.getService(TransactionManager.class);
					}
				}
				if (filter != null)
				{
					int nFilter = filter.filter(obj);
					// Unlike 2, which only skips this row, 3 ends the search with null and leaves
					// no find-cache entry.
					if (nFilter == 2) {
						continue;
					} else if (nFilter == 3) {
						return null;
					}
				}


				Long lOid = new Long(obj.getOid());
				// A fresh one-element list is stored per hit, so the find-cache entry holds only
				// the OID that was returned.
				oidList = new ArrayList<Long>();
				oidList.add(lOid);
				// Only unfiltered results are remembered, matching the lookup condition above, so
				// a filtered search never fills the cache.
				if( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null )
					m_lhmFindCache.put(fk, oidList);
				return (obj.trueCopy());
			}
		}
		catch (Exception ex)
		{
			// The filter's own SQLException is wrapped again here as well, with the signature
			// prefix added to the message.
			throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Looks up by raw owner OID with no -1 substitution; the transaction manager is passed through
	 * to find.
	 */
	public static Settings findByOwnerId( TransactionManager tzm, long lForeignOid ) throws SQLException
	{
		return find( tzm, "m_lOwnerId = ?", new Long( lForeignOid ) );
	}

	/**
	 * Same lookup without a transaction manager, through the two-argument find overload.
	 */
	public static Settings findByOwnerId( long lForeignOid ) throws SQLException
	{
		return find( "m_lOwnerId = ?", new Long( lForeignOid ) );
	}

	/**
	 * Matches on the target OID alone, ignoring the owner.
	 */
	public static Settings findByTargetId( TransactionManager tzm, long lForeignOid ) throws SQLException
	{
		return find( tzm, "m_lTargetId = ?", new Long( lForeignOid ) );
	}

	public static Settings findByTargetId( long lForeignOid ) throws SQLException
	{
		return find( "m_lTargetId = ?", new Long( lForeignOid ) );
	}

	/**Find the object By User*/
	public static Settings findByOwner( TransactionManager tzm, User oOwner ) throws SQLException
	{
		// A null owner is searched as OID -1, so it matches only rows whose owner id is -1 rather
		// than failing.
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By User*/
	public static Settings findByOwner( User oOwner ) throws SQLException
	{
		// Same null-to--1 rule as the transactional overload above; the owner variants for Unit,
		// Domain, DSViewServer and UnitConnection below follow it too.
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By Unit*/
	public static Settings findByOwner( TransactionManager tzm, Unit oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By Unit*/
	public static Settings findByOwner( Unit oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By Domain*/
	public static Settings findByOwner( TransactionManager tzm, Domain oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By Domain*/
	public static Settings findByOwner( Domain oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By DSViewServer*/
	public static Settings findByOwner( TransactionManager tzm, DSViewServer oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By DSViewServer*/
	public static Settings findByOwner( DSViewServer oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By UnitConnection*/
	public static Settings findByOwner( TransactionManager tzm, UnitConnection oOwner ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}
	/**Find the object By UnitConnection*/
	public static Settings findByOwner( UnitConnection oOwner ) throws SQLException
	{
		return( find( "m_lOwnerId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()) } ) );
	}

	/**Find the object By User AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, User oTarget ) throws SQLException
	{
		// Both ids must match. Either side that is null is searched as -1; for example, a null
		// target with an owner OID of 7 looks for owner 7 and target -1.
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND User*/
	public static Settings findByOwnerAndTarget( User oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND Unit*/
	public static Settings findByOwnerAndTarget( User oOwner, Unit oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND Domain*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, Domain oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND Domain*/
	public static Settings findByOwnerAndTarget( User oOwner, Domain oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND DSViewServer*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND DSViewServer*/
	public static Settings findByOwnerAndTarget( User oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND Service*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, Service oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND Service*/
	public static Settings findByOwnerAndTarget( User oOwner, Service oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND UnitConnection*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, User oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By User AND UnitConnection*/
	public static Settings findByOwnerAndTarget( User oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, User oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND User*/
	public static Settings findByOwnerAndTarget( Unit oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND Unit*/
	public static Settings findByOwnerAndTarget( Unit oOwner, Unit oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND Domain*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Domain oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND Domain*/
	public static Settings findByOwnerAndTarget( Unit oOwner, Domain oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND DSViewServer*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND DSViewServer*/
	public static Settings findByOwnerAndTarget( Unit oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND Service*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Service oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND Service*/
	public static Settings findByOwnerAndTarget( Unit oOwner, Service oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND UnitConnection*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Unit oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Unit AND UnitConnection*/
	public static Settings findByOwnerAndTarget( Unit oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, User oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND User*/
	public static Settings findByOwnerAndTarget( Domain oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND Unit*/
	public static Settings findByOwnerAndTarget( Domain oOwner, Unit oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND Domain*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, Domain oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND Domain*/
	public static Settings findByOwnerAndTarget( Domain oOwner, Domain oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND DSViewServer*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND DSViewServer*/
	public static Settings findByOwnerAndTarget( Domain oOwner, DSViewServer oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND Service*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, Service oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND Service*/
	public static Settings findByOwnerAndTarget( Domain oOwner, Service oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND UnitConnection*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, Domain oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By Domain AND UnitConnection*/
	public static Settings findByOwnerAndTarget( Domain oOwner, UnitConnection oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By DSViewServer AND User*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, DSViewServer oOwner, User oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By DSViewServer AND User*/
	public static Settings findByOwnerAndTarget( DSViewServer oOwner, User oTarget ) throws SQLException
	{
		return( find( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
	/**Find the object By DSViewServer AND Unit*/
	public static Settings findByOwnerAndTarget( TransactionManager tzm, DSViewServer oOwner, Unit oTarget ) throws SQLException
	{
		return( find( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid())  } ) );
	}
}
