<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="com.melrivex.quicksilver.base.type.PageResult" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Bill page (Bill.prepareShow): clientData holds the bill, the entity ids and isHtml; an Html bill
	is drawn by Qs.Bill.HtmlBill.page, other types by the report solution's viewer (server value
	solutionScriptFile).
	<c:head> writes the PageResult's clientData (request attribute "result").
--%>
<%
	Object solutionScriptFile = ((PageResult) request.getAttribute("result")).getServerValue("solutionScriptFile");
%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
<%	if (solutionScriptFile != null) { %>
	<script src='<%= solutionScriptFile %>'></script>
<%	} %>
	<c:body></c:body>
</html>
