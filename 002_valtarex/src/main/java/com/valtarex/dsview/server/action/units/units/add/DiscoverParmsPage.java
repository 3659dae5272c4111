/*
 * Validates the discovery parameters page only when the user moves forward. For IPv4 it resolves
 * the from and to addresses and compares them byte by byte as unsigned values, flagging the from
 * field when the range runs backwards. For any other address type it checks only the IPv6 network
 * prefix.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class DiscoverParmsPage extends WizardPage
{
    
    @Override
    public void validate(String szNav, HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors)
    {
        // The type is parsed before the navigation check, so Enum.valueOf throws here for a value
        // that names no IpType constant, whatever the navigation.
        AddApplianceWizardConstants.IpType ipType = AddApplianceWizardConstants.IpType
                .valueOf((String) waf.get("IPaddressType"));
        if (szNav.equals(WizardPage.NAV_NEXT))
        {
            if (ipType == AddApplianceWizardConstants.IpType.IPv4) {
                // find out if our IP address values match the from to
                // case.
                Trace.logInfo("DiscoverParmsPage", "In validate");
                String szFromAddress = (String) waf.get("discoverFromIpAddr");
                String szToAddress = (String) waf.get("discoverToIpAddr");
                
                InetAddress tempAddress = null;
                InetAddress fromIpAddr = null;
                
                try
                {
                    // If either address cannot be resolved, validation stops here without adding
                    // an error.
                    fromIpAddr = InetAddress.getByName(szFromAddress);
                    tempAddress = InetAddress.getByName(szToAddress);
                }
                catch (UnknownHostException uhe)
                {
                    // ignore error
                    return;
                }
                
                // check if "to" address is less than "from" address
                byte[] fromBytes = fromIpAddr.getAddress();
                byte[] toBytes = tempAddress.getAddress();
                
                for (int i = 0; i < fromBytes.length; i++)
                {
                    // if byte is higher or equal to 0 then we simply
                    // assign it to current variable
                    int fromValue = (fromBytes[i] >= 0) ? fromBytes[i]
                            : fromBytes[i] + 256;
                    // Java bytes are signed, so adding 256 gives the unsigned octet, e.g. -56
                    // becomes 200.
                    int toValue = (toBytes[i] >= 0) ? toBytes[i] : toBytes[i] + 256;
                    
                    if (fromValue > toValue)
                    {
                        errors.add("discoverFromIpAddr", new ActionError(
                                "units.addwizard.discover.parms.error"));
                        
                        break;
                    }
                    else if (fromValue < toValue)
                        break;
                }
            } else {
                String szNetworkPrefix = (String) waf.get("discoverIPv6NetworkPrefix");
    
                if (!Utils.isValidIPv6Prefix(szNetworkPrefix))
                {
                    // The rejected prefix is passed as the message argument so it can be shown
                    // back to the user.
                    errors.add("discoverIPv6NetworkPrefix", new ActionError("errors.ipv6Prefix", szNetworkPrefix));
                }
            }
        }
    }
}
