package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap;
import com.valtarex.dsview.server.auth.AuthenticationEntry;
import com.valtarex.dsview.server.auth.AuthenticatorActiveDirectory;
import com.valtarex.dsview.server.auth.AuthenticatorFactory;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthenticatorInternal;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Concrete class for handling local and external user entries.
 *
 */
@Entity
@DiscriminatorValue("User")
public class User extends AbstractUser implements AuthorizationGroup
{
	/** The user's account status.
	 */
	public static final int USER_ACCOUNT_STATUS_OK         = 1;
	public static final int USER_ACCOUNT_STATUS_DISABLED   = 2;
	public static final int USER_ACCOUNT_STATUS_SUSPICIOUS = 3;
	public static final int USER_ACCOUNT_STATUS_LOCKED     = 4;
	public static final int USER_ACCOUNT_STATUS_EXPIRED    = 5;

	@Transient
	private List m_cachedUserGroupsList = null;

	@Transient
	private Set m_cachedExtGroupsSet = null;
	
	@Transient
	private Rights m_cachedDomainRights = null;

	@Transient
	private long m_lCachedDomainId = -1L;

	@Transient
	private Rights m_cachedTargetRights = null;
	
	/**
	 * The target for which the last getTargetRights() was called.
	 */
	@Transient
	private AuthorizationTarget m_atCachedTarget = null;
	
	/**
     * List of AuthorizationGroups the User belongs to.
     * @see getAuthGroups()
     */
	@Transient
    private AuthorizationGroup[] m_aagCachedAuthGroups = null;
	
	// the user impersonating this user, if any
	@Transient
	private User m_impersonator = null;

	public void setImpersonator(User user)
	{
		m_impersonator = user;
	}
	
	public User getImpersonator()
	{
		return m_impersonator;
	}
	
	/** Indicates whether this is a user or a service account.
     * @return TRUE if it is a service account, FALSE otherwise. 
     */
    public boolean isServiceAccount() throws SQLException
    {
        IntAuthenticationEntry iae = getIntAuthenticationEntry();
        return (iae != null && iae.isService());
    }
    
    public int getAccountStatus()
	{
    	boolean bDisabled = false;
    	boolean bLocked	  = false;
    	boolean bExpired  = false;
        boolean bService  = false;
    	
		// An SQLException here leaves every flag false. The account then falls through to the
		// suspicious check and, failing that, reports OK.
		try
		{
	    	// get the authentication entry for internal users only
			if (getAuthServer().getType() == 1)
			{
		    	// This runs only for auth server type 1, and it assumes that type always has an
		    	// internal entry. A null entry would throw NullPointerException, which the
		    	// SQLException catch does not handle.
		    	IntAuthenticationEntry iae = getIntAuthenticationEntry();
		    	
		    	// check if account is disabled
		    	if (iae.isDisabled())
		    		bDisabled = true;
		    	
                if (iae.isService())
                    bService = true;
                
		    	// check if account is locked out
		    	Date dLockout = iae.getLockoutTime();
		    	// The lockout holds only while the stored time lies in the future. An elapsed
		    	// lockout time, or none at all, counts as unlocked.
		    	if (   dLockout != null && dLockout.getTime() > System.currentTimeMillis())
		    		bLocked = true;
		    	
		    	// check if account is expired
		    	bExpired = iae.isExpired();
			}
		}
		catch (SQLException ex)
		{
		}
		
		// service accounts carry an extra flag bit above the status value
		int nBase = bService ? 16 : 0;
		
		// Checks run in priority order: disabled wins over suspicious, which wins over locked,
		// then expired. An account that is both disabled and locked reports only DISABLED.
		if (bDisabled)
			return nBase | USER_ACCOUNT_STATUS_DISABLED;
		
		if (isSuspicious())
		    return nBase | USER_ACCOUNT_STATUS_SUSPICIOUS;
		
		if (bLocked)
			return nBase | USER_ACCOUNT_STATUS_LOCKED;
			
		if (bExpired)
			return nBase | USER_ACCOUNT_STATUS_EXPIRED; 

		return nBase | USER_ACCOUNT_STATUS_OK;
	}
	
