/*
 * Loads consistency rules from an XML file under the web application's WEB-INF directory and
 * applies them to the database. Orphan rules delete or reset rows whose foreign key value is
 * missing from every referenced table. Delete rules drop the extra rows in each group of
 * duplicates, and rename rules give duplicate names a numeric "~n" suffix. performCheck lazily
 * builds one shared instance and runs the three rule lists in turn until a full pass changes
 * nothing, then clears offline file records. A background daemon thread waits while the
 * replication, promotion or demotion system properties are set, runs the check when the sync
 * service reports the database ready, and sleeps a configurable period between runs.
 */
package com.valtarex.dsview.server.db;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.action.system.TweakAction;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.db.symmetricds.DBSyncService;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.file.OfflineFileRecordHelper;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.struts.action.ActionErrors;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *  The purpose of this class is to remove inconsistent entries in the
 *  database. It finds duplicate entries and removes or renames them. It also
 *  finds orphaned rows and deletes them. The rules are read from
 *  dbconsistency.xml.
 */
public class DbConsistency
{
    /**
     * Shared by every rule object: each Rule.execute begins a transaction on it and ends that
     * transaction in a finally block.
     */
    @Inject
    protected static TransactionManager tranz;
    
    @Inject
    protected TransactionManager transaction;
    
    /**
     * Created lazily by the first performCheck under the class lock, so the XML is parsed only
     * once per process; if parsing failed, the instance keeps whatever rules were read before the
     * error and is not rebuilt.
     */
    private static DbConsistency m_instance;

    /**
     * Filled in document order by the constructor; performCheck runs the orphan rules first, then
     * the delete-duplicate rules, then the rename-duplicate rules.
     */
    private List m_orphans = new ArrayList();
    private List m_deleteDuplicates = new ArrayList();
    private List m_renameDuplicates = new ArrayList();

    /**
     * MIN_SLEEP (10 s) is the back-off after the database is not ready or a check throws;
     * MAX_SLEEP (24 h by default) is the pause after a completed check, which getMaxTime may
     * replace.
     */
    private static long MIN_SLEEP   = 10 * 1000;	
    private static long MAX_SLEEP   = 24 * 60 * 60 * 1000; 

    /**
     * System property read by getMaxTime, given in minutes; for example "60" becomes 60 * 60 *
     * 1000 = 3,600,000 ms.
     */
    public final static String EXECUTE_PERIOD_TIME = "DbConsistency.EXECUTE_PERIOD_TIME";

    /***********************************************************
     * Public API
     ***********************************************************/
    public static boolean m_dbconsistent = false;

