/*
 * Maps rows of the email notification extensions table to a JPA entity and puts a static,
 * process-wide read cache in front of its queries. Reads go through the find, findAll and count
 * families. Each of these first tries the find-key cache, which maps a WHERE clause and its values
 * to a list of oids, and the primary-key cache of beans. When the caches give nothing, it runs a
 * read-only JPQL query built by convert and bindVars. Writes go through save and delete, which
 * bracket their work with TransactionManager begin and end, while invalidate and fireDBChangeEvent
 * keep both caches in step with row changes and with the state held in dbEvent. Beans taken from
 * the cache are cloned before they are returned, and deleteAll reuses findAll with a filter that
 * deletes each row as it is scanned.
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
import java.sql.Types;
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

/**
 * Bean class representing table <B>AVOCENTDATABASE.Email_Notification_Extensions</B>.<BR>
 * 
 * All the public and protected methods in this class are callable in EmailNotificationExtension.
 * 
 */
@SuppressWarnings({"cast", "rawtypes","deprecation"})
@Entity
@Table(name = "AVOCENTDATABASE.Email_Notification_Extensions")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 30)
@EntityListeners({ModelBeanJPAListener.class})
@DiscriminatorValue(value = "AbstractEmailNotificationExtension")
public abstract class AbstractEmailNotificationExtension extends BaseModelBean
{
    // Registers the class with the model event manager once, when the class is loaded.
    static
    {
        ModelEventManager.getInstance().addModelListener(AbstractEmailNotificationExtension.class);
    }
    // Per-instance transaction manager used by save() and delete(). @Transient keeps it out of the
    // table, and the find methods inject one from GlobalInjectService when a loaded bean has none.
    @Inject @Transient
    protected TransactionManager transaction;
    // Static manager used by every static overload that takes no TransactionManager, and also the
    // one getTransaction() returns.
    @Inject
    protected static TransactionManager tranz;
    // Oid value that marks a bean not yet stored: m_lOid starts at it, the generator's
    // unsaved-value is -1, and copy() resets to it.
    public final static long OID_NULL = -1;
    // Bytes that bindVars binds for Boolean parameters: true becomes 0 and false becomes -1.
    private static final byte BYTE_TRUE = (byte)0;
    private static final byte BYTE_FALSE = (byte)-1;
    // Listeners registered through addModelListener, which invalidate hands to
    // ModelEventPropogater. Adding and removing are synchronized on the list itself.
    private static final ArrayList m_alListeners = new ArrayList();
    // Set once in the static block below, to true only when every field declared directly on
    // EmailNotificationExtension is static.
    private static final boolean POOL_BEANS;

    // Upper bound on the notify extension in String.length() units, checked by setNotifyExtension
    // and by save(tzm). A length of 1024 is accepted and 1025 is rejected.
    public final static int MAX_LENGTH_NOTIFYEXTENSION = 1024;

    // Names used to build query fragments. SQL_OID matches the column name, while the others are
    // entity field names as JPQL sees them.
    public final static String SQL_LASTMODIFIED = "m_lLastModified";
    public final static String SQL_OID = "oid";
    public final static String SQL_NOTIFICATIONID = "m_lNotificationId";
    public final static String SQL_TYPE = "m_nType";
    public final static String SQL_NOTIFYEXTENSION = "m_szNotifyExtension";

