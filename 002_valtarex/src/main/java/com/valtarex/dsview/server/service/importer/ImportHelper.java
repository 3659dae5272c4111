/*
 * Copies authentication servers, user groups, users and some system settings from a DSView 2.x
 * archive into the 3.x database, all under the thread user's active domain. It also writes audit
 * events for the objects it added. Each public import method runs an NT/AD pass, then LDAP or
 * internal passes, and returns a list of the new model objects; logEvents takes such lists,
 * gathered in a map, and logs one event per object. Auth servers must be imported first, because
 * the group and user passes look servers up by type and domain, and the LDAP user pass reads the
 * DSView3xServiceId that the LDAP server pass stores. Existing objects are reused, and each
 * imported or matched 2.x user or group record is stamped with its 3.x oid in DSView3xId.
 */
package com.valtarex.dsview.server.service.importer;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthenticatorNTDomain;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xArchive;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xLdapService;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xLdapUser;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xNtDomain;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xParameters;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xUser;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusHelper;
import com.valtarex.dsview.server.task.AuditLogCleanupTask;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class is used by an importer to help import old data and put it
 * in the proper locations in the database.
 */
public class ImportHelper
{
    public static final String MERGE_NAMES_PROPERTY 
     = "MergeNames";
    
    public static final String ALLOW_DEFAULT_NAMES_PROPERTY
     = "AllowDefaultNames";
    
    /**
     * Read by importSystemSettings, where only the exact lower-case string "true" turns on the
     * three settings passes.
     */
    public static final String APPLY_SYSTEM_SETTINGS_PROPERTY
     = "ApplySystemSettings";
    
    public static final String NAMES_TO_IGNORE_PROPERTY
     = "NamesToIgnore";
    
    /**
     * Read by importNtAndAdAuthServers with a default of "false"; it is compared with "true"
     * ignoring case to decide whether an NT domain linked to an AD domain is imported as an AD
     * server.
     */
    public static final String ADD_AD_DOMAINS_PROPERTY
    = "AddAdDomains";

    /**
     * Map keys for lists of added objects; logEvents walks only the map's values, so the key names
     * do not change what gets logged.
     */
    public static final String ADDED_UNITS_KEY
     = "addedUnits";
    
    public static final String ADDED_USERS_KEY
     = "addedUsers";
    
    public static final String ADDED_USER_GROUPS_KEY
     = "addedUserGroups";
    
    public static final String ADDED_AUTH_SERVERS_KEY
     = "addedAuthServers";
    
    public static final String ADDED_UNIT_GROUPS_KEY
     = "addedUnitGroups";
    
    /**
     * logEvents pauses after each run of this many logged events; with 120 events it sleeps twice,
     * after the 50th and after the 100th, and logs the last 20 without a pause.
     */
    private static final int MAX_EVENTS_BEFORE_SLEEP 
     = 50;
    
    /**
     * Pause length in milliseconds handed to Thread.sleep in logEvents, so each pause lasts one
     * second.
     */
    private static final long DELAY_BETWEEN_MAX_EVENTS 
     = 1000;
    
    /**
     * Private because every member is static, so the class is never instantiated.
     */
    private ImportHelper()
    {
        // Do nothing
    }
    
    /**
     * Imports authentication servers from a DSView 2.x data store. Both 
     * NT and AD domains are imported.
     * 
     * @param  tzm  The transaction manager for the import.
     * @param  archive  The interface for getting information out of the 2.x
     * data store.
     * @throws  SQLException  Thrown if a database error occurs while adding an 
     * authentication server for a domain from the 2.x data store.
     * @return  The list of authentication server objects that were added.
     */
    public static List importAuthServers(TransactionManager tzm,
                                         DSView2xArchive archive,
                                         Properties props
                                         )
    throws SQLException
    {
        // The NT and AD pass must come first: it marks each 2.x domain record through setAddedAs,
        // and the group and user passes later query those records with isAddedAsAdDomain to pick
        // the server type.
        Trace.logInfo("ImportHelper:importAuthServers",
                      "Importing NT and AD auth servers"
                      );
        
        // The list returned here is a fresh ArrayList, so appending the LDAP results below changes
        // no shared list; NT/AD servers come before LDAP ones in the result.
        List serversAdded = importNtAndAdAuthServers(tzm,
                                                     archive,
                                                     props
                                                     );

        Trace.logInfo("ImportHelper:importAuthServers",
                      "Importing LDAP auth servers"
                      );
        
        // Besides creating servers, this pass stores each server's oid as DSView3xServiceId on its
        // 2.x LDAP service, which importLdapUsers needs to place LDAP users.
        List ldapServersAdded = importLdapAuthServers(tzm,
                                                      archive,
                                                      props
                                                      );
        
        serversAdded.addAll(ldapServersAdded);
        
        return serversAdded;
    }
    
    /**
     * Imports user groups from a DSView 2.x data store. Both NT and AD domains 
     * are imported.
     * 
     * @param  tzm  The transaction manager for the import.
     * @param  archive  The interface for getting information out of the 2.x
     * data store.
     * @throws  SQLException  Thrown if a database error occurs while adding a
     * user group from the 2.x data store.
     * @return  The list of user group objects that were added.
     */
    public static List importUserGroups(TransactionManager tzm,
                                        DSView2xArchive archive,
                                        Properties props
                                        )
    throws SQLException
    {
        // Both group passes look up servers already in the active domain and skip a group whose
        // server is missing, so importAuthServers must run before this method.
        Trace.logInfo("ImportHelper:importUserGroups",
                      "Importing NT and AD user groups"
                      );
        
        List userGroupsAdded = importNtAndAdUserGroups(tzm, 
                                                       archive, 
                                                       props
                                                       );

        Trace.logInfo("ImportHelper:importUserGroups",
                      "Importing internal user groups"
                      );
        
        // Internal groups are the 2.x records in the BUILTIN domain; they are placed on the type-5
        // server named after the archive's computer name.
        List internalGroupsAdded = importInternalUserGroups(tzm, 
                                                            archive, 
                                                            props
                                                            );

        userGroupsAdded.addAll(internalGroupsAdded);
        
        return userGroupsAdded;
    }
    
    /**
     * Imports users from a DSView 2.x data store. Both NT and AD domains 
     * are imported.
     * 
     * @param  tzm  The transaction manager for the import.
     * @param  archive  The interface for getting information out of the 2.x
     * data store.
     * @throws  SQLException  Thrown if a database error occurs while adding a
     * user from the 2.x data store.
     * @return  The list of users that were added.
     */
    public static List importUsers(TransactionManager tzm,
                                   DSView2xArchive archive,
                                   Properties props
                                   )
    throws SQLException
    {
        // Users whose server cannot be found are skipped rather than reported, so
        // importAuthServers must run before this method or most users are dropped.
        Trace.logInfo("ImportHelper:importUsers",
                      "Importing NT and AD users"
                      );
        
        List usersAdded = importNtAndAdUsers(tzm,
                                             archive,
                                             props
                                             );
        
        Trace.logInfo("ImportHelper:importUsers",
                      "Importing LDAP users"
                      );

        // LDAP users are placed by the DSView3xServiceId on their 2.x service; a service without
        // that property contributes no users.
        List ldapUsersAdded = importLdapUsers(tzm,
                                              archive,
                                              props
                                              );
        
        usersAdded.addAll(ldapUsersAdded);
        
        Trace.logInfo("ImportHelper:importUsers",
                      "Importing internal users"
                      );

        // Internal users run last; a name that an earlier pass already imported is found by
        // User.findByName and only stamped here, not added again.
        List internalUsersAdded = importInternalUsers(tzm, 
                                                      archive,
                                                      props
                                                      );
        
        usersAdded.addAll(internalUsersAdded);
        
        return usersAdded;
    }
    
