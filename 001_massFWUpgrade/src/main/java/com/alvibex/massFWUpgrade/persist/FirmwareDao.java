package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.persist.impl.FirmwareDaoImpl;

import java.util.List;

/**
 * Guice binds this interface to FirmwareDaoImpl by default.
 */
@ImplementedBy(FirmwareDaoImpl.class)
public interface FirmwareDao extends BaseDao<Firmware> {

	public List<String> findAllFirmwareName();

	public List<Firmware> findAllFirmwares();

	public void deleteFirmware(List<Integer> fid);

	public Firmware findFirmwareByFirmwareName(String name);

	/**
	 * Returns the single distinct firmware name used by the named task.
	 */
	public String findFirmwareByTaskName(String taskName);

	/**
	 * Matches on rpc type and version; expects at most one result.
	 */
	public Firmware findFirmware(Firmware firmware);

	/**
	 * Find existed firmware for Device target.
	 * 
	 * @param firmware
	 * @return
	 */
	public Firmware findDeviceOnlyFirmware(Firmware firmware);

	/**
	 * Find existed firmware for RPC2k target.
	 * 
	 * @param firmware
	 * @return
	 */
	public Firmware findRpc2kOnlyFirmware(Firmware firmware);

	/**
	 * Find existed firmware for RPC1k target.
	 * 
	 * @param firmware
	 * @return
	 */
	public Firmware findRpc1kOnlyFirmware(Firmware firmware);

}
