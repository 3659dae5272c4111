<%-- VirtualizationBrowserLaunchAction sends the browser here with the console's host, port,
     configuration path, ticket, token and unit oid (avct* parameters). --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %>
<html>
<head><title>Virtual machine console</title></head>
<body>
<h2>Virtual machine console</h2>
<table>
<tr><td>Host</td><td id="avctHostAddress"><c:out value="${param.avctHostAddress}"/></td></tr>
<tr><td>Port</td><td id="avctAuthPort"><c:out value="${param.avctAuthPort}"/></td></tr>
<tr><td>Configuration</td><td id="avctCfgPath"><c:out value="${param.avctCfgPath}"/></td></tr>
<tr><td>Unit</td><td id="avctOid"><c:out value="${param.avctOid}"/></td></tr>
</table>
</body>
</html>
