package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links a user-side port on one discovered unit to a target-side port on another, with type,
 * status, relationship kinds and free-form properties. Every constructor starts the connection as
 * online and keeps CONNECTED_TO as the relationship type unless a non-null one is passed.
 */
public class DiscoveredConnection
{
    /**
     * Status codes compared against by isOfflineConnection and isOnlineConnection, which test the
     * literal values 1 and 2 instead of these names, so the numbers must stay as they are.
     */
    public static final int STATUS_OFFLINE = 1;
    public static final int STATUS_ONLINE = 2;

    private DiscoveredUnit m_userSideUnit;
    private int m_nUserSidePort;
    private String m_szUserSideLabel;
    private DiscoveredUnit m_targetSideUnit;
    private int m_nTargetSidePort;
    private String m_szTargetSideLabel;
    private String m_szConnectionId;
    private int m_nConnectionType;
    /**
     * These two stay 0 unless set by the constructors that take them or by their setters, so
     * lookups by relationship type 0 will also match connections built without them.
     */
    private int m_userSideRelationshipType;
    private int m_targetSideRelationshipType;
    private int m_nConnectionStatus;
    /**
     * Starts empty so getProperty and setProperty work on a connection built without properties;
     * the constructors that take a Properties replace this object rather than copying into it.
     */
    private Properties m_properties = new Properties();
    private UnitConnection.RelationshipType m_connRelationshipType = UnitConnection.RelationshipType.CONNECTED_TO;


    /**
     * Constructor.
     * <p>
     * @param userSideUnit the user side unit object
     * @param nUserSidePort the port number on the user side
     * @param szUserSideLabel the port label on the user side
     * @param targetSideUnit the target side unit object
     * @param nTargetSidePort the port number on the target side
     * @param szTargetSideLabel the port label on the target side
     * @param szConnectionId the connection id
     * @param nConnectionType the connection type
     * @param connRelationshipType the connection relationship type, or null for the default
     */
    public DiscoveredConnection(
        DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
        DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
        String szConnectionId, int nConnectionType, UnitConnection.RelationshipType connRelationshipType )
    {
        m_userSideUnit = userSideUnit;
        m_nUserSidePort = nUserSidePort;
        m_szUserSideLabel = szUserSideLabel;
        m_targetSideUnit = targetSideUnit;
        m_nTargetSidePort = nTargetSidePort;
        m_szTargetSideLabel = szTargetSideLabel;
        m_szConnectionId = szConnectionId;
        m_nConnectionType = nConnectionType;
        m_nConnectionStatus = STATUS_ONLINE; // default to online status
        // A null argument keeps the field default, so callers can pass null to mean CONNECTED_TO.
        if(connRelationshipType != null) {
            m_connRelationshipType = connRelationshipType;
        }
    }


    /**
     * Constructor.
     * <p>
     * @param userSideUnit the user side unit object
     * @param nUserSidePort the port number on the user side
     * @param szUserSideLabel the port label on the user side
     * @param targetSideUnit the target side unit object
     * @param nTargetSidePort the port number on the target side
     * @param szTargetSideLabel the port label on the target side
     * @param szConnectionId the connection id
     * @param nConnectionType the connection type
     * @param properties additional properties
     * @param connRelationshipType the connection relationship type, or null for the default
     */
    public DiscoveredConnection(
        DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
        DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
        String szConnectionId, int nConnectionType, Properties properties, UnitConnection.RelationshipType connRelationshipType )
    {
        m_userSideUnit = userSideUnit;
        m_nUserSidePort = nUserSidePort;
        m_szUserSideLabel = szUserSideLabel;
        m_targetSideUnit = targetSideUnit;
        m_nTargetSidePort = nTargetSidePort;
        m_szTargetSideLabel = szTargetSideLabel;
        m_szConnectionId = szConnectionId;
        m_nConnectionType = nConnectionType;
        m_nConnectionStatus = STATUS_ONLINE; // default to online status
        // Stores the caller's object itself, so later changes made through either reference are
        // seen by both; passing null leaves the map null and makes getProperty and setProperty
        // throw.
        setProperties( properties );
        if(connRelationshipType != null) {
            m_connRelationshipType = connRelationshipType;
        }
    }

