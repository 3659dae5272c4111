<%-- PageHelper.sendMessage: the answer to an outside page's session request; request attribute
     "message" is the message code, "dsview-error" the error code (also sent as a header). Its texts are the Struts
     resources', which need no session (a destroyed session takes the JSTL one with it). --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%@ taglib prefix="bean" uri="http://jakarta.apache.org/struts/tags-bean" %>
<html>
<head><title><bean:message key="msg.${message}.header"/></title></head>
<body>
<h2><bean:message key="msg.${message}.header"/></h2>
<p>Code <span id="dsview-error"><c:out value="${requestScope['dsview-error']}"/></span></p>
</body>
</html>
