/*
 * Supplies two tool actions for a Cyclades unit. The first is a console link that opens the
 * appliance's root page in a window named after the unit oid. The second is a CLI link that opens
 * DSView's session.do page. That link passes the appsConnectPorts.asp path, with the unit name as
 * a parameter, Base64-encoded from its UTF-8 bytes, together with sidkey=id, so that
 * CycladesLaunch can decode the path and attach the session id under the "id" key.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.dellEnclosure.DellEnclosureToolsSupport;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.ToolsFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CycladesToolsSupport implements ToolsFeatureInterface {

    public CycladesToolsSupport() {
    }
        
    /**
     * Needs no configuration from the interface element.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
    }
    
    public List getTools(Unit unit) {
        
        List ret = new ArrayList();

        // The appliance URL is escaped for a JavaScript string literal because it is placed inside
        // single quotes in the window.open call.
        ret.add(new ToolAction(
            "cyclades.console.label",
            DSViewI18n.getResourceBundle().getString("cyclades.console.label"),
            "javascript:window.open('" + DellEnclosureToolsSupport.escapeScriptString(CycladesHttpsHelper.getFullUrl(unit, "/", Collections.EMPTY_MAP )) + "', 'cyclades" + unit.getOid() + "', 'resizable=yes,directories=no,location=no,menubar=no,scrollbars=no,status=no,toolbar=no').focus()",
            "/dsview/images/session-launch-2.gif"));
        
        Map params = new HashMap();
        params.put("name", unit.getName());
        // The path includes the unit name as its name parameter, so the appliance's connect page
        // is opened for the entry named after this unit.
        String szAppPath = CycladesHttpsHelper.getUrlPath("/normal/applications/appl/appsConnectPorts.asp", params);
        
        try {
            ret.add(new ToolAction(
                "cyclades.cli.label",
                DSViewI18n.getResourceBundle().getString("cyclades.cli.label"),
                new StringBuilder()
                    .append( "javascript:openWindowTo( 'cycladesSessionCLI" ).append(unit.getOid()).append("',")
                    .append("'/dsview/protected/units/units/cyclades/session.do?sidkey=id&oid=").append(unit.getOid()).append("&path=").append(StringUtilities.encodeAsBase64(szAppPath.getBytes("utf-8")))
                    .append( "', 'resizable=yes,directories=no,width=640,height=540,location=no,menubar=no,scrollbars=no,status=no,toolbar=no' )" ).toString(),
                "/dsview/images/session-launch-3.gif"));
        }
        catch (UnsupportedEncodingException ex) {
            // Nothing we can do about it.  Swallow it up
        }
        // UTF-8 is a charset every Java platform must support, so the catch is not reached in
        // practice and the list normally holds both tools.
        return ret;
    }
}
