package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ordered chain of discovered connections from the user-side unit down to a target; segment 0
 * is the user side and the last segment is the target side.
 */
public class DiscoveredConnectionPath 
{
    private static final String TRACE_CONTEXT = "DiscoveredConnectionPath";
    private static final int DISPLAY_TYPE_SHORT = 1;
    private static final int DISPLAY_TYPE_MEDIUM = 2;
    private static final int DISPLAY_TYPE_LONG = 3;
    
    public static final String CONN_ID_NONE = "NoId";
    
    private List m_connectionPathSegments;
    
    public DiscoveredConnectionPath(List connectionPathSegments)
    {
        // The list is wrapped, not copied, so later changes to the caller's list still show
        // through this path.
        m_connectionPathSegments = Collections.unmodifiableList(connectionPathSegments);
    }
    
    public DiscoveredConnectionPath(DiscoveredConnection dcConnectionSegment)
    {
        ArrayList list = new ArrayList();
        list.add(dcConnectionSegment);
        m_connectionPathSegments = Collections.unmodifiableList(list);
    }
    
    public DiscoveredConnectionPath(DiscoveredConnection dcUserSideSegment, DiscoveredConnection dcTargetSideSegment)
    {
        ArrayList list = new ArrayList();
        list.add(dcUserSideSegment);
        list.add(dcTargetSideSegment);
        m_connectionPathSegments = Collections.unmodifiableList(list);
    }
    
    public int getLength()
    {
        return(m_connectionPathSegments.size());
    }
    
    public Iterator iterator()
    {
        return(m_connectionPathSegments.iterator());
    }
    
    public DiscoveredConnection getSegment(int nIdx)
    {
        return((DiscoveredConnection)m_connectionPathSegments.get(nIdx));
    }
    
    public DiscoveredConnection getUserSideSegment()
    {
        // An empty path makes this and getTargetSideSegment throw IndexOutOfBoundsException; every
        // constructor here passes at least one segment except the List one.
        return((DiscoveredConnection)m_connectionPathSegments.get(0));
    }
    
    public DiscoveredUnit getUserSideUnit()
    {
        return(getUserSideSegment().getUserSideUnit());
    }
    
    public int getUserPort()
    {
        return(getUserSideSegment().getUserSidePort());
    }
    
    public DiscoveredConnection getTargetSideSegment()
    {
        return((DiscoveredConnection)m_connectionPathSegments.get(m_connectionPathSegments.size() - 1));
    }
    
    public DiscoveredUnit getTargetSideUnit()
    {
        return(getTargetSideSegment().getTargetSideUnit());
    }
    
    public int getCascadePort()
    {
        // A single-segment path has no cascade hop, so 0 means "no cascade port" rather than a
        // real port.
        if(m_connectionPathSegments.size() <= 1)
            return(0);
        // The cascade port is the user-side port of the last segment, i.e. the port on the unit
        // one level up from the target.
        return(getTargetSideSegment().getUserSidePort());
    }
    
    @Override
    public String toString()
    {
        return(getDisplayString(DISPLAY_TYPE_LONG));
    }
    
    public String getDisplayString(int nDisplayType)
    {
        // SHORT falls through to MEDIUM, and any unknown type falls through to LONG.
        switch(nDisplayType)
        {
            case DISPLAY_TYPE_SHORT:
            case DISPLAY_TYPE_MEDIUM:
            {
                return(getDisplayNameMedium());
            }
            case DISPLAY_TYPE_LONG:
            default:
            {
                return(getDisplayNameLong());
            }  
        }
    }
    
    public String getDisplayNameMedium()
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitToPort = rb.getString("connectionPath.unitToPort");
        // Get the long version of the connection path
        String szConnPath = getDisplayNameLong();
        // This is the medium version of the connection path. We should strip off just the first "unit->port"
        // and use the next "port->unit" as the start of the medium version of the connection path
        int nIndexArrow = szConnPath.indexOf(szUnitToPort);
        // Only the first unit-to-port separator is cut, and substring skips just one character
        // past its start, so this assumes that separator begins with a single character.
        if (nIndexArrow != -1)
        {
            szConnPath = szConnPath.substring(nIndexArrow + 1);
        }
            
