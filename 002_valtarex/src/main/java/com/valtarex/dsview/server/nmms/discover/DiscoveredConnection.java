/*
 * Holds one discovered link between a user-side unit and a target-side unit, with a port and label
 * for each end, plus a connection id, a numeric type, a status, optional per-end relationship
 * ints, extra properties and the relationship type to record. Each of the four constructors sets
 * the status to online and keeps CONNECTED_TO unless a non-null relationship type is passed. The
 * predicates read the numeric type, the status, the id text and the target unit's categories or
 * controller flag. Because setters can change any field after construction, every predicate
 * reflects the current field values rather than the constructor arguments.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.UnitConnection.RelationshipType;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoveredConnection
{
    /**
     * Constructors start every connection at STATUS_ONLINE; a status set to any other int makes
     * both isOnlineConnection and isOfflineConnection return false.
     */
    public final static int STATUS_OFFLINE = 1;
    public final static int STATUS_ONLINE = 2;

    private DiscoveredUnit m_userSideUnit;
    private int m_nUserSidePort;
    private String m_szUserSideLabel;

    private DiscoveredUnit m_targetSideUnit;
    private int m_nTargetSidePort;
    private String m_szTargetSideLabel;
    
    /**
     * A null id makes isRipInConnection return false.
     */
    private String m_szConnectionId; // Default NULL

    private int m_nConnectionType;
    
    /**
     * Only the third and fourth constructors or the setters change these two fields.
     */
    private int m_userSideRelationshipType; // Default 0
    private int m_targetSideRelationshipType; // Default 0
    
    private int m_nConnectionStatus;
    
    // For extra connection properties, if any.
    private Properties m_properties = new Properties();    

    /*
     * This field is to specify the relationship that needs to be put in the db.
     * By default type is CONNECTED_TO.
     */
    private RelationshipType m_connRelationshipType = RelationshipType.CONNECTED_TO;

    /**
     * Leaves the per-end relationship ints at 0 and the properties empty.
     */
    public DiscoveredConnection(DiscoveredUnit userSideUnit,
            int nUserSidePort, String szUserSideLabel,
            DiscoveredUnit targetSideUnit, int nTargetSidePort,
            String szTargetSideLabel, String szConnectionId,
            int nConnectionType, RelationshipType connRelationshipType)
    {
        m_userSideUnit = userSideUnit;
        m_nUserSidePort = nUserSidePort;
        m_szUserSideLabel = szUserSideLabel;

        m_targetSideUnit = targetSideUnit;
        m_nTargetSidePort = nTargetSidePort;
        m_szTargetSideLabel = szTargetSideLabel;
        m_szConnectionId = szConnectionId;
        m_nConnectionType = nConnectionType;
    
        m_nConnectionStatus = STATUS_ONLINE; // Default

        // A null argument keeps the CONNECTED_TO default, so callers without a preference can pass
        // null.
        if (connRelationshipType != null)
            m_connRelationshipType = connRelationshipType;
    }

    /**
     * Like the first constructor, but it stores the caller's Properties object itself, so the
     * caller and this connection share it.
     */
    public DiscoveredConnection(DiscoveredUnit userSideUnit,
            int nUserSidePort, String szUserSideLabel,
            DiscoveredUnit targetSideUnit, int nTargetSidePort,
            String szTargetSideLabel, String szConnectionId,
            int nConnectionType, Properties properties, RelationshipType connRelationshipType)
    {
        m_userSideUnit = userSideUnit;
        m_nUserSidePort = nUserSidePort;
        m_szUserSideLabel = szUserSideLabel;

        m_targetSideUnit = targetSideUnit;
        m_nTargetSidePort = nTargetSidePort;
        m_szTargetSideLabel = szTargetSideLabel;
        m_szConnectionId = szConnectionId;
        m_nConnectionType = nConnectionType;

        m_nConnectionStatus = STATUS_ONLINE; // Default

        setProperties(properties);

        if (connRelationshipType != null)
            m_connRelationshipType = connRelationshipType;
    }

    /**
     * Sets the per-end relationship ints but keeps the empty default properties.
     */
    public DiscoveredConnection(DiscoveredUnit userSideUnit,
            int nUserSidePort, String szUserSideLabel,
            DiscoveredUnit targetSideUnit, int nTargetSidePort,
            String szTargetSideLabel, String szConnectionId,
            int nConnectionType, int userSideRelationshipType, 
            int targetSideRelationshipType, RelationshipType connRelationshipType)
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
        
        m_nConnectionStatus = STATUS_ONLINE;
        
        if (connRelationshipType != null)
            m_connRelationshipType = connRelationshipType;
    }
    
    /**
     * The fullest form: it sets both per-end relationship ints and also stores the caller's
     * properties.
     */
    public DiscoveredConnection(DiscoveredUnit userSideUnit,
            int nUserSidePort, String szUserSideLabel,
            DiscoveredUnit targetSideUnit, int nTargetSidePort,
            String szTargetSideLabel, String szConnectionId,
            int nConnectionType, int userSideRelationshipType, 
            int targetSideRelationshipType, Properties properties,
            RelationshipType connRelationshipType)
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
        
        m_nConnectionStatus = STATUS_ONLINE;
        setProperties(properties);
        if (connRelationshipType != null)
            m_connRelationshipType = connRelationshipType;
    }    
    
    public DiscoveredUnit getUserSideUnit()
    {
        return m_userSideUnit;
    }

    public void setUserSideUnit(DiscoveredUnit userSideUnit)
    {
        m_userSideUnit = userSideUnit;
    }

    public int getUserSidePort()
    {
        return m_nUserSidePort;
    }

    public void setUserSidePort(int nPort)
    {
        m_nUserSidePort = nPort;
    }

    public String getUserSideLabel()
    {
        return m_szUserSideLabel;
    }

    public void setUserSideLabel(String szUserSideLabel)
    {
        m_szUserSideLabel = szUserSideLabel;
    }

    public DiscoveredUnit getTargetSideUnit()
    {
        return m_targetSideUnit;
    }

    public void setTargetSideUnit(DiscoveredUnit targetSideUnit)
    {
        m_targetSideUnit = targetSideUnit;
    }

    public int getTargetSidePort()
    {
        return m_nTargetSidePort;
    }

    public void setTargetSidePort(int nPort)
    {
        m_nTargetSidePort = nPort;
    }

    public String getTargetSideLabel()
    {
        return m_szTargetSideLabel;
    }

    public void setTargetSideLabel(String szTargetSideLabel)
    {
        m_szTargetSideLabel = szTargetSideLabel;
    }
    
    public String getConnectionId()
    {
        return m_szConnectionId;
    }

    public void setConnectionId(String szConnectionId)
    {
        m_szConnectionId = szConnectionId;
    }

    public int getConnectionType()
    {
        return m_nConnectionType;
    }

    public void setConnectionType(int nType)
    {
        m_nConnectionType = nType;
    }
    
    public int getUserSideRelationshipType()
    {
        return m_userSideRelationshipType;
    }
    
    public void setUserSideRelationshipType(int nType)
    {
        m_userSideRelationshipType = nType;
    }
    
    public int getTargetSideRelationshipType()
    {
        return m_targetSideRelationshipType;
    }

    public void setTargetSideRelationshipType(int nType)
    {
        m_targetSideRelationshipType = nType;
    }


    public int getConnectionStatus()
    {
        return m_nConnectionStatus;
    }
    
    public void setConnectionStatus(int nConnectionStatus)
    {
        m_nConnectionStatus = nConnectionStatus;
    }
 
    
    /**
     * Unlike the constructors, this setter stores null as given instead of keeping CONNECTED_TO.
     */
    public void setConnectionRelationshipType(RelationshipType connRelationshipType)
    {
        m_connRelationshipType = connRelationshipType;
    }
 
    public RelationshipType getConnectionRelationshipType()
    {
        return m_connRelationshipType;
    }
           
    public Properties getProperties()
    {
        return m_properties;
    }

    /**
     * Stores the reference as given, so later changes the caller makes to the object show up here.
     */
    public void setProperties(Properties properties)
    {
        m_properties = properties;
    }

    public String getProperty(String szKey)
    {
        return m_properties.getProperty(szKey);
    }

    /**
     * A null value is skipped because Properties, being a Hashtable, throws on null values, so any
     * value already stored under the key stays as it was.
     */
    public void setProperty(String szKey, String szValue)
    {
        if (szValue == null)
            return;

        m_properties.setProperty(szKey, szValue);
    }

    /**
     * True only for type 1 with no target, or with a target whose categories lack 3. For example,
     * type 1 with categories [1, 2] gives true, type 1 with [3] gives false, and type 4 gives
     * false. If reading the categories throws, the method returns false.
     */
    public boolean isNonCascadeKvmConnection()
    {
        if (getConnectionType() != 1)
            return false;
        
        DiscoveredUnit du = getTargetSideUnit();
        // A missing target counts as non-cascade here but not as cascade in
        // isCascadeKvmConnection.
        if (du == null)
            return true;

        try
        {
            // Category 3 on the target side marks a cascaded unit.
            List<Integer> list = du.getCategories();

            return !list.contains(Integer.valueOf(3));
        }
        catch (Exception e)
        {
        }
        // Reached only when the category lookup throws. In that case this method and
        // isCascadeKvmConnection both return false, so the two are not exact opposites.
        return false;
    }
    
    /**
     * True only for type 1 whose target unit exists and lists category 3. A null target or a
     * failed category lookup gives false.
     */
    public boolean isCascadeKvmConnection()
    {
        if (getConnectionType() != 1)
            return false;
 
        DiscoveredUnit du = getTargetSideUnit();
        if (du == null)
            return false;
        
        try
        {
            // Category 3 on the target side marks a cascaded unit.
            List<Integer> list = du.getCategories();

            return list.contains(Integer.valueOf(3));
        }
        catch (Exception e)
        {
        }
        return false;        
    }
    
    /**
     * Joins the two numeric cascade types with the category-based KVM test. For example, type 11
     * gives true whatever the target, while type 1 depends on the target's categories.
     */
    public boolean isCascadeConnection()
    {
        if (getConnectionType() == 4
                || getConnectionType() == 11 
                || isCascadeKvmConnection())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Matches type 4 alone, one of the cases isCascadeConnection accepts.
     */
    public boolean isCascadeSpcConnection()
    {
        if (getConnectionType() == 4)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Matches type 11 alone, the other numeric case in isCascadeConnection.
     */
    public boolean isCascadePmdConnection()
    {
        if (getConnectionType() == 11)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * True only when the numeric type is 3.
     */
    public boolean isPowerConnection()
    {
        if (getConnectionType() == 3)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks only the target unit's controller flag and ignores the connection type, so a
     * connection of any type can qualify. A null target gives false.
     */
    public boolean isControllerConnection()
    {
        DiscoveredUnit duTargetSide = getTargetSideUnit();
        if (duTargetSide != null && duTargetSide.isController())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Compares against STATUS_OFFLINE only, so a status value other than the two constants is not
     * treated as offline.
     */
    public boolean isOfflineConnection()
    {
        if (getConnectionStatus() == STATUS_OFFLINE)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Constructors set the status to online, so a connection stays online until
     * setConnectionStatus changes it.
     */
    public boolean isOnlineConnection()
    {
        if (getConnectionStatus() == STATUS_ONLINE)
        {
            return true;
        }
        return false;
    }
    
    // A connection id of two six-digit hex groups joined by '-' marks a KVM connection via a RIP unit
    public boolean isRipInConnection()
    {
        String szConnId = getConnectionId();
        boolean bIsRIPInConn = false;
        
        if (szConnId == null)
        {
            return bIsRIPInConn;
        }
        
        // The ^ and $ anchors make find() succeed only on the whole id, and CASE_INSENSITIVE also
        // accepts lowercase digits. For example, "0a1b2c-FFEE00" matches, while "0A1B2C-FFEE0"
        // (five digits after the dash) does not.
        String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(szConnId);
        
        if(matcher.find())
        {
            bIsRIPInConn = true;
        }
        
        return bIsRIPInConn;
    }
 }
