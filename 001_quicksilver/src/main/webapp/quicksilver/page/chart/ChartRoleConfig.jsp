<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Charts of a role (Chart.prepareRoleConfig): clientData holds roleId and the chart tree with the
	role's charts checked; Chart.setRoleCharts saves the choice.
	<c:head> writes the PageResult's clientData (request attribute "result").
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