    /**
     * Same as the constructor above, plus the user-side and target-side relationship types, and
     * with an empty properties map.
     */
    public DiscoveredConnection(
        DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
        DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
        String szConnectionId, int nConnectionType,
        int userSideRelationshipType, int targetSideRelationshipType,
        UnitConnection.RelationshipType connRelationshipType )
    {   
        m_userSideUnit = userSideUnit;
        m_nUserSidePort = nUserSidePort;
        m_szUserSideLabel = szUserSideLabel;
        m_targetSideUnit = targetSideUnit;
        m_nTargetSidePort = nTargetSidePort;
        m_szTargetSideLabel = szTargetSideLabel;
        m_szConnectionId = szConnectionId;
        m_nConnectionType = nConnectionType;
        m_userSideRelationshipType = userSideRelationshipType;
        m_targetSideRelationshipType = targetSideRelationshipType;
        m_nConnectionStatus = STATUS_ONLINE; // default to online status
        if(connRelationshipType != null) {
            m_connRelationshipType = connRelationshipType;
        }
    }

    /**
     * Constructor.
     * <p>
     * @param userSideUnit the user side unit object
     * @param nUserSidePort the port number on the user side
     * @param szUserSideLabel the port label on the user side
     * @param targetSideUnit the target side unit object
     * @param nTargetSidePort the port number on the target side
     * @param szTargetSideLabel the port label on the target side
     * @param szConnectionId the connection id
     * @param nConnectionType the connection type
     * @param userSideRelationshipType the connection user side relationship type
     * @param targetSideRelationshipType the connection target side relationship type
     * @param properties additional properties
     * @param connRelationshipType the connection relationship type, or null for the default
     */
    public DiscoveredConnection(
        DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
        DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
        String szConnectionId, int nConnectionType,
        int userSideRelationshipType, int targetSideRelationshipType,
        Properties properties, UnitConnection.RelationshipType connRelationshipType )
    {
        m_userSideUnit = userSideUnit;
        m_nUserSidePort = nUserSidePort;
        m_szUserSideLabel = szUserSideLabel;
        m_targetSideUnit = targetSideUnit;
        m_nTargetSidePort = nTargetSidePort;
        m_szTargetSideLabel = szTargetSideLabel;
        m_szConnectionId = szConnectionId;
        m_nConnectionType = nConnectionType;
        m_userSideRelationshipType = userSideRelationshipType;
        m_targetSideRelationshipType = targetSideRelationshipType;
        m_nConnectionStatus = STATUS_ONLINE; // default to online status
        setProperties( properties );
        if(connRelationshipType != null) {
            m_connRelationshipType = connRelationshipType;
        }
    }


    /**
     * Returns the user side unit.
     * <p>
     * @return the user side unit
     */
    public DiscoveredUnit getUserSideUnit()
    {
        return m_userSideUnit;
    }


    /**
     * Sets the user side unit.
     * <p>
     * @param userSideUnit the user side unit to set
     */
    public void setUserSideUnit( DiscoveredUnit userSideUnit )
    {
        m_userSideUnit = userSideUnit;
    }


    /**
     * Returns the port number on the user side.
     * <p>
     * @return the port number on the user side
     */
    public int getUserSidePort()
    {
        return m_nUserSidePort;
    }


    /**
     * Sets the port number on the user side.
     * <p>
     * @param nPort the port number on the user side to set
     */
    public void setUserSidePort( int nPort )
    {
        m_nUserSidePort = nPort;
    }


    /**
     * Returns the port label on the user side.
     * <p>
     * @return the port label on the user side
     */
    public String getUserSideLabel()
    {
        return m_szUserSideLabel;
    }


    /**
     * Sets the port label on the user side.
     * <p>
     * @param szUserSideLabel the port label on the user side to set
     */
    public void setUserSideLabel( String szUserSideLabel )
    {
        m_szUserSideLabel = szUserSideLabel;
    }


