package com.valtarex.dsview.server.service.file;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.logger.SyslogFileSync;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.dsview.server.util.TruncatedInputStream;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/**
 * Static helpers for the DataLogging (syslog) files: catalog sync against the directory, deletion,
 * zip archiving and unarchiving, and signature checks. A directory path that starts with "\\\\" or
 * "//" is treated as an SMB share and goes through jcifs. Every other path goes through
 * java.io.File.
 */
public class SyslogFileHelper
{
    /**
     * Injected statically, so it is null until the injector has run. The public entry points that
     * start their own transaction depend on it.
     */
    @Inject
    protected static TransactionManager tranz;
    private static final String TRACE_CONTEXT = "SyslogFileHelper"; 
    
    /**
     * this method deletes the DataLogging files that are flagged as deleted, within its own transaction.
     * @param szDirectory - directory of where the files are located; can be remote or locally.
     * @param szDirUN - optional username for remote directories
     * @param szDirPass - optional password for remote directories
     * @throws SQLException
     */
    public static void clearOfflineFiles(String szDirectory, String szDirUN, String szDirPass) throws SQLException {
        Trace.logInfo(TRACE_CONTEXT + ":clearOfflineFiles", "Enter method. Directory=" + szDirectory);
        try
        {
            // begin and end bracket the whole batch, so every record change in one call commits or
            // rolls back together.
            tranz.begin();
            clearFiles(tranz, szDirectory, szDirUN, szDirPass);
        } catch (SQLException ex)
        {
            // Only SQLException marks the transaction for rollback and is rethrown. clearFiles
            // catches every other Exception itself and logs it, so most failures still end in a
            // normal commit.
            tranz.setRollbackOnly();
            throw ex;
        } finally
        {
            // end() runs on every path, including the rollback path, so the transaction is always
            // closed.
            tranz.end();
        }
    }

    /**
     * this method checks whether DataLogging files have gone missing, that is, the user went into the directory and
     * renamed or deleted a file that is recorded in the model. After checking file existence, it performs
     * the appropriate actions to mark missing files or restore the type to closed or opened if
     * the files come back. It runs within its own transaction.
     * @param szDirectory - directory of where the files are located; can be remote or locally.
     * @param szDirUN - optional username for remote directories
     * @param szDirPass - optional password for remote directories
     * @param keepFiles - if files need to be kept on disk when offline service is enabled
     * @throws SQLException
     */
    public static void syncOfflineFiles(String szDirectory, String szDirUN, String szDirPass, boolean keepFiles) throws SQLException {
        Trace.logInfo(TRACE_CONTEXT + ":syncOfflineFiles", "Enter method. Directory=" + szDirectory);
        try
        {
            tranz.begin();
            syncFiles(tranz, szDirectory, szDirUN, szDirPass, keepFiles);
        } catch (SQLException ex)
        {
            // Rollback happens only on SQLException. syncFiles swallows all Exceptions internally,
            // so in practice this branch is rarely reached.
            tranz.setRollbackOnly();
            throw ex;
        } finally
        {
            tranz.end();
        }
    }
    
