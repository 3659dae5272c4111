/*
 * Locates the remote IPMI proxy service for a key through AsxrHelper and maps remote failures onto
 * the small set of error codes declared here. lookupError starts from UNIT_COMM_ERROR and reads an
 * AxisFault's fault code as a hexadecimal number. Known numbers map to specific codes, and any
 * other number maps to BMC_COMM_ERROR. A non-numeric code maps to UNIT_COMM_ERROR when it is
 * "HTTP" and to BMC_COMM_ERROR otherwise.
 */
package com.valtarex.osa.ipmi;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asxr.AsxrHelper;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

public class IPMIHelper
{
    /**
     * Values returned by lookupError; callers compare results against these constants.
     */
    public static final int BMC_INITIALIZING = 1;
    public static final int ITEM_NOT_FOUND = 2;
    public static final int BMC_COMM_ERROR = 3;
    public static final int BAD_CREDENTIALS = 4;
    public static final int UNIT_COMM_ERROR = 5;
    public static final int MAC_ADDRESS_CHANGED = 6;
    public static final int NOT_SUPPORTED_IN_STATE = 7;
    public static final int REQUEST_NOT_SUPPORTED = 8;

    /**
     * Service name passed to AsxrHelper.locateService along with the caller's key.
     */
    private final static String SERVICE_NAME = "IPMIProxyService.cgi";

    /**
     * Private so the class is used only through its static methods.
     */
    private IPMIHelper()
    {}

    /**
     * The key, service name and binding stub class go to AsxrHelper, and the located object is
     * cast to IPMIProxy, so a result of any other type throws ClassCastException.
     */
    public static IPMIProxy getProxy(Object key) throws RemoteException
    {
        return (IPMIProxy) (AsxrHelper.locateService(key,
                SERVICE_NAME, IPMIProxyServiceBindingStub.class));
    }

    public static int lookupError(RemoteException re)
    {
        Trace.logInfo("IPMIHelper:lookupError", "Entering");
        // Any RemoteException that is not an AxisFault keeps this default.
        int nError = UNIT_COMM_ERROR;
        if (re instanceof AxisFault)
        {
           String szCode = ((AxisFault)re).getFaultCode().getLocalPart();
           Trace.logInfo("IPMIHelper:lookupError", "AxisFault Code " + szCode);
           try
           {
               // Numeric code returned by server
               int nCode = Integer.parseInt(szCode,16);
               
               switch (nCode)
               {
               case 0x200000CB:  // Item not found
                   nError = ITEM_NOT_FOUND;
                   break;

               case 0x200000CC:  // Request not supported
                   nError = REQUEST_NOT_SUPPORTED;
                   break;

               case 0x200000D2:  // BMC Initializing
                   nError = BMC_INITIALIZING;
                   break;

               case 0x200000D4:  // Bad credentials
               case 0x20000205:  // Bad credentials
                   nError = BAD_CREDENTIALS;
                   break;
                   
               case 0x200000D5:  // Not supported in current state
                   nError = NOT_SUPPORTED_IN_STATE;
                   break;

               default:     // Anything else
                   nError = BMC_COMM_ERROR;
                   break;
               }
           }
           catch (NumberFormatException nfe)
           {
               if (szCode.equals("HTTP"))
               {
                   // HTTP error
                   nError = UNIT_COMM_ERROR;
               }
               else
               {
                   // Any other kind of error is treated as BMC related
                   nError = BMC_COMM_ERROR;
               }
           }
        }
        else
        {
            Trace.logInfo("IPMIHelper:lookupError", "Mapped to non Axis Fault");
        }

        Trace.logInfo("IPMIHelper:lookupError", "Mapped to " + nError);
        return (nError);
    }

}
