package com.valtarex.dsview.server.util.operations;

import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import java.util.Map;

/**
 * Contract for one executable unit operation: check whether it is supported, run it with its
 * attributes, and log the event.
 */
public interface OperationsInterface
{ 

    /**
     * <p>Determines if the operation can be executed</p> 
     */
    
    boolean isSupported();
 
    /** <p>Executes the operation</p>
     * 
     * @param operationInfo - attributes for operation
     * 
     * @return Map - result data of the operation
     */
  
    Map executeOperation(Object operationInfo) throws NmmOperationException;
    
    /**
     * <p>gets the data of this operation</p>
     */
    
    Map getData();
    
    /**
     * <p>logs the event</p>
     */
    
    void logEvent();
}