	public String getAccountStatusName()
	{
		// The mask 0x0f strips the service flag so both kinds of account share one resource key.
		// For example, 18 & 0x0f = 2 looks up "users.view.account.status.2".
		return DSViewI18n.getResourceBundle().getString("users.view.account.status." + (getAccountStatus() & 0x0f));
	}

	public boolean isPasswordExpired()
	{
		IntAuthenticationEntry iae = null;
		
		try
		{
			// If this lookup fails, iae stays null and the method reports the password as not
			// expired.
			iae = getIntAuthenticationEntry();
		}
		catch (SQLException sqle)
		{
			Trace.logError("User:isPasswordExpired", "DB Exception", sqle);
		}
		
		// only internally authed users can have a password expire
		if (iae == null)
			return false;
		
		// exit out early if the password is set to expire on next login
		if (iae.isExpiresNextLogin())
			return true;
		
		// exit out early if password expires never
		if (iae.isExpiresNever())
			return false;

		// get the authenticator to determine if the password is expired
		try
		{
			AuthenticatorInterface auth = AuthenticatorFactory.getAuthenticator(getAuthServerId());
			if (auth == null || !(auth instanceof AuthenticatorInternal))
				return false;
			
			// A password that never expires is settled before this point, so only dated passwords
			// reach the authenticator's age check against the creation time.
			if (((AuthenticatorInternal)auth).isExpired(iae.getCreationTime()) == false)
				return false;

			return true;
		}
		catch (ExceptionRequestFailed erf)
		{
			Trace.logError("User:isPasswordExpired", "Error accesing Authenticator", erf);
			return false;
		}
		catch (ExceptionNoValue env)
		{
			Trace.logError("User:isPasswordExpired", "Error accesing Authenticator", env);
			return false;
		}
	}
	

	/** Retrieves a list of the groups this user belongs to.
     * @return a list of groups 
     */
    public List getUserGroups() throws SQLException
    {   
    	try {
    		return getUserGroups(transaction);
    	} catch (Throwable e) {
			throw e;
		} 
    }

    /** Retrieves a list of the groups this user belongs to according to the
     * authentication server.
     * @return a list of groups 
     */
    public List getUserGroupsViaAuthServer() throws SQLException
    {   
    	try {
    		return getUserGroupsViaAuthServer(transaction);
    	} catch (Throwable e) {
			throw e;
		} 
    }
    
    /** Retrieves a list of the groups this user belongs to.
     * @param tzm the TransactionManager 
     * @return a list of groups 
     */
    public List getUserGroups(TransactionManager tzm) throws SQLException
    {   
    	// The group list is built once per User instance and then reused. Later membership changes
    	// are not seen until the object is discarded. Callers receive the cached list itself.
    	if (m_cachedUserGroupsList == null)
    	{
    		// get all groups from the UGM table
    		List fullGroupList = getUserGroupsViaUserGroupMapping(tzm);
    		
    		 // add the built-in "Everyone" group.
    		 UserGroup ugEveryone = null;

    		 // The "Everyone" group is the one in the active domain with auth server id -1 and an
    		 // empty name. If it is missing, it is simply left out.
    		 ugEveryone = UserGroup.find(tzm,
                     "m_lDomainId = ? AND m_lAuthServerId = ? AND m_szName = ?",
                     new Object[] { new Long(getActiveDomainId()), new Long(-1L), ""});
    		 
    		 if (ugEveryone != null)
    		 {
    			 fullGroupList.add(ugEveryone);
    		 }

    		// get all external groups
    		List extGroupList = getUserGroupsViaAuthServer(tzm);
    		
    		// External groups come after the mapped groups and "Everyone". Duplicates across the
    		// sources are not removed.
    		fullGroupList.addAll(extGroupList);
    		
    		// cache the list
    		m_cachedUserGroupsList = fullGroupList;
    	}
    	
    	return m_cachedUserGroupsList;
    }
    
