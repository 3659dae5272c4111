<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- AmpPanelTag: the error of an AMP panel, its key in "amp.error", its arguments in "amp.error.params" --%>
<%@ page import="java.text.MessageFormat,java.util.List,com.valtarex.dsview.server.util.DSViewI18n" %>
<% List params = (List) request.getAttribute("amp.error.params"); %>
<div class="error"><c:out value='<%= MessageFormat.format(DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(), (String) request.getAttribute("amp.error")), params == null ? new Object[0] : params.toArray()) %>'/></div>
