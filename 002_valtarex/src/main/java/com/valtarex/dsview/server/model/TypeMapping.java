package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Query;

/**
 * Persistent mapping between an external type string and a numeric internal value, keyed by
 * classification, dependent value and scope, with ownership by NMMs kept in TypeOwner rows.
 */
@Entity
@DiscriminatorValue("TypeMapping")
public class TypeMapping extends AbstractTypeMapping {

    /**
     * Classification codes stored in m_nClassification; each code numbers its internal values
     * independently.
     */
    public final static int UNIT_TYPE                   = 0; 
    public final static int CONNECTION_TYPE             = 1; 
    public final static int EVENT_CATEGORY              = 2; 
    public final static int EVENT_ID                    = 3; 
    public final static int EVENT_SEVERITY              = 4; 
    public final static int SESSION_TYPE                = 5; 
    public final static int FILE_TYPE                   = 6;
    public final static int FILE_CATEGORY               = 7; 
    public final static int OPERATION_TYPE              = 8;    
    public final static int TOOL_TYPE                   = 9;
    public final static int VIEW_TYPE                   = 10;
    public final static int CUSTOMIZED_COLUMN_TYPE       = 11;
    public final static int UNIT_CATEGORY               = 12;
    
    /**
     * Floor for generated internal values; values at or below it are left to types loaded with an
     * explicit internal value.
     */
    private final static int  baseTypeNumber = 1000;

    /**
     * The last internal value handed out per classification, so that a value saved in a
     * transaction not yet committed is not handed out again.
     */
    private final static Map<Integer, Integer> m_lastIds = new HashMap<Integer, Integer>();

    public static final String SZTABLE_NAME                 = "AVOCENTDATABASE.TYPE_MAPPING";

    //Scope definition for type mapping
    public static final int SCOPE_SYSTEM  = 0;
    public static final int SCOPE_LOCAL   = 1;
    public static final int SCOPE_GLOBAL  = 2;
    public static final int SCOPE_DOMAIN  = 3;  
    
    public static final String TOOL_VIEWER = "viewer"; 
    public static final String TOOL_TOOL   = "tool";

/**
 * Will return the internalType if the nmm attempts to register the external
 * type that matches internal type. If has no matches, it will save a new
 * internal type and return. Whether the matching type will be defined in more
 * than one NMM will be determined by caller.
 * 
 * @param classifier
 *            Classification of the unit type, event category, event level or
 *            extended operation
 * @param extValue
 *            The external value to be mapped to internal value
 * @return The internal value of the type mapped to the input external value.
 */
    public static TypeMapping loadInternalTypeDefinition( int classifier, String extValue,
                                                                      int internalValue )
        throws SQLException
    {
       // Passes -1 as the dependent value, the value used throughout this class for a type with no
       // parent.
       return TypeMapping.loadInternalTypeDefinition( classifier, extValue, -1, internalValue, null );
    }

    /**
     * Will return the internal type if the nmm attempts to register the external
     * type that matches internal type. If has no matches, it will save a new
     * internal type and return. Whether the matching type will be defined in more
     * than one NMM will be determined by caller.
     * 
     * @param classifier
     *            Classification of the unit type, event category, event level or
     *            extended operation
     * @param extValue
     *            The external value to be mapped to internal value
     * @param dependValue
     *           The parent type for the external value. It is used to differentiate
     *           the same event external value
     * @return The internal value of the type mapped to the input external value.
     */
       public static TypeMapping loadInternalTypeDefinition ( int classifier, String extValue,
                long dependValue, int internalValue, String param1 )
        throws SQLException
    {
        TypeMapping result = null;        
        // Opens a transaction on the shared tranz; the inner overload does the lookup and save
        // inside it.
        tranz.begin();
        try
        {
        	result = loadInternalTypeDefinition( tranz, classifier, extValue, dependValue, internalValue, param1 );
        } catch (SQLException e)
        {
            // if an error occurred, mark the transaction to be rolled back
            tranz.setRollbackOnly();
            throw e;
        } finally
        {
            // when finished, close the transaction
            tranz.end();
        }

        return result;
    }

/**
 * Will return the internal type if the nmm attempts to register the external
 * type that matches internal type. If has no matches, it will save a new
 * internal type and return. Whether the matching type will be defined in more
 * than one NMM will be determined by caller.
 * 
 * @param tzm
 *            The Transactin manager
 * @param classifier
 *            Classification of the unit type, event category, event level or
 *            extended operation
 * @param extValue
 *            The external value to be mapped to internal value
 * @return The internal value of the type mapped to the input external value.
 */ 
    public static TypeMapping loadInternalTypeDefinition( TransactionManager tzm, int classifier,
                                                                      String extValue, int internalValue )
        throws SQLException
    {
        return TypeMapping.loadInternalTypeDefinition( tzm, classifier, extValue, -1,  internalValue, null );
    }
    
