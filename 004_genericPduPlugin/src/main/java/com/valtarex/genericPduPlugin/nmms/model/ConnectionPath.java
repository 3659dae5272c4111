package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.genericPduPlugin.services.Nmm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that contains (by way of referenced classes UnitConnection and Unit) information pertaining to the connection path
 * i.e. the connections necessary to go from a user-side (near) device to a target-side (far) device.
 */
public class ConnectionPath
{
    private static final String TRACE_CONTEXT = "ConnectionPath";
	
	public static final int DISPLAY_TYPE_SHORT  = 1;
	public static final int DISPLAY_TYPE_MEDIUM = 2;
	public static final int DISPLAY_TYPE_LONG   = 3;

	public static final String CONN_ID_NONE = "NoId";

	public static final int SPC_PORT_OFFSET = 100;
	
	private List m_connectionPathSegments;
	
	/** Constructor from a list of connection segments.
	 * 
	 * @param connectionPathSegments	List of the segments of the connection path
	 */
	public ConnectionPath(List connectionPathSegments)
	{
	    // The caller's list is wrapped, not copied, so later changes to it by the caller still
	    // show through this path.
	    m_connectionPathSegments = Collections.unmodifiableList(connectionPathSegments); 
	}
	
	/** Constructor from a single connection segment.
	 * 
	 * @param connectionSegment		UnitConnection object representing the connection user-side and target-side units at the specified ports.
	 */
    public ConnectionPath(UnitConnection connectionSegment)
    {
        List list = new ArrayList();
        list.add(connectionSegment);
        m_connectionPathSegments = Collections.unmodifiableList(list); 
    }
	
    /** Constructor from a user-side and a target-side connection segment.
     * 
     * @param userSideSegment		UnitConnection object of the user side.
     * @param targetSideSegment		UnitConnection object of the target side.
     */
    public ConnectionPath(UnitConnection userSideSegment, UnitConnection targetSideSegment)
    {
        List list = new ArrayList();
        list.add(userSideSegment);
        list.add(targetSideSegment);
        m_connectionPathSegments = Collections.unmodifiableList(list); 
    }
	
	/** Constructor from the unit at the target side and the connection id into that unit.  This will retrieve the unit cascaded from base level.
	 * 
	 * @param targetSideUnit	Unit object at the target side.
	 * @param connID			ConnectionID found in the targetSideUnit (as a UnitConnection).
	 */
    public ConnectionPath(Unit targetSideUnit, String connID)
	{
        List tmpList = new ArrayList();        
        // Walks from the target toward the base, always following only the first user-side mapping
        // of each unit, so a unit with several mappings yields one branch.
        UnitConnection conn = targetSideUnit.getUserSideUnitMapping(connID);
        while (conn != null)
        {
            tmpList.add(conn);
            List conns = conn.getUserSideUnit().getUserSideUnitMappings();
            if (conns != null && conns.size() > 0)
            {
                conn = (UnitConnection)conns.get(0);
            }
            else
            {
                conn = null;
            }
        }

        // order from base to cascaded level
        List list = new ArrayList();
        // Segments were gathered target-first; reversing puts the base at index 0 and the target
        // side last, which getUserSideSegment and getTargetSideSegment rely on.
        for(int i=tmpList.size()-1; i>= 0; i--)
        {
            list.add(tmpList.get(i));
        }
        m_connectionPathSegments = Collections.unmodifiableList(list);
	}

