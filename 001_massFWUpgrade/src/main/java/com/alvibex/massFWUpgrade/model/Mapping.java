/*
 * Serializable bean linking a Config, held both as an object and as configId, to a set of
 * MappingTargetDevices, plus a configuration type and a comma-joined configurationSet string that
 * can be read and written as a list. It also acts as a Comparator ordering mappings by name,
 * ignoring case.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

public class Mapping implements Serializable, Comparator<Mapping>{
	private static final long serialVersionUID = 1936090516992437260L;
	private int id ;
	private String name ;
	private Integer configurationType;
	private String configurationSet = null;
	private Date createtime;
	private Date updatetime;
	private Integer configId;
	private Config config;
	private Set<MappingTargetDevices> targetDevices;
	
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
	public Integer getConfigId() {
		return configId;
	}
	public void setConfigId(Integer configId) {
		this.configId = configId;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public Date getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
	public Config getConfig() {
		return config;
	}
	public void setConfig(Config config) {
		this.config = config;
	}
	public Integer getConfigurationType() {
		return configurationType;
	}
	public void setConfigurationType(Integer configurationType) {
		this.configurationType = configurationType;
	}
	public String getConfigurationSet() {
		return configurationSet;
	}
	public void setConfigurationSet(String configurationSet) {
		this.configurationSet = configurationSet;
	}
	/**
	 * Splits configurationSet on commas, so "a,b" gives [a, b]; when the field is null it is first
	 * set to "none", so this getter changes state and returns [none].
	 */
	public ArrayList<String> getConfigurationSetArray() {
		if(configurationSet == null)
		{
			this.configurationSet="none";
			return new ArrayList<String>( Arrays.asList(this.configurationSet));
		}
		String[] parts = this.configurationSet.split(",");
		return new ArrayList<String>( Arrays.asList(parts));
	}
	/**
	 * Joins the list with commas, so [x, y] stores "x,y"; a null list stores "none", matching the
	 * getter's null case.
	 */
	public void  setConfigurationSetArray(ArrayList<String> list) {
		if(list!=null)
		{
			this.configurationSet=String.join(",", list);
		}
		else
		{
			this.configurationSet="none";
		}
	}
	public Set<MappingTargetDevices> getTargetDevices() {
		return targetDevices;
	}
	public void setTargetDevices(Set<MappingTargetDevices> targetDevices) {
		this.targetDevices = targetDevices;
	}
	/**
	 * Both branches return the case-insensitive comparison, so "alpha" against "Beta" is negative
	 * and "Zed" against "abc" is positive; a null name throws NullPointerException.
	 */
	@Override
	public int compare(Mapping o1, Mapping o2) {
		if(o1.getName().compareToIgnoreCase(o2.getName()) > 0)
		{
			return 1;
		}
		
		return o1.getName().compareToIgnoreCase(o2.getName());
	}
	
}
