package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.google.inject.Inject;
import java.sql.SQLException;
import java.util.List;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * Abstract root of the Settings table mapping. Concrete subclasses share the table and are told
 * apart by the string stored in entitytype. Each subclass discriminator value must therefore fit
 * in 20 characters; "AbstractSettings" uses 16.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name ="AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean
{
	/**
	 * Static, so one TransactionManager serves both find overloads below that take no tzm
	 * argument. Guice fills a static field only through static injection, and until then this
	 * field is null.
	 */
	@Inject
	protected static TransactionManager tranz;
	/**
	 * Callback handed to find(String, Object, Filter). It receives a Settings bean and may throw
	 * SQLException.
	 */
	public interface Filter extends BaseFilter
	{
		int filter(Settings oBean) throws SQLException;
	}
	
	/**
	 * Finds Settings rows by owner oid, target oid and name. A null owner or target binds -1 in
	 * place of its oid, so the query still runs and then matches only rows that store -1 in that
	 * column. For example, owner oid 42, a null target and name "x" bind {42, -1, "x"}.
	 */
	public static List findAllByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		// Array elements must stay in placeholder order: owner, target, name. Only oids are
		// compared, so the owner and target types choose the overload but never narrow the rows. A
		// Domain and a Unit with the same oid match the same rows.
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	/**
	 * Each overload with a leading TransactionManager runs the same query as its twin without one,
	 * but passes tzm to findAll so the lookup is part of the caller's transaction.
	 */
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	/**
	 * Same query as the tzm overload above, through the findAll overload that takes no
	 * transaction.
	 */
	public static List findAllByOwnerAndTargetAndName(Domain oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	public static List findAllByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget, String szName) throws SQLException
	{
		return findAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szName });
	}
	
	/**
	 * Matches on target oid alone, across every owner and every name. A null target binds -1, so
	 * only rows storing -1 as target come back.
	 */
	public static List findAllByTarget(TransactionManager tzm, User oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	/**
	 * Same query as the tzm overload above, through the findAll overload that takes no
	 * transaction.
	 */
	public static List findAllByTarget(User oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(TransactionManager tzm, Unit oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(Unit oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(TransactionManager tzm, Domain oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(Domain oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(TransactionManager tzm, DSViewServer oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(DSViewServer oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(TransactionManager tzm, Service oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(Service oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(TransactionManager tzm, UnitConnection oTarget) throws SQLException
	{
		return findAll(tzm, "m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	public static List findAllByTarget(UnitConnection oTarget) throws SQLException
	{
		return findAll("m_lTargetId = ?", new Object[] { new Long((oTarget == null) ? -1 : oTarget.getOid()) });
	}
	
	/**
	 * @see #find(TransactionManager , String , Object )
	 */
	public static Settings find(TransactionManager tzm) throws SQLException
	{
		// No WHERE text and no variables are passed, so no condition is supplied for picking the
		// first bean.
		return find(tzm, null, null);
	}

	/**
	 * Finds the first matching bean.
	 *
	 * @return The found bean (or null if no bean is found).
	 *
	 * @throws SQLException If anything goes wrong.
	 */
	public static Settings find() throws SQLException
	{
		// Goes through find(String, Object), so this lookup uses the static tranz field.
		return find(null, null);
	}

	/**
	 * @see #find(TransactionManager , String , Object )
	 */
	public static Settings find(String szWhere, Object oVars) throws SQLException
	{
		try
		{
			// tranz is read at call time, so whatever TransactionManager the static field holds
			// when this line runs is the one used.
			return find(tranz, szWhere, oVars);
		}
		catch (Exception ex)
		{
			// An SQLException is rethrown unchanged rather than wrapped a second time, so callers
			// that inspect its SQL state or error code still see the original.
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			// Every other exception, runtime ones included, leaves as an SQLException with the
			// cause kept. The text names this overload so its failures can be told apart from the
			// Filter overload. If ex.getMessage() is null, the text ends in ": null".
			throw new SQLException("Error find( String , Object ): " + ex.getMessage(), ex);
		}
	}

	/**
	 * Finds the first matching bean.
	 *
	 * @param tzm The transaction this operation is part of.
	 * @param szWhere The WHERE conditions in SQL format.
	 * @param oVars Object array of possible variables.
	 *
	 * @return The found bean (or null if no bean is found).
	 *
	 * @throws SQLException If anything goes wrong.
	 */
	public static Settings find(TransactionManager tzm, String szWhere, Object oVars) throws SQLException
	{
		// Delegates with a null Filter. oVars is typed Object, while the finders in this class
		// pass an Object[] with one element per ? in szWhere.
		return find(tzm, szWhere, oVars, null);
	}

	/**
	 * @see #find(TransactionManager , String , Object , Filter )
	 */
	public static Settings find(String szWhere, Object oVars, Filter filter) throws SQLException
	{
		try
		{
			// Uses the static tranz, like find(String, Object).
			return find(tranz, szWhere, oVars, filter);
		}
		catch (Exception ex)
		{
			// Same rule as in find(String, Object): an SQLException passes through as is.
			if (ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}

			// Wraps every non-SQL exception, keeping the cause. The message prefix identifies the
			// Filter overload.
			throw new SQLException("Error find( String , Object , Filter ): " + ex.getMessage(), ex);
		}
	}

}
