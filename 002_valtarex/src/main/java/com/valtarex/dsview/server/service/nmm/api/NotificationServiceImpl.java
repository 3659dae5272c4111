/*
 * Checks and forwards requests to register and unregister listeners with the NMM's "Notification"
 * feature interface, turning failures into DSViewException. register and unregister both first run
 * NmmHelper.checkNmmDisabled, then look up the feature. register also rejects a null listener and
 * validates the registration map before it delegates. validateRegistrationMap picks its checks
 * from the map's filter classification. Unit and unit-connection filter types are accepted if they
 * resolve either as NMM element data or as a TypeMapping database row. The only state is the
 * NmmApi given to the constructor, and every method reads the Nmm from it.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.dsview.external.nmmapi.NotificationService;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NotificationFeatureInterface;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationServiceImpl implements NotificationService
{
    /**
     * Simple class name, used in every log message as the "(NotificationServiceImpl.method)" part
     * after the NMM's string form.
     */
    private static final String CNAME =
            NotificationServiceImpl.class.getSimpleName();

    /**
     * One static logger under a fixed name, shared by all instances; each entry starts with the
     * NMM so messages from several NMMs can be told apart.
     */
    private static final Logger M_LOGGER =
            Logger.getLogger("dsview.sdk.nmmapi");

    /**
     * getNmm() is called again at each use rather than cached, so every step sees whatever Nmm the
     * api returns at that moment.
     */
    private NmmApi m_nmmApi;

    /**
     * Constructor
     *
     * @param nmmApi instance of the NMM Api
     */
    public NotificationServiceImpl(NmmApi nmmApi)
    {
        m_nmmApi = nmmApi;
    }

    /**
     * The checks run in a fixed order: disabled check, feature lookup, null listener, map
     * validation, and only then delegation. The returned id comes unchanged from the feature's
     * register call.
     */
    @Override
    public String register(Map registrationMap, DSViewListener listener)
            throws DSViewException
    {
        M_LOGGER.log(Level.INFO,
                m_nmmApi.getNmm() + " (" + CNAME + ".register): Start");

        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        // The feature is fetched by the fixed name "Notification" and cast; a null result means
        // this NMM offers no notification support.
        NotificationFeatureInterface notificationFeature =
                (NotificationFeatureInterface)m_nmmApi.getNmm().getFeatureInterface(
                        "Notification");

        if (notificationFeature == null)
        {
            M_LOGGER.log(Level.SEVERE,
                    m_nmmApi.getNmm() + " (" + CNAME + ".register): " +
                            "Notification not supported");
            // Missing notification support is reported with code 1005, while the listener and map
            // checks below use 1001.
            throw new DSViewException("Notification not supported",
                    1005);
        }

        if (listener == null)
        {
            M_LOGGER.log(Level.SEVERE,
                    m_nmmApi.getNmm() + " (" + CNAME + ".register): " +
                            "No listener specified");
            throw new DSViewException("No listener specified",
                    1001);
        }

        // Validation runs before delegation, so a malformed map throws code 1001 and never reaches
        // the feature interface.
        validateRegistrationMap(registrationMap);

        String szNotificationId = null;
        try
        {
            szNotificationId =
                    notificationFeature.register(registrationMap, listener);
        }
        catch (NmmOperationException noe)
        {
            // The cause is only written to the log; the caller gets the fixed text "Registration
            // Failed" with code 1000, and the NmmOperationException is not attached.
            M_LOGGER.log(Level.SEVERE,
                    m_nmmApi.getNmm() + " (" + CNAME + ".register): " +
                            "Registration Failed " + noe.getMessage());
            throw new DSViewException("Registration Failed",
                    1000);
        }

        M_LOGGER.log(Level.INFO,
                m_nmmApi.getNmm() + " (" + CNAME + ".register): Completed");

        return szNotificationId;
    }

    /**
     * The disabled and feature checks match register, but the id is not checked and is passed
     * straight to the feature, even when it is null.
     */
    @Override
    public void unregister(String szRegistrationId) throws DSViewException
    {

        M_LOGGER.log(Level.INFO,
                m_nmmApi.getNmm() + " (" + CNAME + ".unregister): Start");

        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

        NotificationFeatureInterface notificationFeature =
                (NotificationFeatureInterface)m_nmmApi.getNmm().getFeatureInterface(
                        "Notification");

        if (notificationFeature == null)
        {
            M_LOGGER.log(Level.SEVERE,
                    m_nmmApi.getNmm() + " (" + CNAME + ".unregister): " +
                            "Notification not supported");
            throw new DSViewException("Notification not supported",
                    1005);
        }

        try
        {
            notificationFeature.unregister(szRegistrationId);
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE,
                    m_nmmApi.getNmm() + " (" + CNAME + ".unregister): " +
                            "Registration Failed " + noe.getMessage());
            // Failures here carry the same text and code 1000 that register uses, so callers
            // cannot tell the two operations apart by the exception alone.
            throw new DSViewException("Registration Failed",
                    1000);
        }

        M_LOGGER.log(Level.INFO,
                m_nmmApi.getNmm() + " (" + CNAME + ".unregister): Completed");

    }

    /**
     * Branches are tried in order and the first classification MapHelper matches decides the
     * checks. A power-management filter is accepted with no further checks, and any other
     * unmatched map throws "Invalid Filter". Every failure logs at SEVERE and throws code 1001.
     */
    private void validateRegistrationMap(Map registrationMap)
            throws DSViewException
    {
        if (MapHelper.isSnmpTrapFilterClassification(registrationMap))
        {
            // For SNMP trap filters the properties list is optional: if the key is absent or null,
            // no per-trap checks run and the map passes.
            if (registrationMap.get("AvctSnmpTrapProperties") != null)
            {
                if (!(registrationMap.get("AvctSnmpTrapProperties") instanceof List))
                {
                    M_LOGGER.log(Level.SEVERE,
                            m_nmmApi.getNmm() + " (" + CNAME + "." +
                                    "validateRegistrationMap): " +
                                    "List Required");
                    throw new DSViewException("List Required",
                            1001);
                }
                List snmpTrapFilters = (List)registrationMap.get(
                        "AvctSnmpTrapProperties");

                // Each list element must be a Map that MapHelper classifies as SNMP trap
                // properties; the first bad element stops validation with an exception.
                Iterator iter = snmpTrapFilters.iterator();
                while (iter.hasNext())
                {
                    Object tmpObj = iter.next();
                    if (!(tmpObj instanceof Map))
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Map Required");
                        throw new DSViewException("Map Required",
                                1001);
                    }
                    Map trapPropertiesMap = (Map)tmpObj;
                    if (!MapHelper.isSnmpTrapPropertiesClassification(
                            trapPropertiesMap))
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Invalid Classification");
                        throw new DSViewException("Invalid Classification",
                                1001);
                    }
                    // nProperties counts the keys a trap map may hold. It starts at 1 for the
                    // classification entry and adds one for each non-null enterprise, specific or
                    // generic value. Example: {classification, AvctFilterEnterprise:"x",
                    // AvctFilterGeneric:6} gives nProperties 3 and size 3, so it passes.
                    int nProperties = 1;
                    Object oEnterprise = trapPropertiesMap.get(
                            "AvctFilterEnterprise");
                    if (oEnterprise != null)
                    {
                        nProperties++;
                    }
                    Object oSpecific = trapPropertiesMap.get(
                            "AvctFilterSpecific");
                    if (oSpecific != null)
                    {
                        nProperties++;
                    }
                    Object oGeneric = trapPropertiesMap.get(
                            "AvctFilterGeneric");
                    if (oGeneric != null)
                    {
                        nProperties++;
                    }
                    // A size of 1 or less means no filter key beside the classification, so at
                    // least one of enterprise, specific or generic is required.
                    if (trapPropertiesMap.size() <= 1)
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Missing Trap Filter Properties");
                        throw new DSViewException(
                                "Missing Trap Filter Properties",
                                1001);
                    }

                    // Any extra key makes size exceed the count. Adding an unknown key to the
                    // three-entry example above gives size 4 > 3 and throws. A known key mapped to
                    // null also counts in size but not in nProperties.
                    if (trapPropertiesMap.size() > nProperties)
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Invalid Trap Filter Properties");
                        throw new DSViewException(
                                "Invalid Trap Filter Properties",
                                1001);
                    }

                    // Type checks: enterprise must be a String, while specific and generic,
                    // checked below, must be Integer values.
                    if (trapPropertiesMap.get(
                            "AvctFilterEnterprise") != null)
                    {
                        if (!(trapPropertiesMap.get(
                                "AvctFilterEnterprise") instanceof
                                String))
                        {
                            M_LOGGER.log(Level.SEVERE,
                                    m_nmmApi.getNmm() + " (" + CNAME + "." +
                                            "validateRegistrationMap): " +
                                            "Invalid Enterprise");

                            throw new DSViewException("Invalid Enterprise",
                                    1001);
                        }
                    }

                    if (trapPropertiesMap.get(
                            "AvctFilterSpecific") != null)
                    {
                        if (!(trapPropertiesMap.get(
                                "AvctFilterSpecific") instanceof
                                Integer))
                        {
                            M_LOGGER.log(Level.SEVERE,
                                    m_nmmApi.getNmm() + " (" + CNAME + "." +
                                            "validateRegistrationMap): " +
                                            "Invalid Specific Id");
                            throw new DSViewException("Invalid Specific Id",
                                    1001);
                        }
                    }

                    if (trapPropertiesMap.get(
                            "AvctFilterGeneric") != null)
                    {
                        if (!(trapPropertiesMap.get(
                                "AvctFilterGeneric") instanceof
                                Integer))
                        {
                            M_LOGGER.log(Level.SEVERE,
                                    m_nmmApi.getNmm() + " (" + CNAME + "." +
                                            "validateRegistrationMap): " +
                                            "Invalid Generic Id");
                            throw new DSViewException("Invalid Generic Id",
                                    1001);
                        }
                    }
                }
            }
        }
        else if (MapHelper.isSyslogFilterClassification(registrationMap))
        {
            // Syslog filters follow the trap branch: the list is optional, and each element must
            // be a syslog-properties Map.
            if (registrationMap.get("AvctSyslogProperties") !=
                    null)
            {
                if (!(registrationMap.get("AvctSyslogProperties") instanceof
                        List))
                {
                    M_LOGGER.log(Level.SEVERE,
                            m_nmmApi.getNmm() + " (" + CNAME + "." +
                                    "validateRegistrationMap): " +
                                    "List Required");
                    throw new DSViewException("List Required",
                            1001);
                }
                List syslogFilters =
                        (List)registrationMap.get("AvctSyslogProperties");

                Iterator iter = syslogFilters.iterator();
                while (iter.hasNext())
                {
                    Object tmpObj = iter.next();
                    if (!(tmpObj instanceof Map))
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Map Required");
                        throw new DSViewException("Map Required",
                                1001);
                    }
                    Map syslogPropertiesMap = (Map)tmpObj;
                    if (!MapHelper.isSyslogPropertiesClassification(
                            syslogPropertiesMap))
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Invalid Classification");
                        throw new DSViewException("Invalid Classification",
                                1001);
                    }
                    // Only AvctFilterEventId is allowed beside the classification. Example:
                    // {classification, AvctFilterEventId:5} has size 2 and nProperties 2, so it
                    // passes. {classification} alone fails the size check below.
                    int nProperties = 1;
                    Object oEventId = syslogPropertiesMap.get(
                            "AvctFilterEventId");
                    if (oEventId != null)
                    {
                        nProperties++;
                    }


                    if (syslogPropertiesMap.size() <= 1)
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Missing Syslog Filter Properties");
                        throw new DSViewException(
                                "Missing Syslog Filter Properties",
                                1001);
                    }

                    if (syslogPropertiesMap.size() > nProperties)
                    {
                        M_LOGGER.log(Level.SEVERE,
                                m_nmmApi.getNmm() + " (" + CNAME + "." +
                                        "validateRegistrationMap): " +
                                        "Invalid Syslog Filter Properties");
                        throw new DSViewException(
                                "Invalid Syslog Filter Properties",
                                1001);
                    }

                    if (syslogPropertiesMap.get(
                            "AvctFilterEventId") != null)
                    {
                        // The event id must be an Integer; other number types such as Long are
                        // rejected.
                        if (!(syslogPropertiesMap.get(
                                "AvctFilterEventId") instanceof
                                Integer))
                        {
                            M_LOGGER.log(Level.SEVERE,
                                    m_nmmApi.getNmm() + " (" + CNAME + "." +
                                            "validateRegistrationMap): " +
                                            "Invalid Event Id");
                            throw new DSViewException("Invalid Event Id",
                                    1001);
                        }
                    }
                }
            }
        }
        else if (MapHelper.isServerPropertiesFilterClassification(
                registrationMap))
        {
            // Unlike the list branches, the server-properties entry is required and must be a
            // single Map, not a list.
            if (registrationMap.get("AvctServerProperties") ==
                    null)
            {
                M_LOGGER.log(Level.SEVERE,
                        m_nmmApi.getNmm() + " (" + CNAME + "." +
                                "validateRegistrationMap): " +
                                "Missing Server Properties");
                throw new DSViewException("Missing Server Properties",
                        1001);
            }
            if (!(registrationMap.get("AvctServerProperties") instanceof
                    Map))
            {
                M_LOGGER.log(Level.SEVERE,
                        m_nmmApi.getNmm() + " (" + CNAME + "." +
                                "validateRegistrationMap): " +
                                "Map Required");
                throw new DSViewException("Map Required",
                        1001);
            }
            Map serverFilter =
                    (Map)registrationMap.get("AvctServerProperties");
            String szFilterClassification =
                    (String)serverFilter.get("AvctClassification");
            if (szFilterClassification == null || !szFilterClassification.equals(
                    "avctServerProperties"))
            {
                M_LOGGER.log(Level.SEVERE,
                        m_nmmApi.getNmm() + " (" + CNAME + "." +
                                "validateRegistrationMap): " +
                                "Invalid Classification");
                throw new DSViewException("Invalid Classification",
                        1001);
            }
            // The map must hold exactly two entries, the classification and a non-null
            // AvctAddress, so a missing address or any extra key is rejected.
            if (serverFilter.size() != 2 ||
                    serverFilter.get("AvctAddress") == null)
            {
                M_LOGGER.log(Level.SEVERE,
                        m_nmmApi.getNmm() + " (" + CNAME + "." +
                                "validateRegistrationMap): " +
                                "Invalid Attributes");
                throw new DSViewException("Invalid Attributes",
                        1001);
            }

        }
        else if (MapHelper.isEmailConfigFilterClassification(registrationMap))
        {
            // For email-config filters only a non-empty address list is required; its elements are
            // not inspected.
            List addressList = (List)registrationMap.get(
                    "AvctEmailConfigServerAddresses");
            if (addressList == null || addressList.size() == 0)
            {
                M_LOGGER.log(Level.SEVERE,
                        m_nmmApi.getNmm() + " (" + CNAME + "." +
                                "validateRegistrationMap): " +
                                "Invalid Filter");
                throw new DSViewException("Invalid Filter",
                        1001);
            }
        }
        else if (MapHelper.isUnitConnectionNotificationFilterClassification(
                registrationMap))
        {
            // Unit-connection filters are checked before plain unit filters; both checks are
            // skipped for the PMP NMM.
            validateUnitConnectionNotification(registrationMap);
        }
        else if (MapHelper.isUnitNotificationFilterClassification(
                registrationMap))
        {
            validateUnitNotification(registrationMap);
        }
        else if (!MapHelper.isPowerManagementFilterClassification(
                registrationMap))
        {
            // Reached only when no classification matched and the map is not a power-management
            // filter either.
            M_LOGGER.log(Level.SEVERE,
                    m_nmmApi.getNmm() + " (" + CNAME + "." +
                            "validateRegistrationMap): " +
                            "Invalid Filter");
            throw new DSViewException("Invalid Filter",
                    1001);
        }
    }

    /**
     * Reads "avctNotificationFilters" as a Map holding category and type lists, and at least one
     * of the two must be non-empty. Each type must resolve as "avctUnit" element data of this NMM
     * or, failing that, as a TypeMapping row with scope 0 and classification 0. Category entries
     * are never looked up.
     */
    private void validateUnitNotification(Map registrationMap)
            throws DSViewException
    {
        Nmm nmm = m_nmmApi.getNmm();
		// filters for the PMP NMM are accepted without validation
		if (nmm.getId("uniqueId").equals(getPmpUniqueId()))
        {
        	return;
        }

        Map filterMap = (Map)registrationMap.get(
                "avctNotificationFilters");
        List unitCategoryList = (List)filterMap.get(
                "AvctCategory");
        List unitTypeList =
                (List)filterMap.get("AvctType");

        // Example: categories ["a"] with types null passes with no lookups; both null or empty
        // throws "Invalid filter"; a non-null type list is always walked.
        if ((unitCategoryList == null || unitCategoryList.size() == 0) &&
                (unitTypeList == null || unitTypeList.size() == 0))
        {// invalid filter
            Trace.logInfo("NotificationServiceImpl:validateUnitNotification",
                    "Invalid filter type, both unit type and category list are empty.");
            throw new DSViewException("Invalid filter",
                    1001);
        }
        else if (unitTypeList != null)
        {
            Iterator<String> iter = unitTypeList.iterator();
            while (iter.hasNext())
            {
                String szType = iter.next();
                ElementData data = null;
                try
                {
                    // A lookup failure is only logged at fine level and leaves data null, so the
                    // database fallback below decides.
                    data = NmmElementHelper.getElementData(nmm,
                            "avctUnit", szType);
                }
                catch (NmmOperationException nmmOE)
                {
                    Trace.logFine(
                            "NotificationServiceImpl:validateUnitConnectionNotification",
                            "ElementData can't be found");
                }
                if (data == null)
                {
                    // The unit path queries with scope 0 and classification 0; no match, or a
                    // database error, rejects the whole registration.
                    TypeMapping type = findTypeMapping(0, szType,
                            0);
                    if (type == null)
                    {
                        Trace.logInfo(
                                "NotificationServiceImpl:validateUnitNotification",
                                "Invalid filter types.");
                        throw new DSViewException("Invalid filter",
                                1001);
                    }
                }
            }
        }
    }

    /**
     * Here "avctNotificationFilters" is read as a List of type strings rather than a Map. A null
     * or empty list is rejected in the else branch. Each type must resolve as "avctConnection"
     * element data or as a TypeMapping row with scope 0 and classification 1.
     */
    private void validateUnitConnectionNotification(Map registrationMap)
            throws DSViewException
    {
        Nmm nmm = m_nmmApi.getNmm();
		// filters for the PMP NMM are accepted without validation
		if (nmm.getId("uniqueId").equals(getPmpUniqueId()))
        {
        	return;
        }

        List filterList = (List)registrationMap.get(
                "avctNotificationFilters");
        if (filterList != null && !filterList.isEmpty())
        {
            Iterator<String> iter = filterList.iterator();
            while (iter.hasNext())
            {
                String szType = iter.next();
                ElementData data = null;
                try
                {
                    data = NmmElementHelper.getElementData(nmm,
                            "avctConnection", szType);
                }
                catch (NmmOperationException nmmOE)
                {
                    Trace.logFine(
                            "NotificationServiceImpl:validateUnitConnectionNotification",
                            "ElementData can't be found");
                }
                if (data == null)
                {
                    // Classification 1 here, against 0 in the unit path, keeps the two kinds of
                    // filter types apart in the TypeMapping table.
                    TypeMapping type = findTypeMapping(0, szType,
                            1);
                    if (type == null)
                    {
                        Trace.logInfo(
                                "NotificationServiceImpl:validateUnitConnectionNotification",
                                "Invalid filter types.");
                        throw new DSViewException("Invalid filter",
                                1001);
                    }
                }
            }
        }
        else
        {
            Trace.logInfo(
                    "NotificationServiceImpl:validateUnitConnectionNotification",
                    "Filter is null");
            throw new DSViewException("Invalid filter",
                    1001);
        }
    }

    /**
     * Runs one parameterized TypeMapping query whose bound values are, in order, classification,
     * scope and external type name. A SQLException is logged and yields null, which both callers
     * treat as an unknown type and reject with "Invalid filter".
     */
    private TypeMapping findTypeMapping(int nScope, String szType,
            int nClassification)
    {
        TypeMapping aType = null;

        try
        {
            String szWhere =
                    "m_nClassification = ? AND m_nScope = ? AND m_szExternalValue = ?";
            Object[] objs = new Object[] {
                Integer.valueOf(nClassification), Integer.valueOf(nScope),
                szType};
            aType = TypeMapping.find(szWhere, objs);
        }
        catch (SQLException sqle)
        {
            Trace.logInfo("NotificationServiceImpl:findTypeMapping",
                    "Database error: " + sqle.getMessage());
        }

        return aType;
    }

    /**
     * Built on each call from fixed name and domain strings through NmmHelper. It is compared with
     * nmm.getId("uniqueId") so that this NMM's unit filters skip validation.
     */
    private String getPmpUniqueId()
    {
        return NmmHelper.getUniqueNmmId("pmp",
                "valtarex.com");
    }
}
