/*
 * Keeps a process-wide registry of audit event kinds, each identified by a category number and an
 * event id and carrying a severity. Every constructor call registers the new event in one shared
 * synchronized map under the key "category:eventId". The public constants fill that map during
 * class initialization. The variant constructor hangs extra entries off a base event instead.
 * Callers then look events up by numbers or by a "category:id[:variant]" string, take a sorted
 * snapshot, or derive the category list. scanTypeMappings adds further events read from
 * type-mapping rows, but only for keys not already registered.
 */
package com.valtarex.dsview.server.service.audit;

import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One audit event kind, or a variant of one. Instances are built only inside this package, and the
 * constructors themselves perform registration, so creating an instance always has the side effect
 * of adding or extending a map entry.
 */
public class AuditEvent
{
   /**
    * Not final because the variant constructor can raise a base event's severity after the base
    * has been registered.
    */
   private int m_nSeverity;
   private int m_nCategory;
   /**
    * Stays -1 for events made by the three-argument constructor. Only the four-argument
    * constructor sets a real variant id.
    */
   private int m_nVariantId = -1;
   /**
    * Child variants of this base event. It starts empty and is replaced with a one-longer copy on
    * each variant registration, so the array is never grown in place.
    */
   private AuditEvent[] m_variants = new AuditEvent[0];
   private int m_nEventId;
   /**
    * Built once from category and event id, for example category 5 and event 16 give "5:16". This
    * exact format is what the map keys and every lookup method rebuild, so changing it here means
    * changing them too.
    */
   private String m_szCategoryAndId;

   /**
    * Must stay declared above all the constants: static initializers run in textual order, and
    * each constant's constructor writes into this map. Moving it lower would leave it null when
    * they run and fail class initialization with a NullPointerException. The synchronized wrapper
    * covers single calls only, so iteration must lock on the map itself.
    */
   private static Map m_hmEvents = Collections.synchronizedMap(new HashMap());

   /**
    * Arguments are severity, category and event id. Each constant registers itself as it is
    * assigned. Reusing a category/id pair would silently replace the earlier map entry under that
    * key.
    */
   public static final AuditEvent UNRECOGNIZED_APPLIANCE_EVENT = new AuditEvent(2, 1, 0);
   public static final AuditEvent COLD_START = new AuditEvent(2, 1, 1);
   public static final AuditEvent WARM_START = new AuditEvent(2, 1, 2);
   public static final AuditEvent SESSION_STARTED = new AuditEvent(2, 1, 3);
   public static final AuditEvent SESSION_STOPPED = new AuditEvent(2, 1, 4);
   public static final AuditEvent SESSION_TERMINATED = new AuditEvent(2, 1, 5);
   public static final AuditEvent COMPONENT_ADDED = new AuditEvent(2, 1, 6);
   public static final AuditEvent COMPONENT_REMOVED = new AuditEvent(2, 1, 7);
   public static final AuditEvent COMPONENT_RESTARTED = new AuditEvent(2, 1, 8);
   public static final AuditEvent CHANGE_OF_STATE = new AuditEvent(2, 1, 9);
   public static final AuditEvent UPGRADE_STARTED = new AuditEvent(2, 1, 10);
   public static final AuditEvent UPGRADE_RESULT = new AuditEvent(2, 1, 11);

   public static final AuditEvent AUTHENTICATION_FAILURE = new AuditEvent(2, 1, 12);
   public static final AuditEvent DIAGNOSTIC_INFORMATION = new AuditEvent(2, 1, 13);
   public static final AuditEvent USER_LOGGED_IN = new AuditEvent(2, 1, 14);
   public static final AuditEvent USER_LOGGED_OUT = new AuditEvent(2, 1, 15);
   public static final AuditEvent ALERT_FROM_ATTACHED_TD = new AuditEvent(2, 1, 16);
   public static final AuditEvent CONFIGURATION_CHANGE = new AuditEvent(2, 1, 17);
   public static final AuditEvent COMMAND_ISSUED = new AuditEvent(2, 1, 18);
   public static final AuditEvent INCORRECT_STATE_DETECTED = new AuditEvent(2, 1, 19);
   public static final AuditEvent THRESHOLD_EXCEEDED = new AuditEvent(8, 1, 20);
   public static final AuditEvent COMPONENT_MOVED = new AuditEvent(2, 1, 21);

