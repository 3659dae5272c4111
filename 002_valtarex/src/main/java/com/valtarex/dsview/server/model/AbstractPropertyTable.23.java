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
@EntityListeners({ ModelBeanJPAListener.class })
@Table(name="AVOCENTDATABASE.propertyTable")
@DiscriminatorColumn(name="entitytype", discriminatorType=DiscriminatorType.STRING, length=20)
@DiscriminatorValue(value="AbstractPropertyTable")
public abstract class AbstractPropertyTable extends BaseModelBean {
	@Inject
	protected static TransactionManager tranz;
	
	
	/**
	 * The registered model listeners.
	 *
	 * @see #addModelListener(ModelListener)
	 * @see #removeModelListener(ModelListener)
	 */
	private static final ArrayList m_alListeners;
	
	/**
	 * Database backing field for the owner id.
	 */
	@Column(name="owner_id")
	protected Long m_lOwnerId = -1L;
	
	/**
	 * Database backing field for the target id.
	 */
	@Column(name="target_id")
	protected Long m_lTargetId = -1L;
	
	/**
	 * Database backing field for the groups.
	 */
	@Column(name="groups")
	protected String m_szGroups = null;
	
	/**
	 * Database backing field for the name.
	 */
	@Column(name="name")
	protected String m_szName = null;
	
	/**
	 * Database backing field for the value.
	 */
	@Column(name="value")
	protected byte[] m_abyValue = null;
	
	
	/**
	 * The primary key cache for this bean.
	 */
	private static DSViewLinkedCacheV2<Long, PropertyTable> m_lhmPKCache;
	
	/**
	 * The find key cache for this bean.
	 */
	private static DSViewLinkedCacheFindKey<FindKey, List<Long>> m_lhmFindCache;
	
