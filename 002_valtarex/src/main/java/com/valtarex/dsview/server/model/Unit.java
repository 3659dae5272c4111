package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.RightsFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusController;
import com.valtarex.dsview.server.util.DSViewGlobalCertificates;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Transient;

import org.hibernate.Session;

@SuppressWarnings("serial")
@Entity
@DiscriminatorValue("Unit")
public class Unit extends AbstractUnit implements AuthorizationTarget, UnitTypes
{
	public static final int TYPE_APPLIANCE = 1;

	public static final int TYPE_TARGET_DEVICE = 2;

	public static final int TYPE_CASCADE_DEVICE = 3;

	public static final int TYPE_SOFTWARE = 4;

	public static final int TYPE_COMPUTER_CHASSIS = 5;

	public static final int TYPE_COMPUTER_CARD = 6;


	public static final int TYPE_SENSOR = 7;
	
	public static final int TYPE_UNMANAGED = 100;
	
	public static final int TYPE_CONTROLLER = 101;
	
	public static final int TYPE_COMPANY = 102;
	
	public static final int TYPE_DATA_CENTER = 103;
	
	public static final int TYPE_RACKROW = 104;

    public static final int TYPE_RACK = 105;

    public static final int TYPE_PDU = 106;

	public static final int APPLIANCE_STATUS_IDLE = 1;
	
	public static final int APPLIANCE_STATUS_IN_USE = 2;
	
	public static final int APPLIANCE_STATUS_NOT_RESPONDING = 3;
	/**
	 * Unit status consistent error
	 */
	public static final int UNIT_STATUS_CONSISTENCY_ERROR = 4;

	public static final int TARGET_DEVICE_STATUS_IDLE = 101;
	
	public static final int TARGET_DEVICE_STATUS_IN_USE = 102;
	
	public static final int TARGET_DEVICE_STATUS_NO_POWER = 103;
	
	public static final int TARGET_DEVICE_STATUS_KVM_BLOCKED = 104;
	
	public static final int TARGET_DEVICE_STATUS_PARTIAL_POWER = 105;

	public static final int TARGET_DEVICE_STATUS_SUSPENDED = 106;

	public static final int UNIT_STATUS_NA = 9998;

	public static final int UNIT_STATUS_UNKNOWN = 9999;
	
	public static final int MIGRATION_NOT_NEEDED = -1;
	
	public static final int MIGRATION_NEEDED = 1;
	
	public static final int MIGRATION_COMPLETED = 2;

	@Transient
	private List m_sessionActions = null;

	@Transient
	private ToolAction m_defaultAction = null;

	@Transient
	private User m_user = null;

	@Transient
	private List m_categoryList = new ArrayList(); 
	
	// unit type id mapping internal <--> external
	public static final Object[][] InternalExternalMapping = { 
		{ new Integer( 1 ), "avctCps810" }, 
		{ new Integer( 2 ), "avctCps1610" }, 
		{ new Integer( 3 ), "avctDsr1161" }, 
		{ new Integer( 4 ), "avctDsr2161" }, 
		{ new Integer( 5 ), "avctDsr4160" }, 
		{ new Integer( 6 ), "avctDsr1010" }, 
		{ new Integer( 7 ), "avctDsr2010" }, 
		{ new Integer( 8 ), "avctDsr4010" }, 
		{ new Integer( 9 ), "avctDsr8010" }, 
		{ new Integer( 10 ), "avctDsr800" }, 
		{ new Integer( 11 ), "avctDs1800" }, 
		{ new Integer( 12 ), "avctDsr1021" }, 
		{ new Integer( 13 ), "avctEvr1500" }, 
		{ new Integer( 14 ), "avctDsr1020" }, 
		{ new Integer( 15 ), "avctDsr2020" }, 
		{ new Integer( 16 ), "avctDsr4020" }, 
		{ new Integer( 17 ), "avctDsr8020" }, 
		{ new Integer( 18 ), "avctDsr1022" }, 
		{ new Integer( 19 ), "avctDsr1024" }, 
		{ new Integer( 20 ), "avctCps820" }, 
		{ new Integer( 21 ), "avctCps1620" }, 
		{ new Integer( 22 ), "avctCps4820" }, 
		{ new Integer( 23 ), "avctSpc400" }, 
		{ new Integer( 24 ), "avctSpc800_810" }, 
		{ new Integer( 25 ), "avctSpc1600_1610" }, 
		{ new Integer( 26 ), "avctGenericManagedAppliance" }, 
		{ new Integer( 27 ), "avctGenericTargetDevice" }, 
		
		// add in the AutoView 2000 set of units
		{ new Integer( 28 ), "avctAutoView_2000"}, 
		{ new Integer( 29 ), "avctAutoView_200_1X4" }, 
		{ new Integer( 30 ), "avctAutoView_200_1X8" }, 
		{ new Integer( 31 ), "avctAutoView_200_2X4" }, 
		{ new Integer( 32 ), "avctAutoView_200_2X8" }, 
		{ new Integer( 33 ), "avctAutoView_400_1X4" }, 
		{ new Integer( 34 ), "avctAutoView_400_1X8" }, 
		{ new Integer( 35 ), "avctAutoView_400_2X8" }, 
		{ new Integer( 36 ), "avctAutoView_416_1X16" },
		{ new Integer( 37 ), "avctAutoView_416_2X16" }, 
		{ new Integer( 38 ), "avctAutoView_424_1X24" },
		{ new Integer( 39 ), "avctAutoView_424_2X24" },
		
		// add in the outlook line 
		{ new Integer( 40 ), "avctOutlook_140ES" },
		{ new Integer( 41 ), "avctOutlook_180ES" }, 
		{ new Integer( 42 ), "avctOutlook_280ES" }, 
		{ new Integer( 43 ), "avctOutlook_1160ES" },
		{ new Integer( 44 ), "avctOutlook_2160ES" }, 
		{ new Integer( 45 ), "avctOutlook_4160ES" },
		
		// add in the generic ds unit types
		{ new Integer( 46 ), "avctGeneric_SW_1X4" }, 
		{ new Integer( 47 ), "avctGeneric_SW_1X8" },
		{ new Integer( 48 ), "avctGeneric_SW_1X16" }, 
		{ new Integer( 49 ), "avctGeneric_SW_1X24" },
		{ new Integer( 50 ), "avctGeneric_SW_2X4" }, 
		{ new Integer( 51 ), "avctGeneric_SW_2X8" },
		{ new Integer( 52 ), "avctGeneric_SW_2X16" }, 
		{ new Integer( 53 ), "avctGeneric_SW_2X24" },
		
		// add IPMI generic unit
		{ new Integer( 54 ), "avctIpmi" },
		
		// add Ccm units
		{ new Integer( 55 ), "avctCcm850" }, 
		{ new Integer( 56 ), "avctCcm1650" }, 
		{ new Integer( 57 ), "avctCcm4850" }, 
		
		// add DSR units
		{ new Integer( 58 ), "avctDsr1030" }, 
		{ new Integer( 59 ), "avctDsr2030" }, 
		{ new Integer( 60 ), "avctDsr4030" }, 
		{ new Integer( 61 ), "avctDsr8030" }, 
		{ new Integer( 62 ), "avctDsr1031" }, 
		{ new Integer( 63 ), "avctDsr1032" }, 
		{ new Integer( 64 ), "avctDsr1034" }, 
		{ new Integer( 65 ), "avctDsr2035" }, 
		{ new Integer( 66 ), "avctDsr8035" }, 
		{ new Integer( 67 ), "avctCcm4852" },
		
		{ new Integer( 68 ), "avctGenericSpc" },
		{ new Integer( 69 ), "avctGenericPmdServerTech" },
		{ new Integer( 70 ), "avctGenericPmdBayTech" },
		
		// add blade units
		{ new Integer( 71 ), "avctBlade_1X10" },

		{ new Integer( 102 ), "avctDellDrac4" },
		{ new Integer( 103 ), "avctIbmAsmRsaii" },
		{ new Integer( 104 ), "avctDvcEmb" },
		{ new Integer( 105 ), "avctNecIpf" },
		{ new Integer( 106 ), "avctCompaqIlo" },
		
		// add ACS and KVM over IP units
		{ new Integer(72), "avctAcs" },  
	    { new Integer(73), "avctKvmNet"  }, 
        { new Integer(74), "avctKvmNetPlus"  }, 
        { new Integer(75), "avctKvmExpander_2X8"  }, 

        // add in the CCMExpansion units
        { new Integer( 76 ), "avctKvmExpander_2X16" }, 
        { new Integer( 77 ), "avctKvm16_2X16" }, 
        { new Integer( 78 ), "avctKvm32_2X32" },
        { new Integer( 79 ), "avctKvmNet_2X16" }, 
        { new Integer( 80 ), "avctKvmNet_2X32" }, 
        { new Integer( 81 ), "avctKvmNetPlus_2X16" }, 
        { new Integer( 82 ), "avctKvmNetPlus_2X32" },
        { new Integer( 83 ), "avctKvmNet16" }, 
        { new Integer( 84 ), "avctKvmNet32" }, 
        { new Integer( 85 ), "avctKvmNetPlus16" }, 
        { new Integer( 86 ), "avctKvmNetPlus32" },
        
        // add pdu units
        { new Integer( 87 ), "avctPm8"  }, 
        { new Integer( 88 ), "avctPm10"  }, 
        { new Integer( 89 ), "avctPm20"  }, 
        { new Integer( 90 ), "avctPm42"  },  
        { new Integer( 121 ), "avctPm1024"  },  
        { new Integer( 122 ), "avctPm2003"  },  
        { new Integer( 123 ), "avctPm2006"  },  
        { new Integer( 124 ), "avctPm2024"  },
        { new Integer( 125 ), "avctPm3003"  },  
        { new Integer( 126 ), "avctPm3006"  },  
        { new Integer( 127 ), "avctPm3024"  },
        { new Integer( 129 ), "avctPm1010" }, 
		{ new Integer( 130 ), "avctPm1020"  }, 
		{ new Integer( 131 ), "avctPm2010"  }, 
		{ new Integer( 132 ), "avctPm2020"  },  
		{ new Integer( 133 ), "avctPm3010"  }, 
		{ new Integer( 134 ), "avctPm3020"  },
		{ new Integer( 128 ), "avctFwSPM"},
		
		/* Adding new units for Server Tech */
		{ new Integer( 135 ), "avctServerTechCW"},
		{ new Integer( 136 ), "avctServerTechCS"},
		{ new Integer( 137 ), "avctServerTechCWP"},
		
		{ new Integer( 138 ), "avctAlvibexMPHNB"},
		{ new Integer( 139 ), "avctAlvibexMPHNC"},
		{ new Integer( 140 ), "avctAlvibexMPX"},
		
		{ new Integer( 91 ), "avctAcs1" },
		{ new Integer( 92 ), "avctAcs4" },
		{ new Integer( 93 ), "avctAcs8" },
		{ new Integer( 94 ), "avctAcs16" },
		{ new Integer( 95 ), "avctAcs32" },
		{ new Integer( 96 ), "avctAcs48" },

		{ new Integer( 97 ), "avctGeneric_SW_1X32" },
		{ new Integer( 98 ), "avctGeneric_SW_2X32" },
		
		{ new Integer( 107 ), "avctDsr1021_1X8" },
		{ new Integer( 108 ), "avctDsr1022_1X4" },
		{ new Integer( 109 ), "avctDsr1031_1X8" },
		{ new Integer( 110 ), "avctDsr1020_1X16" },
		{ new Integer( 111 ), "avctDsr2020_1X16" },
		{ new Integer( 112 ), "avctDsr4020_1X16" },
		{ new Integer( 113 ), "avctDsr8020_1X16" },
		{ new Integer( 114 ), "avctDsr1030_1X16" }, 
		{ new Integer( 115 ), "avctDsr2030_1X16" }, 
		{ new Integer( 116 ), "avctDsr4030_1X16" }, 
		{ new Integer( 117 ), "avctDsr8030_1X16" },
		
		{ new Integer( 120 ), "avctDellBlade" },
		};
	
