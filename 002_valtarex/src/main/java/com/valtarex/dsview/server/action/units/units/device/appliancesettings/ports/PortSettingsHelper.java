package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.TypeConversion;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Helper for the port settings action classes
 */
public class PortSettingsHelper
{
    /**
     * Context to use when tracing debug and error to Trace
     */
    private static final String TRACE_CONTEXT = "PortSettingsHelper";
    
    /**
     * String value in ENUM for Internal Group
     */
    public static final String TYPE_GROUP_INTERNAL = "internal";
    
    /**
     * String value in ENUM for External Group
     */
    public static final String TYPE_GROUP_EXTERNAL = "external";
    
    /**
     * String value in ENUM for All Groups (internal and external)
     */
    public static final String TYPE_GROUP_ALL = "all";
    
    /**
     * Entity type values.
     */
    public static final String ENTITY_TYPE_CLI = "1";
    public static final String ENTITY_TYPE_SERIAL = "2";
    public static final String ENTITY_TYPE_SOL = "3";
    public static final String ENTITY_TYPE_SPC = "4";
    public static final String ENTITY_TYPE_PMD = "5";
    
    /**
     * Get the loaded Amp for the specified definition name, without
     * an initial token.
     * 
     * @param unit The unit for which the Amp is needed
     * @param szDefinitionName The definition name
     * 
     * @return The Amp, or null if an error occurs
     * 
     */
    public static Amp getAmpView(Unit unit, String szDefinitionName)
    {
    	Amp tmp = getAmpView(unit, szDefinitionName, null);
        
        return tmp;
    }
    
