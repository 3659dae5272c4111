package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.db.DbBean;

import java.sql.SQLException;
import java.util.Set;

/**
 * An authorization target is an entity on which authorization group rights may
 * be granted.
 * 
 */
public interface AuthorizationTarget extends DbBean
{
    /**
     * Get the name of the authorization target.
     */
    public String getName();

    /**
     * Get the unique id of the authorization target.
     */
    @Override
    public long getOid();

    /**
     * Get the list of rights supported on this authorization target.
     */
    public Set getSupportedRights();

    /**
     * Determines if the specified right is valid on this authorization target.
     * @param nRight  the right
     */
    public boolean isRightValid(int nRight);

    /**
     * Determines if inheritance is allowed on this authorization target.
     */
    public boolean isInheritenceAllowed() throws SQLException;
}