	/**
	 * Keys are the TYPE_* category ids. The external names are registered by
	 * loadUnitCategoryTypes.
	 */
	public static HashMap<Integer, String> catMap = new HashMap();
	static {
		catMap.put(TYPE_APPLIANCE, "avctCategoryAppliance");
		catMap.put(TYPE_TARGET_DEVICE, "avctCategoryTargetDevice");
		catMap.put(TYPE_CASCADE_DEVICE, "avctCategoryCascadeDevice");
		catMap.put(TYPE_SOFTWARE, "avctCategorySoftware");
		catMap.put(TYPE_COMPUTER_CHASSIS, "avctCategoryChassis");
		catMap.put(TYPE_COMPUTER_CARD, "avctCategoryCard");
		catMap.put(TYPE_SENSOR, "avctCategorySensor");
		catMap.put(TYPE_UNMANAGED, "avctCategoryUnmanaged");
		catMap.put(TYPE_CONTROLLER, "avctCategoryController");
		catMap.put(TYPE_COMPANY, "avctCategoryCompany");
		catMap.put(TYPE_DATA_CENTER, "avctCategoryDataCenter");
		catMap.put(TYPE_RACKROW, "avctCategoryRackRow");
        catMap.put(TYPE_RACK, "avctCategoryRack");
        catMap.put(TYPE_PDU, "avctCategoryPdu");
	}

	/**
	 * Returns the display type of this unit. Generic target devices return
	 * their own type string unless they are unmanaged.
	 */
	public String getDisplayType()
	{
		// Non-generic units show the display type for their numeric unit type. Generic target
		// devices show their free-text type string, or the display type of 100 when the type is
		// TYPE_UNMANAGED.
		if (!isGenericTargetDevice()){
			return TypeUtil.getUnitDisplayType(new Integer(getUnitType()).toString(),false);	
		}else{
			if(String.valueOf(TYPE_UNMANAGED).equals(getType())){
			return TypeUtil.getUnitDisplayType(new Integer(getType()).toString(),false);
			}else 
			return getType();
		}
		
		
	}

    /**
     * Gets a reference to the "Network Management Module" for this unit.
     * @return The NMM, null if non-existent
     */
    public Nmm getNmm()
    {
        String szUnitType = "" + this.getUnitType();
        return NmmFactory.getNmm("dsview", szUnitType);
    }
    
    /**
     * Gets the "Network Management Modules" for this unit.
     * @return The NMMs, null if non-existent
     */
    public Nmm[] getNmms()
    {
    	String szUnitType = "" + this.getUnitType();
    	return NmmFactory.getNmms("dsview", szUnitType);
    }

	
	/**
	 * Gets the primary NMM for this Unit type
	 */
	public Nmm getPrimaryNmm() {
		String szUnitType = "" + this.getUnitType();
		return NmmFactory.getPrimaryNmm("dsview", szUnitType);
	}

    /**
     * Determines correct NMM for device.
     * 
     * @return NMM, or null on an NMM operation error
     */
    public Nmm getControllingNmm() {
        // Global unit types use the primary NMM. An NmmOperationException is logged and null is
        // returned.
        Nmm nmm = null;

        try {
            if (UnitHelper.isGlobalUnitType(this)) {
                nmm = getPrimaryNmm();
            }
            else {
                nmm = getNmm();
            }
        } 
        catch (NmmOperationException noe) {
            Trace.logError("Unit:getControllingNmm", "Operation exception",
                    noe);
        }

        return nmm;
    }
	
	private Nmm getNmm( int nUnitType )
	{
		String szUnitType = "" + nUnitType;
		return NmmFactory.getNmm("dsview", szUnitType);
	}
	
	/**
	 * @return The current status of the unit; UNIT_STATUS_NA for cascade
	 *         devices.
	 */
	public int getStatus() {
		// An SQL failure in the cascade check is ignored and the real status is returned.
		try {
			if (isCascadeDevice()) { //don't display cascade device status to user
				return UNIT_STATUS_NA;
            }
		}
		catch (SQLException sqle){
			// ignored
        }
		
		return UnitStatusController.getUnitStatus(this);
	}
	

	/**
	 * @return The localized name of the current unit status.
	 */
	public String getStatusName() {

		// Unknown status values fall back to the units.view.status.unknown text. That lookup
		// itself is not guarded.
		String szPropertyKey="units.view.status." +  getStatus();
		String szStatusName=null;
		try{
		szStatusName = DSViewI18n.getResourceBundle().getString( szPropertyKey );
		}catch(MissingResourceException mreException){
			Trace.logInfo("Unit:getStatusName","Unable to get resource for "+szPropertyKey);
			
			//if the unit status not found, return the unknown status to UI
			szStatusName = DSViewI18n.getResourceBundle().getString("units.view.status.unknown");
		}
		return szStatusName;
	}
	
	
	/**
	 * @return The localized name of the current unit migration status.
	 */
	public String getMigrationStatusName() {
		  
		// MIGRATION_NOT_NEEDED and missing keys both give an empty string.
		int nStatus = getMigrationStatus();
		if (nStatus == Unit.MIGRATION_NOT_NEEDED) {
		    return "";
		}
		
		String szPropertyKey="units.view.migration.status." +  nStatus;
		String szStatusName=null;
		try {
			szStatusName = DSViewI18n.getResourceBundle().getString( szPropertyKey );
		}
		catch(MissingResourceException mreException) {
			Trace.logInfo("Unit:getMigrationStatusName","Unable to get resource for "+szPropertyKey);
			// if the unit migration status not found, return no text to UI
			szStatusName = "";
		}
		return szStatusName;
	}
	

    

    /**
     * @return The communication properties for this unit.
     */
    public CommunicationPropertiesInterface getCommunicationProperties() {
        return new DefaultCommunicationProperties( this );
    }

	/**
	 * @return The localized hidden state of the unit.
	 * @exception SQLException
	 *           is thrown if there is a database error.
	 */
    public String getDisplayHidden() throws SQLException
    {
    	return DSViewI18n.getResourceBundle().getString("unit.hidden."+isHidden());
    }
    
    /** 
     * Return if a device can be accessed by a mobile device.  Only used for target devices.
     */
    public String getAccessibleByMobileDeviceName() {
        // Gives an empty string for non-target devices and on SQL failure.
        try {
			if (!isTargetDevice()){
				return "" ;
			} else {
				return DSViewI18n.getResourceBundle().getString("unit.accessible.by.mobile.devices."+isAccessibleByMobileDevice());
			}
		} catch (SQLException e) {
			return "" ;
		}
    	
    }

