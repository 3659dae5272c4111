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
 * Entity for a single table. Its "entitytype" column holds each subclass's discriminator value, up
 * to 20 characters, and this abstract root's own value is "AbstractPropertyTable". JPA lifecycle
 * callbacks for these entities go to ModelBeanJPAListener. The where clauses of the static count
 * helpers below test only the owner id, the target id and one string column.
 */
@Entity
@EntityListeners( ModelBeanJPAListener.class )
@Table( name="AVOCENTDATABASE.propertyTable" )
@DiscriminatorColumn( name="entitytype",
    discriminatorType=DiscriminatorType.STRING,
    length=20
    )
@DiscriminatorValue( value="AbstractPropertyTable" )
public abstract class AbstractPropertyTable extends BaseModelBean
{



    
    /**
     * Counts rows by owner, target and groups string inside the given TransactionManager. Any
     * SQLException from count is passed on to the caller.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, 
                                                           UnitConnection oOwner, 
                                                           NmmDefinition oTarget, 
                                                           String szGroups) throws java.sql.SQLException
    {
        // The array order must match the placeholders: owner id, then target id, then groups. A
        // null owner or target is sent as -1 rather than null, so it only matches rows that store
        // -1 there. A null szGroups is bound unchanged. Example: an owner with oid 42 and a null
        // target bind {42, -1, szGroups}.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});        
    }
    
    
    
    
    
    /**
     * Same filter as the overload above, but with no TransactionManager argument. The transaction
     * used is left to the two-argument count.
     */
    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, 
                                                           NmmDefinition oTarget, 
                                                           String szGroups) throws java.sql.SQLException
    {
        // Same binding rules as above: a null owner or target becomes -1, and szGroups goes
        // through as given.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});        
    }
    
    
    
    
    
    /**
     * The clause names no target type. This overload differs from the NmmDefinition one only in
     * the parameter type that supplies getOid().
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, 
                                                           UnitConnection oOwner, 
                                                           UnitConnection oTarget, 
                                                           String szGroups) throws java.sql.SQLException
    {
        // The placeholder order is owner, target, groups. Nulls become -1 for the two ids only.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});        
    }
    
    
    
    
    
    /**
     * UnitConnection-to-UnitConnection groups count without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndGroups(UnitConnection oOwner, 
                                                           UnitConnection oTarget, 
                                                           String szGroups) throws java.sql.SQLException
    {
        // Same -1 substitution for a null owner or target. The groups string is bound as is.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szGroups});        
    }
    
    
	    
	    
    
    /**
     * Counts name-keyed rows between two Users inside the given TransactionManager. Owner and
     * target may be the same User; each id is read separately.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         User oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // The clause filters on m_szName, not m_szGroups. Values bind in placeholder order: owner
        // id, target id, name. Example: a null owner and a target with oid 7 bind {-1, 7, szName}.
        // A null szName is not replaced the way the ids are.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Same User-to-User name count, leaving the transaction to the two-argument count.
     */
    public static int countByOwnerAndTargetAndName(User oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // A null owner or target is sent as -1, so it matches only rows holding -1 in that id
        // column.
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner, Unit target. The query text matches the other name overloads, so only the types
     * of the arguments differ.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         User oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // Binding order owner, target, name; a null id becomes -1.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         User oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // The target id comes from the Domain's getOid(), or -1 when it is null.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         User oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner, Service target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         User oOwner, 
                                                         Service oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // Only the oid of the Service reaches the query. Nothing in the clause records that the
        // target was a Service.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner and Service target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner, 
                                                         Service oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner, NmmDefinition target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         User oOwner, 
                                                         NmmDefinition oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner and NmmDefinition target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner, 
                                                         NmmDefinition oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner, UnitConnection target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         User oOwner, 
                                                         UnitConnection oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * User owner and UnitConnection target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(User oOwner, 
                                                         UnitConnection oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner, User target, inside the given TransactionManager. The owner id now comes from a
     * Unit, but the column tested is the same m_lOwnerId.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Unit oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner and User target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner, Unit target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Unit oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // When both arguments are null, this binds {-1, -1, szName}.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Unit oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Unit oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner, Service target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Unit oOwner, 
                                                         Service oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner and Service target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, 
                                                         Service oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner, NmmDefinition target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Unit oOwner, 
                                                         NmmDefinition oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner and NmmDefinition target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, 
                                                         NmmDefinition oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner, UnitConnection target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Unit oOwner, 
                                                         UnitConnection oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Unit owner and UnitConnection target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Unit oOwner, 
                                                         UnitConnection oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner, User target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Domain oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner and User target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner, Unit target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Domain oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Domain oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // Owner and target are looked up independently, so passing the same Domain twice binds its
        // oid in both positions.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Domain oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner, Service target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Domain oOwner, 
                                                         Service oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner and Service target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, 
                                                         Service oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner, NmmDefinition target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Domain oOwner, 
                                                         NmmDefinition oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner and NmmDefinition target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, 
                                                         NmmDefinition oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner, UnitConnection target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         Domain oOwner, 
                                                         UnitConnection oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * Domain owner and UnitConnection target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(Domain oOwner, 
                                                         UnitConnection oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner, User target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         DSViewServer oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner and User target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner, 
                                                         User oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner, Unit target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         DSViewServer oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner and Unit target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner, 
                                                         Unit oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner, Domain target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         DSViewServer oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner and Domain target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner, 
                                                         Domain oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner, DSViewServer target, inside the given TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         DSViewServer oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner and DSViewServer target, without a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(DSViewServer oOwner, 
                                                         DSViewServer oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
    
    
    
    /**
     * DSViewServer owner, Service target. This pair is offered only with a TransactionManager.
     */
    public static int countByOwnerAndTargetAndName(TransactionManager tzm, 
                                                         DSViewServer oOwner, 
                                                         Service oTarget, 
                                                         String szName) throws java.sql.SQLException
    {
        // Same binding rules: owner id, target id and name in that order, with -1 standing in for
        // a null owner or target.
        return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[]{(oOwner == null ? new Long(-1) : new Long(oOwner.getOid())),(oTarget == null ? new Long(-1) : new Long(oTarget.getOid())),szName});        
    }
    
    
	
	
	
	
}
