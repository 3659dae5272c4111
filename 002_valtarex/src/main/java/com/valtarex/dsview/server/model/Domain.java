/*
 * Persists and queries a tree of domains. It creates a domain together with its internal
 * authentication server, built-in user groups and rights, lists sub-domains, paths and depth, and
 * pushes a rights map down a subtree and onto each domain's built-in groups. Per-type license
 * counts come from LicenseManager for the top-level domain or for system-wide types, and from
 * DomainLicense rows otherwise; for each type, the assigned, allocated-to-children, used and
 * available counts are derived from one another. Two private filters steer findAll, and one of
 * them records every row so the subtree can be rebuilt depth first. A static field caches the
 * top-level id, and a thread-local holds an active domain per thread.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.DomainRightsMap;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Entity row told apart by the discriminator value "Domain". Its parent link, rights mask, name
 * and persistence helpers such as save, find and findAll come from AbstractDomain. As an
 * AuthorizationTarget it accepts every right index and always allows inheritance.
 */
@Entity
@DiscriminatorValue("Domain")
public class Domain extends AbstractDomain implements AuthorizationTarget
{
    /**
     * Cached oid of the top-level domain, shared by all threads. It starts at -1.
     * findTopLevelDomain rewrites it whenever the cached id no longer leads to a parentless
     * domain, and sets it back to -1 when no such domain exists.
     */
    private static long    m_lTopDomainId = -1;

    /**
     * Per-thread slot for the domain a thread is working in; get returns null on a thread that
     * never called setThreadActiveDomain.
     */
    private static ThreadLocal m_tlActDomain = new ThreadLocal();


    /**
     * Builds and saves a new domain under dParent. In this order it then saves the domain's
     * internal authentication server, stores the rights map as the domain's rights, creates six
     * built-in user groups, runs unit-group setup and creates a default KVM profile. An
     * SQLException from the saves before the try block propagates unchanged, while an
     * ExceptionRequestFailed inside the block is turned into an SQLException. Nothing here undoes
     * earlier saves when a later step fails, so any rollback depends on the transaction behind
     * tzm.
     */
    public static Domain createDomain( TransactionManager tzm,
                                       String szName,
                                       Domain dParent,
                                       DomainRightsMap  rightsMap )
                        throws SQLException
    {

        // The instance comes from GlobalInjectService rather than a constructor, and nothing is
        // stored until the save below.
        Domain domain = GlobalInjectService.getService(Domain.class);
        domain.setName(szName);
        domain.setDomain(dParent);

        // Assign rights
        if( "TopLevel".equals(szName) )
        {
            // A domain named exactly "TopLevel" gets a fixed mask: getAccessRights sets allow
            // flags 0 to 7 and clears flags 8 to 31 of the 32-character string.
            byte[] anRights = getAccessRights("TTTTTTTTFFFFFFFFFFFFFFFFFFFFFFFF");
            domain.setRights(anRights);
        }
        else if( dParent != null )
        {
            // Any other name copies the parent's mask as it is. With a null parent this branch is
            // skipped, and the mask stays as the injected instance had it.
            domain.setRights(dParent.getRights());
        }

        // Saved before anything that points at it, so the authentication server and groups below
        // refer to a stored domain; this first save carries the mask chosen above.
        domain.save(tzm);

        // create Internal authentication server for this domain by default
        AuthServer as = GlobalInjectService.getService(AuthServer.class);
        // Every new domain gets an authentication server named "Internal" with type 1 and the
        // password and lockout settings below, saved through the same tzm as the domain.
        as.setDomain(domain);
        as.setType(1);
        as.setName("Internal");

        // Properties holds only strings, so the lengths, counts and flags are written as text.
        Properties props = new Properties();
        props.setProperty("pwLength", "3");
        props.setProperty("pwExpire", "false");
        props.setProperty("pwExpiration", "30");
        props.setProperty("pwAlphaNumeric", "false");
        props.setProperty("pwUpperLower", "false");
        props.setProperty("lockoutEnabled", "true");
        props.setProperty("lockoutAttempts", "5");
        props.setProperty("lockoutTimeoutEnabled", "true");
        props.setProperty("lockoutTimeout", "30");
        as.setProperties(props);
        as.save(tzm);

        // A null map stands for allowing every group: a fresh DomainRightsMap with allowAllGroups
        // is used both for the domain rights and for each built-in group below.
        if( rightsMap == null )
        {
            rightsMap = new DomainRightsMap();
            rightsMap.allowAllGroups();
        }

        // With propagating false, saveDomainRights replaces the mask saved above with the map's
        // domain rights unchanged and saves the domain a second time.
        domain.saveDomainRights(tzm, rightsMap, false);

        // create Built-in groups for this domain by default
        UserGroup ug   = null;
        Rights    rights = null;
        // The six groups follow one pattern: type 1, auth server id -1, a preemption level, save,
        // then rights taken from a fresh Rights. setUserGroupRight picks rights by getRole(), not
        // by the name set here, and it logs its own errors instead of throwing them. The catch
        // below therefore sees failures only from the other calls in this block.
        try
        {
            ug = GlobalInjectService.getService(UserGroup.class);
            ug.setDomain(domain);
            ug.setType(1);
            ug.setName("usergroups.built-in.users");
            // Preemption levels used here are 1 for the users, auditor and empty-name groups, 2
            // for user.admin, and 3 for appliance.admin and dsview.admin.
            ug.setPreemptionLevel(1);
            // Every built-in group gets -1 as its auth server id, not the oid of the Internal
            // server saved above.
            ug.setAuthServerId(-1L);
            ug.save(tzm);
            // Each group gets a new Rights, so flags set for one group never carry over to the
            // next. With propagating false, every index in the group's role list that the map
            // allows is granted.
            rights = new Rights();
            domain.setUserGroupRight(ug, rightsMap, rights, false);

            ug = GlobalInjectService.getService(UserGroup.class);
            ug.setDomain(domain);
            ug.setType(1);
            ug.setName("usergroups.built-in.auditor");
            ug.setPreemptionLevel(1);
            ug.setAuthServerId(-1L);
            ug.save(tzm);
            rights = new Rights();
            domain.setUserGroupRight(ug, rightsMap, rights, false);

            ug = GlobalInjectService.getService(UserGroup.class);
            ug.setDomain(domain);
            ug.setType(1);
            ug.setName("usergroups.built-in.appliance.admin");
            ug.setPreemptionLevel(3);
            ug.setAuthServerId(-1L);
            ug.save(tzm);
            rights = new Rights();
            domain.setUserGroupRight(ug, rightsMap, rights, false);

            ug = GlobalInjectService.getService(UserGroup.class);
            ug.setDomain(domain);
            ug.setType(1);
            ug.setName("usergroups.built-in.user.admin");
            ug.setAuthServerId(-1L);
            ug.setPreemptionLevel(2);
            ug.save(tzm);
            rights = new Rights();
            domain.setUserGroupRight(ug, rightsMap, rights, false);

            ug = GlobalInjectService.getService(UserGroup.class);
            ug.setDomain(domain);
            ug.setType(1);
            ug.setName("usergroups.built-in.dsview.admin");
            ug.setPreemptionLevel(3);
            ug.setAuthServerId(-1L);
            ug.save(tzm);
            rights = new Rights();
            domain.setUserGroupRight(ug, rightsMap, rights, false);

            // built-in group with an empty name
            ug = GlobalInjectService.getService(UserGroup.class);
            ug.setDomain(domain);
            ug.setType(1);
            // This group's name is the empty string. If its role matches none of the five strings
            // setUserGroupRight tests, no rights are written for it.
            ug.setName("");
            ug.setAuthServerId(-1L);
            ug.setPreemptionLevel(1);
            ug.save(tzm);
            rights = new Rights();
            domain.setUserGroupRight(ug, rightsMap, rights, false);

            // Unit-group setup and the default KVM profile come after the groups. The profile call
            // takes only the domain oid and is not given tzm.
            UnitGroup.domainSetup(tzm, domain);
            
            KVMProfile.createDefaultProfile(domain.getOid());
        }
        catch(ExceptionRequestFailed erf)
        {
            // Logged before translation, so the full text of erf is kept even when only its
            // SQLException cause is rethrown.
            Trace.logError("Domain:createDomain", "Got ExceptionRequestFailed: " + erf);
            // createDomain only throws SQLException, so the failure is translated to one
            Throwable t = erf.getCause();
            // An SQLException cause is rethrown as it is, so callers see the underlying database
            // error. Any other cause, or none at all, becomes a new SQLException that carries the
            // text of erf.
            if(t != null && t instanceof SQLException)
                throw (SQLException)t;
            else
                throw new SQLException("Error Updating Rights: " + erf);
        }

        // Reached only when every dependent save above succeeded; any failure throws instead.
        return domain;
    }

