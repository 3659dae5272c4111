<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- AuditLogSummaryTag: the counts of unacknowledged events --%>
<c:set var="a" value="${requestScope.auditLogSummaryControl}"/><span class="auditlogsummary"><c:out value="${a.nonCritical}"/> / <c:out value="${a.critical}"/> / <c:out value="${a.nonRecoverable}"/></span>
