/*
 * Holds one session's fields, each with a default until a setter replaces it. Numeric fields start
 * at NOT_APPLICABLE and object fields at null or an empty or "unknown" text. Connectors accumulate
 * in the order addConnector is called. toString is the only method that reads several fields at
 * once, joining them into a single line for logging.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.lib.net.IpAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An active session on a unit as read from the unit's session table: who holds it, over which
 * port and channel, and the connectors it runs through.
 */
public class Session
{
    /**
     * Marks an unset session index, control unit OID or preemption level. Only getPreemptionLevel
     * tests for it, so a level actually set to -1 also reads as unset.
     */
    public static final int NOT_APPLICABLE = -1;

    private String m_szId = "";
    /**
     * The int marker widens to a long here, so an unset OID reads as -1L.
     */
    private long m_lControlUnitOid = NOT_APPLICABLE;
    private int m_nSessionIndex = NOT_APPLICABLE;
    private String m_szSessionType = "unknown";
    private String m_szUserName = "";
    private String m_szTargetName = "";
    private int m_nPreemptionLevel = NOT_APPLICABLE;
    /**
     * These fields stay null until set, and toString prints them as "null". The connection path is
     * the exception: toString shows "No Connection Path" for it instead.
     */
    private IpAddress m_remoteIpAddress = null;
    private long m_lStartTime = 0;
    private String m_szMode = null;
    private Integer m_nPort = null;
    private String m_szOwner = null;
    private Integer m_nSwitchChannel = null;
    private ConnectionPath m_connectionPath = null;
    /**
     * The list is raw, so it does not enforce its element type. Only addConnector fills it, and
     * toString casts every element to Connector.
     */
    private List m_connectorList = new ArrayList();

    public String getId()
    {
        return m_szId;
    }

    public void setId(String szId)
    {
        m_szId = szId;
    }

    public long getControlUnitOid()
    {
        return m_lControlUnitOid;
    }

    public void setControlUnitOid(long lControlUnitOid)
    {
        m_lControlUnitOid = lControlUnitOid;
    }

    public int getSessionIndex()
    {
        return m_nSessionIndex;
    }

    public void setSessionIndex(int nSessionIndex)
    {
        m_nSessionIndex = nSessionIndex;
    }

    public String getSessionType()
    {
        return m_szSessionType;
    }

    public void setSessionType(String szSessionType)
    {
        m_szSessionType = szSessionType;
    }

    public String getUserName()
    {
        return m_szUserName;
    }

    public void setUserName(String szUserName)
    {
        m_szUserName = szUserName;
    }

    public long getStartTime()
    {
        return m_lStartTime;
    }

    public void setStartTime(long lStartTime)
    {
        m_lStartTime = lStartTime;
    }

    public IpAddress getIpAddress()
    {
        return m_remoteIpAddress;
    }

    public void setIpAddress(IpAddress remoteIpAddress)
    {
        m_remoteIpAddress = remoteIpAddress;
    }

    public String getTargetName()
    {
        return m_szTargetName;
    }

    public void setTargetName(String szTargetName)
    {
        m_szTargetName = szTargetName;
    }

    /**
     * Returns the preemption level, or an empty string if none was set.
     */
    public String getPreemptionLevel()
    {
        // A level of 3 gives "3", while the -1 marker gives "". Callers therefore get a String
        // rather than an int and cannot tell an unset level from one set to -1.
        if (m_nPreemptionLevel == NOT_APPLICABLE)
            return "";
        return String.valueOf(m_nPreemptionLevel);
    }

    public void setPreemptionLevel(int nPreemptionLevel)
    {
        m_nPreemptionLevel = nPreemptionLevel;
    }

    public String getMode()
    {
        return m_szMode;
    }

    public void setMode(String szMode)
    {
        m_szMode = szMode;
    }

    public Integer getPort()
    {
        return m_nPort;
    }

    public void setPort(Integer nPort)
    {
        m_nPort = nPort;
    }

    public String getOwner()
    {
        return m_szOwner;
    }

    public void setOwner(String szOwner)
    {
        m_szOwner = szOwner;
    }

    public Integer getSwitchChannel()
    {
        return m_nSwitchChannel;
    }

    public void setSwitchChannel(Integer nSwitchChannel)
    {
        m_nSwitchChannel = nSwitchChannel;
    }

    public ConnectionPath getConnectionPath()
    {
        return m_connectionPath;
    }

    public void setConnectionPath(ConnectionPath connectionPath)
    {
        m_connectionPath = connectionPath;
    }

    public void addConnector(Connector connector)
    {
        m_connectorList.add(connector);
    }

    public List getConnectors()
    {
        // Returns the session's own list rather than a copy. Anything a caller adds to or removes
        // from it changes this session and its toString output.
        return m_connectorList;
    }

    @Override
    public String toString()
    {
        // Each connector is appended as "{type,id}" with no separator between entries. For
        // example, two connectors give "Connectors[{t1,1}{t2,2}]", and an empty list gives
        // "Connectors[]".
        StringBuilder sbConnectors = new StringBuilder("Connectors[");
        Iterator iter = m_connectorList.iterator();
        while (iter.hasNext())
        {
            Connector connector = (Connector) iter.next();
            sbConnectors.append("{").append(connector.getType()).append(",").append(connector.getId()).append("}");
        }
        sbConnectors.append("]");

        // Reads most fields through their getters, so the preemption level shows as empty brackets
        // when unset. The start time is printed as the raw long stored in the field.
        return "Session:" + "Session Index[" + getSessionIndex() + "]" + " SessionType["
            + getSessionType() + "]" + " ControlUnitId[" + getControlUnitOid() + "]"
            + " UserName[" + getUserName() + "]" + " Owner[" + getOwner() + "]"
            + " TargetName[" + getTargetName() + "]" + " Mode[" + getMode() + "]"
            + " PremptionLevel[" + getPreemptionLevel() + "]" + " RemoteIpAddress["
            + getIpAddress() + "]" + " StartTime[" + m_lStartTime + "]" + " Port[" + getPort() + "]"
            + " SwitchChannel[" + getSwitchChannel() + "] " + sbConnectors
            + " ConnectionPath[" + (m_connectionPath == null ? "No Connection Path" : m_connectionPath.toString()) + "]";
    }
}
