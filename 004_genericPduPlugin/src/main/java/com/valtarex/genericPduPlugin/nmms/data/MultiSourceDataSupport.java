/*
 * Combines several configured DataSource objects behind one DataFeatureInterface. init reads each
 * <source> child element, creates the named class by reflection, initialises it with that element
 * and appends it to m_sources, so document order becomes query order. A read asks each source in
 * turn for the names still unanswered, merges what they return and keeps the numerically greatest
 * status. A write offers every flattened field to every source and fails if some field was
 * accepted by none. Field info comes from the first source that knows the name, and any source
 * failure is logged and rethrown as NmmOperationException.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultiSourceDataSupport
   implements DataFeatureInterface
{
   /**
    * Sources in configuration order; get, set and getFieldInfo all walk this list front to back,
    * so earlier sources answer plain reads and field-info lookups first.
    */
   private List m_sources = new ArrayList();

   public void init( Nmm nmm, Element interfaceElement )
   throws ExceptionRequestFailed
   {
      NodeList nl = interfaceElement.getChildNodes(); 
      for( int x = 0; x < nl.getLength(); x++ )
      {
         Node n = nl.item(x);
         // Only element children are checked, so whitespace text and comment nodes between
         // <source> entries are skipped, but any other element tag fails the whole init.
         if ( n instanceof Element )
         {
            if ( ((Element)n).getTagName().equals( "source" ) )
            {
               String szClass = ((Element)n).getAttribute( "class" );
               
               DataSource dataSource = null;
               try
               {
                  // The cast sits inside the try, so a missing class, a class without a usable
                  // no-argument constructor or one that is not a DataSource all surface as
                  // ExceptionRequestFailed.
                  dataSource = (DataSource)Class.forName( szClass ).newInstance();
               }
               catch ( Exception e )
               {
                  throw new ExceptionRequestFailed( "Exception Buiding DataSource", e );
               }
                     
               dataSource.init( (Element)n );
                     
               m_sources.add( dataSource );
            }
            else
               throw new ExceptionRequestFailed( "Expected <source>: " + n );
         }
      }
   }
   public Object get( Unit unit, String szName )
   throws NmmOperationException
   { 
      // Wraps the one name in a set and delegates; the result is null when no source returned a
      // value for it.
      Set set = new TreeSet();
      set.add( szName );
      Map map = get( unit, set );
      return map.get( szName );
   }

   public Map get( Unit unit, Set setOfNames )
   throws NmmOperationException
   {
      Set setOfFieldNames = new HashSet();
      for ( Iterator iter = setOfNames.iterator(); iter.hasNext(); )       
      {
         setOfFieldNames.add( new FieldName( (String)iter.next() ) );
      }
      
      Map results = new HashMap();
      // Plain fields are removed from this set once answered, so later sources are asked only for
      // what is still missing; map fields are never removed, so every source can add entries to
      // them.
      Set remainingNames = new HashSet( setOfFieldNames );
      // results starts with very first status..
      Integer nMultiStatus = new Integer( STATUS_SUCCESS.intValue() );

      // make sure we force all sources to go..
      for ( Iterator iter = m_sources.iterator(); iter.hasNext(); )
      {
         DataSource dataSource = (DataSource)iter.next();         
         try
         {
            Map partialResults = dataSource.get( unit, remainingNames );
            for ( Iterator subIter = partialResults.entrySet().iterator(); subIter.hasNext(); )
            {
               Map.Entry me = (Map.Entry)subIter.next();
               // The status entry is recognised by reference identity with STATUS_KEY, not by
               // equals.
               if ( me.getKey() == DataFeatureInterface.STATUS_KEY )
               {                  
                  Integer nStatus = (Integer)me.getValue();
                  // The multistatus is the numberwise greatest of all statuses.
                  if ( nStatus.compareTo( nMultiStatus ) > 0 )
                     nMultiStatus = nStatus;
               }
               else
               {
                  FieldName fn = (FieldName)me.getKey();
                  String szName = fn.getFullName();
                  Object value = me.getValue();
                  // Map fields from several sources are merged: the first is copied into a fresh
                  // HashMap so the source's own map is left untouched, and later ones are added
                  // with putAll. For example {[1]=x,[2]=y} followed by {[2]=z} gives
                  // {[1]=x,[2]=z}.
                  if ( fn.isMap() )
                  {
                     Map map = (Map)results.get( szName );
                     if ( map == null )
                     {
                        map = new HashMap( (Map)value );
                        results.put( szName, map );
                     }
                     else
                        map.putAll( (Map)value );                     
                  }
                  else
                  {
                     // Results are keyed by the full name string, not by FieldName, so callers
                     // look values up with the names they passed in.
                     results.put( szName, value );
                     remainingNames.remove( fn );
                  }
               }
            }                
            // Rewritten after each source so the map always holds the running maximum; with no
            // sources configured the returned map is empty and has no status entry.
            results.put( DataFeatureInterface.STATUS_KEY, nMultiStatus );
         }
         catch ( Exception e )
         {

            Trace.logError( "MultiSourceDataSupport:get", "Data Source " + 
                  dataSource.getClass().getName() + " failed to perform get", e	);
            // An NmmOperationException is rethrown unchanged to keep its exact type; anything else
            // is wrapped.
            if ( e instanceof NmmOperationException )
               throw (NmmOperationException)e;            
            
            throw new NmmOperationException( e );
         }         
      }
      return results;
   }
   
   public void set( Unit unit, String szName, Object value )
   throws NmmOperationException
   {
      // Wraps the single pair in a map and delegates to the map form.
      Map map = new TreeMap(); 
      map.put( szName, value );
      set( unit, map );
   }
   
   public void set( Unit unit, Map mapOfValues )
   throws NmmOperationException
   {
      Map mapOfFieldNames = new HashMap();
      for ( Iterator iter = mapOfValues.entrySet().iterator(); iter.hasNext(); )
      {
         Map.Entry me = (Map.Entry)iter.next();
         FieldName fn = new FieldName( (String)me.getKey() );
         // Map-valued entries are flattened into individual indexed fields, so sources only ever
         // receive leaf names.
         if ( fn.isMap() )
            flattenSet( mapOfFieldNames, fn, (Map)me.getValue() );
         else
            mapOfFieldNames.put( fn, me.getValue() );
      }
      // Holds the fields not yet accepted; each source still receives the full map, and whatever
      // set it returns is removed from here.
      Set allFields = new HashSet( mapOfFieldNames.keySet() );
      for ( Iterator iter = m_sources.iterator(); iter.hasNext(); )
      {
         DataSource dataSource = (DataSource)iter.next();
         try
         {
            allFields.removeAll( dataSource.set( unit, mapOfFieldNames ) );          
         }
         catch ( Exception e )
         {
            Trace.logError( "MultiSourceDataSupport:set", "Data Source " + 
                  dataSource.getClass().getName() + " failed to perform set", e );
            
            if ( e instanceof NmmOperationException )
               throw (NmmOperationException)e;
            
            throw new NmmOperationException( e );
         }
      }
      // For example, with fields a and b, if the first source returns {a} and the second returns
      // an empty set, b is left and the call fails.
      if ( !allFields.isEmpty() )
      {
         Trace.logError( "MultiSourceDataSupport:set", "No Data Sources Could Set: " + allFields );
         throw new NmmOperationException( "Fields Could Not Be Set: " + allFields );
      }
   }

   private void flattenSet( Map mapOfFields, FieldName baseName, Map mapOfValues )
   {
      // Map keys are appended directly after the bracketed base, so they must carry their own
      // brackets, like the "[n]" keys StaticDataSource produces; nested maps recurse and extend
      // the name further.
      String szBaseName = baseName.getName() + "[" + baseName.getFullIndex() + "]";
      for ( Iterator iter = mapOfValues.entrySet().iterator(); iter.hasNext(); )
      {
         Map.Entry me  = (Map.Entry)iter.next();
         FieldName fn = new FieldName( szBaseName + (String)me.getKey() );
         if ( fn.isMap() )
            flattenSet( mapOfFields, fn, (Map)me.getValue() );
         else
            mapOfFields.put( fn, me.getValue() );
      }
   }
   
   public DataFieldInfo getFieldInfo( Unit unit, String szName )
   throws NmmOperationException
   {
      // The first non-null answer wins; null means no source knows the field.
      for ( Iterator iter = m_sources.iterator(); iter.hasNext(); )
      {
         DataSource dataSource = (DataSource)iter.next();
         DataFieldInfo dfi = dataSource.getFieldInfo( unit, szName );
         if ( dfi != null )
            return dfi;
      }      
      return null;
   }
}