	/**
	 * This method is used to set the external groups.  One good use is for creating
	 * a dummy user to test if that users belongs in a group.  If a HashSet is used
	 * as a parameter then it is the responsibility of the calling code to lock the
	 * Set by wrapping around Collections.unmodifiableSet().
	 * 
	 * @param set
	 */
	public void setExternalGroups(Set set)
	{
		m_cachedExtGroupsSet = set;
	}
	
	/**
	 * Gets the external groups that a user belongs to regardless of the groups
	 * that exist in the domain.
	 * 
	 * @return the names of the external groups
	 */
	public Set getExternalGroups()
	{
		try
		{
			AuthServer as = getAuthServer();
			// For type 3 servers, the trusted-forest lookup is used, and that lookup fills the
			// same m_cachedExtGroupsSet as the path below.
			if ( as.getType() == 3 )
				return getExternalGroupsFromTrustedForests();
		}
		catch (SQLException sqle)
		{
			Trace.logError("User:getExternalGroups", "Unable To Access Auth Server", sqle);
			return Collections.unmodifiableSet(new HashSet());
		}
		
		// This set is cached even when it is empty because of an error or a failed enumeration.
		// Later calls will not retry the auth server.
		if (m_cachedExtGroupsSet == null)
		{
			HashSet groupSet = new HashSet();
			ArrayList groupList = new ArrayList();
			
			try
			{
				AuthenticatorInterface auth = getAuthServer().getAuthenticator();
				// A missing authenticator is treated as result code 3, so no groups are added.
				// Only results 0 and 4 have their entries accepted.
				int nResult = (auth == null ? 3 : auth.enumGroups(groupList, this));

				if (nResult == 0 || nResult == 4)
				{
					Iterator iter = groupList.iterator();
					while (iter.hasNext())
					{
						AuthenticationEntry ae = (AuthenticationEntry)iter.next();
						groupSet.add(ae.getName());
					}
				}
			}
			catch (SQLException sqle)
			{
				Trace.logError("User:getExternalGroups", "Unable To Access Auth Server", sqle);
			}
			
			m_cachedExtGroupsSet = Collections.unmodifiableSet(groupSet);
		}
		
		return m_cachedExtGroupsSet;
	}
	
    public List getUserGroupsViaAuthServer(TransactionManager tzm) throws SQLException
    {   
    	AuthServer as = getAuthServer(tzm);
    	if ( as.getType() == 3 )
    		return getUserGroupsFromTrustedForestsViaAuthServer(tzm);

    	Set groupSet = getExternalGroups();
    	// The server's group list is filtered in place with iter.remove(), so the list returned
    	// here must be modifiable.
    	List retList = as.getUserGroups();
    	
    	// filter out all but the external groups that this user belongs in.
    	Iterator iter = retList.iterator();
    	while (iter.hasNext())
    	{
    		UserGroup ug = (UserGroup)iter.next();
    		// The "Everyone" group is kept even though it is not among the names the authenticator
    		// reported.
    		if ( groupSet.contains(ug.getName()) == false &&
    			 ug.isEveryone() == false )
    			iter.remove();
    	}
    	
    	return retList;
	}
   
    /** that this User's preemption level value. Working with both the 
     * AccessMode and this value results in the User's authorization level.
     * This value takes a user's individual preemption value and his group's 
     * preemption values into account, choosing the highest out of the one User
     * setting and all the group's settings
     * @return the User's effective preemption level.
    **/
    public int getEffectivePreemptionLevel() throws SQLException
    {
        int 	nEffective;
        int 	nGroupPreemptionLevel = getGroupPreemptionLevel();
        int   	nUserPreemptionLevel  = getPreemptionLevel();
            
        // The effective level is the higher of the user's own level and the best group level.
        nEffective = (nUserPreemptionLevel > nGroupPreemptionLevel ? nUserPreemptionLevel : nGroupPreemptionLevel);
            
        User impersonator = getImpersonator();
        if (impersonator != null){
        	// An impersonated user never gets more than the impersonator's effective level, so the
        	// result is the lower of the two.
        	int nImpEffective = impersonator.getEffectivePreemptionLevel();
        	if (nImpEffective < nEffective)
        		nEffective = nImpEffective;
        }

        return nEffective;
    }
    
