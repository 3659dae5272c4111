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

import org.hibernate.StaleObjectStateException;

/**
 * All subclasses share one table and are told apart by the entitytype column, so each subclass
 * discriminator value has to fit in its 20 characters.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean{

    /**
     * Filled only by Guice static injection; until that has run, the overloads without a
     * TransactionManager pass null on to findAll.
     */
    @Inject
    protected static TransactionManager tranz;

	/**
	 * m_lhmPKCache: the propertyTable cache by primary key
	 */
	private static DSViewLinkedCacheV2<Long, PropertyTable> m_lhmPKCache = null;
	

	/**
	 * m_lhmFindCache LinkedHashMap<FindKey, List<Long>>: the propertyTable find cache
	 */
	private static DSViewLinkedCacheFindKey<FindKey,List<Long>> m_lhmFindCache = null;

	
	
	/**
	 * A filter sees every candidate row and steers the scan with its return value: 0 keeps the row
	 * and goes on, 1 keeps it and stops, 2 skips it, 3 stops without keeping it; any other value
	 * acts like 2.
	 */
	public interface Filter extends BaseFilter {
		int filter( PropertyTable entity ) throws SQLException;
	}
	
	/**
	 * Only filters of this type, or no filter, let findAll read and fill the caches; any other
	 * Filter always goes to the database and leaves the caches untouched.
	 */
	public abstract static class QueryFilter implements Filter {
		
		private int	firstResult;
		private int maxResult;

		public QueryFilter() {
			super();
		}
		
		/**
		 * Depends only on the thread user, so every QueryFilter made for the same user hashes
		 * alike, whatever its subclass or paging values. A thread user must be set, or this
		 * throws.
		 */
		public int hashCode() {
			return "QueryFilter".hashCode() + User.getThreadUser().hashCode();
		}
		
		/**
		 * Equality is hash equality, so two QueryFilters of one user count as the same filter; obj
		 * must not be null.
		 */
		public boolean equals( Object obj ) {
			return this.hashCode() == obj.hashCode();
		}
		
		public int getFirstResult() {
			return firstResult;
		}

		public void setFirstResult( int firstResult ) {
			this.firstResult = firstResult;
		}

		public int getMaxResult() {
			return maxResult;
		}

		public void setMaxResult( int maxResult ) {
			this.maxResult = maxResult;
		}
		
	}

	/**
	 * Deletes every row handed to it through the given transaction manager and counts them. Since
	 * it is not a QueryFilter, findAll neither reads nor fills the caches for it.
	 */
	private	static	class	DeletionFilter implements	Filter
		{

		private	TransactionManager	m_conn;
		private	int	m_nCnt;
		
		private	DeletionFilter( TransactionManager conn )
			{
			super();
			m_conn = conn;
			}
			
		/**
		 * Returning 2 keeps the deleted row out of the result list, so findAll returns an empty
		 * list and getCount() holds the number removed.
		 */
		public	int	filter( PropertyTable source )	throws	SQLException
			{
			source.delete( m_conn );
			m_nCnt++;
			return	2;
			}
			
		public	int	getCount()
			{
			return	m_nCnt;
			}
			
		}
			
	/**
	 * @param szWhere
	 * @param oVars
	 * @param filter
	 * @return list of entity objects
	 * @throws SQLException
	 */	
	public static List findAll( String szWhere, Object oVars, Filter filter ) throws SQLException
		{
		try
			{
			// Runs on the statically injected transaction manager.
			return findAll( tranz, szWhere, oVars, filter );
			}
		catch( Exception t )
			{
			// SQLExceptions pass through unchanged; anything else is wrapped with its cause so
			// callers only deal with SQLException.
			if	( t instanceof SQLException )
				throw	(SQLException)t;
			throw	new	SQLException( "Error findAll( String , Object , Filter ): " + t.getMessage(), t );
			}
		}
		
	/**
	 * @param tzm TransactionManager
	 * @param szWhere String
	 * @param oVars vars
	 * @param filter Filter
	 * @return List
	 * @throws SQLException if errors happen when accessed DB 
	 */	
	public	static List findAll( TransactionManager tzm, String szWhere, Object oVars, Filter filter ) throws SQLException {
		ArrayList results = new ArrayList();
		Query query = null;
		List<PropertyTable> lsPropertyTable = null;
		List<Long> oidList = null; //oid list
	 	Iterator tmpIter = null;
		PropertyTable bean = null;
	  	Iterator iter = null;
		boolean incremantalSelect = false;
		boolean ifQueryFromDB = false;
		// Built before convert may rewrite szWhere and oVars, so the find cache is keyed on the
		// caller's own clause and values.
		FindKey findKey = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
		
		//try the cache first
		if (filter == null || filter instanceof QueryFilter) {
			try {
				// The caches are read only once dbEvent is Initialized, caching is enabled and the
				// key cache holds something. Both caches must be assigned before dbEvent reaches
				// Initialized. Any exception here is logged and the method falls back to the
				// database.
				if ((dbEvent==DBEventType.Initialized)&&(!m_lhmPKCache.isDisabled())&&(m_lhmPKCache.getSize()>0)) {
					//try find findKey first
					FindKey originalKey = (FindKey)m_lhmFindCache.getOriginalKey(findKey);
					// A remembered result for an equal key is reused only while it is not marked
					// dirty; otherwise the key cache itself is searched.
					if(originalKey != null && !((FindKey)originalKey).isMultiFindKeyDirty()){
						oidList = m_lhmFindCache.get(originalKey);
						if(oidList != null && !oidList.isEmpty()) {
							lsPropertyTable = new ArrayList<PropertyTable>();
							for(Long item:oidList){
								// Oids whose entity has left the key cache are dropped, so the
								// list can be shorter than the stored one; when none remain, the
								// database is queried.
								PropertyTable value = m_lhmPKCache.get(item);
								if(value != null){
									lsPropertyTable.add(value);
								}
							}
							Trace.logFine(
									"PropertyTable:findAll from FindKey",
									" ----Cache Record Size: { "
											+ lsPropertyTable.size() + " }");
						}
					}else{
						// query the cache only while it is below the size limit
						if (m_lhmPKCache.getSize() < 200000) {
							// Skipped once the key cache holds 200000 entries or more: with 199999
							// entries the search runs in memory, with 200000 it goes straight to
							// the database.
							lsPropertyTable = (List)m_lhmPKCache.query(szWhere, oVars);
							if(lsPropertyTable != null && !lsPropertyTable.isEmpty()) {
								Trace.logFine(
										"PropertyTable:findAll from Cache",
										" ----Cache Record Size: { "
												+ lsPropertyTable.size() + " }");
								
							}
						}
					}
				}
			} catch(Exception e) {
				Trace.logError("PropertyTable.find from cache", e.getMessage(), e);
			}
		}

		if( filter instanceof DeletionFilter
				&& PropertyTable.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry") ) {
			incremantalSelect = true;
		}
		try {
			// An empty cache result counts as a miss, so an empty answer is always confirmed by
			// the database.
			if(lsPropertyTable == null || lsPropertyTable.isEmpty()){//need select from db
				EntityManager em = tzm.getEntityManager();
				if  ( szWhere != null && szWhere.trim().length() != 0 ) {
					// convert may rewrite the clause and values; its map must hold the clause
					// under Integer key 0 and the values under key 1, since get(0) and get(1) box
					// to Integer.
					Map convertedVars =	convert(szWhere, oVars);
					if(convertedVars != null) {
						// String concatenation turns a null clause into the text "null".
						szWhere = "" + convertedVars.get(0);
						oVars = convertedVars.get(1);
					}
					// The clause is appended to the entity query as is, so it must be a valid HQL
					// condition on PropertyTable fields, with ? placeholders matching oVars.
					query = (Query) em.createQuery("FROM PropertyTable WHERE " + szWhere);
				}
				else {
					query = (Query) em.createQuery("FROM PropertyTable");
				}
				// Callers may get null here instead of an empty list.
				if( query == null ) {
					return( null );
				}
				bindVars( query, oVars );
				if( incremantalSelect ) {
					// Limits an incremental pass to 100 rows.
					query.setMaxResults(100);
				}
				// Loaded entities are read-only for Hibernate: changes made to them are not
				// flushed back by dirty checking.
				query.setHint("org.hibernate.readonly", true);
				ifQueryFromDB = true;
				lsPropertyTable = query.getResultList();
				if(lsPropertyTable != null) {
					Trace.logFine("PropertyTable:findAll from db", " ----DB Record Size: { "+lsPropertyTable.size()+" }" );
				}
			}
			// Only oids of rows kept with code 0, or of all rows when there is no filter, go into
			// the list that is later stored in the find cache.
			oidList = new ArrayList<Long>();
			outer:
			for( iter = lsPropertyTable.iterator(); iter.hasNext(); iter = lsPropertyTable.iterator() ) {
				tmpIter = iter;
inner:			while( ( tmpIter != null ) || iter.hasNext() ) {
					if( tmpIter != null ) {
						iter = tmpIter;
						tmpIter = null;
					}
					// Only database rows go through populateBean; beans from the cache reach the
					// filter and the result list as the cache holds them.
					if(ifQueryFromDB) {
						bean = populateBean((PropertyTable)iter.next());
					}
					else bean = (PropertyTable)iter.next();
					// A null row is replaced by a fresh injected PropertyTable, which is then
					// filtered and returned like any other.
					if( bean == null ) {
						bean = GlobalInjectService.getService(PropertyTable.class);
					}
					else if( bean.transaction == null ) {
						// Beans without a transaction manager get the injected one, so later calls
						// on them have one to use.
						bean.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
					if( filter == null ) {
						results.add(bean);
						oidList.add(bean.getOid());
						bean = null;
						continue	inner;
						}
					// filter result: 0 add, 1 add and stop, 2 skip, 3 stop
					int nFilter = filter.filter( bean );
					if( nFilter == 2 ) {
						continue	inner;
					}
					switch	( nFilter ) {
					case 1:
						results.add( bean );
						break inner;
					case 3:
						break inner;
					case 0:
						results.add( bean );
						oidList.add(bean.getOid());
						bean = null;
						continue inner;
					default:
						continue inner;
					}
				}
				// With incremental select the flag is cleared before the test below, so the outer
				// loop body runs once in every case.
				if( incremantalSelect ) {
					incremantalSelect = ! incremantalSelect;
				}
				if( !incremantalSelect ) {
					break	;
				}
				continue outer;
			}
			// The oid list is stored under the new key on every call that may use the caches,
			// including calls answered from the cache, replacing the list held for an equal key.
			if ((dbEvent==DBEventType.Initialized)&&(!m_lhmFindCache.isDisabled())
					&& (filter == null || filter instanceof QueryFilter)) {
				m_lhmFindCache.put(findKey,oidList);
			}
			
		} catch (Exception ex) {
			// When getRefNO() is above zero, the transaction of tzm is marked rollback-only before
			// the exception is rethrown.
			if (ex instanceof SQLException
					|| ex instanceof StaleObjectStateException) {
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw (SQLException) ex;
			} else {
				// Other failures are wrapped with their cause.
				throw new SQLException(
						"Error findAll( TransactionManager , String, Object , Filter ): "
								+ ex.getMessage(), ex);
			}
		} finally {
			// Runs on success, failure and cache hits alike. Clearing detaches every entity the
			// entity manager holds, including ones the caller loaded earlier in the same
			// transaction, and drops their unflushed changes.
			tzm.getEntityManager().clear();
		}
		return( results );
	}
		
	/**
	 * @param tzm TransactionManager
	 * @param lForeignOid foreign key
	 * @throws SQLException
	 */	
	public static List findAllByOwnerId( TransactionManager tzm, long lForeignOid ) throws SQLException
		{
		// Passes a single Long as the values, where the owner lookups below pass an Object[]
		// holding one Long.
		return( findAll( tzm, "m_lOwnerId = ?", new Long( lForeignOid ) ) );
		}
  
	/**
	 * @param lForeignOid foreign key
	 * @return list of entity objects
	 * @throws SQLException
	 */	
	public static List findAllByOwnerId(long lForeignOid ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ?", new Long( lForeignOid ) ) );
		}
  
	/**
	 * @param tzm TransactionManager
	 * @param lForeignOid foreign key
	 * @return list of entity objects
	 * @throws SQLException
	 */	
	public static List findAllByTargetId(TransactionManager tzm, long lForeignOid ) throws SQLException
		{
		return( findAll( tzm, "m_lTargetId = ?", new Long( lForeignOid ) ) );
		}
  	/**
     * @param lForeignOid foreign key
     * @return list of entity objects
     * @throws SQLException
     */	
	public static List findAllByTargetId(long lForeignOid ) throws SQLException
		{
		return( findAll( "m_lTargetId = ?", new Long( lForeignOid ) ) );
		}
  
	/**
     * @param tzm TransactionManager
     * @param oOwner User -owner
     * @return list of entity objects
     * @throws SQLException
     */
	public static List findAllByOwner( TransactionManager tzm, User oOwner ) throws SQLException
		{
		// A null owner binds -1 instead of throwing, so the query looks for rows whose owner id is
		// -1.
		return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	/**
	 * @param oOwner User -owner
	 * @return list of entity objects
	 * @throws SQLException
	 */
	public static List findAllByOwner( User oOwner ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	/**
	 * @param tzm TransactionManager
	 * @param oOwner Unit -owner
	 * @return list of entity objects
	 * @throws SQLException if errors happens
	 */	
	public static List findAllByOwner( TransactionManager tzm, Unit oOwner ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	/**
     * @param oOwner Unit -owner
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwner( Unit oOwner ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	/**
	 * @param tzm TransactionManager
	 * @param oOwner Domain -Owner
	 * @return list of entity objects
	 * @throws SQLException if errors happens
	 */	
	public static List findAllByOwner( TransactionManager tzm, Domain oOwner ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
	
	/**
	 * @param oOwner Domain -Owner
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */	
	public static List findAllByOwner( Domain oOwner ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	 /**
	  * @param tzm TransactionManager
	  * @param oOwner DSViewServer -Owner
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwner( TransactionManager tzm, DSViewServer oOwner ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	 /**
	  * @param oOwner DSViewServer -Owner
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwner( DSViewServer oOwner ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	 /**
	  * @param tzm TransactionManager
	  * @param oOwner NmmDefinition -Owner
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwner( TransactionManager tzm, NmmDefinition oOwner ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
	 /**
	  * @param oOwner NmmDefinition -Owner
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwner( NmmDefinition oOwner ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	 /**
	  * @param tzm TransactionManager
	  * @param oOwner UnitConnection -Owner
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */
	public static List findAllByOwner( TransactionManager tzm, UnitConnection oOwner ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	 /**
	  * @param oOwner UnitConnection -Owner
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	 	
	public static List findAllByOwner( UnitConnection oOwner ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ?", new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid() ) } ) );
		}
		
	 /**
	  * @param tzm TransactionManager
	  * @param oOwner User -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( TransactionManager tzm, User oOwner, String szName ) throws SQLException
		{
		// Values are bound in placeholder order: owner id first, then name. A null owner again
		// becomes -1.
		return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}
	
	 /**
	  * @param oOwner User -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( User oOwner, String szName ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}
	
	 /**
	  * @param tzm TransactionManager
	  * @param oOwner Unit -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( TransactionManager tzm, Unit oOwner, String szName ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}
	
	 /**
	  * @param oOwner Unit -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( Unit oOwner, String szName ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}
		
	 /**
	  * @param tzm TransactionManager
	  * @param oOwner Domain -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( TransactionManager tzm, Domain oOwner, String szName ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}

	 /**
	  * @param oOwner Domain -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( Domain oOwner, String szName ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}

	 /**
	  * @param tzm TransactionManager
	  * @param oOwner DSViewServer -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( TransactionManager tzm, DSViewServer oOwner, String szName ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}
	
	 /**
	  * @param oOwner DSViewServer -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( DSViewServer oOwner, String szName ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}

	 /**
	  * @param tzm TransactionManager
	  * @param oOwner NmmDefinition -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( TransactionManager tzm, NmmDefinition oOwner, String szName ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}

	 /**
	  * @param oOwner NmmDefinition -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( NmmDefinition oOwner, String szName ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}

	 /**
	  * @param tzm TransactionManager
	  * @param oOwner UnitConnection -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( TransactionManager tzm, UnitConnection oOwner, String szName ) throws SQLException
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}

	 /**
	  * @param oOwner UnitConnection -Owner
	  * @param szName name
	  * @return list of entity objects
	  * @throws SQLException if errors happens
	  */	
	public static List findAllByOwnerAndName( UnitConnection oOwner, String szName ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_szName = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				szName
				} ) );
		}

	/**
	 * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget User -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, User oTarget ) throws SQLException
		{
		// A null owner and a null target each become -1 on their own, so the other condition still
		// has to match.
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param oOwner User -Owner
	 * @param oTarget User -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( User oOwner, User oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget Unit -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, Unit oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner User -Owner
	 * @param oTarget Unit -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( User oOwner, Unit oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget Domain -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, Domain oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner User -Owner
	 * @param oTarget Domain -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( User oOwner, Domain oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget DSViewServer -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, DSViewServer oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner User -Owner
	 * @param oTarget DSViewServer -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( User oOwner, DSViewServer oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget Service -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, Service oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner User -Owner
	 * @param oTarget Service -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( User oOwner, Service oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget NmmDefinition -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, NmmDefinition oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner User -Owner
	 * @param oTarget NmmDefinition -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( User oOwner, NmmDefinition oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner User -Owner
     * @param oTarget UnitConnection -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, User oOwner, UnitConnection oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner User -Owner
	 * @param oTarget UnitConnection -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( User oOwner, UnitConnection oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget User -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, User oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
     * @param oOwner Unit -Owner
     * @param oTarget User -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( Unit oOwner, User oTarget ) throws SQLException 
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget Unit -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Unit oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner Unit -Owner
	 * @param oTarget Unit -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( Unit oOwner, Unit oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget Domain -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */	
	public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, Domain oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

	/**
	 * @param oOwner Unit -Owner
	 * @param oTarget Domain -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( Unit oOwner, Domain oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param tzm TransactionManager
     * @param oOwner Unit -Owner
     * @param oTarget DSViewServer -Target
     * @return list of entity objects
     * @throws SQLException if errors happens
     */
	public static List findAllByOwnerAndTarget( TransactionManager tzm, Unit oOwner, DSViewServer oTarget ) throws SQLException 
		{
		return( findAll( tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}
		
	/**
	 * @param oOwner Unit -Owner
	 * @param oTarget DSViewServer -Target
	 * @return list of entity objects
     * @throws SQLException if errors happens
	 */
	public static List findAllByOwnerAndTarget( Unit oOwner, DSViewServer oTarget ) throws SQLException
		{
		return( findAll( "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
				new Long( oOwner == null ? -1 : oOwner.getOid() ), 
				new Long( oTarget == null ? -1 : oTarget.getOid() ) 
				} ) );
		}

}
