/*
 * Declares first-time IP setup for devices. discover returns a raw List built from a property map,
 * and setIpConfiguration applies an IP data map. The Avct constants are the key strings for those
 * maps: address, subnet, subnet mask, MAC, gateway, prefix length, form properties and read and
 * write communities.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

public interface InitialIpConfigFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "InitialIpConfig";

    /**
     * Holds the same string as DiscoverFeatureInterface.ADDRESS_ATTR; FORM_PROPERTIES_ATTR also
     * matches its counterpart there.
     */
    public static final String ADDRESS_ATTR = "AvctAddress";
    public static final String SUBNET_ATTR = "AvctSubnet";
    public static final String SUBNET_MASK_ATTR = "AvctSubnetMask";
    public static final String MAC_ADDRESS_ATTR = "AvctMacAddress";
    public static final String GATEWAY_ADDRESS_ATTR = "AvctGatewayAddress";
    public static final String NET_PREFIX_LENGTH = "AvctNetworkPrefixLength";
    public static final String FORM_PROPERTIES_ATTR = "AvctFormProperties";
    public static final String READ_COMM = "AvctReadCommunity";
    public static final String WRITE_COMM = "AvctWriteCommunity";
    
    public List discover(Map props) throws NmmOperationException;

    public void setIpConfiguration(Map ipData) throws NmmOperationException;

}
