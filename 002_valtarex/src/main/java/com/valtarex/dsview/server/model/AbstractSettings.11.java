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
 * Subclasses share this one table under JPA's default single-table inheritance and are told apart
 * by the entitytype column. Every subclass discriminator value must fit its 20 characters;
 * "AbstractSettings" uses 16. None of the delete clauses below names entitytype, so the clauses
 * themselves do not limit a delete to one settings subclass.
 */
@Entity
@EntityListeners({ModelBeanJPAListener.class})
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(
			name="entitytype",
            discriminatorType=DiscriminatorType.STRING, 
            length=20
)
@DiscriminatorValue("AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean
{
    // generic persistence
	
	 public static int deleteAllByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 // Variants that take a TransactionManager pass it to deleteAll as its first argument, and
	 // their twins without one call deleteAll with only the clause and values. Both return the int
	 // from deleteAll unchanged.
	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 // A null owner or target is not a wildcard. It is bound as -1, and with AND both columns must
	 // still match, so the call removes only rows that hold -1 in that column.
	 public static int deleteAllByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 // Field names in these clauses are plain text, so renaming m_lOwnerId, m_lTargetId or
	 // m_szName is not caught by the compiler. Every string here has to be changed along with the
	 // field.
	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 // The argument array must follow the placeholders: owner id first, target id second. Domain
	 // and DSViewServer have overloads in both orders, so swapped arguments still compile but
	 // delete the reverse relation.
	 public static int deleteAllByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 // Whatever the argument's type, the owner id goes into m_lOwnerId and the target id into
	 // m_lTargetId. A Domain with oid 7 and a DSViewServer with oid 7 both bind the value 7. The
	 // parameter type only chooses the overload; nothing in the clause records which kind of
	 // object the id came from.
	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 // Same clause and the same null-to -1 rule as the Domain-owned overloads; only the declared
	 // owner type differs.
	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 // Owner and target may be the same DSViewServer. Both placeholders then get the same oid, and
	 // only rows pointing from that server to itself match.
	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Service oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 // UnitConnection owners follow the same rule. Each of the two ids is bound separately, so
	 // passing one object as both owner and target matches only rows where both columns hold its
	 // oid.
	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, User oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Unit oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Domain oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, Service oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 // Same as the DSViewServer case above. A single UnitConnection passed twice matches only rows
	 // whose owner and target columns both hold its oid.
	 public static int deleteAllByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }
	 public static int deleteAllByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()) }); }

	 
	 // Adds the name as a third condition, and all three must match, so rows with the same owner
	 // and target but another name are kept. szName is bound as given. A null name is compared
	 // with '=', which under SQL rules is never true, so it does not select rows whose name is
	 // null.
	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, User oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 // Name matching uses '=' with no wildcard, so a '%' or '_' in szName is compared as an
	 // ordinary character.
	 public static int deleteAllByOwnerAndTargetAndName(User oOwner, User oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Unit oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(User oOwner, Unit oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Domain oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(User oOwner, Domain oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, Service oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(User oOwner, Service oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 
	 // A UnitConnection target is filtered by its oid alone, like every other target type in this
	 // class.
	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 
	 // Unit-owned name deletes use the same three-part clause. The owner and target ids still fall
	 // back to -1 when null, but szName has no fallback.
	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, User oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, User oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 // With a null szName, this overload matches nothing, even when owner and target are given,
	 // because the name condition is never true.
	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Unit oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }

	 public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Unit oOwner, Domain oTarget, String szName) throws SQLException
	    { return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
	 public static int deleteAllByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String szName) throws SQLException
	    { return deleteAll("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { new Long(oOwner == null ? -1 : oOwner.getOid()), new Long(oTarget == null ? -1 : oTarget.getOid()), szName }); }
}
