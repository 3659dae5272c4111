package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class contains the smallest type of information necessary for representing an active
 * session.
 */
public class Session
{
    private static final String TRACE_CONTEXT = "Session";

    // XXX:Should define a super class or superclass like constants
    // XXX:that this and subclasses can use.
    public static final int NOT_APPLICABLE = -1;

    public static final int LOGGING_NOTNEEDED = 0;

    public static final int LOGGING_NEEDED = 1;

    public static final int LOGGING_DONE = 2;

    public static final int MATCH_NONE = 0;

    public static final int MATCH_CONNECTION = 1;

    public static final int MATCH_CONN_USER = 2;

    public static final int MATCH_EXACT = 3;

    public static final String SESSION_TYPE_FIELD_ID = "type";

    public static final String CONTROL_UNIT_FIELD_ID = "controlunitoid";

    public static final String USER_NAME_FIELD_ID = "username";

    public static final String TERM_USER_NAME_FIELD_ID = "termusername";

    public static final String TERM_REASON_FIELD_ID = "terminatereason";

    public static final String IS_PREEMPTED_FIELD_ID = "ispreempted";

    public static final String IS_TERMINATED_FIELD_ID = "isterminated";

    public static final String TARGET_NAME_FIELD_ID = "targetname";

    public static final String MODE_FIELD_ID = "mode";

    public static final String OWNER_FIELD_ID = "owner";

    public static final String PREEMPTION_LVL_FIELD_ID = "preemptionlevel";

    public static final String START_TIME_FIELD_ID = "starttime";

    public static final String END_TIME_FIELD_ID = "endtime";

    public static final String IPADDR_FIELD_ID = "ipaddress";

    public static final String SESSION_INDEX_FIELD_ID = "sessionindex";

    public static final String SERIAL_NUM_FIELD_ID = "serialnum";

    public static final String CONNECTORS_FIELD_ID = "connectors";

    public static final String CONNECTOR_FIELD_ID = "connector";

    public static final String LOG_START_NEEDED_FIELD_ID = "logstart";

    public static final String LOG_END_NEEDED_FIELD_ID = "logend";
    
    public static final String BASE_ID_FIELD_ID = "baseid";
    public static final String FULL_ID_FIELD_ID = "fullid";
    
    private String m_szId = "";
    private String m_szControlUnitNameDisplay = null;
    private String m_szTargetNameDisplay = null;
    private String m_szConnPathDisplay = null;
    private ConnectionPath m_connectionPath = null;

    private int m_nActiveSessions = NOT_APPLICABLE;

    private long m_lControlUnitOid = NOT_APPLICABLE;

    private int m_nSessionIndex = NOT_APPLICABLE;

    private String m_szSessionType = "unknown";

    private String m_szUserName = "";

    private String m_szTerminatingUserName = "";

    private String m_szTargetName = "";

    private int m_nPreemptionLevel = NOT_APPLICABLE;

    private IpAddress m_remoteIpAddress = null;

    private long m_lStartTime = NOT_APPLICABLE;

    private long m_lEndTime = NOT_APPLICABLE;

    private String m_szMode = "";

    private String m_szOwner = "";

    private Integer m_nPort = null;

    private boolean m_canDisconnect = true;

    private Integer m_nSwitchChannel = null;

    private Long m_lUnitOid = null;
    
    private String m_szCertSerialNumber = "";

    private boolean m_bPreempted = false;

    private boolean m_bTerminated = false;

    private String m_szTerminateReason = "";

    private int m_nStartLogStatus = LOGGING_NOTNEEDED;
    
    private int m_nEndLogStatus = LOGGING_NOTNEEDED;
    
    private List m_connectorList = new ArrayList();

    private String m_szConnPathId = "";

    
    public Session()
    {
        
    }
    
    /**
     * Constructs a new session from a status object
     * 
     * @param szKey Key identifying the session
     * @param status @see Status
     */
    public Session(String szKey, Status status)
    {
        setId(szKey);

        setSessionType( status.get(SESSION_TYPE_FIELD_ID, ""));
        // A missing control unit field parses the default "-1", which equals NOT_APPLICABLE.
        setControlUnitOid(Long.parseLong(status.get(CONTROL_UNIT_FIELD_ID, String.valueOf(-1L))));
        setUserName(status.get(USER_NAME_FIELD_ID, ""));
        setTerminatingUserName(status.get(TERM_USER_NAME_FIELD_ID, ""));
        setTerminateReason(status.get(TERM_REASON_FIELD_ID, ""));
        setTargetName(status.get(TARGET_NAME_FIELD_ID, ""));
        setMode(status.get(MODE_FIELD_ID,""));
        setOwner(status.get(OWNER_FIELD_ID, ""));
        
        // Numeric fields are parsed only when present; a present but non-numeric value throws
        // NumberFormatException from this constructor.
        if (status.get(PREEMPTION_LVL_FIELD_ID) != null)
        {
            setPreemptionLevel(Integer.parseInt(status.get(PREEMPTION_LVL_FIELD_ID)));
        }
        
        if (status.get(START_TIME_FIELD_ID) != null)
        {
            setStartTime(Long.parseLong(status.get(START_TIME_FIELD_ID)));
        }
        
        if (status.get(END_TIME_FIELD_ID) != null)
        {
            setEndTime(Long.parseLong(status.get(END_TIME_FIELD_ID)));
        }
        
        if (status.get(IS_PREEMPTED_FIELD_ID) != null)
            setPreempted(new Boolean(status.get(IS_PREEMPTED_FIELD_ID)));

        if (status.get(IS_TERMINATED_FIELD_ID) != null)
            setTerminated(new Boolean(status.get(IS_TERMINATED_FIELD_ID)));

        if (status.get(IPADDR_FIELD_ID) != null)
        {
            try
            {
                String ip = status.get(IPADDR_FIELD_ID);
                // An address stored as "host/addr" keeps only the part after the first '/'; a
                // value without '/' is used whole.
                String[] ipAddresses = ip.split("/");
               
                if (ipAddresses.length > 1)
                {
                    setIpAddress(new IpAddress(ipAddresses[1]));
                }
                else
                {
                    setIpAddress(new IpAddress(ipAddresses[0]));
                }
            }
            catch (ExceptionInvalidArgument eiaException)
            {
                // A bad address is logged and left null instead of failing the whole session.
                eiaException.printStackTrace();
                Trace.logError(TRACE_CONTEXT, "Unable to create IP Address");
                setIpAddress(null);
            }
        }
        
        if (status.get(SESSION_INDEX_FIELD_ID) != null)
        {
            setSessionIndex(Integer.parseInt(status.get(SESSION_INDEX_FIELD_ID)));
        }
        setCertSerialNumber(status.get(SERIAL_NUM_FIELD_ID,""));

        // Process all the connectors in the session
        int nConnectors = Integer.parseInt(status.get(CONNECTORS_FIELD_ID, "0"));
        // Connectors are read as connector0, connector1, and so on; the first gap stops the loop,
        // so later connectors are dropped.
        for (int i = 0; i < nConnectors; i++)
        {
            String szConnector = status.get(CONNECTOR_FIELD_ID + i, null);
            if (szConnector == null)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to find connector " + i);
                break;
            }

            addConnector(new Connector(szConnector));
        }

