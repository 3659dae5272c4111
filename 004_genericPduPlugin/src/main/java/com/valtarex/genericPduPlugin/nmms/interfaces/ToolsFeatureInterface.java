package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;

import java.util.List;

/**
 * Provides a List of available tools for a specific controller. The plugin
 * should make a recommendation for the specific unit and the UI or API client
 * decide what to do with that recommendation.
 * 
 * Returns a List of Strings containing the tools to use. Each plugin is
 * responsible for providing any value needed to start the tool. The protocol
 * for determining a specific tool is encapsulated by the plugin, not DSView.
 * 
 * Currently the only known tool to use for a protocol is to start a web session
 * for a protocol like HTTP.
 */
public interface ToolsFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "Tools";

    public List getTools(Unit unit);
}
