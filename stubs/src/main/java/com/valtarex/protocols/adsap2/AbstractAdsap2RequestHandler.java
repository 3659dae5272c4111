/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.AbstractAdsap2RequestHandler (not served
 * by any registry): what an Adsap2Server asks to decide the appliances' requests.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public abstract class AbstractAdsap2RequestHandler
{
    /**
     * @param szRemoteIp the address of the appliance that asks
     * @throws ExceptionRequestFailed when the request cannot be decided (the appliance is refused)
     */
    protected abstract Adsap2AuthorizeReply handleAuthorizeRequest(String szRemoteIp, Adsap2AuthorizeRequest request)
            throws ExceptionRequestFailed;

    Adsap2AuthorizeReply authorize(String szRemoteIp, Adsap2AuthorizeRequest request) throws ExceptionRequestFailed
    {
        return handleAuthorizeRequest(szRemoteIp, request);
    }
}
