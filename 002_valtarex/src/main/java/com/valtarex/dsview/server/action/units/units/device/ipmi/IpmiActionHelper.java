/*
 * Static helpers for IPMI pages: resolving localized resource strings keyed by IPMI codes with
 * "default" fallbacks, and turning remote IPMI failures into Struts errors.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.osa.ipmi.IPMIHelper;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.axis.AxisFault;
import org.apache.struts.action.ActionError;

public class IpmiActionHelper
{

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private IpmiActionHelper()
    {

    }

    public static String getIpmiResource(String szPrefix, Object key)
    {
        return getIpmiResource(szPrefix, new Object[]
            { key });
    }

    /**
     * Looks up prefix.key1.key2... in the DSView bundle, formats the found pattern with the keys
     * as arguments, and throws MissingResourceException when no combination exists.
     */
    public static String getIpmiResource(String szPrefix, Object[] keys)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        for (int x = 0; x < keys.length; x++)
        {
            if (keys[x] instanceof Number)
            {
                // Numeric keys are replaced in the caller's array with at least two upper-case hex
                // digits, e.g. 10 becomes "0A", so both the lookup key and the {n} format
                // arguments use the hex form.
                String szTmp = Integer.toHexString(((Number)keys[x]).intValue()).toUpperCase();
                if (szTmp.length() == 1)
                {
                    szTmp = "0" + szTmp;
                }

                keys[x] = szTmp;
            }
        }

        int nMax = (1 << keys.length);

        // Each bit of nCnt selects whether the matching key is replaced by "default"
        for (int nCnt = 0; nCnt < nMax; nCnt++)
        {
            // Combinations are tried in counting order, and the last key maps to the lowest bit,
            // so trailing keys fall back first. With keys "0A","03" the order is .0A.03, then
            // .0A.default, then .default.03, then .default.default.
            String szResource = szPrefix;
            for (int x = 0; x < keys.length; x++)
            {
                if (((nCnt >> ((keys.length - x) - 1)) & 1) == 1)
                {
                    szResource += ".default";
                }
                else
                {
                    szResource += "." + keys[x];
                }
            }

            try
            {
                String szPattern = rb.getString(szResource);

                return MessageFormat.format(szPattern, keys);
            }
            catch (MissingResourceException mre)
            {
            }
        }

        throw new MissingResourceException("Could Not Find Any IPMI Resource Default or Otherwise",
                "", szPrefix);
    }

    public static ActionError getError(java.rmi.RemoteException re)
    {
        // Handle Specially
        if (re instanceof AxisFault)
        {
            // A fault code of "Client" is reported as a version mismatch; any other Axis fault
            // code is passed as the message argument.
            String szCode = ((AxisFault)re).getFaultCode().getLocalPart();
            if (szCode.equals("Client"))
                return new ActionError(Amp.VERSIONMISMATCH_ERROR_KEY);
            else
                return new ActionError("amp.ipmiError." + IPMIHelper.lookupError(re), szCode);
        }

        return new ActionError("amp.ipmiError." + IPMIHelper.lookupError(re));

    }
}