    /**
     * Get the loaded Amp for the specified definition name and initial token.  
     * If a null initial token is specified, it will not be set.
     * 
     * @param unit The unit for which the Amp is needed
     * @param szDefinitionName The definition name
     * @param szInitialToken An initial token value
     * 
     * @return The Amp, or null if an error occurs
     * 
     */
    public static Amp getAmpView(Unit unit, String szDefinitionName, 
            String szInitialToken)
    {
        if(unit != null && (szDefinitionName != null) && 
                (szDefinitionName.length() != 0))
        {
            Amp amp = new Amp();
            if(szInitialToken != null)
            {
                amp.setDefinition(unit, szDefinitionName, szInitialToken);
            }
            else
            {
                amp.setDefinition(unit, szDefinitionName);
            }
            try
            {
                if (!amp.load(true))
                {
                    amp = null;
                }
            } 
            catch (IOException ioe)
            {
                Trace.logError(TRACE_CONTEXT + ":getAmpView", 
                        "Failed to get amp for definition [" + 
                                        szDefinitionName + "]", ioe);
                amp = null;
            }
            
            return amp;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Get groups by entity index.  This utility will return a List
     * of groups that contain the specified entity.
     * 
     * @param unit The unit from which a port amp view is to be retrieved
     * @param szEntityIndex The entity index to locate
     * @return a List of AmpMaps containing information about groups that 
     *         contain the specified entity.  The list will be empty if no
     *         groups could be found, and null if an error occurs.
     */
    public static List getGrpsByEntity(Unit unit, String szEntityIndex)
    {
        Amp amp = getAmpView(unit, "entityGroupView");
        return PortSettingsHelper.getGrpsByEntity(amp, szEntityIndex);
    }
    
    /**
     * Get groups by entity index.  This utility will return a List
     * of groups that contain the specified entity
     * 
     * @param The Amp that represents the "entityGroupView" Amp
     * @param szEntityIndex The entity index to locate
     * @return a List of AmpMaps containing information about groups that 
     *         contain the specified entity.  The list will be empty if no
     *         groups could be found, and null if an error occurs.
     */
    public static List getGrpsByEntity(Amp amp, String szEntityIndex)
    {
        List lstGroups = new ArrayList();
        // A null Amp gives null so callers can tell a load failure from an empty result; the empty
        // list is created before the check but is returned only when the Amp loaded.
        if(amp == null)
        {
            return null;
        }
        
        AmpMap amap = amp.getAmpMap();
        BeanMap bmap = amap.getBeanMap("groups");
        
        for (Iterator iter = bmap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry me = (Map.Entry)iter.next();
            AmpMap am = (AmpMap)me.getValue();
            String szGroupName = (String)am.getAmpValue("name").getValue();
            byte[] abyMembership = (byte[])am.getAmpValue("membership").getValue();
            // The membership bytes hold entity indexes as two-byte big-endian values, turned into
            // decimal strings so they can be compared with szEntityIndex as text.
            List alOfEntityIndex = PortSettingsHelper.entityMembershipToList(abyMembership);
            
            for(Iterator iter2 = alOfEntityIndex.iterator(); iter2.hasNext();)
            {
                String szIndex = (String)iter2.next();
                if(szIndex.equals(szEntityIndex))
                {
                    //Criteria matched.  Add the group Amp map
                    lstGroups.add(am);
                    // Stop after the first match so a group that lists the same entity twice is
                    // still added only once.
                    break;
                }
            }
        }
        
        return lstGroups;
    }
    
    /**
     * Get the users that belong to the specified group.  This will 
     * only return "User" level users.  Admin and SystemAdmin will
     * automatically have access to all groups.
     * 
     * @param The unit for which information is needed
     * @param The name of the group
     * @return A List of user Amp BeanMaps containing users that belong
     *         to the specified group.  Will return null if an error
     *         occurs.  Will return an empty List if no users are found
     */
    public static List getUsersByGroup(Unit unit, String szGroupName)
    {
        Amp amp = PortSettingsHelper.getAmpView(unit, "localusers");
        return getUsersByGroup(amp, szGroupName);
    }
    
    /**
     * Get the users that belong to the specified group.  This will 
     * only return "User" level users.  Admin and SystemAdmin will
     * automatically have access to all groups.
     * 
     * @param The Amp that represents the "localusers" Amp
     * @param The name of the group
     * @return A List of user Amp BeanMaps containing users that belong
     *         to the specified group.  Will return null if an error
     *         occurs.  Will return an empty List if no users are found
     */
    public static List getUsersByGroup(Amp amp, String szGroupName)
    {
        List lstRtn = new ArrayList();
        // An empty group name counts as an error and gives null rather than an empty list.
        if((amp == null) || (szGroupName == null) || 
            (szGroupName.length() == 0))
        {
            return null;
        }
        
        AmpMap amap = amp.getAmpMap();
        List lstUsers = AmpHelper.createDisplayList(amap.getBeanMap("users"));
        // Only users of the 'User' access level are kept; other levels are never returned by this
        // method.
        AmpHelper.filterDisplayList(lstUsers, 
                "${!empty name && ( accessLevel == 'User') }");
        Iterator iter = lstUsers.iterator();
        
        //Loop through all of the available users and attempt to
        //find the specified group
        while(iter.hasNext())
        {
            HashMap hm = (HashMap)iter.next();
            String szUserName = (String)hm.get("name");
            if(szUserName.length() != 0)
            {
                String szMembership = (String)hm.get("membership");
                if(szMembership != null)
                {
                    // Membership is a comma-separated list of group names, and a name must match
                    // exactly, including case; for example "a,b" matches "b" but not "B".
                    StringTokenizer stTokens = new StringTokenizer(
                            szMembership, ",");
                    while(stTokens.hasMoreTokens())
                    {
                        String szGroup = stTokens.nextToken();
                        if(szGroup.equals(szGroupName))
                        {
                            //Criteria matched.  Add the user
                            lstRtn.add(hm);
                            // Stop at the first match so each user is added at most once.
                            break;
                        }
                    }
                }
            }
        }
        
        return lstRtn;
    }
    
    /**
     * This utility will return a list of groups that have been configured
     * on the specified unit.
     * 
     * @param unit The Unit for which the list of groups is needed.
     * @param szType The type of group the caller wants.  Use the ENUM
     *               values defined in this class to specify the type.
     *               TYPE_GROUP_EXTERNAL
     *               TYPE_GROUP_INTERNAL
     *               TYPE_GROUP_ALL
     * 
     * @return A List of group configurations.  The List will be 
     *         null if an error occurs, and empty if no EntityGroups
     *         have been configured.
     */
    public static List getGroupsByType(Unit unit, String szType)
    {
        List lstGroups = new ArrayList();
        List lstIntGroups = new ArrayList();
        List lstExtGroups = new ArrayList();
        List lstExtNames = new ArrayList();
        
        //Get internal groups 
        Amp ampGroup = getAmpView(unit, "entityGroupView");
        // The group view is loaded even when only external groups are wanted, and a failure here
        // gives null for every type.
        if(ampGroup == null)
        {
            return null;
        }
        if(szType.equals(PortSettingsHelper.TYPE_GROUP_INTERNAL) ||
                szType.equals(PortSettingsHelper.TYPE_GROUP_ALL))
        {
            AmpMap amGroup = ampGroup.getAmpMap();
            // lstIntGroups is filled here for the internal and all types; for the external type it
            // is filled below, so internal group names are never counted as external.
            lstIntGroups = AmpHelper.
                createDisplayList(amGroup.getBeanMap("groups"));
            AmpHelper.filterDisplayList(lstIntGroups, "${!empty name}");
            Iterator iter = lstIntGroups.iterator();
            while (iter.hasNext())
            {
                HashMap hm = (HashMap) iter.next();
                String szIntGroupName = (String)hm.get("name");
                HashMap hmGroup = new HashMap();
                //Mark the group as internal
                hm.put("type", PortSettingsHelper.TYPE_GROUP_INTERNAL);
                lstGroups.add(hm);
            }
            
            if(szType.equals(PortSettingsHelper.TYPE_GROUP_INTERNAL))
            {
                // The internal type returns here, before the users view is loaded, so a users load
                // failure cannot affect it.
                return lstGroups;
            }
        }
        else
        {
            lstIntGroups = AmpHelper.
                createDisplayList(ampGroup.getAmpMap().getBeanMap("groups"));
            AmpHelper.filterDisplayList(lstIntGroups, "${!empty name}");
        }
        
        //Get all users
        Amp ampUsers = getAmpView(unit, "localusers");
        if(ampUsers == null)
        {
            return null;
        }
        List lstUsers = new ArrayList();
        AmpMap amUsers = ampUsers.getAmpMap();
        lstUsers = AmpHelper.createDisplayList(amUsers.getBeanMap("users"));
        AmpHelper.filterDisplayList(lstUsers, 
                "${!empty name && ( accessLevel == 'User') }");
        
        //Loop through all of the available users and create a list of 
        //"external" groups
        boolean bAddExtGroup = false;
        Iterator iter = lstUsers.iterator();
        while(iter.hasNext())
        {
            HashMap hm = (HashMap)iter.next();
            String szUserPortGroup = (String)hm.get("membership");
            if((szUserPortGroup != null) && 
                (szUserPortGroup.length() != 0))
            {
                StringTokenizer ndxTokens = new StringTokenizer(
                        szUserPortGroup, ",");
                while(ndxTokens.hasMoreTokens())
                {
                    String szGroup = ndxTokens.nextToken();
                    // A name is external only when it matches no internal group name; names
                    // already in lstExtNames are skipped, so each external group appears once.
                    bAddExtGroup = true;
                    //Loop through all the internal groups and see if the 
                    //current port group matches any of the internal group
                    //names.  If so, don't add an external name for it.
                    for(Iterator iter2 = lstIntGroups.iterator(); 
                        iter2.hasNext();)
                    {
                        HashMap hm2 = (HashMap)iter2.next();
                        String szIntGroupName = (String)hm2.get("name");
                        if(szGroup.equals(szIntGroupName))
                        {
                            bAddExtGroup = false;
                            break;
                        }
                    }
                    if(bAddExtGroup && (!lstExtNames.contains(szGroup)))
                    {
                        //Add it to the list
                        lstExtNames.add(szGroup);
                    }
                }
            }
        }
        //Create the list of external groups with the info that we have
        for (Iterator iter1 = lstExtNames.iterator(); iter1.hasNext();)
        {
            String szExtGrpName = (String)iter1.next();
            HashMap hmExtGroup = new HashMap();
            hmExtGroup.put("name", szExtGrpName);
            hmExtGroup.put("type", PortSettingsHelper.TYPE_GROUP_EXTERNAL);
            // External groups have no membership data on the unit, so the key is present but null.
            hmExtGroup.put("membership", null);
            lstExtGroups.add(hmExtGroup);
        }
        
        if(szType.equals(PortSettingsHelper.TYPE_GROUP_EXTERNAL))
        {
            return lstExtGroups;
        }
        
        // For the all type, internal groups come first, followed by external groups in the order
        // they were first seen among the users.
        lstGroups.addAll(lstExtGroups);
        
        return lstGroups;
    }
    
    /** 
     * Converts a byte array to a List of strings.  The function is naive
     * in that it converts only the bytes before and after the specified
     * or default delimiter to the string equivalent
     * 
     * @param abyVar The byte array to convert
     * @param szDelimiter A delimiter to use to separate values (optional)
     * 
     * @return A List of values found in the original byte array
     */
    public static List toListOfStrings(byte[] abyVar, String szDelimiter)
    {
        int nStartIdx = 0;
        int nEndIdx = 0;
        // The default delimiter is a comma; only the first byte of any given delimiter is used.
        byte byDelimiter = (new String(",")).getBytes()[0];
        
        //Determine the byte to use to delimit the string
        if(szDelimiter != null && szDelimiter.length() != 0)
        {
            byDelimiter = szDelimiter.getBytes()[0];
        }
        //Create a list to return
        ArrayList alOut = new ArrayList();
        //Check the populate the list
        if(abyVar.length > 1)
        {
            for (; nEndIdx < abyVar.length; nEndIdx++)
            {
                // The last byte closes the final value even when it is not a delimiter; for
                // example "ab,c" gives "ab" and "c".
                if(abyVar[nEndIdx] == byDelimiter || 
                        nEndIdx == abyVar.length - 1)
                {
                    // Equal indexes mean an empty field between two delimiters, which is skipped,
                    // so "a,,b" gives "a" and "b".
                    if(nEndIdx != nStartIdx)
                    {
                        int nSize = 0;
                        //Check to see if we've hit the end of the array
                        if(nEndIdx == (abyVar.length -1) && 
                                abyVar[nEndIdx] != byDelimiter)
                        {
                            nSize = (nEndIdx - nStartIdx) + 1;
                        }
                        else
                        {
                            nSize = nEndIdx - nStartIdx;
                        }
                        byte[] tmp = new byte[nSize];
                        System.arraycopy(abyVar, nStartIdx, tmp, 0, nSize);
                        String szTmp = TypeConversion.asString(tmp);
                        alOut.add(szTmp);
                    }
                    nStartIdx = nEndIdx + 1;
                }
            }
        }
        
        return alOut;
    }
    
    /**
     * Converts a List of strings to a single, delimited string.
     * 
     * @param lstObj A List of strings, each of which is separated
     *        by a delimiter to create the output list.  
     * @param szDelimiter The delimiter to use to separate the strings
     * 
     * @return The delimited string
     */
    public static String toDelimitedString(List lstObj, String szDelimiter)
    {
        StringBuffer sb = new StringBuffer();
        Iterator iter = lstObj.iterator();
        while(iter.hasNext())
        {
            String szObj = (String)iter.next();
            sb.append(szObj);
            if(iter.hasNext())
            {
                sb.append(szDelimiter);
            }
        }
        return sb.toString();
    }
    
    /** 
     * Converts a byte array to a comma-delimited string.  The function 
     * is naive in that it converts only the bytes before and after the 
     * specified or default delimiter to the string equivalent
     * 
     * @param abyVar The byte array to convert
     * @param szDelimiter The byte to use to separate string values
     * 
     * @return The comma-delimited string
     */
    public static String toDelimitedString(byte[] abyVar, String szDelimiter)
    {
        StringBuffer sbTmp = new StringBuffer();
        List lstTmp = PortSettingsHelper.toListOfStrings(abyVar, szDelimiter);
        for (Iterator iter = lstTmp.iterator(); iter.hasNext();)
        {
            String szItem = (String)iter.next();
            sbTmp.append(szItem);
            if(iter.hasNext())
            {
                // The output always uses a comma, whatever szDelimiter was used to split the
                // input.
                sbTmp.append(",");
            }
        }
        
        return sbTmp.toString();
    }
    
    /**
     * Converts a String to a list.  The String can contain any number of a 
     * particular field which is separated by a delimiter
     * @param szItemList
     * @param szDelimiter
     * @return The list of items, or null if no delimiter is given
     */
    public static List convertToList(String szItemList, String szDelimiter)
    {
        //Create the list to return
        ArrayList alst = new ArrayList();
        //Make sure the delimiter isn't null or empty
        if(szDelimiter != null && szDelimiter.length() != 0)
        {
            StringTokenizer st = new StringTokenizer(szItemList, szDelimiter);
            while (st.hasMoreTokens())
            {
                String szTmp = st.nextToken();
                alst.add(szTmp);
            }
        }
        else
        {
            // A null or empty delimiter gives null, not an empty list, so callers must check for
            // it.
            alst = null;
        }
        
        return alst;
    }
    
    /**
     * This utility extracts a short from a byte array at a given index.
     * 
     * @param abyData The byte array from which information is to be extracted.
     * @param nIndex The index in the array at which the short begins.
     * 
     * @return The unsigned short value
     */
    public static int getEntityIndex(byte[] abyData, int nIndex)
    {
        ByteBuffer bbData = ByteBuffer.wrap(abyData);
        //Mask off the sign value so that it isn't interpreted
        //as a negative number
        return (bbData.getShort(nIndex) & 0xFFFF);
    }
    
    /**
     * This utility sets a short in a byte array at a given index.
     * 
     * @param abyData The byte array in which the value is to be set.
     * @param nIndex The index in the array at which the short begins.
     * @param sValue The value to set
     */
    public static void setEntityIndex(byte[] abyData, int nIndex, short sValue)
    {
        ByteBuffer bbData = ByteBuffer.wrap(abyData);
        // The value is written big-endian at nIndex and changes abyData directly, because the
        // buffer wraps the array rather than copying it.
        bbData.putShort(nIndex, sValue); 
    }
    
    
    /** 
     * Converts a byte array containing membership information to a List
     * of entity index as strings.
     * 
     * @param abyData The byte array to convert
     * 
     * @return A List of entity index that are members of the 
     *         byte array.  The size of the list will be 0 if the 
     *         membership byte array doesn't contain any members
     */
    public static List entityMembershipToList(byte[] abyData)
    {
        ArrayList alIndex = new ArrayList();
        // Entries are two bytes each; with an odd length the last lone byte makes getEntityIndex
        // throw.
        for (int i = 0; i < abyData.length; i+=2)
        {
            int nIndex = PortSettingsHelper.getEntityIndex(abyData, i);
            alIndex.add(Integer.toString(nIndex));
        }
        
        return alIndex;
    }
    
    /**
     * Gets the list of users, each of which when contained in the current
     * group would not exceed the maximum allowable groups per user.  No 
     * max checks are done for admins since they belong to ALL groups
     * 
     * @param ampUsers The local users Amp
     * @param ampMod The local users modification Amp that contains the max group
     *        allowed info 
     * 
     * @return A list of users who are available for membership in a group
     */
    public static List getUsersByAvailMem(Amp ampUsers, Amp ampMod)
    {
        ArrayList lstAvailUsers = new ArrayList();
        
        if(ampUsers == null)
        {
            Trace.logInfo(
            		TRACE_CONTEXT + "init",
            		"Failed to get [localusers Map]");
            // A missing Amp is logged and gives an empty list, not null as the other lookups do.
            return lstAvailUsers;
        }
        else if(ampMod == null)
        {
            Trace.logInfo(
            		TRACE_CONTEXT + "init",
            		"Failed to get [localusermodification Map]");
            return lstAvailUsers;
        }
        
        //Get the list of "user" (not admins, systemadmins, etc) 
        List lstUsers = AmpHelper.createDisplayList(
                ampUsers.getAmpMap().getBeanMap("users"));
        AmpHelper.filterDisplayList(lstUsers, 
                "${!empty name && ( accessLevel == 'User') }");
        
        AmpValue avMaxGrpsAllowed = ampMod.getAmpMap().getAmpValue("maxGroupAllowed");
        Integer nMaxGrpAllowed = (Integer)avMaxGrpsAllowed.getValue();
        for (Iterator iter = lstUsers.iterator(); iter.hasNext();)
        {
            HashMap hm = (HashMap)iter.next();
            String szUserName = (String)hm.get("name");
            //If this user is a member of the maximum allowed groups,
            //then don't put it on the list
            String szMembership = (String)hm.get("membership");
            List lstMembership = 
                PortSettingsHelper.convertToList(
                        (szMembership != null) ? szMembership : "", ",");
            // Strictly less than the maximum: with a maximum of 4, a user in 4 groups is left out
            // so that adding one more group does not go over the limit.
            if(lstMembership.size() < nMaxGrpAllowed.intValue())
            {
                lstAvailUsers.add(hm);
            }
        }
        
        return lstAvailUsers;
    }
    
    /**
     * Gets the list of users that do not contain the current group and
     * whose membership is below the maximum allowed groups per user.
     * 
     * @param szGroupName The name of the group in question.
     * @param ampUsers The local users Amp
     * @param ampMod The local users modification Amp that contains the max group
     *        allowed info 
     * 
     * @return A list of users who are available for membership in the specified 
     *         group
     */
    public static List getUsersNotInGroup(String szGroupName, 
            Amp ampUsers, Amp ampMod)
    {
        ArrayList lstAvailUsers = new ArrayList();
        
        if(ampUsers == null)
        {
            Trace.logInfo(
            		TRACE_CONTEXT + "init",
            		"Failed to get [localusers Map]");
            return lstAvailUsers;
        }
        else if(ampMod == null)
        {
            Trace.logInfo(
            		TRACE_CONTEXT + "init",
            		"Failed to get [localusermodification Map]");
            return lstAvailUsers;
        }
        
        //Get the list of "user" (not admins, systemadmins, etc) 
        List lstUsers = AmpHelper.createDisplayList(
                ampUsers.getAmpMap().getBeanMap("users"));
        AmpHelper.filterDisplayList(lstUsers, 
                "${!empty name && ( accessLevel == 'User') }");
        
        AmpValue avMaxGrpsAllowed = ampMod.getAmpMap().getAmpValue("maxGroupAllowed");
        Integer nMaxGrpAllowed = (Integer)avMaxGrpsAllowed.getValue();
        for (Iterator iter = lstUsers.iterator(); iter.hasNext();)
        {
            HashMap hm = (HashMap)iter.next();
            String szUserName = (String)hm.get("name");
            //If this user is a member of the maximum allowed groups,
            //then don't put it on the list
            String szMembership = (String)hm.get("membership");
            List lstMembership = 
                PortSettingsHelper.convertToList(
                        (szMembership != null) ? szMembership : "", ",");
            if(lstMembership.size() < nMaxGrpAllowed.intValue())
            {
                //Check to see if the membership of the user contains the
                //current group (no group list, no group)
                if((lstMembership.size() == 0) ||
                        (!lstMembership.contains(szGroupName)))
                {
                    lstAvailUsers.add(hm);
                }
            }
        }
        
        return lstAvailUsers;
    }
    
    /**
     * Gets a Map, containing information about the specified entity type
     * 
     * @param unit The unit for which information is needed
     * @param szEntityType The value of the entity type for which information
     *          is needed.  Use the ENTITY_TYPE_* values as defined at the top
     *          of this file
     * 
     * @return The Map containing information about the entity type, or null
     *          if an error occurs
     */
    public static Map getEntityTypeInfo(Unit unit, String szEntityType)
    {
        Amp ampEntityTypes = PortSettingsHelper.getAmpView(unit, 
                "entityTypeView");
        if(ampEntityTypes == null)
        {
            Trace.logInfo(
            		TRACE_CONTEXT + ":getEntityTypeInfo",
            		"Failed to get [entityTypeView Map]");
            
            return null;
        }
        
        BeanMap bmTypes = ampEntityTypes.getAmpMap().getBeanMap("types");
        // szEntityType must be a key present in the types map; the bean and its values are used
        // without a null check.
        AmpMap amSoLTypeBean = bmTypes.getBean(szEntityType);
        AmpValue avMax = amSoLTypeBean.getAmpValue("max");
        Integer nMax = (Integer)avMax.getValue();
        AmpValue avCount = amSoLTypeBean.getAmpValue("count");
        Integer nCount = (Integer)avCount.getValue();
        
        //Add the information to the entity type and return it
        HashMap hmInfo = new HashMap();
        hmInfo.put("max", nMax);
        hmInfo.put("count", nCount);
        
        return hmInfo; 
    }
    
    /**
     * Gets the details about the specified group so we can display the 
     * information on the page.
     */
    public static Map getGroupByName(Unit unit, String szGroupName)
    {
        //Get all the groups on the unit
        List lstGroups = getGroupsByType(unit, 
                PortSettingsHelper.TYPE_GROUP_ALL);
        // getGroupsByType may give null on a load failure, in which case null is returned.
        if(lstGroups == null)
        {
            return null;
        }
        for (Iterator iter = lstGroups.iterator(); iter.hasNext();)
        {
            HashMap hm = (HashMap)iter.next();
            // Internal groups are searched first, so an internal group wins when an external group
            // has the same name.
            if(szGroupName.equals((String)hm.get("name")))
            {
                return hm;
            }
        }
        
        return null;
    }
}
