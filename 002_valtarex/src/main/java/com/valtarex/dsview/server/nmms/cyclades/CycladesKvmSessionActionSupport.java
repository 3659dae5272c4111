/*
 * Supplies a KVM session tool action for each type 1 connection path of a unit, and ignores every
 * other path. Each action is a javascript: URL that opens the kvmsession.do page in a small
 * resizable window. The window name holds the unit oid, so launching again for the same unit
 * reuses that window.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.ToolActionFeatureInterface;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class CycladesKvmSessionActionSupport implements ToolActionFeatureInterface {

    public CycladesKvmSessionActionSupport() {
    }
    
    /**
     * Needs no configuration from the interface element.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
    }
    
    /**
     * A null list of paths gives an empty list rather than null.
     */
    public List getToolActions( TransactionManager tzm, Unit unit, List connectionPaths) {
        
        List ret = new ArrayList();

        if( connectionPaths != null ) {
            Iterator iter = connectionPaths.iterator();
            while( iter.hasNext() ) {
                ConnectionPath cp = (ConnectionPath) iter.next();

                if (cp.getUserSideSegment().getType() == 1) {
                    // The query string carries the unit oid and this path's user port, the oid and
                    // port values that the launch action reads from its form. The final true
                    // argument and the .focus() call bring a reused window to the front.
                    ret.add( new ToolAction(
                        0,
                        null,
                        "javascript:window.open( '/dsview/protected/units/units/cyclades/kvmsession.do?oid=" + unit.getOid() + "&port=" + cp.getUserPort() + "', 'cycladesSession" + unit.getOid() + "', 'resizable=yes,directories=no,width=400,height=300,location=no,menubar=no,scrollbars=no,status=no,toolbar=no', true ).focus()"
                    ));
                }                
            }
        }
        
        return ret;
    }
}
