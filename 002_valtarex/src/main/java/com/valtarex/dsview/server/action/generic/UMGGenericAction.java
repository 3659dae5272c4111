/*
 * Handles a request to open a session to a unit. It records the client and server addresses for
 * the error page, then loads the unit from the "oid" parameter. It walks the connection paths to
 * that unit and picks the first one whose first controller's plugin has a fixed unique id. It
 * turns the "sessionType" parameter into a tool type code and runs the tool setup synchronously.
 * It then writes either the URL the tool returned or an error page URL as the response body.
 */
package com.valtarex.dsview.server.action.generic;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.api.ClientServerIPVO;
import com.valtarex.dsview.server.service.nmm.api.UMGSPSessionServiceImpl;
import com.valtarex.dsview.server.service.proxy.UmgProxyService;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.DSViewNmmAddonContextFactory;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.ToolHelper;
import com.google.inject.Inject;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UMGGenericAction extends Action
{
    /**
     * A static field shared by every request. It is used for the unit lookup and the connection
     * path query.
     */
    @Inject
    protected static TransactionManager transaction;
    ThreadLocal<Map>   toolResultMap=new ThreadLocal<Map>();
    /**
     * Always returns null, so the URL text written to the response is the whole reply.
     */
    public final ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)
    {
        //For "umgerror.jsp", need set parameters,includes clientIP,serverIP,timeStamp
        String clientIp = request.getRemoteHost();
        ClientServerIPVO vo=new ClientServerIPVO();
        vo.setClientIP(clientIp);
        vo.setServerIP(request.getServerName());
        vo.setTimeStamp(System.currentTimeMillis());
        // The stored record is keyed by the remote host string, not by a session.
        UMGSPSessionServiceImpl.addClientServerIP(request.getRemoteHost(), vo);
        String oid = request.getParameter("oid");
        String sessionType = request.getParameter("sessionType");
        String redirectURL="";
        String errorURL=request.getScheme()+"://"+request.getServerName()+request.getContextPath()+"/protected/units/units/umgerror.jsp";

        Unit target = null;
        PrintWriter out=null;
        try{
            out=response.getWriter();
           
            // A missing or non-numeric oid throws here, and the catch block then writes the error
            // URL.
            target = Unit.find(transaction, Integer.valueOf(oid).intValue());

            Nmm nmm = null;
            // nMode is never changed and is passed as 0 to the parameter map builder.
            int nMode = 0;
            int nType = 0;
            User user = User.getThreadUser();
            int preemptionLevel = user.getEffectivePreemptionLevel();
            String userName = user.getName();
            List<ConnectionPath> list = ConnectionPathHelper.getConnectionPathsToEndPoint(transaction, target);
            Iterator<ConnectionPath> iter = list.iterator();
            while (iter.hasNext())
            {
                ConnectionPath cp = iter.next();
                // TODO - get unit in connection path for OOB idracs
                // add ability to get nmm plugin for unit in connection path (ex: getUMGNmm)
                nmm = cp.getControllerUnit(0).getNmm();
                // A path qualifies only when its first controller's plugin id matches the fixed
                // string and either it is the only path or its target port is 0.
                if( "valtarex.com|UniversalManagementGateway".equals(nmm.getId("uniqueId")) && (list.size() <= 1 || cp.getTargetSideSegment().getTargetPort() == 0))
                {
                    nType = 0;
                    Rights rights = User.getThreadUser().getTargetRights(cp.getUserSideUnit(transaction));
                    // Each type name and its "Blade" variant map to the same code (12, 11 or 13).
                    // Any other name leaves nType at 0, and that path is skipped.
                    String type = TypeMapping.getTypeExtValue(TypeMapping.TOOL_TYPE,Integer.valueOf(sessionType).intValue());
                    if (("spAccessBrowserAutoLogin".equals(type))||("spAccessBrowserAutoLoginBlade".equals(type))){
                        nType = 12;
                    }
                    if (("spAccessBrowserManual".equals(type))||("spAccessBrowserManualBlade".equals(type))){
                        nType = 11;
                    }
                    if (("spAccessKVM".equals(type))||("spAccessKVMBlade".equals(type))){
                        nType = 13;
                    }
                    
                    //skip session types that are not SP access browser or KVM sessions
                    if (nType==0)
                        continue;
                    //isProxy need IP, for this situation, only one controller
                    String targetIp=cp.getControllerUnit(0).getIpAddress();
                    // A host name that cannot be resolved throws, and the catch block answers with
                    // the error URL.
                    InetAddress targetAddr = InetAddress.getByName(targetIp);
                    InetAddress clientAddress=DSViewNmmAddonContextFactory.getInstance().getNmmAddonContext().getClientInfo().getClientAddress();
                    // Whether the session is proxied depends on the client address compared with
                    // the controller's address.
                    boolean shouldProxy = UmgProxyService.shouldProxy(clientAddress, targetAddr);
                    Map paramMap = ToolHelper.createSessionLaunchParamMap(nType, nMode, preemptionLevel,userName, rights);
                    
                    //put the extra spaccess properties into the map
                    paramMap.put("clientIp", request.getRemoteHost());
                    paramMap.put("isProxy", shouldProxy);
                    paramMap.put("dsviewUser", userName);
                    paramMap.put("dsviewIp", request.getServerName());
                    paramMap.put("subToolType", type);
                    // The tool setup key is overridden with a fixed value, replacing whatever
                    // createSessionLaunchParamMap put there.
                    paramMap.remove("avctToolSetup");
                    paramMap.put("avctToolSetup", "avctToolSetupSpaccess");
                    paramMap.put("spaccessLocale", DSViewNmmAddonContextFactory.getInstance().getNmmAddonContext().getClientInfo().getLocales());
                    Map controllerMap = NmmConnectionPathHelper.getControllerMap(nmm, cp);
                    Map targetMap = NmmConnectionPathHelper.getTargetMap(nmm, cp);
                    ToolInterface addOnTool = NmmInterfaceHelper.getToolInterface(nmm);
                    Map resultMap = null;
                        resultMap = addOnTool.performToolSetup(controllerMap, targetMap, paramMap);

                        System.out.println("~~~~~~~~~~~resultMap" + resultMap);
                        // A returned "url" wins over "spaccessErrorMsg". For example, a result of
                        // {spaccessErrorMsg=X} gives errorURL + "?error=X". If neither key is
                        // present, redirectURL stays empty.
                        if (resultMap.get("url") != null){
                            redirectURL=(String) resultMap.get("url");
                        }
                        else if(resultMap.get("spaccessErrorMsg")!=null){
                            redirectURL=errorURL+"?error="+ (String) resultMap.get("spaccessErrorMsg");
                        }
                    // stop after the first matching controller has been set up
                    UMGSPSessionServiceImpl.doSession(target,nmm);
                    // Only the first matching path is set up. doSession runs after the URL has
                    // been chosen.
                    break;
                }
            }
            // Covers both the case where no path matched and the case where the tool returned
            // neither key.
            if(redirectURL.isEmpty())
                redirectURL=errorURL;
            System.out.println(redirectURL);
            out.print(redirectURL);
            out.flush();
            out.close();
        }catch (Exception ex) {
            // On any exception, the error is logged and the plain error URL is written in place of
            // a session URL.
            Logger.getLogger(UMGGenericAction.class.getName()).log(Level.SEVERE, null, ex);
            out.print(errorURL);
            out.flush();
            out.close();
        }
        // A null ActionForward tells Struts not to forward, because the response has already been
        // written.
        return null;
        }

    /**
     * Assembles a JSON object holding the given urls
     * @param sb The stringBuffer used to assemble the string
     * @param urls the urls to put into the JSON string
     */
    private void assembleJson(StringBuffer sb, List<String> urls ){
        // The opening text is exactly 10 characters, so the length check below adds a comma before
        // every url except the first, provided sb was empty on entry. For example, ["a", "b"]
        // gives {"urls": [{"url": "a"},{"url": "b"}]}.
        sb.append("{\"urls\": [");
        for(String url : urls){
            if (sb.length()>10) sb.append(",");
            sb.append("{\"url\": \""+url+"\"}");
        }
        sb.append("]}"); 
    }
}
