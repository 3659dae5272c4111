package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.genericPduPlugin.services.Nmm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class for NMM Unit Connection class.
 *
 */
public class UnitConnection
{
	public static final int TYPE_ANY = 0; 
	public static final int TYPE_KVM = 1;
	public static final int TYPE_SERIAL = 2;
	public static final int TYPE_POWER = 3;
	public static final int TYPE_SPC = 4;
	public static final int TYPE_IPMI = 5;
	public static final int TYPE_KVM_DVCEMB = 6;
	public static final int TYPE_KVM_NECIPF = 7;
	public static final int TYPE_DELLDRAC = 8;
	public static final int TYPE_IBMRSA = 9; 
	public static final int TYPE_CLI = 10;
	public static final int TYPE_PMD = 11;
    public static final int TYPE_SOL = 12;
    public static final int TYPE_SERVICE_TERMINALSERVICES = 13;
    public static final int TYPE_SERVICE_VNC = 14;
    public static final int TYPE_SERVICE_XTERM = 15;
    public static final int TYPE_SERVICE_NX = 16;

	public static final int TYPE_POWER_NO_SWITCH = 100;
    
    public enum RelationshipType {
        RUNS_ON,
        CONNECTED_TO,
        INSTALLED_ON,
        ACTIVATED_BY,
        SUPPORTED_BY,
        MANAGED_BY;
    }
    
    protected Map m_entityMap = null;
	protected Nmm m_nmm = null;

    public static final String 	CONNECTION_AEND = "AvctAEnd";
    public static final String	CONNECTION_AEND_PORT = "AvctAEndPort";
    public static final String	CONNECTION_AEND_LABEL = "AvctAEndLabel";
    public static final String	CONNECTION_ZEND_PORT = "AvctZEndPort";
    public static final String  CONNECTION_ZEND_LABEL = "AvctZEndLabel";
    public static final String 	CONNECTION_ZEND = "AvctZEnd";
    public static final String	CONNECTION_IDENTIFIER = "AvctIdentifier";
    public static final String 	CONNECTION_OID = "AvctOid";
    public static final String 	CONNECTION_TYPE = "AvctType";

	/**
	 * Wraps an entity attribute map and the Nmm context. Every getter reads the map at call time,
	 * so changes to the shared map show through.
	 */
	public UnitConnection(Nmm nmm, Map entityMap)
	{
		m_nmm = nmm;
		m_entityMap = entityMap;
	}

	public Nmm getNmm()
	{
		return m_nmm;
	}
	
	/**
	 * Returns the raw type string, or null when the entity has no type attribute.
	 */
	public String getConnectionType()
	{
		return (String) m_entityMap.get(CONNECTION_TYPE);
	}

	/**
	 * Maps the type string to a TYPE_ constant by exact, case-sensitive match. Null or any
	 * unlisted string gives TYPE_ANY, so TYPE_ANY also covers unknown types.
	 */
	public int getType()
	{
		// determine by type string
		String type = (String) m_entityMap.get(CONNECTION_TYPE);
		if (type == null)
			return TYPE_ANY;
		else if (type.equals("avctKvm"))
			return TYPE_KVM;
		else if (type.equals("avctSerial"))
			return TYPE_SERIAL;
		else if (type.equals("avctPower"))
			return TYPE_POWER;
		else if (type.equals("avctSpc"))
			return TYPE_SPC;
		else if (type.equals("avctIpmi"))
			return TYPE_IPMI;
		else if (type.equals("avctKvmDvcEmb"))
			return TYPE_KVM_DVCEMB;
		else if (type.equals("avctKvmNecIpf"))
			return TYPE_KVM_NECIPF;
		else if (type.equals("avctKvmDellDrac"))
			return TYPE_DELLDRAC;
		else if (type.equals("avctCli"))
			return TYPE_CLI;
		else if (type.equals("avctPmd"))
			return TYPE_PMD;
		else
			return TYPE_ANY;
	}

	/**
	 * Answer, true, if this UnitConnection's type is a cascade power connection.
	 *
	 * @return boolean
	 */
	public boolean isCascadePowerConnection()
	{
		// Null when the type attribute is absent. The literals below are the receivers of
		// equalsIgnoreCase, so a null type simply fails both tests.
		String type = (String) m_entityMap.get(CONNECTION_TYPE);
		String type_spc = "avctSpc";
		String type_pmd = "avctPmd";
        
		// Unlike getType, this match ignores case, so "AVCTSPC" counts as a cascade power
		// connection here but maps to TYPE_ANY there.
		if (!type_spc.equalsIgnoreCase(type) && !type_pmd.equalsIgnoreCase(type))
            return false;
        	
		return true;
	}

	/** 
	 * Returns connection id or name
	 * 
	 * @return connection name or "no connection"
	 */
	public String getConnectionId()
	{
		String conn = (String) m_entityMap.get(CONNECTION_IDENTIFIER);
		// Callers get a printable placeholder instead of null. Use isConnectionIdNull to tell a
		// missing id from a real one.
		if(conn == null)
		{
			return "no connection";
		}
	
		return conn;
		
	}
	
    /** 
     * Query connection id and return true if it is null
     * 
     * @return boolean
     */
    public boolean isConnectionIdNull()
    {
        // Checks the same attribute as getConnectionId, without the "no connection" placeholder.
        String conn = (String) m_entityMap.get(CONNECTION_IDENTIFIER);
        if(conn == null)
        {
            return true;
        }
    
        return false;
        
    }
	