   public static final AuditEvent EVENT_SERVER_STARTED_SUCCESSFUL = new AuditEvent(2, 2, 1);
   public static final AuditEvent EVENT_SERVER_STARTED_ERROR = new AuditEvent(8, 2, 2);
   public static final AuditEvent EVENT_SERVICE_STARTED_ERROR = new AuditEvent(16, 2, 3);
   public static final AuditEvent EVENT_SERVER_STOPPED_SUCCESSFUL = new AuditEvent(2, 2, 4);
   public static final AuditEvent EVENT_TOO_MANY_EVENTS_START = new AuditEvent(16, 2, 16);
   public static final AuditEvent EVENT_TOO_MANY_EVENTS_END = new AuditEvent(16, 2, 17);
   public static final AuditEvent EVENT_SYSTEM_DISABLED_DUPLICATE_KEY = new AuditEvent(16, 2, 32);
   public static final AuditEvent EVENT_SERVER_LICENSE_VIOLATION = new AuditEvent(16, 2, 33);
   public static final AuditEvent EVENT_CLIENT_VIOLATION_FIRST = new AuditEvent(16, 2, 34);
   public static final AuditEvent EVENT_CLIENT_VIOLATION_SECOND = new AuditEvent(16, 2, 35);
   public static final AuditEvent EVENT_CLIENT_VIOLATION_THIRD = new AuditEvent(16, 2, 36);
   public static final AuditEvent EVENT_CLIENT_VIOLATION_EXPIRED = new AuditEvent(16, 2, 37);
   public static final AuditEvent EVENT_SERVER_CERTIFICATE_UPDATED = new AuditEvent(2, 2, 48);
   public static final AuditEvent EVENT_SERVER_CONFIGURATION_UPDATE = new AuditEvent(2, 2, 64);
   public static final AuditEvent EVENT_SERVER_DELETED = new AuditEvent(2, 2, 65);
   public static final AuditEvent EVENT_SERVER_ADDED = new AuditEvent(2, 2, 66);
   public static final AuditEvent EVENT_TOO_MANY_TRAPS_START = new AuditEvent(16, 2, 80);
   public static final AuditEvent EVENT_TOO_MANY_TRAPS_END = new AuditEvent(16, 2, 81);

   public static final AuditEvent EVENT_BACKUP_REGISTERED_SUCCESS = new AuditEvent(2, 2, 96);
   public static final AuditEvent EVENT_BACKUP_REGISTER_FAILED = new AuditEvent(16, 2, 97);
   public static final AuditEvent EVENT_SERVER_PROMOTE_SUCCESS = new AuditEvent(2, 2, 98);
   public static final AuditEvent EVENT_SERVER_PROMOTE_FAILED = new AuditEvent(16, 2, 99);
   public static final AuditEvent EVENT_SERVER_REGISTER_WITH_PRIMARY_FAILED = new AuditEvent(16, 2, 100);
   public static final AuditEvent EVENT_DB_DUPLICATES_RENAMED = new AuditEvent(8, 2, 112);
   public static final AuditEvent EVENT_DB_REPLICATION_SNAPSHOT = new AuditEvent(8, 2, 115);
   public static final AuditEvent EVENT_DB_BACKUP_SUCCESS = new AuditEvent(2, 2, 128);
   public static final AuditEvent EVENT_DB_BACKUP_FAILED = new AuditEvent(16, 2, 129);
   public static final AuditEvent EVENT_DB_RESTORE_SUCCESS = new AuditEvent(2, 2, 130);
   public static final AuditEvent EVENT_DB_RESTORE_FAILED = new AuditEvent(16, 2, 131);
   public static final AuditEvent EVENT_KVM_SESSION_PROFILE_ADDED = new AuditEvent(2, 2, 144);
   public static final AuditEvent EVENT_KVM_SESSION_PROFILE_MODIFIED = new AuditEvent(2, 2, 145);
   public static final AuditEvent EVENT_KVM_SESSION_PROFILE_DELETED = new AuditEvent(2, 2, 146);
   public static final AuditEvent PLUGIN_ADDED = new AuditEvent(2, 2, 147);
   public static final AuditEvent PLUGIN_UPGRADED = new AuditEvent(2, 2, 148);
   public static final AuditEvent PLUGIN_DISABLED = new AuditEvent(2, 2, 149);
   public static final AuditEvent PLUGIN_ACTIVATED = new AuditEvent(2, 2, 150);
   public static final AuditEvent PLUGIN_CONFIGURATION_UPDATE = new AuditEvent(2, 2, 151);

