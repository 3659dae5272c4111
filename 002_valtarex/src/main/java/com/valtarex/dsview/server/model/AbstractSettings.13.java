package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.BaseFilter;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;
import com.valtarex.dsview.event.BaseModelBean;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ModelBeanJPAListener;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.db.ModelEventPropogater;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Query;
import javax.persistence.Table;

@Entity
@EntityListeners(ModelBeanJPAListener.class)
@Table(name = "AVOCENTDATABASE.Settings")
@DiscriminatorColumn(name = "entitytype", discriminatorType = DiscriminatorType.STRING, length = 20)
@DiscriminatorValue(value = "AbstractSettings")
public abstract class AbstractSettings extends BaseModelBean {

	@Inject
	protected static TransactionManager tranz;

	//Setting up the Listener List to which events need to propagated
	
	private static final ArrayList m_alListeners;

		
	//Define the cache
	private static DSViewLinkedCacheV2<Long, Settings> m_lhmPKCache;

	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	
	/**
	 * Settings grouped by owner id. An entry is added on insert or initialize, and a list can stay
	 * in the map after its last item is deleted.
	 */
	public static Map<Long,List> m_lhmFKOwnerCache;
	
	//Variable Declaration
	
	@Column(name = "owner_id")
	protected Long m_lOwnerId = -1L;

	@Column(name = "target_id")
	protected Long m_lTargetId = -1L;

	@Column(name = "name")
	protected String m_szName = null;

