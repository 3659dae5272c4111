/*
 * Entity pairing a type id with an nmm id, with two integer owner-type codes. add saves only when
 * a count query finds no row with the same pair. The finders by type return the cached foreign-key
 * list, or run a query when it misses or caching is off.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;

import java.sql.SQLException;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("TypeOwner")
public class TypeOwner extends AbstractTypeOwner
{
    public static final int DSVIEW_OWNER_TYPE = 0;

    public static final int NMM_OWNER_TYPE = 1;

    public void add(TransactionManager tzm) throws SQLException
    {
        // An existing pair makes add return without saving or signalling.
        boolean exist = isExist(tzm, getTypeId(), getNmmId());
        if (!exist)
        {
            super.save(tzm);
        }
    }

    public static boolean isExist(TransactionManager tzm, long typeId, long nmmId)
            throws SQLException
    {
        String whereClause = "m_lTypeId = ? AND m_lNmmId = ?";
        Object[] objs = { new Long(typeId), new Long(nmmId) };
        // The where clause names the entity fields, which are bound by position from objs.
        int count = TypeOwner.count(tzm, whereClause, objs);
        return count > 0;
    }

    public static boolean isExist(long typeId, long nmmId) throws SQLException
    {
        // Uses the class-level tranz manager.
        return isExist(tranz, typeId, nmmId);
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\noid = " + getOid());
        sb.append("\nTypeId = " + getTypeId());
        sb.append("\nnmmId = " + getNmmId());
        return sb.toString();
    }
    
    /**
     * Returns null for a null type. A query runs on a cache miss, and always while caching is off.
     */
    public static List findAllByType(TransactionManager tzm, TypeMapping oType) throws SQLException
    {
        if( oType == null ) return null;
        // The cache is keyed by the type oid, and the cached list itself is returned.
        List list = m_lhmFKTypeCache.get(oType.getOid());
        if ( list == null || !isPKCacheEnabled() )
        	return findAll(tzm,"m_lTypeId = ?", new Object[] { new Long(oType == null ? -1 : oType.getOid()) });
        else
        	return list;
    }

    
    public static List findAllByType(TypeMapping oType) throws SQLException
    {
    	if( oType == null ) return null;
        // Same as above without an explicit transaction manager.
        List list = m_lhmFKTypeCache.get(oType.getOid());
        if ( list == null || !isPKCacheEnabled() )
        	return findAll("m_lTypeId = ?", new Object[] { new Long(oType == null ? -1 : oType.getOid()) });
        else
        	return list;
    }
}
