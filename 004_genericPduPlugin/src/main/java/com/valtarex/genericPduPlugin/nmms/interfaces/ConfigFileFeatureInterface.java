/*
 * Declares backup and restore of a controller's files. retrieveFile reads one file type as bytes,
 * and restoreFile writes one back, reporting success as a boolean. The three is...ToolSupport
 * queries tell callers whether each file type is handled for a given unit.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.io.InputStream;

public interface ConfigFileFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "ConfigFile";

    /**
     * These are the file type codes passed as file_type; the values 1, 2 and 4 each occupy a
     * separate bit.
     */
    int CONFIGURATION = 1;
    int USER_DATABASE = 2;
    int TEMPLATE_CONFIGURATION = 4;

    byte[] retrieveFile(Unit controller, int file_type)
            throws NmmOperationException;

    boolean restoreFile(Unit controller, byte[] contents, int file_type)
            throws NmmOperationException;

    /**
     * Overload of restoreFile that takes the contents as a stream rather than a byte array held in
     * memory.
     */
    boolean restoreFile(Unit controller, InputStream contents, int file_type)
            throws NmmOperationException;

    public boolean isUserDBToolSupport(Unit controller)
            throws NmmOperationException;

    public boolean isConfigurationToolSupport(Unit controller)
            throws NmmOperationException;

    public boolean isConfigurationTemplateToolSupport(Unit controller)
             throws NmmOperationException;
             
}
