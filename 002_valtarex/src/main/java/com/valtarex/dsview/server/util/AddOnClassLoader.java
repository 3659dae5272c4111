package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <tt>AddOnClassLoader</tt> provides a way to handle add-on packaged as JAR files. It
 * creates a temporary JAR by copying the given JAR file into the local system and uses
 * built-in URLClassLoader from java.net package to load it inside the JVM.
 *
 * @see "java.net.URLClassLoader"
 *
 */
public class AddOnClassLoader extends URLClassLoader
{
    private static final String TRACE_CONTEXT = "AddOnClassLoader";
    private final List m_tmpFileList;

    private final ClassLoader m_parentClassLoader;

    /**
     * List of String needed to check if a class should be delegated to
     * m_parentClassLoader.
     */
    private final List m_AddOnPaths;

    /**
     * Runs once, when the class loads: deletes the files left in the temp directory, then makes
     * sure that directory exists.
     */
    static
    {
        // Clean up leftover temporary files if needed.
        File file = new File(NmmService.NMM_ADDON_TMP_FILE_PATH);
        File[] tmp = file.listFiles();
        if (tmp != null)
        {
            for (int nIdx = 0; nIdx < tmp.length; nIdx++)
            {
                tmp[nIdx].delete();
            }
        }
        file.mkdirs();
    }

    public AddOnClassLoader(List lAddOnPaths, List urlList) throws IOException
    {
        // Starts with an empty URL list; the patch directory is added before the JARs so that its
        // classes are found first.
        super(new URL[0], AddOnClassLoader.getSystemClassLoader());
        m_AddOnPaths = new ArrayList(lAddOnPaths);

        // check for jar patches on dropbox directory
        File patchDirectory = new File(NmmService.NMM_ADDON_PATCH_DROP);
        if (patchDirectory.exists() && NmmService.NMM_ADDON_PATCH_ENABLED)
        {
            super.addURL(patchDirectory.toURI().toURL());
        }

        m_tmpFileList = new ArrayList();
        Iterator iter = urlList.iterator();
        while (iter.hasNext())
            processJar((URL) iter.next());
        // The context class loader is taken after the JARs are copied; classes are delegated to it
        // only for add-on paths and servlet classes.
        m_parentClassLoader = Thread.currentThread().getContextClassLoader();

        // Wire up resource cleanup
        ResourceMonitor.registerResource(this, new Cleanup(m_tmpFileList));
    }

    /**
     * Creates a temporary copy of the given JAR file and adds it to the class path.
     *
     * @param url JAR file to be added.
     * @see java.net.URLClassLoader#addURL
     */
    public void processJar(URL url) throws IOException
    {
        // Create a temp file
        File tmp = File.createTempFile("dsview", ".jar", new File(
                NmmService.NMM_ADDON_TMP_FILE_PATH));
        // The file is also removed at JVM exit in case the cleanup is never run.
        tmp.deleteOnExit();

        // Record it down, so we can remove the JAR on cleanup.
        m_tmpFileList.add(tmp);

        // Deploy the JAR file into tmp
        InputStream is = null;
        OutputStream os = null;
        JarURLConnection juc = null;
        try
        {
            juc = JarResources.getConnection(url);
            is = juc.getInputStream();
            os = new FileOutputStream(tmp);
            byte b[] = new byte[4096];
            int nRead = is.read(b);
            while (nRead != -1)
            {
                os.write(b, 0, nRead);
                nRead = is.read(b);
            }
        }
        finally
        {
            // Each close is guarded separately so that a null stream, left when the connection
            // failed, does not skip the others.
            try
            {
                is.close();
            }
            catch (Exception ex)
            {
            }
            try
            {
                JarResources.close(juc);
            }
            catch (Exception ex)
            {
            }
            try
            {
                os.close();
            }
            catch (Exception ex)
            {
            }
        }
        // The file is added to the class path only after a complete copy; a failed copy leaves the
        // temp file recorded for cleanup but not on the path.
        super.addURL(tmp.toURL());
    }

    public Class loadClass(String name) throws ClassNotFoundException
    {
        return loadClass(name, false);
    }

    /**
     * Overriding ClassLoader.loadClass to delegate to parent class loader if needed.
     */
    protected Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
        // Only delegate to parent for items under the add-on paths and for the Servlets
        if ((!isAddOnPath(name) && !isServletPath(name)) || m_parentClassLoader == null)
            return super.loadClass(name, resolve);

        Class c = m_parentClassLoader.loadClass(name);
        if (resolve)
            resolveClass(c);
        return c;
    }

    /**
     * Return true if the given name is for servlet classes
     */
    public boolean isServletPath(String name)
    {
        return name.startsWith("javax.servlet");
    }

    /**
     * Return true if the given name is one of the AddOn Paths
     */
    public boolean isAddOnPath(String name)
    {
        // Slashes become dots and leading dots are dropped, so "/a/b" is matched as "a.b" against
        // plain prefixes.
        name = name.replace('/', '.');
        while (name.startsWith("."))
        {
            name = name.substring(1);
        }

        // Loop through m_AddOnPaths and check if it is under one of them
        Iterator iter = m_AddOnPaths.iterator();
        while (iter.hasNext())
        {
            if (name.startsWith((String)iter.next()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the temporary JAR copies; it holds the loader's own list, so files added later by
     * processJar are included.
     */
    private static class Cleanup implements Runnable
    {
        private final List m_fileList;

        public Cleanup(List list)
        {
            m_fileList = list;
        }

        public void run()
        {
            File file;
            Iterator iter = m_fileList.iterator();
            while (iter.hasNext())
            {
                file = (File)iter.next();
                if (file.delete())
                {
                    Trace.logInfo(TRACE_CONTEXT + "$Cleanup", "Removed JAR file: " + file.getName());
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT + "$Cleanup", "Failed to remove JAR file: " + file.getName());
                }
            }
        }
    }
}
