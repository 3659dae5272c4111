package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;
import java.sql.SQLException;
import java.util.ArrayList;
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

import org.hibernate.StaleObjectStateException;

/**
 * Class provides the base for the <code>Settings</code> class,
 * representing database table Settings.
 * It is declared abstract to require concrete instantiation via
 * the subclass.
 *
 * @see Settings
 */
@SuppressWarnings("unchecked")
@Entity
@EntityListeners({ ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean {
	// A null owner or target is bound as -1, so the query looks for rows whose id is -1 instead of
	// throwing. Only numeric ids are compared, never the entity type, so every overload below runs
	// the same query, and objects of different types with equal oids match the same rows.
	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(Domain oOwner, Service oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Service oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	public static Settings findByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget, final String szName ) throws SQLException{
		return find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName} ); 
	}

	// Only the target is constrained, yet a single Settings is returned. Which row comes back when
	// several share the target is left to find.
	public static Settings findByTarget(TransactionManager tzm, User oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(User oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(TransactionManager tzm, Unit oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(Unit oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(TransactionManager tzm, Domain oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(Domain oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(TransactionManager tzm, DSViewServer oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(DSViewServer oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(TransactionManager tzm, Service oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(Service oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(TransactionManager tzm, UnitConnection oTarget ) throws SQLException{
		return find(tzm, "m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	public static Settings findByTarget(UnitConnection oTarget ) throws SQLException{
		return find("m_lTargetId = ?", new Object[]{ new Long(oTarget == null ? -1 : oTarget.getOid()) } ); 
	}

	// A null clause and null values count all rows within tzm.
	public static int count(TransactionManager tzm) throws SQLException{
		return count( tzm, null, null ); 
	}

	public static int count() throws SQLException{
		return count( null, null); 
	}

	// Uses the statically injected tranz, so it must be set before this or count() is called.
	public static int count(String szWhere, final Object oVars) throws SQLException {
		return count(tranz, szWhere, oVars);
	}

	public static int count(TransactionManager tzm, String szWhere, Object oVars ) throws SQLException{
		// Cache hits return before any of these are touched, and a null database result leaves
		// recordCount at 0.
		Query query = null;
		List queryResult = null;
		List<Long> oidList = null;
		List<Settings> lsSettings = null;
		int recordCount = 0;

		// Check cache with where condition as find key
		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		// The caches are consulted only when dbEvent is Initialized, the PK cache is enabled and
		// it holds at least one entry. In every other case the count goes straight to the
		// database.
		if ((dbEvent == DBEventType.Initialized) && (!m_lhmPKCache.isDisabled()) && (m_lhmPKCache.getSize() > 0)) {
			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			// The else below pairs with this whole condition. A clean cached key whose list is
			// empty falls through to the database without trying the in-memory query, so a zero
			// count is never served from the find cache.
			if (ofk != null && !ofk.isMultiFindKeyDirty()) {
				oidList = ((List<Long>) m_lhmFindCache.get(ofk));
				if (oidList != null && !oidList.isEmpty()) {
					Trace.logFine("Settings:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
					return oidList.size();
				}
			} else {
				// If whole list is>= 6000, get it from data base
				if (m_lhmPKCache.getSize() < 6000) {
					try {
						lsSettings = (List<Settings>) m_lhmPKCache.query(szWhere, oVars);
						// if no record found in cache, get it from data base
						if (lsSettings != null && !lsSettings.isEmpty()) {
							// put pk list into findKey cache
							oidList = new ArrayList<Long>(100);
							for (Settings item : lsSettings) {
								oidList.add(item.getOid());
							}
							// key is proposedKey; value is a PK list
							m_lhmFindCache.put(fk, oidList);
							Trace.logFine("Settings:count from Cache", " ----Cache Record Size: { " + oidList.size()
									+ " }");
							// Same value as oidList.size(), since one oid is added per cached row.
							return lsSettings.size();
						}
					} catch (Exception ex) {
						Trace.logError("Settings.:count from cache", ex.getMessage(), ex);
					}
				}

			}
		}

		try {
			EntityManager em = tzm.getEntityManager();
			// A null or blank clause counts every Settings row. count() and count(tzm) rely on
			// this by passing null.
			if (szWhere == null || szWhere.trim().length() == 0) {
				query = em.createQuery("SELECT COUNT(*) FROM Settings");
			} else {
				// When convert returns a map, it supplies the rewritten clause under key 0 and its
				// values under key 1. A null map leaves szWhere and oVars as passed.
				Map tp = convert(szWhere, oVars);
				if (tp != null) {
					szWhere = tp.get(0) + "";
					oVars = tp.get(1);
				}
				// The where clause is concatenated into the query text, and only oVars go through
				// bindVars. Names like m_lOwnerId here are entity property names, not column
				// names.
				query = em.createQuery("SELECT COUNT(*) FROM Settings WHERE " + szWhere);
			}
			// oVars may be a single value or an Object[]. countByOwnerId passes a bare Long, while
			// countByOwner passes an array.
			bindVars(query, oVars);
			// The read-only hint keeps Hibernate from tracking the results.
			query.setHint("org.hibernate.readonly", true);
			queryResult = query.getResultList();
			if (queryResult != null && !queryResult.isEmpty()) {
				// COUNT comes back as a numeric object, and going through toString keeps this
				// independent of its exact type. A count above Integer.MAX_VALUE makes parseInt
				// throw, which the catch below wraps in an SQLException.
				recordCount = Integer.parseInt(queryResult.get(0).toString());
			}

		} catch (Exception ex) {
			// The rollback mark is set only when tzm.getRefNO() is positive. Other exceptions
			// below are wrapped without marking the transaction.
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(),
						ex);
			}
		}
		// Stays 0 when the query returns no rows.
		return recordCount;
	}	
	
	// Takes a raw foreign oid with no null handling, unlike countByOwner, which maps a null owner
	// to -1.
	public static int countByOwnerId(TransactionManager tzm, long lForeignOid ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Long(lForeignOid) );
	}
		
	public static int countByOwnerId(long lForeignOid ) throws SQLException{
		return count("m_lOwnerId = ?", new Long(lForeignOid) );
	}
		
	public static int countByTargetId(TransactionManager tzm, long lForeignOid ) throws SQLException{
		return count(tzm, "m_lTargetId = ?", new Long(lForeignOid) );
	}
		
	public static int countByTargetId(long lForeignOid ) throws SQLException{
		return count("m_lTargetId = ?", new Long(lForeignOid) );
	}
		
	// A null owner is counted as owner id -1.
	public static int countByOwner(TransactionManager tzm, User oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(User oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(TransactionManager tzm, Unit oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(Unit oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(TransactionManager tzm, Domain oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(Domain oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(TransactionManager tzm, DSViewServer oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(DSViewServer oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(TransactionManager tzm, UnitConnection oOwner ) throws SQLException{
		return count(tzm, "m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		
	public static int countByOwner(UnitConnection oOwner ) throws SQLException{
		return count("m_lOwnerId = ?", new Object[]{ new Long(oOwner == null ? -1 : oOwner.getOid()) } );
	}
		

	// Both caches are static and shared by every caller. The PK cache maps oid to Settings, and
	// the find cache maps a where clause plus values to the oids it matched.
	private static DSViewLinkedCacheV2<Long, Settings> m_lhmPKCache;
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

	// Guice fills static fields only through requestStaticInjection. Until then tranz is null.
	@Inject
	protected static TransactionManager tranz;

}
