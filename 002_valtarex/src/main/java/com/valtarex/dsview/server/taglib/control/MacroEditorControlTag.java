/*
 * Renders a macro editor control when the tag ends. It first reads the keys of
 * macro_keyboards.properties under the web application's /WEB-INF/res and resolves each key
 * through the i18n resource bundle. Each resolved string is parsed into a MacroDef holding a code,
 * a display name and a file name. It then picks the locale code to show from the request or the
 * user's locale. Finally it calls inlineInclude with the macroeditor key while the tag is
 * published as the request attribute macroeditorControl, so code run during that call can reach
 * getMacroDef, getLocale, getMacrokeys and getName.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/** This control tag is a macro editor control. */
public class MacroEditorControlTag extends AbstractControlTag
{
    /**
     * Holds the raw expression; getName evaluates it against the current page on each call.
     */
    private String m_szName;
    /**
     * Only the keys of this file are used; its values are never read.
     */
    private Properties m_propsKeyboards = new Properties();
    /**
     * Maps each property key to its parsed MacroDef; putting the same key again replaces the
     * entry, so repeated loads do not duplicate keys.
     */
    private Map m_mMacroDef = new HashMap();
    /**
     * After setMacrokeys this is never null, because a null argument is stored as an empty string.
     */
    private String m_szKeystrokes;
    /**
     * Stays null until doEndTag has run, and getLocale returns that null before then.
     */
    private String m_szLocale;
   
    /**
     * Accepts a variable name.
     * 
     * @param szName
     *            the name of the variable
     */
    public void setName(String szName) throws JspException
    {
        m_szName = szName;
    }

    /**
     * Returns the variable name.
     * 
     * @return returns the name of the variable
     */
    public String getName() throws JspException
    {
        return ELEvaluator.evaluateString(m_szName, pageContext);
    }

    public Map getMacroDef()
    {
    	return m_mMacroDef;
    }
    
    public void setMacrokeys(String szKeystrokes)
    {
        m_szKeystrokes = (szKeystrokes != null) ? szKeystrokes : "";
    }
    
    /**
     * Joins the evaluated keystrokes with commas and drops the trailing comma, so ["a","b"] builds
     * "a,b," and returns "a,b", while an empty list returns "".
     */
    public String getMacrokeys() throws JspException
    {
    	StringBuffer sb = new StringBuffer();;
    	Iterator iter = getKeystrokes().iterator();
    	while(iter.hasNext())
    	{
    		sb.append((String)iter.next()+ ","); 
    	}
    	return (sb.length() != 0)? sb.toString().substring(0, sb.length()-1): "";
        		
    }
    public List getKeystrokes() throws JspException
    {
        // The keystroke expression must evaluate to a List, otherwise the cast throws
        // ClassCastException.
        return (List) ELEvaluator.evaluate(m_szKeystrokes, pageContext);
    }
    
    public String getLocale()
    {
    	return m_szLocale;
    }
    /** {@inheritDoc} */
    public int doEndTag() throws JspException
    {
        // Definitions must be loaded before the locale choice below, which scans their codes.
        loadMacroDefinitions();
        
        // A non-empty _macroLanguage request parameter overrides the user's locale language.
        String szPreferred = pageContext.getRequest().getParameter("_macroLanguage");
        if (szPreferred == null || szPreferred.length() == 0)
        {
            szPreferred = DSViewI18n.getLocale().getLanguage();
        }

        // Japanese is matched by the prefix "jp", so "ja" is rewritten before comparing codes.
        if (szPreferred.equals("ja"))
            szPreferred = "jp";

        // Falls back to "en" when no definition code starts with the preferred prefix.
        m_szLocale = "en";

        // Each matching code overwrites the previous one, so with several matches the result
        // depends on HashMap iteration order; for example, with preferred "de" and codes "en_US"
        // and "de_DE", the result is "de_DE".
        Iterator iter = getMacroDef().values().iterator();
        while (iter.hasNext())
        {
            MacroDef md = (MacroDef) iter.next();
            if (md.getCode().startsWith(szPreferred))
                m_szLocale = md.getCode();
        }
        // Saves any control already published under this name so the finally block can put it back
        // after the include, whether it succeeds or fails.
        Object oPrevious = pageContext.getAttribute("macroeditorControl",
                PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("macroeditorControl", this,
                PageContext.REQUEST_SCOPE);
        try
        {
            inlineInclude("taglib.control.macroeditor");
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if (oPrevious == null)
            {
                pageContext.removeAttribute("macroeditorControl",
                        PageContext.REQUEST_SCOPE);
            }
            else
            {
                pageContext.setAttribute("macroeditorControl", oPrevious,
                        PageContext.REQUEST_SCOPE);
            }
        }        
        return EVAL_PAGE;
    }
    
    private void loadMacroDefinitions()
    {
        String szRealPath = 
          ActionServletDSView.findServletContext().getRealPath("/WEB-INF/res");
        
        // Only this file is opened; the path computed above is not used afterwards.
        String szKbdProps = ActionServletDSView.findServletContext().getRealPath("/WEB-INF/res/macro_keyboards.properties");
        
        File file = new File(szKbdProps);
        
        FileInputStream fisProperties = null;
        try
        {
            fisProperties = new FileInputStream(file);
            m_propsKeyboards.load(fisProperties);
        }
        catch(IOException ioe)
        {
            // A read failure is only logged, and loading goes on with whatever keys the properties
            // already hold, which may be none.
            Trace.logError("MacroEditorControlTag:loadMacroKeyBoards",
                           "failed!", ioe);
        }
        finally
        {
            if (fisProperties != null)
            {
                // Errors while closing are ignored so that they cannot replace the outcome of the
                // load.
                try { fisProperties.close(); } catch(Exception e) {}
            }
        }
        
        Enumeration enumeration = m_propsKeyboards.keys();
        while (enumeration.hasMoreElements())
        {
            String szKey = (String)enumeration.nextElement();
            // Each key from the keyboards file is looked up in the resource bundle to get the
            // comma-separated definition string.
            String szProperty = DSViewI18n.getResourceBundle().getString(szKey);
            m_mMacroDef.put(szKey, new MacroDef(szProperty));
        }
        
    }
    /**
     * Parses a definition string such as "languageCode:de_DE,userLanguage:Deutsch,fileName:de.txt"
     * into its three parts; a part missing from the string leaves its field null.
     */
    public class MacroDef
    {
        private String m_szCode;
        private String m_szDisplayName;
        private String m_szFileName;
        
        MacroDef(String szMacroProp)
        {
            String m_aszMacroProps[] = szMacroProp.split(",");
            
            // the property is a comma-separated list of key:value pairs.
            for(int nCnt = 0; nCnt < m_aszMacroProps.length; nCnt++)
            {
                // The value is the text between the first and second colon only, because a value
                // containing a colon is split further and only index 1 is kept.
                String m_aszMacroValues[] = m_aszMacroProps[nCnt].split(":");
                if (m_aszMacroValues[0].startsWith("languageCode"))
                    m_szCode = m_aszMacroValues[1];
                else if (m_aszMacroValues[0].startsWith("userLanguage"))    
                    m_szDisplayName = m_aszMacroValues[1];
                else if (m_aszMacroValues[0].startsWith("fileName"))
                    m_szFileName = m_aszMacroValues[1];
            }
        }
        
        public String getCode() { return m_szCode; }
        public String getDisplayName() 
        {  
            return m_szDisplayName; 
        }
        public String getFilename() 
        { 
            return m_szFileName; 
        }
    }
   
}
