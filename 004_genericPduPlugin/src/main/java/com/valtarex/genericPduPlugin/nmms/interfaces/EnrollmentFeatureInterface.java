/*
 * Declares enrolling and de-enrolling a controller unit, with enroll taking a data map.
 * getOperation and getOperationProperties look up, by a secure-mode string, an
 * EnrollmentOperationInterface handler and its default properties.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;
import java.util.Properties;

public interface EnrollmentFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "Enrollment";

    /**
     * Here secureMode is an int, while getOperation and getOperationProperties take it as a
     * String.
     */
    public boolean isConfigurationAvailable(String code, int secureMode)
    throws NmmOperationException;
    
    public void enroll(Unit controller, Map data)
            throws NmmOperationException;

    public void deenroll(Unit controller)
            throws NmmOperationException;


    public EnrollmentOperationInterface getOperation(String secureMode);
    
    public Properties getOperationProperties(String secureMode);

}
