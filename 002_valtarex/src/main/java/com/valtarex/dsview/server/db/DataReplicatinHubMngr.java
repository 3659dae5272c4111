/*
 * Declares the hub-side replication lifecycle: checking whether this node is a hub, creating,
 * starting, stopping and destroying it, and removing one spoke by its GUID.
 */
package com.valtarex.dsview.server.db;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

//handle data replication on a DSView hub
public interface DataReplicatinHubMngr {
    
    public boolean isHub();
      
    public void createHub() throws ExceptionRequestFailed ;
    
    public void startHub(boolean firstTime, boolean asDaemon) throws ExceptionRequestFailed ;
    
    public void stopHub() throws ExceptionRequestFailed ;
    
    public void destroyHub() throws ExceptionRequestFailed ;
    
    public void destroySpoke(String guid) throws ExceptionRequestFailed ;
    
   
}
