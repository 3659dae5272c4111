/*
 * Plain bean holding one row of license summary values as text, plus a drill-down flag and a
 * numeric license type. It has no logic beyond getters and setters.
 */
package com.valtarex.dsview.server.action.system.licenses;

public class LicenseKeySummary
{
	/**
	 * All string fields start as null rather than empty, so reading a value that was never set
	 * returns null.
	 */
	private String name = null;
	private String warning = null;
	private String licensed = null;
	private String inUse = null;
	private String allocated = null;
	private String available = null;
	private boolean drillDown = false;
	private int licType = 0;
	
	public LicenseKeySummary()
	{
		
	}

	public void setDrillDown(boolean drillDown)
	{
		this.drillDown = drillDown;
	}
	
	public boolean getDrillDown()
	{
		return this.drillDown;
	}
	
	/**
	 * The licenseName property is stored in the field called name.
	 */
	public void setLicenseName(String name)
	{
		this.name = name;
	}
	
	public String getLicenseName()
	{
		return this.name;
	}
	
	public void setWarning(String warning)
	{
		this.warning = warning;
	}
	
	public String getWarning()
	{
		return this.warning;
	}
	
	public void setLicensed(String licensed)
	{
		this.licensed = licensed;
	}
	
	public String getLicensed()
	{
		return this.licensed;
	}
	
	public void setInUse(String inUse)
	{
		this.inUse = inUse;
	}
	
	public String getInUse()
	{
		return this.inUse;
	}

	public String getAllocated() {
		return allocated;
	}

	public void setAllocated(String allocated) {
		this.allocated = allocated;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public int getLicType()
	{
		return licType;
	}

	public void setLicType(int licType)
	{
		this.licType = licType;
	}
}
