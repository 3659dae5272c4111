/*
 * Stores a named settings record whose key/value pairs live as serialized java.util.Properties
 * bytes in propertiesData. A transient Properties object is parsed from those bytes on first
 * access. It is written back to them by setProperty, by save and on every read of
 * getPropertiesData, while setPropertiesData drops it so that new bytes are parsed again. Lookups
 * by owner id try the owner foreign-key cache first and run a query when it misses or caching is
 * off. findWithoutCache skips that layer: it runs a JDBC select whose parameters bindVars binds
 * and whose rows generateBean maps.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DbBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Transient;

import org.hibernate.Session;

@Entity
@DiscriminatorValue("Settings")
public class Settings extends AbstractSettings
{
	// ************************************************************************
	// Public Constants
	// ************************************************************************

	public static final String ID_VIOLATION_INFO = "ViolationInfo";
	public static final String ID_AUDIT_EVENTS_ENABLED = "AuditEnabled";
	public static final String ID_AUDIT_RETENTION = "AuditRetention";
	public static final String ID_SYSTEM_SERVER = "SystemServer";
	public static final String ID_LEGAL_DISCLAIMER = "LegalDisclaimer";
	public static final String ID_TRAP_DESTINATIONS = "TrapDestinations";
	public static final String ID_TRAP_GENERATION = "TrapGeneration";
	public static final String ID_UNIT_STATUS_SERVICE = "UnitStatusSvc"; // Unit status service
	public static final String ID_DSVIEW2X_MIGRATION = "DSView2xMig"; // DSView2.x migration settings
	public static final String RECENTLY_ACCESSED_UNITS = "RecentUnits"; // Recently accessed units settings
	public static final String ID_SSH_KEYS = "SSHKeys";
	public static final String ID_AUTO_NAME_PUSH = "AutoNamePush";
	public static final String ID_AUTO_NAME_PULL = "AutoNamePull";
	public static final String ID_AUTO_TOPOLOGY_UPDATE = "AutoTopology";
	public static final String ID_AUTO_DISCOVERY = "AutoDiscovery";
	public static final String ID_ADD_UNIT_WIZARD = "AddUnitWizard";
	public static final String ID_RESYNC_WIZARD = "ResyncWizard";
	public static final String ID_DEMO_LICENSE = "DemoLicense";
	public static final String ID_DEMO_LICENSE_AUDITOR = "DemoLicenseAuditor";
	public static final String ID_DEMO_LICENSE_AVR_4 = "DemoLicenseAvr4";
	public static final String ID_DEMO_LICENSE_AVR_8 = "DemoLicenseAvr8";
	public static final String ID_DEMO_LICENSE_AVR_16 = "DemoLicenseAvr16";
	public static final String ID_DEMO_LICENSE_AVR_32 = "DemoLicenseAvr32";
	public static final String ID_DEMO_LICENSE_CISCO_MERGEPOINT = "DemoLicenseCiscoMergepoint";
	public static final String ID_DEMO_LICENSE_PMD = "DemoLicensePmd";
	public static final String ID_DEMO_LICENSE_NMM_ADDON = "DemoLicenseNmmAddOn";
	public static final String ID_DEMO_LICENSE_WEBSERVICES = "DemoLicenseWebservices";
	public static final String ID_DEMO_LICENSE_DOMAINS = "DemoLicenseDomains";
	public static final String ID_ADD_ON_NMM = "addOnNmm";
	public static final String ID_UNITSTATUS_DASHBOARD = "StatusBillboard";
	public static final String ID_TARGET_DEVICE_NAMING = "TargetDeviceNaming";

	// ************************************************************************
	// Private Variables
	// ************************************************************************

	@Transient
	private Properties m_properties = null;

	/** JDBC boolean true byte */
	private static final byte BYTE_TRUE = 0;

	/** JDBC boolean false byte */
	private static final byte BYTE_FALSE = -1;

	// ************************************************************************
	// Property Methods
	// ************************************************************************

	public String getProperty(String szName)
	{
		// Returns null when the name is absent; the first call parses the stored bytes.
		Properties props = getProperties();
		return props.getProperty(szName);
	}

	/**
	 * Returns szDefault when the name is absent; for example, getProperty("x", "1") gives "1" on
	 * an empty set.
	 */
	public String getProperty(String szName, String szDefault)
	{
		Properties props = getProperties();
		return props.getProperty(szName, szDefault);
	}

	public void setProperty(String szName, String szValue)
	{
		Properties props = getProperties();
		// Properties rejects a null name or value with NullPointerException, so both must be set.
		// The sync that follows serializes the whole set into propertiesData again at once.
		props.setProperty(szName, szValue);
		syncProperties();
	}

	/**
	 * Returns the live cached object, so edits made directly on it reach propertiesData only at
	 * the next sync, which setProperty, save and getPropertiesData perform.
	 */
	public Properties getProperties()
	{
		Properties p = m_properties;
		if (p == null)
		{
			p = new Properties();
			try
			{
				// This call goes through the overriding getPropertiesData. Its sync does nothing
				// here because m_properties is still null, so the stored bytes come back
				// unchanged.
				if ((getPropertiesData() != null))
				{
					p.load(new ByteArrayInputStream(getPropertiesData()));
				}
			}
			catch (Exception e)
			{
				// A parse failure is only printed; whatever entries loaded before it stay in p,
				// which is still cached below.
				e.printStackTrace();
			}
			m_properties = p;
		}

		return p;
	}

	private void syncProperties()
	{
		if (m_properties != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try
			{
				// The record name becomes the comment header; a null name is written as the text
				// null because of the string concatenation.
				m_properties.store(baos, this.getName() + "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Calls the superclass setter directly because the override in this class would
			// discard m_properties, losing the object just serialized.
			super.setPropertiesData(baos.toByteArray());
		}
	}

	@Override
	public void save(TransactionManager tzm) throws SQLException
	{
		// Serializing first makes direct edits on the cached Properties part of the saved row.
		syncProperties();
		super.save(tzm);
	}

	@Override
	public byte[] getPropertiesData()
	{
		// Serializing again on every read keeps the returned bytes in step with the cached
		// Properties; when nothing is cached, the stored bytes are returned as they are.
		syncProperties();
		return super.getPropertiesData();
	}

	@Override
	public void setPropertiesData(byte[] abyProperties)
	{
		// Dropping the cache makes the next getProperties parse the new bytes, instead of the next
		// sync overwriting them with stale entries.
		m_properties = null;
		super.setPropertiesData(abyProperties);
	}

	public void setProperties(Properties properties)
	{
		// Keeps the caller's object by reference and does not serialize; propertiesData changes
		// only at the next sync.
		m_properties = properties;
	}

	public void clearProperties()
	{
		// Clears without serializing, so the next sync stores an empty set; the else branch gives
		// that sync an object to write even if nothing was loaded.
		if (m_properties != null)
		{
			m_properties.clear();
		}
		else
		{
			m_properties = new Properties();
		}
	}


// *****************************************************************************
	// Find By Methods
	// *****************************************************************************

   
   public static Settings findByOwnerId(TransactionManager tzm, long lForeignOid)
            throws SQLException
   {
      // The owner cache maps an owner id to a list of beans; only its first element is used.
      List cached = m_lhmFKOwnerCache.get(lForeignOid);
      Settings settings = (cached == null || cached.isEmpty()) ? null : (Settings) cached.get(0);

      // A cached hit is used only while the primary-key cache is enabled; otherwise the query runs
      // on the m_lOwnerId field.
      if (settings == null || !isPKCacheEnabled())
      {
         settings = find(tzm, "m_lOwnerId = ?", new Long(lForeignOid));
      }
      return settings;
   }

   
   public static Settings findByOwnerId(long lForeignOid) throws SQLException
   {
      // Same lookup as the overload above, using find without an explicit transaction manager.
      List cached = m_lhmFKOwnerCache.get(lForeignOid);
      Settings settings = (cached == null || cached.isEmpty()) ? null : (Settings) cached.get(0);

      if (settings == null || !isPKCacheEnabled())
      {
         settings = find("m_lOwnerId = ?", new Long(lForeignOid));
      }
      return settings;
   }
	// ************************************************************************
	// Public Methods
	// ************************************************************************

	public static Settings findWithoutCache(TransactionManager tran, String szWhere, Object oVars,
			AbstractSettings.Filter filter) throws SQLException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Settings obj = null;
		EntityManager em = null;
		Session ss = null;
		try
		{
			// The connection, statement and result set are all released in the finally block,
			// including on the early returns.
			conn = BaseConfiguerMapping.getConnection();
			StringBuilder sb = new StringBuilder();
			// Column order must match the indexes read in generateBean: oid is at 2 through
			// propertiesData at 6, and timestamp at 1 is not read. szWhere is pasted into the SQL,
			// so values belong in oVars as ? parameters.
			sb.append("SELECT timestamp, oid, owner_id, target_id, name, " + "propertiesData FROM "
					+ "avocentdatabase.Settings WHERE ").append(szWhere);
			ps = conn.prepareStatement(sb.toString());
			sb = null;
			bindVars(ps, oVars);
			rs = ps.executeQuery();
			// Without a filter each row overwrites obj, so the last row is returned; with a
			// filter the first accepted row is returned.
			while (rs.next())
			{

				obj = new Settings();
				generateBean(obj, rs);
				if (filter != null)
				{
					int nFilter = filter.filter(obj);

					// 2 continues with the next row, 3 stops the search
					if (nFilter == 2)
					{
						obj = null;
					}
					else if (nFilter == 3)
					{
						return null;
					}
					else
					{
						// Any other filter result accepts the current row and ends the scan.
						break;
					}
				}

			}

			if (obj != null)
			{
				// The caller gets trueCopy of the row bean, not the bean built here.
				return obj.trueCopy();
			}
			else
			{
				return null;
			}
		}
		catch (Exception ee)
		{
			// Every exception, SQLException included, is printed and turned into null, which is
			// the same result as no match.
			ee.printStackTrace();
			return null;
		}
		finally
		{
			BaseConfiguerMapping.releaseConnection(conn, ps, rs);
		}

	}

	// ************************************************************************
	// Private Methods
	// ************************************************************************
	private static void generateBean(AbstractSettings objBean, ResultSet rs) throws SQLException
	{
		// Each setter reads a fixed column index from the SELECT in findWithoutCache.
		objBean.setOid(rs.getLong(2));
		objBean.setOwnerId(rs.getLong(3));
		objBean.setTargetId(rs.getLong(4));
		objBean.setName(rs.getString(5));
		// On a Settings bean this goes through the override, so any cached Properties is dropped.
		objBean.setPropertiesData(rs.getBytes(6));
	}

	
	/**
	 * Binds oVars to 1-based positions, wrapping a single non-array value: Object[]{5L, "x"} gives
	 * setLong(1, 5) and then setString(2, "x"). The instanceof checks run in order, and the first
	 * match wins.
	 */
	private static void bindVars(PreparedStatement ps, Object oVars) throws SQLException
	{
		if (oVars == null)
			return;
		Object[] aoVars = null;

		if (oVars instanceof Object[])
		{
			aoVars = (Object[]) oVars;

		}
		else
		{
			aoVars = new Object[] { oVars };
		}

		for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];

			if (object == null)
			{
				// A null element is bound as an SQL NULL of type VARCHAR.
				ps.setNull(nIdx + 1, Types.VARCHAR);
			}
			else if ((object instanceof Long))
			{
				ps.setLong(nIdx + 1, ((Long) object).longValue());
			}
			else if (object instanceof Integer)
			{
				ps.setInt(nIdx + 1, ((Integer) object).intValue());
			}
			else if (object instanceof Float)
			{
				ps.setFloat(nIdx + 1, ((Float) object).floatValue());
			}
			else if (object instanceof Double)
			{
				ps.setDouble(nIdx + 1, ((Double) object).doubleValue());
			}
			else if (object instanceof Byte)
			{
				ps.setByte(nIdx + 1, ((Byte) object).byteValue());
			}
			else if (object instanceof Short)
			{
				ps.setShort(nIdx + 1, ((Short) object).shortValue());
			}
			else if (object instanceof Boolean)
			{
				// Booleans are stored as bytes: true as BYTE_TRUE (0) and false as BYTE_FALSE
				// (-1).
				ps.setByte(nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
			}
			else if (object instanceof BigDecimal)
			{
				ps.setBigDecimal(nIdx + 1, (BigDecimal) object);
			}
			else if (object instanceof byte[])
			{
				ps.setBytes(nIdx + 1, (byte[]) object);
			}
			else if (object instanceof Date)
			{
				// Dates, including the java.sql subclasses of java.util.Date, are bound as epoch
				// milliseconds.
				ps.setLong(nIdx + 1, ((Date) object).getTime());
			}
			else if (object instanceof DbBean)
			{
				// A bean argument is bound by its oid, so a DbBean can stand for a foreign-key
				// value.
				ps.setLong(nIdx + 1, ((DbBean) object).getOid());
			}
			else
			{
				// Any other type falls back to its toString text.
				ps.setString(nIdx + 1, object.toString());
			}
		}
	}

}
