<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	User, role and department picker (page Qs.User.Pick, action Qs.User.preparePick).
	clientData carries the pick arguments (unitId, isWorkflow, type, value), the picked entity's
	text, the pick types of dictionary USER_PICK_TYPE and, for a unit or workflow, userFields and
	departmentFields.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
