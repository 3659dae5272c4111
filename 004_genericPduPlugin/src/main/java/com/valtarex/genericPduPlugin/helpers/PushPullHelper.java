package com.valtarex.genericPduPlugin.helpers;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Helpers for the push and pull of names to and from a unit.
 */
public class PushPullHelper
{
    private PushPullHelper()
    {
    }

    /**
     * Splits an element id such as "avctRoot|1,avctPdu,2|4,avctPower,2.4" into the root and the
     * connection id of each level: ["avctRoot", "2", "2.4"]. Each level after the root is
     * "userPort,type,connId".
     */
    public static ArrayList<String> parseEntityString(String szEntity)
    {
        ArrayList<String> list = new ArrayList<String>();
        StringTokenizer stLevels = new StringTokenizer(szEntity, "|");
        if (stLevels.hasMoreTokens())
            list.add(stLevels.nextToken());
        while (stLevels.hasMoreTokens())
        {
            String szLevel = stLevels.nextToken();
            list.add(szLevel.substring(szLevel.lastIndexOf(',') + 1).trim());
        }
        return list;
    }
}
