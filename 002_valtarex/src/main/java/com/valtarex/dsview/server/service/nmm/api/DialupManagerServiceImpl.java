/*
 * Exposes dial-up management to external callers by resolving the caller's unit map to a database
 * Unit and delegating to NmmSettingsHelper for stored dial-up settings or to DialupService for
 * sessions, PPP settings, connection tests and the pool of virtual IP addresses. Every public
 * method first passes the NMM object from the shared NmmApi to NmmHelper.checkNmmDisabled before
 * doing any work. SQLExceptions from settings or unit lookups are rethrown as DSViewException. The
 * NmmApi reference given at construction is the only instance state. addIpAddress reuses
 * isIpAddressAvailable, so an address joins the pool only when it lies inside the service's
 * configured range and neither a unit nor an existing dial-up entry uses it.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagerService;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.dialup.DialupException;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * See com.valtarex.dsview.external.nmmapi.DialupManagerService for a more
 * detailed description of the DialupManagerService external interface.
 *
 */
public class DialupManagerServiceImpl implements DialupManagerService
{
    /**
     * Read by every public method to reach the NMM object, so it must be set; the constructor
     * already dereferences the argument on its logging line, so a null NmmApi fails there with a
     * NullPointerException.
     */
    private NmmApi m_nmmApi = null;
    private static final String TRACE_CONTEXT = "DialupManagerServiceImpl";
    private static final String CNAME = "DialupManagerServiceImpl";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    /**
     * Implementation of the DialupManagerService. See description in base class
     * for description of what the interface does.
     * 
     * @param nmmApi a reference to the top level nmm class, to ensure nmm is up
     */
    public DialupManagerServiceImpl(NmmApi nmmApi)
    {
    	// The constructor logs through java.util.logging under the dsview.sdk.nmmapi logger, while
    	// the service methods log through Trace under TRACE_CONTEXT.
    	M_LOGGER.log(Level.INFO, nmmApi.getNmm() + " (" + CNAME + ".dialupInfo): In Constructor" );
        m_nmmApi = nmmApi;
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public boolean isDialupEnabled(
            Map unitMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering isDialupEnabled");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        // getUnitFromMap throws DSViewException when no unit matches, so the settings lookup below
        // never receives a null unit.
        Unit unit = getUnitFromMap(unitMap);

        boolean isEnabled = false;
        try
        {
            isEnabled = NmmSettingsHelper.isDialupEnabled(unit);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, 
                           "Got SQLException getting if dialup is enabled: " + sqle);
            // Only the exception's string form is carried into the DSViewException here, whereas
            // getIpAddress and isIpAddressAvailable pass the caught throwable itself to the
            // constructor.
            throw new DSViewException("Got SQLException in isDialupEnabled: " + sqle);
        }
        
        Trace.logInfo(TRACE_CONTEXT, "returning = " + isEnabled);
        return isEnabled;
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public boolean isDialbackEnabled(
            Map unitMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering isDialbackEnabled");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        Unit unit = getUnitFromMap(unitMap);
        
        boolean isEnabled = false;
        try
        {
            isEnabled = NmmSettingsHelper.isDialbackEnabled(unit);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, 
                           "Got SQLException getting if dialback is enabled: " + sqle);
            throw new DSViewException("Got SQLException in isDialbackEnabled: " + sqle);
        }
        
        Trace.logInfo(TRACE_CONTEXT, "returning = " + isEnabled);
        return isEnabled;
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public Map isDialupSessionAvailable(
            Map unitMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering isDialupSessionAvailable");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        // The raw unit map goes straight to DialupService without being resolved to a Unit, so the
        // "unit is null" DSViewException from getUnitFromMap is not raised on this path.
        Map sessionMap = DialupService.isDialupSessionAvailable(unitMap);
        Trace.logInfo(TRACE_CONTEXT, "returning = " + sessionMap);
        return sessionMap;
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public void setDialConfiguration(
            Map unitMap,
            Map dialMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering setDialConfiguration");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        Unit unit = getUnitFromMap(unitMap);

        try
        {
            // Stored settings are written before the PPP settings are pushed to the dial-up
            // service; if the save throws SQLException, updatePPPSettings is never called.
            NmmSettingsHelper.setDialupMapForUnit(unit, dialMap);
            DialupService.getInstance().updatePPPSettings(unitMap, dialMap);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, 
                           "Got SQLException setting dial config: " + sqle);
            throw new DSViewException("Got SQLException in setDialConfiguration: " + sqle);
        }        
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public Map getDialConfiguration(
            Map unitMap)
        throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering getDialConfiguration");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        Unit unit = getUnitFromMap(unitMap);
        
        Map dialMap = new HashMap();
        try
        {
            dialMap = NmmSettingsHelper.getDialupMapForUnit(unit);
            // Server-wide dial-up entries are merged into the unit's map with putAll, so on a
            // shared key the server value replaces the unit value.
            dialMap.putAll(NmmSettingsHelper.getDialupMapForServer());
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, 
                           "Got SQLException getting dial config: " + sqle);
            throw new DSViewException("Got SQLException in getDialConfiguration: " + sqle);
        }
        
        Trace.logInfo(TRACE_CONTEXT, "returning dial map = " + dialMap);
        
        return dialMap;
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public void establishDialConnection(
            Map unitMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering establishDialConnection");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        // Like isDialupSessionAvailable, this hands the unmodified unit map to DialupService and
        // does not look the unit up first.
        DialupService.getDialupConnection(unitMap);
    }

    /**
     * See comments in base class for description of this method.
     */
    @Override
    public void terminateDialupSession(
            Map unitMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering terminateDialupSession");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        DialupService.terminateDialupSession(unitMap);
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public Map testDialupSession(
            Map unitMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering testDialupSession");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        Map returnMap = new HashMap(); 
        // The unit lookup sits outside the try block, so an unknown unit surfaces as a
        // DSViewException rather than as a failed-status map.
        Unit unit = getUnitFromMap(unitMap);

        try
        {
            DialupService.getInstance().testConnection(unit);
        }
        catch (DialupException de)
        {
            Trace.logError(TRACE_CONTEXT, "Got DialupException: " + de);
            // On a DialupException the result holds AvctDialupStatus set to failed, plus
            // AvctDialupFailReason only if a description exists for the exception's error code.
            returnMap.put("AvctDialupStatus", "avctDialupStatusFailed");
            int nErrorCode = de.getErrorCode();
            String szError = null;
            try 
            {
                szError = DialupService.getInstance().getErrorDescription(nErrorCode);
                // If no description is found for the code, the MissingResourceException is only
                // logged and the map is returned without a fail reason.
                returnMap.put("AvctDialupFailReason", szError);
            }
            catch (MissingResourceException mre)
            {
                // couldn't find the key in the bundle
                Trace.logInfo(TRACE_CONTEXT, "Got missing resource exception getting resource for error code = " + nErrorCode + " exception: " + mre);
            }
            return returnMap;
        }
        catch (Throwable t)
        {
            // Any other throwable, including runtime errors, yields a failed status with no reason
            // key instead of propagating.
            Trace.logError(TRACE_CONTEXT, "Got Throwable: " + t);
            returnMap.put("AvctDialupStatus", "avctDialupStatusFailed");
            return returnMap;
        }

        // Reached only when testConnection returned normally, so the status is succeeded and no
        // reason key is present.
        returnMap.put("AvctDialupStatus", "avctDialupStatusSucceeded");
        return returnMap;
    }

    /**
     * See comments in base class for description of this method.
     */
    @Override
    public void primaryNetworkUp(
            Map unitMap) 
    throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering primaryNetworkUp");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        Unit unit = getUnitFromMap(unitMap);
        // Only the unit's numeric oid is passed on, not the map or the Unit object.
        long unitOid = unit.getOid();

    	DialupService.getInstance().primaryNetworkUp(unitOid);
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public String getIpAddress() 
        throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering getIpAddress");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        String szIpAddr = null;
        try {
            szIpAddr = DialupService.getInstance().getVirtualIP();
        }
        catch (Throwable t)
        {
            Trace.logError(TRACE_CONTEXT, "Got Throwable: " + t);
            // Any failure fetching the virtual IP, checked or unchecked, is wrapped with the
            // original throwable as its argument.
            throw new DSViewException(t);
        }
        return szIpAddr;
    }
    
    /**
     * See comments in base class for description of this method.
     */
    @Override
    public boolean isIpAddressAvailable(String szIpAddress) throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering isIpAddressAvailable");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        //check if any unit uses the ip address
        Unit unit = null;
        try {
            // Two checks decide availability: the unit table first, then the addresses already
            // configured in the dial-up service; true is returned only when both miss.
            unit = Unit.findByIpAddress(szIpAddress);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "got SQLException: " + sqle);
            DSViewException dve = new DSViewException(sqle);
            throw dve;
        }
    
