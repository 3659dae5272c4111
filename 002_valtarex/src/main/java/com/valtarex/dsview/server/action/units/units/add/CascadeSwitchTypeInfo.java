/*
 * Builds a registry of cascade switch types from the resource bundle once, when the class loads,
 * and answers lookups into it. The static block first makes the unspecified type with id 0. It
 * then reads a comma-separated list of type codes and, for each code, its display name, input and
 * output counts and optional channel labels, appending one instance per code to a list. Afterwards
 * each listed type is also put in a map keyed by its id as a string. Instances only hold these
 * values, and they order themselves by display name using the locale collator.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CascadeSwitchTypeInfo implements Comparable
{
    protected String m_szTypeName;

    protected int m_nUserPortCount;

    protected int m_nTypeId;

    protected int m_nTargetSidePortCount;

    /**
     * Keys are the decimal text of each listed type id, such as "12"; the unspecified type is
     * never put here, so a lookup of "0" finds nothing unless 0 is itself in the type list.
     */
    protected static HashMap switchTypeMap = new HashMap();

    protected static ArrayList switchTypeList = new ArrayList();

    protected static CascadeSwitchTypeInfo UNSPECIFIED_SWITCH_TYPE;

    protected ArrayList m_portLabelList;

    static
    {
        //first, build the unspecified switch type constant
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnspecified = rb.getString("units.addwizard.newApp.switchConfig.unspecifiedSwithType");
        // Zero port counts and a null label list mean this type reports no custom labels and is
        // not multi-user.
        UNSPECIFIED_SWITCH_TYPE = new CascadeSwitchTypeInfo(0, szUnspecified, 0,
                0, null);
        
        String switchTypeListProperty = rb.getString("cascade.kvm.types");
        StringTokenizer tokenizer = new StringTokenizer(
                switchTypeListProperty, ",");
        while (tokenizer.hasMoreTokens())
        {
            String szTypeCode = tokenizer.nextToken();
            // Tokens are parsed exactly as split, so the list property must hold bare integers
            // such as 3,7 with no spaces around the commas.
            int nTypeCode = Integer.parseInt(szTypeCode);
            String szTypeName = TypeUtil.getUnitDisplayType(new Integer(
                    nTypeCode).toString(), false);
            // Unlike the channel labels, the inputs and outputs keys are not inside the try block,
            // so ResourceBundle's MissingResourceException for either one escapes the static
            // initializer.
            String szInputs = rb.getString("cascade." + nTypeCode + ".inputs");
            String szOutputs = rb
                    .getString("cascade." + nTypeCode + ".outputs");
            int nInputs = Integer.parseInt(szInputs);
            int nOutputs = Integer.parseInt(szOutputs);

            ArrayList portLabelList = null;
            // Channel labels are optional per type: a missing key is caught below and leaves
            // portLabelList null.
            try
            {
                String szLabels = rb.getString("cascade." + nTypeCode
                        + ".channels");
                if (szLabels != null)
                {
                    portLabelList = new ArrayList();
                    StringTokenizer labelTokenizer = new StringTokenizer(
                            szLabels, ",");
                    while (labelTokenizer.hasMoreTokens())
                    {
                        portLabelList.add(labelTokenizer.nextToken());
                    }
                }
            }
            catch (MissingResourceException mre)
            {
                //don't need to do anything
            }
            switchTypeList.add(new CascadeSwitchTypeInfo(nTypeCode,
                    szTypeName, nInputs, nOutputs, portLabelList));
        }
        // The map is filled only after the whole list is built and in list order, so if a code
        // were listed twice, the map would keep the later entry while getForId, which scans the
        // list, returns the first.
        for(int i = 0; i < switchTypeList.size(); i++)
        {
            CascadeSwitchTypeInfo si = getTypeAt(i);
            switchTypeMap.put("" + si.getTypeId(), si);
        }
    }

    public CascadeSwitchTypeInfo(int typeId, String szName, int nInputs,
            int nOutputs, ArrayList portList)
    {
        m_nTypeId = typeId;
        m_szTypeName = szName;
        m_nUserPortCount = nInputs;
        m_nTargetSidePortCount = nOutputs;
        m_portLabelList = portList;
    }

    public String getName()
    {
        return (m_szTypeName);
    }

    public int getUserPortCount()
    {
        return (m_nUserPortCount);
    }

    public int getTargetSidePortCount()
    {
        return (m_nTargetSidePortCount);
    }

    public int getTypeId()
    {
        return (m_nTypeId);
    }

    public String getTypeIdString()
    {
        return ("" + m_nTypeId);
    }

    /**
     * A type with 2 user ports counts as multi-user; a type with 1 or 0 does not.
     */
    public boolean isMultiUserSwitch()
    {
        return (m_nUserPortCount > 1);
    }

    public static int getTypeCount()
    {
        return (switchTypeList.size());
    }

    public static CascadeSwitchTypeInfo getTypeAt(int i)
    {
        return (CascadeSwitchTypeInfo) switchTypeList.get(i);
    }

    public static Map getTypeMap()
    {
        // Callers get read-only views of the shared static collections, so the registry can only
        // change through this class.
        return (Collections.unmodifiableMap(switchTypeMap));
    }

    public static List getTypeList()
    {
        return (Collections.unmodifiableList(switchTypeList));
    }

    public static CascadeSwitchTypeInfo getForTypeString(String szTypeId)
    {
        return ((CascadeSwitchTypeInfo) switchTypeMap.get(szTypeId));
    }

    /**
     * Linear scan of the list in load order, returning the first matching id or null; callers such
     * as setTypeId fall back to the unspecified type on null.
     */
    public static CascadeSwitchTypeInfo getForId(int nTypeId)
    {
        for(int i = 0; i < getTypeCount(); i++)
        {
            CascadeSwitchTypeInfo si = getTypeAt(i);
            if(si.getTypeId() == nTypeId)
            {
                return (si);
            }
        }
        return (null);
    }

    public boolean hasCustomPortLabels()
    {
        // An empty label list counts the same as no list.
        return (m_portLabelList != null && m_portLabelList.size() > 0);
    }

    /**
     * If this switch type has custom port labels for each port, this call can
     * be used to retrieve the label assigned to the specified index.
     * 
     * @param n
     *            int the index to retrieve the label for.
     * @return String the label
     */
    public String getCustomPortLabelAt(int n)
    {
        // With three labels, indexes 0 to 2 return a label and 3 or more return null.
        if (m_portLabelList != null && m_portLabelList.size() > n)
        {
            return (m_portLabelList.get(n).toString());
        }
        return (null);
    }

    public int compareTo(Object compareTo)
    {
        int nResult = 0;
        if (compareTo == null)
        {
            // A non-null type sorts after null.
            nResult = 1;
        }
        // objects of a different class are ordered by class name
        else if (this.getClass() != compareTo.getClass())
        {
            // Objects of different classes are ordered by the collator on their fully qualified
            // class names.
            nResult = com.valtarex.dsview.server.util.DSViewI18n.getCollator()
                    .compare(this.getClass().getName(),
                            compareTo.getClass().getName());
        }
        else
        {
            // Two types with the same display name compare as equal even when their ids differ.
            nResult = com.valtarex.dsview.server.util.DSViewI18n.getCollator()
                    .compare(this.getName(),
                            ((CascadeSwitchTypeInfo) compareTo).getName());

        }
        return (nResult);
    }
}
