package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class NmmAddonServicesHelper
{
    private NmmAddonServicesHelper()
    {
        // Dummy Constructor
    }

    private static Map m_servicesBuildInMap = new HashMap();
    /**
     * Same scheme as the license helper, with an "avct" prefix: SERVICE_ABC becomes
     * "avctServiceAbc". A value of -1 is skipped the same way.
     */
    static
    {
        // Need to have a map of all the services so we can easily identify them

        // Create a map which has the service type value as the value.
        // The key is a name built from the constant's field name
        Field[] f = Service.class.getDeclaredFields();
        for( int x = 0; x < f.length; x++ )
        {
            Field field = f[x];
            // It needs to be static and final
            if( Modifier.isStatic( field.getModifiers() )
                && Modifier.isFinal( field.getModifiers() )
                && field.getType() == Integer.TYPE
                && field.getName().startsWith( "SERVICE" ) )
            {
                String[] szNameSegments = field.getName().toLowerCase().split("_");
                String szName = "avct";
                for( int nIdx2 = 0; nIdx2 < szNameSegments.length; nIdx2++  )
                {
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
                if( nKeyValue != -1 )
                {
                    m_servicesBuildInMap.put( szName , new Integer( nKeyValue ) );
                }
            }
        }
    }

    /**
     * If the provided device has a list of services defaulted for it, then we can identify this
     * service and add it to the appropriate device.
     * @param tzm - The transaction manager
     * @param unit - The unit to add the services to
     * @param du - The discovered extension showing the details we need
     * @throws SQLException - if saving a service fails
     */
    public static void addDefaultUnitServices( TransactionManager tzm, Unit unit, DiscoveredUnit du ) throws SQLException
    {
        //      First locate the services
        String szServices = null;
        // du must not be null: unlike the license helper, there is no null check before this call.
        Map extensionMap = du.getProperties();
        if (extensionMap != null && !extensionMap.isEmpty())
        {
            Iterator iter = extensionMap.keySet().iterator();
            while (iter.hasNext())
            {
                String szKey = (String) iter.next();
                // Only the first key found ending in "AvctServicesType" is used; its value is a
                // comma-separated list of generated service names.
                if (szKey.endsWith("AvctServicesType"))
                {
                    szServices = (String) extensionMap.get(szKey);
                    break;
                }
            }
        }
        if( szServices != null  && szServices.length() > 0 )
        {
            List serviceList = NmmAddonServicesHelper.getInstance().getAddonServiceList( szServices );
            if( serviceList != null )
            {
                NmmAddonServicesHelper.getInstance().saveServices( tzm, unit, serviceList );
            }
        }
    }

    private static NmmAddonServicesHelper getInstance()
    {
        // Each call makes a new instance; the helper keeps no state of its own apart from the
        // static map.
        return( new NmmAddonServicesHelper() );
    }

    private List getAddonServiceList( String szServices )
    {
        List serviceList = new ArrayList();
        // StringTokenizer drops empty tokens but does not trim, so "a, b" yields " b", which
        // matches no service name.
        StringTokenizer token = new StringTokenizer( szServices, "," );
        while( token.hasMoreTokens() )
        {
            serviceList.add( token.nextToken() );
        }
        return( serviceList );
    }

    private void saveServices( TransactionManager tzm, Unit unit, List serviceList ) throws SQLException
    {
        Iterator iter = serviceList.iterator();
        while( iter.hasNext() )
        {
            String szService = (String) iter.next();
            // Names not in the map are skipped silently. A name listed twice saves two services of
            // the same type.
            Integer nService = (Integer) m_servicesBuildInMap.get( szService );
            if( nService != null )
            {
                // A fresh Service comes from the injection service for each name. Each save runs
                // in the caller's transaction, and an SQLException stops the loop, leaving earlier
                // saves to the caller's rollback or commit.
                Service service = GlobalInjectService.getService( Service.class );
                service.setType( nService.intValue() );
                service.setUnit( unit );
                service.initSettings( tzm );
                service.save( tzm );
            }
        }
    }
}