	/**
     * Invalidates/updates the various caches based on the passed SQL event
     * type.  Any interested listeners are also notified.
     *
     * @param szEvent The SQL event type.  Can be {@link CRUDEventType#INSERT},
     * {@link CRUDEventType#UPDATE} or {@link CRUDEventType#DELETE}.
     * @param modelBean The bean whose data will be used to invalidate any
     * cached data.
     */
	public static void invalidate(CRUDEventType szEvent, DbBean modelBean)
	{
		PropertyTable mPropertyTablebean = (PropertyTable)modelBean;
		
		
		   //Assign Global injected services
	    if (mPropertyTablebean.transaction == null)
	    {
	    	// Fills in the bean's transaction from the global services when none is set.
	    	mPropertyTablebean.transaction = GlobalInjectService.getService(TransactionManager.class);
	    }
	    
		// dbEvent is the static state last set by fireDBChangeEvent, not a parameter. The caches
		// change only while it is PerformReload or Initialized. The owner and target invalidation
		// and the listener notification below run in every state.
		switch(dbEvent){
		case PerformReload:
		case Initialized:
			if (mPropertyTablebean != null)
			{
				long lOid = mPropertyTablebean.getOid();
				
				// An oid of -1 marks a bean with no database row, so it is kept out of the primary
				// key cache.
				if (lOid != -1)
				{
					switch(szEvent)
					{
						case INSERT:
							m_lhmPKCache.put(lOid,mPropertyTablebean);
							m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
							break;
						case UPDATE:
								m_lhmPKCache.remove(lOid);
								m_lhmPKCache.put(lOid,mPropertyTablebean);
							m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
							break;
						// The find cache is notified before the bean leaves the primary key cache,
						// while that cache, passed in as an argument, still holds it.
						case DELETE:
							m_lhmFindCache.fireFindKeyEventChange(szEvent, lOid, m_lhmPKCache);
							m_lhmPKCache.remove(lOid);
							break;
					}
				}
			}
			break;
		}
		long bdOid = 0l;
		long bdOldUserMyOwnerOid = 0l;
		long bdNewUserMyOwnerOid = 0l;
		long bdOldUnitMyOwnerOid = 0l;
		long bdNewUnitMyOwnerOid = 0l;
		long bdOldDomainMyOwnerOid = 0l;
		long bdNewDomainMyOwnerOid = 0l;
		long bdOldDSViewServerMyOwnerOid = 0l;
		long bdNewDSViewServerMyOwnerOid = 0l;
		long bdOldNmmDefinitionMyOwnerOid = 0l;
		long bdNewNmmDefinitionMyOwnerOid = 0l;
		long bdOldUnitConnectionMyOwnerOid = 0l;
		long bdNewUnitConnectionMyOwnerOid = 0l;
		long bdOldUserPropertyTableOid = 0l;
		long bdNewUserPropertyTableOid = 0l;
		long bdOldUnitPropertyTableOid = 0l;
		long bdNewUnitPropertyTableOid = 0l;
		long bdOldDomainPropertyTableOid = 0l;
		long bdNewDomainPropertyTableOid = 0l;
		long bdOldDSViewServerPropertyTableOid = 0l;
		long bdNewDSViewServerPropertyTableOid = 0l;
		long bdOldServicePropertyTableOid = 0l;
		long bdNewServicePropertyTableOid = 0l;
		long bdOldNmmDefinitionPropertyTableOid = 0l;
		long bdNewNmmDefinitionPropertyTableOid = 0l;
		long bdOldUnitConnectionPropertyTableOid = 0l;
		long bdNewUnitConnectionPropertyTableOid = 0l;

		bdOid = mPropertyTablebean.getOid();
		Long boxedOid = (new Long(bdOid));
	    Trace.logFine("PropertyTable:invalidate","Model Events {"  + szEvent.name() +"} , OID {" + boxedOid + "}," + " Cache Size {" + m_lhmPKCache.getSize() + "}");
		PropertyTable nativeBean = null;
		// nativeBean is always null here, so each old id equals its new id. Only the first
		// invalidate call of each pair below runs.
		bdOldUserMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
		bdNewUserMyOwnerOid = mPropertyTablebean.getOwnerId();
		bdOldUnitMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
		bdNewUnitMyOwnerOid = mPropertyTablebean.getOwnerId();
		bdOldDomainMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
		bdNewDomainMyOwnerOid = mPropertyTablebean.getOwnerId();
		bdOldDSViewServerMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
		bdNewDSViewServerMyOwnerOid = mPropertyTablebean.getOwnerId();
		bdOldNmmDefinitionMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
		bdNewNmmDefinitionMyOwnerOid = mPropertyTablebean.getOwnerId();
		bdOldUnitConnectionMyOwnerOid = (nativeBean == null) ? mPropertyTablebean.getOwnerId() : nativeBean.getOwnerId();
		bdNewUnitConnectionMyOwnerOid = mPropertyTablebean.getOwnerId();
		bdOldUserPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
		bdNewUserPropertyTableOid = mPropertyTablebean.getTargetId();
		bdOldUnitPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
		bdNewUnitPropertyTableOid = mPropertyTablebean.getTargetId();
		bdOldDomainPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
		bdNewDomainPropertyTableOid = mPropertyTablebean.getTargetId();
		bdOldDSViewServerPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
		bdNewDSViewServerPropertyTableOid = mPropertyTablebean.getTargetId();
		bdOldServicePropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
		bdNewServicePropertyTableOid = mPropertyTablebean.getTargetId();
		bdOldNmmDefinitionPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
		bdNewNmmDefinitionPropertyTableOid = mPropertyTablebean.getTargetId();
		bdOldUnitConnectionPropertyTableOid = (nativeBean == null) ? mPropertyTablebean.getTargetId() : nativeBean.getTargetId();
		bdNewUnitConnectionPropertyTableOid = mPropertyTablebean.getTargetId();
		 
			// The same owner_id and target_id values are sent to every related class, so each
			// class drops any cached reverse references for that id.
			User.invalidateCachedRFKMyOwner(bdOldUserMyOwnerOid);
			if( bdOldUserMyOwnerOid != bdNewUserMyOwnerOid)
			{
				User.invalidateCachedRFKMyOwner(bdNewUserMyOwnerOid);
			}
			Unit.invalidateCachedRFKMyOwner(bdOldUnitMyOwnerOid);
			if( bdOldUnitMyOwnerOid != bdNewUnitMyOwnerOid)
			{
				Unit.invalidateCachedRFKMyOwner(bdNewUnitMyOwnerOid);
			}
			Domain.invalidateCachedRFKMyOwner(bdOldDomainMyOwnerOid);
			if( bdOldDomainMyOwnerOid != bdNewDomainMyOwnerOid)
			{
				Domain.invalidateCachedRFKMyOwner(bdNewDomainMyOwnerOid);
			}
			DSViewServer.invalidateCachedRFKMyOwner(bdOldDSViewServerMyOwnerOid);
			if( bdOldDSViewServerMyOwnerOid != bdNewDSViewServerMyOwnerOid)
			{
				DSViewServer.invalidateCachedRFKMyOwner(bdNewDSViewServerMyOwnerOid);
			}
			NmmDefinition.invalidateCachedRFKMyOwner(bdOldNmmDefinitionMyOwnerOid);
			if( bdOldNmmDefinitionMyOwnerOid != bdNewNmmDefinitionMyOwnerOid)
			{
				NmmDefinition.invalidateCachedRFKMyOwner(bdNewNmmDefinitionMyOwnerOid);
			}
			UnitConnection.invalidateCachedRFKMyOwner(bdOldUnitConnectionMyOwnerOid);
			if( bdOldUnitConnectionMyOwnerOid != bdNewUnitConnectionMyOwnerOid)
			{
				UnitConnection.invalidateCachedRFKMyOwner(bdNewUnitConnectionMyOwnerOid);
			}
			User.invalidateCachedRFKPropertyTable(bdOldUserPropertyTableOid);
			if( bdOldUserPropertyTableOid != bdNewUserPropertyTableOid)
			{
				User.invalidateCachedRFKPropertyTable(bdNewUserPropertyTableOid);
			}
			Unit.invalidateCachedRFKPropertyTable(bdOldUnitPropertyTableOid);
			if( bdOldUnitPropertyTableOid != bdNewUnitPropertyTableOid)
			{
				Unit.invalidateCachedRFKPropertyTable(bdNewUnitPropertyTableOid);
			}
			Domain.invalidateCachedRFKPropertyTable(bdOldDomainPropertyTableOid);
			if( bdOldDomainPropertyTableOid != bdNewDomainPropertyTableOid)
			{
				Domain.invalidateCachedRFKPropertyTable(bdNewDomainPropertyTableOid);
			}
			DSViewServer.invalidateCachedRFKPropertyTable(bdOldDSViewServerPropertyTableOid);
			if( bdOldDSViewServerPropertyTableOid != bdNewDSViewServerPropertyTableOid)
			{
				DSViewServer.invalidateCachedRFKPropertyTable(bdNewDSViewServerPropertyTableOid);
			}
			Service.invalidateCachedRFKPropertyTable(bdOldServicePropertyTableOid);
			if( bdOldServicePropertyTableOid != bdNewServicePropertyTableOid)
			{
				Service.invalidateCachedRFKPropertyTable(bdNewServicePropertyTableOid);
			}
			NmmDefinition.invalidateCachedRFKPropertyTable(bdOldNmmDefinitionPropertyTableOid);
			if( bdOldNmmDefinitionPropertyTableOid != bdNewNmmDefinitionPropertyTableOid)
			{
				NmmDefinition.invalidateCachedRFKPropertyTable(bdNewNmmDefinitionPropertyTableOid);
			}
			UnitConnection.invalidateCachedRFKPropertyTable(bdOldUnitConnectionPropertyTableOid);
			if( bdOldUnitConnectionPropertyTableOid != bdNewUnitConnectionPropertyTableOid)
			{
				UnitConnection.invalidateCachedRFKPropertyTable(bdNewUnitConnectionPropertyTableOid);
			}
		// Listeners are notified last, after all cache changes above are done.
		ModelEventPropogater.propogate(m_alListeners, PropertyTable.class, bdOid,
			szEvent.name());
	}
	
