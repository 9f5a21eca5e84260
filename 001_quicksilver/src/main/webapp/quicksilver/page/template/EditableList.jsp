<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Grid-edit page of an entity unit (<Unit>.prepareEditableList).
	The PageResult in the request attribute "result" carries the list definition in clientData,
	written by <c:head>; the browser framework draws the editable grid from it.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
