package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Reads version, MAC and reboot state from source and target info maps.
 */
public interface InformationFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Information";

    /*
     * returns a Map with the version information of the controller
     */
    public Map getVersionInformation(Map infosource, Map infotarget)
            throws NmmOperationException;

    /**
     * returns the controller's MAC address as String
     * Returns null if no MAC address was found.
     */
    public String getMacAddress(Map infosource, Map infotarget)
            throws NmmOperationException;

    /*
     * returns true if the controller needs a reboot
     */
    public boolean isRebootRequired(Map infosource, Map infotarget)
            throws NmmOperationException;

}
