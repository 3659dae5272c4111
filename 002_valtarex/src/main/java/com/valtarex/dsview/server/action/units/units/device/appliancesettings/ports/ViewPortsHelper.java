package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.data.EnumDataFieldInfo;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Shared helpers for the port setting pages: navigation, type drop-downs, and lookup of the unit
 * connected to a port.
 */
public class ViewPortsHelper {
    public static void setupNavigation(HttpServletRequest request, String szParentNode,
            String szPortIndex) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szPattern = rb.getString("units.cpsPorts.label");
        MessageFormat msgFormatter = new MessageFormat(szPattern, DSViewI18n.getLocale());
        Object[] aoParams = new Object[]{szPortIndex};
        // This uses the static format, so msgFormatter and its locale are not used.
        String szPortLabel = MessageFormat.format(szPattern, aoParams);

        ArrayList rlist = new ArrayList();
        // The navigation list has one entry, for this port only.
        rlist.add(new NavResource(szParentNode, szPortIndex, szPortLabel));
        request.setAttribute("portNums", rlist);
    }

    /**
     * populate the CustomeEnumeration and place it in the "httpServletRequest" with "szAttrName"
     * @param request : http request which the list needs to be placed.
     * @param szAttrName : tha atribute name which the enumeration set needs to be kept
     * @param szProperty : property name where the resource string is held
     * @param dfi : dataField info which holds the list of possible values for drop down
     * @param excludeSet : list of keys which needs to be excluded from the enumeration drop down
     * @param addMap : in order to add a new entry to the drop down enter the key and the
     *        resourceString
     */
    public static void setupCustomEnumeration(HttpServletRequest request, String szAttrName,
            String szProperty, DataFieldInfo dfi, Set excludeSet, Map addMap) {
        HashMap hmCustomEnum = new HashMap();
        // If dfi is not an enumeration, the attribute is an empty HashMap and not a
        // ValueSortedSet, so the page gets a different type.
        if ((dfi != null) && (dfi instanceof EnumDataFieldInfo)) {
            // get the possible values for the enumeration list from the given data fild info.
            Set setOfValues = ((EnumDataFieldInfo) dfi).getValues();

            for (Iterator iter = setOfValues.iterator(); iter.hasNext();) {
                boolean bExclude = false;
                String szKey = (String) iter.next();
                for (Iterator excludeIter = excludeSet.iterator(); excludeIter.hasNext();) {
                    String szExcludeKey = (String) excludeIter.next();
                    // Exclusion keys are matched without regard to case.
                    if (szKey.compareToIgnoreCase(szExcludeKey) == 0) {
                        bExclude = true;
                        break;
                    }
                }
                // The exclude check runs before addMap, so an added key is kept even if it is also
                // in excludeSet.
                if (!bExclude) {
                    String szResourceString = AmpHelper.getResourceString(szProperty, szKey);
                    hmCustomEnum.put(szKey, szResourceString);
                }
            }

            // add all the entries in the map which needs to be added to the customeEnumeration Map
            for (Iterator addIter = addMap.entrySet().iterator(); addIter.hasNext();) {
                Map.Entry meAdd = (Map.Entry) addIter.next();
                // An added key with the same name as an enumeration key replaces that key's label.
                hmCustomEnum.put(meAdd.getKey(), meAdd.getValue());
            }
            request.setAttribute(szAttrName, new ValueSortedSet(DSViewI18n.getLocale(),
                hmCustomEnum));
            return;
        }
        request.setAttribute(szAttrName, hmCustomEnum);
        return;
    }

    /*
     * Find the name for the connected port out of dsview
     */
    public static String findPortDbName(Unit unit, int portFromAppliance) {
        // the unit findPortDbUnit takes: on a KVM switch the input port's, not the power device's
        Unit ts = findPortDbUnit(unit, portFromAppliance);
        return (ts != null && ts.getName() != null) ? ts.getName() : "";
    }

    /*
     * Find the oid for the connected port in dsview
     */
    public static Long findPortOid(Unit unit, int portFromAppliance) {
        Unit spc = null;
        try {
            List targetList = unit.getTargetSideUnitMappings();
            for (int j = 0; j < targetList.size(); j++) {
                UnitConnection uc = (UnitConnection) targetList.get(j);
                int portFromDatabase = uc.getUserPort();
                if (portFromDatabase == portFromAppliance && uc.getType() == UnitConnection.TYPE_SPC) {
                    spc = uc.getTargetSideUnit();
                } else if (portFromDatabase == portFromAppliance) {
                    Unit ts = uc.getTargetSideUnit();
                    // An oid of -1 is returned as null. Here ts is not checked for null, which
                    // differs from findPortDbName.
                    if (ts.getOid() != -1)
                        return new Long(ts.getOid());
                    return null;
                }
            }
            if (spc != null && spc.getOid() != -1)
                return new Long(spc.getOid());
        } catch (SQLException sqle) {
            return null;
        }
        return null;
    }

    /**
     * find the Dsview Unit which the appliance port is connected to
     * @param unit appliance unit
     * @param portFromAppliance appliance's port index
     * @return Unit
     */
    public static Unit findPortDbUnit(Unit unit, int portFromAppliance) {
        Unit spc = null;
        try {
            List targetList = unit.getTargetSideUnitMappings();
            for (int j = 0; j < targetList.size(); j++) {
                UnitConnection uc = (UnitConnection) targetList.get(j);
                int portFromDatabase = uc.getUserPort();
                // a power device (SPC) is the port's unit only when nothing else is on the port:
                // a KVM switch numbers its serial port apart from the input port of that number
                if (portFromDatabase == portFromAppliance && uc.getType() == UnitConnection.TYPE_SPC) {
                    spc = uc.getTargetSideUnit();
                } else if (portFromDatabase == portFromAppliance) {
                    Unit ts = uc.getTargetSideUnit();
                    // This may return null when the mapping has no connected unit, so callers
                    // cannot tell that apart from no match.
                    return ts;
                }
            }
        } catch (SQLException sqle) {
            return null;
        }
        return spc;
    }

}