        return(szConnPath);
    }
    
    public String getDisplayNameLong()
    {
        StringBuffer sb = new StringBuffer();
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitToUnit = rb.getString("connectionPath.unitToUnit");
        String szUnitToPort = rb.getString("connectionPath.unitToPort");
        String szPortToPort = rb.getString("connectionPath.portToPort");
        String szPortToUnit = rb.getString("connectionPath.portToUnit");
        String szPortPattern2 = rb.getString("connectionPath.portPattern2");
        String szPortPattern3 = rb.getString("connectionPath.portPattern3");
        String szUnknown = rb.getString("connectionPath.unknown");

        boolean bFirst = true;
        boolean bUnitWasLast = false;
        boolean bHasRIP = false;
        boolean bHasCascadePort = false;
        Iterator iter = m_connectionPathSegments.iterator();
        while(iter.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            // Only the first segment contributes its user-side unit name; later segments start
            // from the previous segment's target unit.
            if(bFirst)
            {
                DiscoveredUnit du = dc.getUserSideUnit();
                if (du == null)
                {
                sb.append(szUnknown);
                }
                else
                {
                    sb.append(du.getName());
                }  
                bUnitWasLast = true;
            }
            // Use custom label to change the way we show port connection
            String szLabel = dc.getUserSideLabel();
            String szConnId = dc.getConnectionId();
            
            // A blank label falls back to the connection id, which may itself be null.
            if (szLabel == null || szLabel.trim().length() == 0)
            {
                szLabel = szConnId;
            }
            else
            {
                if (szConnId != null)
                {
                    // An id of two six-hex-digit groups joined by a hyphen is shown with the label
                    // and id together through portPattern2; the match ignores case.
                    String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
                    Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(szConnId);
                    if (matcher.find())
                    {
                        bHasRIP = true;
                        szLabel = MessageFormat.format(szPortPattern2, szLabel, szConnId);
                    }
                    else
                    {
                        String szUserSidePort = String.valueOf(dc.getUserSidePort());
                        // When the id equals the numeric user-side port, the label already carries
                        // the port, so portPattern3 is applied here and not again below.
                        if (szConnId.equalsIgnoreCase(szUserSidePort))
                        {
                            bHasCascadePort = true;
                            szLabel = MessageFormat.format(szPortPattern3, szLabel);
                        }
                    }
                }             
            }
            
            // Reached for a blank label or an id that matched neither rule; these flags are reset
            // at the end of each segment so they never carry over.
            if (!bHasRIP && !bHasCascadePort)
            {
                szLabel = MessageFormat.format(szPortPattern3, szLabel);
            }
            
            sb.append(szLabel);
            
            sb.append(bUnitWasLast ? szUnitToPort : szPortToPort);
            bUnitWasLast = false;
            // Use custom label to change the way we show port connection
            szLabel = dc.getTargetSideLabel();
            // bUnitWasLast is already false here, so a target-side label changes nothing and
            // portToUnit is always appended.
            if (szLabel != null && szLabel.trim().length() > 0)
            {
                bUnitWasLast = false;
            }
            
            sb.append(bUnitWasLast ? szUnitToUnit : szPortToUnit);
            DiscoveredUnit u = dc.getTargetSideUnit();
            if (u == null)
            {
                // With no target unit, the text from the last port-to-port separator to the end is
                // swapped for the unknown text; if none exists, the string is left ending in the
                // port-to-unit separator.
                int nIndex = sb.lastIndexOf(szPortToPort);
                if (nIndex != -1)
                {
                    sb.replace(nIndex, sb.length(), szUnknown);
                }
            }
            else
            {
                sb.append(u.getName());     
            }
            bUnitWasLast = true;
            bHasRIP = false;
            bHasCascadePort = false;
            bFirst = false;
        }
        String szConnPath = sb.toString();
        
        return(szConnPath);
    }
    
    /**
     * Retrieve a String of the port labels in the connection path starting below a certain level
     * @param nCurrLevel The level at which to start the search
     * @param szDelimeter The delimeter for the port label String
     * @return A String of the formatted port list
     */
    public String getPortsBelowCurrLevel(int nCurrLevel, String szDelimeter)
    {
        String szPortsInPath = "";
        
        // Starts at nCurrLevel itself, so level 0 yields every port; a null segment is skipped but
        // can leave a trailing delimiter.
        for(int nLevel=nCurrLevel; nLevel<getLength(); nLevel++)
        {
            DiscoveredConnection dc = getSegment(nLevel);
            if(dc != null)
            {
                szPortsInPath += String.valueOf(dc.getUserSidePort());
                if(nLevel != getLength()-1)
                    szPortsInPath += szDelimeter;
            }
        }
        return szPortsInPath;
    }
    
    /**
     * Retrieve a String of the port labels in the connection path from the base upto and including
     * a certain level
     * @param nEndLevel The maximum level to include
     * @param szDelimeter The delimeter for the port label String
     * @return A String of the formatted port list
     */
    public String getPortsUpToLevel(int nEndLevel, String szDelimeter)
    {
        String szPortsInPath = "";
        
        for(int nLevel=0; nLevel<getLength() && nLevel <= nEndLevel; nLevel++)
        {
            DiscoveredConnection dc = getSegment(nLevel);
            if(dc != null)
            {
                szPortsInPath += String.valueOf(dc.getUserSidePort());
                // The delimiter follows each level below nEndLevel, so an nEndLevel past the last
                // segment leaves a trailing delimiter, e.g. "1,2," for two segments and nEndLevel
                // 5.
                if(nLevel < nEndLevel)
                    szPortsInPath += szDelimeter;
            }
        }
        return szPortsInPath;
    }
    
    /**
     * Retrieve a String of the connection ID's in the connection path starting from below a certain
     * level in the connection path
     * @param nCurrLevel The connection path level to use as the top for the search
     * @param szDelimeter The delimeter for the connection ID String
     * @return A String of the formatted Connection ID list
     */
    public String getConnIdsBelowCurrLevel(int nCurrLevel, String szDelimeter)
    {
        String szConnIdsInPath = "";
        
        for(int nLevel=nCurrLevel; nLevel<getLength(); nLevel++)
        {
            String szConnId;
            DiscoveredConnection dc = getSegment(nLevel);
            if(dc != null)
            {
                szConnId = dc.getConnectionId();
                // A null or empty id becomes "NoId" so each level still takes one slot in the
                // delimited list.
                if(szConnId == null || szConnId.length() <= 0)
                    szConnId = CONN_ID_NONE;
                szConnIdsInPath += szConnId;
                if(nLevel != getLength()-1)
                    szConnIdsInPath += szDelimeter;
            }
        }
        return szConnIdsInPath;
    }
    
    /**
     * Retrieve a String of the connection ID's in the connection path from the base level upto and
     * including a certain level
     * @param nEndLevel The maximum connection path level to include
     * @param szDelimeter The delimeter for the connection ID String
     * @return A String of the formatted Connection ID list
     */
    public String getConnIdsUpToLevel(int nEndLevel, String szDelimeter)
    {
        String szConnIdsInPath = "";
        
        for(int nLevel=0; nLevel<getLength() && nLevel <= nEndLevel; nLevel++)
        {
            String szConnId;
            DiscoveredConnection dc = getSegment(nLevel);
            if(dc != null)
            {
                szConnId = dc.getConnectionId();
                if(szConnId == null || szConnId.length() <= 0)
                    szConnId = CONN_ID_NONE;
                szConnIdsInPath += szConnId;
                // As with ports, an nEndLevel beyond the path length leaves a trailing delimiter.
                if(nLevel < nEndLevel)
                    szConnIdsInPath += szDelimeter;
            }
        }
        return szConnIdsInPath;
    }
    
    /**
     * Retrieve a connection in the connection path based on the ports and level given
     * @param szPorts a list of the user side ports from the top of the tree to the level needed
     * @param szDelimeter The delimeter for the port list
     * @return The connection at the level necessary to match the port list
     */
    public DiscoveredConnection getConnectionByPorts(String szPorts, String szDelimeter)
    {
        DiscoveredConnection dc = null;
        
        // The segment index is the port count minus one, e.g. "3,7" with "," gives segment 1. The
        // delimiter is a regex, so "." or "|" need escaping, and trailing empty parts are dropped
        // by split.
        int nSegment = szPorts.split(szDelimeter).length-1;
        if(nSegment < getLength())
            dc = getSegment(nSegment);
            
        return dc;
    }
    
    /**
     * Builds one path per reachable end connection, walking cascade and controller links
     * depth-first with an explicit stack in alCascadePaths.
     */
    public static List getApplianceConnectionPaths(DiscoveredUnit du)
    {
        ArrayList alConnectionPaths = new ArrayList();
        ArrayList alCascadePaths = new ArrayList();
        
        // Create a connection path for every direct connection to a target device
        Iterator iter = du.getConnections().iterator();
        while(iter.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            LinkedList currentPath = new LinkedList();
            currentPath.add(dc);
            if(dc.isCascadeConnection() || dc.isControllerConnection())
            {
                alCascadePaths.add(currentPath);
            }
            else
            { 
                alConnectionPaths.add(new DiscoveredConnectionPath(currentPath));
            }
        }
        
        // cascade the list of connection paths
        while(alCascadePaths.size() > 0)
        {
            // Taking from the end makes alCascadePaths a stack, so paths are finished depth-first.
            LinkedList currentPath = (LinkedList)alCascadePaths.remove(alCascadePaths.size()-1);
            DiscoveredConnection topConnection = (DiscoveredConnection)currentPath.getLast();
            DiscoveredUnit duCascadeUnit = topConnection.getTargetSideUnit();
            List listConnectionToTargetDevices = new ArrayList();
            if (duCascadeUnit != null)
            {
                Iterator iter1 = duCascadeUnit.getConnections().iterator();
                while(iter1.hasNext())
                {
                    DiscoveredConnection dc = (DiscoveredConnection)iter1.next();
                    DiscoveredUnit duUserSideUnit = dc.getUserSideUnit();
                    // Only connections whose user side is this cascade unit, compared by name
                    // ignoring case, continue the path; this assumes getUserSideUnit is non-null
                    // here.
                    if(duCascadeUnit.getName().equalsIgnoreCase(duUserSideUnit.getName()))
                        listConnectionToTargetDevices.add(dc);
                }
            }
            // A cascade with no onward connections, or no target unit, still ends as a path of its
            // own.
            if(listConnectionToTargetDevices.size() == 0)
            {
                alConnectionPaths.add(new DiscoveredConnectionPath(currentPath));
                continue;
            }
            iter = listConnectionToTargetDevices.iterator();
            while(iter.hasNext())
            {
                DiscoveredConnection dc = (DiscoveredConnection)iter.next();
                // Skips a connection already in this path, which stops cycles between cascaded
                // units from looping forever.
                if(!currentPath.contains(dc))
                {
                    // Each branch gets its own copy, so sibling connections do not extend one
                    // another's paths.
                    LinkedList newPath = (LinkedList)currentPath.clone();
                    newPath.addLast(dc);
                    // check for further cascading
                    if(dc.isCascadeConnection() || dc.isControllerConnection())
                    {
                        alCascadePaths.add(newPath);
                    }
                    else
                    {
                        alConnectionPaths.add(new DiscoveredConnectionPath(newPath));
                    }
                }
            }
        }
        return(alConnectionPaths);
    }
    
    /**
     * listConn is the shared chain of controller hops above du; each hop is added before recursing
     * and removed afterward so siblings see the same prefix.
     */
    public static List getControllerConnectionPaths(DiscoveredUnit du, List listConn, List listConnPaths)
    {
        List listAllConnPaths = new ArrayList();
        List listAllConn;
        
        Iterator iter = du.getConnections().iterator();
        
        while(iter.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
            // if the target device is a type of controller we must now recurse
            if((duTargetSide != null) && duTargetSide.isController())
            {
                if (duTargetSide.isController())
                {
                    listConn.add(dc);
                    // listConnPaths is replaced by the recursion's result, so it holds only paths
                    // found under this child controller.
                    listConnPaths = getControllerConnectionPaths(duTargetSide, listConn, listConnPaths);
                    
                    if (listConnPaths.size() == 0)
                    {
                        // A controller with no onward connections still gets a path of the hops
                        // above it and this one, copied so later edits to listConn leave it unchanged.
                        DiscoveredConnectionPath cp = new DiscoveredConnectionPath(new ArrayList(listConn));
                        listAllConnPaths.add(cp);
                    }
                    
                    listAllConnPaths.addAll(listConnPaths);
                                
                    listConn.remove(dc);
                }
            }
            else
            {
                listAllConn = new ArrayList();
                listAllConn.addAll(listConn);
                // The path is the current controller chain plus this leaf connection, copied so
                // later edits to listConn leave it unchanged.
                listAllConn.add(dc);
                
                DiscoveredConnectionPath cp = new DiscoveredConnectionPath(listAllConn);
                listAllConnPaths.add(cp);
                // dc was never added to listConn, so this removal does nothing when connections
                // are distinct.
                listConn.remove(dc);
            }
        }      
        
        return listAllConnPaths;
    }
    
    public static List getConnectionPaths(DiscoveredUnit du)
    {
        if(du.isAppliance())
        {
            return(getApplianceConnectionPaths(du));
        }
        else if(du.isController())
        {
            return getControllerConnectionPaths(du, new ArrayList(), new ArrayList());
        }
        
        // Units that are neither appliance nor controller have no connection paths.
        return new ArrayList();
    }
}
