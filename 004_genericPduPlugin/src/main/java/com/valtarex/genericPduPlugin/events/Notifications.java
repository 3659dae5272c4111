package com.valtarex.genericPduPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.dsview.external.nmmapi.NotificationService;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The plug-in's listeners on the host's notifications. Each registration is a registration map
 * (e.g. an "avctSnmpTrapFilter") and the listener it feeds; the generic plug-in has none of its
 * own, a plug-in that needs some returns them from getRegistrations.
 */
public class Notifications
{
    private static final String TRACE_CONTEXT = "Notifications";

    private NotificationService m_notificationService;

    /**
     * Ids the host gave the present registrations.
     */
    private List m_registrationIds = new ArrayList();

    public Notifications(DSViewInterface dsview) throws DSViewException
    {
        m_notificationService = dsview.getNotificationService();
    }

    /**
     * Returns the registrations to make, registration map to listener.
     */
    protected Map getRegistrations()
    {
        return new HashMap();
    }

    /**
     * Registers the listeners with the host, dropping any earlier registrations first.
     */
    public synchronized void registerListeners() throws DSViewException
    {
        unregisterListeners();
        Iterator iter = getRegistrations().entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            m_registrationIds.add(m_notificationService.register((Map) me.getKey(), (DSViewListener) me.getValue()));
        }
    }

    /**
     * Unregisters the listeners; a failing one is logged and the others are still dropped.
     */
    public synchronized void unregisterListeners() throws DSViewException
    {
        Iterator iter = m_registrationIds.iterator();
        while (iter.hasNext())
        {
            String szId = (String) iter.next();
            try
            {
                m_notificationService.unregister(szId);
            }
            catch (DSViewException dsve)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to unregister " + szId, dsve);
            }
        }
        m_registrationIds.clear();
    }
}
