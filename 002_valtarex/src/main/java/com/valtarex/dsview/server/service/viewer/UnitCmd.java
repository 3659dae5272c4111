/*
 * Gives viewer commands helpers that read the request's td-id child, written as "id" or
 * "id:blade", and resolve it to a unit connection, a unit or a blade string. getUnit first tries
 * the number as a unit connection id and looks it up as a unit id only when no connection is
 * found. Database and parse failures are logged and turn into a null result.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;

import org.w3c.dom.Element;

/** 
 * Base class for UnitCmd.
 * <p>
 * This class facilitates retreiving units from the viewer-interface xml.
 * </p>
 */
public abstract class UnitCmd implements ViewerCmd
{    
    /** the transaction manager */
    @Inject
    protected TransactionManager transaction;
    
    /** retrieves the unit for the given request */
    protected Unit getUnit(Element request)
    {
        // Example: td-id "42:3" first looks for connection 42; if it exists, its target-side unit
        // is returned and no unit lookup by 42 happens.
        UnitConnection uc = getUnitConnection(request);
        try
        {
            if(uc != null)
            {
                return uc.getTargetSideUnit();
            }

            String szTarget = XmlHelper.getChildValue(request, "td-id");
            // The text after the colon is the blade, so only the text before it is parsed as the
            // id.
            int idx = szTarget.indexOf(':');
            if(idx > -1)
                szTarget = szTarget.substring(0, idx);
            return Unit.find(Long.parseLong(szTarget));
        }
        catch(SQLException sqle)
        {
            Trace.logError("UnitCmd:getUnit", "DB Error", sqle);
        }
        catch(NumberFormatException nfe)
        {
            Trace.logError("UnitCmd:getUnit", "Error in request. TD-ID is not a number", nfe);
        }
        // Reached only after a logged database or parse error.
        return null;
    }

    /** retrieves the unit to unit connection for the given request */
    protected UnitConnection getUnitConnection(Element request)
    {
        try
        {
            String szTarget = XmlHelper.getChildValue(request, "td-id");
            int idx = szTarget.indexOf(':');
            if(idx > -1)
                szTarget = szTarget.substring(0, idx);
            return UnitConnection.find(Long.parseLong(szTarget));
        }
        catch(SQLException sqle)
        {
            Trace.logError("UnitCmd:getUnitConnection", "DB Error", sqle);
        }
        catch(NumberFormatException nfe)
        {
            Trace.logError("UnitCmd:getUnitConnection", "Error in request. TD-ID is not a number", nfe);
        }
        return null;
    }
    
    /** retrieves the blade number for the given request */
    protected String getBladeNumber(Element request)
    {
        String blade = null;
        try
        {
            String szTarget = XmlHelper.getChildValue(request, "td-id");
            int idx = szTarget.indexOf(':');
            if(idx > -1)
                blade = szTarget.substring(idx + 1);
        }
        catch(NumberFormatException nfe)
        {
            Trace.logError("UnitCmd:getBladeNumber", "Error in request. Blade is not a number", nfe);
        }
        return blade;
    }
}
