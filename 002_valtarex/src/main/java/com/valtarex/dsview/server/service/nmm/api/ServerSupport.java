/*
 * Answers server queries by turning an attribute map into a parameterized WHERE clause, loading
 * the matching DSViewServer records through the statically injected tranz and converting each into
 * a result map with NmmServerHelper. AvctAddress is not matched in SQL; instead each loaded
 * server's primary or backup address, chosen by its role, is compared afterwards. A lone
 * AvctAddress of localhost skips the query and returns only the record from
 * DSViewServer.getThisServer. Bad attribute values become code 1001, unsupported or missing
 * attributes 1005, and retrieval or conversion errors 1.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmServerHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerSupport
{

    /**
     * Used for every lookup and conversion in this class; it is null until Guice performs static
     * injection.
     */
    @Inject
    protected static TransactionManager tranz = null;

    private final static String CNAME = "ServerSupport";
    private static final String TRACE_CONTEXT = CNAME;
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    public static List getByQuery(Nmm nmm, Map filter) throws DSViewException
    {
        // The caller has already checked that this is a Map, so it is not null-checked here; an
        // empty map reaches the no-attributes rejection below.
        Map attributes = (Map) filter.get("AvctQueryAttributes");
        String szWhere = null;
        String szAdditionalWhere = null;
        List lArguments = new ArrayList();

        // The shortcut applies only when localhost is the sole attribute; combined with other
        // attributes, localhost is compared literally against stored addresses like any other
        // value.
        if ((attributes.size() == 1) && (attributes.get("AvctAddress") != null) && (((String) attributes.get("AvctAddress")).equals("localhost")))
        {
            // special case for determining the local server
            return getThisServer(nmm, filter);
        }

        // Declared outside the try so the catch can name the attribute whose value failed to
        // convert.
        String szAttr = null;

        try
        {
            Iterator attrIterator = attributes.entrySet().iterator();

            // Each recognized attribute appends one condition and one argument in the same pass,
            // so the placeholders and lArguments stay aligned whatever order the map yields;
            // AvctName then AvctPort gives "m_szName = ? AND m_nPort = ?" with arguments [name,
            // port].
            while (attrIterator.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) attrIterator.next();
                szAttr = (String) mapEntry.getKey();
                szAdditionalWhere = null;

                if (szAttr.equals("AvctOid"))
                {
                    szAdditionalWhere = "m_lOid = ?";
                    lArguments.add(MapHelper.getMapValueAsLong(attributes, "AvctOid"));
                }
                else if (szAttr.equals("AvctGuid"))
                {
                    szAdditionalWhere = "m_szGuid = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctGuid"));
                }
                else if (szAttr.equals("AvctPort"))
                {
                    szAdditionalWhere = "m_nPort = ?";
                    lArguments.add(MapHelper.getMapValueAsInteger(attributes, "AvctPort"));
                }
                else if (szAttr.equals("AvctName"))
                {
                    szAdditionalWhere = "m_szName = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctName"));
                }
                else if (szAttr.equals("AvctRole"))
                {
                    szAdditionalWhere = "m_nRole = ?";
                    // The role arrives as a String name and is translated to its stored number by
                    // MappingConstantsHelper before being bound.
                    lArguments.add(new Integer(MappingConstantsHelper.getServerRole((String) mapEntry.getValue())));
                }
                else if (szAttr.equals("AvctAddress"))
                {
                    // we deal with this later. Primary and backup servers have the IP address on the same server object.
                    continue;
                }
                else
                {
                    // abort and return DSViewException
                    M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Server attribute not supported " + szAttr);
                    throw new DSViewException("Unsupported Server Attribute " + szAttr, 1005);
                }

                if (szWhere == null)
                {
                    szWhere = szAdditionalWhere;
                }
                else
                {
                    szWhere += " AND " + szAdditionalWhere;
                }
            }
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Invalid Attribute " + szAttr + " " + noe);
            throw new DSViewException("Invalid data provided " + szAttr, 1001);
        }

        // A query holding only AvctAddress, other than the localhost shortcut, builds no condition
        // and is rejected here, because the address is never a SQL criterion.
        if (szWhere == null)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): No server attributes provided");
            throw new DSViewException("No server attributes provided", 1005);
        }

        Object[] args = lArguments.toArray();
        List servers = null;
        List<Map> serverMaps = new ArrayList<Map>();

        try
        {
            servers = DSViewServer.findAll(tranz, szWhere, args);

            // The address filter reads the original attributes; null means no address was given,
            // and then every found server is kept.
            String szAddress = MapHelper.getMapValueAsString(attributes, "AvctAddress", null);
            Iterator serverIter = servers.iterator();

            while (serverIter.hasNext())
            {
                DSViewServer server = (DSViewServer) serverIter.next();

                // Matching is case-insensitive, and servers whose role is neither 1 nor 2 never
                // match an address query.
                if (szAddress != null)
                {
                    // role 1 is the primary server, role 2 the backup
                    if (server.getRole() == 1)
                    {
                        if (!szAddress.equalsIgnoreCase(server.getPrimaryAddress()))
                        {
                            // skip this one
                            continue;
                        }
                    }
                    else if (server.getRole() == 2)
                    {
                        if (!szAddress.equalsIgnoreCase(server.getBackupAddress()))
                        {
                            // skip this one
                            continue;
                        }
                    }
                    else
                    {
                        // skip this one
                        continue;
                    }
                }
                serverMaps.add(NmmServerHelper.convertDSViewServer(tranz, server));
            }
        }
        catch (SQLException sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Problem retreiving data", sqlException);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Problem retreiving data " + sqlException.getMessage());
            throw new DSViewException("Problem retreiving data", 1);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Problem converting data", noe);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Problem converting data " + noe.getMessage());
            throw new DSViewException("Problem converting data", 1);
        }
        return serverMaps;
    }

    /**
     * Wraps the single server from DSViewServer.getThisServer in a list and converts it; the broad
     * Exception catch turns any other failure, runtime ones included, into code 1, and both
     * handlers log under the getByQuery label.
     */
    private static List getThisServer(Nmm nmm, Map filter) throws DSViewException 
    {
        List servers = new ArrayList();
        List<Map> serverMaps = new ArrayList<Map>();

        try
        {
            servers.add(DSViewServer.getThisServer(tranz));
            Iterator serverIter = servers.iterator();

            while (serverIter.hasNext())
            {
                DSViewServer server = (DSViewServer) serverIter.next();
                serverMaps.add(NmmServerHelper.convertDSViewServer(tranz, server));
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Problem converting data", noe);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Problem converting data " + noe.getMessage());
            throw new DSViewException("Problem converting data", 1);
        }
        catch(Exception sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Problem retreiving data", sqlException);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Problem retreiving data " + sqlException.getMessage());
            throw new DSViewException("Problem retreiving data", 1);
        }

        return serverMaps;
    }    

    /**
     * Returns a new empty list for any filter.
     */
    public static List getByWildcard(Nmm nmm, Map filter) throws DSViewException
    {
        // wildcard search is not supported for servers
        return new ArrayList<Object>();
    }
}