    /** Constructor from the NMM.  Uses data retrieved by the populate.
     * 
     * @param nmm	NMM interface
     * @param targetMap	Map of the target, holding its connections
     */
    public ConnectionPath(Nmm nmm, Map targetMap)
    {
        List tmpList = new ArrayList();
        // The cast fails with ClassCastException if the map holds a List that is not an ArrayList.
        List conns = (ArrayList)(targetMap.get("AvctAConnections"));
		while (conns != null && conns.size() > 0)
		{
			// As with the Unit constructor, only the first connection at each level is followed.
			Map conn = (Map)conns.get(0);
			UnitConnection uc = new UnitConnection(nmm, conn);
			tmpList.add(uc);
			Map tgMap = (Map)conn.get("AvctAEnd");
			if (tgMap == null)
			{
				conns = null;
			}
			else
			{
				conns = (ArrayList)(tgMap.get("AvctAConnections"));
			}
		} 
		// order from base to cascaded level
		List list = new ArrayList();
		// Reverse so index 0 is the base level, e.g. collected [C, B, A] becomes [A, B, C].
		for(int i=tmpList.size()-1; i>=0; i--)
		{
			list.add(tmpList.get(i));
		}
		m_connectionPathSegments = Collections.unmodifiableList(list);
    }

	public int getLength()
	{
		return m_connectionPathSegments.size();
	}
	
	public Iterator iterator() {
        return m_connectionPathSegments.iterator();
    }
	
	public UnitConnection getSegment(int nIdx)
	{
		return (UnitConnection)m_connectionPathSegments.get(nIdx);
	}
	
	public UnitConnection getUserSideSegment()
	{
		// Throws IndexOutOfBoundsException on an empty path; there is no null return for that
		// case.
		return (UnitConnection)m_connectionPathSegments.get(0);	
	}
	
	public Unit getUserSideUnit() throws SQLException
	{
		return getUserSideSegment().getUserSideUnit();
	}
	
	public int getUserPort()
	{
    	return getUserSideSegment().getUserPort();
	}
	
	public String getRip()
	{
	    Iterator connPathIter = this.iterator();
	    while(connPathIter.hasNext()) 
	    {
	        UnitConnection unitConn = (UnitConnection)connPathIter.next();
	        // Only KVM segments whose id matches the RIP pattern count; the first such segment
	        // from the base wins.
	        if (unitConn.getType() == Connector.KVM_TYPE && 
	                unitConn.getConnectionId() != null && unitConn.getConnectionId().length() > 0 &&
	                isRipFormat(unitConn.getConnectionId()))
	        {
	            return unitConn.getConnectionId();
	        }
	    }
        // didn't find any rips for this path
        return null;
	}
	
	/*
	 * This method will only parse the most commonly used RiP formats.
	 */
	public static boolean isRipFormat(String szText)
	{	    
	    // check standard format of 000000-000000 where the 0 can be 0-9 or A-F (hex)
	    if (szText != null)
	    {
	        // Anchored pattern: the whole text must be six hex digits, a dash and six hex digits,
	        // e.g. "0A1B2C-3D4E5F"; case is ignored. The pattern is recompiled on every call.
	        String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
	        Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
	        Matcher matcher = pattern.matcher(szText);
	        if (matcher.find()) return true;
	    }
	    
	    return false;	    
	}
	
	public UnitConnection getTargetSideSegment()
	{
		// Throws on an empty path; on a one-segment path this is the same segment as the user
		// side.
		return (UnitConnection)m_connectionPathSegments.get(m_connectionPathSegments.size()-1);	
	}

	public Unit getTargetSideUnit() throws SQLException
	{
		return getTargetSideSegment().getTargetSideUnit();
	}

	/**
	 * Return the port on the last (i.e. closest to target) device in the path.
	 * 
	 * @return	User port of the target side segment, or 0 if the path has only one segment.
	 */
	public int getCascadePort()
	{
		if(m_connectionPathSegments.size()<=1) 
		{
			// no targetside segment
			return 0;
		}	
		return getTargetSideSegment().getUserPort();
	}
	
	public String toString()
	{
		return getDisplayString(DISPLAY_TYPE_LONG);
	}
	
	/** Get a displayable string for the ConnectionPath object.
	 * 
	 * @param nDisplayType	Type of display string defined by one of the DISPLAY_TYPE... constants.
	 * @return	String representing the connection path.
	 */
	public String getDisplayString(int nDisplayType)
	{		
		switch(nDisplayType)
		{
			// Short and medium both map to the medium form; unknown types fall through to the long
			// form.
			case DISPLAY_TYPE_SHORT:
			case DISPLAY_TYPE_MEDIUM:
				return getDisplayNameMedium();
			case DISPLAY_TYPE_LONG:
			default:
				return getDisplayNameLong();
		}
	}

