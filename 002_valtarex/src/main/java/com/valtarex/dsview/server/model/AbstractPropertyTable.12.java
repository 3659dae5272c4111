package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;

import org.hibernate.StaleObjectStateException;

/**
 * Abstract entity over the propertyTable table. Concrete subclasses share the table and are told
 * apart by the entitytype column, a string of at most 20 characters. The static finders and
 * counters below all build a where clause on m_lOwnerId, m_lTargetId or m_szName and hand it to
 * find or count.
 */
@Entity
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue("AbstractPropertyTable")
@EntityListeners( { ModelBeanJPAListener.class })
public abstract class AbstractPropertyTable extends BaseModelBean
{
    // Static field filled by Guice only when static injection is requested for this class. Until
    // then it is null, and count(String, Object) and everything routed through it fail with an
    // SQLException.
    @Inject
    protected static TransactionManager tranz;

    // rows cached by primary key
    private static DSViewLinkedCacheV2<Long, PropertyTable> m_lhmPKCache;

    // oid lists cached by find key
    private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            User oTarget, String szName) throws SQLException
    {
        // A null owner or target is searched as oid -1 rather than rejected, so a null argument
        // never throws here. It matches only rows whose column holds -1. szName is bound as given,
        // null included.
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, User oTarget, String szName)
        throws SQLException
    {
        // The same three-column lookup as the overload above, but without a caller-supplied
        // TransactionManager. The remaining owner and target type pairs repeat this pattern
        // unchanged.
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            Unit oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            Domain oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            NmmDefinition oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, NmmDefinition oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, NmmDefinition oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(NmmDefinition oOwner, UnitConnection oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            User oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, User oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            Unit oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, Unit oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            Domain oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, Domain oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            DSViewServer oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, DSViewServer oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            Service oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, Service oTarget, String szName)
        throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            NmmDefinition oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, NmmDefinition oTarget,
            String szName) throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(TransactionManager tzm, UnitConnection oOwner,
            UnitConnection oTarget, String szName) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lOwnerId , m_lTargetId , m_szName.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @param oTarget
     *        , The sepecific target object
     * @param szName
     *        , The sepecific name
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByOwnerAndTargetAndName(UnitConnection oOwner, UnitConnection oTarget,
            String szName) throws SQLException
    {
        return find
        (
            "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , new Long(( oTarget == null ) ? -1L : oTarget.getOid()) , szName }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, User oTarget) throws SQLException
    {
        // Only the target column is matched, yet the return type is a single PropertyTable even
        // though several rows may share one target. A null target is searched as -1.
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(User oTarget) throws SQLException
    {
        // The same target lookup without an explicit TransactionManager.
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, Unit oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(Unit oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, Domain oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(Domain oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, DSViewServer oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(DSViewServer oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, Service oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(Service oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, NmmDefinition oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(NmmDefinition oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable with specified TransactionManager
     * to match m_lTargetId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(TransactionManager tzm, UnitConnection oTarget) throws SQLException
    {
        return find
        (
            tzm ,
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     *
     * Find an row from PropertyTable
     * to match m_lTargetId.
     *
     * @param oTarget
     *        , The sepecific target object
     *
     * @return PropertyTable, the PropertyTable row to search is found, or null
     *         is returned
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static PropertyTable findByTarget(UnitConnection oTarget) throws SQLException
    {
        return find
        (
            "m_lTargetId = ?" ,
            new Object[] { new Long(( oTarget == null ) ? -1L : oTarget.getOid()) }
        );
    }

    /**
     * Get a total number of PropertyTable objects.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @exception SQLException
     *            if there exists any error
     */
    public static int count(TransactionManager tzm) throws SQLException
    {
        // Passing null for both clause and values counts every row through the given
        // TransactionManager.
        return count(tzm, null, null);
    }

    /**
     *
     * Get a total number of PropertyTable objects.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int count() throws SQLException
    {
        // The casts select count(String, Object), which counts every row using the injected tranz.
        return count((String) null, (Object) null);
    }

    /**
     * Get a total number of PropertyTable objects.
     *
     * @param szWhere
     *        in the format of a 'WHERE' clause without including
     *        the 'WHERE' string
     *
     * @param oVars
     *        a variable array or a single variable which
     *        will replace the question marks ('?') in the 'szWhere'
     *        parameter.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int count(String szWhere, Object oVars) throws SQLException
    {
        // Uses the static injected TransactionManager. This overload only works after injection
        // has run.
        return count(tranz, szWhere, oVars);
    }


    /**
     * Get a total number of PropertyTable objects.
     *
     * @param szWhere
     *        in the format of a 'WHERE' clause without including
     *        the 'WHERE' string
     *
     * @param oVars
     *        a variable array or a single variable which
     *        will replace the question marks ('?') in the 'szWhere'
     *        parameter.
     *
     * @return int, a total number of PropertyTable data.
     *
     * @throws java.sql.SQLException if there exists any error
     */
    @SuppressWarnings("rawtypes")
    public static int count(TransactionManager tzm, String szWhere, Object oVars)
            throws SQLException
    {
        Query q = null;
        List result = null;
        List<Long> l = null;
        List<PropertyTable> lresult = null;
        int cnt = 0;

        //Used to local Cache.
        FindKey fk = new FindKey(szWhere, oVars,null,FindKey.FindKeyType.Multiple);
        // The cache path is tried only once dbEvent is Initialized, the primary-key cache is
        // enabled, and that cache holds at least one row. Because the dbEvent test comes first and
        // && stops early, neither cache is touched before initialization. An empty cache goes
        // straight to the database.
        if (dbEvent==DBEventType.Initialized && !m_lhmPKCache.isDisabled() && m_lhmPKCache.getSize() > 0)
        {
            // Looks up the stored key equal to fk. The stored key's dirty flag tells whether its
            // cached oid list is still current; the freshly built fk carries no such history.
            FindKey ofk = m_lhmFindCache.getOriginalKey(fk);
            // A clean stored key whose list is null or empty does not reach the else-if below. In
            // that case the cache query is skipped and the count falls through to the database, so
            // a cached empty list is never returned as 0. A dirty or missing key goes on to the
            // cache scan instead.
            if(ofk!=null && !ofk.isMultiFindKeyDirty()){
                    l =  (List<Long>)m_lhmFindCache.get(ofk);
                if (l!=null && !l.isEmpty()){
                    Trace.logFine("PropertyTable:count from FindKey", " ----Cache Record Size: { "+l.size()+" }");
                    // The count is the size of the cached oid list, for example 3 for [11, 12,
                    // 15]. The rows themselves are not read again.
                    return l.size();
                }
            }
            //only query the cache itself while it is not too large
            else if( m_lhmPKCache.getSize()<6000)
            {
                try
                {
                    // Evaluates the same where clause and values against the cached rows. A null
                    // or empty result is not taken as zero; it falls through to the database
                    // query.
                    lresult = m_lhmPKCache.query(szWhere, oVars);
                    if (lresult != null && !lresult.isEmpty())
                    {
                        // Register FindKey:Long to cache
                        l = new ArrayList<Long>(100);
                        for ( PropertyTable bean : lresult )
                        {
                            l.add(bean.getOid());
                        }
                        // Stored under the new fk, so a later count with an equal clause and
                        // values finds it through getOriginalKey and answers from the oid list.
                        m_lhmFindCache.put(fk, l);
                        Trace.logFine("PropertyTable:count from Cache", " ----Cache Record Size: { "+lresult.size()+" }");
                        return lresult.size();
                    }
                } catch (Exception e)
                {
                    Trace.logError("PropertyTable.:count from cache", e.getMessage(), e);
                }
            }

        }

        // The database path does not record its result in the find cache. Only a count answered by
        // the cache scan registers a FindKey.
        try
        {
            // A null tzm, including a default tranz that was never injected, throws here. The
            // catch below then turns that exception into an SQLException.
            EntityManager em = tzm.getEntityManager();

            // A null, empty or blank clause counts every row of the table.
            if (szWhere != null && szWhere.trim().length() != 0)
            {
                // The converted clause is at key 0 and its bind values at key 1. A null map leaves
                // the caller's clause and values as they were.
                Map tp =  convert( szWhere, oVars);
                if(tp != null){
                    szWhere = tp.get(0) + "";
                    oVars = tp.get(1);
                }
                // The clause text is pasted into the query as is. Only the values passed through
                // oVars are bound as parameters, so values belong behind '?' placeholders, not in
                // szWhere.
                q = em.createQuery("SELECT COUNT(*) FROM PropertyTable WHERE " + szWhere);
            }
            else
            {
                q = em.createQuery("SELECT COUNT(*) FROM PropertyTable");
            }

            // Binding runs after either branch, so oVars reaches the query even when no clause was
            // given.
            bindVars(q, oVars);

            // Marks the query read-only to Hibernate, so nothing it returns is dirty-checked or
            // flushed with the transaction.
            q.setHint("org.hibernate.readonly", true);
            result = q.getResultList();

            // A null or empty result list leaves the count at 0.
            if (result != null && !result.isEmpty())
            {
                // Going through toString accepts whatever numeric type COUNT yields, for example
                // 42L becomes "42" and then 42. A count above Integer.MAX_VALUE makes parseInt
                // throw, and the catch wraps that in an SQLException.
                cnt = Integer.parseInt(result.get(0).toString());
            }

            return cnt;
        } catch (Exception e)
        {
            // For these two exception types the transaction is marked rollback-only before the
            // exception leaves, but only while getRefNO() is above zero.
            if ((e instanceof SQLException) || (e instanceof StaleObjectStateException))
            {
                if (tzm.getRefNO() > 0)
                {
                    tzm.setRollbackOnly();
                }
                throw (SQLException) e;
            }
            // Every other failure is wrapped with its message, and the original is kept as the
            // cause.
            throw new SQLException("Error count( TransactionManager , String , Object ): " + e.getMessage(),
                    e);
        }

    }

    /**
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lOwnerId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @exception SQLException if there exists any error
     */
    public static int countByOwnerId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        // A single Long is passed rather than an array; per the count contract, oVars may be
        // either.
        return count(tzm,"m_lOwnerId = ?", new Long(lForeignOid));
    }

    /**
     *
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lOwnerId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwnerId(long lForeignOid) throws SQLException
    {
        return count("m_lOwnerId = ?", new Long(lForeignOid));
    }

    /**
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lTargetId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @exception SQLException if there exists any error
     */
    public static int countByTargetId(TransactionManager tzm, long lForeignOid)
            throws SQLException
    {
        return count(tzm,"m_lTargetId = ?", new Long(lForeignOid));
    }

    /**
     *
     * Get a total number of associated PropertyTable objects
     * with a specified 'm_lTargetId'.
     *
     * @return int, a total number of the related PropertyTable objects.
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByTargetId(long lForeignOid) throws SQLException
    {
        return count("m_lTargetId = ?", new Long(lForeignOid));
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, User oOwner) throws SQLException
    {
        // A null owner is counted as oid -1 rather than rejected.
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(User oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, Unit oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(Unit oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, Domain oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(Domain oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, DSViewServer oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(DSViewServer oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, NmmDefinition oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(NmmDefinition oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(TransactionManager tzm, UnitConnection oOwner) throws SQLException
    {
        return count
        (
            tzm ,
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable
     * to match m_lOwnerId.
     *
     * @param oOwner
     *        , The sepecific owner object
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwner(UnitConnection oOwner) throws SQLException
    {
        return count
        (
            "m_lOwnerId = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) }
        );
    }

    /**
     *
     * Count an row from PropertyTable with specified TransactionManager
     * to match m_lOwnerId , m_szName.
     *
     * @param tzm
     *        , TransactionManager
     * @param oOwner
     *        , The sepecific owner object
     * @param szName
     *        , The sepecific name
     * @return numer of PropertyTable rows
     *
     * @throws java.sql.SQLException
     *         if there exists any error
     */
    public static int countByOwnerAndName(TransactionManager tzm, User oOwner, String szName) throws SQLException
    {
        // A null owner becomes -1, while szName is bound exactly as given, null included.
        return count
        (
            tzm ,
            "m_lOwnerId = ? AND m_szName = ?" ,
            new Object[] { new Long(( oOwner == null ) ? -1L : oOwner.getOid()) , szName }
        );
    }

}