    /**
     * Will return the internal type if the nmm attempts to register the external
     * type that matches internal type. If has no matches, it will save a new
     * internal type and return. Whether the matching type will be defined in more
     * than one NMM will be determined by caller.
     * 
     * @param tzm
     *            The Transactin manager
     * @param classifier
     *            Classification of the unit type, event category, event level or
     *            extended operation
     * @param extValue
     *            The external value to be mapped to internal value
     * @param dependValue
     *           The parent type for the external value. It is used to differentiate
     *           the same event external value
     * @return The internal value of the type mapped to the input external value.
     */
    public static TypeMapping loadInternalTypeDefinition( TransactionManager tzm, int classifier,
            String extValue, 
            long dependValue,
            int internalValue,
            String param1)
    throws SQLException
    {
        // Find if the type has been defined for the external value
    	TypeMapping instance = findTypebyInternalValue( tzm, classifier, internalValue, dependValue);
        if( instance != null )
        {
            return instance;
        }
        
        // A fresh instance is returned unsaved when internalValue is -1, so callers cannot tell
        // "not found" from "created" by a null check.
        instance = GlobalInjectService.getService(TypeMapping.class);
        if( internalValue != -1 )
        {
        	//Save to the table
        	instance.saveType( tzm, classifier, extValue, internalValue, dependValue, 0, param1);
        	
            return instance;
        }
        
        return instance;
    }

    
    /**
     * Will load the type definition of the input NMM.
     * 
     * @param nmmId 
     *            The id of a specific NMM. If the NMM id is null,the db will
     *            match the any NMM.
     * @param domain 
     * 			  The domain of a specific NMM. If the NMM domain is null,the db will
     *            match the any NMM. 
     * @param classifier
     *            Classification of the unit type, event category, event level or
     *            extended operation
     * @param extValue
     *            The external value to be mapped to internal value
     * @param scope The scope of the type definition of the input NMM.  
     * 
     * @return The internal value of the type mapped to the input external value.
     */
  public static TypeMapping loadNmmTypeDefinition( String nmmId, String domain, int classifier,
		 			 			  String extValue, int scope )
        throws SQLException
    {
        return TypeMapping.loadNmmTypeDefinition( nmmId, domain, classifier, extValue, scope, -1, null);
    }

    /**
     *  Will load the type definition of the input NMM.
     * @param nmmId
     * @param domain
     * @param classifier
     * @param extValue
     * @param scope
     * @param dependValue
     * @return
     * @throws SQLException
     */
  public static TypeMapping loadNmmTypeDefinition( String nmmId, String domain,
		                                              int classifier, String extValue, int scope, long dependValue, String param1 )
          throws SQLException
      {
	  TypeMapping result = null;        
      try
      {
    	  // Unlike the other wrapper, begin() is inside the try, so a failing begin() still
    	  // reaches end().
    	  tranz.begin();
    	  result = loadNmmTypeDefinition( tranz, nmmId, domain, classifier, extValue, scope, dependValue, param1 );
      } catch (SQLException e)
      {
          // if an error occurred, mark the transaction to be rolled back
          tranz.setRollbackOnly();
          throw e;
      } finally
      {
          // when finished, close the transaction
          tranz.end();
      }

      return result;
      }

  /**
   * Will load the type definition of the input NMM.
   * 
   * @param tzm 
   * 			  The Transactin manager        
   * @param nmmId 
   *            The id of a specific NMM. If the NMM id is null,the db will
   *            match the any NMM.
   * @param domain 
   * 			  The domain of a specific NMM. If the NMM domain is null,the db will
   *            match the any NMM. 
   * @param classifier
   *            Classification of the unit type, event category, event level or
   *            extended operation
   * @param extValue
   *            The external value to be mapped to internal value
   * @param scope The scope of the type definition of the input NMM.  
   * 
   * @return The internal value of the type mapped to the input external value.
   */
  public static TypeMapping loadNmmTypeDefinition( TransactionManager tzm, String nmmId, String domain,
                                                              int classifier, String extValue, int scope )
        throws SQLException
    {
        // The trailing -1 binds to the int internalValue overload, which ignores it and supplies
        // its own dependent value of -1.
        return TypeMapping.loadNmmTypeDefinition( tzm, nmmId, domain, classifier, extValue, scope, -1 );
    }

    /**
     * Will load the type definition of the input NMM.
     * 
     * @param tzm 
     * 			  The Transactin manager        
     * @param nmmId 
     *            The id of a specific NMM. If the NMM id is null,the db will
     *            match the any NMM.
     * @param domain 
     * 			  The domain of a specific NMM. If the NMM domain is null,the db will
     *            match the any NMM. 
     * @param classifier
     *            Classification of the unit type, event category, event level or
     *            extended operation
     * @param extValue
     *            The external value to be mapped to internal value
     * @param scope The scope of the type definition of the input NMM.  
     * 
     * @return The internal value of the type mapped to the input external value.
     */
    public static TypeMapping loadNmmTypeDefinition( TransactionManager tzm, String nmmId, String domain,
                                                   int classifier, String extValue,
                                                   int scope, int internalValue )
         throws SQLException
     {
    	// Both internalValue and the incoming value are dropped; the dependent value is always -1
    	// and param1 null.
    	return loadNmmTypeDefinition(tzm, nmmId, domain, classifier, extValue, 
		    							scope, -1, null);
     }
    
     
    /**
     * Will load the type definition of the input NMM.
     * 
     * @param tzm 
     * 			  The Transactin manager        
     * @param nmmId 
     *            The id of a specific NMM. If the NMM id is null,the db will
     *            match the any NMM.
     * @param domain 
     * 			  The domain of a specific NMM. If the NMM domain is null,the db will
     *            match the any NMM. 
     * @param classifier
     *            Classification of the unit type, event category, event level or
     *            extended operation
     * @param extValue
     *            The external value to be mapped to internal value
     * @param scope The scope of the type definition of the input NMM.  
     * @param dependValue The parent type when it is an event level.
     * 
     * @return The internal value of the type mapped to the input external value.
     */
    @SuppressWarnings("unchecked")
	public static TypeMapping loadNmmTypeDefinition( TransactionManager tzm, String nmmId, String domain,
                                                   int classifier, String extValue,
                                                   int scope, long dependValue, String param1 )
         throws SQLException
     {
         // A null transaction manager yields null rather than an exception.
         if( tzm == null )
         {
             return null;
         }
     	// System-scope types come only through loadInternalTypeDefinition with an explicit
     	// internal value.
     	if ( scope == SCOPE_SYSTEM )
    	{
    			// cannot save system type to the NmmTypeMapping table
    		throw new SQLException(" Please use loadInternalTypeDefinitionto load system type method.");    			
    	}
    	 
        // verify the type mapping exists in the table or not
    	TypeMapping instance = findTypebyExternalValue(tzm, nmmId, domain, classifier,
        		  extValue,  dependValue, scope );
        if( instance != null )
        {
            return instance;
        }

        // A classification without a case here, such as EVENT_SEVERITY or FILE_CATEGORY, returns
        // this new instance unsaved.
        instance = GlobalInjectService.getService(TypeMapping.class);
        
        try
        {
        	// A NumberFormatException from any loader is swallowed and the possibly unsaved
        	// instance is still returned.
        	String typeString = extValue;
	        switch( classifier )
	        {
	        case  UNIT_TYPE:
	            //unit type
	            instance.loadUnitType(tzm, typeString, scope);
	            break;
	        case  CONNECTION_TYPE:
	            //connection type
	            instance.loadConnectionType(tzm, typeString, scope);
	            break;
	        case EVENT_CATEGORY:
	            //event category
	            instance.loadEventCategory(tzm, typeString, scope);
	            break;
	        case EVENT_ID:
	            //event level
	            instance.loadEventId( tzm, typeString, scope, dependValue, param1 );
	            break;
	        case TOOL_TYPE:
	            instance.loadToolType( tzm, typeString, scope, param1 );
	            break;
	        case FILE_TYPE:
	            // For file types param1 is the family, later matched by findTypesbyFamilyCode.
	            instance.loadFileType(tzm, typeString, scope, dependValue, param1);
	            break;
	        case VIEW_TYPE:
	        	instance.loadViewType(tzm, typeString, scope);
	        	break;
	        case CUSTOMIZED_COLUMN_TYPE:
	        	instance.loadCustomizedColumnType(tzm, typeString, scope);
	        	break;
	        case OPERATION_TYPE:
	            instance.loadOperationType(tzm, typeString, scope);
	            break;
	        default:
	        }
        }catch(NumberFormatException ne)
        {
        }
         
        return instance;
     }
    
