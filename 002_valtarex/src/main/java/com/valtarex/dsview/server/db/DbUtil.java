package com.valtarex.dsview.server.db;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.sql.DataSource;

public class DbUtil 
{
	@Inject static public TransactionManager tranz;
	@Inject public TransactionManager transaction;
    
    private static long m_lNextId = -1;
    private static long m_lLastDbStart = 0;
    private static long m_lServerId = 0;

	private static DataSource m_dataSource = null;
	
	private static int m_nDebugLevel = 0;
	
	private static ThreadLocal m_localConnection = new ThreadLocal();
    
	/**
	 * The field is set to null before the old connections are closed. The debug level is read
	 * again only when the data source actually changes; passing the same instance does nothing.
	 */
	public static void setDataSource(DataSource dataSource) {
		if (dataSource != m_dataSource) {
			m_dataSource = null;
			DbStatus.closeAllConnections();
			m_nDebugLevel = Integer.getInteger("DbUtil.DEBUG", 0);
			m_dataSource = dataSource;
		}
	}
	
    /**
     * The server id is the low 8 bits of an oid. For example, 1283 & 0xFF = 3.
     */
    public static int getServerId(long lOid) {
    	return (int) lOid & 0xFF;
    }

    /**
     * Every call fetches a new sequence value. The server id is looked up again only when the
     * database state-change marker differs from the last one seen; otherwise the cached one is used.
     */
    public static synchronized long getNextId(TransactionManager tzm, String szTable) throws ExceptionRequestFailed 
    {
    	long lDbc = DSViewDatabase.getLastStateChange();
    	long lId = 0;
    	Query ps = null;

    	EntityManager em = tzm.getEntityManager();
    	
    	try {
    		ps = em.createNativeQuery("SELECT nextval('AVOCENTDATABASE.oid_seq')");
            lId = Long.parseLong(ps.getResultList().get(0).toString());
    	}
    	catch (Exception exc) {} 
    
    	if (lDbc != m_lLastDbStart)
    	{
            m_lServerId = 0;
            
            try
            {
            	m_lServerId = getServerId(DSViewServer.getThisServer(tzm).getOid());
            }
            catch(Exception e)
            {
            }
            
    		m_lLastDbStart = lDbc; 
    	}
    	
        // Shifts the sequence value left by 8 bits and puts the server id in the low byte. For
        // example, lId 5 and server 3 give 5*256 + 3 = 1283. If the query fails, lId stays 0;
        // if the server lookup fails, m_lServerId stays 0.
        m_lNextId = ((Long.valueOf(lId) * 256)  & 0xFFFFFFFFFFFFFF00L) + m_lServerId;
        return m_lNextId;         	
    }    
}
