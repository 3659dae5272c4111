package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.dsview.event.ModelEventManager;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.db.ModelEventPropogater;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.sf.ehcache.CacheManager;

import org.hibernate.StaleObjectStateException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table( name = "AVOCENTDATABASE.Local_Scheduled_Tasks_Info")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=30)
@DiscriminatorValue("AbstractLocalScheduledTaskInfo")
public abstract class AbstractLocalScheduledTaskInfo extends BaseModelBean
{
    @Inject
    protected static TransactionManager tranz;

    @Inject
    @Transient
    protected TransactionManager transaction;

    /**
     * Static OID NULL.
     */
    public static final long OID_NULL = -1L;

    /**
     * The true and false values are the reverse of the usual 1/0 convention. They must match what
     * is stored in boolean byte columns.
     */
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;

    private static final ArrayList m_alListeners;
    private static final boolean POOL_BEANS;


    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
	public static final String SQL_TASKID = "m_lTaskId";
	public static final String SQL_LASTEXECUTION = "m_lLastExecution";


	public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
	public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";

    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";

	public static final String WHERE_TASK_ID = "m_lTaskId = ?";
	public static final String WHERE_LAST_EXECUTION_BEFORE = "m_lLastExecution < ?";
	public static final String WHERE_LASTEXECUTION_AFTER = "m_lLastExecution > ?";
	public static final String WHERE_LASTEXECUTION = "m_lLastExecution = ?";

    private static DSViewLinkedCacheV2<Long,LocalScheduledTaskInfo> m_lhmPKCache;
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    @Id
    @GeneratedValue(generator="dsviewSequenceGenerator")
    @GenericGenerator(
            name="dsviewSequenceGenerator",
            strategy="com.valtarex.dsview.common.DSViewSequenceGenerator",
            parameters = {
                @Parameter(name="sequence", value = "AVOCENTDATABASE.oid_seq"),
                @Parameter(name="unsaved-value", value = "-1")})
    @Column(name="oid")
    protected long m_lOid = -1L;
    
    /**
     * Holds epoch milliseconds. It is set at construction and refreshed only by the update path in
     * save().
     */
    @Column(name="timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    @Column(name="task_id")
    protected Long m_lTaskId = -1L;

    /**
     * Long.MIN_VALUE means "never executed". populateBean also maps a null column to this value.
     */
    @Column(name="last_execution")
    protected Long m_lLastExecution = Long.MIN_VALUE;

    static
    {

        // register this "interest" class with the event manager
        ModelEventManager.getInstance().addModelListener(AbstractLocalScheduledTaskInfo.class);

        // setup the listeners list
        m_alListeners = new ArrayList();

        // initialize the POOL_BEANS value
        boolean bPool = true;

        // POOL_BEANS is true only when LocalScheduledTaskInfo declares no instance fields.
        Field[] fields= LocalScheduledTaskInfo.class.getDeclaredFields();
        for(int i=0; i<fields.length; i++)
        {
            // check if the field is static
            if(!Modifier.isStatic(fields[i].getModifiers()))
            {
                bPool = false;
            }
        }

        // assign the pool value
        POOL_BEANS = bPool;
    m_lhmPKCache = new DSViewLinkedCacheV2<Long, LocalScheduledTaskInfo>("LocalScheduledTaskInfo",CacheManager.getInstance());
    m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("LocalScheduledTaskInfo.FindKey",CacheManager.getInstance());
    }
    
    @Override
    public long getOid()
    {
        return m_lOid;
    }

    public void setOid(long lOid) 
    {
        m_lOid = lOid;
    }
    
    public Date getLastModified()
    {
        return new Date(m_lLastModified);
    }
    
    public long getTaskId()
    {
        return m_lTaskId;
    }

    public void setTaskId(long lTaskId)
    {
        // -1 is the "unset" marker that save() rejects, so it cannot be set explicitly.
        if (lTaskId == -1L) {
            throw new IllegalArgumentException("TaskId cannot be OID_NULL.");
        }

        m_lTaskId = lTaskId;
    }
    
    public Date getLastExecution()
    {
        // Long.MIN_VALUE is the stored "no execution yet" marker, and callers receive it as null.
        if (m_lLastExecution == Long.MIN_VALUE) {
            return null;
        }

        return new Date(m_lLastExecution);
    }

    public void setLastExecution(Date dLastExecution)
    {
        // Null is rejected up front, so the else branch below is never reached. The Long.MIN_VALUE
        // "never executed" marker can only come from the default or from a null column.
        if (dLastExecution == null) {
            throw new IllegalArgumentException("LastExecution cannot be null.");
        }

        if (dLastExecution != null)
        {
            m_lLastExecution = dLastExecution.getTime();
        }
        else
        {
            m_lLastExecution = Long.MIN_VALUE;
        }
    }
    
    public ScheduledTask getTask(TransactionManager tzm) throws SQLException
    {
        return ScheduledTask.find(tzm, m_lTaskId.longValue());
    }

    public ScheduledTask getTask() throws SQLException
    {
        return ScheduledTask.find(m_lTaskId.longValue());    
    }

    public void setTask(ScheduledTask dbBean)
    {
        if (dbBean == null) {
            throw new IllegalArgumentException("ScheduledTask cannot be null.");
        }

        // After the null check above, dbBean is never null, so lOid is always the task's own OID.
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();

        // sanity checks

        // 1)  cannot be persistent while linked to non-persistent object
        if ((dbBean != null) && (lOid == OID_NULL)) {
            // An unsaved task still has OID_NULL and cannot be referenced as a foreign key.
            throw new IllegalArgumentException("ScheduledTask must exist in the database to be assigned as a foreign key");
        }

        m_lTaskId = lOid;
    }

    @SuppressWarnings("finally")
	public void save() throws SQLException
    {
        // The transaction is begun both here and in save(tzm), which relies on the manager nesting
        // begin/end calls.
        try {
            transaction.begin();
            save(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            
            if (ex instanceof SQLException) {
            	throw (SQLException) ex;
            } else {
                throw new SQLException("Error save: " + ex.getMessage(), ex) ;
            }

        } finally {
        	transaction.end();
        }
    }

    @SuppressWarnings("finally")
	public void save(TransactionManager tzm) throws SQLException
    {

        // m_lTaskId is a Long, so this compares by unboxing, and -1 means "unset", as in the field
        // default.
        if (m_lTaskId == OID_NULL) {
            throw new java.lang.IllegalArgumentException("TaskId cannot be null.");
        }

        // Long.MIN_VALUE marks "never executed" and is stored instead of null; a save requires a
        // real execution time.
        if (m_lLastExecution == Long.MIN_VALUE) {
            throw new java.lang.IllegalArgumentException("LastExecution cannot be null.");
        }

        long lOid = m_lOid;
        
        try {
            tzm.begin();
			EntityManager em = tzm.getEntityManager();
			// OID_NULL means the row has never been persisted, so the save is an insert and the id
			// comes from the sequence generator.
			if (lOid == OID_NULL) {
				// INSERT - JPA
				em.persist(this);

				tzm.getEntityManagerWrapper().setMustFlush(true);

			} else {
				// use the cached (database version) to access the version
				// number for optimistic concurrency

				LocalScheduledTaskInfo cache = em.find(LocalScheduledTaskInfo.class, m_lOid);
				// The version is taken from a refreshed database copy so that the optimistic-lock
				// check compares against the current row. When the row is gone, the update is
				// skipped silently and no exception is thrown.
				if (cache != null) {
					em.refresh(cache);
					setVersion(cache.getTableVersion());
					// UPDATE - JPA
					m_lLastModified = System.currentTimeMillis();
					em.merge(this);
					tzm.getEntityManagerWrapper().setMustFlush(true);
				}
			}

        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error save: " + ex.getMessage(), ex);
            }
        } finally {
        	tzm.end();
        }

        // set our oid to the local var
        m_lOid = getOid();
    }

                
    /**
     * returns a copy of this bean without an assigned OID.
     */
    public LocalScheduledTaskInfo copy()
    {
        AbstractLocalScheduledTaskInfo dbBean = this.trueCopy();

        if (dbBean == null) {
            return null;
        }

        // reset the OID
        dbBean.m_lOid = -1;
            
        return (LocalScheduledTaskInfo) dbBean;
    }
            
    /**
     * This method should be used to refresh the data of the object after a 
     * save() and related SQL issues.  This is best used to return an object in
     * a reliable state of which the data accurately represents the database.
     */
    public LocalScheduledTaskInfo refresh() throws SQLException
    {
        return LocalScheduledTaskInfo.find(m_lOid);
    }

    /**
     * This method should be used to refresh the data of the object after a 
     * save() and related SQL issues.  This is best used to return an object in
     * a reliable state of which the data accurately represents the database.
     * @param tzm
     */
    public LocalScheduledTaskInfo refresh(TransactionManager tzm) throws SQLException
    {
        return LocalScheduledTaskInfo.find(tzm, m_lOid);
    }

	@SuppressWarnings("finally")
	public int delete() throws SQLException {
		try {
			transaction.begin();
			return delete(transaction);
		} catch (Exception ex) {
			transaction.setRollbackOnly();
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error delete: " + ex.getMessage(), ex);
			}
		} finally {
			transaction.end(); 
		}
	}

