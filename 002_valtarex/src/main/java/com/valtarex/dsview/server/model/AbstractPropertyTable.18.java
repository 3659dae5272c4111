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

// Convenience methods that delete property rows selected by their owner and either their
// name or their target. A missing owner or target is matched as id -1.
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean

{
	/**
	 * Owners are reduced to their oid, and the filter names no owner type, so every overload of
	 * this name sends the same filter. The parameter type only decides which overload compiles. A
	 * row owned by a different kind of object that has the same oid also matches.
	 */
	public static int deleteAllByOwnerAndName(TransactionManager tzm, User oOwner, String szName) throws SQLException
	{
		// Values bind to the ? placeholders in order: owner id first, then name. Reordering either
		// the filter or the array changes which column each value is compared with. For example,
		// an owner with oid 42 and name "x" gives {42L, "x"}, and a null owner gives {-1L, "x"}.
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
		{	 new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	/**
	 * Same filter and values as the overload above. The only difference is that deleteAll gets no
	 * TransactionManager here.
	 */
	public static int deleteAllByOwnerAndName(User oOwner, String szName) throws SQLException
	{
		// szName is bound exactly as passed. Unlike the owner, it gets no substitute value when
		// null.
		return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	/**
	 * A null owner does not skip the delete. It still runs and removes any rows whose stored owner
	 * id is -1 and whose name matches.
	 */
	public static int deleteAllByOwnerAndName(TransactionManager tzm, Unit oOwner, String szName) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(Unit oOwner, String szName) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(TransactionManager tzm, Domain oOwner, String szName) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(Domain oOwner, String szName) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(TransactionManager tzm, DSViewServer oOwner, String szName) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(DSViewServer oOwner, String szName) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, String szName) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, String szName) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(TransactionManager tzm, UnitConnection oOwner, String szName) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	public static int deleteAllByOwnerAndName(UnitConnection oOwner, String szName) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_szName = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
		     szName
	    }));
	}

	/**
	 * Owner and target fall back to -1 independently. Passing a target with a null owner therefore
	 * deletes only rows with owner id -1 for that target, not every row for that target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, User oTarget) throws SQLException
	{
		// Owner id binds first and target id second, matching the placeholder order in the filter.
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * Owner and target share a type here, so swapped arguments still compile. They then delete the
	 * rows for the reversed pair.
	 */
	public static int deleteAllByOwnerAndTarget(User oOwner, User oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * The first object always binds to the owner column, whatever its type. So (User, Unit) and
	 * (Unit, User) select different rows.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(User oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(User oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * Like every overload in this file, this one passes tzm straight to deleteAll with an
	 * unchanged filter. The tzm-less twin below differs in nothing else.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(User oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, Service oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(User oOwner, Service oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(User oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, User oOwner, UnitConnection oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(User oOwner, UnitConnection oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * Here the unit is the owner and the user the target. This is the reverse of the (User, Unit)
	 * overloads above, and rows stored the other way round are left alone.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, User oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Unit oOwner, User oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * Both arguments are Units. Swapping them compiles silently and deletes the reversed pair's
	 * rows instead.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Unit oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Unit oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Unit oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, Service oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Unit oOwner, Service oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Unit oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Unit oOwner, UnitConnection oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Unit oOwner, UnitConnection oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * The owner type is not written into the filter. A Domain owner and a User owner with equal
	 * oids select the same rows for a given target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, User oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Domain oOwner, User oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Domain oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * Both arguments are Domains, so argument order is the only thing that tells owner from
	 * target.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Domain oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Domain oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, Service oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Domain oOwner, Service oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Domain oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, Domain oOwner, UnitConnection oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(Domain oOwner, UnitConnection oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * Both ids are boxed into the Object array as Longs. A missing owner or target contributes
	 * -1L, not a null value.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, User oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, User oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Unit oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, Domain oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	/**
	 * Both arguments are DSViewServers. Swapped arguments are not caught by the compiler and
	 * select the reversed pair.
	 */
	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(DSViewServer oOwner, DSViewServer oTarget) throws SQLException
	{
		return (deleteAll("m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}

	public static int deleteAllByOwnerAndTarget(TransactionManager tzm, DSViewServer oOwner, Service oTarget) throws SQLException
	{
		return (deleteAll(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object []
		{
		     new Long(oOwner == null ? -1 : oOwner.getOid()),
			 new Long(oTarget == null ? -1 : oTarget.getOid())
		}));
	}
}
