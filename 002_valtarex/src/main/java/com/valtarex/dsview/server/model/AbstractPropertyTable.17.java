package com.valtarex.dsview.server.model;

import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.google.inject.Inject;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Table;

/**
 * Entity stored in the propertyTable table, with the subclass kind kept in the string column
 * entitytype. Every static helper below builds its query from the columns m_lOwnerId, m_lTargetId
 * and m_szName, so renaming any of them means editing each query string here.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue("AbstractPropertyTable")
public abstract class AbstractPropertyTable
extends com.valtarex.dsview.event.BaseModelBean
{
	/**
	 * Guice fills a static field only when static injection is requested for this class. Until
	 * then tranz stays null, and every overload that takes no TransactionManager depends on it.
	 */
	@Inject
	protected static com.valtarex.dsview.common.TransactionManager tranz;

	/*
	 * 
	 *************************************************************************** 
	 * Various convenience methods, search, and delete
	 *************************************************************************** 
	 */

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
		throws java.sql.SQLException
	{
		// All countByOwnerAndTargetAndName overloads run the same query and differ only in the
		// Java types of owner and target. The query compares raw oids, so the type of the argument
		// is never checked against the stored row. A null owner or target is bound as -1, so the
		// query always gets three values. For example, a null owner with a target of oid 7 binds
		// (-1, 7, szName).
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
		throws java.sql.SQLException
	{
		// This form runs inside the caller's TransactionManager. The form without one calls count
		// with no manager argument.
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.DSViewServer oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.NmmDefinition oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.User oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Unit oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Domain oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.DSViewServer oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.Service oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.NmmDefinition oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}

	public static int countByOwnerAndTargetAndName(com.valtarex.dsview.server.model.UnitConnection oOwner, com.valtarex.dsview.server.model.UnitConnection oTarget, String szName)
		throws java.sql.SQLException
	{
		return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
					 new Object[]{ new Long((oOwner == null ? -1 : oOwner.getOid())),
						 		   new Long((oTarget == null ? -1 : oTarget.getOid())),
							  	   szName});
	}


	/**
	 * Counts rows by target oid alone, whatever the owner or name. As with the three-key counts, a
	 * null target is bound as -1.
	 */
	public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.User oTarget)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.server.model.User oTarget)
		throws java.sql.SQLException
	{
		return count("m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Unit oTarget)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.server.model.Unit oTarget)
		throws java.sql.SQLException
	{
		return count("m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Domain oTarget)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.server.model.Domain oTarget)
		throws java.sql.SQLException
	{
		return count("m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oTarget)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.server.model.DSViewServer oTarget)
		throws java.sql.SQLException
	{
		return count("m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Service oTarget)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.server.model.Service oTarget)
		throws java.sql.SQLException
	{
		return count("m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oTarget)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.server.model.NmmDefinition oTarget)
		throws java.sql.SQLException
	{
		return count("m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oTarget)
		throws java.sql.SQLException
	{
		return count(tzm, "m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	public static int countByTarget(com.valtarex.dsview.server.model.UnitConnection oTarget)
		throws java.sql.SQLException
	{
		return count("m_lTargetId = ?",
					 new Object[]{ new Long((oTarget == null ? -1 : oTarget.getOid()))});
	}

	/**
	 * Filter that findAll calls once per matching bean. It deletes each bean through the manager
	 * it was built with and keeps a running total.
	 */
	private static class DeletionFilter
		implements Filter
	{

		/**
		 * Every bean that reaches this method is deleted and counted. If bean.delete throws, the
		 * exception leaves through findAll and m_nCnt keeps the beans already deleted.
		 */
		public int filter(PropertyTable bean)
			throws java.sql.SQLException
		{
			bean.delete(m_conn);
			m_nCnt++;
			return 2;
		}

		/**
		 * Number of beans deleted so far by this instance, summed over every findAll pass that
		 * used it.
		 */
		public int getCount()
		{
			return m_nCnt;
		}

		private com.valtarex.dsview.common.TransactionManager m_conn;
		private int m_nCnt;

		private DeletionFilter(com.valtarex.dsview.common.TransactionManager conn)
		{
			m_conn = conn;
		}

	};

	/*
	 * delete implementations
	 */
	public static int delete(long lOid)
		throws java.sql.SQLException
	{
		// begin() sits inside the try. If it throws, the catch still marks rollback and the
		// finally still calls end().
		try
		{
			tranz.begin();
			int nCnt = delete(tranz, lOid);
			return nCnt;
		}
		catch (Exception ex)
		{
			// The rollback flag is set before end() runs in the finally block, so end() sees it on
			// every failure path.
			tranz.setRollbackOnly();
			// An SQLException is rethrown unchanged so its SQL state survives for callers.
			if (ex instanceof java.sql.SQLException)
			{
				throw (java.sql.SQLException)ex;
			}
			// Any other exception, including runtime ones, is wrapped in an SQLException that
			// names the OID, with the cause attached.
			throw new java.sql.SQLException("Error delete OID: { " + lOid + " } " + ex.getMessage(), ex);
		}
		finally
		{
			// end() runs on success and on failure alike, after the return value or the exception
			// has been fixed.
			tranz.end();
		}
	}

	/**
	 * Runs inside the caller's transaction and does no begin, end or rollback handling of its own.
	 * The caller owns that.
	 */
	public static int delete(com.valtarex.dsview.common.TransactionManager tzm, long lOid)
		throws java.sql.SQLException
	{
		PropertyTable dbBean = find(tzm, lOid);
		if (dbBean != null)
		{
			return dbBean.delete(tzm);
		}
		// No row has this OID, so nothing is deleted and 0 is returned. Otherwise the result is
		// whatever the bean's delete returns.
		return 0;
	}

	/**
	 * Same transaction handling as delete(long): begin, mark rollback on any failure, and always
	 * end. The caller's szWhere and oVars pass through to findAll unchanged.
	 */
	public static int deleteAll(String szWhere, Object oVars)
		throws java.sql.SQLException
	{
		try
		{
			tranz.begin();
			int nCnt = deleteAll(tranz, szWhere, oVars);
			return nCnt;
		}
		catch (Exception ex)
		{
			tranz.setRollbackOnly();
			if (ex instanceof java.sql.SQLException)
			{
				throw (java.sql.SQLException)ex;
			}
			throw new java.sql.SQLException("Error deleteAll:: " + ex.getMessage(), ex);
		}
		finally
		{
			tranz.end();
		}
	}

	public static int deleteAll(com.valtarex.dsview.common.TransactionManager tzm, String szWhere, Object oVars)
		throws java.sql.SQLException
	{
		// One counter serves all attempts. It is created before the loop, so beans deleted in a
		// pass that later fails with ZZF19 stay in the total returned.
		DeletionFilter df;
		// retried while the failure carries SQL state ZZF19
		for (df = new DeletionFilter(tzm); true;)
		{
			try
			{
				// findAll drives the DeletionFilter, so rows are deleted while the search is still
				// running rather than after it.
				findAll(tzm, szWhere, oVars, df);
				break;
			}
			catch (java.sql.SQLException sqle)
			{
				// The loop ends only on a clean pass or on a failure with any SQL state other than
				// ZZF19. No attempt limit is applied.
				if (!"ZZF19".equals(sqle.getSQLState()))
				{
					throw sqle;
				}
			}
		}

		// The total covers every attempt, as noted where the filter is created.
		return df.getCount();
	}

	public static int deleteAll(com.valtarex.dsview.common.TransactionManager tzm)
		throws java.sql.SQLException
	{
		// Passes no condition and no values on to findAll, within the caller's manager.
		return deleteAll(tzm, null, null);
	}

	public static int deleteAll()
		throws java.sql.SQLException
	{
		// Resolves to deleteAll(String, Object), the two-argument form that opens its own
		// transaction on tranz.
		return deleteAll(null, null);
	}

	public static int deleteAllByOwnerId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid)
		throws java.sql.SQLException
	{
		// The oid is passed as a bare Long, not an Object[]. Since oVars is typed Object, findAll
		// receives both forms.
		return deleteAll(tzm, "m_lOwnerId = ?", new Long(lForeignOid));
	}

	public static int deleteAllByOwnerId(long lForeignOid)
		throws java.sql.SQLException
	{
		return deleteAll("m_lOwnerId = ?", new Long(lForeignOid));
	}

	public static int deleteAllByTargetId(com.valtarex.dsview.common.TransactionManager tzm, long lForeignOid)
		throws java.sql.SQLException
	{
		return deleteAll(tzm, "m_lTargetId = ?", new Long(lForeignOid));
	}

	public static int deleteAllByTargetId(long lForeignOid)
		throws java.sql.SQLException
	{
		return deleteAll("m_lTargetId = ?", new Long(lForeignOid));
	}

	public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.User oOwner)
		throws java.sql.SQLException
	{
		// A null owner becomes -1, so only rows stored with owner id -1 are matched. The value is
		// wrapped in a one-element Object[], unlike the deleteAllByOwnerId helpers.
		return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.server.model.User oOwner)
		throws java.sql.SQLException
	{
		return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Unit oOwner)
		throws java.sql.SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.server.model.Unit oOwner)
		throws java.sql.SQLException
	{
		return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.Domain oOwner)
		throws java.sql.SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.server.model.Domain oOwner)
		throws java.sql.SQLException
	{
		return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.DSViewServer oOwner)
		throws java.sql.SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.server.model.DSViewServer oOwner)
		throws java.sql.SQLException
	{
		return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.NmmDefinition oOwner)
		throws java.sql.SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.server.model.NmmDefinition oOwner)
		throws java.sql.SQLException
	{
		return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.common.TransactionManager tzm, com.valtarex.dsview.server.model.UnitConnection oOwner)
		throws java.sql.SQLException
	{
		return deleteAll(tzm, "m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

	public static int deleteAllByOwner(com.valtarex.dsview.server.model.UnitConnection oOwner)
		throws java.sql.SQLException
	{
		return deleteAll("m_lOwnerId = ?", new Object[]{ new Long(((oOwner == null) ? -1 : oOwner.getOid())) });
	}

}
