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
 * Root of a single-table hierarchy: every concrete subclass is stored in
 * AVOCENTDATABASE.propertyTable, and the entitytype column tells the rows apart. A concrete
 * subclass's discriminator value must fit the declared column length of 20 characters. The schema
 * is written into the table name string rather than the schema attribute, so moving the table
 * means editing this whole string. ModelBeanJPAListener is declared on this superclass, so under
 * JPA rules it also receives the lifecycle callbacks of every subclass, unless a subclass excludes
 * superclass listeners.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue(value="AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean
{	
	/**
	 * Looks up the row keyed by owner oid and target oid. The parameter types only pick the
	 * overload; the query binds nothing but the two oids. So a Domain and a Unit that share an oid
	 * produce the same parameters and reach the same row. A null owner or target is bound as -1.
	 * This does not widen the search: it matches only rows whose stored id is -1. Example: a null
	 * owner and a target with oid 42 bind {-1, 42}.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget) throws SQLException
	{
     	// The array order must follow the placeholders, owner oid first and target oid second.
     	// Swapping them looks up the reverse pair, which returns a different row or none. Each id
     	// is wrapped in new Long, so the bound value is a Long even for the int literal -1.
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * Same query as the overload above, without a TransactionManager; the tzm forms differ only by
	 * passing tzm through to find. Keep the where string and the id order identical across both
	 * forms and across every type pair. Otherwise the same owner and target reach different rows
	 * depending on which overload a caller happens to use.
	 */
	public static PropertyTable findByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(User oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(User oOwner, Service oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(User oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(User oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * Unit owners begin here. As with User owners, getOid is called only on a non-null argument,
	 * so a null owner or target never throws while the ids are built. Any failure comes from find
	 * as a SQLException.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * Owner and target may be the same Unit. Both placeholders then receive the same oid, e.g. {5,
	 * 5}, and the query still needs both columns to match.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Unit oOwner, Domain oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Unit oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Unit oOwner, Service oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Unit oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Unit oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * Domain owners begin here. A Domain owner and a Unit owner with equal oids give identical
	 * parameters, so a row written for one is returned for the other.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * Owner and target may be the same Domain; both placeholders then bind that one oid.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Domain oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * DSViewServer owners begin here. The ids are built the same way: a null argument becomes -1
	 * and any other argument becomes its oid.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * Owner and target may be the same DSViewServer; both placeholders then bind that one oid.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, NmmDefinition oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	/**
	 * NmmDefinition owners begin here. The where clause and the placeholder order are unchanged
	 * from the other owner types.
	 */
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, User oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, User oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, Unit oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, Domain oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, DSViewServer oTarget) throws SQLException
	{
     	return find("m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
	
	public static PropertyTable findByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Service oTarget) throws SQLException
	{
     	return find(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[]{
     		new Long(null==oOwner ? -1 : oOwner.getOid()),
     		new Long(null==oTarget ? -1 : oTarget.getOid())});
	}
}
