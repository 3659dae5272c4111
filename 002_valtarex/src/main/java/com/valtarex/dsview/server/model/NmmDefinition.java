/*
 * JPA entity whose find treats oid -1 as no stored row and returns null, handing any other oid to
 * the inherited lookup.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;

import java.sql.SQLException;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("NmmDefinition")
public class NmmDefinition extends AbstractNmmDefinition
{
    public static NmmDefinition find(TransactionManager tzm, long lOid)
            throws SQLException
    {
        // For -1 no query runs at all, so find(tzm, -1) yields null even inside a transaction.
        if (lOid == -1)
        {
            // if oid is -1, return null as it is saved in database
            return null;
        }
        else
        {
            return AbstractNmmDefinition.find(tzm, lOid);
        }
    }
}
