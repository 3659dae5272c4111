/*
 * Restores a DSView backup zip into an install directory while the plugins it covers are stopped.
 * restore opens the archive through the native ZipArchiveWrapper, reads the PLUGINBACKUP.MF
 * manifest for plugin ids and directory names, checks the archive's version comment, records which
 * listed plugins are running, disables every listed plugin, renames the listed directories aside
 * and extracts the matching entries. The instance lists are shared state: processManifest and
 * createRunningPluginList fill them and the later steps read them, so the calls must run in that
 * order. Once the archive is open, it is closed however the restore ends, and the plugins recorded
 * as running are activated again.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.dsview.server.util.ZipArchiveWrapper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * This class takes a zip file an properly restores it.
 * 
 */

public class NmmRestoreManager
{

    /**
     * Scratch directory where the manifest is extracted before it is parsed.
     */
    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");
    
    private static final String MANIFEST = "PLUGINBACKUP.MF";
    
    private String m_szUserName = null;
    
    private String m_szPassword = null;
    
    private String m_szEncryptionPassword = null;
    
    private String m_szInstallDir = null;
    
    /**
     * Relative directory names taken from the manifest's directory.* keys; each one is renamed
     * aside before extraction.
     */
    private List<String> m_backupDirList = new ArrayList<String>();
    
    /**
     * Plugin ids taken from the manifest's plugin.* keys; all of them are disabled during the
     * restore.
     */
    private List<String> m_pluginIdList = new ArrayList<String>();
    
    /**
     * The subset of m_pluginIdList whose oper status was 2 before disabling; only these are
     * activated again afterwards.
     */
    private List<String> m_enabledPluginIdList = new ArrayList<String>();
    
    /**
     * A single wrapper per instance, opened by each restore and closed in that restore's finally
     * block.
     */
    private ZipArchiveWrapper m_zaw = new ZipArchiveWrapper();
    
    private NmmService m_nmmService = NmmService.getInstance();
    
    /**
     * Restore a backup of the DSView system. The dsview working directory is assumed to be..
     * @param backupFile the backup to be restored from.
     */
    public boolean restore(String backupFile)
    {
        // The default install directory is the parent of the working directory, e.g. a user.dir of
        // /opt/ds/bin gives /opt/ds/bin/.., which resolves to /opt/ds.
        return restore(backupFile, System.getProperty("user.dir") + File.separator + ".." );
    }
    

    /**
     * Restore a backup of the DSView system.
     * @param backupFile the backup to be restored from.
     * @param installDir the directory in which the files should be restored to.
     */
    public synchronized boolean restore(String backupFile, String installDir)
    {
        // The method is synchronized because every step reads and writes the shared lists and the
        // archive wrapper, so two restores on one instance must not interleave.
        boolean success = true;
        // The lists are cleared so a second restore on the same instance acts only on its own
        // entries.
        m_backupDirList.clear();
        m_pluginIdList.clear();
        m_enabledPluginIdList.clear();
        m_szInstallDir = installDir;       
        Trace.logInfo("NmmRestoreManager:restore", "backupFile: " + backupFile + " installDir: " + installDir
            + " tmpDir: " + TMP_DIR);
        try
        {
            // If the archive cannot be opened, false is returned at once; no plugin has been
            // disabled yet, so nothing needs reactivating.
            getZipArchiveWrapper(backupFile);
        }
        catch (Exception ex)
        {
            Trace.logError("NmmRestoreManager:restore", "Unable to restore backed up files.", ex);
            return false;
        }
        try
        {
            // Running plugins must be recorded before disablePlugins stops them, or enablePlugins
            // would find an empty list.
            processManifest();
            verifyGlobalComment();
            createRunningPluginList();
            disablePlugins();
            // Extraction runs only after every listed directory has been renamed aside; a false
            // from either step marks the restore failed without throwing.
            if (preserveDirectories())
            {
                if (!restoreFromZip())
                {
                    success = false;
                }
            }
            else
            {
                success = false;
            }
        }        
        catch (Exception ex)
        {
            Trace.logError("NmmRestoreManager:restore", "Unable to restore backed up files.", ex);
            success = false;
        }
        finally
        {
            // The finally block runs on success, on a false result and on an exception alike, so
            // previously running plugins are restarted in every case; a failed restart also turns
            // the result false.
            m_zaw.CloseArchive();
            if (!enablePlugins())
            {
                success = false;
            }
        }
        return success;
    }
    
