<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Unit access fields (page Qs.Privilege.UnitAccessFieldConfig, action
	Qs.Privilege.prepareUnitAccessFieldConfig).
	The browser framework reads Qs.Privilege.getUnitAccessFields.data and saves with
	Qs.Privilege.setUnitAccessFields.data.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
