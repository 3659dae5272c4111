/*
 * Shows and edits the system tweaks: definitions are read from /WEB-INF/tweaks.properties, current
 * values from a system properties file, and each indexed definition becomes a Tweak placed in the
 * request. init builds the "currentTweaks" properties and the sorted "tweakList", and startAction
 * depends on both being in the request already. On SAVE, startAction copies each form field named
 * by a tweak's HTML key into that tweak and its property, then rewrites the whole file.
 * "tweakRestart" is true when any stored value differs from the running JVM's system property of
 * the same key.
 */
package com.valtarex.dsview.server.action.system;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.BeanComparator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TweakAction
    extends AbstractDSViewAction
{
    /**
     * The path is relative, so java.io resolves it against the process working directory, not the
     * web application.
     */
    public static final String SYSTEM_PROPERTIES_FILE = "../etc/system.properties";

    private static final String ACTION_SAVE = "SAVE";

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
        // read the existing tweaks
        Properties props = getDSViewSystemProperties(errors);
        // startAction later reads this same Properties object back from the request, changes it
        // and saves it.
        request.setAttribute("currentTweaks", props);

        // read the available tweaks
        Properties tweakDefs = new Properties();
        FileInputStream fis = null;
        try
        {
            // getRealPath maps the path inside the web application to a file-system path.
            String szTweaks = ActionServletDSView.findServletContext().getRealPath("/WEB-INF/tweaks.properties");
            fis = new FileInputStream(new File(szTweaks));
            tweakDefs.load(fis);
        }
        catch (IOException ioe)
        {
            // A missing definitions file is not an error; it only leaves tweakDefs empty, so no
            // tweaks are listed.
            if ((ioe instanceof FileNotFoundException) == false)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("system.server.tweak.error.loading"));
            }
        }
        finally
        {
            try
            {
                // When the file could not be opened fis is still null, and the broad catch below
                // also absorbs that case.
                fis.close();
            }
            catch (Exception ex)
            {
                // ignored on purpose
            }
            fis = null;
        }

        Collator coll = DSViewI18n.getCollator();

        List tweaks = new ArrayList();
        boolean bModified = false;
        int nIdx = 0;
        try
        {
            // The loop has no bound of its own: it ends when a Tweak constructor throws, and with
            // no definitions for index 0 the list stays empty. With tweak.0 to tweak.2 defined,
            // indices 0, 1 and 2 are built and index 3 throws. Enumeration also stops at the first
            // index whose class or key entry is missing, even if higher indices exist.
            while (true)
            {
                Tweak tweak = new Tweak(nIdx++, props, tweakDefs);
                boolean wasModified = tweak.isModified();
                if (wasModified)
                {
                    System.out.println(tweak.getHtmlKey());
                }
                bModified |= wasModified;

                // The wrapper is what BeanComparator sorts on and what startAction unwraps with
                // getBean.
                tweaks.add(new CachingBeanWrapper(tweak, coll));
            }
        }
        catch (Exception ex)
        {
            // finished enumerating tweaks
        }

        // Orders by the className property, then displayKey, so tweaks of the same class appear
        // together.
        Collections.sort(tweaks, new BeanComparator("className,displayKey"));
        request.setAttribute("tweakList", tweaks);
        request.setAttribute("tweakRestart", Boolean.valueOf(bModified));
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
        if ((szAction != null) && szAction.equals(ACTION_SAVE))
        {
            // These attributes exist only if init ran earlier in this request; without them both
            // values are null.
            Properties curProps = (Properties) request.getAttribute("currentTweaks");
            List tweakList = (List) request.getAttribute("tweakList");
            boolean bModified = false;
            for (Iterator iter = tweakList.iterator(); iter.hasNext();)
            {
                CachingBeanWrapper cbw = (CachingBeanWrapper) iter.next();
                Tweak tweak = (Tweak) cbw.getBean();
                String szValue = request.getParameter(tweak.getHtmlKey());
                // An empty or absent field deletes the key from the file rather than storing an
                // empty string.
                if ((szValue == null) || (szValue.length() == 0))
                {
                    tweak.setValue("");
                    curProps.remove(tweak.getKey());
                }
                else
                {
                    tweak.setValue(szValue);
                    curProps.setProperty(tweak.getKey(), tweak.getValue());
                }
                // Compares the new value with the JVM's live system property, so the restart flag
                // reflects what was just submitted.
                bModified |= tweak.isModified();
            }
            request.setAttribute("tweakRestart", Boolean.valueOf(bModified));

            // save the existing tweaks
            setDSViewSystemProperties(curProps, errors);
        }

        return mapping.getInputForward();
    }

    /**
     * Returns an empty Properties when the file does not exist, without adding an error; any other
     * read failure adds a loading error but still returns whatever was loaded.
     */
    public static Properties getDSViewSystemProperties(ActionErrors errors)
    {
        Properties props = new Properties();
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(SYSTEM_PROPERTIES_FILE);
            props.load(fis);
        }
        catch (IOException e)
        {
            if ((e instanceof FileNotFoundException) == false)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("system.server.tweak.error.loading"));
            }
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (Exception e)
            {
                // ignored on purpose
            }
            fis = null;
        }
        return props;
    }

    /**
     * Overwrites the file with exactly the given properties, so keys removed from curProps
     * disappear from the file; any write failure adds a saving error.
     */
    public static void setDSViewSystemProperties(Properties curProps, ActionErrors errors)
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(SYSTEM_PROPERTIES_FILE);
            curProps.store(fos, "DSView Tweaks");
        }
        catch (IOException ioe)
        {
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("system.server.tweak.error.saving"));
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (Exception ex)
            {
                // ignored on purpose
            }
            fos = null;
        }
    }

    /**
     * One tweak definition, identified by its index N through the tweak.N.class, tweak.N.key and
     * tweak.N.default entries, paired with its current value from the system properties file.
     */
    public class Tweak
    {
        private final String m_szClass;
        private final String m_szDisplayKey;
        private final String m_szKey;
        private final String m_szDefault;
        private String m_szValue;
        private final String m_szHtmlKey;

        private Tweak(int nIdx, Properties curProperties, Properties tweakDefs)
        {
            m_szHtmlKey = "tweak." + nIdx;

            String szClass = tweakDefs.getProperty("tweak." + nIdx + ".class");
            String szOrigClass = szClass;

            // Reduces a class name to its simple outer name, for example "com.foo.Bar$Inner"
            // becomes "Bar$Inner", then "Bar".
            int nIdx2 = szClass.lastIndexOf('.');
            if (nIdx2 != -1)
            {
                szClass = szClass.substring(nIdx2 + 1);
            }
            nIdx2 = szClass.lastIndexOf('$');
            if (nIdx2 != -1)
            {
                szClass = szClass.substring(0, nIdx2);
            }
            m_szClass = szClass;

            m_szKey = tweakDefs.getProperty("tweak." + nIdx + ".key");
            // The prefix tests ignore case. For key "Bar.timeout" with class "Bar" the display key
            // is "timeout"; for key "com.foo.Bar$Inner.x" the short prefix fails and the full
            // class prefix gives "x".
            if (m_szKey.toUpperCase().startsWith(szClass.toUpperCase() + "."))
            {
                m_szDisplayKey = m_szKey.substring(szClass.length() + 1);
            }
            else if (m_szKey.toUpperCase().startsWith(szOrigClass.toUpperCase() + "."))
            {
                m_szDisplayKey = m_szKey.substring(szOrigClass.length() + 1);
            }
            else
            {
                m_szDisplayKey = m_szKey;
            }

            String szDefault = "";
            try
            {
                // Properties.getProperty returns null when there is no .default entry, so
                // m_szDefault may be null.
                szDefault = tweakDefs.getProperty("tweak." + nIdx + ".default");
            }
            catch (Exception ex)
            {
                // ignored on purpose
            }
            m_szDefault = szDefault;

            // A key absent from the file gives "", the same value that removes the key on save.
            m_szValue = curProperties.getProperty(m_szKey, "");
        }

        public String getClassName()
        {
            return m_szClass;
        }

        public String getDisplayKey()
        {
            return m_szDisplayKey;
        }

        public String getKey()
        {
            return m_szKey;
        }

        public String getDefault()
        {
            return m_szDefault;
        }

        public String getValue()
        {
            return m_szValue;
        }

        /**
         * Private, but the enclosing action can call it while applying form values.
         */
        private void setValue(String szValue)
        {
            m_szValue = szValue;
        }

        public String getHtmlKey()
        {
            return m_szHtmlKey;
        }

        public boolean isModified()
        {
            // A system property that is not set counts as "", so an empty value is unmodified when
            // the property is absent.
            String szCurValue = System.getProperty(getKey(), "");

            return !m_szValue.equals(szCurValue);
        }
    }
}