   public static final AuditEvent EVENT_DOMAIN_ADDED = new AuditEvent(2, 2, 256);
   public static final AuditEvent EVENT_DOMAIN_RENAMED = new AuditEvent(2, 2, 257);
   public static final AuditEvent EVENT_DOMAIN_MODIFIED = new AuditEvent(2, 2, 258);
   public static final AuditEvent EVENT_DOMAIN_DELETED = new AuditEvent(2, 2, 259);

   public static final AuditEvent EVENT_AUTH_LOGIN = new AuditEvent(2, 3, 1);
   public static final AuditEvent EVENT_AUTH_LOGOUT = new AuditEvent(2, 3, 2);
   public static final AuditEvent EVENT_AUTH_FAILURE = new AuditEvent(8, 3, 3);
   public static final AuditEvent EVENT_AUTH_SERVER = new AuditEvent(8, 3, 4);
   public static final AuditEvent EVENT_SERVER_AUTH_FAILURE = new AuditEvent(8, 3, 5);
   public static final AuditEvent EVENT_AUTHSERVER_ADDED = new AuditEvent(2, 3, 6);
   public static final AuditEvent EVENT_AUTHSERVER_MODIFIED = new AuditEvent(2, 3, 7);
   public static final AuditEvent EVENT_AUTHSERVER_DELETED = new AuditEvent(2, 3, 8);
   public static final AuditEvent EVENT_AUTH_IMPERSONATED_LOGIN = new AuditEvent(2, 3, 9);
   public static final AuditEvent EVENT_LDAP_PARTIAL_RESULTS = new AuditEvent(8, 3, 16);
   public static final AuditEvent EVENT_RSA_NEW_PIN_REQUIRED = new AuditEvent(2, 3, 32);
   public static final AuditEvent EVENT_RSA_PIN_ACCEPTED = new AuditEvent(2, 3, 33);
   public static final AuditEvent EVENT_RSA_PIN_REJECTED = new AuditEvent(8, 3, 34);
   public static final AuditEvent EVENT_RSA_NEXT_CODE_REQUIRED = new AuditEvent(2, 3, 35);
   public static final AuditEvent EVENT_RSA_NEXT_CODE_BAD = new AuditEvent(8, 3, 36);
   public static final AuditEvent EVENT_RSA_SECRET_CLEARED = new AuditEvent(8, 3, 37);
   public static final AuditEvent EVENT_RSA_SECRET_CLEAR_FAIL = new AuditEvent(8, 3, 38);
   public static final AuditEvent EVENT_RSA_CONFIG_UPDATED = new AuditEvent(8, 3, 39);
   public static final AuditEvent EVENT_RSA_CONFIG_FAILED = new AuditEvent(8, 3, 40);
   public static final AuditEvent EVENT_AUTHSERVER_DISABLED = new AuditEvent(2, 3, 41);
   public static final AuditEvent EVENT_AUTHSERVER_ENABLED = new AuditEvent(2, 3, 42);
   public static final AuditEvent EVENT_AUTHSERVER_REFRESHED = new AuditEvent(2, 3, 43);

   public static final AuditEvent EVENT_AUTH_LOCKOUT = new AuditEvent(8, 4, 1);
   public static final AuditEvent EVENT_AUTH_UNLOCKED = new AuditEvent(2, 4, 2);

   public static final AuditEvent EVENT_USER_ADDED = new AuditEvent(2, 4, 3);
   public static final AuditEvent EVENT_USER_MODIFIED = new AuditEvent(2, 4, 4);
   public static final AuditEvent EVENT_USER_DELETED = new AuditEvent(2, 4, 5);
   public static final AuditEvent EVENT_USERGROUP_ADDED = new AuditEvent(2, 4, 6);
   public static final AuditEvent EVENT_USERGROUP_MODIFIED = new AuditEvent(2, 4, 7);
   public static final AuditEvent EVENT_USERGROUP_DELETED = new AuditEvent(2, 4, 8);
   public static final AuditEvent EVENT_USER_SWITCHED_DOMAIN = new AuditEvent(2, 4, 9);

