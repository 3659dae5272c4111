<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- DateTimeControlTag (also DateControlTag, TimeControlTag): the value in milliseconds under its property --%>
<c:set var="d" value="${requestScope.dateTimeControl}"/><span class="datetime"><input type="text" id="<c:out value='${d.controlID}'/>" name="<c:out value='${d.property}'/>" value="${d.valueLong}"<c:if test="${not d.enabled}"> disabled="disabled"</c:if>/>
<c:if test="${d.dateVisible}"><c:out value="${d.currentDateValue}"/></c:if>
<c:if test="${d.timeVisible}"><c:out value="${d.currentHourValue}${d.timeSeparator}${d.currentMinuteValue}"/> <c:if test="${d.amPmMarkerVisible}"><c:out value="${d.currentAmPmMarkerValue}"/></c:if></c:if></span>
