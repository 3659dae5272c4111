package com.valtarex.dsview.server.amp;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class provides a map of strongly typed children of the mapping.
 * The value of the mapping is either an AMP value or another mapping.
 *
 * The operation set supported is limited to the following:
 * <ol>
 * <li><code>get</code> - Retrieves either an AMP value or a mapping.
 * </ol>
 */

public class AmpMap
    extends AbstractMap
{
    /**
     * Backing store for this node; child ExpandableMaps are created on demand under each property
     * key.
     */
    private ExpandableMap m_backingMap;
    private Map m_defnMap;
    private AmpDefinition m_ampDefinition;
    /**
     * When restricted, readable values that were never assigned are hidden from get.
     */
    private boolean m_bRestricted = false;

    /**
     * Use this constructor for building a top level AmpMap.
     *
     * @param unit The Unit behind this amp (for lookups)
     * @param data The AMP that defines the Unit and data type of this node
     * @param szIndex The index of this node
     * @param ampDefinition The amp definition for this node
     * @param backingMap Any requisite expansion for writeable AmpValues
     */
    AmpMap(Unit unit, DataFeatureInterface data, String szIndex,
        AmpDefinition ampDefinition, ExpandableMap backingMap)
    {
        this(unit, data, szIndex, null, ampDefinition, backingMap);
    }

    /**
     * Use this constructor for building a sub node AmpMap, as BeanMap does.
     *
     * @param unit The Unit behind this amp (for lookups)
     * @param data The AMP that defines the Unit and data type of this node
     * @param szIndex The index that must be inserted into any Amp Fields of the definition
     * @param szMapIndex The index of this node
     * @param ampDefinition The amp definition for this node
     * @param backingMap Any requisite expansion for writeable AmpValues
     */
    AmpMap(Unit unit, DataFeatureInterface data, String szIndex,
        String szMapIndex, AmpDefinition ampDefinition, ExpandableMap backingMap)
    {
        m_backingMap = backingMap;
        m_ampDefinition = ampDefinition;
        m_defnMap = new TreeMap();
        for (Iterator iter = ampDefinition.getFields().entrySet().iterator();
            iter.hasNext();)
        {
            Map.Entry me = (Map.Entry)iter.next();

            // "[i]" in a data name takes this node's index, for example "port[i].name" with index
            // 3 gives "port[3].name".
            String szDataName = ((String)me.getValue()).replaceAll("\\[i\\]",
                "[" + szIndex + "]");
            if (szMapIndex != null)
            {
                // "[]" takes the sub node's own index; top level nodes leave it in place.
                szDataName = szDataName.replaceAll("\\[\\]", "[" + szMapIndex +
                    "]");
            }

            try
            {
                // Fields the unit does not report are left out, and a lookup error drops only that
                // one field.
                DataFieldInfo fi = data.getFieldInfo(unit, szDataName);
                if (fi != null)
                {
                    m_defnMap.put(me.getKey(), new AmpValue(szDataName, fi,
                        (ExpandableMap)m_backingMap.get(me.getKey())));
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("AmpMap:<init>", "NMM Operation Exception",
                    noe);
            }
        }

        for (Iterator iter = ampDefinition.getBeans().entrySet().iterator();
            iter.hasNext();)
        {
            Map.Entry me = (Map.Entry)iter.next();

            // Nested beans share this node's index and get their own slice of the backing map.
            m_defnMap.put(me.getKey(), new BeanMap(unit, data, szIndex,
                (AmpDefinition)me.getValue(),
                (ExpandableMap)m_backingMap.get(me.getKey())));
        }
    }

    public BeanMap getBeanMap(String szProperty)
    {
        // Splits on brackets and dots, so "a[2].b" walks the keys a, 2 and b in turn.
        String[] szProperties = szProperty.split("[\\[\\]\\.]+");
        Object obj = this;
        for (int x = 0; x < szProperties.length; x++)
        {
            // Stops as soon as the path leaves a map; a null result also fails the instanceof
            // check.
            if (!(obj instanceof Map))
                return null;
            if (obj == null)
                return null;
            obj = ((Map)obj).get(szProperties[x]);
        }

        return (obj instanceof BeanMap ? (BeanMap)obj : null);
    }

    public AmpValue getAmpValue(String szProperty)
    {
        String[] szProperties = szProperty.split("[\\[\\]\\.]+");
        Object obj = this;
        for (int x = 0; x < szProperties.length; x++)
        {
            if (!(obj instanceof Map))
                return null;
            if (obj == null)
                return null;
            obj = ((Map)obj).get(szProperties[x]);
        }

        return (obj instanceof AmpValue ? (AmpValue)obj : null);
    }

    Map getBackingMap()
    {
        return m_backingMap;
    }

    public Object get(Object key)
    {
        Object obj = m_defnMap.get(key);
        // Hides unassigned readable values; writeable ones stay visible so they can be filled in.
        if (m_bRestricted && obj instanceof AmpValue)
        {
            AmpValue av = (AmpValue)obj;
            if (!av.isAssigned() && av.getInfo().isReadable())
                obj = null;                                        
        }

        return obj;
    }

    boolean hasAnyUnrestricted()
    {
        // An unrestricted node always counts; a restricted one counts only if some value or nested
        // bean is still visible.
        if (m_bRestricted)
        {
            for (Iterator iter = m_defnMap.values().iterator();
                iter.hasNext();)
            {
                Object obj = iter.next();
                if (obj instanceof AmpValue)
                {
                    AmpValue av = (AmpValue)obj;
                    if (!av.isAssigned() && av.getInfo().isReadable())
                        ; // continue
                    else
                        return true;
                }
                else
                if (obj instanceof BeanMap)
                {
                    BeanMap bm = (BeanMap)obj;
                    if (bm.hasAnyUnrestricted())
                        return true;
                }
            }

            return false;                                           
        }

        return true;
    }
    public Set entrySet()
    {
        return m_defnMap.entrySet();
    }

    /**
     * Propagates to nested beans, which pass it on to their AmpMaps, so a whole subtree switches
     * together.
     */
    void restrictAmp(boolean bRestricted)
    {
        m_bRestricted = bRestricted;
        for (Iterator iter = m_defnMap.values().iterator(); iter.hasNext();)
        {
            Object obj = iter.next();
            if (obj instanceof BeanMap)
                ((BeanMap)obj).restrictAmp(bRestricted);
        }
    }
}