   public static final AuditEvent EVENT_UNIT_GROUP_ADDED = new AuditEvent(2, 5, 1);
   public static final AuditEvent EVENT_UNIT_GROUP_DELETED = new AuditEvent(2, 5, 2);
   public static final AuditEvent EVENT_UNIT_GROUP_MODIFIED = new AuditEvent(2, 5, 3);
   public static final AuditEvent EVENT_UNIT_SITE_ADDED = new AuditEvent(2, 5, 4);
   public static final AuditEvent EVENT_UNIT_SITE_MODIFIED = new AuditEvent(2, 5, 5);
   public static final AuditEvent EVENT_UNIT_SITE_DELETED = new AuditEvent(2, 5, 6);
   public static final AuditEvent EVENT_UNIT_LOCATION_ADDED = new AuditEvent(2, 5, 7);
   public static final AuditEvent EVENT_UNIT_LOCATION_MODIFIED = new AuditEvent(2, 5, 8);
   public static final AuditEvent EVENT_UNIT_LOCATION_DELETED = new AuditEvent(2, 5, 9);
   public static final AuditEvent EVENT_UNIT_DEPT_ADDED = new AuditEvent(2, 5, 10);
   public static final AuditEvent EVENT_UNIT_DEPT_MODIFIED = new AuditEvent(2, 5, 11);
   public static final AuditEvent EVENT_UNIT_DEPT_DELETED = new AuditEvent(2, 5, 12);
   public static final AuditEvent EVENT_FIRMWAREFILE_ADDED = new AuditEvent(2, 5, 13);
   public static final AuditEvent EVENT_FIRMWAREFILE_MODIFIED = new AuditEvent(2, 5, 14);
   public static final AuditEvent EVENT_FIRMWAREFILE_DELETED = new AuditEvent(2, 5, 15);
   public static final AuditEvent EVENT_UNIT_ADDED = new AuditEvent(2, 5, 16);
   public static final AuditEvent EVENT_UNIT_MODIFIED = new AuditEvent(2, 5, 17);
   public static final AuditEvent EVENT_UNIT_DELETED = new AuditEvent(2, 5, 18);
   public static final AuditEvent EVENT_UNIT_CUSTOM_FIELDS_MODIFIED = new AuditEvent(2, 5, 19);
   public static final AuditEvent EVENT_UNIT_MERGE_TARGET = new AuditEvent(2, 5, 20);
   public static final AuditEvent EVENT_CONFIGURATIONFILE_ADDED = new AuditEvent(2, 5, 21);
   public static final AuditEvent EVENT_CONFIGURATIONFILE_MODIFIED = new AuditEvent(2, 5, 22);
   public static final AuditEvent EVENT_CONFIGURATIONFILE_DELETED = new AuditEvent(2, 5, 23);
   public static final AuditEvent EVENT_USERFILE_ADDED = new AuditEvent(2, 5, 24);
   public static final AuditEvent EVENT_USERFILE_MODIFIED = new AuditEvent(2, 5, 25);
   public static final AuditEvent EVENT_USERFILE_DELETED = new AuditEvent(2, 5, 26);
   public static final AuditEvent EVENT_UNIT_RENAMED = new AuditEvent(2, 5, 27);
   public static final AuditEvent EVENT_UNIT_POWERED_ON = new AuditEvent(2, 5, 28);
   public static final AuditEvent EVENT_UNIT_POWERED_OFF = new AuditEvent(2, 5, 29);
   public static final AuditEvent EVENT_UNIT_POWER_CYCLED = new AuditEvent(2, 5, 30);
   public static final AuditEvent EVENT_UNIT_REBOOTED = new AuditEvent(2, 5, 31);
   public static final AuditEvent EVENT_UNIT_RESET = new AuditEvent(2, 5, 32);
   public static final AuditEvent EVENT_UNIT_IDENTITY_ON = new AuditEvent(2, 5, 33);
   public static final AuditEvent EVENT_UNIT_GRACEFUL_SHUTDOWN = new AuditEvent(2, 5, 34);
   public static final AuditEvent EVENT_UNIT_SEL_CLEARED = new AuditEvent(2, 5, 35);
   public static final AuditEvent EVENT_UNIT_IDENTITY_OFF = new AuditEvent(2, 5, 36);
   public static final AuditEvent EVENT_UNIT_PORTGROUP_ADDED = new AuditEvent(2, 5, 37);
   public static final AuditEvent EVENT_UNIT_PORTGROUP_DELETED = new AuditEvent(2, 5, 38);
   public static final AuditEvent EVENT_UNIT_PORTGROUP_MODIFIED = new AuditEvent(2, 5, 39);
   public static final AuditEvent EVENT_UNIT_SOLPORT_ADDED = new AuditEvent(2, 5, 40);
   public static final AuditEvent EVENT_UNIT_SOLPORT_DELETED = new AuditEvent(2, 5, 41);
   public static final AuditEvent EVENT_UNIT_POWER_LOCKED = new AuditEvent(2, 5, 42);
   public static final AuditEvent EVENT_UNIT_POWER_UNLOCKED = new AuditEvent(2, 5, 43);
   public static final AuditEvent EVENT_UNIT_OPERATION_EXECUTED = new AuditEvent(2, 5, 44);
   public static final AuditEvent EVENT_CONFIGURATION_TEMPLATE_FILE_ADDED = new AuditEvent(2, 5, 45);
   public static final AuditEvent EVENT_CONFIGURATION_TEMPLATE_FILE_MODIFIED = new AuditEvent(2, 5, 46);
   public static final AuditEvent EVENT_CONFIGURATION_TEMPLATE_FILE_DELETED = new AuditEvent(2, 5, 47);
   public static final AuditEvent EVENT_CONFIGURATION_TEMPLATE_APPLIED = new AuditEvent(2, 5, 48);
   public static final AuditEvent EVENT_CONFIGURATION_TEMPLATE_REPLACEMENT = new AuditEvent(2, 5, 49);
   public static final AuditEvent EVENT_SUCCESSFUL_AUTO_DISCOVERY = new AuditEvent(2, 5, 50);
   public static final AuditEvent EVENT_FAILED_AUTO_DISCOVERY = new AuditEvent(2, 5, 51);
   public static final AuditEvent EVENT_RESYNC_REMOVE_OFFLINE_CONNECTION = new AuditEvent(2, 5, 52);

