/*
 * Builds javascript: link strings that open a session, browser window or deck page for a unit,
 * according to the concrete Redirection type passed to getUrl. getUrl is the only public entry
 * point; it picks a branch by type and delegates browser and deck cases to private builders, while
 * session cases are assembled inline. Text values placed inside single-quoted JavaScript arguments
 * go through encodeJS first. Deck pages classified as actions are wrapped by composeNewWinUrl in a
 * popup call carrying window options built from getDefaultBrowserOpts. A null result means no link
 * could be built.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.external.nmmapi.redirection.AvctGenericRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.AvctRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.AvctSSHRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.BrowserRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.DeckRedirection;
import com.valtarex.dsview.external.nmmapi.redirection.Redirection;
import com.valtarex.dsview.external.nmmapi.redirection.VirtualizationBrowserRedirection;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static helpers; the private constructor blocks instantiation.
 */
public class RedirectionHelper
{
  private static final String TRACE_CONTEXT = "RedirectionHelper";

  private RedirectionHelper()
  {
  }

  /**
   * Returns null when redir matches none of the handled types, when an AvctRedirection lookup
   * fails with SQLException, or when a deck has no metadata.
   */
  public static String getUrl(Redirection redir, Unit target, Unit controller,
      ConnectionPath connPath, List listResources) throws NmmOperationException
  {
    String szBladeCard = "";
    // The OID starts as the target's, or -1 without a target; a connection path replaces it with
    // its target-side segment OID, so a path whose segment OID is 42 yields 42 even if the
    // target's OID differs.
    long lOid = target != null ? target.getOid() : - 1;

    if (connPath != null)
    {
      lOid = connPath.getTargetSideSegment().getOid();
    }

    // Branches are tried in this order and the first matching type wins.
    if (redir instanceof BrowserRedirection)
    {
      return getBrowserUrl((BrowserRedirection) redir, target);
    }
    else if (redir instanceof DeckRedirection)
    {
      return getDeckUrl((DeckRedirection) redir, target, controller, connPath, listResources);
    }
    else if (redir instanceof AvctGenericRedirection)
    {
      AvctGenericRedirection genRedir = (AvctGenericRedirection) redir;

      return "javascript:launchGenericSession( '"
      + encodeJS(genRedir.getViewerCommand()) + "'," + "'"
      + encodeJS(genRedir.getCmdLineArgs()) + "'," + " " + lOid + ")";
    }
    else if (redir instanceof AvctSSHRedirection)
    {
      // -- Build Connection String for Direct SSH Session to Blade Card
      AvctSSHRedirection sshRedir = (AvctSSHRedirection) redir;

      // The session type 18 is fixed here, and the blade card argument is passed on as
      // initialised, since only the AvctRedirection branch sets it.
      return "javascript:launchSession( 18, '" + lOid + "'," + "'"
      + encodeJS(target.getName()) + "'," + " 'NORMAL'," + " '"
      + encodeJS(sshRedir.getToolType()) + "'," + " '" + szBladeCard
      + "')";

    }
    else if (redir instanceof AvctRedirection)
    {
      // -- Build Connection String for a session of the redirection's type
      AvctRedirection aRedir = (AvctRedirection) redir;
      String szTargetId = aRedir.getTargetid();

      try
      {
        // For a computer card the blade card argument becomes the user port of the connection
        // whose target side is this unit, if one exists.
        if (target.isComputerCard())
        {
          UnitConnection uConn;
          uConn = UnitConnection.findByTargetSideUnitId(target.getOid());
          if (uConn != null)
          {
            String szPort = null;

            szBladeCard = String.valueOf(uConn.getUserPort());
          }
        }
      }
      catch (SQLException e)
      {
        // A database failure yields no link rather than one with a missing port.
        return null;
      }

      // A non-empty target id from the redirection is used as the session key; otherwise the
      // computed OID is used.
      if (szTargetId != null && szTargetId.length() > 0)
      {
        return "javascript:launchSession( " + aRedir.getType() + ", " + "'"
        + encodeJS(szTargetId) + "'," + " '" + encodeJS(target.getName())
        + "'," + " 'NORMAL'," + " '', '" + encodeJS(szBladeCard) + "')";
      }

      return "javascript:launchSession( " + aRedir.getType() + ", '"
      + lOid + "'" + "," + " '" + encodeJS(target.getName())
      + "'," + " 'NORMAL' ," + " '', '" + encodeJS(szBladeCard) + "')";
    }

    return null;
  }

