/*
 * Stores rows that link a view to either a unit type or a device category, and seeds the default
 * links. Both loadDSViewViewMapping variants first turn each built-in view constant into a view
 * oid through TypeMapping and Views. They then add a row for every known unit type, and for
 * categories 1 and 100, that has no row yet, so a second run adds nothing. A row holds a unit type
 * with category -1, or a category with unit type -1, and the lookup methods rely on that split.
 * addViewTypeMapping with a TransactionManager only fills fields, so saving is left to the other
 * overload or to the caller.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The discriminator value marks rows of this subclass within the table mapped by
 * AbstractViewTypeMapping.
 */
@Entity
@DiscriminatorValue("ViewTypeMapping")
public class ViewTypeMapping extends AbstractViewTypeMapping {
    @SuppressWarnings("unchecked")
    public static void loadDSViewViewMapping() throws SQLException {
        Trace.logInfo("ViewTypeMapping", "Loading system defined unit types");

        //Check whether all svw unit type need to be added to Views or not.
        long nApplianceView = 0L;
        long nTargetView = 0L;
        long nUnmanagedView = 0L;
        // Each view oid comes from a chain of lookups: the view constant gives a TypeMapping, its
        // internal value as a string is the view name, and the named Views row gives the oid.
        TypeMapping typeMapping = TypeMapping.findTypebyExternalValue(
                TypeMapping.VIEW_TYPE, Views.UNIT_APPLIANCE_VIEW, 0);
        String szName = typeMapping.getInternalValue() + "";
        Views aview = Views.find("m_szName = ?", new Object[]{szName});
        nApplianceView = aview.getOid();

        typeMapping = TypeMapping.findTypebyExternalValue(TypeMapping.VIEW_TYPE,
                Views.UNIT_TARGET_DEVICE_VIEW, 0);
        szName = typeMapping.getInternalValue() + "";
        aview = Views.find("m_szName = ?", new Object[]{szName});
        nTargetView = aview.getOid();

        // Only the first column of each InternalExternalMapping row, the internal unit type, is
        // used.
        for (int i = 0; i < Unit.InternalExternalMapping.length; i++) {
            int nInternal = (Integer) Unit.InternalExternalMapping[i][0];
            List<ViewTypeMapping> MapList = ViewTypeMapping
                    .findAll("m_nUnitType = ?", new Object[]{nInternal});
            // A unit type that already has a row for any view is skipped, which keeps reruns from
            // adding duplicates.
            if (MapList.size() < 1) {
                ViewTypeMapping vmap;
                try {
                    // A fresh injected instance is taken for each insert because that instance's
                    // fields become the new row.
                    vmap = GlobalInjectService.getService(ViewTypeMapping.class);
                    // Type 27 goes to the target device view, and the ranges below go to the
                    // appliance view. For example, 22 and 26 match, 60 falls in 54 to 67, and 23
                    // to 25 and 106 match nothing, so they get no row.
                    if (nInternal == 27) {
                        vmap.addViewTypeMapping(nTargetView, nInternal, -1);
                    } else if ((nInternal < 23) || (nInternal == 26)
                            || ((nInternal > 53) && (nInternal < 68))
                            || ((nInternal > 71) && (nInternal < 87))
                            || ((nInternal > 90) && (nInternal < 97))
                            || ((nInternal > 98) && (nInternal < 106))
                            || ((nInternal > 106) && (nInternal < 120))) {
                        // The no-transaction overload opens its own transaction, saves and logs
                        // its own failures, so this catch only sees errors from getService.
                        vmap.addViewTypeMapping(nApplianceView, nInternal, -1);
                    }

                } catch (Exception ex) {
                }
            }
        }

        //Map categories 1 and 100 to the unmanaged appliances view
        typeMapping = TypeMapping.findTypebyExternalValue(TypeMapping.VIEW_TYPE,
                Views.UNIT_UN_MANAGED_APPLIANCES_VIEW, 0);
        szName = typeMapping.getInternalValue() + "";
        aview = Views.find("m_szName = ?", new Object[]{szName});
        nUnmanagedView = aview.getOid();

        // Category rows are found by category id alone, whatever unit type they carry.
        List<ViewTypeMapping> MapList = ViewTypeMapping.findAll(
                "m_nCategoryId = ?", new Object[]{1});
        if (MapList.size() < 1) {
            ViewTypeMapping vmap = GlobalInjectService.getService(ViewTypeMapping.class);
            try {
                vmap.addViewTypeMapping(nUnmanagedView, -1, 1);
            } catch (Exception ex) {
                Trace.logError("ViewTypeMapping", "loadDSViewViewMapping Exception="
                        + ex.getMessage());
            }
        }

        List<ViewTypeMapping> MapListUnmanaged = ViewTypeMapping.findAll(
                "m_nCategoryId = ?", new Object[]{100});
        if (MapListUnmanaged.size() < 1) {
            ViewTypeMapping vmapping = GlobalInjectService.getService(ViewTypeMapping.class);
            try {
                vmapping.addViewTypeMapping(nUnmanagedView, -1, 100);
            } catch (Exception ex) {
                Trace.logError("ViewTypeMapping", "loadDSViewViewMapping Exception="
                        + ex.getMessage());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void loadDSViewViewMapping(TransactionManager tzm) throws SQLException {
        Trace.logInfo("ViewTypeMapping", "Loading system defined unit types");

        //Check whether all svw unit type need to be added to Views or not.
        long nApplianceView = 0L;
        long nTargetView = 0L;
        long nUnmanagedView = 0L;
        TypeMapping typeMapping = TypeMapping.findTypebyExternalValue(tzm,
                TypeMapping.VIEW_TYPE, Views.UNIT_APPLIANCE_VIEW, 0);
        String szName = typeMapping.getInternalValue() + "";
        Views aview = Views.find(tzm, "m_szName = ?", new Object[]{szName});
        nApplianceView = aview.getOid();

        typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE,
                Views.UNIT_TARGET_DEVICE_VIEW, 0);
        szName = typeMapping.getInternalValue() + "";
        aview = Views.find(tzm, "m_szName = ?", new Object[]{szName});
        nTargetView = aview.getOid();

        for (int i = 0; i < Unit.InternalExternalMapping.length; i++) {
            int nInternal = (Integer) Unit.InternalExternalMapping[i][0];
            List<ViewTypeMapping> MapList = ViewTypeMapping.findAll(tzm,
                    "m_nUnitType = ?", new Object[]{nInternal});
            if (MapList.size() < 1) {
                ViewTypeMapping vmap;
                try {
                    vmap = GlobalInjectService.getService(ViewTypeMapping.class);
                    if (nInternal == 27) {
                        vmap.addViewTypeMapping(tzm, nTargetView, nInternal, -1);
                    } else if ((nInternal < 23) || (nInternal == 26)
                            || ((nInternal > 53) && (nInternal < 68))
                            || ((nInternal > 71) && (nInternal < 87))
                            || ((nInternal > 90) && (nInternal < 97))
                            || ((nInternal > 98) && (nInternal < 106))
                            || ((nInternal > 106) && (nInternal < 120))) {
                        // This call only sets fields, and the row is written by the save after the
                        // branches.
                        vmap.addViewTypeMapping(tzm, nApplianceView, nInternal, -1);
                    } else {
                        continue;
                    }
                    // As in the variant without a transaction manager, a unit type outside both
                    // branches gets no mapping row at all.
                    vmap.save(tzm);

                } catch (Exception ex) {
                }
            }
        }

        typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE,
                Views.UNIT_UN_MANAGED_APPLIANCES_VIEW, 0);
        szName = typeMapping.getInternalValue() + "";
        aview = Views.find(tzm, "m_szName = ?", new Object[]{szName});
        nUnmanagedView = aview.getOid();

        List<ViewTypeMapping> MapList = ViewTypeMapping.findAll(tzm,
                "m_nCategoryId = ?", new Object[]{1});
        if (MapList.size() < 1) {
            ViewTypeMapping vmap = GlobalInjectService.getService(ViewTypeMapping.class);
            try {
                vmap.addViewTypeMapping(tzm, nUnmanagedView, -1, 1);
            } catch (Exception ex) {
                Trace.logError("ViewTypeMapping",
                        "loadDSViewViewMapping(Connection conn) Exception=" + ex.getMessage());
            }
            // The save is outside the try, so an SQLException from it reaches the caller, unlike
            // failures inside the unit type loop.
            vmap.save(tzm);
        }

        List<ViewTypeMapping> MapListUnmanaged = ViewTypeMapping.findAll(tzm,
                "m_nCategoryId = ?", new Object[]{100});
        if (MapListUnmanaged.size() < 1) {
            ViewTypeMapping vmapping = GlobalInjectService.getService(ViewTypeMapping.class);
            try {
                vmapping.addViewTypeMapping(tzm, nUnmanagedView, -1, 100);
            } catch (Exception ex) {
                Trace.logError("ViewTypeMapping",
                        "loadDSViewViewMapping(Connection conn) Exception=" + ex.getMessage());
            }
            vmapping.save(tzm);
        }
    }

    /**
     * The inherited transaction is begun, the fields are set and the row is saved. Any exception,
     * including ExceptionInvalidArgument for a bad view id, is logged and marks the transaction
     * rollback-only instead of reaching the caller. end runs in the finally block in every case.
     */
    public void addViewTypeMapping(long nViewId, int nUnitType, int nCategoryType)
            throws SQLException {
        try {
            transaction.begin();
            addViewTypeMapping(transaction, nViewId, nUnitType, nCategoryType);
            save(transaction);
        } catch (Exception ex) {
            Trace.logError("ViewTypeMapping", "addViewTypeMapping Exception=" + ex.getMessage());
            transaction.setRollbackOnly();
        } finally {
            transaction.end();
        }
    }

    public void addViewTypeMapping(TransactionManager tzm, long nViewId,
                                   int nUnitType, int nCategoryType) throws SQLException, ExceptionInvalidArgument {
        // View oids below 1, such as 0, are rejected before any field is changed.
        if (nViewId < 1L) {
            Trace.logError("ViewTypeMapping", "addViewTypeMapping, invalid View Id");
            throw new ExceptionInvalidArgument("addViewTypeMapping, invalid View Id");
        }
        // Only this instance's fields change here, and nothing is written until save is called.
        super.setViewsId(nViewId);
        super.setUnitType(nUnitType);
        super.setCategoryId(nCategoryType);
    }

    public void deleteViewTypeMapping(long nViewId, int nUnitType) throws SQLException {
        Trace.logInfo("deleteViewTypeMapping",
                "in deleteViewTypeMapping nViewId = " + nViewId + " nUnitType = " + nUnitType);
        // Rows must match both the view and the unit type. Category rows carry unit type -1, so
        // they are removed only when -1 is passed.
        deleteAll("m_lViewsId = ? AND m_nUnitType = ?", new Object[]{nViewId, nUnitType});
    }

    public void deleteViewTypeMapping(long nViewId) throws SQLException {
        Trace.logInfo("deleteViewTypeMapping", "in deleteViewTypeMapping nViewId = " + nViewId);
        // Every row of the view is removed, both unit type rows and category rows.
        deleteAll("m_lViewsId = ?", new Object[]{nViewId});
    }

    public int[] getUnitTypes(long nViewId) {
        Trace.logInfo("getUnitTypes", "in getUnitTypes nViewId = " + nViewId);
        try {
            // Category -1 picks only unit type rows, leaving out category rows.
            List<ViewTypeMapping> ViewsList = ViewTypeMapping.findAll(
                    "m_lViewsId = ? AND m_nCategoryId = ?", new Object[]{nViewId, -1});

            // The array has the list's size, and the iterator advances in step with the index. No
            // rows give an empty array, and null comes back only when the query throws.
            int[] m_anTypes = new int[ViewsList.size()];
            Iterator<ViewTypeMapping> iter = ViewsList.iterator();
            for (int i = 0; i < ViewsList.size(); i++) {
                ViewTypeMapping VTypeMap = iter.next();
                m_anTypes[i] = VTypeMap.getUnitType();
            }
            return m_anTypes;
        } catch (Exception ex) {
            return null;
        }
    }

    public int[] getCategoryTypes(long nViewId) {
        Trace.logInfo("getUnitTypes", "in getUnitTypes nViewId = " + nViewId);
        try {
            List<ViewTypeMapping> ViewsList = ViewTypeMapping.findAll(
                    "m_lViewsId = ? AND m_nCategoryId > ?", new Object[]{nViewId, -1});

            int[] m_anTypes = new int[ViewsList.size()];
            Iterator<ViewTypeMapping> iter = ViewsList.iterator();
            for (int i = 0; i < ViewsList.size(); i++) {
                ViewTypeMapping VTypeMap = iter.next();
                m_anTypes[i] = VTypeMap.getCategoryId();
            }
            return m_anTypes;
        } catch (Exception ex) {
            return null;
        }
    }

    public long[] getViewTypes(int nUnitTypeId) {
        Trace.logInfo("getUnitTypes", "in getUnitTypes nUnitTypeId = " + nUnitTypeId);
        try {
            // This returns every view holding the unit type. Passing -1 instead returns the views
            // of all category rows, since those carry unit type -1.
            List<ViewTypeMapping> UnitsList = ViewTypeMapping.findAll("m_nUnitType = ?",
                    new Object[]{nUnitTypeId});

            long[] m_anTypes = new long[UnitsList.size()];
            Iterator<ViewTypeMapping> iter = UnitsList.iterator();
            for (int i = 0; i < UnitsList.size(); i++) {
                ViewTypeMapping VTypeMap = iter.next();
                m_anTypes[i] = VTypeMap.getViewsId();
            }
            return m_anTypes;
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean isMember(int nUnitTypeId, long nViewId) {
        Trace.logInfo("getUnitTypes", "in getUnitTypes nUnitTypeId= " + nUnitTypeId
                + " nViewId= " + nViewId);
        boolean bisMember = false;
        try {
            // A single matching row is enough, and a failed query counts as not a member.
            ViewTypeMapping vMap = ViewTypeMapping.find("m_nUnitType = ? AND m_lViewsId = ?",
                    new Object[]{nUnitTypeId, nViewId});
            if (vMap != null) {
                bisMember = true;
            }
        } catch (Exception ex) {
            bisMember = false;
        }
        return bisMember;
    }
}