    /**
     * Expects a root element whose direct "table" children carry a name attribute; each child
     * element tagged orphan, delete or rename becomes one rule bound to that table, and any other
     * tag is ignored. Parser, IO and SAX errors are logged and swallowed, so the instance may hold
     * no rules, and each check then only clears offline files.
     */
    public DbConsistency()
    {
        try
        {
            Trace.logInfo("DbConsistency", "Reading dbconsistency.xml file");

            ServletContext sc = ActionServletDSView.findServletContext();
            String szPath = sc.getRealPath("/WEB-INF/etc/system/dbconsistency.xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the configuration file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new File(szPath));
            Element elem = doc.getDocumentElement();

            NodeList nl = elem.getChildNodes();

            for (int x = 0; x < nl.getLength(); x++)
            {
                Node node = nl.item(x);

                if (node instanceof Element &&
                    ((Element) node).getTagName().equals("table"))
                {
                    Element elemTable = (Element) node;
                    // The name may list several tables separated by commas or whitespace; each
                    // rule constructor qualifies every one of them with the schema prefix.
                    String szTable = elemTable.getAttribute("name");

                    NodeList nlRules = elemTable.getChildNodes();

                    for (int y = 0; y < nlRules.getLength(); y++)
                    {
                        Node ruleNode = nlRules.item(y);

                        if (ruleNode instanceof Element)
                        {
                            Element elemRule = (Element) ruleNode;

                            if (elemRule.getTagName().equals("orphan"))
                                m_orphans.add(new DeleteOrphansRule(szTable, elemRule));
                            else if (elemRule.getTagName().equals("delete"))
                                m_deleteDuplicates.add(new DeleteDuplicatesRule(szTable, elemRule));
                            else if (elemRule.getTagName().equals("rename"))
                                m_renameDuplicates.add(new RenameDuplicatesRule(szTable, elemRule));
                        }
                    }
                }
            }
        }
        catch (ParserConfigurationException pce)
        {
            Trace.logError("DbConsistency:<init>", "Parser Error", pce);
        }
        catch (IOException ioe)
        {
            Trace.logError("DbConsistency:<init>", "Error Reading XML", ioe);
        }
        catch (SAXException se)
        {
            Trace.logError("DbConsistency:<init>", "Error Parsing XML", se);
        }
    }

    /**
     * Static and synchronized, so two callers never run a check at the same time. An SQLException
     * from a rule stops the rule loop, skips the offline-file clearing and is only logged; other
     * runtime exceptions propagate to the caller.
     */
    public synchronized static void performCheck()
    {
        Trace.logInfo("DbConsistency.performCheck", "Entered");
        if(m_instance == null)
            m_instance = new DbConsistency();

        // A server that is neither primary nor backup returns before any rule runs, though the
        // instance has already been built.
        if(!DSViewDatabase.isBackup() && !DSViewDatabase.isPrimary())
        {
            Trace.logInfo("DbConsistency.performCheck", "Skipping consistency check because the DSView server is unaffiliated");    
            return;
        }

        long lStartTime = System.currentTimeMillis();
        TransactionManager conn = null;

        try
        {
            // Removed duplicates may cause other rows to become orphaned, so
            // repeatedly run them in a loop until no changes are made.
            DbUtil db = GlobalInjectService.getService(DbUtil.class);
            
            // This manager is used only for clearing offline files; the rules work through the
            // static tranz manager instead.
            conn = db.transaction;
            Trace.logInfo("DbConsistency.performCheck", "Executing database checking...");
            // Starts as true so that the outer loop runs at least once. Each inner loop repeats
            // its list until a pass changes nothing, and any change forces another outer pass. For
            // example, if deleting a duplicate parent leaves child rows pointing at it, the orphan
            // rules remove those rows on the next pass.
            boolean bChangeOccured = true;            
            while (bChangeOccured)
            {
                bChangeOccured = false;
                while (executeRules(m_instance.m_orphans))
                    bChangeOccured = true;
                while (executeRules(m_instance.m_deleteDuplicates))
                    bChangeOccured = true;
                while (executeRules(m_instance.m_renameDuplicates))
                    bChangeOccured = true;
            }
            Trace.logInfo("DbConsistency.performCheck", "Executing offline file checking...");
            // Reached only once all rule lists have converged without an SQLException.
            OfflineFileRecordHelper.clearOfflineFiles(conn);
        }
        catch (SQLException sqle)
        {
            Trace.logError("DBConsistency:performCheck", "Database error performing consistency check", sqle);
        }

        long lEndTime = System.currentTimeMillis();

        Trace.logInfo("DbConsistency.performCheck", "Done, total time=" + (lEndTime - lStartTime) + "ms");
    }

    /***********************************************************
     * Rule interface
     ***********************************************************/

    private interface Rule
    {
        /**
         * Returns true when the rule changed at least one row; the loops in performCheck depend on
         * that result to decide whether to run again.
         */
        public boolean execute() throws SQLException;
    }

    /**
     * Runs every rule in the list even after one reports a change, and returns true if any of them
     * did. An SQLException stops the loop at the failing rule.
     */
    private static boolean executeRules(List list) throws SQLException
    {
        boolean bResult = false;

        Iterator iter = list.iterator();

        while (iter.hasNext())
        {
            Rule rule = (Rule) iter.next();
            boolean bSubResult = rule.execute();

            if (bSubResult)
                bResult = true;
        }

        return bResult;
    }

    /***********************************************************
     * Execute query returning a list of orphans and then delete
     * or update the associated rows, returning whether any rows
     * were changed.
     ***********************************************************/

    private class DeleteOrphansRule implements Rule
    {

        private String m_szSelectForeignKeys;
        private String m_szUpdateForeignKeys;
        private String[] m_szSelectKeys;
        private boolean m_bNullAllowed;

        /**
         * Reads the attributes column, nullable, ftables and where. A nullable value of "no" makes
         * -1 count as an orphan. A value of "force" resets orphan values to -1 instead of deleting
         * the rows. Any other value, including empty, treats -1 as a null marker and leaves it
         * alone.
         */
        public DeleteOrphansRule(String szTable, Element element)
        {
            // Inserts the schema prefix after every run of separators, so "T1,T2" becomes "T1 ,
            // S.T2", where S is the schema prefix; the queries add S before the first table as
            // well, so every table in the list is qualified.
            szTable = szTable.replaceAll("[,\\s]+", " $0 avocentdatabase.");

            String szColumn = element.getAttribute("column");
            String szNullable = element.getAttribute("nullable");
            String szFTables = element.getAttribute("ftables");
            String szWhere = element.getAttribute("where").trim();

            if (szWhere.length() > 0)
                szWhere = " WHERE " + szWhere;

            m_bNullAllowed = !szNullable.equalsIgnoreCase("no");
            m_szSelectForeignKeys = "SELECT DISTINCT " + szColumn + " FROM avocentdatabase." + szTable + szWhere;

            // With "force", nullable is not "no", so -1 is removed from the key set during execute
            // and rows reset to -1 are not found again as orphans on the next pass.
            if (szNullable.equalsIgnoreCase("force"))
                m_szUpdateForeignKeys = "UPDATE avocentdatabase." + szTable + " SET " + szColumn + " = -1 WHERE " + szColumn + " = ?";
            else
                m_szUpdateForeignKeys = "DELETE FROM avocentdatabase." + szTable + " WHERE " + szColumn + " = ?";

            String[] aszFTables = szFTables.split("[,\\s]+");

            m_szSelectKeys = new String[aszFTables.length];

            for (int x = 0; x < aszFTables.length; x++)
            {
                // Each referenced table contributes its OID column as the set of valid key values.
                m_szSelectKeys[x] =
                    "SELECT OID FROM avocentdatabase." + aszFTables[x];
            }
        }

        /**
         * Builds the set of distinct foreign key values, drops -1 when null is allowed, then
         * removes every OID found in any referenced table; what is left is orphaned. For example,
         * keys {3, 5, -1} with referenced OIDs {3} leave {5}, and rows with value 5 are deleted or
         * reset. A failure is logged, the transaction is marked rollback-only, and the error is
         * rethrown as an SQLException that ends the whole check.
         */
        public boolean execute() throws SQLException
        {
        	int nTotalCnt = 0;
            HashSet hsKeys = new HashSet();
           
            Query ps = null;
            List rs = null;
            EntityManager conn = null;
            
            try
            {
            	tranz.begin();
                conn = tranz.getEntityManager();
                
                // Create a set of the foreign key values used by this table
                ps = conn.createNativeQuery(m_szSelectForeignKeys);            

                rs = ps.getResultList(); 

                Iterator iterator = rs.iterator();
                while(iterator.hasNext())
                {
                	Object row = iterator.next();
                	// Only BigDecimal values are used; values of any other type are ignored, both
                	// here and when referenced OIDs are subtracted below.
                	if (row instanceof java.math.BigDecimal)
                	{
                		// Converting to Long makes equal numbers from different queries match in
                		// the HashSet, because BigDecimal equality also compares scale.
                		hsKeys.add(new Long(((java.math.BigDecimal)row).longValue()));
                	}
                } 
                rs = null;
                ps = null;
                
                // Remove the constant table keys which are allowed to be null (and -1 is null)
                if (m_bNullAllowed)
                    hsKeys.remove(new Long(-1));

                // Remove every key which exists in a referenced table
                for (int x = 0; x < m_szSelectKeys.length; x++)
                {                	
                	ps = conn.createNativeQuery(m_szSelectKeys[x]);
                	
                	rs = ps.getResultList();
                	
                	iterator = rs.iterator();
                    while(iterator.hasNext())
                    {
                    	Object row = iterator.next();
                    	if (row instanceof java.math.BigDecimal)
                    	{
                    		hsKeys.remove(new Long(((java.math.BigDecimal)row).longValue()));
                    	}
                    } 
                    rs = null;
                    ps = null;
                }

                // Returning here still passes through the finally block, so the transaction is
                // ended.
                if (hsKeys.size() == 0)
                    return false;

                // Remove/Update all of the remaining orphaned by their foreign key
                ps = conn.createNativeQuery(m_szUpdateForeignKeys);

                // One native query is reused, and its single parameter is rebound for each
                // orphaned key.
                Iterator iter = hsKeys.iterator();
                while (iter.hasNext())
                {                	
                    long lOid = ((Long)iter.next()).longValue();
                    
                    Trace.logInfo("DbConsistency:DeleteOrphansRule:execute", "Executing: '" + m_szUpdateForeignKeys + "' with " + lOid);
                    
                    ps.setParameter(1, lOid);
                    
                    int nCnt = ps.executeUpdate();                                        
                    nTotalCnt += nCnt;
                    
                    Trace.logInfo("DbConsistency:DeleteOrphansRule:execute", "Removed/Updated: " + nCnt + " rows");
                }
                                
                conn = null;
                ps = null;
                
                // A key that matched no rows adds nothing to the total, so the rule reports a
                // change only when rows were actually affected.
                if (nTotalCnt > 0)
                {
                    Trace.logInfo("DbConsistency:DeleteOrphansRule:execute", "Total number of rows Removed/Updated: " + nTotalCnt + " rows");

                    return true;
                }

                return false;
                
            }
            catch(Exception ex)
            {
            	Trace.logError("DbConsisitency", "excute", ex);
                tranz.setRollbackOnly();
                throw new SQLException(ex);
            }
            finally
            {
            	// Runs on every path, including the early returns and the rethrow; after a failure
            	// the transaction has already been marked rollback-only.
            	tranz.end();
            	conn = null;
            	rs = null;
                ps = null;
            }
        }
    }

    /***********************************************************
     * Find and remove duplicate rows returning whether any rows
     * were deleted.
     ***********************************************************/

    private class DeleteDuplicatesRule implements Rule
    {
        String m_szSelectQuery;
        String m_szDelete;

        /**
         * Reads columns, which define what counts as a duplicate, along with age and where. With
         * age "oldest", timestamps sort in descending order, so the newest row comes first in each
         * group and is kept while the older rows are deleted; any other age keeps the oldest row.
         */
        public DeleteDuplicatesRule(String szTable, Element element)
        {
            szTable = szTable.replaceAll("[,\\s]+", " $0 avocentdatabase.");

            m_szDelete = "DELETE FROM avocentdatabase." + szTable + " WHERE OID = ?";

            String szColumns = element.getAttribute("columns");
            String szAge = element.getAttribute("age");
            String szDir = szAge.equalsIgnoreCase("oldest") ? "DESC" : "ASC";
            String szWhere = element.getAttribute("where").trim();

            if (szWhere.length() > 0)
                szWhere = " WHERE " + szWhere;

            // The result layout is OID at index 0, TIMESTAMP at index 1, then the listed columns
            // from index 2, which is the offset that buildList compares.
            m_szSelectQuery =
                "SELECT OID, TIMESTAMP, " + szColumns + " FROM avocentdatabase." + szTable +
                szWhere + " ORDER BY " + szColumns + ", TIMESTAMP " +
                szDir;
        }

        /**
         * Makes one pass over the sorted rows and compares each row's key columns with those of
         * the previous row; a match means the row is a later member of the same group, so it is
         * deleted by OID. For example, rows (1, "A"), (2, "A"), (3, "B") delete OID 2. Unlike the
         * orphan rule, a failure is not rethrown: the transaction is rolled back, the count is
         * reset and false is returned.
         */
        public boolean execute() throws SQLException
        {
            int nTotalCnt = 0;
            List nextItem;

            Query psSelect = null;
            Query psDelete = null;
        	  List rs = null;
        	  
            EntityManager connPsDelete = null;
            EntityManager connPsSelect = null;
            
            try
            {
                tranz.begin();

                connPsDelete = tranz.getEntityManager();
                // Both queries share one entity manager, so the deletes run in the same
                // transaction as the select.
                connPsSelect = connPsDelete;

                List prevItem = null;

                psDelete = connPsDelete.createNativeQuery(m_szDelete);
                psSelect = connPsSelect.createNativeQuery(m_szSelectQuery);                
                rs = psSelect.getResultList();
            
                // Iterate over each row and remove any duplicates
                Iterator iterator = rs.iterator();
                while (iterator.hasNext())  
                {     
                	Object[] row = (Object[])iterator.next();

                	// Check for dupes
                    nextItem = buildList(2, row);
                	// For the first row prevItem is null, so nothing is deleted. List equality
                	// compares element by element, so duplicates are found only when they sit next
                	// to each other, which the ORDER BY on the same columns ensures.
                	if (nextItem.equals(prevItem))
                	{       
                		long lOid = ((BigDecimal)row[0]).longValue();
                		Trace.logInfo("DbConsistency:DeleteDuplicatesRule:execute", "Executing: '" + m_szDelete + "' with " + lOid);

                		psDelete.setParameter(1, lOid);
                		int nCnt = psDelete.executeUpdate();

                		nTotalCnt += nCnt;                    
                		Trace.logInfo("DbConsistency:DeleteDuplicatesRule:execute", "Removed: " + nCnt + " rows");
                	}

                	// Updated even after a delete, so a run of three identical rows deletes the
                	// second and the third.
                	prevItem = nextItem;

                }
            }
            catch(Exception ex)
            {
            	Trace.logError("DbConsisitency", "excute", ex);
                // Force rollback
                tranz.setRollbackOnly();
                nTotalCnt = 0;
            }
            finally
            {
            	tranz.end();
            	rs = null;
                psSelect = null;
                psDelete = null;
                connPsSelect = null;
                connPsDelete = null;
                
            }
            
            if (nTotalCnt > 0)
            {
                Trace.logInfo("DbConsistency:DeleteDuplicatesRule:execute", "Total number of rows Removed: " +
                              nTotalCnt + " rows");

                return true;
            }

            return false;
        }
    }

    /***********************************************************
     * Find and rename duplicate rows returning whether any rows
     * were renamed.
     ***********************************************************/

    private class RenameDuplicatesRule implements Rule
    {
        String m_szSelectQuery;
        String m_szRename;
        String m_szTable;

        /**
         * Reads key, the column to rename; columns, which define a duplicate; table, an optional
         * target when the FROM list names several tables; and age and where. age works as in the
         * delete rule and chooses which row keeps its name.
         */
        public RenameDuplicatesRule(String szTable, Element element)
        {
            // Process table name and insert the schema name
            szTable = szTable.replaceAll("[,\\s]+", " $0 avocentdatabase.");

            String szOid = "OID";
            String szTimestamp = "TIMESTAMP";

            m_szTable = szTable;
            String szColumn = element.getAttribute("key");
            String szColumns = element.getAttribute("columns");
            String szRenameTable = element.getAttribute("table");

            // With no table attribute, the update targets the rule's own table string; otherwise
            // OID and TIMESTAMP are qualified with the target table so the select stays
            // unambiguous in a join.
            if (szRenameTable.equals(""))
                szRenameTable = szTable;
            else
            {
                szOid = szRenameTable + "." + szOid;
                szTimestamp = szRenameTable + "." + szTimestamp;
            }

            String szAge = element.getAttribute("age");
            String szDir = szAge.equalsIgnoreCase("oldest") ? "DESC" : "ASC";
            String szWhere = element.getAttribute("where").trim();

            if (szWhere.length() > 0)
                szWhere = " WHERE " + szWhere;

            m_szRename = "UPDATE avocentdatabase." + szRenameTable + " SET " + szColumn + " = ? WHERE OID = ?";
            // The result layout is OID at index 0, TIMESTAMP at index 1, the key column at index
            // 2, and the columns that define a duplicate from index 3, which buildList(3, ...)
            // compares; the key value is not part of the comparison.
            m_szSelectQuery =
                "SELECT " + szOid + ", " + szTimestamp + ", " + szColumn + ", " + szColumns + " FROM avocentdatabase." +
                szTable + szWhere + " ORDER BY " + szColumns + ", " + szTimestamp + " " + szDir;
        }

        /**
         * The renamed OIDs and new names are collected for one audit entry. A failure is logged
         * and rolled back without rethrowing, and then nothing is reported as renamed.
         */
        public boolean execute() throws SQLException
        {
            int nTotalCnt = 0;
            boolean bRenamed = true;
            HashMap renamedObjects = new HashMap();
            List nextItem;

            Query psSelect = null;
            Query psRename = null;
        	  List rs = null;
            EntityManager connPsRename = null;

            try
            {            	
            	tranz.begin();

            	connPsRename = tranz.getEntityManager();

            	// If we've renamed any dupes, then there could still be new
            	// dupes as a result. This loop will continue until there are
            	// no new dupe renames.
 
            	while (bRenamed)
            	{
            		// Reset before each pass over the data. It is set again whenever an update
            		// changes rows, so the data is queried again, because a new name such as "X~1"
            		// could itself match another row.
            		bRenamed = false;
                	List prevItem = null;                	
                	
                	// Both queries are rebuilt on each pass within the same transaction, so the
                	// select sees the names updated earlier.
                	psRename = connPsRename.createNativeQuery(m_szRename);
                	psSelect = connPsRename.createNativeQuery(m_szSelectQuery);                	
                	rs = psSelect.getResultList();

                	// Iterate over each row and rename any duplicates we find
                	Iterator iterator = rs.iterator();
                    while (iterator.hasNext())   
                    {           
                    	Object[] row = (Object[])iterator.next();
                    	
                    	// Check for dupes
                        nextItem = buildList(3, row);
                        if (nextItem.equals(prevItem))
                        {
                            long lOid = ((BigDecimal)row[0]).longValue();
                            // The current value of the key column, turned into text by string
                            // concatenation, is the base for the new name.
                            String szext = row[2]+"";
                            // For example, "Rack" becomes "Rack~1", and a row already named
                            // "Rack~1" becomes "Rack~2".
                            String szMangled = mangleName(szext);

                            Trace.logInfo("DbConsistency:RenameDuplicatesRule:execute", "Executing: '" + 
                                          m_szRename + "' with " + szMangled + " and " + lOid);

                            psRename.setParameter(1, szMangled);
                            psRename.setParameter(2, lOid);
                            int nCnt = psRename.executeUpdate();

                            nTotalCnt += nCnt;
                            Trace.logInfo("DbConsistency:RenameDuplicatesRule:execute", "Updated: " + nCnt + " rows");
                            // If something actually happened, then we want to
                            // make sure to execute the query again.

                            if (nCnt > 0)
                            {                            	
                                // Keyed by OID, so a row renamed in several passes keeps only its
                                // latest name for the audit entry.
                                renamedObjects.put(new Long(lOid), szMangled);
                                bRenamed = true;                                
                            }
                        }
                        prevItem = nextItem;                        
                    }                    
                    
                    rs = null;
                    psSelect = null;
                    psRename = null;                    
                    nextItem = null;
                    prevItem = null;                    
            	}
            }
            catch(Exception ex)
            {
            	Trace.logError("DbConsisitency", "excute", ex);
                // Force rollback
                tranz.setRollbackOnly();
                nTotalCnt = 0;
                renamedObjects.clear();
            }
            finally
            {
            	tranz.end();
            	rs = null;
                psSelect = null;
                psRename = null;
                connPsRename = null;
            }

            if (nTotalCnt > 0)
                Trace.logInfo("DbConsistency:RenameDuplicatesRule:execute", "Total number of rows Updated: " + nTotalCnt + " rows");

            // Returning true here makes performCheck run the rule lists again; the audit entry is
            // written only when at least one row was renamed.
            if (renamedObjects.size() > 0)
            {
                Trace.logInfo("DbConsistency:RenameDuplicatesRule:execute", "Renamed the following: " +
                    renamedObjects.values() + " from avocentdatabase." + m_szTable);

                StringBuffer szRenamedObjects = new StringBuffer();

                // Sort the values which include OID and names
                ValueSortedSet vss = new ValueSortedSet(renamedObjects);
                Iterator iter = vss.iterator();
                while (iter.hasNext())
                {
                    Map.Entry me = (Map.Entry) iter.next();
                    // The names are joined with a NUL character between entries and none after the
                    // last, so "A~1" and "B~1" become "A~1\0B~1".
                    szRenamedObjects.append(me.getValue());
                    if (iter.hasNext())
                        szRenamedObjects.append('\000');
                }

                // The first argument is the table string wrapped in "$db.objects." and "$"; the
                // second is the joined list of new names.
                AuditLogService.log(AuditEvent.EVENT_DB_DUPLICATES_RENAMED, null,
                                            new String []{"$db.objects." + m_szTable + "$",
                                                          szRenamedObjects.toString()});

                return true;
            }

            return false;
        }
    }

    /**
     * Uses a fixed maximum length of 64 characters.
     */
    private static String mangleName(String szName)
    {
        return mangleName(szName, 64);
    }

    /**
     * Strips a trailing "~n" numeric suffix, adds one to n, and cuts the base name so the result
     * fits within nMaxLength. For example, "Rack~3" gives "Rack~4". A 64-character name gets the
     * suffix "~1", so nDiff is 2, the base is cut to 62 characters, and the result is 64
     * characters long.
     */
    public static String mangleName(String szName, int nMaxLength)
    {
        int nIndex = 0;
        int nTilde = szName.lastIndexOf('~');

        if (nTilde != -1)
        {
            // If the text after the last tilde is not a number, the name is kept whole, so "a~b"
            // becomes "a~b~1" and "x~" becomes "x~~1".
            try { nIndex = Integer.parseInt(szName.substring(nTilde + 1)); szName = szName.substring(0, nTilde); } catch (Exception x) { /* not a numeric suffix, keep the name as is */}
        }

        String szSuffix = "~" + (nIndex + 1);
        int nDiff = szName.length() + szSuffix.length() - nMaxLength;

        if (nDiff <= 0)
            return szName + szSuffix;
        else
            return szName.substring(0, nMaxLength - nDiff) + szSuffix;
    }

    /**
     * Copies the row's elements from nOff through to the end, so [oid, ts, "A", 5] with offset 2
     * gives ["A", 5]; those lists are compared to detect duplicates.
     */
    private static List buildList(int nOff, Object[] rs) throws SQLException
    {
        int nCol = rs.length - 1;
        List list = new ArrayList();

        for (int x = nOff; x <= nCol; x++)
            list.add(rs[x]);

        return list;
    }

    private static class ByteArrayWrapper
    {
        byte[] m_aby;

        public ByteArrayWrapper(byte[] aby)
        {
            m_aby = aby;
        }

        public boolean equals(Object obj)
        {
            return (m_aby == null) ? (obj == null) :
                (((obj instanceof byte[]) == false) ? false :
                    Arrays.equals(m_aby, (byte[]) obj));
        }
    }
    
    /**
     * Logs and swallows any exception from performCheck, so the caller never sees a failure.
     */
    private static void excuteDbConsisitency()
    {
        try
        {
            Trace.logInfo("DbConsistency.Daemon:run", "Running Consistency Check");

            performCheck();
        }
        catch (Exception ex)
        {
            Trace.logError("DbConsistency.Daemon:run", "Exception in Consistency Check. Sleeping: " + MIN_SLEEP + "ms", ex);
        }
    }

    /**
     * Converts the period property from minutes to milliseconds. If the property is missing,
     * MAX_SLEEP keeps its current value, which may be one set by an earlier cycle rather than the
     * 24-hour default; if the value is not numeric, the change is only logged.
     */
    private static void getMaxTime()
    {
        ActionErrors errors = new ActionErrors();
        Properties props = TweakAction.getDSViewSystemProperties(errors);
        String period_time = props.getProperty(EXECUTE_PERIOD_TIME);  
        
        if(period_time != null)
        {
        	try
        	{	
        		MAX_SLEEP = Long.parseLong(period_time) * 60 * 1000;     	
        	}
        	
        	catch(NumberFormatException nfex)
        	{
        		Trace.logInfo("DbConsistency.Daemon:run", "Exception in changed type");
        	}
        }  
        
    }
    
    /**
     * Sets the flag before the thread starts; each call constructs and starts a new Daemon thread.
     */
    public synchronized static void startDaemon()
    {
        m_dbconsistent = true;
        new Daemon();
        
        AuthorizerFactory.getAuthorizer(-1L);
    }
  
    /**
    *  Main Daemon for the Database consistency checks.
    */
    private static class Daemon extends Thread
    {
        /**
         * The constructor starts the thread itself. As a daemon thread it does not keep the JVM
         * alive, and it runs at minimum priority.
         */
        public Daemon()
        {
            super("DbConsistency Daemon");
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
            start();
        }

        @SuppressWarnings("static-access")
        public void run()
        {
            // The outer loop re-enters the inner loop after an InterruptedException, so the thread
            // keeps running.
            while (true)
            {
                try
                {
                    while (true)
                    {
                        // Logs once and then polls the three system properties every 5 seconds
                        // until none of them is "true".
                        if(Boolean.parseBoolean(System.getProperty("_isDSViewReplicating")) || 
                           Boolean.parseBoolean(System.getProperty("_isDSViewPromoting")) || 
                           Boolean.parseBoolean(System.getProperty("_isDSViewDemoting")))
                            Trace.logInfo("DbConsistency.Daemon:run", "Replication or promote or demote is Running");
                        
                        while(Boolean.parseBoolean(System.getProperty("_isDSViewReplicating")) ||
                              Boolean.parseBoolean(System.getProperty("_isDSViewPromoting")) ||
                              Boolean.parseBoolean(System.getProperty("_isDSViewDemoting")))
                            sleep(5000);
                        
                        Trace.logInfo("DbConsistency.Daemon:run", "Replication and promote and demote stopped");
                        
                        Trace.logInfo("DbConsistency.Daemon:run", "m_dbconsistent be set true");
                        // The flag is set before the readiness check and is cleared on every
                        // outcome below.
                        m_dbconsistent = true;
                        
                        // Read again on every cycle, so a changed period applies from the next
                        // sleep.
                        getMaxTime();
                        
                        try
                        {
                            if(DBSyncService.isDataBaseReady())
                            {  
                                try
                                {
                                    Trace.logInfo("DbConsistency.Daemon:run", "Running Consistency Check");
                                    
                                    // On the first run m_instance is still null, so performCheck
                                    // runs straight away, without the second wait and without the
                                    // cache event; later runs wait again and then fire the event.
                                    if(m_instance != null)
                                    {
                                        if(Boolean.parseBoolean(System.getProperty("_isDSViewReplicating")) || 
                                           Boolean.parseBoolean(System.getProperty("_isDSViewPromoting")) || 
                                           Boolean.parseBoolean(System.getProperty("_isDSViewDemoting")))
                                            Trace.logInfo("DbConsistency.Daemon:run", "Replication or promote or demote is Running");
                                        
                                        while(Boolean.parseBoolean(System.getProperty("_isDSViewReplicating")) ||
                                              Boolean.parseBoolean(System.getProperty("_isDSViewPromoting")) ||
                                              Boolean.parseBoolean(System.getProperty("_isDSViewDemoting")))
                                            sleep(5000);
                                        
                                        Trace.logInfo("DbConsistency.Daemon:run", "Replication and promote and demote stopped");
                                        
                                        performCheck();
                                        
                                        // performCheck handles SQLExceptions itself, so this event
                                        // also fires after a check whose rules failed with one.
                                        ServiceEventManager.getInstance().fireCacheLoadEvent(DBEventType.PerformInitialize);
                                    }
                                    else
                                        performCheck();    
                                }
                                finally
                                {
                                    Trace.logInfo("DbConsistency.Daemon:run", "m_dbconsistent be set false");
                                    // Cleared in finally so that an exception from the check still
                                    // resets the flag before the handler below runs.
                                    m_dbconsistent = false;
                                }
                                
                                Trace.logInfo("DbConsistency.Daemon:run", "Database Consistency Check Complete. Sleeping: " +
                                              MAX_SLEEP + "ms");
                                
                                // An interrupt during this sleep goes to the outer handler, which
                                // clears the flag and restarts the loop.
                                sleep(MAX_SLEEP);
                            }
                            else
                            {
                                Trace.logInfo("DbConsistency.Daemon:run", "m_dbconsistent be set false");
                                m_dbconsistent = false;	
                                Trace.logInfo("DbConsistency.Daemon:run", "Unisync Could Not Be Locked. Sleeping: " + MIN_SLEEP + "ms");
                                
                                sleep(MIN_SLEEP);
                            }                        
                        }
                        catch(Exception ex)
                        {
                            // Any other exception, including one from the readiness check, is
                            // logged and followed by a MIN_SLEEP back-off.
                            Trace.logError("DbConsistency.Daemon:run", "Exception in Consistency Check. Sleeping: " + MIN_SLEEP + "ms", ex);
                            Trace.logInfo("DbConsistency.Daemon:run", "m_dbconsistent be set false");
                            m_dbconsistent = false;              
                            sleep(MIN_SLEEP);
                        }
                    }
                }
                catch(InterruptedException ie)
                {
                    // Clears the flag; the outer loop then starts a new cycle at once, beginning
                    // with the replication wait.
                    Trace.logInfo("DbConsistency.Daemon:run", "Thread Interrupted");
                    Trace.logInfo("DbConsistency.Daemon:run", "m_dbconsistent be set false");
                    m_dbconsistent = false;
                }        
            }
        }    	
    } 	
	
}