	@Column(name = "propertiesData")
	protected byte[] m_abyPropertiesData = null;
	
	
	/**
	 * This method should be invoked by the service implementation. This should be invoked in particular when a change to the model is happened.
	 * @param szEvent
	 * @param modelBean
	 */
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean){
		
		Settings mSettingsbean = (Settings) modelBean;
    	if(mSettingsbean.transaction==null){
    		mSettingsbean.transaction = GlobalInjectService.getService(TransactionManager.class);
    	}
    	
    	switch (dbEvent)
		{
			// The caches are kept only while the last DB event was PerformReload or Initialized.
			// In any other state, only the parent caches and listeners below are updated.
			case PerformReload:
			case Initialized:
				if (mSettingsbean == null)
		        	break;
		        
				long lOid = mSettingsbean.getOid();
			    // Beans without an assigned oid are never cached.
			    if (lOid == -1)
			        break;
			        
			    switch(szEvent){
			    	case INSERT:
			    		
			    		m_lhmPKCache.put(lOid, mSettingsbean);
			    		m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
			    		
			    		List ls = (List) m_lhmFKOwnerCache.get(mSettingsbean.getOwnerId());
			        	if(ls != null){
			        		// Equality is by oid, so this swaps any older instance of the same
			        		// setting for the new one. The owner list keeps one entry per oid.
			        		ls.remove(mSettingsbean);
			        		ls.add(mSettingsbean);
			        	}
			        	else{
			        		ls = new ArrayList(2);
			        		ls.add(mSettingsbean);
			        		m_lhmFKOwnerCache.put(mSettingsbean.getOwnerId(), ls);
			        	}
			    		break;
			    		
			    	case UPDATE:
			        	// The entry is removed and put again so the PK cache holds the new
			        	// instance before the find cache is told of the change.
			        	m_lhmPKCache.remove(lOid);
			        	m_lhmPKCache.put(lOid, mSettingsbean);
			        	m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
			        	
			        		ls = (List) m_lhmFKOwnerCache.get(mSettingsbean.getOwnerId());
			            	if(ls != null){
			            		ls.remove(mSettingsbean);
			            		ls.add(mSettingsbean);
			            	}
			            	else{
			            		// An update for an owner with no list only logs. No list is
			            		// created here.
			            		Trace.logError("Settings:invalidate", "Update hashmap error");
			            	}
			        	
			    		break;
			    		
			    	case DELETE:
			    		// Fires the find-key change while the bean is still in the PK cache, and
			    		// removes it only afterwards.
			    		m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
			        	m_lhmPKCache.remove(lOid);
			        	
			        		ls = (List) m_lhmFKOwnerCache.get(mSettingsbean.getOwnerId());
			            	if(ls != null){
			            		ls.remove(mSettingsbean);
			            	}
			        	
			    		break;
			    	default:
			    		break;
			    }
				
		}
		
		long bdOid = 0, 
		    bdOldUserMySettingsOid = 0, 
		    bdNewUserMySettingsOid = 0, 
		    bdOldUnitMySettingsOid = 0, 
		    bdNewUnitMySettingsOid = 0, 
		    bdOldDomainMySettingsOid = 0, 
		    bdNewDomainMySettingsOid = 0, 
		    bdOldDSViewServerMySettingsOid = 0, 
		    bdNewDSViewServerMySettingsOid = 0, 
		    bdOldUserSettingsOid = 0, 
		    bdNewUserSettingsOid = 0, 
		    bdOldUnitSettingsOid = 0, 
		    bdNewUnitSettingsOid = 0, 
		    bdOldDomainSettingsOid = 0, 
		    bdNewDomainSettingsOid = 0, 
		    bdOldDSViewServerSettingsOid = 0, 
		    bdNewDSViewServerSettingsOid = 0, 
		    bdOldServiceSettingsOid = 0, 
		    bdNewServiceSettingsOid = 0,
			bdOldUnitConnectionMySettingsOid = 0,
			bdNewUnitConnectionMySettingsOid = 0,
			bdOldUnitConnectionSettingsOid = 0,
			bdNewUnitConnectionSettingsOid = 0;

		Settings bean = mSettingsbean;
        bdOid = bean.getOid();
        
        Long lBoxedOid = new Long(bdOid);
        Trace.logFine("Settings:invalidate", "Model Events {" + szEvent.name() + "} , OID {" + lBoxedOid + "}, Cache Size {"+m_lhmPKCache.getSize() +"}");
		Settings cachedBean = null;
        bdOldUserMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
        bdNewUserMySettingsOid = bean.getOwnerId();
        bdOldUnitMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
        bdNewUnitMySettingsOid = bean.getOwnerId();
        bdOldDomainMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
        bdNewDomainMySettingsOid = bean.getOwnerId();
        bdOldDSViewServerMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
        bdNewDSViewServerMySettingsOid = bean.getOwnerId();
        bdOldUserSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
        bdNewUserSettingsOid = bean.getTargetId();
        bdOldUnitSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
        bdNewUnitSettingsOid = bean.getTargetId();
        bdOldDomainSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
        bdNewDomainSettingsOid = bean.getTargetId();
        bdOldDSViewServerSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
        bdNewDSViewServerSettingsOid = bean.getTargetId();
        bdOldServiceSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
        bdNewServiceSettingsOid = bean.getTargetId();
		
        bdOldUnitConnectionMySettingsOid = (cachedBean == null ? bean.getOwnerId() : cachedBean.getOwnerId());
        bdNewUnitConnectionMySettingsOid = bean.getOwnerId();
        bdOldUnitConnectionSettingsOid = (cachedBean == null ? bean.getTargetId() : cachedBean.getTargetId());
        bdNewUnitConnectionSettingsOid = bean.getTargetId();
		
        //Consistency: Set Removal
        User.invalidateCachedRFKMySettings(bdOldUserMySettingsOid);
        // The old id is always invalidated, and the new id only when it differs, so no parent is
        // invalidated twice.
        if (bdOldUserMySettingsOid != bdNewUserMySettingsOid) {
        	User.invalidateCachedRFKMySettings(bdNewUserMySettingsOid);
        }
        Unit.invalidateCachedRFKMySettings(bdOldUnitMySettingsOid);
        if (bdOldUnitMySettingsOid != bdNewUnitMySettingsOid) {
        	Unit.invalidateCachedRFKMySettings(bdNewUnitMySettingsOid);
        }
        Domain.invalidateCachedRFKMySettings(bdOldDomainMySettingsOid);
        if (bdOldDomainMySettingsOid != bdNewDomainMySettingsOid) {
        	Domain.invalidateCachedRFKMySettings(bdNewDomainMySettingsOid);
        }
        DSViewServer.invalidateCachedRFKMySettings(bdOldDSViewServerMySettingsOid);
        if (bdOldDSViewServerMySettingsOid != bdNewDSViewServerMySettingsOid) {
        	DSViewServer.invalidateCachedRFKMySettings(bdNewDSViewServerMySettingsOid);
        }
        User.invalidateCachedRFKSettings(bdOldUserSettingsOid);
        if (bdOldUserSettingsOid != bdNewUserSettingsOid) {
        	User.invalidateCachedRFKSettings(bdNewUserSettingsOid);
        }
        Unit.invalidateCachedRFKSettings(bdOldUnitSettingsOid);
        if (bdOldUnitSettingsOid != bdNewUnitSettingsOid) {
        	Unit.invalidateCachedRFKSettings(bdNewUnitSettingsOid);
        }
        Domain.invalidateCachedRFKSettings(bdOldDomainSettingsOid);
        if (bdOldDomainSettingsOid != bdNewDomainSettingsOid) {
        	Domain.invalidateCachedRFKSettings(bdNewDomainSettingsOid);
        }
        DSViewServer.invalidateCachedRFKSettings(bdOldDSViewServerSettingsOid);
        if (bdOldDSViewServerSettingsOid != bdNewDSViewServerSettingsOid) {
        	DSViewServer.invalidateCachedRFKSettings(bdNewDSViewServerSettingsOid);
        }
        Service.invalidateCachedRFKSettings(bdOldServiceSettingsOid);
        if (bdOldServiceSettingsOid != bdNewServiceSettingsOid) {
        	Service.invalidateCachedRFKSettings(bdNewServiceSettingsOid);
        }
		
		UnitConnection.invalidateCachedRFKMySettings(bdOldUnitConnectionMySettingsOid);
		if(bdOldUnitConnectionMySettingsOid != bdNewUnitConnectionMySettingsOid) {
			UnitConnection.invalidateCachedRFKMySettings(bdNewUnitConnectionMySettingsOid);
		}
		UnitConnection.invalidateCachedRFKSettings(bdOldUnitConnectionSettingsOid);
		if(bdOldUnitConnectionSettingsOid != bdNewUnitConnectionSettingsOid) {
			UnitConnection.invalidateCachedRFKSettings(bdNewUnitConnectionSettingsOid);
		}

        //Consistency: Field Cache Update
        // required to propogate cache behavior for a model change
        // across multiple listeners
        
        ModelEventPropogater.propogate(m_alListeners, Settings.class, bdOid, szEvent.name());
	
	}

	//Define Some base filter Class
	
	public interface Filter extends BaseFilter {
		
		int filter(Settings bean)throws SQLException;
			
	}

	public abstract static class QueryFilter implements Filter {
		
		private int firstResult;
		private int maxResult;
		
		/**
		 * The hash depends only on the current thread user, and equals compares hashes. Any two
		 * query filters built for the same thread user compare equal, whatever their paging
		 * values. The thread user must not be null.
		 */
		public int hashCode() {
	        return "QueryFilter".hashCode() + User.getThreadUser().hashCode();
	    }
		
		public boolean equals(Object obj) {
	        return hashCode() == obj.hashCode();
	    }
		
		/**
		 * @return the firstResult
		 */
		public int getFirstResult() {
			return firstResult;
		}

		/**
		 * @param firstResult the firstResult to set
		 */
		public void setFirstResult(int firstResult) {
			this.firstResult = firstResult;
		}

		/**
		 * @return the maxResult
		 */
		public int getMaxResult() {
			return maxResult;
		}

		/**
		 * @param maxResult the maxResult to set
		 */
		public void setMaxResult(int maxResult) {
			this.maxResult = maxResult;
		}
		
	}
	
	/**
	 * Deletes each bean it is handed, through the given transaction, and counts the deletions.
	 */
	private static class DeletionFilter implements Filter {
		private TransactionManager m_conn;
		private int m_nCnt;
		private DeletionFilter (TransactionManager conn) {
			m_conn = conn;
		}
		public int filter(Settings cupBean) throws SQLException {
			cupBean.delete(m_conn);
			m_nCnt++;
			return 2;
		}
		public int getCount() {
			return m_nCnt;
		}
	}
	
	/**
	 * Binds values to 1-based positional parameters. A single non-array value counts as one
	 * parameter, a Date is bound as epoch milliseconds, a DbBean as its oid, and any other type as
	 * its toString.
	 */
	private static void bindVars(Query qy, Object oVars) throws SQLException {
		if (oVars == null)
			return;
		Object[] aoVars;
		if (oVars instanceof Object[])
			aoVars = (Object[])oVars;
		else
			aoVars = new Object[] {oVars};
			
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++ ) {
			Object object = aoVars[nIdx];
			if (object == null)
				qy.setParameter(nIdx+1, 12);
			else if (object instanceof Long)
				qy.setParameter(nIdx+1, ((Long)object).longValue());
			else if (object instanceof Integer)
				qy.setParameter(nIdx+1, ((Integer)object).intValue());
			else if (object instanceof Float)
				qy.setParameter(nIdx+1, ((Float)object).floatValue());
			else if (object instanceof Double)
				qy.setParameter(nIdx+1, ((Double)object).doubleValue());
			else if (object instanceof Byte)
				qy.setParameter(nIdx+1, ((Byte)object).byteValue());
			else if (object instanceof Short)
				qy.setParameter(nIdx+1, ((Short)object).shortValue());
			else if (object instanceof Boolean)
				qy.setParameter(nIdx+1, ((Boolean)object).booleanValue() ? (byte)0x00 : (byte)0xFF);
			else if (object instanceof BigDecimal)
				qy.setParameter(nIdx+1, (BigDecimal)object);
			else if (object instanceof byte[]) {
				qy.setParameter(nIdx+1, (byte[])object);
			}
			else if (object instanceof Date)
				qy.setParameter(nIdx+1, ((Date)object).getTime());
			else if (object instanceof DbBean)
				qy.setParameter(nIdx+1, ((DbBean)object).getOid());
			else
				qy.setParameter(nIdx+1, object.toString());
		}
	}

	/**
	 * Rewrites a JPA where clause with positional "?" markers into numbered "?n" markers, turning
	 * "= ?" with a null value into "is null". Key 0 holds the clause and key 1 the non-null values
	 * in order. Example: "a = ? and b = ?" with {null, 5} gives "  a  is null  and b = ?1 " and
	 * [5]. Returns null when there are no values.
	 */
	private static Map convert(String sWhere, Object oVars){
		if (oVars == null)
			return null;

		// Every "/" in the clause is then read as a marker boundary, so the clause text itself
		// must contain no "/".
		sWhere=sWhere.replace("?","?/");  //split the where clause into fields by "?/"
		
		Object[] aoVars;
		if (oVars instanceof Object[])
			aoVars = (Object[])oVars;
		else
			aoVars = new Object[] {oVars};
		
		Map indexedVars = new HashMap(); //set the index vars
		
		int nBound = 0;
		String strWhere = "";
		String sClause = "  ";
		String lastStr = "";
		// Text after the last "?" gives one more piece than there are values, and it is kept as
		// the tail of the clause.
		if (sWhere.split("/").length != aoVars.length){  //keep the trailing text after the last "?"
			lastStr = sWhere.split("/")[aoVars.length];
		}
		
		for (int nIdx = 0; nIdx < aoVars.length; nIdx++ ) {
			Object object = aoVars[nIdx];
			
			strWhere = sWhere.split("/")[nIdx];
			
			if (object == null){
				// Only the exact text "= ?" is rewritten. Any other comparison with a null value
				// stays as written.
				sClause = sClause + strWhere.replace("= ?"," is null ");
			}
			else {
				sClause = sClause + strWhere + (nBound + 1) + " ";
				indexedVars.put(new Integer(nBound), object);
				nBound++;
			}		
		}

		aoVars = new Object[indexedVars.size()];
		for(int k=0;k < indexedVars.size();++k){
			aoVars[k] = indexedVars.get(k);
		}

		Map returnObj = new HashMap();

		returnObj.put(0, sClause+lastStr);
		returnObj.put(1, aoVars);

		return returnObj;
	}
	
	/**
	 * Fills this bean from a row laid out as [?, oid, owner, target, name, data]. Index 0 is not
	 * read. A null owner or target becomes -1.
	 */
	protected void generateBean(AbstractSettings objBean, Object row[]) throws SQLException {
		m_lOid = Long.parseLong(row[1].toString());
		m_lOwnerId = (null == row[2] ? -1L	: Long.parseLong(row[2].toString()));
		m_lTargetId = (null == row[3] ? -1L	: Long.parseLong(row[3].toString()));
		m_szName = (null == row[4] ? null : row[4].toString());
		m_abyPropertiesData = (byte[])row[5];
	}
	
	/**
	 * Replaces a null owner or target id with -1. The name and data are left as they are. A failed
	 * field lookup is logged, and the bean is returned without the remaining steps.
	 */
	protected static Settings populateBean(Settings tb) {
		Field fieldBeanProperty = null;
		if (null == tb) {
			return null;
		}

		try {
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_lOwnerId");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				Long lDefault = -1L;
				fieldBeanProperty.set(tb, lDefault);
			}
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_lTargetId");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				Long lDefault = -1L;
				fieldBeanProperty.set(tb, lDefault);
			}
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_szName");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
				String sNull = null;
				fieldBeanProperty.set(tb, sNull);
			}
			fieldBeanProperty = AbstractSettings.class.getDeclaredField("m_abyPropertiesData");
			fieldBeanProperty.setAccessible(true);
			if (null == fieldBeanProperty.get(tb)) {
			}
		}catch (NoSuchFieldException nsfe) {
			Trace.logError("Settings.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
		} catch (IllegalAccessException iae) {
			Trace.logError("Settings.populateBean", "Access issue, " + iae.getMessage(), iae);
		}
		return tb;
	}

	/**
	 * clone copies the array reference only, so the property bytes are cloned too, to keep the
	 * copy's edits away from the original. Returns null if cloning is refused.
	 */
	public Settings trueCopy() {
		try {
			AbstractSettings dbBean = (AbstractSettings)this.clone();
			if(m_abyPropertiesData!=null){
				dbBean.m_abyPropertiesData = (byte[])m_abyPropertiesData.clone();
			}
			return (Settings)dbBean;
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}
	
	public static void addModelListener(ModelListener ml) {
	        // Null and duplicate listeners are ignored. The list is guarded by its own lock.
	        synchronized (m_alListeners) {
	            if (ml != null && !m_alListeners.contains(ml))
	              m_alListeners.add(ml);
	        }
	}

	public static void removeModelListener(ModelListener ml) {
	    	synchronized (m_alListeners) {
	              m_alListeners.remove(ml);
	        }
	}
	
	public String toString() {
		return "Settings["+m_lOid+"]";
	}

	/**
	 * Unsaved beans, with oid -1, fall back to the identity hash. Otherwise the oid is cast to
	 * int, keeping only its low 32 bits.
	 */
	public int hashCode() {
		if (m_lOid== -1)
			return super.hashCode();
		else 
			return (int)m_lOid;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof AbstractSettings))
			return false;
		long lOid = ((AbstractSettings)o).m_lOid;
		// Beans still at oid -1 never compare equal.
		return (lOid == m_lOid && lOid != -1);
	}

	
	/*
	 *  Populate Cache
	 */
	public static void loadData(DBEventType event){
		try {
			
			// The PK cache is emptied first. When the query returns no rows, it stays empty and
			// the logged count is 0.
			m_lhmPKCache.clear();
			int resultSize = 0;
			List<Settings> listElement = findAll();

			if ((null != listElement) && (!listElement.isEmpty())) {
				resultSize = listElement.size();
							
				switch (event){
				case PerformReload:
					for(Settings item:listElement){
						// Each row goes through invalidate on its own, so one failing row is
						// logged and does not stop the rest. Rows are cached only if the current
						// DB event allows it.
						try{
							invalidate(CRUDEventType.INSERT, item);
						}catch(Exception ex){
							Trace.logError("Settings.loadData", "Invalidate Element",   ex);
						}				
					}
			
					break;
				case PerformInitialize:
					// Bulk load path. The owner map is rebuilt from scratch here, but it is not
					// cleared on the reload path.
					m_lhmPKCache.putValues(listElement);
					Settings item = null;
					List list = null;
					m_lhmFKOwnerCache.clear();
					for(Iterator it = listElement.iterator();it.hasNext();){
						item = (Settings)it.next();
						list = (List)m_lhmFKOwnerCache.get(item.getOwnerId());
						if(list != null){
							list.add(item);
						}
						else{
							list = new ArrayList(8);
							list.add(item);
							m_lhmFKOwnerCache.put(item.getOwnerId(), list);
						}
					}
					break;
				default:
					break;
				}
				
			}

					
		Trace.logInfo("Settings.loadData", "Records in DB { " +resultSize + " }, Records in cache { "
							+		m_lhmPKCache.getSize() + " }");
		} catch (SQLException e) {
			Trace.logError("Settings", "Can not load data! " + e);
		}
	}
	
	/**
	 * The owner map is not cleared here.
	 */
	public static void cleanUpCache() {
		m_lhmPKCache.clear();
		m_lhmFindCache.clear();
	}
	
	public Class<? extends  DbBean> getDomainClass(){
		return (Class<? extends  DbBean>) AbstractSettings.class;
	}
	
	public TransactionManager getTransaction(){
		return tranz;
	}
	
	/**
	 * Records the event that invalidate checks. Pre events switch both caches off and drop the
	 * owner map. Post and Initialized events switch them back on but do not rebuild the owner map.
	 * Any other event changes only the recorded state.
	 */
	public static void fireDBChangeEvent(DBEventType eventName){
		
		dbEvent = eventName;
		
		switch(dbEvent){
		case PreSnapshot:
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			m_lhmFKOwnerCache.clear();
			break;
		case PreIncremental:
			m_lhmPKCache.disable(true);
			m_lhmFindCache.disable(true);
			m_lhmFKOwnerCache.clear();
			break;
		case PostSnapshot:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		case PostIncremental:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		case Initialized:
			m_lhmPKCache.disable(false);
			m_lhmFindCache.disable(false);
			break;
		}
	}

	public static boolean isSettingsInCache(long lOid) {
		return m_lhmPKCache.get(lOid) != null;
	}
	
	public static boolean isPKCacheEnabled(){
		return !m_lhmPKCache.isDisabled();
	}

}
