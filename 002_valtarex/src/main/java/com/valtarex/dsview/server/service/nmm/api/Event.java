/*
 * Turns a property map describing an event into an entry in the audit log. generateEvent first
 * resolves the AuditEvent through getAuditEvent, which checks the static builtInEvents table and
 * otherwise falls back to database type mappings through the injected tranz. It then reads the
 * optional unit, user, trap fields, domain and arguments from the map and rewrites resource-key
 * arguments through formatResourceKeyArgs. Finally it chooses one of three AuditLogService calls:
 * trap, unit or domain. Map and database failures are traced and rethrown as DSViewException, with
 * code 1001 or 1 depending on where they arise.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods, so every caller shares one event table and one
 * transaction manager.
 */
public class Event
{
    /**
     * Guice fills a static field only through static injection, so tranz stays unset until that
     * happens. getAuditEvent reads it only for event names that are not in builtInEvents.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Raw map from an exact, case-sensitive event name string to its AuditEvent constant. It is
     * filled once in the static initializer, and in this class only getAuditEvent reads it. A
     * second put with the same key would silently replace the earlier constant.
     */
    static HashMap builtInEvents = new HashMap();
    /**
     * Runs once when the class is loaded, so the table is complete before generateEvent can be
     * called.
     */
    static
    {
        // Appliance, component and session events reported by managed units.
        builtInEvents.put("avctUnrecognizedApplianceEvent", AuditEvent.UNRECOGNIZED_APPLIANCE_EVENT);
        builtInEvents.put("avctColdStart", AuditEvent.COLD_START);
        builtInEvents.put("avctWarmStart", AuditEvent.WARM_START);
        builtInEvents.put("avctApplianceSessionStarted", AuditEvent.SESSION_STARTED);
        builtInEvents.put("avctApplianceSessionStoppedUnit", AuditEvent.SESSION_STOPPED);
        builtInEvents.put("avctApplianceSessionTerminated", AuditEvent.SESSION_TERMINATED);
        builtInEvents.put("avctComponentAdded", AuditEvent.COMPONENT_ADDED);
        builtInEvents.put("avctComponentRemoved", AuditEvent.COMPONENT_REMOVED);
        builtInEvents.put("avctComponentRestarted", AuditEvent.COMPONENT_RESTARTED);
        builtInEvents.put("avctChangeOfState", AuditEvent.CHANGE_OF_STATE);
        builtInEvents.put("avctUpgradeStarted", AuditEvent.UPGRADE_STARTED);
        builtInEvents.put("avctUpgradeResult", AuditEvent.UPGRADE_RESULT);
        builtInEvents.put("avctAuthenticationFailure", AuditEvent.AUTHENTICATION_FAILURE);
        builtInEvents.put("avctDiagnosticInformation", AuditEvent.DIAGNOSTIC_INFORMATION);
        builtInEvents.put("avctUserLoggedIn", AuditEvent.USER_LOGGED_IN);
        builtInEvents.put("avctUserLoggedOut", AuditEvent.USER_LOGGED_OUT);
        builtInEvents.put("avctAlertFromAttachedTD", AuditEvent.ALERT_FROM_ATTACHED_TD);
        builtInEvents.put("avctConfigurationChange", AuditEvent.CONFIGURATION_CHANGE);
        builtInEvents.put("avctCommandIssued", AuditEvent.COMMAND_ISSUED);
        builtInEvents.put("avctIncorrectStateDetected", AuditEvent.INCORRECT_STATE_DETECTED);
        builtInEvents.put("avctThresholdExceeded", AuditEvent.THRESHOLD_EXCEEDED);
        builtInEvents.put("avctComponentMoved", AuditEvent.COMPONENT_MOVED);

        // Server lifecycle, licensing, backup, replication and database maintenance events.
        builtInEvents.put("avctServerStartedSuccessful", AuditEvent.EVENT_SERVER_STARTED_SUCCESSFUL);
        builtInEvents.put("avctServerStartedError", AuditEvent.EVENT_SERVER_STARTED_ERROR);
        builtInEvents.put("avctServiceStartedError", AuditEvent.EVENT_SERVICE_STARTED_ERROR);
        builtInEvents.put("avctServerStoppedSuccessful", AuditEvent.EVENT_SERVER_STOPPED_SUCCESSFUL);
        builtInEvents.put("avctTooManyEventsStart", AuditEvent.EVENT_TOO_MANY_EVENTS_START);
        builtInEvents.put("avctTooManyEventsEnd", AuditEvent.EVENT_TOO_MANY_EVENTS_END);
        builtInEvents.put("avctSystemDisabledDuplicateKey", AuditEvent.EVENT_SYSTEM_DISABLED_DUPLICATE_KEY);
        builtInEvents.put("avctServerLicenseViolation", AuditEvent.EVENT_SERVER_LICENSE_VIOLATION);
        builtInEvents.put("avctClientViolationFirst", AuditEvent.EVENT_CLIENT_VIOLATION_FIRST);
        builtInEvents.put("avctClientViolationSecond", AuditEvent.EVENT_CLIENT_VIOLATION_SECOND);
        builtInEvents.put("avctClientViolationThird", AuditEvent.EVENT_CLIENT_VIOLATION_THIRD);
        builtInEvents.put("avctClientViolationExpired", AuditEvent.EVENT_CLIENT_VIOLATION_EXPIRED);
        builtInEvents.put("avctServerCertificateExpired", AuditEvent.EVENT_SERVER_CERTIFICATE_UPDATED);
        builtInEvents.put("avctServerConfigurationUpdate", AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE);
        builtInEvents.put("avctServerDeleted", AuditEvent.EVENT_SERVER_DELETED);
        builtInEvents.put("avctServerAdded", AuditEvent.EVENT_SERVER_ADDED);
        builtInEvents.put("avctTooManyTrapsStart", AuditEvent.EVENT_TOO_MANY_TRAPS_START);
        builtInEvents.put("avctTooManyTrapsEnd", AuditEvent.EVENT_TOO_MANY_TRAPS_END);
        builtInEvents.put("avctBackupRegisteredSuccess", AuditEvent.EVENT_BACKUP_REGISTERED_SUCCESS);
        builtInEvents.put("avctBackupRegisterFailed", AuditEvent.EVENT_BACKUP_REGISTER_FAILED);
        builtInEvents.put("avctServerPromoteSuccess", AuditEvent.EVENT_SERVER_PROMOTE_SUCCESS);
        builtInEvents.put("avctServerPromoteFailed", AuditEvent.EVENT_SERVER_PROMOTE_FAILED);
        builtInEvents.put("avctServerRegisterWithPrimaryFailed", AuditEvent.EVENT_SERVER_REGISTER_WITH_PRIMARY_FAILED);
        builtInEvents.put("avctDbDuplicatesRenamed", AuditEvent.EVENT_DB_DUPLICATES_RENAMED);
        builtInEvents.put("avctDbReplicationSnapshot", AuditEvent.EVENT_DB_REPLICATION_SNAPSHOT);
        builtInEvents.put("avctDbBackupSuccess", AuditEvent.EVENT_DB_BACKUP_SUCCESS);
        builtInEvents.put("avctDbBackupFailed", AuditEvent.EVENT_DB_BACKUP_FAILED);
        builtInEvents.put("avctDbRestoreSuccess", AuditEvent.EVENT_DB_RESTORE_SUCCESS);
        builtInEvents.put("avctDbRestoreFailed", AuditEvent.EVENT_DB_RESTORE_FAILED);

        // KVM session profile changes.
        builtInEvents.put("avctKVMSessionProfileAdded", AuditEvent.EVENT_KVM_SESSION_PROFILE_ADDED);
        builtInEvents.put("avctKVMSessionProfileModified", AuditEvent.EVENT_KVM_SESSION_PROFILE_MODIFIED);
        builtInEvents.put("avctKVMSessionProfileDeleted", AuditEvent.EVENT_KVM_SESSION_PROFILE_DELETED);

        // Login, authentication server, RSA token, lockout and user or user-group administration
        // events.
        builtInEvents.put("avctAuthLogin", AuditEvent.EVENT_AUTH_LOGIN);
        builtInEvents.put("avctAuthLogout", AuditEvent.EVENT_AUTH_LOGOUT);
        builtInEvents.put("avctAuthFailure", AuditEvent.EVENT_AUTH_FAILURE);
        builtInEvents.put("avctAuthServer", AuditEvent.EVENT_AUTH_SERVER);
        builtInEvents.put("avctServerAuthFailure", AuditEvent.EVENT_SERVER_AUTH_FAILURE);
        builtInEvents.put("avctAuthServerAdded", AuditEvent.EVENT_AUTHSERVER_ADDED);
        builtInEvents.put("avctAuthServerModified", AuditEvent.EVENT_AUTHSERVER_MODIFIED);
        builtInEvents.put("avctAuthServerDeleted", AuditEvent.EVENT_AUTHSERVER_DELETED);
        builtInEvents.put("avctLDAPPartialResults", AuditEvent.EVENT_LDAP_PARTIAL_RESULTS);
        builtInEvents.put("avctRSANewPINRequired", AuditEvent.EVENT_RSA_NEW_PIN_REQUIRED);
        builtInEvents.put("avctRSAPinAccepted", AuditEvent.EVENT_RSA_PIN_ACCEPTED);
        builtInEvents.put("avctRSAPinRejected", AuditEvent.EVENT_RSA_PIN_REJECTED);
        builtInEvents.put("avctRSANextCodeRequired", AuditEvent.EVENT_RSA_NEXT_CODE_REQUIRED);
        builtInEvents.put("avctRSANextCodeBad", AuditEvent.EVENT_RSA_NEXT_CODE_BAD);
        builtInEvents.put("avctRSASecretCleared", AuditEvent.EVENT_RSA_SECRET_CLEARED);
        builtInEvents.put("avctRSASecretClearFail", AuditEvent.EVENT_RSA_SECRET_CLEAR_FAIL);
        builtInEvents.put("avctRSAConfigUpdated", AuditEvent.EVENT_RSA_CONFIG_UPDATED);
        builtInEvents.put("avctRSAConfigFailed", AuditEvent.EVENT_RSA_CONFIG_FAILED);
        builtInEvents.put("avctAuthLockout", AuditEvent.EVENT_AUTH_LOCKOUT);
        builtInEvents.put("avctAuthUnlocked", AuditEvent.EVENT_AUTH_UNLOCKED);
        builtInEvents.put("avctUserAdded", AuditEvent.EVENT_USER_ADDED);
        builtInEvents.put("avctUserModified", AuditEvent.EVENT_USER_MODIFIED);
        builtInEvents.put("avctUserDeleted", AuditEvent.EVENT_USER_DELETED);
        builtInEvents.put("avctUserGroupAdded", AuditEvent.EVENT_USERGROUP_ADDED);
        builtInEvents.put("avctUserGroupModified", AuditEvent.EVENT_USERGROUP_MODIFIED);
        builtInEvents.put("avctUserGroupDeleted", AuditEvent.EVENT_USERGROUP_DELETED);

        // Unit grouping, firmware, configuration file and template, power control, port, task,
        // session, macro, external, DLS and domain events.
        builtInEvents.put("avctUnitGroupAdded", AuditEvent.EVENT_UNIT_GROUP_ADDED);
        builtInEvents.put("avctUnitGroupDeleted", AuditEvent.EVENT_UNIT_GROUP_DELETED);
        builtInEvents.put("avctUnitGroupModified", AuditEvent.EVENT_UNIT_GROUP_MODIFIED);
        builtInEvents.put("avctUnitSiteAdded", AuditEvent.EVENT_UNIT_SITE_ADDED);
        builtInEvents.put("avctUnitSiteModified", AuditEvent.EVENT_UNIT_SITE_MODIFIED);
        builtInEvents.put("avctUnitSiteDeleted", AuditEvent.EVENT_UNIT_SITE_DELETED);
        builtInEvents.put("avctUnitLocationAdded", AuditEvent.EVENT_UNIT_LOCATION_ADDED);
        builtInEvents.put("avctUnitLocationModified", AuditEvent.EVENT_UNIT_LOCATION_MODIFIED);
        builtInEvents.put("avctUnitLocationDeleted", AuditEvent.EVENT_UNIT_LOCATION_DELETED);
        builtInEvents.put("avctUnitDeptAdded", AuditEvent.EVENT_UNIT_DEPT_ADDED);
        builtInEvents.put("avctUnitDeptModified", AuditEvent.EVENT_UNIT_DEPT_MODIFIED);
        builtInEvents.put("avctUnitDeptDeleted", AuditEvent.EVENT_UNIT_DEPT_DELETED);
        builtInEvents.put("avctFirmwareFileAdded", AuditEvent.EVENT_FIRMWAREFILE_ADDED);
        builtInEvents.put("avctFirmwareFileModified", AuditEvent.EVENT_FIRMWAREFILE_MODIFIED);
        builtInEvents.put("avctFirmwareFileDeleted", AuditEvent.EVENT_FIRMWAREFILE_DELETED);
        builtInEvents.put("avctUnitAdded", AuditEvent.EVENT_UNIT_ADDED);
        builtInEvents.put("avctUnitModified", AuditEvent.EVENT_UNIT_MODIFIED);
        builtInEvents.put("avctUnitDeleted", AuditEvent.EVENT_UNIT_DELETED);
        builtInEvents.put("avctUnitCustomFieldsModified", AuditEvent.EVENT_UNIT_CUSTOM_FIELDS_MODIFIED);
        builtInEvents.put("avctUnitMergeTarget", AuditEvent.EVENT_UNIT_MERGE_TARGET);
        builtInEvents.put("avctConfigurationFileAdded", AuditEvent.EVENT_CONFIGURATIONFILE_ADDED);
        builtInEvents.put("avctConfigurationFileModified", AuditEvent.EVENT_CONFIGURATIONFILE_MODIFIED);
        builtInEvents.put("avctConfigurationFileDeleted", AuditEvent.EVENT_CONFIGURATIONFILE_DELETED);
        builtInEvents.put("avctConfigurationTemplateFileAdded", AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_ADDED);
        builtInEvents.put("avctConfigurationTemplateFileModified", AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_MODIFIED);
        builtInEvents.put("avctConfigurationTemplateFileDeleted", AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_DELETED);
        builtInEvents.put("avctConfigurationTemplateApplied", AuditEvent.EVENT_CONFIGURATION_TEMPLATE_APPLIED);
        builtInEvents.put("avctConfigurationTemplateFileReplacement", AuditEvent.EVENT_CONFIGURATION_TEMPLATE_REPLACEMENT);
        builtInEvents.put("avctUserfileAdded", AuditEvent.EVENT_USERFILE_ADDED);
        builtInEvents.put("avctUserfileModified", AuditEvent.EVENT_USERFILE_MODIFIED);
        builtInEvents.put("avctUserfileDeleted", AuditEvent.EVENT_USERFILE_DELETED);
        builtInEvents.put("avctUnitRenamed", AuditEvent.EVENT_UNIT_RENAMED);
        builtInEvents.put("avctUnitPoweredOn", AuditEvent.EVENT_UNIT_POWERED_ON);
        builtInEvents.put("avctUnitPoweredOff", AuditEvent.EVENT_UNIT_POWERED_OFF);
        builtInEvents.put("avctUnitPowerCycled", AuditEvent.EVENT_UNIT_POWER_CYCLED);
        builtInEvents.put("avctUnitRebooted", AuditEvent.EVENT_UNIT_REBOOTED);
        builtInEvents.put("avctUnitReset", AuditEvent.EVENT_UNIT_RESET);
        builtInEvents.put("avctUnitIdentityOn", AuditEvent.EVENT_UNIT_IDENTITY_ON);
        builtInEvents.put("avctUnitGracefulShutdown", AuditEvent.EVENT_UNIT_GRACEFUL_SHUTDOWN);
        builtInEvents.put("avctUnitSelCleared", AuditEvent.EVENT_UNIT_SEL_CLEARED);
        builtInEvents.put("avctUnitIdentityOff", AuditEvent.EVENT_UNIT_IDENTITY_OFF);
        builtInEvents.put("avctUnitPortGroupAdded", AuditEvent.EVENT_UNIT_PORTGROUP_ADDED);
        builtInEvents.put("avctUnitPortGroupDeleted", AuditEvent.EVENT_UNIT_PORTGROUP_DELETED);
        builtInEvents.put("avctUnitPortGroupModified", AuditEvent.EVENT_UNIT_PORTGROUP_MODIFIED);
        builtInEvents.put("avctUnitSolPortAdded", AuditEvent.EVENT_UNIT_SOLPORT_ADDED);
        builtInEvents.put("avctUnitSolPortDeleted", AuditEvent.EVENT_UNIT_SOLPORT_DELETED);
        builtInEvents.put("avctTaskStarted", AuditEvent.EVENT_TASK_STARTED);
        builtInEvents.put("avctTaskFinished", AuditEvent.EVENT_TASK_FINISHED);
        builtInEvents.put("avctTaskManuallyStarted", AuditEvent.EVENT_TASK_MANUALLY_STARTED);
        builtInEvents.put("avctTaskERROR", AuditEvent.EVENT_TASK_ERROR);
        builtInEvents.put("avctTaskExportAuditLogError", AuditEvent.EVENT_TASK_EXPORT_AUDIT_LOG_ERROR);
        builtInEvents.put("avctTaskAdded", AuditEvent.EVENT_TASK_ADDED);
        builtInEvents.put("avctTaskModified", AuditEvent.EVENT_TASK_MODIFIED);
        builtInEvents.put("avctTaskDeleted", AuditEvent.EVENT_TASK_DELETED);
        builtInEvents.put("avctDbReplicationFailed", AuditEvent.EVENT_DB_REPLICATION_FAILED);
        builtInEvents.put("avctUnitStatusLCM", AuditEvent.EVENT_UNIT_STATUS_LCM);
        builtInEvents.put("avctUnitStatusRCM", AuditEvent.EVENT_UNIT_STATUS_RCM);
        builtInEvents.put("avctUnitStatusAutoNamePush", AuditEvent.EVENT_UNIT_STATUS_AUTO_NAME_PUSH);
        builtInEvents.put("avctUnitStatusAutoNamePull", AuditEvent.EVENT_UNIT_STATUS_AUTO_NAME_PULL);
        builtInEvents.put("avctUnitStatusAuotTopology", AuditEvent.EVENT_UNIT_STATUS_AUTO_TOPOLOGY);
        builtInEvents.put("avctAccessControlModified", AuditEvent.EVENT_ACCESS_CONTROL_MODIFIED);
        builtInEvents.put("avctSessionStarted", AuditEvent.EVENT_SESSION_STARTED);
        builtInEvents.put("avctSessionStopped", AuditEvent.EVENT_SESSION_STOPPED);
        builtInEvents.put("avctSessionTerminated", AuditEvent.EVENT_SESSION_TERMINATED);
        builtInEvents.put("avctSessionPreempted", AuditEvent.EVENT_SESSION_PREEMPTED);
        builtInEvents.put("avctSessionFailover", AuditEvent.EVENT_SESSION_FAILOVER);
        builtInEvents.put("avctGlobalMacroAdded", AuditEvent.EVENT_GLOBAL_MACRO_ADDED);
        builtInEvents.put("avctGlobalMacroModified", AuditEvent.EVENT_GLOBAL_MACRO_MODIFIED);
        builtInEvents.put("avctGlobalMacroDeleted", AuditEvent.EVENT_GLOBAL_MACRO_DELETED);
        builtInEvents.put("avctGlobalMacroGroupAdded", AuditEvent.EVENT_GLOBAL_MACRO_GROUP_ADDED);
        builtInEvents.put("avctGlobalMacroGroupModified", AuditEvent.EVENT_GLOBAL_MACRO_GROUP_MODIFIED);
        builtInEvents.put("avctGlobalMacroGroupDeleted", AuditEvent.EVENT_GLOBAL_MACRO_GROUP_DELETED);
        builtInEvents.put("avctExternalInfo", AuditEvent.EVENT_EXTERNAL_INFO);
        builtInEvents.put("avctExternalWarn", AuditEvent.EVENT_EXTERNAL_WARN);
        builtInEvents.put("avctExternalCrit", AuditEvent.EVENT_EXTERNAL_CRIT);
        builtInEvents.put("avctDLSInfo", AuditEvent.EVENT_DLS_INFO);
        builtInEvents.put("avctDLSWarn", AuditEvent.EVENT_DLS_WARN);
        builtInEvents.put("avctDLSCrit", AuditEvent.EVENT_DLS_CRIT);
        builtInEvents.put("avctDLSFileDeleted", AuditEvent.EVENT_DLS_FILE_DELETED);
        builtInEvents.put("avctDLSArchived", AuditEvent.EVENT_DLS_FILE_ARCHIVED);
        builtInEvents.put("avctDLSArchivedFailed", AuditEvent.EVENT_DLS_FILE_ARCHIVED_FAILED);
        builtInEvents.put("avctDLSVerifyFailed", AuditEvent.EVENT_DLS_VERIFICATION_FAILED);
        builtInEvents.put("avctDLSVerifyPassed", AuditEvent.EVENT_DLS_VERIFICATION_PASSED);
        builtInEvents.put("avctDLSFileNotFound", AuditEvent.EVENT_DLS_FILE_NOT_FOUND);
        builtInEvents.put("avctDomainAdded", AuditEvent.EVENT_DOMAIN_ADDED);
        builtInEvents.put("avctDomainRenamed", AuditEvent.EVENT_DOMAIN_RENAMED);
        builtInEvents.put("avctDomainModified", AuditEvent.EVENT_DOMAIN_MODIFIED);
        builtInEvents.put("avctDomainDeleted", AuditEvent.EVENT_DOMAIN_DELETED);
        builtInEvents.put("avctUserSwitchedDomain", AuditEvent.EVENT_USER_SWITCHED_DOMAIN);
    }