    /**
     * Save the external view type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager     
     * @param extValue
     *                        The external value
     * @param scope
     *                        The scope of the external value
     */
    private synchronized void loadViewType(TransactionManager tzm, String extValue, int scope)
            throws SQLException
    {
    	int internalValue = getNextId( tzm, VIEW_TYPE );
    	saveType( tzm, VIEW_TYPE, extValue, internalValue, -1, scope, null );
    }

    /**
     * Save the external unit type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager    
     * @param extValue
     *                        The external value
     * @param scope
     *                        The scope of the external value
     */
    private synchronized void loadUnitType(TransactionManager tzm, String extValue, int scope)
            throws SQLException
    {
    	int internalValue = getNextId( tzm, UNIT_TYPE );
    	saveType( tzm, UNIT_TYPE, extValue, internalValue, -1, scope, null );
    }
    
    /**
     * Fill this TypeMapping with the given values and save it
     * @param tzm                       The Transactin manager                  
     * @param nClassifier               The classifier of the type
     * @param szExternalValue           The external value
     * @param nInternalValue            The internal value
     * @param lDependentValue           The parent type
     * @param scope                     The scope of the type
     * @param param1                    The extra parameter of the type
     */
    private void saveType( TransactionManager tzm, int nClassifier, String szExternalValue, int nInternalValue,
                                     long lDependentValue, int scope, String param1)
        throws SQLException
    {
        // Save the new internal type
        setClassification( nClassifier );
        setInternalValue( nInternalValue );
        setExternalValue( szExternalValue );
        setDependentValue( lDependentValue );
        setScope( scope );
        setParam1( param1 );
        save( tzm );
    }

    /**
     * Save the event category type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager     
     * @param extValue
     *                        The external value
     * @param scope
     *                        The scope of the external value
     */
    private synchronized void loadEventCategory(TransactionManager tzm, String extValue, int scope )
           throws SQLException
    {
        // Save the new internal type
    	int internalValue = getNextId( tzm, EVENT_CATEGORY );
    	saveType( tzm, EVENT_CATEGORY, extValue, internalValue, -1, scope, null );
    }

    /**
     * Save the event id type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager     
     * @param extValue
     *                        The external value
     * @param scope
     *                        The scope of the external value 
     * @param parentType
     *                        The category type that the event id type depends on             
     * @param severity
     *                        The severity of the event
     */
    private synchronized void loadEventId( TransactionManager tzm, String extValue, int scope,
                                               long parentType, String severity)
        throws SQLException
    {
    	TypeMapping typeMapping;
    		
    	// dependValue is looked up as a row id, so the parent must be saved before its events are
    	// loaded.
    	typeMapping = find( tzm, parentType);
    	if( typeMapping == null )
        {
            throw new SQLException("The depend value"+ parentType +" doesn't exist. Can't load the record.");
        }else
        {
        	int internalValue = getNextId( tzm, EVENT_ID );
        	saveType( tzm, EVENT_ID, extValue, internalValue, parentType, scope, severity );
        }
	    	
    }

    /**
     * Will return a TypeMapping using the following parameters. These are used
     * to uniquely identify a TypeMapping.
     * @param nmmId
     *                        The id of a specific NMM
     * @param domain
     * @param classification
     * @param externalValue 
     * @param scope
     * @return a TypeMapping that is identified by the parameters.
     * Or null if one cannot be found with the parameters.
     */
    public static TypeMapping findTypebyExternalValue(String nmmId, String domain,
                                                int classification, String externalValue, 
                                                int scope)
    		throws SQLException
    {
        return TypeMapping.findTypebyExternalValue(nmmId, domain, classification, externalValue, -1, scope, null);
    }
    
