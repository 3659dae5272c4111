<%-- DSViewFilter sends every request here while the database is being replicated; the page asks
     again for the page requested ("_previousRequestURL") until the replication is over. --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %>
<html>
<head>
<title>Replicating</title>
<meta http-equiv="refresh" content="10;url=<c:out value='${_previousRequestURL}'/>">
</head>
<body>
<h2>The database is being replicated</h2>
<p>The page <a href="<c:out value='${_previousRequestURL}'/>"><c:out value="${_previousRequestURL}"/></a> is
shown again when the replication is over.</p>
</body>
</html>
