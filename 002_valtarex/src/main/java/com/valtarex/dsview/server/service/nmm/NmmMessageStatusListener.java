package com.valtarex.dsview.server.service.nmm;

import java.util.Map;

/**
 * Status listener when message completes.
 *
 */
public interface NmmMessageStatusListener
{
    /**
     * resultType is "avctSuccess" or "avctFailure" from the local consumer; resultMap may be empty
     * or null on failure.
     */
    void notifyOfResult(NmmMessage sentMessage, String resultType, Map resultMap);
}
