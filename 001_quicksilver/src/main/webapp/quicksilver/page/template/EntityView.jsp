<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="java.util.List, com.melrivex.quicksilver.base.type.PageResult, com.melrivex.quicksilver.layout.type.ViewItemHandler" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Read-only view of a record (<Unit>.prepareView). <c:head> writes the title and clientData
	(unitId, entityId, entityName ...); the body holds one block per visible view item from the
	server value "handlers": its title, block information and buttons for the browser framework,
	then its content HTML.
--%>
<%
	List<ViewItemHandler> handlers = (List<ViewItemHandler>) ((PageResult) request.getAttribute("result")).getServerValue("handlers");
%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body>
<%	for (ViewItemHandler handler : handlers) {
		if (!handler.isVisible()) {
			continue;
		}
		String[] scripts = handler.getImportScripts();
		for (int i = 0; scripts != null && i < scripts.length; i++) { %>
		<script src='<%= scripts[i] %>'></script>
<%		} %>
		<div class='ViewItem'>
			<script>EntityView.addItem(<%= handler.getTitle() %>, <%= handler.getBlockInfo() %>, <%= handler.getButtons() %>);</script>
			<div class='<%= handler.getContentClass() %>'><%= handler.getContentHtml() %></div>
		</div>
<%	} %>
	</c:body>
</html>