  private static String getBrowserUrl(BrowserRedirection browserRedir,
      Unit targetUnit) throws NmmOperationException
  {
    StringBuffer url = new StringBuffer();

    // The virtualization variant takes only the optional OID argument, while the plain variant
    // also gets the URL and a _blank window name.
    if (browserRedir instanceof VirtualizationBrowserRedirection)
    {
      url.append("javascript:window.openAddOnVirtualizationBrowserWindow(");
    }
    else
    {
      url.append("javascript:window.openAddOnBrowserWindow('");
      // getUrl returns Base64 text, which holds no quote or backslash, so it needs no encodeJS.
      url.append(browserRedir.getUrl());
      url.append("','_blank',");
    }

    // The unit OID is added as a quoted argument only when a target unit is given.
    if (targetUnit != null)
    {
      url.append("'");
      url.append(Long.toString(targetUnit.getOid()));
      url.append("'");
    }
    url.append(")");

    return url.toString();
  }

  private static String getDeckUrl(DeckRedirection deckRedir, Unit target, Unit controller,
      ConnectionPath connPath, List listResources) throws NmmOperationException
  {
    DeckReference deckRef = new DeckReference();
    deckRef.setDeckId(deckRedir.getDeckId());
    deckRef.setConnectionPath(connPath);
    deckRef.setTarget(target);
    deckRef.setController(controller);
    deckRef.setResources(listResources);

    // The link is built before the metadata check, but it is returned only if metadata exists.
    String baseUrl = deckRef.getUrlLink();

    DeckMetaData deckMeta = deckRef.getDeckMetaData();
    if (deckMeta == null)
    {
      return null;
    }

    String classification = deckMeta.getClassification();
    // Only decks classified as action open in a new window; every other classification returns the
    // plain link.
    if ("action".equals(classification))
    {
      String popupUrl = composeNewWinUrl(baseUrl, null);
      return popupUrl;
    }
    else
    {
      return baseUrl;
    }
  }

  private static String composeNewWinUrl(String baseUrl, Map browserOpts)
      throws NmmOperationException
  {
    StringBuffer url = new StringBuffer();

    // -- open the new window
    url.append("javascript:window.openAddOnWindow('");
    url.append(baseUrl);
    url.append("','_blank',");

    // add the window options to the url, or "null" when there are none
    String options = "";
    // Defaults are applied first so that entries in browserOpts with the same key replace them.
    Map opMap = getDefaultBrowserOpts();
    // Allow caller to over ride map values
    if (browserOpts != null)
    {
      opMap.putAll(browserOpts);
    }
    if (opMap.size() > 0)
    {
      // convert to string
      try
      {
        options = MapHelper.mapToString(opMap);
      }
      catch (NmmOperationException nox)
      {
        options = "";
        Trace.logError(TRACE_CONTEXT+":getUrl", "Could not convert map to String,", nox);
        // The error is logged and then rethrown, so the caller gets no partial URL.
        throw nox;
        
      }
      //add to url
      url.append("'");
      url.append(options);
      url.append("'");
    }
    else
    {
      url.append("null");
    }
    url.append(")");

    return url.toString();
  }
  
  /**
   * Returns a new map on each call, so putAll by a caller never changes later defaults.
   */
  private static Map getDefaultBrowserOpts()
  {
    HashMap opts = new HashMap();
    opts.put("width", "600");
    opts.put("height", "500");
    
    return opts;
  }

  /**
   * Doubles each backslash, then puts a backslash before single and double quotes, and turns
   * newline, carriage return, tab and form feed into their two-character escapes; backslashes go
   * first so the ones added later are not doubled again.
   */
  private static String encodeJS(String sz)
  {
    // escape the characters that would break a JavaScript string literal
    sz = sz.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\\\'").replaceAll("\"", "\\\\\\\"").replaceAll("\\n", "\\\\\\n").replaceAll("\\r", "\\\\\\r").replaceAll("\\t", "\\\\\\t").replaceAll("\\f", "\\\\\\f");

    return sz;
  }
}
