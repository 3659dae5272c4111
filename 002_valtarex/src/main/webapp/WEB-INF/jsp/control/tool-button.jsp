<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- ToolButtonControlTag: an image link --%>
<c:set var="b" value="${requestScope.toolButtonControl}"/><a class="toolbutton" href="<c:out value='${b.href}'/>"><c:if test="${not empty b.src}"><img src="<c:out value='${b.src}'/>" alt=""/></c:if>${b.label}</a>
