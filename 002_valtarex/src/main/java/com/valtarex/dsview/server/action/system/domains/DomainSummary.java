/*
 * Flattens a Domain into string properties a view can show without formatting: name, path, oid,
 * and client license total and usage. createSummary derives every field; the setters only store
 * values.
 */
package com.valtarex.dsview.server.action.system.domains;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.util.ResourceBundle;

public class DomainSummary
{
    private String name                 = null;
    private String path                 = null;
    private String oid                  = null;
    private String clientLicense        = null;
    private String clientLicenseUsed    = null;
    
	public static DomainSummary createSummary(Domain domain)
	{
		DomainSummary summary = new DomainSummary();
		// Site-licensed domains show a localized "unlimited" label instead of a count. Otherwise
		// the numeric license becomes text, e.g. 25 becomes "25".
		if(domain.isClientSiteLicense())
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();	    	
			
			summary.setClientLicense(rb.getString("system.licenses.summary.label.clientsessions.licensed.unlimited"));
		}
		else
		{
			summary.setClientLicense(domain.getClientLicense()+"");
		}			
		summary.setName(domain.getName());
		summary.setPath(domain.getPath());
		summary.setOid(domain.getOid()+"");
		summary.setClientLicenseUsed(domain.getClientLicenseUsed()+"");
		return summary;
	}
    
    
	public String getClientLicense()
	{
		return clientLicense;
	}

	public void setClientLicense(String clientLicence)
	{
		this.clientLicense = clientLicence;
	}

	public String getClientLicenseUsed()
	{
		return clientLicenseUsed;
	}

	public void setClientLicenseUsed(String clientLicenseUsed)
	{
		this.clientLicenseUsed = clientLicenseUsed;
	}

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getOid()
	{
		return oid;
	}
	public void setOid(String oid)
	{
		this.oid = oid;
	}
	public String getPath()
	{
		return path;
	}
	public void setPath(String path)
	{
		this.path = path;
	}
}
