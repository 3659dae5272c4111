<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 The page of an action's other named forwards: what the action reports (its errors, or that it is
 done) and the attributes the forward's ?attrs= names. --%>
<c:set var="pageTitle"><bean:message key="title${fn:replace(mapping.path, '/', '.')}"/></c:set>
<c:set var="navLoc" value="${empty requestScope.navLocation ? param.nav : requestScope.navLocation}"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<c:choose>
<c:when test="${empty requestScope['org.apache.struts.action.ERROR']}"><p><bean:message key="frame.result.done"/></p></c:when>
<c:otherwise><div class="error"><dsview:errors/></div></c:otherwise>
</c:choose>
<%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %>
<dsview:button href="\${ctx}\${mapping.path}.do"><bean:message key="frame.button.again"/></dsview:button>
<dsview:button href="\${ctx}/protected/home.do"><bean:message key="frame.button.home"/></dsview:button>
</dsview:navigation>
</body>
</html>