	/** Get the medium displayable string for this connection path.  
	 * 
	 * @return	Placeholder text.
	 */
	public String getDisplayNameMedium()
	{
		// TODO impl
		return "UnitConnection.getDisplayNameMedium.todo";
	}
	
	/** Are this path and the passed-in string array of ConnectionIds the same path.
	 * 
	 * @param aszAddressLevels	String array of connection Ids.
	 * @return	<code>true</code> if this path and the passed-in string array have the same connection Ids; otherwise <code>false</code>.
	 */
	public boolean matchingPaths(String[] aszAddressLevels)
	{
		int nAddrLvlIndex = 0;
		Iterator connPathIter = this.iterator();
	    while(connPathIter.hasNext()) 
	    {
	        UnitConnection unitConn = (UnitConnection)connPathIter.next();
	        if (unitConn.getConnectionId() != null && 
	        		unitConn.getConnectionId().length() > 0 &&
	        		unitConn.getConnectionId().equals(aszAddressLevels[nAddrLvlIndex]))
	        {
	        	nAddrLvlIndex++;
	        	if (connPathIter.hasNext() && nAddrLvlIndex < aszAddressLevels.length)
	        	{
	        		continue;
	        	}
	        	else
	        	{
	        		// A match is reported only when the last segment of the path consumes the last
	        		// address level; running out of either one first means no match.
	        		if (connPathIter.hasNext() || nAddrLvlIndex != aszAddressLevels.length)
	        		{
	        			// no match; either are at the end and there are more in the path or still more
	        			//    in the path but no more address levels to match
	    	        	return false;
	        		}
	        		else
	        		{
	        			// at the end of both the addr levels and the path; path match
	        		    return true;
	        		}
	        	}
	        }
	        else if (unitConn.getConnectionId() != null && unitConn.getConnectionId().length() > 0)
	        {
	        	// a segment with an id that differs from the expected address level; no match
	        	return false;
	        }
	    }
		// Reached when the path ends before the last segment matches, including an empty path.
		return false;
	}

	public String getDisplayNameLong()
	{
		// TODO impl
		return "UnitConnection.getDisplayNameLong.todo";
	}

	/** Get the ports leading up to or at the current level to the target.
     * 
     * @param nCurrLevel	The level to start parsing from.
     * @return	A String with all the ports at or below the current level (nCurrLevel) and above the target.
	 */
	public String getPortsBelowCurrLevel(int nCurrLevel, String szDelimeter)
	{
		String szPortsInPath = "";	
		// for levels below the current level
		for(int nLevel = nCurrLevel; nLevel < this.getLength(); nLevel++)
		{
			UnitConnection uc = this.getSegment(nLevel);
			if (uc != null)
			{
				// Example: on a path of three segments with user ports 1, 4, 2, level 1 and "-"
				// give "4-2"; a negative start level throws.
				szPortsInPath += String.valueOf(uc.getUserPort());
				if (nLevel != this.getLength()-1)
				{
					szPortsInPath += szDelimeter;
				}
			}
		}
		return szPortsInPath;	
	}

