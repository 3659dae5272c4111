/*
 * Builds a session tool action for each connection path whose user-side segment has type 2. Each
 * action is a javascript link that opens a popup on the session page. The link carries the
 * container unit's oid and a Base64-encoded appliance path to the port-connect page. init does
 * nothing.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.ToolActionFeatureInterface;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CycladesAcsSessionActionSupport implements ToolActionFeatureInterface
{
    public void init( Nmm nmm, Element interfaceConfig ) throws ExceptionRequestFailed {}

    public List getToolActions( TransactionManager tzm, Unit containerUnit, List connectionPaths )
    {
        List ret = new ArrayList();
        Iterator iter = connectionPaths.iterator();

        while( iter.hasNext() )
        {
            ConnectionPath cp = (ConnectionPath)iter.next();
            // Paths of any other type add nothing, so the result can be an empty list.
            if( cp.getUserSideSegment().getType() == 2 )
            {
                if( ret == null )
                {
                    ret = new ArrayList();
                }
                // port, win and the target name become query parameters of the appliance path, in
                // whatever order HashMap iteration yields.
                Map params = new HashMap();

                params.put( "port", "" + cp.getUserPort() );
                params.put( "win", "0" );
                try
                {
                    // If this lookup throws SQLException, the name parameter is left out and the
                    // action is still built.
                    params.put( "name", cp.getTargetSideUnit( tzm ).getName() );
                }
                catch( SQLException sqle )
                {
                    sqle.printStackTrace(  );
                }
                {
                    // For user port 3 this yields
                    // "/normal/applications/appl/appsConnectPorts.asp?" followed by port=3, win=0
                    // and the URL-encoded name, in map order.
                    String szAppPath =
                        CycladesHttpsHelper.getUrlPath( "/normal/applications/appl/appsConnectPorts.asp",
                                                        params );
                    try
                    {
                        // The window name includes the target segment oid, so each target opens in
                        // its own window. The inner path and its query string are sent as a single
                        // Base64 value of its UTF-8 bytes.
                        ret.add( new ToolAction( 1,
                                                 null,
                                                 "javascript:openWindowTo( 'cycladesSession" + cp.getTargetSideSegment().getOid() + "',"
                                                 + "'/dsview/protected/units/units/cyclades/session.do?sidkey=id&oid="
                                                 + containerUnit.getOid()
                                                 + "&path="
                                                 + StringUtilities.encodeAsBase64( szAppPath.getBytes( "utf-8" ) )
                                                 + "', 'resizable=yes,directories=no,width=640,height=540,location=no,menubar=no,scrollbars=no,status=no,toolbar=no' )" ) );
                    }
                    catch( UnsupportedEncodingException uee )
                    {
                        // ignore
                    }
                }
            }
        }
        return( ret );
    }
}
