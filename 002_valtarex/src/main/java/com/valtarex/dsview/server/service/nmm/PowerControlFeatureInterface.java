package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;

import java.util.List;

/**
 * Power operations on single connections or whole units; state values are the int constants below.
 */
public interface PowerControlFeatureInterface extends FeatureInterface
{
    /**
     * The feature this service manages.
     */
    public static final String FEATURE_NAME = "PowerControl";

    // These values define the power control functionality.
    public static final int POWER_UNKNOWN = 0;
    /**
     * ON, OFF and CYCLE are 1, 2 and 3; the pending states below are derived from them.
     */
    public static final int POWER_ON = 1;
    public static final int POWER_OFF = 2;
    public static final int POWER_CYCLE = 3;

    /**
     * The locked states use values that do not overlap the derived pending values 4 to 6.
     */
    public static final int POWER_LOCKED_ON = 12;
    public static final int POWER_LOCKED_OFF = 11;

    /**
     * The pending values are offset by POWER_CYCLE: off is 3+1=4, on is 3+2=5, cycle is 3+3=6.
     * Reordering the base values would shift them.
     */
    public static final int POWER_PEND_OFF = POWER_CYCLE + POWER_ON;
    public static final int POWER_PEND_ON = POWER_CYCLE + POWER_OFF;
    public static final int POWER_PEND_CYCLE = POWER_CYCLE + POWER_CYCLE;
    /**
     * Returned for a unit whose connections report differing states; see getPowerState(Unit).
     */
    public static final int POWER_MIXED = 7;
    /**
     * Negative, so it cannot collide with any real state, including POWER_UNKNOWN at 0.
     */
    public static final int POWER_NO_STATUS = -1;

    /**
     * Get the power state for the Nmm connection.
     * 
     * @param uc The Nmm connection to query.
     * @return The power state of the connected port.
     */
    public int getPowerState(UnitConnection uc);

    /**
     * Get the power state for a list of Nmm connections.
     * 
     * @param ucs The Nmm connections to query.
     * @return The power state of the connected ports. Only applicable ones will be returned.
     */
    public List getPowerState(List ucs);

    /**
     * Get the power state for the Nmm connections to the specified unit as a group. This is useful
     * for targets with multiple ports.
     * 
     * @param unit
     *            The Dsview unit to query.
     * @return The power state of the Nmm connected ports. States matching a single port will be
     *         returned in their uniqueness, whereas mixed states will be dropped in favor of a
     *         single, mixed value.
     */
    public int getPowerState(Unit unit);

    /**
     * Power on an Nmm connection.
     * 
     * @param conn
     *            The Nmm connection to power on.
     * @return True if the power on operation was successful.
     */
    public boolean powerOn(UnitConnection conn);

    /**
     * Power off an Nmm connection.
     * 
     * @param conn
     *            The Nmm connection to power off.
     * @return True if the power off operation was successful.
     */
    public boolean powerOff(UnitConnection conn);

    /**
     * Power cycle an Nmm connection.
     * 
     * @param conn
     *            The Nmm connection to power cycle.
     * @return True if the power cycle operation was successful.
     */
    public boolean powerCycle(UnitConnection conn);

    /**
     * PowerLock an Nmm connection.
     * 
     * @param uc
     *            The Nmm connection to lock.
     * @return True if the power lock operation was successful.
     */
    public boolean powerLock(UnitConnection uc);

    /**
     * PowerUnlock an Nmm connection.
     * 
     * @param uc
     *            The Nmm connection to lock.
     * @return True if the power unlock operation was successful.
     */
    public boolean powerUnlock(UnitConnection uc);
    
    /**
     * Power on an Nmm Target.
     * 
     * @param unit
     *            The Nmm target to power on.
     * @return true if the power on operation was successful.
     */
    public boolean powerOn(Unit unit);

    /**
     * Power off an Nmm Target.
     * 
     * @param unit
     *            The Nmm target to power off.
     * @return True if the power off operation was successful.
     */
    public boolean powerOff(Unit unit);

    /**
     * Power cycle an Nmm Target.
     * 
     * @param unit
     *            The Nmm target to power cycle.
     * @return True if the power cycle operation was successful.
     */
    public boolean powerCycle(Unit unit);

    /**
     * Is target supports power control.
     * 
     * @param unit
     *            The target being checked for power support.
     * @return True if the target has power control available.
     */
    public boolean isSupported(Unit unit);

}
