package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import java.sql.SQLException;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * All subclasses share the one Settings table, and the entitytype column tells them apart. Each
 * subclass's discriminator value must fit in 20 characters. This class's own value,
 * "AbstractSettings", uses 16 of them. ModelBeanJPAListener is registered for the lifecycle events
 * of every subclass as well as this one.
 */
@Entity
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractSettings")
@EntityListeners(ModelBeanJPAListener.class)
public abstract class AbstractSettings extends BaseModelBean
{
    //*************************************************************************
    // public methods
    //*************************************************************************

    /**
     * Counts the settings of the given owner and target.
     */
    public static int countByOwnerAndTarget(UnitConnection oOwner,
            UnitConnection oTarget) throws SQLException
    {
        // There is no name condition here, so every setting between the two objects is counted,
        // whatever its name. A null owner or target is bound as -1 rather than null, so the
        // parameter stays a long. The count then covers only rows whose id column holds -1. For
        // example, owner oid 5 and a null target bind {5L, -1L}. This overload takes no
        // TransactionManager, so it calls the count variant without one.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid() });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            User oOwner, User oTarget, String szName) throws SQLException
    {
        // The placeholders are positional, so the array order must stay owner, target, name to
        // match the filter text. For example, owner oid 5, target oid 9 and name "x" bind {5L, 9L,
        // "x"}. The filter uses the field names m_lOwnerId, m_lTargetId and m_szName, so renaming
        // those fields means editing every filter string in this class. The given tzm is passed
        // through to the inherited count.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(User oOwner, User oTarget,
            String szName) throws SQLException
    {
        // This does the same count as the overload above it, but without a TransactionManager.
        // Only the id and the name go into the filter, never the Java type. So a User and a Unit
        // that share an oid count the same rows.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            User oOwner, Unit oTarget, String szName) throws SQLException
    {
        // The target parameter type only selects the overload; the query text and bindings are
        // identical across all of them. Calling with a literal null owner or target fails to
        // compile as ambiguous, because several overloads accept it. Cast the null to one of the
        // owner or target types to pick one.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(User oOwner, Unit oTarget,
            String szName) throws SQLException
    {
        // A null szName is placed in the array as it is, with no -1 substitution like the ids get.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            User oOwner, Domain oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(User oOwner, Domain oTarget,
            String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            User oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        // A DSViewServer target is matched by its oid alone, in the same target column the other
        // target types use.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            User oOwner, Service oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            User oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        // A result of 0 means no matching row was found. Callers that test for existence should
        // treat any positive value as present, since the filter is not shown to be unique.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(User oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Unit oOwner, User oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, User oTarget,
            String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Unit oOwner, Unit oTarget, String szName) throws SQLException
    {
        // The owner and target may both be Unit, and nothing stops them from being the same
        // object. In that case both placeholders get the same oid, for example {7L, 7L, "x"}.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, Unit oTarget,
            String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Unit oOwner, Domain oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, Domain oTarget,
            String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Unit oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Unit oOwner, Service oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Unit oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Domain oOwner, User oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, User oTarget,
            String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Domain oOwner, Unit oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, Unit oTarget,
            String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Domain oOwner, Domain oTarget, String szName) throws SQLException
    {
        // With both sides being Domain, swapping the arguments swaps the placeholders. So (a, b)
        // and (b, a) count different rows.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, Domain oTarget,
            String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Domain oOwner, Service oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            Domain oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            DSViewServer oOwner, User oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
            User oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            DSViewServer oOwner, Unit oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
            Unit oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            DSViewServer oOwner, Domain oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
            Domain oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            DSViewServer oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        // When the owner and target are both DSViewServer, passing null for either binds -1, just
        // as for the other types.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            DSViewServer oOwner, Service oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            DSViewServer oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            UnitConnection oOwner, User oTarget, String szName) throws SQLException
    {
        // A UnitConnection can be the owner here. The no-name count at the top of the class uses
        // UnitConnection for both sides.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * @see countByOwnerAndTargetAndName
     */
    public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
            User oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }

    /**
     * Count is used for check if settings exists or not.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            UnitConnection oOwner, Unit oTarget, String szName) throws SQLException
    {
        // The owner is bound first and the target second. The placeholder order must stay aligned
        // with the filter if either one changes.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { oOwner == null ? -1L : oOwner.getOid(),
                oTarget == null ? -1L : oTarget.getOid(), szName });
    }
}
