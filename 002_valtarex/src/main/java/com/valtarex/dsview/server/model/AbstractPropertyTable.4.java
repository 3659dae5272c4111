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
 * Abstract JPA entity mapped to AVOCENTDATABASE.propertyTable. Subclasses share this one table and
 * are told apart by the string column entitytype, which is declared 20 characters long, so each
 * subclass's DiscriminatorValue has to fit that column. Lifecycle callbacks go to
 * ModelBeanJPAListener. Every finder below compares only the numeric ids in m_lOwnerId and
 * m_lTargetId, plus m_szGroups where given. The Java type of owner or target is never part of the
 * filter.
 */
@Entity
@EntityListeners({ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorValue("AbstractPropertyTable")
@DiscriminatorColumn(discriminatorType = DiscriminatorType.STRING, name = "entitytype", length = 20)
abstract public class AbstractPropertyTable extends BaseModelBean
{
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTarget( UnitConnection oOwner,  UnitConnection oTarget)
	    throws SQLException
	{
		// The values are bound by position, so the array must follow the order of the ? markers:
		// owner id first, target id second. A null owner or target is bound as -1 rather than SQL
		// NULL, so it matches only rows whose id column holds -1. For example, (null, a connection
		// whose getOid() is 42) binds {-1, 42}. No m_szGroups condition applies here, so rows with
		// any groups value are returned. Because this method is static, the findAll it calls is
		// fixed at compile time, whatever subclass name the caller writes before it.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid())
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner,
		UnitConnection oTarget) throws SQLException
	{
		// Same filter, argument order and null-to-minus-one rule as the overload without tzm. The
		// only difference is that tzm is handed to findAll.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid())
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( User oOwner,  User oTarget, String szGroups) throws SQLException
	{
		// Three positional parameters are bound in order: owner id, target id, then szGroups.
		// Unlike owner and target, szGroups is not replaced when null; it is passed through as is.
		// Example: owner oid 7, target oid 12 and groups "g1" bind {7, 12, "g1"}. Since only oids
		// are compared, a User and a Unit with the same oid select the same rows. With this many
		// overloads differing only in parameter types, a literal null owner or target needs a cast
		// so the compiler can pick one.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
		 User oTarget, String szGroups) throws SQLException
	{
		// Same as the User/User overload, with tzm forwarded to findAll. The bound array is
		// identical, so a change to the filter has to be made in both.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( User oOwner,  Unit oTarget, String szGroups) throws SQLException
	{
		// User owner, Unit target. Only their oids are compared, and a null Unit binds -1 in the
		// second slot.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
		 Unit oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the User/Unit lookup. Its filter string and argument order match that
		// overload exactly.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( User oOwner,  Domain oTarget, String szGroups) throws SQLException
	{
		// User owner, Domain target. Owner oid 3, target oid 9 and groups g bind {3, 9, g}, and a
		// row must match all three.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
		 Domain oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the User/Domain lookup. tzm goes to findAll and the bound values are
		// unchanged.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( User oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
	{
		// User owner, DSViewServer target. A null server binds -1 rather than dropping the target
		// condition.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
		 DSViewServer oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the User/DSViewServer lookup. Keep its filter in step with the
		// overload above.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( User oOwner,  Service oTarget, String szGroups) throws SQLException
	{
		// User owner, Service target. A null owner binds -1 for m_lOwnerId, so all three
		// conditions still apply.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
		 Service oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the User/Service lookup, with the same three parameters in the same
		// order.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( User oOwner,  NmmDefinition oTarget, String szGroups) throws SQLException
	{
		// User owner, NmmDefinition target. Only the target's oid reaches the query, never its
		// type.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
		 NmmDefinition oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the User/NmmDefinition lookup, identical apart from passing tzm.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( User oOwner,  UnitConnection oTarget, String szGroups) throws SQLException
	{
		// This overload adds the groups condition. The two-argument findAllByOwnerAndTarget omits
		// m_szGroups and can therefore return more rows for the same pair.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner,
		 UnitConnection oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the User/UnitConnection lookup. The groups value stays the third
		// bound parameter.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  User oTarget, String szGroups) throws SQLException
	{
		// Owner and target are reversed relative to the User/Unit overload. Swapping the arguments
		// selects that other overload and binds the unit's oid to m_lTargetId instead.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
		 User oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Unit/User lookup. The owner id is still bound first.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  Unit oTarget, String szGroups) throws SQLException
	{
		// Passing the same unit as owner and target binds its oid to both slots, for example {5,
		// 5, g}.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
		 Unit oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Unit/Unit lookup. It binds the same three values in the same
		// order.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  Domain oTarget, String szGroups) throws SQLException
	{
		// Unit owner, Domain target. A null for either argument binds -1 in that position.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
		 Domain oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Unit/Domain lookup. Only tzm is added to the findAll call.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
	{
		// Unit owner, DSViewServer target. The filter text is the same as in every other groups
		// overload.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
		 DSViewServer oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Unit/DSViewServer lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  Service oTarget, String szGroups) throws SQLException
	{
		// Unit owner, Service target. szGroups is compared as given, with no trimming or case
		// change in this method.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
		 Service oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Unit/Service lookup. Arguments are bound as owner, target,
		// groups.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  NmmDefinition oTarget, String szGroups) throws SQLException
	{
		// Only null becomes -1. A target whose oid is 0 is bound as 0 and matches rows holding 0.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
		 NmmDefinition oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Unit/NmmDefinition lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Unit oOwner,  UnitConnection oTarget, String szGroups) throws SQLException
	{
		// Unit owner, UnitConnection target. The list from findAll is returned unchanged.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner,
		 UnitConnection oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Unit/UnitConnection lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  User oTarget, String szGroups) throws SQLException
	{
		// Domain owner, User target. Domain oid 100, user oid 8 and groups g bind {100, 8, g}.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
		 User oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Domain/User lookup. The array is built the same way.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  Unit oTarget, String szGroups) throws SQLException
	{
		// A Domain and a User sharing an oid select the same rows as owner, because the owner's
		// type is not in the query.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
		 Unit oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Domain/Unit lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  Domain oTarget, String szGroups) throws SQLException
	{
		// Two null arguments bind {-1, -1, szGroups}, so all three conditions still apply.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
		 Domain oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Domain/Domain lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
	{
		// Domain owner, DSViewServer target. A null target binds -1 in the second slot.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
		 DSViewServer oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Domain/DSViewServer lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  Service oTarget, String szGroups) throws SQLException
	{
		// Domain owner, Service target. Only the two oids and szGroups are compared.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
		 Service oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Domain/Service lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  NmmDefinition oTarget, String szGroups) throws SQLException
	{
		// Domain owner, NmmDefinition target. Owner oid first, then target oid, then groups.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
		 NmmDefinition oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Domain/NmmDefinition lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( Domain oOwner,  UnitConnection oTarget, String szGroups) throws SQLException
	{
		// Domain owner, UnitConnection target. Unlike findAllByOwnerAndTarget, this also filters
		// on m_szGroups.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner,
		 UnitConnection oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the Domain/UnitConnection lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  User oTarget, String szGroups) throws SQLException
	{
		// DSViewServer owner, User target. The server's oid is bound first and the user's second.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
		 User oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the DSViewServer/User lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  Unit oTarget, String szGroups) throws SQLException
	{
		// DSViewServer owner, Unit target. A null owner binds -1 for m_lOwnerId.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
		 Unit oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the DSViewServer/Unit lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  Domain oTarget, String szGroups) throws SQLException
	{
		// DSViewServer owner, Domain target. Server oid 2, domain oid 30 and groups g bind {2, 30,
		// g}.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
		 Domain oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the DSViewServer/Domain lookup.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups( DSViewServer oOwner,  DSViewServer oTarget, String szGroups) throws SQLException
	{
		// DSViewServer as both owner and target. Passing one server twice binds its oid to both id
		// slots.
		return findAll(
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
	
	/**
	 * Gets all persisted objects of same type filtered by owner and target.
	 * 
	 * @param tzm Transaction manager
	 * @param oOwner Owner related to the target
	 * @param oTarget Target related to the owner
	 * @param szGroups Owner and target groups
	 * @return List containing instances found
	 * @throws SQLException 
	 */
	public static List findAllByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner,
		 DSViewServer oTarget, String szGroups) throws SQLException
	{
		// The tzm variant of the DSViewServer/DSViewServer lookup, with the same three bound
		// values.
		return findAll(tzm, 
			"m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", 
			new Object[] {
				new Long((oOwner == null) ? -1 : oOwner.getOid()),
				new Long((oTarget == null) ? -1 : oTarget.getOid()),
				szGroups
			}
		);
	}
}
