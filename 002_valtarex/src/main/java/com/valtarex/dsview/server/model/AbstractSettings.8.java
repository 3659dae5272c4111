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
 * Subclasses share this mapping and are told apart by the entitytype column. Each subclass's
 * discriminator value must fit in 20 characters; "AbstractSettings" uses 16. ModelBeanJPAListener
 * is registered for this entity, so any change to it affects every settings subclass at once.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING,
        length=20)
@DiscriminatorValue("AbstractSettings")
abstract public class AbstractSettings extends BaseModelBean {
    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, User oTarget) throws SQLException {
        // Only the two numeric ids are bound, owner first and target second, to match the order of
        // the placeholders. The argument types are never part of the filter. A null owner or
        // target does not throw; it binds -1, so the count then covers only rows whose stored id
        // is -1. Example: an owner with oid 7 and a null target bind {7, -1}.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(User oOwner, User oTarget) throws SQLException {
        // This is the same filter as the overload that takes a TransactionManager, but count is
        // called without one. Passing two bare null literals does not compile, because many
        // overloads accept (null, null). A typed variable or a cast picks the overload, and every
        // overload binds {-1, -1} for that call.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Unit oTarget) throws SQLException {
        // A Unit target is matched only by its oid. A Unit that shares an oid with some User gives
        // the same count as that User.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(User oOwner, Unit oTarget) throws SQLException {
        // This binds the same pair of ids as the TransactionManager form for a User owner and a
        // Unit target.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget) throws SQLException {
        // A Domain target is reduced to its oid. Nothing here checks that the stored target really
        // is a Domain.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException {
        // A null Domain target binds -1 and does not fail.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget) throws SQLException {
        // A DSViewServer target contributes only getOid(), so the overload choice does not narrow
        // the rows counted.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(User oOwner, DSViewServer oTarget) throws SQLException {
        // Both arguments are optional. A null owner or target becomes -1 in the bound parameters.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget) throws SQLException {
        // A Service target is matched by its oid alone. Service and User ids that are equal give
        // equal filters.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(User oOwner, Service oTarget) throws SQLException {
        // This builds the same {ownerOid, targetOid} pair as the transactional form for a User
        // owner and a Service target.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget) throws SQLException {
        // A UnitConnection target binds its oid as a Long. Its type is not part of the filter.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(User oOwner, UnitConnection oTarget) throws SQLException {
        // A null UnitConnection target binds -1. The owner is still matched by its oid.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget) throws SQLException {
        // With a Unit owner, the first placeholder gets the Unit's oid. The owner type is never
        // stored in the filter.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException {
        // Swapping the owner and target objects changes the result, because the owner id always
        // fills the first placeholder.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget) throws SQLException {
        // If the same Unit is passed twice, its oid fills both placeholders. Only rows whose owner
        // and target ids are equal are counted.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException {
        // If both Units are null, {-1, -1} is bound, the same as for any other overload with two
        // nulls.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget) throws SQLException {
        // This binds a Unit owner oid and a Domain target oid, in that order.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Unit oOwner, Domain oTarget) throws SQLException {
        // A Domain target with the same oid as some Unit gives the same count as that Unit would.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget) throws SQLException {
        // The DSViewServer target is reduced to its oid. The transaction manager is handed to
        // count unchanged.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Unit oOwner, DSViewServer oTarget) throws SQLException {
        // With a null Unit owner, the first parameter is -1 and the target id is still bound.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget) throws SQLException {
        // The Service target's oid fills the second placeholder. A null Service becomes -1.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Unit oOwner, Service oTarget) throws SQLException {
        // This is the same query text and parameter order as every other overload. Only the source
        // of the two ids differs.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget) throws SQLException {
        // For a Unit owner and a UnitConnection target, each id is boxed into a Long for the
        // Object[] parameters.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Unit oOwner, UnitConnection oTarget) throws SQLException {
        // A null UnitConnection target binds -1 rather than throwing.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget) throws SQLException {
        // A Domain owner is matched by its oid in the first placeholder. The owner's type is not
        // checked.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException {
        // Owner and target are not interchangeable. Passing them the other way round queries the
        // reversed pair of ids.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException {
        // This binds the Domain owner oid and the Unit target oid. A null on either side becomes
        // -1.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException {
        // A Unit target that shares an oid with a Domain gives the same count as that Domain
        // would.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException {
        // The same Domain passed twice counts only rows whose owner id and target id both equal
        // its oid.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException {
        // If both Domains are null, the filter is {-1, -1}.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException {
        // The DSViewServer target is matched by oid alone. The tzm argument only selects which
        // count call runs.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException {
        // For a Domain owner with a DSViewServer target, a null target binds -1.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException {
        // A Service target's oid becomes the second parameter.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException {
        // This uses the same query text as the transactional form. The two calls differ only in
        // the count overload used.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException {
        // A UnitConnection target is boxed into a Long like every other id.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException {
        // Null arguments are allowed. Each one is replaced by -1 before the query runs.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException {
        // A DSViewServer owner is matched by its oid in the first placeholder.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException {
        // The count depends only on the two oids, not on the DSViewServer or User types.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException {
        // This binds the DSViewServer owner oid followed by the Unit target oid.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException {
        // A null DSViewServer owner binds -1. The Unit target's oid is still bound.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException {
        // A Domain target is matched by oid only. A target of another type with the same oid gives
        // the same filter.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException {
        // Argument order matters here: the DSViewServer always fills the owner placeholder.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException {
        // The same DSViewServer given as both arguments counts rows whose owner and target ids are
        // equal to its oid.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException {
        // If both DSViewServers are null, {-1, -1} is bound.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException {
        // The Service target's oid becomes the second parameter. The transaction manager is passed
        // straight to count.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException {
        // A null Service target binds -1 and does not fail.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws SQLException {
        // This binds a DSViewServer owner oid and a UnitConnection target oid, in that order.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException {
        // A UnitConnection target is reduced to its oid. Its type does not narrow the rows
        // counted.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget) throws SQLException {
        // A UnitConnection owner fills the first placeholder with its oid.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException {
        // A null UnitConnection owner binds -1. The User target is still matched by oid.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget) throws SQLException {
        // This binds the UnitConnection owner oid and then the Unit target oid.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException {
        // A Unit target that shares an oid with any other target type gives the same count.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget) throws SQLException {
        // A Domain target's oid fills the second placeholder. A null Domain becomes -1.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException {
        // This is the same query and parameter order as the transactional form for these types.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget) throws SQLException {
        // A DSViewServer target is matched by oid only. The tzm argument is passed to count as
        // given.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException {
        // If both arguments are null, this binds {-1, -1}, like every other overload without a
        // transaction manager.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget) throws SQLException {
        // A Service target with a UnitConnection owner binds the two oids in owner-then-target
        // order.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException {
        // A null Service target becomes -1 in the second parameter.
        return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }

    /**
     * Counts the number of Settings objects matched by the given owner and target objects.
     * @param tzm    A transaction manager
     * @param oOwner The owner object
     * @param oTarget The target object
     * @return The number of Settings objects matched
     * @throws SQLException
     */
    static public int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget) throws SQLException {
        // The same UnitConnection passed twice counts only rows whose owner id equals their target
        // id, both being its oid.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()) } );
    }
}
