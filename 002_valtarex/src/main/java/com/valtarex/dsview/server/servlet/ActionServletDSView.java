package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.lifecycle.DSViewServicesConfigurationListener;
import com.valtarex.dsview.server.util.DsConsoleHandler;
import com.valtarex.dsview.server.util.security.DSViewX509SecurityProvider;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionFormBean;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;

public class ActionServletDSView extends ActionServlet {

    /**
     * Set by initModuleConfig for the empty prefix only; it stays null until that runs, which is
     * what the static finders test.
     */
    private static ModuleConfig m_defaultModuleConfig;

    /**
     * Input paths and non-redirect forward paths of the default module, minus the empty string;
     * null until the default module is loaded.
     */
    private static Set m_defaultForwards;

    private static ServletContext m_servletContext = new FakeServletContext();

    private DSViewDatabase m_dsViewDatabase = null;

    /**
     * Struts calls this once per module, and only the default module, whose prefix is the empty
     * string, is recorded. For an action with input "/edit.jsp", a plain forward "/list.jsp" and a
     * redirect forward "/done.do", only the two JSP paths join the set, because a redirect goes
     * back to the client instead of being dispatched inside the server.
     */
    @Override
    protected ModuleConfig initModuleConfig(String szPrefix, String szPaths) throws ServletException {
        ModuleConfig moduleConfig = super.initModuleConfig(szPrefix, szPaths);
        if (szPrefix.length() == 0) {
            m_defaultModuleConfig = moduleConfig;
            // collect every input and non-redirect forward path of the default module
            Set forwards = new HashSet();
            ActionConfig[] aCfg = moduleConfig.findActionConfigs();
            for (int nIdx=0; nIdx<aCfg.length; nIdx++) {
                forwards.add(aCfg[nIdx].getInput());
                ForwardConfig[] fCfg = aCfg[nIdx].findForwardConfigs();
                for (int nIdx2=0; nIdx2<fCfg.length; nIdx2++)
                    if (!fCfg[nIdx2].getRedirect())
                        forwards.add(fCfg[nIdx2].getPath());
            }
            // Drops the empty string so that isAvailableAsForward("") is false once the set
            // exists.
            forwards.remove("");
            m_defaultForwards = forwards;
        }
        return moduleConfig;
    }

    /**
     * Looks up a global forward of the default module by name; the cast assumes the module builds
     * its forwards as ActionForward.
     */
    public static ActionForward findActionForward(String szName) {
        if (m_defaultModuleConfig==null)
            return null;
        return (ActionForward)m_defaultModuleConfig.findForwardConfig(szName);
    }

    /**
     * Takes a module-relative path such as "/login" and returns null before the default module
     * loads or when no action has that path.
     */
    public static ActionMapping findActionMapping(String szPath) {
        if (m_defaultModuleConfig==null)
            return null;
        return (ActionMapping)m_defaultModuleConfig.findActionConfig(szPath);
    }

    public static ActionFormBean findActionFormBean(String szName) {
        if (m_defaultModuleConfig==null)
            return null;
        return (ActionFormBean)m_defaultModuleConfig.findFormBeanConfig(szName);
    }

    /**
     * Before the default module is loaded every path is accepted; afterwards only paths collected
     * in initModuleConfig are, compared exactly, so "/list.jsp?x=1" does not match "/list.jsp".
     */
    public static boolean isAvailableAsForward(String szPath) {
        if (m_defaultForwards == null)
            return true;
        return m_defaultForwards.contains(szPath);
    }

    public static ServletContext findServletContext() {
        return m_servletContext;
    }

