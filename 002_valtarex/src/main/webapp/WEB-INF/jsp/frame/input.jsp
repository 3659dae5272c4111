<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 The input of an action: its errors, the attributes it set (?attrs=), and a form with its fields
 (?fields=, else the form bean's properties) that posts back to it. Its place in the navigation:
 the action's navLocation, else ?nav=. Title: key "title" + the action's path with dots. --%>
<c:set var="pageTitle"><bean:message key="title${fn:replace(mapping.path, '/', '.')}"/></c:set>
<c:set var="navLoc" value="${empty requestScope.navLocation ? param.nav : requestScope.navLocation}"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div>
<%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %>
<c:choose>
<c:when test="${not empty mapping.name}">
<%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %>
<dsview:form action="\${mapping.path}" method="post" enctype="${enctype}">
<%@ include file="/WEB-INF/jsp/frame/fields.jspf" %>
<c:if test="${not locked}"><dsview:button href="javascript:document.forms[0].submit()"><bean:message key="frame.button.submit"/></dsview:button></c:if>
</dsview:form>
</c:when>
<c:otherwise>
<form method="post" action="${ctx}${mapping.path}.do"><dsview:button href="javascript:document.forms[0].submit()"><bean:message key="frame.button.submit"/></dsview:button></form>
</c:otherwise>
</c:choose>
</dsview:navigation>
</body>
</html>
