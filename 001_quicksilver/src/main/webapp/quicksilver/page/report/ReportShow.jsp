<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="com.melrivex.quicksilver.base.type.PageResult" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Report page (Report.prepareShow): clientData holds reportId, templateFile, isAutoQuery, isHtml,
	the parameter form and default parameters; an Html report is drawn by Qs.Report.HtmlReport.page,
	other types by the report solution's viewer, whose script (server value solutionScriptFile)
	is loaded when a solution is set.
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
