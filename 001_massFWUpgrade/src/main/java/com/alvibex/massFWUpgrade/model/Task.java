/*
 * Serializable bean for a stored task with a name, type and status codes, progress, and creation
 * and run times. Type and status are plain Integer codes with no enum attached here, so turning
 * them into names is left to the callers.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored task: a configuration or firmware run over a set of devices, with its status and
 * progress (0..100).
 */
public class Task implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private Integer type;
	private Integer status;
	/**
	 * The class does not enforce the 0..100 range; setProgress accepts any value, and null as
	 * well.
	 */
	private Integer progress;
	private Date createtime;
	private Date runtime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getProgress() {
		return progress;
	}
	public void setProgress(Integer progress) {
		this.progress = progress;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public Date getRuntime() {
		return runtime;
	}
	public void setRuntime(Date runtime) {
		this.runtime = runtime;
	}
}
