/*
 * Stores and looks up the links between users and user groups through JPA, using two static caches
 * shared by all callers. The first cache maps an oid to a bean. The second maps a query key
 * (FindKey) to the list of oids that matched it. Reads use the caches only while dbEvent is
 * Initialized and the oid cache is enabled and not empty; otherwise they run a JPQL query that
 * convert rewrites and bindVars fills in. Writes run between begin and end calls on a
 * TransactionManager. invalidate keeps both caches, the related User and UserGroup caches and the
 * listeners in step with changes, and fireDBChangeEvent and loadData switch the caches on or off
 * and refill them.
 */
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
@EntityListeners({ModelBeanJPAListener.class})
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractUserGroupMapping")
@Table(name="AVOCENTDATABASE.User_Group_Mapping")
public abstract class AbstractUserGroupMapping extends BaseModelBean
{
    // Registers the class with ModelEventManager and sets POOL_BEANS to true only when every field
    // UserGroupMapping declares itself is static. A class with no declared fields leaves it true.
    // Then it creates both caches on the shared ehcache CacheManager, so they exist before any
    // static finder runs.
    static
    {
        ModelEventManager.getInstance().addModelListener(
            AbstractUserGroupMapping.class);
        m_alListeners = new ArrayList<ModelListener>();

        boolean bPool = true;

        // getDeclaredFields on the concrete subclass returns only that subclass's own fields.
        // Fields inherited from this class, such as m_lOid, take no part in the check.
        Field f[] = UserGroupMapping.class.getDeclaredFields();

        for (int x=0; x < f.length; x++)
        {
            if (!Modifier.isStatic(f[x].getModifiers()))
            {
                bPool = false;
            }
        }

        POOL_BEANS = bPool;

        m_lhmPKCache = new DSViewLinkedCacheV2<Long, UserGroupMapping>(
            "UserGroupMapping", CacheManager.getInstance());

        // Keys are FindKey objects built from the where clause, the variables, the filter and a
        // single/multiple type. Values are oid lists that are turned back into beans through
        // m_lhmPKCache.
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey,List<Long>>(
                "UserGroupMapping.FindKey", CacheManager.getInstance());
    }

    // Shared manager used by every static overload that takes no TransactionManager, such as
    // find(long), findAll(), count(String, Object) and deleteAll(String, Object).
    @Inject
    protected static TransactionManager tranz;

    // Manager used by save() and delete() on the bean. Beans created by JPA have none injected, so
    // the finders fill it from GlobalInjectService when it is null. @Transient keeps it out of the
    // mapped columns.
    @Inject
    @Transient
    protected TransactionManager transaction;


    // -1 marks both an unsaved bean and an unset foreign key. It matches the generator's
    // unsaved-value parameter, so persist treats a bean as new while its m_lOid is -1.
    public static final long OID_NULL = -1;

    // Boolean bind values are sent as bytes: true binds 0 and false binds -1 in bindVars.
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;

    // Raw list that add/removeModelListener lock on itself; invalidate passes it to
    // ModelEventPropogater for every event.
    private static final ArrayList m_alListeners;
    // True only when UserGroupMapping declares no instance fields of its own, as computed in the
    // static block.
    private static final boolean POOL_BEANS;

    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_USERID = "m_lUserId";
    public static final String SQL_USERGROUPID = "m_lUserGroupId";

    // Each WHERE_ clause has exactly one '?', so callers pass one value or a one-element array.
    // For example, WHERE_USER_ID with 42L is rewritten by convert to "  m_lUserId = ?1 " with 42L
    // bound as parameter 1. The names are entity property names because the clauses are pasted
    // into JPQL.
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_USER_ID = "m_lUserId = ?";
    public static final String WHERE_USER_GROUP_ID = "m_lUserGroupId = ?";

