<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 The page of an add-on's deck (PresentationPageGenericAction, action/generic). The action's
 completeAction runs the deck's controller first, unless it has run (an operation's submit that
 the controller refused); then the card's form as the add-on's forms lay
 it out (formMeta: sections, prompts, tables) with the values the controller gave it
 (_deck_data_<property>, the choices of a list in _deck_options_<property>, the rows of a table
 in _deck_table_<property>), its messages, and the card's controls. An action control posts the
 form with its controlId (doControl, which NmmFormButtonControlTag names); the deck and card
 travel in hidden fields. A prompt the controller hid (value HIDE_PROMPT...) is left out. The deck
 of an operation chosen on the units' page also carries the operation and its units, and its submit
 hands the form's values to the operation (SUBMIT_OPERATION).
 Its place in the navigation is the deck's own node (the add-on's navigations, for the table rows it
 was opened from: navResources); without a deck the
 page shows the action's errors under its title (key "title" + the path with dots). --%>
<c:set var="deckExec" value="${requestScope.deckExec}"/>
<c:if test="${not empty deckExec and empty requestScope.formMeta}"><dsview:completeAction/></c:if>
<c:set var="deckForm" value="${requestScope[mapping.attribute].map}"/>
<c:choose><c:when test="${empty deckExec}"><c:set var="pageTitle"><bean:message key="title${fn:replace(mapping.path, '/', '.')}"/></c:set></c:when>
<c:otherwise><c:set var="pageTitle" value="${deckExec.deckMetaData.label}"/></c:otherwise></c:choose>
<c:set var="navLoc" value="${empty deckExec ? param.nav : (empty requestScope.selectedOperation ? requestScope.deckRef : 'units.units.main.operations')}"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<c:set var="navResources" value="${requestScope.navResources}"/>
<dsview:navigation location="\${navLoc}" resources="\${navResources}">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div>
<c:if test="${not empty deckExec}">
<c:set var="card" value="${deckExec.cardMetaData}"/>
<c:if test="${not empty card.label}"><h3><c:out value="${card.label}"/></h3></c:if>
<script type="text/javascript">
function doControl(id) { document.forms[0].controlId.value = id; document.forms[0].submit(); }
function doControlConfirmMsg(id, msg) { if (confirm(msg)) doControl(id); }
</script>
<dsview:form action="\${mapping.path}" method="post">
<input type="hidden" name="deck" value="<c:out value='${param.deck}'/>"/>
<input type="hidden" name="cardId" value="<c:out value='${card.cardId}'/>"/>
<input type="hidden" name="controlId" value=""/>
<c:if test="${not empty requestScope.selectedOperation}"><input type="hidden" name="op" value="<c:out value='${requestScope.selectedOperation}'/>"/><input type="hidden" name="oids" value="<c:out value='${requestScope.selectedOids}'/>"/><input type="hidden" name="view" value="<c:out value='${requestScope.selectedView}'/>"/><input type="hidden" name="action" value="SUBMIT_OPERATION"/></c:if>
<table class="fields">
<c:forEach var="item" items="${requestScope.formMeta.children}">
<c:choose>
<c:when test="${item.kind == 'section'}">
<c:set var="sectionShown" value="true"/>
<c:forEach var="prompt" items="${item.children}"><c:set var="dataKey" value="_deck_data_${prompt.property}"/><c:if test="${deckForm[dataKey] == 'HIDE_PROMPT_AND_SECTION_LABEL'}"><c:set var="sectionShown" value="false"/></c:if></c:forEach>
<c:if test="${sectionShown}"><tr><th colspan="2" class="section"><c:out value="${item.label}"/></th></tr></c:if>
<c:forEach var="prompt" items="${item.children}"><c:if test="${prompt.kind == 'prompt'}"><%@ include file="/WEB-INF/jsp/generic/prompt.jspf" %></c:if></c:forEach>
</c:when>
<c:when test="${item.kind == 'prompt'}"><c:set var="prompt" value="${item}"/><%@ include file="/WEB-INF/jsp/generic/prompt.jspf" %></c:when>
<c:when test="${item.kind == 'table'}"><tr><td colspan="2">
<c:set var="tableKey" value="_deck_table_${item.property}"/><c:set var="deckRef" value="${requestScope.deckRef}"/>
<table class="list"><c:forEach var="row" items="${deckForm[tableKey]}" varStatus="s">
<c:if test="${s.first}"><tr><th></th><c:forEach var="h" items="${row.headers}"><th><c:out value="${h}"/></th></c:forEach></tr></c:if>
<tr><td><input type="checkbox" name="_deck_data_<c:out value='${item.property}'/>" value="<c:out value='${row.key}'/>"/></td>
<c:forEach var="col" items="${row.columns}" varStatus="cs"><td><c:choose><c:when test="${cs.first and not empty row.href}"><a href="<c:out value='${row.href}'/>"><c:out value="${col}"/></a></c:when><c:otherwise><c:out value="${col}"/></c:otherwise></c:choose></td></c:forEach></tr>
</c:forEach></table>
<c:forEach var="ctl" items="${item.childControls}"><c:set var="control" value="${ctl}"/><dsview:nmmFormButton control="\${control}" parentDeck="\${deckRef}"/></c:forEach>
</td></tr></c:when>
</c:choose>
</c:forEach>
</table>
<c:if test="${not empty requestScope.selectedOperation}"><dsview:button href="javascript:doControl('')"><bean:message key="frame.button.submit"/></dsview:button></c:if>
<c:forEach var="ctl" items="${card.childControls}"><c:set var="control" value="${ctl}"/><c:set var="deckRef" value="${requestScope.deckRef}"/><dsview:nmmFormButton control="\${control}" parentDeck="\${deckRef}"/></c:forEach>
</dsview:form>
</c:if>
</dsview:navigation>
</body>
</html>
