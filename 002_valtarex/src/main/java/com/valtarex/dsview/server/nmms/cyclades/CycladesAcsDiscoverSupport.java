/*
 * Handles ACS models. The model must start with "ACS", and the digits after that give the port
 * count, so "ACS16" means 16 ports. checkModel compares this count with the configured one, and
 * discoverConnections creates one target unit and one connection for each port.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

public class CycladesAcsDiscoverSupport extends AbstractCycladesDiscoverSupport
{
    public DiscoveredUnit discoverConnections( DiscoveredUnit appliance )
        throws NmmOperationException
    {        
        String szModel = appliance.getProperty( CYCLADES_MODEL_KEY );

        // Repeats the model check, because discoverBaseUnit reaches this method without checkModel
        // when called through getName or discover(Unit).
        if( !szModel.startsWith("ACS"))
        {
            throw( new NmmOperationException( "Unit is NOT an ACS: " + szModel ) );
        }
        int nPorts;

        try
        {
            // substring(3) removes "ACS"; any suffix after the digits, such as "ACS16X", makes
            // parseInt fail and the unit is rejected.
            nPorts = Integer.parseInt( szModel.substring( 3 ) );
        }
        catch( NumberFormatException nfe )
        {
            throw( new NmmOperationException( "Could Not Determine Number of Ports for this ACS: " + szModel ) );
        }
        // Loop indexes run from 0 while names and labels start at 1, so index 0 of appliance "lab"
        // becomes target "lab P1" with label "1".
        for( int nIdx = 0; nIdx < nPorts; nIdx++ )
        {
            DiscoveredUnit target = 
                new DiscoveredUnit( appliance.getName() + " P" + ( nIdx + 1 ),
                                    2 );
            target.setIsDefaultName( true );
            // The appliance-side index is zero-based and both port labels are one-based strings.
            DiscoveredConnection dc =
                new DiscoveredConnection( appliance, nIdx, "" + ( nIdx + 1 ),
                                          target, 1, "", "" + (nIdx + 1), 
                                          2, null );

            appliance.addConnection( dc );
        }
        return( appliance );
    }

    public void checkModel( String szModel, int nExpectedPorts )
        throws NmmOperationException
    {
        int nPorts;

        if( !szModel.startsWith("ACS"))
        {
            throw( new NmmOperationException( "Unit is NOT an ACS: " + szModel ) );
        }
        try
        {
            nPorts = Integer.parseInt( szModel.substring( 3 ) );
        }
        catch( NumberFormatException nfe )
        {
            throw( new NmmOperationException( "Could Not Determine Number of Ports for this ACS: " + szModel ) );
        }
        // A mismatch throws; through discover(Map, Map) the appliance is then dropped and null is
        // returned.
        if( nPorts != nExpectedPorts )
        {
            throw( new NmmOperationException( "Wrong Port Count: " + szModel + " NMM is expects " + nExpectedPorts + " ports." ) );
        }        
    }
}
