<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Special paths: paths that need no login, JSPs opened directly, virtual directories (page
	Qs.SpecialPath.Config, action Qs.SpecialPath.prepareConfig).
	The browser framework saves with Qs.SpecialPath.saveConfig.data.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