	  private static void bindVars(Query qy, Object oVars) throws SQLException
	    {
	        if (oVars == null) {
				return;
			}
	        Object[] aoVars;
	        // A single non-array value is treated as a one-element list.
	        if (oVars instanceof Object[]) {
	            aoVars = (Object[])oVars;
	        } else {
	            aoVars = new Object[] { oVars };
	        }
	        
	        // Query parameters are positional and start at 1.
	        for (int nIdx=0; nIdx < aoVars.length; ++nIdx)
	        {
	            Object oVar = aoVars[nIdx];
				if (oVar == null) {
	                qy.setParameter(nIdx + 1, java.sql.Types.VARCHAR);
				} else if (oVar instanceof Long) {
	                qy.setParameter(nIdx + 1, ((Long)oVar).longValue());
				} else if (oVar instanceof Integer) {
	                qy.setParameter(nIdx + 1, ((Integer)oVar).intValue());
				} else if (oVar instanceof Float) {
	                qy.setParameter(nIdx + 1, ((Float) oVar).floatValue());
				} else if (oVar instanceof Double) {
	                qy.setParameter(nIdx + 1, ((Double) oVar).doubleValue());
				} else if (oVar instanceof Byte) {
	                qy.setParameter(nIdx + 1, ((Byte) oVar).byteValue());
				} else if (oVar instanceof Short) {
	                qy.setParameter(nIdx + 1, ((Short) oVar).shortValue());
				} else if (oVar instanceof Boolean) {
	                qy.setParameter(nIdx + 1, (byte) (((Boolean) oVar).booleanValue() ? 0x00 : 0xFF));
				} else if (oVar instanceof BigDecimal) {
	                qy.setParameter(nIdx + 1, (BigDecimal) oVar);
				} else if (oVar instanceof byte[]) {
	                qy.setParameter(nIdx + 1, (byte[]) oVar);
				} else if (oVar instanceof Date) {
	                qy.setParameter(nIdx + 1, ((Date) oVar).getTime());
				} else if (oVar instanceof DbBean) {
	                qy.setParameter(nIdx + 1, ((DbBean) oVar).getOid());
				} else {
	                qy.setParameter(nIdx + 1, oVar.toString());
	            }
	        }
	    }
	
