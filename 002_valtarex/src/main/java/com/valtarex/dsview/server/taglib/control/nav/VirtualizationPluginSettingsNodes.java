package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/*
 * Defines a generator for building the "settings" node of the
 * virtualization plugin.
 */
public class VirtualizationPluginSettingsNodes implements NavNodeGenerator
{
  private String szUrl;

  /**
   * Performs configuration of this class.
   * 
   * @param eNodes The navigation nodes element.
   */
  public void init(Element eNodes)
  {
    szUrl = eNodes.getAttribute("url");
  }

  /**
   * Creates the navigation list for the virtualization plugin settings.
   * 
   * @param dbbeanTarget The target.
   * @param resources The resources.
   * @return The list of navigation nodes.
   */
  public List generate(DbBean dbbeanTarget, Collection resources)
  {

    Trace.logInfo("VirtualizationPluginSettingsNodes", "Creating List");

    List nodes = new ArrayList();
    NavResource navRes = null;
    try
    {
      // Resource could be NavResource, or resourceList.
      // The settings node is left out when a NavResource is not a virtualization one.
      boolean toEnable = false;
      // Resources that are not NavResource instances are skipped, so an empty or mixed collection
      // still gets the settings node.
      Iterator interator = resources.iterator();
      while (interator.hasNext())
      {
        Object obj = interator.next();
        if (!(obj instanceof NavResource))
        {
          continue;
        }
        navRes = (NavResource) obj;
        String szId = navRes.getId();
        // The node is suppressed as soon as one NavResource id lacks "virtualization"; a null id
        // throws and is logged below, leaving the list empty.
        if (!szId.contains("virtualization"))
        {
          toEnable = true;
          break;
        }
      }
      if (!toEnable)
      {
        // The URL is fixed with a $RID0$ placeholder and does not use the configured url
        // attribute.
        nodes.add(new NavNode("settings", DSViewI18n.getResourceBundle().getString("nmm.navnode.settings"),
            "/dsview/protected/system/nmms/virtualization-settings.do?uniqueId=$RID0$", dbbeanTarget, resources));    
      }
    }
    catch (Exception e)
    {
      // Any failure, including a missing resource bundle key, is logged and yields an empty node
      // list.
      Trace.logError("VirtualizationPluginSettingsNodes", "Error generating nodes " + e.getMessage(), e);
    }

    return nodes;
  }
}
