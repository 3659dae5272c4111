/*
 * Configures an ASMP-based firmware upgrade from an XML interface element and then runs it over a
 * pooled ASMP session. `init` fills the fields from `image` and `asmppush` child elements.
 * `upgrade` later passes those values unchanged to `UpgradeHelper`, so `init` must have succeeded
 * before `upgrade` is called. `upgradeTarget` always throws, and `isUpgradeSupported` always
 * answers true.
 */
package com.valtarex.dsview.server.nmms.upgrade;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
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

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>BasicUpgradeSupport</code> is the class that implements
 * <code>UpgradeFeatureInterface</code>. This class decides the
 * ASMP tags to use per model request
 */
public class BasicUpgradeSupport implements UpgradeFeatureInterface
{
    /**
     * Stays -1 until an `image` element is parsed, so -1 means no image OEM was configured.
     */
    private int m_nImageOemCode = -1;
    private String m_szControlOid = null;
    private String m_szControlValue = null;
    private String m_szFileNameOid = null;
    private String m_szStatusOid =  null;
    private String m_szFailReasonOid =  null;
    /**
     * Stays null when `upgradeTimeout` is absent or empty; that null is handed to `UpgradeHelper`
     * as is.
     */
    private Long m_lUpgradeTimeout = null;
    
    public void init(Nmm nmm, Element interfaceElement) 
        throws ExceptionRequestFailed 
    {
        Trace.logInfo("BasicUpgradeSupport:init", "init()");
        
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        // Only Element children are handled; text and comment nodes such as whitespace between
        // tags are skipped.
        for (int n = 0; n < interfaceNodes.getLength(); ++n) 
        {
            Node interfaceNode = interfaceNodes.item(n);

            if (interfaceNode instanceof Element)
            {
                Element element = (Element) interfaceNode;
                String szTagName = element.getTagName();
                
                // Elements are applied in document order, so a repeated `image` or `asmppush`
                // element overwrites the values set by an earlier one.
                if (szTagName.equals("image"))
                {
                    Trace.logInfo("BasicUpgradeSupport:init", "parsing image"); 
                    parseImageElement(element);
                }
                else if (szTagName.equals("asmppush"))
                {
                    Trace.logInfo("BasicUpgradeSupport:init", "parsing asmppush"); 
                    // DOM `getAttribute` returns an empty string for an absent attribute, which is
                    // why the check below tests for "" as well as null.
                    m_szControlOid = element.getAttribute("controlOid");
                    m_szControlValue = element.getAttribute("controlValue");
                    m_szFileNameOid = element.getAttribute("fileNameOid");
                    m_szStatusOid =  element.getAttribute("statusOid");
                    m_szFailReasonOid =  element.getAttribute("failReasonOid");
                    String szTimeout =  element.getAttribute("upgradeTimeout");
                    
                    // The timeout is the one optional attribute. A non-numeric value makes `new
                    // Long` throw `NumberFormatException`, which is not caught here and leaves
                    // `init` as that unchecked exception.
                    if (szTimeout != null && !szTimeout.equals(""))
                    {
                        m_lUpgradeTimeout = new Long(szTimeout);
                    }
                    Trace.logInfo("BasicUpgradeSupport:init", 
                            " m_szControlOid = " +  m_szControlOid +
                            " m_szControlValue = " +  m_szControlValue +
                            " m_szFileNameOid = " +  m_szFileNameOid +
                            " m_szStatusOid = " +  m_szStatusOid +
                            " m_szFailReasonOid = " +  m_szFailReasonOid +
                            " m_lUpgradeTimeout = " + m_lUpgradeTimeout);
                    // Each of the five OID and value attributes is required, and any one missing
                    // fails `init`. Fields assigned before the throw keep their values.
                    if (m_szControlOid == null || 
                        m_szControlOid.equals("") ||
                        m_szControlValue == null ||
                        m_szControlValue.equals("") ||
                        m_szFileNameOid == null ||
                        m_szFileNameOid.equals("") ||
                        m_szStatusOid == null ||
                        m_szStatusOid.equals("") ||
                        m_szFailReasonOid == null ||
                        m_szFailReasonOid.equals("")) 
                    {
                        Trace.logInfo("BasicUpgradeSupport:init", 
                                "Attribute is missing");
                        throw (new ExceptionRequestFailed("Attribute is missing for asmppush in upgrade feature"));
                    }
                }
                else
                {
                    Trace.logInfo("BasicUpgradeSupport:init", "Unknown Tag: " + szTagName);
                    // Any tag other than `image` or `asmppush` stops parsing. Elements already
                    // handled keep whatever they set.
                    throw (new ExceptionRequestFailed("Unknown Tag in BasicUpgradeSupport: " + szTagName));                
                }
            }
        }
    }
    
