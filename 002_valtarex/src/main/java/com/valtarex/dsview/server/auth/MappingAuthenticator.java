package com.valtarex.dsview.server.auth;

/**
 * This interface allows mapping external user names (from remote authentication) to local user names.
 */
public interface MappingAuthenticator
  {
    /**
     * Determine a local user name from an external user name. This is done to correlate external references to local user names,
     * such as when a user X.509 certificate is used to authenticate against the system, but an MCM account is also needed for the
     * user (to grant permissions). If there is no such mapping available, this method should either return <code>null</code> or the
     * given external user name. Do not throw an exception.
     * 
     * @param externalUserName The external user name against which mapping should be done.
     * 
     * @return The local user name, or <code>null</code> if no mapping is available.
     */

    String mapUserName(String externalUserName);
  }