    /**
     * Converts a string of flags into an allow mask: the character at position n sets allow flag
     * n, to true for T or t and to false for F or f. Any other character leaves that flag as a new
     * Rights holds it. Example: "TTF" sets flags 0 and 1 and clears flag 2. The length of the
     * returned array follows Rights.getAllowMask, not the string.
     */
    protected static byte[] getAccessRights( String szAllowedStates )
    {
        Rights rUpdated = new Rights();
        char cState = ' ';
        for( int nRight = 0; nRight < szAllowedStates.length(); nRight++ )
        {
            cState = szAllowedStates.charAt(nRight);
            switch( cState )
            {
                case 'T':
                case 't':
                    rUpdated.setAllowFlag(nRight, true);
                    break;

                case 'F':
                case 'f':
                    rUpdated.setAllowFlag(nRight, false);
                    break;
            }
        }

        return rUpdated.getAllowMask();
    }


    /**
     * Passing null makes the lookup below use tranz.
     */
    public static Domain findTopLevelDomain() throws SQLException
    {
        return findTopLevelDomain(null);
    }


    /**
     * Tries the cached id first and falls back to searching for the domain whose parent is null.
     * On the first call the cache holds -1, so find is asked for -1. If that returns nothing, or
     * returns a domain that has a parent, the search runs and refreshes the cache. Returns null
     * when no parentless domain exists.
     */
    public static Domain findTopLevelDomain(TransactionManager tzm) throws SQLException
    {
        // Read once into a local, so find uses one value even if another thread writes the static
        // field in the meantime.
        long lTopDomainId = m_lTopDomainId;

        boolean bIsConnectionRequired = (tzm == null);

        if( bIsConnectionRequired )
        {
            // Without a caller's manager, the class-level tranz is used.
            tzm = tranz;
        }

        Domain domain = find(tzm, lTopDomainId);

        // A found domain is kept only if its parent id is -1, the same test isTopLevelDomain
        // applies.
        if( domain == null ||
            domain.getDomainId() != -1L )
        {
            domain = findByDomain(tzm, null);
            if( domain != null )
            {
                // Caches the oid so the next call can go straight to find.
                m_lTopDomainId = domain.getOid();
            }
            else
            {
                // Reset so that a later call searches again instead of reusing an id that led
                // nowhere.
                m_lTopDomainId = -1L;
            }
        }

        return domain;
    }


    /**
     * Uses the instance's own transaction field.
     */
    public List getRootUnitGroups() throws SQLException
    {
        return getRootUnitGroups(transaction);
    }


    /**
     * Returns the unit groups of this domain that have no parent mapping, in the order
     * getUnitGroups lists them. Each group costs one getParentUnitGroupMappings query, and a null
     * list and an empty list both count as having no parent.
     */
    public List getRootUnitGroups(TransactionManager tzm) throws SQLException
    {
        List lUnitGroups = getUnitGroups(tzm);
        List lRootUnitGroups = new ArrayList();

        for( Iterator iter = lUnitGroups.iterator(); iter.hasNext(); )
        {
            UnitGroup ug = (UnitGroup) iter.next();

            List lParents = ug.getParentUnitGroupMappings(tzm);
            if( lParents == null || lParents.size() <= 0 )
            {
                lRootUnitGroups.add(ug);
            }
        }

        return lRootUnitGroups;
    }


    /**
     * isRightValid
     */
    @Override
    public boolean isRightValid(int nRight)
    {
        // Every index is accepted; no range check is made.
        return true;
    }


    /**
     * getSupportedRights
     */
    @Override
    public Set getSupportedRights()
    {
        // A new empty set on each call, so a caller that changes it does not affect later calls.
        return new HashSet();
    }


    /**
     * @see com.valtarex.dsview.server.auth.AuthorizationTarget#isInheritenceAllowed()
     */
    @Override
    public boolean isInheritenceAllowed() throws SQLException
    {
	    // Inheritance is allowed unconditionally; nothing about the domain is checked.
	    return true;
    }


    /**
     * Returns the domain set on the calling thread, or null if none was set there.
     */
    public static Domain getThreadActiveDomain()
    {
        return (Domain)m_tlActDomain.get();
    }


    /**
     * Stores the domain for the calling thread only, while other threads keep their own value;
     * passing null clears it for this thread.
     */
    public static void setThreadActiveDomain( Domain domain )
    {
        m_tlActDomain.set(domain);
    }
    
    /**
     * Lists the direct children of lDomainId. OneLevelSubDomainFilter returns 0 for rows whose
     * parent id equals lDomainId and 2 for all others, and findAll builds the list from those
     * codes. Grandchildren get code 2, the same as unrelated rows.
     */
    public static List findOneLevelSubDomains(long lDomainId) throws SQLException
    {
        OneLevelSubDomainFilter filter = new OneLevelSubDomainFilter(lDomainId);
        return findAll("", null, filter);
    }
    
    /**
     * Same filter, with findAll run through tzm.
     */
    public static List findOneLevelSubDomains(long lDomainId, TransactionManager tzm) throws SQLException
    {
        OneLevelSubDomainFilter filter = new OneLevelSubDomainFilter(lDomainId);
        return findAll(tzm, "", null, filter);
    }
    