    // Both caches are static, so every bean and thread of this class shares them. Each cached read
    // first checks that this cache is enabled and not empty.
    private static DSViewLinkedCacheV2<Long, UserGroupMapping> m_lhmPKCache;
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    // The oid comes from a custom sequence generator. The unsaved-value of -1 tells Hibernate that
    // a bean whose m_lOid still equals OID_NULL is new.
    @Id
    @GeneratedValue(generator="dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator",
        parameters = {
        @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
        @Parameter(name = "unsaved-value", value = "-1")
    })
    @Column(name="oid")
    protected long m_lOid = OID_NULL;
    // Millisecond timestamp set when the bean is constructed and reset by save(TransactionManager)
    // just before an existing row is merged.
    @Column(name="timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    // Boxed so that a NULL column can be loaded. populateBean later replaces null with -1 so that
    // the unboxing getters do not throw.
    @Column(name="user_id")
    protected Long m_lUserId = OID_NULL;
    @Column(name="user_group_id")
    protected Long m_lUserGroupId = OID_NULL;

    // Return codes for Filter.filter. KEEP adds the bean to the result and SKIP leaves it out;
    // CONTINUE moves on to the next row and STOP ends the scan after this bean.
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    public long getOid()
    {
        return m_lOid;

    }
    // Sets the id without any check. Setting -1 makes the next save persist a new row; any other
    // value makes save look up that row and merge into it.
    public void setOid(long lOid)
    {
        m_lOid = lOid;
    }

    // Builds a new Date on each call from the millisecond field, so callers cannot change the
    // stored value through it.
    public Date getLastModified()
    {
        return new Date(m_lLastModified);
    }

    // Unboxes m_lUserId. Beans returned by the finders have had a null value replaced by -1, and
    // new beans start at -1.
    public long getUserId()
    {
        return m_lUserId;
    }
    // Rejects -1 so that a saved mapping always points at a real user. save(TransactionManager)
    // checks again in case the setter was never called.
    public void setUserId(long lUserId)
    {
        if (lUserId == OID_NULL)
            throw new IllegalArgumentException("UserId cannot be OID_NULL.");

        m_lUserId = lUserId;
    }

    // Unboxes m_lUserGroupId, which populateBean or the field default keeps at -1 instead of null.
    public long getUserGroupId()
    {
        return m_lUserGroupId;
    }
    // Rejects -1, for the same reason as setUserId; save repeats the check.
    public void setUserGroupId(long lUserGroupId)
    {
        if (lUserGroupId == OID_NULL)
            throw new IllegalArgumentException("UserGroupId cannot be OID_NULL.");

        m_lUserGroupId = lUserGroupId;
    }

    // Looks up the referenced user by the stored id through User.find, within the given manager.
    public User getUser(TransactionManager tzm)
        throws SQLException
    {
        return User.find(tzm, m_lUserId);
    }

    // Same lookup through the User.find overload that takes no manager.
    public User getUser()
        throws SQLException
    {
        return User.find(m_lUserId);
    }
    // Only a user that already has an oid can be linked. A null user or an unsaved one (oid -1)
    // throws IllegalArgumentException and leaves m_lUserId unchanged.
    public void setUser(User dbBean)
    {
        if (dbBean == null)
        {
            throw new IllegalArgumentException("User cannot be null.");
        }

        long lOid = (dbBean == null) ? OID_NULL : dbBean.getOid();

        if ((dbBean != null) && (lOid == OID_NULL))
        {
            throw new IllegalArgumentException("User must exist in the " +
                "database to be assigned as a foreign key");
        }
        m_lUserId = lOid;
    }
    // Looks up the referenced group by the stored id within the given manager.
    public UserGroup getUserGroup(TransactionManager tzm)
            throws SQLException
    {
        return UserGroup.find(tzm, m_lUserGroupId);
    }

    public UserGroup getUserGroup()
            throws SQLException
    {
        return UserGroup.find(m_lUserGroupId);
    }

    // Same rule as setUser: a null or unsaved group throws, and the stored group id is left as it
    // was.
    public void setUserGroup(UserGroup dbBean)
    {
        if (dbBean == null)
        {
            throw new IllegalArgumentException("UserGroup cannot be null.");
        }

        long lOid = (dbBean == null) ? OID_NULL : dbBean.getOid();

        if ((dbBean != null) && (lOid == OID_NULL))
        {
            throw new IllegalArgumentException("UserGroup must exist in the " +
                    "database to be assigned as a foreign key");
        }

        m_lUserGroupId = lOid;
    }

    // Runs save(TransactionManager) inside begin/end on the bean's own manager. Any failure marks
    // the transaction rollback-only and is rethrown as SQLException; other exceptions are wrapped
    // with the cause kept. end() runs on every path, and save(TransactionManager) adds a second
    // begin/end pair inside this one.
    public void save()
        throws SQLException
    {
        try
        {
            transaction.begin();
            save(transaction);
        }
        catch (Exception ex)
        {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException("Error save: " + ex.getMessage(),ex);
        }
        finally
        {
            transaction.end();
        }
    }

    // Both foreign keys must be set, or IllegalArgumentException is thrown before any transaction
    // is begun. A bean with oid -1 is persisted and gets an oid from the generator. A bean with an
    // oid is merged only when its row is still found; otherwise nothing is written and no error is
    // raised.
    public void save(TransactionManager tzm) throws SQLException
    {
          if (m_lUserId == OID_NULL)
                    throw new IllegalArgumentException("UserId cannot be null.");
            if (m_lUserGroupId == OID_NULL)
                    throw new IllegalArgumentException("UserGroupId cannot be null.");

        long lOid = m_lOid;

            try
            {
                // This begin is paired with the end in the finally block. Failures mark this
                // manager rollback-only before being rethrown as SQLException.
                tzm.begin();
                EntityManager em = tzm.getEntityManager();
                if( lOid == OID_NULL )
                {
                    em.persist(this);
                    // Flags the entity manager wrapper that this change needs a flush.
                    tzm.getEntityManagerWrapper().setMustFlush(true);

                }
                else
                {
                    // Loads the stored row so that its table version can be copied before the
                    // merge.
                    UserGroupMapping cache = em.find(UserGroupMapping.class,m_lOid);

                    if (cache != null)
                    {
                        // refresh reloads the row from the database, so getTableVersion reads the
                        // stored value. That value is set on this detached bean before merge,
                        // together with a fresh timestamp.
                        em.refresh(cache);

                        setVersion(cache.getTableVersion());
                        m_lLastModified = System.currentTimeMillis();
                        em.merge(this);
                        tzm.getEntityManagerWrapper().setMustFlush(true);
                    }
                }
            }
            catch (Exception ex)
            {
                tzm.setRollbackOnly();
                if (ex instanceof SQLException)
                    throw (SQLException) ex;
                else
                    throw new SQLException("Error save: " + ex.getMessage(),ex);
            }
            finally
            {
                tzm.end();
            }

            m_lOid = getOid();
    }

    // Returns a clone whose oid is reset to -1, so saving it inserts a new row instead of merging
    // into the original. Returns null when cloning is refused.
    public UserGroupMapping copy()
    {
        AbstractUserGroupMapping dbBean = trueCopy();

        if (dbBean == null)
            return null;

        dbBean.m_lOid = OID_NULL;

        return (UserGroupMapping) dbBean;
    }

    // Returns a newly loaded copy with the same oid, from the cache or the database. This bean
    // itself is not changed.
    public UserGroupMapping refresh()
        throws SQLException
    {
        return UserGroupMapping.find(m_lOid);
    }

    // Same as refresh() but runs the lookup within the given manager.
    public UserGroupMapping refresh(TransactionManager tzm)
        throws SQLException
    {
        return UserGroupMapping.find(tzm, m_lOid);
    }

    // Wraps delete(TransactionManager) in begin/end on the bean's own manager, with the same
    // rollback-only marking and SQLException wrapping as save().
    public int delete()
        throws SQLException
    {
        try
        {
            transaction.begin();
            return delete(transaction);
        }
        catch (Exception ex)
        {
            transaction.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException("Error delete: " + ex.getMessage(),ex);
        }
        finally
        {
            transaction.end();
        }
    }

    // Returns 1 when a row was removed and 0 when none exists. A lookup error is logged and
    // rethrown. The bean is also dropped from the primary-key cache.
    public int delete(TransactionManager tzm) throws SQLException
    {
        // The check comes before the try block, so deleting an unsaved bean throws
        // IllegalArgumentException without marking the transaction rollback-only.
        if (m_lOid == OID_NULL)
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        try
        {
            tzm.begin();
           UserGroupMapping entityBean = null;
            EntityManager em = tzm.getEntityManager();
            try{
                entityBean = em.find(UserGroupMapping.class,m_lOid);
            }catch(Exception e)
            {
                Trace.logInfo("UserGroupMapping:findEntity",
                e.getMessage());
                throw e;
            }
            if(entityBean == null)
            {
                return 0;
            }
            // em.find returned an instance managed by this entity manager, and merge hands back
            // the managed instance that remove needs.
            em.remove(em.merge(entityBean));
            // Only the oid cache entry is dropped here. The find cache is updated when invalidate
            // handles a DELETE event.
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        }
        catch (Exception ex)
        {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException(
                    "Error delete OID: { " + m_lOid + " } " + ex.getMessage(),ex);
        }
        finally
        {
            tzm.end();
        }
    }

    // Draws the next id for the mapping table from DbUtil within the given manager, and wraps any
    // error that is not an SQLException.
    protected long generateOid(TransactionManager tzm)
        throws SQLException
    {
        try
        {
            return DbUtil.getNextId(tzm,"avocentdatabase.User_Group_Mapping");
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException("Error generating OID: " + ex.getMessage(),ex);
        }
    }

    // Looks the oid up through the shared static manager tranz.
    public static UserGroupMapping find(long lOid)
        throws SQLException
    {
        try
        {
            return find(tranz, lOid);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }

    // Tries the oid cache first, but only when dbEvent is Initialized and the cache is enabled and
    // not empty. On a miss it runs a read-only query on m_lOid. Returns null when no row matches,
    // and otherwise a clone, so callers never hold the cached or managed instance.
    public static UserGroupMapping find(TransactionManager tzm, long lOid)
        throws SQLException
    {
        UserGroupMapping tb = null;
        List ls = null;
        EntityManager em = tzm.getEntityManager();
        try
        {
            // fireDBChangeEvent disables the caches during snapshot and incremental loads. An
            // empty cache would miss every oid, so in both cases the lookup goes straight to the
            // query.
            if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                    m_lhmPKCache.getSize() > 0)
            {
                tb = m_lhmPKCache.get(new Long(lOid));
            }
            if (tb == null)
            {
                Query query = em.createQuery(" FROM UserGroupMapping WHERE m_lOid = ? ");
                    query.setParameter(1,lOid);

                    // Hibernate's read-only hint loads the entities without dirty checking, so
                    // changes to them are not flushed by this manager.
                    query.setHint("org.hibernate.readonly", true);

                    ls = query.getResultList();
                    if (ls == null)
                    {
                        return null;
                    }

                    if (ls.size() <= 0)
                    {
                        return null;
                    }

                    Iterator iterator = ls.iterator();

                         // At most one row matches a primary key, so tb ends up as that row.
                         // populateBean replaces its null foreign keys with -1.
                         while(iterator.hasNext()){
                            tb = populateBean((UserGroupMapping) iterator.next());
                            if(tb.transaction == null){
                                // Entities built by JPA have no injected manager. Fetching one
                                // here lets save() and delete() work on the returned bean.
                                tb.transaction = GlobalInjectService.getService(TransactionManager.class);
                            }
                        }
                    }
        }
        catch (Exception ex)
        {

            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException("Error findAll: " + ex.getMessage(),ex);
        }

        return tb.trueCopy();
    }



    // Returns every mapping, using the shared static manager tranz.
    public static List findAll()
        throws SQLException
    {
        try
        {
            return findAll(tranz);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException("Error findAll: " + ex.getMessage(),ex);
        }
    }

    public static List findAll(TransactionManager tzm)
        throws SQLException
    {
        return findAll(tzm, null, null);
    }

    // Runs the given clause and variables on tranz with no filter.
    public static List findAll(String szWhere, Object oVars)
        throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException(
                    "Error findAll( String , Object ): " + ex.getMessage(),ex);

        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars)
        throws SQLException
    {
        return findAll(tzm, szWhere, oVars, null);
    }

