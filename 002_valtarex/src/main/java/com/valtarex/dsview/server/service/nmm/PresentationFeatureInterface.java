/*
 * Declares the presentation contract. It builds a navigation tree for a path between a source and
 * target unit over a ConnectionPath. It also creates a DeckExecutor from a command plus the
 * caller's user agent, IP address, request parameters and secure flag.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;

import java.util.List;
import java.util.Map;

public interface PresentationFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Presentation";

    public List getNavTree(String path, Unit sourceUnit, Unit targetUnit, ConnectionPath cp) throws NmmOperationException;
    public DeckExecutor getDeckExecutor(Unit unit, Unit targetUnit,
                                        ConnectionPath cp, List list, String cmd,
                                        String userAgent, String userIpAddr,
                                        Map reqParams, boolean isSecure) throws NmmOperationException;
}
