<%@ page import="com.valtarex.dsview.server.model.Domain" %><%--
 The server's address: the setup wizard until the server has its top-level domain (setup makes it),
 then the sign-in page. --%><%
    response.sendRedirect(request.getContextPath()
        + (Domain.findTopLevelDomain() == null ? "/protected/setup/setup-wizard.do" : "/common/login.do"));
%>
