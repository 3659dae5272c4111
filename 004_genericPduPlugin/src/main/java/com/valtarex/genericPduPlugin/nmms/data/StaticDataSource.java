/*
 * Serves fixed, read-only values taken from configuration. Each field element becomes a
 * StaticFieldData whose "value" attribute is classified once as an integer, boolean text, a
 * resource key or a plain string, with matching field info. get matches each requested name
 * against every field, either exactly or as an indexed child. set throws for any name that touches
 * a static field and otherwise returns an empty set, so the caller can look to other sources for
 * those fields.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class StaticDataSource
   extends AbstractDataSource
{
   /**
    * Returned by set to report that this source wrote nothing.
    */
   private static final Set EMPTY_SET =  new TreeSet();

   public AbstractFieldData createFieldData( Element config )
   {
      return new StaticFieldData( config );
   }

   
   private class StaticFieldData
      extends AbstractFieldData
   {
      private DataFieldInfo m_fieldInfo;
      private FieldName m_propertyName;      
      private Object m_value;
      private boolean m_bResource;
      
      public StaticFieldData( Element config )
      {
         super( config );
         String szProperty = config.getAttribute( "value" );
            
         try
         {
            m_bResource = false;
            // An integer is tried first; "42" becomes Integer 42, passed as both numeric arguments
            // of an IntDataFieldInfo that is readable but not writeable.
            m_value = new Integer( szProperty );
            m_fieldInfo = new IntDataFieldInfo( getFullName(), 
                  (Integer)m_value, (Integer)m_value, true, false );               
         }
         catch ( NumberFormatException nfe )
         {
            // Boolean text is kept as the original string, so its case is preserved, while the
            // field info lists "true" and "false".
            if ( szProperty.equalsIgnoreCase( "true" ) || 
                 szProperty.equalsIgnoreCase( "false" ) )
            {
               m_value = szProperty;
               m_fieldInfo = new EnumDataFieldInfo( getFullName(), 
                  Arrays.asList( new String[] { "true", "false"} ), true, false );   
            }
            else if ( szProperty.startsWith( "$" ) && szProperty.endsWith( "$" ) )
            {
               m_bResource = true;
               // A value wrapped in dollar signs names a resource key built from the field name,
               // with the bracketed part stripped, and the inner text; field "outlet[2]" with
               // "$label$" gives "data.symbols.outlet.label". The regex is greedy, so "a[1]b[2]"
               // reduces to "a".
               m_value = "data.symbols." + getName().replaceAll( "\\[.*\\]", "" ) + "." +
                  szProperty.substring( 1, szProperty.length() - 1 );
               // The length bounds come from the raw attribute, dollar signs included, not from
               // the resolved text.
               m_fieldInfo = new StringDataFieldInfo( getFullName(), szProperty.length(), 
                     szProperty.length(), true, false, StringDataFieldInfo.BITS_UNICODE );
            }
            else
            {
               m_value = szProperty;
               m_fieldInfo = new StringDataFieldInfo( getFullName(), szProperty.length(), 
                     szProperty.length(), true, false, StringDataFieldInfo.BITS_UNICODE );
            }
         }
         
      }
      
      protected DataFieldInfo getFieldInfo()
      {
         return m_fieldInfo;
      }
      
      private Object get()
      {
         // Resource keys are resolved on every read; a missing key yields "???key???" rather than
         // an exception.
         if ( m_bResource )
         {
            try 
            {
               return ResourceHandler.getInstance().getResource( (String)m_value );
            }
            catch ( MissingResourceException e )
            {
               return new StringBuilder( "???" ).append( m_value ).append( "???" ).toString();
            }
         }
         else
            return m_value;
      }
      
   }


   
   
   /* Static fields are read-only; setting any of them fails. */
   public Set set( Unit unit, Map mapOfFieldNames)
   throws NmmOperationException
   {
      // check if we are readable/writeable
      List fieldDataList = getFieldDataList();
      for ( Iterator iter = mapOfFieldNames.keySet().iterator(); iter.hasNext(); )
      {
         FieldName fn = (FieldName)iter.next();
         
         for ( Iterator innerIter = fieldDataList.iterator(); innerIter.hasNext(); )
         {
            StaticFieldData mfd = (StaticFieldData)innerIter.next();
            // The first match on any requested name throws, naming the static field, so a write
            // touching even one static field fails as a whole.
            if ( mfd.isSame( fn ) || mfd.isParent( fn ) )
               throw new NmmOperationException( "error.nmm.data.not.writeable", new String[] { mfd.getFullName() } );
         }
      }
      // Reached only when no name matched; an empty set means this source accepted nothing,
      // leaving those fields for other sources.
      return EMPTY_SET;
   }

   public Map get(Unit unit, Set setOfFieldNames) 
   { 
      List fieldDataList = getFieldDataList();
      Map results = new HashMap();
      for ( Iterator iter = setOfFieldNames.iterator(); iter.hasNext(); )
      {
         FieldName fn = (FieldName)iter.next();
         for ( Iterator innerIter = fieldDataList.iterator(); innerIter.hasNext(); )
         {
            StaticFieldData sfd = (StaticFieldData)innerIter.next();
            // An exact match stores the value directly under the requested FieldName.
            if ( sfd.isSame( fn ) )
            {
               results.put( fn, sfd.get() );
            }
            else if ( sfd.isChild( fn ) )
            {
               Object value = sfd.get(); 
               // Each child match adds one entry keyed by the bracketed remaining index, so a
               // remnant of "3" gives "[3]", and several matching static fields fill the same map.
               String szIndex = "[" + fn.getRemenantChildIndex( sfd ) + "]";
               Map map = (Map)results.get( fn );
               if ( map == null )
               {
                  map = new HashMap();
                  results.put( fn, map );
               }
               map.put( szIndex, value );               
            }
         }
      }
      return results;
   }
}
