package com.alvibex.massFWUpgrade.service.devicecomm.configure.unit;

/**
 * The outcome of a configuration retrieval from one unit: a status name and a description.
 */
public class ResponseUnit {

	private String status;
	private String description;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
