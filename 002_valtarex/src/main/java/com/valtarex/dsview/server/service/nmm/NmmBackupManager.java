/*
 * Backs up data of installed add-on plugins by asking each one to run its avctDataBackup operation
 * through its OperationInterface. backup records the install folder and hands off to
 * backupPlugins. backupPlugins walks the NMMs known to NmmService and keeps the add-ons that pass
 * isBackupSupportedInPlugin. Each of those receives an info map holding the backup folder, the
 * install folder and, if set beforehand with setUserName and setPassword, the credentials. Files
 * each plugin reports as copied, and the ids of those plugins, accumulate in instance state across
 * calls.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NmmBackupManager
{
    /**
     * Credentials go into the info map only when a user name is set. The password is then sent
     * with it, even if it is null.
     */
    private String m_szUserName = null;
    private String m_szPassword = null;
    private String m_szInstallDir = null;
    /**
     * Copied-file pairs reported by plugins, merged over every backup run of this instance. A
     * later report for the same file replaces the earlier one.
     */
    private Map<File, File> m_backedFilesMap = new HashMap<File, File>();  
    /**
     * Unique ids of the plugins that reported a copied-file map.
     */
    private Set<String> m_pluginIdSet = new HashSet<String>();
    
    /**
     * Defaults the install folder to the parent of the JVM working folder; for example, a working
     * folder of /opt/app/bin gives /opt/app/bin/...
     */
    public boolean backup(String backupFolder, String backupLocation)
    {
        return backup(backupFolder, backupLocation,
                System.getProperty("user.dir") + File.separator + ".."); 
    }
    
    /**
     * The backupFile argument is only logged, and the outcome is that of backupPlugins.
     * Synchronised so two runs cannot interleave their writes to the shared maps.
     */
    public synchronized boolean backup(String backupFile,
            String backupLocation,
            String installDir)
    {        
        m_szInstallDir = installDir;

        Trace.logInfo("NmmBackupManager:backup",
                "backupFile: " + backupFile + " backupLocation: " + backupLocation);

        if(!backupPlugins(installDir, backupLocation))
        {
            return false;
        }
        
        return true;
    }

    private synchronized boolean backupPlugins(final String installDir, final String backupDir)
    {
        Trace.logInfo("NmmBackupManager:backupPlugins", "tmpdir: " + backupDir);
        boolean backupPassed = true;
        List<String> failedPlugins = new ArrayList<String>();
        Nmm[] nmms = NmmService.getInstance().getNmms();

        for(int i = 0; i < nmms.length; i++)
        {
            Nmm nmm = nmms[i];
            // Only add-on NMMs are considered; other NMM kinds are skipped silently.
            if (nmm instanceof NmmAddOn)
            {
                String pluginName = NmmHelper.getPluginName(nmm);

                String pluginUniqueId = nmm.getId("uniqueId");
                
                if(isBackupSupportedInPlugin(nmm))
                {
                    OperationInterface ops = 
                        NmmInterfaceHelper.getOperationInterface(nmm);

                    // A plugin whose operation interface cannot be obtained is skipped without
                    // counting as a failure.
                    if(ops == null)
                    {
                        continue;
                    }
                    Trace.logInfo("NmmBackupManager:backupPlugins",
                            "Performing backup of plugin: " + pluginName);
                    Map<Object, Object> infoMap = new HashMap<Object, Object>();
                    infoMap.put("avctDataBackupDir", backupDir);
                    infoMap.put("AvctInstallDir", installDir);
                    if(m_szUserName != null)
                    {
                        infoMap.put("avctDataUsername", m_szUserName);
                        infoMap.put("avctDataPassword", m_szPassword);
                    }
                    try
                    {
                        // The two empty maps fill the first two arguments. The reply is then read
                        // for the status, the copied files and a failure exception.
                        Map results = ops.performOperationWithStatus( Collections.EMPTY_MAP,
                                Collections.EMPTY_MAP, infoMap, "avctDataBackup");
                        String status  = (String)results.get("AvctStatus");
                        
                        Map copiedFilesMap = (Map)results.get("avctDataBackupFiles");
                        // Copied files are recorded before the status is checked, so files
                        // reported by a failed backup are still kept.
                        if(copiedFilesMap != null)
                        {
                            m_backedFilesMap.putAll(copiedFilesMap);
                            if(pluginUniqueId != null)
                            {
                                m_pluginIdSet.add(pluginUniqueId);
                            }
                        }
                        
                        // Any status other than avctSuccess, including a missing one, counts as a
                        // failure. A failure exception, if one is supplied, is only logged.
                        if(!"avctSuccess".equals(status))
                        {
                            failedPlugins.add(pluginName);
                            backupPassed = false;
                            Exception backupException = 
                                (Exception)results.get("avctFailureException");
                            if(backupException != null)
                            {
                                Trace.logError("NmmBackupManager:backupPlugins", 
                                        "Backup failed for plugin " + pluginName, backupException);
                            }
                        }
                        Trace.logInfo("NmmBackupManager:backupPlugins", 
                                "Plugin backup succeeded for " + pluginName);
                    }
                    catch (DSViewException dex)
                    {
                        // Only DSViewException is caught here; other exceptions leave both the
                        // loop and the method.
                        Trace.logError("NmmBackupManager:backupPlugins",
                                "Unable to perform backup on plugin: " + pluginName, dex);
                        failedPlugins.add(pluginName);
                        backupPassed = false;
                    }                     
                }
            }
        } 
        // The result is false if any attempted plugin failed, and true when no plugin supports
        // backup at all.
        if(!backupPassed)
        {
            Trace.logError("NmmBackupManager:backupPlugins", 
                    "Back up failed for these plugins: " + failedPlugins.toString());
        }
            
            return backupPassed;
    }
    
    /**
     * Each check must pass in turn: the plugin declares OperationInterface, an instance can be
     * obtained, it has isOperationSupported, it reports the backup operation as supported, and it
     * has performOperationWithStatus. A DSViewException from the support query counts as
     * unsupported.
     */
    private static boolean isBackupSupportedInPlugin(final Nmm nmm)
    {
        if(!NmmInterfaceHelper.isInterfaceSupported(nmm, 
                "OperationInterface"))
        {
            return false;
        }
        
        OperationInterface ops = 
            NmmInterfaceHelper.getOperationInterface(nmm);
        if(ops == null)
        {
            return false;
        }       
        
        // Method presence is checked before the call, so a plugin lacking the method is rejected
        // instead of called.
        if(!NmmInterfaceHelper.isMethodSupported(nmm, 
                OperationInterface.class, "isOperationSupported"))
        {
            return false;
        }

        try
        {
            if(!ops.isOperationSupported("avctDataBackup"))
            {
                return false;
            }
        }
        catch (DSViewException dex)
        {
            return false;
        }

        if(!NmmInterfaceHelper.isMethodSupported(nmm, 
                OperationInterface.class, "performOperationWithStatus"))
        {
            return false;
        }

        return true;
    }
    /**
     * @param password
     *            the m_szPassword to set
     */
    public void setPassword(String password)
    {
        // Takes effect on the next backup run, and only if a user name is also set.
        this.m_szPassword = password;
    }

    /**
     * @param userName
     *            the m_szUserName to set
     */
    public void setUserName(String userName)
    {
        // A non-null user name is what makes backupPlugins pass both credentials to each plugin.
        this.m_szUserName = userName;
    }
}
