package com.valtarex.dsview.server.service.dialup;

import java.util.Date;
import java.util.Vector;

/**
 * Contains the dialup entry.
 */
public class DialupEntry
{
    /**
     * Primary key for this object.
     */
    private String m_Oid = "";

    /**
     * Object reference to the ppp daemon thread.
     */
    private DialupWorker m_DialupThread = null;

    /**
     * Connection status.
     */
    private int m_Status = 0;

    /**
     * Connection types, stored as strings.
     */
    private Vector m_ConnTypes = new Vector(0);

    /**
     * Error code.
     */
    private int m_Error = -1;

    /**
     * StartDateTime.
     */
    private Date m_StartDateTime;

    /**
     * Network availability.
     */
    private boolean m_NetworkAvailable = false;
    
    /**
     * UserName
     */
    private String m_sUserName="";

    /**
     * Constructor with an initial connection type.
     * 
     * @param primaryKey
     * @param m_iStatus
     * @param connType
     */
    public DialupEntry(String primaryKey, int m_iStatus, int connType)
    {
        // Stores the key with no null check, so a null primaryKey replaces the "" default.
        this.m_Oid = primaryKey;
        this.m_Status = m_iStatus;
        // An entry built this way starts with exactly one connection type and no worker.
        // getDialupWorkerObject returns null until setDialupWorkerObject is called.
        addConnectionType(connType);
    }

    /**
     * Constructor.
     * 
     * @param primaryKey
     * @param worker
     * @param m_iStatus
     */
    public DialupEntry(String primaryKey, DialupWorker worker, int m_iStatus)
    {
        // Does not add a connection type. getTotalConnections returns 0 until addConnectionType is
        // called.
        this.m_Oid = primaryKey;
        this.m_DialupThread = worker;
        this.m_Status = m_iStatus;
    }

    /**
     * Gets the dialup entry ID.
     * 
     * @return entry ID
     */
    public String getDialupEntryID()
    {
        return this.m_Oid;
    }

    /**
     * Gets total number of connections.
     * 
     * @return number of connection types
     */
    public int getTotalConnections()
    {
        // Counts stored entries, duplicates included. Adding the same type twice counts as 2.
        return this.m_ConnTypes.size();
    }

    /**
     * Adds connection type.
     */
    public void addConnectionType(int connType)
    {
        // Stores the type as a decimal string, for example 3 becomes "3". Duplicates are kept as
        // separate entries.
        this.m_ConnTypes.add("" + connType);
    }

    /**
     * Removes connection type.
     */
    public void removeConnectionType(int connType)
    {
        // Vector.remove(Object) drops only the first matching string. If the type was added twice,
        // one copy stays. Removing a type that is not present changes nothing.
        this.m_ConnTypes.remove("" + connType);
    }

    /**
     * Gets connection type entry.
     * 
     * @return connection type at the index, or -1 if the index is out of range
     */
    public int getConnectionTypeEntry(int index)
    {
        // Parses the stored string back to an int. -1 is returned for any index outside 0 to
        // size()-1, so callers cannot tell an out-of-range index from a stored type of -1.
        if (index >= 0 && index < m_ConnTypes.size())
            return (new Integer(m_ConnTypes.get(index).toString())).intValue();
        else
            return -1;
    }

    /**
     * Gets entry status.
     * 
     * @return entry status
     */
    public int getEntryStatus()
    {
        return this.m_Status;
    }

    /**
     * Sets entry status.
     * 
     * @param entryStatus
     */
    public void setEntryStatus(int entryStatus)
    {
        this.m_Status = entryStatus;
    }

    /**
     * Gets DialupWorker object.
     * 
     * @return worker object
     */
    public DialupWorker getDialupWorkerObject()
    {
        return this.m_DialupThread;
    }

    /**
     * Sets DialupWorker object.
     * 
     * @param dialupWorker
     */
    public void setDialupWorkerObject(DialupWorker dialupWorker)
    {
        this.m_DialupThread = dialupWorker;
    }

    /**
     * Sets m_Error for this entry.
     * 
     * @param error
     */
    public void setError(int error)
    {
        this.m_Error = error;
    }

    /**
     * Gets m_Error for this entry.
     * 
     * @return error code
     */
    public int getError()
    {

        return this.m_Error;
    }

    /**
     * Sets the m_NetworkAvailable value
     * 
     * @param state
     */
    public void setNetworkAvailable(boolean state)
    {
        this.m_NetworkAvailable = state;
    }

    /**
     * Gets the m_NetworkAvailable value
     * 
     * @return network availability
     */
    public boolean isNetworkAvailable()
    {
        return m_NetworkAvailable;
    }

    /**
     * Sets StartDateTime.
     */
    public void setStartDateTime()
    {
        // Takes the current time when called. Until then getStartDateTime returns null.
        this.m_StartDateTime = new Date();
    }

    /**
     * Gets StartDateTime.
     * 
     * @return start date and time
     */
    public Date getStartDateTime()
    {
        return m_StartDateTime;
    }
    
    /**
     * Gets UserName
     */
    public String getUserName(){
        return m_sUserName;
    }
    
    /**
     * Set UserName
     * @param userName
     */
    public void setUserName(String userName){
        // A null argument is ignored and the previous name stays, so getUserName never returns
        // null.
        if(userName!=null)
            m_sUserName=userName;
    }

}
