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
 * The persistent class for the AbstractPropertyTable entity.
 */
@Entity
@EntityListeners({ ModelBeanJPAListener.class })
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")
@Table(name = "AVOCENTDATABASE.propertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean
{
    // Base entity for property rows. No inheritance strategy is declared beside the discriminator
    // column, so JPA's single-table default applies: every subclass is stored in propertyTable and
    // is told apart by the string in entitytype. Each finder below matches owner id, target id and
    // name together, and a row is returned only when all three match.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        // A null owner or target is not a wildcard. It is bound as -1, so the query then matches
        // only rows whose stored id equals -1, not rows with any id. Callers cannot use null to
        // mean "any owner" or "any target".
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Every finder comes in two forms. One hands tzm to findAll, so the lookup runs through the
    // caller's transaction manager. The other calls findAll without one. Apart from that argument,
    // the pair builds the same filter and the same values.
    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        // The parameters are positional. The array order owner, target, name must stay aligned
        // with the three placeholders in the filter. Both ids are Long, so swapping them still
        // binds without error and silently matches the reverse pairing.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // The declared classes of owner and target only select the overload. The filter uses getOid()
    // alone and the same two columns for every class, so two calls whose arguments have equal oids
    // run the identical query whatever their types.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        // For example, an owner with oid 7, a null target and the name "port" bind [7L, -1L,
        // "port"]. The first finder given a null owner, a target with oid 7 and the same name
        // binds [-1L, 7L, "port"] instead.
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // szName is bound exactly as passed. Unlike the two objects, it gets no null substitution, and
    // no trimming or case change is applied here.
    public static List findAllByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        // The oid, or -1, is wrapped in a Long, so the bound value is a Long whichever branch of
        // the conditional runs. The comparison therefore sees the same boxed type for real ids and
        // for the null marker.
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Any SQLException from findAll reaches the caller unchanged. Nothing here catches it,
    // retries, or falls back to an empty list.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // The result is the raw List from findAll. The element class is not fixed by this signature,
    // so callers cast each entry themselves.
    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // An NmmDefinition target is bound by oid alone, just as the other target classes are.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // A UnitConnection target is matched by oid in m_lTargetId like every other target class. No
    // join or check on the connection's own fields is made.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // From here on the owner is a Domain. Its oid goes into the same owner column used for a Unit
    // owner, so a Unit and a Domain with equal oids select the same owner rows.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Owner and target have the same class here, so the same Domain may be passed on both sides.
    // Both ids then carry one oid, and the query returns the rows that point from that domain to
    // itself.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // These Domain-owner overloads and the Unit-owner ones build identical argument arrays for
    // equal oids. Only the compile-time choice of method differs.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Here the owner is a DSViewServer. The rules are the same: null becomes -1, oid alone is
    // compared, and owner, target and name are bound in that order.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // With one server passed as both owner and target, both placeholders receive its oid. Passing
    // null for both binds [-1L, -1L, name], which matches only rows whose two ids are both stored
    // as -1.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Here the owner is an NmmDefinition. Null handling and positional binding do not change with
    // the owner's class.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, Unit oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, Domain oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, DSViewServer oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, Service oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Both sides take an NmmDefinition. The same value may be passed twice, and the rule from the
    // other same-class pairs holds: equal oids on both sides select rows linking the object to
    // itself.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, NmmDefinition oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    public static List findAllByOwnerAndTargetAndName(NmmDefinition oOwner, UnitConnection oTarget, String szName)
            throws SQLException
    {
        return findAll(
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }

    // Here the owner is a UnitConnection and the target a User. The same oid-or--1 values are
    // bound, and the result still depends only on the two ids and the name.
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName)
            throws SQLException
    {
        return findAll(
            tzm,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()),
                          new Long(oTarget == null ? -1 : oTarget.getOid()),
                          szName });
    }
}
