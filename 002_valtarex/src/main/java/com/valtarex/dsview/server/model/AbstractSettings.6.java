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
 * Finder methods that look up a Settings row by its owner and target, and by owner, target and name.
 * Each finder builds a where clause and passes the owner and target ids to the generic find.
 */
@Entity
@EntityListeners({ ModelBeanJPAListener.class })
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean {

    // Looks up the settings row for a server owner and a unit target. Only the two oids go into
    // the where clause, so the parameter types just pick the overload at compile time and add no
    // condition. A unit target and a target of another type with the same oid run the same query.
    public static Settings findByOwnerAndTarget(DSViewServer oOwner, Unit oTarget)
            throws SQLException
    {
        // Every placeholder here needs a value at the same position in aoVars. Adding a condition
        // means adding its value in step, or the ids get bound to the wrong columns.
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        // A null owner or target is not rejected. It becomes -1, so the query still runs and
        // matches only rows whose stored id is -1. For example, an owner with oid 42 and a null
        // target bind 42 and -1, in that order.
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        // No TransactionManager is passed to find here. The overload that takes tzm is the one to
        // use when the lookup must run through the caller's manager.
        return find(szWhere, aoVars);
    }

    // Same query as the form without tzm, for a server owner and a domain target. The only
    // difference is that find receives tzm.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        // Owner stays first and target second to match the placeholder order. Either one, if null,
        // is bound as -1.
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Server owner and domain target, looked up without a TransactionManager. A null argument
    // matches only rows stored with -1 in that column.
    public static Settings findByOwnerAndTarget(DSViewServer oOwner, Domain oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Server owner with a server target, run through tzm. Passing the same server as owner and
    // target binds its oid to both placeholders.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Server-to-server lookup without tzm. The where clause and value order are the same as in
    // every other owner and target finder.
    public static Settings findByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Server owner and service target, run through tzm. Both ids fall back to -1 when null.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Server owner and service target without tzm. The query is the same as the tzm form.
    public static Settings findByOwnerAndTarget(DSViewServer oOwner, Service oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Server owner and unit connection target, run through tzm.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Server owner and unit connection target without tzm. A null target narrows the match to rows
    // whose target id is -1.
    public static Settings findByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // From here on the owner is a unit connection. This form has a user target and runs through
    // tzm.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Unit connection owner and user target without tzm.
    public static Settings findByOwnerAndTarget(UnitConnection oOwner, User oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Unit connection owner and unit target, run through tzm.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Unit connection owner and unit target without tzm. It runs the same query as the
    // server-owner form whenever the oids are equal, since owner type is not stored in the
    // condition.
    public static Settings findByOwnerAndTarget(UnitConnection oOwner, Unit oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Unit connection owner and domain target, run through tzm.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Unit connection owner and domain target without tzm.
    public static Settings findByOwnerAndTarget(UnitConnection oOwner, Domain oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Unit connection owner and server target, run through tzm.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Unit connection owner and server target without tzm.
    public static Settings findByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Unit connection owner and service target, run through tzm.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Unit connection owner and service target without tzm.
    public static Settings findByOwnerAndTarget(UnitConnection oOwner, Service oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    // Owner and target are both unit connections, run through tzm. The same connection may be
    // passed for both.
    public static Settings findByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(tzm, szWhere, aoVars);
    }

    // Both owner and target are unit connections, looked up without tzm.
    public static Settings findByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget)
            throws SQLException
    {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ?";
        Object aoVars[] = { new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()) };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - User
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName) throws SQLException {
        // The third placeholder adds the name, so aoVars must carry three values: owner, target,
        // name. Only owner and target get the -1 mapping; szName is bound exactly as passed, null
        // included.
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // For an owner with oid 7, a target with oid 9 and a given name, the bound values are 7, 9
        // and that name, in that order.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        // The name-qualified finders follow the same split as the others. The tzm forms hand the
        // manager to find, and the rest call find without it.
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - User
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException {
        // Same three-value binding as the tzm form. Reordering the array without reordering the
        // clause would compare the name against an id column.
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - Unit
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // A null user owner or unit target still produces a query, bound as -1, rather than an
        // exception.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - Unit
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Unit targets are matched by oid only, like every other target type in these finders.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - Domain
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Domain targets use the same target id column, so only the oid tells them apart from
        // other target types.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - Domain
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - DSViewServer
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // A server target is bound through its oid, falling back to -1 when null.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - DSViewServer
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - Service
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // A service target is bound through its oid, falling back to -1 when null.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - Service
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - UnitConnection
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // A unit connection target is bound through its oid, falling back to -1 when null.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - User
     * Param: oTarget - UnitConnection
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - User
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName) throws SQLException {
        // From here the owner is a unit. The clause and the value order do not change with the
        // owner type.
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - User
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - Unit
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // A unit may be both owner and target. Its oid then fills both id placeholders.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - Unit
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - Domain
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Unit owner with a domain target. The null rule is the same: -1 for either id, and the
        // name as given.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - Domain
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - DSViewServer
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Unit owner with a server target, run through tzm.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - DSViewServer
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - Service
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Service oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Unit owner with a service target, run through tzm.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - Service
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - UnitConnection
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Unit owner with a unit connection target, run through tzm.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Unit
     * Param: oTarget - UnitConnection
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - User
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName) throws SQLException {
        // From here the owner is a domain. The values are bound in the same owner, target, name
        // order.
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - User
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - Unit
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - Unit
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - Domain
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // A domain may be both owner and target. Its oid then fills both id placeholders.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - Domain
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - DSViewServer
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Domain owner with a server target, run through tzm. A null server binds -1.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(tzm, szWhere, aoVars);
    }

    /*
     * This finder retrieves the Settings entity that matches a given owner, target, and name.
     * Param: oOwner - Domain
     * Param: oTarget - DSViewServer
     * Param: szName - String
     * Return Settings: the matching Settings
     */
    public static Settings findByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName) throws SQLException {
        String szWhere = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
        // Domain owner with a server target without tzm. The name is compared with no -1 fallback.
        Object aoVars[] = {
                new Long(oOwner == null ? -1 : oOwner.getOid()),
                new Long(oTarget == null ? -1 : oTarget.getOid()), szName };
        return find(szWhere, aoVars);
    }
}
