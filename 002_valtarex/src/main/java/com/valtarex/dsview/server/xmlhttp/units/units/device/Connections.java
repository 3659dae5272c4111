/*
 * Answers connection requests for units, where the request and the reply are XML elements. request
 * reads requestType and hands off to one of three handlers, and each handler builds its own DOM
 * document. The listing handler walks a unit's connection paths and writes nested connection,
 * device and tool-action elements plus add and delete permission flags, with
 * prepareConnectionInfo, prepareToolActions and insertDeviceActionsToList appending into the same
 * tree. The rename handler saves new unit names and echoes the changed oids. The delete handler
 * uses the injected static transaction manager: it deletes or clears the chosen connections while
 * collecting affected ports per user-side unit oid, then in a second transaction rediscovers each
 * unit and applies the differences on those ports as DetectedChange lists held in a shared map.
 */
package com.valtarex.dsview.server.xmlhttp.units.units.device;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.group.views.operations.DeleteOperation;
import com.valtarex.dsview.server.action.units.units.UnitConnectionHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.device.tools.DiscoveredConnectionPath;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.ConnectionChange;
import com.valtarex.dsview.server.service.unitstatus.unitsync.DetectedChange;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncDebugHelper;
import com.valtarex.dsview.server.servlet.XmlHttpServlet;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.ImageHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every member is static and no per-request state is kept in fields, since each request builds its
 * own DOM document. The one shared object is tranz, which the delete path begins and ends
 * directly, so Guice static injection must have filled it before a delete request arrives.
 */
public class Connections
{
    /**
     * Shared by all delete requests: performDeleteConnectionsRequest opens two transactions on it
     * in turn and passes it as tzm to the resync helpers, which read and write units through it.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Tag for Trace calls in this class. prepareToolActions appends a method suffix to it, and
     * getDiscoveredUnit logs under a different literal tag.
     */
    private static final String TRACE_CONTEXT = "Connections";

    //XML Related Variables
    public static final String KEY_REQUEST_TYPE         = "requestType";
    /**
     * Reply element of the rename request, holding the comma-separated oids of units whose name
     * was changed.
     */
    public static final String KEY_SOURCE_OIDS          = "sourceOids";
    /**
     * Request child holding the unit oid. The listing handler parses it as a long and answers with
     * the error element if it is missing or not numeric.
     */
    public static final String KEY_SOURCE_OID           = "sourceOid";
    /**
     * These three values are the only requestType values request accepts; any other value, or
     * none, ends in the error element.
     */
    public static final String GET_CONNECTIONS_TYPE     = "getConnections";
    public static final String UPDATE_REQUEST_TYPE      = "updateUnits";
    public static final String DELETE_REQUEST_TYPE      = "deleteConnections";
    /**
     * Image key passed to ImageHelper for device images in the listing. An image path of length
     * zero means no image_src element is written for that device.
     */
    public static final String IMAGE_KEY                = "listStandard";
    
    // names used in the flex to java communication xml
    public static final String ROOT                     = "root";
    public static final String CONNECTIONS              = "connections";
    public static final String PROPERTIES               = "properties";
    public static final String PROPERTY                 = "property";
    public static final String CONNECTIONS_OPTION_AVAILABLE = "optionsAvailable";
    public static final String CONNECTIONS_ADD_ACTION_COMMAND = "addActionCommand";
    public static final String CONNECTION               = "connection";
    public static final String CONNECTION_DESCRIPTION   = "description";
    /**
     * Request child of a delete request holding connection oids separated by commas. The same name
     * is reused for the reply element that lists the oids that were processed.
     */
    public static final String KEY_CONNECTION_OIDS      = "connOids";
    public static final String CONNECTION_TYPE          = "type";
    public static final String UNIT_OID                 = "oid";
    /**
     * Both permission attributes carry the strings true or false. addAllowed sits on the
     * connections list as a whole, and deleteAllowed sits on each connection element.
     */
    public static final String CONNECTION_ADD_ALLOWED    = "addAllowed";
    public static final String CONNECTION_DELETE_ALLOWED = "deleteAllowed";

    // connection info
    public static final String CONNECTION_TOOL_ACTION = "toolAction";
    /**
     * Container created under a connection element, or under a devicesActions device element, that
     * holds one toolAction child per launchable action.
     */
    public static final String CONNECTION_TOOLS_INFO = "tools_info"; 
    public static final String TOOL_ACTION_LAUNCH = "toolLaunch";
    public static final String TOOL_ACTION_LAUNCH_NAME = "toolName";
    public static final String TOOL_ACTION_DEFAULT = "toolDefault";
    public static final String TOOL_ACTION_PARAMETERS = "parameters";
    public static final String TOOL_ACTION_PARAMETER = "parameter";
    public static final String PARAMETER_TYPE_STRING = "String";
    public static final String PARAMETER_TYPE_INT = "int";
    public static final String CONNECTION_INFO = "connection_info";
    /**
     * Set on connection_info once per segment, so after prepareConnectionInfo it holds the oid of
     * the path's last segment.
     */
    public static final String CONNECTION_ID = "connId";
    public static final String DEVICE = "device";
    public static final String DEVICE_TITLE = "title";
    public static final String DEVICE_NAME = "name";
    public static final String DEVICE_PORT = "port";
    /**
     * Written on device name elements. It is false when the user lacks the edit right or the
     * unit's avctDBFieldName property reads read-only in any letter case, and true otherwise.
     */
    public static final String DEVICE_EDITABLE = "editable";
    public static final String DEVICE_STATUS = "status";
    public static final String DEVICE_IP = "ipAddress";
    public static final String DEVICE_IMAGE_SRC = "image_src";
    
    public static final String ATTRIBUTE_LABEL = "label";
    public static final String ATTRIBUTE_UPDATE = "update";
    public static final String ATTRIBUTE_VALUE = "value"; 
    /**
     * Carries the unit's numeric status next to its status name, so the client can choose an
     * indicator.
     */
    public static final String ATTRIBUTE_INDICATOR_TYPE = "indicatorType";
    
    /**
     * A single list under the root with one device element per distinct oid;
     * insertDeviceActionsToList keeps duplicate oids out of it.
     */
    public static final String DEVICES_ACTIONS = "devicesActions";
    
    /**
     * Entry point: reads requestType from eParams and returns whatever the chosen handler builds.
     * A null eParams skips dispatch and returns null rather than an error element. Any exception
     * raised during dispatch, including the one thrown for an unknown request type, is logged and
     * replaced by the error element with code 3 and the errors.db message.
     */
    public static Element request(Element eParams) throws IOException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering request()");

        // Get a reference to the language resource bundle and current locale.
        ResourceBundle rb      = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();

        // get params
        String szRequestType = null;
        String szSourceOid = "";
        Element returnElement = null;
        