    public static TypeMapping findTypebyExternalValue(String nmmId, String domain,
            int classification, String externalValue, long dependentValue, 
            int scope, String param1)
    throws SQLException
    {
    	try
    	{
    		// param1 is accepted but not passed on to the lookup.
    		return TypeMapping.findTypebyExternalValue(tranz, nmmId, domain, classification, externalValue, dependentValue, scope);
    	}catch(SQLException e)
    	{
    		throw e;
    	}
    }
    
    /**
     * Will return a TypeMapping using the following parameters. These are used
     * to uniquely identify a TypeMapping.
     * @param tzm                     The Transactin manager          
     * @param nmmId
     *                        The id of a specific NMM
     * @param domain
     * @param classification
     * @param externalValue 
     * @param scope
     * @return a TypeMapping that is identified by the parameters.
     * Or null if one cannot be found with the parameters.
     */
    public static TypeMapping findTypebyExternalValue(TransactionManager tzm, String nmmId, String domain,
            int classification, String externalValue, 
            int scope)
    		throws SQLException
    {
        return TypeMapping.findTypebyExternalValue(tzm, nmmId, domain, classification, externalValue, -1, scope);
    }
    
    /**
     * Find an TypeMapping with a particular externalValue and classification.
     * Only external values starting with "avct" or "Avct" are looked up.
     *      
     * @param classification
     * @param externalValue
     * @return the first matching type, or null if there is none
     * @throws SQLException
     */
    public static TypeMapping findAvctTypeByExternalValue(int classification, String externalValue)
            throws SQLException
    {
        try
        {
            // Throws NullPointerException on a null externalValue; any other prefix returns null
            // without a query.
            if (!externalValue.startsWith("avct") && !externalValue.startsWith("Avct"))
            {
                return null;
            }

            // Unused instance; the lookup runs through the static findAll.
            TypeMapping instance = GlobalInjectService.getService(TypeMapping.class);

            String whereClause = "m_nClassification = ? AND " + "m_szExternalValue = ?";
            Object[] obj = {new Integer(classification), externalValue};
            // Matches any scope and dependent value; when several rows share the external value
            // the first returned wins.
            List<TypeMapping> allTypes = TypeMapping.findAll(tranz, whereClause, obj);

            if (allTypes != null && allTypes.size() > 0)
            {
                return allTypes.get(0);
            }
        }
        catch (SQLException e)
        {
            throw e;
        }

        return null;
    }
    
    public static TypeMapping findTypeByExternalValue(int nScope, int nClassifier,
            String szExtValue) throws SQLException
    {
        String szWhere = "m_nScope = ? AND " + "m_nClassification = ? AND " + "m_szExternalValue = ?";
        Object[] oParam = new Object[3];
        // Autoboxed to Integer, matching the explicit Integer wrappers used elsewhere.
        oParam[0] = nScope;
        oParam[1] = new Integer(nClassifier);
        oParam[2] = szExtValue;
        List<TypeMapping> listTypeMapping = TypeMapping.findAll(tranz, szWhere, oParam);
        if( listTypeMapping == null || listTypeMapping.size() <= 0 )
        {
            return null;
        }
        return listTypeMapping.get(0);
    }

    /**
     * Will return a TypeMapping using the following parameters. These are used
     * to uniquely identify a TypeMapping.
     * @param tzm                  The Transactin manager             
     * @param nmmId
     *                        The id of a specific NMM
     * @param domain
     * @param classification
     * @param externalValue 
     * @param dependentValue 
     * @param scope
     * @return a TypeMapping that is identified by the parameters.
     * Or null if one cannot be found with the parameters.
     */
    @SuppressWarnings("unchecked")
	public static TypeMapping findTypebyExternalValue(TransactionManager tzm, String nmmId, String domain,
    		int classification, String externalValue , long dependentValue,
                                                int scope)
			throws SQLException
    {
	    // This instance only serves to call the non-static isOwnerType.
	    TypeMapping instance = GlobalInjectService.getService(TypeMapping.class);

        //only search TypeOwner table when scope is not system.
        String whereClause = "m_nClassification = ? AND " +
			                      "m_szExternalValue = ? AND " +
			                      "m_lDependentValue = ? AND " +
			                      "m_nScope = ?";
        // dependentValue must match exactly, so -1 finds only rows saved without a parent.
        Object[] obj = { new Integer(classification), externalValue,
        				   new Long(dependentValue), new Integer(scope)};
        List<TypeMapping> allTypes = findAll(tzm, whereClause, obj);
        if(allTypes != null && allTypes.size() > 0)
        {
        	// System rows have no owner check; the first match is returned.
        	if (scope == TypeMapping.SCOPE_SYSTEM)
        	{
        		return allTypes.get(0);
        	}else
        	{
        		Iterator<TypeMapping> iter = allTypes.iterator();
        		while(iter.hasNext())
        		{
        			TypeMapping aType = iter.next();
        			// Rows are tried in order and the first one whose owners satisfy the scope
        			// rule wins.
        			boolean isType = instance.isOwnerType(tzm, nmmId, domain, aType, scope, dependentValue);
        			if(isType)
        			{
        				return aType;
        			}
        		}
        	}
        	
        }
		
		return null;
    
    }

