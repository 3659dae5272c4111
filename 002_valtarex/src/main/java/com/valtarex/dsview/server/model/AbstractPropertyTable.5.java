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
 * PropertyTable
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")

public abstract class AbstractPropertyTable extends BaseModelBean

{
    /**
     * The owner and target types pick the overload but never reach the query. Only their oids are
     * compared, so a DSViewServer and an NmmDefinition with the same oid match the same rows here.
     * A row is returned only when owner id, target id and groups all match.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szGroups) throws SQLException {
        // A null owner or target is not rejected. It becomes -1L and matches only rows whose id
        // column holds -1. For example, owner oid 42 with a null target binds {42, -1, szGroups}.
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * This is the same lookup without a TransactionManager. It calls the two-argument findAll,
     * while the tzm overloads pass tzm on. The filter and -1L rule are identical, so a change to
     * one variant must be made to its partner as well.
     */
    public static List findAllByOwnerAndTargetAndGroups(DSViewServer oOwner, Service oTarget, String szGroups)  throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * DSViewServer owners can be searched against Service, NmmDefinition and UnitConnection
     * targets. Any other target type has no overload in this class and will not compile.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szGroups)  throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(DSViewServer oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * NmmDefinition owners can be searched against User, Unit, Domain, DSViewServer, Service,
     * NmmDefinition and UnitConnection targets. Each target type has a tzm variant and a plain
     * variant.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * Owner and target may be the same type. They are still separate columns, so passing the same
     * object twice matches only rows whose owner id and target id are both that oid.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * UnitConnection owners cover the same seven target types as NmmDefinition owners. The query
     * text is shared with every other groups overload.
     */
    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, User oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, NmmDefinition oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    public static List findAllByOwnerAndTargetAndGroups(UnitConnection oOwner, UnitConnection oTarget, String szGroups) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szGroups });
    }

    /**
     * The name lookups use the same owner and target rule, but filter on m_szName instead of
     * m_szGroups. szName must match the stored name exactly, and a null szName is bound as it is.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName) throws SQLException {
        // As with groups, a null owner or target becomes -1L. For example, a null owner with
        // target oid 7 and name "x" binds {-1, 7, "x"}.
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    /**
     * This variant has no TransactionManager. It differs from the overload above only in the
     * findAll it calls.
     */
    public static List findAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, NmmDefinition oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    /**
     * Unit owners can be searched by name only against User and Unit targets. User owners cover
     * seven target types.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException {
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    /**
     * Which overload runs is fixed at compile time by the declared argument types. A variable
     * typed as a supertype will not reach these methods, even when its runtime class is Unit.
     */
    public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName) throws SQLException {
        return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }

    public static List findAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException {
        // Every finder returns the raw List from findAll without changing it. Callers cast the
        // elements themselves, and a SQLException from findAll passes straight out.
        return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long((oOwner == null) ? -1L : oOwner.getOid()), new Long((oTarget == null) ? -1L : oTarget.getOid()), szName });
    }
}