    /**
     * Children of this domain, looked up by its own oid.
     */
    public List findOneLevelSubDomains() throws SQLException
    {
        return findOneLevelSubDomains(getOid());
    }

    public List findOneLevelSubDomains(TransactionManager tzm) throws SQLException
    {
        return findOneLevelSubDomains(getOid(), tzm);
    }
        
    /**
     * Lists the subtree of lDomainId. During findAll the filter returns 0 only for lDomainId
     * itself and 2 for every other row, while cloning each row it sees into a map keyed by parent
     * id. sortDomains then appends the descendants to the findAll result depth first. Example: if
     * 1 is the parent of 2 and 3, and 2 is the parent of 4, findSubDomains(1) appends 2, 4, 3. The
     * map is complete only if findAll passes every domain row to the filter.
     */
    public static List findSubDomains(long lDomainId) throws SQLException
    {
        SubDomainFilter filter = new SubDomainFilter(lDomainId);
        List sd = findAll("",null,filter);
        filter.sortDomains(lDomainId,sd);
        return sd;
    }


    /**
     * This domain's subtree; updateDomainRights walks it in this order.
     */
    public List getSubDomains() throws SQLException
    {
        return findSubDomains(getOid());
    }


    /**
     * Builds a slash-separated path of names from the calling thread's user domain down to this
     * domain: if user domain A has a child B with a child C, C gives "A/B/C". The path grows by
     * inserting each ancestor's name at the front while climbing parents until the user's domain
     * is reached. The result is an empty string when this domain is outside the user's subtree or
     * the query fails.
     */
    public String getPath()
    {
        StringBuilder sb = new StringBuilder();
        long lDomainId = User.getThreadUser().getDomainId();

        try {
            List list = findSubDomains(lDomainId);
            // Passing this check means the climb below meets lDomainId before running out of
            // parents; for the user's own domain the loop body never runs and only its name is
            // returned.
            if( list.contains(this) ) {
                Domain dom = this;
                sb.insert(0,dom.getName());
                while( dom.getOid() != lDomainId ) {
                    dom = dom.getDomain();
                    // The separator and then the name go in at the front, so each step prefixes
                    // "parent/".
                    sb.insert(0,"/");
                    sb.insert(0,dom.getName());
                }
            }
        }
        catch(SQLException ex) {
            Trace.logError("Domain:getPath", "Got SQLException: " + ex);
        }
        return sb.toString();
    }


    /**
     * Applies one entry of the map to one right index. If the map allows it and onlyDenyRights is
     * false, allow is set and deny cleared. If the map denies it, allow is cleared and deny set
     * whatever onlyDenyRights is. An allowed right with onlyDenyRights true is left untouched.
     * Example: with onlyDenyRights true, a right the group allows but the map denies ends up
     * denied, while one the group denies but the map allows stays denied.
     */
    private void updateUserGroupRight( Rights          right,
                                       int             rightId,
                                       DomainRightsMap rightsMap,
                                       boolean         onlyDenyRights)
    {
        boolean allow = rightsMap.get(rightId);
        if( allow && ! onlyDenyRights )
        {
            right.setAllowFlag(rightId, true);
            right.setDenyFlag(rightId, false);
        }
        else if( ! allow )
        {
            right.setAllowFlag(rightId, false);
            right.setDenyFlag(rightId, true);
        }
    }


    /**
     * Chooses the right indices by the group's role and runs updateUserGroupRight on each one. It
     * then passes the whole Rights to the authorizer for this domain's oid. A role matching none
     * of the five strings writes nothing. Flags outside a role's list keep whatever values the
     * caller's Rights already holds. Every error is only logged.
     */
    private void setUserGroupRight( UserGroup       ug,
                                    DomainRightsMap rightsMap,
                                    Rights          rights,
                                    boolean         propagating )
    {
        try
        {
            // get the authorizer from factory
            AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(getOid());
            // Users role: 3 indices. Each updateUserGroupRight call changes only its own index, so
            // the order of calls within a branch does not matter.
            if( "usergroups.built-in.users".equals(ug.getRole()) )
            {
                updateUserGroupRight(rights, 13,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 19,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 18,
                                                                     rightsMap, propagating);
                // Called once per branch, after all of the role's indices have been updated.
                authorizer.setRights(ug, this, rights);
            }
            else if( "usergroups.built-in.auditor".equals(ug.getRole()) )
            {
                // Auditor role: 19 and 18, shared with users, plus 10 and 11.
                updateUserGroupRight(rights, 19,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 18,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 10,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 11,
                                                                     rightsMap, propagating);
                authorizer.setRights(ug, this, rights);
            }
            else if( "usergroups.built-in.appliance.admin".equals(ug.getRole()) )
            {
                // Appliance admin role: 18 indices, among them 12 but none of 4 to 9.
                updateUserGroupRight(rights, 2,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 13,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 12,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 14,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 15,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 17,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 16,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 24,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 23,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 26,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 25,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 20,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 19,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 18,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 22,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 21,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 28,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 29,
                                                                     rightsMap, propagating);
                authorizer.setRights(ug, this, rights);
            }
            else if( "usergroups.built-in.user.admin".equals(ug.getRole()) )
            {
                // User admin role: 23 indices, that is, the appliance admin set without 12 and
                // with 4 to 9 added.
                updateUserGroupRight(rights, 2,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 13,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 14,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 15,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 4,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 5,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 6,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 7,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 8,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 9,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 17,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 16,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 24,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 23,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 26,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 25,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 20,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 19,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 18,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 22,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 21,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 28,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 29,
                                                                     rightsMap, propagating);
                authorizer.setRights(ug, this, rights);
            }
            else if( "usergroups.built-in.dsview.admin".equals(ug.getRole()) )
            {
                // Dsview admin role: 30 calls that together cover every index from 0 to 29, which
                // is the user admin set plus 12, 0, 1, 3, 10, 11 and 27.
                updateUserGroupRight(rights, 2,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 13,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 14,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 15,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 4,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 5,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 6,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 7,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 8,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 9,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 17,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 16,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 24,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 23,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 26,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 25,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 20,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 19,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 18,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 22,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 21,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 28,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 29,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 12,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 0,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 1,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 3,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 10,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 11,
                                                                     rightsMap, propagating);
                updateUserGroupRight(rights, 27,
                                                                     rightsMap, propagating);
                authorizer.setRights(ug, this, rights);
            }
        }
        catch(ExceptionRequestFailed erf)
        {
            Trace.logError("Domain:setUserGroupRight", "Got ExceptionRequestFailed: " + erf);
        }
        catch(Exception e)
        {
            // The generic catch also takes runtime exceptions, so a caller such as createDomain
            // goes on to the next group after a failure here.
            Trace.logError("Domain:setUserGroupRight", "Got Exception: " + e);
        }
    }


