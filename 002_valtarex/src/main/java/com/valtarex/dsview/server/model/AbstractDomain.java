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
 * Persistent base for Domain beans. A Domain groups Units, Users and their related records.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Domains")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractDomain")
public abstract class AbstractDomain extends BaseModelBean
{
    /**
     * Registers this bean type with the model event manager.
     */
    static {
        ModelEventManager.getInstance().addModelListener(AbstractDomain.class);
    }

    /**
     * This constant is used for comparing state in other classes without explicitly knowing the oid representation of
     * this object type. <br>
     */
    public static final long OID_NULL = -1;
    /**
     * These byte codes encode booleans bound in queries, 0 for true and 255 for false.
     */
    private static final byte BYTE_TRUE = (byte) 0;
    private static final byte BYTE_FALSE = (byte) 255;

    /**
     * Shared transaction manager used by the static finders.
     */
    @Inject
    protected static TransactionManager tranz;
    @Inject
    @Transient
    protected TransactionManager transaction;

    /**
     * Model listeners notified of CRUD events on this bean type.
     */
    private static final ArrayList m_alListeners = new ArrayList();

    /**
     * Primary key cache of Domain beans.
     */
    private static DSViewLinkedCacheV2<Long, Domain> m_lhmPKCache;

    /**
     * Cache of query keys to the oids they returned.
     */
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    /**
     * True when Domain declares no instance fields.
     */
    private static final boolean POOL_BEANS;
    /**
     * POOL_BEANS is true only when Domain declares nothing but static fields. The loop never exits
     * early, so any one instance field is enough to turn it off.
     */
    static
    {
        boolean bPool = true;
        Field f[] = ( Domain.class ).getDeclaredFields();
        for ( int x = 0; x < f.length; x++ )
        {
            if ( !Modifier.isStatic( f[x].getModifiers() ) )
            {
                bPool = false;
            }
        }
        POOL_BEANS = bPool;
        // Both caches are created once per class load, by name, from the shared Ehcache
        // CacheManager.
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, Domain>( "Domain", CacheManager.getInstance() );
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>( "Domain.FindKey", CacheManager.getInstance() );
    }

    /**
     * Maximum length of the name in characters.
     */
    public static final int MAX_LENGTH_NAME = 64;

    /**
     * Maximum length of the rights in bytes.
     */
    public static final int MAX_LENGTH_RIGHTS = 128;

    /**
     * Bean field name of the last modification time.
     */
    public static final String SQL_LASTMODIFIED = "m_lLastModified";

    public static final String SQL_OID = "oid";

    /**
     * Bean field name of the owning domain id.
     */
    public static final String SQL_DOMAINID = "m_lDomainId";

    /**
     * Bean field name of the name.
     */
    public static final String SQL_NAME = "m_szName";

    /**
     * Bean field name of the rights.
     */
    public static final String SQL_RIGHTS = "m_abyRights";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a long.
     */
    public static final String WHERE_LASTMODIFIED_AFTER = "m_lLastModified > ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a long.
     */
    public static final String WHERE_LASTMODIFIED_BEFORE = "m_lLastModified < ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a long.
     */
    public static final String WHERE_LASTMODIFIED = "m_lLastModified = ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a long.
     */
    public static final String WHERE_OID = "m_lOid = ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a long.
     */
    public static final String WHERE_DOMAIN_ID = "m_lDomainId = ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a String.
     */
    public static final String WHERE_NAME_BEFORE = "m_szName < ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a String.
     */
    public static final String WHERE_NAME_AFTER = "m_szName > ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a String.
     */
    public static final String WHERE_NAME_CASEINSENSITIVE = "m_szName = ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a String.
     */
    public static final String WHERE_NAME = "m_szName = ?";

    /**
     * This constant is the WHERE clause that could be passed to a find method. <br>
     * The order of the statements correlates to the order of the fields in the VALUES argument. <br>
     * The bean property for this database column is declared as a byte[].
     */
    public static final String WHERE_RIGHTS = "m_abyRights = ?";

    // Per-instance caches of related records; slot 0 holds the cached list.
    @Transient
    private volatile List[] m_lRFKCacheUsers = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheEmailNotifications = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheUnitGroups = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheUnits = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheFiles = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheAuditLog = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheUserGroups = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheKVMProfiles = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheMySettings = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheSettings = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheMyOwner = new List[1];
    @Transient
    private volatile List[] m_lRFKCachePropertyTable = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheDomainLicenses = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheAuthServers = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheDomains = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheSyslogFiles = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheScheduledTasks = new List[1];
    @Transient
    private volatile List[] m_lRFKCacheSitesLocsDepts = new List[1];

