/*
 * Finds AIDP devices that still need an IP address and sends an initial IP configuration to one of
 * them. It handles both IPv4 subnets and IPv6 multicast scopes. init stores the Nmm, which
 * discover and setIpConfiguration later read for the supported AIDP model ids and the dsview type
 * id, so init must run first. discover runs an AIDP discovery, keeps replies with a qualifying
 * address and a supported model, and returns one DiscoveredUnit per MAC address.
 * setIpConfiguration sends a test command and then, only if it returns 0, the real set command
 * over the same session.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.service.nmm.InitialIpConfigFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class AidpInitialIpConfigSupport
    implements InitialIpConfigFeatureInterface
{
	/**
	 * Set by init; discover and setIpConfiguration dereference it, so calling either before init
	 * fails with a NullPointerException.
	 */
	protected Nmm m_nmm;

    public AidpInitialIpConfigSupport()
    {
    }

    public void init(Nmm nmm, Element interfaceElement)
    throws ExceptionRequestFailed
    {
        Trace.logInfo("AidpInitialIpConfigSupport:init", "init called");
        m_nmm = nmm;
    }

    /**
     * Reads AvctSubnet, plus AvctSubnetMask for IPv4, runs one AIDP discovery and returns the
     * units that pass the filters; on normal return the list may be empty but is never null.
     */
    public List discover(Map map)
    throws NmmOperationException
    {
        try {
            AidpDiscoverInfo[] aAidpDiscoverInfo = null;
	        String szSubnet = (String)map.get("AvctSubnet");
            // getByName parses the subnet literal, and the resulting address family chooses
            // between the IPv6 multicast path and the IPv4 subnet path.
            InetAddress ia = InetAddress.getByName(szSubnet);
            if (ia instanceof Inet6Address) {
                String mcAddr = "ff0E::ffff:3211"; // global scope
                // The multicast group matches the subnet's own scope: a site-local fec0::/10
                // subnet uses ff08, a link-local fe80:: subnet uses ff02, and anything else uses
                // the global ff0E group.
                if (ia.isSiteLocalAddress()) {
                    mcAddr = "ff08::ffff:3211"; // site local scope
                } else if (ia.isLinkLocalAddress()) {
                    mcAddr = "ff02::ffff:3211"; // link local scope
                }
                // for AIDP IPV6 protocol
                AidpSession sess = new AidpSession(InetAddress.getByName(mcAddr));
                aAidpDiscoverInfo = sess.discoverIPV6();
            } else {
    	        String szSubnetMask = (String)map.get("AvctSubnetMask");
    	        // Subnet and mask are converted to longs so the session can address the IPv4
    	        // subnet; the mask is read only on this path.
    	        long lSubnet = IpAddress.getLong(szSubnet);
    	        long lSubnetMask = IpAddress.getLong(szSubnetMask);
                AidpSession aidpSession = new AidpSession(lSubnet, lSubnetMask);
    	        aAidpDiscoverInfo = aidpSession.discover();
            }
            // The set is matched against each reply's integer model converted with
            // Integer.toString, so model 12 is looked up as "12".
            Set setSupportedAidpModelTypes = m_nmm.getIds("aidp");

            List<DiscoveredUnit> discoveredUnitsList = new ArrayList<DiscoveredUnit>();

            for(int nIdx = 0; nIdx < aAidpDiscoverInfo.length; nIdx++) {
                AidpDiscoverInfo adi = aAidpDiscoverInfo[nIdx];
                long lAddress = adi.getIpAddress().getLong();
                boolean bAidpModelSupported = setSupportedAidpModelTypes.contains(Integer.toString(adi.getModel()));
                Trace.logInfo("AidpInitialIpConfigSupport:discover","Found unit with IP address="+adi.getIpAddress().getString()+" MAC address="+adi.getMacAddress().getString()+" Model="+adi.getModel()+" Supported by this NMM="+bAidpModelSupported);
                if((lAddress == 0 || lAddress == 0xFFFFFFFFl) && bAidpModelSupported) {
                    // The MAC string serves both as the unit identifier and as macAddress1, and
                    // type is set to this NMM's dsview id.
                    DiscoveredUnit du = new DiscoveredUnit(adi.getMacAddress().getString(), 1);
                    du.setProperty("macAddress1", adi.getMacAddress().getString());
                    du.setProperty("type", m_nmm.getId("dsview"));
                    // Linear scan over the units already accepted: a device that answers more than
                    // once keeps only its first entry, matched by MAC string.
                    ListIterator pDu = discoveredUnitsList.listIterator();
                    boolean bAlreadyDisc = false;

                    while(pDu.hasNext()) {
                        DiscoveredUnit duFromList = (DiscoveredUnit)pDu.next();
                        if(duFromList.getMacAddress().equals(du.getMacAddress())) {
                            bAlreadyDisc = true;
                            break;
                        }
                    }

                    if(bAlreadyDisc == false) {
                        discoveredUnitsList.add(du);
                        Trace.logInfo("AidpInitialIpConfigSupport:discover","Added unit with "+" MAC address="+adi.getMacAddress().getString()+" Model="+adi.getModel()+" to list of units to return by discover");
                    }
                }
            }

            return discoveredUnitsList;
	    }
	    catch(java.net.UnknownHostException uhe) {
	        Trace.logError("AidpInitialIpConfigSupport:discover", "Unknown host", uhe);
	        throw new NmmOperationException(uhe);
	    }
	    catch(ExceptionInvalidArgument iae) {
	        Trace.logError("AidpInitialIpConfigSupport:discover", "Invalid argument", iae);
	        throw new NmmOperationException(iae);
	    }
        catch(IOException ioe) {
            Trace.logError("AidpInitialIpConfigSupport:discover", "IOException", ioe);
            throw new NmmCommunicationException(ioe);
	    }
    }

    /**
     * Configures the single device named by AvctMacAddress with AvctAddress and an optional
     * AvctGatewayAddress; the address family of AvctAddress chooses the IPv6 or IPv4 message
     * format.
     */
    public void setIpConfiguration(Map map)
    throws NmmOperationException
    {
	    try {
            String szIpAddress = (String)map.get("AvctAddress");
            InetAddress ia = InetAddress.getByName(szIpAddress);
            AidpDiscoverInfo adi = null;
            AidpSession aidpSession = null;
            int nTestResult = -1;
            // mode stays 1 on the IPv4 path and becomes 4 on the IPv6 path; it later selects which
            // setIpConfiguration overload sends the final command.
            int mode = 1;

            String szMacAddress = (String)map.get("AvctMacAddress");
            String szGateway = (String)map.get("AvctGatewayAddress");
            if (ia instanceof Inet6Address) {
                MacAddress macAddress = new MacAddress(szMacAddress);
                IpAddress ipaAddress = new IpAddress(szIpAddress);
                IpAddress ipaGateway = null;
                // A missing or empty gateway becomes the all-zero address of the matching family
                // rather than null, so the record always carries a gateway.
                if (szGateway != null && szGateway.length() != 0) {
                    ipaGateway = new IpAddress(szGateway);
                } else {
                    ipaGateway = new IpAddress("0:0:0:0:0:0:0:0");
                }
                String mcAddr = "ff0E::ffff:3211"; // global scope
                if (ia.isSiteLocalAddress()) {
                    mcAddr = "ff08::ffff:3211"; // site local scope
                } else if (ia.isLinkLocalAddress()) {
                    mcAddr = "ff02::ffff:3211"; // link local scope
                }
                // Prefix length defaults to 64 when AvctNetworkPrefixLength is absent; the map
                // value must be an Integer, because a String there fails the cast.
                int nPrefixLength = 64;
                Integer iPrefixLength = (Integer)map.get("AvctNetworkPrefixLength");
                if (iPrefixLength != null) {
                    nPrefixLength = iPrefixLength.intValue();
                }
                aidpSession = new AidpSession(InetAddress.getByName(mcAddr));
                // set global or site-local ipv6 address
                mode = 4; // 0x4
                adi = new AidpDiscoverInfo(0, macAddress, ipaAddress, new IpAddress("0.0.0.0"), ipaGateway, "", nPrefixLength, mode);

                Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress","Sending test IPV6 config command with the following:\nMAC address="+szMacAddress+" IP address="+szIpAddress+" Gateway="+ipaGateway.toString());
                nTestResult = aidpSession.testIpConfiguration(mode, adi);
            } else {
                // The IPv4 path needs AvctSubnet and AvctSubnetMask in the map; they scope the
                // session, and the mask is also sent in the record.
                String szSubnet = (String)map.get("AvctSubnet");
                String szSubnetMask = (String)map.get("AvctSubnetMask");
    	        long lSubnet = IpAddress.getLong(szSubnet);
    	        long lSubnetMask = IpAddress.getLong(szSubnetMask);
                aidpSession = new AidpSession(lSubnet, lSubnetMask);
                MacAddress macAddress = new MacAddress(szMacAddress);
                IpAddress ipaAddress = new IpAddress(szIpAddress);
                IpAddress ipaSubnet = new IpAddress(szSubnet);
                IpAddress ipaSubnetMask = new IpAddress(szSubnetMask);
                IpAddress ipaGateway = null;
                if(szGateway != null && szGateway.length()!=0) {
                    ipaGateway = new IpAddress(szGateway);
                }
                else{
                    ipaGateway = new IpAddress("0.0.0.0");
                }
                adi = new AidpDiscoverInfo(0,macAddress,ipaAddress,ipaSubnetMask,ipaGateway);
                Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress","Sending test IPV4 config command with the following:\nMAC address="+szMacAddress+" IP address="+szIpAddress+" Subnet="+szSubnet+" Mask="+szSubnetMask+" Gateway="+ipaGateway.toString());
    	        nTestResult = aidpSession.testIpConfiguration(adi);
            }
	        // The test must return 0 before anything is set; any other code aborts with
	        // NmmCommunicationException, and the set command is never sent.
	        if(nTestResult != 0) {
	            Trace.logError("AidpInitialIpConfigSupport:setIpAddress","Test IP config command failed with result code="+ nTestResult);
                throw new NmmCommunicationException();
	        }
	        Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress", "Test IP config command succeeded");

	        Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress", "Sending set IP config command");

	        int nSetResult = -1;
	        // Reuses the same session and record as the test, so the device receives exactly the
	        // configuration that was just tested.
	        if(mode == 1){
	            nSetResult = aidpSession.setIpConfiguration(adi);
	        }
	        else {
	            nSetResult = aidpSession.setIpConfiguration(mode, adi);
	        }
	        if(nSetResult != 0) {
	            Trace.logError("AidpInitialIpConfigSupport:setIpAddress","Set IP config command failed with result code="+ nSetResult);
                throw new NmmCommunicationException();
	        }
	        Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress", "Set IP config command succeeded");
	    }
	    catch(java.net.UnknownHostException uhe) {
	        Trace.logError("AidpInitialIpConfigSupport:setIpAddress", "Unknown host", uhe);
	        throw new NmmOperationException(uhe);
	    }
	    catch(ExceptionInvalidArgument iae) {
	        Trace.logError("AidpInitialIpConfigSupport:setIpAddress", "Invalid argument", iae);
	        throw new NmmOperationException(iae);
	    }
    }
}
