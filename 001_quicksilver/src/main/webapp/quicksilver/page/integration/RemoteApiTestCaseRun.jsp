<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Test run of a remote API test case (RemoteApiTestCase.prepareRun).
	PageServlet puts the action's PageResult in the request attribute "result"; <c:head> writes
	its title, page scripts, load handlers and clientData (apiCode, and formData with url and
	requestData), from which the browser framework draws the page.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
