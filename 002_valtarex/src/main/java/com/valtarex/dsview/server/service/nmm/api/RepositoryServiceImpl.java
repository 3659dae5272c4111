/*
 * Routes map-based repository requests to per-type support classes, choosing the target by the
 * classification that MapHelper reads from the map. Every public method gets its Nmm from the
 * NmmApi held in m_nmmApi. Each one also calls NmmHelper.checkNmmDisabled before routing, except
 * when updateElements receives an empty batch. Unsupported classifications end in DSViewException
 * code 1005, missing or malformed input in 1001, and database failures in 1. Only updateElements
 * opens a transaction, taken from the statically injected transaction field, and after its
 * per-element updates it deletes cascade-device units left with no connections.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepositoryServiceImpl implements RepositoryService
{
    /**
     * Guice fills a static field only through static injection; until then it is null, and
     * updateElements depends on it being set.
     */
    @Inject
    protected static TransactionManager transaction = null;
    
    /**
     * The no-argument constructor leaves this null, and every public method dereferences it, so a
     * working instance must be built with the NmmApi constructor.
     */
    private NmmApi m_nmmApi = null;
    
    private final static String CNAME = "RepositoryServiceImpl";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    private static final String TRACE_CONTEXT = "RepositoryServiceImpl";
    
    public RepositoryServiceImpl()
    {
        super();
    }
    
    public RepositoryServiceImpl(NmmApi nmmApi)
    {
        super();
        m_nmmApi = nmmApi;
    }
    
    /* (non-Javadoc)
     * @see com.valtarex.dsview.external.nmmapi.RepositoryService#addElement(java.util.Map)
     */
    public void addElement(Map map) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".addElement): Start");

        // Checking if NMM is disabled
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        
        // Only event and property-table maps can be added: events go to Event.generateEvent,
        // property tables to PropertyTableSupport.add, and any other classification is rejected
        // with code 1005 once the disabled check has passed.
        if (MapHelper.isEventClassification(map))
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".addElement): Adding an Event");
            Event.generateEvent(m_nmmApi.getNmm(), map);
        }
        else if (MapHelper.isPropertyTableClassification(map))
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".addElement): Adding an ProerptyTable Element");
            PropertyTableSupport.add(m_nmmApi.getNmm(), map);
        }
        else
        {
            // programming error
            M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".addElement): Requested classification not supported");
            throw new DSViewException("Unsupported Classification", 1005);
        }
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".addElement): Completed");
    }

    /**
     * Expects exactly one match, with getElements doing all routing and validation; both zero and
     * several matches return null, so three matching units log a count of 3 and still yield null.
     */
    public Map getElement(Map map) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getElement): Start");
        List elements = getElements(map);

        if (elements.size() <= 0)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getElement): No elements found");
            return null;
        }

        if (elements.size() > 1)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getElement): Too many elements match " + elements.size());
            return null;
        }

        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getElement): Completed");
        return (Map) elements.get(0);
    }

    public List getElements(Map map) throws DSViewException
    {
        // Every branch below either reassigns this or throws, so this empty list is never what
        // gets returned.
        List elementMapList = Collections.EMPTY_LIST;

        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getElements): Start");
        
        // Checking if NMM is disabled
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        
        // A query filter must name its classification in AvctQueryClassification and, except for
        // avctDSView, carry its criteria as a Map under AvctQueryAttributes; both checks fail with
        // code 1001 before any support class is called.
        if (MapHelper.isQueryFilterClassification(map))
        {
            String szQueryClassification = (String) map.get("AvctQueryClassification");
            
            if (szQueryClassification == null)
            {
                // perhaps a prorgramming error
                M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".getElements): Requested query has no classification attributes");
                throw new DSViewException("Requested query has no classification attributes", 1001);
            }
            
            if ((!szQueryClassification.equals("avctDSView")) && (map.get("AvctQueryAttributes") == null || !(map.get("AvctQueryAttributes") instanceof Map)))
            {
                // perhaps a prorgramming error
                M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".getElements): Requested query has no filter attributes");
                throw new DSViewException("Requested query has no filter attributes", 1001);
            }
            
            // Unit results are the only query results decorated with per-session operations: when
            // AvctSessionId is present and something matched, UnitSupport.addUnitOperations
            // receives the whole NmmApi rather than just the Nmm.
            if (szQueryClassification.equals("avctUnit"))
            {
                elementMapList = UnitSupport.getByQuery(m_nmmApi.getNmm(), map);
                
                String sessionId = (String)map.get("AvctSessionId");
                if (sessionId != null)
                {
                    if (!elementMapList.isEmpty())
                    {
                        UnitSupport.addUnitOperations(m_nmmApi, elementMapList, sessionId);
                    }
                }
            }
            else if (szQueryClassification.equals("avctConnection"))
            {
                elementMapList = ConnectionSupport.getByQuery(m_nmmApi.getNmm(), map);
            }
            else if (szQueryClassification.equals("avctServer"))
            {
                // ServerSupport reads AvctQueryAttributes without a null check, relying on the Map
                // check above having passed.
                elementMapList = ServerSupport.getByQuery(m_nmmApi.getNmm(), map);
            }
            else if (szQueryClassification.equals("avctDSView"))
            {
                elementMapList = SystemSupport.getByQuery(m_nmmApi.getNmm(), map);
            }
            else if (szQueryClassification.equals("avctPropertyTable"))
            {
                elementMapList = PropertyTableSupport.getByQuery(m_nmmApi.getNmm(), map);
            }
            else if (szQueryClassification.equals("avctAuthService"))
            {
                elementMapList = AuthServiceSupport.getByQuery(m_nmmApi.getNmm(), map);
            }
            else if (szQueryClassification.equals("avctUserGroupService"))
            {
                elementMapList = UserGroupSupport.getByQuery(m_nmmApi.getNmm(), map);
            }
            else
            {
                // programming error
                M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".getElements): Requested query classification not supported");
                throw new DSViewException("Unsupported Query Classification", 1005);
            }
        }
        else if (MapHelper.isSearchFilterClassification(map))
        {
            // Search filters support only units and connections; a missing
            // AvctSearchClassification falls through to the 1005 rejection, and unit results get
            // the same session decoration as unit queries.
            String szSearchClassification = (String) map.get("AvctSearchClassification");
            
            if ((szSearchClassification != null) && (szSearchClassification.equals("avctUnit")))
            {
                elementMapList = UnitSupport.getBySearchFilter(m_nmmApi.getNmm(), map);
                
                String sessionId = (String)map.get("AvctSessionId");
                if (sessionId != null)
                {
                    if (!elementMapList.isEmpty())
                    {
                        UnitSupport.addUnitOperations(m_nmmApi, elementMapList, sessionId);
                    }
                }
            }
            else if ((szSearchClassification != null) && (szSearchClassification.equals("avctConnection")))
            {
                elementMapList = ConnectionSupport.getBySearchFilter(m_nmmApi.getNmm(), map);
            }
            else
            {
                // programming error
                M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".getElements): Requested wildcard classification not supported");
                throw new DSViewException("Unsupported Search Filter Classification", 1005);
            }
        }
        else
        {
            // programming error
            M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".getElements): Requested classification not supported");
            throw new DSViewException("Unsupported Classification", 1005);
        }

        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getElements): Completed");
        return elementMapList;
    }

    public void updateElement(Map map) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".updateElement): Start");
        
        // Checking if NMM is disabled
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        
        // Units and connections are located by OID, so their maps must hold AvctOid as a Long, and
        // an Integer 5 is rejected with 1001; property-table and user-group updates skip this
        // check and pass the map straight through.
        if (MapHelper.isUnitClassification(map))
        {
            if ((map.get("AvctOid") == null) || (!(map.get("AvctOid") instanceof Long)))
            {
                M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".updateElement): OID Required");
                throw new DSViewException("OID Required", 1001);
            }

            UnitSupport.update(m_nmmApi.getNmm(), map);
        }
        else if (MapHelper.isConnectionClassification(map))
        {
            if ((map.get("AvctOid") == null) || (!(map.get("AvctOid") instanceof Long)))
            {
                M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".updateElement): OID Required");
                throw new DSViewException("OID Required", 1001);
            }

            ConnectionSupport.update(m_nmmApi.getNmm(), map);
        }
        else if (MapHelper.isPropertyTableClassification(map))
        {
            PropertyTableSupport.update(m_nmmApi.getNmm(), map);            
        }
        else if (MapHelper.isUserGroupClassification(map))
        {
            UserGroupSupport.update(m_nmmApi.getNmm(), map);            
        }
        else
        {
            // programming error
            M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".updateElement): Requested classification not supported");
            throw new DSViewException("Unsupported Classification", 1005);
        }
    }

    public void updateTopology(Map connection, Map properties) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".updateTopology): Start");
        
        // Checking if NMM is disabled
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        
        // Both maps must qualify: the first must be unit-classified and the second a
        // topology-update property set, otherwise the request fails with code 1005.
        if (MapHelper.isUnitClassification(connection) && MapHelper.isTopologyUpdatePropertiesClassification(properties))
        {
            UnitSupport.updateTopology(m_nmmApi.getNmm(), connection, properties);
        }
        else
        {
            // programming error
            M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".updateTopology): Requested classification not supported");
            throw new DSViewException("Unsupported Classification", 1005);
        }
    }

    /**
     * Only property tables and units can be deleted; unlike the other entry points this method
     * writes no start or completion log, only the failure log.
     */
    public void deleteElements(Map map) throws DSViewException
    {
        // Checking if NMM is disabled
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        
        if (MapHelper.isPropertyTableClassification(map))
        {
            PropertyTableSupport.delete(m_nmmApi.getNmm(), map);
        }
        else if (MapHelper.isUnitClassification(map))
        {
            UnitSupport.deleteUnits(m_nmmApi.getNmm(), map);
        }
        else
        {
            // programming error
            M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".deleteElement): Requested classification not supported");
            throw new DSViewException("Unsupported Classification", 1005);
        }
    }

    /**
     * Method : public void updateElements(List list)
     * 
     * @see com.valtarex.dsview.external.nmmapi.RepositoryService#updateElements(java.util.List)
     */
    public void updateElements(List list) throws DSViewException
    {
        // Applies a batch of unit, connection and user-group updates inside one transaction, then
        // removes orphaned cascade-device units in that same transaction.
        Nmm nmm = m_nmmApi.getNmm();

        // A null or empty batch returns before the disabled check, so it succeeds even while the
        // NMM is disabled, and no transaction is begun.
        if (list == null || list.isEmpty()) {
            M_LOGGER.log(Level.INFO, nmm + " ("+ CNAME + ".updateTopology): update list is empty.");
            return;
        }
  
        M_LOGGER.log(Level.INFO, nmm + " ("+ CNAME + ".updateTopology): Start");

        // Checking if NMM is disabled
        NmmHelper.checkNmmDisabled(nmm);
                
        TransactionManager transaction = null;
        try
        {
            // The local shadows the static field under the same name; begin must come before any
            // update so that the unit and connection changes share one transaction.
            transaction = RepositoryServiceImpl.transaction;
            transaction.begin();
            // The cascade-device list read after the loop comes from this same connSupport
            // instance, the one that also performed the connection updates.
            UnitSupport unitSupport = UnitSupport.getInstance();
            ConnectionSupport connSupport = ConnectionSupport.getInstance();
            UserGroupSupport.getInstance();
            
            // Elements are handled in list order and the first invalid one throws, skipping the
            // rest; each element is taken as a Map, so the list must hold only maps.
            Iterator<Map> iter=list.iterator();
            while (iter.hasNext())
            {
                Map map = iter.next();
                if (MapHelper.isUnitClassification(map))
                {
                    if ((map.get("AvctOid") == null) || (!(map.get("AvctOid") instanceof Long)))
                    {
                        M_LOGGER.log(Level.SEVERE, nmm+ " (" + CNAME + ".updateElement): OID Required");
                        throw new DSViewException("OID Required", 1001);
                    }
                    unitSupport.updateAUnit(transaction, nmm, map);
                }
                else if (MapHelper.isConnectionClassification(map))
                {
                    if ((map.get("AvctOid") == null) || (!(map.get("AvctOid") instanceof Long)))
                    {
                        M_LOGGER.log(Level.SEVERE, m_nmmApi.getNmm() + " (" + CNAME + ".updateElement): OID Required");
                        throw new DSViewException("OID Required", 1001);
                    }
                    connSupport.updateAConnection(transaction, map, nmm);
                }
                else if (MapHelper.isUserGroupClassification(map))
                {
                    // User-group updates go through the static update, which is not passed the
                    // open transaction.
                    UserGroupSupport.update(nmm, map);            
                }
                else
                {
                    // programming error
                    M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".updateElement): Requested classification not supported");
                    throw new DSViewException("Unsupported Classification", 1005);
                }
            }
            
            // Cleanup runs only after every element succeeded and uses the same transaction, so a
            // failure here also marks the whole batch rollback-only through the DSViewException
            // handler.
            List cdUnitOidList = connSupport.getCascadeDeviceList();
            deleteOrphanCascadeDevices(transaction, cdUnitOidList);
        }
        catch (SQLException sqle)
        {
            // Each failure path marks the transaction rollback-only before translating the error;
            // SQL problems become code 1 without the cause attached.
            transaction.setRollbackOnly();
            M_LOGGER.log(Level.SEVERE, nmm + " ("+ CNAME + ".update): Problem accessing database");
            throw new DSViewException("Problem accessing database", 1);
        }
        catch (NmmOperationException noe)
        {
            // This path calls setRollbackOnly, like the SQL and argument failures. The
            // transaction is still ended in finally.
            transaction.setRollbackOnly();
            M_LOGGER.log(Level.SEVERE, nmm + " ("+ CNAME + ".update): Invalid data. Possibly type");
            throw new DSViewException("Invalid data. Possibly type", 1001);
        }
        catch (IllegalArgumentException iae)
        {
            // Unlike the other handlers, this one also writes a Trace entry and keeps the
            // exception as the cause.
            transaction.setRollbackOnly();
            Trace.logError(TRACE_CONTEXT, "Problem updating data", iae);
            M_LOGGER.log(Level.SEVERE, nmm + " ("+ CNAME + ".update): Problem updating data " + iae.getMessage());
            throw new DSViewException("Problem updating data", 1, iae);
        }
        catch (DSViewException dse)
        {
            // Validation failures thrown inside the loop land here, so an unsupported element or a
            // missing OID still marks the earlier updates in the batch for rollback before the
            // original exception propagates.
            transaction.setRollbackOnly();
            throw dse;
        }
        finally
        {
            // end runs on every path, including success, after any rollback mark has been set.
            transaction.end();
        }
    }

    /**
     * For each candidate unit OID, counts connections where that unit is on either the user side
     * or the target side, and deletes the unit when none remain. For OID 42 the arguments are {42,
     * 42}, and a count of 0 deletes unit 42. A null list does nothing, and SQL errors are wrapped
     * in DSViewException, which the caller turns into a rollback.
     */
    private void deleteOrphanCascadeDevices(TransactionManager transaction, List cdList) throws DSViewException {
        try {
            if(cdList != null){
                String szWhere = "m_lUserSideUnitId = ? OR m_lTargetSideUnitId = ?";
                Iterator<Long> iter = cdList.iterator();
                while (iter.hasNext())
                {
                    Long lUnitOid = iter.next();
                    Object[] obj = new Object[] {lUnitOid, lUnitOid};
                    if (UnitConnection.count(transaction, szWhere, obj) == 0) {
                        Unit.delete(transaction, lUnitOid.longValue());
                    }
                }
            }
        } catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, sqle.getMessage());
            throw new DSViewException(sqle);
        }
    }
    
   
}
