<%-- ProgressScreen.hide: hides what progress_show.jsp showed under the same "progressScreenId". --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %>
<script type="text/javascript">document.getElementById('progressScreen<c:out value="${progressScreenId}"/>').style.display = 'none';</script>
