/*
 * Maps one row of the Users table to a JPA entity and adds static finders, counters and deleters
 * that read from two shared caches when they are enabled and otherwise run JPQL through a
 * TransactionManager. The primary-key cache maps an oid to a bean. The find cache maps a query key
 * (clause, values, filter) to the list of oids that query matched. Finders fill the find cache,
 * and invalidate keeps both caches in step after INSERT, UPDATE and DELETE events, clears the
 * related Domain and AuthServer caches and notifies listeners. Each bean also keeps one-slot
 * holders for related rows looked up by its oid, which the invalidateCachedRFK methods reset.
 * fireDBChangeEvent sets the state that every cache read checks, loadData refills the primary-key
 * cache, and beans read from the caches are handed out as trueCopy copies.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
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
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
 * Model Bean Class for User.
 */
@Entity 
@EntityListeners( value={ ModelBeanJPAListener.class } )  
@Table(name = "AVOCENTDATABASE.Users")
@DiscriminatorColumn(name="entitytype",discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractUser")
abstract public class AbstractUser extends BaseModelBean {

	static {
		// register this bean class with the model event manager
		ModelEventManager.getInstance().addModelListener(AbstractUser.class);
	}

	// Injected transaction managers; the static one serves the static finders.
	
	@Inject
	protected static TransactionManager tranz;
	
	// The per-bean transaction is @Transient, so it is not persisted. Beans built by the finders
	// get one from GlobalInjectService when it is still null. The no-argument instance methods
	// (save, delete and the related-row getters) all run through it.
	@Inject
	@Transient
	protected TransactionManager transaction;

	// OID_NULL matches the generator's unsaved-value of -1 and the initial m_lOid, so a bean whose
	// oid is still -1 has not been stored. save inserts such a bean, delete refuses it, and
	// hashCode and equals treat it by identity.
	public static final long OID_NULL = -1;
	
	// Stored byte flags use 0 for true. BYTE_FALSE is the cast (byte)0xff, which is -1 as a Java
	// byte, so the -1 that generateBean and populateBean put into a null flag column reads as
	// false.
	private static final byte BYTE_TRUE  = (byte)0x00;
	private static final byte BYTE_FALSE = (byte)0xff;

	// Support for model listeners, which are notified when a User model event occurs.
	private static final ArrayList m_alListeners = new ArrayList();
	// True when User declares no instance fields of its own.
	private static final boolean POOL_BEANS;
	
	static {
	    // POOL_BEANS starts true, and the loop below clears it as soon as User (not AbstractUser)
	    // declares any non-static field. For example, one instance field in User makes it false,
	    // while static fields alone leave it true.
	    boolean bPool=true;
	    Field f[] = User.class.getDeclaredFields();
	    for (int x=0; x<f.length; x++) {
	        if (!Modifier.isStatic(f[x].getModifiers())) bPool=false;
	    }
	    POOL_BEANS=bPool;
	}

	// Constants for maximum length of properties.

	public static final int MAX_LENGTH_NAME              =  256;   public static final int MAX_LENGTH_FULLNAME               =   64;   public static final int MAX_LENGTH_HOMEPHONE                =   64;   public static final int MAX_LENGTH_BUSINESSPHONE           =   64;   public static final int MAX_LENGTH_MOBILEPHONE               =   64;   public static final int MAX_LENGTH_MOBILEBUSINESSPHONE       =   64;   public static final int MAX_LENGTH_BUSINESSPAGER             =   64;   public static final int MAX_LENGTH_HOMEADDRESS               =  256;   public static final int MAX_LENGTH_BUSINESSADDRESS           =  256;   public static final int MAX_LENGTH_EMAIL0                    =   64;   public static final int MAX_LENGTH_EMAIL1                    =   64;   public static final int MAX_LENGTH_EMAIL2                    =   64;   public static final int MAX_LENGTH_EMAIL3                    =   64;   public static final int MAX_LENGTH_EMAIL4                    =   64;   public static final int MAX_LENGTH_EMAIL5                    =   64;   public static final int MAX_LENGTH_CUSTOM0                   =   64;   public static final int MAX_LENGTH_CUSTOM1                   =   64;   public static final int MAX_LENGTH_CUSTOM2                   =   64;   public static final int MAX_LENGTH_CUSTOM3                   =   64;   public static final int MAX_LENGTH_CUSTOM4                   =   64;   public static final int MAX_LENGTH_CUSTOM5                   =   64;   public static final int MAX_LENGTH_NOTES                     =  512; 

	// SQL constants.
	public static final String SQL_LASTMODIFIED       = "m_lLastModified";
	// SQL_OID holds the column name "oid". The other SQL_ constants hold the entity's Java field
	// names, which are the names the JPQL queries against User use.
	public static final String SQL_OID                = "oid";
	public static final String SQL_DOMAINID           = "m_lDomainId";
	public static final String SQL_NAME               = "m_szName";
	public static final String SQL_AUTHSERVERID       = "m_lAuthServerId";
	public static final String SQL_SUSPICIOUS         = "m_bySuspicious";
	public static final String SQL_VIRTUAL            = "m_byVirtual";
	public static final String SQL_PREEMPTIONLEVEL    = "m_nPreemptionLevel";
	public static final String SQL_FULLNAME           = "m_szFullName";
	public static final String SQL_HOMEPHONE          = "m_szHomePhone";
	public static final String SQL_BUSINESSPHONE      = "m_szBusinessPhone";
	public static final String SQL_MOBILEPHONE        = "m_szMobilePhone";
	public static final String SQL_MOBILEBUSINESSPHONE = "m_szMobileBusinessPhone";
	public static final String SQL_BUSINESSPAGER      = "m_szBusinessPager";
	public static final String SQL_HOMEADDRESS        = "m_szHomeAddress";
	public static final String SQL_BUSINESSADDRESS    = "m_szBusinessAddress";
	public static final String SQL_EMAIL0             = "m_szEmail0";
	public static final String SQL_EMAIL1             = "m_szEmail1";
	public static final String SQL_EMAIL2             = "m_szEmail2";
	public static final String SQL_EMAIL3             = "m_szEmail3";
	public static final String SQL_EMAIL4             = "m_szEmail4";
	public static final String SQL_EMAIL5             = "m_szEmail5";
	public static final String SQL_CUSTOM0            = "m_szCustom0";
	public static final String SQL_CUSTOM1            = "m_szCustom1";
	public static final String SQL_CUSTOM2            = "m_szCustom2";
	public static final String SQL_CUSTOM3            = "m_szCustom3";
	public static final String SQL_CUSTOM4            = "m_szCustom4";
	public static final String SQL_CUSTOM5            = "m_szCustom5";
	public static final String SQL_NOTES              = "m_szNotes";

	// SQL constants for the WHERE clause, used with find, findAll, count and deleteAll.
	public static final String WHERE_LASTMODIFIED_AFTER = 
		"m_lLastModified > ?";
	// Each WHERE_ fragment names an entity field and uses a bare ? placeholder. Before a query is
	// built, convert numbers the placeholders as ?1, ?2 and so on, and turns "= ?" into "is null"
	// where the matching value is null. Fragments can be joined with AND, as the ByDomainAndName
	// finders do, with one value per placeholder in order.
	public static final String WHERE_LASTMODIFIED_BEFORE = 
		"m_lLastModified < ?";
	public static final String WHERE_LASTMODIFIED       = 
		"m_lLastModified = ?";
	public static final String WHERE_OID                = 
		"m_lOid = ?";
	public static final String WHERE_DOMAIN_ID          = 
		"m_lDomainId = ?";
	public static final String WHERE_NAME_BEFORE        = 
		"m_szName < ?";
	public static final String WHERE_NAME_AFTER         = 
		"m_szName > ?";
	// This clause has the same text as WHERE_NAME below, so both select the same rows. The same
	// holds for every _CASEINSENSITIVE and plain pair in this list.
	public static final String WHERE_NAME_CASEINSENSITIVE = 
		"m_szName = ?";
	// Example: findByName("admin") passes this clause with {"admin"}. convert rewrites it to "
	// m_szName = ?1 ", so the query becomes "FROM User WHERE   m_szName = ?1 " with "admin" bound
	// at position 1.
	public static final String WHERE_NAME               = 
		"m_szName = ?";
	public static final String WHERE_AUTH_SERVER_ID     = 
		"m_lAuthServerId = ?";
	public static final String WHERE_SUSPICIOUS         = 
		"m_bySuspicious = ?";
	public static final String WHERE_VIRTUAL            = 
		"m_byVirtual = ?";
	public static final String WHERE_PREEMPTION_LEVEL_LESS_THAN = 
		"m_nPreemptionLevel < ?";
	public static final String WHERE_PREEMPTIONLEVEL_GREATER_THAN = 
		"m_nPreemptionLevel > ?";
	public static final String WHERE_PREEMPTIONLEVEL    = 
		"m_nPreemptionLevel = ?";
	public static final String WHERE_FULL_NAME_BEFORE   = 
		"m_szFullName < ?";
	public static final String WHERE_FULLNAME_AFTER     = 
		"m_szFullName > ?";
	public static final String WHERE_FULLNAME_CASEINSENSITIVE = 
		"m_szFullName = ?";
	public static final String WHERE_FULLNAME           = 
		"m_szFullName = ?";
	public static final String WHERE_HOME_PHONE_BEFORE  = 
		"m_szHomePhone < ?";
	public static final String WHERE_HOMEPHONE_AFTER    = 
		"m_szHomePhone > ?";
	public static final String WHERE_HOMEPHONE_CASEINSENSITIVE = 
		"m_szHomePhone = ?";
	public static final String WHERE_HOMEPHONE          = 
		"m_szHomePhone = ?";
	public static final String WHERE_BUSINESS_PHONE_BEFORE = 
		"m_szBusinessPhone < ?";
	public static final String WHERE_BUSINESSPHONE_AFTER = 
		"m_szBusinessPhone > ?";
	public static final String WHERE_BUSINESSPHONE_CASEINSENSITIVE = 
		"m_szBusinessPhone = ?";
	public static final String WHERE_BUSINESSPHONE      = 
		"m_szBusinessPhone = ?";
	public static final String WHERE_MOBILE_PHONE_BEFORE = 
		"m_szMobilePhone < ?";
	public static final String WHERE_MOBILEPHONE_AFTER  = 
		"m_szMobilePhone > ?";
	public static final String WHERE_MOBILEPHONE_CASEINSENSITIVE = 
		"m_szMobilePhone = ?";
	public static final String WHERE_MOBILEPHONE        = 
		"m_szMobilePhone = ?";
	public static final String WHERE_MOBILE_BUSINESS_PHONE_BEFORE = 
		"m_szMobileBusinessPhone < ?";
	public static final String WHERE_MOBILEBUSINESSPHONE_AFTER = 
		"m_szMobileBusinessPhone > ?";
	public static final String WHERE_MOBILEBUSINESSPHONE_CASEINSENSITIVE = 
		"m_szMobileBusinessPhone = ?";
	public static final String WHERE_MOBILEBUSINESSPHONE = 
		"m_szMobileBusinessPhone = ?";
	public static final String WHERE_BUSINESS_PAGER_BEFORE = 
		"m_szBusinessPager < ?";
	public static final String WHERE_BUSINESSPAGER_AFTER = 
		"m_szBusinessPager > ?";
	public static final String WHERE_BUSINESSPAGER_CASEINSENSITIVE = 
		"m_szBusinessPager = ?";
	public static final String WHERE_BUSINESSPAGER      = 
		"m_szBusinessPager = ?";
	public static final String WHERE_HOME_ADDRESS_BEFORE = 
		"m_szHomeAddress < ?";
	public static final String WHERE_HOMEADDRESS_AFTER  = 
		"m_szHomeAddress > ?";
	public static final String WHERE_HOMEADDRESS_CASEINSENSITIVE = 
		"m_szHomeAddress = ?";
	public static final String WHERE_HOMEADDRESS        = 
		"m_szHomeAddress = ?";
	public static final String WHERE_BUSINESS_ADDRESS_BEFORE = 
		"m_szBusinessAddress < ?";
	public static final String WHERE_BUSINESSADDRESS_AFTER = 
		"m_szBusinessAddress > ?";
	public static final String WHERE_BUSINESSADDRESS_CASEINSENSITIVE = 
		"m_szBusinessAddress = ?";
	public static final String WHERE_BUSINESSADDRESS    = 
		"m_szBusinessAddress = ?";
	public static final String WHERE_EMAIL_0_BEFORE     = 
		"m_szEmail0 < ?";
	public static final String WHERE_EMAIL0_AFTER       = 
		"m_szEmail0 > ?";
	public static final String WHERE_EMAIL0_CASEINSENSITIVE = 
		"m_szEmail0 = ?";
	public static final String WHERE_EMAIL0             = 
		"m_szEmail0 = ?";
	public static final String WHERE_EMAIL_1_BEFORE     = 
		"m_szEmail1 < ?";
	public static final String WHERE_EMAIL1_AFTER       = 
		"m_szEmail1 > ?";
	public static final String WHERE_EMAIL1_CASEINSENSITIVE = 
		"m_szEmail1 = ?";
	public static final String WHERE_EMAIL1             = 
		"m_szEmail1 = ?";
	public static final String WHERE_EMAIL_2_BEFORE     = 
		"m_szEmail2 < ?";
	public static final String WHERE_EMAIL2_AFTER       = 
		"m_szEmail2 > ?";
	public static final String WHERE_EMAIL2_CASEINSENSITIVE = 
		"m_szEmail2 = ?";
	public static final String WHERE_EMAIL2             = 
		"m_szEmail2 = ?";
	public static final String WHERE_EMAIL_3_BEFORE     = 
		"m_szEmail3 < ?";
	public static final String WHERE_EMAIL3_AFTER       = 
		"m_szEmail3 > ?";
	public static final String WHERE_EMAIL3_CASEINSENSITIVE = 
		"m_szEmail3 = ?";
	public static final String WHERE_EMAIL3             = 
		"m_szEmail3 = ?";
	public static final String WHERE_EMAIL_4_BEFORE     = 
		"m_szEmail4 < ?";
	public static final String WHERE_EMAIL4_AFTER       = 
		"m_szEmail4 > ?";
	public static final String WHERE_EMAIL4_CASEINSENSITIVE = 
		"m_szEmail4 = ?";
	public static final String WHERE_EMAIL4             = 
		"m_szEmail4 = ?";
	public static final String WHERE_EMAIL_5_BEFORE     = 
		"m_szEmail5 < ?";
	public static final String WHERE_EMAIL5_AFTER       = 
		"m_szEmail5 > ?";
	public static final String WHERE_EMAIL5_CASEINSENSITIVE = 
		"m_szEmail5 = ?";
	public static final String WHERE_EMAIL5             = 
		"m_szEmail5 = ?";
	public static final String WHERE_CUSTOM_0_BEFORE    = 
		"m_szCustom0 < ?";
	public static final String WHERE_CUSTOM0_AFTER      = 
		"m_szCustom0 > ?";
	public static final String WHERE_CUSTOM0_CASEINSENSITIVE = 
		"m_szCustom0 = ?";
	public static final String WHERE_CUSTOM0            = 
		"m_szCustom0 = ?";
	public static final String WHERE_CUSTOM_1_BEFORE    = 
		"m_szCustom1 < ?";
	public static final String WHERE_CUSTOM1_AFTER      = 
		"m_szCustom1 > ?";
	public static final String WHERE_CUSTOM1_CASEINSENSITIVE = 
		"m_szCustom1 = ?";
	public static final String WHERE_CUSTOM1            = 
		"m_szCustom1 = ?";
	public static final String WHERE_CUSTOM_2_BEFORE    = 
		"m_szCustom2 < ?";
	public static final String WHERE_CUSTOM2_AFTER      = 
		"m_szCustom2 > ?";
	public static final String WHERE_CUSTOM2_CASEINSENSITIVE = 
		"m_szCustom2 = ?";
	public static final String WHERE_CUSTOM2            = 
		"m_szCustom2 = ?";
	public static final String WHERE_CUSTOM_3_BEFORE    = 
		"m_szCustom3 < ?";
	public static final String WHERE_CUSTOM3_AFTER      = 
		"m_szCustom3 > ?";
	public static final String WHERE_CUSTOM3_CASEINSENSITIVE = 
		"m_szCustom3 = ?";
	public static final String WHERE_CUSTOM3            = 
		"m_szCustom3 = ?";
	public static final String WHERE_CUSTOM_4_BEFORE    = 
		"m_szCustom4 < ?";
	public static final String WHERE_CUSTOM4_AFTER      = 
		"m_szCustom4 > ?";
	public static final String WHERE_CUSTOM4_CASEINSENSITIVE = 
		"m_szCustom4 = ?";
	public static final String WHERE_CUSTOM4            = 
		"m_szCustom4 = ?";
	public static final String WHERE_CUSTOM_5_BEFORE    = 
		"m_szCustom5 < ?";
	public static final String WHERE_CUSTOM5_AFTER      = 
		"m_szCustom5 > ?";
	public static final String WHERE_CUSTOM5_CASEINSENSITIVE = 
		"m_szCustom5 = ?";
	public static final String WHERE_CUSTOM5            = 
		"m_szCustom5 = ?";
	public static final String WHERE_NOTES_BEFORE       = 
		"m_szNotes < ?";
	public static final String WHERE_NOTES_AFTER        = 
		"m_szNotes > ?";
	public static final String WHERE_NOTES_CASEINSENSITIVE = 
		"m_szNotes = ?";
	public static final String WHERE_NOTES              = 
		"m_szNotes = ?";

	// Shared primary-key cache keyed by oid. find, findAll and count read it only while dbEvent is
	// Initialized and the cache is enabled and non-empty. invalidate writes it on model events and
	// loadData refills it. The invalidateCachedRFK methods lock on this object while looking up a
	// bean.
	private static DSViewLinkedCacheV2<Long,User> m_lhmPKCache = 
			new DSViewLinkedCacheV2<Long,User>("User", CacheManager.getInstance());

	// Shared find cache from a FindKey (clause, values, filter, and whether one row or many were
	// wanted) to the oids that query returned. find stores a one-oid list, findAll and count store
	// the full list, and invalidate forwards each event to it through fireFindKeyEventChange.
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache = 
			new DSViewLinkedCacheFindKey<FindKey, List<Long>>("User.FindKey", CacheManager.getInstance());
	
	// Each related-row holder is a one-element array whose slot holds the cached related bean or a
	// list of copies. The getters fill the slot, and the matching invalidateCachedRFK method
	// resets it on the bean held in the primary-key cache. For the Certificate and
	// IntAuthenticationEntry holders, the boolean flag beside the slot must also be true for a
	// hit.
	@Transient
		private volatile Certificate[] m_oRFKCacheCertificate = new Certificate[1];

	@Transient
		private volatile boolean m_bRFKCacheCertificate = false;

	@Transient
		private volatile IntAuthenticationEntry[] m_oRFKCacheIntAuthenticationEntry = new IntAuthenticationEntry[1];

	@Transient
		private volatile boolean m_bRFKCacheIntAuthenticationEntry = false;

	// A list holder is served only when its slot is non-null and non-empty. Each hit builds fresh
	// trueCopy copies of the stored beans.
	@Transient
		private volatile List[] m_lRFKCacheUserGroupMapping = new List[1];

	@Transient
		private volatile List[] m_lRFKCacheHiddenUnitMapping = new List[1];

	@Transient
		private volatile List[] m_lRFKCacheUnitGroups = new List[1];

	@Transient
		private volatile List[] m_lRFKCacheAuditLog = new List[1];

	@Transient
		private volatile List[] m_lRFKCacheMySettings = new List[1];

	@Transient
		private volatile List[] m_lRFKCacheSettings = new List[1];

	@Transient
		private volatile List[] m_lRFKCacheMyOwner = new List[1];

	@Transient
		private volatile List[] m_lRFKCachePropertyTable = new List[1];

	@Transient
		private volatile List[] m_lRFKCacheScheduledTasks = new List[1];

	/**
	 * Model Properties 
	 */
	@Id
		@GeneratedValue(generator="dsviewSequenceGenerator")
		@GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
				@Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
			    @Parameter(name = "unsaved-value", value = "-1")
		})

    @Column(name="oid")
	protected long m_lOid = -1;

    // Set when the bean is constructed and again when save updates an existing row. generateBean
    // does not read the timestamp column, so beans built from the native join queries keep their
    // construction time.
    @Column(name="timestamp")
	protected long m_lLastModified = System.currentTimeMillis();

    // Wrapper types (Long, Byte, Integer) let Hibernate load SQL NULL. populateBean then replaces
    // null with -1, because the getters unbox these fields and would throw on null.
    @Column(name="domain_id")
	protected Long m_lDomainId = -1L;

    @Column(name="name")
	protected String m_szName = null;

    @Column(name="auth_server_id")
	protected Long m_lAuthServerId = -1L;

    // Starts as BYTE_FALSE, so a new bean is not suspicious until setSuspicious(true) stores
    // BYTE_TRUE (0).
    @Column(name="suspicious")
	protected Byte m_bySuspicious = BYTE_FALSE;

    @Column(name="virtual")
	protected Byte m_byVirtual = BYTE_FALSE;

    // Defaults to -1. setPreemptionLevel accepts any int, with no range check.
    @Column(name="preemption_level")
	protected Integer m_nPreemptionLevel = -1;

    @Column(name="full_name")
	protected String m_szFullName = null;

    @Column(name="home_phone")
	protected String m_szHomePhone = null;

    @Column(name="business_phone")
	protected String m_szBusinessPhone = null;

    @Column(name="mobile_phone")
	protected String m_szMobilePhone = null;

    @Column(name="mobile_business_phone")
	protected String m_szMobileBusinessPhone = null;

    @Column(name="business_pager")
	protected String m_szBusinessPager = null;

    @Column(name="home_address")
	protected String m_szHomeAddress = null;

    @Column(name="business_address")
	protected String m_szBusinessAddress = null;

    @Column(name="email_0")
	protected String m_szEmail0 = null;

    @Column(name="email_1")
	protected String m_szEmail1 = null;

    @Column(name="email_2")
	protected String m_szEmail2 = null;

    @Column(name="email_3")
	protected String m_szEmail3 = null;

    @Column(name="email_4")
	protected String m_szEmail4 = null;

    @Column(name="email_5")
	protected String m_szEmail5 = null;

    @Column(name="custom_0")
	protected String m_szCustom0 = null;

    @Column(name="custom_1")
	protected String m_szCustom1 = null;

    @Column(name="custom_2")
	protected String m_szCustom2 = null;

    @Column(name="custom_3")
	protected String m_szCustom3 = null;

    @Column(name="custom_4")
	protected String m_szCustom4 = null;

    @Column(name="custom_5")
	protected String m_szCustom5 = null;

    @Column(name="notes")
	protected String m_szNotes = null;

	// Return values for singular filter functions.
	public static final int FILTER_KEEP_CONTINUE = 0;
	// The four codes combine two choices. KEEP adds the bean to the result and SKIP drops it;
	// CONTINUE goes on to the next bean and STOP ends the scan after this one.
	public static final int FILTER_KEEP_STOP     = 1;
	public static final int FILTER_SKIP_CONTINUE = 2;
	public static final int FILTER_SKIP_STOP     = 3;
	
	@Override
	public long getOid() { return m_lOid; }

	/**
	* Accessor Methods
	*/
	public void setOid(long lOid) {   m_lOid = lOid; }

	// A new Date is built from the stored milliseconds on each call, so changing the returned Date
	// does not change the bean.
	public Date getLastModified() { return new Date(m_lLastModified); }
	// Unboxes m_lDomainId. populateBean and generateBean store -1 rather than null so this does
	// not fail on loaded beans.
	public long getDomainId() { return m_lDomainId; }

	// Only -1 (OID_NULL) is rejected. Any other value, negative ones included, is stored without
	// checking that such a domain exists; setDomain is the variant that requires a saved Domain.
	public void setDomainId(long lDomainId) {
		// DomainId must not be null.
		if (lDomainId == OID_NULL)
		{
			throw new IllegalArgumentException("DomainId cannot be OID_NULL.");
		}
		m_lDomainId = lDomainId;
	}

	public String getName() { return m_szName; }

	// Null and lengths over 256 are rejected: a 256-character name is accepted and a 257-character
	// one throws. save repeats both checks before writing.
	public void setName(String szName) {
		// Name must not be null.
		if (szName == null)
		{
			throw new IllegalArgumentException("Name cannot be null.");
		}
		// Name must be within 256 characters.
		if (szName != null && szName.length() > 256)
		{
			throw new IllegalArgumentException("Name too long. May only be 256 characters long.");
		}
		m_szName = szName;
	}

	public long getAuthServerId() { return m_lAuthServerId; }

	public void setAuthServerId(long lAuthServerId) {
		// AuthServerId must not be null.
		if (lAuthServerId == OID_NULL)
		{
			throw new IllegalArgumentException("AuthServerId cannot be OID_NULL.");
		}
		m_lAuthServerId = lAuthServerId;
	}

	// True only when the stored byte is BYTE_TRUE (0). BYTE_FALSE (-1) and any other byte value
	// read as false.
	public boolean isSuspicious() { return m_bySuspicious == BYTE_TRUE; }

	public void setSuspicious(boolean bSuspicious) {
		m_bySuspicious = bSuspicious ? BYTE_TRUE : BYTE_FALSE;
	}

	public boolean isVirtual() { return m_byVirtual == BYTE_TRUE; }

	public void setVirtual(boolean bVirtual) {
		m_byVirtual = bVirtual ? BYTE_TRUE : BYTE_FALSE;
	}

	public int getPreemptionLevel() { return m_nPreemptionLevel; }

	public void setPreemptionLevel(int nPreemptionLevel) {
		m_nPreemptionLevel = nPreemptionLevel;
	}

	public String getFullName() { return m_szFullName; }

	// Unlike setName, null is allowed here and in the other optional string setters; only the
	// length limit is checked, 64 characters for this field.
	public void setFullName(String szFullName) {
		// FullName must be within 64 characters.
		if (szFullName != null && szFullName.length() > 64)
		{
			throw new IllegalArgumentException("FullName too long. May only be 64 characters long.");
		}
		m_szFullName = szFullName;
	}

	public String getHomePhone() { return m_szHomePhone; }

	public void setHomePhone(String szHomePhone) {
		// HomePhone must be within 64 characters.
		if (szHomePhone != null && szHomePhone.length() > 64)
		{
			throw new IllegalArgumentException("HomePhone too long. May only be 64 characters long.");
		}
		m_szHomePhone = szHomePhone;
	}

	public String getBusinessPhone() { return m_szBusinessPhone; }

	public void setBusinessPhone(String szBusinessPhone) {
		// BusinessPhone must be within 64 characters.
		if (szBusinessPhone != null && szBusinessPhone.length() > 64)
		{
			throw new IllegalArgumentException("BusinessPhone too long. May only be 64 characters long.");
		}
		m_szBusinessPhone = szBusinessPhone;
	}

	public String getMobilePhone() { return m_szMobilePhone; }

	public void setMobilePhone(String szMobilePhone) {
		// MobilePhone must be within 64 characters.
		if (szMobilePhone != null && szMobilePhone.length() > 64)
		{
			throw new IllegalArgumentException("MobilePhone too long. May only be 64 characters long.");
		}
		m_szMobilePhone = szMobilePhone;
	}

	public String getMobileBusinessPhone() { return m_szMobileBusinessPhone; }

	public void setMobileBusinessPhone(String szMobileBusinessPhone) {
		// MobileBusinessPhone must be within 64 characters.
		if (szMobileBusinessPhone != null && szMobileBusinessPhone.length() > 64)
		{
			throw new IllegalArgumentException("MobileBusinessPhone too long. May only be 64 characters long.");
		}
		m_szMobileBusinessPhone = szMobileBusinessPhone;
	}

	public String getBusinessPager() { return m_szBusinessPager; }

	public void setBusinessPager(String szBusinessPager) {
		// BusinessPager must be within 64 characters.
		if (szBusinessPager != null && szBusinessPager.length() > 64)
		{
			throw new IllegalArgumentException("BusinessPager too long. May only be 64 characters long.");
		}
		m_szBusinessPager = szBusinessPager;
	}

	public String getHomeAddress() { return m_szHomeAddress; }

	// The two address fields allow 256 characters instead of the 64 used for phones, e-mails and
	// custom fields.
	public void setHomeAddress(String szHomeAddress) {
		// HomeAddress must be within 256 characters.
		if (szHomeAddress != null && szHomeAddress.length() > 256)
		{
			throw new IllegalArgumentException("HomeAddress too long. May only be 256 characters long.");
		}
		m_szHomeAddress = szHomeAddress;
	}

	public String getBusinessAddress() { return m_szBusinessAddress; }

	public void setBusinessAddress(String szBusinessAddress) {
		// BusinessAddress must be within 256 characters.
		if (szBusinessAddress != null && szBusinessAddress.length() > 256)
		{
			throw new IllegalArgumentException("BusinessAddress too long. May only be 256 characters long.");
		}
		m_szBusinessAddress = szBusinessAddress;
	}

	public String getEmail0() { return m_szEmail0; }

	public void setEmail0(String szEmail0) {
		// Email0 must be within 64 characters.
		if (szEmail0 != null && szEmail0.length() > 64)
		{
			throw new IllegalArgumentException("Email0 too long. May only be 64 characters long.");
		}
		m_szEmail0 = szEmail0;
	}

	public String getEmail1() { return m_szEmail1; }

	public void setEmail1(String szEmail1) {
		// Email1 must be within 64 characters.
		if (szEmail1 != null && szEmail1.length() > 64)
		{
			throw new IllegalArgumentException("Email1 too long. May only be 64 characters long.");
		}
		m_szEmail1 = szEmail1;
	}

	public String getEmail2() { return m_szEmail2; }

	public void setEmail2(String szEmail2) {
		// Email2 must be within 64 characters.
		if (szEmail2 != null && szEmail2.length() > 64)
		{
			throw new IllegalArgumentException("Email2 too long. May only be 64 characters long.");
		}
		m_szEmail2 = szEmail2;
	}

	public String getEmail3() { return m_szEmail3; }

	public void setEmail3(String szEmail3) {
		// Email3 must be within 64 characters.
		if (szEmail3 != null && szEmail3.length() > 64)
		{
			throw new IllegalArgumentException("Email3 too long. May only be 64 characters long.");
		}
		m_szEmail3 = szEmail3;
	}

	public String getEmail4() { return m_szEmail4; }

	public void setEmail4(String szEmail4) {
		// Email4 must be within 64 characters.
		if (szEmail4 != null && szEmail4.length() > 64)
		{
			throw new IllegalArgumentException("Email4 too long. May only be 64 characters long.");
		}
		m_szEmail4 = szEmail4;
	}

	public String getEmail5() { return m_szEmail5; }

	public void setEmail5(String szEmail5) {
		// Email5 must be within 64 characters.
		if (szEmail5 != null && szEmail5.length() > 64)
		{
			throw new IllegalArgumentException("Email5 too long. May only be 64 characters long.");
		}
		m_szEmail5 = szEmail5;
	}

	public String getCustom0() { return m_szCustom0; }

	public void setCustom0(String szCustom0) {
		// Custom0 must be within 64 characters.
		if (szCustom0 != null && szCustom0.length() > 64)
		{
			throw new IllegalArgumentException("Custom0 too long. May only be 64 characters long.");
		}
		m_szCustom0 = szCustom0;
	}

	public String getCustom1() { return m_szCustom1; }

	public void setCustom1(String szCustom1) {
		// Custom1 must be within 64 characters.
		if (szCustom1 != null && szCustom1.length() > 64)
		{
			throw new IllegalArgumentException("Custom1 too long. May only be 64 characters long.");
		}
		m_szCustom1 = szCustom1;
	}

	public String getCustom2() { return m_szCustom2; }

	public void setCustom2(String szCustom2) {
		// Custom2 must be within 64 characters.
		if (szCustom2 != null && szCustom2.length() > 64)
		{
			throw new IllegalArgumentException("Custom2 too long. May only be 64 characters long.");
		}
		m_szCustom2 = szCustom2;
	}

	public String getCustom3() { return m_szCustom3; }

	public void setCustom3(String szCustom3) {
		// Custom3 must be within 64 characters.
		if (szCustom3 != null && szCustom3.length() > 64)
		{
			throw new IllegalArgumentException("Custom3 too long. May only be 64 characters long.");
		}
		m_szCustom3 = szCustom3;
	}

	public String getCustom4() { return m_szCustom4; }

	public void setCustom4(String szCustom4) {
		// Custom4 must be within 64 characters.
		if (szCustom4 != null && szCustom4.length() > 64)
		{
			throw new IllegalArgumentException("Custom4 too long. May only be 64 characters long.");
		}
		m_szCustom4 = szCustom4;
	}

	public String getCustom5() { return m_szCustom5; }

	public void setCustom5(String szCustom5) {
		// Custom5 must be within 64 characters.
		if (szCustom5 != null && szCustom5.length() > 64)
		{
			throw new IllegalArgumentException("Custom5 too long. May only be 64 characters long.");
		}
		m_szCustom5 = szCustom5;
	}

	public String getNotes() { return m_szNotes; }

	// Notes allow up to 512 characters, the longest limit among these fields.
	public void setNotes(String szNotes) {
		// Notes must be within 512 characters.
		if (szNotes != null && szNotes.length() > 512)
		{
			throw new IllegalArgumentException("Notes too long. May only be 512 characters long.");
		}
		m_szNotes = szNotes;
	}

	/**
	* Foreign Key Accessor Methods
	*/
	public Domain getDomain(
		com.valtarex.dsview.common.TransactionManager tzm
	) throws java.sql.SQLException {
		// Resolves the stored foreign key with a fresh Domain.find on every call; the Domain is
		// not cached on this bean.
		return Domain.find(tzm, m_lDomainId.longValue());
	}

	public Domain getDomain(
	) throws java.sql.SQLException {
		return Domain.find(m_lDomainId.longValue());
	}

	public void setDomain(Domain dbBean) {
		// Domain must not be null.
		if (dbBean == null)
		{
			throw new IllegalArgumentException("Domain cannot be null.");
		}
		// Null was rejected just above, so lOid is always the Domain's oid here. An oid of -1
		// means the Domain has not been saved and is refused. For example, a Domain with oid 12
		// sets m_lDomainId to 12.
		long lOid = (dbBean == null ? -1 : dbBean.getOid());
		if (dbBean != null && lOid == -1)
		{
			throw new IllegalArgumentException("Domain must exist in the database to be assigned as a foreign key");
		}
		else m_lDomainId = lOid;
	}

	public AuthServer getAuthServer(
		com.valtarex.dsview.common.TransactionManager tzm
	) throws java.sql.SQLException {
		return AuthServer.find(tzm, m_lAuthServerId.longValue());
	}

	public AuthServer getAuthServer(
	) throws java.sql.SQLException {
		return AuthServer.find(m_lAuthServerId.longValue());
	}

	public void setAuthServer(AuthServer dbBean) {
		// AuthServer must not be null.
		if (dbBean == null)
		{
			throw new IllegalArgumentException("AuthServer cannot be null.");
		}
		// Same rule as setDomain: the AuthServer must already have an oid other than -1 before its
		// oid is stored.
		long lOid = (dbBean == null ? -1 : dbBean.getOid());
		if (dbBean != null && lOid == -1)
		{
			throw new IllegalArgumentException("AuthServer must exist in the database to be assigned as a foreign key");
		}
		else m_lAuthServerId = lOid;
	}

	/**
	* Accessor Methods for Remote Foreign Keys
	*/
	public Certificate getCertificate() throws SQLException {
		// Delegates to the TransactionManager overload using this bean's own transaction. An
		// SQLException passes through unchanged, and any other exception is wrapped in a new
		// SQLException with the message prefixed. Every no-argument related-row getter below has
		// this shape.
		try {
			return getCertificate(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getCertificate: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	// Looks up the Certificate whose m_lOwnerId equals this user's oid, remembering it in the
	// one-slot holder.
	public Certificate getCertificate(
		TransactionManager tzm
	) throws java.sql.SQLException {
		// A hit needs both the flag and a non-null slot, and it returns the cached Certificate
		// itself, while a miss returns a trueCopy of what was stored. When no certificate exists
		// the slot stays null, so each call queries again. invalidateCachedRFKCertificate clears
		// only the flag, which is enough to force the next query.
		if (m_bRFKCacheCertificate && m_oRFKCacheCertificate[0] != null) {
			return m_oRFKCacheCertificate[0];
		}
		else {
			Certificate dbBean = Certificate.find(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			m_oRFKCacheCertificate[0] = dbBean;
			m_bRFKCacheCertificate = true;
			return (dbBean == null ? null : dbBean.trueCopy());
		}
	}

	public IntAuthenticationEntry getIntAuthenticationEntry() throws SQLException {
		try {
			return getIntAuthenticationEntry(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getIntAuthenticationEntry: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public IntAuthenticationEntry getIntAuthenticationEntry(
		TransactionManager tzm
	) throws java.sql.SQLException {
		// Same pattern as getCertificate, matching IntAuthenticationEntry rows on m_lUserId.
		if (m_bRFKCacheIntAuthenticationEntry && m_oRFKCacheIntAuthenticationEntry[0] != null) {
			return m_oRFKCacheIntAuthenticationEntry[0];
		}
		else {
			IntAuthenticationEntry dbBean = IntAuthenticationEntry.find(tzm, "m_lUserId = ?", new Long(m_lOid));
			m_oRFKCacheIntAuthenticationEntry[0] = dbBean;
			m_bRFKCacheIntAuthenticationEntry = true;
			return (dbBean == null ? null : dbBean.trueCopy());
		}
	}

	public List getUserGroupMapping() throws SQLException {
		try {
			return getUserGroupMapping(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getUserGroupMapping: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	// Returns this user's UserGroupMapping rows, matched on m_lUserId, from the holder or from the
	// database.
	public List getUserGroupMapping(
		TransactionManager tzm
	) throws java.sql.SQLException {
		// A hit builds a new list of trueCopy copies on each call, so callers can change the
		// returned list and beans without touching the stored ones.
		if (m_lRFKCacheUserGroupMapping[0] != null && !m_lRFKCacheUserGroupMapping[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheUserGroupMapping[0].size());
			Iterator it = m_lRFKCacheUserGroupMapping[0].iterator();
			while (it.hasNext()) {
				UserGroupMapping item = (UserGroupMapping)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			List l = UserGroupMapping.findAll(tzm, "m_lUserId = ?", new Long(m_lOid));
			// Only results of 16 rows or more are stored. For example, a user in 10 groups queries
			// the database on every call, while one in 20 groups has 20 copies stored. On a miss
			// the caller gets the query's own list l, not the stored copies.
			if (l.size() >= 16) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					UserGroupMapping item = (UserGroupMapping)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheUserGroupMapping[0] = nl;
			}
			return l;
		}
	}

	public List getUserGroupsViaUserGroupMapping() throws SQLException {
		try {
			// Passes this user's oid to UserGroup.findViaUserGroupMapping through the bean's own
			// transaction, wrapping non-SQL errors like the other getters.
			return UserGroup.findViaUserGroupMapping(transaction, m_lOid);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getUserGroupsViaUserGroupMapping: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getUserGroupsViaUserGroupMapping(
		TransactionManager tzm
	) throws java.sql.SQLException {
		return UserGroup.findViaUserGroupMapping(tzm, m_lOid);
	}

	// The value passed as m_lOid is matched against t2.user_group_id. Every Users row joined to
	// that group comes back as a new User built from the raw columns. These beans are not put into
	// either cache.
	public static List findViaUserGroupMapping(
	    TransactionManager tzm,
		long m_lOid
	) throws java.sql.SQLException {
        ArrayList al = new ArrayList();
        Query qy = null;
        List ls = null;
        EntityManager em = tzm.getEntityManager();
        try {
	        // The native SQL selects raw columns in a fixed order. generateBean reads them by
	        // position (oid at 1 through notes at 28) and skips the timestamp at 0, so any change
	        // to this column list must be matched there.
	        qy = em.createNativeQuery(
	                            
	                "SELECT " +
	                " t1.timestamp," +
	                "t1.oid, " +
	                "t1.domain_id, " +
	                "t1.name, " +
	                "t1.auth_server_id, " +
	                "t1.suspicious, " +
	                "t1.virtual, " +
	                "t1.preemption_level, " +
	                "t1.full_name, " +
	                "t1.home_phone, " +
	                "t1.business_phone, " +
	                "t1.mobile_phone, " +
	                "t1.mobile_business_phone, " +
	                "t1.business_pager, " +
	                "t1.home_address, " +
	                "t1.business_address, " +
	                "t1.email_0, " +
	                "t1.email_1, " +
	                "t1.email_2, " +
	                "t1.email_3, " +
	                "t1.email_4, " +
	                "t1.email_5, " +
	                "t1.custom_0, " +
	                "t1.custom_1, " +
	                "t1.custom_2, " +
	                "t1.custom_3, " +
	                "t1.custom_4, " +
	                "t1.custom_5, " +
	                "t1.notes" +
	                " FROM avocentdatabase.Users t1, avocentdatabase.User_Group_Mapping t2" +

	                " WHERE t1.oid = t2.user_id" +
	                     " AND t2.user_group_id = ?"
	        );                               
            qy.setParameter(1, m_lOid);
            ls = qy.getResultList();
            for ( final Object row : ls) {
				// Each row gets a fresh User from GlobalInjectService, and generateBean, called on
				// that bean, fills its fields from the row array.
				User objBean = GlobalInjectService.getService(User.class); 
                Object[] oVars = (Object[])row;
                objBean.generateBean(objBean, oVars);
                al.add(objBean);
            }
            return al;
        }
        catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException)ex;
            else throw new SQLException("Error findViaUserGroupMapping: " +ex.getMessage(), ex);
        }
        finally {
        }
	}

	public List getHiddenUnitMapping() throws SQLException {
		try {
			return getHiddenUnitMapping(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getHiddenUnitMapping: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	// Returns HiddenUnitMapping rows whose m_lUserId is this user's oid, from the holder or from
	// the database.
	public List getHiddenUnitMapping(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCacheHiddenUnitMapping[0] != null && !m_lRFKCacheHiddenUnitMapping[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheHiddenUnitMapping[0].size());
			Iterator it = m_lRFKCacheHiddenUnitMapping[0].iterator();
			while (it.hasNext()) {
				HiddenUnitMapping item = (HiddenUnitMapping)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			List l = HiddenUnitMapping.findAll(tzm, "m_lUserId = ?", new Long(m_lOid));
			// Any list passes this size test, so every result, empty or not, is stored as copies.
			// An empty stored list still fails the non-empty check above, so a user with no hidden
			// units is queried again on each call.
			if (l.size() >= 0) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					HiddenUnitMapping item = (HiddenUnitMapping)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheHiddenUnitMapping[0] = nl;
			}
			return l;
		}
	}

	public List getUnitsViaHiddenUnitMapping() throws SQLException {
		try {
			// Passes this user's oid to Unit.findViaHiddenUnitMapping, with the usual wrapping of
			// non-SQL errors.
			return Unit.findViaHiddenUnitMapping(transaction, m_lOid);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getUnitsViaHiddenUnitMapping: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getUnitsViaHiddenUnitMapping(
		TransactionManager tzm
	) throws java.sql.SQLException {
		return Unit.findViaHiddenUnitMapping(tzm, m_lOid);
	}

	// Here the bound value is matched against t2.unit_id, returning every user listed in
	// Hidden_Unit_Mapping for that unit. Rows become beans exactly as in findViaUserGroupMapping.
	public static List findViaHiddenUnitMapping(
	    TransactionManager tzm,
		long m_lOid
	) throws java.sql.SQLException {
        ArrayList al = new ArrayList();
        Query qy = null;
        List ls = null;
        EntityManager em = tzm.getEntityManager();
        try {
	        qy = em.createNativeQuery(
	                            
	                "SELECT " +
	                " t1.timestamp," +
	                "t1.oid, " +
	                "t1.domain_id, " +
	                "t1.name, " +
	                "t1.auth_server_id, " +
	                "t1.suspicious, " +
	                "t1.virtual, " +
	                "t1.preemption_level, " +
	                "t1.full_name, " +
	                "t1.home_phone, " +
	                "t1.business_phone, " +
	                "t1.mobile_phone, " +
	                "t1.mobile_business_phone, " +
	                "t1.business_pager, " +
	                "t1.home_address, " +
	                "t1.business_address, " +
	                "t1.email_0, " +
	                "t1.email_1, " +
	                "t1.email_2, " +
	                "t1.email_3, " +
	                "t1.email_4, " +
	                "t1.email_5, " +
	                "t1.custom_0, " +
	                "t1.custom_1, " +
	                "t1.custom_2, " +
	                "t1.custom_3, " +
	                "t1.custom_4, " +
	                "t1.custom_5, " +
	                "t1.notes" +
	                " FROM avocentdatabase.Users t1, avocentdatabase.Hidden_Unit_Mapping t2" +

	                " WHERE t1.oid = t2.user_id" +
	                     " AND t2.unit_id = ?"
	        );                               
            qy.setParameter(1, m_lOid);
            ls = qy.getResultList();
            for ( final Object row : ls) {
				User objBean = GlobalInjectService.getService(User.class); 
                Object[] oVars = (Object[])row;
                objBean.generateBean(objBean, oVars);
                al.add(objBean);
            }
            return al;
        }
        catch (Exception ex) {
            if (ex instanceof SQLException) throw (SQLException)ex;
            else throw new SQLException("Error findViaHiddenUnitMapping: " +ex.getMessage(), ex);
        }
        finally {
        }
	}

	public List getUnitGroups() throws SQLException {
		try {
			return getUnitGroups(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getUnitGroups: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getUnitGroups(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCacheUnitGroups[0] != null && !m_lRFKCacheUnitGroups[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheUnitGroups[0].size());
			Iterator it = m_lRFKCacheUnitGroups[0].iterator();
			while (it.hasNext()) {
				UnitGroup item = (UnitGroup)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			List l = UnitGroup.findAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			// UnitGroups owned by this user are stored only when there are 64 or more. With 63 or
			// fewer, each call goes to the database.
			if (l.size() >= 64) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					UnitGroup item = (UnitGroup)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheUnitGroups[0] = nl;
			}
			return l;
		}
	}

	public List getAuditLog() throws SQLException {
		try {
			return getAuditLog(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getAuditLog: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getAuditLog(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCacheAuditLog[0] != null && !m_lRFKCacheAuditLog[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheAuditLog[0].size());
			Iterator it = m_lRFKCacheAuditLog[0].iterator();
			while (it.hasNext()) {
				AuditLogEntry item = (AuditLogEntry)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			// Audit entries are matched on m_lUserId. As with the other tests of size >= 0, every
			// result list is stored.
			List l = AuditLogEntry.findAll(tzm, "m_lUserId = ?", new Long(m_lOid));
			if (l.size() >= 0) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					AuditLogEntry item = (AuditLogEntry)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheAuditLog[0] = nl;
			}
			return l;
		}
	}

	public List getMySettings() throws SQLException {
		try {
			return getMySettings(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getMySettings: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getMySettings(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCacheMySettings[0] != null && !m_lRFKCacheMySettings[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheMySettings[0].size());
			Iterator it = m_lRFKCacheMySettings[0].iterator();
			while (it.hasNext()) {
				Settings item = (Settings)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			// getMySettings selects Settings by m_lOwnerId, while getSettings below selects them
			// by m_lTargetId. The two holders are separate and each has its own invalidate method.
			List l = Settings.findAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			if (l.size() >= 0) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					Settings item = (Settings)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheMySettings[0] = nl;
			}
			return l;
		}
	}

	public List getSettings() throws SQLException {
		try {
			return getSettings(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getSettings: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getSettings(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCacheSettings[0] != null && !m_lRFKCacheSettings[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheSettings[0].size());
			Iterator it = m_lRFKCacheSettings[0].iterator();
			while (it.hasNext()) {
				Settings item = (Settings)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			List l = Settings.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
			if (l.size() >= 0) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					Settings item = (Settings)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheSettings[0] = nl;
			}
			return l;
		}
	}

	public List getMyOwner() throws SQLException {
		try {
			return getMyOwner(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getMyOwner: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getMyOwner(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCacheMyOwner[0] != null && !m_lRFKCacheMyOwner[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheMyOwner[0].size());
			Iterator it = m_lRFKCacheMyOwner[0].iterator();
			while (it.hasNext()) {
				PropertyTable item = (PropertyTable)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			// getMyOwner reads PropertyTable rows owned by this user (m_lOwnerId), while
			// getPropertyTable reads the rows that target it (m_lTargetId).
			List l = PropertyTable.findAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			if (l.size() >= 0) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					PropertyTable item = (PropertyTable)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheMyOwner[0] = nl;
			}
			return l;
		}
	}

	public List getPropertyTable() throws SQLException {
		try {
			return getPropertyTable(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getPropertyTable: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getPropertyTable(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCachePropertyTable[0] != null && !m_lRFKCachePropertyTable[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCachePropertyTable[0].size());
			Iterator it = m_lRFKCachePropertyTable[0].iterator();
			while (it.hasNext()) {
				PropertyTable item = (PropertyTable)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			List l = PropertyTable.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
			if (l.size() >= 0) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					PropertyTable item = (PropertyTable)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCachePropertyTable[0] = nl;
			}
			return l;
		}
	}

	public List getScheduledTasks() throws SQLException {
		try {
			return getScheduledTasks(transaction);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error getScheduledTasks: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public List getScheduledTasks(
		TransactionManager tzm
	) throws java.sql.SQLException {
		if (m_lRFKCacheScheduledTasks[0] != null && !m_lRFKCacheScheduledTasks[0].isEmpty()) {
			List nl = new ArrayList(m_lRFKCacheScheduledTasks[0].size());
			Iterator it = m_lRFKCacheScheduledTasks[0].iterator();
			while (it.hasNext()) {
				ScheduledTask item = (ScheduledTask)it.next();
				nl.add(item.trueCopy());
			}
			return nl;
		}
		else {
			// Scheduled tasks are matched on m_lCreatorId, the same condition delete uses when
			// removing them.
			List l = ScheduledTask.findAll(tzm, "m_lCreatorId = ?", new Long(m_lOid));
			if (l.size() >= 0) {
				List nl = new ArrayList(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					ScheduledTask item = (ScheduledTask)it.next();
					nl.add(item.trueCopy());
				}
				m_lRFKCacheScheduledTasks[0] = nl;
			}
			return l;
		}
	}

	// Wraps save(tzm) in begin and end on this bean's own transaction. On any failure the
	// transaction is marked rollback-only before the exception leaves, and end runs in the finally
	// block on success and failure alike.
	public void save() throws SQLException {
		try {
			transaction.begin();
			save(transaction);
		}
		catch (Exception ex) {
			transaction.setRollbackOnly();
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error save: " +ex.getMessage(), ex);
		}
		finally {
			transaction.end();
		}
	}

	// Validates every field against the same rules as the setters before touching the database,
	// because subclasses, generateBean and populateBean can set the protected fields directly. The
	// first failing rule throws IllegalArgumentException unwrapped, before tzm.begin is called.
	public void save(
		TransactionManager tzm
	) throws java.sql.SQLException {

		// Check for non-null foreign keys.
		if (m_lDomainId == OID_NULL)
		{
			throw new IllegalArgumentException("DomainId cannot be null.");
		}

		// Check for non-null variables.
		if (m_szName == null)
		{
			throw new IllegalArgumentException("Name cannot be null.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szName != null && m_szName.length() > 256)
		{
			throw new IllegalArgumentException("Name too long. May only be 256 characters long.");
		}

		// Check for non-null foreign keys.
		if (m_lAuthServerId == OID_NULL)
		{
			throw new IllegalArgumentException("AuthServerId cannot be null.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szFullName != null && m_szFullName.length() > 64)
		{
			throw new IllegalArgumentException("FullName too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szHomePhone != null && m_szHomePhone.length() > 64)
		{
			throw new IllegalArgumentException("HomePhone too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szBusinessPhone != null && m_szBusinessPhone.length() > 64)
		{
			throw new IllegalArgumentException("BusinessPhone too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szMobilePhone != null && m_szMobilePhone.length() > 64)
		{
			throw new IllegalArgumentException("MobilePhone too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szMobileBusinessPhone != null && m_szMobileBusinessPhone.length() > 64)
		{
			throw new IllegalArgumentException("MobileBusinessPhone too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szBusinessPager != null && m_szBusinessPager.length() > 64)
		{
			throw new IllegalArgumentException("BusinessPager too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szHomeAddress != null && m_szHomeAddress.length() > 256)
		{
			throw new IllegalArgumentException("HomeAddress too long. May only be 256 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szBusinessAddress != null && m_szBusinessAddress.length() > 256)
		{
			throw new IllegalArgumentException("BusinessAddress too long. May only be 256 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szEmail0 != null && m_szEmail0.length() > 64)
		{
			throw new IllegalArgumentException("Email0 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szEmail1 != null && m_szEmail1.length() > 64)
		{
			throw new IllegalArgumentException("Email1 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szEmail2 != null && m_szEmail2.length() > 64)
		{
			throw new IllegalArgumentException("Email2 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szEmail3 != null && m_szEmail3.length() > 64)
		{
			throw new IllegalArgumentException("Email3 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szEmail4 != null && m_szEmail4.length() > 64)
		{
			throw new IllegalArgumentException("Email4 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szEmail5 != null && m_szEmail5.length() > 64)
		{
			throw new IllegalArgumentException("Email5 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szCustom0 != null && m_szCustom0.length() > 64)
		{
			throw new IllegalArgumentException("Custom0 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szCustom1 != null && m_szCustom1.length() > 64)
		{
			throw new IllegalArgumentException("Custom1 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szCustom2 != null && m_szCustom2.length() > 64)
		{
			throw new IllegalArgumentException("Custom2 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szCustom3 != null && m_szCustom3.length() > 64)
		{
			throw new IllegalArgumentException("Custom3 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szCustom4 != null && m_szCustom4.length() > 64)
		{
			throw new IllegalArgumentException("Custom4 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szCustom5 != null && m_szCustom5.length() > 64)
		{
			throw new IllegalArgumentException("Custom5 too long. May only be 64 characters long.");
		}

		// Check for variable lengths within their restrictions.
		if (m_szNotes != null && m_szNotes.length() > 512)
		{
			throw new IllegalArgumentException("Notes too long. May only be 512 characters long.");
		}
		// The oid captured here selects the path: -1 inserts a new row and any other value updates
		// the existing one.
		long lOid = m_lOid;
		try {
			tzm.begin();
            EntityManager em = tzm.getEntityManager(); 
			if (lOid == OID_NULL) {
	            // A new bean is persisted and the EntityManager wrapper is told a flush is
	            // required. The oid comes from the sequence generator declared on m_lOid.
	            em.persist(this);				
                tzm.getEntityManagerWrapper().setMustFlush(true);
			}
			else { 
			    // For a stored oid, the current row is loaded and refreshed from the database, its
			    // table version is copied onto this bean and the timestamp is renewed before
			    // merge. If no row has this oid, nothing is written and no error is raised.
			    User cache = em.find(User.class, m_lOid);
			    if (cache != null) {
		            em.refresh(cache);
			    	setVersion(cache.getTableVersion());
			    	m_lLastModified = System.currentTimeMillis();
		            em.merge(this);
	                tzm.getEntityManagerWrapper().setMustFlush(true);
			    }
			}
		}
		catch (Exception ex) {
			// Any failure in persist, refresh or merge marks tzm rollback-only. tzm.end still runs
			// in the finally block.
			tzm.setRollbackOnly();
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error save: " +ex.getMessage(), ex);
		}
		finally {
			tzm.end();
		}
		m_lOid = getOid();
	}

	// Duplicates the bean with oid -1, so a later save inserts a new row instead of updating the
	// source row. Returns null if cloning fails.
	public User copy() {
		AbstractUser dbBean = trueCopy();
		if (dbBean == null) return null;
		dbBean.m_lOid = -1;
		return (User)dbBean;
	}

	// Returns a newly found bean for the same oid through the static tranz; this bean's own fields
	// are not changed.
	public User refresh() throws java.sql.SQLException {
		return User.find(m_lOid);
	}

	public User refresh(
		TransactionManager tzm
	) throws java.sql.SQLException {
		return User.find(tzm, m_lOid);
	}

	// Same begin, rollback-only and end pattern as save(), around delete(transaction).
	public int delete() throws SQLException {
		try {
			transaction.begin();
			return delete(transaction);
		}
		catch (Exception ex) {
			transaction.setRollbackOnly();
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error delete: " +ex.getMessage(), ex);
		}
		finally {
			transaction.end();
		}
	}

	public int delete(
			TransactionManager tzm
	) throws java.sql.SQLException {
		// An unsaved bean cannot be deleted and throws before any transaction is begun.
		if (m_lOid == -1L) throw new IllegalArgumentException("Bean Does Not Exist In Database!");
		User entityBean = null;
		try {
			tzm.begin();
            EntityManager em = tzm.getEntityManager();					
			try {
			    entityBean=em.find(User.class, m_lOid);
			}
			catch (Exception e) {
				// A lookup failure is logged and rethrown.
				com.valtarex.lib.debug.Trace.logInfo("User:findEntity",  e.getMessage());		    	
				throw e;
			}
			
			// A row that is already gone yields 0. The return passes through finally, so tzm.end
			// still runs.
			if (entityBean == null) return 0;
			// Cascade deletions to remote tables with foreign key constraints.
			Certificate.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			IntAuthenticationEntry.deleteAll(tzm, "m_lUserId = ?", new Long(m_lOid));
			UserGroupMapping.deleteAll(tzm, "m_lUserId = ?", new Long(m_lOid));
			HiddenUnitMapping.deleteAll(tzm, "m_lUserId = ?", new Long(m_lOid));
			UnitGroup.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			Settings.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			// Settings and PropertyTable are deleted twice, once where this user is owner and once
			// where it is target, matching the paired getters above. All these child deletes run
			// before the user row is removed.
			Settings.deleteAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
			PropertyTable.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
			PropertyTable.deleteAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
			ScheduledTask.deleteAll(tzm, "m_lCreatorId = ?", new Long(m_lOid));

			// remove needs a managed entity, so the found bean is merged first and the managed
			// instance returned by merge is removed.
			em.remove(em.merge(entityBean));
            // Drops the oid from the primary-key cache at once. The find cache is not touched
            // here.
            m_lhmPKCache.remove(entityBean.getOid());					   
			tzm.getEntityManagerWrapper().setMustFlush(true);
		}
		catch (Exception ex) {
			tzm.setRollbackOnly();
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(), ex);
		}
		finally {
			tzm.end();
		}
		return 1;
	}

	// Asks DbUtil for the next id for the Users table and wraps non-SQL failures in SQLException.
	protected long generateOid(TransactionManager tzm) throws SQLException {
		try {
			return DbUtil.getNextId(tzm, "avocentdatabase.Users");
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error generating OID: " +ex.getMessage(), ex);
		}
	}

	// Runs on the static tranz, which must be injected before any static finder is called.
	public static User find(     
		long lOid 
	) throws java.sql.SQLException {
		try {
			return find(tranz, lOid);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error find OID: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public static User find(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lOid 
	) throws java.sql.SQLException {
		Long l = new Long(lOid);
		User tb=null;
		EntityManager em=tzm.getEntityManager();
	    try {
		  	// The primary-key cache is used only while dbEvent is Initialized, the cache is
		  	// enabled and it holds at least one bean. Otherwise every lookup goes to the database.
		  	if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
		 	    tb=m_lhmPKCache.get(l);
			}
	    	List ls=null;
	    	if (tb == null) {
				// JPQL on the entity field m_lOid with Hibernate's read-only hint, so the loaded
				// instance is not checked for changes at flush.
				Query query = em.createQuery(" FROM User WHERE m_lOid = ? ");
				query.setParameter(1, lOid);
				query.setHint("org.hibernate.readonly", true);
				ls=query.getResultList();
				
				if (ls == null) return null;
		        if (ls.size()<=0) {
		        	return null;
		        }
		        
		        // At most one row can match the id. populateBean fills null wrappers, and a bean
		        // without a transaction gets one from GlobalInjectService. A bean loaded here is
		        // not added to the primary-key cache.
		        for ( final Object u : ls ) {				
					tb=populateBean((User)u);
					if (tb.transaction == null) tb.transaction=GlobalInjectService.getService(TransactionManager.class);
		        }
	    	}
	    }
	    catch (Exception ex) {
	        if (ex instanceof SQLException) throw (SQLException)ex;
	        throw new SQLException("Error findAll: " +ex.getMessage(), ex);
	    }
	    finally {
	    }
		// Both cached and loaded beans are handed out through trueCopy, so the caller gets a
		// separate instance from the one held in the cache.
		return tb.trueCopy();
	}


	// Overloads without a TransactionManager run on the static tranz and rewrap non-SQL errors.
	// Overloads without a clause or filter pass null, and a null clause selects every user.
	public static List findAll(
	) throws java.sql.SQLException {
		try {
			return findAll(tranz);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error findAll: " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public static List findAll(
		com.valtarex.dsview.common.TransactionManager tzm
	) throws java.sql.SQLException {
		return findAll(tzm, null, (Object)null);
	}

	public static List findAll(
		String szWhere     , 
		Object oVars
	) throws java.sql.SQLException {
		try {
			return findAll(tranz, szWhere, oVars);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error findAll( String , Object ): " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public static List findAll(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		String szWhere        , 
		Object oVars
	) throws java.sql.SQLException {
		return findAll(tzm, szWhere, oVars, null);
	}

	public static List findAll(
		String szWhere        , 
		Object oVars          , 
		Filter filter
	) throws java.sql.SQLException {
		try {
			return findAll(tranz, szWhere, oVars, filter);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error findAll( String , Object , Filter ): " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	// Resolves a list of users in three stages: the find cache, then a direct primary-key cache
	// query, then JPQL. Each bean is then passed through the optional filter, and the oids kept
	// are stored under the FindKey for later calls.
	public static List findAll(
		com.valtarex.dsview.common.TransactionManager tzm   , 
		String szWhere       , 
		Object oVars         , 
		Filter filter
	) throws java.sql.SQLException {
		ArrayList al = new ArrayList();
		Query query = null;
		List<User> lsUser = null;
		List oidList = null;
        Iterator tmpRs = null;
	    User obj = null;
	    Iterator rs = null;
	    boolean incremantalSelect = false;
	    boolean ifQueryFromDB =false;
	    // The key is built before convert rewrites szWhere and oVars, so the cache is keyed by the
	    // caller's original clause and values.
	    FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Multiple);
	    
        // Cached results are used only with no filter or a QueryFilter. Any other filter, such as
        // DeletionFilter, always reads the database.
        if (filter == null || filter instanceof QueryFilter) {
	        try {
	        	if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
	        		// getOriginalKey returns the stored key matching fk. A stored key whose
	        		// isMultiFindKeyDirty is true is bypassed.
	        		FindKey ofk=m_lhmFindCache.getOriginalKey(fk);	 	       	
	        		if (ofk != null && !ofk.isMultiFindKeyDirty()) {
	        			oidList = (List)m_lhmFindCache.get(ofk);
	        			if (oidList != null && !oidList.isEmpty()) {
		        			lsUser=new ArrayList<User>();
		        			// Example: stored oids [4, 9, 15] where 9 is no longer in the
		        			// primary-key cache. The list built so far is cleared at 9, and the
		        			// method falls through to the database.
		        			for (Object item : oidList)
			        		{
		        				User value=m_lhmPKCache.get((Long)item);
			        			// If any oid has left the PK cache, the partial result is dropped
			        			// and the database is queried.
			        			if(value!=null) lsUser.add(value);
			        			else {
			        				lsUser.clear();
			        				break;
			        			}
			        		}   
		        			com.valtarex.lib.debug.Trace.logFine("User:findAll from FindKey", " ----Cache Record Size: { " + lsUser.size() + " }");
	        			}
	        		}
	        		else if(m_lhmPKCache.getSize()<200000){
	        			lsUser = m_lhmPKCache.query(szWhere, oVars);
		            	if (lsUser != null && !lsUser.isEmpty()){
		            		com.valtarex.lib.debug.Trace.logFine("User:findAll from Cache", " ----Cache Record Size: { " + lsUser.size() + " }");
		            	}
	        		}
	        	}
	        } catch (Exception ex) {
			    // Cache errors are only logged; the method then falls back to the database query.
			    com.valtarex.lib.debug.Trace.logError("User.find from cache", ex.getMessage(), ex);
	        }
        }
		// Row capping applies only when a DeletionFilter is used and the bean class name equals
		// the AuditLogEntry class name. The query is then limited to 100 rows.
		if(filter instanceof DeletionFilter&&User.class.getName().equals("com.valtarex.dsview.server.model.AuditLogEntry")){
			incremantalSelect = true;
		}   
	    
        try {
        	// The database is queried whenever the caches gave nothing, including an empty list.
        	if(lsUser==null||lsUser.isEmpty()){
		    	EntityManager em  = tzm.getEntityManager();  
				if (szWhere == null || szWhere.trim().length() == 0) {
				    query=em.createQuery("FROM User");
				}
				else {
					// convert returns null when oVars is null, leaving the clause and values as
					// passed. Example: ("m_lDomainId = ? AND m_szName = ?", {5L, null}) becomes "
					// m_lDomainId = ?1  AND m_szName  is null " with the values {5L}.
					Map tp=convert(szWhere,oVars);
					if(tp!=null){
						szWhere=tp.get(0)+"";
	                    oVars=tp.get(1);
					}
				    query=em.createQuery("FROM User WHERE "+ szWhere);				
				}
				if (query == null) return null;
			    bindVars(query, oVars);
				if(incremantalSelect) query.setMaxResults(100);
				query.setHint("org.hibernate.readonly", true);
				// ifQueryFromDB decides below whether rows go through populateBean (database rows)
				// or trueCopy (cached beans).
				ifQueryFromDB = true;
				lsUser = query.getResultList();
				if(lsUser!=null)
				{
					com.valtarex.lib.debug.Trace.logFine("User:findAll from db", " ----DB Record Size: { " + lsUser.size() + " }");
				}

        	}
		    // oidList collects, in order, the oids of the beans actually returned, for storing in
		    // the find cache.
		    oidList = new ArrayList();
		    while (true) {
		    	rs = lsUser.iterator();
		    	if(!rs.hasNext()) break;
		    	// The first pass reuses the iterator already checked by the outer loop's hasNext.
		    	// Later passes stop when the iterator is exhausted.
		    	for (tmpRs = rs; ; ) {
			    	if (tmpRs != null) {
			    		rs = tmpRs;
			    		tmpRs=null;
			    	}
			    	else if(!rs.hasNext()) break;
					// Rows from the database pass through populateBean so that null wrapper
					// columns get their defaults. Rows from the cache are returned as copies.
					if(ifQueryFromDB) obj=populateBean((User)rs.next());
					else obj=((User)rs.next()).trueCopy();
					if (obj == null) obj=GlobalInjectService.getService(User.class);
					else {
						if(obj.transaction == null) obj.transaction=GlobalInjectService.getService(TransactionManager.class); 
					}
					if (filter == null) {
			    		al.add(obj);
					    oidList.add(obj.getOid());
					    obj=null;
					}
					else {
						// A return value outside the four codes drops the bean and continues, like
						// FILTER_SKIP_CONTINUE. With DeletionFilter every bean is deleted and
						// skipped, so the returned list is empty.
						int nFilter = filter.filter(obj);
						// With FILTER_SKIP_STOP the current bean is dropped and iteration ends.
						// With FILTER_KEEP_STOP the bean is kept, its oid is added to oidList, and
						// iteration ends.
						if (nFilter == FILTER_SKIP_STOP) break;
						if (nFilter == FILTER_SKIP_CONTINUE) continue;
						if (nFilter == FILTER_KEEP_STOP) {
						    al.add(obj);
						    oidList.add(obj.getOid());
						    break;
						}
						if (nFilter == FILTER_KEEP_CONTINUE) {
						    al.add(obj);
						    oidList.add(obj.getOid());
						    obj = null;
						}
					}
				}
			// The flag is cleared before the break test, so the outer loop ends after this pass.
			if(incremantalSelect) incremantalSelect=false;
            if(!incremantalSelect) break;
		    };
			
 		    // Only unfiltered or QueryFilter results are stored, keyed by the caller's original
 		    // clause, values and filter. After an early stop, only the oids kept so far are
 		    // stored.
 		    if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && (filter == null || filter instanceof QueryFilter)) {
 		    	m_lhmFindCache.put(fk, oidList);
		    }
		}
		catch (Exception ex) {
		    // On SQL or stale-object errors, the transaction is marked rollback-only only when
		    // tzm.getRefNO() is positive. Every error leaves as an SQLException.
		    if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
				if(tzm.getRefNO()>0) tzm.setRollbackOnly();
				throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
		    }
		    else throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " +ex.getMessage(), ex);
		}
		finally {
			// clear() detaches every entity this EntityManager manages, on success and on failure,
			// so callers sharing the transaction lose managed instances after each findAll.
			tzm.getEntityManager().clear();
		}
		return al;
	}


	public static List findAllByDomainId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		// A single Long is passed rather than an array; convert and bindVars wrap it into a
		// one-element array.
		return findAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	public static List findAllByDomainId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return findAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}
	public static List findAllByAuthServerId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		return findAll(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}

	public static List findAllByAuthServerId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return findAll(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}
	public static List findAllByAuthServer(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		// A null AuthServer binds OID_NULL, so findAllByAuthServer(null) selects users whose auth
		// server id is -1.
		return findAll(tzm, "m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}

	public static List findAllByAuthServer(
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		return findAll("m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}
	public static List findAllByDomain(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain 
	) throws java.sql.SQLException {
		return findAll(tzm, "m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}

	public static List findAllByDomain(
		Domain oDomain 
	) throws java.sql.SQLException {
		return findAll("m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}
	public static List findAllByDomainAndName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		// A null szName reaches convert as a null value, which rewrites "m_szName = ?" to
		// "m_szName  is null" and drops it from the bound values.
		return findAll(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}

	public static List findAllByDomainAndName(
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		return findAll("m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}
	public static List findAllByName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		String szName 
	) throws java.sql.SQLException {
		return findAll(tzm, WHERE_NAME, new Object[] {szName});
	}

	public static List findAllByName(
		String szName 
	) throws java.sql.SQLException {
		return findAll(WHERE_NAME, new Object[] {szName});
	}
	public static User find(
	) throws java.sql.SQLException {
		// With no clause and no value, returns the first user the query yields, through the static
		// tranz.
		return find(null, (Object)null);
	}

	public static User find(
		com.valtarex.dsview.common.TransactionManager tzm
	) throws java.sql.SQLException {
		return find(tzm, null, (Object)null);
	}

	public static User find(
		String szWhere     , 
		Object oVars
	) throws java.sql.SQLException {
		try {
			return find(tranz, szWhere, oVars);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error find( String , Object ): " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	public static User find(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		String szWhere        , 
		Object oVars
	) throws java.sql.SQLException {
		return find(tzm, szWhere, oVars, null);
	}

	public static User find(
		String szWhere        , 
		Object oVars          , 
		Filter filter
	) throws java.sql.SQLException {
		try {
			return find(tranz, szWhere, oVars, filter);
		}
		catch (Exception ex) {
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error find( String , Object , Filter ): " +ex.getMessage(), ex);
		}
		finally {
		}
	}

	// Returns one user: the first row the filter keeps, as a trueCopy. Without a filter, it first
	// tries the single oid stored for the same key and the beans in the primary-key cache.
	public static User find(
		com.valtarex.dsview.common.TransactionManager tzm   , 
		String szWhere       , 
		Object oVars         , 
		Filter filter
	) throws java.sql.SQLException {
		Query query = null;
		List oidList = null;
		List<User> lsUser = null;
		FindKey fk = new FindKey(szWhere,oVars,filter,FindKey.FindKeyType.Single);
		// Unlike findAll, cached results are used only with no filter at all, and the find cache
		// is read with the exact key rather than through getOriginalKey.
		if (filter == null && dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0) {
			oidList = (List)m_lhmFindCache.get(fk);
			if(oidList != null && !oidList.isEmpty()) {
	        	Long lOid = (Long)oidList.get(0);
	        	// A stored oid of -1, or a bean missing from the primary-key cache, falls through
	        	// to the database query.
	        	if(lOid!=-1){
		        	User obj = m_lhmPKCache.get(lOid);
		        	if(obj!=null){
			        	com.valtarex.lib.debug.Trace.logFine("User:find from FindKey", " ----OID: { " + lOid + " }");
			        	obj=obj.trueCopy();  
			        	if (obj != null) return obj;
		        	}
	        	}
			}
			else {
				try {
					// Here the direct cache query is limited to fewer than 6000 cached beans,
					// against 200000 in findAll.
					if(m_lhmPKCache.getSize()<6000){
						lsUser = m_lhmPKCache.query(szWhere, oVars);
	                	if (lsUser != null && !lsUser.isEmpty()){
	        			    com.valtarex.lib.debug.Trace.logFine("User:find from Cache", " ----Cache Record Size: { " + lsUser.size() + " }");
	                	}
					}
				} catch (Exception ex) {
					com.valtarex.lib.debug.Trace.logError("User.find from cache", ex.getMessage(), ex);
				}
			}
		}
	
	    User obj = null;
        try {
        	if(lsUser==null||lsUser.isEmpty()){
		    	EntityManager em = tzm.getEntityManager();
				if (szWhere == null || szWhere.trim().length() == 0) {
	                query =em.createQuery("FROM User");
				}
				else {
					Map tp=convert(szWhere,oVars);
					if(tp!=null){
						szWhere=tp.get(0)+"";
	                    oVars=tp.get(1);
					}
	                query = em.createQuery("FROM User WHERE "+szWhere);
				}
			    bindVars(query, oVars);
			    query.setHint("org.hibernate.readonly", true);
            lsUser = query.getResultList();
        	}

			// Only the first row the filter keeps matters. FILTER_KEEP_STOP and
			// FILTER_KEEP_CONTINUE both return it at once, FILTER_SKIP_CONTINUE moves to the next
			// row, and FILTER_SKIP_STOP returns null. Cached rows also pass through populateBean
			// here.
			for ( final Object u : lsUser) {				
				obj=populateBean((User)u);
				if (obj==null) obj=GlobalInjectService.getService(User.class); 
				else {
					if(obj.transaction == null) obj.transaction=GlobalInjectService.getService(TransactionManager.class); 
				}
				if (filter != null) {
					int nFilter = filter.filter(obj);
					if (nFilter == FILTER_SKIP_CONTINUE) continue;	
					if (nFilter == FILTER_SKIP_STOP) return null;
				}
                Long lOid= new Long(obj.getOid());
                oidList = new ArrayList();
                oidList.add(lOid);
	        	// The one-oid list is stored only when there is no filter, so filtered lookups
	        	// always recompute.
	        	if (dbEvent == DBEventType.Initialized && !m_lhmFindCache.isDisabled() && filter==null) {
	  				m_lhmFindCache.put(fk, oidList);
	  			}
				return obj.trueCopy();
			}
        }
        catch (Exception ex) {
            // Every exception here, SQLException included, is wrapped in a new SQLException, and
            // the transaction is not marked rollback-only.
            throw new SQLException("Error find( TransactionManager , String , Object , Filter ): " +ex.getMessage(), ex);
        }
        finally {
        }
		// Reached when no row matched or the filter skipped every row.
		return null;
	}


	public static User findByDomainId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		return find(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	public static User findByDomainId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return find(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}
	public static User findByAuthServerId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		return find(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}

	public static User findByAuthServerId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return find(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}
	public static User findByAuthServer(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		return find(tzm, "m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}

	public static User findByAuthServer(
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		return find("m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}
	public static User findByDomain(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain 
	) throws java.sql.SQLException {
		return find(tzm, "m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}

	public static User findByDomain(
		Domain oDomain 
	) throws java.sql.SQLException {
		return find("m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}
	public static User findByDomainAndName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		return find(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}

	public static User findByDomainAndName(
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		return find("m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}
	public static User findByName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		String szName 
	) throws java.sql.SQLException {
		return find(tzm, WHERE_NAME, new Object[] {szName});
	}

	public static User findByName(
		String szName 
	) throws java.sql.SQLException {
		return find(WHERE_NAME, new Object[] {szName});
	}

	public static int count(
	) throws java.sql.SQLException {
		return count(tranz, null, (Object)null);
	}

	public static int count(
		com.valtarex.dsview.common.TransactionManager tzm
	) throws java.sql.SQLException {
		return count(tzm, null, (Object)null);
	}

	public static int count(
		String szWhere     , 
		Object oVars
	) throws java.sql.SQLException {
		return count(tranz , szWhere, oVars);
	}

	// Counts matching users. A find-cache entry answers directly; otherwise a small primary-key
	// cache is queried and its oids are stored under the key, so the next identical count comes
	// from the find cache; otherwise a JPQL COUNT runs.
	public static int count(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		String szWhere        , 
		Object oVars
	) throws java.sql.SQLException {
		Query query = null;
		List queryResult = null;
		List oidList = null;
        List<User> lsUser = null;
		int recordCount = 0;
	    FindKey fk =new FindKey(szWhere,oVars,null,FindKey.FindKeyType.Multiple);
	    
	    if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
	    	FindKey ofk=m_lhmFindCache.getOriginalKey(fk);	 	       	
    		if (ofk != null && !ofk.isMultiFindKeyDirty()) {
	    		oidList = (List)m_lhmFindCache.get(ofk);
		        if(oidList != null && !oidList.isEmpty()) {
		        	com.valtarex.lib.debug.Trace.logFine("User:count from FindKey", " ----Cache Record Size: { " + oidList.size() + " }");
		        	// Returns the size of the stored oid list without any query. An empty stored
		        	// list goes straight to the database count instead.
		        	return oidList.size();
		        }
    		}
    		else if(m_lhmPKCache.getSize()<6000) {
    			try {
    				lsUser = m_lhmPKCache.query(szWhere, oVars);
	            	if (lsUser != null && !lsUser.isEmpty()){
	            		oidList = new ArrayList(100);
	            		for (Object item : lsUser)
		        		{
	            			oidList.add(((User)item).getOid());
		        		}   
	            		m_lhmFindCache.put(fk, oidList);
		        		com.valtarex.lib.debug.Trace.logFine("User:count from Cache", " ----Cache Record Size: { " + oidList.size() + " }");
	                	return lsUser.size();
				        
	            	}
		        } catch (Exception ex) {
				        com.valtarex.lib.debug.Trace.logError("User.:count from cache", ex.getMessage(), ex);
		        }
			}
	    }
        try {
		    EntityManager em = tzm.getEntityManager();
	        if (szWhere == null || szWhere.trim().length() == 0) {
				query=em.createQuery("SELECT COUNT(*) FROM User");
			}
			else {
				Map tp=convert(szWhere,oVars);
				if(tp!=null){
					szWhere=tp.get(0)+"";
                    oVars=tp.get(1);
				}       
			    query=em.createQuery("SELECT COUNT(*) FROM User WHERE "+ szWhere);
	        }
		    bindVars(query, oVars);
	        query.setHint("org.hibernate.readonly", true);
	        queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) 
            {
                // The COUNT result is parsed from its string form, so any numeric type the
                // provider returns works. An empty result leaves the count at 0.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            } 
		    return recordCount; 	
        }
        catch (Exception ex) {
			if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
			    if(tzm.getRefNO()>0) tzm.setRollbackOnly();
			    throw ex instanceof SQLException ? (SQLException) ex : new SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
			}
	        throw new SQLException("Error count( TransactionManager , String , Object ): " +ex.getMessage(), ex);			
		}
        finally {
        }
	}

	public static int countByDomainId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		return count(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	public static int countByDomainId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return count(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}
	public static int countByAuthServerId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		return count(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}

	public static int countByAuthServerId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return count(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}
	public static int countByAuthServer(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		return count(tzm, "m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}

	public static int countByAuthServer(
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		return count("m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}
	public static int countByDomain(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain 
	) throws java.sql.SQLException {
		return count(tzm, "m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}

	public static int countByDomain(
		Domain oDomain 
	) throws java.sql.SQLException {
		return count("m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}
	public static int countByDomainAndName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		return count(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}

	public static int countByDomainAndName(
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		return count("m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}
	public static int countByName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		String szName 
	) throws java.sql.SQLException {
		return count(tzm, WHERE_NAME, new Object[] {szName});
	}

	public static int countByName(
		String szName 
	) throws java.sql.SQLException {
		return count(WHERE_NAME, new Object[] {szName});
	}

	// Runs delete(tranz, lOid) between tranz.begin and tranz.end, marking rollback-only on
	// failure.
	public static int delete(
		long lOid 
	) throws SQLException {
		try {
			tranz.begin();
			return delete(tranz, lOid);
		}
		catch (Exception ex) {
			tranz.setRollbackOnly();
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error delete OID: { " + lOid + " } " +ex.getMessage(), ex);
		}
		finally {
			tranz.end();
		}
	}

	public static int delete(
			com.valtarex.dsview.common.TransactionManager tzm     , 
			long lOid 
	) throws SQLException {
		// The lookup goes through find, so the bean may come from the primary-key cache. A missing
		// oid returns 0 without error.
		User dbBean = find(tzm, lOid);
		if (dbBean != null) return dbBean.delete(tzm);
		return 0;
	}

	public static int deleteAll(
		String szClause, 
		Object oVars
	) throws java.sql.SQLException {
		try {
			tranz.begin();
			return deleteAll(tranz, szClause, oVars);
		}
		catch (Exception ex) {
			tranz.setRollbackOnly();
			if (ex instanceof SQLException) throw (SQLException)ex;
			else throw new SQLException("Error deleteAll:: " +ex.getMessage(), ex);
		}
		finally {
			tranz.end();
		}
	}

	// Matching users are read through findAll with a DeletionFilter, which deletes each one, with
	// its cascades, as it is read. The filter's running count is the result.
	public static int deleteAll(
		com.valtarex.dsview.common.TransactionManager tzm       , 
		String szWhere, 
		Object oVars
	) throws java.sql.SQLException {
		DeletionFilter df = new DeletionFilter(tzm);    	
		try {
			for (;;) {
				try {
					// findAll's own return value is discarded; only the filter's count matters.
					findAll(tzm, szWhere, oVars, df);
					break;
				}
				catch (java.sql.SQLException sqle) {
					// SQLState "ZZF19" outside an open transaction restarts the whole findAll with the
					// same DeletionFilter, so the count carries over across retries. Any other SQL
					// error ends the deletion.
					if (!"ZZF19".equals(sqle.getSQLState()) || tzm.getRefNO() > 0) throw sqle;
				}
			}
		}
		finally {
		}
		return df.getCount();
	}

	public static int deleteAll(
		com.valtarex.dsview.common.TransactionManager tzm
	) throws java.sql.SQLException {
		return deleteAll(tzm, null, (Object)null);
	}

	public static int deleteAll(
	) throws java.sql.SQLException {
		// No clause and no value: deletes every user, each through delete(tzm) with its cascades.
		return deleteAll(null, (Object)null);
	}
	public static int deleteAllByDomainId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		return deleteAll(tzm, WHERE_DOMAIN_ID, new Long(lForeignOid));
	}

	public static int deleteAllByDomainId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return deleteAll(WHERE_DOMAIN_ID, new Long(lForeignOid));
	}
	public static int deleteAllByAuthServerId(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		long lForeignOid 
	) throws java.sql.SQLException {
		return deleteAll(tzm, WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}

	public static int deleteAllByAuthServerId(
		long lForeignOid 
	) throws java.sql.SQLException {
		return deleteAll(WHERE_AUTH_SERVER_ID, new Long(lForeignOid));
	}
	public static int deleteAllByAuthServer(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		return deleteAll(tzm, "m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}

	public static int deleteAllByAuthServer(
		AuthServer oAuthServer 
	) throws java.sql.SQLException {
		return deleteAll("m_lAuthServerId = ?", new Object[] {new Long(oAuthServer == null ? OID_NULL : oAuthServer.getOid())});
	}
	public static int deleteAllByDomain(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain 
	) throws java.sql.SQLException {
		return deleteAll(tzm, "m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}

	public static int deleteAllByDomain(
		Domain oDomain 
	) throws java.sql.SQLException {
		return deleteAll("m_lDomainId = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid())});
	}
	public static int deleteAllByDomainAndName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		return deleteAll(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}

	public static int deleteAllByDomainAndName(
		Domain oDomain   , 
		String szName 
	) throws java.sql.SQLException {
		return deleteAll("m_lDomainId = ? AND m_szName = ?", new Object[] {new Long(oDomain == null ? OID_NULL : oDomain.getOid()),szName});
	}
	public static int deleteAllByName(
		com.valtarex.dsview.common.TransactionManager tzm     , 
		String szName 
	) throws java.sql.SQLException {
		return deleteAll(tzm, WHERE_NAME, new Object[] {szName});
	}

	public static int deleteAllByName(
		String szName 
	) throws java.sql.SQLException {
		return deleteAll(WHERE_NAME, new Object[] {szName});
	}
	// Applies a model event for one bean to the caches, clears the cached user lists of the old
	// and new Domain and AuthServer, and notifies the registered listeners.
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean){
		User mUserbean=(User)modelBean;
		if (mUserbean.transaction == null) mUserbean.transaction=GlobalInjectService.getService(TransactionManager.class);
	    // Read before the cache is updated below, so cachedBean holds the state from before this
	    // event, or null if the bean was not cached.
	    User cachedBean = m_lhmPKCache.get(mUserbean.getOid());
	    // Cache entries change only while dbEvent is PerformReload or Initialized, and only for
	    // beans with a stored oid. The parent clearing and listener notification below run in
	    // every state.
	    switch(dbEvent){
	    case PerformReload:
	    case Initialized:
	    	if(mUserbean!=null){
	    	    long lOid=mUserbean.getOid();
	    		if(lOid!=-1) {
	    	        switch(szEvent){
	    	        case INSERT:
	    	        	// INSERT puts the bean under its oid and then informs the find cache,
	    	        	// which receives the primary-key cache as well.
	    	        	m_lhmPKCache.put(lOid, mUserbean);
	    	    	    m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
	    	        	break;
	    	        case UPDATE:
		    	        // UPDATE replaces the cached bean with the incoming one before the find
		    	        // cache is informed.
		    	        m_lhmPKCache.remove(lOid);
	    	        	m_lhmPKCache.put(lOid, mUserbean);
	    	    	    m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
		    			break;
		    			
	    	        case DELETE:
	    	    	    // DELETE informs the find cache while the bean is still in the primary-key
	    	    	    // cache, then removes it.
	    	    	    m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
		    	        m_lhmPKCache.remove(lOid);
		    			break;
		    		default: break;
	    	        }
	    		}
	    	}
	    default:break;
	    }
		long bdOid=0L;
		long bdOldDomainUsersOid=0L;
		long bdNewDomainUsersOid=0L;
		long bdOldAuthServerUsersOid=0L;
		long bdNewAuthServerUsersOid=0L;
		bdOid=mUserbean.getOid();
	    Long l = new Long(bdOid);
		com.valtarex.lib.debug.Trace.logFine("User:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l + "}, Cache Size {"+m_lhmPKCache.getSize()+"}");
	    
	    // cachedBean is the bean cached before this event, if any, so when a foreign key changes
	    // both the old and the new parent's cache are cleared.
	    
	    bdOldDomainUsersOid=cachedBean==null?
	    		           mUserbean.getDomainId():cachedBean.getDomainId();
	    
	    // Example: moving a user from domain 5 to domain 7 gives old 5 (from cachedBean) and new
	    // 7, so both domains' cached user lists are cleared. If the domain did not change, only
	    // domain 5's list is cleared.
	    bdNewDomainUsersOid=mUserbean.getDomainId();
	    
	    bdOldAuthServerUsersOid=cachedBean==null?
	    		           mUserbean.getAuthServerId():cachedBean.getAuthServerId();
	    
	    bdNewAuthServerUsersOid=mUserbean.getAuthServerId();
	    
	    Domain.invalidateCachedRFKUsers(bdOldDomainUsersOid);
	    if(bdOldDomainUsersOid != bdNewDomainUsersOid)
	    {
	    	Domain.invalidateCachedRFKUsers(bdNewDomainUsersOid);
		}
        
	    
	  
	    // Same old-and-new handling for the auth server, so both the previous and the current
	    // AuthServer drop their cached user lists.
	    AuthServer.invalidateCachedRFKUsers(bdOldAuthServerUsersOid);
	    if(bdOldAuthServerUsersOid != bdNewAuthServerUsersOid)
	    {
	    	AuthServer.invalidateCachedRFKUsers(bdNewAuthServerUsersOid);
		}
        
        // Notify other models that this bean has had an event occur.
        com.valtarex.dsview.server.db.ModelEventPropogater.propogate(m_alListeners, User.class, bdOid, szEvent.name());
	}
    
	
	// The lock covers only the cache lookup; the flag is cleared afterwards. Only the bean held in
	// the primary-key cache is affected, and nothing happens if the oid is not cached or the cache
	// is disabled.
	public static void invalidateCachedRFKCertificate(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_bRFKCacheCertificate = false;


	}

	public static void invalidateCachedRFKIntAuthenticationEntry(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_bRFKCacheIntAuthenticationEntry = false;


	}

	public static void invalidateCachedRFKUserGroupMapping(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		// Nulling the slot makes the next getUserGroupMapping call on that cached bean query the
		// database. The other list-invalidate methods below work the same way on their own
		// holders.
		if (tb != null) tb.m_lRFKCacheUserGroupMapping[0] = null;


	}

	public static void invalidateCachedRFKHiddenUnitMapping(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCacheHiddenUnitMapping[0] = null;


	}

	public static void invalidateCachedRFKUnitGroups(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCacheUnitGroups[0] = null;


	}

	public static void invalidateCachedRFKAuditLog(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCacheAuditLog[0] = null;


	}

	public static void invalidateCachedRFKMySettings(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCacheMySettings[0] = null;


	}

	public static void invalidateCachedRFKSettings(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCacheSettings[0] = null;


	}

	public static void invalidateCachedRFKMyOwner(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCacheMyOwner[0] = null;


	}

	public static void invalidateCachedRFKPropertyTable(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCachePropertyTable[0] = null;


	}

	public static void invalidateCachedRFKScheduledTasks(long lOid) {
		Long l = new Long(lOid);
		AbstractUser tb = null;
		synchronized(m_lhmPKCache){
			if (dbEvent == DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0){
				tb = (AbstractUser)m_lhmPKCache.get(l);
			}
		}

		if (tb != null) tb.m_lRFKCacheScheduledTasks[0] = null;


	}

	/**
	* Internal utility functions.
	*/
    private static void bindVars(Query qy, Object oVars) throws SQLException {
        // A single non-array value is wrapped in a one-element array. Positions start at 1 to
        // match the ?1, ?2 numbering produced by convert.
        if (oVars == null) return;
        Object[] aoVars = null;
        if (oVars instanceof Object[]) aoVars = (Object[])oVars;
        else {
            aoVars = new Object[1];
            aoVars[0] = oVars;
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            if (object == null) {
            	// A null value binds the JDBC type code Types.VARCHAR as the parameter value. For
            	// a non-blank clause, convert has already removed null values.
            	qy.setParameter(nIdx+1, Types.VARCHAR);
            }
			else if (object instanceof Long) {
				qy.setParameter(nIdx+1, ((Long) object).longValue());
			}
			else if (object instanceof Integer) {
				qy.setParameter(nIdx+1, ((Integer) object).intValue());
			}
			else if (object instanceof Float) {
				qy.setParameter(nIdx+1, ((Float) object).floatValue());
			}
			else if (object instanceof Double) {
				qy.setParameter(nIdx+1, ((Double) object).doubleValue());
			}
			else if (object instanceof Byte) {
				qy.setParameter(nIdx+1, ((Byte) object).byteValue());
			}
			else if (object instanceof Short) {
				qy.setParameter(nIdx+1, ((Short) object).shortValue());
			}
			else if (object instanceof Boolean) {
				// Booleans are bound in the stored byte form, so true matches rows holding
				// BYTE_TRUE.
				qy.setParameter(nIdx+1, ((Boolean) object) ? BYTE_TRUE  : BYTE_FALSE);
			}
			else if (object instanceof java.math.BigDecimal) {
				qy.setParameter(nIdx+1, (java.math.BigDecimal) object);
			}
			else if (object instanceof byte[]) {
				qy.setParameter(nIdx+1, (byte[]) object);
			}
			else if (object instanceof Date) {
				// Dates are bound as milliseconds, matching the long timestamp field. For example,
				// WHERE_LASTMODIFIED_AFTER with a Date compares against its getTime().
				qy.setParameter(nIdx+1, ((Date) object).getTime());
			}
			else if (object instanceof DbBean) {
				// Any DbBean is bound as its oid, so a Domain can be passed for "m_lDomainId = ?".
				// Unlisted types fall through to their toString.
				qy.setParameter(nIdx+1, ((DbBean) object).getOid());
			}
			else qy.setParameter(nIdx+1, object.toString());
        }
    }

    // Rewrites a clause with bare ? placeholders into numbered JPQL parameters. Placeholders whose
    // value is null are replaced by an is-null test, and only the non-null values are returned,
    // renumbered from 1.
    private static Map convert(String sWhere, Object oVars){
        if (oVars == null) return null;
        // Appending a slash after each ? lets split("/") cut the clause into one piece per
        // placeholder. This requires that the clause itself contains no slash.
        sWhere=sWhere.replace("?", "?/");
        Object[] aoVars = null;
        if (oVars instanceof Object[]) aoVars = (Object[])oVars;
        else {
            aoVars = new Object[1];
            aoVars[0] = oVars;
        }
        Map tp=new HashMap();
        int j=0;
        String strWhere="";
        String str="  ";
        // Example: "m_szName = ? ORDER BY m_szName" with one value splits into two pieces. lastStr
        // keeps " ORDER BY m_szName", which is appended after the numbered clause.
        String lastStr="";
        // keep any clause text that follows the last placeholder
        if(sWhere.split("/").length!=aoVars.length)
        	lastStr=sWhere.split("/")[aoVars.length];
        
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            strWhere=sWhere.split("/")[nIdx];
            if(object==null){
            	// Only an "= ?" piece changes for a null value; the value gets no number and is
            	// not bound.
            	str+=strWhere.replace("= ?", " is null ");
            }else{
            	// Numbers count only non-null values. Example: "m_szName = ? AND m_lDomainId = ?"
            	// with {null, 7L} gives "m_szName  is null " followed by " AND m_lDomainId = ?1 ",
            	// with 7L as the only value.
            	str+=strWhere+(j+1)+" ";
                tp.put(j, object);
                j++;
            }
        }
	    // The value map is compacted into an array in number order, ready for bindVars.
	    aoVars=new Object[tp.size()];
	    for(int k=0;k<tp.size();k++){
	    	aoVars[k]=tp.get(k);
	    }
	    Map returnObj=new HashMap();
	    // Integer keys 0 and 1 hold the rewritten clause and the value array; the callers read
	    // them with get(0) and get(1).
	    returnObj.put(0, str+lastStr);
	    returnObj.put(1, aoVars);
	    return returnObj;
    }

    // Fills the receiver's fields by position from one native-query row. Null numeric and flag
    // columns become -1 and null strings stay null; the oid at position 1 is parsed without a null
    // check.
    protected void generateBean(AbstractUser objBean, Object oVars[]) throws SQLException {
    	  m_lOid = Long.parseLong(oVars[1].toString());
		  m_lDomainId =  null == oVars[2] ? Long.valueOf(-1L) : Long.parseLong(oVars[2].toString());
		  m_szName =  null == oVars[3] ? null : oVars[3].toString();
		  m_lAuthServerId =  null == oVars[4] ? Long.valueOf(-1L) : Long.parseLong(oVars[4].toString());
		  // A null flag column becomes -1, which equals BYTE_FALSE, so isSuspicious and isVirtual
		  // read false.
		  m_bySuspicious =  null == oVars[5] ? Byte.parseByte("-1") : Byte.parseByte(oVars[5].toString());
		  m_byVirtual =  null == oVars[6] ? Byte.parseByte("-1") : Byte.parseByte(oVars[6].toString());
		  m_nPreemptionLevel =  null == oVars[7] ? Integer.valueOf(-1) : Integer.parseInt(oVars[7].toString());
		  m_szFullName =  null == oVars[8] ? null : oVars[8].toString();
		  m_szHomePhone =  null == oVars[9] ? null : oVars[9].toString();
		  m_szBusinessPhone =  null == oVars[10] ? null : oVars[10].toString();
		  m_szMobilePhone =  null == oVars[11] ? null : oVars[11].toString();
		  m_szMobileBusinessPhone =  null == oVars[12] ? null : oVars[12].toString();
		  m_szBusinessPager =  null == oVars[13] ? null : oVars[13].toString();
		  m_szHomeAddress =  null == oVars[14] ? null : oVars[14].toString();
		  m_szBusinessAddress =  null == oVars[15] ? null : oVars[15].toString();
		  m_szEmail0 =  null == oVars[16] ? null : oVars[16].toString();
		  m_szEmail1 =  null == oVars[17] ? null : oVars[17].toString();
		  m_szEmail2 =  null == oVars[18] ? null : oVars[18].toString();
		  m_szEmail3 =  null == oVars[19] ? null : oVars[19].toString();
		  m_szEmail4 =  null == oVars[20] ? null : oVars[20].toString();
		  m_szEmail5 =  null == oVars[21] ? null : oVars[21].toString();
		  m_szCustom0 =  null == oVars[22] ? null : oVars[22].toString();
		  m_szCustom1 =  null == oVars[23] ? null : oVars[23].toString();
		  m_szCustom2 =  null == oVars[24] ? null : oVars[24].toString();
		  m_szCustom3 =  null == oVars[25] ? null : oVars[25].toString();
		  m_szCustom4 =  null == oVars[26] ? null : oVars[26].toString();
		  m_szCustom5 =  null == oVars[27] ? null : oVars[27].toString();
		  m_szNotes =  null == oVars[28] ? null : oVars[28].toString();
    }

    // Replaces null wrapper fields on a loaded bean with -1 through reflection and returns the
    // same bean, so the unboxing getters and save's checks work on it. A null argument returns
    // null.
    protected static User populateBean(User tb){
 	 
    	Field fieldBeanProperty=null;
 	 
    	if(null==tb) return null;
 	 
    	try {   			 
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_lDomainId");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			Long l=Long.valueOf("-1");
    			fieldBeanProperty.set(tb, l);
    		}
    		// For String fields, null is written only when the field is already null, so the
    		// loaded text is unchanged; only the Long, Byte and Integer fields receive new values.
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szName");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_lAuthServerId");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			Long l=Long.valueOf("-1");
    			fieldBeanProperty.set(tb, l);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_bySuspicious");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			Byte b=Byte.valueOf("-1");
    			fieldBeanProperty.set(tb, b);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_byVirtual");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			Byte b=Byte.valueOf("-1");
    			fieldBeanProperty.set(tb, b);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_nPreemptionLevel");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			Integer i=Integer.valueOf("-1");
    			fieldBeanProperty.set(tb, i);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szFullName");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szHomePhone");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szBusinessPhone");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szMobilePhone");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szMobileBusinessPhone");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szBusinessPager");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szHomeAddress");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szBusinessAddress");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szEmail0");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szEmail1");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szEmail2");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szEmail3");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szEmail4");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szEmail5");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szCustom0");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szCustom1");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szCustom2");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szCustom3");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szCustom4");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szCustom5");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
    		fieldBeanProperty=AbstractUser.class.getDeclaredField("m_szNotes");	
    		fieldBeanProperty.setAccessible(true);
    		if(null==fieldBeanProperty.get(tb))
    		{
    			String s=null;
    			fieldBeanProperty.set(tb, s);
    		}
		} catch (NoSuchFieldException nsfe) {
			// Reflection errors are logged, and the bean is returned with whatever defaults were
			// set before the failure.
			com.valtarex.lib.debug.Trace.logError("User.populateBean", "Field name invalid, "+nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
    		com.valtarex.lib.debug.Trace.logError("User.populateBean", "Access issue, "+iae.getMessage(), iae);
		}
		return tb;
 	 
	}

    /**
    * Methods required for BaseModelBean.
    */
    public User trueCopy(){
		// Copies the bean with clone. A CloneNotSupportedException yields null, which copy checks
		// for.
		try {
			AbstractUser dbBean = (AbstractUser)clone();
			return (User)dbBean;
		}
		catch (CloneNotSupportedException cnse) {
		}
	    return null;
	}

	// Null and already-registered listeners (by equals) are ignored. The list is locked for each
	// add and remove; invalidate passes this list to ModelEventPropogater.
	public static void addModelListener(ModelListener ml) {
		synchronized(m_alListeners) {
			if (ml != null && !m_alListeners.contains(ml)) m_alListeners.add(ml);
		}
	}

	public static void removeModelListener(ModelListener ml) {
		synchronized(m_alListeners) {
			m_alListeners.remove(ml);
		}
	}

	public String toString() {
		// For example, oid 42 prints as "User[42]" and an unsaved bean as "User[-1]".
		return "User" + "[" + m_lOid + "]";
	}

    public int hashCode(){
    	// An unsaved bean uses the identity hash. A saved one truncates its oid: 42 and 4294967338
    	// (2^32 + 42) both hash to 42, and equals still tells them apart.
    	if (m_lOid == OID_NULL) return super.hashCode();
		return (int)m_lOid;
	}

	public boolean equals(Object object){
		// A saved bean equals any AbstractUser instance with the same oid, whatever its concrete
		// subclass.
		if (object == null || !(object instanceof AbstractUser)) return false;
		long lOid = ((AbstractUser)object).m_lOid;
		// Two different unsaved beans are never equal.
		return object == this || (lOid == m_lOid && lOid != OID_NULL);
	}

	// A Filter is called once per candidate bean by find and findAll and must return one of the
	// FILTER_ codes.
	public static interface Filter extends com.valtarex.dsview.common.cache.BaseFilter
	{
		abstract int filter(User bean) throws SQLException;
	}
	// Only QueryFilter results may be served from and stored in the caches by findAll. The paging
	// values are plain fields that default to 0 and are not applied to the query in this class.
	public abstract static class QueryFilter implements Filter
	{
		private int firstResult;
		private int maxResult;
		public int hashCode()
		{
			// The hash depends on the filter class, its paging values and the current thread's
			// user, so QueryFilters hash, and compare, alike only when all three match.
			return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
		}
		
		/**
		 * Two QueryFilters are equal only with the same class, the same hash (which includes the
		 * thread's user) and the same paging values.
		 */
		public boolean equals(Object obj)
		{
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

	// Deletes each bean through the TransactionManager it was built with and counts it. Every bean
	// is skipped, so findAll returns an empty list, and since this is not a QueryFilter nothing is
	// cached.
	private static class DeletionFilter implements Filter {
		private TransactionManager m_conn;
		private int m_nCnt;
		private DeletionFilter(TransactionManager conn) { m_conn = conn; }
		public int filter(User bean) throws SQLException {
			bean.delete(m_conn);
			m_nCnt++;
			return FILTER_SKIP_CONTINUE;
		}
		public int getCount() {
			return m_nCnt;
		}  
	}
	/**
	 * Load all cache data
	 * @param event
	 */
	public static void loadData(DBEventType event) {
	    try {
	    	// Clearing first leaves the primary-key cache with size 0, so the findAll below reads
	    	// the database rather than the stale cache.
	    	m_lhmPKCache.clear();
		    int resultSize=0;
		    // Runs on the static tranz. When dbEvent is Initialized and the find cache is enabled,
		    // it also stores the no-clause key with every oid.
		    List<User> listElement = findAll();
		    if (listElement != null && !listElement.isEmpty()) {
		    	resultSize=listElement.size();
		        // PerformReload sends each bean through invalidate as an INSERT, which caches it
		        // only while dbEvent is PerformReload or Initialized and also clears parent caches
		        // and notifies listeners. PerformInitialize puts the whole list at once without
		        // that per-bean work. Any other event leaves the cache empty.
		        switch(event) { 
		        case PerformReload:
					for (User item : listElement) {
			 	    	try {
							invalidate(CRUDEventType.INSERT, item);
			 	    	} 
			 	      	catch(Exception ex){
							com.valtarex.lib.debug.Trace.logError("User.loadData", "Invalidate Element", ex);
			 	      	}						
					}
		        	break;
		        case PerformInitialize:
		        	m_lhmPKCache.putValues(listElement);
		        	break;
		        }
		    }
		    com.valtarex.lib.debug.Trace.logInfo("User.loadData", "Records in DB { " +  resultSize + " }, Records in cache { " + m_lhmPKCache.getSize()+ " }");
        } catch (SQLException e) {
		    // On an SQLException the error is logged and the cache stays empty.
		    com.valtarex.lib.debug.Trace.logError("User","Can not load data! "+e);
        }
	}
	
	// Empties both shared caches without changing dbEvent or their enabled state.
	public static void cleanUpCache(){
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}

	@Override
	public Class<? extends DbBean> getDomainClass() {
		// Reports AbstractUser.class rather than User.class as the domain class.
		return AbstractUser.class;
	}

	@Override
	public TransactionManager getTransaction() {
		// Returns the static tranz, not this bean's own transaction field.
		return tranz;
	}
    
	// Pre events disable both caches and Initialized or Post events enable them. Any other event
	// only records dbEvent. Example: between PreSnapshot and PostSnapshot, isDisabled is true, so
	// find, findAll and count go to the database.
	public static void fireDBChangeEvent(DBEventType eventName) {
		dbEvent = eventName;
		switch(eventName) { 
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
		}
	}
	public static boolean isUserInCache(long lOid) {
	    // Reads the primary-key cache directly, without the dbEvent and enabled checks the finders
	    // apply.
	    return (m_lhmPKCache.get(lOid)!=null);
    }
    public static boolean isPKCacheEnabled() {
        return ! m_lhmPKCache.isDisabled();
    }    

} // End of class
