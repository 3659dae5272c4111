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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * <code>TargetDevices</code>
 */
public class TargetDevices {

	/**
	 * The static field is filled by Guice injection; request uses it for the unit lookup and
	 * category check, so it must be injected before the first call.
	 */
	@Inject
	protected static TransactionManager tranz;

	/**
	 *	Generates and returns an XML document with Target Devices data.
	 *
	 * @param 	eParams		XML parameters from client, not currently used.
	 * @return 	Element		XML response data.
	 * @throws IOException, CredentialException
	 */
	public static Element request( Element eParams ) throws CredentialException, IOException
	{
		Trace.logInfo( "TargetDevice:request", "Entry." );
		final String DISPLAY_NAME_KEY= "displayName";
		final String COUNT_KEY= "count";
		try
		{
			Trace.logInfo( "TargetDevice:request", "Checking User" );
			User user = User.getThreadUser();
			// Right 11 is required; a missing thread user or one without the right gets a
			// CredentialException before any query runs.
			if( user== null || ! user.getDomainRights().hasRight(11))
			{
				throw new CredentialException();			
			}

			Trace.logInfo( "TargetDevice:request", "User is authorized" );
			ResourceBundle rb= DSViewI18n.getResourceBundle();
			DSViewI18n.getLocale();
			
			Trace.logInfo( "TargetDevice:request", "Create blank XML document" );
			Document doc= XmlHelper.createDocument("root");
			Element elementItems= XmlHelper.createChildElement(doc.getDocumentElement(),"items");

			XmlHelper.createChildValue(elementItems,"title",rb.getString("reports.asset.main.targetdevices.page.title"));
			XmlHelper.createChildValue(elementItems,"namelabel",rb.getString("reports.asset.main.targetdevices.page.namelabel"));
			XmlHelper.createChildValue(elementItems,"valuelabel",rb.getString("reports.asset.main.targetdevices.page.valuelabel"));
			XmlHelper.createChildValue(elementItems,"showtotals","true");
	
			Trace.logInfo( "TargetDevice:request", "Get list of all units" );
			// get a list of all units
			List listUnits= Unit.findAllByDomainId(tranz, User.getThreadUser().getActiveDomainId());

			Map nameMap= new HashMap();

			Trace.logInfo( "TargetDevice:request", "Processing each of the units" );

			//  Process each unit and build name => count map.
			//  Also build type => name map to be used later during filtering of unconnected TD's
			Map typeMap= new HashMap();
			Iterator iter= listUnits.iterator();
			while(iter.hasNext())
			{
				Unit unit= (Unit)iter.next();
				// Only process target devices
				if (unit.isCategory(tranz,2) == false)
				{
					continue;
				}
				String szDisplayName= unit.getDisplayType();
				// A null display type is treated as empty so that such units are grouped together
				// under the empty name.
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
				// Names differing only in case or surrounding spaces share one entry, and the
				// first spelling seen is the one displayed.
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
			}
			
			// Adjust counts for unconnected devices
			// For each name check if there are unconnected devices and adjust count by
			// subtracting unconnected devices
			
			Iterator iterator = nameMap.entrySet().iterator();
			while(iterator.hasNext()) {				
				Map.Entry entity = (Map.Entry)iterator.next();
				String key = (String)entity.getKey();
				// Do not include unmanaged devices in target devices
				if (key.equalsIgnoreCase("UnManaged")) {
					iterator.remove();
					continue;
				}
				Map prop = (Map)entity.getValue();				
				if (prop != null && prop.isEmpty() == false) {
					// Adjust count for unconnected devices
					Long n = (Long)prop.get(COUNT_KEY);
					int unconnect = TargetDevices.countUnconnectedTDByName(typeMap, key);
					// The count shown is the total minus the unconnected devices of the types
					// counted under the name, e.g. 7 units of which 2 are unconnected give 5;
					// nothing stops the result going below zero.
					Long connect = n - new Long(unconnect);
					prop.put(COUNT_KEY,connect);
				}
			}

			//	Put the collected process data in the output Document
			//  Show a note only if any devices are listed.
			boolean displayGenericNote= false;

			// Show all devices including generic  target device types
			iter= nameMap.entrySet().iterator();
			while( iter.hasNext())
			{
				Map.Entry mapEntry= (Map.Entry)iter.next();
				Map propMap= (Map)mapEntry.getValue();
				Element elementItem= XmlHelper.createChildElement(elementItems, "item");
				String szName= (String)propMap.get(DISPLAY_NAME_KEY);
				// An empty display name is replaced by the localized "empty" label so the item
				// still has a visible name.
				if(szName.length()<= 0)
					szName= rb.getString("reports.asset.main.units.data.empty");
				XmlHelper.createChildValue(elementItem,"name", szName);
				XmlHelper.createChildValue(elementItem,"value",String.valueOf(((Long)propMap.get(COUNT_KEY)).longValue()));
				// The note is added once any item was written, including items whose adjusted
				// count is zero.
				displayGenericNote= true;
			}

			// Show a note if one or more devices found.
			if( displayGenericNote )
			{
				XmlHelper.createChildValue(elementItems,"genericNote", rb.getString("reports.asset.targetDevices.note"));
			}

			Trace.logInfo( "TargetDevice:request", "Returning XML Document with target types" );
			return doc.getDocumentElement();
		}
		catch( SQLException sqle )
		{
			// The SQLException is rethrown as an IOException with only its message, so callers see
			// one failure type.
			Trace.logError( "TargetDevice:request", "SQL ERROR " + sqle.getMessage() );
			throw new IOException(sqle.getMessage());
		}
	}

	/**
	 * The unconnected devices of every type that typeMap (type => name) counts under the name.
	 */
	public static int countUnconnectedTDByName(Map typeMap, Object name)
	{
		int unconnect = 0;
		Iterator iterType = typeMap.entrySet().iterator();
		while (iterType.hasNext()) {
			Map.Entry typeEntry = (Map.Entry)iterType.next();
			if (name.equals(typeEntry.getValue()))
				unconnect += Unit.countUnconnectedTDByType((String)typeEntry.getKey());
		}
		return unconnect;
	}
}
