package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This interface allows a NMM to handle a Web request from DSView.
 * If the DSView's user chooses the "NMM Configuration" task to edit NMM
 * configuration in DSView, this function will be called
 * with the chosen NMM device, so the implementation of NMM in DSView can be shown on edit NMM dialog.
 */
public interface WebRequestInterface
{
    /**
     * @param deviceMap the Map including the DSView's internal Oid(identifier) associated with NMM named with "deviceOid"
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public void webRequest(Map deviceMap) throws DSViewException;
}
