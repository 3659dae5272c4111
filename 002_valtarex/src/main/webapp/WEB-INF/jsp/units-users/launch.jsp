<%@ page contentType="text/plain; charset=ISO-8859-1" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
 The answer of a telnet, serial or SSH session launch (SessionLaunchAction, SshLaunchAction): the
 launch file that ThirdPartyTelnet reads (launchFileId=<file>), the properties file the launch
 page's applet writes with AppletSessionHelper.writeToFile: the unit (tdid, name), the viewer and
 session mode (and an SSH session's sub tool type), the user's third-party program (cmdName, cmdArgs, cmdConsole, from the profile), the
 XML-RPC entry point and this browser's session cookie the viewer calls the server with, the
 server's certificate, the viewer interface class, and the file (fid) that receives the
 program's listener port with the browser session's hashed id (sid). --%><%
    java.util.Properties launch = new java.util.Properties();
    String[][] aszAttrs = {
        { "tdid", "oid" }, { "name", "name" }, { "viewerType", "viewerType" }, { "sessionType", "mode" },
        { "cmdName", "applications" }, { "cmdArgs", "arguments" }, { "cmdConsole", "launchInCommandWindow" },
        { "httpsCertificate", "certificate" }, { "sid", "sid" }, { "title", "titleName" },
        { "subToolType", "subToolType" } };
    for (int i = 0; i < aszAttrs.length; i++)
    {
        Object value = request.getAttribute(aszAttrs[i][1]);
        if (value != null)
        {
            launch.setProperty(aszAttrs[i][0], value.toString());
        }
    }
    if (launch.getProperty("cmdConsole") == null)
    {
        launch.setProperty("cmdConsole", "false");
    }
    if (launch.getProperty("sessionType") == null)
    {
        launch.setProperty("sessionType", "NORMAL");
    }
    launch.setProperty("url", request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
        + request.getContextPath() + "/xml-rpc.do");
    launch.setProperty("sessioncookie", "JSESSIONID=" + session.getId());
    launch.setProperty("ifaceviewer3", "com.valtarex.dsview.client.viewer.InterfaceViewer3Impl");
    launch.setProperty("fid", "dsview-" + launch.getProperty("viewerType") + "-" + launch.getProperty("tdid") + ".port");
    response.setHeader("Content-Disposition", "attachment; filename=\"dsview-" + launch.getProperty("viewerType") + ".launch\"");
    java.io.StringWriter sw = new java.io.StringWriter();
    launch.store(sw, "Session Launch Parameters");
    out.write(sw.toString());
%>
