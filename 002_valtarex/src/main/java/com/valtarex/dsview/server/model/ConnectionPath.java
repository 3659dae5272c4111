/*
 * Models an ordered path of unit connections running from a user-side unit to a target-side unit,
 * and derives ports, connection ids and display text from it. A constructor sets the segment list
 * and no shown method changes it afterwards; index 0 is the user side and the last index is the
 * target side. The port getters either test the units at the ends of the target-side segment or
 * scan the segments through UnitConnectionHelper. The display methods walk every segment, look up
 * unit names through a TransactionManager, and join them with separators and patterns read from
 * the DSView resource bundle. Database failures are logged through Trace and turned into a zero
 * port, a null unit or the unknown marker text.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitConnectionHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionPath
{
    /**
     * Static field marked for Guice injection and shared by all instances; getDisplayNameLong()
     * and getDisplayNameWithoutTarget() pass it to their TransactionManager overloads.
     */
    @Inject
    protected static TransactionManager transaction;

    private static final String TRACE_CONTEXT = "ConnectionPath";
    /**
     * Display types for getDisplayString: SHORT and MEDIUM both produce the medium text, while
     * LONG or any other value produces the long text.
     */
    public static final int DISPLAY_TYPE_SHORT = 1;
    public static final int DISPLAY_TYPE_MEDIUM = 2;
    public static final int DISPLAY_TYPE_LONG = 3;
    /**
     * Written by the connection-id joiners for a segment whose id is null or empty, so that every
     * level still fills a slot between delimiters.
     */
    public static final String CONN_ID_NONE = "NoId";
    /**
     * getPowerDevicePortNumber adds this to user port 1 when the id is "3.1" and to user port 2
     * when the id is "3.2", giving 101 or 102.
     */
    public static final int SPC_PORT_OFFSET = 100;

    /**
     * Segments ordered from the user side (index 0) to the target side (last index), held as an
     * unmodifiable list of UnitConnection; the raw List type means every read needs a cast.
     */
    private List m_connectionPathSegments;

    /**
     * Leaves the segment list null, so any method that reads segments needs one of the other
     * constructors.
     */
    public ConnectionPath()
    {
    };

    /**
     * Wraps the caller's list in an unmodifiable view without copying it, so later changes the
     * caller makes to that list still show through this path.
     */
    public ConnectionPath(List connectionPathSegments)
    {
        m_connectionPathSegments =
                Collections.unmodifiableList(connectionPathSegments);
    }

    /**
     * Builds a one-segment path, in which the same connection is both the user-side segment and
     * the target-side segment.
     */
    public ConnectionPath(UnitConnection connectionSegment)
    {
        List list = new ArrayList();
        list.add(connectionSegment);
        m_connectionPathSegments = Collections.unmodifiableList(list);
    }

    /**
     * Builds a two-segment path: the first argument becomes index 0 and the second becomes the
     * target-side segment.
     */
    public ConnectionPath(UnitConnection userSideSegment,
                          UnitConnection targetSideSegment)
    {
        List list = new ArrayList();
        list.add(userSideSegment);
        list.add(targetSideSegment);
        m_connectionPathSegments = Collections.unmodifiableList(list);
    }

    public int getLength()
    {
        return m_connectionPathSegments.size();
    }

    /**
     * The iterator comes from an unmodifiable list, so calling its remove() throws
     * UnsupportedOperationException.
     */
    public Iterator iterator()
    {
        return m_connectionPathSegments.iterator();
    }

    /**
     * An index outside 0 to getLength()-1 throws IndexOutOfBoundsException rather than returning
     * null.
     */
    public UnitConnection getSegment(int nIdx)
    {
        return (UnitConnection) m_connectionPathSegments.get(nIdx);
    }

    /**
     * An empty segment list makes this throw IndexOutOfBoundsException.
     */
    public UnitConnection getUserSideSegment()
    {
        return (UnitConnection) m_connectionPathSegments.get(0);
    }

    /**
     * Delegates to the first segment; the overload that takes a TransactionManager passes it on
     * for the lookup.
     */
    public Unit getUserSideUnit() throws SQLException
    {
        return getUserSideSegment().getUserSideUnit();
    }

    public Unit getUserSideUnit(TransactionManager tzm) throws SQLException
    {
        return getUserSideSegment().getUserSideUnit(tzm);
    }

    public int getUserPort()
    {
        return getUserSideSegment().getUserPort();
    }

    /**
     * Returns the connection id of the first segment, scanning from the user side, whose type is 1
     * and whose id has the layout accepted by isRipFormat; returns null when no segment qualifies.
     */
    public String getRip()
    {
        Iterator connPathIter = iterator();
        while (connPathIter.hasNext())
        {
            UnitConnection unitConn = (UnitConnection) connPathIter.next();
            if (unitConn.getType() == 1
                    && unitConn.getConnectionId() != null
                    && unitConn.getConnectionId().length() > 0
                    && isRipFormat(unitConn.getConnectionId()))
            {
                return unitConn.getConnectionId();
            }
        }
        return null;
    }

    /**
     * Accepts exactly six hex digits, a dash and six more hex digits, in any letter case, e.g.
     * "0a1B2c-DEF012"; the anchors let find() match only the whole string, and null gives false.
     */
    public static boolean isRipFormat(String szText)
    {
        if (szText != null)
        {
            String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
            Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(szText);
            if (matcher.find())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * For a one-segment path this is the same object as getUserSideSegment().
     */
    public UnitConnection getTargetSideSegment()
    {
        return (UnitConnection) m_connectionPathSegments.get(m_connectionPathSegments.size() - 1);
    }

    public Unit getTargetSideUnit(TransactionManager tzm) throws SQLException
    {
        return getTargetSideSegment().getTargetSideUnit(tzm);
    }

    public Unit getTargetSideUnit() throws SQLException
    {
        return getTargetSideSegment().getTargetSideUnit();
    }

    /**
     * Returns the target-side segment's user port when the unit on that segment's user side is a
     * cascade device and the path has more than one segment, and 0 otherwise. The unit is looked
     * up before the length check, and a SQLException is logged and falls through to the user-port
     * return rather than to 0.
     */
    public int getCascadePort()
    {
        try
        {
            Unit userSideUnit = getTargetSideSegment().getUserSideUnit();
            if (!userSideUnit.isCascadeDevice() || m_connectionPathSegments.size() <= 1)
            {
                return 0;
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
        }

        return getTargetSideSegment().getUserPort();
    }

    /**
     * Follows the same rule as getCascadePort but tests for a chassis: a two-segment path whose
     * second segment starts at a chassis on user port 4 returns 4, while a one-segment path
     * returns 0.
     */
    public int getChassisTargetPort()
    {
        try
        {
            Unit userSideUnit = getTargetSideSegment().getUserSideUnit();
            if (!userSideUnit.isChassis()
                    || m_connectionPathSegments.size() <= 1)
            {
                return 0;
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
        }

        return getTargetSideSegment().getUserPort();
    }

    /**
     * Returns the target-side segment's user port when the unit on that segment's user side is a
     * controller and not an appliance, and 0 otherwise; unlike the two methods above, this does
     * not require more than one segment.
     */
    public int getControllerPort()
    {
        try
        {
            Unit userSideUnit = getTargetSideSegment().getUserSideUnit();
            if (!userSideUnit.isController()
                    || userSideUnit.isAppliance())
            {
                return 0;
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
        }

        return getTargetSideSegment().getUserPort();
    }


    /**
     * Returns a String representation of this target name in the standard long format.
     *
     * @return String representation of this target name in the standard long format
     */
    public String toString()
    {
        return getDisplayString(DISPLAY_TYPE_LONG);
    }

    public String getDisplayString(int nDisplayType)
    {
        switch (nDisplayType)
        {
            case DISPLAY_TYPE_SHORT:
            case DISPLAY_TYPE_MEDIUM:
                return getDisplayNameMedium();
            default:
                return getDisplayNameLong();
        }
    }

    /**
     * Returns a String representation of this target name in the standard medium format.
     *
     * @return String representation of this target name in the standard medium format
     */
    public String getDisplayNameMedium()
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitToPort = rb.getString("connectionPath.unitToPort");
        String szConnPath = getDisplayNameLong();
        // In the long text the user-side unit name and the first port text come before the first
        // unit-to-port separator; when that separator is found, the result keeps everything after
        // its first character. When it is absent, the long text is returned unchanged.
        int nIndexArrow = szConnPath.indexOf(szUnitToPort);
        if (nIndexArrow != -1)
        {
            szConnPath = szConnPath.substring(nIndexArrow + 1);
        }

        return szConnPath;
    }

    /**
     * Walks the segments from the user side and checks their connection ids, in order, against
     * aszAddressLevels; a segment whose id is empty or different is skipped without advancing the
     * level. Ids A, (empty), B against levels A, B give true; against level A alone, the first
     * match leaves segments over and gives false. The array needs at least one element once a
     * segment with an id is reached.
     */
    public boolean matchingPaths(String[] aszAddressLevels)
    {
        int nAddrLvlIndex = 0;
        Iterator connPathIter = iterator();
        while (connPathIter.hasNext())
        {
            UnitConnection unitConn = (UnitConnection) connPathIter.next();
            if (unitConn.getConnectionId() != null
                    && unitConn.getConnectionId().length() > 0
                    && unitConn.getConnectionId().equals(aszAddressLevels[nAddrLvlIndex]))
            {
                ++nAddrLvlIndex;
                // Decides as soon as either the segments or the levels run out after a match; a
                // leftover segment and a leftover level both mean no match.
                if (!connPathIter.hasNext() || nAddrLvlIndex >= aszAddressLevels.length)
                {
                    if (!connPathIter.hasNext() && nAddrLvlIndex == aszAddressLevels.length)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }
        // Reached when the last segment did not match, which also covers the case where unmatched
        // levels remain.
        return false;
    }


    /**
     * Returns a String representation of this target name in the standard long format.
     *
     * @return String representation of this target name in the standard long format
     */
    public String getDisplayNameLong()
    {
        // Any exception from building the long text, not only a SQLException, is logged and turned
        // into the unknown marker.
        try
        {
            return getDisplayNameLong(transaction);
        }
        catch (Exception sqle)
        {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            Trace.logError("ConnectionPath:getDisplayNameLong", "DB Error", sqle);
            return rb.getString("connectionPath.unknown");
        }
    }

    /**
     * Returns a String representation of this target name in the standard long format.
     *
     * @param tzm transaction manager
     * @return String representation of this target name in the standard long format
     */
    public String getDisplayNameLong(TransactionManager tzm)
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
        // bFirst makes only the first segment write the user-side unit name; bUnitWasLast chooses
        // unit-to-port or port-to-port; the two format flags record which pattern a label has
        // already received.
        boolean bFirst = true;
        boolean bNext;
        boolean bUnitWasLast = false;
        boolean bHasRIP = false;
        boolean bHasCascadePort = false;
        Iterator iter = m_connectionPathSegments.iterator();

        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            bNext = iter.hasNext();
            if (bFirst)
            {
                try
                {
                    // A null unit and a failed lookup both write the unknown marker, so the text
                    // always starts with one unit entry.
                    Unit u = uc.getUserSideUnit(tzm);
                    if (u == null)
                        sb.append(szUnknown);
                    else
                        sb.append(u.getName());
                } catch (SQLException sqle)
                {
                    sb.append(szUnknown);
                    Trace.logError("ConnectionPath:toString",
                            "DB Error", sqle);
                }
                bUnitWasLast = true;
            }

            String szLabel = uc.getUserPortLabel();
            String szConnId = uc.getConnectionId();
            // A blank user port label falls back to the connection id, which may itself be null;
            // such a label skips the RIP and cascade checks and only gets portPattern3 below.
            if (szLabel == null || szLabel.trim().length() == 0)
            {
                szLabel = szConnId;
            }
            else
            {
                if (szConnId != null)
                {
                    // An id in the RIP layout, using the same pattern as isRipFormat, is shown
                    // through portPattern2 with both the label and the id.
                    String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
                    Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(szConnId);
                    if (matcher.find())
                    {
                        bHasRIP = true;
                        szLabel = MessageFormat.format(szPortPattern2,
                                new Object[]{szLabel, szConnId});
                    }
                    else
                    {
                        // Otherwise an id equal to the user port number as text, e.g. id "7" on
                        // user port 7, marks a cascade port and gets portPattern3 with the label
                        // alone.
                        String szUserSidePort = String.valueOf(uc.getUserPort());
                        if (szConnId.equalsIgnoreCase(szUserSidePort))
                        {
                            bHasCascadePort = true;
                            szLabel = MessageFormat.format(szPortPattern3,
                                    new Object[]{szLabel});
                        }
                    }
                }
            }

            // A label that matched neither case still gets portPattern3, so each label passes
            // through exactly one pattern.
            if ((!bHasRIP) && (!bHasCascadePort))
            {
                szLabel = MessageFormat.format(szPortPattern3,
                        new Object[]{szLabel});
            }
            sb.append(szLabel);

            // The first segment comes right after a unit name and so takes the unit-to-port
            // separator; later segments come after a target unit name but take port-to-port,
            // because bUnitWasLast is reset just below.
            sb.append((bUnitWasLast ? szUnitToPort : szPortToPort));
            bUnitWasLast = false;

            szLabel = uc.getTargetPortLabel();
            if (szLabel != null && szLabel.trim().length() > 0)
                bUnitWasLast = false;

            try
            {
                // bUnitWasLast is false at this point, so the port-to-unit separator is appended
                // before the target unit name.
                sb.append((bUnitWasLast ? szUnitToUnit : szPortToUnit));
                Unit u = uc.getTargetSideUnit(tzm);
                if (u == null)
                {
                    // replace port to port with the unknown marker
                    int nIndex = sb.lastIndexOf(szPortToPort);
                    // This cuts from the last port-to-port separator to the end, which also
                    // removes the port-to-unit separator just appended; on the first segment this
                    // loop has written no such separator yet, so the text is normally left as it
                    // is.
                    if (nIndex != -1)
                    {
                        sb.replace(nIndex, sb.length(), szUnknown);
                    }
                }
                else
                {
                    sb.append(u.getName());
                }
            }
            catch (SQLException sqle)
            {
                sb.append(szUnknown);
                Trace.logError("ConnectionPath:toString", "DB Error", sqle);
            }
            // The format flags are reset for each segment, so every port label gets its own
            // pattern decision.
            bHasRIP = false;
            bHasCascadePort = false;
            bFirst = false;
        }

        return sb.toString();

    }

    /**
     * Joins the user ports of the segments from nCurrLevel to the end, with the delimiter between
     * them and none after the last segment; ports 1, 5, 3 with level 1 and "/" give "5/3". A level
     * at or past the length gives an empty string.
     */
    public String getPortsBelowCurrLevel(int nCurrLevel, String szDelimeter)
    {
        String szPortsInPath = "";

        for (int nLevel = nCurrLevel; nLevel < getLength(); nLevel++)
        {
            UnitConnection uc = this.getSegment(nLevel);
            if (uc != null)
            {
                szPortsInPath += String.valueOf(uc.getUserPort());
                if (nLevel != (this.getLength() - 1))
                    szPortsInPath += szDelimeter;
            }
        }

        return szPortsInPath;
    }

    /**
     * Joins the user ports of segments 0 through nEndLevel, capped at the path length, and puts
     * the delimiter after each level below nEndLevel; ports 1, 5, 3 with end level 1 and "/" give
     * "1/5".
     */
    public String getPortsUpToLevel(int nEndLevel, String szDelimeter)
    {
        String szPortsInPath = "";

        for (int nLevel = 0; (nLevel < getLength()) && (nLevel <= nEndLevel); nLevel++)
        {
            UnitConnection uc = this.getSegment(nLevel);
            if (uc != null)
            {
                szPortsInPath += String.valueOf(uc.getUserPort());
                if (nLevel < nEndLevel)
                    szPortsInPath += szDelimeter;
            }
        }

        return szPortsInPath;
    }

    /**
     * Joins like getPortsBelowCurrLevel but with connection ids, writing CONN_ID_NONE for a null
     * or empty id; ids A, (empty) from level 0 with "," give "A,NoId".
     */
    public String getConnIdsBelowCurrLevel(int nCurrLevel, String szDelimeter)
    {
        String szConnIdsInPath = "";

        for (int nLevel = nCurrLevel; nLevel < getLength(); nLevel++)
        {
            UnitConnection uc = this.getSegment(nLevel);
            if (uc != null)
            {
                String szConnId = uc.getConnectionId();
                if (szConnId == null || szConnId.length() <= 0)
                    szConnId = ConnectionPath.CONN_ID_NONE;

                szConnIdsInPath += szConnId;
                if (nLevel != (this.getLength() - 1))
                    szConnIdsInPath += szDelimeter;
            }
        }

        return szConnIdsInPath;
    }

    /**
     * Connection-id counterpart of getPortsUpToLevel, writing CONN_ID_NONE for a missing id.
     */
    public String getConnIdsUpToLevel(int nEndLevel, String szDelimeter)
    {
        String szConnIdsInPath = "";

        for (int nLevel = 0; (nLevel < getLength()) && (nLevel <= nEndLevel); nLevel++)
        {
            UnitConnection uc = this.getSegment(nLevel);
            if (uc != null)
            {
                String szConnId = uc.getConnectionId();
                if (szConnId == null || szConnId.length() <= 0)
                    szConnId = ConnectionPath.CONN_ID_NONE;

                szConnIdsInPath += szConnId;
                if (nLevel < nEndLevel)
                    szConnIdsInPath += szDelimeter;
            }
        }

        return szConnIdsInPath;
    }

    /**
     * Only the number of parts in szPorts matters, not their values: "1/5" split on "/" selects
     * segment 1. The delimiter is a regular expression for String.split, which drops trailing
     * empty parts, and a count past the path length returns null.
     */
    public UnitConnection getConnectionByPorts(String szPorts, String szDelimeter)
    {
        String[] aszPorts = szPorts.split(szDelimeter);
        UnitConnection uc = null;

        int nSegment = aszPorts.length - 1;
        if (nSegment < getLength())
        {
            uc = this.getSegment(nSegment);
        }

        return uc;
    }

    /**
     * Returns a String representation of this target name without the target port and name.
     *
     * @return String representation of this target name without the target port and name
     */
    public String getDisplayNameWithoutTarget()
    {
        // As in getDisplayNameLong(), any exception is logged and replaced by the unknown marker.
        try
        {
            return getDisplayNameWithoutTarget(transaction);
        }
        catch (Exception sqle)
        {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            Trace.logError("ConnectionPath:getDisplayNameWithoutTarget", "DB Error", sqle);
            return rb.getString("connectionPath.unknown");
        }
    }

    /**
     * Returns a String representation of this target name in the standard medium format without target port and name.
     *
     * @param tzm transaction manager
     * @return String representation of this target name in the standard medium format
     */
    public String getDisplayNameWithoutTarget(TransactionManager tzm)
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
        boolean bNext;
        boolean bUnitWasLast = false;
        boolean bHasRIP = false;
        boolean bHasCascadePort = false;
        Iterator iter = m_connectionPathSegments.iterator();

        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection) iter.next();
            bNext = iter.hasNext();
            if (bFirst)
            {
                try
                {
                    Unit u = uc.getUserSideUnit(tzm);
                    if (u == null)
                        sb.append(szUnknown);
                    else
                        sb.append(u.getName());
                } catch (SQLException sqle)
                {
                    sb.append(szUnknown);
                    Trace.logError("ConnectionPath:toString",
                            "DB Error", sqle);
                }
                bUnitWasLast = true;
            }

            String szLabel = uc.getUserPortLabel();
            String szConnId = uc.getConnectionId();
            if (szLabel == null || szLabel.trim().length() == 0)
            {
                szLabel = szConnId;
            }
            else
            {
                if (szConnId != null)
                {
                    String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
                    Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(szConnId);
                    if (matcher.find())
                    {
                        bHasRIP = true;
                        szLabel = MessageFormat.format(szPortPattern2,
                                new Object[]{szLabel, szConnId});
                    }
                    else
                    {
                        String szUserSidePort = String.valueOf(uc.getUserPort());
                        if (szConnId.equalsIgnoreCase(szUserSidePort))
                        {
                            bHasCascadePort = true;
                            szLabel = MessageFormat.format(szPortPattern3,
                                    new Object[]{szLabel});
                        }
                    }
                }
            }

            if ((!bHasRIP) && (!bHasCascadePort))
            {
                szLabel = MessageFormat.format(szPortPattern3,
                        new Object[]{szLabel});
            }
            sb.append(szLabel);

            sb.append((bUnitWasLast ? szUnitToPort : szPortToPort));
            bUnitWasLast = false;

            szLabel = uc.getTargetPortLabel();
            if (szLabel != null && szLabel.trim().length() > 0)
                bUnitWasLast = false;

            try
            {
                // The separators follow the same logic as in
                // getDisplayNameLong(TransactionManager); the difference comes below, in whether
                // the target name is written.
                sb.append((bUnitWasLast ? szUnitToUnit : szPortToUnit));
                Unit u = uc.getTargetSideUnit(tzm);
                if (u == null)
                {
                    // replace port to port with the unknown marker
                    int nIndex = sb.lastIndexOf(szPortToPort);
                    if (nIndex != -1)
                    {
                        sb.replace(nIndex, sb.length(), szUnknown);
                    }
                }
                else
                {
                    // A target unit that was found contributes its name only when this segment is
                    // a cascade KVM connection; otherwise this segment's text ends with the
                    // port-to-unit separator.
                    if (uc.isCascadeKvmConnection())
                    {
                        sb.append(u.getName());
                    }
                }
            }
            catch (SQLException sqle)
            {
                sb.append(szUnknown);
                Trace.logError("ConnectionPath:toString", "DB Error", sqle);
            }
            bHasRIP = false;
            bHasCascadePort = false;
            bFirst = false;
        }

        // After the loop, a port-to-port separator is replaced by the unknown marker only when it
        // starts at the last character of the text.
        int nIndex = sb.lastIndexOf(szPortToPort);
        if (nIndex == sb.length() - 1)
        {
            sb.replace(nIndex, sb.length(), szUnknown);
        }
        return sb.toString();
    }

    /**
     * Connection types 4 and 11 take their port from getPowerDevicePortNumber, other types use the
     * user port directly, and a null first segment gives 0.
     */
    public int getUserSidePort()
    {
        int nPort = 0;
        UnitConnection uc = this.getUserSideSegment();
        if (uc != null)
        {
            int nConnType = uc.getType();
            if ((nConnType == 4)
                    || (nConnType == 11))
                nPort = getPowerDevicePortNumber();
            else
                nPort = uc.getUserPort();
        }

        return nPort;
    }

    /**
     * Returns the user port of the first segment, counting from the user side, that
     * UnitConnectionHelper reports as running from a cascade device to a target device. It returns
     * 0 when no segment does or when a lookup fails; a failure also stops the scan.
     */
    public int getCascadeDevicePort()
    {
        int nCascadeDevicePort = 0;
        for (int nSegment = 0; nSegment < getLength(); nSegment++)
        {
            UnitConnection uc = this.getSegment(nSegment);
            if (uc != null)
            {
                try
                {
                    if (UnitConnectionHelper.isConnFromCascadeToTargetDevice(uc))
                    {
                        nCascadeDevicePort = uc.getUserPort();
                        break;
                    }
                }
                catch (SQLException sqle)
                {
                    Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                    nCascadeDevicePort = 0;
                    break;
                }
            }
        }

        return nCascadeDevicePort;
    }

    /**
     * Scans like getCascadeDevicePort but uses the controller-to-target test.
     */
    public int getControllerDevicePort()
    {
        int nControllerPort = 0;
        for (int nSegment = 0; nSegment < getLength(); nSegment++)
        {
            UnitConnection uc = this.getSegment(nSegment);
            if (uc != null)
            {
                try
                {
                    if (UnitConnectionHelper.isConnFromControllerToTargetDevice(uc))
                    {
                        nControllerPort = uc.getUserPort();
                        break;
                    }
                }
                catch (SQLException sqle)
                {
                    Trace.logError(TRACE_CONTEXT, "A database error has occurred", sqle);
                    nControllerPort = 0;
                    break;
                }
            }
        }

        return nControllerPort;
    }

    /**
     * Returns the last segment's target-side unit, or null when that segment is null or the lookup
     * throws SQLException; an empty segment list still throws IndexOutOfBoundsException from
     * getTargetSideSegment.
     */
    public Unit getTargetDevice()
    {
        try
        {
            UnitConnection uc = this.getTargetSideSegment();
            if (uc == null)
                return null;
            else
            {
                return uc.getTargetSideUnit();
            }
        } catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "A database error has ocurred", sqle);
            return null;
        }
    }

    /**
     * Starts from the user-side segment's user port and, for types 4 and 11, may replace it based
     * on the connection id. Port 1 with id "3.1" gives 101, port 2 with "3.2" gives 102, id "3.7"
     * gives 7, and type 11 with id "12" gives 12. If the id's digits do not parse, the user port
     * is kept, because NumberFormatException is swallowed.
     */
    public int getPowerDevicePortNumber()
    {
        int nUserPort = getUserPort();
        try
        {
            String szConnectionId = getUserSideSegment().getConnectionId();
            int nType = getUserSideSegment().getType();
            if ((nUserPort == 1) && ((nType == 4)
                    || nType == 11)
                    && (szConnectionId != null) && (szConnectionId.equals("3.1")))
            {
                nUserPort = nUserPort + SPC_PORT_OFFSET;
            }
            else if ((nUserPort == 2) && ((nType == 4)
                    || nType == 11)
                    && (szConnectionId != null) && (szConnectionId.equals("3.2")))
            {
                nUserPort = nUserPort + SPC_PORT_OFFSET;
            }
            else if (((nType == 4) ||
                    (nType == 11)) &&
                            (szConnectionId != null) && (szConnectionId.startsWith("3.")))
            {
                // substring(2) removes the leading "3." and the rest is parsed as the port.
                String szPort = szConnectionId.substring(2);
                nUserPort = Integer.parseInt(szPort);
            }
            else if ((nType == 11) &&
                    (szConnectionId != null)
                    && (!szConnectionId.startsWith("3.")))
            {
                nUserPort = Integer.parseInt(szConnectionId);
            }

        } catch (NumberFormatException nfe)
        {
        }

        return nUserPort;
    }

    /**
     * Returns the user-side unit of segment nLevel only when it is a controller, and null
     * otherwise; a level out of range throws instead of returning null.
     */
    public Unit getControllerUnit(int nLevel) throws SQLException
    {
        UnitConnection uc = this.getSegment(nLevel);
        if (uc != null)
        {
            Unit unitUserSide = uc.getUserSideUnit();
            if (unitUserSide != null && unitUserSide.isController())
                return unitUserSide;
        }
        return null;
    }

    /*************************************************************************
     * This method compares the Connection paths.
     *
     * @param cp
     * - The connection path
     * @return boolean
     ************************************************************************/
    public boolean comparePath(ConnectionPath cp)
    {
        // Paths of different lengths never match; otherwise each position is compared with
        // UnitConnection.equals and all positions must match, so two length-2 paths that differ
        // only in the target segment give false.
        if(m_connectionPathSegments.size() != cp.getLength())
        {
            return false;
        }

        boolean result[] = new boolean [m_connectionPathSegments.size()];

        for (int i = 0; i < m_connectionPathSegments.size(); i++)
        {
            UnitConnection uc1 = (UnitConnection) m_connectionPathSegments.get(i);


            UnitConnection uc2 = cp.getSegment(i);

            if (uc1.equals(uc2))
            {
                result[i] = true;
            }

            else
            {
                result[i] = false;
            }

        }

        boolean resultReturn = true;

        for (int i = 0; i < result.length; i++)
        {

            if (result[i] == false)
            {
                resultReturn = false;
            }

        }

        return resultReturn;
    }

}
