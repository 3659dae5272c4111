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
 * Property rows linking an owner to a target. The helpers below delete the rows that match an
 * owner, a target and either a group list or a name; a missing owner or target matches id -1.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean
{

    /**
     * Every groups helper matches the target by oid alone and never by its type. Any overload
     * given the same owner oid, target oid and groups string deletes the same rows. The overloads
     * differ only in which argument types compile, and the compiler picks one from the static
     * types of the arguments, not their runtime class.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szGroups)
        throws SQLException
    {
        // The three placeholders are filled by position. The array order (owner id, target id,
        // groups) must stay in step with the clause, or the owner oid ends up compared against
        // m_lTargetId.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * This builds the same filter and parameters as the TransactionManager overload above. The
     * only difference is that deleteAll is called without a tzm.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Unit oTarget, String szGroups)
        throws SQLException
    {
        // A null oOwner or oTarget is turned into -1 rather than bound as null, while a null
        // szGroups is bound unchanged. For example, owner oid 12, no target and groups "a" give
        // the parameters 12, -1 and "a", so only rows stored with target id -1 can match.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A Domain target contributes only its oid, so rows written for a Unit or Service with the
     * same oid are removed as well.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Domain oTarget,
            String szGroups) throws SQLException
    {
        // Any SQLException from deleteAll reaches the caller unchanged, because nothing here
        // catches it.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A DSViewServer target is handled like the other targets, using only its oid or -1 when null.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget,
            String szGroups) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, DSViewServer oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A Service target is also reduced to its oid, so no Service-specific column is part of the
     * filter.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * For an NmmDefinition target, -1 stands for no target, the same as in every other helper
     * here.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget,
            String szGroups) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, NmmDefinition oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * A connection may be passed as both owner and target. Both ids are then the same oid, for
     * example 7 and 7, and only rows holding 7 in both columns match.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget,
            String szGroups) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * The groups value must equal the stored m_szGroups exactly. No pattern or list matching is
     * done here.
     */
    public static int deleteAllByOwnerAndTargetAndGroups(UnitConnection oOwner, UnitConnection oTarget, String szGroups)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups });
    }

    /**
     * The name helpers use the same owner and target id rules as the groups helpers, but compare
     * m_szName instead of m_szGroups. A groups string passed as szName is therefore compared
     * against the name column.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName)
        throws SQLException
    {
        // Parameters follow the order of the placeholders: owner id, then target id, then name.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * This is the same filter as the TransactionManager overload above, without a tzm.
     */
    public static int deleteAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException
    {
        // Example: owner oid 3, target oid 5 and name "x" give the parameters 3, 5 and "x".
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * Changing a User target to a Unit target with the same oid leaves the filter unchanged.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A null User owner becomes -1, so only rows stored with owner id -1 are removed.
     */
    public static int deleteAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * The target here can be a Domain. Only its oid takes part in the filter.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, NmmDefinition oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A UnitConnection can be a target for a User owner here, while the groups helpers only accept
     * it as an owner.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * The owner's type is not part of the filter either. A Unit owner and a User owner with the
     * same oid clear the same rows for a given target oid and name.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A Unit may appear as both owner and target. Passing the same unit puts its oid into both id
     * parameters.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * Passing null for both units gives -1 and -1, so only rows stored with -1 in both id columns
     * and the given name are deleted.
     */
    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, NmmDefinition oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * A Domain owner contributes only its oid, just like the User and Unit owners above.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * When owner and target are the same domain, both ids equal its oid.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * The owner and target ids are converted to Long before binding, whichever branch of the null
     * check supplies them.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    /**
     * This helper keeps the same clause, parameter order and -1 convention as all the others. A
     * change to the clause or the null handling here has to be repeated in each overload, or the
     * helpers will match different rows.
     */
    public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

    public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, NmmDefinition oTarget, String szName) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]
            { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName });
    }

}