	/** Get all ports, starting from the base and including the given level (nEndLevel) 
	 * 		separated by the given delimiter.
	 * 
	 * @param nEndLevel	The last level to use.  While it starts at 0, there is always at least 1 port.
	 * @param szDelimeter	This is the delimiter to use to separate the ports of the different levels.
	 * @return	String containing the port of each level up to and including the given level.
	 */
	public String getPortsUpToLevel(int nEndLevel, String szDelimeter)
	{
		String szPortsInPath = "";	
		// for levels up to the end level
		for(int nLevel = 0; (nLevel < this.getLength()) && (nLevel <= nEndLevel); nLevel++)
		{
			UnitConnection uc = this.getSegment(nLevel);
			if (uc != null)
			{
				szPortsInPath += String.valueOf(uc.getUserPort());
				// The delimiter follows every level below nEndLevel, so a path shorter than
				// nEndLevel leaves a trailing delimiter, e.g. ports 1 and 4 with nEndLevel 3 give
				// "1-4-".
				if (nLevel < nEndLevel)
				{
					szPortsInPath += szDelimeter;
				}
			}
		}
		return szPortsInPath;	
	}
	
	/** Get the ConnectionIds leading up to or at the current level to the target.
     * 
     * @param nCurrLevel	The level to start parsing from.
     * @return	A String with all the ConnectionIds at or below the current level (nCurrLevel) and above the target.
	 */
	public String getConnIdsBelowCurrLevel(int nCurrLevel, String szDelimeter)
	{
		String szConnIdsInPath = "";	
		// for levels below the current level
		for(int nLevel = nCurrLevel; nLevel < this.getLength(); nLevel++)
		{
			UnitConnection uc = this.getSegment(nLevel);
			if (uc != null)
			{
				String szConnId = uc.getConnectionId();
				// Null or empty ids become CONN_ID_NONE so each level keeps its place in the
				// joined string.
				if (szConnId == null || szConnId.length() <= 0)
				{
					szConnId = CONN_ID_NONE;
				}
				szConnIdsInPath += szConnId;
				if (nLevel != this.getLength()-1)
				{
					szConnIdsInPath += szDelimeter;
				}
			}
		}
		return szConnIdsInPath;	
	}
	
	/** Get the ConnectionIds for all connections above the current level, starting at the base level, separated by the given delimiter.  If the user
	 * side connection has a null id, then the special key CONN_ID_NONE will be used.
	 * 
	 * @param nEndLevel	The level to use as the last source for ConnectionId from this ConnectionPath.  Note that it 
	 * 		goes from base to near-target level, so the path below this level is not included in the result.  This 
	 * 		allows to get the high-level portion of a connection path.  This also assumes that 0 is the base level 
	 * 		of a connection path, and that is where the getting of ConnectionIds begins.
	 * @return	A String with all the ConnectionIds from the base level up to and including the given level (nEndLevel).
	 * 		Delimiters are present between each ConnectionId according to the delimiter character used as an input parameter.
	 */
	public String getConnIdsUpToLevel(int nEndLevel, String szDelimeter)
	{
		String szConnIdsInPath = "";	
		// for levels up to the end level
		for(int nLevel = 0; (nLevel < this.getLength()) && (nLevel <= nEndLevel); nLevel++)
		{
			UnitConnection uc = this.getSegment(nLevel);
			if (uc != null)
			{
				String szConnId = uc.getConnectionId();
				if (szConnId == null || szConnId.length() <= 0)
				{
					szConnId = CONN_ID_NONE;
				}
				szConnIdsInPath += szConnId;
				// Same trailing-delimiter behaviour as getPortsUpToLevel when the path is shorter
				// than nEndLevel.
				if (nLevel < nEndLevel)
				{
					szConnIdsInPath += szDelimeter;
				}
			}
		}
		return szConnIdsInPath;	
	}

	/** Get the connection associated with a specified set of ports, separated by a specified delimeter.
	 * 
	 * @param szPorts	Ports separated by the given delimiter.
	 * @param szDelimeter	Separator to use to decipher the port String.
	 * @return	UnitConnection at the level given by the number of ports in the list, or null if the path is shorter.
	 */
	public UnitConnection getConnectionByPorts(String szPorts, String szDelimeter)
	{
		UnitConnection uc = null;
		// the number of ports in the list selects the segment index
		int nSegment = szPorts.split(szDelimeter).length-1;
		if (nSegment < this.getLength())
		{
			uc = this.getSegment(nSegment);
		}
		return uc;
	}
	
