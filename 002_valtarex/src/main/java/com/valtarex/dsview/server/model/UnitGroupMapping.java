/*
 * Persists the link between a unit group and either a unit or a child group, and offers static
 * queries over such links. The queries pass each bean through a Filter, whose return code decides
 * whether the bean is kept and whether the scan continues. findAllByGroupIdForQuery serves a
 * group's mappings from the in-memory m_lhmFKGroupCache when that group's entry exists, and
 * otherwise falls back to a findAll query.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.GlobalInjectService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.StaleObjectStateException;

@Entity
@DiscriminatorValue("UnitGroupMapping")
public class UnitGroupMapping extends AbstractUnitGroupMapping {

    public static void deleteAllUnitMappingsByUnitGroup(UnitGroup ug) throws SQLException {
        try {
            // Wraps the transactional overload in tranz. An SQLException marks it rollback-only
            // before end() runs and is then rethrown.
            tranz.begin();
            UnitGroupMapping.deleteAllUnitMappingsByUnitGroup(tranz, ug);
        } catch (SQLException ex) {
            tranz.setRollbackOnly();
            throw ex;
        } finally {
            tranz.end();
        }
    }

    public static void deleteAllUnitMappingsByUnitGroup(final TransactionManager tzm, UnitGroup ug) throws SQLException {
        Filter myFilter = new Filter() {
            @Override
            public int filter(UnitGroupMapping bean) throws SQLException {
                // Only mappings whose unit resolves are deleted, so the links from this group to
                // child groups stay in place.
                Unit unit = bean.getUnit(tzm);

                if (unit != null) {
                    bean.delete(tzm);
                }
                // omit: nothing is collected
                return 2;
            }
        };
        findAll(tzm, "m_lUnitGroupId = ?", ug, myFilter);
    }

    public static List findAllByGroupIdForQuery(TransactionManager tzm, UnitGroup unitGroup, AbstractUnitGroupMapping.Filter filter) throws SQLException {

        ArrayList al = new ArrayList();
        List<UnitGroupMapping> lsUnitGroupMapping = null;
        List<Long> oidList = null;
        
        Iterator tmpRs = null;
        UnitGroupMapping obj = null;
        Iterator rs = null;
        int nFilter;

        boolean incremantalSelect = false;

        // Cached mapping list for this group's oid. On a miss the method falls back to findAll,
        // which runs before the try block, so the entity manager is not cleared on that path.
        lsUnitGroupMapping = m_lhmFKGroupCache.get(unitGroup.getOid());

        // if cache not built yet, then pull a full list.
        if (lsUnitGroupMapping == null) {
            return findAll(tzm, "m_lUnitGroupId = ?", unitGroup, filter);
        }

        try {
            oidList = new ArrayList<Long>();
            do {

                rs = lsUnitGroupMapping.iterator();
                // An empty cached list returns an empty result without calling the filter, and the
                // finally block still clears the entity manager.
                if (!rs.hasNext()) {
                    return al;
                }

                // tmpRs only hands the first iterator to the loop; after that, rs alone drives it.
                tmpRs = rs;

                while (tmpRs != null || rs.hasNext()) {
                    if (tmpRs != null) {
                        rs = tmpRs;
                        tmpRs = null;
                    }

                    // populate the mapping from the cached entry
                    obj = UnitGroupMapping.populateBean((UnitGroupMapping) rs.next());

                    // A cached entry that cannot be populated is replaced by a new, empty mapping,
                    // which is still kept or filtered like any other. A populated bean that lacks
                    // a transaction gets one from the injector.
                    if (obj == null) {
                        // if object not found in db, create a new (empty)
                        // one.

                        obj = GlobalInjectService.getService(UnitGroupMapping.class);
                    } else if (obj.transaction == null) {
                        obj.transaction = GlobalInjectService.getService(TransactionManager.class);
                    }
                    // Without a filter, every bean is kept and its oid is recorded in oidList.
                    if (filter == null) {
                        al.add(obj);
                        
                        oidList.add(obj.getOid());
                        // release the reference
                        obj = null;
                        continue;
                    }

                    // filter results: 2 = omit, 3 = cancel, 1 = last, 0 = accept
                    nFilter = filter.filter(obj);
                    if (nFilter == 2) {
                        continue;
                    }
                    if (nFilter == 3) {
                        break;
                    }
                    if (nFilter == 1) {
                        al.add(obj);
                        break;
                    }
                    if (nFilter == 0) {
                        al.add(obj);
                        // release the reference
                        obj = null;
                        continue;
                    }
                }
                // incremantalSelect starts false and stays false, so the do-while body runs
                // exactly once.
                if (incremantalSelect) {
                    incremantalSelect = false;
                }
            } while (incremantalSelect);
        }
        catch (Exception ex) {
            // SQL and stale-state errors mark tzm rollback-only only when tzm.getRefNO() is above
            // zero, then propagate. Any other exception becomes an SQLException that carries its
            // message.
            if (ex instanceof SQLException || ex instanceof StaleObjectStateException) {
                if (tzm.getRefNO() > 0) {
                    tzm.setRollbackOnly();
                }
                throw (SQLException) ex;
            } else {
                throw new SQLException("Error findAll( TransactionManager , String, Object , Filter ): " + ex.getMessage());
            }
        } finally {
            // always clear the entity manager, also on failure
            tzm.getEntityManager().clear();
        }

        return al;
    }

    @Override
    public UnitGroup getChildUnitGroup(TransactionManager tzm) throws SQLException {
        // The unit id column holds either a unit's oid or a child group's oid. An id that finds a
        // Unit, looked up without tzm, makes this a unit mapping and returns null, even if a group
        // with that id also exists.
        long m_lUnitId = super.getUnitId();
        if (Unit.find(m_lUnitId) != null) {
            // child is a Unit not a UnitGroup
            return null;
        }
        return UnitGroup.find(tzm, m_lUnitId);
    }
}
