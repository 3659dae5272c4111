<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- DateTimeControlTag (also DateControlTag, TimeControlTag): the value in milliseconds under its property,
     in a hidden field; the user reads and changes its date (year-month-day) and time (hours:minutes) in the fields beside
     it, in the user's time zone (UTC for useUTC), and the change moves the milliseconds by as much --%><%
{
    com.valtarex.dsview.server.taglib.control.DateTimeControlTag d =
        (com.valtarex.dsview.server.taglib.control.DateTimeControlTag) request.getAttribute("dateTimeControl");
    java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
    shown.setTimeZone(d.isUsingUTC() ? java.util.TimeZone.getTimeZone("UTC") : com.valtarex.dsview.server.util.DSViewI18n.getTimeZone());
    pageContext.setAttribute("dtId", d.getProperty().replaceAll("[^\\w]+", "_"));
    pageContext.setAttribute("dtShown", shown.format(new java.util.Date(d.getValueLong())).split(" "));
}
%><c:set var="d" value="${requestScope.dateTimeControl}"/><span class="datetime"><input type="hidden" name="<c:out value='${d.property}'/>" value="${d.valueLong}" id="<c:out value='${dtId}'/>" data-ms="${d.valueLong}" data-shown="${dtShown[0]} ${dtShown[1]}"/>
<c:if test="${d.dateVisible}"><input type="date" id="<c:out value='${dtId}'/>_date" value="${dtShown[0]}" onchange="dateTimeSet('<c:out value='${dtId}'/>')"<c:if test="${not d.enabled}"> disabled="disabled"</c:if>/></c:if>
<c:if test="${d.timeVisible}"><input type="time" id="<c:out value='${dtId}'/>_time" value="${dtShown[1]}" onchange="dateTimeSet('<c:out value='${dtId}'/>')"<c:if test="${not d.enabled}"> disabled="disabled"</c:if>/></c:if>
<script type="text/javascript">
//<![CDATA[
function dateTimeSet(szId) {
  var f = document.getElementById(szId), d = document.getElementById(szId + "_date"), t = document.getElementById(szId + "_time");
  var shown = f.getAttribute("data-shown").split(" ");
  var at = function(szDate, szTime) { return Date.parse(szDate + "T" + szTime + ":00Z"); };
  var lNew = at(d ? d.value : shown[0], t ? t.value : shown[1]);
  if (!isNaN(lNew)) f.value = Number(f.getAttribute("data-ms")) + lNew - at(shown[0], shown[1]);
}
//]]>
</script></span>