    /**
     * setBuiltInUserGroupsRights
     * @param rightsMap
     * @param propagating
     */
    public void setBuiltInUserGroupsRights( DomainRightsMap rightsMap,
                                            boolean         propagating )
    {
        // Re-applies the rights map to every type-1 group of this domain, the type createDomain
        // gives built-in groups. Each group's current rights are read from the authorizer first,
        // so indices outside its role list keep their stored flags. With propagating true, rights
        // the map allows are not granted anew and only denials are applied. A failure part way
        // through is logged and ends the loop, leaving the earlier groups updated.
        try
        {
            AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(getOid());
            UserGroup ug = null;
            // get built-in user groups
            List ugList = UserGroup.findAllByDomainAndType(this, 1);
            // update rights from DomainRightsMap
            for(Iterator it = ugList.iterator(); it.hasNext();)
            {
                ug = (UserGroup)it.next();
                // A one-element array asks the authorizer for the rights of this group alone on
                // this domain.
                Rights rights = authorizer.getRights(new UserGroup[]{ug}, this);
                setUserGroupRight(ug, rightsMap, rights, propagating);
            }
        }
        catch(Exception e)
        {
            Trace.logError("Domain:setBuiltInUserGroupsRights", "Got Exception: " + e);
        }
    }


    /**
     * Writes the map's domain rights as this domain's allow mask and saves the domain. When
     * propagating, the map's rights are first intersected with a Rights built from this domain's
     * current mask, and the result of that intersect is stored. A null tzm means the plain save
     * overload is used. SQL errors are logged and rethrown.
     */
    private void saveDomainRights( TransactionManager tzm,
                                   DomainRightsMap    rightsMap,
                                   boolean            propagating )
                        throws SQLException
    {
        Rights rights = rightsMap.getDomainRights();

        // Without propagation, the map's Rights object is used as it is.
        Rights rightsToSave = rights;

        if( propagating )
        {
            // The two empty arrays fill the remaining constructor slots; only the allow mask is
            // read back below.
            byte[] anBlanc = new byte[0];
            rightsToSave = new Rights(getRights(), anBlanc, anBlanc);
            rightsToSave.intersect(rights);
        }

        try
        {
            // Only the allow mask is stored; nothing else in the Rights is written by this method.
            setRights(rightsToSave.getAllowMask());
            if( tzm == null )
            {
                save();
            }
            else
            {
                save(tzm);
            }
        }
        catch(SQLException e)
        {
            // Rethrown after logging, so createDomain's own SQLException path still sees the
            // failure.
            Trace.logError("Domain:saveDomainRights", "Got Exception: " + e);
            throw e;
        }
    }


