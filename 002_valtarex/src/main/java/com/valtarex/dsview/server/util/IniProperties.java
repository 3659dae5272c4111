/*
 * Holds INI-style settings as one Properties object per section name. load parses bracketed
 * section headers and key=value lines into that map through setProperty. The getters look values
 * up by section and key, and list prints every section.
 */
package com.valtarex.dsview.server.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class IniProperties
{
    private static final String TRACE_CONTEXT = "IniProperties";
    
    /**
     * Maps each section name to its Properties; sections are created lazily by setProperty.
     */
    private HashMap m_hmCategories;
    
    public IniProperties()
    {
        m_hmCategories = new HashMap();        
    }

    public void setProperty(String szCategory, String szProperty, String szValue)
    {
        Properties properties = (Properties)m_hmCategories.get(szCategory);
        if (properties == null)
        {
            properties = new Properties();
            m_hmCategories.put(szCategory, properties);
        }
        properties.setProperty(szProperty, szValue);
    }
    
    /**
     * Returns null when either the section or the key is unknown.
     */
    public String getProperty(String szCategory, String szProperty)
    {
        Properties properties = (Properties)m_hmCategories.get(szCategory);
        if (properties == null)
        {
            return null;
        }
        return properties.getProperty(szProperty);
    }
    
    public String getProperty(String szCategory, String szProperty, String szDefaultValue)
    {
        String szValue = getProperty(szCategory, szProperty);
        if (szValue == null)
        {
            szValue = szDefaultValue;
        }
        return szValue;
    }

    /**
     * Returns the live Properties object, so changes to it show up here, or null for an unknown
     * section.
     */
    public Properties getProperties(String szCategory)
    {
        return (Properties)m_hmCategories.get(szCategory);
    }
    
    /**
     * Reads lines with the platform default charset and does not close inStream. Lines are trimmed
     * and blank lines are skipped. There is no comment syntax, so any non-blank line before the
     * first header, or any line without '=', throws. Repeated sections merge, and a repeated key
     * keeps its last value.
     */
    public void load(InputStream inStream) throws IOException
    {
        String szCategory = null;
        BufferedReader buffReader = new BufferedReader (new InputStreamReader (inStream));
        for (String szLine = null; (szLine = buffReader.readLine()) != null;)
        {
            szLine = szLine.trim();
            // A header needs at least one character between the brackets. "[]" is not a header: it
            // fails as "Missing Category" before any section, or as "Missing Separator" after one.
            if (szLine.length() > 2 && szLine.charAt (0) == '[' && szLine.charAt (szLine.length() - 1) == ']')
            {
                szCategory = szLine.substring (1, szLine.length() - 1);
                continue;
            }
            if(szLine.length() <= 0)
            {
                continue;
            }
            if(szCategory == null)
            {
                // incorrect format missing category
                throw new IOException("Missing Category");
            }
            int nSepIndex = szLine.indexOf('=');
            if (nSepIndex > -1)
            {
                // The line is split at the first '=' without trimming either part: "a = b=c" gives
                // key "a " and value " b=c", and "a=" gives an empty value.
                String szProperty = szLine.substring(0, nSepIndex);
                String szValue = "";
                if (nSepIndex < szLine.length()-1)
                {
                    szValue = szLine.substring(nSepIndex+1);
                }
                setProperty(szCategory, szProperty, szValue);
            }
            else
            {
                // incorrect format missing separator
                throw new IOException("Missing Separator");
            }                
        }
    }
    
    /**
     * Flushes the wrapper but does not close the PrintStream.
     */
    public void list(PrintStream out)
    {
        PrintWriter writer = new PrintWriter(out);
        list(writer);
        writer.flush();
    }

    /**
     * Iterates the live key set, so removing through this iterator drops the whole section.
     */
    public Iterator categoryIterator()
    {
        return m_hmCategories.keySet().iterator();
    }
    
    /**
     * Section order follows HashMap and is unspecified. Each section body is printed by
     * Properties.list, which adds a listing banner and shortens long values, so this output is not
     * suited for reading back with load.
     */
    public void list(PrintWriter out)
    {
        for (Iterator iter = m_hmCategories.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry propertyEntry = (Map.Entry)iter.next();
            String szCategory = (String)propertyEntry.getKey();
            Properties properties = (Properties)propertyEntry.getValue();
            out.println("[" + szCategory + "]");
            properties.list(out);
        }
    }
}
