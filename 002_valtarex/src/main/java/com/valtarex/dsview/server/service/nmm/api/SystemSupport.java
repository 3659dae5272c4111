package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.DSViewGlobalCertificates;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemSupport {
    @Inject
    protected static TransactionManager tranz;
 

    private static final String TRACE_CONTEXT = "SystemSupport";
        
    private static final String CNAME = TRACE_CONTEXT;
    
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    /**
     * Query the DSView system data: certificates, private keys and
     * server addresses.
     *
     * @param nmm - instance of nmm class representing interface to caller
     * @param filterMap - Map containing elements/values of the query
     *
     * @return List  - list with a single map of elements + values
     *
     * @exception DSViewException - Thrown when a database error occurs
     *
     */
    public static List getByQuery(
        Nmm nmm,
        Map filterMap)
        throws DSViewException {
        String szMethodContext = CNAME + ".getByQuery";
        List mapList = new ArrayList();
        Map elementMap = new HashMap();
        elementMap.put("AvctClassification", "avctDSView");
        DSViewServer thisServer = null;
        try {
            Certificate cert = null;
            Object gCert = null;
            cert = Certificate.findByOwner(tranz, (DSViewServer) null);
            elementMap.put("AvctCertificate", cert.getX509Certificate());
            elementMap.put("AvctPrivateKey", cert.getPrivateKey());
            gCert = DSViewGlobalCertificates.getGlobalDSViewSystemPrivateKey();
            elementMap.put("AvctGlobalPrivateKey", gCert);
            gCert = DSViewGlobalCertificates.getGlobalDSViewSystemCertificate();
            elementMap.put("AvctGlobalCertificate", gCert);
            cert = Certificate.findByOwnerAndLength((DSViewServer) null, 2048);
            elementMap.put("AvctCertificate2048", cert.getX509Certificate());
            elementMap.put("AvctPrivateKey2048", cert.getPrivateKey());
            
            // role 1 = primary, role 2 = backup
            thisServer = DSViewServer.getThisServer(tranz);
            if (thisServer.getRole() == 1) {
            	elementMap.put("AvctAddress", thisServer.getPrimaryAddress());
            } else if(thisServer.getRole() == 2) {
            	elementMap.put("AvctAddress", thisServer.getBackupAddress());
            }
                        
            List list = DSViewServer.findAll(tranz);
            List addressList = new ArrayList();
            Iterator listIter = list.iterator();
    		while(listIter.hasNext()) {
    			thisServer = (DSViewServer)listIter.next();
    			if (thisServer.getRole() == 1) {
    				addressList.add(thisServer.getPrimaryAddress());
    			} else if(thisServer.getRole() == 2) {
    				addressList.add(thisServer.getBackupAddress());
    			}
    		}    		
    		elementMap.put("AvctServers", addressList);
            
        } catch (SQLException sqlException) {
            Trace.logError(TRACE_CONTEXT, "Problem retreiving data" , sqlException);
            M_LOGGER.log(Level.SEVERE,
                    nmm + " (" + szMethodContext + ")" +
                    ": Problem retreiving data " + sqlException.getMessage());
            throw new DSViewException("Problem retreiving data", 1);
        }
        mapList.add(elementMap);
        return mapList;
    }

    /**
     * Perform a wildcard operation to get species data
     *
     * @param nmm - instance of nmm class representing interface to caller
     * @param filterMap - Map containing the wildcard filter
     *
     * @return List  - always an empty list
     *
     * @exception DSViewException - declared, not thrown
     *
     */
    public static List getByWildcard(
        Nmm nmm,
        Map filterMap)
        throws DSViewException {
        List mapList = new ArrayList();
        return(mapList);
    }

}
