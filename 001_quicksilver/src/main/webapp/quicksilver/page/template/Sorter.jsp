<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Hand-sort page of an entity unit (<Unit>.prepareSort / prepareSortAndEdit).
	The PageResult in the request attribute "result" carries the records to order in clientData,
	written by <c:head>; the browser framework draws the sorter from it.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
