/*
 * Entity mapping units to category ids whose public save methods always throw, so rows are written
 * only through the package-private saveRecord. saveRecord either uses a supplied transaction or
 * brackets the shared one with begin and end, marking it rollback-only on SQLException. Static
 * helpers list distinct category ids with native SQL and count distinct values of a column in JPQL
 * with parameters bound by position. Other helpers find mappings by unit through the unit
 * foreign-key cache, falling back to a query.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DbBean;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;

@Entity
@DiscriminatorValue("UnitCategoryMappings")
public class UnitCategoryMappings extends AbstractUnitCategoryMappings
{

	@Override
	public void save(TransactionManager tzm) throws SQLException
	{
		// Both save overloads throw, leaving saveRecord as the only write path, which is reachable
		// only from this package.
		throw new SQLException("UnitCategoryMappings", "Not allow to save. This method has to be called only by Unit.");
	}

	@Override
	public void save() throws SQLException
	{
		throw new SQLException("UnitCategoryMappings", "Not allow to save. This method has to be called only by Unit.");
	}

	void saveRecord() throws SQLException
	{
		try
		{
			// begin runs before the save and end runs in finally; only an SQLException marks the
			// transaction rollback-only before being rethrown.
			transaction.begin();
			saveRecord(transaction);
		}
		catch (SQLException ex)
		{
			transaction.setRollbackOnly();
			throw ex;
		}
		finally
		{
			transaction.end();
		}
	}

	void saveRecord(TransactionManager tzm) throws SQLException
	{
		// Calls the superclass save directly, skipping the overrides above that throw.
		super.save(tzm);
	}

	// ************************************************************************
	// Public Static Methods
	// ************************************************************************

	public static List getAllCategories() throws SQLException
	{
		List listCategories = null;
		try
		{
			// Delegates with the class-level tranz manager; the catch only rethrows.
			listCategories = getAllCategories(tranz);
		}
		catch(Throwable e){
			throw e;
		}
		return listCategories;
	}
	

	public static List getAllCategories(TransactionManager tzm) throws SQLException
	{
		ArrayList al = new ArrayList();
		Query ps = null;
		List rs = null;
		// With this flag false, setMaxResults is skipped and the loop below runs once, reading the
		// whole result.
		boolean incremantalSelect = false;
		
		 int nCategory;	
		
		 // This is the select all query. If the incremental flag is true,
        // MaxResults is set so that only a few records are retrieved at a time.
        
        
      try
      {

		// Each row must come back as an Integer, since the loop below casts it.
		ps = tzm.getEntityManager().createNativeQuery("SELECT DISTINCT category_id value FROM Unit_Category_Mappings");
		if (incremantalSelect)
		{
		 ps.setMaxResults(100);
		}
		while(true){
			
			rs = ps.getResultList();
			
			// A null result list ends the loop with whatever was collected.
			if (rs == null) break;
			
			for (int nIdx = 0; nIdx < rs.size(); nIdx++)
			{
				 nCategory = (Integer)rs.get(nIdx);
				 al.add(new Integer(nCategory));
			}
			if(!incremantalSelect)
			break;
		}
	}
     catch(Throwable e){
		throw e;
	}
	
		return al;
	}

	public static int countDistinct(String szWhere, Object oVars, String szDistinctColumn) throws SQLException
	{
		EntityManager cConn = null;
		Query ps = null;
		List rs = null;
		try{
		cConn = tranz.getEntityManager(); 
		
		if(szWhere == null || szWhere.trim().length() == 0){
			// szDistinctColumn and szWhere are pasted into the JPQL; a null or blank where clause
			// counts over the whole entity.
			ps = cConn.createQuery("SELECT COUNT(DISTINCT "+szDistinctColumn+" ) FROM UnitCategoryMappings");
		}
		else{
			ps = cConn.createQuery("SELECT COUNT(DISTINCT "+szDistinctColumn+" ) FROM UnitCategoryMappings WHERE "+szWhere);
		}
		bindVars(ps, oVars);
		rs = ps.getResultList();
		// The single COUNT value is parsed through its text; for example, a result of 7 becomes
		// "7" and then 7.
		return Integer.parseInt(rs.get(0).toString());
		}
		catch(Throwable e){
			throw e;
		}
	}
/**
 * Binds oVars to 1-based positional parameters, wrapping a single non-array value; the first
 * matching instanceof branch wins. Booleans become the bytes 0 for true and -1 for false, dates
 * their epoch milliseconds, and beans their oid.
 */
