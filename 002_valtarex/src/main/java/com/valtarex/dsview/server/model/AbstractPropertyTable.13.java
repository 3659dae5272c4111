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
 * Entity implementation class for Entity: AbstractPropertyTable
 */
@Entity
@EntityListeners({ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", length = 20, discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean {

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(User oOwner, String szName)
            throws SQLException {
        // With no @Inheritance annotation, JPA's default single-table mapping applies: every
        // subclass keeps its rows in this one table, and the entitytype column tells them apart. A
        // null owner is searched as id -1, so this never dereferences null. It matches only rows
        // that were stored with owner id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // The condition names no owner type, so rows are counted for any entity whose oid equals
        // lOwnerId, whatever kind of owner stored them. Values bind in array order: the owner id
        // fills the first ? and the name the second. Swapping one without the other compares the
        // name against the owner column. Example: owner oid 42 and name "color" count rows with
        // m_lOwnerId 42 and m_szName "color".
        return count(
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, Unit oOwner, String szName)
            throws SQLException {
        // Same lookup as the Unit overload without a transaction manager. The only difference is
        // that tzm is handed on to count.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Condition and binding order are identical to the overload without tzm. Keep the two in
        // step when either changes.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(Unit oOwner, String szName)
            throws SQLException {
        // A literal null owner fits every two-argument name overload here. Cast it, e.g. (Unit)
        // null, to choose one. The result is the same whichever overload is chosen, since each
        // searches a null owner as -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Unit oids share m_lOwnerId with every other owner type, so a Unit and a User with the
        // same oid count the same rows.
        return count(
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, Domain oOwner, String szName)
            throws SQLException {
        // A null Domain is searched as -1, the same id a null owner of any other type produces.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Only tzm sets this apart from the Domain overload below. The parameters bind in the same
        // order.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(Domain oOwner, String szName)
            throws SQLException {
        // The Domain's oid is read once, before the query is built. The count reflects whatever
        // getOid returns at that moment.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Owner id first, name second, matching the two placeholders in order.
        return count(
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, DSViewServer oOwner, String szName)
            throws SQLException {
        // Null DSViewServer owner becomes -1, so callers may pass null without checking.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Same query as the DSViewServer overload without tzm, run through count with tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(DSViewServer oOwner, String szName)
            throws SQLException {
        // The -1 default is kept only when the owner is null. Otherwise the owner's oid replaces
        // it.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // As in every name overload, the id is boxed as a Long and the name is passed as given.
        return count(
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, NmmDefinition oOwner, String szName)
            throws SQLException {
        // A null NmmDefinition owner counts rows stored under owner id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Shares its condition with the NmmDefinition overload below, adding only tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(NmmDefinition oOwner, String szName)
            throws SQLException {
        // Example: an NmmDefinition with oid 12 and name "x" binds {12, "x"}. A null one binds
        // {-1, "x"}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // The name is compared with =, so it must equal the stored m_szName exactly.
        return count(
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(TransactionManager tzm, UnitConnection oOwner, String szName)
            throws SQLException {
        // Null UnitConnection owner maps to -1, like every other owner type in this class.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Identical to the UnitConnection overload without tzm apart from passing tzm to count.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * name. A null owner is searched for as owner id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param szName
     *            , the name of the property to search for.
     */
    public static int countByOwnerAndName(UnitConnection oOwner, String szName)
            throws SQLException {
        // UnitConnection oids land in the same m_lOwnerId column as all other owner types. Only
        // the oid separates them.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // Owner id binds the first placeholder and name the second.
        return count(
                "m_lOwnerId = ? AND m_szName = ?", 
                new Object [] { new Long(lOwnerId), szName }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, User oTarget)
            throws SQLException {
        // Owner and target fall back to -1 independently. A null on either side still runs the
        // search, and both null counts rows whose owner and target ids are both -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The owner id binds the first ? and the target id the second, so the array order must
        // follow the condition. Example: owner oid 7 with a null target gives {7, -1}. That counts
        // only rows of owner 7 stored with target id -1, not rows of owner 7 with any target.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, User oTarget)
            throws SQLException {
        // Same rule as the tzm overload above: each side defaults to -1 on its own.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // With owner and target both Users, passing the same User twice counts rows that point
        // from that user to itself.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Unit oTarget)
            throws SQLException {
        // A null User owner becomes -1 regardless of the target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        // The target side has its own -1 default, separate from the owner's.
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Differs from the User-Unit overload below only by handing tzm to count.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, Unit oTarget)
            throws SQLException {
        // As elsewhere, a literal null for both arguments fits many target overloads at once. Cast
        // at least one argument to choose.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The target column, like the owner column, carries no type, so only the Unit's oid
        // identifies it.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget)
            throws SQLException {
        // Example: User oid 3 owning Domain oid 9 binds {3, 9}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the User-Domain overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, Domain oTarget)
            throws SQLException {
        // A null User owner and a null Domain target bind {-1, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id is bound before target id, matching the condition text.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget)
            throws SQLException {
        // Owner and target nulls are handled independently; neither check depends on the other.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // tzm is the only addition over the User-DSViewServer overload below.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, DSViewServer oTarget)
            throws SQLException {
        // A null DSViewServer target searches target id -1, not every target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Both ids are boxed as Long before binding.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget)
            throws SQLException {
        // A null Service target is searched as -1, the same as any other null target type.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical condition to the User-Service overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, Service oTarget)
            throws SQLException {
        // Example: User oid 5 with a null Service binds {5, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The first ? takes the owner id and the second the target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Each null side becomes -1 before the query is built.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Matches the User-NmmDefinition overload below except for tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, NmmDefinition oTarget)
            throws SQLException {
        // A null owner and a non-null target still run the query, counting rows with owner id -1
        // and that target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second; reversing the array swaps the roles of the two objects.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget)
            throws SQLException {
        // The UnitConnection target falls back to -1 independently of the User owner.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same as the User-UnitConnection overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(User oOwner, UnitConnection oTarget)
            throws SQLException {
        // Example: User oid 2 and UnitConnection oid 2 bind {2, 2}. Type plays no part in the
        // match.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Keep the array in the order of the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget)
            throws SQLException {
        // Unit as owner, User as target: the roles follow parameter order, not type.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm differs from the Unit-User overload below.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, User oTarget)
            throws SQLException {
        // Swapping the arguments of a User-Unit call gives a different query. Owner here is the
        // Unit.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // The Unit's oid binds as owner and the User's oid as target.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget)
            throws SQLException {
        // With both arguments Units, the same Unit may be passed twice to count self-referencing
        // rows.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition as the Unit-Unit overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, Unit oTarget)
            throws SQLException {
        // Each null Unit becomes -1 on its own side.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id before target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget)
            throws SQLException {
        // Null Unit owner gives -1 whether or not the Domain target is set.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // tzm is the only thing added over the Unit-Domain overload below.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, Domain oTarget)
            throws SQLException {
        // Example: Unit oid 4 owning Domain oid 1 binds {4, 1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Binding order follows the condition text.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget)
            throws SQLException {
        // Owner and target are checked for null separately.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical to the Unit-DSViewServer overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, DSViewServer oTarget)
            throws SQLException {
        // A null DSViewServer target narrows the count to rows with target id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id fills the first ?, target id the second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget)
            throws SQLException {
        // Null handling for the Service target matches every other target type: -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the Unit-Service overload below, plus tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, Service oTarget)
            throws SQLException {
        // Example: Unit oid 8 with a null Service binds {8, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Both values are boxed as Long in owner-then-target order.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Null Unit owner and null NmmDefinition target are each turned into -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm separates this from the Unit-NmmDefinition overload.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, NmmDefinition oTarget)
            throws SQLException {
        // The target's oid is read once, before the query runs.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Array order must track the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget)
            throws SQLException {
        // UnitConnection target defaults to -1 when null.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition as the Unit-UnitConnection overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Unit oOwner, UnitConnection oTarget)
            throws SQLException {
        // Example: both null binds {-1, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget)
            throws SQLException {
        // Domain owner with User target; roles follow parameter order.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Adds tzm to the Domain-User query below and nothing else.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, User oTarget)
            throws SQLException {
        // Null Domain owner becomes -1 independently of the target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Domain oid binds as owner, User oid as target.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget)
            throws SQLException {
        // Each side falls back to -1 on its own.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same as the Domain-Unit overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, Unit oTarget)
            throws SQLException {
        // Example: Domain oid 6 owning Unit oid 11 binds {6, 11}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Keep owner id before target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget)
            throws SQLException {
        // The same Domain passed twice counts rows pointing from it to itself.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // tzm is the only difference from the Domain-Domain overload below.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, Domain oTarget)
            throws SQLException {
        // Null on either side becomes -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget)
            throws SQLException {
        // A null DSViewServer target is searched as -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical condition to the Domain-DSViewServer overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, DSViewServer oTarget)
            throws SQLException {
        // Null Domain owner and non-null target still run the query.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Ids bind in the order of the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget)
            throws SQLException {
        // Service target maps to -1 when null, the same as the others.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the Domain-Service overload, plus tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, Service oTarget)
            throws SQLException {
        // Example: Domain oid 2 with a null Service binds {2, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id first, target id second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Each null side is replaced by -1 separately.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm differs from the Domain-NmmDefinition overload.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, NmmDefinition oTarget)
            throws SQLException {
        // NmmDefinition oid is read once, before binding.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Array order follows the condition.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget)
            throws SQLException {
        // Null UnitConnection target becomes -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same as the Domain-UnitConnection overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(Domain oOwner, UnitConnection oTarget)
            throws SQLException {
        // Example: both null binds {-1, -1}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget)
            throws SQLException {
        // DSViewServer as owner, User as target; the order of parameters sets the roles.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Adds tzm to the DSViewServer-User query below.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, User oTarget)
            throws SQLException {
        // Null owner gives -1 independently of the target.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // DSViewServer oid binds as owner.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget)
            throws SQLException {
        // Owner and target nulls are checked separately.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition as the DSViewServer-Unit overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, Unit oTarget)
            throws SQLException {
        // Example: DSViewServer oid 1 owning Unit oid 30 binds {1, 30}.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id before target id.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget)
            throws SQLException {
        // A null Domain target is searched as -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm differs from the DSViewServer-Domain overload.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, Domain oTarget)
            throws SQLException {
        // Null handling is per side.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Keep array order in step with the placeholders.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget)
            throws SQLException {
        // The same server passed twice counts rows pointing from it to itself.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Identical to the DSViewServer-DSViewServer overload without tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget)
            throws SQLException {
        // Each null server becomes -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner first, target second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget)
            throws SQLException {
        // Null Service target maps to -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same query as the DSViewServer-Service overload, plus tzm.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, Service oTarget)
            throws SQLException {
        // Example: DSViewServer oid 3 with Service oid 3 binds {3, 3}. Types are not compared.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Owner id fills the first ?, target id the second.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget)
            throws SQLException {
        // Each side falls back to -1 independently.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Only tzm separates this from the DSViewServer-NmmDefinition overload.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, NmmDefinition oTarget)
            throws SQLException {
        // A null owner still runs the query, counting rows with owner id -1.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Binding order matches the condition.
        return count(
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

    /**
     * Return the number of rows in this table that have the specified owner and
     * target. A null owner or target is searched for as id -1.
     * 
     * @param tzm
     *            , the transaction manager.
     * @param oOwner
     *            , the owner.
     * @param oTarget
     *            , the target.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget)
            throws SQLException {
        // Null UnitConnection target becomes -1, the same as every other target type.
        long lOwnerId = -1;
        if (oOwner != null) {
            lOwnerId = oOwner.getOid();
        }
        long lTargetId = -1;
        if (oTarget != null) {
            lTargetId = oTarget.getOid();
        }
        // Same condition and binding order as the other target overloads, with tzm handed on to
        // count.
        return count(
                tzm, 
                "m_lOwnerId = ? AND m_lTargetId = ?", 
                new Object [] { new Long(lOwnerId), new Long(lTargetId) }
                );
    }

}
