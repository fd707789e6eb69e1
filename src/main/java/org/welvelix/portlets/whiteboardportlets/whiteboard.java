/*
 * Renders the whiteboard page in a portlet container. Only view mode produces output, by including
 * a JSP template; edit mode, help mode and actions return without doing anything.
 */
package org.welvelix.portlets.whiteboardportlets;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class whiteboard extends GenericPortlet {
 	/**
 	 * Context-relative path, resolved through the portlet context when view mode renders.
 	 */
 	private String jsp  = "/WEB-INF/templates/whiteboard.jsp";

 	protected void doView(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException,
			IOException {
		// Set before the include so the JSP's output goes out as UTF-8 HTML.
		renderResponse.setContentType("text/html; charset=UTF-8");
		PortletContext context = this.getPortletContext();
		PortletRequestDispatcher prd = context.getRequestDispatcher(jsp);
		prd.include(renderRequest, renderResponse);
	}

 	
 	 public void doEdit(RenderRequest portletRequest, RenderResponse portletResponse) throws PortletException,
      IOException {
    }

   public void doHelp(RenderRequest portletRequest, RenderResponse portletResponse) throws PortletException,
      IOException {
  
   }
   
   /**
    * Actions are accepted and ignored; no render parameters are set.
    */
   public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {

   }
}
