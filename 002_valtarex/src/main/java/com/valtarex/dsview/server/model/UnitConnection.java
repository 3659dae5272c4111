/*
 * Stores and queries typed connections that link a user-side unit and port to a target-side unit
 * and port, each side also carrying a relationship code. Static tables translate the integer type
 * and relationship codes to and from external string names, and loadDSViewTypes registers each
 * connection type name as a type mapping with the DSVIEW owner type. Instance predicates classify
 * a connection by its type code; the KVM and controller checks also load the target-side unit
 * through a TransactionManager. Static finders either go through a JPA EntityManager or open a raw
 * JDBC connection. The JDBC finders build SQL from a caller-supplied WHERE clause, bind parameters
 * with bindVars and copy each row into a bean with generateBean.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.Session;

@Entity
@DiscriminatorValue("UnitConnection")
@SuppressWarnings({"unchecked","rawtypes"})
public class UnitConnection extends AbstractUnitConnection {

    // Caller-facing relationship names; internConnRelationshipMap turns each into a target-side
    // code from 1 to 6, and externConnRelationshipMap maps the external avct strings back to it.
    public enum RelationshipType { RUNS_ON, CONNECTED_TO, INSTALLED_ON, ACTIVATED_BY, SUPPORTED_BY, MANAGED_BY }

    // Integer connection type codes kept in the type column; the numbering jumps from 16 to 20, so
    // a code is not a position in any table.
    public static final int TYPE_ANY            = 0;
    public static final int TYPE_KVM            = 1;
    public static final int TYPE_SERIAL         = 2;
    public static final int TYPE_POWER          = 3;
    public static final int TYPE_SPC            = 4;
    public static final int TYPE_IPMI           = 5;
    public static final int TYPE_KVM_DVCEMB     = 6;
    public static final int TYPE_KVM_NECIPF     = 7;
    public static final int TYPE_DELLDRAC       = 8;
    public static final int TYPE_IBMRSA         = 9;
    public static final int TYPE_CLI            = 10;
    public static final int TYPE_PMD            = 11;
    public static final int TYPE_SOL            = 12;
    public static final int TYPE_SERVICE_TERMINALSERVICES = 13;
    public static final int TYPE_SERVICE_VNC    = 14;
    public static final int TYPE_SERVICE_XTERM  = 15;
    public static final int TYPE_SERVICE_NX     = 16;
    public static final int TYPE_SERVICE_SSH    = 20;
    public static final int TYPE_LOGICAL_RELATION       = 21;	
    public static final int TYPE_CONTAINMENT	= 22;
    public static final int TYPE_DATA_MONITORING = 23;
    public static final int TYPE_SERVICE_TELNET = 24;

    
    // Pairs each connection type code with its external name; loadDSViewTypes walks the rows in
    // order, casting column 0 to Integer and column 1 to String, so every added row must keep that
    // shape or those casts fail.
    public static final Object[][] InternalExternalMapping =
    {
        { new Integer(TYPE_KVM),        "avctKvm"               },
        { new Integer(TYPE_SERIAL),     "avctSerial"            },
        { new Integer(TYPE_POWER),      "avctPower"             },
        { new Integer(TYPE_SPC),        "avctSpc"               },
        { new Integer(TYPE_IPMI),       "avctIpmi"              },
        { new Integer(TYPE_KVM_DVCEMB), "avctKvmDvcEmb"         },
        { new Integer(TYPE_KVM_NECIPF), "avctKvmNecIpf"         },
        { new Integer(TYPE_DELLDRAC),   "avctKvmDellDrac"       },
        { new Integer(TYPE_IBMRSA),     "avctIbmRsa"            },
        { new Integer(TYPE_CLI),        "avctCli"               },
        { new Integer(TYPE_PMD),        "avctPmd"               },
        { new Integer(TYPE_SOL),        "avctSol"               },
        { new Integer(TYPE_SERVICE_TERMINALSERVICES), "avctTerminalServices" },
        { new Integer(TYPE_SERVICE_VNC),"avctVnc"               },
        { new Integer(TYPE_SERVICE_XTERM),"avctXterm"           },
        { new Integer(TYPE_SERVICE_NX), "avctNx"                },
        { new Integer(TYPE_SERVICE_SSH),"avctSsh"               },
        { new Integer(TYPE_LOGICAL_RELATION),"avctRelationship" },
        { new Integer(TYPE_CONTAINMENT),"avctContainment"	},
        { new Integer(TYPE_DATA_MONITORING),"avctDataMonitoring"},
    };
    
    /**
     * These are relationships for the target side of the connection.
     */
    public static final int TYPE_RUNS_ON           = 1;
    public static final int TYPE_CONNECTED_TO      = 2;
    public static final int TYPE_INSTALLED_ON      = 3;
    public static final int TYPE_ACTIVATED_BY      = 4;
    public static final int TYPE_SUPPORTED_BY      = 5;
    public static final int TYPE_MANAGED_BY        = 6;


    /**
     * These are relationships for the unit type on the user (client) side of the connection.
     */
    public static final int TYPE_RUNS                 = 1001;
    // Each user-side code is its target-side partner plus 1000, for example TYPE_INSTALLED_ON 3
    // pairs with TYPE_CONTAINS 1003 in usrTargetRelationshipMap.
    public static final int TYPE_CONNECTS_TO          = 1002;
    public static final int TYPE_CONTAINS             = 1003;
    public static final int TYPE_ACTIVATES            = 1004;
    public static final int TYPE_SUPPORTS             = 1005;
    public static final int TYPE_MANAGES              = 1006;

    // Maps a target-side code to its user-side code; setConnectionRelationshipType reads it to
    // derive the second half of the pair.
    public static final Map<Integer, Integer> usrTargetRelationshipMap;
    public static final EnumMap<RelationshipType, Integer>    internConnRelationshipMap;
    public static final Map<String, RelationshipType>         externConnRelationshipMap;
    // The target-side names are the same strings as the keys of externConnRelationshipMap, so code
    // to name to enum to code returns the starting value.
    public static final Map<Integer, String> USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP;
    public static final Map<Integer, String> TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP;

    // bindVars writes a Boolean parameter as one byte: true as 0 and false as 0xFF, which reads
    // back as -1 when treated as a signed byte.
    private static final byte BYTE_TRUE     = (byte)0;
    private static final byte BYTE_FALSE    = (byte)0xFF;

    static
    {
        // Cross-reference map for finding the User Side (client) relationship for any given Target Side relationship
    	// The 'key' is the Integer valued (internal) enum of the Target Side (where the second unit is placed).
    	// The 'value' is the Integer valued (internal) enum of the where the client/user should be placed in the relationship.
        usrTargetRelationshipMap = new HashMap<Integer, Integer>();
        usrTargetRelationshipMap.put(TYPE_RUNS_ON, TYPE_RUNS);
        usrTargetRelationshipMap.put(TYPE_CONNECTED_TO, TYPE_CONNECTS_TO);
        usrTargetRelationshipMap.put(TYPE_INSTALLED_ON, TYPE_CONTAINS);
        usrTargetRelationshipMap.put(TYPE_ACTIVATED_BY, TYPE_ACTIVATES);
        usrTargetRelationshipMap.put(TYPE_SUPPORTED_BY, TYPE_SUPPORTS);
        usrTargetRelationshipMap.put(TYPE_MANAGED_BY, TYPE_MANAGES);

        // Only 1 direction
        internConnRelationshipMap = new EnumMap<RelationshipType, Integer>(RelationshipType.class);
        internConnRelationshipMap.put(RelationshipType.RUNS_ON,       TYPE_RUNS_ON);
        internConnRelationshipMap.put(RelationshipType.CONNECTED_TO,  TYPE_CONNECTED_TO);
        internConnRelationshipMap.put(RelationshipType.INSTALLED_ON,  TYPE_INSTALLED_ON);
        internConnRelationshipMap.put(RelationshipType.ACTIVATED_BY,  TYPE_ACTIVATED_BY);
        internConnRelationshipMap.put(RelationshipType.SUPPORTED_BY,  TYPE_SUPPORTED_BY);
        internConnRelationshipMap.put(RelationshipType.MANAGED_BY,    TYPE_MANAGED_BY);

        externConnRelationshipMap = new HashMap<String, RelationshipType>();
        externConnRelationshipMap.put("avctRunsOn",        RelationshipType.RUNS_ON);
        externConnRelationshipMap.put("avctConnectedTo",   RelationshipType.CONNECTED_TO);
        externConnRelationshipMap.put("avctInstalledOn",   RelationshipType.INSTALLED_ON);
        externConnRelationshipMap.put("avctActivatedBy",   RelationshipType.ACTIVATED_BY);
        externConnRelationshipMap.put("avctSupportedBy",   RelationshipType.SUPPORTED_BY);
        externConnRelationshipMap.put("avctManagedBy",     RelationshipType.MANAGED_BY);

        USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP   = new HashMap<Integer, String>();
        USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_RUNS,       "avctRuns");
        USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_CONNECTS_TO,"avctConnectsTo");
        USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_CONTAINS,   "avctContains");
        USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_ACTIVATES,  "avctActivates");
        USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_SUPPORTS,   "avctSupports");
        USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_MANAGES,    "avctManages");

        TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP = new HashMap<Integer, String>();
        TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_RUNS_ON,        "avctRunsOn");
        TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_CONNECTED_TO,   "avctConnectedTo");
        TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_INSTALLED_ON,   "avctInstalledOn");
        TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_ACTIVATED_BY,   "avctActivatedBy");
        TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_SUPPORTED_BY,   "avctSupportedBy");
        TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.put(TYPE_MANAGED_BY,     "avctManagedBy");

    }

    // True only for a KVM connection whose target side is missing or is not a cascade device; any
    // other type returns false before a unit is loaded, so for non-KVM types this and
    // isCascadeKvmConnection are both false.
    public boolean isNonCascadeKvmConnection(TransactionManager tzm) throws SQLException {
        if (this.getType() != this.TYPE_KVM) {
            return false;
        }
        Unit targetSideUnit = this.getTargetSideUnit(tzm);
        if (null == targetSideUnit) {
            return true;
        }
        if (!targetSideUnit.isCascadeDevice(tzm)) {
            return true;
        }
        return false;
    }
    
    // Delegates using the instance's transaction field, which must be set before this overload is
    // called.
    public boolean isNonCascadeKvmConnection() throws SQLException {
        try {
            return this.isNonCascadeKvmConnection(transaction);
        } finally {
        }
    }
	
    // True only when the type is KVM, the target-side unit can be loaded and it reports itself a
    // cascade device; a missing target counts as non-cascade.
    public boolean isCascadeKvmConnection(TransactionManager tzm) throws SQLException {
        if (this.getType() != this.TYPE_KVM) {
            return false;
        }
        Unit targetSideUnit = this.getTargetSideUnit(tzm);
        if (null == targetSideUnit) {
            return false;
        }
        if(targetSideUnit.isCascadeDevice(tzm)) {
            return true;
        }
        return false;
    }
    
    public boolean isCascadeKvmConnection() throws SQLException {
        try {
            return this.isCascadeKvmConnection(transaction);
        } finally {
        }
    }
    
    // SPC and PMD count as cascade by type code alone; only the KVM test loads the target unit,
    // and because of short-circuiting it runs only when the type is neither SPC nor PMD.
    public boolean isCascadeConnection(TransactionManager tzm) throws SQLException {
        if(isCascadeSpcConnection() || isCascadePmdConnection() || isCascadeKvmConnection(tzm)) {
            return true;
        } else {
            return false;
        }
    }
    
    // Same delegation pattern as the other no-argument overloads, relying on the transaction
    // field.
    public boolean isCascadeConnection() throws SQLException {
        try {
            return this.isCascadeConnection(this.transaction);
        } finally {
        }
    }   
    
    public boolean isCascadeSpcConnection() throws SQLException{
        return this.getType() == this.TYPE_SPC;
    }
    
    public boolean isCascadePmdConnection() throws SQLException{
        return this.getType() == this.TYPE_PMD;
    }
    
    public boolean isPowerConnection() throws SQLException{
    	return this.getType() == this.TYPE_POWER;
    }
    
	public boolean isContainmentConnection() throws SQLException{
    	return this.getType() == this.TYPE_CONTAINMENT;
    }

    public boolean isDataMonitoringConnection() throws SQLException {
        return this.getType() == this.TYPE_DATA_MONITORING;
    }
    
    public boolean isControllerConnection() throws SQLException {
        try {
            return isControllerConnection(this.transaction);
        } finally {
        }
    }
    
    // Depends only on the target-side unit, not on the connection type, so any type of connection
    // to a controller qualifies; a missing target gives false.
    public boolean isControllerConnection(TransactionManager tzm) throws SQLException {
        Unit unitTargetSide = this.getTargetSideUnit(tzm);
        if (unitTargetSide != null && unitTargetSide.isController(tzm)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Tells whether the connection id has the format of a RIP-IN connection.
     */
    public boolean isRipInConnection() {
    	
    	// Stays false when the connection id is null.
    	boolean bIsRIPInConn = false;
    	
    	String szConnId = this.getConnectionId();
    	if(szConnId !=null){
    		   		
    		//Pattern for connection id for Rip-In connection		
    		String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";    		
    		// Anchored at both ends, so find() acts as a full match: "0A1B2C-3d4e5f" matches
    		// because case is ignored, while "0A1B2C3D4E5F" or a seven-digit group does not.
    		Pattern pattern = Pattern.compile(szPattern,Pattern.CASE_INSENSITIVE);	
    		Matcher matcher = pattern.matcher(szConnId);    		
		
    		if(matcher.find()){
    			bIsRIPInConn = true;
    		}    		
    	}
    	
    	return bIsRIPInConn;
    	
    }
    
    // Registers every row of InternalExternalMapping as a connection type mapping and attaches a
    // TypeOwner with the DSVIEW owner type to it; the logged count rises once per row (20)
    // whatever loadInternalTypeDefinition did for that row.
    public static void loadDSViewTypes(TransactionManager tzm) throws SQLException
    {
        Trace.logInfo("UnitConnection:loadDSViewTypes", "Loading system defined unit types");
        int nTypesLoaded = 0;
        for (int i = 0; i < InternalExternalMapping.length; i++)
        {
            int nInternal = ((Integer)InternalExternalMapping[i][0]).intValue();
            String szExternal = (String)InternalExternalMapping[i][1];
            TypeMapping typeMapping = TypeMapping.loadInternalTypeDefinition(tzm, TypeMapping.CONNECTION_TYPE, szExternal, nInternal);
            TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
            typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
            typeOwner.setType(typeMapping);
            typeOwner.add(tzm);
            nTypesLoaded++;
        }
        Trace.logInfo("UnitConnection:loadDSViewTypes", "Loading " + nTypesLoaded + " new types");
    }

    /**
     * This sets the user side (client) relationship type when setting the target-side (server) connection relationship type, using the inverse operation.
     * @param connRelationshipType
     * @throws NmmOperationException
     */
    public void setConnectionRelationshipType(RelationshipType connRelationshipType) throws NmmOperationException {

        Integer targetSideRel;

        // Example: MANAGED_BY maps to 6, which is stored as the target side, and
        // usrTargetRelationshipMap then turns 6 into 1006 for the user side. A null argument fails
        // here with a NullPointerException before either side is set.
        targetSideRel = internConnRelationshipMap.get(connRelationshipType).intValue();

        setTargetSideRelationshipType(targetSideRel.intValue());

        Integer userSideRel = usrTargetRelationshipMap.get(targetSideRel);

        // Both tables cover all six enum values, so this throw is reached only if they fall out of
        // step, and the target side has already been changed by then.
        if (userSideRel == null) {
            throw new NmmOperationException("Invalid value for user-side connection relationship.");
        }

        setUserSideRelationshipType(userSideRel.intValue());

    }
    
    /**
     * This method assumes the unit oid is pdu type, power connection, and target unit has only 1 user units.
     * 
     * 
     */
     public static List sortUnitOidByUserSideUnitAndUserPort(List unitOidList){
        // Orders target-unit oids by the name of the user-side unit on their power connection,
        // then by user port, keeping each oid once; oids the query does not return are appended
        // afterwards in their input order.
        ArrayList sortedUnitOidList = new ArrayList();

        EntityManager em = tranz.getEntityManager();
        Query query = null;

        try {
            List ls = null;     
            
            // Builds the comma list that is spliced into the IN clause; each element must be a
            // Long, as the cast enforces.
            StringBuffer sbUnitOidList = new StringBuffer();
            Iterator iter = unitOidList.iterator();
            while(iter.hasNext()){
                long lUnitOid = (Long)iter.next();
                sbUnitOidList.append(lUnitOid);
                if(iter.hasNext()){
                    sbUnitOidList.append(",");
                }
            }
                    
            // ORDER BY b.name, a.user_port groups targets under the same user-side unit and lists
            // them in that unit's port order.
            String sql = "SELECT target_side_unit_id FROM avocentdatabase.unit_connectivity_mappings a, avocentdatabase.units b" +
                " WHERE a.user_side_unit_id = b.oid AND a.target_side_unit_id IN (" + 
                sbUnitOidList.toString() + " ) And a.type = " + TYPE_POWER + " ORDER BY b.name, a.user_port";
        
            query = em.createNativeQuery(sql);
    
            ls = query.getResultList();
            if (ls.size() > 0) {
                Iterator iterator = ls.iterator();
                while (iterator.hasNext()) {                
    
                    // The native numeric result is read as BigDecimal; the contains check keeps
                    // only the first occurrence, so a target reached through several mappings
                    // stays at its earliest sorted position.
                    long lUnitOid = ((BigDecimal)(iterator.next())).longValue();                    
                    if (!sortedUnitOidList.contains(lUnitOid)) {
                        sortedUnitOidList.add(lUnitOid);
                    }
                }
            }
    
            // if query count not equal to unitOidList.size()
            if(sortedUnitOidList.size() != unitOidList.size()){
                // Example: input [5, 7, 9] with the query yielding 7 then 5 gives [7, 5] before
                // this step and [7, 5, 9] after; removeAll relies on Long equality, so the input
                // values must be Long.
                ArrayList filteredUnitOidList = new ArrayList(unitOidList);
                filteredUnitOidList.removeAll(sortedUnitOidList);
                sortedUnitOidList.addAll(filteredUnitOidList);
            }
        } catch (Exception ex) {    
            // Any failure, including an SQL error, returns the input list unchanged rather than a
            // partial ordering.
            Trace.logInfo("UnitConnection", "Exception happens when call sortUnitOidByUserSideUnitAndUserPort");        
            return unitOidList;    
        } 

        return sortedUnitOidList;
    }

    /**
     * This method assumes the unit oid is pdu type, power connection, and target unit has only 1 user units.
     * 
     * 
     */
    public static List findPowerList(String pduOIDs) {

        // Returns power connections whose user-side unit is one of the given oids and whose target
        // unit has exactly one mapping; the subquery counts user-side ids across mappings of every
        // type, not only power.
        EntityManager em = tranz.getEntityManager();
        String where = "where m_lTargetSideUnitId in( SELECT m_lTargetSideUnitId FROM UnitConnection " + 
                "group by m_lTargetSideUnitId having count (m_lUserSideUnitId) = 1 ) "+
                "and type =" + new Integer(TYPE_POWER) +
                " and m_lUserSideUnitId in ( :pduOids ) ";

        Query query = em.createQuery("from UnitConnection "+where);
        // The oid string is parsed into a list of Long and bound as one collection parameter, so
        // its text never becomes part of the query string.
        query.setParameter("pduOids", parseOidList(pduOIDs));

        return query.getResultList();
    }

    // Splits on commas, trims each part and skips blanks, so " 12, ,34" gives [12, 34]; null gives
    // an empty list, and a non-numeric part throws NumberFormatException.
    private static List<Long> parseOidList(String szOids) {
        List<Long> oids = new ArrayList<Long>();
        if (szOids == null) return oids;
        for (String szOid : szOids.split(",")) {
            String szTrimmed = szOid.trim();
            if (szTrimmed.length() > 0) oids.add(Long.valueOf(szTrimmed));
        }
        return oids;
    }
    
    public static List findPowerUnitList() {

        EntityManager em = tranz.getEntityManager();

        // A native query with two columns, so each result element is an Object[] holding a unit's
        // oid and name; distinct collapses repeats when one user-side unit powers several
        // qualifying targets.
        String sql = "select distinct u.oid, u.name from avocentdatabase.unit_connectivity_mappings m, avocentdatabase.units u where m.target_side_unit_id in " +
        "( SELECT target_side_unit_id FROM avocentdatabase.unit_connectivity_mappings " +
        "group by target_side_unit_id having count (user_side_unit_id) = 1 ) "+
        "and m.type =" + new Integer(TYPE_POWER) + 
        " and m.user_side_unit_id = u.oid ";

        Query query = em.createNativeQuery(sql);;

        return query.getResultList();
    }
    
    // Reads mappings over JDBC rather than through the EntityManager, appending szWhere to a fixed
    // column list and binding oVars by position. Returns an empty list when nothing matches and
    // null when any exception occurs, so callers must handle null.
    public static List findAllWithoutCache(TransactionManager tran, String szWhere, Object oVars, AbstractUnitConnection.Filter filter) throws SQLException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        ResultSet tmpRs = null;
        UnitConnection obj = null;
        
        boolean incremantalSelect = false;
        
        EntityManager em = null;
        Session ss = null;
        try
        {
            conn = BaseConfiguerMapping.getConnection();
            StringBuilder sb = new StringBuilder();
			sb.append("SELECT timestamp, oid, user_side_unit_id, target_side_unit_id, user_port, ");
            sb.append("user_port_label, target_port, target_port_label, connection_id, type, user_side_relationship_type, ");
			sb.append("target_side_relationship_type FROM avocentdatabase.Unit_Connectivity_Mappings WHERE ").append(szWhere);
			ps = conn.prepareStatement(sb.toString());
            sb = null;
			bindVars(ps, oVars);
            
            do
            {
                rs = ps.executeQuery();
                
                // This first next() both detects an empty result and positions on row one; tmpRs
                // then marks that row so the loop handles it without advancing again.
                if(!rs.next()) return al;
                
                tmpRs = rs;

				while (true)
                {
	                if(tmpRs != null)
	                {
				        rs = tmpRs;
				        tmpRs = null;
	                }
                    else if(!rs.next()) break;
                    
					// Each row gets a fresh bean; obj is cleared after it is added, so a later row
					// never reuses a bean that is already in the list.
					obj = new UnitConnection();
                    UnitConnection.generateBean(obj, rs);
                    
                    if (filter == null)
                    {
                        al.add(obj);
                        obj = null;
                        continue;
                    }

                    // Filter codes: 0 keeps the row and goes on, 1 keeps it and stops, 2 skips it,
                    // 3 stops without keeping it; any other value drops the row and goes on.
                    int nFilter = filter.filter(obj);
                    
                    if (nFilter == 3)
                        break;
                    else if (nFilter == 2)
                        continue;
                    else if (nFilter == 1)
                    {
                        al.add(obj);
                    	break;
                    }
                    else if (nFilter == 0)
                    {
                        al.add(obj);
                        obj = null;
                    }
                }	// while (true)
                
				if (incremantalSelect)
                {
                	conn.commit();

				   	try
					{
                   		rs.close();
                   	}
                   	catch(Exception e)
                   	{}
			   	}
            } while(incremantalSelect);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
            return null;
        }
        finally
        {
            // Runs on every exit, including the early empty-result return and the error path,
            // releasing the connection, statement and result set together.
            BaseConfiguerMapping.releaseConnection(conn, ps, rs);
        }
        return al;
    }
    
    // Counts mappings matching szWhere under the same binding rules; both an empty result and any
    // exception yield 0, so a failure looks the same as no matches.
    public static int countWithoutCache(String szWhere, Object oVars) throws SQLException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        EntityManager em = null;
        Session ss = null;
        try
        {
            conn = BaseConfiguerMapping.getConnection();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT count(1) FROM avocentdatabase.Unit_Connectivity_Mappings WHERE ").append(szWhere);
            ps = conn.prepareStatement(sb.toString());
            sb = null;
            bindVars(ps, oVars);

	        rs = ps.executeQuery();
        
            if (!rs.next()) return 0;
            return rs.getInt(1);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
            return 0;
        }
        finally
        {
            BaseConfiguerMapping.releaseConnection(conn, ps, rs);
        }
    }
    
    // Reads columns 2 to 12 by position and skips the leading timestamp, so any SELECT that feeds
    // it must list columns in findAllWithoutCache's order; an SQL NULL in a numeric column comes
    // back as 0 from the JDBC getters.
    protected static void generateBean(AbstractUnitConnection objBean, ResultSet rs) throws SQLException  {
        objBean.setOid(rs.getLong(2));
        objBean.setUserSideUnitId(rs.getLong(3));
        objBean.setTargetSideUnitId(rs.getLong(4));
        objBean.setUserPort(rs.getInt(5));
        objBean.setUserPortLabel(rs.getString(6));
        objBean.setTargetPort(rs.getInt(7));
        objBean.setTargetPortLabel(rs.getString(8));
        objBean.setConnectionId(rs.getString(9));
        objBean.setType(rs.getInt(10));
        objBean.setUserSideRelationshipType(rs.getInt(11));
        objBean.setTargetSideRelationshipType(rs.getInt(12));
    }

    private static void bindVars(PreparedStatement ps, Object oVars) throws SQLException
    {
        // Accepts nothing, a single value or an Object[] of values, bound to parameters 1, 2 and
        // onward in array order; their number must match the ? markers in szWhere.
        if (oVars == null) return;
        Object[] aoVars;
        if (oVars instanceof Object[]) aoVars = (Object[])oVars;
        else aoVars = new Object[] {oVars};
                        
        for (int nIdx = 0; nIdx < aoVars.length; nIdx++)
        {
			Object object = aoVars[nIdx];
			// Null is bound as a VARCHAR null, a Boolean as BYTE_TRUE or BYTE_FALSE, a Date as its
			// epoch milliseconds, a DbBean as its oid, and any other type as its toString() text.
			if(object == null) ps.setNull(nIdx + 1, java.sql.Types.VARCHAR);
			else if (object instanceof Long) ps.setLong(nIdx + 1, ((Long)object).longValue());
			else if (object instanceof Integer) ps.setInt(nIdx + 1, ((Integer)object).intValue());
			else if (object instanceof Float) ps.setFloat(nIdx + 1, ((Float)object).floatValue());
			else if (object instanceof Double) ps.setDouble(nIdx + 1, ((Double)object).doubleValue());
			else if (object instanceof Byte) ps.setByte(nIdx + 1, ((Byte)object).byteValue());
			else if (object instanceof Short) ps.setShort(nIdx + 1, ((Short)object).shortValue());
			else if (object instanceof Boolean) ps.setByte(nIdx + 1, ((Boolean)object).booleanValue() ? BYTE_TRUE : BYTE_FALSE);
			else if (object instanceof BigDecimal) ps.setBigDecimal(nIdx + 1, (BigDecimal)object);
			else if (object instanceof byte[]) ps.setBytes(nIdx + 1, (byte[])object);
            else if (object instanceof Date) ps.setLong(nIdx+1, ((Date)object).getTime());
            else if (object instanceof DbBean) ps.setLong(nIdx + 1, ((DbBean)object).getOid());
			else ps.setString(nIdx + 1, object.toString());
        }
    }
}
