/*
 * Reports the system version string and whether a named plugin is running.
 */
package com.valtarex.dsview.external.nmmapi;

public interface SystemInfo
{
    public String getVersion();

    public boolean isPluginRunning(String pluginName);
}