    /**
     * Will verify whether one TypeMapping object is defined by one NMM owner
     * @param tzm                 The Transactin manager              
     * @param nmmId
     * @param domain   
     * @param typeObj
     * @return True for there is a typeowner record for the input parameters.
     *         false for there is no one.               	           
     */
    @SuppressWarnings("unchecked")
	private boolean isOwnerType(TransactionManager tzm, String nmmId, String domain, TypeMapping typeObj, int scope, long dependValue)
	throws SQLException
    {
    	 
    	boolean isExist = false;
        // Owners are reloaded by internal value and classification, without the dependent value,
        // so event ids sharing an internal value pool their owners.
        Collection<NmmDefinition>nmms = getNmmDefs(tzm, typeObj.getClassification(), 
        			typeObj.getInternalValue() );
        switch(scope)
        {
        	case SCOPE_SYSTEM:
        		// System and global types count as owned by any NMM, so their owner lookup result
        		// is not used.
        		isExist = true;
        		break;
        	case SCOPE_LOCAL:
        		// Local scope needs an owner with the same id and domain; domain scope only needs
        		// the same domain.
        		isExist = isNmmExistbyNmmUniqueId( nmms, nmmId, domain );
        		break;
        	case SCOPE_GLOBAL:
        		isExist = true;
        		break;
        	case SCOPE_DOMAIN:
        		isExist = isNmmExistbyDomain( nmms, domain);
        		break;
        	default:
        		
        }
        return isExist;

    }
    
    /**
     * Check if one NMM with specific domain exists in an typemapping-nmm relationship 
     * @param nmms
     * @param domain
     * @return true for the NMM with specific domain exists in the relationship.
     *         false for it doesn't exist.
     */
    private boolean isNmmExistbyDomain( Collection<NmmDefinition> nmms, String domain)
    {
    	boolean exist = false;
		// A null domain never matches, even though owners exist.
		if( domain == null )
    	{
    		return exist;
    	}
    	if( nmms != null && nmms.size() > 0 )
    	{
            for (NmmDefinition aNmm : nmms)			
    		{
    			if(aNmm.getDomainName().equals(domain))
    			{
    				exist = true;
    				break;
    			}
    		}
    	}
    	return exist;
    }
    
    /**
     * Check if one NMM corresponding to an ID and a domain name exists in an typemapping-nmm relationship 
     * @param nmmId
     * @param domain
     * @param nmms
     * @return true for the NMM with specific id and domain exists in the relationship.
     *         false for it doesn't exist.
     */
    private boolean isNmmExistbyNmmUniqueId( Collection<NmmDefinition> nmms, String nmmId, String domain )
    {
    	boolean exist = false;
		// Both the id and the domain must be non-null to match.
		if( nmmId == null || domain == null )
    	{
    		return exist;
    	}
    	if( nmms != null && nmms.size() > 0 )
    	{
    		for (NmmDefinition aNmm : nmms)
    		{
    			if(aNmm.getDomainName().equals(domain))
    			{
    				if(aNmm.getNmmId().equals(nmmId))
    				{
    					exist = true;
    					break;
    				}
    			}
    		}
    	}
    	return exist;
    }
    
    /**
     * Find the type by its classification, internal value and dependent value
     * @param tzm                  The Transactin manager             
     * @param classifier
     * @param innerValue
     * @param dependValue
     * @return The type that matches the parameters,
     * null if there is no type that matches the criterion.
     */
    public static TypeMapping findTypebyInternalValue( TransactionManager tzm, int classifier, 
    		int innerValue, long dependValue )
    throws SQLException
    {
        if( tzm == null )
        {
            return null;
        }
    	// The dependent value is part of the key, so -1 must be passed for types without a parent.
    	String whereClause = "m_nInternalValue = ? AND m_nClassification = ? AND m_lDependentValue = ?";
    	Object[] objs = {new Integer(innerValue), new Integer(classifier), new Long(dependValue) };
    	return find( tzm, whereClause, objs);
     
    }
    
    public static TypeMapping findTypebyInternalValue( TransactionManager tzm, int classifier, 
    												   int innerValue )
    throws SQLException
    {
    	// Ignores the dependent value; when several rows match, which one find returns depends on
    	// find.
    	String whereClause = "m_nInternalValue = ? AND m_nClassification = ?";
    	Object[] objs = { new Integer(innerValue), new Integer(classifier)};
    	return find( tzm, whereClause, objs);
    	
    }

    /**
     * Find the type by its classification and internal value
     * @param classifier
     * @param innerValue
     * @return The type that matches the parameters,
     * null if there is no type that matches the criterion.
     */
    public static TypeMapping findTypebyInternalValue( int classifier, int innerValue)
    throws SQLException
    {
    	return findTypebyInternalValue( tranz, classifier, innerValue );
    }

    /**
     * Find the type by its classification, internal value and dependent value
     * @param classifier
     * @param innerValue
     * @param lDependValue
     * @return The type that matches the parameters,
     * null if there is no type that matches the criterion.
     */
    public static TypeMapping findTypebyInternalValue( int classifier, int innerValue, long lDependValue)
    throws SQLException
    {
    	return findTypebyInternalValue( tranz, classifier, innerValue, lDependValue );
    }

    
    
    /**
     * Save the connection type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager     
     * @param extValue
     *                        The external value
     * @param scope
     *                        The scope of the external value
     */

    private synchronized void loadConnectionType(TransactionManager tzm, String extValue, int scope )
       throws SQLException
    {    
    	int internalValue = getNextId( tzm, CONNECTION_TYPE );
    	saveType( tzm, CONNECTION_TYPE, extValue, internalValue, -1, scope, null ); 
    }

    /**
     * Save the file type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager     
     * @param extValue
     *                        The external value
     * @param scope
     *                        The scope of the external value
     * @param lDependValue
     *                        The file category the type depends on
     * @param szFamily
     *                        The family of the file type
     */
    private synchronized void loadFileType( TransactionManager tzm, String extValue, int scope,
                                      long lDependValue, String szFamily )
     throws SQLException
    {
    	int internalValue = getNextId( tzm, FILE_TYPE );
    	saveType( tzm, FILE_TYPE, extValue, internalValue, lDependValue, scope, szFamily );
    }

