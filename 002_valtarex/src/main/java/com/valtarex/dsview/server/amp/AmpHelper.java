package com.valtarex.dsview.server.amp;

import com.valtarex.dsview.server.nmms.data.EnumDataFieldInfo;
import com.valtarex.dsview.server.nmms.data.IntDataFieldInfo;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class provides Amp related methods to various JSP and Struts
 * entities.
 */

public class AmpHelper
{
    /**
     * Converts from a BeanMap to a List of display properties.
     * <p>
     * Provides a standard implementation of UI mapped Maps ( a list of
     * Maps, each containing only properties and values intended for the
     * display inside a cell of a grid).
     *
     * @param beanMap The display map
     * @return The List of property Maps.
     */

    public static List createDisplayList(BeanMap beanMap)
    {
        // One map per non-null entry, in the bean map's key order.
        ArrayList al = new ArrayList();
        Iterator iter = beanMap.keySet().iterator();
        while (iter.hasNext())
        {
            String szKey = (String)iter.next();
            AmpMap am = beanMap.getBean(szKey);
            if (am != null)
            {
                Map obj = createStandardMap(am);
                // The entry key becomes "index" unless the AMP already supplies its own index
                // field.
                if (!obj.containsKey("index"))
                    obj.put("index", szKey);
                al.add(obj);
            }
        }

        return al;
    }

    /**
     * Provides a standard implementation of providing UI bean properties.
     * <p>
     * A map of maps indexed by the index where each map contains only
     * properties and values intended for the UI.
     *
     * @param beanMap The display map
     * @return the map of maps
     */

    public static Map createDisplayMap(BeanMap beanMap)
    {
        // Keyed by the "index" value, so two entries with the same index keep only the later one.
        HashMap dm = new HashMap();
        Iterator iter = beanMap.keySet().iterator();
        while (iter.hasNext())
        {
            String szKey = (String)iter.next();
            AmpMap am = beanMap.getBean(szKey);
            if (am != null)
            {
                Map obj = createStandardMap(am);
                if (!obj.containsKey("index"))
                    obj.put("index", szKey);
                dm.put(obj.get("index"), obj);
            }
        }

        return dm;
    }

     /*
     * Filter the display list to eliminate entries that does not return true
     * @param displayList The list to be filtered
     * @param szELRule the rule used to determine whether to discard an entry.
     * @link ELEvaluator.evaluateBoolean()
     */
     public static void filterDisplayList(List displayList, String szELRule)
     {
           Iterator iter = displayList.iterator();
           while ( iter.hasNext())
           {
               Map map = (Map)iter.next();
               // The third argument is the fallback passed to the evaluator; here it is true, so
               // entries are dropped only on an explicit false.
               if (ELEvaluator.evaluateBoolean(szELRule, map, true) == false)
                   iter.remove();
           }
     }
    /**
     * Return a standard instance of a map containing value properties of AmpMap
     * with their associated values.
     *
     * @param am AmpMap The ampmap which values will be extracted and
     placed in the return map
     *
     * @return Values of the Ampmap packaged in a Map
     */

    public static Map createStandardMap(AmpMap am)
    {
        // Builds a flat map of display values: enum values become localized labels, integers
        // become Integer and everything else a string.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Map obj = new HashMap();
        Iterator innerIter = am.keySet().iterator();
        while (innerIter.hasNext())
        {
            String szProp = (String)innerIter.next();
            AmpValue av = am.getAmpValue(szProp);
            if (av != null)
            {
                Object value = av.getValue();
                DataFieldInfo dfi = av.getInfo();
                if (dfi instanceof EnumDataFieldInfo)
                {
                    // Label key is "data.symbols.<property>.<value>", for example
                    // "data.symbols.mode.2".
                    String szResource = "data.symbols." + szProp + "." + value;
                    try
                    {
                        szResource = rb.getString(szResource);
                    }
                    catch (MissingResourceException mre)
                    {
                        szResource = "???" + szResource + "???";
                    }

                    obj.put(szProp, szResource);
                }
                else
                if (dfi instanceof IntDataFieldInfo)
                {
                    // Assumes any integer value converts; the result is boxed so EL rules can
                    // compare it as a number.
                    obj.put(szProp, new Integer(TypeConversion.asInt(value)));
                }
                else
                {
                    obj.put(szProp, TypeConversion.asString(value));
                }
            }
        }

        return obj;
    }

    /**
     * Finds the AmpMap inside the BeanMap for which the attached rule
     * evaluates to true.
     *
     * The attached rule is an Expression Language expression that returns a
     * Boolean value. The entries of the BeanMap will be evaluated against
     * the rule and when an entry results in an evaluate value of true, the
     * AmpMap associated to the entry will be returned.
     *
     * @param beanMap The Map to search in
     * @param szELRule The EL rule to be matched.
     * @return The AmpMap that matches the rule, or null if none does
     */

    public static AmpMap findBean(BeanMap beanMap, String szELRule)
    {
        // Returns the first match in key order; rules are evaluated against display values, so
        // enum fields compare by their localized labels.
        Iterator iter = beanMap.keySet().iterator();
        while (iter.hasNext())
        {
            String szKey = (String)iter.next();
            AmpMap am = beanMap.getBean(szKey);
            if (am != null)
            {
                Map obj = createStandardMap(am);

                // The fallback here is false, so only an explicit true is a match.
                if (ELEvaluator.evaluateBoolean(szELRule, obj, false))
                {
                    return am;
                }
            }
        }

        return null;
    }
    /* return the resource string of a symbol value*/
    /**
     * Return the resource associated to a enumerator value in the current
     * selected language.
     *
     * @param szProperty The property associated to the enumerator value
     *
     * @param oValue The enumerator value to be localized
     *
     * @return The localize string of the enumerator value
     */

    public static String getResourceString(String szProperty, Object oValue)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Same key scheme and ??? marker as the enum labels built in createStandardMap.
        String szResource = "data.symbols." + szProperty + "." + oValue;
        try
        {
            szResource = rb.getString(szResource);
        }
        catch (MissingResourceException mre)
        {
            szResource = "???" + szResource + "???";
        }

        return szResource;
    }

    /**
     * Return a map from each entry of the AmpMap to the corresponding
     * value of the AmpMap.
     */

    public static Map getEnclosingMap(AmpMap amap)
    {
        // Pairs each entry with a value by walking both views side by side; this relies on
        // entrySet and values iterating in the same order.
        Map<Map.Entry, Object> parentMap = new HashMap<Map.Entry, Object>();
        Set<Map.Entry> parentKeys = (Set<Map.Entry>)amap.entrySet();
        Collection innerData = amap.values();
        for (Iterator iter1 = parentKeys.iterator(),
          iter2 = innerData.iterator();
          iter1.hasNext() && iter2.hasNext();)
        {
            parentMap.put((Map.Entry)iter1.next(), iter2.next());
        }
        return parentMap;
       }
    /*
     * get the DataName describing the value
     *  @return the DataName
     */
    public static String getDataName(AmpValue av)
    {
        return av.getDataName();
    }

    /*
     * get the field definitions of the named AMP
     *  @return the fields of the AMP definition
     */
    public static Map getAmpDefinition(String szAmpName)
    {
        // The named definition must exist; its fields map property names to data names.
        AmpDefinition ad = AmpDefinition.getAmpDefinition(szAmpName);
        return ad.getFields();
    }
    /**
     * Override default constructor in utility class to prevent assumed
     * default constructor from becoming public.
     */

    private AmpHelper()
    {
        // empty constructor
    }

}
