/*
 * Converts a DSViewException into an NmmOperationException or one of its subclasses, picking the
 * subclass and the NMM error code from the DSView error code. When no message is given, the
 * message defaults to the DSView exception's toString or, for some codes, a fixed message key. The
 * original exception is always attached as the cause.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmNotAvailableException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

public class NmmExceptionHelper
{

    private NmmExceptionHelper()
    {
    }

    /**
     * Passes a null message so the per-code default message applies.
     */
    public static NmmOperationException nmmException(DSViewException dsview)
    {
        return nmmException(null, dsview);
    }

    public static NmmOperationException nmmException(String szExceptionMsg,
        DSViewException dsview)
    {
        NmmOperationException nmmOE = null;

        String szErrorMsg = szExceptionMsg;

        // A null dsview fails here with NullPointerException before any mapping.
        int errorCode = dsview.getErrorCode();
        // Code 1003 maps to REQUEST_EXCEEDED_TIMEOUT, 1009 to UNIT_PRIMARY_NETWORK_DOWN, and 1017,
        // 1018 and 1019 to 139, 140 and 141. Codes 1007 and 1008 give NmmNotAvailableException,
        // and 1006 gives NmmCommunicationException, each with a message key as the default text.
        switch (errorCode)
        {
            case 1003:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = dsview.toString();
                }
                nmmOE = new NmmOperationException(szErrorMsg, dsview);
                nmmOE.setErrorCode(NmmErrorCode.REQUEST_EXCEEDED_TIMEOUT);
                break;
            }
            case 1007:
            case 1008:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = "errors.unit.plugin.unavailable";
                }
                nmmOE = new NmmNotAvailableException(szErrorMsg, dsview);
                break;
            }
            case 1009:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = dsview.toString();
                }
                nmmOE = new NmmOperationException(szErrorMsg, dsview);
                nmmOE.setErrorCode(NmmErrorCode.UNIT_PRIMARY_NETWORK_DOWN);
                break;
            }
            case 1017:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = dsview.toString();
                }
                nmmOE = new NmmOperationException(szErrorMsg, dsview);
                nmmOE.setErrorCode(139);
                break;
            }
            case 1018:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = dsview.toString();
                }
                nmmOE = new NmmOperationException(szErrorMsg, dsview);
                nmmOE.setErrorCode(140);
                break;
            }
            case 1019:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = dsview.toString();
                }
                nmmOE = new NmmOperationException(szErrorMsg, dsview);
                nmmOE.setErrorCode(141);
                break;
            }
            case 1006:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = "errors.unit.unable.communicate";
                }
                nmmOE = new NmmCommunicationException(szErrorMsg, dsview);
                break;

            }
            // Every other code, including the 1004 and 1005 thrown by NmmApiInvocationHandler,
            // yields a plain NmmOperationException with no error code set.
            default:
            {
                if (szErrorMsg == null)
                {
                    szErrorMsg = dsview.toString();
                }
                nmmOE = new NmmOperationException(szErrorMsg, dsview);
                break;
            }
        }

        return nmmOE;
    }

}
