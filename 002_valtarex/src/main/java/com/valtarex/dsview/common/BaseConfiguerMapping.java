/*
 * Translates Java field names in a where clause into database column names for Unit and
 * UnitConnection, and hands out one pooled JDBC connection per thread. The static block fills the
 * per-class name maps and loads the Proxool driver before either service is used. transferColumn
 * rewrites a clause token by token against those maps. getConnection caches a connection in a
 * thread-local that releaseConnection later closes, after which the next getConnection on that
 * thread fetches a fresh one.
 */
package com.valtarex.dsview.common;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to transfer field name to database column name
 * 
 */
public class BaseConfiguerMapping
{
    /**
     * Keyed by entity class; each inner map goes from an upper-cased field name to its column
     * name, so lookups must use upper-cased tokens.
     */
    private static Map<Class, Map<String, String>> columnMap = null;
    /**
     * Holds at most one connection per thread; a closed connection is left in place here and
     * replaced on that thread's next getConnection.
     */
    private static ThreadLocal<Connection> connThreadLocal;
    static
    {
        columnMap = new HashMap<Class, Map<String, String>>();

        // UnitConnection column name mapping.
        Map ucMap = new HashMap();
        // Keys are upper-cased because transferColumn upper-cases the whole clause before it looks
        // tokens up.
        ucMap.put( "m_lLastModified".toUpperCase(), "TIMESTAMP" );
        ucMap.put( "oid".toUpperCase(), "OID" );
        // Both the "oid" and "m_lOid" spellings map to OID; this key is written already
        // upper-cased.
        ucMap.put( "M_LOID", "OID" );
        ucMap.put( "m_lUserSideUnitId".toUpperCase(), "USER_SIDE_UNIT_ID" );
        ucMap.put( "m_lTargetSideUnitId".toUpperCase(), "TARGET_SIDE_UNIT_ID" );
        ucMap.put( "m_nUserPort".toUpperCase(), "USER_PORT" );
        ucMap.put( "m_szUserPortLabel".toUpperCase(), "USER_PORT_LABEL" );
        ucMap.put( "m_nTargetPort".toUpperCase(), "TARGET_PORT" );
        ucMap.put( "m_szTargetPortLabel".toUpperCase(), "TARGET_PORT_LABEL" );
        ucMap.put( "m_szConnectionId".toUpperCase(), "CONNECTION_ID" );
        ucMap.put( "m_nType".toUpperCase(), "TYPE" );
        ucMap.put( "m_nUserSideRelationshipType".toUpperCase(), "USER_SIDE_RELATIONSHIP_TYPE" );
        ucMap.put( "m_nTargetSideRelationshipType".toUpperCase(), "TARGET_SIDE_RELATIONSHIP_TYPE" );
        columnMap.put( UnitConnection.class, ucMap );

        // Unit column name mapping.
        Map unitMap = new HashMap();
        unitMap.put( "m_lLastModified".toUpperCase(), "TIMESTAMP" );
        unitMap.put( "oid".toUpperCase(), "OID" );
        unitMap.put( "M_LOID", "OID" );
        unitMap.put( "m_lDomainId".toUpperCase(), "DOMAIN_ID" );
        unitMap.put( "m_szName".toUpperCase(), "NAME" );
        unitMap.put( "m_nUnitType".toUpperCase(), "UNIT_TYPE" );
        unitMap.put( "m_szType".toUpperCase(), "TYPE" );
        unitMap.put( "m_nIcon".toUpperCase(), "ICON" );
        unitMap.put( "m_lDSViewServerId".toUpperCase(), "DSVIEW_SERVER_ID" );
        unitMap.put( "m_lSiteId".toUpperCase(), "SITE_ID" );
        unitMap.put( "m_lDeptId".toUpperCase(), "DEPT_ID" );
        unitMap.put( "m_lLocId".toUpperCase(), "LOC_ID" );
        unitMap.put( "m_nMigrationStatus".toUpperCase(), "MIGRATION_STATUS" );
        unitMap.put( "m_szBrowserUrl".toUpperCase(), "BROWSER_URL" );
        unitMap.put( "m_szIpAddress".toUpperCase(), "IP_ADDRESS" );
        unitMap.put( "m_nTelnetPort".toUpperCase(), "TELNET_PORT" );
        unitMap.put( "m_szAcctInfo".toUpperCase(), "ACCT_INFO" );
        unitMap.put( "m_szDescription".toUpperCase(), "DESCRIPTION" );
        unitMap.put( "m_szFirstContactName".toUpperCase(), "FIRST_CONTACT_NAME" );
        unitMap.put( "m_szFirstContactPhone".toUpperCase(), "FIRST_CONTACT_PHONE" );
        unitMap.put( "m_szSecondContactName".toUpperCase(), "SECOND_CONTACT_NAME" );
        unitMap.put( "m_szSecondContactPhone".toUpperCase(), "SECOND_CONTACT_PHONE" );
        unitMap.put( "m_szPartNumber".toUpperCase(), "PART_NUMBER" );
        unitMap.put( "m_szSerialNumber".toUpperCase(), "SERIAL_NUMBER" );
        unitMap.put( "m_szModelNumber".toUpperCase(), "MODEL_NUMBER" );
        unitMap.put( "m_szAssetTagNumber".toUpperCase(), "ASSET_TAG_NUMBER" );
        unitMap.put( "m_szCustom0".toUpperCase(), "CUSTOM_0" );
        unitMap.put( "m_szCustom1".toUpperCase(), "CUSTOM_1" );
        unitMap.put( "m_szCustom2".toUpperCase(), "CUSTOM_2" );
        unitMap.put( "m_szNotes".toUpperCase(), "NOTES" );
        unitMap.put( "m_lKvmProfileId".toUpperCase(), "KVM_PROFILE_ID" );
        unitMap.put( "m_byAccessibleByMobileDevice".toUpperCase(), "ACCESSIBLE_BY_MOBILE_DEVICE" );
        unitMap.put( "m_szCustom3".toUpperCase(), "CUSTOM_3" );
        unitMap.put( "m_szCustom4".toUpperCase(), "CUSTOM_4" );
        unitMap.put( "m_szCustom5".toUpperCase(), "CUSTOM_5" );
        unitMap.put( "m_szCustom6".toUpperCase(), "CUSTOM_6" );
        unitMap.put( "m_szCustom7".toUpperCase(), "CUSTOM_7" );
        unitMap.put( "m_szCustom8".toUpperCase(), "CUSTOM_8" );
        unitMap.put( "m_szCustom9".toUpperCase(), "CUSTOM_9" );
        columnMap.put( Unit.class, unitMap );
        
        try
        {
        	// Loading the Proxool driver class registers it with DriverManager, which
        	// getConnection needs to resolve the "proxool.PostgrePool" alias; a failure is only
        	// printed, so it first shows up when a connection is requested.
        	Class.forName( "org.logicalcobwebs.proxool.ProxoolDriver" );
        }
        catch(Exception ee) 
        {
					ee.printStackTrace();
        }
        connThreadLocal = new ThreadLocal<Connection> ();
    }
    
