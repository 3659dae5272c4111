/*
 * Splits the entered address list into IPv6 entries and all other entries, then runs the matching
 * multi-unit discovery strategy for each non-empty group. The page forwards to "discoverSelect" if
 * either strategy returns it; otherwise it records a "no units" error and returns
 * "discoverFailed". Its init clears the form's range and prefix fields before the base setup runs.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class NewMultiUnitSearchPage extends WizardPage implements
    AddApplianceWizardConstants
{
  public static final String TRACE_CONTEXT = "NewMultiUnitSearchPage";

  public static final String END_OF_LINE_DELIMITER = "\r\n";

  public static final String SPACE_DELIMITER = " ";

  /**
   * Splits the entered addresses into IPv4 and IPv6 lists and runs the
   * matching discovery strategy for each.
   * 
   * @param request
   *          <code>HttpServletRequest</code>
   * @param waf
   *          <code>WizardActionForm</code>
   * @param errors
   *          <code>ActionErrors</code>
   * @return <code>String String</code> The target where to navigate
   */
  @Override
  public String action(HttpServletRequest request, WizardActionForm waf,
      ActionErrors errors)
  {
    Trace.logInfo(TRACE_CONTEXT, "In action");
    // Resets any earlier selection before new discovery results arrive.
    waf.set("discoverSelectedIds", "");

    String szSelectedIPs = (String) waf.get("newUnitsIpAddrs");
    szSelectedIPs = szSelectedIPs.replaceAll(END_OF_LINE_DELIMITER, "");
    szSelectedIPs = szSelectedIPs.replaceAll(SPACE_DELIMITER, "");

    InetAddress iaIpAddress = null;

    ArrayList alpv6 = new ArrayList();
    ArrayList alpv4 = new ArrayList();
    StringTokenizer st = new StringTokenizer(szSelectedIPs,
        ",;");

    while (st.hasMoreTokens())
    {
      String szIPAddress = st.nextToken();

      // Any entry that is not a valid IPv6 address, including a host name, goes to the IPv4 list
      // unchecked.
      if (Utils.isValidIPv6(szIPAddress))
      {
        alpv6.add(szIPAddress);
      }
      else
      {
        alpv4.add(szIPAddress);
      }
    }

    // Each result stays "discoverFailed" unless its strategy runs and returns something else.
    String szIPv4ReturnPage = "discoverFailed";
    String szIPv6ReturnPage = "discoverFailed";
    String szReturnPage = "discoverFailed";

    MultiUnitSearchStrategy strategy = null;

    // The two groups run one after the other, IPv4 first, and both may add to the same errors.
    if (!alpv4.isEmpty())
    {
      strategy = MultiUnitSearchStrategy.getInstance(IpType.IPv4);
      szIPv4ReturnPage = strategy.execute(request, waf, errors, alpv4);
    }

    if (!alpv6.isEmpty())
    {
      strategy = MultiUnitSearchStrategy.getInstance(IpType.IPv6);
      szIPv6ReturnPage = strategy.execute(request, waf, errors, alpv6);
    }

    // One successful group is enough: if IPv4 returns "discoverFailed" and IPv6 returns
    // "discoverSelect", the page goes to "discoverSelect".
    if (szIPv4ReturnPage.equals("discoverSelect")
        || szIPv6ReturnPage.equals("discoverSelect"))
    {
      // successful discovery, lets the user choose
      // the device from the list of discovered devices
      waf.set("multipleIPAddress", BACK_TO_MULTI_IP);
      szReturnPage = "discoverSelect";
    }
    else
    {
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
          "units.addwizard.discover.failure.multiple.nounits"));
      // The failure page returns to the multi-address entry step.
      waf.set("newDeviceFailedLocation", BACK_TO_MULTI_IP);
    }
    return szReturnPage;
  }

  /**
   * Initialize data for this page.
   * 
   * @param request
   *          <code>HttpServletRequest</code>
   * @param waf
   *          <code>WizardActionForm</code>
   * @param errors
   *          <code>ActionErrors</code>
   */
  @Override
  public void init(HttpServletRequest request, WizardActionForm waf,
      ActionErrors errors)
  {
    // Empties the address range and IPv6 prefix fields.
    waf.set("discoverFromIpAddr", "");
    waf.set("discoverToIpAddr", "");
    waf.set("discoverIPv6NetworkPrefix", "");
    super.init(request, waf, errors);
  }
}
