<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Data privilege page of a unit (the page that PageService creates with the unit's privilege
	settings). The PageResult in the request attribute "result" carries the settings in
	clientData, written by <c:head>; the browser framework draws the page from it.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
