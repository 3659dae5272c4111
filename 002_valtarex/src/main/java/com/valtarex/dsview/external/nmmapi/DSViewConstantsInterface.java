package com.valtarex.dsview.external.nmmapi;

/**
 * The constants interface of the plug-in API, shared by the server and its plug-ins. The classes of
 * both sides that implement it only mark themselves as users of the API: none of them reads a
 * constant through it, so it declares none.
 */
public interface DSViewConstantsInterface
{
}
