<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Login page (page Qs.OnlineUser.Login, action Qs.OnlineUser.prepareLogin), also what the
	context root shows. The PageResult in the request attribute "result" carries the title
	(system name) and, in clientData, language, languageItems, licenseWarnings and, for a domain
	login, isDomainLogin and domain. The browser framework draws the form and posts it to
	Qs.OnlineUser.login.data with args {loginName, password, language}.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body toolbar="false"></c:body>
</html>
