/*
 * Serializable bean that holds the Mapping and Device objects themselves, not their ids;
 * MappingServiceImpl builds one per chosen device, saves it, and reads getDevice for row labels.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;

/**
 * One target device of a mapping.
 */
public class MappingTargetDevices implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private Mapping mapping;
	private Device device;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Mapping getMapping() {
		return mapping;
	}
	public void setMapping(Mapping mapping) {
		this.mapping = mapping;
	}
	public Device getDevice() {
		return device;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
}