    public static void importSystemSettings(TransactionManager tzm,
                                            DSView2xArchive archive,
                                            Properties props
                                            )
    throws SQLException
    {
        // The three passes below are independent: the polling and event-log passes return early on
        // a non-numeric 2.x value without throwing, so a bad value in one does not stop the
        // others.
        String szApplySystemSettings = props.getProperty(APPLY_SYSTEM_SETTINGS_PROPERTY);
        
        // Matching is case-sensitive against "true", so a missing property, "TRUE" or "yes" leaves
        // every system setting untouched.
        if (szApplySystemSettings != null && Boolean.TRUE.toString().equals(szApplySystemSettings))
        {
            Trace.logInfo("ImportHelper:importSystemSettings",
                          "Importing video viewer settings"
                          );
            
            importVideoViewerSettings(tzm, archive, props);
            
            Trace.logInfo("ImportHelper:importSystemSettings",
            "Importing status polling settings"
            );
            
            importStatusPollingSettings(tzm, archive, props);
            
            Trace.logInfo("ImportHelper:importSystemSettings",
            "Importing event log settings"
            );
            
            importEventLogSettings(tzm, archive, props);
        }
    }
    
    /**
     * Flattens every list in the map into one list, then logs an "added" audit event for each
     * object whose type it recognises, attributing every event to the current thread user.
     */
    public static void logEvents(HashMap objectMap)
    {
        // A database error from any log call ends the loop and is only traced, so the caller never
        // sees it and the remaining objects are not logged.
        try
        {
            List objectsToLogList = new ArrayList();
            
            // The map's keys are ignored; each value must be a List, or the cast throws
            // ClassCastException, which the catch below does not handle.
            Iterator mapIter = objectMap.values().iterator();
            while (mapIter.hasNext())
            {
                List list = (List) mapIter.next();
                objectsToLogList.addAll(list);
            }
            
            // The user name and active domain are read once before the loop and used for every
            // event.
            String szUser = User.getThreadUser().getName();
            Domain domain = User.getThreadUser().getActiveDomain();
    
            int nLogged = 0;
            
            Trace.logInfo("ImportHelper:logEvents",
                          "About to log "
                          + objectsToLogList.size()
                          + " event(s)"
                          );
    
            Iterator objectIter = objectsToLogList.iterator();
            while (objectIter.hasNext())
            {
                // These are reset for each object, so an object of an unrecognised type leaves ae
                // null and is skipped without counting towards the batch.
                String szName = "";
                AuditEvent ae = null;
                Unit unit = null;
                
                Object object = objectIter.next();
                
                // The instanceof checks run in this order and the first match wins; only
                // AuthServer, Unit, User, UserGroup and UnitGroup produce events.
                if (object instanceof AuthServer)
                {
                    AuthServer as = (AuthServer) object;
                    szName = as.getName();
                    ae = AuditEvent.EVENT_AUTHSERVER_ADDED;
                }
                else if (object instanceof Unit)
                {
                    unit = (Unit) object;
                    szName = unit.getName();
                    ae = AuditEvent.EVENT_UNIT_ADDED;
                }
                else if (object instanceof User)
                {
                    User user = (User) object;
                    szName = user.getName();
                    ae = AuditEvent.EVENT_USER_ADDED;
                }
                else if (object instanceof UserGroup)
                {
                    UserGroup ug = (UserGroup) object;
                    // User groups are logged under their display name, while the other types use
                    // getName.
                    szName = ug.getDisplayName();
                    ae = AuditEvent.EVENT_USERGROUP_ADDED;
                }
                else if (object instanceof UnitGroup)
                {
                    UnitGroup ug = (UnitGroup) object;
                    szName = ug.getName();
                    ae = AuditEvent.EVENT_UNIT_GROUP_ADDED;
                }

                if (ae != null)
                {
                    // Only the Unit branch sets unit, so only units use the unit-based log
                    // overload; every other type is logged against the active domain.
                    if (unit != null)
                    {
                        // Units are logged against the unit itself
                        AuditLogService.log(ae,
                                            unit,
                                            szUser,
                                            new String[] { szName }
                                            );
                    }
                    else
                    {
                        AuditLogService.log(domain,
                                            ae,
                                            szUser,
                                            new String[] { szName }
                                            );
                    }

                    ++nLogged;
                }
                
                // Checked after every object, but nLogged grows only for logged events and is
                // reset here, so each pause follows exactly 50 newly logged events.
                if (nLogged >= MAX_EVENTS_BEFORE_SLEEP)
                {
                    // Pause briefly after logging a batch of events
                    // before continuing.
                    //
                    
                    // Reset the log counter
                    nLogged = 0;
                    
                    // Sleep for a second
                    try
                    {
                        // An InterruptedException is swallowed and logging resumes at once.
                        Thread.sleep(DELAY_BETWEEN_MAX_EVENTS);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("ImportHelper:logEvents",
                           "Database error",
                           sqle
                           );
        }
    }

    // ----------------------------------- //
    // Private methods for this importer   //
    // ----------------------------------- //
    
    private static List importNtAndAdAuthServers(TransactionManager tzm,
                                                 DSView2xArchive archive,
                                                 Properties props
                                                 )
    throws SQLException
    {
        // Only servers created here are returned; domains that already have a matching server
        // produce nothing in the list.
        List serversAdded = new ArrayList();
        
        // Every NT domain record in the archive is visited; the checks below decide which ones
        // produce a server.
        List ntDomainList = archive.getNtDomainList();
        
        // Defaults to "false", so AD conversion happens only when the caller sets AddAdDomains to
        // true, in any case.
        String szAddAdDomains = props.getProperty(ADD_AD_DOMAINS_PROPERTY, Boolean.FALSE.toString());
        
        Iterator iter = ntDomainList.iterator();
        while (iter.hasNext())
        {
            DSView2xNtDomain dsv2xntDomain = (DSView2xNtDomain) iter.next();
            
            // Both names default to empty; an empty AdDomainName keeps the domain as NT even when
            // AddAdDomains is true.
            String szAdDomain = dsv2xntDomain.getProperty("AdDomainName", "");
            String szNtDomain = dsv2xntDomain.getProperty("DomainName", "");
            
            String szDomain = szNtDomain;
            // Starts at 5, the type this code gives NT domains; only the AD branch below changes
            // it to 3.
            int nAuthServerType = 5;
            
            // Each visited domain is marked as an NT domain before the skip checks, so even
            // skipped domains carry this mark; the AD branch overwrites it.
            dsv2xntDomain.setAddedAs("NtDomain");
            
            // The test ignores case, so a record named builtin or Builtin takes this branch too.
            if (szDomain.equalsIgnoreCase("BUILTIN"))
            {
                // This is a special "domain" for the internal 2.x
                // users and user groups.  We want to map these users
                // to the internal domain in 3.x
                //
                szDomain = archive.getComputer().getProperty("Computer Name");
                
                // A null or empty computer name skips BUILTIN; importInternalUserGroups and
                // importInternalUsers look up this server by the same computer name, so they then
                // find none.
                if (szDomain == null || szDomain.equals(""))
                {
                    // If the computer name is blank then we'll skip adding
                    // the internal domain
                    //
                    Trace.logInfo("ImportHelper:importNtAndAdAuthServers",
                                  "Computer name not provided, skipping BUILTIN domain"
                               );
                    
                    continue;
                }
            }
            else
            {
                // Only non-BUILTIN domains are subject to the user count; a count of zero or less
                // skips the domain before any name is chosen.
                if (archive.getUserCountForNtDomain(szDomain) <= 0)
                {
                    // Skip any domains that are not associated with users or user groups
                    continue;
                }
                
                // For example, DomainName CORP with AdDomainName CORP-AD and AddAdDomains "TRUE"
                // becomes a type-3 server named CORP-AD; with AddAdDomains "false" it becomes a
                // type-5 server named CORP.
                if (szAdDomain.length() != 0 
                        && szAddAdDomains.equalsIgnoreCase(Boolean.TRUE.toString()))
                {
                    // The NT domain is associated with an AD domain so
                    // we'll assume that it should be added as an AD domain 
                    // in 3.x
                    // 
                    szDomain = szAdDomain;
                    nAuthServerType = 3;
                    
                    dsv2xntDomain.setAddedAs("AdDomain");
                }
            }
    
            // Add the authentication server only if it isn't already defined
            Trace.logInfo("ImportHelper:importNtAndAdAuthServers",
                          "Processing domain="
                          + szDomain
                          + " for authserver type="
                          + nAuthServerType
                         );
            // Existing servers are matched by type and by their domain property ignoring case, so
            // re-running the import adds no second server, while an NT server named CORP does not
            // block an AD server named CORP.
            if (! isAuthServerDefined(tzm, nAuthServerType, szDomain))
            {
                // Type 5 gets domain and anonymous browse properties; type 3 gets the same plus
                // ssl and referralChasing set to false.
                Properties propsAuthSrv
                 = createNtAndAdAuthServerProperties(nAuthServerType, szDomain);
                
                // The server name equals its domain property, and no certificate is passed.
                AuthServer as = addAuthServer(tzm,
                                              szDomain,
                                              nAuthServerType,
                                              propsAuthSrv,
                                              null
                                              );
                
                Trace.logInfo("ImportHelper:importNtAndAdAuthServers",
                              "Successfully added authentication server for domain="
                              + szDomain
                              );

                // Only the new server is added to the result; a domain that already had a server
                // is neither updated nor reported.
                serversAdded.add(as);
            }
        }

        return serversAdded;
    }
    
    private static List importLdapAuthServers(TransactionManager tzm,
                                              DSView2xArchive archive,
                                              Properties props
                                              )
    throws SQLException
    {
        // Only servers created here are returned, but each 2.x service that passes the name and
        // host check gets DSView3xServiceId, whether its server is new or reused.
        List serversAdded = new ArrayList();
        
        List ldapList = archive.getLdapServices();
        
        Iterator iter = ldapList.iterator();
        while (iter.hasNext())
        {
            DSView2xLdapService dsv2xLdapService = (DSView2xLdapService) iter.next();
            
            // Both fields default to empty; a service missing either one is skipped entirely, gets
            // no DSView3xServiceId, and importLdapUsers later skips all of its users.
            String szHostName = dsv2xLdapService.getProperty("HostName", "");
            String szName = dsv2xLdapService.getProperty("Name", "");
            
            if (! szName.equals("") && ! szHostName.equals(""))
            {
                // Reuse an existing LDAP auth server with the same host
                AuthServer as = getLdapAuthServer(tzm, szHostName);
                
                // Matching is by exact host name among the active domain's type-2 servers; port
                // and base DN are not compared, so two 2.x services on the same host share one 3.x
                // server.
                if (as == null)
                {
                    // The 2.x Name becomes the server name, and the service's connection and
                    // directory fields are translated by createLdapAuthServerProperties.
                    Properties ldapProps
                     = createLdapAuthServerProperties(dsv2xLdapService);
                    
                    as = addAuthServer(tzm,
                                       szName,
                                       2,
                                       ldapProps,
                                       null
                                       );
                    
                    Trace.logInfo("ImportHelper:importLdapAuthServers",
                                  "Successfully added authentication server for LDAP service="
                                  + szName
                                  );

                    // A reused server is not added to this list, but it still receives the
                    // service's DSView3xServiceId just after this block.
                    serversAdded.add(as);
                }
                
                // Add the 3.x id to this object since it may not have
                // been added to the list above.  It's required so that
                // we can identify the auth server later.
                //
                dsv2xLdapService.setProperty("DSView3xServiceId", "" + as.getOid());
            }
        }

        return serversAdded;
    }

    private static List importNtAndAdUserGroups(TransactionManager tzm,
                                                DSView2xArchive archive,
                                                Properties props
                                                )
    throws SQLException
    {
        // Only ExternalGroup records are handled here; BUILTIN groups are left to
        // importInternalUserGroups.
        List userGroupList
         = archive.getUsersByType("ExternalGroup");
            
        List groupsAdded = new ArrayList();

        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();
    
            String szUserPart = dsv2xUser.getProperty(
                    "UserNamePart",
                    "");
    
            String szAdUserPart = dsv2xUser.getProperty(
                    "AdUserNamePart",
                    "");
            
            String szDomainPart = dsv2xUser.getProperty(
                    "DomainNamePart",
                    "");
            
            // Records with an empty or BUILTIN domain part are skipped without a trace entry.
            if (! szDomainPart.equals("")
                    && ! szDomainPart.equalsIgnoreCase("BUILTIN")
               )
            {
                // Looks the domain up in the archive's domain list by exact DomainName and returns
                // 3 when the domain reports isAddedAsAdDomain, 5 when it does not, and -1 when no
                // record matches.
                int nAuthServerType = getAuthServerTypeForDomain(archive, 
                                                                 szDomainPart
                                                                 );
                
                if (nAuthServerType == -1)
                {
                    // The domain is not in the 2.x domain list
                    continue;
                }

                // For example, a group Admins in CORP, whose domain was added as CORP-AD, is
                // looked up under CORP-AD, and its AdUserNamePart, if set, replaces Admins as the
                // group name.
                if (nAuthServerType == 3)
                {
                    // This user/group is from an AD domain so we'll
                    // need to look up the AD domain.
                    //
                    szDomainPart = getAdDomainForNtDomain(archive, szDomainPart);
                    
                    if (! szAdUserPart.equals(""))
                    {
                        // For AD users we'll take on the name from the
                        // AD specific field
                        //
                        szUserPart = szAdUserPart;
                    }
                }
                
                // Finds the server of the same type whose domain property equals the resolved
                // domain ignoring case; a domain the auth-server pass skipped has no server, and
                // its groups are only traced.
                AuthServer as = getAuthServerForDomain(tzm,
                                                       nAuthServerType,
                                                       szDomainPart
                                                       );
                
                if (as == null)
                {
                    Trace.logInfo("ImportHelper:importNtAndAdUserGroups",
                                  "Could not find an AuthServer for domain="
                                  + szDomainPart
                                  );
                    
                    continue;
                }

                // Existing groups are matched by name ignoring case, and only among groups on this
                // one server, so the same name on another server does not count.
                UserGroup ug = getUserGroup(tzm, as, szUserPart);
                
                if (ug != null)
                {
                    // The user group already exists so we'll skip it
                    Trace.logInfo("ImportHelper:importNtAndAdUserGroups",
                                  "The user group "
                                  + szUserPart
                                  + " already exists"
                                  );

                    // Matching a group stamps the 2.x record with the existing oid without
                    // touching the group's role or rights.
                    dsv2xUser.setProperty("DSView3xId", "" + ug.getOid());
                    
                    // Go on to the next one
                    continue;
                }
                
                // Figure out the role and preemption level
                RoleParams rp = determineRole(archive, dsv2xUser);
                
                // The group takes the preemption level of its 2.x role, and addUserGroup copies
                // onto it the rights of the built-in group named by the role.
                ug = addUserGroup(tzm,
                                  szUserPart,
                                  rp.getPreemptionLevel(),
                                  as,
                                  rp.getRole()
                                  );

                groupsAdded.add(ug);
                
                // The oid is stamped only after addUserGroup returns; if setting rights fails,
                // that method throws SQLException and this record gets no DSView3xId.
                dsv2xUser.setProperty("DSView3xId", "" + ug.getOid());

                Trace.logInfo("ImportHelper:importNtAndAdUserGroups",
                              "Successfully added user group="
                              + szUserPart
                              );
            }
        }

        return groupsAdded;
    }
    
    private static List importInternalUserGroups(TransactionManager tzm,
                                                 DSView2xArchive archive,
                                                 Properties props
                                                 )
    throws SQLException
    {
        List userGroupList
         = archive.getUsersByType("InternalGroup");

        List groupsAdded = new ArrayList();

        // The computer name selects the type-5 server created for the BUILTIN domain by
        // importNtAndAdAuthServers.
        String szComputerName = archive.getComputer().getProperty("Computer Name");
        
        // A null or empty computer name ends the pass at once with an empty list.
        if (szComputerName == null || szComputerName.equals(""))
        {
            Trace.logInfo("ImportHelper:importInternalUserGroups",
                          "Computer name not provided so internal user groups will not be added"
                          );
            
            return groupsAdded;
        }
        
        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();
            
            String szUserPart = dsv2xUser.getProperty(
                    "UserNamePart",
                    "");
            
            String szDomainPart = dsv2xUser.getProperty(
                    "DomainNamePart",
                    "");
            
            // Only BUILTIN records with a non-empty name are imported; records from other domains
            // are left to importNtAndAdUserGroups.
            if (! szUserPart.equals("")
                    && szDomainPart.equalsIgnoreCase("BUILTIN")
               )
            {
                AuthServer as = getAuthServerForDomain(tzm,
                                                       5,
                                                       szComputerName
                                                       );
                
                // This happens when the auth-server pass skipped BUILTIN; the trace shows the 2.x
                // domain part, not the computer name searched.
                if (as == null)
                {
                    Trace.logInfo("ImportHelper:importInternalUserGroups",
                                  "Could not find an AuthServer for domain="
                                  + szDomainPart
                                  );
                    
                    continue;
                }

                UserGroup ug = getUserGroup(tzm, as, szUserPart);
                
                if (ug != null)
                {
                    // The user group already exists so we'll skip it
                    Trace.logInfo("ImportHelper:importInternalUserGroups",
                                  "The user group "
                                  + szUserPart
                                  + " already exists"
                                  );

                    dsv2xUser.setProperty("DSView3xId", "" + ug.getOid());
                    
                    // Go on to the next one
                    continue;
                }
                
                // Figure out the role and preemption level
                RoleParams rp = determineRole(archive, dsv2xUser);
                
                // Same creation path as the external groups: role, preemption level and rights all
                // come from determineRole and addUserGroup.
                ug = addUserGroup(tzm,
                                  szUserPart,
                                  rp.getPreemptionLevel(),
                                  as,
                                  rp.getRole()
                                  );
                
                groupsAdded.add(ug);

                dsv2xUser.setProperty("DSView3xId", "" + ug.getOid());

                Trace.logInfo("ImportHelper:importInternalUserGroups",
                              "Successfully added user group="
                              + szUserPart
                              );
            }
        }
        
        return groupsAdded;
    }
     
    private static List importNtAndAdUsers(TransactionManager tzm,
                                           DSView2xArchive archive,
                                           Properties props
                                           )
    throws SQLException
    {
        // Mirrors importNtAndAdUserGroups for ExternalUser records, except that users with an
        // empty resolved name are skipped and existing users are found by name alone rather than
        // per server.
        List userList
         = archive.getUsersByType("ExternalUser");
            
        List usersAdded = new ArrayList();

        Iterator iter = userList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();
    
            String szUserPart = dsv2xUser.getProperty(
                    "UserNamePart",
                    "");
    
            String szAdUserPart = dsv2xUser.getProperty(
                    "AdUserNamePart",
                    "");
            
            String szDomainPart = dsv2xUser.getProperty(
                    "DomainNamePart",
                    "");
            
            if (! szDomainPart.equals("")
                    && ! szDomainPart.equalsIgnoreCase("BUILTIN")
               )
            {
                int nAuthServerType = getAuthServerTypeForDomain(archive, 
                                                                 szDomainPart
                                                                 );
                
                if (nAuthServerType == -1)
                {
                    // The domain is not in the 2.x domain list
                    continue;
                }

                if (nAuthServerType == 3)
                {
                    // This user/group is from an AD domain so we'll
                    // need to look up the AD domain.
                    //
                    szDomainPart = getAdDomainForNtDomain(archive, szDomainPart);
                    
                    if (! szAdUserPart.equals(""))
                    {
                        // For AD users we'll take on the name from the
                        // AD specific field
                        //
                        szUserPart = szAdUserPart;
                    }
                }
                
                // Checked after the AD substitution, so an AD user with an empty UserNamePart but
                // a non-empty AdUserNamePart is still imported.
                if (szUserPart.equals(""))
                {
                    // Skip any user with a blank user name
                    continue;
                }
                
                // The lookup uses only the name, so a user named operator in one domain stops an
                // operator from another domain being added; the 2.x record is then stamped with
                // the existing user's oid.
                User user = User.findByName(tzm, szUserPart);
                
                if (user != null)
                {
                    // The user already exists so we'll skip it
                    Trace.logInfo("ImportHelper:importNtAndAdUsers",
                                  "The user "
                                  + szUserPart
                                  + " already exists"
                                  );

                    dsv2xUser.setProperty("DSView3xId", "" + user.getOid());
                    
                    // Go on to the next one
                    continue;
                }
                
                // The server lookup comes after the existing-user check, so a user that already
                // exists is stamped even when its domain has no server.
                AuthServer as = getAuthServerForDomain(tzm,
                                                       nAuthServerType,
                                                       szDomainPart
                                                       );
                
                // A user without a server is dropped without a trace entry and gets no DSView3xId.
                if (as == null)
                {
                    // No auth server exists for this domain
                    continue;
                }

                // Figure out the role and preemption level
                RoleParams rp = determineRole(archive, dsv2xUser);
                
                // addUser takes a list of group names; here it holds just the single role name
                // from determineRole.
                List roleList = new ArrayList();
                roleList.add(rp.getRole());

                user = addUser(tzm,
                               szUserPart,
                               rp.getPreemptionLevel(),
                               as,
                               roleList
                               );

                usersAdded.add(user);
                
                dsv2xUser.setProperty("DSView3xId", "" + user.getOid());

                Trace.logInfo("ImportHelper:importNtAndAdUsers",
                              "Successfully added user="
                              + szUserPart
                              );
            }
        }

        return usersAdded;
    }
    
