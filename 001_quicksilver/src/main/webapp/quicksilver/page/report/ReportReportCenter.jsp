<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="com.melrivex.quicksilver.base.type.PageResult" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Report centre (Report.prepareReportCenter): clientData holds treeJson, the catalogs with the
	reports the user's roles may open; the report solution's script (if one is set) is loaded.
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
