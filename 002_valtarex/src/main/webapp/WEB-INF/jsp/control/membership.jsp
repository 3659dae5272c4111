<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- MembershipControlTag: each list of members, posted under its name --%>
<c:set var="m" value="${requestScope.membershipControl}"/><c:forEach var="l" items="${m.list}">
<div class="membership"><c:out value="${l.label}"/><br/><select multiple="multiple" size="8" name="<c:out value='${m.name}'/>"><c:forEach var="i" items="${l.items}"><option value="<c:out value='${i.value}'/>"><c:out value="${i.text}"/></option></c:forEach></select></div>
</c:forEach>
