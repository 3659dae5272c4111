package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Contains the status and results for an operation to be performed on 1 to n
 * DSView objects
 */
public class TaskResults implements Serializable
{
    static final long serialVersionUID = -3933945473695914218L;
    private static final String ROOT_TAG = "task-results";

    private static final String ELEM_SUMMARY = "summary";
    private static final String ELEM_DETAIL = "detail";
    private static final String ELEM_OBJECT = "object";
    private static final String ELEM_OID = "oid";
    private static final String ELEM_PROPERTIES = "properties";
    private static final String ELEM_DATA = "data-element";

    private static final String ATTR_START = "start";
    private static final String ATTR_END = "end";
    private static final String ATTR_STATUS = "status";
    private static final String ATTR_TOTAL = "total";
    private static final String ATTR_SUCCESSFUL = "successful";
    private static final String ATTR_FAILED = "failed";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_CLASSNAME = "classname";

    private long m_lStartTime = 0;
    private long m_lEndTime = 0;
    private String m_szStatus = "";
    HashMap m_mapObjects = new HashMap();
    private long m_lTotal = 0;
    private long m_lSuccessful = 0;
    private long m_lFailed = 0;
    private long m_lRackSuccessful = 0;
    private long m_lRackFailed = 0;
    private long m_lRackTotal = 0;
    
    /**
     * TaskResults constructor
     */
    public TaskResults()
    {        
    }

    /**
     * Sets the status of the operation 
     * @param szStatus The status
     */
    public void setStatus( String szStatus )
    {
        m_szStatus = szStatus;
    }

    /**
     * Gets the status of the operation 
     * @return The status of the operation
     */
    public String getStatus()
    {
        // if this at least a 4 char string with $ as leader and tail,
        // then it has a string key recognized by the resource bundle
        // Strip the tail/head $ and retrieve the value
        if ( (m_szStatus.length() > 3) && (m_szStatus.charAt( 0 ) == '$') && 
              (m_szStatus.charAt( m_szStatus.length() - 1 ) == '$') )
        {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            String szRes = rb.getString( m_szStatus.substring( 1, m_szStatus.length() - 1 ) );
            return szRes;
        }
        return m_szStatus;
    }
    
    
    /**
     * Sets the operation overall start time (since 01/01/1970)
     * @param lStartTime The overall start time (since 01/01/1970)
     */
    public void setStartTime( long lStartTime )
    {
        m_lStartTime = lStartTime;
    }

    /**
     * Gets the operation overall start time (since 01/01/1970)
     * @return The operation overall start time
     */
    public long getStartTime()
    {
        return m_lStartTime;
    }
  
    /**
     * Sets the operation overall end time (since 01/01/1970)
     * @param lEndTime The operation overall end time (since 01/01/1970)
     */
    public void setEndTime( long lEndTime )
    {
        m_lEndTime = lEndTime;
    }

    /**
     * Gets the operation overall end time (since 01/01/1970)
     * @return The operation overall end time (since 01/01/1970)
     */
    public long getEndTime()
    {
        return m_lEndTime;
    }

    /**
     * Sets the total count of objects to be operated on
     * @param lTotal The total count of objects to be operated on
     */
    public void setTotal( long lTotal )
    {
        m_lTotal = lTotal;
    }

    /**
     * Gets the total count of objects to be operated on
     * @return The total count of objects to be operated on
     */
    public long getTotal()
    {
        return m_lTotal;
    }

    /**
     * Sets the count of successful operations
     * @param lSuccessful The number of successful operations
     */
    public void setSuccessful( long lSuccessful )
    {
        m_lSuccessful = lSuccessful;
    }

    /**
     * Gets the total successful operation counts
     * @return The successful operation count
     */
    public long getSuccessful()
    {
        return m_lSuccessful;
    }

    /**
     * Sets the count of failed operations
     * @param lFailed The number of failed operations
     */
    public void setFailed( long lFailed )
    {
        m_lFailed = lFailed;
    }

    /**
     * Gets the total failed operation counts
     * @return The failed operation count
     */
    public long getFailed()
    {
        return m_lFailed;
    }

