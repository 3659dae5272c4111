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
 * Base entity for settings rows. The methods below delete settings selected by owner, target
 * and name, or by target alone, and delegate to the shared deleteAll methods. A null owner or
 * target matches the id -1.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(discriminatorType = DiscriminatorType.STRING, length = 20, name = "entitytype")
@DiscriminatorValue("AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean
{
    /**
     * Deletes the settings rows whose owner id, target id and name all equal the given values,
     * using the caller's TransactionManager. Every owner and target pairing below has two copies:
     * one passes a TransactionManager straight to deleteAll and one does not. The bodies are
     * otherwise identical, so a change to the condition or to how ids are derived has to be
     * repeated in every copy. A Unit owner is offered only with DSViewServer, Service and
     * UnitConnection targets.
     */
    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        // Values are bound to the ? marks by position, so the array order (owner id, target id,
        // name) must match the order in the condition. The field names live inside a string, so
        // renaming m_lOwnerId, m_lTargetId or m_szName is not caught at compile time. For example,
        // a null owner, a target whose oid is 42 and the name "x" bind {-1L, 42L, "x"}. That
        // removes only rows stored with owner id -1, target id 42 and name "x". A null never
        // widens the match to every owner or target.
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    /**
     * Same condition and bindings as the overload above, but deleteAll is called without a
     * TransactionManager.
     */
    public static int deleteAllByOwnerAndTargetAndName(
        Unit oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        Unit oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        Unit oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    /**
     * From here the owner is a Domain. The condition string names no owner or target type, so
     * judged by this string alone, only the numeric ids and the name decide which rows match. A
     * Domain owner and a Unit owner with equal oids give the same bindings.
     */
    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Domain oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    /**
     * Same as the Domain/User overload above, without a TransactionManager.
     */
    public static int deleteAllByOwnerAndTargetAndName(
        Domain oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Domain oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        Domain oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Domain oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        Domain oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        Domain oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Domain oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        Domain oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        Domain oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    /**
     * From here the owner is a DSViewServer, paired with all six target types. The condition and
     * the null-to -1 mapping are unchanged.
     */
    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        DSViewServer oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        DSViewServer oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        DSViewServer oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        DSViewServer oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        DSViewServer oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        DSViewServer oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    /**
     * From here the owner is a UnitConnection, again paired with all six target types and using
     * the same three-placeholder condition.
     */
    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        UnitConnection oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        UnitConnection oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        UnitConnection oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        UnitConnection oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        UnitConnection oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    /**
     * With the same type as owner and target, passing one object for both binds its oid twice. For
     * example, oid 5 with name "n" gives {5L, 5L, "n"}.
     */
    public static int deleteAllByOwnerAndTargetAndName(
        TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(
        UnitConnection oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long((oOwner == null) ? -1 : oOwner.getOid()),
                new Long((oTarget == null) ? -1 : oTarget.getOid()), szName });
    }

    /**
     * Deletes every settings row whose target id equals the User's oid, whatever its owner or
     * name, using the caller's TransactionManager. A null User binds -1, so only rows stored with
     * target id -1 match. For example, a User with oid 7 binds {7L}.
     */
    public static int deleteAllByTarget(TransactionManager tzm, User oTarget) throws SQLException
    {
        // The condition has one placeholder, so the array holds exactly one value: the target id
        // as a Long.
        return deleteAll(
            tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    /**
     * Same as the overload above, but deleteAll is called without a TransactionManager.
     */
    public static int deleteAllByTarget(User oTarget) throws SQLException
    {
        return deleteAll(
            "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    /**
     * Same target-only delete for a Unit. The owner column is not part of this condition, so rows
     * for every owner of that target id are removed.
     */
    public static int deleteAllByTarget(TransactionManager tzm, Unit oTarget) throws SQLException
    {
        return deleteAll(
            tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    public static int deleteAllByTarget(Unit oTarget) throws SQLException
    {
        return deleteAll(
            "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    /**
     * Same target-only delete for a Domain. The condition names no type, so from this string alone
     * a Domain oid is matched exactly like a Unit or User oid of the same value.
     */
    public static int deleteAllByTarget(TransactionManager tzm, Domain oTarget) throws SQLException
    {
        return deleteAll(
            tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    public static int deleteAllByTarget(Domain oTarget) throws SQLException
    {
        return deleteAll(
            "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    /**
     * Same target-only delete for a DSViewServer. Passing a TransactionManager keeps the delete
     * with the caller's other work on that manager.
     */
    public static int deleteAllByTarget(TransactionManager tzm, DSViewServer oTarget) throws SQLException
    {
        return deleteAll(
            tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    public static int deleteAllByTarget(DSViewServer oTarget) throws SQLException
    {
        return deleteAll(
            "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    /**
     * Same target-only delete for a Service, with the same null-to -1 mapping.
     */
    public static int deleteAllByTarget(TransactionManager tzm, Service oTarget) throws SQLException
    {
        return deleteAll(
            tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    public static int deleteAllByTarget(Service oTarget) throws SQLException
    {
        return deleteAll(
            "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    /**
     * Same target-only delete for a UnitConnection. Among these methods there is no owner-only
     * counterpart, so removing settings by owner alone is not offered here.
     */
    public static int deleteAllByTarget(TransactionManager tzm, UnitConnection oTarget) throws SQLException
    {
        return deleteAll(
            tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }

    public static int deleteAllByTarget(UnitConnection oTarget) throws SQLException
    {
        return deleteAll(
            "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
    }
}
