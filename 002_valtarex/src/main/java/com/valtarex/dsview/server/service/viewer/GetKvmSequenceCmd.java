package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

public class GetKvmSequenceCmd extends GetPrefsCmd  {

    @Override
    public void execute(InetAddress remoteAddr, Element request, Element reply) {
        // The type attribute is read but not used. This command always uses "addOnNmm".
        request.getAttribute("type");
        
       // for our purposes we are only interesting in nmm level data for this command
       String szName = "addOnNmm";
       
       // Owner and target are both taken from the unit, not from the user. See getPrefs(long,
       // String).
       Properties props = getPrefs(getSettingsTargetId(request), szName);
       
       String szKey = XmlHelper.getChildValue(request, "key");
       if (szKey == null) {
           Iterator iter = props.entrySet().iterator();
           while (iter.hasNext()) {
               Map.Entry me = (Map.Entry)iter.next();
               addProperty(reply, (String)me.getKey(), (String)me.getValue());
           }
       } else {
           String szUniqueDataKey = szKey;
           /*
            * Computer chassis data is stored under a unique compound id, so if the parent is a
            * computer chassis look up the id that should match this device.
            */
           try {
               UnitConnection uc = UnitConnection.find(getSettingsTargetId(request));
               if (uc != null) {
                   Unit unit = uc.getUserSideUnit();
                   if (!unit.isComputerChassis()) {
                       unit = uc.getTargetSideUnit();
                   }
                   // Computer-chassis data uses a key built from the NMM unique id. Unit type 120 and
                   // chassis without an NMM use the plain key.
                   if (unit.isComputerChassis() && unit.getUnitType() != 120) { // unit type 120 keeps the plain key
                       Nmm nmm = unit.getNmm();
                       if (nmm != null) {
                           String szUniqueNmmId = nmm.getId("uniqueId");
                           szUniqueDataKey = NmmHelper.getUniqueDataId(szUniqueNmmId, szKey);
                       }
                   }
               }
           } catch (SQLException sql) {
               // do nothing leave szUniqueDataKey the same
           }
           // The reply always uses the requested key, even when the value was found under a
           // compound key.
           addProperty(reply, szKey, props.getProperty(szUniqueDataKey));
       }
       XmlHelper.createChildValue(reply, "status", "0");
    }
    
    @Override
    public long getSettingsTargetId(Element request) {
        UnitConnection uc = getUnitConnection(request);
        if (uc != null) {
            return uc.getOid();
        }
        return getUnit(request).getOid();
    }
    
    @Override
    public long getSettingsOwnerId(Element request) {
        return User.getThreadUser().getOid();
    }

    /**
     * Uses the user-side unit when it is a computer chassis, otherwise the target-side unit; a
     * target that is a unit uses that unit. Its oid serves as both owner and target. A database
     * error or missing settings gives empty properties.
     */
    protected Properties getPrefs(long lTargetId, String szName) {
        try {
            UnitConnection uc  = UnitConnection.find(lTargetId);
            Unit unit = (uc == null) ? Unit.find(lTargetId) : uc.getUserSideUnit();
            if (unit == null) {
                return new Properties();
            }
            if (uc != null && !unit.isComputerChassis()) {
                unit = uc.getTargetSideUnit();
            }
            Settings settings = Settings.find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
               new Object[] { new Long(unit.getOid()), new Long(unit.getOid()), szName });
            if (settings != null) {
                return settings.getProperties();
            }
        }
        catch (SQLException sqle) {
            Trace.logError("GetKvmSequenceCmd:getPrefs", "DB Error", sqle);
        }
        return new Properties();
    }
    
    @Override
    protected void addProperty(Element outer, String szKey, String szValue) {
        if (szKey != null) {
            Element elem = XmlHelper.createChildElement(outer, "property");

            XmlHelper.createChildValue(elem, "key", szKey);
            if (szValue != null) {
                XmlHelper.createChildValue(elem, "value", szValue);
            }
        }
    }
}