    /**
     * Save the operation type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager          
     * @param extValue
     * @param scope
     */
    private synchronized void loadOperationType( TransactionManager tzm, String extValue, int scope )
          throws SQLException
    {
    	int internalValue = getNextId( tzm, OPERATION_TYPE );
    	saveType( tzm, OPERATION_TYPE, extValue, internalValue, -1, scope, null );
    }

    /**
     * Save the tool type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager          
     * @param extValue
     * @param scope
     * @param szFamily
     */
    private synchronized void loadToolType( TransactionManager tzm, String extValue, int scope, String szFamily )
          throws SQLException
    {
    	int internalValue = getNextId( tzm, TOOL_TYPE );
    	saveType( tzm, TOOL_TYPE, extValue, internalValue, -1, scope, szFamily);

    }

    /**
     * Save the customized column type name into db with a new internal value which can be
     * used in DSView.
     * 
     * @param tzm
     *                        The Transactin manager     
     * @param extValue
     *                        The external value
     * @param scope
     *                        The scope of the external value
     */
    private synchronized void loadCustomizedColumnType(TransactionManager tzm, String extValue, int scope)
           throws SQLException
    {

		int internalValue = getNextId( tzm, CUSTOMIZED_COLUMN_TYPE );
		saveType( tzm, CUSTOMIZED_COLUMN_TYPE, extValue, internalValue, -1, scope, null );
    }

    /**
     * Retrieve the external value based on the internal value and return.
     * 
     * @param classifier
     * @param internalValue
     * 
     * @return String                     The external value
     * corresponding to the internal value
     * @exception SQLException
     */
    public static String getTypeExtValue( int classifier, int internalValue)
    throws SQLException
    {
    	return getTypeExtValue(tranz, classifier, internalValue);
    }

    /**
     * Retrieve the external value based on the internal value and return.
     * 
     * @param tzm
     * @param classifier
     * @param internalValue
     * 
     * @return String                     The external value
     * corresponding to the internal value
     * @exception SQLException
     */
	public static String getTypeExtValue( TransactionManager tzm, int classifier, int internalValue)
    throws SQLException
    {
    	if ( tzm == null )
        {
            return null;
        }
        TypeMapping aType = findTypebyInternalValue(tzm, classifier, internalValue);
        if ( aType != null )
        {
            return aType.getExternalValue();
        }
        return null;
    }

    /**
     * Retrieve the NMMs that the type belongs to.
     * 
     * @param classification  classification regard UnitType, extended operation etc.
     * @param internalValue   the internal value of the type.
     * @return Collection<NmmDefinition> Collection of the NmmDefinition objects associated with a type.
     * @throws SQLException
     */
    public static Collection<NmmDefinition> getNmmDefs(int classification, int internalValue)
    		throws SQLException
    {
    	return getNmmDefs(tranz, classification, internalValue);
    }
    
    /**
     * Retrieve the NMMs that the type belongs to.
     * 
     * @param classifier  classification regard UnitType, extended operation etc.
     * @param internalValue   the internal value of the type.
     * @return Collection<NmmDefinition> Collection of the NmmDefinition objects associated with a type.
     * @throws SQLException
     */
    public static Collection<NmmDefinition> getNmmDefs(TransactionManager tzm, int classifier, int internalValue)
    	throws SQLException
	{
    	// Keyed by the unique NMM id so an NMM listed by several owner rows appears once.
    	Map<String, NmmDefinition> nmms = new HashMap<String, NmmDefinition>();
		TypeMapping aType = findTypebyInternalValue( tzm, classifier, internalValue );
		if( aType != null )
		{
		    // Returns an empty collection, never null, when the type or its owners are missing.
		    List list = aType.getTypeOwner( tzm );   	
		    TypeOwner aTypeOwner = null;
		    NmmDefinition aNmmDef = null;
		    if( list != null && list.size() > 0 )
		    {
		        Iterator iter = list.iterator();
		        while(iter.hasNext())
		        {
		            TypeOwner aOwner = (TypeOwner)iter.next();
		            aNmmDef = aOwner.getNmm( tzm );
		            if (aNmmDef != null)
		            {
		                String nmmUniqueId = NmmHelper.getUniqueNmmId( aNmmDef.getNmmId(), aNmmDef.getDomainName());
		                if (nmms.containsKey(nmmUniqueId) == false)
		                	nmms.put(nmmUniqueId, aNmmDef);
		            }
		        }
		    }
		}
	    return (Collection)nmms.values();
	}

    
    /**
     * Removing a type is not supported; always returns false.
     * 
     * @param domain
     * @param classifier
     * @param type
     */  
   public static boolean  removeType( String domain, Object classifier,
                                Object type )
    {   
    	return false;
    }

