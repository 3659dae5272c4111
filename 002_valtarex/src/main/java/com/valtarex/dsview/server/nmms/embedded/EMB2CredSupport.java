/*
 * Stores and reads a unit's username and password as properties of a Settings record whose owner
 * and target are both the unit and whose name is "necipf". getCredentials and setCredentials use
 * the same lookup key, so a pair written by one is what the other reads back. Database failures
 * from either path are rethrown as NmmOperationException, and init does nothing.
 */
package com.valtarex.dsview.server.nmms.embedded;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.EMB2CredFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class EMB2CredSupport implements EMB2CredFeatureInterface
{
    /**
     * Property keys inside the Settings record; getCredentials and setCredentials must use the
     * same ones or stored values read back missing.
     */
    public static final String USERNAME = "username";
    
    public static final String PASSWORD = "password";
    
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
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "necipf");
            if (set != null)
            {
            	String szUsername = set.getProperty(USERNAME);
            	String szPassword = set.getProperty(PASSWORD);
            	credentials = new String[] { szUsername, szPassword };
            }
            else
            {
            	// When no record exists yet, callers get a three-element array whose entries are
            	// all null, not an exception.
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
            Settings set = Settings.findByOwnerAndTargetAndName(unit, unit, "necipf");
            // The first write for this unit creates the record and gives it the owner, target and
            // name the lookup uses, so later reads find it.
            if (set == null)
            {
            	set = GlobalInjectService.getService(Settings.class);
            	set.setUnit(unit);
            	set.setTargetUnit(unit);
            	set.setName("necipf");
            }
           	set.setProperty(USERNAME, szUsername);
           	set.setProperty(PASSWORD, szPassword);
           	set.save();
        }
        catch(SQLException sqle)
        {
            throw new NmmOperationException(sqle);
        }
    }
}
