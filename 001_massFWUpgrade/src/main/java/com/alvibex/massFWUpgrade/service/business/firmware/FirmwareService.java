package com.alvibex.massFWUpgrade.service.business.firmware;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.service.business.impl.FirmwareServiceImpl;

import java.util.List;
import java.util.Vector;

/**
 * Guice binds this interface to FirmwareServiceImpl unless a module overrides it.
 */
@ImplementedBy(FirmwareServiceImpl.class)
public interface FirmwareService {

    /**
     * Rows for the firmware table: name, version, type, upload time, firmware id, note.
     */
    public Vector<Vector> findAllFirmwares();
    public void saveFirmware(Firmware firmware);
    public void deleteFirmwares(List<Integer> firmwareIds);
    /**
     * True when a firmware with the same name and type, or the same type and version, is stored.
     */
    public boolean isExisted(Firmware firmware);
    /**
     * True when a running task installs any of the listed firmwares.
     */
    public boolean isUsedByRunningTask(List<Integer> firmwareIds);
}
