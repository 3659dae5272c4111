/*
 * Runs maintenance on each add-on plugin that offers the "avctDataMaintenance" operation and
 * records progress on this task's ScheduledTask row. run loads that row by the task's oid, saves a
 * starting status, and builds an info map that carries credentials only when login is required. It
 * then hands the map to maintainPlugin. maintainPlugin walks the Nmm array from NmmService, keeps
 * only NmmAddOn instances that pass isMaintenanceSupportedInPlugin, and calls the operation on
 * each with a per-server target folder. That folder comes from setFolder or, if never set, from
 * the default relative folder resolved against the working directory.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginMaintenanceTask extends AbsTask
{

    public final static String TASK_NAME = "$task.pluginmaintenance.system$";

    /**
     * Relative to the process working directory; getDefaultFolder turns it into a full path.
     */
    public static final String DEFAULT_FOLDER = "../files/maintenance/";

    static final long serialVersionUID = -3399323786476630616L;

    /**
     * Null until setFolder is called or getFolder first fills in the default.
     */
    private String m_szFolder = null;

    /**
     * When true, run puts the username and password into the info map that every plugin call
     * receives.
     */
    private boolean m_bLoginRequired = false;

    private String m_szUsername = "";

    private String m_szPassword = "";

    private boolean bStop = false;

    public void run()
    {
        TaskResults results = new TaskResults();
        ScheduledTask stMaintenance = null;
        DSViewServer server = DSViewServer.getThisServer();
        String serverName = server.getName();
        Trace.logInfo(PluginMaintenanceTask.class.getSimpleName() + ":run", "folder: " + getFolder() + serverName);
        try
        {
            // Loads this task's stored row by oid. The results object is attached to it so each
            // later save stores the current status.
            stMaintenance = ScheduledTask.find(getOid());

            results.setStartTime(new Date().getTime());
            results.setStatus("$tasks.pluginmaintenance.results.getDBFiles$");

            stMaintenance.setResults(results);
            stMaintenance.save();

            // This same map object is passed to every plugin. maintainPlugin adds the folder and
            // install-dir keys to it before each call.
            Map<Object, Object> infoMap = new HashMap<Object, Object>();
            if (isLoginRequired()) {
                infoMap.put("avctDataUsername",getUsername());
                infoMap.put("avctDataPassword", getPassword());
            }

            // A false return means at least one plugin reported failure or threw. Plugins that did
            // succeed are left as they are.
            if (!maintainPlugin(infoMap)) {
                Trace.logError(PluginMaintenanceTask.class.getSimpleName() + ":run", "Backup failed!");
                results.setStatus("$tasks.pluginmaintenance.results.fail$");
            } else {
                results.setStatus("$tasks.pluginmaintenance.results.success$");
            }

            stMaintenance.setResults(results);

            results.setEndTime(new Date().getTime());
            stMaintenance.save();
        }
        catch (SQLException sqle)
        {
            // Only a SQLException from find or save reaches this handler. The status is set to
            // fail and one more save is tried, and a failure of that save is only logged.
            Trace.logError(PluginMaintenanceTask.class.getSimpleName() + ":run",
                "Database access failed!", sqle);

            results.setStatus("$tasks.pluginmaintenance.results.fail$");
            stMaintenance.setResults(results);
            results.setEndTime(new Date().getTime());

            try
            {
                stMaintenance.save();
            }
            catch (SQLException sqle2)
            {
                Trace.logError(PluginMaintenanceTask.class.getSimpleName() + ":run",
                    "Database access failed!", sqle2);
            }
        }
    }

    private boolean maintainPlugin(Map<Object, Object> infoMap) {

        DSViewServer server = DSViewServer.getThisServer();
        String serverName = server.getName();
        // Example: with folder "/opt/app/files/maintenance" and server name "srv1", the target on
        // Unix is "/opt/app/files/maintenance/srv1".
        String finalDestination = getFolder() + File.separator + serverName;

        Trace.logInfo("PluginMaintenanceTask::maintainPlugin", "maintenanceDir: " + finalDestination);

        // Starts true, so a server with no eligible add-ons counts as passed. Any failure clears
        // it, and nothing sets it back.
        boolean maintenancePassed = true;

        List<String> failedPlugins = new ArrayList<String>();

        Nmm[] nmms = NmmService.getInstance().getNmms();
        for (int i = 0; i < nmms.length; i++)
        {
            Nmm nmm = nmms[i];
            // Only add-on Nmm instances are considered; all others are skipped without logging.
            if (nmm instanceof NmmAddOn)
            {
                String pluginName = NmmHelper.getPluginName(nmm);
                if (isMaintenanceSupportedInPlugin(nmm))
                {
                    // Looked up again after the support check. A null result skips the plugin
                    // without marking it failed.
                    OperationInterface ops = NmmInterfaceHelper.getOperationInterface(nmm);
                    if (ops != null)
                    {
                        Trace.logInfo("PluginMaintenanceTask::maintainPlugin", "Performing maintenance of plugin: " + pluginName);
                        // The same two values are written on each iteration, so every plugin sees
                        // the same maintenance folder. The install dir is the absolute form of
                        // "..", i.e. the working directory followed by "..", not a normalized
                        // path.
                        infoMap.put("avctDataMaintenanceDir", finalDestination);
                        infoMap.put("AvctInstallDir", new File("..").getAbsolutePath());
                        try {
                            // The first two arguments are empty immutable maps; only infoMap
                            // carries input. The plugin's outcome is read from the returned map.
                            Map results = ops.performOperationWithStatus(
                                Collections.EMPTY_MAP, Collections.EMPTY_MAP, infoMap, "avctDataMaintenance");

                            String status = (String)results.get("AvctStatus");
                            // Any status other than exactly "avctSuccess", including a missing
                            // (null) status, counts as a failure for this plugin.
                            if (!"avctSuccess".equals(status))
                            {
                                failedPlugins.add(pluginName);
                                maintenancePassed = false;
                                // The plugin may attach an exception. It is only logged here and
                                // is never rethrown.
                                Exception backupException = (Exception) results.get("avctFailureException");
                                if (backupException != null)
                                {
                                    Trace.logError("PluginMaintenanceTask::maintainPlugin", "Maintenance failed for plugin " +
                                                   pluginName, backupException);
                                }
                            }
                            Trace.logInfo("PluginMaintenanceTask::maintainPlugin",
                                "Plugin maintenance succeeded for " + pluginName);
                        } catch (DSViewException dex)
                        {
                            // A thrown DSViewException is handled like a failed status: the plugin
                            // name is recorded and the loop moves on to the next plugin.
                            Trace.logError("PluginMaintenanceTask::maintainPlugin",
                                "Unable to perform maintenance on plugin: " + pluginName, dex);
                            failedPlugins.add(pluginName);
                            maintenancePassed = false;
                        }
                    }
                }
            }
        }
        if (!maintenancePassed)
        {
            // Logs all failures together in list form, e.g. "[pluginA, pluginB]".
            Trace.logError("PluginMaintenanceTask::maintainPlugin",
                "Maintenance failed for these plugins: " + failedPlugins.toString());
        }

        return maintenancePassed;
    }

    /**
     * Each check returns false as soon as it fails. The order is: the plugin supports
     * OperationInterface, that interface is non-null, it has isOperationSupported, it answers yes
     * for "avctDataMaintenance", and it has performOperationWithStatus. Checking for the method
     * first means isOperationSupported is only called on plugins that report having it.
     */
    private boolean isMaintenanceSupportedInPlugin(Nmm nmm) {
        if (!NmmInterfaceHelper.isInterfaceSupported(nmm, "OperationInterface")) {
            return false;
        }

        OperationInterface ops = NmmInterfaceHelper.getOperationInterface(nmm);
        if (ops == null)
        {
            return false;
        }

        if (!NmmInterfaceHelper.isMethodSupported(nmm, OperationInterface.class, "isOperationSupported")) {
            return false;
        } else {
            try {
                if (!ops.isOperationSupported("avctDataMaintenance")) {
                    return false;
                }
            } catch (DSViewException dex) {
                // An error while asking is treated as "not supported", so the plugin is skipped
                // rather than counted as failed.
                return false;
            }
        }

        if (!NmmInterfaceHelper.isMethodSupported(nmm, OperationInterface.class, "performOperationWithStatus")) {
            return false;
        }

        return true;
    }

    public void stop()
    {
        Trace.logInfo(PluginMaintenanceTask.class.getSimpleName() + ":stop", "Stopping Maintenance Task");
        bStop = true;
    }

    /**
     * The canonical path resolves the ".." segments. If that throws, the absolute path is used
     * instead, which keeps the ".." segments.
     */
    private String getDefaultFolder()
    {
        File folder = new File(DEFAULT_FOLDER);
        try { return folder.getCanonicalPath(); } catch (Exception ex) {}
        return folder.getAbsolutePath();
    }

    public String getFolder()
    {
        // The default is computed once and cached in the field.
        if (m_szFolder == null)
            m_szFolder = getDefaultFolder();
        return m_szFolder;
    }

    public void setFolder(String szZipFile)
    {
        // The value is used as the parent folder for the per-server subfolder. Passing null makes
        // the next getFolder call fall back to the default.
        m_szFolder = szZipFile;
    }

    public boolean isLoginRequired()
    {
        return m_bLoginRequired;
    }

    public void setLoginRequired(boolean bLoginRequired)
    {
        m_bLoginRequired = bLoginRequired;
    }

    public String getUsername()
    {
        return m_szUsername;
    }

    public void setUsername(String szUsername)
    {
        m_szUsername = szUsername;
    }

    public String getPassword()
    {
        return m_szPassword;
    }

    public void setPassword(String szPassword)
    {
        m_szPassword = szPassword;
    }
}