	/**
	 * @return The localized hidden state of the unit.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public String getDisplayHidden(TransactionManager tzm) throws SQLException {
		return DSViewI18n.getResourceBundle().getString(
				"unit.hidden." + isHidden(tzm));
	}

	/**
	 * @return <code>true</code> if the unit is in any unit group,
	 *         <code>false</code> if not.
	 */
	public boolean isInAnyUnitGroup() {
		
		try {
			List ugmlist = getUnitGroupMappings();
			if(ugmlist.size()>0)
			{
				return true;
			}
		}catch (Exception sqle) {
            Trace.logError("Unit:isInAnyUnitGroup()", "SQL exception", sqle);
        }
		return false;
	}
	

	/**
	 * @return <code>true</code> if the unit is in exclusive mode,
	 *         <code>false</code> if not.
	 */
	public boolean isInExclusiveUnitGroup() {
		// Only the first mapping is checked. The unit counts as exclusive if that group is
		// exclusive.
		if (isInAnyUnitGroup()) {
			try {
				List ugmlist = getUnitGroupMappings();
				Iterator ugmiter = ugmlist.iterator();
				if (!ugmiter.hasNext()) {
					return true;
                }
				UnitGroupMapping ugm = (UnitGroupMapping) ugmiter.next();
				if (!ugm.getUnitGroup().isExclusive()) {
					return false;
				}
				return true;
			}

			catch (SQLException sqle) {
				Trace.logError("Unit:isInExclusiveUnitGroup()", "SQL exception",
						sqle);
		}
		}      
		return false;
	}

	/**
	 * @return The security mode of the unit.
	 */
	public int getSecureMode() {
		// Result is 0 when there is no certificate, no NMM, no Control feature, no
		// avctSecureEnable operation, or an error. It is 1 when the unit's stored certificate
		// differs from the global appliance certificate, and 2 when they are equal.
		int nSecureStatus = 0;

		try {
			if (isController()) { // only Controller units will have certificate
				Nmm nmm = getNmm();
				if (nmm == null || !nmm.isFeatureSupported("Control")) {
					return nSecureStatus;
				}

				ControlFeatureInterface bci = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
				if (bci != null && bci.isOperationSupported("avctSecureEnable", this)) {
					X509Certificate fromDb = null;
					X509Certificate fromGlobalCert = DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate(); // global appliance certificate

					try {
						Certificate ca = Certificate.findByOwner(this);
						if (ca != null) {
							fromDb = ca.getX509Certificate();	// certificate stored in the DB for this unit
						}

						//logic to determine the certificate status
						if (fromDb != null && fromGlobalCert != null) {
							if (!fromDb.equals(fromGlobalCert)) {
								nSecureStatus = 1;
							} else {
								nSecureStatus = 2;
							}
						}
					} catch (SQLException sqle) {
						Trace.logError("Unit:getSecurityMode", sqle.getMessage());
					}
				}
			}
			return nSecureStatus;
		} catch (NmmOperationException noe) {
			Trace.logInfo("Unit:getSecurityMode", "Nmm Operation Exception " + noe);
			return nSecureStatus;
		} catch (SQLException sqle) {
			Trace.logInfo("Unit:getSecurityMode", "SQL Exception " + sqle);
			return nSecureStatus;
		}
	}

	/**
	 * Same as getSecureMode() but without checking the NMM for the secure
	 * enable operation. The unitType argument is not used.
	 */
	public int getSecureModeByUnitType(String unitType) {
		int nSecureStatus = 0;

		try {
			if (isController()) { // only Controller units will have certificate

				X509Certificate fromDb = null;
				X509Certificate fromGlobalCert = DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate(); // global appliance certificate

				try {
					Certificate ca = Certificate.findByOwner(this);
					if (ca != null) {
						fromDb = ca.getX509Certificate();	// certificate stored in the DB for this unit
					}

					//logic to determine the certificate status
					if (fromDb != null && fromGlobalCert != null) {
						if (!fromDb.equals(fromGlobalCert)) {
							nSecureStatus = 1;
						} else {
							nSecureStatus = 2;
						}
					}
				} catch (SQLException sqle) {
					Trace.logError("Unit:getSecurityMode", sqle.getMessage());
				}

			}
			return nSecureStatus;
		} catch (SQLException sqle) {
			Trace.logInfo("Unit:getSecurityMode", "SQL Exception " + sqle);
			return nSecureStatus;
		}
	}

