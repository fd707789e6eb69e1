<%@ page contentType="text/html; charset=UTF-8" %>
<% javax.portlet.RenderResponse renderResponse = (javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response") ; %>
<div class="whiteboard">
  <form method="post" action="<%= renderResponse.createActionURL() %>">
    <textarea name="text" rows="6" cols="60"></textarea>
    <input type="submit" value="Post"/>
  </form>
</div>