	  private static Map convert(String sWhere, Object oVars){
		  
		  if( oVars == null){
			  return null;
		  }
		  
		  // A "/" is appended after every "?" so that split("/") yields one segment per
		  // placeholder. The where text must not contain "/" of its own, or the segments and vars
		  // fall out of step. For example, "a = ? and b = ?" with vars {5, null} gives "  a = ?1
		  // and b  is null " and a single bound value, 5.
		  sWhere = sWhere.replace("?", "?/"); 
		  Object[] aoVars;
		  if( oVars instanceof Object[]){
			  aoVars = (Object[])oVars;
		  } else{
			  aoVars = new Object[]{oVars};
		  }
		  
		  Map tp = new HashMap();
		  int j = 0;
		  String strWhere = "";
		  String sql = "  ";
		  String lastStr = "";
		  // When there are more segments than vars, the segment after the last placeholder is the
		  // trailing text, which is appended after the loop.
		  if( sWhere.split("/").length != aoVars.length){
			  lastStr = sWhere.split("/")[aoVars.length];
		  }
		  
		  for(int nIdx = 0; nIdx < aoVars.length; ++nIdx){
			  Object oVar = aoVars[nIdx];

			  strWhere = sWhere.split("/")[nIdx];
			  // Only a placeholder written exactly as "= ?" becomes "is null". A null var consumes
			  // no parameter number, so the numbers on the non-null vars stay contiguous from 1.
			  if(oVar == null){
				  sql += strWhere.replace("= ?", " is null ");
			  }else{
				  sql += strWhere  + (j+1) + " ";
				  tp.put(j, oVar);
				  j++;
			  }
		  }
		  
		  aoVars = new Object[tp.size()];

		  for( int k= 0; k < tp.size(); k++){
			  aoVars[k] = tp.get(k);
		  }
		  
		  Map returnObj = new HashMap();
		  returnObj.put(0, sql + lastStr);
		  returnObj.put(1, aoVars);
		  return returnObj;
	  }
	  
	  protected void generateBean(AbstractPropertyTable objBean, Object[] row) throws SQLException{
		  
		  // row[0] is not read. Ids start at row[1].
		  m_lOid = Long.parseLong(row[1].toString());
		  // A null owner or target id becomes -1, matching the field defaults.
		  m_lOwnerId = null == row[2] ? -1 : Long.parseLong(row[2].toString());
		  m_lTargetId = null == row[3] ? -1 : Long.parseLong(row[3].toString());
		  m_szGroups = null == row[4] ? null : row[4].toString();
		  m_szName = null == row[5] ? null : row[5].toString();
		  // row[6] is cast directly, so it must be a byte[] or null.
		  m_abyValue = (byte[]) row[6];		  
	  }
	  
