/*
 * Persistent entity with no behaviour beyond its base, discriminator DomainLicense.
 */
package com.valtarex.dsview.server.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DomainLicense")
public class DomainLicense extends AbstractDomainLicense {

}