    /**
     * Returns the target side unit.
     * <p>
     * @return the target side unit
     */
    public DiscoveredUnit getTargetSideUnit()
    {
        return m_targetSideUnit;
    }


    /**
     * Sets the target side unit.
     * <p>
     * @param targetSideUnit the target side unit to set
     */
    public void setTargetSideUnit( DiscoveredUnit targetSideUnit )
    {
        m_targetSideUnit = targetSideUnit;
    }


    /**
     * Returns the port number on the target side.
     * <p>
     * @return the port number on the target side
     */
    public int getTargetSidePort()
    {
        return m_nTargetSidePort;
    }


    /**
     * Sets the port number on the target side.
     * <p>
     * @param nPort the port number on the target side to set
     */
    public void setTargetSidePort( int nPort )
    {
        m_nTargetSidePort = nPort;
    }


    /**
     * Returns the port label on the target side.
     * <p>
     * @return the port label on the target side
     */
    public String getTargetSideLabel()
    {
        return m_szTargetSideLabel;
    }


    /**
     * Sets the port label on the target side.
     * <p>
     * @param szTargetSideLabel the port label on the target side to set
     */
    public void setTargetSideLabel( String szTargetSideLabel )
    {
        m_szTargetSideLabel = szTargetSideLabel;
    }


    /**
     * Returns the connection id.
     * <p>
     * @return the connection id
     */
    public String getConnectionId()
    {
        return m_szConnectionId;
    }


    /**
     * Sets the connection id.
     * <p>
     * @param szConnectionId the connection id to set
     */
    public void setConnectionId( String szConnectionId )
    {
        m_szConnectionId = szConnectionId;
    }


    /**
     * Returns the connection type.
     * <p>
     * @return the connection type
     */
    public int getConnectionType()
    {
        return m_nConnectionType;
    }


    /**
     * Sets the connection type.
     * <p>
     * @param nType the connection type to set
     */
    public void setConnectionType( int nType )
    {
        m_nConnectionType = nType;
    }

    /**
     * Returns the user side relationship type.
     * <p>
     * @return the user side relationship type
     */
    public int getUserSideRelationshipType()
    {
        return m_userSideRelationshipType;
    }


    /**
     * Sets the user side relationship type.
     * <p>
     * @param nType the user side relationship type
     */
    public void setUserSideRelationshipType( int nType )
    {
        m_userSideRelationshipType = nType;
    }

    /**
     * Returns the target side relationship type.
     * <p>
     * @return the target side relationship type
     */
    public int getTargetSideRelationshipType()
    {
        return m_targetSideRelationshipType;
    }


    /**
     * Sets the target side relationship type.
     * <p>
     * @param nType the target side relationship type
     */
    public void setTargetSideRelationshipType( int nType )
    {
        m_targetSideRelationshipType = nType;
    }
    
    /**
     * Returns the connection status.
     * <p>
     * @return the connection status (online or offline)
     */
    public int getConnectionStatus()
    {
        return m_nConnectionStatus;
    }


    /**
     * Sets the connection status.
     * <p>
     * @param nConnectionStatus the connection status (online or offline)
     */
    public void setConnectionStatus( int nConnectionStatus )
    {
        m_nConnectionStatus = nConnectionStatus;
    }
    
    /**
     * Sets the connection relationship type.
     * <p>
     * @param connRelationshipType relationship type
     */
    public void setConnectionRelationshipType( UnitConnection.RelationshipType connRelationshipType ){
        m_connRelationshipType = connRelationshipType;
    }
    
    /**
     * Returns the connection relationship type
     * 
     * @return The type of connection relationship between the two endpoints of this connection.
     */
    public UnitConnection.RelationshipType getConnectionRelationshipType(){
        return m_connRelationshipType;
    }
    
    /**
     * Returns the additional properties associated with this connection.
     * <p>
     * @return the additional properties object associated with this connection
     */
    public Properties getProperties()
    {
        return m_properties;
    }


    /**
     * Sets the additional properties object associated with this connection.
     * <p>
     * @param properties the additional properties to set for this connection
     */
    public void setProperties( Properties properties )
    {
        m_properties = properties;
    }

