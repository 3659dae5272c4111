/*
 * Gathers, for one UnitGroup, the names of the units and the nested groups found during discovery.
 * Each entry is kept once, in the order it was first added. Adds lock the target list, while the
 * getters return read-only live views.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.UnitGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DiscoveredUnitGroup {
    private UnitGroup m_unitGroup;
    private final List m_units;
    private final List m_members;
    
    public DiscoveredUnitGroup(UnitGroup unitGroup) {
        m_unitGroup = unitGroup;
        m_units = new ArrayList();
        m_members = new ArrayList();
    }
    
    public UnitGroup getUnitGroup() {
        return m_unitGroup;
    }
    
    /**
     * Checking and adding under the list's lock means a name added at the same moment from two
     * threads is still stored once.
     */
    public void addUnit(String szUnitName) {
        synchronized(m_units) {
            if(!m_units.contains(szUnitName)) {
                m_units.add(szUnitName);
            }
        }
    }
    
    public List getUnits() {
        return Collections.unmodifiableList(m_units);
    }
    
    /**
     * The class does not override equals, so contains treats only the same DiscoveredUnitGroup
     * object as a duplicate.
     */
    public void addMember(DiscoveredUnitGroup member) {
        synchronized(m_members) {
            if(!m_members.contains(member)) {
                m_members.add(member);
            }
        }
        
    }
    
    public List getMembers() {
        return Collections.unmodifiableList(m_members);
    }    
    
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
