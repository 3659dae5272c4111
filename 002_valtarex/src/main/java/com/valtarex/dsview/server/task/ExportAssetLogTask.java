/*
 * Exports the asset log to a CSV file when the scheduler runs the task. run loads its
 * ScheduledTask record and builds a domain filter from getDomainId. It then has
 * AssetLogExport.exportCSV write into a stream that FileHelper opens at the location joined with
 * getLogFilename, using the stored username and password. Each stage saves a status message into
 * the task's TaskResults, so the stored record follows the export's progress and ends with a
 * success or failure message and an end time. The location, credentials, domain, report type and
 * naming flag are read from the fields, so the setters have to be called before run.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.audit.AssetLogExport;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.TaskException;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public class ExportAssetLogTask extends AbsTask
{
    public static final String TASK_NAME = "$task.export.asset.log$";

    static final long serialVersionUID = 6949849942424099478L;

    private String m_szLocation = "";
    private boolean m_bLoginRequired = false;
    private String m_szUsername = "";
    private String m_szPassword = "";
    private long m_lDomainId = -1;

    /**
     * Passed unchanged to AssetLogExport.exportCSV as its last argument; defaults to "0".
     */
    private String m_szReportType = "0";

    /**
     * When true, run stamps the current time into the file name; otherwise the plain base name is
     * used.
     */
    private boolean m_bDateTimeUsedForNaming = false;

    /**
     * Throws TaskException when the export reports failure or the file cannot be written. An
     * SQLException that reaches the outer catch is only logged, and run then returns normally.
     */
    @Override
    public void run() throws TaskException
    {
        try
        {
            ScheduledTask task = ScheduledTask.find(getOid());

            TaskResults results = new TaskResults();
            results.setStartTime((new Date()).getTime());

            String szWhere = "";
            ArrayList paramList = new ArrayList();

            long lCurrentUsersDomainId = getDomainId();
            Domain activeDomain;
            try
            {
                // A lookup failure is rethrown as RuntimeException, so it leaves run instead of
                // reaching the SQLException catch at the end.
                activeDomain = Domain.find(lCurrentUsersDomainId);
            }
            catch (SQLException e)
            {
                Trace.logError(getClass().getName(), "completeAction : unexpected SQL Exception", e);
                throw new RuntimeException(e);
            }

            // Example: for top-level domain 7 the filter binds -1 and then 7, so rows stored with
            // domain id -1 are included. For a non-top-level domain 7, only 7 is bound. The list
            // order must match the order of the ? placeholders.
            if (activeDomain.isTopLevelDomain())
            {
                // top level domain user can see the top level domain log 
                // as well
                szWhere = "(m_lDomainId = ?) OR (m_lDomainId = ?) ";
                paramList.add(new Long(-1L));
                paramList.add(new Long(lCurrentUsersDomainId));
            }
            else
            {
                szWhere = "( m_lDomainId = ?)";
                paramList.add(new Long(lCurrentUsersDomainId));
            }

            results.setStatus("$asset.log.export.task.results.getAssetLog$");
            task.setResults(results);
            // Each status change is saved at once, so the stored task shows the current stage
            // while the export runs.
            task.save();

            // 0 means no timestamp; getLogFilename adds the time only for a non-zero value.
            long lDate = 0;
            if (isDateTimeUsedForNaming())
            {
                lDate = System.currentTimeMillis();
            }

            // This full path is both the output target and argument 0 of every status message
            // formatted below.
            String szFilePath = getLocation() + File.separator + getLogFilename(lDate);

            ResourceBundle rb = DSViewI18n.getResourceBundle();
            
            Locale locale = DSViewI18n.getLocale();
            String[] aszValues = { szFilePath };

            // write the file
            PrintWriter pwOutput = null;
            // Set only after exportCSV succeeds; finally relies on it to decide whether the
            // success message replaces the status.
            boolean bExported = false;
            try
            {
                String szPattern = rb.getString("asset.log.export.task.results.exportAssetLog");
                MessageFormat mf = new MessageFormat(szPattern, locale);
                String szStatus = mf.format(aszValues, new StringBuffer(), null).toString();                      
                results.setStatus(szStatus);
                task.setResults(results);
                task.save();

                // Opens the target with the task's username and password. An IOException from here
                // or from the export goes to the catch below.
                FileObject fobj = FileHelper.getOutputStream(szFilePath, getUsername(),
                        getPassword());
                pwOutput = new PrintWriter(fobj.m_os);
                boolean bSuccess = AssetLogExport.exportCSV(pwOutput, szWhere, paramList.toArray(),
                        null, m_szReportType);
                // A failed export throws TaskException directly. This is not an IOException, so
                // the catch below is skipped, but finally still runs and the exception leaves run.
                if (!bSuccess)
                {
                    szPattern = rb.getString("asset.log.export.task.results.fail");
                    mf = new MessageFormat(szPattern, locale);
                    szStatus = mf.format(aszValues, new StringBuffer(), null).toString();
                    results.setStatus(szStatus);
                    task.setResults(results);
                    task.save();

                    AuditEvent auditEvent = AuditEvent.EVENT_TASK_EXPORT_AUDIT_LOG_ERROR;
                    throw new TaskException(auditEvent, new String[] { szFilePath });
                }
                bExported = true;
            }
            catch (IOException ioe)
            {
                // Saves the failure status, then turns the IOException into a TaskException that
                // carries the file path.
                Trace.logError("ExportAssetLogTask:run()",
                        "IO Exception while creating CSV file");
                String szPattern = rb.getString("asset.log.export.task.results.fail");
                MessageFormat mf = new MessageFormat(szPattern, locale);
                String szStatus = mf.format(aszValues, new StringBuffer(), null).toString();
                results.setStatus(szStatus);
                task.setResults(results);
                task.save();

                AuditEvent auditEvent = AuditEvent.EVENT_TASK_EXPORT_AUDIT_LOG_ERROR;
                throw new TaskException(auditEvent, new String[] { szFilePath });
            }
            finally
            {
                // Closing the PrintWriter also closes the underlying stream from FileHelper.
                if (pwOutput != null)
                {
                    pwOutput.close();
                }
                // keep the failure status if the export did not complete
                if (bExported)
                {
                    String szPattern = rb.getString("asset.log.export.task.results.success");
                    MessageFormat mf = new MessageFormat(szPattern, locale);
                    String szStatus = mf.format(aszValues, new StringBuffer(), null).toString();  
                    results.setStatus(szStatus);
                }
                task.setResults(results);
                // Runs on success and failure alike, so the final save carries an end time in
                // either case.
                results.setEndTime((new Date()).getTime());
                task.save();
            }
        }
        catch (SQLException sqle)
        {
            Trace
                    .logError("ExportAssetLogTask:run()",
                            "Unable to retrieve task ID from the database");
        }
    }

    @Override
    public void stop()
    {

    }

    public String getLocation()
    {
        return m_szLocation;
    }

    public void setLocation(String szLocation)
    {
        m_szLocation = szLocation;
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

    public String getType()
    {
        return m_szReportType;
    }

    public void setType(String szType)
    {
        m_szReportType = szType;
    }

    public long getDomainId()
    {
        return m_lDomainId;
    }

    public void setDomainId(long lDomainId)
    {
        m_lDomainId = lDomainId;
    }

    public boolean isDateTimeUsedForNaming()
    {
        return m_bDateTimeUsedForNaming;
    }

    public void setDateTimeUsedForNaming(boolean bDateTimeUsedForNaming)
    {
        m_bDateTimeUsedForNaming = bDateTimeUsedForNaming;
    }

    /**
     * Builds the name from the localized base name. With lDate 0 it is base + ".csv"; otherwise
     * ten digits are inserted before ".csv": month, day, two-digit year, 24-hour hour and minute,
     * in the default time zone. Two runs in the same minute therefore produce the same name.
     */
    public String getLogFilename(long lDate)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szBaseName = rb.getString("asset.log.default.filename");
        String szName = szBaseName + ".csv";

        if (lDate != 0)
        {
           SimpleDateFormat sdf = new SimpleDateFormat("MMddyyHHmm");
           szName = szBaseName + sdf.format(new Date(lDate)) + ".csv";
        }

        return szName;
    }
}
