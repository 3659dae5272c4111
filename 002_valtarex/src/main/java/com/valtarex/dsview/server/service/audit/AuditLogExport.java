/*
 * Streams audit log entries as CSV. exportCSV first writes a quoted header row from the chosen
 * column names. It then wraps the caller's filter in an AuditLogExportFilter and hands it to
 * AuditLogEntry.findAll, so each entry the wrapped filter accepts is written as one row in the
 * same column order. Write errors are detected through PrintWriter.checkError after the header,
 * every EXPORT_BLOCK_SIZE rows and at the end, and any failure or query error gives a false
 * result.
 */
package com.valtarex.dsview.server.service.audit;

import com.valtarex.dsview.server.model.AbstractAuditLogEntry;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class AuditLogExport
{
  
    /**
     * Number of rows written between write-error checks, read from the system property
     * AuditLogExport.EXPORT_BLOCK_SIZE and defaulting to 100.
     */
    private static final int EXPORT_BLOCK_SIZE = Integer.getInteger(
                    "AuditLogExport.EXPORT_BLOCK_SIZE", 100);
    /**
     * Export to CSV.
     * 
     * @param pwOutput
     *            - Stream to write to
     * @param szWhere
     *            - Search
     * @param oVars
     *            - Search Variables
     * @param filter
     *            - Search Filter
     * @param szColumns
     *            - Selected Columns
     * 
     * @return Was successfull?
     */
    public static boolean exportCSV(PrintWriter pwOutput, String szWhere,
                    Object oVars, AbstractAuditLogEntry.Filter filter,
                    String szColumns)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        StringTokenizer st = new StringTokenizer(szColumns, ",");
        
        while (st.hasMoreTokens())
        {
            String szColumn = st.nextToken();
            
            // Each name maps to a bundle key, so column "date" reads "audit.view.column.date".
            String szColumnHeader = rb.getString("audit.view.column."
                            + szColumn);
            
            pwOutput.print('\"');
            
            // Embedded quotes are doubled for CSV, so a header Say "hi" is written as "Say
            // ""hi""".
            pwOutput.print(Pattern.compile("\"").matcher(szColumnHeader)
                            .replaceAll("\"\""));
            
            pwOutput.print('\"');
            
            if (st.hasMoreTokens())
            {
                pwOutput.print(',');
            }
        }
        
        pwOutput.println();
        
        pwOutput.flush();
        
        // checkError flushes and reports earlier write failures, so a broken stream stops the
        // export before any query runs.
        if (pwOutput.checkError())
        {
            return false;
        }
        
        filter = new AuditLogExportFilter(pwOutput, filter, szColumns);
        
        
        // A blank search falls back to a condition that matches every entry with a modification
        // time, so the ORDER BY appended next always follows a condition.
        if (szWhere == null || szWhere.trim().length() ==0)
        {
        	szWhere = "m_lLastModified IS NOT NULL";
        }
        
        // Newest entries are exported first.
        szWhere += " ORDER BY m_lLastModified DESC ";
        
        try
        {
            // A RuntimeException thrown by the filter's periodic write check is caught by the
            // second handler below, so a stream that breaks mid-export also returns false.
            AuditLogEntry.findAll(szWhere, oVars, filter);
        }
        catch (SQLException sqle)
        {
            Trace.logError("AuditLogExport:exportCSV",
                            "Error Exporting Audit Log", sqle);
            
            return false;
        }
        catch (RuntimeException re)
        {
            Trace.logError("AuditLogExport:exportCSV",
                            "Error Exporting Audit Log", re);
            
            return false;
        }
        
        // Catches write errors in the final partial block, which the filter's per-block check
        // never reaches.
        return !pwOutput.checkError();
    }
    
    
    /**
     * Delegates the accept decision to the wrapped filter, then writes each accepted entry as a
     * CSV row in m_aszColumns order.
     */
    private static class AuditLogExportFilter implements
                    AbstractAuditLogEntry.Filter
    {
        private int m_nCnt;
        
        private PrintWriter m_pwOutput;
        
        private AbstractAuditLogEntry.Filter m_filter;
        
        private String[] m_aszColumns;
        
        private Pattern m_pattern;
        
        /**
         * Formats dates as long date and long time in the DSViewI18n locale; the constructor sets
         * its time zone.
         */
        private DateFormat m_df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                          DateFormat.LONG, DSViewI18n
                                                        .getLocale());
        
        /**
         * A single wrapper is reused for all rows, and setBean re-points it at each entry before
         * that entry's columns are read.
         */
        private CachingBeanWrapper m_cbw = new CachingBeanWrapper(new Object(), null);
        
        
        
        private AuditLogExportFilter(PrintWriter pwOutput,
                        AbstractAuditLogEntry.Filter filter, String szColumns)
        {
            m_df.setTimeZone(DSViewI18n.getTimeZone());
            
            m_pattern = Pattern.compile("\"");
            m_pwOutput = pwOutput;
            m_filter = filter;
            
            // Splits on commas and whitespace, so "a, b" yields the two columns a and b.
            m_aszColumns = szColumns.split("[,\\s]+");
        }
        
        @Override
        public int filter(AuditLogEntry ale) throws SQLException
        {
            // With no wrapped filter nRet stays 0, so every entry is written and 2 is returned.
            int nRet = 0;
            
            if (m_filter != null)
            {
                nRet = m_filter.filter(ale);
            }
            
            // Only rows the wrapped filter passes (1 or 0) are written; the result is remapped to 3 or 2
            if (nRet == 1 || nRet == 0)
            {
                if (nRet == 1)
                {
                    nRet = 3;
                }
                else
                {
                    nRet = 2;
                }
                
                m_cbw.setBean(ale);
                
                for (int x = 0; x < m_aszColumns.length; x++)
                {
                    if (x != 0)
                    {
                        m_pwOutput.print(',');
                    }
                    
                    String szColumn = m_aszColumns[x];
                    
                    Object oValue = m_cbw.get(szColumn);
                    
                    // A null value writes nothing, which leaves an empty field so later columns
                    // stay aligned; columns a,b with b null give "x", for example.
                    if (oValue != null)
                    {
                        String szValue = oValue + "";
                        
                        // Dates go through m_df; any other value uses its string form.
                        if (oValue instanceof Date)
                        {
                            szValue = m_df.format((Date) oValue);
                        }
                        
                        m_pwOutput.print('\"');
                        
                        m_pwOutput.print(m_pattern
                                        .matcher(szValue).replaceAll("\"\""));
                        
                        m_pwOutput.print('\"');
                    }
                }
                
                
                m_pwOutput.println();
                
                m_nCnt++;
                
                // Every EXPORT_BLOCK_SIZE rows (100 by default) the counter resets and the stream
                // is checked, and an error throws a RuntimeException that exportCSV's handler
                // turns into false.
                if (m_nCnt == EXPORT_BLOCK_SIZE)
                {
                    m_nCnt = 0;
                    
                    if (m_pwOutput.checkError())
                    {
                        throw new RuntimeException("Error Exporting Audit Log");
                    }
                }
            }
            
            return nRet;
        }
    }
}
