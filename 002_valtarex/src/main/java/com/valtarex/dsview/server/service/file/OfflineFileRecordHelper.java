package com.valtarex.dsview.server.service.file;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.TruncatedInputStream;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.PersistenceException;

/**
 * The copies, under FileRecord.OFFLINE_FILE_DIRECTORY, of the file records too large for the
 * database: "&lt;oid&gt;.fr" (or ".epm" for RPC firmware), and "&lt;name&gt;.xml" for templates.
 */
public class OfflineFileRecordHelper
{
    private static final String TRACE_CONTEXT = "OfflineFileRecordHelper";

    private OfflineFileRecordHelper()
    {
    }

    /**
     * The offline copy of the record, read up to its recorded size.
     *
     * @throws FileNotFoundException if the record has no offline copy
     */
    public static InputStream getOfflineFileInputStream(long lOid, long lSize) throws IOException
    {
        File file = findOfflineFile(lOid);
        if (file == null)
        {
            throw new FileNotFoundException("No offline copy of file record " + lOid);
        }
        return new TruncatedInputStream(new FileInputStream(file), lSize);
    }

    private static File findOfflineFile(long lOid) throws IOException
    {
        File file = new File(FileRecord.OFFLINE_FILE_DIRECTORY + lOid + FileRecord.OFFLINE_NAME_EXTENSION);
        if (file.isFile())
        {
            return file;
        }
        file = new File(FileRecord.OFFLINE_FILE_DIRECTORY + lOid + FileRecord.RPC_OFFLINE_NAME_EXTENSION);
        if (file.isFile())
        {
            return file;
        }
        File template = getTemplateFile(lOid, null);
        return (template != null && template.isFile()) ? template : null;
    }

    /**
     * The template copy of the record under the given name (its own name for null); null if the
     * record is not found or the name leads outside the offline directory.
     */
    private static File getTemplateFile(long lOid, String szName) throws IOException
    {
        if (szName == null)
        {
            try
            {
                FileRecord fr = FileRecord.find(lOid);
                if (fr == null)
                {
                    return null;
                }
                szName = fr.getName();
            }
            catch (SQLException sqle)
            {
                IOException ioe = new IOException("Unable to read file record " + lOid);
                ioe.initCause(sqle);
                throw ioe;
            }
        }
        File file = new File(FileRecord.OFFLINE_FILE_DIRECTORY + szName + FileRecord.OFFLINE_TEMPLATE_EXTENSION);
        String szBase = new File(FileRecord.OFFLINE_FILE_DIRECTORY).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(szBase) ? file : null;
    }

    /**
     * Gives the template copy of the record (if it has one) the new name. The copies named by oid
     * keep their name.
     *
     * @throws NmmOperationException if the new name is not a valid template file name
     */
    public static void renameOfflineFiles(long lOid, long lSize, String szNewName)
        throws IOException, NmmOperationException
    {
        File oldFile = getTemplateFile(lOid, null);
        if (oldFile == null || !oldFile.isFile())
        {
            return;
        }
        File newFile = getTemplateFile(lOid, szNewName);
        if (newFile == null)
        {
            throw new NmmOperationException("Invalid template file name: " + szNewName);
        }
        if (!oldFile.equals(newFile) && !oldFile.renameTo(newFile))
        {
            throw new IOException("Unable to rename " + oldFile + " to " + newFile);
        }
    }

    /**
     * Deletes the offline copies named by oid whose file record no longer exists.
     */
    public static void clearOfflineFiles(TransactionManager tzm) throws SQLException
    {
        Set oids = new HashSet();
        try
        {
            List rows = tzm.getEntityManager().createNativeQuery("SELECT oid FROM AVOCENTDATABASE.Files").getResultList();
            for (Iterator it = rows.iterator(); it.hasNext(); )
            {
                oids.add(((Number) it.next()).toString());
            }
        }
        catch (PersistenceException pe)
        {
            throw new SQLException("Unable to list the file records", pe);
        }
        File[] files = new File(FileRecord.OFFLINE_FILE_DIRECTORY).listFiles();
        if (files == null)
        {
            return;
        }
        for (int n = 0; n < files.length; n++)
        {
            String szName = files[n].getName();
            int nDot = szName.lastIndexOf('.');
            if (nDot <= 0)
            {
                continue;
            }
            String szExt = szName.substring(nDot);
            String szOid = szName.substring(0, nDot);
            if ((szExt.equals(FileRecord.OFFLINE_NAME_EXTENSION) || szExt.equals(FileRecord.RPC_OFFLINE_NAME_EXTENSION))
                && szOid.matches("-?\\d+") && !oids.contains(szOid))
            {
                Trace.logInfo(TRACE_CONTEXT, "Deleting orphaned offline file " + files[n]);
                if (!files[n].delete())
                {
                    Trace.logError(TRACE_CONTEXT, "Unable to delete " + files[n]);
                }
            }
        }
    }
}