   public static final AuditEvent EVENT_TASK_STARTED = new AuditEvent(2, 6, 1);
   public static final AuditEvent EVENT_TASK_FINISHED = new AuditEvent(2, 6, 2);
   public static final AuditEvent EVENT_TASK_MANUALLY_STARTED = new AuditEvent(2, 6, 3);
   public static final AuditEvent EVENT_TASK_ERROR = new AuditEvent(16, 6, 4);
   public static final AuditEvent EVENT_TASK_EXPORT_AUDIT_LOG_ERROR = new AuditEvent(16, 6, 5);
   public static final AuditEvent EVENT_TASK_ADDED = new AuditEvent(2, 6, 6);
   public static final AuditEvent EVENT_TASK_MODIFIED = new AuditEvent(2, 6, 7);
   public static final AuditEvent EVENT_TASK_DELETED = new AuditEvent(2, 6, 8);
   public static final AuditEvent EVENT_DB_REPLICATION_FAILED = new AuditEvent(16, 6, 9);

   public static final AuditEvent EVENT_UNIT_STATUS_LCM = new AuditEvent(16, 7, 1);
   public static final AuditEvent EVENT_UNIT_STATUS_RCM = new AuditEvent(2, 7, 2);
   public static final AuditEvent EVENT_UNIT_STATUS_AUTO_NAME_PUSH = new AuditEvent(2, 7, 3);
   public static final AuditEvent EVENT_UNIT_STATUS_AUTO_NAME_PULL = new AuditEvent(2, 7, 4);
   public static final AuditEvent EVENT_UNIT_STATUS_AUTO_TOPOLOGY = new AuditEvent(2, 7, 5);

   public static final AuditEvent EVENT_ACCESS_CONTROL_MODIFIED = new AuditEvent(2, 8, 1);

   public static final AuditEvent EVENT_SESSION_STARTED = new AuditEvent(2, 9, 1);
   public static final AuditEvent EVENT_SESSION_STOPPED = new AuditEvent(2, 9, 2);
   public static final AuditEvent EVENT_SESSION_TERMINATED = new AuditEvent(2, 9, 3);
   public static final AuditEvent EVENT_SESSION_PREEMPTED = new AuditEvent(2, 9, 4);
   public static final AuditEvent EVENT_SESSION_FAILOVER = new AuditEvent(2, 9, 5);
   public static final AuditEvent EVENT_SSH_SESSION_COMMAND = new AuditEvent(2, 9, 6);
   public static final AuditEvent EVENT_SSH_AUTHENTICATION_RETRY_EXCEEDED = new AuditEvent(2, 9, 7);