    public static boolean isEmpty(String str)
    {
    	// True for null or a zero-length string; a string of blanks counts as non-empty.
    	return (str == null || "".equals(str) || str.length() < 1); 
    }

    /**
     * Transfer field name to database column name
     * 
     * @param clazz
     * @param szWhere
     * @return
     */
    public static String transferColumn( Class clazz, String szWhere )
    {
        try
        {
            if ( isEmpty(szWhere) ) // if where clause is empty, return ""
            {
                return "";
            }

            // A class with no map gives null here, so the first lookup below throws and the catch
            // returns null.
            Map<String, String> colMap = columnMap.get( clazz );

            // Upper-casing the whole clause also upper-cases literals and keywords in the result.
            // Example: "m_lUserSideUnitId = ?" becomes "M_LUSERSIDEUNITID = ?", whose first token
            // maps to give "USER_SIDE_UNIT_ID = ?".
            szWhere = szWhere.toUpperCase();
            // Tokens are split on single spaces only, so a field name written against an operator,
            // as in "m_nType=?", is looked up as one token together with the operator.
            String[] colStr = szWhere.split( " " );
            
			for ( int i = 0; i < colStr.length; i++ )
			{
				String col = colStr[i].trim();
				String dbCol = colMap.get( col );
				
				if ( !isEmpty(dbCol) )
				{
				    // replaceAll treats col as a regular expression and replaces every occurrence
				    // of its text anywhere in the clause.
				    szWhere = szWhere.replaceAll( col, dbCol );
				}
			}
            return szWhere;
        }
        catch (Exception ee)
        {
      	    ee.printStackTrace();
      	    return null;
        }
    }
    
    public static Connection getConnection() 
    {
        Connection conn = null;
        try
        {
            conn = connThreadLocal.get();
    	    // A connection closed by releaseConnection stays in the thread-local, so the isClosed
    	    // check is what triggers a fresh fetch from the pool.
    	    if ( conn==null || conn.isClosed() ) 
    	    {
    	        connThreadLocal.remove();
    	        conn = DriverManager.getConnection( "proxool.PostgrePool" );
                connThreadLocal.set( conn );
    	    }
    	    return conn;
      	}
      	catch (Exception ee)
      	{
      		ee.printStackTrace();
      	}
      	// Null is returned when the pool cannot supply a connection; callers must check for it.
      	return null;
    }
    
    /**
     * Closes the result set, then the statement, then the connection; any of the three may be
     * null.
     */
    public static void releaseConnection(Connection conn, Statement state, ResultSet rs)
    {
	    try
	    {
	        if ( rs!=null ) 
	        {
	            rs.close();
	            // Nulling the local copies lets the finally block skip what already closed, so it
	            // retries the statement and connection only when an exception stopped the try
	            // early.
	            rs = null;
	        }	    
            if ( state != null ) 
            {
            	state.close();
            	state = null;
            }
            if ( conn != null )
            {
            	conn.close();
            	conn = null;
            }
      	}
      	catch (SQLException t)
      	{
      		t.printStackTrace();
      	}
        finally
        {
        	try { if ( state!=null) state.close(); } catch(Exception e){ }
        	try 
        	{ 
    		    if ( conn != null)
    		    {
    		    	conn.close();
    		    }
        	} 
        	catch(Exception e)
        	{ 
        		e.printStackTrace();
        	}
        }
    }
    
    public static void main(String[] args)
    {
        // The second assignment replaces the first, so the demo prints "OID = ?" for "m_lOid = ?".
        String szWhere = "m_lUserSideUnitId = ? AND m_lTargetSideUnitId = ? OR TYPE = ?";
        szWhere = "m_lOid = ?";
        System.out.println( transferColumn(UnitConnection.class, szWhere) );
    }
}
