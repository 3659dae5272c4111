/*
 * Builds the firmware upgrade helper for one device. It first asks the device, using its IP and
 * read community, for the server protocol and then for the port on that protocol. If either lookup
 * throws, it falls back to http, or to port 443 for https and 80 otherwise. It then creates an
 * UpgradeFirmHelper for the Rpc1k and Rpc2k RPC types and attaches the device and firmware file to
 * it.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.firmware;

import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.io.File;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the firmware upgrade implementation for a device
 */
public class UpgradeFactory {

	private static Logger logger  = LoggerFactory.getLogger(UpgradeFactory.class);
	
	/**
	 * Generate an instance of IUpgradeFirmware
	 * @param upgradeFirmwareFile
	 * @param device
	 * @param _LOGGER
	 * @return IUpgradeFirmware upgrade implements
	 */
	public static IUpgradeFirmware create(File upgradeFirmwareFile, Device device, BlockingQueue<Result> _LOGGER){
		AbsUpgradeFirmware upgradeImpl = null;
		int port = 0;
		String protocol="";
		try{
			// If the protocol lookup throws, http is assumed, so a failed port lookup below then
			// falls back to 80.
			protocol = AbsUpgradeFirmware.getServerMode(device.getIp(),device.getReadCommunity());
		}catch(Exception e){
			protocol="http";
			logger.info("Cannot get the protocol from new OID.");
		}		
		try{
			long p;
			// Only a thrown exception triggers the 443/80 default, chosen from the protocol
			// resolved above. A result of zero or less leaves port at 0, and that value is passed
			// to the helper.
			p = AbsUpgradeFirmware.getPort(device.getIp(),device.getReadCommunity(),protocol,null);
			if (p > 0){
				port = Integer.valueOf(String.valueOf(p));
			}
		}catch(Exception e){
			if(protocol.equalsIgnoreCase("https")){
				port = 443;
			}else{
				port = 80;
			}
			logger.info("Cannot get the port from the new OID.");
		}		
		if (device != null) {
			if (device.getRpctype().intValue() == MassFMUpgradeEnums.RpcType.Rpc1k.type) {
				upgradeImpl = new UpgradeFirmHelper(device.getIp(), port,
						device.getObwiUsername(), device.getObwiPassword(),
						_LOGGER, device.getSerialNumber(),protocol);
			} else if (device.getRpctype().intValue() == MassFMUpgradeEnums.RpcType.Rpc2k.type) {
				upgradeImpl = new UpgradeFirmHelper(device.getIp(), port,
						device.getObwiUsername(), device.getObwiPassword(),
						_LOGGER, device.getSerialNumber(),protocol);
			}
			// Any other RPC type leaves upgradeImpl null, and the caller receives null.
			if (upgradeImpl != null) {
				upgradeImpl.setDevice(device);
				upgradeImpl.setFile(upgradeFirmwareFile);
			}
		}
		return upgradeImpl;
	}
}
