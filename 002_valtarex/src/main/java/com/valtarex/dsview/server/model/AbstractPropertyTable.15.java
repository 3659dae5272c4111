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

@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean
{

	/**
	 * Counts rows whose owner id, target id and groups string all match exactly. The three values
	 * bind to the "?" placeholders by position, so the array order (owner, target, groups) must
	 * follow the order in the clause. A null owner or target does not throw; its id becomes -1, so
	 * it only matches rows stored with -1. Example: owner null, target with oid 42, groups "admin"
	 * binds {-1L, 42L, "admin"}.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, User oTarget, String szGroups) throws SQLException
	{
		// The caller's TransactionManager is passed through, so the count runs under whatever
		// transaction the caller supplies rather than one picked here.
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Same clause and the same null-to-minus-one binding as the TransactionManager form, without a
	 * manager argument. The two forms must change together, or callers get different counts
	 * depending on which one they use.
	 */
	public static int countByOwnerAndTargetAndGroups(Domain oOwner, User oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * The overloads differ only in the declared types of owner and target. A bare null literal in
	 * either position matches several of them and does not compile, so callers must cast null to
	 * the intended type.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(Domain oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Only oids are compared, and the clause has no test on what kind of object the owner or
	 * target is. So a Domain target and, for example, a Unit target with the same oid are counted
	 * together under the same owner and groups.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Domain to Domain pairs count the same way. The owner and target ids are bound separately, so
	 * a Domain that is its own target matches only rows holding its oid in both columns.
	 */
	public static int countByOwnerAndTargetAndGroups(Domain oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * With a null DSViewServer target the target id is -1, so only rows stored with -1 as target
	 * are counted, not rows for every server.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(Domain oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(Domain oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * NmmDefinition targets use the same oid-only match. Any row linking this owner to another
	 * kind of target with an equal oid is counted as well.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(Domain oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * UnitConnection is the last target type offered for Domain owners. Targets of any other type
	 * have no overload here and will not compile.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(Domain oOwner, UnitConnection oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Overloads for DSViewServer owners. They bind exactly like the Domain-owner forms, with the
	 * server's oid in the owner position, or -1 when the server is null.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, User oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * A server paired with itself binds the same oid twice, so only rows whose owner and target
	 * columns both hold that oid are counted.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(DSViewServer oOwner, UnitConnection oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Overloads for NmmDefinition owners. Placeholder order and null handling are the same as
	 * above; only the declared owner type changes.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, User oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Both ids come from NmmDefinition objects here, yet the clause still checks only numbers, so
	 * the object types leave the result unaffected.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, NmmDefinition oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(NmmDefinition oOwner, UnitConnection oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Overloads for UnitConnection owners. Together with the Domain, DSViewServer and
	 * NmmDefinition groups, these are the only owner types offered. A User, Unit or Service owner
	 * has no overload and will not compile.
	 */
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Same clause as the TransactionManager form just above. A null UnitConnection owner binds -1
	 * instead of throwing.
	 */
	public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, User oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, Unit oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, Domain oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, DSViewServer oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}
	
	/**
	 * Last pairing in the set. Adding a new owner or target type means adding both the
	 * TransactionManager form and the plain form, each keeping the owner, target, groups order of
	 * the placeholders.
	 */
	public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, Service oTarget, String szGroups) throws SQLException
	{
		return AbstractPropertyTable.count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
				new Object[] {new Long(oOwner == null ? -1 : oOwner.getOid()),new Long(oTarget == null ? -1 : oTarget.getOid()), szGroups});
	}

}
