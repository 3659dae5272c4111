/*
 * Builds an XML report counting connections by port type across the units of the caller's active
 * domain, for a thread user holding domain right 11. request checks the user, writes localized
 * labels into an items element, and tallies each unit's target-side connections by connection type
 * in a map. It then emits one item per type, holding its display name and count. SQL failures
 * surface as IOException.
 */
package com.valtarex.dsview.server.xmlhttp.reports.asset;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * <code>PortTypes</code>
 */
public class PortTypes {

	/**
	 *	Generates and returns an XML document with port types data.
	 *
	 * @param 	eParams		XML parameters from client, not currently used.
	 * @return 	Element		XML response data.
	 * @throws IOException, CredentialException
	 */
	public static Element request( Element eParams ) throws CredentialException, IOException
	{
		Trace.logInfo( "PortTypes:request", "Entry." );
		try
		{
			Trace.logInfo( "PortTypes:request", "Checking User" );
			User user = User.getThreadUser();
			// Rejects a missing thread user, or one whose domain rights lack right 11, before any
			// data is read.
			if( user== null || ! user.getDomainRights().hasRight(11))
			{
				throw new CredentialException();			
			}

			Trace.logInfo( "PortTypes:request", "User is authorized" );
			ResourceBundle rb= DSViewI18n.getResourceBundle();
			DSViewI18n.getLocale();
			
			Trace.logInfo( "PortTypes:request", "Create blank XML document" );
			Document doc= XmlHelper.createDocument("root");
			Element elementItems= XmlHelper.createChildElement(doc.getDocumentElement(),"items");

			XmlHelper.createChildValue(elementItems,"namelabel",rb.getString("reports.asset.main.porttypes.page.namelabel"));
			XmlHelper.createChildValue(elementItems,"valuelabel",rb.getString("reports.asset.main.porttypes.page.valuelabel"));
			XmlHelper.createChildValue(elementItems,"showtotals","true");
	
			// Only units of the user's active domain are counted; the domain id comes from the
			// thread user checked above.
			List units= Unit.findAllByDomainId(User.getThreadUser().getActiveDomainId());
			Trace.logInfo( "Units:request", "Get list of units in domain" );
			HashMap portTypes= new HashMap<Integer, Integer>(20);
		
			//	count the target side connections of each unit by connection type.
			Iterator itr= units.iterator();
			while( itr.hasNext())
			{
				Unit unit= (Unit)itr.next();					
				List connections= UnitConnection.findAllByTargetSideUnitId(unit.getOid());
				Iterator iter= connections.iterator();
				while(iter.hasNext())
				{
					UnitConnection unitConn= (UnitConnection)iter.next();
					int type= unitConn.getType();
					// A count starts at 1 the first time a type is seen and rises by one each time
					// after. For example, three target-side connections of type 5, spread over any
					// units, leave portTypes mapping 5 to 3.
					if(portTypes.containsKey(type))
					{
						int count= 1 + ((Integer)(portTypes.get(type))).intValue();
						portTypes.put(type,count);
					}
					else
					{
						portTypes.put(type,1);
					}
				}
			} 
				
			// Keys come from a HashMap, so item order in the output is not fixed. A domain with no
			// connections yields an items element holding only the labels.
			Iterator iter= portTypes.keySet().iterator();
			while( iter.hasNext())
			{
				int key= ((Integer)iter.next()).intValue();
				
				String szType= TypeUtil.getConnectionDisplayType(key,-1,false);
	
				Trace.logInfo( "PortTypes:request", "Type=" + szType );

				int nCount= ((Integer)portTypes.get(key)).intValue();
								
	            	Trace.logInfo( "PortTypes:request", "Found "+ nCount +"port type " + szType );
				
				Element elementItem= XmlHelper.createChildElement(elementItems, "item");
				XmlHelper.createChildValue(elementItem,"name",""+szType);
				XmlHelper.createChildValue(elementItem,"value",""+nCount);
			}

			Trace.logInfo( "PortTypes:request", "Returning XML Document with port types" );
			return doc.getDocumentElement();
		}
		catch( SQLException sqle )
		{
			Trace.logError( "PortTypes:request", "SQL ERROR " + sqle.getMessage() );
			// The SQL error is rethrown as an IOException carrying only its message, so callers
			// handle one exception type for data failures.
			throw new IOException(sqle.getMessage());
		}
		
	}

}