    /**
     * Sets the status and results for a specific unit object
     * @param szName Name of the Unit involved
     * @param lStartTime The start time for the operation upon this Unit
     * @param lEndTime The end time for the operation upon this Unit
     * @param szStatus The status or results for the operation upon this Unit
     */
    public void setObjectResult( String szName, long lStartTime, long lEndTime, String szStatus )
    {
        // Results set by name alone are keyed by the name, and a later result for the same name
        // replaces the earlier one.
        m_mapObjects.put( szName, new TaskObjectStatus( szName, lStartTime, lEndTime, szStatus ) );
    }
    
    /**
     * Sets the status and results for a specific unit object
     * @param szName Name of the Unit involved
     * @param lOid Object id of the Unit involved
     * @param clazz The class type of the Unit involved
     * @param lStartTime The start time for the operation upon this Unit
     * @param lEndTime The end time for the operation upon this Unit
     * @param szStatus The status or results for the operation upon this Unit
     */
    public void setObjectResult( String szName, long lOid, Class clazz, long lStartTime, long lEndTime, String szStatus )
    {
        // Oid-based results are keyed by the oid as a decimal string, so a second result for the
        // same oid replaces the first. A name-keyed entry that happens to equal that string would
        // collide with it as well.
        m_mapObjects.put( "" + lOid, new TaskObjectStatus( szName, lOid, clazz, lStartTime, lEndTime, szStatus ) );
    }

    /**
     * Sets the status and results for a specific unit object
     * @param szName Name of the Unit involved
     * @param lOid Object id of the Unit involved
     * @param clazz The class type of the Unit involved
     * @param lStartTime The start time for the operation upon this Unit
     * @param lEndTime The end time for the operation upon this Unit
     * @param szStatus The status or results for the operation upon this Unit
     * @param data An optional set of data to be recorded with the result
     * of the operation performed.
     */
    public void setObjectResult( String szName, long lOid, Class clazz, long lStartTime, long lEndTime, String szStatus, Properties data )
    {
        m_mapObjects.put( "" + lOid, new TaskObjectStatus( szName, lOid, clazz, lStartTime, lEndTime, szStatus, data ) );
    }


    /**
     * Retrieves the results for unit objects
     * @return The results for the different unit upon which the operation
     * was performed
     */
    public Collection getObjectResults()
    {
        // This returns the map's live view, so later puts and clearResults show through it.
        return m_mapObjects.values();
    }
    
    /**
     * Clears all results info, except the start/end time for the operation
     */
    public void clearResults()
    {
        m_lTotal = 0;
        m_lSuccessful = 0;
        m_lFailed = 0;
        m_mapObjects.clear();
    }

    /**
     * Creates a XML representation of this object
     * @return Returns XML string for this object
     */
    public String toString()
    {
        Document document = XmlHelper.createDocument( ROOT_TAG );
        Element summaryElement = XmlHelper.createChildElement( document.getDocumentElement(), ELEM_SUMMARY );
        XmlHelper.createChildValue( summaryElement, ATTR_START, "" + m_lStartTime );
        XmlHelper.createChildValue( summaryElement, ATTR_END, "" + m_lEndTime );
        // The raw status is written, including any $key$ form, so a reader can still resolve it
        // through getStatus.
        XmlHelper.createChildValue( summaryElement, ATTR_STATUS, m_szStatus );
        XmlHelper.createChildValue( summaryElement, ATTR_TOTAL, "" + m_lTotal );
        XmlHelper.createChildValue( summaryElement, ATTR_SUCCESSFUL, "" + m_lSuccessful );
        XmlHelper.createChildValue( summaryElement, ATTR_FAILED, "" + m_lFailed );

        if (m_mapObjects.size() > 0 )
        {
            Element detailElement = XmlHelper.createChildElement(document.getDocumentElement(), ELEM_DETAIL );
           
            Iterator iter = m_mapObjects.values().iterator();
            while ( iter.hasNext() )
            {

                TaskObjectStatus resultobj = ( TaskObjectStatus )iter.next();

                Element objectElement = XmlHelper.createChildElement( detailElement, ELEM_OBJECT );
                XmlHelper.createChildValue( objectElement, ATTR_NAME, resultobj.getName() );
                XmlHelper.createChildValue( objectElement, ATTR_START, "" + resultobj.getStartTime() );
                XmlHelper.createChildValue( objectElement, ATTR_END, "" + resultobj.getEndTime() );
                XmlHelper.createChildValue( objectElement, ATTR_STATUS, resultobj.getStatus() );
                long lOid = resultobj.getOid();
                // An oid of -1 marks a result recorded by name only; no oid element is written for
                // it.
                if ( lOid != -1 )
                {
                    Element oidElement = XmlHelper.createChildElement(objectElement, ELEM_OID );
                    XmlHelper.createChildValue( oidElement, ATTR_VALUE, "" + lOid );
                    XmlHelper.createChildValue( oidElement, ATTR_CLASSNAME, resultobj.getClassName() );
                }

                if ( resultobj.getData() != null )
                {
                    Element propElement = XmlHelper.createChildElement(objectElement, ELEM_PROPERTIES );
                    Properties data = resultobj.getData();
                    // propertyNames also lists keys that come from the Properties defaults, and
                    // getProperty resolves them, so default values are written out as ordinary
                    // entries.
                    Enumeration e = data.propertyNames();
                    while ( e.hasMoreElements() )
                    {
                        Element dataElement = XmlHelper.createChildElement( propElement, ELEM_DATA );
                        String name = ( String )e.nextElement();
                        String value = data.getProperty( name );
                        XmlHelper.createChildValue( dataElement, ATTR_NAME, name );
                        XmlHelper.createChildValue( dataElement, ATTR_VALUE, value);
                    }
                }
            }
        }

        String szResult = "";
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The writer uses the platform default encoding, while the bytes are decoded as UTF-8
            // below, so non-ASCII text can come out garbled on other platforms. No flush is made
            // here, so the result relies on writeDocument flushing the writer.
            PrintWriter writer = new PrintWriter( baos );
            XmlHelper.writeDocument( document, writer );
            szResult = baos.toString( "UTF-8" );
        }
        catch( IOException ioe )
        {
            // On a write failure this logs and returns whatever text was decoded, usually the
            // empty string.
            Trace.logError( "TaskResults:toString", "Error Write Document", ioe );
        }

