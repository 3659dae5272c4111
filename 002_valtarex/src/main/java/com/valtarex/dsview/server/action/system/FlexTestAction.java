/*
 * Lets top-level domain members view and set one flag, flexTestEnabled, which is kept in three
 * places: the form, a static field read through isFlexTestEnabled, and a static Properties object
 * persisted to flextest.properties in the working directory. init loads the file into the shared
 * properties when the form is initialized, and startAction updates all three from the submitted
 * form on every request, writing the file only for the SAVE action. Because the fields are static,
 * the flag is shared by every request and instance.
 */
package com.valtarex.dsview.server.action.system;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class FlexTestAction extends AbstractDSViewAction
{
    public static final String FLEXTEST_PROPERTIES_FILE = "flextest.properties";

    // Properties are loaded at init and updated on each submit

    private static Properties m_properties = new Properties();
    private static boolean flexTestEnabled = false;
    private static String FLEX_TEST_PROPERTY = "flexTestEnabled";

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
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		try
		{
	        User user = User.getThreadUser();

	        // Users outside the top-level domain are marked unauthorized before any file is read.
	        if (user.isTopLevelDomainMember() == false)
	        {
	        	markUnauthorized(request);
	        	return;
	        }

			DynaActionForm daf = (DynaActionForm)form;

			// Loading happens only on form initialization; later requests reuse the flag already
			// held in the static fields.
			if (bInitializeForm)
			{
		        File fileProperties = new File(FLEXTEST_PROPERTIES_FILE);

		        Properties prop = new Properties();
                FileInputStream fisProperties = new FileInputStream(fileProperties);

                prop.load(fisProperties);

                fisProperties.close();

                // putAll merges, so keys loaded earlier and absent from the file stay in the
                // shared properties.
                m_properties.putAll(prop);

                boolean bFlexTestEnabled = bIsTestEnabled(m_properties);

				daf.set(FLEX_TEST_PROPERTY,new Boolean(bFlexTestEnabled));
				flexTestEnabled = bFlexTestEnabled;
			}
		}
		catch (IOException ioe)
		{
			// A missing or unreadable file turns the flag off in the form, the static field and
			// the shared properties alike.
			DynaActionForm daf = (DynaActionForm)form;

			m_properties.put(FLEX_TEST_PROPERTY,"false");

			daf.set(FLEX_TEST_PROPERTY,new Boolean(false));
			flexTestEnabled = false;
		}
		catch (SQLException sqle)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}

	@Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm)form;
		String szAction = (String)daf.get("action");
		boolean bSave = false;

		if (szAction != null && szAction.equals(ACTION_SAVE))
		{
			bSave = true;
		}

        File fileProperties = new File(FLEXTEST_PROPERTIES_FILE);

        // The form value is treated as a checkbox: any non-null value, even Boolean false, enables
        // the flag, and only an absent value disables it; the static field changes even when
        // nothing is saved.
        if (daf.get(FLEX_TEST_PROPERTY) != null)
        {
            daf.set(FLEX_TEST_PROPERTY, new Boolean(true));
            m_properties.put(FLEX_TEST_PROPERTY,"true");
            flexTestEnabled = true;
        }
        else
        {
            daf.set(FLEX_TEST_PROPERTY, new Boolean(false));
            m_properties.put(FLEX_TEST_PROPERTY,"false");
            flexTestEnabled = false ;
        }

		try
		{
			// Only SAVE writes the shared properties to the file; other submits change just the
			// running flag.
			if (bSave)
			{
			    FileOutputStream fosProperties = new FileOutputStream(fileProperties);
                m_properties.store(fosProperties, "");
                fosProperties.close();
			}
		}
		catch (IOException ioe)
		{
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("system.server.trace.error.saving"));
		}

		return mapping.getInputForward();
	}

	private boolean bIsTestEnabled(Properties properties)
	{
	    // new Boolean(String) is true only for the word true in any case, so " TRUE " gives true
	    // after trim, while yes, 1 or a missing key (default false) give false.
	    boolean flexTestEnabled = new Boolean(properties.getProperty(FLEX_TEST_PROPERTY, "false").trim());

	    return flexTestEnabled;
	}

	public static boolean isFlexTestEnabled()
	{
	    return flexTestEnabled;
	}
}
