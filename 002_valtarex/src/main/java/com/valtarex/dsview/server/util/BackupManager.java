/*
 * Builds a backup archive from files listed by regex patterns in backuplist.properties and copies
 * it to an output location. backup() fills the shared static map m_hmFiles in two passes, first
 * from keys containing "fileset" and then, if the database is initialized, from keys containing
 * "database" after a database dump. It then hands the map to saveToZip, which builds a temporary
 * archive and streams it to the destination. Credentials, the encryption password and the location
 * are static and come from the setters, which must be called before backup(). backup() clears all
 * of them except the location when it finishes.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.common.DSViewDataSourceProperties;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class BackupManager
{
    /**
     * Opened relative to the process working directory, not the backup directory.
     */
    public static final String DSVIEW_BACKUPLIST_PROPERTIES = "backuplist.properties";

    /**
     * Shared by all calls; Properties.load adds to it without clearing, so keys from an earlier
     * load stay in effect.
     */
    private static Properties m_propsBackupList = new Properties();
    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");
    /**
     * Maps each original File to the File to archive. The two are the same object when archiving
     * in place, or a temporary copy made by copyDatabaseFiles; backup() deletes only the copies.
     */
    private static HashMap m_hmFiles = new HashMap();
    /**
     * Reset to false at the start of each backup and set to true by copyDatabaseFiles when a copy
     * fails.
     */
    private static boolean m_bFailure = false;
    private static String m_szEncryptPassword;
    /**
     * Non-null only while backup() runs; copyDatabaseFiles resolves relative paths against it.
     */
    private static String m_szInstallDir;
    private static String m_szUserName;
    private static String m_szPassword;
    private static String m_szLocation;
    private static final int M_TRANSFER_SIZE = 1024 * 8;

    /**
     * Defaults to the parent of the working directory; for example, user.dir /opt/app/bin gives
     * /opt/app/bin/.. as the backup root.
     */
    public synchronized static boolean backup(String szFilename)
    {
        return backup(szFilename,System.getProperty("user.dir") + File.separator + ".." ) ;
    }

    /**
     * Returns false for a null directory or an IOException, and otherwise whatever saveToZip
     * reports. Being static synchronized, concurrent backups cannot mix their entries in the
     * shared static map.
     */
    public synchronized static boolean backup(String szFilename,
            String szDirectory)
    {
        try
        {
            if (szDirectory == null)
            {
                Trace.logError("BackupManager:backup",
                                "Install directory argument is null!");
                return false;
            }

            m_szInstallDir = szDirectory;

            // -----------------------
            // Load Backup Properties
            // -----------------------
            m_propsBackupList.load(new FileInputStream(
                    DSVIEW_BACKUPLIST_PROPERTIES));

            // The map is cleared here rather than at the end, so entries from a failed earlier run
            // never reach this archive.
            m_bFailure = false;
            m_hmFiles.clear();

            // Taken before the file scan, so the logged duration covers both the scan and the
            // database dump.
            long start = System.currentTimeMillis();

            // ---------------------
            // Retrieve Files
            // ----------------------
            String szKey = null;
            Iterator iter = null;
            // Get non-db files

            iter = m_propsBackupList.keySet().iterator();
            while (iter.hasNext())
            {
                szKey = (String) iter.next();

                // Substring match, so any key containing "fileset" counts, such as "fileset.1".
                // Properties keys come back in hash order, not file order, and a file matched
                // twice collapses to one map entry.
                if (szKey.indexOf("fileset") != -1)
                {
                    updateFiles(m_propsBackupList.getProperty(szKey),
                            szDirectory);

                }
            }
            // Database patterns are collected only after the dump call has returned.
            if (DSViewDatabase.isInitialized())
            {
                PostGreHelper pgh = new PostGreHelper();
                String host = DSViewDataSourceProperties.getHostName();
                String port = String.valueOf(DSViewDataSourceProperties
                        .getPortNumber());
                String dbname = DSViewDataSourceProperties.getDBName();
                String usr = DSViewDataSourceProperties.getUserName();
                String pwd = DSViewDataSourceProperties.getPassword();

                String postgresBkFileName = "."+PostGreHelper.m_strPathSep+
                    "postgresbackup.tar";
                // This is a static field, so setting it here also affects every later
                // PostGreHelper use in the process.
                PostGreHelper.m_strPgBinPath = "."+PostGreHelper.m_strPathSep;

                // Passes the connection settings from DSViewDataSourceProperties and the dump file
                // name set just above.
                pgh.PerformPostgresOperation(101, host,
                        port, dbname, usr, pwd, postgresBkFileName);

                iter = m_propsBackupList.keySet().iterator();
                while (iter.hasNext())
                {
                    szKey = (String) iter.next();

                    if (szKey.indexOf("database") != -1)
                    {
                        updateFiles(m_propsBackupList.getProperty(szKey),
                                szDirectory);
                    }
                }
                Trace.logInfo("BackupManager:backup",
                              "PostgreSQL copy took: " +
                              (System.currentTimeMillis() - start) + " ms");
                
            }
            // Stored as the archive's global comment, e.g. "DS" followed by the version string.
            String globalComment = "DS" + VersionHelper.getVersion();
            
            // A null encryption password leaves the archive unencrypted, because saveToZip only
            // calls setPassword when it is non-null.
            return saveToZip(szFilename,
                             szDirectory,
                             globalComment,
                             m_szUserName,
                             m_szPassword,
                             m_szEncryptPassword,
                             m_szLocation,
                             m_hmFiles);
        }
        catch (IOException ioe)
        {
            // Only IOException is caught here, mainly from loading the properties file; saveToZip
            // handles its own failures.
            Trace.logError("BackupManager:backup",
                           "Unable to save backup" + ioe);
            return false;
        }
        finally
        {
            // Runs on success and failure alike. Keys are compared by reference, so in-place
            // entries (key == value) are kept and only temporary copies are deleted.
            Iterator it = m_hmFiles.keySet().iterator();

            while (it.hasNext())
            {
                Object o1 = it.next();
                Object o2 = m_hmFiles.get(o1);
                if (o1 != o2)
                {
                    ((File) o2).delete();
                }
            }
            // Credentials must be set again before the next backup; m_szLocation is not cleared
            // and carries over.
            m_szEncryptPassword = null;
            m_szUserName = null;
            m_szPassword = null;
            m_szInstallDir = null;
        }
    }

    /**
     * Copies each file into the temp directory, mirroring its path relative to the install
     * directory, and records original→copy in m_hmFiles. saveToZip then archives the copy under
     * the original's relative path, and backup()'s cleanup deletes it. With install dir /opt/app
     * and temp dir /tmp/, /opt/app/db/x.dat is copied to /tmp/db/x.dat.
     */
    public void copyDatabaseFiles(String[] szaFilenames, String szParam)
    {
        File fIn = null;
        File fTmpFile = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        String tmpDir = TMP_DIR;
        byte[] abyDataToWrite = new byte[M_TRANSFER_SIZE];

        try
        {
            // Dropping a trailing separator avoids a doubled one when joining: "/tmp/" becomes
            // "/tmp", then "/tmp/db/x.dat".
            if (TMP_DIR.endsWith(File.separator))
            {
                tmpDir = TMP_DIR.substring(0, TMP_DIR.length() - 1);
            }

            Trace.logInfo("BackupManager:copyDatabaseFiles", "tmpdir: "
                                                             + TMP_DIR);
            for (int x = 0; x < szaFilenames.length; x++)
            {
                Trace.logInfo("BackupManager:copyDatabaseFiles", "file: "
                                                                 + szaFilenames[x]);

                fIn = new File(szaFilenames[x]);

                // Outside backup() m_szInstallDir is null, new File(null) throws
                // NullPointerException, and the catch below records it as a failure.
                String szRPath = getRelativePath(fIn, new File(m_szInstallDir));

                fTmpFile = new File(tmpDir + File.separator + szRPath);

                // Creates any missing intermediate directories so the FileOutputStream below can
                // open the target.
                if (!fTmpFile.getParentFile().exists())
                {
                    fTmpFile.getParentFile().mkdirs();
                }

                Trace.logInfo("BackupManager:copyDatabaseFiles",
                                "copying file: " + fIn.getCanonicalPath());
                Trace.logInfo("BackupManager:copyDatabaseFiles", "to file: "
                                                                 + fTmpFile.getCanonicalPath());
                Trace.logInfo("BackupManager:copyDatabaseFiles", "to path: "
                                                                 + fTmpFile.getParentFile().getCanonicalPath());

                // Recorded before the copy starts, so a partly written copy is still in the map
                // and gets deleted by backup().
                m_hmFiles.put(fIn, fTmpFile);

                fis = new FileInputStream(fIn);
                fos = new FileOutputStream(fTmpFile);

                int nBytesRead = 0;
                while ((nBytesRead = fis.read(abyDataToWrite)) != -1)
                {
                    fos.write(abyDataToWrite, 0, nBytesRead);
                }
                fos.flush();
                // Closing and nulling inside the loop means the finally block only closes streams
                // left open by an exception.
                fos.close();
                fos = null;

                fis.close();
                fis = null;

                fIn = null;
                fTmpFile = null;

                Trace.logInfo("BackupManager:copyDatabaseFiles",
                                "done copying...");
            }
        }
        catch (Exception ex)
        {
            // The first failure stops the loop; files already copied stay in the map.
            Trace.logError("BackupManager:copyDatabaseFiles", "Failed!", ex);
            m_bFailure = true;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception ignore)
                {
                }
                fos = null;
            }
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Exception ignore)
                {
                }
                fis = null;
            }

            fIn = null;
            fTmpFile = null;
            abyDataToWrite = null;
        }
    }

    public static void setEncryptionPassword(String szPassword)
    {
        m_szEncryptPassword = szPassword;
    }

    public static void setUserCredentials(String szUserName, String szPassword)
    {
        m_szUserName = szUserName;
        m_szPassword = szPassword;
    }

    public static void setLocation(String szLocation)
    {
        m_szLocation = szLocation;
    }

    /**
     * Turns fCurFile into a path relative to fWorkDir by splitting both absolute paths on the
     * separator and resolving "." and ".." textually, without touching the file system.
     * /opt/app/conf/a.txt against /opt/app gives conf/a.txt. Against /opt/other it gives
     * ../app/conf/a.txt. Against /srv the first tokens differ, so the absolute path comes back
     * unchanged.
     */
    public static String getRelativePath(File fCurFile, File fWorkDir)
    {
        ArrayList alFile = new ArrayList();
        StringTokenizer st = new StringTokenizer(fCurFile.getAbsolutePath(), File.separator);

        while(st.hasMoreTokens())
        {
            String token = st.nextToken();

            // ".." removes the previous token and "." is dropped; symbolic links are not resolved.
            if(token.equals(".."))
            {
                alFile.remove(alFile.size()-1);
            }
            else if(!token.equals("."))
            {
                alFile.add(token);
            }
        }

        ArrayList alWork = new ArrayList();

        st = new StringTokenizer(fWorkDir.getAbsolutePath(), File.separator);

        while(st.hasMoreTokens())
        {
            String token = st.nextToken();

            if(token.equals("..") && alWork.size()>0)
            {
                alWork.remove(alWork.size()-1);
            }
            else if(!token.equals("."))
            {
                alWork.add(token);
            }
        }

        String szNewPath = "";
        Iterator it;
        boolean matches = true;
        boolean firstLoop = true;

        // Strips the prefix the two paths share from alFile. After the first mismatch, every
        // remaining work-dir token adds "../". A mismatch on the very first token returns the
        // absolute path instead.
        for(it=alWork.iterator(); it.hasNext();)
        {
            String token = (String)it.next();

            if(!matches || alFile.isEmpty() || !token.equals(alFile.get(0)))
            {
                if(firstLoop)
                {
                    return fCurFile.getAbsolutePath();
                }

                szNewPath += ".." + File.separator;
                matches = false;
            }
            else
            {
                alFile.remove(0);
            }

            firstLoop = false;
        }


        // Joins what is left of the file path; the result is "" when the file equals the work
        // directory. A root work directory ("/") yields no tokens, so /opt/a.txt becomes
        // opt/a.txt.
        for(it=alFile.iterator(); it.hasNext();)
        {
            szNewPath += it.next();

            if(it.hasNext())
            {
                szNewPath += File.separator;
            }
        }

        return szNewPath;
    }

    /**
     * Builds the archive in a temp file, then streams it to the stream FileHelper opens for
     * outputLocation. Any exception returns false. Otherwise the result is whether FileHelper then
     * finds a non-empty file at outputLocation, not merely whether writing finished.
     */
    public synchronized static boolean saveToZip(String szZipFileName,
                                                 String szDirectory,
                                                 String szComment,
                                                 String userName,
                                                 String userPassword,
                                                 String encryptionPassword,
                                                 String outputLocation,
                                                 Map files)
    {
        Trace.logInfo("BackupManager:saveToZip", "Installation dir: "
                                                 + szDirectory);

        File installDir = new File(szDirectory);

        ZipArchiveWrapper zaw = new ZipArchiveWrapper();

        // The native archive library must load before any archive work; if it fails, this returns
        // before opening any output.
        if (!ZipArchiveWrapper.loadNativeLibrary(null))
        {
            Trace.logError("BackupManager:saveToZip",
                            "Could not load Library for ZIP!");
            return false;
        }

        OutputStream osLocation = null;
        File fTmpZip = null;
        FileInputStream fis = null;
        byte[] abyDataToWrite = new byte[M_TRANSFER_SIZE];

        try
        {
            FileObject fobj = FileHelper.getOutputStream(outputLocation, userName, userPassword);
           
            osLocation = fobj.m_os;

            // createTempFile uses "tmp." as prefix and the zip name as suffix, adding a unique
            // part between them.
            fTmpZip = File.createTempFile("tmp.", szZipFileName);
            Trace.logInfo("BackupManager:saveToZip", "archive: "
                                                     + fTmpZip.getCanonicalPath());

            zaw.openZipArchive(fTmpZip.getCanonicalPath(), 1);

            if (encryptionPassword != null)
            {
                zaw.setPassword(encryptionPassword);
            }

            zaw.setGlobalComment(szComment);

            Trace.logInfo("BackupManager:saveToZip", "Adding files to zip archive...");
            
            for (Iterator it = files.keySet().iterator(); it.hasNext();)
            {
                File filename = (File) it.next();
                File file = (File) files.get(filename);

                // The relative path comes from the original file (the key), but the bytes come
                // from the value, which may be a temporary copy.
                String szRPath = getRelativePath(filename, installDir);
                String szConPath = file.getCanonicalPath();

                Trace.logInfo("BackupManager:saveToZip", "file: "
                                                         + filename.getCanonicalPath());
                Trace.logInfo("BackupManager:saveToZip", "include: "
                                                         + szConPath);
                Trace.logInfo("BackupManager:saveToZip", "relative path: "
                                                         + szRPath);

                // The root is whatever precedes the relative path in the canonical path, so the
                // entry keeps its relative name. For /tmp/db/x.dat with relative path db/x.dat the
                // root is /tmp/. If the relative path does not occur, indexOf gives -1, substring
                // throws, and the method returns false.
                String szRootPath = szConPath.substring(0, szConPath.indexOf(szRPath));

                zaw.setRootPath(szRootPath);

                zaw.addNewFile(file.getCanonicalPath(), false);

                file = null;
            }
            
            Trace.logInfo("BackupManager:saveToZip", "Done adding files to zip archive");

            // The archive is closed before it is read back, so the copy sees the finished file.
            zaw.closeZipArchive();

            fis = new FileInputStream(fTmpZip);

            Trace.logInfo("BackupManager:saveToZip", "Starting copy of zip archive to final destination...");
            
            int nBytesRead = 0;
            while ((nBytesRead = fis.read(abyDataToWrite)) != -1)
            {
                osLocation.write(abyDataToWrite, 0, nBytesRead);
            }
            
            Trace.logInfo("BackupManager:saveToZip", "Done copying zip archive to final destination");
            
        }
        catch (Exception ex)
        {
            Trace.logError("BackupManager:saveToZip",
                            "Writing to zip has failed", ex);
            return false;
        }
        finally
        {
            abyDataToWrite = null;

            // The input stream is closed before the temp archive is deleted; some platforms refuse
            // to delete a file that is still open.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException ioe)
                {
                    Trace.logError("BackupManager:saveToZip",
                                    "Closing input stream", ioe);
                }
                fis = null;
            }

            if (osLocation != null)
            {
                try
                {
                    osLocation.flush();
                    osLocation.close();
                }
                catch (IOException ioe)
                {
                    Trace.logError("BackupManager:saveToZip",
                                    "Closing ouput stream", ioe);
                }
            }
            osLocation = null;

            if (fTmpZip != null)
            {
                try
                {
                    Trace.logInfo("BackupManager:saveToZip",
                                    "Deleting temp zip file: "
                                                + fTmpZip.getCanonicalPath());

                    fTmpZip.delete();
                }
                catch (IOException ioe)
                {
                    Trace.logError("BackupManager:saveToZip",
                                    "Deleting temp zip file", ioe);
                }
                fTmpZip = null;
            }
        }
        // Checked after the finally block, so it reflects the destination after the output stream
        // has been flushed and closed.
        boolean bNonEmptyFileExist = false;
        try{
            bNonEmptyFileExist = FileHelper.isNonEmptyFileExist(outputLocation, userName, userPassword);
        }
        catch(IOException ioe) 
        {
            Trace.logError("BackupManager:saveToZip",
                                   "Checking if zip file exists", ioe);
        }       
        return bNonEmptyFileExist;
    }

    /**
     * Splits the pattern at its last '/' into a directory and a regex. "conf/.*\\.xml" lists
     * szDirectory/conf/ and matches names against .*\\.xml, while a pattern with no slash uses
     * "./".
     */
    private static void updateFiles(String szPattern, String szDirectory)
    {
        int idx = szPattern.lastIndexOf('/');

        String szDir = "./";

        if (idx != -1)
        {
            szDir = szPattern.substring(0, idx + 1);
            szPattern = szPattern.substring(idx + 1);
        }

        // prepare our current working directory
        File[] files = new File(szDirectory, szDir).listFiles();

        // listFiles returns null when the directory is missing or is not a directory, so such a
        // pattern adds nothing.
        if (files == null)
        {
            return;
        }

        for (int x = 0; x < files.length; x++)
        {
            File file = files[x];
            // Pattern.matches must match the whole name. Only direct children are checked, and a
            // directory whose name matches is added as well. key == value marks the entry as
            // archived in place.
            if (Pattern.matches(szPattern, file.getName()))
            {
                m_hmFiles.put(file, file);
            }
        }
    }
}