    /**
     * updateDomainRights
     * saves the rights of this domain and all its sub domains and
     * updates the rights of their built-in user groups
     * @param rightsMap
     */
    public void updateDomainRights(DomainRightsMap rightsMap)
    {
        // first set Domain rights
        // second set rights to built-in user groups
        try
        {
            // get all sub domains which all needed to be updated
            List domList = getSubDomains();
            // Walks the subtree in the order findSubDomains returns it. Each domain's mask is
            // saved in its own begin/end on this domain's transaction field. Only this domain
            // saves the map unchanged, and every other listed domain saves with propagating true.
            // A failed save marks rollback and is swallowed, and that domain's built-in groups are
            // still updated. A failure while listing the subtree is logged, and then nothing is
            // changed.
            Iterator it = domList.iterator();
            while(it.hasNext())
            {
                Domain dom = (Domain)it.next();
                // Oids are compared rather than references, since the descendants in the list are
                // clones made by the filter.
                boolean propagating = (dom.getOid() != this.getOid())?true:false;
                try
                {
                    // Each domain gets its own transaction, so a failure rolls back only that
                    // domain's mask.
                    transaction.begin();
                    dom.saveDomainRights(transaction, rightsMap, propagating);
                }
                catch(Exception e)
                {
                    // Rollback is marked instead of rethrowing, so the loop moves on to the next
                    // domain.
                    transaction.setRollbackOnly();
                }
                finally
                {
                    // In finally, so the transaction is ended on success and on failure alike.
                    transaction.end();
                }
                // Runs after the transaction has ended, whatever its outcome;
                // setBuiltInUserGroupsRights handles its own errors.
                dom.setBuiltInUserGroupsRights(rightsMap, propagating);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:updateDomainRights", "Got Exception: " + e);
        }
    }


    public boolean isTopLevelDomain()
    {
        // A domain is top level when its parent id is -1, the value findTopLevelDomain and
        // getLevel also test.
        return (this.getDomainId() == -1L);
    }


    /**
     * getAvailableLicenseCount
     * @param licType
     * @return remaining available licenses
     */
    public int getAvailableLicenseCount(int licType)
    {
        // Dispatches the type code to the matching ...Available getter. Codes 1, 2, 4, 5, 8, 9,
        // 10, 11, 12 and 14 are handled, and any other code yields 0. These are the same codes the
        // setters pass to setLicense.
        int count = 0;
        switch(licType)
        {
            case 1:
                 count = getClientLicenseAvailable();
                 break;
            case 2:
                 count = getThirdPartyPowerLicenseAvailable();
                 break;
            case 4:
                 count = getDatalogLicenseAvailable();
                 break;
            case 5:
                 count = getVirtualLicenseAvailable();
                 break;
            case 8:
                 count = getDomainLicenseAvailable();
                 break;
            case 9:
                 count = getAvr4portLicenseAvailable();
                 break;
            case 10:
                 count = getAvr8portLicenseAvailable();
                 break;
            case 11:
                 count = getAvr16portLicenseAvailable();
                 break;
            case 12:
                 count = getAvr32portLicenseAvailable();
                 break;
            case 14:
                 count = getCiscoMergepointLicenseAvailable();
                 break;
            default:
                 break;
        }
        return count;
    }


    /**
     * @param licType
     * @return allocated licenses of the given type
     */
    public int getAllocatedLicenseCount(int licType)
    {
        // Same codes, routed to the ...Allocated getters. Most of them sum what the direct
        // children hold, while the datalog and virtual ones return the LicenseManager totals.
        // Unknown codes give 0.
        int count = 0;
        switch(licType)
        {
            case 1:
                 count = getClientLicenseAllocated();
                 break;
            case 2:
                 count = getThirdPartyPowerLicenseAllocated();
                 break;
            case 4:
                 count = getDatalogLicenseAllocated();
                 break;
            case 5:
                 count = getVirtualLicenseAllocated();
                 break;
            case 8:
                 count = getDomainLicenseAllocated();
                 break;
            case 9:
                 count = getAvr4portLicenseAllocated();
                 break;
            case 10:
                 count = getAvr8portLicenseAllocated();
                 break;
            case 11:
                 count = getAvr16portLicenseAllocated();
                 break;
            case 12:
                 count = getAvr32portLicenseAllocated();
                 break;
            case 14:
                 count = getCiscoMergepointLicenseAllocated();
                 break;
            default:
                 break;
        }
        return count;
    }


    public int getAllocatedLicenseCount(int licType, TransactionManager tzm)
    {
        // Same routing with reads through tzm; the datalog and virtual getters ignore it.
        int count = 0;
        switch(licType)
        {
            case 1:
                 count = getClientLicenseAllocated(tzm);
                 break;
            case 2:
                 count = getThirdPartyPowerLicenseAllocated(tzm);
                 break;
            case 4:
                 count = getDatalogLicenseAllocated(tzm);
                 break;
            case 5:
                 count = getVirtualLicenseAllocated(tzm);
                 break;
            case 8:
                 count = getDomainLicenseAllocated(tzm);
                 break;
            case 9:
                 count = getAvr4portLicenseAllocated(tzm);
                 break;
            case 10:
                 count = getAvr8portLicenseAllocated(tzm);
                 break;
            case 11:
                 count = getAvr16portLicenseAllocated(tzm);
                 break;
            case 12:
                 count = getAvr32portLicenseAllocated(tzm);
                 break;
            case 14:
                 count = getCiscoMergepointLicenseAllocated(tzm);
                 break;
            default:
                 break;
        }
        return count;
    }


    /**
     * @param licType
     * @return assigned licenses of the given type
     */
    public int getAssignedLicenseCount(int licType)
    {
        // Routes to the assigned-count getters. The top-level domain reads LicenseManager and
        // other domains read their DomainLicense row, except for the datalog and virtual types,
        // which read LicenseManager for every domain.
        int count = 0;
        switch(licType)
        {
            case 1:
                 count = getClientLicense();
                 break;
            case 2:
                 count = getThirdPartyPowerLicense();
                 break;
            case 4:
                 count = getDatalogLicense();
                 break;
            case 5:
                 count = getVirtualLicense();
                 break;
            case 8:
                 count = getDomainLicense();
                 break;
            case 9:
                 count = getAvr4portLicense();
                 break;
            case 10:
                 count = getAvr8portLicense();
                 break;
            case 11:
                 count = getAvr16portLicense();
                 break;
            case 12:
                 count = getAvr32portLicense();
                 break;
            case 14:
                 count = getCiscoMergepointLicense();
                 break;
            default:
                 break;
        }
        return count;
    }


    public int getAssignedLicenseCount(int licType, TransactionManager tzm)
    {
        // Same routing as the one-argument form, with DomainLicense rows read through tzm.
        int count = 0;
        switch(licType)
        {
            case 1:
                 count = getClientLicense(tzm);
                 break;
            case 2:
                 count = getThirdPartyPowerLicense(tzm);
                 break;
            case 4:
                 count = getDatalogLicense(tzm);
                 break;
            case 5:
                 count = getVirtualLicense(tzm);
                 break;
            case 8:
                 count = getDomainLicense(tzm);
                 break;
            case 9:
                 count = getAvr4portLicense(tzm);
                 break;
            case 10:
                 count = getAvr8portLicense(tzm);
                 break;
            case 11:
                 count = getAvr16portLicense(tzm);
                 break;
            case 12:
                 count = getAvr32portLicense(tzm);
                 break;
            case 14:
                 count = getCiscoMergepointLicense(tzm);
                 break;
            default:
                 break;
        }
        return count;
    }


    /**
     * Returns the count of the first DomainLicense of this domain with the given type, or 0 when
     * none matches or the read fails; if two rows share a type, only the first in list order
     * counts.
     */
    private int getLicense(int type)
    {
        int nlicenses = 0;

        try
        {
            Iterator iteLicense = super.getDomainLicenses().iterator();
            DomainLicense domainLicense = null;
            while(iteLicense.hasNext())
            {
                domainLicense = (DomainLicense)iteLicense.next();
                if( domainLicense.getType() == type )
                {
                    nlicenses = domainLicense.getLicenses();
                    break;
                }
            }
        }
        catch(SQLException ex)
        {
            Trace.logError("Domain:getLicense", "Got SQLException: " + ex);
        }
        return nlicenses;
    }


    private int getLicense(int type, TransactionManager tzm)
    {
        int nlicenses = 0;

        try
        {
            // Same scan, with the license list loaded through tzm.
            Iterator iteLicense = super.getDomainLicenses(tzm).iterator();
            DomainLicense domainLicense = null;
            while(iteLicense.hasNext())
            {
                domainLicense = (DomainLicense)iteLicense.next();
                if( domainLicense.getType() == type )
                {
                    nlicenses = domainLicense.getLicenses();
                    break;
                }
            }
        }
        catch(SQLException ex)
        {
            Trace.logError("Domain:getLicense", "Got SQLException: " + ex);
        }
        return nlicenses;
    }

    /**
     * Upserts the count. It looks up this domain's row for the type by its domain id and type
     * columns, creates and links a new row when none exists, then sets and saves the count. An
     * SQLException is only logged; nothing is returned or thrown.
     */
    private void setLicense(TransactionManager tzm, int type, int licenses)
    {
        try
        {
            // try to find the entry
            DomainLicense domainLicense = DomainLicense.find(tzm,
                       "m_lDomainId = ? AND m_nType = ?", new Object[]{ new Long(getOid()), new Integer(type) } );
            // With no row yet for this pair, a new one starts with this domain and the type; the
            // count is set below on both paths.
            if( domainLicense == null )
            {
                domainLicense = GlobalInjectService.getService(DomainLicense.class);
                domainLicense.setDomain(this);
                domainLicense.setType(type);
            }
            domainLicense.setLicenses(licenses);
            domainLicense.save(tzm);
        }
        catch(SQLException ex)
        {
            Trace.logError("Domain:setLicense", "Got SQLException: " + ex);
        }
    }
    
    /**
     * Runs the upsert in its own begin/end on the transaction field. The inner overload already
     * logs SQLException, so the rollback here is reached only by other exceptions.
     */
    private void setLicense(int type, int licenses)
    {
        try
        {
            transaction.begin();
            setLicense(transaction,type,licenses);
        }
        catch(Exception ex)
        {
            transaction.setRollbackOnly();
            Trace.logError("Domain:setLicense", "Got SQLException: " + ex);
        }
        finally
        {
            // Ends the transaction on every path, including after rollback was marked.
            transaction.end();
        }
    }

    
    /**
     * Both conditions must hold, so a sub-domain reports false even when LicenseManager reports a
     * site license.
     */
    public boolean isClientSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isClientSiteLicense();
    }

