/*
 * Decides whether a TrapEvent matches for one notification listener, using an optional list of
 * unit types and an optional list of trap id patterns. Callers fill the lists with addUnitType and
 * addTrap before match is used. Both checks must pass, and an empty list imposes no restriction,
 * so a filter with nothing added matches every TrapEvent.
 */
package com.valtarex.dsview.server.service.trap;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.NotificationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrapEventFilter extends Filter
{
    /**
     * Wildcard value for the generic or specific trap id in addTrap: a TrapIds entry holding it
     * accepts any id in that position.
     */
    public static final int NO_TRAP_ID = -1;
    public static final String NO_TRAP_ID_STRING = String.valueOf(NO_TRAP_ID);

    private List m_unitTypes = new ArrayList();
    private List m_traps = new ArrayList();

    private NotificationListener m_listener;

    public TrapEventFilter(final NotificationListener listener)
    {
        m_listener = listener;
    }

    @Override
    public String getDataId()
    {
        return TrapEvent.class.getName();
    }

    public void addTrap(final String szEnterprise, final int nGeneric, final int nSpecific)
    {
        m_traps.add(new TrapIds(szEnterprise, nGeneric, nSpecific));
    }

    public void addUnitType(final String szType)
    {
        m_unitTypes.add(szType);
    }

    @Override
    public boolean match(final Object data)
    {
        if (!(data instanceof TrapEvent))
        {
            return false;
        }
        TrapEvent trapEvent = (TrapEvent) data;

        // With unit types set, a trap whose sender address could not be mapped to a Unit never
        // matches, even if its trap ids would.
        if (m_unitTypes.size() > 0)
        {
            Unit unit = trapEvent.getUnit();
            if (unit == null)
            {
                // do not know what this trap is for so do not match
                return false;
            }
            if (!m_unitTypes.contains(unit.getType()))
            {
                // not a matched unit type
                return false;
            }
        }

        // if there is a filter list then perform the filter
        if (m_traps.size() > 0)
        {
            // if any match return true
            Iterator iter = m_traps.iterator();
            // Matches if any one entry accepts the trap. For example, with entries (null, 6,
            // NO_TRAP_ID) and ("1.3.6", 0, NO_TRAP_ID), a trap with generic id 6 is accepted by
            // the first entry and the loop stops there.
            while (iter.hasNext())
            {
                TrapIds trapIds = (TrapIds) iter.next();
                if (trapIds.match(trapEvent.getEnterprise(), trapEvent.getGenericTrapId(),
                        trapEvent.getSpecificTrapId()))
                {
                    return true;
                }
            }
            return false;
        }
        // no trap filter list so succeed
        return true;
    }

    @Override
    public NotificationListener getListener()
    {
        return m_listener;
    }

    /**
     * One trap pattern; a null enterprise or a NO_TRAP_ID id acts as a wildcard for that field.
     */
    private static class TrapIds
    {
        private String m_szEnterprise;
        private int m_nGeneric;
        private int m_nSpecific;

        private TrapIds(final String szEnterprise, final int nGeneric, final int nSpecific)
        {
            m_szEnterprise = szEnterprise;
            m_nGeneric = nGeneric;
            m_nSpecific = nSpecific;
        }

        public boolean match(final String szEnterprise, final int nGeneric, final int nSpecific)
        {
            // The trap side comes from getEnterprise, which strips a leading period, so an
            // enterprise given to addTrap must be written without one to ever match.
            if ((m_szEnterprise != null) && (!m_szEnterprise.equals(szEnterprise)))
            {
                return false;
            }

            if ((m_nGeneric != NO_TRAP_ID) && (m_nGeneric != nGeneric))
            {
                return false;
            }

            if ((m_nSpecific != NO_TRAP_ID) && (m_nSpecific != nSpecific))
            {
                return false;
            }

            return true;
        }
    }
}
