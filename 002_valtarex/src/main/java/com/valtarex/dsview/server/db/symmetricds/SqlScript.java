package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Runs an SQL script against a data source: statements end with the delimiter character, lines
 * starting with "--" are comments, and each "$(name)" is replaced by the value of that name in the
 * replacement properties before the statement runs.
 */
public class SqlScript
{
    private static final String TRACE_CONTEXT = "SqlScript";

    private final InputStream m_isScript;

    private final DataSource m_dataSource;

    private final boolean m_bFailOnError;

    private final char m_cDelimiter;

    private final Properties m_propReplacementTokens;

    /**
     * @param isScript the script; it is read and closed by execute
     * @param dataSource where the statements run
     * @param bFailOnError true to stop at the first failing statement and throw, false to log it
     *            and go on with the next one
     * @param cDelimiter the character that ends a statement
     * @param propReplacementTokens the values of the "$(name)" tokens; may be null
     */
    public SqlScript(InputStream isScript, DataSource dataSource, boolean bFailOnError, char cDelimiter,
            Properties propReplacementTokens)
    {
        m_isScript = isScript;
        m_dataSource = dataSource;
        m_bFailOnError = bFailOnError;
        m_cDelimiter = cDelimiter;
        m_propReplacementTokens = propReplacementTokens;
    }

    /**
     * Runs the statements of the script in order, each committed on its own.
     *
     * @throws RuntimeException when the script can't be read or the database not reached, or when
     *             a statement fails and the script was made to fail on errors
     */
    public void execute()
    {
        List listStatements;
        try
        {
            listStatements = readStatements();
        }
        catch (IOException ioe)
        {
            throw new RuntimeException("Unable to read the SQL script", ioe);
        }

        Connection conn = null;
        try
        {
            conn = m_dataSource.getConnection();
            conn.setAutoCommit(true);
            int nCount = 0;
            for (Iterator it = listStatements.iterator(); it.hasNext();)
            {
                String szSql = (String) it.next();
                Statement stmt = conn.createStatement();
                try
                {
                    stmt.execute(szSql);
                    nCount++;
                }
                catch (SQLException sqle)
                {
                    if (m_bFailOnError)
                    {
                        throw sqle;
                    }
                    Trace.logError(TRACE_CONTEXT, "Statement failed, continuing: " + szSql, sqle);
                }
                finally
                {
                    stmt.close();
                }
            }
            Trace.logInfo(TRACE_CONTEXT, "Ran " + nCount + " of " + listStatements.size() + " statements");
        }
        catch (SQLException sqle)
        {
            throw new RuntimeException("SQL script failed", sqle);
        }
        finally
        {
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (SQLException ignore)
                {
                }
            }
        }
    }

    /**
     * Splits the script into statements, leaving out comment lines and delimiters inside quoted
     * strings alone.
     */
    private List readStatements() throws IOException
    {
        List listStatements = new ArrayList();
        StringBuffer sb = new StringBuffer();
        boolean bInQuote = false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(m_isScript, "UTF-8"));
        try
        {
            String szLine;
            while ((szLine = reader.readLine()) != null)
            {
                if (!bInQuote && szLine.trim().startsWith("--"))
                {
                    continue;
                }
                for (int i = 0; i < szLine.length(); i++)
                {
                    char c = szLine.charAt(i);
                    if (c == '\'')
                    {
                        bInQuote = !bInQuote;
                    }
                    if (c == m_cDelimiter && !bInQuote)
                    {
                        addStatement(listStatements, sb.toString());
                        sb.setLength(0);
                    }
                    else
                    {
                        sb.append(c);
                    }
                }
                sb.append('\n');
            }
            addStatement(listStatements, sb.toString());
        }
        finally
        {
            reader.close();
        }
        return listStatements;
    }

    private void addStatement(List listStatements, String szSql)
    {
        szSql = szSql.trim();
        if (szSql.length() == 0)
        {
            return;
        }
        if (m_propReplacementTokens != null)
        {
            for (Iterator it = m_propReplacementTokens.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();
                szSql = szSql.replace("$(" + entry.getKey() + ")", String.valueOf(entry.getValue()));
            }
        }
        listStatements.add(szSql);
    }
}
