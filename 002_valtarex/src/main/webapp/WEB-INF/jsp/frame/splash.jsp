<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 While the services start (SplashAction): how far they are. It asks again every few seconds, and
 once all are up it posts, which goes on to the page first asked for, or home. --%>
<c:set var="pageTitle"><bean:message key="title.common.splash"/></c:set>
<c:set var="ready" value="${requestScope.DSViewServicesLoaded >= requestScope.DSViewServicesTotal}"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation suppress="true">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<p><bean:message key="frame.splash.progress" arg0="${requestScope.DSViewServicesLoaded}" arg1="${requestScope.DSViewServicesTotal}" arg2="${requestScope.ElapsedTime}"/></p>
<p><c:out value="${requestScope.DSViewServiceDescr}"/> (${requestScope.ServicesProgress}%)</p>
<form method="post" action="${ctx}/common/splash.do"></form>
<script type="text/javascript">
//<![CDATA[
setTimeout(function () { <c:choose><c:when test="${ready}">document.forms[0].submit();</c:when><c:otherwise>location.replace("${ctx}/common/splash.do");</c:otherwise></c:choose> }, 2000);
//]]>
</script>
</dsview:navigation>
</body>
</html>
