/*
 * Builds an ordered list of enrollment operations from a feature XML element and runs them against
 * a unit. init must be called first: it creates each operation class by name, gives it the
 * properties from its own operation element, and stores feature-level properties separately.
 * enroll runs the operations in list order and, if one fails, undoes those already done in reverse
 * order. deenroll undoes all of them the same way. isConfigurationAvailable answers from the
 * feature-level properties alone.
 */
package com.valtarex.dsview.server.nmms.enrollment;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicEnrollmentSupport implements EnrollmentFeatureInterface
{
	private static final String TRACE_CONTEXT = "BasicEnrollmentSupport";

	/**
	 * Holds OperationInfo entries in the order their operation elements appear. enroll walks it
	 * forward and rollback walks it backward, so that order decides both.
	 */
	protected ArrayList m_operationList = new ArrayList();

	/**
	 * Feature-level properties from property elements directly under the feature element; a
	 * repeated name keeps the last value read.
	 */
	protected Properties m_properties = new Properties();
	
	/**
	 * Pairs an operation instance with the properties from its own operation element, which are
	 * passed back to it on every enroll and deenroll call.
	 */
	public class OperationInfo
	{
		private EnrollmentOperationInterface m_enrollmentOperation;
		
		private Properties m_properties;
		
		public OperationInfo( EnrollmentOperationInterface enrollmentOperation,
				Properties properties )
		{
			m_enrollmentOperation = enrollmentOperation;
			m_properties = properties;
		}
		
		public EnrollmentOperationInterface getEnrollmentOperation()
		{
			return m_enrollmentOperation;
		}
		
		public Properties getProperties()
		{
			return m_properties;
		}
	}
	
	public BasicEnrollmentSupport()
	{
	}
	
	/**
	 * @see EnrollmentFeatureInterface#init(Nmm, Element)
	 */
	public void init(Nmm nmm, Element featureElement)
		throws ExceptionRequestFailed
	{
		Trace.logInfo( TRACE_CONTEXT, "init()" );
		
		//iterate through the tags...
		NodeList operationNodes = featureElement.getChildNodes();
		// Only element children are examined, so text and comment nodes between tags are skipped.
		// Any tag other than operation or property stops parsing with an exception, and operations
		// parsed before it stay in the list.
		for ( int n = 0; n < operationNodes.getLength(); n++ )
		{
			Node operationNode = operationNodes.item( n );
			if ( operationNode instanceof Element )
			{
				Element element = (Element)operationNode;
				
				//if operation tag, parse it
				final String szTagName = element.getTagName();
				if ( szTagName.equals( "operation" ) )
				{
					parseOperationElement( element );
				}
				//if property tag, add it to the properties
				else if ( szTagName.equals( "property" ) )
				{
					final String szPropertyName = element.getAttribute( "name" );
					final String szPropertyValue = element.getAttribute( "value" );
					
					Trace.logInfo( TRACE_CONTEXT, "Property " + szPropertyName + "=[" + szPropertyValue + "]" );
					m_properties.setProperty( szPropertyName, szPropertyValue );
				}
				else
				{
					Trace.logError( TRACE_CONTEXT, "Unknown Tag: " + szTagName );
					throw new ExceptionRequestFailed( "feature element" );
				}
			}
		}
	}
	
	private void parseOperationElement( Element operationElement )	
		throws ExceptionRequestFailed
	{
		// The operation is created first, so a class that cannot be loaded fails before its
		// properties are read. Its properties go into a fresh set private to this operation, and
		// only property tags are allowed inside.
		final String szClass = operationElement.getAttribute( "class" );
		
		Trace.logInfo( TRACE_CONTEXT, "Operation=[" + szClass + "]" );
		
		//instantiate the class
		EnrollmentOperationInterface enrollmentOperation = createOperationImplementation( szClass );

		//get the operation properties
		Properties properties = new Properties();
		
		//iterate through the operation tags
		NodeList propertyNodes = operationElement.getChildNodes();
		for ( int n = 0; n < propertyNodes.getLength(); n++ )
		{
			Node propertyNode = propertyNodes.item( n );
			if ( propertyNode instanceof Element )
			{
				Element element = (Element)propertyNode;
				
				//if property tag, add it to the properties
				final String szTagName = element.getTagName();
				if ( szTagName.equals( "property" ) )
				{
					final String szPropertyName = element.getAttribute( "name" );
					final String szPropertyValue = element.getAttribute( "value" );
					
					Trace.logInfo( TRACE_CONTEXT, "Property " + szPropertyName + "=[" + szPropertyValue + "]" );
					properties.setProperty( szPropertyName, szPropertyValue );
				}
				else
				{
					Trace.logError( TRACE_CONTEXT, "Unknown Tag: " + szTagName );
					throw new ExceptionRequestFailed( "operation element" );
				}
			}
		}

		// The entry is added only after every child tag was accepted, so a rejected operation
		// element leaves no entry.
		m_operationList.add( new OperationInfo( enrollmentOperation, properties ) );
	}
	
	private EnrollmentOperationInterface createOperationImplementation( String szClass )
		throws ExceptionRequestFailed
	{
		Object object;
		
		try
		{
			// Needs a public no-argument constructor. The type check comes after instantiation, so
			// a class of the wrong type is still constructed before being rejected. Each failure
			// is logged and turned into ExceptionRequestFailed.
			object = Class.forName( szClass ).newInstance();
			
			if ( object instanceof EnrollmentOperationInterface == false )
			{
				Trace.logError( TRACE_CONTEXT, "Operation implementation class not of type EnrollmentOperationInterface." );
				throw new ExceptionRequestFailed( "feature operation implementation" );
			}
		}
		catch ( ClassNotFoundException cnfException )
		{
			Trace.logError( TRACE_CONTEXT, "Invalid Operation Class", cnfException );
			throw new ExceptionRequestFailed( "feature operation implementation" );
		}
		catch ( IllegalAccessException iaException )
		{
			Trace.logError( TRACE_CONTEXT, "Incorrect constructor access", iaException );
			throw new ExceptionRequestFailed( "feature operation implementation" );
		}
		catch ( InstantiationException instException )
		{
			Trace.logError( TRACE_CONTEXT, "Unable to instantiate", instException );
			throw new ExceptionRequestFailed( "feature operation implementation" );
		}

		return (EnrollmentOperationInterface)object;
	}
	
	private static final String SEC_CONF_AVAIL_PROPERTY = "securityConfigAvailable";

	/**
	 * @see EnrollmentFeatureInterface#isConfigurationAvailable(String, int)
	 */
	public boolean isConfigurationAvailable(String szConfiguration, int nUnitType)
		throws NmmOperationException
	{
		String szSecConfigAvailable;
	
		// Only the avctSecureMode configuration can be reported available, and only when the
		// securityConfigAvailable feature property is set.
		if ( szConfiguration == null )
		{
			return false;
		}
	
		//determine if the property is present
		if ( szConfiguration.equals( "avctSecureMode" ) )
		{
			szSecConfigAvailable = (String)m_properties.get( SEC_CONF_AVAIL_PROPERTY );
			if ( szSecConfigAvailable == null )
			{
				return false;
			}
			
			// Boolean parsing after trimming accepts true in any capitalisation and treats
			// everything else as false; for example " TRUE " gives true and "yes" gives false.
			szSecConfigAvailable = szSecConfigAvailable.trim();
			return new Boolean( szSecConfigAvailable ).booleanValue();	
		}
		else
		{
			return false;
		}
	}

	/**
	 * @see EnrollmentFeatureInterface#enroll(TransactionManager, Unit, Map)
	 */
	public void enroll(TransactionManager tzm, Unit unit, Map configMap)
		throws NmmOperationException
	{
		// configMap must hold a Boolean under avctSecureMode. It is read before any operation
		// runs, so a missing entry fails before the unit is touched.
		OperationInfo operationInfo;
		EnrollmentOperationInterface enrollmentOperation;
		boolean bSecure;
		
		//read secure mode from config map
		bSecure = ( (Boolean)configMap.get( "avctSecureMode" ) ).booleanValue();
		
		//iterate through the list of operation
		for ( int i = 0; i < m_operationList.size(); i++ )
		{
			try
			{
				operationInfo = (OperationInfo)m_operationList.get( i );
				enrollmentOperation = operationInfo.getEnrollmentOperation();
				
				//perform enroll operation
				enrollmentOperation.enroll( tzm, unit, bSecure, operationInfo.getProperties() );
			}
			catch ( Exception exception )
			{
				Trace.logInfo( TRACE_CONTEXT, "Unable to perform operation, need to rollback " + exception.toString() );
			
				//roll back what was done so far
				try
				{
					// Passing i undoes only operations 0 to i-1, not the one that failed. With
					// three operations and a failure at index 2, operation 1 and then operation 0
					// are deenrolled. A rollback failure is only logged, so the caller sees the
					// original exception.
					rollback( tzm, unit, i );
				}
				//not much can be done if rollback fails
				catch ( NmmOperationException noException )
				{
					Trace.logInfo( TRACE_CONTEXT, "Problem encountered during rollback " + noException.toString() );
				}
						
				// An NmmOperationException passes through unchanged. Any other exception is
				// wrapped, so the method keeps its declared exception type.
				if ( exception instanceof NmmOperationException )
				{
					throw (NmmOperationException)exception;
				}
				else
				{
					throw new NmmOperationException( exception );
				}
			}
		}
	}
	
	/**
	 * @see EnrollmentFeatureInterface#deenroll(TransactionManager, Unit)
	 */
	public void deenroll(TransactionManager tzm, Unit unit)
		throws NmmOperationException
	{
		// Units whose migration status is 1 are left as they are, and no operation is deenrolled.
		if ( unit.getMigrationStatus() == 1 )
		{
			Trace.logInfo( "BasicEnrollmentSupport", "Not performing deenrollment since unit is in need of migration" );
			return;
		}
		
		//roll back everything that was done
		rollback( tzm, unit, m_operationList.size() );
	}
	
	/**
	 * Deenrolls operations nFromOperation-1 down to 0, and zero does nothing. The first refresh or
	 * deenroll that throws ends the loop, so operations earlier in the list then stay enrolled.
	 */
	private void rollback( TransactionManager tzm, Unit unit, int nFromOperation )
		throws NmmOperationException
	{
		OperationInfo operationInfo;
		EnrollmentOperationInterface enrollmentOperation;
		
		//iterate through the list of operations in reverse order
		for( int i = nFromOperation - 1; i >= 0; i-- )
		{
			//refresh unit
			try
			{
				// The unit is reloaded before each step so every deenroll sees the state left by
				// the one before. A database error here is wrapped as NmmOperationException.
				unit = unit.refresh( tzm );
			}
			catch( SQLException sqlException )
			{
				throw new NmmOperationException( sqlException );
			}
			
			operationInfo = (OperationInfo)m_operationList.get( i );
			enrollmentOperation = operationInfo.getEnrollmentOperation();
			
			//perform deenroll operation
			enrollmentOperation.deenroll( tzm, unit, operationInfo.getProperties() );
		}
	}
}
