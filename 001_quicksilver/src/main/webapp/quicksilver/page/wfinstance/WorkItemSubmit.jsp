<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Work item submit dialog (WorkItem.prepareSubmit): clientData holds "workflow" (processId,
	workItemId, nodeName, entityUnitId and the history list) and isCommentRequired of the chosen
	button; WorkItem.finish sends the result and comment.
	<c:head> writes the PageResult's clientData (request attribute "result").
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
