<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%-- the page after sign-in: the navigation --%>
<c:set var="pageTitle"><bean:message key="title.protected.home"/></c:set>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation>
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<p><bean:message key="frame.home.text"/></p>
</dsview:navigation>
</body>
</html>
