package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.db.DbBean;

/**
 * An authorization group is an entity which may be granted rights on an
 * authorization target.
 * 
 */
public interface AuthorizationGroup extends DbBean
{
    /**
     * Get the name of the authorization group.
     */
    public String getName();
    
    /** 
     * Get the unique id of the authorization group.
     */
    @Override
    public long getOid();
}
