/*
 * Declares the ConfigFile feature, which retrieves and restores a unit's user database,
 * configuration or template configuration file using a temporary directory, and reports per unit
 * which of these tools the unit supports.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;

import java.io.InputStream;

public interface
    ConfigFileFeatureInterface
        extends FeatureInterface
{
    /**
     * The file types are distinct single-bit values passed as fileType.
     */
    final static int USER_DATABASE = 0x02;
    final static int CONFIGURATION = 0x01;
    final static int TEMPLATE_CONFIGURATION = 0x04;

    final static String FEATURE_NAME = "ConfigFile";

    public long retrieveFile( Unit unit,
                              int fileType,
                              String tempDir )
        throws
            NmmOperationException;

    /**
     * Restores from an in-memory byte array; the overload below takes the same file from an
     * InputStream instead.
     */
    public boolean restoreFile( Unit unit,
                                byte[] data,
                                int fileType,
                                String tempDir )
        throws
            NmmOperationException;

    public boolean restoreFile( Unit unit,
                                InputStream stream,
                                int fileType,
                                String tempDir )
        throws
            NmmOperationException;

    /**
     * Each of these checks reports whether the unit supports one file type's tool.
     */
    public boolean isUserDBToolSupport( Unit unit )
        throws
            NmmOperationException;

    public boolean isConfigurationToolSupport( Unit unit )
        throws
            NmmOperationException;

    public boolean isConfigurationTemplateToolSupport( Unit unit )
        throws
            NmmOperationException;
}
