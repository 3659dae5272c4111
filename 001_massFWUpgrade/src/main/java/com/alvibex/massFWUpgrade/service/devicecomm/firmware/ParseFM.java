package com.alvibex.massFWUpgrade.service.devicecomm.firmware;

import com.valtarex.lib.util.RPC1kHeader;

import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a firmware file's header into a Firmware: its name, version and the card it is for.
 */
public class ParseFM {

	/**
	 * The name is the file name without its ".epm" extension. A device-only file is not read.
	 * Otherwise a header that signifies the MPX/MPH communication module is RPC-1000 firmware,
	 * any other header RPC2 firmware; a file without a header is rejected.
	 */
	public Firmware processRPCFW(File firmwareFile, boolean deviceOnly) throws ApplicationException, IOException {
		Firmware firmware = new Firmware();
		String name = firmwareFile.getName();
		if (name.toLowerCase().endsWith(".epm")) {
			name = name.substring(0, name.length() - 4);
		}
		firmware.setName(name);
		if (deviceOnly) {
			firmware.setRpctype(MassFMUpgradeEnums.RpcType.DeviceOnly.type);
			firmware.setVersion("NA");
			return firmware;
		}
		RPC1kHeader header;
		FileInputStream in = new FileInputStream(firmwareFile);
		try {
			header = new RPC1kHeader(in);
		} finally {
			in.close();
		}
		// The header keeps "unknown" when the file has no payload to read.
		if ("unknown".equals(header.getVersion())) {
			throw new ApplicationException(firmwareFile.getPath() + " has no firmware header.");
		}
		firmware.setVersion(header.getVersion().trim());
		if (header.isSignatureOK()) {
			firmware.setRpctype(MassFMUpgradeEnums.RpcType.Rpc1k.type);
		} else {
			firmware.setRpctype(MassFMUpgradeEnums.RpcType.Rpc2k.type);
		}
		return firmware;
	}
}
