/*
 * Declares discovery of units. discover builds a DiscoveredUnit either from a field map plus a
 * properties map or from an existing Unit, and discoverByRange returns a list of DiscoveredUnit
 * from the same two maps. The Avct constants are key strings for those maps, covering the address,
 * the read and write communities, form properties and IPv6 settings. adjustData returns nothing,
 * so any change it makes is to the map passed in.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

public interface DiscoverFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "Discover";

    public static final String ADDRESS_ATTR = "AvctAddress";
    public static final String READ_COMMUNITY_ATTR = "AvctReadCommunity";
    public static final String WRITE_COMMUNITY_ATTR = "AvctWriteCommunity";
    public static final String FORM_PROPERTIES_ATTR = "AvctFormProperties";
    /**
     * The IPv6 keys cover a network, a bit count and a level key, followed by three separate key
     * strings, one for each named address scope.
     */
    public static final String IPV6_NETWORK = "AvctDiscoverIpv6Network";
    public static final String IPV6_BITS = "AvctDiscoverIpv6Bits";
    public static final String IPV6_LEVEL = "AvctDiscoverIpv6Level";
    public static final String IPV6_LEVEL_LL = "AvctDiscoverIpv6LinkLocal";
    public static final String IPV6_LEVEL_UL = "AvctDiscoverIpv6UniqueLocal";
    public static final String IPV6_LEVEL_GL = "AvctDiscoverIpv6LinkGlobal";
    
    public DiscoveredUnit discover(Map fields, Map props)
            throws NmmOperationException;

    public DiscoveredUnit discover(Unit controller)
            throws NmmOperationException;

    public List<DiscoveredUnit> discoverByRange(Map fields, Map props)
            throws NmmOperationException;

    public void adjustData(Map data);

}
