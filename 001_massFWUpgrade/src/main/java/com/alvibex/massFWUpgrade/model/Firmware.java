package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An uploaded firmware file: name and version from its header, the device type it is for, and
 * the stored file name under the firmware folder.
 */
public class Firmware implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String version;
	private Integer rpctype;
	private String filepath;
	private String note;
	private Date uploadtime;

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
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Integer getRpctype() {
		return rpctype;
	}
	public void setRpctype(Integer rpctype) {
		this.rpctype = rpctype;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public Date getUploadtime() {
		return uploadtime;
	}
	public void setUploadtime(Date uploadtime) {
		this.uploadtime = uploadtime;
	}
}
