<%-- /protected/ (the session type coreMain, SessionHelper): home --%><%
    response.sendRedirect(request.getContextPath() + "/protected/home.do");
%>
