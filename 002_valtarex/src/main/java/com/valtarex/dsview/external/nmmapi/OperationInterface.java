/*
 * Declares the operation feature an add-on hands out through NmmAddOnInterface. It offers a check
 * by type, a check against an element's status, and two ways to run an operation.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface OperationInterface extends NmmAddOnFeatureInterface
{
    public boolean isOperationSupported(String type) throws DSViewException;

    public boolean isOperationSupportedByElement(String type, Map status) 
        throws DSViewException;

    public void performOperation(Map status, Map session, String type) 
        throws DSViewException;

    /**
     * Unlike performOperation, this variant takes options and returns a result map.
     */
    public Map performOperationWithStatus(Map status, Map session, 
                                          Map options, String type) 
        throws DSViewException;
}
