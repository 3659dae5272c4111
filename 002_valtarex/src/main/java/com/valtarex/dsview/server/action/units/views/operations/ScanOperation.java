/*
 * Describes a scan operation for units in the element view. It is offered only for units that are
 * target devices and report themselves scannable, needs between 2 and 16 selected items, and is
 * exclusive. The map given to the second constructor replaces the default empty map held in the
 * operation data field.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.Unit;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ScanOperation implements ElementViewOperation {

    public ScanOperation() {
    }

    public ScanOperation(Map mapData) {
        m_operationData = mapData;
    }	
	
    public Object apply(ElementViewNode evn, String[] subset, ElementViewOperationCallback evac) {
    	
        return null;      
    }

    /**
     * A Unit whose checks throw SQLException counts as not scannable, so bScannable stays false;
     * any non-Unit object is also rejected.
     */
    public boolean isApplicable(Object obj) {
        boolean bScannable = false;
        if(obj instanceof Unit) {
            try {
                Unit unit = (Unit) obj;
                bScannable = unit.isTargetDevice() && unit.isScanable();
            } catch(SQLException sqle) {
                // Filter out that invalid unit
            }
        }

        return bScannable;
    }

    public boolean isAvailable() {
        return true;
    }

    public int getMaxAllowed() {
        return 16;
    }

    public int getMinAllowed() {
        return 2;
    }
    public boolean isExclusive() {
        return true;
    }

    public void addData(String szKey, Object oValue) {}
    private Map m_operationData = new HashMap();    
}