	/** Get the display name for the ConnectionPath without the target; i.e. just the user-side segments.  
	 * @return	A string representing this ConnectionPath without the target side defined.
	 */
	public String getDisplayNameWithoutTarget()
    {	    
		// TODO impl
		return "UnitConnection.getDisplayNameWithoutTarget.todo";
	}

	/** Gets the user side port for the connection path in question.  For LAN and type 11 connections
	 *     the power device port number is returned; otherwise the user port of the user side segment.
	 *     
	 * @return 0 is an error condition, otherwise a valid port number
	 */
	public int getUserSidePort()
	{
		int nPort = 0;
		UnitConnection uc = this.getLength() > 0 ? this.getUserSideSegment() : null; 
		if (uc != null)
		{
			int nConnType = uc.getType();
			// Type 11 is treated the same as LAN here and in getPowerDevicePortNumber.
			if( nConnType == Connector.LAN_TYPE || 
				nConnType == 11)
			{
				nPort = this.getPowerDevicePortNumber();
			}
			else
			{
				nPort = uc.getUserPort();
			}
		}
		return nPort;
	}
	
	public int getCascadeDevicePort()
	{
		int nCascadeDevicePort = 0;
		for(int nSegment=0; nSegment < this.getLength(); nSegment++)
		{
			this.getSegment(nSegment);
		}
		return nCascadeDevicePort;
	}
   
	/** Get the target device object for this connection path.
	 * 
	 * @return	Unit object representing the last device in the path.
	 */
	public Unit getTargetDevice()
	{
		UnitConnection uc = this.getTargetSideSegment();
		if (uc != null)
		{
			return uc.getTargetSideUnit();
		}
		return null;
	}
	
	/**
	 * Get the power port number of the user side segment.
	 * @return	Power port number, derived from the connection id where applicable.
	 */
	public int getPowerDevicePortNumber()
	{
		int nUserPort = this.getUserPort();
		try {
			String szConnectionId = this.getUserSideSegment().getConnectionId();
			int nType = this.getUserSideSegment().getType();
			// Ids "3.1" on port 1 and "3.2" on port 2 get SPC_PORT_OFFSET added, e.g. port 2
			// becomes 102.
			if (nUserPort == 1 && (nType ==Connector.LAN_TYPE || nType == 11) && szConnectionId != null && szConnectionId.equals("3.1")) {
				nUserPort += SPC_PORT_OFFSET;
			} else if (nUserPort ==2 && (nType ==Connector.LAN_TYPE || nType == 11) && szConnectionId != null && szConnectionId.equals("3.2")) {
				nUserPort += SPC_PORT_OFFSET;
			} else if ((nType == Connector.LAN_TYPE || nType == 11) && szConnectionId != null && szConnectionId.startsWith("3.")) {
				// LAN port number is encoded with format 3.x where x is the power port number
				String szPort = szConnectionId.substring(2);
				// Any other "3.x" id yields x itself, e.g. "3.7" gives 7.
				nUserPort = Integer.parseInt(szPort);
			} else if (nType == 11 && szConnectionId != null && !szConnectionId.startsWith("3.")) {
				// For type 11 any other id is parsed whole as the port number.
				nUserPort = Integer.parseInt(szConnectionId);
			}
		} catch (NumberFormatException nfe) {}
		return nUserPort;
	}

	/** Get the user side unit at the given level if it is a controller.
	 * 
     * @param nLevel	Level of the segment to check.
     * @return Controller Unit object at the given level; null otherwise.
	 */
	public Unit getControllerUnit(int nLevel) throws SQLException
	{
		// Throws IndexOutOfBoundsException for a level outside the path instead of returning null.
		UnitConnection uc = this.getSegment(nLevel);
		 if (uc != null)
		 {
		 	Unit unitUserSide = uc.getUserSideUnit();
		 	if (unitUserSide != null && unitUserSide.isController())
		 	{
		 		return unitUserSide;
		 	}
		 }
		return null;
	}

}
