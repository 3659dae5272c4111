/*
 * Deletes units on behalf of a plug-in, chosen either by oid or by name, inside one transaction.
 * delete first validates the deletion map. It then loads the matching Unit rows through OR-joined
 * parameterised clauses, checks that each unit belongs to this plug-in, and removes them all with
 * a single statement. Next it removes the connections whose target side is one of those units and
 * whose type is among the plug-in's add-on defined connection types. The deleted units are
 * gathered in deletedUnitList and logged as one event.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Deletes a list of units from the Unit repository
 */
public class DeleteUnit
{
    /**
     * Must be injected before delete() is called, since that method begins and ends its
     * transaction on this object.
     */
    @Inject
    protected TransactionManager transaction;
    
    // Trace module name
    private static final String TRACE_CONTEXT = "DeleteUnit";

    private final String szOr = " OR ";

    Nmm m_nmm;
    Map m_deletionMap;
    NmmDefinition m_nmmDef;
    /**
     * Only the two-argument constructor creates this list; it collects every unit that deleteUnits
     * has accepted.
     */
    List deletedUnitList;

    /**
     * Leaves every field null; delete() rejects such an instance at its first check because m_nmm
     * is null.
     */
    public DeleteUnit()
    {
        // Default constructor
    }

    public DeleteUnit(Nmm nmm, Map deletionMap)
    {
        m_nmm = nmm;
        m_deletionMap = deletionMap;
        deletedUnitList = new ArrayList();
    }

    public void delete() throws DSViewException
    {
        // The map must be non-empty, "avctDeleteType" must be a non-empty string, and
        // "avctDeleteList" must be a non-empty list; each failure throws before the transaction is
        // opened.
        if (m_nmm == null || m_deletionMap == null || m_deletionMap.isEmpty())
        {
            throw new DSViewException("Either Nmm is null or deleteMap is empty, no action performed.");
        }
        String szDeleteType = (String) m_deletionMap.get("avctDeleteType");
        if (szDeleteType == null || szDeleteType.length() == 0)
        {
            throw new DSViewException("Invalid deletion type.");
        }
        List deletionList = (List) m_deletionMap.get("avctDeleteList");
        if (deletionList == null || deletionList.size() == 0)
        {
            throw new DSViewException("Invalid deletion list.");
        }
        if (szDeleteType != null && deletionList != null)
        {
            try
            {
                // Open DB connection and create database transaction for group
                // of
                // inserts, updates, and deletes
                transaction.begin();

                // Only "avctDeleteByOid" and "avctDeleteByName" do any work. Any other type still
                // opens and ends the transaction, with nothing deleted and nothing logged.
                if ("avctDeleteByOid".equals(szDeleteType))
                {
                    deleteByOids(transaction, deletionList);
                } else if ("avctDeleteByName".equals(szDeleteType))
                {
                    deleteByNames(transaction, deletionList);
                }
                // log to event
                if (!deletedUnitList.isEmpty())
                {
                    // The event is logged inside the transaction, before end(), and only when at
                    // least one unit was accepted.
                    UnitHelper.logUnitDeletedEvent(deletedUnitList, true);
                }
            } catch (SQLException sqle)
            {
                // Only SQL errors are caught here. A DSViewException from the ownership check
                // passes straight through, with just end() run in finally.
                Trace.logError(TRACE_CONTEXT, sqle.getMessage());
                transaction.setRollbackOnly();
                throw new DSViewException(sqle);
            } finally
            {
                transaction.end();
            }
        }
    }

    private void deleteByOids(TransactionManager tzm, List deleteList) throws DSViewException, SQLException
    {
        // find all units by oid and convert them into units
        List unitList = getUnitListByOids(tzm, deleteList);
        deleteUnits(tzm, unitList);
    }

    private void deleteByNames(TransactionManager tzm, List deleteList) throws DSViewException, SQLException
    {
        // find all units by names and convert them into units
        List unitList = getUnitListByNames(tzm, deleteList);
        deleteUnits(tzm, unitList);
    }

    private void deleteUnits(TransactionManager tzm, List deleteList) throws DSViewException, SQLException
    {
        int count = 0;
        List obj = new ArrayList();
        String szWhere = null;
        for (Iterator i = deleteList.iterator(); i.hasNext();)
        {
            Unit aUnit = (Unit) i.next();
            checkNmmDefinedUnit(aUnit);
            if (szWhere == null)
            {
                szWhere = "m_lOid = ?";
            } else
            {
                szWhere = (new StringBuilder(String.valueOf(szWhere))).append(" OR ").append("m_lOid = ?").toString();
            }
            obj.add(new Long(aUnit.getOid()));
            deletedUnitList.add(aUnit);
        }
        // When no rows matched, nothing is deleted and the connections are left alone.
        if (!obj.isEmpty())
        {
            Unit.deleteAll(tzm, szWhere, obj.toArray());
            // Connections are removed after their units, in the same transaction.
            deleteConnections(tzm, deleteList);
        }
    }

