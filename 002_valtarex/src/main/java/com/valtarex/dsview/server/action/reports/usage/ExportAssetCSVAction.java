/*
 * Serves a Struts request by streaming one of five asset reports to the browser as a UTF-8 CSV
 * download. execute reads the Type parameter and hands the response writer to the matching export
 * method. Each export method first writes a quoted header row through exportHeaders, then queries
 * units, tallies counts in maps, and writes one row per group. The unit queries share the
 * statically injected TransactionManager, and the appliance version report also schedules a
 * version-reading task and polls it until it completes. When a report returns false, execute
 * appends a localized error line, and it always closes the writer before returning.
 */
package com.valtarex.dsview.server.action.reports.usage;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.service.sched.TaskObjectStatus;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.task.ShowVersionTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.xmlhttp.reports.asset.TargetDevices;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>ExportAssetCSVAction</strong> that impliments exporting the data.
 * 
 */
public class ExportAssetCSVAction extends Action
{
	/**
	 * Static, so every action instance and the static export methods share one injected
	 * TransactionManager; only the unit lookups in the model-type, target-device and unit reports
	 * pass it.
	 */
	@Inject
	protected static TransactionManager tranz;
	public ExportAssetCSVAction()
	{
	}


	/**
	 * Dispatches on the exact, case-sensitive Type value: for example, Type=reports.asset.Units
	 * runs exportUnits. Returning null tells Struts not to forward anywhere, because the CSV has
	 * already been written to the response.
	 */
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
		throws IOException
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		Locale locale = DSViewI18n.getLocale();

		// Both headers are set before the output stream is obtained and written to, because
		// headers cannot change once the body is committed; the charset matches the writer's
		// encoding below.
		response.setContentType("text/csv; charset=utf-8");
		response.setHeader("Content-Disposition", "attachment;filename=\"usage.csv\"");

		// Retrieve the servlet output stream
		OutputStream cos = response.getOutputStream();
		// PrintWriter does not throw IOException on writes, so write failures are seen only
		// through checkError, as exportHeaders does.
		PrintWriter pwOutput = new PrintWriter(new OutputStreamWriter(cos, "utf-8"));

		// The value must match one of the five report keys below; any other value falls through to
		// the unknown-type branch.
		String szType = request.getParameter("Type");

		boolean bResult;
		if (szType.equals("reports.asset.ApplianceModelTypes"))
		{
			bResult = exportApplianceModelTypes(pwOutput, rb);
		}
		else if (szType.equals("reports.asset.TargetDevices"))
		{
			bResult = exportTargetDevices(pwOutput, rb);
		}
		else if (szType.equals("reports.asset.Units"))
		{
			bResult = exportUnits(pwOutput, rb);
		}
		else if (szType.equals("reports.asset.PortTypes"))
		{
			bResult = exportPortTypes(pwOutput, rb);
		}
		else if (szType.equals("reports.asset.ApplianceVersions"))
		{
			bResult = exportApplianceVersions(pwOutput, rb);
		}
		else // unknown type
		{
			// An unknown type writes no header, so the download holds only the error line below.
			bResult = false;
		}

		// The error line is appended after whatever the report already wrote, so a failed report
		// can still contain a header and some rows before it.
		if (bResult == false)
		{
			pwOutput.println(rb.getString("errors.usage.export.logEntries"));
		}
		
		// Closing flushes the buffered UTF-8 writer and closes the servlet output stream; nothing
		// reaches the client reliably before this point except what was flushed explicitly.
		pwOutput.close();
		
