package com.valtarex.dsview.server.util.operations;

import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Profiler;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>Utility class for interaction with the different unit operations</p>
 */
public class OperationTypeHelper implements ModelListener
{
    private static final String TRACE_CONTEXT = "OperationTypeHelper";

    /**
     * Created eagerly, and its constructor registers it with TypeMapping, so cache invalidation is
     * in place before the first lookup.
     */
    private static OperationTypeHelper m_instance = new OperationTypeHelper();

    /**
     * Cache of all operation types, cleared by modelEvent. Reads and writes lock on m_instance.
     */
    private static List m_ListOperationTypes = null;

    public static final int OPERATION_ID_POWER_ON = 1031;
    public static final int OPERATION_ID_POWER_OFF = 1032;
    public static final int OPERATION_ID_POWER_CYCLE = 1033;
    public static final int OPERATION_ID_PDU_POWER_ON = 1024;
    public static final int OPERATION_ID_PDU_POWER_OFF = 1023;
    public static final int OPERATION_ID_PDU_POWER_CYCLE = 1022;
    /**
     * Mutable public list; getOperationTypesData removes all of these from a unit's list as one
     * group.
     */
    public static ArrayList POWER_OPERATION_IDS;

    /**
     * Power operation types, removed from a unit's operations when no power operation is available for it.
     */
    static
    {
        POWER_OPERATION_IDS = new ArrayList();
        POWER_OPERATION_IDS.add(Integer.valueOf(OPERATION_ID_POWER_ON));
        POWER_OPERATION_IDS.add(Integer.valueOf(OPERATION_ID_POWER_OFF));
        POWER_OPERATION_IDS.add(Integer.valueOf(OPERATION_ID_POWER_CYCLE));
        POWER_OPERATION_IDS.add(Integer.valueOf(OPERATION_ID_PDU_POWER_ON));
        POWER_OPERATION_IDS.add(Integer.valueOf(OPERATION_ID_PDU_POWER_OFF));
        POWER_OPERATION_IDS.add(Integer.valueOf(OPERATION_ID_PDU_POWER_CYCLE));
    }

    /**
     * <p>Constructor</p>
     */

    private OperationTypeHelper()
    {
        // Add as a model listener

        TypeMapping.addModelListener(this);
    }
    
    /**
     * <p>Retrieve the operation types from the operation typeMapping of the database</p>
     */
    
    public static List getAllOperationTypes() throws NmmOperationException
    {
        // Holding the lock across the load means concurrent first callers load once and share the
        // same list object.
        synchronized(m_instance)
        {
            if (m_ListOperationTypes != null) return m_ListOperationTypes;

            m_ListOperationTypes = TypeUtil.getAllOperationTypes();

            return m_ListOperationTypes;
        }
    }

    /**
     * <p>Retrieves the supported operations for a unit</p>
     */
    
    public static List getOperationTypes(Unit unit) throws NmmOperationException
    {
        // Not cached, unlike getAllOperationTypes; each call goes to TypeUtil.
        List m_ListOperationTypes = TypeUtil.getOperationTypes(unit);

        return m_ListOperationTypes;
    }

    /**
     *      <p>Retrieves the supported operations for a unit</p>
     */

    public static List getOperationTypesData(Unit unit)
    {
        List listOperData = new ArrayList();

        try
        {
            List listOperTypes = getOperationTypes(unit);

            // Power availability is checked only when an on operation (server or PDU) is listed.
            // All six power ids are then removed together, including the cycle and off ids.
            if(listOperTypes.contains(Integer.valueOf(OPERATION_ID_POWER_ON)) ||
                    listOperTypes.contains(Integer.valueOf(OPERATION_ID_PDU_POWER_ON)))
            {
                try
                {
                    if(!TypeUtil.isPowerOperationAvaliable(unit))
                    {
                        // This changes the list returned by getOperationTypes in place.
                        listOperTypes.removeAll(POWER_OPERATION_IDS);
                    }
                }
                catch (SQLException ex)
                {
                    // keep the operation types as they are
                }
            }

            listOperData = getOperationData(listOperTypes);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get operation types from database for unit : " + unit.getName(), noe);
        }

        return listOperData;
    }

    /**
     * <p>Retrieves the supported operations</p>
     */
    
    public static List getOperationTypesData()
    {
        List listOperData = new ArrayList();
        
        Profiler pf = new Profiler("getOperationsTypesData", 2);

        try
        {
            List listOperTypes = getAllOperationTypes();
            listOperData = getOperationData(listOperTypes);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get operation types from database", noe);
        }
        
        pf.displayDuration();
        
        return listOperData;
    }

    /**
        <p>Retrieves operation specific data for the given operation types</p>
     */

