<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Workflow version drawing page (WfVersion.prepareChart): clientData holds workflowId,
	versionId, unitId and the chart JSON of the version's nodes, lines and events, from which the
	browser framework draws the graph; WfVersion.save stores it.
	<c:head> writes the PageResult's clientData (request attribute "result").
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
