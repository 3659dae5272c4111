/*
 * Applies chosen sections of an XML configuration template to a list of units over SNMP and
 * reports the outcome as a message map. loadTemplate, rebootTemplate and
 * resetToFactoryDefaultsTemplate each store the MIB version in m_dMibVersion and then, for every
 * unit, turn a section into an ordered key/value map. buildMib builds that map, dropping
 * read-only, unsupported, empty-scalar, unconvertible or invalid properties. setMib then writes
 * the map one key at a time, with delays and retries. Progress counters keyed by serial number are
 * updated as keys are counted and written, and are copied as a percentage into the progress map
 * held by TaskService.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure;

import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.persist.DeviceDao;
import com.alvibex.massFWUpgrade.persist.TaskDao;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.AlvibexConfigTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.RetrieveTargetTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.PutConfigureHelper;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.plugin.PluginSnmpHelper;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instance state is read throughout a run: buildMib reads m_dMibVersion and loadTemplate reads
 * configurationSet, so both must hold the intended values before a run starts and stay unchanged
 * until it ends.
 */
public class TemplateLoader {

	/**
	 * The DAOs and the task service are fetched from BeanFactory when the instance is created;
	 * only taskService is used below, as the owner of the shared per-serial progress map.
	 */
	DeviceDao deviceDao = BeanFactory.getBean(DeviceDao.class);
	TaskDao taskDao = BeanFactory.getBean(TaskDao.class);
	TaskService taskService = BeanFactory.getBean(TaskService.class);
	Logger logger = LoggerFactory.getLogger(TemplateLoader.class);

	public static final String TRACE_CTXT = "TemplateLoader";
	/**
	 * Set at the start of each of the three template methods and read by buildMib for the MIB
	 * support check and the key renaming; it stays 0.0 until one of them runs, which also affects
	 * the public buildMibMap overloads.
	 */
	private double m_dMibVersion;

    private Unit sUnit;

	/**
	 * These fields are reached only through their accessors; loadTemplate, rebootTemplate and
	 * resetToFactoryDefaultsTemplate each declare a local Unit named targetUnit that shadows this
	 * field.
	 */
	private UnitMassFM targetUnit;
	private UnitMassFM sourceUnit;

	/**
	 * Section names, compared against XML_SECTION_HEADERTYPE names, that loadTemplate applies; an
	 * empty list means no section is written, yet the unit still gets the success message.
	 */
	private ArrayList<String> configurationSet = new ArrayList<String>();

	public ArrayList<String> getConfigurationSet() {
		return configurationSet;
	}

	public void setConfigurationSet(ArrayList<String> configurationSet) {
		this.configurationSet = configurationSet;
	}

    public Unit getSUnit() {
        return sUnit;
    }

    public void setSUnit(Unit sUnit) {
        this.sUnit = sUnit;
    }

	public UnitMassFM getTargetUnit() {
		return targetUnit;
	}

	public void setTargetUnit(UnitMassFM targetUnit) {
		this.targetUnit = targetUnit;
	}

	public UnitMassFM getSourceUnit() {
		return sourceUnit;
	}

	public void setSourceUnit(UnitMassFM sourceUnit) {
		this.sourceUnit = sourceUnit;
	}

    /**
     * Reads the auxiliary sensor serial-number table from a device and returns it as a map parsed
     * from the result's text form; when either SNMP exception is caught, the trace is printed and
     * the map built so far, possibly empty, is returned.
     */
    private Map<String, String> getSensorNumber(String ipAddress, String community) {
        ApplianceSnmpSession applianceSnmpSession;
        Set<String> oids;
        Map<String, Object> result = null;
        Map<String, String> resultMap = new LinkedHashMap();

        try {
            applianceSnmpSession = new ApplianceSnmpSession(ipAddress, community, false, true, null);
            oids = new HashSet<>();
            oids.add("lgpPduAuxMeasSensorSerialNum[]");

            result = applianceSnmpSession.get(oids);
            // Works on the string form of the table value: every brace and bracket is stripped,
            // then the text is split into pairs on commas and on "=".
            String temp = result.get("lgpPduAuxMeasSensorSerialNum[]").toString();
            temp = temp.replace("{", "");
            temp = temp.replace("}", "");
            temp = temp.replace("[", "");
            temp = temp.replace("]", "");
            // For a value printing as "{1=A, 2=B}" the stripped text is "1=A, 2=B", giving the
            // pairs "1"->"A" and " 2"->"B"; the space after the comma stays in the second key.
            String[] resultArr = temp.split(",");

            for(int i=0;i<resultArr.length;i++){
                String[] resultArrEx = resultArr[i].split("=");
                // A LinkedHashMap keeps the pairs in table order, and a repeated left-hand side
                // keeps its first position but takes the later value.
                resultMap.put(resultArrEx[0], resultArrEx[1]);
            }

        } catch (NmmOperationException e) {
            e.printStackTrace();
        } catch (SnmpOperationException e) {
            e.printStackTrace();
        }

        return resultMap;
    }

