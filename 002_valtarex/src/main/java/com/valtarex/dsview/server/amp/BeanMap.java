package com.valtarex.dsview.server.amp;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class provides a bean of strongly typed children of the mapping.
 * The value of the mapping is an AMP map.
 *
 * The operation set supported is limited to the following:
 * <ol>
 * <li><code>get</code> - Retrieves an AMP map.
 * </ol>
 */

public class BeanMap
    extends AbstractMap
{
    private Unit m_unit;
    private DataFeatureInterface m_data;
    private String m_szIndex;
    private ExpandableMap m_backingMap;
    private Map m_defnMap;
    private AmpDefinition m_ampDefinition;
    private boolean m_bRestricted = false;

    /**
     * This constructor is called by AmpMap for its bean children.
     *
     * @param unit The Unit behind this amp (for lookups)
     * @param data The AMP that defines the Unit and data type of this node
     * @param szIndex The index that must be inserted into any Amp Fields of the definition
     * @param ampDefinition The amp definition for this node
     * @param backingMap Any requisite expansion for writeable AmpValues
     */
    BeanMap(Unit unit, DataFeatureInterface data, String szIndex,
        AmpDefinition ampDefinition, ExpandableMap backingMap)
    {
        // Holds what is needed to build an AmpMap for each index on first access.
        m_unit = unit;
        m_data = data;
        m_szIndex = szIndex;
        m_backingMap = backingMap;
        m_ampDefinition = ampDefinition;
        m_defnMap = new TreeMap();

        // populate with any keys already present in the backing map
        for (Iterator iter = backingMap.keySet().iterator(); iter.hasNext();)
        {
            get(iter.next());
        }
    }

    public AmpMap getBean(String szIndex)
    {
        return (AmpMap)get(szIndex);
    }

    public Object get(Object key)
    {
        // Any key not seen before makes a new AmpMap and adds a backing slot, so get never returns
        // null and also grows the map.
        if (!m_defnMap.containsKey(key))
        {
            AmpMap am = new AmpMap(m_unit, m_data, m_szIndex, key.toString(),
                m_ampDefinition, (ExpandableMap)m_backingMap.get(key));
            // A new child takes the current restriction so it matches the ones already built.
            am.restrictAmp(m_bRestricted);                                 
            m_defnMap.put(key, am);
        }

        return m_defnMap.get(key);
    }

    public Set entrySet()
    {
        return m_defnMap.entrySet();
    }

    AmpDefinition getAmpDefinition()
    {
        return m_ampDefinition;
    }

    boolean hasAnyUnrestricted()
    {
        // Restricted beans count only if one of their indexed AmpMaps still has something visible.
        if (m_bRestricted)
        {
            for (Iterator iter = m_defnMap.values().iterator(); iter.hasNext();)
            {
                AmpMap am = (AmpMap)iter.next();
                if (am.hasAnyUnrestricted())
                    return true;                                    
            }

            return false;                                   
        }
        return true;
    }

    void restrictAmp(boolean bRestricted)
    {
        m_bRestricted = bRestricted;
        for (Iterator iter = m_defnMap.values().iterator(); iter.hasNext();)
            ((AmpMap)iter.next()).restrictAmp(bRestricted);
    }
}
