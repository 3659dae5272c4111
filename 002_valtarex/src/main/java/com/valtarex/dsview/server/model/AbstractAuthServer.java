/*
 * Maps one row of the Auth_Servers table through JPA and keeps two shared in-memory caches over
 * it: a primary-key cache from OID to bean, and a find cache from query keys to lists of OIDs. The
 * static find, findAll and count methods try those caches first while dbEvent is Initialized and
 * fall back to HQL queries; convert and bindVars rewrite the placeholders and bind the values.
 * Results are handed out as trueCopy clones, so callers never edit cached instances. The instance
 * methods save, delete and the reverse-foreign-key getters work through a TransactionManager, and
 * delete cascades to certificates, users, user groups and child auth servers. invalidate keeps the
 * caches, related reverse-FK caches and registered listeners in step after each change.
 * fireDBChangeEvent and loadData switch the caches off and on, or refill them, around bulk
 * database events.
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

/**
 * Represents one row in the Auth_Servers table in the database
 * 
 * DiscriminatorValue: AbstractAuthServer
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE" + "." + "Auth_Servers")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractAuthServer")
public abstract class AbstractAuthServer extends BaseModelBean
{
    /**
     * Static manager used by every static entry point that takes no TransactionManager, such as
     * find(long), findAll(), count(String, Object), delete(long) and deleteAll(String, Object).
     * getTransaction also returns it.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Per-bean manager used by the no-argument instance methods save(), delete() and the
     * reverse-FK getters. Beans loaded through find, findAll or invalidate get it filled in from
     * GlobalInjectService when it is still null. It is marked Transient so JPA does not map it.
     */
    @Inject
    @Transient
    protected TransactionManager transaction;
    
    /** Represents no row in the database, or a null OID. */
    public static final long OID_NULL = -1L;
    /**
     * Byte encoding of the disabled flag: 0 means true and -1 means false. The default -1 of
     * m_byDisabled therefore reads as not disabled. bindVars maps Boolean query values to these
     * same two bytes, so "m_byDisabled = ?" can be bound with a Boolean.
     */
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;

    /**
     * Model listeners that invalidate notifies through ModelEventPropogater. addModelListener and
     * removeModelListener synchronize on this list.
     */
    private final static ArrayList m_alListeners;
    /**
     * True only when AuthServer itself declares no instance fields, as the static block works out.
     */
    private final static boolean POOL_BEANS;
    
    /**
     * Runs once at class load. m_lhmPKCache and m_lhmFindCache are declared further down without
     * initializers, so this block is what sets them. An initializer added to either declaration
     * would run after this block and replace the cache built here.
     */
    static 
    {
        // Registers the class with the global ModelEventManager before any cache exists.
        ModelEventManager.getInstance().addModelListener(AbstractAuthServer.class);
        m_alListeners = new ArrayList();
        
        boolean bPool = true;
        // getDeclaredFields lists only the fields AuthServer itself declares, not inherited ones,
        // and any non-static field sets bPool false. Example: a subclass with one instance field
        // gives POOL_BEANS false, while one with only constants gives true.
        Field[] f = AuthServer.class.getDeclaredFields();
        for(int x = 0; x < f.length; x++)
        {
            if(Modifier.isStatic(f[x].getModifiers()))
            {
                continue;
            }
            bPool = false;
        }
        
        POOL_BEANS = bPool;

        // Both caches are built on the ehcache CacheManager singleton, under the names
        // "AuthServer" and "AuthServer.FindKey". The PK cache maps an OID to a bean. The find
        // cache maps a FindKey, built from a where clause, its values and a filter, to the OIDs
        // that matched.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, AuthServer>("AuthServer",CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("AuthServer.FindKey",CacheManager.getInstance());
    }

    // These are the max length values of the fields of this dbBean
    public static final int MAX_LENGTH_NAME = 64;
    /**
     * Upper bound in bytes for params. It is enforced by setParams and checked again by save.
     */
    public static final int MAX_LENGTH_PARAMS = 8192;
    /**
     * These are entity field names rather than column names (SQL_OID is the exception), because
     * every query here is HQL of the form "FROM AuthServer WHERE ...".
     */
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    public static final String SQL_OID = "oid";
    public static final String SQL_DOMAINID = "m_lDomainId";
    public static final String SQL_TYPE = "m_nType";
    public static final String SQL_NAME = "m_szName";
    public static final String SQL_PARAMS = "m_abyParams";
    public static final String SQL_PARENTID = "m_lParentId";
    public static final String SQL_DISABLED = "m_byDisabled";
    /**
     * Ready-made where fragments for find, findAll, count and deleteAll. Each "?" takes one value
     * from oVars in order, and convert renumbers them as ?1, ?2 and so on.
     */
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_DOMAIN_ID = "m_lDomainId = ?";
    public static final String WHERE_TYPE_LESS_THAN = "m_nType < ?";
    public static final String WHERE_TYPE_GREATER_THAN = "m_nType > ?";
    public static final String WHERE_TYPE = "m_nType = ?";
    public static final String WHERE_NAME_BEFORE = "m_szName < ?";
    public static final String WHERE_NAME_AFTER = "m_szName > ?";
    public static final String WHERE_NAME_CASEINSENSITIVE = "m_szName = ?";
    public static final String WHERE_NAME = "m_szName = ?";
    public static final String WHERE_PARAMS = "m_abyParams = ?";
    public static final String WHERE_PARENT_ID = "m_lParentId = ?";
    public static final String WHERE_DISABLED = "m_byDisabled = ?";

    /** 
     * Cached Primary Key 
     *
     */
    private static DSViewLinkedCacheV2<Long, AuthServer> m_lhmPKCache;
    /**
     * Maps a FindKey to the OIDs that an earlier find, findAll or count produced. An entry is used
     * only while every listed OID is still in the PK cache. For multi-row keys it is also used
     * only while the key is not marked dirty.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
    
    /** Cached Foreign Keys */
    @Transient
    private volatile Certificate[] m_oRFKCacheCertificate = new Certificate[1];
    /**
     * Set after the first certificate lookup, even one that found nothing.
     * invalidateCachedRFKCertificate clears it on the PK-cached bean.
     */
    @Transient
    private volatile boolean m_bRFKCacheCertificate = false;
    /**
     * The reverse-FK caches are one-element arrays, so the cached list lives in slot 0 rather than
     * in the field. Any bean holding the same array reference sees a write or a clear of that
     * slot. The invalidateCachedRFK methods null slot 0 on the PK-cached bean.
     */
    @Transient
    private volatile List[] m_lRFKCacheUsers = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheUserGroups = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheAuthServers = new List[1];
    /**
     * The OID is generated from oid_seq on persist. -1 (OID_NULL) marks an unsaved bean and is the
     * unsaved-value given to the generator. save uses the same value to choose between persist and
     * merge.
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = { @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = -1;
    /**
     * Epoch milliseconds. It is set at construction and advanced again only when save updates an
     * existing row; a newly persisted row keeps its construction time.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();
    /**
     * The boxed columns start at -1 to mean unset, and populateBean puts -1 back when a loaded row
     * holds null. The domain must be set before save, which rejects -1.
     */
    @Column(name = "domain_id")
    protected Long m_lDomainId = -1L;
    @Column(name = "type")
    protected Integer m_nType = -1;
    @Column(name = "name")
    protected String m_szName = null;
    /**
     * Raw parameter bytes. trueCopy gives each copy its own array, so a copy's bytes can change
     * without touching the cached bean.
     */
    @Column(name = "params")
    protected byte[] m_abyParams = null;
    /**
     * -1 (OID_NULL) means no parent, and setParent(null) stores that value.
     */
    @Column(name = "parent_id")
    protected Long m_lParentId = -1L;
    @Column(name = "disabled")
    protected Byte m_byDisabled = -1;

    /** Filter results: keep/skip the row, and continue/stop the scan. */
    public static final int FILTER_KEEP_CONTINUE = 0;
    /**
     * In findAll, the KEEP codes add the bean and the STOP codes end the scan. In single-row find,
     * any code other than the two SKIP codes returns the current bean at once.
     */
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    /**
     * Default Constructor
     */
    public AbstractAuthServer()
    {
    }

    /**
     * Returns the value of the OID column. May return OID_NULL if no row is loaded.
     *
     * @return The OID of this object.
     */
    public long getOid()
    {
        return m_lOid;
    }

    /**
     * Sets the OID column - this must only be used if the value should not be automatically generated for a
     * newly set object. By default the OID is set to OID_NULL pseudo-value. Changing the OID of an existing object will
     * in most cases cause pain.
     */
    public void setOid(long lOid)
    {
        // save treats OID_NULL as a new row. Any other value makes save look up the row with that
        // OID and merge over it. If no such row exists, save writes nothing.
        m_lOid = lOid;
    }

    /**
     * Returns the value of the LASTMODIFIED column. This value may not be accurate if the cached copy has not yet been
     * committed to the database.
     */
    public Date getLastModified()
    {
        // Builds a new Date on each call, so changing the returned object does not touch the
        // stored milliseconds.
        return new Date(m_lLastModified);
    }

    /**
     * Returns the value of the DOMAINID column.
     */
    public long getDomainId()
    {
        return m_lDomainId;
    }

    /**
     * Sets the value of the DOMAINID column.
     */
    public void setDomainId(long lDomainId)
    {
        // Only -1 is rejected. Any other value, including 0 and other negatives, is stored without
        // checking that such a domain exists.
        if(lDomainId == AuthServer.OID_NULL)
        {
            throw new IllegalArgumentException("DomainId cannot be OID_NULL.");
        }

        m_lDomainId = lDomainId;
    }

    /**
     * Returns the value of the TYPE column.
     */
    public int getType()
    {
        // Unboxes m_nType. The value is -1 after construction, or when populateBean has filled in
        // a null column.
        return m_nType;
    }

    /**
     * Sets the value of the TYPE column.
     */
    public void setType(int nType)
    {
        m_nType = nType;
    }

    /**
     * Returns the value of the NAME column.
     */
    public String getName()
    {
        return m_szName;
    }

    /**
     * Sets the value of the NAME column.
     */
    public void setName(String szName)
    {
        // Both checks also run again in save, because a new bean starts with a null name and save
        // cannot assume this setter was called. The length counts UTF-16 chars: 64 is accepted and
        // 65 throws.
        if(szName == null)
        {
            throw new IllegalArgumentException("Name cannot be null.");
        }

        if(szName != null && szName.length() > MAX_LENGTH_NAME)
        {
            throw new IllegalArgumentException("Name too long. May only be 64 characters long.");
        }

        m_szName = szName;
    }

    /**
     * Returns the value of the PARAMS column.
     */
    public byte[] getParams()
    {
        // Returns the bean's own array, not a copy, so writing into it changes this bean's params.
        return m_abyParams;
    }

    /**
     * Sets the value of the PARAMS column.
     */
    public void setParams(byte[] abyParams)
    {
        // As with the name, save repeats these checks, since params start as null on a new bean.
        // Example: 8192 bytes are accepted and 8193 throw.
        if(abyParams == null)
        {
            throw new IllegalArgumentException("Params cannot be null.");
        }

        if(abyParams != null && abyParams.length > MAX_LENGTH_PARAMS)
        {
            throw new IllegalArgumentException("Params too long. May only be 8192 bytes long.");
        }

        m_abyParams = abyParams;
    }

    /**
     * Returns the value of the PARENTID column.
     */
    public long getParentId()
    {
        return m_lParentId;
    }

    /**
     * Sets the value of the PARENTID column.
     */
    public void setParentId(long lParentId)
    {
        // Takes any value without checks, unlike setDomainId. OID_NULL stores "no parent".
        m_lParentId = lParentId;
    }

    /**
     * Returns the value of the DISABLED column.
     */
    public boolean isDisabled()
    {
        // True only for byte 0 (BYTE_TRUE). -1 and every other byte read as not disabled.
        return m_byDisabled == BYTE_TRUE;
    }

    /**
     * Sets the value of the DISABLED column.
     */
    public void setDisabled(boolean bDisabled)
    {
        // Stores 0 for true and -1 for false, the same bytes that bindVars binds for Boolean
        // parameters.
        m_byDisabled = bDisabled == true ? BYTE_TRUE : BYTE_FALSE;
    }

    /** Returns the value of the Domain FK. */
    public Domain getDomain(TransactionManager tzm) throws SQLException
    {
        // Looks up the domain through the given transaction on every call. Nothing is cached on
        // this bean for the domain.
        return Domain.find(tzm, m_lDomainId);
    }

    /** Convenience function for getDomain( TransactionManager ), uses default connection. */
    public Domain getDomain() throws SQLException
    {
        // Uses Domain's own single-argument find instead of this bean's transaction.
        return Domain.find(m_lDomainId);
    }

    /**
     * A null domain is rejected outright. The OID_NULL branch below therefore fires only for a
     * domain whose own OID is still OID_NULL, that is, one not yet saved.
     */
    public void setDomain(Domain dbBean)
    {
        if(dbBean == null)
        {
            throw new IllegalArgumentException("Domain cannot be null.");
        }
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if(dbBean != null && lOid == OID_NULL)
        {
            throw new IllegalArgumentException(
                "Domain must exist in the database to be assigned as a foreign key");
        }

        m_lDomainId = lOid;
    }

    /** Returns the value of the Parent FK. */
    public AuthServer getParent(TransactionManager tzm) throws SQLException
    {
        return AuthServer.find(tzm, m_lParentId);
    }

    /** Convenience function for getParent( TransactionManager ), uses default connection. */
    public AuthServer getParent() throws SQLException
    {
        return AuthServer.find(m_lParentId);
    }

    /**
     * Null is allowed and clears the parent to OID_NULL. A parent that has not been saved yet is
     * rejected because it has no OID to store.
     */
    public void setParent(AuthServer dbBean)
    {
        long lOid = dbBean == null ? OID_NULL : dbBean.getOid();
        if(dbBean != null && lOid == OID_NULL)
        {
            throw new IllegalArgumentException(
                "AuthServer must exist in the database to be assigned as a foreign key");
        }

        m_lParentId = lOid;
    }

    /**
     * Returns the certificate instance associated with this auth server, 
     * uses default connection.
     * 
     * @return An instance of Certificate representing the desired row.
     * @throws SQLException on a DB error. <i>Not</i> thrown if a row for this FK does not exists.

     */
    public Certificate getCertificate() throws SQLException
    {
        // Calls getCertificate(TransactionManager) with this bean's injected transaction, without
        // beginning it. Any non-SQL exception is rethrown as an SQLException that carries the
        // original as its cause.
        try
        {
            return getCertificate(transaction);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getCertificate: " + ex.getMessage(), ex);
        }
        finally 
        {
        }
    }
    /**
     * Returns the certificate whose OWNERID FK refers to this auth server.
     */
    public Certificate getCertificate(TransactionManager tzm) throws SQLException
    {        
        // A cache hit needs both the flag and a non-null slot 0. A cached miss (null) falls
        // through and queries again. On a hit the cached instance itself is returned, while a
        // fresh lookup returns a trueCopy.
        if(m_bRFKCacheCertificate == true)
        {
            if(m_oRFKCacheCertificate[0] != null)
            {
                return m_oRFKCacheCertificate[0];
            }
        }

        // Certificates point at their owner through m_lOwnerId, so this finds the one owned by
        // this bean's OID. An unsaved bean searches for owner -1.
        Certificate dbBean = Certificate.find(tzm, "m_lOwnerId = ?", new Long(m_lOid));
        m_oRFKCacheCertificate[0] = dbBean;
        m_bRFKCacheCertificate = true;
        return dbBean == null ? null : dbBean.trueCopy();
    }

    /**
     * Returns the list of User instances associated with this auth server, uses default connection.
     * 
     * @return A List of User objects
     * @throws SQLException on a DB error.
     */
    public List getUsers() throws SQLException
    {
        // Calls getUsers(TransactionManager) with this bean's injected transaction and wraps any
        // non-SQL exception in an SQLException.
        try
        {
            return getUsers(transaction);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getUsers: " + ex.getMessage(), ex);
        }
        finally 
        {
        }
    }
    /**
     * Returns the list of User instances associated with this auth server.
     * 
     * @param tzm An open transaction, if any, providing ACID.
     * @return List A list of User objects.
     */
    public List getUsers(TransactionManager tzm) throws SQLException
    { 
        // A hit needs a non-empty cached list and returns a new list of trueCopy clones on each
        // call, so callers can change the list and its beans freely. An empty cached list counts
        // as a miss and queries again.
        if(m_lRFKCacheUsers[0] != null && !m_lRFKCacheUsers[0].isEmpty())
        {
            List nl = new ArrayList(m_lRFKCacheUsers[0].size());
            for (Iterator it=m_lRFKCacheUsers[0].iterator(); it.hasNext();) 
            {
                User item = (User)it.next();
                nl.add(item.trueCopy());
            }

            return nl;
        }

        // Users point at their auth server through m_lAuthServerId.
        List l = User.findAll(tzm, "m_lAuthServerId = ?", new Long(m_lOid));
        // size() is never negative, so every result is cached here as a list of copies. The caller
        // receives the original list that findAll returned.
        if(l.size() >= 0)
        {
            List nl = new ArrayList(l.size());
            for (Iterator it=l.iterator(); it.hasNext();) 
            {
                User item = (User)it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheUsers[0] = nl;
        }

        return l;
    }

    /**
     * Returns the list of UserGroup instances associated with this auth server, uses default connection.
     * 
     * @return A List of UserGroup objects
     * @throws SQLException on a DB error.
     */
    public List getUserGroups() throws SQLException
    {
        try
        {
            return getUserGroups(transaction);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getUserGroups: " + ex.getMessage(), ex);
        }
        finally 
        {
        }
    }
    /**
     * Returns the list of UserGroup instances associated with this auth server.
     * 
     * @param tzm An open transaction, if any, providing ACID.
     * @return List A list of UserGroup objects.
     */
    public List getUserGroups(TransactionManager tzm) throws SQLException
    { 
        // Same hit rule as getUsers: the cached list must be non-empty, and each call gets fresh
        // copies.
        if(m_lRFKCacheUserGroups[0] != null && !m_lRFKCacheUserGroups[0].isEmpty())
        {
            List nl = new ArrayList(m_lRFKCacheUserGroups[0].size());
            for (Iterator it=m_lRFKCacheUserGroups[0].iterator(); it.hasNext();) 
            {
                UserGroup item = (UserGroup)it.next();
                nl.add(item.trueCopy());
            }

            return nl;
        }

        List l = UserGroup.findAll(tzm, "m_lAuthServerId = ?", new Long(m_lOid));
        // Only results with at least 32 groups are cached, and smaller lists are queried again on
        // every call. Example: 10 groups are never cached, while 40 are stored as copies.
        if(l.size() >= 32)
        {
            List nl = new ArrayList(l.size());
            for (Iterator it=l.iterator(); it.hasNext();) 
            {
                UserGroup item = (UserGroup)it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheUserGroups[0] = nl;
        }

        return l;
    }

    /**
     * Returns the list of AuthServer instances whose parent is this auth server, uses default connection.
     * 
     * @return A List of AuthServer objects
     * @throws SQLException on a DB error.
     */
    public List getAuthServers() throws SQLException
    {
        try
        {
            return getAuthServers(transaction);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error getAuthServers: " + ex.getMessage(), ex);
        }
        finally 
        {
        }
    }
    /**
     * Returns the list of AuthServer instances whose parent is this auth server.
     * 
     * @param tzm An open transaction, if any, providing ACID.
     * @return List A list of AuthServer objects.
     */
    public List getAuthServers(TransactionManager tzm) throws SQLException
    { 
        if(m_lRFKCacheAuthServers[0] != null && !m_lRFKCacheAuthServers[0].isEmpty())
        {
            List nl = new ArrayList(m_lRFKCacheAuthServers[0].size());
            for (Iterator it=m_lRFKCacheAuthServers[0].iterator(); it.hasNext();) 
            {
                AuthServer item = (AuthServer)it.next();
                nl.add(item.trueCopy());
            }

            return nl;
        }

        List l = AuthServer.findAll(tzm, "m_lParentId = ?", new Long(m_lOid));
        // Only 16 or more children are cached. Example: 20 children are stored as copies, while 5
        // are read from the database on each call.
        if(l.size() >= 16)
        {
            List nl = new ArrayList(l.size());
            for (Iterator it=l.iterator(); it.hasNext();) 
            {
                AuthServer item = (AuthServer)it.next();
                nl.add(item.trueCopy());
            }

            m_lRFKCacheAuthServers[0] = nl;
        }

        return l;
    }

    /** 
     * Saves the values contains in this object into the database, uses default connection. 
     *
     * @throws SQLException on a DB error.
     */
    public void save() throws SQLException
    {
        // Opens this bean's transaction, saves through it and always ends it in finally. On any
        // failure the transaction is marked rollback-only first. Non-SQL exceptions, including the
        // IllegalArgumentException from validation, come back wrapped in SQLException.
        try
        {
            transaction.begin();
            save(transaction);
        }
        catch(Exception ex)
        {
            transaction.setRollbackOnly();
            if(ex instanceof SQLException)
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
     * Saves the values contains in this object into the database. 
     *
     * @param tzm An open transaction, if any, providing ACID.
     * @throws SQLException on a DB error.
     */
    public void save(TransactionManager tzm) throws SQLException
    {
        // Check each field before autoset, so we can throw appropriate exceptions if they
        // are not set yet
        if(m_lDomainId == AuthServer.OID_NULL)
        {
            // These checks run before anything touches the EntityManager, so a bean with an unset
            // domain (-1), a null name or null params fails before any persist or merge.
            throw new IllegalArgumentException("DomainId cannot be null.");
        }
        if(m_szName == null)
        {
            throw new IllegalArgumentException("Name cannot be null.");
        }

        if(m_szName != null && m_szName.length() > MAX_LENGTH_NAME)
        {
            throw new IllegalArgumentException("Name too long. May only be 64 characters long.");
        }
        if(m_abyParams == null)
        {
            throw new IllegalArgumentException("Params cannot be null.");
        }

        if(m_abyParams != null && m_abyParams.length > MAX_LENGTH_PARAMS)
        {
            throw new IllegalArgumentException("Params too long. May only be 8192 bytes long.");
        }
        AuthServer cache;

        long lOid;
        lOid = m_lOid;
        try
        {
            // Along the save() path the same manager is begun twice and ended twice: once in
            // save() and once here.
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            // OID_NULL means unsaved. persist lets the sequence generator assign the OID, and
            // setMustFlush marks the wrapper to flush the change.
            if(lOid == OID_NULL)
            {
                em.persist(this);
                tzm.getEntityManagerWrapper().setMustFlush(true);
            }
            else
            {
                // For an existing OID, the managed row is read and refreshed from the database.
                // Its table version is copied onto this bean so that merge carries the current
                // version, and the timestamp is advanced before the merge. If no row has this OID,
                // nothing is written and no error is raised.
                cache =  em.find(AuthServer.class, m_lOid);
                if(cache != null){
                    em.refresh(cache);
                    setVersion(cache.getTableVersion());
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }                
            }
        }
        catch(Exception ex)
        {
            tzm.setRollbackOnly();
            if(ex instanceof SQLException)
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
     * Returns a disassociated copy of this row, with the PK decaying to OID_NULL from its current value. If this
     * is then saved, it will cause a new row to be inserted. The cached values are copied too, so if affected by that,
     * like timestamp, they will not be uptodate.
     *
     * @return A deep clone of this object, or null if cloning fails
     */
    public AuthServer copy()
    {
        // A null from trueCopy, when cloning fails, is passed on as null.
        AbstractAuthServer dbBean = trueCopy();
        if(dbBean == null)
        {
            return null;
        }
        // Resetting the OID makes a later save persist a new row with a fresh OID instead of
        // merging over the source row. The copy no longer equals the source under equals.
        dbBean.m_lOid = AuthServer.OID_NULL;
        return (AuthServer)dbBean;
    }

    /**
     * Returns a fresh copy of this row read by its OID.
     *
     * @return A copy of the row, or null if it is not found.
     * @throws SQLException on any database error.
     */
    public AuthServer refresh() throws SQLException
    {
        // Reads the row again by OID through the static default manager, not this bean's
        // transaction. This bean is left as it was; the fresh state comes back as a new object, or
        // as null if the row is gone.
        return AuthServer.find(m_lOid);
    }

    /**
     * Returns a fresh copy of this row read by its OID.
     *
     * @param tzm An open transaction, if any, providing ACID.
     * @return A copy of the row, or null if it is not found.
     * @throws SQLException on any database error.
     */
    public AuthServer refresh(TransactionManager tzm) throws SQLException
    {
        // Same lookup, run inside the caller's transaction.
        return AuthServer.find(tzm,m_lOid);
    }

    /**
     * Removes this row from the database, uses default connection.
     *
     * @return The number of rows affected, 0 or 1.
     * @throws SQLException on any database error.
     */
    public int delete() throws SQLException
    {
        try
        {
            // Same begin, delete, end pattern as save(): a failure marks the transaction
            // rollback-only and non-SQL exceptions are wrapped.
            transaction.begin();
            return delete(transaction);
        }
        catch(Exception ex)
        {
            transaction.setRollbackOnly();
            if(ex instanceof SQLException)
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
     * Removes this row from the database.
     *
     * @param tzm An open transaction, if any, providing ACID.
     * @return The number of rows affected, 0 or 1.
     * @throws SQLException on any database error.
     */
    public int delete(TransactionManager tzm) throws SQLException
    {
        // Unsaved beans cannot be deleted. delete() rethrows this IllegalArgumentException wrapped
        // in an SQLException.
        if(m_lOid == OID_NULL)
        {
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");
        }

        AuthServer entityBean = null;
        try
        {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();

            try
            {
                // A lookup failure is logged and rethrown.
                entityBean = em.find(AuthServer.class, m_lOid);
            }
            catch(Exception e)
            {       
                Trace.logInfo("AuthServer:findEntity",e.getMessage());    
                throw e;
            }
            // When the row is already gone, this returns 0 and removes no dependents.
            if (entityBean == null)
            {
                return 0;
            }

            // Dependents are removed before the row itself: certificates owned by it, then users
            // and groups pointing at it, then child auth servers. Children go through
            // AuthServer.deleteAll, which deletes each child with delete(tzm), so the cascade
            // repeats down the whole subtree.
            Certificate.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
                      
            User.deleteAll(tzm, "m_lAuthServerId = ?", new Long(m_lOid));
          
            UserGroup.deleteAll(tzm, "m_lAuthServerId = ?", new Long(m_lOid));

            AuthServer.deleteAll(tzm, "m_lParentId = ?", new Long(m_lOid));

            // The instance returned by merge is the one remove acts on. The PK cache entry is
            // dropped here at once, without waiting for invalidate.
            em.remove(em.merge(entityBean)); //To sync the changes to OBJECT Repository to table.
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            // Returns 1 once the removal is registered. The flush itself happens later through the
            // wrapper's must-flush mark.
            return 1;
        }
        catch(Exception ex)
        {
            // Any failure, including one from the dependent deletes, marks the transaction
            // rollback-only. The wrapped message carries the OID.
            tzm.setRollbackOnly();
            if(ex instanceof SQLException)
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

    // Generates a new OID for the current table
    protected long generateOid(TransactionManager tzm) throws SQLException
    {
        try
        {
            // Asks DbUtil for the next id of avocentdatabase.Auth_Servers, and rewraps any non-SQL
            // error as an SQLException.
            return DbUtil.getNextId(tzm, "avocentdatabase.Auth_Servers");
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    /** 
     * Finds a row in the table by OID, uses the default transaction manager.
     * 
     * @param lOid The OID of the row.
     * @return A bean representing the row, or null if nothing is found.
     * @throws SQLException on a DB error.
     */
    public static AuthServer find(long lOid) throws SQLException
    {
        try
        {
            // Runs the OID lookup through the static tranz without beginning it.
            return find(tranz,lOid);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error find OID: " + ex.getMessage(), ex);
        }
        finally {
        
        }
    }

    public static AuthServer find(TransactionManager tzm, long lOid) throws SQLException
    {     
        // Both the cache and the query use the same boxed OID l.
        Long l = new Long(lOid);
        AuthServer tb = null;
        List<AuthServer> ls = null;
        EntityManager em = tzm.getEntityManager();

        try
        {
        // The PK cache is read only while dbEvent is Initialized and the cache is enabled and
        // non-empty. The second if is the body of the first.
        if(dbEvent == DBEventType.Initialized)
            if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
            {
                tb = m_lhmPKCache.get(l);
            }
        if(tb == null)
        {
            // On a cache miss, a read-only HQL query runs by OID. The readonly hint tells
            // Hibernate not to track changes to the loaded entity.
            javax.persistence.Query query = em.createQuery(" FROM AuthServer WHERE m_lOid = ? ");
            query.setParameter(1, lOid);
            query.setHint("org.hibernate.readonly", true);
            ls = query.getResultList();
            if(ls == null)
                return null;
            else if(ls.size() <= 0)
                return null;
            else {
                Iterator iterator = ls.iterator();
                // Since the OID is the primary key, the loop sees at most one row. populateBean
                // restores the -1 defaults, and a missing transaction is injected so instance
                // methods work on the result.
                while(iterator.hasNext())
                {
                    tb = populateBean((AuthServer)iterator.next());
                    if(tb.transaction == null)
                        tb.transaction = com.valtarex.dsview.server.service.GlobalInjectService.getService(TransactionManager.class);
                }
            }
        }
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        finally 
        {
        }
          
        // Returns a trueCopy, so a bean taken from the PK cache is never handed out directly.
        return tb.trueCopy();
    }

    /**
     * Returns a list of all instances of this object in the database, uses default connection and transaction id.
     *
     * @return A list of references to AuthServer objects.
     * @throws SQLException on any database error.
     */
    public static List findAll() throws SQLException
    {
        try
        {
            // Delegates with the static tranz and wraps non-SQL exceptions.
            return findAll(tranz);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        finally 
        {
        }
    }
    public static List findAll(TransactionManager tzm) throws SQLException
    {
        // A null where clause, null values and no filter select every row.
        return findAll(tzm, null, null);
    }

    /**
     * Runs the filtered query through the static tranz.
     */
    public static List findAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error findAll( String , Object ): " + ex.getMessage(), ex);
        }
        finally 
        {
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        return findAll(tzm, szWhere, oVars, null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars, filter);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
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
     * Works in three stages. It tries the caches, falls back to an HQL query, then passes each row
     * through the filter. The kept rows are returned as a new list, and their OIDs are stored in
     * the find cache for the next call with an equal key.
     */
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
    {
        ArrayList al = new ArrayList();
        Query query = null;
        List lsAuthServer = null;
        List<Long> oidList = null; 
        Iterator tmpRs = null;
        AuthServer obj = null;
        int nFilter;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;

        // The key describes this request: the clause, its values, the filter and a Multiple kind.
        // The same key later stores the resulting OID list.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);

        // Only unfiltered or QueryFilter requests read the caches. Other filters, such as
        // DeletionFilter, which deletes each row it sees, always take their rows from the
        // database.
        if(filter == null || filter instanceof QueryFilter)
        {
            try{
                if(dbEvent == DBEventType.Initialized)
                {
                    if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
                    {   
                        // getOriginalKey returns the stored key equal to fk, which carries the
                        // dirty flag. A dirty key sends the request to the database, not to the
                        // in-memory query.
                        FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                        if(ofk != null && !ofk.isMultiFindKeyDirty())
                        {
                            oidList = m_lhmFindCache.get(ofk);
                            if(oidList != null && !oidList.isEmpty())
                            {
                                lsAuthServer = new ArrayList();
                                // Each listed OID must still be in the PK cache. A single miss
                                // clears the whole list, so the request goes to the database
                                // instead of returning part of the answer. Example: OIDs [3, 8,
                                // 11] with 8 evicted give an empty list and an HQL query.
                                for (final Long item : oidList)
                                {
                                    AuthServer value = m_lhmPKCache.get(item);
                                    if(value != null)
                                        lsAuthServer.add(value);
                                    else {
                                        lsAuthServer.clear();
                                        break;
                                    }
                                }
                                Trace.logFine("AuthServer:findAll from FindKey"," ----Cache Record Size: { "+lsAuthServer.size()+" }");   
                            }
                        }           
                        else  if(m_lhmPKCache.getSize()<200000){
                            // With no usable find-cache key, the PK cache is queried in memory
                            // with the same clause and values, but only while it holds fewer than
                            // 200000 beans. Beyond that limit the database answers.
                            lsAuthServer = m_lhmPKCache.query(szWhere, oVars);
                            if( lsAuthServer != null && !lsAuthServer.isEmpty())
                                Trace.logFine("AuthServer:findAll from Cache"," ----Cache Record Size: { "+lsAuthServer.size()+" }"); 
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Cache errors are only logged. lsAuthServer stays null or empty, so the database
                // query below runs.
                Trace.logError("AuthServer.find from cache", ex.getMessage(), ex);
            }
        }

        if(filter instanceof DeletionFilter && AuthServer.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry"))
        {
            incremantalSelect = true;
        }
 
        try
        {
            // Null and empty both count as no cache result, so an empty answer from the cache is
            // never trusted and the database is asked.
            if(lsAuthServer == null || lsAuthServer.isEmpty())   
            {     
                EntityManager em = tzm.getEntityManager();

                if(szWhere != null && szWhere.trim().length() != 0)
                {
                    // convert numbers the placeholders as ?1, ?2 and turns "= ?" with a null value
                    // into "is null". It returns the new clause at key 0 and the remaining values
                    // at key 1. It returns null when oVars is null, and then both are left as they
                    // were.
                    Map tp = convert(szWhere, oVars);
                    if(tp != null)
                    {
                        szWhere = tp.get(0)+"";
                        oVars = tp.get(1);
                    }
                    query = em.createQuery("FROM AuthServer"+" WHERE " + szWhere);
                }
                else
                {
                    query = em.createQuery("FROM AuthServer");
                }
                if(query == null)
                    return null;

                // bindVars binds the values in order to positions 1, 2 and so on, matching the
                // numbering that convert produced.
                bindVars(query, oVars);
                
                if(incremantalSelect)
                    query.setMaxResults(100);
                query.setHint("org.hibernate.readonly", true);
                // Rows straight from the database still need populateBean to restore -1 defaults.
                // Cache rows were already processed and are only copied.
                ifQueryFromDB = true;
                lsAuthServer = query.getResultList(); 
                if( lsAuthServer != null)
                    Trace.logFine("AuthServer:findAll from db"," ----DB Record Size: { "+lsAuthServer.size()+" }");
            }
            // From here oidList collects the OIDs of the kept rows for the find cache, replacing
            // any list read from the cache above.
            oidList = new ArrayList();
            outer: while (true) 
            {                
                // One pass over the rows. tmpRs lets the first step of the inner loop skip the
                // hasNext check already made here, and every later step checks hasNext itself.
                // Leaving the inner loop reaches "break outer" unless the incremental flag asks
                // for another round.
                rs = lsAuthServer.iterator();
                if(!rs.hasNext())
                    break outer;
                tmpRs = rs;
                while (true)
                {
                    scan: {
                        if(tmpRs==null)
                        {
                            if(!rs.hasNext())
                                break scan;
                        }
                        else
                        {
                            rs = tmpRs;
                            tmpRs=null;
                        }
                        
                        // Database rows go through populateBean to restore the -1 defaults. Cache
                        // rows are cloned with trueCopy, so neither the filter nor the caller ever
                        // touches the cached instance.
                        if(ifQueryFromDB){
                            obj = populateBean((AuthServer)rs.next());
                        } else {
                            obj = ((AuthServer)rs.next()).trueCopy();
                        }

                        // A null bean is replaced by an injected AuthServer. Otherwise a missing
                        // transaction is filled in, so instance methods such as delete() work on
                        // the returned bean.
                        if(obj == null)
                        {
                            obj = GlobalInjectService.getService(AuthServer.class);
                        }else
                            if(obj.transaction == null){
                                obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                        }
                        // With no filter every row is kept and its OID recorded.
                        if(filter == null)
                        {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            obj = null;
                            continue;
                        }
      
                        // Example: a filter that returns KEEP_STOP on the third row yields three
                        // beans and ends, while SKIP_STOP on the third row yields two. An unknown
                        // code acts like SKIP_CONTINUE.
                        nFilter = filter.filter(obj);
    
                        switch(nFilter)
                        {
                        case FILTER_KEEP_CONTINUE:
                            al.add(obj);
                            oidList.add(obj.getOid());
                            obj = null;
                            continue;
                        case FILTER_KEEP_STOP:
                            al.add(obj);
                            oidList.add(obj.getOid());
                            break scan;
                        case FILTER_SKIP_STOP:
                            break scan;
                        case FILTER_SKIP_CONTINUE:
                        default:
                            continue;
                        }
                    }
                    // Rows exhausted or the filter asked to stop
                    if(incremantalSelect)
                        incremantalSelect = false;
                    if(!incremantalSelect)
                        break;
                    continue outer;
                }
                
                break outer;
                  
            }

            // The kept OIDs are stored under fk only while dbEvent is Initialized, and only for
            // unfiltered or QueryFilter requests, the ones that read this cache. An empty result
            // is stored too, but the read side treats an empty list as a miss.
            if(dbEvent == DBEventType.Initialized)
            if(!m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter))
                m_lhmFindCache.put( fk, oidList );

            return al;
        }
        catch(Exception ex)
        {
            // SQL errors and stale-object conflicts mark the transaction rollback-only, but only
            // when tzm.getRefNO() is positive. Every exception leaves as an SQLException.
            if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
            {
                if(tzm.getRefNO() > 0)
                tzm.setRollbackOnly();
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
            throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
        }
        finally 
        {  
            // Clearing the EntityManager detaches every entity it manages, including any the
            // caller loaded earlier in the same transaction. The returned beans are therefore
            // never tracked by it.
            tzm.getEntityManager().clear();
        }
    }

    /**
     * Returns a list of all instances of this object, filtered on a foreign key, uses default connection and transaction id. This is comparable to
     * calling <code>findAll("m_lDomainId = ?", new Long( lForeignOid ))</code>.
     *
     * @param tzm An open transaction, if any, providing ACID.
     * @param lForeignOid The OID of the foreign row.
     * @return A list of references to AuthServer objects.
     * @throws SQLException on any database error.
     */
    public static List findAllByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        // A single non-array value is accepted. convert and bindVars wrap it as a one-element
        // array.
        return findAll(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static List findAllByDomainId(long lForeignOid) throws SQLException
    {
        return findAll("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static List findAllByParentId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return findAll(tzm, "m_lParentId = ?", new Long(lForeignOid));
    }

    public static List findAllByParentId(long lForeignOid) throws SQLException
    {
        return findAll("m_lParentId = ?", new Long(lForeignOid));
    }

    public static List findAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException
    {
        // A null domain searches for domain id -1 (OID_NULL), the value unsaved-domain rows hold.
        return findAll(tzm,"m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static List findAllByDomain(Domain oDomain) throws SQLException
    {
        return findAll("m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static List findAllByDomainAndType(TransactionManager tzm, Domain oDomain, int nType) throws SQLException
    {
        // The two values bind in order: the domain OID to ?1 and the type to ?2.
        return findAll(tzm,"m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static List findAllByDomainAndType(Domain oDomain, int nType) throws SQLException
    {
        return findAll("m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static List findAllByParent(TransactionManager tzm, AuthServer oParent) throws SQLException
    {
        return findAll(tzm,"m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    public static List findAllByParent(AuthServer oParent) throws SQLException
    {
        return findAll("m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    /**
     * Returns the first instance of this object in the database, uses default connection and transaction id.
     *
     * @return A reference to an AuthServer object, or null if none is found.
     * @throws SQLException on any database error.
     */
    public static AuthServer find(TransactionManager tzm) throws SQLException
    {
        // With no clause, this returns the first row the unfiltered query yields, after the same
        // cache checks.
        return find(tzm, null, null);
    }

    public static AuthServer find() throws SQLException
    {
        // Goes through find(String, Object), which uses the static tranz.
        return find(null, null);
    }

    public static AuthServer find(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
        finally 
        {
        }
    }
    public static AuthServer find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        return find(tzm, szWhere, oVars, null);
    }

    public static AuthServer find(String szWhere, Object oVars, Filter filter) throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars, filter);
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException)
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
     * Single-row counterpart of the four-argument findAll. It tries the caches, then queries, and
     * returns a trueCopy of the first row the filter keeps, or null if there is none.
     */
    public static AuthServer find(TransactionManager tzm, String szWhere, Object oVars, Filter filter) throws SQLException
    {
        Query query = null;
        List<Long> oidList = null;
        List<AuthServer> lsAuthServer = null;
 
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        // Only unfiltered requests read the caches.
        if(filter == null)
        {
            if(dbEvent == DBEventType.Initialized)
            if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
            {
                // The find cache is read here directly with fk, without the dirty check that
                // findAll and count make through getOriginalKey. A Single key holds one OID.
                oidList = m_lhmFindCache.get(fk);
                if(oidList != null && !oidList.isEmpty())
                {
                    Long lOid = oidList.get(0);
                    // An OID_NULL entry, or an OID no longer in the PK cache, leaves lsAuthServer
                    // null, so the database is queried.
                    if(lOid != AbstractAuthServer.OID_NULL)
                    {
                        AuthServer obj = m_lhmPKCache.get( lOid );
                        if(obj != null)
                        {
                            Trace.logFine("AuthServer:find from FindKey"," ----OID: { "+lOid+" }");
                            obj = obj.trueCopy();
                            if( obj != null) return obj;
                        }
                    }
                }
                else {
                    try{ 
                        // The in-memory query runs only while the PK cache holds fewer than 6000
                        // beans, a lower limit than findAll's 200000.
                        if(m_lhmPKCache.getSize()<6000){
                            lsAuthServer = m_lhmPKCache.query(szWhere, oVars);
                            if( lsAuthServer != null && !lsAuthServer.isEmpty())
                                Trace.logFine("AuthServer:find from Cache"," ----Cache Record Size: { "+lsAuthServer.size()+" }");
                        }
                    }
                    catch (Exception ex)
                    {
                        Trace.logError("AuthServer.find from cache", ex.getMessage(), ex);
                    }
                }
            }
        }

        AuthServer obj = null;
        try{
            try
            {
                if(lsAuthServer == null || lsAuthServer.isEmpty())  
                {
                    EntityManager em = tzm.getEntityManager();
                    if(szWhere != null && szWhere.trim().length() != 0)
                    {
                        Map tp = convert(szWhere, oVars);
                        if(tp != null)
                        {
                            szWhere = tp.get(0)+"";
                            oVars = tp.get(1);
                        }
                        query = em.createQuery("FROM AuthServer"+" WHERE " + szWhere );
                    }
                    else
                    {
                       query = em.createQuery("FROM AuthServer");   
                    }

                    bindVars(query, oVars);

                    query.setHint("org.hibernate.readonly", true);
                    lsAuthServer = query.getResultList();
                }
                // Both cache rows and database rows go through populateBean here. On a cached bean
                // it changes only fields that are null.
                Iterator iterator = lsAuthServer.iterator();
                while (iterator.hasNext()){
                    obj = populateBean((AuthServer)iterator.next());
                    if(obj == null)
                    {
                        obj = GlobalInjectService.getService(AuthServer.class);
                    } else if(obj.transaction == null){
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
    
                    if(filter != null)
                    {
                        int nFilter = filter.filter(obj);
    
                        switch(nFilter)
                        {
                        // SKIP_CONTINUE moves to the next row and SKIP_STOP ends with null. Any
                        // other code keeps this row and returns it.
                        case FILTER_SKIP_CONTINUE:
                            continue;
                        case FILTER_SKIP_STOP:
                            return null;
                        default:
                        }
                    }

                    // For unfiltered requests, the single kept OID is cached under fk while
                    // dbEvent is Initialized and the find cache is enabled.
                    Long lOid = new Long(obj.getOid());
                    oidList = new ArrayList();
                    oidList.add(lOid);

                    if(dbEvent == DBEventType.Initialized)
                    if(!m_lhmFindCache.isDisabled() && filter == null)
                        m_lhmFindCache.put( fk, oidList );

                    return obj.trueCopy();
                }
                
                // When there are no rows, or every row was skipped, the result is null.
                return null;
            }
            catch(Exception ex)
            {
                // Every exception, SQL or not, is wrapped in a new SQLException. Unlike findAll,
                // no rollback is marked.
                throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex);
            }
        }
        finally
        {

        }
    }

    /**
     * Returns the first instance of this object, filtered on a foreign key, uses default connection and transaction id.
     *
     * @param lForeignOid The OID of the foreign row.
     * @return A reference to an AuthServer object, or null.
     * @throws SQLException on any database error.
     */
    public static AuthServer findByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        // Returns the first auth server in the given domain, or null.
        return find(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static AuthServer findByDomainId(long lForeignOid) throws SQLException
    {
        return find("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static AuthServer findByParentId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return find(tzm, "m_lParentId = ?", new Long(lForeignOid));
    }

    public static AuthServer findByParentId(long lForeignOid) throws SQLException
    {
        return find("m_lParentId = ?", new Long(lForeignOid));
    }

    public static AuthServer findByDomain(TransactionManager tzm, Domain oDomain) throws SQLException
    {
        return find(tzm, "m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static AuthServer findByDomain(Domain oDomain) throws SQLException
    {
        return find("m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static AuthServer findByDomainAndType(TransactionManager tzm, Domain oDomain, int nType) throws SQLException
    {
        return find(tzm, "m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static AuthServer findByDomainAndType(Domain oDomain, int nType) throws SQLException
    {
        return find("m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static AuthServer findByParent(TransactionManager tzm, AuthServer oParent) throws SQLException
    {
        return find(tzm, "m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    public static AuthServer findByParent(AuthServer oParent) throws SQLException
    {
        return find("m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    /**
     * Counts the number of rows in the database for instances of
     * objects represented by this table, uses default connection and transaction id.
     *
     * @return int The number of rows.
     * @throws SQLException on any database error.
     */
    public static int count(TransactionManager tzm) throws SQLException
    {
        // Counts every row through the given transaction.
        return count(tzm, null, null);
    }

    public static int count() throws SQLException
    {
        return count(null, null);
    }

    public static int count(String szWhere, Object oVars) throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }

    /**
     * Answers from the find cache or an in-memory PK-cache query when it can. Otherwise it runs an
     * HQL COUNT. No filter takes part, and the result is an int.
     */
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
    {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<AuthServer> lsAuthServer = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        if(dbEvent == DBEventType.Initialized)
        if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
            // The key has the same form as the key of an unfiltered findAll: type Multiple and a
            // null filter. A stored, non-dirty, non-empty OID list answers with its length and no
            // query runs.
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if(ofk != null && !ofk.isMultiFindKeyDirty())
            {
                oidList = (List)m_lhmFindCache.get(ofk);
                if(oidList != null && !oidList.isEmpty())
                {
                    Trace.logFine("AuthServer:count from FindKey"," ----Cache Record Size: { "+oidList.size()+" }");
                    return oidList.size();
                }
            }
            else if(m_lhmPKCache.getSize() < 6000){
                try{
                    // Reached only when the PK cache holds fewer than 6000 beans and no usable key
                    // exists. A non-empty in-memory result also stores its OIDs under fk, so a
                    // later count or findAll with an equal key can use them. An empty result falls
                    // through to the database.
                    lsAuthServer = m_lhmPKCache.query(szWhere, oVars);
                    if( lsAuthServer != null && !lsAuthServer.isEmpty())
                    {
                        oidList = new ArrayList(100);
                        for (final AuthServer item: lsAuthServer)
                           oidList.add(item.getOid());
                        
                        m_lhmFindCache.put(fk, oidList);
                        Trace.logFine("AuthServer:count from Cache"," ----Cache Record Size: { "+oidList.size()+" }");
                        return lsAuthServer.size();
                    }
                }
                catch (Exception ex)
                {
                    Trace.logError("AuthServer.:count from cache", ex.getMessage(), ex);
                }              
            }
        }
        try
        {
            EntityManager em = tzm.getEntityManager();
           
            if(szWhere != null && szWhere.trim().length() != 0)
            {
                Map tp = convert(szWhere, oVars);
                if(tp != null)
                {
                    szWhere = tp.get(0)+"";
                    oVars = tp.get(1);
                }
                // The converted clause goes into an HQL COUNT over the entity.
                query = em.createQuery("SELECT COUNT(*) FROM "+"AuthServer"+" WHERE " + szWhere);
            }
            else
            {
                query = em.createQuery("SELECT COUNT(*) FROM AuthServer");
            }

            bindVars(query, oVars);

            query.setHint("org.hibernate.readonly", true);

            queryResult =  query.getResultList();
            if(queryResult != null && !queryResult.isEmpty()){
                // The count is read through its string form, so whatever numeric type the provider
                // returns parses to an int. An empty result leaves 0.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            
            return recordCount;
        }
        catch(Exception ex)
        {
            if(ex instanceof SQLException || ex instanceof StaleObjectStateException)
            {
                if(tzm.getRefNO() > 0)
                tzm.setRollbackOnly();
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
            throw new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
        }
        finally 
        {
            
        }
    }

    /**
     * Counts the number of instances of this bean, filtered on the given Foreign Key column, uses default connection and
     * transaction id.
     *
     * @param lForeignOid The Foreign OID
     * @return int The number of rows
     * @throws SQLException on any database error.
     */
    public static int countByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return count(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int countByDomainId(long lForeignOid) throws SQLException
    {
        return count("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int countByParentId(TransactionManager tzm, long lForeignOid) throws SQLException
    {
        return count(tzm, "m_lParentId = ?", new Long(lForeignOid));
    }

    public static int countByParentId(long lForeignOid) throws SQLException
    {
        return count("m_lParentId = ?", new Long(lForeignOid));
    }

    public static int countByDomain(TransactionManager tzm, Domain oDomain) throws SQLException
    {
        return count(tzm, "m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int countByDomain(Domain oDomain) throws SQLException
    {
        return count("m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int countByDomainAndType(TransactionManager tzm, Domain oDomain, int nType) throws SQLException
    {
        return count(tzm, "m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static int countByDomainAndType(Domain oDomain, int nType) throws SQLException
    {
        return count("m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static int countByParent(TransactionManager tzm, AuthServer oParent) throws SQLException
    {
        return count(tzm, "m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    public static int countByParent(AuthServer oParent) throws SQLException
    {
        return count("m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    /**
     * Deletes a row from the table with the given OID. Uses default connection and transaction id.
     *
     * @param lOid The OID of the row to delete.
     * @return int The number of rows affected, 0 or 1.
     * @throws SQLException on any database error.
     */
    public static int delete(long lOid) throws SQLException
    {
        // Begins the static tranz, deletes through it and ends it in finally. A failure marks it
        // rollback-only, and the message carries the OID.
        try
        {
            tranz.begin();
            return delete(tranz,lOid);
        }
        catch(Exception ex)
        {
            tranz.setRollbackOnly();
            if(ex instanceof SQLException)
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

    public static int delete(TransactionManager tzm,long lOid) throws SQLException
    {
        // Finds the bean and then deletes it, so the cascade in delete(tzm) applies. It returns 0
        // when no row has the OID.
        AuthServer dbBean = find(tzm,lOid);
        if(dbBean != null)
        {
            return dbBean.delete(tzm);
        }
        return 0;
    }

    /**
     * Deletes multiple rows from the table where the given where clause holds true uses default connection and
     * transaction id, and the vars given back to it as parameters for the query.
     *
     * @param szWhere The where clause
     * @param oVars   The variables for this query.
     * @return int The number of rows affected.
     * @throws SQLException on any database error.
     */
    public static int deleteAll(String szWhere, Object oVars) throws SQLException
    {
        try
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch(Exception ex)
        {
            tranz.setRollbackOnly();
            if(ex instanceof SQLException)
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
        // DeletionFilter deletes each row findAll hands it and answers SKIP_CONTINUE, so findAll
        // collects nothing. The count kept by the filter is the result.
        DeletionFilter df = new DeletionFilter(tzm);
        // Retries the scan while it fails with SQL state ZZF19 outside an open transaction
        while (true)
        {
            // The whole scan is run again after an SQLException with SQL state ZZF19, but only
            // outside an open transaction (getRefNO() of 0 or less). Any other failure is
            // rethrown. The same filter object is reused, so its count also includes rows deleted
            // during failed attempts.
            try
            {
                findAll(tzm, szWhere, oVars, df);
                break;
            }
            catch(SQLException sqle)
            {
                if(!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0)
                {                   
                    throw sqle;
                }
            }
        }
        return df.getCount();
    }

    /**
     * Deletes all rows from the table.
     *
     * @return int The number of rows affected.
     * @throws SQLException on any database error.
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException
    {
        // With no clause, every row is deleted, each through delete(tzm) and its cascade.
        return deleteAll(tzm,null, null);
    }

    public static int deleteAll() throws SQLException
    {
        // Goes through deleteAll(String, Object), which begins and ends the static tranz.
        return deleteAll( null, null);
    }

    /**
     * Deletes the rows of the table that refer to the given foreign row.
     *
     * @param lForeignOid The foreign OID
     * @return int The number of rows affected.
     * @throws SQLException on any database error.
     */
    public static int deleteAllByDomainId(TransactionManager tzm,long lForeignOid) throws SQLException
    {
        // Removes every auth server in the domain, together with each one's dependents.
        return deleteAll(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDomainId(long lForeignOid) throws SQLException
    {
        return deleteAll("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByParentId(TransactionManager tzm,long lForeignOid) throws SQLException
    {
        return deleteAll(tzm, "m_lParentId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByParentId(long lForeignOid) throws SQLException
    {
        return deleteAll("m_lParentId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDomain(TransactionManager tzm,Domain oDomain) throws SQLException
    {
        return deleteAll(tzm,"m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int deleteAllByDomain(Domain oDomain) throws SQLException
    {
        return deleteAll("m_lDomainId = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int deleteAllByDomainAndType(TransactionManager tzm,Domain oDomain, int nType) throws SQLException
    {
        return deleteAll(tzm,"m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static int deleteAllByDomainAndType(Domain oDomain, int nType) throws SQLException
    {
        return deleteAll("m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(oDomain == null ? OID_NULL : oDomain.getOid()), new Integer(nType) });
    }

    public static int deleteAllByParent(TransactionManager tzm,AuthServer oParent) throws SQLException
    {
        return deleteAll(tzm,"m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    public static int deleteAllByParent(AuthServer oParent) throws SQLException
    {
        return deleteAll("m_lParentId = ?", new Object[]{ new Long(oParent == null ? OID_NULL : oParent.getOid()) });
    }

    /**
     * Keeps the caches and listeners in step with one changed bean. The PK and find caches are
     * updated when the state allows it. The cached child lists of the old and new domain and
     * parent are then dropped, and the listeners are notified.
     */
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
    {
        AuthServer mAuthServerbean = (AuthServer)modelBean;
        if(mAuthServerbean.transaction == null)
            mAuthServerbean.transaction = GlobalInjectService.getService(TransactionManager.class);
        // The cached bean is read before the PK cache changes, because it still carries the old
        // domain and parent ids needed below.
        AuthServer cachedBean = m_lhmPKCache.get(mAuthServerbean.getOid());
        // The PK and find caches change only while dbEvent is PerformReload or Initialized. In
        // other states the reverse-FK invalidation and the listener notice below still run.
        switch(dbEvent)
        {
        case PerformReload:
        case Initialized:
        if(mAuthServerbean != null)
        {
            
            long lOid = mAuthServerbean.getOid();
            if(lOid != OID_NULL)
            switch(szEvent)
            {
            // An unsaved bean (OID_NULL) skips all three cases.
            case INSERT:
            {
                m_lhmPKCache.put(lOid, mAuthServerbean);
                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                break;
            }
            // The old entry is removed before the put, so the cache ends up holding this new
            // instance.
            case UPDATE:
            {
                m_lhmPKCache.remove(lOid);
                m_lhmPKCache.put(lOid, mAuthServerbean);
                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                break;
            }
            // The find cache is told first, while the PK cache still holds the row, and the entry
            // is removed afterwards.
            case DELETE:
            {
                m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                m_lhmPKCache.remove(lOid);
                break;
            }
            default:
            }
        }
        
        break;
        }
        long bdOid = 0L;
        long bdOldDomainAuthServersOid = 0L;
        long bdNewDomainAuthServersOid = 0L;
        long bdOldAuthServerAuthServersOid = 0L;
        long bdNewAuthServerAuthServersOid = 0L;
        

        
        bdOid = mAuthServerbean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("AuthServer:invalidate","Model Events {"+szEvent.name()+"} , OID {"+l+"}, Cache Size {"+m_lhmPKCache.getSize()+"}");
        // The old ids come from the cached bean when there is one; otherwise they equal the new
        // ids. Example: a parent moved from 7 to 9 with the bean cached drops the cached child
        // lists of both 7 and 9. With no cached bean, only 9 is dropped.
        bdOldDomainAuthServersOid = cachedBean == null ? mAuthServerbean.getDomainId() : cachedBean.getDomainId();
        bdNewDomainAuthServersOid = mAuthServerbean.getDomainId();

        bdOldAuthServerAuthServersOid = cachedBean == null ? mAuthServerbean.getParentId() : cachedBean.getParentId();
        bdNewAuthServerAuthServersOid = mAuthServerbean.getParentId();

        

        // The old domain's list is always dropped. The new domain's list is dropped only when the
        // id changed, so the same id is not cleared twice.
        Domain.invalidateCachedRFKAuthServers(bdOldDomainAuthServersOid);
        if(bdOldDomainAuthServersOid != bdNewDomainAuthServersOid)
            Domain.invalidateCachedRFKAuthServers(bdNewDomainAuthServersOid);
        AuthServer.invalidateCachedRFKAuthServers(bdOldAuthServerAuthServersOid);
        if(bdOldAuthServerAuthServersOid != bdNewAuthServerAuthServersOid)
            AuthServer.invalidateCachedRFKAuthServers(bdNewAuthServerAuthServersOid);

        // Listeners hear about the change after the caches, with the OID and the event name.
        ModelEventPropogater.propogate(m_alListeners, AuthServer.class, bdOid, szEvent.name());
    }

    
    /**
     * Clears the cached certificate of the cached bean with the given OID.
     * <p>
     * Only applies if the PK cache is enabled
     *
     * @param lOid The related primary key
     */
    public static void invalidateCachedRFKCertificate(final long lOid)
    {
        Long l = new Long(lOid);
        AbstractAuthServer tb = null;

        // The lookup is synchronized on the PK cache object, and the clearing below happens
        // outside the lock. Nothing is cleared unless dbEvent is Initialized and the cache is
        // enabled, non-empty and holds this OID.
        synchronized(m_lhmPKCache)
        {
            if(dbEvent == DBEventType.Initialized)
            if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
                    tb = m_lhmPKCache.get(l);
        }

        if(tb != null)
        {
            // Only the flag is cleared. Slot 0 keeps the old certificate, but getCertificate
            // ignores it and queries again.
            tb.m_bRFKCacheCertificate = false;
        }

        return;
    }

    public static void invalidateCachedRFKUsers(final long lOid)
    {
        Long l = new Long(lOid);
        AbstractAuthServer tb = null;

        synchronized(m_lhmPKCache)
        {
            if(dbEvent == DBEventType.Initialized)
            if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
                    tb = m_lhmPKCache.get(l);
        }

        if(tb != null)
        {
            // Nulling slot 0 makes the next getUsers on any bean sharing this array query again.
            tb.m_lRFKCacheUsers[0] = null;
        }

        return;
    }

    public static void invalidateCachedRFKUserGroups(final long lOid)
    {
        Long l = new Long(lOid);
        AbstractAuthServer tb = null;

        synchronized(m_lhmPKCache)
        {
            if(dbEvent == DBEventType.Initialized)
            if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
                    tb = m_lhmPKCache.get(l);
        }

        if(tb != null)
        {
            // Nulling slot 0 makes the next getUserGroups query again.
            tb.m_lRFKCacheUserGroups[0] = null;
        }

        return;
    }

    public static void invalidateCachedRFKAuthServers(final long lOid)
    {
        Long l = new Long(lOid);
        AbstractAuthServer tb = null;

        synchronized(m_lhmPKCache)
        {
            if(dbEvent == DBEventType.Initialized)
            if(!m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
                    tb = m_lhmPKCache.get(l);
        }

        if(tb != null)
        {
            // Nulling slot 0 makes the next getAuthServers query again.
            tb.m_lRFKCacheAuthServers[0] = null;
        }

        return;
    }

    /**
     * Binds the values to 1-based positions in the order given; a single non-array value counts as
     * one. Each value is converted to the form the entity stores: Boolean becomes the disabled
     * byte, Date becomes milliseconds, DbBean becomes its OID, and unknown types become strings.
     */
    private static void bindVars(Query qy, Object oVars) throws SQLException
    {
        if(oVars == null) {
            return;
        }
        if(oVars instanceof Object[]) {
            oVars = (Object[])oVars;
        }
        else {
            oVars = new Object[]{oVars};
        }
        
        Object[] aoVars = (Object[])oVars;
        for(int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
             Object object = aoVars[nIdx];
            if(object == null)
            {
                qy.setParameter(nIdx+1, 12);
            }
            else if(object instanceof Long)
            {
                qy.setParameter(nIdx+1, ((Long)object).longValue());
            }
            else if(object instanceof Integer)
            {
                qy.setParameter(nIdx+1, ((Integer)object).intValue());
            }
            else if(object instanceof Float)
            {
                qy.setParameter(nIdx+1, ((Float)object).floatValue());
            }
            else if(object instanceof Double)
            {
                qy.setParameter(nIdx+1, ((Double)object).doubleValue());
            }
            else if(object instanceof Byte)
            {
                qy.setParameter(nIdx+1, ((Byte)object).byteValue());
            }
            else if(object instanceof Short)
            {
                qy.setParameter(nIdx+1, ((Short)object).shortValue());
            }
            else if(object instanceof Boolean)
            {
                // BYTE_TRUE (0) or BYTE_FALSE (-1), the encoding the disabled column uses.
                qy.setParameter(nIdx+1, ((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
            }
            else if(object instanceof BigDecimal)
            {
                qy.setParameter(nIdx+1, (BigDecimal)object);
            }
            else if(object instanceof byte[])
            {
                qy.setParameter(nIdx+1, (byte[])object);
            }
            else if(object instanceof Date)
            {
                // Epoch milliseconds, the form m_lLastModified is stored in.
                qy.setParameter(nIdx+1, ((Date)object).getTime());
            }
            else if(object instanceof DbBean)
            {
                // A related bean binds as its OID, so a Domain or AuthServer can be passed for an
                // id field.
                qy.setParameter(nIdx+1, ((DbBean)object).getOid());
            }
            else
            {
                // Any other type is bound as its string form.
                qy.setParameter(nIdx+1, object.toString());
            }
        }
    }
    
    // Numbers the '?' placeholders and turns "= ?" with a null value into "is null"
    private static Map convert(String sWhere,Object oVars){
        // With no values, nothing is rewritten. The callers keep the original clause, and bindVars
        // binds nothing.
        if(oVars == null)
            return null;
        
        // Each "?" gets a "/" after it, so split("/") cuts the clause into one piece per
        // placeholder, each ending in "?". Example: "m_lDomainId = ? AND m_nType = ?" becomes
        // "m_lDomainId = ?/ AND m_nType = ?/", which splits into "m_lDomainId = ?" and " AND
        // m_nType = ?"; split drops the trailing empty piece.
        sWhere = sWhere.replace("?", "?/");
        
        Object[] aoVars;
        if(oVars instanceof Object[]) {
            aoVars = (Object[])oVars;
        }
        else {
            aoVars = new Object[]{oVars};
        }
        
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String sqlPart = "  ";
        String lastStr = "";
        // Any text after the last placeholder is kept in lastStr and appended at the end. Example:
        // "m_lDomainId = ? ORDER BY m_szName" with one value splits into two pieces, and lastStr
        // is " ORDER BY m_szName".
        if(sWhere.split("/").length != aoVars.length)
            lastStr = sWhere.split("/")[aoVars.length] ;
        
        // A null value turns its "= ?" into "is null" and takes no number, while each non-null
        // value gets the next number j+1. Example: values (null, 3) give "m_lDomainId is null AND
        // m_nType = ?1" (spacing aside) with values [3], while (5, 3) give ?1 and ?2 with values
        // [5, 3].
        for(int nIdx = 0; nIdx < aoVars.length; nIdx++){
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            if(object == null)
            {                
                sqlPart = sqlPart+strWhere.replace("= ?", " is null ");
            }
            else 
            {
                sqlPart = sqlPart+strWhere+(j+1)+" ";
                tp.put(j, object);
                j++;
            }
        }
        
        // The surviving values in placeholder order, ready for bindVars.
        aoVars = new Object[tp.size()];
        for(int k = 0; k<tp.size();k++){
            aoVars[k] = tp.get(k);
        }
        
        Map returnObj = new HashMap();
        // Key 0 holds the new clause and key 1 the value array. Callers read them with tp.get(0)
        // and tp.get(1).
        returnObj.put(0, sqlPart+lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }
    
    /**
     * Fills the fields of this bean from a raw row of column values.
     *
     * @param row The row of data to read values in from
     */
    protected void generateBean(AbstractAuthServer objBean, Object[] row) throws SQLException {
        // Reads a raw column array by position: row[1] is the OID, then domain, type, name,
        // params, parent and disabled in row[2] to row[7]. row[0] is not read. A null numeric
        // column gets -1, as in populateBean.
        m_lOid = Long.parseLong(row[1].toString());m_lDomainId = null==row[2]?-1:Long.parseLong(row[2].toString());
        m_nType = null == row[3] ? -1 : Integer.parseInt(row[3]+"");
        m_szName = null == row[4] ? null : row[4]+"";
        m_abyParams = (byte[])row[5];
        m_lParentId = null == row[6] ? -1 : Long.parseLong(row[6]+"");
        m_byDisabled = null == row[7] ? -1 : Byte.parseByte(row[7]+"");}

    /*
     * Replaces null column values of a loaded bean with their defaults.
     */
    protected static AuthServer populateBean(AuthServer tb){
        // The fields are looked up on AbstractAuthServer, where they are declared, so this also
        // works on subclass instances such as AuthServer. Only null fields are written, so a fully
        // loaded bean is returned unchanged.
        Field fieldBeanProperty = null;
        if(null == tb)
            return null;
        try {
                fieldBeanProperty = AbstractAuthServer.class.getDeclaredField("m_lDomainId");
                fieldBeanProperty.setAccessible(true);
                if(null == (Long)fieldBeanProperty.get(tb)){
                    Long l = -1L;
                    fieldBeanProperty.set(tb, l);
                }
                

                fieldBeanProperty = AbstractAuthServer.class.getDeclaredField("m_nType");
                fieldBeanProperty.setAccessible(true);
                if(null == (Integer)fieldBeanProperty.get(tb)){
                    Integer i = -1;
                    fieldBeanProperty.set(tb, i);
                }
                

                // A null name, or null params below, stay null; only the numeric fields get -1.
                fieldBeanProperty = AbstractAuthServer.class.getDeclaredField("m_szName");
                fieldBeanProperty.setAccessible(true);
                if(null == (String)fieldBeanProperty.get(tb)){
                    String s = null;
                    fieldBeanProperty.set(tb, s);
                }
                

                fieldBeanProperty = AbstractAuthServer.class.getDeclaredField("m_abyParams");
                fieldBeanProperty.setAccessible(true);
                if(null == (byte[])fieldBeanProperty.get(tb)){
                }
                

                fieldBeanProperty = AbstractAuthServer.class.getDeclaredField("m_lParentId");
                fieldBeanProperty.setAccessible(true);
                if(null == (Long)fieldBeanProperty.get(tb)){
                    Long l = -1L;
                    fieldBeanProperty.set(tb, l);
                }
                

                fieldBeanProperty = AbstractAuthServer.class.getDeclaredField("m_byDisabled");
                fieldBeanProperty.setAccessible(true);
                if(null == (Byte)fieldBeanProperty.get(tb)){
                    Byte b = Byte.valueOf("-1");
                    fieldBeanProperty.set(tb, b);
                }
        } catch (NoSuchFieldException nsfe) {
            // Reflection errors are only logged. The bean is returned with whatever defaults were
            // set before the failure.
            Trace.logError("AuthServer.populateBean", "Field name invalid, "+nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("AuthServer.populateBean", "Access issue, "+iae.getMessage(), iae);
        }
        return tb;
    }
    
    /**
     * Returns a transient copy of the bean without doing a database fetch. For
     * use by brokered beans primarily, to make a cheap copy of the instance.
     *
     * @return A clone of this object with its own params array, or null if cloning fails.
     */
    public AuthServer trueCopy()
    {
        AbstractAuthServer dbBean = null;
        try
        {
            // The copy comes from clone(), and a CloneNotSupportedException turns into a null
            // result.
            dbBean = (AbstractAuthServer)clone();
            if(m_abyParams != null)
            {
                // Gives the copy its own params array, so changing its bytes leaves the source
                // bean, often the PK-cached one, untouched.
                dbBean.m_abyParams = m_abyParams.clone();
            }
            return (AuthServer)dbBean;
        }
        catch(CloneNotSupportedException cnse)
        {
            // Your object must implement cloneable for this to work, and your dbBean definition
            // says it does not.
            return null;
        }
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is notified at most once per
     * event.
     */
    public static void addModelListener(ModelListener ml){
        synchronized(m_alListeners){
            if(ml != null && !m_alListeners.contains(ml)){
                m_alListeners.add(ml);
            } 
        }
    }
    
    public static void removeModelListener(ModelListener ml){
        synchronized(m_alListeners){
            m_alListeners.remove(ml);
        }
    }    

    /**
     * Shows only the OID, with -1 for an unsaved bean.
     */
    public String toString() {
        return "AuthServer[" + m_lOid + "]";
    }
    @Override
    public int hashCode() {
        // An unsaved bean uses identity hashing; a saved one hashes to its OID cut to an int.
        // Example: OID 42 hashes to 42. This matches equals, under which beans with the same real
        // OID are equal.
        if(m_lOid == OID_NULL)
        {
            return super.hashCode();
        }
        else
        {
            return (int)m_lOid;
        }
    }
    @Override
    public boolean equals(Object object) {
        if(object != null && object instanceof AbstractAuthServer)
        {
            // Any AbstractAuthServer subclass can compare equal. Example: two trueCopy results of
            // OID 42 are equal, while two unsaved beans differ unless they are the same object.
            long lOid = ((AbstractAuthServer)object).m_lOid;
            // Beans are equal only when they share a real OID. An unsaved bean is equal only to
            // itself.
            return object == this || lOid == m_lOid && lOid != OID_NULL;
        }
        return false;
    }

    /** Implemented for filtering rows on search. Allows filtering in java as well as SQL. */
    public interface Filter extends BaseFilter{
        /**
         * Returns one of the FILTER_ codes for each row. It may throw, in which case the whole
         * find or findAll fails with an SQLException.
         */
        int filter(AuthServer tb) throws SQLException;
    }

    /**
     * Marks a filter whose requests may read and fill the caches. Subclasses still supply
     * filter(), and the paging values take part in equality.
     */
    public static abstract class QueryFilter implements Filter {
            private int firstResult;
            private int maxResult;

            /**
             * QueryFilters of the same class and paging values seen by the same thread user hash
             * alike and are equal, so only such filters share find-cache entries.
             */
            public int hashCode() {
                // Mixes the class name, the current thread user's hash and the paging values.
                // Example: firstResult 0 and maxResult 50 add 48050. The same filter can therefore
                // hash differently on threads with different users.
                return getClass().getName().hashCode()+User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
            }

            public boolean equals(Object obj) {
                // Equality needs the same class and paging values, and also equal hashCode results
                // on the calling thread. The thread user at the time of comparison therefore takes
                // part.
                return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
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
    
    // Filter used by deleteAll: deletes each matching row and counts it
    private static class DeletionFilter implements Filter
    {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        public int filter(AuthServer dbBean) throws SQLException
        {
            // Deletes through delete(tzm), so each row's cascade runs. SKIP_CONTINUE keeps findAll
            // from collecting the row and lets the scan go on.
            dbBean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }

    public static void loadData(DBEventType event)
    {
        try
        {
            // Clearing first leaves the PK cache empty. findAll's cache path needs a size above
            // zero, so it is skipped and every row comes from the database.
            m_lhmPKCache.clear();
            int resultSize = 0;
            // findAll() runs through the static tranz.
            List<AuthServer> listElement = findAll();
            if(listElement!=null && !listElement.isEmpty()) 
            {
                resultSize = listElement.size();
                switch(event)
                {
                    // PerformReload sends each row through invalidate as an INSERT. That also
                    // updates the find cache, drops related reverse-FK lists and notifies
                    // listeners. A failing row is logged and the remaining rows continue.
                    case PerformReload:
                    for (final AuthServer item : listElement)
                    {
                        try
                        {
                            invalidate(CRUDEventType.INSERT, item);   
                        }
                        catch (Exception ex)
                        {
                            Trace.logError("AuthServer.loadData", "Invalidate Element", ex);
                        }
                    }
                    break;
                    // PerformInitialize loads all rows with one putValues call, without
                    // invalidate's side effects. Any other event value leaves the PK cache empty.
                    case PerformInitialize:
                    m_lhmPKCache.putValues(listElement);
                    break;
                }
            }
            Trace.logInfo("AuthServer.loadData", "Records in DB { " + resultSize + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        }
        catch (SQLException e)
        {
            // Load errors are only logged, and the cache stays as far as it got.
            Trace.logError("AuthServer", "Can not load data! "+e);
        }
    }

    public static void cleanUpCache()
    {
        // Empties both caches, whatever the current dbEvent.
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }
    
    public Class<? extends DbBean> getDomainClass() 
    {
        return AbstractAuthServer.class;
    }
    
    @Override
    public TransactionManager getTransaction()
    {
        // Returns the static tranz, not this bean's transaction field.
        return AbstractAuthServer.tranz;
    }
    /**
     * Records the database event and enables or disables the caches accordingly.
     *
     * @param eventName
     */
    public static void fireDBChangeEvent(DBEventType eventName)
    {
        // dbEvent is shared by every cache read and write here. Reads in find, findAll and count
        // need Initialized, and invalidate updates the caches only under Initialized or
        // PerformReload. After a Post event the caches are enabled, but they are neither read nor
        // updated until Initialized is fired.
        dbEvent = eventName;
        switch(dbEvent){
            case Initialized:
            // Initialized and the two Post events enable both caches, the two Pre events disable
            // them, and any other event leaves them as they are.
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
            default:
                break;
        }
    }
    
    public static boolean isAuthServerInCache(final long lOid)
    {
        // Checks presence only, even while the cache is disabled.
        return m_lhmPKCache.get(lOid) != null;
    }
    
    public static boolean isPKCacheEnabled()
    {
        return !m_lhmPKCache.isDisabled();
    }
}
