/*
 * Concrete JPA entity stored under discriminator value NmmDSViewServerMapping; adds nothing to its
 * abstract base.
 */
package com.valtarex.dsview.server.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("NmmDSViewServerMapping")
public class NmmDSViewServerMapping extends AbstractNmmDSViewServerMapping
{

}
