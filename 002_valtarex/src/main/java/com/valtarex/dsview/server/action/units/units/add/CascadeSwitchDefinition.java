package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.model.CascadeDeviceInfo;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class basically represents one user side port on a switch cascaded by DSView.
 */
public class CascadeSwitchDefinition implements Comparable {

    protected int m_nId;

    protected DiscoveredUnit m_du;

    protected Unit m_unit;

    protected DiscoveredConnection m_connection;

    protected String m_szPorts;

    protected CascadeSwitchTypeInfo m_switchType;

    protected String m_szName;

    protected ArrayList m_additionalPorts;

    protected static Collator collator;
    
    protected boolean m_bIsReadOnly;
    
    public CascadeSwitchDefinition(int id, DiscoveredUnit du,
            DiscoveredConnection dc) {

        m_nId = id;
        m_connection = dc;
        m_du = du;
        String szTypeId = dc.getTargetSideUnit().getProperty("type");
        // An absent or empty "type" property maps to 0, which setTypeId turns into the unspecified
        // switch type. A non-numeric value throws NumberFormatException out of the constructor.
        setTypeId(szTypeId==null || szTypeId.length() == 0 ? 0 : Integer.parseInt(szTypeId.trim()));
        m_szName = dc.getTargetSideUnit().getName();
        m_additionalPorts = new ArrayList();

        m_szPorts = null;

        m_bIsReadOnly = false;
        try
        {
            // The same type id is parsed again here; a type id with no CascadeDeviceInfo entry
            // throws IllegalArgumentException and leaves the switch editable.
            CascadeDeviceInfo cdi = new CascadeDeviceInfo( szTypeId==null || szTypeId.length() == 0 ? 0 : Integer.parseInt(szTypeId.trim()));
            if(!cdi.isUserAssignable())
            {
                m_bIsReadOnly = true;
            }
        }
        catch(IllegalArgumentException iae)
        {

        }

    }

    public DiscoveredConnection getDiscoveredConnection()
    {
        return(m_connection);
    }
    
    
    /**
     * Formats a list for display.
     * @param itemList List the list to format
     * @return String a nicely formatted, comma-separated list
     *         (with an 'and' before the last entry)
     */
    public static String formatList(List itemList)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szSeparator = rb.getString("list.separator");
        String szLastSeparator = rb.getString("list.separator.last");

        StringBuffer buff = new StringBuffer();

        for(int i = 0; i < itemList.size(); i++)
        {
            // No separator goes before the first item. The last item gets the "last" separator, so
            // three ports give "1, 2 and 3" when the bundle holds ", " and " and ". An empty list
            // gives "" and one item gives just that item.
            if (i != 0)
            {
                buff.append(i == itemList.size() - 1 ?
                            szLastSeparator : szSeparator);
            }
            buff.append(itemList.get(i).toString());
        }

