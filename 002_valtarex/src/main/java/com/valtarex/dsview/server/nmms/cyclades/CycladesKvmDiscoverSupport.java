/*
 * Handles KVM/net models. The model must start with "KVM/net" and must not contain "Plus". The
 * last space-separated token is the port count, divided by 100 when it exceeds 100. checkModel
 * compares the count with the configuration, and discoverConnections adds one target unit and one
 * connection for each port.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

public class CycladesKvmDiscoverSupport extends AbstractCycladesDiscoverSupport
{
    public DiscoveredUnit discoverConnections( DiscoveredUnit appliance )
        throws NmmOperationException
    {        
        String szModel = appliance.getProperty( CYCLADES_MODEL_KEY );
        // Repeats the model test because getName and discover(Unit) reach this method without
        // going through checkModel.
        if( !szModel.startsWith("KVM/net") || szModel.indexOf( "Plus" ) != -1 )
        {
            throw( new NmmOperationException( "Unit is NOT an KVM/net: " + szModel ) );
        }
        int nPorts;
        try
        {
            // With no space, lastIndexOf returns -1 and the whole model is parsed, which fails for
            // text starting "KVM/net", so the unit is rejected.
            int nIdx = szModel.lastIndexOf( ' ' );
            nPorts = Integer.parseInt( szModel.substring( nIdx + 1 ) );
            // Integer division keeps the leading digits, so a token of 1602 gives 16, while a
            // token of 16 stays 16.
            if( nPorts > 100 )
            {
                nPorts /= 100;
            }
        }
        catch( NumberFormatException nfe )
        {
            throw( new NmmOperationException( "Could Not Determine Number of Ports for this ACS: " + szModel ) );
        }
        for( int nIdx = 0; nIdx < nPorts; nIdx++ )
        {
            DiscoveredUnit target = 
                new DiscoveredUnit( appliance.getName() + " P" + ( nIdx + 1 ),
                                    2 );
            target.setIsDefaultName( true );
            // Same layout as the ACS connections: a zero-based appliance index, one-based labels,
            // and 1 as the last numeric argument.
            DiscoveredConnection dc =
                new DiscoveredConnection( appliance, nIdx, "" + ( nIdx + 1 ),
                                          target, 1, "", "" + (nIdx + 1), 
                                          1, null );

            appliance.addConnection( dc );
        }
        return( appliance );
    }

    public void checkModel( String szModel, int nExpectedPorts )
        throws NmmOperationException
    {
        int nPorts;

        if( !szModel.startsWith("KVM/net") || szModel.indexOf( "Plus" ) != -1 )
        {
            throw( new NmmOperationException( "Unit is NOT an ACS: " + szModel ) );
        }
        try
        {
            int nIdx = szModel.lastIndexOf( ' ' );
            nPorts = Integer.parseInt( szModel.substring( nIdx + 1 ) );
            if( nPorts > 100 )
            {
                nPorts /= 100;
            }
        }
        catch( NumberFormatException nfe )
        {
            throw( new NmmOperationException( "Could Not Determine Number of Ports for this KVM: " + szModel ) );
        }
        // A mismatch throws, and discover(Map, Map) then returns null for this appliance.
        if( nPorts != nExpectedPorts )
        {
            throw( new NmmOperationException( "Wrong Port Count: " + szModel + " NMM is expects " + nExpectedPorts + " ports." ) );
        }        
    }
}
