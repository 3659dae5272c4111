/*
 * Builds discovery requests for a management module, passes them to a config-management back end,
 * and turns the results into discovered units. A static factory first checks that the module
 * supports "discovery", then builds an instance bound to that module. The single-unit, configured
 * and range discovery paths all use that module handle for logging and lookups. The configured and
 * range paths copy caller parameters into a fresh map, tag it with a classification value, reshape
 * the type and form-property entries, and wrap failures in NmmOperationException. The back end
 * returns lists of maps, which are converted one by one.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device.support;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.DiscoveredUnitHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.alvibex.massFWUpgrade.service.devicecomm.device.alvibexPluginConfigManagement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class AddOnDiscoverSupport implements DiscoverFeatureInterface
{

	 Logger logger = LoggerFactory.getLogger(AddOnDiscoverSupport.class);
	private static final String TRACE_CONTEXT = "AddOnDiscoverSupport";
	/**
	 * Module handle set by the private constructor; the public no-arg constructor leaves it null,
	 * and the discovery methods read it for logging and lookups.
	 */
	protected Nmm m_nmm;


	public AddOnDiscoverSupport()
	{
	}

	private AddOnDiscoverSupport(Nmm nmm)
	{
		m_nmm = nmm;
	}

	@Override
	public void init(Nmm nmm, Element element) throws ExceptionRequestFailed
	{

	}

	/**
	 * Returns null rather than throwing when the module lacks the discovery method of
	 * ConfigManagementInterface, so callers must check the result before using it.
	 */
	public static DiscoverFeatureInterface createFeature(Nmm nmm)
	{
		if (!NmmInterfaceHelper.isMethodSupported(nmm, ConfigManagementInterface.class, "discovery"))
		{
			DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, "The discover capability is not supported");
			return null;
		}
		return new AddOnDiscoverSupport(nmm);
	}

	public DiscoveredUnit discover(Map p_parameter, Map p_context) throws NmmOperationException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Builds a request tagged avctConfiguredDiscovery. Community and port keys are copied as is,
	 * AvctFormProperties triggers filtering of its nested values, AvctType is turned into its
	 * external string, and any other key is copied unchanged. An NmmOperationException passes
	 * through untouched, while any other exception is wrapped.
	 */
	public com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit discoverDevice(Map p_parameter, Map p_context)
			throws NmmOperationException {
		Map data = new HashMap();
		data.put("AvctClassification", "avctConfiguredDiscovery");
		Object comm = null;
		Object props = null;

		for (Iterator it = p_parameter.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String k = (String) entry.getKey();
			if (k.equals("AvctReadCommunity")) {
				data.put("AvctReadCommunity", entry.getValue());
			} else if (k.equals("AvctWriteCommunity")) {
				data.put("AvctWriteCommunity", entry.getValue());
			} else if (k.equals("AvctDiscoverHttpPort")) {
				data.put("AvctDiscoverHttpPort", entry.getValue());
			} else if (k.equals("AvctDiscoverHttpsPort")) {
				data.put("AvctDiscoverHttpsPort", entry.getValue());
			} else if (k.equals("AvctFormProperties")) {
				// The filter reads the nested map straight from p_parameter rather than from this
				// entry; if filtering keeps nothing, no AvctProperties key is added.
				setDiscoveryFormProperties(p_parameter, data);
			} else if (k.equals("AvctType")) {
				// An AvctType that cannot be resolved is left out of the request rather than
				// stored as null.
				String type = getUnitType(p_parameter);
				if (type != null) {
					data.put("AvctType", type);
				}
			} else {
				data.put(k, entry.getValue());
			}
		}

			try {
				// The plugin management object, created with a null argument, runs the actual
				// discovery on the prepared map.
				alvibexPluginConfigManagement addOnConfigMgmt = new alvibexPluginConfigManagement(null);
				if (addOnConfigMgmt==null) {
					String txt = "The config management for NMM "+m_nmm.getIds("uniqueId")+" is not available.";
					DebugHelper.showInfoMsg(m_nmm, "AddOnDiscoverSupport", txt);
					throw new NmmOperationException(TRACE_CONTEXT+" "+txt);
				}
				return addOnConfigMgmt.discovery(data, p_context);
			} catch (NmmOperationException e) {
					throw e;
			} catch (Exception e) {
					throw new NmmOperationException("An error occured while performing the discovery operation.", e);
			}
		
		
		
	}

	/**
	 * Resolves AvctType exactly as getUnitType does, returning the external type name or null.
	 */
	private String getCategory(Map properties)
	{
		String category = null;
		Object unitType = properties.get("AvctType");
		if (unitType != null)
		{
			int type = -1;
			if (unitType instanceof Integer)
			{
				type = ((Integer) unitType).intValue();
			}
			if (type == -1)
			{
				category = "" + unitType;
			}
			else
			{
				try
				{
					category = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, type);
				}
				catch (SQLException e)
				{
					DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, " Cannot find unit type " + unitType + "'s external value.");
				}
			}
		}
		return category;
	}

	/**
	 * An Integer type is looked up in the UNIT_TYPE mapping, so AvctType 3 becomes whatever that
	 * table maps 3 to. A non-Integer value becomes its string form, and an Integer -1 also skips
	 * the lookup and becomes "-1". A lookup SQLException is logged and yields null.
	 */
	private String getUnitType(Map properties)
	{
		String category = null;
		Object unitType = properties.get("AvctType");
		if (unitType != null)
		{
			int type = -1;
			if (unitType instanceof Integer)
			{
				type = ((Integer) unitType).intValue();
			}
			if (type == -1)
			{
				category = "" + unitType;
			}
			else
			{
				try
				{
					category = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, type);
				}
				catch (SQLException e)
				{
					DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, " Cannot find unit type " + unitType + "'s external value.");
				}
			}
		}
		return category;
	}

	private void setDiscoveryFormProperties(Map p_parameter, Map data)
	{
		if (p_parameter.get("AvctFormProperties") != null)
		{
			Map props = new HashMap();
			for (Iterator iterator = ((Map) p_parameter.get("AvctFormProperties")).entrySet().iterator(); iterator
					.hasNext();)
			{
				Map.Entry tuple = (Map.Entry) iterator.next();
				// Keeps only non-null values whose class is in a java.* package, so strings,
				// numbers and standard collections pass and other classes are dropped; for example
				// {a="x", b=null} becomes {a="x"}.
				if (tuple.getValue() != null &&
						tuple.getValue().getClass().getPackage().getName().startsWith("java."))
				{
					props.put(tuple.getKey(), tuple.getValue());
				}
			}
			if (props.size() > 0)
			{
				data.put("AvctProperties", props);
			}

		}
	}

	/**
	 * Sends the unit's own data to the config-management interface of the unit's module. Returns
	 * null when that interface or a result is missing; otherwise only the first returned map is
	 * converted.
	 */
	public DiscoveredUnit discover(Unit unit) throws NmmOperationException
	{
		NmmUnitInfo info = new NmmUnitInfo(m_nmm, unit);
		try
		{
			ConfigManagementInterface addOnConfigMgmt = NmmInterfaceHelper.getConfigManagementInterface(unit.getNmm());
			List list = null;
			if (addOnConfigMgmt != null)
			{
				list = addOnConfigMgmt.discovery(info.getData(), new HashMap());
			}
			if (list == null || list.size() == 0)
			{
				return null;
			}
			return DiscoveredUnitHelper.convert(m_nmm, (Map) list.get(0));
		}
		catch (DSViewException e)
		{
			throw NmmExceptionHelper.nmmException("Unable to discover unit OID=" + unit.getOid(), e);
		}
	}

	/**
	 * Tags the request avctRangeDiscovery and copies parameters like the configured path, except
	 * that AvctType is not resolved and only the read community has its own branch. Each returned
	 * map is converted in order, and a null or empty list gives null rather than an empty list.
	 */
	public List<DiscoveredUnit> discoverByRange(Map p_parameter, Map p_context) throws NmmOperationException
	{
		Map data = new HashMap();
		data.put("AvctClassification", "avctRangeDiscovery");
		for (Iterator it = p_parameter.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			String k = (String) entry.getKey();
			if (k.equals("AvctReadCommunity"))
			{
				data.put("AvctReadCommunity", entry.getValue());
			}
			else if (k.equals("AvctFormProperties"))
			{
				setDiscoveryFormProperties(p_parameter, data);
			}
			else
			{
				data.put(k, entry.getValue());
			}
		}

		try
		{
			ConfigManagementInterface addOnConfigMgmt = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);
			if (addOnConfigMgmt==null) {
				String txt = "The config management for NMM "+m_nmm.getIds("uniqueId")+" is not available.";
				DebugHelper.showInfoMsg(m_nmm, "AddOnDiscoverSupport", txt);
				throw new NmmOperationException(TRACE_CONTEXT+" "+txt);
			}
			List list = addOnConfigMgmt.discoveryByRange(data, p_context);
			if ((list == null) || (list.size() == 0))
			{
				return null;
			}
			List result = new ArrayList();
			for (int i = 0; i < list.size(); i++)
			{
				result.add(DiscoveredUnitHelper.convert(m_nmm, (Map) list.get(i)));
			}
			return result;
		}
		catch (DSViewException e)
		{
			throw NmmExceptionHelper.nmmException("Unable to perform the discoveryByRange operation.", e);
		}
		catch (Throwable e)
		{
			throw new NmmOperationException("An error occured while performing the discoveryByRange operation.", e);
		}

	}

}
