/*
 * Records the rights found for a group and target name pair. Each right is added once, under a
 * lock, and can be read back through a read-only live view.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.auth.Rights;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DiscoveredUserRight {
    private String m_szGroupName;
    private String m_szTargetName;
    private final List m_rights = new ArrayList();
    
    public String getGroupName() {
        return m_szGroupName;
    }
    
    public void setGroupName(String szGroupName) {
        m_szGroupName = szGroupName;
    }
    
    public String getTargetName() {
        return m_szTargetName;
    }
    
    public void setTargetName(String szTargetName) {
        m_szTargetName = szTargetName;
    }
    
    public List getRights() {
        return Collections.unmodifiableList(m_rights);
    }
    
    /**
     * Duplicates are judged by the right's equals. Checking and adding while holding the list's
     * lock stops two threads from both adding the same right.
     */
    public void addRight(Rights right) {
        synchronized(m_rights) {
            if(!m_rights.contains(right)) {
                m_rights.add(right);
            }
        }
    }
    
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