	    protected static PropertyTable populateBean(PropertyTable tb) {
		  
		    Field fieldBeanProperty = null;
		    if(null == tb){
		    	return null;
		    }
		    
		    try {
		    	// The fields are looked up on AbstractPropertyTable because getDeclaredField sees
		    	// only the fields its own class declares, not inherited ones.
		    	Class<?> clsInput = AbstractPropertyTable.class;
		    	
		    	fieldBeanProperty = clsInput.getDeclaredField("m_lOwnerId");
		    	fieldBeanProperty.setAccessible(true);
		    	// A null id is reset to -1, the same default the field declaration uses.
		    	if(null == fieldBeanProperty.get(tb)){
		    		Long defaultId = -1L;
		    		fieldBeanProperty.set(tb, defaultId);
		    	}
		    	
		    	
		    	fieldBeanProperty = clsInput.getDeclaredField("m_lTargetId");
		    	fieldBeanProperty.setAccessible(true);
		    	if(null == fieldBeanProperty.get(tb)){
		    		Long defaultId = -1L;
		    		fieldBeanProperty.set(tb, defaultId);
		    	}
		    	
		    	
		    	fieldBeanProperty = clsInput.getDeclaredField("m_szGroups");
		    	fieldBeanProperty.setAccessible(true);
		    	if(null == fieldBeanProperty.get(tb)){
		    		String nullText = null;
		    		fieldBeanProperty.set(tb, nullText);
		    	}
		    	
		    	
		    	fieldBeanProperty = clsInput.getDeclaredField("m_szName");
		    	fieldBeanProperty.setAccessible(true);
		    	if(null == fieldBeanProperty.get(tb)){
		    		String nullText = null;
		    		fieldBeanProperty.set(tb, nullText);
		    	}
		    	
		    	
		    	fieldBeanProperty = clsInput.getDeclaredField("m_abyValue");
		    	fieldBeanProperty.setAccessible(true);
		    	if(null == fieldBeanProperty.get(tb)){
		    	}	    	
		    	
		    	
			} catch (NoSuchFieldException nsfe) {
				// A lookup or access failure is logged, and the bean is still returned as it
				// stands.
				Trace.logError("PropertyTable.populateBean", "Field name invalid, " + nsfe.getMessage(), nsfe);
			} catch (IllegalAccessException iae) {
				Trace.logError("PropertyTable.populateBean", "Access issue, " + iae.getMessage(), iae);
			}

	    	return tb;
	    }
	    
	    
	    @Override
	    public PropertyTable trueCopy(){
	    	try
			{

		        // clone() copies fields shallowly, so the value array is cloned separately.
		        // Otherwise the copy and the original would share and mutate one array.
		        AbstractPropertyTable dbBean = (AbstractPropertyTable)clone();
		        
		        if( m_abyValue != null) {
		            dbBean.m_abyValue = (byte[]) m_abyValue.clone();
		        }
		        
		        return (PropertyTable)dbBean;
			}
			catch (CloneNotSupportedException cnse)
			{
				// Returns null, not a copy, when cloning is unsupported.
				return null;
			}
	    }
	/**
	 * Adds the specified model listener to the list.
	 *
	 * @param ml The model listener to be added.
	 */
	public static void addModelListener(ModelListener ml)
	{
		// Adds and removes lock the same list, so listener changes from different threads do not
		// interleave.
		synchronized (m_alListeners)
		{
			// A null listener is ignored, and a listener already present is not added twice.
			if (ml != null)
			{
				if (!m_alListeners.contains(ml))
				{
					m_alListeners.add(ml);
				}
			}
		}
	}
	
	/**
	 * Removes the specified model listener from the list.
	 *
	 * @param ml The model listener to be removed.
	 */
	public static void removeModelListener(ModelListener ml)
	{
		synchronized (m_alListeners)
		{
			m_alListeners.remove(ml);
		}
	}
	@Override
	public String toString()
	{
		return "PropertyTable" + '[' + m_lOid + ']';
	}
	
	@Override
	public int hashCode()
	{
		// A bean with no row, oid -1, falls back to the identity hash. Otherwise the hash is the
		// oid truncated to int.
		if (m_lOid == -1L)
		{
			return super.hashCode();
		}
		return (int) m_lOid;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if ((object == null) ||
			!(object instanceof AbstractPropertyTable))
		{
			return false;
		}
		long lOid = ((AbstractPropertyTable) object).m_lOid;
		// A bean with oid -1 is never equal to anything, including itself.
		return ((lOid == m_lOid) && (lOid != -1L));
	}
	