    private static List importLdapUsers(TransactionManager tzm,
                                        DSView2xArchive archive,
                                        Properties props
                                        )
    throws SQLException
    {
        List usersAdded = new ArrayList();
        
        // Users are reached through each service's own user list, so each user is placed on the
        // server of the service it is listed under.
        List ldapList = archive.getLdapServices();
        
        Iterator iterLdapSvc = ldapList.iterator();
        while (iterLdapSvc.hasNext())
        {
            DSView2xLdapService dsv2xLdapService = (DSView2xLdapService) iterLdapSvc.next();

            List userList = dsv2xLdapService.getUserList();
            
            Iterator iterLdapUser = userList.iterator();
            while (iterLdapUser.hasNext())
            {
                DSView2xLdapUser dsv2xLdapUser = (DSView2xLdapUser) iterLdapUser.next();
                
                // Each LDAP user must link to a general 2.x user record, which supplies the name
                // and the role.
                DSView2xUser dsv2xUser = dsv2xLdapUser.get2xUser();
                
                if (dsv2xUser == null)
                {
                    Trace.logInfo("ImportHelper:importLdapUsers",
                                  "Did not find DSView2xUser for DSView2xLdapUser " + dsv2xLdapUser.toString()
                                  );
                    
                    // For the import to succeed there should be both
                    // a DSView2xUser and a DSView2xLdapUser
                    //
                    continue;
                }
                
                String szUserPart = dsv2xUser.getProperty(
                        "UserNamePart",
                        "");
                
                if (szUserPart.equals(""))
                {
                    // If the user name is empty we'll skip this user
                    Trace.logInfo("ImportHelper:importLdapUsers",
                                  "Skipping the LDAP user because 2.x name is empty, user="
                                  + dsv2xLdapUser.toString()
                                  );

                    continue;
                }
                
                // As with the other user passes, a name match anywhere stops the import and stamps
                // the record with the existing oid.
                User user = User.findByName(tzm, szUserPart);
                
                if (user != null)
                {
                    // The user already exists so we'll skip it
                    Trace.logInfo("ImportHelper:importLdapUsers",
                                  "The user "
                                  + szUserPart
                                  + " already exists"
                                  );

                    dsv2xUser.setProperty("DSView3xId", "" + user.getOid());
                    
                    // Go on to the next one
                    continue;
                }

                // Get the 3.x auth server OID
                // that this user will be added to
                //
                long lAuthSvrOid = -1;
                
                // A service that never got DSView3xServiceId yields "", which fails to parse and
                // leaves lAuthSvrOid at -1, so the next check skips the user.
                try
                {
                    String szAuthSvrOid
                     = dsv2xLdapService.getProperty("DSView3xServiceId", "");
                    
                    lAuthSvrOid = Long.parseLong(szAuthSvrOid);
                }
                catch (NumberFormatException nfe)
                {
                }
                
                if (lAuthSvrOid == -1)
                {
                    Trace.logError("ImportHelper:importLdapUsers",
                                   "Could not find the 3.x auth server OID for LDAP service="
                                   + dsv2xLdapService.toString()
                                   );
                    
                    continue;
                }
                
                // AuthServer.find must resolve the stored oid to a server; a null result skips the
                // user with an error trace.
                AuthServer as = AuthServer.find(tzm, lAuthSvrOid);
                
                if (as == null)
                {
                    Trace.logError("ImportHelper:importLdapUsers",
                                   "Could not find the 3.x auth server for LDAP service="
                                   + dsv2xLdapService.toString()
                                   );
                    
                    continue;
                }

                // Figure out the role and preemption level
                RoleParams rp = determineRole(archive, dsv2xUser);
                
                List roleList = new ArrayList();
                roleList.add(rp.getRole());

                // The user is created on the LDAP server with the role name as its only group
                // entry.
                user = addUser(tzm,
                               szUserPart,
                               rp.getPreemptionLevel(),
                               as,
                               roleList
                               );
                
                usersAdded.add(user);
                
                dsv2xUser.setProperty("DSView3xId", "" + user.getOid());

                Trace.logInfo("ImportHelper:importLdapUsers",
                              "Successfully added user="
                              + szUserPart
                              );
            }
        }
        
        return usersAdded;
    }
    
