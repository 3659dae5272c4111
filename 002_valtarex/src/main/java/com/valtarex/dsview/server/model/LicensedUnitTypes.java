package com.valtarex.dsview.server.model;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The unit types that require licenses.  Each unit type has to be associated
 * with a license type.  See DSViewLicenseType for the different license types
 * available.  This class uses the resource bundle to find which unit types 
 * require which license type.  
 */
public class LicensedUnitTypes implements UnitTypes
{
    /**
     * Maps a license type Integer to the Set of unit type strings that need it; filled once by the
     * static block and only read after that.
     */
    private static Map licensedUnitTypesMap = new HashMap();
    
    /**
     * Determine which unit types map to which types of licenses.  Currently,
     * they all map to power licenses.
     */
    static
    {
        ////////////////////////////////////////
        //  RPS licenses
        ////////////////////////////////////////
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitTypes = "";
        // A missing key or bundle leaves the string empty, so no unit type needs a license, and
        // class loading still goes on.
        try
        {
            szUnitTypes = rb.getString("cascade.licensed.power.types");
        }
        catch (Exception e) {
        }
        
        // Tokens are not trimmed, so in "a, b" the second type is " b" and matches only with its
        // leading space.
        StringTokenizer st = new StringTokenizer(szUnitTypes, ",");
        Set licensedPowerUnitTypesSet = new HashSet();
        while (st.hasMoreTokens())
        {
            String szToken = st.nextToken();
            licensedPowerUnitTypesSet.add(szToken);
        }
        // 2 is the power license type
        licensedUnitTypesMap.put(new Integer(2), 
                licensedPowerUnitTypesSet);
    }
    
    /**
     * Determines whether the unit type requires a license or not
     * @param szType a unit type
     * @return true if the unit type passed in requires a license to be licensed
     */
    public static boolean doesUnitTypeRequireLicense(String szType)
    {
        return ((getLicenseType(szType) != -1));
    }
    
    /**
     * Returns the license type for the unit type passed in.
     * @param szType a unit type
     * @return the license type if the unit type requires a license to be 
     * licensed, otherwise -1
     */
    public static int getLicenseType(String szType) 
    {
        Iterator iter = licensedUnitTypesMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            Set licensedUnitTypesSet = (Set)me.getValue();
            if (licensedUnitTypesSet.contains(szType))
            {
                return ((Integer)me.getKey()).intValue();
            }
        }
        return -1;
    }
}