	/**
	 * Writes the Reboot section of the template to each unit; a unit whose write fails adds one
	 * reboot error line to the result, and a run with no failures returns an empty map.
	 */
	public Map<String, String> rebootTemplate(List<Unit> listUnit, Document configTemplate, double dMIBVersion) throws ApplicationException {
		this.m_dMibVersion = dMIBVersion;
        Unit targetUnit = null;
		LinkedHashMap<String, Object> mibMap;

		Map<String, String> pushResultMessageMap = new HashMap<String, String>();
		List<String> pushResultMessageList = new ArrayList<String>();

		for (int i = 0; i < listUnit.size(); i++) {
			targetUnit = listUnit.get(i);
		    // Null entries are skipped without a message, so they never count as failures.
		    if (targetUnit == null) continue;

			try {
				mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.Reboot, configTemplate, targetUnit);
				// Calls the full setMib with retry 0, no delays and null progress maps, so the
				// first NmmOperationException on any key aborts the unit with no further attempt.
				setMib(targetUnit, mibMap, 0, 0, 0L, 0L, null, null);
				logger.info(targetUnit.getIpAddress() + " The reboot was successful");
			} catch (Exception e) {
				pushResultMessageList.add(SysErrorMsg.pushErrorReboot());
				// The failure log uses the entity map's AvctAddress entry, while the success log
				// uses getIpAddress.
				logger.info(targetUnit.getEntityMap().get("AvctAddress") + " The reboot failed");
			}
		}

