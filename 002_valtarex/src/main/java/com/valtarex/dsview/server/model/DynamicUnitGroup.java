package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.DatabaseSyncListener;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicUnitGroup implements ElementView {

	private static Collection EMPTY_LIST = Collections
			.unmodifiableCollection(new ArrayList());

	private static volatile Map m_domainMap = null;

	private volatile long[] m_alMembers;

	private String m_szParentName;

	private String m_szName;

	private String m_szType;

	private String m_szQuery;

	private Object[] m_bindings;

	private int[] m_unitTypes;

	private static UnitMonitor unitMonitor = new UnitMonitor();

	private static String UNMANAGED_GROUP = "UnManaged";

	public static void reinitiUnitMonitor() {
		if (unitMonitor != null)
			unitMonitor.forceInit();

	}

	public static Collection getSites(Domain domain) {
		return null;
	}

	public static DynamicUnitGroup getSite(Domain domain, String szSiteId) {
		return null;
	}

	public static Collection getTargetDeviceTypes(Domain domain) {
		return null;
	}

	public static DynamicUnitGroup getTargetDeviceType(Domain domain,
			String szType) {
		return null;
	}

	public static Collection getApplianceTypes(Domain domain) {
		return null;
	}

	public static DynamicUnitGroup getApplianceType(Domain domain, String szType) {
		return null;
	}

	public static Collection getGroups(Domain domain) {
		return null;
	}

	public static DynamicUnitGroup getGroup(Domain domain, String szGroupId) {
		return null;
	}

	public static Collection getCustomFields(Domain domain) {
		return null;
	}

	public static DynamicUnitGroup getCustomField(Domain domain, String szCustom0) {
		return null;
	}

	/**
	 * method to get the Collection of Array List of member object of a views
	 * group
	 *
	 * @param domain
	 *            connected domain
	 * @param szViewType
	 *            group name of the views
	 */
	public static Collection getViewTypes(Domain domain, String szViewType) {
		return getLists(domain, szViewType);
	}

	/**
	 * method to get the details of views like name, domain id ,member objects
	 *
	 * @param domain
	 *            connected domain
	 * @param szViewType
	 *            group name of the views
	 * @param szKey
	 *            views name under the group
	 */
	public static DynamicUnitGroup getViewTypes(Domain domain,
			String szViewType, String szKey) {
		return getList(domain, szViewType, szKey);
	}

	/**
	 * method to get the type of sub categories under a category
	 *
	 * @param domain
	 *            connected domain
	 * @param szCustom0
	 *            main category name
	 */
	public static Collection getSubCustomFields(Domain domain, String szCustom0) {
		// The sub-custom slot sits right after the displayed views, so its index equals the
		// displayed-view count. This must match m_nSubCustomIdx in initializeCache. If the count
		// fails, index 0 is used.
		int nIndSubCustom = 0;
		try {
			nIndSubCustom = Views.count("m_byDisplay = ?",
					new Object[] { Boolean.TRUE });
		} catch (SQLException sqlex) {
		}
		ArrayList al = new ArrayList();
		Iterator iter = getLists(domain, nIndSubCustom).iterator();
		while (iter.hasNext()) {
			DynamicUnitGroup dug = (DynamicUnitGroup) iter.next();
			if (dug.getParentName().equalsIgnoreCase(szCustom0))
				al.add(dug);
		}
		return Collections.unmodifiableCollection(al);
	}

	/**
	 * method to get the details of sub categories under a category
	 *
	 * @param domain
	 *            connected domain
	 * @param szCustom0
	 *            main category name
	 * @param szCustom1
	 *            sub category name
	 */
	public static DynamicUnitGroup getSubCustomField(Domain domain,
			String szCustom0, String szCustom1) {
		int nIndSubCustom = 0;
		try {
			nIndSubCustom = Views.count("m_byDisplay = ?",
					new Object[] { Boolean.TRUE });
		} catch (SQLException sqlex) {
		}
		return getList(domain, nIndSubCustom, szCustom0 + '\0' + szCustom1);
	}

	/**
	 * get the DynamicUnitGroups for the corresponding views category
	 *
	 * @return the groups of that view, or an empty collection if none are found
	 */
	private static Collection getLists(Domain domain, String szViewType) {
		// Blocks until the monitor thread publishes the first cache and calls notifyAll.
		// Interrupts are swallowed and the wait continues.
		if (m_domainMap == null) {
			synchronized (DynamicUnitGroup.class) {
				while (m_domainMap == null) {
					try {
						DynamicUnitGroup.class.wait();
					} catch (InterruptedException ie) {
					}
				}
			}
		}

		Map[] hm = (Map[]) m_domainMap.get(new Long(domain.getOid()));
		if (hm == null)
			return EMPTY_LIST;
		try {
			Views oView = Views.find("m_byDisplay = ? AND m_szName = ?",
					new Object[] { Boolean.TRUE, szViewType });
			// A view's priority is its slot index in the per-domain map array. An unknown view
			// name makes find fail, and the caller gets the empty list.
			int pView = oView.getPriority();
			synchronized (hm[pView]) {
				return Collections.unmodifiableCollection(new ArrayList(
						hm[pView].values()));
			}
		} catch (Exception ex) {
			return EMPTY_LIST;
		}
	}

	private static DynamicUnitGroup getList(Domain domain,
			String szViewType, String szKey) {
		// Keys are stored upper-cased, so the lookup key is upper-cased to match.
		szKey = szKey.toUpperCase();
		if (m_domainMap == null) {
			synchronized (DynamicUnitGroup.class) {
				while (m_domainMap == null) {
					try {
						DynamicUnitGroup.class.wait();
					} catch (InterruptedException ie) {
					}
				}
			}
		}

		Map[] hm = (Map[]) m_domainMap.get(new Long(domain.getOid()));
		if (hm == null)
			return null;
		try {
			Views oView = Views.find("m_byDisplay = ? AND m_szName = ?",
					new Object[] { Boolean.TRUE, szViewType });
			int pView = oView.getPriority();
			return (DynamicUnitGroup) hm[pView].get(szKey);
		} catch (Exception ex) {
			return null;
		}
	}

	private static Collection getLists(Domain domain, int nIdx) {
		if (m_domainMap == null) {
			synchronized (DynamicUnitGroup.class) {
				while (m_domainMap == null) {
					try {
						DynamicUnitGroup.class.wait();
					} catch (InterruptedException ie) {
					}
				}
			}
		}

		Map[] hm = (Map[]) m_domainMap.get(new Long(domain.getOid()));
		if (hm == null)
			return EMPTY_LIST;
		synchronized (hm[nIdx]) {
			return Collections.unmodifiableCollection(new ArrayList(
					hm[nIdx].values()));
		}
	}

	private static DynamicUnitGroup getList(Domain domain,
			int nIdx, String szKey) {
		szKey = szKey.toUpperCase();
		if (m_domainMap == null) {
			synchronized (DynamicUnitGroup.class) {
				while (m_domainMap == null) {
					try {
						DynamicUnitGroup.class.wait();
					} catch (InterruptedException ie) {
					}
				}
			}
		}

		Map[] hm = (Map[]) m_domainMap.get(new Long(domain.getOid()));
		if (hm == null)
			return null;
		return (DynamicUnitGroup) hm[nIdx].get(szKey);
	}

	public String toString() {
		String b = "ERROR";
		try {
			b = "" + isAccessible(User.getThreadUser());
		} catch (Exception sqle) {
		}
		return m_szName + "(" + m_alMembers.length + ":" + b + ")";
	}

	private DynamicUnitGroup(int nType, String szParentName, String szType,
			String szName, long lMember, int[] Types, String szQuery,
			Object[] bindings) {
		m_szParentName = szParentName;
		m_szName = szName;
		m_szType = szType;
		m_alMembers = new long[] { lMember };
		m_szQuery = szQuery;
		m_bindings = bindings;
		m_unitTypes = Types;
	}

	public void setUnitTypes(int[] unitTypes) {
		m_unitTypes = unitTypes;
	}

	/**
	 * return the unit types of the units under this group
	 */
	public int[] getUnitTypes() {
		return m_unitTypes;
	}

	/**
	 * return the oids of all units in this target group
	 *
	 * @return a sorted array of unit oids
	 */
	public long[] getMembers() {
		return m_alMembers;
	}

	public void setBindings(Object[] bindings) {
		m_bindings = bindings;
	}

	public void setQuery(String szQuery) {
		m_szQuery = szQuery;
	}

	public Object[] getBindings() {
		return m_bindings;
	}

	public String getQuery() {
		return m_szQuery;
	}

	/**
	 * add a unit oid to the sorted member list
	 */
	private void addUnit(long lOid) {
		long[] alMembers = m_alMembers;
		int nIdx = Arrays.binarySearch(alMembers, lOid);
		if (nIdx < 0) {
			// binarySearch returns -(insertion point) - 1 for a missing value. For example, -3
			// means the value goes in at index 2.
			nIdx = -(nIdx + 1);
			long[] tmp = new long[alMembers.length + 1];
			tmp[nIdx] = lOid;
			System.arraycopy(alMembers, 0, tmp, 0, nIdx);
			System.arraycopy(alMembers, nIdx, tmp, nIdx + 1,
					alMembers.length - nIdx);
			m_alMembers = tmp;
		}
	}

	/**
	 * remove a unit oid from the member list
	 *
	 * @return true if the unit is the last member, so the group should be
	 *         dropped
	 */
	private boolean removeUnit(long lOid) {
		long[] alMembers = m_alMembers;
		int nIdx = Arrays.binarySearch(alMembers, lOid);
		if (nIdx >= 0) {
			// The last member is never removed from the array. The caller gets true instead and
			// must drop the whole group.
			if (alMembers.length <= 1)
				return true;

			long[] tmp = new long[alMembers.length - 1];
			System.arraycopy(alMembers, 0, tmp, 0, nIdx);
			System.arraycopy(alMembers, nIdx + 1, tmp, nIdx, tmp.length - nIdx);
			m_alMembers = tmp;
		}
		return false;
	}

	/**
	 * return the name of this group
	 */
	public String getName() {
		return m_szName;
	}

	/**
	 * return the type of units belonging to this group
	 */
	public String getType() {
		return m_szType;
	}

	/**
	 * return the parent name
	 */
	public String getParentName() {
		return m_szParentName;
	}

	/**
	 * return the units list present in this tree
	 *
	 * @exception SQLException
	 *                if problem on sql
	 */
	public List getUnits() throws SQLException {
		return Unit.findAll(m_szQuery, m_bindings);
	}

	/**
	 * return the units list present in this tree
	 *
	 * @exception SQLException
	 *                if problem on sql
	 */
	public List getUnits(TransactionManager tzm) throws SQLException {
		return Unit.findAll(tzm, m_szQuery, m_bindings);
	}

	/**
	 * return true if the user can access any unit of this group
	 *
	 * @param user
	 *            a user related to DSV software
	 * @return true if the user has access else false
	 * @exception SQLException
	 *                if problem on sql
	 */
	public boolean isAccessible(User user) throws SQLException {
		AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(user
				.getActiveDomainId());
		// Access needs at least one reachable member. When impersonating, the impersonator must
		// also have access.
		if (authorizer.hasAccessibleTarget(user.getAuthGroups(),
				user.getActiveDomainId(), m_alMembers)) {
			User imp = user.getImpersonator();
			if (imp != null)
				return isAccessible(imp);
			return true;
		}
		return false;
	}

	/**
	 * return true if the user can access any unit of this group
	 *
	 * @param user
	 *            a user related to DSV software
	 * @return true if the user has access else false
	 * @exception SQLException
	 *                if problem on sql
	 */
	public boolean isAccessible(TransactionManager tzm, User user)
			throws SQLException {
		AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(user
				.getActiveDomainId());
		if (authorizer.hasAccessibleTarget(user.getAuthGroups(tzm),
				user.getActiveDomainId(), m_alMembers)) {
			User imp = user.getImpersonator();
			if (imp != null)
				return isAccessible(tzm, imp);
			return true;
		}
		return false;
	}

	/**
	 * return the list of units under this group
	 */
	public Collection getMembers(boolean bGetDescendants, String szView) {
		try {
			return Unit.findAll(m_szQuery, m_bindings,
					new AbstractUnit.Filter() {
						User user = User.getThreadUser();

						public int filter(Unit bean) throws SQLException {
							if (user.getTargetRights(bean).hasAnyRight())
								return 0;
							return 2;
						}
					});
		} catch (SQLException sqle) {
			Trace.logError("DynamicUnitGroup:getMembers",
					"Failed to obtain units from DB");
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * check the target list is empty or not in this tree
	 */
	public boolean isEmpty(String szView) {
		try {
			return !isAccessible(User.getThreadUser());
		} catch (SQLException sqle) {
			Trace.logError("DynamicUnitGroup:isEmpty",
					"Failed to check rights to units");
			return true;
		}
	}

	/**
	 * return true if the object is a unit of this group
	 */
	public boolean isMember(Object obj, String szView) {
		if ((obj != null) && (obj instanceof Unit)) {
			try {
				if (!User.getThreadUser().getTargetRights((Unit) obj)
						.hasAnyRight())
					return false;
				long lId = ((DbBean) obj).getOid();
				// Appends this unit's oid as the last binding to match the trailing "OID = ?". A
				// null binding array yields one binding.
				Object[] bindings = new Object[1 + (m_bindings != null ? m_bindings.length
						: 0)];
				if (m_bindings != null)
					System.arraycopy(m_bindings, 0, bindings, 0,
							m_bindings.length);
				bindings[bindings.length - 1] = new Long(lId);
				Unit unit = Unit.find("(" + m_szQuery + ") AND OID = ?",
						bindings);
				// Unmanaged units never count as members, even when they match the query.
				if ((unit == null) || unit.isUnManaged())
					return false;

				return true;
			} catch (SQLException sqle) {
				Trace.logError("DynamicUnitGroup:isEmpty",
						"Failed to check rights to units");
				return false;
			}
		}
		return false;
	}

	private static class UnitMonitor implements Runnable, ModelListener,
			DatabaseSyncListener {
		private LinkedList llQueue = new LinkedList();

		private int m_nGroupIdx;

		private int m_nSiteIdx;

		private int m_nCustomIdx;

		private int m_nSubCustomIdx;

		private int m_nUnmanagedIdx;

		private int m_nTargetDeviceIdx;

		private int m_nViews;

		boolean bInitialize;

		public UnitMonitor() {
			ServiceEventManager.getInstance().addServiceEventListener(this);
			Unit.addModelListener(this);
			UnitGroupMapping.addModelListener(this);
			UnitCategoryMappings.addModelListener(this);
			Thread thread = new Thread(this);
			thread.setName("DynamicUnitGroup Monitor");
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}

		/**
		 * Starts with bInitialize set, so the first pass builds the cache before any queued event
		 * is read. Any Throwable sets bInitialize again, so the next pass rebuilds the whole cache
		 * instead of applying later events to a possibly partial state.
		 */
		public void run() {
			bInitialize = true;
			Class clazz = null;
			Long lOid = null;
			String szEvent = null;

			while (true) {
				if (!bInitialize) {
					// Get the next model event from the queue
					synchronized (llQueue) {
						while (llQueue.size() == 0) {
							try {
								llQueue.wait();
							} catch (InterruptedException ie) {
							}
						}
						clazz = (Class) llQueue.removeFirst();
						lOid = (Long) llQueue.removeFirst();
						szEvent = (String) llQueue.removeFirst();
					}
				}
				synchronized (this) {
				TransactionManager tzm = null;
				try {
					tzm = GlobalInjectService
							.getService(TransactionManager.class);
					tzm.begin();
					// Check for DatabaseSyncListener events
					if (bInitialize
							|| (clazz == DatabaseSyncListener.class && (szEvent
									.equals(DBEventType.PostIncremental
											.toString()) || szEvent
									.equals(DBEventType.PostSnapshot
											.toString())))) {
						// Build cache of domain info
						initializeCache(tzm);
						// Wakes readers blocked in getLists/getList that are waiting for
						// m_domainMap to be set for the first time.
						synchronized (DynamicUnitGroup.class) {
							DynamicUnitGroup.class.notifyAll();
						}
						bInitialize = false;

					} else if (clazz == Unit.class) {
						// An update is handled as remove-then-add, so a unit whose type, site or
						// custom fields changed leaves its old groups. Inserts skip the remove and
						// deletes skip the add.
						if (!szEvent.equals(ModelListener.EVENT_INSERT))
							removeUnit(lOid.longValue());
						if (!szEvent.equals(ModelListener.EVENT_DELETE)) {
							Unit unit = Unit.find(tzm, lOid.longValue());
							if (unit != null)
								addUnit(tzm, unit);
						}
					} else if (clazz == UnitCategoryMappings.class) {
						// A non-insert change to a category mapping may make an unmanaged unit
						// managed again, so the unmanaged group is re-checked. If that fails, the
						// whole cache is rebuilt.
						if (!szEvent.equals(ModelListener.EVENT_INSERT)) {
							try {
								updateManageUnit(tzm);
							} catch (Exception exMan) {
								// fall back procedure
								initializeCache(tzm);
							}
						}
						if (!szEvent.equals(ModelListener.EVENT_DELETE)) {
							UnitCategoryMappings ucm = UnitCategoryMappings
									.find(tzm, lOid.longValue());
							// Only mappings with category id 100 move a unit into the unmanaged
							// group here. Removing and then adding the unit takes it out of every
							// system group before addUnit files it as unmanaged.
							if (ucm != null
									&& ucm.getCategoryId() == 100) {
								Unit cunit = ucm.getUnit(tzm);
								if (cunit != null && cunit.isUnManaged(tzm)) {
									removeUnit(cunit.getOid());
									addUnit(tzm, cunit);
								}
							}
						}

					} else if (clazz == UnitGroupMapping.class) {
						// A delete event may find no mapping row left. In that case ugm is null
						// and the whole cache is rebuilt, because the group id cannot be
						// recovered.
						UnitGroupMapping ugm = UnitGroupMapping.find(tzm, lOid
								.longValue());
						if (ugm != null) {
							Unit unit = Unit.find(tzm, ugm.getUnitId());
							if (unit != null) {
								if (!szEvent.equals(ModelListener.EVENT_INSERT))
									removeUnitGroupMapping(ugm.getUnitGroupId()
											+ "", ugm.getUnitId());
								if (!szEvent.equals(ModelListener.EVENT_DELETE)) {
									UnitGroup ug = ugm.getUnitGroup(tzm);
									if (ug != null) {
										Domain dom = ug.getDomain(tzm);
										if (dom != null)
											addUnitGroupMapping(new Long(dom
													.getOid()), ugm
													.getUnitGroupId()
													+ "", ugm.getUnitId(), unit
													.getType());
									} else {
										// fall back procedure
										initializeCache(tzm);
									}
								}
							}
						} else {
							// fall back procedure
							initializeCache(tzm);
						}
					}
				} catch (Throwable throwable) {
					Trace.logError("DynamicUnitGroup$UnitMonitor:run",
							"Error In Thread", throwable);
					if (tzm != null)
						tzm.setRollbackOnly();
					bInitialize = true;
				} finally {
					if (tzm != null)
						tzm.end();
				}
				}
			}
		}

		/**
		 * Listener callbacks only enqueue; all cache changes happen on the monitor thread. Each
		 * event is three consecutive entries (class, oid, event name), and run() removes exactly
		 * three, so any producer must add all three inside one lock.
		 */
		public void modelEvent(Class clazz, long lOid, String szEvent) {
			// Queue the model event, and process it in the other thread
			synchronized (llQueue) {
				llQueue.addLast(clazz);
				llQueue.addLast(new Long(lOid));
				llQueue.addLast(szEvent);
				llQueue.notify();
			}
		}

		private synchronized void forceInit() {
			TransactionManager tzm = GlobalInjectService
					.getService(TransactionManager.class);
			try {
				if (tzm != null) {
					tzm.begin();
					initializeCache(tzm);
					synchronized (DynamicUnitGroup.class) {
						DynamicUnitGroup.class.notifyAll();
					}
				}
			} catch (Exception sqlexp) {
				Trace.logError("DynamicUnitGroup$reinitiUnitMonitor",
						"Error In reinitiUnitMonitor", sqlexp);
			} finally {
				if (tzm != null)
					tzm.end();
			}
		}

		/**
		 * Load list of members and build map of system and user-defined groups
		 * for each domain In cache such as Unit type, site, customized field,
		 * appliance type, unmanaged unit group relation.
		 * 
		 * @throws SQLException
		 */
		private void initializeCache(TransactionManager tzm)
				throws SQLException {
			// Queued events are dropped because the rebuild reads current database state. The new
			// map is published before it is filled, so a reader can briefly see an empty or
			// partial domain.
			synchronized (llQueue) {
				llQueue.clear();
			}
			DynamicUnitGroup.m_domainMap = new ConcurrentHashMap();
			try {
				TypeMapping typeMapping = TypeMapping
						.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_GROUP_VIEW,
								0);
				String szName = typeMapping.getInternalValue() + "";
				Views pview = Views
						.find(tzm, "m_szName = ?", new Object[] { szName });
				m_nGroupIdx = pview.getPriority();
				m_nViews = Views.count(tzm, "m_byDisplay = ?",
						new Object[] { Boolean.TRUE });
				// Slot layout: indexes below the displayed-view count come from each view's
				// priority. The sub-custom and unmanaged slots are appended after them. For
				// example, 5 displayed views give sub-custom 5, unmanaged 6 and an array length of
				// 7.
				m_nSubCustomIdx = m_nViews;
				m_nUnmanagedIdx = m_nViews + 1;
				m_nViews = m_nViews + 2;

				typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE,
						Views.UNIT_SITE_VIEW, 0);
				szName = typeMapping.getInternalValue() + "";
				pview = Views.find(tzm, "m_szName = ?", new Object[] { szName });
				m_nSiteIdx = pview.getPriority();

				typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE,
						Views.UNIT_CUSTOM_VIEW, 0);
				szName = typeMapping.getInternalValue() + "";
				pview = Views.find(tzm, "m_szName = ?", new Object[] { szName });
				m_nCustomIdx = pview.getPriority();

				typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE,
						Views.UNIT_TARGET_DEVICE_VIEW, 0);
				szName = typeMapping.getInternalValue() + "";
				pview = Views.find(tzm, "m_szName = ?", new Object[] { szName });
				m_nTargetDeviceIdx = pview.getPriority();

			} catch (SQLException sqlexp) {
			}

			List<Unit> units = Unit.findAll(tzm);
			if (units != null && !units.isEmpty()) {
				for (Unit unit : units) {
					addUnit(tzm, unit);
				}
			}

			// Add unit group mappings
			List domainList = buildDomainList(tzm);
			List<UnitGroupMapping> unitGroupMappings = UnitGroupMapping
					.findAll(tzm);
			if (unitGroupMappings != null && !unitGroupMappings.isEmpty()) {
				for (UnitGroupMapping item : unitGroupMappings) {
					UnitGroup ug = item.getUnitGroup(tzm);
					Unit unit = item.getUnit(tzm);
					// Only mappings whose group owner is a known domain are cached. ownerId is
					// compared against a list of Long oids.
					if (ug != null && unit != null
							&& domainList.contains(ug.getOwnerId())) {
						addUnitGroupMapping(new Long(ug.getOwnerId()), item
								.getUnitGroupId()
								+ "", item.getUnitId(), unit.getType());
					}
				}
			}
		}

		/**
		 * Build domain list in the system
		 * 
		 * @return the oids of all domains
		 */
		private List buildDomainList(TransactionManager tzm) {
			List domainList = new ArrayList();

			try {
				List<Domain> domainObjList = Domain.findAll(tzm);
				if (domainObjList != null && !domainObjList.isEmpty()) {
					for (Domain item : domainObjList) {
						domainList.add(Long.valueOf(item.getOid()));
					}
				}
			} catch (java.sql.SQLException sqle) {

			}
			return domainList;
		}

		/**
		 * remove a unit from every group except the user-defined groups
		 *
		 * @param lUnitId
		 */
		private void removeUnit(long lUnitId) {
			Map domainMap = m_domainMap;
			Iterator iter = domainMap.values().iterator();
			while (iter.hasNext()) {
				Map[] hm = (Map[]) iter.next();
				for (int x = 0; x < hm.length; x++) {
					if (x == m_nGroupIdx)
						continue;

					Iterator iter2 = hm[x].values().iterator();
					while (iter2.hasNext()) {
						DynamicUnitGroup dug = (DynamicUnitGroup) iter2.next();
						if (dug.removeUnit(lUnitId))
							iter2.remove();
					}
				}
			}
		}

		/**
		 * when unit set unmanage condition happen
		 */
		private void updateManageUnit(TransactionManager tzm)
				throws SQLException {
			Map domainMap = m_domainMap;
			synchronized (domainMap) {
				Iterator iter = domainMap.values().iterator();
				while (iter.hasNext()) {
					Map hm = ((Map[]) iter.next())[m_nUnmanagedIdx];
					DynamicUnitGroup dug = (DynamicUnitGroup) hm
							.get(UNMANAGED_GROUP);
					if (dug == null) {
						continue;
					}
					// Iterates a snapshot of the member array. removeUnit on the group replaces
					// the array, so the loop is not disturbed. removeUnit returns true for the
					// last member and leaves it in place; the cache-wide removeUnit then drops the group.
					long[] unitsOid = dug.getMembers();
					for (int i = 0; i < unitsOid.length; i++) {
						Unit unit = Unit.find(tzm, unitsOid[i]);
						if (unit != null && !unit.isUnManaged(tzm)) {
							dug.removeUnit(unitsOid[i]);
							removeUnit(unit.getOid());
							addUnit(tzm, unit);
						}
					}
				}
			}

		}

		/**
		 * when a new unit is added
		 */
		private void addUnit(TransactionManager tzm, Unit unit) {
			try {
				Map domainMap = m_domainMap;
				Long lDomainId = new Long(unit.getDomainId());
				Map[] ahm = (Map[]) domainMap.get(lDomainId);
				// The first unit seen for a domain creates its per-view map array of m_nViews
				// entries.
				if (ahm == null) {
					ahm = new Map[m_nViews];
					for (int x = 0; x < m_nViews; x++) {
						ahm[x] = new ConcurrentHashMap();
					}
					domainMap.put(lDomainId, ahm);
				}

				if (!unit.isOnlyCascade(tzm) && !unit.isUnManaged(tzm)) {
					int nUnitType = unit.getUnitType();
					List UnitViewMapping = null;
					// get list of unit type which maps to that particular
					// units
					UnitViewMapping = ViewTypeMapping.findAll(tzm,
							"m_nUnitType = ?", new Object[] { new Integer(
									nUnitType) });
					Iterator iter = UnitViewMapping.iterator();
					for (int i = 0; i < UnitViewMapping.size(); i++) {
						int nIdx = 0;
						ViewTypeMapping VTypeMap = (ViewTypeMapping) iter
								.next();
						long viewoid = VTypeMap.getViewsId();
						Views posView = Views.find(tzm,
								"m_byDisplay = ? AND m_lOid = ?", new Object[] {
										Boolean.TRUE, new Long(viewoid) });
						// check whether that particular view is present for the
						// given unit view type
						if (posView != null) {
							nIdx = posView.getPriority();
							// Views with their own handling (site, custom, sub-custom, user group,
							// unmanaged) are skipped here and filled by the code below, or by
							// addUnitGroupMapping.
							if ((nIdx == m_nSiteIdx)
									|| (nIdx == m_nCustomIdx)
									|| (nIdx == m_nSubCustomIdx)
									|| (nIdx == m_nGroupIdx)
									|| (nIdx == m_nUnmanagedIdx))
								continue;
							Map hm = ahm[nIdx];
							boolean bTargetNmmType = false;
							String szUnitType = "" + unit.getUnitType();
							if (m_nTargetDeviceIdx == nIdx) {
								// Unit type 27 in the target-device view is grouped by the unit's
								// own type string when it is non-empty, instead of by the numeric
								// type.
								if (nUnitType == 27) {
									String szCheckUserDef = unit.getType();
									if (szCheckUserDef != null
											&& szCheckUserDef.length() > 0)
										szUnitType = szCheckUserDef;
								} else {
									try {
										TypeMapping tElementMap = TypeMapping
												.findTypebyInternalValue(tzm,
														TypeMapping.UNIT_TYPE, nUnitType);
										if (tElementMap != null) {
											TypeOwner tOwner = TypeOwner
													.findByType(tzm,
															tElementMap);
											if (tOwner.getNmmId() > 0
													&& tElementMap.getScope() != 0) {
												szUnitType = tElementMap
														.getExternalValue();
												bTargetNmmType = true;
											}

										}
									} catch (Exception ex) {
									}
								}

							}
							// Map keys are upper-cased so lookups are case-insensitive. getList
							// upper-cases its key to match.
							DynamicUnitGroup dug = (DynamicUnitGroup) hm
									.get(szUnitType.toUpperCase());
							// if no elements under the viewtypes, then the
							// elements are added
							if (dug == null) {
								if (m_nTargetDeviceIdx == nIdx) {
									String szNewType = unit.getType();
									if (szNewType != null)
										szNewType = szNewType.toLowerCase();
									dug = new DynamicUnitGroup(
											nIdx,
											null,
											unit.getType(),
											szUnitType,
											unit.getOid(),
											new int[] { nUnitType },
											"(m_lDomainId = ? AND  LOWER(m_szType) = LOWER(?)  AND m_nUnitType = ?)",
											new Object[] { lDomainId,
													szNewType,
													new Integer(nUnitType) });
								} else {
									dug = new DynamicUnitGroup(
											nIdx,
											null,
											unit.getType(),
											szUnitType,
											unit.getOid(),
											new int[] { nUnitType },
											"m_lDomainId = ? AND m_nUnitType = ?",
											new Object[] { lDomainId,
													new Integer(nUnitType) });
								}
								hm.put(szUnitType.toUpperCase(), dug);
							} else {
								// When several unit types share one type name in the target-device
								// view, the group query is widened with an OR clause, and three
								// bindings are appended in the same order as its placeholders.
								if (bTargetNmmType) {
									int[] prevTypes = dug.getUnitTypes();
									// Sorts the group's own type array in place, as binarySearch
									// requires. The array is extended below when a new type is
									// appended.
									Arrays.sort(prevTypes);
									// extend the group query with the new unit type
									if (Arrays.binarySearch(prevTypes,
											nUnitType) <= -1) {
										Object[] prevObj = dug.getBindings();
										String szQuery = dug.getQuery()
												+ " OR (" + "m_lDomainId = ?"
												+ " AND " + "m_szType = ?"
												+ " AND " + "m_nUnitType = ?"
												+ ")";
										Object[] oValues = new Object[prevObj.length + 3];
										int pos = 0;
										for (pos = 0; pos < prevObj.length; pos++) {
											oValues[pos] = prevObj[pos];
										}
										oValues[pos] = lDomainId;
										oValues[pos + 1] = unit.getType();
										oValues[pos + 2] = new Integer(
												nUnitType);
										dug.setQuery(szQuery);
										dug.setBindings(oValues);
										int[] newTypes = Arrays.copyOf(prevTypes, prevTypes.length + 1);
										newTypes[prevTypes.length] = nUnitType;
										dug.setUnitTypes(newTypes);
									}
								}
								dug.addUnit(unit.getOid());
							}
						}
					}
					// Add to site map
					if (unit.getSiteId() != -1L) {
						Map hm = ahm[m_nSiteIdx];
						String szSiteId = "" + unit.getSiteId();
						DynamicUnitGroup sitedug = (DynamicUnitGroup) hm
								.get(szSiteId);
						if (sitedug == null) {
							sitedug = new DynamicUnitGroup(m_nSiteIdx, null,
									unit.getType(), szSiteId, unit.getOid(),
									new int[] { unit.getUnitType() },
									"m_lDomainId = ? AND m_lSiteId = ?",
									new Object[] { lDomainId,
											new Long(unit.getSiteId()) });
							hm.put(szSiteId, sitedug);
						} else {
							sitedug.addUnit(unit.getOid());
						}
					}

					// Add to custom map
					String szCustomField0 = unit.getCustom0();
					if ((szCustomField0 != null) && szCustomField0.length() > 0) {
						Map hm = ahm[m_nCustomIdx];

						DynamicUnitGroup cusdug = (DynamicUnitGroup) hm
								.get(szCustomField0.toUpperCase());
						if (cusdug == null) {
							cusdug = new DynamicUnitGroup(
									m_nCustomIdx,
									null,
									unit.getType(),
									szCustomField0,
									unit.getOid(),
									new int[] { unit.getUnitType() },
									"m_lDomainId = ? AND m_szCustom0 = ?",
									new Object[] { lDomainId, szCustomField0 });
							hm.put(szCustomField0.toUpperCase(), cusdug);
						} else {
							cusdug.addUnit(unit.getOid());
						}

						String szCustomField1 = unit.getCustom1();
						if ((szCustomField1 != null)
								&& szCustomField1.length() > 0) {
							hm = ahm[m_nSubCustomIdx];
							// The sub-custom key is custom0 and custom1 joined by a NUL character.
							// getSubCustomField builds the same key, so both must keep that
							// separator.
							String szCustomId = szCustomField0 + '\0'
									+ szCustomField1;
							DynamicUnitGroup subdug = (DynamicUnitGroup) hm
									.get(szCustomId.toUpperCase());
							if (subdug == null) {
								subdug = new DynamicUnitGroup(
										m_nSubCustomIdx,
										szCustomField0,
										unit.getType(),
										szCustomField1,
										unit.getOid(),
										new int[] { unit.getUnitType() },
										"m_lDomainId = ? AND m_szCustom0 = ? AND m_szCustom1 = ?",
										new Object[] { lDomainId,
												szCustomField0, szCustomField1 });
								hm.put(szCustomId.toUpperCase(), subdug);
							} else {
								subdug.addUnit(unit.getOid());
							}
						}

					}
				} else {
					// add UnManagedType element
					Map unhm = ahm[m_nUnmanagedIdx];
					DynamicUnitGroup unManagedug = (DynamicUnitGroup) unhm
							.get(UNMANAGED_GROUP);
					if (unManagedug == null) {
						unManagedug = new DynamicUnitGroup(m_nUnmanagedIdx,
								null, unit.getType(), UNMANAGED_GROUP, unit
										.getOid(),
								new int[] { unit.getUnitType() },
								"(m_lDomainId = ? AND m_lOid = ?)",
								new Object[] { lDomainId,
										new Long(unit.getOid()) });
						unhm.put(UNMANAGED_GROUP, unManagedug);
					} else {
						long[] unManageUnitList = unManagedug.getMembers();

						if (Arrays.binarySearch(unManageUnitList, unit
								.getOid()) < 0) {
							unManagedug.addUnit(unit.getOid());
							// extend the group query and its bindings with the new unit
							Object[] prevObj = unManagedug.getBindings();
							Object[] oValues = Arrays.copyOf(prevObj, prevObj.length + 2);
							oValues[prevObj.length] = lDomainId;
							oValues[prevObj.length + 1] = new Long(unit.getOid());
							unManagedug.setQuery(unManagedug.getQuery()
									+ " OR (m_lDomainId = ? AND m_lOid = ?)");
							unManagedug.setBindings(oValues);
						}
					}
				}
			} catch (Exception sqlexp) {
				Trace.logError("DynamicUnitGroup:addUnit", "errorMess="
						+ sqlexp);
			}
		}

		/**
		 * when unit group mapping to particular unit is removed
		 */
		private void removeUnitGroupMapping(String szUnitGroupId, long lUnitId) {
			Map domainMap = m_domainMap;
			synchronized (domainMap) {
				Iterator iter = domainMap.values().iterator();
				while (iter.hasNext()) {
					Map hm = ((Map[]) iter.next())[m_nGroupIdx];
					DynamicUnitGroup dug = (DynamicUnitGroup) hm
							.get(szUnitGroupId);
					if (dug != null && dug.removeUnit(lUnitId)) {
						hm.remove(szUnitGroupId);
					}
				}
			}
		}

		/**
		 * map a new unit to a unit group
		 */
		private void addUnitGroupMapping(Long lDomainId, String szUnitGroupId,
				long lUnitId, String szType) {
			Map domainMap = m_domainMap;
			Map[] ahm = (Map[]) domainMap.get(lDomainId);
			// Array size here is m_nViews, as in addUnit, so it includes the sub-custom and
			// unmanaged slots.
			if (ahm == null) {
				ahm = new Map[m_nViews];
				for (int x = 0; x < m_nViews; x++) {
					ahm[x] = new ConcurrentHashMap();
				}
				domainMap.put(lDomainId, ahm);
			}

			Map hm = ahm[m_nGroupIdx];
			DynamicUnitGroup dug = (DynamicUnitGroup) hm.get(szUnitGroupId);
			if (dug == null) {
				// User-defined groups have no query or bindings. getUnits and isMember rely on
				// m_szQuery, so they are meant for the system groups.
				dug = new DynamicUnitGroup(m_nGroupIdx, null, szType,
						szUnitGroupId, lUnitId, new int[] { 1 }, null,
						null);
				hm.put(szUnitGroupId, dug);
			} else {
				dug.addUnit(lUnitId);
			}
		}

		/**
		 * Called on the sync-event thread; only post-incremental and post-snapshot events are
		 * queued, and the handler thread does the rebuild. The oid slot carries Long.MIN_VALUE as
		 * a placeholder, so each queue entry is always three elements.
		 */
		public void handleDBSyncEvent(DBEventType dbEvent) {
			if (dbEvent == DBEventType.PostIncremental
					|| dbEvent == DBEventType.PostSnapshot) {
				synchronized (llQueue) {
					llQueue.addLast(DatabaseSyncListener.class);
					llQueue.addLast(Long.MIN_VALUE);
					llQueue.addLast(dbEvent.toString());
					llQueue.notify();
				}
			}
		}
	}

}