private static void bindVars(Query ps, Object oVars) throws SQLException
{
	byte BYTE_TRUE = 0;
	byte BYTE_FALSE = -1;
	if (oVars == null)
		return;
	Object[] aoVars = null;

	if (oVars instanceof Object[])
	{
		aoVars = (Object[]) oVars;
		
	}
	else
	{
		aoVars = new Object[] { oVars }; 
	}

	for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
	{
		Object object = aoVars[nIdx];

		if (object == null)
		{
			ps.setParameter(nIdx + 1, Types.VARCHAR);
		}
		else if ((object instanceof Long))
		{
			ps.setParameter(nIdx + 1, ((Long) object).longValue());
		}
		else if (object instanceof Integer)
		{
			ps.setParameter(nIdx + 1, ((Integer) object).intValue());
		}
		else if (object instanceof Float)
		{
			ps.setParameter(nIdx + 1, ((Float) object).floatValue());
		}
		else if (object instanceof Double)
		{
			ps.setParameter(nIdx + 1, ((Double) object).doubleValue());
		}
		else if (object instanceof Byte)
		{
			ps.setParameter(nIdx + 1, ((Byte) object).byteValue());
		}
		else if (object instanceof Short)
		{
			ps.setParameter(nIdx + 1, ((Short) object).shortValue());
		}
		else if (object instanceof Boolean)
		{
			ps.setParameter(nIdx + 1, ((Boolean) object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
		}
		else if (object instanceof BigDecimal)
		{
			ps.setParameter(nIdx + 1, (BigDecimal) object);
		}
		else if (object instanceof byte[])
		{
			ps.setParameter(nIdx + 1, (byte[]) object);
		}
		else if (object instanceof Date)
		{
			ps.setParameter(nIdx + 1, ((Date) object).getTime());
		}
		else if (object instanceof DbBean)
		{
			ps.setParameter(nIdx + 1, ((DbBean) object).getOid());
		}
		else
		{
			// Other types are bound by their toString text.
			ps.setParameter(nIdx + 1, object.toString());
		}
	}
}
	public static UnitCategoryMappings findByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		// Uses only the first bean in the unit's cached list, and runs a query when there is none
		// or caching is off.
		List cached = m_lhmFKUnitCache.get(lForeignOid);
		UnitCategoryMappings unitCategoryMappings = (cached == null || cached.isEmpty()) ? null
				: (UnitCategoryMappings) cached.get(0);

		if (unitCategoryMappings == null || !isPKCacheEnabled())
		{
			unitCategoryMappings = find(tzm, "m_lUnitId = ?", new Long(lForeignOid));
		}
		return unitCategoryMappings;
	}

	
	public static UnitCategoryMappings findByUnitId( long lForeignOid) throws SQLException
	{
		// Same lookup without an explicit transaction manager.
		List cached = m_lhmFKUnitCache.get(lForeignOid);
		UnitCategoryMappings unitCategoryMappings = (cached == null || cached.isEmpty()) ? null
				: (UnitCategoryMappings) cached.get(0);

		if (unitCategoryMappings == null || !isPKCacheEnabled())
		{
			unitCategoryMappings = find("m_lUnitId = ?", new Long(lForeignOid));
		}
		return unitCategoryMappings;
	}

	
	public static UnitCategoryMappings findByUnit( TransactionManager tzm,Unit oUnit) throws SQLException
	{
		// A null unit uses the key -1, both in the cache lookup and in the query.
		List cached = m_lhmFKUnitCache.get(oUnit == null ? -1 : oUnit.getOid());
		UnitCategoryMappings unitCategoryMappings = (cached == null || cached.isEmpty()) ? null
				: (UnitCategoryMappings) cached.get(0);

		if (unitCategoryMappings == null || !isPKCacheEnabled())
		{
			unitCategoryMappings = find(tzm,"m_lUnitId = ?", new Object[] { new Long(oUnit == null ? -1 : oUnit.getOid()) });
		}
		return unitCategoryMappings;
	}

	
	public static UnitCategoryMappings findByUnit(Unit oUnit) throws SQLException
	{
		List cached = m_lhmFKUnitCache.get(oUnit == null ? -1 : oUnit.getOid());
		UnitCategoryMappings unitCategoryMappings = (cached == null || cached.isEmpty()) ? null
				: (UnitCategoryMappings) cached.get(0);

		if (unitCategoryMappings == null || !isPKCacheEnabled())
		{
			unitCategoryMappings = find("m_lUnitId = ?", new Object[] { new Long(oUnit == null ? -1 : oUnit.getOid()) });
		}
		return unitCategoryMappings;
	}

	
	public static List findAllByUnitId(TransactionManager tzm, long lForeignOid) throws SQLException
	{
		// The cached list for the unit id is returned as it is when present and caching is on.
		List unitList = m_lhmFKUnitCache.get(lForeignOid);

		if (unitList == null || !isPKCacheEnabled())
		{
			unitList = findAll(tzm,"m_lUnitId = ?", new Long(lForeignOid));
		}
		return unitList;
	}

	
	public static List findAllByUnitId(long lForeignOid) throws SQLException
	{
		List unitList = m_lhmFKUnitCache.get(lForeignOid);

		if (unitList == null || !isPKCacheEnabled())
		{
			unitList = findAll("m_lUnitId = ?", new Long(lForeignOid));
		}
		return unitList;
	}

	
	public static List findAllByUnit(TransactionManager tzm,Unit oUnit) throws SQLException
	{
		// A null unit returns null before any cache lookup or query.
		if (oUnit == null)
			return null;

		List unitList = m_lhmFKUnitCache.get(oUnit.getOid());

		if (unitList == null || !isPKCacheEnabled())
		{
			unitList = findAll(tzm,"m_lUnitId = ?", new Object[] { new Long(oUnit == null ? -1 : oUnit.getOid()) });
		}
		return unitList;
	}

	
	public static List findAllByUnitFromDB(TransactionManager tzm,Unit oUnit) throws SQLException
	{
		// Always runs the query and ignores the cache; a null unit queries with id -1.
		return findAll(tzm,"m_lUnitId = ?", new Object[] { new Long(oUnit == null ? -1 : oUnit.getOid()) });
	}

	
	public static List findAllByUnit(Unit oUnit) throws SQLException
	{
		// Same as the overload above without an explicit transaction manager.
		if (oUnit == null)
			return null;

		List unitList = m_lhmFKUnitCache.get(oUnit.getOid());

		if (unitList == null || !isPKCacheEnabled())
		{
			unitList = findAll("m_lUnitId = ?", new Object[] { new Long(oUnit == null ? -1 : oUnit.getOid()) });
		}
		return unitList;
	}
}