        // Missing log fields default to LOGGING_NOTNEEDED. These go through the setters, so they
        // cannot turn a DONE state back to NEEDED, but they start from NOTNEEDED here anyway.
        setStartLogStatus(Integer.parseInt(status.get(LOG_START_NEEDED_FIELD_ID, String.valueOf(LOGGING_NOTNEEDED))));
        setEndLogStatus(Integer.parseInt(status.get(LOG_END_NEEDED_FIELD_ID, String.valueOf(LOGGING_NOTNEEDED))));
    }

    /**
     * Constructs a new Session from an ID that must have previously been created.
     * The ID is used to construct enough information to populate a new instance,
     * but a full Session is not deserialized here.
     * 
     * @param szLookupId The lookup id from which to populate the session
     * 
     * @throws ExceptionConstructorFailed
     */
    public Session(String szLookupId) throws ExceptionConstructorFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "Creating session with lookup[" + szLookupId + "]");
        // The id is everything before the first '#'; a '#' inside the id itself would split the
        // string in the wrong place.
        int nSepIndex = szLookupId.indexOf('#');
        if (nSepIndex <= -1)
        {
            throw new ExceptionConstructorFailed("Missing component separator");
        }

        String szId = szLookupId.substring(0, nSepIndex);
        String szLookup = szLookupId.substring(nSepIndex + 1);

        setId(szId);

        //now process the lookup part.
        try
        {
            // Fields are read in the order getLookupId writes them: control unit oid, connector
            // count, connectors, user name, session index, serial number. Too few tokens throws,
            // and that is reported as a constructor failure.
            StringTokenizer st = new StringTokenizer(szLookup, ".");

            // Get the control unit id and the number of connectors
            setControlUnitOid(Long.parseLong(st.nextToken()));

            int nConnectors = Integer.parseInt(st.nextToken());

            for (int i = 0; i < nConnectors; i++)
            {
                addConnector(new Connector(unescapeLookupIdText(st.nextToken())));
            }

            // Finally get the information used to lookup sessions
            // with a blank in case there is nothing in the field.
            setUserName( unescapeLookupIdText(st.nextToken()).trim());
            // The index token carries a trailing blank from getLookupId, so it is trimmed before
            // parsing.
            setSessionIndex( Integer.parseInt( st.nextToken().trim()));
            setCertSerialNumber(unescapeLookupIdText(st.nextToken()).trim());
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Problem parsing lookup", e);
            throw new ExceptionConstructorFailed("Unable to parse lookup string", e);
        }
    }

    /**
     * Serializes information about this session so that it can be re-created 
     * later.  Note that a lot of information is lost with this method, so when
     * re-creating a session from a lookup some information will be blank and must
     * be filled in.
     * @see Session
     * @see Session#Session(String)
     * 
     * @return a URL-encoded lookup string that represents this session,
     *         formatted as {id}#{controlunitoid}.{connector count}.{connectors}.{username}.{sessionindex}.{serialnum}.
     */
    public String getLookupId()
    {
        StringBuffer sb = new StringBuffer();

        // First item is the id.
        sb.append(getId());
        sb.append("#");

        sb.append(getControlUnitOid());
        sb.append(".");

        sb.append(m_connectorList.size());
        sb.append(".");
        for (int i = 0; i < m_connectorList.size(); i++)
        {
            Connector connector = (Connector) m_connectorList.get(i);
            sb.append(escapeLookupIdText(connector.toString()));
            sb.append(".");
        }

        // A trailing blank is appended so that an empty field still yields a token;
        // StringTokenizer skips empty tokens, and the parse would otherwise shift fields. The
        // reader trims it off again.
        sb.append(escapeLookupIdText(getUserName() + " "));
        sb.append(".");
        // The session index gets the same trailing blank; an unset index is written as "-1 " and
        // read back as -1.
        sb.append(getSessionIndex() + " ");
        sb.append(".");
        sb.append(escapeLookupIdText(getCertSerialNumber() + " "));
        sb.append(".");

        String szLookup = sb.toString();
        
        try
        {
            // The whole string, including '#' and '.', is URL-encoded. The constructor taking a
            // lookup id does not decode it, so the caller must decode it before passing it back.
            return URLEncoder.encode(szLookup, "UTF-8");
        }
        catch (UnsupportedEncodingException ueException)
        {
            // UTF-8 is always supported, so this fallback returns the raw string only in theory.
            return szLookup;
        }
    }

    private String escapeLookupIdText(String szText)
    {
        if (szText == null)
        {
            return "";
        }
        
        StringBuffer sb = new StringBuffer(szText.length());
        for (int nIdx = 0; nIdx < szText.length(); nIdx++)
        {
            char ch = szText.charAt(nIdx);
            switch (ch)
            {
                // '.' is the field separator in lookup ids, so it is escaped inside field text;
                // '&' is escaped too, so that a literal "&p;" in the text survives the round trip.
                case '.':
                {
                    sb.append("&p;");
                    break;
                }
                case '&':
                {
                    sb.append("&amp;");
                    break;
                }
                default:
                    sb.append(ch);
            }
        }

        return sb.toString();
    }

    private String unescapeLookupIdText(String szText)
    {
        if (szText == null)
        {
            return "";
        }
        
        // "&p;" is decoded before "&amp;". Decoding "&amp;" first would turn an escaped "&p;"
        // (written as "&amp;p;") into a '.' by mistake.
        szText = szText.replaceAll("&p;", ".");
        szText = szText.replaceAll("&amp;", "&");
        
        return szText;
    }
    
    /**
     * Retrieve the unique ID used to identify this record
     * 
     * @return ID String assosciated with this session
     */
    public String getId()
    {
        return m_szId;
    }

    public void setDisconnectEnable(boolean canDisconnect)
    {
       m_canDisconnect = canDisconnect;
    }
    
    public boolean getDisconnectEnable()
    {
       return m_canDisconnect;
    }
    
    /**
     * Get the starting portion of an id that can be used to compare two devices
     * 
     * @return A string used to identify what connectors are involved.
     */
    protected String getBaseId()
    {
        String szBaseId = String.valueOf(getControlUnitOid());
        String szConnector = null;
        if (m_connectorList != null)
        {
            Iterator iter = m_connectorList.iterator();
            while (iter.hasNext())
            {
                Connector connector = (Connector)iter.next();
                if (szConnector == null)
                {
                    szConnector = ""; 
                }
                else
                {
                    szConnector = szConnector + ".";
                }
                szConnector = szConnector + connector.toString(); 
            }
        }
        if (szConnector != null)
        {
            szBaseId = szBaseId + "." + szConnector;
        }

        return szBaseId;
    }

    /**
     * Get a string that uniquely identifies a session.  This should represent
     * the entire set of values that uniquely identify a session.  This is not
     * necessarily the value given while constructing the object.
     * 
     * @return A string that uniquely identifies a session. 
     */
    protected String getFullId()
    {
        String szFullId = getBaseId();
        
        //Similar logic as in the identifier
        if (getOwner() == null)
        {
            szFullId = szFullId + ".";
        }
        else
        {
            szFullId = szFullId + "." + getOwner();
        }
        
        if (getSessionIndex() != NOT_APPLICABLE)
        {
            szFullId = szFullId + "." + String.valueOf(getSessionIndex());
        }
        else
        {
            if (getCertSerialNumber() == null)
            {
                szFullId = szFullId + ".";
            }
            else
            {
                szFullId = szFullId + "." + getCertSerialNumber();
            }
        }
        return szFullId;
    }

    /**
     * Set the unique identifier used to identify this record
     * 
     * @param szId ID to use
     */
    public void setId(String szId)
    {
        m_szId = szId;
    }
    
    /**
     * Get information about this session that will be displayed to a normal user.  This includes
     * various strings that might be displayed in a report table.
     */
    protected void determineDisplayProperties()
    {
        try
        {
            ConnectionPath connectionPath = getConnectionPath();
            if (connectionPath != null)
            {
               	// The display path is computed once here and used ahead of the path built from
               	// connectors in getConnPathDisplay.
               	m_szConnPathDisplay = connectionPath.getDisplayString(3);
               	m_szControlUnitNameDisplay = connectionPath.getUserSideUnit().getName();
               	Unit targetSideUnit = connectionPath.getTargetSideUnit();
               	if (targetSideUnit != null)
               	{
               	    m_szTargetNameDisplay = connectionPath.getTargetSideUnit().getName();
               	}
               	else
               	{
               	    m_szTargetNameDisplay = null;
                    // With no target-side unit, the target shown is the raw target name, because
                    // m_szTargetNameDisplay was just cleared.
                    ResourceBundle rb = DSViewI18n.getResourceBundle();
                    String szUnitToPort = rb.getString("connectionPath.unitToPort");
                    m_szConnPathDisplay = m_szConnPathDisplay + szUnitToPort + getTargetNameDisplay();
               	}
            }
            else
            {
                //Can't find the path, check display name
                Unit controlUnit = Unit.find(getControlUnitOid());
                if (controlUnit != null)
                {
                    m_szControlUnitNameDisplay = controlUnit.getName();
                }
                else
                {
                    m_szControlUnitNameDisplay = null;
                }
                m_szConnPathDisplay = null;
                m_szTargetNameDisplay = null;
            }
        }
        catch (SQLException sqlException)
        {
            // On a database error the display fields keep their earlier values, which may be null;
            // the getters then fall back.
            Trace.logError(TRACE_CONTEXT, "Unable to get display info for session", sqlException);
        }
    }
    
    /**
     * Get the name of the control unit that owns or initiated this sesion.
     * 
     * @return The name of the control unit
     */
    public String getControlUnitNameDisplay()
    {
        if (m_szControlUnitNameDisplay != null)
        {
            return m_szControlUnitNameDisplay;
        }

        // Didn't have a display name, return an empty string.
        return "";
    }
    
    public String getTargetNameDisplay()
    {
        if (m_szTargetNameDisplay != null)
        {
            return m_szTargetNameDisplay;
        }
        
        return getTargetName(); 
    }
    
    public String getConnPathDisplay()
    {
        if (m_szConnPathDisplay != null)
        {
            return m_szConnPathDisplay;
        }
        
        return buildPathFromConnectors();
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
    
    public String getSessionTypeDisplay()
    {
        String szType = getSessionType();
        
        if (szType != null)
        {
            // The display string returned by this call is discarded, so the raw session type is
            // what gets returned.
            TypeUtil.getSessionTypeDisplayString(szType, false);
        }
        else
        {
            //TODO The display should always be something other than blank.
            szType = "";
        }

        return szType;
    }

    public void setSessionType(String szSessionType)
    {
        m_szSessionType = szSessionType;
    }

    public Long getUnitOid()
    {
        return m_lUnitOid;
    }

    public void setUnitOid(Long lUnitOid)
    {
        m_lUnitOid = lUnitOid;
    }

    public String getUserName()
    {
        return m_szUserName;
    }

    public void setUserName(String szUserName)
    {
        m_szUserName = szUserName;
    }

    private long getDurationValue()
    {
        long lDuration = 0;
        // A start time of 0 or less means the duration is 0. Both times are cut to whole seconds
        // before subtracting, so 1500 ms to 3200 ms gives 2000 ms.
        if (m_lStartTime > 0)
        {
            if (m_lEndTime <= 0)
            {
                // For an inprogress session calculate 
                // the end time based on current time.
                lDuration = ((System.currentTimeMillis() / 1000) - (m_lStartTime / 1000)) * 1000;
            }
            else
            {
                lDuration = ((m_lEndTime / 1000) - (m_lStartTime / 1000)) * 1000;
            }
        }

        return lDuration;
    }

    /**
     * Get the duration of the sessioin. This would be the difference in time from the start time
     * to the end time. If the session is still in progress then it would be the duration from start
     * time to the current time.
     * 
     * @return Duration of a session.
     */
    public String getDuration()
    {
        long lDuration = getDurationValue();
        return CalendarHelper.getFormattedDuration(1, lDuration);
    }

    protected long getStartTime()
    {
        return m_lStartTime;
    }

    public Date getStartDate()
    {
        return new Date(m_lStartTime);
    }    
    
    public String getStartDateShortMed() 
    {
        DateFormat df = DateFormat.getDateTimeInstance( 
                DateFormat.SHORT, 
                DateFormat.MEDIUM, 
                DSViewI18n.getLocale() );
    
            df.setTimeZone( DSViewI18n.getTimeZone() );
            return df.format( getStartDate() );
    }
    
    public void setStartTime(long lStartTime)
    {
        m_lStartTime = lStartTime;
    }

    protected long getEndTime()
    {
        return m_lEndTime;
    }

    public void setEndTime(long lEndTime)
    {
        m_lEndTime = lEndTime;
    }

    protected int getActiveSessionCount()
    {
        return m_nActiveSessions;
    }

    protected void setActiveSessionCount(int nActiveSessions)
    {
        m_nActiveSessions = nActiveSessions;
    }

    public IpAddress getIpAddress()
    {
        return m_remoteIpAddress;
    }

    public String getClientAddress()
    {
        if (getIpAddress() == null)
        {
            return "";
        }

        return getIpAddress().getString();
    }

    public void setIpAddress(IpAddress remoteIpAddress)
    {
        m_remoteIpAddress = remoteIpAddress;
    }

    protected String getTargetName()
    {
        return m_szTargetName;
    }

    public void setTargetName(String szTargetName)
    {
        m_szTargetName = szTargetName;
    }
    
    public String getTerminatingUser()
    {
        return m_szTerminatingUserName;
    }

    public void setTerminatingUserName(String szTerminatingUserName)
    {
        m_szTerminatingUserName = szTerminatingUserName;
    }

    public boolean isPreempted()
    {
        return m_bPreempted;
    }

    public void setPreempted(boolean bPreempted)
    {
        m_bPreempted = bPreempted;
    }

    public boolean isTerminated()
    {
        return m_bTerminated; 
    }

    public void setTerminated(boolean bTerminated)
    {
        m_bTerminated = bTerminated;
    }

    public void setTerminateReason(String szTerminateReason)
    {
        m_szTerminateReason = szTerminateReason;    
    }
    
    public String getTerminateReason()
    {
        return m_szTerminateReason;
    }
    
    /**
     * Returns whether logging is currently supported for this.  Note that to support logging,
     * some kind of unique session info needs to be available for the session. 
     * 
     * @return true if start and end logging can be done on this session, false otherwise.
     */
    protected boolean isLoggingSupported()
    {
        if (getSessionIndex() == NOT_APPLICABLE)
        {
            if ((getCertSerialNumber() == null || getCertSerialNumber().length() <= 0))
            {
                //No session index or serial number; logging is only
                //possible when polling is turned on.
                if (UnitStatusHelper.isPollingEnabled()) 
                {
                    return true;
                }
                //Not good enough information is avilable.
                
                return false;
            }
        }
        
        return true;
    }

    /**
     * Return whether this session is in need of logging writing.
     * 
     * @return boolean saying whether logging is needed
     */
    protected boolean isLoggingNeeded()
    {
        //Not enough information to support logging
        if (!isLoggingSupported())
        {
            return false;
        }

        if (isStartLogNeeded() || isEndLogNeeded())
        {
            return true;
        }

        return false;
    }
    
    /**
     * Returns true if the entry referenced by sessionStatus should be logged.
     * Note that this will only work on entries that have not been pushed into 
     * an existing session.  This method is intended to be used to quickly 
     * check the logging status without having to deserialize an entry.
     * 
     * @param sessionStatus The status for a session to check
     * @return true if logging is needed. 
     */
    protected static boolean isLoggingNeeded(Status sessionStatus)
    {
        //First check if the start is needed.
        int nLogStatus = Integer.parseInt(sessionStatus.get(LOG_START_NEEDED_FIELD_ID, String.valueOf(LOGGING_NOTNEEDED)));
        if (nLogStatus == LOGGING_NEEDED)
        {
            return true;
        }
        
        //Check if the end is needed.
        nLogStatus = Integer.parseInt(sessionStatus.get(LOG_END_NEEDED_FIELD_ID, String.valueOf(LOGGING_NOTNEEDED)));
        if (nLogStatus == LOGGING_NEEDED)
        {
            return true;
        }
        
        return false;
    }
    

    /**
     * Check if there has been an entry written to indicate the start of this session.
     * 
     * @return boolean indicating if this session needs an recorded start time.
     */
    protected boolean isStartLogNeeded()
    {
        if (m_nStartLogStatus == LOGGING_NEEDED)
        {
            return true;
        }

        return false;
    }

    private int getStartLogStatus()
    {
        return m_nStartLogStatus;
    }

    /**
     * Sets the logging status for the start of this session. 
     * Note that once LOGGING_DONE is set, it cannot be changed back
     * to LOGGING_NEEDED.
     * 
     * @param nStartLogStatus LOGGING_NOTNEEDED, LOGGING_NEEDED or LOGGING_DONE
     */
    public void setStartLogStatus(int nStartLogStatus)
    {
        //Make the done status sticky.
        if (nStartLogStatus == LOGGING_NEEDED && m_nStartLogStatus == LOGGING_DONE)
        {
            Trace.logInfo(TRACE_CONTEXT, "Start already logged, cannot log again");
            return;
        }
        
        m_nStartLogStatus = nStartLogStatus;
    }

    /**
     * Check to see if this session is in need of an entry indicating that the session
     * has terminated.
     * 
     * @return boolean indicating whether a session that has a start time is in need of an
     * determined end time.
     */
    protected boolean isEndLogNeeded()
    {
        if (m_nEndLogStatus == LOGGING_NEEDED)
        {
            return true;
        }

        return false;
    }

    private int getEndLogStatus()
    {
        return m_nEndLogStatus;
    }

    /**
     * Sets the logging status for the end of this session. 
     * Note that once LOGGING_DONE is set, it cannot be changed back
     * to LOGGING_NEEDED.
     * 
     * @param nEndLogStatus LOGGING_NOTNEEDED, LOGGING_NEEDED or LOGGING_DONE
     */
    public void setEndLogStatus(int nEndLogStatus)
    {
        //Make the done status sticky.
        if (nEndLogStatus == LOGGING_NEEDED && m_nEndLogStatus == LOGGING_DONE)
        {
            Trace.logInfo(TRACE_CONTEXT, "End already logged, cannot log again");
            return;
        }
        
        m_nEndLogStatus = nEndLogStatus;
    }

    /**
     * Get the preemption level. This value is used to ascertain the priority of a session. An
     * empty string indicates no priority has been assigned to this session.
     * 
     * @return Preemption level, or an empty string if not set
     */
    public String getPreemptionLevel()
    {
        if (m_nPreemptionLevel == -1)
        {
            return "";
        }
        
        return String.valueOf(m_nPreemptionLevel); 
    }

    private int getPreemptionLevelValue()
    {
        return m_nPreemptionLevel; 
    }
    
    public Integer getPreemptionLevelObject()
    {
        if (m_nPreemptionLevel == -1)
        {
            return null;
        }
        
        return new Integer(m_nPreemptionLevel); 
    }
    
    public void setPreemptionLevel(int nPreemptionLevel)
    {
        m_nPreemptionLevel = nPreemptionLevel;
    }

    /**
     * Get the display form of the mode (view/control) that this session is using. This method will
     * return the string used to display the mode in a user interface, if this session has a mode
     * set. Otherwise, it returns an empty string.
     * 
     * @return Returns the mode.
     */
    public String getModeDisplay()
    {
        String szMode = getMode();
        if (szMode != null)
        {
            try
            {
                szMode = 
                    DSViewI18n.getResourceBundle().getString(
                            "units.units.sessions.mode."+szMode);
            }
            catch(MissingResourceException mreException)
            {
                Trace.logInfo(TRACE_CONTEXT, "Unable to get resource for " + szMode);
                szMode = "";
            }
        }
        else
        {
            szMode = "";
        }
                
        return szMode;
    }

    /**
     * Get the mode (view/control) that this session is using.
     * 
     * @return Mode of the connection (view/control)
     */
    public String getMode()
    {
        return m_szMode;
    }

    public void setMode(String szMode)
    {
        m_szMode = szMode;
    }

    /**
     * Get the port number that this user is using.
     * 
     * @return Port number of this user, null if not associated with a port. 
     */
    public Integer getPort()
    {
        return m_nPort;
    }

    public void setPort(Integer nPort)
    {
        m_nPort = nPort;
    }
    
    /**
     * Get the owner of the connection. This is used to ascertain who has control of this session.
     * 
     * @return Owner of the connection
     */
    public String getOwner()
    {
        return m_szOwner;
    }

    public void setOwner(String szOwner)
    {
        m_szOwner = szOwner;
    }
    
    protected String getCertSerialNumber()
    {
        return m_szCertSerialNumber;
    }
    
    public void setCertSerialNumber(BigInteger certSerialNumber)
    {
        m_szCertSerialNumber = certSerialNumber.toString();
    }

    public void setCertSerialNumber(String szCertSerialNumber)
    {
        m_szCertSerialNumber = szCertSerialNumber;
    }
    
    public String getConnPathId()
    {
        return m_szConnPathId;
    }
    
    public void setConnPathId(String szConnPathId)
    {
        m_szConnPathId = szConnPathId;
    }

    public ConnectionPath getConnectionPath()
    {
        if (m_connectionPath != null)
        {
            return m_connectionPath;
        }
        
        // The path is looked up once and cached; a null result is not cached, so the lookup is
        // repeated on each call until a path is found.
        m_connectionPath = findConnectionPath();
        return m_connectionPath;
    }

    public String getConnectionPathString()
    {
        if (m_connectionPath == null)
        {
            return "";
        }

        return m_connectionPath.toString();
    }

    public void setConnectionPath(ConnectionPath connectionPath)
    {
        m_connectionPath = connectionPath;
    }

    /**
     * Add a connector object to the collection representing the various ports and connector labels
     * used to open this session
     * 
     * @param connector Connector object to add.
     */
    public void addConnector(Connector connector)
    {
        m_connectorList.add(connector);
    }

    /**
     * Use to set the list of connectors used to open this session.
     * 
     * @param connectorList List of 'Connector' objects.
     */
    public void setConnectors(List connectorList)
    {
        m_connectorList = connectorList;
    }

    /**
     * Use to get the collection of connectors used with this session.
     * 
     * @return List of 'Connector' objects.
     */
    public List getConnectors()
    {
        return m_connectorList;
    }

    /**
     * Set the connecting device channel, if any, assosciated with this object. This value will be
     * non zero if this indicates a port that is one of many based off a parent port.
     * 
     * @param nSwitchChannel Channel of the switch device that the connection goes through. 0 if
     *        the connection does not go through a second device.
     * 
     */
    public void setSwitchChannel(Integer nSwitchChannel)
    {
        m_nSwitchChannel = nSwitchChannel;
    }

    /**
     * @see Session#setSwitchChannel
     * 
     * @return Switch channel associated with the object.
     */
    public Integer getSwitchChannel()
    {
        return m_nSwitchChannel;
    }

    /**
     * Get the switch channel stored on this session, and return a sting for display.
     * 
     * @return String of switch channel.
     */
    public String getSwitchChannelDisplay()
    {
        // A channel that was never set, or a channel of 0, is shown as blank.
        if (m_nSwitchChannel == null || m_nSwitchChannel.intValue() == 0)
        {
            return "";
        }

        return m_nSwitchChannel.toString();
    }

    private void setStatusField(Status status, String szKey, String szValue)
    {
        // Empty strings and NOT_APPLICABLE numbers are not written, so toStatus leaves those keys
        // absent and the Status constructor applies its defaults on read.
        if (szValue == null || szValue.length() <= 0)
        {
            // Don't mess with a status entry if the value isn't set.
            return;
        }
        status.set(szKey, szValue);
    }

    private void setStatusField(Status status, String szKey, int nValue)
    {
        if (nValue == NOT_APPLICABLE)
        {
            // Don't mess with a status entry if the value isn't set.
            return;
        }
        status.set(szKey, String.valueOf(nValue));
    }

    private void setStatusField(Status status, String szKey, long lValue)
    {
        if (lValue == NOT_APPLICABLE)
        {
            // Don't mess with a status entry if the value isn't set.
            return;
        }
        status.set(szKey, String.valueOf(lValue));
    }

    /**
     * Serialize the contents of this session into a 'Status' object which can be updated/saved to
     * disk.
     * 
     * @return A status object with serialized information about this session.
     */
    public Status toStatus()
    {
        Status status = new Status();

        //
        //Currently putting all set fields with a identifyer into the status
        //
        setStatusField(status, CONTROL_UNIT_FIELD_ID, getControlUnitOid());
        setStatusField(status, SESSION_INDEX_FIELD_ID, getSessionIndex());
        setStatusField(status, SESSION_TYPE_FIELD_ID, getSessionType());
        setStatusField(status, USER_NAME_FIELD_ID, getUserName());
        setStatusField(status, TERM_USER_NAME_FIELD_ID, getTerminatingUser());
        setStatusField(status, TERM_REASON_FIELD_ID, getTerminateReason());

        if (isPreempted())
        {
            setStatusField(status, IS_PREEMPTED_FIELD_ID, Boolean.TRUE.toString());
        }
        
        if (isTerminated())
        {
            setStatusField(status, IS_TERMINATED_FIELD_ID, Boolean.TRUE.toString());
        }
        
        setStatusField(status, TARGET_NAME_FIELD_ID, getTargetName());
        setStatusField(status, PREEMPTION_LVL_FIELD_ID, getPreemptionLevelValue());

        IpAddress ipAddress = getIpAddress();
        if (ipAddress != null)
        {
            status.set(IPADDR_FIELD_ID, ipAddress.getString());
        }

        setStatusField(status, START_TIME_FIELD_ID, getStartTime());
        setStatusField(status, END_TIME_FIELD_ID, getEndTime());
        setStatusField(status, OWNER_FIELD_ID, getOwner());
        setStatusField(status, MODE_FIELD_ID, getMode());

        // The connector count is always written, even when it is 0, so the reader knows how many
        // connectorN entries to expect.
        status.set(CONNECTORS_FIELD_ID, String.valueOf(m_connectorList.size()));
        for (int i = 0; i < m_connectorList.size(); i++)
        {
            Connector connector = (Connector) m_connectorList.get(i);
            status.set(CONNECTOR_FIELD_ID + i, connector.toString());
        }
        
        setStatusField(status, SERIAL_NUM_FIELD_ID, getCertSerialNumber());
        setStatusField(status, LOG_START_NEEDED_FIELD_ID, getStartLogStatus());
        setStatusField(status, LOG_END_NEEDED_FIELD_ID, getEndLogStatus());
        setStatusField(status, BASE_ID_FIELD_ID, getBaseId());
        setStatusField(status, FULL_ID_FIELD_ID, getFullId());

        return status;
    }

    
    /**
     * Check if there is a difference in the amount of information being stored
     * on this session vs another session.  This is used to determine which
     * session to store in an aggregate, when both sessions being compared are
     * present.  Sessions are aggregated based on the fact that there are logs
     * for sessions that will have the same method with slightly different 
     * information on them.  The intent is to be aggregated shows only a single 
     * line, but to have as much information as possible.
     * 
     * @param otherSession the other session to compare - compared against this session. 
     * @return true if there is greater information on this session versus otherSession
     */
    protected boolean hasMoreInfo(Session otherSession)
    {
        //The session index is the only bit of data that can really be
        //depended upon, if that doesn't exist check for the certificate
        //serial number because it is secure.
        
        //Now winnow the possibilities by ordering.
        if (getSessionIndex() != Session.NOT_APPLICABLE)
        {
            return true;
        }
        
        //Now check the other session
        if (otherSession.getSessionIndex() != Session.NOT_APPLICABLE)
        {
            return false;
        }
        
        //Check for a serial number
        if (getCertSerialNumber() != null && getCertSerialNumber().length() > 0)
        {
            return true;
        }
        
        //The other session has one - use that one
        if (otherSession.getCertSerialNumber() != null && otherSession.getCertSerialNumber().length() > 0)
        {
            return false;
        }
        
        //Still have nothing - check for a start time.
        if (getStartTime() != Session.NOT_APPLICABLE)
        {
            if (otherSession.getStartTime() == Session.NOT_APPLICABLE)
            {
                return true;
            }
            
            // With both start times present, the earlier one wins; equal times favour this
            // session.
            if (getStartTime() <= otherSession.getStartTime())
            {
                return true;
            }
            
            return false;
        }
        
        //No start time on this - if the other has one, use that
        if (otherSession.getStartTime() != Session.NOT_APPLICABLE)
        {
            return false;
        }
        
        //Nothing at all on either session - doesn't much matter.
        return true;
    }
    
    
    /**
     * Update the contents of the 'Status' object being passed in to match the contents of this
     * object. This will be doing an in place update so make sure that the object being passed in is
     * deserialized, updated, and saved back to disk if necessary.
     * 
     * @param status Status object that will be updated to contain the contents of this session.
     * 
     * @return True if there are updates made to the Status object, false if no updates were made.
     */
    public boolean updateStatus(Status status)
    {
        boolean bUpdatesMade = false;
        
        //Set the session index and start time first when the status does
        //not have a session index yet.
        if (status.get(SESSION_INDEX_FIELD_ID, "").length() <= 0)
        {
            if (getSessionIndex() != NOT_APPLICABLE)
            {
	            // There wasn't a session index but this session needs one.
	            status.set(SESSION_INDEX_FIELD_ID, String.valueOf(getSessionIndex()));
	            // The start time is written even if it is NOT_APPLICABLE, so "-1" can be stored
	            // here, unlike toStatus which skips unset values.
	            status.set(START_TIME_FIELD_ID, String.valueOf(getStartTime()));
	
	            bUpdatesMade = true;
            }
        }

        //XXX:Refactor to lose all this repetative code, perhaps basing it on the field type from a header file.
        if (getSessionType() != null && getSessionType().length() > 0)
        {
            //status will return "" if the entry is not set, and
            //the compare won't do the right thing if it runs into the
            //empty string.
            if (status.compareEntry(SESSION_TYPE_FIELD_ID, getSessionType()) != 0)
            {
	            status.set(SESSION_TYPE_FIELD_ID, getSessionType());
	            bUpdatesMade = true;
            }
        }

        if (getUserName() != null && getUserName().length() > 0)
        {
	        if (status.compareEntry(USER_NAME_FIELD_ID, getUserName()) != 0)
	        {
	            status.set(USER_NAME_FIELD_ID, getUserName());
	            bUpdatesMade = true;
	        }
        }

        // Preemption is only ever set to true here; a false on this session never clears a true
        // already in the status.
        if (isPreempted() && 
            (status.get(IS_PREEMPTED_FIELD_ID) == null || 
             !new Boolean(status.get(IS_PREEMPTED_FIELD_ID))))
        {
            setStatusField(status, IS_PREEMPTED_FIELD_ID, Boolean.TRUE.toString());
            bUpdatesMade = true;
        }

        if (isTerminated() && 
            (status.get(IS_TERMINATED_FIELD_ID) == null || 
             !new Boolean(status.get(IS_TERMINATED_FIELD_ID))))
        {
            setStatusField(status, IS_TERMINATED_FIELD_ID, Boolean.TRUE.toString());
            bUpdatesMade = true;
        }

        if (getTerminatingUser() != null && getTerminatingUser().length() > 0)
        {
	        if (status.compareEntry(TERM_USER_NAME_FIELD_ID, getTerminatingUser()) != 0)
	        {
	            status.set(TERM_USER_NAME_FIELD_ID, getTerminatingUser());
	            bUpdatesMade = true;
	        }
        }

        if (getTerminateReason() != null && getTerminateReason().length() > 0)
        {
	        if (status.compareEntry(TERM_REASON_FIELD_ID, getTerminateReason()) != 0)
	        {
	            status.set(TERM_REASON_FIELD_ID, getTerminateReason());
	            bUpdatesMade = true;
	        }
        }
        
        if (getTargetName() != null && getTargetName().length() > 0)
        {
	        if (status.compareEntry(TARGET_NAME_FIELD_ID, getTargetName()) != 0)
	        {
	            status.set(TARGET_NAME_FIELD_ID, getTargetName());
	            bUpdatesMade = true;
	        }
        }

        // getPreemptionLevel returns "" for the unset value -1, so an unset level never clears a
        // stored one.
        if (getPreemptionLevel().length() > 0)
        {
	        if (status.compareEntry(PREEMPTION_LVL_FIELD_ID, getPreemptionLevel()) != 0)
	        {
	            status.set(PREEMPTION_LVL_FIELD_ID, getPreemptionLevel());
	            bUpdatesMade = true;
	        }
        }

        if (getIpAddress() != null)
        {
	        String szIpAddress = getIpAddress().getString();
	        if (status.compareEntry(IPADDR_FIELD_ID, szIpAddress) != 0)
	        {
	            status.set(IPADDR_FIELD_ID, szIpAddress);
	            bUpdatesMade = true;
	        }
        } 

        if (getOwner() != null && getOwner().length() > 0)
        {
            if (status.compareEntry(OWNER_FIELD_ID, getOwner()) != 0)
            {
                status.set(OWNER_FIELD_ID, getOwner());
                bUpdatesMade = true;
            }
        }
        
        if (getMode() != null && getMode().length() > 0)
        {
	        if (status.compareEntry(MODE_FIELD_ID, getMode()) != 0)
	        {
	            status.set(MODE_FIELD_ID, getMode());
	            bUpdatesMade = true;
	        }
        }
        
        if (getCertSerialNumber() != null && getCertSerialNumber().length() > 0)
        {
            if (status.compareEntry(SERIAL_NUM_FIELD_ID, getCertSerialNumber()) != 0)
            {
                status.set(SERIAL_NUM_FIELD_ID, getCertSerialNumber());
                bUpdatesMade = true;
            }
        }
        
        //Unlike other fields, keep the endtime at whatever is present once it is
        //set.  The only time we set it is when it hasn't been set already.
        if (getEndTime() > 0 && status.get(END_TIME_FIELD_ID) == null)
        {
            status.set(END_TIME_FIELD_ID, String.valueOf(getEndTime()));
            bUpdatesMade = true;
        }

        int nStartLogStatus = Integer.parseInt(status.get(LOG_START_NEEDED_FIELD_ID, String.valueOf(LOGGING_NOTNEEDED)));
        int nEndLogStatus = Integer.parseInt(status.get(LOG_END_NEEDED_FIELD_ID, String.valueOf(LOGGING_NOTNEEDED)));

        // A stored LOGGING_DONE is never overwritten. A stored LOGGING_NEEDED is only replaced by
        // our LOGGING_DONE, so a NOTNEEDED here cannot clear a pending log request.
        if (nStartLogStatus != LOGGING_DONE && nStartLogStatus != getStartLogStatus())
        {
            //If the status wants a different update, use it, otherwise use ours.
            if (nStartLogStatus == LOGGING_NOTNEEDED)
            {
                //Things were changed
                setStatusField(status, LOG_START_NEEDED_FIELD_ID, getStartLogStatus());
                bUpdatesMade = true;
            }
            else if (getStartLogStatus() == LOGGING_DONE)
            {
                //the start was logged, change the status to done.
                setStatusField(status, LOG_START_NEEDED_FIELD_ID, getStartLogStatus());
                bUpdatesMade = true;
            }
        }

        // Same merge rule as for the start log status: stored DONE is final, and stored NEEDED
        // only moves to DONE.
        if (nEndLogStatus != LOGGING_DONE && nEndLogStatus != getEndLogStatus())
        {
            //If the status wants a different update, use it, otherwise use ours.
            if (nEndLogStatus == LOGGING_NOTNEEDED)
            {
                //Things were changed
                setStatusField(status, LOG_END_NEEDED_FIELD_ID, getEndLogStatus());
                bUpdatesMade = true;
            }
            else if (getEndLogStatus() == LOGGING_DONE)
            {
                //the end was logged, change the status to done.
                setStatusField(status, LOG_END_NEEDED_FIELD_ID, getEndLogStatus());
                bUpdatesMade = true;
            }
        }

        // If there were updates, determine what the new base and full id values are.
        if(bUpdatesMade)
        {
            setStatusField(status, BASE_ID_FIELD_ID, getBaseId());
            setStatusField(status, FULL_ID_FIELD_ID, getFullId());
        }
      
        return bUpdatesMade;
    }

    @Override
    public String toString()
    {
        String szConnectors = new String("Connectors[");

        Iterator iter = m_connectorList.iterator();
        while (iter.hasNext())
        {
            Connector connector = (Connector) iter.next();
            szConnectors += "{" + connector.getType() + "," + connector.getId() + "}";
        }
        szConnectors += "]";

        String szConnectionPath = new String("ConnectionPath[");
        if (m_connectionPath != null)
        {
        	szConnectionPath += m_connectionPath.getDisplayString(3);
        }
        else
        {
        	szConnectionPath += "No Connection Path";
        }
        szConnectionPath += "]";

        return new String(
                "Session:" + "Session Index[" + getSessionIndex() + "]" + " SessionType["
                        + getSessionType() + "]" + " ControlUnitId[" + getControlUnitOid() + "]"
                        + " UserName[" + getUserName() + "]" + " Owner[" + getOwner() + "]"
                        + " TargetName[" + getTargetName() + "]" + " Mode[" + getMode() + "]"
                        + " PremptionLevel[" + getPreemptionLevel() + "]" + " RemoteIpAddress["
                        + getIpAddress() + "]" + " Duration[" + getDuration() + "]"
                        + " StartTime[" + m_lStartTime + "]" + " EndTime[" + m_lEndTime + "]"
                        + " CertSerialNumber[" + getCertSerialNumber() + "]" + 
                        " Terminate Reason["+ getTerminateReason()+ "]" + " " + szConnectors + " "
                        + szConnectionPath);
    }

    private String buildPathFromConnectors()
    {
        String szConnPath = null;

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitToPort = rb.getString("connectionPath.unitToPort");

        szConnPath = getControlUnitNameDisplay();
        // With no connectors, the path is shown as control unit followed by target. Otherwise the
        // first connector id appears in parentheses after the unit name, and each later connector
        // is joined with the unit-to-port separator.
        if (m_connectorList == null)
        {
            szConnPath = szConnPath + szUnitToPort + getTargetNameDisplay();
            return szConnPath;
        }
        
        boolean bFirstConnector = true;
        Iterator iter = m_connectorList.iterator();
        while (iter.hasNext())
        {
            Connector connector = (Connector) iter.next();

            if (bFirstConnector)
            {
                szConnPath = szConnPath + "(" + connector.getId() + ")";
                bFirstConnector = false;
                continue;
            }

            szConnPath = szConnPath + szUnitToPort + connector.getId();
        }

        szConnPath = szConnPath + szUnitToPort + getTargetNameDisplay();

        return szConnPath;
    }

    /**
     * Determine if this session and another session are using the same connection path and how
     * closely they match.
     * 
     * Also note that if a user is 'RIP' step to the end of the connection path that they're using
     * that is part of the chain.
     *   
     * @param session Other session to compare against
     
     * @return MATCH_NONE if no match, MATCH_CONNECTION if just connection path match, MATCH_CONN_USER if connection and username match, MATCH_EXACT if it's a perfect match.
     */
    public int match(Session session)
    {
        // Easiest if the index is the same.
        if (session.getSessionIndex() != Session.NOT_APPLICABLE && 
            getSessionIndex() != Session.NOT_APPLICABLE)
        {
            if (session.getSessionIndex() == getSessionIndex())
            {
                return MATCH_EXACT; // Match
            }
            
            // No match at all.
            return MATCH_NONE; 
        }
        
        // Next easiest is the certificate serial number.
        if (session.getCertSerialNumber() != null && session.getCertSerialNumber().length() > 0 &&
            getCertSerialNumber() != null && getCertSerialNumber().length() > 0) 
        {
            if (session.getCertSerialNumber().equals(getCertSerialNumber()))
            {
                return MATCH_EXACT; // Match
            }
            
             // No match at all.
            return MATCH_NONE;
        }    

        // At this point we don't know much. We need to determine if these
        // sessions are likely to be from devices that report multiple clients
        // when behind a RIP.      
        //Determine if the connection paths are the same.  
          
        List connectorListB = session.getConnectors();
        List connectorListA = getConnectors();
        
        // This should never happen were the list are null
        if (connectorListB == null || connectorListA == null)
        {
            return MATCH_NONE;   
        }
        
        // Different lengths can't be the same path.
        if (connectorListB.size() != connectorListA.size()) 
        {
            return MATCH_NONE; 
        }
        
        // An empty connection path isn't treated as the same pathway.
        if(connectorListB.size() <= 0)
        {
            return MATCH_NONE;
        }
        
        int nIndexA = 0;
        Connector connRipA = null;
        int nIndexB = 0;
        Connector connRipB = null;
        
        // Walk both lists, remembering RIP connectors and comparing the rest pairwise.
        while(nIndexA < connectorListA.size() || 
              nIndexB < connectorListB.size())
        {
            Connector connA = null;
            if(nIndexA < connectorListA.size())
            {
                connA = (Connector) connectorListA.get(nIndexA);
                // A type 2 connector is held as this side's RIP and skipped; only the last RIP
                // seen on each side is kept for the final comparison.
                if(connA.getType() == 2)
                {
                    connRipA = connA;
                    nIndexA++;
                }
            }
            Connector connB = null;
            if(nIndexB < connectorListB.size())
            {
                connB = (Connector) connectorListB.get(nIndexB);
                if(connB.getType() == 2)
                {
                    connRipB = connB;
                    nIndexB++;
                }
            }
            
            // When one side just skipped a RIP, the other side's connector is left unconsumed
            // and is compared on a later pass. A list that runs out while the other still has
            // non-RIP connectors cannot be the same path.
            if((connA == null && connB != null && connB.getType() != 2) ||
               (connB == null && connA != null && connA.getType() != 2))
            {
                return MATCH_NONE;
            }
            if(connA == null || connB == null ||
               connA.getType() == 2 ||
               connB.getType() == 2)
            {
                continue;
            }
                
            // Only non-RIP connectors reach this pairwise check; RIP connectors (type 2) are
            // stepped over separately on each side, so the two indices can drift apart by the
            // number of RIPs skipped.
            if (!connA.equals(connB))
            {
                return MATCH_NONE; 
            }
            nIndexA++;
            nIndexB++;
        }

        //Either
        //no rips
        //both have rips that are the same
        if((connRipA != null && connRipB == null) ||
           (connRipA == null && connRipB != null) ||
           (connRipA != null && connRipB != null && !connRipA.equals(connRipB)))
        {
            return MATCH_NONE; 
        }
        
        //our connection path is the same but there are two 
        //cases:
        //  1) a 'port sharing' type device
        //  2) a RIP'd connection
        // So do a bit more work to see if the connection is truly unique at this level.
        
        //look for stored targetname first.
        if(session.getTargetName() != null && session.getTargetName().length() > 0 && 
           getTargetName() != null && getTargetName().length() > 0)
        {
			if (session.getTargetName().equals(getTargetName()))
			{
			    //For autologin/browser/VKVM sessions the target name is the same,
				//so compare the StartTime as well as the SessionType.
				if (session.getSessionType().equalsIgnoreCase("spAccessAutologin") || 
					session.getSessionType().equalsIgnoreCase("spAccessBrowser") ||
					session.getSessionType().equalsIgnoreCase("spAccessVKVM"))
				{
					if (getSessionType().equalsIgnoreCase("spAccessAutologin") || 
						getSessionType().equalsIgnoreCase("spAccessBrowser") ||
						getSessionType().equalsIgnoreCase("spAccessVKVM"))
					{
					    // Previous(old) session will not have a start time to compare.
					    if (session.getStartTime() == 0 || getStartTime() == 0)
					    {
					        return MATCH_EXACT;
					    }
	
						if (session.getSessionType().equalsIgnoreCase(getSessionType()) 
								&& (session.getStartTime() == getStartTime())) 
							return MATCH_EXACT; 
						else 
							return MATCH_NONE; 
					}
				}
				return MATCH_EXACT; 
			}
           	return MATCH_NONE; 
        }
        
        //Fall back to the user name.
        if(session.getUserName() != null && session.getUserName().length() > 0 && 
           getUserName() != null && getUserName().length() > 0)
        {
            if (session.getUserName().equals(getUserName())) 
            {
                return MATCH_CONN_USER; // Match
            }
        
            return MATCH_NONE; //no match
        }
           
        // Same path with no usable target or user name on either side is still accepted, but with
        // the weakest positive result.
        return MATCH_CONNECTION; //unsure but will accept it.
    }
    
    protected ConnectionPath findConnectionPath()
    {
        ConnectionPath connectionPath = null;
        
        try
        {
            // A missing control unit yields no path, and so does a database error, which is only
            // logged.
            Unit unit = Unit.find(m_lControlUnitOid);
            if (unit == null)
            {
                return null;
            }
            
            List connPathList = ConnectionPathHelper.getConnectionPaths(unit);

            connectionPath = determineConnection(connPathList, getConnectors());           
        }
        catch (SQLException sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Problem accessing DB", sqlException);
        }
        
        return connectionPath;
    }

    /**
     * Find the connection path that matches the connectors of a session.
     * 
     * @param connPathList List of all the connection paths from this unit.
     * @param connectors List of all the connectors in the session. (encoding path & rip) 
     * @return the matching connection path, or null if none matches. 
     */
    public static ConnectionPath determineConnection(List connPathList, List connectors)
    {
        // An empty connector list returns null instead of matching the first path of length zero.
        if (connPathList == null || connectors == null || connectors.size() <= 0)
        {
            Trace.logInfo(TRACE_CONTEXT, "Null list passed.");
            return null;
        }
        
        Iterator connPathIter = connPathList.iterator();
        while (connPathIter.hasNext())
        {
            ConnectionPath connPath = (ConnectionPath) connPathIter.next();
            
            if (matchingPaths(connectors, connPath))
            {
                return connPath;
            }
        }
        
        return null;
    }

    /**
     * Run down the list of path information and see if the entire path represents existing data.
     * 
     * @param connectors Connectors involved in this session to be compared.
     * @param connectionPath The list of connections for this unit, and any that are assosciated with it.
     * 
     * @return true if the list of connectors are exactly identical.
     */
    private static boolean matchingPaths(List connectors, ConnectionPath connectionPath)
    {
        int nConnPathIndex = 0;
        String szRipId = null;

        //simple test is to loop through the list of connectors and verify exactly
        //onto the path.
        
        Iterator connectorIter = connectors.iterator();
        while (connectorIter.hasNext())
        {
            Connector connector = (Connector) connectorIter.next();

            // Just store the RIP id.
            if (connector.getType() == 2)
            {
                szRipId = connector.getId();
                continue;
            }

            // Would be too long of connectors to be a match.
            if (connectionPath.getLength() <= nConnPathIndex)
            {
                //too many connectors for this path
                return false;
            }

            // Verify that the current index in the connection path matches
            // the connector entries. 
            UnitConnection unitConnection = connectionPath.getSegment(nConnPathIndex);
            // Connector ids are compared to the segment user port as text, ignoring case, so a
            // connector id of "07" does not match port 7.
            if (!connector.getId().equalsIgnoreCase(String.valueOf(unitConnection.getUserPort()))) 
            {
                return false;
            }

            nConnPathIndex++;
        }
        
        //Now see if we examined the whole connection path or not.
        if (connectionPath.getLength() > nConnPathIndex)
        {
        	return false;
        }
        
        // The user reported a RIP, so look for it here as well in the 
        // encoding path
        if(szRipId != null)
        {
            boolean bRipFound = false;
            Iterator cpIter = connectionPath.iterator();
            while( cpIter.hasNext())
            {
                UnitConnection unitConnection = (UnitConnection) cpIter.next(); 

                String szConnectionId = unitConnection.getConnectionId();
                // The RIP id is used as a regular expression against each connection id, so any
                // regex characters in the id change what it matches.
                if (szConnectionId != null && szConnectionId.matches(szRipId)) 
                {
                    bRipFound = true;
                    break;
                }
                
            }
            
            //didn't find the rip.
            if(bRipFound == false)
            {
                return false;
            }
        }

        return true;
    }

    public Unit getTargetUnit()
    {
        Unit targetSideUnit = null;
        ConnectionPath connectionPath = getConnectionPath();
        try
        {
            if (connectionPath != null) 
            {
                targetSideUnit = connectionPath.getTargetSideUnit();
            }
        }
        catch (SQLException sql)
        {
        }
        
        return targetSideUnit;
    }
}