    /**
     * Retrieve the next usable internal value
     * @param tzm         The Transactin manager
     * @param classifier
     * @return Will return the next internal value, at least baseTypeNumber + 1
     */
    private static synchronized int getNextId(TransactionManager tzm, int classifier)
        throws SQLException
    {
        // Starts below any real value so that a failed or empty query falls through to the base
        // number.
        int  lMaxId = -1;
        Query query = null;


        // get the max internal value
        try
        {
            // The classifier is an int concatenated into native SQL, so only numbers reach the
            // statement text.
            query = tzm.getEntityManager().createNativeQuery( 
                                    "SELECT MAX( internalvalue ) FROM " + SZTABLE_NAME + " WHERE CLASSIFICATION=" + classifier );

            // if the query was successful, use the max id from the database.
            if( query != null )
            {
            	// The query yields one row with the maximum; when no row of this classifier exists
            	// the maximum is null, toString throws, and the catch leaves lMaxId at -1.
            	lMaxId = Integer.parseInt( query.getResultList().get(0).toString() );
            }
        } catch( Exception e )
        {
            // no usable maximum, fall back to the base number below
        } 
        // Internal values are never handed out at or below baseTypeNumber, so with no rows or a
        // maximum of 7 the next id is 1001, and with a maximum of 1005 it is 1006.
        if( baseTypeNumber > lMaxId)
        {
        	lMaxId = baseTypeNumber;
        }
        Integer lastId = m_lastIds.get( classifier );
        if( lastId != null && lastId > lMaxId )
        {
        	lMaxId = lastId;
        }
          
        // increase lMaxId by one so there isn't a conflict with any other invoker
        lMaxId++;
        m_lastIds.put( classifier, lMaxId );
        
        // return our unique id
        return lMaxId;
    }
    
   public static boolean isExternalType(int nClassifier, int nInternalValue, long lDependValue)
    {
        try
        {
            return isExternalType(tranz, nClassifier, nInternalValue, lDependValue);
        }
        catch (Exception sql)
        {
            return false;
        }
    }

    
    /**
     * If the type is defined by a NMM not DSView, will return true
     * @param tzm
     * @param nClassifier
     * @param nInternalValue
     * @param lDependValue
     * @return
     */
    public static boolean isExternalType( TransactionManager tzm, int nClassifier, int nInternalValue, long lDependValue )
    {
    	boolean bIsExternal = false;
    	try
    	{
            TypeMapping typeMapping = TypeMapping.findTypebyInternalValue( tzm,
                                                                           nClassifier,
                                                                           nInternalValue, lDependValue );

            // System connection types are always reported as internal, whatever owners they have.
            if( (nClassifier == TypeMapping.CONNECTION_TYPE) && (typeMapping != null) && (typeMapping.getScope() == TypeMapping.SCOPE_SYSTEM) )
            {
                return bIsExternal;
            }

            // typeMapping may be null here when no row matches.
            List ownerList = TypeOwner.findAllByType( tzm, typeMapping );
            if( ownerList != null )
    		{
    			Iterator ownerIter = ownerList.iterator();
    			while( ownerIter.hasNext() )
    			{
    				TypeOwner aOwner  = (TypeOwner)ownerIter.next();
    				NmmDefinition nmmDef = aOwner.getNmm( tzm );
    				if( nmmDef != null )
    				{
    				    // Any owner makes a non-unit type external; a unit type is external only
    				    // if some owner does more than extend it.
    				    if ((nClassifier != TypeMapping.UNIT_TYPE)
    				            || !isUnitTypeExtendedByNmm(tzm, typeMapping, nmmDef))
    				    {
                            bIsExternal = true;
                            break;
    				    }
    				}
    			}
    		}
    	} catch (SQLException sqle)
    	{
            // Database errors are logged and reported as not external.
            DebugHelper.showErrorMsg("TypeMapping.isExternalType",
                    "Database error", sqle);
    	}
    	
    	return bIsExternal;
    }
    
    /**
     * Check if unit type is extended by NMM
     * 
     * @param tzm
     * @param typeMapping
     *      unit type to check
     * @param nmmDef
     *      nmm which try to extend unit type
     * @return
     *      true - unit type was extended by NMM.
     * @throws SQLException
     */
    private static boolean isUnitTypeExtendedByNmm(TransactionManager tzm,
            TypeMapping typeMapping, NmmDefinition nmmDef)
            throws SQLException
    {
        boolean bIsExtendedByNmm = false;

        try
        {
            // The owner is resolved to a live NMM by its unique id; no NMM, no element feature or
            // no element means not extended.
            Nmm nmm = NmmFactory.getNmm("uniqueId", NmmHelper
                    .getUniqueNmmId(nmmDef.getNmmId(), nmmDef.getDomainName()));

            if (nmm != null)
            {
                NmmElementFeatureInterface nefi = (NmmElementFeatureInterface) nmm
                        .getFeatureInterface("NmmElement");

                if (nefi != null)
                {
                    ElementData elementData = nefi.getElement("avctUnit",
                            typeMapping.getExternalValue());

                    // Only an element with scope 0 and the override reason "avctExtend" counts as
                    // an extension.
                    if (elementData != null
                            && elementData.getScope() == 0)
                    {
                        String szOverrideReason = elementData
                                .getOverrideReason();

                        // The null and length checks are covered by the equals test on the
                        // literal.
                        if ((szOverrideReason != null)
                                && (szOverrideReason.length() > 0)
                                && ("avctExtend"
                                        .equals(szOverrideReason)))
                        {
                            bIsExtendedByNmm = true;
                        }
                    }
                }
            }
        }
        catch (NmmOperationException noe)
        {
            DebugHelper
                    .showErrorMsg("TypeMapping.isUnitTypeExtendedByNmm",
                            "Error accessing Nmm data", noe);
        }

        return bIsExtendedByNmm;
    }
    
    @Override
	public String toString()
    {
    	StringBuffer sb = new StringBuffer();
    	sb.append("\nm_nClassifier =  ");
    	sb.append("" + getClassification());
    	sb.append("\nm_nInternalValue = ");
    	sb.append("" + getInternalValue());
    	sb.append("\nm_szExternalValue = ");
    	sb.append("" + getExternalValue());
    	sb.append("\nm_nDependentValue = ");
    	sb.append("" + getDependentValue());
    	sb.append("\nm_nScope = ");
    	sb.append("" + getScope());	
    	sb.append("\nm_nParam1 = ");
    	sb.append("" + getParam1());
    	return sb.toString();    	
    }
   
