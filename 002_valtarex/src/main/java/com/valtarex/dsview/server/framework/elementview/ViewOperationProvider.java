package com.valtarex.dsview.server.framework.elementview;

import java.util.Map;

/**
 * Provides ElementViewOperation services for the given View.
 */
public interface ViewOperationProvider
{
    /**
     * Returns the action path for the named operation; OperationTag treats null or blank as none.
     */
    public String getOperationActionPath( String szOperation );

    /**
     * Returns the operations associated with the View.
     */
    Map getOperations();

    /**
     * Returns the operations available to a given request.
     */
    Map getAvailableOperations();
}
