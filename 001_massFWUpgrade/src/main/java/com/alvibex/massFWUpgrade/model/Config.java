package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Persisted configuration read from a device: the saved file (relative to the configurations
 * folder) and when it was read.
 */
public class Config implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String configFilePath;
	private Date readtime;
	private Device device;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getConfigFilePath() {
		return configFilePath;
	}
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
	public Date getReadtime() {
		return readtime;
	}
	public void setReadtime(Date readtime) {
		this.readtime = readtime;
	}
	public Device getDevice() {
		return device;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
}
