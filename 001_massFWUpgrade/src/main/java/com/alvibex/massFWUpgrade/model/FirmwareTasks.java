/*
 * Serializable bean holding plain Integer ids for a task, a device and a firmware rather than
 * object references, so the linked rows must be loaded separately by id. Any of the three may be
 * null, while the row's own id is an int that defaults to 0.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;

/**
 * Links a firmware task to one target device and the firmware it installs.
 */
public class FirmwareTasks implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private Integer taskId;
	private Integer deviceId;
	private Integer firmwareId;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Integer getTaskId() {
		return taskId;
	}
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	public Integer getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}
	public Integer getFirmwareId() {
		return firmwareId;
	}
	public void setFirmwareId(Integer firmwareId) {
		this.firmwareId = firmwareId;
	}
}