    /**
     * Returns null when the key is absent.
     */
    public String getProperty( String szKey ) {
        return m_properties.getProperty( szKey );
    }

    /**
     * A null value is ignored instead of removing the key, so an existing value is kept;
     * Properties would reject a null value anyway.
     */
    public void setProperty( String szKey, String szValue ) {
        if (szValue == null) {
            return;
        }
        m_properties.setProperty( szKey, szValue );
    }

    /**
     * Get whether this discovered connection is a target device KVM connection
     * 
     * @return whether this discovered connection is a target device KVM connection
     */
    public boolean isNonCascadeKvmConnection()
    {
        // Check whether connection type is KVM
        if( getConnectionType() != 1 )
        {
            return false;
        }
        // Check whether target-side unit has been assigned; if not then it's 
        // definitely a target device
        DiscoveredUnit duTargetSideUnit = getTargetSideUnit();
        // An unassigned target side means the port leads to an end device, not another unit.
        if( duTargetSideUnit == null )
        {
            return true;
        }
        // Get target-side unit's categories
        try
        {
            List nTargetSideCategories = duTargetSideUnit.getCategories();
            // Check whether target-side unit contains category 3
            if( nTargetSideCategories.contains(3) )
            {
                return false;
            }
        }
        catch( Exception e )
        {
            return false;
        }
        return true;
    }
    
    /**
     * Get whether this discovered connection is a cascade device KVM connection
     * 
     * @return whether this discovered connection is a cascade device KVM connection
     */
    public boolean isCascadeKvmConnection()
    {
        // Check whether connection type is KVM
        if( getConnectionType() != 1 )
        {
            return false;
        }
        // Check whether target-side unit has been assigned; if not then it's 
        // definitely a target device
        DiscoveredUnit duTargetSideUnit = getTargetSideUnit();
        if( duTargetSideUnit == null )
        {
            return false;
        }
        // Get target-side unit's categories
        try
        {
            List nTargetSideCategories = duTargetSideUnit.getCategories();
            // Check whether target-side unit contains category 3
            if( !nTargetSideCategories.contains(3) )
            {
                return false;
            }
        }
        catch( Exception e )
        {
            return false;
        }
        return true;
    }
    
    /**
     * Connection types 4 and 11 are both treated as cascaded PDU links.
     */
    public boolean isCascadePdu()
    {
        if(m_nConnectionType == 4 ||
            m_nConnectionType == 11)
        {
            return true;
        }
        return false;
    }
    
    public boolean isSwitchedPowerConnection()
    {
        return getConnectionType() == 3;
    }
    
    /**
     * Get whether this discovered connection connects to a controller unit
     * 
     * @return whether this discovered connection connects to a controller unit
     */
    public boolean isControllerConnection()
    {
        // Check whether target-side unit has been assigned and if it is a controller
        DiscoveredUnit duTargetSide = this.getTargetSideUnit();
        if( duTargetSide != null && duTargetSide.isController() )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Get whether this discovered connection is an offline connection
     * 
     * @return whether this discovered connection is an offline connection
     */
    public boolean isOfflineConnection()
    {
        if( getConnectionStatus() == 1 )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Get whether this discovered connection is an online connection
     * 
     * @return whether this discovered connection is an online connection
     */
    public boolean isOnlineConnection()
    {
        if( getConnectionStatus() == 2 )
        {
            return true;
        }
        return false;
    }

    /**
     * Get whether this discovered connection is an RIP type connection
     * 
     * @return whether this discovered connection is an RIP type connection
     */
    public boolean isRipInConnection()
    {
        // A null connection id gives false.
        boolean bIsRIPInConn = false;
        
        String szConnId = getConnectionId();
        if (szConnId != null)
        {
            // Matches ids of exactly six hexadecimal characters, a dash, then six more,
            // case-insensitive, for example "0A1B2C-3d4e5f"; the anchors make find() match the
            // whole id only. The pattern is compiled again on every call.
            String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
            Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(szConnId);
            if (matcher.find())
            {
                // This is an RIP in connection
                bIsRIPInConn = true;
            }
        }
        return bIsRIPInConn;
    }
    
}
