<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- NavigationControlTag, signed in: the tree ("navnode"), the path to the page's target
     ("dynaNavNodes"), then the page itself up to navigation-end.jsp --%>
<div class="navigation">
<c:set var="navTreeNode" value="${requestScope.navnode}" scope="request"/><jsp:include page="/WEB-INF/jsp/control/navigation-tree.jsp"/>
</div>
<div class="content">
<c:if test="${not empty requestScope.dynaNavNodes}"><div class="breadcrumb"><c:forEach var="n" items="${requestScope.dynaNavNodes}" varStatus="s"><c:if test="${not s.first}"> &gt; </c:if><c:choose><c:when test="${n.url != null}"><a href="<c:out value='${n.url}'/>"><c:out value="${n.label}"/></a></c:when><c:otherwise><c:out value="${n.label}"/></c:otherwise></c:choose></c:forEach></div></c:if>
