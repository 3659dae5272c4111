/*
 * Pushes one configuration operation to one target unit on a worker thread and reports the outcome
 * as a Result on a queue shared with the caller. Before run, the caller must set the target and
 * source units, the operation type, the operation set, the input stream and the result queue.
 * pushFile validates the input, refuses a target that RunningDevicesManager reports as occupied,
 * wraps both units in UnitPlugin objects and hands them to ConfigTemplateSupport for apply,
 * replace, reboot or reset to factory defaults. It then turns the returned map or any exception
 * into a Success or Failed Result.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure;

import com.google.inject.Inject;
import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.persist.DeviceDao;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.AbsUpgradeFirmware;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.UpgradeFirmHelper;
import com.alvibex.massFWUpgrade.service.devicecomm.task.RunningDevicesManager;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushConfig implements Runnable {
    @Inject
    DeviceDao deviceDao;

    private Logger logger = LoggerFactory.getLogger(PushConfig.class);
    private UnitMassFM targetUnit;
    private int operationType;
    /**
     * Starts as an empty list, so apply and replace receive an empty set if setOperationSet is
     * never called.
     */
    private ArrayList<String> operationSet = new ArrayList<String>();
    private InputStream istream;
    private UnitMassFM sourceUnit;
    /**
     * run puts exactly one Result here per execution, using offer, so a full bounded queue drops
     * the result instead of blocking the worker.
     */
    private BlockingQueue<Result> runningResult;

    /**
     * Turns every failure inside its try block into a Failed Result carrying the device and a
     * timestamp, so callers normally get a Result back rather than an exception.
     */
    public Result pushFile() throws ApplicationException {
        RunningDevicesManager deviceRepo = RunningDevicesManager.getInstance();
        Device device = targetUnit.getDevice();
        Result tmpResult = new Result();
        Map<String, String> retunMap;
        try {
            //1. prepare data
            if (null == istream) {
                throw new ApplicationException("Invalid file");
            } else if (targetUnit.getSerialNumber().isEmpty()) {
                throw new ApplicationException("Invalid serial number");
            }
            //2. check whether the target is already in use
            if (deviceRepo.isDeviceOccupied(targetUnit)) {
                tmpResult.setStatus(MassFMUpgradeEnums.Result.Failed.type);
                tmpResult.setEffectivetime(new Date());
                tmpResult.setDevice(device);
                tmpResult.setResultDetail("Target " + targetUnit.getIpAddress() + " has been used by another task.");
                logger.info("Target " + targetUnit.getIpAddress() + " is updating.");
                return tmpResult;
            } else {
                UnitPlugin targetPlug = new UnitPlugin(MFWUtil.buildControllerMap(targetUnit));
                UnitPlugin sPlug = new UnitPlugin(MFWUtil.buildControllerMap(sourceUnit));
                // The map starts empty, so an operationType matching none of the four branches
                // passes the check below and yields Success with a null detail, because
                // get("AvctReboot") finds nothing.
                retunMap = new HashMap<String, String>();
                ConfigTemplateSupport ctSupport = new ConfigTemplateSupport();
                ctSupport.setSUnit(sPlug);
                ctSupport.setSourceUnit(sourceUnit);
                ctSupport.setTargetUnit(targetUnit);
                targetPlug.setSerialNumber(targetUnit.getSerialNumber());
                // Apply, reboot and reset take a list holding the single target, while replace
                // takes the plugin directly; reboot and reset ignore operationSet.
                if (operationType == MassFMUpgradeEnums.ConfigurationType.Apply.type)
                    retunMap = ctSupport.provisionUnit(new ArrayList(Arrays.asList(targetPlug)), operationSet, istream);
                else if (operationType == MassFMUpgradeEnums.ConfigurationType.Replace.type)
                    retunMap = ctSupport.replaceUnit(targetPlug, operationSet, istream);
                else if (operationType == MassFMUpgradeEnums.ConfigurationType.Reboot.type)
                    retunMap = ctSupport.rebootUnit(new ArrayList<UnitPlugin>(Arrays.asList(targetPlug)), istream);
                else if (operationType == MassFMUpgradeEnums.ConfigurationType.ResetToFactoryDefaults.type)
                    retunMap = ctSupport.resetToFactoryDefaultsUnit(new ArrayList<UnitPlugin>(Arrays.asList(targetPlug)), istream);
                // check result
                if (retunMap.containsKey("avctFilePushResultMessage")) {
                    throw new ApplicationException(retunMap.get("avctFilePushResultMessage"));
                } else {
                    tmpResult.setStatus(MassFMUpgradeEnums.Result.Success.type);
                    tmpResult.setEffectivetime(new Date());
                    tmpResult.setDevice(device);
                    tmpResult.setResultDetail(retunMap.get("AvctReboot"));
                }
            }
        } catch (ApplicationException e) {
            tmpResult.setStatus(MassFMUpgradeEnums.Result.Failed.type);
            tmpResult.setEffectivetime(new Date());
            tmpResult.setDevice(device);
            tmpResult.setResultDetail(e.getErrorMessage());
        } catch (Exception e) {
            tmpResult.setStatus(MassFMUpgradeEnums.Result.Failed.type);
            tmpResult.setEffectivetime(new Date());
            tmpResult.setDevice(device);
            tmpResult.setResultDetail(SysErrorMsg.pushErrorUnknown());
        }
        // Frees the target after both caught failure paths and after success.
        deviceRepo.freeDevice(targetUnit);
        return tmpResult;
    }

    /**
     * Falls back to http when the protocol query throws and to port 80 when the port query throws;
     * a port query that returns zero or less leaves port at 0.
     */
    private String upgradeDefaultVersionFW() {
        String protocol = "";
        int port = 0;
        try {
            protocol = AbsUpgradeFirmware.getServerMode(targetUnit.getDevice().getIp(), targetUnit.getDevice().getReadCommunity());
        } catch (Exception e) {
            protocol = "http";
            logger.info("cannot get the protocol from the new OID.");
        }
        try {
            long targetPort = AbsUpgradeFirmware.getPort(targetUnit.getDevice().getIp(), targetUnit.getDevice().getReadCommunity(), protocol, null);
            if (targetPort > 0)
                port = Integer.valueOf(String.valueOf(targetPort));
        } catch (Exception e) {
            port = Integer.valueOf(80);
            logger.info("cannot get the port from the new OID.");
        }

        UpgradeFirmHelper ufh = new UpgradeFirmHelper();
        return ufh.uploadFile(protocol, targetUnit.getDevice().getIp(), port, targetUnit.getDevice().getObwiUsername(), targetUnit.getDevice().getObwiPassword());
    }

    @Override
    public void run() {
        Result tmpResult = new Result();
        try {
            tmpResult = pushFile();
        } catch (ApplicationException e) {
            tmpResult.setEffectivetime(new Date());
            tmpResult.setStatus(MassFMUpgradeEnums.TaskStatus.Failed.type);
            tmpResult.setResultDetail(e.getErrorMessage());
        } finally {
            runningResult.offer(tmpResult);
        }
    }

    public UnitMassFM getTargetUnit() {
        return targetUnit;
    }

    public void setTargetUnit(UnitMassFM unit) {
        this.targetUnit = unit;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public ArrayList<String> getOperationSet() {
        return operationSet;
    }

    public void setOperationSet(ArrayList<String> operationSet) {
        this.operationSet = operationSet;
    }

    public InputStream getIstream() {
        return istream;
    }

    public void setIstream(InputStream istream) {
        this.istream = istream;
    }

    public UnitMassFM getSourceUnit() {
        return sourceUnit;
    }

    public void setSourceUnit(UnitMassFM sourceUnit) {
        this.sourceUnit = sourceUnit;
    }

    public void setRunningResult(BlockingQueue<Result> runningResult) {
        this.runningResult = runningResult;
    }

    public BlockingQueue<Result> getRunningResult() {
        return runningResult;
    }
}
