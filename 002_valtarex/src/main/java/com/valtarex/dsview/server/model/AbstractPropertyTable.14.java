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
 * Every countBy method here is a static overload that differs only in the declared owner and
 * target types. The types choose the overload and nothing else. The where clause compares only the
 * two id columns, so a User owner with oid 5 and a Unit owner with oid 5 build the same query and
 * give the same count.
 */
@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(
  name="entitytype",
  discriminatorType=DiscriminatorType.STRING,
  length=20
)
@DiscriminatorValue(value="AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean {

    /**
     Counts the property rows with the given owner and target.
     A null owner or target is matched as id -1.
     */
    public static int countByOwnerAndTarget(DSViewServer oOwner, UnitConnection oTarget)
	    throws SQLException {

	// The array values bind to the ? placeholders in order, so the owner id must come before the
	// target id. Swapping them would count rows with the roles reversed. A null argument becomes
	// -1 before binding, so it matches only rows whose stored id is -1. It never means "any owner"
	// or "any target".
	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * This has the same where clause and bound values as the overload below it. The only
     * difference is that tzm is handed on to count, which the overloads without a
     * TransactionManager call without one.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, User oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * This is the form without a TransactionManager, so count is called with only the where clause
     * and the two ids.
     */
    public static int countByOwnerAndTarget(NmmDefinition oOwner, User oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * This passes tzm to count. The target is a Unit, but only its oid is used.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Unit oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(NmmDefinition oOwner, Unit oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * This passes tzm to count. The target is a Domain, but only its oid is used.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Domain oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(NmmDefinition oOwner, Domain oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * This passes tzm to count. Here both the owner and target are compared only by oid, whatever
     * their types.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, DSViewServer oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(NmmDefinition oOwner, DSViewServer oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, Service oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(NmmDefinition oOwner, Service oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * Owner and target have the same type here. The same object passed twice counts rows whose
     * owner and target ids are equal.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, NmmDefinition oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(NmmDefinition oOwner, NmmDefinition oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(TransactionManager tzm, NmmDefinition oOwner, UnitConnection oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(NmmDefinition oOwner, UnitConnection oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * From here the owner is a UnitConnection. Only its oid reaches the query, so the rules are
     * the same as for the overloads above: owner first, target second, and -1 for a null.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, User oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(UnitConnection oOwner, User oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Unit oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(UnitConnection oOwner, Unit oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Domain oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(UnitConnection oOwner, Domain oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, DSViewServer oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(UnitConnection oOwner, DSViewServer oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, Service oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(UnitConnection oOwner, Service oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, NmmDefinition oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(UnitConnection oOwner, NmmDefinition oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * Owner and target have the same type here. The same object passed twice counts rows whose
     * owner and target ids are equal.
     */
    public static int countByOwnerAndTarget(TransactionManager tzm, UnitConnection oOwner, UnitConnection oTarget)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    public static int countByOwnerAndTarget(UnitConnection oOwner, UnitConnection oTarget)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ) });
    }


    /**
     * These overloads add a third condition on m_szGroups, so a row must match owner, target and
     * groups to be counted. A row that matches owner and target under another groups string is not
     * counted here, although countByOwnerAndTarget would count it.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, User oTarget, String szGroups)
	    throws SQLException {

	// szGroups is bound as the third value and compared with =, so it must equal the stored groups
	// string exactly. Unlike the owner and target, it gets no null substitution and is passed to
	// count as given.
	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * This is the form without a TransactionManager. The clause and its three values are the same
     * as in the overload above.
     */
    public static int countByOwnerAndTargetAndGroups(User oOwner, User oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * This passes tzm to count. A null Unit target is bound as -1, while szGroups goes through as
     * given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Unit oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(User oOwner, Unit oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Domain oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(User oOwner, Domain oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, DSViewServer oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(User oOwner, DSViewServer oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * This passes tzm to count. A null Service target is bound as -1, while szGroups goes through
     * as given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, Service oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(User oOwner, Service oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, NmmDefinition oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(User oOwner, NmmDefinition oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, User oOwner, UnitConnection oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(User oOwner, UnitConnection oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * From here the owner is a Unit. As with the User-owner overloads, the owner and target become
     * ids, with -1 for a null, and szGroups is bound unchanged.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, User oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(Unit oOwner, User oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * Owner and target are both Units. The same Unit passed twice counts rows whose owner and
     * target ids are equal and whose groups string matches.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Unit oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(Unit oOwner, Unit oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Domain oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(Unit oOwner, Domain oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, DSViewServer oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(Unit oOwner, DSViewServer oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * This passes tzm to count. A null Service target is bound as -1, while szGroups goes through
     * as given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, Service oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(Unit oOwner, Service oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, NmmDefinition oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    public static int countByOwnerAndTargetAndGroups(Unit oOwner, NmmDefinition oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * This passes tzm to count. A null UnitConnection target is bound as -1, while szGroups goes
     * through as given.
     */
    public static int countByOwnerAndTargetAndGroups(TransactionManager tzm, Unit oOwner, UnitConnection oTarget, String szGroups)
	    throws SQLException {

	return count(tzm, "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }


    /**
     * This is the last overload without a TransactionManager. It has the same three values in the
     * same order as the one above.
     */
    public static int countByOwnerAndTargetAndGroups(Unit oOwner, UnitConnection oTarget, String szGroups)
	    throws SQLException {

	return count("m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?", new Object[] { new Long((oOwner==null) ? -1: oOwner.getOid() ), new Long((oTarget==null) ? -1: oTarget.getOid() ), szGroups });
    }

}
