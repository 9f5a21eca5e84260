<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Chart page (Chart.prepareShow): clientData holds the chart's definition and parameter form; the
	browser framework draws it from Chart.getChartData.
	<c:head> writes the PageResult's clientData (request attribute "result").
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
