/*
 * Entity stored under discriminator UserGroupMapping, with all fields and behaviour inherited from
 * AbstractUserGroupMapping.
 */
package com.valtarex.dsview.server.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("UserGroupMapping")
public class UserGroupMapping extends AbstractUserGroupMapping
{
}
