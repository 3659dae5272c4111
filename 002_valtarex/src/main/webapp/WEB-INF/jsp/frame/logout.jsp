<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 Sign-out while viewers or service processor sessions are open (LogoutAction): the user confirms. --%>
<c:set var="pageTitle"><bean:message key="title.common.logout"/></c:set>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation>
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<p><bean:message key="frame.logout.open"/></p>
<ul><c:forEach var="v" items="${requestScope.viewers}"><li><c:out value="${v}"/></li></c:forEach></ul>
<c:if test="${requestScope.disSP == 'true'}"><dsview:button href="\${ctx}/common/logout.do?sendmethod=disSPSession"><bean:message key="frame.logout.sp"/></dsview:button></c:if>
<dsview:button href="\${ctx}/common/logout.do?force=true"><bean:message key="frame.button.signout"/></dsview:button>
</dsview:navigation>
</body>
</html>
