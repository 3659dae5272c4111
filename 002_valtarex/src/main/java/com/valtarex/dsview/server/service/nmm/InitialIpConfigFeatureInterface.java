package com.valtarex.dsview.server.service.nmm;

import java.util.List;
import java.util.Map;

/**
 * Interface for the NMM Initial IP Configuration feature.
 */
public interface InitialIpConfigFeatureInterface extends FeatureInterface
{
	/**
	 * Key under which an NMM registers this feature. ADDRESS_ATTR, when present, takes precedence
	 * over the subnet, mask, MAC and gateway search attributes.
	 */
	public static final String FEATURE_NAME = "InitialIpConfig";

	/**
	 * The address to use for a unit. This could be either an IPv4/IPv6 address 
	 * or a host name. If this attribute is provided then the other
	 * attributes described here (subnet, subnet mask, MAC address and gateway
	 * address) are ignored.
	 */
	String ADDRESS_ATTR = "AvctAddress";

	/**
	 * The subnet address to use when searching for a unit.
	 */
	String SUBNET_ATTR = "AvctSubnet";

	/**
	 * The subnet mask to use when searching for a unit.
	 */
	String SUBNET_MASK_ATTR = "AvctSubnetMask";

	/**
	 * The MAC address of the unit whose address is to be set.
	 */
	String MAC_ADDRESS_ATTR = "AvctMacAddress";

	/**
	 * The gateway address to use to find the IP unit on another subnet.
	 */
	String GATEWAY_ADDRESS_ATTR = "AvctGatewayAddress";

	/**
	 * The ipv6 network prefix length.
	 */
	String NET_PREFIX_LENGTH = "AvctNetworkPrefixLength";

	/**
	 * A Map<String, String> of Strings to be merged into Unit.setFormProperties().
	 */
	String FORM_PROPERTIES_ATTR = "AvctFormProperties";

	/**
	 * Discover units based on the given attributes. The attributes that may be used are subnet
	 * address, subnet mask, MAC address or gateway address.
	 * 
	 * @param target
	 * A map populated with all attributes you currently know about the target.
	 * 
	 */
	public List discover(Map target) throws NmmOperationException;

	/**
	 * Set IP configuration for a unit.
	 * 
	 * @param ipConfigAttrs
	 */
	public void setIpConfiguration(Map ipConfigAttrs) throws NmmOperationException;
}
