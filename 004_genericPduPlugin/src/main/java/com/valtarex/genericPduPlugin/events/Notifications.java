package com.valtarex.genericPduPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.genericPduPlugin.nmms.interfaces.TrapFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to the host's notifications for the plug-in. The SNMP traps of the plug-in's units
 * (the host restricts a trap filter to the unit types of the NMM) are turned into events by the
 * unit's Trap feature and added to the host's repository.
 */
public class Notifications
{
    private static final String TRACE_CONTEXT = "Notifications";

    private DSViewInterface m_dsview;

    /**
     * Id the host gave the trap registration, or null when not registered.
     */
    private String m_szTrapRegistrationId = null;

    public Notifications(DSViewInterface dsview) throws DSViewException
    {
        m_dsview = dsview;
    }

    /**
     * Registers the trap listener with the host, dropping an earlier registration first.
     */
    public synchronized void registerListeners() throws DSViewException
    {
        unregisterListeners();
        Map registrationMap = new HashMap();
        registrationMap.put("AvctClassification", "avctSnmpTrapFilter");
        m_szTrapRegistrationId = m_dsview.getNotificationService().register(registrationMap, new TrapListener());
    }

    public synchronized void unregisterListeners() throws DSViewException
    {
        if (m_szTrapRegistrationId != null)
        {
            String szId = m_szTrapRegistrationId;
            m_szTrapRegistrationId = null;
            m_dsview.getNotificationService().unregister(szId);
        }
    }

    /**
     * Turns a trap ("avctTrap" map, with the unit under "AvctUnit") into an event; traps the
     * unit's Trap feature does not know give no event.
     */
    private class TrapListener implements DSViewListener
    {
        public void notification(Map notification)
        {
            try
            {
                Unit unit = new Unit((Map) notification.get("AvctUnit"));
                TrapFeatureInterface tfi = (TrapFeatureInterface) unit.getNmm().getFeatureInterface(TrapFeatureInterface.FEATURE_NAME);
                if (tfi == null)
                    return;
                Map eventMap = tfi.getEventMapFromNotification(notification);
                if (eventMap != null)
                    m_dsview.getRepositoryService().addElement(eventMap);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to turn a trap into an event", ex);
            }
        }
    }
}
