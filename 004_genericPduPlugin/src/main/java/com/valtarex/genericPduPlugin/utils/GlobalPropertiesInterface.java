package com.valtarex.genericPduPlugin.utils;

/**
 * Marks a class that reads the plug-in's global properties through
 * {@link PluginGlobalProperties#getInstance()}.
 */
public interface GlobalPropertiesInterface
{
}
