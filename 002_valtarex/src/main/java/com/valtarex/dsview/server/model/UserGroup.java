/*
 * Persistent user group entity that links a group to a role and seeds access rights from that
 * role. Built-in groups store a resource key as their name, so getName, getDisplayName and
 * getDisplayRole translate it through the DSView resource bundle, while user-defined groups return
 * the stored text. An external group (auth server id other than -1) has no stored role, so getRole
 * infers one by comparing its rights from the domain's authorizer with those of each built-in
 * group in the same domain. The setRoleBasedAccessRights methods use that inferred role to write a
 * fixed flag set for the group on the domain's unassigned unit group.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Stored with discriminator UserGroup; implementing AuthorizationGroup lets an instance be passed
 * straight into the AuthorizationGroup arrays given to AuthorizerInterface.getRights and to
 * setRights.
 */
@Entity
@DiscriminatorValue("UserGroup")
public class UserGroup extends AbstractUserGroup implements AuthorizationGroup
{
    // Built-in group names double as resource keys for their display names and roles.
    public static final String BUILTIN_USER = "usergroups.built-in.users";
    public static final String BUILTIN_AUDITOR = "usergroups.built-in.auditor";
    public static final String BUILTIN_APPLIANCE_ADMIN =
            "usergroups.built-in.appliance.admin";
    public static final String BUILTIN_USER_ADMIN =
            "usergroups.built-in.user.admin";
    public static final String BUILTIN_DSVIEW_ADMIN =
            "usergroups.built-in.dsview.admin";

    public static final String VIRTUAL_BUILTIN_USERGROUP =
            "usergroups.virtual.built-in";

    /**
     * Compared against getType(); only USER_GROUP_TYPE_BUILT_IN changes behaviour here, turning
     * the stored name into both a resource key and the role.
     */
    public static final int USER_GROUP_TYPE_BUILT_IN = 1;
    public static final int USER_GROUP_TYPE_USER_DEFINED = 2;

    public final static int ROLE_NONE = 6;
    public final static int ROLE_USER = 5;
    public final static int ROLE_AUDITOR = 4;
    public final static int ROLE_USER_ADMIN = 2;
    public final static int ROLE_APPLIANCE_ADMIN = 3;
    public final static int ROLE_DSVIEW_ADMIN = 1;

    public static final String ACCESS_RIGHTS_DSVIEW_ADMINISTRATORS =
            "DSView Administrators";

    /**
     * Sentinel stored name for the catch-all group; getName swaps it for the localized
     * EVERYONE_DISPLAY_NAME text, and getDisplayRole reuses EVERYONE_DISPLAY_NAME as its key
     * prefix when no role is found.
     */
    public final static String EVERYONE = "";
    public final static String EVERYONE_DISPLAY_NAME = "usergroups.name.everyone";

    /**
     * Gets name.
     *
     * @return the name
     */
    @Override
    public String getName()
    {
        // The stored name is trimmed before the EVERYONE check so padded names still get the
        // localized everyone label; this check runs before the built-in check.
        String szName = super.getName();
        if (szName.trim().equals(EVERYONE))
        {
            return DSViewI18n.getResourceBundle().getString(EVERYONE_DISPLAY_NAME);
        }

        if (getType() == USER_GROUP_TYPE_BUILT_IN)
        {
            // Built-in names are bundle keys, e.g. a group stored as BUILTIN_AUDITOR shows the
            // entry under usergroups.built-in.auditor; a missing key makes
            // ResourceBundle.getString throw MissingResourceException.
            return DSViewI18n.getResourceBundle().getString(super.getName());
        }

        return super.getName();
    }

    /**
     * Gets assigned name.
     *
     * @return the assigned name
     */
    public String getAssignedName()
    {
        // Returns the raw stored value with no translation, so built-in groups yield their
        // resource key and the everyone group its sentinel.
        return super.getName();
    }

    /**
     * Gets display type.
     *
     * @return the display type
     */
    public String getDisplayType()
    {
        // The key is built from the numeric type, e.g. type 2 looks up usergroups.type.2.
        return DSViewI18n.getResourceBundle().getString("usergroups.type." + getType());
    }

    /**
     * Is everyone boolean.
     *
     * @return the boolean
     */
    public boolean isEveryone()
    {
        // Exact comparison on the stored name, without the trim that getName applies.
        return super.getName().equals(EVERYONE);
    }

