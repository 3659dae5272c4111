/*
 * Serializable bean recording a status code, an effective time and a detail text for a task on a
 * device. It keeps the device twice, as a Device reference and as a separate deviceId Integer, and
 * the setters are independent, so the two can differ unless the caller sets both. Status is a
 * plain Integer code with no enum attached in this class.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The outcome of a task on one device.
 */
public class Result implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private Task task;
	private Device device;
	private Integer deviceId;
	private Integer status;
	private Date effectivetime;
	private String resultDetail;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	public Device getDevice() {
		return device;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public Integer getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Date getEffectivetime() {
		return effectivetime;
	}
	public void setEffectivetime(Date effectivetime) {
		this.effectivetime = effectivetime;
	}
	public String getResultDetail() {
		return resultDetail;
	}
	public void setResultDetail(String resultDetail) {
		this.resultDetail = resultDetail;
	}
}
