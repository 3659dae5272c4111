package com.valtarex.alvibexRackPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.power.AbsPowerPduControl;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

/**
 * Outlet power control for this rack PDU. desiredState is 1 for on, 2 for off and 3 for cycle
 * power.
 */
public class alvibexRackPduPowerSupport extends AbsPowerPduControl {
    public String getControlVariable() {
        return "lgpPduRcpEntryControl";
    }

    /**
     * Any value other than 2 or 3 maps to "on".
     */
    public String getControlString(int desiredState) {
        if (desiredState == 2)
            return "off";
        else if (desiredState == 3)
            return "cycle-power";
        else
            return "on";
    }

    public String getStatusVariable() {
        return "lgpPduRcpEntryPwrState";
    }

    public String getLockedStateVariable() {
        return "lgpPduRcpEntryControlLock";
    }

    public boolean isLocked(String idx, String state, String lockedState) {
        return lockedState.equalsIgnoreCase("locked");
    }

    /**
     * Returns true when the outlet is on for an on or cycle request, or off for an off request;
     * otherwise, and while the outlet is in an off-pending-on state, false.
     */
    public boolean inCorrectState(String idx, int desiredState, String state, String lockedState) {

        if (state.toLowerCase().startsWith("off-pending-on")) {
            return false;
        } else if ("on".equalsIgnoreCase(state) &&
                ((desiredState == 1) ||
                        (desiredState == 3))) {
            return true;
        } else if ("off".equalsIgnoreCase(state) &&
                (desiredState == 2)) {
            return true;
        } else
            return false;
    }

    /**
     * Gets the power state
     *
     * @param controller
     * @param target     what to get the power state for
     * @return 1 for on, 2 for off, 12 for on and locked, 11 for off and locked,
     * 5 for off pending on, or 0 if the state could not be determined
     * @throws NmmOperationException on error
     */
    public int getPowerState(Unit controller, Unit target) throws NmmOperationException {
        // reads in data, and depending on if the outlet is on/off sets the appropriate status as well as if it's locked
        int nState = 0;
        PluginSnmpConnection session = null;
        try {
            session = new PluginSnmpConnection(controller);
            String outletIdx = target.getTargetIndex();
            if (outletIdx != null) {
                Object state = session.get("lgpPduRcpEntryPwrState[" + outletIdx + "]");
                Object locked = session.get("lgpPduRcpEntryControlLock[" + outletIdx + "]");
                // The lock state only changes the result when the outlet is on or off; the pending
                // state ignores it.
                String stateStr = state.toString();
                String lockedState = locked.toString();
                if (stateStr.toLowerCase().startsWith("off-pending-on"))
                    nState = 5;
                else if ("on".equalsIgnoreCase(stateStr)) {
                    nState = 1;
                    if (lockedState.equalsIgnoreCase("locked"))
                        nState = 12;
                } else if ("off".equalsIgnoreCase(stateStr)) {
                    nState = 2;
                    if (lockedState.equalsIgnoreCase("locked"))
                        nState = 11;
                }
            }
        } catch (Exception ex) {
            Trace.logError("alvibexRackPduTargetPowerSupport:getPowerState", "Error Establishing a network session" + controller.getName(), ex);
            throw new NmmOperationException(ex);
        } finally {
            if (session != null)
                try {
                    session.closeConnection();
                } catch (Exception ex) {
                }
        }
        return nState;
    }

}
