/*
 * Declares the spoke-side replication lifecycle: creating a spoke aimed at a primary address and
 * port, starting, stopping and destroying it, syncing, and adding preconfigured scheduled tasks.
 */
package com.valtarex.dsview.server.db;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;
import java.sql.SQLException;

//handle data replication on a DSView Spoke
public interface DataReplicatinSpokeMngr {
    
    public boolean isSpoke();
        
    public boolean createSpoke(String primaryIp, int port) throws ExceptionRequestFailed  ;
   
    public void startSpoke() throws ExceptionRequestFailed ;
    
    public void stopSpoke() throws ExceptionRequestFailed ;
    
    public void destroySpoke() throws ExceptionRequestFailed ;
    
    public void sync(boolean bSnapshot) throws ExceptionRequestFailed ;
    
    /**
     * Works on the caller's connection and throws SQLException instead of ExceptionRequestFailed.
     */
    public void createPreConfiguredScheduledTask(Connection conn)
            throws SQLException;
    
}
