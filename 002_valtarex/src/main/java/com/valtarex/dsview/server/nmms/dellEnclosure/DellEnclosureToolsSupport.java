/*
 * Supplies one tool entry for a unit: a manage-module action whose link is a javascript: call that
 * opens the unit's address in a new browser window, passing the unit's OID as the third argument.
 * getTools assembles the call text, and escapeScriptString keeps the address inside its quoted
 * argument.
 */
package com.valtarex.dsview.server.nmms.dellEnclosure;

import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.ToolsFeatureInterface;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class DellEnclosureToolsSupport implements ToolsFeatureInterface
{

   public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
   {
   }

   public List getTools(Unit unit)
   {
      List retList = new ArrayList();
      StringBuffer url = new StringBuffer();

      url.append("javascript:window.openAddOnBrowserWindow(");
      String szUnitAddr = unit.getIpAddress();
      if (szUnitAddr != null && !szUnitAddr.toLowerCase().trim().startsWith("http://"))
         szUnitAddr = "http://" + szUnitAddr;
      // Each argument is wrapped in single quotes inside the script call, so the address is
      // escaped to keep it within its argument.
      url.append("'" + escapeScriptString(szUnitAddr) + "',");
      url.append("'_blank',");
      url.append("'" + Long.toString(unit.getOid()) + "')");

      ToolAction ti = new ToolAction("units.device.tools.label.manage.module",
            "", url.toString(), "/dsview/images/session-launch-17.gif");
      retList.add(ti);
      return retList;
   }

   /** The text as a script string, with every character but a plain URL's escaped. */
   public static String escapeScriptString(String s)
   {
      if (s == null)
         return null;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
               || c == '.' || c == ':' || c == '/' || c == '-' || c == '_')
            sb.append(c);
         else
         {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            // A char is 16 bits, so toHexString yields at most four hex digits and the zeros pad
            // it up to exactly four.
            for (int j = hex.length(); j < 4; j++)
               sb.append('0');
            sb.append(hex);
         }
      }
      return sb.toString();
   }
}
