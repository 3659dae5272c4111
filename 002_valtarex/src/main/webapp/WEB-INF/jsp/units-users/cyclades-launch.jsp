<%--
 The end of a Cyclades session launch (CycladesLaunch, signed in to the appliance): the launch's
 window goes to the appliance's page, the request attribute path (with the appliance's session id).
--%><%
    response.sendRedirect((String) request.getAttribute("path"));
%>
