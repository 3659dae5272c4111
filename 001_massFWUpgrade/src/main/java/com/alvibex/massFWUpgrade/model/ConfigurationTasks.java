/*
 * Serializable bean that pairs a task id with a mapping id. Both are boxed Integers and may be
 * null, while the row's own id is a primitive int that reads 0 until set.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;

/**
 * Links a configuration task to one of its mappings.
 */
public class ConfigurationTasks implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private Integer taskId;
	private Integer mappingId;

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
	public Integer getMappingId() {
		return mappingId;
	}
	public void setMappingId(Integer mappingId) {
		this.mappingId = mappingId;
	}
}