	@SuppressWarnings("finally")
	public int delete(TransactionManager tzm) throws SQLException {
		// bean has to exist in the database to perform this operation
		if (m_lOid == OID_NULL) {
			throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		}

		LocalScheduledTaskInfo entityBean = null;

		try {
			tzm.begin();

			EntityManager em = tzm.getEntityManager();

			// find entity by id to delete
			try {
				entityBean = em.find(LocalScheduledTaskInfo.class, m_lOid);
			} catch (Exception e) {
				// A lookup failure is logged and rethrown.
				Trace.logInfo(LocalScheduledTaskInfo.class.getSimpleName() + ":findEntity", e.getMessage());
				throw e;
			}

			if (entityBean == null) {
				return 0;
			} else {
				// Tell the database to delete
				em.remove(em.merge(entityBean));
				// The PK cache entry is dropped right away rather than waiting for the listener
				// event.
				m_lhmPKCache.remove(entityBean.getOid());
				tzm.getEntityManagerWrapper().setMustFlush(true);
				return 1;
			}

		} catch (Exception ex) {
			tzm.setRollbackOnly();
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
			}
		} finally {
			tzm.end();
		}
	}

    /**
     * This method generates the OID (primary key) for the table which is used
     * when an object is to be saved to the database.
     * @param tzm
     * @return long
     * @throws SQLException
     */
    protected long generateOid(TransactionManager tzm) throws SQLException
    {
    	try {
    		return DbUtil.getNextId(tzm, "avocentdatabase.Local_Scheduled_Tasks_Info");
    	} catch (Exception ex) {
    		if (ex instanceof SQLException) {
    			throw (SQLException) ex;
    		} else {
    			throw new SQLException("Error generating OID: " + ex.getMessage(), ex) ;
    		}
    	}
    }

	/**
	 * finds an instance of LocalScheduledTaskInfo by OID.
	 * 
	 * @param lOid the OID to find an instance of.
	 * @return an instance of LocalScheduledTaskInfo by OID or null if OID does not exist.
	 * @throws SQLException
	 */
	public static LocalScheduledTaskInfo find(long lOid) throws SQLException {
		// use the presistent find method
		try {
			// return a READ ONLY object
			try {
				return find(tranz, lOid);
			} catch (Exception ex) {
				if (ex instanceof SQLException) {
					throw (SQLException) ex;
				} else {
					throw new SQLException("Error find OID: " + ex.getMessage(), ex);
				}
			}
		} finally {
			;
		}
	}

	/**
	 * finds an instance of LocalScheduledTaskInfo by OID.
	 * 
	 * @param lOid the OID to find an instance of.
	 * @return an instance of LocalScheduledTaskInfo by OID or null if OID does not exist.
	 * @throws SQLException
	 */
	public static LocalScheduledTaskInfo find(TransactionManager tzm, long lOid) throws SQLException {
		Long l = new Long(lOid);
		LocalScheduledTaskInfo tb = null;
		EntityManager em = tzm.getEntityManager();

		try {

			// check the cache
			if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
					&& m_lhmPKCache.getSize() > 0) {
				tb = m_lhmPKCache.get(l);
			}
			List ls = null;
			if (tb == null) {
				Query query = em.createQuery(" FROM LocalScheduledTaskInfo " + "WHERE " + WHERE_OID + " ");
				query.setParameter(1, lOid);
				query.setHint("org.hibernate.readonly", true);
				ls = query.getResultList();
				// Returns null when the OID has no row. The clone below is made only for a found
				// row.
				if (ls == null) {
					return null;
				}
				if (ls.size() <= 0) {
					return null;
				}

				// OIDs are unique, so the loop leaves tb as the single matching row.
				for (Iterator iterator = ls.iterator(); iterator.hasNext();) {
					tb = (LocalScheduledTaskInfo) iterator.next();

					tb = populateBean(tb);

					// There is a weird issue with the model beans in the cache in that they do not have any of the models/fields set
					// Setting the transaction manager in the model bean, so that jpa will then set the transaction manager field.
					if (tb.transaction == null) {
						tb.transaction = GlobalInjectService.getService(TransactionManager.class);
					}
				}
			}
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException("Error findAll: " + ex.getMessage(), ex);
			}
		} finally {
		}
		// Callers always get a clone, so changes they make do not reach the cached instance.
		return tb.trueCopy();
	}

	/**
	 * finds all instances of LocalScheduledTaskInfo (immutable bean instances loaded).
	 * 
	 * @return instances of LocalScheduledTaskInfo or null
	 * @throws SQLException
	 */
	public static List findAll() throws SQLException {
		try {
			try {
				return findAll(tranz);
			} catch (Exception ex) {
				if (ex instanceof SQLException) {
					throw (SQLException) ex;
				} else {
					throw new SQLException("Error findAll: " + ex.getMessage(), ex);
				}
			}
		} finally {
			;
		}
	}

    /**
     * finds all instances of LocalScheduledTaskInfo (immutable bean instances loaded).
     *
     * @param tzm
     * @return instances of LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    public static List findAll(TransactionManager tzm) throws SQLException
    {
        return findAll(tzm, null, null);
    }

    /**
     *
     * finds all instances of LocalScheduledTaskInfo using WHERE clause and
     * parameters provided (immutable bean instances loaded).
     *
     * NOTE:  No filtering is done for this method.
     *
     * @param szWhere where clause that includes PreparedStatement placeholders.
     * @param oVars parameters to be used with the where clause
     * @return instances LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    public static List findAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            try
            {
                return findAll(tranz, szWhere, oVars);
            }
            catch (Exception ex) {
                    if (ex instanceof SQLException) {
                            throw (SQLException)ex;
                    } else {
                            throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex) ;
                    }
            }
        }
        finally
        {
        	;
        }
    }

    /**
     *
     * finds all instances of LocalScheduledTaskInfo using WHERE clause and
     * parameters provided (immutable bean instances loaded).
     *
     * NOTE:  No filtering is done for this method.
     *
     * @param tzm
     * @param szWhere where clause that includes PreparedStatement placeholders.
     * @param oVars parameters to be used with the where clause
     * @return instances LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        return findAll(tzm, szWhere, oVars, null);
    }

    /**
     *
     * finds all instances of LocalScheduledTaskInfo using WHERE clause, parameters provided,
     * and a filter (immutable bean instances loaded).
     *
     * @param szWhere where clause that includes PreparedStatement placeholders.
     * @param oVars parameters to be used with the where clause
     * @param filter the filter which is used in determining if the bean is to be included in the list
     * @return instances LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            try
            {
                return findAll(tranz, szWhere, oVars, filter);
            }
            catch (Exception ex) {
                    if (ex instanceof SQLException) {
                            throw (SQLException)ex;
                    } else {
                            throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex) ;
                    }
            }
        }
        finally
        {
        	;
        }
    }

	/**
	 * finds all instances of LocalScheduledTaskInfo using WHERE clause, parameters provided,
	 * and a filter (immutable bean instances loaded).
	 * 
	 * @param tzm
	 * @param szWhere where clause that includes PreparedStatement placeholders.
	 * @param oVars parameters to be used with the where clause
	 * @param filter the filter which is used in determining if the bean is to be included in the list
	 * @return instances LocalScheduledTaskInfo or null
	 * @throws SQLException
	 */
	@SuppressWarnings("finally")
	public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
			throws SQLException {
		ArrayList al = new ArrayList();
		Query query = null;
		List<LocalScheduledTaskInfo> lsLocalScheduledTaskInfo = null;
		List<Long> oidList = null;
		Iterator tmpRs = null;
		LocalScheduledTaskInfo obj = null;
		Iterator rs = null;
		boolean incremantalSelect = false;
		boolean ifQueryFromDB = false;

		FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

		// Cache lookups apply only when there is no filter or a QueryFilter is given. Other
		// filters, such as DeletionFilter, must see every database row.
		if (filter == null || filter instanceof QueryFilter) {
			try {
				if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
						&& m_lhmPKCache.getSize() > 0) {

					FindKey ofk = m_lhmFindCache.getOriginalKey(fk);

					// A cached OID list is used only when its key is not marked dirty. If any oid
					// has left the PK cache, the partial result is dropped and the database is
					// queried.
					if (ofk != null && !ofk.isMultiFindKeyDirty()) {
						oidList = m_lhmFindCache.get(ofk);
						if (oidList != null && !oidList.isEmpty() == true) {

							// Found the OID list, now we build the cacheRs
							lsLocalScheduledTaskInfo = new ArrayList<LocalScheduledTaskInfo>();

							for (Long item : oidList) {
								LocalScheduledTaskInfo value = m_lhmPKCache.get(item);
								if (value != null) {
									lsLocalScheduledTaskInfo.add(value);
								} else {
									lsLocalScheduledTaskInfo.clear();
									break;
								}
							}

							Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":findAll from FindKey",
									" ----Cache Record Size: { " + lsLocalScheduledTaskInfo.size() + " }");
						}

					} else {
						// If the cache is small, just query and post the results
						if (m_lhmPKCache.getSize() < 200000) {
							lsLocalScheduledTaskInfo = m_lhmPKCache.query(szWhere, oVars);
							if (lsLocalScheduledTaskInfo != null && !lsLocalScheduledTaskInfo.isEmpty()) {
								Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":findAll from Cache",
										" ----Cache Record Size: { " + lsLocalScheduledTaskInfo.size() + " }");
							}
						}
					}
				}
			} catch (Exception ex) {
				Trace.logError(LocalScheduledTaskInfo.class.getSimpleName() + ".find from cache", ex.getMessage(), ex);
			}
		}

		// filter is instance of deletion filter and class is audit log entry do incremental select
		if ((filter instanceof DeletionFilter
				&& LocalScheduledTaskInfo.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))) {
			incremantalSelect = true;
		}

		try {
			// The database is queried only when the cache produced nothing. An empty cache result
			// is treated as a miss, not as "no rows".
			if (lsLocalScheduledTaskInfo == null || lsLocalScheduledTaskInfo.isEmpty()) {

				EntityManager em = tzm.getEntityManager();

				if (szWhere != null && szWhere.trim().length() != 0) {
					Map tp = convert(szWhere, oVars);
					if (tp != null) {
						szWhere = "" + tp.get(0);
						oVars = tp.get(1);
					}
					query = em.createQuery("FROM LocalScheduledTaskInfo " + "WHERE " + szWhere);
				} else {
					query = em.createQuery("FROM LocalScheduledTaskInfo");
				}

				if (query == null) {
					return null;
				}

				bindVars(query, oVars);
				if (incremantalSelect) {
					query.setMaxResults(100);
				}
				query.setHint("org.hibernate.readonly", true);
				ifQueryFromDB = true;
				lsLocalScheduledTaskInfo = query.getResultList();
				if (lsLocalScheduledTaskInfo != null) {
					Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":findAll from db",
							" ----DB Record Size: { " + lsLocalScheduledTaskInfo.size() + " }");
				}
			}

			oidList = new ArrayList<Long>();

			// The do/while runs more than once only when incremantalSelect is set. The flag is
			// cleared after the first pass, so every path makes a single pass.
			do {

				// COPY the result set for looping over previously
				rs = lsLocalScheduledTaskInfo.iterator();

				while (rs.hasNext()) {
					// copy the result set to a temp

					tmpRs = rs;
					// tmpRs was just assigned from rs, so this branch is always taken and only
					// reassigns rs to itself.
					if (tmpRs != null) {
						// copy to original result set object
						rs = tmpRs;
						tmpRs = null;
					} else if (!rs.hasNext()) {
						// db result set iteration is over this time
						break;
					}
					if (ifQueryFromDB) {
						obj = populateBean((LocalScheduledTaskInfo) rs.next());
					} else {
						obj = ((LocalScheduledTaskInfo) rs.next()).trueCopy();
					}

					if (obj == null) {
						obj = GlobalInjectService.getService(LocalScheduledTaskInfo.class);
					} else // There is a weird issue with the model beans in the cache in that they do not have any of the models/fields set
					if (obj.transaction == null) {
						// Setting the transaction manager in the model bean, so that jpa will then set the transaction manager field.
						obj.transaction = GlobalInjectService.getService(TransactionManager.class);
					}

					// Without a filter every row is kept, and its OID is recorded for the find
					// cache.
					if (filter == null) {
						// accept the object and continue
						al.add(obj);
						oidList.add(obj.getOid());
						obj = null;
						continue;
					} else {
						int nFilter = filter.filter(obj);
						switch (nFilter) {
						case FILTER_KEEP_CONTINUE:
							// accept the object and continue
							al.add(obj);
							// collect the oidList
							oidList.add(obj.getOid());
							obj = null;
							continue;
						// KEEP_STOP adds the object and records its OID, and it falls to the
						// break below, which ends the loop.
						case FILTER_KEEP_STOP:
							// accept this object and stop
							// Save off the last element retrieved because it could contain buffered data that needs to be returned
							al.add(obj);
							oidList.add(obj.getOid());
							obj = null;
							break;
						// SKIP_CONTINUE is what DeletionFilter returns, so deleteAll walks the
						// whole result set and leaves al empty.
						case FILTER_SKIP_CONTINUE:
							// skip the object and continue
							// and clear the last object and continue
							continue;
						case FILTER_SKIP_STOP:
							// skip the object and stop
							break;
						default:
							// any other value continues the find
							continue;
						}
					}
					break;

				}

				if (incremantalSelect) {
					incremantalSelect = false;
				}

			} while (incremantalSelect);

			// Only unfiltered or QueryFilter results are cached, keyed by the where clause and
			// values. A DeletionFilter run is never cached, because its list would not match the
			// key.
			if (dbEvent == DBEventType.Initialized && m_lhmFindCache.isDisabled() == false
					&& (filter == null || filter instanceof QueryFilter)) {
				// populates the FindKey cache with the found items which are then invalidated by Table Operations
				// [INSERT UPDATE and DELTE] on matching Table elements defined in method invalidate().
				m_lhmFindCache.put(fk, oidList);
			}

			return al;
		} catch (Exception ex) {
			// determine if the exception is a SQLException
			// otherwise wrap it in a SQLException
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
			} else {
				throw new SQLException(
						"Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
			}
		} finally {
			// The persistence context is cleared after each findAll so that the read-only entities
			// loaded here are not kept attached.
			tzm.getEntityManager().clear();
		}
	}

    /**
     * finds all instances LocalScheduledTaskInfo using task_id (immutable bean instances loaded).
     * 
     * @param tzm
     * @param lForeignOid the foreign OID to be used for the find 
     * @return instances of LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
	public static List findAllByTaskId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return findAll(tzm, WHERE_TASK_ID, new Long(lForeignOid));
    }
        
    /**
     * finds all instances LocalScheduledTaskInfo using task_id (immutable bean instances loaded).
     * 
      * @param lForeignOid the foreign OID to be used for the find 
     * @return instances LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
	public static List findAllByTaskId(long lForeignOid) throws SQLException
    {
        return findAll(WHERE_TASK_ID, new Long(lForeignOid));            
    }
        
    /**
     * finds all instances LocalScheduledTaskInfo using LocalScheduledTaskInfo.task_id as the FK object (immutable bean instances loaded).
     * 
     * @param tzm
     * @param oTask the foreign key object to be used for the find 
     * @return instances LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
	public static List findAllByTask(TransactionManager tzm, ScheduledTask oTask) throws SQLException
    {
        return findAll(tzm, WHERE_TASK_ID, new Object[] {new Long(oTask == null ? OID_NULL : oTask.getOid())});
    }
        
    /**
     * finds all instances LocalScheduledTaskInfo using LocalScheduledTaskInfo.task_id as the FK object (immutable bean instances loaded).
     * 
     * @param oTask the foreign key object to be used for the find 
     * @return instances of LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
		public static List findAllByTask(ScheduledTask oTask) throws SQLException
    {
        return findAll(WHERE_TASK_ID, new Object[] {new Long(oTask == null ? OID_NULL : oTask.getOid())});            
    }
    
    /**
     * finds an instance LocalScheduledTaskInfo without a where clause.
     *
     * @param tzm
     * @return an instance LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
		public static LocalScheduledTaskInfo find(TransactionManager tzm) throws SQLException
    {
        return find(tzm, null, null);
    }

    /**
     * finds an instance LocalScheduledTaskInfo without a where clause.
     *
     * @return an instance LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
    public static LocalScheduledTaskInfo find() throws SQLException
    {
        return find(null, null);
    }

        /**
             * finds an instance LocalScheduledTaskInfo using WHERE clause and
         * parameters provided.
         * 
         * @param szWhere where clause that includes PreparedStatement placeholders.
         * @param oVars parameters to be used with the where clause
         * @return an instance of LocalScheduledTaskInfo or null
         * @throws SQLException
         */
        @SuppressWarnings("rawtypes")
      public static LocalScheduledTaskInfo find(String szWhere, Object oVars) throws SQLException
        {
            try
            {
                try
                {
                    return find(tranz, szWhere, oVars);
                }
                catch (Exception ex) {
                        if (ex instanceof SQLException) {
                                throw (SQLException)ex;
                        } else {
                                throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex) ;
                        }
                }
            }
            finally
            {
                ;
            }
        }

        /**
         * finds an instance LocalScheduledTaskInfo using WHERE clause and
         * parameters provided.
         * 
         * @param tzm
         * @param szWhere where clause that includes PreparedStatement placeholders.
         * @param oVars parameters to be used with the where clause 
         * @return an instance of LocalScheduledTaskInfo or null
         * @throws SQLException
         */
        @SuppressWarnings("rawtypes")
      public static LocalScheduledTaskInfo find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
        {
            return find(tzm, szWhere, oVars, null);
        }

    /**
     * finds an instance LocalScheduledTaskInfo using WHERE clause,
     * parameters provided and a filter.
     *
     * @param szWhere where clause that includes PreparedStatement placeholders.
     * @param oVars parameters to be used with the where clause
     * @param filter a filter used to filter out unwanted objects
     * from results
     * @return an instance of LocalScheduledTaskInfo or null
     * @throws SQLException
     */
    @SuppressWarnings("rawtypes")
    public static LocalScheduledTaskInfo find(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            try
            {
                return find(tranz, szWhere, oVars, filter);
            }
            catch (Exception ex) {
                    if (ex instanceof SQLException) {
                            throw (SQLException)ex;
                    } else {
                            throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex) ;
                    }
            }
        }
        finally
        {
        	;
        }
    }

        /**
             * finds an instance LocalScheduledTaskInfo using WHERE clause,
         * parameters provided and a filter. Returns the first accepted
         * record, and null if the filter returns FILTER_SKIP_STOP.
         * 
         * @param tzm
         * @param szWhere where clause that includes PreparedStatement placeholders.
         * @param oVars parameters to be used with the where clause
         * @param filter a filter used to filter out unwanted objects
         * from results
             * @return an instance of LocalScheduledTaskInfo or null
         * @throws SQLException
         */
        @SuppressWarnings("rawtypes")
      public static LocalScheduledTaskInfo find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException
        {
            EntityManager em = null;
            Query query = null;
            List<Long> oidList = null;
            List<LocalScheduledTaskInfo> lsLocalScheduledTaskInfo = null;
            FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
            // The single-row cache path is taken only when no filter is given, so a filtered find
            // always checks each row.
            if (filter == null && dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
			&& m_lhmPKCache.getSize() > 0 )
			{

            	oidList = m_lhmFindCache.get(fk);
            	if (oidList != null && oidList.isEmpty() == false)
            	{
        			Long lOid = oidList.get(0);
        			// The cached OID is a Long and this compares it with a long constant, which
        			// unboxes it, so this is a value comparison.
        			if(lOid != OID_NULL )
					{
        				LocalScheduledTaskInfo obj = m_lhmPKCache.get(lOid);
        				if (obj != null)
            			{
            				Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":find from FindKey", " ----OID: { " + lOid + " }");
							obj = obj.trueCopy();
							if (obj != null)
							{
								return obj;
							}
						}
					}
				} else {
					try {
						// The single-find cache query runs only while the PK cache holds fewer
						// than 6000 entries. findAll uses 200000.
						if ( m_lhmPKCache.getSize() < 6000 )
						{
							lsLocalScheduledTaskInfo = m_lhmPKCache.query(szWhere, oVars);
							if (lsLocalScheduledTaskInfo != null && lsLocalScheduledTaskInfo.isEmpty() == false)
							{
								Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":find from Cache", " ----Cache Record Size: { " + lsLocalScheduledTaskInfo.size() + " }");
							}
						}
					}
					catch (Exception ex){
						Trace.logError(LocalScheduledTaskInfo.class.getSimpleName() + ".find from cache", ex.getMessage(), ex);
					}
				}
			}
			LocalScheduledTaskInfo obj = null;
			try
			{
				if (lsLocalScheduledTaskInfo != null && lsLocalScheduledTaskInfo.isEmpty() == false) {

				}
				else
				{
				em = tzm.getEntityManager();

				if (szWhere != null && szWhere.trim().length() != 0)
					{
					Map tp = convert(szWhere, oVars);
					if(tp != null){
						szWhere = "" + tp.get(0) ;
						oVars = tp.get(1) ;
						}
					query = em.createQuery("FROM LocalScheduledTaskInfo " + "WHERE " + szWhere);
					} else {
					query = em.createQuery("FROM LocalScheduledTaskInfo");
				}

				bindVars(query, oVars);

				query.setHint("org.hibernate.readonly", true);
				lsLocalScheduledTaskInfo = query.getResultList();
				}

				// Returns a copy of the first row the filter accepts. KEEP_CONTINUE and KEEP_STOP
				// both accept it, and a filter value outside 0..3 also accepts it.
				for (Iterator it = lsLocalScheduledTaskInfo.iterator(); it.hasNext();)
				{
				obj = populateBean((LocalScheduledTaskInfo) it.next());

					if (obj == null) {
						obj = GlobalInjectService.getService(LocalScheduledTaskInfo.class);
					} else // There is a weird issue with the model beans in the cache in that they do not have any of the models/fields set
					if (obj.transaction == null) {
						// Setting the transaction manager in the model bean, so that jpa will then set the transaction manager field.
						obj.transaction = GlobalInjectService.getService(TransactionManager.class);
					}

					if (null != filter)
					{
						int nFilter = filter.filter(obj);
						switch (nFilter)
						{
							case FILTER_KEEP_CONTINUE:
								// accept the object and continue
								break;
							case FILTER_KEEP_STOP:
								// accept this object and stop
								// Save off the last element retrieved because it could contain buffered data that needs to be returned
								break;
							case FILTER_SKIP_CONTINUE:
								// skip the object and continue
								continue;
							// SKIP_STOP ends the search with null, even if a later row would
							// match.
							case FILTER_SKIP_STOP:
								// skip the object and stop
								return null;
						}
					}

					Long lOid = new Long(obj.getOid());

					// The find cache stores a one-element list for single finds, and the key type
					// is Single, which keeps it apart from findAll keys.
					oidList = new ArrayList<Long>();
					oidList.add(lOid);
					// cache the found OID only when no filter is used
					if (dbEvent == DBEventType.Initialized && m_lhmFindCache.isDisabled() == false
							&& filter == null) {
						// populates the FindKey cache with the found items which are then invalidated by Table Operations
						// [INSERT UPDATE and DELTE] on matching Table elements defined in method invalidate().
						m_lhmFindCache.put(fk, oidList);
					}

					return obj.trueCopy();
				}

			}
			catch (Exception ex) {
				throw new SQLException("Error find( TransactionManager , String , Object , Filter ): "
					+ ex.getMessage(), ex);
			}
			finally {
	        	;
			}
			// Reached when there are no rows or the filter skipped every row.
			return null;
    }


    /**
             * finds an instance LocalScheduledTaskInfo using task_id.
         * 
         * @param tzm
         * @param lForeignOid the foreign OID to be used for the find
         * @return an instance of LocalScheduledTaskInfo or null
         * @throws SQLException
         */
        @SuppressWarnings("rawtypes")
      public static LocalScheduledTaskInfo findByTaskId(TransactionManager tzm, long lForeignOid) throws SQLException
        {
            return find(tzm, WHERE_TASK_ID, new Long(lForeignOid));
        }
        
        /**
             * finds an instance LocalScheduledTaskInfo using task_id.
         * 
                 * @param lForeignOid the foreign OID to be used for the find
         * @return an instance of LocalScheduledTaskInfo or null
         * @throws SQLException
         */
        @SuppressWarnings("rawtypes")
      public static LocalScheduledTaskInfo findByTaskId(long lForeignOid) throws SQLException
        {
            return find(WHERE_TASK_ID, new Long(lForeignOid));            
        }

        /**
             * finds an instance LocalScheduledTaskInfo using LocalScheduledTaskInfo.task_id as the FK object.
         * 
         * @param tzm
                 * @param oTask the foreign key object to be used for the find
         * @return an instance of LocalScheduledTaskInfo or null
         * @throws SQLException
         */
        @SuppressWarnings("rawtypes")
      public static LocalScheduledTaskInfo findByTask(TransactionManager tzm, ScheduledTask oTask) throws SQLException
        {
            return find(tzm, WHERE_TASK_ID, new Object[] {new Long(oTask == null ? OID_NULL : oTask.getOid())});
        }
        
        /**
             * finds an instance LocalScheduledTaskInfo using LocalScheduledTaskInfo.task_id as the FK object.
         * @param oTask the foreign key object to be used for the find
         *
         * @return an instance of LocalScheduledTaskInfo or null
         * @throws SQLException
         */
        @SuppressWarnings("rawtypes")
      public static LocalScheduledTaskInfo findByTask(ScheduledTask oTask) throws SQLException
        {
            return find(WHERE_TASK_ID, new Object[] {new Long(oTask == null ? OID_NULL : oTask.getOid())});            
        }

    /**
     * performs a simple count on the table.
     *
     * @param tzm
     * @return number of records in table
     * @throws SQLException
     */
    public static int count(TransactionManager tzm) throws SQLException
    {
        return count(tzm, null, null);
    }

    /**
     * performs a simple count on the table.
     * 
     * @return number of records in table
     * @throws SQLException
     */
    public static int count() throws SQLException
    {
        return count(null, null);
    }

    /**
     * performs a simple count on the table using a where clause.
     *
     * @param szWhere where clause that includes PreparedStatement placeholders. 
     * @param oVars parameters to be used with the where clause 
     * @return number of records in table
     * @throws SQLException
     */
    public static int count(String szWhere, Object oVars) throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }

    /**
     * performs a simple count on the table using a where clause and parameters.
     * 
     * @param tzm
     * @param szWhere where clause that includes PreparedStatement placeholders.
     * @param oVars parameters to be used with the where clause 
     * @return number of records in table
     * @throws SQLException
     */
	@SuppressWarnings("rawtypes")
	public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException 
	{
		Query query = null;
		List queryResult = null;
		List<Long> oidList = null;
		List<LocalScheduledTaskInfo> lsLocalScheduledTaskInfo = null;
		int recordCount = 0;

		FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
		
		if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false 
				&& m_lhmPKCache.getSize() > 0 ) {
			
			FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
			
			// A clean cached OID list gives the count without a query. An empty cached list falls
			// through to the database.
			if (ofk != null && !ofk.isMultiFindKeyDirty()) {
				oidList = m_lhmFindCache.get(ofk);
				if (oidList != null && oidList.isEmpty() == false) {
					
                    Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
					return oidList.size();
				}

			} else {
				
				if ( m_lhmPKCache.getSize() < 6000 )
				{
					try {
						lsLocalScheduledTaskInfo = m_lhmPKCache.query(szWhere, oVars);
						if (lsLocalScheduledTaskInfo != null && lsLocalScheduledTaskInfo.isEmpty() == false) {
							
							oidList = new ArrayList<Long>(100);
							for (Iterator it = lsLocalScheduledTaskInfo.iterator(); it.hasNext();)
							{
								LocalScheduledTaskInfo item = (LocalScheduledTaskInfo) it.next();
								oidList.add(item.getOid());
							}
							// The count's cache fallback also fills the find cache with a Multiple
							// key, so a later findAll with the same clause can use this OID list.
							m_lhmFindCache.put(fk, oidList);
							
							Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
							return lsLocalScheduledTaskInfo.size();
						}
					}
					catch (Exception ex) {
						Trace.logError(LocalScheduledTaskInfo.class.getSimpleName() + ".:count from cache", ex.getMessage(), ex);
					}
				}
			}
		}
		
		try 
		{
			EntityManager em = tzm.getEntityManager();
			
			if (szWhere != null && szWhere.trim().length() != 0) {
				Map tp = convert(szWhere, oVars);
				if(tp != null){
					szWhere = "" + tp.get(0) ;
					oVars = tp.get(1) ;
					}
                query = em.createQuery("SELECT COUNT(*) FROM LocalScheduledTaskInfo " + "WHERE " + szWhere);
			} else {
                query = em.createQuery("SELECT COUNT(*) FROM LocalScheduledTaskInfo");
			}

			bindVars(query, oVars);

			query.setHint("org.hibernate.readonly", true);
			queryResult = query.getResultList();
			
			if (queryResult != null && queryResult.isEmpty() == false) 
			{
				// COUNT(*) comes back as a Long, and parsing its text into an int fails for counts
				// above Integer.MAX_VALUE.
				recordCount = Integer.parseInt(queryResult.get(0).toString());
			}

			return recordCount;
		} 
		catch (Exception ex) {
			// determine if the exception is a SQLException
			// otherwise wrap it in a SQLException
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				
				if (tzm.getRefNO() > 0) {
					tzm.setRollbackOnly();
				}
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			} else {
				throw new SQLException(
						"Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			}
		} finally {
        	;
		}
	}

	/**
	 * performs a simple count on the table using a where clause and parameters.
	 * 
	 * @param lForeignOid the foreign OID to be used for the count
	 * @return number of records in table
	 * @throws SQLException
	 */
	@SuppressWarnings("rawtypes")
	public static int countByTaskId(TransactionManager tzm, long lForeignOid) throws SQLException {
		return count(tzm, WHERE_TASK_ID, new Long(lForeignOid));
	}

	/**
	 * performs a simple count on the table using a where clause and parameters.
	 * 
	 * @param lForeignOid the foreign OID to be used for the count
	 * @return number of records in table
	 * @throws SQLException
	 */
	@SuppressWarnings("rawtypes")
	public static int countByTaskId(long lForeignOid) throws SQLException {
		return count(WHERE_TASK_ID, new Long(lForeignOid));
	}

	/**
	 * performs a simple count on the table using a where clause and parameters.
	 * 
	 * @param tzm
	 * @param oTask the foreign OID to be used for the count
	 * @return number of records in table
	 * @throws SQLException
	 */
	@SuppressWarnings("rawtypes")
	public static int countByTask(TransactionManager tzm, ScheduledTask oTask) throws SQLException {
		return count(tzm, WHERE_TASK_ID, new Object[] { new Long(oTask == null ? OID_NULL : oTask.getOid()) });
	}

	/**
	 * performs a simple count on the table using a where clause and parameters.
	 * 
	 * @param oTask the foreign object to be used for the count
	 * @return number of records in table
	 * @throws SQLException
	 */
	@SuppressWarnings("rawtypes")
	public static int countByTask(ScheduledTask oTask) throws SQLException {
		return count(WHERE_TASK_ID, new Object[] { new Long(oTask == null ? OID_NULL : oTask.getOid()) });
	}
    
    /**
     * deletes a single record from the database.
     *
     * @param lOid the OID of the record to delete
     * @throws SQLException 
     */
    public static int delete(long lOid) throws SQLException
    {
        try 
        {
            tranz.begin();
            return delete(tranz, lOid);
        }
        catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            } else {

                throw new SQLException("Error delete OID: { " + lOid + " } "  + ex.getMessage() , ex) ;
            }
        }
        finally
        {
            tranz.end();
        }
    }
    
    /**
     * deletes a single record from the database.
     *
     * @param tzm
     * @param lOid the OID of the record to delete
     * @throws SQLException 
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException
    {
        // The row is looked up first so that the instance delete and its cache removal run. A
        // missing OID gives 0.
        LocalScheduledTaskInfo dbBean = find(tzm, lOid);
        if (dbBean != null)
        {
            return dbBean.delete(tzm);
        }
        
        return 0;
    }
            
    /**
     * deletes multiple records from the database.
     * 
     * @param szWhere the where clause used to determine which instances to find and delete
     * @param oVars parameters to be used with the where clause
     * @return the number of records deleted
     * @throws SQLException 
     */
    public static int deleteAll(String szWhere, Object oVars) throws SQLException
    {
        try 
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException) {
                throw (SQLException)ex;
            } else {
                throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex) ;
            }
        }
        finally
        {
            tranz.end();
        }
    }
    
    /**
     * deletes multiple records from the database.
     * 
     * @param tzm
     * @param szWhere the where clause used to determine which instances to find and delete
     * @param oVars parameters to be used with the where clause
     * @return the number of records deleted
     * @throws SQLException 
     */
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {

        // The filter deletes each row as findAll visits it and counts the deletions. The returned
        // count is the number of rows deleted, not the number of rows found.
        DeletionFilter df = new DeletionFilter (tzm);
                
        try
        {
            while(true)
            {
                try
                {
                    // perform an entire table scan and delete
                    // when db locked, corruption error resulting, need retry.
                    findAll(tzm, szWhere, oVars, df);
                    
                    break;
                }
                catch(SQLException sqle)
                {
                    // Only SQL state ZZF19 outside an open transaction is retried: inside one the
                    // failure has marked it rollback-only, so a retry could never commit. Rows
                    // deleted before the failure were committed and stay counted.
                    if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
                    {
                        throw sqle;
                    }
                }
            }        


        }
        finally
        {
            ;
        }
            
        return df.getCount();
    }

    /**
     * deletes all records from the database.
     * 
     * @param tzm
     * @return the number of records deleted
     * @throws SQLException 
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException
    {
        return deleteAll(tzm, null, null);
    }

    /**
     * deletes all records from the database.
     * @return the number of records deleted
     * @throws SQLException 
     */
    public static int deleteAll() throws SQLException
    {
        return deleteAll(null, null);
    }
        
        /**
             * deletes multiple instances using the foreignOid provided.
         * 
         * @param tzm
         * @param lForeignOid the foreign OID to be used for the delete 
         * @return the number of records deleted
         * @throws SQLException 
         */
        public static int deleteAllByTaskId(TransactionManager tzm, long lForeignOid) throws SQLException
        {
            return deleteAll(tzm, WHERE_TASK_ID, new Long(lForeignOid));
        }
        
        /**
             * deletes multiple instances using the foreignOid provided.
         * 
                 * @param lForeignOid the foreign OID to be used for the delete 
         * @return the number of records deleted
         * @throws SQLException 
         */
        public static int deleteAllByTaskId(long lForeignOid) throws SQLException
        {
            return deleteAll(WHERE_TASK_ID, new Long(lForeignOid));                        
        }
        
        /**
             * deletes multiple instances using the ScheduledTask provided.
         * 
         * @param tzm
         * @param oTask the foreign object to be used for the delete 
         * @return the number of records deleted
         * @throws SQLException 
         */
        public static int deleteAllByTask(TransactionManager tzm, ScheduledTask oTask) throws SQLException
        {
            return deleteAll(tzm, WHERE_TASK_ID, new Object[] {new Long(oTask == null ? OID_NULL : oTask.getOid())});
        }
        
        /**
             * deletes multiple instances using the ScheduledTask provided.
         * 
                 * @param oTask the foreign object to be used for the delete 
         * @return the number of records deleted
         * @throws SQLException 
         */
        public static int deleteAllByTask(ScheduledTask oTask) throws SQLException
        {
            return deleteAll(WHERE_TASK_ID, new Object[] {new Long(oTask == null ? OID_NULL : oTask.getOid())});                        
        }

    /**
     * invalidates the cache if a DBEvent occurs or Model Bean event is triggered.
     *
     * @param szEvent the event to affect
     * @param modelBean the mLocalScheduledTaskInfobean to be invalidated
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
    {
    LocalScheduledTaskInfo mLocalScheduledTaskInfobean = (LocalScheduledTaskInfo)modelBean;
    // This line reads the bean before the null check below, so a null modelBean throws here.
    if(mLocalScheduledTaskInfobean.transaction == null){
		mLocalScheduledTaskInfobean.transaction = GlobalInjectService.getService(TransactionManager.class);
	}

	// The cache is maintained only while dbEvent is PerformReload or Initialized. In other states
	// it is left stale and the FK notification below still runs.
	LocalScheduledTaskInfo cachedBean = m_lhmPKCache.get(mLocalScheduledTaskInfobean.getOid());
	switch (dbEvent) {
		case PerformReload:
		case Initialized:
			// if they want it (and it exists) and it is inside our LRU list
			if (mLocalScheduledTaskInfobean != null) {
				long lOid = mLocalScheduledTaskInfobean.getOid();

				// we can only cache objects that have an OID assigned to them
				if (lOid != OID_NULL) {
					switch (szEvent) {
						case INSERT:
							m_lhmPKCache.put(lOid, mLocalScheduledTaskInfobean);
							m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
							break;
						case UPDATE:
							// UPDATE removes the entry before putting it back so the entry is
							// refreshed even where put would keep an existing one.
							m_lhmPKCache.remove(lOid);
							m_lhmPKCache.put(lOid, mLocalScheduledTaskInfobean);
							m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
							break;
						case DELETE:
							 //create the findkey list to remove all files listed here where there was a delete detected
							m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
							m_lhmPKCache.remove(lOid);
							break;
						default: // do nothing
							break;
					}
				}
			}
			break;
		default:
			break;
	}

        // get the m_lOid from the model bean
        long bdOid = 0;
		long bdOldScheduledTaskLocalScheduledTaskInfoOid = 0;
		long bdNewScheduledTaskLocalScheduledTaskInfoOid = 0;

        bdOid  = mLocalScheduledTaskInfobean.getOid();
	Long l = new Long(bdOid);
                    
	Trace.logFine(LocalScheduledTaskInfo.class.getSimpleName() + ":invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l  + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
	

    	/** 
         * call foreign key classes and notify them to invalidate (check for relevant changes) in cached object,
    	 * and clear out cached data as appropriate.
    	 */

		// cachedBean is the bean cached before this event, if any, so when a foreign key changes
		// both the old and the new parent's cache are cleared.
		if (cachedBean == null)
		{
			bdOldScheduledTaskLocalScheduledTaskInfoOid = mLocalScheduledTaskInfobean.getTaskId();	
		}
		else
		{
			bdOldScheduledTaskLocalScheduledTaskInfoOid = cachedBean.getTaskId();
		}
	
		bdNewScheduledTaskLocalScheduledTaskInfoOid = mLocalScheduledTaskInfobean.getTaskId();
	
		// task_id is an FK to the ScheduledTask table; notify it to invalidate its cached objects
		ScheduledTask.invalidateCachedRFKLocalScheduledTaskInfo(bdOldScheduledTaskLocalScheduledTaskInfoOid);
	
		// if the FK changed, the new FK has to be invalidated as well
		if (bdNewScheduledTaskLocalScheduledTaskInfoOid != bdOldScheduledTaskLocalScheduledTaskInfoOid)
		{
			ScheduledTask.invalidateCachedRFKLocalScheduledTaskInfo(bdNewScheduledTaskLocalScheduledTaskInfoOid );
		}
	

        // now propogate the model change to other listeners if applicable.
	ModelEventPropogater.propogate(m_alListeners, LocalScheduledTaskInfo.class, bdOid, szEvent.name());

    }
    
	/**
	 * Binds the values to positions 1..n in order, so oVars must already match the numbering
	 * produced by convert(). A single non-array value is treated as a one-element array.
	 */
	private static void bindVars(Query qy, Object oVars) throws SQLException {

		if (oVars == null) {
			return;
		}

		Object[] aoVars;

		if (oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		} else {
			aoVars = new Object[] { oVars };
		}

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
			Object object = aoVars[nIdx];

			// need to cover all cases!
			if (object == null) {
                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
			} else if (object instanceof java.lang.Long) {
				qy.setParameter(nIdx + 1, ((Long) object).longValue());
			} else if (object instanceof java.lang.Integer) {
				qy.setParameter(nIdx + 1, ((Integer) object).intValue());
			} else if (object instanceof java.lang.Float) {
				qy.setParameter(nIdx + 1, ((Float) object).floatValue());
			} else if (object instanceof java.lang.Double) {
				qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
			} else if (object instanceof java.lang.Byte) {
				qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
			} else if (object instanceof java.lang.Short) {
				qy.setParameter(nIdx + 1, ((Short) object).shortValue());
			} else if (object instanceof java.lang.Boolean) {
				// Booleans are stored as bytes, with 0 for true and -1 for false, which is the
				// reverse of the usual convention. Boolean columns must be compared against these
				// byte values.
				qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
			} else if (object instanceof BigDecimal) {
				qy.setParameter(nIdx + 1, (BigDecimal)object);
			} else if (object instanceof byte[]) {
				qy.setParameter(nIdx + 1, (byte[])object);
			} else if (object instanceof java.util.Date) {
				// Dates bind as epoch milliseconds, because the time columns on this entity are
				// longs.
				qy.setParameter(nIdx + 1, ((java.util.Date)object).getTime());
			} else if (object instanceof DbBean) {
				// A bean argument binds as its OID, which lets a FK object be passed directly as
				// the value.
				qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
			} else {
				qy.setParameter(nIdx + 1, object.toString());
			}		
		}
	}
	
	/**
	 * Rewrites a JDBC-style where clause into numbered JPA parameters and returns a map with key 0
	 * holding the new clause and key 1 holding the compacted value array. Returns null when there
	 * are no values, and callers then keep the clause unchanged.
	 */
	private static Map convert(String sWhere, Object oVars){
		if (oVars == null) {
			return null;
		}
		
		// Each "?" gets a "/" after it so that splitting on "/" gives one segment per placeholder.
		// For example "a = ? AND b = ?" splits into "a = ?", " AND b = ?" and "".
		sWhere = sWhere.replace("?", "?/");
		Object[] aoVars;

		if (oVars instanceof Object[]) {
			aoVars = (Object[]) oVars;
		} else {
			aoVars = new Object[] { oVars };
		}
		
		Map tp = new HashMap();
		int j = 0 ;
		String strWhere = "";
		String str = "  ";
		String lastStr = "";
		// When the text holds more placeholders than values, the segment after the last used
		// placeholder is kept as the tail. Splitting on "/" also splits any slash already in the
		// clause, so a clause containing "/" shifts every segment and the tail lookup.
		if(sWhere.split("/").length != aoVars.length){
			lastStr =sWhere.split("/")[aoVars.length] ;
		}
		
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
			Object object = aoVars[nIdx];
			strWhere = sWhere.split("/")[nIdx];
			
			if (object == null) {
				// A null value turns "= ?" into "is null" and binds no parameter, so the following
				// non-null values are renumbered from 1 without gaps.
				str += strWhere.replace("= ?", " is null ") ;
			} else{
				// Non-null values get JPA positional numbering: for values (5, null, 7), "a = ?
				// AND b = ? AND c = ?" becomes "a = ?1 AND b is null AND c = ?2" and binds {5, 7}.
				str += strWhere + (j + 1) + " " ;
				tp.put(j, object);
				j++;
			}
		}
		
		aoVars = new Object[tp.size()];
		
		for(int k = 0 ; k < tp.size() ; k++){
			aoVars[k] = tp.get(k) ;
		}
		
		Map returnObj = new HashMap();
		returnObj.put(0, str + lastStr);
		returnObj.put(1, aoVars);
		return returnObj ;
	}

    /**
	 * fills the fields of this bean from a database row.
	 *
	 * @param objBean the bean the row belongs to
	 * @param row the column values of the row
	 * @throws SQLException
	 */
    protected void generateBean(AbstractLocalScheduledTaskInfo objBean, Object[] row) throws SQLException
	{
        m_lOid =Long.parseLong(row[1].toString());
	m_lTaskId =null == row[2] ?   -1 : Long.parseLong(row[2].toString());
	m_lLastExecution =null == row[3] ?  Long.MIN_VALUE : Long.parseLong(row[3].toString());

    }
    
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public interface Filter extends BaseFilter {

        /**
         * This method will be called after retrieval of a bean but before adding this
         * object to the list to be returned by a findAll method. If FILTER_KEEP_CONTINUE is
         * returned, the object will be added to the list and the find is continued. If
         * FILTER_SKIP_CONTINUE is returned, the object is not added to the list and the
         * find is continued. If FILTER_KEEP_STOP is returned, the object is addedd
         * to the list, and the find is stoped. If FILTER_SKIP_STOP is returned,
         * the object is not added to the list and the find is stopped.
         *
         * this method will be called by the ModelBean#findAll() method after each
         * bean is retrieved from the db, and prior to adding this instance to the
         * list which will be returned. This method provides a result of semantics
         * to be indicated to the find. an int return value from 0 to 3 will provide
         * instructions to the find to tell it how to deal with the returned instance
         * @param bean the object to be filtered
         * @return an int indicating the filtering to perform
         * @throws SQLException
         */
        int filter(LocalScheduledTaskInfo bean) throws SQLException;
    }
     
    protected static LocalScheduledTaskInfo populateBean(
        LocalScheduledTaskInfo tb) {  
			Field fieldBeanProperty = null;
				if (null == tb)
				  return null;
					
				// replace null columns with the default values
			try {
						// The fields are read by reflection on the abstract class because they are
						// declared there. Renaming a field makes this fail, and that failure is
						// only logged.
						fieldBeanProperty = AbstractLocalScheduledTaskInfo.class.getDeclaredField("m_lTaskId");
						fieldBeanProperty.setAccessible(true);
						// A null column becomes -1, the same "unset" marker that setTaskId and
						// save() check for.
						if (null == fieldBeanProperty.get(tb)) {
								Long l = -1L;
								fieldBeanProperty.set(tb, l);
						}
						fieldBeanProperty = AbstractLocalScheduledTaskInfo.class.getDeclaredField("m_lLastExecution");
						fieldBeanProperty.setAccessible(true);
						if (null == fieldBeanProperty.get(tb)) {
								Long lLastExecution = null;
								lLastExecution = Long.MIN_VALUE ;
								fieldBeanProperty.set(tb, lLastExecution);
						}
						
					} catch (NoSuchFieldException nsfe) {
							Trace.logError(LocalScheduledTaskInfo.class.getSimpleName() + ".populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
					} catch (IllegalAccessException iae) {
							Trace.logError(LocalScheduledTaskInfo.class.getSimpleName() + ".populateBean", "Access issue, " + iae.getMessage(), iae);
					}
								
					return tb;
		}
    
    /**
     * returns a clone of this bean.
     *
     * @return the cloned bean, or null if cloning is not supported
     */
    @Override
    public LocalScheduledTaskInfo trueCopy()
    {
        try {
            // Clone is shallow; the fields are primitives or boxed Longs, so the copy is
            // independent for the mapped columns.
            AbstractLocalScheduledTaskInfo dbBean = (AbstractLocalScheduledTaskInfo)clone();
            return (LocalScheduledTaskInfo) dbBean;
        } catch (CloneNotSupportedException cnse) {
            // this should never happen
            return null;
                }
    }
    
    public static void addModelListener(ModelListener ml)
    {
        // The listener list is shared statically, and duplicates and nulls are ignored.
        synchronized(m_alListeners)
        {
            if (ml != null)
            {
                if (!m_alListeners.contains(ml))
                {
                    m_alListeners.add(ml);
                }
            }
        }
    }
    
    public static void removeModelListener(ModelListener ml)
    {
        synchronized(m_alListeners)
        {
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString()
    {
        return "LocalScheduledTaskInfo[" + m_lOid + "]";
    }
    
    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // since the oid is unique (PK) we will use that as our hashcode.
        // the database itself does not allow the same oid to be in the database,
        // two separate instances of a bean representing the same database record is 
        // a programming error!
            
        // when we do not have an assigned OID, just use standard intance value
        // (deferred operation)
            
        if (m_lOid == OID_NULL)
        {
            // Unsaved beans fall back to identity hashing. Since equals() is false for OID_NULL,
            // two unsaved beans never compare equal.
            return super.hashCode();
        }

        // The cast keeps only the low 32 bits, so OIDs that differ by a multiple of 2^32 share a
        // hash. Equality still compares the full OID.
        return (int)m_lOid;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object)
    {
        if ((object == null) || (!(object instanceof AbstractLocalScheduledTaskInfo)))
        {
            return false;
        }
        
        // get the oid from the other obeject
        long lOid = ((AbstractLocalScheduledTaskInfo)object).m_lOid;
        
        // equal only when both have the same assigned OID
        return object == this || (lOid == m_lOid) && (lOid != OID_NULL);
    }
	 /**
     * loads all records of LocalScheduledTaskInfo into the cache
     */
    public static void loadData(DBEventType event)
	{
		
			try {

				// The PK cache is cleared first. findAll then skips the cache because its size is
				// 0, so the data is read from the database.
				m_lhmPKCache.clear();

				int resultSize = 0;
				List<LocalScheduledTaskInfo> listElement = findAll();

				if (listElement != null && listElement.isEmpty() == false) {
					resultSize = listElement.size();
					switch (event) {
					// On reload, each row goes through invalidate(INSERT) so that the find-cache
					// keys and the parent FK caches are notified as well. PerformInitialize only
					// bulk-loads the PK cache.
					case PerformReload: {
						// list cache will be rebuild if cache event invalidation removes per findKey matching in the FindKey cache
						for (Iterator it = listElement.iterator(); it.hasNext();) {
							try {
								LocalScheduledTaskInfo dbelement = (LocalScheduledTaskInfo) it.next();
								invalidate(CRUDEventType.INSERT, dbelement);						
							} catch (Exception ex) {
								Trace.logError(LocalScheduledTaskInfo.class.getSimpleName() + ".loadData", "Invalidate Element", ex);
							}
						}
						break;
					}
					case PerformInitialize: {
						// put all items into the cache
						m_lhmPKCache.putValues(listElement);						
						break;
					}
					default:
						break;
					}
				}
				Trace.logInfo(LocalScheduledTaskInfo.class.getSimpleName() + ".loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
			} catch (SQLException e) {
				Trace.logError(LocalScheduledTaskInfo.class.getSimpleName(), "Can not load data! " + e);
			}
	}
	
	/**
     * cleans all caches for LocalScheduledTaskInfo
     */
	public static void cleanUpCache() 
    {
		m_lhmPKCache.clear();		
		m_lhmFindCache.clear();
    }
	
	@Override
	public Class<? extends DbBean> getDomainClass() {
		return AbstractLocalScheduledTaskInfo.class;
	}

	@Override
	public TransactionManager getTransaction() {
		return tranz;
	}
	
	/**
	 * The new state is recorded before the caches are toggled. Snapshot and incremental phases
	 * disable both caches so that finds go to the database until the Post event.
	 */
	public static void fireDBChangeEvent(DBEventType eventName)
	{
		dbEvent = eventName;
		switch (dbEvent) {
		// Enabling alone is not enough for lookups: finds also require dbEvent == Initialized and
		// a non-empty PK cache.
		case Initialized:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		case PreIncremental:
		case PreSnapshot:
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			break;
		case PostIncremental:
		case PostSnapshot:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		default:
			break;
		}
	}
	
	public static boolean isLocalScheduledTaskInfoInCache(long lOid) {
		return m_lhmPKCache.get(lOid) != null;
	}
	
	public static boolean isPKCacheEnabled() {
		return !(m_lhmPKCache.isDisabled());
	}

    /**
     * The base filter class used for ModelBean queries
     */
    public static abstract class QueryFilter  implements Filter {

    	private int firstResult;
    	private int maxResult;

            @SuppressWarnings("unchecked")
        @Override
        public int hashCode() {
        	// The hash depends on the filter class, its paging values and the current thread user,
        	// so the same filter gives different find-cache keys for different users. A null thread
        	// user throws here.
        	return getClass().getName().hashCode() +  User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

    	@Override
    	public boolean equals(Object obj)
        {
        	// Equality also needs the same class and paging values.
        	return obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
        			&& firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

		public int getFirstResult() {
			return firstResult;
		}

		public void setFirstResult(int firstResult) {
			this.firstResult = firstResult;
		}

		public int getMaxResult() {
			return maxResult;
		}

		public void setMaxResult(int maxResult) {
			this.maxResult = maxResult;
		}
    }


    private static class DeletionFilter implements Filter
    {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        @Override
        public int filter(LocalScheduledTaskInfo bean) throws SQLException {
            // The delete runs inside the caller's transaction manager, which keeps all the
            // deletions in one unit with the scan.
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }
}