	/**
	 * @return The security enabled status of the unit.
	 */
	public String getSecurityMode() {
		try
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			// getSecureMode runs again if the key is missing, just to log the key.
			return rb.getString("units.view.securemode.status."+getSecureMode());
		}
		catch(MissingResourceException mre)
		{
			Trace.logInfo("Unit:getSecurityMode" , "Unable to get resource for units.view.securemode.status."+getSecureMode());
			return "";
		}
	}

	/**
	 * @return <code>true</code> if the unit is hidden, <code>false</code> if
	 *         not.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public boolean isHidden() throws SQLException {
		return HiddenUnitMapping.isHidden(User.getThreadUser(), this);
	}

	/**
	 * @return <code>true</code> if the unit is hidden, <code>false</code> if
	 *         not.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public boolean isHidden(TransactionManager tzm) throws SQLException {
		return HiddenUnitMapping.isHidden(tzm, User.getThreadUser(), this);
	}

	/**
	 * @param szPort
	 *            The host connection port string.
	 */
	public void setTelnetPortString(String szPort) {
		try {
			setTelnetPort(Integer.parseInt(szPort));
		} catch (Exception e) {
			setTelnetPort(-1);
		}
	}

	/**
	 * @return The host connection port string.
	 */
	public String getTelnetPortString() {
		int nPort = getTelnetPort();
		if ( nPort == -1)
		{
			return "";
		}
		else{
			return "" + nPort;
		}
	}
	/**
	 * @return The default ToolAction for this Appliance in the current session.
	 */
	public ToolAction getDefaultAction() throws SQLException {
		// The result is cached on the instance after the first call. With several actions, the
		// first one without an owner name wins; otherwise the first action is used. An empty list
		// returns null and caches nothing.
		if (m_defaultAction == null) {

			List list = getActions();
			if (list.size() == 0) {
				return null;
            }
			if (list.size() > 1) {
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					ToolAction actionEntry = (ToolAction) iter.next();
					if (actionEntry.getActionOwnerName() == null) {
						m_defaultAction = actionEntry;
						return actionEntry;
					}
				}
			}
			m_defaultAction = (ToolAction) list.get(0);
		}
		return m_defaultAction;
	}

	/**
	 * @return The default ToolAction for this Appliance in the current session.
	 */
	public ToolAction getDefaultAction(TransactionManager tzm ) throws SQLException {
		// Unlike the overload without a transaction, this always takes the first action. The two
		// share the same cache, so whichever is called first decides the result.
		if( m_defaultAction == null ) {

			List list = getActions( tzm );
			if( list.size() == 0 ) return null;
			m_defaultAction = (ToolAction)list.get( 0 );
		}
		return m_defaultAction;
	}

	/**
	 * @return Accessible ToolActions for this Appliance in the current session.
	 */
	public List getActions() throws SQLException {
		// Always reloads, which also replaces the list the TransactionManager overload would have
		// cached.
		m_sessionActions = ToolAction.getActions(this);
		return m_sessionActions;
	}

    public DSViewServer getDSViewServer(TransactionManager tzm) throws SQLException {
        // Falls back to the server with role 1 when none is assigned or the assigned one has role
        // 0.
        DSViewServer ret = super.getDSViewServer(tzm);
        // fall back to the server with role 1
        if(ret == null || ret.getRole() == 0)
            ret = DSViewServer.find(tzm, "m_nRole = ?", new Integer(1));
        return ret;
    }

    public DSViewServer getDSViewServer() throws SQLException {
        DSViewServer ret = super.getDSViewServer();
        // fall back to the server with role 1
        if(ret == null || ret.getRole() == 0)
            ret = DSViewServer.find("m_nRole = ?", new Integer(1));
        return ret;
    }
	
	/**
	 * @return Accessible ToolActions for this Appliance in the current session.
	 */
	public List getActions( TransactionManager tzm ) throws SQLException
	{
		// Reuses any list already loaded on this instance, even one loaded by getActions().
		if( m_sessionActions == null ) m_sessionActions = ToolAction.getActions( tzm, this );
		return m_sessionActions;
	}

	/**
	 * Sets the IP address of the unit. This method will call
	 * Utils.normalizeIPAddress() so that the proper address is set.
	 * 
	 * @param szIpAddress
	 *            The IP address of the unit.
	 */
	public void setIpAddress( String szIpAddress )
	{
		try
		{
			// An address that cannot be normalized throws IllegalArgumentException and leaves the
			// stored address unchanged.
			String normalizedIP = Utils.normalizeIPAddress( szIpAddress );
			super.setIpAddress( normalizedIP );

			Trace.logInfo( "Unit:setIpAddress", "Set IP address to: "
					+ normalizedIP );
		}
		catch ( UnknownHostException uhx )
		{
			throw new IllegalArgumentException(
					"Unable to normalize IP address.", uhx );
		}
	}

	/**
	 * Use this method to find all units managed by this DSView server.
	 * 
	 * @param oDSViewServer
	 *            This DSView server.
	 * @return A <code>List</code> of <code>Unit</code> that are managed by
	 *         this DSView server.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public static List findAllManagedByDSViewServer( DSViewServer oDSViewServer )
		throws SQLException
	{
		return findAllByDSViewServer( oDSViewServer );
	}
	
	/**
     * Finds a Unit by its IP address. If the IP address doesn't 
     * match, then we attempt to look up the IP Address as the hostname
     * of the device.
	 */
    public static Unit findByIpAddressWithDnsLookup(String szIpAddress) throws SQLException
    {
        return findByIpAddressWithDnsLookup(tranz, szIpAddress);
    }

    /**
     * Finds a Unit by its IP address. If the IP address doesn't 
     * match, then we attempt to look up the IP Address as the hostname
     * of the device.
     */
    public static Unit findByIpAddressWithDnsLookup(TransactionManager tzm, String szIpAddress) throws SQLException
    {
        // An exact IP match is tried first. Otherwise the string is resolved and its host name is
        // looked up, unless it equals the input ignoring case. A resolution failure returns null.
        Unit unit = Unit.findByIpAddress(tzm, szIpAddress);
        if (unit == null) {
            try {
                InetAddress iaUnit = InetAddress.getByName(szIpAddress);
                String szHostName = iaUnit.getHostName();
                
                if(!szHostName.equalsIgnoreCase(szIpAddress))
                    unit = Unit.findByIpAddress(tzm, szHostName);
            }
            catch (UnknownHostException uhe) {
                unit = null;
            }
        }
        return unit;
    }


	
	/*
	 * Return if the unit is a scannable target device: the user needs the
	 * scan right (5) and the first action of type 0 must have no URL.
	 */
	public boolean isScanable() throws SQLException {
		try {
			if (!isTargetDevice()) {
				return false;
			}
			User user = User.getThreadUser();
			if( !user.getTargetRights(this).hasRight( 5 ) ) {
				return false;
         }
			List list = ToolAction.getActions(this, 0);
			if( list == null || list.isEmpty() ) {
				return false;
         }                                                    
			if(((ToolAction)list.get(0)).getUrl() != null && ((ToolAction)list.get(0)).getUrl().length() != 0)
			{
				return false;
			}
		} catch (SQLException sqle) {
			return false;
		}
		return true;
	}

	/**
	 * Return number of actions (launch methods) for this Unit. Exclusive launch
	 * methods count as two for this routine - one for RCI, one for native. So a
	 * Unit that supports two launch methods, one exclusive one shared, will
	 * indicate 3 since there are three different possible launch methods
	 */
	public int getNumOfActions() throws SQLException {

		int nNumActions = 0;
		try {
			List list = ToolAction.getActions(this);
			nNumActions = list.size();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				ToolAction tAction = (ToolAction) iter.next();
				if (tAction.isExclusiveSupported()) {
					nNumActions++;
         }
			}
		} catch (SQLException sqle) {
			// ignored
		}
		return nNumActions;
	}
	
	/** 
	 * Finds a Unit by its IP address. This method will normalize the IP
	 * address by calling Utils.normalizeIPAddress() to ensure that the
	 * IP address is valid and properly formatted. 
	 * 
	 * @param szIpAddress The IP address of the unit.
	 * @return The <code>Unit</code> or <code>null</code> if not found.
	 */
	public static Unit findByIpAddress(TransactionManager tzm, String szIpAddress) throws SQLException {

		// A normalization failure is rethrown as an SQLException with the message as its SQL
		// state, so callers see a database error.
		String normalizedIP = null;
		
		try 
		{
			normalizedIP = Utils.normalizeIPAddress(szIpAddress);
		}
		catch (UnknownHostException uhx) {
			throw new SQLException("Unable to normalize IP address.", uhx.getMessage());
		}
				
		Trace.logInfo("Unit:findByIpAddress", "Finding unit by IP address: " + normalizedIP);
		return AbstractUnit.findByIpAddress(tzm, normalizedIP);
	}

	/** 
	 * Finds a Unit by its IP address. This method will normalize the IP
	 * address by calling Utils.normalizeIPAddress() to ensure that the
	 * IP address is valid and properly formatted. 
	 * 
	 * @param szIpAddress The IP address of the unit.
	 * @return The <code>Unit</code> or <code>null</code> if not found.
	 */
	public static Unit findByIpAddress(String szIpAddress) throws SQLException {

		String normalizedIP = null;
		
		try 
		{
			normalizedIP = Utils.normalizeIPAddress(szIpAddress);
		}
		catch (UnknownHostException uhx) {
			throw new SQLException("Unable to normalize IP address.", uhx.getMessage());
		}
		
		Trace.logInfo("Unit:findByIpAddress", "Finding unit by IP address: " + normalizedIP);
		return AbstractUnit.findByIpAddress(normalizedIP);
	}

	/**
	 * Checks to see if this unit is of the specified category.
	 * 
	 * @param nCategory
	 *            The category ID. This is one of the TYPE_* constants in Unit.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public boolean isCategory(int nCategory) throws SQLException
	{
		return findCategory(nCategory);
	}
	
	/**
	 * Checks to see if this unit is of the specified category.
	 * 
	 * @param nCategory
	 *            The category ID. This is one of the TYPE_* constants in Unit.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public boolean isCategory(TransactionManager tzm, int nCategory) throws SQLException
	{
		return findCategory( tzm, nCategory );
	}
	
	/**
	 * @return <code>true</code> if this unit is a controller or an appliance,
	 * <code>false</code> otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isController() throws SQLException {
		return findCategory(TYPE_CONTROLLER) || isAppliance();
	}
	
	/**
	 * @return <code>true</code> if this unit is a controller or an appliance,
	 * <code>false</code> otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isController(TransactionManager tzm) throws SQLException {
		return findCategory(tzm, TYPE_CONTROLLER) || isAppliance(tzm);
	}
	
	/**
	 * @return <code>true</code> if this unit is an appliance, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isAppliance() throws SQLException
	{
		return findCategory( Unit.TYPE_APPLIANCE );
	}

	/**
	 * @return <code>true</code> if this unit is an appliance, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isAppliance(TransactionManager tzm) throws SQLException
	{
		return findCategory( tzm, Unit.TYPE_APPLIANCE );
	}
	
	/**
	 * @return <code>true</code> if this unit is an cascade device, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isCascadeDevice() throws SQLException
	{
		return findCategory(Unit.TYPE_CASCADE_DEVICE);
	}

	/**
	 * @return <code>true</code> if this unit is an cascade device, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isCascadeDevice(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, Unit.TYPE_CASCADE_DEVICE);
	}

	/**
	 * @return <code>true</code> if this unit is a chassis, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isChassis() throws SQLException
	{
		return findCategory(Unit.TYPE_COMPUTER_CHASSIS);
	}

	/**
	 * @return <code>true</code> if this unit is a chassis, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isChassis(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, Unit.TYPE_COMPUTER_CHASSIS);
	}


	/**
	 * @return <code>true</code> if this unit is a computer chassis, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isComputerChassis(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, Unit.TYPE_COMPUTER_CHASSIS);
	}

	/**
	 * @return <code>true</code> if this unit is a computer chassis, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isComputerChassis() throws SQLException
	{
		return findCategory(Unit.TYPE_COMPUTER_CHASSIS);
	}

	/**
	 * @return <code>true</code> if this unit is a computer card, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isComputerCard() throws SQLException
	{
		return findCategory(Unit.TYPE_COMPUTER_CARD);
	}

	/**
	 * @return <code>true</code> if this unit is a computer card, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isComputerCard(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, Unit.TYPE_COMPUTER_CARD);
	}

	
	/**
	 * @return <code>true</code> if this unit is a software unit, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isSoftware() throws SQLException
	{
		return findCategory(Unit.TYPE_SOFTWARE);
	}

	/**
	 * @return <code>true</code> if this unit is a sensor, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isSensor() throws SQLException
	{
		return findCategory(Unit.TYPE_SENSOR);
	}
	
	/**
	 * Check whether a unit is a cascade switch or not. In avocentdatabase.units
	 * table, cascade devices and cascade switches are not distinguished. A 
	 * cascade device is a cascade switch if one of the connections whose 
	 * target side is the device itself is a cascade KVM connection.
	 * 
	 * @return <code>true</code> if this unit is a cascade switch
	 * @throws SQLException
	 */
	public boolean isCascadeSwitch() throws SQLException {
		try {
			return isCascadeSwitch(transaction);
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * A cascade device counts as a cascade switch when any connection targeting it is a cascade
	 * KVM connection.
	 */
	public boolean isCascadeSwitch(TransactionManager tzm) throws SQLException {
		if (isCascadeDevice(tzm)) {
			List listCascadeConn = UnitConnection.findAll(tzm,
					"m_lTargetSideUnitId = ?", new Long(getOid()));
			for (Iterator iter = listCascadeConn.iterator(); iter.hasNext();) {
				UnitConnection uc = (UnitConnection) iter.next();
				if (uc.isCascadeKvmConnection(tzm)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
     * @return <code>true</code> if this unit is a target device, <code>false</code>
     * otherwise.
     *  
     * @exception SQLException is thrown if there is a database error.
     */
    public boolean isTargetDevice() throws SQLException
    {
        return findCategory(Unit.TYPE_TARGET_DEVICE);
    }

	/**
	 * @return <code>true</code> if this unit is a target device, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isTargetDevice(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, Unit.TYPE_TARGET_DEVICE);
	}

	/**
	 * @return <code>true</code> if this unit is a Generic Target Device, <code>false</code>
	 * otherwise.
	 */

	public boolean isGenericTargetDevice()	
	{
		// 27 is the internal id of avctGenericTargetDevice in InternalExternalMapping.
		if (getUnitType()==27)	
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	
	/**
	 * @return <code>true</code> if this unit is an unmanaged unit, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isUnManaged() throws SQLException
	{
		return findCategory(TYPE_UNMANAGED);
	}
	
	/**
	 * @return <code>true</code> if this unit is an unmanaged unit, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isUnManaged(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, TYPE_UNMANAGED);
	}
	
	/**
	 * @return <code>true</code> if this unit is a company, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isCompany() throws SQLException
	{
		return findCategory(TYPE_COMPANY);
	}
	
	/**
	 * @return <code>true</code> if this unit is a company, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isCompany(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, TYPE_COMPANY);
	}
	
	/**
	 * @return <code>true</code> if this unit is a DataCenter, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isDataCenter() throws SQLException
	{
		return findCategory(TYPE_DATA_CENTER);
	}
	
	/**
	 * @return <code>true</code> if this unit is a DataCenter, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isDataCenter(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, TYPE_DATA_CENTER);
	}
	
	/**
	 * @return <code>true</code> if this unit is a rack row, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isRackRow() throws SQLException
	{
		return findCategory(TYPE_RACKROW);
	}
	
	/**
	 * @return <code>true</code> if this unit is a rack row, <code>false</code>
	 * otherwise.
	 *  
	 * @exception SQLException is thrown if there is a database error.
	 */
	public boolean isRackRow(TransactionManager tzm) throws SQLException
	{
		return findCategory(tzm, TYPE_RACKROW);
	}

    /**
     * @return <code>true</code> if this unit is a rack, <code>false</code>
     * otherwise.
     *  
     * @exception SQLException is thrown if there is a database error.
     */
    public boolean isRack() throws SQLException
    {
        return findCategory(TYPE_RACK);
    }
    
    /**
     * @return <code>true</code> if this unit is a rack, <code>false</code>
     * otherwise.
     *  
     * @exception SQLException is thrown if there is a database error.
     */
    public boolean isRack(TransactionManager tzm) throws SQLException
    {
        return findCategory(tzm, TYPE_RACK);
    }

    /**
     * @return <code>true</code> if this unit is a PDU, <code>false</code>
     * otherwise.
     *  
     * @exception SQLException is thrown if there is a database error.
     */
    public boolean isPdu() throws SQLException
    {
        return findCategory(TYPE_PDU);
    }
    
    /**
     * @return <code>true</code> if this unit is a PDU, <code>false</code>
     * otherwise.
     *  
     * @exception SQLException is thrown if there is a database error.
     */
    public boolean isPdu(TransactionManager tzm) throws SQLException
    {
        return findCategory(tzm, TYPE_PDU);
    }

    /**
	 * This function/operation will fill in null fields in this Unit with
	 * property values from the source Unit. No modifications are made to the
	 * source Unit.
	 * 
	 * @param fromUnit
	 *            the source Unit.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public void mergeProperties(TransactionManager tzm, Unit fromUnit) throws SQLException
{
		// Empty strings and -1 ids count as unset and are overwritten by the source's value, even
		// when that value is also empty.
		if (getAcctInfo() == null || getAcctInfo().length() == 0 )
		{
			setAcctInfo(fromUnit.getAcctInfo());
		}
		if (getAssetTagNumber() == null || getAssetTagNumber().length() == 0 )
		{
			setAssetTagNumber(fromUnit.getAssetTagNumber());
		}
		if (getBrowserUrl() == null || getBrowserUrl().length() == 0 )
		{
			setBrowserUrl(fromUnit.getBrowserUrl());
		}
		if (getCustom0() == null || getCustom0().length() == 0)
		{
			setCustom0(fromUnit.getCustom0());
		}
		if (getCustom1() == null || getCustom1().length() == 0)
		{
			setCustom1(fromUnit.getCustom1());
		}
		if (getCustom2() == null || getCustom2().length() == 0) 
		{
			setCustom2(fromUnit.getCustom2());
		}
		if (getDeptId() == -1)
		{
			setDeptId(fromUnit.getDeptId());
		}
		if (getDescription() == null || getDescription().length() == 0)
		{
			setDescription(fromUnit.getDescription());
		}
		if (getDomainId() == -1)
		{
			setDomainId(fromUnit.getDomainId());
		}
		if (getFirstContactName() == null || getFirstContactName().length() == 0)
		{
			setFirstContactName(fromUnit.getFirstContactName());
		}
		if (getFirstContactPhone() == null || getFirstContactPhone().length() == 0)
		{
			setFirstContactPhone(fromUnit.getFirstContactPhone());
		}
		if (getIcon() == -1)
		{
			setIcon(fromUnit.getIcon());
		}
		if (getIpAddress() == null || getIpAddress().length() == 0)
		{
			// Goes through the normalizing setIpAddress, so an address the source holds that
			// cannot be normalized throws IllegalArgumentException.
			setIpAddress(fromUnit.getIpAddress());
		}
		if (getLocId() == -1)
		{
			setLocId(fromUnit.getLocId());
		}
		if (getModelNumber() == null || getModelNumber().length() == 0)
		{
			setModelNumber(fromUnit.getModelNumber());
		}
		if (getNotes() == null || getNotes().length() == 0)
		{
			setNotes(fromUnit.getNotes());
		}
		if (getPartNumber() == null || getPartNumber().length() == 0 )
		{
			setPartNumber(fromUnit.getPartNumber()); 
		}
		if (getSecondContactName() == null || getSecondContactName().length() == 0)
		{
			setSecondContactName(fromUnit.getSecondContactName());
		}
		if (getSecondContactPhone() == null || getSecondContactPhone().length() == 0)
		{
			setSecondContactPhone(fromUnit.getSecondContactPhone());
		}
		if (getSerialNumber() == null || getSerialNumber().length() == 0)
		{
			setSerialNumber(fromUnit.getSerialNumber());
		}
		if (getSiteId() == -1)
		{
			setSiteId(fromUnit.getSiteId());
		}
		if (getTelnetPort() == -1)
		{
			setTelnetPort(fromUnit.getTelnetPort());
		}
	}
	
	/**
	 * This function/operation will fill in IP address with
	 * property values from the source Unit. No modifications are made to the
	 * source Unit except for the IP address.
	 * 
	 * @param fromUnit
	 *            the source Unit.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	public void mergeIpAddress(TransactionManager tzm, Unit fromUnit) throws SQLException {
		if ((getIpAddress() == null || getIpAddress().length() == 0) && fromUnit.getIpAddress()!=null) {
			setIpAddress(fromUnit.getIpAddress());
			}
		}
	
	/**
	 * This function/operation will fill in missing add-on NMM settings in this
	 * Unit with property values from the source Unit. No modifications are
	 * made to from Unit.
	 * 
	 * @param fromUnit
	 *            the source Unit.
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	
	public void mergeExtendedProperties(TransactionManager tzm, Unit fromUnit)
		throws SQLException
	{
		// Missing keys are copied from the source's addOnNmm settings. Existing values in this
		// unit are never overwritten. If this unit has no addOnNmm settings at all, the source's
		// settings object itself is appended to the list and no save is made here.
		List listSettings = getSettings(tzm);
		List listFromUnitSettings = fromUnit.getSettings(tzm);
		
		Settings fromUnitAddOnSettings = getAddOnNmmUnitSettings(listFromUnitSettings);
		if(fromUnitAddOnSettings != null){
			Settings addOnSettings = getAddOnNmmUnitSettings(listSettings);
			if(addOnSettings == null){
				listSettings.add(fromUnitAddOnSettings);
			}else{
				Properties prop = fromUnitAddOnSettings.getProperties();
				Enumeration eProps = prop.keys();
				while(eProps.hasMoreElements()){
					String szKey = (String)eProps.nextElement();
					String szValue = prop.getProperty(szKey);
					if(addOnSettings.getProperty(szKey) == null){
						addOnSettings.setProperty(szKey, szValue);
					}
				}								
				// Saves whenever the source has any properties, even if all keys already existed.
				if(prop.size() > 0){
					addOnSettings.save(tzm);
				}
			}
		}
	}
	
	private Settings getAddOnNmmUnitSettings(List listSettings)
	{
		for ( Iterator iter = listSettings.iterator(); iter.hasNext(); ) {
			
			Settings setting = (Settings) iter.next();
			String szName = setting.getName();
			if (szName.equals("addOnNmm")) {
				return setting;
			}
		}
		return null;
	}
	
	/**
	 * Returns null when no NMMs exist for the unit type, otherwise the union of rights across all
	 * NMMs with a Rights feature. A target device whose NMM reports no rights falls back to the
	 * rights of generic type 27.
	 */
	public Set getSupportedRights()
	{
		Nmm[] nmms = getNmms();
		
		if (nmms == null) {
			return null;
		}
		
		Set setRights = new HashSet();
		for (int i = 0; i < nmms.length; i++) {
			RightsFeatureInterface rfi = ((RightsFeatureInterface)nmms[i].getFeatureInterface("Rights"));
			if (rfi != null) {
				try {
					int nUnitType = getUnitType();
					Set currRights = rfi.getSupportedRights(nUnitType);
					
					if (currRights.isEmpty() && (isGenericTargetDevice() || isTargetDevice())){
						currRights = getRightsForGenericTd();
					}
					
					setRights.addAll(currRights);
				} catch( SQLException sqle ) {
					// ignored
                }
			}
		}
		
		return setRights;	
	}

	/**
	 * False when there are no NMMs. For target devices with an empty rights set, rights of type 27
	 * are checked before the unit's own NMM.
	 */
	public boolean isRightValid(int nRight)
	{
		Nmm[] nmms = getNmms();
		
		if (nmms == null) {
			return false;
        }
		
		for (int i = 0; i < nmms.length; i++) {
			RightsFeatureInterface rfi = ((RightsFeatureInterface)nmms[i].getFeatureInterface("Rights"));
			if (rfi != null) {
				try {
					int nUnitType = getUnitType();
					Set supportedRights = rfi.getSupportedRights(nUnitType);
					
					if (supportedRights.isEmpty() && (isGenericTargetDevice() || isTargetDevice())){
						if (isRightSupportedByGenericTd(nRight)) {
							return true;
						}
					}
					
					if (rfi.isRightSupported(nRight,nUnitType)) {
						return true;
					}
				} catch( SQLException sqle ) {
					// ignored
                }
			}
		}
		
		return false;		
	}
	
	private Set getRightsForGenericTd()
	{
		Set setRights = new HashSet();
		Nmm nmm = getNmm(27);
		if (nmm != null) {
			RightsFeatureInterface rfi = ((RightsFeatureInterface)nmm.getFeatureInterface("Rights"));
			if (rfi != null) {
				setRights = rfi.getSupportedRights(27);
			}
		}
		
		return setRights;
	}
	
	private boolean isRightSupportedByGenericTd( int nRight )
	{
		boolean bIsSupported = false;
		Nmm nmm = getNmm(27);
		if (nmm != null) {
			RightsFeatureInterface rfi = ((RightsFeatureInterface)nmm.getFeatureInterface("Rights"));
			if (rfi != null) {
				bIsSupported = rfi.isRightSupported(nRight,27);
			}
		}
		
		return bIsSupported;
	}
	
	/**
	 * Returns -1 if the unit does not support KVM profiles. Otherwise returns
	 * the unit's KVM profile id, falling back to the default profile when
	 * none is set.
	 */

	public long getKvmProfileId() {

		// Returns -1 without consulting the stored id when the unit helper reports no KVM profile
		// support.
		if (!UnitHelper.isKvmProfileSupported(this)) {
			return -1; // no KVM profile for this unit
        }

		long lKvmProfileId = super.getKvmProfileId();

		// A stored -1 means no profile is set. The default profile's oid is used instead; if there
		// is no default or the lookup fails, -1 is kept.
		if (lKvmProfileId == -1) {
			try {
				KVMProfile defProfile = KVMProfile.getDefaultProfileA();
				if(defProfile != null)
					lKvmProfileId = defProfile.getOid();
			} catch (SQLException sqle) {
				// ignored
            }
		}
		return lKvmProfileId;

	}
	
	/**
	 * Version of getKvmProfile that uses specified transaction
	 * to get the Kvm Profile.
	 * @param tzm the transaction to use to get the KVM Profile
	 * @return the KVM Profile
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	@Override
	public KVMProfile getKvmProfile(TransactionManager tzm) throws SQLException {
		return KVMProfile.find(tzm, getKvmProfileId());
	}
	
	/**
	 * 
	 * Use default find query to get the Kvm Profile.
	 * @return the KVM Profile
	 * @exception SQLException
	 *                is thrown if there is a database error.
	 */
	@Override
	public KVMProfile getKvmProfile() throws SQLException {
		return KVMProfile.find(getKvmProfileId());
	}
	

	@Override
	public boolean isInheritenceAllowed() throws SQLException {
		return true;
	}
	
	/**
	 * Load from the existing DB the set of system defined unit types. 
	 * 
	 * @exception SQLException is thrown if there is a database error.
	 */
	public static void loadDSViewTypes(TransactionManager tzm) throws SQLException 
	{
		// Registers every entry of InternalExternalMapping as a type definition with owner 0, then
		// registers the categories. Array order does not matter; the internal ids are not
		// sequential.
		Trace.logInfo("Unit:loadDSViewTypes", "Loading system defined unit types");
		
		int nTypesLoaded = 0;
		
		for( int i = 0; i < InternalExternalMapping.length; i++ ) {

			int nInternal = ( (Integer)InternalExternalMapping[i][0] ).intValue();
			String szExternal = ( String )InternalExternalMapping[i][1];

			TypeMapping typeMapping = TypeMapping.loadInternalTypeDefinition( tzm, TypeMapping.UNIT_TYPE, szExternal, nInternal );
			
			// A new TypeOwner comes from the inject service for each mapping, so each add persists
			// a separate record.
			TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
			typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
			typeOwner.setType(typeMapping);
			typeOwner.add(tzm);
			nTypesLoaded++;
			
		}
		
		Trace.logInfo("Unit:loadDSViewTypes", "Loading " +  nTypesLoaded + " new types");
		
		loadUnitCategoryTypes(tzm);	
	}

	public static void loadUnitCategoryTypes(TransactionManager tzm) throws SQLException
	{
		Trace.logInfo("Unit:loadUnitCategoryTypes", "Loading system defined unit category types");
		
		int nTypesLoaded = 0;
		
		Iterator iter = catMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry)iter.next();
			int nInternal = ( (Integer)me.getKey() ).intValue();
			String szExternal = ( String)me.getValue();

			// Category types are registered under 12, while unit types use 0 in loadDSViewTypes.
			// Both are given owner type 0.
			TypeMapping typeMapping = TypeMapping.loadInternalTypeDefinition( tzm, TypeMapping.UNIT_CATEGORY, szExternal, nInternal );
			
			TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
			typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
			typeOwner.setType(typeMapping);
			typeOwner.add(tzm);
			nTypesLoaded++;
		}
		
		Trace.logInfo("Unit:loadUnitCategoryTypes", "Loading " +  nTypesLoaded + " new types");		
	}
	
	
	
	/**
	 * Both overloads replace m_categoryList on every call, so every findCategory or is* check
	 * queries through UnitCategoryMappings again.
	 */
	public List getCategories() throws SQLException
	{
		try {
			m_categoryList = getCategories(transaction);
		} catch (Throwable e) {
			throw e;
		}
		return m_categoryList;
	}
	
	public List getCategories(TransactionManager tzm) throws SQLException
	{
		m_categoryList = UnitCategoryMappings.findAllByUnit(tzm, this);
		return m_categoryList;
	}

	public List getCategoriesFromDB(TransactionManager tzm) throws SQLException
	{
		return UnitCategoryMappings.findAllByUnitFromDB(tzm, this);
	}
	
	

	/**
	 * True if any category mapping of this unit has the given id. An empty mapping list gives
	 * false.
	 */
	public boolean findCategory( int lCategory ) throws SQLException
	{
		List list = getCategories();
		int nIdx =  0;
		for( Iterator iter = list.iterator(); iter.hasNext(); ) {

			UnitCategoryMappings uc = ( UnitCategoryMappings)iter.next();
			if (lCategory == uc.getCategoryId()) {
				return true;
			}
			nIdx++;
		}
		return false;
	}

	
	public boolean findCategory( TransactionManager tzm, int lCategory ) throws SQLException
	{
		List list = getCategories(tzm);
		int nIdx =  0;
		for( Iterator iter = list.iterator(); iter.hasNext(); ) {

			UnitCategoryMappings uc = ( UnitCategoryMappings)iter.next();
			if (lCategory == uc.getCategoryId()) {
				return true;
			}
			nIdx++;
		}
		return false;
	}
	
	public int deleteCategories(TransactionManager tzm) throws SQLException
	{
		int nDeleted = UnitCategoryMappings.deleteAllByUnit(tzm, this);
		// Clears the cached list; the next getCategories call reloads it from the mappings.
		m_categoryList = Collections.EMPTY_LIST;
		return nDeleted;
	}
	
	public int deleteCategory( TransactionManager tzm, int nCategory ) throws SQLException
	{
		int nDeleted = UnitCategoryMappings.deleteAllByUnitAndCategory( tzm, this, nCategory );
		m_categoryList = Collections.EMPTY_LIST;
		return nDeleted;
	}

	/**
	 * Each element must be an Integer category id. Ids already mapped to this unit are skipped, so
	 * duplicates in the list or in storage add nothing.
	 */
	public void addCategories(TransactionManager tzm, List categoriesList) throws SQLException
	{
		for( Iterator iter = categoriesList.iterator(); iter.hasNext(); ) {

			Integer nCategory = (Integer)iter.next();
			UnitCategoryMappings uc = UnitCategoryMappings.findByUnitAndCategory(tzm, this, nCategory.intValue() );
			if( uc != null ) continue;
			uc = GlobalInjectService.getService(UnitCategoryMappings.class);
			uc.setUnitId( getOid() );
			uc.setCategoryId( nCategory.intValue() );
			uc.saveRecord(tzm);
		}
		m_categoryList = Collections.EMPTY_LIST;
	}
	
	
	public void addCategory( TransactionManager tzm, int nCategory ) throws SQLException
	{
		UnitCategoryMappings uc = UnitCategoryMappings.findByUnitAndCategory( tzm, this, nCategory );
		if( uc != null ) return;

		uc = GlobalInjectService.getService(UnitCategoryMappings.class);
		uc.setUnitId( getOid() );
		uc.setCategoryId( nCategory );
		uc.saveRecord(tzm);
		m_categoryList = Collections.EMPTY_LIST;
	}
	
	/**
	 * Returns a fresh list of the external category names, in HashMap iteration order.
	 */
	public static List<String> fetchAllCategories() {
		return new ArrayList(catMap.values());
	}
	
	/**
	 * True only if the unit has exactly one category and that category is cascade device.
	 */
	public boolean isOnlyCascade() throws SQLException
	{
		List list = getCategories();
		int nIdx =  0;
		if (list.size() == 1 && findCategory(TYPE_CASCADE_DEVICE)) {
			return true;
		}
		return false;
	}
	
	public boolean isOnlyCascade( TransactionManager tzm ) throws SQLException
	{
		List list = getCategories(tzm);
		int nIdx =  0;
		if (list.size() == 1 && findCategory(tzm, Unit.TYPE_CASCADE_DEVICE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first mapping's category id, or -1 when the unit has no categories or the lookup
	 * fails.
	 */
	public int getUnitDefaultCategoryId() {
		int nCategoryId = -1;
		try {
			List categoryList = getCategories();
			
			if (categoryList.size() > 0) {
				nCategoryId = ((UnitCategoryMappings)categoryList.get(0)).getCategoryId();
			}
		} catch (SQLException sqle) {
			Trace.logError("Unit",sqle.getMessage());
		}
		
		return nCategoryId;
	}
	
	/**
	 * Wraps save(tzm) in its own transaction. Any SQLException marks it rollback-only before end()
	 * runs.
	 */
	public void save() throws SQLException
	{

		try {
			transaction.begin();
			save( transaction );
		}
		catch (SQLException ex)
		{
			transaction.setRollbackOnly();
			throw ex;
		}
		finally
		{
			transaction.end();
		}
	}
	
	/**
	 * Except for the generic target device (unit type 27), the type string must parse as an int
	 * equal to the unit type. Otherwise the save is refused with an SQLException before anything
	 * is written.
	 */
	public void save( TransactionManager tzm ) throws SQLException
	{
		//check if unit type/type pair for Generic Target Device
		if (!isGenericTargetDevice() ) {
			int nType = -1;
			try {
				nType = Integer.parseInt(getType()); 
			}catch(NumberFormatException nfe){
				Trace.logError("Unit:save", "Type is not an int", nfe);
				throw new SQLException("Type is not an int " + nfe.getMessage());
			}

			if (nType != getUnitType()) {
				throw new SQLException(" Unit is not a Generic Target Device: the UNIT_TYPE column must be in INT format and match the value of the TYPE column.");
			}
		}
		super.save(tzm);
	}
	
	/**
	 * Keeps type and unit type in step for every unit except the generic target device, whose type
	 * string is free text.
	 */
	public void setUnitType(int nUnitType) 
	{
		super.setUnitType(nUnitType);
		
		// also set type
		if (!isGenericTargetDevice()){
			// The check runs after the unit type is set, so switching to 27 leaves the type
			// untouched and switching away from 27 overwrites it.
			super.setType( Integer.toString( nUnitType ) );
		}
		
	}
	
	/**
	 * For non-generic units a type string that is not numeric makes Integer.parseInt throw
	 * NumberFormatException. The super value has already been set by then.
	 */
	public void setType(String szType)
	{
		super.setType(szType);
		
		// also set unit type
		if (!isGenericTargetDevice()){
			super.setUnitType(Integer.parseInt(szType));
		}
	}

	/**
	 * Creates a new mapping for this unit for each group id given. Null or empty lists do nothing,
	 * and existing mappings are not checked.
	 */
	public void setUnitGroupMappings( TransactionManager tzm,
			List<UnitGroupMapping> unitGroupMappingList) throws SQLException {
		if (unitGroupMappingList == null || unitGroupMappingList.isEmpty()) {
			return;
		}
		for (UnitGroupMapping unitGroupMapping : unitGroupMappingList) {
			UnitGroupMapping newUnitGrpMapping = GlobalInjectService.getService(UnitGroupMapping.class);
			newUnitGrpMapping.setUnitGroupId(unitGroupMapping.getUnitGroupId());
			newUnitGrpMapping.setUnitId(getOid());
			try {
				newUnitGrpMapping.save(tzm);
			} catch (SQLException e) {
				throw e;
			}
		}
	}
	
	
	// This method returns if this is Alvibex Unit or not.
	public boolean isAlvibexMPX() throws SQLException{
		int unitType = -1;
		try {
				unitType = Integer.parseInt(getType()); 
			}catch(NumberFormatException nfe){
		}
		TypeMapping tmu=TypeMapping.findTypebyInternalValue(TypeMapping.UNIT_TYPE,unitType);
		//return false if the unit type not found in type mapping
		if(tmu==null){
			return false;
		}
		String unitTypeName = tmu.getExternalValue();
		if("alvibexMPX".equalsIgnoreCase(unitTypeName)){
			return true;
		}
		return false;
	}
	
	
	public static int countUnconnectedTD() throws SQLException 
	{
		EntityManager em = tranz.getEntityManager();
		 
		// The first count covers target-device names that match any of the naming patterns,
		// regardless of type. Both queries use the PostgreSQL ~* / !~* case-insensitive regex
		// operators.
		Query query = em.createNativeQuery("select count(*) from (select distinct a.name from avocentdatabase.units a,avocentdatabase.unit_category_mappings b where a.oid=b.unit_id and Category_Id=?) a where (name ~* '^((PM|ACS|DSR).*[ -]{1,3}|)([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})P([0-9]{1,2})($|_[0-9]{1,2}_[0-9]{1,2}$|_[0-9]{1,2}[ -]{1,3}P[0-9]{1,2}$|-.*[ -]{1,3}P[0-9]{1,2}$)' or name ~* '^([0-9a-zA-Z]+-[0-9a-zA-Z]+|[0-9a-zA-Z]+)[ -]{1,3}P[0-9]{1,2}$' or name ~* '^([0-9a-zA-Z]+)-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-(([0-9a-fA-F]{2})[ -]{0,3}([Pp][0-9]{1,2})$|p-([0-9]{1,2})$|P[0-9]{1,2}$)' or name ~* '^[0-9a-zA-Z]{6}-[0-9a-zA-Z]{6}$')");
		query.setParameter(1, Unit.TYPE_TARGET_DEVICE);
        // count(*) returns a single row; its numeric type depends on the driver, so the value is
        // read through toString() and parsed.
        int n = Integer.parseInt(query.getResultList().get(0).toString());
        
        // The second count adds target devices whose names match none of the patterns but whose
        // type is TYPE_UNMANAGED ("100"). Distinct name,type pairs are counted here, whereas the
        // first query counts distinct names only.
        Query query2 = em.createNativeQuery("select count(*) from (select distinct a.name,a.type from avocentdatabase.units a,avocentdatabase.unit_category_mappings b where a.oid=b.unit_id and Category_Id=?) a where (name !~* '^((PM|ACS|DSR).*[ -]{1,3}|)([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})P([0-9]{1,2})($|_[0-9]{1,2}_[0-9]{1,2}$|_[0-9]{1,2}[ -]{1,3}P[0-9]{1,2}$|-.*[ -]{1,3}P[0-9]{1,2}$)' and name !~* '^([0-9a-zA-Z]+-[0-9a-zA-Z]+|[0-9a-zA-Z]+)[ -]{1,3}P[0-9]{1,2}$' and name !~* '^([0-9a-zA-Z]+)-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-(([0-9a-fA-F]{2})[ -]{0,3}([Pp][0-9]{1,2})$|p-([0-9]{1,2})$|P[0-9]{1,2}$)' and name !~* '^[0-9a-zA-Z]{6}-[0-9a-zA-Z]{6}$') and type=?");
        query2.setParameter(1, Unit.TYPE_TARGET_DEVICE);
        query2.setParameter(2, String.valueOf(Unit.TYPE_UNMANAGED));
        int n2 = Integer.parseInt(query2.getResultList().get(0).toString());
        
        return n+n2;
	}
	/**
	 * A null or empty type selects rows whose type is null instead of binding a parameter. In that
	 * case only parameter 1 is set.
	 */
	public static int countUnconnectedTDByType(String type){
		String szWhere = "type=?";
		if(type == null || type.length() == 0) {
			 szWhere = "type is null";
		 }
		EntityManager em = tranz.getEntityManager();
		
		Query query = em.createNativeQuery("select count(*) from (select distinct a.name,a.type from avocentdatabase.units a,avocentdatabase.unit_category_mappings b where a.oid=b.unit_id and Category_Id=?) a where (name ~* '^((PM|ACS|DSR).*[ -]{1,3}|)([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})P([0-9]{1,2})($|_[0-9]{1,2}_[0-9]{1,2}$|_[0-9]{1,2}[ -]{1,3}P[0-9]{1,2}$|-.*[ -]{1,3}P[0-9]{1,2}$)' or name ~* '^([0-9a-zA-Z]+-[0-9a-zA-Z]+|[0-9a-zA-Z]+)[ -]{1,3}P[0-9]{1,2}$' or name ~* '^([0-9a-zA-Z]+)-([0-9a-fA-F]{2})-([0-9a-fA-F]{2})-(([0-9a-fA-F]{2})[ -]{0,3}([Pp][0-9]{1,2})$|p-([0-9]{1,2})$|P[0-9]{1,2}$)' or name ~* '^[0-9a-zA-Z]{6}-[0-9a-zA-Z]{6}$') and "+szWhere);
        query.setParameter(1, Unit.TYPE_TARGET_DEVICE);
        if(type != null && type.length() != 0)
        	query.setParameter(2,type);
        return Integer.parseInt(query.getResultList().get(0).toString());
	}
	public static List findAllWithoutCache( TransactionManager tran,
            String szWhere, Object oVars, Filter filter ) throws SQLException
    {
        ArrayList al = new ArrayList();
        Connection cConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ResultSet tmpRs = null;
        Unit obj = null;
        boolean incremantalSelect = false;


        EntityManager em = null;
        Session ss = null;
        try
        {
        	// szWhere is appended to the SQL text as it stands; only the values in oVars are bound
        	// as parameters.
        	cConn = BaseConfiguerMapping.getConnection();

            if( szWhere == null || szWhere.trim().length() == 0 ) {
                ps = cConn.prepareStatement( "SELECT timestamp, oid, domain_id, name, unit_type, type, icon, DSView_server_id, site_id, dept_id, loc_id, migration_status, browser_url, ip_address, telnet_port, acct_info, description, first_contact_name, first_contact_phone, second_contact_name, second_contact_phone, part_number, serial_number, model_number, asset_tag_number, custom_0, custom_1, custom_2, notes, kvm_profile_id, accessible_by_mobile_device, custom_3, custom_4, custom_5, custom_6, custom_7, custom_8, custom_9 FROM avocentdatabase.Units");
            }
            else {
                ps = cConn.prepareStatement( "SELECT timestamp, oid, domain_id, name, unit_type, type, icon, DSView_server_id, site_id, dept_id, loc_id, migration_status, browser_url, ip_address, telnet_port, acct_info, description, first_contact_name, first_contact_phone, second_contact_name, second_contact_phone, part_number, serial_number, model_number, asset_tag_number, custom_0, custom_1, custom_2, notes, kvm_profile_id, accessible_by_mobile_device, custom_3, custom_4, custom_5, custom_6, custom_7, custom_8, custom_9 FROM avocentdatabase.Units WHERE " + szWhere );

            }
            bindVars( ps, oVars );

            if(incremantalSelect == true) {
                ps.setMaxRows(100); 
            }
            // Runs the query once unless incremantalSelect is true, which it never is here, so
            // setMaxRows(100) and the outer repeat stay inactive. tmpRs keeps the row already
            // advanced by the first rs.next() so the inner loop reads that row before calling
            // next() again.
            do {
	            rs = ps.executeQuery();
	            if( !rs.next() ) {
	            	break; }
	            tmpRs = rs; 
	            while( true ) {

	            	if(tmpRs == null) {
	            		if(rs.next() == false) {
	                        break;
	                    };
	                }
	                else {
	                    rs = tmpRs;
	                    tmpRs=null;
	                }
					
	                obj = new Unit();
	                generateBean( obj, rs );

					if( filter == null ) {
						al.add( obj );
						obj = null;
						continue;
					}
					// Filter results: 2 skips the row, 3 stops without adding it, 1 adds it and
					// stops, 0 adds it and continues. Any other value drops the row and keeps
					// reading.
					int nFilter = filter.filter( obj );
					// 2: skip this object, 3: stop, 1: include and stop, 0: include and continue
					if( nFilter == 2 ) {
						continue;
					}
					if( nFilter == 3 ) {
						break;
					}
					if( nFilter == 1 ) {
						al.add( obj );
						break;
					}
					if( nFilter == 0 ) {
						al.add( obj );
						obj = null;
					}
                }
            } while(incremantalSelect == true);

        }
        catch(Exception ee ){
         ee.printStackTrace();	
         if (ee instanceof SQLException) {
             throw (SQLException) ee;
         }
         throw new SQLException(ee.getMessage(), ee);
        }
        finally
        {
            // Releases the connection, statement and result set on every path, including after an
            // exception.
            BaseConfiguerMapping.releaseConnection(cConn, ps, rs );

        }
        return al;
    }
	
	/**
	 * Column positions follow the SELECT list in findAllWithoutCache; column 1 (timestamp) is not
	 * read. Adding or reordering a column there requires shifting every index here.
	 */
	private static void generateBean( AbstractUnit objBean, ResultSet rs ) throws SQLException
	{		
		objBean.setOid(rs.getLong(2));
		objBean.setDomainId(rs.getLong(3));
		objBean.setName(rs.getString(4));
		objBean.setUnitType(rs.getInt(5));
		objBean.setType(rs.getString(6));
		objBean.setIcon(rs.getInt(7));
		objBean.setDSViewServerId(rs.getLong(8));
		objBean.setSiteId(rs.getLong(9));
		objBean.setDeptId(rs.getLong(10));
		objBean.setLocId(rs.getLong(11));
		objBean.setMigrationStatus(rs.getInt(12));
		objBean.setBrowserUrl(rs.getString(13));
		objBean.setIpAddress(rs.getString(14));
		objBean.setTelnetPort(rs.getInt(15));
		objBean.setAcctInfo(rs.getString(16));
		objBean.setDescription(rs.getString(17));
		objBean.setFirstContactName(rs.getString(18));
		objBean.setFirstContactPhone(rs.getString(19));
		objBean.setSecondContactName(rs.getString(20));
		objBean.setSecondContactPhone(rs.getString(21));
		objBean.setPartNumber(rs.getString(22));
		objBean.setSerialNumber(rs.getString(23));
		objBean.setModelNumber(rs.getString(24));
		objBean.setAssetTagNumber(rs.getString(25));
		objBean.setCustom0(rs.getString(26));
		objBean.setCustom1(rs.getString(27));
		objBean.setCustom2(rs.getString(28));
		objBean.setNotes(rs.getString(29));
		objBean.setKvmProfileId(rs.getLong(30));
		// A stored byte of 0 means true and any other value means false, matching BYTE_TRUE = 0 in
		// bindVars.
		objBean.setAccessibleByMobileDevice(rs.getByte(31)==0?true:false);
		objBean.setCustom3(rs.getString(32));
		objBean.setCustom4(rs.getString(33));
		objBean.setCustom5(rs.getString(34));
		objBean.setCustom6(rs.getString(35));
		objBean.setCustom7(rs.getString(36));
		objBean.setCustom8(rs.getString(37));
		objBean.setCustom9(rs.getString(38));
		
	}
	
    /**
     * Booleans are stored as bytes with 0 as true and -1 as false. This is the reverse of the
     * usual convention, and generateBean reads them back the same way.
     */
    private static final byte BYTE_TRUE=0;
    private static final byte BYTE_FALSE=(byte)-1;

    /**
     * A single object is bound as parameter 1; an Object[] binds element i to parameter i+1. For
     * example, {Long 5, "x"} gives setLong(1, 5) and setString(2, "x"). A null element is bound as
     * a VARCHAR null, a Date as epoch milliseconds, and a DbBean as its oid.
     */
    private static void bindVars( PreparedStatement ps, Object oVars ) throws SQLException
    {
        if( oVars == null ) return;
        Object aoVars[];
        if( oVars instanceof Object[] ) {
            aoVars = (Object[])oVars;
        }
        else {
            aoVars = new Object[] { oVars };
        }
        for( int nIdx = 0; nIdx < aoVars.length; nIdx++ ) {

            Object object = aoVars[nIdx];
            if (object == null) {
                ps.setNull(nIdx+1, Types.VARCHAR);
            } else if (object instanceof Long) {
                ps.setLong(nIdx+1, ((Long)object).longValue());
            } else if (object instanceof Integer) {
                ps.setInt(nIdx+1, ((Integer)object).intValue());
            } else if (object instanceof Float) {
                ps.setFloat(nIdx+1, ((Float)object).floatValue());
            } else if (object instanceof Double) {
                ps.setDouble(nIdx+1, ((Double)object).doubleValue());
            } else if (object instanceof Byte) {
                ps.setByte(nIdx+1, ((Byte)object).byteValue());
            } else if (object instanceof Short) {
                ps.setShort(nIdx+1, ((Short)object).shortValue());
            } else if (object instanceof Boolean) {
                ps.setByte(nIdx + 1, (Boolean) object ? BYTE_TRUE : BYTE_FALSE);
            } else if (object instanceof BigDecimal) {
                ps.setBigDecimal(nIdx + 1, (BigDecimal) object);
            } else if (object instanceof byte[]) {
                ps.setBytes(nIdx + 1, (byte[]) object);
            }else if (object instanceof Date) {
                ps.setLong(nIdx + 1, ((Date) object).getTime());
            } else if (object instanceof DbBean) {
                ps.setLong(nIdx + 1, ((DbBean) object).getOid());
            } else {
                ps.setString(nIdx+1, object.toString());
            }
        }
    }
	


}