    /**
     * Trace context name for tracing in this class.
     */
    private static final String TRACE_CONTEXT = "Event";

    /**
     * Calls the core audit logging service to generate an event.
     * @param nmm
     * @param eventMap
     * @throws DSViewException
     */

    public static void generateEvent(Nmm nmm, Map eventMap)
    throws DSViewException
    {
        // Every value starts as null so that an entry missing from the map stays null, and the
        // null checks further down choose the logging path.
        Unit unit = null;
        Domain domain = null;
        String szUser = null;
        Long lTimeStamp = null;
        String szEnterprise = null;
        Integer nGenericId = null;
        Integer nSpecificId = null;
        String[] args = null;

        // The event type is resolved before the try block. A missing or unknown name therefore
        // fails before any unit lookup, and its DSViewException propagates unchanged instead of
        // passing through the catches below.
        AuditEvent ae = getAuditEvent(nmm, eventMap);

        try {           
            // get props from map           
            Map mapUnit = MapHelper.getMapValueAsMap(eventMap, "AvctEventUnit", null);
            // A unit is looked up only when the map carries a nested AvctEventUnit map. Without
            // one, unit stays null and the event can only become a domain event.
            if (mapUnit != null) {
                // NmmUnitInfo uses the nested map, together with the nmm, to find the matching
                // Unit row in the database.
                unit = new NmmUnitInfo(nmm, mapUnit).getUnitFromDbase();
                // When a unit was named but no row exists, or the row is unmanaged, the event is
                // dropped with only an info trace. The caller returns normally and gets no
                // exception.
                if (unit == null || unit.isUnManaged()) 
                {
                    Trace.logInfo(TRACE_CONTEXT, "Unit is unmanaged or null, return without logging event");
                    return;
                }
            }            
            
            // These entries are optional: each getter is given a null default, so an absent key
            // leaves the variable null.
            szUser = MapHelper.getMapValueAsString(eventMap, "AvctEventUser", null);
            lTimeStamp = MapHelper.getMapValueAsLong(eventMap, "AvctTimeStamp", null);
            szEnterprise = MapHelper.getMapValueAsString(eventMap, "AvctEnterpriseId", null);
            nGenericId = MapHelper.getMapValueAsInteger(eventMap, "AvctGenericId", null);
            nSpecificId = MapHelper.getMapValueAsInteger(eventMap, "AvctSpecificId", null);
            args = MapHelper.getMapValueAsStringArray(eventMap, "AvctEventArgs", null);
            
            // The domain is loaded only when an oid is present, so the domain passed to the final
            // log call may still be null.
            Long domainOid = MapHelper.getMapValueAsLong(eventMap, "AvctEventDomainOid", null);
            if(domainOid != null){
                domain = Domain.find(domainOid.longValue());
            }
            
            // Rewriting is skipped for a null or empty array. Otherwise formatResourceKeyArgs
            // replaces qualifying elements in place.
            if (args != null && args.length != 0)
            {
                 args = formatResourceKeyArgs(nmm, args);
            }

            // is this a trap event or regular event or domain event?
            boolean bTrapEvent = false;
            // The presence of any one of the four trap fields marks this as a trap event. For
            // example, a map that holds only AvctTimeStamp is treated as a trap and then rejected
            // below, even though no generic or specific id was sent.
            if (szEnterprise != null || nGenericId != null || nSpecificId != null || lTimeStamp != null)
            {
                bTrapEvent = true;
                // A trap needs all four fields and a resolved unit. A map with complete trap
                // fields but no AvctEventUnit therefore also fails with code 1001.
                if (szEnterprise == null || nGenericId == null || nSpecificId == null 
                    || lTimeStamp == null || unit == null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Problem generating trap event");
                    // The error is thrown inside the try, but it is a DSViewException rather than
                    // SQLException or NmmOperationException, so it reaches the caller unchanged.
                    throw new DSViewException(
                        "Problem getting trap event, must specify enterprise, generic, "
                            + "specific, timestamp, and unit", 1001);
                }
            }

            if (bTrapEvent)
            {
                // The null checks above guarantee that the three unboxing calls succeed. The
                // timestamp is taken as milliseconds since the epoch, as the java.util.Date
                // constructor expects.
                AuditLogService.logTrap(ae, szUser, szEnterprise, unit, nGenericId.intValue(),
                    nSpecificId.intValue(), new Date(lTimeStamp.longValue()), args);
            }
            else if(unit != null)
            {
                // This is a non-trap event with a resolved unit. Any domain read from the map is
                // ignored on this path.
                AuditLogService.log(ae, unit, szUser, args);
            }
            else
            {
                // There is neither trap data nor a unit, so the event is logged against the
                // domain. The domain is null here when no AvctEventDomainOid was given or when
                // Domain.find returned nothing.
                AuditLogService.log(domain, ae, szUser, args);
            }
        }
        catch (SQLException sqle)
        {
            // Only the trace keeps the SQL error detail. The caller receives the generic message
            // with code 1001.
            Trace.logInfo(TRACE_CONTEXT, "Got SQLException: " + sqle);
            throw new DSViewException("Problem getting map properties",
                1001);
        }
        catch (NmmOperationException noe)
        {
            // The NmmOperationException itself is not traced here. The caller gets the same
            // message and code as for the SQL failure.
            Trace.logInfo(TRACE_CONTEXT, "Problem getting properties");
            throw new DSViewException("Problem getting map properties",
                1001);
        }
    }

