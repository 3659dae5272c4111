<%-- PageHelper.sendTo: sends the browser on to request attribute "url". --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %>
<html>
<head><meta http-equiv="refresh" content="0;url=<c:out value='${url}'/>"></head>
<body><a href="<c:out value='${url}'/>"><c:out value="${url}"/></a></body>
</html>
