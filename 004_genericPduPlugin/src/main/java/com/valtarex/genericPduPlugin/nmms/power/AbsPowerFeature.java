package com.valtarex.genericPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Power feature abstract class, most extenders of this class
 * will not need to override any of the methods, in most cases
 * here will not need to implement this interface at all.
 */
public abstract class AbsPowerFeature implements PowerFeatureInterface
{
    protected String m_szControlStatusOid = null;

    /**
     * Init method
     *
     * @param nmm Nmm we are in
     * @param interfaceElement element of the interface to initialize
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        // Child elements are visited but the tag names are never used, so no setting is read from
        // the interface element here.
        NodeList      lstNodes=interfaceElement.getChildNodes();
        Node          node    = null;
        Element       element = null;
        String        szTag   = null;

        // Walk the child nodes now.
        for(int ii=0; ii<lstNodes.getLength(); ii++) {
            if(lstNodes.item(ii) instanceof Element) {
                node    = lstNodes.item(ii);
                element = (Element)node;
                szTag   = element.getTagName();
            }
        }
    }

    /**
     * This is a sample of how to set a power varaible.  The variable is set
     * on the target's outlet index through the controller's SNMP connection.
     *
     * @param cu  Unit who's ASMP/SNMP we can communicate with
     * @param tu  Unt this feature belongs to
     * @param szMibVar variable to set
     * @param szState state to put the variable in
     */
    protected void setPowerState(Unit cu, Unit tu, String szMibVar, String szState)
    throws NmmOperationException {
        // The outlet index comes from the target unit, while the connection is opened on the
        // controller unit, since the controller carries the SNMP link.
        String outletIdx = tu.getTargetIndex();
        // Without an outlet index no indexed variable name can be built, so this fails before any
        // connection is opened.
        if(outletIdx == null) {
            Trace.logError("AbsPowerFeature:setPowerState", "Outlet index not found");
            throw new NmmOperationException();
        }
        NmmSnmpConnection conn = new NmmSnmpConnection();
        try {
            conn.openConnection(cu);
            // The variable is addressed as name[index], for example "var[3]" for outlet index 3.
            conn.getMibAccess().set(szMibVar+"["+outletIdx+"]", szState);
        } catch(Exception e) {
            Trace.logError("AbsPowerFeature:setPowerState", "Failed To Set Power State", e);
            // Any open or set failure is wrapped so callers see only NmmOperationException.
            throw new NmmOperationException(e);
        } finally {
            try {
                // Closing runs on success and on failure; a close error is only logged, so it
                // never hides the original exception.
                conn.closeConnection();
            } catch (Exception x) {
                Trace.logError("AbsPowerFeature:setPowerState", "Failed To Return ASMP Connection", x);
            }
        }
    }

    /**
     * Lock the outlet.
     */
    public void powerLock(Unit cu, Unit target)
            throws NmmOperationException {
        // Lock is unsupported by default; subclasses that support it must override this.
        throw new NmmOperationException("Lock is not supported by this NMM");
    }

    /**
     * Unlock the outlet.
     */
    public void powerUnlock(Unit cu, Unit target)
            throws NmmOperationException {
        throw new NmmOperationException("Unlock is not supported by this NMM");
    }
}
