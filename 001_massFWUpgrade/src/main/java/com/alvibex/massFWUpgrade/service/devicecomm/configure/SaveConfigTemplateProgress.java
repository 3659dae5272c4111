/*
 * Fetches a configuration file from a unit and records it against the unit's device.
 * generateConfigFile retrieves the file, also fetches it by URL for Rpc1k units, then calls
 * saveConfig. It reports the outcome in a ResponseUnit instead of throwing. saveConfig inserts or
 * updates the single Config row found for the device.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure;

import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.AddOnConfigFileSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.ResponseUnit;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.util.Date;

public class SaveConfigTemplateProgress {

    /**
     * Any failure in the steps, including a failure inside saveConfig, overwrites the Success
     * status already set with Failed and a message; a null rpc type falls into the generic upload
     * error.
     */
    public static ResponseUnit generateConfigFile(UnitMassFM unit) throws Exception {
        AddOnConfigFileSupport configFS = new AddOnConfigFileSupport();
        ResponseUnit ru = new ResponseUnit();

        try {
            try {
                configFS.retrieveFile(unit, unit.getFileType(), unit.getFileName());
                if(unit.getRpcType().equals(MassFMUpgradeEnums.RpcType.Rpc1k.name)){
                    RetrieveConfigDataViaUrl.getTargetFile(unit);
                }
                ru.setStatus(MassFMUpgradeEnums.Result.Success.name);
                ru.setDescription("No Errors");

                saveConfig(unit);

            } catch (NmmOperationException no) {
                ru.setStatus(MassFMUpgradeEnums.Result.Failed.name);
                ru.setDescription(no.getMessage());
            } catch (ApplicationException ae){
                ru.setStatus(MassFMUpgradeEnums.Result.Failed.name);
                ru.setDescription(ae.getMessage());
            }catch (Exception e) {
                ru.setStatus(MassFMUpgradeEnums.Result.Failed.name);
                ru.setDescription(SysErrorMsg.unableToUpload());
            }
        } catch (Throwable ist) {
            // any other failure returns the response as filled so far
        }

        return ru;
    }

    /**
     * Builds a Config whose path is the unit file name plus ".xml" (file name unitA gives
     * unitA.xml). It reuses the id of an existing config for the device, so a second read updates
     * that row rather than adding one.
     */
    public static void saveConfig(UnitMassFM unit) {
        DeviceService ds = BeanFactory.getBean(DeviceService.class);

        Config config = new Config();
        Device d = new Device();
        d.setId(unit.getDeviceID());
        config.setDevice(ds.findDeviceById(d));
        config.setConfigFilePath(unit.getFileName()+".xml");
        config.setReadtime(new Date());

        Config tmp = ds.findConfigByDeviceId(config);
        if(tmp != null)
        {
            config.setId(tmp.getId());
            ds.updateConfig(config);
        }
        else
            ds.saveConfig(config);
    }
}
