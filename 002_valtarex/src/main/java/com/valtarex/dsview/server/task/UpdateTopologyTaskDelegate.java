package com.valtarex.dsview.server.task;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncTopologyHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Runs the manual topology update for one unit: checks for an NMM and the "Discover" feature,
 * checks the user's rights, then discovers and syncs the topology, reporting progress through unit
 * status messages.
 */
public class UpdateTopologyTaskDelegate extends UnitProcessingTaskDelegate
{
    @Inject
    protected static TransactionManager transaction;

    public static final String TRACE_CONTEXT = "UpdateTopologyTaskDelegate";
    private Properties m_propOptions = null;

    /**
     * Returns true only when the update ran; every failure path sets a failure status on the unit
     * and returns false rather than throwing.
     */
    @Override
    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering processUnit()");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitName = unit.getName();

        try
        {
            // check the discover feature is supported on this unit
            Nmm nmm = unit.getNmm();

            if (nmm == null)
            {
                Trace.logError(TRACE_CONTEXT, "There is no NMM associated with unit: " + szUnitName);
                updateUnitStatus(unit.getOid(),rb.getString("task.update.topology.error.not.supported"));
                return false;
            }

            // The same feature lookup is repeated in updateTopology, which throws
            // NmmOperationException if it comes back null there.
            DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) nmm.getFeatureInterface("Discover");
            
            if (dfi == null)
            {
                Trace.logError(TRACE_CONTEXT, "The Discover feature is not supported for unit: " + szUnitName);
                updateUnitStatus(unit.getOid(),rb.getString("task.update.topology.error.discover.not.supported"));
                return false;
            }
            
            // check that the user has the required rights to this unit
            if (!checkRights(unit, user, 3))
            {
                Trace.logError(TRACE_CONTEXT, "The user " + user.getName()
                        + " is not authorized to perform operation.");

                updateUnitStatus(unit.getOid(),
                        rb.getString("task.update.topology.not.authorized"));
                return false;
            }
            
            // update the status of this task back to the session
            updateUnitStatus(unit.getOid(),rb.getString("task.update.topology.started"));
            
            // perform the update topology operation
            updateTopology(unit);
            
            updateUnitStatus(unit.getOid(),rb.getString("task.update.topology.complete"));
            return true;
        }
        catch (NmmOperationException nmmException)
        {
            Trace.logError(TRACE_CONTEXT, "There was an error while getting NMM information " + nmmException);
            String szMsg = rb.getString("task.update.topology.error.failed");
            // The exception's localized text is appended after the generic failure message only
            // when it has one.
            if (nmmException.hasLocalizedMessage())
                szMsg += " " + nmmException.getLocalizedMessage();
            updateUnitStatus(unit.getOid(), szMsg);
            return false;
        }
        catch (Throwable e)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to update topology for unit: " + unit.getName() + e);

            // update the task status
            updateUnitStatus(unit.getOid(), rb.getString("task.update.topology.error.failed"));
            return false;
        }
    }

    /**
     * Options arrive one key at a time and build up in m_propOptions; a repeated key replaces the
     * earlier value.
     */
    @Override
    protected void processProperty(String szKey, String szValue)
    {
        // saves properties in an attribute
        if (m_propOptions == null)
        {
            m_propOptions = new Properties();
        }
        
        Trace.logInfo(TRACE_CONTEXT, "Adding option: " + szKey + "=" + szValue);
        m_propOptions.put(szKey, szValue);
    }

    /**
     * Every step runs inside one transaction that is always ended in the finally block.
     */
    private void updateTopology(Unit unit) throws SQLException, NmmOperationException
    {
        try
        {
            transaction.begin();
            
            // create map used to call sync unit topology
            Map updateTopologyMap = new HashMap();

            // get the discoverFeatureInterface
            DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) unit.getNmm().getFeatureInterface("Discover");

            if (dfi == null)
            {
                Trace.logError(TRACE_CONTEXT, "No discover interface for unit=" + unit.getName());
                throw new NmmOperationException();
            }

            // discover remote unit configuration
            DiscoveredUnit du = dfi.discover(unit);

            // save the unit in the map
            updateTopologyMap.put("unitInDatabase", unit);

            // save the discovered unit in the map
            updateTopologyMap.put("discoveredUnit", du);

            // pass the updateTopology method the transaction manager
            updateTopologyMap.put("databaseConnection", transaction);

            // pass the options set in the user interface to the updateTopology method
            updateTopologyMap.put("removeOfflineConnOption", getOptionValue("removeOfflineConnOption"));
            updateTopologyMap.put("deleteTdsWithoutConnOption", getOptionValue("deleteTdsWithoutConnOption"));
            updateTopologyMap.put("mergeTdsSameNameOption", getOptionValue("mergeTdsSameNameOption"));

            // PMD connections are not included
            updateTopologyMap.put("includePmdConnections", Boolean.FALSE);

            // add any default names for TDs that were added
            Map defaultNamesMap = new HashMap();

            // connTypes is a comma-separated list; each entry is itself looked up as an on/true
            // option. For example, "a,b" with a=on gives {a=TRUE, b=FALSE}.
            String szConnTypes = (String) m_propOptions.get("connTypes");
            StringTokenizer st = new StringTokenizer(szConnTypes, ",");

            while (st.hasMoreTokens())
            {
                String szConnType = st.nextToken();
                defaultNamesMap.put(szConnType, getOptionValue(szConnType));
            }

            // save the connection type options in the map
            updateTopologyMap.put("addTdConnTypeOption", defaultNamesMap);

            // save the topology to DSView
            UnitSyncTopologyHelper.performManualTopologyUpdate(updateTopologyMap);
        }
        catch (Exception ex)
        {
            // Any exception here marks the transaction for rollback and is rethrown, so
            // processUnit reports the update as failed.
            transaction.setRollbackOnly();
            if (ex instanceof SQLException) throw (SQLException) ex;
            if (ex instanceof NmmOperationException) throw (NmmOperationException) ex;
            throw new RuntimeException(ex);
        }
        finally
        {
            transaction.end();
        }
    }

    /**
     * Returns TRUE only for "on" or "true" in any case; a missing key or any other text gives
     * FALSE.
     */
    private Boolean getOptionValue(String szOption)
    {
        Boolean bOptionValue = Boolean.FALSE;
        String szOptionValue = ((String) m_propOptions.get(szOption));

        // The length test is on the option name, not its value, so an empty value reaches the
        // comparison and yields FALSE.
        if (szOptionValue != null && szOption.length() > 0)
        {
            if (szOptionValue.equalsIgnoreCase("on") || szOptionValue.equalsIgnoreCase("true"))
            {
                bOptionValue = Boolean.TRUE;
            }
        }

        return bOptionValue;
    }
}
