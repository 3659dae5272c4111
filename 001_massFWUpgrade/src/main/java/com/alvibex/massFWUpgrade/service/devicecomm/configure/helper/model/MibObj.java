package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model;

/**
 * One MIB value read from or written to a unit: the MIB key (with its index) and the value.
 */
public class MibObj {
	private String id;
	private Object value;

	public MibObj(String id, Object value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