    private void deleteConnections(TransactionManager tzm, List unitList) throws DSViewException, SQLException
    {
        // When the plug-in defines no add-on connection types, no connections are deleted.
        List nmmDefinedConnections = NmmHelper.getAddonNmmDefinedConnections(m_nmm);
        if (nmmDefinedConnections.isEmpty())
        {
            return;
        }
        // Connections are selected by their target side only; connections whose user side is a
        // deleted unit are not looked up.
        List deleteConnectionList = getUnitConnections(tzm, unitList);
        String szWhere = null;
        List obj = new ArrayList();
        UnitConnection aConn;
        for (Iterator i = deleteConnectionList.iterator(); i.hasNext();)
        {
            aConn = (UnitConnection) i.next();
            // Only connections whose type is among this plug-in's defined types join the delete
            // clause.
            if (isNmmDefinedConnection(aConn.getType(), nmmDefinedConnections))
            {
                if (szWhere == null)
                {
                    szWhere = "m_lOid = ?";
                } else
                {
                    szWhere = (new StringBuilder(String.valueOf(szWhere))).append(" OR ").append("m_lOid = ?")
                            .toString();
                }
                obj.add(new Long(aConn.getOid()));
            }
        }

        if (!obj.isEmpty())
        {
            UnitConnection.deleteAll(tzm, szWhere, obj.toArray());
        }
    }

    private boolean isNmmDefinedConnection(int nConnType, List nmmDefinedConnectionList)
    {
        // The type -1 never matches. contains works on the autoboxed Integer, so the list must
        // hold Integer values.
        if (nConnType != -1)
        {
            return nmmDefinedConnectionList.contains(nConnType);
        } else
        {
            return false;
        }
    }

    /**
     * Builds an OR clause on m_lTargetSideUnitId with one argument per unit; an empty unit list
     * returns an empty list without a query.
     */
    private List getUnitConnections(TransactionManager tzm, List unitList) throws SQLException
    {
        List connectionList = new ArrayList();
        String szWhere = null;
        List objList = new ArrayList();
        for (Iterator i = unitList.iterator(); i.hasNext();)
        {
            Unit aUnit = (Unit) i.next();
            if (szWhere == null)
            {
                szWhere = "m_lTargetSideUnitId = ?";
            } else
            {
                szWhere = (new StringBuilder(String.valueOf(szWhere))).append(" OR ").append("m_lTargetSideUnitId = ?")
                        .toString();
            }
            objList.add(new Long(aUnit.getOid()));
        }
        if (!unitList.isEmpty())
        {
            connectionList = UnitConnection.findAll(tzm, szWhere, objList.toArray());
        }
        return connectionList;
    }

    private void checkNmmDefinedUnit(Unit unit) throws DSViewException
    {
        // Ownership is tested by reference against the unit's Nmm array; a unit whose plug-ins do
        // not include m_nmm aborts the whole deletion.
        Nmm unitNmms[] = unit.getNmms();
        for (int i = 0; i < unitNmms.length; i++)
        {
            if (unitNmms[i] == m_nmm)
            {
                return;
            }
        }
        throw new DSViewException((new StringBuilder(" The plug-in ")).append(m_nmm).append(" can only delete it's own"
                + " defined units").toString());
    }

    /**
     * The deletion list's elements are passed as the query arguments exactly as given. Oids with
     * no matching row simply produce no unit, and the list cannot be empty here because delete()
     * rejects an empty one.
     */
    private List getUnitListByOids(TransactionManager tzm, List deleteList) throws DSViewException, SQLException
    {
        String szWhere = null;
        int count = 0;
        Object obj[] = new Object[deleteList.size()];
        for (Iterator i = deleteList.iterator(); i.hasNext();)
        {
            if (szWhere == null)
            {
                szWhere = "m_lOid = ?";
            } else
            {
                szWhere = (new StringBuilder(String.valueOf(szWhere))).append(" OR ").append("m_lOid = ?").toString();
            }
            obj[count++] = i.next();
        }
        return Unit.findAll(tzm, szWhere, obj);
    }

    /**
     * Same pattern as the oid lookup, but matched against m_szName; a name that matches several
     * rows returns all of them.
     */
    private List getUnitListByNames(TransactionManager tzm, List deleteList) throws DSViewException, SQLException
    {
        String szWhere = null;
        int count = 0;
        List obj = new ArrayList();
        for (Iterator i = deleteList.iterator(); i.hasNext();)
        {
            if (szWhere == null)
            {
                szWhere = "m_szName = ?";
            } else
            {
                szWhere = (new StringBuilder(String.valueOf(szWhere))).append(" OR ").append("m_szName = ?")
                        .toString();
            }
            obj.add(i.next());
        }
        return Unit.findAll(tzm, szWhere, obj.toArray());
    }
}