        return(buff.toString());
    }

    /**
     * Returns the key used to track this object in a map of switch definitions.
     * The key is the lowest user side port of this switch.
     * @return String the key for the map
     */
    public String getKey() 
    {
        int nId = 0;

        // The TreeMap sorts the port numbers ascending, so the first value is the lowest user side
        // port. With no ports the key would be "0".
        Map itemMap = new TreeMap();
        buildUserSidePortList(itemMap);
        if (itemMap.size() > 0)
        {
            Iterator iter = itemMap.values().iterator();
            nId = ((Integer)iter.next()).intValue();
        }
        return(String.valueOf(nId));
    }

    public int getId()
    {
        return(m_nId);
    }

    public String getName()
    {
        return(m_szName);
    }

    /**
     * Returns the user side ports of this object formatted as a display list.
     * @return String the formatted port list, or null if m_szPorts is set
     */
    public String getUserPortsString()
    {
        String szUserPortString = null;
        // The list is only built while m_szPorts is null. Otherwise this returns null, and
        // compareTo would then hand null to Integer and the collator.
        if(m_szPorts == null)
        {
            List listUserSidePorts = getUserSidePorts();
            szUserPortString = formatList(listUserSidePorts);
        }
        return(szUserPortString);
    }

    /**
     * Returns an ArrayList of Strings holding the user side port label for each user side port on
     * this object.
     * @return List the result of this operation
     */
    public List getUserSidePorts()
    {
        ArrayList alUserSidePorts = new ArrayList();

        Map itemMap = new TreeMap();
        buildUserSidePortList(itemMap);

        Iterator itemIter = itemMap.values().iterator();
        while (itemIter.hasNext())
        {
            alUserSidePorts.add(itemIter.next().toString());
        }
        return (alUserSidePorts);
    }

    protected Map buildUserSidePortList(Map map)
    {
        // This object's own port comes first. Each additional definition then adds its ports
        // recursively, and a duplicate port number overwrites its key instead of appearing twice.
        Integer portId = new Integer(m_connection.getUserSidePort());
        map.put(portId, portId);
        for (int i=0; i < m_additionalPorts.size(); i++)
        {
            getAdditionalConnection(i).buildUserSidePortList(map);
        }
        return(map);
    }

    public CascadeSwitchDefinition getAdditionalConnection(int index)
    {
        return((CascadeSwitchDefinition)m_additionalPorts.get(index));
    }

    public int getAdditionalConnectionCount()
    {
        return(m_additionalPorts.size());
    }

    public CascadeSwitchTypeInfo getTypeInfo()
    {
        return(m_switchType);
    }

    public int getTypeId()
    {
        return(m_switchType.getTypeId());
    }

    /**
     * Returns the switch types that may be assigned to this object. A read only object only
     * allows its current type; otherwise types that are not user assignable are left out.
     * @return Set a set of CascadeSwitchTypeInfo objects
     */
    public Set getValidSwitchTypes()
    {
        // The map is copied because getTypeMap is unmodifiable and entries are removed below.
        Map mapAvailableSwitchTypes = new HashMap(CascadeSwitchTypeInfo.getTypeMap());
        boolean bReadonly = this.isReadonly();
        Iterator iter = mapAvailableSwitchTypes.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            CascadeSwitchTypeInfo csti = (CascadeSwitchTypeInfo)me.getValue();
            //now, if the model is read only, then the only model allowed to be set is the original model.
            //if this object is not read only, then the list cannot include any type defined as not user
            //assignable.
            if(bReadonly && csti.getTypeId() != m_switchType.getTypeId())
            {
                iter.remove();
            }
            else if(!bReadonly) //we can also delete any templates where isUserAssignable is false
            {
                try
                {
                    CascadeDeviceInfo cdi = new CascadeDeviceInfo(csti.getTypeId());
                    if(!cdi.isUserAssignable())
                    {
                        iter.remove();
                    }
                }
                catch(IllegalArgumentException iae)
                {

                }
            }
        }
        Set mySet = new ValueSortedSet(mapAvailableSwitchTypes);
        return(mySet);
    }
    
    public boolean isReadonly()
    {
        return(m_bIsReadOnly);
    }
    
    public void setReadonly(boolean bIsReadOnly)
    {
        m_bIsReadOnly = bIsReadOnly;
    }
    
    public void setName(String sz)
    {
        m_szName = sz;
    }

    /**
     * Sets the type for this cascaded switch from a type id string.
     * @param sz String
     */
    public void setType(String sz)
    {
        setTypeId(Integer.parseInt(sz));
    }

    public void setTypeId(int n)
    {
        // Id 0 and any id not in the configured list both fall back to the unspecified type, so
        // m_switchType is never null after this.
        m_switchType = n == 0 ? CascadeSwitchTypeInfo.UNSPECIFIED_SWITCH_TYPE : CascadeSwitchTypeInfo.getForId(n);
        if(m_switchType == null)
        {
            m_switchType = CascadeSwitchTypeInfo.UNSPECIFIED_SWITCH_TYPE;
        }
    }

    /**
     * Adds all connections of the given definition to this one. Any "original" definition
     * becomes an "additional" port definition.
     * @param csd CascadeSwitchDefinition the object to add
     */
    public void addAdditionalConnection(CascadeSwitchDefinition csd)
    {
        // The flattened list is taken before csd's additional ports are cleared. After that, csd
        // and everything it held hang flat under this object instead of nested.
        CascadeSwitchDefinition[] list = csd.getAllConnections();
        csd.m_additionalPorts.clear();

        for(int i = 0; i < list.length;i++)
        {
            list[i].m_szPorts = null;
            m_additionalPorts.add(list[i]);
        }
        m_szPorts = null;
    }

    /**
     * The opposite of addAdditionalConnection.
     * @param csd CascadeSwitchDefinition the object to remove
     */
    public void removeAdditionalConnection(CascadeSwitchDefinition csd)
    {
        m_additionalPorts.remove(csd);
        m_szPorts = null;
    }

    public int getUserSidePortCount()
    {
        // Counts this object's own port plus one for each additional definition. getAllConnections
        // sizes its array from this.
        return(m_additionalPorts.size() + 1);
    }

    public void addDiscoveredConnection(DiscoveredConnection dc)
    {
        m_du.addConnection(dc);
    }

    public void setDiscoveredConnections(List listConn)
    {
        m_du.setConnections(listConn);
    }

    public List getDiscoveredConnections()
    {
        return(m_du.getConnections());
    }

    /**
     * Returns this object together with all of its additional port connections.
     * @return CascadeSwitchDefinition[] an array of all the connection objects starting with this
     * object and including one by one, each additional port connection.
     */
    public CascadeSwitchDefinition[] getAllConnections()
    {
        CascadeSwitchDefinition[] list = new CascadeSwitchDefinition[getUserSidePortCount()];
        list[0] = this;
        for(int i = 1; i < list.length; i++)
        {
            list[i] = getAdditionalConnection(i - 1);
        }
        return(list);
    }

    public int compareTo(Object o)
    {
        if(o instanceof CascadeSwitchDefinition)
        {
            // A single-port definition formats to a bare number and sorts numerically, so 2 comes
            // before 10. A multi-port list like "1, 2" fails to parse and falls back to locale
            // collation.
            try
            {
                Integer thisPortId = new Integer(getUserPortsString());
                Integer thatPortId = new Integer(((CascadeSwitchDefinition)o).getUserPortsString());
                return(thisPortId.compareTo(thatPortId));
            }
            catch(NumberFormatException nfe)
            {
                // The collator is fetched lazily and shared statically.
                if(collator == null)
                {
                    collator = com.valtarex.dsview.server.util.DSViewI18n.getCollator();
                }
                return(collator.compare(getUserPortsString(),((CascadeSwitchDefinition)o).getUserPortsString()));
            }
        }
        // A non-CascadeSwitchDefinition argument is compared by class name. This uses the static
        // collator, which is only set once a NumberFormatException branch has run.
        return(collator.compare(getClass().getName(), o.getClass().getName()));
    }

    public void setUnit(Unit unit)
    {
        m_unit = unit;
    }

    public Unit getUnit()
    {
        return(m_unit);
    }

    public DiscoveredUnit getDiscoveredUnit()
    {
        return(m_du);
    }

}
