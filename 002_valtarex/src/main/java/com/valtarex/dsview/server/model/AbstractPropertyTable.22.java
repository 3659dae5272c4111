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
 * Base entity for rows of propertyTable. Subclasses are told apart by the string column
 * entitytype, which holds at most 20 characters. The static deletes below key rows only by owner
 * oid, target oid and name. Their condition strings do not test entitytype.
 */
@Entity
@EntityListeners( { ModelBeanJPAListener.class })
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", 
        discriminatorType = DiscriminatorType.STRING, 
        length=20)
@DiscriminatorValue("AbstractPropertyTable") 
public abstract class AbstractPropertyTable extends BaseModelBean
{
	
	// These overloads differ only in the declared owner and target types. Each reduces both
	// objects to getOid(), so the condition never records which kind of object was passed. A
	// Domain owner and a DSViewServer owner with the same oid select the same rows. For example,
	// an owner with oid 12, a target with oid 40 and the name "x" bind {12L, 40L, "x"}. With a
	// null owner they bind {-1L, 40L, "x"}.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		// A null owner or target is bound as -1 instead of being dropped from the condition. All
		// three columns must still match, so a null argument limits the delete to rows whose
		// column holds -1. It never widens the delete to every owner or target.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	// This is the same delete as the form above, without a TransactionManager. The condition and
	// the bound values are identical; only tzm is left out of the deleteAll call. Any change to
	// one form of a pair has to be made to the other as well.
	public static int deleteAllByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		// The values follow the placeholder order owner, target, name. Reordering either the
		// string or the array changes which id is compared with which column. The three delete
		// strings must therefore stay in step.
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	// A DSViewServer owner has one pair for each of the seven target types. The condition string
	// and the argument order are the same as in the Domain owner pair above.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, User oTarget, String szName)	throws SQLException
	{ 
		// tzm is handed to deleteAll untouched. This method neither opens, commits nor checks it,
		// so the caller decides how the delete is grouped with other work.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	// The owner and target can be of different kinds, yet both are bound as plain longs. The
	// result depends only on the numeric oids and the name.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	// Owner and target may be of the same type and even the same object. Each getOid() is read
	// separately and bound in its own position.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, Service oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, NmmDefinition oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	// An NmmDefinition owner also has one pair for each of the seven target types. Its oid is
	// bound in the owner position exactly as a DSViewServer oid would be.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, User oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, User oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, Unit oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, Domain oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, DSViewServer oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, Service oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, Service oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, NmmDefinition oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(NmmDefinition oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	// A UnitConnection owner has one pair for each of the seven target types as well. A Domain
	// owner is declared only with a UnitConnection target, so other pairings with a Domain owner
	// do not compile against this class.
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, User oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Unit oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Domain oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, Service oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget, String szName)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, NmmDefinition oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		// With both arguments null this binds {-1L, -1L, szName}, and it only removes rows whose
		// owner and target ids are both -1.
		return deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	public static int deleteAllByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget, String szName)	throws SQLException
	{ 
		return deleteAll( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
			new Object [] {new Long(oOwner==null?-1:oOwner.getOid()), new Long(oTarget==null?-1:oTarget.getOid()), 
				szName});
	}
	
	// deleteAllByTarget comes in one pair per target type: User, Unit, Domain, DSViewServer,
	// Service, NmmDefinition and UnitConnection. Only the parameter type differs between them. The
	// bound value is always the target oid, or -1 for null.
	public static int deleteAllByTarget(TransactionManager tzm, User oTarget)	throws SQLException
	{ 
		// Only the target id is tested, so this removes every row for that id whatever its owner
		// or name. A null target binds -1 and touches only rows whose target id is -1.
		return deleteAll(tzm, "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	// Same single-column delete as the form above, without a TransactionManager. The int result of
	// deleteAll is returned unchanged, and any SQLException passes straight to the caller.
	public static int deleteAllByTarget(User oTarget)	throws SQLException
	{ 
		return deleteAll( "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(TransactionManager tzm, Unit oTarget)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(Unit oTarget)	throws SQLException
	{ 
		return deleteAll( "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(TransactionManager tzm, Domain oTarget)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(Domain oTarget)	throws SQLException
	{ 
		return deleteAll( "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(TransactionManager tzm, DSViewServer oTarget)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(DSViewServer oTarget)	throws SQLException
	{ 
		return deleteAll( "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(TransactionManager tzm, Service oTarget)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(Service oTarget)	throws SQLException
	{ 
		return deleteAll( "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(TransactionManager tzm, NmmDefinition oTarget)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(NmmDefinition oTarget)	throws SQLException
	{ 
		return deleteAll( "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(TransactionManager tzm, UnitConnection oTarget)	throws SQLException
	{ 
		return deleteAll(tzm, "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
	
	public static int deleteAllByTarget(UnitConnection oTarget)	throws SQLException
	{ 
		return deleteAll( "m_lTargetId = ?",
			new Object [] {new Long(oTarget==null?-1:oTarget.getOid())});
	}
}
