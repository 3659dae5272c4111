package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NmmAddonLicenseHelper
{
    /**
     * Filled once in the static block and only read afterwards, so concurrent lookups need no
     * locking.
     */
    private static Map licenseAddOnMap = new HashMap();
    private NmmAddonLicenseHelper()
    {
        // Dummy Constructor
    }

    /**
     * Maps names built from LicenseKey field names to the field values. TYPE_ADDON_X becomes
     * "avctLicenseTypeAddonX": the name is lowercased, split on "_", and each part is capitalized
     * after the "avctLicense" prefix.
     */
    static
    {
        // Create a map which has a unique value for the license type as the value.
        // The key is a name built from the constant's field name
        Field[] f = LicenseKey.class.getDeclaredFields();
        for( int x = 0; x < f.length; x++ )
        {
            Field field = f[x];
            // It needs to be static and final
            if( Modifier.isStatic( field.getModifiers() )
                && Modifier.isFinal( field.getModifiers() )
                && field.getType() == Integer.TYPE
                && field.getName().startsWith( "TYPE_ADDON" ) )
            {
                String[] szNameSegments = field.getName().toLowerCase().split("_");
                String szName = "avctLicense";
                for( int nIdx2 = 0; nIdx2 < szNameSegments.length; nIdx2++  )
                {
                    // An empty segment, such as one from a doubled underscore, makes substring(0,
                    // 1) throw, and that exception aborts class initialization.
                    szName += szNameSegments[ nIdx2 ].substring(0, 1).toUpperCase() + szNameSegments[ nIdx2 ].substring(1);
                }
                int nKeyValue = -1;
                try
                {
                    nKeyValue = field.getInt(null);
                }
                catch( Exception e )
                {
                    // ignored, the field is skipped
                }
                // -1 doubles as the "read failed" marker, so a constant whose real value is -1 is
                // also left out.
                if( nKeyValue != -1 )
                {
                    licenseAddOnMap.put( szName , new Integer( nKeyValue ) );
                }
            }
        }
    }

    /**
     * Identifies if the discovered unit has the license type that we are looking for!
     * @param du the discovered unit
     * @param unit the unit
     * @return true if the unit's license type is an add-on license type
     */
    public static boolean isAddonLicenseType( DiscoveredUnit du, Unit unit)
    {
        boolean isAddonLicenseType = false;
        if( du != null )
        {
            //      First locate the type
            String szType = null;
            Map extensionMap = du.getProperties();
            if (extensionMap != null && !extensionMap.isEmpty())
            {
                Iterator iter = extensionMap.keySet().iterator();

                while (iter.hasNext())
                {
                    String szKey = (String) iter.next();
                    // The first key ending in "AvctLicenseType" wins; with several matching keys
                    // the choice depends on the map's iteration order. A non-String key or value
                    // throws ClassCastException.
                    if (szKey.endsWith("AvctLicenseType"))
                    {
                        szType = (String) extensionMap.get(szKey);
                        break;
                    }
                }
                if( szType != null )
                {
                    // The property value has to equal a generated name exactly; the match is
                    // case-sensitive. The unit argument is not used.
                    isAddonLicenseType = licenseAddOnMap.containsKey( szType );
                }
            }
        }
        return isAddonLicenseType;
    }

    /**
     * Returns the add-on license type of the discovered unit.
     * @param du the discovered unit
     * @return the add-on license type, or -1 if none is found
     */
    public static int getAddOnLicenseType( DiscoveredUnit du )
    {
        // -1 is returned for a null unit, no properties, no license property, or a value that is
        // not an add-on name.
        int nType = -1;
        if( du != null )
        {
            //      First locate the type
            String szType = null;
            Map extensionMap = du.getProperties();
            if (extensionMap != null && !extensionMap.isEmpty())
            {
                Iterator iter = extensionMap.keySet().iterator();

                while (iter.hasNext())
                {
                    String szKey = (String) iter.next();
                    if (szKey.endsWith("AvctLicenseType"))
                    {
                        szType = (String) extensionMap.get(szKey);
                        break;
                    }
                }
                if( szType != null )
                {
                    Integer addOnType = (Integer) licenseAddOnMap.get( szType );
                    if( addOnType != null )
                    {
                        nType = addOnType.intValue();
                    }
                }
            }
        }
        return nType;
    }
}