		return null;
	}

	/**
	 * Chooses the localized column labels for the report key and writes them as one quoted,
	 * comma-separated line; two labels A and B produce "A","B". Returns false without writing a
	 * header when the key is unknown, and also when the writer reports an error after flushing.
	 */
	private static boolean exportHeaders(String szType, PrintWriter pwOutput, ResourceBundle rb)
	{
		boolean bRetVal = true;
		// Each known branch replaces this null; the unknown branch returns before the array is
		// used.
		String szColumnHeaders[] = null;
		
		if (szType.equals("reports.asset.ApplianceModelTypes"))
		{
			// Column headers for Appliance Models Asset Report
			szColumnHeaders = new String[] {
					rb.getString("reports.asset.main.appliancemodels.page.namelabel"),
					rb.getString("reports.asset.main.appliancemodels.page.valuelabel")
				};
		}
		else if (szType.equals("reports.asset.TargetDevices"))
		{
			// Column headers for Target Devices Asset Report
			szColumnHeaders = new String[] {
					rb.getString("reports.asset.main.targetdevices.page.namelabel"),
					rb.getString("reports.asset.main.targetdevices.page.valuelabel")
				};
		}
		else if (szType.equals("reports.asset.Units"))
		{
			// Column headers for Units Asset Report
			szColumnHeaders = new String[] {
					rb.getString("reports.asset.main.units.page.namelabel"),
					rb.getString("reports.asset.main.units.page.valuelabel")
				};
		}
		else if (szType.equals("reports.asset.PortTypes"))
		{
			// Column headers for Port Types Asset Report
			szColumnHeaders = new String[] {
					rb.getString("reports.asset.main.porttypes.page.namelabel"),
					rb.getString("reports.asset.main.porttypes.page.valuelabel")
				};
		}
		else if (szType.equals("reports.asset.ApplianceVersions"))
		{
			// Column headers for Appliance Versions Asset Report
			szColumnHeaders = new String[] {
					rb.getString("reports.asset.main.appliancemodels.page.namelabel"),
					rb.getString("reports.asset.main.applianceversions.page.namelabel"),
					rb.getString("reports.asset.main.applianceversions.page.valuelabel")
				};
		}
		else // unknown type
		{
			// The unknown-type error line is written here, then false is returned.
			pwOutput.println(rb.getString("errors.usage.export.logEntries"));
			return false;
		}

		if(bRetVal)
		{
			// Each label is wrapped in double quotes, with no escaping of quotes inside the label.
			for (int i=0; i<szColumnHeaders.length; i++)
			{
				pwOutput.print('"');
				pwOutput.print(szColumnHeaders[i]);
				pwOutput.print('"');
				// A comma goes only between cells, so there is no trailing comma: three labels
				// yield two commas.
				if(i < (szColumnHeaders.length-1))
					pwOutput.print(',');
			}
			pwOutput.println();
			
			// Flushing pushes the header to the response now, so checkError reflects whether the
			// client stream has actually accepted the bytes.
			pwOutput.flush();
	
			if (pwOutput.checkError())
			{
				// This second write can itself fail silently; the false return is what tells the
				// caller to stop.
				pwOutput.println(rb.getString("errors.usage.export.logEntries"));
				bRetVal = false;
			}
		}
		
		return bRetVal;
	}
	
	/**
	 * Creates output for the AppliananceModelTypes report.
	 * 
	 * @param pwOutput PrintWriter to send output to.
	 * @param rb resource bundle with the localized text.
	 * @return <strong>true</strong> if successful, <strong>false</strong> if
	 * 	not (query or output error).
	 * 
	 */
	public static boolean exportApplianceModelTypes(PrintWriter pwOutput, ResourceBundle rb)
	{
		// Counts units of category 1 or 3 by trimmed, case-folded display type, leaves out
		// appliances whose display type is in the PM/PDU model list, and writes one
		// display-name,count row per group.
		Trace.logInfo("ExportAssetCSVAction::exportApplianceModelTypes", "Entry.");
		
		// Keys into the small per-group maps: each group map holds the first-seen display spelling
		// and a Long count.
		final String DISPLAY_NAME_KEY = "displayName";
		final String COUNT_KEY = "count";
		
		// A header failure stops the report before any database query is made.
		if (!exportHeaders("reports.asset.ApplianceModelTypes", pwOutput, rb))
		{
			return false;
		}
		
		try
		{
			Locale locale = DSViewI18n.getLocale();
			
			// Find all units
			Trace.logInfo("ExportAssetCSVAction::exportApplianceModelTypes", "Get list of all units");
			// Loads every unit; a SQLException from here or from isCategory ends in the catch
			// below.
			List listUnits = Unit.findAll(tranz);
			
			// Keyed by the lower-cased, trimmed display type, so "Switch " and "switch" fall into
			// one group.
			Map nameMap = new HashMap();
			
			// Process each of the units
			Trace.logInfo("ExportAssetCSVAction::exportApplianceModelTypes", "Processing each of the units");
			
			// Each localized model name is trimmed and lower-cased the same way as the unit's
			// display type, so the contains check below compares like with like.
			ArrayList<String> arrPMPDUList = new ArrayList<String>();
			
			// insert the PM PDU Model List
			arrPMPDUList.add(rb.getString("unit.displayType.121").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.122").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.123").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.124").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.125").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.126").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.127").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.129").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.130").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.131").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.132").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.133").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.134").trim().toLowerCase());
	
			Iterator iter = listUnits.iterator();
			while (iter.hasNext())
			{
				Unit unit = (Unit) iter.next();
				// Only categories 1 and 3 are counted; other units are ignored entirely.
				if (unit.isCategory(tranz, 1) || unit.isCategory(tranz, 3))
				{
					String szDisplayName = unit.getDisplayType();
					// A unit with no display type is grouped under the empty name.
					if (szDisplayName == null)
					{
						szDisplayName = "";
					}
					szDisplayName = szDisplayName.trim();
					String szLcDisplayName = szDisplayName.toLowerCase();
	
					// Skip appliances in PM/PDU list
					if (unit.isAppliance() && arrPMPDUList.contains(szLcDisplayName))
					{
						continue;
					}
										
					// Worked example: display types "A", "a " and "B" give {a: (A, 2), b: (B, 1)};
					// the first spelling seen is the one written out.
					Map propMap = (Map) nameMap.get(szLcDisplayName);
					if (propMap != null)
					{
						// Long is immutable, so the count is replaced with a new Long one higher.
						propMap.put(COUNT_KEY, new Long(((Long) propMap.get(COUNT_KEY)).longValue() + 1));
					}
					else
					{
						propMap = new HashMap();
						propMap.put(DISPLAY_NAME_KEY, szDisplayName);
						propMap.put(COUNT_KEY, new Long(1));
						nameMap.put(szLcDisplayName, propMap);
					}
				}
			}
			 
			// HashMap iteration order is unspecified, so rows come out unsorted and may differ
			// between runs.
			Iterator entryIter = nameMap.entrySet().iterator();
			while (entryIter.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry) entryIter.next();
				Map propMap = (Map) mapEntry.getValue();

				// The display name is written unquoted, and an empty name yields an empty first
				// cell.
				pwOutput.print((String)propMap.get(DISPLAY_NAME_KEY));
				pwOutput.print(',');
				pwOutput.print(String.valueOf(((Long)propMap.get(COUNT_KEY)).longValue()));
				pwOutput.println();
			}
			
			return true;
		}
		catch (SQLException sqle)
		{
			// Log the SQL error and return.
			Trace.logError("ExportAssetCSVAction::exportApplianceModelTypes", "SQL ERROR " + sqle.getMessage());
			// The header has already been written, so the download ends with that header followed
			// by execute's error line.
			return false;
		}
		finally
		{
			// Runs on both the success and the SQL-error paths.
			Trace.logInfo("ExportAssetCSVAction::exportApplianceModelTypes", "Finished.");
		}
	}
	
	/**
	 * Creates output for the Asset->Targer Devices report.
	 * 
	 * @param pwOutput PrintWriter that we'll send data to.
	 * @param rb resource bundle for the text.
	 * @return <strong>true</strong> if successful, <strong>false</strong> if
	 * 	not (query or output error).
	 * 
	 */
	public static boolean exportTargetDevices(PrintWriter pwOutput, ResourceBundle rb)
	{
		// Counts category 2 units by trimmed, case-folded display type, drops the group keyed
		// "unmanaged" (any case), subtracts each group's unconnected target devices as reported by
		// TargetDevices, and writes name,count rows.
		Trace.logInfo("ExportAssetCSVAction::exportTargetDevices", "Entry.");
		
		final String DISPLAY_NAME_KEY = "displayName";
		final String COUNT_KEY = "count";
		
		if (!exportHeaders("reports.asset.TargetDevices", pwOutput, rb))
		{
			return false;
		}
		
		try
		{
			Trace.logInfo("ExportAssetCSVAction::exportTargetDevices", "Checking User");
			User user = User.getThreadUser();
			
			Trace.logInfo("ExportAssetCSVAction::exportTargetDevices", "User is authorized");
			
			Locale locale = DSViewI18n.getLocale();
			
			// Find all units
			Trace.logInfo("ExportAssetCSVAction::exportTargetDevices", "Get list of all units");
			List listUnits = Unit.findAll(tranz);
			
			Map nameMap = new HashMap();
			
			// Process each of the units
			Trace.logInfo("ExportAssetCSVAction::exportTargetDevices", "Processing each of the units");
			// Maps each unit type to a lower-cased display name; it is passed with a group key to
			// countUnconnectedTDByName.
			Map typeMap = new HashMap();
	
			Iterator iter = listUnits.iterator();
			while (iter.hasNext())
			{
				Unit unit = (Unit) iter.next();
				// Only category 2 units take part in both the type map and the counts.
				if (unit.isCategory(tranz, 2))
				{
					String szDisplayName = unit.getDisplayType();
					if (szDisplayName == null)
					{
						szDisplayName = "";
					}
					szDisplayName = szDisplayName.trim();
					String szLcDisplayName = szDisplayName.toLowerCase();
					String szTypeName = unit.getType();
					if (typeMap.containsKey(szTypeName) == false)
					{
						// Each type is kept with the lower-cased display name of its first unit, so
						// that its unconnected devices are subtracted once, from that name.
						typeMap.put(szTypeName, szLcDisplayName);
					}
					
					// Same grouping as the model report: the key is case-folded, and the first
					// spelling is kept for output.
					Map propMap = (Map)nameMap.get(szLcDisplayName);
					if (propMap != null)
					{
						propMap.put(COUNT_KEY, new Long(((Long)propMap.get(COUNT_KEY)).longValue() + 1));
					}
					else
					{
						propMap = new HashMap();
						propMap.put(DISPLAY_NAME_KEY, szDisplayName);
						propMap.put(COUNT_KEY, new Long(1));
						nameMap.put(szLcDisplayName, propMap);
					}
				}
			}
			
			boolean displayGenericNote = false;
			
			Iterator entryIter = nameMap.entrySet().iterator();
			while (entryIter.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry)entryIter.next();
				Map propMap = (Map)mapEntry.getValue();
				String key = (String) mapEntry.getKey();
				
				// take out Unmanaged
				if (key.equalsIgnoreCase("UnManaged"))
				{
					// Removing through the iterator avoids a ConcurrentModificationException; the
					// unmanaged group is dropped before any subtraction or output.
					entryIter.remove();
					continue;
				}		

				// Subtract unconnected target devices from the count.
				if(propMap != null && !propMap.isEmpty()) 
				{
					// Worked example: a group counted 5 with 2 unconnected devices is rewritten as
					// 3; the subtraction unboxes both values and the result is autoboxed back to a
					// Long.
					Long n = (Long)propMap.get(COUNT_KEY);
					int unconnect = TargetDevices.countUnconnectedTDByName(typeMap, key);
					Long connect = n - new Long(unconnect);
					propMap.put(COUNT_KEY, connect);
				}
				
				// The empty group name is swapped for localized text only at output time; its map
				// key stays empty.
				String szName = (String) propMap.get(DISPLAY_NAME_KEY);
				if (szName.length() <= 0)
				{
					// If an empty string, replace with localized version
					szName = rb.getString("reports.asset.main.units.data.empty");
				}
				
				// Write the data
				pwOutput.print(szName);
				pwOutput.print(',');
				pwOutput.print(String.valueOf(((Long)propMap.get(COUNT_KEY)).longValue()));
				pwOutput.println();
				displayGenericNote = true;
			}
			
			// Reached after every remaining group has been written.
			return true;
		}
		catch (SQLException sqle)
		{
			// Log the SQL error and return.
			Trace.logError("ExportAssetCSVAction::exportTargetDevices", "SQL ERROR " + sqle.getMessage());
			// As in the other reports, the header is already out and execute adds the error line.
			return false;
		}
		finally
		{
			Trace.logInfo("ExportAssetCSVAction::exportTargetDevices", "Finished");
		}
	}

	/**
	 * Creates output for the Asset->Units Asset report.
	 * 
	 * @param pwOutput PrintWriter to send text to.
	 * @param rb resource bundle with the text.
	 * @return <strong>true</strong> if successful, <strong>false</strong> if
	 * 	not (query or output error).
	 * 
	 */
	public static boolean exportUnits(PrintWriter pwOutput, ResourceBundle rb)
	{
		// Counts all units, not just some categories, by case-folded display type. PM/PDU
		// appliances are skipped, generic target devices go to their own map, and target device
		// counts in both maps have unconnected devices subtracted. Regular rows are written first,
		// then generic rows.
		Trace.logInfo("ExportAssetCSVAction:exportUnits", "Entry.");
		
		final String DISPLAY_NAME_KEY = "displayName";
		final String COUNT_KEY = "count";
		
		if (!exportHeaders("reports.asset.Units", pwOutput, rb))
		{
			return false;
		}
		
		try
		{
			Trace.logInfo("ExportAssetCSVAction:exportUnits", "Checking User");
			User user = User.getThreadUser();
			
			Trace.logInfo("ExportAssetCSVAction:exportUnits", "User is authorized");
			
			Locale locale = DSViewI18n.getLocale();
			
			// Find all units
			Trace.logInfo("ExportAssetCSVAction:exportUnits", "Get list of all units");
			List listUnits = Unit.findAll(tranz);
	
			// Holds each case-folded name of a non-generic target device once, in first-seen
			// order, so the subtraction below runs once per name.
			List listName = new ArrayList();
			// Filled for every unit, before the PM/PDU skip, so skipped appliances still
			// contribute their type.
			Map typeMap = new HashMap();
			// Generic target device groups are kept apart from nameMap, so one display name can
			// have a count in both maps.
			Map nameGenericTargets = new HashMap();
			// Counts for all other units that are not skipped, keyed by case-folded display type.
			Map nameMap = new HashMap();
			
			ArrayList<String> arrPMPDUList = new ArrayList<String>();
	
			// insert the PM PDU Model List
			arrPMPDUList.add(rb.getString("unit.displayType.121").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.122").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.123").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.124").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.125").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.126").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.127").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.129").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.130").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.131").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.132").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.133").trim().toLowerCase());
			arrPMPDUList.add(rb.getString("unit.displayType.134").trim().toLowerCase());
	
			// Process each of the units
			Trace.logInfo("ExportAssetCSVAction:exportUnits", "Processing each of the units");
	
			Iterator iter = listUnits.iterator();
			while (iter.hasNext())
			{
				Unit unit = (Unit) iter.next();
				String szDisplayName = unit.getDisplayType();
				if(szDisplayName == null)
					szDisplayName = "";
				szDisplayName = szDisplayName.trim();
				String szLcDisplayName = szDisplayName.toLowerCase();
				String szTypeName = unit.getType();
				// The type is recorded for every unit before the PM/PDU skip, with the name of its
				// first unit, so that its unconnected devices are subtracted once, from that name.
				if (typeMap.containsKey(szTypeName) == false)
				{
					typeMap.put(szTypeName, szLcDisplayName);
				}
				
				// Skip appliances in PM/PDU list
				if (unit.isAppliance() && arrPMPDUList.contains(szLcDisplayName))
				{
					// Logged for each skipped PM/PDU appliance.
					Trace.logInfo("ExportAssetCSVAction:exportUnits", "QWQ IS PMPDU");
					continue;
				}
	
				// Generic target devices are counted separately
				if (unit.isGenericTargetDevice())
				{
					// Generic devices are grouped exactly like regular units, but in their own
					// map.
					Map propMap = (Map) nameGenericTargets.get(szLcDisplayName);
					if (propMap != null)
					{
						propMap.put(COUNT_KEY, new Long(((Long) propMap.get(COUNT_KEY)).longValue() + 1));
					}
					else
					{
						propMap = new HashMap();
						propMap.put(DISPLAY_NAME_KEY, szDisplayName);
						propMap.put(COUNT_KEY,        new Long(1));
						nameGenericTargets.put(szLcDisplayName, propMap);
					}
				}
				else
				{
					Map propMap = (Map) nameMap.get(szLcDisplayName);
					if (propMap != null)
					{
						propMap.put(COUNT_KEY, new Long(((Long) propMap.get(COUNT_KEY)).longValue() + 1));
					}
					else
					{
						propMap = new HashMap();
						propMap.put(DISPLAY_NAME_KEY, szDisplayName);
						propMap.put(COUNT_KEY,        new Long(1));
						nameMap.put(szLcDisplayName, propMap);
					}
					// Only target devices are queued for subtraction; other regular units keep
					// their raw counts.
					if (unit.isTargetDevice())
					{
						if(!listName.contains(szLcDisplayName))
							listName.add(szLcDisplayName);
					}
				}
			}
	
			// Subtract unconnected target devices from the generic target counts
			Iterator iterator = nameGenericTargets.entrySet().iterator();
			// Adjusts the generic groups; the regular target device groups are adjusted separately
			// below, so a name found in both maps is reduced in each.
			while (iterator.hasNext())
			{

				Map.Entry entity = (Map.Entry)iterator.next();
				String key = (String) entity.getKey();
				// This removes the unmanaged generic entry, so the group is not written out.
				if (key.equalsIgnoreCase("UnManaged"))
				{
					iterator.remove();
					continue;
				}
				
				Map prop = (Map)entity.getValue();	
				if(prop != null && !prop.isEmpty())
				{
					Long n = (Long)prop.get(COUNT_KEY);
					int unconnect = TargetDevices.countUnconnectedTDByName(typeMap, key);
					// For example, 4 generic devices with 1 unconnected are written as 3.
					Long connect = n - new Long(unconnect);
					prop.put(COUNT_KEY, connect);
				}
			}
			
			for(int i = 0; i < listName.size(); i++)
			{
				// Each listed name was added alongside a nameMap entry, so the lookup finds that
				// group's map.
				Map tdMap = (Map)nameMap.get((String)(listName.get(i)));	
				if(tdMap != null && !tdMap.isEmpty())
				{
					Long n = (Long)tdMap.get(COUNT_KEY);
					int unconnect = TargetDevices.countUnconnectedTDByName(typeMap, listName.get(i));
					Long connect = n - new Long(unconnect);
					tdMap.put(COUNT_KEY, connect);
				}
			}
			
			//Write the regualr unit data first
			Iterator entryIter1 = nameMap.entrySet().iterator();
			// Regular groups are written in HashMap order, unquoted, with empty names left empty.
			while (entryIter1.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry)entryIter1.next();
				Map propMap = (Map)mapEntry.getValue();

				pwOutput.print((String)propMap.get(DISPLAY_NAME_KEY));
				pwOutput.print(',');
				pwOutput.print(String.valueOf(((Long)propMap.get(COUNT_KEY)).longValue()));
				pwOutput.println();
			}
			
			// Display user defined unmanaged units after that.
			boolean displayGenericNote = false;
			
			Iterator entryIter = nameGenericTargets.entrySet().iterator();
			while (entryIter.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry)entryIter.next();
				Map propMap = (Map)mapEntry.getValue();

				String szName;
				szName = (String) propMap.get(DISPLAY_NAME_KEY);
				// When a generic group shares its case-folded name with a regular group, its label
				// is built from the localized user-defined pattern, with the display name as the
				// only argument, so the two rows can be told apart.
				if (nameMap.containsKey(mapEntry.getKey()))
				{
					Object messageArguments[] = { szName }; 
					// The locale is set before applyPattern because MessageFormat creates any
					// number or date subformats in the pattern with the locale current at that
					// time.
					MessageFormat formatter = new MessageFormat(""); 
					formatter.setLocale(locale); 
					formatter.applyPattern(rb.getString("reports.asset.main.units.data.userdefined"));
					szName = formatter.format(messageArguments);
				}
				else if (szName.length() <= 0)
				{
					// If an empty string, replace with localized version
					szName = rb.getString("reports.asset.main.units.data.empty");
				}
				
				// Write the data
				pwOutput.print(szName);
				pwOutput.print(',');
				pwOutput.print(String.valueOf(((Long)propMap.get(COUNT_KEY)).longValue()));
				pwOutput.println();
				displayGenericNote = true;
			}
			
			// Both sections have been written by this point.
			return true;
		}
		catch (SQLException sqle)
		{
			// Log the SQL error and return.
			Trace.logError("ExportAssetCSVAction:exportUnits", "SQL ERROR " + sqle.getMessage());
			return false;
		}
		finally
		{
			Trace.logInfo("ExportAssetCSVAction:exportUnits", "Finished");
		}
	}

	/**
	 * Creates output for the Asset->Port Types report.
	 * 
	 * @param pwOutput PrintWriter to send output to.
	 * @param rb resource bundle with the text.
	 * @return <strong>true</strong> if successful, <strong>false</strong> if not (query
	 * 	or output error).
	 * 
	 */
	public static boolean exportPortTypes(PrintWriter pwOutput, ResourceBundle rb)
	{
		// Counts connections by type across every unit. For each unit it loads the connections on
		// which that unit is the target side, tallies them by connection type, and writes each
		// type's display text with its count.
		Trace.logInfo("ExportAssetCSVAction::exportPortTypes", "Entry.");

		if (!exportHeaders("reports.asset.PortTypes", pwOutput, rb))
		{
			return false;
		}
		
		try
		{
			Trace.logInfo("ExportAssetCSVAction::exportPortTypes", "Checking User");
			User user = User.getThreadUser();

			Trace.logInfo("ExportAssetCSVAction::exportPortTypes", "User is authorized");

			Locale locale = DSViewI18n.getLocale();

			// This lookup, like the connection query, is made without the shared
			// TransactionManager.
			List units = Unit.findAll();
			Trace.logInfo("Units:request", "Get list of units in domain");
			// Keys and values are autoboxed Integers: the connection type and its count.
			HashMap portTypes = new HashMap(20);
			
			Iterator itr = units.iterator();
			while (itr.hasNext()) 
			{
				Unit unit = (Unit) itr.next();
				// One query per unit, so the cost grows with the number of units.
				List l = UnitConnection.findAllByTargetSideUnitId(unit.getOid());
				Iterator iter = l.iterator();
				while(iter.hasNext()){
					UnitConnection unitConn = (UnitConnection)iter.next();
					int type = unitConn.getType();
					// Worked example: connections of types 3, 3 and 5 give {3: 2, 5: 1}.
					if(portTypes.containsKey(type)){
						int count = ((Integer)portTypes.get(type)).intValue() + 1;
						portTypes.put(type, count);
					} else {
						portTypes.put(type,1);
					}
				}
			}
			
			Iterator iter = portTypes.keySet().iterator();
			while(iter.hasNext()){
			    int key = ((Integer)iter.next()).intValue();
			    // TypeUtil turns the numeric type into the text written in the first column.
			    String szType = TypeUtil.getConnectionDisplayType(key, -1, false);
				Trace.logInfo("ExportAssetCSVAction::exportPortTypes", "Type=" + szType);
				// The int key is autoboxed to an equal Integer, so the lookup finds the stored
				// count.
				int nCount = ((Integer)portTypes.get(key)).intValue();
				Trace.logInfo("ExportAssetCSVAction::exportPortTypes", "Found " + nCount + "port type " + szType);

				pwOutput.print(szType);
				pwOutput.print(',');
				// print(int) writes the count as decimal text.
				pwOutput.print(nCount);
				pwOutput.println();
			}
			
			// There is no finally block here, so this is logged only on success.
			Trace.logInfo("ExportAssetCSVAction::exportPortTypes", "Finished");
			return true;
		}
		catch (SQLException sqle)
		{
			// Log the SQL error and return.
			Trace.logError("ExportAssetCSVAction::exportPortTypes", "SQL ERROR " + sqle.getMessage());
			return false;
		}
	}

	/**
	 * Creates output for the Appliance Versions report.
	 * 
	 * @param pwOutput PrintWriter to send text to.
	 * @param rb resource bundle with the text.
	 * @return <strong>true</strong> if successful, <strong>false</strong> if not.
	 * 
	 */
	public static boolean exportApplianceVersions(PrintWriter pwOutput, ResourceBundle rb)
	{
		// Builds a hidden ShowVersionTask over all appliances outside unit type 27, saves it as a
		// scheduled task, and polls for it up to 90 times, one second apart. Once it has run, the
		// method reads the per-unit results, deletes the task, tallies version counts per model,
		// and writes model,version,count rows.
		Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Entry.");

		if (!exportHeaders("reports.asset.ApplianceVersions", pwOutput, rb))
		{
			return false;
		}
		
		try
		{
			Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Checking User");
			User user = User.getThreadUser();

			// Get all units except those of unit type 27
			List units = Unit.findAll("NOT(m_nUnitType = ?)", new Object[] {
					Integer.valueOf(27) });

			// Collect the OIDs of the appliances
			List listUnitOids = new LinkedList();

			// Only appliances are collected; the non-appliance units returned by the query are
			// ignored.
			Iterator iter = units.iterator();
			while (iter.hasNext())
			{
				Unit unit = (Unit) iter.next();
				if (unit.isAppliance())
				{
					// The product family is read only for the console line below.
					String szProductFamily = unit.getNmm().getId("productFamily");

					System.out.println("UNIT NAME " + unit.getName() + " FAMILY IS " + szProductFamily);
					// OIDs are boxed as Long for the task's unit list.
					listUnitOids.add(new Long(unit.getOid()));
				}
			}

			ShowVersionTask taskShowVersion = new ShowVersionTask();

			// The task is used through its UnitProcessingTask type to set its unit list and group.
			UnitProcessingTask task = (UnitProcessingTask) taskShowVersion;
			String szTaskName = rb.getString("reports.asset.main.applianceversions.task.name");

			ScheduleInfo scheduleInfo = new ScheduleInfo();
			scheduleInfo.setType(0);
			// The task processes exactly the collected appliance OIDs.
			task.setUnitIdList(listUnitOids);
			task.setUnitGroup(0L);
			
			Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Creating task to read versions " + szTaskName);
			
			// Create scheduled task that can be polled
			ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
			// The task is bound to the server handling this request.
			st.setServerId(DSViewServer.getThisServer().getOid());
			st.setSchedule(scheduleInfo.createSchedule());
			st.setTask(task);
			// Hidden from task lists and not configurable, but controllable and removable, so it
			// can be deleted once its results are read.
			st.setVisible(false);
			st.setConfigurable(false);
			st.setControllable(true);
			st.setRemovable(true);
			st.setName(szTaskName);
			st.setMultiunitoperation(true);
			User u = User.getThreadUser();
			// -1 is recorded as the creator when no user is bound to the thread.
			st.setCreatorId( ( u != null ) ? u.getOid() : -1 );

			// The audit entry names the task and is written before the task is saved.
			AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(), new String[] { szTaskName });
			
			// The oid read next, after saving, is what each poll looks the task up by.
			st.save();
			
			// Save the oid for future use
			long lOid = st.getOid();

			Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Wait for task to complete");
			// Poll the task up to 90 times, one second apart
			for (int n = 0; n < 90; n++)
			{
				// The task is re-read from the database on each pass to pick up state written
				// while the task runs.
				ScheduledTask stNow = ScheduledTask.find("m_lOid = ?", new Object[] { new Long(lOid) });
				if (stNow != null)
				{
					// If last execution time is not null, task has completed
					Date dateLastExecuted = stNow.getLastExecutionTime();
					// A non-null last execution time is taken to mean that the task has run and
					// its results are available.
					if (dateLastExecuted != null)
					{
						// From here the results are tabulated, and the task is deleted only after
						// they have been fetched.
						Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Show versions task completed");
						
						// Retrieve results before deleting task
						TaskResults tr = stNow.getResults();
						
						// Delete the task
						stNow.delete();
						
						// Store version counts per model: Model -> (Version -> Count)
						HashMap mapResults = new HashMap();

						Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Walk results");
						
						// Each object result carries the unit oid, a status, and properties read
						// from that unit.
						Iterator resultIter = tr.getObjectResults().iterator();
						while (resultIter.hasNext())
						{
							TaskObjectStatus tos = (TaskObjectStatus) resultIter.next();
							Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Result for OID " + tos.getOid() + " is " + tos.getStatus());

							String szStatus = tos.getStatus();
							Properties prop = tos.getData();
							// The "Appliance" property holds the version text; when it is missing
							// or "---", the status text takes its place, so that unit's row shows
							// the reason instead of a version.
							String szAppVersion = prop.getProperty("Appliance");
							if (szAppVersion == null || szAppVersion.equalsIgnoreCase("---"))
							{
								Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "App Version null or empty");
								// If empty check the status for a reason
								szAppVersion = szStatus;
							}

							// Results whose unit no longer exists, or whose unit has no display
							// type, are logged and left out of the counts.
							Unit unit = Unit.find(tos.getOid());
							if (unit != null)
							{
								// Models are keyed by the exact display type, without trimming or
								// case folding, unlike the other reports.
								String szModel = unit.getDisplayType();
								if (szModel != null)
								{
									Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "VERSION: " + szAppVersion + "  MODEL: " + szModel + "  OID:" + tos.getOid());
									// Retrieve version table for the model
									Map mapModel = (Map) mapResults.get(szModel);
									// A new version table is created for the first result of each
									// model and stored back below.
									if (mapModel == null)
									{
										mapModel = new HashMap();
									}
									// Retrieve count for the version
									Long longCount = (Long) mapModel.get(szAppVersion);
									// Worked example: model M with versions 1.0, 1.0 and 2.0
									// yields {M: {1.0: 2, 2.0: 1}}, which is written as rows
									// "M,1.0,2" and "M,2.0,1".
									if (longCount == null)
									{
										longCount = new Long(1);
									}
									else
									{
										longCount = new Long(longCount.longValue() + 1);
									}
									// Store count, version table and results
									mapModel.put(szAppVersion, longCount);
									mapResults.put(szModel, mapModel);
								}
								else
								{
									Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Cannot find model for OID " + tos.getOid());
								}
							}
							else
							{
								Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Cannot find unit for OID " + tos.getOid());
							}
						}

						// Write the version counts per model
						Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Results tabulation done, create XML");

						// Models and versions are both written in HashMap order.
						Iterator modelIter = mapResults.keySet().iterator();
						while(modelIter.hasNext())
						{
							String szModel = (String) modelIter.next();
							Map mapModel = (Map) mapResults.get(szModel);

							// Each version goes on its own line, with the model name, version and
							// count.
							Iterator versionIter = mapModel.keySet().iterator();
							while(versionIter.hasNext())
							{
								String szVersion = (String) versionIter.next();
								Long longCount = (Long) mapModel.get(szVersion);
								pwOutput.print(szModel);
								pwOutput.print(',');
								pwOutput.print(szVersion);
								pwOutput.print(',');
								
								// print(Object) writes the Long through String.valueOf, giving its
								// decimal text.
								pwOutput.print(longCount);
								pwOutput.println();
							}
						}

						// Leaves the polling loop after the only pass that tabulates results.
						break;
					}
					else
					{
						Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Task not done yet, wait another second...");
						try
						{
							// Waits one second between polls, so the request can stay open for
							// about ninety seconds.
							Thread.sleep(1 * 1000);
						}
						catch(InterruptedException ie)
						{
						}
					}
				}
			}

			Trace.logInfo("ExportAssetCSVActions::exportApplianceVersions", "Finished");
			// Also reached when 90 polls pass without the task completing; in that case only the
			// header row has been written.
			return true;
		}
		catch (SQLException sqle)
		{
			// Log the SQL error and return.
			Trace.logError("ExportAssetCSVActions::exportApplianceVersions", "SQL ERROR " + sqle.getMessage());
			// The header is already written, and execute appends the error line.
			return false;
		}
	}
}
