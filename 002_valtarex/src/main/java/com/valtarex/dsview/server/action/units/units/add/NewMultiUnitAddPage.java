package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/*
 * This page takes a list of IP addresses for adding multiple units and
 * validates it.
 */
public class NewMultiUnitAddPage extends WizardPage implements
    AddApplianceWizardConstants
{
  public static final String END_OF_LINE_DELIMITER = "\r\n";

  public static final String SPACE_DELIMITER = " ";

  /**
   * Initialize data for this page.
   * 
   * @param request
   *          <code>HttpServletRequest</code>
   * @param waf
   *          <code>WizardActionForm</code>
   * @param errors
   *          <code>ActionErrors</code>
   * 
   */
  @Override
  public void init(HttpServletRequest request, WizardActionForm waf,
      ActionErrors errors)
  {
    super.init(request, waf, errors);
  }

  /**
   * Validate user data. On next, checks that the address list is not empty
   * and that every entry that is not an IPv6 address resolves.
   * 
   * @param sNav
   *          <code>String</code>
   * @param request
   *          <code>HttpServletRequest</code>
   * @param waf
   *          <code>WizardActionForm</code>
   * @param errors
   *          <code>ActionErrors</code>
   */
  @Override
  public void validate(String sNav, HttpServletRequest request,
      WizardActionForm waf, ActionErrors errors)
  {
    if (sNav.equals(WizardPage.NAV_NEXT))
    {
      Trace.logInfo("NewMultiUnitAddPage", "In validate");
      String szSelectedIPs = (String) waf.get("newUnitsIpAddrs");
      // Removes CRLF pairs and spaces before splitting; a lone LF or a tab stays inside the token.
      szSelectedIPs = szSelectedIPs.replaceAll(END_OF_LINE_DELIMITER, "");
      szSelectedIPs = szSelectedIPs.replaceAll(SPACE_DELIMITER, "");
      // A list that holds only whitespace counts as empty.
      if (szSelectedIPs.length() < 1)
      {
        errors.add("multipUnitIpAddrsError",
            new ActionError(
                "units.addwizard.multiple.parms.nodata.error"));
        return;
      }
      InetAddress iaIpAddress = null;
      // IPv6 addresses are accepted as they are; all other entries must
      // resolve
      StringTokenizer st = new StringTokenizer(szSelectedIPs,
          ",;");

      while (st.hasMoreTokens())
      {
        String szIPAddress = st.nextToken();

        // IPv6 literals skip resolution; every other entry must resolve, which may trigger a DNS
        // lookup.
        if (!Utils.isValidIPv6(szIPAddress))
        {
            try
            {
              iaIpAddress = InetAddress.getByName(szIPAddress);
            }
            catch (UnknownHostException e)
            {
              errors.add("multipUnitIpAddrsError",
                  new ActionError(
                      "units.addwizard.multiple.parms.error",
                      szIPAddress));
              // Stops at the first bad entry, so only one address is reported per submission.
              return;
            }
        }
      }
    }
  }

}
