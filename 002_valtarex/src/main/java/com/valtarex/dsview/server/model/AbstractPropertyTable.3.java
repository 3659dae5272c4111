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
 * Every subclass is stored in the single propertyTable, and the entitytype column tells the rows
 * of each subclass apart. The finders below match on owner and target ids only, so the typed
 * overloads are the only place where the pairing of owner kind and target kind is expressed.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean {

    /**
     * Returns the rows whose owner is oOwner and whose target is oTarget, read through the given
     * TransactionManager. All overloads build the same clause and differ only in their declared
     * parameter types. The overload is therefore chosen at compile time from the declared types,
     * not from the runtime class. A literal null argument is ambiguous among them and will not
     * compile unless it is cast to the intended type.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Unit oOwner,
			final Service oTarget) throws SQLException {
		// The placeholders are bound by position, so the owner id must stay first and the target
		// id second, or the query silently swaps the roles. A null owner or target is not
		// rejected: its id is bound as -1 instead. For example, an owner with oid 12 and a null
		// target bind {12, -1}. Nothing in the clause checks the kind of the owner or target, so
		// the oid alone identifies them.
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    /**
     * Same query as the overload above, but findAll is called without a TransactionManager.
     */
    public static List findAllByOwnerAndTarget(final Unit oOwner,
			final Service oTarget) throws SQLException {
		// The -1 substitution and the owner-then-target order must stay in step with the tzm
		// overload. Otherwise the two variants return different rows for the same arguments.
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Unit oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Unit oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Unit oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Unit oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    /**
     * Domain owners follow the same pattern. The clause is identical, a null argument becomes -1,
     * and the owner id is bound before the target id.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
			final User oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Domain oOwner,
			final User oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Domain oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    /**
     * With both parameters declared Domain, the compiler cannot catch swapped arguments. The first
     * one always fills m_lOwnerId.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Domain oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Domain oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
			final Service oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Domain oOwner,
			final Service oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Domain oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final Domain oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final Domain oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    /**
     * DSViewServer owners use the same clause, the same null-to--1 rule and the same binding order
     * as above.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
			final User oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
			final User oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    /**
     * Both parameters are DSViewServer, so argument order alone decides which one is matched as
     * the owner.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
			final Service oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
			final Service oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final DSViewServer oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final DSViewServer oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    /**
     * NmmDefinition owners use the same clause, the same null-to--1 rule and the same binding
     * order as above.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
			final User oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
			final User oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
			final Service oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
			final Service oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    /**
     * Both parameters are NmmDefinition, so argument order alone decides which one is matched as
     * the owner.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final NmmDefinition oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final NmmDefinition oOwner,
			final UnitConnection oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    /**
     * UnitConnection owners use the same clause, the same null-to--1 rule and the same binding
     * order as above.
     */
    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
			final User oTarget) throws SQLException {
		// Only the ids reach the query, so a UnitConnection and a User with equal oids are
		// indistinguishable here. The declared types keep callers from mixing up which side is
		// which.
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
			final User oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
			final Unit oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
			final Domain oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
			final DSViewServer oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
			final Service oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
			final Service oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}

    public static List findAllByOwnerAndTarget(final TransactionManager tzm, final UnitConnection oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
					new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
	
    public static List findAllByOwnerAndTarget(final UnitConnection oOwner,
			final NmmDefinition oTarget) throws SQLException {
		return findAll(
				"m_lOwnerId = ? AND m_lTargetId = ?", 
				new Object[] {new Long( oOwner == null ? -1 : oOwner.getOid()),
						new Long(oTarget == null ? -1 : oTarget.getOid())});
	}
}
