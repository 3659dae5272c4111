/*
 * Wraps one managed unit as a key/value map for the add-on NMM side, and resolves such a map back
 * to a database Unit. One constructor seeds the map with classification, address, name and oid
 * from a Unit. The other copies those four keys from an incoming NMM map. getData adds the
 * remaining keys from the Unit and its database records once, then returns the cached map.
 * getUnitFromDbase goes the other way, looking a unit up by oid, then name, then address, and
 * getConnPathsFromDbase builds on that lookup. The no-argument overloads use the statically
 * injected TransactionManager; the others take one from the caller.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NmmUnitInfo implements DSViewConstantsInterface
{   
	/**
	 * Static and injected, so every instance shares it and it is set only if the injector performs
	 * static injection for this class. The no-argument getData, getUnitFromDbase and
	 * getConnPathsFromDbase depend on it.
	 */
	@Inject
	protected static TransactionManager transaction;
	
	private static final String TRACE_CONTEXT = "NmmUnitInfo";
	Nmm m_nmm = null;
	/**
	 * Set only by the Unit constructor. When non-null it short-circuits getUnitFromDbase and is
	 * the only source getData enriches the map from.
	 */
	Unit m_unit = null;
	private List m_listConn = new ArrayList();
	/**
	 * Becomes true once the first getData(TransactionManager) call completes, even if m_unit was
	 * null or some lookups failed. Later calls then return the map as it stood at that point.
	 */
	boolean m_bMapFilled = false;
    /**
     * Values are Strings, Longs, Integers, a List of category names, a nested Map and certificate
     * objects. getData returns this same map, not a copy, so changes made by callers are seen here
     * too.
     */
    Map m_mapUnitData = new HashMap();
    
    public NmmUnitInfo()
    {
    }
    
    /**
     * Builds the info from an NMM map. AvctClassification is copied from the incoming
     * "AvctClassification" key. A missing AvctOid becomes -1, which
     * getUnitFromDbaseByOid treats as "no oid" and skips.
     */
    public NmmUnitInfo(Nmm nmm, Map mapUnitData)
    {
        // Any exception while reading the incoming map is only logged. Keys put before the failure
        // stay in the map and the rest are absent.
        try {
        	m_nmm = nmm;
            // fill the map with some basic information
            m_mapUnitData.put("AvctClassification", MapHelper.getMapValueAsString(mapUnitData, "AvctClassification", ""));
            m_mapUnitData.put("AvctAddress", MapHelper.getMapValueAsString(mapUnitData, "AvctAddress", ""));
            m_mapUnitData.put("AvctName", MapHelper.getMapValueAsString(mapUnitData, "AvctName", ""));
            m_mapUnitData.put("AvctOid", MapHelper.getMapValueAsLong(mapUnitData, "AvctOid", new Long(-1)));
 
        } catch(Exception exception) {
            
            String szMsg = "One of the unit properties from Add-On NMM is invalid";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
        }
    }
    
	public NmmUnitInfo(Nmm nmm, Unit unit)
    {
        // Stored before the try, so getData can still use the unit even if reading its properties
        // throws.
        m_unit = unit;
        
    	try {
    		
    		m_nmm = nmm;
    		// fill the map with some basic information
            m_mapUnitData.put("AvctClassification", "avctUnit");
            m_mapUnitData.put("AvctAddress", unit.getIpAddress());
            m_mapUnitData.put("AvctName", unit.getName());
            // Boxed as a Long because getOid casts this entry to Long.
            m_mapUnitData.put("AvctOid", new Long(unit.getOid()));
                
        } catch(Exception ex) {

        	String szMsg = "Unable to retrieve unit properties from database";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, ex);
        }
	}

	
	public Map getData() 
	{
		
		// The cache is checked before the static transaction manager is touched, so a filled map
		// is returned even when no manager was injected.
		if (m_bMapFilled == true)
			return m_mapUnitData;	
		 	
		// If the database pass throws, the error is logged and the partly filled map is returned.
		// m_bMapFilled then stays false, so the next call tries again.
		try {
			
			return getData(transaction);
			
		} catch (Exception e) {
				
			String szMsg = "Unable to get unit data from database";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, e);
		}
		
		return m_mapUnitData;
	}
	
	
	public Map getData(TransactionManager tzm) 
	{
		if (m_bMapFilled == true)
			return m_mapUnitData;	

		
		// Without a Unit (the NMM-map constructor) nothing is added, and the map keeps only its
		// four seeded keys, yet it is still marked filled.
		if (m_unit != null)
		{
			try {
				// note that the map already has entries for AvctClassification, AvctAddress and AvctName
				// fill the rest of the map with unit information
				if ( m_unit.isGenericTargetDevice() ) {
					m_mapUnitData.put("AvctType","avctGenericTargetDevice");
				} else {
                    m_mapUnitData.put("AvctType", TypeMapping.getTypeExtValue(tzm, TypeMapping.UNIT_TYPE, Integer.parseInt(m_unit.getType())));
				}

			} catch (SQLException sqle) {
				
				String szMsg = "Unable to determine unit type from database";
				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
			}
			
			// This step and all later ones run whether or not the type lookup succeeded.
			m_mapUnitData.put("AvctServerOid", new Long(m_unit.getDSViewServerId()));
			
            try {
                // A failure here drops only the two zone keys; the remaining keys are still
                // filled.
                Domain unitDomain = m_unit.getDomain(); 
                m_mapUnitData.put("AvctUnitZoneOid", new Long(unitDomain.getOid()));
                m_mapUnitData.put("AvctUnitZoneName", unitDomain.getName());
            } catch (SQLException sqle) {
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, "Unable to get unit domain", sqle);
            }
             
			// Only migration status 1 maps to "true"; any other value, including 0, is reported as
			// "false".
			if (m_unit.getMigrationStatus() == 1) 
				m_mapUnitData.put("AvctMigrationNeeded", "true");
			else
				m_mapUnitData.put("AvctMigrationNeeded", "false");
			
			// Optional text fields are added only when non-null, so a missing value shows up as an
			// absent key, never as a null value.
			if (m_unit.getBrowserUrl() != null)
				m_mapUnitData.put("AvctBrowserUrl", m_unit.getBrowserUrl());
			
			m_mapUnitData.put("AvctTelnetPort", new Integer(m_unit.getTelnetPort()));
			
			if (m_unit.getAcctInfo() != null)
				m_mapUnitData.put("AvctAccountInfo", m_unit.getAcctInfo());
			
			if (m_unit.getDescription() != null)
				m_mapUnitData.put("AvctDescription", m_unit.getDescription());
			
			if (m_unit.getFirstContactName() != null)
				m_mapUnitData.put("AvctFirstContactName", m_unit.getFirstContactName());
			
			if (m_unit.getFirstContactPhone() != null)
				m_mapUnitData.put("AvctFirstContactPhone", m_unit.getFirstContactPhone());
			
			if (m_unit.getSecondContactName() != null)
				m_mapUnitData.put("AvctSecondContactName", m_unit.getSecondContactName());
			
			if (m_unit.getSecondContactPhone() != null)
				m_mapUnitData.put("AvctSecondContactPhone", m_unit.getSecondContactPhone());
			
			if (m_unit.getPartNumber() != null)
                m_mapUnitData.put("AvctPartNumber", m_unit.getPartNumber());
			
			if (m_unit.getSerialNumber() != null)
				m_mapUnitData.put("AvctSerialNumber", m_unit.getSerialNumber());
			
			if (m_unit.getModelNumber() != null)
                m_mapUnitData.put("AvctModel", m_unit.getModelNumber());
			
			if (m_unit.getAssetTagNumber() != null)
				m_mapUnitData.put("AvctAssetTag", m_unit.getAssetTagNumber());
			
			if (m_unit.getCustom0() != null)
				m_mapUnitData.put("AvctCustom0", m_unit.getCustom0());
			
			if (m_unit.getCustom1() != null)
				m_mapUnitData.put("AvctCustom1", m_unit.getCustom1());
			
			if (m_unit.getCustom2() != null)
				m_mapUnitData.put("AvctCustom2", m_unit.getCustom2());
			
			if (m_unit.getNotes() != null)
				m_mapUnitData.put("AvctNotes", m_unit.getNotes());

            if (m_unit.isAccessibleByMobileDevice())
                m_mapUnitData.put("AvctMobileDeviceAccess", "true");
            else
                m_mapUnitData.put("AvctMobileDeviceAccess", "false");


            // Put into the map even when empty, unless a SQLException is thrown before the put.
            List categoryMembership = new ArrayList();

            // for each category that the Unit belongs to, add an entry to the category list
            try {
                // Ids 1, 3 and 2 form an else-if chain, so at most one of appliance, cascade
                // device and target device is listed, with 1 winning over 3 and 3 over 2. Every
                // later test is independent. For example, a unit in categories 2 and 3 gets only
                // avctCategoryCascadeDevice.
                if ( m_unit.findCategory(tzm, 1) ) {

                    categoryMembership.add("avctCategoryAppliance");

                } else if ( m_unit.findCategory(tzm, 3) ) {

                    categoryMembership.add("avctCategoryCascadeDevice");
                } else if ( m_unit.findCategory(tzm, 2) ) {

                    categoryMembership.add("avctCategoryTargetDevice");
                }

                if ( m_unit.findCategory(tzm, 5) ) {

                    categoryMembership.add("avctCategoryChassis");
                }

                if ( m_unit.findCategory(tzm, 4) ) {

                    categoryMembership.add("avctCategorySoftware");
                }

                if ( m_unit.findCategory(tzm, 6) ) {

                    categoryMembership.add("avctCategoryCard");
                }

                if ( m_unit.findCategory(tzm, 7) ) {

                    categoryMembership.add("avctCategorySensor");
                }

                if ( m_unit.findCategory(tzm, 100) ) {

                    categoryMembership.add("avctCategoryUnmanaged");
                }
                // Controller membership comes from isController rather than from a category id.
                if ( m_unit.isController(tzm) ) {

                    categoryMembership.add("avctCategoryController");
                }
                if ( m_unit.findCategory(tzm, 102) ) {

                    categoryMembership.add("avctCategoryCompany");
                }
                if ( m_unit.findCategory(tzm, 103) ) {

                    categoryMembership.add("avctCategoryDataCenter");
                }
                if ( m_unit.findCategory(tzm, 104) ) {

                    categoryMembership.add("avctCategoryRackRow");
                }
                if ( m_unit.findCategory(tzm, 105) ) {

                    categoryMembership.add("avctCategoryRack");
                }
                if ( m_unit.findCategory(tzm, 106) ) {

                    categoryMembership.add("avctCategoryPdu");
                }

                //Add category map entry
                m_mapUnitData.put("AvctCategory", categoryMembership);
                
                // Shares the category block's try, so a SQLException during category lookup also
                // skips the certificate and settings steps.
                Certificate unitCert = null;
                unitCert = m_unit.getCertificate(tzm);
                
                if (unitCert != null)
                {
                    m_mapUnitData.put("AvctUnitCertificate", unitCert.getX509Certificate());
                    m_mapUnitData.put("AvctUnitCertificatePrivateKey", unitCert.getPrivateKey());
                    // The key size is read from the certificate's toString text. Text containing
                    // "1024 bits" gives 1024 and anything else gives 2048, so the initial 1024 is
                    // always overwritten.
                    Integer sslEncryptSize = 1024; // default to 1024
                    if (unitCert.getX509Certificate().toString().indexOf("1024 bits") != -1)
                    {
                        sslEncryptSize = 1024;
                    }
                    else
                    {
                        sslEncryptSize = 2048;
                    }
                    m_mapUnitData.put("AvctCertificateKeySize", sslEncryptSize);
                }
                
                // The unit's add-on settings properties are passed through
                // getPropertiesWithOutNmmId for this NMM. AvctExtendedProperties is added only
                // when that result is non-empty.
                Settings settings = NmmSettingsHelper.getAddOnNmmSettingsForUnit(tzm, m_unit);
                if (settings != null) 
                {
                	Map mapExtendedProp = NmmSettingsHelper.getPropertiesWithOutNmmId( m_nmm, settings.getProperties());
                	if ( mapExtendedProp.size() > 0)
                	{
                		m_mapUnitData.put("AvctExtendedProperties", mapExtendedProp);
                	}

                }

            } catch (SQLException sqle) {
            	
            	String szMsg = "Unable to get certificate or settings from database";
            	DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);                
            }
		}
		
		m_bMapFilled = true;
		return m_mapUnitData;
	}
	
	
	/**
	 * This and the next two getters read only the seeded keys, so they work without calling
	 * getData first.
	 */
	public String getAddress()
	{
		return (String)m_mapUnitData.get("AvctAddress");
	}
	
	
	public String getName()
	{
		return (String)m_mapUnitData.get("AvctName");	
	}
	
	
	public long getOid()
	{
		// Unboxes the Long stored by either constructor, so it needs the AvctOid entry to be
		// present.
		return ((Long)m_mapUnitData.get("AvctOid")).longValue();
	}
	
	
	public Unit getUnitFromDbase()
	{
		if (m_unit != null)
			return m_unit;

		
		try 
		{
			
			// Exceptions are logged and null is returned instead of being thrown.
			return getUnitFromDbase(transaction);
			
		} catch (Exception e) {
				
				String szMsg = "Unable to get unit from database";
				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, e);
		}
		
		return null;
	}
	
	public Unit getUnitFromDbase(TransactionManager tzm)
	{

		if (m_unit != null)
		{
			return m_unit;
		}
		
		Unit unit = null;
				
		// Lookups run in the order oid, name, address and stop at the first hit. The unit found is
		// not stored in m_unit, so every call queries again.
		unit = getUnitFromDbaseByOid(tzm, getOid() );
			
		if (unit != null) 
			return unit;
				
		unit = getUnitFromDbaseByName(tzm, getName() );
		
		if (unit != null) 
	        return unit; 
		
		// The address lookup comes last and accepts either a dotted address or a DNS host name.
		unit = getUnitFromDbaseByAddress(tzm, getAddress() );
		 			
		return unit;
	}
	
	public List getConnPathsFromDbase()
	{
		try {
			
			return getConnPathsFromDbase(transaction);
			
		} catch (Exception e) {
				
			String szMsg = "Unable to get connection path information from database";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, e);
		}
		
		// On failure the caller gets an empty list rather than null.
		return new ArrayList();
	}
	
	
	public List getConnPathsFromDbase(TransactionManager tzm)
	{
		
		List listConnPaths = new ArrayList();
		Unit unit = getUnitFromDbase(tzm);
		
		try {
			// Paths are fetched only for controller units. Any other unit, or no unit at all,
			// yields an empty list.
			if ( unit != null && unit.isController(tzm) ) {
			    listConnPaths = ConnectionPathHelper.getConnectionPaths(tzm, unit);
			}
		} catch (SQLException sqle) {
				
			String szMsg = "Unable to get appliance connection path information from database";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
		}
		
		return listConnPaths;
	}
	
	
	
	private static Unit getUnitFromDbaseByAddress(TransactionManager tzm, String szAddress)
	{
		Unit unit = null;
		
		// A null or empty address skips the query and returns null.
		if (szAddress != null && szAddress.length() > 0)
		{
	        try {
	        	
	            unit = Unit.findByIpAddressWithDnsLookup(tzm, szAddress);
                
                // A miss is logged as info rather than as an error, because the by-address lookup
                // is the last fallback.
                if (unit == null)
                {
                    String szMsg = "Unable to find unit by dotted address or DNS hostname: " + szAddress;
                    DebugHelper.showInfoMsg(TRACE_CONTEXT, szMsg);
                }
                
	        } catch (SQLException sqle) {
            
	        	String szMsg = "Unable to get unit by Address from database";
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, sqle);
	            unit = null;
	        }
		}
		return unit;		
	}
	
	
	private static Unit getUnitFromDbaseByName(TransactionManager tzm, String szName)
	{
		Unit unit = null;
		
		if (szName != null && szName.length() > 0)
		{
	        
			try {
				// Filters on the m_szName column, with the name passed as a bound parameter.
				unit = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szName)});
	        
			} catch (SQLException sqle) {
				
				String szMsg = "Unable to get unit by Name from database";
				DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, sqle);
			}
		}
		
	    return unit;		
	}
	

	private static Unit getUnitFromDbaseByOid(TransactionManager tzm, long lOid)
	{
		Unit unit = null;
		
        if (lOid != -1)
        {
    	    try {
    			
    			unit = Unit.find(tzm, lOid);
    			                    
    	    } catch (SQLException sqle) {
    	            				
    	    	String szMsg = "Unable to get unit by Oid from database";
    	    	DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, sqle);
    	    }
        }
        return unit;
	}
}
