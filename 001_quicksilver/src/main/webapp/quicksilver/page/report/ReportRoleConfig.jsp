<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Reports of a role (Report.prepareRoleConfig): clientData holds roleId and treeJson, the catalog
	tree with each report checked when the role has it; Report.setRoleReports saves the choice.
	<c:head> writes the PageResult's clientData (request attribute "result").
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
