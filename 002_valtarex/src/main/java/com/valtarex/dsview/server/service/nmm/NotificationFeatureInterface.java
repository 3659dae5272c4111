package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.DSViewListener;

import java.util.Map;

/**
 * This feature manages the ability of the user interface installer, to distribute a data object to
 * web services.
 * 
 */
public interface NotificationFeatureInterface extends FeatureInterface
{
    /**
     * The feature name of this feature which indicates that data is to be
     * distributed to the web service for consumption.
     */
    public static final String  FEATURE_NAME = "Notification";

    /**
     * Register to be notified that the user interface has data for me for the specific data name.
     * DSViewListener interface.
     * 
     * @param props
     *            The map containing at a minimum the set of criteria specific data object names
     *            (e.g. AssetManagerData and KeyValuePairs) for use with registering for the class
     *            of interest.
     * @param callback
     *            The callback to receive the data.
     */
    public String register(Map props, DSViewListener callback) throws NmmOperationException;

    /**
     * Unregister for updates based on registration id.
     * 
     * @param regId
     *            The registration id.
     */
    public void unregister(String regId) throws NmmOperationException;

    /**
     * For this NMM minion to be notified of data from the user interface.
     * 
     * @param data
     *            The data being distributed to the Nmm minion, the data is distributed by the class
     *            of NmmData.
     * @param callback
     *            The object requesting the distribution of the data. The actual data is only known
     *            to the callback and is not known to Dsview.
     * @throws NmmOperationException
     *             Any error while trying to associate the unique id.
     */
    public void distributeData(Object data, DSViewListener callback) throws NmmOperationException;

}
