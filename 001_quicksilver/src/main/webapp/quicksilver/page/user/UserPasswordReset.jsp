<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Reset a forgotten password from the e-mailed link (page Qs.User.PasswordReset, action
	Qs.User.preparePasswordReset).
	clientData carries valid (whether loginName and key match); the browser framework posts
	Qs.User.resetPassword.data with args {loginName, key, password}.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