    /**
     * Gets role.
     *
     * @return the role
     * @throws java.sql.SQLException the sql exception
     */
    public String getRole() throws SQLException
    {
        // A built-in group's stored name is its role key, so no authorizer call or query is
        // needed.
        if (getType() == USER_GROUP_TYPE_BUILT_IN)
        {
            return super.getName();
        }
        else
        {
            // Check if this external group has the same permissions as a built-in group
            if (getAuthServerId() != -1)
            {
                // This group's rights in its own domain are the reference value each built-in
                // group is compared against.
                Domain domain = getDomain();

                AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
                Rights rights = ai.getRights(new AuthorizationGroup[] { this }, domain);

                // Loads every built-in group in the same domain; the first one in list order whose
                // rights equal this group's supplies the role.
                List groupList = findAll(
                        "m_lDomainId = ? AND m_nType = ?",
                        new Object[]
                        {
                            domain, new Integer(USER_GROUP_TYPE_BUILT_IN)
                        });

                Iterator iter = groupList.iterator();

                while (iter.hasNext())
                {
                    UserGroup ug = (UserGroup) iter.next();
                    Rights rightsUG = ai.getRights(new AuthorizationGroup[] { ug }, domain);

                    if (rightsUG.equals(rights))
                    {
                        // ug is built-in, so this returns its stored name straight away.
                        return ug.getRole();
                    }
                }
            }
        }

        // Reached for internal groups (auth server id -1) and for external groups whose rights
        // match no built-in group.
        return "";
    }

