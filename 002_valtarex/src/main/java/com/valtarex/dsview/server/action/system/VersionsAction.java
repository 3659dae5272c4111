/*
 * Lists the Implementation-Title and Implementation-Version of every JAR-like file in four
 * directories relative to the working directory. init checks that the thread's user belongs to the
 * top-level domain, scans each directory through getJarFilesVersion and publishes the results as
 * "jarVersions". All scans write into one sorted map held by the action instance, so entries
 * persist across requests and a later directory replaces a title found earlier. startAction
 * changes nothing and returns to the input page.
 */
package com.valtarex.dsview.server.action.system;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class VersionsAction
    extends AbstractDSViewAction
{
    private static final String TRACE_CONTEXT = "VersionsAction";

    /**
     * TreeMap keeps the titles in natural String order for display.
     */
    private SortedMap smJarVersions = new TreeMap();

    private static final String COMPLIB_DIRECTORY = ".." + File.separator + ".." + File.separator + "complib";
    private static final String DSVIEW_LIB_DIRECTORY = ".." + File.separator + "lib";
    private static final String DSVIEW_WEBAPP_APPLETS_DIRECTORY
        = ".." + File.separator + "webapp" + File.separator + "applets";
    private static final String DSVIEW_WEBAPP_WEBINF_LIB_DIRECTORY
        = ".." + File.separator + "webapp" + File.separator + "WEB-INF" + File.separator + "lib";

    /**
     * Scanned in this order, so for a title found in several places the WEB-INF/lib entry is the
     * one kept.
     */
    private String[] m_aszDirectories =
        {
            COMPLIB_DIRECTORY, DSVIEW_LIB_DIRECTORY, DSVIEW_WEBAPP_APPLETS_DIRECTORY,
            DSVIEW_WEBAPP_WEBINF_LIB_DIRECTORY };

    @Override
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    @Override
    public void init(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {
        try
        {
            // If this throws SQLException, the error is recorded but the check is skipped and the
            // scan still runs.
            User user = User.getThreadUser();

            if (user.isTopLevelDomainMember() == false)
            {
                // Returning here leaves "jarVersions" unset for unauthorized users.
                markUnauthorized(request);
                return;
            }
        }
        catch (SQLException sqle)
        {
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        }

        for (int itr = 0; itr < m_aszDirectories.length; itr++)
            getJarFilesVersion(m_aszDirectories[itr]);

        request.setAttribute("jarVersions", smJarVersions);

    }

    @Override
    public ActionForward startAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;

        String szAction = (String) daf.get("action");

        return mapping.getInputForward();
    }

    /**
     * Fills smJarVersions from one directory; listFiles returns null for a missing or unreadable
     * directory, which adds nothing.
     */
    private void getJarFilesVersion(String szPathName)
    {
        File file = new File(szPathName);

        File[] aFiles = file.listFiles();
        if (aFiles != null)
        {
            for (int n = 0; n < aFiles.length; n++)
            {
                if (aFiles[n].isFile() == false)
                {
                    continue;
                }

                JarFile jarfile = null;
                try
                {
                    // Files that are not valid JARs throw here, as does a JAR without a manifest
                    // at getMainAttributes, and the empty catch skips them.
                    jarfile = new JarFile(aFiles[n]);
                    Manifest manifest = jarfile.getManifest();

                    Attributes attrs = manifest.getMainAttributes();
                    String szVersion = attrs.getValue("Implementation-Version");
                    // Without a main version, the first per-entry section that has one is used,
                    // and the title is read from that same section.
                    if (szVersion == null)
                    {
                        // Get the version from an entry
                        Map entries = manifest.getEntries();

                        Collection values = entries.values();
                        for (Iterator iter = values.iterator(); iter.hasNext();)
                        {
                            attrs = (Attributes) iter.next();
                            szVersion = attrs.getValue("Implementation-Version");
                            if (szVersion != null)
                            {
                                break;
                            }
                            // Clearing attrs means that when no section has a version, attrs is
                            // null after the loop and the file is skipped.
                            attrs = null;
                        }

                        // When the manifest has no per-entry sections the loop never runs, so
                        // attrs still holds the main attributes and a main title is stored with a
                        // null version.
                        if (attrs == null)
                        {
                            continue;
                        }
                    }

                    String szTitle = attrs.getValue("Implementation-Title");
                    // Files without a title are not recorded, even when a version was found.
                    if (szTitle != null)
                        smJarVersions.put(szTitle, szVersion);
                }
                catch (Exception ex)
                {
                }
                finally
                {
                    if (jarfile != null)
                    {
                        try
                        {
                            // The finally block closes the JarFile on every path, including the
                            // continue above.
                            jarfile.close();
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
        }
    }
}
