/*
 * Sends outlet power commands and reads outlet power state over SNMP through a controller unit.
 * The three control methods pass the inherited setPowerState helper the same outlet control object
 * name with a different command word. getPowerState opens its own connection, reads the outlet's
 * power state and lock state at the target's index, and maps the pair to an integer code. Any
 * failure in that read is logged and rethrown as NmmOperationException, and a connection that was
 * opened is closed in the finally block.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.power.AbsPowerFeature;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

public class alvibexRackPduTargetPowerSupport extends AbsPowerFeature
{
    public void powerOn(Unit cu, Unit tu)
            throws NmmOperationException
    {
        // The command word is the only thing that differs between powerOn, powerOff and
        // powerCycle.
        this.setPowerState(cu, tu, "lgpPduRcpEntryControl", "on");
    }

    public void powerOff(Unit cu, Unit tu)
            throws NmmOperationException
    {
        this.setPowerState(cu, tu, "lgpPduRcpEntryControl", "off");
    }

    public void powerCycle(Unit cu, Unit tu)
        throws NmmOperationException
    {
        this.setPowerState(cu, tu, "lgpPduRcpEntryControl", "cycle-power");
    }

    public int getPowerState(Unit controller, Unit target)
        throws NmmOperationException
    {
        // 0 is returned when the target has no index or the state text matches none of the
        // branches below.
        int nState = 0;
        PluginSnmpConnection session = null;
        try
        {
            session = new PluginSnmpConnection(controller);
            String outletIdx = target.getTargetIndex();

            if(outletIdx != null)
            {
                // Both values are read before either is inspected, and any exception here,
                // including from toString, reaches the catch below.
                Object state = session.get("lgpPduRcpEntryPwrState[" + outletIdx + "]");
                Object locked = session.get("lgpPduRcpEntryControlLock[" + outletIdx + "]");
                String stateStr = state.toString();
                String lockedState = locked.toString();
                // This is checked before the exact "on" and "off" tests and ignores the lock
                // state, so any state beginning with this prefix in any letter case gives 5.
                if (stateStr.toLowerCase().startsWith("off-pending-on"))
                {
                    nState = 5;
                }
                else if ("on".equalsIgnoreCase(stateStr))
                {
                    // Worked codes: "on" unlocked gives 1 and locked gives 12, while "off"
                    // unlocked gives 2 and locked gives 11, with both words compared ignoring
                    // case.
                    nState = 1;
                    if(lockedState.equalsIgnoreCase("locked"))
                    {
                        nState = 12;
                    }
                }
                else if ("off".equalsIgnoreCase(stateStr))
                {
                    nState = 2;
                    if(lockedState.equalsIgnoreCase("locked"))
                    {
                        nState = 11;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Trace.logError("alvibexRackPduTargetPowerSupport:getPowerState",
                "Error Establishing a network session" + controller.getName(), ex);
            throw new NmmOperationException(ex);
        }
        finally
        {
            if (session != null)
            {
                // A failure while closing is swallowed so it cannot replace the returned state or
                // the exception already being thrown.
                try{session.closeConnection();}catch(Exception ex){}
            }
        }
        return nState;
    }
}
