/*
 * Lets add-ons list the operations available for a status and options, and execute one from
 * session and options maps.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface OperationService
{
    public List getOperationList(Map status, Map options) 
        throws DSViewException;

    public Map executeOperation(Map session, Map options) 
        throws DSViewException;
}
