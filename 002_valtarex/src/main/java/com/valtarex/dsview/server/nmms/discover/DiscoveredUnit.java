/*
 * Holds one unit found during discovery. Its attributes (name, addresses, type, a category list
 * and system fields) live in a string Properties bag, and the typed getters read them by key. It
 * also keeps four lists of DiscoveredConnection objects: connections, parent connections,
 * user-side relationships and target-side relationships. Each list stays null until it is set or
 * first added to, and every query treats null as empty. An optional KVM port limit hides
 * non-cascade KVM connections on higher user-side ports from getConnections and
 * getNonCascadeKvmConnections.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DiscoveredUnit{

    /**
     * Null until setConnections or addConnection. setConnections stores the caller's list itself,
     * so later adds and removals here also change that list.
     */
    private List m_connectionList;
    
    /**
     * Connections recorded from the parent's side. They are kept apart from m_connectionList, and
     * no type or port filter is applied to them.
     */
    private List m_parentConnectionList=null;
    
    private List m_userSideRelationshipList;
    
    private List m_targetSideRelationshipList;
    
    /**
     * Starts empty, but setProperties replaces the object outright, so the Properties-based
     * constructors read and write the caller's own Properties.
     */
    private Properties m_properties = new Properties();
    
    private boolean m_bIsDefaultName=false;
    
    private boolean m_bIsManagable=true;
    
    /**
     * A value of -1 means no limit. Any other value is the highest user-side port a non-cascade
     * KVM connection may use and still be returned.
     */
    protected int m_nMaxKvmPort=-1;
    
    /**
     * Null when the unit is built from a name and categories rather than from a discovered map.
     */
    protected final Map m_originalUnitMap;
    
    public DiscoveredUnit(Properties properties) {
        this(properties,null);
    }
    
    public DiscoveredUnit(Properties properties,Map originalMap) {
        m_originalUnitMap=originalMap;
        setProperties(properties);
    }
    
    /**
     * The category id is appended to whatever "category" already holds, and on a new unit that key
     * is still unset.
     */
    public DiscoveredUnit(String szName, int nCategory) {
        m_originalUnitMap=null;
        setProperty("name",szName);
        String szCatList = Utils.appendString(getProperty("category"), Integer.toString(nCategory));
        setProperty("category",szCatList);
    }
    
    public DiscoveredUnit(String szName, List categoriesList) {
        m_originalUnitMap=null;
        setProperty("name",szName);
        
        Iterator iter = categoriesList.iterator();
        while(iter.hasNext()) {
            UnitCategoryMappings uc = (UnitCategoryMappings)iter.next();
            // Each mapping's id is appended to "category", so every mapping is kept; an empty
            // list leaves "category" unset.
            setProperty("category",Utils.appendString(getProperty("category"), Integer.toString(uc.getCategoryId())));
        }        
    }
    
    public Map getOriginalDiscoveredEntityMap(){
        return m_originalUnitMap;
    }

    public String getProperty(String szKey) {
        return m_properties.getProperty(szKey);
    }
    
    /**
     * Null values are ignored, so passing null cannot clear a key and the old value stays. This
     * also keeps null away from Properties.setProperty, which throws on a null value.
     */
    public void setProperty(String szKey, String szValue){
        if(szValue==null) return;
        m_properties.setProperty(szKey, szValue);
    }
    
    public Properties getProperties() {
        return m_properties;
    }
    
    public void setProperties(Properties properties) {
        m_properties = properties;
    }
    
    /**
     * Scans in list order and returns the first connection whose user-side port and type both
     * match. It returns null when nothing matches or no list exists yet.
     */
    public DiscoveredConnection findConnection(int nUserSidePort,
            int nConnectionType) {
        DiscoveredConnection dc = null;
        if (m_connectionList == null) {
            return dc;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection nextDc = (DiscoveredConnection) iter.next();
            if (nextDc.getUserSidePort() == nUserSidePort
                    && nextDc.getConnectionType() == nConnectionType) {
                dc = nextDc;
                break;
            }
        }
        return dc;
    }

    /**
     * Unlike findConnection, this collects every match into a new list. The result is empty, never
     * null, when there is no list.
     */
    public List findConnections(int nUserSidePort, int nConnectionType) {
        List connectionList = new ArrayList();
        if (m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection nextDc = (DiscoveredConnection) iter.next();
            if (nextDc.getUserSidePort() == nUserSidePort
                    && nextDc.getConnectionType() == nConnectionType) {
                connectionList.add(nextDc);
            }
        }
        return connectionList;
    }    
        
    /**
     * With no list, a new empty mutable list is returned and not stored, so adding to it does not
     * change the unit.
     */
    public List getConnections() {
        if (m_connectionList == null) {
            return new ArrayList();
        }
        if(getKvmPortLimit()!= -1){
            // A limit is set, so the unit's connections are copied and over-limit non-cascade KVM
            // ports are filtered out. For example, with limit 8, a non-cascade KVM connection on
            // port 9 is dropped, while one on port 8 or a cascade connection on any port is kept.
            List connectionList = new ArrayList();
            Iterator iter = m_connectionList.iterator();
            while (iter.hasNext()) {
                DiscoveredConnection dc = (DiscoveredConnection) iter.next();
                // skip non-cascade KVM ports beyond the configured limit
                if(dc.isNonCascadeKvmConnection() && dc.getUserSidePort() > getKvmPortLimit()) continue;
                connectionList.add(dc);
            }            
            // The copy is a snapshot, so later addConnection calls are not visible through it.
            return Collections.unmodifiableList(connectionList);
        }
        // With no limit, this is a read-only live view of the stored list, so later adds do show
        // through it.
        return Collections.unmodifiableList(m_connectionList);
    }    

    public void setConnections(List connectionList) {
        m_connectionList = connectionList;
    }    
    
    public void addConnection(DiscoveredConnection dc) {
        if(m_connectionList == null) {
            m_connectionList = new ArrayList();
        }
        m_connectionList.add(dc);
    }
    
    /**
     * Removes matches from the stored list in place. Going through the iterator's remove avoids a
     * ConcurrentModificationException during the scan.
     */
    public void removeConnectionsByType(int nConnectionType) {
        if(m_connectionList == null) {
            return;
        }
        
        Iterator iterDc = m_connectionList.iterator();
        while (iterDc.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iterDc.next();
            if(dc.getConnectionType() == nConnectionType) {
                iterDc.remove();
            }
        }
    }
    
    /**
     * Selects by the connection's own cascade test. The KVM port limit is not applied here or in
     * the cascade KVM filter below.
     */
    public List getCascadeConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.isCascadeConnection()) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }    
    
    public List getCascadeKvmConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.isCascadeKvmConnection()) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }
    
    /**
     * This filter does apply the KVM port limit. For example, with limit 8, ports 3 and 8 are
     * returned and port 9 is not. With limit -1, every non-cascade KVM connection is returned.
     */
    public List getNonCascadeKvmConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            // only ports within the configured KVM port limit, if one is set
            if (dc.isNonCascadeKvmConnection() && (getKvmPortLimit() == -1 || dc.getUserSidePort()<=getKvmPortLimit())) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }
    
    /**
     * This one and the following type filters match on the connection type code alone, here 4.
     * They ignore the port limit and always return a new list.
     */
    public List getCascadeSpcConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == 4) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }  
    
    public List getCascadePmdConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == 11) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }
    
    public List getKvmConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == 1) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }    
    
    public List getPowerConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == 3) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }
    
    public List getSerialConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == 2) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }    
    
    public List getSolConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == 12) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }    

    public List getCliConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == 10) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }    
    
    public List getControllerConnections() {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.isControllerConnection()) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }
    
    /**
     * A general form of the fixed-code filters above, for example getConnectionsByType(3) returns
     * the same connections as getPowerConnections.
     */
    public List getConnectionsByType(int nConnectionType) {
        List connectionList = new ArrayList();
        if(m_connectionList == null) {
            return connectionList;
        }

        Iterator iter = m_connectionList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iter.next();
            if (dc.getConnectionType() == nConnectionType) {
                connectionList.add(dc);
            }
        }
        return connectionList;
    }    
   
    public void setParentConnections(List connectionList) {
        m_parentConnectionList = connectionList;
    } 
    
    /**
     * Returns a read-only view of the stored list, or a new empty list that is not kept when none
     * has been set.
     */
    public List getParentConnections() {
        if (m_parentConnectionList == null) {
            return new ArrayList();
        }
        return Collections.unmodifiableList(m_parentConnectionList);
    }    
    
    public void addParentConnection(DiscoveredConnection dc) {
        if(m_parentConnectionList == null) {
            m_parentConnectionList = new ArrayList();
        }
        m_parentConnectionList.add(dc);
    }
    
    /**
     * Trimming happens only when the name is over 64 characters, and the cut happens only if it is
     * still too long. For example, 66 characters with two trailing spaces become 64 after
     * trimming. A 70-character name without outer whitespace is cut to its first 64 characters. A
     * null name is returned as null.
     */
    public String getName() {
        String szName = getFullName();
        if(szName == null){
            return szName;
        }
        // names longer than 64 characters are trimmed, then cut to 64
        if(szName.length() > 64){
            szName = szName.trim();
            if(szName.length()>64){
                szName = szName.substring(0, 64);
            }
        }
        return szName;
    }
    
    public String getFullName() {
        return getProperty("name");
    }
    
    public String getAddress() {
        return getProperty("ipAddress1");
    }
    
    public String getMacAddress() {
        return getProperty("macAddress1");        
    }
    
    /**
     * Returns -1 when "telnetPort" is absent. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getTelnetPort() {
        int nTelnetPort = -1;
        String szTelnetPort = getProperty("telnetPort");
        if(szTelnetPort != null) nTelnetPort = Integer.parseInt(szTelnetPort);
        return nTelnetPort;
    }
    
    public String getType() {
        return getProperty("type");
    }    
    
    public String getCategory() {
        return getProperty("category");
    }
    
    /**
     * Parses the stored "category" string through Utils.stringToNumList. The category tests below
     * all work on this list.
     */
    public List getCategories() {
        return Utils.stringToNumList(getProperty("category"));
    }    
    
    public String getCascadeDeviceSubCategory() {
        return getProperty("cascadeDeviceSubCategory");
    }    

    public String getBrowserUrl() {
        return getProperty("browserURL");
    }

    public String getAssetTag() {
        return getProperty("assetTag");
    }
    
    public String getSysDescription() {
        return getProperty("sysDescr");
    }

    public String getSysObjectId() {
        return getProperty("sysObjectId");
    }
    
    public String getSysContact() {
        return getProperty("sysContact");
    }
    
    public String getSysLocation() {
        return getProperty("sysLocation");
    }
    
    public String getSysName() {
        return getProperty("sysName");
    }
    
    public String getPartNumber() {
        return getProperty("partNumber");
    }
    
    public String getSerialNumber() {
        return getProperty("serialNumber");
    }
    
    public String getModelNumber() {
        return getProperty("modelNumber");
    }
    
    public boolean isDefaultName() {
        return m_bIsDefaultName;
    }

    public void setIsDefaultName(boolean bIsDefaultName) {
        m_bIsDefaultName = bIsDefaultName;
    }
    
    public boolean isManagable() {
        return m_bIsManagable;
    }

    public void setIsManagable(boolean bIsManagable) {
        m_bIsManagable = bIsManagable;
    }
    
    public void setKvmPortLimit(int nLimit) {
        // non-cascade KVM ports above this limit are treated as undiscovered; -1 means no limit
        m_nMaxKvmPort = nLimit;
    }
    
    public int getKvmPortLimit(){
        return m_nMaxKvmPort;
    }
    
    public boolean isTargetDevice() {
        return containsCategory(2);
    }
    
    public boolean isCascadeDevice() {
        return containsCategory(3);
    }    
    
    public boolean isAppliance() {
        return containsCategory(1);
    }
    
    public boolean isController() {
        return containsCategory(101);
    }
    
    /**
     * Requires category 3 plus a "cascadeDeviceSubCategory" equal to exactly "1". The comparison
     * is on strings, so "01" or " 1" does not match. hasPowerControl works the same way with "2".
     */
    public boolean isCascadeSwitch() {
        if(isCascadeDevice()) {
            String szSubCategory = getCascadeDeviceSubCategory();
            if(szSubCategory != null && szSubCategory.equals("1")) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasPowerControl() {
        if(isCascadeDevice()) {
            String szSubCategory = getCascadeDeviceSubCategory();
            if(szSubCategory != null && szSubCategory.equals("2")) {
                return true;
            }
        }
        return false;
    }    
    
    /**
     * The search builds a new Integer, and List.contains uses equals, so the match is by numeric
     * value and not by object identity.
     */
    public boolean containsCategory(int nCategory){
        List listCategories=getCategories();
        return listCategories.contains(new Integer(nCategory));
    }      
    
    /**
     * Works like findConnection, but searches the user-side relationships and compares the
     * relationship type instead of the connection type.
     */
    public DiscoveredConnection findUserSideRelationship(int nUserSidePort,
            int nUserSideRelationshipType) {
        DiscoveredConnection dc = null;
        if (m_userSideRelationshipList == null) {
            return dc;
        }

        Iterator iter = m_userSideRelationshipList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection nextDc = (DiscoveredConnection) iter.next();
            if (nextDc.getUserSidePort() == nUserSidePort
                    && nextDc.getUserSideRelationshipType() == nUserSideRelationshipType) {
                dc = nextDc;
                break;
            }
        }
        return dc;
    }

    public List findUserSideRelationships(int nUserSidePort,
            int nUserSideRelationshipType) {
        List relationshipList = new ArrayList();
        if (m_userSideRelationshipList == null) {
            return relationshipList;
        }

        Iterator iter = m_userSideRelationshipList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection nextDc = (DiscoveredConnection) iter.next();
            if (nextDc.getUserSidePort() == nUserSidePort
                    && nextDc.getUserSideRelationshipType() == nUserSideRelationshipType) {
                relationshipList.add(nextDc);
            }
        }
        return relationshipList;
    }

    /**
     * Copies the entries before wrapping them as read-only, so the result is a snapshot and later
     * additions do not appear in it.
     */
    public List getUserSideRelationships() {
        if (m_userSideRelationshipList == null) {
            return new ArrayList();
        }
        List userSideRelationshipList = new ArrayList();
        Iterator iter = m_userSideRelationshipList.iterator();
        while(iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            userSideRelationshipList.add(dc);
        }
        return Collections.unmodifiableList(userSideRelationshipList);
    }

    public void setUserSideRelationships(List userSideRelationshipList) {
        m_userSideRelationshipList = userSideRelationshipList;
    }
    
    public void addUserSideRelationship(DiscoveredConnection dc) {
        if(m_userSideRelationshipList == null) {
            m_userSideRelationshipList = new ArrayList();
        }
        m_userSideRelationshipList.add(dc);
    }
    
    /**
     * Removes matching entries in place through the iterator. Because a list given to
     * setUserSideRelationships is stored by reference, the removals change that caller's list too.
     */
    public void removeUserSideRelationshipsByType(int nUserSideRelationshipType) {
        if(m_userSideRelationshipList == null) {
            return;
        }
        
        Iterator iterDc = m_userSideRelationshipList.iterator();
        while (iterDc.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iterDc.next();
            if(dc.getUserSideRelationshipType() == nUserSideRelationshipType) {
                iterDc.remove();
            }
        }
    }
    
    /**
     * Matches on the target-side port and the target-side relationship type. Only the first match
     * in list order is returned, or null when there is none.
     */
    public DiscoveredConnection findTargetSideRelationship(int nTargetSidePort,
            int nTargetSideRelationshipType) {
        DiscoveredConnection dc = null;
        if (m_targetSideRelationshipList == null) {
            return dc;
        }

        Iterator iter = m_targetSideRelationshipList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection nextDc = (DiscoveredConnection) iter.next();
            if (nextDc.getTargetSidePort() == nTargetSidePort
                    && nextDc.getTargetSideRelationshipType() == nTargetSideRelationshipType) {
                dc = nextDc;
                break;
            }
        }
        return dc;
    }

    public List findTargetSideRelationships(int nTargetSidePort,
            int nTargetSideRelationshipType) {
        List targetSideRelationshipList = new ArrayList();
        if (m_targetSideRelationshipList == null) {
            return targetSideRelationshipList;
        }

        Iterator iter = m_targetSideRelationshipList.iterator();
        while (iter.hasNext()) {
            DiscoveredConnection nextDc = (DiscoveredConnection) iter.next();
            if (nextDc.getTargetSidePort() == nTargetSidePort
                    && nextDc.getTargetSideRelationshipType() == nTargetSideRelationshipType) {
                targetSideRelationshipList.add(nextDc);
            }
        }
        return targetSideRelationshipList;
    }

    /**
     * A read-only snapshot like getUserSideRelationships, with a new empty list when none is
     * stored.
     */
    public List getTargetSideRelationships() {
        if (m_targetSideRelationshipList == null) {
            return new ArrayList();
        }
        List targetSideRelationshipList = new ArrayList();
        Iterator iter = m_targetSideRelationshipList.iterator();
        while(iter.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            targetSideRelationshipList.add(dc);
        }
        return Collections.unmodifiableList(targetSideRelationshipList);
    }

    public void setTargetSideRelationships(List targetSideRelationshipList) {
        m_targetSideRelationshipList = targetSideRelationshipList;
    }
    
    public void addTargetSideRelationship(DiscoveredConnection dc) {
        if(m_targetSideRelationshipList == null) {
            m_targetSideRelationshipList = new ArrayList();
        }
        m_targetSideRelationshipList.add(dc);
    }
    
    public void removeTargetSideRelationshipsByType(int nTargetSideRelationshipType) {
        if(m_targetSideRelationshipList == null) {
            return;
        }
        
        Iterator iterDc = m_targetSideRelationshipList.iterator();
        while (iterDc.hasNext()) {
            DiscoveredConnection dc = (DiscoveredConnection) iterDc.next();
            if(dc.getTargetSideRelationshipType() == nTargetSideRelationshipType) {
                iterDc.remove();
            }
        }
    } 
    
    /**
     * For target devices (category 2), the raw "type" value is returned. For other units, the type
     * is parsed and re-rendered first, so "007" becomes "7" before the display lookup. A null or
     * non-numeric type then throws NumberFormatException.
     */
    public String getDisplayType(){
        if(isTargetDevice()) {
            return getType();
        }else{
            String szDisplayType =  TypeUtil.getUnitDisplayType(new Integer(getType()).toString(), false);
            return szDisplayType;
        }        
    } 
    
    
}