    /**
     * Gets role.
     *
     * @param tzm the tm
     * @return the role
     * @throws java.sql.SQLException the sql exception
     */
    public String getRole(TransactionManager tzm) throws SQLException
    {
        // Same inference as getRole(), but the built-in group query runs through the given
        // transaction manager.
        if (getType() == USER_GROUP_TYPE_BUILT_IN)
        {
            return super.getName();
        }
        else
        {
            // Check if this external group has the same permissions as a built-in group
            if (getAuthServerId() != -1)
            {
                Domain domain = getDomain();

                AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
                Rights rights = ai.getRights(new AuthorizationGroup[] { this }, domain);

                List groupList = findAll(tzm,
                        "m_lDomainId = ? AND m_nType = ?",
                        new Object[]
                        {
                            domain, new Integer(USER_GROUP_TYPE_BUILT_IN)
                        });

                Iterator iter = groupList.iterator();

                while (iter.hasNext())
                {
                    UserGroup ug = (UserGroup) iter.next();
                    Rights rightsUG = ai.getRights(new AuthorizationGroup[] { ug }, domain);

                    if (rightsUG.equals(rights))
                    {
                        return ug.getRole();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Gets display role.
     *
     * @return the display role
     * @throws java.sql.SQLException the sql exception
     */
    public String getDisplayRole() throws SQLException
    {
        if (getAuthServerId() == -1)
        {
            // Internal groups have no role to display
            return null;
        }

        // An empty role falls back to the everyone key, so the lookup becomes
        // usergroups.name.everyone.role; a role of BUILTIN_AUDITOR becomes
        // usergroups.built-in.auditor.role.
        String szRole = getRole();
        if (szRole.equals(""))
        {
            szRole = EVERYONE_DISPLAY_NAME;
        }

        return DSViewI18n.getResourceBundle().getString(szRole + ".role");
    }

    /**
     * Gets display role.
     *
     * @param tzm the tm
     * @return the display role
     * @throws java.sql.SQLException the sql exception
     */
    public String getDisplayRole(TransactionManager tzm) throws SQLException
    {
        if (getAuthServerId() == -1)
        {
            // Internal groups have no role to display
            return null;
        }

        // Matches getDisplayRole() except that role inference queries through tzm.
        String szRole = getRole(tzm);
        if (szRole.equals(""))
        {
            szRole = EVERYONE_DISPLAY_NAME;
        }

        return DSViewI18n.getResourceBundle().getString(szRole + ".role");
    }

    /**
     * Gets display name.
     *
     * @return the display name
     * @throws java.sql.SQLException the sql exception
     */
    public String getDisplayName() throws SQLException
    {
        // Internal groups format one argument, the localized group name; external groups also pass
        // their auth server's name, so the external pattern can refer to {0} and {1}, formatted in
        // the DSView locale.
        if (getAuthServerId() == -1)
        {
            MessageFormat mf = new MessageFormat(
                    DSViewI18n.getResourceBundle().getString(
                    "usergroups.displayName.format.internal"),
                    DSViewI18n.getLocale());
            return mf.format(new Object[]
                    {
                        getName()
                    });

        }
        else
        {
            MessageFormat mf = new MessageFormat(
                    DSViewI18n.getResourceBundle().getString(
                    "usergroups.displayName.format.external"),
                    DSViewI18n.getLocale());
            return mf.format(new Object[]
                    {
                        getName(),
                        getAuthServer().getName()
                    });

        }
    }

    /**
     * Gets display name.
     *
     * @param tzm the transaction manager
     * @return the display name
     * @throws java.sql.SQLException the sql exception
     */
    public String getDisplayName(TransactionManager tzm) throws SQLException
    {
        // Produces the same text as getDisplayName(), choosing the internal or external pattern by
        // auth server id.
        if (getAuthServerId() == -1)
        {
            MessageFormat mf = new MessageFormat(
                    DSViewI18n.getResourceBundle().getString(
                    "usergroups.displayName.format.internal"),
                    DSViewI18n.getLocale());
            return mf.format(new Object[]
                    {
                        getName()
                    });

        }
        else
        {
            MessageFormat mf = new MessageFormat(
                    DSViewI18n.getResourceBundle().getString(
                    "usergroups.displayName.format.external"),
                    DSViewI18n.getLocale());
            return mf.format(new Object[]
                    {
                        getName(),
                        getAuthServer().getName()
                    });

        }
    }

    /**
     * Set role based rights.
     * @throws java.sql.SQLException
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed
     */
    public void setRoleBasedAccessRights() throws SQLException,
            ExceptionRequestFailed
    {
        try
        {
            // Delegates with the transaction field inherited from the base model and rethrows
            // whatever it raises unchanged.
            setRoleBasedAccessRights(transaction);
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    /**
     * Sets role based access rights v 2.
     *
     * @param tzm        the transaction manager
     * @param domain   the domain
     * @param groupUnassigned the unassigned unit group
     * @param authorizer the authorizer
     * @throws java.sql.SQLException the sql exception
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed the exception
     */
    public void setRoleBasedAccessRightsV2(
            TransactionManager tzm,
            Domain domain,
            UnitGroup groupUnassigned,
            AuthorizerInterface authorizer)
            throws SQLException, ExceptionRequestFailed
    {
        // Only the three admin roles write rights; any other role, including an empty one, leaves
        // the group's rights untouched.
        String szRole = getRole(tzm);
        if (szRole.equals(UserGroup.BUILTIN_DSVIEW_ADMIN))
        {
            // Flags 0 through 12 are all set for this role.
            Rights rights = new Rights();
            rights.setAllowFlag(0, true);
            rights.setAllowFlag(5, true);
            rights.setAllowFlag(6, true);
            rights.setAllowFlag(3, true);
            rights.setAllowFlag(7, true);
            rights.setAllowFlag(8, true);
            rights.setAllowFlag(1, true);
            rights.setAllowFlag(2, true);
            rights.setAllowFlag(4, true);
            rights.setAllowFlag(9, true);
            rights.setAllowFlag(10, true);
            rights.setAllowFlag(11, true);
            rights.setAllowFlag(12, true);

            // Rights are attached to the unassigned unit group supplied by the caller; the domain
            // and authorizer are also caller-supplied, so this method does no lookups of its own.
            authorizer.setRights(this, groupUnassigned, rights);
        }
        else if (szRole.equals(UserGroup.BUILTIN_USER_ADMIN))
        {
            // Same as the DSView admin set but without flags 2 and 3.
            Rights rights = new Rights();
            rights.setAllowFlag(0, true);
            rights.setAllowFlag(5, true);
            rights.setAllowFlag(6, true);
            rights.setAllowFlag(7, true);
            rights.setAllowFlag(8, true);
            rights.setAllowFlag(1, true);
            rights.setAllowFlag(4, true);
            rights.setAllowFlag(9, true);
            rights.setAllowFlag(10, true);
            rights.setAllowFlag(11, true);
            rights.setAllowFlag(12, true);

            authorizer.setRights(this, groupUnassigned, rights);
        }
        else if (szRole.equals(UserGroup.BUILTIN_APPLIANCE_ADMIN))
        {
            // Sets the same flags, 0 through 12, as the DSView admin branch.
            Rights rights = new Rights();
            rights.setAllowFlag(0, true);
            rights.setAllowFlag(5, true);
            rights.setAllowFlag(6, true);
            rights.setAllowFlag(3, true);
            rights.setAllowFlag(7, true);
            rights.setAllowFlag(8, true);
            rights.setAllowFlag(1, true);
            rights.setAllowFlag(2, true);
            rights.setAllowFlag(4, true);
            rights.setAllowFlag(9, true);
            rights.setAllowFlag(10, true);
            rights.setAllowFlag(11, true);
            rights.setAllowFlag(12, true);

            authorizer.setRights(this, groupUnassigned, rights);
        }
    }

    /**
     * Sets role based access rights.
     *
     * @param tzm the transaction manager
     * @throws java.sql.SQLException the sql exception
     * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed the exception
     */
    public void setRoleBasedAccessRights(TransactionManager tzm)
            throws SQLException, ExceptionRequestFailed
    {
        // The domain, its authorizer and its unassigned unit group are fetched inside each admin
        // branch, so groups with any other role cause no extra lookups.
        String szRole = getRole(tzm);
        if (szRole.equals(UserGroup.BUILTIN_DSVIEW_ADMIN))
        {
            Domain domain = getDomain(tzm);
            AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(domain.getOid());

            UnitGroup groupUnassigned = UnitGroup.getUnassigned(tzm, domain);

            Rights rights = new Rights();
            rights.setAllowFlag(0, true);
            rights.setAllowFlag(5, true);
            rights.setAllowFlag(6, true);
            rights.setAllowFlag(3, true);
            rights.setAllowFlag(7, true);
            rights.setAllowFlag(8, true);
            rights.setAllowFlag(1, true);
            rights.setAllowFlag(2, true);
            rights.setAllowFlag(4, true);
            rights.setAllowFlag(9, true);
            rights.setAllowFlag(10, true);
            rights.setAllowFlag(11, true);
            rights.setAllowFlag(12, true);

            // Writes the full flag set onto the domain's unassigned unit group through the
            // authorizer for that domain's oid.
            authorizer.setRights(this, groupUnassigned, rights);
        }
        else if (szRole.equals(UserGroup.BUILTIN_USER_ADMIN))
        {
            Domain domain = getDomain(tzm);
            AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(domain.getOid());

            UnitGroup groupUnassigned = UnitGroup.getUnassigned(tzm, domain);

            // Omits flags 2 and 3, unlike the DSView and appliance admin sets.
            Rights rights = new Rights();
            rights.setAllowFlag(0, true);
            rights.setAllowFlag(5, true);
            rights.setAllowFlag(6, true);
            rights.setAllowFlag(7, true);
            rights.setAllowFlag(8, true);
            rights.setAllowFlag(1, true);
            rights.setAllowFlag(4, true);
            rights.setAllowFlag(9, true);
            rights.setAllowFlag(10, true);
            rights.setAllowFlag(11, true);
            rights.setAllowFlag(12, true);

            authorizer.setRights(this, groupUnassigned, rights);
        }
        else if (szRole.equals(UserGroup.BUILTIN_APPLIANCE_ADMIN))
        {
            Domain domain = getDomain(tzm);
            AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(domain.getOid());

            UnitGroup groupUnassigned = UnitGroup.getUnassigned(tzm, domain);

            Rights rights = new Rights();
            rights.setAllowFlag(0, true);
            rights.setAllowFlag(5, true);
            rights.setAllowFlag(6, true);
            rights.setAllowFlag(3, true);
            rights.setAllowFlag(7, true);
            rights.setAllowFlag(8, true);
            rights.setAllowFlag(1, true);
            rights.setAllowFlag(2, true);
            rights.setAllowFlag(4, true);
            rights.setAllowFlag(9, true);
            rights.setAllowFlag(10, true);
            rights.setAllowFlag(11, true);
            rights.setAllowFlag(12, true);

            authorizer.setRights(this, groupUnassigned, rights);
        }
    }
}
