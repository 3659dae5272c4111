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
 * Lookup helpers that find property tables by owner, target, and either groups
 * or name, each delegating to the shared find methods. A missing owner or
 * target is looked up with the id -1.
 */
@Entity
@DiscriminatorValue("AbstractPropertyTable")
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name = "entitytype",
   discriminatorType = DiscriminatorType.STRING,
   length            = 20)
public abstract class AbstractPropertyTable extends BaseModelBean
{
   /**
    * Domain owner, DSViewServer target, with no transaction manager. Only the oids reach the
    * condition, so the static types of owner and target choose the overload but are not matched. A
    * Domain and a DSViewServer with the same oid select the same rows. A bare null literal for
    * owner or target is ambiguous across these overloads and must be cast to one of the types.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      Domain        oOwner,
      DSViewServer oTarget,
      String        szGroups)
   throws SQLException
   {
      // The array order must follow the placeholders: owner id, then target id, then the groups
      // string. Swapping the first two matches rows where the roles are reversed. Example: an
      // owner with oid 42, a null target and "g" bind as 42, -1 and "g".
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * Domain owner, Service target, through the supplied transaction manager. The manager is handed
    * to find unchanged and is not checked here.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      Domain        oOwner,
      Service         oTarget,
      String        szGroups)
   throws SQLException
   {
      // A null owner or target becomes -1 and is never dereferenced. szGroups is bound exactly as
      // given, with no substitution for null.
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * Domain owner, Service target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      Domain        oOwner,
      Service         oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * Domain owner, NmmDefinition target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      Domain        oOwner,
      NmmDefinition              oTarget,
      String        szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * Domain owner, NmmDefinition target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      Domain        oOwner,
      NmmDefinition              oTarget,
      String        szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * Domain owner, UnitConnection target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      Domain        oOwner,
      UnitConnection         oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * Domain owner, UnitConnection target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      Domain        oOwner,
      UnitConnection         oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, User target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      DSViewServer oOwner,
      User      oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, User target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      DSViewServer oOwner,
      User      oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, Unit target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      DSViewServer oOwner,
      Unit        oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, Unit target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      DSViewServer oOwner,
      Unit        oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, Domain target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      DSViewServer oOwner,
      Domain      oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, Domain target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      DSViewServer oOwner,
      Domain      oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner and target, through the supplied transaction manager. Both arguments have
    * the same type, so only their order decides which is owner and which is target.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      DSViewServer oOwner,
      DSViewServer oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner and target, with no transaction manager. Argument order alone separates
    * owner from target.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      DSViewServer oOwner,
      DSViewServer oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, Service target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      DSViewServer oOwner,
      Service        oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, Service target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      DSViewServer oOwner,
      Service        oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, NmmDefinition target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      DSViewServer oOwner,
      NmmDefinition              oTarget,
      String        szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, NmmDefinition target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      DSViewServer oOwner,
      NmmDefinition              oTarget,
      String        szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, UnitConnection target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      DSViewServer oOwner,
      UnitConnection         oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * DSViewServer owner, UnitConnection target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      DSViewServer oOwner,
      UnitConnection         oTarget,
      String        szGroups)
   throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, User target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      NmmDefinition  oOwner,
      User      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, User target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      NmmDefinition  oOwner,
      User      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, Unit target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      NmmDefinition  oOwner,
      Unit        oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, Unit target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      NmmDefinition  oOwner,
      Unit        oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, Domain target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      NmmDefinition  oOwner,
      Domain      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, Domain target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      NmmDefinition  oOwner,
      Domain      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, DSViewServer target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      NmmDefinition  oOwner,
      DSViewServer oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, DSViewServer target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      NmmDefinition  oOwner,
      DSViewServer oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, Service target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      NmmDefinition  oOwner,
      Service         oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, Service target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      NmmDefinition  oOwner,
      Service         oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner and target, through the supplied transaction manager. Argument order
    * alone separates owner from target.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      NmmDefinition  oOwner,
      NmmDefinition               oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner and target, with no transaction manager. Argument order alone separates
    * owner from target.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      NmmDefinition  oOwner,
      NmmDefinition               oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, UnitConnection target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      NmmDefinition  oOwner,
      UnitConnection          oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * NmmDefinition owner, UnitConnection target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      NmmDefinition  oOwner,
      UnitConnection          oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, User target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      UnitConnection          oOwner,
      User      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, User target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      UnitConnection          oOwner,
      User      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, Unit target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      UnitConnection          oOwner,
      Unit        oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, Unit target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      UnitConnection          oOwner,
      Unit        oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, Domain target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      UnitConnection          oOwner,
      Domain      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, Domain target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      UnitConnection          oOwner,
      Domain      oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, DSViewServer target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      UnitConnection          oOwner,
      DSViewServer oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, DSViewServer target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      UnitConnection          oOwner,
      DSViewServer oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, Service target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      UnitConnection          oOwner,
      Service         oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, Service target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      UnitConnection          oOwner,
      Service         oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, NmmDefinition target, through the supplied transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      UnitConnection          oOwner,
      NmmDefinition               oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner, NmmDefinition target, with no transaction manager.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      UnitConnection          oOwner,
      NmmDefinition               oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner and target, through the supplied transaction manager. Argument order
    * alone separates owner from target.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      TransactionManager zm,
      UnitConnection          oOwner,
      UnitConnection           oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * UnitConnection owner and target, with no transaction manager. Argument order alone separates
    * owner from target.
    */
   public static PropertyTable findByOwnerAndTargetAndGroups(
      UnitConnection          oOwner,
      UnitConnection           oTarget,
      String            szGroups)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szGroups = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szGroups
         });
   }

   /**
    * User owner, User target, matched by name, through the supplied transaction manager. Both
    * arguments have the same type, so only their order decides which is owner and which is target.
    * A null user on either side is looked up as -1.
    */
   public static PropertyTable findByOwnerAndTargetAndName(
      TransactionManager zm,
      User                  oOwner,
      User                   oTarget,
      String                            szName)
      throws SQLException
   {
      // The binding is the same as in the groups lookups, except that the third value is compared
      // with m_szName, not m_szGroups.
      return AbstractPropertyTable.find(zm,
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szName
         });
   }

   /**
    * User owner, User target, matched by name, with no transaction manager. This is the same
    * lookup as the overload above.
    */
   public static PropertyTable findByOwnerAndTargetAndName(
      User                  oOwner,
      User                   oTarget,
      String                            szName)
      throws SQLException
   {
      return AbstractPropertyTable.find(
         "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
         new Object[]
         {
            new Long((oOwner == null) ? -1 : oOwner.getOid()),
            new Long((oTarget == null) ? -1 : oTarget.getOid()),
            szName
         });
   }
}
