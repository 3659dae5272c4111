<%-- ProgressScreen.show: written into a page still being sent, shown until progress_hide.jsp hides
     the same "progressScreenId". --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %>
<div id="progressScreen<c:out value='${progressScreenId}'/>">Please wait...</div>
