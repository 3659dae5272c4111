<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- ProgressControlTag: around the work it shows --%>
<div class="progress">
