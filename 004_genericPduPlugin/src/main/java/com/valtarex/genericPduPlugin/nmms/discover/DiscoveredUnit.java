package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A discovered device described by string properties, with its own list of outgoing connections
 * and separate lists of user-side and target-side relationships. The lists stay null until first
 * set or added to, and every reader treats null as empty.
 */
public class DiscoveredUnit
{
    private List m_connectionList;
    private List m_userSideRelationshipList;
    private List m_targetSideRelationshipList;
    private Properties m_properties = new Properties();
    private Properties m_extProperties = new Properties();
    /**
     * Holds whatever the caller last set and is not derived from the name property.
     */
    private boolean m_bIsDefaultName = false;
    private boolean m_bIsManagable = true;

    // Maximum KVM infrastructure port
    protected int m_nMaxKvmPort = -1;
    
    /**
     * Final and may be null; the (Properties) constructor and the (name, category) constructor
     * both leave it null.
     */
    protected final Map m_originalUnitMap;


    /**
     * Constructor.
     * <p>
     * @param properties the additional properties associated with this unit
     */
    public DiscoveredUnit( Properties properties )
    {
        this(properties, null);
    }
    
    /**
     * setProperties copies entries into this unit's own map, so later changes to the argument are
     * not seen; a null argument makes putAll throw.
     */
    public DiscoveredUnit( Properties properties, Map originalMap )
    {
        super();
        m_originalUnitMap = originalMap;
        setProperties( properties );
    }
    
    
    /**
     * Constructor.
     * <p>
     * @param szName the name of the unit
     * @param nCategory the category of the unit
     */
    public DiscoveredUnit( String szName, int nCategory )
    {
        m_originalUnitMap = null;
        setProperty( "name", szName );
        // The property map is still empty here, so the category list ends up holding only
        // nCategory, subject to how Utils.appendString treats a null first argument.
        String szCatList = Utils.appendString(
            getProperty("category"), Integer.toString(nCategory));
        setProperty( "category",  szCatList);
    }
    
    public Map getOriginalDiscoveredEntityMap() {
        return m_originalUnitMap;
    }

    public String getProperty( String szKey ) {
        return m_properties.getProperty( szKey );
    }

    /**
     * Get extended property value by key
     * 
     * @param szKey extended property key
     * @return extended property value
     */
    public String getExtProperty( String szKey )
    {
        return m_extProperties.getProperty( szKey );
    }

    /**
     * A null value is skipped, keeping any earlier value, since Properties does not accept null
     * values.
     */
    public void setProperty( String szKey, String szValue )
    {
        if( szValue == null )
        {
            return;
        }
        m_properties.setProperty( szKey, szValue );
    }

    /**
     * Set extended property value by key
     * 
     * @param szKey extended property key 
     * @param szValue extended property value
     */
    public void setExtProperty( String szKey, String szValue )
    {
        if( szValue == null )
        {
            return;
        }
        m_extProperties.setProperty( szKey, szValue );
    }

    public Properties getProperties() {
        return m_properties;
    }

    /**
     * Get extended properties object
     * 
     * @return the extended properties object
     */
    public Properties getExtProperties()
    {
        return m_extProperties;
    }
    
    /**
     * Merges into the existing map: keys already present are overwritten and other keys are kept,
     * never cleared.
     */
    public void setProperties( Properties properties )
    {
        m_properties.putAll( properties );
    }
    
    /**
     * Set extended properties object
     * 
     * @param properties properties object
     */
    public void setExtProperties( Properties properties )
    {
        m_extProperties.putAll( properties );
    }
    
    /**
     * Finds connection by user side port.
     * <p>
     * @param nUserSidePort the port number on the user side
     * @return the discovered connection
     */
    public DiscoveredConnection findConnection( int nUserSidePort, int nConnectionType )
    {
        DiscoveredConnection dc = null;

        if( m_connectionList == null )
        {
            return dc;
        }
        
        Iterator iter = m_connectionList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection nextDc = (DiscoveredConnection)iter.next();
            if( nextDc.getUserSidePort() == nUserSidePort
                && nextDc.getConnectionType() == nConnectionType )
            {
                dc = nextDc;
                break;
            }
        }
        
