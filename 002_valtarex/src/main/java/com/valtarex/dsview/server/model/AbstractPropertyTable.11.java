package com.valtarex.dsview.server.model;

import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * Abstract JPA entity over the propertyTable table. Every subclass shares this table and is told
 * apart by the string stored in the entitytype discriminator column, so a new subclass needs its
 * own distinct discriminator value. ModelBeanJPAListener receives the JPA lifecycle callbacks for
 * these rows.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean
{

	/**
	 * Looks up the property row for a given owner, target and name, using the caller's
	 * TransactionManager. Every overload below builds the same three-part condition and differs
	 * only in the declared owner and target types and in whether tzm is passed on. Only getOid()
	 * is read from either object, so a User and a Unit with the same oid select the same rows. The
	 * overload chosen by the compiler never narrows the result to one kind of owner or target.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		// A null owner or target is bound as -1L, not as a SQL null, so the lookup still runs and
		// matches rows whose id column holds -1. For example, a null owner, a target with oid 42
		// and name "x" bind [-1, 42, "x"]. The cast assumes find returns a PropertyTable or null.
		// Any other AbstractPropertyTable subclass coming back would raise ClassCastException.
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	/**
	 * Same lookup as the tzm variant above, but it calls the find overload without a
	 * TransactionManager. Within a caller's transaction, use the tzm variant so the read goes
	 * through that TransactionManager.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(User oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		// The parameter order must stay owner id, target id, name to match the three placeholders.
		// Swapping owner and target would silently select the reverse relationship.
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * Domain as target. Because every overload exists for each owner and target type, a bare null
	 * literal for either argument does not compile as ambiguous. Callers must cast the null to the
	 * intended type, and it then becomes -1L.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(User oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * DSViewServer as target. Only its oid goes into m_lTargetId, so the same rule holds as for
	 * any other target type.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(User oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * Service as target, looked up within the given transaction.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(User oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * NmmDefinition as target. The target oid is compared by value only.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(User oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * UnitConnection as target, user as owner. This closes the set of User-owned lookups.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, User oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(User oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * Unit-owned lookups start here, mirroring the User-owned set with the same null-to -1L
	 * handling for both ends.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * Unit as both owner and target. Nothing stops the two oids from being equal, and the query
	 * then matches a row whose owner and target ids are the same.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Unit oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	/**
	 * Domain-owned lookups. The owner oid goes into m_lOwnerId exactly as for users and units, so
	 * owner ids of different types share one column.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * Domain as both owner and target, within the given transaction.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, Domain oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(Domain oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * DSViewServer-owned lookups, the last owner group. The pattern is the same: one condition,
	 * -1L for null, and a cast of the single result.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, User oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, Unit oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, Domain oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * DSViewServer as both owner and target. Passing the same server twice binds its oid to both
	 * placeholders.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, DSViewServer oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, Service oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, NmmDefinition oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}

	/**
	 * UnitConnection as target with a DSViewServer owner, using the caller's TransactionManager. A
	 * new owner or target type needs both a tzm and a non-tzm overload added for every pairing to
	 * keep the set complete.
	 */
	public static PropertyTable findByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, DSViewServer oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}
	
	public static PropertyTable findByOwnerAndTargetAndName(DSViewServer oOwner, UnitConnection oTarget, String m_szName ) throws java.sql.SQLException
	{
		return (com.valtarex.dsview.server.model.PropertyTable)find( "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new java.lang.Object[] { new java.lang.Long( oOwner == null ? -1L : oOwner.getOid() ), new java.lang.Long(oTarget == null ? -1L : oTarget.getOid()), m_szName }  );
	}


}
