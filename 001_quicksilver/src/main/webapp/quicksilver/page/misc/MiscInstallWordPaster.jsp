<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Installer of the Word paster (Misc.prepareInstallWordPaster), open without a login.
	PageServlet puts the action's PageResult in the request attribute "result"; <c:head> writes
	its title, page scripts, load handlers, clientData and the HTML box editor settings with the
	Word paster's, from which the browser framework draws the page.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
