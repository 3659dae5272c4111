<%-- UMGGenericAction's answer when a gateway session cannot be set up: parameter "error" is the
     gateway's message, if it gave one. --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %>
<html>
<head><title>Session not started</title></head>
<body>
<h2>The session could not be started</h2>
<c:if test="${not empty param.error}"><p><c:out value="${param.error}"/></p></c:if>
<p>Client <c:out value="${pageContext.request.remoteHost}"/>, server <c:out value="${pageContext.request.serverName}"/></p>
</body>
</html>