	public abstract static class QueryFilter implements Filter {
		
		private int firstResult;
		private int maxResult;
		
		@Override
		public int hashCode()
		{
			// The hash depends on the current thread's user. Equality compares hashes only, so all
			// QueryFilters built for the same user compare equal.
			return "QueryFilter".hashCode() + User.getThreadUser().hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{
			return hashCode() == obj.hashCode();
		}
		

		public int getFirstResult() {
			return firstResult;
		}

		public void setFirstResult(int firstResult) {
			this.firstResult = firstResult;
		}

		public int getMaxResult() {
			return maxResult;
		}

		public void setMaxResult(int maxResult) {
			this.maxResult = maxResult;
		}
	}
	
	public interface Filter extends BaseFilter {
		public int filter(PropertyTable bean) throws SQLException;
	}
	
	private static class DeletionFilter implements Filter {
		private TransactionManager m_conn;
		private int m_nCnt;
		
		private DeletionFilter(TransactionManager conn) {
			m_conn = conn;
		}
		
		@Override
		public int filter(PropertyTable bean) throws SQLException {
			// Deletes each bean through the given transaction and counts it.
			bean.delete(m_conn);
			m_nCnt++;
			return 2;
		}
		
		public int getCount() {
			return m_nCnt;
		}
	}  
	
	 public static void loadData(DBEventType event){
	    	
	    	try{
	    		// The primary key cache is cleared before the query, so if findAll throws it stays
	    		// empty.
	    		m_lhmPKCache.clear();
	    		List<PropertyTable> listElement = null;
		    	Integer resultSize = 0;
		    	listElement = findAll();
		    	if(null != listElement && !listElement.isEmpty()){
		    		resultSize = listElement.size();
			    	switch(event){
			    	case PerformReload:
			    			for(PropertyTable item:listElement){
			    				// On reload each row goes through invalidate as an INSERT, so the
			    				// find cache and the listeners see it. One failing row is logged
			    				// and the rest still load.
			    				try{
			    						invalidate(CRUDEventType.INSERT, item);
			    				}catch(Exception ex){
			    					Trace.logError("PropertyTable.loadData", "Invalidate Element", ex);
			    				}
			    			}
			    			break;
			    	// On initialize the rows are put in bulk, with no find-cache events and no
			    	// listener notifications.
			    	case PerformInitialize:
			    		m_lhmPKCache.putValues(listElement);
			    		break;
			    			 
			    	default:
			    		break;
			    	}
		    	}

	    		Trace.logInfo("PropertyTable.loadData", "Records in DB { " + resultSize + " }, "
	    				+ "Records in cache { "+ m_lhmPKCache.getSize() + " }" );
	    	}catch(SQLException ex2){
	    		Trace.logError("PropertyTable", "Can not load data! " + ex2);
	    	}

	    }
	 
	 public static void cleanUpCache(){
		 	m_lhmPKCache.clear();
		 	m_lhmFindCache.clear();
	 }
	 
	 @Override
	 public Class<? extends DbBean> getDomainClass() {
		 return AbstractPropertyTable.class;
	 }

	 @Override
	 public TransactionManager getTransaction() {

		 return tranz;
	 }

		public static void fireDBChangeEvent(DBEventType eventName){
			dbEvent = eventName;
			// Caches are disabled between the Pre and Post phases of a snapshot or incremental
			// load and enabled again afterwards. Other event types only record dbEvent.
			switch(dbEvent){
		    	case Initialized:
		    		m_lhmPKCache.disable(false);
		    		m_lhmFindCache.disable(false);
		    		break;
		    	case PreIncremental:
		    	case PreSnapshot:
		    		m_lhmPKCache.disable(true);
		    		m_lhmFindCache.disable(true);
		    		break;
		    	case PostIncremental:
		    	case PostSnapshot:
		    		m_lhmPKCache.disable(false);
		    		m_lhmFindCache.disable(false);
		    		break;
		    	}
		}
		
		
		public static boolean isPropertyTableInCache(long lOid)
		{
		    return m_lhmPKCache.get(lOid) != null;
		}
		
		public static boolean isPKCacheEnabled()
		{
		    return !m_lhmPKCache.isDisabled();
		}
	
}