        return szResult;
    }

    /**
     * Creates a compressed XML representation of this object
     * @return Returns GZip compressed raw byte data of the XML document 
     * representing this object
     */
    public byte[] getResultsData()
    {
        Document document = XmlHelper.createDocument( ROOT_TAG );
        Element summaryElement = XmlHelper.createChildElement( document.getDocumentElement(), ELEM_SUMMARY );
        XmlHelper.createChildValue( summaryElement, ATTR_START, "" + m_lStartTime );
        XmlHelper.createChildValue( summaryElement, ATTR_END, "" + m_lEndTime );
        XmlHelper.createChildValue( summaryElement, ATTR_STATUS, m_szStatus );
        XmlHelper.createChildValue( summaryElement, ATTR_TOTAL, "" + m_lTotal );
        XmlHelper.createChildValue( summaryElement, ATTR_SUCCESSFUL, "" + m_lSuccessful );
        XmlHelper.createChildValue( summaryElement, ATTR_FAILED, "" + m_lFailed );

        if (m_mapObjects.size() > 0 )
        {
            Element detailElement = XmlHelper.createChildElement(document.getDocumentElement(), ELEM_DETAIL );
           
            Iterator iter = m_mapObjects.values().iterator();
            while ( iter.hasNext() )
            {

                TaskObjectStatus resultobj = ( TaskObjectStatus )iter.next();

                Element objectElement = XmlHelper.createChildElement( detailElement, ELEM_OBJECT );
                XmlHelper.createChildValue( objectElement, ATTR_NAME, resultobj.getName() );
                XmlHelper.createChildValue( objectElement, ATTR_START, "" + resultobj.getStartTime() );
                XmlHelper.createChildValue( objectElement, ATTR_END, "" + resultobj.getEndTime() );
                XmlHelper.createChildValue( objectElement, ATTR_STATUS, resultobj.getStatus() );
                long lOid = resultobj.getOid();
                if ( lOid != -1 )
                {
                    Element oidElement = XmlHelper.createChildElement(objectElement, ELEM_OID );
                    XmlHelper.createChildValue( oidElement, ATTR_VALUE, "" + lOid );
                    XmlHelper.createChildValue( oidElement, ATTR_CLASSNAME, resultobj.getClassName() );
                }

                if ( resultobj.getData() != null )
                {
                    Element propElement = XmlHelper.createChildElement(objectElement, ELEM_PROPERTIES );
                    Properties data = resultobj.getData();
                    Enumeration e = data.propertyNames();
                    while ( e.hasMoreElements() )
                    {
                        Element dataElement = XmlHelper.createChildElement( propElement, ELEM_DATA );
                        String name = ( String )e.nextElement();
                        String value = data.getProperty( name );
                        XmlHelper.createChildValue( dataElement, ATTR_NAME, name );
                        XmlHelper.createChildValue( dataElement, ATTR_VALUE, value);
                    }
                }
            }
        }

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(new GZIPOutputStream( baos ) );
            // As in toString, the writer uses the platform default charset, so the bytes depend on
            // where they were written.
            OutputStreamWriter writer = new OutputStreamWriter( dos );
            XmlHelper.writeDocument( document, writer );
            // Closing the outer stream finishes the gzip trailer; toByteArray before this would
            // return truncated data.
            dos.close();
            return baos.toByteArray();
        }
        catch( IOException ioe )
        {
            Trace.logError( "TaskResults:toString", "Error Write Document", ioe );
        }

        // A null return means the document could not be written.
        return null;
    }    
    
    /**
     * The XML built here duplicates toString and getResultsData, so an element added to one must
     * be added to all three and read back in readObject.
     */
    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        Document document = XmlHelper.createDocument( ROOT_TAG );
        Element summaryElement = XmlHelper.createChildElement( document.getDocumentElement(), ELEM_SUMMARY );
        XmlHelper.createChildValue( summaryElement, ATTR_START, "" + m_lStartTime );
        XmlHelper.createChildValue( summaryElement, ATTR_END, "" + m_lEndTime );
        XmlHelper.createChildValue( summaryElement, ATTR_STATUS, m_szStatus );
        XmlHelper.createChildValue( summaryElement, ATTR_TOTAL, "" + m_lTotal );
        XmlHelper.createChildValue( summaryElement, ATTR_SUCCESSFUL, "" + m_lSuccessful );
        XmlHelper.createChildValue( summaryElement, ATTR_FAILED, "" + m_lFailed );

        if (m_mapObjects.size() > 0 )
        {
            Element detailElement = XmlHelper.createChildElement(document.getDocumentElement(), ELEM_DETAIL );
           
            Iterator iter = m_mapObjects.values().iterator();
            while ( iter.hasNext() )
            {

                TaskObjectStatus resultobj = ( TaskObjectStatus )iter.next();

                Element objectElement = XmlHelper.createChildElement( detailElement, ELEM_OBJECT );
                XmlHelper.createChildValue( objectElement, ATTR_NAME, resultobj.getName() );
                XmlHelper.createChildValue( objectElement, ATTR_START, "" + resultobj.getStartTime() );
                XmlHelper.createChildValue( objectElement, ATTR_END, "" + resultobj.getEndTime() );
                XmlHelper.createChildValue( objectElement, ATTR_STATUS, resultobj.getStatus() );
                long lOid = resultobj.getOid();
                if ( lOid != -1 )
                {
                    Element oidElement = XmlHelper.createChildElement(objectElement, ELEM_OID );
                    XmlHelper.createChildValue( oidElement, ATTR_VALUE, "" + lOid );
                    XmlHelper.createChildValue( oidElement, ATTR_CLASSNAME, resultobj.getClassName() );
                }

                if ( resultobj.getData() != null )
                {
                    Element propElement = XmlHelper.createChildElement(objectElement, ELEM_PROPERTIES );
                    Properties data = resultobj.getData();
                    Enumeration e = data.propertyNames();
                    while ( e.hasMoreElements() )
                    {
                        Element dataElement = XmlHelper.createChildElement( propElement, ELEM_DATA );
                        String name = ( String )e.nextElement();
                        String value = data.getProperty( name );
                        XmlHelper.createChildValue( dataElement, ATTR_NAME, name );
                        XmlHelper.createChildValue( dataElement, ATTR_VALUE, value);
                    }
                }
            }
        }

        // Custom serialization: the whole object is written as gzip-compressed XML straight onto
        // the object stream, so no field of the default form is written. The rack counters are not
        // in the XML, so after deserialization they are always 0.
        GZIPOutputStream gzos = new GZIPOutputStream( out );
        DataOutputStream dos = new DataOutputStream( gzos );
        OutputStreamWriter writer = new OutputStreamWriter( dos );
        XmlHelper.writeDocument( document, writer );
        // Finishing the gzip wrapper completes the compressed stream while leaving the
        // ObjectOutputStream underneath open, so further objects can follow on the same stream.
        writer.flush();
        gzos.finish();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        try
        {
            // readObject must mirror writeObject: it reads the gzip-compressed XML directly from
            // the object stream, so a change to the format in one method must be made in the
            // other.
            DataInputStream dis = new DataInputStream( new GZIPInputStream( in ) );
            Document document = XmlHelper.readDocument( new InputStreamReader( dis ) );
            Element rootElement = document.getDocumentElement();
            
            Element summaryElement = null;
            // A missing summary element leaves start, end, status and the counters at their zero
            // defaults. Each summary value is required once the element exists, and a missing or
            // non-numeric one throws NumberFormatException, which is not caught in this block.
            summaryElement = XmlHelper.getChildElement( rootElement, ELEM_SUMMARY );
            if ( summaryElement != null )
            {
                String szStartTime = XmlHelper.getChildValue( summaryElement, ATTR_START );
                m_lStartTime = Long.parseLong( szStartTime );
                String szEndTime  = XmlHelper.getChildValue( summaryElement, ATTR_END );
                m_lEndTime = Long.parseLong( szEndTime );
                m_szStatus = XmlHelper.getChildValue( summaryElement, ATTR_STATUS );
                String szTotal = XmlHelper.getChildValue( summaryElement, ATTR_TOTAL );
                m_lTotal = Long.parseLong( szTotal );
                String szSuccessful = XmlHelper.getChildValue( summaryElement, ATTR_SUCCESSFUL );
                m_lSuccessful = Long.parseLong( szSuccessful );
                String szFailed = XmlHelper.getChildValue( summaryElement, ATTR_FAILED );
                m_lFailed = Long.parseLong( szFailed );
            }

            // The map is rebuilt from scratch because deserialization does not run field
            // initializers; without this line it would be null when the detail element is absent.
            m_mapObjects = new HashMap();
            Element detailElement = null;
            detailElement = XmlHelper.getChildElement( rootElement, ELEM_DETAIL );
            if ( detailElement!= null )
            {
                List listObjects = XmlHelper.getChildElements( detailElement, ELEM_OBJECT );
                Iterator iter = listObjects.iterator();
                while ( iter.hasNext() )
                {
                    try
                    {
                        Element elementObject = ( Element ) iter.next();
                        String szName = XmlHelper.getChildValue( elementObject, ATTR_NAME );
                        // Any object entry lacking name, start, end or status is skipped silently
                        // rather than failing the whole read.
                        if ( szName == null )
                            continue;
                      
                        String szStart = XmlHelper.getChildValue( elementObject, ATTR_START );
                        if ( szStart == null )
                            continue;
                      
                        long lStartTime = Long.parseLong( szStart );
                        String szEnd = XmlHelper.getChildValue( elementObject, ATTR_END );
                        if ( szEnd == null )
                            continue;
                      
                        long lEndTime = Long.parseLong( szEnd );
                        String szStatus = XmlHelper.getChildValue( elementObject, ATTR_STATUS );
                        if ( szStatus == null )
                            continue;
                      
                        String szOidValue = null;
                        String szOidClassName = null;
                        Element elementOid = XmlHelper.getChildElement( elementObject, ELEM_OID );
                        if ( elementOid != null )
                        {
                            szOidValue = XmlHelper.getChildValue( elementOid, ATTR_VALUE );
                            szOidClassName = XmlHelper.getChildValue( elementOid, ATTR_CLASSNAME );
                        }
                      
                        // Get the properties
                        Properties data = null;
                        Element elementProps = XmlHelper.getChildElement( elementObject, ELEM_PROPERTIES );
                        if ( elementProps != null )
                        {
                            // Load in properties
                            data = new Properties();
                            List dataObjects = XmlHelper.getChildElements( elementProps, ELEM_DATA );
                            Iterator iter2 = dataObjects.iterator();
                            while ( iter2.hasNext() )
                            {
                                Element elementData = ( Element ) iter2.next();
                                String szDataName = XmlHelper.getChildValue( elementData, ATTR_NAME );
                                String szDataValue = XmlHelper.getChildValue( elementData, ATTR_VALUE );
                                if ( szDataName != null && szDataValue != null )
                                    data.put( szDataName, szDataValue );
                            }
                        }     
                      
                        // Entries that had an oid are keyed by the oid string, as setObjectResult
                        // does; entries without one are keyed by name. Two entries with the same
                        // key collapse into one, the later winning.
                        if ( szOidValue != null )
                        {
                            try
                            {
                                Class clazz = Class.forName( szOidClassName );
                                m_mapObjects.put( szOidValue, 
                                                   new TaskObjectStatus( szName,
                                                                         Long.parseLong( szOidValue ),
                                                                         clazz,
                                                                         lStartTime,
                                                                         lEndTime,
                                                                         szStatus,
                                                                         data ) );
                            }
                            catch( ClassNotFoundException cnf )
                            {
                                // If there is an exception here, then we are not able to load the Class
                                // defined in classname attribute of the oid. But we still want to read in this
                                // status, but will won't be able to tie to any object
                                m_mapObjects.put( szName, new TaskObjectStatus( szName, lStartTime, lEndTime, szStatus ) );
                            }
                        }
                        else
                        {
                            // This branch also drops any properties read above, since the
                            // name-only status has no data.
                            m_mapObjects.put( szName, new TaskObjectStatus( szName, lStartTime, lEndTime, szStatus ) );
                        }
                    }
                    catch( NumberFormatException nfe )
                    {
                        Trace.logError( "TaskResults:init", "Invalid XML values", nfe );
                    }              
                }
            }
        }
        catch( SAXException saxe )
        {
            Trace.logError( "TaskResults:init", "Not well formed XML String ", saxe );
            // Malformed XML is turned into an IOException so it fits the serialization contract.
            throw new IOException( saxe.getMessage() );
        }        
    }

    /**
     * This recomputes the success and failure counts from the per-object statuses, overwriting
     * whatever setSuccessful and setFailed stored earlier. It must run before getUnitsFailed,
     * which only returns the failure count left by this pass.
     */
    public long getUnitsSuccessful()
    {
    	m_lSuccessful = 0;
    	m_lFailed = 0;
    	ResourceBundle rb = DSViewI18n.getResourceBundle();
    	try
    	{
            Iterator iter = m_mapObjects.values().iterator();
            while ( iter.hasNext() )
            {
                TaskObjectStatus resultobj = ( TaskObjectStatus ) iter.next();
                String status = resultobj.getStatus();
                long lOid = resultobj.getOid();
                // Every entry is looked up by oid, including ones stored by name whose oid is -1.
                // Any exception during the lookup or the bundle access ends the pass, leaving
                // partial counts.
                Unit unit = Unit.find( lOid );
                // A status counts as success only for non-rack units whose status exactly equals
                // one of the localized completion texts; a status stored as a $key$ form would not
                // match. Statuses matching neither list are counted in neither total.
                if ( !(unit.isRack()) &&
                     ( rb.getString( "task.power.current.powercycle.complete" ).equals( status ) ||
                       rb.getString( "task.power.current.poweroff.complete"  ).equals( status ) ||
                       rb.getString( "task.power.current.poweron.complete"  ).equals( status ) ||
                       rb.getString( "task.operation.current.complete"  ).equals( status ) ) )
                {
                	m_lSuccessful +=1;
                }
                else if (rb.getString( "task.operation.not.supported"  ).equals( status ) )
                {
                	// Only the "not supported" status counts as a failure.
                	m_lFailed+=1;
                }
    		}
    	}
    	catch ( Exception e )
        {
          	Trace.logError( "TaskResults:getUnitsSuccessful", e.toString() );
        }
        return  m_lSuccessful;
    }

   public long getUnitsFailed()
    {
        return m_lFailed;
    }
   
   public long getRackSuccessful( )
   {
	   return m_lRackSuccessful;
   }
   public long getRackFailed( )
   {
	   return m_lRackFailed;
   }
   
   public long getRackTotal()
   {
	   // The rack total is always derived as successful plus failed, so a value set with
	   // setRackTotal is replaced here. For example, 3 successful and 2 failed gives 5.
	   m_lRackTotal = m_lRackSuccessful + m_lRackFailed;
	   return m_lRackTotal;
   }

   public void setRackSuccessful( long lRackSuccessful )
   {
	   m_lRackSuccessful = lRackSuccessful;
   }
   public void setRackFailed( long lRackFailed )
   {
	   m_lRackFailed = lRackFailed;
   }
   public void setRackTotal( long lRackTotal )
   {
	   m_lRackTotal = lRackTotal;
   }

}
