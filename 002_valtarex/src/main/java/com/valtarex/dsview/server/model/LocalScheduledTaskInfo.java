/*
 * Concrete JPA entity stored under discriminator value LocalScheduledTaskInfo; adds nothing to its
 * abstract base.
 */
package com.valtarex.dsview.server.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("LocalScheduledTaskInfo")
public class LocalScheduledTaskInfo extends AbstractLocalScheduledTaskInfo
{

}
