package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class genericPduPluginToolInterface implements ToolInterface 
{
	private final String TRACE_CONTEXT = "genericPduPluginToolInterface";

	private genericPduPlugin m_genericPduPlugin;

	public genericPduPluginToolInterface( genericPduPlugin genericPduPlugin )
	{
		super();

		m_genericPduPlugin = genericPduPlugin;
	}

	/*
	 * Return true if the given tool is supported.
	 */
	public boolean isToolSupported( String szToolType, Map entityMap )
	throws DSViewException
	{
		// Every tool is reported as supported for every entity; the tool lists below decide what
		// actually appears.
		return true;
	}


	/*
	 * Return true if the given tool is supported by a specific unit.
	 */
	public boolean isToolSupportedByTarget( String szToolType, Map controllerMap, Map targetMap, Map paramMap )
	throws DSViewException
	{
		return true;
	}


	/*
	 * Perform set up before the tool is launched.
	 * Returns an empty response map.
	 */
	public Map performToolSetup(Map controllerMap, Map targetMap, Map propertiesMap)
	{
		Trace.logInfo( TRACE_CONTEXT, "Entered method: performToolSetup" );

		// Return empty HashMap
		return new HashMap();
	}


	/*
	 * Return the list of launch points associated with the given unit:
	 * appliance tools when the target is the appliance itself, target tools otherwise.
	 *  
	 * @return List of maps of launch point properties
	 */
	public List getToolList(Map applianceInfo, Map targetInfo)
	{
		List toolList = Collections.EMPTY_LIST;

		// Both maps must carry a Long AvctOid; a missing one throws NullPointerException.
		String applianceOid = ((Long) applianceInfo.get( "AvctOid" )).toString();
		String targetOid = ((Long) targetInfo.get( "AvctOid" )).toString();

		// Equal oids mean the target is the appliance itself.
		if( applianceOid.equals( targetOid ) ) {
			toolList = getApplianceTools();
		} else {
			toolList = getTargetTools();
		}

		return toolList;
	}


	/**
	 * Both tool lists are always empty, so no launch points are offered.
	 */
	private List getApplianceTools() {
		return new ArrayList();
	}


	private List getTargetTools()
	{
		return new ArrayList();
	}

}
