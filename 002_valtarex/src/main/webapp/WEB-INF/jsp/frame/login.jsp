<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 The sign-in page (LoginAction): user name, password, the domain when the server asks for one
 (showList: domainList, showText), and the browser's time zone. --%>
<c:set var="pageTitle"><bean:message key="title.common.login"/></c:set>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation suppress="true">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div>
<form method="post" action="${ctx}/common/login.do">
<input type="hidden" name="action" value=""/>
<input type="hidden" name="timezone" id="timezone" value=""/>
<table class="fields">
<tr><th><bean:message key="field.loginUsername"/></th><td><input type="text" name="loginUsername" value="<c:out value='${param.loginUsername}'/>"/></td></tr>
<tr><th><bean:message key="field.loginPassword"/></th><td><input type="password" name="loginPassword" autocomplete="${requestScope.autocomplete == 'OFF' ? 'off' : 'on'}"/></td></tr>
<c:if test="${requestScope.showList}"><tr><th><bean:message key="field.domainName"/></th><td><select name="domainName"><c:forEach var="d" items="${requestScope.domainList}"><option><c:out value="${d.name}"/></option></c:forEach></select></td></tr></c:if>
<c:if test="${requestScope.showText}"><tr><th><bean:message key="field.domainName"/></th><td><input type="text" name="domainName" value="<c:out value='${param.domainName}'/>"/></td></tr></c:if>
</table>
<input type="submit" style="display:none"/>
<dsview:button href="javascript:document.forms[0].submit()"><bean:message key="frame.button.signin"/></dsview:button>
</form>
<script type="text/javascript">
//<![CDATA[
try { document.getElementById("timezone").value = Intl.DateTimeFormat().resolvedOptions().timeZone; } catch (e) {}
//]]>
</script>
</dsview:navigation>
</body>
</html>