    /**
     * Assigned client licenses, type 1. The top-level domain takes the count from LicenseManager,
     * and any other domain from its DomainLicense row, or 0 if it has none.
     */
    public int getClientLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getClientSessionsAllowed();
        }
        else
        {
            count = getLicense(1);
        }
        return count;
    }

    public int getClientLicense(TransactionManager tzm)
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getClientSessionsAllowed();
        }
        else
        {
            count = getLicense(1,tzm);
        }
        return count;
    }

    /**
     * Used means the sessions StatusSvc counts under "licuser" for this domain plus what is
     * allocated to the direct children. Example: 3 sessions and children holding 4 and 2 give 9.
     */
    public int getClientLicenseUsed()
    {
        return StatusSvc.getNumStatus("licuser",getOid()) + getClientLicenseAllocated();
    }
    
    /**
     * Sums the assigned client count of each direct child; grandchildren count only through their
     * parent's own assignment. If the child lookup fails, it is logged and 0 is returned, since no
     * child has been summed yet.
     */
    public int getClientLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getClientLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getClientLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    
    /**
     * Same sum, with the child list and their rows read through tzm.
     */
    public int getClientLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains(tzm);
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getClientLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getClientLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }
    
    
    /**
     * A count of 8191 is returned unchanged. Otherwise available is assigned minus used, floored
     * at 0. Example: assigned 10 and used 9 leave 1, while used 12 gives 0 rather than -2.
     */
    public int getClientLicenseAvailable()
    {
        if( getClientLicense() == 8191 ) 
        {
            return 8191;
        }
        else
        {
            int total = getClientLicense() - getClientLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Stores the count in this domain's type-1 row within tzm. For the top-level domain,
     * getClientLicense reads LicenseManager instead of this row.
     */
    public void setClientLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 1, licensesAssigned);
    }
    
    /**
     * Same write, in a transaction of its own.
     */
    public void setClientLicense(int licensesAssigned)
    {
        setLicense(1, licensesAssigned);
    }

    // domain license apis
    public boolean isDomainSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isDomainSiteLicense();
    }

    /**
     * Assigned domain count, type 8, chosen the same way as the client count.
     */
    public int getDomainLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getDomainsAllowed();
        }
        else
        {
            count = getLicense(8);
        }
        return count;
    }

    public int getDomainLicense(TransactionManager tzm)
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getDomainsAllowed();
        }
        else
        {
            count = getLicense(8,tzm);
        }
        return count;
    }

    /**
     * Each direct child costs its own assigned domain count plus one for itself. Example: children
     * holding 2 and 0 give (2+1)+(0+1) = 4.
     */
    public int getDomainLicenseUsed()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getDomainLicense() + 1; // the sub domain itself counts as one
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getDomainLicenseUsed", "Got SQLException: " + e);
        }
        return count;
    }
    
    
    /**
     * Unlike the used count, the children themselves are not added here: children holding 2 and 0
     * give 2.
     */
    public int getDomainLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getDomainLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getDomainLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }
    
    /**
     * Each child's count is read through tzm.
     */
    public int getDomainLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getDomainLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getDomainLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    
    /**
     * Same pass-through of 8191 and floor at 0 as for clients; with assigned 10 and the used
     * example above, 10 - 4 = 6 remain.
     */
    public int getDomainLicenseAvailable()
    {
        if( getDomainLicense() == 8191 ) 
        {
            return 8191;
        }
        else
        {
            int total = getDomainLicense() - getDomainLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Type-8 row, written through tzm.
     */
    public void setDomainLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 8, licensesAssigned);
    }
    
    public void setDomainLicense(int licensesAssigned)
    {
        setLicense(8, licensesAssigned);
    }

    // datalog license apis
    public boolean isDatalogSiteLicense()
    {
        // Datalog figures ignore the domain: the site flag and counts come straight from
        // LicenseManager, so every domain, top level or not, reports the same value.
        return LicenseManager.isDlsSiteLicense();
    }

    public int getDatalogLicense()
    {
        return LicenseManager.getDlsAddonsLicensed();
    }

    /**
     * tzm is not used; the result equals that of the no-argument form.
     */
    public int getDatalogLicense(TransactionManager tzm)
    {
        return LicenseManager.getDlsAddonsLicensed();
    }

    public int getDatalogLicenseUsed()
    {
        // Always 0; no usage is counted for this type.
        return 0;
    }
    
    public int getDatalogLicenseAllocated()
    {
        // Allocated equals the licensed total itself, not a sum over children.
        return LicenseManager.getDlsAddonsLicensed();
    }

    public int getDatalogLicenseAllocated(TransactionManager tzm)
    {
        return getDatalogLicenseAllocated();
    }

    public int getDatalogLicenseAvailable()
    {
        // A constant 8191 for every domain, independent of the figures above.
        return 8191;
    }

    /**
     * Writes a type-4 row through setLicense; the datalog getters above read LicenseManager, not
     * getLicense.
     */
    public void setDatalogLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 4, licensesAssigned);
    }
    
    public void setDatalogLicense(int licensesAssigned)
    {
        setLicense(4, licensesAssigned);
    }
    
    /**
     * Both the top-level test and the LicenseManager flag must hold.
     */
    public boolean isThirdPartyPowerSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isThirdPartyPmdsSiteLicense();
    }

    /**
     * Type code 2, chosen like the client count: LicenseManager at top level, the DomainLicense
     * row elsewhere.
     */
    public int getThirdPartyPowerLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getThirdPartyPmdsAllowed();
        }
        else
        {
            count = getLicense(2);
        }
        return count;
    }

    public int getThirdPartyPowerLicense(TransactionManager tzm)
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getThirdPartyPmdsAllowed();
        }
        else
        {
            count = getLicense(2,tzm);
        }
        return count;
    }

    /**
     * Used means the units in this domain that UnitLicense counts for type 2, through the
     * transaction field, plus the counts allocated to direct children. If the unit count fails,
     * the children are skipped and 0 is returned.
     */
    public int getThirdPartyPowerLicenseUsed()
    {
        int count = 0;
        try
        {
            count = UnitLicense.countByLicenseType(this.transaction, 2, getOid());
            count += getThirdPartyPowerLicenseAllocated();
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getThirdPartyPowerLicenseUsed", "Got SQLException: " + e);
        }
        return count;
    }


    /**
     * Sums each direct child's assigned type-2 count.
     */
    public int getThirdPartyPowerLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getThirdPartyPowerLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getThirdPartyPowerLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }
    
    public int getThirdPartyPowerLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains(tzm);
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getThirdPartyPowerLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getThirdPartyPowerLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    /**
     * 8191 passes through. Otherwise the result is assigned minus used, floored at 0: assigned 5
     * with 2 units and 1 allocated leaves 2.
     */
    public int getThirdPartyPowerLicenseAvailable()
    {
        if( getThirdPartyPowerLicense() == 8191 ) 
        {
            return 8191;
        }
        else
        {
            int total = getThirdPartyPowerLicense() - getThirdPartyPowerLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Type-2 row for this domain.
     */
    public void setThirdPartyPowerLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 2, licensesAssigned);
    }
    
    public void setThirdPartyPowerLicense(int licensesAssigned)
    {
        setLicense(2, licensesAssigned);
    }

    // virtual license apis
    public boolean isVirtualSiteLicense()
    {
        // Virtual figures, like the datalog ones, come from LicenseManager whatever the domain.
        return LicenseManager.isVirtualizationSiteLicense();
    }
    
    public int getVirtualLicense()
    {
        return LicenseManager.getVirtualServersLicensed();
    }

    public int getVirtualLicense(TransactionManager tzm)
    {
        // tzm is not used.
        return LicenseManager.getVirtualServersLicensed();
    }

    public int getVirtualLicenseUsed()
    {
        // No usage is counted; always 0.
        return 0;
    }
    
    public int getVirtualLicenseAllocated()
    {
        // Allocated equals the licensed total.
        return LicenseManager.getVirtualServersLicensed();
    }

    public int getVirtualLicenseAllocated(TransactionManager tzm)
    {
        return getVirtualLicenseAllocated();
    }

    public int getVirtualLicenseAvailable()
    {
        // A constant 8191 for every domain.
        return 8191;
    }

    /**
     * Type-5 row, written through setLicense.
     */
    public void setVirtualLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 5, licensesAssigned);
    }
    
    public void setVirtualLicense(int licensesAssigned)
    {
        setLicense(5, licensesAssigned);
    }

    // 4 port avr expanders license apis
    public boolean isAvr4portSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isAvr4PortSiteLicense();
    }

    /**
     * Type code 9: the top level reads getAvr4PortAllowed, and other domains read their own row.
     */
    public int getAvr4portLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getAvr4PortAllowed();
        }
        else
        {
            count = getLicense(9);
        }
        return count;
    }

    public int getAvr4portLicense(TransactionManager tzm)
    {
        int count = 0;
        if (isTopLevelDomain())
        {
            count = LicenseManager.getAvr4PortAllowed();
        }
        else
        {
            count = getLicense(9,tzm);
        }
        return count;
    }

    /**
     * UnitLicense's count for type 9 plus the children's allocations; a failed count returns 0.
     */
    public int getAvr4portLicenseUsed()
    {
        int count = 0;
        try
        {
            count = UnitLicense.countByLicenseType(this.transaction, 9, getOid());
            count += getAvr4portLicenseAllocated();
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr4portLicenseUsed", "Got SQLException: " + e);
        }
        return count;
    }

    /**
     * Sum over the direct children of their type-9 counts.
     */
    public int getAvr4portLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getAvr4portLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr4portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    public int getAvr4portLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains(tzm);
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getAvr4portLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr4portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }


    /**
     * Same 8191 pass-through and floor at 0 as the other unit-counted types.
     */
    public int getAvr4portLicenseAvailable()
    {
        if( getAvr4portLicense() == 8191 )
        {
            return 8191;
        }
        else
        {
            int total = getAvr4portLicense() - getAvr4portLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Type-9 row.
     */
    public void setAvr4portLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 9, licensesAssigned);
    }

    public void setAvr4portLicense(int licensesAssigned)
    {
        setLicense(9, licensesAssigned);
    }

    // 8 port avr expanders license apis
    public boolean isAvr8portSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isAvr8PortSiteLicense();
    }

    /**
     * Type code 10, following the same pattern as type 9.
     */
    public int getAvr8portLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getAvr8PortAllowed();
        }
        else
        {
            count = getLicense(10);
        }
        return count;
    }

    public int getAvr8portLicense(TransactionManager tzm)
    {
        int count = 0;
        if (isTopLevelDomain())
        {
            count = LicenseManager.getAvr8PortAllowed();
        }
        else
        {
            count = getLicense(10,tzm);
        }
        return count;
    }

    /**
     * UnitLicense's count for type 10 plus the children's allocations; a failed count returns 0.
     */
    public int getAvr8portLicenseUsed()
    {
        int count = 0;
        try
        {
            count = UnitLicense.countByLicenseType(this.transaction, 10, getOid());
            count += getAvr8portLicenseAllocated();
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr8portLicenseUsed", "Got SQLException: " + e);
        }
        return count;
    }

    /**
     * Direct children's type-10 counts, summed.
     */
    public int getAvr8portLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain) iter.next();
                count += element.getAvr8portLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr8portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    public int getAvr8portLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains(tzm);
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain) iter.next();
                count += element.getAvr8portLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr8portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }


    /**
     * 8191 passes through; otherwise assigned minus used, floored at 0.
     */
    public int getAvr8portLicenseAvailable()
    {
        if( getAvr8portLicense() == 8191 )
        {
            return 8191;
        }
        else
        {
            int total = getAvr8portLicense() - getAvr8portLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Type-10 row.
     */
    public void setAvr8portLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 10, licensesAssigned);
    }

    public void setAvr8portLicense(int licensesAssigned)
    {
        setLicense(10, licensesAssigned);
    }

    // 16 port avr expanders license apis
    public boolean isAvr16portSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isAvr16PortSiteLicense();
    }

    /**
     * Type code 11: getAvr16PortAllowed at top level, the DomainLicense row elsewhere.
     */
    public int getAvr16portLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getAvr16PortAllowed();
        }
        else
        {
            count = getLicense(11);
        }
        return count;
    }

    public int getAvr16portLicense(TransactionManager tzm)
    {
        int count = 0;
        if (isTopLevelDomain())
        {
            count = LicenseManager.getAvr16PortAllowed();
        }
        else
        {
            count = getLicense(11,tzm);
        }
        return count;
    }

    /**
     * UnitLicense's count for type 11 plus the children's allocations; a failed count returns 0.
     */
    public int getAvr16portLicenseUsed()
    {
        int count = 0;
        try
        {
            count = UnitLicense.countByLicenseType(this.transaction, 11, getOid());
            count += getAvr16portLicenseAllocated();
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr16portLicenseUsed", "Got SQLException: " + e);
        }
        return count;
    }

    /**
     * Direct children's type-11 counts, summed.
     */
    public int getAvr16portLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getAvr16portLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr16portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    public int getAvr16portLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains(tzm);
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getAvr16portLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr16portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }


    /**
     * 8191 passes through; otherwise assigned minus used, floored at 0.
     */
    public int getAvr16portLicenseAvailable()
    {
        if( getAvr16portLicense() == 8191 )
        {
            return 8191;
        }
        else
        {
            int total = getAvr16portLicense() - getAvr16portLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Type-11 row.
     */
    public void setAvr16portLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 11, licensesAssigned);
    }

    public void setAvr16portLicense(int licensesAssigned)
    {
        setLicense(11, licensesAssigned);
    }

    // 32 port avr expanders license apis
    public boolean isAvr32portSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isAvr32PortSiteLicense();
    }

    /**
     * Type code 12: getAvr32PortAllowed at top level, the DomainLicense row elsewhere.
     */
    public int getAvr32portLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getAvr32PortAllowed();
        }
        else
        {
            count = getLicense(12);
        }
        return count;
    }

    public int getAvr32portLicense(TransactionManager tzm)
    {
        int count = 0;
        if (isTopLevelDomain())
        {
            count = LicenseManager.getAvr32PortAllowed();
        }
        else
        {
            count = getLicense(12,tzm);
        }
        return count;
    }

    /**
     * UnitLicense's count for type 12 plus the children's allocations; a failed count returns 0.
     */
    public int getAvr32portLicenseUsed()
    {
        int count = 0;
        try
        {
            count = UnitLicense.countByLicenseType(this.transaction, 12, getOid());
            count += getAvr32portLicenseAllocated();
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr32portLicenseUsed", "Got SQLException: " + e);
        }
        return count;
    }

    /**
     * Direct children's type-12 counts, summed.
     */
    public int getAvr32portLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getAvr32portLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr32portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    public int getAvr32portLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains(tzm);
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getAvr32portLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getAvr32portLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }


    /**
     * 8191 passes through; otherwise assigned minus used, floored at 0.
     */
    public int getAvr32portLicenseAvailable()
    {
        if( getAvr32portLicense() == 8191 )
        {
            return 8191;
        }
        else
        {
            int total = getAvr32portLicense() - getAvr32portLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Type-12 row.
     */
    public void setAvr32portLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 12, licensesAssigned);
    }

    public void setAvr32portLicense(int licensesAssigned)
    {
        setLicense(12, licensesAssigned);
    }

    // cisco mergepoint license apis
    public boolean isCiscoMergepointSiteLicense()
    {
        // only top level domain can have system site license
        return isTopLevelDomain() && LicenseManager.isCiscoMergepointSiteLicense();
    }

    /**
     * Type code 14: LicenseManager at top level, the DomainLicense row elsewhere.
     */
    public int getCiscoMergepointLicense()
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getCiscoMergepointAllowed();
        }
        else
        {
            count = getLicense(14);
        }
        return count;
    }

    public int getCiscoMergepointLicense(TransactionManager tzm)
    {
        int count = 0;
        if( isTopLevelDomain() )
        {
            count = LicenseManager.getCiscoMergepointAllowed();
        }
        else
        {
            count = getLicense(14,tzm);
        }
        return count;
    }

    /**
     * UnitLicense's count for type 14 plus the children's allocations; a failed count returns 0.
     */
    public int getCiscoMergepointLicenseUsed()
    {
        int count = 0;
        try
        {
            count = UnitLicense.countByLicenseType(this.transaction, 14, getOid());
            count += getCiscoMergepointLicenseAllocated();
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getCiscoMergepointLicenseUsed", "Got SQLException: " + e);
        }
        return count;
    }

    /**
     * Direct children's type-14 counts, summed.
     */
    public int getCiscoMergepointLicenseAllocated()
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains();
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getCiscoMergepointLicense();
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getCiscoMergepointLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }

    public int getCiscoMergepointLicenseAllocated(TransactionManager tzm)
    {
        int count = 0;
        try
        {
            List ls = findOneLevelSubDomains(tzm);
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
                Domain element = (Domain)iter.next();
                count += element.getCiscoMergepointLicense(tzm);
            }
        }
        catch(SQLException e)
        {
            Trace.logError("Domain:getCiscoMergepointLicenseAllocated", "Got SQLException: " + e);
        }
        return count;
    }


    /**
     * 8191 passes through; otherwise assigned minus used, floored at 0.
     */
    public int getCiscoMergepointLicenseAvailable()
    {
        if( getCiscoMergepointLicense() == 8191 )
        {
            return 8191;
        }
        else
        {
            int total = getCiscoMergepointLicense() - getCiscoMergepointLicenseUsed();
            return (total > 0) ? total : 0;
        }
    }


    /**
     * Type-14 row.
     */
    public void setCiscoMergepointLicense(TransactionManager tzm, int licensesAssigned)
    {
        setLicense(tzm, 14, licensesAssigned);
    }

    public void setCiscoMergepointLicense(int licensesAssigned)
    {
        setLicense(14, licensesAssigned);
    }
    
    /**
     * Depth counted from 1: the top-level domain returns 1, its child 2 and a grandchild 3. Each
     * pass counts the current domain, remembers its parent id and steps to the parent. The loop
     * stops after counting a domain whose parent id is -1.
     */
    public int getLevel()
    {
        int count = 0;
        Domain dom = this;
        long domId = -1;
        do
        {
            count++;
            domId = dom.getDomainId();
            try
            {
                dom = dom.getDomain();
            }
            catch(SQLException e)
            {
                Trace.logError("Domain:getLevel", "Got SQLException: " + e);
                // The break keeps the count reached so far, so a failed parent lookup shortens the
                // depth instead of throwing.
                break;
            }
        }
        while( domId != -1 );
        return count;
    }

    /**
     * Filter for findSubDomains that also collects rows. It clones each row it is shown into map
     * under the row's parent id, keeping the order the rows arrive in, and sortDomains later
     * rebuilds the subtree from those lists. A second findAll pass with the same instance would
     * add every row again.
     */
    private static class SubDomainFilter implements AbstractDomain.Filter
    {
        /**
         * Maps a parent id to the list of its cloned children.
         */
        HashMap map = new HashMap();
        
        /**
         * Root of the requested subtree; the constructor replaces the -1.
         */
        long m_lDomainId = -1;
        
        private SubDomainFilter(long lDomainId)
        {
            m_lDomainId = lDomainId;
        }

        @Override
        public int filter(Domain bean) throws SQLException
        {
            List children;

            // Appends to the existing list for this parent or starts a new one; the put below
            // stores it in both cases.
            if( map.containsKey(bean.getDomainId()) )
            {
                children = (ArrayList)map.get(bean.getDomainId());
            }
            else
            {
                children = new ArrayList();
            }
            try
            {
                // A clone is kept, not the bean itself. If cloning fails, the row is logged and
                // left out of the subtree, though the parent's list is still put back.
                children.add(bean.clone());
            }
            catch(CloneNotSupportedException ex)
            {
                Trace.logError("SubDomainFilter", "Got CloneNotSupportedException: " + ex);
            }
            map.put(bean.getDomainId(),children);
            
            // Returns 0 only for the requested root. Every other row, descendants included, gets 2
            // and reaches the result through sortDomains instead.
            if( bean.getOid() == m_lDomainId )
            {
                return 0;
            }
            return 2;
        }
    
        /**
         * Returns the live map itself, not a copy.
         */
        public HashMap getDomainMap()
        {
            return map;
        }
        
        /**
         * Pre-order walk: each child of lDomainId is appended, then that child's own children,
         * before the next sibling. A domain with no entry in map has no children and adds nothing.
         * The recursion goes as deep as the subtree.
         */
        public void sortDomains(long lDomainId, List listToReturn)
        {
            List children = (ArrayList)map.get(lDomainId);
            
            if (children != null)
            {
                for (Iterator ite = children.iterator(); ite.hasNext();)
                {
                     Domain domain = (Domain) ite.next();
                     listToReturn.add(domain);
                     sortDomains(domain.getOid(),listToReturn);
                }
            }
        }
    }
    
    /**
     * Holds no state besides the parent id. Rows whose parent id equals it return 0 and all others
     * return 2; nothing is collected.
     */
    private static class OneLevelSubDomainFilter implements AbstractDomain.Filter
    {
        long m_lDomainId = -1;
        
        private OneLevelSubDomainFilter(long lDomainId)
        {
            m_lDomainId = lDomainId;
        }

        @Override
        public int filter(Domain bean) throws SQLException
        {
            // only take the domain which has the same parent id.
            if( bean.getDomainId()== m_lDomainId)
                return 0;
            
            return 2;
        }
    }
}
