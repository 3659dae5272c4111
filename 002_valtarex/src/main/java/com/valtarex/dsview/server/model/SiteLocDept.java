/*
 * Entity mapped under the SiteLocDept discriminator that only adds the integer type codes 1, 2 and
 * 3, named for site, department and location.
 */
package com.valtarex.dsview.server.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("SiteLocDept")
public class SiteLocDept extends AbstractSiteLocDept
{ 
	public final static int TYPE_SITE = 1;
	public final static int TYPE_DEPARTMENT = 2;
	public final static int TYPE_LOCATION = 3;
}