    private static List importInternalUsers(TransactionManager tzm,
                                            DSView2xArchive archive,
                                            Properties props
                                            )
    throws SQLException
    {
        List userList
         = archive.getUsersByType("InternalUser");

        List usersAdded = new ArrayList();

        // Only a null computer name stops this pass, returning an empty list.
        String szComputerName = archive.getComputer().getProperty("Computer Name");
        
        if (szComputerName == null)
        {
            Trace.logInfo("ImportHelper:importInternalUsers",
                          "Computer name not provided so internal users will not be added"
                          );
            
            return usersAdded;
        }
        
        Iterator iter = userList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();
    
            String szUserPart = dsv2xUser.getProperty(
                    "UserNamePart",
                    "");
    
            String szDomainPart = dsv2xUser.getProperty(
                    "DomainNamePart",
                    "");
            
            // Records with an empty name are skipped before any other check.
            if (! szUserPart.equals(""))
            {
                // The existing-user check runs before the domain filter, so a name match stamps
                // the record even when its domain part is not internal.
                User user = User.findByName(tzm, szUserPart);
                
                if (user != null)
                {
                    // The user already exists so we'll skip it
                    Trace.logError("ImportHelper:importUsers",
                                   "The user "
                                   + szUserPart
                                   + " already exists"
                                   );

                    dsv2xUser.setProperty("DSView3xId", "" + user.getOid());
                    
                    // Go on to the next one
                    continue;
                }
                
                // An empty or BUILTIN domain part, in any case, counts as internal; any other
                // domain is left to the external passes.
                if (! (szDomainPart.equals("") 
                        || szDomainPart.equalsIgnoreCase("BUILTIN") )
                   )
                {
                    // If the domain from 2.x is anything other than
                    // internal then skip the user
                    //
                    continue;
                }
                    
                // These are the 2.x internal domain users.  Since
                // we don't have an internal domain in 3.x we'll just
                // map them to an NT domain on the AppSafe.
                //
                AuthServer as = getAuthServerForDomain(tzm,
                                                       5,
                                                       szComputerName
                                                       );

                // When no type-5 server matches the computer name, the user is dropped silently
                // and gets no DSView3xId.
                if (as != null)
                {
                    // Figure out the role and preemption level
                    RoleParams rp = determineRole(archive, dsv2xUser);
                    
                    List roleList = new ArrayList();
                    roleList.add(rp.getRole());

                    user = addUser(tzm,
                                   szUserPart,
                                   rp.getPreemptionLevel(),
                                   as,
                                   roleList
                                   );
                    
                    usersAdded.add(user);

                    dsv2xUser.setProperty("DSView3xId", "" + user.getOid());

                    Trace.logInfo("ImportHelper:importInternalUsers",
                                  "Successfully added user="
                                  + szUserPart
                                  );
                }
            }
        }

