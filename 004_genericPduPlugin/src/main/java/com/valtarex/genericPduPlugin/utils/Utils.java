package com.valtarex.genericPduPlugin.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * String list and address helpers of the plug-in. Lists are held in strings as comma separated
 * items, e.g. "1,2,3".
 */
public class Utils
{
    private static final String SEPARATOR = ",";

    private Utils()
    {
    }

    /**
     * Appends an item to a comma separated list; a null or empty list gives the item alone.
     */
    public static String appendString(String szList, String szItem)
    {
        if (szList == null || szList.length() == 0)
            return szItem;
        return szList + SEPARATOR + szItem;
    }

    /**
     * Joins the items of a list into a comma separated string; null or empty gives "".
     */
    public static String listToString(List list)
    {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                if (sb.length() > 0)
                    sb.append(SEPARATOR);
                sb.append(iter.next());
            }
        }
        return sb.toString();
    }

    /**
     * Splits a comma separated string into its trimmed, non-empty items.
     */
    public static List<String> stringToStringList(String szList)
    {
        List<String> list = new ArrayList<String>();
        if (szList != null) {
            for (String szItem : szList.split(SEPARATOR)) {
                szItem = szItem.trim();
                if (szItem.length() > 0)
                    list.add(szItem);
            }
        }
        return list;
    }

    /**
     * Splits a comma separated string of numbers into a list of Integer.
     */
    public static List stringToNumList(String szList)
    {
        List list = new ArrayList();
        for (String szItem : stringToStringList(szList))
            list.add(Integer.valueOf(szItem));
        return list;
    }

    /**
     * Tells whether the first byte of an IPv6 address marks an organization (unique) local
     * address, fc00::/7.
     */
    public static boolean isOrgLocalAddress(byte bFirst)
    {
        return (bFirst & 0xFE) == 0xFC;
    }

    /**
     * Tells whether the text is an IPv4 dotted quad or an IPv6 address literal. No name lookup is
     * made.
     */
    public static boolean isValidIPv4v6(String szAddress)
    {
        if (szAddress == null || szAddress.length() == 0)
            return false;
        if (szAddress.indexOf(':') < 0)
            return szAddress.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
        // Only hex digits, colons and dots pass, so InetAddress parses a literal and never looks
        // up a name.
        if (!szAddress.matches("[0-9A-Fa-f:.]+"))
            return false;
        try {
            InetAddress.getByName(szAddress);
            return true;
        } catch (UnknownHostException uhe) {
            return false;
        }
    }
}
