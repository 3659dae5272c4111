/*
 * Extends the superclass discovery with target devices read over IPMI. When the superclass returns
 * an appliance, the IPMI proxy for its address lists the ports. Each port with an alias becomes a
 * target device, filled from its FRU data where available, and is linked to the appliance by a
 * connection keyed by the port number. A failure while reading ports is logged, and the appliance
 * is returned with the connections made so far.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.FRUInfo;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.Port;

import java.rmi.RemoteException;
import java.util.Map;

import org.apache.axis.types.UnsignedInt;

public class IpmiDiscoverSupport extends AsxrDiscoverSupport 
{

    @Override
    public DiscoveredUnit discover(Map map, Map info) throws NmmOperationException
    {
        String szAddress = (String) map.get("AvctAddress");
        Trace.logInfo("IpmiDiscoverSupport:discover", "Address " + szAddress);
        
        // A null result means nothing was discovered, so no IPMI query is made and null is
        // returned.
        DiscoveredUnit duAppliance = super.discover(map, info);
        
        if (duAppliance != null)
        {
	
	        try
	        {
	            IPMIProxy ipmiproxy = IPMIHelper.getProxy(getAsxrKey(szAddress));
	            Port[] aPorts = ipmiproxy.getAllPorts();
	            if (aPorts != null)
	            {
	                for (int n = 0; n < aPorts.length; n++)
	                {
	                    Port port = aPorts[n];
	                    
	                    String szTdName = port.getAlias();
	                    // A null alias and an empty alias are treated alike: the port gets no
	                    // target device and no connection.
	                    if (szTdName == null || szTdName.length() == 0)
	                    {
	                        continue;   // skip unused ports
	                    }
	                    
	                    DiscoveredUnit duTargetDevice = new DiscoveredUnit(szTdName,
	                            2);
	                    duTargetDevice.setIsDefaultName(false);
	        
	                    // The port number is used both as the connection's numeric port and, as a
	                    // string, as its port label.
	                    UnsignedInt uintPort = port.getPort();
	                    
	                    try
	                    {
	                        // Only the first FRU record is read; a null or empty array leaves the
	                        // device without asset, serial or model properties.
	                        FRUInfo[] frus = ipmiproxy.getFRUInfo(uintPort);
	                        if (frus != null && frus.length > 0)
	                        {
	                            FRUInfo fru = frus[0];
	                            duTargetDevice.setProperty("assetTag", fru.getProductAssetTag());
	                            duTargetDevice.setProperty("serialNumber", fru.getProductSerialNumber());
	                           
	                            String szCombined = fru.getProductManufactureName();
	                            if (fru.getProductName() != null)
	                            {
	                                // Joins the manufacturer and product names with a space, for
	                                // example "ABC" and "Model 9" give "ABC Model 9". With no
	                                // manufacturer, the product name alone is used.
	                                szCombined = (szCombined==null?fru.getProductName():szCombined + " " + fru.getProductName()).trim();
	                            }
	                            duTargetDevice.setProperty("sysDescr", szCombined);
	                            duTargetDevice.setProperty("modelNumber", fru.getProductName());
	                            duTargetDevice.setProperty("partNumber", fru.getProductPartModelNumber());
	                        }
	                    }
	                    catch (RemoteException re)
	                    {
	                        // A remote failure here loses only the FRU properties; the device and
	                        // its connection are still created.
	                        ;   // no FRU info
	                    }

                        // IPMI connection for the port
                        DiscoveredConnection dcIPMIConnection = new DiscoveredConnection(
                                duAppliance, uintPort.intValue(), "" + uintPort.intValue(),
                                duTargetDevice, -1, "", // assume not linked
                                "", //future
                                5, null);

                        duAppliance.addConnection(dcIPMIConnection);
	                }            
	            }
	        }
	        catch (Throwable t)
	        {
	            // Throwable is caught, so even a failed proxy lookup returns the appliance;
	            // connections already added stay on it.
	            Trace.logError("IpmiDiscoverSupport:discover", "SOAP Exception", t);
	        }
        }
        
        return duAppliance;
    }

}
