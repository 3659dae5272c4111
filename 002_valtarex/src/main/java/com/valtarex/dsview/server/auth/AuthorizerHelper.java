package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.google.inject.Inject;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

/** Helper class for the authorizer. 
 */
public class AuthorizerHelper
{
    /**
     * Used to perform database operations.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * The group lookups below pass the injected manager to find, not the tzm argument.
     */
    public static final String TRACE_CONTEXT = "AuthorizerHelper";

    /**
     * Get the authorization group for the specified id.
     * 
     * @param lGroupOid  The OID of an authorization group.
     * @return  The authorization group object.
     */
    public static AuthorizationGroup getAuthorizationGroup(
        Long lGroupOid
        ) throws SQLException 
    {
        return getAuthorizationGroup(tranz, lGroupOid);        
    }

    /**
     * Get the authorization group for the specified id.
     * 
     * @param tzm  The transaction manager.
     * @param lGroupOid  The OID of an authorization group.
     * @return  The authorization group object.
     */
    public static AuthorizationGroup getAuthorizationGroup(
        TransactionManager tzm,
        Long lGroupOid
        ) throws SQLException 
    {
        // The id is tried as a user first and then as a user group; if neither matches, the result
        // is null.
        AuthorizationGroup ag = null;
        
        // Unboxing a null id throws NullPointerException.
        long lOid = lGroupOid;
        
        User user = User.find(tranz, lOid);
        if(user != null)
        {
            ag = user;
        }
        else 
        {
            UserGroup userGroup = UserGroup.find(tranz, lOid);
            if(userGroup != null)
            {
                ag = userGroup;
            }
        } 
    
        return ag;
}

    /**
     * Gives a unit group new under the global root each group's rights on the unassigned group,
     * when there are no rights on the global root (the units the new group takes leave the
     * unassigned group).
     */
    public static void setRightsOfUnassigned(UnitGroup globalRoot, UnitGroup unassigned, UnitGroup newUg)
        throws SQLException, ExceptionRequestFailed
    {
        AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(User.getThreadUser().getActiveDomainId());

        // The new top-level group copies every group's rights on the unassigned group, but
        // only when the global root carries no rights.
        if ( authorizer.getTargetRights(new AuthorizationTarget[]{globalRoot}).size() == 0 )
        {
            Iterator entryIterator = authorizer.getTargetRights(new AuthorizationTarget[]{unassigned}).entrySet().iterator();
            while ( entryIterator.hasNext() )
            {
                Map.Entry me = (Map.Entry) entryIterator.next();
                AuthorizationGroup ag = getAuthorizationGroup((Long) me.getKey());

                Rights rights = (Rights) ((Map) me.getValue()).get(unassigned);
                authorizer.setRights(ag, newUg, rights);
            }
        }
    }

    /**
     * Get an authorization group name associated with an authorization id.
     * 
     * @param lGroupOid  An OID of an authorization group.
     * @return  The name of the authorization group.
     */
    public static String getAuthorizationGroupName(
        Long lGroupOid 
        ) throws SQLException 
    {
        // Returns an empty string when the id matches neither a user nor a user group. A group
        // returns its display name, not its name.
        String szAuthGroupName = "";
    
        long lOid = lGroupOid;
 
        User user = User.find(lOid);
        if(user != null)
        {
            szAuthGroupName = user.getName();
        }
        else
        {
            UserGroup userGroup = UserGroup.find(lOid);
            if(userGroup != null)
            {
                szAuthGroupName = userGroup.getDisplayName();
            }
        }
    
        return szAuthGroupName;
    }

    /**
     * Get the name of an authorization target associated with an authorization id.
     * 
     * @param lTargetOid  An OID of an authorization target.
     * @return  The name of the authorization target.
     */
    public static String getAuthorizationTargetName(
            Long lTargetOid 
            ) throws SQLException 
        {
            // Returns an empty string when no target is found.
            String szAuthTargetName = "";
            
            AuthorizationTarget at = getAuthorizationTarget( lTargetOid );
            
            if (at != null)
                szAuthTargetName = at.getName();
                    
            return szAuthTargetName;
        }

    /**
     * Get the authorization target object for the specified id.
     * 
     * @param lTargetOid  An OID of an authorization target.
     * @return  The authorization target object.
     */
    public static AuthorizationTarget getAuthorizationTarget(Long lTargetOid )
            throws SQLException 
    {
        return getAuthorizationTarget(tranz, lTargetOid);
    }

    /**
     * Get the authorization target object for the specified id.
     * 
     * @param tzm  The transaction manager.
     * @param lTargetOid  An OID of an authorization target.
     * @return  The authorization target object.
     */
    public static AuthorizationTarget getAuthorizationTarget(
        TransactionManager tzm,
        Long lTargetOid ) throws SQLException 
    {
            // The lookup order is unit, then unit group, then domain, and the first match wins.
            // The tzm argument is not used. Returns null when nothing matches.
            AuthorizationTarget at = null;
    
            long lOid = lTargetOid;
            
            Unit unit = Unit.find(lOid);
            if(unit != null)
            {
                at = unit;
            } else 
            {
                UnitGroup unitGroup = UnitGroup.find(lOid);
                if(unitGroup != null)
                {
                    at = unitGroup;
                } else 
                {
                    Domain domain = Domain.find(lOid);
                    if(domain != null)
                    {
                        at = domain;
                    }
                }
            }    
    
            return at;
        }
}
