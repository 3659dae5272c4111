/*
 * A wizard page for choosing how a target device is attached to a unit connection, plus the shared
 * routine that performs the attachment. For method 1, validate checks that the named unit exists
 * in the active domain and is a target device. attachTargetDevice runs in one transaction. With
 * method 0 it creates and saves a new target unit and adds it to the target device view; otherwise
 * it looks up the named unit. It then updates the unit's type and categories from what the
 * connection reports. It refuses a connection that already has a target, or whose user-side chain
 * contains the device, and otherwise records the unit as the connection's target side. Each
 * refusal marks the transaction rollback-only and adds a global error. BrowsePage calls the same
 * routine.
 */
package com.valtarex.dsview.server.action.units.units.attach;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class MethodPage extends WizardPage
{
    private final static String TRACE_CONTEXT = "MethodPage";

    @Override
    public String navigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // Create a new unit if necessary and attach it.
        if (szNav.equals(NAV_NEXT))
        {
            // Only methods 0 and 1 attach here; any other value goes straight to the base
            // navigation.
            if ((((Integer) waf.get("attachmentMethod")).intValue() == 0) || (((Integer) waf.get("attachmentMethod")).intValue() == 1))
            {
                attachTargetDevice(((Integer) waf.get("attachmentMethod")).intValue(), (String) waf.get("targetName"), (String) waf.get("view"), ((Long) waf.get("connectionOid")).longValue(), errors);
                if (errors.size() > 0)
                {
                    return "failed";
                }
            }
        }

        return super.navigate(szNav, request, waf, errors);
    }

    @Override
    public void validate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // When attaching an existing unit, make sure it exists and is a
        // target device.
        if (((Integer) waf.get("attachmentMethod")).intValue() == 1)
        {
            // The name entered on the form is checked only when an existing unit is being
            // attached.
            String szTargetName = (String) waf.get("targetName");

            // Try to find that unit.
            Unit unit = null;
            try
            {
                // The lookup is scoped to the user's active domain, so a unit of the same name in
                // another domain is reported as not found.
                unit = Unit.find("m_lDomainId = ? AND m_szName = ?", new Object[] { User.getThreadUser().getActiveDomain(), szTargetName });
                if (unit == null)
                {
                    errors.add("targetName", new ActionError("errors.unit.notfound"));
                }
                else
                {
                    // Make sure that the unit has the target category.
                    if (!unit.isTargetDevice())
                    {
                        errors.add("targetName", new ActionError("units.attach.wizard.method.errors.notatarget", szTargetName));
                    }
                }
            }
            catch (SQLException sqle)
            {
            }
        }
    }

    /**
     * Attaches a target device to the given connection. With method 0 the target device is created first, otherwise
     * the existing unit with the given name is used.
     * 
     * @param nMethod
     * @param szTargetName
     * @param szView
     * @param lConnectionOid
     * @param errors
     */
    static void attachTargetDevice(int nMethod, String szTargetName, String szView, long lConnectionOid, ActionErrors errors)
    {
        // Starts as null so the catch and finally blocks skip the transaction if it was never
        // obtained.
        TransactionManager tzm = null;

        try
        {
            tzm = GlobalInjectService.getService(TransactionManager.class);
            tzm.begin();

            // Try to get the Unit.
            Unit unit = null;
            if (nMethod == 0)
            {
                // With method 0 a fresh unit comes from the injector and is filled in and saved
                // before being linked to the connection.
                unit = GlobalInjectService.getService(Unit.class);
                unit.setName(szTargetName);
                unit.setDomainId(User.getThreadUser().getActiveDomainId());
                unit.setIcon(1);
                unit.setDSViewServer(DSViewServer.getThisServer());
                unit.setUnitType(27);
                unit.save(tzm);
                unit.addCategory(tzm, 2);
                unit.save(tzm);
                unit.save(tzm);

                // add to view
                TypeMapping typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_TARGET_DEVICE_VIEW, 0);
                // Builds a view name from the mapping's internal value; for example, an internal
                // value of 5 gives "units.5.all".
                String szViewName = "units." + typeMapping.getInternalValue() + ".all";
                ElementViewNode evn = ElementViewHelper.getElementViewNode(szViewName);
                // If the node found is not a UnitElementViewNode, the unit is not added to any
                // view, but the attachment continues.
                if (evn instanceof UnitElementViewNode)
                {
                    ((UnitElementViewNode) evn).addUnitToView(tzm, unit);
                }
            }
            else
            {
                // With any method other than 0, the unit is looked up by name in the active
                // domain. A miss leaves it null and is handled below.
                unit = Unit.find(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] { User.getThreadUser().getActiveDomain(), szTargetName });
            }

            UnitConnection uc = UnitConnection.find(tzm, lConnectionOid);
            // Rolling back here also discards a unit just created under method 0.
            if (unit == null || uc == null)
            {
                tzm.setRollbackOnly();
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                return;
            }

            // Checked after creation, so a new unit that disallows the operation is undone by the
            // rollback.
            if (OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctAttachDevice"))
            {
                tzm.setRollbackOnly();
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.attach.wizard.method.errors.not.allowed"));
                return;
            }

            // set unit parms
            // set unit type
            String szExternalUnitType = UnitSyncConnPathHelper.getTargetUnitType(tzm, uc);
            // The type is changed only if the connection reports an external type, its scope maps
            // to 2, a mapping exists and the internal value is not -1. Otherwise the unit keeps
            // the type it already had.
            if (szExternalUnitType != null)
            {
                String szScope = UnitSyncConnPathHelper.getTargetUnitScope(tzm, uc);
                if (szScope != null)
                {
                    int nScope = Utils.getIntValueForScope(szScope);
                    if (nScope == 2)
                    {
                        TypeMapping typeMapping = TypeMapping.findTypeByExternalValue(nScope, 0, szExternalUnitType);
                        if (typeMapping != null)
                        {
                            int nInternalUnitType = typeMapping.getInternalValue();
                            if (nInternalUnitType != -1)
                            {
                                unit.setUnitType(nInternalUnitType);
                                // The same internal type is stored both as an int and as its
                                // decimal string.
                                unit.setType("" + nInternalUnitType);
                                unit.save(tzm);
                            }
                        }
                    }
                }
            }

            // set categories
            String szUnitCategories = UnitSyncConnPathHelper.getTargetUnitCategories(tzm, uc);
            if (szUnitCategories != null)
            {
                List listUnitCategories = Utils.getIntValueForCategories(szUnitCategories);
                // An empty category list from the connection leaves the unit's existing categories
                // in place; a non-empty one replaces them all.
                if (listUnitCategories.size() > 0)
                {
                    unit.deleteCategories(tzm);
                    unit.addCategories(tzm, listUnitCategories);
                }
            }

            // Check that the connection doesn't already end in a target
            // device.
            if (uc.getTargetSideUnit(tzm) != null)
            {
                // Rolling back at this point also undoes the type and category changes saved
                // above.
                tzm.setRollbackOnly();
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.attach.wizard.method.errors.alreadyconnected"));
                return;
            }

            // Make sure the device isn't already on the user side of this
            // connection or of any connection path leading to it.
            if (!isTargetAsUserSideUnit(szTargetName, uc))
            {
                // A false result also covers a failed path lookup, so a database error there
                // refuses the attach instead of allowing it.
                tzm.setRollbackOnly();
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.attach.wizard.method.errors.not.allowed"));
                return;
            }

            // The only write that performs the attachment. It runs last, so every refusal above
            // leaves the connection unchanged.
            uc.setTargetSideUnitId(unit.getOid());
            uc.save(tzm);
        }
        catch (SQLException sqle)
        {
            // A database error at any step flags rollback and reports a generic database error.
            if (tzm != null) tzm.setRollbackOnly();
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            return;
        }
        finally
        {
            // Runs after each early return too, so the transaction begun above is always ended
            // once it was obtained.
            if (tzm != null) tzm.end();
        }
    }
    
    /**
     * Returns true when the attach is allowed, meaning no user-side unit matches the target name,
     * ignoring case. It checks the connection's own user-side unit and the user-side unit of every
     * segment of every connection path ending at that unit. A match, or an SQLException, yields
     * false.
     */
    private static boolean isTargetAsUserSideUnit(String szTargetName, UnitConnection ucToTarget)
    {

        try
        {
            
            // the unit cannot be the one on the user side
            Unit unitUserSide = ucToTarget.getUserSideUnit();
            // Names are compared ignoring case, so "Srv1" and "srv1" count as the same device.
            if (unitUserSide != null && unitUserSide.getName().equalsIgnoreCase(szTargetName))
            {
                return false;
            }

            // the unit cannot be any of the units on the user side
            // for all connection paths to the user side unit
            List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(unitUserSide);
            // The paths come from ConnectionPathHelper for the user-side unit, even when that unit
            // is null.
            Iterator iter = listConnPaths.iterator();
            while (iter.hasNext())
            {
                ConnectionPath cp = (ConnectionPath) iter.next();
                // Each level from 0 to getLength() - 1 is inspected.
                for (int nLevel = 0; nLevel < cp.getLength(); nLevel++)
                {
                    UnitConnection uc = cp.getSegment(nLevel);
                    // Empty segments are skipped rather than treated as a match.
                    if (uc != null)
                    {
                        Unit unit = uc.getUserSideUnit();
                        if (unit != null && unit.getName().equalsIgnoreCase(szTargetName))
                        {
                            return false;
                        }
                    }
                }
            }

            return true;

        }
        catch (SQLException sqle)
        {
            // After logging, control falls through to the final false, which refuses the
            // attachment.
            Trace.logError(TRACE_CONTEXT, "Unable to get connection path information: ", sqle);
        }
        
        return false;
        
    }   
}
