/*
 * Streams a CSV download of the unit properties chosen in the "exportUnits" session wizard form.
 * execute resolves the comma-separated unit oids. With topology on, each unit is wrapped with a
 * port and level and followed, depth first, by the units reachable through its connections, each
 * one level deeper. exportCSV writes a UTF-8 BOM, then a header row of localized column names from
 * adjustColumnNames, then one row per unit whose fields come from evaluating each property as an
 * EL expression. Headers and fields are both derived from the same comma-separated property list,
 * one per property, so they line up by position.
 */
package com.valtarex.dsview.server.action.units.units.export;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportUnitsCSVAction
    extends Action
{
    /**
     * A static injected transaction manager, used only by getColumnValueKey to look up plugin
     * column types.
     */
    @Inject
    protected static TransactionManager tranz;

    public ExportUnitsCSVAction()
    {
        // do nothing
    }

    public ActionForward execute(
        ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response
        ) throws IOException
    {

        ResourceBundle rb = DSViewI18n.getResourceBundle();

        /*
         * Set up context and grab oid list
         */
        HttpSession session = request.getSession(true);
        WizardActionForm wizardForm = (WizardActionForm) session.getAttribute("exportUnits");
        String szUnitOids = (String) wizardForm.get("unitOids");
        String szSelectedExportProperties = (String) wizardForm.get("exportproperties");
        rb.getString("units.view.column.name");
        // The "name" column is always first. With topology on, "port", "displayType" and "level"
        // follow, and then the user's selection. For example, selecting "ipAddress" with topology
        // gives "name,port,displayType,level,ipAddress".
        String szExportProperties = "name" + ",";
        boolean bExportTopology = ((Boolean) wizardForm.get("exportTopology")).booleanValue();
        if (bExportTopology)
        {
        	rb.getString("units.view.column.port");
        	rb.getString("units.view.column.displayType");
        	szExportProperties += "port" + "," +
            						"displayType" + "," + "level" + ",";
        }

        szExportProperties += szSelectedExportProperties;

        // The content type with its charset is set before getWriter is called, so the writer
        // encodes UTF-8; the disposition header makes the browser save the result as
        // unitproperties.csv.
        response.setContentType("text/csv; charset=utf-8");
        response.setHeader("content-disposition",
                           "attachment;filename=\"unitproperties.csv\"");

        PrintWriter pwOutput = response.getWriter();
        List alUnits = new ArrayList();

        try
        {
            /*
             * Go through oid list getting units and write them out.
             */
            StringTokenizer st = new StringTokenizer(szUnitOids, ",");
            while (st.hasMoreTokens())
            {
                String szUnitOid = st.nextToken();

                Unit unit = Unit.find(Long.parseLong(szUnitOid));
                if (bExportTopology)
                {
                	int nLevel = 0;
	                // Top-level units get an empty port, level 0 and the locale collator; the
	                // descendants added by getNodes get no collator.
	                TopologyCachingBeanWrapper cbw = new TopologyCachingBeanWrapper(unit, DSViewI18n.getCollator(), "", nLevel);
	                alUnits.add(cbw);

                    getNodes(unit, nLevel, alUnits);
                }
                else
                	alUnits.add(unit);
            }
        }
        catch(SQLException sqle)
        {
            // A lookup failure writes only the localized error text instead of CSV. Returning null
            // tells Struts the response is already complete.
            pwOutput.println(rb.getString("errors.units.tools.export.properties"));
            return null;
        }

        /*
         * Go through oid list and export properties in CSV format
         */
        exportCSV(pwOutput, alUnits, szExportProperties);

        pwOutput.close();

        return null;
    }

    /**
     * Appends, depth first, each unit found on the target side of a connection from the parent's
     * user side, in userPort order. Each is wrapped with its port label and a level one higher
     * than its parent's. For example, a root at level 0 with children on ports 1 and 2 emits child
     * 1 at level 1, then child 1's descendants at level 2, then child 2.
     */
    private void getNodes(Unit parent, int nLevel, List listOfUnits) throws SQLException
    {
    	nLevel++;

        // The parent is passed as the single query parameter; the entries come back as
        // CachingBeanWrapper objects exposing "targetSideUnit" and "userPortLabel".
        List ucList = ActionUtils.getList(UnitConnection.class,
                "m_lUserSideUnitId = ?",
                parent,    // parameter substituted into query
                "userPort",
                null,
                null);

        Iterator iter = ucList.iterator();
        while (iter.hasNext())
        {
            CachingBeanWrapper cbw = (CachingBeanWrapper) iter.next();
            Unit targetSideUnit = (Unit) cbw.get("targetSideUnit");

            // skip connections without a unit on the target side
            if (targetSideUnit == null)
            	continue;

            String szPortLabel = (String) cbw.get("userPortLabel");
            TopologyCachingBeanWrapper tcbw = new TopologyCachingBeanWrapper(targetSideUnit, null, szPortLabel, nLevel);
            listOfUnits.add(tcbw);

            // add any downstream units
            getNodes(targetSideUnit, nLevel, listOfUnits);
        }
    }

    /**
     * Export properties in CSV format
     *
     * @param pwOutput the PrintWriter to which the CSV formatted data should be written
     * @param listUnits list of units to export
     * @param szProperties comma-separated list of Unit properties to export
     */
    public static boolean exportCSV(PrintWriter pwOutput, List listUnits, String szProperties) throws IOException
    {

        ResourceBundle rb = DSViewI18n.getResourceBundle();

        // adjustColumnNames emits one header for each property token, keeping headers and data
        // columns aligned.
        String szDisplayColumnHeaders = adjustColumnNames(szProperties);
        // Quotes inside a field are doubled for CSV; for example, 19" Rack is written as "19""
        // Rack" including the surrounding quotes.
        Pattern p = Pattern.compile("\""); // convert a single double quote " to two double quotes ""
        // Begin with a BOM. If the file is opened by Excel, it will assume that the file
        // is UTF-8.
        pwOutput.print(new String(Bom, "UTF-8"));
        StringTokenizer st = new StringTokenizer(szDisplayColumnHeaders, ",");
        while (st.hasMoreTokens())
        {
            String szColumn = st.nextToken();
            String szColumnHeader = DSViewI18n.getStringOrKey(rb, szColumn);
            pwOutput.print('"');
            pwOutput.print(p.matcher(szColumnHeader).replaceAll("\"\""));
            pwOutput.print('"');
            if (st.hasMoreTokens())
                pwOutput.print(',');
        }
        pwOutput.println();


        /*
         * Go through unit list and export properties in CSV format
         */
        Iterator iter = listUnits.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();

            // Create a CachingBeanWrapper for the object
            CachingBeanWrapper cbw = null;
            // Plain units are wrapped here; topology wrappers and other CachingBeanWrappers are
            // used as they are, and any other object is skipped without writing a row.
            if (obj instanceof Unit)
            {
                Unit unit = (Unit)obj;
                cbw = new CachingBeanWrapper(unit, null);
            }
            else if (obj instanceof TopologyCachingBeanWrapper)
                cbw = (TopologyCachingBeanWrapper)obj;
            else if (obj instanceof CachingBeanWrapper)
            	cbw = (CachingBeanWrapper)obj;

            if (cbw == null)
            	continue;

            StringTokenizer st1 = new StringTokenizer(szProperties, ",");
            while (st1.hasMoreTokens())
            {
                String szProperty = st1.nextToken();

                // Grab one piece of info and print it out
                Object oValue = null;
                // Only tokens that are dotted Java identifiers are placed into an EL expression.
                // Any other token, or a null result, leaves an empty field between the commas, so
                // the columns stay aligned.
                if (isPropertyName(szProperty))
                {
                    oValue = ELEvaluator.evaluate("${" + szProperty + "}",
                        cbw);
                }
                if (oValue != null)
                {
                    String szValue = oValue + "";
                    pwOutput.print('"');
                    pwOutput.print(p.matcher(szValue).replaceAll("\"\""));
                    pwOutput.print('"');
                }

                if (st1.hasMoreTokens())
                    pwOutput.print(',');
            }
            pwOutput.println();
        }
        return true;
    }

    // a property name is one or more dot-separated identifiers
    private static boolean isPropertyName(String szProperty)
    {
        // A limit of -1 keeps trailing empty parts, so "a.", ".a" and "" are all rejected, while
        // "unit.name" passes.
        String[] parts = szProperty.split("\\.", -1);
        for (int i = 0; i < parts.length; i++)
        {
            String szPart = parts[i];
            if (szPart.length() == 0 || !Character.isJavaIdentifierStart(szPart.charAt(0)))
                return false;
            for (int j = 1; j < szPart.length(); j++)
            {
                if (!Character.isJavaIdentifierPart(szPart.charAt(j)))
                    return false;
            }
        }
        return true;
    }

    // resolve column names starting with PLUGIN to their label keys and prefix the others with "units.view.column."
    private static String adjustColumnNames(String szColumnNames)
    {
    	String szAdjustColumns = "";
    	List nc = new ArrayList();

    	String szPrefix = "units.view.column.";
        StringTokenizer st = new StringTokenizer(szColumnNames, ",");
        while (st.hasMoreTokens())
        {
        	// For example, "name,PLUGIN7" becomes "units.view.column.name" followed by the label
        	// key for plugin type 7, or "PLUGIN7" itself if no key is found.
        	String szColumnName = st.nextToken();
        	// Plugin columns resolve to a label key, or keep their own name when no key is
        	// found, so the header keeps one entry per data column.
        	if (szColumnName.startsWith("PLUGIN"))
        	{
        		String szKey = getColumnValueKey(szColumnName);
        		szColumnName = (szKey != null) ? szKey : szColumnName;
        	}
        	else
        		szColumnName = szPrefix + szColumnName;

        	if (szColumnName != null)
        		nc.add(szColumnName);
        }

    	// Rejoins the adjusted names with commas and no trailing separator.
    	Iterator iter = nc.iterator();
        while (iter.hasNext())
        {
        	// the first column gets no leading comma
        	if (szAdjustColumns.length() == 0)
        		szAdjustColumns = (String)iter.next();
        	else
        		szAdjustColumns += "," +  (String)iter.next();
        }

    	return szAdjustColumns;
    }

    /**
     * Parses the number after the "PLUGIN" prefix and maps it to its customized-column type value.
     * It then finds the owning NMM and returns that element's label key. A non-numeric suffix, a
     * database or NMM error, or missing element data yields null.
     */
    private static String getColumnValueKey(String szColumnName)
    {
        String szColumnTypeLabel = null;
        try
        {
            String szTypeOrg = szColumnName.substring("PLUGIN".length());
            int nType = Integer.parseInt(szTypeOrg);
            String szType = TypeMapping.getTypeExtValue(tranz, TypeMapping.CUSTOMIZED_COLUMN_TYPE, nType);
            Nmm ownerNmm = TypeUtil.getAOwnerNmm(tranz, 11, nType);
            ElementData data = NmmElementHelper.getElementData(ownerNmm, "avctUnitCustomizedColumn", szType);

            if (data != null)
                szColumnTypeLabel  = data.getLabelKey();
        }
        catch (NumberFormatException nfe)
        {
            // return null
        }
        catch(SQLException sqle)
        {
            Trace.logError("UnitViewAction", "getColumnValueKey error " + sqle.getMessage());
        }
        catch(NmmOperationException noe)
        {
            Trace.logError("UnitViewAction", "getColumnValueKey error " + noe.getMessage());
        }

        return szColumnTypeLabel;
    }

    /**
     * The three-byte UTF-8 byte order mark, printed before the header row.
     */
    private static byte[] Bom ={(byte)0xef,(byte)0xbb,(byte)0xbf};

    /**
     * Adds a port label and a nesting level to a unit wrapper. The keys "port" and "level", in any
     * letter case, are answered from these fields before falling back to the wrapped bean. As a
     * non-static inner class, it is created from an ExportUnitsCSVAction instance, as execute and
     * getNodes do.
     */
    public class TopologyCachingBeanWrapper extends CachingBeanWrapper
    {
        private String m_szPort;
        private int m_nLevel = 0;

        TopologyCachingBeanWrapper(Object bean, Collator collator, String szPort, int nLevel)
        {
            super(bean, collator);
            this.m_szPort = szPort;
            this.m_nLevel = nLevel;
        }
        public String getPort()
        {
            return this.m_szPort;
        }
        public int getLevel()
        {
            return this.m_nLevel;
        }
        @Override
        public Object get(Object key)
        {
            if (key instanceof String)
            {
                String szKey = (String)key;
                if (szKey.equalsIgnoreCase("port"))
                    return this.getPort();
                if (szKey.equalsIgnoreCase("level"))
                    return new Integer(this.getLevel());
            }
            return super.get(key);
        }
    }
}