	/**
	 * Answer target side Unit.
	 *
	 * @return Unit or null if there is none
	 */
	public Unit getTargetSideUnit()
	{
		Unit unit = null;
		// The Z-end attribute must be a HashMap. Another Map type would throw ClassCastException
		// here.
		HashMap map = (HashMap) m_entityMap.get(CONNECTION_ZEND);
		// A new Unit is built on each call, so two calls never return the same instance.
		if (map != null)
			unit = new Unit(m_nmm, map);
			
		return unit;
	}

	/**
	 * Answer the target side Unit lOid.
	 * Returns -1 if there is no target side unit.
	 * 
	 * @return long
	 */
	public long getTargetSideUnitId()
	{
		// -1 stands for "no unit" and shares the long range with real oids.
		Unit unit = getTargetSideUnit();
		if (unit != null)
			return unit.getOid();
		else
			return -1;
	}
	
	/**
	 * Answer the user side Unit.
	 *
	 * @return Unit
	 */
	public Unit getUserSideUnit()
	{
		Unit unit = null;
		// The A-end attribute must be a HashMap, as on the target side.
		HashMap map = (HashMap) m_entityMap.get(CONNECTION_AEND);
		if (map != null)
			unit = new Unit(m_nmm, map);
			
		return unit;
	}

	/**
	 * Answer the user side Unit lOid.
	 * 
	 * @return long
	 */
	public long getUserSideUnitId()
	{
		// -1 when there is no user side unit, matching getTargetSideUnitId.
		Unit unit = getUserSideUnit();
		if (unit != null)
			return unit.getOid();
		else
			return -1;
	}

	/**
	 * Answer the user (to device) side port id.
	 *
	 * @return int
	 */
	public int getUserPort()
	{
		// The port attribute must be an Integer. Any other type throws ClassCastException here,
		// outside the try block.
		Integer port = (Integer) m_entityMap.get(CONNECTION_AEND_PORT);
		// -1 means the port is not set.
		if (port == null)
			return -1;
		else
			try
			{
				return port.intValue();
			}
			catch(Exception e)
			{
				return -1;
			}
	}

	/**
	 * Answer the target (to device) side port id.
	 * 
	 * @return int
	 */
	public int getTargetPort()
	{
		// Same rules as getUserPort: Integer or absent, with -1 when absent.
		Integer port = (Integer) m_entityMap.get(CONNECTION_ZEND_PORT);
		if (port == null)
			return -1;
		else
			try
			{
				return port.intValue();
			}
			catch(Exception e)
			{
				return -1;
			}
	}

  
	/**
	 * Answer the user side port label
	 */

	public String getUserLabel()
	{
		// The literal is the same key as CONNECTION_AEND_LABEL. An absent label gives "" rather
		// than null.
		String label = (String)m_entityMap.get("AvctAEndLabel");
		if ( label == null )
			return "";
		else
			return label;
	}

	/**
	 * Answer the target side port label, or "" when absent.
	 */
	public String getTargetLabel()
	{
		String label = (String)m_entityMap.get(CONNECTION_ZEND_LABEL);
		if ( label == null )
			return "";
		else
			return label;
	}

	public boolean isRipInConnection()
	{
		return true;
	}

	public boolean isNonCascadeKvmConnection()
	{
		return true;
	}

	public boolean isCascadeKvmConnection()
	{
		return true;
	}

	/**
	 * Find all UnitConnections where the Target Side Unit is the same as the specified Unit.
	 * NOTE: This method could take several seconds to complete depending on the number of
	 * 		 UnitConnections in the system. 
	 * 
	 * @param lForeignOid
	 * @return List of UnitConnections
	 * @throws DSViewException
	 */
	public static List findAllByTargetSideUnitId(long lForeignOid) 
		throws DSViewException
	{
		// Uses the DSView repository from the add-on context rather than this instance's Nmm, so
		// it works without a UnitConnection.
		DSViewInterface iface = NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView();
		RepositoryService repositoryService = iface.getRepositoryService();
	
		Map resultsMap = new HashMap();
		Map queryMap = new HashMap();
		
		// Builds a query filter over connection entities. The Z-end sub-map carries the unit
		// classification and the given oid under the oid key.
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctConnection");

		Map queryAttributesMap = new HashMap();
		Map aend = new HashMap();
		aend.put("AvctClassification", "avctUnit");
		// Boxes the oid so it can go into the untyped query map.
		aend.put(CONNECTION_OID, new Long(lForeignOid));
		queryAttributesMap.put(CONNECTION_ZEND, aend);
		queryMap.put("AvctQueryAttributes", queryAttributesMap);
	
		// Result
		return repositoryService.getElements(queryMap);
	}

    /**
     * Answer number of UnitConnections where the the specified Unit is the target side Unit.
     * NOTE: This method could take several seconds to complete depending on the number of
     *       UnitConnections in the system. 
     * 
     * @param oTargetSideUnit the target side unit oTargetSideUnit
     * @return number of UnitConnections associated with target side unit oTargetSideUnit
     * @throws DSViewException
     */
    public static int countByTargetSideUnit(Unit oTargetSideUnit) throws DSViewException
    {
        // Runs the full repository query and counts the results, so it costs as much as
        // findAllByTargetSideUnitId.
        long lTargetSideUnitOid = oTargetSideUnit.getOid();
        List beans = findAllByTargetSideUnitId(lTargetSideUnitOid);
        return beans.size();
    }	
}
