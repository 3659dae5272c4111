<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- FilterControlTag: the filter field of a list --%>
<div class="filter"><input type="text" name="filter" value="<c:out value='${param.filter}'/>"/></div>