    public int getGroupPreemptionLevel() throws SQLException
    {
    	// The floor is 1. A user with no groups, or whose groups have lower values, reports 1.
    	int 	nPreemptionLevel = 1;
    	Iterator iter = getUserGroups().iterator();
    	 
    	while (iter.hasNext() )
    	{
    		UserGroup ug = (UserGroup)iter.next();
    		int nGroupPreemptionLevel = ug.getPreemptionLevel();
    		
    		//find the highest group preemption level
    		if ( nGroupPreemptionLevel > nPreemptionLevel )
    			nPreemptionLevel = nGroupPreemptionLevel;
        }

    	return nPreemptionLevel;
    }
    
    public AuthorizationGroup[] getAuthGroups() throws SQLException
    {
        // Both overloads share this cache, so whichever is called first decides which transaction
        // loads the groups.
        if (m_aagCachedAuthGroups == null)
        {
            List list = getUserGroups();
            // One extra slot is reserved so that the user itself is the last authorization group
            // after all of its user groups.
            m_aagCachedAuthGroups = new AuthorizationGroup[list.size() + 1];
            
            list.toArray(m_aagCachedAuthGroups);
            m_aagCachedAuthGroups[list.size()] = this;
        }
        
        return m_aagCachedAuthGroups;
    }
    
    public AuthorizationGroup[] getAuthGroups(TransactionManager tzm) throws SQLException
    {
        if (m_aagCachedAuthGroups == null)
        {
            List list = getUserGroups(tzm);
            m_aagCachedAuthGroups = new AuthorizationGroup[list.size() + 1];
            
            list.toArray(m_aagCachedAuthGroups);
            m_aagCachedAuthGroups[list.size()] = this;
        }
        
        return m_aagCachedAuthGroups;
    }
    
    public Rights getDomainRights() throws SQLException
    {
        return getRightsFromDomain(getActiveDomain());
    }
    
    /** Retrieve this user's rights in the specified domain.
     * @param lDomainId the ID of the domain
     * @throws SQLException on database errors
     * @return the rights 
     */
    public Rights getDomainRights(long lDomainId) throws SQLException
    {
        return getRightsFromDomain(Domain.find(lDomainId));
    }
    
    private Rights getRightsFromDomain(Domain domain) throws SQLException
    {
        // The cache is keyed by domain id. A different domain recomputes the rights, and
        // cleanUpDomainRightsCache() clears the cache.
        if (m_cachedDomainRights == null || m_lCachedDomainId != domain.getOid())
        {
            // retrieve the rights of this user
            AuthorizerInterface auth = AuthorizerFactory.getAuthorizer(domain.getOid());
            Rights userRights = auth.getRights(getAuthGroups(), domain);

            // if there is an impersonator, we also need the target rights of the impersonator
            User imp = getImpersonator();
            if (imp != null)
            {
                // "intersect" with the impersonators rights
                Rights impRights = imp.getDomainRights(domain.getOid());
                // intersect() changes userRights in place, which limits the result to rights that
                // both the user and the impersonator hold.
                userRights.intersect(impRights);
            }
            
            // cache result
            m_cachedDomainRights = userRights;
            m_lCachedDomainId = domain.getOid();
        }
        
        return m_cachedDomainRights;
    }
    
    public void cleanUpDomainRightsCache()
    {
    	m_cachedDomainRights = null;
    }
    