    /**
     * @param nmm
     * @param eventMap
     * @return the audit event named in the event map
     */
    private static AuditEvent getAuditEvent(Nmm nmm, Map eventMap) throws DSViewException
    {
        AuditEvent ae = null;

        try
        {   
            // The name is required. Unlike the optional fields in generateEvent, this lookup uses
            // the getter form that has no default.
            String szEventName = MapHelper.getMapValueAsString(eventMap, "AvctEventName");
            // A missing name is rejected with code 1001 before either table is consulted.
            if (szEventName == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Missing event name");
                throw new DSViewException("Missing event name", 1001);
            }

            // first see if it's one of the predefined, builtin events
            ae = (AuditEvent)builtInEvents.get(szEventName);
            // A built-in name returns at once, without touching the database or tranz. Built-in
            // names therefore work even when no type mappings exist.
            if (ae != null)
            {
                return(ae);
            }
            
            // Fallback for custom events. The event name's type mapping gives the event's internal
            // value, and its dependent value identifies the category mapping.
            // AuditEvent.getInstance is built from the internal values of both mappings.
            TypeMapping eventMapping = NmmElementHelper.getEventTypeMapping(tranz, nmm, szEventName);
            TypeMapping categoryMapping = TypeMapping.find(tranz, eventMapping.getDependentValue());
            ae = AuditEvent.getInstance(categoryMapping.getInternalValue(), eventMapping.getInternalValue());
        }
        catch (java.lang.NumberFormatException nfe)
        {
            // Any NumberFormatException from the mapping lookups is reported as an invalid
            // severity. It is rethrown with code 1, not 1001.
            Trace.logError(TRACE_CONTEXT, "Invalid Severity value in Param1", nfe);
            throw(new DSViewException("Invalid Severity Value", 1));
        }
        catch (NmmOperationException noe)
        {
            // This path writes the stack trace to standard error as well as to the trace. It then
            // rethrows with code 1001, the same as generateEvent uses for this exception type.
            noe.printStackTrace();
            Trace.logInfo(TRACE_CONTEXT, "Problem getting properties");
            throw new DSViewException("Problem getting map properties",
            1001);
        }
        catch (SQLException sqle)
        {
            // Database errors during the custom lookup are logged with their cause and rethrown
            // with code 1.
            Trace.logError(TRACE_CONTEXT, "Problem accessing data", sqle);
            throw(new DSViewException("Data access problem", 1));
        }
        // Only the custom-mapping path reaches this return; built-in names return earlier.
        return(ae);
    }