    /**
     * this method checks whether DataLogging files have gone missing, that is, the user went into the directory and
     * renamed or deleted a file that is recorded in the model. After checking file existence, it performs
     * the appropriate actions to mark missing files or restore the type to closed or opened if
     * the files come back.
     * @param tzm - Transaction Manager 
     * @param szDirectory - directory of where the files are located, can be remote or locally.
     * @param szDirUN - optional username for remote directories 
     * @param szDirPass - optional password for remote directories
     * @param keepFiles - if files need to be kept on disk when offline service is enabled, this is used to not delete text files
     * @throws SQLException
     */
    public static void syncFiles(TransactionManager tzm, String szDirectory, String szDirUN, String szDirPass, boolean keepFiles) throws SQLException
    {
        Trace.logInfo(TRACE_CONTEXT + ":syncFiles", "Enter Method.");
        try
        {
            boolean bSendMessage = false;
            // newType is kept across loop iterations. It is only read when bSendMessage is true,
            // and every branch that sets that flag also assigns newType first.
            int newType = 4;

            GregorianCalendar curr = new GregorianCalendar();
            Date currentdate = curr.getTime();

            // Without a current server there is no owner id to filter on, so nothing is synced.
            if (DSViewServer.getThisServer() == null)
            {
                Trace.logInfo(TRACE_CONTEXT + ", getFileInputStream", "No ID for the DSViewServer");
                return;
            }

            // This filter is to ONLY look for the MISSING File records OR CLOSED/OPEN File Streams
            List listOfFileRecords = SyslogFileRecord.findAll(tzm, "m_lDSViewServerId = ? AND (m_nType = ? OR m_nType = ? OR m_nType = ?)",
                    new Object[] { new Long(DSViewServer.getThisServer().getOid()), new Integer(0), new Integer(4), new Integer(1) });

            // Each record is handled on its own. Any exception ends the whole loop in the catch
            // below, leaving later records unsynced while earlier saves stay in place.
            for (int i = 0; i < listOfFileRecords.size(); i++)
            {
                // The flag is reset for each record so that a save and sync message go out only
                // for records this pass actually changed.
                bSendMessage = false;
                SyslogFileRecord sysrec = (SyslogFileRecord) listOfFileRecords.get(i);

                String Filename = sysrec.getFileName();
                Trace.logInfo(TRACE_CONTEXT + ":syncFiles", "syncing catalog for File= " + Filename + " ; Record Type= " + sysrec.getType());

                // Check for File Existence
                if (FileHelper.isFileExist(szDirectory + sysrec.getFileName(), szDirUN, szDirPass) == true)
                {
                    // Check for rows Flagged as MISSING to change back to NORMAL
                    if (sysrec.getType() == 4)
                    {
                        // The restored type depends on the file extension, not on the original type
                        int sizeFileName = Filename.length();
                        // This assumes the name has a 4-character extension. A name shorter than 4
                        // characters throws here, which aborts the rest of the sync. For example,
                        // "log1.ZIP" gives ".ZIP", which becomes CLOSED (1) after lowercasing.
                        String szFileNameExt = Filename.substring((sizeFileName - 4), sizeFileName);
                        if (szFileNameExt.toLowerCase().equals(".zip"))
                        {
                          Trace.logInfo(TRACE_CONTEXT + ":syncFiles", "Restoring type to CLOSE for File= " + Filename);
                          newType = 1;
                        }
                        else
                        {
                          Trace.logInfo(TRACE_CONTEXT + ":syncFiles", "Restoring type to OPEN for File= " + Filename);
                          newType = 0;
                        }
                        sysrec.setType(newType);
                        sysrec.setModifiedDateTime(currentdate);
                        bSendMessage = true;
                    }
                    else if (sysrec.getType() == 1)
                    {
                        // if service is enabled and files are kept on disk, correct text files will not get deleted
                        int sizeFileName = sysrec.getFileName().length();
                        // A closed record names a .zip file. The sibling .txt is built from it,
                        // for example "a.zip" becomes "a.txt". That .txt is a leftover of
                        // archiving and is removed unless keepFiles is set.
                        String szOrigFileName = sysrec.getFileName().substring(0, (sizeFileName - 4)) + ".txt";
                        if( FileHelper.isFileExist(szDirectory + szOrigFileName, szDirUN, szDirPass) == true && !keepFiles) {
                            Trace.logInfo(TRACE_CONTEXT + ":syncFiles", "Deleting text file " + szOrigFileName );
                            FileHelper.delete(szDirectory + szOrigFileName, szDirUN, szDirPass);
                        }
                    }
                        
                }
                else
                {
                    // Set as Missing the files that were not found but still in the model.
                    if (sysrec.getType() != 4)
                    {
                        // A file that is missing on disk flips to MISSING (4) and raises an audit
                        // event exactly once. Records already at 4 are skipped, so repeated syncs
                        // stay silent.
                        Trace.logInfo(TRACE_CONTEXT + ":syncFiles", "Changing type to MISSING for File= " + Filename);
                        newType = 4;
                        sysrec.setType(newType);
                        sysrec.setModifiedDateTime(currentdate);
                        bSendMessage = true;

                        // Log Message in Audit Log for Missing File
                        if (sysrec.getTargetSideUnitId() < 0)
                            logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, sysrec.getUserSideUnit(), new String [] { sysrec.getFileName() });
                        else
                            logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, sysrec.getTargetSideUnit(), new String [] { sysrec.getFileName() });
                    }
                }

                // Send Message if Update was made to the Syslog File Record Table
                if (bSendMessage == true)
                {
                    // The record is saved before peers are notified, so the sync message carries
                    // the already-persisted type and the current timestamp.
                    sysrec.save();
                    SyslogFileSync.updateSyslogFile(sysrec.getFileName(), sysrec.getUnitName(), sysrec.getHashCode(), sysrec.getDSViewServerId(), sysrec.getDomainId(), sysrec.getConnectionId(), sysrec.getUserSideUnitId(),
                            sysrec.getTargetSideUnitId(), sysrec.getSize(), newType, sysrec.getCreateDateTime(), currentdate, sysrec.getOid());
                }
            } // for each record
        } catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":syncFiles", "Exception=" + ex.getMessage());
        }
    }

    /**
     * this method deletes files from the model and directory for files flagged as deleted.
     * @param tzm - Transaction Manager
     * @param szDirectory - directory of where the files are located, can be remote or locally.
     * @param szDirUN - optional username for remote directories 
     * @param szDirPass - optional password for remote directories
     * @throws SQLException
     */
    public static void clearFiles(TransactionManager tzm, String szDirectory, String szDirUN, String szDirPass) throws SQLException
    {
        Trace.logInfo(TRACE_CONTEXT + ":clearFiles", "Enter Method.");
        try
        {
            if (DSViewServer.getThisServer() == null)
            {
                // Records are only deleted for a known server. Without one, the ownership check
                // below could not be made.
                Trace.logInfo(TRACE_CONTEXT + ":clearFiles", "There is no" + "DSViewServer id.");
                return;
            }

            // This filter is to ONLY look for the DELETED File records
            List listOfFileRecords = SyslogFileRecord.findAll(tzm, "m_nType = ?", new Object[] { new Integer(2) });

            for (int i = 0; i < listOfFileRecords.size(); i++)
            {
                SyslogFileRecord fr = (SyslogFileRecord) listOfFileRecords.get(i);
                // only delete files owned by this server
                if(fr.getDSViewServerId() == DSViewServer.getThisServer().getOid()) {
                    Trace.logInfo(TRACE_CONTEXT + ":clearFiles", "Deleting file " + fr.getFileName() );
                    FileHelper.delete(szDirectory + fr.getFileName(), szDirUN, szDirPass);
                    // Short-circuit order matters here. If the file still exists, fr.delete() is
                    // not called and the record stays flagged for the next pass.
                    if( FileHelper.isFileExist(szDirectory + fr.getFileName(), szDirUN, szDirPass) == false && fr.delete() > 0) {
                        // Log Message in Audit Log for File Deleted
                        if (fr.getTargetSideUnitId() < 0)
                            logEvent(AuditEvent.EVENT_DLS_FILE_DELETED, fr.getUserSideUnit(), new String [] { fr.getFileName() });
                        else
                            logEvent(AuditEvent.EVENT_DLS_FILE_DELETED, fr.getTargetSideUnit(), new String [] { fr.getFileName() });
                    }
                    

                    // if file is a text file, delete the signature file, too
                    int sizeFileName = fr.getFileName().length();
                    // This assumes a 4-character extension, and a name shorter than 4 throws and
                    // stops the loop. The .sig path is derived the same way, for example "a.txt"
                    // gives "a.sig".
                    String szFileNameExt = fr.getFileName().substring((sizeFileName - 4), sizeFileName);
                    if(szFileNameExt.toLowerCase().equals(".txt") ) {
                        String szSigFileName = fr.getFileName().substring(0, (sizeFileName - 4)) + ".sig";
                        Trace.logInfo(TRACE_CONTEXT + ":clearFiles", "Deleting signature file " + szSigFileName);
                        FileHelper.delete(szDirectory + szSigFileName, szDirUN, szDirPass);
                    }
                }
                else {
                    // Another server owns this file, so only the catalog row is removed here. The
                    // file itself is left for its owner.
                    if(fr.delete() > 0) {
                        Trace.logInfo(TRACE_CONTEXT + ":clearFiles", "Remote file was deleted.");
                    }
                }
                    

            } // for each record
        } catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":clearFiles", "Exception=" + ex.getMessage());
        }
    }

    /** 
     * Get the DataLogging directory from the settings. 
     * It will check if we need to append a "/" or "\" to the end of the file name.
     * 
     * @return szSyslogDirectory syslog directory.
     */
    public static String getSyslogFileDirectory()
    {
        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileDirectory", "Enter Method.");

        String szSyslogDirectory = null;
        try
        {
            // Any lookup failure, such as missing settings or no current server, falls through to
            // the default directory below.
            Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
            szSyslogDirectory = set.getProperty("dataloggingLocation");
        }
        catch (Exception ex)
        {
        }

        // This path is relative to the process working directory, so the default depends on where
        // the server was started.
        File fileDefault = new File("../datalogs");
        if (szSyslogDirectory == null)
        {
            try
            {
                // The canonical path is preferred. The absolute path is only the fallback when
                // canonicalization fails.
                szSyslogDirectory = fileDefault.getCanonicalPath();
            }
            catch (IOException ioe)
            {
                Trace.logError(TRACE_CONTEXT + ":getSyslogFileDirectory", "Unable to get canonical path.", ioe);
                szSyslogDirectory = fileDefault.getAbsolutePath();
            }
        }

        // Check if file name is terminated by a directory separator.
        if ((szSyslogDirectory.endsWith("/") == false)
                && (szSyslogDirectory.endsWith(File.separator) == false))
        {
            szSyslogDirectory += File.separator;
        }

        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileDirectory", "Directory is " + szSyslogDirectory);
        return szSyslogDirectory;
    }

    /**
     * Returns the temporary directory of the server.
     * 
     * @return szSyslogDirectory The temporary directory of the server.
     */
    public static String getSyslogFileTempDir()
    {
        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileTempDir", "Enter Method.");

        String szSyslogDirectory = "";

        File fileDefault = new File("../datalogs");
        // The temp directory is the same default "../datalogs" as above, created on demand. The
        // result of mkdir is not checked.
        if (fileDefault.exists() == false)
        {
            fileDefault.mkdir();
        }

        try
        {
            szSyslogDirectory = fileDefault.getCanonicalPath();
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT + ":getSyslogFileTempDir", "Unable to get canonical path", ioe);
            szSyslogDirectory = fileDefault.getAbsolutePath();
        }

        // Check if file name is terminated by a directory separator.
        if ((szSyslogDirectory.endsWith("/") == false)
                && (szSyslogDirectory.endsWith(File.separator) == false))
        {
            szSyslogDirectory += File.separator;
        }

        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileTempDir", "Directory is " + szSyslogDirectory);
        return szSyslogDirectory;
    }

    /**
     * Gets the user name from the settings to do the login into the server.
     * @return szSyslogTemp - The username to log into the datalog server.
     */
    public static String getSyslogFileLoginUsername()
    {
        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileLoginUsername", "Enter Method.");

        // Returns "" when the settings lookup fails, but returns null when the lookup succeeds and
        // the property is unset.
        String szSyslogTemp = "";
        try 
        {
            Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
            szSyslogTemp = set.getProperty("dataloggingLocationUserName");
        }
        catch(Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":getSyslogFileLoginUsername", "Exception=" + ex.getMessage());
        }
        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileLoginUsername", "Returning username.");
        return szSyslogTemp;
    }

    /**
     * Gets the user password from the settings to do the login into the server.
     * @return szSyslogTemp - The password to log into the datalog server.
     */
    public static String getSyslogFileLoginPassword()
    {
        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileLoginPassword", "Enter Method.");

        // Same contract as the username getter: "" on failure, null if the property is absent.
        String szSyslogTemp = "";
        try 
        {
            Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
            szSyslogTemp = set.getProperty("dataloggingLocationUserPassword");
        }
        catch(Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":getSyslogFileLoginPassword", "Exception=" + ex.getMessage());
        }
        Trace.logInfo(TRACE_CONTEXT + ":getSyslogFileLoginPassword", "Returning password.");
        return szSyslogTemp;
    }

    /**
     * Writes the file into the requested location.
     * @param dataStream - InputStream of file to write.
     * @param file - Destination directory and file
     * @param lFileSize - The file size.
     * @throws IOException
     */
    public static void writeFile(InputStream dataStream, File file, long lFileSize) throws IOException
    {
        Trace.logInfo(TRACE_CONTEXT + ":writeFile", "Enter Method. File="
                + file.getCanonicalPath());

        // The stream is closed in finally so the size check below sees a fully flushed file on
        // disk.
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // The file is copied in 4 KB chunks until the source stream hits EOF. dataStream is
            // not closed here, so the caller owns it.
            byte[] abyDataToWrite = new byte[4096];
            int nBytesRead = 0;
            while ((nBytesRead = dataStream.read(abyDataToWrite)) != -1)
            {
                fos.write(abyDataToWrite, 0, nBytesRead);
            }
            fos.flush();
        }
        finally
        {
            if (fos != null)
            {
                fos.close();
            }
        }

        // A size mismatch against the expected length removes the partial file and raises an
        // error. A truncated transfer is never left in place.
        long lSizeOfFile = file.length();
        if (lSizeOfFile != lFileSize)
        {
            Trace.logError(TRACE_CONTEXT + ":writeFile", "The file "
                    + file.getCanonicalPath() + " is not the correct size, deleting it.");
            boolean bDeleted = file.delete();
            if (!bDeleted)
            {
                Trace.logError(TRACE_CONTEXT + ":writeFile", "Deleting file "
                        + file.getCanonicalPath() + " failed.");
            }
            throw new IOException("The file is not the correct size and is therefore" + " invalid.");
        }
    }

    /**
     * Compresses the file using the syslog file directory and credentials from the settings.
     * @param szOrigFileName - File to Compress into ZIP Format
     * @return bool - true/false if was compressed.
     */
    public static boolean ArchiveSyslogFile(String szOrigFileName)
    {
        Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Enter Method - 1 Parameter.");
        // Directory and credentials come from the settings on each call.
        return ArchiveSyslogFile(szOrigFileName, getSyslogFileDirectory(), getSyslogFileLoginUsername(), getSyslogFileLoginPassword());
    }

    /**
     * Given a text file it will look for its .sig file and compress both into a .zip file
     * @param szOrigFileName - File to Compress into ZIP Format
     * @param szDirectory - The directory of where the files are located.
     * @param szDirUN - Username for remote directories
     * @param szDirPass - Password for remote directories
     * @return bool - true/false if was compressed.
     */
    public static boolean ArchiveSyslogFile(String szOrigFileName, String szDirectory, String szDirUN, String szDirPass)
    {
        Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Enter Method - 4 Parameters. File=" + szOrigFileName + " ,Directory=" + szDirectory);

        // Expects a name ending in a 4-character extension, normally ".txt". The companion names
        // swap that extension, for example "u1.txt" gives "u1.sig" and "u1.zip".
        boolean bCompSucc = false;
        //Verify file extension
        int sizeFileName = szOrigFileName.length();
        String szSigFileName = szOrigFileName.substring(0, (sizeFileName - 4)) + ".sig";
        String szZipFileName = szOrigFileName.substring(0, (sizeFileName - 4)) + ".zip";

        byte[] filebuffer = new byte[8192];
        String szFilePath = szDirectory + szOrigFileName;
        String szSigFilePath = szDirectory + szSigFileName;
        String szZipFilePath = szDirectory + szZipFileName;
        ZipOutputStream out = null;
        
        try 
        {
            // The unit is only used to attach audit events. A null unit falls back to an
            // unattached log entry in logEvent.
            SyslogFileRecord sysrec = GlobalInjectService.getService(SyslogFileRecord.class);
            Unit unit = sysrec.getUnit(szOrigFileName, DSViewServer.getThisServer().getOid());
            
            if( szDirectory.startsWith("\\\\") || szDirectory.startsWith("//")) {
                // File in SMB location
                Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szOrigFileName + " is in remote location");
                
                boolean bIsLoginRequired = false;
                if (szDirUN != null && szDirUN.length() > 0 && szDirPass != null && szDirPass.length() > 0 )
                    bIsLoginRequired = true;
                
                String szCredentials = "";
                if(bIsLoginRequired) {
                    szCredentials = URLEncoder.encode(szDirUN, "utf-8") + ':' + URLEncoder.encode(szDirPass, "utf-8") + '@'; 
                }
                
                // The URLs may carry credentials, so logging uses the plain paths
                String szUrlLog = "smb://" + szCredentials + szFilePath.replace( File.separatorChar, '/').substring(2);
                String szUrlSig = "smb://" + szCredentials + szSigFilePath.replace( File.separatorChar, '/').substring(2);
                String szUrlZip = "smb://" + szCredentials + szZipFilePath.replace( File.separatorChar, '/').substring(2);
                
                SmbFile smbLogFile = new SmbFile(szUrlLog);
                SmbFile smbSigFile = new SmbFile(szUrlSig);
                SmbFile smbZipFile = new SmbFile(szUrlZip);

                // With no log file, the orphan .sig is removed and archiving reports failure.
                if( !smbLogFile.exists() ) {
                    Trace.logError(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szFilePath + " does not exist!");
                    Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Deleting File " + szSigFilePath);
                    smbSigFile.delete();
                    logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { smbLogFile.getName() });
                    return false;
                }
                if( !smbSigFile.exists() ) {
                    Trace.logError(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szSigFilePath + " does not exist!");
                    logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { smbSigFile.getName() });
                    //do not return -- allow zip to be created with file that did exist
                }
                
                Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Create ZIP File " + szZipFilePath);
                // A missing .sig is tolerated. The zip then holds only the log entry.
                out = new ZipOutputStream(new SmbFileOutputStream(smbZipFile));
    
                //Write .txt into the zip
                SmbFileInputStream txtin = new SmbFileInputStream(smbLogFile);
                // Entry names are the bare file names with no directory, which is what
                // unArchiveSyslogFile matches against.
                out.putNextEntry(new ZipEntry(szOrigFileName) );
                Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Add File " + szFilePath + " to ZIP File " + szZipFilePath);
                int len;
                while ((len = txtin.read(filebuffer)) > 0)
                {
                    out.write(filebuffer, 0, len);
                }
                out.closeEntry();
                txtin.close();
                
                //Write .sig into the zip
                if( smbSigFile.exists() ) {
                    SmbFileInputStream sigin = new SmbFileInputStream(smbSigFile);
                    out.putNextEntry(new ZipEntry(szSigFileName) );
                    Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Add File " + szSigFilePath + " to ZIP File " + szZipFilePath);
    
                    while ((len = sigin.read(filebuffer)) > 0)
                    {
                        out.write(filebuffer, 0, len);
                    }
                    
                    out.closeEntry();
                    sigin.close();
                }
                
                // The zip is closed before the sources are deleted, so the originals are removed
                // only after the archive has been fully written.
                out.close();
                
                Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Delete File " +  szFilePath);
                smbLogFile.delete();
                if( smbSigFile.exists() ) {
                    Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Delete File " +  szSigFilePath);
                    smbSigFile.delete();
                }                

            } else {
                // File in local location
                Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szOrigFileName + " is in local location");

                File OrgFile = new File(szFilePath);
                File SigFile = new File(szSigFilePath);
                File ZipFile = new File(szZipFilePath);

                // The local branch follows the same rules as the SMB branch: the log file is
                // required, the signature is optional, and the sources are deleted only after the
                // zip is closed.
                if (OrgFile.exists())
                {
                    //Verify the signature exists to add it to the zip
                    if (!SigFile.exists())
                    {
                        Trace.logError(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szSigFilePath + " does not exist!");
                        logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { SigFile.getName() });
                        //do not return -- allow zip to be created with file that did exist
                    }
    
                    Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Create ZIP File " + szZipFilePath);
                    out = new ZipOutputStream(new FileOutputStream(ZipFile));
    
                    //Write .txt into the zip
                    out.putNextEntry(new ZipEntry(szOrigFileName) );
    
                    // The input stream is opened after putNextEntry. If opening throws, the catch
                    // below closes the zip stream, which leaves an incomplete archive on disk.
                    FileInputStream txtin = new FileInputStream(OrgFile);
                    int len;
                    try {
                        Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Add File " + szFilePath + " to ZIP File " + szZipFilePath);
                        while ((len = txtin.read(filebuffer)) > 0)
                        {
                            out.write(filebuffer, 0, len);
                        }
                        out.closeEntry();
                    }
                    finally {
                        if(txtin != null) {
                            txtin.close();
                        }
                    }
    
                    //Write .sig into the zip
                    if(SigFile.exists()) {
                        FileInputStream sigin = new FileInputStream(SigFile);
                        try {
                            out.putNextEntry(new ZipEntry(szSigFileName) );
                            Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Add File " + szSigFilePath + " to ZIP File " + szZipFilePath);
    
                            while ((len = sigin.read(filebuffer)) > 0)
                            {
                                out.write(filebuffer, 0, len);
                            }
                            out.closeEntry();
                        }
                        finally {
                            if(sigin != null) {
                                sigin.close();
                            }
                        }
                    }
                    out.close();
    
                    // Delete the original and signature files (after compress).
                    if (OrgFile.delete())
                    {
                        Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szFilePath + " has been deleted.");
                    }
    
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szFilePath + " could not be deleted.");
                    }
    
                    // Deleting a .sig that was never present just fails and is logged, with no
                    // effect on the result.
                    if (SigFile.delete())
                    {
                        Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szSigFilePath + " has been deleted.");
                    }
    
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szSigFilePath + " could not be deleted.");
                    }
                    return true;
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT + ":ArchiveSyslogFile", "File " + szFilePath + " does not exist!");
                    logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { OrgFile.getName() });
                    Trace.logInfo(TRACE_CONTEXT + ":ArchiveSyslogFile", "Deleting File " + szSigFilePath);
                    SigFile.delete();
                    return false;
                }
            }
            
            return true;
        }
        catch (Exception ex)
        {
            // out may still be null here, for example when the unit lookup fails. The resulting
            // NullPointerException is swallowed by the inner catch.
            try {
                out.close();
            }
            catch(Exception exr)
            {
                // do nothing
            }
            Trace.logError(TRACE_CONTEXT + ":ArchiveSyslogFile", " Exception=" + ex.getMessage());
        }
        return false;
    }

    /**
     * Extracts the file using the syslog file directory and credentials from the settings.
     * @param szZipFileName - File to extract from the ZIP format
     * @return bool - true/false if was extracted.
     */
    public static boolean unArchiveSyslogFile(String szZipFileName)
    {
        Trace.logInfo(TRACE_CONTEXT + ":unArchiveSyslogFile", "Enter Method - 1 Parameter.");
        // Directory and credentials come from the settings on each call.
        return unArchiveSyslogFile(szZipFileName, getSyslogFileDirectory(), getSyslogFileLoginUsername(), getSyslogFileLoginPassword());
    }

    /**
     * Given a ZIP file it will extract the files with the original and signature names. 
     * @param szZipFile - File to extract from the ZIP format
     * @param szDirectory - The directory of where the files are located
     * @param szDirUN - Username for remote directories
     * @param szDirPass - Password for remote directories
     * @return bool - true/false if the ZIP was extracted
     */
    public static boolean unArchiveSyslogFile(String szZipFile, String szDirectory, String szDirUN, String szDirPass)
    {
        Trace.logInfo(TRACE_CONTEXT + ":unArchiveSyslogFile", "Enter Method - 4 Parameters. File=" + szZipFile + " ,Directory=" + szDirectory);

        Unit unit = null;
        OutputStream out = null;
        try
        {
            //Verify file extension
            int sizeFileName = szZipFile.length();
            // The expected entry names are derived from the zip name by replacing its 4-character
            // extension, for example "u1.zip" gives "u1.sig" and "u1.txt".
            String szSigFileName = szZipFile.substring(0, (sizeFileName - 4)) + ".sig";
            String szFileName = szZipFile.substring(0, (sizeFileName - 4)) + ".txt";
            // The buffer is 1 KB here, unlike the 8 KB buffer used when archiving. Size only
            // affects throughput, not the output.
            byte[] filebuffer = new byte[1024];
            String szFilePath = szDirectory + szFileName;
            String szSigFilePath = szDirectory + szSigFileName;
            String szZipFilePath = szDirectory + szZipFile;
            
            SyslogFileRecord sysrec = GlobalInjectService.getService(SyslogFileRecord.class);
            unit = sysrec.getUnit(szZipFile, DSViewServer.getThisServer().getOid());
            
            if( szDirectory.startsWith("\\\\") || szDirectory.startsWith("//")) {
                // File in remote location
                Trace.logInfo(TRACE_CONTEXT + ":unArchiveSyslogFile", "File " + szZipFile + " is in remote location");
                
                boolean bIsLoginRequired = false;
                if (szDirUN != null && szDirUN.length() > 0 && szDirPass != null && szDirPass.length() > 0 )
                    bIsLoginRequired = true;
                
                String szCredentials = "";
                if(bIsLoginRequired) {
                    szCredentials = URLEncoder.encode(szDirUN, "utf-8") + ':' + URLEncoder.encode(szDirPass, "utf-8") + '@'; 
                }
                
                // The URLs may carry credentials, so logging uses the plain paths
                String szUrlLog = "smb://" + szCredentials + szFilePath.replace( File.separatorChar, '/').substring(2);
                String szUrlSig = "smb://" + szCredentials + szSigFilePath.replace( File.separatorChar, '/').substring(2);
                String szUrlZip = "smb://" + szCredentials + szZipFilePath.replace( File.separatorChar, '/').substring(2);
                
                SmbFile smbLogFile = new SmbFile(szUrlLog);
                SmbFile smbSigFile = new SmbFile(szUrlSig);
                SmbFile smbZipFile = new SmbFile(szUrlZip);
                
                if( !smbZipFile.exists() ) {
                    Trace.logError(TRACE_CONTEXT + ":unArchiveSyslogFile", "File " + szZipFilePath + " not found!");
                    logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { smbZipFile.getName() });
                    return false;
                }

                //Unzip files
                ZipInputStream in = new ZipInputStream(new SmbFileInputStream(smbZipFile));  
                ZipEntry entry;  
                // At most two entries are read, the log and its signature. Any further entries are
                // ignored.
                for(int i = 0; i < 2; i++ ) 
                {  
                    entry = in.getNextEntry();
                    // The loop stops when available() reports 0, which for ZipInputStream means
                    // the current entry has hit EOF. It is also 0 when no entry is left.
                    // getNextEntry returns null at the end, and this check runs before entry is
                    // dereferenced.
                    if(in.available() == 0) {
                        break;
                    }
                    
                    //Check if the file is the signature file
                    if(entry.getName().lastIndexOf(szSigFileName) >= 0 ) {
                        out = new SmbFileOutputStream(smbSigFile) ;  
                    }
                    else if(entry.getName().lastIndexOf(szFileName) >= 0 ) {
                        out = new SmbFileOutputStream(smbLogFile);
                    }
                    else {
                        Trace.logInfo(TRACE_CONTEXT + ":unArchiveSyslogFile", " At least one of the files " + szFileName + " and " + szSigFileName + " were not found in ZIP file " + szZipFilePath);
                        break;
                    }

                    // Write the content of the file.
                    int len;  
                    while ((len = in.read(filebuffer)) > 0) {  
                        out.write(filebuffer, 0, len);  
                    }
                    out.close();
                    in.closeEntry();
                }
                // out is closed a second time here. It is already closed inside the loop and also
                // in finally, so this is only a safeguard.
                out.close();
                in.close();
            }
            else {
                // File in local location
                Trace.logInfo(TRACE_CONTEXT + ":unArchiveSyslogFile", "File " + szZipFile + " is in local location");

                File OrgFile = new File(szFilePath);
                File SigFile = new File(szSigFilePath);
                File ZipFile = new File(szZipFilePath);

                if (!ZipFile.exists()) {
                    Trace.logError(TRACE_CONTEXT + ":unArchiveSyslogFile", "File " + szZipFilePath + " not found!");
                    logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { ZipFile.getName() });
                    return false;
                }

                //Unzip files
                ZipInputStream in = new ZipInputStream(new FileInputStream(ZipFile)); 

                ZipEntry entry;  
                // Same two-entry extraction as the SMB branch, writing to local files.
                for(int i = 0; i < 2; i++ ) 
                {  
                    entry = in.getNextEntry();
                    if(in.available() == 0) {
                        break;
                    }
                    
                    //Check if the file is the signature file
                    if(entry.getName().lastIndexOf(szSigFileName) >= 0 ) {
                        out = new FileOutputStream(SigFile) ;  
                    }
                    else if(entry.getName().lastIndexOf(szFileName) >= 0 ) {
                        out = new FileOutputStream(OrgFile);
                    }
                    else {
                        Trace.logInfo(TRACE_CONTEXT + ":unArchiveSyslogFile", " At least one of the files " + szFileName + " and " + szSigFileName + " were not found in ZIP file " + szZipFilePath);
                        break;
                    }

                    // Write the content of the file.
                    int len;  
                    while ((len = in.read(filebuffer)) > 0) {  
                        out.write(filebuffer, 0, len);  
                    }
                    out.close();
                    in.closeEntry();
                }
                out.close();
                in.close();
            }
            // true only means no exception occurred. A zip whose entries did not match still
            // returns true with nothing extracted.
            return true;
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":unArchiveSyslogFile", " Exception=" + ex.getMessage());
            // Any failure, including an I/O error partway through, is reported as the zip not
            // being found.
            logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { szZipFile });
            return false;
        }
        finally {
            // finally closes whichever output stream was opened last, covering the paths that
            // leave through an exception.
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Verify the digital signature of a DataLogging file.
     * @param fInput File descriptor of DataLogging file.
     * @param fSign File descriptor of signature file.
     * @param isArchived Is the file archived or not.
     * @return Bool
     */
    public static boolean verifySign(File fInput, File fSign, boolean isArchived)
    {
        Trace.logInfo(TRACE_CONTEXT + ":verifySign", "Enter Method. Input File=" + fInput.getName() + " , Signature File=" + fSign.getName());
        // The data is fed to the verifier in 80-byte chunks. The chunk size has no effect on the
        // result.
        byte[] bData = new byte[80];

        FileInputStream in = null;
        try
        {
            // Verification uses the certificate found for a null owner. Its public key must match
            // the one that signed the files.
            Certificate cert = Certificate.findByOwner((DSViewServer) null);
            // Signatures are SHA1withRSA over the log bytes, taken up to the size computed below.
            Signature rsa = Signature.getInstance("SHA1withRSA");
            byte[] enc = null;
            byte[] signBuf = null;
            PublicKey pubKey = cert.getX509Certificate().getPublicKey();
            rsa.initVerify(pubKey);

            // Read signature.
            FileChannel rChannel = (new FileInputStream(fSign)).getChannel();
            long nSize = rChannel.size();
            // The whole .sig file is read into memory. The cast to int assumes the signature file
            // is smaller than 2 GB.
            ByteBuffer bbuf = ByteBuffer.allocateDirect((int) nSize);
            rChannel.read(bbuf);
            rChannel.close();
            bbuf.flip();
            signBuf = new byte[(int) nSize];
            bbuf.get(signBuf);

            // Open the DataLogging file to verify.
            in = new FileInputStream(fInput);
            SyslogFileRecord syslogrec = GlobalInjectService.getService(SyslogFileRecord.class);
            long FileSize;
            // An extracted archive is verified in full. A live .txt is verified only up to the
            // catalog size, because data appended after signing would break the check.
            if( isArchived ) {
                FileSize = fInput.length();
            }
            else {
                FileSize = syslogrec.getFileSize(fInput.getName(), DSViewServer.getThisServer().getOid());
            }
            
            // TruncatedInputStream limits reads to FileSize bytes, for example 1000 bytes of a
            // file that has since grown to 1200.
            TruncatedInputStream trunkstream = new TruncatedInputStream(in, FileSize);
            int nRead = 0;
            while ((nRead = trunkstream.read(bData)) != -1)
            {
                rsa.update(bData, 0, nRead);
            }
            trunkstream.close();
            boolean bVerifies = rsa.verify(signBuf);
            return bVerifies;
        }
        catch (InvalidKeyException ike)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySign", "InvalidKeyException=" + ike.getMessage());
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySign", "SQLException=" + sqle.getMessage());
        }
        catch (FileNotFoundException fnfe)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySign", "FileNotFoundException=" + fnfe.getMessage());
        }
        catch (IOException io)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySign", "IOException=" + io.getMessage());
        }
        catch (SignatureException se)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySign", "SignatureException=" + se.getMessage());
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySign", "Exception=" + ex.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception ex)
                {
                }
            }
        }

        // Any exception leads to false. A failure to verify and an inability to verify look the
        // same to the caller.
        return false;
    }

    /**
     * Reads a file and convert it into a InputStream.
     * @param file The file to read.
     * @return dataStream - The stream obtained.
     * @throws IOException
     */
    public static InputStream readFile(SmbFile file) throws IOException
    {
        // The caller owns the returned stream. A missing file raises an IOException rather than
        // returning null.
        Trace.logInfo(TRACE_CONTEXT + ":readFile", "Enter Method. File=" + file.getCanonicalPath());

        InputStream dataStream = null;
        if (file.exists() == true)
        {
            Trace.logInfo(TRACE_CONTEXT + ":readFile", "File " + file.getCanonicalPath() + " exists.");
            dataStream = new SmbFileInputStream(file);
        }
        else
        {
            Trace.logError(TRACE_CONTEXT + ":readFile", "File " + file.getCanonicalPath()
                    + " does not exist.");
            throw new IOException("File is not in this server");
        }
        return dataStream;
    }

    /**
     * Verify the digital signature of a DataLogging file.
     * @param fInput - File descriptor of DataLogging file.
     * @param fSmbSign File descriptor of signature file.
     * @param isArchived Is the file archived or not.
     * @return bool
     */
    public static boolean verifySignSmb(SmbFile fInput, SmbFile fSmbSign, boolean isArchived)
    {
        Trace.logInfo(TRACE_CONTEXT + ":verifySignSmb", "Enter method. Input File=" + fInput.getName() + " Signature File=" + fSmbSign.getName());
        byte[] bData = new byte[80];

        FileChannel rChannel = null;
        try
        {
            Certificate cert = Certificate.findByOwner((DSViewServer) null);
            Signature rsa = Signature.getInstance("SHA1withRSA");
            byte[] enc = null;
            byte[] signBuf = null;
            PublicKey pubKey = cert.getX509Certificate().getPublicKey();
            rsa.initVerify(pubKey);

            // Create File in order to write the file in the server.
            File fSign = new File(SyslogFileHelper.getSyslogFileTempDir() + fSmbSign.getName());
            InputStream curr = readFile(fSmbSign);
            writeFile(curr, fSign, fSmbSign.length());
            curr.close();

            // Read signature.
            rChannel = (new FileInputStream(fSign)).getChannel();
            long nSize = rChannel.size();
            ByteBuffer bbuf = ByteBuffer.allocateDirect((int) nSize);
            rChannel.read(bbuf);
            rChannel.close();
            bbuf.flip();
            signBuf = new byte[(int) nSize];
            bbuf.get(signBuf);

            // open the DataLogging file to verify
            SmbFileInputStream in = new SmbFileInputStream(fInput);
            SyslogFileRecord syslogrec = GlobalInjectService.getService(SyslogFileRecord.class);
            // jcifs names of directories end in "/". It is stripped so the catalog lookup matches
            // the plain name.
            String FileName = fInput.getName();
            // if is a folder, remove "/"
            if (FileName.endsWith("/"))
            {
                int sizeFileName = FileName.length();
                FileName = FileName.substring(0, (sizeFileName - 1));
            }
            long FileSize;
            // Same size rule as verifySign: the full length for extracted archives, the catalog
            // size for live files.
            if( isArchived ) {
                FileSize = fInput.length();
            }
            else {
                FileSize = syslogrec.getFileSize(FileName, DSViewServer.getThisServer().getOid());
            }
            
            TruncatedInputStream trunkstream = new TruncatedInputStream(in, FileSize);
            int nRead = 0;
            while ((nRead = trunkstream.read(bData)) != -1)
            {
                rsa.update(bData, 0, nRead);
            }
            trunkstream.close();
            boolean bVerifies = rsa.verify(signBuf);

            // Delete the signature file.
            if (fSign.delete())
            {
                Trace.logInfo(TRACE_CONTEXT + ":verifySignSmb", "File " + fSign.getAbsolutePath() + " has been deleted.");
            }

            else
            {
                Trace.logError(TRACE_CONTEXT + ":verifySignSmb", "File " + fSign.getAbsolutePath()
                        + " could not be deleted.");
            }
            return bVerifies;
        }
        catch (InvalidKeyException ike)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySignSmb", "InvalidKeyException=" + ike.getMessage());
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySignSmb", "SQLException=" + sqle.getMessage());
        }
        catch (FileNotFoundException fnfe)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySignSmb", "FileNotFoundException=" + fnfe.getMessage());
        }
        catch (IOException io)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySignSmb", "IOException=" + io.getMessage());
        }
        catch (SignatureException se)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySignSmb", "SignatureException=" + se.getMessage());
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySignSmb", "Exception=" + ex.getMessage());
        }
        finally
        {
            if (rChannel != null)
            {
                try
                {
                    rChannel.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
        return false;
    }

    /**
     * Verify the digital signature of a DataLogging file.
     * @param lFileName The file name.
     * @param szDirectory The directory of where the files are located.
     * @param szDirUN Username for remote directories
     * @param szDirPass Password for remote directories
     * @return bResult - Verify operation result.
     */
    public static boolean verifySyslogFileSign(String lFileName, String szDirectory, String szDirUN, String szDirPass)
    {
        Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "Enter method. File=" + lFileName + " Directory=" + szDirectory);
        try {
        
            boolean isVerify = false;
            boolean isArchived = false;
            // Get the name of the signature file and the original file.
            int sizeFileName = lFileName.length();
            // The extension decides the flow. A ".zip" is extracted first, and both the .txt and
            // the .sig are then looked up next to it, for example "u1.zip" gives "u1.txt" and
            // "u1.sig".
            String szFileNameExt = lFileName.substring((sizeFileName - 4), sizeFileName);
            String szSigFileName = lFileName.substring(0, (sizeFileName - 4)) + ".sig";
            String szOrigFileName = lFileName.substring(0, (sizeFileName - 4)) + ".txt";
            String szSigFilePath = szDirectory + szSigFileName;
            String szFilePath = szDirectory + szOrigFileName;
            SyslogFileRecord sysrec = GlobalInjectService.getService(SyslogFileRecord.class);
            Unit unit = sysrec.getUnit(szOrigFileName, DSViewServer.getThisServer().getOid());
            
            if (szFileNameExt.toLowerCase().equals(".zip") )
            {
                Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "Unzipping file " + lFileName);
                // An extraction failure is only logged. The existence check below then decides the
                // outcome.
                if( !unArchiveSyslogFile(lFileName, szDirectory, szDirUN, szDirPass) ) {
                    Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "There was an issue unzipping the file " + lFileName);
                }
                // isArchived switches verification to the full file length and enables cleanup of
                // the extracted files.
                isArchived = true;
            }
            if ((FileHelper.isFileExist(szFilePath, szDirUN, szDirPass) == true)
                    && (FileHelper.isFileExist(szSigFilePath, szDirUN, szDirPass) == true))
            {
                // Whether this returns a File or an SmbFile depends on the path. The casts below
                // rely on the same "\\\\" or "//" prefix rule.
                Object oFile = FileHelper.getFileObjType(szFilePath, szDirUN, szDirPass);
                Object sFile = FileHelper.getFileObjType(szSigFilePath, szDirUN, szDirPass);
                
                if( szDirectory.startsWith("\\\\") || szDirectory.startsWith("//")) {
                    SmbFile origfile = (SmbFile)oFile;
                    SmbFile sigfile = (SmbFile)sFile;
                    try {
                        isVerify = SyslogFileHelper.verifySignSmb(origfile, sigfile, isArchived);
                    }
                    catch (Exception e) {
                        Trace.logError(TRACE_CONTEXT + ":verifySyslogFileSign", "Exception when verifying remote file signature. " + e.getMessage());
                        return false;
                    }
                    
                } else {
                    File origfile = (File)oFile;
                    File sigfile = (File)sFile;
                    
                    // Check if the signature file is valid.
                    try
                    {
                        isVerify = SyslogFileHelper.verifySign(origfile, sigfile, isArchived);
                    }
                    catch (Exception e)
                    {
                        Trace.logError(TRACE_CONTEXT + ":verifySyslogFileSign", "Exception when verifying local file signature. " + e.getMessage());
                        return false;
                    }
                }
                // After an extraction only the .sig is removed here. The extracted .txt stays in
                // the directory.
                if(isArchived) {
                    Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "Delete extracted signature file.");
                    FileHelper.delete(szSigFilePath, szDirUN, szDirPass);
                }
                return isVerify;
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "At least one of the files "
                        + szFilePath + " and " + szSigFilePath + " was not found.");
                logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { szOrigFileName + "," + szSigFileName });
                // When verification could not run, both extracted files are removed so the
                // directory holds just the zip again.
                if(isArchived) {
                    Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "Delete extracted files.");
                    FileHelper.delete(szFilePath, szDirUN, szDirPass);
                    FileHelper.delete(szSigFilePath, szDirUN, szDirPass);
                }
            }
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":verifySyslogFileSign", " End of Method. Exception=" + ex.getMessage());
        }
        return false;
    }

    /**
     * The method will refresh the file size between model and the actual file. This
     * method will update the model.
     * @param szDirectory directory of where the files are located, can be remote or locally
     * @param szDirUN Username for remote directories
     * @param szDirPass Password for remote directories
     * 
     */
    public static void refreshFileSize(String szDirectory, String szDirUN, String szDirPass)
    {
        Trace.logInfo(TRACE_CONTEXT + ":refreshFileSize", "Enter Method. Directory=" + szDirectory );

        GregorianCalendar curr = new GregorianCalendar();
        Date currentdate = curr.getTime();
        try
        {
            // This method opens its own transaction on the static manager, so callers must not
            // already hold one.
            tranz.begin();

            // This filter is to ONLY look for the CLOSED File records
            List listOfFileRecords = SyslogFileRecord.findAll(tranz,
                    "m_lDSViewServerId = ? AND m_nType = ?",
                    new Object[]
                    { new Long(DSViewServer.getThisServer().getOid()),
                            new Integer(1) });

            for (int i = 0; i < listOfFileRecords.size(); i++)
            {
                long sizeF;
                SyslogFileRecord fr = (SyslogFileRecord) listOfFileRecords.get(i);
                String szFilePath = szDirectory + fr.getFileName();
                // When a file is missing, length() reports 0 for File and SmbFile alike, so the
                // recorded size is overwritten with 0.
                Object oFile = FileHelper.getFileObjType(szFilePath, szDirUN, szDirPass);
                
                // Find its file size on the disk.
                if( szDirectory.startsWith("\\\\") || szDirectory.startsWith("//")) {
                    SmbFile origfile = (SmbFile)oFile;
                    sizeF = origfile.length();
                } else {
                    File origfile = (File)oFile;
                    sizeF = origfile.length();
                }

                Trace.logInfo(TRACE_CONTEXT + ":refreshFileSize", " File=" + szFilePath
                        + " Recorded size=" + fr.getSize() + " ,File size=" + sizeF);

                // if it differs, update to the correct value.
                if (fr.getSize() != sizeF)
                {
                    fr.setSize(sizeF);
                    fr.setModifiedDateTime(currentdate);
                    fr.save();

                    // Send Message
                    SyslogFileSync.updateSyslogFile(fr.getFileName(), fr.getUnitName(), fr
                            .getHashCode(), fr.getDSViewServerId(), fr.getDomainId(), fr
                            .getConnectionId(), fr.getUserSideUnitId(), fr.getTargetSideUnitId(),
                            sizeF, fr.getType(), fr.getCreateDateTime(), currentdate, fr.getOid());

                }
            }
        }
        
        catch (SQLException ex)
        {
            Trace.logError(TRACE_CONTEXT + ":refreshFileSize", "Exception=" + ex.getMessage());
            // Only SQL errors roll back. Other exceptions still commit the updates made so far.
            tranz.setRollbackOnly();
        }        
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":refreshFileSize", "Exception=" + ex.getMessage());
        }
        finally{
            tranz.end();
        }
    }

    
    /**
     * Returns the input stream to read the DataLogging file.
     * @param lFileName The file name.
     * @return FileStream - File Input Stream
     * @throws IOException
     */
    public static InputStream getFileInputStream(String lFileName) throws IOException
    {
        Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "Enter Method - 1 Parameter.");
        // Directory and credentials come from the settings on each call.
        return getFileInputStream(lFileName, getSyslogFileDirectory(), getSyslogFileLoginUsername(), getSyslogFileLoginPassword());
    }

    /**
     * Returns the input stream to read the DataLogging file.
     * @param lFileName The file name.
     * @param szDirectory - The directory of where the files are located, can be remote or locally.
     * @param szDirUN - Username for remote directories
     * @param szDirPass - Password for remote directories
     * @return FileStream - File Input Stream
     * @throws IOException
     */
    public static InputStream getFileInputStream(String lFileName, String szDirectory, String szDirUN, String szDirPass) throws IOException
    {
        Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "Enter Method - 4 Parameters. File=" + lFileName + " ,Directory=" + szDirectory);

        Unit unit = null;
        try {
            boolean isArchiveFile = false;
            InputStream FileStream = null;
            
            // Verify file extension.
            int sizeFileName = lFileName.length();
            String szFileNameExt = lFileName.substring((sizeFileName - 4), sizeFileName);
            String szSigFileName = lFileName.substring(0, (sizeFileName - 4)) + ".sig";
            String szOrigFileName = lFileName.substring(0, (sizeFileName - 4)) + ".txt";
            // szViewOrigFileName is computed but never read.
            String szViewOrigFileName = lFileName.substring(0, (sizeFileName - 4)) + ".vxt";
            String szFilePath = szDirectory + szOrigFileName;
            
            SyslogFileRecord sysrec = GlobalInjectService.getService(SyslogFileRecord.class);
            // The unit is used only for audit events. When it is null, logEvent writes an
            // unattached entry.
            unit = sysrec.getUnit(szOrigFileName, DSViewServer.getThisServer().getOid());
            
            if( szFileNameExt.toLowerCase().equals(".zip") ) {
                Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "Unzipping file " + lFileName);
                // An extraction failure is only logged. The missing .txt then leads to the
                // IOException below.
                if( !unArchiveSyslogFile(lFileName, szDirectory, szDirUN, szDirPass) ) {
                    Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "There was an issue unzipping the file " + lFileName);
                }
                isArchiveFile = true;
            }

            // Check if the original log file (.txt) exists.
            if (FileHelper.isFileExist(szFilePath, szDirUN, szDirPass) == true)
            {
                FileObject origfile = FileHelper.getInputStream(szFilePath, szDirUN, szDirPass);
                FileStream = origfile.m_is;
                // if is a compressed file
                if (isArchiveFile == true)
                {
                    // Delete the signature file and return the input stream.
                    Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "Delete extracted signature file. Return stream.");
                    FileHelper.delete(szDirectory + szSigFileName, szDirUN, szDirPass);
                    return FileStream;
                }
            }
            else
            {
                Trace.logError(TRACE_CONTEXT + ":getFileInputStream", "File " + szFilePath
                        + " does not exist.");
                logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { szOrigFileName });
                throw new IOException("SyslogFileHelper file is not on this server");
            }
            
            // Only works for files NOT Compressed.
            // Trunk the file -> the length it has now (in case the file are being written); the
            // recorded size, which stays 0 until the first signature, only bounds the verification
            long FileSize = FileHelper.length(szFilePath, szDirUN, szDirPass);
            TruncatedInputStream trunkstream = new TruncatedInputStream(FileStream, FileSize);
            Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "Return truncated stream.");
            return trunkstream;
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":getFileInputStream", " Exception=" + ex.getMessage());
        }
        // Every failure, including the file-not-found path above, ends here. That path therefore
        // logs the not-found event twice before the IOException reaches the caller.
        logEvent(AuditEvent.EVENT_DLS_FILE_NOT_FOUND, unit, new String [] { lFileName });
        throw new IOException("SyslogFileHelper file is not on this server");
    }
    
    /**
     * only use for this class, logs audit events for DLS files
     */
    private static void logEvent(AuditEvent auditEvent, Unit unit, String szParams[]) 
    {
       // A unit-scoped audit entry is written when the unit is known. Otherwise a generic entry
       // with no unit is written.
       if(unit != null) {
          AuditLogService.logUnit(auditEvent, unit, szParams);
       }
       else {
          AuditLogService.log(null, auditEvent, null, szParams);
       }
    }    
}