        try
        {
            if (eParams != null) 
            {
                Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
                
                // Get requestType and perform appropriate operation.
                szRequestType = XmlHelper.getChildValue(eParams, KEY_REQUEST_TYPE);
                Trace.logInfo(TRACE_CONTEXT, "Request Type="+szRequestType);

                // Use the Unit oid
                szSourceOid = XmlHelper.getChildValue(eParams, KEY_SOURCE_OID);
                
                // perform requested operation
 
                if(szRequestType!=null && szRequestType.equals(GET_CONNECTIONS_TYPE))
                {
                    // The comparisons are case sensitive, so a value in other letter case or with
                    // spaces falls through to the unsupported branch. Each handler checks eParams
                    // again and builds its own document.
                    returnElement = performConnectionsRequest(eParams);
                }
                else if (szRequestType!=null && szRequestType.equals(UPDATE_REQUEST_TYPE))
                {
                    returnElement = performUpdateUnitRequest(eParams);
                }                
                else if (szRequestType!=null && szRequestType.equals(DELETE_REQUEST_TYPE))
                {
                    returnElement = performDeleteConnectionsRequest(eParams);
                }
                else
                {
                    // Thrown only to reach the catch below. The caller never sees this
                    // IOException; it gets the same code 3 error element as a database failure.
                    Trace.logError(TRACE_CONTEXT, "Unsupported Request "+szRequestType);
                    throw new IOException("Unsupported Request "+szRequestType);
                }
            }
    
            // Return Document Element with XML with output information.
            Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for request");
            return returnElement;
        }
        catch (Exception e)
        {
            // The message text is only logged. The client receives the generic errors.db string
            // whatever the cause was.
            Trace.logError(TRACE_CONTEXT,"ERROR "+e.getMessage());
            return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
        }       
    }

    /**
     * Builds the connection listing for the unit named by sourceOid. It parses the oid and creates
     * a root element holding requestType, a properties block of labels and a connections list. It
     * then emits one connection element per managed path from ConnectionPathHelper, holding the
     * user-side device, an optional rip device and one device per segment from
     * prepareConnectionInfo. Finally it sets deleteAllowed on each connection, and addAllowed and
     * addActionCommand on the list. SQL and other exceptions become the code 3 error element.
     */
    protected static Element performConnectionsRequest(Element eParams) throws IOException
    {
 
        Trace.logInfo(TRACE_CONTEXT, "Entering performConnectionsRequest()");
        
        // Get a reference to the language resource bundle and current locale.
        ResourceBundle rb      = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();

        Element       tempElement = null;
        String        szSourceOid = null;

        if (eParams != null) 
        { 
            Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
            
            // Use the Unit oid
            szSourceOid = XmlHelper.getChildValue(eParams, KEY_SOURCE_OID);

            // Obtain the Unit ID as needed.
            long lSourceOid;
            try
            {
                  // Long.parseLong rejects null as well as non-numeric text, so a request without
                  // sourceOid takes this error path before any document is built.
                  lSourceOid = Long.parseLong(szSourceOid);
            }
            catch (NumberFormatException e)
            {
                Trace.logError(TRACE_CONTEXT, "Invalid OID passed. OID="+szSourceOid);
                return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
            }
            
            // initialized temporary variables used for processing 

            Unit unit = null;
            Map returnedMap = null;
            List lstConnPaths = new ArrayList();
            // Accumulates across paths: it is ORed with each path's DISABLE_ADD result and never
            // reset. Once one path reports a relationship connection from this unit, every later
            // path and the final addAllowed decision see true.
            boolean hasRunsOn = false;

            try { 
                Trace.logInfo(TRACE_CONTEXT, "Create blank XML document");
                // The reply document. The whole listing is built inside its root element, which is
                // returned at the end.
                Document doc = XmlHelper.createDocument(ROOT);             
                doc.setXmlVersion("1.0");

                //unit connections xml processing instruction
                doc.createProcessingInstruction("xml", "version=\"1.0\" enconding=\"UTF-8\"");

                Element elementRoot = doc.getDocumentElement();
            
                // add connections element to document - stores a list of connections 
                Element elementConnections = XmlHelper.createChildElement(elementRoot,CONNECTIONS);
            
                // check that write permission
                RightsRule writeRightsRule = getWriteRightsRule();
                // A null rule counts as writable; otherwise a failed test makes every name element
                // below non-editable. Example: a user without DOMAIN_UNIT_EDIT gets test() false,
                // so bReadOnly is true and every name gets editable=false regardless of the
                // read-only property.
                boolean bReadOnly = ((writeRightsRule != null)?!writeRightsRule.test():false);    
                
                // get a reference to Unit
                unit = Unit.find(lSourceOid);
                
                // Add request type element
                XmlHelper.createChildValue(elementRoot, KEY_REQUEST_TYPE, GET_CONNECTIONS_TYPE);                       
                         
                // generate the properties element.
                Element elementProperties = XmlHelper.createChildElement(elementRoot, PROPERTIES);
                    
                // add title for flash page.
                tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
                tempElement.setAttribute(ATTRIBUTE_LABEL,"title");

                // append connections flex UI title to connection UI
                String flexTitle = (unit.isTargetDevice() ? rb.getString("units.device.connection.title")
                        : rb.getString("units.appliance.connections.title"));
                // The title joins a resource string, chosen by whether the requested unit is a
                // target device, with a dash and the unit name. If Unit.find returned null, the
                // isTargetDevice call just above throws, and the generic catch returns the error
                // element.
                tempElement.setAttribute(ATTRIBUTE_VALUE, flexTitle +" - "+unit.getName()); 
                        
                // add other property icon updates to the xml doc
                addFlexUILabelProperties(elementProperties);

                // get connection paths of the requested unit oid
                lstConnPaths = ConnectionPathHelper.getConnectionPaths(unit);
                
                // cycle through connection paths
                Iterator iter = lstConnPaths.iterator();
                // Paths are handled in the order ConnectionPathHelper returns them. That order
                // matters, because hasRunsOn and the first-set addAllowed attribute depend on
                // which paths came earlier.
                while (iter.hasNext())
                {
                    ConnectionPath cp = (ConnectionPath)iter.next();
                    
                    // skip paths that end in an unmanaged unit
                    UnitConnection targetUc = cp.getTargetSideSegment();
                    // A path whose target-side segment ends at an unmanaged unit is dropped
                    // without any XML. If reading the target unit throws SQLException, the error
                    // is only logged and the path is still listed.
                    try {
                        Unit targetUnit = targetUc.getTargetSideUnit();
                        if (targetUnit != null && targetUnit.isUnManaged()) {
                            continue;
                        }
                    } catch(SQLException sqle) {
                        Trace.logError(TRACE_CONTEXT, "SQLException caught: ", sqle);
                    }

                    // cycle through connection elements
                    Element elementConnection = XmlHelper.createChildElement(elementConnections, CONNECTION);

                    // Add unique id for currently selected unit.
                    XmlHelper.createChildValueElement(elementConnection, UNIT_OID, cp.getUserSideUnit().getOid()+""); 
                    // The connection element repeats the user-side unit's oid and name at its top
                    // level. The same oid is written again inside the first device element of
                    // connection_info.
                    XmlHelper.createChildValueElement(elementConnection, DEVICE_NAME, cp.getUserSideUnit().getName());           
                    
                    // description of the connection path
                    XmlHelper.createChildValueElement(elementConnection, CONNECTION_DESCRIPTION, cp.toString());                    
                    
                    // Children of connection_info are written in order: the user-side device, then
                    // a rip device when the path has one, then one device per segment added by
                    // prepareConnectionInfo. The client can therefore read them in sequence along
                    // the path.
                    Element elementConnInfo = XmlHelper.createChildElement(elementConnection, CONNECTION_INFO);
                    
                    Element elementMainDevice = XmlHelper.createChildElement(elementConnInfo, DEVICE);
                    
                    XmlHelper.createChildValueElement(elementMainDevice, UNIT_OID,cp.getUserSideUnit().getOid()+""); 
                    // The user-side device's port is the user port label of the path's first
                    // segment. This tempElement value is overwritten at once by the name element.
                    tempElement = XmlHelper.createChildValueElement(elementMainDevice, DEVICE_PORT, cp.getUserSideSegment().getUserPortLabel());                   
                    XmlHelper.createChildValueElement(elementMainDevice, DEVICE_TITLE, cp.getUserSideSegment().getUserSideUnit().getDisplayType());                             
                    tempElement = XmlHelper.createChildValueElement(elementMainDevice, DEVICE_NAME, cp.getUserSideSegment().getUserSideUnit().getName());
                    // The editable attribute set below lands on this name element, because
                    // tempElement was last assigned here; the type element in between has its own
                    // variable. Read-only rights take precedence. Next comes the unit's
                    // avctDBFieldName property, compared with read-only ignoring case. Otherwise
                    // the name is editable.
                    tempElement.setAttribute(ATTRIBUTE_LABEL, rb.getString("units.view.column.name"));
 
                    // A null display type is written as an empty string, so this type element gets
                    // text in every case.
                    Element typeElement = XmlHelper.createChildValueElement(elementMainDevice, CONNECTION_TYPE, cp.getUserSideSegment().getUserSideUnit().getDisplayType() == null ? "" : cp.getUserSideSegment().getUserSideUnit().getDisplayType());
                    typeElement.setAttribute(ATTRIBUTE_LABEL, rb.getString("units.label.type"));
                    // Add editable attribute if allowed to view/edit, or neither.
                    if(bReadOnly)
                    {
                         tempElement.setAttribute(DEVICE_EDITABLE,"false");
                    }
                    // check if the unit's avctDBFieldName property is set to read-only
                    else if("read-only".equalsIgnoreCase(TypeUtil.getPropertyValue(cp.getUserSideSegment().getUserSideUnit(), "avctDBFieldName")))
                    {
                        tempElement.setAttribute(DEVICE_EDITABLE, "false");
                    }
                    else 
                    {
                         tempElement.setAttribute(DEVICE_EDITABLE,"true");
                    }
                   
                    
                    // Status is emitted only for a non-empty status name, and indicatorType
                    // carries the numeric status from getStatus beside it.
                    if (cp.getUserSideUnit().getStatusName()!=null && cp.getUserSideUnit().getStatusName().length()>0) {
                        tempElement = XmlHelper.createChildValueElement(elementMainDevice,DEVICE_STATUS,cp.getUserSideSegment().getUserSideUnit().getStatusName());
                        tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.statusName"));
                        tempElement.setAttribute(ATTRIBUTE_INDICATOR_TYPE, cp.getUserSideSegment().getUserSideUnit().getStatus()+"");
                    }
                    
                    if (cp.getUserSideSegment().getUserSideUnit().getIpAddress()!=null && cp.getUserSideSegment().getUserSideUnit().getIpAddress().length()>0) {
                        tempElement = XmlHelper.createChildValueElement(elementMainDevice, DEVICE_IP, cp.getUserSideSegment().getUserSideUnit().getIpAddress());
                        tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.ipAddress"));
                    }
                    // Add Units Details.
                    String imagePath = ImageHelper.getUnitImagePath(IMAGE_KEY,cp.getUserSideSegment().getUserSideUnit());              
                    // An empty image path omits image_src instead of sending an empty source;
                    // length() is called on the result directly.
                    if (imagePath.length()>0)
                    {
                        XmlHelper.createChildValueElement(elementMainDevice, DEVICE_IMAGE_SRC,imagePath);
                    }
                    
                    // A rip on the path gets its own device element with its name, a fixed image
                    // and editable=false. It has no oid, port or status, so it cannot be renamed
                    // from this list.
                    if (cp.getRip() != null)
                    {
                        Element elementRip = XmlHelper.createChildElement(elementConnInfo, DEVICE);

                        tempElement = XmlHelper.createChildValueElement(elementRip, DEVICE_NAME, cp.getRip());
                        tempElement.setAttribute(ATTRIBUTE_LABEL, rb.getString("units.view.column.name"));
                        tempElement.setAttribute(DEVICE_EDITABLE, "false");
                        XmlHelper.createChildValueElement(elementRip, DEVICE_IMAGE_SRC,"/dsview/images/rip.png");                        
                    }
                
                    // Prepare the connection info for this connection path and append 
                    // the Xml element created to the elementConnInfo element
                    returnedMap = prepareConnectionInfo(cp, elementConnInfo, elementConnection);
                    
                    // prepareConnectionInfo returns its values as strings, which are parsed back
                    // here. TYPE is the type of the path's target-side segment. DISABLE_ADD says
                    // whether a segment is a logical relation starting at the path's user-side
                    // unit. The OR below keeps hasRunsOn true once set: paths A(false), B(true),
                    // C(false) give false, true, true.
                    int nType = Integer.parseInt((String)returnedMap.get("TYPE"));

                    // remember whether a relationship connection from this unit exists
                    hasRunsOn = hasRunsOn || Boolean.parseBoolean((String)returnedMap.get("DISABLE_ADD"));                   

                    // if controller or appliance show
                    // add and delete actionCommand path 
                    if(!unit.isTargetDevice())
                    {   
                        // do not allow add/delete connections for appliances
                        boolean bSupportsAddDelete = (unit.isController() && !unit.isAppliance());
                        
                        // only allow delete on relationship connections
                        if ((nType == 21) && hasRunsOn)
                        {
                            // hasRunsOn already includes this path's own result, so a type 21 path
                            // that reports a relationship counts itself. A type 21 path seen
                            // before any path reported true gets false. Example: B(true) followed
                            // by C(type 21, false) makes C deletable.
                            elementConnection.setAttribute(CONNECTION_DELETE_ALLOWED, "true");                       
                        }
                        else
                        {
                            // Non-deletable connections still advertise the add-relation command
                            // when the unit supports it. Because the attribute sits on the shared
                            // connections element, the client receives the oid of the last such
                            // path processed.
                            elementConnection.setAttribute(CONNECTION_DELETE_ALLOWED, "false");
                            
                            if (bSupportsAddDelete)
                            {
                                elementConnections.setAttribute(CONNECTIONS_ADD_ACTION_COMMAND, 
                                    "/dsview/protected/units/units/device/addRelationConnection.do?oid=" +
                                    cp.getUserSideUnit().getOid());
                            }                            
                        }
                          
                        // Overrides the branch above: when the unit is not a controller that is
                        // also not an appliance, nothing is deletable, not even a type 21
                        // connection with hasRunsOn set.
                        if (!bSupportsAddDelete)
                        {
                            elementConnection.setAttribute(CONNECTION_DELETE_ALLOWED, "false");
                        }
                        
                        // prepare infrastructure device actions for tools menu on controllers and appliances
                        if (unit.isController() || unit.isAppliance())
                        {                            
                            // Registers the requested unit in devicesActions with its user-side
                            // tool actions (userSide true). After the first path,
                            // insertDeviceActionsToList finds the oid already present and returns,
                            // so these tools are built once.
                            insertDeviceActionsToList(elementRoot, unit.getOid()+"", cp.getUserSideSegment(), true);
                        }
                    }
                    else
                    {
                        // For target devices the choice follows the connection type from
                        // prepareConnectionInfo. addAllowed is written only if it is not yet
                        // present, so the first path processed decides it. Types 1001 to 1006
                        // first give false, any other type first gives true, and later paths
                        // cannot flip it.
                        switch (nType) 
                        {
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1004:
                            case 1005:
                            case 1006:
                                // hide add connection for these connection types
                                if (!elementConnections.hasAttribute(CONNECTION_ADD_ALLOWED))
                                    elementConnections.setAttribute(CONNECTION_ADD_ALLOWED, "false");

                                // disable deletions for these connection types
                                elementConnection.setAttribute(CONNECTION_DELETE_ALLOWED, "false");
                                break;
                            // The default branch also rewrites addActionCommand on every pass, so
                            // the command points at the user-side unit of the last ordinary path.
                            default :
                                // set delete && add connection to normal ports okay. 
                                if (!elementConnections.hasAttribute(CONNECTION_ADD_ALLOWED))
                                    elementConnections.setAttribute(CONNECTION_ADD_ALLOWED, "true");
                                elementConnection.setAttribute(CONNECTION_DELETE_ALLOWED, "true");

                                // assign add actionCommand path
                                elementConnections.setAttribute(CONNECTIONS_ADD_ACTION_COMMAND, 
                                    "/dsview/protected/units/units/device/addConnection.do?oid=" + cp.getUserSideUnit().getOid());
                                break;                           
                        }
                    }
                    
                }

                // final add permission for the whole connections list
                if (unit != null)
                {
                    // For controllers and appliances this replaces whatever the loop set.
                    // addAllowed is true only for a software unit that is not an appliance and for
                    // which no relationship connection was seen. Example: a software controller
                    // with hasRunsOn false gets true; the same unit gets false once any path has
                    // reported a relationship.
                    if (!unit.isTargetDevice())
                    {                       
                        if (hasRunsOn || unit.isAppliance() || !unit.isSoftware())
                        {
                            elementConnections.setAttribute(CONNECTION_ADD_ALLOWED, "false");
                        }
                        else
                        {
                            elementConnections.setAttribute(CONNECTION_ADD_ALLOWED, "true");
                        }
                    }
                    else
                    {
                        // software units do not allow adding connections
                        if (unit.isSoftware())
                        {
                            // For target devices the loop's first-set value stands unless the unit
                            // is software, which forces false. With no listed paths and a
                            // non-software unit, no addAllowed attribute is written.
                            elementConnections.setAttribute(CONNECTION_ADD_ALLOWED, "false");                            
                        }
                    }
                }
                
                // Return Document Element with XML with output information.
                Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for Connections Request");

                doc.getTextContent();
                
                // The root element is returned still attached to its document, so the caller can
                // reach the document through it.
                return doc.getDocumentElement();
                
            }
            catch (SQLException sqle)
            {
                // SQL failures are logged and turned into the same code 3 element as other
                // failures in this handler, and no partial listing is returned.
                Trace.logError(TRACE_CONTEXT,"SQL ERROR "+sqle.getMessage());
                return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
            }
            catch (Exception e)
            {
                Trace.logError(TRACE_CONTEXT,"Exception "+e.getMessage());                
                return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);            
            } 
            
           
        }
        else {
            // Without a parameter element there is no unit oid, so the error element is returned
            // instead of an empty listing.
            Trace.logInfo(TRACE_CONTEXT, "Parameters not found.");
            return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
        }
    }

    // method to process information related to connection paths
    protected static Map prepareConnectionInfo(ConnectionPath cp, Element elementConnInfo, Element elementConnection) throws Exception {
        // Adds one device element per segment of cp under elementConnInfo, in the path's iteration
        // order, appending tool actions, connect options and device actions along the way. Port
        // labels are placed so that a cascade device shows the port of the next segment. It
        // returns a map with TYPE, the target-side segment's type, and DISABLE_ADD, both as
        // strings. Any exception is logged and rethrown.
        Trace.logInfo(TRACE_CONTEXT, "Entered prepareConnectionInfo");

        // Will hold the current UnitConnection to be processed.
        UnitConnection        uc = null;

        Element               tempElement = null;
        Element               tempCascadeElement = null;
        String                targetName = "";
        int                   nType = 0;
        // Stays -1 unless the target-side segment type is 21. It is passed to TypeUtil together
        // with the type to pick the connection's display text.
        int                   nRelationshipType = -1;
        int                   i = 1;
        
        // Get a reference to the language resource bundle and current locale.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();
        Unit unit = cp.getUserSideUnit();
        Map returnedMap = new HashMap(); 
        
        // Local to this path, unlike the caller's accumulating flag of the same name.
        boolean hasRunsOn = false;
        
        try
        {
            RightsRule writeRightsRule = getWriteRightsRule();
            // Computed the same way as in the caller, so segment names follow the same editable
            // rule as the user-side name.
            boolean bReadOnly = ((writeRightsRule != null) ? !writeRightsRule.test() : false);    
            
            Iterator iterConn = cp.iterator();
            while (iterConn.hasNext()) 
            { 
                   uc = (UnitConnection)iterConn.next();                
         
                   Element elementDevice = XmlHelper.createChildElement(elementConnInfo, DEVICE);
                     
                   // Overwritten on each segment, so after the loop connId holds the oid of the
                   // last segment processed.
                   elementConnInfo.setAttribute(CONNECTION_ID, uc.getOid() + "");                  
                   
                   // A segment without a target-side unit is an open port. Its device element
                   // falls back to the connection oid as its oid and gets a connect action instead
                   // of device details.
                   Unit targetUnit = uc.getTargetSideUnit();

                   if(targetUnit != null) {
                       
                       XmlHelper.createChildValueElement(elementDevice, UNIT_OID, targetUnit.getOid() + ""); 
                  
                       // Cascade ports are deferred. When a segment ends at a cascade device, that
                       // device element is kept in tempCascadeElement, and the next segment writes
                       // its own user port label, the port on the cascade, into it. Example:
                       // appliance to cascade C, then C port 4 to a target, gives C's device port
                       // 4, while the target's own port stays empty.
                       if (targetUnit.isTargetDevice()) {
                           tempElement = XmlHelper.createChildValueElement(elementDevice, DEVICE_PORT, "");    
                           
                           if(tempCascadeElement!=null) 
                           {
                               tempElement = XmlHelper.createChildValueElement(tempCascadeElement, DEVICE_PORT, uc.getUserPortLabel()); 
                               tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.port"));
                               tempCascadeElement=null;
                           }
                           else if (uc.getTargetPortLabel()!=null && uc.getTargetPortLabel().length()!=0) 
                           { 
                               // With no pending cascade, a target device keeps an empty port
                               // value but still gets the port label attribute when the segment
                               // has a non-empty target port label.
                               tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.port"));
                           }                       
                       }  
                       else if (targetUnit.isCascadeDevice())
                       {                  
                           // device port should match user side port.
                           tempCascadeElement = elementDevice;
                       }
                       else 
                       {
                           // Other devices show the target port label when it is non-empty and the
                           // user port label otherwise; length() is called on getTargetPortLabel
                           // directly.
                           tempElement = XmlHelper.createChildValueElement(elementDevice, DEVICE_PORT, (uc.getTargetPortLabel()).length()!=0 ? uc.getTargetPortLabel(): uc.getUserPortLabel());                    
                           tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.port"));
                       }    
                   } 
                   else
                   {
                       // An open port has no unit oid, so the connection oid fills the oid
                       // element. A pending cascade element still receives this segment's user
                       // port label, here without a label attribute.
                       XmlHelper.createChildValueElement(elementDevice, UNIT_OID, uc.getOid() + ""); 

                       if(tempCascadeElement!=null) 
                       {
                           tempElement = XmlHelper.createChildValueElement(tempCascadeElement, DEVICE_PORT, uc.getUserPortLabel()); 
                           tempCascadeElement=null;
                       }

                       // include connect option
                       Element toolActionElement = XmlHelper.createChildElement(elementConnection, CONNECTION_TOOLS_INFO);
                       // Each open port adds a separate tools_info block to the connection. That
                       // block holds a connect action that opens the attach wizard for this
                       // connection oid, with the view parameter left empty.
                       Element toolElement = XmlHelper.createChildElement(toolActionElement, CONNECTION_TOOL_ACTION);
                       XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH_NAME, rb.getString("units.view.connect"));
                       XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH,"/dsview/protected/units/units/attach/attach-wizard.do?connectionOid=" +  uc.getOid() + "&view=");
                   }
                  
                   // Writes the details for a segment that reaches a unit: title, status, address,
                   // image, editable name, type and tool actions. Status, address, image and name
                   // are written only when the unit supplies a non-empty value.
                   if (targetUnit!=null) 
                   {           
                       targetName = new String(uc.getTargetSideUnit().getName());  
                       
                       // add unit display type 
                       if (uc.getTargetSideUnit().getDisplayType() != null)
                       {                    
                           XmlHelper.createChildValueElement(elementDevice, DEVICE_TITLE, targetUnit.getDisplayType());                        
                       }
                       else
                       {                    
                           // A null display type falls back to a generic title from the resource
                           // bundle, while the type element below writes an empty string in the
                           // same case.
                           XmlHelper.createChildValueElement(elementDevice, DEVICE_TITLE, rb.getString("units.attach.wizard.browse.parms.targetName")); 
                       }
                     
                       // add unit status info
                       if (targetUnit.getStatusName()!=null && targetUnit.getStatusName().length()>0) {
                           tempElement = XmlHelper.createChildValueElement(elementDevice,DEVICE_STATUS,targetUnit.getStatusName());
                           tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.statusName"));
                           tempElement.setAttribute(ATTRIBUTE_INDICATOR_TYPE, targetUnit.getStatus()+"");
                       }
                      
                       if (uc.getTargetSideUnit().getIpAddress()!=null && uc.getTargetSideUnit().getIpAddress().length()>0) {
                           tempElement = XmlHelper.createChildValueElement(elementDevice, DEVICE_IP,targetUnit.getIpAddress());
                           tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.ipAddress"));
                       }
                       
                       // Add Units Details.
                       String imagePath = ImageHelper.getUnitImagePath(IMAGE_KEY,targetUnit);              
                       if (imagePath.length()>0)
                       {
                           XmlHelper.createChildValueElement(elementDevice, DEVICE_IMAGE_SRC,imagePath);
                       }
                      
                       // An empty unit name writes no name element at all, so that device gets no
                       // editable name field.
                       if (targetName.length()>0)
                       {
                           tempElement = XmlHelper.createChildValueElement(elementDevice, DEVICE_NAME, targetName);     
                           tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.name"));
                           if(bReadOnly)
                           {
                               tempElement.setAttribute(DEVICE_EDITABLE,"false");
                           }
                           // check if the unit's avctDBFieldName property is set to read-only
                           else if("read-only".equalsIgnoreCase(TypeUtil.getPropertyValue(uc.getTargetSideUnit(), "avctDBFieldName")))
                           {
                               tempElement.setAttribute(DEVICE_EDITABLE, "false");
                           }
                           else 
                           {
                               tempElement.setAttribute(DEVICE_EDITABLE,"true");
                           }
                       }                          

                       // Set the type of device.
                       Element typeElement = XmlHelper.createChildValueElement(elementDevice, CONNECTION_TYPE, targetUnit.getDisplayType() == null ? "" :  targetUnit.getDisplayType());
                       typeElement.setAttribute(ATTRIBUTE_LABEL, rb.getString("units.label.type"));
                                           
                       // Process any tool actions specific to target devices.
                       if (targetUnit.isTargetDevice())
                       {
                           // create device actions list 
                           List toolActionsList = targetUnit.getActions();
                           // Per-connection tool actions are attached only to target devices that
                           // have at least one action; prepareToolActions works on the segment's
                           // target side.
                           if (toolActionsList!=null && toolActionsList.size()!=0)
                           {
                               prepareToolActions(uc, elementConnection, false);
                           }
                           
                           // elementConnection's parent is the connections list, and that list's
                           // parent is the root. Both branches therefore register the target unit
                           // in the root's devicesActions list, where duplicates by oid are
                           // ignored.
                           insertDeviceActionsToList((Element)elementConnection.getParentNode().getParentNode(), targetUnit.getOid() + "", uc, false);
                       }     
                       else
                       {
                           insertDeviceActionsToList((Element)elementConnection.getParentNode().getParentNode(), targetUnit.getOid() + "", uc, false);
                       }
                   }                    
                   else 
                   {
                       // An open port gets empty title and name elements, so the client still
                       // finds those children for it.
                       XmlHelper.createChildValueElement(elementDevice, DEVICE_TITLE, "");    
                       tempElement = XmlHelper.createChildValueElement(elementDevice,DEVICE_NAME, ""); 
                       tempElement.setAttribute(ATTRIBUTE_LABEL,rb.getString("units.view.column.name"));  
                   }
                   i++;
                   // nType reads the path's target-side segment, not uc, so it is the same on
                   // every pass; a path with no segments leaves it 0. After the loop, nType and
                   // nRelationshipType select the display text written as the connection's type
                   // child.
                   nType = cp.getTargetSideSegment().getType();
                   
                   // look for a relationship connection from this unit
                   if (unit.getOid() == uc.getUserSideUnitId() && uc.getType() == UnitConnection.TYPE_LOGICAL_RELATION) 
                   {
                       // Only a logical relation that starts at this path's user-side unit counts.
                       // Relations further along the path do not set the flag.
                       hasRunsOn=true;
                   }
                 
                   // use relationship type for the last user side. 
                   if (nType == 21) {
                       // While nType is 21, every segment overwrites this value, so the last
                       // segment's user-side relationship type is the one used.
                       nRelationshipType = uc.getUserSideRelationshipType();
                   }               
                   // process the next connection   
            }
            // add the type of connection as a child of the CONNECTION element.
            XmlHelper.createChildValueElement(elementConnection, CONNECTION_TYPE, TypeUtil.getConnectionDisplayType(nType, nRelationshipType, false));                                     
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Error in prepareConnectionInfo() "+e.getMessage());
            // Rethrown after logging. The caller's generic catch turns it into the error element,
            // and the partly built listing is discarded.
            throw e;
        }        
        
        // added to support unit connections list and state
        returnedMap.put("TYPE", nType+"");
        // Values are strings, which the caller parses with Integer.parseInt and
        // Boolean.parseBoolean. These keys and formats must stay in step with
        // performConnectionsRequest.
        returnedMap.put("DISABLE_ADD", hasRunsOn+""); 
        
        return returnedMap;
}

    // Prepare tool actions portion of the Element.
    // elementConnection is modified directly in this method
    protected static void prepareToolActions(UnitConnection uc, Element elementConnection, boolean userSide) throws Exception 
    {
        // Writes a tools_info block under elementConnection with one toolAction element per action
        // of the unit, each holding a launch target, a display name and typed parameters. The
        // first matching kind decides the shape: URL, generic viewer, Web Start tool, service
        // session, SSH viewer, or, for target devices, a normal session plus an optional exclusive
        // one. userSide selects which end of uc supplies the unit. Exceptions are logged and
        // rethrown.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();  
 
        try {
            Trace.logInfo(TRACE_CONTEXT+"::prepareToolActions", "Entring prepareToolActions");
            
            String               szBladeCard = "";        
            int                  kvmSessionCount = 0;                        
            Element              toolElement = null;
            Element              toolParameters = null;
            
            Unit targetUnit = uc.getTargetSideUnit();
            if (userSide)
            {
                targetUnit = uc.getUserSideUnit();
            }
            
            String targetName = targetUnit.getName();                                     
             
            // For a computer card that is not a cascade device, the cardIndex parameter of
            // sessions becomes the user port number of uc as text. For other units it stays an
            // empty string.
            if (targetUnit.isComputerCard() && !targetUnit.isCascadeDevice() && uc!=null) 
            {
                String szPort = null; 
                szBladeCard = String.valueOf(uc.getUserPort());  
            }
            
            // The default action is compared with each action by display type at the end of the
            // loop body.
            List actions = targetUnit.getActions();
            ToolAction defaultAction = targetUnit.getDefaultAction(); 

            // Create element that will handle all the tool actions.
        	Element toolActionElement = XmlHelper.createChildElement(elementConnection, CONNECTION_TOOLS_INFO);           	
            
            // These locals carry over between iterations. sLaunch is set again in every branch
            // that writes a launch element.
            String sLaunch = "";
            String toolActionName = "";     
            String sActionOid = "";
            
            // Actions are processed in list order, which drives the session numbering.
            // kvmSessionCount changes only when an action's display type matches a neighbour's,
            // ignoring case, and it is never reset to zero.
            for (int aCount=0; aCount<actions.size(); aCount++)
            {
                ToolAction tAction = (ToolAction)actions.get(aCount);

                // use the oid and name of the action owner when the action has one
                if (tAction.getActionOwnerName() != null)
                {
                    // When an action names an owner, the owner's oid and name are sent in its
                    // parameters instead of the unit's.
                    sActionOid = tAction.getActionOwnerOid()+"";
                    targetName = tAction.getActionOwnerName();
                }
                else
                {
                    sActionOid = targetUnit.getOid() + "";
                }
                
                // Count consecutive tool actions with the same display type so the
                // names can be numbered. For example:
                //
                // KVM
                // KVM 2
                // ACS
                // ACS 2
                //
                if ((aCount == 0) && (aCount + 1 != actions.size()))
                {
                    // The case of the first tool action and there are at least 2
                    ToolAction nextAction = (ToolAction)actions.get(aCount + 1);

                    // Traced counts: display types KVM, KVM give 1 then 2, so the names become KVM
                    // 1 and KVM 2. KVM, ACS leave the count at 0, and neither name gets a number.
                    // A, B, B give 0, 0, 1. The number is appended only in the target-device
                    // branch.
                    if (tAction.getDisplayType().equalsIgnoreCase(nextAction.getDisplayType()))
                    {
                        // Reset KVM session counter
                        kvmSessionCount = 1;
                    }   
                }
                else if (aCount != 0 && aCount < actions.size())
                {
                    // The case of other than first tool action: compare with the previous one
                    ToolAction nextAction = (ToolAction)actions.get(aCount - 1);

                    // For every action after the first, a display type equal to the previous one
                    // raises the count by one; a mismatch leaves it unchanged.
                    if (tAction.getDisplayType().equalsIgnoreCase(nextAction.getDisplayType()))
                    {
                        // Bump counter
                        kvmSessionCount++;       
                    }
                }
                
                // Extract the display type for the current tool action.
                toolActionName = tAction.getDisplayType();
                // The name starts as the display type. The target-device branch may add a session
                // number to it or replace it.
                Trace.logInfo(TRACE_CONTEXT+"::performToolActions", "Tool Action Name="+toolActionName);
                
                // Marks the target-device branch, which writes its own launch names. Every other
                // branch gets its name from the shared step after the chain.
                boolean isKVM = false;
              	
                // Element to store tool action
                toolElement = XmlHelper.createChildElement(toolActionElement, CONNECTION_TOOL_ACTION);
               
                // Display the options for any tool type                   
                toolParameters = XmlHelper.createChildElement(toolElement, TOOL_ACTION_PARAMETERS);

                // A URL is split into a function name and arguments when it holds an opening
                // parenthesis after position 0 and a closing one. Example: doIt('host',22) gives
                // launch doIt, a String parameter host and an int parameter 22. Arguments are
                // split on commas without trimming, so a space after a comma stays in the next
                // value.
                if (tAction.getUrl()!=null) 
                {
                    sLaunch = tAction.getUrl();                    
                    int iParOpenIndex = sLaunch.indexOf("("); 
                    int iParCloseIndex = sLaunch.indexOf(")");
                    if (iParOpenIndex > 0 && iParCloseIndex > 0) 
                    {                        
                        String sParams = sLaunch.substring(iParOpenIndex + 1, iParCloseIndex);
                        XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch.substring(0, iParOpenIndex));               
                        StringTokenizer st = new StringTokenizer(sParams, ",");
                        while (st.hasMoreTokens()) 
                        {
                            String sParameter = st.nextToken();
                            if (sParameter.startsWith("'") && sParameter.endsWith("'")) 
                            {
                                // String parameter type
                                addToolParameter(toolParameters, PARAMETER_TYPE_STRING, sParameter.substring(1, sParameter.length() - 1));
                            } 
                            else 
                            {
                                addToolParameter(toolParameters, PARAMETER_TYPE_INT, sParameter);
                            }                            
                       }
                   } 
                   else 
                   {
                       // Without a usable parenthesised argument list, the whole URL becomes the
                       // launch target and no parameters are added.
                       XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch);
                   }
                }
                // check if generic viewer is supported
                else if (tAction.isGenericViewer())
                {
                   // Generic viewer sessions launch a fixed script function with three String
                   // parameters in fixed order: viewer command, command-line arguments and action
                   // oid. The receiver reads them by position.
                   sLaunch = "javascript:launchGenericSession";
                   XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch);                    
                   // Generic viewer request parameter 1: viewerCommand
                   addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getToolCommand());
                   
                   // Generic viewer request parameter 2: commandLineArgs
                   addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getCommandLineArgs());
                   
                   // Generic viewer request parameter 3: action oid
                   addToolParameter(toolParameters, PARAMETER_TYPE_STRING, sActionOid);                       
                }
                else if (tAction.isWebStartTool())
                {
                    // Web Start tools send five parameters by position. The first is an int
                    // session type taken from getTarget, and the rest are strings.
                    sLaunch = "javascript:launchWebStartTool";
                    XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch);               
                    
                    // Web Start request parameter 1: sessionType
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, tAction.getTarget());

                    // Web Start request parameter 2: className
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getClassName());

                    // Web Start request parameter 3: jarName
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getJarName());

                    // Web Start request parameter 4: commandLineArgs
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getCommandLineArgs());

                    // Web Start request parameter 5: title
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getWebstartTitle());
                }
                else if (tAction.isServiceSession())
                {
                    // Service sessions send eight positional parameters, each marked as int or
                    // String. Numeric fields are turned into text by string concatenation.
                    sLaunch = "javascript:launchServicesSession";
                    XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch);                                
                   
                    // Service Session request parameter 1: viewerId
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, tAction.getTarget());
                    
                    // Service Session request parameter 2: tOid
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, sActionOid); 

                    // Service Session request parameter 3: tName
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, targetName);

                    // Service Session request parameter 4: serviceType
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, tAction.getType() + "");  
                    
                    // Service Session request parameter 5: ipAddress
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getAddress());                       
                    
                    // Service Session request parameter 6: tcpPort
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, tAction.getTcpPort() + "");  
                    
                    // Service Session request parameter 7: fail action
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, tAction.getFailAction() + "");                     

                    // Service Session request parameter 8: service oid
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, tAction.getServiceOid() + "");                     
                }
                else if (tAction.isSshViewer()) 
                {
                    // SSH viewers use the same launch function as target-device sessions, but with
                    // a fixed type value of 18. The session mode is detect when exclusive access
                    // is supported and NORMAL otherwise, and no card index is sent.
                    sLaunch = "javascript:launchSession";
                        
                    XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch);            
                    
                    // Add request parameters 
                    
                    // type                  
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, "18");
                    
                    // target
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getTarget());
                    
                    // tName
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, targetName);
                    
                    // session mode ("NORMAL" or "detect")
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, (tAction.isExclusiveSupported()?"detect":"NORMAL"));                      
                }                   
                else if (targetUnit.isTargetDevice())
                {
                    // Reached only when no earlier kind matched and the unit is a target device.
                    // The name gains the session number when kvmSessionCount is non-zero. Six
                    // positional parameters are sent, with NORMAL membership and an empty uid.
                    isKVM = true;
                    if (kvmSessionCount != 0)
                    {
                        toolActionName += " " + kvmSessionCount;
                    }
                    
                    sLaunch = "javascript:launchSession";
                    XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch);
                    XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH_NAME,toolActionName);
                            
                    // Add request parameters
                    
                    // type                  
                    addToolParameter(toolParameters, PARAMETER_TYPE_INT, tAction.getType() + "");
                    
                    // target
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, tAction.getTarget());
                    
                    // tName
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, targetName);
                    
                    // membership; 
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, "NORMAL");
                    
                    // uid
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, "");

                    // cardIndex
                    addToolParameter(toolParameters, PARAMETER_TYPE_STRING, szBladeCard);
                                        
                    // Exclusive support adds a second toolAction entry with a localized exclusive
                    // name, the same session number and EXCLUSIVE membership. Its other parameters
                    // match the normal entry.
                    if (tAction.isExclusiveSupported())
                    {                        
                        toolActionName = rb.getString("units.device.overview.session.exclusive");
                       
                        if (kvmSessionCount != 0)
                        {
                            toolActionName += " " + kvmSessionCount;
                        }

                        toolElement = XmlHelper.createChildElement(toolActionElement, CONNECTION_TOOL_ACTION);
                        XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH_NAME, toolActionName);

                        sLaunch = "javascript:launchSession";
                        XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH, sLaunch);

                        toolParameters = XmlHelper.createChildElement(toolElement, TOOL_ACTION_PARAMETERS);
                    
                        // type
                        addToolParameter(toolParameters, PARAMETER_TYPE_INT,tAction.getType() + "");
                        
                        // target                
                        addToolParameter(toolParameters, PARAMETER_TYPE_STRING,tAction.getTarget());
                        
                        // tName              
                        addToolParameter(toolParameters, PARAMETER_TYPE_STRING,targetName);
                        
                        // membership                
                        addToolParameter(toolParameters, PARAMETER_TYPE_STRING,"EXCLUSIVE");
                            
                        // uid                        
                        addToolParameter(toolParameters, PARAMETER_TYPE_STRING,"");
                        
                        // card_index                
                        addToolParameter(toolParameters, PARAMETER_TYPE_STRING,szBladeCard);                        
                    }                   
                }
                
                // Every branch except the target-device one gets its name here. An action that
                // matches no branch still produces a toolAction with this name and an empty
                // parameters list, but no launch element.
                if(!isKVM)
                    XmlHelper.createChildValueElement(toolElement, TOOL_ACTION_LAUNCH_NAME, toolActionName);                              

                // Set the default attribute for this action
                if (defaultAction.getDisplayType().equalsIgnoreCase(tAction.getDisplayType()))
                {
                    // Default is decided by display type ignoring case, so every action sharing
                    // the default action's display type is marked as default.
                    toolElement.setAttribute(TOOL_ACTION_DEFAULT, "true");
                }            
            }           	
        }
        catch (Exception e)
        {
            // Rethrown, so the calling handler fails as a whole instead of sending a partial tool
            // list.
            Trace.logError(TRACE_CONTEXT, "ERROR in prepareToolActions() "+e.getMessage());
            throw e;
        }        
    }

    // helper method to add a typed parameter to a tool action
    private static void addToolParameter(Element toolParameters, String paramType, String paramValue)
    {
        // Each parameter is an element whose text is the value and whose type attribute says
        // String or int. Values are written as given, including empty strings.
        Element toolParameter = XmlHelper.createChildValueElement(toolParameters, TOOL_ACTION_PARAMETER, paramValue);
        toolParameter.setAttribute("type", paramType);
    }

    /**
     * Renames the units listed as device elements in eParams and answers with requestType and the
     * comma-separated oids that were renamed. Each rename saves the unit and logs a rename event
     * with the previous name. Only SQLException is caught here. Other exceptions, such as a
     * non-numeric oid, propagate to request, which turns them into the error element.
     */
    protected static Element performUpdateUnitRequest(Element eParams) throws IOException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering performGetRightsRequest()");
        
        // Get a reference to the language resource bundle and current locale.
        ResourceBundle rb      = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();
        
        try {

            // The reply is built first, so a null eParams still returns a document that holds just
            // requestType.
            Document statusDoc = XmlHelper.createDocument(ROOT); 
            Element statusRoot = statusDoc.getDocumentElement(); 
            XmlHelper.createChildValue(statusRoot, KEY_REQUEST_TYPE, UPDATE_REQUEST_TYPE);            

            if (eParams != null) 
            { 
                Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");		

                //szReturnOids is the oids of devices with updated name
                String szReturnOids = "";

                // Each device element supplies its oid as an attribute and its new name as a child
                // value, whereas the listing writes oids as child elements.
                List targetDeviceList = XmlHelper.getChildElements(eParams, DEVICE);
                Iterator iter = targetDeviceList.iterator();
                while (iter.hasNext())
                {
                    Element elementDevice = (Element)iter.next();
                    String szOid = elementDevice.getAttribute(UNIT_OID);
                    String szNewName = XmlHelper.getChildValue(elementDevice, DEVICE_NAME);
                    Unit unit = Unit.find(Long.parseLong(szOid));
                    // A unit is renamed only when it exists, a name was sent, and the new name
                    // differs in a case-sensitive comparison. An identical name is skipped without
                    // saving.
                    if (unit!=null && szNewName!=null && unit.getName().compareTo(szNewName)!=0)
                    {
                        String szPrevName = unit.getName();
                        Trace.logInfo(TRACE_CONTEXT, "Unit Oid="+szOid+", Prev Name"+szPrevName+", New name="+szNewName);
                        unit.setName(szNewName);
                        // The old name is captured before setName, and the unit is saved before
                        // the event is logged, so the event gets the unit under its new name along
                        // with the old name.
                        unit.save();
                        UnitHelper.logUnitRenamedEvent(unit, szPrevName);

                        // A comma follows an oid whenever more device elements remain. Example:
                        // devices 5 and 6 both renamed give 5,6.
                        szReturnOids += szOid+(iter.hasNext()?",":"");
                    }
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Unit not found for Oid="+szOid);
                    }                             
                }
                
                // update results for update names
                XmlHelper.createChildValue(statusRoot, KEY_SOURCE_OIDS, szReturnOids);

            }
            // Return Document Element with XML with output information.
            Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for Updated names Request");
            return statusDoc.getDocumentElement();  
        }
        catch (SQLException sqle)
        {         
            // Failed lookups or saves report the code 3 error element; no transaction is opened in
            // this method.
            Trace.logError(TRACE_CONTEXT,"SQL ERROR "+sqle.getMessage());
            return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
        }
    }
    
    /**
     * Deletes or detaches the connections whose oids arrive in connOids, in two phases on tranz.
     * In the first transaction it deletes relation connections, and also duplicate connections on
     * a port when multiple target devices are enabled. It clears the target of the rest and
     * records in mAppliancePorts which ports lead to the affected target devices. In the second
     * transaction it resyncs each recorded unit against its discovered state. The reply lists the
     * processed oids; any exception marks the open transaction rollback-only and returns the error
     * element.
     */
    protected static Element performDeleteConnectionsRequest(Element eParams) throws IOException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering performDeleteConnectionsRequest()");
        
        // Get a reference to the language resource bundle and current locale.
        ResourceBundle rb      = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();

        // szReturnOids is the oids of the processed connections
        String szReturnOids = "";
        
        try {
            tranz.begin();
            Document statusDoc = XmlHelper.createDocument(ROOT); 
            Element statusRoot = statusDoc.getDocumentElement();
            XmlHelper.createChildValue(statusRoot, KEY_REQUEST_TYPE, DELETE_REQUEST_TYPE); 
            // Keys are user-side unit oids. For an appliance, the value maps each port to null,
            // meaning every path on that port is kept. For a cascade device, it maps the port
            // feeding the cascade to the list of cascade ports involved. Example: a target on
            // cascade port 3, with the cascade on port 7 of appliance 42, gives {42: {7: [3]}}.
            Map mAppliancePorts = new HashMap();
            String autoNaming = (String)GlobalSettingsHelper.getSettingValue("TargetDeviceNaming",
                    "automaticNamingOption");
            // Ports are collected only when automatic naming is on. A missing setting counts as
            // on, and any value other than on, compared ignoring case, turns collection off.
            if (autoNaming == null) {
                // default automatic naming to on if not found
                autoNaming="on";
            }
            if (eParams != null) 
            { 
                Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");		

                // comma separated connection oids
                String szConnOids = XmlHelper.getChildValue(eParams, KEY_CONNECTION_OIDS);
                
                // An empty oid string yields no tokens, so nothing is deleted and the reply lists
                // no oids.
                StringTokenizer st = new StringTokenizer(szConnOids, ",");
                
                while (st.hasMoreTokens())
                {
                    // A non-numeric token throws, and the outer catch turns that into a rollback
                    // and the error element.
                    long lOid = Long.parseLong(st.nextToken());

                    UnitConnection uc = UnitConnection.find(lOid);
                    // An oid with no stored connection is still added to the reply list, just like
                    // a processed one.
                    if (uc==null)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Unit connection not found for Connection OID: "+lOid);
                        szReturnOids += lOid+(st.hasMoreTokens()?",":"");
                        continue;
                    }

                    Trace.logInfo(TRACE_CONTEXT, "deleting connection id="+lOid);

                    // Relationship connections and, with multiple target devices enabled,
                    // additional connections on the same port are deleted; otherwise
                    // the target side unit and port are cleared.
                    
                    //check to see if we are enabling multiple tds
                    String szEnableMultiTD = System.getProperty("ENABLE_MULTIPLE_TD_CONNECTION","false");
                    // The system property is read once per oid. Only the text true, in any case
                    // and after trimming spaces, enables the multiple target device rule.
                    boolean bMultiTd = (new Boolean(szEnableMultiTD.trim())).booleanValue();  
                    boolean bDeleteConnection = false;
                    
                    // Relation connections are removed outright rather than detached.
                    if (uc.getType() == UnitConnection.TYPE_LOGICAL_RELATION)
                    {
                        // need to delete the relationship connection
                        bDeleteConnection = true;
                    }
                    
                    if (bMultiTd)
                    {
                        // check to see how many connection to a given usunit/inner port 
                        // we have in DB
                        long lUserSideUnitOid = uc.getUserSideUnitId();
                        
                        // Counts stored connections of type 1 on the same user-side unit and user
                        // port. More than one means this connection is one of several on that
                        // port, so it is deleted instead of cleared.
                        List m_lstUnitConnections = UnitConnection.findAll("m_lUserSideUnitId = ? AND m_nType = ? AND m_nUserPort = ?", 
                                new Object[]{
                                new Long(lUserSideUnitOid),
                                new Integer(1),
                                new Integer(uc.getUserPort())});
                        
                        if (m_lstUnitConnections.size()>1)                        
                        {
                            // since we have multiple connections for this usunit/inner port, 
                            // need to delete connection
                            bDeleteConnection = true;
                        }
                                                                        
                    }
               
                    // The target unit is read before the connection is deleted or its target
                    // cleared below, so the devices it reached can still be traced back to their
                    // ports.
                    Unit unit = uc.getTargetSideUnit(tranz);
                    // Only target devices are traced. Connections to other units, or with no
                    // target, add nothing to mAppliancePorts.
                    if ("on".equalsIgnoreCase(autoNaming) && unit != null && unit.isTargetDevice())
                    {
                        // collect the appliance and cascade ports mapped to this target device
                        List lstusmaps = unit.getUserSideUnitMappings(tranz);
                        if (lstusmaps!=null && lstusmaps.size()>0)
                        {
                            Iterator iter = lstusmaps.iterator();
                            while (iter.hasNext()) {
                                UnitConnection uintConn = (UnitConnection)iter.next();
                                Unit usUnit = uintConn.getUserSideUnit(tranz);
                                int port = uintConn.getUserPort();
                                // Direct appliance mapping: the port is stored with a null value,
                                // which later keeps every stored and discovered path on that port.
                                if (usUnit.isAppliance(tranz)) {
                                    if (!mAppliancePorts.containsKey(usUnit.getOid())) {
                                        Map mPorts = new HashMap();
                                        mPorts.put(port,null);
                                        mAppliancePorts.put(usUnit.getOid(),mPorts);
                                    } else {
                                        ((Map)mAppliancePorts.get(usUnit.getOid())).put(port,null);
                                    }
                                } else if (usUnit.isCascadeDevice()) {
                                    // store the cascading device port/paths for cleanup
                                    UnitConnection uc_cascade = UnitConnection.findByTargetSideUnit(tranz, usUnit);
                                    // Cascade mapping: the connection feeding the cascade device
                                    // supplies the upstream unit oid and port, and the cascade's
                                    // own port is appended to that port's list. A null connection
                                    // or an upstream oid of 0 records nothing.
                                    if (null != uc_cascade) {
                                        int nCascadePort = uc_cascade.getUserPort();
                                        long uId_cascade = uc_cascade.getUserSideUnitId();
                                        if (0 != uId_cascade) {
                                            if (!mAppliancePorts.containsKey(uId_cascade)) {
                                                Map mPorts = new HashMap();
                                                List lstPorts = new ArrayList();
                                                lstPorts.add(port);
                                                mPorts.put(nCascadePort,lstPorts);
                                                mAppliancePorts.put(uId_cascade,mPorts);
                                            } else {
                                                Map mPorts = ((Map)mAppliancePorts.get(uId_cascade));
                                                if (!mPorts.containsKey(nCascadePort)) {
                                                    List lstPorts = new ArrayList();
                                                    lstPorts.add(port);
                                                    mPorts.put(nCascadePort,lstPorts); 
                                                } else {
                                                    ((List)mPorts.get(nCascadePort)).add(port);
                                                }
                                            }
                                        }
                                    } 
                                }
                            }
                        }
                    }
                                                   
                    // Deleted and cleared connections are both saved through tranz afterwards.
                    // Clearing sets both the target side unit and the target port label to null.
                    if(bDeleteConnection)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Deleting the unit connection");
                        uc.delete(tranz);
                    }
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Setting target side unit and port to null for this connection");
                        uc.setTargetSideUnit(null);
                        uc.setTargetPortLabel(null);
                    }
                    // The oid is added to the reply before save, but a save failure still replaces
                    // the whole reply with the error element.
                    szReturnOids += lOid+(st.hasMoreTokens()?",":"");
                    uc.save(tranz);

                }
                
                // Return the list of processed connection oids to the requester.
                XmlHelper.createChildValue(statusRoot, KEY_CONNECTION_OIDS, szReturnOids);
            }    
        // Ends the first transaction and opens a second before the resync, so the discovery-based
        // work runs separately from the deletions. The finally block ends whichever transaction is
        // open at that point.
        tranz.end();
        tranz.begin();

        // resync the connections of the units collected above
        if (mAppliancePorts != null && mAppliancePorts.size() > 0) {
            // Each recorded unit is resynced on its own, with a fresh change map holding an empty
            // unitConnectionChanges map, plus discoverDuList when discovery returned a unit. Units
            // that can no longer be found are skipped.
            Iterator iter = mAppliancePorts.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                long szAppId = (Long)entry.getKey();
                Map mPorts = (Map)entry.getValue();
                Unit unit = Unit.find(tranz, szAppId);
                if (null != unit) {
                    Map map = new HashMap();
                    Map unitConnectionChanges = new HashMap();
                    map.put("unitConnectionChanges", unitConnectionChanges);
                    // Discovery goes through the unit's NMM and may return null. Without
                    // discoverDuList, updateRemoveConnectionChanges and isDiscoveredCascadePmdInDB
                    // return at once.
                    DiscoveredUnit du = getDiscoveredUnit(unit);
                    List lstDiscoveredUnits = new ArrayList();
                    if (du != null) {
                        lstDiscoveredUnits.add(du);
                        map.put("discoverDuList", lstDiscoveredUnits);
                    }
                    // Changes must be collected before resyncUnitConnectionsInDB reads them from
                    // the same map. With no ports for a unit, nothing is collected and the resync
                    // applies nothing.
                    updateUnitConnectionChanges(tranz, unit, du, map, mPorts);
                    try {
                        // These three failures are logged, and the loop continues with the next
                        // unit. An SQLException is not caught here; it aborts the whole request
                        // through the outer catch.
                        resyncUnitConnectionsInDB(tranz, unit, du, map);
                    } catch (NmmOperationException ex) {
                        Logger.getLogger(DeleteOperation.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (ExceptionRequestFailed ex) {
                        Logger.getLogger(DeleteOperation.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (LicenseException ex) {
                        Logger.getLogger(DeleteOperation.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                
            }  
        }
        
            // Return Document Element with XML with output information.
            Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for delete connection request");
            return statusDoc.getDocumentElement();           
        }
        catch (Exception e)
        {
            // Marks whichever transaction is open: the first if the failure came before the
            // switch, the second if it came after.
            tranz.setRollbackOnly();
            Trace.logError(TRACE_CONTEXT,"ERROR "+e.getMessage());
            return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
        }
        finally
        {
            Trace.logInfo(TRACE_CONTEXT, "Closing the Database connection.");
            // Runs on success and on failure, ending the transaction that is open at that moment.
            tranz.end();
        }
    }
    
    /**
     * Adds eight property elements after the title. Each pairs a fixed label key with localized
     * text from the resource bundle: connection, type, properties, save, add, delete, update and
     * close.
     */
    protected static void addFlexUILabelProperties(Element elementProperties) {
        Trace.logInfo(TRACE_CONTEXT, "Entering preparePropertiesElement");
        
        // Get a reference to the language resource bundle and current locale.
        ResourceBundle        rb        = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();

        Element tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,"connection");
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("units.device.view.column.connection"));
                   
        tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,"type");
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("units.label.type"));
             
        tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,PROPERTIES);
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("nav.units.units.device.properties"));
        
        tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,"save");
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("button.save"));
        
        tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,"add");
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("button.add"));
                  
        tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,"delete");
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("button.delete"));

        tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,"update");
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("button.update"));
        
        tempElement = XmlHelper.createChildElement(elementProperties, PROPERTY);
        tempElement.setAttribute(ATTRIBUTE_LABEL,"close");
        tempElement.setAttribute(ATTRIBUTE_VALUE,rb.getString("button.close"));  
        
    }

    /**
    Get the RightsRule that this action will use to test VIEW permissions.

    @return RightsRule Rights rule to test ACL entry privileges.
    */
    protected static RightsRule getReadRightsRule() { 	
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
    Get the RightsRule that this action will use to test EDIT permissions.

    @return RightsRule Rights rule to test ACL entry privileges.
    */
    protected static RightsRule getWriteRightsRule() {
        // A new rule object is built on each call. Both listing methods call this and treat a
        // false test() as read-only access.
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }
    
    /**
     * Looks up the unit and returns its generic target device flag. SQL errors are logged and
     * rethrown to the caller.
     */
    protected static boolean isGenericTargetDevice(long lSourceOid) throws SQLException
    {
        boolean isGenericTD = false;

        // Get a reference to the language resource bundle and current locale.
        DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();

        try {
    		
            Unit unit = Unit.find(lSourceOid);
			
		    if (unit.isGenericTargetDevice())
		    {
		        isGenericTD = true;
		    }
	    	
            return isGenericTD;
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT,"IsTargetDevice:: SQL error: "+sqle.getMessage());
            throw sqle;
        }
    }     
    
    /* This method adds a device and its related actions to the device actions list */
    protected static void insertDeviceActionsToList(Element elementRoot, String deviceOid, UnitConnection uc, boolean userSide) throws Exception {
        
        // elementRoot must be the listing root, where devicesActions lives. The list is created on
        // first use; after that, a device whose oid is already present is skipped, so its tool
        // actions are built once per listing. Example: two paths ending at target 17 add one
        // device 17, with tools from the first call only.
        Element devicesActions = XmlHelper.getChildElement(elementRoot, DEVICES_ACTIONS);
        if (devicesActions == null)
        {
            // devices actions list not yet created
            devicesActions = XmlHelper.createChildElement(elementRoot, DEVICES_ACTIONS);
            Element device = XmlHelper.createChildElement (devicesActions, DEVICE);
            device.setAttribute(UNIT_OID, deviceOid);
            prepareToolActions(uc, device, userSide);            
        }
        else
        {
            // devices actions list exists.  verify not already added.
            List currentDevices = XmlHelper.getChildElements(devicesActions, DEVICE);
            Iterator iter = currentDevices.iterator();
            while (iter.hasNext())
            {
                Element device = (Element)iter.next();
                if (deviceOid.equals(device.getAttribute(UNIT_OID)))
                {
                    // device already in list
                    return;
                }
            }
            // not yet in list, add it
            Element device = XmlHelper.createChildElement (devicesActions, DEVICE);
            device.setAttribute(UNIT_OID, deviceOid);
            prepareToolActions(uc, device, userSide);         
        }
    }
    
    /**
     * Fills map's unitConnectionChanges with remove and add DetectedChange entries for unit, but
     * only for the ports in mPorts. It takes the stored and discovered connection paths keyed by
     * port and keeps the entries on those ports. It then asks UnitSyncConnPathHelper which paths
     * to remove and add, and passes each port's paths to the connection, target device and rip
     * helpers.
     */
    private static void updateUnitConnectionChanges(TransactionManager tzm, 
                                                    Unit unit, 
                                                    DiscoveredUnit du, 
                                                    Map map,
                                                    Map mPorts)
        throws SQLException
    {
        // No ports means nothing to compare, so no changes are recorded and the resync that
        // follows has nothing to apply.
        if (null == mPorts || mPorts.isEmpty()) {
            return;
        }
        
        Iterator iter = null;
        
        // Get map of connection paths for unit in db and discovered unit            
        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
        // Both maps are keyed by port, and each value is a map of sub-keys to paths on that port;
        // the filters below rely on that shape.
        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

        // keep only the db connection paths on the ports given in mPorts
        Map mapDBConnPaths2 = new TreeMap(new UnitHelper.IntegerComparator());
        // Filtered copies are rebuilt into TreeMaps ordered by IntegerComparator, so later loops
        // visit ports in that order.
        iter = mapDBConnPaths.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            Integer nPort = (Integer) me.getKey();
            Map mapValue = (Map)me.getValue();
            
            // Filter based on mPorts provided
            if (mPorts.containsKey(nPort))
            {
                // A null port value keeps every path on the port. A list keeps only the paths
                // whose sub-key names one of the listed cascade ports.
                Object oValue = mPorts.get(nPort);
                if (oValue != null)
                {
                    Map mapValue2 = new HashMap();
                    Iterator iter2 = mapValue.entrySet().iterator();
                    while (iter2.hasNext())
                    {
                        Map.Entry me2 = (Map.Entry) iter2.next();
                        String szSubKey = (String)me2.getKey();
                        // The port is the text between the first comma and the first bar of the
                        // sub-key; for a key shaped x,3|y it is 3, compared against the list's
                        // Integer values. A key missing either character, or with a non-number
                        // between them, throws.
                        String nsubPort = szSubKey.substring(szSubKey.indexOf(",")+1, szSubKey.indexOf("|"));
                        if (((List)oValue).contains(Integer.valueOf(nsubPort)))
                        {
                            mapValue2.put(szSubKey, me2.getValue());
                        }
                    }
                    mapDBConnPaths2.put(nPort, mapValue2);
                }
                else
                {
                    mapDBConnPaths2.put(nPort, mapValue);
                }
            }
        }
        mapDBConnPaths = mapDBConnPaths2;
        
        // keep only the discovered connection paths on the ports given in mPorts
        Map mapDiscoveredConnPaths2 = new TreeMap(new UnitHelper.IntegerComparator());
        // Applies the same port filter to the discovered paths, so both sides are compared on the
        // same ports.
        Iterator iter1 = mapDiscoveredConnPaths.entrySet().iterator();
        while (iter1.hasNext())
        {
            Map.Entry me = (Map.Entry)iter1.next();
            Integer nPort = (Integer) me.getKey();
            Map mapValue = (Map)me.getValue();
            
            // Filter based on mPorts provided
            if (mPorts.containsKey(nPort))
            {
                Object oValue = mPorts.get(nPort);
                if (oValue != null)
                {
                    Map mapValue2 = new HashMap();
                    Iterator iter2 = mapValue.entrySet().iterator();
                    while (iter2.hasNext())
                    {
                        Map.Entry me2 = (Map.Entry) iter2.next();
                        String szSubKey = (String)me2.getKey();
                        String nsubPort = szSubKey.substring(szSubKey.indexOf(",")+1, szSubKey.indexOf("|"));
                        if (((List)oValue).contains(Integer.valueOf(nsubPort)))
                        {
                            mapValue2.put(szSubKey, me2.getValue());
                        }
                    }
                    mapDiscoveredConnPaths2.put(nPort, mapValue2);
                }
                else
                {
                    mapDiscoveredConnPaths2.put(nPort, mapValue);
                }
            }
        }
        mapDiscoveredConnPaths = mapDiscoveredConnPaths2;

        // get the connection paths that have been removed from the discovered and 
        // update changes list
        Map mapConnPathsToRemove = UnitSyncConnPathHelper.getConnectionsToRemove( tzm, mapDBConnPaths, mapDiscoveredConnPaths );
        // Removals are recorded before additions, so each port's change list holds its remove
        // entries first.
        iter = mapConnPathsToRemove.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map)me.getValue();               

            // Connection removal and rip removal both read the same per-port path map, and each
            // adds its own DetectedChange entries.
            updateRemoveConnectionChanges(tzm, map, nPort, mapPortsInPath);
            
            // check if rip has been removed
            updateRemoveRipChanges(tzm, map, nPort, mapPortsInPath);
        }

        // get the connection paths that need to be added to the unit in the db
        // and update changes list
        Map mapConnPathsToAdd = UnitSyncConnPathHelper.getConnectionsToAdd( tzm, mapDBConnPaths, mapDiscoveredConnPaths );
        iter = mapConnPathsToAdd.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map)me.getValue();               

            updateAddConnectionChanges(tzm, map, nPort, mapPortsInPath);
            
            // For added paths three helpers run per port, recording connection changes, target
            // device changes and rip changes, each appending to the same port list.
            updateAddTargetDeviceChanges(tzm, unit, map, nPort, mapPortsInPath);
            
            // check if a rip has been added
            updateAddRipChanges(tzm, map, nPort, mapPortsInPath);
        }
                
    }
    
    /*
    Description:
    This method is used to resync unit connections to the db based on the
    collected change list.
    */
    private static boolean resyncUnitConnectionsInDB(TransactionManager tzm, Unit unit,
            DiscoveredUnit du, Map map)
        throws SQLException, NmmOperationException, ExceptionRequestFailed, LicenseException
    {
        // Applies the collected changes. It gathers discovered connections to add from change ids
        // 104 to 106 and stored connections to remove from ids 201 to 203, dropping duplicates by
        // equals. It removes before it adds. Any other id is skipped, including the 107, 108 and
        // 308 entries built in this class. It returns true whenever it returns normally.
        boolean bSuccess = false;

        List listConnToAdd = new ArrayList();
        List listConnToRemove = new ArrayList();
        Iterator iterMap = null;
        Iterator iterChanges = null;
        
        Map mapChanges = (Map)map.get("unitConnectionChanges");

        iterMap = mapChanges.entrySet().iterator();
        while (iterMap.hasNext())
        {
            Map.Entry me = (Map.Entry)iterMap.next();
            Integer iPort = (Integer) me.getKey();
            List listDetectedChanges = (List)me.getValue();
            iterChanges = listDetectedChanges.iterator();
            while (iterChanges.hasNext())
            {
                DetectedChange dcChange = (DetectedChange)iterChanges.next();
                // The id was stored as a string, so it is parsed back to a number before the
                // switch; a non-numeric id throws NumberFormatException.
                switch(Integer.valueOf(dcChange.getId()))
                {
                    // add changes
                    case 104:
                    case 105:
                    case 106:
                        // For add changes, the discovered connection is the source object. Remove
                        // changes carry the stored connection as the destination object instead.
                        DiscoveredConnection dcToAdd = (DiscoveredConnection)dcChange.getSourceObject();
                        if (!listConnToAdd.contains(dcToAdd))
                        {
                            listConnToAdd.add(dcToAdd);
                        }
                        break;
                    // remove changes
                    case 201:
                    case 202:
                    case 203:
                        UnitConnection ucToRemove = (UnitConnection)dcChange.getDestObject(); 
                        if (ucToRemove != null && !listConnToRemove.contains(ucToRemove))
                        {
                            listConnToRemove.add(ucToRemove);
                        }
                        break;
                }
            }
        }
        
        // delete the unit connections in the db that have been removed
        removeUnitConnectionsFromDB(tzm, listConnToRemove, map);
        
        // add the unit connections that have been added to the db
        addUnitConnectionsToDB(tzm, unit, du, listConnToAdd, map);

        bSuccess = true;
        return bSuccess;
    } 
    
    /**
     * Returns the unit as its NMM currently discovers it. It returns null when no NMM exists for
     * the unit type, the NMM lacks the Discover feature, or discovery fails with
     * NmmOperationException.
     */
    private static DiscoveredUnit getDiscoveredUnit(Unit unit) {
        DiscoveredUnit du = null;
        try {
            Nmm nmm = NmmFactory.getNmm("dsview", unit.getType());
            if ((!(nmm == null)) && (nmm.isFeatureSupported("Discover"))) {
                DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) nmm.getFeatureInterface("Discover");
                du = dfi.discover(unit);
            }
        } catch (NmmOperationException noe) {
            Trace.logError("DeleteOperation", "NMM Operation Failed" + noe);
            du = null;
        }
        return du;
    }
    
    /**
     * Turns each stored path on the port that discovery no longer reports into a removal
     * DetectedChange, with the stored connection as destination object. Entries are skipped when
     * sync is not needed, for cascade pmd connections, for offline discovered connections or
     * paths, and when the path's first segment is still discovered offline. Cascade and controller
     * connections produce a displayed change; the others produce hidden ones.
     */
    private static void updateRemoveConnectionChanges(TransactionManager tzm,
                                                    Map map,
                                                    Integer nPort,
                                                    Map mapPortsInPath)
        throws SQLException 
    {
        List listCascadeDevices = null;
        ConnectionPath cpToRemove = null;
        UnitConnection ucToRemove = null;
        DiscoveredConnection dc = null;
        DiscoveredConnectionPath dcp = null;
        UnitConnection ucFirstConn = null;
        String szConnPath = "";
        String szPortsToConn = "";
        String szConnIdsToConn = "";
        
        // Get the discovered unit for the unit
        List listDiscoveredUnits = (List)map.get("discoverDuList");
        // Nothing is recorded when discovery failed for the unit, because removal is judged
        // against the discovered state.
        if (listDiscoveredUnits == null) 
        {
            return;
        }
        
        // A discovered unit is used only when the list holds exactly one. Otherwise du is null and
        // the first-segment check below is skipped.
        DiscoveredUnit du = ((listDiscoveredUnits.size() == 1) ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null);
        
        // cascade devices and controllers of the removed paths
        listCascadeDevices = UnitSyncConnPathHelper.getCascadeDevicesToRemove( tzm, mapPortsInPath );
        UnitSyncConnPathHelper.getControllerUnitsToRemove( tzm, mapPortsInPath );
        
        // listCascadeDevices holds the names of cascade devices being removed. It is used below to
        // skip target connections whose user-side unit has one of those names.
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            cpToRemove = cc.getConnectionPath();
            dc = cc.getDiscoveredConnection();
            ucToRemove = cc.getUnitConnection();
            dcp = cc.getDiscoveredConnectionPath();
                
            // Stored connections that UnitSyncConnPathHelper reports as not needing sync are left
            // alone and get no change entry.
            if (ucToRemove!=null && !UnitSyncConnPathHelper.isSyncNeeded( tzm, ucToRemove))
            {
                continue;
            }
            
            // do not sync if cascade pmd connection
            if (ucToRemove.isCascadePmdConnection())
            {
                continue;
            }
            
            if (null != dcp && UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcp))
            {
                continue;
            }
            
            // if an offline connection, do not sync
            if (null != dc && dc.isOfflineConnection())
            {
                continue;
            }
            
            // For connections from a cascade device to a target device, or without
            // a target side unit, keep the connection when the first segment of
            // the path is still discovered as an offline connection.
            boolean bTargetSideUnitExist = (ucToRemove.getTargetSideUnit() != null);
            // For a cascade-to-target connection, or one with no target side unit, the discovered
            // paths are rebuilt and the path's first segment is looked up by its ports and
            // connection ids at level 0. If discovery still shows that segment offline, the entry
            // is skipped.
            if ( (UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove) || !bTargetSideUnitExist) && du != null)
            {
                Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);
                DiscoveredConnection dcFirstConnMigration = null;
                
                ucFirstConn = cpToRemove.getSegment(0);
                if (ucFirstConn != null)
                {
                    szPortsToConn = cpToRemove.getPortsUpToLevel( 0, "," );                        
                    szConnIdsToConn = cpToRemove.getConnIdsUpToLevel( 0, "," );  

                    dcFirstConnMigration = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, ucFirstConn, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
                    if (dcFirstConnMigration != null && dcFirstConnMigration.isOfflineConnection())
                    {
                        continue;
                    }
                }
            }

   
            // cascade connections
            if ( ucToRemove.isCascadeConnection( tzm ))
            {
                // cut the connection path after the cascade device name
                szConnPath = cpToRemove.getDisplayNameMedium(); 
                
                // Cascade connections: the path text is cut right after the user-side unit's name
                // when that name occurs in it, so A - C - T with unit C becomes A - C. The change
                // is displayed to the user, and continue keeps the common block below from adding
                // a second entry.
                Unit unit = ucToRemove.getUserSideUnit(tzm);
                if (null != unit)
                {
                    String szUnitName = unit.getName();
                    if (null != szUnitName)
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                        }

                        // remember the cascade switch to remove
                        boolean bIsCascadeSwitchInDBConn = ucToRemove.isCascadeKvmConnection();
                        // The target of a cascade KVM connection is added by name to
                        // cascadeSwitchesToRemove only when map already holds that set; the set is
                        // not created here.
                        if (bIsCascadeSwitchInDBConn)
                        {
                            Unit unitCascadeSwitch = ucToRemove.getTargetSideUnit(tzm);
                            if (null != unitCascadeSwitch)
                            {
                                String szCascadeSwitchName = unitCascadeSwitch.getName();
                                Set setCascadeSwitchesToRemove = (Set)map.get("cascadeSwitchesToRemove");
                                if (null != setCascadeSwitchesToRemove)
                                {
                                    if (!setCascadeSwitchesToRemove.contains(szCascadeSwitchName))
                                    {
                                        setCascadeSwitchesToRemove.add(szCascadeSwitchName);
                                    }
                                    map.put("cascadeSwitchesToRemove", setCascadeSwitchesToRemove);
                                }
                            }
                        }
                    }
                }

                // get change display text for path removal
                UnitConnection ucUserSide = cpToRemove.getUserSideSegment();
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucUserSide);
                
                // get port label
                String szLabel = getPortLabel(nPort, null);
                
                // create display columns for change object
                String szColumns = getDisplayColumns(szConnPath, szChange);
                // An id of -1 from the helper means no change applies, and no entry is recorded.
                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
                if (nChangeId != -1)
                {
                    // Arguments are: id as text, connection type, port, port label, display text,
                    // the stored connection as destination, no discovered source, then 1, true,
                    // and a display flag that is true here, so the user sees cascade removals.
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(ucToRemove.getType()),
                        nPort,
                        szLabel,
                        szColumns, 
                        ucToRemove,
                        null,
                        1, true, true);
                    updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                }
                continue;
            }
            // controller
            else if (ucToRemove.isControllerConnection())
            {
                // use target side unit name for controllers
                szConnPath = cpToRemove.getDisplayNameMedium(); 
                
                // Controllers cut the path text at the target side unit's name instead and take
                // the port label from UnitSyncDebugHelper. The change is displayed, and the loop
                // continues.
                Unit unit = ucToRemove.getTargetSideUnit(tzm);
                if (null != unit)
                {
                    String szUnitName = unit.getName();
                    if (null != szUnitName)
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                        }
                    }
                }
                
                // get change display text for path removal
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
                
                // get port label
                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null);
                
                // create display columns for change object
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(ucToRemove.getType()),
                        nPort,
                        szLabel,
                        szColumns, 
                        ucToRemove,
                        null,
                        1, true, true);
                    updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                }
                continue;
            }    
            // connection to a target device from a cascade device
            else if ( UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove) )
            {                
                // skip the device connection if its cascading device is found
                Unit unitUserSide = ucToRemove.getUserSideUnit();                    
                // Target connections whose user-side cascade is itself being removed are skipped
                // here.
                if (null != unitUserSide)
                {
                    String szDeviceName = unitUserSide.getName();
                    if ((null != szDeviceName) && listCascadeDevices.contains(szDeviceName))
                    {
                        continue;
                    }                
                }

                szConnPath = cpToRemove.getDisplayNameMedium();
                
                // get change display text for path removal
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
                
                // get port label
                String szLabel = getPortLabel(nPort, null);
                
                // create display columns for change object
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(ucToRemove.getType()),
                        nPort,
                        szLabel,
                        szColumns, 
                        ucToRemove,
                        null,
                        1, true, false);
                    updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                }
            }   
             
            // Reached by every entry not handled by the cascade or controller branches, including
            // cascade-to-target ones that already recorded a change above.
            // resyncUnitConnectionsInDB puts each connection in its remove list only once.
            szConnPath = cpToRemove.getDisplayNameMedium(); 
            // get change display text for path removal
            String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);

            // get port label
            String szLabel = getPortLabel(nPort, null);
                
            // create display columns for change object
            String szColumns = getDisplayColumns(szConnPath, szChange);
            int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, ucToRemove);
            if (nChangeId != -1)
            {
                // The last flag is false, so these removals are recorded without being shown to
                // the user.
                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(ucToRemove.getType()),
                    nPort,
                    szLabel,
                    szColumns, 
                    ucToRemove,
                    null,
                    1, true, false);
                updateUnitConnectionDetectedChanges(map, nPort, dcChange);
            }
        }
    }
    
    private static String getPortLabel(Integer nPort, 
                                                DiscoveredConnection dc)
    {
        // Without a discovered connection, the label is just the port number, so port 5 gives "5".
        // With one, its user-side label replaces it.
        String szPortLabel = String.valueOf(nPort);
        if (dc != null)
        {
            szPortLabel = dc.getUserSideLabel();
        }
        return szPortLabel;
    }

    
    private static void updateUnitConnectionDetectedChanges (Map map, 
                                                                Integer nPort, 
                                                                DetectedChange dcChange)
    {
        // unitConnectionChanges must already exist in map; the delete handler puts it there. Each
        // port's list is created on first use and appended to afterwards, so the list keeps the
        // order of the calls.
        Map unitConnectionChanges = (Map)map.get("unitConnectionChanges");
        List listDetectedChanges = (List)unitConnectionChanges.get(nPort);
        if (listDetectedChanges == null)
        {
            // initialize the list of changes for the port
            listDetectedChanges = new ArrayList();

            // add change to list
            listDetectedChanges.add(dcChange);

            // put changes list into unit connections changes map
            unitConnectionChanges.put(nPort, listDetectedChanges);
        }
        else
        {
            // add change to existing list of changes for port
            listDetectedChanges.add(dcChange);
        }                    
    }

    // only the change text is displayed; the connection path is not used
    private static String getDisplayColumns (String szConnPath, 
                                             String szChange)
    {
        return szChange;
    }

    /**
     * Turns each discovered path on the port that is not stored into an addition DetectedChange,
     * with the discovered connection as source object. It skips entries needing no sync, offline
     * ones, and cascade pmd paths not known in the database. Cascade and controller connections
     * are shown. Cascade-switch-to-target connections are hidden, and are skipped when their
     * user-side name is among the cascades being added. All others are hidden.
     */
    private static void updateAddConnectionChanges(TransactionManager tzm, 
                                                    Map map,
                                                    Integer nPort,
                                                    Map mapPortsInPath)
        throws SQLException 
    {
        List listCascadeDevices = null;
        DiscoveredConnectionPath dcpToAdd = null;
        DiscoveredConnection dcToAdd = null;
        String szConnPath = "";
        
        // cascade devices and controllers of the added paths
        listCascadeDevices = UnitSyncConnPathHelper.getCascadeDevicesToAdd( mapPortsInPath );
        UnitSyncConnPathHelper.getControllerUnitsToAdd( mapPortsInPath );
                
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            dcpToAdd = cc.getDiscoveredConnectionPath();
            cc.getUnitConnection();
            dcToAdd = cc.getDiscoveredConnection();
                
            if (!UnitSyncConnPathHelper.isSyncNeeded( tzm, dcToAdd))
            {
                continue;
            }
            
            //do not sync add cascade pmd connection 
            // when does not exists in db
            if (UnitSyncConnPathHelper.isCascadePmdInDiscoveredConnPath(dcpToAdd) &&
            (!isDiscoveredCascadePmdInDB(tzm, map, dcpToAdd) || dcToAdd.isCascadePmdConnection()))
            {
                // Skipped when the path contains a cascade pmd and either that pmd is not found in
                // the database or this connection is the pmd connection itself.
                continue;
            }
            
            if (UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcpToAdd))
            {
                continue;
            }
            
            // if an offline connection, do not sync
            if (dcToAdd.isOfflineConnection())
            {
                continue;
            }
            
            // Starts false and becomes true only in the cascade and controller branch.
            boolean bDisplayToUser = false;
            
            if( dcToAdd.isCascadeConnection() || dcToAdd.isControllerConnection())
            {
                // handle cascade devices and controllers
                bDisplayToUser = true;
                
                // cut the connection path after the user side unit name
                szConnPath = dcpToAdd.getDisplayNameMedium(); 
                
                DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();
                if (null != duUserSide)
                {
                    String szUnitName = duUserSide.getName();
                    if (null != szUnitName)
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                        }
                    }
                }
                // For cascades and controllers, the change text comes from the path's user-side
                // segment rather than from dcToAdd.
                DiscoveredConnection dcUserSide = dcpToAdd.getUserSideSegment();
                String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcUserSide);         
                
                // get port label from the discovered connection's user side
                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                
                // create display columns for change object
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);                
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(dcToAdd.getConnectionType()),
                        nPort,
                        szLabel,
                        szColumns, 
                        null,
                        dcToAdd,
                        1, true, bDisplayToUser);
                    updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                }
            }
            else if( UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd) )
            {
                // do not display this change
                bDisplayToUser = false;

                // skip the device connection if its cascading device is found
                DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();
                
                if (null != duUserSide)
                {
                    String szDeviceName = duUserSide.getName();
                    if ((null != szDeviceName) && listCascadeDevices.contains(szDeviceName))
                    {
                        continue;
                    }                
                }

                szConnPath = dcpToAdd.getDisplayNameMedium();             
               
                // get change display text for the added connection
                String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);          
                
                // get port label from the discovered connection's user side
                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
            
                // create display columns for change object
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(dcToAdd.getConnectionType()),
                        nPort,
                        szLabel,
                        szColumns, 
                        null,
                        dcToAdd,
                        1, true, bDisplayToUser);
                    updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                }
            }
            else
            {
                // get change display text for the added connection
                String szConnPathCurrent = dcpToAdd.getDisplayNameMedium();                
                // Every remaining kind of added connection takes its change text from dcToAdd
                // itself and is recorded hidden from the user.
                String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);         
                
                // get port label from the discovered connection's user side
                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                
                // create display columns for change object 
                String szColumns = getDisplayColumns(szConnPathCurrent, szChange);
                
                int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                if (nChangeId != -1)
                {
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(dcToAdd.getConnectionType()),
                        nPort,
                        szLabel,
                        szColumns, 
                        null,
                        dcToAdd,
                        1, true, bDisplayToUser);
                    updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                }
            }
        }
    }

    /**
     * Tells whether the cascade pmd at the start of a discovered path is known in the database, by
     * exact name or through the renamed units of the map's unit. It returns false when map has no
     * unitOid or no discoverDuList, when the list does not hold exactly one unit, or when the
     * first segment is not a cascade pmd connection.
     */
    private static boolean isDiscoveredCascadePmdInDB(TransactionManager tzm,
                                                      Map map,
                                                      DiscoveredConnectionPath dcp) 
                                                      
      throws SQLException
    {
        Unit unit = null;
        String szUnitOid = (String)map.get("unitOid");
        if (null != szUnitOid)
        {
            unit = Unit.find(tzm, Long.valueOf(szUnitOid).longValue());
        }
 
        // Get the discovered unit
        List listDiscoveredUnits = (List)map.get("discoverDuList");
        if (listDiscoveredUnits == null) 
        {
            return false;
        }
        
        DiscoveredUnit du = ((listDiscoveredUnits.size() == 1) ? (DiscoveredUnit)listDiscoveredUnits.get(0) : null);
        if(unit!=null && du!=null)
        {
            // check the first connection path of dcp if it is controller to cascade pmd.
            DiscoveredConnection dcFirstConn = dcp.getUserSideSegment();
            if (dcFirstConn != null && dcFirstConn.isCascadePmdConnection()) {

                DiscoveredUnit duTarget = dcFirstConn.getTargetSideUnit();
                if (duTarget != null) {
                String szDiscoveredName = duTarget.getName();
                // Looks for an exact name match first. Otherwise it scans the renamed-unit map for
                // a database name equal to the discovered name, ignoring case.
                Unit unitDiscoveredCascadeDeviceInDB = Unit.find(tzm, 
                        "m_szName = ?",
                        new Object[]{ new String(szDiscoveredName) });
                if (unitDiscoveredCascadeDeviceInDB != null) {
                    return true;
                } else {  
                    // check whether the discovered name matches a renamed unit in the DB
                    Map mapRenamedUnits = UnitSyncConnPathHelper.getRenamedUnits(tzm, unit, du);
                    Iterator iterMap = mapRenamedUnits.entrySet().iterator();                 
                     
                    while (iterMap.hasNext())
                    {
                        Map.Entry me = (Map.Entry)iterMap.next();
                        String szDBName = (String)me.getKey();
                        DiscoveredUnit duCascade = (DiscoveredUnit)me.getValue();
                
                        if (szDiscoveredName.equalsIgnoreCase(szDBName))
                        {
                            return true;
                        }
                    } 
                } 
                }
            }
        }
        return false;
    }

    
    /**
     * Deletes each stored connection. When its target is a cascade device, or a controller that is
     * not an appliance, the target unit is deleted too, after its connection, with map's
     * listUnitsDeleted passed to UnitHelper.deleteUnit.
     */
    private static void removeUnitConnectionsFromDB(TransactionManager tzm, List listConn, Map map)
            throws SQLException
    {
        // remove these connections.
        Iterator iterRemove = listConn.iterator();
        while (iterRemove.hasNext())
        {
            UnitConnection uc = (UnitConnection)iterRemove.next();
            Unit unitTargetSide = uc.getTargetSideUnit(tzm);
            
            // For cascade devices and non-appliance controllers, delete the
            // connection and the target side unit as well.
            if (unitTargetSide != null)
            {
                if (unitTargetSide.isCascadeDevice(tzm) || (unitTargetSide.isController(tzm) && !unitTargetSide.isAppliance(tzm)))
                {
                    uc.delete(tzm);
                    
                    ArrayList listUnitsDeleted = (ArrayList)map.get("listUnitsDeleted");      
                    UnitHelper.deleteUnit(unitTargetSide, tzm, false, listUnitsDeleted, null);
                }
                else
                {
                    // remove connection to the target side unit but leave unit.
                    uc.delete(tzm);
                }
            }
            else
            {
                // There is not a target side device, so we can delete this connection.
                uc.delete(tzm);
            }
        }
    }
    
    /**
     * Records changes for discovered target devices on the port. Each entry first gets a generated
     * name for its discovered target, then the skip rules used for connection additions apply.
     * When the stored connection has no target unit, a device name not found in the database gives
     * change 107. A name that matches an existing target device gives a rename change with the
     * add-connection id.
     */
    private static void updateAddTargetDeviceChanges(TransactionManager tzm, Unit unit,
                                                Map map,
                                                Integer nPort,
                                                Map mapPortsInPath)
        throws SQLException 
    {       
        DiscoveredConnectionPath dcpToAdd = null;
        DiscoveredConnection dcToAdd = null;
        UnitConnection uc = null;
        boolean bDefaultTDName = false;
        boolean bAllowSameTDName = bDefaultTDName;
        boolean bAddTdNewConn=true;
        // Stays empty, so the type check below never excludes a target device and every discovered
        // target device goes on to the name lookup.
        List listConnTypesDoNotAddTds = new ArrayList(0);

        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            dcpToAdd = cc.getDiscoveredConnectionPath();
            uc = cc.getUnitConnection();
            dcToAdd = cc.getDiscoveredConnection();
            
            // set the target device name of the discovered connection
            StringBuilder sbTdName = new StringBuilder();
            // The generated name is set before the skip checks below, so skipped entries also have
            // their discovered target renamed. Example: unit Rack1, a cascade user side, and
            // stored user side Sw1 with port label 3 give Rack1 - Sw1 - P3. Without a stored
            // connection only the prefix is built, and nothing is set.
            DiscoveredUnit usUnit = dcToAdd.getUserSideUnit();
            if (usUnit.isCascadeDevice())
            {
                sbTdName.append(unit.getName()).append(" - ");
            }
            if (uc != null)
            {
                sbTdName.append(uc.getUserSideUnit(tzm).getName()).
                         append(" - ").
                         append("P").
                         append(uc.getUserPortLabel());
                dcToAdd.getTargetSideUnit().setProperty("name", sbTdName.toString());
            }
            
            // do not sync 
            if (!UnitSyncConnPathHelper.isSyncNeeded(tzm, dcToAdd))
            {
                continue;
            }
            
            //do not sync add cascade pmd connection 
            // when does not exists in db
            if (UnitSyncConnPathHelper.isCascadePmdInDiscoveredConnPath(dcpToAdd) &&
            (!isDiscoveredCascadePmdInDB(tzm, map, dcpToAdd) || dcToAdd.isCascadePmdConnection()))
            {
                continue;
            }
            
            if (UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcpToAdd))
            {
                continue;
            }
            
            // if an offline connection, do not sync
            if (dcToAdd.isOfflineConnection())
            {
                continue;
            }

            DiscoveredUnit duTargetSide = dcToAdd.getTargetSideUnit();
            if (null != duTargetSide && duTargetSide.isTargetDevice())
            {
                boolean bDisplayToUser = true;
                
                // connections from a cascade switch to a target device are not displayed
                if( UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd) )
                {
                    bDisplayToUser = false;
                }

                // always add target devices without default names 
                boolean bIsDiscoveredTargetWithDefaultName = duTargetSide.isDefaultName();
                boolean bIsDiscoveredUnitToBeAdded = false;
                
                if(!bIsDiscoveredTargetWithDefaultName)
                {
                   bIsDiscoveredUnitToBeAdded = true;
                }
                else 
                {
                    String szDiscoverdConnType =  "" + dcToAdd.getConnectionType();
                    bIsDiscoveredUnitToBeAdded = !listConnTypesDoNotAddTds.contains(szDiscoverdConnType);
                }
                
                if(!bIsDiscoveredUnitToBeAdded) {
                    continue;
                }
                                    
                // Only entries whose stored connection has no target unit are considered for
                // adding a device. bAddTdNewConn is true, so the lookup below runs for each of
                // them.
                Unit unitTargetSide = (uc!=null ? uc.getTargetSideUnit(tzm): null);
                if (null == unitTargetSide) //add TD 
                { 
                    bIsDiscoveredUnitToBeAdded = bAddTdNewConn;
                    if(bIsDiscoveredUnitToBeAdded)
                    {
                        // See if this unit already exists in the DB.
                        String szUnitName = duTargetSide.getName();
                        // An exact name lookup decides between a new device and a rename entry. A
                        // unit with that name that is not a target device records nothing.
                        Unit unitDiscoveredTargetDeviceInDB = Unit.find(tzm, 
                                "m_szName = ?",
                                new Object[]{ new String(szUnitName) });
                        if (null == unitDiscoveredTargetDeviceInDB )
                        {
                            String szConnPath = dcpToAdd.getDisplayNameMedium();                            
                            
                            // get the change text from the discovered connection
                            String szChange = UnitSyncConnPathHelper.getAddTargetDeviceChangeText(dcToAdd);

                            // get port label from the discovered connection's user side
                            String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));

                            // create display columns for change object
                            String szColumns = getDisplayColumns(szConnPath, szChange);
                            // Fixed id for adding a target device; resyncUnitConnectionsInDB does
                            // not apply this id.
                            int nChangeId = 107;

                            DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(dcToAdd.getConnectionType()),
                                nPort,
                                szLabel,
                                szColumns, 
                                null,
                                dcToAdd,
                                1, true, bDisplayToUser);
                            updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                        }
                        else if (unitDiscoveredTargetDeviceInDB.isTargetDevice(tzm))
                        {
                            // display the rename option for the existing target device
                            String szConnPath = dcpToAdd.getDisplayNameMedium();
                            String szChange = UnitSyncConnPathHelper.getRenameDeviceText("", szUnitName, duTargetSide, bAllowSameTDName);
                            String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                            String szColumns = getDisplayColumns(szConnPath, szChange);
                            int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);             
                            if (nChangeId != -1)
                            {
                                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(dcToAdd.getConnectionType()),
                                    nPort,
                                    szLabel,
                                    szColumns, 
                                    null,
                                    dcToAdd,
                                    1, true, bDisplayToUser);
                                updateUnitConnectionDetectedChanges(map, nPort, dcChange);
                            }                    
                        }   
                    }      
                }
            }            
        }
    }
    
    /**
     * Records a removal change with id 308 for stored paths whose connection is a rip-in
     * connection with a target side unit. It skips entries where sync is not needed or the
     * discovered connection is offline. The change is hidden when the connection runs from a
     * cascade to a target device.
     */
    private static void updateRemoveRipChanges(TransactionManager tzm,
                                                    Map map,
                                                    Integer nPort,
                                                    Map mapPortsInPath)
        throws SQLException 
    {
        ConnectionPath cp = null;
        DiscoveredConnection dc = null;
        UnitConnection uc = null;

        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            cp = cc.getConnectionPath();
            dc = cc.getDiscoveredConnection();
            uc = cc.getUnitConnection();

            // only handle rip connections that still have a target side unit
            Unit unitTargetSide = uc.getTargetSideUnit();
            if (uc.isRipInConnection() && unitTargetSide!=null)
            {
                if((uc != null && !UnitSyncConnPathHelper.isSyncNeeded( tzm, uc)) || (dc!=null && dc.isOfflineConnection()))
                {
                    continue;
                }
                
                boolean bDisplayToUser = true;
                
                if(UnitConnectionHelper.isConnFromCascadeToTargetDevice(uc))
                {
                    bDisplayToUser = false;
                }

                // get change display text for rip removal
                UnitConnection ucUserSide = cp.getUserSideSegment();
                String szConnPath = cp.getDisplayNameMedium();
                String szChange = UnitSyncConnPathHelper.getRemoveRipChangeText(tzm, ucUserSide);         
               
                // get port label
                String szLabel = getPortLabel(nPort, null);
                
                // create display columns for change object
                String szColumns = getDisplayColumns(szConnPath, szChange);
                int nChangeId = 308;
                
                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(uc.getType()),
                    nPort,
                    szLabel,
                    szColumns, 
                    uc,
                    null,
                    1, true, bDisplayToUser);
                updateUnitConnectionDetectedChanges(map, nPort, dcChange);
            }
        }
    }
    
    /**
     * Adds the discovered connections to the database grouped by their user side. Connections from
     * neither a cascade device nor a controller go under unit itself. Cascade groups go under the
     * stored cascade unit of the same name, and controller groups under the stored controller of
     * that name. Groups whose named unit is missing or of the wrong kind are not added.
     */
    private static void addUnitConnectionsToDB(TransactionManager tzm, Unit unit, DiscoveredUnit du, List listConnToAdd, Map map)
            throws SQLException, NmmOperationException, ExceptionRequestFailed, LicenseException
    {
        Iterator iterAdd = null;
        boolean bDefaultTDName = true;
        boolean bAllowSameTDName = true;
        boolean bAddTdNewConn=true;
        boolean bAddKvmSwitches = true;
        boolean bAddOfflineRips = false;
        
        Map mapRenamedUnits = UnitSyncConnPathHelper.getRenamedUnits(tzm, unit, du);

        // Group the connections to add by their user side unit
        HashMap hmConnFromCascade = new HashMap();
        HashMap hmConnFromController = new HashMap();
        List listConnFromNonCascade = new ArrayList();
        // The same set object and the same listUnitsAdded list are passed to every addConnections
        // call below.
        Set processedUnits = new HashSet();
        List listConnTypesDoNotAddTd = new ArrayList(0);
        ArrayList listUnitsAdded = (ArrayList)map.get("listUnitsAdded");  

        // categorize the connections by cascade device, controller or other
        iterAdd = listConnToAdd.iterator();
        while (iterAdd.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)iterAdd.next();
            DiscoveredUnit duUserSide = dc.getUserSideUnit();
            if (duUserSide.isCascadeDevice())
            {
                String szName = duUserSide.getName();
                List listCascadeConn = (List)hmConnFromCascade.get(szName);
                if (listCascadeConn == null)
                {
                    listCascadeConn = new ArrayList();
                    listCascadeConn.add(dc);
                    hmConnFromCascade.put(szName, listCascadeConn);
                }
                else
                {
                    listCascadeConn.add(dc);
                }
            }
            else if (duUserSide.isController())
            {
                String szName = duUserSide.getName();
                List listControllerConn = (List)hmConnFromController.get(szName);
                if (listControllerConn == null)
                {
                    listControllerConn = new ArrayList();
                    listControllerConn.add(dc);
                    hmConnFromController.put(szName, listControllerConn);
                }
                else
                {
                    listControllerConn.add(dc);
                }
            }
            else
            {
                listConnFromNonCascade.add(dc);
            }
        }
        
        // Add connections that do not come from a cascade device or controller.
        if (!listConnFromNonCascade.isEmpty())
        {
            UnitHelper.addConnections(unit, listConnFromNonCascade.iterator(), tzm, listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, 
                new HashMap(), bDefaultTDName, bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, bAddTdNewConn, true, null, null);  
        }   
        
        // Renamed cascades: a group found under its discovered name is also filed under the
        // database name, so the name lookup below can find the stored cascade. The discovered unit
        // takes the database name when its own name is empty or a default one.
        Iterator iterMap = mapRenamedUnits.entrySet().iterator();
        while (iterMap.hasNext())
        {
            Map.Entry me = (Map.Entry)iterMap.next();
            String szDBName = (String)me.getKey();
            DiscoveredUnit duCascade = (DiscoveredUnit)me.getValue();
                    
            List listCascadeConnToAdd = (List)hmConnFromCascade.get(duCascade.getName());
            if (listCascadeConnToAdd != null)
            {
                hmConnFromCascade.put(szDBName, listCascadeConnToAdd);
            }
            
            // reset the name if it is missing or a default generated name
            String szDiscoveredName = duCascade.getProperty("name");
            if (szDiscoveredName == null || szDiscoveredName.length()==0 || duCascade.isDefaultName())
            {
                duCascade.setProperty("name", szDBName);
            }
        }
        
        // Add connections that come from cascade devices.
        Iterator iterMap1 = hmConnFromCascade.entrySet().iterator();
        while (iterMap1.hasNext())
        {
            Map.Entry me = (Map.Entry)iterMap1.next();
            String szName = (String)me.getKey();
            List listCascadeConn = (List)me.getValue();
            // Looks up the cascade unit by exact name. A group runs only when that unit exists and
            // is a cascade device.
            Unit unitCascade = Unit.find(tzm, 
                "m_szName = ?",
                new Object[]{ new String(szName) });
            if (unitCascade != null && unitCascade.isCascadeDevice(tzm))
            {
                UnitHelper.addConnections(unitCascade, listCascadeConn.iterator(), tzm, listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, 
                    new HashMap(), bDefaultTDName, bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, bAddTdNewConn, true, null, null);
            }
        }
        
        // Add connections that come from controllers.
        Iterator iterMap2 = hmConnFromController.entrySet().iterator();
        while (iterMap2.hasNext())
        {
            Map.Entry me = (Map.Entry)iterMap2.next();
            String szName = (String)me.getKey();
            List listControllerConn = (List)me.getValue();
            // Controller groups follow the same rule: the stored unit must exist under that exact
            // name and be a controller.
            Unit unitController = Unit.find(tzm, 
                "m_szName = ?",
                new Object[]{ new String(szName) });
            if (unitController != null && unitController.isController(tzm))
            {
                UnitHelper.addConnections(unitController, listControllerConn.iterator(), tzm, listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, 
                    new HashMap(), bDefaultTDName, bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, bAddTdNewConn, true, null, null);
            }
        }
    }


    /**
     * Records an addition change with id 108 for discovered rip-in connections that need sync and
     * are online. This happens when there is no stored connection, or when the stored one is a
     * different rip-in connection. The ConnectionChange itself becomes the change's destination
     * object, and resyncUnitConnectionsInDB does not apply this id.
     */
    private static void updateAddRipChanges(TransactionManager tzm,                                        
                                        Map map,
                                        Integer nPort,
                                        Map mapPortsInPath)
        throws SQLException 
    {
        boolean bDefaultTDName = true;
        
        UnitConnection ucCurrent = null;
        DiscoveredConnectionPath dcpToAdd = null;
        DiscoveredConnection dcToAdd = null;
        
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            dcpToAdd = cc.getDiscoveredConnectionPath();
            ucCurrent = cc.getUnitConnection();
            dcToAdd = cc.getDiscoveredConnection();
            
            boolean bAddRipToDB = false;            
            boolean bDisplayToUser = true;        
            
            if (dcToAdd.isRipInConnection())
            {
                // Do not add a rip that is offline
                if(UnitSyncConnPathHelper.isSyncNeeded( tzm, dcToAdd) && !dcToAdd.isOfflineConnection())
                {
                    if(UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd))
                    {
                        bDisplayToUser = false;
                    }
                    
                    // && binds tighter than ||, so this reads: no stored connection, or a stored
                    // rip-in connection whose connection id differs ignoring case. Example: stored
                    // rip id r1 with discovered r2 adds a change, while equal ids add nothing.
                    if ( (ucCurrent == null) || (ucCurrent != null) && ucCurrent.isRipInConnection() && (!dcToAdd.getConnectionId().equalsIgnoreCase(ucCurrent.getConnectionId())))
                    {
                        bAddRipToDB = true;                                                             
                    }
                }
            } 
        
            if (bAddRipToDB)
            {         
                String szConnPathCurrent = dcpToAdd.getDisplayNameMedium();                  
                String szChange = UnitSyncConnPathHelper.getAddRipChangeText(dcToAdd);
                
                // get port label from the discovered connection's user side
                String szLabel = getPortLabel(nPort, dcpToAdd.getSegment(0));
                
                // create display columns for change object           
                String szColumns = getDisplayColumns(szConnPathCurrent, szChange);                
            
                // Add the rip
                int nChangeId = 108;
                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), new Integer(dcToAdd.getConnectionType()),
                                                             nPort, szLabel, szColumns, cc, null, 1, true, bDisplayToUser);
                updateUnitConnectionDetectedChanges(map, nPort, dcChange); 
            }
        }
    }    
}
