package com.valtarex.dsview.server.service.nmm;

/**
 * Interface for the NMM IPMI feature.
 */
public interface IpmiFeatureInterface extends FeatureInterface
{
	/**
	 * Key under which an NMM registers this feature; Nmm.getFeatureInterface looks it up by this
	 * exact string.
	 */
	public static final String FEATURE_NAME = "Ipmi";
	
	/**
	 * chassisControl returns one of these two codes: 0x00 on success, 0xC1 when the command is
	 * rejected.
	 */
	public static int COMPLETION_CODE_NORMALLY = 0x00;
	public static int COMPLETION_CODE_INVALID_COMMAND = 0xC1;
	
	/**
	 * Values for the control argument of chassisControl, 0x00 through 0x05; other values are not
	 * defined here.
	 */
	public static int CHASSIS_CTRL_POWER_DOWN = 0x00;
	public static int CHASSIS_CTRL_POWER_UP = 0x01;
	public static int CHASSIS_CTRL_POWER_CYCLE = 0x02;
	public static int CHASSIS_CTRL_HARD_RESET = 0x03;
	public static int CHASSIS_CTRL_PULSE_DIAG = 0x04;
	public static int CHASSIS_CTRL_SOFT_SHUTDOWN = 0x05;
	
	/**
	 * Control the chassis power on/power off status.
	 * @param target
	 * @param control One of the above.
	 * @return One of the above completion codes; either 0 or 0xC1.
	 * @throws NmmOperationException
	 */
	public int chassisControl(Object target, int control) throws NmmOperationException;
	
	/**
	 * Get the status of the chassis power on/power off indicator.
	 * @param target
	 * @return
	 * @throws NmmOperationException
	 */
	public long getChassisStatus(Object target) throws NmmOperationException;
	
	/**
	 * Make the identify lights on the chassis turn on for an arbitrary period of time.
	 * @param target
	 * @param interval Number of seconds to make the lights turn on for.
	 * @return Completion code.
	 * @throws NmmOperationException
	 */
	public int chassisIdentify(Object target, int interval) throws NmmOperationException;
	
	/**
	 * Get the status of whether or not IPMI is supported.
	 * 
	 * @param target
	 * @return true if IPMI is supported, false otherwise
	 * @throws NmmOperationException
	 */
	public boolean isSupported(Object target) throws NmmOperationException;
	
	/**
	 * Bit 8 of the value from getChassisStatus is the power-on flag. For example, (0x0101 &
	 * 0x0100) != 0 means power is on, while 0x0001 & 0x0100 == 0 means it is off.
	 */
	public static long CHASSIS_STATUS_POWER_ON_MASK = 0x0100;
}