    // Ready-made conditions to pass as szWhere. Each holds one '?', which convert turns into a
    // numbered parameter, so each takes exactly one value in oVars.
    public final static String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";
    public final static String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";
    public final static String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";
    public final static String WHERE_OID = "m_lOid" + " = ?";
    public final static String WHERE_NOTIFICATION_ID = SQL_NOTIFICATIONID + " = ?";
    public final static String WHERE_TYPE_LESS_THAN = SQL_TYPE + " < ?";
    public final static String WHERE_TYPE_GREATER_THAN = SQL_TYPE + " > ?";
    public final static String WHERE_TYPE = SQL_TYPE + " = ?";
    public final static String WHERE_NOTIFY_EXTENSION_BEFORE = SQL_NOTIFYEXTENSION + " < ?";
    public final static String WHERE_NOTIFYEXTENSION_AFTER = SQL_NOTIFYEXTENSION + " > ?";
    public final static String WHERE_NOTIFYEXTENSION_CASEINSENSITIVE = SQL_NOTIFYEXTENSION + " = ?";
    public final static String WHERE_NOTIFYEXTENSION = SQL_NOTIFYEXTENSION + " = ?";
    // Primary-key cache from oid to bean, shared by all callers in the process and filled only by
    // loadData and invalidate.
    private static DSViewLinkedCacheV2<Long, EmailNotificationExtension> m_lhmPKCache;
    // Find-key cache from a query's FindKey (clause, values, filter and single or multiple kind)
    // to the oids that query returned. find, findAll and count fill it, and invalidate reports row
    // changes to it.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    /**
     * Field(s) making up PK for table <B>AVOCENTDATABASE.Email_Notification_Extensions</B><BR>
     * */
    @Id
    @Column(name = "oid")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
    	@Parameter(value = "AVOCENTDATABASE.oid_seq", name = "sequence"),
    @Parameter(value = "-1", name = "unsaved-value")})
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    protected long m_lOid = (long)-1;
    // Modification time in epoch milliseconds. It is set at construction and reset by save(tzm) on
    // every update. bindVars turns Date values into the same long form, so they can be compared
    // through the WHERE_LASTMODIFIED_* conditions.
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    // Foreign key to the owning EmailNotification, where -1 means unset, and save(tzm) refuses a
    // bean that still holds -1. The field is boxed, so populateBean replaces a null read from the
    // database with -1 before getNotificationId unboxes it.
    @Column(name = "notification_id")
    protected Long m_lNotificationId = (long)-1;
    // Boxed like the notification id. -1 is both the default and what populateBean writes for a
    // null column.
    @Column(name = "type")
    protected Integer m_nType = (int)-1;
    @Column(name = "notify_extension")
    protected String m_szNotifyExtension = null;

    // Return codes for Filter.filter. In findAll, KEEP adds the bean to the result, SKIP leaves it
    // out, and STOP ends the scan after that bean, while a value outside 0 to 3 acts like
    // skip-and-continue. In the single find, every code except the two SKIP codes returns the
    // bean.
    public final static int FILTER_KEEP_CONTINUE = 0;
    public final static int FILTER_KEEP_STOP = 1;
    public final static int FILTER_SKIP_CONTINUE = 2;
    public final static int FILTER_SKIP_STOP = 3;

    static
    {
        // Builds POOL_BEANS by scanning the subclass's declared fields. It then creates both
        // caches on the shared ehcache CacheManager, under the names EmailNotificationExtension
        // and EmailNotificationExtension.FindKey.
        boolean bPool = true;
        Field[] f = EmailNotificationExtension.class.getDeclaredFields();

        for (int x = 0; x < f.length; ++x)
        {
            if (!Modifier.isStatic(f[x].getModifiers()))
            {
                bPool = false;
            }
        }

        POOL_BEANS = bPool;
        m_lhmPKCache = new DSViewLinkedCacheV2<>("EmailNotificationExtension", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<>("EmailNotificationExtension.FindKey", CacheManager.getInstance());
    }

    /**
     * Accessor for PK field <br>
     */
    @Override
    public long getOid()
    {
        return m_lOid;
    }

    /**
     * Accessor for PK field <br>
     */
    public void setOid(long lOid)
    {
        m_lOid = lOid;
    }

    public Date getLastModified()
    {
        // Returns a new Date on each call, so changing the returned object does not touch the
        // bean.
        return new Date(m_lLastModified);
    }

    /**
     * Field: <B>m_lNotificationId</B><BR>
     * Metric: oid<BR>
     * <BR>
     * <br>
     */
    public long getNotificationId()
    {
        // Unboxes the field, which the field default and populateBean keep non-null.
        return m_lNotificationId;
    }

    /**
     * Field: <B>m_lNotificationId</B><BR>
     * Metric: oid<BR>
     * <BR>
     * <br>
     */
    public void setNotificationId(long lNotificationId)
    {
        // -1 is the unset marker, so it cannot be assigned directly. Any other value, negatives
        // included, is accepted without a database check.
        if (lNotificationId == -1)
        {
            throw new IllegalArgumentException("NotificationId cannot be OID_NULL.");
        }

        m_lNotificationId = lNotificationId;
    }

    /**
     * Field: <B>m_nType</B><BR>
     * Valid values/range:Any<BR>
     * Metric: N/A<BR>
     * <BR>
     * <br>
     */
    public int getType()
    {
        return m_nType;
    }

    /**
     * Field: <B>m_nType</B><BR>
     * Valid values/range:Any<BR>
     * Metric: N/A<BR>
     * <BR>
     * <br>
     */
    public void setType(int nType)
    {
        m_nType = nType;
    }

    /**
     * Field: <B>m_szNotifyExtension</B><BR>
     * Metric: N/A<BR>
     * <BR>
     * <br>
     */
    public String getNotifyExtension()
    {
        return m_szNotifyExtension;
    }

    /**
     * Field: <B>m_szNotifyExtension</B><BR>
     * Metric: N/A<BR>
     * <BR>
     * <br>
     */
    public void setNotifyExtension(String szNotifyExtension)
    {
        if (szNotifyExtension == null)
        {
            throw new IllegalArgumentException("NotifyExtension cannot be null.");
        }

        // Length is counted in UTF-16 chars by String.length(), not in bytes.
        if (szNotifyExtension != null && szNotifyExtension.length() > MAX_LENGTH_NOTIFYEXTENSION)
        {
            throw new IllegalArgumentException("NotifyExtension too long. May only be 1024 characters long.");
        }

        m_szNotifyExtension = szNotifyExtension;
    }

    /**
     * Getter method for lazy loading the required Parent class instance from EmailNotification<br>
     */
    public EmailNotification getNotification(TransactionManager tzm) throws SQLException
    {
        // The bean stores only the parent's id, so each call runs EmailNotification.find again and
        // keeps no reference to the result.
        return EmailNotification.find(tzm, m_lNotificationId.longValue());
    }

    /**
     * Getter method for lazy loading the required Parent class instance from EmailNotification<br>
     */
    public EmailNotification getNotification() throws SQLException
    {
        // Same lookup, run through EmailNotification's default transaction manager.
        return EmailNotification.find(m_lNotificationId.longValue());
    }

    /**
     * Setter method for Parent class instance<br>
     */
    public void setNotification(EmailNotification dbBean)
    {
        // Only a stored parent is accepted: a null parent or an unsaved one (oid -1) throws, and
        // only the parent's oid is kept on this bean.
        if (dbBean == null)
        {
            throw new IllegalArgumentException("EmailNotification cannot be null.");
        }

        long lOid = (dbBean == null) ? -1 : dbBean.getOid();
        if (dbBean != null && lOid == -1)
        {
            throw new IllegalArgumentException("EmailNotification must exist in the database to be assigned as a foreign key");
        }
        m_lNotificationId = lOid;
    }

    public void save() throws SQLException
    {
        // Runs save(transaction) between begin and end on this bean's own manager. Any failure,
        // including the IllegalArgumentException thrown by validation, marks the transaction
        // rollback-only and reaches the caller as an SQLException. end() runs in every case.
        try
        {
        	transaction.begin();
            save(transaction);
        }
        catch (Exception ex)
        {
        	transaction.setRollbackOnly();

            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }

            throw new SQLException("Error save: " + ex.getMessage(), ex);
        }
        finally
        {
        	transaction.end();
        }
    }

    /**
     * Inserts the Bean in the database if it is a New Bean. Update the Bean if it exist in the
     * database.
     * 
     */
    public void save(TransactionManager tzm) throws SQLException
    {
        // These checks run before begin, so a call to save(tzm) that fails them throws
        // IllegalArgumentException without touching the transaction.
        if (m_lNotificationId == -1)
        {
            throw new IllegalArgumentException("NotificationId cannot be null.");
        }

        if (m_szNotifyExtension == null)
        {
            throw new IllegalArgumentException("NotifyExtension cannot be null.");
        }

        if (m_szNotifyExtension != null && m_szNotifyExtension.length() > MAX_LENGTH_NOTIFYEXTENSION)
        {
            throw new IllegalArgumentException("NotifyExtension too long. May only be 1024 characters long.");
        }


        // An oid of -1 selects an insert, and any other value an update.
        long lOid = m_lOid;
        try
        {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == -1)
            {
                // Persist lets the generator declared on m_lOid draw the next value from the oid
                // sequence, so callers never set the oid of a new bean.
                em.persist(this);
                // Marks the entity manager wrapper as needing a flush, as every write path in this
                // class does.
                tzm.getEntityManagerWrapper().setMustFlush(true);
            }
            else
            {
                // Loads the managed row first. If the row is gone, nothing is written and no error
                // is raised.
                EmailNotificationExtension cache = em.find(EmailNotificationExtension.class, m_lOid);
                if(cache != null)
                {
                    // Refresh rereads the row from the database, so the version copied onto this
                    // bean next is the stored one rather than one held in the persistence context.
                    em.refresh(cache);
                    setVersion(cache.getTableVersion());

                    m_lLastModified = System.currentTimeMillis();
                    // Merge copies this bean's state, including the fresh timestamp, onto the
                    // managed instance.
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        }
        catch (Exception ex)
        {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        }
        finally
        {
            tzm.end();
        }

        m_lOid = getOid(); 
    }

    /**
     * Constructs a new instance of EmailNotificationExtension populated with the data of this bean.<BR>
     * The new bean is a <B>non-existent</B> bean, meaning it doesn't exist in the database. This
     * method is useful for creating modified copies of existing beans.
     * 
     */
    public EmailNotificationExtension copy()
    {
        // Clones through trueCopy and then clears the oid, so saving the copy inserts a new row.
        // The result is null only when cloning is unsupported.
        AbstractEmailNotificationExtension dbBean = (AbstractEmailNotificationExtension)trueCopy();

        if (dbBean == null)
        {
            return null;
        }
        dbBean.m_lOid = -1;

        return (EmailNotificationExtension)dbBean;
    }

    public EmailNotificationExtension refresh() throws SQLException
    {
        // Rereads this bean's row by oid, possibly from the PK cache, and returns a separate bean.
        // This bean itself is not changed.
        return EmailNotificationExtension.find(m_lOid);
    }

    public EmailNotificationExtension refresh(TransactionManager tzm) throws SQLException
    {
        return EmailNotificationExtension.find(tzm, m_lOid);
    }

	// Follows the same pattern as save(): begin, rollback-only on any failure, and end in every
	// case.
	public int delete() throws SQLException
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
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error delete: " + ex.getMessage(), ex);
        }
        finally
        {
            transaction.end();

        }
    }

    /**
     * Removes this bean only if the bean exists in the database.
     * 
     */
    public int delete(TransactionManager tzm) throws SQLException
    {
        // An unsaved bean has no row to delete.
        if (m_lOid == -1)
        {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }
        EmailNotificationExtension entityBean = null;
        try
        {
        	tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try{
            	// Works on the entity manager's own instance rather than on this bean, which may
            	// be a detached clone from the cache.
            	entityBean = em.find(EmailNotificationExtension.class, m_lOid);
            }catch(Exception e){
            	// A lookup failure is logged and rethrown.
            	Trace.logInfo("EmailNotificationExtension:findEntity",  e.getMessage());
            	throw e;
            }
            // A row that is already gone gives 0, so callers summing results count only real
            // deletions.
            if(entityBean == null){
            	return 0;
            }
            // merge returns the managed instance that remove requires.
            em.remove(em.merge(entityBean));
            // Only the PK cache is updated here; this method does not touch the find cache.
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);

            return 1;
        }
        catch (Exception ex)
        {
            tzm.setRollbackOnly();
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
        }
        finally
        {
        	tzm.end();
        }
    }

    /**
     * Given a transaction manager, this method returns the next available OID for
     * "AVOCENTDATABASE.Email_Notification_Extensions"
     * 
     */
    protected long generateOid(TransactionManager tzm) throws SQLException
    {
        try
        {
            // Draws the next id for the table through DbUtil, passing the table name in lower case
            // as shown.
            return DbUtil.getNextId(tzm, "avocentdatabase.Email_Notification_Extensions");
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }

            throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns a new EmailNotificationExtension based on OID
     * 
     */
    public static EmailNotificationExtension find(long lOid) throws SQLException
    {
        try
        {
            // Static overload that runs on the shared tranz manager.
            return find(tranz, lOid);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    /**
     * Returns a new EmailNotificationExtension based on OID
     * 
     */
    public static EmailNotificationExtension find(TransactionManager tzm, long lOid) throws SQLException
    {
    	Long l=new Long(lOid);
    	EmailNotificationExtension tb = null;
    	EntityManager em = tzm.getEntityManager();
    	try
        {
    		// The PK cache is tried only while dbEvent is Initialized and the cache is enabled and
    		// not empty. Otherwise, or on a miss, a read-only JPQL query on m_lOid runs.
    		if (dbEvent==DBEventType.Initialized&&!m_lhmPKCache.isDisabled()&&m_lhmPKCache.getSize()>0)
    		{
    			tb = m_lhmPKCache.get(l);
    			
    		}
    		
    		
    		List ls = null;
        	if(tb==null)
        	{
        		Query query = em.createQuery(" FROM EmailNotificationExtension" + " WHERE " + "m_lOid" + " = ? ");
        		query.setParameter(1, lOid);
        		query.setHint("org.hibernate.readonly", true);
        		ls = query.getResultList();
        		// When no row has the oid, the result is null rather than an exception.
        		if(ls == null){
        			return null;
        		}
        		if(ls.size() <= 0){
        			return null;
        		}
        		Iterator iterator = ls.iterator();
    			// The oid is the primary key, so at most one row is expected and the loop keeps
    			// the last. populateBean first replaces null boxed fields, and a missing
    			// transaction manager is injected.
    			while(iterator.hasNext())
    	        {
    				tb = (EmailNotificationExtension)iterator.next();
            		tb=populateBean(tb);
            		if (null==tb.transaction)
            		{
            			tb.transaction = GlobalInjectService.getService(TransactionManager.class);
            		}

    	        }
        	}
        	
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        // Returns a clone, so a caller that changes the bean does not change a cached instance.
        return tb.trueCopy();
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAll() throws SQLException
    {
        try
        {
            return findAll(tranz);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAll(TransactionManager tzm) throws SQLException
    {
    	// A null clause and null values select every row.
    	return findAll(tzm, null, null);
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        return findAll(tzm, szWhere, oVars, null);
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars, filter);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll( String , Object , Filter ): " + ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database.
     * 
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
    {
        // Collects the beans that pass the filter in al, and their oids in oidList for the find
        // cache.
        ArrayList al = new ArrayList();
        Query query = null;
        List<EmailNotificationExtension> lsEmailNotificationExtension = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        EmailNotificationExtension obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
 
        // The key is built from the caller's clause and values before convert rewrites them, so
        // the cache is keyed on the caller's original text.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        // Caches are read only when there is no filter or the filter is a QueryFilter. Other
        // filters, such as DeletionFilter, always read from the database because they act on every
        // row.
        if(filter == null || filter instanceof QueryFilter)
        {
	        try 
	        {
	        	if (dbEvent==DBEventType.Initialized&&!m_lhmPKCache.isDisabled()&&m_lhmPKCache.getSize()>0)
	        	{
	        		// A stored key that is not dirty gives the stored oid list, which is mapped
	        		// back to beans through the PK cache.
	        		FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
					if(ofk!=null && !ofk.isMultiFindKeyDirty())
					{
						oidList = m_lhmFindCache.get(ofk);
						
						// An empty stored list is not treated as an answer, so a query that
						// matched nothing runs against the database again.
						if(oidList != null && !oidList .isEmpty())
						{
							lsEmailNotificationExtension = new ArrayList<EmailNotificationExtension>();
							for (Long item : oidList)
							{
								// If any oid has left the PK cache, the partial result is dropped
								// and the database is queried.
								EmailNotificationExtension value = m_lhmPKCache.get(item);
								if (value!=null){
									lsEmailNotificationExtension.add(value);
								} else {
									lsEmailNotificationExtension.clear();
									break;
								}
							}
							Trace.logFine("EmailNotificationExtension:findAll from FindKey", " ----Cache Record Size: { "+ lsEmailNotificationExtension.size() + " }");
						}
					}
					else
					{
						// With no usable key, the PK cache is searched directly with the clause,
						// but only while it holds fewer than 200000 beans. Larger caches go to the
						// database.
						if(m_lhmPKCache.getSize()<200000)
						{
							lsEmailNotificationExtension = m_lhmPKCache.query(szWhere, oVars);
							if(lsEmailNotificationExtension != null && !lsEmailNotificationExtension.isEmpty())
							{
								Trace.logFine("EmailNotificationExtension:findAll from Cache", " ----Cache Record Size: { "+ lsEmailNotificationExtension.size() + " }");
							}
						}
					} 
	        	}
			}
	        catch(Exception ex)
	        {
	        	// A cache failure is logged, and the method falls back to the database instead of
	        	// failing.
	        	Trace.logError("EmailNotificationExtension.find from cache", ex.getMessage(), ex);
	        }    
        }	

		if (filter instanceof DeletionFilter && EmailNotificationExtension.class.getName().equals(("com.valtarex.dsview.server.model.AuditLogEntry")))
		{
			incremantalSelect = true;
		}
		
        try
        {
        	// The database is queried whenever the caches produced no beans.
        	if(lsEmailNotificationExtension == null || lsEmailNotificationExtension.isEmpty()){
        		EntityManager em = tzm.getEntityManager();

        		
        		if (szWhere == null || szWhere.trim().length() == 0)
        		{
        			query = em.createQuery("FROM EmailNotificationExtension");
        		}
        		else
        		{	
        			// convert renumbers each '?' as ?1, ?2 and so on, and turns conditions whose
        			// value is null into 'is null'. It returns null only when oVars is null, and
        			// then the clause is used unchanged.
        			Map tp = convert(szWhere, oVars);
        			if(tp != null)
        			{
        				szWhere = tp.get(0) + ""; 
        			    oVars = tp.get(1);
        			 
        			}
            	    query = em.createQuery("FROM EmailNotificationExtension WHERE " + szWhere);

        		}
        		if (query==null)
        		{
        			return null;
        		}
        		// bindVars binds the values in the order in which convert left them.
        		bindVars(query, oVars);
        		
        		if (incremantalSelect)
        		{
	        		query.setMaxResults(100);
        		}
	        	
        		// The read-only hint tells Hibernate not to track the loaded entities for changes.
        		query.setHint("org.hibernate.readonly", true);
        		// Records that the rows came from the database, which decides below whether each
        		// bean goes through populateBean or is cloned.
        		ifQueryFromDB = true;
        		lsEmailNotificationExtension = query.getResultList();
        		
        		if (lsEmailNotificationExtension!=null)
        		{
        			Trace.logFine("EmailNotificationExtension:findAll from db", " ----DB Record Size: { "+ lsEmailNotificationExtension.size() + " }");
        		}
        	}
        	// oidList is rebuilt from the beans actually kept, so the find cache records only what
        	// the filter accepted.
        	oidList = new ArrayList<Long>();
    		rs = lsEmailNotificationExtension.iterator(); 

        	while( rs.hasNext())
			{
    			tmpRs = rs;
    			
    			// The inner loop drains the iterator. tmpRs only hands rs back to it on the first
    			// pass.
    			while((tmpRs != null) || (rs.hasNext()))
            	{
            		if((tmpRs != null))
            		{
            			rs = tmpRs;
            			tmpRs = null;
            		}
            		
            		// Database rows are normalised by populateBean. Beans from the cache are
            		// cloned, so the caller cannot change cached instances.
            		if(ifQueryFromDB)
            		{
            			obj=populateBean((EmailNotificationExtension) rs.next());
            		}
            		else
            		{
            			obj =  ((EmailNotificationExtension)rs.next()).trueCopy();
            		}
    
            		// A null bean is replaced by a fresh injected instance, and a bean without a
            		// transaction manager gets the injected one, so save() and delete() work on
            		// every returned bean.
            		if (null==obj)
            		{
            			obj = GlobalInjectService.getService(EmailNotificationExtension.class);
            		}
            		else if (null==obj.transaction)
            		{
            			obj.transaction = GlobalInjectService.getService(TransactionManager.class);
            		}
				
            		// With no filter, every bean is kept.
            		if(filter == null){
            			al.add(obj);
            			oidList.add(new Long(obj.getOid()));
            			obj = null;
            			continue;
            		}
            		int nFilter = filter.filter(obj);
            		if (nFilter == FILTER_SKIP_CONTINUE)
            		{
            			continue;
            		}

            		if (nFilter == FILTER_SKIP_STOP)
            		{
            			break;
            		}

            		// A kept-and-stop bean is returned and added to oidList, then the scan ends.
            		if (nFilter == FILTER_KEEP_STOP)
            		{
            			al.add(obj);
            			oidList.add(new Long(obj.getOid()));
            			break;
            		}

            		if (nFilter == FILTER_KEEP_CONTINUE)
            		{
            			al.add(obj);
            			oidList.add(new Long(obj.getOid()));
            			obj = null;
            		}
            	}
        		if (incremantalSelect)
        		{
        			incremantalSelect = false;
        		}
        		if (!incremantalSelect)
	        	{
        			break;
	        	}
        	}

    	    // Only results with no filter or a QueryFilter are stored, under the caller's original
    	    // key, and only while the state is Initialized.
    	    if (dbEvent == DBEventType.Initialized&&!m_lhmFindCache.isDisabled()&&(filter == null || filter instanceof QueryFilter) )
    	    {
    	    	m_lhmFindCache.put(fk, oidList);
    	    }

        }
        catch(Exception ex)
        {
        	// StaleObjectStateException is not an SQLException, so it is wrapped in one below. The
        	// transaction is marked rollback-only only when a reference is held.
        	if (ex instanceof SQLException || ex instanceof StaleObjectStateException)
        	{
        		if(tzm.getRefNO()>0)
        		{
        			tzm.setRollbackOnly();
        		}
        		throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        	}
        	
            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        }
        finally
        {
        	// Clears the persistence context in every case. This detaches the entities loaded here
        	// and also any that were loaded earlier through the same entity manager.
        	tzm.getEntityManager().clear();
        }
        return al;
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAllByNotificationId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        // Wraps the id as a single Long, the one value that WHERE_NOTIFICATION_ID expects.
        return findAll(tzm, WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAllByNotificationId(long lForeignOid) throws SQLException
    {
        return findAll(WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAllByNotification(TransactionManager tzm, EmailNotification oNotification) throws SQLException
    {
        // A null notification is searched as -1, the unset marker.
        return findAll(tzm, WHERE_NOTIFICATION_ID, new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }

    /**
     * Returns a List of EmailNotificationExtension objects representing a record from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static List findAllByNotification(EmailNotification oNotification) throws SQLException
    {
        return findAll(WHERE_NOTIFICATION_ID, new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }

    /**
     * Returns the first EmailNotificationExtension found
     * 
     */
    public static EmailNotificationExtension find(TransactionManager tzm) throws SQLException
    {
        // With no clause, this returns the first row of an unordered select.
        return find(tzm, null, null);
    }

    /**
     * Returns the first EmailNotificationExtension found
     * 
     */
    public static EmailNotificationExtension find() throws SQLException
    {
        return find(null, null);
    }

    /**
     * Returns the first EmailNotificationExtension matching the WHERE clause
     * 
     */
    public static EmailNotificationExtension find(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
        finally
        {

        }
    }

    /**
     * Returns the first EmailNotificationExtension matching the WHERE clause
     * 
     */
    public static EmailNotificationExtension find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        return find(tzm, szWhere, oVars, null);
    }

    /**
     * Returns a new EmailNotificationExtension.
     * 
     */
    public static EmailNotificationExtension find(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars, filter);
        }
        catch (Exception ex)
        {
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    /**
     * Returns a new EmailNotificationExtension.
     * 
     */
    public static EmailNotificationExtension find(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
        throws SQLException
    {

    	// Returns the first bean that the filter does not skip, or null. With no filter, the
    	// caches are tried first.
    	Query query = null;
    	List<Long> oidList = null;
    	List<EmailNotificationExtension> lsEmailNotificationExtension = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        if(filter == null)
        {
	        if (dbEvent==DBEventType.Initialized&&!m_lhmPKCache.isDisabled()&&m_lhmPKCache.getSize()>0)
	        {
	        	// On a find-cache hit, the first stored oid is looked up in the PK cache and
	        	// returned as a clone. A stored -1 or a bean missing from the PK cache falls
	        	// through to the database.
	        	oidList = m_lhmFindCache.get(fk);  
	        	if (oidList!=null&&!oidList.isEmpty())
	        	{
	        		Long lOid = oidList.get(0);
	             	if(lOid.longValue()!=-1)
	          		{
	          			EmailNotificationExtension obj = m_lhmPKCache.get(lOid);
	          			if (obj!=null)
	          			{
	          				Trace.logFine("EmailNotificationExtension:find from FindKey", " ----OID: { "+ lOid + " }");
	          				obj=obj.trueCopy();
	          				if (obj!=null)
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
			        	// With no stored key, the PK cache is searched directly, but only while it
			        	// holds fewer than 6000 beans.
			        	if(m_lhmPKCache.getSize()<6000)
			        	{
			        		lsEmailNotificationExtension = m_lhmPKCache.query(szWhere, oVars);
			        		if(lsEmailNotificationExtension != null && !lsEmailNotificationExtension.isEmpty())
			        		{

			        			Trace.logFine("EmailNotificationExtension:find from Cache", " ----Cache Record Size: { "+ lsEmailNotificationExtension.size() + " }");
			        		}
			        	}
			        }
			        catch(Exception ex)
			        {
			        	Trace.logError("EmailNotificationExtension.find from cache", ex.getMessage(), ex);
			        }      	
	        	}
	        }
        }
        EmailNotificationExtension obj = null;
        try
        {
        	
        	// When the cache gave nothing, a read-only database query runs, built the same way as
        	// in findAll.
        	if(lsEmailNotificationExtension == null || lsEmailNotificationExtension.isEmpty()){
        		EntityManager em = tzm.getEntityManager();
        		if (szWhere == null || szWhere.trim().length() == 0)
        		{
        			query = em.createQuery("FROM EmailNotificationExtension");
        		}
        		else {
        			Map tp = convert(szWhere, oVars);
        		if(tp != null)
        		{
        			szWhere = tp.get(0) + ""; 
        			oVars = tp.get(1);

        		}
        		query = em.createQuery("FROM EmailNotificationExtension WHERE " + szWhere);

        		} 
        		bindVars(query, oVars);
        		query.setHint("org.hibernate.readonly", true);
        		lsEmailNotificationExtension = query.getResultList();

        	}
        	Iterator iterator = lsEmailNotificationExtension.iterator();
        	while(iterator.hasNext()){
        		obj = (EmailNotificationExtension)iterator.next();
        		// Beans from either source go through populateBean and get a transaction manager
        		// if they have none.
        		obj=populateBean(obj);
        		if(null==obj)
        		{
        			obj=GlobalInjectService.getService(EmailNotificationExtension.class);
        		}
        		else if (null==obj.transaction)
        		{
        			obj.transaction = GlobalInjectService.getService(TransactionManager.class);
        		}
        		// Only the SKIP codes pass over a bean. KEEP_STOP, KEEP_CONTINUE and unknown codes
        		// all return it.
        		if(filter != null)
        		{
        			int nFilter = filter.filter(obj);
        			if (nFilter == FILTER_SKIP_CONTINUE)
        			{
        				continue;
        			}
        			if (nFilter == FILTER_SKIP_STOP)
        			{
        				break;
        			}
        		}
        		Long lOid = new Long(obj.getOid());
        		oidList = new ArrayList<Long>();
        		oidList.add(lOid);        	   

        		// The returned oid is cached under the key only when there is no filter, so a
        		// later unfiltered find with the same clause can be answered from the caches.
        		if (dbEvent == DBEventType.Initialized&&!m_lhmFindCache.isDisabled()&&filter==null)
        		{
        			m_lhmFindCache.put(fk, oidList);
        		}
        		return obj.trueCopy(); 
        	}
        }
        catch (Exception ex)
        {
        	// Every failure, SQLException included, is wrapped in a new SQLException. Unlike
        	// findAll and count, this method does not mark the transaction rollback-only.
        	throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
        }
        // Reached when no row matched, or when the filter skipped every bean or stopped the scan.
        return null;
    }

    /**
     * Returns a new EmailNotificationExtension with the given notification id
     * 
     */
    public static EmailNotificationExtension findByNotificationId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        // Returns one extension of the notification. The query has no ORDER BY, so when there are
        // several, which one comes back is up to the database or the cache.
        return find(tzm, WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Returns a new EmailNotificationExtension with the given notification id
     * 
     */
    public static EmailNotificationExtension findByNotificationId(long lForeignOid) throws SQLException
    {
        return find(WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Returns a new EmailNotificationExtension belonging to the given notification
     * 
     */
    public static EmailNotificationExtension findByNotification(TransactionManager tzm, EmailNotification oNotification)
        throws SQLException
    {
        return find(tzm, WHERE_NOTIFICATION_ID, new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }

    /**
     * Returns a new EmailNotificationExtension belonging to the given notification
     * 
     */
    public static EmailNotificationExtension findByNotification(EmailNotification oNotification) throws SQLException
    {
        return find(WHERE_NOTIFICATION_ID, new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int count(TransactionManager tzm) throws SQLException
    {
        return count(tzm, null, null);
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int count() throws SQLException
    {
        return count(null, null);
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int count(String szWhere, Object oVars) throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        // Answers from the find cache first, then from the PK cache, then with SELECT COUNT(*).
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
    	List<EmailNotificationExtension> lsEmailNotificationExtension = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        // Cache use needs the Initialized state and an enabled, non-empty PK cache, as in find and
        // findAll.
        if (dbEvent==DBEventType.Initialized&&!m_lhmPKCache.isDisabled()&&m_lhmPKCache.getSize()>0)
        { 
           	FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
        	// A stored key that is not dirty and holds oids gives the count as the list size, with
        	// no query. An empty list falls through to the database.
        	if(ofk != null && !ofk.isMultiFindKeyDirty())
        	{
        		oidList = m_lhmFindCache.get(ofk);
        		if (oidList!=null&&!oidList.isEmpty())
        		{
        			Trace.logFine("EmailNotificationExtension:count from FindKey", " ----Cache Record Size: { "+ oidList.size() + " }");
        			return oidList.size();
        		}
        	}
        	else
        	{
	        		// Below 6000 beans the PK cache is searched. A non-empty result is also stored
	        		// in the find cache as a Multiple key with no filter, the same kind findAll
	        		// builds when the filter is null.
	        		if(m_lhmPKCache.getSize()<6000)
					{
		        		try 
		        		{
		        			lsEmailNotificationExtension = m_lhmPKCache.query(szWhere, oVars);		
		        			if(lsEmailNotificationExtension != null && !lsEmailNotificationExtension.isEmpty())
		        			{
		        				oidList=new ArrayList<Long>(100);
		        				for (EmailNotificationExtension item : lsEmailNotificationExtension)
		        				{
		        					oidList.add(item.getOid());
		        				}
		        				m_lhmFindCache.put(fk, oidList);
		        				Trace.logFine("EmailNotificationExtension:count from Cache", " ----Cache Record Size: { "+ oidList.size() + " }");
		        				return lsEmailNotificationExtension.size();
		        			}
		        			
						}
		        		catch(Exception ex)
						{
		        			Trace.logError("EmailNotificationExtension.:count from cache", ex.getMessage(), ex);
						}  
	        		}
        	}
		}
        
        try
        {
        	 EntityManager em = tzm.getEntityManager();

             // Uses the same clause rewriting and binding as findAll, but as SELECT COUNT(*), and
             // writes nothing to the cache afterwards.
             if (szWhere == null || szWhere.trim().length() == 0)
             {
                 query = em.createQuery("SELECT COUNT(*) FROM EmailNotificationExtension");
             }
             else
             {
            	 
        			Map tp = convert(szWhere, oVars);
        			if(tp != null)
        			{

        				 szWhere = tp.get(0) + ""; 
        			     oVars = tp.get(1);
        			 
        			}
        			query = em.createQuery("SELECT COUNT(*) FROM EmailNotificationExtension WHERE " + szWhere);
         
             }
             bindVars(query, oVars);
     		 query.setHint("org.hibernate.readonly", true);
     		 queryResult = query.getResultList();
     		 if (queryResult != null && !queryResult.isEmpty())
             {
                 // The count comes back as a number object whose text is parsed. An empty result
                 // gives 0.
                 recordCount = Integer.parseInt(queryResult.get(0).toString());
             }
          return recordCount;   
        }
        catch(Exception ex)
        {
        	// Same error rule as findAll: the transaction is marked rollback-only only when the
        	// manager reports a reference count above 0.
        	if (ex instanceof SQLException || ex instanceof StaleObjectStateException)
        	{
        		if(tzm.getRefNO()>0)
        		{
        			tzm.setRollbackOnly();
        		}
        		throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        	}
            throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
        finally
        {
           
        }
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int countByNotificationId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return count(tzm, WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int countByNotificationId(long lForeignOid) throws SQLException
    {
        return count(WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int countByNotification(TransactionManager tzm, EmailNotification oNotification) throws SQLException
    {
        return count(tzm, WHERE_NOTIFICATION_ID, new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }

    /**
     * Returns the number of EmailNotificationExtension objects representing records from the
     * table AVOCENTDATABASE.Email_Notification_Extensions in the database
     * 
     */
    public static int countByNotification(EmailNotification oNotification) throws SQLException
    {
        return count(WHERE_NOTIFICATION_ID, new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }

    /**
     * Method to delete the EmailNotificationExtension record with the given OID
     * 
     */
    public static int delete(long lOid) throws SQLException
    {
        try
        {

            // Runs the lookup and the delete on tranz between begin and end. Any failure marks the
            // transaction rollback-only.
            tranz.begin();
            return delete(tranz, lOid);
        }
        catch (Exception ex)
        {

            tranz.setRollbackOnly();
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
        }
        finally
        {
        	tranz.end();
        }
    }

    /**
     * Method to delete the EmailNotificationExtension record with the given OID.
     * 
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException
    {
        // find may return a clone from the PK cache. delete(tzm) reloads the row from the entity
        // manager before removing it.
        EmailNotificationExtension dbBean = find(tzm, lOid);

        if (dbBean != null)
        {
            return dbBean.delete(tzm);
        }

        return 0;
    }

    /**
     * Method to delete by WHERE clause
     * eg, szWhere = WHERE_NOTIFICATION_ID
     * 
     */
    public static int deleteAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
        	// Runs the whole bulk delete on tranz between begin and end, so a failure part way
        	// marks the transaction rollback-only.
        	tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        }
        finally
        {
            tranz.end();
        }
    }

    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        // DeletionFilter deletes each scanned row and skips it. findAll therefore returns an empty
        // list, and the count comes from the filter.
        DeletionFilter df = new DeletionFilter(tzm);

        try
        {
            // retry the select while it fails with SQL state ZZF19
            while (true)
            {
                try
                {
                    // The filter is neither null nor a QueryFilter, so findAll reads from the
                    // database and stores nothing in the find cache.
                    findAll(tzm, szWhere, oVars, df);
                    break;
                }
                catch (SQLException sqle)
                {
                    // Only SQL state ZZF19 outside an open transaction restarts the select, and the retry
                    // has no limit. Rows already deleted are not selected again, and df keeps
                    // counting across attempts.
                    if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
                    {
                        throw sqle;
                    }
                }
            }
        }
        finally
        {
        }

        // Total number of rows deleted, including those deleted in attempts that then failed and
        // were retried.
        return df.getCount();
    }

    /**
     * Method to delete all records from the EmailNotificationExtension table.
     * 
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException
    {
        // A null clause and null values delete every row, one at a time.
        return deleteAll(tzm, null, null);
    }

    /**
     * Method to delete all records from the EmailNotificationExtension table.
     * 
     */
    public static int deleteAll() throws SQLException
    {
        return deleteAll(null, null);
    }

    /**
     * Method to delete by WHERE clause
     * eg, szWhere = WHERE_NOTIFICATION_ID
     * 
     */
    public static int deleteAllByNotificationId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return deleteAll(tzm, WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Method to delete by WHERE clause
     * eg, szWhere = WHERE_NOTIFICATION_ID
     * 
     */
    public static int deleteAllByNotificationId(long lForeignOid) throws SQLException
    {
        return deleteAll(WHERE_NOTIFICATION_ID, new Long(lForeignOid));
    }

    /**
     * Method to delete by WHERE clause
     * eg, szWhere = WHERE_NOTIFICATION_ID
     * 
     */
    public static int deleteAllByNotification(TransactionManager tzm, EmailNotification oNotification) throws SQLException
    {
        return deleteAll(tzm, WHERE_NOTIFICATION_ID,
            new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }

    /**
     * Method to delete by WHERE clause
     * eg, szWhere = WHERE_NOTIFICATION_ID
     * 
     */
    public static int deleteAllByNotification(EmailNotification oNotification) throws SQLException
    {
        return deleteAll(WHERE_NOTIFICATION_ID, new Object[]{new Long((oNotification == null) ? -1 : oNotification.getOid())});
    }
    
	public static void invalidate(CRUDEventType szEvent, DbBean  modelBean)
	{
		// Called with a changed bean to keep both caches, and the parent's cache of its children,
		// in step. The cached bean is read before the cache changes, so it holds the state before
		// this event.
		EmailNotificationExtension mEmailNotificationExtensionbean = (EmailNotificationExtension) modelBean;
		// A bean without a transaction manager gets the injected one before it can be cached.
		if (null == mEmailNotificationExtensionbean.transaction)
		{
			mEmailNotificationExtensionbean.transaction = GlobalInjectService
					.getService(TransactionManager.class);
		}
		// add or remove the bean
		EmailNotificationExtension cachedBean = m_lhmPKCache.get(mEmailNotificationExtensionbean.getOid());
		switch (dbEvent) 
		{
			// The caches are updated only in the PerformReload and Initialized states. In other
			// states, only the parent invalidation and listener steps below run.
			case PerformReload:
			case Initialized:
			{
				if (mEmailNotificationExtensionbean!=null)
				{
					long lOid = mEmailNotificationExtensionbean.getOid();
					if (lOid!=-1)
					{
						switch (szEvent)
						{
						    case INSERT:
							{
								// INSERT puts the bean into the PK cache, then reports the oid to
								// the find cache, passing it the PK cache.
								m_lhmPKCache.put(new Long(lOid),mEmailNotificationExtensionbean);
								m_lhmFindCache.fireFindKeyEventChange(szEvent,lOid,m_lhmPKCache);
							}
								break;
							case UPDATE:
							{
									// UPDATE replaces the cached bean with the new one.
									m_lhmPKCache.remove(lOid);
									m_lhmPKCache.put(new Long(lOid),mEmailNotificationExtensionbean);
									m_lhmFindCache.fireFindKeyEventChange(szEvent,lOid,m_lhmPKCache);
							}
								break;
							case DELETE:
							{
								// DELETE reports to the find cache before removing the bean, the
								// reverse of the order used for INSERT and UPDATE.
								m_lhmFindCache.fireFindKeyEventChange(szEvent,lOid,m_lhmPKCache);
								m_lhmPKCache.remove(lOid);
							}
								break;
							default:
								break;
						}
					}
				}
			}
	    default:
			break;
		}
		long bdOid = 0;
		long bdOldEmailNotificationEmailNotificationExtensionsOid = 0;
		long bdNewEmailNotificationEmailNotificationExtensionsOid = 0;

		bdOid = mEmailNotificationExtensionbean.getOid();
		Long l = new Long(bdOid);
		
		Trace.logFine("EmailNotificationExtension:invalidate", "Model Events {"
				+  szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

		// cachedBean is the bean cached before this event, if any, so when a foreign key changes
		// both the old and the new parent's cache are cleared.

		// notification ids before and after the change
		bdOldEmailNotificationEmailNotificationExtensionsOid = (cachedBean == null) ? mEmailNotificationExtensionbean.getNotificationId() : cachedBean.getNotificationId();
		bdNewEmailNotificationEmailNotificationExtensionsOid = mEmailNotificationExtensionbean.getNotificationId();
		
        // invalidate the related table's bean cache
		EmailNotification.invalidateCachedRFKEmailNotificationExtensions(bdOldEmailNotificationEmailNotificationExtensionsOid);
		
		// Example: a bean moved from notification 5 to 9 has 5 in the cached copy and 9 in the new
		// one, so the children cache of 5 is invalidated and then that of 9. On insert there is no
		// cached copy, both ids are equal, and only one call is made.
		if (bdOldEmailNotificationEmailNotificationExtensionsOid !=	bdNewEmailNotificationEmailNotificationExtensionsOid) 
		{
			EmailNotification
					.invalidateCachedRFKEmailNotificationExtensions(bdNewEmailNotificationEmailNotificationExtensionsOid);
		}

		// propagate events
		ModelEventPropogater.propogate(m_alListeners,
				EmailNotificationExtension.class, bdOid, szEvent.name());
	}
	
	// Binds values to positional parameters 1, 2 and so on, in array order. A single non-array
	// value is bound as parameter 1.
	private static void bindVars(Query qy, Object oVars) throws SQLException
    {
        if (oVars == null)
        {
            return;
        }
       
        Object[] aoVars;

        if (oVars instanceof Object[])
        {
            aoVars = (Object[]) oVars;
        }
        else
        {
            aoVars = new Object[]{oVars};
        }
        
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
            Object object = aoVars[nIdx];
           
            if (object == null)
            {
                qy.setParameter(nIdx + 1, Types.VARCHAR);
                continue;
            }
 
            if (object instanceof Long)
            {
            	qy.setParameter(nIdx + 1, ((Long) object).longValue());
                continue;
            }

            if (object instanceof Integer)
            {
            	qy.setParameter(nIdx + 1, ((Integer) object).intValue());
                continue;
            }

            if (object instanceof Float)
            {
            	qy.setParameter(nIdx + 1, ((Float) object).floatValue());
                continue;
            }

            if (object instanceof Double)
            {
            	qy.setParameter(nIdx + 1, ((Double) object).doubleValue());
                continue;
            }

            if (object instanceof Byte)
            {
            	qy.setParameter(nIdx + 1, ((Byte) object).byteValue());
                continue;
            }

            if (object instanceof Short)
            {
            	qy.setParameter(nIdx + 1, ((Short) object).shortValue());
                continue;
            }

            if (object instanceof Boolean)
            {
            	// A Boolean is bound as a byte: BYTE_TRUE (0) for true and BYTE_FALSE (-1) for
            	// false.
            	qy.setParameter(nIdx + 1, ((Boolean) object).booleanValue()?BYTE_TRUE:BYTE_FALSE);
                continue;
            }
            
            if (object instanceof BigDecimal)
            {
            	qy.setParameter(nIdx + 1, (BigDecimal)object);
                continue;
            }

            if (object instanceof byte[])
            {
            	qy.setParameter(nIdx + 1, (byte[])object);
                continue;
            }
 
            if (object instanceof Date)
            {
            	// A Date is bound as epoch milliseconds, the form in which m_lLastModified is
            	// stored.
            	qy.setParameter(nIdx + 1, ((Date)object).getTime());
                continue;
            }
            
            if (object instanceof DbBean)
             {
                 // A bean is bound by its oid, so a bean can be passed as a foreign-key value.
                 qy.setParameter(nIdx + 1, ((DbBean)object).getOid());
                 continue;
             }
            
            // Any other type, String included, is bound as its toString text.
            qy.setParameter(nIdx + 1, object.toString());
        }
    }
  
	// Rewrites JPQL '?' markers as numbered parameters and drops null values. Example: the clause
	// 'a = ? AND b = ?' with values {null, 7} becomes '  a  is null  AND b = ?1 ' with values {7}.
	// The result map holds the clause at key 0 and the new value array at key 1, or the method
	// returns null when oVars is null.
	private static Map convert(String sWhere, Object oVars)
	{
	        if (oVars == null)
	        {
	            return null;
	        }
	        // Appending '/' after each '?' lets split cut the clause into one piece per marker,
	        // each piece ending in its '?'.
	        sWhere = sWhere.replace("?", "?/");

	        Object[] aoVars;
	        if (oVars instanceof Object[])
	        {
	            aoVars = (Object[])oVars;
	        }
	        else
	        {
	            aoVars = new Object[]{oVars};
	        }
	        Map tp = new HashMap();
	        int j=0;
	        String strWhere = "";
	        String  str = "  ";
	        String lastStr="";
	        // More pieces than values means text follows the last marker. For example, 'a = ?
	        // ORDER BY x' with one value keeps ' ORDER BY x' as lastStr and appends it at the end.
	        if(sWhere.split("/").length != aoVars.length)
	        {
	        lastStr =  sWhere.split("/")[aoVars.length];
	        }
	        for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
	        {
	            Object object = aoVars[nIdx];
	            strWhere = sWhere.split("/")[nIdx];
	            if (object == null)
	            {
	                // Only the exact text '= ?' becomes 'is null'. The null value is not carried
	                // forward, so later markers shift down by one.
	                str = str + strWhere.replace("= ?", " is null ");
	                continue;
	            } 
	        	// j counts only non-null values, so the numbering has no gaps.
	        	str = str + strWhere + (j + 1) + " ";
	        	tp.put(j, object);
	        	j++;
	        }
	        aoVars = new Object[tp.size()];
	        for(int k=0;k < (tp.size());k++)
	        {
	        	aoVars[k] = tp.get(k);
	        }  
	        Map returnObj = new HashMap();
	        returnObj.put(0, str + lastStr);
	        returnObj.put(1,aoVars);

	        return returnObj;
	}
	
	// Fills this bean from a result row, reading positions 1 to 4 as oid, notification id, type
	// and extension; position 0 is not read. Null columns become -1 or null, except the oid, which
	// must be present.
	protected void generateBean(AbstractEmailNotificationExtension objBean, Object[] row) throws SQLException 
	{
				m_lOid = Long.parseLong(row[1].toString());
				m_lNotificationId = (null==row[2])?-1:Long.parseLong(row[2].toString());
				m_nType = (null==row[3])?-1:Integer.parseInt(row[3].toString());
				m_szNotifyExtension = (null==row[4])?null:row[4].toString();
		
	}
    
	// Uses reflection on the boxed fields to turn a null notification id or type, as read from a
	// nullable column, into -1, so the primitive getters can unbox them. Reflection errors are
	// logged and the bean is returned as it stands. A null input returns null.
	protected static EmailNotificationExtension populateBean(EmailNotificationExtension tb) 
	{
		Field fieldBeanProperty=null;
		if(null==tb)return null;
		try
		{
			
			fieldBeanProperty=AbstractEmailNotificationExtension.class.getDeclaredField("m_lNotificationId");
			fieldBeanProperty.setAccessible(true);
			if(null==fieldBeanProperty.get(tb))
			{
				Long l=-1L;
				fieldBeanProperty.set(tb,l);
			}
			fieldBeanProperty=AbstractEmailNotificationExtension.class.getDeclaredField("m_nType");
			fieldBeanProperty.setAccessible(true);
			if(null==fieldBeanProperty.get(tb))
			{
				Integer i=-1;
				fieldBeanProperty.set(tb,i);
			}
			fieldBeanProperty=AbstractEmailNotificationExtension.class.getDeclaredField("m_szNotifyExtension");
			fieldBeanProperty.setAccessible(true);
			if(null==fieldBeanProperty.get(tb))
			{
				String s=null;
				fieldBeanProperty.set(tb,s);
			}
		}
		catch(NoSuchFieldException nsfe)
		{
			Trace.logError("EmailNotificationExtension.populateBean", "Field name invalid, "
					+ nsfe.getMessage(), nsfe);
		}
		catch(IllegalAccessException iae)
		{
			Trace.logError("EmailNotificationExtension.populateBean", "Access issue, "
					+ iae.getMessage(), iae);
		}
		return tb;
	}

    /**
     * Returns an exact duplicate of this bean. PK will stay the same.
     * 
     */
    @Override
    public EmailNotificationExtension trueCopy()
    {
        // Returns a clone with the same oid, which the find methods hand out instead of cached
        // beans. It returns null when cloning is not supported, and copy() passes that null on.
        try
        {
            AbstractEmailNotificationExtension dbBean = (AbstractEmailNotificationExtension)clone();
            return (EmailNotificationExtension)dbBean;
        }
        catch (CloneNotSupportedException cnse)
        {
            return null;
        }
    }

    /**
     * Allows you to register for change events on this class.
     * 
     */
    public static void addModelListener( ModelListener ml)
    {
        // Synchronized on the list. Null and already registered listeners are ignored, so each
        // listener is held at most once.
        synchronized (m_alListeners)
        {
            if (ml != null && !m_alListeners.contains(ml))
            {
                m_alListeners.add(ml);
            }
        }
    }

    /**
     * Removes your registration to this class' change events
     * 
     */
    public static void removeModelListener(ModelListener ml)
    {
        synchronized (m_alListeners)
        {
            // Removing a listener that was never registered does nothing.
            m_alListeners.remove(ml);
        }
    }

    @Override
    public String toString()
    {
        return "EmailNotificationExtension" + "[" + m_lOid + "]";
    }

    @Override
    public int hashCode()
    {
        // Unsaved beans use the identity hash and saved ones use the oid cut to an int, so equal
        // beans hash alike. Because the hash changes when save assigns an oid, a new bean placed
        // in a hash-based collection before save stays filed under its old hash.
        if (m_lOid == -1)
        {
            return super.hashCode();
        }
        else
        {
            return (int)m_lOid;
        }
    }

    // Two beans are equal only if both are saved and share an OID. An unsaved bean is equal only
    // to itself.
    @Override
    public boolean equals(Object object)
    {
        if (object == null || !(object instanceof AbstractEmailNotificationExtension))
        {
            return false;
        }

        long lOid = ((AbstractEmailNotificationExtension)object).m_lOid;
        return object == this || (lOid == m_lOid && lOid != -1);
    }

    /**
     * A Filter object may be passed to a select method to allow you to manipulate
     * each bean that would be returned to you.
     * 
     */
    public interface Filter extends BaseFilter
    {
        /**
         * Returns one of the FILTER_* codes: whether to keep or skip this bean in the
         * records returned, and whether to continue or stop the select.
         * 
         */
        public int filter(EmailNotificationExtension bean) throws SQLException;
    }

    // Deletes each bean offered to it, through the manager given at construction, and counts it.
    // It always answers SKIP_CONTINUE, so nothing is collected and the scan runs to the end.
    private static class DeletionFilter implements Filter
    {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        @Override
        public int filter(EmailNotificationExtension bean) throws SQLException
        {
            // A delete failure propagates out of findAll and ends the scan. Rows deleted before it
            // stay counted.
            bean.delete(m_conn);
            ++m_nCnt;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }
    
    // QueryFilters of the same class and paging values for the same thread user have the same hash
    // and are equal. The find cache therefore shares a key only between such filters.
    public static abstract class QueryFilter implements Filter
    {
    	/**
    	 * Paging values. They take part in hashCode and equals, so different pages get separate
    	 * find-cache keys.
    	 */
    	private int firstResult;
    	private int maxResult;

    	@Override
    	public int hashCode()
    	{
    		// Example: firstResult 20 and maxResult 10 add 31*20 + 961*10 = 10230 to the
    		// class-name and thread-user hashes.
    		return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
    	}
    	
    	@Override
    	public boolean equals(Object obj)
    	{
    		// Class, hash and both paging values must all match. Since the hash includes the
    		// thread user, filters belonging to different users normally differ as well.
    		return obj != null && getClass() == obj.getClass() && hashCode() == obj.hashCode()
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

	@Override
	public Class<? extends DbBean> getDomainClass()
	{
		// Returns the abstract mapped class, not the concrete subclass.
		return AbstractEmailNotificationExtension.class;
	}

	@Override
	public TransactionManager getTransaction()
	{
		// Returns the static manager shared by the static methods, not this bean's injected one.
		return tranz;
	}
	public static void loadData(DBEventType event)
	    {
	        try
	        {
	        	// Clears the PK cache, then reloads every row; since the cache is now empty,
	        	// findAll skips it and reads the database. PerformInitialize stores the list with
	        	// one putValues call. PerformReload passes each bean to invalidate as an INSERT,
	        	// which caches it only in the PerformReload or Initialized state. Other events
	        	// leave the PK cache empty, and the find cache is not cleared here.
	        	m_lhmPKCache.clear();
	        	int resultSize = 0;
	            List<EmailNotificationExtension> listElement = findAll();
	            if (listElement != null && !listElement.isEmpty())
	            {
	            	resultSize = listElement.size();
	            	switch (event)
	            	{
	            	case PerformReload:
	            		 for (EmailNotificationExtension item : listElement)
				         {
	            			 try
				        	 {
	            				 invalidate(CRUDEventType.INSERT, item);
				        	 }
	            			 catch(Exception ex)
							 {
								// A failure for one bean is logged, and the remaining beans are
								// still processed.
								Trace.logError("EmailNotificationExtension.loadData", "Invalidate Element", ex);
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
	            
	            Trace.logInfo("EmailNotificationExtension.loadData", "Records in DB { "
	    				+ resultSize + " }, Records in cache { "
	    				+ m_lhmPKCache.getSize() + " }");
	        } 
	        catch (SQLException e)
	        {
	        	// Load failures are logged, not thrown, so a failed findAll leaves the PK cache
	        	// empty.
	        	Trace.logError("EmailNotificationExtension","Can not load data! " + e);
	        } 
	    }
	    public static void cleanUpCache()
	    {
	    	 // Empties both caches. Until loadData or invalidate refill the PK cache, the find
	    	 // methods skip both caches and read the database.
	    	 m_lhmPKCache.clear();
	    	 m_lhmFindCache.clear();
	    }
	    public static void fireDBChangeEvent(DBEventType eventName)
	    {
	    	// Records the state in dbEvent and switches both caches together: they are disabled
	    	// for PreIncremental and PreSnapshot and enabled for Initialized, PostIncremental and
	    	// PostSnapshot. Other values change only dbEvent. The find methods read the caches
	    	// only when dbEvent is Initialized, so an enabled cache in a Post state is not read by
	    	// them.
	    	dbEvent = eventName;
	    	switch (dbEvent)
			{		
				case Initialized:
	    		{
	    			m_lhmPKCache.disable(false);
	    			m_lhmFindCache.disable(false);
	    		}
	    			break;
	    		case PreIncremental:
	    		case PreSnapshot:
	    		{
	    			m_lhmPKCache.disable(true);
	    			m_lhmFindCache.disable(true);
	    		}
	    			break;
		    	case PostIncremental:
		    	case PostSnapshot:
		    	{
		    		m_lhmPKCache.disable(false);
		    		m_lhmFindCache.disable(false);
		    	}
		    		break;
		    	default:
		    		break;
	    	}
	    }
	    public static boolean isEmailNotificationExtensionInCache(long lOid)
	    {
	        // Looks up the PK cache directly, without checking dbEvent.
	        return m_lhmPKCache.get(lOid) != null;
	    }
	    
		public static boolean isPKCacheEnabled()
		{
			// Reports only the PK cache's flag. fireDBChangeEvent switches the find cache together
			// with it.
			return !m_lhmPKCache.isDisabled();
		}
}