		// Each message is prefixed with a line break and followed by ", ", and the regex then
		// turns the final ", " into a space; for messages A and B the value is "\r\nA, \r\nB ".
		if(!pushResultMessageList.isEmpty()){
			String s = "";
			for (String msg: pushResultMessageList) {
				s += "\r\n" + msg + ", ";
			}
			pushResultMessageMap.put("avctFilePushResultMessage", s.replaceAll(",\\ $", " "));
		}
		return pushResultMessageMap;
	}

	/**
	 * Same flow as rebootTemplate but for the ResetToFactoryDefaults section, with its own error
	 * text; nulls are skipped and the map is empty when all units succeed.
	 */
	public Map<String, String> resetToFactoryDefaultsTemplate(List<Unit> listUnit, Document configTemplate, double dMIBVersion) throws ApplicationException {
		this.m_dMibVersion = dMIBVersion;
        Unit targetUnit = null;
		LinkedHashMap<String, Object> mibMap;

		Map<String, String> pushResultMessageMap = new HashMap<String, String>();
		List<String> pushResultMessageList = new ArrayList<String>();

		for (int i = 0; i < listUnit.size(); i++) {
            targetUnit = listUnit.get(i);
            if (targetUnit == null) continue;

			try {
				mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ResetToFactoryDefaults, configTemplate, targetUnit);
				// No retries and no pauses: a single failed key write marks the whole unit as
				// failed.
				setMib(targetUnit, mibMap, 0, 0, 0L, 0L, null, null);

				logger.info(targetUnit.getIpAddress() + " The reset to factory defaults was successful");
			} catch (Exception e) {
				pushResultMessageList.add(SysErrorMsg.pushErrorResetToFactoryDefaults());
				logger.info(targetUnit.getEntityMap().get("AvctAddress") + " The reset to factory defaults failed");
			}
		}

		if(!pushResultMessageList.isEmpty()){
			String s = "";
			for (String msg: pushResultMessageList) {
				s += "\r\n" + msg + ", ";
			}
			pushResultMessageMap.put("avctFilePushResultMessage", s.replaceAll(",\\ $", " "));
		}
		return pushResultMessageMap;
	}



	/**
	 * Applies the selected template sections to each unit and returns the result messages.
	 */
	public Map<String, String> loadTemplate(List<Unit> listUnit, Document configTemplate, boolean applyAll, double dMIBVersion) throws ApplicationException {
        // Must be set before any buildMibMap call below, because buildMib checks support and
        // renames keys against this version.
        this.m_dMibVersion = dMIBVersion;

		// When applyAll is false the clone-only keys are removed from the caller's Document
		// itself, so the change persists in that object after this call returns.
		if (applyAll == false)
            getProvisioningSubset(configTemplate);

        Unit targetUnit = null;
		LinkedHashMap<String, Object> mibMap = null;
		// Done and total counts per serial number; done grows by one per key write attempt and
		// total by the number of keys counted in the first pass.
		HashMap<String, Integer> deviceProgressDone = new HashMap<String, Integer>();
		HashMap<String, Integer> deviceProgressTotal = new HashMap<String, Integer>();
		Map<String, String> pushResultMessageMap = new HashMap<String, String>();
		List<String> pushResultMessageList = new ArrayList<String>();


	    // init task progress total for each device
     	initTaskProgress(listUnit, deviceProgressDone, deviceProgressTotal);


		// The result map is shared by all units while the message list is per unit, so under the
		// same key a later unit's entry replaces an earlier one.
		for (int i = 0; i < listUnit.size(); i++) {
            targetUnit = listUnit.get(i);
			if (targetUnit == null) continue;

					mibMap = null;
					// Cleared for each unit so that one unit's failures neither show up in
					// another's result nor block another's reboot.
					pushResultMessageList.clear();

                    targetUnit.getEntityMap();
					// First pass: builds every selected section only to add its key count to the
					// unit's progress total; any failure here only skips the count and writes
					// nothing.
					for (int j = 0; j < configurationSet.size(); j++) {

                        try {
                            mibMap = buildMib(configurationSet.get(j), configTemplate, targetUnit, true);
                            updateProgressTotalByMibMap(targetUnit, mibMap, deviceProgressDone, deviceProgressTotal);
                        } catch (Exception e) {
                            logger.info("Failed to update progress count");
                        }

                    }

					// Any exception that escapes the per-section handlers, for example from
					// building PutConfigureHelper or from the pause below, replaces this unit's
					// outcome with the generic unable-to-push message.
					try {
					// One helper per unit, built from the template and that unit; it decides the
					// source/target match and orders the threshold maps below.
					PutConfigureHelper pHelper = new PutConfigureHelper(configTemplate, targetUnit);

                        // network settings
                        if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigNetworkSettings.toString())) {
                            try {
                                mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigNetworkSettings, configTemplate, targetUnit);
                                // The five-argument setMib overload: three retries, a 200 ms pause
                                // before the first write and no pause between keys.
                                setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
                                logger.info(targetUnit.getIpAddress() + " The network settings were updated successfully");
                            } catch (Exception e) {
                                pushResultMessageList.add(SysErrorMsg.pushErrorConfigNetworkSettings());
                                logger.info(targetUnit.getIpAddress() + " The network settings failed to update");
                            }
                        }


                        // pdu global settings
                        if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduGlobalSettings.toString())) {
                            try {
                                mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduGlobalSettings, configTemplate, targetUnit);
                                setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
                                logger.info(targetUnit.getIpAddress() + " The pdu global settings were updated successfully");
                            } catch (Exception e) {
                                pushResultMessageList.add(SysErrorMsg.pushErrorPduSettings());
                                logger.info(targetUnit.getIpAddress() + " The pdu global settings failed to update");
                            }
                        }

                        // These five sections share one guard: when matching is required and the
                        // devices differ, a single mismatch error is recorded and none of the five
                        // is written.
                        if(configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduSettings.toString()) ||
                                configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PsSettings.toString()) ||
                                configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PhaseSettings.toString()) ||
                                configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.BranchSettings.toString()) ||
                                configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ReceptacleSettings.toString())){
            /* PDU, PS, phase, branch and receptacle settings are only applied
			 * when source and target devices match, if matching is required */

            if(MFWUtil.deviceMatchedRequired() && !pHelper.isMatchedDevices())
                pushResultMessageList.add(SysErrorMsg.pushErrorSourceTargetMismatch());

            else{

                            // PDU settings
                            if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduSettings.toString())) {
                                try {
                                    mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduSettings, configTemplate, targetUnit);
                                    setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
                                    logger.info(targetUnit.getIpAddress() + " The pdu settings were updated successfully");
                                } catch (Exception e) {
                                    pushResultMessageList.add(SysErrorMsg.pushErrorPduSettings());
                                    logger.info(targetUnit.getIpAddress() + " The pdu settings failed to update");
                                }

                            }

                            // PS settings
                            if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PsSettings.toString())) {
                                try {
                                    mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PsSettings, configTemplate, targetUnit);
                                    setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
                                    logger.info(targetUnit.getIpAddress() + " The ps settings were updated successfully");
                                } catch (Exception e) {
                                    pushResultMessageList.add(SysErrorMsg.pushErrorPduSettings());
                                    logger.info(targetUnit.getIpAddress() + " The ps settings failed to update");
                                }
                            }

                            // Threshold maps for phases, branches and receptacles are reordered by
                            // the helper before writing; the key count and the set of keys written
                            // are unchanged.
                            if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PhaseSettings.toString())) {
                                try {
                                    mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PhaseSettings, configTemplate, targetUnit);
                                    // order the thresholds before writing them
                                    pHelper.sortPhaseThresholds(mibMap);
                                    setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
                                    logger.info(targetUnit.getIpAddress() + " The phase settings were updated successfully");
                                } catch (Exception e) {
                                    pushResultMessageList.add(SysErrorMsg.pushErrorPduSettings());
                                    logger.info(targetUnit.getIpAddress() + " The phase settings failed to update");
                                }
                            }

                            // branch settings
                            if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.BranchSettings.toString())) {
                                try {
                                    mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.BranchSettings, configTemplate, targetUnit);
                                    // order the thresholds before writing them
                                    pHelper.sortBranchThresholds(mibMap);
                                    setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
                                    logger.info(targetUnit.getIpAddress() + " The branch settings were updated successfully");
                                } catch (Exception e) {
                                    pushResultMessageList.add(SysErrorMsg.pushErrorBranchSettings());
                                    logger.info(targetUnit.getIpAddress() + " The branch settings failed to update");
                                }
                            }

                            // receptacle settings
                            if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ReceptacleSettings.toString())) {
                                try {
                                    mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ReceptacleSettings, configTemplate, targetUnit);
                                    // order the thresholds before writing them
                                    pHelper.sortReceptacleThresholds(mibMap);
                                    setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
                                    logger.info(targetUnit.getIpAddress() + " The receptacle settings were updated successfully");
                                } catch (Exception e) {
                                    pushResultMessageList.add(SysErrorMsg.pushErrorReceptacleSettings());
                                    logger.info(targetUnit.getIpAddress() + " The receptacle settings failed to update");
                                }
                            }
                        }
                    }

						// sensor settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.SensorSettings.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.SensorSettings, configTemplate, targetUnit);
								// The value passed here is delayTime, so each sensor key is
								// followed by a 500 ms pause; a failure is only logged, so it adds
								// no message and does not block the reboot.
								setMib(targetUnit, mibMap, 500L, deviceProgressDone, deviceProgressTotal);
							} catch (Exception e) {
								logger.info("The sensor settings failed to update");
							}
						}

						// smtp settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSettings.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSettings, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The smtp settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSmtpSettings());
								logger.info(targetUnit.getIpAddress() + " The smtp settings failed to update");
							}
						}

						// smtp email settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpEmail.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpEmail, configTemplate, targetUnit);
                                // Empty values in the email and SMS sections are sent as a single
                                // space instead of being dropped.
                                checkMibValue(mibMap);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The email settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSmtpEmail());
								logger.info(targetUnit.getIpAddress() + " The email settings failed to update");
							}
						}

						// smtp msg settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpMsg.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpMsg, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The smtp msg settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSmtpMsg());
								logger.info(targetUnit.getIpAddress() + " The smtp msg settings failed to update");
							}
						}

						// sms settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSms.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSms, configTemplate, targetUnit);
                                checkMibValue(mibMap);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The sms settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSmtpSms());
								logger.info(targetUnit.getIpAddress() + " The sms settings failed to update");
							}
						}

						// sntp settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSntp.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSntp, configTemplate, targetUnit);
								// Adds a 200 ms pause after each SNTP key write.
								setMib(targetUnit, mibMap, 200L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The sntp settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSntp());
								logger.info(targetUnit.getIpAddress() + " The sntp settings failed to update");
							}
						}

						// access control settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.AccessControl.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.AccessControl, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The access control settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorAccessControl());
								logger.info(targetUnit.getIpAddress() + " The access control settings failed to update");
							}
						}

						// snmp settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The snmp settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSnmpSettings());
								logger.info(targetUnit.getIpAddress() + " The snmp settings failed to update");
							}
						}

						// snmpv3 settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv3Settings.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv3Settings, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The snmpv3 settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSnmpv3Settings());
								logger.info(targetUnit.getIpAddress() + " The snmpv3 settings failed to update");
							}
						}

						// snmp traps settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpTraps.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpTraps, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The snmp traps settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSnmpTraps());
								logger.info(targetUnit.getIpAddress() + " The snmp traps settings failed to update");
							}
						}

						// snmp v1 v2 access settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv12Settings.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv12Settings, configTemplate, targetUnit);

								// Access rows 1 to 4 are not written; they are dropped from the map and from the progress total.
								Integer iRow;
								// Removes the IP and type keys of rows 1 to 4 and lowers the
								// progress total by 2 per row, 8 in all, for the two keys each row
								// would have written.
								for (iRow = 1; iRow <= 4; iRow++) {
									mibMap.remove("agentSNMPV1AccessIP[" + iRow.toString() + "]");
									mibMap.remove("agentSNMPV1AccessType[" + iRow.toString() + "]");
									updateProgressTotalByVal(targetUnit, deviceProgressDone, deviceProgressTotal, -2);
								}
								// The remaining SNMP v1/v2 access keys are written with a 200 ms
								// pause after each.
								setMib(targetUnit, mibMap, 200L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The snmpv12 settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigSnmpAccess());
								logger.info(targetUnit.getIpAddress() + " The snmpv12 settings failed to update");
							}
						}

						// event settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigEvents.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigEvents, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The events settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigEvents());
								logger.info(targetUnit.getIpAddress() + " The events settings failed to update");
							}
						}

						// system info settings
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigDevice.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigDevice, configTemplate, targetUnit);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The system info settings were updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorConfigDevice());
								logger.info(targetUnit.getIpAddress() + " The system info settings failed to update");
							}
						}


						// OBWI Access
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.OBWIAccessSettings.toString())) {
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.OBWIAccessSettings, configTemplate, targetUnit);

								// A non-empty user name or password from the OBWI section is stored on the unit.
								String userName = (String) mibMap.get("OBWIUserName");
								// Only non-empty user name and password values replace those held
								// on the unit; both keys stay in the map and are also written to
								// the device.
								String password = (String) mibMap.get("OBWIPassword");
								if (userName != null && userName.length() > 0)
									targetUnit.setOBWIUserName(userName);
								if (password != null && password.length() > 0)
									targetUnit.setOBWIPassword(password);
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The OBWIAccess settings updated successfully");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorObwiAccessSettings());
								logger.info(targetUnit.getIpAddress() + " The OBWIAccess settings failed to update");
							}
						}

						// reboot here if required
						Thread.sleep(5000);
						// Reboot is skipped once any earlier section of this unit has logged a failure.
						if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.Reboot.toString()) && pushResultMessageList.isEmpty()) {
							// The five-second pause before this check runs for every unit, whether
							// or not Reboot is selected; a unit with any recorded failure, such as
							// a mismatch or a failed section, is not rebooted.
							try {
								mibMap = buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.Reboot, configTemplate, targetUnit);
								// Forces lgpAgentReboot to 1 whatever the template holds, and adds it
								// if the template omits it.
								mibMap.put("lgpAgentReboot", "1");
								setMib(targetUnit, mibMap, 0L, deviceProgressDone, deviceProgressTotal);
								logger.info(targetUnit.getIpAddress() + " The reboot was successful");
							} catch (Exception e) {
								pushResultMessageList.add(SysErrorMsg.pushErrorReboot());
								logger.info(targetUnit.getIpAddress() + " The reboot failed");

							}
						}

						// A failure result starts with a title for one or several failures and
						// then lists the messages in the same joined format as rebootTemplate.
						if(!pushResultMessageList.isEmpty()){
							String s = null;
							if (pushResultMessageList.size() > 1)
								s = SysErrorMsg.pushErrorMultiFailTitle();
							else
								s = SysErrorMsg.pushErrorSingleFailTitle();
							for (String msg: pushResultMessageList) {
								s += "\r\n" + msg + ", ";
							}
							pushResultMessageMap.put("avctFilePushResultMessage", s.replaceAll(",\\ $", " "));
						} else {
							// A clean run is reported under the AvctReboot key; the reboot
							// sentence is appended only when Reboot was selected, which on this
							// branch means the reboot write succeeded.
							String s = SysErrorMsg.pushNoErrorConfigUpdateOK();
							if (configurationSet.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.Reboot.toString()))
								s += " " + SysErrorMsg.pushNoErrorConfigUpdateOKWithReboot();
							pushResultMessageMap.put("AvctReboot", s);
						}

					} catch (Exception e) {
						pushResultMessageMap.put("avctFilePushResultMessage", SysErrorMsg.unableToPush().replaceAll(",\\ $", " "));
					}
                   // Runs after either outcome and with done set to true, so the unit's progress
                   // entry is forced to 100 percent.
                   updateProgressStatus(targetUnit, mibMap, deviceProgressDone, deviceProgressTotal, true);
                }


		return pushResultMessageMap;
	}

    /**
     * Zeros the done and total counters for each unit by serial number; every entry must be a
     * UnitPlugin, and units sharing a serial number share counters.
     */
    private void initTaskProgress(List<Unit> listUnit, HashMap<String, Integer> deviceProgressDone,
                                  HashMap<String, Integer> deviceProgressTotal) {
        for (Unit unit :
                listUnit) {
            UnitPlugin targetUnit = (UnitPlugin)unit;
            deviceProgressDone.put(targetUnit.getSerialNumber(), 0);
            deviceProgressTotal.put(targetUnit.getSerialNumber(), 0);
        }
    }

    /**
     * Adds the number of keys in mibMap to the unit's progress total.
     */
    private Object updateProgressTotalByMibMap(Unit targetUnit, LinkedHashMap<String, Object> mibMap, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal) {
        return updateProgressTotal(targetUnit, mibMap, deviceProgressStatus, deviceProgressTotal, 0);
    }

    /**
     * Adds a fixed amount, which may be negative, to the unit's progress total.
     */
    private Object updateProgressTotalByVal(Unit targetUnit, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal, int val) {
        return updateProgressTotal(targetUnit, null, deviceProgressStatus, deviceProgressTotal, val);
    }

    /**
     * The total changes only when TaskService's progress map already tracks this serial number;
     * otherwise the call has no effect. It always returns null.
     */
    private Object updateProgressTotal(Unit targetUnit, LinkedHashMap<String, Object> mibMap, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal, int val) {
        UnitPlugin unitPlugin = (UnitPlugin)targetUnit;
        ConcurrentHashMap<String, List> progressMap = taskService.getProgressMap();
        if (!progressMap.isEmpty())
            if (progressMap.containsKey(unitPlugin.getSerialNumber()))
                deviceProgressTotal.put(unitPlugin.getSerialNumber(), deviceProgressTotal.get(unitPlugin.getSerialNumber()) + (mibMap == null ? val : mibMap.keySet().size()));

        return null;
    }

    /**
     * Unless done is true, adds one step, or the size of mibMap, to the done count; it then writes
     * the percentage into slot 0 of the progress list kept for this serial.
     */
    private void updateProgressStatus(Unit targetUnit, LinkedHashMap<String, Object> mibMap, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal, boolean done) {
        UnitPlugin unitPlugin = (UnitPlugin)targetUnit;
        for (Map.Entry<String, List> entry :
                taskService.getProgressMap().entrySet()) {
            if (entry.getKey().equals(unitPlugin.getSerialNumber())) {
                if (!done)
                    deviceProgressStatus.put(unitPlugin.getSerialNumber(), deviceProgressStatus.get(unitPlugin.getSerialNumber()) + (mibMap == null ? 1 : mibMap.keySet().size()));
                List<Integer> vals = entry.getValue();
                // Rounds up: 3 done of 8 gives ceil(37.5) = 38. When done is true or the total is
                // 0 the value is 100.
                vals.set(0, !done && deviceProgressTotal.get(unitPlugin.getSerialNumber()) > 0 ? (int) Math.ceil(deviceProgressStatus.get(unitPlugin.getSerialNumber()) * 100.0 / deviceProgressTotal.get(unitPlugin.getSerialNumber())) : 100);
                entry.setValue(vals);
            }
        }
    }

    // Does nothing.
    private void updateSnmpAccess(Unit sUnit, LinkedHashMap<String, Object> mibMap) {
    }

    /**
     * Replaces every empty string value with a single space; replacing a value for an existing key
     * is not a structural change, so the entry-set loop does not fail with a
     * ConcurrentModificationException.
     */
    private void checkMibValue(LinkedHashMap<String, Object> mibMap) {
        String tempKey = null;
        String tempValue = null;
        for (Map.Entry<String, Object> mib : mibMap.entrySet()) {
            tempKey = mib.getKey();
            tempValue = (String) mib.getValue();
            if (tempValue != null && tempValue.length() == 0) {
                mibMap.put(tempKey, " ");
            }
        }
    }


	/**
	 * Used for most sections: three retries, a 200 ms pause before the first write, and delayTime
	 * after each successful key.
	 */
	private void setMib(Unit targetUnit, Map mibMap, long delayTime, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal)
		throws Exception, NmmOperationException {
		setMib(targetUnit, mibMap, 3, 0, 200L, delayTime, deviceProgressStatus, deviceProgressTotal);
	}

    /**
     * Same retry count of three, but with the caller choosing both the initial pause and the pause
     * between keys.
     */
    private void setMib(Unit targetUnit, Map mibMap, long firstDelay, long delayTime, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal)
            throws Exception {
        setMib(targetUnit, mibMap, 3, 0, firstDelay, delayTime, deviceProgressStatus, deviceProgressTotal);
    }

	/**
	 * Rewrites sensor keys from the template's own index to the device's sensor index before
	 * writing. For each snsrMap entry it finds the envSensorSerialNum[x] key whose value equals
	 * that entry's value, removes it, and copies every key containing x under the snsrMap key as
	 * its new index. Example: snsrMap {"7"->"S1"} with envSensorSerialNum[2]="S1" and a[2]="v"
	 * writes a[7]="v". Matching uses contains, so x "2" also matches "[12]", and when no serial
	 * matches, x stays empty and every key is copied.
	 */
	private void setMib(Unit targetUnit, Map mibMap, Map snsrMap, long delayTime, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal) throws Exception {
		Map temp = new LinkedHashMap();
		for(Object serial : snsrMap.keySet()){
			int number=0;
			Object index = snsrMap.get(serial);
			String ta ="";

			if(mibMap.containsValue(index)){
				for(Object item : mibMap.keySet()){
					Object attr = mibMap.get(item);

					if(item.toString().contains("envSensorSerialNum")&& attr.equals(index) ){
						number = item.toString().indexOf("[");
						ta = item.toString().substring(number+1,item.toString().length()-1);
						mibMap.remove("envSensorSerialNum" + "["+ta+"]");
						System.out.println(ta);
						break;
					}
				}
			}


			for(Object sensor: mibMap.keySet()){
				Object value = mibMap.get(sensor);
				if(sensor.toString().contains(ta)){
					number = sensor.toString().indexOf("[");
					String attrF = sensor.toString().substring(0,number);
					temp.put(attrF+"["+StringUtils.trim(serial.toString())+"]",value);
				}
			}


		}

        setMib(targetUnit, temp, 3, 0, 200L, delayTime, deviceProgressStatus, deviceProgressTotal);

	}

		/**
		 * Writes each key as a single-entry map after an initial pause of firstDelay. After a
		 * failed write it calls itself with that one key and a 10-second pause, carrying tryCount.
		 * With retry 3 a key is attempted at most four times, and after the fourth failure a bare
		 * Exception propagates and stops the remaining keys.
		 */
		private void setMib(Unit targetUnit, Map mibMap, int retry, int tryCount, long firstDelay, long delayTime, HashMap<String, Integer> deviceProgressStatus, HashMap<String, Integer> deviceProgressTotal)
		throws Exception, NmmOperationException {
            LinkedHashMap<String, Object> mibData;
            Thread.sleep(firstDelay);

            Iterator iterator = mibMap.keySet().iterator();
            while (iterator.hasNext()) {
                mibData = new LinkedHashMap<String, Object>();
                String key = (String)iterator.next();
                Object value = mibMap.get(key);
                mibData.put(key, value);

                try {
                    logger.info(targetUnit.getIpAddress() + " Setting OID: " + key + "->" + value);
                    // One key per call, so a failure is tied to a single OID, and the keys before
                    // it are already on the device.
                    PluginSnmpHelper.setMibData(targetUnit, mibData);

                    Thread.sleep(delayTime);
                } catch (NmmOperationException e) {
                    // tryCount is shared across the keys of this call and is set back to 0 only
                    // after a retry succeeds, so one success fully resets the budget for the next
                    // key.
                    tryCount++;

                    if (tryCount <= retry) {
                        logger.info(targetUnit.getIpAddress() + " ******Retry="+tryCount+"/"+retry+" setting OID:" + key + "->" + value + "["+tryCount+"/"+retry+"].  ");
                        try {
                            // Any failure inside the retry chain, including a final
                            // NmmOperationException there, is rethrown as a plain Exception with
                            // no cause attached.
                            setMib(targetUnit,mibData, retry, tryCount, 10000L, delayTime, deviceProgressStatus, deviceProgressTotal);
                            tryCount = 0;
                        } catch (Exception nmmOperationException) {
                            throw new Exception();
                        }
                    } else {
                        throw new Exception();
                    }
                } finally {
                    // Runs for every attempt, retries included, adding one step to the done count
                    // each time.
                    updateProgressStatus(targetUnit, null, deviceProgressStatus, deviceProgressTotal, false);
                }

            }

	}



	/**
	 * This method removes from provisioning template any XML elements that are not suitable for cloning to another device.
	 */
	static protected void getProvisioningSubset(Document configTemplate) {

		// Keys ending in "[]" remove whole element nodes whose elementId equals the key without
		// its brackets; other keys remove property nodes whose propertyId equals the key exactly.
		for (String propertyId : AlvibexConfigTemplateConstants.CLONE_ONLY_KEYS) {
			// keys ending in "[]" name whole elements, the others name single properties
			if (propertyId.endsWith("[]")) {
				// The node list is fetched again for each key, so it reflects any removals made
				// for earlier keys.
				NodeList elements = configTemplate.getElementsByTagName("element");
				Element currElement = null;
				for (int i = 0; i < elements.getLength(); i++) {
					currElement = (Element) elements.item(i);
					if (propertyId.replaceFirst("\\[\\]", "").equals(currElement.getAttribute("elementId")))
						currElement.getParentNode().removeChild(currElement);
				}
			}
			else {
				NodeList properties = configTemplate.getElementsByTagName("property");
				Element currProperty = null;
				for (int i = 0; i < properties.getLength(); i++) {
					currProperty = (Element) properties.item(i);
					if (propertyId.equals(currProperty.getAttribute("propertyId")))
						currProperty.getParentNode().removeChild(currProperty);
				}
			}
		}
	}

	/**
	 * This method counts the child nodes of the given sections in the provided XML document
	 *
	 */
	 static protected int getPropertyIdCount(Document configTemplateDoc, ArrayList<String> sections) {

		 int result = 0;

		// Adds up sizes over every elements node whose elementsId matches a listed section; a
		// section named twice is counted twice.
		NodeList nodeList = configTemplateDoc.getElementsByTagName("elements");
		for (String section : sections) {
			for ( int i=0; i<nodeList.getLength(); i++ ) {
				Element node = null;
				node = (Element) nodeList.item(i);
				if (section.equals(node.getAttribute("elementsId"))) {
					// found the section, count the properties for that section
					NodeList elementNodes = node.getChildNodes();
					// An element child adds its child-node count, which in DOM also includes text
					// nodes such as whitespace, while any other child, text included, adds 1.
					for (int j=0; j<elementNodes.getLength(); j++) {
						if (elementNodes.item(j).getNodeName().equals("element")) {
							NodeList imbedNodes = elementNodes.item(j).getChildNodes();
							result += imbedNodes.getLength();
						}
						else
							result++;
					}
				}
			}
		}

		return (result);
	}

	/**
	 * This method returns mibMap for specific section.
	 */
	private LinkedHashMap<String, Object> buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE headertype, Document configTemplate, Unit targetUnit, StringBuffer... targetScalarTableMibNames) throws XPathExpressionException, NmmOperationException {

		// Skips read-only properties by default; the varargs are passed through to buildMib.
		return(buildMibMap(headertype, configTemplate, targetUnit, true, targetScalarTableMibNames));
	}

	/**
	 * This method returns mibMap for specific section, provide option whether to skip read only mibs.
	 */
	private LinkedHashMap<String, Object> buildMibMap(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE headertype, Document configTemplate, Unit targetUnit, boolean bSkipReadOnly, StringBuffer... targetScalarTableMibNames) throws XPathExpressionException, NmmOperationException {

		// Uses the enum constant's name as the elementsId of the section to read.
		return(buildMib(headertype.name(), configTemplate, targetUnit, bSkipReadOnly, targetScalarTableMibNames));
	}

	/**
	 * Public entry for the target-retrieval section types, skipping read-only properties; it reads
	 * m_dMibVersion as it stands when called.
	 */
	public LinkedHashMap<String, Object> buildMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE headertype, Document configTemplate, Unit targetUnit, StringBuffer... targetScalarTableMibNames) throws XPathExpressionException, NmmOperationException {

		return(buildMibMap(headertype, configTemplate, targetUnit, true, targetScalarTableMibNames));
	}

	/**
	 * This method returns mibMap for specific section, provide option whether to skip read only mibs.
	 */
	public LinkedHashMap<String, Object> buildMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE headertype, Document configTemplate, Unit targetUnit, boolean bSkipReadOnly, StringBuffer... targetScalarTableMibNames) throws XPathExpressionException, NmmOperationException {

		// Same as the private form, but keyed by the TARGET_XML_SECTION_HEADERTYPE name.
		return(buildMib(headertype.name(), configTemplate, targetUnit, bSkipReadOnly, targetScalarTableMibNames));
	}

	/**
	 * Turns a section's property nodes into an ordered key/value map. A property is kept only if
	 * it passes, in order, the read-only check, the MIB-version support check, the empty-scalar
	 * check, value conversion and validation; keys are renamed for the MIB version before the last
	 * three. A repeated key keeps its first position with the later value.
	 */
	private LinkedHashMap<String, Object> buildMib(String sectionName, Document configTemplate, Unit targetUnit, boolean bSkipReadOnly, StringBuffer... targetScalarTableMibNames) throws XPathExpressionException, NmmOperationException {
		Element eProperty = null;
		NodeList nlProperties = null;

		// The double slash picks up property nodes at any depth under the section, in document
		// order.
		nlProperties = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//template/elements[@elementsId='" + sectionName + "']//property", configTemplate, XPathConstants.NODESET);
		LinkedHashMap<String, Object> mibMap = new LinkedHashMap<String, Object>();

		String propertyId = null;
		String readLevel = null;
		Object propertyValue = null;


		for ( int i=0; i<nlProperties.getLength(); i++ ) {
			eProperty = (Element) nlProperties.item(i);

			// skip those with "ReadOnly" MIB classification
			readLevel = eProperty.getAttribute("classification");
			// A property is dropped only when skipping is requested and its classification is
			// exactly the ReadOnly name; a missing classification attribute reads as an empty
			// string and is kept.
			if (bSkipReadOnly && AlvibexConfigTemplateConstants.MIB_DATA_CLASSIFICATION.ReadOnly.name().equals(readLevel))
				continue;

			propertyId = eProperty.getAttribute("propertyId");
			// if MIB in template is not found in device MIB list, ignore this property
			if (!TemplateDataValidator.isMibKeySupported(propertyId, m_dMibVersion))
				continue;
			// The later checks use the renamed key, while the support check above uses the
			// template's original name.
			propertyId = getNewMibKeyName(propertyId, m_dMibVersion);

			// The check below treats a key as scalar when replacing its first bracket group with
			// "[]" leaves it unchanged: "foo" and "foo[]" are scalar and "foo[3]" is indexed.
			// Empty scalars are dropped, while empty indexed values are kept.
			propertyValue = eProperty.getAttribute("value");

			// skip non-indexed properties with an empty value
			if (propertyId.equals(propertyId.replaceFirst("\\[.*\\]", "[]")) &&
					((String) propertyValue).equals("")) {
				continue;
			}

			if (AlvibexConfigTemplateConstants.MIB_CONVERTED_KEYS.contains(propertyId.replaceFirst("\\[.*\\]", "[]"))) {
				// The lookup uses the key with its index reduced to "[]", so every row of a table
				// shares one converter; an unknown value gives null and the property is dropped.
				propertyValue = convertOidType(propertyId.replaceFirst("\\[.*\\]", "[]"), (String) propertyValue);
				if (propertyValue == null) {
					logger.info("bad keyvalue(" +  propertyId.replaceFirst("\\[.*\\]", "[]") + ")");
					continue;
				}
			}

			// The validation type is found by the "[]" form of the key, while validation itself is
			// given the full indexed key and the target unit.
			TemplateDataValidator.DATA_VALIDATION_TYPE data_validation_type = TemplateDataValidator.validationTypeRequired(propertyId.replaceFirst("\\[.*\\]", "[]"));
			if (!data_validation_type.equals(TemplateDataValidator.DATA_VALIDATION_TYPE.NOT_REQUIRED)) {
				// Whether the property value is valid
				TemplateDataValidator templateDataValidator = new TemplateDataValidator();
				templateDataValidator.loadParameters(targetUnit, propertyId, (String) propertyValue);
				if (!templateDataValidator.isValidKeyValue(data_validation_type)) {
					logger.info("bad keyvalue(" + propertyId.replaceFirst("\\[.*\\]", "[]") + ")");
					continue;
				}
			}

			// The stored value is the converted object when a conversion applied, otherwise the
			// raw attribute string.
			mibMap.put(propertyId, propertyValue);
		}

		return(mibMap);
	}

	/**
	 *
	 * This method replaces a deprecated MIB key name with the one used by newer MIB versions
	 *
	 * @param propertyId the MIB key from the template
	 * @return the replacement key name, or propertyId if there is none
	 */
	private String getNewMibKeyName(String propertyId, double dMibVersion) {
		// Merges the rename tables of every version strictly below dMibVersion and applies at most
		// one rename. With a table at 1.5 mapping a to b, version 2.0 turns "a" into "b" and
		// version 1.5 leaves it unchanged.
		String propId = propertyId;
		Map<String, String> propertyIdMap = new HashMap<String, String>();

		for (Map.Entry<Double, Map<String, String>> entry : AlvibexConfigTemplateConstants.MIB_DEPRECATED_KEYS.entrySet()) {
			if (entry.getKey() < dMibVersion) {
				// When two versions rename the same key, the table merged last wins, which follows
				// the iteration order of MIB_DEPRECATED_KEYS.
				propertyIdMap.putAll(entry.getValue());
			}
		}

		if (propertyIdMap.containsKey(propertyId))
			propId =  propertyIdMap.get(propertyId);

		return propId;
	}

	/**
	 * This method converts a template value to the MIB's data type
	 *
	 * @param propertyId
	 * @param originValue
	 * @return the converted value, or null if it is not known
	 *
	 */
	private Object convertOidType(String propertyId, String originValue) {
		// Matching ignores case because the template value is lower-cased before the lookup; a
		// converter table must exist for propertyId.
		String lowerCaseValue = originValue.toLowerCase();
		return AlvibexConfigTemplateConstants.MIB_DATATYPE_CONVERTER.get(propertyId).get(lowerCaseValue);

	}

	/**
	 * This method fetches value in the Element e that corresponds to the index.
	 * Specifically the propertyId name should have [index] element directly after the String portion.
	 *
	 */
	private Element fetchMatchingElem( NodeList nlProperties, String index) {

		// Returns the first property whose index, as extracted by ConfigTemplateSupport, equals
		// index, or null when none does; index itself must not be null.
		Element eProperty = null;
		String elementIndex = null;

		for ( int i=0; i<nlProperties.getLength(); i++ ) {
			eProperty = (Element) nlProperties.item(i);
			elementIndex = ConfigTemplateSupport.fetchIndexFromName(eProperty.getAttribute("propertyId"));
			if (index.equals(elementIndex))
				return(eProperty);
		}
		return null;

	}

	/**
	 * This method checks whether the template has any element in the given section
	 */
	private boolean scanTemplate(Document configTemplateDoc, AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE templateSection) throws XPathExpressionException {

		// A single slash before element means only direct element children of the section count,
		// unlike buildMib, which matches properties at any depth.
		NodeList nodeList = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//template" + "/elements[" + "@elementsId='" + templateSection.name() +"']/element", configTemplateDoc, XPathConstants.NODESET);
		if (nodeList == null || nodeList.getLength() == 0)
			return false;

		return true;
	}

	/**
	 * This method fetches the unit's Alvibex settings for a template section, combining scalar and table MIB values.
	 */
	private LinkedHashMap fetchAlvibexSettings(Unit unit, AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE templateSection) throws NmmOperationException {

        String alvibexSeries = null;
		ArrayList<String> mibKeyListScalars = new ArrayList<String>(0);
		ArrayList<String> mibKeyListTableIndexed = new ArrayList<String>(0);
		LinkedHashMap allMibDataResults = null;

		// Reads the unit's AvctType entry; the entity map must hold a String there for the cast.
		alvibexSeries = ConfigTemplateSupport.getAlvibexSeries((String)unit.getEntityMap().get("AvctType"));

		ConfigTemplateSupport AlvibexTemplateUtil = new ConfigTemplateSupport();

		// Fills the two caller-created lists with scalar and table-indexed MIB keys, which the two
		// fetches below use.
		AlvibexTemplateUtil.buildMibKeyList(mibKeyListScalars, mibKeyListTableIndexed);

		LinkedHashMap allMibDataResultsScalar = AlvibexTemplateUtil.fetchMibParams_scalar(unit, mibKeyListScalars, templateSection);
		LinkedHashMap fullTableResults = AlvibexTemplateUtil.fetchMibParams_table(unit, mibKeyListTableIndexed, templateSection);
		// Merges the table and scalar results into one map, with the table results passed first.
		allMibDataResults = AlvibexTemplateUtil.combineMaps(fullTableResults, allMibDataResultsScalar);
		return allMibDataResults;
	}
}
