/*
 * Plain holder for one row of the license summary table: license name, licensed amount, in-use
 * amount and the parent's available amount, all as display strings, plus a drill-down flag that
 * defaults to false. The fields start null and change only through setters, so parentAvailable
 * stays null when it is never set.
 */
package com.valtarex.dsview.server.action.system.domains;

/**
 * Holds license key information for display on the GUI
 * for a specific domain.
 */
public class LicenseKeyDomainSummary 
{
	
	private String name = null;
	
	private String licensed = null;

	private String inUse = null;
	
	private String parentAvailable = null;
	
	private boolean drillDown = false;

	public LicenseKeyDomainSummary() 
	{
		
	}

	public void setDrillDown(boolean b)
	{
		drillDown = b;
	}

	public boolean getDrillDown()
	{
		return drillDown;
	}
	
	public void setLicenseName(String szName)
	{
		name = szName;
	}
	
	public String getLicenseName()
	{
		return name;
	}
	
	public void setLicensed(String sz)
	{
		licensed = sz;
	}
	
	public String getLicensed()
	{
		return licensed;
	}
	
	public void setInUse(String sz)
	{
		inUse = sz;
	}
	
	public String getInUse()
	{
		return inUse;
	}

	public String getParentAvailable() {
		return parentAvailable;
	}

	public void setParentAvailable(String parentAvailable) {
		this.parentAvailable = parentAvailable;
	}
	
}