        return usersAdded;
    }
    
    /**
     * Creates and saves a server in the thread user's active domain; a certificate is linked and
     * saved only when the ssl property is exactly "true" and a certificate is supplied.
     */
    private static AuthServer addAuthServer(TransactionManager tzm,
                                            String szName,
                                            int nType,
                                            Properties props,
                                            Certificate cert
                                            )
    throws SQLException
    {
        AuthServer as = GlobalInjectService.getService(AuthServer.class);
        
        as.setName(szName);
        as.setDomainId(User.getThreadUser().getActiveDomainId());
        as.setType(nType);
        as.setProperties(props);
        // The server is saved before the certificate check, so it exists even if no certificate is
        // attached.
        as.save(tzm);
        
        // The comparison is case-sensitive, so an ssl value of "TRUE" attaches no certificate.
        if (props.getProperty("ssl", "").equals("true") && cert != null)
        {
            cert.setAuthServer(as);
            cert.save(tzm);
        }
     
        return as;
    }
    
    private static UserGroup addUserGroup(TransactionManager tzm,
                                          String szName,
                                          int nPreemptionLevel,
                                          AuthServer authServer,
                                          String szRole
                                          )
    throws SQLException
    {
        // Creates a type-2 group on the given server in the active domain, then, for servers whose
        // oid is not -1L, copies the rights of the type-1 group named by szRole.
        Domain domain = User.getThreadUser().getActiveDomain();

        UserGroup group = GlobalInjectService.getService(UserGroup.class);
        
        group.setDomainId(domain.getOid());
        group.setType(2);
        group.setAuthServerId(authServer.getOid());
        group.setPreemptionLevel(nPreemptionLevel);
        group.setName(szName);
        // The group is saved before rights are set; if setting rights fails it is deleted again
        // and an SQLException is thrown, so the caller receives no group from a failed call.
        group.save(tzm);
        
        if (authServer.getOid() != -1L)
        {
            // We only need to provide rights for NON-internal domains
            //
            
            try
            {
                // Finds the role group by domain, type 1 and exact name, for example
                // usergroups.built-in.users for an ordinary 2.x user.
                UserGroup ugRole = UserGroup.find(tzm,
                                                              "m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
                                                              new Object[] { 
                                                                      domain,
                                                                      new Integer(1),
                                                                      szRole
                                                               });

                // If no role group has that name, the new group gets no rights and no error is
                // raised.
                if (ugRole != null)
                {
                    AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
                    
                    // Rights are computed from the role group alone and written onto the new group
                    // for the active domain.
                    ai.setRights(group, 
                                 domain,
                                 ai.getRights(new AuthorizationGroup[] { ugRole }, domain)
                                 );
                }
            }
            catch (ExceptionRequestFailed erf)
            {
                Trace.logError("ImportHelper:addUserGroup",
                               "Failed to set rights on new group",
                               erf
                               );
                
                group.delete(tzm);
                
                throw new SQLException("Failed to set rights on new group");
            }
        }
     
        return group;
    }
    
    private static User addUser(TransactionManager tzm,
                                String szName,
                                int nPreemptionLevel,
                                AuthServer authServer,
                                List userGroupList
                                )
    throws SQLException
    {
        // Virtual users with the same name in the active domain are deleted first, so the new user
        // is the only user by that name marked virtual or not that this call leaves behind.
        User.deleteAll (tzm,
                        "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?",
                        new Object [] { 
                          User.getThreadUser().getActiveDomain(),
                          szName,
                          Boolean.TRUE
                       });
        
        // The user takes the active domain, the given preemption level and the server's oid before
        // its first save.
        User user = GlobalInjectService.getService(User.class);
        user.setDomainId(User.getThreadUser().getActiveDomainId());
        user.setPreemptionLevel(nPreemptionLevel);
        user.setName(szName);
        user.setAuthServerId(authServer.getOid());
        user.save(tzm);
        
        // The same -1L oid test as in addUserGroup decides this step, with the opposite branch
        // taken: only users on that server get an authentication entry.
        if (authServer.getOid() == -1L)
        {
            // Store the password for appliance users
            IntAuthenticationEntry iae
             = GlobalInjectService.getService(IntAuthenticationEntry.class);

            iae.setUser(user);
            // Set a random password - an administrator assigns
            // the password that users can use to log in the
            // first time.
            //
            iae.setPassword(new BigInteger(130, new SecureRandom()).toString(32));
            // The password set just above is a 130-bit random number written in base 32, at most
            // 26 characters; the entry is also flagged to expire at next login.
            iae.setExpiresNextLogin(true);
            iae.setDisabled(false); // Don't disable the user
            iae.setExpiresNever(false); // Password is allowed to expire
            // Lockout state starts clear, with no failed attempts and no lockout time.
            iae.setLockoutCount(0);
            iae.setLockoutTime(null);
            iae.setPasswordReadonly(false);
            iae.save(tzm);
        }

        // Each group name is looked up by name alone, across all groups; a mapping is created only
        // when the group's auth server id is -1L, so other matches and missing names add nothing.
        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            String szGroupName = (String) iter.next();

            UserGroup ug
             = UserGroup.find(tzm,
                                          "m_szName = ?", 
                                          new Object[] { szGroupName });
            
            if (ug != null && ug.getAuthServerId() == -1L)
            {
                UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
                
                ugm.setUser(user);
                ugm.setUserGroup(ug);
                ugm.save(tzm);
            }
        }
     
        return user;
    }
    
    private static boolean isAuthServerDefined(TransactionManager tzm,
                                               int nAuthServerType,
                                               String szDomain
                                               )
    throws SQLException
    {
        // Linear scan of the active domain's servers; true on the first server of the given type
        // whose domain property equals szDomain ignoring case, and servers without that property
        // compare as empty.
        boolean bAuthServerExists = false;
        
        Domain domain = User.getThreadUser().getActiveDomain();
        List authServerList = domain.getAuthServers(tzm);
        
        Iterator iter = authServerList.iterator();
        while (iter.hasNext())
        {
            AuthServer as = (AuthServer) iter.next();
            
            if (as.getType() == nAuthServerType)
            {
                String szExistingDomain = as.getProperty("domain", "");
                
                if (szExistingDomain.equalsIgnoreCase(szDomain))
                {
                    Trace.logInfo("ImportHelper:isAuthServerDefined",
                                  "The domain="
                                  + szDomain
                                  + " already exists");

                    bAuthServerExists = true;
                    break;
                }
            }
        }
        
        if (! bAuthServerExists)
        {
            Trace.logInfo("ImportHelper:isAuthServerDefined",
                          "The domain="
                          + szDomain
                          + " does not exist");
        }
        
        return bAuthServerExists;
    }
    
    private static AuthServer getLdapAuthServer(TransactionManager tzm,
                                                String szHostName
                                                )
    throws SQLException
    {
        // Returns the first type-2 server of the active domain whose host property equals
        // szHostName exactly, case included, or null; hosts ldap1 and LDAP1 are therefore treated
        // as different.
        AuthServer serverFound = null;
        
        Domain domain = User.getThreadUser().getActiveDomain();
        List authServerList = domain.getAuthServers(tzm);
        
        Iterator iter = authServerList.iterator();
        while (iter.hasNext())
        {
            AuthServer as = (AuthServer) iter.next();
            
            if (as.getType() == 2)
            {
                String szExistingHostName = as.getProperty("host", "");
                
                if (szExistingHostName.equals(szHostName))
                {
                    serverFound = as;
                    
                    break;
                }
            }
        }

        return serverFound;
    }
    
    private static Properties createNtAndAdAuthServerProperties(int nAuthServerType,
                                                                String szDomain
                                                                )
    {
        // Any type other than 5 or 3 yields an empty Properties object.
        Properties props = new Properties();
        
        if (nAuthServerType == 5)
        {
            props.setProperty("domain", szDomain);
            props.setProperty("browse", 
                    "" + AuthenticatorNTDomain.BROWSE_STATE_ANONYMOUS
                    );
        }
        else if (nAuthServerType == 3)
        {
            props.setProperty("domain", szDomain);
            props.setProperty("browse", 
                    "" + AuthenticatorNTDomain.BROWSE_STATE_ANONYMOUS
                    );
            // AD servers start with ssl off, so addAuthServer attaches no certificate for them.
            props.setProperty("ssl", "false");
            props.setProperty("referralChasing", "false");
        }
        
        return props;
    }
    private static Properties createLdapAuthServerProperties(DSView2xLdapService dsv2xLdapService)
    {
        // Translates 2.x LDAP service fields into 3.x property names; a missing 2.x field becomes
        // an empty string rather than an absent property.
        Properties props = new Properties();
        
        // Create the properties for the ldap server
        //
        String szHostName 
         = dsv2xLdapService.getProperty(
                 "HostName",
                 "");

        String szPort 
         = dsv2xLdapService.getProperty(
                 "TcpPort",
                 "");

        String szSSL 
         = dsv2xLdapService.getProperty(
                 "SSL",
                 "");

        String szBaseDn 
         = dsv2xLdapService.getProperty(
                 "BaseDn",
                 "");

        String szKeyAttr 
         = dsv2xLdapService.getProperty(
                 "KeyAttr",
                 "");

        String szObjectClass 
         = dsv2xLdapService.getProperty(
                 "ObjectClass",
                 "");

        String szDescr 
         = dsv2xLdapService.getProperty(
                 "KeyDesc",
                 "");
        
        // The following items do not have an equivalent in 2.x so
        // we'll just default them
        String szGroupBaseDn 
         = szBaseDn;
        
        // The group class and member attribute are fixed values, whatever the 2.x server used, and
        // groups are searched under the same base DN as users.
        String szGroupObjectClass 
         = "groupOfNames";
        
        String szGroupMembersAttr 
         = "member";
        
        String szAnonymous
         = dsv2xLdapService.getProperty(
                 "Anonymous",
                 "");

        String szUserName 
         = dsv2xLdapService.getProperty(
                 "UserName",
                 "");

        String szPassword
         = dsv2xLdapService.getProperty(
                 "Password",
                 "");
        
        props.setProperty("host", szHostName);
        // TcpPort is copied as text without a check, so an empty 2.x port gives an empty port
        // property.
        props.setProperty("port", szPort);
        props.setProperty("ssl", szSSL);
        props.setProperty("ssl", szSSL);
        props.setProperty("referralChasing", "false");
        
        // This test ignores case, so SSL "TRUE" also adds the wildcard entry.
        if (szSSL.equalsIgnoreCase("true"))
        {
            // Certificates are a problem for us because we can't
            // export them off the CAT.  So what we'll do is allow 
            // ALL certificates to be imported (by giving it a
            // wildcard ip entry).  This way all names
            // and IPs will be acceptable.
            //
            props.setProperty("ip.0", "0.0.0.0");
        }

        props.setProperty("userBaseDN", szBaseDn);
        props.setProperty("userKeyAttr", szKeyAttr);
        props.setProperty("userClass", szObjectClass);
        props.setProperty("userDisplayAttr", szDescr);
        props.setProperty("groupBaseDN", szGroupBaseDn);

        props.setProperty("groupClass", szGroupObjectClass);
        props.setProperty("groupRefAttr", szGroupMembersAttr);
        
        // Default to anonymous
        props.setProperty("browse",
                "" + AuthenticatorNTDomain.BROWSE_STATE_ANONYMOUS);
        
        // Only the word "false", in any case, switches to credentialed browsing; an empty or other
        // Anonymous value keeps anonymous browse and stores no user name or password.
        if (szAnonymous.equalsIgnoreCase("false"))
        {
            // If not anonymous then set the properties
            props.setProperty("browse",
                    "" + AuthenticatorNTDomain.BROWSE_STATE_ENABLED);
            props.setProperty("browseUser", szUserName);
            props.setProperty("browsePassword", szPassword);
        }
        
        return props;
    }

    private static UserGroup getUserGroup(TransactionManager tzm,
                                          AuthServer as,
                                          String szName
                                          )
    throws SQLException
    {
        // Fetches every group on the server and returns the first whose name equals szName
        // ignoring case, or null when none does.
        UserGroup ugFound = null;
        
        List userGroupList = UserGroup.findAllByAuthServer(tzm, as);
        
        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            UserGroup ug = (UserGroup) iter.next();
            
            if (ug.getName().equalsIgnoreCase(szName))
            {
                ugFound = ug;
                break;
            }
        }
        
        return ugFound;
    }
    
    private static int getAuthServerTypeForDomain(DSView2xArchive archive, 
                                                  String szName
                                                  )
    {
        // Stays -1 when no record matches, which the callers treat as a domain to skip.
        int nType = -1;
        
        List list = archive.getNtDomainList();
        
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            DSView2xNtDomain ntDomain = (DSView2xNtDomain) iter.next();

            // The DomainName comparison is case-sensitive, and the first matching record decides
            // the type.
            if ( ! ntDomain.getProperty("DomainName", "").equals(szName))
            {
                // Skip domains that don't match what we're looking for
                continue;
            }
            
            nType = 5;

            if (ntDomain.isAddedAsAdDomain())
            {
                nType = 3;
            } 
            
            break;
        }
        
        return nType;
    }
    
    private static AuthServer getAuthServerForDomain(TransactionManager tzm,
                                                     int nType,
                                                     String szName
                                                     )
    throws SQLException
    {
        // Returns the first server of the given type whose domain property equals szName ignoring
        // case; a server without a domain property never matches, and no match returns null.
        AuthServer asFound = null;
        
        Domain domain = User.getThreadUser().getActiveDomain();
        List authServerList = domain.getAuthServers(tzm);
        
        Iterator iter = authServerList.iterator();
        while (iter.hasNext())
        {
            AuthServer as = (AuthServer) iter.next();
            
            if (as.getType() == nType)
            {
                String szFoundDomain = as.getProperty("domain");
                
                if (szFoundDomain != null && szFoundDomain.equalsIgnoreCase(szName))
                {
                    asFound = as;
                    break;
                }
            }
        }

        return asFound;
    }


    private static String getAdDomainForNtDomain(DSView2xArchive archive, 
                                                 String szDomainToResolve
                                                 )
    {
        // Falls back to the input, so a domain not added as AD resolves to itself; for example
        // CORP becomes CORP-AD only if the auth-server pass converted it.
        String szDomainResolved = szDomainToResolve;
        
        List list = archive.getNtDomainList();
        
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            DSView2xNtDomain dsv2xNtDomain = (DSView2xNtDomain) iter.next();

            String szDomainName = dsv2xNtDomain.getProperty("DomainName", "");

            if (szDomainName.equalsIgnoreCase(szDomainToResolve)
                    && dsv2xNtDomain.isAddedAsAdDomain()
                    )
            {
                // The matched record's AdDomainName property is returned here with no default
                // value.
                szDomainResolved = dsv2xNtDomain.getProperty("AdDomainName");
                break;
            } 
        }
        
        return szDomainResolved;
    }


    /**
     * Holds the role group name and preemption level that determineRole computes; both are set
     * only by the constructor.
     */
    private static class RoleParams
    {
        private String m_szRole;
        private int m_nPreemptionLevel;

        public RoleParams(String szRole, int nPreemptionLevel)
        {
            m_szRole = szRole;
            m_nPreemptionLevel = nPreemptionLevel;
        }

        public String getRole()
        {
            return m_szRole;
        }

        public int getPreemptionLevel()
        {
            return m_nPreemptionLevel;
        }
    }

    private static RoleParams determineRole(DSView2xArchive archive, DSView2xUser dsv2xUser)
    {
        int nPreemptionLevel = 1;
        
        // The archive is passed along so the 2.x record can work out its 3.x role from archive
        // data.
        int nRole = dsv2xUser.determineDSView3xUserRole(archive);

        String szRole = "";

        // Roles 1 and 3 each map to their own admin group with preemption level 3; every other
        // value, including unexpected ones, maps to usergroups.built-in.users with level 1.
        switch (nRole)
        {
            case 1:
                szRole = "usergroups.built-in.dsview.admin";
                nPreemptionLevel = 3;
                break;
            case 3:
                szRole = "usergroups.built-in.appliance.admin";
                nPreemptionLevel = 3;
                break;
            default:
                szRole = "usergroups.built-in.users";
                nPreemptionLevel = 1;
                break;
        }

        return new RoleParams(szRole, nPreemptionLevel);
    }
 
    private static String translateNumberToBoolean(String szValue)
    {
        // Only the exact string "0" maps to "false"; any other value, including "" or "00", maps
        // to "true".
        return szValue.equals("0") 
         ? Boolean.FALSE.toString() : Boolean.TRUE.toString();
    }
    
    private static void importVideoViewerSettings(TransactionManager tzm,
                                                  DSView2xArchive archive,
                                                  Properties props
                                                  )
    throws SQLException
    {
        // Uses the active domain's SystemServer settings record, owned by and targeting the domain
        // itself, or creates one; only vsViewIdentity and vsShared are set on it.
        Settings set 
         = Settings.findByOwnerAndTargetAndName(tzm, 
                                                 User.getThreadUser().getActiveDomain(),
                                                 User.getThreadUser().getActiveDomain(),
                                                 "SystemServer");

        if (set == null)
        {
            set = GlobalInjectService.getService(Settings.class);
            
            set.setOwnerId(User.getThreadUser().getActiveDomainId());
            set.setTargetId(User.getThreadUser().getActiveDomainId());
            set.setName("SystemServer");
        }

        // ViewInUse and AllowSharedConnectionsAuto are 2.x numeric flags turned into true or false
        // by translateNumberToBoolean.
        DSView2xParameters dsv2xParams = archive.getParameters();
        
        String szViewInUse 
         = dsv2xParams.getProperty(
                 "ViewInUse");
        
        String szAllowAutoShare
         = dsv2xParams.getProperty(
                 "AllowSharedConnectionsAuto");

        set.setProperty("vsViewIdentity",
                        translateNumberToBoolean(szViewInUse));

        set.setProperty("vsShared",
                translateNumberToBoolean(szAllowAutoShare));

        set.save(tzm);
        
        // One configuration-update audit event is written, whether the settings record was new or
        // existing.
        AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE,
                User.getThreadUser().getName(),
                new String[] { "$system.global.vidsessions.msg.update$" });
    }
    
    private static void importStatusPollingSettings(TransactionManager tzm,
            DSView2xArchive archive,
            Properties props
            )
    throws SQLException
    {
        DSView2xParameters dsv2xParams = archive.getParameters();
        
        String szAuthPolling 
         = dsv2xParams.getProperty(
                 "DSAuthPollFreq");
        
        boolean bPollingEnabled = true;
        
        // The value 0 turns polling off; any other value turns it on and is read as seconds, so
        // "30" gives PollingControl true and TimeBetweenCycles 30000.
        if (szAuthPolling.equals("0"))
        {
            bPollingEnabled = false;
        }
        
        Properties properties = new Properties();
        
        properties.setProperty("PollingControl",
                Boolean.toString(bPollingEnabled));
        
        if (bPollingEnabled)
        {
            // if authentication polling is enabled then we'll import
            // the time (used for unit status polling as well)
            
            long lPollTime = 0;
            
            try
            {
                lPollTime = Long.parseLong(szAuthPolling);
            }
            catch(NumberFormatException nfe)
            {
                Trace.logError("ImportHelper:importStatusPollingSettings",
                               "Ignoring invalid polling time="
                               + szAuthPolling
                               );
                
                // A non-numeric value returns before configureProperties, so even PollingControl
                // is not applied.
                return;
            }
            
            lPollTime *= 1000; // Convert time to milliseconds
            
            properties.setProperty("TimeBetweenCycles", 
                    Long.toString(lPollTime));
        }

        // All polling properties reach UnitStatusHelper in one call; when polling is off only
        // PollingControl is passed.
        UnitStatusHelper.configureProperties(tzm, properties);
    }
    
    
    
    private static void importEventLogSettings(TransactionManager tzm,
            DSView2xArchive archive,
            Properties props
            )
    throws SQLException
    {
        DSView2xParameters dsv2xParams = archive.getParameters();
        
        String szRetentionTime 
         = dsv2xParams.getProperty(
                 "DeleteLogsOlderThan");

        int nRetentionTime = 0;
        
        try
        {
            // DeleteLogsOlderThan is copied unchanged into the cleanup task; a non-numeric value
            // leaves the task untouched.
            nRetentionTime = Integer.parseInt(szRetentionTime);
        }
        catch(NumberFormatException nfe)
        {
            Trace.logError("ImportHelper:importEventLogSettings",
                           "Ignoring invalid event log retention time="
                           + szRetentionTime
                           );

            return;
        }

        // The audit log cleanup task is found by its fixed name; its task object is edited, set
        // back with setTask and saved.
        ScheduledTask st 
         = ScheduledTask.find(tzm, 
                              "m_szName = ?",
                              "$task.audit.log.cleanup$");
        
        if (st != null)
        {
            AuditLogCleanupTask task = (AuditLogCleanupTask) st.getTask();
            
            task.setRetentionTime(nRetentionTime);
            
            st.setTask(task);
            
            st.save(tzm);
        }
        else
        {
            // A missing task is only traced; the import continues without error.
            Trace.logError("ImportHelper:importEventLogSettings",
                           "Failed to find the audit log cleanup task"
                           );
        }
    }
}