   public static final AuditEvent EVENT_GLOBAL_MACRO_ADDED = new AuditEvent(2, 9, 17);
   public static final AuditEvent EVENT_GLOBAL_MACRO_MODIFIED = new AuditEvent(2, 9, 18);
   public static final AuditEvent EVENT_GLOBAL_MACRO_DELETED = new AuditEvent(2, 9, 19);
   public static final AuditEvent EVENT_GLOBAL_MACRO_GROUP_ADDED = new AuditEvent(2, 9, 20);
   public static final AuditEvent EVENT_GLOBAL_MACRO_GROUP_MODIFIED = new AuditEvent(2, 9, 21);
   public static final AuditEvent EVENT_GLOBAL_MACRO_GROUP_DELETED = new AuditEvent(2, 9, 22);

   public static final AuditEvent EVENT_EXTERNAL_INFO = new AuditEvent(2, 10, 1);
   public static final AuditEvent EVENT_EXTERNAL_WARN = new AuditEvent(8, 10, 2);
   public static final AuditEvent EVENT_EXTERNAL_CRIT = new AuditEvent(16, 10, 3);

   // IPMI events are registered before the remaining categories below
   static
   {
       // Runs at this exact point of class initialization, so the map and every constant declared
       // above already exist. The constants declared below are still null while this call
       // executes.
       IpmiAuditEventInitialization.init();
   }

   public static final AuditEvent EVENT_DLS_INFO = new AuditEvent(2, 12, 1);
   public static final AuditEvent EVENT_DLS_WARN = new AuditEvent(8, 12, 2);
   public static final AuditEvent EVENT_DLS_CRIT = new AuditEvent(16, 12, 3);
   public static final AuditEvent EVENT_DLS_FILE_DELETED = new AuditEvent(2, 12, 4);
   public static final AuditEvent EVENT_DLS_FILE_ARCHIVED = new AuditEvent(2, 12, 5);
   public static final AuditEvent EVENT_DLS_FILE_ARCHIVED_FAILED = new AuditEvent(8, 12, 6);
   public static final AuditEvent EVENT_DLS_VERIFICATION_FAILED = new AuditEvent(8, 12, 7);
   public static final AuditEvent EVENT_DLS_VERIFICATION_PASSED = new AuditEvent(2, 12, 8);
   public static final AuditEvent EVENT_DLS_FILE_NOT_FOUND = new AuditEvent(8, 12, 9);
   public static final AuditEvent EVENT_DLS_SSH_SESSION_AUTHORIZED = new AuditEvent(2, 12, 10);
   public static final AuditEvent EVENT_DLS_SSH_SESSION_FINISHED = new AuditEvent(2, 12, 11);
   public static final AuditEvent EVENT_DLS_OPEN_FILE_ERROR = new AuditEvent(16, 12, 12);
   public static final AuditEvent EVENT_DLS_WRITE_FILE_ERROR = new AuditEvent(16, 12, 13);

   public static final AuditEvent EVENT_DIALUP_STARTED = new AuditEvent(2, 13, 1);
   public static final AuditEvent EVENT_DIALUP_FAILED = new AuditEvent(8, 13, 2);
   public static final AuditEvent EVENT_DIALUP_STOPPED = new AuditEvent(2, 13, 3);
   public static final AuditEvent EVENT_DIALUP_TERMINATED = new AuditEvent(2, 13, 4);

   public static final AuditEvent EVENT_DIALBACK_STARTED = new AuditEvent(2, 13, 5);
   public static final AuditEvent EVENT_DIALBACK_FAILED = new AuditEvent(8, 13, 6);
   public static final AuditEvent EVENT_DIALBACK_STOPPED = new AuditEvent(2, 13, 7);
   public static final AuditEvent EVENT_DIALBACK_TERMINATED = new AuditEvent(2, 13, 8);

   public static final AuditEvent EVENT_ISDN_DIALOUT_STARTED = new AuditEvent(2, 13, 9);
   public static final AuditEvent EVENT_ISDN_DIALOUT_FAILED = new AuditEvent(8, 13, 10);
   public static final AuditEvent EVENT_ISDN_DIALOUT_STOPPED = new AuditEvent(2, 13, 11);
   public static final AuditEvent EVENT_ISDN_DIALOUT_TERMINATED = new AuditEvent(2, 13, 12);