    /**
     * Primary key; -1 until the bean is persisted.
     */
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", 
            parameters = { @Parameter(name="sequence", value="AVOCENTDATABASE.oid_seq"),
                    @Parameter(name="unsaved-value", value="-1") } )
    @Column(name = "oid")
    protected long m_lOid = -1;

    /**
     * Last modification time in milliseconds; refreshed when an existing bean is saved.
     */
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    /**
     * Oid of the owning domain.
     */
    @Column(name = "domain_id")
    protected Long m_lDomainId = -1l;

    /**
     * Name of the domain.
     */
    @Column(name = "name")
    protected String m_szName = null;

    /**
     * Rights of the domain.
     */
    @Column(name = "rights")
    protected byte[] m_abyRights = null;

    // Return values of Filter.filter.
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    @Override
    public long getOid()
    {
        return m_lOid;
    }

    /**
     * @param lOid The value assigned must be a valid database object.
     */
    public void setOid( long lOid )
    {
        m_lOid = lOid;
    }

    public Date getLastModified()
    {
        return new Date( m_lLastModified );
    }

    public long getDomainId()
    {
        return m_lDomainId;
    }

    /**
     * @param lDomainId The value assigned must be a valid database object.
     */
    public void setDomainId( long lDomainId )
    {
        m_lDomainId = lDomainId;
    }

    public String getName()
    {
        return m_szName;
    }

    /**
     * @param szName A null value is prohibited. <br>
     *        The maximum length of the value must be less than or equal to 64 characters.<br>
     */
    public void setName( String szName )
    {
        if ( szName == null )
        {
            throw new IllegalArgumentException( "Name cannot be null." );
        }
        // The limit is 64 characters, counted as Java chars, the same limit that save checks
        // again.
        if ( ( szName != null ) && ( szName.length() > 64 ) )
        {
            throw new IllegalArgumentException( "Name too long. May only be 64 characters long." );
        }
        m_szName = szName;
    }

    public byte[] getRights()
    {
        return m_abyRights;
    }

    /**
     * @param abyRights The maximum length of the value must be less than or equal to 128 bytes.<br>
     */
    public void setRights( byte[] abyRights )
    {
        // Null rights are allowed. Arrays longer than 128 bytes are rejected, and save repeats the
        // check.
        if ( ( abyRights != null ) && ( abyRights.length > 128 ) )
        {
            throw new IllegalArgumentException( "Rights too long. May only be 128 bytes long." );
        }
        m_abyRights = abyRights;
    }

    /**
     * This method retrieves the corresponding foreign bean record based on the local column and produces an accessor
     * method for that object. Note: The method returns a copy NOT the actual bean being sought.<br>
     * <br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public Domain getDomain(
        TransactionManager tzm) throws SQLException
    {
        return Domain.find(tzm, m_lDomainId);
    }

    /**
     * This method retrieves the corresponding foreign bean record based on the local column and produces an accessor
     * method for that object. Note: The method returns a copy NOT the actual bean being sought.<br>
     * <br>
     */
    public Domain getDomain() throws SQLException
    {
        return Domain.find(m_lDomainId);
    }

    /**
     * This method replaces the owning domain with the given one.<br>
     * If the incoming value is null for this argument, then the relationship is removed.<br>
     * <br>
     * 
     * @param dbBean A Domain that already exists in the database, or null.
     */
    public void setDomain(
        Domain dbBean)
    {
        // Null clears the relationship to -1. A Domain that was never saved is rejected, because
        // its oid -1 would look like no owner.
        long lOid = dbBean == null ? -1 : dbBean.getOid();
        if ( ( dbBean != null ) && ( lOid == -1 ) )
        {
            throw new IllegalArgumentException( "Domain must exist in the database to be assigned as a foreign key" );
        }
        m_lDomainId = lOid;
    }

    /**
     * This method retrieves all records related to this record in the User table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getUsers() throws SQLException
    {
        try
        {
            return getUsers(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getUsers: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the User table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getUsers(
        TransactionManager tzm) throws SQLException
    {
        // A non-empty cached list is returned as fresh copies, so callers cannot change the cached
        // beans. An empty list is treated as not cached and is always queried again.
        if ( m_lRFKCacheUsers[0] != null && !m_lRFKCacheUsers[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheUsers[0].size() );
            for ( Iterator it = m_lRFKCacheUsers[0].iterator(); it.hasNext(); )
            {
                User item = (User) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        // The database path returns the query result itself; only the cache receives copies.
        java.util.List l = User.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        // A size of 0 or more is always true, so every result is cached, and an empty result is
        // still queried again next time.
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                User item = (User) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheUsers[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the EmailNotification table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getEmailNotifications() throws SQLException
    {
        try
        {
            return getEmailNotifications(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getEmailNotifications: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the EmailNotification table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getEmailNotifications(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheEmailNotifications[0] != null && !m_lRFKCacheEmailNotifications[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheEmailNotifications[0].size() );
            for ( Iterator it = m_lRFKCacheEmailNotifications[0].iterator(); it.hasNext(); )
            {
                EmailNotification item = (EmailNotification) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = EmailNotification.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        // The result is cached only when it holds at least 32 rows. Smaller results are queried on
        // every call.
        if ( l.size() >= ( 32 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                EmailNotification item = (EmailNotification) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheEmailNotifications[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the UnitGroup table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getUnitGroups() throws SQLException
    {
        try
        {
            return getUnitGroups(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getUnitGroups: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the UnitGroup table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getUnitGroups(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheUnitGroups[0] != null && !m_lRFKCacheUnitGroups[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheUnitGroups[0].size() );
            for ( Iterator it = m_lRFKCacheUnitGroups[0].iterator(); it.hasNext(); )
            {
                UnitGroup item = (UnitGroup) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = UnitGroup.findAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
        // UnitGroups are matched on their owner id, not their domain id. Only results of 64 rows
        // or more are cached.
        if ( l.size() >= ( 64 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                UnitGroup item = (UnitGroup) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheUnitGroups[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the Unit table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getUnits() throws SQLException
    {
        try
        {
            return getUnits(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getUnits: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the Unit table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getUnits(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheUnits[0] != null && !m_lRFKCacheUnits[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheUnits[0].size() );
            for ( Iterator it = m_lRFKCacheUnits[0].iterator(); it.hasNext(); )
            {
                Unit item = (Unit) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = Unit.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                Unit item = (Unit) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheUnits[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the FileRecord table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getFiles() throws SQLException
    {
        try
        {
            return getFiles(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getFiles: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the FileRecord table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getFiles(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheFiles[0] != null && !m_lRFKCacheFiles[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheFiles[0].size() );
            for ( Iterator it = m_lRFKCacheFiles[0].iterator(); it.hasNext(); )
            {
                FileRecord item = (FileRecord) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = FileRecord.findAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                FileRecord item = (FileRecord) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheFiles[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the AuditLogEntry table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getAuditLog() throws SQLException
    {
        try
        {
            return getAuditLog(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getAuditLog: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the AuditLogEntry table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getAuditLog(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheAuditLog[0] != null && !m_lRFKCacheAuditLog[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheAuditLog[0].size() );
            for ( Iterator it = m_lRFKCacheAuditLog[0].iterator(); it.hasNext(); )
            {
                AuditLogEntry item = (AuditLogEntry) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = AuditLogEntry.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                AuditLogEntry item = (AuditLogEntry) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheAuditLog[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the UserGroup table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getUserGroups() throws SQLException
    {
        try
        {
            return getUserGroups(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getUserGroups: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the UserGroup table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getUserGroups(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheUserGroups[0] != null && !m_lRFKCacheUserGroups[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheUserGroups[0].size() );
            for ( Iterator it = m_lRFKCacheUserGroups[0].iterator(); it.hasNext(); )
            {
                UserGroup item = (UserGroup) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = UserGroup.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        // Only user group lists of 32 rows or more are cached.
        if ( l.size() >= ( 32 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                UserGroup item = (UserGroup) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheUserGroups[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the KVMProfile table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getKVMProfiles() throws SQLException
    {
        try
        {
            return getKVMProfiles(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getKVMProfiles: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the KVMProfile table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getKVMProfiles(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheKVMProfiles[0] != null && !m_lRFKCacheKVMProfiles[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheKVMProfiles[0].size() );
            for ( Iterator it = m_lRFKCacheKVMProfiles[0].iterator(); it.hasNext(); )
            {
                KVMProfile item = (KVMProfile) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = KVMProfile.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        // Only KVM profile lists of 64 rows or more are cached.
        if ( l.size() >= ( 64 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                KVMProfile item = (KVMProfile) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheKVMProfiles[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all Settings records owned by this record. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getMySettings() throws SQLException
    {
        try
        {
            return getMySettings(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getMySettings: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all Settings records owned by this record.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getMySettings(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheMySettings[0] != null && !m_lRFKCacheMySettings[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheMySettings[0].size() );
            for ( Iterator it = m_lRFKCacheMySettings[0].iterator(); it.hasNext(); )
            {
                Settings item = (Settings) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = Settings.findAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                Settings item = (Settings) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheMySettings[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all Settings records that target this record. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getSettings() throws SQLException
    {
        try
        {
            return getSettings(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getSettings: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all Settings records that target this record.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getSettings(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheSettings[0] != null && !m_lRFKCacheSettings[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheSettings[0].size() );
            for ( Iterator it = m_lRFKCacheSettings[0].iterator(); it.hasNext(); )
            {
                Settings item = (Settings) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        // These are Settings rows whose target is this domain; getMySettings returns the rows it
        // owns.
        java.util.List l = Settings.findAll(tzm, "m_lTargetId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                Settings item = (Settings) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheSettings[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all PropertyTable records owned by this record. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getMyOwner() throws SQLException
    {
        try
        {
            return getMyOwner(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getMyOwner: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all PropertyTable records owned by this record.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getMyOwner(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheMyOwner[0] != null && !m_lRFKCacheMyOwner[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheMyOwner[0].size() );
            for ( Iterator it = m_lRFKCacheMyOwner[0].iterator(); it.hasNext(); )
            {
                PropertyTable item = (PropertyTable) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = PropertyTable.findAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                PropertyTable item = (PropertyTable) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheMyOwner[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all PropertyTable records that target this record. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getPropertyTable() throws SQLException
    {
        try
        {
            return getPropertyTable(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getPropertyTable: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all PropertyTable records that target this record.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getPropertyTable(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCachePropertyTable[0] != null && !m_lRFKCachePropertyTable[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCachePropertyTable[0].size() );
            for ( Iterator it = m_lRFKCachePropertyTable[0].iterator(); it.hasNext(); )
            {
                PropertyTable item = (PropertyTable) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        // These are PropertyTable rows whose target is this domain; getMyOwner returns the rows it
        // owns.
        java.util.List l = PropertyTable.findAll(tzm, "m_lTargetId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                PropertyTable item = (PropertyTable) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCachePropertyTable[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the DomainLicense table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getDomainLicenses() throws SQLException
    {
        try
        {
            return getDomainLicenses(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getDomainLicenses: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the DomainLicense table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getDomainLicenses(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheDomainLicenses[0] != null && !m_lRFKCacheDomainLicenses[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheDomainLicenses[0].size() );
            for ( Iterator it = m_lRFKCacheDomainLicenses[0].iterator(); it.hasNext(); )
            {
                DomainLicense item = (DomainLicense) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = DomainLicense.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        // Any non-empty licence list is cached.
        if ( l.size() >= ( 1 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                DomainLicense item = (DomainLicense) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheDomainLicenses[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the AuthServer table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getAuthServers() throws SQLException
    {
        try
        {
            return getAuthServers(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getAuthServers: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the AuthServer table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getAuthServers(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheAuthServers[0] != null && !m_lRFKCacheAuthServers[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheAuthServers[0].size() );
            for ( Iterator it = m_lRFKCacheAuthServers[0].iterator(); it.hasNext(); )
            {
                AuthServer item = (AuthServer) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = AuthServer.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        // Only auth server lists of 16 rows or more are cached.
        if ( l.size() >= ( 16 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                AuthServer item = (AuthServer) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheAuthServers[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the Domain table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getDomains() throws SQLException
    {
        try
        {
            return getDomains(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getDomains: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the Domain table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getDomains(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheDomains[0] != null && !m_lRFKCacheDomains[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheDomains[0].size() );
            for ( Iterator it = m_lRFKCacheDomains[0].iterator(); it.hasNext(); )
            {
                Domain item = (Domain) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = Domain.findAll(tzm, Domain.WHERE_DOMAIN_ID, new Long( m_lOid ));
        // Nested domains are matched on their domain id. Only lists of 16 rows or more are cached.
        if ( l.size() >= ( 16 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                Domain item = (Domain) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheDomains[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the SyslogFileRecord table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getSyslogFiles() throws SQLException
    {
        try
        {
            return getSyslogFiles(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getSyslogFiles: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the SyslogFileRecord table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getSyslogFiles(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheSyslogFiles[0] != null && !m_lRFKCacheSyslogFiles[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheSyslogFiles[0].size() );
            for ( Iterator it = m_lRFKCacheSyslogFiles[0].iterator(); it.hasNext(); )
            {
                SyslogFileRecord item = (SyslogFileRecord) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = SyslogFileRecord.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                SyslogFileRecord item = (SyslogFileRecord) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheSyslogFiles[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the ScheduledTask table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getScheduledTasks() throws SQLException
    {
        try
        {
            return getScheduledTasks(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getScheduledTasks: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the ScheduledTask table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getScheduledTasks(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheScheduledTasks[0] != null && !m_lRFKCacheScheduledTasks[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheScheduledTasks[0].size() );
            for ( Iterator it = m_lRFKCacheScheduledTasks[0].iterator(); it.hasNext(); )
            {
                ScheduledTask item = (ScheduledTask) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = ScheduledTask.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        if ( l.size() >= ( 0 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                ScheduledTask item = (ScheduledTask) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheScheduledTasks[0] = nl;
        }

        return l;
    }

    /**
     * This method retrieves all records related to this record in the SiteLocDept table. <br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * <br>
     */
    public java.util.List getSitesLocsDepts() throws SQLException
    {
        try
        {
            return getSitesLocsDepts(transaction);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error getSitesLocsDepts: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves all records related to this record in the SiteLocDept table.<br>
     * The result set is packaged into a java.util.List and is returned to the caller.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public java.util.List getSitesLocsDepts(
        TransactionManager tzm) throws SQLException
    {
        if ( m_lRFKCacheSitesLocsDepts[0] != null && !m_lRFKCacheSitesLocsDepts[0].isEmpty() )
        {
            java.util.List nl = new ArrayList( m_lRFKCacheSitesLocsDepts[0].size() );
            for ( Iterator it = m_lRFKCacheSitesLocsDepts[0].iterator(); it.hasNext(); )
            {
                SiteLocDept item = (SiteLocDept) it.next();
                nl.add( item.trueCopy() );
            }
            return nl;
        }

        java.util.List l = SiteLocDept.findAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
        // Only lists of 64 rows or more are cached.
        if ( l.size() >= ( 64 ) )
        {
            java.util.List nl = new ArrayList( l.size() );
            for ( Iterator it = l.iterator(); it.hasNext(); )
            {
                SiteLocDept item = (SiteLocDept) it.next();
                nl.add( item.trueCopy() );
            }
            m_lRFKCacheSitesLocsDepts[0] = nl;
        }

        return l;
    }

    /**
     * This method persists this Dsview java bean into the database. <br>
     * <br>
     */
    public void save() throws SQLException
    {
        try
        {
            // Calls nest: save(tzm) begins and ends again inside this begin/end pair. A failure
            // marks the whole transaction for rollback.
            transaction.begin();
            save(transaction);
        }
        catch ( Exception ex )
        {
            transaction.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error save: " + ex.getMessage(), ex );
        }
        finally
        {
            transaction.end();
        }
    }

    /**
     * This method persists this Dsview java bean into the database. <br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public void save(
        TransactionManager tzm) throws SQLException
    {
        // Validate the fields before the transaction is started.
        if ( m_szName == null )
        {
            throw new IllegalArgumentException( "Name cannot be null." );
        }
        if ( ( m_szName != null ) && ( m_szName.length() > 64 ) )
        {
            throw new IllegalArgumentException( "Name too long. May only be 64 characters long." );
        }
        if ( ( m_abyRights != null ) && ( m_abyRights.length > 128 ) )
        {
            throw new IllegalArgumentException( "Rights too long. May only be 128 bytes long." );
        }

        long lOid = m_lOid;

        try
        {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            // An oid of -1 means the bean is not yet persisted, so it is inserted and the
            // generator assigns its oid.
            if ( lOid == -1 )
            {
                em.persist( this );
                // The flush is flagged instead of performed, and it happens when the outermost
                // transaction ends.
                tzm.getEntityManagerWrapper().setMustFlush( true );
            }
            else
            {
                // An existing bean is merged only if its row is still found. If another party
                // deleted the row, nothing is written and no error is raised.
                Domain cache = em.find( Domain.class, m_lOid );
                if ( cache != null )
                {
                    // The stored row is refreshed first so that its current version is copied onto
                    // this bean. The merge then passes the optimistic version check against the
                    // latest row instead of a stale one.
                    em.refresh( cache );
                    this.setVersion( cache.getTableVersion() );
                    // Only updates refresh the timestamp. Inserts keep the time the bean was
                    // constructed.
                    this.m_lLastModified = System.currentTimeMillis();
                    em.merge( this );
                    tzm.getEntityManagerWrapper().setMustFlush( true );
                }
            }
        }
        catch ( Exception ex )
        {
            tzm.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error save: " + ex.getMessage(), ex );
        }
        finally
        {
            tzm.end();
        }

        // Assign the new OID.
        m_lOid = this.getOid();
    }

    /**
     * This method returns a copy of this bean with the assigned OID to: -1. <br>
     * <br>
     */
    public Domain copy()
    {
        AbstractDomain dbBean = trueCopy();
        if ( dbBean == null )
        {
            return null;
        }
        // The copy's oid is set to -1, so saving it inserts a new row instead of updating the
        // original.
        dbBean.m_lOid = -1;
        return (Domain) dbBean;
    }

    /**
     * This method refreshes the field representation of this object from the database.<br>
     * <br>
     */
    public Domain refresh() throws SQLException
    {
        return Domain.find(m_lOid);
    }

    /**
     * This method refreshes the field representation of this object from the database.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public Domain refresh(
        TransactionManager tzm) throws SQLException
    {
        return Domain.find(tzm, m_lOid);
    }

    /**
     * This method deletes the row representing this bean from the database.<br>
     * <br>
     */
    public int delete() throws SQLException
    {
        try
        {
            transaction.begin();
            return delete(transaction);
        }
        catch ( Exception ex )
        {
            transaction.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error delete: " + ex.getMessage(), ex );
        }
        finally
        {
            transaction.end();
        }
    }

    /**
     * This method deletes the row representing this bean, and its dependent rows, from the database.<br>
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public int delete(
        TransactionManager tzm) throws SQLException
    {
        // Ensure this bean is in the database.
        if ( m_lOid == -1 )
        {
            throw new IllegalArgumentException( "Bean Does Not Exist In Database!" );
        }

        Domain entityBean = null;

        try
        {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            try
            {
                entityBean = em.find( Domain.class, m_lOid );
            }
            catch ( Exception e )
            {
                Trace.logInfo( "Domain:findEntity", e.getMessage() );
                throw e;
            }
            // A domain that is already gone is reported as 0 deleted, not as an error. A lookup
            // failure is logged and rethrown.
            if ( entityBean == null )
            {
                return 0;
            }

            // Dependent rows are deleted before the domain row itself, so no child row is left
            // pointing at a removed domain. The two Settings and the two PropertyTable calls cover
            // rows that name this domain as owner and rows that name it as target. Nested domains
            // are removed through Domain.deleteAll, which recurses into their own dependents.
            User.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            EmailNotification.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            UnitGroup.deleteAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
            Unit.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            FileRecord.deleteAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
            UserGroup.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            KVMProfile.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            Settings.deleteAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
            Settings.deleteAll(tzm, "m_lTargetId = ?", new Long( m_lOid ));
            PropertyTable.deleteAll(tzm, "m_lOwnerId = ?", new Long( m_lOid ));
            PropertyTable.deleteAll(tzm, "m_lTargetId = ?", new Long( m_lOid ));
            DomainLicense.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            AuthServer.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            Domain.deleteAll(tzm, Domain.WHERE_DOMAIN_ID, new Long( m_lOid ));
            ScheduledTask.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            SiteLocDept.deleteAll(tzm, "m_lDomainId = ?", new Long( m_lOid ));
            // The bean is merged into the current entity manager before removal, so the removal
            // also works for a detached instance.
            em.remove( em.merge( entityBean ) );
            // The bean is evicted from the primary-key cache right away, so a find in the same
            // process no longer returns it.
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush( true );
            return 1;
        }
        catch ( Exception ex )
        {
            tzm.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex );
        }
        finally
        {
            tzm.end();
        }
    }

    /**
     * @return The next id for the Domains table.
     */
    protected long generateOid(
        TransactionManager tzm) throws SQLException
    {
        try
        {
            return DbUtil.getNextId(tzm, "avocentdatabase.Domains");
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error generating OID: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves, from the database, a java bean representation of the record by the record's primary key.<br>
     * The returned value may be null if no results are returned from the database.<br>
     * <br>
     * 
     * @return Domain
     * 
     * @param lOid long The id of the record.
     */
    public static Domain find(
        long lOid) throws SQLException
    {
        try
        {
            return find(tranz, lOid);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error find OID: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves, from the database, a java bean representation of the record by the record's primary key.<br>
     * The returned value may be null if no results are returned from the database.<br>
     * <br>
     * 
     * @return Domain
     * 
     * @param lOid long The id of the record.
     */
    public static Domain find(
        TransactionManager tzm,
        long lOid) throws SQLException
    {
        Long l = new Long( lOid );
        Domain tb = null;
        EntityManager em = tzm.getEntityManager();
        try
        {
            // The primary-key cache is consulted only when data is Initialized, the cache is
            // enabled and it is non-empty. Otherwise the row is read from the database.
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
            List ls = null;
            if ( tb == null )
            {
                // start to query from db
                Query query = em.createQuery( "" + " FROM Domain WHERE m_lOid = ? " );
                query.setParameter( 1, lOid );
                query.setHint( "org.hibernate.readonly", true );
                ls = query.getResultList();
                if ( ls == null )
                {
                    return null;
                }
                if ( ls.size() <= 0 )
                {
                    return null;
                }
                // If more than one row came back, the last one is the one kept.
                for ( Iterator iterator = ls.iterator(); iterator.hasNext(); )
                {
                    tb = populateBean( (Domain) iterator.next() );
                    if ( tb.transaction == null )
                    {
                        tb.transaction = GlobalInjectService.getService( TransactionManager.class );
                    }
                }
            }
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error findAll: " + ex.getMessage(), ex );
        }
        // A copy is returned so that callers never hold the cached instance.
        return tb.trueCopy();
    }

    /**
     * This method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * If no records exist in the database, then the result may be null.<br>
     * <br>
     * 
     * @return java.util.List of all Domains
     */
    public static java.util.List findAll() throws SQLException
    {
        try
        {
            return findAll(tranz);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error findAll: " + ex.getMessage(), ex );
        }
    }

    /**
     * This method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * If no records exist in the database, then the result may be null.<br>
     * <br>
     * 
     * @return java.util.List of all Domains
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public static java.util.List findAll(
        TransactionManager tzm) throws SQLException
    {
        return findAll(tzm, null, null);
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static java.util.List findAll(
        String szWhere,
        Object oVars) throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error findAll( String , Object ): " + ex.getMessage(), ex );
        }
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static java.util.List findAll(
        TransactionManager tzm,
        String szWhere,
        Object oVars) throws SQLException
    {
        return findAll(tzm, szWhere, oVars, null);
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     * @param filter a caller-defined object to filter elements.
     */
    public static java.util.List findAll(
        String szWhere,
        Object oVars,
        Filter filter) throws SQLException
    {
        try
        {
            return findAll(tranz, szWhere, oVars, filter);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error findAll( String , Object , Filter ): " + ex.getMessage(), ex );
        }
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     * @param filter a caller-defined object to filter elements.
     */
    public static java.util.List findAll(
        TransactionManager tzm,
        String szWhere,
        Object oVars,
        Filter filter) throws SQLException
    {
        ArrayList al = new ArrayList();
        Query query = null;
        List<Domain> lsDomain = null;
        List<Long> oidList = null;
        Iterator tmpRs = null;
        Domain obj = null;
        Iterator rs = null;
        boolean incremantalSelect = false;
        boolean ifQueryFromDB = false;
        // The key records the clause, the values and the filter, and is marked Multiple.
        // Single-row finds use a separate key type, so the two kinds of lookup never share cached
        // oid lists.
        FindKey fk = new FindKey(szWhere, oVars, filter,FindKey.FindKeyType.Multiple);
        // query from cache
        if ( filter == null || filter instanceof QueryFilter )
        {
            try
            {
                if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
                {
                    FindKey ofk=m_lhmFindCache.getOriginalKey(fk);
                    // A cached oid list is used only while its key is not marked dirty. Once an
                    // insert, update or delete has dirtied the key, the query falls through to
                    // searching the primary-key cache, and from there to the database.
                    if(ofk!=null && !ofk.isMultiFindKeyDirty())
                    {
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty())
                        {
                            lsDomain = new ArrayList<Domain>();
                            for ( Long item : oidList )
                            {
                                // If any oid has left the PK cache, the partial result is dropped
                                // and the database is queried.
                                Domain value = m_lhmPKCache.get( item );
                                if ( value != null )
                                {
                                    lsDomain.add( value );
                                }
                                else
                                {
                                    lsDomain.clear();
                                    break;
                                }
                            }
                            Trace.logFine("Domain:findAll from FindKey", 
                                    " ----Cache Record Size: { " + lsDomain.size() + " }");
                        }
                    }
                    else if ( m_lhmPKCache.getSize() < 200000 )
                    {
                        lsDomain = m_lhmPKCache.query( szWhere, oVars );
                        if ( lsDomain != null && !lsDomain.isEmpty() )
                        {
                            Trace.logFine("Domain:findAll from Cache", 
                                    " ----Cache Record Size: { " + lsDomain.size() + " }");
                        }
                    }
                }
            }
            catch ( Exception ex )
            {
                Trace.logError("Domain.find from cache", ex.getMessage(), ex);
            }
        }
        if ( filter instanceof DeletionFilter )
        {
            // This compares Domain's class name with the AuditLogEntry class name, so
            // incremantalSelect stays false for this type. The 100-row limit below therefore never
            // applies here.
            if ( Domain.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry") )
            {
                incremantalSelect = true;
            }
        }
        try
        {
            if ( lsDomain == null || lsDomain.isEmpty() )
            {
                ifQueryFromDB = true;
                EntityManager em = tzm.getEntityManager();
                // An empty or blank clause selects every Domain row. convert is bypassed, and
                // bindVars still binds oVars if any are given.
                if ( szWhere == null || szWhere.trim().length() == 0 )
                {
                    query = em.createQuery( "FROM Domain" );
                }
                else
                {
                    Map tp = convert( szWhere, oVars );
                    if ( tp != null )
                    {
                        szWhere = tp.get( 0 ) + "";
                        oVars = tp.get( 1 );
                    }
                    query = em.createQuery( "FROM Domain WHERE " + szWhere );
                }
                if ( query == null )
                {
                    return null;
                }
                bindVars( query, oVars );
                if ( incremantalSelect )
                {
                    query.setMaxResults( 100 );
                }
                query.setHint( "org.hibernate.readonly", true );
                lsDomain = query.getResultList();
                if ( lsDomain != null )
                {
                    Trace.logFine("Domain:findAll from db", " ----DB Record Size: { " + lsDomain.size() + " }");
                }
            }
            // The oid list is rebuilt from the rows actually kept, and it becomes the find-cache
            // entry for this key.
            oidList = new ArrayList<Long>();
            for ( rs = lsDomain.iterator(); rs.hasNext(); )
            {
                tmpRs = rs;
                // The inner loop drains the iterator, so the outer for-loop body runs once per
                // pass. Beans read from the database go through populateBean first, while beans
                // read from the cache are copied.
                while ( tmpRs != null || rs.hasNext() )
                {
                    if ( tmpRs != null )
                    {
                        rs = tmpRs;
                        tmpRs = null;
                    }
                    if ( ifQueryFromDB )
                    {
                        obj = populateBean( (Domain) rs.next() );
                    }
                    else
                    {
                        obj = ((Domain) rs.next()).trueCopy();
                    }
                    if ( obj == null )
                    {
                        // A null row is replaced by an injected Domain instance rather than
                        // skipped, so the filter and the result never see a null.
                        obj = GlobalInjectService.getService( Domain.class );
                    }
                    else if ( obj.transaction == null )
                    {
                        obj.transaction = GlobalInjectService.getService( TransactionManager.class );
                    }
                    if ( filter == null )
                    {
                        al.add( obj );
                        oidList.add(obj.getOid());
                        obj = null;
                        continue;
                    }
                    // The filter decides per bean: KEEP_CONTINUE keeps the bean and goes on;
                    // KEEP_STOP keeps it and ends the scan; SKIP_CONTINUE drops it; SKIP_STOP
                    // drops it and ends the scan. Any other return value neither keeps the bean
                    // nor stops the scan.
                    int nFilter = filter.filter( obj );
                    if ( nFilter == FILTER_SKIP_CONTINUE )
                    {
                        continue;
                    }
                    else if ( nFilter == FILTER_SKIP_STOP )
                    {
                        break;
                    }
                    else if ( nFilter == FILTER_KEEP_STOP )
                    {
                        // A bean kept with KEEP_STOP is returned, and its oid is added to
                        // oidList.
                        al.add( obj );
                        oidList.add(obj.getOid());
                        break;
                    }
                    else if ( nFilter == FILTER_KEEP_CONTINUE )
                    {
                        al.add( obj );
                        oidList.add(obj.getOid());
                        obj = null;
                    }
                }
                if ( incremantalSelect )
                {
                    incremantalSelect = false;
                }
                if ( !incremantalSelect )
                {
                    break;
                }
            }
            // The oid list is cached under this key only for unfiltered or QueryFilter finds, and
            // only while the data is marked Initialized.
            if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && ( filter == null || filter instanceof QueryFilter ) )
            {
                m_lhmFindCache.put( fk, oidList );
            }
            return al;
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException || ex instanceof StaleObjectStateException )
            {
                // Rollback is marked only when a transaction is actually open on this manager,
                // that is, when its reference count is above zero.
                if ( tzm.getRefNO() > 0 )
                {
                    tzm.setRollbackOnly();
                }
                // A StaleObjectStateException is not an SQLException, so it is wrapped in one.
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
            throw new SQLException( "Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex );
        }
        finally
        {
            // The entity manager is cleared after every findAll. Loaded rows are detached, and
            // later changes to them are not tracked until they are saved again.
            tzm.getEntityManager().clear();
        }
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by all <code>lForeignOid</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param lForeignOid long
     */
    public static java.util.List findAllByDomainId(
        TransactionManager tzm,
        long lForeignOid) throws SQLException
    {
        return findAll(tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by all <code>lForeignOid</code>.
     * 
     * @param lForeignOid long
     */
    public static java.util.List findAllByDomainId(
        long lForeignOid) throws SQLException
    {
        return findAll(WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static java.util.List findAllByDomain(
        TransactionManager tzm,
        Domain oDomain) throws SQLException
    {
        // A null domain matches rows whose domain id is -1.
        return findAll(tzm, WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param oDomain Domain
     */
    public static java.util.List findAllByDomain(
        Domain oDomain) throws SQLException
    {
        return findAll(WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static java.util.List findAllByDomainAndName(
        TransactionManager tzm,
        Domain oDomain,
        String szName) throws SQLException
    {
        return findAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * This Method retrieves from the database a <code>java.util.List</code> of all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return List of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param oDomain Domain
     */
    public static java.util.List findAllByDomainAndName(
        Domain oDomain,
        String szName) throws SQLException
    {
        return findAll(WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * This method retrieves, from the database, the first <code>Domain</code> record.<br>
     * The returned value may be null if no results are returned from the database.<br>
     * <br>
     * 
     * @return Domain
     */
    public static Domain find(
        TransactionManager tzm) throws SQLException
    {
        return find(tzm, null, null);
    }

    /**
     * This method retrieves, from the database, the first <code>Domain</code> record.<br>
     * The returned value may be null if no results are returned from the database.<br>
     * <br>
     * 
     * @return Domain
     */
    public static Domain find() throws SQLException
    {
        return find(null, null);
    }

    /**
     * This Method retrieves from the database a <code>Domain</code> object.<br>
     * Only the first matching object is returned.<br>
     * This method will return null if the filter results in no objects be returned.<br>
     * <br>
     * 
     * @return null or the <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static Domain find(
        String szWhere,
        Object oVars) throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error find( String , Object ): " + ex.getMessage(), ex );
        }
    }

    /**
     * This Method retrieves from the database a <code>Domain</code> object.<br>
     * Only the first matching object is returned.<br>
     * This method will return null if the filter results in no objects be returned.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static Domain find(
        TransactionManager tzm,
        String szWhere,
        Object oVars) throws SQLException
    {
        return find(tzm, szWhere, oVars, null);
    }

    /**
     * This Method retrieves from the database a <code>Domain</code> object.<br>
     * Only the first matching object is returned.<br>
     * This method will return null if the filter results in no objects be returned.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     * @param filter a caller-defined object to filter the elements.
     */
    public static Domain find(
        String szWhere,
        Object oVars,
        Filter filter) throws SQLException
    {
        try
        {
            return find(tranz, szWhere, oVars, filter);
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error find( String , Object , Filter ): " + ex.getMessage(), ex );
        }
    }

    /**
     * This Method retrieves from the database a <code>Domain</code> object.<br>
     * Only the first matching object is returned.<br>
     * This method will return null if the filter results in no objects be returned.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     * @param filter a caller-defined object to filter the elements.
     */
    public static Domain find(
        TransactionManager tzm,
        String szWhere,
        Object oVars,
        Filter filter) throws SQLException
    {
        Query query = null;
        java.util.List<Long> oidList = null;
        List<Domain> lsDomain = null;
        FindKey fk = new FindKey(szWhere, oVars, filter,FindKey.FindKeyType.Single);
        // Only unfiltered single finds use the find cache. With a filter, the database is always
        // queried.
        if ( filter == null )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                oidList = m_lhmFindCache.get( fk );
                if ( oidList != null && !oidList.isEmpty() )
                {
                    Long lOid = oidList.get( 0 );
                    // An oid of -1 in a cached entry is treated as a miss.
                    if ( lOid.longValue() != -1 )
                    {
                        Domain obj = m_lhmPKCache.get( lOid );
                        if ( obj != null )
                        {
                            Trace.logFine("Domain:find from FindKey", " ----OID: { " + lOid + " }");
                            // The caller gets a copy, so changes to it do not alter the bean held
                            // in the cache.
                            obj = obj.trueCopy();
                            if ( obj != null )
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
                        // The single-row path searches the primary-key cache in memory only below
                        // 6000 beans, which is a lower limit than findAll uses.
                        if ( m_lhmPKCache.getSize() < 6000 )
                        {
                            lsDomain = m_lhmPKCache.query( szWhere, oVars );
                            if ( lsDomain != null && !lsDomain.isEmpty() )
                            {
                                Trace.logFine("Domain:find from Cache", " ----Cache Record Size: { " + lsDomain.size() + " }");
                            }
                        }
                    }
                    catch ( Exception ex )
                    {
                        Trace.logError("Domain.find from cache", ex.getMessage(), ex);
                    }
                }
            }
        }
        Domain obj = null;
        try
        {
            if ( lsDomain == null || lsDomain.isEmpty() )
            {
                EntityManager em = tzm.getEntityManager();
                if ( szWhere == null || szWhere.trim().length() == 0 )
                {
                    query = em.createQuery( "FROM Domain" );
                }
                else
                {
                    Map tp = convert( szWhere, oVars );
                    if ( tp != null )
                    {
                        szWhere = tp.get( 0 ) + "";
                        oVars = tp.get( 1 );
                    }
                    query = em.createQuery( "FROM Domain WHERE " + szWhere );
                }
                bindVars( query, oVars );
                query.setHint( "org.hibernate.readonly", true );
                lsDomain = query.getResultList();
            }
            // Only the first bean that the filter does not skip is returned, and only that bean's
            // oid is cached under the Single key.
            for ( Iterator iterator = lsDomain.iterator(); iterator.hasNext(); )
            {
                obj = ( populateBean( (Domain) iterator.next() ) );
                if ( obj == null )
                {
                    obj = GlobalInjectService.getService( Domain.class );
                }
                else if ( obj.transaction == null )
                {
                    obj.transaction = GlobalInjectService.getService( TransactionManager.class );
                }
                if ( filter != null )
                {
                    int nFilter = filter.filter( obj );
                    if ( nFilter == FILTER_SKIP_CONTINUE )
                    {
                        continue;
                    }
                    else if ( nFilter == FILTER_SKIP_STOP )
                    {
                        // SKIP_STOP ends the search with null, even if later rows would have
                        // matched.
                        return null;
                    }
                }
                Long lOid = new Long( obj.getOid() );
                oidList = new ArrayList<Long>();
                oidList.add( lOid );
                if ( dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter == null )
                {
                    m_lhmFindCache.put( fk, oidList );
                }
                return obj.trueCopy();
            }
            return null;
        }
        catch ( Exception ex )
        {
            // Every failure is rewrapped as a new SQLException, including SQLExceptions, so the
            // original SQL state is reachable only through the cause. No rollback is marked here.
            throw new SQLException( "Error find( TransactionManager , String , Object , Filter ): " + ex.getMessage(), ex );
        }
    }

    /**
     * This Method retrieves from the database the first <code>Domain</code> object with the given domain id.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param lForeignOid long
     */
    public static Domain findByDomainId(
        TransactionManager tzm,
        long lForeignOid) throws SQLException
    {
        return find(tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method retrieves from the database the first <code>Domain</code> object with the given domain id.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param lForeignOid long
     */
    public static Domain findByDomainId(
        long lForeignOid) throws SQLException
    {
        return find(WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method retrieves from the database the first <code>Domain</code> object owned by the given domain.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static Domain findByDomain(
        TransactionManager tzm,
        Domain oDomain) throws SQLException
    {
        return find(tzm, WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method retrieves from the database the first <code>Domain</code> object owned by the given domain.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param oDomain Domain
     */
    public static Domain findByDomain(
        Domain oDomain) throws SQLException
    {
        return find(WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method retrieves from the database the first <code>Domain</code> object owned by the given domain with the
     * given name.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static Domain findByDomainAndName(
        TransactionManager tzm,
        Domain oDomain,
        String szName) throws SQLException
    {
        return find(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * This Method retrieves from the database the first <code>Domain</code> object owned by the given domain with the
     * given name.<br>
     * <br>
     * 
     * @return The first qualifying <code>Domain</code> object filtered by the statement and arguments specified.
     * 
     * @param oDomain Domain
     */
    public static Domain findByDomainAndName(
        Domain oDomain,
        String szName) throws SQLException
    {
        return find(WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public static int count(
        TransactionManager tzm) throws SQLException
    {
        return count(tzm, null, null);
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects.
     */
    public static int count() throws SQLException
    {
        return count(null, null);
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static int count(
        String szWhere,
        Object oVars) throws SQLException
    {
        return count(tranz, szWhere, oVars);
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static int count(
        TransactionManager tzm,
        String szWhere,
        Object oVars) throws SQLException
    {
        Query query = null;
        java.util.List queryResult = null;
        java.util.List<Long> oidList = null;
        java.util.List<Domain> lsDomain = null;
        int recordCount = 0;
        FindKey fk = new FindKey(szWhere, oVars, null,FindKey.FindKeyType.Multiple);

        if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
        {
            FindKey ofk=m_lhmFindCache.getOriginalKey(fk);
            if(ofk!=null && !ofk.isMultiFindKeyDirty())
            {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty())
                {
                    Trace.logFine("Domain:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
                    // A cached oid list answers count without a query. An empty cached list is
                    // treated as a miss, so a count of zero always goes to the database.
                    return oidList.size();
                }
            }
            else if ( m_lhmPKCache.getSize() < 6000 )
            {
                try
                {
                    lsDomain = m_lhmPKCache.query( szWhere, oVars );
                    if ( lsDomain != null && !lsDomain.isEmpty() )
                    {
                        oidList = new ArrayList( 100 );
                        for (Domain item : lsDomain )
                        {
                            oidList.add(item.getOid());
                        }
                        // Counting from the primary-key cache also stores the oid list as a
                        // Multiple key, so a later findAll with the same clause and values can
                        // reuse it.
                        m_lhmFindCache.put(fk, oidList);
                        Trace.logFine("Domain:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
                        return lsDomain.size();
                    }
                }
                catch ( Exception ex )
                {
                    Trace.logError("Domain.:count from cache", ex.getMessage(), ex);
                }
            }
        }
        try
        {
            EntityManager em = tzm.getEntityManager();
            if ( szWhere == null || szWhere.trim().length() == 0 )
            {
                query = em.createQuery( "SELECT COUNT(*)" + " FROM Domain" );
            }
            else
            {
                Map tp = convert( szWhere, oVars );
                if ( tp != null )
                {
                    szWhere = tp.get( 0 ) + "";
                    oVars = tp.get( 1 );
                }
                query = em.createQuery( "SELECT COUNT(*)" + " FROM Domain WHERE " + szWhere );
            }

            bindVars( query, oVars );
            query.setHint( "org.hibernate.readonly", true );
            queryResult = query.getResultList();
            if ( queryResult != null && !queryResult.isEmpty() )
            {
                // COUNT(*) comes back as a number object, which is parsed through its text. A
                // count above Integer.MAX_VALUE would throw here.
                recordCount = Integer.parseInt( queryResult.get( 0 ).toString() );
            }
            return recordCount;
        }
        catch ( Exception ex )
        {
            if ( ex instanceof SQLException || ex instanceof StaleObjectStateException )
            {
                if ( tzm.getRefNO() > 0 )
                {
                    tzm.setRollbackOnly();
                }
                throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
            throw new SQLException( "Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex );
        }
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>lForeignOid</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param lForeignOid long
     */
    public static int countByDomainId(
        TransactionManager tzm,
        long lForeignOid) throws SQLException
    {
        return count(tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>lForeignOid</code>.
     * 
     * @param lForeignOid long
     */
    public static int countByDomainId(
        long lForeignOid) throws SQLException
    {
        return count(WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static int countByDomain(
        TransactionManager tzm,
        Domain oDomain) throws SQLException
    {
        return count(tzm, WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param oDomain Domain
     */
    public static int countByDomain(
        Domain oDomain) throws SQLException
    {
        return count(WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static int countByDomainAndName(
        TransactionManager tzm,
        Domain oDomain,
        String szName) throws SQLException
    {
        return count(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * This Method counts from the database the number of <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param oDomain Domain
     */
    public static int countByDomainAndName(
        Domain oDomain,
        String szName) throws SQLException
    {
        return count(WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * This Method deletes from the database the <code>Domain</code> object with the given oid.<br>
     * <br>
     * 
     * @return the number of deleted <code>Domain</code> objects.
     */
    public static int delete(
        long lOid) throws SQLException
    {
        try
        {
            tranz.begin();
            return delete(tranz, lOid);
        }
        catch ( Exception ex )
        {
            tranz.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error delete OID: { " + lOid + " } " + ex.getMessage(), ex );
        }
        finally
        {
            tranz.end();
        }
    }

    /**
     * This Method deletes from the database the <code>Domain</code> object with the given oid.<br>
     * <br>
     * 
     * @return the number of deleted <code>Domain</code> objects.
     * 
     * @param lOid long
     */
    public static int delete(
        TransactionManager tzm,
        long lOid) throws SQLException
    {
        Domain dbBean = Domain.find(tzm, lOid);
        if ( dbBean != null )
        {
            return dbBean.delete(tzm);
        }
        return 0;
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static int deleteAll(
        String szWhere,
        Object oVars) throws SQLException
    {
        try
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch ( Exception ex )
        {
            tranz.setRollbackOnly();
            if ( ex instanceof SQLException )
            {
                throw (SQLException) ex;
            }
            throw new SQLException( "Error deleteAll:: " + ex.getMessage(), ex );
        }
        finally
        {
            tranz.end();
        }
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by the statement and arguments specified.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param szWhere The SQL WHERE clause without the WHERE, e.g. "FIRSTNAME = ? AND LASTNAME = ?"
     * @param oVars Can be a single Object or an array of objects. Must correlate with the statments in the WHERE
     *        clause.
     */
    public static int deleteAll(
        TransactionManager tzm,
        String szWhere,
        Object oVars) throws SQLException
    {
        DeletionFilter df = new DeletionFilter( tzm );
        while ( true )
        {
            try
            {
                findAll(tzm, szWhere, oVars, df);
                break;
            }
            catch ( SQLException sqle )
            {
                // Outside an open transaction, a failure with SQL state "ZZF19" reruns the whole
                // deletion pass over the same clause. Rows already deleted are not found again. Any
                // other failure propagates.
                if ( "ZZF19".equals( sqle.getSQLState() ) && tzm.getRefNO() == 0 )
                {
                    // This SQL state triggers another deletion pass.
                    continue;
                }
                throw sqle;
            }
        }
        // The count accumulates across all passes because the same filter instance is reused.
        return df.getCount();
    }

    /**
     * This Method deletes from the database all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of deleted <code>Domain</code> objects.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     */
    public static int deleteAll(
        TransactionManager tzm) throws SQLException
    {
        return deleteAll(tzm, null, null);
    }

    /**
     * This Method deletes from the database all <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of deleted <code>Domain</code> objects.
     */
    public static int deleteAll() throws SQLException
    {
        return deleteAll(null, null);
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>lForeignOid</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param lForeignOid long
     */
    public static int deleteAllByDomainId(
        TransactionManager tzm,
        long lForeignOid) throws SQLException
    {
        return deleteAll(tzm, WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>lForeignOid</code>.
     * 
     */
    public static int deleteAllByDomainId(
        long lForeignOid) throws SQLException
    {
        return deleteAll(WHERE_DOMAIN_ID, new Long( lForeignOid ));
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static int deleteAllByDomain(
        TransactionManager tzm,
        Domain oDomain) throws SQLException
    {
        return deleteAll(tzm, WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param oDomain Domain
     */
    public static int deleteAllByDomain(
        Domain oDomain) throws SQLException
    {
        return deleteAll(WHERE_DOMAIN_ID, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() )});
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param tzm TransactionManager The transactional connection to use.
     * @param oDomain Domain
     */
    public static int deleteAllByDomainAndName(
        TransactionManager tzm,
        Domain oDomain,
        String szName) throws SQLException
    {
        return deleteAll(tzm, WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * This Method deletes from the database the <code>Domain</code> objects.<br>
     * <br>
     * 
     * @return the number of <code>Domain</code> objects filtered by all <code>oDomain</code>.
     * 
     * @param oDomain Domain
     */
    public static int deleteAllByDomainAndName(
        Domain oDomain,
        String szName) throws SQLException
    {
        return deleteAll(WHERE_DOMAIN_ID + " AND " + WHERE_NAME, new Object[] {new Long( oDomain == null ? -1 : oDomain.getOid() ), szName});
    }

    /**
     * Updates the caches for a CRUD event on a Domain bean and notifies the model listeners.<br>
     * 
     * @param szEvent The CRUD event.
     * @param modelBean The affected Domain bean.
     */
    public static void invalidate(
        final CRUDEventType szEvent,
        final DbBean modelBean)
    {
        Domain mDomainbean = (Domain) modelBean;
        // The null check below comes after this dereference, so modelBean must not be null.
        if ( mDomainbean.transaction == null )
        {
            mDomainbean.transaction = GlobalInjectService.getService( TransactionManager.class );
        }
        // The primary-key cache and the find cache are updated only while the data is Initialized
        // or reloading. During snapshot or incremental phases they are left alone, and listeners
        // are still notified.
        Domain cachedBean = m_lhmPKCache.get(mDomainbean.getOid());
        switch ( dbEvent )
        {
            case PerformReload:
            case Initialized:
            {
                if ( mDomainbean != null )
                {
                    long lOid = mDomainbean.getOid();
                    if ( lOid != -1 )
                    {
                        switch ( szEvent )
                        {
                            case INSERT:
                                m_lhmPKCache.put( lOid, mDomainbean );
                                m_lhmFindCache.fireFindKeyEventChange( szEvent, lOid, m_lhmPKCache );
                                break;
                            // The update replaces the cached bean, and the find-cache event is
                            // raised after the new value is in place.
                            case UPDATE:
                                m_lhmPKCache.remove( lOid );
                                m_lhmPKCache.put( lOid, mDomainbean );
                                m_lhmFindCache.fireFindKeyEventChange( szEvent, lOid, m_lhmPKCache );
                                break;
                            // The delete event is raised while the bean is still cached, so the
                            // find cache can still see its old values when deciding which keys are
                            // affected. The bean is removed afterwards.
                            case DELETE:
                                m_lhmFindCache.fireFindKeyEventChange( szEvent, lOid, m_lhmPKCache );
                                m_lhmPKCache.remove( lOid );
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
        long bdOid = 0;
        long bdOldDomainDomainsOid = 0;
        long bdNewDomainDomainsOid = 0;

        bdOid = mDomainbean.getOid();
        Long l = new Long( bdOid );
        Trace.logFine("Domain:invalidate", 
                "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");

        // cachedBean is the bean cached before this event, if any, so when a foreign key changes
        // both the old and the new parent's cache are cleared.
        bdOldDomainDomainsOid = cachedBean == null ? mDomainbean.getDomainId() : cachedBean.getDomainId();
        bdNewDomainDomainsOid = mDomainbean.getDomainId();

        Domain.invalidateCachedRFKDomains( bdOldDomainDomainsOid );
        if ( bdOldDomainDomainsOid != bdNewDomainDomainsOid )
        {
            Domain.invalidateCachedRFKDomains( bdNewDomainDomainsOid );
        }
        // Listeners registered through addModelListener are told the class, the oid and the event
        // name after the caches have been updated.
        ModelEventPropogater.propogate( m_alListeners, com.valtarex.dsview.server.model.Domain.class, bdOid, szEvent.name() );
    }

    public static void invalidateCachedRFKUsers(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        // The lookup is guarded by the cache monitor, but the child list is cleared outside it.
        // The per-instance slots are volatile, so readers see the cleared value.
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            // Clearing the slot makes the next getUsers call query again. Only the cached instance
            // is affected, and copies handed out earlier keep their own slots.
            tb.m_lRFKCacheUsers[0] = null;
        }
    }

    public static void invalidateCachedRFKEmailNotifications(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheEmailNotifications[0] = null;
        }
    }

    public static void invalidateCachedRFKUnitGroups(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheUnitGroups[0] = null;
        }
    }

    public static void invalidateCachedRFKUnits(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheUnits[0] = null;
        }
    }

    public static void invalidateCachedRFKFiles(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheFiles[0] = null;
        }
    }

    public static void invalidateCachedRFKAuditLog(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheAuditLog[0] = null;
        }
    }

    public static void invalidateCachedRFKUserGroups(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheUserGroups[0] = null;
        }
    }

    public static void invalidateCachedRFKKVMProfiles(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheKVMProfiles[0] = null;
        }
    }

    public static void invalidateCachedRFKMySettings(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheMySettings[0] = null;
        }
    }

    public static void invalidateCachedRFKSettings(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheSettings[0] = null;
        }
    }

    public static void invalidateCachedRFKMyOwner(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheMyOwner[0] = null;
        }
    }

    public static void invalidateCachedRFKPropertyTable(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCachePropertyTable[0] = null;
        }
    }

    public static void invalidateCachedRFKDomainLicenses(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheDomainLicenses[0] = null;
        }
    }

    public static void invalidateCachedRFKAuthServers(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheAuthServers[0] = null;
        }
    }

    public static void invalidateCachedRFKDomains(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheDomains[0] = null;
        }
    }

    public static void invalidateCachedRFKSyslogFiles(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheSyslogFiles[0] = null;
        }
    }

    public static void invalidateCachedRFKScheduledTasks(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheScheduledTasks[0] = null;
        }
    }

    public static void invalidateCachedRFKSitesLocsDepts(
        long lOid)
    {
        Long l = new Long( lOid );
        AbstractDomain tb = null;
        synchronized ( m_lhmPKCache )
        {
            if ( dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0 )
            {
                tb = m_lhmPKCache.get( l );
            }
        }
        if ( tb != null )
        {
            tb.m_lRFKCacheSitesLocsDepts[0] = null;
        }
    }

    // This method is used to support the variable argument of variable length for the
    // WHERE clause.
    private static void bindVars(
        javax.persistence.Query qy,
        Object oVars) throws SQLException
    {
        if ( oVars == null )
        {
            return;
        }

        Object aoVars[];
        // A single object is wrapped so that one value and an array of values share the same
        // binding loop.
        if ( oVars instanceof Object[] )
        {
            aoVars = (Object[]) oVars;
        }
        else
        {
            aoVars = new Object[]{oVars};
        }

        // JPA positional parameters are 1-based, which is why index 0 binds ?1.
        for ( int nIdx = 0; nIdx < aoVars.length; nIdx++ )
        {
            Object object = aoVars[nIdx];
            if ( object == null )
            {
                // A null value here binds the integer constant Types.VARCHAR, not SQL NULL.
                // Clauses built through convert never reach this branch with a null, because
                // convert already removed those values.
                qy.setParameter( nIdx + 1, Types.VARCHAR );
            }
            else if ( object instanceof Long )
            {
                qy.setParameter( nIdx + 1, ((Long) object).longValue() );
            }
            else if ( object instanceof Integer )
            {
                qy.setParameter( nIdx + 1, ((Integer) object).intValue() );
            }
            else if ( object instanceof Float )
            {
                qy.setParameter( nIdx + 1, ((Float) object).floatValue() );
            }
            else if ( object instanceof Double )
            {
                qy.setParameter( nIdx + 1, ((Double) object).doubleValue() );
            }
            else if ( object instanceof Byte )
            {
                qy.setParameter( nIdx + 1, ((Byte) object).byteValue() );
            }
            else if ( object instanceof Short )
            {
                qy.setParameter( nIdx + 1, ((Short) object).shortValue() );
            }
            else if ( object instanceof Boolean )
            {
                // Booleans are stored as bytes: true binds 0 and false binds (byte)255, which is
                // -1 as a signed Java byte. A column compared this way must use the same encoding.
                qy.setParameter( nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE );
            }
            else if ( object instanceof BigDecimal )
            {
                qy.setParameter( nIdx + 1, (BigDecimal) object );
            }
            else if ( object instanceof byte[] )
            {
                qy.setParameter( nIdx + 1, (byte[]) object );
            }
            else if ( object instanceof java.util.Date )
            {
                // Dates bind as epoch milliseconds, matching long columns such as m_lLastModified.
                qy.setParameter( nIdx + 1, ((java.util.Date) object).getTime() );
            }
            else if ( object instanceof DbBean )
            {
                // A bean argument binds its oid, so a Domain can be passed directly against an id
                // column.
                qy.setParameter( nIdx + 1, ((DbBean) object).getOid() );
            }
            else
            {
                // Any other type binds its toString() value, so the column comparison must accept
                // text.
                qy.setParameter( nIdx + 1, object.toString() );
            }
        }
    }

    // Rewrites the WHERE clause into numbered positional parameters, turning
    // "= ?" with a null value into "is null"; returns {0: clause, 1: remaining values}.
    private static Map convert(
        String sWhere,
        Object oVars)
    {
        // With no values there is nothing to renumber, and callers then run the clause exactly as
        // given.
        if ( oVars == null )
        {
            return null;
        }

        // Every "?" gets a "/" after it so that splitting on "/" yields one piece per placeholder,
        // each ending in its own "?". For example, "m_lDomainId = ? AND m_szName = ?" becomes
        // "m_lDomainId = ?/ AND m_szName = ?/", which splits into "m_lDomainId = ?" and " AND
        // m_szName = ?". Java's split drops the trailing empty piece, so the piece count equals
        // the placeholder count when the clause ends in "?".
        sWhere = sWhere.replace( "?", "?/" );

        Object aoVars[];
        if ( oVars instanceof Object[] )
        {
            aoVars = (Object[]) oVars;
        }
        else
        {
            aoVars = new Object[]{oVars};
        }

        Map tp = new HashMap<Integer, Object>();

        int j = 0;
        String strWhere = "";
        String str = " " + " ";
        String lastStr = "";

        // When the clause holds more pieces than there are values, the piece right after the last
        // bound value is kept and appended unchanged. This covers clause text that follows the
        // last placeholder, such as an ORDER BY.
        if ( sWhere.split( "/" ).length != aoVars.length )
        {
            lastStr = sWhere.split( "/" )[aoVars.length];
        }

        for ( int nIdx = 0; nIdx < aoVars.length; nIdx++ )
        {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split( "/" )[nIdx];
            if ( object == null )
            {
                // A null value turns "= ?" into "is null" and consumes no parameter number. This
                // is why the later numbers are counted with j and not with nIdx. Only the exact
                // text "= ?" is rewritten, so a null paired with "<", ">" or "like" keeps its bare
                // "?".
                str += strWhere.replace( "= ?", " is null " );
            }
            else
            {
                // Each non-null value gets a numbered placeholder. For values {5L, null} on the
                // example clause, the result is "  m_lDomainId = ?1  AND m_szName  is null " with
                // the single value 5, so the query binds exactly one parameter.
                str += strWhere + ( j + 1 ) + " ";
                tp.put( j, object );
                j++;
            }
        }
        // The surviving non-null values are packed in order, so position k in the new array
        // matches placeholder ?(k+1) in the rewritten clause.
        aoVars = new Object[tp.size()];

        for ( int k = 0; k < tp.size(); k++ )
        {
            aoVars[k] = tp.get( k );
        }

        // Key 0 holds the rewritten clause and key 1 holds the Object[] of remaining values.
        // Callers read both keys back, and they must stay in step.
        Map returnObj = new HashMap();
        returnObj.put( 0, str + lastStr );
        returnObj.put( 1, aoVars );

        return returnObj;
    }

    protected void generateBean(
        AbstractDomain objBean,
        Object[] row) throws SQLException
    {
        // Row values are read by position starting at index 1: oid, domain id, name, rights. A
        // null domain id becomes -1.
        m_lOid = Long.parseLong( row[1].toString() );
        m_lDomainId = null == row[2] ? -1 : Long.parseLong( row[2].toString() );
        m_szName = null == row[3] ? null : row[3].toString();
        m_abyRights = (byte[]) row[4];
    }

    // Initializes fields left null when a bean is loaded from the database.
    protected static Domain populateBean(
        Domain tb)
    {
        Field fieldBeanProperty = null;
        if ( null == tb )
        {
            return null;
        }
        try
        {
            // Fields are looked up by name. Renaming m_lDomainId, m_szName or m_abyRights without
            // updating these strings only logs NoSuchFieldException.
            fieldBeanProperty = AbstractDomain.class.getDeclaredField( "m_lDomainId" );
            fieldBeanProperty.setAccessible( true );
            if ( null == fieldBeanProperty.get( tb ) )
            {
                // A null domain id loaded from the database becomes -1, the same value that marks
                // "no owning domain" elsewhere.
                Long l = -1l;
                fieldBeanProperty.set( tb, l );
            }
            fieldBeanProperty = AbstractDomain.class.getDeclaredField( "m_szName" );
            fieldBeanProperty.setAccessible( true );
            if ( null == fieldBeanProperty.get( tb ) )
            {
                String s = null;
                fieldBeanProperty.set( tb, s );
            }
            fieldBeanProperty = AbstractDomain.class.getDeclaredField( "m_abyRights" );
            fieldBeanProperty.setAccessible( true );
            if ( null == fieldBeanProperty.get( tb ) )
            {
            }

        }
        catch ( NoSuchFieldException nsfe )
        {
            Trace.logError("Domain.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        }
        catch ( IllegalAccessException iae )
        {
            Trace.logError("Domain.populateBean", "Access issue, " + iae.getMessage(), iae);
        }
        return tb;
    }

    // Clones this bean, including a deep copy of the rights array.
    @Override
    public Domain trueCopy()
    {
        try
        {
            // clone is shallow. The rights array is copied so that the copy's bytes are
            // independent, while the per-instance child-list slot arrays stay shared with the
            // original.
            AbstractDomain dbBean = (AbstractDomain) this.clone();
            if ( m_abyRights != null )
            {
                dbBean.m_abyRights = m_abyRights.clone();
            }
            return (Domain) dbBean;
        }
        catch ( CloneNotSupportedException cnse )
        {
            // A failed clone returns null, which copy passes on as null.
            return null;
        }
    }

    /**
     * This method adds a connection level <code>ModelListener</code> to this bean.<br>
     * NOTE: Only objects which must be aware of persistence events should be added using this mechanism.<br>
     * <br>
     */
    public static void addModelListener(
        ModelListener ml)
    {
        synchronized ( m_alListeners )
        {
            if ( ml != null && !m_alListeners.contains( ml ) )
            {
                // Duplicate and null listeners are ignored.
                m_alListeners.add( ml );
            }
        }
    }

    /**
     * This method removes a connection level <code>ModelListener</code> from this bean.<br>
     * <br>
     */
    public static void removeModelListener(
        ModelListener ml)
    {
        synchronized ( m_alListeners )
        {
            m_alListeners.remove( ml );
        }
    }

    @Override
    public String toString()
    {
        return "Domain[" + m_lOid + "]";
    }

    /**
     * Uses the oid once the bean is persisted.
     */
    @Override
    public int hashCode()
    {
        // Unsaved beans fall back to identity hashing. Saved beans hash to the low 32 bits of the
        // oid, so oid 4294967297 hashes to 1.
        if ( m_lOid == -1 )
        {
            return super.hashCode();
        }
        return (int) m_lOid;
    }

    /**
     * Two beans are equal when they share the same persisted oid.
     */
    @Override
    public boolean equals(
        Object object)
    {
        if ( object == null || !( object instanceof AbstractDomain ) )
        {
            return false;
        }
        long lOid = ( (AbstractDomain) object ).m_lOid;
        // Unsaved beans are equal only to themselves, because an oid of -1 is excluded.
        return object == this || ( lOid == m_lOid ) && ( lOid != -1 );
    }

    /**
     * To use, implement Domain.Filter as a static nested class and pass an instance of that object in as a filter.
     */
    public static interface Filter
        extends BaseFilter
    {
        public int filter(
            Domain bean) throws SQLException;
    }

    public static abstract class QueryFilter
        implements Filter
    {

        private int firstResult;

        private int maxResult;

        @Override
        public int hashCode()
        {
            // The hash mixes in the filter class, its paging values and the current thread's user,
            // so equal QueryFilters are shared as find-cache keys only within one user. It requires
            // a thread user to be set.
            return ( getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult );
        }

        @Override
        public boolean equals(
            Object obj)
        {
            // Equality needs the same class and paging values, so QueryFilter keys of different
            // subclasses or pages do not match.
            return obj != null && getClass() == obj.getClass() && this.hashCode() == obj.hashCode()
                    && firstResult == ((QueryFilter) obj).firstResult && maxResult == ((QueryFilter) obj).maxResult;
        }

        public int getFirstResult()
        {
            return firstResult;
        }

        public void setFirstResult(
            int firstResult)
        {
            this.firstResult = firstResult;
        }

        public int getMaxResult()
        {
            return maxResult;
        }

        public void setMaxResult(
            int maxResult)
        {
            this.maxResult = maxResult;
        }
    }

    // Deletes every bean it is handed and counts them.
    private static class DeletionFilter
        implements Filter
    {
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(
            TransactionManager conn)
        {
            m_conn = conn;
        }

        @Override
        public int filter(
            Domain bean) throws SQLException
        {
            // Each matching row is deleted through the instance delete, which also removes that
            // domain's dependent rows and its nested domains.
            bean.delete(m_conn);
            m_nCnt++;
            // Returning SKIP_CONTINUE keeps nothing, so findAll returns an empty list and caches
            // no oids for a deletion scan.
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }

    public static void loadData(
        DBEventType event)
    {
        try
        {
            // The primary-key cache is emptied before findAll runs. findAll checks that the cache
            // size is above zero, so it reads from the database, not from stale entries.
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<Domain> listElement = Domain.findAll();
            if ( listElement != null && !listElement.isEmpty() )
            {
                resultSize = listElement.size();
                switch ( event )
                {
                    // On reload, each bean goes through invalidate as an insert, which also
                    // updates find keys and notifies listeners. On initialize, the beans are
                    // bulk-loaded without events.
                    case PerformReload:
                        for ( Domain item : listElement )
                        {
                            try
                            {
                                Domain.invalidate( CRUDEventType.INSERT, item );
                            }
                            catch ( Exception ex )
                            {
                                Trace.logError("Domain.loadData", "Invalidate Element", ex);
                            }
                        }
                        break;
                    case PerformInitialize:
                        m_lhmPKCache.putValues( listElement );
                        break;
                    default:
                }
            }
            Trace.logInfo("Domain.loadData", "Records in DB { " + resultSize + " }, " + "Records in cache { " + m_lhmPKCache.getSize() + " }");
        }
        catch ( SQLException e )
        {
            Trace.logError("Domain", "Can not load data! " + e );
        }
    }

    public static void cleanUpCache()
    {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    @Override
    public Class<? extends DbBean> getDomainClass()
    {
        return com.valtarex.dsview.server.model.AbstractDomain.class;
    }

    @Override
    public TransactionManager getTransaction()
    {
        // This returns the shared static manager, not this bean's injected one.
        return tranz;
    }

    public static void fireDBChangeEvent(
        DBEventType eventName)
    {
        // The phase is stored before the caches are switched. Finders check both the phase and
        // whether the caches are disabled.
        dbEvent = eventName;

        switch ( dbEvent )
        {
            case Initialized:
                m_lhmPKCache.disable( false );
                m_lhmFindCache.disable( false );
                break;
            // Caches are disabled for the whole of a snapshot or incremental load and re-enabled
            // when it ends. Lookups in between go to the database.
            case PreIncremental:
            case PreSnapshot:
                m_lhmPKCache.disable( true );
                m_lhmFindCache.disable( true );
                break;
            case PostIncremental:
            case PostSnapshot:
                m_lhmPKCache.disable( false );
                m_lhmFindCache.disable( false );
                break;

            default:
                break;

        }
    }

    public static boolean isDomainInCache(
        long lOid)
    {
        return m_lhmPKCache.get( lOid ) != null;
    }

    public static boolean isPKCacheEnabled()
    {
        return !m_lhmPKCache.isDisabled();
    }
}
