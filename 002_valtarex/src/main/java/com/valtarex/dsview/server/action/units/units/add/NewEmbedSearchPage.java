package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Search page that discovers an embedded device by its IP address.
 */
public class NewEmbedSearchPage extends WizardPage implements
    AddApplianceWizardConstants, NewEmbDiscoveryInterface
{

  public static final int TYPE_APPLIANCE = 1;

  public static final String TRACE_TXT = "NewEmbedSearchPage";

  public static final String FAILED_PAGE_EMBED = "newEmbedFailed";

  public static final String FOUND_PAGE_EMBED = "newEmbedFound";

  @Override
  public int getButtons(WizardActionForm waf)
  {
    return super.getButtons(waf) & (~8);
  }

  @Override
  public String action(HttpServletRequest request, WizardActionForm waf,
      ActionErrors errors)
  {
    // Reads the address through the same key that the strategy and setDiscoveredFeatures use.
    String szIpAddress = (String) waf.get(getIpAddressKey());

    InetAddress iaIpAddress = null;
    try
    {
      // getByName also resolves host names, so a resolvable name passes here as well as a literal
      // address.
      iaIpAddress = InetAddress.getByName(szIpAddress);
    }
    catch (UnknownHostException ex)
    {
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.ipAddr",
          (String) waf.get(getIpAddressKey())));
      waf.set("newDeviceFailedLocation", getFailurePageBackSelector(waf));
      return getFailureNavPage();
    }

    Integer nDeviceTypeId = (Integer) waf.get("newDeviceTypeId");
    String szName = (String) waf.get("tdName");

    try
    {
      // One-element array used as an out parameter for the strategy.
      DiscoveredUnit[] duList = new DiscoveredUnit[1];
      // pick the strategy by address family: IPv4 addresses use the IPv4
      // strategy, everything else the IPv6 one
      IpType ipType = (iaIpAddress instanceof Inet4Address) ? IpType.IPv4
              : IpType.IPv6;
      NewEmbSearchStrategy strategy = NewEmbSearchStrategy.getInstance(ipType, this);
      // the strategy executes the discovery and sets duList,
      // or returns a forward to handle the results
      String szForwardPage = strategy.execute(request, waf, errors, duList);

      // null means the strategy filled duList
      if (szForwardPage == null)
      {
        // An unmanageable device stops the wizard before anything is stored in the form.
        if (!duList[0].isManagable())
        {
          ActionError ae = new ActionError("units.addwizard.newApp.unmanagable");
          errors.add(ActionErrors.GLOBAL_ERROR, ae);
          return "newAppFailed";
        }

        // Set name and add the discovered device type, if provided.
        duList[0].setProperty("name", szName);

        waf.set("newDeviceDiscoveredUnit", duList[0]);
        waf.set("newDeviceDuName", duList[0].getName());
        waf.set("newDeviceIpAddr", szIpAddress);

        // Setting the flag is not available yet
        waf.set("secureModeControlAvailable",
                Boolean.FALSE);

        // The return value is discarded.
        duList[0].isDefaultName();

        String ResCode = duList[0].getProperty("Response Code");
        // Throws NumberFormatException, which is not caught here, if the "Response Code" property
        // is missing or not numeric.
        int ResponseCode = new Integer(ResCode).intValue();

        // since the discovery is specific, the following is used to make
        // sure
        // the displayed device will have the same connections as shown for
        // same type when device is added from the Discovery page
        if ((ResponseCode == 200)
            || (ResponseCode == 401))
        {
          waf.set("tdConnections", Boolean.TRUE);
        }
        else
        {
          waf.set("tdConnections", Boolean.FALSE);
        }

        // forward to found page
        szForwardPage = FOUND_PAGE_EMBED;

      }
      // Set on the success path as well, so a later failure page knows which device type to go
      // back to.
      waf.set("newDeviceFailedLocation", nDeviceTypeId);
      return szForwardPage;
    }
    catch (NmmOperationException noe)
    {
      Trace.logError("AddApplianceWizard", "NMM Operation Failed:"
          + noe.getMessage(), noe);
      ActionError ae;
      // Error code 101 is reported with the user's chosen unit type string.
      if (noe.getErrorCode() == 101)
      {
        String szUnitType = (String) waf.get("newDeviceTypeStr");
        Object[] args =
        { szUnitType };
        ae = new ActionError(
                "units.addwizard.newApp.wrong.app.type", args);
      }
      else
      {
        if (noe.hasLocalizedMessage())
        {
          ae = new ActionError(noe.getMessageKey(),
                  noe.getMessageArguments());
        }
        else
        {
          ae = new ActionError("errors.unit.unable.communicate");
        }
      }
      errors.add(ActionErrors.GLOBAL_ERROR, ae);
      waf.set("newDeviceFailedLocation", nDeviceTypeId);
      return getFailureNavPage();
    }
    // thrown from the search strategy, which doesn't include a proper
    // ActionError
    catch (ExceptionRequestFailed e)
    {
      // Logs the wrapped cause when there is one, such as the SQLException from the strategy.
      Throwable t = (e.getCause() != null) ? e.getCause() : e;
      Trace.logError("AddApplianceWizard", "Exception: "
          + t.getMessage(), t);
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
          "errors.unit.unable.communicate"));
      waf.set("newDeviceFailedLocation", nDeviceTypeId);
      return getFailureNavPage();
    }
  }

  /**
   * Return the navigation failure page for this class.
   * 
   * @return The name of the failure page.
   */
  @Override
  public String getFailureNavPage()
  {
    return FAILED_PAGE_EMBED;
  }

  /**
   * Get the error key used when a unit with the IP address already exists in
   * the database.
   * 
   * @return The error key for a failed database lookup on an IP address.
   */
  @Override
  public String getIpDbLookupFailureErrorKey()
  {
    return "units.addwizard.newApp.failure.unitexists";
  }

  /**
   * Get the key of the IP address in the shared form bean. This allows this
   * page to be shared across all embedded device types.
   * 
   * @return The ip address key as a string value.
   */
  @Override
  public String getIpAddressKey()
  {
    return "tdAddress";
  }

  /**
   * Get the failure page back selector. This is the value used when
   * returning away from the failure page. Used in conjunction with the
   * getFailureNavPage() method.
   * 
   * @return The selected device type id.
   */
  @Override
  public Integer getFailurePageBackSelector(WizardActionForm waf)
  {
    return (Integer) waf.get("newDeviceTypeId");
  }

  @Override
  public void setDiscoveredFeatures(WizardActionForm waf, Map map)
  {
    // The read community entry carries the device type id as text, not a community string.
    map.put("AvctAddress",
            (String) waf.get(getIpAddressKey()));
    map.put("AvctReadCommunity",
            ((Integer) waf.get("newDeviceTypeId")).toString());
    map.put("AvctFormProperties", waf.getMap());
  }

}