        return dc;
    }
    
    /**
     * Finds connections by user side port.
     * <p>
     * @param nUserSidePort the port number on the user side
     * @return the list of discovered connections
     */
    public List findConnections( int nUserSidePort, int nConnectionType )
    {
        List connectionList = new ArrayList();

        if( m_connectionList == null )
        {
            return connectionList;
        }
        
        Iterator iter = m_connectionList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection nextDc = (DiscoveredConnection)iter.next();
            if( nextDc.getUserSidePort() == nUserSidePort
                && nextDc.getConnectionType() == nConnectionType )
            {
                connectionList.add( nextDc );
            }
        }
        
        return connectionList;
    }
    
    
    /**
     * Returns the list of discovered connections.
     * <p>
     * @return the list of discovered connections
     */
    public List getConnections()
    {
        // Gives callers a fresh empty list that they may change; the non-empty results below are
        // read-only.
        if( m_connectionList == null )
        {
            return new ArrayList();
        }
        // With a port limit set, returns a filtered copy; without one, returns a read-only view
        // that still reflects later changes to the stored list.
        if( this.getKvmPortLimit() != -1 )
        {
            List connectionList = new ArrayList();
            Iterator iter = m_connectionList.iterator();
            while( iter.hasNext() )
            {
                DiscoveredConnection dc = (DiscoveredConnection)iter.next();
                // Example: with limit 16, a non-cascade KVM connection on user port 17 is left
                // out, while port 16 and any cascade or non-KVM connection are kept.
                if( dc.isNonCascadeKvmConnection() && dc.getUserSidePort() > this.getKvmPortLimit() )
                {
                    // Skip this cause associated user-side KVM port exceeds
                    // KVM port limit (after which they should all be serial ports)
                }
                else
                {
                    connectionList.add( dc );
                }
            }
            return Collections.unmodifiableList( connectionList );
        }
        return Collections.unmodifiableList( m_connectionList );
    }


    /**
     * Sets the list of discovered connections.
     * <p>
     * @param connectionList the list of discovered connections to set
     */
    public void setConnections( List connectionList )
    {
        // Keeps the caller's list rather than copying it, so addConnection and
        // removeConnectionsByType change that same list; it must support add and iterator remove.
        m_connectionList = connectionList;
    }


    /**
     * Adds a discovered connection object to the existing list.
     * <p>
     * @param dc the discovered connection object to add
     */
    public void addConnection( DiscoveredConnection dc )
    {
        if( m_connectionList == null )
        {
            m_connectionList = new ArrayList();
        }

        m_connectionList.add( dc );
    }


    public void removeConnectionsByType( int nConnectionType )
    {
        if( m_connectionList == null )
        {
            return;
        }
        
        Iterator iterDc = m_connectionList.iterator();
        while( iterDc.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iterDc.next();
            if( dc.getConnectionType() == nConnectionType )
            {
                // Removing through the iterator avoids ConcurrentModificationException while
                // iterating.
                iterDc.remove();
            }
        }
    }

    
    /**
     * Returns a list of cascade KVM connections
     * 
     * @return a list of cascade KVM connections
     */
    public List getCascadeKvmConnections()
    {
        List connectionList = new ArrayList();

        if( m_connectionList == null )
        {
            return connectionList;
        }
        
        Iterator iter = m_connectionList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            if( dc.isCascadeKvmConnection() )
            {
                connectionList.add( dc );
            }
        }

        return connectionList;
    }
    
    
    /**
     * Returns a list of discovered connections of a certain connection type.
     * <p>
     * @param nConnectionType the connection type
     */
    public List getConnectionsByType( int nConnectionType )
    {
        List connectionList = new ArrayList();
        if( m_connectionList == null )
        {
            return connectionList;
        }
        
        Iterator iter = m_connectionList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            if( dc.getConnectionType() == nConnectionType )
            {
                connectionList.add( dc );
            }
        }

        return connectionList;
    }
    
    
    /**
     * Returns name of unit.
     * <p>
     * @return the name of this unit
     */
    public String getName()
    {
        // Names over 64 characters are first trimmed, then cut to 64 if still too long; for
        // example a 70-character name with 4 trailing spaces becomes 66 characters, then the first
        // 64. Names of 64 or fewer are returned as they are, untrimmed. A missing name gives null.
        String szName = getFullName();
        if( szName == null)
        {
            return szName;
        }
        if( szName.length() > 64 )
        {
            // Maybe the name is padded with odd chars, lets trim it and check
            // length again..

            szName = szName.trim();
            if( szName.length() > 64 )
            {
                szName = szName.substring( 0, 64 );
            }
        }
        return szName;
    }
    

    public String getFullName()
    {
        return getProperty( "name" );
    }


    /**
     * Returns address of unit.
     * <p>
     * @return the address of this unit
     */
    public String getAddress()
    {
        return getProperty( "ipAddress1" );
    }


    public String getMacAddress()
    {
        return getProperty( "macAddress1" );
    }


    /**
     * Returns -1 when the property is absent; a non-numeric value throws NumberFormatException.
     */
    public int getTelnetPort()
    {
        int nTelnetPort = -1;
        String szTelnetPort = getProperty( "telnetPort" );
        if( szTelnetPort != null )
        {
            nTelnetPort = Integer.parseInt( szTelnetPort );
        }
        return nTelnetPort;
    }
    


    /**
     * Returns type of unit
     * <p>
     * @return the type of this unit
     */
    public String getType()
    {
        return getProperty( "type" );
    }


    public String getCategory()
    {
        return getProperty( "category" );
    }


    /**
     * Parses the category property through Utils.stringToNumList; containsCategory and the KVM
     * checks depend on the result holding Integer values.
     */
    public List getCategories()
    {
        return Utils.stringToNumList(getProperty( "category" ));
    }
    
    public String getCascadeDeviceSubCategory()
    {
        return getProperty( "cascadeDeviceSubCategory" );
    }

    /**
     * Returns the browser url string
     * <p>
     * @return the browser url string
     */
    public String getBrowserUrl()
    {
        return getProperty( "browserURL" );
    }


    public String getAssetTag()
    {
        return getProperty( "assetTag" );
    }
    
    public String getSysDescription()
    {
        return getProperty( "sysDescr" );
    }
    
    public String getSysObjectId()
    {
        return getProperty( "sysObjectId" );
    }
    
    public String getSysContact()
    {
        return getProperty( "sysContact" );
    }
    
    public String getSysLocation()
    {
        return getProperty( "sysLocation" );
    }
    
    public String getSysName()
    {
        return getProperty( "sysName" );
    }
    
    public String getPartNumber()
    {
        return getProperty( "partNumber" );
    }
    
    public String getSerialNumber()
    {
        return getProperty( "serialNumber" );
    }

    public String getModelNumber()
    {
        return getProperty( "modelNumber" );
    }
    
    /**
     * @return the m_bIsDefaultName
     */
    public boolean isDefaultName()
    {
        return m_bIsDefaultName;
    }


    /**
     * @param bIsDefaultName set the m_bIsDefaultName
     */
    public void setIsDefaultName( boolean bIsDefaultName )
    {
        m_bIsDefaultName = bIsDefaultName;
    }


    /**
     * @return the m_bIsManagable
     */
    public boolean isManagable()
    {
        return m_bIsManagable;
    }

    /**
     * @return is this unit a switched PDU based on the switchedOutlets property
     */
    public boolean isSwitchedUnit()
    {
        // A missing, non-numeric or zero-or-negative count all give false, since the parse failure
        // is caught.
        String switchedOutlets = getProperty( "switchedOutlets" );
        try
        {
            int cnt = Integer.parseInt(switchedOutlets);
            if (cnt>0)
            {
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * @return is this unit a monitored PDU based on the monitoredOutlets property
     */
    public boolean isMonitoredUnit()
    {
        String monitoredOutlets = getProperty( "monitoredOutlets" );
        try
        {
            int cnt = Integer.parseInt(monitoredOutlets);
            if (cnt>0)
            {
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * @param bIsManagable the m_bIsManagable to set
     */
    public void setIsManagable( boolean bIsManagable )
    {
        m_bIsManagable = bIsManagable;
    }

    /**
     * Set maximum KVM port
     * 
     * @param nLimit maximum KVM port
     */
    public void setKvmPortLimit( int nLimit )
    {
        m_nMaxKvmPort = nLimit;
    }
    /**
     * Get maximum KVM port
     * 
     * @return maximum KVM port
     */
    public int getKvmPortLimit()
    {
        return m_nMaxKvmPort;
    }


    /**
     * Returns true if this unit is a target device (has category 2), else false
     * 
     * @return true if this unit is a target device (has category 2), else false
     */
    public boolean isTargetDevice()
    {
        return containsCategory( 2 );
    }
    
    /**
     * Returns true if this unit is a cascade device (has category 3), else false
     * 
     * @return true if this unit is a cascade device (has category 3), else false
     */
    public boolean isCascadeDevice()
    {
        return containsCategory( 3 );
    }
        
    /**
     * Returns true if this unit has power status online
     * 
     * @return true if this unit has power status online
     */
    public boolean isStatusOnline()
    {
        // Only an exact, case-sensitive "off" means offline, so a missing status or any other
        // value counts as online.
        String szPowerStatus = (String)m_properties.get( "powerStatus" );
        if( szPowerStatus != null )
        {
            if( szPowerStatus.equals( "off" ) )
            {
                return false;
            }
            return true;
        }
        return true;
    }
    
    /**
     * Returns true if this unit is an appliance (has category 1), else false
     * 
     * @return true if this unit is an appliance (has category 1), else false
     */
    public boolean isAppliance()
    {
        return containsCategory( 1 );
    }
    
    
    /**
     * Returns whether this unit is a controller; controller detection is disabled
     * 
     * @return always false
     */
    public boolean isController()
    {
        return false;
    }
    
    
    /**
     * Returns true if this unit has the specified category, else false
     * <p>
     * @param nCategory The category to check for existence
     * 
     * @return true if this unit has the specified category, else false
     */
    public boolean containsCategory( int nCategory )
    {
        List listCategories = getCategories();
        // Boxes the int so List.contains compares by Integer.equals against the parsed category
        // values.
        return listCategories.contains( new Integer(nCategory) );
    }
    
    
    /**
     * Finds user side relationship by user side port and relationship type.
     * <p>
     * @param nUserSidePort the port number on the user side
     * @return the discovered connection
     */
    public DiscoveredConnection findUserSideRelationship(
        int nUserSidePort, int nUserSideRelationshipType )
    {
        DiscoveredConnection dc = null;

        if( m_userSideRelationshipList == null )
        {
            return dc;
        }
        
        Iterator iter = m_userSideRelationshipList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection nextDc = (DiscoveredConnection)iter.next();
            if( nextDc.getUserSidePort() == nUserSidePort
                && nextDc.getUserSideRelationshipType() == nUserSideRelationshipType )
            {
                dc = nextDc;
                break;
            }
        }
        
        return dc;
    }
    
    
    /**
     * Finds relationship by user side port and relationship type.
     * <p>
     * @param nUserSidePort the port number on the user side
     * @param nUserSideRelationshipType the relationship type
     * @return the relationship list
     */
    public List findUserSideRelationships(
        int nUserSidePort, int nUserSideRelationshipType )
    {
        List relationshipList = new ArrayList();

        if( m_userSideRelationshipList == null )
        {
            return relationshipList;
        }
        
        Iterator iter = m_userSideRelationshipList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection nextDc = (DiscoveredConnection)iter.next();
            if( nextDc.getUserSidePort() == nUserSidePort
                && nextDc.getUserSideRelationshipType() == nUserSideRelationshipType )
            {
                relationshipList.add( nextDc );
            }
        }
        
        return relationshipList;
    }
    
    
    /**
     * Returns the list of user side relationships.
     * <p>
     * @return the list of relationships
     */
    public List getUserSideRelationships()
    {
        if( m_userSideRelationshipList == null )
        {
            return new ArrayList();
        }
        // Returns a read-only snapshot, so later changes to the stored list do not show through
        // it; when no list exists the empty result can be modified.
        List userSideRelationshipList = new ArrayList();
        Iterator iter = m_userSideRelationshipList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            userSideRelationshipList.add( dc );
        }
        return Collections.unmodifiableList( userSideRelationshipList );
    }


    /**
     * Sets the list of user side relationships.
     * <p>
     * @param userSideRelationshipList the user side list to set
     */
    public void setUserSideRelationships( List userSideRelationshipList )
    {
        m_userSideRelationshipList = userSideRelationshipList;
    }


    /**
     * Adds a user side relationship object to the existing list.
     * <p>
     * @param dc the relationship to add
     */
    public void addUserSideRelationship( DiscoveredConnection dc )
    {
        if( m_userSideRelationshipList == null )
        {
            m_userSideRelationshipList = new ArrayList();
        }

        m_userSideRelationshipList.add( dc );
    }


    /**
     * Matches only the user-side relationship type; it changes the stored list, which may be the
     * caller's list from setUserSideRelationships.
     */
    public void removeUserSideRelationshipsByType( int nUserSideRelationshipType )
    {
        if( m_userSideRelationshipList == null )
        {
            return;
        }
        
        Iterator iterDc = m_userSideRelationshipList.iterator();
        while( iterDc.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iterDc.next();
            if( dc.getUserSideRelationshipType() == nUserSideRelationshipType )
            {
                iterDc.remove();
            }
        }
    }
    
    
        /**
     * Finds target side relationship by target side port and relationship type.
     * <p>
     * @param nTargetSidePort the port number on the target side
     * @return the discovered connection
     */
    public DiscoveredConnection findTargetSideRelationship(
        int nTargetSidePort, int nTargetSideRelationshipType )
    {
        DiscoveredConnection dc = null;

        if( m_targetSideRelationshipList == null )
        {
            return dc;
        }
        
        Iterator iter = m_targetSideRelationshipList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection nextDc = (DiscoveredConnection)iter.next();
            if( nextDc.getTargetSidePort() == nTargetSidePort
                && nextDc.getTargetSideRelationshipType() == nTargetSideRelationshipType )
            {
                dc = nextDc;
                break;
            }
        }
        
        return dc;
    }
    
    
    /**
     * Finds relationship by target side port and relationship type.
     * <p>
     * @param nTargetSidePort the port number on the target side
     * @param nTargetSideRelationshipType the relationship type
     * @return the relationship list
     */
    public List findTargetSideRelationships(
        int nTargetSidePort, int nTargetSideRelationshipType )
    {
        List targetSideRelationshipList = new ArrayList();

        if( m_targetSideRelationshipList == null )
        {
            return targetSideRelationshipList;
        }
        
        Iterator iter = m_targetSideRelationshipList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection nextDc = (DiscoveredConnection)iter.next();
            if( nextDc.getTargetSidePort() == nTargetSidePort
                && nextDc.getTargetSideRelationshipType() == nTargetSideRelationshipType )
            {
                targetSideRelationshipList.add( nextDc );
            }
        }
        
        return targetSideRelationshipList;
    }
    
    
    /**
     * Returns the list of target side relationships.
     * <p>
     * @return the list of relationships
     */
    public List getTargetSideRelationships()
    {
        if( m_targetSideRelationshipList == null )
        {
            return new ArrayList();
        }
        // Read-only snapshot, as in getUserSideRelationships.
        List targetSideRelationshipList = new ArrayList();
        Iterator iter = m_targetSideRelationshipList.iterator();
        while( iter.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            targetSideRelationshipList.add( dc );
        }
        return Collections.unmodifiableList( targetSideRelationshipList );
    }


    /**
     * Sets the list of target side relationships.
     * <p>
     * @param targetSideRelationshipList the target side list to set
     */
    public void setTargetSideRelationships( List targetSideRelationshipList )
    {
        m_targetSideRelationshipList = targetSideRelationshipList;
    }


    /**
     * Adds a target side relationship object to the existing list.
     * <p>
     * @param dc the relationship to add
     */
    public void addTargetSideRelationship( DiscoveredConnection dc )
    {
        if( m_targetSideRelationshipList == null )
        {
            m_targetSideRelationshipList = new ArrayList();
        }

        m_targetSideRelationshipList.add( dc );
    }


    /**
     * Matches only the target-side relationship type and changes the stored list in place.
     */
    public void removeTargetSideRelationshipsByType( int nTargetSideRelationshipType )
    {
        if( m_targetSideRelationshipList == null )
        {
            return;
        }
        
        Iterator iterDc = m_targetSideRelationshipList.iterator();
        while( iterDc.hasNext() )
        {
            DiscoveredConnection dc = (DiscoveredConnection)iterDc.next();
            if( dc.getTargetSideRelationshipType() == nTargetSideRelationshipType )
            {
                iterDc.remove();
            }
        }
    }
}
