/*
 * Declares the dialup feature an add-on hands out through NmmAddOnInterface. It covers modem
 * session teardown, dial completion, dialback number changes and a network check.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface DialupManagementInterface extends NmmAddOnFeatureInterface
{
    public void disconnectModemSession(Map status, Map session, Map options) throws DSViewException;

    public void dialRequestComplete(Map status, Map session, Map options) throws DSViewException;

    /**
     * Takes its options as a List, unlike the map-based calls beside it.
     */
    public void dialbackNumberChanged(Map status, List options) throws DSViewException;

    public boolean isNetworkUp(Map status) throws DSViewException;
}
