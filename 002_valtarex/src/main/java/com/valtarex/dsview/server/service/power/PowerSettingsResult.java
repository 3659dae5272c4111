package com.valtarex.dsview.server.service.power;

/**
 * Holds the delay and lock settings reported for one target, along with an error code.
 */
public class PowerSettingsResult
{

    /**
     * Both delays default to zero rather than null, so toString and callers see 0 when nothing was
     * set.
     */
    private Long m_PowerOnDelayTime = new Long(0);
    private Long m_PowerOffDelayTime = new Long(0);
    private String m_PowerLockState = "";
    private String m_id = "";    
    /**
     * The error id starts at 100 unless a constructor or setErrorId sets another value.
     */
    private int m_errorId = 100;

    public PowerSettingsResult()
    {
        super();

    }

    /**
     * Constructor 
     *
     * @param errorId error code
     */
    public PowerSettingsResult(int errorId)
    {
        super();
        this.setErrorId(errorId);

    }
    /**
     * Constructor takes input from parms and stores them
     * 
     * @param delayOn
     * @param delayOff
     * @param lockState
     */
    public PowerSettingsResult(Long delayOn, Long delayOff, String lockState)
    {
        super();
        // This constructor leaves the id and the error id at their defaults.
        setPowerOnDelayTime(delayOn);
        setPowerOffDelayTime(delayOff);
        setPowerLockState(lockState);

    }

    public Long getPowerOnDelayTime()
    {
        return m_PowerOnDelayTime;
    }

    public Long getPowerOffDelayTime()
    {
        return m_PowerOffDelayTime;
    }

    public String getPowerLockState()
    {
        return m_PowerLockState;
    }

    public void setPowerOnDelayTime(Long msec)
    {
        m_PowerOnDelayTime = msec;
    }

    public void setPowerOffDelayTime(Long msec)
    {
        m_PowerOffDelayTime = msec;
    }

    public void setPowerLockState(String lockState)
    {
        m_PowerLockState = lockState;
    }

    /**
     * Set ID
     * 
     * @param id
     */
    public void setId(String id)
    {
        m_id = id;
    }

    /**
     * Get ID
     * 
     * @return id
     */
    public String getId()
    {
        return m_id;
    }
    /**
     * get the error result
     *
     * @return the error result id
     */
    public int getErrorId()
    {
        return m_errorId;
    }
    /**
     * set the error result
     *
     * @param errorId error id
     */
    public void setErrorId(int errorId)
    {
        this.m_errorId = errorId;
    }
    /**
     * Override toString method
     */
    public String toString()
    {
        // The id is not part of this string.
        return ("PowerOnDelay=" + m_PowerOnDelayTime + "   PowerOffDelay=" + m_PowerOffDelayTime + "   PowerLockState=" + m_PowerLockState + "   Error Id="+ m_errorId);
    }

}
