package com.valtarex.dsview.server.service.nmm;

import java.util.List;

/**
 * Implementations allow for accessing the basic data from this nmm.
 */
public interface NmmIdentityFeatureInterface extends FeatureInterface
{
    /**
     * String name for this interface.
     */
    public static final String FEATURE_NAME = "NmmIdentity";

    /**
     * This is the version of the nmm.
     *
     * @return The vesion, never null.
     */
    public String getVersion() throws NmmOperationException;


    /**
     * This is the unique id of the nmm.
     *
     * @return The id, never null.
     */
    public String getId() throws NmmOperationException;

    /**
     * This is the domain name of the nmm.
     *
     * @return The domain name.
     */
    public String getDomainName() throws NmmOperationException;
    
    /**
     * This is the unique id of the nmm.
     *
     * @return The id, never null.
     */
    public String getUniqueId() throws NmmOperationException;


    /**
     * The name of the nmm.
     *
     * @return The nmm name.
     */
    public String getName() throws NmmOperationException;


    /**
     * A description of the nmm.
     *
     * @return The description.
     */
    public String getDescription() throws NmmOperationException;


    /**
     * The name of the vendor.
     *
     * @return The name of the vendor, never null.
     */
    public String getVendorName() throws NmmOperationException;


    /**
     * This is the priority level of the nmm.
     *
     * @return A non-negative integer level.
     */
    public int getPriorityLevel() throws NmmOperationException;


    /**
     * This is the license id of the nmm.
     *
     * @return A non-negative integer id.
     */
    public int getLicenseId() throws NmmOperationException;


    /**
     * This is the name of the java class that implements the main functionality.
     *
     * @return The class name, never null.
     */
    public String getImplementationName() throws NmmOperationException;

    /**
     * This is the list of locales supported by this Nmm. The list is never
     * null but can be empty. If empty, then an application should assume that
     * the Nmm supports the same locales as the application.
     */
    public List getLocales() throws NmmOperationException;

    /**
     * The display name for the locales supported by this Nmm.
     */
    public String getLocalesDisplayName() throws NmmOperationException;

    /**
     * This is the indication of whether this Nmm is allowed to have access to the Credential Cache.
     * 
     * @return true, if this Nmm can access to the Credential Cache
     * 
     */
    public boolean isAllowedAccessToCredentialCache();
}
