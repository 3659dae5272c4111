package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.google.inject.Inject;
import java.sql.SQLException;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * Every subclass shares the Settings table and is told apart by the entitytype column, which holds
 * at most 20 characters. Any subclass discriminator value must fit that limit; "AbstractSettings"
 * uses 16.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean
{
    // ----------------------------------------------------------------------
    // inner classes
    // ----------------------------------------------------------------------


    private static class DeletionFilter implements Filter
    {
        /**
         * The transaction manager passed to deleteAll. It is used as given for every bean this
         * filter deletes.
         */
        private TransactionManager m_conn;
        private int m_nCnt;

        private DeletionFilter(TransactionManager conn)
        {
            m_conn = conn;
        }

        /**
         * Deletes each bean handed over by findAll inside the filter's own transaction manager.
         * The value returned goes back to findAll unchanged. Changing it may change how findAll
         * goes on with the remaining beans.
         */
        @Override
        public int filter(Settings bean) throws SQLException
        {
            // The delete runs before the counter moves. A bean whose delete throws is never
            // counted, and the exception propagates out of findAll.
            bean.delete(m_conn);
            ++m_nCnt;
            return 2;
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }

    // ----------------------------------------------------------------------
    // public static methods
    // ----------------------------------------------------------------------


    public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
            Unit oTarget, String szName) throws SQLException
    {
        // Each null argument is bound as -1, so the count covers only rows stored with that id.
        // The three values are bound in the order owner, target, name, matching the placeholders
        // in the filter.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    /**
     * Same query as the overload without a transaction manager, but counted through the caller's
     * transaction manager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            UnitConnection oOwner, Domain oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
            Domain oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            UnitConnection oOwner, DSViewServer oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            UnitConnection oOwner, Service oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    public static int countByOwnerAndTargetAndName(TransactionManager tzm,
            UnitConnection oOwner, UnitConnection oTarget, String szName) throws SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    public static int countByOwnerAndTargetAndName(UnitConnection oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
                new Object[] {
                        new Long((oOwner == null ? -1 : oOwner.getOid())),
                        new Long((oTarget == null ? -1 : oTarget.getOid())),
                        szName });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(TransactionManager tzm, User oTarget)
            throws SQLException
    {
        // A null target is counted as target id -1. It does not count all settings.
        return count(tzm, "m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(User oTarget) throws SQLException
    {
        // This overload passes no transaction manager to count. The variant taking tzm runs the
        // same query through the caller's transaction instead.
        return count("m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(TransactionManager tzm, Unit oTarget)
            throws SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(Unit oTarget) throws SQLException
    {
        return count("m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(TransactionManager tzm, Domain oTarget)
            throws SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(Domain oTarget) throws SQLException
    {
        return count("m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(TransactionManager tzm, DSViewServer oTarget)
            throws SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(DSViewServer oTarget) throws SQLException
    {
        return count("m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(TransactionManager tzm, Service oTarget)
            throws SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(Service oTarget) throws SQLException
    {
        return count("m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(TransactionManager tzm, UnitConnection oTarget)
            throws SQLException
    {
        return count(tzm, "m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Returns a count of <code>Settings</code> beans where the
     * target OID value matches the given value.
     */
    public static int countByTarget(UnitConnection oTarget) throws SQLException
    {
        return count("m_lTargetId = ?",
                new Object[] { new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete the <code>Settings</code> with the specified OID.
     *
     * @param lOid the OID of the <code>Settings</code> to delete.
     */
    public static int delete(long lOid) throws SQLException
    {
        // Runs the delete in its own tranz transaction. Any failure, including one from begin,
        // marks the transaction rollback-only before it is rethrown.
        try
        {
            tranz.begin();
            return delete(tranz, lOid);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            // SQLExceptions pass through untouched. Anything else, including unchecked exceptions,
            // is wrapped so that the message carries the OID that was being deleted.
            if (ex instanceof SQLException)
                throw ((SQLException)ex);
            else
                throw new SQLException("Error delete OID: { " + lOid + " } "
                        + ex.getMessage(), ex);
        }
        finally
        {
            // This runs on success and failure alike. It runs after the return value has been
            // computed, so the delete has already happened within the transaction when end is
            // called.
            tranz.end();
        }
    }

    /**
     * Delete the <code>Settings</code> with the specified OID.
     *
     * @param tzm transaction manager to use for this operation.
     * @param lOid the OID of the object to find.
     */
    public static int delete(TransactionManager tzm, long lOid) throws SQLException
    {
        // When no bean has this OID, nothing is deleted and 0 is returned instead of an error.
        Settings dbBean = (Settings)find(tzm, lOid);
        if (dbBean != null)
            return dbBean.delete(tzm);
        return 0;
    }

    /**
     * Delete <code>Settings</code> beans from the database matching the
     * given filter criteria.
     */
    public static int deleteAll(String szWhere, Object oVars) throws SQLException
    {
        // Same transaction handling as delete(long). Rollback-only is set on any failure, and
        // non-SQL exceptions are wrapped with the original message.
        try
        {
            tranz.begin();
            return deleteAll(tranz, szWhere, oVars);
        }
        catch (Exception ex)
        {
            tranz.setRollbackOnly();
            if (ex instanceof SQLException)
                throw ((SQLException)ex);
            else
                throw new SQLException("Error deleteAll:: " + ex.getMessage(), ex);
        }
        finally
        {
            tranz.end();
        }
    }

    /**
     * Delete <code>Settings</code> beans from the database matching the
     * given filter criteria.
     */
    public static int deleteAll(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {
        // The filter is built once, outside the retry loop, so its count carries over between
        // attempts. The returned total therefore includes beans deleted in a pass that later
        // failed with ZZF19 and was retried.
        DeletionFilter df = new DeletionFilter(tzm);

        // There is no limit on attempts. The lookup is rerun with the same filter for as long as
        // findAll keeps failing with SQL state ZZF19. Any other SQLException, and any unchecked
        // exception, leaves the loop at once.
        while (true)
        {
            try
            {
                findAll(tzm, szWhere, oVars, df);
                break;
            }
            catch (SQLException sqle)
            {
                // retry the lookup while the error has SQL state ZZF19,
                // rethrow anything else
                if (!"ZZF19".equals(sqle.getSQLState()))
                    throw sqle;
            }
        }

        // This is the number of beans whose delete returned normally across all passes, not a row
        // count reported by the database.
        return df.getCount();
    }

    /**
     * Delete all <code>Settings</code> beans from the database.
     */
    public static int deleteAll(TransactionManager tzm) throws SQLException
    {
        // Passes a null filter and null values, so findAll is given no condition to restrict the
        // beans it visits.
        return deleteAll(tzm, null, null);
    }

    /**
     * Delete all <code>Settings</code> beans from the database.
     */
    public static int deleteAll() throws SQLException
    {
        // Two nulls resolve to deleteAll(String, Object), so this runs inside its own tranz
        // transaction. A null filter with null values passes no condition to findAll.
        return deleteAll(null, null);
    }

    /**
     * Delete all of the <code>Settings</code> objects with the specified
     * foreign key table OID value.
     *
     * @param lForeignOid the owner OID value.
     */
    public static int deleteAllByOwnerId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        // Binds the owner OID as a single Long rather than inside an Object array, unlike
        // deleteAllByOwner. deleteAll hands either form to findAll unchanged.
        return deleteAll(tzm, "m_lOwnerId = ?", new Long(lForeignOid));
    }

    /**
     * Delete all of the <code>Settings</code> objects with the specified
     * foreign key table OID value.
     *
     * @param lForeignOid the owner OID value.
     */
    public static int deleteAllByOwnerId(long lForeignOid) throws SQLException
    {
        // Runs through deleteAll(String, Object), so the deletion gets its own tranz transaction
        // and retry handling.
        return deleteAll("m_lOwnerId = ?", new Long(lForeignOid));
    }

    /**
     * Delete all of the <code>Settings</code> objects with the specified
     * target OID value.
     */
    public static int deleteAllByTargetId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        // The target OID is bound as a single Long, the same form deleteAllByOwnerId uses.
        return deleteAll(tzm, "m_lTargetId = ?", new Long(lForeignOid));
    }

    /**
     * Delete all of the <code>Settings</code> objects with the specified
     * target OID value.
     */
    public static int deleteAllByTargetId(long lForeignOid) throws SQLException
    {
        return deleteAll("m_lTargetId = ?", new Long(lForeignOid));
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(TransactionManager tzm, User oOwner)
            throws SQLException
    {
        // A null owner is bound as -1, not as a wildcard. Only settings whose owner id is -1 are
        // deleted, so passing null never deletes every owner's settings.
        return deleteAll(tzm, "m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(User oOwner) throws SQLException
    {
        // A null owner is bound as -1 and matches only rows stored with that owner id.
        return deleteAll("m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(TransactionManager tzm, Unit oOwner)
            throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(Unit oOwner) throws SQLException
    {
        return deleteAll("m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(TransactionManager tzm, Domain oOwner)
            throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(Domain oOwner) throws SQLException
    {
        return deleteAll("m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(TransactionManager tzm, DSViewServer oOwner)
            throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(DSViewServer oOwner) throws SQLException
    {
        return deleteAll("m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(TransactionManager tzm, UnitConnection oOwner)
            throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects owned by the
     * given object.
     */
    public static int deleteAllByOwner(UnitConnection oOwner) throws SQLException
    {
        return deleteAll("m_lOwnerId = ?",
                new Object[] { new Long((oOwner == null ? -1 : oOwner.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
            User oTarget) throws SQLException
    {
        // Both ids must match. Each null argument is bound as -1, so a null owner or target
        // narrows the match to the -1 id rather than widening it.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(User oOwner, User oTarget) throws SQLException
    {
        // Runs in its own tranz transaction. A null owner or target is bound as -1.
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
            Unit oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(User oOwner, Unit oTarget) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
            Domain oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
            DSViewServer oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(User oOwner, DSViewServer oTarget)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
            Service oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(User oOwner, Service oTarget)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner,
            UnitConnection oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(User oOwner, UnitConnection oTarget)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
            User oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
            Unit oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
            Domain oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(Unit oOwner, Domain oTarget)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
            DSViewServer oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(Unit oOwner, DSViewServer oTarget)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
            Service oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(Unit oOwner, Service oTarget)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner,
            UnitConnection oTarget) throws SQLException
    {
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(Unit oOwner, UnitConnection oTarget)
            throws SQLException
    {
        return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    /**
     * Delete all of the <code>Settings</code> objects with the given
     * owner and target.
     */
    public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner,
            User oTarget) throws SQLException
    {
        // Owner is bound first and target second, matching the order of the placeholders in the
        // filter.
        return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] {
                new Long((oOwner == null ? -1 : oOwner.getOid())),
                new Long((oTarget == null ? -1 : oTarget.getOid())) });
    }

    // ----------------------------------------------------------------------
    // Injectable Components
    // ----------------------------------------------------------------------

    @Inject
    protected static TransactionManager tranz;
}
