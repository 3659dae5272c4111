/*
 * Keeps a unit's username and password in a Settings record named "emb3" whose owner and target
 * are both the unit. getCredentials returns the two values in that order, and setCredentials finds
 * or creates the same record, overwrites both values and saves it. init has no effect.
 */
package com.valtarex.dsview.server.nmms.embedded;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.EMB3CredFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class EMB3CredSupport implements EMB3CredFeatureInterface
{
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
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "emb3");
            if (set != null)
            {
            	// These literal keys must match the ones written in setCredentials, or reads come
            	// back without the stored values.
            	String szUsername = set.getProperty("username");
            	String szPassword = set.getProperty("password");
            	credentials = new String[] { szUsername, szPassword };
            }
            else
            {
            	// With no stored record the result is three nulls rather than an error, so callers
            	// must handle null entries.
            	credentials = new String[3];
            }
        }
        catch(SQLException sqle)
        {
            throw new NmmOperationException(sqle);
        }
        return credentials;
    }
    
    public void setCredentials(Unit unit, String szUsername, String szPassword)
    throws NmmOperationException
    {
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "emb3");
            // A record created on the first write gets the same owner, target and name that the
            // lookup searches by.
            if (set == null)
            {
            	set = GlobalInjectService.getService(Settings.class);
            	set.setUnit(unit);
            	set.setTargetUnit(unit);
            	set.setName("emb3");
            }
           	set.setProperty("username", szUsername);
           	set.setProperty("password", szPassword);
           	set.save();
        }
        catch(SQLException sqle)
        {
            throw new NmmOperationException(sqle);
        }
    }
}
