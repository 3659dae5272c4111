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
 * Maps to AVOCENTDATABASE.propertyTable. Rows of concrete subclasses share this table and are told
 * apart by the string in the entitytype column. ModelBeanJPAListener is registered for the JPA
 * lifecycle callbacks of these entities. Every static method below builds the same fixed WHERE
 * clause and passes it to deleteAll, so the field names in that clause have to match the names
 * deleteAll resolves them against, and a rename of the owner, target or group field must be
 * carried into every overload.
 */
@Entity
@EntityListeners(value={ModelBeanJPAListener.class})
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue(value="AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean {

    // A null owner or target is matched against the id -1.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Unit oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        // Values bind to the three ? placeholders in array order: owner id, target id, group. With
        // a null owner, a target whose oid is 42 and group "g", the bound values are -1, 42, "g",
        // and only rows stored with owner id -1 and target id 42 in group "g" are deleted. An
        // owner whose real oid is -1 hits the same rows as a null owner. If both are null, -1 and
        // -1 are bound.
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        // The count is whatever deleteAll reports for this clause. It is passed back unchanged,
        // with no check added here.
        return nRows;
    }

    // Matches the same rows as the overload above but passes no TransactionManager. Which
    // transaction the delete runs in is left to the two-argument deleteAll.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    Unit oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        // The clause never tests the class of the owner or target. The parameter types only choose
        // the overload. Any row whose owner id, target id and group equal the bound values is
        // deleted, so objects of different classes that share an oid are not told apart here.
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Java picks among these overloads at compile time from the declared argument types. To pass a
    // null owner or target, use a typed variable or a cast so the intended overload is chosen.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Unit oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Unit oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        // The group is compared with = and must match exactly. It is not a pattern, and it is not
        // split into several groups. If the clause reaches the database as written, a null szGroup
        // compares as unknown under SQL and JPQL rules and matches no rows, including rows whose
        // group is null.
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // With a Unit owner, the only accepted targets are Service, NmmDefinition and UnitConnection.
    // Any other pair needs its own overload here.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Unit oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Unit oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Overloads for a Domain owner start here. They accept User, Unit, Domain, DSViewServer,
    // Service, NmmDefinition and UnitConnection targets, each in a form with a TransactionManager
    // and a form without.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, Unit oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, Unit oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Owner and target may be the same Domain. Both placeholders then bind that one oid.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, Domain oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    // Same match as the overload above without a TransactionManager. Both ids still fall back to
    // -1 when null.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, Domain oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, DSViewServer oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, DSViewServer oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, Domain oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    Domain oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Overloads for a DSViewServer owner start here, covering the same seven target types as the
    // Domain owner block.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, Unit oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, Unit oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, Domain oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, Domain oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Owner and target may be the same DSViewServer. Both placeholders then bind its oid.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, DSViewServer oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, DSViewServer oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // The tm argument is handed straight to deleteAll. It is neither checked nor replaced here.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, DSViewServer oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    DSViewServer oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Overloads for an NmmDefinition owner start here, again covering the same seven target types.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, Unit oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, Unit oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, Domain oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, Domain oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, DSViewServer oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, DSViewServer oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, Service oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // Owner and target may be the same NmmDefinition. Both placeholders then bind its oid.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, NmmDefinition oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, NmmDefinition oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    public static int deleteAllByOwnerAndTargetAndGroups(
                    NmmDefinition oOwner, UnitConnection oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }

    // With a UnitConnection owner, User is the only accepted target. Any other target type needs
    // its own overload here.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    TransactionManager tm, UnitConnection oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      tm, 
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                    );
        return nRows;
    }

    // Same match as the overload above without a TransactionManager. A null owner or user binds -1
    // as described for the first overload.
    public static int deleteAllByOwnerAndTargetAndGroups(
                    UnitConnection oOwner, User oTarget, String szGroup) 
                           throws SQLException {
        int nRows = AbstractPropertyTable.deleteAll(
                      "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
                      new Object[] { Long.valueOf((oOwner == null ? -1 : oOwner.getOid())),
                                     Long.valueOf((oTarget == null ? -1 : oTarget.getOid())),
                                     szGroup
                      }
                   );
        return nRows;
    }
}
