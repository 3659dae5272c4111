<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- CertificateControlTag: the certificate (model Certificate) in "cert", its problems in "certErrors" --%>
<%-- its fields read through the X509Certificate type: EL would reach the JDK's own class, which java.base does not export --%><%
{
    java.security.cert.X509Certificate x = ((com.valtarex.dsview.server.model.Certificate) request.getAttribute("cert")).getX509Certificate();
    pageContext.setAttribute("certFields", new Object[] { x.getSubjectX500Principal().getName(), x.getIssuerX500Principal().getName(),
        ((com.valtarex.dsview.server.model.Certificate) request.getAttribute("cert")).getSerialNumberInHex(), x.getNotBefore(), x.getNotAfter() });
}
%><table class="certificate">
  <tr><th>Subject</th><td><c:out value="${certFields[0]}"/></td></tr>
  <tr><th>Issuer</th><td><c:out value="${certFields[1]}"/></td></tr>
  <tr><th>Serial number</th><td><c:out value="${certFields[2]}"/></td></tr>
  <tr><th>Valid from</th><td><c:out value="${certFields[3]}"/></td></tr>
  <tr><th>Valid to</th><td><c:out value="${certFields[4]}"/></td></tr>
</table>
<c:forEach var="e" items="${requestScope.certErrors}"><div class="error"><c:out value="${e}"/></div></c:forEach>
