package com.valtarex.dsview.external.nmmapi;

/**
 * This service is used for accessing the data in DSView repository. It is basically 
 * a lower level interface than the other DSView Device Interfaces which are 
 * more related to operations.
 */
public interface RepositoryService extends DSViewDatabaseInterface
{
    // add methods to this interface as needed
}
