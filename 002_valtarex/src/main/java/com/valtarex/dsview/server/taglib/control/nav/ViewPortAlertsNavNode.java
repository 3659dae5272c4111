package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;
import com.valtarex.dsview.server.taglib.control.NavResource;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Defines the node for managing alerts on the unit tab
 */
public class ViewPortAlertsNavNode extends NavNodeTree
{
  private static String TRACE_CONTEXT="ViewPortAlertsNavNode";
  
  // The name of the attribute in a node's XML that denotes the displays name
  private static final String ATTRIB_NODE_NAME = "name";
  
  /**
   * The constructor.
   * @param elem Root element for the node in the config XML.
   */
  public ViewPortAlertsNavNode(Element elem)
  {
    super(elem);
  }

  /**
   * Determines whether or not this node is accessible by the give
   * target.
   * NOTE: only returns true for standard port type nodes, which will not
   * be cli-ports
   * @param target The target.
   * @param resources a collection (with only one element) token identifying the viewport.
   * @return true if this node is accessible, false otherwise.
   */
  protected boolean isAccessible(DbBean target, Collection resources)
  {
    String szPortType;
    boolean bCliPort;
    
    if(super.isAccessible(target, resources)){
      // Only the first resource is checked; an empty collection throws
      // ArrayIndexOutOfBoundsException here.
      NavResource navRes=(NavResource)resources.toArray()[0];
      if(navRes.getId()==null) return false;
      
      // The id is expected as "id-porttype-cliflag", e.g. "17-standard-false" gives the type
      // "standard" and the CLI flag false.
      String[] aszPortIdData=navRes.getId().split("-");
      
      // should have at least three elements in array (id-porttype-cliflag)
      if(aszPortIdData.length<3) return false;
      // extract the data
      szPortType=aszPortIdData[1];
      // Any flag text other than "true", in any letter case, parses as false.
      bCliPort=new Boolean(aszPortIdData[2]);
      
      // accept a standard port, but eliminate cli ports here
      if(szPortType.compareToIgnoreCase("standard")==0 && !bCliPort)
         return true;
      
    }
    return false;
  }
}
