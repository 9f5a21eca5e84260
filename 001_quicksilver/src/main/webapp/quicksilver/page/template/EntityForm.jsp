<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Form page of an entity unit (<Unit>.prepareForm: create, edit, copy, convert).
	The PageResult in the request attribute "result" carries the form definition and the record
	in clientData, written by <c:head> (which also sets up the HtmlBox editor when the form has
	one); the browser framework draws the form from it.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