	/** Retrieves the target rights of a given target.
     * @param target the authorization target for which to retrieve the rights
     * @throws SQLException on database errors
     * @return the rights of this user on that target 
     */
	public Rights getTargetRights(AuthorizationTarget target) throws SQLException
	{
        // if the target is different than the last one, re-evaluate rights
        if (   m_atCachedTarget == null 
            || m_atCachedTarget.getOid() != target.getOid())
        {
            AuthorizationTarget origTarget = target;

            // if this is a cascaded device, set the target to the top level device first
            // this is because we want to get the rights of the top level device
            // but the I/O is on the cascaded device
            // however, rights only have to get checked for the top level device
            Unit u;
            // The loop walks up the cascade chain until it finds a level where this user has some
            // right, or until no upstream unit connection exists.
            while (   (target instanceof Unit)
                   && (u = (Unit)target).isCascadeDevice())
            {
                Rights cascadeRights = getCascadeDeviceRights(target);
                
                // if there are rights for this cascade device, break out of the loop
                if (cascadeRights.hasAnyRight())
                    break;
                
                // otherwise just continue with the top-level device
                UnitConnection uc = UnitConnection.findByTargetSideUnit(u);
                if (uc == null)
                	break;
                
                target = uc.getUserSideUnit();
            }

            synchronized(this)
            {
                // The cache stays keyed by the original target even when the rights came from a
                // top-level device, so repeat calls for the cascaded unit hit the cache.
                m_atCachedTarget = origTarget;

                // retrieve the rights of this user
                Rights userRights = new Rights(); 
                AuthorizerInterface auth = AuthorizerFactory.getAuthorizer(getActiveDomainId());
                userRights = auth.getRights(getAuthGroups(), target);

                // if there is an impersonator, we also need the target rights of the impersonator
                User imp = getImpersonator();
                if (imp != null)
                {
                    // "intersect" with the impersonators rights
                    Rights impRights = imp.getTargetRights(target);
                    userRights.intersect(impRights);
                }
                
                // cache result
                m_cachedTargetRights = userRights;
            }
        }
	    
	    return m_cachedTargetRights;
	}

   /** Get the rights of a cascaded device at its target.
     * @param target the target
     * @throws SQLException on database errors
     * @return the rights of this user on that target for that cascaded device
     */
    private Rights getCascadeDeviceRights(AuthorizationTarget target) throws SQLException
    {
        AuthorizationTarget origTarget = target;
        Rights rights;
        synchronized(this)
        {
            // This clears the cached target so that m_cachedTargetRights is recomputed on the
            // next getTargetRights call.
            m_atCachedTarget = null;

            // retrieve the rights of this user
            Rights userRights = new Rights(); 
            AuthorizerInterface auth = AuthorizerFactory.getAuthorizer(getActiveDomainId());
            userRights = auth.getRights(getAuthGroups(), target);

            // if there is an impersonator, we also need the target rights of the impersonator
            User imp = getImpersonator();
            if (imp != null)
            {
                // "intersect" with the impersonators rights
                Rights impRights = imp.getTargetRights(target);
                userRights.intersect(impRights);
            }
            
            rights = userRights;
        }
        return rights;
    }
    
	// to identify the current user
	private static ThreadLocal m_tlUser = new ThreadLocal();
	
	public static User getThreadUser()
	{
		return (User)m_tlUser.get();
	}
	
    public static void setThreadUser(User user)
    {
    	m_tlUser.set(user);
    }

	public boolean isTopLevelDomainMember() throws SQLException
	{
		return (this.getDomainId() == Domain.findTopLevelDomain().getOid());
	}
    
    public boolean isTopLevelDomainMember(TransactionManager tzm) throws SQLException
    {
        return (this.getDomainId() == Domain.findTopLevelDomain(tzm).getOid());       
    }
    
    public String getEffectivePreemptionLevelDisplayName() throws SQLException
    {
    	AuthServer authServer = getAuthServer();
		// Preemption levels are displayed only for auth server type 1. Every other type shows an
		// empty string.
		if (authServer.getType() != 1)
			return "";

		int nPreemptionLevel = getEffectivePreemptionLevel();	
		return Integer.toString(nPreemptionLevel);
    }
    
    public String getGroupPreemptionLevelDisplayName() throws SQLException
    {
    	AuthServer authServer = getAuthServer();
		if (authServer.getType() != 1)
			return "";

		int nPreemptionLevel = getGroupPreemptionLevel();
		return Integer.toString(nPreemptionLevel);
    }
    
    public long getActiveDomainId()
    {
    	// -1 is returned when no active domain is set on this thread.
    	Domain dom = Domain.getThreadActiveDomain();
    	if(dom != null)
    		return Domain.getThreadActiveDomain().getOid();
    	else
    		return -1L;
    }
    
    public Domain getActiveDomain()
    {
        return Domain.getThreadActiveDomain();
    }
    
