<%-- PageHelper.sendMessage: the answer to an outside page's session request; request attribute
     "message" is the message code, "dsview-error" the error code (also sent as a header). --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%@ taglib prefix="fmt" uri="/WEB-INF/tlds/fmt.tld" %>
<html>
<head><title><fmt:message key="msg.${message}.header"/></title></head>
<body>
<h2><fmt:message key="msg.${message}.header"/></h2>
<p>Code <span id="dsview-error"><c:out value="${requestScope['dsview-error']}"/></span></p>
</body>
</html>
