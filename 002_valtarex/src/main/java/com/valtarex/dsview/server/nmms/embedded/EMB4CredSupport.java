/*
 * Persists a unit's username, password and port as string properties of a Settings record named
 * "emb4", which the unit both owns and targets. Reads return the three values in that order, and
 * writes find or create the record, set all three values and save it. Database errors from either
 * path surface as NmmOperationException.
 */
package com.valtarex.dsview.server.nmms.embedded;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.EMB4CredFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class EMB4CredSupport implements EMB4CredFeatureInterface
{
    public static final String TRACE_TXT = "EMB4CredSupport";
    
    public void init(Nmm nmm, Element interfaceElement)
    throws ExceptionRequestFailed
    {
    }

    public String[] getCredentials(Unit unit)
    throws NmmOperationException
    {
        String[] credentials = null;
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "emb4");
            if (set != null)
            {
            	String szUsername = set.getProperty("username");
            	String szPassword = set.getProperty("password");
            	String szPort = set.getProperty("port");
                // The order here is the contract with callers: username, password, port, the same
                // order in which setCredentials takes its arguments.
                credentials = new String[] { szUsername, szPassword, szPort };
            }
            else
            {
            	// With no record yet, the result has the same three-slot shape, with every entry
            	// null.
            	credentials = new String[3];
            }
        }
        catch(SQLException sqle)
        {
            throw new NmmOperationException(sqle);
        }
        return credentials;
    }
    
    public void setCredentials(Unit unit, String szUsername, String szPassword, String szPort)
    throws NmmOperationException
    {
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "emb4");
            // A newly created record receives the same owner, target and name searched above, so
            // the next read locates it. Every call rewrites all three properties.
            if (set == null)
            {
            	set = GlobalInjectService.getService(Settings.class);
            	set.setUnit(unit);
            	set.setTargetUnit(unit);
            	set.setName("emb4");
            }
           	set.setProperty("username", szUsername);
           	set.setProperty("password", szPassword);
           	set.setProperty("port", szPort);
           	set.save();
        }
        catch(SQLException sqle)
        {
            throw new NmmOperationException(sqle);
        }
    }
}
