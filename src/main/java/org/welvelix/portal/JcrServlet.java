/*
 * Streams the jcr:data binary of a repository node to the response. It opens a system session on
 * the requested workspace, resolves the path parameter and, when given, relativePath below it. The
 * session is logged out in every case. Any failure along the way, including a missing node or
 * property, is answered with 404 and the exception's message.
 */
package org.welvelix.portal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.welvelix.container.PortalContainer;
import org.welvelix.services.jcr.RepositoryService;

/**
 * Serves the data of a repository node (<code>/jcr?workspace=...&amp;path=...&amp;relativePath=...</code>):
 * its <code>jcr:data</code>, typed by its <code>jcr:mimeType</code>.
 */
public class JcrServlet extends HttpServlet {

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    RepositoryService service = (RepositoryService) PortalContainer.getComponent(RepositoryService.class) ;
    try {
      Session session = service.getRepository().getSystemSession(request.getParameter("workspace")) ;
      try {
        Node node = (Node) session.getItem(request.getParameter("path")) ;
        String relativePath = request.getParameter("relativePath") ;
        if(relativePath != null) node = node.getNode(relativePath) ;
        // Without a jcr:mimeType property the content type is left unset.
        if(node.hasProperty("jcr:mimeType")) response.setContentType(node.getProperty("jcr:mimeType").getString()) ;
        try (InputStream in = node.getProperty("jcr:data").getBinary().getStream(); OutputStream out = response.getOutputStream()) {
          in.transferTo(out) ;
        }
      } finally {
        session.logout() ;
      }
    } catch(Exception ex) {
      // String.valueOf turns a null message into the text "null" instead of failing.
      response.sendError(HttpServletResponse.SC_NOT_FOUND, String.valueOf(ex.getMessage())) ;
    }
  }
}