    // initialize the logging/trace facilities and start the services.
    @Override
    public void init(ServletConfig sc) throws ServletException {
        // super.init reads the Struts configuration, which runs initModuleConfig and fills the
        // static lookup state before anything below.
        super.init(sc);
        m_servletContext = sc.getServletContext();
        
        if(!Trace.isTraceEnabled())
           Trace.startLogging(null);
        
        // A missing value, or one Level.parse rejects, leaves the level at OFF; names such as FINE
        // and numbers such as 500 are both accepted.
        String szLevel = System.getProperty("ds3.level");
        java.util.logging.Level level = java.util.logging.Level.OFF;
        try {
            if (szLevel != null)
                level = java.util.logging.Level.parse(szLevel);
        } catch (IllegalArgumentException iae) {
            // continue : level = Level.OFF;
        }

        // The "dsview" logger's records no longer go to the root logger's handlers, only to the
        // console handler added here; it is set to OFF, so its children inherit OFF unless named
        // in ds3.loggers below.
        Logger logTop = Logger.getLogger("dsview");

        // disable parent handler and add a ConsoleHandler with a custom Formatter
        logTop.setUseParentHandlers(false);
        
        logTop.addHandler(new DsConsoleHandler());
        logTop.setLevel(java.util.logging.Level.OFF);

        // set the level of the loggers named in "ds3.loggers" based on system property
        // "ds3.level"
        String szLoggers = System.getProperty("ds3.loggers");
        if (szLoggers != null) {
            // Names are split on commas only, with no trimming: "dsview.db,dsview.auth" sets both
            // loggers to the parsed level, while "dsview.db, dsview.auth" names the second with a
            // leading space.
            StringTokenizer st = new StringTokenizer(szLoggers, ",");
            while (st.hasMoreTokens()) {
                Logger logNext = Logger.getLogger(st.nextToken());
                logNext.setLevel(level);
            }
        }

        // The provider is installed before the services start, so it is already registered when
        // they run.
        DSViewX509SecurityProvider.install();
        
        DSViewServicesConfigurationListener.startDSViewServices();
    }

    /**
     * Minimal ServletContext used until init: attributes live in a map, paths resolve to files
     * under a base directory, and dispatchers, servlets, init parameters and MIME types come back
     * as null or empty.
     */
    private static class FakeServletContext implements ServletContext {

        private HashMap m_attribs = new HashMap();

        private File m_baseDir;

        /**
         * WORKING_DIR, when set, is the base directory as given; otherwise the base is
         * ../../dsview relative to user.dir, left unnormalized, so user.dir /opt/app/bin gives
         * /opt/app/bin/../../dsview.
         */
        private FakeServletContext() {
            if(System.getProperty("WORKING_DIR", null)!=null)
                m_baseDir = new File(System.getProperty("WORKING_DIR", "."));
            else {
                m_baseDir = new File(System.getProperty("user.dir", "."));
                m_baseDir = new File(m_baseDir, "../../dsview");
            }
        }

        public Object getAttribute(String name) {
            return m_attribs.get(name);
        }

        public Enumeration getAttributeNames() {
            return Collections.enumeration(m_attribs.keySet());
        }

        public ServletContext getContext(String uripath) {
            return null;
        }

        public String getInitParameter(String name) {
            return null;
        }

        public Enumeration getInitParameterNames() {
            return new Vector().elements();
        }

        /**
         * Together with getMinorVersion this reports servlet API version 2.3.
         */
        public int getMajorVersion() {
            return 2;
        }

        public String getMimeType(String file) {
            return null;
        }

        public int getMinorVersion() {
            return 3;
        }

        public RequestDispatcher getNamedDispatcher(String name) {
            return null;
        }

        public RequestDispatcher getRequestDispatcher(String path) {
            return null;
        }

        public String getServerInfo() {
            return null;
        }

        public Servlet getServlet(String name) {
            return null;
        }

        public String getServletContextName() {
            return null;
        }

        public Enumeration getServletNames() {
            return new Vector().elements();
        }

        public Enumeration getServlets() {
            return new Vector().elements();
        }

        public void log(Exception exception, String msg) {
            Trace.logError("FakeServletContext", msg, exception);
        }

        public void log(String msg) {
            Trace.logInfo("FakeServletContext", msg);
        }

        public void log(String message, Throwable throwable) {
            Trace.logError("FakeServletContext", message, throwable);
        }

        public void removeAttribute(String name) {
            m_attribs.remove(name);
        }

        public void setAttribute(String name, Object object) {
            m_attribs.put(name, object);
        }

        /**
         * The path is joined to the base directory, so "WEB-INF/x.xml" and "/WEB-INF/x.xml" both
         * resolve under it; the file need not exist.
         */
        public String getRealPath(String path) {
            return new File(m_baseDir, path).getAbsolutePath();
        }

        /**
         * Any failure while building the URL yields null instead of an exception, and a URL is
         * returned even for a missing file.
         */
        public URL getResource(String path) {
            try {
                return new File(m_baseDir, path).toURL();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A missing or unreadable file fails in openStream and is reported as null.
         */
        public InputStream getResourceAsStream(String path) {
            try {
                return new File(m_baseDir, path).toURL().openStream();
            } catch (Exception e) {
                return null;
            }
        }

        public Set getResourcePaths(String path) {
            return new HashSet();
        }

        public String getContextPath() {
            return null;
        }
    }

}