    public void switchActiveDomain(long lDomainId)
    {   
        // don't check for Domain.ADMIN_DOMAIN_ID which signifies the ActiveDomain not being set
        // this is so that exceptions will not be thrown out when trying to restore a null active
        // domain when a user has been administering another domain prior to this
        // but generates error out if OID_NULL is passed on

        // the user is trying to set the active domain id to an invalid domain id
    	if(lDomainId == -1L)
    	{
	        Trace.logError("User:switchActiveDomain", "Active DomainId cannot be OID_NULL. Will remain in the current domain.");
	        throw new IllegalArgumentException("Active DomainId cannot be OID_NULL.");
    	}
        
        try
        {
            Domain domain = Domain.find(lDomainId);
            if (domain == null)
            {
                Trace.logError("User:switchActiveDomain", "Domain does not exist. Will remain in the current domain.");
                throw new IllegalArgumentException("Domain does not exist. Will remain in the current domain.");
            }
            Domain.setThreadActiveDomain(domain);
        }
        catch (SQLException ex)
        {
            Trace.logError("User:switchActiveDomain", "Unable To switch Active Domain", ex);
        }
    }
    
    /** Retrieves a list of the trusted-forest groups this user belongs to.
     * @return a list of groups 
     */
    public List getUserGroupsFromTrustedForestsViaAuthServer() throws SQLException
    {   
    	try {
    		return getUserGroupsFromTrustedForestsViaAuthServer(transaction);
    	} catch (Throwable e) {
			throw e;
		} 
    }
    
    public List getUserGroupsFromTrustedForestsViaAuthServer(TransactionManager tzm) throws SQLException
	{
    	Trace.logInfo("User:getExternalGroupsFromTrustedForestsViaAuthServer", "Enter method");
    	 
    	Set groupSet = getExternalGroupsFromTrustedForests(tzm);
    	AuthServer as = getAuthServer(tzm);
    	// The returned list is pruned in place below, so getUserGroupsFromTrustedForests must
    	// return a modifiable list.
    	List<UserGroup> retList = (List<UserGroup>) as.getUserGroupsFromTrustedForests(tzm);
    	
    	// filter out all but the external groups that this user belongs in.
    	Iterator iter = retList.iterator();
    	while (iter.hasNext())
    	{
    		UserGroup ug = (UserGroup)iter.next();
    		if ( groupSet.contains(ug.getName()) == false &&
    			 ug.isEveryone() == false )
    			iter.remove();
    	}
    	
    	if (Trace.isTraceEnabled())
    	{
    		String groups = "";
    		for (UserGroup userGroup : retList)
			{
    			groups += userGroup.getName() + "||";
			}
    		String username = this.getName();
    		Trace.logInfo("User:getExternalGroupsFromTrustedForestsViaAuthServer", "user: " + username + "- Matched groups: " + groups);
    	}
    	
    	return retList;
	}
    
    public Set getExternalGroupsFromTrustedForests()
	{
    	try {
    		try {
    			return getExternalGroupsFromTrustedForests(transaction);
    		} catch (Exception sqle) {
    			Trace.logError("User:getExternalGroupsFromTrustedForests", "Unable To Access Auth Server", sqle);
    			return Collections.unmodifiableSet(new HashSet());
    		}
    	} catch (Throwable e) {
			throw e;
		} 
	}
    