    private void parseImageElement(Element elem)
        throws ExceptionRequestFailed
    {
        Trace.logInfo("BasicUpgradeSupport:parseImageElement", "entering"); 
        // An absent `imageOEM` yields "", which `parseInt` rejects, so an `image` element without
        // it fails `init`.
        String szImageOem = elem.getAttribute("imageOEM");
        try
        {
            m_nImageOemCode = Integer.parseInt(szImageOem);
            Trace.logInfo("BasicUpgradeSupport:parseImageElement", "m_nImageOemCode = " + m_nImageOemCode); 
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("BasicUpgradeSupport:parseImageElement", "A image tag was found but its imageOEM attribute was not valid.");
            throw (new ExceptionRequestFailed("image imageOEM attribute")); 
        }
    }
    
    /**
     * The type is ignored; every image type gets the single code read in `init`.
     */
    public int getImageOemCode(String szType)
    {
        return m_nImageOemCode;
    }
    
    public Map upgrade(Unit unit, User user, Long fileRecordOid) 
            throws NmmOperationException
    {
        Trace.logInfo("BasicUpgradeSupport:upgrade", "entering");
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // The same key is used both to borrow and to return the session, tying the pooled
        // connection to this unit.
        Object key = AsmpConnPoolKeyFactory.createKey(unit);
        ThreadAsmpSession session = null;
        String szUpgradeStatus = null;
        try
        {
            session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().
                borrowObject(key);
            // set the user name for the connection
            session.setUsername(user.getName());
        }
        catch (Exception e) 
        {
            Trace.logError("BasicUpgradeSupport:upgrade", "got ExceptionRequestFailed:" + e);
            throw (new NmmCommunicationException(rb.getString("errors.firmwarefile.comm")));
        } 
        try
        {
            UpgradeHelper uh = new UpgradeHelper(m_szControlOid, 
                                                 m_szControlValue, 
                                                 m_szFileNameOid, 
                                                 m_szStatusOid, 
                                                 m_szFailReasonOid, 
                                                 m_lUpgradeTimeout);
            // The returned status string becomes the `AvctFileStatus` entry of the result map.
            szUpgradeStatus =  uh.upgradeUnit(false, session, fileRecordOid);            
        }
        finally
        {
            // Running in `finally` returns the borrowed session even when `upgradeUnit` throws. A
            // failure to return it is only logged, so it cannot hide the upgrade's own exception.
            try 
            {
                AsmpConnectionPool.getInstance().returnObject(key, session);
            } 
            catch (Exception e) 
            {
                Trace.logError("BasicUpgradeSupport:upgrade", "Failed To Return ASMP Connection", e);
            }
        }
        // The result uses the same `AvctFileStatus` key as the add-on upgrade result map. Here the
        // status string is stored without a resource-bundle lookup.
        Map returnMap = new HashMap();
        returnMap.put("AvctFileStatus", szUpgradeStatus);
        // A reboot is reported for every completed upgrade, whatever the status string says.
        returnMap.put("AvctReboot", new Boolean(true));
        return returnMap;
    }

    /**
     * Upgrading a target unit is not supported by this feature; this method
     * always throws.
     * @param controllingUnit The parent unit hosting the controlling Associate of the Target unit.
     * @param targetUnit Target to be upgraded.
     * @param user The user initiating the upgrade.
     * @param fileRecordOid Identifier for the firmware file.
     * @return never returns normally.
     * @throws NmmOperationException always, since the operation is not supported.
     */
    public Map upgradeTarget(Unit controllingUnit, Unit targetUnit, User user,
            Long fileRecordOid) throws NmmOperationException
    {
        throw (new NmmOperationException("Operation not supported"));
    }

    /**
     * Determines if upgrade is supported for the specified unit. 
     * @param   unit The unit for which the query is applied.
     * @return  true if upgrade is enabled, false otherwise
     */
    public boolean isUpgradeSupported(Unit unit) 
    {
        // The unit is not examined, so support is reported even if `init` never ran.
        return true;
    }
}
