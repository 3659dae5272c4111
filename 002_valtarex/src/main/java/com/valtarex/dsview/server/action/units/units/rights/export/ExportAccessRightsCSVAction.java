package com.valtarex.dsview.server.action.units.units.rights.export;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class ExportAccessRightsCSVAction extends Action
{
	/**
	 * UTF-8 byte order mark, written first so spreadsheet tools read the CSV as UTF-8; a
	 * PrintWriter writes it as three raw bytes only when the response charset is UTF-8.
	 */
	private static byte[] Bom = new byte[] {(byte) 0xef,(byte) 0xbb,(byte) 0xbf};

	@Override
	public ActionForward execute(
			ActionMapping mapping,
		    ActionForm form,
		    HttpServletRequest request,
		    HttpServletResponse response)
		throws IOException
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		HttpSession session = request.getSession(true);
		WizardActionForm waf = (WizardActionForm) session.getAttribute("exportUnitRights");
		List lUnitOids =  (List) waf.get("unitOids");
		int nUnitType  =  ((Integer) waf.get("unitType")).intValue();

		String szFileName = "unit_rights.csv";
		if (nUnitType == 1)
		{
			szFileName = "appliance_rights.csv";
		}
		else if (nUnitType == 2)
		{
			szFileName = "target_device_rights.csv";
		}
		else if (nUnitType == ExportAccessRightsWizard.UNIT_GROUP_TYPE)
		{
			szFileName = "unit_group_rights.csv";
		}
		else if (nUnitType == ExportAccessRightsWizard.ALL_UNIT_TYPE)
		{
			szFileName = "all_units_rights.csv";
		}

		response.setHeader("content-disposition", "attachment;filename=\"" + szFileName +"\"");
		response.setContentType("text/csv; charset=utf-8");
		PrintWriter pwOutput = response.getWriter();

		List listToExport = new ArrayList();
		try
		{
			// Unit types 1, 2 and ALL_UNIT_TYPE export Unit objects, and UNIT_GROUP_TYPE exports
			// UnitGroup objects; any other type exports an empty list with only the BOM written.
			if (nUnitType == 1 || nUnitType == 2 || nUnitType == ExportAccessRightsWizard.ALL_UNIT_TYPE)
			{
				List lAllUnits = Unit.findAll();
				for (Iterator it = lAllUnits.iterator(); it.hasNext();)
				{
					Unit unit = (Unit) it.next();
					// Only units whose oid the wizard stored in unitOids are kept, so the wizard
					// page must run before this action or waf is null.
					if (lUnitOids.contains(unit.getOid()))
					{
						listToExport.add(unit);
					}
				}
			}
			else if (nUnitType == ExportAccessRightsWizard.UNIT_GROUP_TYPE)
			{
				List lAllUnits = UnitGroup.findAll();
				for (Iterator it = lAllUnits.iterator(); it.hasNext();)
				{
					UnitGroup unitGroup = (UnitGroup) it.next();
					if (lUnitOids.contains(unitGroup.getOid()))
					{
						listToExport.add(unitGroup);
					}
				}
			}
		}
		catch(SQLException sqle)
		{
			// On a database failure the error text goes into the CSV body itself, and the writer
			// is left open.
			pwOutput.println(rb.getString("errors.unit.tools.export.unitRights"));
			return null;
		}

		exportCSV(pwOutput, listToExport, nUnitType);
		pwOutput.close();
		return null;
	}

	/**
	 * Writes the BOM, one quoted header row and one row per group-and-unit pair, and returns false
	 * only when the rights lookup fails, after the header is already written.
	 */
	public static boolean exportCSV(
			PrintWriter pwOutput,
			List listUnits,
			int nUnitType)
		throws IOException
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Pattern pattern = Pattern.compile("\"");

		pwOutput.print(new String(Bom, "UTF-8"));

		String szColHeaders = "";
		if (nUnitType == 1)
		{
			szColHeaders = rb.getString("units.tools.export.unit.rights.appliance.columns");
		}
		else if (nUnitType == 2)
		{
			szColHeaders = rb.getString("units.tools.export.unit.rights.device.columns");
		}
		else if (nUnitType == ExportAccessRightsWizard.UNIT_GROUP_TYPE)
		{
			szColHeaders = rb.getString("units.tools.export.unit.rights.unitgroup.columns");
		}
		else if (nUnitType == ExportAccessRightsWizard.ALL_UNIT_TYPE)
		{
			szColHeaders = rb.getString("units.tools.export.unit.rights.allunits.columns");
		}

		// Header columns come from a comma-separated resource string, so a header name can never
		// contain a comma; an empty or unknown type gives an empty header line.
		StringTokenizer st = new StringTokenizer(szColHeaders, ",");
        while (st.hasMoreTokens())
       	{
    		String szColumn = st.nextToken();
         	String szColumnHeader = szColumn;
    		pwOutput.print('"');
    		// Embedded double quotes are doubled to follow CSV quoting, so a"b is written as
    		// "a""b".
    		pwOutput.print(pattern.matcher(szColumnHeader).replaceAll("\"\""));
    		pwOutput.print('"');

    		if (st.hasMoreTokens())
            {
             	pwOutput.print(',');
            }
         }
         pwOutput.println();

		AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(User.getThreadUser().getActiveDomainId());
		Map mapRightsForUnits = null;
		try
		{
			// Every exported object must implement AuthorizationTarget, or the cast throws
			// ClassCastException.
			AuthorizationTarget[] aAuthTargets = new AuthorizationTarget[listUnits.size()];
			for (int nIndex=0; nIndex < listUnits.size(); nIndex++)
			{
				aAuthTargets[nIndex] = (AuthorizationTarget) listUnits.get(nIndex);
			}

			// The rights for all units are fetched in one call and then filtered per unit in
			// processRights.
			mapRightsForUnits = ai.getTargetRightsForRreport(aAuthTargets);
		}
		catch (ExceptionRequestFailed erf)
		{
			Trace.logError("ExportAccessRightsCSVAction", "Unable to retrieve unit rights", erf);
			return false;
		}

        for (Iterator iterListUnits = listUnits.iterator(); iterListUnits.hasNext(); )
        {
        	try
        	{
	        	// The branch must match the list the action built; a type outside these branches
	        	// never calls next(), so a non-empty list would loop without end.
	        	if (nUnitType == 1 || nUnitType == 2 || nUnitType == ExportAccessRightsWizard.ALL_UNIT_TYPE)
	        	{
	               	Unit unitToProcess = (Unit) iterListUnits.next();
	               	processRights(mapRightsForUnits, unitToProcess, pwOutput, nUnitType);
	        	}
	        	else if (nUnitType == ExportAccessRightsWizard.UNIT_GROUP_TYPE)
	        	{
	               	UnitGroup unitGroupToProcess = (UnitGroup) iterListUnits.next();
	               	processRights(mapRightsForUnits, unitGroupToProcess, pwOutput, nUnitType);
	        	}
			}
			catch(SQLException sqle)
			{
				Trace.logError("ExportAccessRightsCSVAction", "Unable to retrieve user/user group", sqle);
			}
        }

        return true;
	}

	/**
	 * Builds a string that starts with a NUL separator and puts one before the name and each value,
	 * so splitting it yields the name and then one value per right.
	 */
	private static String getAccessRightsColumns(
			Long lGroupOid,
			Rights rights,
			String szAllowed,
			String szNotAllowed,
			int nUnitType)
		throws SQLException
	{

		String szColumns = "";
		String szColSeparator = "\u0000";

		// get display name of authorization group
		String szAuthGroupName = szNotAllowed;
		User user = User.find(lGroupOid.longValue());
		if (user != null)
		{
			szAuthGroupName = user.getName();
		}
		else
		{
			UserGroup ug = UserGroup.find(lGroupOid.longValue());
			if (ug != null)
			{
				szAuthGroupName = ug.getDisplayName();
			}
		}
		szColumns = szColumns + szColSeparator + szAuthGroupName;

		String szRight = "";
		// The order of the hasRight checks sets the order of the value columns, and it must match
		// the column headers for the same unit type.
		if (nUnitType == 1)
		{
			// Appliance
			if (rights.hasRight(1))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(2))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(0))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(3))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(4))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;
		}
		else if (nUnitType == 2)
		{
			// Target device
			if (rights.hasRight(5))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(6))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(7))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(8))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;
		}
		else if (nUnitType == ExportAccessRightsWizard.UNIT_GROUP_TYPE)
		{
			// target server device
			if (rights.hasRight(5))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(6))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(7))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(8))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			// appliance
			if (rights.hasRight(1))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(2))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(0))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(3))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(4))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;
		}
		else if (nUnitType == ExportAccessRightsWizard.ALL_UNIT_TYPE)
		{
			// target server device
			if (rights.hasRight(5))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(6))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(7))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(8))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			// appliance
			if (rights.hasRight(1))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(2))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(0))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(3))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			if (rights.hasRight(4))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;

			// Right 9 is checked only for ALL_UNIT_TYPE, so this type has one more column than the
			// unit group type.
			if (rights.hasRight(9))
			{
				szRight = szAllowed;
			}
			else
			{
				szRight = szNotAllowed;
			}
			szColumns = szColumns + szColSeparator + szRight;
		}

		return szColumns;
    }

	/**
	 * Writes one CSV row for each group whose rights map holds an entry for this unit or unit
	 * group.
	 */
	private static void processRights(
			Map mapOfRights,
			Object unitOrUnitGroup,
			PrintWriter pwOutput,
			int nUnitType)
		throws SQLException
    {
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		String szAllowed = rb.getString("units.tools.export.unit.rights.column.allowed");
		String szNotAllowed = rb.getString("units.tools.export.unit.rights.column.notAllowed");
		Pattern pattern = Pattern.compile("\"");

		Unit unitToProcess = null;
		UnitGroup unitGroupToProcess = null;

		// Any object that is not a Unit is cast to UnitGroup, so other types throw
		// ClassCastException.
		if (unitOrUnitGroup instanceof Unit)
		{
			unitToProcess  = (Unit) unitOrUnitGroup;
		}
		else
		{
			unitGroupToProcess = (UnitGroup) unitOrUnitGroup;
		}

		for (Iterator iterRightsForUnits = mapOfRights.entrySet().iterator(); iterRightsForUnits.hasNext(); )
		{
			Map.Entry meRightsForUnits = (Map.Entry) iterRightsForUnits.next();
			Long lGroupOid = (Long) meRightsForUnits.getKey();
			Map mapUnitRights = (Map) meRightsForUnits.getValue();
			AuthorizationGroup ag = AuthorizerHelper.getAuthorizationGroup(lGroupOid);
			// Groups that AuthorizerHelper cannot resolve are skipped with no row.
			if (ag != null)
			{
				for (Iterator iterUnitRights = mapUnitRights.entrySet().iterator(); iterUnitRights.hasNext(); )
				{
					Map.Entry meUnitRights = (Map.Entry) iterUnitRights.next();
					long uOid;
					long meOid;
					String szName;
					if (unitToProcess != null)
					{
						uOid = unitToProcess.getOid();
						Unit unit = (Unit) meUnitRights.getKey();
						meOid = unit.getOid();
						szName = unit.getName();
					}
					else
					{
						uOid = unitGroupToProcess.getOid();
						UnitGroup ug = (UnitGroup) meUnitRights.getKey();
						meOid = ug.getOid();
						szName = ug.getName();
					}

					Rights rights = (Rights) meUnitRights.getValue();

					// Entries are matched by oid, not by object identity, so a matching object
					// loaded separately still counts.
					if (meOid == uOid)
					{
						pwOutput.print('"');
						pwOutput.print(pattern.matcher(szName).replaceAll("\"\""));
				 		pwOutput.print('"');
				 		pwOutput.print(',');

						// get the access rights columns
						String szColumns = getAccessRightsColumns(lGroupOid, rights, szAllowed, szNotAllowed, nUnitType);

				        // The columns are split on the NUL separator, so commas in a name stay in one
				        // cell and empty parts are kept.
				        String[] aColumns = szColumns.substring(1).split("\u0000", -1);
				        for (int nCol = 0; nCol < aColumns.length; nCol++)
				       	{
				    		String szColumn = aColumns[nCol];
				    		pwOutput.print('"');
				    		pwOutput.print(pattern.matcher(szColumn).replaceAll("\"\""));
				    		pwOutput.print('"');
				    		if (nCol < aColumns.length - 1)
				            {
				             	pwOutput.print(',');
				            }
				         }
				         pwOutput.println();
					}
				}
			}
		}
	}
}
