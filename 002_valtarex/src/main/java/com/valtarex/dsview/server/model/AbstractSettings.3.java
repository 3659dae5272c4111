package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import java.sql.SQLException;
import java.util.List;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * Abstract root of the settings rows stored in AVOCENTDATABASE.Settings. Every subclass shares
 * this one table and is told apart by the string in the entitytype column. The static finders
 * below query on owner id, target id and optionally name. They do not check the discriminator, so
 * a list can hold any concrete subclass.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name="entitytype",discriminatorType=DiscriminatorType.STRING,length = 20)
@DiscriminatorValue("AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean
{
    
    /**
     * Only the static parameter types pick this overload; the query itself is the same for every
     * owner/target pair. A Domain owner and a DSViewServer target are matched purely by their
     * numeric oids. A row whose owner is some other entity type with the same oid would also be
     * returned. Callers must cast the elements of the raw List themselves.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget)
            throws SQLException
    {
        // A null owner or target is not a wildcard. It is bound as -1, so it selects only rows
        // whose stored id is -1. For example, (null, server with oid 42) binds [-1, 42]. The
        // placeholders are filled in array order, so owner must come first and target second to
        // match the condition string.
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    /**
     * Same lookup as the TransactionManager overload, but no transaction manager is passed to
     * findAll. Use the other form when the read must see uncommitted changes made through a
     * specific tzm.
     */
    public static List findAllByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
    {
        // The condition names the mapped fields m_lOwnerId and m_lTargetId. Renaming those fields
        // without updating every condition string here breaks all of these finders at run time,
        // not at compile time.
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    /**
     * Service target variant. It behaves exactly like the DSViewServer target form, including the
     * -1 substitution for a null argument.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    /**
     * A DSViewServer owner with a Unit target. The Unit's oid is widened to a Long so both
     * placeholders bind with the same type.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    /**
     * Owner and target share a type here, so swapping the two arguments still compiles. It queries
     * the reverse pair, however, and can return a different list.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }    
    
    /**
     * Same-type pair again: argument order decides which connection is the owner and which the
     * target.
     */
    public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }

    public static List findAllByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid())});
    }
    
    /**
     * Adds an exact match on m_szName, so the three array entries must stay in the same order as
     * the three placeholders. The name is bound as given. If the condition is evaluated as SQL, a
     * null szName compares as unknown and matches no row instead of ignoring the name.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName)
            throws SQLException
    {
        // Example: owner oid 7, target null, name "layout" binds [7, -1, "layout"]. It returns
        // only rows stored with target id -1.
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    /**
     * Non-transactional form of the User/User name lookup, with the same null and ordering rules.
     */
    public static List findAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    /**
     * Unit to Unit by name. The two arguments share a type, so the caller must keep owner and
     * target in the right order.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName) throws SQLException
    {
        return AbstractSettings
            .findAll(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }    
    
    /**
     * Transactional Unit owner with a UnitConnection target, looked up by name. Like the others,
     * it passes tzm straight through to findAll and returns that list unchanged.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return AbstractSettings.findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1l : oOwner.getOid()), new Long(oTarget == null ? -1l : oTarget.getOid()), szName });
    }
}
