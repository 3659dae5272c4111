/*
 * JPA entity subtype of AbstractDBaseVersion, stored under discriminator "DBaseVersion".
 */
package com.valtarex.dsview.server.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DBaseVersion")
public class DBaseVersion extends AbstractDBaseVersion
{

}
