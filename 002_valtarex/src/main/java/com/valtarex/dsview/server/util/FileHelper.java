package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class FileHelper
{

    /**
     * Returns a FileObject holding an input stream; the SmbFile is kept only for network paths, so
     * FileObject can ask it for the size. The parent directory is created even on this read path,
     * so a nonexistent file fails only when the stream is opened, with an IOException.
     */
    public static FileObject getInputStream(String filePath,
            String loginName, String loginPassword) throws IOException
    {

        FileObject fobj = null;

        InputStream isFile = null;
        if (filePath.startsWith("\\\\") || filePath.startsWith("//"))
        {
            boolean isLoginRequired = false;

            // Credentials go into the URL only when both the name and the password are non-empty;
            // otherwise the URL carries none.
            if ((loginName != null) && (loginName.length() > 0)
                    && (loginPassword != null)
                    && (loginPassword.length() > 0))
            {
                isLoginRequired = true;
            }

            String credentials = "";
            if (isLoginRequired)
            {
                // URL-encoding stops characters such as '@', ':' or '/' in the name or password
                // from breaking the URL structure.
                credentials = URLEncoder.encode(loginName, "utf-8") + ":"
                        + URLEncoder.encode(loginPassword, "utf-8") + "@";
            }

            String szUrl = "smb://"
                    + credentials
                    + filePath.replace(File.separatorChar, '/')
                            .substring(2) + '/';

            SmbFile sfFile = new SmbFile(szUrl);
            String szDir = sfFile.getParent();
            SmbFile sfDir = new SmbFile(szDir);
            if (!sfDir.exists())
            {
                sfDir.mkdirs();
            }
            isFile = new SmbFileInputStream(sfFile);
            fobj = new FileObject(isFile, sfFile);
        }
        else
        {
            FileInputStream fis = null;
            File fFile = new File(filePath);
            File fDir = fFile.getParentFile();
            if (fDir != null && !fDir.exists())
            {
                fDir.mkdirs();
            }
            isFile = new FileInputStream(fFile);
            fobj = new FileObject(isFile, null);
        }
        return fobj;
    }

    /**
     * Shortcut for overwriting a file without taking a lock.
     */
    public static FileObject getOutputStream(String filePath,
            String loginName, String loginPassword) throws IOException
    {
        return getOutputStream(filePath, loginName, loginPassword, false, false);
    }
    
    /**
     * isAppend keeps the existing content; isLock asks for an exclusive lock on local files, which
     * the returned FileObject holds until it is closed.
     */
    public static FileObject getOutputStream(String filePath,
            String loginName, String loginPassword, boolean isAppend, boolean isLock) throws IOException
    {
        FileObject fobj = null;

        OutputStream osFile = null;
        if (filePath.startsWith("\\\\") || filePath.startsWith("//"))
        {
            boolean isLoginRequired = false;

            if ((loginName != null) && (loginName.length() > 0)
                    && (loginPassword != null)
                    && (loginPassword.length() > 0))
            {
                isLoginRequired = true;
            }

            String credentials = "";
            if (isLoginRequired)
            {
                credentials = URLEncoder.encode(loginName, "utf-8") + ":"
                        + URLEncoder.encode(loginPassword, "utf-8") + "@";
            }

            String szUrl = "smb://"
                    + credentials
                    + filePath.replace(File.separatorChar, '/')
                            .substring(2) + '/';

            SmbFile sfFile = null;
            if(isLock)
            {
                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication("", 
                                  loginName, loginPassword);
                sfFile = new SmbFile(szUrl);
            }
            else
            {
                sfFile = new SmbFile(szUrl);
            }
            String szDir = sfFile.getParent();
            SmbFile sfDir = new SmbFile(szDir);
            if (!sfDir.exists())
            {
                sfDir.mkdirs();
            }
            // The two-argument SmbFileOutputStream is used only when appending; otherwise the
            // single-argument form is used.
            if (isAppend)
            {
                osFile = new SmbFileOutputStream(sfFile, isAppend);
            }
            else
            {
                osFile = new SmbFileOutputStream(sfFile);
            }
            fobj = new FileObject(osFile, sfFile);
        }
        else
        {
            FileOutputStream fos = null;
            File fFile = new File(filePath);
            File fDir = fFile.getParentFile();
            if (fDir != null && !fDir.exists())
            {
                fDir.mkdirs();
            }
            // Local files are opened with isAppend directly, so false truncates an existing file.
            osFile = (OutputStream) new FileOutputStream(fFile, isAppend);
            FileLock flock = null;
            // tryLock does not block. The lock stays null when another process holds it. An
            // OverlappingFileLockException, raised when this JVM already holds an overlapping
            // lock, is logged and also leaves it null. The stream is returned either way, locked
            // or not.
            if(isLock)
            {
                try
                {
                    //will return null if it could not be locked
                    flock = (((FileOutputStream)osFile).getChannel()).tryLock();
                }
                catch(OverlappingFileLockException  olfle)
                {
                    Trace.logError("FileHelper:getOutputStream", "Failed to obtain lock!", olfle);
                }
            }
            fobj = new FileObject(osFile, null, flock);
        }
        return fobj;
    }

    /**
     * True only when the file exists and has more than zero bytes; for network paths each of these
     * checks is a remote query.
     */
    public static boolean isNonEmptyFileExist(String filePath,
            String loginName, String loginPassword) throws IOException
    {
        boolean bNonEmptyFileExists = false;
        Object oFile = getFileObjType(filePath, loginName, loginPassword);
        if (filePath.startsWith("\\\\") || filePath.startsWith("//"))
        {
            SmbFile sf = (SmbFile) oFile;
            bNonEmptyFileExists = sf.exists() && (sf.length() > 0);
        }
        else
        {
            File f = (File) oFile;
            bNonEmptyFileExists = f.exists() && (f.length() > 0);
        }
        return bNonEmptyFileExists;
    }

    /**
     * Checks existence only, so an empty file counts as existing.
     */
    public static boolean isFileExist(String filePath, String loginName,
            String loginPassword) throws IOException
    {
        boolean bFileExists = false;
        Object oFile = getFileObjType(filePath, loginName, loginPassword);
        if (filePath.startsWith("\\\\") || filePath.startsWith("//"))
        {
            SmbFile sf = (SmbFile) oFile;
            bFileExists = sf.exists();
        }
        else
        {
            File f = (File) oFile;
            bFileExists = f.exists();
        }
        return bFileExists;
    }

    /**
     * Deletes only if the file is present; File.delete's boolean result is ignored, so a local
     * file that cannot be removed raises no error.
     */
    public static void delete(String filePath, String loginName,
            String loginPassword) throws IOException
    {
        Object oFile = getFileObjType(filePath, loginName, loginPassword);
        if (filePath.startsWith("\\\\") || filePath.startsWith("//"))
        {
            SmbFile sf = (SmbFile) oFile;
            if (sf.exists())
            {
                sf.delete();
            }
        }
        else
        {
            File f = (File) oFile;
            if (f.exists())
            {
                f.delete();
            }
        }
    }

    /**
     * Returns 0 both for a file that does not exist and for an empty one.
     */
    public static long length(String filePath, String loginName,
            String loginPassword) throws IOException
    {
        long lSize = 0;
        Object oFile = getFileObjType(filePath, loginName, loginPassword);
        if (filePath.startsWith("\\\\") || filePath.startsWith("//"))
        {
            SmbFile sf = (SmbFile) oFile;
            if (sf.exists())
            {
                lSize = sf.length();
            }
        }
        else
        {
            File f = (File) oFile;
            if (f.exists())
            {
                lSize = f.length();
            }
        }
        return lSize;
    }

    /**
     * Returns an SmbFile for network paths and a File otherwise; callers cast using the same
     * prefix test, so the two checks must stay identical. The URL is built the same way as in the
     * stream methods, but no directory is touched.
     */
    public static Object getFileObjType(String filePath, String loginName,
            String loginPassword) throws IOException
    {
        Object oFile = null;
        if (filePath.startsWith("\\\\") || filePath.startsWith("//"))
        {
            boolean isLoginRequired = false;

            if ((loginName != null) && (loginName.length() > 0)
                    && (loginPassword != null)
                    && (loginPassword.length() > 0))
            {
                isLoginRequired = true;
            }

            String credentials = "";
            if (isLoginRequired)
            {
                credentials = URLEncoder.encode(loginName, "utf-8") + ":"
                        + URLEncoder.encode(loginPassword, "utf-8") + "@";
            }

            String szUrl = "smb://"
                    + credentials
                    + filePath.replace(File.separatorChar, '/')
                            .substring(2) + '/';

            oFile = new SmbFile(szUrl);
        }
        else
        {
            oFile = new File(filePath);
        }
        return oFile;
    }

}
