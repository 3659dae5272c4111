/*
 * Maps one row of the units table to a JPA entity and adds data access on top of it:
 * length-checked setters, lookups of parent and child rows, and static find, findAll, count and
 * delete methods. Reads first try two shared static caches, an oid-to-bean cache and a cache from
 * query keys to oid lists. They do so only while dbEvent is Initialized and the oid cache is
 * enabled and non-empty; otherwise HQL runs through the given TransactionManager's EntityManager.
 * invalidate keeps both caches and the parents' child caches current after each insert, update or
 * delete, then notifies registered listeners. fireDBChangeEvent switches the caches off and on
 * around incremental and snapshot phases, and loadData refills them.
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
@EntityListeners(value = { ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.Units")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractUnit")
public abstract class AbstractUnit extends BaseModelBean {

    // Shared manager used by every overload that takes no TransactionManager: find(long), the
    // findAll, find and count variants without tzm, delete(long) and deleteAll(String, Object).
    // getTransaction also returns this one rather than the per-instance field.
    @Inject
    protected static TransactionManager tranz;
    // Per-bean manager used by the no-argument instance methods such as save(), delete() and the
    // child-list getters. It is @Transient, so JPA does not map it, and find, findAll and
    // invalidate fill it from GlobalInjectService whenever a bean reaches them without one.
    @Inject
    @Transient
    protected TransactionManager transaction;

    // Sentinel for "no row". An unsaved bean has this oid and unset foreign keys hold it.
    // save(tzm) persists a bean whose oid equals it and merges any other. The by-bean finders bind
    // it when given a null parent, so findAllByDomain(null) matches rows whose domain key is -1.
    public static final long OID_NULL = -1;
    // Zero means true here and -1 means false. isAccessibleByMobileDevice tests for exactly 0, and
    // bindVars turns a Boolean parameter into these same two bytes, so queries against the
    // mobile-device field compare like with like.
    private static final byte BYTE_TRUE = 0;
    private static final byte BYTE_FALSE = -1;

    // Listeners registered by addModelListener. Every change to the list happens while holding the
    // list's own monitor, and invalidate hands the list to ModelEventPropogater after each event.
    private static final ArrayList m_alListeners;
    // Set once in the static block: true only when Unit declares no instance fields of its own,
    // false as soon as one non-static field is found.
    private static final boolean POOL_BEANS;

    // Each MAX_LENGTH_* limit is enforced twice: by the matching setter and again by save(tzm),
    // which also catches values written straight into the protected fields or left there by a
    // load. A 64-character name passes; 65 characters throw IllegalArgumentException.
    public static final int MAX_LENGTH_NAME = 64;

    public static final int MAX_LENGTH_TYPE = 64;

    public static final int MAX_LENGTH_BROWSERURL = 256;

    public static final int MAX_LENGTH_IPADDRESS = 256;

    public static final int MAX_LENGTH_ACCTINFO = 64;

    public static final int MAX_LENGTH_DESCRIPTION = 64;

    public static final int MAX_LENGTH_FIRSTCONTACTNAME = 64;

    public static final int MAX_LENGTH_FIRSTCONTACTPHONE = 64;

    public static final int MAX_LENGTH_SECONDCONTACTNAME = 64;

    public static final int MAX_LENGTH_SECONDCONTACTPHONE = 64;

    public static final int MAX_LENGTH_PARTNUMBER = 64;

    public static final int MAX_LENGTH_SERIALNUMBER = 64;

    public static final int MAX_LENGTH_MODELNUMBER = 64;

    public static final int MAX_LENGTH_ASSETTAGNUMBER = 64;

    public static final int MAX_LENGTH_CUSTOM0 = 64;

    public static final int MAX_LENGTH_CUSTOM1 = 64;

    public static final int MAX_LENGTH_CUSTOM2 = 64;

    // Notes get the largest limit, 512 characters; the browser URL and IP address allow 256, and
    // every other text field here allows 64.
    public static final int MAX_LENGTH_NOTES = 512;

    public static final int MAX_LENGTH_CUSTOM3 = 64;

    public static final int MAX_LENGTH_CUSTOM4 = 64;

    public static final int MAX_LENGTH_CUSTOM5 = 64;

    public static final int MAX_LENGTH_CUSTOM6 = 64;

    public static final int MAX_LENGTH_CUSTOM7 = 64;

    public static final int MAX_LENGTH_CUSTOM8 = 64;

    public static final int MAX_LENGTH_CUSTOM9 = 64;

    // The SQL_* strings hold entity field names, which is what the HQL built by findAll, find and
    // count expects, not the column names given in the @Column annotations; SQL_NAME is m_szName
    // while its column is name.
    public static final String SQL_LASTMODIFIED = "m_lLastModified";
    // This one holds the column name oid rather than a field name; WHERE_OID spells the field
    // m_lOid out directly instead of building on it.
    public static final String SQL_OID = "oid";
    public static final String SQL_DOMAINID = "m_lDomainId";
    public static final String SQL_NAME = "m_szName";
    public static final String SQL_UNITTYPE = "m_nUnitType";
    public static final String SQL_TYPE = "m_szType";
    public static final String SQL_ICON = "m_nIcon";
    public static final String SQL_DSVIEWSERVERID = "m_lDSViewServerId";
    public static final String SQL_SITEID = "m_lSiteId";
    public static final String SQL_DEPTID = "m_lDeptId";
    public static final String SQL_LOCID = "m_lLocId";
    public static final String SQL_MIGRATIONSTATUS = "m_nMigrationStatus";
    public static final String SQL_BROWSERURL = "m_szBrowserUrl";
    public static final String SQL_IPADDRESS = "m_szIpAddress";
    public static final String SQL_TELNETPORT = "m_nTelnetPort";
    public static final String SQL_ACCTINFO = "m_szAcctInfo";
    public static final String SQL_DESCRIPTION = "m_szDescription";
    public static final String SQL_FIRSTCONTACTNAME = "m_szFirstContactName";
    public static final String SQL_FIRSTCONTACTPHONE = "m_szFirstContactPhone";
    public static final String SQL_SECONDCONTACTNAME = "m_szSecondContactName";
    public static final String SQL_SECONDCONTACTPHONE = "m_szSecondContactPhone";
    public static final String SQL_PARTNUMBER = "m_szPartNumber";
    public static final String SQL_SERIALNUMBER = "m_szSerialNumber";
    public static final String SQL_MODELNUMBER = "m_szModelNumber";
    public static final String SQL_ASSETTAGNUMBER = "m_szAssetTagNumber";
    public static final String SQL_CUSTOM0 = "m_szCustom0";
    public static final String SQL_CUSTOM1 = "m_szCustom1";
    public static final String SQL_CUSTOM2 = "m_szCustom2";
    public static final String SQL_NOTES = "m_szNotes";
    public static final String SQL_KVMPROFILEID = "m_lKvmProfileId";
    public static final String SQL_ACCESSIBLEBYMOBILEDEVICE = "m_byAccessibleByMobileDevice";
    public static final String SQL_CUSTOM3 = "m_szCustom3";
    public static final String SQL_CUSTOM4 = "m_szCustom4";
    public static final String SQL_CUSTOM5 = "m_szCustom5";
    public static final String SQL_CUSTOM6 = "m_szCustom6";
    public static final String SQL_CUSTOM7 = "m_szCustom7";
    public static final String SQL_CUSTOM8 = "m_szCustom8";
    public static final String SQL_CUSTOM9 = "m_szCustom9";

    // Each WHERE_* string is a complete condition with one positional ?, meant as the szWhere
    // argument of findAll, find, count or deleteAll with one bound value. Several can be joined
    // with AND, with oVars then an Object[] holding the values in the same order.
    public static final String WHERE_LASTMODIFIED_AFTER = SQL_LASTMODIFIED + " > ?";
    public static final String WHERE_LASTMODIFIED_BEFORE = SQL_LASTMODIFIED + " < ?";
    public static final String WHERE_LASTMODIFIED = SQL_LASTMODIFIED + " = ?";
    public static final String WHERE_OID = "m_lOid = ?";
    public static final String WHERE_DOMAIN_ID = SQL_DOMAINID + " = ?";
    // The BEFORE and AFTER strings use < and >, so on text fields they compare by the database's
    // string ordering, not by length.
    public static final String WHERE_NAME_BEFORE = SQL_NAME + " < ?";
    public static final String WHERE_NAME_AFTER = SQL_NAME + " > ?";
    // The _CASEINSENSITIVE strings carry the same " = ?" text as the plain equality strings, so
    // they match exactly as the plain forms do.
    public static final String WHERE_NAME_CASEINSENSITIVE = SQL_NAME + " = ?";
    public static final String WHERE_NAME = SQL_NAME + " = ?";
    public static final String WHERE_UNIT_TYPE_LESS_THAN = SQL_UNITTYPE + " < ?";
    public static final String WHERE_UNITTYPE_GREATER_THAN = SQL_UNITTYPE + " > ?";
    public static final String WHERE_UNITTYPE = SQL_UNITTYPE + " = ?";
    public static final String WHERE_TYPE_BEFORE = SQL_TYPE + " < ?";
    public static final String WHERE_TYPE_AFTER = SQL_TYPE + " > ?";
    public static final String WHERE_TYPE_CASEINSENSITIVE = SQL_TYPE + " = ?";
    public static final String WHERE_TYPE = SQL_TYPE + " = ?";
    public static final String WHERE_ICON_LESS_THAN = SQL_ICON + " < ?";
    public static final String WHERE_ICON_GREATER_THAN = SQL_ICON + " > ?";
    public static final String WHERE_ICON = SQL_ICON + " = ?";
    public static final String WHERE_DSVIEW_SERVER_ID = SQL_DSVIEWSERVERID + " = ?";
    public static final String WHERE_SITE_ID = SQL_SITEID + " = ?";
    public static final String WHERE_DEPT_ID = SQL_DEPTID + " = ?";
    public static final String WHERE_LOC_ID = SQL_LOCID + " = ?";
    public static final String WHERE_MIGRATION_STATUS_LESS_THAN = SQL_MIGRATIONSTATUS + " < ?";
    public static final String WHERE_MIGRATIONSTATUS_GREATER_THAN = SQL_MIGRATIONSTATUS + " > ?";
    public static final String WHERE_MIGRATIONSTATUS = SQL_MIGRATIONSTATUS + " = ?";
    public static final String WHERE_BROWSER_URL_BEFORE = SQL_BROWSERURL + " < ?";
    public static final String WHERE_BROWSERURL_AFTER = SQL_BROWSERURL + " > ?";
    public static final String WHERE_BROWSERURL_CASEINSENSITIVE = SQL_BROWSERURL + " = ?";
    public static final String WHERE_BROWSERURL = SQL_BROWSERURL + " = ?";
    public static final String WHERE_IP_ADDRESS_BEFORE = SQL_IPADDRESS + " < ?";
    public static final String WHERE_IPADDRESS_AFTER = SQL_IPADDRESS + " > ?";
    public static final String WHERE_IPADDRESS_CASEINSENSITIVE = SQL_IPADDRESS + " = ?";
    public static final String WHERE_IPADDRESS = SQL_IPADDRESS + " = ?";
    public static final String WHERE_TELNET_PORT_LESS_THAN = SQL_TELNETPORT + " < ?";
    public static final String WHERE_TELNETPORT_GREATER_THAN = SQL_TELNETPORT + " > ?";
    public static final String WHERE_TELNETPORT = SQL_TELNETPORT + " = ?";
    public static final String WHERE_ACCT_INFO_BEFORE = SQL_ACCTINFO + " < ?";
    public static final String WHERE_ACCTINFO_AFTER = SQL_ACCTINFO + " > ?";
    public static final String WHERE_ACCTINFO_CASEINSENSITIVE = SQL_ACCTINFO + " = ?";
    public static final String WHERE_ACCTINFO = SQL_ACCTINFO + " = ?";
    public static final String WHERE_DESCRIPTION_BEFORE = SQL_DESCRIPTION + " < ?";
    public static final String WHERE_DESCRIPTION_AFTER = SQL_DESCRIPTION + " > ?";
    public static final String WHERE_DESCRIPTION_CASEINSENSITIVE = SQL_DESCRIPTION + " = ?";
    public static final String WHERE_DESCRIPTION = SQL_DESCRIPTION + " = ?";
    public static final String WHERE_FIRST_CONTACT_NAME_BEFORE = SQL_FIRSTCONTACTNAME + " < ?";
    public static final String WHERE_FIRSTCONTACTNAME_AFTER = SQL_FIRSTCONTACTNAME + " > ?";
    public static final String WHERE_FIRSTCONTACTNAME_CASEINSENSITIVE = SQL_FIRSTCONTACTNAME
            + " = ?";
    public static final String WHERE_FIRSTCONTACTNAME = SQL_FIRSTCONTACTNAME + " = ?";
    public static final String WHERE_FIRST_CONTACT_PHONE_BEFORE = SQL_FIRSTCONTACTPHONE + " < ?";
    public static final String WHERE_FIRSTCONTACTPHONE_AFTER = SQL_FIRSTCONTACTPHONE + " > ?";
    public static final String WHERE_FIRSTCONTACTPHONE_CASEINSENSITIVE = SQL_FIRSTCONTACTPHONE
            + " = ?";
    public static final String WHERE_FIRSTCONTACTPHONE = SQL_FIRSTCONTACTPHONE + " = ?";
    public static final String WHERE_SECOND_CONTACT_NAME_BEFORE = SQL_SECONDCONTACTNAME + " < ?";
    public static final String WHERE_SECONDCONTACTNAME_AFTER = SQL_SECONDCONTACTNAME + " > ?";
    public static final String WHERE_SECONDCONTACTNAME_CASEINSENSITIVE = SQL_SECONDCONTACTNAME
            + " = ?";
    public static final String WHERE_SECONDCONTACTNAME = SQL_SECONDCONTACTNAME + " = ?";
    public static final String WHERE_SECOND_CONTACT_PHONE_BEFORE = SQL_SECONDCONTACTPHONE + " < ?";
    public static final String WHERE_SECONDCONTACTPHONE_AFTER = SQL_SECONDCONTACTPHONE + " > ?";
    public static final String WHERE_SECONDCONTACTPHONE_CASEINSENSITIVE = SQL_SECONDCONTACTPHONE
            + " = ?";
    public static final String WHERE_SECONDCONTACTPHONE = SQL_SECONDCONTACTPHONE + " = ?";
    public static final String WHERE_PART_NUMBER_BEFORE = SQL_PARTNUMBER + " < ?";
    public static final String WHERE_PARTNUMBER_AFTER = SQL_PARTNUMBER + " > ?";
    public static final String WHERE_PARTNUMBER_CASEINSENSITIVE = SQL_PARTNUMBER + " = ?";
    public static final String WHERE_PARTNUMBER = SQL_PARTNUMBER + " = ?";
    public static final String WHERE_SERIAL_NUMBER_BEFORE = SQL_SERIALNUMBER + " < ?";
    public static final String WHERE_SERIALNUMBER_AFTER = SQL_SERIALNUMBER + " > ?";
    public static final String WHERE_SERIALNUMBER_CASEINSENSITIVE = SQL_SERIALNUMBER + " = ?";
    public static final String WHERE_SERIALNUMBER = SQL_SERIALNUMBER + " = ?";
    public static final String WHERE_MODEL_NUMBER_BEFORE = SQL_MODELNUMBER + " < ?";
    public static final String WHERE_MODELNUMBER_AFTER = SQL_MODELNUMBER + " > ?";
    public static final String WHERE_MODELNUMBER_CASEINSENSITIVE = SQL_MODELNUMBER + " = ?";
    public static final String WHERE_MODELNUMBER = SQL_MODELNUMBER + " = ?";
    public static final String WHERE_ASSET_TAG_NUMBER_BEFORE = SQL_ASSETTAGNUMBER + " < ?";
    public static final String WHERE_ASSETTAGNUMBER_AFTER = SQL_ASSETTAGNUMBER + " > ?";
    public static final String WHERE_ASSETTAGNUMBER_CASEINSENSITIVE = SQL_ASSETTAGNUMBER + " = ?";
    public static final String WHERE_ASSETTAGNUMBER = SQL_ASSETTAGNUMBER + " = ?";
    public static final String WHERE_CUSTOM_0_BEFORE = SQL_CUSTOM0 + " < ?";
    public static final String WHERE_CUSTOM0_AFTER = SQL_CUSTOM0 + " > ?";
    public static final String WHERE_CUSTOM0_CASEINSENSITIVE = SQL_CUSTOM0 + " = ?";
    public static final String WHERE_CUSTOM0 = SQL_CUSTOM0 + " = ?";
    public static final String WHERE_CUSTOM_1_BEFORE = SQL_CUSTOM1 + " < ?";
    public static final String WHERE_CUSTOM1_AFTER = SQL_CUSTOM1 + " > ?";
    public static final String WHERE_CUSTOM1_CASEINSENSITIVE = SQL_CUSTOM1 + " = ?";
    public static final String WHERE_CUSTOM1 = SQL_CUSTOM1 + " = ?";
    public static final String WHERE_CUSTOM_2_BEFORE = SQL_CUSTOM2 + " < ?";
    public static final String WHERE_CUSTOM2_AFTER = SQL_CUSTOM2 + " > ?";
    public static final String WHERE_CUSTOM2_CASEINSENSITIVE = SQL_CUSTOM2 + " = ?";
    public static final String WHERE_CUSTOM2 = SQL_CUSTOM2 + " = ?";
    public static final String WHERE_NOTES_BEFORE = SQL_NOTES + " < ?";
    public static final String WHERE_NOTES_AFTER = SQL_NOTES + " > ?";
    public static final String WHERE_NOTES_CASEINSENSITIVE = SQL_NOTES + " = ?";
    public static final String WHERE_NOTES = SQL_NOTES + " = ?";
    public static final String WHERE_KVM_PROFILE_ID = SQL_KVMPROFILEID + " = ?";
    public static final String WHERE_ACCESSIBLE_BY_MOBILE_DEVICE = SQL_ACCESSIBLEBYMOBILEDEVICE
            + " = ?";
    public static final String WHERE_CUSTOM_3_BEFORE = SQL_CUSTOM3 + " < ?";
    public static final String WHERE_CUSTOM3_AFTER = SQL_CUSTOM3 + " > ?";
    public static final String WHERE_CUSTOM3_CASEINSENSITIVE = SQL_CUSTOM3 + " = ?";
    public static final String WHERE_CUSTOM3 = SQL_CUSTOM3 + " = ?";
    public static final String WHERE_CUSTOM_4_BEFORE = SQL_CUSTOM4 + " < ?";
    public static final String WHERE_CUSTOM4_AFTER = SQL_CUSTOM4 + " > ?";
    public static final String WHERE_CUSTOM4_CASEINSENSITIVE = SQL_CUSTOM4 + " = ?";
    public static final String WHERE_CUSTOM4 = SQL_CUSTOM4 + " = ?";
    public static final String WHERE_CUSTOM_5_BEFORE = SQL_CUSTOM5 + " < ?";
    public static final String WHERE_CUSTOM5_AFTER = SQL_CUSTOM5 + " > ?";
    public static final String WHERE_CUSTOM5_CASEINSENSITIVE = SQL_CUSTOM5 + " = ?";
    public static final String WHERE_CUSTOM5 = SQL_CUSTOM5 + " = ?";
    public static final String WHERE_CUSTOM_6_BEFORE = SQL_CUSTOM6 + " < ?";
    public static final String WHERE_CUSTOM6_AFTER = SQL_CUSTOM6 + " > ?";
    public static final String WHERE_CUSTOM6_CASEINSENSITIVE = SQL_CUSTOM6 + " = ?";
    public static final String WHERE_CUSTOM6 = SQL_CUSTOM6 + " = ?";
    public static final String WHERE_CUSTOM_7_BEFORE = SQL_CUSTOM7 + " < ?";
    public static final String WHERE_CUSTOM7_AFTER = SQL_CUSTOM7 + " > ?";
    public static final String WHERE_CUSTOM7_CASEINSENSITIVE = SQL_CUSTOM7 + " = ?";
    public static final String WHERE_CUSTOM7 = SQL_CUSTOM7 + " = ?";
    public static final String WHERE_CUSTOM_8_BEFORE = SQL_CUSTOM8 + " < ?";
    public static final String WHERE_CUSTOM8_AFTER = SQL_CUSTOM8 + " > ?";
    public static final String WHERE_CUSTOM8_CASEINSENSITIVE = SQL_CUSTOM8 + " = ?";
    public static final String WHERE_CUSTOM8 = SQL_CUSTOM8 + " = ?";
    public static final String WHERE_CUSTOM_9_BEFORE = SQL_CUSTOM9 + " < ?";
    public static final String WHERE_CUSTOM9_AFTER = SQL_CUSTOM9 + " > ?";
    public static final String WHERE_CUSTOM9_CASEINSENSITIVE = SQL_CUSTOM9 + " = ?";
    public static final String WHERE_CUSTOM9 = SQL_CUSTOM9 + " = ?";

    // Oid-to-bean cache shared by the whole class under the name Unit. invalidate and loadData
    // fill it; the finders and the invalidateCachedRFK* methods read it. Finders hand out trueCopy
    // results rather than the beans held here.
    private static DSViewLinkedCacheV2<Long, Unit> m_lhmPKCache;
    // Maps a FindKey, built from a where clause, its values and a filter, to the oids that
    // matched. An entry only helps while every listed oid is still in m_lhmPKCache, because
    // findAll resolves each oid through that cache.
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    // Single-element holder for the certificate found by getCertificate. The invalidator resets
    // only the flag below, so a hit needs both the flag set and a non-null element; a lookup that
    // found nothing is repeated on the next call.
    @Transient
    private volatile Certificate[] m_oRFKCacheCertificate = new Certificate[1];

    // Set by getCertificate after each lookup and cleared by invalidateCachedRFKCertificate.
    @Transient
    private volatile boolean m_bRFKCacheCertificate = false;

    // Each m_lRFKCache* field is one slot holding copies of a child list. The getters read a slot
    // only when it holds a non-empty list, so a null or empty slot counts as a miss. The
    // invalidateCachedRFK* methods null the slot on the bean held in m_lhmPKCache.
    @Transient
    private volatile List[] m_lRFKCacheUnitGroupMappings = new List[1];

    @Transient
    private volatile List[] m_lRFKCacheHiddenUnitMapping = new List[1];

    @Transient
    private volatile List[] m_lRFKCacheLicensesForUnit = new List[1];

    @Transient
    private volatile List[] m_lRFKCacheServices = new List[1];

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
    private volatile List[] m_lRFKCacheTargetSideUnitId = new List[1];

    @Transient
    private volatile List[] m_lRFKCacheUserSideUnitId = new List[1];

    @Transient
    private volatile List[] m_lRFKCacheTargetSideUnitMappings = new List[1];

    @Transient
    private volatile List[] m_lRFKCacheUserSideUnitMappings = new List[1];

    @Transient
    private volatile List[] m_lRFKCacheUnitCategoryMappings = new List[1];

    // The generator draws new oids from the named sequence when persist runs. Its unsaved-value of
    // -1 matches OID_NULL, so a bean still holding OID_NULL counts as new.
    @Id
    @GeneratedValue(generator = "dsviewSequenceGenerator")
    @GenericGenerator(name = "dsviewSequenceGenerator", strategy = "com.valtarex.dsview.common.DSViewSequenceGenerator", parameters = {
            @Parameter(name = "sequence", value = "AVOCENTDATABASE.oid_seq"),
            @Parameter(name = "unsaved-value", value = "-1") })
    @Column(name = "oid")
    protected long m_lOid = OID_NULL;

    // Epoch milliseconds, set when the bean is built and again by save(tzm) just before a merge;
    // getLastModified wraps it in a Date.
    @Column(name = "timestamp")
    protected long m_lLastModified = System.currentTimeMillis();

    // Foreign keys and numbers are boxed so JPA can load a NULL column; populateBean then replaces
    // such a null with -1. Comparisons with OID_NULL, as in save(tzm), unbox the value.
    @Column(name = "domain_id")
    protected Long m_lDomainId = OID_NULL;

    @Column(name = "name")
    protected String m_szName = null;

    @Column(name = "unit_type")
    protected Integer m_nUnitType = -1;

    @Column(name = "type")
    protected String m_szType = null;

    @Column(name = "icon")
    protected Integer m_nIcon = -1;

    @Column(name = "DSView_server_id")
    protected Long m_lDSViewServerId = OID_NULL;

    @Column(name = "site_id")
    protected Long m_lSiteId = OID_NULL;

    @Column(name = "dept_id")
    protected Long m_lDeptId = OID_NULL;

    @Column(name = "loc_id")
    protected Long m_lLocId = OID_NULL;

    @Column(name = "migration_status")
    protected Integer m_nMigrationStatus = -1;

    @Column(name = "browser_url")
    protected String m_szBrowserUrl = null;

    @Column(name = "ip_address")
    protected String m_szIpAddress = null;

    @Column(name = "telnet_port")
    protected Integer m_nTelnetPort = -1;

    @Column(name = "acct_info")
    protected String m_szAcctInfo = null;

    @Column(name = "description")
    protected String m_szDescription = null;

    @Column(name = "first_contact_name")
    protected String m_szFirstContactName = null;

    @Column(name = "first_contact_phone")
    protected String m_szFirstContactPhone = null;

    @Column(name = "second_contact_name")
    protected String m_szSecondContactName = null;

    @Column(name = "second_contact_phone")
    protected String m_szSecondContactPhone = null;

    @Column(name = "part_number")
    protected String m_szPartNumber = null;

    @Column(name = "serial_number")
    protected String m_szSerialNumber = null;

    @Column(name = "model_number")
    protected String m_szModelNumber = null;

    @Column(name = "asset_tag_number")
    protected String m_szAssetTagNumber = null;

    @Column(name = "custom_0")
    protected String m_szCustom0 = null;

    @Column(name = "custom_1")
    protected String m_szCustom1 = null;

    @Column(name = "custom_2")
    protected String m_szCustom2 = null;

    @Column(name = "notes")
    protected String m_szNotes = null;

    @Column(name = "kvm_profile_id")
    protected Long m_lKvmProfileId = OID_NULL;

    // Starts as BYTE_FALSE, so a new bean reads as not accessible by mobile device until the
    // setter is called with true.
    @Column(name = "accessible_by_mobile_device")
    protected Byte m_byAccessibleByMobileDevice = BYTE_FALSE;

    @Column(name = "custom_3")
    protected String m_szCustom3 = null;

    @Column(name = "custom_4")
    protected String m_szCustom4 = null;

    @Column(name = "custom_5")
    protected String m_szCustom5 = null;

    @Column(name = "custom_6")
    protected String m_szCustom6 = null;

    @Column(name = "custom_7")
    protected String m_szCustom7 = null;

    @Column(name = "custom_8")
    protected String m_szCustom8 = null;

    @Column(name = "custom_9")
    protected String m_szCustom9 = null;

    // Codes a Filter returns for each candidate bean. KEEP adds the bean to the result and SKIP
    // leaves it out; CONTINUE moves on to the next row and STOP ends the scan. findAll acts on all
    // four; find takes the first bean not skipped and returns null on FILTER_SKIP_STOP.
    public static final int FILTER_KEEP_CONTINUE = 0;
    public static final int FILTER_KEEP_STOP = 1;
    public static final int FILTER_SKIP_CONTINUE = 2;
    public static final int FILTER_SKIP_STOP = 3;

    static {
        // Runs once when the class loads. It registers this class with ModelEventManager and
        // creates the listener list, which is final and so must be assigned here. It then derives
        // POOL_BEANS from Unit's fields and creates both caches on the ehcache CacheManager
        // singleton under the names Unit and Unit.FindKey.
        ModelEventManager.getInstance().addModelListener(AbstractUnit.class);
        m_alListeners = new ArrayList();
        boolean bPool = true;
        // Only fields declared by Unit itself are examined, not inherited ones; a Unit with a
        // single instance field already gives bPool false.
        Field[] fields = Unit.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (!Modifier.isStatic(fields[i].getModifiers())) bPool = false;
        }
        POOL_BEANS = bPool;
        m_lhmPKCache = new DSViewLinkedCacheV2<Long, Unit>("Unit", CacheManager.getInstance());
        m_lhmFindCache = new DSViewLinkedCacheFindKey<FindKey, List<Long>>("Unit.FindKey",
                CacheManager.getInstance());
    }

    public long getOid() {
        return m_lOid;
    }

    public void setOid(long lOid) {
        m_lOid = lOid;
    }

    // Builds a new Date on every call, so changing the returned Date leaves the bean untouched.
    public Date getLastModified() {
        return new Date(m_lLastModified);
    }

    public long getDomainId() {
        return m_lDomainId;
    }

    // Unlike the site, department, location and KVM profile setters, this one refuses OID_NULL, so
    // the domain key cannot be cleared through it. save(tzm) separately rejects a bean whose
    // domain key was never set.
    public void setDomainId(long lDomainId) {
        if (lDomainId == OID_NULL)
            throw new IllegalArgumentException("DomainId cannot be OID_NULL.");
        m_lDomainId = lDomainId;
    }

    public String getName() {
        return m_szName;
    }

    // Name is required: null throws, and so does anything longer than MAX_LENGTH_NAME. "a" and a
    // 64-character string are accepted; 65 characters throw IllegalArgumentException.
    public void setName(String szName) {
        if (szName == null) throw new IllegalArgumentException("Name cannot be null.");
        if (szName != null && szName.length() > MAX_LENGTH_NAME)
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME
                    + " characters long.");
        m_szName = szName;
    }

    public int getUnitType() {
        return m_nUnitType;
    }

    public void setUnitType(int nUnitType) {
        m_nUnitType = nUnitType;
    }

    public String getType() {
        return m_szType;
    }

    // Type is optional: null skips the length check and is stored as is.
    public void setType(String szType) {
        if (szType != null && szType.length() > MAX_LENGTH_TYPE)
            throw new IllegalArgumentException("Type too long. May only be " + MAX_LENGTH_TYPE
                    + " characters long.");
        m_szType = szType;
    }

    public int getIcon() {
        return m_nIcon;
    }

    public void setIcon(int nIcon) {
        m_nIcon = nIcon;
    }

    public long getDSViewServerId() {
        return m_lDSViewServerId;
    }

    // Like setDomainId, this refuses OID_NULL; save(tzm) also throws while this key is still
    // OID_NULL.
    public void setDSViewServerId(long lDSViewServerId) {
        if (lDSViewServerId == OID_NULL)
            throw new IllegalArgumentException("DSViewServerId cannot be OID_NULL.");
        m_lDSViewServerId = lDSViewServerId;
    }

    public long getSiteId() {
        return m_lSiteId;
    }

    // Takes any value, OID_NULL included, with no check that the site exists; setSite(SiteLocDept)
    // is the form that refuses an unsaved bean.
    public void setSiteId(long lSiteId) {
        m_lSiteId = lSiteId;
    }

    public long getDeptId() {
        return m_lDeptId;
    }

    public void setDeptId(long lDeptId) {
        m_lDeptId = lDeptId;
    }

    public long getLocId() {
        return m_lLocId;
    }

    public void setLocId(long lLocId) {
        m_lLocId = lLocId;
    }

    public int getMigrationStatus() {
        return m_nMigrationStatus;
    }

    // Any int is stored. -1 is the default, and it is also what a NULL column becomes in
    // populateBean and generateBean.
    public void setMigrationStatus(int nMigrationStatus) {
        m_nMigrationStatus = nMigrationStatus;
    }

    public String getBrowserUrl() {
        return m_szBrowserUrl;
    }

    public void setBrowserUrl(String szBrowserUrl) {
        if (szBrowserUrl != null && szBrowserUrl.length() > MAX_LENGTH_BROWSERURL)
            throw new IllegalArgumentException("BrowserUrl too long. May only be "
                    + MAX_LENGTH_BROWSERURL + " characters long.");
        m_szBrowserUrl = szBrowserUrl;
    }

    public String getIpAddress() {
        return m_szIpAddress;
    }

    public void setIpAddress(String szIpAddress) {
        if (szIpAddress != null && szIpAddress.length() > MAX_LENGTH_IPADDRESS)
            throw new IllegalArgumentException("IpAddress too long. May only be "
                    + MAX_LENGTH_IPADDRESS + " characters long.");
        m_szIpAddress = szIpAddress;
    }

    public int getTelnetPort() {
        return m_nTelnetPort;
    }

    // No range check is made on the port; -1 stands for unset, as with the other numeric fields.
    public void setTelnetPort(int nTelnetPort) {
        m_nTelnetPort = nTelnetPort;
    }

    public String getAcctInfo() {
        return m_szAcctInfo;
    }

    public void setAcctInfo(String szAcctInfo) {
        if (szAcctInfo != null && szAcctInfo.length() > MAX_LENGTH_ACCTINFO)
            throw new IllegalArgumentException("AcctInfo too long. May only be "
                    + MAX_LENGTH_ACCTINFO + " characters long.");
        m_szAcctInfo = szAcctInfo;
    }

    public String getDescription() {
        return m_szDescription;
    }

    public void setDescription(String szDescription) {
        if (szDescription != null && szDescription.length() > MAX_LENGTH_DESCRIPTION)
            throw new IllegalArgumentException("Description too long. May only be "
                    + MAX_LENGTH_DESCRIPTION + " characters long.");
        m_szDescription = szDescription;
    }

    public String getFirstContactName() {
        return m_szFirstContactName;
    }

    public void setFirstContactName(String szFirstContactName) {
        if (szFirstContactName != null && szFirstContactName.length() > MAX_LENGTH_FIRSTCONTACTNAME)
            throw new IllegalArgumentException("FirstContactName too long. May only be "
                    + MAX_LENGTH_FIRSTCONTACTNAME + " characters long.");
        m_szFirstContactName = szFirstContactName;
    }

    public String getFirstContactPhone() {
        return m_szFirstContactPhone;
    }

    public void setFirstContactPhone(String szFirstContactPhone) {
        if (szFirstContactPhone != null
                && szFirstContactPhone.length() > MAX_LENGTH_FIRSTCONTACTPHONE)
            throw new IllegalArgumentException("FirstContactPhone too long. May only be "
                    + MAX_LENGTH_FIRSTCONTACTPHONE + " characters long.");
        m_szFirstContactPhone = szFirstContactPhone;
    }

    public String getSecondContactName() {
        return m_szSecondContactName;
    }

    public void setSecondContactName(String szSecondContactName) {
        if (szSecondContactName != null
                && szSecondContactName.length() > MAX_LENGTH_SECONDCONTACTNAME)
            throw new IllegalArgumentException("SecondContactName too long. May only be "
                    + MAX_LENGTH_SECONDCONTACTNAME + " characters long.");
        m_szSecondContactName = szSecondContactName;
    }

    public String getSecondContactPhone() {
        return m_szSecondContactPhone;
    }

    public void setSecondContactPhone(String szSecondContactPhone) {
        if (szSecondContactPhone != null
                && szSecondContactPhone.length() > MAX_LENGTH_SECONDCONTACTPHONE)
            throw new IllegalArgumentException("SecondContactPhone too long. May only be "
                    + MAX_LENGTH_SECONDCONTACTPHONE + " characters long.");
        m_szSecondContactPhone = szSecondContactPhone;
    }

    public String getPartNumber() {
        return m_szPartNumber;
    }

    public void setPartNumber(String szPartNumber) {
        if (szPartNumber != null && szPartNumber.length() > MAX_LENGTH_PARTNUMBER)
            throw new IllegalArgumentException("PartNumber too long. May only be "
                    + MAX_LENGTH_PARTNUMBER + " characters long.");
        m_szPartNumber = szPartNumber;
    }

    public String getSerialNumber() {
        return m_szSerialNumber;
    }

    public void setSerialNumber(String szSerialNumber) {
        if (szSerialNumber != null && szSerialNumber.length() > MAX_LENGTH_SERIALNUMBER)
            throw new IllegalArgumentException("SerialNumber too long. May only be "
                    + MAX_LENGTH_SERIALNUMBER + " characters long.");
        m_szSerialNumber = szSerialNumber;
    }

    public String getModelNumber() {
        return m_szModelNumber;
    }

    public void setModelNumber(String szModelNumber) {
        if (szModelNumber != null && szModelNumber.length() > MAX_LENGTH_MODELNUMBER)
            throw new IllegalArgumentException("ModelNumber too long. May only be "
                    + MAX_LENGTH_MODELNUMBER + " characters long.");
        m_szModelNumber = szModelNumber;
    }

    public String getAssetTagNumber() {
        return m_szAssetTagNumber;
    }

    public void setAssetTagNumber(String szAssetTagNumber) {
        if (szAssetTagNumber != null && szAssetTagNumber.length() > MAX_LENGTH_ASSETTAGNUMBER)
            throw new IllegalArgumentException("AssetTagNumber too long. May only be "
                    + MAX_LENGTH_ASSETTAGNUMBER + " characters long.");
        m_szAssetTagNumber = szAssetTagNumber;
    }

    public String getCustom0() {
        return m_szCustom0;
    }

    public void setCustom0(String szCustom0) {
        if (szCustom0 != null && szCustom0.length() > MAX_LENGTH_CUSTOM0)
            throw new IllegalArgumentException("Custom0 too long. May only be " + MAX_LENGTH_CUSTOM0
                    + " characters long.");
        m_szCustom0 = szCustom0;
    }

    public String getCustom1() {
        return m_szCustom1;
    }

    public void setCustom1(String szCustom1) {
        if (szCustom1 != null && szCustom1.length() > MAX_LENGTH_CUSTOM1)
            throw new IllegalArgumentException("Custom1 too long. May only be " + MAX_LENGTH_CUSTOM1
                    + " characters long.");
        m_szCustom1 = szCustom1;
    }

    public String getCustom2() {
        return m_szCustom2;
    }

    public void setCustom2(String szCustom2) {
        if (szCustom2 != null && szCustom2.length() > MAX_LENGTH_CUSTOM2)
            throw new IllegalArgumentException("Custom2 too long. May only be " + MAX_LENGTH_CUSTOM2
                    + " characters long.");
        m_szCustom2 = szCustom2;
    }

    public String getNotes() {
        return m_szNotes;
    }

    public void setNotes(String szNotes) {
        if (szNotes != null && szNotes.length() > MAX_LENGTH_NOTES)
            throw new IllegalArgumentException("Notes too long. May only be " + MAX_LENGTH_NOTES
                    + " characters long.");
        m_szNotes = szNotes;
    }

    public long getKvmProfileId() {
        return m_lKvmProfileId;
    }

    public void setKvmProfileId(long lKvmProfileId) {
        m_lKvmProfileId = lKvmProfileId;
    }

    // True only when the stored byte equals BYTE_TRUE (0). BYTE_FALSE, the -1 that populateBean
    // and generateBean put in place of a NULL column, and any other value all read false.
    public boolean isAccessibleByMobileDevice() {
        return m_byAccessibleByMobileDevice.byteValue() == BYTE_TRUE;
    }

    // Stores BYTE_TRUE for true and BYTE_FALSE for false, never any other byte.
    public void setAccessibleByMobileDevice(final boolean bAccessibleByMobileDevice) {
        m_byAccessibleByMobileDevice = bAccessibleByMobileDevice ? BYTE_TRUE : BYTE_FALSE;
    }

    public String getCustom3() {
        return m_szCustom3;
    }

    public void setCustom3(String szCustom3) {
        if (szCustom3 != null && szCustom3.length() > MAX_LENGTH_CUSTOM3)
            throw new IllegalArgumentException("Custom3 too long. May only be " + MAX_LENGTH_CUSTOM3
                    + " characters long.");
        m_szCustom3 = szCustom3;
    }

    public String getCustom4() {
        return m_szCustom4;
    }

    public void setCustom4(String szCustom4) {
        if (szCustom4 != null && szCustom4.length() > MAX_LENGTH_CUSTOM4)
            throw new IllegalArgumentException("Custom4 too long. May only be " + MAX_LENGTH_CUSTOM4
                    + " characters long.");
        m_szCustom4 = szCustom4;
    }

    public String getCustom5() {
        return m_szCustom5;
    }

    public void setCustom5(String szCustom5) {
        if (szCustom5 != null && szCustom5.length() > MAX_LENGTH_CUSTOM5)
            throw new IllegalArgumentException("Custom5 too long. May only be " + MAX_LENGTH_CUSTOM5
                    + " characters long.");
        m_szCustom5 = szCustom5;
    }

    public String getCustom6() {
        return m_szCustom6;
    }

    public void setCustom6(String szCustom6) {
        if (szCustom6 != null && szCustom6.length() > MAX_LENGTH_CUSTOM6)
            throw new IllegalArgumentException("Custom6 too long. May only be " + MAX_LENGTH_CUSTOM6
                    + " characters long.");
        m_szCustom6 = szCustom6;
    }

    public String getCustom7() {
        return m_szCustom7;
    }

    public void setCustom7(String szCustom7) {
        if (szCustom7 != null && szCustom7.length() > MAX_LENGTH_CUSTOM7)
            throw new IllegalArgumentException("Custom7 too long. May only be " + MAX_LENGTH_CUSTOM7
                    + " characters long.");
        m_szCustom7 = szCustom7;
    }

    public String getCustom8() {
        return m_szCustom8;
    }

    public void setCustom8(String szCustom8) {
        if (szCustom8 != null && szCustom8.length() > MAX_LENGTH_CUSTOM8)
            throw new IllegalArgumentException("Custom8 too long. May only be " + MAX_LENGTH_CUSTOM8
                    + " characters long.");
        m_szCustom8 = szCustom8;
    }

    public String getCustom9() {
        return m_szCustom9;
    }

    public void setCustom9(String szCustom9) {
        if (szCustom9 != null && szCustom9.length() > MAX_LENGTH_CUSTOM9)
            throw new IllegalArgumentException("Custom9 too long. May only be " + MAX_LENGTH_CUSTOM9
                    + " characters long.");
        m_szCustom9 = szCustom9;
    }

    // Resolves the stored domain key through Domain.find on the given manager; the no-argument
    // form below relies on the lookup Domain.find does without one. Neither form keeps the parent
    // on this bean.
    public Domain getDomain(TransactionManager tzm) throws SQLException {
        return Domain.find(tzm, m_lDomainId.longValue());
    }

    public Domain getDomain() throws SQLException {
        return Domain.find(m_lDomainId.longValue());
    }

    // Takes the key from a Domain bean. Null throws at once, so past the first check only an
    // unsaved Domain, whose oid is -1, is refused; the stored key is the bean's oid.
    public void setDomain(Domain dbBean) {
        if (dbBean == null) throw new IllegalArgumentException("Domain cannot be null.");
        long lOid = dbBean == null ? -1L : dbBean.getOid();
        if (dbBean != null && lOid == -1L) {
            throw new IllegalArgumentException(
                    "Domain must exist in the database to be assigned as a foreign key");
        }
        m_lDomainId = lOid;
    }

    // Same pattern as getDomain, for the key held in m_lDSViewServerId.
    public DSViewServer getDSViewServer(TransactionManager tzm) throws SQLException {
        return DSViewServer.find(tzm, m_lDSViewServerId.longValue());
    }

    public DSViewServer getDSViewServer() throws SQLException {
        return DSViewServer.find(m_lDSViewServerId.longValue());
    }

    // Same rules as setDomain: null and an unsaved bean both throw, so this key can only be set to
    // a saved row's oid.
    public void setDSViewServer(DSViewServer dbBean) {
        if (dbBean == null)
            throw new IllegalArgumentException("DSViewServer cannot be null.");
        long lOid = dbBean == null ? -1L : dbBean.getOid();
        if (dbBean != null && lOid == -1L) {
            throw new IllegalArgumentException(
                    "DSViewServer must exist in the database to be assigned as a foreign key");
        }
        m_lDSViewServerId = lOid;
    }

    // Site, department and location all point at SiteLocDept rows, each through its own key field.
    public SiteLocDept getSite(TransactionManager tzm) throws SQLException {
        return SiteLocDept.find(tzm, m_lSiteId.longValue());
    }

    public SiteLocDept getSite() throws SQLException {
        return SiteLocDept.find(m_lSiteId.longValue());
    }

    // Null is allowed here and clears the key to -1, so setSite(null) leaves m_lSiteId at -1. Only
    // a bean that has not been saved throws.
    public void setSite(SiteLocDept dbBean) {
        long lOid = dbBean == null ? -1L : dbBean.getOid();
        if (dbBean != null && lOid == -1L) {
            throw new IllegalArgumentException(
                    "SiteLocDept must exist in the database to be assigned as a foreign key");
        }
        m_lSiteId = lOid;
    }

    public SiteLocDept getDept(TransactionManager tzm) throws SQLException {
        return SiteLocDept.find(tzm, m_lDeptId.longValue());
    }

    public SiteLocDept getDept() throws SQLException {
        return SiteLocDept.find(m_lDeptId.longValue());
    }

    // Same rules as setSite, for the department key.
    public void setDept(SiteLocDept dbBean) {
        long lOid = dbBean == null ? -1L : dbBean.getOid();
        if (dbBean != null && lOid == -1L) {
            throw new IllegalArgumentException(
                    "SiteLocDept must exist in the database to be assigned as a foreign key");
        }
        m_lDeptId = lOid;
    }

    public SiteLocDept getLoc(TransactionManager tzm) throws SQLException {
        return SiteLocDept.find(tzm, m_lLocId.longValue());
    }

    public SiteLocDept getLoc() throws SQLException {
        return SiteLocDept.find(m_lLocId.longValue());
    }

    // Same rules as setSite, for the location key.
    public void setLoc(SiteLocDept dbBean) {
        long lOid = dbBean == null ? -1L : dbBean.getOid();
        if (dbBean != null && lOid == -1L) {
            throw new IllegalArgumentException(
                    "SiteLocDept must exist in the database to be assigned as a foreign key");
        }
        m_lLocId = lOid;
    }

    // Resolves the KVM profile key through KVMProfile.find with the given manager.
    public KVMProfile getKvmProfile(TransactionManager tzm) throws SQLException {
        return KVMProfile.find(tzm, m_lKvmProfileId.longValue());
    }

    public KVMProfile getKvmProfile() throws SQLException {
        return KVMProfile.find(m_lKvmProfileId.longValue());
    }

    // Same rules as setSite: null clears the key to -1 and an unsaved profile throws.
    public void setKvmProfile(KVMProfile dbBean) {
        long lOid = dbBean == null ? -1L : dbBean.getOid();
        if (dbBean != null && lOid == -1L) {
            throw new IllegalArgumentException(
                    "KVMProfile must exist in the database to be assigned as a foreign key");
        }
        m_lKvmProfileId = lOid;
    }

    // Every no-argument relation getter follows this pattern. It calls the TransactionManager form
    // with this bean's transaction field and rethrows an SQLException unchanged. Any other
    // exception is wrapped in a new SQLException whose message names the method and whose cause is
    // the original.
    public Certificate getCertificate() throws SQLException {
        try {
            return getCertificate(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getCertificate: " + ex.getMessage(), ex);
        }
    }

    // A hit returns the stored Certificate instance itself. A miss queries by owner id equal to
    // this oid, stores the bean found (possibly null) and sets the flag. It then returns a
    // trueCopy of that bean, or null when nothing matched.
    public Certificate getCertificate(TransactionManager tzm) throws SQLException {
        if (m_bRFKCacheCertificate && m_oRFKCacheCertificate[0] != null)
            return m_oRFKCacheCertificate[0];

        Certificate dbBean = Certificate.find(tzm, "m_lOwnerId = ?", new Long(m_lOid));
        m_oRFKCacheCertificate[0] = dbBean;
        m_bRFKCacheCertificate = true;

        return dbBean == null ? null : dbBean.trueCopy();
    }

    public List getUnitGroupMappings() throws SQLException {
        try {
            return getUnitGroupMappings(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getUnitGroupMappings: " + ex.getMessage(), ex);
        }
    }

    // A hit returns a new list of trueCopy clones of the cached rows. A miss queries by unit id
    // and caches copies only when there are 16 rows or more. With 10 rows every call queries
    // again; with 20 rows the next call is served from the slot.
    public List getUnitGroupMappings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUnitGroupMappings[0] != null && !m_lRFKCacheUnitGroupMappings[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheUnitGroupMappings[0].size());
            Iterator it = m_lRFKCacheUnitGroupMappings[0].iterator();
            while (it.hasNext()) {
                UnitGroupMapping udpg = (UnitGroupMapping) it.next();
                nl.add(udpg.trueCopy());
            }
            return nl;
        }

        // The query result itself is returned to the caller, not the copies placed in the slot.
        List l = UnitGroupMapping.findAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
        if (l.size() >= 16) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                UnitGroupMapping udpg = (UnitGroupMapping) it.next();
                nl.add(udpg.trueCopy());
            }
            m_lRFKCacheUnitGroupMappings[0] = nl;
        }
        return l;
    }

    public List getHiddenUnitMapping() throws SQLException {
        try {
            return getHiddenUnitMapping(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getHiddenUnitMapping: " + ex.getMessage(), ex);
        }
    }

    // Same shape as getUnitGroupMappings, but the size test accepts any list, so copies are stored
    // after every query. An empty result is stored as an empty list, which the hit test above
    // still treats as a miss.
    public List getHiddenUnitMapping(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheHiddenUnitMapping[0] != null && !m_lRFKCacheHiddenUnitMapping[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheHiddenUnitMapping[0].size());
            Iterator it = m_lRFKCacheHiddenUnitMapping[0].iterator();
            while (it.hasNext()) {
                HiddenUnitMapping hedmp = (HiddenUnitMapping) it.next();
                nl.add(hedmp.trueCopy());
            }
            return nl;
        }

        List l = HiddenUnitMapping.findAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                HiddenUnitMapping hedmp = (HiddenUnitMapping) it.next();
                nl.add(hedmp.trueCopy());
            }
            m_lRFKCacheHiddenUnitMapping[0] = nl;
        }
        return l;
    }

    // Delegates to User.findViaHiddenUnitMapping with this oid; nothing is cached on this bean.
    public List getUsersViaHiddenUnitMapping() throws SQLException {
        try {
            return User.findViaHiddenUnitMapping(transaction, m_lOid);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getUsersViaHiddenUnitMapping: "
                    + ex.getMessage(), ex);
        }
    }

    public List getUsersViaHiddenUnitMapping(TransactionManager tzm) throws SQLException {
        return User.findViaHiddenUnitMapping(tzm, m_lOid);
    }

    // Runs a native SQL join of the units table with the hidden unit mapping table, matching the
    // mapping's user_id column to the value passed. The parameter shadows the m_lOid field, so
    // inside this method the name means the argument. Each result row becomes a new Unit filled by
    // generateBean.
    public static List findViaHiddenUnitMapping(TransactionManager tzm, long m_lOid)
            throws SQLException {
        ArrayList al = new ArrayList();
        Query qy = null;
        List ls = null;
        com.valtarex.dsview.server.model.Unit objBean;
        EntityManager em = tzm.getEntityManager();
        try {
            // generateBean reads the row by position: index 0 is timestamp, 1 is oid, and so on up
            // to 37 for custom_9. Any change to this SELECT list must keep that order, or values
            // land in the wrong fields or fail to parse.
            qy = em
                    .createNativeQuery("SELECT  t1.timestamp,t1.oid, t1.domain_id, t1.name, t1.unit_type, t1.type, t1.icon, t1.DSView_server_id, t1.site_id, t1.dept_id, t1.loc_id, t1.migration_status, t1.browser_url, t1.ip_address, t1.telnet_port, t1.acct_info, t1.description, t1.first_contact_name, t1.first_contact_phone, t1.second_contact_name, t1.second_contact_phone, t1.part_number, t1.serial_number, t1.model_number, t1.asset_tag_number, t1.custom_0, t1.custom_1, t1.custom_2, t1.notes, t1.kvm_profile_id, t1.accessible_by_mobile_device, t1.custom_3, t1.custom_4, t1.custom_5, t1.custom_6, t1.custom_7, t1.custom_8, t1.custom_9 FROM avocentdatabase.Units t1, avocentdatabase.Hidden_Unit_Mapping t2 WHERE t1.oid = t2.unit_id AND t2.user_id = ?");
            qy.setParameter(1, m_lOid);
            ls = qy.getResultList();

            // The loop's update clause adds objBean after each pass of the body, so every built
            // bean goes into al exactly once, and only after it has been filled.
            for (Iterator iterator = ls.iterator(); iterator.hasNext(); al.add(objBean)) {
                // A fresh bean is requested from the injector for each row, so no two rows share
                // an instance.
                objBean = GlobalInjectService
                        .getService(com.valtarex.dsview.server.model.Unit.class);
                final Object[] row = (Object[]) iterator.next();
                // The values are written into the receiver, which is objBean itself; generateBean
                // does not read its first argument.
                objBean.generateBean(objBean, row);
            }
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error findViaHiddenUnitMapping: " + ex.getMessage(), ex);
        }
        return al;
    }

    public List getLicensesForUnit() throws SQLException {
        try {
            return getLicensesForUnit(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getLicensesForUnit: " + ex.getMessage(), ex);
        }
    }

    // Same shape as getHiddenUnitMapping, keyed by unit id. Copies are stored after every query,
    // and an empty result still reads as a miss next time.
    public List getLicensesForUnit(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheLicensesForUnit[0] != null && !m_lRFKCacheLicensesForUnit[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheLicensesForUnit[0].size());
            Iterator it = m_lRFKCacheLicensesForUnit[0].iterator();
            while (it.hasNext()) {
                UnitLicense udl = (UnitLicense) it.next();
                nl.add(udl.trueCopy());
            }
            return nl;
        }

        List l = UnitLicense.findAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                UnitLicense udl = (UnitLicense) it.next();
                nl.add(udl.trueCopy());
            }
            m_lRFKCacheLicensesForUnit[0] = nl;
        }
        return l;
    }

    public List getServices() throws SQLException {
        try {
            return getServices(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getServices: " + ex.getMessage(), ex);
        }
    }

    // Services are cached only when a unit has 16 or more of them, the same threshold as unit
    // group mappings.
    public List getServices(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheServices[0] != null && !m_lRFKCacheServices[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheServices[0].size());
            Iterator it = m_lRFKCacheServices[0].iterator();
            while (it.hasNext()) {
                Service serve = (Service) it.next();
                nl.add(serve.trueCopy());
            }
            return nl;
        }

        List l = Service.findAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
        if (l.size() >= 16) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                Service serve = (Service) it.next();
                nl.add(serve.trueCopy());
            }
            m_lRFKCacheServices[0] = nl;
        }
        return l;
    }

    public List getAuditLog() throws SQLException {
        try {
            return getAuditLog(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getAuditLog: " + ex.getMessage(), ex);
        }
    }

    // Audit log rows are queried by unit id, and copies are stored after every query.
    public List getAuditLog(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheAuditLog[0] != null && !m_lRFKCacheAuditLog[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheAuditLog[0].size());
            Iterator it = m_lRFKCacheAuditLog[0].iterator();
            while (it.hasNext()) {
                AuditLogEntry ale = (AuditLogEntry) it.next();
                nl.add(ale.trueCopy());
            }
            return nl;
        }

        List l = AuditLogEntry.findAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                AuditLogEntry ale = (AuditLogEntry) it.next();
                nl.add(ale.trueCopy());
            }
            m_lRFKCacheAuditLog[0] = nl;
        }
        return l;
    }

    public List getMySettings() throws SQLException {
        try {
            return getMySettings(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getMySettings: " + ex.getMessage(), ex);
        }
    }

    // Settings rows that name this unit as owner. getSettings below reads the same table through
    // the target column and keeps a separate slot.
    public List getMySettings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheMySettings[0] != null && !m_lRFKCacheMySettings[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheMySettings[0].size());
            Iterator it = m_lRFKCacheMySettings[0].iterator();
            while (it.hasNext()) {
                Settings st = (Settings) it.next();
                nl.add(st.trueCopy());
            }
            return nl;
        }

        List l = Settings.findAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                Settings st = (Settings) it.next();
                nl.add(st.trueCopy());
            }
            m_lRFKCacheMySettings[0] = nl;
        }
        return l;
    }

    public List getSettings() throws SQLException {
        try {
            return getSettings(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getSettings: " + ex.getMessage(), ex);
        }
    }

    // Settings rows that name this unit as target, cached in m_lRFKCacheSettings.
    public List getSettings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheSettings[0] != null && !m_lRFKCacheSettings[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheSettings[0].size());
            Iterator it = m_lRFKCacheSettings[0].iterator();
            while (it.hasNext()) {
                Settings st = (Settings) it.next();
                nl.add(st.trueCopy());
            }
            return nl;
        }

        List l = Settings.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                Settings st = (Settings) it.next();
                nl.add(st.trueCopy());
            }
            m_lRFKCacheSettings[0] = nl;
        }
        return l;
    }

    public List getMyOwner() throws SQLException {
        try {
            return getMyOwner(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getMyOwner: " + ex.getMessage(), ex);
        }
    }

    // PropertyTable rows owned by this unit. getPropertyTable below reads the same table through
    // the target column.
    public List getMyOwner(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheMyOwner[0] != null && !m_lRFKCacheMyOwner[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheMyOwner[0].size());
            Iterator it = m_lRFKCacheMyOwner[0].iterator();
            while (it.hasNext()) {
                PropertyTable prpt = (PropertyTable) it.next();
                nl.add(prpt.trueCopy());
            }
            return nl;
        }

        List l = PropertyTable.findAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                PropertyTable prpt = (PropertyTable) it.next();
                nl.add(prpt.trueCopy());
            }
            m_lRFKCacheMyOwner[0] = nl;
        }
        return l;
    }

    public List getPropertyTable() throws SQLException {
        try {
            return getPropertyTable(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getPropertyTable: " + ex.getMessage(), ex);
        }
    }

    // PropertyTable rows whose target is this unit, cached in m_lRFKCachePropertyTable.
    public List getPropertyTable(TransactionManager tzm) throws SQLException {
        if (m_lRFKCachePropertyTable[0] != null && !m_lRFKCachePropertyTable[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCachePropertyTable[0].size());
            Iterator it = m_lRFKCachePropertyTable[0].iterator();
            while (it.hasNext()) {
                PropertyTable prpt = (PropertyTable) it.next();
                nl.add(prpt.trueCopy());
            }
            return nl;
        }

        List l = PropertyTable.findAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                PropertyTable prpt = (PropertyTable) it.next();
                nl.add(prpt.trueCopy());
            }
            m_lRFKCachePropertyTable[0] = nl;
        }
        return l;
    }

    public List getTargetSideUnitId() throws SQLException {
        try {
            return getTargetSideUnitId(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getTargetSideUnitId: " + ex.getMessage(), ex);
        }
    }

    // The slot named for the target side is filled from SyslogFileRecord rows whose
    // m_lUserSideUnitId equals this oid; getUserSideUnitId below does the reverse.
    public List getTargetSideUnitId(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheTargetSideUnitId[0] != null && !m_lRFKCacheTargetSideUnitId[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheTargetSideUnitId[0].size());
            Iterator it = m_lRFKCacheTargetSideUnitId[0].iterator();
            while (it.hasNext()) {
                SyslogFileRecord syfr = (SyslogFileRecord) it.next();
                nl.add(syfr.trueCopy());
            }
            return nl;
        }

        List l = SyslogFileRecord.findAll(tzm, "m_lUserSideUnitId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                SyslogFileRecord syfr = (SyslogFileRecord) it.next();
                nl.add(syfr.trueCopy());
            }
            m_lRFKCacheTargetSideUnitId[0] = nl;
        }
        return l;
    }

    public List getUserSideUnitId() throws SQLException {
        try {
            return getUserSideUnitId(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getUserSideUnitId: " + ex.getMessage(), ex);
        }
    }

    // Fills the user-side slot from SyslogFileRecord rows whose m_lTargetSideUnitId equals this
    // oid.
    public List getUserSideUnitId(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUserSideUnitId[0] != null && !m_lRFKCacheUserSideUnitId[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheUserSideUnitId[0].size());
            Iterator it = m_lRFKCacheUserSideUnitId[0].iterator();
            while (it.hasNext()) {
                SyslogFileRecord syfr = (SyslogFileRecord) it.next();
                nl.add(syfr.trueCopy());
            }
            return nl;
        }

        List l = SyslogFileRecord.findAll(tzm, "m_lTargetSideUnitId = ?", new Long(m_lOid));
        if (l.size() >= 0) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                SyslogFileRecord syfr = (SyslogFileRecord) it.next();
                nl.add(syfr.trueCopy());
            }
            m_lRFKCacheUserSideUnitId[0] = nl;
        }
        return l;
    }

    public List getTargetSideUnitMappings() throws SQLException {
        try {
            return getTargetSideUnitMappings(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getTargetSideUnitMappings: " + ex.getMessage(),
                    ex);
        }
    }

    // UnitConnection rows whose m_lUserSideUnitId equals this oid. Copies are kept only when there
    // are 32 or more, so with 31 connections every call queries again.
    public List getTargetSideUnitMappings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheTargetSideUnitMappings[0] != null
                && !m_lRFKCacheTargetSideUnitMappings[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheTargetSideUnitMappings[0].size());
            Iterator it = m_lRFKCacheTargetSideUnitMappings[0].iterator();
            while (it.hasNext()) {
                UnitConnection unco = (UnitConnection) it.next();
                nl.add(unco.trueCopy());
            }
            return nl;
        }

        List l = UnitConnection.findAll(tzm, "m_lUserSideUnitId = ?", new Long(m_lOid));
        if (l.size() >= 32) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                UnitConnection unco = (UnitConnection) it.next();
                nl.add(unco.trueCopy());
            }
            m_lRFKCacheTargetSideUnitMappings[0] = nl;
        }
        return l;
    }

    public List getUserSideUnitMappings() throws SQLException {
        try {
            return getUserSideUnitMappings(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getUserSideUnitMappings: " + ex.getMessage(), ex);
        }
    }

    // UnitConnection rows whose m_lTargetSideUnitId equals this oid, with the same 32-row caching
    // threshold.
    public List getUserSideUnitMappings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUserSideUnitMappings[0] != null
                && !m_lRFKCacheUserSideUnitMappings[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheUserSideUnitMappings[0].size());
            Iterator it = m_lRFKCacheUserSideUnitMappings[0].iterator();
            while (it.hasNext()) {
                UnitConnection unco = (UnitConnection) it.next();
                nl.add(unco.trueCopy());
            }
            return nl;
        }

        List l = UnitConnection.findAll(tzm, "m_lTargetSideUnitId = ?", new Long(m_lOid));
        if (l.size() >= 32) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                UnitConnection unco = (UnitConnection) it.next();
                nl.add(unco.trueCopy());
            }
            m_lRFKCacheUserSideUnitMappings[0] = nl;
        }
        return l;
    }

    public List getUnitCategoryMappings() throws SQLException {
        try {
            return getUnitCategoryMappings(transaction);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error getUnitCategoryMappings: " + ex.getMessage(), ex);
        }
    }

    // Category mappings by unit id, cached only from 16 rows up.
    public List getUnitCategoryMappings(TransactionManager tzm) throws SQLException {
        if (m_lRFKCacheUnitCategoryMappings[0] != null
                && !m_lRFKCacheUnitCategoryMappings[0].isEmpty()) {
            List nl = new java.util.ArrayList(m_lRFKCacheUnitCategoryMappings[0].size());
            Iterator it = m_lRFKCacheUnitCategoryMappings[0].iterator();
            while (it.hasNext()) {
                UnitCategoryMappings ucmp = (UnitCategoryMappings) it.next();
                nl.add(ucmp.trueCopy());
            }
            return nl;
        }

        List l = UnitCategoryMappings.findAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
        if (l.size() >= 16) {
            List nl = new java.util.ArrayList(l.size());
            Iterator it = l.iterator();
            while (it.hasNext()) {
                UnitCategoryMappings ucmp = (UnitCategoryMappings) it.next();
                nl.add(ucmp.trueCopy());
            }
            m_lRFKCacheUnitCategoryMappings[0] = nl;
        }
        return l;
    }

    // Opens a unit of work on this bean's own manager around save(tzm), which opens and closes its
    // own begin/end pair on the same manager inside this one. Any failure, including an
    // IllegalArgumentException from validation, marks the work rollback-only and reaches the
    // caller as an SQLException. end runs in every case.
    public void save() throws SQLException {
        try {
            transaction.begin();
            save(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    // All checks run before any database work, so a bean with a missing name or an over-long field
    // throws IllegalArgumentException before begin is called. Presence is checked only for the
    // domain key, the server key and the name; every text field is checked for length.
    public void save(TransactionManager tzm) throws SQLException {
        if (m_lDomainId == OID_NULL)
            throw new IllegalArgumentException("DomainId cannot be null.");

        if (m_szName == null) throw new IllegalArgumentException("Name cannot be null.");
        if (m_szName != null && m_szName.length() > MAX_LENGTH_NAME)
            throw new IllegalArgumentException("Name too long. May only be " + MAX_LENGTH_NAME
                    + " characters long.");
        if (m_szType != null && m_szType.length() > MAX_LENGTH_TYPE)
            throw new IllegalArgumentException("Type too long. May only be " + MAX_LENGTH_TYPE
                    + " characters long.");
        if (m_lDSViewServerId == OID_NULL)
            throw new IllegalArgumentException("DSViewServerId cannot be null.");
        if (m_szBrowserUrl != null && m_szBrowserUrl.length() > MAX_LENGTH_BROWSERURL)
            throw new IllegalArgumentException("BrowserUrl too long. May only be "
                    + MAX_LENGTH_BROWSERURL + " characters long.");
        if (m_szIpAddress != null && m_szIpAddress.length() > MAX_LENGTH_IPADDRESS)
            throw new IllegalArgumentException("IpAddress too long. May only be "
                    + MAX_LENGTH_IPADDRESS + " characters long.");
        if (m_szAcctInfo != null && m_szAcctInfo.length() > MAX_LENGTH_ACCTINFO)
            throw new IllegalArgumentException("AcctInfo too long. May only be "
                    + MAX_LENGTH_ACCTINFO + " characters long.");
        if (m_szDescription != null && m_szDescription.length() > MAX_LENGTH_DESCRIPTION)
            throw new IllegalArgumentException("Description too long. May only be "
                    + MAX_LENGTH_DESCRIPTION + " characters long.");
        if (m_szFirstContactName != null && m_szFirstContactName.length() > MAX_LENGTH_FIRSTCONTACTNAME)
            throw new IllegalArgumentException("FirstContactName too long. May only be "
                    + MAX_LENGTH_FIRSTCONTACTNAME + " characters long.");
        if (m_szFirstContactPhone != null
                && m_szFirstContactPhone.length() > MAX_LENGTH_FIRSTCONTACTPHONE)
            throw new IllegalArgumentException("FirstContactPhone too long. May only be "
                    + MAX_LENGTH_FIRSTCONTACTPHONE + " characters long.");
        if (m_szSecondContactName != null
                && m_szSecondContactName.length() > MAX_LENGTH_SECONDCONTACTNAME)
            throw new IllegalArgumentException("SecondContactName too long. May only be "
                    + MAX_LENGTH_SECONDCONTACTNAME + " characters long.");
        if (m_szSecondContactPhone != null
                && m_szSecondContactPhone.length() > MAX_LENGTH_SECONDCONTACTPHONE)
            throw new IllegalArgumentException("SecondContactPhone too long. May only be "
                    + MAX_LENGTH_SECONDCONTACTPHONE + " characters long.");
        if (m_szPartNumber != null && m_szPartNumber.length() > MAX_LENGTH_PARTNUMBER)
            throw new IllegalArgumentException("PartNumber too long. May only be "
                    + MAX_LENGTH_PARTNUMBER + " characters long.");
        if (m_szSerialNumber != null && m_szSerialNumber.length() > MAX_LENGTH_SERIALNUMBER)
            throw new IllegalArgumentException("SerialNumber too long. May only be "
                    + MAX_LENGTH_SERIALNUMBER + " characters long.");
        if (m_szModelNumber != null && m_szModelNumber.length() > MAX_LENGTH_MODELNUMBER)
            throw new IllegalArgumentException("ModelNumber too long. May only be "
                    + MAX_LENGTH_MODELNUMBER + " characters long.");
        if (m_szAssetTagNumber != null && m_szAssetTagNumber.length() > MAX_LENGTH_ASSETTAGNUMBER)
            throw new IllegalArgumentException("AssetTagNumber too long. May only be "
                    + MAX_LENGTH_ASSETTAGNUMBER + " characters long.");
        if (m_szCustom0 != null && m_szCustom0.length() > MAX_LENGTH_CUSTOM0)
            throw new IllegalArgumentException("Custom0 too long. May only be " + MAX_LENGTH_CUSTOM0
                    + " characters long.");
        if (m_szCustom1 != null && m_szCustom1.length() > MAX_LENGTH_CUSTOM1)
            throw new IllegalArgumentException("Custom1 too long. May only be " + MAX_LENGTH_CUSTOM1
                    + " characters long.");
        if (m_szCustom2 != null && m_szCustom2.length() > MAX_LENGTH_CUSTOM2)
            throw new IllegalArgumentException("Custom2 too long. May only be " + MAX_LENGTH_CUSTOM2
                    + " characters long.");
        if (m_szNotes != null && m_szNotes.length() > MAX_LENGTH_NOTES)
            throw new IllegalArgumentException("Notes too long. May only be " + MAX_LENGTH_NOTES
                    + " characters long.");
        if (m_szCustom3 != null && m_szCustom3.length() > MAX_LENGTH_CUSTOM3)
            throw new IllegalArgumentException("Custom3 too long. May only be " + MAX_LENGTH_CUSTOM3
                    + " characters long.");
        if (m_szCustom4 != null && m_szCustom4.length() > MAX_LENGTH_CUSTOM4)
            throw new IllegalArgumentException("Custom4 too long. May only be " + MAX_LENGTH_CUSTOM4
                    + " characters long.");
        if (m_szCustom5 != null && m_szCustom5.length() > MAX_LENGTH_CUSTOM5)
            throw new IllegalArgumentException("Custom5 too long. May only be " + MAX_LENGTH_CUSTOM5
                    + " characters long.");
        if (m_szCustom6 != null && m_szCustom6.length() > MAX_LENGTH_CUSTOM6)
            throw new IllegalArgumentException("Custom6 too long. May only be " + MAX_LENGTH_CUSTOM6
                    + " characters long.");
        if (m_szCustom7 != null && m_szCustom7.length() > MAX_LENGTH_CUSTOM7)
            throw new IllegalArgumentException("Custom7 too long. May only be " + MAX_LENGTH_CUSTOM7
                    + " characters long.");
        if (m_szCustom8 != null && m_szCustom8.length() > MAX_LENGTH_CUSTOM8)
            throw new IllegalArgumentException("Custom8 too long. May only be " + MAX_LENGTH_CUSTOM8
                    + " characters long.");
        if (m_szCustom9 != null && m_szCustom9.length() > MAX_LENGTH_CUSTOM9)
            throw new IllegalArgumentException("Custom9 too long. May only be " + MAX_LENGTH_CUSTOM9
                    + " characters long.");

        // Insert or update is decided by the oid alone. OID_NULL persists this bean so the
        // generator assigns an oid; any other value takes the update path.
        long lOid = m_lOid;
        try {
            // begin runs only after all validation has passed, so the end in the finally block
            // always pairs with it.
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            if (lOid == OID_NULL) {
                em.persist(this);
                // Flags the wrapper that this change must be flushed; the flush itself happens
                // outside this method.
                tzm.getEntityManagerWrapper().setMustFlush(true);
            } else {
                // The update path loads the managed row first. When no row has this oid, nothing
                // is written and no error is raised: saving a bean with oid 42 after row 42 was
                // deleted returns quietly.
                com.valtarex.dsview.server.model.Unit cache = em
                        .find(com.valtarex.dsview.server.model.Unit.class, m_lOid);
                if (null != cache) {
                    // Refreshing rereads the row from the database, so the version copied next is
                    // the row's current one rather than whatever the persistence context held.
                    em.refresh(cache);
                    // This bean takes the reread version before the merge, so the merged state
                    // carries the version the row has now, not the one this bean was loaded with.
                    setVersion(cache.getTableVersion());
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    tzm.getEntityManagerWrapper().setMustFlush(true);
                }

            }
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error save: " + ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
        m_lOid = getOid();
    }

    // Clones this bean and resets the oid to OID_NULL, so saving the result inserts a new row with
    // the same field values. Returns null if cloning fails.
    public com.valtarex.dsview.server.model.Unit copy() {
        AbstractUnit dbBean = trueCopy();
        if (dbBean == null) return null;
        dbBean.m_lOid = OID_NULL;
        return (com.valtarex.dsview.server.model.Unit) dbBean;
    }

    // Returns a freshly found bean for this oid and leaves this bean unchanged, so callers must
    // use the return value. A null return means the row is gone.
    public com.valtarex.dsview.server.model.Unit refresh() throws SQLException {
        return com.valtarex.dsview.server.model.Unit.find(m_lOid);
    }

    public com.valtarex.dsview.server.model.Unit refresh(TransactionManager tzm)
            throws SQLException {
        return com.valtarex.dsview.server.model.Unit.find(tzm, m_lOid);
    }

    // Same wrapping as save(): begin, delegate, then rollback-only and SQLException on failure,
    // with end always run.
    public int delete() throws SQLException {
        try {
            transaction.begin();
            return delete(transaction);
        } catch (Exception ex) {
            transaction.setRollbackOnly();
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error delete: " + ex.getMessage(), ex);
        } finally {
            transaction.end();
        }
    }

    // Needs a saved bean. The managed row is found by oid, and 0 is returned when it no longer
    // exists. Otherwise rows in the listed child tables that refer to this oid are deleted first,
    // and only then the unit row, so none of them still points at the unit when it goes. The
    // method then returns 1.
    public int delete(TransactionManager tzm) throws SQLException {
        if (m_lOid == OID_NULL)
            throw new IllegalArgumentException("Bean Does Not Exist In Database!");

        com.valtarex.dsview.server.model.Unit entityBean = null;
        try {
            tzm.begin();
            EntityManager em = tzm.getEntityManager();
            // A lookup failure is logged and rethrown.
            try {
                entityBean = em
                        .find(com.valtarex.dsview.server.model.Unit.class, m_lOid);
            } catch (Exception e) {
                Trace.logInfo("Unit:findEntity", e.getMessage());
                throw e;
            }
            // Returning from inside the try still runs the finally block, so end is called on this
            // path too.
            if (null == entityBean) return 0;

            // Settings and PropertyTable rows are removed through both their owner and target
            // columns, UnitConnection rows through the user-side column.
            Certificate.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
            UnitGroupMapping.deleteAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
            HiddenUnitMapping.deleteAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
            UnitLicense.deleteAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
            Service.deleteAll(tzm, "m_lUnitId = ?", new Long(m_lOid));
            Settings.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
            Settings.deleteAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
            PropertyTable.deleteAll(tzm, "m_lOwnerId = ?", new Long(m_lOid));
            PropertyTable.deleteAll(tzm, "m_lTargetId = ?", new Long(m_lOid));
            UnitConnection.deleteAll(tzm, "m_lUserSideUnitId = ?", new Long(m_lOid));
            UnitCategoryMappings.deleteAll(tzm, "m_lUnitId = ?", new Long(m_lOid));

            // remove needs a managed instance, and merge returns one for entityBean.
            em.remove(em.merge(entityBean));
            // The oid-cache entry is dropped at once, so the finders stop serving this unit from
            // that cache within this call. Find-cache entries that list the oid are left for
            // invalidate.
            m_lhmPKCache.remove(entityBean.getOid());
            tzm.getEntityManagerWrapper().setMustFlush(true);
            return 1;
        } catch (Exception ex) {
            tzm.setRollbackOnly();
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error delete OID: { " + m_lOid + " } " + ex.getMessage(),
                    ex);
        } finally {
            tzm.end();
        }
    }

    // Asks DbUtil for the next id of the units table, wrapping any non-SQL failure in an
    // SQLException.
    protected long generateOid(TransactionManager tzm) throws SQLException {
        try {
            return DbUtil.getNextId(tzm, "avocentdatabase.Units");
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error generating OID: " + ex.getMessage(), ex);
        }
    }

    public static com.valtarex.dsview.server.model.Unit find(long lOid) throws SQLException {
        try {
            // Failures of find(tranz, lOid) are wrapped the same way as in the other
            // shared-manager overloads.
            return find(tranz, lOid);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error find OID: " + ex.getMessage(), ex);
        }
    }

    // Looks in the oid cache first, but only while dbEvent is Initialized and the cache is enabled
    // and non-empty. On a miss it runs a read-only HQL query by oid and returns null when no row
    // matches. The result is always a trueCopy, and this path writes to neither cache.
    public static com.valtarex.dsview.server.model.Unit find(TransactionManager tzm, long lOid)
            throws SQLException {
        Long l = new Long(lOid);

        com.valtarex.dsview.server.model.Unit tb = null;
        List ls = null;
        EntityManager em = tzm.getEntityManager();
        try {
            // The size test keeps an empty cache, for example right after cleanUpCache or before
            // loadData, from being trusted as "no such unit".
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = m_lhmPKCache.get(l);
            }
            if (tb != null) return tb.trueCopy();

            Query query = em.createQuery(" FROM Unit WHERE m_lOid = ? ");
            query.setParameter(1, lOid);
            // The read-only hint tells Hibernate not to track changes to the loaded entity, so
            // edits to it are not written back on flush.
            query.setHint("org.hibernate.readonly", true);

            ls = query.getResultList();
            // A null list is treated like an empty one: both return null.
            if (null == ls) {
                return null;
            }
            if (ls.size() <= 0) return null;

            // At most one row can match an oid. The loop still runs it through populateBean, so
            // null boxed fields become -1 before the bean is copied.
            for (com.valtarex.dsview.server.model.Unit item : (List<com.valtarex.dsview.server.model.Unit>) ls) {
                tb = populateBean(item);
                // A bean created by JPA may lack its injected manager, so one is fetched from the
                // injector before the bean is copied out.
                if (null == tb.transaction)
                    tb.transaction = GlobalInjectService.getService(TransactionManager.class);
            }
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error findAll: " + ex.getMessage(), ex);
        }
        // After the loop tb holds the last populated row, which is non-null because the list was
        // not empty.
        return tb.trueCopy();
    }

    // Every unit, with no where clause, using the shared manager tranz.
    public static List findAll() throws SQLException {
        try {
            return findAll(tranz);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error findAll: " + ex.getMessage(), ex);
        }
    }

    public static List findAll(TransactionManager tzm) throws SQLException {
        return findAll(tzm, null, null);
    }

    public static List findAll(String szWhere, Object oVars) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error findAll( String , Object ): " + ex.getMessage(),
                    ex);
        }
    }

    public static List findAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        return findAll(tzm, szWhere, oVars, null);
    }

    public static List findAll(String szWhere, Object oVars, Filter filter) throws SQLException {
        try {
            return findAll(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error findAll( String , Object , Filter ): "
                    + ex.getMessage(), ex);
        }
    }

    // Returns all units matching szWhere with oVars bound, optionally passed through filter.
    // Caches are read only when filter is null or a QueryFilter. The find cache is tried first,
    // for a clean entry whose oids all resolve in the oid cache; otherwise the oid cache is
    // queried in memory while it holds under 200000 beans. If neither gives a non-empty list, the
    // database is queried. Errors on the cache path are logged and fall through to the database.
    public static List findAll(TransactionManager tzm, String szWhere, Object oVars, Filter filter)
            throws SQLException {
        ArrayList al = new ArrayList();
        Query query = null;
        List<com.valtarex.dsview.server.model.Unit> lsUnit = null;
        List<Long> oidList = null;
        Iterator rs = null;
        Iterator tmpRs = null;
        com.valtarex.dsview.server.model.Unit obj = null;
        boolean incremantalSelect = false;
        boolean ifEmpty = false;
        boolean ifQueryFromDB = false;
        // Built before any branch, so the same key both looks up and later stores the oid list for
        // this call.
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Multiple);
        // instanceof is false for null, so a null filter is tested separately.
        if (filter == null || filter instanceof QueryFilter) {
            try {
                if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                        && m_lhmPKCache.getSize() > 0) {
                    // getOriginalKey returns the stored key equal to fk, and the dirty flag is
                    // read from that stored key, not from the new fk.
                    FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
                    if (ofk != null && ofk.isMultiFindKeyDirty() == false) {
                        // The list is read under the stored key object returned above.
                        oidList = m_lhmFindCache.get(ofk);
                        if (oidList != null && !oidList.isEmpty()) {
                            lsUnit = new ArrayList<com.valtarex.dsview.server.model.Unit>();
                            // Each oid is resolved through the PK cache. If any oid has left the PK
                            // cache, the partial result is dropped and the database is queried.
                            for (Long key : oidList) {
                                // These are the cached instances themselves; the scan below clones
                                // each one before the filter or the caller sees it.
                                com.valtarex.dsview.server.model.Unit value = m_lhmPKCache.get(key);
                                if (value != null) {
                                    lsUnit.add(value);
                                } else {
                                    lsUnit.clear();
                                    break;
                                }
                            }
                            Trace.logFine("Unit:findAll from FindKey",
                                    " ----Cache Record Size: { " + lsUnit.size() + " }");
                        }
                    } else {
                        // If the in-memory query yields null or an empty list, lsUnit stays empty
                        // and the call goes to the database below.
                        if (m_lhmPKCache.getSize() < 200000) {
                            // The in-memory query evaluates szWhere and oVars against the cached
                            // beans without touching the database.
                            lsUnit = m_lhmPKCache.query(szWhere, oVars);
                            if (lsUnit != null && !lsUnit.isEmpty())
                                Trace.logFine("Unit:findAll from Cache",
                                        " ----Cache Record Size: { " + lsUnit.size() + " }");
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.logError("Unit.find from cache", ex.getMessage(), ex);
            }
        }
        // With a DeletionFilter, incremantalSelect is set only when this class's name equals that
        // string; when set, the query is limited to 100 rows.
        if (filter instanceof DeletionFilter) {
            String str = com.valtarex.dsview.server.model.Unit.class.getName();
            if (str.equals("com.valtarex.dsview.server.model.AuditLogEntry"))
                incremantalSelect = true;
        }
        int nFilter;
        try {
            // Reached when neither cache gave a non-empty list. With no where clause every row is
            // loaded; otherwise convert rewrites the clause and values first.
            if (lsUnit == null || lsUnit.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM Unit");
                } else {
                    // Trace: szWhere "m_lDomainId = ? AND m_szName = ?" with values {5L, null}
                    // becomes "m_lDomainId = ?1 AND m_szName is null", with extra spaces. The
                    // values shrink to {5L}, which bindVars then binds to ?1.
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    // szWhere is pasted into the HQL text, so callers must write entity field
                    // names, as the SQL_* and WHERE_* constants do, and pass values only through
                    // oVars.
                    query = em.createQuery("FROM Unit WHERE " + szWhere);
                }
                if (null == query) {
                    return null;
                }

                bindVars(query, oVars);
                // setMaxResults(100) returns the first 100 rows only; the first row of the scan
                // clears incremantalSelect again.
                if (incremantalSelect) query.setMaxResults(100);
                query.setHint("org.hibernate.readonly", true);
                // Marks the rows as coming from the database, so below they go through
                // populateBean instead of being cloned.
                ifQueryFromDB = true;
                lsUnit = query.getResultList();
                if (lsUnit != null) {
                    Trace.logFine("Unit:findAll from db", " ----DB Record Size: { "
                            + lsUnit.size() + " }");
                }
            }
            // Collects the oids of kept rows in result order, to be stored under fk after the
            // scan.
            oidList = new ArrayList<Long>();
            // Single pass over the results; a *_STOP filter result ends the whole scan.
            loop: for (rs = lsUnit.iterator(); rs.hasNext();) {
                // The inner and outer loops share the iterator rs and hand it back and forth
                // through tmpRs and ifEmpty. With three rows, the inner loop takes row 1 with
                // ifEmpty false and stays on to take row 2 with ifEmpty true. It then hands back
                // to the outer loop, which restarts it for row 3, so no row is taken twice.
                for (tmpRs = rs; tmpRs != null || rs.hasNext();) {
                    if (tmpRs != null) {
                        rs = tmpRs;
                        tmpRs = null;
                        ifEmpty = false;
                    } else {
                        ifEmpty = true;
                    }
                    // Cache rows are cloned with trueCopy, so the beans held in the oid cache
                    // never reach the caller or the filter.
                    if (ifQueryFromDB) {
                        obj = populateBean((com.valtarex.dsview.server.model.Unit) rs.next());
                    } else {
                        obj = ((com.valtarex.dsview.server.model.Unit) rs.next()).trueCopy();
                    }
                    // populateBean returns null only for a null input, and trueCopy only when
                    // cloning fails. Either way a blank injected Unit takes the row's place and
                    // goes through the filter like any other.
                    if (obj == null) {
                        obj = GlobalInjectService.getService(com.valtarex.dsview.server.model.Unit.class);
                    } else {
                        if (null == obj.transaction)
                            obj.transaction = GlobalInjectService
                                    .getService(TransactionManager.class);
                    }

                    if (filter == null) {
                        // Without a filter every row is kept and its oid recorded.
                        al.add(obj);
                        oidList.add(obj.getOid());
                        obj = null;
                    } else {
                        // A code outside the four FILTER_* values keeps nothing and moves on,
                        // exactly as FILTER_SKIP_CONTINUE does.
                        nFilter = filter.filter(obj);
                        if (nFilter == FILTER_SKIP_CONTINUE) continue;
                        if (nFilter == FILTER_SKIP_STOP) break loop;
                        // A KEEP_STOP row is added to the result and to oidList, and the scan
                        // then ends.
                        if (nFilter == FILTER_KEEP_STOP) {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            break loop;
                        }
                        if (nFilter == FILTER_KEEP_CONTINUE) {
                            al.add(obj);
                            oidList.add(obj.getOid());
                            obj = null;
                        }
                    }
                    // After the first row incremantalSelect is false again, so from then on only
                    // ifEmpty decides whether control returns to the outer loop.
                    if (incremantalSelect) incremantalSelect = false;
                    if (ifEmpty || incremantalSelect) {
                        continue loop;
                    }
                }
            }
            // The oid list is stored whether the rows came from a cache or from the database, and
            // also when it is empty. Calls filtered by anything other than a QueryFilter are never
            // stored.
            if (dbEvent == DBEventType.Initialized && m_lhmFindCache.isDisabled() == false
                    && (filter == null || filter instanceof QueryFilter)) {
                m_lhmFindCache.put(fk, oidList);
            }
            return al;
        } catch (Exception ex) {
            // SQLException and StaleObjectStateException mark the work rollback-only, but only
            // when the manager reports an open reference (getRefNO above 0). Any other exception
            // is wrapped without touching the transaction.
            if (ex instanceof java.sql.SQLException
                    || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) tzm.setRollbackOnly();
                throw ex instanceof java.sql.SQLException ? (java.sql.SQLException) ex : new java.sql.SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage(), ex);
            }
            throw new java.sql.SQLException("Error findAll( TransactionManager , String, Object , Filter ): "
                    + ex.getMessage(), ex);
        } finally {
            // clear runs on every exit and detaches every entity in the persistence context,
            // including ones the caller loaded earlier through the same manager. The returned
            // beans are therefore detached, and later changes to them need save.
            tzm.getEntityManager().clear();
        }
    }

    // The By*Id finders pass the raw id as one Long value. The by-bean finders further down pass
    // the bean's oid, or OID_NULL for a null bean.
    public static List findAllByDomainId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return findAll(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static List findAllByDomainId(long lForeignOid) throws SQLException {
        return findAll("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static List findAllByDSViewServerId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return findAll(tzm, "m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static List findAllByDSViewServerId(long lForeignOid) throws SQLException {
        return findAll("m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static List findAllBySiteId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm, "m_lSiteId = ?", new Long(lForeignOid));
    }

    public static List findAllBySiteId(long lForeignOid) throws SQLException {
        return findAll("m_lSiteId = ?", new Long(lForeignOid));
    }

    public static List findAllByDeptId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm, "m_lDeptId = ?", new Long(lForeignOid));
    }

    public static List findAllByDeptId(long lForeignOid) throws SQLException {
        return findAll("m_lDeptId = ?", new Long(lForeignOid));
    }

    public static List findAllByLocId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return findAll(tzm, "m_lLocId = ?", new Long(lForeignOid));
    }

    public static List findAllByLocId(long lForeignOid) throws SQLException {
        return findAll("m_lLocId = ?", new Long(lForeignOid));
    }

    public static List findAllByKvmProfileId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return findAll(tzm, "m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static List findAllByKvmProfileId(long lForeignOid) throws SQLException {
        return findAll("m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static List findAllByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer)
            throws SQLException {
        return findAll(tzm, "m_lDSViewServerId = ?", new Object[] { new Long(
                oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static List findAllByDSViewServer(DSViewServer oDSViewServer) throws SQLException {
        return findAll("m_lDSViewServerId = ?",
                new Object[] { new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static List findAllByDept(TransactionManager tzm, SiteLocDept oDept) throws SQLException {
        return findAll(tzm, "m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static List findAllByDept(SiteLocDept oDept) throws SQLException {
        return findAll("m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static List findAllByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return findAll(tzm, "m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static List findAllByDomain(Domain oDomain) throws SQLException {
        return findAll("m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    // With a null szName, convert turns the name condition into "is null", so
    // findAllByDomainAndName(domain, null) returns that domain's units whose name column is NULL.
    public static List findAllByDomainAndName(TransactionManager tzm, Domain oDomain, String szName)
            throws SQLException {
        return findAll(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    public static List findAllByDomainAndName(Domain oDomain, String szName) throws SQLException {
        return findAll("m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    // A null address likewise turns into an "is null" test rather than an equality.
    public static List findAllByIpAddress(TransactionManager tzm, String szIpAddress)
            throws SQLException {
        return findAll(tzm, "m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static List findAllByIpAddress(String szIpAddress) throws SQLException {
        return findAll("m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static List findAllByKvmProfile(TransactionManager tzm, KVMProfile oKvmProfile)
            throws SQLException {
        return findAll(tzm, "m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static List findAllByKvmProfile(KVMProfile oKvmProfile) throws SQLException {
        return findAll("m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static List findAllByLoc(TransactionManager tzm, SiteLocDept oLoc) throws SQLException {
        return findAll(tzm, "m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static List findAllByLoc(SiteLocDept oLoc) throws SQLException {
        return findAll("m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static List findAllBySite(TransactionManager tzm, SiteLocDept oSite)
            throws SQLException {
        return findAll(tzm, "m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    public static List findAllBySite(SiteLocDept oSite) throws SQLException {
        return findAll("m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    // With no where clause this returns whichever unit the query lists first, as a copy, or null
    // when the table is empty.
    public static com.valtarex.dsview.server.model.Unit find(TransactionManager tzm) throws SQLException {
        return find(tzm, null, null);
    }

    public static com.valtarex.dsview.server.model.Unit find() throws SQLException {
        return find(null, null);
    }

    public static com.valtarex.dsview.server.model.Unit find(String szWhere, Object oVars) throws SQLException {
        try {
            return find(tranz, szWhere, oVars);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
        }
    }

    public static com.valtarex.dsview.server.model.Unit find(TransactionManager tzm, String szWhere,
            Object oVars) throws SQLException {
        return find(tzm, szWhere, oVars, null);
    }

    public static com.valtarex.dsview.server.model.Unit find(String szWhere, Object oVars, Filter filter)
            throws SQLException {
        try {
            return find(tranz, szWhere, oVars, filter);
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error find( String , Object , Filter ): "
                    + ex.getMessage(), ex);
        }
    }

    // Returns the first matching unit the filter does not skip, as a trueCopy, or null. Caches are
    // used only when filter is null, unlike findAll, which also accepts a QueryFilter. The first
    // oid of the find-cache entry for fk is resolved in the oid cache; an OID_NULL entry or an
    // absent bean sends the call to the database. Without a find-cache entry, the oid cache is
    // queried in memory only while it holds under 6000 beans.
    public static com.valtarex.dsview.server.model.Unit find(TransactionManager tzm, String szWhere,
            Object oVars, Filter filter) throws SQLException {
        Query query = null;
        Iterator rs = null;
        List<Long> oidList = null;
        List<com.valtarex.dsview.server.model.Unit> lsUnit = null;
        FindKey fk = new FindKey(szWhere, oVars, filter, FindKey.FindKeyType.Single);
        // Because filter must be null here, a QueryFilter call always goes to the database.
        if (filter == null && dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                && m_lhmPKCache.getSize() > 0) {
            oidList = m_lhmFindCache.get(fk);
            if (oidList != null && !oidList.isEmpty()) {
                // Only the first oid of the list is used.
                Long lOid = oidList.get(0);
                if (lOid.longValue() != OID_NULL) {
                    com.valtarex.dsview.server.model.Unit obj = m_lhmPKCache.get(lOid);
                    if (obj != null) {
                        Trace.logFine("Unit:find from FindKey", " ----OID: { " + lOid + " }");
                        obj = obj.trueCopy();
                        // trueCopy returns null only when cloning fails, and that case falls
                        // through to the database.
                        if (obj != null) return obj;
                    }
                }
            } else {
                try {
                    // The 6000 limit applies to both find and count; findAll's limit is 200000.
                    if (m_lhmPKCache.getSize() < 6000) {
                        lsUnit = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUnit != null && !lsUnit.isEmpty())
                            Trace.logFine("Unit:find from Cache", " ----Cache Record Size: { "
                                    + lsUnit.size() + " }");
                    }
                } catch (Exception ex) {
                    Trace.logError("Unit.find from cache", ex.getMessage(), ex);
                }
            }
        }
        com.valtarex.dsview.server.model.Unit obj = null;
        try {
            // Same query building as findAll, without the 100-row limit and without the null check
            // on the query.
            if (lsUnit == null || lsUnit.isEmpty()) {
                EntityManager em = tzm.getEntityManager();
                if (szWhere == null || szWhere.trim().length() == 0) {
                    query = em.createQuery("FROM Unit");
                } else {
                    Map tp = convert(szWhere, oVars);
                    if (tp != null) {
                        szWhere = "" + tp.get(0);
                        oVars = tp.get(1);
                    }
                    // szWhere is pasted into the HQL text here too, so it must use entity field
                    // names.
                    query = em.createQuery("FROM Unit WHERE " + szWhere);
                }
                bindVars(query, oVars);
                query.setHint("org.hibernate.readonly", true);

                lsUnit = query.getResultList();
            }

            // Rows from the in-memory cache query also go through populateBean here rather than
            // trueCopy; the trueCopy at the return is what keeps cached beans inside this method.
            for (rs = lsUnit.iterator(); rs.hasNext();) {
                obj = populateBean((com.valtarex.dsview.server.model.Unit) rs.next());
                if (obj == null) {
                    obj = GlobalInjectService.getService(com.valtarex.dsview.server.model.Unit.class);
                } else {
                    if (null == obj.transaction)
                        obj.transaction = GlobalInjectService
                                .getService(TransactionManager.class);
                }

                // Any code other than the two SKIP values, unknown codes included, takes this row.
                if (filter != null) {
                    int nFilter = filter.filter(obj);
                    if (nFilter == FILTER_SKIP_CONTINUE) continue;
                    if (nFilter == FILTER_SKIP_STOP) return null;
                }
                Long lOid = new Long(obj.getOid());
                // Only the chosen row's oid is stored, and only for unfiltered calls, so a later
                // find with the same key starts from that one oid.
                oidList = new ArrayList<Long>();
                oidList.add(lOid);
                if (dbEvent == DBEventType.Initialized && m_lhmFindCache.isDisabled() == false
                        && filter == null) {
                    m_lhmFindCache.put(fk, oidList);
                }
                return obj.trueCopy();
            }

            return null;
        } catch (Exception ex) {
            // Unlike findAll, this catch wraps every exception, SQLException included, in a new
            // SQLException and leaves the transaction's rollback state alone.
            throw new java.sql.SQLException("Error find( TransactionManager , String , Object , Filter ): "
                    + ex.getMessage(), ex);
        }
    }

    public static com.valtarex.dsview.server.model.Unit findByDomainId(TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return find(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByDomainId(long lForeignOid)
            throws SQLException {
        return find("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByDSViewServerId(TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return find(tzm, "m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByDSViewServerId(long lForeignOid)
            throws SQLException {
        return find("m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findBySiteId(TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return find(tzm, "m_lSiteId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findBySiteId(long lForeignOid)
            throws SQLException {
        return find("m_lSiteId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByDeptId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return find(tzm, "m_lDeptId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByDeptId(long lForeignOid) throws SQLException {
        return find("m_lDeptId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByLocId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return find(tzm, "m_lLocId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByLocId(long lForeignOid) throws SQLException {
        return find("m_lLocId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByKvmProfileId(TransactionManager tzm,
            long lForeignOid) throws SQLException {
        return find(tzm, "m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByKvmProfileId(long lForeignOid)
            throws SQLException {
        return find("m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static com.valtarex.dsview.server.model.Unit findByDSViewServer(TransactionManager tzm,
            DSViewServer oDSViewServer) throws SQLException {
        return find(tzm, "m_lDSViewServerId = ?", new Object[] { new Long(
                oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByDSViewServer(DSViewServer oDSViewServer)
            throws SQLException {
        return find("m_lDSViewServerId = ?",
                new Object[] { new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByDept(TransactionManager tzm, SiteLocDept oDept)
            throws SQLException {
        return find(tzm, "m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByDept(SiteLocDept oDept) throws SQLException {
        return find("m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByDomain(TransactionManager tzm, Domain oDomain)
            throws SQLException {
        return find(tzm, "m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByDomain(Domain oDomain) throws SQLException {
        return find("m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByDomainAndName(TransactionManager tzm,
            Domain oDomain, String szName) throws SQLException {
        return find(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    public static com.valtarex.dsview.server.model.Unit findByDomainAndName(Domain oDomain, String szName)
            throws SQLException {
        return find("m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    public static com.valtarex.dsview.server.model.Unit findByIpAddress(TransactionManager tzm,
            String szIpAddress) throws SQLException {
        return find(tzm, "m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static com.valtarex.dsview.server.model.Unit findByIpAddress(String szIpAddress)
            throws SQLException {
        return find("m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static com.valtarex.dsview.server.model.Unit findByKvmProfile(TransactionManager tzm,
            KVMProfile oKvmProfile) throws SQLException {
        return find(tzm, "m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByKvmProfile(KVMProfile oKvmProfile)
            throws SQLException {
        return find("m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByLoc(TransactionManager tzm, SiteLocDept oLoc)
            throws SQLException {
        return find(tzm, "m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findByLoc(SiteLocDept oLoc) throws SQLException {
        return find("m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findBySite(TransactionManager tzm, SiteLocDept oSite)
            throws SQLException {
        return find(tzm, "m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    public static com.valtarex.dsview.server.model.Unit findBySite(SiteLocDept oSite) throws SQLException {
        return find("m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    // The overloads without tzm go through count(String, Object), which uses tranz.
    public static int count(TransactionManager tzm) throws SQLException {
        return count(tzm, null, null);
    }

    public static int count() throws SQLException {
        return count(null, null);
    }

    public static int count(String szWhere, Object oVars) throws SQLException {
        return count(tranz, szWhere, oVars);
    }

    // Counts matching units. A clean find-cache entry with a non-empty oid list answers with its
    // size and no query. Otherwise the oid cache is queried in memory while it holds under 6000
    // beans, and a non-empty result is stored as an oid list under fk and counted. Failing both,
    // SELECT COUNT(*) runs with the same where rewriting as findAll. A count of zero is never
    // served from cache, because empty lists fall through to the database.
    public static int count(TransactionManager tzm, String szWhere, Object oVars) throws SQLException {
        Query query = null;
        List queryResult = null;
        List<Long> oidList = null;
        List<com.valtarex.dsview.server.model.Unit> lsUnit = null;
        int recordCount = 0;
        // Built with a null filter and the Multiple type, the same way findAll builds its key for
        // an unfiltered call.
        FindKey fk = new FindKey(szWhere, oVars, null, FindKey.FindKeyType.Multiple);
        if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                && m_lhmPKCache.getSize() > 0) {
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            if (ofk != null && ofk.isMultiFindKeyDirty() == false) {
                oidList = m_lhmFindCache.get(ofk);
                if (oidList != null && !oidList.isEmpty()) {
                    Trace.logFine("Unit:count from FindKey", " ----Cache Record Size: { "
                            + oidList.size() + " }");
                    return oidList.size();
                }
            } else {
                if (m_lhmPKCache.getSize() < 6000) {
                    try {
                        lsUnit = m_lhmPKCache.query(szWhere, oVars);
                        if (lsUnit != null && !lsUnit.isEmpty()) {
                            // The capacity of 100 only sizes the list at first; it grows past that
                            // as needed.
                            oidList = new ArrayList<Long>(100);
                            for (com.valtarex.dsview.server.model.Unit item : lsUnit) {
                                oidList.add(item.getOid());
                            }
                            m_lhmFindCache.put(fk, oidList);
                            Trace.logFine("Unit:count from Cache", " ----Cache Record Size: { "
                                    + oidList.size() + " }");
                            return lsUnit.size();
                        }
                    } catch (Exception ex) {
                        Trace.logError("Unit.:count from cache", ex.getMessage(), ex);
                    }
                }
            }
        }
        try {
            EntityManager em = tzm.getEntityManager();
            // With no where clause, every unit row is counted.
            if (szWhere == null || szWhere.trim().length() == 0) {
                query = em.createQuery("SELECT COUNT(*) FROM Unit");
            } else {
                Map tp = convert(szWhere, oVars);
                if (tp != null) {
                    szWhere = "" + tp.get(0);
                    oVars = tp.get(1);
                }
                query = em.createQuery("SELECT COUNT(*) FROM Unit WHERE " + szWhere);
            }
            bindVars(query, oVars);
            query.setHint("org.hibernate.readonly", true);
            queryResult = query.getResultList();
            if (queryResult != null && !queryResult.isEmpty()) {
                // The count arrives as an object whose text is parsed, so a result of 12 becomes
                // "12" and then 12. A value above Integer.MAX_VALUE fails to parse, and the
                // NumberFormatException is wrapped in an SQLException below.
                recordCount = Integer.parseInt(queryResult.get(0).toString());
            }
            return recordCount;
        } catch (Exception ex) {
            if (ex instanceof java.sql.SQLException
                    || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) tzm.setRollbackOnly();
                throw ex instanceof java.sql.SQLException ? (java.sql.SQLException) ex : new java.sql.SQLException("Error count( TransactionManager , String , Object ): " + ex.getMessage(), ex);
            }
            throw new java.sql.SQLException("Error count( TransactionManager , String , Object ): "
                    + ex.getMessage(), ex);
        }
    }

    public static int countByDomainId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int countByDomainId(long lForeignOid) throws SQLException {
        return count("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int countByDSViewServerId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return count(tzm, "m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static int countByDSViewServerId(long lForeignOid) throws SQLException {
        return count("m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static int countBySiteId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, "m_lSiteId = ?", new Long(lForeignOid));
    }

    public static int countBySiteId(long lForeignOid) throws SQLException {
        return count("m_lSiteId = ?", new Long(lForeignOid));
    }

    public static int countByDeptId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, "m_lDeptId = ?", new Long(lForeignOid));
    }

    public static int countByDeptId(long lForeignOid) throws SQLException {
        return count("m_lDeptId = ?", new Long(lForeignOid));
    }

    public static int countByLocId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, "m_lLocId = ?", new Long(lForeignOid));
    }

    public static int countByLocId(long lForeignOid) throws SQLException {
        return count("m_lLocId = ?", new Long(lForeignOid));
    }

    public static int countByKvmProfileId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return count(tzm, "m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static int countByKvmProfileId(long lForeignOid) throws SQLException {
        return count("m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static int countByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer)
            throws SQLException {
        return count(tzm, "m_lDSViewServerId = ?", new Object[] { new Long(
                oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static int countByDSViewServer(DSViewServer oDSViewServer) throws SQLException {
        return count("m_lDSViewServerId = ?",
                new Object[] { new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static int countByDept(TransactionManager tzm, SiteLocDept oDept) throws SQLException {
        return count(tzm, "m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static int countByDept(SiteLocDept oDept) throws SQLException {
        return count("m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static int countByDomain(TransactionManager tzm, Domain oDomain) throws SQLException {
        return count(tzm, "m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int countByDomain(Domain oDomain) throws SQLException {
        return count("m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int countByDomainAndName(TransactionManager tzm, Domain oDomain, String szName)
            throws SQLException {
        return count(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    public static int countByDomainAndName(Domain oDomain, String szName) throws SQLException {
        return count("m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    public static int countByIpAddress(TransactionManager tzm, String szIpAddress) throws SQLException {
        return count(tzm, "m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static int countByIpAddress(String szIpAddress) throws SQLException {
        return count("m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static int countByKvmProfile(TransactionManager tzm, KVMProfile oKvmProfile)
            throws SQLException {
        return count(tzm, "m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static int countByKvmProfile(KVMProfile oKvmProfile) throws SQLException {
        return count("m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static int countByLoc(TransactionManager tzm, SiteLocDept oLoc) throws SQLException {
        return count(tzm, "m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static int countByLoc(SiteLocDept oLoc) throws SQLException {
        return count("m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static int countBySite(TransactionManager tzm, SiteLocDept oSite) throws SQLException {
        return count(tzm, "m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    public static int countBySite(SiteLocDept oSite) throws SQLException {
        return count("m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    // Opens a unit of work on tranz, deletes by oid and returns 1 or 0. Failures mark the work
    // rollback-only and arrive as SQLException.
    public static int delete(long lOid) throws SQLException {
        try {
            tranz.begin();
            return delete(tranz, lOid);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(),
                    ex);
        } finally {
            tranz.end();
        }
    }

    // find may return a copy of the cached bean; its delete(tzm) looks the managed row up again by
    // oid, so a row that vanished in between yields 0.
    public static int delete(TransactionManager tzm, long lOid) throws SQLException {
        com.valtarex.dsview.server.model.Unit dbBean = find(tzm, lOid);
        if (dbBean != null) return dbBean.delete(tzm);
        return 0;
    }

    public static int deleteAll(String szWhere, Object oVars) throws SQLException {
        try {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        } catch (Exception ex) {
            tranz.setRollbackOnly();
            if (ex instanceof java.sql.SQLException) throw (java.sql.SQLException) ex;
            throw new java.sql.SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        } finally {
            tranz.end();
        }
    }

    // Deletes every matching unit through findAll with a DeletionFilter, which deletes each bean
    // as it is scanned and keeps none. findAll's own list therefore comes back empty, and the
    // count comes from the filter. Since the filter is not a QueryFilter, findAll neither reads
    // nor stores cache entries here. The same filter object survives a retry, so counts add up: 3
    // rows deleted before a failure and 2 after the retry return 5.
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException {
        // One filter serves every pass of the loop below and carries the running count.
        DeletionFilter df = new DeletionFilter(tzm);
        zzFiltered: for (;;) {
            try {
                findAll(tzm, szWhere, oVars, df);
                break zzFiltered;
            } catch (java.sql.SQLException sqle) {
                // When the SQLException carries this SQLState outside an open transaction, the whole
                // scan is run again. Rows
                // already deleted no longer match, so the retry picks up where the failure
                // stopped.
                if ("ZZF19".equals(sqle.getSQLState()) && tzm.getRefNO() == 0) continue;
                throw sqle;
            }
        }
        return df.getCount();
    }

    // With no where clause, every unit row is deleted.
    public static int deleteAll(TransactionManager tzm) throws SQLException {
        return deleteAll(tzm, null, null);
    }

    public static int deleteAll() throws SQLException {
        return deleteAll(null, null);
    }

    public static int deleteAllByDomainId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return deleteAll(tzm, "m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDomainId(long lForeignOid) throws SQLException {
        return deleteAll("m_lDomainId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDSViewServerId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return deleteAll(tzm, "m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDSViewServerId(long lForeignOid) throws SQLException {
        return deleteAll("m_lDSViewServerId = ?", new Long(lForeignOid));
    }

    public static int deleteAllBySiteId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, "m_lSiteId = ?", new Long(lForeignOid));
    }

    public static int deleteAllBySiteId(long lForeignOid) throws SQLException {
        return deleteAll("m_lSiteId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDeptId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, "m_lDeptId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDeptId(long lForeignOid) throws SQLException {
        return deleteAll("m_lDeptId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByLocId(TransactionManager tzm, long lForeignOid) throws SQLException {
        return deleteAll(tzm, "m_lLocId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByLocId(long lForeignOid) throws SQLException {
        return deleteAll("m_lLocId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByKvmProfileId(TransactionManager tzm, long lForeignOid)
            throws SQLException {
        return deleteAll(tzm, "m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByKvmProfileId(long lForeignOid) throws SQLException {
        return deleteAll("m_lKvmProfileId = ?", new Long(lForeignOid));
    }

    public static int deleteAllByDSViewServer(TransactionManager tzm, DSViewServer oDSViewServer)
            throws SQLException {
        return deleteAll(tzm, "m_lDSViewServerId = ?", new Object[] { new Long(
                oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static int deleteAllByDSViewServer(DSViewServer oDSViewServer) throws SQLException {
        return deleteAll("m_lDSViewServerId = ?",
                new Object[] { new Long(oDSViewServer == null ? OID_NULL : oDSViewServer.getOid()) });
    }

    public static int deleteAllByDept(TransactionManager tzm, SiteLocDept oDept) throws SQLException {
        return deleteAll(tzm, "m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static int deleteAllByDept(SiteLocDept oDept) throws SQLException {
        return deleteAll("m_lDeptId = ?",
                new Object[] { new Long(oDept == null ? OID_NULL : oDept.getOid()) });
    }

    public static int deleteAllByDomain(TransactionManager tzm, Domain oDomain)
            throws SQLException {
        return deleteAll(tzm, "m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int deleteAllByDomain(Domain oDomain) throws SQLException {
        return deleteAll("m_lDomainId = ?",
                new Object[] { new Long(oDomain == null ? OID_NULL : oDomain.getOid()) });
    }

    public static int deleteAllByDomainAndName(TransactionManager tzm, Domain oDomain, String szName)
            throws SQLException {
        return deleteAll(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    public static int deleteAllByDomainAndName(Domain oDomain, String szName) throws SQLException {
        return deleteAll("m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                oDomain == null ? OID_NULL : oDomain.getOid()), szName });
    }

    public static int deleteAllByIpAddress(TransactionManager tzm, String szIpAddress)
            throws SQLException {
        return deleteAll(tzm, "m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static int deleteAllByIpAddress(String szIpAddress) throws SQLException {
        return deleteAll("m_szIpAddress = ?", new Object[] { szIpAddress });
    }

    public static int deleteAllByKvmProfile(TransactionManager tzm, KVMProfile oKvmProfile)
            throws SQLException {
        return deleteAll(tzm, "m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static int deleteAllByKvmProfile(KVMProfile oKvmProfile) throws SQLException {
        return deleteAll("m_lKvmProfileId = ?",
                new Object[] { new Long(oKvmProfile == null ? OID_NULL : oKvmProfile.getOid()) });
    }

    public static int deleteAllByLoc(TransactionManager tzm, SiteLocDept oLoc) throws SQLException {
        return deleteAll(tzm, "m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static int deleteAllByLoc(SiteLocDept oLoc) throws SQLException {
        return deleteAll("m_lLocId = ?",
                new Object[] { new Long(oLoc == null ? OID_NULL : oLoc.getOid()) });
    }

    public static int deleteAllBySite(TransactionManager tzm, SiteLocDept oSite) throws SQLException {
        return deleteAll(tzm, "m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    public static int deleteAllBySite(SiteLocDept oSite) throws SQLException {
        return deleteAll("m_lSiteId = ?",
                new Object[] { new Long(oSite == null ? OID_NULL : oSite.getOid()) });
    }

    // Called with each CRUD event for a unit, and the bean must be a Unit: any other DbBean fails
    // the cast. The bean cached earlier under the same oid is read before the oid cache changes.
    // Cache upkeep happens only while dbEvent is PerformReload or Initialized and the oid is set.
    // Parent caches are cleared and listeners notified for every event in every state.
    public static void invalidate(CRUDEventType szEvent, DbBean modelBean) {
        com.valtarex.dsview.server.model.Unit mUnitbean = (com.valtarex.dsview.server.model.Unit) modelBean;
        // INSERT and UPDATE store this very bean in the oid cache, so it is given a manager first
        // for later no-argument calls on it.
        if (null == mUnitbean.transaction)
            mUnitbean.transaction = GlobalInjectService.getService(TransactionManager.class);
        // cachedBean is the bean cached before this event, if any, so when a foreign key changes
        // both the old and the new parent's cache are cleared.
        com.valtarex.dsview.server.model.Unit cachedBean = m_lhmPKCache.get(mUnitbean.getOid());
        // PerformReload and Initialized share one branch. Every other dbEvent skips cache upkeep
        // but still reaches the parent invalidation below.
        switch (dbEvent) {
        case PerformReload:
        case Initialized:
            if (null != mUnitbean) {
                long lOid = mUnitbean.getOid();
                // An unsaved bean holding OID_NULL is never cached.
                if (lOid != OID_NULL) {
                    switch (szEvent) {
                    // INSERT and UPDATE store the event's bean itself, not a copy, and the find
                    // cache is told only after the oid cache holds the new bean.
                    case INSERT:
                        m_lhmPKCache.put(new Long(lOid), mUnitbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    // Removing before putting replaces any older instance held under the same key.
                    case UPDATE:
                        m_lhmPKCache.remove(lOid);
                        m_lhmPKCache.put(new Long(lOid), mUnitbean);
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        break;
                    // For DELETE the find cache is told while the bean is still in the oid cache,
                    // and only then is the entry removed.
                    case DELETE:
                        m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
                        m_lhmPKCache.remove(lOid);
                        break;
                    }
                }
            }
        }
        long bdOid = 0;
        long bdOldDomainUnitsOid = 0;
        long bdNewDomainUnitsOid = 0;
        long bdOldDSViewServerUnitsOid = 0;
        long bdNewDSViewServerUnitsOid = 0;
        long bdOldSiteLocDeptUnitsAtSiteOid = 0;
        long bdNewSiteLocDeptUnitsAtSiteOid = 0;
        long bdOldSiteLocDeptUnitsAtLocOid = 0;
        long bdNewSiteLocDeptUnitsAtLocOid = 0;
        long bdOldSiteLocDeptUnitsInDeptOid = 0;
        long bdNewSiteLocDeptUnitsInDeptOid = 0;
        long bdOldKVMProfileUnitsKvmProfileOid = 0;
        long bdNewKVMProfileUnitsKvmProfileOid = 0;

        bdOid = mUnitbean.getOid();
        Long l = new Long(bdOid);
        Trace.logFine("Unit:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + l
                + "}, Cache Size {" + m_lhmPKCache.getSize() + "}");
        // Old keys come from the previously cached bean when there is one and otherwise equal the
        // new keys, so a bean not in the cache clears only its current parents.
        bdOldDomainUnitsOid = cachedBean == null ? mUnitbean.getDomainId() : cachedBean
                .getDomainId();
        bdNewDomainUnitsOid = mUnitbean.getDomainId();
        bdOldDSViewServerUnitsOid = cachedBean == null ? mUnitbean.getDSViewServerId() : cachedBean
                .getDSViewServerId();
        bdNewDSViewServerUnitsOid = mUnitbean.getDSViewServerId();
        bdOldSiteLocDeptUnitsAtSiteOid = cachedBean == null ? mUnitbean.getSiteId() : cachedBean
                .getSiteId();
        bdNewSiteLocDeptUnitsAtSiteOid = mUnitbean.getSiteId();
        bdOldSiteLocDeptUnitsAtLocOid = cachedBean == null ? mUnitbean.getLocId() : cachedBean
                .getLocId();
        bdNewSiteLocDeptUnitsAtLocOid = mUnitbean.getLocId();
        bdOldSiteLocDeptUnitsInDeptOid = cachedBean == null ? mUnitbean.getDeptId() : cachedBean
                .getDeptId();
        bdNewSiteLocDeptUnitsInDeptOid = mUnitbean.getDeptId();
        bdOldKVMProfileUnitsKvmProfileOid = cachedBean == null ? mUnitbean.getKvmProfileId()
                : cachedBean.getKvmProfileId();
        bdNewKVMProfileUnitsKvmProfileOid = mUnitbean.getKvmProfileId();

        // Each parent kind is cleared for the old key and, when it differs, for the new one too. A
        // unit moved from domain 5 to domain 9, with 5 still on the cached bean, clears domain 5
        // and then domain 9. An unchanged unit clears its domain once.
        Domain.invalidateCachedRFKUnits(bdOldDomainUnitsOid);
        if (bdOldDomainUnitsOid != bdNewDomainUnitsOid)
            Domain.invalidateCachedRFKUnits(bdNewDomainUnitsOid);
        DSViewServer.invalidateCachedRFKUnits(bdOldDSViewServerUnitsOid);
        if (bdOldDSViewServerUnitsOid != bdNewDSViewServerUnitsOid)
            DSViewServer.invalidateCachedRFKUnits(bdNewDSViewServerUnitsOid);
        SiteLocDept.invalidateCachedRFKUnitsAtSite(bdOldSiteLocDeptUnitsAtSiteOid);
        if (bdOldSiteLocDeptUnitsAtSiteOid != bdNewSiteLocDeptUnitsAtSiteOid)
            SiteLocDept.invalidateCachedRFKUnitsAtSite(bdNewSiteLocDeptUnitsAtSiteOid);
        SiteLocDept.invalidateCachedRFKUnitsAtLoc(bdOldSiteLocDeptUnitsAtLocOid);
        if (bdOldSiteLocDeptUnitsAtLocOid != bdNewSiteLocDeptUnitsAtLocOid)
            SiteLocDept.invalidateCachedRFKUnitsAtLoc(bdNewSiteLocDeptUnitsAtLocOid);
        SiteLocDept.invalidateCachedRFKUnitsInDept(bdOldSiteLocDeptUnitsInDeptOid);
        if (bdOldSiteLocDeptUnitsInDeptOid != bdNewSiteLocDeptUnitsInDeptOid)
            SiteLocDept.invalidateCachedRFKUnitsInDept(bdNewSiteLocDeptUnitsInDeptOid);
        KVMProfile.invalidateCachedRFKUnitsKvmProfile(bdOldKVMProfileUnitsKvmProfileOid);
        if (bdOldKVMProfileUnitsKvmProfileOid != bdNewKVMProfileUnitsKvmProfileOid)
            KVMProfile.invalidateCachedRFKUnitsKvmProfile(bdNewKVMProfileUnitsKvmProfileOid);

        // Listeners receive the class, the oid and the event name, after all caches have been
        // brought up to date.
        ModelEventPropogater
                .propogate(m_alListeners, com.valtarex.dsview.server.model.Unit.class, bdOid,
                        szEvent.name());
    }

    // Looks up the cached bean for lOid under the oid cache's monitor, with the same dbEvent and
    // enabled checks as the finders, then clears the flag outside the lock. A unit not in the oid
    // cache is left alone; the next getCertificate on the cached bean queries again.
    public static void invalidateCachedRFKCertificate(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_bRFKCacheCertificate = false;
    }

    // Nulls the unit group mapping slot of the cached bean, so its next getUnitGroupMappings call
    // queries the database.
    public static void invalidateCachedRFKUnitGroupMappings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheUnitGroupMappings[0] = null;
    }

    // Resets the slot read by getHiddenUnitMapping on the cached bean.
    public static void invalidateCachedRFKHiddenUnitMapping(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheHiddenUnitMapping[0] = null;
    }

    // Resets the slot read by getLicensesForUnit on the cached bean.
    public static void invalidateCachedRFKLicensesForUnit(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheLicensesForUnit[0] = null;
    }

    // Resets the slot read by getServices on the cached bean.
    public static void invalidateCachedRFKServices(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheServices[0] = null;
    }

    // Resets the slot read by getAuditLog on the cached bean.
    public static void invalidateCachedRFKAuditLog(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheAuditLog[0] = null;
    }

    // Resets the owner-side settings slot read by getMySettings.
    public static void invalidateCachedRFKMySettings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheMySettings[0] = null;
    }

    // Resets the target-side settings slot read by getSettings.
    public static void invalidateCachedRFKSettings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheSettings[0] = null;
    }

    // Resets the owner-side property slot read by getMyOwner.
    public static void invalidateCachedRFKMyOwner(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheMyOwner[0] = null;
    }

    // Resets the target-side property slot read by getPropertyTable.
    public static void invalidateCachedRFKPropertyTable(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCachePropertyTable[0] = null;
    }

    // Resets the slot filled by getTargetSideUnitId.
    public static void invalidateCachedRFKTargetSideUnitId(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheTargetSideUnitId[0] = null;
    }

    // Resets the slot filled by getUserSideUnitId.
    public static void invalidateCachedRFKUserSideUnitId(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheUserSideUnitId[0] = null;
    }

    // Resets the slot filled by getTargetSideUnitMappings.
    public static void invalidateCachedRFKTargetSideUnitMappings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheTargetSideUnitMappings[0] = null;
    }

    // Resets the slot filled by getUserSideUnitMappings.
    public static void invalidateCachedRFKUserSideUnitMappings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheUserSideUnitMappings[0] = null;
    }

    // Resets the slot filled by getUnitCategoryMappings.
    public static void invalidateCachedRFKUnitCategoryMappings(long lOid) {
        Long l = new Long(lOid);
        AbstractUnit tb = null;
        synchronized (m_lhmPKCache) {
            if (dbEvent == DBEventType.Initialized && m_lhmPKCache.isDisabled() == false
                    && m_lhmPKCache.getSize() > 0) {
                tb = (AbstractUnit) m_lhmPKCache.get(l);
            }
        }
        if (tb != null) tb.m_lRFKCacheUnitCategoryMappings[0] = null;
    }

    // Binds values to positions 1 to n in array order, matching the ?1 to ?n numbering that
    // convert writes; a single non-array value binds to position 1. Numeric wrappers bind as their
    // primitives. Boolean becomes BYTE_TRUE or BYTE_FALSE, a Date its epoch milliseconds, a DbBean
    // its oid, and anything unlisted its toString text.
    private static void bindVars(Query qy, Object oVars) throws java.sql.SQLException {
        if (oVars == null) {
            return;
        }
        Object[] aoVars;
        // Only an Object[] is spread across positions; any other object, a List included, binds as
        // one value, and a List ends up as its toString text.
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] { oVars };
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            // After convert has run the array holds no nulls, so this branch is reached only when
            // convert was skipped, that is, for an empty where clause with values passed.
            if (object == null) {
                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
            } else if (object instanceof Long) {
                qy.setParameter(nIdx + 1, ((Long) object).longValue());
            } else if (object instanceof Integer) {
                qy.setParameter(nIdx + 1, ((Integer) object).intValue());
            } else if (object instanceof Float) {
                qy.setParameter(nIdx + 1, ((Float) object).floatValue());
            } else if (object instanceof java.lang.Double) {
                qy.setParameter(nIdx + 1, ((java.lang.Double) object).doubleValue());
            } else if (object instanceof java.lang.Byte) {
                qy.setParameter(nIdx + 1, ((java.lang.Byte) object).byteValue());
            } else if (object instanceof java.lang.Short) {
                qy.setParameter(nIdx + 1, ((java.lang.Short) object).shortValue());
            } else if (object instanceof java.lang.Boolean) {
                // BYTE_TRUE is 0, so Boolean.TRUE binds 0 and Boolean.FALSE binds -1.
                qy.setParameter(nIdx + 1,
                        ((java.lang.Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
            } else if (object instanceof java.math.BigDecimal) {
                qy.setParameter(nIdx + 1, (java.math.BigDecimal) object);
            } else if (object instanceof byte[]) {
                qy.setParameter(nIdx + 1, (byte[]) object);
            } else if (object instanceof java.util.Date) {
                // A Date binds as a long, matching long fields such as the timestamp; new Date(0)
                // binds 0.
                qy.setParameter(nIdx + 1, ((java.util.Date) object).getTime());
            } else if (object instanceof com.valtarex.dsview.server.db.DbBean) {
                qy.setParameter(nIdx + 1, ((com.valtarex.dsview.server.db.DbBean) object).getOid());
            } else {
                // Strings and every type not listed above bind as their toString text.
                qy.setParameter(nIdx + 1, object.toString());
            }
        }
    }

    // Rewrites positional '?' markers into numbered parameters; a "= ?" bound to null becomes "is null".
    private static Map convert(String sWhere, Object oVars) {
        // With no values there is nothing to renumber, and null tells the caller to keep szWhere
        // as it is.
        if (oVars == null) {
            return null;
        }
        // Tagging each ? with a slash lets split cut the clause just after every marker, so "a = ?
        // AND b = ?" becomes the pieces "a = ?" and " AND b = ?".
        sWhere = sWhere.replace("?", "?/");
        Object[] aoVars;
        if (oVars instanceof Object[]) {
            aoVars = (Object[]) oVars;
        } else {
            aoVars = new Object[] { oVars };
        }
        Map tp = new HashMap();
        int j = 0;
        String strWhere = "";
        String str = "  ";
        String lastStr = "";
        // Text after the last marker is kept separately. Trace: "m_lOid = ? ORDER BY m_szName"
        // with one value splits into two pieces, so lastStr is " ORDER BY m_szName" and the result
        // is "  m_lOid = ?1  ORDER BY m_szName".
        if (sWhere.split("/").length != aoVars.length) {
            lastStr = sWhere.split("/")[aoVars.length];
        }
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++) {
            Object object = aoVars[nIdx];
            strWhere = sWhere.split("/")[nIdx];
            // A null value drops out of the array and its "= ?" turns into " is null ", so
            // numbering carries on from the non-null values: values {null, 7L} give "is null" for
            // the first marker and ?1 for the second.
            if (object == null) {
                str += strWhere.replace("= ?", " is null ");
            } else {
                // j counts only non-null values, so the number written after each ? is that
                // value's index in the compacted array plus one.
                str = str + strWhere + (j + 1) + " ";
                tp.put(j, object);
                j++;
            }
        }
        // The compacted values are read back from tp in key order 0 to j-1, giving the array that
        // bindVars binds.
        aoVars = new Object[tp.size()];
        for (int k = 0; k < tp.size(); k++) {
            aoVars[k] = tp.get(k);
        }
        // The result map holds the rewritten clause under key 0 and the value array under key 1;
        // callers read them with tp.get(0) and tp.get(1).
        Map returnObj = new HashMap();
        returnObj.put(0, str + lastStr);
        returnObj.put(1, aoVars);
        return returnObj;
    }

    // Fills this bean from one row of findViaHiddenUnitMapping's native query, reading columns 1
    // to 37 by position. row[0], the timestamp, is not read, so m_lLastModified keeps the value
    // set at construction. Each value goes through toString and a parse, so any numeric type the
    // driver returns works as long as its text parses. A NULL numeric column becomes -1 and a NULL
    // text column null.
    protected void generateBean(AbstractUnit objBean, Object[] row) throws java.sql.SQLException {
        // The oid column is read without a null test, so it must hold a value.
        m_lOid = Long.parseLong(row[1].toString());
        m_lDomainId = null == row[2] ? -1 : Long.parseLong(row[2].toString());
        m_szName = null == row[3] ? null : row[3].toString();
        m_nUnitType = null == row[4] ? -1 : Integer.parseInt(row[4].toString());
        m_szType = null == row[5] ? null : row[5].toString();
        m_nIcon = null == row[6] ? -1 : Integer.parseInt(row[6].toString());
        m_lDSViewServerId = null == row[7] ? -1 : Long.parseLong(row[7].toString());
        m_lSiteId = null == row[8] ? -1 : Long.parseLong(row[8].toString());
        m_lDeptId = null == row[9] ? -1 : Long.parseLong(row[9].toString());
        m_lLocId = null == row[10] ? -1 : Long.parseLong(row[10].toString());
        m_nMigrationStatus = null == row[11] ? -1 : Integer.parseInt(row[11].toString());
        m_szBrowserUrl = null == row[12] ? null : row[12].toString();
        m_szIpAddress = null == row[13] ? null : row[13].toString();
        m_nTelnetPort = null == row[14] ? -1 : Integer.parseInt(row[14].toString());
        m_szAcctInfo = null == row[15] ? null : row[15].toString();
        m_szDescription = null == row[16] ? null : row[16].toString();
        m_szFirstContactName = null == row[17] ? null : row[17].toString();
        m_szFirstContactPhone = null == row[18] ? null : row[18].toString();
        m_szSecondContactName = null == row[19] ? null : row[19].toString();
        m_szSecondContactPhone = null == row[20] ? null : row[20].toString();
        m_szPartNumber = null == row[21] ? null : row[21].toString();
        m_szSerialNumber = null == row[22] ? null : row[22].toString();
        m_szModelNumber = null == row[23] ? null : row[23].toString();
        m_szAssetTagNumber = null == row[24] ? null : row[24].toString();
        m_szCustom0 = null == row[25] ? null : row[25].toString();
        m_szCustom1 = null == row[26] ? null : row[26].toString();
        m_szCustom2 = null == row[27] ? null : row[27].toString();
        m_szNotes = null == row[28] ? null : row[28].toString();
        m_lKvmProfileId = null == row[29] ? -1 : Long.parseLong(row[29].toString());
        // A NULL mobile-device column becomes -1, which equals BYTE_FALSE.
        m_byAccessibleByMobileDevice = null == row[30] ? (byte) -1 : Byte
                .parseByte(row[30].toString());
        m_szCustom3 = null == row[31] ? null : row[31].toString();
        m_szCustom4 = null == row[32] ? null : row[32].toString();
        m_szCustom5 = null == row[33] ? null : row[33].toString();
        m_szCustom6 = null == row[34] ? null : row[34].toString();
        m_szCustom7 = null == row[35] ? null : row[35].toString();
        m_szCustom8 = null == row[36] ? null : row[36].toString();
        m_szCustom9 = null == row[37] ? null : row[37].toString();
    }

    // Normalizes a bean loaded by JPA. For each listed field it reads the value by reflection and,
    // when it is null, writes a default: -1 for the boxed numeric and key fields and the
    // mobile-device byte, null for the strings. The same instance is returned, or null for null
    // input.
    protected static com.valtarex.dsview.server.model.Unit populateBean(
            com.valtarex.dsview.server.model.Unit tb) {
        Field fieldBeanProperty = null;

        if (null == tb) return null;
        try {
            // Fields are looked up by name string, so renaming one breaks this at run time.
            // getDeclaredField then throws, the error is logged, the remaining fields are skipped,
            // and the bean is still returned.
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_lDomainId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            // For string fields the null test writes null again, so only the numeric and byte
            // defaults change a value.
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_nUnitType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szType");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_nIcon");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_lDSViewServerId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_lSiteId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_lDeptId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_lLocId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_nMigrationStatus");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szBrowserUrl");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szIpAddress");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_nTelnetPort");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Integer i = -1;
                fieldBeanProperty.set(tb, i);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szAcctInfo");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szDescription");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szFirstContactName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szFirstContactPhone");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szSecondContactName");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szSecondContactPhone");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szPartNumber");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szSerialNumber");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szModelNumber");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szAssetTagNumber");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom0");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom1");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom2");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szNotes");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_lKvmProfileId");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                Long l = -1L;
                fieldBeanProperty.set(tb, l);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_byAccessibleByMobileDevice");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                // Byte.valueOf("-1") equals BYTE_FALSE, so a NULL mobile-device column reads as
                // not accessible.
                java.lang.Byte b = Byte.valueOf("-1");
                fieldBeanProperty.set(tb, b);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom3");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom4");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom5");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom6");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom7");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom8");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
            fieldBeanProperty = AbstractUnit.class.getDeclaredField("m_szCustom9");
            fieldBeanProperty.setAccessible(true);
            if (null == fieldBeanProperty.get(tb)) {
                String s = null;
                fieldBeanProperty.set(tb, s);
            }
        } catch (NoSuchFieldException nsfe) {
            Trace.logError("Unit.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
        } catch (IllegalAccessException iae) {
            Trace.logError("Unit.populateBean", "Access issue, " + iae.getMessage(), iae);
        }
        return tb;
    }

    // Clones through clone(). A CloneNotSupportedException is swallowed and null returned, which
    // copy checks for.
    public com.valtarex.dsview.server.model.Unit trueCopy() {
        try {
            AbstractUnit dbBean = (AbstractUnit) clone();
            return (com.valtarex.dsview.server.model.Unit) dbBean;
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }

    // A null listener is ignored, and one already present by equals is not added twice, so each
    // listener is notified once per event.
    public static void addModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            if (ml != null && !m_alListeners.contains(ml)) {
                m_alListeners.add(ml);
            }
        }
    }

    // Removes the first entry equal to ml; an absent or null listener changes nothing.
    public static void removeModelListener(ModelListener ml) {
        synchronized (m_alListeners) {
            m_alListeners.remove(ml);
        }
    }

    // Shows only the oid, for example Unit[42], or Unit[-1] for an unsaved bean.
    public String toString() {
        return "Unit[" + m_lOid + "]";
    }

    // Before an oid is assigned the hash is the identity hash; afterwards it is the oid cut to an
    // int. Oid 4294967338 hashes like oid 42, and equals tells them apart. The hash changes when
    // save assigns an oid, so an unsaved bean placed in a hash-based collection may not be found
    // there after saving.
    public int hashCode() {
        if (m_lOid == OID_NULL) return super.hashCode();

        return (int) m_lOid;
    }

    // Equality is by oid alone, across every AbstractUnit subclass. An unsaved bean (OID_NULL)
    // compares unequal to every object but itself.
    public boolean equals(Object object) {
        if (object == null || !(object instanceof AbstractUnit)) return false;

        long lOid = ((AbstractUnit) object).m_lOid;
        return object == this || lOid == this.m_lOid && lOid != OID_NULL;
    }

    // QueryFilters of the same class and paging values for the same thread user have the same hash
    // and count as equal. FindKeys built from them match, so only such QueryFilters share cached
    // results.
    public abstract static class QueryFilter implements Filter {
        /**
         * Paging values set by callers. Both enter hashCode and equals, so filters that differ
         * only in paging get separate cache entries.
         */
        private int firstResult;
        private int maxResult;

        @Override
        public int hashCode() {
            // Example: firstResult 0 and maxResult 50 add 0 + 961 * 50 = 48050 to the sum of the
            // class-name hash and the thread user's hash. A null from User.getThreadUser() makes
            // this throw NullPointerException, so a thread user must be set whenever the hash is
            // taken.
            return getClass().getName().hashCode() + User.getThreadUser().hashCode() + 31 * firstResult + 961 * maxResult;
        }

        @Override
        public boolean equals(Object obj) {
            // Both hashCode calls run on the calling thread and read the same thread user, so on
            // one thread the test rests on class and paging values. The user still decides which
            // hash a hash-based lookup starts from.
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

    // Used by deleteAll. It deletes each bean findAll hands it, on the manager given at
    // construction, counts it, and returns FILTER_SKIP_CONTINUE, so findAll keeps nothing and
    // scans every row.
    private static class DeletionFilter implements Filter {

        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn) {
            m_conn = conn;
        }

        public int filter(com.valtarex.dsview.server.model.Unit bean)
                throws java.sql.SQLException {
            // delete returns 0 when the row is already gone, but the counter rises either way, so
            // getCount reports beans scanned rather than rows removed.
            bean.delete(m_conn);
            m_nCnt++;
            return FILTER_SKIP_CONTINUE;
        }

        public int getCount() {
            return m_nCnt;
        }

    }

    // Reloads the oid cache from the database. Clearing the cache first makes findAll's cache test
    // find it empty, so every row is read from the database. PerformReload feeds each row through
    // invalidate as an INSERT, which also clears parent caches and notifies listeners;
    // PerformInitialize stores the whole list at once without either. Any other event loads rows
    // but caches none. The find cache is not cleared here; cleanUpCache clears both.
    public static void loadData(DBEventType event) {
        try {
            // Clearing first also makes findAll below skip both caches, because its test needs a
            // non-empty oid cache.
            m_lhmPKCache.clear();
            int resultSize = 0;
            List<com.valtarex.dsview.server.model.Unit> listElement = findAll();
            if (listElement != null && !listElement.isEmpty()) {
                resultSize = listElement.size();
                switch (event) {
                case PerformReload:
                    for (com.valtarex.dsview.server.model.Unit item : listElement) {
                        try {
                            // invalidate stores the bean only while dbEvent is PerformReload or
                            // Initialized, so the current dbEvent matters here as well as the
                            // event passed in.
                            invalidate(CRUDEventType.INSERT, item);
                        } catch (Exception ex) {
                            Trace.logError("Unit.loadData", "Invalidate Element", ex);
                        }
                    }
                    break;
                case PerformInitialize:
                    // putValues stores the list without invalidate, so no parent cache is cleared
                    // and no listener is called.
                    m_lhmPKCache.putValues(listElement);
                    break;
                }
            }
            Trace.logInfo("Unit.loadData", "Records in DB { " + resultSize
                    + " }, Records in cache { " + m_lhmPKCache.getSize() + " }");
        } catch (java.sql.SQLException e) {
            // Only SQLException is caught and logged; any other failure reaches the caller.
            Trace.logError("Unit", "Can not load data! " + e);
        }
    }

    // Empties both caches together. Every finder then goes to the database until invalidate or
    // loadData refills the oid cache.
    public static void cleanUpCache() {
        m_lhmPKCache.clear();
        m_lhmFindCache.clear();
    }

    // Every subclass reports AbstractUnit as its domain class.
    @Override
    public Class<? extends com.valtarex.dsview.server.db.DbBean> getDomainClass() {
        return com.valtarex.dsview.server.model.AbstractUnit.class;
    }

    // Returns the shared static manager, not this bean's transaction field.
    @Override
    public TransactionManager getTransaction() {
        return tranz;
    }

    // Records the event in dbEvent, which every cache check reads, and switches both caches on or
    // off. Pre phases disable them, while Initialized and the Post phases enable them; any other
    // event only changes dbEvent. Enabling alone does not resume cache reads: the finders use the
    // caches only while dbEvent is Initialized, so after PostIncremental they query the database
    // until Initialized is fired.
    public static void fireDBChangeEvent(DBEventType eventName) {
        dbEvent = eventName;

        switch (dbEvent) {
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

    // Asks the oid cache directly, without the dbEvent and disabled checks the finders apply.
    public static boolean isUnitInCache(long lOid) {
        if (m_lhmPKCache.get(lOid) == null) return false;

        return true;
    }

    // Reports only the oid cache's own disabled flag; finder reads also need dbEvent to be
    // Initialized.
    public static boolean isPKCacheEnabled() {
        if (m_lhmPKCache.isDisabled()) return false;
        return true;
    }

    // Implemented by callers of findAll and find. filter returns one of the FILTER_* codes for
    // each candidate and may throw SQLException, which findAll passes on after marking open work
    // rollback-only.
    public static interface Filter extends BaseFilter {
        public int filter(com.valtarex.dsview.server.model.Unit object)
                throws java.sql.SQLException;
    }

}
