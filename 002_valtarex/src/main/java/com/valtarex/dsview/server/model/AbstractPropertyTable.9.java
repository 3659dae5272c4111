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
 * Base of every row kept in AVOCENTDATABASE.propertyTable. It has a discriminator column and no
 * inheritance strategy, so JPA uses a single table for the whole hierarchy. All subclasses share
 * this table and are told apart only by their entitytype value.
 */
@Entity 
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class 
	AbstractPropertyTable
	extends
		BaseModelBean
{
	/**
	 * All finders below share one pattern: a row is keyed by the owner's oid and the target's oid,
	 * and the groups forms add a groups string. The parameter types only choose an overload at
	 * compile time. The clause compares plain ids and never checks what kind of object the owner
	 * or target is, so objects of different types with equal oids match the same rows.
	 */
	public static PropertyTable findByOwnerAndTarget(
		NmmDefinition oOwner, 
		Service oTarget) throws SQLException
	{
		// A null owner or target is bound as -1 rather than calling getOid() on it, so the lookup
		// still runs with -1 in that position. For example, a null owner and a target with oid 42
		// bind {-1, 42}. The array order must match the placeholders left to right: owner id
		// first, then target id.
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	/**
	 * Same lookup as the overload without a TransactionManager, except that tzm is passed through
	 * to find, so the query runs under the caller's transaction manager.
	 */
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		NmmDefinition oOwner, 
		NmmDefinition oTarget) throws SQLException
	{
		// tzm goes ahead of the clause. The id parameters keep the same owner-then-target order
		// and the same -1 rule for null.
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	/**
	 * NmmDefinition owner and target, with the same ids and -1 rule, run without a transaction
	 * manager.
	 */
	public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, NmmDefinition oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	/**
	 * Up to the first groups finder, the overloads come in pairs: one takes a TransactionManager
	 * and one does not, and the clause and parameters are otherwise identical. A change to one
	 * half of a pair needs the same change in the other, or the two paths return different rows.
	 */
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		NmmDefinition oOwner, 
		UnitConnection oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(NmmDefinition oOwner, UnitConnection oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	/**
	 * UnitConnection owner. Ids are compared the same way whatever the target type.
	 */
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		UnitConnection oOwner, 
		User oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		UnitConnection oOwner, 
		Unit oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		UnitConnection oOwner, 
		Domain oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		UnitConnection oOwner, 
		DSViewServer oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		UnitConnection oOwner, 
		Service oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		UnitConnection oOwner, 
		NmmDefinition oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, NmmDefinition oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(
		TransactionManager tzm, 
		UnitConnection oOwner, 
		UnitConnection oTarget) throws SQLException
	{
		PropertyTable oPropertyTable=find(
			tzm,
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws SQLException {
		PropertyTable oPropertyTable=find(
			"m_lOwnerId = ? AND m_lTargetId = ?",
			new Object[]{
				new Long(oOwner==null ? -1 : oOwner.getOid()),
				new Long(oTarget==null ? -1 : oTarget.getOid())});
		return oPropertyTable;
	}
	
	/**
	 * The groups forms add a third placeholder for m_szGroups, compared by equality, so only rows
	 * whose stored groups string equals szGroups come back. szGroups is bound exactly as given;
	 * unlike the two ids, it gets no -1 or other substitution.
	 */
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		User oOwner, 
		User oTarget,
		String szGroups) throws SQLException
	{
		// Parameters bind as owner id, target id, groups, matching the three placeholders left to
		// right. Reordering the clause without reordering the array swaps the values silently.
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	/**
	 * Same query as above without a TransactionManager.
	 */
	public static PropertyTable findByOwnerAndTargetAndGroups(
		User oOwner,
		User oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		User oOwner, 
		Unit oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		User oOwner,
		Unit oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		User oOwner, 
		Domain oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		User oOwner,
		Domain oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		User oOwner, 
		DSViewServer oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		User oOwner,
		DSViewServer oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		User oOwner, 
		Service oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		User oOwner,
		Service oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		User oOwner, 
		NmmDefinition oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		User oOwner,
		NmmDefinition oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		User oOwner, 
		UnitConnection oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		User oOwner,
		UnitConnection oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	/**
	 * Unit owner. As with every owner type, only the oid is used, so a Unit and an owner of
	 * another type with the same oid match the same rows here.
	 */
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Unit oOwner, 
		User oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Unit oOwner,
		User oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Unit oOwner, 
		Unit oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Unit oOwner,
		Unit oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Unit oOwner, 
		Domain oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Unit oOwner,
		Domain oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Unit oOwner, 
		DSViewServer oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Unit oOwner,
		DSViewServer oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Unit oOwner, 
		Service oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Unit oOwner,
		Service oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Unit oOwner, 
		NmmDefinition oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Unit oOwner,
		NmmDefinition oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Unit oOwner, 
		UnitConnection oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Unit oOwner,
		UnitConnection oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	/**
	 * Domain owner. The clause, the -1 rule for a null owner or target, and the exact match on
	 * szGroups are the same as above.
	 */
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Domain oOwner, 
		User oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Domain oOwner,
		User oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Domain oOwner, 
		Unit oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Domain oOwner,
		Unit oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Domain oOwner, 
		Domain oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	public static PropertyTable findByOwnerAndTargetAndGroups(
		Domain oOwner,
		Domain oTarget,
		String szGroups) throws SQLException 
	{
		PropertyTable oPropertyTable=find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	
	/**
	 * DSViewServer target. The server's oid is compared against m_lTargetId just like any other
	 * target type, with no check of the entity kind.
	 */
	public static PropertyTable findByOwnerAndTargetAndGroups(
		TransactionManager tzm, 
		Domain oOwner, 
		DSViewServer oTarget,
		String szGroups) throws SQLException
	{
		PropertyTable oPropertyTable=find(
				tzm,
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[]{
					new Long(oOwner==null ? -1 : oOwner.getOid()),
					new Long(oTarget==null ? -1 : oTarget.getOid()),
					szGroups});
		return oPropertyTable;
	}
	

}