    /**
     * Replaces every argument written as a dollar-delimited resource key with a key qualified by
     * this nmm's unique id. The caller's array is modified in place and returned.
     */
    private static String[] formatResourceKeyArgs(Nmm nmm, String[] aszArgs)
    {
        // The nmm's unique id is fetched once and then applied to every qualifying argument.
        String szKey, szUniqueNmmId = nmm.getId("uniqueId");

        for (int nIdx = 0; nIdx < aszArgs.length; nIdx++)
        {
            // An argument qualifies when it is longer than three characters, starts and ends with
            // '$', and does not have '#' as its second character. For example, "$ab$" (length 4)
            // qualifies, "$a$" (length 3) does not, and "$#x$" is left unchanged.
            if ((aszArgs[nIdx].length() > 3) && (aszArgs[nIdx].charAt(0) == '$')
                && (aszArgs[nIdx].charAt(1) != '#')
                && (aszArgs[nIdx].charAt(aszArgs[nIdx].length() - 1) == '$'))
            {
                // Removing the first and last characters strips the delimiters, so "$abc$" yields
                // the key "abc".
                szKey = aszArgs[nIdx].substring(1,(aszArgs[nIdx].length()-1));
                // The delimiters are put back around the qualified key. "$abc$" becomes "$" plus
                // the result of getUniqueDataId for the unique id and "abc", plus "$".
                aszArgs[nIdx] = "$"
                    + NmmHelper.getUniqueDataId(szUniqueNmmId, szKey) + "$";

            }
        }   
        // The returned array is the same one that was passed in, so generateEvent's reassignment
        // of args changes nothing but is harmless.
        return(aszArgs);
    }
}