        // A unit already using the address makes it unavailable regardless of the dial-up list.
        if (unit != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "returning false, unit with ip");
            return false;
        }
        
        List ipAddresses = DialupService.getInstance().getDialupConfiguredIPAddresses();
        Trace.logInfo(TRACE_CONTEXT, "ip addresses in service = " + ipAddresses);
        // Matching relies on List.contains with a String argument, so only an identically written
        // address counts as taken.
        if (ipAddresses.contains(szIpAddress))
        {
            Trace.logInfo(TRACE_CONTEXT, "returning false, ip exists already");
            return false;
        }
        Trace.logInfo(TRACE_CONTEXT, "returning true, ip available");
        return true;
    }

    /**
     * See comments in base class for description of this method.
     */
    @Override
    public void addIpAddress(String szIpAddress) throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering addIpAddress, address = " + szIpAddress);
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        long lStart = 0;
        long lEnd = 0;
        long lAddr = 0;
        
        //check if address is in start-end range
        String szStart = DialupService.getInstance().getStartIPRange();
        Trace.logInfo(TRACE_CONTEXT, "start ip range = " + szStart);
        String szEnd = DialupService.getInstance().getEndIPRange();
        Trace.logInfo(TRACE_CONTEXT, "end ip range = " + szEnd);
        try {
            // All three addresses are converted to longs so the range test is numeric.
            lStart = IpAddress.getLong(szStart);
            lEnd = IpAddress.getLong(szEnd);
            lAddr = IpAddress.getLong(szIpAddress);
            
            // The bounds are inclusive: with start and end converting to 100 and 200, addresses
            // converting to 100 or 200 pass, while 99 or 201 are rejected.
            if ((lAddr < lStart) || (lAddr > lEnd))
            {
	            Trace.logInfo(TRACE_CONTEXT, "ip address is not in range, start = " + lStart + " end = " + lEnd + " ip address = " + lAddr);
	            // An out-of-range address is dropped silently; the method returns normally, so
	            // callers cannot tell it was not added.
	            return;
            }
        }
        catch (Exception e)
        {
            // Any exception during conversion, such as a malformed or null address string, is
            // logged and the method returns without adding anything.
            Trace.logError(TRACE_CONTEXT, "got exception converting ip address to long: " + e);
            return;
        }

        // This call repeats the NMM check and queries the database again before the address is
        // handed to addVirtualIP.
        if (isIpAddressAvailable(szIpAddress))
        {
            Trace.logInfo(TRACE_CONTEXT, "address is available, adding to list");
            DialupService.getInstance().addVirtualIP(szIpAddress);
        }
    }

    /**
     * Returns a unit from the database that is referred to by the unit map. 
     * 
     * @throws DSViewException if no unit is found
     */
    private Unit getUnitFromMap(
            Map unitMap)
            throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "entering getUnitFromMap");
        
        // The unit map is wrapped in NmmUnitInfo, which performs the database lookup.
        NmmUnitInfo nui = new NmmUnitInfo(null, unitMap);
        Unit unit = nui.getUnitFromDbase();
        if (unit != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "returning unit: " + unit.getName());
            return unit;
        }
        
        // Callers therefore never receive null; a missing unit always becomes a DSViewException
        // naming this class.
        throw new DSViewException("In " + TRACE_CONTEXT + ", unit is null");
    }
}