    public static List getOperationData(List listOperTypes)
    {
        // Iterate through the list and get data from Operation

        List listOperTypeData = new ArrayList();

        Iterator iter = listOperTypes.iterator();
        while (iter.hasNext())
        {
            Integer nOperationType = (Integer)iter.next();
            int nOperType = nOperationType.intValue();
            int nDbaseValue = nOperType;
            // Example: type 1031 gives id "1031" and database value 1031; this string also becomes
            // the display name when no display name is found.
            String szDbaseValue = "" + nOperType;
            String szId = szDbaseValue;

            String szDisplayValue = Operation.getDisplayName(nOperType);

            if (szDisplayValue == null || szDisplayValue.length() == 0)
            {
                szDisplayValue = szDbaseValue;
            }

            String szConfirmMsg = Operation.getConfirmMsg(nOperType);

            if (szConfirmMsg == null || szConfirmMsg.length() == 0)
            {
                szConfirmMsg = "";
            }

            String szDeckId = Operation.getDeckId(nOperType);

            OperationTypeData ots = new OperationTypeData(szId, nDbaseValue, szDisplayValue,
                    szConfirmMsg, szDeckId);

            // OperationTypeData does not override equals, so this compares object identity and
            // never finds a match; duplicate types in the input produce duplicate entries.
            if (!listOperTypeData.contains(ots))
            {
                listOperTypeData.add(ots);
            }
        }

        return listOperTypeData;
    }

    /**
     * Checks if a given operation is supported by the given unit
     * 
     * @param unit the unit
     * @param szOperationId the operation id
     * @return true if the operation is unsupported, false otherwise
     */
    
    public static boolean isUnsupportedUnitOperation(Unit unit, String szOperationId, Nmm nmm)
    {
        try
        {
            // The property is a comma separated list of operation ids. Tokens are compared
            // exactly, so " 1031" with a space does not match "1031".
            String szUnsupportedOps = TypeUtil.getPropertyValue(unit, "avctUnsupportedOpList", nmm);
            
            if (szUnsupportedOps != null && szUnsupportedOps.length() > 0)
            {
                StringTokenizer st = new StringTokenizer(szUnsupportedOps, ",");
                while (st.hasMoreTokens())
                {
                  String szUnsupportedOp = st.nextToken();
                  
                  if (szUnsupportedOp.equals(szOperationId))
                  {
                      return true;
                  }
                }                
            }            
        }
        catch (NmmOperationException noe)
        {
            // nothing to do
        }
        
        return false;
    }

    /**
     * Checks if a given operation is supported by the given discoverd unit
     * 
     * @param du the discovered unit
     * @param szOperationId the operation id
     * @return true if the operation is unsupported, false otherwise
     */
    
    public static boolean isUnsupportedUnitOperation(DiscoveredUnit du, String szOperationId, Nmm nmm)
    {
        try
        {
            String szUnsupportedOps = TypeUtil.getPropertyValue(du, "avctUnsupportedOpList", nmm);
            
            if (szUnsupportedOps != null && szUnsupportedOps.length() > 0)
            {
                StringTokenizer st = new StringTokenizer(szUnsupportedOps, ",");
                while (st.hasMoreTokens())
                {
                  String szUnsupportedOp = st.nextToken();
                  
                  if (szUnsupportedOp.equals(szOperationId))
                  {
                      return true;
                  }
                }                
            }            
        }
        catch (NmmOperationException noe)
        {
            // nothing to do
        }
        
        return false;
    }

    /**
     * Same check using the unit's own Nmm.
     */
    public static boolean isUnsupportedUnitOperation(Unit unit, String szOperationId)
    {
        Nmm nmm = unit.getNmm();
        
        try
        {
            String szUnsupportedOps = TypeUtil.getPropertyValue(unit, "avctUnsupportedOpList", nmm);
            
            if (szUnsupportedOps != null && szUnsupportedOps.length() > 0)
            {
                StringTokenizer st = new StringTokenizer(szUnsupportedOps, ",");
                while (st.hasMoreTokens())
                {
                  String szUnsupportedOp = st.nextToken();
                  
                  if (szUnsupportedOp.equals(szOperationId))
                  {
                      return true;
                  }
                }                
            }            
        }
        catch (NmmOperationException noe)
        {
            // nothing to do
        }
        
        return false;
    }

    /**
     * <p>Processes an incoming model event</p>
     * 
     * @param clazz the class of the old model
     * @param lOid the object Id of the model
     * @param szEvent the event that occurred
     */

    public void modelEvent(Class clazz, long lOid, String szEvent)
    {
        // Clear the cached operation types so they are reloaded from TypeMapping

        synchronized(m_instance)
        {
            m_ListOperationTypes = null;
        }
    }
}
