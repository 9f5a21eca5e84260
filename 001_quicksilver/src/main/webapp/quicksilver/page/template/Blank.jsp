<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Plain page for any TsPage row whose content the browser framework draws wholly from the
	PageResult's clientData (written by <c:head> from the request attribute "result"),
	for example a view page (<Unit>.prepareView) or a configuration page.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