    @Override
	public boolean equals(Object obj)
    {
		if( !(obj instanceof TypeMapping) )
		{
			return false;
		}
		TypeMapping compareType =(TypeMapping)obj;
    	// Throws NullPointerException when the other object has a null external value; param1 is
    	// not compared.
    	if( compareType.getClassification() == getClassification() &&
    			compareType.getExternalValue().equals(getExternalValue()) &&
    			compareType.getInternalValue() == getInternalValue() &&
    			compareType.getDependentValue() == getDependentValue() &&
    			compareType.getScope() == getScope() )
    	{
    		return true;
    	}
    	return false;
    }
    
    public static TypeMapping findTypebyExternalValue(
            int classifier, String extValue, 
            int scope) 
    throws SQLException
    {
        return TypeMapping.findTypebyExternalValue(tranz, classifier, extValue, scope);
    }
    
    public static TypeMapping findTypebyExternalValue(TransactionManager tzm,
            int classifier, String extValue, 
            int scope) 
    throws SQLException
    {
    	// Only system scope is searched; other scopes return null. The empty id and domain are
    	// never checked, since system scope skips ownership.
    	if ( scope == SCOPE_SYSTEM )
    	{
    		return TypeMapping.findTypebyExternalValue( tzm, "", "", classifier, extValue, scope);
    	}
    	return null;
    }
    
    
    public static void loadDSViewTypes(TransactionManager tzm) throws SQLException
    {
    	// Order matters where later loaders depend on earlier rows, such as event ids needing
    	// their category rows.
    	Unit.loadDSViewTypes(tzm);
    	AuditLogEntry.loadDSViewTypesEventCategory( tzm );
    	
        UnitConnection.loadDSViewTypes(tzm);

        FileRecord.loadDSViewTypes(tzm);
        ToolAction.loadDSViewTypes(tzm);
        Operation.loadDSViewOperationTypes(tzm);
        Views.loadDSViewViewTypes(tzm);
        Views.loadDefaultViewTypes(tzm);
        ViewTypeMapping.loadDSViewViewMapping(tzm);
        
    }
    

    
    public static List findTypesbyFamilyCode(TransactionManager tzm, String catType, String family)
        throws SQLException
    {

    	// The category is looked up in scope 0, system.
    	TypeMapping categoryType = findTypebyFileCategory(tzm, 0, catType);
    	if (categoryType == null){
    		return null;
    	}
        String whereClause = "m_nClassification = ? AND " +
                             "m_lDependentValue = ? AND " +
                             	"m_szParam1 = ?";
        
        // File types store their category's oid, not its internal value, as the dependent value.
        Object[] objs = {new Integer(FILE_TYPE), new Long(categoryType.getOid()), family};
				
		return findAll(tzm, whereClause, objs);
    }
    
    public static TypeMapping findTypebyFileCategory(TransactionManager tzm, int scope, String catType)
		throws SQLException
    {
    	String whereClause = "m_nClassification = ? AND " +
    							"m_szExternalValue = ? AND " +
    							"m_nScope = ?";
    	
        Object[] objs = {new Integer(FILE_CATEGORY), catType, new Integer(scope)};
		
		return find(tzm, whereClause, objs);	
    }

	public static TypeMapping findFileTypebyExternalValue(TransactionManager tzm,
                                                       String extValue,
                                                       long dependentValue )
        throws SQLException
    {
        String whereClause = "m_nClassification = ? AND " +
                             "m_szExternalValue = ? AND " +
			                      "m_lDependentValue = ? AND " +
			                      "m_nScope = ?";
        // Only system-scope file types are found here.
        Object[] obj = { new Integer(FILE_TYPE), 
        				   extValue,
						   new Long(dependentValue),
						   new Integer(TypeMapping.SCOPE_SYSTEM)};
        return find(tzm, whereClause, obj);
    }
	
    public static TypeMapping findFileTypebyExternalValue(String extValue,
            long dependentValue)
    		throws SQLException
    {
    	return findFileTypebyExternalValue(tranz, extValue, dependentValue);   	
    }
    
    /**
     * Find all types of a classification that are owned by the given NMM.
     * @param tzm
     * @param nClassification
     * @param nmmDef 
     * @return 
     * @throws java.sql.SQLException 
     */
    public static List findAllByOwnerandClassification(TransactionManager tzm, int nClassification, NmmDefinition nmmDef )
    		throws SQLException
    {
    	// Filter sees each classification row and keeps those owned by nmmDef.
    	Filter filter = new TypeOwnerFilter(tzm, nmmDef);
        String szWhere = "m_nClassification = ?";
        Object[] obj = { nClassification };
        return findAll(tzm, szWhere, obj, filter);
    }

    private static class TypeOwnerFilter implements Filter
    {

        List m_typeList;
        NmmDefinition m_owner;
        TransactionManager m_tzm;

        private TypeOwnerFilter(TransactionManager tzm, NmmDefinition nmmDef)
        {
            // Keeps the given transaction manager for this filter only.
            m_tzm = tzm;
            m_typeList = new ArrayList();
            m_owner = nmmDef;
        }

        @Override
        public int filter( TypeMapping bean )
            throws SQLException
		{
            String szWhere = "m_lTypeId = ? AND m_lNmmId = ?";
            Object[] obj = { bean.getOid(), m_owner.getOid() };
			// The first find's result is discarded, so every bean costs two queries.
			TypeOwner.find( m_tzm, szWhere, obj );
			// Returns 0 when an owner row links this type to the NMM, otherwise 2; findAll
			// interprets these codes.
			if( TypeOwner.find(m_tzm, szWhere, obj) != null )
    			return 0;
            return 2;
		}
    }

}
