<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 The error page: the action's errors (genericError), or the failure DSViewFilter caught, which it
 puts in the request (or, once the page had begun, in the session, for the page its script opens
 alone: not for another action's error page, which a browser may reach first). --%>
<c:set var="pageTitle"><bean:message key="title.common.error"/></c:set>
<c:set var="failure" value="${requestScope['javax.servlet.error.message']}"/>
<c:if test="${empty failure and empty requestScope['javax.servlet.forward.request_uri']}"><c:set var="failure" value="${sessionScope['javax.servlet.error.message']}"/></c:if>
<c:remove var="javax.servlet.error.message" scope="session"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation suppress="true">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div>
<c:if test="${not empty failure}"><p class="error"><bean:message key="frame.error.failure"/> <c:out value="${failure}"/></p></c:if>
<dsview:button href="\${ctx}/protected/home.do"><bean:message key="frame.button.home"/></dsview:button>
</dsview:navigation>
</body>
</html>
