package com.valtarex.dsview.external.nmmapi;

/**
 * This interface is an aggregation of all the services that can be 
 * accessed by an external add-on.
 */
public interface DSViewInterface extends DSViewConstantsInterface
{
    /**
     * Retrieves an object that can be used to access the DSView repository.
     *
     * @return the repository service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public RepositoryService getRepositoryService() 
        throws DSViewException;

    /**
     * Retrieves an object that can be used to manipulate notification 
     * registrations.
     *
     * @return the notification service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public NotificationService getNotificationService() 
        throws DSViewException;

    /**
     * Retrieves an object that can be used to access information about
     * or manage the licenses used by the DSView repository.
     *
     * @return the license manager service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public LicenseManagerService getLicenseManagerService() 
        throws DSViewException;

    /**
     * Retrieves an object that can be used to access information about
     * or manage the dialup service in the DSView repository.
     *
     * @return the dialup manager service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public DialupManagerService getDialupManagerService() 
        throws DSViewException;

    /**
     * Retrieves an object that exposes various utility services.
     *
     * @return the utility services interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public UtilityService getUtilityService() 
        throws DSViewException;

    /**
     * Retrieves an object that can be used to establish, terminate or 
     * monitor the status of client sessions by the add-on.
     *
     * @return the client sersion service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public ClientSessionService getClientSessionService() 
        throws DSViewException;

    /**
     * Retrieves an object that can be used to access the email service
     * available in DSView.
     *
     * @return the email service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public EmailService getEmailService() 
        throws DSViewException;

    /**
     * Retrieves an object that can be used to access information about
     * or manage the operation services available in the DSView repository.
     *
     * @return the operation service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public OperationService getOperationService() 
        throws DSViewException;

    /**
     * Retrieves an object that can be used to access various services 
     * related to external client account cached credential usage.
     *
     * @return the cached credential service interface instance.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public CachedCredentialService getCachedCredentialService() 
        throws DSViewException;
    /**
     * Retrieves an object that can be used to access various 
     * information about the availability and functions of several
     * system services.
     *
     * @return the system information object.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public SystemInfo getSystemInfo()
        throws DSViewException;

    /**
     * Retrieves an object that allows add-ons to communication 
     * with various embedded plugins.
     *
     * @return the plugin communications service interface object.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public PluginCommunicationsService getPluginCommunicationsService()
        throws DSViewException;

    /**
     * Retrieves an object that allows add-ons to communicate with UMG service
     *
     * @return the UMG Session Service Interface object.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public UMGSPSessionService getUMGSPSessionService()
        throws DSViewException;
}