    private void processManifest() throws ExceptionRequestFailed
    {
        // Exactly one entry may match the manifest name; zero or several matches abort the
        // restore.
        int[] indices = m_zaw.FindMatches(MANIFEST, false);
        if (indices.length != 1)
        {
            throw new ExceptionRequestFailed("Unable to find manifest in zip file.");
        }
        String fileName = m_zaw.GetFileName(indices[0]);
        if (m_zaw.ExtractFile(indices[0], TMP_DIR, false))
        {
            Trace.logInfo("NmmRestoreManager:processManifest", "Extracted manifest " + fileName + 
                " to directory: " + TMP_DIR);
        }
        else
        {
            Trace.logError("NmmRestoreManager:processManifest", "Unable to extract manifest: " + fileName);
            throw new ExceptionRequestFailed("Unable to extract manifest from zip file.");
        }
        // The manifest is read back from TMP_DIR under its entry name.
        File manifestFile = new File(TMP_DIR, fileName);
        Properties manifestProps = new Properties();
        FileInputStream propStream = null;
        try
        {
            propStream = new FileInputStream(manifestFile);
            manifestProps.load(propStream);
        }
        catch (FileNotFoundException fx)
        {
            throw new ExceptionRequestFailed("Unable to open manifest file: " + 
                manifestFile.toString(), fx);
        }
        catch (IOException ix)
        {
            throw new ExceptionRequestFailed("Unable to open manifest file: " + 
                manifestFile.toString(), ix);
        }
        finally
        {
            if (propStream != null)
            {
                try
                {
                    propStream.close();
                }
                catch (IOException ix)
                {
                    Trace.logError("NmmRestoreManager:processManifest", 
                        "Unable to close manifest file.", ix);
                }
            }
        }
        // Keys are sorted only by prefix, e.g. plugin.1=abc adds abc to the plugin ids and
        // directory.1=plugins adds plugins to the directory list; other keys are ignored.
        // stringPropertyNames returns an unordered set, so list order need not follow the key
        // numbering.
        Set<String> propKeys = manifestProps.stringPropertyNames();
        for (String key : propKeys)
        {
            if (key.startsWith("plugin."))
            {
                m_pluginIdList.add(manifestProps.getProperty(key));
            }
            else if (key.startsWith("directory."))
            {
                m_backupDirList.add(manifestProps.getProperty(key));
            }
        }
        // The temporary copy is removed once its values are held in the lists.
        manifestFile.delete();
    }
    
    
    private void verifyGlobalComment() throws ExceptionRequestFailed
    {
        String comment = m_zaw.getGlobalComment();
        Trace.logInfo("NmmRestoreManager:verifyGlobalComment", "Zip comment: " + comment);
        // The zip comment must be PL followed by at least one character, and that remainder is
        // taken as the archive version, e.g. PL4.2 gives 4.2; a null, shorter or differently
        // prefixed comment aborts the restore.
        if (comment != null && comment.startsWith("PL") && comment.length() >= 3)
        {
            String archiveVersion = comment.substring(2);
            Trace.logInfo("NmmRestoreManager:verifyGlobalComment", "Zip version: " + archiveVersion);
            String dsviewVersion = VersionHelper.getVersion();
            Trace.logInfo("NmmRestoreManager:verifyGlobalComment", "DSView system version: " + dsviewVersion);
            try
            {
                // A positive result from compareToDSView rejects the backup, and a
                // NumberFormatException from the comparison is reported as invalid version
                // numbers.
                if (VersionHelper.compareToDSView(archiveVersion) > 0)
                {
                    String errMsg = "Version level mismatch. Backup version=" +
                        archiveVersion + "DSView version=" + dsviewVersion;
                    Trace.logError("NmmRestoreManager:verifyGlobalComment", errMsg);
                    throw new ExceptionRequestFailed(errMsg);
                }
            }
            catch (NumberFormatException nx)
            {
                String errMsg = "Version numbers not valid.";
                Trace.logError("NmmRestoreManager:verifyGlobalComment", errMsg);
                throw new ExceptionRequestFailed(errMsg);
            }
        }
        else
        {
            String errMsg = "Can not verify Comment";
            Trace.logError("BackupManager:restoreZip", "Can not verify Comment");
            throw new ExceptionRequestFailed(errMsg);
        }
    }
    
    
    private boolean preserveDirectories()
    {
        // All directories renamed in one run share one timestamp suffix in yyyyMMddHHmmss form.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateTag = dateFormat.format(new Date());
        for (String dir : m_backupDirList)
        {
            // Each manifest directory is checked against the install directory before it is
            // touched; the first one outside it, or the first failed rename, stops the loop and
            // returns false.
            if (!isInsideInstallDir(dir))
            {
                Trace.logError("NmmRestoreManager:preserveDirectories", "Directory outside of install directory: " +
                    dir);
                return false;
            }
            File baseFile = new File(m_szInstallDir, dir);
            // The preserved copy sits beside the original, e.g. plugins under install directory D
            // becomes D/plugins.bck. followed by the timestamp.
            File bckFile = new File(baseFile.getAbsolutePath() + ".bck." + dateTag);
            if (!baseFile.renameTo(bckFile))
            {
                Trace.logError("NmmRestoreManager:preserveDirectories", "Unable to preserve directory" + 
                    baseFile.toString());
                return false;
            }
        }
        return true;
    }
    
    
    private void createRunningPluginList() throws NmmOperationException
    {
        for (String nmmId : m_pluginIdList)
        {
            Nmm nmm = m_nmmService.getNmm("uniqueId", nmmId);
            // Only plugins whose oper status is 2 are remembered for restart.
            if (NmmService.getNmmOperStatus(nmm) == 2)
            {
                m_enabledPluginIdList.add(nmmId);
            }
        }
    }
    
    
    private void disablePlugins() throws NmmOperationException
    {
        for (String nmmId : m_pluginIdList)
        {
            // Every plugin in the manifest is disabled, whether or not it was running; an
            // exception here skips the remaining restore steps, but restore's finally block still
            // reactivates the recorded plugins.
            m_nmmService.disableNmm(nmmId, Collections.EMPTY_LIST);
        }
    }
    
    
    private boolean enablePlugins()
    {
        boolean success = true;
        // A failed activation is logged and the loop goes on, so one plugin's failure does not
        // keep the others stopped.
        for (String nmmId : m_enabledPluginIdList)
        {
            try
            {
                m_nmmService.activateNmm(nmmId, Collections.EMPTY_LIST);
            }
            catch (NmmOperationException ox)
            {
                success = false;
                Trace.logError("NmmRestoreManager:enablePlugins", "Unable to restart plugin: " +
                    nmmId, ox);
            }
        }
        return success;
    }
    
    
    /**
     * Load the native library to handle the zip files and validate that everything got loaded correctly.
     * @param szZipFileName the zip archive to open.
     * @throws ExceptionRequestFailed
     */
    private void getZipArchiveWrapper(String szZipFileName) throws ExceptionRequestFailed
    {
        // The native library must load before the wrapper can open anything; if it does not, the
        // failure becomes an ExceptionRequestFailed.
        if(ZipArchiveWrapper.loadNativeLibrary(null))
        {
            Trace.logInfo("NmmRestoreManager:getZipArchiveWrapper", "archive: " + szZipFileName);
            int nErrorCode = m_zaw.openZipArchive(szZipFileName, 2);

            // Any nonzero code from openZipArchive counts as failure.
            if(nErrorCode != 0)
            {
                throw new ExceptionRequestFailed("Could not open zip file.");
            }

            // The password is applied only if setEncryptionPassword was called before restore.
            if (m_szEncryptionPassword != null)
            {
                Trace.logInfo("NmmRestoreManager:getZipArchiveWrapper", "Using password to restore backup.");
                m_zaw.setPassword(m_szEncryptionPassword);
            }
        }
        else
        {
            throw new ExceptionRequestFailed("Could not load Native Library for ZIP!");
        }
    }
    
    
    private boolean restoreFromZip()
    {
        boolean success = true;
        // The loop stops at the first entry whose name is null, resolves outside the install
        // directory or fails to extract, and entries extracted before it stay in place.
        int[] indices = m_zaw.FindMatches("*.*", false);
        String restoredFileName = "";
        for (int i = 0; i < indices.length; i++)
        {
            restoredFileName = m_zaw.GetFileName(indices[i]);
            if (restoredFileName == null || !isInsideInstallDir(restoredFileName))
            {
                success = false;
                Trace.logError("NmmRestoreManager:restoreFromZip", "Entry outside of install directory: " +
                    restoredFileName);
                break;
            }
            if (m_zaw.ExtractFile(indices[i], m_szInstallDir, true))
            {
                Trace.logInfo("NmmRestoreManager:restoreFromZip", "Restored " + restoredFileName);
            }
            else
            {
                success = false;
                Trace.logError("NmmRestoreManager:restoreFromZip", "Unable to restore " + restoredFileName);
                break;
            }
        }
        // A manifest copy in the install directory is deleted whether or not extraction succeeded.
        File localManifest = new File(m_szInstallDir, MANIFEST);
        Trace.logInfo("NmmRestoreManager:restoreFromZip", "Deleting temporary manifest: " +
            localManifest.toString());
        localManifest.delete();
        return success;
    }
    
    
    /**
     * Resolves relativePath against the canonical install directory and accepts it only if the
     * canonical result lies below it. The trailing separator keeps a sibling such as /opt/dsx from
     * passing for /opt/ds. E.g. base /opt/ds with ../etc/x gives /opt/etc/x and is rejected, while
     * lib/a.jar gives /opt/ds/lib/a.jar and passes. A path that resolves to the base itself, such
     * as ".", fails the prefix test. A null install directory resolves against the current
     * directory, and an IOException rejects the path.
     */
    private boolean isInsideInstallDir(String relativePath)
    {
        try
        {
            File base = new File(m_szInstallDir == null ? "" : m_szInstallDir).getCanonicalFile();
            File target = new File(base, relativePath).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator))
            {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        }
        catch (IOException ix)
        {
            return false;
        }
    }


    /**
     * Must be set before restore, since the password is applied when the archive is opened.
     */
    public void setEncryptionPassword(String encryptionPassword)
    {
        m_szEncryptionPassword = encryptionPassword;
    }


    public void setPassword(String password)
    {
        m_szPassword = password;
    }


    public void setUserName(String userName)
    {
        m_szUserName = userName;
    }

    
}
