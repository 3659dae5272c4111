package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * <p>
 * JPA bean for table <code>propertyTable</code>.
 *
 * This is a ModelBean
 * </p>
 * <p>
 * AbstractPropertyTable is the abstract base class for a property table.
 * </p>
 */
@Entity
@EntityListeners({ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractPropertyTable")


public abstract class AbstractPropertyTable extends BaseModelBean {

	/**
	 *
	 * @param oOwner - instance of {@link DSViewServer}
	 * @param oTarget - instance of {@link Service}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws java.sql.SQLException {
		// A null owner or target is mapped to -1 rather than removing its condition, so the delete
		// never widens to every row for the other id. Only rows whose id column holds -1 match
		// that side. For example, a null owner and a Service with oid 42 bind as -1, 42.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link DSViewServer}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
		// The array order must follow the order of the "?" marks: owner id first, target id
		// second. Swapping them would delete rows where the two roles are reversed.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link DSViewServer}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
		// The condition names only the two id columns. The Java types DSViewServer and
		// NmmDefinition add nothing to it, so the overload chosen only decides how each id is
		// read.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link DSViewServer}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		// tzm is passed through unchanged, and the condition and values match the overload without
		// it. The two differ only in which deleteAll is called.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link DSViewServer}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		// The value is the count the call returns, so 0 means no row had this owner id and target
		// id together.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link User}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, User oTarget) throws java.sql.SQLException {
		// With NmmDefinition as owner and User as target, the owner id still goes into m_lOwnerId.
		// The role, not the type, decides the column.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link User}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, User oTarget) throws java.sql.SQLException {
		// Both ids are boxed as Long, so the -1 for null and a real oid reach deleteAll in the
		// same form.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link Unit}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget) throws java.sql.SQLException {
		// If both arguments are null the values are -1, -1, so only rows stored with -1 in both
		// columns are removed.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link Unit}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, Unit oTarget) throws java.sql.SQLException {
		// Each id is read once through getOid() when the array is built, so the delete uses the
		// oids as they are at call time.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link Domain}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget) throws java.sql.SQLException {
		// This overload takes a TransactionManager. The condition text is the same string as in
		// every other two-column overload here.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link Domain}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, Domain oTarget) throws java.sql.SQLException {
		// The owner is an NmmDefinition and the target a Domain. A Domain with oid 5 and an owner
		// with oid 9 bind as 9, 5.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget) throws java.sql.SQLException {
		// The owner is an NmmDefinition and the target a DSViewServer. This is the reverse of the
		// DSViewServer-owner overloads, so those rows are not touched by this call.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, DSViewServer oTarget) throws java.sql.SQLException {
		// Without a TransactionManager, this calls the two-argument deleteAll. The condition and
		// the -1 rule are the same as in the tzm form.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link Service}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Service oTarget) throws java.sql.SQLException {
		// getOid() is called only on a non-null argument. A null owner or target never throws here
		// and becomes -1 instead.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link Service}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, Service oTarget) throws java.sql.SQLException {
		// Where the same owner and target ids appear in several rows, all of them are deleted and
		// counted in the result.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
		// Owner and target may both be NmmDefinition. Passing the same object twice binds its oid
		// to both columns, so only self-referencing rows match.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
		// For the same NmmDefinition pair, owner oid 3 and target oid 4 delete rows (3, 4) but not
		// rows (4, 3).
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		// The UnitConnection target supplies m_lTargetId. Rows for this owner with any other
		// target remain.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link NmmDefinition}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(NmmDefinition oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		// The three-part condition is never used in these two-column overloads, so rows are
		// removed whatever their m_szGroups value.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link User}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget) throws java.sql.SQLException {
		// From here the owner is a UnitConnection. Its oid fills m_lOwnerId, and the User target
		// fills m_lTargetId.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link User}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws java.sql.SQLException {
		// A null User target gives -1, so the call removes only this owner's rows whose target id
		// is stored as -1.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link Unit}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget) throws java.sql.SQLException {
		// tzm is handed on as the first argument. The remaining arguments are built exactly as in
		// the overload without it.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link Unit}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws java.sql.SQLException {
		// UnitConnection owner with Unit target. Owner oid 11 and target oid 20 bind as 11, 20.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link Domain}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget) throws java.sql.SQLException {
		// This takes tzm with a Domain target. The condition has two placeholders and the array
		// has two values, and the counts must stay equal.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link Domain}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws java.sql.SQLException {
		// Both values are always non-null Long objects, because null arguments become -1 before
		// boxing.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget) throws java.sql.SQLException {
		// DSViewServer is the target here, the reverse of the DSViewServer-owner overloads. Each
		// role reads only its own column.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws java.sql.SQLException {
		// The result is the deleted count from deleteAll, returned unchanged.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link Service}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget) throws java.sql.SQLException {
		// The Service target supplies m_lTargetId. The same Service as owner would not be matched
		// by this condition.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link Service}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws java.sql.SQLException {
		// If the owner is null but the Service is not, only rows with owner id -1 and that
		// Service's oid are removed.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
		// tzm form with an NmmDefinition target. The values are built the same way as in every
		// two-column overload.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, NmmDefinition oTarget) throws java.sql.SQLException {
		// UnitConnection owner and NmmDefinition target. Owner oid 2 and target oid 6 bind as 2,
		// 6.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		// Owner and target are both UnitConnection. The order of the two values keeps owner and
		// target distinct even though their types are the same.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param oOwner - instance of {@link UnitConnection}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws java.sql.SQLException {
		// Passing one UnitConnection as both owner and target matches only rows whose two id
		// columns hold that same oid.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link User}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
		// A null owner or target becomes -1 instead of dropping its condition, so all three
		// columns still filter the delete. For example, owner oid 7, null target and groups "g"
		// bind as 7, -1, "g".
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link User}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
		// szGroups is bound as given, with no null check. If it reaches the database as SQL NULL,
		// standard SQL treats "m_szGroups = NULL" as never true, so no row with empty groups is
		// deleted.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link Unit}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
		// The third value is the group string, bound last to match the third "?" placeholder in
		// m_szGroups.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link Unit}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
		// A row must match owner, target and group exactly. Rows for the same pair with another
		// group value remain.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link Domain}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
		// tzm form with a Domain target. As in the other groups overloads, null ids become -1 and
		// szGroups is passed as given.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link Domain}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
		// User owner and Domain target. Owner oid 1, target oid 8 and groups "a" bind as 1, 8,
		// "a".
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
		// tzm form with a DSViewServer target, using the same three-column condition as the other
		// groups overloads.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
		// The array holds two Longs and then a String, in the same order as the owner, target and
		// group placeholders.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link Service}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Service oTarget, String szGroups) throws java.sql.SQLException {
		// Only the Service oid is read from the target. Nothing else about the Service enters the
		// condition.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link Service}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, Service oTarget, String szGroups) throws java.sql.SQLException {
		// If szGroups matches no stored value, 0 rows are deleted and 0 is returned.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szGroups) throws java.sql.SQLException {
		// tzm form with an NmmDefinition target. Its condition and values match the overload
		// without tzm.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link NmmDefinition}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, NmmDefinition oTarget, String szGroups) throws java.sql.SQLException {
		// A null NmmDefinition target binds -1, so only rows with target id -1 and the given
		// groups are removed.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szGroups) throws java.sql.SQLException {
		// tzm form with a UnitConnection target. Changing the condition string here without
		// changing its array would misalign the placeholders.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link User}
	 * @param oTarget - instance of {@link UnitConnection}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(User oOwner, UnitConnection oTarget, String szGroups) throws java.sql.SQLException {
		// User owner with UnitConnection target, limited to rows whose m_szGroups equals szGroups.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link User}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
		// From here the owner is a Unit. Its oid fills m_lOwnerId, and the User target fills
		// m_lTargetId.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link User}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, User oTarget, String szGroups) throws java.sql.SQLException {
		// Unit owner oid 4, User target oid 9 and groups "x" bind as 4, 9, "x".
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link Unit}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
		// Owner and target are both Unit. The value order keeps the owner and target roles apart.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link Unit}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, Unit oTarget, String szGroups) throws java.sql.SQLException {
		// The same Unit as owner and target matches only rows where both ids equal its oid and the
		// group matches.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link Domain}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
		// tzm form with a Domain target. This is the same condition as the overload without tzm.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link Domain}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, Domain oTarget, String szGroups) throws java.sql.SQLException {
		// A null Domain target becomes -1 and is still filtered on, so the call does not clear
		// every group row of this Unit.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param tzm - instance of {@link TransactionManager}
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
		// tzm form with a DSViewServer target, using the same three-placeholder condition.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}

	/**
	 *
	 * @param oOwner - instance of {@link Unit}
	 * @param oTarget - instance of {@link DSViewServer}
	 * @param szGroups - value matched against m_szGroups
	 * @throws java.sql.SQLException
	 * @return number of instances deleted
	 *
	 */
	public static int deleteAllByOwnerAndTargetAndGroups(Unit oOwner, DSViewServer oTarget, String szGroups) throws java.sql.SQLException {
		// The result counts only rows where all three columns matched.
		return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
						new Object[] {new Long((oOwner == null ? -1 : oOwner.getOid())),
								new Long((oTarget == null ? -1 : oTarget.getOid())),
						szGroups});
	}
}
