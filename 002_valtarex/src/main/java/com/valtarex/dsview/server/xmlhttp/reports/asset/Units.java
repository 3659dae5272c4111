package com.valtarex.dsview.server.xmlhttp.reports.asset;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * <code>Units</code>
 */
public class Units
{

	/**
	 * The static field is filled by Guice injection and must be set before request looks up units
	 * with it.
	 */
	@Inject
	protected static TransactionManager tranz;

	/**
	 *	Generates and returns an XML document with Units data.
	 *
	 * @param 	eParams		XML parameters from client, not currently used.
	 * @return 	Element		XML response data.
	 * @throws IOException, CredentialException
	 */
	public static Element request( Element eParams ) throws CredentialException, IOException
	{
		Trace.logInfo( "Units:request", "Entry." );
		final String DISPLAY_NAME_KEY= "displayName";
		final String COUNT_KEY= "count";
		try
		{
			Trace.logInfo( "Units:request", "Checking User" );
			User user = User.getThreadUser();
			// Right 11 is required; without a thread user or the right the call ends in a
			// CredentialException.
			if( user== null || ! user.getDomainRights().hasRight(11))
			{
				throw new CredentialException();			
			}

			Trace.logInfo( "Units:request", "User is authorized" );
			ResourceBundle rb= DSViewI18n.getResourceBundle();
			Locale locale= DSViewI18n.getLocale();
			
			Trace.logInfo( "Units:request", "Create blank XML document" );
			Document doc= XmlHelper.createDocument("root");
			Element elementItems= XmlHelper.createChildElement(doc.getDocumentElement(),"items");

			XmlHelper.createChildValue(elementItems,"title",rb.getString("reports.asset.main.units.page.title"));
			XmlHelper.createChildValue(elementItems,"namelabel",rb.getString("reports.asset.main.units.page.namelabel"));
			XmlHelper.createChildValue(elementItems,"valuelabel",rb.getString("reports.asset.main.units.page.valuelabel"));
			XmlHelper.createChildValue(elementItems,"showtotals","true");
	
			Trace.logInfo( "Units:request", "Get list of all units" );
			// get a list of all units
			List listUnits= Unit.findAllByDomainId(tranz, User.getThreadUser().getActiveDomainId());

			// Use separate maps for native and generic target devices
			Map nameGenericTargets= new HashMap(); // display name  => {<DISPLAY_NAME_KEY,Display Name>,<COUNT_KEY,Long>}
			Map nameMap= new HashMap(); // display name  => {<DISPLAY_NAME_KEY,Display Name>,<COUNT_KEY,Long>}
			ArrayList<String> arrPMPDUList = new ArrayList<String>();
			
			//create a list of product names of all PM PDU models.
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
			
			Trace.logInfo( "Units:request", "Processing each of the units" );
			
			List listName = new ArrayList();

			//  Process each unit and build name => count map.
			//  Also build type => name map to be used later during filtering of unconnected TD's
			Map typeMap= new HashMap();
			Iterator iter= listUnits.iterator();
			while(iter.hasNext())
			{
				Unit unit= (Unit)iter.next();
				String szDisplayName= unit.getDisplayType();
				if( szDisplayName== null )
				{
					szDisplayName= "";
				}
				szDisplayName= szDisplayName.trim();
				String szLcDisplayName= szDisplayName.toLowerCase(); // use lower case to avoid case discrepancies
				String szTypeName = unit.getType();
				// Add the type and the name it is counted under to the map, so that each type's
				// unconnected devices are subtracted once, from the name of its first unit
				if (typeMap.containsKey(szTypeName) == false) {
					typeMap.put(szTypeName, szLcDisplayName);
				}
				// Do not create entries for PM/PDU appliances
				if (unit.isAppliance() == true && arrPMPDUList.contains(szLcDisplayName) == true) {
					continue;
				}
				
				// Generic and native units go to separate maps, so the same name can appear once
				// in each with its own count.
				if( unit.isGenericTargetDevice() ) // map with generic target device types
				{
					Map propMap= (Map)nameGenericTargets.get(szLcDisplayName);
					if( propMap == null )
					{
						propMap= new HashMap();
						propMap.put(DISPLAY_NAME_KEY,szDisplayName);
						propMap.put(COUNT_KEY,new Long(1));
						nameGenericTargets.put(szLcDisplayName,propMap);					
					}
					else
					{
						propMap.put(COUNT_KEY,new Long(((Long)propMap.get(COUNT_KEY)).longValue()+1));											
					}
				}
				else // map with non-generic target device types 
				{
					Map propMap= (Map)nameMap.get(szLcDisplayName);
					if( propMap == null )
					{
						propMap= new HashMap();
						propMap.put(DISPLAY_NAME_KEY,szDisplayName);
						propMap.put(COUNT_KEY,new Long(1));
						nameMap.put(szLcDisplayName,propMap);					
					}
					else
					{
						propMap.put(COUNT_KEY,new Long(((Long)propMap.get(COUNT_KEY)).longValue()+1));											
					}
					// Also collect the names of the non-generic target devices,
					// used below to adjust their counts in nameMap.
					if (unit.isTargetDevice() && !listName.contains(szLcDisplayName))
					{
						listName.add(szLcDisplayName);
					}
				}
			}
			// Adjust counts for unconnected generic devices
			// For each name check if there are unconnected devices and adjust count by
			// subtracting unconnected devices
			
			Iterator iterator = nameGenericTargets.entrySet().iterator();
			while(iterator.hasNext()) {				
				Map.Entry entity = (Map.Entry)iterator.next();
				String key = (String)entity.getKey();
				// Do not include unmanaged devices in target devices
				if (key.equalsIgnoreCase("UnManaged")) {
					// This removes the unmanaged generic entry, so the group is not listed.
					iterator.remove();
					continue;
				}
				Map prop = (Map)entity.getValue();				
				if (prop != null && prop.isEmpty() == false) {
					// Adjust count for unconnected devices
					Long n = (Long)prop.get(COUNT_KEY);
					int unconnect = TargetDevices.countUnconnectedTDByName(typeMap, key);
					// Generic counts drop the unconnected devices of the types counted under the name, e.g. 4
					// minus 1 gives 3; the result can fall below zero.
					Long connect = n - new Long(unconnect);
					prop.put(COUNT_KEY,connect);
				}
			}
			//In some cases, some TDs does not have any connection.
			// We need to filter them out.
			// Consider ALL TDs for doing this and adjust the count value in NameMap
			for (int i=0;i<listName.size();i++){
				Map tdMap = (Map)nameMap.get(listName.get(i));
				if (tdMap != null && tdMap.isEmpty() == false) {
					Long n = (Long)tdMap.get(COUNT_KEY);
					int unconnect = TargetDevices.countUnconnectedTDByName(typeMap, listName.get(i));
					Long connect = n - new Long(unconnect);
					tdMap.put(COUNT_KEY,connect);
				}
			}			

			//	Put the collected process data in the output Document
			
			// Show all native devices first
			iter= nameMap.entrySet().iterator();
			while( iter.hasNext())
			{
				Map.Entry mapEntry= (Map.Entry)iter.next();
				Map propMap= (Map)mapEntry.getValue();
				Element elementItem= XmlHelper.createChildElement(elementItems, "item");
				XmlHelper.createChildValue(elementItem,"name",(String)propMap.get(DISPLAY_NAME_KEY));
				XmlHelper.createChildValue(elementItem,"value",String.valueOf(((Long)propMap.get(COUNT_KEY)).longValue()));
			}

			// Show a note only if Generic Targets are present.
			boolean displayGenericNote= false;

			// Show all Generic devices next
			iter= nameGenericTargets.entrySet().iterator();
			while( iter.hasNext())
			{
				Map.Entry mapEntry= (Map.Entry)iter.next();
				Map propMap= (Map)mapEntry.getValue();
				String szName= (String)propMap.get(DISPLAY_NAME_KEY);

				// if a native unit of the same name is also listed
				if( nameMap.containsKey(mapEntry.getKey()) )
				{
					Object[] messageArguments= new Object[1];
					messageArguments[0]= szName;
					// The pattern is applied after setLocale so that any number or date arguments
					// are formatted for the user's locale.
					MessageFormat formatter= new MessageFormat("");
					formatter.setLocale(locale);
					formatter.applyPattern(rb.getString("reports.asset.main.units.data.userdefined"));
					szName= formatter.format(messageArguments);
				}
				else
				{
					if(szName.length()<= 0)
						szName= rb.getString("reports.asset.main.units.data.empty");
				}
				
				Element elementItem= XmlHelper.createChildElement(elementItems, "item");
				XmlHelper.createChildValue(elementItem,"name", szName);
				XmlHelper.createChildValue(elementItem,"value",String.valueOf(((Long)propMap.get(COUNT_KEY)).longValue()));

				// The note depends on generic rows alone, so a report with only native devices
				// gets no note.
				displayGenericNote= true; // not just native devices!
			}
			
			// Show a note if one or more generic devices found.
			if( displayGenericNote )
			{
				XmlHelper.createChildValue(elementItems,"genericNote", rb.getString("reports.asset.units.note"));
			}

			Trace.logInfo( "Units:request", "Returning XML Document with unit types" );
			return doc.getDocumentElement();
		}
		catch( SQLException sqle )
		{
			Trace.logError( "Units:request", "SQL ERROR " + sqle.getMessage() );
			throw new IOException(sqle.getMessage());
		}
	}
	
}
