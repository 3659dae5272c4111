/*
 * Writes a CSV usage report: a quoted header row built from localized column names, then one row
 * per day for the last seven days, counting session-started audit entries in the thread user's
 * active domain. Each day's count is the number of entries before that day's end minus those
 * before its start. The nested filter instead writes one quoted row per accepted audit entry for
 * chosen bean properties, checking the writer for errors in blocks.
 */
package com.valtarex.dsview.server.service.usage;

import com.valtarex.dsview.server.model.AbstractAuditLogEntry;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class UsageExport {
    /**
     * Read from the system property UsageExport.EXPORT_BLOCK_SIZE, default 100; sets how many
     * filter rows are written between checks of the writer's error state.
     */
    private static final int EXPORT_BLOCK_SIZE = Integer.getInteger("UsageExport.EXPORT_BLOCK_SIZE", 100);

    public static boolean exportCSV(PrintWriter pwOutput, String szWhere, Object oVars, AbstractAuditLogEntry.Filter filter, String szColumns) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        StringTokenizer st = new StringTokenizer(szColumns, ",");

        while (st.hasMoreTokens()) {
            String szColumn = st.nextToken();
            // Each comma-separated column name is looked up as usage.view.column.<name>; a missing
            // key makes ResourceBundle throw MissingResourceException.
            String szColumnHeader = rb.getString("usage.view.column." + szColumn);

            pwOutput.print('"');
            // CSV quoting doubles embedded double quotes, so a header Say "hi" is written as "Say
            // ""hi""".
            pwOutput.print(Pattern.compile("\"").matcher(szColumnHeader).replaceAll("\"\""));
            pwOutput.print('"');

            if (st.hasMoreTokens()) {
                pwOutput.print(',');
            }
        }

        pwOutput.println();
        pwOutput.flush();

        // A write failure on the header stops the export before any database query runs.
        if (pwOutput.checkError()) {
            return false;
        }
        
        int nDays = 7;
        
        Trace.logInfo("UsageExport: request", "Walking last 7 days...");
        Trace.logInfo("UsageExport: request", "Get Calendar for current date");
        // Setting hour 24 on the default lenient Calendar and zeroing the smaller fields rolls
        // over to the coming midnight, so the first day counted is the current one.
        Calendar cal1 = Calendar.getInstance();
        //Start at next day
        cal1.set(Calendar.HOUR_OF_DAY, 24);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Trace.logInfo("UsageExport: request", "" + cal1.toString());
        try {
            // Each pass moves cal1 back one day, so the upper bound of one pass becomes the lower
            // bound of the next.
            for (int n = 0; n < nDays; n++) {
                //Find all entries to the current date
                //Used only to be able to subtract the number of entries found from the next set.
                List list = AuditLogEntry.findAll(
                    "m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ? AND m_lDomainId = ?",
                        new Object[] { cal1.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                            new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                            User.getThreadUser().getActiveDomainId() });
                // nNow counts entries strictly before the current boundary, which is the end of
                // the day being reported.
                int nNow = 0;
                if (list != null)
                    nNow = list.size();
                String szToDate = "" + cal1.getTimeInMillis();
                Trace.logInfo("UsageExport: request", "To Date=" + szToDate);
                // After stepping back, cal1 is that day's start; a boundary at the midnight that
                // begins the 10th moves to the midnight that begins the 9th, and the row is
                // labelled for the 9th.
                cal1.add(Calendar.DAY_OF_MONTH, -1);
                String szFromDate = "" + cal1.getTimeInMillis();
                Trace.logInfo("UsageExport: request", "From Date=" + szFromDate);
                int nMonth = cal1.get(Calendar.MONTH);
                // Calendar months are zero-based, so one is added to give labels such as 3/9.
                nMonth++;
                int nDayOfMonth = cal1.get(Calendar.DAY_OF_MONTH); // This is what
                // the
                // results are
                // for that date
                String szDate = nMonth + "/" + nDayOfMonth;
                Trace.logInfo("UsageExport: request", "Getting Session Started Audit entries");
                List listPrev = AuditLogEntry.findAll(
                    "m_lEventDate < ? AND m_nEventId = ? AND m_nCategory = ? AND m_lDomainId = ?",
                        new Object[] { cal1.getTime(), new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                            new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                            User.getThreadUser().getActiveDomainId() });
                int nValuePrev = 0;
                if (listPrev != null) {
                    nValuePrev = listPrev.size();
                    Trace.logInfo("UsageExport: request", "Prevoius value was " + nValuePrev);
                }
                // Entries before the day's end minus entries before its start leaves that day's
                // count, e.g. 42 minus 30 gives 12.
                int nValue = nNow - nValuePrev;
                Trace.logInfo("UsageExport: request", nValue + " Entries Found");
                // Data rows are written unquoted as date,count, unlike the quoted header.
                pwOutput.print(szDate);
                pwOutput.print(',');
                pwOutput.print(nValue);
                pwOutput.println();
            }
        }
        catch (SQLException sqle) {
            // A database failure is logged and aborts the export with false; rows already printed
            // stay in the writer.
            Trace.logError("UsageExport: request", "SQL ERROR " + sqle.getMessage());
            return false;
        }
        // checkError flushes the writer and reports whether any earlier write failed, so a failure
        // on the data rows also yields false.
        return !pwOutput.checkError();
    }

    /**
     * Writes one CSV row per audit entry that it accepts, reading each listed column as a bean
     * property of the entry.
     */
    private static class UsageExportFilter implements AbstractAuditLogEntry.Filter {
        private int m_nCnt;
        private PrintWriter m_pwOutput;
        private AbstractAuditLogEntry.Filter m_filter;
        private String[] m_aszColumns;
        private Pattern m_pattern;
        private DateFormat m_df;
        private CachingBeanWrapper m_cbw;

        /**
         * Columns may be separated by commas or whitespace; dates are formatted in the long
         * date-time style of the DSView locale and time zone.
         */
        private UsageExportFilter(PrintWriter pwOutput, AbstractAuditLogEntry.Filter filter, String szColumns) {
            // The wrapper starts on a placeholder bean and is pointed at each entry before its
            // columns are read.
            m_cbw = new CachingBeanWrapper(new Object(), null);

            m_df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, DSViewI18n.getLocale());
            m_df.setTimeZone(DSViewI18n.getTimeZone());
            m_pattern = Pattern.compile("\"");

            m_pwOutput = pwOutput;
            m_filter = filter;
            m_aszColumns = szColumns.split("[,\\s]+");
        }

        @Override
        public int filter(AuditLogEntry ale) throws SQLException {
            int nRet = 0;
            if (m_filter != null) {
                nRet = m_filter.filter(ale);
            }
            // Only results 0 and 1 from the chained filter, or 0 when there is none, produce a
            // row; they are returned as 2 and 3, and any other result passes back unchanged with
            // nothing written.
            if (nRet == 1 || nRet == 0) { // break out if entry is already
                // filtered or filtered by the filter object
                if (nRet == 1) { // Trigger ignore next entry if ignore next
                    // if found.
                    nRet = 3;
                }
                else {
                    nRet = 2;
                }
                m_cbw.setBean(ale);
                for (int x = 0; x < m_aszColumns.length; x++) {
                    if (x != 0) {
                        m_pwOutput.print(',');
                    }
                    String szColumn = m_aszColumns[x];
                    Object oValue = m_cbw.get(szColumn);
                    // A null property leaves an empty unquoted field, so every row keeps the same
                    // number of commas.
                    if (oValue != null) {
                        String szValue = oValue + "";

                        // Dates use the locale formatter; other values use their string form.
                        if (oValue instanceof Date) {
                            szValue = m_df.format((Date)oValue);
                        }

                        m_pwOutput.print('"');
                        m_pwOutput.print(m_pattern.matcher(szValue).replaceAll("\"\""));
                        m_pwOutput.print('"');
                    }
                }
                m_pwOutput.println();

                m_nCnt++;
                // With the default size of 100, the writer's error state is checked after rows
                // 100, 200 and so on, and a failure aborts the walk with a RuntimeException.
                if (m_nCnt == EXPORT_BLOCK_SIZE) {
                    m_nCnt = 0;
                    if (m_pwOutput.checkError()) {
                        throw new RuntimeException("Error Exporting Usage");
                    }
                }
            }
            return nRet;
        }
    }
}
