/*
 * Upgrades a unit's firmware through the appliance it is connected to, pushing the file over a
 * pooled ASMP session using OIDs read from configuration. init must run first: it reads an image
 * element (the OEM code) and an asmppush element (control, file name, status and fail-reason OIDs,
 * plus an optional timeout). upgrade picks the appliance connection and derives a table index from
 * its connection id. It then either hands the job to the appliance's add-on NMM through
 * upgradeTarget, or borrows an ASMP session and runs UpgradeHelper.upgradeUnit with the stored
 * settings. In the second case the result map carries the helper's status string and AvctReboot
 * false.
 */
package com.valtarex.dsview.server.nmms.upgrade;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.UpgradeHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PMUpgradeSupport implements UpgradeFeatureInterface
{

    private int m_nImageOemCode = -1;

    /**
     * The OID fields stay null until init parses an asmppush element, which rejects any that is
     * missing or empty; upgrade passes them unchanged to UpgradeHelper.
     */
    private String m_szControlOid = null;

    private String m_szControlValue = null;

    private String m_szFileNameOid = null;

    private String m_szStatusOid = null;

    private String m_szFailReasonOid = null;

    /**
     * Left null when the optional upgradeTimeout attribute is absent or empty.
     */
    private Long m_lUpgradeTimeout = null;

    public PMUpgradeSupport()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface#init(com.valtarex.dsview.server.service.nmm.Nmm,
     *      org.w3c.dom.Element)
     */

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        // Accepts only image and asmppush children; a repeated element overwrites the earlier
        // values, and any other tag aborts init with ExceptionRequestFailed.
        Trace.logInfo("PMUpgradeSupport:init", "init()");
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        for (int n = 0; n < interfaceNodes.getLength(); n++)
        {
            // get the node from the interface node list
            Node interfaceNode = interfaceNodes.item(n);
            // is this node an element?
            if (interfaceNode instanceof Element)
            {
                Element element = (Element) interfaceNode;
                String szTagName = element.getTagName();
                if (szTagName.equals("image"))
                {
                    Trace.logInfo("PMUpgradeSupport:init", "parsing image");
                    parseImageElement(element);
                }
                else if (szTagName.equals("asmppush"))
                {
                    Trace.logInfo("PMUpgradeSupport:init", "parsing asmppush");
                    m_szControlOid = element.getAttribute("controlOid");
                    m_szControlValue = element.getAttribute("controlValue");
                    m_szFileNameOid = element.getAttribute("fileNameOid");
                    m_szStatusOid = element.getAttribute("statusOid");
                    m_szFailReasonOid = element.getAttribute("failReasonOid");
                    String szTimeout = element.getAttribute("upgradeTimeout");
                    // new Long parses decimal, so "600000" gives 600000; a non-numeric value
                    // throws NumberFormatException out of init.
                    if (szTimeout != null && !szTimeout.equals(""))
                    {
                        m_lUpgradeTimeout = new Long(szTimeout);
                    }

                    Trace.logInfo("PMUpgradeSupport:init", " m_szControlOid = " + m_szControlOid
                            + " m_szControlValue = " + m_szControlValue + " m_szFileNameOid = "
                            + m_szFileNameOid + " m_szStatusOid = " + m_szStatusOid
                            + " m_szFailReasonOid = " + m_szFailReasonOid + " m_lUpgradeTimeout = "
                            + m_lUpgradeTimeout);

                    // Check if all the attributes for the asmppush tag were
                    // set
                    // as the upgradeTimeout attribute is optional, don't
                    // check for it

                    if ((m_szControlOid == null) || (m_szControlOid.equals(""))
                            || (m_szControlValue == null) || (m_szControlValue.equals(""))
                            || (m_szFileNameOid == null) || (m_szFileNameOid.equals(""))
                            || (m_szStatusOid == null) || (m_szStatusOid.equals(""))
                            || (m_szFailReasonOid == null) || (m_szFailReasonOid.equals("")))
                    {
                        // The check runs after the fields are assigned, so they keep the partial
                        // values even when init fails here.
                        Trace.logInfo("PMUpgradeSupport:init", "Attribute is missing");
                        throw new ExceptionRequestFailed(
                                "Attribute is missing for asmppush in upgrade feature");
                    }

                }
                else
                {
                    Trace.logInfo("PMUpgradeSupport:init", "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("Unknown Tag in PMUpgradeSupport: "
                            + szTagName);
                }
            }
        }
    }

    /**
     * A missing attribute yields an empty string from getAttribute, so a missing or non-numeric
     * imageOEM both end as ExceptionRequestFailed; "7" stores 7.
     */
    private void parseImageElement(Element elem) throws ExceptionRequestFailed
    {
        Trace.logInfo("PMUpgradeSupport:parseImageElement", "entering");
        String szImageOem = elem.getAttribute("imageOEM");
        try
        {
            m_nImageOemCode = Integer.parseInt(szImageOem);
            Trace.logInfo("PMUpgradeSupport:parseImageElement", "m_nImageOemCode = "
                    + m_nImageOemCode);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("PMUpgradeSupport:parseImageElement",
                    "A image tag was found but its imageOEM attribute was not valid.");
            throw new ExceptionRequestFailed("image imageOEM attribute");
        }
    }

    /**
     * Returns the image oem code supported by this NMM
     * 
     * @return The supported image oem code
     */
    public int getImageOemCode(String szType)
    {
        return m_nImageOemCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface#upgrade(com.valtarex.dsview.server.model.Unit,
     *      com.valtarex.dsview.server.model.User, java.lang.Long)
     */
    public Map upgrade(Unit unit, User user, Long fileRecordOid) throws NmmOperationException
    {
        Trace.logInfo("PMUpgradeSupport:upgrade", "entering");
        // Stays 0 when the connection id has two characters or fewer, or when its tail is not a
        // number.
        int nTableIndex = 0;
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        UnitConnection applianceUnitConn = getApplianceConnection(unit);
        if (applianceUnitConn == null)
        {
            Trace.logError("PMUpgradeSupport:upgrade", "No connection to applaince found");
            throw new NmmOperationException();
        }

        Unit applianceUnit = null;

        try
        {
            applianceUnit = applianceUnitConn.getUserSideUnit();

            String szConnId = applianceUnitConn.getConnectionId();
            // The id is read as two leading characters followed by a decimal index, so "ab7" gives
            // table index 7, while "ab" keeps 0.
            if (szConnId.length() > 2)
            {
                String szIndex = szConnId.substring(2);
                nTableIndex = Integer.valueOf(szIndex).intValue();
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("PMUpgradeSupport:upgrade", "Failed To get applaince from connection",
                    sqle);
            throw new NmmOperationException();
        }
        catch (NumberFormatException nfe)
        {
            Trace.logInfo("PMUpgradeSupport:upgrade",
                    "Unable to determine index info from connection id");
            // nTableIndex stays 0
            nTableIndex = 0;
        }
        if (applianceUnit == null)
        {
            Trace.logError("PMUpgradeSupport:upgrade", "No appliance unit found");
            throw new NmmOperationException();
        }

        // When the appliance is managed by an NmmAddOn exposing an Upgrade feature, the whole
        // upgrade is delegated and that map is returned unchanged. The ASMP path and the
        // configured OIDs are then not used.
        Nmm applianceNmm = applianceUnit.getNmm();
        if ((applianceNmm != null) && (applianceNmm instanceof NmmAddOn))
        {
            // Let the appliance's add-on NMM upgrade this unit as its target
            UpgradeFeatureInterface ufi = (UpgradeFeatureInterface) applianceNmm
                    .getFeatureInterface("Upgrade");
            if (ufi != null)
            {
                return ufi.upgradeTarget(applianceUnit, unit, user, fileRecordOid);
            }
        }

        String szUpgradeStatus;
        // Identifies the appliance's session pool; the borrowed session must be returned with this
        // same key.
        Object key = AsmpConnPoolKeyFactory.createKey(applianceUnit);
        ThreadAsmpSession session = null;
        try
        {
            session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
            session.setUsername(user.getName());
            szUpgradeStatus = null;
        }
        catch (Exception e)
        {
            // Any exception from borrowing or from setting the user name is reported as a
            // communication error.
            Trace.logError("PMUpgradeSupport:upgrade", "got ExceptionRequestFailed:" + e);
            throw new NmmCommunicationException(rb.getString("errors.firmwarefile.comm"));
        }
        try
        {
            UpgradeHelper uh = new UpgradeHelper(m_szControlOid, m_szControlValue, m_szFileNameOid,
                    m_szStatusOid, m_szFailReasonOid, m_lUpgradeTimeout, nTableIndex);
            // The helper performs the ASMP push with the configured OIDs and table index; its
            // returned string becomes AvctFileStatus.
            szUpgradeStatus = uh.upgradeUnit(false, session, fileRecordOid);
        }
        finally
        {
            // Returns the session even when upgradeUnit throws, so the pool gets it back. A failed
            // return is only logged, so it cannot replace the upgrade's own result or exception.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(key, session);
            }
            catch (Exception e)
            {
                Trace.logError("PMUpgradeSupport:upgrade", "Failed To Return ASMP Connection", e);
            }
        }
        Map returnMap = new HashMap();
        returnMap.put("AvctFileStatus", szUpgradeStatus);
        returnMap.put("AvctReboot", new Boolean(false));
        return returnMap;
    }

    /**
     * Chooses among the connections whose target side is this unit. It prefers the first of type 4
     * in list order, then the first of type 11, then the first of any type, so types [11, 3, 4]
     * yield the type 4 entry. It returns null when there are no connections or the lookup fails,
     * and upgrade turns null into NmmOperationException.
     */
    private UnitConnection getApplianceConnection(Unit unit)
    {
        try
        {
            List unitConnections = UnitConnection.findAllByTargetSideUnit(unit);
            // Prefer a type 4 connection, then a type 11 one, then the first one found
            for (Iterator iter = unitConnections.iterator(); iter.hasNext();)
            {
                UnitConnection unitConnection = (UnitConnection) iter.next();
                if (unitConnection.getType() == 4)
                {
                    return unitConnection;
                }
            }
            for (Iterator iter = unitConnections.iterator(); iter.hasNext();)
            {
                UnitConnection unitConnection = (UnitConnection) iter.next();
                if (unitConnection.getType() == 11)
                {
                    return unitConnection;
                }
            }
            if (unitConnections.size() > 0)
            {
                return (UnitConnection) unitConnections.get(0);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("PMUpgradeSupport:getApplianceConnection",
                    "Failed To Access UnitConnections", sqle);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface#upgradeTarget(com.valtarex.dsview.server.model.Unit,
     *      com.valtarex.dsview.server.model.Unit, com.valtarex.dsview.server.model.User,
     *      java.lang.Long)
     */
    public Map upgradeTarget(Unit controllingUnit, Unit targetUnit, User user, Long fileRecordOid)
            throws NmmOperationException
    {
        // This class never upgrades a unit through a controlling unit, so every call fails.
        throw new NmmOperationException("Operation not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface#isUpgradeSupported(com.valtarex.dsview.server.model.Unit)
     */
    public boolean isUpgradeSupported(Unit unit)
    {
        // Reports support for any unit without inspecting it.
        return true;
    }
}
