/*
 * Prepares the request for a page that embeds a Flex movie: init reads the navLocation, movie,
 * FlashVars, saveLocationKey and oid parameters and turns them into request attributes, and
 * startAction returns the mapping's input forward. The FlashVars string is built in a fixed order:
 * the caller's FlashVars, then saveurl from getSaveLocationUrl, then userLocale from
 * getLanguageLocale, then navLocation. getSaveLocationUrl reads a map of String arrays from the
 * session attribute _locations_, and findTarget resolves an oid to a User, UserGroup or Unit. The
 * class keeps no fields, so every value lives in the request or session.
 */
package com.valtarex.dsview.server.action.flex;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.FlexTestAction;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.servlet.DSViewFilter;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FlexPageAction
extends AbstractDSViewAction {
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
    HttpServletRequest request, boolean bInitializeForm) {
        Trace.logInfo("FlexPageAction:init","Entry");

        // Required Parameters
        // navLocation  : location within navigation to save from this page
        // movie : movie to be displayed

        // optional parameter
        // FlashVars - Passed directly to the movie with additions.
        //             The saveurl flash variable is set based on the saveLocationKey
        //             parameter and the mapping of these in the session
        // saveLocationKey - defined value that is used to get the URL that the client
        //               should send the page information back to after the user changes
        //               the information on the page.  This is mapped in the session.

        String szNavLocation = request.getParameter("navLocation");
        // A missing parameter is only logged, not added to errors, and processing continues with a
        // null value.
        if (szNavLocation == null) {
            Trace.logError("FlexPageAction:init", "MISSING REQUIRED PARAMETER navLocation");
        }
        Trace.logInfo("FlexPageAction:init","Navigation Tree Location is " + szNavLocation);
        String szMovie = request.getParameter("movie");
        if (szMovie == null) {
            Trace.logError("FlexPageAction:init", "MISSING REQUIRED PARAMETER movie");
        }

        // Get any optional parameters
        String szFlashVars = request.getParameter("FlashVars");
        
        String szSaveLocationKey = request.getParameter("saveLocationKey");
        // saveurl is added only when the key is given and getSaveLocationUrl resolves it to a URL;
        // otherwise FlashVars stays as received.
        if (szSaveLocationKey != null) {
            Trace.logInfo("FlexPageAction:init","Save Location Key is " + szSaveLocationKey);
            // Set the URL to use for saves into the Flash Variables
            String szSaveLocationUrl = getSaveLocationUrl(request, szSaveLocationKey);
            if (szSaveLocationUrl != null) {
                Trace.logInfo("FlexPageAction:init","Save Location URL is " + szSaveLocationUrl);
                // With FlashVars a=1 and URL /s.do this gives a=1&saveurl=/s.do; without FlashVars
                // the string starts with a leading &.
                if (szFlashVars!=null) {
                    szFlashVars = szFlashVars+"&saveurl="+szSaveLocationUrl;
                } else {
                    szFlashVars = "&saveurl="+szSaveLocationUrl;                    
                }
            }
        }

        // Add userLocale to the Flash Variables
        Locale loc = DSViewFilter.getLocaleZhToEn(request.getLocale());
        // After this branch szFlashVars is never null, so userLocale is always present: a Japanese
        // browser gives &userLocale=ja, and any language other than ja, zh or ko gives en.
        if (szFlashVars != null) {
            szFlashVars = szFlashVars + "&userLocale=" + this.getLanguageLocale(loc.getLanguage());
        } else {
            szFlashVars = "&userLocale=" + this.getLanguageLocale(loc.getLanguage());
        }

        // Pass the navigation location on to the movie
        szFlashVars += "&navLocation=" + szNavLocation;
        
        // Full example: FlashVars a=1, a resolved saveurl /s.do, an English locale and navLocation
        // n give a=1&saveurl=/s.do&userLocale=en&navLocation=n.
        if (szFlashVars != null) {
            Trace.logInfo("FlexPageAction:init","FlashVars is " + szFlashVars);
            request.setAttribute("FlashVars",szFlashVars);
        }

        // target is set even when findTarget returns null for an unknown or non-numeric oid;
        // isUnit is set only when the result is a Unit, and is otherwise absent.
        String szOid = request.getParameter("oid");
        if(szOid != null) {
            Object oTarget = this.findTarget(szOid);
            request.setAttribute("target",oTarget);
            if(oTarget instanceof Unit) {
                request.setAttribute("isUnit",Boolean.TRUE);
            }
        }

        request.setAttribute("navLocation", szNavLocation);
        request.setAttribute("movie", szMovie);
        
        // A navLocation containing groupoid selects a message-key title for the page. indexOf is
        // called on navLocation directly, so the parameter must be present at this point.
        if(szNavLocation.indexOf("groupoid") != -1) {
            request.setAttribute("groupTitle", "users.accounts.account.accessrightsflex.page.title");
        }
        
        // flexautomation is set only when Flex testing is enabled; otherwise the attribute is
        // absent rather than false.
        if(FlexTestAction.isFlexTestEnabled()) {
        	request.setAttribute("flexautomation", true);
        }
        
    }

    /**
     * Does no work of its own and returns the mapping's input forward.
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
    ActionErrors errors, HttpServletRequest request) {

        Trace.logInfo("FlexPageAction:startAction","Entry");

        return mapping.getInputForward();

    }

    /**
     * Tries the oid as a User first, then a UserGroup, then a Unit, and returns the first hit;
     * this order decides the type if more than one find matches the same id. A non-numeric oid, a
     * SQLException or no match all give null, so the caller cannot tell a failure from a miss.
     */
    private Object findTarget(String szOid) {
        try {
            long lOid = Long.parseLong(szOid);
            User user = User.find(lOid);
            if(user != null) {
                return user;
            } else {
                UserGroup ug = UserGroup.find(lOid);
                if(ug != null) {
                    return ug;
                } else {
                    Unit unit = Unit.find(lOid);
                    if(unit == null) {
                        return null;
                    } else {
                        return unit;
                    }
                }
            }
        } catch(NumberFormatException nfe) {
            return null;
        } catch(SQLException sqle) {
            return null;
        }
    }

    /**
     * Looks up szKey in the session map, whose values hold the URL at index 0 and a target
     * parameter name at index 1. Returns null when there is no map, no entry or no URL. When both
     * the parameter name and the _navigation_target_ request attribute exist, the URL is rewritten
     * to carry that target's oid.
     */
    private String getSaveLocationUrl(HttpServletRequest request,String szKey) {
        String  LOCATIONS_KEY = "_locations_";

        Trace.logInfo("FlexPageAction:getSaveLocationUrl","Entry. Key="+szKey);

        Map mUrls = (Map)request.getSession().getAttribute(LOCATIONS_KEY);
        if(mUrls==null) {
            Trace.logInfo("FlexPageAction:getSaveLocationUrl","No Map found in session");
            return null;
        }

        Trace.logInfo("FlexPageAction:getSaveLocationUrl","Map="+mUrls);

        // Map is found, get target if there is one specified in the mapping
        Trace.logInfo("FlexPageAction:getSaveLocationUrl","Getting Map Entry for key");
        // Entries must be String arrays with at least two elements, because data[1] is read once
        // data[0] is non-null.
        String[] data = (String[])mUrls.get(szKey);
        if (data == null) {
            return(null);
        }
        String szUrl = data[0];
        if (szUrl == null) {
            Trace.logInfo("FlexPageAction:getSaveLocationUrl","No Map Entry for key found");
            return null;
        }

        Trace.logInfo("FlexPageAction:getSaveLocationUrl","Map Entry for key was found");
        // URL Found
        if((data[1] != null) && (request.getAttribute("_navigation_target_") != null)) {
            // Remove target tag from the URL
            int nIdx = szUrl.indexOf('?'+data[1]+'=');
            // The name is searched as the first query pair (?name=) and then as a later pair
            // (&name=), so &tgt= does not match a longer name such as &xtgt=.
            if(nIdx == -1) {
                nIdx = szUrl.indexOf('&'+data[1]+'=');
            }
            // Example with name tgt: /save.do?a=1&tgt=5&b=2 gives nIdx=12 and nIdx2=18, and
            // keeping 0..12 plus 19.. yields /save.do?a=1&b=2. When the pair is last,
            // /save.do?a=1&tgt=5 is cut to /save.do?a=1. For ?tgt=5&b=2 the kept prefix includes
            // the ?.
            if(nIdx != -1) {
                int nIdx2 = szUrl.indexOf('&',nIdx+1);
                if(nIdx2==-1) {
                    szUrl = szUrl.substring(0,nIdx);
                } else {
                    szUrl = szUrl.substring(0,nIdx+1)+szUrl.substring(nIdx2+1);
                }
            }

            // Add in new target tag
            DbBean oTarget = (DbBean)request.getAttribute("_navigation_target_");
            // Appends ? when the stripped URL has no query left, as with /save.do?tgt=5 cut to
            // /save.do, and & otherwise; the first example ends as /save.do?a=1&b=2&tgt= followed
            // by the target's oid.
            szUrl += (szUrl.indexOf('?')==-1 ? '?' : '&');
            szUrl += data[1]+'='+oTarget.getOid();
        }

        Trace.logInfo("FlexPageAction:getSaveLocationUrl","Returning URL "+szUrl);
        return szUrl;
    }

    /**
     * Returns ja, zh or ko when the code matches one of those Locale constants, and en for
     * anything else, null included, since equals(null) is false.
     */
    private String getLanguageLocale(String requestLanguage) {
        if(Locale.JAPANESE.getLanguage().equals(requestLanguage)){
            return Locale.JAPANESE.toString();
        }
        if(Locale.CHINESE.getLanguage().equals(requestLanguage)){
            return Locale.CHINESE.toString();
        }
        if(Locale.KOREAN.getLanguage().equals(requestLanguage)){
            return Locale.KOREAN.toString();
        }
        return Locale.ENGLISH.toString();
    }


}
