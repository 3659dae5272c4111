/*
 * Lets top-level domain members view and change tracing settings and restarts the Trace logger
 * with them. init puts the absolute path of trace.log in a request attribute and, when the form is
 * initialized, merges trace.properties into the static m_propertiesTrace shared by every request,
 * then places that object in the form with a derived traceEnabled flag. startAction normalizes the
 * submitted properties, validates the numeric ones, merges them into the shared properties,
 * restarts logging and, for SAVE, writes the file. When tracing is submitted as disabled it stops
 * logging, replaces the shared properties with an empty set and, for SAVE, deletes the file.
 */
package com.valtarex.dsview.server.action.system;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TraceAction extends AbstractDSViewAction
{
    public static final String TRACE_PROPERTIES_FILE = "trace.properties";
    public static final String TRACE_LOG_FILE = "trace.log";

    // Properties are loaded at init and updated whenever tracing is submitted as enabled

    private static Properties m_propertiesTrace = new Properties();

    /**
     * Keys that startAction normalizes on every enabled submit; LogFileSize and LogFiles are
     * handled as numbers, the rest as checkboxes.
     */
    private String[] m_aszBooleanProperties =
    {
        "LogToConsole",
        "LogToFile",
        "AppendLogFile",
        "LogInfo",
        "LogFine",
        "LogError",
        "LogStack",
        "LogFileSize",
        "LogFiles"
    };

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
	    FileInputStream fisProperties = null;
		try
		{
	        User user = User.getThreadUser();

	        if (user.isTopLevelDomainMember() == false)
	        {
	        	markUnauthorized(request);
	        	return;
	        }

            //
            // Set File path here so attribute will be set regardless if there's an error
            //

	        File fileLog = new File(TRACE_LOG_FILE);
            request.setAttribute("tracefilePath", fileLog.getAbsolutePath());

			DynaActionForm daf = (DynaActionForm)form;

			if (bInitializeForm)
			{
		        File fileProperties = new File(TRACE_PROPERTIES_FILE);

		        Properties prop = new Properties();
                fisProperties = new FileInputStream(fileProperties);

                prop.load(fisProperties);

                m_propertiesTrace.putAll(prop);

				// The shared object is placed in the form, so the page shows every key currently
				// loaded, including keys kept from earlier loads.
				daf.set("properties", m_propertiesTrace);

				boolean bTraceEnabled = bIsTraceEnabled(m_propertiesTrace);

				daf.set("traceEnabled", new Boolean(bTraceEnabled));
			}
		}
		catch (IOException ioe)
		{
			// If the file cannot be opened or read, the page still gets the current shared
			// properties and the flag derived from them, so it renders instead of failing.
			DynaActionForm daf = (DynaActionForm)form;

			daf.set("properties", m_propertiesTrace);

			boolean bTraceEnabled = bIsTraceEnabled(m_propertiesTrace);

			daf.set("traceEnabled", new Boolean(bTraceEnabled));

		}
		catch (SQLException sqle)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
        finally
        {
            // The stream is assigned before load, so an IOException from load still reaches this
            // close.
            if (fisProperties != null)
            {
                try
                {
                    fisProperties.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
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

        File fileProperties = new File(TRACE_PROPERTIES_FILE);

        Boolean bTraceEnabled = (Boolean)daf.get("traceEnabled");

        // A null or false flag goes to the disable branch below.
        if ((bTraceEnabled != null) && (bTraceEnabled.booleanValue() == true))
        {
            for(int n = 0; n < m_aszBooleanProperties.length; n++)
            {
                // The two numeric fields default to 0 when absent; a present value is written back
                // unchanged, so only absence is normalized here and content is checked later.
                if (m_aszBooleanProperties[n].startsWith("LogFileSize") == true)
                {
                    if (daf.contains("properties", m_aszBooleanProperties[n]) != true)
                    {
                        daf.set("properties", m_aszBooleanProperties[n], "0");
                    }
                    else
                    {
                        String szValue = (String)daf.get("properties", m_aszBooleanProperties[n]);
                        daf.set("properties", m_aszBooleanProperties[n], szValue);
                    }
                }
                else if (m_aszBooleanProperties[n].startsWith("LogFiles") == true)
                {
                    if (daf.contains("properties", m_aszBooleanProperties[n]) != true)
                    {
                        daf.set("properties", m_aszBooleanProperties[n], "0");
                    }
                    else
                    {
                        String szValue = (String)daf.get("properties", m_aszBooleanProperties[n]);
                        daf.set("properties", m_aszBooleanProperties[n], szValue);
                    }
                }
                else
                {
                    // Checkbox fields: the browser value on becomes true, any other present value
                    // becomes false, and an absent key, which is how an unchecked box arrives,
                    // also becomes false.
                    if (daf.contains("properties", m_aszBooleanProperties[n]) != true)
                    {
                        daf.set("properties", m_aszBooleanProperties[n], "false");
                    }
                    else
                    {
                        String szValue = (String)daf.get("properties", m_aszBooleanProperties[n]);

                        if (szValue.equalsIgnoreCase("on") == true)
                        {
                            daf.set("properties", m_aszBooleanProperties[n], "true");
                        }
                        else
                        {
                            daf.set("properties", m_aszBooleanProperties[n], "false");
                        }
                    }
                }
            }

            try
            {
                // Form values are merged into the shared properties only after validation, so
                // invalid numbers never reach the running logger or the saved file.
                boolean bValid = true;

                Properties props = (Properties)daf.get("properties");
                // Each check adds its own error and keeps going, so all invalid fields are
                // reported at once. isNumeric looks only at the first token: 100 and 100 MB pass,
                // while abc, an empty string and 99999999999 (beyond int range) fail.
                Validatable logFileSize = new Validatable((String)props.get("LogFileSize"));
                if(!logFileSize.isNumeric()){
                    bValid = false;
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("system.server.trace.error.logfilesize"));
                }
                Validatable numberOfLogFiles = new Validatable((String)props.get("LogFiles"));
                if(!numberOfLogFiles.isNumeric()){
                    bValid = false;
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("system.server.trace.error.logfiles"));
                }
                Validatable contextWidth = new Validatable((String)props.get("ContextWidth"));
                if(!contextWidth.isNumeric()){
                    bValid = false;
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("system.server.trace.error.context.width"));
                }

                if (!bValid)
                {
                    return mapping.getInputForward();
                }

                // putAll only adds and overwrites, so keys missing from the form keep their
                // previous shared values.
                m_propertiesTrace.putAll((Map)daf.get("properties"));

                // Logging is stopped before it is started again so the logger picks up the merged
                // settings.
                Trace.stopLogging();
                Trace.startLogging(m_propertiesTrace);

                // The save comes after the restart, so if writing fails the new settings are
                // already active and only the saving error is shown.
                if (bSave)
                {
                    FileOutputStream fosProperties = null;
                    try
                    {
                        fosProperties = new FileOutputStream(fileProperties);
                        m_propertiesTrace.store(fosProperties, "");
                    }
                    finally
                    {
                        if (fosProperties != null)
                        {
                            try
                            {
                                fosProperties.close();
                            }
                            catch (Exception e)
                            {
                                //ignore
                            }
                        }
                    }
                }
            }
            catch (IOException ioe)
            {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("system.server.trace.error.saving"));
            }

            return mapping.getInputForward();
        }
        else
        {
            Trace.stopLogging();

            // A new empty object replaces the shared one; the next init reloads from the file,
            // which a SAVE has just deleted.
            m_propertiesTrace = new Properties();

            if (bSave)
            {
                fileProperties.delete();
            }
            return mapping.getInputForward();
        }
	}

	private boolean bIsTraceEnabled(Properties properties)
	{
        // Tracing counts as enabled only with at least one output and at least one level:
        // LogToFile=true with LogError=true gives true, while LogToConsole=true alone gives false.
        boolean bLogToConsole = (new Boolean(properties.getProperty("LogToConsole", "false").trim())).booleanValue();
        boolean bLogToFile = (new Boolean(properties.getProperty("LogToFile", "false").trim())).booleanValue();
        boolean bAppendLogFile = (new Boolean(properties.getProperty("AppendLogFile", "true").trim())).booleanValue();
        boolean bLogInfo = (new Boolean(properties.getProperty("LogInfo", "false").trim())).booleanValue();
        boolean bLogFine = (new Boolean(properties.getProperty("LogFine", "false").trim())).booleanValue();
        boolean bLogError = (new Boolean(properties.getProperty("LogError", "false").trim())).booleanValue();

        if (((bLogToConsole == true) || (bLogToFile == true))
            && ((bLogInfo == true) || (bLogError == true) || (bLogFine == true)))
        {
            return true;
        }

        return false;
	}
    private class Validatable{
        private String val;
        Validatable(String val){
            this.val = val;
        }
        /**
         * hasNextInt tests whether the first whitespace-separated token parses as an int, without
         * consuming it.
         */
        public boolean isNumeric(){
            Scanner scanner = new Scanner(val);
            if(!scanner.hasNextInt()){
                return false;
            }
            return true;
        }
    }
}
