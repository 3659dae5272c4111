/*
 * Models a typed remote-access service attached to a unit, keeping its port, fail action and view
 * path in a separate Settings object loaded or created by initSettings. Each getter and setter
 * that touches settings needs initSettings to have run first, which is why the constructor,
 * getServiceByOid and getServicesByUnit all call it before handing out a Service. Saving writes
 * the service row and then its settings in one transaction. Static helpers build a type-to-name
 * map, narrow it by services already on a unit and by a TCP probe, and read rows straight over
 * JDBC with an optional row filter.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Transient;

import org.hibernate.Session;

@Entity
@DiscriminatorValue("Service")
public class Service extends AbstractService
{

	public static final int SERVICE_TERMINAL_SERVICES = 1;
	public static final int SERVICE_VNC = 2;
	public static final int SERVICE_XTERM = 3;
	public static final int SERVICE_NX = 4;
	public static final int SERVICE_SSH = 5;
	public static final int SERVICE_TELNET = 6;

	public static final String NAME_TERMINAL_SERVICES = "units.device.services.terminalservices";
	public static final String NAME_VNC = "units.device.services.vnc";
	public static final String NAME_XTERM = "units.device.services.xterm";
	public static final String NAME_NX = "units.device.services.nx";
	public static final String NAME_SSH = "units.device.services.ssh";
	public static final String NAME_UNKNOWN = "units.device.services.unknown";
	public static final String NAME_TELNET = "units.device.services.telnet";

	public static final String SERVICE_VIEW_DEFAULT = "/dsview/protected/units/units/device/serviceView.do";
	public static final String SERVICE_VIEW_TERMINAL_SERVICES = "/dsview/protected/units/units/device/serviceViewTerminalServices.do";

	public static final String SETTING_NAME_KVM_ON_FAIL_ACTION = "KvmOnFailAction";
	public static final int SETTING_KVM_ON_FAIL_NOTHING = 0;
	public static final int SETTING_KVM_ON_FAIL_PROMPT_USER = 1;
	public static final int SETTING_KVM_ON_FAIL_LAUNCH = 2;

	public static final String SETTING_NAME_TCP_PORT = "TcpPort";
	public static final String SETTING_NAME_SERVICE_VIEW = "ServiceView";

	/**
	 * Null until initSettings runs; the no-argument constructor leaves it unset, so settings-based
	 * getters called before initSettings throw a NullPointerException.
	 */
	@Transient
	Settings m_settings = null;
	/**
	 * Marked transient, so it is never persisted and starts as true on every instance, including
	 * ones loaded from the database.
	 */
	@Transient
	private boolean m_bLaunchable = true;

	// constants for the sql queries
	private static final byte BYTE_TRUE = (byte) 0;
	private static final byte BYTE_FALSE = (byte) -1;

	public Service()
	{
		super();
	}

	/**
	 * Builds an in-memory service for a unit and fills in type defaults through initSettings. The
	 * unit is looked up again inside initSettings, so this constructor also reads the database.
	 */
	public Service(TransactionManager tzm, int nType, Unit unit) throws SQLException
	{
		DbUtil db = GlobalInjectService.getService(DbUtil.class);
		super.transaction = db.transaction;
		setType(nType);
		setUnitId(unit.getOid());
		initSettings(tzm);
	}

	public void initSettings(TransactionManager tzm) throws SQLException
	{
		// Settings are looked up by target only for a stored service, that is one whose oid is not
		// -1. Otherwise, or when nothing is found, a fresh Settings is created and filled with
		// defaults.
		Unit unit = Unit.find(tzm, getUnitId());
		if (getOid() != -1)
		{
			m_settings = Settings.findByTarget(tzm, this);
		}

		if (m_settings == null)
		{
			// new service
			m_settings = GlobalInjectService.getService(Settings.class);

			// The new settings record is owned by the unit, not the service; the link to the
			// service is set later in save(TransactionManager).
			m_settings.setOwnerId(unit.getOid());

			// set the defaults
			initSetting(SETTING_NAME_KVM_ON_FAIL_ACTION, SETTING_KVM_ON_FAIL_NOTHING);

			// Defaults for the name and TCP port are applied only to newly created settings, so an
			// existing service keeps its stored name and port. An unknown type gets the unknown
			// name and port "-1".
			switch (getType())
			{
				case SERVICE_TERMINAL_SERVICES:
					setName(DSViewI18n.getResourceBundle().getString(NAME_TERMINAL_SERVICES));
					m_settings.setProperty(SETTING_NAME_TCP_PORT, "3389");
					break;
				case SERVICE_VNC:
					setName(DSViewI18n.getResourceBundle().getString(NAME_VNC));
					m_settings.setProperty(SETTING_NAME_TCP_PORT, "5900");
					break;
				case SERVICE_XTERM:
					setName(DSViewI18n.getResourceBundle().getString(NAME_XTERM));
					m_settings.setProperty(SETTING_NAME_TCP_PORT, "6000");
					break;
				case SERVICE_NX:
					setName(DSViewI18n.getResourceBundle().getString(NAME_NX));
					m_settings.setProperty(SETTING_NAME_TCP_PORT, "6000");
					break;
				case SERVICE_SSH:
					setName(DSViewI18n.getResourceBundle().getString(NAME_SSH));
					m_settings.setProperty(SETTING_NAME_TCP_PORT, "22");
					break;
				case SERVICE_TELNET:
					setName(DSViewI18n.getResourceBundle().getString(NAME_TELNET));
					m_settings.setProperty(SETTING_NAME_TCP_PORT, "23");
					break;
				default:
					setName(DSViewI18n.getResourceBundle().getString(NAME_UNKNOWN));
					m_settings.setProperty(SETTING_NAME_TCP_PORT, "-1");
					break;
			}
		}
		return;
	}

	/*
	 * Intializes the defaults for the service
	 */
	private void initSetting(String szSettingId, int nSettingDefaultValue)
	{
		initSetting(szSettingId, "" + nSettingDefaultValue);
	}

	/**
	 * Writes the default only when the key is absent, so a value already stored is never
	 * overwritten.
	 */
	private void initSetting(String szSettingId, String szSettingDefaultValue)
	{
		String szProperty = m_settings.getProperty(szSettingId);
		if (szProperty == null)
		{
			m_settings.setProperty(szSettingId, szSettingDefaultValue);
		}
	}

	public boolean isLaunchable()
	{
		return m_bLaunchable;
	}

	public void setLaunchable(boolean launchable)
	{
		m_bLaunchable = launchable;
	}

	/*
	 * Return the fail action from the settings
	 */
	public int getFailAction()
	{
		// Parsed in base 10, falling back to "0" (nothing) when the property is missing; a stored
		// value that is not numeric throws NumberFormatException.
		return Integer.parseInt(m_settings.getProperty(SETTING_NAME_KVM_ON_FAIL_ACTION, Integer.toString(SETTING_KVM_ON_FAIL_NOTHING)), 10);
	}

	/*
	 * Set the fail action for the service
	 */
	public void setFailAction(int nAction)
	{
		m_settings.setProperty(SETTING_NAME_KVM_ON_FAIL_ACTION, "" + nAction);
	}

	public String getServiceView()
	{
		// Falls back to the default view path when no view has been stored.
		return m_settings.getProperty(SETTING_NAME_SERVICE_VIEW, SERVICE_VIEW_DEFAULT);
	}

	public void setServiceView(String szServiceView)
	{
		m_settings.setProperty(SETTING_NAME_SERVICE_VIEW, szServiceView);
	}

	public boolean isTerminalServices()
	{
		return (getType() == SERVICE_TERMINAL_SERVICES);
	}

	public boolean isVNC()
	{
		return (getType() == SERVICE_VNC);
	}

	public boolean isXTerm()
	{
		return (getType() == SERVICE_XTERM);
	}

	public boolean isNX()
	{
		return (getType() == SERVICE_NX);
	}

	public boolean isSsh()
	{
		return (getType() == SERVICE_SSH);
	}

	public boolean isTelnet()
	{
		return (getType() == SERVICE_TELNET);
	}

	public int getTcpPort()
	{
		// Has no fallback value, unlike getFailAction, so a missing or non-numeric port setting
		// makes parseInt throw NumberFormatException.
		return Integer.parseInt(m_settings.getProperty(SETTING_NAME_TCP_PORT));
	}

	public void setTcpPort(int nPort)
	{
		m_settings.setProperty(SETTING_NAME_TCP_PORT, "" + nPort);
	}

	/**
	 * get the unit that this service is found on.
	 * 
	 * @return the unit
	 * @throws SQLException
	 */
	public Unit getServiceUnit() throws SQLException
	{
		return Unit.find(getUnitId());
	}

	/**
	 * get the action that controls this service
	 * 
	 * @return the action, may return null.
	 * @throws SQLException
	 */
	public ToolAction getToolAction() throws SQLException
	{
		ToolAction action = null;

		// Each service type maps to a fixed action id. Types with no case, including unknown ones,
		// return null.
		switch (getType())
		{
			case Service.SERVICE_TERMINAL_SERVICES:
				action = ToolAction.getServiceAction(13, getOid());
				break;
			case Service.SERVICE_VNC:
				action = ToolAction.getServiceAction(14, getOid());
				break;
			case Service.SERVICE_XTERM:
				action = ToolAction.getServiceAction(15, getOid());
				break;
			case Service.SERVICE_NX:
				action = ToolAction.getServiceAction(16, getOid());
				break;
			case Service.SERVICE_SSH:
				action = ToolAction.getServiceAction(20, getOid());
				break;
			case Service.SERVICE_TELNET:
				action = ToolAction.getServiceAction(24, getOid());
				break;
			default:
				break;
		}
		return action;
	}

	/**
	 * Keys are the type numbers as strings, for example "5" for SSH, and values are the localized
	 * names. Only four types are listed: XTerm and NX are left out.
	 */
	public static HashMap getAllServices()
	{
		HashMap map = new HashMap();

		map.put("" + Service.SERVICE_TERMINAL_SERVICES, DSViewI18n.getResourceBundle().getString(Service.NAME_TERMINAL_SERVICES));
		map.put("" + Service.SERVICE_VNC, DSViewI18n.getResourceBundle().getString(Service.NAME_VNC));
		map.put("" + Service.SERVICE_SSH, DSViewI18n.getResourceBundle().getString(Service.NAME_SSH));
		map.put("" + Service.SERVICE_TELNET, DSViewI18n.getResourceBundle().getString(Service.NAME_TELNET));

		return map;
	}

	public static HashMap getAllServicesAvailableToUnit(TransactionManager tzm, String szTdAddr, boolean bDiscoverOnUnit, Unit unit) throws SQLException
	{
		// Starts from the full type map and drops every type the unit already has. Each existing
		// service's settings are initialized along the way.
		List list = Service.findAllByUnitId(tzm, unit.getOid());
		HashMap map = getAllServices();

		Iterator iterator = list.iterator();
		while (iterator.hasNext())
		{
			Service service = (Service) iterator.next();

			service.initSettings(tzm);
			map.remove("" + service.getType());
		}

		// Each remaining type is probed with a throwaway, unsaved Service whose only role is to
		// supply that type's default port. For example, a VNC probe connects to szTdAddr on the
		// VNC default port.
		if (bDiscoverOnUnit)
		{
			// Find out from the unit if there are additional services to
			// instantiate
			ArrayList listToBeRemoved = new ArrayList();

			Set keys = map.keySet();
			iterator = keys.iterator();
			while (iterator.hasNext())
			{
				String szKey = (String) iterator.next();
				Service service = new Service(tzm, Integer.parseInt(szKey), unit);
				// Just try and see if we can hook to it
				int nTcpPort = service.getTcpPort();

				try
				{
					// A plain TCP connect is the availability test. It waits at most 5 seconds, and
					// any failure drops the type.
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(szTdAddr, nTcpPort), 5000);
					socket.close();
				}
				catch (Exception ex)
				{
					// well if it fails to create a socket I guess it is not
					// available
					listToBeRemoved.add(szKey);
				}
			}

			// remove the services not available
			iterator = listToBeRemoved.iterator();
			// Removal is deferred to this second pass because removing entries from the map while
			// iterating its keySet would throw ConcurrentModificationException.
			while (iterator.hasNext())
			{
				map.remove(iterator.next());
			}
		}

		return map;
	}

	/**
	 * Locates all services associated with a given unit.
	 * 
	 * @param tzm
	 *            the transaction manager.
	 * @param unit
	 *            the Unit to lookup services for.
	 * @return a possibly empty list of any associated services.
	 * @throws SQLException
	 */
	public static List getServicesByUnit(TransactionManager tzm, Unit unit) throws SQLException
	{
		// Initializes settings on every returned service so that callers can read ports and views
		// without a NullPointerException. An empty list comes back unchanged.
		List list = Service.findAllByUnitId(tzm, unit.getOid());
		Iterator iterator = list.iterator();
		while (iterator.hasNext())
		{
			Service service = (Service) iterator.next();
			service.initSettings(tzm);
		}

		return list;
	}

	@Override
	public void save() throws SQLException
	{
		try
		{
			// On SQLException the transaction is marked rollback-only and the exception is
			// rethrown. The finally block ends the transaction on every path, success or failure.
			transaction.begin();
			save(transaction);
		}
		catch (SQLException ex)
		{
			// set the transaction to rollback only
			transaction.setRollbackOnly();
			// throw the exception so that the caller can handle it too
			throw ex;
		}
		finally
		{
			// close the transaction
			transaction.end();
		}
	}

	@Override
	public void save(TransactionManager tzm) throws SQLException
	{
		// The service row is saved first; only then are the settings pointed at this service and
		// saved through the same transaction manager.
		super.save(tzm);
		m_settings.setService(this);
		m_settings.save(tzm);
	}

	public static Service getServiceByOid(TransactionManager tzm, long lOid) throws SQLException
	{
		// Assumes find returns a service; if no row matches, initSettings is called on null and
		// throws a NullPointerException.
		Service service = find(lOid);
		service.initSettings(tzm);
		return service;
	}

	/*
	 * Reads the services straight from the database without going through
	 * the cache.
	 */
	public static List findAllWithoutCache(TransactionManager tran, String szWhere, Object oVars, Filter filter) throws SQLException
	{
		ArrayList al = new ArrayList();

		Connection cConn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSet tmpRs = null;
		Service obj = null;
		int nFilter;
		boolean incremantalSelect = false;
		EntityManager em = null;
		Session ss = null;
		try
		{
			cConn = BaseConfiguerMapping.getConnection();
			if ((szWhere == null) || (szWhere.trim().length() == 0))
			{
				// An empty or blank where clause selects every row. Otherwise szWhere is appended
				// verbatim and its parameters are bound by bindVars.
				ps = cConn.prepareStatement("SELECT timestamp, oid, unit_id, type, name FROM avocentdatabase.Services");
			}
			else
			{
				ps = cConn.prepareStatement("SELECT timestamp, oid, unit_id, type, name FROM avocentdatabase.Services WHERE " + szWhere);
			}
			bindVars(ps, oVars);
			if (incremantalSelect)
			{
				ps.setMaxRows(100);
			}
			do
			{
				// The first next() call both detects an empty result, which returns an empty list,
				// and moves to the first row. tmpRs then marks that row so the inner loop uses it
				// without advancing again.
				rs = ps.executeQuery();
				if (!rs.next())
				{
					return al;
				}
				tmpRs = rs;
				do
				{
					if (tmpRs == null)
					{
						if (!rs.next())
						{
							break;
						}
					}
					else
					{
						rs = tmpRs;
						tmpRs = null;
					}
					obj = new Service();
					generateBean(obj, rs);
					if (filter == null)
					{
						al.add(obj);
						obj = null;
						continue;
					}
					// Any filter code other than 0, 1, 2 or 3 neither adds the row nor stops the
					// loop, so scanning continues with the next row.
					nFilter = filter.filter(obj);
					// 2: skip, 3: stop, 1: add and stop, 0: add
					if (nFilter == 2)
					{
						continue;
					}
					if (nFilter == 3)
					{
						break;
					}
					if (nFilter == 1)
					{
						al.add(obj);
						break;
					}
					if (nFilter == 0)
					{
						al.add(obj);
						obj = null;
					}
				}
				while (true);
			}
			while (incremantalSelect);
			// Any exception is printed and the rows collected so far are returned, so callers
			// cannot tell a partial list from a complete one. The connection, statement and result
			// set are released in finally.
			return al;
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
			return al;
		}
		finally
		{
			BaseConfiguerMapping.releaseConnection(cConn, ps, rs);
		}
	}

	private static void generateBean(AbstractService objBean, ResultSet rs) throws SQLException
	{

		// Indices follow the SELECT column order (timestamp, oid, unit_id, type, name); column 1,
		// the timestamp, is not copied into the bean.
		objBean.setOid(rs.getLong(2));
		objBean.setUnitId(rs.getLong(3));
		objBean.setType(rs.getInt(4));
		objBean.setName(rs.getString(5));
	}

	private static void bindVars(PreparedStatement ps, Object oVars) throws SQLException
	{
		if (oVars == null)
		{
			return;
		}
		Object[] aoVars;
		int nIdx;
		// A single non-array value is wrapped as a one-element array. JDBC parameters are 1-based,
		// so element i binds to parameter i+1; for example, {5L, "x"} becomes setLong(1, 5) and
		// setString(2, "x").
		if ((oVars instanceof Object[]))
		{
			aoVars = (Object[]) oVars;
		}
		else
		{
			aoVars = new Object[1];
			aoVars[0] = oVars;
		}
		for (nIdx = 0; nIdx < aoVars.length; nIdx++)
		{
			Object object = aoVars[nIdx];
			if (object == null)
			{
				ps.setNull(nIdx + 1, Types.VARCHAR);
			}
			else if ((object instanceof Long))
			{
				ps.setLong(nIdx + 1, ((Long) object).longValue());
			}
			else if ((object instanceof Integer))
			{
				ps.setInt(nIdx + 1, ((Integer) object).intValue());
			}
			else if ((object instanceof Float))
			{
				ps.setFloat(nIdx + 1, ((Float) object).floatValue());
			}
			else if ((object instanceof Double))
			{
				ps.setDouble(nIdx + 1, ((Double) object).doubleValue());
			}
			else if ((object instanceof Byte))
			{
				ps.setByte(nIdx + 1, ((Byte) object).byteValue());
			}
			else if ((object instanceof Short))
			{
				ps.setShort(nIdx + 1, ((Short) object).shortValue());
			}
			else if ((object instanceof Boolean))
			{
				// Booleans are stored as bytes with true as 0 and false as -1, the same values as
				// BYTE_TRUE and BYTE_FALSE.
				ps.setByte(nIdx + 1, (((Boolean) object).booleanValue() ? (byte) 0 : (byte) -1));
			}
			else if ((object instanceof BigDecimal))
			{
				ps.setBigDecimal(nIdx + 1, (BigDecimal) object);
			}
			else if ((object instanceof byte[]))
			{
				ps.setBytes(nIdx + 1, (byte[]) object);
			}
			else if ((object instanceof Date))
			{
				// Dates are bound as epoch milliseconds, and any DbBean is bound as its oid. Any
				// other type falls through to its toString() value.
				ps.setLong(nIdx + 1, ((Date) object).getTime());
			}
			else if ((object instanceof DbBean))
			{
				ps.setLong(nIdx + 1, ((DbBean) object).getOid());
			}
			else
			{
				ps.setString(nIdx + 1, object.toString());
			}
		}
	}

}