    // Same as the TransactionManager overload but on tranz; non-SQL errors are wrapped with the
    // signature in the message.
    public static List findAll(String szWhere, Object oVars, Filter filter)
        throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars, filter);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException(
                    "Error findAll( String , Object , Filter ): " + ex.getMessage(),ex);
        }
    }

    // Works in three steps. First it tries the caches, but only with no filter or a QueryFilter.
    // If that gives nothing it queries the database. Finally it copies each bean, runs the filter
    // and collects the kept beans and their oids. The collected oids are stored under the FindKey
    // only when there is no filter or the filter is a QueryFilter, and the entity manager is
    // cleared at the end.
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
        throws SQLException
    {

        ArrayList al = new ArrayList();
        Query query = null;
        List<UserGroupMapping> lsUserGroupMapping = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        UserGroupMapping obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // Built with type Multiple; find builds its keys with Single.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

        // Any other filter, such as DeletionFilter, never uses the caches, so its rows always come
        // from the database.
        if (filter == null || filter instanceof QueryFilter)
        {
            try
            {
                if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                        m_lhmPKCache.getSize() > 0)
                {
                   // getOriginalKey returns the stored key equal to fk. When there is none, or it
                   // reports itself dirty, the stored oid list is not used and the oid cache is
                   // queried directly instead.
                   FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk == null || ofk.isMultiFindKeyDirty())
                    {
                        //if the cache size is less than 200000, do the cache query
                        if (m_lhmPKCache.getSize() < 200000)
                        {
                            //getting records from the cache.
                            lsUserGroupMapping = m_lhmPKCache.query(szWhere, oVars);
                            if (lsUserGroupMapping != null && !lsUserGroupMapping.isEmpty())
                            {
                                Trace.logFine("UserGroupMapping:findAll from Cache",
                                " ----Cache Record Size: { " + lsUserGroupMapping.size() + " }");
                            }
                        }
                    }
                    else
                    {
                        // Reuses a stored oid list by resolving each oid through the oid cache.
                        oidList = m_lhmFindCache.get(ofk);

                        if (oidList != null && !oidList.isEmpty())
                        {
                            lsUserGroupMapping = new ArrayList<UserGroupMapping>();
                            UserGroupMapping value = null;

                            for (Long item : oidList)
                            {
                                value = m_lhmPKCache.get(item);
                                if (value != null)
                                {
                                    lsUserGroupMapping.add(value);
                                }
                                else
                                {
                                    // If any oid is missing from the oid cache, the partial list
                                    // is discarded and the database is queried, so a stale subset
                                    // is never returned. For example, oids [5, 9] with 9 evicted
                                    // give an empty list and a database read.
                                    lsUserGroupMapping.clear();
                                    break;
                                }
                            }
                            Trace.logFine("UserGroupMapping:findAll from FindKey",
                            " ----Cache Record Size: { " + lsUserGroupMapping.size() + " }");
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Cache failures are only logged. A null or empty list falls through to the
                // database query below.
                Trace.logError("UserGroupMapping.find from cache", ex.getMessage(), ex);
            }

        }
        if ((filter instanceof DeletionFilter) && UserGroupMapping.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
        {
            incremantalSelect = true;
        }
        try
        {
            if (lsUserGroupMapping == null || lsUserGroupMapping.isEmpty())
            {
                EntityManager em = tzm.getEntityManager();

                // A non-blank clause is rewritten by convert, which numbers the placeholders and
                // turns "= ?" with a null value into "is null". The result replaces both szWhere
                // and oVars before binding; a blank clause keeps oVars as given.
                if (szWhere != null && szWhere.trim().length() != 0)
                {
                    Map tp = convert(szWhere,oVars);
                    if(tp != null)
                    {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    // The clause is pasted into JPQL, so it must use entity property names such as
                    // those in the WHERE_ constants.
                    query = em.createQuery("FROM UserGroupMapping WHERE " + szWhere);
                }
                else
                {
                    query = em.createQuery("FROM UserGroupMapping");
                }
                if (query == null)
                {
                    return null;
                }

                bindVars(query,oVars);
                if(incremantalSelect)
                {
                    query.setMaxResults(100);
                }

                query.setHint("org.hibernate.readonly", true);
                // Marks the rows as coming from the database, so they go through populateBean.
                // Rows from the cache are cloned instead.
                ifQueryFromDB = true;
                lsUserGroupMapping = query.getResultList();

                if(lsUserGroupMapping != null)
                {
                  Trace.logFine("UserGroupMapping:findAll from db",
                     " ----DB Record Size: { " + lsUserGroupMapping.size() + " }");
                }
            }

              // temp list to store oidList
             oidList = new ArrayList<Long>();

               // loop to populate the beans and add
            // them to the lsUserGroupMapping the result list
            do
            {
                // An empty result leaves the do loop at once with oidList empty, and for
                // unfiltered calls that empty list is still stored under fk below.
                rs = lsUserGroupMapping.iterator();

                if (!rs.hasNext())
                    break;

                tmpRs = rs;

                while (true)
                {
                    // the first element has already been checked by hasNext above
                    if (tmpRs == null)
                    {
                        if (!rs.hasNext())
                            break;
                    }
                    else
                    {
                        rs = tmpRs;
                        tmpRs = null;
                    }

                    // Database rows have null foreign keys replaced by -1. Cached beans are
                    // cloned, so neither the filter nor the caller can change the cached
                    // instances.
                    if(ifQueryFromDB)
                        obj = populateBean((UserGroupMapping)rs.next());
                    else
                        obj = ((UserGroupMapping)rs.next()).trueCopy();


                    if(obj == null)
                    {
                        // When a clone comes back null, an injected empty UserGroupMapping takes
                        // its place in the result.
                        obj = GlobalInjectService.getService(UserGroupMapping.class);
                    }
                    else
                    {
                        if(obj.transaction == null)
                            obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                     }


                    // Without a filter every row is kept together with its oid.
                    if(filter == null)
                    {
                        al.add(obj);
                        oidList.add(new Long(obj.getOid()));
                        obj = null;
                        continue;
                    }

                    // The filter sees the copy built above. A return value other than the four
                    // FILTER_ codes leaves the bean out and the scan continues.
                    int nFilter = filter.filter(obj);

                    if ( nFilter == FILTER_SKIP_CONTINUE )
                        continue;

                    if ( nFilter == FILTER_SKIP_STOP )
                        break;

                    // A row kept with KEEP_STOP goes into the result and into oidList.
                    if ( nFilter == FILTER_KEEP_STOP )
                    {
                        al.add(obj);
                        oidList.add(new Long(obj.getOid()));
                        break;
                    }

                    if( nFilter == FILTER_KEEP_CONTINUE )
                    {
                        al.add(obj);
                        oidList.add(new Long(obj.getOid()));
                        obj = null;
                    }
                }

                if(incremantalSelect)
                {
                    incremantalSelect = false;
                }
            }
            while(incremantalSelect);

            // Only unfiltered and QueryFilter results are cached, and only while dbEvent is
            // Initialized and the find cache is enabled. QueryFilter keys differ by filter class,
            // thread user and paging through the filter's hashCode and equals.
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() &&
                (filter == null || filter instanceof QueryFilter))
            {
                m_lhmFindCache.put(fk, oidList);
            }
            return al;

        }
        catch (Exception ex)
        {

           // SQL and stale-object errors mark the transaction rollback-only when getRefNO is above
           // 0, and stale ones are wrapped in SQLException. Other errors are wrapped without
           // touching the transaction.
           if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
           {
               if(tzm.getRefNO() > 0)
               tzm.setRollbackOnly();
               throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
           else
                throw new SQLException(
                    "Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(),ex);

        }
        finally
        {
            // clear() detaches every entity held by this entity manager, including any the caller
            // loaded in the same transaction.
            tzm.getEntityManager().clear();
        }
    }


    // Binds the single foreign id to WHERE_USER_ID within the given manager.
    public static List findAllByUserId(TransactionManager tzm, long lForeignOid)
        throws SQLException
    {
        return findAll(tzm, WHERE_USER_ID, new Long(lForeignOid));
    }

    public static List findAllByUserId(long lForeignOid)
        throws SQLException
    {
        return findAll(WHERE_USER_ID, new Long(lForeignOid));
    }
    public static List findAllByUserGroupId(TransactionManager tzm, long lForeignOid)
        throws SQLException
    {
        return findAll(tzm, WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }

    public static List findAllByUserGroupId(long lForeignOid)
        throws SQLException
    {
        return findAll(WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }

    public static List findAllByUserGroup(TransactionManager tzm, UserGroup oUserGroup)
            throws SQLException
    {
        // A null group is searched for as id -1.
        return findAll(tzm, WHERE_USER_GROUP_ID, new Object[] {new Long(oUserGroup == null ?
        OID_NULL : oUserGroup.getOid())});
    }

    public static List findAllByUserGroup(UserGroup oUserGroup)
            throws SQLException
    {
        return findAll(WHERE_USER_GROUP_ID, new Object[] {new Long(oUserGroup == null ?
        OID_NULL : oUserGroup.getOid())});
    }
    public static List findAllByUser(TransactionManager tzm, User oUser)
        throws SQLException
    {
        // A null user is searched for as id -1, bound as a one-element array.
        return findAll(tzm, WHERE_USER_ID, new Object[] {new Long(oUser == null ?
            OID_NULL : oUser.getOid())});
    }

    public static List findAllByUser(User oUser)
        throws SQLException
    {
        return findAll(WHERE_USER_ID, new Object[] {new Long(oUser == null ?
            OID_NULL : oUser.getOid())});
    }


    // With no where clause this returns the first mapping the unrestricted query yields, or null
    // when the table is empty.
    public static UserGroupMapping find(TransactionManager tzm)
        throws SQLException
    {
        return find(tzm, null, null);
    }

    public static UserGroupMapping find()
        throws SQLException
    {
        return find(null, null);
    }

    // Runs on tranz with no filter.
    public static UserGroupMapping find(String szWhere, Object oVars)
        throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException(
                    "Error find( String , Object ): " + ex.getMessage(),ex);

        }
    }

    public static UserGroupMapping find(TransactionManager tzm, String szWhere, Object oVars)
        throws SQLException
    {
        return find(tzm, szWhere, oVars, null);
    }

    public static UserGroupMapping find(String szWhere, Object oVars, Filter filter)
        throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars, filter);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException(
                    "Error find( String , Object , Filter ): " + ex.getMessage(),ex);
        }
    }

    // Returns one mapping. With no filter and active caches it first tries the oid stored under
    // this Single key. Without a stored key it scans an oid cache holding under 6000 beans.
    // Otherwise it queries the database. The first row the filter does not skip is returned as a
    // clone, and when there is no filter its oid is stored under the key.
    public static UserGroupMapping find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
        throws SQLException
    {

        Query query = null;
        List<Long> oidList = null;
        List<UserGroupMapping> lsUserGroupMapping = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);

        if (filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                m_lhmPKCache.getSize() > 0)
        {
            oidList = m_lhmFindCache.get(fk);
            if (oidList != null && !oidList.isEmpty())
            {
                Long lOid = oidList.get(0);
                // A stored oid of -1 counts as no hit.
                if (lOid.longValue() != OID_NULL)
                {
                    // If the stored oid is no longer in the oid cache, lsUserGroupMapping stays
                    // null and the database is queried.
                    UserGroupMapping obj = m_lhmPKCache.get(lOid);
                    if (obj != null)
                    {
                        Trace.logFine("UserGroupMapping:find from FindKey",
                        " ----OID: { " + lOid + " }");
                        obj =  obj.trueCopy();
                        if (obj != null)
                        {
                            return obj;
                        }

                    }
                }
            }
            else
            {
                try
                {
                    //if the cache size is less than 6000, do the cache query
                    if (m_lhmPKCache.getSize() < 6000)
                    {
                        //getting records from the cache.
                        lsUserGroupMapping = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUserGroupMapping != null && !lsUserGroupMapping.isEmpty())
                        {
                            Trace.logFine("UserGroupMapping:find from Cache",
                            " ----Cache Record Size: { " + lsUserGroupMapping.size() + " }");
                        }
                    }
                }
                catch (Exception ex)
                {
                    Trace.logError("UserGroupMapping.find from cache", ex.getMessage(), ex);
                }
            }
        }

        UserGroupMapping obj = null;

        try
        {
            // Runs when neither cache path produced rows. A blank clause selects the whole table,
            // and the first row wins.
            if (lsUserGroupMapping == null || lsUserGroupMapping.isEmpty())
            {
                EntityManager em = tzm.getEntityManager();

                if (szWhere != null && szWhere.trim().length() != 0)
                {
                    Map tp = convert(szWhere,oVars);
                    if(tp != null)
                    {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM UserGroupMapping WHERE " + szWhere);
                }
                else
                {
                    query = em.createQuery("FROM UserGroupMapping");
                }
            bindVars(query,oVars);

            query.setHint("org.hibernate.readonly", true);

            lsUserGroupMapping =  query
            .getResultList();
            }

            // Rows from the cache scan and from the database both pass through populateBean. The
            // filter here receives the listed instance itself, and only the returned bean is a
            // clone.
            java.util.Iterator iterator = lsUserGroupMapping.iterator();

            while(iterator.hasNext()){
                obj = populateBean((UserGroupMapping) iterator.next());
            if (obj == null)
            {
                obj = GlobalInjectService.getService(UserGroupMapping.class);
            }
            else if (obj.transaction == null)
            {
                obj.transaction = GlobalInjectService.getService(TransactionManager.class);
            }

            if (filter != null)
            {
                int nFilter = filter.filter(obj);
                // SKIP_CONTINUE tries the next row. SKIP_STOP returns null even if later rows
                // would be kept. Any other code returns this row.
                if ( nFilter == FILTER_SKIP_CONTINUE )
                {
                    continue;
                }
                else if ( nFilter == FILTER_SKIP_STOP )
                {
                    return null;
                }
            }
            Long lOid = new Long(obj.getOid());
            // A one-element list, which the fast path at the top reads back with get(0).
            oidList = new ArrayList<Long>();
            oidList.add(lOid);
            if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() &&
                filter == null)
            {
                m_lhmFindCache.put(fk, oidList);
            }

            return obj.trueCopy();
            }
            // Returns null when there are no rows or every row was skipped. Unlike findAll, this
            // method does not clear the entity manager.
            return null;
        }
        catch(Exception ex)
        {
                // Every exception, SQLException included, is wrapped in a new SQLException, so the
                // original SQLState sits only on the cause.
                throw new SQLException(
                "Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(),ex);

        }
    }

    public static UserGroupMapping findByUserId(TransactionManager tzm, long lForeignOid)
        throws SQLException
    {
        return find(tzm, WHERE_USER_ID, new Long(lForeignOid));
    }

    public static UserGroupMapping findByUserId(long lForeignOid)
        throws SQLException
    {
        return find(WHERE_USER_ID, new Long(lForeignOid));
    }
    public static UserGroupMapping findByUserGroupId(TransactionManager tzm, long lForeignOid)
        throws SQLException
    {
        return find(tzm, WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }

    public static UserGroupMapping findByUserGroupId(long lForeignOid)
        throws SQLException
    {
        return find(WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }
    public static UserGroupMapping findByUserGroup(TransactionManager tzm, UserGroup oUserGroup)
            throws SQLException
    {
        return find(tzm, WHERE_USER_GROUP_ID, new Object[] {new Long(oUserGroup == null ?
        OID_NULL : oUserGroup.getOid())});
    }

    public static UserGroupMapping findByUserGroup(UserGroup oUserGroup)
            throws SQLException
    {
        return find(WHERE_USER_GROUP_ID, new Object[] {new Long(oUserGroup == null ?
        OID_NULL : oUserGroup.getOid())});
    }

    public static UserGroupMapping findByUser(TransactionManager tzm, User oUser)
        throws SQLException
    {
        return find(tzm, WHERE_USER_ID, new Object[] {new Long(oUser == null ?
            OID_NULL : oUser.getOid())});
    }

    public static UserGroupMapping findByUser(User oUser)
        throws SQLException
    {
        return find(WHERE_USER_ID, new Object[] {new Long(oUser == null ?
            OID_NULL : oUser.getOid())});
    }


    public static int count(TransactionManager tzm)
        throws SQLException
    {
        return count(tzm, null, null);
    }

    // Counts every row on tranz.
    public static int count()
        throws SQLException
    {
        return count(null, null);
    }

    public static int count(String szWhere, Object oVars)
        throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }

    // Counts through the oid cache when it is active. A stored, non-empty oid list gives its size.
    // Without a usable key, an oid cache holding under 6000 beans is scanned, and the matching
    // oids are stored under a Multiple key built the same way findAll builds its unfiltered key.
    // Anything else runs a COUNT query.
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
        throws SQLException
    {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<UserGroupMapping> lsUserGroupMapping = null;
        int recordCount = 0;

        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);

        if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() &&
                m_lhmPKCache.getSize() > 0)
        {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);

            if (ofk == null || ofk.isMultiFindKeyDirty())
            {

                // if cache size is less than 6000 do it from the cache
                if (m_lhmPKCache.getSize() < 6000)
                {
                    try
                    {
                        lsUserGroupMapping = m_lhmPKCache.query(szWhere, oVars);

                        if (lsUserGroupMapping != null && !lsUserGroupMapping.isEmpty())
                        {
                            // The capacity of 100 only sizes the list up front; more oids still
                            // fit.
                            oidList = new ArrayList<Long>(100);

                            for (UserGroupMapping item : lsUserGroupMapping)
                            {
                                oidList.add(new Long(item.getOid()));
                            }

                            m_lhmFindCache.put(fk, oidList);
                            Trace.logFine("UserGroupMapping:count from Cache",
                            " ----Cache Record Size: { " + oidList.size() + " }");
                            // Returns from the cache scan only when at least one bean matched.
                            // Zero matches fall through to the database.
                            return lsUserGroupMapping.size();
                        }

                    }
                    catch (Exception ex)
                    {
                        Trace.logError("UserGroupMapping.:count from cache", ex.getMessage(), ex);
                    }
                }
                // either error or not in the cache. get it from the db
            }
            else
            {
                oidList = m_lhmFindCache.get(ofk);
                // An empty stored list is not trusted as zero; the database is asked instead.
                if (oidList != null && !oidList.isEmpty())
                {
                    Trace.logFine("UserGroupMapping:count from FindKey",
                    " ----Cache Record Size: { " + oidList.size() + " }");
                    return oidList.size();
                }
            }
        }

        try
        {
            EntityManager em = tzm.getEntityManager();

                if (szWhere != null && szWhere.trim().length() != 0)
                {
                    Map tp = convert(szWhere,oVars);
                    if(tp != null)
                    {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    // The count comes back as one value, which is parsed from its string form, so
                    // a Long or an Integer result both work.
                    query = em.createQuery("SELECT COUNT(*) FROM UserGroupMapping WHERE " + szWhere);
                }
                else
                {
                    query = em.createQuery("SELECT COUNT(*) FROM UserGroupMapping");
                }

            bindVars(query, oVars);

            query.setHint("org.hibernate.readonly", true);

            queryResult = query.getResultList();
            // An empty result list counts as 0.
            if(queryResult != null && !queryResult.isEmpty())
            {
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
           return recordCount;
        }
        catch(Exception ex)
        {
        // Errors that are neither SQLException nor stale-object are wrapped without touching the
        // transaction. Those two kinds mark the transaction rollback-only when getRefNO is above 0
        // before being rethrown, and stale ones are wrapped in SQLException.
        if (!(ex instanceof SQLException || ex instanceof StaleObjectStateException))
                throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(),ex);
        if(tzm.getRefNO() > 0)
        {
            tzm.setRollbackOnly();
        }
            throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
    }


    public static int countByUserId(TransactionManager tzm, long lForeignOid)
        throws SQLException
    {
        return count(tzm, WHERE_USER_ID, new Long(lForeignOid));
    }

    public static int countByUserId(long lForeignOid)
        throws SQLException
    {
        return count(WHERE_USER_ID, new Long(lForeignOid));
    }
    public static int countByUserGroupId(TransactionManager tzm, long lForeignOid)
        throws SQLException
    {
        return count(tzm, WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }

    public static int countByUserGroupId(long lForeignOid)
        throws SQLException
    {
        return count(WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }
    public static int countByUserGroup(TransactionManager tzm, UserGroup oUserGroup)
            throws SQLException
    {
        return count(tzm, WHERE_USER_GROUP_ID, new Object[] {new Long(oUserGroup == null ?
        OID_NULL : oUserGroup.getOid())});
    }

    public static int countByUserGroup(UserGroup oUserGroup)
            throws SQLException
    {
        return count(WHERE_USER_GROUP_ID, new Object[] {new Long(oUserGroup == null ?
        OID_NULL : oUserGroup.getOid())});
    }

    public static int countByUser(TransactionManager tzm, User oUser)
        throws SQLException
    {
        return count(tzm, WHERE_USER_ID, new Object[] {new Long(oUser == null ?
            OID_NULL : oUser.getOid())});
    }

    public static int countByUser(User oUser)
        throws SQLException
    {
        return count(WHERE_USER_ID, new Object[] {new Long(oUser == null ?
            OID_NULL : oUser.getOid())});
    }


    // Opens begin/end on tranz around delete(TransactionManager, long), which adds its own
    // begin/end pair through the bean's delete.
    public static int delete(long lOid)
        throws SQLException
    {
        try
        {
            tranz.begin();
            return delete(tranz, lOid);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException(
                    "Error delete OID: { " + lOid + " } " + ex.getMessage(),ex);
        }
        finally
        {
            tranz.end();
        }
    }

    // Loads the bean by oid from the cache or the database, then deletes it through the bean.
    // Returns 0 when no row has that oid.
    public static int delete(TransactionManager tzm, long lOid)
        throws SQLException
    {
        UserGroupMapping dbBean = find(tzm, lOid);

        if (dbBean != null)
            return dbBean.delete(tzm);

        return 0;
    }

    // Runs deleteAll on tranz, marking it rollback-only on failure and always ending it.
    public static int deleteAll(String szWhere, Object oVars)
        throws SQLException
    {
        try
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            else
                throw new SQLException("Error deleteAll:: " + ex.getMessage(),ex);
        }
        finally
        {
            tranz.end();
        }
    }

    // Deletes through findAll with a DeletionFilter. Each matching row is deleted one at a time by
    // delete(TransactionManager) and kept out of the result, so the returned count is the number
    // of beans the filter handled. DeletionFilter is not a QueryFilter, so rows always come from
    // the database and no find key is stored.
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
        throws SQLException
    {
        DeletionFilter df = new DeletionFilter(tzm);

        while (true)
        {
            try
            {
                findAll(tzm, szWhere, oVars, df);
                break;
            }
            catch (SQLException sqle)
            {
                // SQLState ZZF19 outside an open transaction restarts the whole pass with no limit on
                // retries. Any other error
                // is rethrown.
                if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0)
                    continue;
                else
                    throw sqle;
            }
        }

        return df.getCount();
    }

    // With no where clause every row is deleted.
    public static int deleteAll(TransactionManager tzm)
        throws SQLException
    {
        return deleteAll(tzm, null, null);
    }

    public static int deleteAll()
        throws SQLException
    {
        return deleteAll(null, null);
    }

    public static int deleteAllByUserId(TransactionManager tzm, long lForeignOid)
        throws SQLException
    {
        return deleteAll(tzm, WHERE_USER_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUserId(long lForeignOid)
        throws SQLException
    {
        return deleteAll(WHERE_USER_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUserGroupId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        return deleteAll(tzm, WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUserGroupId(long lForeignOid)
            throws SQLException
    {
        return deleteAll(WHERE_USER_GROUP_ID, new Long(lForeignOid));
    }

    public static int deleteAllByUserGroup(TransactionManager tzm, UserGroup oUserGroup)
            throws SQLException
    {
        return deleteAll(tzm, WHERE_USER_GROUP_ID, new Object[]
            {new Long(oUserGroup == null ? OID_NULL : oUserGroup.getOid())});
    }

    public static int deleteAllByUserGroup(UserGroup oUserGroup)
            throws SQLException
    {
        return deleteAll(WHERE_USER_GROUP_ID, new Object[]
            {new Long(oUserGroup == null ? OID_NULL : oUserGroup.getOid())});
    }

    public static int deleteAllByUser(TransactionManager tzm, User oUser)
        throws SQLException
    {
        return deleteAll(tzm, WHERE_USER_ID, new Object[]
            {new Long(oUser == null ? OID_NULL : oUser.getOid())});
    }

    public static int deleteAllByUser(User oUser)
        throws SQLException
    {
        return deleteAll(WHERE_USER_ID, new Object[]
            {new Long(oUser == null ? OID_NULL : oUser.getOid())});
    }


    // Keeps the caches in step with a change to one mapping. While dbEvent is PerformReload or
    // Initialized and the bean has an oid, INSERT and UPDATE put the bean into the oid cache and
    // DELETE removes it, and each informs the find cache of the changed oid. In every state it
    // then clears the related User and UserGroup caches and notifies listeners.
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
{
        long bdOid = 0;
        long bdOldUserUserGroupMappingOid = 0;
        long bdNewUserUserGroupMappingOid = 0;
        long bdOldUserGroupUserGroupMappingOid = 0;
        long bdNewUserGroupUserGroupMappingOid = 0;
            // Only UserGroupMapping beans are accepted; the cast fails for any other DbBean type.
            UserGroupMapping mUserGroupMappingbean = (UserGroupMapping) modelBean;
            if(mUserGroupMappingbean.transaction == null)
            {
                mUserGroupMappingbean.transaction = GlobalInjectService.getService(TransactionManager.class);
            }

                // Read before the cache is updated, so it still holds the foreign keys as they
                // were before this event.
                UserGroupMapping cachedBean = m_lhmPKCache.get(mUserGroupMappingbean.getOid());
                switch(dbEvent)
                {
                    case PerformReload:
                    case Initialized:
                    {
                        if(mUserGroupMappingbean != null)
                        {
                            long lOid = mUserGroupMappingbean.getOid();
                            if(lOid != OID_NULL)
                       {
                          switch (szEvent)
                          {
                          case INSERT:
                              m_lhmPKCache.put(new Long(lOid), mUserGroupMappingbean);
                              m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                              break;
                          case UPDATE:
                              // The old entry is removed first, so the instance passed in replaces
                              // it.
                              m_lhmPKCache.remove(lOid);
                              m_lhmPKCache.put(new Long(lOid), mUserGroupMappingbean);
                              m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                              break;

                          case DELETE:
                              // For DELETE the find cache is told while the bean is still in the
                              // oid cache, the reverse of the order used for INSERT and UPDATE.
                              m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                              m_lhmPKCache.remove(lOid);
                              break;
                          default:
                              break;
                              }
                          }
                      }
                        break;
                    }
                    default:
                        break;
                    }

             bdOid = mUserGroupMappingbean.getOid();

            final Long l = new Long(bdOid);

            Trace.logFine("UserGroupMapping:invalidate", "Model Events {"+szEvent.name() +"} , OID {"+l+"}, Cache Size {"+m_lhmPKCache.getSize()+"}");

            // cachedBean is the bean cached before this event, if any, so when a foreign key changes
            // both the old and the new parent's cache are cleared.
            // get the key incase it gets udated.
            bdOldUserUserGroupMappingOid = (cachedBean == null) ?
            mUserGroupMappingbean.getUserId() : cachedBean.getUserId();
            // if the key is different make sure we update the new one.
            bdNewUserUserGroupMappingOid = mUserGroupMappingbean.getUserId();

            // get the key incase it gets udated.
            bdOldUserGroupUserGroupMappingOid = (cachedBean == null) ?
            mUserGroupMappingbean.getUserGroupId() : cachedBean.getUserGroupId();
            // if the key is different make sure we update the new one.
            bdNewUserGroupUserGroupMappingOid = mUserGroupMappingbean.getUserGroupId();

            // For example, an UPDATE that moves a mapping from user 7 to user 8, with the cached
            // bean still holding 7, clears user 7's cache and then, because 7 differs from 8, user
            // 8's as well. On INSERT with no cached bean both values are equal and only one call
            // is made.
            User.invalidateCachedRFKUserGroupMapping(bdOldUserUserGroupMappingOid);

            if(bdOldUserUserGroupMappingOid != bdNewUserUserGroupMappingOid)
                User.invalidateCachedRFKUserGroupMapping(bdNewUserUserGroupMappingOid);

            UserGroup.invalidateCachedRFKUserGroupMapping(bdOldUserGroupUserGroupMappingOid);

            if(bdOldUserGroupUserGroupMappingOid != bdNewUserGroupUserGroupMappingOid)
                UserGroup.invalidateCachedRFKUserGroupMapping(bdNewUserGroupUserGroupMappingOid);

        // Runs for every event, including those in states where the caches above were not touched.
        // Listeners receive the class, the oid and the event name.
        ModelEventPropogater.propogate(
            m_alListeners, UserGroupMapping.class, bdOid, szEvent.name());
    }

    // Binds each variable to positional parameter index+1, matching the ?1, ?2 numbering that
    // convert writes. A value that is not an array counts as one parameter. Booleans become the
    // bytes 0 or -1, Dates their millisecond time, a DbBean its oid, and any unlisted type its
    // toString.
    private static void bindVars(Query qy, Object oVars)
        throws SQLException
    {
        if (oVars == null) return;

        Object[] aoVars = null;

        if (oVars instanceof Object[])
            aoVars = (Object[]) oVars;
        else
            aoVars = new Object[]{oVars};

        for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
               Object object = aoVars[nIdx];
               if(object ==null){
                   qy.setParameter(nIdx+1, 12);
                   continue;
               }
               else
               if(object instanceof Long){
                   qy.setParameter(nIdx+1, (Long)object);
               }
               else
               if(object instanceof Integer){
                   qy.setParameter(nIdx+1, (Integer)object);
               }
               else
               if(object instanceof Float){
                   qy.setParameter(nIdx+1, (Float)object);
               }
               else
               if(object instanceof Double){
                   qy.setParameter(nIdx+1, (Double)object);
               }
               else
               if(object instanceof Byte){
                   qy.setParameter(nIdx+1, (Byte)object);
               }
               else
               if(object instanceof Short){
                   qy.setParameter(nIdx+1, (Short)object);
               }
               else
               if(object instanceof Boolean){
                   qy.setParameter(nIdx+1, (Boolean)object ? BYTE_TRUE : BYTE_FALSE);
               }
               else
               if(object instanceof BigDecimal){
                   qy.setParameter(nIdx+1,(BigDecimal)object);
               }
               else
               if(object instanceof byte[]){
                   qy.setParameter(nIdx+1,(byte[]) object);
               }
               else
               if (object instanceof Date){
                   // The timestamp column holds milliseconds, so for example
                   // WHERE_LASTMODIFIED_AFTER with a Date binds getTime().
                   qy.setParameter(nIdx+1,((Date)object).getTime());
               }
               else
               if (object instanceof DbBean)
               {
                   qy.setParameter(nIdx+1,((DbBean) object).getOid());
               }
               else
               {
                   qy.setParameter(nIdx+1, object.toString());
               }
        }
    }

    // Turns '?' placeholders into numbered JPQL ones. Each '?' gets a '/' after it and the clause
    // is split on '/', so piece n ends with the nth '?'; the clause must not contain '/' itself.
    // For example "m_lUserId = ? AND m_lUserGroupId = ?" with {null, 5L} gives "  m_lUserId  is
    // null  AND m_lUserGroupId = ?1 " with the variables {5L}. Returns null when oVars is null,
    // and callers then keep the clause as it was.
    private static Map convert(String sWhere,Object oVars)
    {
        if (oVars == null) return null;

        sWhere = sWhere.replace("?","?/");
        Object[] aoVars = null;
        String strWhere = "",str = "  ",lastStr = "";
        Map tp = new HashMap();
        int j = 0;

        if (oVars instanceof Object[])
            aoVars = (Object[]) oVars;
        else
            aoVars = new Object[]{oVars};
        // Text after the last '?' makes one more piece than there are variables, and that piece is
        // appended unchanged. For example "m_lUserId = ? ORDER BY m_lOid" keeps " ORDER BY
        // m_lOid".
        if(sWhere.split("/").length != aoVars.length)
        {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        for(int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if(object ==null)
            {
                str += strWhere.replace("= ?"," is null ");
            }
            else
            {
                // Numbers come from j, which counts only the non-null values, so the placeholders
                // stay consecutive after nulls are dropped.
                str += strWhere + (j+1) +" ";
                tp.put(j,object);
                j++;
            }
        }
        // keyList follows j's order, so the variables line up with ?1, ?2 and so on for bindVars.
        Object[] keyList = new Object[tp.size()];
        for(int k = 0; k < tp.size(); k++)
        {
            keyList[k] =  tp.get(k);
        }
        Map returnObj = new HashMap();
        returnObj.put(0,(str + lastStr));
        returnObj.put(1,keyList);

    return returnObj;
    }


    // Fills this bean from a row array: index 1 holds the oid and indexes 2 and 3 the user and
    // group ids, with null ids turned into -1.
    protected void generateBean(AbstractUserGroupMapping objBean, Object[] row)
            throws SQLException
    {
    	this.m_lOid = Long.parseLong(row[1].toString());
        this.m_lUserId = (null == row[2])?-1l:Long.parseLong(row[2].toString());
        this.m_lUserGroupId = (null == row[3])?-1l:Long.parseLong(row[3].toString());
    }

    // Uses reflection to replace a null m_lUserId or m_lUserGroupId on the given bean with -1, so
    // the unboxing getters do not throw. The fields are declared on this class, so the lookup
    // works for subclass instances too. Reflection errors are only logged and the same bean is
    // returned; a null bean gives null.
    protected static UserGroupMapping populateBean(UserGroupMapping tb)
    {
        Field fieldBeanProperty = null;
        if (null == tb)
        {
            return null;
        }
            try
            {

                fieldBeanProperty = AbstractUserGroupMapping.class.getDeclaredField("m_lUserId");
                fieldBeanProperty.setAccessible(true);
                if(null == fieldBeanProperty.get(tb))
                {
                    Long l = -1l;
                    fieldBeanProperty.set(tb,l);
                }

                fieldBeanProperty = AbstractUserGroupMapping.class.getDeclaredField("m_lUserGroupId");
                fieldBeanProperty.setAccessible(true);
                if(null == fieldBeanProperty.get(tb))
                {
                    Long l = -1l;
                    fieldBeanProperty.set(tb,l);
                }
            }
            catch(NoSuchFieldException nsfe)
            {
                Trace.logError("UserGroupMapping.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
            }
            catch(IllegalAccessException iae)
            {
                Trace.logError("UserGroupMapping.populateBean", "Access issue, " + iae.getMessage(), iae);
            }
            return tb;
    }


    // Copies through clone() and returns null if CloneNotSupportedException is thrown. The finders
    // return this copy so that callers never hold cached instances.
    public UserGroupMapping trueCopy()
    {
        try
        {
            AbstractUserGroupMapping dbBean = (AbstractUserGroupMapping) clone();

            return (UserGroupMapping) dbBean;
        }
        catch (CloneNotSupportedException cnse)
        {
            return null;
        }
    }

    // Null and duplicate listeners are ignored. The lock makes the contains check and the add one
    // step, so two threads cannot add the same listener twice.
    public static void addModelListener(ModelListener ml)
    {
        synchronized (m_alListeners)
        {
            if (ml != null &&!m_alListeners.contains(ml))
            {
                m_alListeners.add(ml);
            }
        }
    }

    // Removes the listener under the same lock used by addModelListener.
    public static void removeModelListener(ModelListener ml)
    {
        synchronized (m_alListeners)
        {
            m_alListeners.remove(ml);
        }
    }

    public String toString()
    {
        return "UserGroupMapping[" + m_lOid + "]";
    }

    // An unsaved bean uses the identity hash and a saved one uses its oid, so the hash changes
    // when persist assigns an oid. An unsaved bean stored in a hash set and then saved will not be
    // found there again.
    public int hashCode()
    {
        if (m_lOid == OID_NULL)
        {
            return super.hashCode();
        }
        else
        {
            // The cast keeps the low 32 bits, so oid 4294967297 hashes to 1.
            return (int) m_lOid;
        }
    }

    // Two beans are equal when they are the same object or share an oid other than -1, across any
    // subclass of AbstractUserGroupMapping. Two distinct unsaved beans are never equal.
    public boolean equals(Object object)
    {
        if (object != null && object instanceof AbstractUserGroupMapping)
        {
            final long lOid = ((AbstractUserGroupMapping) object).m_lOid;
            return object == this || (lOid == m_lOid && lOid != OID_NULL);
        }
        else
        {
            return false;
        }
    }

    // Callback used by findAll and find. Each call returns one of the FILTER_ codes for the bean
    // it is given.
    public static interface Filter extends BaseFilter
    {
		int filter(UserGroupMapping bean) throws SQLException;
    }

    public static abstract class QueryFilter implements Filter
    {
        private int firstResult;
        private int maxResult;
        /**
         * The hash depends on the filter class, its paging values and the current thread's user.
         * Cached find keys built with a QueryFilter are therefore separated per user, class and
         * paging.
         */
        public int hashCode(){
            return getClass().getName().hashCode()+User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }
        /**
         * Besides comparing the class and paging fields, equality requires equal hashes, which
         * folds in the current thread user, so filters created for different users are not
         * interchangeable as cache keys.
         */
        public boolean equals(Object obj){
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

            public int getFirstResult()
            {
                return firstResult;
            }
            public void setFirstResult(int firstResult)
            {
                this.firstResult = firstResult;
            }
            public int getMaxResult()
            {
                return maxResult;
            }
            public void setMaxResult(int maxResult)
            {
                this.maxResult = maxResult;
            }

    }
    // Deletes each bean it is shown within the manager it was built with, and counts the calls.
    // Returning SKIP_CONTINUE keeps deleted beans out of findAll's result and lets the scan go on.
    // A failing delete propagates out of findAll, and the beans already deleted stay counted.
    private static class DeletionFilter implements Filter
    {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        public int filter(UserGroupMapping bean)
            throws SQLException
        {
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }

    // Rebuilds the oid cache. Because the cache is cleared first, findAll() on tranz skips both
    // caches and reads every row from the database. PerformReload feeds each bean to invalidate as
    // an INSERT, which only reaches the cache while dbEvent is PerformReload or Initialized.
    // PerformInitialize puts all beans at once, and other events leave the cache empty. SQL errors
    // are logged, not rethrown.
    public static void loadData(DBEventType event){
        try
        {
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<UserGroupMapping> listElement = findAll();

            if (listElement != null && !listElement.isEmpty())
            {
                resultSize = listElement.size();

                switch (event)
                {
                case PerformReload:
                    for (UserGroupMapping item : listElement)
                    {
                        try
                        {
                            invalidate(CRUDEventType.INSERT, item);
                        }
                        catch (Exception ex)
                        {
                            Trace.logError("UserGroupMapping.loadData", "Invalidate Element", ex);
                        }
                    }
                    break;
                case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
                    break;
                default:
                    break;
                }
            }
            Trace.logInfo("UserGroupMapping.loadData",
            "Records in DB { " + resultSize + " }, Records in cache { " +
            m_lhmPKCache.getSize() + " }");
        }
        catch (SQLException e)
        {
            Trace.logError("UserGroupMapping", "Can not load data! " + e);
        }
    }

    // Empties both caches. Every cache path needs a non-empty oid cache, so the finders read the
    // database until loadData or invalidate fill it again.
    public static void cleanUpCache()
    {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }


    public Class<? extends DbBean> getDomainClass() {
        return AbstractUserGroupMapping.class;
    }

    // Returns the shared static manager, not the bean's own injected transaction field.
    public TransactionManager getTransaction() {
        return tranz;
    }

    // Records the database state in dbEvent, which every cache path checks, and switches both
    // caches. They are disabled on PreIncremental and PreSnapshot and enabled on Initialized and
    // the two Post events; other states change only dbEvent. Reads also require dbEvent to be
    // Initialized, so after a Post event the caches are enabled but the finders still bypass them.
    public static void fireDBChangeEvent(DBEventType eventName)
    {
        dbEvent = eventName;

        switch(dbEvent)
        {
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

    // Reports whether the oid is cached, without the dbEvent and enabled checks the finders apply.
    public static boolean isUserGroupMappingInCache(long lOid)
    {
        return m_lhmPKCache.get(lOid) != null;
    }

    public static boolean isPKCacheEnabled()
    {
        return !m_lhmPKCache.isDisabled();
    }

}
