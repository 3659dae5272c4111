package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;

import java.util.List;
import java.util.Map;

/**
 * Discovery feature, for one unit by attribute map or Unit, or for many units over an address
 * range. Either ADDRESS_ATTR or all three IPv6 attributes (network, bits, level) identify the
 * target.
 */
public interface DiscoverFeatureInterface extends FeatureInterface
{
	/**
	 * Key under which an NMM registers this feature; Nmm.getFeatureInterface looks it up by this
	 * exact string.
	 */
	String FEATURE_NAME = "Discover";

	/**
	 * The address of the remote unit to discover. The value for this attribute is a String. It could be either a IPv4/IPv6 address 
	 * or a host name. 
	 * 
	 * The address attribute value should only be removed from a map passed into Nmm.discover() if an
	 * IPv6 network attribute (see {@link #IPV6_NETWORK}), an IPv6 bits attribute (see {@link #IPV6_BITS}),
	 * and IPv6 level attribute (see {@link #IPV6_LEVEL} have been set in the map.
	 */
	public String ADDRESS_ATTR = "AvctAddress";

	/**
	 * The value of the read community in an SNMP exchange with the remote unit.
	 */
	public String READ_COMMUNITY_ATTR = "AvctReadCommunity";

	/**
	 * The value of the write community in an SNMP exchange with the remote unit.
	 */
	public String WRITE_COMMUNITY_ATTR = "AvctWriteCommunity";

	/**
	 * The http port used to communicate with the product. This is optional.
	 */
	public String HTTP_PORT = "AvctDiscoverHttpPort";

	/**
	 * The https port used to communicate with the product. This is optional.
	 */
	public String HTTPS_PORT = "AvctDiscoverHttpsPort";

	/**
	 * A Map<String, String> of Strings to be merged into Unit.setFormProperties().
	 */
	public String FORM_PROPERTIES_ATTR = "AvctFormProperties";

	/**
	 * The IPv6 address prefix to use for IPv6 addresses during IPv6 discovery.
	 * The value to use with this attribute is an IPv6 network in abbreviated form: 2001:db8::.
	 * Specify either an address attribute or the combination of ipv6_network and ipv6_level and ipv6_bits attributes.
	 */
	public String IPV6_NETWORK = "AvctDiscoverIpv6Network";

	/**
	 * The number of bits in IPV6_NETWORK denoting the part of the address composed of the routing prefix.
	 * Specify either an address attribute or the combination of ipv6_network and ipv6_level and ipv6_bits attributes.
	 */
	public String IPV6_BITS = "AvctDiscoverIpv6Bits";

	/**
	 * Denotes the scope of addresses to discover. One of {link_local, unique_local, link_global}.
	 * Link-local (FE80::/10) - single link scope, forwarded by a routing device, no IPv6 router needed.
	 * Unique local (FC00::/7) - site topology (not globally routable), works with or without routing device and IPv6 router.
	 * Link global (2000::/3) - globally routable, routing device and IPv6 router required.
	 * Specify either an address attribute or the combination of ipv6_network and ipv6_level and ipv6_bits attributes.
	 */
	public String IPV6_LEVEL = "AvctDiscoverIpv6Level";

	/**
	 * Constant denoting the link-local range for the discovery level attribute.
	 */
	public String IPV6_LEVEL_LL = "AvctDiscoverIpv6LinkLocal";

	/**
	 * Constant denoting the unique local range for the discovery level attribute.
	 */
	public String IPV6_LEVEL_UL = "AvctDiscoverIpv6UniqueLocal";

	/**
	 * Constant denoting the link global range for the discovery level attribute.
	 */
	public String IPV6_LEVEL_GL = "AvctDiscoverIpv6LinkGlobal";

	/**
	 * Discover one remote unit. 
	 * 
	 * @param attributes
	 * An attribute map which supports predefined keys provided by an Nmm as well as ones
	 * an implementor invents. Predefined keys are denoted in their javadoc as an
	 * Nmm attribute of the feature that uses them. 
	 * 
	 * @param recallAttrs
	 * 
	 * @return A DiscoveredUnit object if discovery succeeded. Null if discovery failed.
	 */
	public DiscoveredUnit discover(Map attributes, Map recallAttrs) throws NmmOperationException;

	/**
	 * Discover one remote unit given an instance of the Unit class populated. 
	 * 
	 * @param unit
	 * A reference to an instance of the Unit class populated with attributes you wish
	 * to use for the discovery.
	 * 
	 * @return A DiscoveredUnit object if discovery succeeded. Null if discovery failed.
	 */
	public DiscoveredUnit discover(Unit unit) throws NmmOperationException;

	/**
	 * Discover multiple remote units over an address range.
	 * 
	 * @param rangeAttrs
	 * An attribute map describing the address range to discover.
	 * 
	 * @param target
	 * 
	 * @return A List of DiscoveredUnit objects if discovery succeeded. Null if discovery failed.
	 */
	public List<DiscoveredUnit> discoverByRange(Map rangeAttrs, Map target) throws NmmOperationException;
}