   public static final AuditEvent EVENT_SSH_PASSTHROUGH_SESSION_AUTHORIZED = new AuditEvent(2, 14, 1);
   public static final AuditEvent EVENT_SSH_PASSTHROUGH_SESSION_FAILED = new AuditEvent(8, 14, 2);
   public static final AuditEvent EVENT_SSH_PASSTHROUGH_ACQUIRED_WRITE_ACCESS = new AuditEvent(2, 14, 3);
   public static final AuditEvent EVENT_SSH_PASSTHROUGH_LOGOUT = new AuditEvent(2, 14, 4);

   /**
    * Registers this instance under its key with a plain put. An existing event with the same
    * category and id is overwritten, not merged.
    */
   AuditEvent(int nSeverity, int nCategory, int nEventId)
   {
      this.m_nSeverity = nSeverity;
      this.m_nCategory = nCategory;
      this.m_nEventId = nEventId;
      this.m_szCategoryAndId = this.m_nCategory + ":" + this.m_nEventId;
      m_hmEvents.put(this.m_szCategoryAndId, this);
   }

   /**
    * Creates a variant, but the variant itself never enters the map. It is reachable only through
    * its base's variant list. If no base is registered yet, one is created with the variant's
    * severity. Otherwise the base keeps the highest severity of any variant: a base at 2 gets a
    * variant at 8 and becomes 8, and a later variant at 2 leaves it at 8.
    */
   AuditEvent(int nSeverity, int nCategory, int nEventId, int nVariantId)
   {
      this.m_nSeverity = nSeverity;
      this.m_nCategory = nCategory;
      this.m_nEventId = nEventId;
      this.m_nVariantId = nVariantId;
      this.m_szCategoryAndId = this.m_nCategory + ":" + this.m_nEventId;
      AuditEvent ae = getAuditEventByCategoryAndId(nCategory, nEventId);
      if (ae == null)
      {
         ae = new AuditEvent(nSeverity, nCategory, nEventId);
      }
      else if (ae.m_nSeverity < nSeverity)
      {
         ae.m_nSeverity = nSeverity;
      }
      // Appends this variant by copying into a new array one slot longer. Duplicate variant ids
      // are not rejected; getVariant would then return the first one registered.
      AuditEvent[] variants = new AuditEvent[ae.m_variants.length + 1];
      System.arraycopy(ae.m_variants, 0, variants, 0, ae.m_variants.length);
      variants[ae.m_variants.length] = this;
      ae.m_variants = variants;
   }

   public int getSeverity()
   {
      return this.m_nSeverity;
   }

   public int getCategory()
   {
      return this.m_nCategory;
   }

   public int getVariantId()
   {
      return this.m_nVariantId;
   }

   /**
    * Linear search over the base's variants, returning the first with a matching id. It returns
    * null when nothing matches, including on an event that has no variants or is itself a variant.
    */
   public AuditEvent getVariant(int nVariantId)
   {
      for (int nIdx = 0; nIdx < this.m_variants.length; nIdx++)
      {
         AuditEvent ae = this.m_variants[nIdx];
         if (ae.getVariantId() == nVariantId)
         {
            return ae;
         }
      }
      return null;
   }

   public int getEventId()
   {
      return this.m_nEventId;
   }

   public String getCategoryAndId()
   {
      return this.m_szCategoryAndId;
   }

   /**
    * Display name comes from TypeUtil for this category and event id. The -1 passed here is
    * independent of this instance's own variant id.
    */
   public String getName()
   {
   	return TypeUtil.getEventDisplayString(getCategory(),getEventId(),-1,"name",false);
   }

   public String getEnableDisableKey()
   {
   	return getEnableDisableKey(getCategory(),getEventId());
   }

   /**
    * Builds the key as "audit.<category>.<eventId>", for example category 5 and event 16 give
    * "audit.5.16". Both overloads share this format.
    */
   public static String getEnableDisableKey(int nCategory, int nEventId)
   {
   	return "audit."+nCategory+"."+nEventId;
   }

   /**
    * Hands out the live shared map, not a copy. Writes through it affect every lookup, and
    * iterating it requires synchronizing on it.
    */
   public static Map getAuditEventsMap()
   {
      return m_hmEvents;
   }

