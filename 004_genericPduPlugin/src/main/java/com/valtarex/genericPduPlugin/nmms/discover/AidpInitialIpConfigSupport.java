package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.nmms.interfaces.InitialIpConfigFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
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
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * This class implements the discover function for the AIDP protocol. Using
 * AIDP, it obtains the MAC address, device type, and other static information
 * that it returns to calling applications.
 */
public class AidpInitialIpConfigSupport implements
	InitialIpConfigFeatureInterface {

    protected Nmm m_nmm = null;

    /**
         * Initializes the InitialIpConfigSupport object. This method is called
         * immediately after the class is instantiated.
         *
         * @param nmm The NMM interface to be used to obtain information from the
         *        NMM container.
         * @param interfaceElement This parameter is currently unused.
         */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
	Trace.logInfo("AidpInitialIpConfigSupport:init", "init called");
        m_nmm = nmm;
    }

    /**
     * This method returns a List containing a DiscoveredUnit for each supported
     * appliance this NMM discovered with sub-net and its sub-mask.
     *
     * For an IPv6 sub-net the discovery uses the matching AIDP multicast address.
     *
     * @param args A Map of string-based name/value pairs that contain the
     *             information needed for the IP autoconfig discovery.
     *
     * Below are the required attributes:
     *
     *   AvctSubnet (String)
     *   AvctSubnetMask (String)
     *
     * @return List containing a DiscoveredUnit with the MAC address and type
     *         of each discovered, supported unit.
     *
     * @exception com.valtarex.genericPduPlugin.services.NmmOperationException Something
     *            went wrong in the method. See the contained exception for the reason
     *            why.
     */
    public List discover(Map args) throws NmmOperationException {
        try {
	    AidpDiscoverInfo[] aAidpDiscoverInfo = null;

	     String szSubnet = (String) args.get("AvctSubnet");
	     // A null subnet resolves to the loopback address, which is IPv4, so the IPv4 branch then
	     // runs with a null subnet.
	     InetAddress ia = InetAddress.getByName(szSubnet);

	     // An IPv6 subnet is not probed by range; a single multicast session reaches the units,
	     // and the scope is chosen from the subnet address itself. The subnet mask is ignored on
	     // this path.
	     if (ia instanceof Inet6Address) {
		    String mcAddr = "ff0E::ffff:3211";
		    // Global scope is the default; site-local and link-local subnets narrow the multicast
		    // scope so the query stays within that scope.
		    if (ia.isSiteLocalAddress()) {
		    	mcAddr = "ff08::ffff:3211";
		    } else if (ia.isLinkLocalAddress()) {
		    	mcAddr = "ff02::ffff:3211";
		    }
		    AidpSession sess = new AidpSession(InetAddress.getByName(mcAddr));
		    aAidpDiscoverInfo = sess.discoverIPV6();
	     } else {
	    	 // IPv4 discovery scans the range given by subnet and mask, so both keys are required
	    	 // here; a missing or malformed value surfaces as ExceptionInvalidArgument and becomes
	    	 // NmmOperationException.
	    	 String szSubnetMask = (String) args.get("AvctSubnetMask");

	    	 long lSubnet = IpAddress.getLong(szSubnet);
		     long lSubnetMask = IpAddress.getLong(szSubnetMask);

	         AidpSession aidpSession = new AidpSession(lSubnet, lSubnetMask);

		     aAidpDiscoverInfo = aidpSession.discover();
	     }

            // Get list of supported appliances types
            // for the IP auto-config feature
            Set setSupportedAidpModelTypes = m_nmm.getIds("aidp");

            // Create a list of "discover information" for each discovered appliance
            //
            List discoveredUnitsList = new ArrayList();

            // For each discovered unit
            //
            for (int nIdx=0;nIdx<aAidpDiscoverInfo.length;++nIdx) {

                AidpDiscoverInfo adi = aAidpDiscoverInfo[nIdx];

                long lIpAddress = adi.getIpAddress().getLong();
                // Supported models are held as decimal strings, so the numeric model is converted
                // before lookup; a unit whose model is not registered under "aidp" is logged but
                // not returned.
                boolean bAidpModelSupported = setSupportedAidpModelTypes.contains(
                    Integer.toString(adi.getModel()));

                Trace.logInfo("AidpInitialIpConfigSupport:discover", "Found unit with"+
                    " IP address="+adi.getIpAddress().getString()+
                    " MAC address="+adi.getMacAddress().getString()+
                    " Model="+adi.getModel()+
                    " Supported by this NMM="+bAidpModelSupported);

                if (bAidpModelSupported) {

                    // Add the supported unit to the list of supported, discovered units.
                    //
                    DiscoveredUnit du = new DiscoveredUnit(adi.getMacAddress().getString(), 1);
                    du.setProperty("macAddress1", adi.getMacAddress().getString());
                    // Every supported unit gets the same "dsview" type, whatever AIDP model it
                    // reported.
                    du.setProperty("type", m_nmm.getId("dsview"));
                    discoveredUnitsList.add(du);

                    Trace.logInfo("AidpInitialIpConfigSupport:discover", "Added unit with "+
                        " MAC address="+adi.getMacAddress().getString()+
                        " Model="+adi.getModel()+
                        " to list of units to return by discover");
                }
            }

            return discoveredUnitsList;
        }
        catch (UnknownHostException uhe) {
            Trace.logError("AidpInitialIpConfigSupport:discover", "Unknown host", uhe);
            throw new NmmOperationException(uhe);
        }
        catch (ExceptionInvalidArgument iae) {
            Trace.logError("AidpInitialIpConfigSupport:discover", "Invalid argument", iae);
            throw new NmmOperationException(iae);
        }
        catch (IOException ioe) {
            Trace.logError("AidpInitialIpConfigSupport:discover", "IOException", ioe);
            // Socket failures map to the communication exception, while bad addresses and
            // arguments map to the plain operation exception, so callers can tell a network fault
            // from bad input.
            throw new NmmCommunicationException(ioe);
        }
    }

    /**
     * This method takes a Map of string-based name/value pairs that contain
     * the information needed to change the IP address, sub-net mask, and
     * default gateway of an appliance on the network.
     *
     * The input Map is expected to have the following:
     *
     *   AvctSubnet (String)
     *   AvctSubnetMask (String)
     *   AvctMacAddress (String)
     *   AvctAddress (String)
     *   AvctGatewayAddress (String, optional)
     *
     * @param args The IP address, sub-net mask, and default gateway information
     *             required to make the IP change.
     *
     * @exception com.valtarex.genericPduPlugin.services.NmmOperationException
     *            The method could not complete its request using the information
     *            provided.
     */
    public void setIpConfiguration(Map args) throws NmmOperationException {

        try {
            // Get IP address of the unit to change
           String szIpAddress = (String)args.get("AvctAddress");

           // The target address decides the protocol: an IPv6 address selects multicast mode 4;
           // anything else uses the IPv4 subnet session and mode 1.
           InetAddress ia = InetAddress.getByName(szIpAddress);

            AidpDiscoverInfo adi = null;
            AidpSession aidpSession = null;

            // Stays -1 unless a test command runs, so any path that skips the test fails the check
            // below.
            int nTestResult = -1;
            // Mode 1 is used for IPv4, mode 4 for IPv6
            int mode = 1;

            String szMacAddress = (String)args.get("AvctMacAddress");
            String szGateway =   (String)args.get("AvctGatewayAddress");

            if (ia instanceof Inet6Address) {
            	MacAddress macAddress = new MacAddress(szMacAddress);
				IpAddress ipAddress = new IpAddress(szIpAddress);

				IpAddress ipaGateway = null;

				if (szGateway != null && szGateway.length()!= 0) {
					ipaGateway = new IpAddress(szGateway);
				} else {
					// With no gateway given, the all-zero address of the matching family is sent.
					ipaGateway = new IpAddress("0:0:0:0:0:0:0:0");
				}

				String mcAddr = "ff0E::ffff:3211";
				if (ia.isSiteLocalAddress()) {
					mcAddr = "ff08::ffff:3211";
				} else if (ia.isLinkLocalAddress()) {
					mcAddr = "ff02::ffff:3211";
				}

				// Falls back to 64 when the prefix length is absent or not an integer; a parsed
				// value is not range-checked, so 0 or 200 is passed through as is.
				int nPrefixLength = 64;
				String szPrefixLength = (String) args.get("AvctNetworkPrefixLength");
				Integer iPrefixLength = null;
				if (szPrefixLength != null) {
					try {
						iPrefixLength = Integer.valueOf(szPrefixLength.trim());
					} catch (NumberFormatException nfe) {
						iPrefixLength = null;
					}
				}
				if (iPrefixLength != null) {
					nPrefixLength = iPrefixLength.intValue();
				}

				aidpSession = new AidpSession(InetAddress.getByName(mcAddr));
				mode = 4;
				adi = new AidpDiscoverInfo(0, macAddress, ipAddress, new IpAddress("0.0.0.0"), ipaGateway, "", nPrefixLength, mode);

				Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress",
						"Sending test IPV6 config command with the following:"+
						"\nMAC address="+szMacAddress+
						" IP address="+szIpAddress+
						" Gateway="+ipaGateway.toString());

				// The test command runs first; the set command is sent only if it returns 0, so
				// the unit is never reconfigured after a rejected test.
				nTestResult = aidpSession.testIpConfiguration(mode,adi);

            } else {
            	// Get the subnet
	            String szSubnet = (String)args.get("AvctSubnet");

	            // Get the subnet mask
	            String szSubnetMask = (String)args.get("AvctSubnetMask");

	            long lSubnet = IpAddress.getLong(szSubnet);
	            long lSubnetMask = IpAddress.getLong(szSubnetMask);

	            aidpSession = new AidpSession(lSubnet, lSubnetMask);

	            MacAddress macAddress = new MacAddress(szMacAddress);
	            IpAddress ipaAddress = new IpAddress(szIpAddress);
	            IpAddress ipaSubnet = new IpAddress(szSubnet);
	            IpAddress ipaSubnetMask = new IpAddress(szSubnetMask);
	            IpAddress ipaGateway = null;

	            if (szGateway != null && szGateway.length()!= 0) {
	                ipaGateway = new IpAddress(szGateway);
	            } else {
	                ipaGateway = new IpAddress("0.0.0.0");
	            }

	            adi = new AidpDiscoverInfo(0,macAddress, ipaAddress, ipaSubnetMask, ipaGateway);

	            Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress",
	            		"Sending test IPV4 config command with the following:"+
	            		"\nMAC address="+szMacAddress+
	            		" IP address="+szIpAddress+
	            		" Subnet="+szSubnet+
	            		" Mask="+szSubnetMask+
	            		" Gateway="+ipaGateway.toString());

	            nTestResult = aidpSession.testIpConfiguration(adi);
            }

            if (nTestResult == 0) {

				Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress",
					"Test IP config command succeeded");

				Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress",
				    "Sending set IP config command");

				int nSetResult = -1;
				// mode is 1 only on the IPv4 path, so this picks the set overload that matches the
				// test call used above.
				if (mode == 1) {
					nSetResult = aidpSession.setIpConfiguration(adi);
				} else {
					nSetResult = aidpSession.setIpConfiguration(mode, adi);
				}

				if (nSetResult == 0) {
				    Trace.logInfo("AidpInitialIpConfigSupport:setIpAddress",
						"Set IP config command succeeded");
				}
				else {
					Trace.logError("AidpInitialIpConfigSupport:setIpAddress",
						"Set IP config command failed with result code="+
					    nSetResult);

					// Nonzero results from test or set raise the communication exception with no
					// cause attached; only the log keeps the result code.
					throw new NmmCommunicationException();
				}
            }
            else {
                 Trace.logError("AidpInitialIpConfigSupport:setIpAddress",
                     "Test IP config command failed with result code="+
                     nTestResult);

                 throw new NmmCommunicationException();
            }
        }
        catch (UnknownHostException uhe) {
            Trace.logError("AidpInitialIpConfigSupport:setIpAddress", "Unknown host", uhe);
            throw new NmmOperationException(uhe);
        }
        catch (ExceptionInvalidArgument iae) {
            Trace.logError("AidpInitialIpConfigSupport:setIpAddress", "Invalid argument", iae);
            throw new NmmOperationException(iae);
        }
    } // end of method
}
