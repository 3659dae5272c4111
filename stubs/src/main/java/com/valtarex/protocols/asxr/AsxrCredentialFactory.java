/*
 * Replacement for the maker's com.valtarex.protocols.asxr.AsxrCredentialFactory (not served by any
 * registry): where AsxrHelper gets the credentials for an appliance (the server installs its own).
 */
package com.valtarex.protocols.asxr;

public interface AsxrCredentialFactory
{
    /**
     * @param key what names the appliance (a unit, an address, ...)
     * @return its credentials, or null when there are none
     */
    AsxrCredentials getCredentials(Object key);
}