   /**
    * Returns a new array sorted by category, then by event id, containing the base events only,
    * since variants are never in the map.
    */
   public static AuditEvent[] getAuditEventsArray()
   {
      AuditEvent[] aea;
      // toArray iterates the map's values, so it is done under the map's own lock. This keeps a
      // constructor running concurrently from changing the map mid-copy.
      synchronized(m_hmEvents)
      {
     	  aea = (AuditEvent[])m_hmEvents.values().toArray(new AuditEvent[0]);
      }

      Arrays.sort(aea, new Comparator()
      {
         @Override
         public int compare(Object obj1, Object obj2)
         {
            AuditEvent ae1 = (AuditEvent) obj1;
            AuditEvent ae2 = (AuditEvent) obj2;

            // Packs category into the high 16 bits and event id into the low bits. Category 2 with
            // event 256 gives 131328, and category 3 with event 1 gives 196609, so categories sort
            // first. The order holds while event ids stay between 0 and 65535.
            int nCategoryAndId1 = (ae1.getCategory() << 16) + ae1.getEventId();
            int nCategoryAndId2 = (ae2.getCategory() << 16) + ae2.getEventId();

            return nCategoryAndId1 - nCategoryAndId2;
         }
      });

      return aea;
   }

   /**
    * Returns null when the pair is not registered. It gives the same result as getInstance.
    */
   public static AuditEvent getAuditEventByCategoryAndId(int nCategory, int nEventId)
   {
      return (AuditEvent) m_hmEvents.get(nCategory + ":" + nEventId);
   }

   /**
    * Accepts "category:id", matched exactly against the map so the text must have the same form
    * the keys were built in, or "category:id:variant". For example, "5:16:2" finds base "5:16" and
    * then its variant 2. Any other number of parts returns null. A non-numeric variant part throws
    * NumberFormatException from parseInt.
    */
   public static AuditEvent getAuditEventById(String szId)
   {
      String[] aszIds = szId.split(":");
      if (aszIds.length == 2)
      {
         return (AuditEvent)m_hmEvents.get(szId);
      }
      else if (aszIds.length == 3)
      {
         AuditEvent ae = (AuditEvent)m_hmEvents.get(aszIds[0] + ":" + aszIds[1]);
         if (ae != null)
         {
            return ae.getVariant(Integer.parseInt(aszIds[2]));
         }
      }
      return null;
   }

   /**
    * Registers events described by type-mapping rows of classification 3. Each row's internal
    * value is the event id. The row found through its dependent value supplies the category as its
    * internal value. Its first parameter is parsed as the severity.
    */
   static void scanTypeMappings()
   {
   	try
      {
         Iterator iter = TypeMapping.findAllByClassification(3).iterator();
         while (iter.hasNext())
         {
            TypeMapping evt = (TypeMapping) iter.next();
            int nEventId = evt.getInternalValue();
            TypeMapping cat = TypeMapping.find(evt.getDependentValue());
            int nCategory = cat.getInternalValue();

            // Skips keys that are already registered, so constants and earlier scans keep their
            // severity and the same instance stays in the map when the scan runs again.
            if (AuditEvent.getInstance(nCategory, nEventId) == null)
            {
               // Not assigned to anything because the constructor registers the instance in the
               // map itself.
               new AuditEvent(Integer.parseInt(evt.getParam1()), nCategory, nEventId);
            }
         }
      }
   	catch (SQLException sqle)
   	{
         // An SQLException from the query or a row lookup ends the scan here. Events created
         // before the failure stay registered, and a NumberFormatException from the severity parse
         // is not caught here.
         Trace.logError("AuditEvent:scanTypeMappings","Failed to Scan Type Mappings!",sqle);
      }
   }

   /**
    * Looks up a base event by its numbers, returning null when absent. Variants are not reachable
    * through it.
    */
   public static AuditEvent getInstance(int nCategory, int nEventId)
   {
      return (AuditEvent)m_hmEvents.get(nCategory + ":" + nEventId);
   }

   /**
    * Maps each category number of a registered event to its display string. Repeated categories
    * collapse into one key, so the result has one entry per distinct category. The sort order of
    * the source array is lost in the HashMap.
    */
   public static Map getAuditCategories()
   {
      Map catMap = new HashMap();

      AuditEvent[] ae = getAuditEventsArray();
      for (int nIdx = 0; nIdx < ae.length; nIdx++)
      {
         int nCat = ae[nIdx].getCategory();
         catMap.put(new Integer(nCat), TypeUtil.getEventCategoryDisplayString(nCat,false));
      }

      return catMap;
   }
}