    private Set getExternalGroupsFromTrustedForests(TransactionManager tzm)
	{
    	Trace.logInfo("User:getExternalGroupsFromTrustedForests with connection", "Enter method");
    	
		if (m_cachedExtGroupsSet == null)
		{
			Trace.logInfo("User:getExternalGroupsFromTrustedForests with connection", "processing");
			
			HashSet groupSet = new HashSet();
			AuthServer thisAuthServer = null;
			
			try
			{
				thisAuthServer = getAuthServer(tzm);
				AuthenticatorInterface userAuthInterface = thisAuthServer.getAuthenticator();
				// The casts assume that any server reaching this path is an Active Directory
				// authenticator. Any other kind of authenticator throws ClassCastException, which
				// the SQLException catch does not handle.
				String userSid = ((AuthenticatorActiveDirectory)userAuthInterface).getSid(this);
				List<AuthServer> enabledServicesFromTrustedForests = thisAuthServer.getEnabledServicesFromTrustedForests(tzm);
				
				for (AuthServer authServer : enabledServicesFromTrustedForests)
				{
					AuthenticatorInterface auth = authServer.getAuthenticator();
					
					ArrayList groupList = new ArrayList();
					int nResult;
					
					if (auth == null)
					{
						nResult = 3;
					}
					else if (thisAuthServer.equals(authServer))
					{
						nResult = auth.enumGroups(groupList, this);
					}
					else
					{
						nResult = ((AuthenticatorActiveDirectory)auth).enumGroupsInForest(groupList, userSid);
					}
					
					if (nResult == 0 || nResult == 4)
					{
						Iterator iter = groupList.iterator();
						
						while (iter.hasNext())
						{
							AuthenticationEntry ae = (AuthenticationEntry)iter.next();
							groupSet.add(ae.getName());
						}
					}
				}
			}
			catch (SQLException sqle)
			{
				Trace.logError("User:getExternalGroupsFromTrustedForests with connection", "Unable To Access Auth Server", sqle);
			}
			
			if (Trace.isTraceEnabled())
	    	{
		    	String groups = groupSet.toString();
		    	String username = this.getName();
		    	Trace.logInfo("User:getExternalGroupsFromTrustedForests with connection", "User: " + username + "- Groups found: " + groups);
	    	}
			
			// Trusted-domain groups are merged in only after the forest groups are gathered, and
			// the merged set is cached as a whole.
			if ( thisAuthServer != null && thisAuthServer.isUseTrustedDomainsEnabled() )
			{
				Trace.logInfo("User:getExternalGroupsFromTrustedForests with connection", "Adding external groups from trusted domains");
				groupSet.addAll(getExternalGroupsFromTrustedDomains(tzm));
			}
			
			m_cachedExtGroupsSet = Collections.unmodifiableSet(groupSet);
		}
		
		return m_cachedExtGroupsSet;
	}
    
    private Set getExternalGroupsFromTrustedDomains(TransactionManager tzm)
    {
    	Trace.logInfo("User:getExternalGroupsFromTrustedDomains with connection", "Enter method");
    	
    	HashSet groupSet = new HashSet();
    	
    	try
		{
			AuthServer thisAuthServer = getAuthServer(tzm);
			AuthenticatorInterface userAuthInterface = thisAuthServer.getAuthenticator();
			String userName = getName();
			
			// double every backslash in the user name before looking it up
			if ( userName.indexOf('\\') > -1 )
				userName = userName.replace("\\","\\\\");
			
			AbstractAuthenticatorLdap.LdapNode userLdapNode = ((AuthenticatorActiveDirectory)userAuthInterface).findUser(userName);
			
			// If the user is not found in the directory, the trusted domains are skipped and an
			// empty set is returned.
			if ( userLdapNode != null )
			{
				List<AuthServer> enabledServicesFromTrustedDomains = thisAuthServer.getEnabledServicesFromTrustedDomains(tzm);

				for (AuthServer authServer : enabledServicesFromTrustedDomains)
				{
					AuthenticatorInterface auth = authServer.getAuthenticator();

					ArrayList groupList = new ArrayList();
					int nResult;

					if (auth == null)
						nResult = 3;
					else
						nResult = ((AbstractAuthenticatorLdap)auth).enumGroups(groupList, userLdapNode);

					if (nResult == 0 || nResult == 4)
					{
						Iterator iter = groupList.iterator();

						while (iter.hasNext())
						{
							AuthenticationEntry ae = (AuthenticationEntry)iter.next();
							groupSet.add(ae.getName());
						}
					}
				}
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("User:getExternalGroupsFromTrustedDomains with connection", "Unable To Access Auth Server", sqle);
		}
		
		if (Trace.isTraceEnabled())
    	{
	    	String groups = groupSet.toString();
	    	String username = this.getName();
			Trace.logInfo("User:getExternalGroupsFromTrustedDomains with connection", "User: " + username + "- Groups found: " + groups);
    	}
    	
    	return groupSet;
	}
}
